/*
 * Shows the member's saved bill-pay billers in a sorted list and lets them open a biller's
 * details, delete a biller or start adding one. On each resume the billers are reloaded from the
 * RestManager cache, sorted with a natural alphanumeric comparator and shown through a
 * BillerAdapter. Tapping a row starts BillerPaymentActivityOperation as a service, and
 * BillerPaymentBroadcastReceiver opens either the e-bill or the biller details screen when the
 * response arrives. Deleting goes through DeleteBillerDialogFragment, which records the biller in
 * the shared static billerToDelete and starts DeleteBillerOperation. DeleteBillerBroadcastReceiver
 * then removes that biller from the list and from the cache. Both receivers are registered only
 * between onResume and onPause.
 */
package com.ralnetra.android.billpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.adapter.BillerAdapter;
import com.ralnetra.android.billpay.rest.AddBillerOperation;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.billpay.rest.BillerPaymentActivityOperation;
import com.ralnetra.android.billpay.rest.DeleteBillerOperation;
import com.ralnetra.android.billpay.rest.Ebill;
import com.ralnetra.android.billpay.util.BillPayUtils;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class BillersActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener {
    private static final String TAG = AndroidUtils.createTag(BillersActivity.class);

    public static final int MFA_CHALLENGE_PRODUCTS = 1000;

    private static final String EXTRA_SELECTED_BILLER = "SELECTED_BILLER";
    private static final String EXTRA_SELECTED_EBILL = "SELECTED_EBILL";
    private static final String EXTRA_DELETED_BILLER = "EXTRA_DELETED_BILLER";

    private IntentFilter deleteBillerFilter;
    private IntentFilter billerPaymentActivityFilter;
    private RestManager restManager;

    private BroadcastReceiver deleteBillerReceiver;
    private BroadcastReceiver billerPaymentActivityReceiver;

    private BillerAdapter adapter = null;
    private BillerDetail selectedBiller = null;
    private Ebill selectedEbill = null;
    /**
     * Static so the nested DeleteBillerDialogFragment, which has no reference to this activity,
     * can hand the chosen biller to DeleteBillerBroadcastReceiver. It is also saved and restored
     * with the instance state.
     */
    private static BillerDetail billerToDelete = null;

    private List<BillerDetail> billers;

    /**
     * Starts as an empty array, so findEbill simply finds nothing when the launching intent
     * carries no e-bills.
     */
    private Ebill[] ebills = new Ebill[0];
    private Parcelable[] ebillParcels;

    private LinearLayout noBillersView;
    private ListView list;
    private ResponseAlertDialogFactory dialogFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billpay_biller_selection_view);

        NFCUApplication app = (NFCUApplication) getApplicationContext();
        restManager = app.getRestManager();

        // getParcelableArrayExtra returns a plain Parcelable[], so the loop below casts each
        // element to Ebill one at a time instead of casting the whole array.
        ebillParcels = getIntent().getParcelableArrayExtra("com.navyfedral.android.EXTRA_BILLPAY_EBILLS");

        if (ebillParcels != null) {
            ebills = new Ebill[ebillParcels.length];
            for (int i = 0; i < ebillParcels.length; i++) {
                ebills[i] = (Ebill) ebillParcels[i];
            }
        }

        // Restores the tapped biller and e-bill so a payment-activity response that arrives after
        // recreation can still be routed. Also restores the pending deletion so the delete
        // response can remove the right biller.
        if (savedInstanceState != null) {
            selectedBiller = savedInstanceState.getParcelable(EXTRA_SELECTED_BILLER);
            selectedEbill = savedInstanceState.getParcelable(EXTRA_SELECTED_EBILL);
            billerToDelete = savedInstanceState.getParcelable(EXTRA_DELETED_BILLER);
        }

        getSupportActionBar().setTitle(getString(R.string.billpay_view_billers_text));

        list = (ListView) findViewById(R.id.list);
        noBillersView = (LinearLayout) findViewById(R.id.noBillersView);

        ViewGroup listHeader = (ViewGroup) getLayoutInflater().inflate(R.layout.transfer_account_selection_header_view, null, false);
        ((TextView) listHeader.findViewById(R.id.textView1))
                .setText(getString(R.string.billpay_available_billers_text));
        // The header occupies list position 0 and is added as not selectable, which is why the
        // click handler subtracts one from the position.
        list.addHeaderView(listHeader, null, false);
        // The footer is added as not selectable, so taps on it are not passed to the click
        // handler.
        list.addFooterView(getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, null, false), null, false);

        dialogFactory = new ResponseAlertDialogFactory(this);

        billerPaymentActivityReceiver = new BillerPaymentBroadcastReceiver();
        billerPaymentActivityFilter = OperationIntentFactory.createIntentFilter(BillerPaymentActivityOperation.Response.class);

        deleteBillerReceiver = new DeleteBillerBroadcastReceiver();
        deleteBillerFilter = OperationIntentFactory.createIntentFilter(DeleteBillerOperation.Response.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are registered here and unregistered in onPause, so responses that arrive
        // while the screen is paused are not handled by this activity. The permission string
        // limits delivery to senders that hold the REST permission.
        registerReceiver(billerPaymentActivityReceiver, billerPaymentActivityFilter, "com.ralnetra.android.perm.USES_REST", null);
        registerReceiver(deleteBillerReceiver, deleteBillerFilter, "com.ralnetra.android.perm.USES_REST", null);

        // Billers are re-read from the cache on every resume, so changes made in other screens,
        // such as an added biller, appear when the user returns.
        BillerDetail[] billerArray = (BillerDetail[]) restManager.getData(CacheKey.BILLERS);
        billers = new LinkedList<>(Arrays.asList(billerArray));
        if (billers != null && billers.size() > 0) {
            billers = sortBillers(billers);
        }
        adapter = new BillerAdapter(this, billers);
        list.setAdapter(new DropShadowAdapterDecorator(this, adapter));
        // Only one header is added, so getHeaderViewsCount() is 1 and this test reduces to "no
        // billers". In that case the empty-state view replaces the list.
        if ((billers == null || billers.size() == 0) && list.getHeaderViewsCount() < 2) {
            noBillersView.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                AnalyticsTracker.trackPageView(BillersActivity.this, "m:and:bp:viewbiller:details");
                // Converts the list position to an adapter index to skip the header. For example,
                // tapping the first biller gives position 1, which maps to adapter item 0.
                selectedBiller = (BillerDetail) adapter.getItem(position - 1);
                selectedEbill = null;

                // Only e-billers can have a matching e-bill. If findEbill returns null, the
                // response handler falls back to the plain biller details screen.
                if (selectedBiller.isEBiller) {
                    // find the matching ebill
                    selectedEbill = findEbill(selectedBiller);
                }

                Bundle args = new Bundle();
                args.putString("dialog_fragment_message", getString(R.string.dialog_progress_retrieving_biller_info_text));
                DialogFragment dialog = (DialogFragment)
                        Fragment.instantiate(BillersActivity.this,
                                NfcuProgressDialogFragment.class.getName(), args);
                // The tag "progress" is how both receivers find and dismiss this dialog once a
                // response arrives.
                dialog.show(getSupportFragmentManager(), "progress");

                BillerPaymentActivityOperation.Request request = new BillerPaymentActivityOperation.Request();
                request.billerId = selectedBiller.billerId;
                startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(billerPaymentActivityReceiver);

        unregisterReceiver(deleteBillerReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putParcelable(EXTRA_SELECTED_BILLER, selectedBiller);
        savedInstanceState.putParcelable(EXTRA_SELECTED_EBILL, selectedEbill);
        savedInstanceState.putParcelable(EXTRA_DELETED_BILLER, billerToDelete);
    }

    /**
     * Confirmation dialog for deleting the biller passed in its arguments. It must be shown from a
     * BillersActivity, because the deletion result is delivered to that activity's
     * DeleteBillerBroadcastReceiver.
     */
    public static class DeleteBillerDialogFragment extends PositiveNegativeDialogFragment {

        private BillerDetail biller;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The button texts, message and title are written into the arguments before
            // super.onCreate runs, so they are already there when the base dialog class reads its
            // arguments.
            biller = getArguments().getParcelable("com.navyfedral.android.EXTRA_BILLER");
            getArguments().putString("dialog_fragment_positive_button_text", getString(R.string.yes_text));
            getArguments().putString("dialog_fragment_negative_button_text", getString(R.string.no_text));
            getArguments().putString("dialog_fragment_message", getString(R.string.delete_biller_confirmation_dialog_message));
            getArguments().putString("dialog_fragment_title", getString(R.string.delete_biller_confirmation_dialog_title));
            super.onCreate(savedInstanceState);
        }

        @Override
        public DialogInterface.OnClickListener getPositiveCallback() {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A biller with pending payments is not deleted. Instead, an OK alert explains
                    // why, and no request is sent.
                    if (BillPayUtils.hasPendingPayments(getActivity(), biller)) {
                        Bundle args = new Bundle();
                        args.putString("dialog_fragment_title", getString(R.string.delete_biller_error_pending_title));
                        args.putString("dialog_fragment_message", getString(R.string.delete_biller_error_pending_message));
                        DialogFragment d = (DialogFragment) Fragment.instantiate(getActivity(),
                                OkDialogFragment.class.getName(), args);
                        d.show(getFragmentManager(), "alert");
                    } else {
                        // Set before the request starts so the receiver knows which biller to
                        // remove when the delete succeeds.
                        billerToDelete = biller;
                        Bundle args = new Bundle();
                        args.putString("dialog_fragment_message", getActivity().getString(R.string.delete_biller_progress_dialog));
                        DialogFragment progressDialog = (DialogFragment)
                                Fragment.instantiate(getActivity(),
                                        NfcuProgressDialogFragment.class.getName(), args);
                        progressDialog.show(getFragmentManager(), "progress");

                        DeleteBillerOperation.Request deleteRequest = new DeleteBillerOperation.Request();
                        deleteRequest.billerId = billerToDelete.billerId;
                        deleteRequest.pendingPayments = false;
                        getActivity().startService(OperationIntentFactory.createIntent(
                                getActivity().getApplicationContext(), deleteRequest));
                    }
                }
            };
        }

        @Override
        public DialogInterface.OnClickListener getNegativeCallback() {
            // Returning null gives the "No" button no action beyond what the base dialog does.
            return null;
        }
    }

    /**
     * Shows the deletion progress dialog and starts DeleteBillerOperation for billerToDelete,
     * which must already be non-null.
     */
    private void startDelete() {
        Bundle args = new Bundle();
        args.putString("dialog_fragment_message", getString(R.string.delete_biller_progress_dialog));
        DialogFragment progressDialog = (DialogFragment)
                Fragment.instantiate(this,
                        NfcuProgressDialogFragment.class.getName(), args);
        progressDialog.show(getSupportFragmentManager(), "progress");

        DeleteBillerOperation.Request deleteRequest = new DeleteBillerOperation.Request();
        deleteRequest.billerId = billerToDelete.billerId;
        deleteRequest.pendingPayments = false;
        startService(OperationIntentFactory.createIntent(getApplicationContext(), deleteRequest));
    }

    /**
     * Handles the biller payment-activity response for the row tapped in the list.
     */
    private class BillerPaymentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The response object is fetched from the application-level store by its type rather
            // than read from the broadcast intent.
            BillerPaymentActivityOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), BillerPaymentActivityOperation.Response.class);
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            // On success the e-bill screen is chosen only when the biller is an e-biller and a
            // matching e-bill was found. Otherwise the biller details screen opens. On failure the
            // dialog factory turns the response into an alert.
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {

                if (selectedBiller.isEBiller && selectedEbill != null) {
                    Intent forward = new Intent(context, EBillDetailsActivity.class);
                    forward.putExtra("com.navyfedral.android.EXTRA_BILLER", (Parcelable) selectedEbill);
                    startActivity(forward);
                } else {
                    Intent forward = new Intent(context, BillerDetailsActivity.class);
                    forward.putExtra("com.navyfedral.android.EXTRA_BILLER", (Parcelable) selectedBiller);
                    startActivity(forward);
                }
            } else {
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }
    }

    /**
     * Handles the delete-biller response by updating both the on-screen list and the cached
     * billers.
     */
    private class DeleteBillerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            DeleteBillerOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(), DeleteBillerOperation.Response.class);
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // After removal, the remaining billers are copied into an array and written back
                // under CacheKey.BILLERS. This keeps the next onResume reload consistent with what
                // the user sees. The adapter is then told its data changed.
                billers.remove(billerToDelete);
                BillerDetail[] remainingBillers = new BillerDetail[billers.size()];
                billers.toArray(remainingBillers);
                restManager.put(CacheKey.BILLERS, remainingBillers);
                adapter.notifyDataSetChanged();

                if ((billers == null || billers.size() == 0) && list.getHeaderViewsCount() < 2) {
                    noBillersView.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                }
            } else {
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }
    }

    /**
     * Linear scan that returns the first e-bill whose nested billerDetail has the same billerId as
     * the given biller, or null if none matches.
     */
    private Ebill findEbill(BillerDetail selectedBiller) {

        for (Ebill ebill : ebills) {
            if (ebill.billerDetail.billerId.equals(selectedBiller.billerId)) {
                return ebill;
            }
        }

        return null;
    }

    /**
     * Sorts in place. The items are copied into an ArrayList, sorted there, then written back
     * position by position into the list passed in, and that same list is returned.
     */
    public List<BillerDetail> sortBillers(List<BillerDetail> billers) {
        List<BillerDetail> sorted = new ArrayList<>();
        for (int x = 0; x < billers.size(); x++) {
            sorted.add(billers.get(x));
        }

        Collections.sort(sorted, new AlphaNumCompare());
        for (int y = 0; y < billers.size(); y++) {
            billers.set(y, sorted.get(y));
        }

        return billers;
    }

    /**
     * Natural-order comparator on billerName. Each name is split into alternating runs of digits
     * and non-digits. Digit runs are compared by numeric value, and other runs are compared as
     * text, ignoring case.
     */
    private class AlphaNumCompare implements Comparator<BillerDetail> {
        private boolean isDigit(char c) {
            return ((c >= '0') && (c <= '9'));
        }

        /**
         * Returns the run that starts at index count. The run is either a maximal sequence of
         * ASCII digits or a maximal sequence of non-digits. For example, for "Bill 10x" starting
         * at 0 it returns "Bill ", and starting at 5 it returns "10".
         */
        private String getSection(String s, int length, int count) {
            StringBuilder section = new StringBuilder();
            char c = s.charAt(count);
            section.append(c);

            int i = count + 1;
            if (isDigit(c)) {
                for (; (i < length); i++) {
                    c = s.charAt(i);
                    if (!isDigit(c)) {
                        break;
                    }
                    section.append(c);
                }
            } else {
                for (; (i < length); i++) {
                    c = s.charAt(i);
                    if (isDigit(c)) {
                        break;
                    }
                    section.append(c);
                }
            }
            return section.toString();
        }

        @Override
        public int compare(BillerDetail o1, BillerDetail o2) {
            // instanceof is false for null, so if either name is null the two billers compare as
            // equal.
            if (o1.billerName instanceof String && o2.billerName instanceof String) {
                String s1 = o1.billerName;
                String s2 = o2.billerName;
                int i, marker1, marker2, s1Len, s2Len = 0;
                marker1 = marker2 = 0;
                s1Len = s1.length();
                s2Len = s2.length();

                while (marker1 < s1Len && marker2 < s2Len) {
                    String section1 = getSection(s1, s1Len, marker1);
                    marker1 += section1.length();

                    String section2 = getSection(s2, s2Len, marker2);
                    marker2 += section2.length();

                    // If both sections start with a digit, sort them numerically using
                    // integer subtraction, otherwise use String comparison
                    if (isDigit(section1.charAt(0)) && isDigit(section2.charAt(0))) {
                        // For digit runs, a longer run is the larger number, so "Bill 10" sorts
                        // after "Bill 9" because 2 - 1 = 1. Runs of equal length are compared
                        // digit by digit. Leading zeros count toward the length, so "007" sorts
                        // after "7".
                        i = section1.length() - section2.length();
                        if (i == 0) {
                            int section1Len = section1.length();
                            for (int x = 0; x < section1Len; x++) {
                                i = section1.charAt(x) - section2.charAt(x);
                                if (i != 0) {
                                    return i;
                                }
                            }
                        }
                    } else {
                        // Text runs compare case-insensitively, so "acme" and "ACME" are treated
                        // as equal at this step.
                        i = section1.compareToIgnoreCase(section2);
                    }

                    if (i != 0) {
                        return i;
                    }
                }

                // If we reach this point, then we've run out of string to compare.
                // The longer string is the 'greater' string.
                return s1Len - s2Len;
            }

            // Reached only when a name is null.
            return 0;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.view_add_billers_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returned = true;
        switch (item.getItemId()) {
            // Any cached AddBillerOperation response is evicted first, so AddBillerActivity does
            // not start from the result of an earlier add.
            case R.id.add_biller: {
                NFCUApplication app = (NFCUApplication) getApplicationContext();
                RestManager manager = app.getRestManager();
                manager.evictResponse(AddBillerOperation.Response.class);
                Intent forward = new Intent(this, AddBillerActivity.class);
                startActivity(forward);
                break;
            }
            default: {
                returned = super.onOptionsItemSelected(item);
            }
        }
        return returned;
    }

    @Override
    public void hardStopReached() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogFragment dialog = dialogFactory.createGenericNetworkDialog();
                dialog.show(getSupportFragmentManager(), "alert");
            }
        });
    }
}
