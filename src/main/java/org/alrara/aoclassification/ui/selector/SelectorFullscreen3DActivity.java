package org.alrara.aoclassification.ui.selector;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.util.Objects;

import org.alrara.aoclassification.R;

/**
 * Shows a 3D model from the given obj file on a full screen dialog.
 */
public class SelectorFullscreen3DActivity extends Activity {
    /**
     * Set only when a filename extra is given.
     */
    Bones3DViewer bonesViewer;

    /**
     * Intent extra keys for the dialog title and the path of the obj file.
     */
    public static final String TITLE = "title";
    public static final String FILENAME = "filename";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_3d);

        final TextView title = findViewById(R.id.dialogTitle);
        final Button close = findViewById(R.id.dialogClose);
        final Button reset = findViewById(R.id.dialogReset);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // Runs after finish so this screen slides down while the one below stays in place.
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bonesViewer.reset();
            }
        });

        if (getIntent().getStringExtra(TITLE) != null) {
            title.setText(getIntent().getStringExtra(TITLE));
        }

        if (getIntent().getStringExtra(FILENAME) != null) {
            bonesViewer = new Bones3DViewer();
            File file = new File(Objects.requireNonNull(getIntent().getStringExtra(FILENAME)));
            bonesViewer.setObjFile(file);

            // The platform fragment manager is used because this is a plain Activity. The viewer
            // fills R.id.layout, in place of one restored after a recreation.
            getFragmentManager().beginTransaction()
                    .replace(R.id.layout, bonesViewer)
                    .commit();
        }
    }
}
