/*
 * Shows the user's scheduled transfers from a cached array, swapping one of four views (loading,
 * tombstone with retry, empty message, or the list) into a single content container. Fetches and
 * deletes run as background REST operations started as services. Their results come back as
 * broadcasts, handled by three receivers that are registered only between onResume and onPause;
 * each receiver reads the stored response from the application and then updates the cache or the
 * view. Edit and cancel actions first check the MFA feature status for member and ACH transfers.
 * When that status is not authenticated, a risk check runs; its outcome either continues the
 * pending action or launches a challenge activity, whose result returns through onActivityResult
 * keyed by mfaRequestCode. Every step that continues after MFA re-reads the transfer from the
 * adapter's open position, so that position must still point at the chosen row.
 */
package com.ralnetra.android.transfers.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.banking.rest.TransactionType;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.mfa.FeatureStatus;
import com.ralnetra.android.manager.mfa.MFAManager;
import com.ralnetra.android.manager.rest.CacheKey;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.model.ProductGroup;
import com.ralnetra.android.transfers.adapter.FutureTransfersMenuAdapter;
import com.ralnetra.android.transfers.rest.FutureTransfersDeleteOperation;
import com.ralnetra.android.transfers.rest.FutureTransfersOperation;
import com.ralnetra.android.transfers.rest.Transfer;
import com.ralnetra.android.transfers.rest.TransferFrequency;
import com.ralnetra.android.transfers.util.TransferDetails;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This screen displays a list of all future transfers the user has scheduled/pending. If there
 * are no transfers, then a view with a message about no transfers is shown. If there is an error retrieving the
 * transfers, a tombstone view is shown to allow the user to try again.
 */
@SuppressLint("SimpleDateFormat")
public class FutureTransfersActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener {

   /**
    * Intent or saved-state key for the row that starts expanded; on a fresh launch the same value
    * also becomes the first visible row.
    */
   public static final String EXTRA_OPEN_POSITION = "com.ralnetra.android.transfers.activity.open_position";

   private static final String TAG = AndroidUtils.createTag(FutureTransfersActivity.class);

   /**
    * Argument key under which the cancel confirmation dialog carries the transfer it will delete
    * when the user confirms.
    */
   private static final String EXTRA_OPEN_TRANSFER = "com.ralnetra.android.transfers.activity.open_transfer";
   private static final String EXTRA_FIRST_POSITION = "com.ralnetra.android.transfers.activity.first_position";

   /**
    * These values are stored in mfaRequestCode and also passed as the request code of the
    * challenge activity, so one number selects the follow-up whether the risk check passes
    * directly or the challenge returns a result.
    */
   private static final int MFA_REQUEST_EDIT = 1000;
   private static final int MFA_REQUEST_CANCEL = 2000;

   private ViewGroup contentView;
   private View loadingView;
   private View tombstoneView;
   private ListView listView;
   private View noFutureTransfersView;
   private View futureTransfersView;

   /**
    * Filters and receivers are created once in onCreate from the response classes, registered in
    * onResume and unregistered in onPause, so responses that arrive while paused are not delivered
    * here; onResume then rebuilds the screen from the cache or the last stored response.
    */
   private IntentFilter futureTransfersFilter;
   private BroadcastReceiver futureTransfersReceiver;
   private IntentFilter futureTransferDeleteFilter;
   private BroadcastReceiver futureTransferDeleteReceiver;
   private IntentFilter mfaRiskCheckFilter;
   private BroadcastReceiver mfaRiskCheckReceiver;

   /** Current request for MFA - each operation requires different after-MFA logic */
   private int mfaRequestCode;

   /** Transaction type of the most recent MFA risk check */
   private MFARiskCheckOperation.Request.TransType mfaTransType;

   /**
    * A value of -1 means no scroll restore for firstPosition and no expanded row for openPosition.
    */
   private int firstPosition = -1;
   private int openPosition = -1;
   private FutureTransfersMenuAdapter adapter;
   private ResponseAlertDialogFactory dialogFactory;
   /**
    * Set to true only by a successful delete in this class; it makes back navigation go to the
    * home screen instead of the previous one.
    */
   private boolean hasEditedOrCancelled = false;

