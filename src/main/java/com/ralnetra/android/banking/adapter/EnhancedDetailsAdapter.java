/*
 * Fills a list with the detail rows of one account and draws each row. The constructor builds the
 * row list once from account.getDetails(context); getCount, getItem and getView all read that list
 * by position. getView reuses rows through a ViewHolder kept in the row's tag and sets every
 * visibility and colour again on each call, because a reused row still carries the previous row's
 * state. Rows labelled as cash or points rewards look like links and open
 * CCRewardsManagementActivity when tapped.
 */
package com.ralnetra.android.banking.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.cardmanagement.activity.CCRewardsManagementActivity;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.EnhancedDetailsLineItem;

import java.util.ArrayList;
import java.util.List;

/**
 * This class supplies the rows of an account's enhanced details list.
 */
public class EnhancedDetailsAdapter extends BaseAdapter {

    /**
     * Replaced in the constructor; after a failed build it holds exactly one error row.
     */
    private List<EnhancedDetailsLineItem> details = new ArrayList<EnhancedDetailsLineItem>();
    private Context context;

    /**
     * Caches the row's TextViews once at inflation so that reused rows skip findViewById.
     */
    static class ViewHolder {
        TextView valueOne;
        TextView valueTwo;
        TextView valueThree;
        TextView jointOwnerValue;
    }

    /**
     * Builds the detail rows from the account. If they can't be built, a single generic error row is shown instead.
     *
     * @param account account
     * @param context activity context
     */
    public EnhancedDetailsAdapter(Account account, Context context) {
        this.context = context;
        try {
            // Any exception from building the details is caught here, so the list shows the error
            // row instead of failing to open.
            details = account.getDetails(context);
        } catch (Exception e) {
            details = new ArrayList<EnhancedDetailsLineItem>();
            EnhancedDetailsLineItem error = new EnhancedDetailsLineItem();
            error.valueOne = context.getString(R.string.generic_error_dialog_text);
            error.valueTwo = "";
            details.add(error);
        }
    }


    public int getCount() {
        return details.size();
    }

    public Object getItem(int location) {
        return details.get(location);
    }

    public long getItemId(int position) {
        // The ID is just the position, so an ID follows the slot, not the item.
        return position;
    }

    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.account_enhanced_details_line_item, null, false);
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.valueOne = (TextView) rowView.findViewById(R.id.valueOne);
            viewHolder.valueTwo = (TextView) rowView.findViewById(R.id.valueTwo);
            viewHolder.valueThree = (TextView) rowView.findViewById(R.id.valueThree);
            viewHolder.jointOwnerValue = (TextView) rowView.findViewById(R.id.jointOwnerValueTextView);
            rowView.setTag(viewHolder);
        }

        // The tag always holds a ViewHolder, because the only rows handed back here are ones this
        // method inflated and tagged.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        EnhancedDetailsLineItem enhancedDetailsLineItem = details.get(position);

        if (enhancedDetailsLineItem.valueOne != null) {
            holder.valueOne.setText(enhancedDetailsLineItem.valueOne);
        }

        if (enhancedDetailsLineItem.valueTwo != null) {

            // Joint owner and coapplicant rows show their value in jointOwnerValue and hide
            // valueTwo. All other rows do the reverse, so both visibilities must be set each time.
            if (context.getString(R.string.enhanced_details_joint_owner).equals(enhancedDetailsLineItem.valueOne)
                    || context.getString(R.string.enhanced_details_coapplicant).equals(enhancedDetailsLineItem.valueOne)) {
                holder.jointOwnerValue.setText(enhancedDetailsLineItem.valueTwo);
                holder.valueTwo.setVisibility(View.GONE);
                holder.jointOwnerValue.setVisibility(View.VISIBLE);
            } else {
                holder.valueTwo.setText(enhancedDetailsLineItem.valueTwo);
                holder.valueTwo.setVisibility(View.VISIBLE);
                holder.jointOwnerValue.setVisibility(View.GONE);
            }
        }

        // A null third value hides the view, so a reused row shows no stale text.
        if (enhancedDetailsLineItem.valueThree != null) {
            holder.valueThree.setText(enhancedDetailsLineItem.valueThree);
            holder.valueThree.setVisibility(View.VISIBLE);
        } else {
            holder.valueThree.setVisibility(View.GONE);
        }

        // The label is matched ignoring case. Non-reward rows reset to a white background and
        // black text, undoing reward styling left on a reused row.
        if (enhancedDetailsLineItem.valueOne.equalsIgnoreCase(context.getString(R.string.cash_rewards_text))
                || enhancedDetailsLineItem.valueOne.equalsIgnoreCase(context.getString(R.string.points_rewards_text))) {
            holder.valueOne.setTextColor(context.getResources().getColorStateList(R.color.link_color));

            // When hasJB() is true, setBackground is used; otherwise the deprecated
            // setBackgroundDrawable is used, and the NewApi suppression lets both calls compile.
            if (AndroidUtils.hasJB()) {
                rowView.setBackground(context.getResources().getDrawable(R.drawable.list_selector_background));
            } else {
                //noinspection deprecation
                rowView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.list_selector_background));
            }
        } else {
            rowView.setBackgroundColor(context.getResources().getColor(R.color.white));
            holder.valueOne.setTextColor(context.getResources().getColor(android.R.color.black));
        }
        // The test reads the label shown at tap time, not the data item. Tapping a row that isn't
        // a reward row does nothing.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.valueOne.getText().toString().equalsIgnoreCase(context.getString(R.string.cash_rewards_text))
                        || holder.valueOne.getText().toString().equalsIgnoreCase(context.getString(R.string.points_rewards_text))) {

                    Intent intent = new Intent(context, CCRewardsManagementActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        // Every row takes focus and clicks, so taps reach the listener above.
        rowView.setFocusable(true);
        rowView.setClickable(true);

        return rowView;
    }

}
