/*
 * Downloads one 3D model media file in the background and unpacks it into a folder named after the
 * file without its extension, next to the zip in the private images directory. Success is then
 * reported to a delegate in onPostExecute. It reuses FileDownloader's download method and holds
 * the context only weakly.
 */
package org.alrara.aoclassification.sync;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;

import org.alrara.aoclassification.helper.ZipUtil;
import org.alrara.aoclassification.model.Media;
import org.codehaus.plexus.util.FileUtils;

public class Download3DModelTask extends AsyncTask<Media, Void, Boolean> {

	private final WeakReference<Context> contextReference;
    private final Model3dDownloadDelegate model3dDownloadDelegate;

    public Download3DModelTask(Context context, Model3dDownloadDelegate model3dDownloadDelegate) {
        contextReference = new WeakReference<>( context);
        this.model3dDownloadDelegate = model3dDownloadDelegate;
    }

    @Override
	protected Boolean doInBackground(Media ... params) {
		boolean success = false;
		Context context = contextReference.get();
		// If the context has already been collected, nothing is downloaded and false is reported.
		if (context != null) {
            // Expects at least one Media argument; only the first is used.
            Media media = params[0];
            OkHttpClient client = new OkHttpClient();
			FileDownloader fileDownloader = new FileDownloader(contextReference.get());
            success = fileDownloader.downloadImage(media, client);

			if (success) {
				File modelDirectory = context.getDir("images", Context.MODE_PRIVATE);
				File modelZipFile = new File(modelDirectory, media.getFilename());
				// For example, a file named model.zip is unpacked into images/model.
				File dest = new File(modelDirectory, FileUtils.removeExtension(media.getFilename()));
				if (modelZipFile.exists()) {
					try {
                        ZipUtil.unzipFiles(modelZipFile, dest);
					} catch (IOException e) {
                        // An unpack failure makes the whole result false even though the zip
                        // itself was downloaded.
                        success = false;
                    }
				}
			}
		}
		return success;
	}

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        this.model3dDownloadDelegate.downloadFinished(result);
    }

    public interface Model3dDownloadDelegate {
        void downloadFinished(boolean success);
    }
}
