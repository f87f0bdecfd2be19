/*
 * Unpacks every file entry of a zip archive into one target directory. unzipFiles walks the
 * entries and skips directories; getTargetFile maps each entry to a file directly under targetDir
 * by dropping its folder path; extractEntryToTargetFile creates the directory and streams the
 * entry's bytes into the file.
 */
package org.alrara.aoclassification.helper;

import com.activeandroid.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Objects;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.IOUtil;

import timber.log.Timber;

/**
 * Utility class for unpacking zip files
 */

public class ZipUtil {

    public static void unzipFiles(final File file, final File targetDir) throws IOException {
        Timber.d("Extracting file %1$s to target directory %2$s.", file.getPath(), targetDir.getPath());

        // Declared before the try so that the finally block can reach it even when opening the
        // archive throws.
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();

                // Skip directories in zip
                if (entry.isDirectory()) {
                    continue;
                }

                Timber.d("Extracting entry %s", entry.getName());
                // Entries are written in archive order, so when two entries flatten to the same
                // name, the later one overwrites the earlier one.
                extractEntryToTargetFile(entry, zipFile, getTargetFile(entry, targetDir));
            }
        } finally {
            IOUtils.closeQuietly(zipFile);
        }
    }

    private static File getTargetFile(final ZipEntry zipEntry, final File targetDir) {
        String entryName = zipEntry.getName();

        //Flatten directory structure in zip:
        String filename = FileUtils.filename(entryName);
        File targetFile = new File(targetDir, filename);
        Timber.v("Target file %1$s for entry %2$s", targetFile.getPath(), zipEntry.getName());

        return targetFile;
    }

    private static void extractEntryToTargetFile(final ZipEntry zipEntry, final ZipFile zipFile, final File targetFile)
            throws IOException {
        // The parent is always targetDir, so this creates the target directory on the first entry
        // and does nothing after that.
        FileUtils.forceMkdir(Objects.requireNonNull(targetFile.getParentFile()));
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            Timber.v("Writing entry %1$s to file %2$s", zipEntry.getName(), targetFile);
            inputStream = zipFile.getInputStream(zipEntry);
            outputStream = new FileOutputStream(targetFile);
            IOUtil.copy(inputStream, outputStream);

            // Closing here inside the try lets a failure while flushing the file surface as an
            // IOException. The quiet closes in finally handle the paths where an exception was
            // thrown earlier.
            inputStream.close();
            outputStream.close();
        } finally {
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
    }
}
