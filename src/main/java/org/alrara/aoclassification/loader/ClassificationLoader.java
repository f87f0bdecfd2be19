/*
 * Loads every classification that is neither deleted nor hidden, as a flat list ordered by
 * classificationCode. Table observers are registered only when the stored syncing flag is off;
 * while it is on, the observer map stays empty and changes to the table cause no reload.
 */
package org.alrara.aoclassification.loader;

import android.content.Context;

import com.activeandroid.query.Select;

import java.util.List;

import org.alrara.aoclassification.helper.UserStorage;
import org.alrara.aoclassification.model.Classification;

public class ClassificationLoader extends ContentAsyncLoader<List<Classification>> {

    public ClassificationLoader(Context context) {
        super(context);
        if(!(new UserStorage(getContext())).loadSyncing()) {
            registerEntityObserver(Classification.class);
        }
        registerContentObservers();
    }

    @Override
    public List<Classification> loadInBackground() {
        return new Select().from(Classification.class)
                .where("deleted = ? AND hideFlag == ?", false, false)
                .orderBy("classificationCode")
                .execute();
    }

    @Override
    protected boolean shouldForceLoad() {
        return false;
    }

    @Override
    protected void onReleaseResources(List<Classification> classifications) {

    }
}
