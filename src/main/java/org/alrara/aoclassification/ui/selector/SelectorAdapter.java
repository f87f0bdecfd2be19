/*
 * Turns a list of row keys into the rows of a detail list for one classification held in a
 * ClassificationListBean. getView picks a layout for each key ("name", "bigimage", "childs",
 * "qualifications", "universalmodifiers", "path", "description", "infoBlock"; anything else, null
 * included, becomes the old-code row). It reuses a recycled row only when its tag holds the
 * matching holder type, then fills it from the bean or the favorite. The "bigimage" row builds
 * illustration, X-ray and 3D tabs, loads every tab's content at once and toggles visibility by the
 * selected tab. Clicks are forwarded to the SelectorAdapterListener, and one Bones3DViewer
 * fragment is shared by every 3D bind.
 */
package org.alrara.aoclassification.ui.selector;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.interfaces.SelectorAdapterListener;
import org.alrara.aoclassification.loader.ClassificationListBean;
import org.alrara.aoclassification.loader.InfoBlockListBean;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.Favorite;
import org.alrara.aoclassification.model.InfoEntry;
import org.alrara.aoclassification.model.Qualification;
import org.alrara.aoclassification.model.SelectorItem;
import org.alrara.aoclassification.model.SelectorItemType;
import org.alrara.aoclassification.model.UniversalModifier;
import org.alrara.aoclassification.sync.Download3DModelTask;
import org.alrara.aoclassification.ui.helpers.Bone3DModelLoaderAsyncTask;
import org.alrara.aoclassification.ui.helpers.QualificationNaturalOrderComparator;
import org.alrara.aoclassification.ui.helpers.UIHelper;
import org.alrara.aoclassification.ui.helpers.UniversalModifiersNaturalOrderComparator;
import org.codehaus.plexus.util.FileUtils;

/**
 * Passes 0 as the layout resource to ArrayAdapter because getView inflates its own layouts for
 * every key and never falls back to the default view creation.
 */
public class SelectorAdapter extends ArrayAdapter<String> {

    /**
     * Source of every row's data. Its classification may be null, and getView and the helpers
     * check it before reading names, levels or paths.
     */
    private final ClassificationListBean classificationListBean;
    /**
     * When non-null, the qualifications row lists this favorite's qualifications instead of the
     * classification's and uses the "selected" title. The "universalmodifiers" row reads it with
     * no check, so that key needs a favorite.
     */
    private final Favorite favorite;
    private final SelectorAdapterListener listener;

    /**
     * One fragment instance for the adapter's lifetime. set3d adds it to the activity only once
     * and compares its loaded obj file to avoid loading the same model twice.
     */
    private final Bones3DViewer bones3DViewer;

    public SelectorAdapter(Context context, List<String> values, ClassificationListBean classificationListBean, Favorite favorite, SelectorAdapterListener listener) {
        super(context, 0, values);
        this.classificationListBean = classificationListBean;
        this.favorite = favorite;
        this.listener = listener;
        this.bones3DViewer = new Bones3DViewer();
    }

