/*
 * Shows the saved favorites in one ListView that switches between two modes: a list of all
 * favorites through FavoriteAdapter, and one favorite's sections through SelectorAdapter. A loader
 * with id 301 delivers the favorites to onLoadFinished. That method shows the empty text, reopens
 * the favorite whose id FavoriteUserStorage remembered, or lists them all. openFavorite and goUp
 * switch modes, set currentFavoriteListBean and the stored id, and invalidate the options menu so
 * onCreateOptionsMenu can show the items that fit the mode. Deleting favorites changes the
 * database and restarts the loader, while clicks from SelectorAdapter jump to the selector tab or
 * open web views.
 */
package org.alrara.aoclassification.ui.favorite;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.util.List;
import java.util.Locale;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.helper.EventBus;
import org.alrara.aoclassification.interfaces.SelectorAdapterListener;
import org.alrara.aoclassification.loader.FavoriteListBean;
import org.alrara.aoclassification.loader.FavoriteLoader;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.model.InfoEntry;
import org.alrara.aoclassification.ui.MainActivity;
import org.alrara.aoclassification.ui.helpers.UIHelper;
import org.alrara.aoclassification.ui.selector.SelectorAdapter;
import org.alrara.aoclassification.ui.selector.SelectorUserStorage;

/**
 * Acts as the SelectorAdapterListener for the SelectorAdapter built in openFavorite, so its
 * callbacks run only while a single favorite is shown.
 */
public class FavoriteFragment extends Fragment implements SelectorAdapterListener {

    private ListView     listView;
    private TextView     noDataTextView;
    /**
     * Last list delivered by the loader; the item click listener indexes it by row position and
     * goUp rebuilds the list from it, so it must match what FavoriteAdapter shows.
     */
    private List<FavoriteListBean> favorites;
    /**
     * Non-null only while one favorite is open; it drives menu visibility, the copied text and
     * which classification the detail callbacks use.
     */
    private FavoriteListBean       currentFavoriteListBean;

