/*
 * Static helpers for the classification screens. They start illustration loads, build the
 * bracketed suffix shown for a favorite, and test which downloaded media a classification has.
 * They also list the sections a detail view shows and build intents for the web view and 3D viewer
 * activities. The media checks count an image only when its checksum equals the downloaded
 * checksum and it is not marked deleted, and getSections builds on those checks. Each open method
 * puts extras on an intent, starts it when asked, and plays the slide-up transition.
 */
package org.alrara.aoclassification.ui.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.caverock.androidsvg.SVGImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.loader.ClassificationListBean;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.Favorite;
import org.alrara.aoclassification.model.Qualification;
import org.alrara.aoclassification.model.UniversalModifier;
import org.alrara.aoclassification.ui.selector.SelectorFullscreen3DActivity;
import org.codehaus.plexus.util.FileUtils;
import org.codehaus.plexus.util.IOUtil;

public class UIHelper {

    /**
     * Hides the frame and shows the spinner before the task starts; the task's onPostExecute
     * reverses both. The image is found by its filename in the app-private "images" directory, so
     * the illustration must be non-null. The running task is returned so the caller holds a
     * reference to it.
     */
    public static ImageLoaderAsyncTask addIllustration(Context c, FrameLayout bigImage, ProgressBar progressBar, Classification child) {
        bigImage.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        File imageDir = c.getDir("images", Context.MODE_PRIVATE);

        File currentImageFile = new File(imageDir, child.getIllustration().getFilename());
        SVGImageView svgImageView = new SVGImageView(c);

        ImageLoaderAsyncTask imageLoaderAsyncTask = new ImageLoaderAsyncTask(svgImageView, bigImage, progressBar);
        imageLoaderAsyncTask.execute(currentImageFile);
        return imageLoaderAsyncTask;
    }

    /**
     * Generate favorite's additional name.
     * such as (d1,d10)[d3]
     * qualification sorted first then universalmodifiers
     */
    public static String favoriteAdditionalName(Favorite favorite) {
        // An empty result comes back when the favorite has neither qualifications nor modifiers.
        StringBuilder sb = new StringBuilder();

        if (favorite.getQualifications().size() > 0) {
            List<Qualification> qualificationList = favorite.getQualifications();
            // Natural order puts d9 before d10, so qualifications d10 and d9 produce "(d9,d10)"
            // rather than "(d10,d9)".
            Collections.sort(qualificationList, new QualificationNaturalOrderComparator());
            sb.append("(");
            for (Qualification qualification : qualificationList) {
                sb.append(qualification.getIntlId()).append(",");
            }
            // Removes the trailing comma left by the loop. The size check above guarantees at
            // least one entry, so a comma is always there to remove.
            sb.deleteCharAt(sb.length() - 1);
            sb.append(")");
        }

        if (favorite.getUniversalModifiers().size() > 0) {
            List<UniversalModifier> universalModifierList = favorite.getUniversalModifiers();
            Collections.sort(universalModifierList, new UniversalModifiersNaturalOrderComparator());
            sb.append("[");
            for (UniversalModifier universalModifier : universalModifierList) {
                sb.append(universalModifier.getIntlId()).append(",");
            }
            // Same trailing-comma removal for the modifier list.
            sb.deleteCharAt(sb.length() - 1);
            sb.append("]");
        }

        return sb.toString();

    }

    /**
     * All three conditions must hold. A matching checksum is what marks the download as complete
     * for this file.
     */
    public static boolean hasIllustration(Classification classification) {
        return classification.getIllustration() != null &&
                classification.getIllustration().getChecksum().equals(classification.getIllustration().getChecksumDownloaded()) &&
                !classification.getIllustration().isDeleted();
    }

    /**
     * Same test as hasIllustration, applied to the X-ray image.
     */
    public static boolean hasXRay(Classification classification) {
        return classification.getxRayImage() != null &&
                classification.getxRayImage().getChecksum().equals(classification.getxRayImage().getChecksumDownloaded()) &&
                !classification.getxRayImage().isDeleted();
    }

    /**
     * Always returns false, so a 3D model never on its own makes getSections add "bigimage".
     */
    public static boolean has3D( ) {
        return false;
    }

