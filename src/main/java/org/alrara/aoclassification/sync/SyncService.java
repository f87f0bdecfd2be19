/*
 * Runs a full data sync on the IntentService worker thread. It marks syncing as in progress, runs
 * the six synchronizers one after another in a fixed order, clears the flag, and then announces
 * completion with a SyncFinishedEvent.
 */
package org.alrara.aoclassification.sync;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.alrara.aoclassification.helper.EventBus;
import org.alrara.aoclassification.helper.UserStorage;

public class SyncService extends IntentService {

    public SyncService() {
        super("SyncService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        UserStorage userStorage = new UserStorage(this);
        userStorage.storeSyncing(true);

        new ClassificationSynchronizer().performSync(this);
        new ImprintSynchronizer().performSync(this);
        new QualificationsSynchronizer().performSync(this);
        new UniversalModifiersSynchronizer().performSync(this);
        new InfoBlockSynchronizer().performSync(this);
        new InfoEntrySynchronizer().performSync(this);

        userStorage.storeSyncing(false);

        // Posting through a main-looper Handler makes subscribers receive the event on the main
        // thread rather than on this worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable(){
            @Override
            public void run() {
                //Main thread...
               EventBus.getInstance().post(new SyncFinishedEvent());
            }
        });

    }

}
