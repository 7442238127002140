/*
 * Shows the member's past bill payments in a list and loads older pages as the member scrolls near
 * the end. The first page comes from the cached PaymentActivityOperation response. Each later page
 * is asked for by starting the REST service, and the answer comes back as a broadcast to an inner
 * receiver, which appends the rows and clears the loading state. The payments, page number and
 * more-pages flag are saved across recreation. The receiver listens only between onResume and
 * onPause.
 */
package com.ralnetra.android.billpay.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.adapter.RecentPaymentsAdapter;
import com.ralnetra.android.billpay.rest.Payment;
import com.ralnetra.android.billpay.rest.PaymentActivityOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.DropShadowAdapterDecorator;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.home.activity.DrawerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentPaymentsActivity  extends DrawerActivity implements AbsListView.OnScrollListener {
    private static final String EXTRA_BILLPAY_PAYMENTS = "com.navyfedral.android.EXTRA_BILLPAY_PAYMENTS";
    private static final String EXTRA_BILLPAY_MORE_ACTIVITY= "com.navyfedral.android.EXTRA_BILLPAY_MORE_ACTIVITY";
    private static final String EXTRA_PAGE_KEY = "com. snavyfederal.android.EXTRA_PAGE_KEY";

    /**
     * All rows shown so far, in page order; addPayments swaps in a new, longer array rather than
     * changing this one in place.
     */
    private Payment payments[] = new Payment[]{ };
    private boolean loading = false;
    /** Set when a page fails; the next page is asked for only once the member scrolls again. */
    private boolean pageFailed = false;
    /**
     * True while the server has not marked the last page; both onResume and onScroll check it
     * before loading.
     */
    private boolean hasMore = false;
    /**
     * Number of the last page asked for. Page 1 is the one already in the cached response, so the
     * first loadMore asks for page 2.
     */
    private int page = 1;
    private View loadingView;
    private View securedFooterView;
    private ListView list;
    private RecentPaymentsAdapter paymentsAdapter;
    private BroadcastReceiver paymentActivityReceiver;
    private IntentFilter paymentActivityFilter;

    @Override
    protected void onCreate ( Bundle savedInstanceState ){
        super.onCreate( savedInstanceState );
        setContentView(R.layout.billpay_recent_payments_view);

        getSupportActionBar().setTitle(getString(R.string.billpay_recent_payments_subheader_text));

        list = (ListView)findViewById(R.id.list);

        loadingView = getLayoutInflater().inflate(R.layout.billpay_payments_loading_view, null, false);
        securedFooterView = getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, null, false);

        // The secured footer goes in before setAdapter, as older ListView versions require for
        // footers.
        list.addFooterView(securedFooterView, null, false);

        // Reads the first page from the application's cache; it is used only on a fresh start.
        PaymentActivityOperation.Response response  = OperationIntentFactory.getRestResponse((NFCUApplication)this.getApplication(), PaymentActivityOperation.Response.class);

        if(savedInstanceState == null){
            // isLastPageBack true means there are no older pages, so hasMore is its opposite.
            hasMore = response.paymentActivity.data.isLastPageBack ? false : true;
            payments = response.paymentActivity.data.pastPayments;
        }else{
            // On recreation the saved state wins over the cached response, so pages loaded earlier
            // are kept.
            hasMore = savedInstanceState.getBoolean(EXTRA_BILLPAY_MORE_ACTIVITY, false);
            page = savedInstanceState.getInt(EXTRA_PAGE_KEY, 1);
            // The array comes back typed Parcelable[], so each element is cast one at a time into
            // a new Payment[].
            Parcelable[] temps = savedInstanceState.getParcelableArray(EXTRA_BILLPAY_PAYMENTS);
            payments = new Payment[temps.length];
            for(int i=0; i<temps.length; ++i){
                payments[i] = (Payment)temps[i];
            }
        }

        paymentsAdapter = new RecentPaymentsAdapter(this);
        paymentsAdapter.setPayments(payments);

        // The list sees only the drop-shadow wrapper, while updates go through paymentsAdapter.
        list.setAdapter(new DropShadowAdapterDecorator(this, paymentsAdapter));

        list.setOnScrollListener(this);

        paymentActivityReceiver = new PaymentActivityBroadcastReceiver();
        paymentActivityFilter = OperationIntentFactory.createIntentFilter(PaymentActivityOperation.Response.class);
    }

    @Override
    protected void onResume(){
        super.onResume();

            // Only senders holding the USES_REST permission can deliver to this receiver.
            registerReceiver(paymentActivityReceiver, paymentActivityFilter, "com.ralnetra.android.perm.USES_REST", null);

            // With ten or fewer payments shown, the next page is asked for without waiting for a
            // scroll. The loading flag stops a resume during a request from sending a second one.
            if((payments.length <= 10) && hasMore && !loading){
                loadMore();
            }
    }

    @Override
    protected void onPause(){
        super.onPause();
            // Paired with the registration in onResume; a response broadcast while paused is not
            // received here.
            unregisterReceiver(paymentActivityReceiver);
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ){
        super.onSaveInstanceState(outState);
        // Saves the whole list loaded so far, not just the first page, with page and hasMore so
        // paging resumes where it stopped.
        outState.putParcelableArray(EXTRA_BILLPAY_PAYMENTS, payments);
        outState.putBoolean(EXTRA_BILLPAY_MORE_ACTIVITY, hasMore);
        outState.putInt(EXTRA_PAGE_KEY, page);
    }

    @Override
    public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount ){
        int moreToLoadCount = 2;
        // Rows left below the visible window are total minus visible minus first. For example, 20
        // rows with 8 visible from row 10 leaves 2, which is within moreToLoadCount, so the next
        // page loads; pageFailed holds this off after a failure.
        if(hasMore && !loading && !pageFailed && (((totalItemCount-visibleItemCount)-firstVisibleItem) <= moreToLoadCount)){
            loadMore();
        }
    }

    @Override
    public void onScrollStateChanged( AbsListView view, int scrollState ){
        // Removing the loading row after a failed page relays the list out and calls onScroll, which
        // must not ask again at once; a scroll by the member does.
        if(scrollState != SCROLL_STATE_IDLE){
            pageFailed = false;
        }
    }

    private void loadMore(){
        // Blocks duplicate requests from repeated scroll callbacks. The receiver clears it when a
        // response arrives.
        loading = true;
        // The secured footer is taken off and put back so the loading row sits between the
        // payments and the secured footer.
        list.removeFooterView(securedFooterView);
        list.addFooterView(loadingView,null,false);
        list.addFooterView(securedFooterView, null, false);
        PaymentActivityOperation.Request request = new PaymentActivityOperation.Request();
        // Pre-increment: with page 1 shown, the request asks for page 2. A failed response steps
        // page back to 1, so the retry asks for page 2 again.
        request.pgNumBack = ++page;
        startService(OperationIntentFactory.createIntent(this.getApplicationContext(), request));
    }


    /**
     * Appends a page after the current rows in a new array; a null page leaves the list as it is.
     * For example, 10 shown plus 5 received gives 15, in that order.
     */
    private void addPayments(Payment[] newPayments) {
        if (newPayments != null) {
            List<Payment> aggregate = new ArrayList<Payment>();
            aggregate.addAll(Arrays.asList(payments));
            aggregate.addAll(Arrays.asList(newPayments));
            payments = aggregate.toArray(new Payment[] {});
        }
    }

    /**
     * Reads the response from the application's cache rather than from the intent. It runs on the
     * main thread, since it is registered without a handler, so it can touch the list directly.
     */
    private class PaymentActivityBroadcastReceiver extends BroadcastReceiver {

            @Override
            public void onReceive(Context context, Intent intent) {
                final PaymentActivityOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication)context.getApplicationContext(), PaymentActivityOperation.Response.class);
                if (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                        // hasMore follows the server's last-page flag, and the new rows are
                        // appended and handed to the adapter.
                        hasMore = !response.paymentActivity.data.isLastPageBack;
                        addPayments(response.paymentActivity.data.pastPayments);
                        paymentsAdapter.setPayments(payments);
                } else {
                        // The page number is undone, and pageFailed keeps onScroll from retrying
                        // until the member scrolls again.
                        --page;
                        pageFailed = true;
                }
                loading = false;
                // The loading row goes in both outcomes; removing it relays the list, which is the
                // onScroll call that onScrollStateChanged guards against.
                list.removeFooterView(loadingView);
            }

    }
}
