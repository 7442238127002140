/*
 * Lists eligible accounts as single-choice rows with radio buttons and records which account the
 * user picks. Clicking either the radio or anywhere on the row walks the shared button list,
 * checks that row's radio, unchecks the rest, and stores the account at the row's current position
 * in selected. getView sets each radio's state again from selected, so the choice holds up when
 * views are recycled. setAccounts starts a new button list and defaults the selection to the first
 * account when none is set, and callers read the choice through getSelected.
 */
package com.ralnetra.android.deposits.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.deposits.rest.EligibleAccount;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class FeeAccountAdapter extends BaseAdapter
{
    private Context context;
    private EligibleAccount[] accounts;
    /**
     * Radios of the rows inflated since the last setAccounts; both click handlers walk this list
     * so that the clicked row's radio is the only one checked among them.
     */
    private List<RadioButton> buttons;
    /**
     * Compared with equals in getView, so EligibleAccount's equals decides which row shows as
     * checked.
     */
    private EligibleAccount selected = null;

    public FeeAccountAdapter(Context context, EligibleAccount[] accounts, EligibleAccount selected)
    {
        super();
        this.context = context;
        this.selected = selected;
        // setAccounts runs after selected is assigned, so a non-null selection passed in is kept
        // and only a null one is replaced by the first account.
        setAccounts(accounts);
    }
    
    @Override
    public int getCount()
    {
        return accounts.length;
    }
    
    @Override
    public Object getItem(int position)
    {
        return accounts[position];
    }
    
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v = convertView;
        
        if (v == null)
        {
            v = LayoutInflater.from(context).inflate(R.layout.deposits_fee_account_selection_item_view, parent, false);

            final ViewHolder holder = new ViewHolder();
            holder.accountName = (TextView) v.findViewById(R.id.accountNameTextView);
            holder.balanceDescription = (TextView) v.findViewById(R.id.balanceDescriptionTextView);
            holder.balanceTextView = (TextView) v.findViewById(R.id.balanceTextView);
            holder.radio = (RadioButton) v.findViewById(R.id.radioButton);
            holder.radio.setOnClickListener(new View.OnClickListener()
            {
                     @Override
                     public void onClick(View v)
                     {
                         // Here v is the clicked radio itself, matched against the list by
                         // identity.
                         for (RadioButton b : buttons)
                         {
                             if (v ==  b)
                             {
                                 b.setChecked(true);   
                                 // The account is looked up at click time from the position last
                                 // bound into this holder.
                                 selected = (EligibleAccount)getItem(holder.position);
                             }
                             else
                             {
                                 b.setChecked(false);
                             }
                         }    
                     }
                 });
                 // Each radio is added once, when its row is inflated; recycled rows keep the
                 // entry they already have.
                 buttons.add(holder.radio);
                 // The whole row acts as a click target for its radio and runs the same check-one,
                 // uncheck-others pass.
                 v.setOnClickListener(new View.OnClickListener()
                 {
                     @Override
                     public void onClick(View v)
                     {
                         for (RadioButton b : buttons)
                         {
                             if (holder.radio == b)
                             {
                                 b.setChecked(true);
                                 selected = (EligibleAccount)getItem(holder.position);
                             }
                             else
                             {
                                 b.setChecked(false);
                             }
                         }
                     }
                 });
            v.setTag(holder);
        }

        ViewHolder holder = (ViewHolder) v.getTag();        
        // Recycled views must select the item they currently show
        holder.position = position;
        
        // Setup the account data
        EligibleAccount account = (EligibleAccount) getItem(position);
        holder.accountName.setText(account.getDisplayNameWithAccountNumber());
        holder.balanceDescription.setText(context.getString(account.getDisplayLabelResourceId()));
        DecimalFormat format = new DecimalFormat("$#,##0.00");
        holder.balanceTextView.setText(format.format(account.getDisplayBalance()));
        
		// Red depends on availableBalance rather than on the displayed balance value; zero counts
		// as non-negative and stays black.
		if (account.availableBalance < 0)
		{
			holder.balanceTextView.setTextColor(context.getResources().getColor(R.color.nfcu_red));
		}
		else
		{
			holder.balanceTextView.setTextColor(context.getResources().getColor(R.color.black));
		}
		
		// Make sure the currently selected item is selected
		if (getItem(position).equals(selected))
		{
		    // Both branches set the state explicitly, because a recycled radio otherwise keeps
		    // whatever check it last had.
		    holder.radio.setChecked(true);
		}
		else
		{
		    holder.radio.setChecked(false);
		}

        return v;
    }

    
    public final void setAccounts(EligibleAccount[] accounts)
    {
        this.accounts = accounts;
        buttons = new ArrayList<RadioButton>();
        
        // If there is nothing selected yet, choose the first one by default
        if (accounts.length > 0 && selected == null)
        {
            // A selection that is already set is kept even when the new array does not contain it,
            // and then no row shows as checked; an empty array leaves a null selection null.
            selected = accounts[0];
        }
        
        // Makes the list rebind its rows, so getView applies selected to every visible radio
        // again.
        this.notifyDataSetChanged();
    }
    
    /**
     * Returns null only when no selection was passed in and every array given so far has been
     * empty, since nothing here sets selected back to null.
     */
    public EligibleAccount getSelected()
    {
        return selected;
    }
    
    class ViewHolder
    {
        TextView accountName;
        TextView balanceDescription;
        TextView balanceTextView;
        RadioButton radio;
        /**
         * The adapter position this view last displayed, rewritten on every bind and read by both
         * click handlers.
         */
        int position;
    }
}
