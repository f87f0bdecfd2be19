/*
 * Shows the qualifications and universal modifiers that can be attached to a new favorite in an
 * expandable list with at most two groups, and records which entries the user has ticked.
 * Qualifications take group 0 when there are any, and universal modifiers take the next group. The
 * same position test is repeated in getChildrenCount, getChild and getGroupView, so the counts,
 * the data and the headers agree. childSelected toggles an entry in one of two selection lists,
 * getChildView draws a checkmark on selected entries, and the owner reads the lists back through
 * the two getters.
 */
package org.alrara.aoclassification.ui.favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.alrara.aoclassification.R;
import org.alrara.aoclassification.model.Qualification;
import org.alrara.aoclassification.model.UniversalModifier;

/**
 * Adapter for add favorite view.
 */

class AddFavoriteAdapter extends BaseExpandableListAdapter {

    /**
     * Source lists as passed in; the adapter only reads them, and their sizes decide how many
     * groups exist.
     */
    private final List<UniversalModifier> universalModifierList;
    private final List<Qualification> qualifications;

    /**
     * Entries ticked so far; membership is tested with contains, so it follows the model classes'
     * equals.
     */
    private final List<UniversalModifier> selectedUniversalModifiers = new ArrayList<>();
    private final List<Qualification> selectedQualification = new ArrayList<>();

    private final Context context;

    AddFavoriteAdapter(List<UniversalModifier> universalModifierList,
                       List<Qualification> qualifications,
                       Context context) {

        this.universalModifierList = universalModifierList;
        this.qualifications = qualifications;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // An empty list gets no group, so 3 qualifications and 0 modifiers give 1 group, and two
        // non-empty lists give 2.
        if (universalModifierList.size() > 0 && qualifications.size() > 0) {
            return 2;
        } else if (universalModifierList.size() > 0 || qualifications.size() > 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 holds qualifications only when there are any; otherwise group 0 falls through to
        // the modifiers, so 0 qualifications and 2 modifiers give a single group with 2 children.
        if (groupPosition == 0 && qualifications.size() > 0) {
            return qualifications.size();
        } else if (universalModifierList.size() > 0) {
            return universalModifierList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Groups carry no data object; getGroupView picks each header title from the position
        // alone.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (groupPosition == 0 && qualifications.size() > 0) {
            return qualifications.get(childPosition);
        } else if (universalModifierList.size() > 0) {
            return universalModifierList.get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0; since hasStableIds returns false, the list does not rely on ids to track
        // rows.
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
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.favorite_expandable_header, parent, false);
        }

        // The title follows the same rule as getChildrenCount. Each header that is drawn also
        // expands its group, which keeps the groups open; the cast there requires the parent to be
        // an ExpandableListView.
        TextView textView = convertView.findViewById(R.id.favoriteHeaderTitle);

        if (groupPosition == 0 && qualifications.size() > 0) {
            textView.setText(R.string.favoriteQualificationTitle);
        } else {
            textView.setText(R.string.favoriteUniversalModifiersTitle);
        }

        ((ExpandableListView) parent).expandGroup(groupPosition);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.favorite_expandable_entry, parent, false);
        }

        TextView nameTextView = convertView.findViewById(R.id.entryName);
        TextView codeTextView = convertView.findViewById(R.id.entryCode);

        // The runtime type of the child decides which selection list is checked. The checkmark is
        // set or cleared on every call because a recycled row may still show the previous entry's
        // state.
        Object data = getChild(groupPosition, childPosition);
        if (data instanceof Qualification) {
            Qualification qualification = (Qualification) data;
            nameTextView.setText(qualification.getName());
            codeTextView.setText(qualification.getIntlId());

            // Show checkmark if selected
            if (selectedQualification.contains(qualification)) {
                codeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
            } else {
                codeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

        } else if (data instanceof UniversalModifier) {
            UniversalModifier universalModifier = (UniversalModifier) data;
            nameTextView.setText(universalModifier.getName());
            codeTextView.setText(universalModifier.getIntlId());

            // Show checkmark if selected
            if (selectedUniversalModifiers.contains(universalModifier)) {
                codeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_checkmark, 0);
            } else {
                codeTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else {
            // With no child object, the row is shown with blank texts.
            nameTextView.setText("");
            codeTextView.setText("");
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable, or the list does not deliver child clicks to the activity's
        // listener.
        return true;
    }

    /**
     * Toggles data in its matching selection list: the first call adds it and the second removes
     * it; null and other types are ignored. The caller must call notifyDataSetChanged afterwards
     * for the checkmark to update.
     */
    public void childSelected(Object data) {

        if (data instanceof UniversalModifier) {
            UniversalModifier universalModifier = (UniversalModifier) data;

            // Toggle selection
            if (selectedUniversalModifiers.contains(universalModifier)) {
                selectedUniversalModifiers.remove(universalModifier);
            } else {
                selectedUniversalModifiers.add(universalModifier);
            }
        } else if (data instanceof Qualification) {
            Qualification qualification = (Qualification) data;

            if (selectedQualification.contains(qualification)) {
                selectedQualification.remove(qualification);
            } else {
                selectedQualification.add(qualification);
            }
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so later toggles show up in it.
     */
    public List<Qualification> getSelectedQualification() {
        return selectedQualification;
    }

    public List<UniversalModifier> getSelectedUniversalModifiers() {
        return selectedUniversalModifiers;
    }
}
