/*
 * Lists info entries grouped under their info blocks in an always-expanded list filled by
 * InfoLoader. Tapping an entry opens it in the web view through UIHelper. After each load, if
 * PrinciplesStorage holds a pending entry id set elsewhere, that entry is opened and the stored id
 * is reset to 0, so it opens only once.
 */
package org.alrara.aoclassification.ui.principles;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.List;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.loader.InfoBlockListBean;
import org.alrara.aoclassification.loader.InfoLoader;
import org.alrara.aoclassification.model.InfoEntry;
import org.alrara.aoclassification.ui.helpers.UIHelper;

/**
 * Fragment showing the principles info entries grouped by info block.
 */
public class PrincipleFragment extends Fragment {
    /**
     * Stays null until the first load finishes, which is why the child click listener checks it.
     */
    private ExpandableListView principlesListView;
    private PrinciplesAdapter adapter;

    public PrincipleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_principle, container, false);
        principlesListView = rootView.findViewById(R.id.principlesList);
        principlesListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                if (adapter != null) {
                    // Reads the row from the current adapter's lists, so the positions match what
                    // is drawn.
                    InfoEntry infoEntry = adapter.getChild(groupPosition, childPosition);

                    UIHelper.openWebViewWithInfoEntryId(infoEntry.getServerId(), infoEntry.getTitle(), getActivity());
                }
                // Returning false leaves the list's default child click handling in place after
                // opening the page.
                return false;
            }
        });
        principlesListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the click blocks the default toggle. PrinciplesAdapter.getGroupView
                // expands each group as it is drawn.
                return true; // This way the expander cannot be collapsed
            }
        });
        // Loader ids are scoped to this fragment's LoaderManager. After a configuration change the
        // existing loader is reused and its result is delivered again.
        LoaderManager.getInstance(this).initLoader(400, null, infoLoaderCallback);

        return rootView;
    }


    private final LoaderManager.LoaderCallbacks<List<InfoBlockListBean>> infoLoaderCallback = new LoaderManager.LoaderCallbacks<List<InfoBlockListBean>>() {
        @Override
        public Loader<List<InfoBlockListBean>> onCreateLoader(int id, Bundle args) {
            return new InfoLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<InfoBlockListBean>> loader, List<InfoBlockListBean> infoBlockList) {
            // Results can arrive after the fragment has left its activity, and then both the
            // adapter and the storage need a context.
            if (getActivity() != null) {
                adapter = new PrinciplesAdapter(infoBlockList, getActivity());
                principlesListView.setAdapter(adapter);

                // getPrinciplesId returns a boxed Long that is unboxed here. Its default of 0
                // means nothing is pending.
                long infoIdToShow = PrinciplesStorage.getPrinciplesId(getActivity());
                if (infoIdToShow > 0) {
                    // Every entry of every block is checked, and each entry whose server id
                    // matches is opened.
                    for (InfoBlockListBean infoBlockListBean : infoBlockList) {
                        for (InfoEntry infoEntry : infoBlockListBean.infoEntryList) {
                            if (infoEntry.getServerId() == infoIdToShow) {
                                // reset the info entry id to show, so it doesn't open the next time you click on the Principles tab
                                PrinciplesStorage.storePrinciplesId(0L, getActivity());
                                // open the page that should be shown
                                UIHelper.openWebViewWithInfoEntryId(infoEntry.getServerId(), infoEntry.getTitle(), getActivity());
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<List<InfoBlockListBean>> loader) {

        }
    };
}
