/*
 * Fills the e-bill detail header from an Ebill and its BillerDetail. At construction, init
 * inflates the layout and caches the child views. Each setEbill call stores the e-bill and writes
 * the biller name, dollar amounts, formatted dates and icon visibility. Tapping the icon holder
 * opens an icon key dialog at the holder's screen position. The confirmation banner is shown or
 * hidden through showConfirmation and hideConfirmation, and its close button also evicts the
 * cached biller update response from the RestManager.
 */
package com.ralnetra.android.billpay.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.fragment.IconKeyDialogFragment;
import com.ralnetra.android.billpay.rest.Ebill;
import com.ralnetra.android.billpay.rest.UpdateBillerOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.manager.rest.RestManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * View the header at top of Ebill details screen with biller, amounts, icons, dates and other info.
 */
public class EBillDetailHeaderView extends RelativeLayout {
    /**
     * Log tag used for warnings about unparseable due and earliest payment dates.
     */
    private final static String TAG = AndroidUtils.createTag(EBillDetailHeaderView.class);

    /**
     * Context
     */
    private Context context;

    /**
     * TextView with biller name
     */
    private TextView biller;

    /**
     * TextView with amount
     */
    private TextView amount;

    /**
     * TextView with balance of ebill
     */
    private TextView currentBalance;

    /**
     * TextView with minimum payment
     */
    private TextView minimumPayment;

    /**
     * TextView with minimum payment date
     */
    private TextView minimumPaymentDate;

    /**
     * TextView with earliest payment date.
     */
    private TextView earliestPaymentDate;

    /**
     * Holder for the e-bill and recurring payment icons
     */
    private ViewGroup iconHolder;

    /**
     * ImageView holding an e-bill icon
     */
    private ImageView ebillIcon;

    /**
     * ImageView holding a recurring payment icon
     */
    private ImageView recurringIcon;

    /**
     * Rest manager for evict cache entries
     */
    private RestManager restManager;

    /**
     * Container for "changes saved" message
     */
    private RelativeLayout confirmationHeader;

    /**
     * X close button for changing saved message
     */
    private FrameLayout closeConfirmation;

    /**
     * Text view for changes saved message
     */
    private TextView confirmationText;

    /**
     * e-bill header info
     */
    private Ebill ebill;

    public EBillDetailHeaderView(Context context) {
        super(context);
        // Assigned before init because init reads this field to reach the RestManager.
        this.context = context;
        init();
    }

    public EBillDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EBillDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Set the e-bill that populates the header layout
     */
    public void setEbill(Ebill ebill) {
        // populateHeader dereferences both ebill and ebill.billerDetail, so neither may be null;
        // calling setEbill again refreshes every field.
        this.ebill = ebill;
        populateHeader();
    }

    /**
     * Initialize all of the view elements
     */
    protected void init() {
        // The cast requires the application context to be an NFCUApplication.
        restManager = ((NFCUApplication) context.getApplicationContext()).getRestManager();
        // Attaching to this view lets the findViewById calls below find the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.billpay_ebill_details_header_view, this,
                true);

