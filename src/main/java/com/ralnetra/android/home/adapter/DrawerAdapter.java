/*
 * Supplies the navigation drawer rows from a fixed static table of title and icon resources, one
 * row per entry. getView inflates rows with a view holder and fills in the icon and title. On the
 * bill-pay row it shows a due-eBill counter when the cached eligibility response allows it, and it
 * highlights the selected row. setSelectedPosition stores the highlight and triggers a redraw;
 * getTitlePosition maps a title resource back to its row index.
 */
package com.ralnetra.android.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.BillPayEligibilityOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;

public class DrawerAdapter extends BaseAdapter
{
    /**
     * One drawer row: a string resource for the title and a drawable resource for the icon.
     */
    public static class DrawerItem
    {
        public int titleId;
        public int iconId;

        public DrawerItem(int titleId, int iconId)
        {
            this.titleId = titleId;
            this.iconId = iconId;
        }
    }

    /**
     * Child views cached in a row's tag, so recycled rows skip findViewById.
     */
    private static class ItemViewHolder
    {
        public View layout;
        public ImageView iconImageView;
        public TextView titleTextView;
        public TextView counterTextView;
    }

    private final Context context;
    /**
     * Array order is both the display order and the positions that getTitlePosition and getItemId
     * rely on. The array is static, so every adapter instance shares this one table.
     */
    private static final DrawerItem[] items = {
        new DrawerItem(R.string.nav_home,        R.drawable.nav_icon_home      ),
        new DrawerItem(R.string.nav_accounts,    R.drawable.nav_icon_accounts  ),
        new DrawerItem(R.string.nav_transfers,   R.drawable.nav_icon_transfers ),
        new DrawerItem(R.string.nav_deposits,    R.drawable.nav_icon_deposits  ),
        new DrawerItem(R.string.nav_billpay,     R.drawable.nav_icon_billpay   ),
        new DrawerItem(R.string.nav_locations,   R.drawable.nav_icon_locations ),
        new DrawerItem(R.string.nav_rates,       R.drawable.nav_icon_rates     ),
        new DrawerItem(R.string.nav_tools,       R.drawable.nav_icon_tools     ),
        new DrawerItem(R.string.nav_settings,    R.drawable.nav_icon_settings  ),
        new DrawerItem(R.string.nav_information, R.drawable.nav_icon_info      )
    };

    /**
     * -1 means no row is highlighted, because no position equals it.
     */
    private int selectedPosition = -1;

    public DrawerAdapter(Context context)
    {
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return items.length;
    }

    @Override
    public DrawerItem getItem(int position)
    {
        return items[position];
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is the position, which stays stable because the table never changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only new rows are inflated and given a holder; recycled rows reuse the holder in their
        // tag.
        if (convertView == null)
        {
            convertView =
                    LayoutInflater.from(context).inflate(R.layout.drawer_item, parent, false);

            ItemViewHolder viewHolder = new ItemViewHolder();
            viewHolder.layout = convertView.findViewById(R.id.drawer_item_layout);
            viewHolder.iconImageView = (ImageView) convertView.findViewById(R.id.drawer_image);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.drawer_title);
            viewHolder.counterTextView = (TextView) convertView.findViewById(R.id.drawer_counter);
            convertView.setTag(viewHolder);
        }

        DrawerItem item = getItem(position);
        ItemViewHolder viewHolder = (ItemViewHolder) convertView.getTag();
        viewHolder.iconImageView.setImageResource(item.iconId);
        viewHolder.titleTextView.setText(context.getString(item.titleId));

        // Hidden by default. Because rows are recycled, every call must set the visibility, or a
        // recycled bill-pay row would carry its counter onto another item.
        int counterVisibility = View.GONE;

        // For the bill pay item, show the eBill count when the eligibility
        // response is successful and the member is eligible
        if (item.titleId == R.string.nav_billpay)
        {
            // Reads the last stored eligibility response without making a request, so the count
            // changes only when the list is redrawn after a new response.
            BillPayEligibilityOperation.Response response =
                OperationIntentFactory.getRestResponse(
                        (NFCUApplication) context.getApplicationContext(),
                    BillPayEligibilityOperation.Response.class);

            if (response != null
                    && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS
                    && response.billPayEligibility.data.isEligible)
            {
                counterVisibility = View.VISIBLE;

                // Concatenating with "" passes a String, not an int resource id, to setText; for
                // example, 3 eBills due shows as "3".
                viewHolder.counterTextView.setText("" + response.billPayEligibility.data.numEBillsDue);
            }
            else
            {
                // Also clears the text; the counter stays hidden through counterVisibility.
                viewHolder.counterTextView.setText("");
            }
        }

        viewHolder.counterTextView.setVisibility(counterVisibility);

        // Every row resets its background, for the same recycling reason as the counter.
        if (position == selectedPosition)
        {
            viewHolder.layout.setBackgroundColor(context.getResources().getColor(R.color.row_highlight));
        }
        else
        {
            viewHolder.layout.setBackgroundResource(R.drawable.list_navigation_background);
        }

        return convertView;
    }

    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;

        // Redraws so the previous row loses the highlight and the new row gains it.
        notifyDataSetChanged();
    }

    public int getSelectedPosition()
    {
        return selectedPosition;
    }

    /**
     * Linear search by title resource. It returns the index of the first match, or -1 if no entry
     * has that title; for example, nav_billpay gives 4.
     */
    public static int getTitlePosition(int titleId)
    {
        for (int x = 0; x < items.length; x++)
        {
            if (items[x].titleId == titleId)
            {
                return x;
            }
        }

        return -1;
    }
}
