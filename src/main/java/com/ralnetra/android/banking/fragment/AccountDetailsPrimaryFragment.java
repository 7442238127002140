/*
 * Shows one account's details screen: a header chosen by product group, an expandable list of
 * transaction groups, and a search mode that filters transactions by free text and an optional
 * from/to date range. onCreate loads the account from the cached account-details response or from
 * saved state, works out the earliest date the calendar may offer, and restores the search and
 * bill-pay workflow state. onCreateView builds the header and both lists, onResume registers four
 * broadcast receivers, and onPause unregisters them. The fields freeTextSearch, dateRangeFrom,
 * dateRangeTo, searchPresent and datePresent hold the search state; doSearch, removeSearchView,
 * clearDates and hideDate change it together with which list is visible. Date picks return through
 * onActivityResult, and the hosting activity calls handleBackPressed and handleNewIntent.
 */
package com.ralnetra.android.banking.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.activity.AccountDetailsSecondaryActivity;
import com.ralnetra.android.banking.activity.SearchCalendarActivity;
import com.ralnetra.android.banking.adapter.ExpandableAccountDetailsAdapter;
import com.ralnetra.android.banking.adapter.SearchAccountDetailsAdapter;
import com.ralnetra.android.banking.rest.AccountDetailsOperation;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation;
import com.ralnetra.android.banking.rest.ScheduledTransactionsOperation.Response.Payload.Data.ScheduledTransaction;
import com.ralnetra.android.banking.rest.TransactionType;
import com.ralnetra.android.banking.view.AccountDetailHeaderBaseView;
import com.ralnetra.android.banking.view.BillPayRedirector;
import com.ralnetra.android.banking.view.CertDetailHeaderView;
import com.ralnetra.android.banking.view.CheckSavingsDetailHeaderView;
import com.ralnetra.android.banking.view.CreditCardDetailHeaderView;
import com.ralnetra.android.banking.view.FutureTransfersRedirector;
import com.ralnetra.android.banking.view.IraDetailHeaderView;
import com.ralnetra.android.banking.view.LoanDetailHeaderView;
import com.ralnetra.android.banking.view.NavcheckDetailHeaderView;
import com.ralnetra.android.cardmanagement.activity.ManageCreditCardActivity;
import com.ralnetra.android.cardmanagement.activity.ManageDebitCardActivity;
import com.ralnetra.android.cardmanagement.rest.DebitCardInfoOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowExpandableAdapterDecorator;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.LayoutUtils;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.model.MemberType;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.transfers.activity.TransferAccountSelectionActivity;
import com.ralnetra.android.transfers.activity.TransferType;
import com.ralnetra.android.transfers.rest.TransferEligibleAccountsOperation;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class AccountDetailsPrimaryFragment extends NFCUFragment {
	
	private static final String TAG = AndroidUtils.createTag(AccountDetailsPrimaryFragment.class);

	/**
	 * Keys under which onSaveInstanceState stores the search, workflow and response state that
	 * onCreate reads back.
	 */
	private static final String EXTRA_SEARCH_LIST_PRESENT = "com.ralnetra.android.EXTRA_SEARCH_LIST_PRESENT";
	private static final String EXTRA_DATE_PRESENT = "com.ralnetra.android.EXTRA_DATE_PRESENT";
	private static final String EXTRA_DATE_FROM = "com.ralnetra.android.EXTRA_DATE_FROM";
	private static final String EXTRA_DATE_TO = "com.ralnetra.android.EXTRA_DATE_TO";
	private static final String EXTRA_SEARCH_TEXT = "com.ralnetra.android"+"EXTRA_SEARCH_TEXT";
	private static final String EXTRA_CURRENT_STEP = "com.ralnetra.android.banking.activity.EXTRA_CURRENT_STEP";
	private static final String EXTRA_TRANSACTION = "com.ralnetra.android.EXTRA_TRANSACTION";
	private static final String EXTRA_ACCOUNT_DETAILS_RESPONSE = "com.ralnetra.android.EXTRA_ACCOUNT_DETAILS_RESPONSE";
	/**
	 * Request codes that let onActivityResult tell a from-date pick from a to-date pick; any other
	 * code is passed to the bill-pay redirector's callback.
	 */
	private static final int ACTIVITY_CALENDAR_FROM_CODE = 3;
	private static final int ACTIVITY_CALENDAR_TO_CODE = 4;
	
	private IntentFilter accountDetailsFilter;
	private BroadcastReceiver accountDetailsReceiver;
	private BroadcastReceiver eligibleAccountsReceiver;
	private BroadcastReceiver workflowReceiver;	
	private BroadcastReceiver futureTransfersReceiver;
	private ExpandableAccountDetailsAdapter expListAdapter;
	private SearchAccountDetailsAdapter searchAdapter;
	private IntentFilter eligibleAccountsFilter;

	private Account account;
	private RestManager manager;
	private AccountDetailHeaderBaseView header;
	private BillPayRedirector billPayRedirector;
	private BillPayRedirector.BillPayPaymentDetailsOrchestration orchestration;
	private FutureTransfersRedirector futureTransfersRedirector;
	
	private ExpandableListView expList;
	private ListView searchList;
	private RelativeLayout balanceView;
	private EditText searchText;
	private EditText toDateText;
	private EditText fromDateText;
	private ImageView calendarIcon;
	private ImageView dateClear;
	private LinearLayout dateView;
	private TextView noResultsView;
	private View searchView;
	private View searchTitleHeader;

    //Scheduled transactions account passed in for ST, starts with null
    private ScheduledTransactionsOperation.Response.Payload.Data.TransactionAccount transactionAccount=null;
    
    /**
     * Parses the yyyy-MM-dd strings found in transaction dates and in the calendar activity's
     * result extra.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats dates for display in the from/to fields using the device's date format; it is
     * created in onCreate because it needs the activity.
     */
    private DateFormat textDateFormatter;
	private TextWatcher searchWatcher;
	private TextView.OnEditorActionListener searchActionListener;
	private View.OnClickListener dateClearListener;
	private ResponseAlertDialogFactory dialogFactory;
	private View.OnTouchListener toDateListener;
	private View.OnTouchListener fromDateListener;
	private View.OnClickListener calendarListener;
	private Account.Transaction oldestTransaction;
	/**
	 * Earliest date the calendar lets the user pick, derived in onCreate from the oldest
	 * transaction.
	 */
	private Date minDate;
	private Date dateRangeFrom;
	private Date dateRangeTo;
	private String freeTextSearch = "";
	private boolean searchPresent = false;
	private boolean datePresent = false;
	private Account.Transaction[] transactions;
	private Calendar backupMinDate;
	private String currentStep;
	private boolean closingStatus;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Built here rather than at field initialisation because it needs an attached activity.
		textDateFormatter = android.text.format.DateFormat.getDateFormat(AccountDetailsPrimaryFragment.this.getActivity());
		billPayRedirector = new BillPayRedirector(this);	
		futureTransfersRedirector = new FutureTransfersRedirector(this);

		AccountDetailsOperation.Response response;		
		// On first creation the response comes from the application's cache; on recreation it
		// comes from the copy that onSaveInstanceState parcels, so the screen rebuilds without the
		// cache.
		if(savedInstanceState == null) {
			response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), AccountDetailsOperation.Response.class);
		} else {
			response = savedInstanceState.getParcelable(EXTRA_ACCOUNT_DETAILS_RESPONSE);
		}
        account = response.accountDetails.data;


        setHasOptionsMenu(true);

		manager = ((NFCUApplication) getActivity().getApplication()).getRestManager();

		// restore state if it exists
        if(savedInstanceState != null) {
        	//for ST
			transactionAccount=savedInstanceState.getParcelable("com.ralnetra.android.EXTRA_ST_TRANSACTION_ACCOUNT");

        	// Restores the bill-pay step and its scheduled transaction and rebuilds the
        	// orchestration, so onResume can resume that step.
        	currentStep = savedInstanceState.getString(EXTRA_CURRENT_STEP);
        	ScheduledTransaction transaction = savedInstanceState.getParcelable(EXTRA_TRANSACTION);
        	billPayRedirector.setScheduledTransaction(transaction);
        	orchestration = billPayRedirector.getChainInstance();
        	datePresent = savedInstanceState.getBoolean(EXTRA_DATE_PRESENT);
        	// getLong returns 0 when the key is absent, which is the case whenever the date was
        	// null at save time, so 0 is read as "no date".
        	Long instanceDateFrom = savedInstanceState.getLong(EXTRA_DATE_FROM);
	         
			closingStatus = savedInstanceState.getBoolean("com.ralnetra.android.EXTRA_ACCOUNT_CLOSING_FLAG", false);

	         if(instanceDateFrom != 0){
	             dateRangeFrom = new Date(instanceDateFrom);
	         }

        	Long instanceDateTo = savedInstanceState.getLong(EXTRA_DATE_TO);
	         
	         if(instanceDateTo != 0){
	             dateRangeTo = new Date(instanceDateTo);
	         }
	         
	         freeTextSearch = savedInstanceState.getString(EXTRA_SEARCH_TEXT);         
	         searchPresent = savedInstanceState.getBoolean(EXTRA_SEARCH_LIST_PRESENT);     
        } else{
        	//transactionAccount flag for ST from Activity
        	transactionAccount=(ScheduledTransactionsOperation.Response.Payload.Data.TransactionAccount) getActivity().getIntent().getParcelableExtra("com.ralnetra.android.EXTRA_ST_TRANSACTION_ACCOUNT");
			closingStatus = getActivity().getIntent().getBooleanExtra("com.ralnetra.android.EXTRA_ACCOUNT_CLOSING_FLAG", false);
        }

		// The last element of the transactions array is taken as the oldest, and its date becomes
		// the calendar's lower bound.
		if(account.transactions != null && account.transactions.length > 0){
			transactions = account.transactions;
	        	int endIndex = account.transactions.length - 1;
	        	oldestTransaction = account.transactions[endIndex];
	      try {
	    	  minDate = dateParser.parse(oldestTransaction.date);
	      } catch (ParseException e) {
	    	// If the oldest date can't be parsed, the lower bound falls back to midnight sixty
	    	// days before now in EST. For example, a now of 14:30 gives 00:00:00.000 sixty days
	    	// earlier.
	    	backupMinDate = AndroidUtils.getCalendarEST();
	    	backupMinDate.add(Calendar.DAY_OF_MONTH, -60);
	    	backupMinDate.set(Calendar.HOUR_OF_DAY, 0);
	    	backupMinDate.set(Calendar.MINUTE, 0);
	    	backupMinDate.set(Calendar.SECOND, 0);
	    	backupMinDate.set(Calendar.MILLISECOND, 0);
	    	minDate = backupMinDate.getTime();
	      }
		} else{
			// With no transactions the lower bound is today's EST date, so no earlier date can be
			// picked.
			minDate= AndroidUtils.getESTTodaysDateWithoutTime();
		}
        
        // Receivers and filters are created once here and registered and unregistered on each
        // resume and pause.
        accountDetailsReceiver = new AccountDetailsBroadcastReceiver();
        accountDetailsFilter = OperationIntentFactory.createIntentFilter(AccountDetailsOperation.Response.class);
		eligibleAccountsReceiver = new EligibleAccountsBroadcastReceiver();
		eligibleAccountsFilter = OperationIntentFactory.createIntentFilter(TransferEligibleAccountsOperation.Response.class);
		dialogFactory = new ResponseAlertDialogFactory(getActivity());
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// expList must be found before setUpSearchList runs, because a restored search calls
		// doSearch, which changes expList's visibility.
		View view = inflater.inflate(R.layout.account_details_primary_fragment, null, false);
        expList = (ExpandableListView) view.findViewById(R.id.expandableList);

		// Product groups not listed, MT among them, fall to the default checking/savings header.
		switch (account.productGroup) {
        case SK:
		case SH:
		case OS:
			header = new CheckSavingsDetailHeaderView(getActivity());
			break;
        case VS:
		case MC:
			header = new CreditCardDetailHeaderView(getActivity());
			break;
		case IL:
			header = new LoanDetailHeaderView(getActivity());
			break;
		case NV:
			header = new NavcheckDetailHeaderView(getActivity());
			break;
		case SC:
			header = new CertDetailHeaderView(getActivity());
			break;
		case IR:
			header = new IraDetailHeaderView(getActivity());
			break;
		default:
			header = new CheckSavingsDetailHeaderView(getActivity());
			break;
		}

		header.populate(account);
		header.setFooterVisibility(View.GONE);
		
		// setUpSearchList runs first so that a restored search state has searchList, searchAdapter
		// and noResultsView in place before anything else touches them.
		setUpSearchList(inflater, view);
		setUpExpandableList(inflater);
		
		return view;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        // The host activity must be an ActionBarActivity, or this cast throws.
        ActionBarActivity actionBarActivity = (ActionBarActivity) getActivity();
        ActionBar actionBar = actionBarActivity.getSupportActionBar();
        actionBar.setTitle(R.string.account_summary_title);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.account_details_menu, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		ProfileManager profileManager = ((NFCUApplication) getActivity().getApplicationContext()).getProfileManager();

		//if the member is a former member, don't display Manage Account Settings button for checking/savings accounts 
		if(!closingStatus && profileManager.getMemberType() == MemberType.P && account.productGroup == ProductGroup.SK || 
				((account.productGroup == ProductGroup.VS || account.productGroup == ProductGroup.MC) && 
				(account.creditCardDetails.rewardDetail != null && (account.creditCardDetails.rewardDetail.rewardsType == Account.CreditCardDetails.RewardsType.C || 
				account.creditCardDetails.rewardDetail.rewardsType == Account.CreditCardDetails.RewardsType.P)))) {
			MenuItem item = menu.findItem(R.id.manage);
			if(item != null){
				item.setVisible(true);
			}
		} else {
			MenuItem item = menu.findItem(R.id.manage);
			if(item != null){
				item.setVisible(false);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returned = true;
        switch (item.getItemId()) {
        case R.id.account_details_search_item:
        	// The search menu item toggles search mode on and off.
        	if(searchPresent) {
        		//search is already presented, so remove it & date, if present
        		clearDates();
        		hideDate();
        		freeTextSearch = "";
        		searchText.setText("");
    			removeSearchView();
        		searchText.clearFocus();
        		expList.requestFocus();
        	} else {
        		//search is not presented, presented it!
        		doSearch();
        		searchText.setFocusableInTouchMode(true);
        		searchText.requestFocus();
        		showKeyboard(searchText);
        		
        	}
			break;
		case R.id.manage:
			// Manage is only made visible for SK accounts or rewards credit cards, so the else
			// branch serves the VS/MC case.
			if(account.productGroup == ProductGroup.SK){
				
				// Evict DebitCard Response so we make a new request
				manager.evictResponse(DebitCardInfoOperation.Response.class);				
				
				Intent forward = new Intent(getActivity(), ManageDebitCardActivity.class);
				getActivity().startActivity(forward);				
			
			} else {
				Intent forward = new Intent(getActivity(), ManageCreditCardActivity.class);
				getActivity().startActivity(forward);
			}
			break;
		default:
			returned = super.onOptionsItemSelected(item);
		}

		return returned;
		
	}
	
	@SuppressLint("NewApi")
	private void setUpExpandableList(LayoutInflater inflater) {
		
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		
		//a left and right bounds for the expanded indicator for rows that have expandable hidden lists
		if(Build.VERSION.SDK_INT < 18){
			expList.setIndicatorBounds(width - AndroidUtils.getRoundedPixelsFromDips(AccountDetailsPrimaryFragment.this.getActivity(), 40), width-AndroidUtils.getRoundedPixelsFromDips(AccountDetailsPrimaryFragment.this.getActivity(), 0));
		} else {
			expList.setIndicatorBoundsRelative(width - AndroidUtils.getRoundedPixelsFromDips(AccountDetailsPrimaryFragment.this.getActivity(), 40), width-AndroidUtils.getRoundedPixelsFromDips(AccountDetailsPrimaryFragment.this.getActivity(), 0));
		}
		
		//add static elements
		expList.addHeaderView(header);
		// Header and footer views are added before setAdapter.
		LayoutUtils.addListViewFooter(inflater, expList, R.layout.account_details_footer_view);
		
		//set up adapter
		expListAdapter = new ExpandableAccountDetailsAdapter(getActivity(), account, transactionAccount);
		// The adapter is wrapped in a drop-shadow decorator, but the raw expListAdapter is kept so
		// group and child lookups bypass the wrapper.
		expList.setAdapter(new DropShadowExpandableAdapterDecorator(getActivity(), expListAdapter));
		
        //open up latest transactions
        if(expListAdapter.getChildrenCount(expListAdapter.getGroupCount() -1) >= 1){
        	expList.expandGroup(expListAdapter.getGroupCount() - 1);
        }
		
		//remove group item indicator / etc since there is a child for them instead
		expList.setGroupIndicator(null);
		
        //consume clicks on the latest transactions group so it stays open
        expList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true consumes clicks on the last group, so it can't be collapsed;
                // other groups still toggle normally.
                return groupPosition == expListAdapter.getGroupCount() - 1;
            }
        });
        
		expList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				boolean handled = true;
				ScheduledTransaction scheduledTransaction;
				Object transaction = expListAdapter.getChild(groupPosition, childPosition);
				 
				// Only ScheduledTransaction children react to clicks; anything else returns false
				// and gets default handling.
				if(transaction instanceof ScheduledTransaction){
					scheduledTransaction = (ScheduledTransaction) transaction;
				}else return false;
				
				// Pending payments start the bill-pay orchestration. Internal, member and ACH
				// transfers go to the future-transfers redirector, which reads
				// transactionAccount.detailAccountId, so transactionAccount must be set whenever
				// such a child is shown.
				if(scheduledTransaction.transType == TransactionType.PendingPayment){
					 billPayRedirector.setScheduledTransaction((ScheduledTransaction) scheduledTransaction);
					 orchestration = billPayRedirector.getChainInstance();
					 orchestration.execute();
				}else if(scheduledTransaction.transType == TransactionType.InternalTransfer ||
						scheduledTransaction.transType == TransactionType.MemberTransfer ||
						scheduledTransaction.transType == TransactionType.ACHTransfer){					
						futureTransfersRedirector.setScheduledTransaction((ScheduledTransaction) scheduledTransaction);
				        futureTransfersRedirector.setDetailsFromAccountId(transactionAccount.detailAccountId);
				        futureTransfersRedirector.redirect();
				}else
					handled = false;
				
				return handled;
			}
		});
	        
		//click on main part of header, go over to secondary view
	    balanceView = (RelativeLayout) header.findViewById(R.id.mainBalanceLayout);
	    // Tapping the header's balance area opens the secondary details screen and passes the
	    // closing flag along.
	    balanceView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(getActivity(), AccountDetailsSecondaryActivity.class);
					intent.putExtra("com.ralnetra.android.EXTRA_ACCOUNT_CLOSING_FLAG", closingStatus);
					startActivity(intent);
			}
	   });
	}
	
    private void setUpSearchList(LayoutInflater inflater, View view){
    	
        //set up search adapter
        searchList = (ListView) view.findViewById(R.id.searchList);    
        // The search fields live in a list header, so they scroll together with the results.
        searchView = inflater.inflate(R.layout.account_details_search_header, null, false);
        searchList.addHeaderView(searchView);
        
        searchText = (EditText) searchView.findViewById(R.id.searchText);
        fromDateText = (EditText) searchView.findViewById(R.id.fromDate);
        toDateText = (EditText) searchView.findViewById(R.id.toDate);
        calendarIcon = (ImageView) searchView.findViewById(R.id.calendarIcon);
        dateClear = (ImageView) searchView.findViewById(R.id.clearDate);
        dateView = (LinearLayout) searchView.findViewById(R.id.dateView);
        noResultsView = (TextView) view.findViewById(R.id.noResultsTombStone);

        
        searchActionListener = new SearchActionListener();
    	fromDateListener = new FromDateListener();
    	toDateListener = new ToDateListener();
    	calendarListener = new CalendarListener();
    	dateClearListener = new DateClearListener();
    	searchWatcher = new SearchWatcher();
    	
    	calendarIcon.setOnClickListener(calendarListener);
    	dateClear.setOnClickListener(dateClearListener);
    	searchText.addTextChangedListener(searchWatcher);
    	searchText.setOnEditorActionListener(searchActionListener);
    	fromDateText.setOnTouchListener(fromDateListener);
    	toDateText.setOnTouchListener(toDateListener);    	
    	// TYPE_NULL keeps the soft keyboard from opening on the date fields; the touch listeners
    	// open the calendar instead.
    	fromDateText.setInputType(InputType.TYPE_NULL);
        toDateText.setInputType(InputType.TYPE_NULL);
    	
        searchTitleHeader = inflater.inflate(R.layout.account_summary_and_details_parent_line_item, null, false);
        
        ImageView expandableIcon = (ImageView)searchTitleHeader.findViewById(R.id.expandableIcon);
        expandableIcon.setVisibility(View.GONE);
        
        TextView Category = (TextView)searchTitleHeader.findViewById(R.id.accountCategoryTextView);
        
        // The results title depends on product group; with a null group it keeps the inflated
        // layout's text.
        if(account != null && account.productGroup != null)
        switch (account.productGroup) {
        case VS:
		case MC:
		 Category.setText(R.string.account_detail_recent_activity_footer_text);
		 break;
		case NV:
		case IL:
		 Category.setText(R.string.account_detail_recent_payments_footer_text);
		 break;
		case MT:
			Category.setText(R.string.mortgage_details_footer_text);
			break;
		default:
			Category.setText(R.string.account_detail_default_footer_text);
       }
        
        searchList.addHeaderView(searchTitleHeader);
    	    	
    	searchAdapter = new SearchAccountDetailsAdapter(getActivity(), account);
    	searchList.setAdapter(searchAdapter);
    	
            // When restoring a screen that was in search mode, this re-shows the date row and any
            // chosen dates, refills the text, and reruns the filter. setText here doesn't trigger
            // a search, because SearchWatcher ignores changes while the field isn't focused, so
            // doSearch runs explicitly.
            if(searchPresent){
            
            if(datePresent){
            	dateView.setVisibility(View.VISIBLE);
                if(dateRangeFrom != null){
                	fromDateText.setText(textDateFormatter.format(dateRangeFrom));
                }
                if(dateRangeTo != null){
                    toDateText.setText(textDateFormatter.format(dateRangeTo));
                }
            }
                
            if(!TextUtils.isEmpty(freeTextSearch)){
            	searchText.setText(freeTextSearch);
            }
                
            doSearch();
            searchList.setVisibility(View.VISIBLE);
            }   	
    }
    
	@Override
	public void onResume() {
		super.onResume();

		AnalyticsTracker.trackPageView(getActivity(), "m:and:accntdet");
		
		// Each receiver is registered with the REST permission, so only senders holding that
		// permission reach it.
		getActivity().registerReceiver(accountDetailsReceiver, accountDetailsFilter, "com.ralnetra.android.perm.USES_REST", null);
		getActivity().registerReceiver(eligibleAccountsReceiver, eligibleAccountsFilter, "com.ralnetra.android.perm.USES_REST", null);
		// The redirectors' receivers are fetched on each resume and kept in fields so onPause can
		// unregister the same instances.
		workflowReceiver = billPayRedirector.getInstanceWorkflowReceiver();
		getActivity().registerReceiver(workflowReceiver, billPayRedirector.getWorkflowIntentFilter(), "com.ralnetra.android.perm.USES_REST", null);
		futureTransfersReceiver = futureTransfersRedirector.getInstanceFutureTransReceiver();
		getActivity().registerReceiver(futureTransfersReceiver, futureTransfersRedirector.getFutureTransfersFilter(), "com.ralnetra.android.perm.USES_REST", null);
		
		
		// A bill-pay step restored in onCreate is resumed once, then cleared so later resumes
		// don't repeat it; orchestration was rebuilt on the same restore path.
		if(!TextUtils.isEmpty(currentStep)) {
			orchestration.resume(currentStep);
			currentStep = null;
		}
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// All four receivers are unregistered here, mirroring the registrations in onResume.
		getActivity().unregisterReceiver(accountDetailsReceiver);
		getActivity().unregisterReceiver(workflowReceiver);
		getActivity().unregisterReceiver(futureTransfersReceiver);
		getActivity().unregisterReceiver(eligibleAccountsReceiver);
	}
	 
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){

		if(data != null){
			if(requestCode == ACTIVITY_CALENDAR_FROM_CODE){
				if(resultCode == Activity.RESULT_OK){
		            try {
						// The calendar's yyyy-MM-dd result is parsed once for display and again to
						// store it. If parsing fails, the field and the stored date keep their
						// previous values.
						fromDateText.setText(textDateFormatter.format(dateParser.parse(data.getStringExtra("com.ralnetra.android.EXTRA_ACCOUNT_DETAILS_SEARCH"))));
						dateRangeFrom = dateParser.parse(data.getStringExtra("com.ralnetra.android.EXTRA_ACCOUNT_DETAILS_SEARCH"));
					} catch (ParseException e) {
						Log.e(TAG, "Error parsing date: " + data.getStringExtra("com.ralnetra.android.EXTRA_ACCOUNT_DETAILS_SEARCH"), e);
					}
		            
		            // The filter only reruns once both ends are set; the clear icon shows while
		            // either end is set. For example, picking only a from-date shows the icon but
		            // doesn't search until a to-date is picked.
		            if(dateRangeFrom != null){
		            	dateClear.setVisibility(View.VISIBLE);
			            if(dateRangeTo != null){
			            	doSearch();
			            }
		            } else if (dateRangeTo == null){
		            	dateClear.setVisibility(View.INVISIBLE);
		            }
				}
			} else if (requestCode == ACTIVITY_CALENDAR_TO_CODE){
				if(resultCode == Activity.RESULT_OK){
					try {
						toDateText.setText(textDateFormatter.format(dateParser.parse(data.getStringExtra("com.ralnetra.android.EXTRA_ACCOUNT_DETAILS_SEARCH"))));
						dateRangeTo = dateParser.parse(data.getStringExtra("com.ralnetra.android.EXTRA_ACCOUNT_DETAILS_SEARCH"));
					} catch (ParseException e) {
						Log.e(TAG, "Error parsing date: " + data.getStringExtra("com.ralnetra.android.EXTRA_ACCOUNT_DETAILS_SEARCH"), e);
					}
		         
		            if(dateRangeTo != null){
		            	dateClear.setVisibility(View.VISIBLE);
			            if(dateRangeFrom != null){
			            	doSearch();
			            }
		            } else if (dateRangeFrom == null){
		            	dateClear.setVisibility(View.INVISIBLE);
		            }
				}
			} else if(billPayRedirector.getActivityResultCallback() != null) {
				billPayRedirector.getActivityResultCallback().onResult(requestCode, resultCode, data);
			}
		} else if(billPayRedirector.getActivityResultCallback() != null) {
			billPayRedirector.getActivityResultCallback().onResult(requestCode, resultCode, data);
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putParcelable("com.ralnetra.android.EXTRA_ACCOUNT_DETAILS", account);
		outState.putParcelable("com.ralnetra.android.EXTRA_ST_TRANSACTION_ACCOUNT",transactionAccount);
		// Workflow step and transaction are saved so onCreate can rebuild the orchestration and
		// onResume can resume it.
		outState.putString(EXTRA_CURRENT_STEP, billPayRedirector.getCurrentStep());
		outState.putParcelable(EXTRA_TRANSACTION, billPayRedirector.getScheduledTransaction());
		outState.putBoolean(EXTRA_DATE_PRESENT, datePresent);
		outState.putBoolean(EXTRA_SEARCH_LIST_PRESENT, searchPresent);
		outState.putString(EXTRA_SEARCH_TEXT, freeTextSearch);
		outState.putBoolean("com.ralnetra.android.EXTRA_ACCOUNT_CLOSING_FLAG", closingStatus);
		// Dates are saved only when set; a missing key reads back as 0 in onCreate and means no
		// date.
		if(dateRangeFrom != null){
			outState.putLong(EXTRA_DATE_FROM, dateRangeFrom.getTime());
		}
		if(dateRangeTo != null){
			outState.putLong(EXTRA_DATE_TO, dateRangeTo.getTime());
		}
		// The cached response is parcelled so recreation doesn't depend on the cache still holding
		// it.
		outState.putParcelable(EXTRA_ACCOUNT_DETAILS_RESPONSE, OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), AccountDetailsOperation.Response.class));
	}
	
	/**
	 * Resets both range ends and their fields without refiltering; callers decide whether to
	 * search again.
	 */
	private void clearDates() {
		
		dateRangeFrom = null;
		dateRangeTo = null;
		fromDateText.setText("");
		toDateText.setText("");
		dateClear.setVisibility(View.INVISIBLE);
		
	}
	
	private void hideDate() {
		
		datePresent = false;
		dateView.setVisibility(View.GONE);

	}

	/**
	 * Switches to search mode and applies all three stored filters to the search adapter; the
	 * no-results view shows when the adapter ends up with no rows.
	 */
	private void doSearch() {
		
		searchList.setVisibility(View.VISIBLE);
		expList.setVisibility(View.GONE);
		searchPresent = true;
		searchAdapter.filterTransactions(freeTextSearch, dateRangeFrom, dateRangeTo);
		if(searchAdapter.getCount() < 1){
			noResultsView.setVisibility(View.VISIBLE);
		}else{
			noResultsView.setVisibility(View.GONE);
		}

	}
	
	/**
	 * Leaves search mode without touching the text or dates; callers reset those themselves.
	 */
	private void removeSearchView(){
		noResultsView.setVisibility(View.GONE);
		searchList.setVisibility(View.GONE);
		expList.setVisibility(View.VISIBLE);
		searchPresent = false;
	}

	private void showKeyboard(View v){
		
		Configuration config = getResources().getConfiguration();
		// With a hardware keyboard exposed, focusing from touch is enough; otherwise the soft
		// keyboard is forced open.
		if (config.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO)
		    v.requestFocusFromTouch();
		else {
			v.requestFocus();
			InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE); 
			manager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}	

	/**
	 * Ignores the intent's contents and requests fresh details for the current account id; the
	 * reply arrives through AccountDetailsBroadcastReceiver while the fragment is resumed.
	 */
	public void handleNewIntent(Intent intent) {
		AccountDetailsOperation.Request request = new AccountDetailsOperation.Request();
		request.accountId = account.accountId;
		getActivity().startService(OperationIntentFactory.createIntent(getActivity(), request));
	}

	/**
	 * Handles back button press activity (so e.g. back button press performs the equivalent of up navigation) and returns whether
	 * the event was consumed.
	 * @return true if event was consumed; false if not.
	 */
	public boolean handleBackPressed() {
		boolean handled = false;
		// The first back press with the date row open clears and hides the dates, and leaves
		// search mode only if no text was typed. Otherwise a second press is needed to leave
		// search. For example, text "rent" plus dates takes two presses; dates alone take one.
		if(datePresent) {
			clearDates();
			hideDate();
			if(freeTextSearch.length()<1) {
				removeSearchView();
				searchText.clearFocus();
	    		expList.requestFocus();
			}
			handled = true;
		} else if(searchPresent) {
			freeTextSearch="";
			searchText.setText("");
			removeSearchView();
			searchText.clearFocus();
			expList.requestFocus();
			handled = true;
		}
		return handled;
	}
	
	class AccountDetailsBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The response is read from the application's cache, not from the intent.
			AccountDetailsOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), AccountDetailsOperation.Response.class);

			// On success only the account field and header are refreshed; the list adapters keep
			// the account they were built with.
			if (response.accountDetails.status == Operation.ResponsePayload.Status.SUCCESS) {
				account = response.accountDetails.data;
				header.populate(response.accountDetails.data);
			} else {
				if(Log.isLoggable(TAG, Log.DEBUG)){
					Log.d(TAG, "An error occurred while trying to update account details");
				}
				
			}

		}

	}

	/**
	 * Broadcast receiver for handling eligible accounts response.
	 */
	class EligibleAccountsBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Dismisses the dialog tagged "progress" before handling the eligible-accounts reply.
			AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

			TransferEligibleAccountsOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), TransferEligibleAccountsOperation.Response.class);

			if(response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
				Intent forward = new Intent(getActivity(), TransferAccountSelectionActivity.class);
				forward.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) TransferType.PAYMENT);
				forward.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TO_ACCOUNT", account);

				// keep only other accounts that allow transfers from them to this account
				List<Account> modified = new ArrayList<Account>(Arrays.asList(response.transferAccounts.data.accounts));
				// Removes this account from the candidates using Account.equals.
				modified.remove(account);
				Iterator<Account> it = modified.iterator();
				while(it.hasNext()) {
					Account eligibleAccount = it.next();

					List<String> allowableTransferTos = Arrays.asList(eligibleAccount.allowableTransferToAccts);
					// Keeps only accounts that allow transfers from them and list this account's
					// id among their allowed targets. For example, account B with targets ["A"] is
					// kept when this account is A.
					if(!eligibleAccount.allowTransferFrom || !allowableTransferTos.contains(account.accountId)) {
						it.remove();
					}
				}

				forward.putExtra("com.navyfedral.android.EXTRA_ACCOUNTS", modified.toArray(new Account[] {}));

				startActivity(forward);
			} else {
				// A failed response is shown as an alert built from the response.
				DialogFragment dialog = dialogFactory.createDialog(response);
				dialog.show(getFragmentManager(), "alert");
			}

		}
		
	}
	
	class ToDateListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();
			// Acting only on ACTION_DOWN launches the calendar once per tap; returning false lets
			// the view handle the touch normally.
			if (action == MotionEvent.ACTION_DOWN) {
	            AndroidUtils.hideKeyboard(AccountDetailsPrimaryFragment.this.getActivity());
				Intent forward = new Intent(AccountDetailsPrimaryFragment.this.getActivity(), SearchCalendarActivity.class);
				// The earliest selectable to-date is the from-date if set, else minDate, and the
				// latest is today. The calendar opens on the to-date, else the from-date.
				if(dateRangeFrom != null){
					forward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_CALENDAR_DATE", dateRangeFrom.getTime());
				} else{
					forward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_CALENDAR_DATE", minDate.getTime());
				}
				forward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_AFTER_CALENDAR_DATE", AndroidUtils.getTodaysDateWithoutTime());
				if(dateRangeTo != null){
					forward.putExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", dateRangeTo.getTime());
				} else if(dateRangeFrom != null){
					forward.putExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", dateRangeFrom.getTime());
				}
				startActivityForResult(forward, ACTIVITY_CALENDAR_TO_CODE);
	        }
			return false;
		}

	}
	
	class SearchActionListener implements TextView.OnEditorActionListener{
	
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Go hides the keyboard and moves focus to the results; returning false leaves the
			// editor's default handling in place.
			if(actionId == EditorInfo.IME_ACTION_GO){
				AndroidUtils.hideKeyboard(AccountDetailsPrimaryFragment.this.getActivity());
				searchText.clearFocus();
				searchList.requestFocus();
			}
			return false;
		}
	
	}
	
	class FromDateListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getActionMasked();
			if (action == MotionEvent.ACTION_DOWN) {
				 AndroidUtils.hideKeyboard(AccountDetailsPrimaryFragment.this.getActivity());
				Intent forward = new Intent(AccountDetailsPrimaryFragment.this.getActivity(), SearchCalendarActivity.class);
				// The earliest selectable from-date is always minDate, and the latest is the
				// to-date when one is set. The calendar opens on the from-date, else the to-date.
				forward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_CALENDAR_DATE", minDate.getTime());
				if(dateRangeTo != null){
					forward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_DISABLE_AFTER_CALENDAR_DATE", dateRangeTo.getTime());
				}
				if(dateRangeFrom != null){
					forward.putExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", dateRangeFrom.getTime());
				} else if(dateRangeTo != null){
					forward.putExtra("com.navyfedral.android.EXTRA_CALENDAR_SELECTED_DATE", dateRangeTo.getTime());
				}
				startActivityForResult(forward, ACTIVITY_CALENDAR_FROM_CODE);	
	        }
			return false;
		}
	}
	
	class CalendarListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Toggles the date row. Opening it enters search mode; closing it clears the dates
			// without refiltering.
			if(datePresent){
				clearDates();
				hideDate();
			} else {
				datePresent = true;
				dateView.setVisibility(View.VISIBLE);
				doSearch();
			}
		}
	}
	
	class DateClearListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Clears both dates and refilters right away, unlike the calendar toggle.
			clearDates();
			 doSearch();
			dateClear.setVisibility(View.INVISIBLE);
		}
		
	}
	
	class SearchWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Only edits made while the field has focus update the filter, so programmatic setText
			// calls on an unfocused field are ignored. Each accepted change refilters immediately.
			if(searchText.hasFocus()){
				freeTextSearch = String.valueOf(s);
			doSearch();
			}
		}
	
	}
	
}
