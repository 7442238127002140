/*
 * Backs a single-choice list of a contact's phone numbers or postal addresses. Each row shows the
 * value as its title, the platform's type label as its subtitle, and a checkmark on the one
 * selected position. The selection is kept as a position index. The constructor seeds it and
 * setSelectedPosition changes it, which redraws the visible rows.
 */
package com.ralnetra.android.billpay.adapter;

import android.content.Context;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.model.Contact;
import com.ralnetra.android.model.ContactAddress;

import java.util.List;

public class PersonBillerSelectionAdapter<T> extends BaseAdapter
{
    private final Context context;
    private final List<T> list;
    /**
     * Index of the checked row. A value outside 0 to count-1, such as -1, leaves every row
     * unchecked.
     */
    private int selectedPosition;

    public PersonBillerSelectionAdapter(Context context, List<T> array, int initialSelect)
    {
        this.context = context;
        this.list = array;
        this.selectedPosition = initialSelect;
    }

    @Override
    public int getCount()
    {
        // A null list counts as empty, so no rows are drawn.
        return (list == null) ? 0 : list.size();
    }

    @Override
    public T getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {

        // Rows are inflated only when the list view has no recycled row to offer. The holder
        // stored in the row's tag caches the three child views, so reused rows skip findViewById.
        if (convertView == null)
        {
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.person_biller_selection_list_item, parent, false);

            ViewHolder vh = new ViewHolder();
            vh.title = (TextView) convertView.findViewById(R.id.title_text);
            vh.subtitle = (TextView) convertView.findViewById(R.id.subtitle_text);
            vh.checkMark = (ImageView) convertView.findViewById(R.id.checkmark_image);
            convertView.setTag(vh);
        }

        ViewHolder vh = (ViewHolder) convertView.getTag();

        //Get text and set it
        Object currentItem = list.get(position);

        if (currentItem instanceof Contact.Phone) {
            Contact.Phone currentPhoneContact = (Contact.Phone)currentItem;
            vh.title.setText(currentPhoneContact.phone);
            // getTypeLabelResource maps the phone type code to a string resource id, so
            // setText(int) shows the localized label, such as Home or Mobile.
            vh.subtitle.setText(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(currentPhoneContact.type));

        } else if (currentItem instanceof ContactAddress) {
            ContactAddress currentAddressContact = (ContactAddress)currentItem;
            String address = currentAddressContact.getFormattedAddress();
            int addressType = currentAddressContact.getAddressType();

            vh.title.setText(address);
            // Same mapping as for phones, but using the postal address type codes.
            vh.subtitle.setText(ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabelResource(addressType));
        }

        //Show checkmark if appropriate
        if(position == selectedPosition)
            vh.checkMark.setVisibility(View.VISIBLE);
        else
            vh.checkMark.setVisibility(View.INVISIBLE);

        return convertView;
    }

    /**
     * Stores the new index and calls notifyDataSetChanged so the visible rows rebind and the
     * checkmark moves. getView hides it with INVISIBLE rather than GONE, so the row keeps the
     * checkmark's space either way.
     */
    public void setSelectedPosition(int selectedPosition)
    {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    // === INNER CLASSES ===

    private class ViewHolder
    {
        public TextView title;
        public TextView subtitle;
        public ImageView checkMark;
    }
}
