package com.ralnetra.android.billpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.AddBillerOperation;
import com.ralnetra.android.billpay.rest.BillPayAccountsOperation;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;

/**
 * This activity simply serves as a confirmation page for a billpay add biller.
 * In this class is a BroadcastReceiver for the {@link BillPayAccountsOperation.Response}.
 * If the response is a success the user is sent to the 
 * {@link PaymentDetailsActivity} so they can verify the details of the payment; otherwise an
 * error dialog is shown.
 */
public class AddBillerConfirmationActivity extends DrawerActivity{


    /**
     * Container for makePayment buttons
     */
    private TextView makePayment;
    
    /**
     * Button that takes the user back to the home screen. 
     */
    private Button done;
    
    /**
     * Biller the user just added. 
     */
    private BillerDetail justAddedBiller;
    
    /**
     * Add biller container
     */
    private TextView addBiller;
    
    /**
     * Owned broadcastReceiver for api call
     */
    private BroadcastReceiver billPayAccountsReceiver;
    
    /**
     * Owned intentfilter for api call
     */
    private IntentFilter billPayAccountsFilter;
    
    /**
     * Text view showing the name of the biller that was added
     */
    private TextView billerName;
    
    /**
     * Rest manager is used to refresh/retrieve local cache of data
     */
    private RestManager manager;
    
    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The extras must be present: getExtras() is dereferenced without a check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_biller_comfirmation_activity);
        getSupportActionBar().setTitle(getString(R.string.congratulations));
        Bundle extras = getIntent().getExtras();
        billerName = (TextView) findViewById(R.id.confirmationName);
        done = (Button) findViewById(R.id.done_button);
        addBiller = (TextView) findViewById(R.id.addBillerContainer);
        makePayment = (TextView) findViewById(R.id.makePaymentContainer);
        // The header string is HTML. The biller name is formatted into it first, and Html.fromHtml
        // then parses the combined text.
        billerName.setText(Html.fromHtml(String.format(
                getString(R.string.add_biller_confirmation_header_text), 
                extras.getString("com.ralnetra.android.EXTRA_BILLPAY_BILLER_NAME"))));
        // This key must match the one written by AddBillerConfirmParentActivity, spelling
        // included.
        justAddedBiller = (BillerDetail) extras.getParcelable("com.navyfedral.android.EXTRA_BILLER");
        billPayAccountsReceiver = new BillPayAccountsBroadcastReceiver();
        billPayAccountsFilter = OperationIntentFactory.createIntentFilter(BillPayAccountsOperation.Response.class);
        manager = ((NFCUApplication) getApplicationContext()).getRestManager();
        addBiller.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Drops the cached add-biller response so the new add flow does not start with the
                // previous result cached.
                manager.evictResponse(AddBillerOperation.Response.class);
                Intent intent = new Intent(AddBillerConfirmationActivity.this,
                        AddBillerActivity.class);
                // If AddBillerActivity is already in the task, everything above it, including this
                // screen, is finished, so back cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    
        makePayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // send off call to get bill pay accounts
                Bundle args = new Bundle();  
                args.putString("dialog_fragment_message", 
                        getString(R.string.dialog_progress_retrieving_payment_accounts_text));                 
                DialogFragment dialog =  
                    (DialogFragment) Fragment.instantiate(AddBillerConfirmationActivity.this,  
                    NfcuProgressDialogFragment.class.getName(), args);  
                dialog.show(getSupportFragmentManager(), "progress");  
                // The response is handled by BillPayAccountsBroadcastReceiver, which receives it
                // only while this activity is resumed.
                startService(OperationIntentFactory.createIntent(AddBillerConfirmationActivity.this, 
                        new BillPayAccountsOperation.Request()));
            }
        }); 

        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddBillerConfirmationActivity.this, 
                        HomeDrawerActivity.class);
                // CLEAR_TOP finishes the screens above an existing home activity, removing the
                // add-biller flow from the back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, so returning from payment details records another page view.
        AnalyticsTracker.trackPageView(this, "m:and:bp:addbiller:confirmmodal");
        registerReceiver(billPayAccountsReceiver, billPayAccountsFilter, "com.ralnetra.android.perm.USES_REST",
                null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This must mirror the registration in onResume. Unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(billPayAccountsReceiver);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // super finishes this activity first. Home is then started with CLEAR_TOP, so back leads
        // home rather than to the confirm page.
        super.onBackPressed();
        Intent intent = new Intent(AddBillerConfirmationActivity.this, 
                HomeDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }


    /**
     * Private broadcast receiver for the BillPayAccountsOperation.Request which is made just before the user is sent to the payment details screen.
     * On a successful response the user is forwarded to that screen; otherwise an error dialog is shown. 
     */
    private class BillPayAccountsBroadcastReceiver extends BroadcastReceiver {
     
        /* (non-Javadoc)
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            BillPayAccountsOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(), BillPayAccountsOperation.Response.class);
            // Dismissed before either showing the payment screen or an alert.
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            if(response.getPayload().status ==  Operation.ResponsePayload.Status.SUCCESS){    
                Intent forward = new Intent(AddBillerConfirmationActivity.this, PaymentDetailsActivity.class);
                // Pending payments are read from the RestManager cache under PENDING_PAYMENTS, not
                // from this response.
                forward.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", (Payment[])manager.getData(CacheKey.PENDING_PAYMENTS));
                forward.putExtra("com.navyfedral.android.EXTRA_BILLER", justAddedBiller);
                // The cast selects the Parcelable overload of putExtra for the enum value.
                forward.putExtra("com.navyfedral.android.EXTRA_PAYMENT_TYPE", (Parcelable) PaymentType.REGULARBILLER);
                startActivity(forward);
            } else {
                // show the error dialog for the failed response
                ResponseAlertDialogFactory dialogFactory = new ResponseAlertDialogFactory(AddBillerConfirmationActivity.this);
                DialogFragment dialog = dialogFactory.createDialog(response);
                dialog.show(getSupportFragmentManager(), "alert");
            }
        }  
    }
}
