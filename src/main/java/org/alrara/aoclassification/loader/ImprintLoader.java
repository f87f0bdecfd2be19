/*
 * Loads the imprint record, the single row returned by executeSingle. Every start forces a fresh
 * query instead of reusing the cached result.
 */
package org.alrara.aoclassification.loader;

import android.content.Context;

import com.activeandroid.query.Select;

import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.model.Imprint;

public class ImprintLoader extends ContentAsyncLoader<Imprint> {

    /**
     * The Imprint table is observed only while the stored syncing flag is off.
     */
    public ImprintLoader(Context context) {
        super(context);
        if(!(new UserStorage(getContext())).loadSyncing()) {
            registerEntityObserver(Imprint.class);
        }
        registerContentObservers();
    }

    @Override
    public Imprint loadInBackground() {
        return (new Select())
                .from(Imprint.class)
                .executeSingle();
    }

    @Override
    protected boolean shouldForceLoad() {
        return false;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }

    @Override
    protected void onReleaseResources(Imprint imprint) {

    }
}
