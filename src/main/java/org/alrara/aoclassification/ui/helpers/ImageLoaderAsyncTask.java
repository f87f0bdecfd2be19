/*
 * Loads an SVG file into a prepared SVGImageView, then swaps that view into a container and hides
 * the spinner. doInBackground sets the file's URI on the view with FIT_CENTER scaling.
 * onPostExecute, on the UI thread, clears the frame, adds the view and shows the frame.
 */
package org.alrara.aoclassification.ui.helpers;

import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.caverock.androidsvg.SVGImageView;

import java.io.File;

public class ImageLoaderAsyncTask extends AsyncTask<File, Void, Void> {

    private final SVGImageView svgImageView;
    private final FrameLayout frameLayout;
    private final ProgressBar progressBar;

    public ImageLoaderAsyncTask(SVGImageView svgImageView, FrameLayout frameLayout, ProgressBar progressBar) {
        this.svgImageView = svgImageView;
        this.frameLayout = frameLayout;
        this.progressBar = progressBar;
    }

    @Override
    protected Void doInBackground(File... files) {
        // Only the first argument is used, so execute must be given at least one file.
        File img = files[0];
        svgImageView.setImageURI(Uri.fromFile(img));
        svgImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        frameLayout.removeAllViews();
        frameLayout.addView(svgImageView);
        frameLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
    }
}
