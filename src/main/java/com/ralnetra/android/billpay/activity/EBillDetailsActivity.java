/*
 * Shows one eBill with its pending and past payments in a list, loads older payments a page at a
 * time as the member scrolls, and lets the member mark the eBill as paid or start a payment.
 * onCreate builds the list from two non-selectable header views, the adapter rows, an optional
 * no-activity footer and a footer holding a try-again button; its data comes from the saved
 * Bundle, or else from the intent plus a cached payment-activity response. REST work is started as
 * a service, and each result returns as a broadcast to one of three receivers that are registered
 * only between onResume and onPause. Each receiver dismisses the "progress" dialog and then reads
 * its response from the application. The fields page, loading, hasMore and pageFailed are shared
 * by onScroll, loadMore and the payment receiver, so that scrolling does not ask for a page while
 * one is in flight.
 */
package com.ralnetra.android.billpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.adapter.BillerDetailsPaymentsAdapter;
import com.ralnetra.android.billpay.rest.BillPayAccountsOperation;
import com.ralnetra.android.billpay.rest.BillerPaymentActivityOperation;
import com.ralnetra.android.billpay.rest.Ebill;
import com.ralnetra.android.billpay.rest.FileEbillOperation;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.billpay.rest.UpdateBillerOperation;
import com.ralnetra.android.billpay.view.EBillDetailHeaderView;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.PositiveNegativeDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.rest.RestManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Implements the scroll listener so that reaching the end of the list can fetch the next page of
 * past payments.
 */
