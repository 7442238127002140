/*
 * Runs the confirm step of adding a biller: a subclass calls makeMFACall, which starts a risk
 * check service. MFARiskCheckBroadcastReceiver reads the cached result and, on success, starts the
 * add-biller service with addBillerRequest. On error code AA05 it starts MFARiskChallengeActivity
 * instead, and a RESULT_OK return in onActivityResult starts the same add call.
 * AddBillerBroadcastReceiver then caches the returned billers and forwards to
 * AddBillerConfirmationActivity, or finishes or shows an alert on failure. Both receivers listen
 * only between onResume and onPause, and every service call is paired with a progress dialog
 * tagged "progress" that the receivers dismiss.
 */
package com.ralnetra.android.billpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.billpay.rest.AddBillerOperation;
import com.ralnetra.android.billpay.rest.BillPayEligibilityOperation;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.billpay.util.BillPayUtils;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

import java.util.Arrays;

/**
 * Parent activity for the confirmation page of the add biller flow. If the risk check determines 
 * this transaction requires a multifactor authentication, it is kicked out
 * to {@link MFARiskChallengeActivity} which makes the call to initiate a challenge with 
 * the member. The result of that call will be received in this base activity and set the proper
 * state for the risk check. 
 * If risk check hasn't been passed, the call to {@link AddBillerOperation} is not made.
 */
public class AddBillerConfirmParentActivity extends DrawerActivity {

    /** MFA Challenge request code key used with startActivityForResult **/
    public static final int MFA_CHALLENGE_PRODUCTS = 1000;
    
    /** Log tag **/
    private static final String TAG = AndroidUtils.createTag(AddBillerConfirmParentActivity.class);

    /** Filter for receipt of MFA risk check **/
    private IntentFilter mfaRiskCheckFilter;
    
    /** Broadcast receiver for MFA risk check **/
    private BroadcastReceiver mfaRiskCheckReceiver;
    
    /** Broadcast receiver for biller add **/
    private BroadcastReceiver addBillerBroadcastReceiver;
    
    /** Filter for add biller **/
    private IntentFilter addBillerFilter;    
    
    /** Factory for generating error alerts **/
    private ResponseAlertDialogFactory dialogFactory;
    
