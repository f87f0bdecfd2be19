/*
 * Loads a 3D model file into a viewer off the main thread, then updates the controls around it.
 * doInBackground passes the file to the viewer's initViewer, and onPostExecute runs on the UI
 * thread after that returns. It reads the viewer's error field to choose what to show.
 */
package org.alrara.aoclassification.ui.helpers;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.ui.selector.Bones3DViewer;

public class Bone3DModelLoaderAsyncTask extends AsyncTask<Void, Void, Void> {

    private final Bones3DViewer viewer;
    private final File objFile;
    private final Button button;
    private final ProgressBar progressBar;
    private final TextView tapToOpen;

    public Bone3DModelLoaderAsyncTask(File objFile, Bones3DViewer viewer, Button button, ProgressBar progressBar, TextView tapToOpen ) {
        this.objFile = objFile;
        this.viewer = viewer;
        this.button = button;
        this.progressBar = progressBar;
        this.tapToOpen = tapToOpen;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        viewer.initViewer(objFile);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // A non-null error hides both the open button and the spinner and shows the loading-error
        // text. Otherwise the button appears with the tap prompt. Either way the label is then
        // made visible.
        if (viewer.error!=null){
            button.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            tapToOpen.setText(R.string.error3DLoading);
        }else{
            button.setVisibility(View.VISIBLE);
            tapToOpen.setText(R.string.tapToOpen);
            progressBar.setVisibility(View.INVISIBLE);
        }
        tapToOpen.setVisibility(View.VISIBLE);
    }
}
