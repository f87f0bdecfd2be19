/*
 * Seeds the app in the background on first run. It copies the bundled asset images into the
 * private images directory, sets every sync time to the preload timestamp, notifies observers of
 * Classification data and then marks the preload as done in UserStorage. After that it starts
 * SyncService on every run, whether or not the preload step ran.
 */
package org.alrara.aoclassification.helper;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;

import com.activeandroid.Cache;
import com.activeandroid.content.ContentProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.sync.SyncService;

/**
 * Class for loading the preloaded data to the database
 */

public class LoadPreloadedData extends AsyncTask<Void, Void, Void> {

    /**
     * Held weakly so the task does not keep the context alive; if the context has been collected,
     * loadPreloadedData and copyAssetFile do nothing.
     */
    private final WeakReference<Context> applicationContextReference;

    public LoadPreloadedData(Context context) {
        applicationContextReference = new WeakReference<>(context);
    }

    @Override
    protected Void doInBackground(final Void... voids) {
        loadPreloadedData();

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

    }

    private void loadPreloadedData() {
        Context context = this.applicationContextReference.get();

        if (context != null) {
            UserStorage userStorage = new UserStorage(context);

            // The flag is only set at the end, so if the process stops part way, the next run
            // repeats the whole preload and overwrites files copied before.
            if (!userStorage.loadPreloadedDataLoaded()) {
                AssetManager assetManager = context.getAssets();
                String[] imageFilenames = null;

                try {
                    // If listing fails, imageFilenames stays null and no images are copied. The
                    // timestamps are still stored and the flag is still set, so the images are not
                    // tried again.
                    imageFilenames = assetManager.list("images");
                } catch (IOException e) {
                    Log.e("tag", "Failed to get asset file list.", e);
                }

                if (imageFilenames != null) {
                    for (String imageFilename : imageFilenames) {
                        File targetDir = context.getDir("images", Context.MODE_PRIVATE);
                        File targetFile = new File(targetDir, imageFilename);

                        try {
                            // A failed copy is logged, and the remaining files are still copied.
                            copyAssetFile("images/" + imageFilename, targetFile);
                        } catch (IOException e) {
                            Log.e("LoadPreloadedData", "Failed to copy asset file: " + imageFilename, e);
                        }
                    }
                }

                String preloadTimestamp = context.getResources().getString(R.string.preloadtimestamp);
                // An empty resource leaves all sync times unset, so their load methods keep
                // returning null.
                if (!preloadTimestamp.isEmpty()) {
                    userStorage.storeInfoBlockSyncTime(preloadTimestamp);
                    userStorage.storeInfoEntrySyncTime(preloadTimestamp);
                    userStorage.storeClassificationSyncTime(preloadTimestamp);
                    userStorage.storeImprintSyncTime(preloadTimestamp);
                    userStorage.storeQualificationsSyncTime(preloadTimestamp);
                    userStorage.storeUniversalModifiersSyncTime(preloadTimestamp);
                }

                // Observers of the Classification content URI are told to reload, so views pick up
                // the preloaded rows.
                Cache.getContext()
                        .getContentResolver()
                        .notifyChange(ContentProvider.createUri(Classification.class, null), null);

                userStorage.storePreloadedDataLoaded();
            }

            // Any exception from starting the service is logged, so it does not fail the task.
            try {
                // Start automatic syncing as soon as the preloaded data is loaded
                Intent syncIntent = new Intent(context, SyncService.class);
                context.startService(syncIntent);
            } catch (Exception e) {
                Log.e("LoadPreloadedData", "Failed to start service", e);
            }
        }
    }

    /**
     * Streams the asset into targetFile in 1024-byte chunks, replacing any existing file. If the
     * context is gone, nothing is written and no exception is thrown.
     */
    private void copyAssetFile(final String assetFilePath, final File targetFile) throws IOException {
        Context context = this.applicationContextReference.get();

        if (context != null) {
            // Both streams are closed also when opening, reading or writing throws.
            try (InputStream in = context.getAssets().open(assetFilePath);
                 OutputStream out = new FileOutputStream(targetFile)) {
                byte[] buffer = new byte[1024];
                int read;

                // read returns -1 at end of stream, which ends the loop.
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            }
        }
    }
}
