package com.ralnetra.android.billpay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.common.adapter.AlphabetIndexer;

import java.util.List;

/**
 * Lists billers by name with account number, and the nickname below when there is one. The list
 * is sectioned by the first letter of the name.
 */
public class BillerAdapter extends BaseAdapter implements SectionIndexer {

    private static final String ALPHABET = " ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    private Context context;
    private List<BillerDetail> billers;
    private AlphabetIndexer<BillerDetail> indexer;

    private static class ViewHolder {
        TextView billerName;
        TextView billerNickName;
    }

    /**
     * The adapter keeps this list instance, so billers the caller removes from it disappear after
     * notifyDataSetChanged.
     */
    public BillerAdapter(Context context, List<BillerDetail> billers) {
        this.context = context;
        this.billers = billers;
        this.indexer = new AlphabetIndexer<BillerDetail>(billers, ALPHABET);
    }

    @Override
    public int getCount() {
        return billers.size();
    }

    @Override
    public Object getItem(int position) {
        return billers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.billpay_list_line_item, parent, false);
            holder = new ViewHolder();
            holder.billerName = (TextView) convertView.findViewById(R.id.billerNameTextView);
            holder.billerNickName = (TextView) convertView.findViewById(R.id.billerNickNameTextView);
            // The row layout is shared with eBills; a biller row has no due date or amount.
            convertView.findViewById(R.id.dueDate).setVisibility(View.GONE);
            convertView.findViewById(R.id.amountDueTextView).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BillerDetail biller = billers.get(position);
        holder.billerName.setText(biller.getDisplayNameWithAccountNumber());
        // Set on every bind, since a recycled row keeps the previous biller's visibility.
        if (!TextUtils.isEmpty(biller.billerNickname)) {
            holder.billerNickName.setVisibility(View.VISIBLE);
            holder.billerNickName.setText(biller.billerNickname);
        } else {
            holder.billerNickName.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public Object[] getSections() {
        return indexer.getSections();
    }

    @Override
    public int getPositionForSection(int section) {
        return indexer.getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return indexer.getSectionForPosition(position);
    }
}
