/*
 * Builds an HTML page from intent extras and shows it in a full-screen WebView. The page is either
 * a single image centred as a CSS background, or a stored info entry, classification description
 * or imprint text looked up by server id and wrapped with a heading and the shared stylesheet. The
 * page loads with a base URL pointing at the app's private images directory, so relative names in
 * the image extra or in stored HTML resolve to files there. The close button and the back key both
 * finish with the same slide-down transition.
 */
package org.alrara.aoclassification.ui.helpers;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.io.File;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.Imprint;
import org.alrara.aoclassification.model.InfoEntry;

public class WebViewActivity extends TimeoutActivity {
    /**
     * Intent extra keys. Callers set FILENAME for an image page, or one of the three id keys (read
     * as a long) together with TITLE for a text page.
     */
    public static final String FILENAME = "filename";
    public static final String TITLE = "title";
    public static final String INFO_ID = "infoId";
    public static final String CLASSIFICATION_ID = "classificationId";
    public static final String IMPRINT_ID = "imprintId";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestFeature must run before setContentView below, or the framework throws. The bar is
        // then hidden so the layout's own title and close button act as the header.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_webview);
        TextView titleTextView = findViewById(R.id.dialogTitle);
        Button close = findViewById(R.id.dialogClose);

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_down);
            }
        });
        String text = "";
        // Defaults the title to empty so htmlEncode in the text branch never receives null.
        String title = getIntent().getStringExtra(TITLE) != null ? getIntent().getStringExtra(TITLE) : "";
        // getDir creates the directory when it is missing, and its path becomes the base URL at
        // the end of onCreate.
        File imageDir = this.getDir("images", Context.MODE_PRIVATE);

        // FILENAME wins when several extras are present. With none of the extras, text stays empty
        // and a blank page is loaded.
        if (getIntent().hasExtra(FILENAME)) {
            titleTextView.setText(getIntent().getStringExtra(TITLE));
            text = "<!doctype html><html style=\"width: 100%; height: 100%;\"><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0\"></head>";

            text += "<body style=\"width: 100%; height: 100%; margin: 0px;\">";

            // Uri.encode keeps "/" and ":", so "sub/a b.png" becomes "sub/a%20b.png" and still
            // resolves against the base URL. background-size contain fits the whole image into the
            // view, and the translate3d and backface rules ask the renderer to give the div its
            // own compositing layer.
            text += "<div style=\"width: 100%; height: 100%; background-image: url(&quot;" + Uri.encode(getIntent().getStringExtra(FILENAME), "/:") + "&quot;); background-size: contain; background-position: center center; background-repeat: no-repeat;"
                    + "backface-visibility: hidden; -webkit-backface-visibility: hidden; transform: translate3d(0, 0, 0); -webkit-transform: translate3d(0, 0, 0);\"></div>";

            text += "</body>";
            text += "</html>";

        } else if (getIntent().hasExtra(INFO_ID) || getIntent().hasExtra(CLASSIFICATION_ID) || getIntent().hasExtra(IMPRINT_ID)) {
            // Only the first id extra found is used, checked in the order info, classification,
            // imprint. A missing row or a default id of 0 with no match leaves text empty, so only
            // the heading shows.
            if (getIntent().hasExtra(INFO_ID)) {
                InfoEntry entry = new Select().from(InfoEntry.class).where("serverId == ?", getIntent().getLongExtra(INFO_ID, 0)).executeSingle();
                if (entry != null) {
                    text = entry.getText();
                }
            } else if (getIntent().hasExtra(CLASSIFICATION_ID)) {
                Classification classification = new Select().from(Classification.class).where("serverId == ?", getIntent().getLongExtra(CLASSIFICATION_ID, 0)).executeSingle();
                if (classification != null) {
                    text = classification.getClassificationDescription();
                }
            } else if (getIntent().hasExtra(IMPRINT_ID)) {
                Imprint imprint = new Select().from(Imprint.class).where("serverId == ?", getIntent().getLongExtra(IMPRINT_ID, 0)).executeSingle();
                if (imprint != null) {
                    text = imprint.getImprintText();
                }
            }
            // The title is HTML-escaped, but the stored text is inserted as markup. This viewport
            // turns off user scaling, while the image page only sets a minimum scale and so allows
            // pinch zoom.
            text = "<!doctype html><html><head>" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\" />" +
                    UIHelper.getWebViewCss(this) +
                    "</head><body><h1>" + TextUtils.htmlEncode(title) + "</h1>" + text +
                    "</body></html>";
        }

        WebView webView = findViewById(R.id.webview);
        // setWebContentsDebuggingEnabled is a static setting and applies to every WebView in the
        // process.
        webView.setWebContentsDebuggingEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Built-in zoom with display controls turned off gives pinch zoom without on-screen
        // buttons.
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);

        // The trailing "/" makes relative names resolve inside the images directory rather than
        // its parent. The null history URL leaves the default.
        webView.loadDataWithBaseURL("file://" + imageDir.getAbsolutePath() + "/", text,
                "text/html", "utf-8", null);
    }

    @Override
    public void onBackPressed() {
        // Uses the same exit animation as the close button, so both ways out look alike.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.slide_down);
    }

}
