/*
 * Searches all classifications by text and shows matches grouped by level through SearchAdapter.
 * ClassificationLoader delivers the full list, which is bucketed by level into classificationMap.
 * Each text change longer than two characters filters that map into a new adapter, while shorter
 * text shows a hint instead. The query is saved on every change and read back on creation and
 * after loading, so the last search is applied once data arrives. Tapping a result stores its id
 * for the selector screen and switches MainActivity to the selector tab.
 */
package org.alrara.aoclassification.ui.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.loader.ClassificationLoader;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.ui.MainActivity;
import org.alrara.aoclassification.ui.selector.SelectorUserStorage;

/**
 * Fragment class for searching the classifications.
 */
public class SearchFragment extends Fragment {
    private ExpandableListView listView;
    private TextView noDataTextView;
    private SearchView searchView;
    private SearchAdapter adapter;
    /**
     * Stays null until the loader delivers a non-empty list, and filterData returns early while it
     * is null.
     */
    private Map<Integer, List<Classification>> classificationMap;

    public SearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search, container, false);
        listView = rootView.findViewById(R.id.searchList);
        noDataTextView = rootView.findViewById(R.id.searchNoData);
        searchView = rootView.findViewById(R.id.searchView);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint("Search eg. femur intact wedge");
        // The query listener is only registered further down, so restoring the text here does not
        // filter. The stored text is applied in onLoadFinished instead.
        if (!SearchUserStorage.getSearchText(getActivity()).isEmpty()) {
            searchView.setQuery(SearchUserStorage.getSearchText(getActivity()), true);
        }
        // The loader id is scoped to this fragment, so reusing 400 in PrincipleFragment does not
        // clash.
        LoaderManager.getInstance(this).initLoader(400, null, classificationLoaderCallback);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                if (adapter != null && getActivity() != null) {
                    Classification classification = adapter.getChild(groupPosition, childPosition);
                    // The selector tab reads this stored id. The cast requires the host activity
                    // to be MainActivity.
                    SelectorUserStorage.storeIdToShow(classification.getServerId(), getActivity());
                    ((MainActivity)getActivity()).selectTab(R.id.navigation_selector);
                }
                return false;
            }
        });
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true; // This way the expander cannot be collapsed
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing extra because filtering already happens on each text
                // change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Stores every change, including short or empty text, so clearing the box is
                // remembered as well.
                SearchUserStorage.storeSearchText(query, getActivity());
                // "fe" shows the hint and "fem" filters, because the query needs at least three
                // characters.
                if (query.length() > 2) {
                    listView.setVisibility(View.VISIBLE);
                    noDataTextView.setVisibility(View.GONE);

                    filterData(searchView.getQuery().toString());
                }
                else {
                    listView.setVisibility(View.GONE);
                    noDataTextView.setVisibility(View.VISIBLE);
                    noDataTextView.setText(R.string.searchText);
                }
                return false;
            }
        });

        return rootView;
    }

    private final LoaderManager.LoaderCallbacks<List<Classification>> classificationLoaderCallback = new LoaderManager.LoaderCallbacks<List<Classification>>() {
        @Override
        public Loader<List<Classification>> onCreateLoader(int id, Bundle args) {
            return new ClassificationLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<List<Classification>> loader, List<Classification> classifications) {
            // The list starts hidden. If the load is empty, the hint view stays visible with
            // whatever text it had.
            noDataTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            // Bails out on an empty result or a detached fragment, which leaves classificationMap
            // unchanged.
            if (classifications.size() > 0 && getActivity() != null) {
                classificationMap = new HashMap<>();

                for (Classification classification : classifications) {
                    // Buckets by level and rebuilds the map on each load. For example, levels [0,
                    // 2, 2] give {0: [a], 2: [b, c]}.
                    if (!classificationMap.containsKey(classification.getLevel())) {
                        classificationMap.put(classification.getLevel(), new ArrayList<Classification>());
                    }
                    List<Classification> classificationList = classificationMap.get(classification.getLevel());

                    if (classificationList != null) {
                        classificationList.add(classification);
                    }
                }

                // Applies a saved query of three or more characters, which covers text restored in
                // onCreateView before the data existed.
                if (SearchUserStorage.getSearchText(getActivity()).length() > 2) {
                    SearchUserStorage.storeSearchText(SearchUserStorage.getSearchText(getActivity()), getActivity());
                    listView.setVisibility(View.VISIBLE);
                    noDataTextView.setVisibility(View.GONE);

                    filterData(SearchUserStorage.getSearchText(getActivity()));
                }
                else {
                    // With no usable saved query, every classification is shown unfiltered.
                    adapter = new SearchAdapter(classificationMap, getActivity());
                    listView.setAdapter(adapter);
                }

                // Simulates a click on list position 0. When that row is a group header, the group
                // click listener consumes it.
                listView.performItemClick(listView, 0, 0);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<Classification>> loader) {

        }
    };

    /**
     * Builds a new map that keeps, per level, the classifications matching every term. A term
     * matches when it appears, ignoring case, in the code path, old class code, name or parent
     * name path. The query is split on commas if it contains any, otherwise on spaces, and terms
     * are not trimmed. For example, "femur wedge" gives the terms "femur" and "wedge", while
     * "femur, wedge" gives "femur" and " wedge" with a leading space. Empty terms from doubled
     * separators are skipped.
     */
    private void filterData(String query) {
        // Typed before the first load: onLoadFinished filters by the stored text once data arrives.
        if (classificationMap == null) return;
        Map<Integer, List<Classification>> filteredClassificationMap = new HashMap<>();

        for (Integer key : classificationMap.keySet()) {
            List<Classification> filteredClassifications = new ArrayList<>();
            for (Classification classification : Objects.requireNonNull(classificationMap.get(key))) {
                boolean canAdd = true;
                // The split depends only on the query, so each classification gets the same terms.
                String qArray[] = query.split(" ");
                if (query.contains(",")) {
                    qArray = query.split(",");
                }
                for (String q : qArray) {
                    if (!q.isEmpty()) {
                        if (!(
                                (classification.getClassificationCodePath() != null && classification.getClassificationCodePath().toLowerCase().contains(q.toLowerCase())) ||
                                        (classification.getOldClassCode() != null && classification.getOldClassCode().toLowerCase().contains(q.toLowerCase())) ||
                                        (classification.getName() != null && classification.getName().toLowerCase().contains(q.toLowerCase())) ||
                                        (classification.getParentNamePath() != null && classification.getParentNamePath().toLowerCase().contains(q.toLowerCase()))
                        )) {
                            canAdd = false;
                            break;
                        }
                    }
                }
                if (canAdd) {
                    filteredClassifications.add(classification);
                }
            }

            // Levels with no matches are dropped, so no empty group header appears.
            if (filteredClassifications.size() > 0) {
                filteredClassificationMap.put(key, filteredClassifications);
            }
        }

        // Any match replaces the adapter. With none, the list is hidden and the message view is
        // shown.
        if (filteredClassificationMap.size() > 0) {
            adapter = new SearchAdapter(filteredClassificationMap, getActivity());
            listView.setAdapter(adapter);

            noDataTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        else {
            listView.setVisibility(View.GONE);
            noDataTextView.setVisibility(View.VISIBLE);
            // The message depends on the text now in the search view, not on the argument, so a
            // short box shows the hint rather than the no-data text.
            if (searchView.getQuery().length() > 2) {
                noDataTextView.setText(R.string.searchNoData);
            }
            else {
                noDataTextView.setText(R.string.searchText);
            }
        }
    }
}
