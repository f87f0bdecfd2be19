/*
 * Checks the pages that WebViewActivity shows from an id extra (a classification, an info entry or
 * the imprint) or from an image file name, each given a title. `page` launches the screen and
 * reads the last loadDataWithBaseURL call from the Robolectric shadow of the WebView, checking the
 * stylesheet in the head. The image case also checks the dialog title, the image set as a CSS
 * background and the close button finishing the screen.
 */
package org.alrara.aoclassification.ui.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.net.URI;

import org.alrara.aoclassification.AppTestBase;
import org.alrara.aoclassification.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class WebViewActivityTest extends AppTestBase {

    @Test
    public void showsEachKindOfPageWithTitleAndClose() throws Exception {
        // Fills the database so the ids 1112, 4 and 1 used below exist.
        sync();
        assertTrue(page(WebViewActivity.CLASSIFICATION_ID, 1112L, "Surgical neck").data
                .contains("<h1>Surgical neck</h1><h2>11-A2 Surgical neck</h2><p>Sample group: a fracture through the surgical neck, revised.</p>"));
        assertTrue(page(WebViewActivity.INFO_ID, 4L, "Bones and locations").data.contains("Each bone has numbered locations."));
        assertTrue(page(WebViewActivity.IMPRINT_ID, 1L, "Imprint").data.contains("Sample data served by the local sync stand-in."));

        Intent intent = new Intent(app, WebViewActivity.class)
                .putExtra(WebViewActivity.FILENAME, "xray_11-A2.png").putExtra(WebViewActivity.TITLE, "11-A2");
        WebViewActivity activity = launch(WebViewActivity.class, intent);
        assertEquals("11-A2", ((TextView) activity.findViewById(R.id.dialogTitle)).getText().toString());
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
        // The file name sits inside a CSS url() whose quotes are HTML-escaped as &quot;.
        assertTrue(loaded.data.contains("background-image: url(&quot;xray_11-A2.png&quot;)"));
        // The base URL must be a file: URI naming a directory, because File(URI) takes only file
        // URIs; the image name resolved against it must be an existing file.
        assertTrue(new File(new File(URI.create(loaded.baseUrl)), "xray_11-A2.png").isFile());

        activity.findViewById(R.id.dialogClose).performClick();
        assertTrue(activity.isFinishing());
    }

    private ShadowWebView.LoadDataWithBaseURL page(String extra, long id, String title) throws Exception {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra(extra, id).putExtra(WebViewActivity.TITLE, title);
        WebView webView = launch(WebViewActivity.class, intent).findViewById(R.id.webview);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(webView).getLastLoadDataWithBaseURL();
        // Every page opened by id carries the app's stylesheet in its head.
        assertTrue(loaded.data.matches("(?s).*<head>.*<style>.*</style>.*</head>.*"));
        return loaded;
    }
}
