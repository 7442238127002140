/*
 * Feeds an expandable list with two fixed groups: member accounts at position 0 and ACH accounts
 * at position 1. setupAccounts reads both account arrays from the RestManager cache, keeps only
 * ACH-typed entries from the ACH array, rebuilds the groups and tells the list to redraw. Child
 * and group views choose their content by group position. When a group has no accounts, its header
 * shows an error row whose text comes from static status flags and ACH status details set through
 * the static setters. A retry link in that row reports back through OnRetryListener.
 */
package com.ralnetra.android.transfers.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.AccountType;

import java.util.ArrayList;
import java.util.Arrays;

public class ManageTransferAccountsListAdapter  extends BaseExpandableListAdapter {

	/**
	 * The two values equal the group positions, so they serve as child view types and also as the
	 * codes passed to OnRetryListener.onRetry.
	 */
	public static final int ACH_ACCOUNT_VIEW = 1;
	public static final int MEMBER_ACCOUNT_VIEW = 0;
	
	/**
	 * Empty until setupAccounts runs, so getGroupCount is 0 until then; afterwards it holds
	 * exactly two groups in member-then-ACH order, which the position checks throughout rely on.
	 */
	private ArrayList<Group> groups = new ArrayList<Group>();
 
	/**
	 * Static, so every instance shares these flags; they default to false, which makes the headers
	 * show the retry message.
	 */
	private static boolean achStatus;
	private static boolean memberStatus;
	/**
	 * Only the first entry's statusCode is examined when choosing the empty-ACH message.
	 */
	private static StatusDetail[] achDetails;
	
	private Context context;
	private OnRetryListener RetryListener;	
	
	private Account[] achAccounts;
	private Account[] memberAccounts;
	
	static class ViewHolder {
		TextView name;
		TextView acctType;
	}

	/**
	 * One click can fire onRetry twice, first with ACH_ACCOUNT_VIEW and then with
	 * MEMBER_ACCOUNT_VIEW, once for each call whose flag is false; with no listener set the click
	 * does nothing.
	 */
	private OnClickListener onRetryClickListener = new OnClickListener() 
	{
		
		@Override
		public void onClick(View v) 
		{
			if(RetryListener != null)
			{
				// Retry every call whose status is false
				if(!achStatus)
				{
				RetryListener.onRetry(ManageTransferAccountsListAdapter.ACH_ACCOUNT_VIEW);
				}
				if(!memberStatus)
				{
				RetryListener.onRetry(ManageTransferAccountsListAdapter.MEMBER_ACCOUNT_VIEW);	
				}
			}
		}
	};

	public ManageTransferAccountsListAdapter(Context context) {
	    this.context = context;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Positions other than 0 and 1 give -1, and getChildView then binds no text to the row.
		int result = -1;
		if (groupPosition == 0)
		{
			result = MEMBER_ACCOUNT_VIEW;
		}
		else if (groupPosition == 1)
		{
			result = ACH_ACCOUNT_VIEW;
		}
		return result;
	}
 
