/*
 * Backs an expandable list with exactly one group and one child, both plain strings read from
 * resources on each call and shown in platform single-line layouts.
 */
package com.ralnetra.android.transfers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;

/**
 * Adapter for the "learn more" list of the Reg D limit dialog: one group, the Reg D title, that
 * expands to the text explaining the limit.
 */
public class ExpandableTransferDialogAdapter extends BaseExpandableListAdapter {

    /**
     * Used both to read the two strings and to get the inflater for the row views.
     */
    private Context context;

    public ExpandableTransferDialogAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // With a single group and a single child, every position passed in is 0, so getGroup and
        // getChild ignore their arguments.
        return 1;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return context.getString(R.string.m2m_regd_info_title);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return context.getString(R.string.m2m_regd_info_text);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids equal the positions, which stay stable because the group and child counts never
        // change, matching hasStableIds.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The platform layout exposes its text view as android.R.id.text1, the id set below.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The child uses the plain list item layout, so it has no expand indicator like the
            // group row does.
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * The explanation is read-only text, so the child row takes no clicks.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
