/*
 * Shows enhanced details for a single account in a ListView with headers and footers. onCreate
 * loads the account-details response, either from the REST response cache or from the saved state
 * bundle, and reads the closing flag from saved state or from the launching intent. onCreateView
 * picks headers and footers by product group and creates an AccountNumberView only for groups that
 * have an account-number header. That view's broadcast receivers are registered in onResume and
 * unregistered in onPause; its task state goes into the bundle in onSaveInstanceState; and
 * onActivityResult handles what comes back from the MFA challenge. For eligible accounts an
 * options menu opens debit or credit card management.
 */
package com.ralnetra.android.banking.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.banking.adapter.EnhancedDetailsAdapter;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.banking.view.AccountNumberView;
import com.ralnetra.android.cardmanagement.activity.ManageCreditCardActivity;
import com.ralnetra.android.cardmanagement.activity.ManageDebitCardActivity;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.LayoutUtils;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.MemberType;
import com.ralnetra.android.model.ProductGroup;

public class AccountDetailsSecondaryFragment extends NFCUFragment {

	private Account account;
	private EnhancedDetailsAdapter adapter;
	private ListView listView;
    /**
     * Saved and restored under the same key that the launching intent uses. When true, it hides
     * the card menu for SK accounts only.
     */
    private boolean closingStatus = false;
	/**
	 * The response is parcelled under this key so that a recreated fragment rebuilds its account
	 * from the bundle.
	 */
	private static final String EXTRA_ACCOUNT_DETAILS_RESPONSE = "exta_account_details_response";

	// MFA risk check
	private AccountNumberView accountNumberView;
	/**
	 * Receivers and filters are copied from accountNumberView in onResume, so onPause unregisters
	 * the same instances. The view itself stays null for VS, MC, SC-less paths and default groups,
	 * and every lifecycle method checks for that.
	 */
	private BroadcastReceiver acctNumbReceiver;
	private BroadcastReceiver mfaReceiver;
	private IntentFilter mfaFilter;
	private IntentFilter acctNumbFilter;
	/**
	 * Request code that onActivityResult treats as a passed MFA challenge, which starts the
	 * account number lookup.
	 */
	public static final int MFA_CHALLENGE_PRODUCTS = 1000;

	private FragmentManager fragmentManager;
	/**
	 * The host activity, captured in onCreate; the footer click listener uses it to resolve
	 * strings and build the dialog.
	 */
	private Context context;

	private RestManager manager;

	public AccountDetailsSecondaryFragment() {
		// Empty constructor required for fragment subclasses
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority, so the flag survives recreation even if the intent's extra
        // would say otherwise.
        if (savedInstanceState != null) {
            closingStatus = savedInstanceState.getBoolean("com.ralnetra.android.EXTRA_ACCOUNT_CLOSING_FLAG", false);
        } else {
            closingStatus = getActivity().getIntent().getBooleanExtra("com.ralnetra.android.EXTRA_ACCOUNT_CLOSING_FLAG", false);
        }

        fragmentManager = getActivity().getSupportFragmentManager();
        context = getActivity();

        AccountDetailsOperation.Response response;

        // On first creation the response comes from the cache; after recreation it comes from the
        // parcel written in onSaveInstanceState.
        if (savedInstanceState == null) {

            response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(),
                    AccountDetailsOperation.Response.class);
        } else {

            response = savedInstanceState.getParcelable(EXTRA_ACCOUNT_DETAILS_RESPONSE);

        }

        // Both response and accountDetails are dereferenced with no check, so they must be
        // present.
        account = response.accountDetails.data;

        manager = ((NFCUApplication)getActivity().getApplication()).getRestManager();