    @Override
    public View getView(int position, View oldView, ViewGroup parent) {
        // The item is only a key that chooses the row kind; the data comes from the bean, not from
        // the list.
        String item = getItem(position);

        Classification classification = classificationListBean.classification;

        // A null key fails every equals check in turn and ends in the final branch, the
        // additional-information row.
        if (item != null && item.equals("name")) {

            HeaderViewHolder viewHolder;
            View view;

            // Several row kinds share a ListView, so a recycled view may come from another kind;
            // the instanceof test reuses it only when the holder type matches and otherwise
            // inflates a fresh layout.
            if (oldView != null && oldView.getTag() instanceof HeaderViewHolder) {
                viewHolder = (HeaderViewHolder) oldView.getTag();
                view = oldView;
            } else {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.selector_header_entry, parent, false);
                viewHolder = new HeaderViewHolder();
                viewHolder.titleTextView = view.findViewById(R.id.selectorHeaderTitle);
                view.setTag(viewHolder);
            }

            if (classification != null) {
                viewHolder.titleTextView.setText(classification.getName());
            }
            // Keeps the header text from taking taps or focus itself.
            viewHolder.titleTextView.setClickable(false);
            viewHolder.titleTextView.setFocusable(false);

            return view;

        } else if (item != null && item.equals("bigimage")) {

            // Stays null for a freshly inflated row, so only a recycled row restores its earlier
            // tab below.
            Integer selectedTab = null;

            final BigImageViewHolder viewHolder;
            View view;

            if (oldView != null && oldView.getTag() instanceof BigImageViewHolder) {
                viewHolder = (BigImageViewHolder) oldView.getTag();
                view = oldView;

                // Read before removeAllTabs below, which would lose the position the user had
                // picked on this row.
                selectedTab = viewHolder.tabLayout.getSelectedTabPosition();
            } else {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.selector_bigimage_entry, parent, false);
                viewHolder = new BigImageViewHolder();

                viewHolder.tabLayout = view.findViewById(R.id.selectorBigImageTabLayout);

                viewHolder.illustrationWebView = view.findViewById(R.id.bigImageIllustration);
                viewHolder.illustrationButton = view.findViewById(R.id.bigImageIllustrationButton);
                viewHolder.illustrationLayout = view.findViewById(R.id.bigImageIllustrationLayout);

                viewHolder.xRayWebView = view.findViewById(R.id.bigImageXRay);
                viewHolder.xRayLayout = view.findViewById(R.id.bigImageXRayLayout);
                viewHolder.xRayButton = view.findViewById(R.id.bigImageXRayButton);

                viewHolder.threedFrameHolder = view.findViewById(R.id.bigImage3d);
                viewHolder.threedFrame = view.findViewById(R.id.bigimage3dImageFrame);
                viewHolder.downloadLayout = view.findViewById(R.id.bigImageDownloadLayout);
                viewHolder.downloadButton = view.findViewById(R.id.selectorDownloadButton);
                viewHolder.progressBar = view.findViewById(R.id.selectorDownloadProgress);
                viewHolder.illustrationLoadingProgress = view.findViewById(R.id.bigImageIllustrationProgress);
                viewHolder.threedProgress = view.findViewById(R.id.bigImage3dProgress);
                viewHolder.threedButton = view.findViewById(R.id.bigImage3dButton);
                viewHolder.tapToOpen = view.findViewById(R.id.bigImage3dTapToOpen);

                view.setTag(viewHolder);
            }

            // Tabs are rebuilt on every bind; without clearing, a recycled row would gain a second
            // set of tabs.
            viewHolder.tabLayout.removeAllTabs();

            if (classification != null) {
                List<SelectorItem> selectorItems = new ArrayList<>();

                if (UIHelper.hasIllustration(classification)) {
                    // A stored tab of 0 or 1 both select the illustration. setTabLayout reads the
                    // selected flag given here.
                    selectorItems.add(new SelectorItem(R.string.selectorIllustration, SelectorItemType.Illustration, SelectorUserStorage.getBigImageTab(getContext()) == 1 || SelectorUserStorage.getBigImageTab(getContext()) == 0));
                }

                if (UIHelper.hasXRay(classification)) {
                    // A stored value of 2 preselects the X-ray tab; a value of 3 does the same for
                    // 3D on the next item.
                    selectorItems.add(new SelectorItem(R.string.selectorXRay, SelectorItemType.XRay, SelectorUserStorage.getBigImageTab(getContext()) == 2));
                }

                if (UIHelper.has3D()) {
                    selectorItems.add(new SelectorItem(R.string.selector3d, SelectorItemType.ThreeD, SelectorUserStorage.getBigImageTab(getContext()) == 3));
                }

                // Runs only when a classification exists; otherwise the row shows no tabs, and
                // getTabAt below returns null.
                setTabLayout(selectorItems, viewHolder, classification);
            }

            // Restores the recycled row's tab by position. With more than one tab the listener set
            // in setTabLayout is attached, so selecting a different tab runs updateLayouts.
            // Example: a row left on tab 1 (X-ray) comes back on tab 1, whatever was stored.
            if (selectedTab != null) {
                TabLayout.Tab tab = viewHolder.tabLayout.getTabAt(selectedTab);
                if (tab != null) {
                    tab.select();
                }
            }
            // Resets the stored preference after each bind, so a stored tab applies only to the
            // next bind. Later binds rely on the recycled row's own selection or on the first tab.
            SelectorUserStorage.storeBigImageTab(0, getContext());