    /** request object for add billerOperation **/
    protected AddBillerOperation.Request addBillerRequest;
    
    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {    
        super.onCreate(savedInstanceState);    
        // Shared by the risk-check receiver to turn a failed response into an alert dialog.
        dialogFactory = new ResponseAlertDialogFactory(this);
        mfaRiskCheckReceiver= new MFARiskCheckBroadcastReceiver();
        // Each filter is built from a response class, so each receiver hears only broadcasts for
        // its own operation.
        mfaRiskCheckFilter= OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);
        addBillerBroadcastReceiver = new AddBillerBroadcastReceiver();
        addBillerFilter = OperationIntentFactory.createIntentFilter(AddBillerOperation.Response.class);
        // Created empty here and sent as-is by both paths that start the add; its fields, such as
        // billerName read after success, must be filled before the add runs.
        addBillerRequest = new AddBillerOperation.Request();
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The permission argument limits delivery to senders holding that permission; the null
        // handler makes onReceive run on the main thread, which is why it can show dialogs
        // directly.
        registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter, "com.ralnetra.android.perm.USES_REST", null);
        // register local receiver for add biller
        registerReceiver(addBillerBroadcastReceiver, addBillerFilter, "com.ralnetra.android.perm.USES_REST", null);

    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registrations in onResume, so a response that arrives while paused never
        // reaches this activity.
        unregisterReceiver(mfaRiskCheckReceiver);
        unregisterReceiver(addBillerBroadcastReceiver);
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed challenge falls through, leaving the member on this page with no
        // add attempted.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case MFA_CHALLENGE_PRODUCTS:
                    // Same progress text and service start as the risk-check success branch, so a
                    // passed challenge continues exactly like a passed risk check.
                    launchProgressDialog(getString(R.string.adding_biller_progress_text));
                    startService(OperationIntentFactory.createIntent(getApplicationContext(), addBillerRequest));
                    break;
                default:
                    break;
            }
        }
    }  
    
    /**
     * Starts the MFA risk check for adding a biller.
     */
    protected void makeMFACall() {
        launchProgressDialog(getString(R.string.dialog_progress_initiating_add_biller_text));
        // BPADD marks the risk check as a bill pay add; the same type is forwarded to the
        // challenge activity if MFA is required.
        MFARiskCheckOperation.Request request = AndroidUtils.createMFARiskCheckRequest(this,
                MFARiskCheckOperation.Request.TransType.BPADD); 
        startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
    }
    
    /**
     * Shows progress dialog with text.
     * 
     * @param message
     */
    protected void launchProgressDialog(final String message) {
        Bundle args = new Bundle();
        args.putString("dialog_fragment_message", message);
        // Fragment.instantiate attaches the bundle as the fragment's arguments, so the message
        // survives fragment recreation.
        DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(this,
                NfcuProgressDialogFragment.class.getName(), args);
        // The "progress" tag is what both receivers dismiss by, so only one progress dialog should
        // be open per pending call.
        progressDialog.show(getSupportFragmentManager(), "progress");
    }
    
    /**
     * Gets the cached bill pay eligibility response from the OperationIntentFactory and, if it
     * has status details, clears the bill pay eligibility.
     */
    public void ifFirstBillerClearBPE() {
        BillPayEligibilityOperation.Response response = OperationIntentFactory.getRestResponse(
                (NFCUApplication) getApplicationContext(), BillPayEligibilityOperation.Response.class);

        // A missing cached response or an empty statusDetails array leaves the stored eligibility
        // untouched.
        if (response != null && response.billPayEligibility.data.statusDetails.length > 0) {
            BillPayUtils.clearBillPayEligibility(this);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.edit_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean shouldCallSuper = false;
        switch (item.getItemId()) {
            case R.id.edit_item:
                // Finishing returns to the previous screen so the entered biller details can be
                // edited; the item is consumed by returning true.
                finish();
                break;
            default:
                shouldCallSuper = true;
                break;
        }
        // call super's onOptionsItemSelected()
        if (shouldCallSuper) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }    
    
    /**
     * BroadcastReceiver for MFARiskCheckOperation.Response
     */
    private class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Dismissed before anything else so that a new progress dialog launched below does not
            // stack on the old one.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            // The response is read from the application's cache by class, not from the broadcast
            // intent, which is ignored.
            MFARiskCheckOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(), MFARiskCheckOperation.Response.class);

            if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                launchProgressDialog(getString(R.string.adding_biller_progress_text));
                startService(OperationIntentFactory.createIntent(getApplicationContext(), addBillerRequest));
            } else { 
                // Stays null when there is no response or the response lists no errors;
                // TextUtils.equals handles null, so such cases take the alert branch.
                String errorCode = null;
                if (response != null && response.riskCheck.errors.length > 0) {
                    // Only the first error is inspected; any further errors do not affect the
                    // branch taken.
                    errorCode = response.riskCheck.errors[0].errorCode;
                }
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
                }
                if (TextUtils.equals(errorCode, "AA05")) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity");
                    }
                    Log.i(TAG, "NEEDS MFA");
                    Intent forward = new Intent(context, MFARiskChallengeActivity.class);
                    forward.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE",
                            (Parcelable) MFARiskCheckOperation.Request.TransType.BPADD);
                    // The request code brings the challenge result back to onActivityResult, where
                    // RESULT_OK starts the add.
                    startActivityForResult(forward, MFA_CHALLENGE_PRODUCTS);
                } else {
                    DialogFragment dialog = dialogFactory.createDialog(response);
                    dialog.show(getSupportFragmentManager(), "alert");
                }
            } 
        }
    }
 
    /**
     * BroadcastReceiver for the AddBillerOperation.Response
     */
    private class AddBillerBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            AddBillerOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(), AddBillerOperation.Response.class);                   
            
            // Success requires both a response and a SUCCESS status on its addBiller payload.
            if (response != null && response.addBiller.status == Operation.ResponsePayload.Status.SUCCESS) {
                // Runs before setHasBillPayBillers so the eligibility check sees the state from
                // before this add.
                ifFirstBillerClearBPE();
                ((NFCUApplication) getApplication()).getProfileManager().setHasBillPayBillers(true);
                
                // cache the updated list of billers returned by the add
                RestManager restManager = ((NFCUApplication) getApplicationContext()).getRestManager();
                
                // The whole biller list from the add response replaces the cached list, so later
                // screens read it without another fetch.
                restManager.put(CacheKey.BILLERS, response.addBiller.data.billers);
                BillerDetail[] sortedBillers = response.addBiller.data.billers;
                // Arrays.sort on an object array needs BillerDetail to be Comparable; the result
                // relies on that ordering putting the new biller last, and on the response holding
                // at least one biller, for example index 2 of three billers.
                Arrays.sort(sortedBillers);

                // the last biller after sorting is taken as the one just added
                BillerDetail justAddedBiller = sortedBillers[sortedBillers.length - 1];
                Intent forward = new Intent(AddBillerConfirmParentActivity.this,
                        AddBillerConfirmationActivity.class);
                // The display name comes from the request that was sent, not from the returned
                // biller.
                forward.putExtra("com.ralnetra.android.EXTRA_BILLPAY_BILLER_NAME", addBillerRequest.billerName);
                forward.putExtra("com.navyfedral.android.EXTRA_BILLER", justAddedBiller);
                startActivity(forward);
            } else if (response != null && response.addBiller.errors.length > 0){
                
                Operation.ResponsePayload.Error error = response.addBiller.errors[0];
                // Codes in this set end the screen with no dialog; any other first error gets an
                // alert built from the whole response.
                if(Constants.ADD_BILLER_ERROR_CODES.contains(error.errorCode)){
                    finish();
                }else{
                    ResponseAlertDialogFactory df = new ResponseAlertDialogFactory(
                            AddBillerConfirmParentActivity.this);
                    DialogFragment dialog = df.createDialog(response);
                    dialog.show(getSupportFragmentManager(), "alert");
                }
            }else{
                // Reached when there is no response, or the add did not succeed and carries no errors.
                ResponseAlertDialogFactory df = new ResponseAlertDialogFactory(
                        AddBillerConfirmParentActivity.this);
                DialogFragment dialog = df.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            } 
        }
    }
}
