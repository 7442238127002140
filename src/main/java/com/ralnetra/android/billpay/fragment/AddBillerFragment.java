/*
 * Shows three ways to add a biller: search for a company, search for a person, or view suggested
 * local billers. The first two simply open their search screens. The suggestion option reuses a
 * cached LocalBillersOperation response if it succeeded and holds at least one biller. Otherwise
 * it shows a progress dialog and starts the request as a service. A broadcast receiver, registered
 * only between onResume and onPause, waits for the result, dismisses that dialog by its "progress"
 * tag, and then either opens the local billers screen or shows an error dialog.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.activity.AddLocalBillersActivity;
import com.ralnetra.android.billpay.activity.SearchCompanyBillerActivity;
import com.ralnetra.android.billpay.activity.SearchPersonBillerActivity;
import com.ralnetra.android.billpay.rest.LocalBillersOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.NFCUFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;

public class AddBillerFragment extends NFCUFragment
{
    private TextView addCompany;
    private TextView addPerson;
    private TextView suggestBiller;

    /**
     * Created once in onCreate. The same instance is registered in each onResume and unregistered
     * in each onPause, so both calls must use it.
     */
    private BroadcastReceiver localBillersReceiver;
    private IntentFilter localBillersFilter;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localBillersReceiver = new LocalBillersReceiver();
        // Matches the broadcast for a finished LocalBillersOperation. The receiver then reads the
        // result from the response cache, not from the intent.
        localBillersFilter = OperationIntentFactory.createIntentFilter(LocalBillersOperation.Response.class);
    }

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent, so the layout root's layout params are not applied.
        View returned = inflater.inflate(R.layout.add_biller_fragment, null, false);

        addCompany = (TextView)returned.findViewById(R.id.addCompanyContainer);
        addPerson = (TextView)returned.findViewById(R.id.addPersonContainer);
        suggestBiller = (TextView)returned.findViewById(R.id.suggestBillerContainer);

        addCompany.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent forward = new Intent(getActivity(), SearchCompanyBillerActivity.class);
                startActivity(forward);
            }
        });

        addPerson.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent forward = new Intent(getActivity(), SearchPersonBillerActivity.class);
                startActivity(forward);
            }
        });

        suggestBiller.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Reads the last cached response for this operation. It is null when none has been
                // stored.
                LocalBillersOperation.Response response = OperationIntentFactory.getRestResponse(
                        (NFCUApplication) getActivity().getApplicationContext(),
                        LocalBillersOperation.Response.class);

                // The network call is skipped only if a response exists, its payload reports
                // SUCCESS, and it lists at least one biller. A successful but empty list still
                // triggers a fresh request.
                if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS &&
                        response.localBillers.data.billers.length > 0)
                {
                    moveForward();
                }
                else
                {
                    Bundle args = new Bundle();
                    args.putString("dialog_fragment_message", getString(R.string.billpay_loading_suggested_billers));
                    DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(getActivity(),
                            NfcuProgressDialogFragment.class.getName(), args);
                    // The receiver finds and dismisses this dialog through the "progress" tag.
                    progressDialog.show(getFragmentManager(), "progress");

                    LocalBillersOperation.Request request = new LocalBillersOperation.Request();
                    // The request runs in a service, and its result reaches LocalBillersReceiver
                    // as a broadcast.
                    getActivity().startService(OperationIntentFactory.createIntent(getActivity()
                            .getApplicationContext(), request));
                }
            }
        });

        return returned;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        ActionBarActivity activity = (ActionBarActivity) getActivity();
        activity.getSupportActionBar().setTitle(getString(R.string.billpay_add_biller_label));
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackPageView(getActivity(), "m:and:bp:addbiller");

        // Registered with the USES_REST permission, so only broadcasters holding it reach the
        // receiver. Pairs with unregisterReceiver in onPause.
        getActivity().registerReceiver(localBillersReceiver, localBillersFilter,
                "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    public void onPause() {
        super.onPause();

        getActivity().unregisterReceiver(localBillersReceiver);
    }

    private void moveForward()
    {
        Intent forward = new Intent(getActivity(), AddLocalBillersActivity.class);
        // AddLocalBillersFragment reads this extra as searchFlow. It then hides its get-started
        // header and error view, and it stays on the back stack after a biller is chosen.
        forward.putExtra("BILLPAY_ADD_LOCAL_NAV_FROM", true);
        getActivity().startActivity(forward);
    }

    private class LocalBillersReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Dismisses first, so the progress dialog closes on both success and error.
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            LocalBillersOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(),
                    LocalBillersOperation.Response.class);

            // Uses the same test as the click listener, now applied to the freshly cached
            // response.
            if(response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS &&
                    response.localBillers.data.billers.length > 0)
            {
                moveForward();
            }
            else
            {
                ResponseAlertDialogFactory dialogFactory = new ResponseAlertDialogFactory(getActivity());
                DialogFragment dialog;

                // The error dialog is chosen in this order: payload errors, then the first status
                // detail of the local billers data, then a generic network message. For example, a
                // success with zero billers, no errors and no status details ends in the generic
                // network dialog.
                if (response != null && response.getPayload().errors.length > 0)
                {
                    dialog = dialogFactory.createDialog(response);
                }
                else if (response != null && response.localBillers != null && response.localBillers.data != null &&
                        response.localBillers.data.statusDetails.length > 0)
                {
                    dialog = dialogFactory.createDialog(
                            response.localBillers.data.statusDetails[0].statusCode,
                            response.localBillers.data.statusDetails[0].statusMsg);
                }
                else
                {
                    dialog = dialogFactory.createGenericNetworkDialog();
                }

                // The "alert" tag differs from "progress", so the dismissed progress dialog and
                // this one do not collide.
                dialog.show(getFragmentManager(), "alert");
            }
        }
    }
}