    /**
     * Returns section keys in display order. A bean without a classification is treated as the
     * root: it always gets "childs", plus "infoBlock" when info blocks exist. Any other bean
     * starts with "name", and each later key depends on its own data. The favorite may be null,
     * which only skips "universalmodifiers".
     */
    public static List<String> getSections(ClassificationListBean classificationListBean, Favorite favorite) {
        List<String> retList = new ArrayList<>();
        if (classificationListBean.classification == null) {
            // most likely root
            retList.add("childs");
            if (classificationListBean.infoBlockListBeans.size() > 0) {
                retList.add("infoBlock");
            }
        } else {
            // item
            retList.add("name");
            if (classificationListBean.childs != null) {
                // Big images show only on level-3 or leaf nodes that have media. For example, a
                // level-2 node with 4 children and an illustration gets no "bigimage", while the
                // same node with 0 children does. A null childs list skips both "bigimage" and
                // "childs".
                if ((classificationListBean.classification.getLevel() == 3 || classificationListBean.childs.size() == 0) &&
                        (UIHelper.hasIllustration(classificationListBean.classification) || UIHelper.hasXRay(classificationListBean.classification) || UIHelper.has3D())) {
                    retList.add("bigimage");
                }
                if (classificationListBean.childs.size() > 0) {
                    retList.add("childs");
                }
            }

            if (classificationListBean.classification.getPlainDescription() != null && !classificationListBean.classification.getPlainDescription().isEmpty()) {
                retList.add("description");
            }
            if (classificationListBean.classification.getQualifications().size() > 0) {
                retList.add("qualifications");
            }
            if (favorite != null && favorite.getUniversalModifiers().size() > 0) {
                retList.add("universalmodifiers");
            }
            if (classificationListBean.classification.getParentClassificationCodeList() != null && !classificationListBean.classification.getParentClassificationCodeList().isEmpty()) {
                retList.add("path");
            }
            if (classificationListBean.classification.getOldClassCode() != null && !classificationListBean.classification.getOldClassCode().isEmpty()) {
                retList.add("additionalInfos");
            }
        }

        return retList;
    }

    /**
     * The intent is returned whether or not it was started. Passing false lets the caller start it
     * later or reuse it.
     */
    public static Intent openWebView( String filename, String title, Activity c, boolean startActivity) {
        Intent intent = new Intent(c, WebViewActivity.class);
        intent.putExtra(WebViewActivity.FILENAME, filename);
        intent.putExtra(WebViewActivity.TITLE, title);
        if(startActivity) {
          c.startActivity(intent);
          c.overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }

        return intent;
    }

    /**
     * Like openWebView, but the page is chosen by info entry id and the activity is always
     * started.
     */
    public static void openWebViewWithInfoEntryId(Long infoId, String title, Activity c) {
        Intent intent = new Intent(c, WebViewActivity.class);
        intent.putExtra(WebViewActivity.INFO_ID, infoId);
        intent.putExtra(WebViewActivity.TITLE, title);
        c.startActivity(intent);
        c.overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * Same pattern, with the page chosen by classification id.
     */
    public static void openWebViewWithClassificationId(Long classificationId, String title, Activity c) {
        Intent intent = new Intent(c, WebViewActivity.class);
        intent.putExtra(WebViewActivity.CLASSIFICATION_ID, classificationId);
        intent.putExtra(WebViewActivity.TITLE, title);
        c.startActivity(intent);
        c.overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * Same pattern, with the page chosen by imprint id.
     */
    public static void openWebViewWithImprintId(Long imprintId, String title, Activity c) {
        Intent intent = new Intent(c, WebViewActivity.class);
        intent.putExtra(WebViewActivity.IMPRINT_ID, imprintId);
        intent.putExtra(WebViewActivity.TITLE, title);
        c.startActivity(intent);
        c.overridePendingTransition(R.anim.slide_up, R.anim.stay);
    }

    /**
     * Looks for .obj files under the "images" subdirectory named after the model filename without
     * its extension, so a model "model.ext" is searched in images/model. The first match is
     * opened, and null is returned when none exists, so callers must check.
     */
    public static Intent open3d(Classification classification, Activity c, boolean startActivity) {
        File imageDir = c.getDir("images", Context.MODE_PRIVATE);
        String[] files = FileUtils.getFilesFromExtension(new File(imageDir,FileUtils.removeExtension(classification.getModel3d().getFilename())).getAbsolutePath(), new String[]{"obj"});
        if(files.length> 0) {
            File objFile = new File(files[0]);
            Intent intent = new Intent(c, SelectorFullscreen3DActivity.class);
            intent.putExtra(SelectorFullscreen3DActivity.FILENAME, objFile.getAbsolutePath());
            intent.putExtra(SelectorFullscreen3DActivity.TITLE, classification.getClassificationCodePath());
            if(startActivity) {
                c.startActivity(intent);
                c.overridePendingTransition(R.anim.slide_up, R.anim.stay);
            }

            return intent;
        }
        return null;
    }

    /**
     * Reads the webview.css asset into a string. The stream is closed by try-with-resources. On an
     * IOException the stack trace is printed and an empty string is returned.
     */
    static String getWebViewCss(Context context){
        try (InputStream css = context.getAssets().open("webview.css")) {
            return IOUtil.toString(css);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