        // Show the card management menu for eligible accounts
    	ProfileManager profileManager = ((NFCUApplication) getActivity().getApplicationContext()).getProfileManager();
    	// The menu is shown for an SK account held by a member of type P when the account is not
    	// closing, or for a VS or MC card whose reward type is C or P whatever the closing flag.
    	// For example, a closing MC card with type C still gets the menu, while a closing SK
    	// account does not. VS and MC accounts need non-null creditCardDetails here.
    	if( (!closingStatus && profileManager.getMemberType() == MemberType.P
				&& account.productGroup == ProductGroup.SK ) ||
				(
						(account.productGroup == ProductGroup.VS || account.productGroup == ProductGroup.MC)
						&& account.creditCardDetails.rewardDetail != null && (account.creditCardDetails.rewardDetail.rewardsType == Account.CreditCardDetails.RewardsType.C ||
						account.creditCardDetails.rewardDetail.rewardsType == Account.CreditCardDetails.RewardsType.P)
				)) {
    		setHasOptionsMenu(true);

    	}
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.account_details_secondary_fragment, null, false);
        listView = (ListView) view.findViewById(R.id.enhancedList);

        // Headers and footers depend on the product group
        switch (account.productGroup) {
        case NV:
        case IL:
        	addAcctNumAndHeaderView(inflater, savedInstanceState);
    		setupInfoView(inflater, R.string.loan_current_vs_payoff_dialog_title, R.string.loan_current_vs_payoff_dialog_text);
            break;
        case SK:
        case SH:
        case OS:
        	addAcctNumAndHeaderView(inflater, savedInstanceState);
    		setupInfoView(inflater, R.string.available_vs_current_dialog_title, R.string.available_vs_current_dialog_text);
            break;
        case VS:
        case MC:

        	// No AccountNumberView is created for card groups, so no receivers are registered for
        	// them.
        	setupInfoView(inflater, R.string.credit_card_available_vs_current_dialog_title, R.string.credit_card_available_vs_current_dialog_text);
            addSubHeader(inflater);

            break;
        case SC:
        case IR:
        	addAcctNumAndHeaderView(inflater, savedInstanceState);
    		LayoutUtils.addListViewFooter(inflater, listView, R.layout.account_details_footer_view);
            break;
        default:
        	LayoutUtils.addListViewFooter(inflater, listView, R.layout.account_details_footer_view);
            break;
        }

        adapter = new EnhancedDetailsAdapter(account, context);
        // The details adapter is wrapped, so the list sees the decorator and not
        // EnhancedDetailsAdapter directly.
        listView.setAdapter(new DropShadowAdapterDecorator(getActivity(), adapter));
        return view;
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(R.string.account_detail_title);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Called only after onCreate has enabled the options menu for an eligible account.
		inflater.inflate(R.menu.card_management, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.manage:
			Intent intent;
			// Navigate to Card management specific to account type
			if (account.productGroup == ProductGroup.SK) {
				// Clear response from cache
				manager.evictResponse(DebitCardInfoOperation.Response.class);

				intent = new Intent(getActivity(),
						ManageDebitCardActivity.class);
                getActivity().startActivity(intent);
				
			} else {
                intent = new Intent(getActivity(),
						ManageCreditCardActivity.class);
                getActivity().startActivity(intent);
			}
			break;
		default:
			// Items this fragment does not handle go to the superclass, and its return value
			// becomes the result.
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.trackPageView(getActivity(), "m:and:accntdet:enhanced");
		if (accountNumberView != null) {
			acctNumbFilter = accountNumberView.getAcctNumbFilter();
			acctNumbReceiver = accountNumberView.getAcctNumbReceiver();
			mfaFilter = accountNumberView.getMFAFilter();
			mfaReceiver = accountNumberView.getMFAReceiver();
			// The permission argument makes these receivers accept only broadcasts from senders
			// that hold it; a null handler runs them on the main thread.
			getActivity().registerReceiver(mfaReceiver, mfaFilter, "com.ralnetra.android.perm.USES_REST", null);
			getActivity().registerReceiver(acctNumbReceiver, acctNumbFilter, "com.ralnetra.android.perm.USES_REST", null);
			// Has the async service already been fired and missed
			if (accountNumberView.acctNumExecuting) {
				// Evaluate response
				accountNumberView.checkResponse();
			} else if (accountNumberView.mfaExecuting) {
				accountNumberView.checkMFAResponse();
			}
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("com.ralnetra.android.EXTRA_ACCOUNT_CLOSING_FLAG", closingStatus);
		if (accountNumberView != null) {
			// This bundle is the one later passed through onCreateView into the AccountNumberView
			// constructor on recreation.
			outState.putBoolean("extra_task_executing", accountNumberView.acctNumExecuting);
			outState.putBoolean("extra_mfa_executing", accountNumberView.mfaExecuting);
			//acct num visible
			outState.putBoolean("extra_number_visible", accountNumberView.numVisible);
			//acct num displayed
			outState.putString("extra_number_displayed", accountNumberView.acctNumVisible);
			//Save ticks and stop timer
			if (accountNumberView.spinnerTask != null && 
					(accountNumberView.spinnerTask.getStatus()==AsyncTask.Status.PENDING ||
					accountNumberView.spinnerTask.getStatus()== AsyncTask.Status.RUNNING)) {
				// A pending or running spinner task has its count and the current wall-clock time
				// stored, and is then cancelled so it does not keep running against the old view.
				outState.putLong("extra_saved_ticks", accountNumberView.spinnerTask.getCount());
				outState.putLong("extra_task_pause_timestamp", System.currentTimeMillis());
				accountNumberView.spinnerTask.cancel(true);
			}
		}
		
		// The response is read from the cache again here, not from the account field.
		outState.putParcelable(EXTRA_ACCOUNT_DETAILS_RESPONSE,
                OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(),
                AccountDetailsOperation.Response.class));
	}

	@Override
	public void onPause() {
		super.onPause();
		// The same null check as in onResume, so receivers are unregistered only if they were
		// registered.
		if (accountNumberView != null) {
			getActivity().unregisterReceiver(acctNumbReceiver);
			getActivity().unregisterReceiver(mfaReceiver);

		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (accountNumberView != null) {
			// If they were attempting to view details and they pass MFA
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case MFA_CHALLENGE_PRODUCTS:
					accountNumberView.startNumOp();
					break;
				default:
					// They cancelled MFA so no acct num for them!
					accountNumberView.showDefaultNumView();
					if (accountNumberView.mfaExecuting) {
						accountNumberView.mfaExecuting = false;
						// Stop any timer
						accountNumberView.spinnerTask.cancel(true);
					}
				}

				RestManager rm = ((NFCUApplication) context.getApplicationContext()).getRestManager();
				//Clear cache
				rm.evictResponse(MFARiskCheckOperation.Response.class);
			}
		}
		
	}
	/**
	 * The footer layout must contain questionFooter and vsText, which are looked up through the
	 * list after the footer is added. The dialog strings are resolved when the footer is clicked
	 * and passed to OkDialogFragment under its title and message keys.
	 */
	private void setupInfoView(LayoutInflater inflater, final int infoDialogTitleId, final int infoDialogMessageId) {
		LayoutUtils.addListViewFooter(inflater, listView, R.layout.account_details_footer_view);
		RelativeLayout questionFooter = (RelativeLayout) listView.findViewById(R.id.questionFooter);
		TextView label = (TextView) listView.findViewById(R.id.vsText);
		label.setText(infoDialogTitleId);
		questionFooter.setVisibility(View.VISIBLE);
		questionFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialog;
				Bundle args = new Bundle();
				args.putString("dialog_fragment_title", context
						.getString(infoDialogTitleId));
				args.putString("dialog_fragment_message", context
						.getString(infoDialogMessageId));
				dialog = (DialogFragment) Fragment.instantiate(context,
						OkDialogFragment.class.getName(), args);
				dialog.show(fragmentManager, "alert");
			}
		});
	}

	// Add account number and header view
	private void addAcctNumAndHeaderView(LayoutInflater inflater, Bundle savedInstanceState) {
		//Add header account number view
		View acctNumView = inflater.inflate(R.layout.account_details_number_header, null, false);
		// The saved state goes into AccountNumberView so it can restore its display and task
		// state. This method is the only place that view is created.
		accountNumberView = new AccountNumberView(this, acctNumView, account.accountId, 
				account.accountNumber, savedInstanceState);
		listView.addHeaderView(acctNumView);
		addSubHeader(inflater);
	}

	/**
	 * Added after any account number header, so the account's display name appears below it.
	 */
	private void addSubHeader(LayoutInflater inflater) {
		View headerView = inflater.inflate(R.layout.transfer_account_selection_header_view, null, false);
        TextView headerTextView = (TextView) headerView.findViewById(R.id.textView1);
        headerTextView.setText(account.getDisplayName());
        listView.addHeaderView(headerView);
	}
}
