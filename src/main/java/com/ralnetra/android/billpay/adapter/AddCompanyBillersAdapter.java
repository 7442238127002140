/*
 * Backs a list of suggested billers, showing each one's billerName in a row inflated from a layout
 * id the caller chooses. Rows are recycled through a holder stored in the view's tag, and the list
 * can be swapped through its setter.
 */
package com.ralnetra.android.billpay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.SuggestedBiller;

import java.util.ArrayList;
import java.util.List;

public class AddCompanyBillersAdapter extends BaseAdapter {
    private Context context;
    private List<SuggestedBiller> suggestedBillers = new ArrayList<SuggestedBiller>();
    /**
     * Layout inflated for each row; it must contain a TextView with id billerName, which getView
     * looks up.
     */
    private int viewID;

    private class ViewHolder {
        TextView billerName;
    }

    public AddCompanyBillersAdapter(Context context, List<SuggestedBiller> suggestedPayees, int viewID) {
        this.suggestedBillers = suggestedPayees;
        this.context = context;
        this.viewID = viewID;
    }

    public List<SuggestedBiller> getSuggestedBillers() {
        return suggestedBillers;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller must trigger the
     * refresh.
     */
    public void setSuggestedBillers(List<SuggestedBiller> suggestedBillers) {
        this.suggestedBillers = suggestedBillers;
    }

    @Override
    public int getCount() {
        return suggestedBillers.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestedBillers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(viewID, parent, false);
            holder = new ViewHolder();

            holder.billerName = (TextView) convertView.findViewById(R.id.billerName);

            convertView.setTag(holder);
        }

        // The holder is read back from the tag in both cases, so a fresh row and a recycled one
        // are filled the same way.
        holder = (ViewHolder) convertView.getTag();

        SuggestedBiller suggestedBiller = suggestedBillers.get(position);

        holder.billerName.setText(suggestedBiller.billerName);

        return convertView;
    }
}
