/*
 * Lists suggested local billers and opens the add-company-biller screen for the one tapped. It
 * runs in two modes, chosen by the BILLPAY_ADD_LOCAL_NAV_FROM extra. Search flow is set when
 * AddBillerFragment opens it. Otherwise the get-started flow adds a header leading home, an error
 * or empty view with retry, an enrollment-error check and an add-biller menu item, and it closes
 * the screen after a choice. The list starts from any cached successful LocalBillersOperation
 * response. A broadcast receiver, active between onResume and onPause, refreshes it by replacing
 * the response field and suggestedBillers together on each success.
 */
package com.ralnetra.android.billpay.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.activity.AddBillerActivity;
import com.ralnetra.android.billpay.activity.AddCompanyBillerActivity;
import com.ralnetra.android.billpay.adapter.AddCompanyBillersAdapter;
import com.ralnetra.android.billpay.rest.AddBillerOperation;
import com.ralnetra.android.billpay.rest.LocalBillersOperation;
import com.ralnetra.android.billpay.rest.SuggestedBiller;
import com.ralnetra.android.billpay.util.BillPayUtils;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.rest.StatusDetail;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.ContactUsDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.RestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AddLocalBillersFragment extends NFCUFragment
{
    private ListView listView;
    private AddCompanyBillersAdapter adapter;

    private ViewGroup getStartedHeader;
    private ViewGroup errorView;
    private TextView retryText;
    private TextView messageText;

    private BroadcastReceiver localBillersReceiver;
    private IntentFilter localBillersFilter;

    /**
     * Starts as an empty list, so the adapter and checkResponse get a non-null list when no
     * successful cached response exists.
     */
    private List<SuggestedBiller> suggestedBillers = new ArrayList<SuggestedBiller>();
    /**
     * The response the list was built from. Item clicks read the biller categories from it.
     */
    private LocalBillersOperation.Response response;

    private ResponseAlertDialogFactory dialogFactory;

    private RestManager restManager;

    /**
     * True when the activity was opened with BILLPAY_ADD_LOCAL_NAV_FROM set, as AddBillerFragment
     * does. False means the get-started flow.
     */
    private boolean searchFlow = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        Bundle extras = getActivity().getIntent().getExtras();

        if(extras != null)
        {
            searchFlow = extras.getBoolean("BILLPAY_ADD_LOCAL_NAV_FROM", false);
        }

        // Seeds the list from a cached response so it shows at once. Otherwise it stays empty
        // until the receiver fills it. This field is replaced by later successful broadcasts.
        response = OperationIntentFactory.getRestResponse(
                (NFCUApplication) getActivity().getApplicationContext(),
                LocalBillersOperation.Response.class);

        if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS)
        {
            // Arrays.asList gives a fixed-size list backed by the response's own array.
            suggestedBillers = Arrays.asList(response.localBillers.data.billers);
        }

        dialogFactory = new ResponseAlertDialogFactory(getActivity());
        localBillersReceiver = new LocalBillersBroadcastReceiver();
        localBillersFilter = OperationIntentFactory.createIntentFilter(LocalBillersOperation.Response.class);
        restManager = ((NFCUApplication) getActivity().getApplicationContext()).getRestManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View returned = inflater.inflate(R.layout.add_local_billers_fragment, null, false);

        getStartedHeader = (RelativeLayout) returned.findViewById(R.id.getStartedHeader);
        errorView = (ViewGroup) returned.findViewById(R.id.errorView);
        retryText = (TextView) returned.findViewById(R.id.retryText);
        messageText = (TextView) returned.findViewById(R.id.messageText);

        listView = (ListView) returned.findViewById(R.id.localBillersList);

        View footer = inflater.inflate(R.layout.secured_footer_with_lr_padding, null, false);
        // Added before setAdapter. The false flag makes the footer non-selectable, so tapping it
        // does not reach the item click listener.
        listView.addFooterView(footer, null, false);

        adapter = new AddCompanyBillersAdapter(getActivity(),
                suggestedBillers,
                R.layout.add_local_biller_list_line_item);
        // The list view sees the decorator. The fragment keeps the inner adapter to read items and
        // to push new lists.
        listView.setAdapter(new DropShadowAdapterDecorator(getActivity(), adapter));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                SuggestedBiller selectedBiller = (SuggestedBiller) adapter.getItem(position);

                Intent forward = new Intent(getActivity(), AddCompanyBillerActivity.class);
                forward.putExtra("com.ralnetra.android.EXTRA_BILLER_CHOSEN", selectedBiller);
                // suggestedBillers is filled only from a successful response, and each broadcast
                // that updates it also sets this field. So the categories come from the same
                // response as the list.
                forward.putExtra("com.ralnetra.android.EXTRA_BILLPAY_CATEGORIES",
                        response.localBillers.data.billerCategories);
                // The next screen is told it is in the get-started flow exactly when this one is
                // not in search flow.
                forward.putExtra("com.ralnetra.android.EXTRA_BILLPAY_IN_GET_STARTED_FLOW", !searchFlow);

                getActivity().startActivity(forward);

                if(!searchFlow)
                {
                    // In the get-started flow this screen is finished, so pressing back does not
                    // return to it.
                    getActivity().finish();
                }
            }
        });

        if (!searchFlow)
        {
            // Records in the profile that the get-started list has been shown.
            ProfileManager.setShowedLocalBillers(true);

            getStartedHeader.setVisibility(View.VISIBLE);

            getStartedHeader.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(getActivity(), HomeDrawerActivity.class);
                    // CLEAR_TOP removes any activities above an existing HomeDrawerActivity in the
                    // task instead of stacking a new copy on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });

            // Sets up the error view from the response cached when onCreate ran.
            checkResponse(response);
        }
        else
        {
            getStartedHeader.setVisibility(View.GONE);
            // Search flow never shows the error view; the receiver also skips checkResponse in
            // this mode.
            errorView.setVisibility(View.GONE);
        }

        return returned;
    }

    /**
     * Picks one of three states. A successful response with billers hides the error view. A
     * successful one with zero billers shows the no-billers message with no retry. A null or
     * failed response shows the error view with tap-to-retry. The billers count comes from the
     * suggestedBillers field, not from r, so callers must update that field first.
     */
    private void checkResponse(LocalBillersOperation.Response r)
    {
        if (r != null && r.localBillers.status == Operation.ResponsePayload.Status.SUCCESS && suggestedBillers.size() > 0)
        {
            errorView.setVisibility(View.GONE);
        }
        else if (r != null && r.localBillers.status == Operation.ResponsePayload.Status.SUCCESS && suggestedBillers.size() == 0)
        {
            errorView.setVisibility(View.VISIBLE);
            // Clears any retry listener left over from an earlier failed state.
            errorView.setOnClickListener(null);
            messageText.setText(R.string.billpay_no_billers_in_area);
            retryText.setVisibility(View.GONE);
        }
        else
        {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    LocalBillersOperation.Request r = new LocalBillersOperation.Request();
                    // Restarts the request. Its result arrives through
                    // LocalBillersBroadcastReceiver, which calls checkResponse again on success.
                    getActivity().startService(OperationIntentFactory.createIntent(getActivity()
                            .getApplicationContext(), r));

                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_message",
                            getString(R.string.dialog_progress_getting_local_billers));
                    DialogFragment dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                            NfcuProgressDialogFragment.class.getName(), args);
                    // Tagged "progress" so the receiver's safeDismissDialogFragment closes it when
                    // the result arrives.
                    dialog.show(getFragmentManager(), "progress");
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if (!searchFlow)
        {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
                    getString(R.string.billpay_get_started));
            // Returns a status to report, or null when there is nothing to show.
            StatusDetail statusDetail = BillPayUtils.displayNFOAAEnrollmentError(getActivity());

            if (statusDetail != null)
            {
                DialogFragment dialog;

                // Code bp27 is compared case-insensitively. The contact-us dialog is used only on
                // devices with telephony; any other case shows the factory alert with the same
                // code and message.
                if (statusDetail.statusCode.equalsIgnoreCase("bp27")
                        && AndroidUtils.isTelephonySupported(getActivity()))
                {
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_title", getActivity().getString(R.string.billpay_enrollment_error_title));
                    args.putString("dialog_fragment_message", statusDetail.statusMsg);

                    dialog = (DialogFragment) Fragment.instantiate(getActivity(),
                            ContactUsDialogFragment.class.getName(), args);
                }
                else
                {
                    dialog = dialogFactory.createDialog(statusDetail.statusCode, statusDetail.statusMsg);
                }

                dialog.show(getFragmentManager(), "alert");
            }
        }
        else
        {
            ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle(
                    getString(R.string.billpay_suggest_billers));
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Each resume drops any cached AddBillerOperation response, so a result stored before this
        // screen resumed is not read afterwards.
        restManager.evictResponse(AddBillerOperation.Response.class);

        AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:addbiller:suggestedbillers");

        // Only broadcasters holding USES_REST reach the receiver. It must be unregistered in
        // onPause with the same instance.
        getActivity().registerReceiver(localBillersReceiver, localBillersFilter,
                "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        getActivity().unregisterReceiver(localBillersReceiver);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.view_add_billers_menu, menu);
        // Takes the first item of view_add_billers_menu and shows it only in the get-started flow.
        MenuItem mi = menu.getItem(0);
        if (!searchFlow)
        {
            mi.setVisible(true);
        }
        else
        {
            mi.setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returned = true;
        switch (item.getItemId())
        {
            case R.id.add_biller:
                // Evicts again before opening AddBillerActivity and finishing this screen, so that
                // screen starts without a cached add-biller result.
                restManager.evictResponse(AddBillerOperation.Response.class);
                Intent forward = new Intent(getActivity(), AddBillerActivity.class);
                startActivity(forward);
                getActivity().finish();
                break;

            default:
                // Any other item goes to the superclass, whose result is returned unchanged.
                returned = super.onOptionsItemSelected(item);
                break;
        }
        return returned;
    }

    private class LocalBillersBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // This local shadows the response field, which is updated only on success.
            final LocalBillersOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(),
                    LocalBillersOperation.Response.class);

            // Dismissed before branching, so the progress dialog closes on both success and error.
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS)
            {
                // The outer field is set only on success, so later clicks keep the last good
                // categories after a failed refresh.
                AddLocalBillersFragment.this.response = response;
                suggestedBillers = Arrays.asList(response.localBillers.data.billers);
                // The adapter gets the new list. A failed broadcast leaves the previous list
                // showing.
                adapter.setSuggestedBillers(suggestedBillers);

                if (!searchFlow)
                {
                    // In search flow the error view stays hidden, so it is not updated.
                    checkResponse(response);
                }
            }
            else
            {
                // Any non-success, including a null response, is passed to the response dialog
                // factory.
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getFragmentManager(), "alert");
            }
        }
    }
}
