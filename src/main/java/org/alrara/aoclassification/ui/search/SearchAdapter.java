/*
 * Shows classifications keyed by level, with groups in ascending level order and children sorted
 * case-insensitively by code path. Levels 0 to 4 get named headers and other levels a blank one.
 * Each group expands itself when drawn and ignores clicks. Child rows reuse a view holder that
 * keeps the running illustration task, so a recycled row cancels its old load before starting a
 * new one.
 */
package org.alrara.aoclassification.ui.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.model.Classification;
import org.alrara.aoclassification.ui.helpers.ImageLoaderAsyncTask;
import org.alrara.aoclassification.ui.helpers.UIHelper;

/**
 * Adapter to show the search results, grouped by classification level, in a hierarchical view.
 */
class SearchAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Maps each level to its classifications. getChild sorts these lists in place, so the caller's
     * lists change order too.
     */
    private final Map<Integer, List<Classification>> classifications;

    SearchAdapter(final Map<Integer, List<Classification>> classifications,
                  final Context context) {
        this.classifications = classifications;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return this.classifications.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // requireNonNull throws NullPointerException if a level key maps to null.
        return Objects.requireNonNull(this.classifications.get(getGroup(groupPosition))).size();
    }

    @Override
    public Integer getGroup(int groupPosition) {
        // Keys are copied and sorted on every call because HashMap order is arbitrary. For
        // example, keys {3, 0, 1} become [0, 1, 3], so group position 2 is level 3.
        List<Integer> sortedGroups = new ArrayList<>(this.classifications.keySet());
        Collections.sort(sortedGroups);

        return sortedGroups.get(groupPosition);
    }

    @Override
    public Classification getChild(int groupPosition, int childPosition) {
        List<Classification> list = this.classifications.get(getGroup(groupPosition));
        if (list != null) {
            // Sorts the whole list on each child lookup, so every position sees the same order.
            // compareToIgnoreCase needs a non-null code path on both sides.
            Collections.sort(list, new Comparator<Classification>() {
                @Override
                public int compare(Classification classification1, Classification classification2) {
                    return classification1.getClassificationCodePath().compareToIgnoreCase(classification2.getClassificationCodePath());
                }
            });

            return list.get(childPosition);
        }

        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are all 0 and not stable, the same as in the principles adapter.
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.favorite_expandable_header, parent, false);
        }
        final TextView headerTextView = convertView.findViewById(R.id.favoriteHeaderTitle);

        Integer level = getGroup(groupPosition);

        // Levels 0 to 4 map to the bones, locations, types, groups and subgroups strings, and any
        // other level gets an empty header.
        if (level == 0) {
           headerTextView.setText(R.string.bones);
        }
        else if (level == 1) {
            headerTextView.setText(R.string.locations);
        }
        else if (level == 2) {
            headerTextView.setText(R.string.types);
        }
        else if (level == 3) {
            headerTextView.setText(R.string.groups);
        }
        else if (level == 4) {
            headerTextView.setText(R.string.subgroups);
        }
        else {
            headerTextView.setText("");
        }

        ((ExpandableListView)parent).expandGroup(groupPosition, false);
        // The expandGroup call above opens the group without animation on every draw. Making the
        // header non-clickable and non-focusable leaves touches to the list, whose group listener
        // in SearchFragment consumes them.
        convertView.setClickable(false);
        convertView.setFocusable(false);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The holder is stored as the row's tag and caches the view lookups plus the image task
        // started for that row.
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.selector_child_entry, parent, false);

            holder.titleTextView = convertView.findViewById(R.id.selectorChildName);
            holder.codeTextView = convertView.findViewById(R.id.selectorChildCode);
            holder.illustrationFrame = convertView.findViewById(R.id.selectorChildImage);
            holder.progressBar = convertView.findViewById(R.id.selectorChildImageProgress);
            convertView.setTag(holder);
        }
        else {
            holder = (ChildViewHolder) convertView.getTag();
            // A recycled row may still be loading the illustration of its previous classification.
            // That task is cancelled before the row is filled with new data.
            if (holder.imageLoaderAsyncTask != null) {
                holder.imageLoaderAsyncTask.cancel(true);
            }
        }

        Classification classification = getChild(groupPosition, childPosition);
        holder.titleTextView.setText(classification.getName());
        holder.codeTextView.setText(classification.getClassificationCodePath());

        // INVISIBLE rather than GONE keeps the frame's space, so rows without an illustration keep
        // their layout.
        if (classification.getIllustration() != null) {
            // Keeps the returned task so it can be cancelled when this row is reused.
            holder.imageLoaderAsyncTask = UIHelper.addIllustration(context, holder.illustrationFrame, holder.progressBar, classification);
        }
        else {
            holder.illustrationFrame.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Selectable children let SearchFragment's child click listener fire.
        return true;
    }

    private static class ChildViewHolder {
        TextView titleTextView;
        TextView codeTextView;
        FrameLayout illustrationFrame;
        ProgressBar progressBar;
        ImageLoaderAsyncTask imageLoaderAsyncTask;
    }

}
