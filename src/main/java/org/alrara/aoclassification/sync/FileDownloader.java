/*
 * Fetches files for stored classifications in the background. It downloads an illustration or
 * X-ray image whenever its recorded download checksum is missing or differs from its current
 * checksum. Files are written to the app's private images directory under the media filename;
 * after each success the checksum is recorded on the Media row and observers of that
 * classification's URI are notified. Download3DModelTask also calls downloadImage directly with
 * its own client.
 */
package org.alrara.aoclassification.sync;

import android.content.Context;
import android.os.AsyncTask;

import com.activeandroid.Cache;
import com.activeandroid.content.ContentProvider;
import com.activeandroid.query.Select;
import com.activeandroid.util.IOUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.Media;

import timber.log.Timber;

class FileDownloader extends AsyncTask<Void, Void, Void> {

	/**
	 * Held weakly so a pending task does not keep the context alive. Once it is gone, downloads
	 * report failure.
	 */
	private final WeakReference<Context> contextReference;

	FileDownloader(Context context) {
		this.contextReference = new WeakReference<>(context);
	}

	@Override
	protected Void doInBackground(Void... params) {

		// Loads every classification, not only those changed in the last sync, so files that
		// failed earlier are retried. 3D models are not fetched here.
		List<Classification> classifications = new Select()
				.all()
				.from(Classification.class)
				.execute();

        // One client is shared by all downloads of this run.
        OkHttpClient client = new OkHttpClient();

		for (Classification cls : classifications) {
			if (cls.getIllustration() != null) {
				Media image = cls.getIllustration();

				if (this.downloadNecessary(image)) {
                    if (downloadImage(image, client)) {
						Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(Classification.class, cls.getId()), null);
                    }
				}
			}

			if (cls.getxRayImage() != null) {
				Media image = cls.getxRayImage();

				if (!this.downloadNecessary(image)) continue;

                if (downloadImage(image, client)) {
					Cache.getContext().getContentResolver().notifyChange(ContentProvider.createUri(Classification.class, cls.getId()), null);
                }
			}
		}
		Timber.i("Download complete");
		return null;
	}

	/**
	 * For example, checksum abc with downloaded abc skips the file, while downloaded null, empty
	 * or abd downloads it.
	 */
	private boolean downloadNecessary(Media media) {
		if (media.getChecksumDownloaded() == null || media.getChecksumDownloaded().isEmpty())
            return true;
        return !media.getChecksum().equals(media.getChecksumDownloaded());
    }

    /**
     * Returns true only when the body was written and the file exists. Any exception is logged and
     * gives false, and an existing file with the same name is overwritten.
     */
    public boolean downloadImage(Media media, OkHttpClient okHttpClient) {

        Context context = contextReference.get();
        if (context == null)
            return false;

        String filename = media.getFilename();

        File dir = context.getDir("images", Context.MODE_PRIVATE);
        File file = new File(dir, filename);

        // The Authorization header is set here because this client has no
        // AuthenticatorInterceptor.
        Request request = new Request.Builder()
                .url(media.getFilePath())
                .addHeader("Authorization", Credentials.basic("apiuser", "SYNC_PASSWORD_PLACEHOLDER"))
                .build();


        boolean downloaded = false;
        BufferedSource source = null;
        BufferedSink sink = null;
        try {
			Response response = okHttpClient.newCall(request).execute();
            int statusCode = response.code();
            if (!response.isSuccessful() || statusCode == 404) {
				if (response.isSuccessful())
                    Timber.e("Statuscode == 404");
				else
                    Timber.e("response not successful");

                // The response is closed before returning false. The media row stays unchanged, so
                // the file is tried again on the next run.
                response.close();
                return false;
			}

            ResponseBody responseBody = response.body();
            
            if (responseBody != null)
                source = responseBody.source();

            sink = Okio.buffer(Okio.sink(file));
            sink.writeAll(source);
            sink.flush();
            if (file.exists()) {
                // Recording the checksum marks the file as current, so downloadNecessary skips it
                // until the server checksum changes.
                media.setChecksumDownloaded(media.getChecksum());
                media.save();
                downloaded = true;
				Timber.i("Image: %s downloaded", filename);
			}
        } catch (Exception e) {
            Timber.e("Error in file download %s", e.getLocalizedMessage());
        } finally {
			// Both streams are closed whether the download succeeded, failed or threw.
			IOUtils.closeQuietly(sink);
			IOUtils.closeQuietly(source);
		}

        return downloaded;
    }
}