            return view;
        } else if (item != null && item.equals("childs")) {

            ListViewViewHolder viewHolder;
            View view;

            if (oldView != null && oldView.getTag() instanceof ListViewViewHolder) {
                viewHolder = (ListViewViewHolder) oldView.getTag();
                view = oldView;
            } else {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.selector_list_entry, parent, false);
                viewHolder = new ListViewViewHolder();

                viewHolder.titleTextView = view.findViewById(R.id.selectorListEntryTitle);
                viewHolder.listLayout = view.findViewById(R.id.selectorListEntryList);
                view.setTag(viewHolder);
            }

            // With no classification the list has no "Locations/Types/…" heading. The title is
            // hidden rather than left with a recycled text.
            if (classificationListBean.classification == null) {
                viewHolder.titleTextView.setVisibility(View.GONE);
            } else {
                viewHolder.titleTextView.setVisibility(View.VISIBLE);
                // Levels 0 to 3 map to the four headings. For any other level the text is left as
                // it is.
                if (classificationListBean.classification.getLevel() == 0) {
                    viewHolder.titleTextView.setText(R.string.selectorLocations);
                } else if (classificationListBean.classification.getLevel() == 1) {
                    viewHolder.titleTextView.setText(R.string.selectorTypes);
                } else if (classificationListBean.classification.getLevel() == 2) {
                    viewHolder.titleTextView.setText(R.string.selectorGroups);
                } else if (classificationListBean.classification.getLevel() == 3) {
                    viewHolder.titleTextView.setText(R.string.selectorSubgroups);
                }
            }

            // addChilds clears the list layout first, so a recycled row never shows the children
            // of an earlier bind.
            if (classificationListBean.childs != null) {
                addChilds(classificationListBean.childs, viewHolder, parent);
            }

            return view;

        } else if (item != null && item.equals("qualifications")) {

            ListViewViewHolder viewHolder;
            View view;

            if (oldView != null && oldView.getTag() instanceof ListViewViewHolder) {
                viewHolder = (ListViewViewHolder) oldView.getTag();
                view = oldView;
            } else {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.selector_list_entry, parent, false);
                viewHolder = new ListViewViewHolder();

                viewHolder.titleTextView = view.findViewById(R.id.selectorListEntryTitle);
                viewHolder.listLayout = view.findViewById(R.id.selectorListEntryList);
                view.setTag(viewHolder);
            }

            // Only the heading changes here; which list is shown is decided inside
            // addQualifications, where a favorite replaces this list.
            if (favorite == null) {
                viewHolder.titleTextView.setText(R.string.qualifications);
            } else {
                viewHolder.titleTextView.setText(R.string.selectedQualifications);
            }
            if (classification != null) {
                addQualifications(classification.getQualifications(), viewHolder, parent);
            }

            return view;

        } else if (item != null && item.equals("universalmodifiers")) {

            ListViewViewHolder viewHolder;
            View view;

            if (oldView != null && oldView.getTag() instanceof ListViewViewHolder) {
                viewHolder = (ListViewViewHolder) oldView.getTag();
                view = oldView;
            } else {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.selector_list_entry, parent, false);
                viewHolder = new ListViewViewHolder();

                viewHolder.titleTextView = view.findViewById(R.id.selectorListEntryTitle);
                viewHolder.listLayout = view.findViewById(R.id.selectorListEntryList);
                view.setTag(viewHolder);
            }

            viewHolder.titleTextView.setText(R.string.universalModifiers);
            // Shows the favorite's modifiers, with the same layout and sorting as qualifications.
            addUniversalModifiers(viewHolder, parent);

            return view;

        } else if (item != null && item.equals("path")) {

            ListViewViewHolder viewHolder;
            View view;

            if (oldView != null && oldView.getTag() instanceof ListViewViewHolder) {
                viewHolder = (ListViewViewHolder) oldView.getTag();
                view = oldView;
            } else {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.selector_list_entry, parent, false);
                viewHolder = new ListViewViewHolder();

                viewHolder.titleTextView = view.findViewById(R.id.selectorListEntryTitle);
                viewHolder.listLayout = view.findViewById(R.id.selectorListEntryList);
                view.setTag(viewHolder);
            }

            viewHolder.titleTextView.setText(R.string.selectorPath);
            // The path needs the parent code and name lists of the classification; with none, the
            // recycled list layout keeps whatever it held.
            if (classificationListBean.classification != null) {
                addPath(viewHolder, parent, classificationListBean.classification);
            }

            return view;

        } else if (item != null && item.equals("description")) {

            DescriptionViewHolder viewHolder;
            View view;

            if (oldView != null && oldView.getTag() instanceof DescriptionViewHolder) {
                viewHolder = (DescriptionViewHolder) oldView.getTag();
                view = oldView;
            } else {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.selector_description_entry, parent, false);
                viewHolder = new DescriptionViewHolder();

                viewHolder.descriptionTextView = view.findViewById(R.id.selectorDescription);
                view.setTag(viewHolder);
            }

            if (classification != null) {
                viewHolder.descriptionTextView.setText(classification.getPlainDescription());
            }
            // A fresh listener is set on every bind and replaces the one from the row's earlier
            // use.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDescriptionClicked();
                }
            });

            return view;

        } else if (item != null && item.equals("infoBlock")) {

            AppInfosViewHolder viewHolder;
            View view;

            if (oldView != null && oldView.getTag() instanceof AppInfosViewHolder) {
                viewHolder = (AppInfosViewHolder) oldView.getTag();
                view = oldView;
            } else {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.selector_appinfos_entry, parent, false);
                viewHolder = new AppInfosViewHolder();

                viewHolder.mainLayout = view.findViewById(R.id.selectorAppInfosLayout);
                view.setTag(viewHolder);
            }

            // The info blocks come from the bean, not from the classification, so this row does
            // not depend on a classification being set.
            addAppInfos(viewHolder, parent);

            return view;
        } else {

            // Fallback for every key not matched above, null included. It shows the
            // classification's old code.
            AdditionalInformationViewHolder viewHolder;
            View view;

            if (oldView != null && oldView.getTag() instanceof AdditionalInformationViewHolder) {
                viewHolder = (AdditionalInformationViewHolder) oldView.getTag();
                view = oldView;
            } else {
                view = LayoutInflater.from(getContext())
                        .inflate(R.layout.selector_additional_information_entry, parent, false);
                viewHolder = new AdditionalInformationViewHolder();

                viewHolder.oldClassificationCodeTextView = view.findViewById(R.id.selectorOldCode);
                view.setTag(viewHolder);
            }

            if (classification != null) {
                viewHolder.oldClassificationCodeTextView.setText(classification.getOldClassCode());
            }

            return view;

        }
    }

    /**
     * Adds one tab per item in list order, so tab position i always matches items[i]. Each item's
     * content is loaded as it is added. A selection listener is attached only when there is more
     * than one tab, and updateLayouts then applies the visibility of the initial selection once.
     */
    private void setTabLayout(final List<SelectorItem> items, final BigImageViewHolder viewHolder, final Classification classification) {
        // A recycled row keeps the listener of its earlier bind, which knows the earlier items.
        viewHolder.tabLayout.clearOnTabSelectedListeners();
        for (int i = 0; i < items.size(); i++) {
            SelectorItem selectorItem = items.get(i);
            // the stored tab names the item's type (1 illustration, 2 X-ray, 3 3D); 0 means no
            // preference and selects the first tab
            boolean selected = selectorItem.selected || (i == 0 && SelectorUserStorage.getBigImageTab(getContext()) == 0);
            // With tabs [XRay, 3D] and a stored value of 2, the tab at position 0 (XRay) is
            // selected. Every tab's content is loaded here, not just the selected one.
            viewHolder.tabLayout.addTab(viewHolder.tabLayout.newTab().setText(selectorItem.title), i, selected);
            // Each type fills its own views in the shared holder, so the three cases never
            // overwrite one another.
            switch (selectorItem.type) {
                case Illustration:
                    addIllustration(viewHolder, classification);
                    break;
                case XRay:
                    addXRay(viewHolder.xRayWebView, viewHolder.xRayButton, classification);
                    break;
                case ThreeD:
                    add3D(viewHolder, classification);
                    break;
            }
        }

        // A single tab cannot change, so the strip is hidden and no listener is attached. Its
        // content still shows through the updateLayouts call below.
        if (items.size() > 1) {
            viewHolder.tabLayout.setVisibility(View.VISIBLE);
            // This listener is attached only after all tabs are added, so the selections made by
            // addTab do not reach it; the explicit updateLayouts call below handles those.
            viewHolder.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    updateLayouts(items, viewHolder);

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

        } else {
            viewHolder.tabLayout.setVisibility(View.GONE);
        }

        // Applies the starting visibility, because the tabs selected during addTab fired no
        // listener.
        updateLayouts(items, viewHolder);

    }

    /**
     * Shows only the content whose index equals the selected tab position and hides the rest,
     * relying on tabs being added in item order. Example: items [Illustration, XRay, ThreeD] with
     * tab 2 selected show threedFrameHolder and set the other two layouts GONE.
     */
    private void updateLayouts(List<SelectorItem> items, BigImageViewHolder viewHolder) {
        for (int j = 0; j < items.size(); j++) {
            SelectorItem item = items.get(j);
            // When no tab is selected the position is -1, which matches no index, so every layout
            // becomes GONE.
            int v = viewHolder.tabLayout.getSelectedTabPosition() == j ? View.VISIBLE : View.GONE;
            switch (item.type) {
                case Illustration:
                    viewHolder.illustrationLayout.setVisibility(v);
                    break;
                case XRay:
                    viewHolder.xRayLayout.setVisibility(v);
                    break;
                case ThreeD:
                    viewHolder.threedFrameHolder.setVisibility(v);
                    break;
            }
        }
    }

    /**
     * Shows the progress bar and hides the open button until the WebView reports the page
     * finished. This stops a tap from opening the illustration before it is drawn.
     */
    private void addIllustration(final BigImageViewHolder viewHolder, Classification classification) {

        viewHolder.illustrationLoadingProgress.setVisibility(View.VISIBLE);

        viewHolder.illustrationButton.setVisibility(View.GONE);

        // getDir returns the app-private "images" directory, creating it if needed. The
        // illustration file is expected there under its own filename.
        File storageDir = getContext().getDir("images", Context.MODE_PRIVATE);
        // The image is a CSS background with size "contain", so it is scaled to fit the view and
        // centred without cropping. The relative url(...) resolves against the base URL passed to
        // loadDataWithBaseURL.
        String data = "<!doctype html><html style=\"width: 100%; height: 100%;\">" +
                "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0\"></head>" +
                "<body style=\"width: 100%; height: 100%; margin: 0px;\">" +
                "<div style=\"width: 100%; height: 100%; background-image: url(" + classification.getIllustration().getFilename() + ");" +
                " background-size: contain; background-position: center center; background-repeat: no-repeat;" +
                "backface-visibility: hidden; -webkit-backface-visibility: hidden; transform: translate3d(0, 0, 0); -webkit-transform: translate3d(0, 0, 0);\"></div>" +
                "</body></html>";

        viewHolder.illustrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onIllustrationClicked();
            }
        });

        setSettings(viewHolder.illustrationWebView);

        viewHolder.illustrationWebView.loadDataWithBaseURL("file://" + storageDir.getAbsolutePath() + "/", data, "text/html", "utf-8", null);
        viewHolder.illustrationWebView.getSettings().setAllowContentAccess(true);
        viewHolder.illustrationWebView.getSettings().setAllowFileAccess(true);

        // Replaces any client from an earlier bind. When the page finishes it swaps the progress
        // bar for the open button of this holder.
        viewHolder.illustrationWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                viewHolder.illustrationLoadingProgress.setVisibility(View.GONE);
                viewHolder.illustrationButton.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Same page as the illustration, built from the X-ray image's filename. It has no progress or
     * button toggling, so the X-ray button stays in whatever state its layout gives it.
     */
    private void addXRay(WebView xRayImage, Button xRayButton, Classification classification) {

        // The X-ray file is resolved against the same images directory as the illustration.
        File storageDir = getContext().getDir("images", Context.MODE_PRIVATE);
        String data = "<!doctype html>" +
                "<html style=\"width: 100%; height: 100%;\">" +
                "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0\"></head>" +
                "<body style=\"width: 100%; height: 100%; margin: 0px;\">" +
                "<div style=\"width: 100%; height: 100%; background-image: url(" + classification.getxRayImage().getFilename() + ");" +
                " background-size: contain; background-position: center center; background-repeat: no-repeat;" +
                "backface-visibility: hidden; -webkit-backface-visibility: hidden; transform: translate3d(0, 0, 0); -webkit-transform: translate3d(0, 0, 0);\"></div>" +
                "</body></html>";

        xRayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onXRayClicked();
            }
        });

        setSettings(xRayImage);

        xRayImage.loadDataWithBaseURL("file://" + storageDir.getAbsolutePath() + "/", data, "text/html", "utf-8", null);

    }

    private void setSettings(WebView webView) {

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);

    }

    /**
     * The model counts as present only when its expected checksum equals the recorded downloaded
     * one. Otherwise a download button is shown, and set3d runs only after a successful download.
     */
    private void add3D(final BigImageViewHolder viewHolder, final Classification classification) {

        if (classification.getModel3d().getChecksum().equals(classification.getModel3d().getChecksumDownloaded())) {
            set3d(viewHolder, classification);
        } else {
            viewHolder.downloadLayout.setVisibility(View.VISIBLE);
            viewHolder.threedFrame.setVisibility(View.GONE);
            viewHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The button turns INVISIBLE rather than GONE, so the layout keeps its place
                    // while the progress bar shows.
                    viewHolder.downloadButton.setVisibility(View.INVISIBLE);
                    viewHolder.progressBar.setVisibility(View.VISIBLE);

                    new Download3DModelTask(getContext(), new Download3DModelTask.Model3dDownloadDelegate() {
                        @Override
                        public void downloadFinished(boolean success) {
                            // On failure the download layout returns to its first state: button
                            // visible, progress hidden, 3D frame hidden, ready for another try.
                            if (success) {
                                set3d(viewHolder, classification);
                            } else {
                                viewHolder.downloadLayout.setVisibility(View.VISIBLE);
                                viewHolder.threedFrame.setVisibility(View.GONE);
                                viewHolder.progressBar.setVisibility(View.INVISIBLE);
                                viewHolder.downloadButton.setVisibility(View.VISIBLE);
                            }
                        }
                    }).execute(classification.getModel3d());
                }
            });
        }
    }

    /**
     * Swaps the download layout for the 3D frame and looks for .obj files in a folder named after
     * the model file without its extension. Example: model "model.zip" is looked for in
     * images/model. With no .obj file, no viewer is attached or loaded.
     */
    private void set3d(final BigImageViewHolder viewHolder, Classification classification) {
        viewHolder.downloadLayout.setVisibility(View.GONE);
        viewHolder.threedFrame.setVisibility(View.VISIBLE);

        viewHolder.threedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.on3DClicked();
            }
        });

        File storageDir = getContext().getDir("images", Context.MODE_PRIVATE);
        File unzippedFolder = new File(storageDir, FileUtils.removeExtension(classification.getModel3d().getFilename()));

        // Collects paths of files with the "obj" extension under the unzipped folder. Only the
        // first one returned is used below.
        String[] objFiles = FileUtils.getFilesFromExtension(unzippedFolder.getAbsolutePath(), new String[]{"obj"});

        if (objFiles.length > 0) {
            // Added once into the frame with id bigimage3dImageFrame; later binds reuse the
            // attached fragment. The cast needs the adapter's context to be an Activity.
            if (!bones3DViewer.isAdded()) {
                ((Activity) getContext()).getFragmentManager().beginTransaction().add(R.id.bigimage3dImageFrame, bones3DViewer).commit();
            }

            File selectedObjFile = new File(objFiles[0]);
            // When the viewer already holds this exact file, the model is not reloaded and the
            // open button shows at once. Otherwise the button is hidden while
            // Bone3DModelLoaderAsyncTask loads the file, and that task receives the views it
            // toggles.
            if (bones3DViewer.getObjFile() != null && bones3DViewer.getObjFile().equals(selectedObjFile)) {
                viewHolder.threedButton.setVisibility(View.VISIBLE);
                viewHolder.threedProgress.setVisibility(View.INVISIBLE);
                viewHolder.tapToOpen.setVisibility(View.VISIBLE);
            } else {
                viewHolder.threedButton.setVisibility(View.GONE);
                viewHolder.tapToOpen.setVisibility(View.GONE);
                viewHolder.threedProgress.setVisibility(View.VISIBLE);
                new Bone3DModelLoaderAsyncTask(selectedObjFile, bones3DViewer, viewHolder.threedButton, viewHolder.threedProgress, viewHolder.tapToOpen).execute();
            }
        }
    }

    /**
     * Clears the list, then inflates one row per child bean. A child with no classification still
     * gets a row, but with blank texts, its image hidden and no click listener.
     */
    private void addChilds(List<ClassificationListBean> childList, ListViewViewHolder viewHolder, ViewGroup parent) {
        viewHolder.listLayout.removeAllViews();
        for (final ClassificationListBean classificationListBean : childList) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.selector_child_entry, parent, false);
            TextView name = view.findViewById(R.id.selectorChildName);
            TextView pathName = view.findViewById(R.id.selectorChildCode);
            FrameLayout frameLayout = view.findViewById(R.id.selectorChildImage);
            ProgressBar progressBar = view.findViewById(R.id.selectorChildImageProgress);

            if (classificationListBean.classification != null) {
                name.setText(classificationListBean.classification.getName());
                pathName.setText(classificationListBean.classification.getClassificationCodePath());
                // With no illustration the image frame is INVISIBLE, not GONE, so the row keeps
                // the same width as rows with images.
                if (classificationListBean.classification.getIllustration() != null) {
                    UIHelper.addIllustration(getContext(), frameLayout, progressBar, classificationListBean.classification);
                } else {
                    frameLayout.setVisibility(View.INVISIBLE);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onChildClicked(classificationListBean.classification);
                    }
                });
            } else {
                frameLayout.setVisibility(View.INVISIBLE);
            }
            viewHolder.listLayout.addView(view);
        }
    }

    /**
     * Clears the list, then adds one name-and-code row per qualification. With a favorite its
     * qualifications replace the given list, and an empty list leaves only the heading.
     */
    private void addQualifications(List<Qualification> qualificationList, ListViewViewHolder viewHolder, ViewGroup parent) {
        viewHolder.listLayout.removeAllViews();

        if (favorite != null) {
            qualificationList = favorite.getQualifications();
        }

        // Collections.sort reorders, in place, whatever list the getter returned, using the
        // natural-order comparator.
        Collections.sort(qualificationList, new QualificationNaturalOrderComparator());

        for (Qualification qualification : qualificationList) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.selector_qualification_entry, parent, false);
            TextView name = view.findViewById(R.id.qualificationName);
            TextView code = view.findViewById(R.id.qualificationCode);
            name.setText(qualification.getName());
            code.setText(qualification.getIntlId());
            viewHolder.listLayout.addView(view);
        }
    }

    /**
     * Clears the list and adds one row per universal modifier of the favorite, reusing the
     * qualification row layout.
     */
    private void addUniversalModifiers(ListViewViewHolder viewHolder, ViewGroup parent) {
        viewHolder.listLayout.removeAllViews();
        List<UniversalModifier> universalModifierList = favorite.getUniversalModifiers();

        // Sorts the list the getter returned in place, just as addQualifications does.
        Collections.sort(universalModifierList, new UniversalModifiersNaturalOrderComparator());

        for (UniversalModifier universalModifier : universalModifierList) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.selector_qualification_entry, parent, false);
            TextView name = view.findViewById(R.id.qualificationName);
            TextView code = view.findViewById(R.id.qualificationCode);
            name.setText(universalModifier.getName());
            code.setText(universalModifier.getIntlId());
            viewHolder.listLayout.addView(view);
        }
    }

    /**
     * Both paths are "$"-separated lists read in step by index. The name path needs at least as
     * many parts as the code list, or names[i] is out of range.
     */
    private void addPath(ListViewViewHolder viewHolder, ViewGroup parent, Classification classification) {
        viewHolder.listLayout.removeAllViews();
        // Pattern.quote is needed because a bare "$" is a regex end anchor and would not split.
        // Example: "A$B$C" gives ["A", "B", "C"], and split drops trailing empty parts.
        String[] codes = classification.getParentClassificationCodeList().split(Pattern.quote("$"));
        String[] names = classification.getParentNamePath().split(Pattern.quote("$"));
        // Row i pairs codes[i] with names[i], so the rows follow the order of the code list.
        for (int i = 0; i < codes.length; i++) {
            final String code = codes[i];
            String name = names[i];
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.selector_path_entry, parent, false);
            TextView nameView = view.findViewById(R.id.pathName);
            TextView codeView = view.findViewById(R.id.pathCode);
            nameView.setText(name);
            codeView.setText(code);

            // Each row's listener holds its own code, so a tap reports the path level that row
            // stands for.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPathClicked(code);
                }
            });
            viewHolder.listLayout.addView(view);
        }
    }

    /**
     * Clears the container, then builds one titled list-entry block per info block and fills it
     * with that block's entries.
     */
    private void addAppInfos(AppInfosViewHolder viewHolder, ViewGroup parent) {
        viewHolder.mainLayout.removeAllViews();
        // Iterates the bean's list directly; the loop body runs once per block and adds nothing
        // for an empty list.
        for (final InfoBlockListBean infoBlockListBean : classificationListBean.infoBlockListBeans) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.selector_list_entry, parent, false);
            TextView title = view.findViewById(R.id.selectorListEntryTitle);
            LinearLayout layout = view.findViewById(R.id.selectorListEntryList);
            title.setText(infoBlockListBean.infoBlock.getTitle());
            addAppInfoEntry(layout, parent, infoBlockListBean.infoEntryList);
            viewHolder.mainLayout.addView(view);
        }
    }

    /**
     * Clears the given layout, then adds one clickable row per entry that passes the entry itself
     * to the listener.
     */
    private void addAppInfoEntry(LinearLayout listLayout, ViewGroup parent, List<InfoEntry> infoEntries) {
        listLayout.removeAllViews();
        for (final InfoEntry infoEntry : infoEntries) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.app_info_entry, parent, false);
            TextView title = view.findViewById(R.id.appInfoTitle);
            TextView subtitle = view.findViewById(R.id.appInfoSubtitle);
            title.setText(infoEntry.getTitle());
            // findViewById returns null when the inflated layout has no view with that id, so the
            // subtitle is set only when the view exists.
            if (subtitle != null) {
                subtitle.setText(infoEntry.getPlainText());
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAppInfoClicked(infoEntry);
                }
            });

            listLayout.addView(view);
        }
    }

    /**
     * Holders cache the views found once per inflate. They are stored in the row's tag, and
     * getView picks a holder by type when it reuses a row.
     */
    private static class DescriptionViewHolder {
        private TextView descriptionTextView;
    }

    private static class HeaderViewHolder {
        private TextView titleTextView;
    }

    /**
     * Shared by the children, qualifications, universal-modifier and path rows. Each fill method
     * therefore clears listLayout before adding rows.
     */
    private static class ListViewViewHolder {
        private LinearLayout listLayout;
        private TextView titleTextView;
    }

    private static class AdditionalInformationViewHolder {
        private TextView oldClassificationCodeTextView;
    }

    private static class AppInfosViewHolder {
        private LinearLayout mainLayout;
    }

    /**
     * Holds the views of all three tab contents, since every tab is loaded on each bind and only
     * visibility changes when tabs switch.
     */
    private static class BigImageViewHolder {
        private TabLayout tabLayout;

        private WebView illustrationWebView;
        private Button illustrationButton;
        private RelativeLayout illustrationLayout;

        private WebView xRayWebView;
        private RelativeLayout xRayLayout;
        private Button xRayButton;

        private RelativeLayout threedFrameHolder;
        /**
         * Container whose id receives the Bones3DViewer fragment in set3d.
         */
        private FrameLayout threedFrame;
        private RelativeLayout downloadLayout;
        private ImageButton downloadButton;
        private ProgressBar progressBar;
        private ProgressBar illustrationLoadingProgress;
        private ProgressBar threedProgress;
        private Button threedButton;
        private TextView tapToOpen;
    }
}
