/*
 * Presents the loaded info blocks as groups and each block's info entries as children of an
 * ExpandableListView. Groups show the block title, and children show the entry title and plain
 * text. Every group expands itself when it is drawn.
 */
package org.alrara.aoclassification.ui.principles;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.List;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.loader.InfoBlockListBean;
import org.alrara.aoclassification.model.InfoEntry;

/**
 * Adapter to show the info blocks and their info entries in a hierarchical view.
 */
class PrinciplesAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Keeps the caller's list by reference. Counts and rows are read from it on each call.
     */
    private final List<InfoBlockListBean> infoBlockList;

    PrinciplesAdapter(
            final List<InfoBlockListBean> infoBlockList,
            final Context context) {
        this.infoBlockList = infoBlockList;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return this.infoBlockList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Requires each bean's infoEntryList to be non-null.
        return getGroup(groupPosition).infoEntryList.size();
    }

    @Override
    public InfoBlockListBean getGroup(int groupPosition) {
        return this.infoBlockList.get(groupPosition);
    }

    @Override
    public InfoEntry getChild(int groupPosition, int childPosition) {
        InfoBlockListBean infoBlockListBean = getGroup(groupPosition);

        return infoBlockListBean.infoEntryList.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // All ids are 0 and hasStableIds is false, so the list cannot track rows by id across data
        // changes.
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
            // Reuses the favourites header layout and its favoriteHeaderTitle view.
            convertView = inflater.inflate(R.layout.favorite_expandable_header, parent, false);
        }
        final TextView headerTextView = convertView.findViewById(R.id.favoriteHeaderTitle);

        InfoBlockListBean infoBlockBean = getGroup(groupPosition);

        // After setting the title, the group is expanded every time its header is drawn. Calling
        // expandGroup on an already expanded group does nothing further.
        if (infoBlockBean != null) {
            headerTextView.setText(infoBlockBean.infoBlock.getTitle());
        }

        ((ExpandableListView)parent).expandGroup(groupPosition);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.app_info_entry, parent, false);
        }
        final TextView titleTextView = convertView.findViewById(R.id.appInfoTitle);
        final TextView subtitleTextView = convertView.findViewById(R.id.appInfoSubtitle);

        InfoEntry infoEntry = getChild(groupPosition, childPosition);

        titleTextView.setText(infoEntry.getTitle());
        // The subtitle view is optional in the inflated layout. When it is absent, only the title
        // is set.
        if (subtitleTextView != null) {
            subtitleTextView.setText(infoEntry.getPlainText());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for PrincipleFragment's child click listener to fire.
        return true;
    }
}