public class EBillDetailsActivity extends DrawerActivity implements AbsListView.OnScrollListener
{
  private BillerDetailsPaymentsAdapter adapter = null;
  private Ebill eBill;
  /**
   * Starts empty, but a successful response can replace it with null; addPayments and the footer
   * checks treat null as no payments.
   */
  private Payment[] pendingPayments = new Payment[0];
  private Payment[] pastPayments = new Payment[0];
  private EBillDetailHeaderView header;
  /**
   * True while the last response said it was not the last page, that is, while isLastPageBack was
   * false.
   */
  private boolean hasMore = false;
  /**
   * True from loadMore until the payment receiver handles the reply; the receiver also uses it to
   * decide whether a reply is an appended page or a full reload.
   */
  private boolean loading = false;
  /** Set when a page fails; the next page is asked for only once the member scrolls again. */
  private boolean pageFailed = false;
  private ListView list;
  private View noPaymentActivityView;
  private View securedFooterView;
  private View loadingView;
  private Button tryAgain;
  /**
   * Number of the last page asked for; it survives recreation through the saved state. loadMore
   * increments it before the request, and a failed page decrements it again.
   */
  private int page = 1;
  private BroadcastReceiver paymentActivity;
  private IntentFilter paymentFilter;
  private BroadcastReceiver fileEbill;
  private IntentFilter fileEbillFilter;
  private BroadcastReceiver billPayAccountsReceiver;
  private IntentFilter billPayAccountsFilter;
  private RestManager restManager;
  /**
   * A cached update-biller result; when it succeeded, the header shows a confirmation.
   * startActivity and finish evict it so the confirmation does not come back.
   */
  private UpdateBillerOperation.Response updateResponse;
  private ResponseAlertDialogFactory dialogFactory;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.billpay_ebill_details_view);
    getSupportActionBar().setTitle(getString(R.string.billpay_ebill_subheader_text));

    // Read before the saved-state branch because it is needed in both cases: as the first data
    // only when there is no saved state, and always to decide whether the try-again button is
    // shown.
    BillerPaymentActivityOperation.Response response =
        OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(),
            BillerPaymentActivityOperation.Response.class);

    restManager = ((NFCUApplication) getApplicationContext()).getRestManager();
    updateResponse = restManager.getResponse(UpdateBillerOperation.Response.class);

    // Restores the screen after recreation. The arrays come back typed as Parcelable[], so each
    // element is cast to Payment one at a time instead of casting the whole array.
    if (savedInstanceState != null) {
      eBill = savedInstanceState.getParcelable("com.navyfedral.android.EXTRA_EBILL");
      hasMore = savedInstanceState.getBoolean("com.navyfedral.android.EXTRA_BILLPAY_MORE_ACTIVITY");
      page = savedInstanceState.getInt("com. ralnetra.android.EXTRA_BILLPAY_PAGE_KEY", 1);
      Parcelable[] parcelables = savedInstanceState.getParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PENDING_PAYMENTS");

      if (parcelables != null) {
        pendingPayments = new Payment[parcelables.length];

        for (int i = 0; i < parcelables.length; i++) {
          pendingPayments[i] = (Payment) parcelables[i];
        }
      }

      parcelables = savedInstanceState.getParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS");

      if (parcelables != null) {
        pastPayments = new Payment[parcelables.length];

        for (int i = 0; i < parcelables.length; i++) {
          pastPayments[i] = (Payment) parcelables[i];
        }
      }
    } else {
      eBill = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_BILLER");

      // Only a successful response supplies rows. Otherwise both arrays stay empty and hasMore
      // stays false, so scrolling never pages.
      if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
        pendingPayments = response.paymentActivity.data.pendingPayments;
        pastPayments = response.paymentActivity.data.pastPayments;
        hasMore = !response.paymentActivity.data.isLastPageBack;
      }
    }

    header = new EBillDetailHeaderView(this);
    header.setEbill(eBill);

    // Shows the confirmation only while a successful update result is still cached.
    if (updateResponse != null && updateResponse.updateBiller.status ==
        Operation.ResponsePayload.Status.SUCCESS) {
      header.showConfirmation();
    } else {
      header.hideConfirmation();
    }

    loadingView = getLayoutInflater().inflate(R.layout.billpay_payments_loading_view, null, false);
    noPaymentActivityView =
        getLayoutInflater().inflate(R.layout.billpay_biller_details_no_recent_activity_item_view, null, false);
    list = (ListView) findViewById(R.id.list);
    // The two headers take list positions 0 and 1, which the click listener subtracts to reach
    // adapter items.
    list.addHeaderView(header, null, false);
    list.addHeaderView(setupButtonsHeader(list, eBill), null, false);

    // The no-activity footer is added only when there are no past payments; a later full reload
    // removes it once past payments arrive.
    if (pastPayments == null || pastPayments.length == 0) {
      list.addFooterView(noPaymentActivityView, null, false);
    }

    // The secured footer is meant to stay last, so loadMore removes it and adds it again below the
    // loading view.
    securedFooterView = setupListFooter(list, response);
    list.addFooterView(securedFooterView, null, false);
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Two header views precede the adapter items
        BillerDetailsPaymentsAdapter.Wrapper wrapper =
            (BillerDetailsPaymentsAdapter.Wrapper) adapter.getItem(position - 2);

        // Only pending payments open a detail screen; clicks on past payments do nothing.
        if (wrapper.status == BillerDetailsPaymentsAdapter.Wrapper.Status.PENDING) {
          Intent intent = new Intent(EBillDetailsActivity.this, PendingPaymentsDetailsActivity.class);
          intent.putExtra("com.navyfedral.android.EXTRA_BILLER", eBill.billerDetail);
          intent.putExtra("com.navyfedral.android.EXTRA_EBILL", eBill);
          intent.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENT", wrapper.item);
          startActivity(intent);
        }
      }
    });
    // The adapter starts with the current arrays; the payment receiver later hands it new ones
    // through setPayments.
    adapter = new BillerDetailsPaymentsAdapter(this, pendingPayments, pastPayments);
    list.setAdapter(adapter);
    list.setOnScrollListener(this);

    // The receivers are only created here; onResume registers them and onPause unregisters them.
    paymentActivity = new BillerPaymentBroadcastReceiver();
    paymentFilter = OperationIntentFactory.createIntentFilter(BillerPaymentActivityOperation.Response
        .class);
    fileEbill = new FileEbillBroadcastReceiver();
    fileEbillFilter = OperationIntentFactory.createIntentFilter(FileEbillOperation.Response.class);
    billPayAccountsReceiver = new BillPayAccountsBroadcastReceiver();
    billPayAccountsFilter =
        OperationIntentFactory.createIntentFilter(BillPayAccountsOperation.Response.class);
    dialogFactory = new ResponseAlertDialogFactory(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A broadcast reaches these receivers only if its sender holds the named permission.
    registerReceiver(paymentActivity, paymentFilter, "com.ralnetra.android.perm.USES_REST", null);
    registerReceiver(fileEbill, fileEbillFilter, "com.ralnetra.android.perm.USES_REST", null);
    registerReceiver(billPayAccountsReceiver, billPayAccountsFilter, "com.ralnetra.android.perm.USES_REST", null);
  }

  @Override
  protected void onPause() {
    super.onPause();
    unregisterReceiver(paymentActivity);
    unregisterReceiver(fileEbill);
    unregisterReceiver(billPayAccountsReceiver);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The dialog tagged "icon_key" is dismissed before the superclass saves the fragment state.
    AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(),
        "icon_key");
    super.onSaveInstanceState(outState);
    // These keys must match the ones read back in onCreate, otherwise the restored screen starts
    // empty or on page 1.
    outState.putParcelable("com.navyfedral.android.EXTRA_EBILL", eBill);
    outState.putParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PENDING_PAYMENTS", pendingPayments);
    outState.putParcelableArray("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", pastPayments);
    outState.putBoolean("com.navyfedral.android.EXTRA_BILLPAY_MORE_ACTIVITY", hasMore);
    outState.putInt("com. ralnetra.android.EXTRA_BILLPAY_PAGE_KEY", page);
  }

  /**
   * Builds the bottom footer. Its try-again button is visible only when the first response was
   * missing or failed. A click asks for payment activity with no page number, and because loading
   * is false the receiver treats the reply as a full replacement.
   */
  private View setupListFooter(ListView list, BillerPaymentActivityOperation.Response response) {
    View footer = getLayoutInflater().inflate(R.layout.billpay_biller_details_footer_view, list, false);
    tryAgain = (Button) footer.findViewById(R.id.tryAgainButton);

    tryAgain.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle args = new Bundle();
        args.putString("dialog_fragment_message", getString(R.string
            .dialog_progress_retrieving_bills_and_payments_text));
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(EBillDetailsActivity.this,
            NfcuProgressDialogFragment.class.getName(), args);
        dialog.show(getSupportFragmentManager(), "progress");
        BillerPaymentActivityOperation.Request request = new BillerPaymentActivityOperation.Request();
        request.billerId = eBill.billerDetail.billerId;
        startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
      }
    });

    if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
      tryAgain.setVisibility(View.GONE);
    } else {
      tryAgain.setVisibility(View.VISIBLE);
    }

    return footer;
  }

  /**
   * Builds the button header. Mark-as-paid is enabled when the biller is not automatic, or when it
   * is automatic and the eBill status is Payment_Cancelled. For example, an automatic biller with
   * any other status gets a disabled button with dimmed text and icon.
   */
  private View setupButtonsHeader(ListView list, Ebill ebill) {
    View header = getLayoutInflater().inflate(R.layout.billpay_ebill_details_header_buttons_view,
        list, false);
    View markAsPaid = header.findViewById(R.id.markAsPaidButton);
    TextView markAsPaidText = (TextView) header.findViewById(R.id.markAsPaidText);
    // Index 0 is the drawable at the start of the text, so it is dimmed together with the label.
    Drawable checkMark = markAsPaidText.getCompoundDrawables()[0];

    // Opens the confirmation dialog with only the eBill id; the filing itself starts from the
    // dialog's positive button.
    markAsPaid.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle args = new Bundle();
        args.putString("com.navyfedral.android.EXTRA_EBILL_ID", eBill.eBillId);
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(EBillDetailsActivity.this,
            MarkAsPaidDialogFragment.class.getName(), args);
        dialog.show(getSupportFragmentManager(), "alert");
      }
    });

    if (!ebill.billerDetail.isAutomatic ||
        (ebill.billerDetail.isAutomatic && ebill.eBillStatus == Ebill.EbillStatusType.Payment_Cancelled)) {
      markAsPaid.setEnabled(true);
      markAsPaidText.setAlpha(255);
      checkMark.setAlpha(255);
    } else {
      markAsPaid.setEnabled(false);
      markAsPaidText.setAlpha(100);
      checkMark.setAlpha(100);
    }

    Button makePayment = (Button) header.findViewById(R.id.makePaymentButton);
    // Fetches payment accounts first; BillPayAccountsBroadcastReceiver opens account selection
    // once they arrive.
    makePayment.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle args = new Bundle();
        args.putString("dialog_fragment_message",
            getString(R.string.dialog_progress_retrieving_payment_accounts_text));
        DialogFragment dialog = (DialogFragment) Fragment.instantiate(EBillDetailsActivity.this,
            NfcuProgressDialogFragment.class.getName(), args);
        dialog.show(getSupportFragmentManager(), "progress");
        startService(OperationIntentFactory.createIntent(
            EBillDetailsActivity.this,
            new BillPayAccountsOperation.Request()));
      }
    });

    return header;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // Removing the loading row after a failed page relays the list out and calls onScroll, which
    // must not ask again at once; a scroll by the member does.
    if (scrollState != SCROLL_STATE_IDLE) {
      pageFailed = false;
    }
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                       int totalItemCount) {
    // Asks for more when at most two items remain below the visible ones; header and footer rows
    // count in totalItemCount. For example, with 20 items, 8 visible and 10 first, 20 - 8 - 10 =
    // 2, so a page is requested.
    if (hasMore && !loading && !pageFailed && ((totalItemCount - visibleItemCount) - firstVisibleItem <= 2)) {
      loadMore();
    }
  }

  private void loadMore() {
    // Set before the footers change, so any onScroll call made while they change sees a request
    // already in flight.
    loading = true;
    // The loading row goes in just above the secured footer, so the secured footer stays last.
    list.removeFooterView(securedFooterView);
    list.addFooterView(loadingView, null, false);
    list.addFooterView(securedFooterView, null, false);
    BillerPaymentActivityOperation.Request request = new BillerPaymentActivityOperation.Request();
    // The pre-increment means the page after the current one is asked for: from page 1, the
    // request is for page 2.
    request.pgNumBack = ++page;
    request.billerId = eBill.billerDetail.billerId;
    startService(OperationIntentFactory.createIntent(getApplicationContext(), request));
  }

  /**
   * Appends each new array after the existing one, in order, without removing duplicates. A null
   * new array leaves the old one untouched, and a null old one counts as empty. For example, 3
   * past payments plus 5 new ones give 8, with the old ones first.
   */
  private void addPayments(Payment[] newPendingPayments, Payment[] newPastPayments) {

    if (newPendingPayments != null) {
      ArrayList<Payment> aggregate = new ArrayList<>();
      if (pendingPayments != null) {
        aggregate.addAll(Arrays.asList(pendingPayments));
      }
      aggregate.addAll(Arrays.asList(newPendingPayments));
      pendingPayments = aggregate.toArray(new Payment[0]);
    }

    if (newPastPayments != null) {
      ArrayList<Payment> aggregate = new ArrayList<>();
      if (pastPayments != null) {
        aggregate.addAll(Arrays.asList(pastPayments));
      }
      aggregate.addAll(Arrays.asList(newPastPayments));
      pastPayments = aggregate.toArray(new Payment[0]);
    }
  }

  /**
   * Replaces the eBill and always shows the confirmation; the payment list is not reloaded.
   */
  @Override
  protected void onNewIntent(Intent newIntent) {
    super.onNewIntent(newIntent);
    eBill = newIntent.getParcelableExtra("com.navyfedral.android.EXTRA_BILLER");
    header.setEbill(eBill);
    header.showConfirmation();
  }

  /**
   * Every navigation out of this screen, including the edit, detail and account screens it starts,
   * hides the confirmation and evicts the cached update result, so coming back or recreating does
   * not show it again.
   */
  @Override
  public void startActivity(Intent intent) {
    header.hideConfirmation();
    restManager.evictResponse(UpdateBillerOperation.Response.class);
    super.startActivity(intent);
  }

  /**
   * Clears the confirmation and the cached update result the same way before leaving.
   */
  @Override
  public void finish() {
    header.hideConfirmation();
    restManager.evictResponse(UpdateBillerOperation.Response.class);
    super.finish();
  }

  /**
   * Handles the account fetch started by the make-payment button. On success it opens account
   * selection with the eBill and the pending payments; otherwise it shows an error dialog built
   * from the response.
   */
  private class BillPayAccountsBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      BillPayAccountsOperation.Response response =
          OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(),
              BillPayAccountsOperation.Response.class);
      AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

      if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
        Intent resultIntent = new Intent(EBillDetailsActivity.this, PaymentAccountSelectionActivity.class);
        resultIntent.putExtra("com.navyfedral.android.EXTRA_EBILL", eBill);
        // The cast picks the Parcelable overload of putExtra.
        resultIntent.putExtra("com.navyfedral.android.EXTRA_PAYMENT_TYPE", (Parcelable) PaymentType.EBILL);
        resultIntent.putExtra("com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS", pendingPayments);
        startActivity(resultIntent);
      } else {
        DialogFragment dialog = dialogFactory.createDialog(response);
        dialog.show(getSupportFragmentManager(), "alert");
      }
    }
  }

  /**
   * Handles filing the eBill as paid. On success it returns to the home screen, clearing the
   * activities above it, and finishes this one; on failure it shows an error dialog.
   */
  class FileEbillBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      FileEbillOperation.Response response = OperationIntentFactory
          .getRestResponse((NFCUApplication) context.getApplicationContext(), FileEbillOperation.Response.class);
      AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

      if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
        Intent resultIntent = new Intent(EBillDetailsActivity.this, HomeDrawerActivity.class);
        resultIntent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 4);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(resultIntent);
        finish();
      } else {
        DialogFragment dialog = dialogFactory.createDialog(response);
        dialog.show(getSupportFragmentManager(), "alert");
      }
    }
  }

  /**
   * Handles every payment-activity reply. The loading flag decides whether the reply is a page to
   * append or a full reload from the try-again button.
   */
  class BillerPaymentBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      BillerPaymentActivityOperation.Response response =
          OperationIntentFactory.getRestResponse((NFCUApplication) context.getApplicationContext(),
              BillerPaymentActivityOperation.Response.class);
      AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");

      if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
        // Updated for both kinds of reply, so a full reload can also turn paging on or off.
        hasMore = !response.paymentActivity.data.isLastPageBack;

        if (loading) {
          loading = false;
          list.removeFooterView(loadingView);
          // The loading row is removed before the rows are merged; the page is added after the
          // payments already shown.
          addPayments(response.paymentActivity.data.pendingPayments, response.paymentActivity.data.pastPayments);
        } else {
          // A successful full reload hides try-again and replaces both arrays. The no-activity
          // footer is removed only when past payments now exist, and it is not added back when
          // they are empty.
          tryAgain.setVisibility(View.GONE);
          pendingPayments = response.paymentActivity.data.pendingPayments;
          pastPayments = response.paymentActivity.data.pastPayments;

          if (pastPayments != null && pastPayments.length > 0) {
            list.removeFooterView(noPaymentActivityView);
          }
        }

        // Refreshes the adapter with the merged or the replaced arrays.
        adapter.setPayments(pendingPayments, pastPayments);
      } else {
        // Undoes the increment from loadMore, so the next attempt asks for the same page: if page
        // 2 fails, page goes back to 1 and the next loadMore asks for 2 again. pageFailed holds
        // off the retry until the member scrolls.
        if (loading) {
          loading = false;
          pageFailed = true;
          list.removeFooterView(loadingView);
          page--;
        }

        // Shown for both a failed page and a failed full reload.
        DialogFragment dialog = dialogFactory.createDialog(response);
        dialog.show(getSupportFragmentManager(), "alert");
      }
    }
  }

  /**
   * Dialog to allow a user to file an eBill as paid.
   */
  public static class MarkAsPaidDialogFragment extends PositiveNegativeDialogFragment {

    /**
     * The eBill to file, taken from the fragment arguments set by the mark-as-paid button.
     */
    private String eBillId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
      // The texts are added to the arguments before super.onCreate, so they are in place when the
      // base class runs.
      eBillId = getArguments().getString("com.navyfedral.android.EXTRA_EBILL_ID");
      getArguments().putString("dialog_fragment_positive_button_text",
          getString(R.string.ok_text));
      getArguments().putString("dialog_fragment_negative_button_text",
          getString(R.string.cancel_text));
      getArguments().putString("dialog_fragment_message",
          getString(R.string.dialog_billpay_mark_as_paid_ebill_text));
      getArguments().putString("dialog_fragment_title",
          getString(R.string.dialog_billpay_mark_as_paid_ebill_title));
      super.onCreate(savedInstanceState);
    }

    @Override
    public DialogInterface.OnClickListener getPositiveCallback() {
      // Shows a progress dialog, starts the filing request and closes this dialog; the result
      // arrives at the hosting activity's FileEbillBroadcastReceiver, which dismisses the
      // "progress" dialog.
      return new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Bundle args = new Bundle();
          args.putString("dialog_fragment_message",
              getString(R.string.dialog_progress_filing_ebill_text));
          DialogFragment progressFragment = (DialogFragment) Fragment.instantiate(getActivity(),
              NfcuProgressDialogFragment.class.getName(), args);
          progressFragment.show(getFragmentManager(), "progress");
          FileEbillOperation.Request request = new FileEbillOperation.Request();
          request.eBillId = eBillId;
          getActivity().startService(OperationIntentFactory.createIntent(getActivity()
              .getApplicationContext(), request));
          dismiss();
        }
      };
    }

    @Override
    public DialogInterface.OnClickListener getNegativeCallback() {
      return null;
    }

  }

  /**
   * The edit item opens the update screen, whose result this screen already shows.
   */
  @Override
  public boolean onCreateOptionsMenu(android.view.Menu menu) {
    getMenuInflater().inflate(R.menu.edit_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Any item other than edit goes to the superclass. Edit goes through the overridden
   * startActivity, so the confirmation is hidden and the cached update result is evicted before
   * the update screen opens.
   */
  @Override
  public boolean onOptionsItemSelected(android.view.MenuItem item) {
    if (item.getItemId() != R.id.edit_item) {
      return super.onOptionsItemSelected(item);
    }
    startActivity(new Intent(this, UpdateBillerActivity.class).putExtra("com.navyfedral.android.EXTRA_EBILLER", eBill));
    return true;
  }
}