   /**
    * Recorded when a delete starts, so that the delete receiver can drop this exact transfer from
    * the cached array when the server returns status details instead of a fresh list.
    */
   private Transfer deletedTransfer;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.future_transfers_container_view);

      getSupportActionBar().setTitle(R.string.future_transfers_subheader_text);

      this.contentView = (ViewGroup) findViewById(R.id.contentView);

      dialogFactory = new ResponseAlertDialogFactory(FutureTransfersActivity.this);

      futureTransfersReceiver = new FutureTransfersBroadcastReceiver();
      futureTransfersFilter = OperationIntentFactory.createIntentFilter(FutureTransfersOperation.Response.class);

      mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();
      mfaRiskCheckFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);

      futureTransferDeleteReceiver = new DeleteTransferBroadcastReceiver();
      futureTransferDeleteFilter = OperationIntentFactory.createIntentFilter(FutureTransfersDeleteOperation.Response.class);

      // Saved state takes precedence over intent extras. For example, a fresh launch with an open
      // position extra of 3 sets both openPosition and firstPosition to 3, so the expanded row is
      // also scrolled into view.
      if (savedInstanceState != null) {
         firstPosition = savedInstanceState.getInt(EXTRA_FIRST_POSITION, -1);
         openPosition = savedInstanceState.getInt(EXTRA_OPEN_POSITION, -1);
      }
      else if (getIntent().getExtras() != null) {
         openPosition = getIntent().getExtras().getInt(EXTRA_OPEN_POSITION, -1);
         firstPosition = openPosition;
      }

      // initialize future transfers view
      futureTransfersView = getLayoutInflater().inflate(R.layout.future_transfers_view, null);
      listView = (ListView) futureTransfersView.findViewById(R.id.listView);
      // add an empty footer view followed by the account details footer
      listView.addFooterView(new View(this), null, true);
      View footerView = getLayoutInflater().inflate(R.layout.account_details_footer_view, null, false);
      listView.addFooterView(footerView, null, false);

      adapter = new FutureTransfersMenuAdapter(this);
      // The adapter calls these back with the transfer whose menu option was tapped.
      adapter.setOnMenuOptionClickListener(new FutureTransfersMenuAdapter.OnMenuOptionClickListener() {
         @Override
         public void onEditClick(Transfer transfer) {
            // Recorded before any asynchronous step, so whichever path finishes the MFA flow (the
            // risk-check receiver or onActivityResult) knows it should open the edit screen.
            mfaRequestCode = MFA_REQUEST_EDIT;

            // check for the respective MFA (MMT or ACH) before editing the transfer
            MFAManager mfaManager = ((NFCUApplication)getApplication()).getMFAManager();
            // Only member and ACH transfers need a risk check, and only while that type's feature
            // status is not AUTHENTICATED. Any other transfer type, or an already authenticated
            // one, opens the details screen at once.
            if (transfer.transType == TransactionType.MemberTransfer
                  && (mfaManager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.MMT) != FeatureStatus.AUTHENTICATED)) {

               // raise progress dialog
               Bundle progressDialogBundle = new Bundle();
               progressDialogBundle.putString("dialog_fragment_message", getString(R.string.future_transfer_get_details_progress_dialog_text));
               // The dialog is tagged "progress" so that the receivers and onActivityResult can
               // find and dismiss it once the risk check answers.
               DialogFragment progressDialog = (DialogFragment)Fragment.instantiate(FutureTransfersActivity.this.getApplicationContext(), NfcuProgressDialogFragment.class.getName(), progressDialogBundle);
               progressDialog.show(getSupportFragmentManager(), "progress");

               startMFARiskCheckOperation(MFARiskCheckOperation.Request.TransType.MMT);
            }
            else if (transfer.transType == TransactionType.ACHTransfer
                  && (mfaManager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.ACH) != FeatureStatus.AUTHENTICATED)) {
               // raise progress dialog
               Bundle progressDialogBundle = new Bundle();
               progressDialogBundle.putString("dialog_fragment_message", getString(R.string.future_transfer_get_details_progress_dialog_text));
               DialogFragment progressDialog = (DialogFragment)Fragment.instantiate(FutureTransfersActivity.this.getApplicationContext(), NfcuProgressDialogFragment.class.getName(), progressDialogBundle);
               progressDialog.show(getSupportFragmentManager(), "progress");

               startMFARiskCheckOperation(MFARiskCheckOperation.Request.TransType.ACH);
            }
            else {
               startTransferDetailsActivity(transfer);
            }
         }

         @Override
         public void onCancelClick(Transfer transfer) {
            // Nothing asynchronous starts here. The confirmation dialog's positive callback makes
            // the MFA decision, and it relies on this code already being set to cancel.
            mfaRequestCode = MFA_REQUEST_CANCEL;

            // show confirmation dialog fragment
            Bundle bundle = new Bundle();
            // The dialog reads the transfer back from its arguments when the user confirms.
            bundle.putParcelable(EXTRA_OPEN_TRANSFER, transfer);
            DialogFragment dialogFragment = (DialogFragment) Fragment.instantiate(FutureTransfersActivity.this, CancelConfirmDialogFragment.class.getName(), bundle);
            dialogFragment.show(getSupportFragmentManager(), "alert");
         }
      });
      listView.setAdapter(new DropShadowAdapterDecorator(this, adapter));
      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping a row only changes which row is expanded. That stored open position is what
            // the steps after MFA later use to find the transfer.
            adapter.setOpenPosition(position);
         }
      });

      // initialize no future transfers view
      noFutureTransfersView = getLayoutInflater().inflate(R.layout.no_future_transfers_view, null);

      // retry button in the event there's an error retrieving the list
      tombstoneView = getLayoutInflater().inflate(R.layout.tombstone_view, null);
      TextView tombstoneText = (TextView) tombstoneView.findViewById(R.id.message);
      tombstoneText.setText(getString(R.string.login_tombstone_message));
      Button tombstoneButton = (Button) tombstoneView.findViewById(R.id.button);
      tombstoneButton.setVisibility(View.VISIBLE);
      // Retry starts the fetch operation again; its result reaches
      // FutureTransfersBroadcastReceiver, which dismisses this "progress" dialog and shows either
      // the list or the tombstone.
      tombstoneButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Start progress dialog
            Bundle bundle = new Bundle();
            bundle.putString("dialog_fragment_message", getString(R.string.loading_text));

            DialogFragment progressDialog = (DialogFragment)Fragment.instantiate(FutureTransfersActivity.this, NfcuProgressDialogFragment.class.getName(), bundle);
            progressDialog.show(getSupportFragmentManager(), "progress");

            Intent intent = OperationIntentFactory.createIntent(getApplicationContext(), new FutureTransfersOperation.Request());
            startService(intent);
         }
      });

      // initialize loading view
      loadingView = getLayoutInflater().inflate(R.layout.billpay_payments_loading_view, null);
   }

   @Override
   public void onResume() {
      super.onResume();

      AnalyticsTracker.trackPageView(this, "m:and:trnsfr:reviewschtrnsfr");

      // Passing a permission string means only senders holding that permission can deliver these
      // broadcasts.
      registerReceiver(futureTransfersReceiver, futureTransfersFilter, "com.ralnetra.android.perm.USES_REST", null);
      registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter, "com.ralnetra.android.perm.USES_REST", null);
      registerReceiver(futureTransferDeleteReceiver, futureTransferDeleteFilter, "com.ralnetra.android.perm.USES_REST", null);

      // show cached transfers, if available
      RestManager restManager = ((NFCUApplication)getApplicationContext()).getRestManager();
      // Any non-null cache entry goes to setupTransfersView, including an empty array, which then
      // shows the no-transfers view.
      Object transfers = restManager.getData(CacheKey.FUTURE_TRANSFERS);
      if (transfers != null) {
         setupTransfersView();
      }
      else {
         // check if we are in the middle of an operation
         FutureTransfersOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication)getApplicationContext(), FutureTransfersOperation.Response.class);
         if (response != null && (response.scheduledTransfers.status == Operation.ResponsePayload.Status.FAILED)) {
            showView(tombstoneView);
         }
         else {
            showView(loadingView);
         }
      }
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);

      // Scroll position and expanded row are saved so that onCreate can restore both after
      // recreation.
      outState.putInt(EXTRA_FIRST_POSITION, listView.getFirstVisiblePosition());
      outState.putInt(EXTRA_OPEN_POSITION, adapter.getOpenPosition());
   }

   @Override
   public void onPause() {
      super.onPause();

      unregisterReceiver(futureTransfersReceiver);
      unregisterReceiver(mfaRiskCheckReceiver);
      unregisterReceiver(futureTransferDeleteReceiver);

      // save open position for if they come back to this screen
      openPosition = adapter.getOpenPosition();
      // reset first position
      firstPosition = -1;
   }

   @Override
   public void hardStopReached() {
      // The dialog is shown through runOnUiThread because showing a fragment has to happen on the
      // UI thread.
      runOnUiThread(new Runnable() {
         @Override
         public void run() {
            DialogFragment dialogFragment = dialogFactory.createGenericNetworkDialog();
            dialogFragment.show(getSupportFragmentManager(), "alert");
         }
      });
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // A challenge result arrives here under the request code that mfaRequestCode held when the
      // challenge started, so edit and cancel resume separately.
      switch (requestCode) {
         case MFA_REQUEST_EDIT:
            // if check is successful, startTransferDetailsActivity(final Transfer transfer) is called
            if (resultCode == Activity.RESULT_OK) {
               // get progress dialog and dismiss it if necessary
               DialogFragment dialogFragment = (DialogFragment)getSupportFragmentManager().findFragmentByTag("progress");
               if (dialogFragment != null) {
                  // Removing the dialog with commitAllowingStateLoss avoids the exception a normal
                  // commit throws if state has already been saved, which can be the case when a
                  // result is delivered.
                  FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                  transaction.remove(dialogFragment);
                  transaction.commitAllowingStateLoss();
               }
               // The transfer comes from the adapter's current open position, not from the
               // original click, so the row must not have changed while the challenge was showing.
               startTransferDetailsActivity(adapter.getItem(adapter.getOpenPosition()));
            }
            break;

         // This branch does not remove the progress dialog; DeleteTransferBroadcastReceiver
         // dismisses "progress" when the delete response arrives.
         case MFA_REQUEST_CANCEL:
            if (resultCode == Activity.RESULT_OK) {
               startDeleteTransferOperation(adapter.getItem(adapter.getOpenPosition()));
            }
            break;

         default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
      }
   }

   private void setupTransfersView() {
      RestManager restManager = ((NFCUApplication)getApplicationContext()).getRestManager();
      // The cast expects the cache to hold a Transfer array. A length of zero shows the empty view
      // and leaves the adapter untouched.
      Transfer[] transfers = (Transfer[]) restManager.getData(CacheKey.FUTURE_TRANSFERS);
      if (transfers.length == 0) {
         showView(noFutureTransfersView);
      }
      else {
         // The saved open position is passed in so the same row is expanded again after a reload
         // or a resume.
         adapter.setTransfers(transfers, openPosition);

         // set first position
         if (firstPosition > -1) {
            // Only a value restored in onCreate triggers a scroll; onPause resets it to -1 so that
            // later reloads keep the current scroll.
            listView.setSelection(firstPosition);
         }

         showView(futureTransfersView);
      }
   }

   private void showView(View view) {
      // The container always holds exactly one of the four views after this call.
      contentView.removeAllViews();
      contentView.addView(view);
   }

   private void startTransferDetailsActivity(final Transfer transfer) {
      // transDate is parsed as year-month-day. A value that cannot be parsed is logged and
      // replaced by the current date, so the edit screen still opens.
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      Date date;
      try {
         date = sdf.parse(transfer.transDate);
      } catch (ParseException e) {
         Log.e(TAG, "Error parsing date for transfer: " + transfer, e);
         date = new Date();
      }

      TransferDetails transferDetails = new TransferDetails();
      transferDetails.toAccount = transfer.getToAccount();
      transferDetails.fromAccount = transfer.getFromAccount();
      transferDetails.amount = transfer.transAmt;
      transferDetails.transAmountType = transfer.transAmtType;
      transferDetails.transferFrequency = transfer.transFreq;
      // Only twice-monthly transfers fill the two day-of-month fields. Integer.parseInt throws
      // NumberFormatException if either value is not numeric.
      if (transfer.transFreq == TransferFrequency.TwiceMonthly) {
         transferDetails.paymentDay1 = Integer.parseInt(transfer.dayMonth1);
         transferDetails.paymentDay2 = Integer.parseInt(transfer.dayMonth2);
      }
      transferDetails.date = date;

      Intent intent = new Intent(FutureTransfersActivity.this, TransferDetailsEditActivity.class);
      intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_DETAILS", transferDetails);
      intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_ID", transfer.transId);
      // The transfer id and transaction type travel as separate extras next to the details object,
      // because TransferDetails carries neither.
      intent.putExtra("com.ralnetra.android.EXTRA_TRANSFER_TRANSACTION_TYPE", (Parcelable) transfer.transType);

      // if to account is CC, put orig values in intent for comparison
      if (transfer.getToAccount().isCreditCard()) {
         intent.putExtra("com.navyfedral.android.EXTRA_AMOUNT_ORIG", transfer.transAmt);
         intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_AMOUNT_TYPE_ORIG", (Parcelable) transfer.transAmtType);
         intent.putExtra("com.ralnetra.android.EXTRA_TRANSFER_DATE_ORIG", transfer.startDate);
      }

      startActivity(intent);
   }

   private void startDeleteTransferOperation(final Transfer transfer) {
      FutureTransfersDeleteOperation.Request request = new FutureTransfersDeleteOperation.Request();
      request.transType = transfer.transType;
      request.transId = transfer.transId;

      // MC or VS payments use startDate
      if (transfer.toProductGroup == ProductGroup.VS
         || transfer.toProductGroup == ProductGroup.MC) {
         request.transDate = transfer.startDate;
      }
      else {
         request.transDate = transfer.transDate;
      }

      request.transAmt = transfer.transAmt;
      request.transAmtType = transfer.transAmtType;

      request.fromAccountId = transfer.fromAccountId;
      request.toAccountId = transfer.toAccountId;

      // for ACH transfers, set trans freq
      if (transfer.transType == TransactionType.ACHTransfer) {
         // Frequency is set only for ACH transfers; for other types it keeps whatever default the
         // request object has.
         request.transFreq = transfer.transFreq;
      }

      // This is set before the service starts, so it is in place when the delete response
      // broadcast arrives.
      deletedTransfer = transfer;

      // The result comes back only through DeleteTransferBroadcastReceiver, so it is handled only
      // while this activity is between onResume and onPause.
      getApplicationContext().startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
   }

   @Override
   public void onBackPressed() {
      // After a successful delete, back opens the home activity with navigation selection 2 and
      // FLAG_ACTIVITY_CLEAR_TOP, then finishes this screen; otherwise the default back behavior
      // runs.
      if (hasEditedOrCancelled) {
         Intent homeIntent = new Intent(this, HomeDrawerActivity.class);
         homeIntent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 2);
         homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(homeIntent);
         finish();
      }
      else {
         super.onBackPressed();
      }
   }

   private void startMFARiskCheckOperation(MFARiskCheckOperation.Request.TransType transType) {
      // mfa request
      MFARiskCheckOperation.Request mfaRequest = AndroidUtils.createMFARiskCheckRequest(FutureTransfersActivity.this, transType);
      // The type is remembered so that a challenge launched from the risk-check receiver uses the
      // same transaction type that was checked.
      mfaTransType = transType;
      getApplicationContext().startService(OperationIntentFactory.createIntent(getApplicationContext(), mfaRequest));
   }

   private class FutureTransfersBroadcastReceiver extends BroadcastReceiver {

      @Override
      public void onReceive(Context context, Intent intent) {
         // kill progress dialog
         AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

         FutureTransfersOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication)context.getApplicationContext(), FutureTransfersOperation.Response.class);
         // A null response or any non-success status shows the tombstone and an alert built from
         // that response.
         if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
            setupTransfersView();
         }
         else {
            showView(tombstoneView);

            DialogFragment dialogFragment = dialogFactory.createDialog(response);
            dialogFragment.show(getSupportFragmentManager(), "alert");
         }
      }
   }

   private class MFARiskCheckBroadcastReceiver extends  BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         // kill progress dialog
         AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

         MFARiskCheckOperation.Response mfaResponse = OperationIntentFactory.getRestResponse((NFCUApplication)context.getApplicationContext(), MFARiskCheckOperation.Response.class);
         // Success means no challenge is needed. The action recorded in mfaRequestCode then
         // continues on the transfer at the adapter's open position; any other code does nothing.
         if (mfaResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {

            switch (mfaRequestCode) {
               case MFA_REQUEST_EDIT:
                  startTransferDetailsActivity(adapter.getItem(adapter.getOpenPosition()));
                  break;

               case MFA_REQUEST_CANCEL:
                  startDeleteTransferOperation(adapter.getItem(adapter.getOpenPosition()));
                  break;

               default:
                  break;
            }
         }
         else {
            // Only the first error code is looked at. An empty error list leaves it null, which
            // leads to the generic response alert below.
            String errorCode = null;
            if (mfaResponse.riskCheck.errors.length > 0) {
               errorCode = mfaResponse.riskCheck.errors[0].errorCode;
            }

            if (Log.isLoggable(TAG, Log.DEBUG)) {
               Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
            }

            // This specific error code means the member must pass a challenge. The challenge is
            // started for a result under mfaRequestCode, so that onActivityResult can continue the
            // recorded edit or cancel.
            if (TextUtils.equals(errorCode, "AA05")) {
               if (Log.isLoggable(TAG, Log.DEBUG)) {
                  Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity");
               }

               Intent mfaIntent = new Intent(context, MFARiskChallengeActivity.class);
               mfaIntent.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE", (Parcelable) mfaTransType);
               startActivityForResult(mfaIntent, mfaRequestCode);
            }
            else {
               AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

               DialogFragment dialogFragment = dialogFactory.createDialog(mfaResponse);
               dialogFragment.show(getSupportFragmentManager(), "alert");
            }
         }
      }
   }

   private class DeleteTransferBroadcastReceiver extends BroadcastReceiver {
      @Override
      public void onReceive(Context context, Intent intent) {
         // kill progress dialog
         AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

         FutureTransfersDeleteOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication)context.getApplicationContext(), FutureTransfersDeleteOperation.Response.class);
         RestManager restManager = ((NFCUApplication)context.getApplicationContext()).getRestManager();
         if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {

            // A successful delete has two shapes. With no status details, the server's returned
            // transfer list replaces the cache; with status details, deletedTransfer is removed
            // from the cached array on the device.
            if (response.deleteTransfer.data.statusDetails == null || response.deleteTransfer.data.statusDetails.length == 0) {
               // transfer deleted successfully
               restManager.put(CacheKey.FUTURE_TRANSFERS, response.deleteTransfer.data.transfers);
            }
            else {
               Transfer[] transfers = (Transfer[]) restManager.getData(CacheKey.FUTURE_TRANSFERS);
               // The new array is one element shorter, and the loop copies every element that is
               // not equal to deletedTransfer. For example, a cache of A, B, C with B deleted
               // becomes A, C. A cache of one transfer becomes an empty array, which shows the
               // no-transfers view.
               Transfer[] newTransfers = new Transfer[transfers.length - 1];

               //  remove deletedTransfer from the cached list

               if (newTransfers.length > 0) {
                  int i = 0;
                  for (int j=0;j<transfers.length; j++) {
                     if (!(transfers[j].equals(deletedTransfer))) {
                        newTransfers[i] = transfers[j];
                        i++;
                     }
                  }
               }
               restManager.put(CacheKey.FUTURE_TRANSFERS, newTransfers);
            }

            // Delete succeeded
            hasEditedOrCancelled = true;

            // reset open position
            openPosition = -1;

            // openPosition was reset just above so the rebuilt list opens with no expanded row;
            // after a removal the old index could point at a different transfer.
            setupTransfersView();
         }
         else {
            // if delete failed, output alert dialog
            DialogFragment dialogFragment = dialogFactory.createDialog(response);
            dialogFragment.show(getSupportFragmentManager(), "alert");
         }
      }
   }

   /**
    * This static nested fragment is created by Fragment.instantiate with a bundle that already
    * holds the transfer. onCreate adds the title, message and button labels to those same
    * arguments before calling the base onCreate.
    */
   public static class CancelConfirmDialogFragment extends PositiveNegativeDialogFragment {
      @Override
      public void onCreate(Bundle savedInstanceState) {
         getArguments().putString("dialog_fragment_title", getString(R.string.future_transfers_cancel_transfer_dialog_title));
         getArguments().putString("dialog_fragment_message", getString(R.string.future_transfers_cancel_transfer_dialog_text));
         getArguments().putString("dialog_fragment_positive_button_text", getString(R.string.yes_text));
         getArguments().putString("dialog_fragment_negative_button_text", getString(R.string.no_text));
         super.onCreate(savedInstanceState);
      }

      @Override
      public DialogInterface.OnClickListener getPositiveCallback() {
         // Confirming shows a "progress" dialog, then repeats the edit path's MFA decision for
         // this transfer. If a risk check starts, the later delete uses the activity's adapter
         // open position rather than this argument transfer, with mfaRequestCode already set to
         // cancel by onCancelClick.
         return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

               // The application context is cast below to reach the MFA manager and is also used
               // to build the progress dialog.
               final Context context = getActivity().getApplicationContext();

               // start progress dialog
               Bundle progressDialogBundle = new Bundle();
               progressDialogBundle.putString("dialog_fragment_message", getString(R.string.future_transfers_cancel_transfer_progres_dialog_text));
               DialogFragment progressDialog = (DialogFragment)Fragment.instantiate(context, NfcuProgressDialogFragment.class.getName(), progressDialogBundle);
               // The dialog goes into this fragment's manager under the same "progress" tag that
               // the activity's receivers dismiss.
               progressDialog.show(getFragmentManager(), "progress");

               Transfer transfer = (Transfer)getArguments().getParcelable(EXTRA_OPEN_TRANSFER);

               // check for the respective MFA (MMT or ACH) before deleting a transfer
               MFAManager mfaManager = ((NFCUApplication)context).getMFAManager();
               if (transfer.transType == TransactionType.MemberTransfer
                     && (mfaManager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.MMT) != FeatureStatus.AUTHENTICATED)) {

                  ((FutureTransfersActivity)getActivity()).startMFARiskCheckOperation(MFARiskCheckOperation.Request.TransType.MMT);
               }
               else if (transfer.transType == TransactionType.ACHTransfer
                     && (mfaManager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.ACH) != FeatureStatus.AUTHENTICATED)) {

                  ((FutureTransfersActivity)getActivity()).startMFARiskCheckOperation(MFARiskCheckOperation.Request.TransType.ACH);
               }
               else {
                  // start the delete transfer operation
                  ((FutureTransfersActivity)getActivity()).startDeleteTransferOperation(transfer);
               }
            }
         };
      }

      @Override
      public DialogInterface.OnClickListener getNegativeCallback() {
         // No listener is supplied for the negative button, so declining starts no operation.
         return null;
      }
   }
}