    private final LoaderManager.LoaderCallbacks<List<FavoriteListBean>> favoriteDataLoaderCallback =
        new  LoaderManager.LoaderCallbacks<List<FavoriteListBean>>() {

            @Override
            public Loader<List<FavoriteListBean>> onCreateLoader(int id, Bundle args) {
                // A new FavoriteLoader is made each time the loader is created or restarted with
                // id 301.
                return new FavoriteLoader(getActivity());
            }

            @Override
            public void onLoadFinished(Loader<List<FavoriteListBean>> loader, List<FavoriteListBean> data) {
                favorites = data;
                // With no favorites, only the no-data text is shown and the stored id is not
                // consulted.
                if (data.size() == 0){
                    noDataTextView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                else {
                    noDataTextView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // if id_to_show is > 0 open this entry
                    boolean isOpened = false;
                    if (getActivity() != null) {
                        // Reads 0 when nothing has been stored, and goUp also writes 0, so 0 means
                        // list mode.
                        Long idToShow = FavoriteUserStorage.getIdToShow(getActivity());
                        if (idToShow > 0) {
                            for (FavoriteListBean item: data){
                                // Example: a stored id of 7 reopens the bean whose favorite id is
                                // 7; if that favorite no longer exists, isOpened stays false and
                                // the full list is shown below.
                                if (item.favorite.getId().equals(idToShow)) {
                                    openFavorite(item);
                                    isOpened = true;
                                    break;
                                }
                            }
                        }
                        // Also covers a stored id that matches no loaded favorite, so the user
                        // never ends on a blank list.
                        if (idToShow == 0 || !isOpened) {
                            // if id_to_show == 0 or not found show all favorites
                            FavoriteAdapter adapter = new FavoriteAdapter(getActivity(), data);
                            listView.setAdapter(adapter);
                        }
                    }
                }

                if (getActivity() != null) {
                    // Rebuilds the menu so the clear item reflects the new favorites count.
                    getActivity().invalidateOptionsMenu();
                }
            }

            @Override
            public void onLoaderReset(Loader<List<FavoriteListBean>> loader) {

            }
        };

    public FavoriteFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        listView = view.findViewById(R.id.favoriteList);
        noDataTextView = view.findViewById(R.id.favoriteNoData);

        // Without this call onCreateOptionsMenu and onOptionsItemSelected would not be invoked for
        // this fragment.
        setHasOptionsMenu(true);

        // initLoader reuses an existing loader 301 if one exists, so recreating the view gets the
        // cached list again instead of a new query.
        initLoader();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
                // In detail mode the rows are SelectorAdapter sections, so indexing favorites by
                // row position would open the wrong favorite.
                if (listView.getAdapter() instanceof FavoriteAdapter) { //do nothing when adapter is SelectorAdapter
                    FavoriteListBean bean = favorites.get(i);
                    openFavorite(bean);
                }
            }
        });
        EventBus.getInstance().register(this);
        return view;
    }

    private void initLoader() {
        // The id 301 must match the restartLoader calls after deletions, or those calls would
        // start a separate loader.
        LoaderManager.getInstance(this).initLoader(301, null, favoriteDataLoaderCallback);
    }

    private void openFavorite(FavoriteListBean bean){
        currentFavoriteListBean = bean;
        // Saving the id lets a later onLoadFinished reopen this same favorite instead of the list.
        FavoriteUserStorage.storeIdToShow(bean.favorite.getId(), getActivity());
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The title is the code path followed directly by UIHelper's additional name, since
            // "%s%s" adds no separator; copyToClipboard builds the same string.
            if (activity instanceof MainActivity) {
                ((MainActivity)activity).setActionBarTitle(
                    String.format(Locale.getDefault(), "%s%s",
                        bean.favorite.classification.getClassificationCodePath(),
                        UIHelper.favoriteAdditionalName(bean.favorite)));
                ((MainActivity)activity).updateHomeAsUp(null);
            }
            // Refreshes the menu so the delete and copy items appear now that
            // currentFavoriteListBean is set.
            activity.invalidateOptionsMenu();
            SelectorAdapter adapter = new SelectorAdapter(activity, UIHelper.getSections(bean.classificationListBean, currentFavoriteListBean.favorite), bean.classificationListBean, currentFavoriteListBean.favorite, this);
            listView.setAdapter(adapter);
        }
    }

    public void goUp() {
        currentFavoriteListBean = null;
        if (getActivity() != null) {
            // Storing 0 makes the next onLoadFinished show the full list instead of reopening this
            // favorite.
            FavoriteUserStorage.storeIdToShow(0L, getActivity());
            getActivity().invalidateOptionsMenu();
            FavoriteAdapter adapter = new FavoriteAdapter(getActivity(), favorites);
            listView.setAdapter(adapter);
            ((MainActivity) getActivity()).updateHomeAsUp(null);
        }
    }

    /**
     * Depends on currentFavoriteListBean being non-null, which holds when it is reached through
     * the copy item, visible only in detail mode.
     */
    public void copyToClipboard() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText("Classification Code", String.format(Locale.getDefault(),
                    "%s%s",
                    currentFavoriteListBean.favorite.classification.getClassificationCodePath(),
                    UIHelper.favoriteAdditionalName(currentFavoriteListBean.favorite)));
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, R.string.copiedToClipboard, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favorite_menu, menu);
        MenuItem item = menu.findItem(R.id.favorite_clear_menu);
        // The clear item shows only in list mode with at least one favorite; the delete and copy
        // items show only in detail mode.
        boolean clearMenuVisible = (currentFavoriteListBean == null && favorites != null && favorites.size() > 0);
        boolean deleteMenuVisible = (currentFavoriteListBean != null);
        boolean copyClassificationCodeVisible = (currentFavoriteListBean != null);
        item.setVisible(clearMenuVisible);
        item = menu.findItem(R.id.favorite_delete_menu);
        item.setVisible(deleteMenuVisible);
        item = menu.findItem(R.id.favorite_copy_menu);
        item.setVisible(copyClassificationCodeVisible);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.favorite_clear_menu) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // clear all favorites
                            ActiveAndroid.beginTransaction();
                            for (FavoriteListBean listBean: favorites) {
                                listBean.favorite.delete();
                            }
                            ActiveAndroid.setTransactionSuccessful();
                            ActiveAndroid.endTransaction();
                            // Reloading after clearing delivers an empty list, so onLoadFinished
                            // switches to the no-data text.
                            LoaderManager.getInstance(FavoriteFragment.this).restartLoader(301, null, favoriteDataLoaderCallback);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            // do nothing
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Do you want to delete all favorites?").setTitle("Clear all")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener)
                .show();
            return true;
        }
        else if (item.getItemId() == R.id.favorite_delete_menu) {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which){
                        case DialogInterface.BUTTON_POSITIVE:
                            // delete current favorite
                            currentFavoriteListBean.favorite.delete();
                            // goUp first shows the old favorites list, still holding the deleted
                            // entry, until the restarted loader delivers fresh data and replaces
                            // it.
                            goUp();
                            LoaderManager.getInstance(FavoriteFragment.this).restartLoader(301, null, favoriteDataLoaderCallback);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            // do nothing
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("Do you want to delete this favorite?").setTitle("Delete Favorite")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener)
                .show();
            return true;
        }
        else if (item.getItemId() == android.R.id.home){
            // The home/up button always returns to list mode.
            goUp();
            return true;
        }
        else if (item.getItemId() == R.id.favorite_copy_menu) {
            copyToClipboard();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onChildClicked(Classification classification) {
        // Stores the classification's server id for the selector tab in SelectorUserStorage before
        // switching to that tab.
        if (getActivity() == null) return;
        // set id_to_show to classification.getServerId()
        SelectorUserStorage.storeIdToShow(classification.getServerId(), getActivity());
        // go to selector tab
        ((MainActivity)getActivity()).selectTab(R.id.navigation_selector);
    }

    @Override
    public void onPathClicked(String codePath) {
        if (getActivity() == null) return;
        // Looks up the classification by exact code path; with no match, executeSingle yields null
        // and nothing happens.
        Classification classification = new Select()
            .from(Classification.class)
            .where("classificationCodePath == ?", codePath)
            .executeSingle();
        if (classification != null) {
            // set id_to_show to classification.getServerId()
            SelectorUserStorage.storeIdToShow(classification.getServerId(), getActivity());
            // go to selector tab
            ((MainActivity) getActivity()).selectTab(R.id.navigation_selector);
        }
    }

    @Override
    public void onAppInfoClicked(InfoEntry infoEntry) {
        // open info url in webview activity
        UIHelper.openWebViewWithInfoEntryId(infoEntry.getServerId(), infoEntry.getTitle(), getActivity());
    }

    @Override
    public void onDescriptionClicked() {
        // open description of the classification
        if (currentFavoriteListBean.classificationListBean.classification == null) return;
        UIHelper.openWebViewWithClassificationId(currentFavoriteListBean.classificationListBean.classification.getServerId(),
            currentFavoriteListBean.classificationListBean.classification.getName(), getActivity());
    }

    @Override
    public void onIllustrationClicked() {
        // open illustration
        if (currentFavoriteListBean.classificationListBean.classification == null) return;
        // The classification's code path is passed alongside the illustration filename.
        UIHelper.openWebView(currentFavoriteListBean.classificationListBean.classification.getIllustration().getFilename(),
            currentFavoriteListBean.classificationListBean.classification.getClassificationCodePath(), getActivity(), true);
    }

    @Override
    public void onXRayClicked() {
        // open xray image
        if (currentFavoriteListBean.classificationListBean.classification != null && getActivity() != null) {
            UIHelper.openWebView(currentFavoriteListBean.classificationListBean.classification.getxRayImage().getFilename(),
                currentFavoriteListBean.classificationListBean.classification.getClassificationCodePath(), getActivity(), true);
        }
    }

    @Override
    public void on3DClicked() {
        // open 3D view
        if (currentFavoriteListBean.classificationListBean.classification != null && getActivity() != null) {
            Classification cl = currentFavoriteListBean.classificationListBean.classification;
            UIHelper.open3d(cl, getActivity(), true);
        }
    }

    /**
     * Returns null while the full list is shown.
     */
    public FavoriteListBean getCurrentFavoriteListBean() { return currentFavoriteListBean; }
}
