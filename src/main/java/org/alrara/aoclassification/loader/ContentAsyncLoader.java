package org.alrara.aoclassification.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.activeandroid.Model;
import com.activeandroid.content.ContentProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * A custom implementation of {@link AsyncTaskLoader} which
 * automatically loads / re-loads data on content changes.
 *
 * @param <D> returned data type
 */
abstract class ContentAsyncLoader<D> extends AsyncTaskLoader<D> {

    /**
     * One observer per entity class. Registering the same class again replaces the earlier
     * observer.
     */
    private final Map<Class<? extends Model>, ContentObserver> observers = new HashMap<>();
    /**
     * The last delivered result, kept so that a restart can redeliver it without a new query.
     */
    private D data;

    ContentAsyncLoader(Context context) {
        super(context);
    }

    @Override
    public abstract D loadInBackground();

    /**
     * Called when there is new data to deliver to the client.  The
     * super class will take care of delivering it; the implementation
     * here just adds a little more logic.
     */
    @Override public void deliverResult(D data) {
        if (isReset()) {
            // An async query came in while the loader is reset.  We
            // don't need the result.
            onReleaseResources(data);
            return;
        }
        // The new result is stored before delivery, and the old one is released only after the
        // client has the new one.
        D oldData = this.data;
        this.data = data;

        if (isStarted()) {
            // If the Loader is in a started state, have the superclass deliver the
            // results to the client.
            super.deliverResult(this.data);
        }

        // Invalidate the old data as we don't need it any more.
        if (oldData != null && oldData != data) {
            // Skipped when the same object is delivered again, since releasing it would free data
            // the client still uses.
            onReleaseResources(oldData);
        }
    }

    /**
     * Starts an asynchronous load of the data. If a result is already available
     * it will be delivered right away (synchronously during this call). If
     * the content has changed, no data is available yet or a forced load is
     * requested, a new load is started, otherwise nothing is done.
     */
    @Override protected void onStartLoading() {
        if (data != null) {
            deliverResult(data);
        }
        // The observer map survives a reset, so registering here again reactivates observers that
        // onReset unregistered.
        registerContentObservers();
        if (takeContentChanged() || data == null || shouldForceLoad()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // A cancelled load's result still arrives later through onCanceled, where it is released.
        cancelLoad();
    }

    @Override protected void onReset() {
        // Ensure the loader is stopped
        onStopLoading();

        // Let go of the existing data (for correctness).
        if (data != null) {
            onReleaseResources(data);
            data = null;
        }

        // Unregister content observers when the loader is reset
        unregisterContentObservers();
    }

    @Override public void onCanceled(D data) {
        super.onCanceled(data);
        // At this point we can release the resources associated with 'data'
        // if needed.
        onReleaseResources(data);
    }

    /**
     * Helper function to take care of releasing resources associated
     * with an actively loaded data set.
     */
    protected abstract void onReleaseResources(D data);

    /**
     * Return true to reload on every start, even when cached data exists and nothing changed.
     */
    protected abstract boolean shouldForceLoad();

    void registerContentObservers() {
        for (Map.Entry<Class<? extends Model>, ContentObserver> observerEntry : observers.entrySet()) {
            // The Uri is built from the entity class with no id, and descendants are included, so
            // a change to any row of that table notifies the observer. Unregistering first keeps
            // each start from adding the observer once more.
            unregisterContentObserver(observerEntry.getValue());
            registerContentObserver(ContentProvider.createUri(observerEntry.getKey(), null), true, observerEntry.getValue());
        }
    }

    private void unregisterContentObservers() {
        for (ContentObserver observer : observers.values()) {
            unregisterContentObserver(observer);
        }
    }

    private void registerContentObserver(Uri uri, boolean notifyForDescendents, ContentObserver
            observer) {
        getContext().getContentResolver().registerContentObserver(uri, notifyForDescendents, observer);
    }

    private void unregisterContentObserver(ContentObserver observer) {
        getContext().getContentResolver().unregisterContentObserver(observer);
    }

    /**
     * Register a content observer for a passed entity class.
     *
     * @param entityClass entity class to register for, the Content Uri is calculated via convention
     * @param observer    observer to register
     */
    private void registerEntityObserver(Class<? extends Model> entityClass, ContentObserver
            observer) {
        observers.put(entityClass, observer);
    }

    /**
     * Register a forced loading content observer for a passed entity class to
     * automatically trigger reloads on changes to the data set.
     *
     * @param entityClass entity class to register {@link Loader#ForceLoadContentObserver} for
     */
    void registerEntityObserver(Class<? extends Model> entityClass) {
        // ForceLoadContentObserver calls onContentChanged, which forces a load while started or
        // marks the content as changed for the next start.
        registerEntityObserver(entityClass, new Loader.ForceLoadContentObserver());
    }
}