        ebillIcon = (ImageView) findViewById(R.id.ebillImageView);
        recurringIcon = (ImageView) findViewById(R.id.recurringImageView);
        iconHolder = (ViewGroup) findViewById(R.id.iconHolder);
        biller = (TextView) findViewById(R.id.billerTextView);
        amount = (TextView) findViewById(R.id.amountTextView);
        currentBalance = (TextView) findViewById(R.id.currentBalanceTextView);
        minimumPayment = (TextView) findViewById(R.id.minimumPaymentDueTextView);
        minimumPaymentDate = (TextView) findViewById(R.id.paymentDueDateTextView);
        earliestPaymentDate = (TextView) findViewById(R.id.earliestPaymentDueDateTextView);
        confirmationHeader = (RelativeLayout) findViewById(R.id.confirmationHeader);
        confirmationText = (TextView) findViewById(R.id.confirmationText);
        closeConfirmation = (FrameLayout) findViewById(R.id.closeConfirmation);
    }

    /**
     * Populates Ebill header info with values
     */
    private void populateHeader() {
        // Fixed pattern with a literal dollar sign, thousands grouping and exactly two decimals,
        // whatever the locale; for example, 1234.5 renders as $1,234.50.
        DecimalFormat currencyFormatter = new DecimalFormat("$#,##0.00");
        DateFormat format = android.text.format.DateFormat.getDateFormat(context);
        // Parses server dates in yyyy-MM-dd form before they are reformatted in the device's
        // locale date style.
        SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd");

        // The two icons are toggled independently; this method never changes the holder's own
        // visibility and sets its click listener on every call, even when both icons are GONE.
        if (ebill.billerDetail.isEBiller) {
            ebillIcon.setVisibility(View.VISIBLE);
        } else {
            ebillIcon.setVisibility(View.GONE);
        }

        if (ebill.billerDetail.isAutomatic || ebill.billerDetail.isRecurring) {
            recurringIcon.setVisibility(View.VISIBLE);
        } else {
            recurringIcon.setVisibility(View.GONE);
        }

        iconHolder.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filled by getLocationOnScreen with the holder's x and y on screen, then handed
                // to the dialog in its argument bundle.
                int[] location = new int[] {
                        0, 0
                };

                iconHolder.getLocationOnScreen(location);

                Bundle args = new Bundle();
                args.putIntArray("com.ralnetra.android.EXTRA_COORDINATES", location);
                args.putParcelable("com.navyfedral.android.EXTRA_BILLER", ebill.billerDetail);

                IconKeyDialogFragment keyDialog = (IconKeyDialogFragment) Fragment
                        .instantiate(context, IconKeyDialogFragment.class.getName(), args);

                // This cast requires a FragmentActivity context; any other context throws
                // ClassCastException when the icons are tapped.
                keyDialog.show(((FragmentActivity) context).getSupportFragmentManager(),
                        "icon_key");
            }
        });

        biller.setText(ebill.billerDetail.getDisplayNameWithAccountNumber());
        // The amount due, balance and minimum due all go through the same dollar formatter.
        amount.setText(currencyFormatter.format(ebill.amountDue));
        currentBalance.setText(currencyFormatter.format(ebill.balance));
        minimumPayment.setText(currencyFormatter.format(ebill.minAmountDue));

        // Each date is parsed in its own try block, so a bad dueDate still lets
        // earliestPaymentDate display; a field that fails to parse keeps its previous text.
        try {
            minimumPaymentDate.setText(format.format(fromSdf.parse(ebill.dueDate)));
        } catch (ParseException e) {
            Log.w(TAG, "Problems parsing dueDate field '" + ebill.dueDate + "'");
        }

        try {
            // The earliest payment date comes from the biller detail, not from the e-bill itself.
            earliestPaymentDate.setText(format.format(fromSdf.parse(ebill.billerDetail.earliestPaymentDate)));
        } catch (ParseException e) {
            Log.w(TAG, "Problems parsing earliestPaymentDate field '" +
                    ebill.billerDetail.earliestPaymentDate + "'");
        }

        // Only the banner text is set here; the banner stays hidden or shown until
        // showConfirmation or hideConfirmation is called.
        confirmationText.setText(context.getString(R.string.biller_update_confirmation));
        closeConfirmation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                /* Evict the cached update response before hiding the banner */
                restManager.evictResponse(UpdateBillerOperation.Response.class);
                hideConfirmation();
            }
        });
    }
    
    /**
     * Hides confirmation banner
     */
    public void hideConfirmation() {
        confirmationHeader.setVisibility(View.GONE);
    }

    /**
     * Shows confirmation banner
     */
    public void showConfirmation() {
        confirmationHeader.setVisibility(View.VISIBLE);
    }
}