	@Override
	public int getChildTypeCount() {
	    // Must cover both values getChildType returns, 0 and 1.
	    return 2; //  The Member and ACH views
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Return the Accounts Object
		// Set the object to the account type
		Object account = null;
		// Any other group position leaves the result null.
		if(groupPosition == 0)
		{
			account = groups.get(groupPosition).memberAccounts.get(childPosition);
		}
		else if(groupPosition ==1)
		{
			account = groups.get(groupPosition).achAccounts.get(childPosition);
		}
	    return account;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
	    return childPosition;
	}
 
	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		int type = getChildType(groupPosition, childPosition);
		View v = convertView;
		// The ViewHolder tag is created only when a row is inflated, so a recycled convertView
		// already carries one.
		if (v == null) {	    
			v = LayoutInflater.from(context).inflate(R.layout.manage_transfer_account_list_item_view, null, false);
			ViewHolder holder = new ViewHolder();
			holder.name = (TextView) v.findViewById(R.id.memberName);
	        holder.acctType = (TextView) v.findViewById(R.id.memberAcctType);
	        v.setTag(holder);
	    }
		ViewHolder holder = (ViewHolder) v.getTag();
 		// Member rows show the M2M display name and product name, while ACH rows show the ACH
 		// display name and account owner, both in the same two TextViews.
 		if(type == MEMBER_ACCOUNT_VIEW){
 			Account selectedAccount = groups.get(groupPosition).memberAccounts.get(childPosition);
 	        holder.name.setText(selectedAccount.getM2MDisplayNameWithAccountNumber());
 	        holder.acctType.setText(selectedAccount.productName);
		} else if (type == ACH_ACCOUNT_VIEW){
 			Account selectedAccount = groups.get(groupPosition).achAccounts.get(childPosition);
 	        holder.name.setText(selectedAccount.getACHDisplayNameWithAccountNumber());
 	        holder.acctType.setText(selectedAccount.accountOwner);
		}
        return v;
	}
 
	@Override
	public int getChildrenCount(int groupPosition) {
		// This will return either the number of member accounts or the number of ACH accounts
		int result = 0;
		// Every position other than 0 is read as the ACH group.
		if (groupPosition == 0)
		{
			result = groups.get(groupPosition).memberAccounts.size();
		}
		else
		{
			result = groups.get(groupPosition).achAccounts.size();
		}
	    return result;
	}

	@Override
	public Group getGroup(int groupPosition) {
	    return groups.get(groupPosition);
	}
 
	@Override
	public int getGroupCount() {
	    return groups.size();
	}
 
	@Override
	public long getGroupId(int groupPosition) {
	    return groupPosition;
	}
 
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // A header is always inflated fresh and convertView is ignored, so the error state is
        // worked out again on each draw.
        View v = LayoutInflater.from(context).inflate(R.layout.manage_transfer_account_parent_line_item, parent, false);
        // This needs to be able to handle reloading of the arrays updated
        TextView textView = (TextView) v.findViewById(R.id.accountTitle);
        LinearLayout errorView = (LinearLayout) v.findViewById(R.id.errorView);
        View dropshadow = v.findViewById(R.id.dropshadow);
        
        if(groupPosition == 0)
        {
        	textView.setText(R.string.m2m_transfer_accounts_nfcu_member_text);
        }
        else if(groupPosition == 1)
        {
        	textView.setText(R.string.external_transfer_accounts_text);
        }
        
        // Now we need to check the status of the calls and handle them
        if(groups.get(groupPosition).hasAccounts)
        {
        	errorView.setVisibility(View.GONE);
        	dropshadow.setVisibility(View.GONE);
        }
        else
        {
        	TextView messageText = (TextView) v.findViewById(R.id.messageText);
        	TextView txtRetry = (TextView) v.findViewById(R.id.retryText);
        	errorView.setVisibility(View.VISIBLE);

        	if(groupPosition == 1)
        	{
        		dropshadow.setVisibility(View.VISIBLE);
        		// If the status has not been set then display retry (some connection / timeout issue)
        		if(!achStatus)
        		{
        			messageText.setText(R.string.manage_transfer_try_again_text);
                	txtRetry.setVisibility(View.VISIBLE);
                	txtRetry.setOnClickListener(onRetryClickListener);
        		}
        		else
        		{
        			// Message choice: null details or a first code of NB35 (case ignored) gives
        			// the nb35 text; an empty array or any other first code gives the nb34 text.
        			// For example, a details array of ["nb35"] gives nb35, and ["NB20"] gives
        			// nb34.
        			if(achDetails != null)
        			{
        				if(achDetails.length < 1)
        				{
        					messageText.setText(R.string.manage_transfer_ach_nb34);
        				}
        				else if (achDetails[0].statusCode.equalsIgnoreCase("NB35"))
        				{
        					messageText.setText(R.string.manage_transfer_ach_nb35);
        				}
        				else
        				{
        					messageText.setText(R.string.manage_transfer_ach_nb34);
        				}
        			}
        			else 
        			{
        				// This is if it was not set at all for some reason
        				messageText.setText(R.string.manage_transfer_ach_nb35);
					}
        			// Status returned true and there are no accounts
    				txtRetry.setVisibility(View.GONE);
        		}

        	}
        	else
        	{
        		dropshadow.setVisibility(View.GONE);
        		// A true flag with an empty group means the call succeeded but returned no
        		// accounts, so no retry is offered.
        		if(memberStatus)
        		{
        			// The API passed and came back with no accounts
        			messageText.setText(R.string.manage_transfer_member_no_accounts);
        			txtRetry.setVisibility(View.GONE);
        		}
        		else
        		{
        			// the Member Status was not succesful for some reason so let the user retry the API
        			messageText.setText(R.string.manage_transfer_try_again_text);
                	txtRetry.setVisibility(View.VISIBLE);
                	txtRetry.setOnClickListener(onRetryClickListener);
        		}
        	}
        }
        return v;
	}
 
	@Override
	public boolean hasStableIds() {
	    return true;
	}
 
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
	    return true;
	}

    /**
     * Group definition.  Simple unit to encapsulate all the information about a "group" in the
     * listview.
     */
    public static class Group {
        public enum Type { Member, ACH }

        /**
         * Set in setupAccounts to whether the group's list has at least one entry; getGroupView
         * reads it to decide whether to show the error row.
         */
        boolean hasAccounts;
        public Type type;
        /**
         * Each group carries both lists, but setupAccounts fills only the one that matches its
         * type.
         */
        ArrayList<Account> memberAccounts = new ArrayList<Account>();
        ArrayList<Account> achAccounts = new ArrayList<Account>();
    }

	public interface OnRetryListener 
	{
		/**
		 * The argument is one of the view-type constants, 0 for member or 1 for ACH.
		 */
		public void onRetry(int groupposition);
	}

	public void setupAccounts() 
	{
		// The cast requires the application context to be an NFCUApplication; any other type
		// throws ClassCastException.
		final RestManager mgr = ((NFCUApplication)context.getApplicationContext()).getRestManager();
		// Dividing accounts into two sections. One for member accounts and the other for ACH accounts

		Account[] NonFilteredAccounts = (Account[]) mgr.getData(CacheKey.ACHACCOUNTS);
		memberAccounts = (Account[]) mgr.getData(CacheKey.MEMBERACCOUNTS);

		// A null cache entry becomes an empty array, so the group is built with no children and
		// its header shows the error row.
		if(NonFilteredAccounts == null)
		{
			// The ACH accounts failed so initialize the array
			achAccounts = new Account[0];
		}
		else
		{
			// the ach accounts were good so set them
			achAccounts = getAchAccounts(NonFilteredAccounts);
		}
		if(memberAccounts == null)
		{
			// The Member accounts failed so initialize the array
			memberAccounts = new Account[0];
		}
		
		// Clearing first keeps the list at exactly two groups however often this is called.
		groups.clear();

        Group memberGroup = new Group();
        memberGroup.type = Group.Type.Member;
        memberGroup.achAccounts.clear();
        memberGroup.memberAccounts.clear();
        // The array is copied into a new ArrayList, so changes to the group's list do not write
        // through to the memberAccounts array.
        memberGroup.memberAccounts = new ArrayList<Account>(Arrays.asList(memberAccounts));
        // For example, three cached member accounts give hasAccounts true, and an empty array
        // gives false.
        if(memberAccounts.length >= 1)
        {
        	memberGroup.hasAccounts = true;
        }
        else
        {
        	memberGroup.hasAccounts = false;
        }
        groups.add(memberGroup);

        Group ACHGroup = new Group();
        ACHGroup.type = Group.Type.ACH;
        ACHGroup.achAccounts.clear();
        ACHGroup.memberAccounts.clear();
        ACHGroup.achAccounts = new ArrayList<Account>(Arrays.asList(achAccounts));
        if(achAccounts.length >= 1)
        {
        	ACHGroup.hasAccounts = true;
        }
        else
        {
        	ACHGroup.hasAccounts = false;
        }
        groups.add(ACHGroup);
        // Redraws both headers, which picks up any status flags set since the last draw.
        notifyDataSetChanged();
    }
	
	/**
	 * Returns a new array holding, in input order, the entries whose accountType is
	 * AccountType.ACH. For example, [ACH, checking, ACH] gives a two-element array, and an input
	 * with no ACH entries gives a zero-length array.
	 */
	private Account[] getAchAccounts(Account[] accounts) 
    {
		ArrayList<Account> achAccounts = new ArrayList<Account>();
		Account[] filteredAccounts;
		for (Account account : accounts) 
		{
			if (account.accountType == AccountType.ACH) 
			{
				achAccounts.add(account);
			}
		}
		// Both branches give an array sized to the match count; an empty list yields a zero-length
		// array.
		if (achAccounts.size() > 0) 
		{
			filteredAccounts = new Account[achAccounts.size()];
			filteredAccounts = achAccounts.toArray(filteredAccounts);
		} 
		else 
		{
			filteredAccounts = new Account[0];
		}
		return filteredAccounts;
    }

	public void setRetryListener(OnRetryListener listener) 
	{
		this.RetryListener = listener;
	}
	
	/**
	 * Static setters change shared state for every instance and do not trigger a redraw, so
	 * headers reflect the new values only on their next draw, for example after setupAccounts.
	 */
	public static void setAchStatusDetails(StatusDetail[] ACHDetail) 
	{
		ManageTransferAccountsListAdapter.achDetails = ACHDetail;
	}

	
	public static void setAchStatus(boolean achstatus)
	{
		ManageTransferAccountsListAdapter.achStatus = achstatus;
	}
	
	public static void setMemberStatus(boolean memberstatus)
	{
		ManageTransferAccountsListAdapter.memberStatus = memberstatus;
	}
	
}
