/*
 * Copies app data out to the device's shared external storage: dumpDatabaseToSd writes a
 * timestamped copy of the Classification.sqlite database file, and dumpImages copies each image
 * file named in the Media table from the app's private images directory into an "ao" folder. Only
 * the database dump checks the storage permission first, and it catches every exception itself.
 */
package org.alrara.aoclassification.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.activeandroid.query.Select;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.alrara.aoclassification.model.Media;
import org.codehaus.plexus.util.FileUtils;

public class DatabaseDumper {

    private static final String TAG = "DatabaseDumper";

    /**
     * Copies nothing while the permission is missing, because the check only asks the user then;
     * the dump runs on a later call once the permission is granted. A missing database file is
     * skipped without a log.
     */
    public static void dumpDatabaseToSd(Activity context) {
        try {
            File externalStorageDir = Environment.getExternalStorageDirectory();
            File dataDir = Environment.getDataDirectory();

            SimpleDateFormat dtFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

            if (isStoragePermissionGranted(context)) {

                // File collapses the doubled slashes, so this resolves under the data directory to
                // data/<package>/databases/Classification.sqlite.
                String currentDBPath = "//data//" + context.getPackageName() + "//databases//Classification.sqlite";
                // Locale.US keeps the digits ASCII. The pattern gives a name of date digits, an
                // underscore and time digits, so each dump made in a different second gets a new
                // file.
                String backupDBPath = "classification_" + dtFormat.format(new Date()) + ".sqlite";
                File currentDB = new File(dataDir, currentDBPath);
                File backupDB = new File(externalStorageDir, backupDBPath);
                Log.i(TAG, "Dumping main database to " + backupDB.toString());

                if (currentDB.exists()) {
                    FileUtils.copyFile(currentDB, backupDB);
                }
            } else {
                Log.e(TAG, "Cannot write to SD storage");
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception dumping DB to SD storage", e);
        }
    }

    public static void dumpImages(Activity context) {
        File externalStorageDir = Environment.getExternalStorageDirectory();
        File dir = new File(externalStorageDir, "ao");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Each Media row's file is copied on its own, so a missing file or a failed copy is logged
        // and the loop goes on with the next row.
        List<Media> allMedia = new Select().all().from(Media.class).execute();

        for (Media media : allMedia) {
            String filename = media.getFilename();
            // Copy from the app's image directory to the external dump directory
            File imagesDir = context.getDir("images", Context.MODE_PRIVATE);
            File sourceFile = new File(imagesDir, filename);
            try {
                FileUtils.copyFile(sourceFile, new File(dir, filename));
            } catch (Exception e) {
                Log.e(TAG, "Cannot copy image", e);
            }
        }
    }

    private static boolean isStoragePermissionGranted(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted");
                return true;
            } else {

                Log.v(TAG, "Permission is revoked");
                // The user's answer comes back later to the activity's onRequestPermissionsResult
                // with request code 1, so this call still returns false.
                ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted");
            return true;
        }
    }
}
