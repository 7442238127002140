/*
 * Builds the biller detail header from a BillerDetail. At construction, init inflates the layout
 * once and caches its child views. Each setBiller call then stores the biller and rewrites the
 * texts, icon visibility and click handlers from it. The icon holder opens an icon key dialog
 * placed at the holder's screen coordinates, and the contact region opens the dialer when
 * telephony is available. The confirmation banner is toggled by showConfirmation and
 * hideConfirmation; its close button also drops the cached biller update response from the
 * RestManager.
 */
package com.ralnetra.android.billpay.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.fragment.IconKeyDialogFragment;
import com.ralnetra.android.billpay.rest.BillerDetail;
import com.ralnetra.android.billpay.rest.UpdateBillerOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.manager.rest.RestManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * View the header at top of biller detail screen with biller name, icon, number and other info.
 */
public class BillerDetailHeaderView extends RelativeLayout {
    /**
     * Log tag used for the warning written when nextPaymentDate cannot be parsed.
     */
    private final static String TAG = AndroidUtils.createTag(BillerDetailHeaderView.class);
    private Context context;
    private ImageView ebillIcon;
    private ImageView recurringIcon;
    private TextView billerName;
    private TextView paymentDueDate;
    private TextView contact;
    private TextView contactPhoneText;
    /**
     * Info icon and flag holder.
     */
    private View iconHolder;

    /**
     * View holding for biller phone number
     */
    private View contactUsClick;

    /**
     * Last biller passed to setBiller; the click listeners read this field when they fire, so they
     * always act on the current biller.
     */
    private BillerDetail biller;

    /**
     * Container for "changes saved" message
     */
    private RelativeLayout confirmationHeader;

    /**
     * Text view for changes saved message
     */
    private TextView confirmationText;

    /**
     * Rest manager for evict cache entries
     */
    private RestManager restManager;

    /**
     * X close button for changing saved message
     */
    private FrameLayout closeConfirmation;

    public BillerDetailHeaderView(Context context) {
        super(context);
        // Assigned before init because init reads this field to reach the RestManager, and that
        // cast requires the application context to be an NFCUApplication.
        this.context = context;
        init();
    }

    public BillerDetailHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public BillerDetailHeaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * Set the biller that populates the detail view layout
     */
    public void setBiller(BillerDetail biller) {
        this.biller = biller;
        populateLayout();
    }

    private void init() {
        restManager = ((NFCUApplication) context.getApplicationContext()).getRestManager();
        // Inflating with attach set to true makes the layout's children children of this view, so
        // the findViewById calls below can find them.
        LayoutInflater.from(getContext()).inflate(R.layout.billpay_biller_details_header_view, this,
                true);

        ebillIcon = (ImageView) findViewById(R.id.ebillImageView);
        recurringIcon = (ImageView) findViewById(R.id.recurringImageView);
        billerName = (TextView) findViewById(R.id.billerTextView);
        paymentDueDate = (TextView) findViewById(R.id.nextPaymentDueDateTextView);
        contact = (TextView) findViewById(R.id.contactTextView);
        contactPhoneText = (TextView) findViewById(R.id.contactPhoneTextView);
        iconHolder = findViewById(R.id.iconHolder);
        contactUsClick = findViewById(R.id.contactUsRegion);
        confirmationHeader = (RelativeLayout) findViewById(R.id.confirmationHeader);
        confirmationText = (TextView) findViewById(R.id.confirmationText);
        closeConfirmation = (FrameLayout) findViewById(R.id.closeConfirmation);
    }

    /**
     * Runs only after biller is set, since every branch dereferences it; each call reassigns
     * visibilities and listeners, so calling setBiller again fully refreshes the header.
     */
    private void populateLayout() {
        DateFormat format = android.text.format.DateFormat.getDateFormat(getContext());
        // Parses the server date in yyyy-MM-dd form; format then renders it in the device's locale
        // date style.
        SimpleDateFormat fromSdf = new SimpleDateFormat("yyyy-MM-dd");
        // Ends up true only when neither icon is shown. Example: a non e-biller sets it true, but
        // if that biller is also recurring or automatic, the next branch resets it to false and
        // the holder stays visible with just the recurring icon.
        boolean hidesInfoIcon = false;

        if (biller.isEBiller) {
            ebillIcon.setVisibility(View.VISIBLE);
        } else {
            ebillIcon.setVisibility(View.GONE);
            hidesInfoIcon = true;
        }

        if (biller.isAutomatic || biller.isRecurring) {
            recurringIcon.setVisibility(View.VISIBLE);
            hidesInfoIcon = false;
        } else {
            recurringIcon.setVisibility(View.GONE);
            /* Neither icon is shown */
            if (hidesInfoIcon) {
                // INVISIBLE keeps the holder's space in the layout, unlike GONE, and no click
                // listener is attached in this case.
                iconHolder.setVisibility(View.INVISIBLE);
            }
        }

        if (!hidesInfoIcon) {
            iconHolder.setVisibility(View.VISIBLE);
            iconHolder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Filled by getLocationOnScreen with the holder's x and y on screen, then
                    // passed to the dialog in its argument bundle.
                    int[] location = new int[] {
                            0, 0
                    };

                    iconHolder.getLocationOnScreen(location);

                    Bundle args = new Bundle();
                    args.putIntArray("com.ralnetra.android.EXTRA_COORDINATES", location);
                    args.putParcelable("com.navyfedral.android.EXTRA_BILLER", biller);

                    IconKeyDialogFragment keyDialog = (IconKeyDialogFragment) Fragment
                            .instantiate(context, IconKeyDialogFragment.class.getName(), args);

                    // This cast requires the view to be created with a FragmentActivity context;
                    // any other context throws ClassCastException when the icon is tapped.
                    keyDialog.show(((FragmentActivity) context).getSupportFragmentManager(),
                            "icon_key");
                }
            });
        }
        billerName.setText(biller.getDisplayNameWithAccountNumber());
        // Inserts the biller name into the localized contact template.
        contact.setText(String.format(getContext().getString(
                R.string.billpay_contact_biller_text), biller.billerName));
        contactPhoneText.setText(biller.phoneNumber);

        // Without telephony, the region is made unclickable and the number is greyed out instead
        // of getting a dial listener.
        if (AndroidUtils.isTelephonySupported(getContext())) {
            contactUsClick.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with a tel: URI opens the dialer with the number filled in
                    // rather than placing the call.
                    Intent callIntent = new Intent(Intent.ACTION_VIEW);
                    callIntent.setData(Uri.parse("tel:" + biller.phoneNumber));
                    getContext().startActivity(callIntent);
                }
            });
        } else {
            contactUsClick.setClickable(false);
            contactPhoneText.setTextColor(getContext().getResources().getColor(
                    R.color.nfcu_dark_grey));
        }

        // On a parse failure only a warning is logged, and the due date text keeps whatever it
        // showed before.
        try {
            paymentDueDate.setText(format.format(fromSdf.parse(biller.nextPaymentDate)));
        } catch (ParseException e) {
            Log.w(TAG, "Problems parsing nextPaymentDate field '" + biller.nextPaymentDate + "'");
        }

        // Only the banner text is set here; whether the banner is visible is left to
        // showConfirmation and hideConfirmation.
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
