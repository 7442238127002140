/*
 * An abstract account-details header that inflates one shared layout and keeps references to its
 * parts: a main balance area, eight detail rows (label, extra label, value and CR marker each), a
 * payment button and a footer. Each constructor stores the context, and the FragmentActivity one
 * also stores the activity and its fragment manager, before calling init(). init() inflates the
 * layout, builds the formatters, looks up every view and then wires the payment button. Subclasses
 * implement populate() and use the shared helpers to fill rows. The payment click reads the
 * account field, so that field must be set by populate or populateDefault before the button is
 * pressed.
 */
package com.ralnetra.android.banking.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.activity.HomeLoansDetailsActivity;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.ContactUsDialogFragment;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.transfers.rest.TransferEligibleAccountsOperation;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

public abstract class AccountDetailHeaderBaseView  extends RelativeLayout {
	public static final String TAG = AccountDetailHeaderBaseView.class.getSimpleName();
	
	/**
	 * Kept for resource, string and service access; the FragmentActivity constructor sets it to
	 * that activity, which the mortgage branch of the payment click needs.
	 */
	public Context context;
	/**
	 * Shared money formatter built in init(); helpers pass it negative amounts either as they are
	 * or as their magnitude.
	 */
	NumberFormat currency;
    /**
     * Device date format from the user's settings, used to show dates parsed by fromSdf.
     */
    private DateFormat format;
    /**
     * Parses incoming dates in year-month-day form before they are reformatted with format.
     */
    private SimpleDateFormat fromSdf;
    
    /**
     * Stored by populateDefault, even when null, and read later by the payment click listener.
     */
    public Account account;
    
    public int positiveGreenColor;
    public int negativeRedColor;
    
    protected Button makePayment;
    
    private RelativeLayout headerLayout;
    private View mainDetailsLayout;
    private View mainDetailsDropShadow;
    
    public TextView accountLabel;
    public TextView mainLabel;
    public TextView mainValue;
    public TextView mainCR;
    public ImageView selectionKarat;
    
    public RelativeLayout line1Layout;
    public TextView line1Label;
    public TextView line1LabelExtra;
    public TextView line1Value;
    public TextView line1CR;
    
    public RelativeLayout line2Layout;
    public TextView line2Label;
    public TextView line2LabelExtra;
    public TextView line2Value;
    public TextView line2CR;
    
    public RelativeLayout line3Layout;
    public TextView line3Label;
    public TextView line3LabelExtra;
    public TextView line3Value;
    public TextView line3CR;
    
    public RelativeLayout line4Layout;
    public TextView line4Label;
    public TextView line4LabelExtra;
    public TextView line4Value;
    public TextView line4CR;
    
    public RelativeLayout line5Layout;
    public TextView line5Label;
    public TextView line5LabelExtra;
    public TextView line5Value;
    public TextView line5CR;
    
    public RelativeLayout line6Layout;
    public TextView line6Label;
    public TextView line6LabelExtra;
    public TextView line6Value;
    public TextView line6CR;
    
    public RelativeLayout line7Layout;
    public TextView line7Label;
    public TextView line7LabelExtra;
    public TextView line7Value;
    public TextView line7CR;
    
    public RelativeLayout line8Layout;
    public TextView line8Label;
    public TextView line8LabelExtra;
    public TextView line8Value;
    public TextView line8CR;
    
    public TextView footer;
    
    public RelativeLayout detailsLayout;
    /**
     * Set only by the FragmentActivity constructor or setInfoPopupInformation; the payment dialogs
     * are shown on it, so views built from a plain Context need setInfoPopupInformation first.
     */
    public FragmentManager fragmentManager;
    /**
     * Set only by the FragmentActivity constructor; the payment click passes it to
     * OperationIntentFactory.
     */
    public Activity activity;
    
    /**
     * Defaults that setInfoPopupInformation replaces.
     */
    public int infoDialogTitleId  = R.string.available_vs_current_dialog_title;
	public int infoDialogMessageId = R.string.available_vs_current_dialog_text;
	
    /**
     * Standard View constructors; unlike the FragmentActivity one, these leave fragmentManager and
     * activity unset.
     */
    public AccountDetailHeaderBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

    public AccountDetailHeaderBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

    public AccountDetailHeaderBaseView(Context context) {
		super(context);
		this.context = context;
		init();
	}
    
    /**
     * Stores the fragment manager and activity before init() so the payment listener wired there
     * has them.
     */
    public AccountDetailHeaderBaseView(FragmentActivity activity) {
		super(activity);
		this.fragmentManager = activity.getSupportFragmentManager();
		this.context = activity;
		this.activity = activity;
		
		init();
	}
    
    /**
     * Inflating with attachToRoot true adds the layout's views under this view, which is why the
     * findViewById calls below work on this; it must come first.
     */
    protected void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.account_details_header_view, this, true);

		// The sign goes in front of the symbol, so 1234.5 becomes "$1,234.50" and -1234.5 becomes
		// "-$1,234.50".
		currency = new DecimalFormat("$#,##0.00");

        format = android.text.format.DateFormat.getDateFormat(getContext());
        fromSdf = new SimpleDateFormat("yyyy-MM-dd");
        
        // Colours are resolved once, here, so subclasses can apply them without looking them up
        // again.
        positiveGreenColor = context.getResources().getColor(R.color.nfcu_green);
        negativeRedColor = context.getResources().getColor(R.color.nfcu_red);
        
        headerLayout = (RelativeLayout)findViewById(R.id.mainBalanceLayout);
        mainDetailsLayout = findViewById(R.id.mainDetailsLayout);
        mainDetailsDropShadow = findViewById(R.id.mainDetailsLayoutDropShadow);
        
        line1Layout = (RelativeLayout)findViewById(R.id.line1Layout);
        line2Layout = (RelativeLayout)findViewById(R.id.line2Layout);
        line3Layout = (RelativeLayout)findViewById(R.id.line3Layout);
        line4Layout = (RelativeLayout)findViewById(R.id.line4Layout);
        line5Layout = (RelativeLayout)findViewById(R.id.line5Layout);
        line6Layout = (RelativeLayout)findViewById(R.id.line6Layout);
        line7Layout = (RelativeLayout)findViewById(R.id.line7Layout);
        line8Layout = (RelativeLayout)findViewById(R.id.line8Layout);
        detailsLayout = (RelativeLayout)findViewById(R.id.detailsLayout);
        
        accountLabel = (TextView)findViewById(R.id.accountLabelTextView);
        
        mainLabel = (TextView)findViewById(R.id.mainLabelTextView);
        mainValue = (TextView)findViewById(R.id.mainValueTextView);
        mainCR = (TextView)findViewById(R.id.mainCRTextView);
        selectionKarat = (ImageView) findViewById(R.id.selectionKarat);

        line1Label = (TextView)findViewById(R.id.line1LabelTextView);
        line1LabelExtra = (TextView)findViewById(R.id.line1LabelExtraTextView);
        line1Value = (TextView)findViewById(R.id.line1ValueTextView);
        line1CR = (TextView)findViewById(R.id.line1CRTextView);

        line2Label = (TextView)findViewById(R.id.line2LabelTextView);
        line2LabelExtra = (TextView)findViewById(R.id.line2LabelExtraTextView);
        line2Value = (TextView)findViewById(R.id.line2ValueTextView);
        line2CR = (TextView)findViewById(R.id.line2CRTextView);
        
        line3Label = (TextView)findViewById(R.id.line3LabelTextView);
        line3LabelExtra = (TextView)findViewById(R.id.line3LabelExtraTextView);
        line3Value = (TextView)findViewById(R.id.line3ValueTextView);
        line3CR = (TextView)findViewById(R.id.line3CRTextView);
        
        line4Label = (TextView)findViewById(R.id.line4LabelTextView);
        line4LabelExtra = (TextView)findViewById(R.id.line4LabelExtraTextView);
        line4Value = (TextView)findViewById(R.id.line4ValueTextView);
        line4CR = (TextView)findViewById(R.id.line4CRTextView);
        
        line5Label = (TextView)findViewById(R.id.line5LabelTextView);
        line5LabelExtra = (TextView)findViewById(R.id.line5LabelExtraTextView);
        line5Value = (TextView)findViewById(R.id.line5ValueTextView);
        line5CR = (TextView)findViewById(R.id.line5CRTextView);
        
        line6Label = (TextView)findViewById(R.id.line6LabelTextView);
        line6LabelExtra = (TextView)findViewById(R.id.line6LabelExtraTextView);
        line6Value = (TextView)findViewById(R.id.line6ValueTextView);
        line6CR = (TextView)findViewById(R.id.line6CRTextView);
        
        line7Label = (TextView)findViewById(R.id.line7LabelTextView);
        line7LabelExtra = (TextView)findViewById(R.id.line7LabelExtraTextView);
        line7Value = (TextView)findViewById(R.id.line7ValueTextView);
        line7CR = (TextView)findViewById(R.id.line7CRTextView);
        
        line8Label = (TextView)findViewById(R.id.line8LabelTextView);
        line8LabelExtra = (TextView)findViewById(R.id.line8LabelExtraTextView);
        line8Value = (TextView)findViewById(R.id.line8ValueTextView);
        line8CR = (TextView)findViewById(R.id.line8CRTextView);
        
        makePayment = (Button)findViewById(R.id.makePaymentButton);
        
        footer = (TextView)findViewById(R.id.footerText);

        // This runs last because the listener is attached to makePayment, which is only found
        // above.
        initPaymentButton();
	}
    
    /**
     * The fragment manager set here also replaces the one used for the payment dialogs, not only
     * the info popup.
     */
    public void setInfoPopupInformation(FragmentManager fragmentManager, int infoDialogTitleId, int infoDialogMessageId) {
		this.fragmentManager = fragmentManager;
		this.infoDialogTitleId = infoDialogTitleId;
		this.infoDialogMessageId = infoDialogMessageId;
	}

    /**
     * Sets the visibility of the footer text
     *
     * @param visibility The visibility constant for the footer
     * @see android.view.View#setVisibility(int)
     */
    public void setFooterVisibility(int visibility) {
        // Only GONE, INVISIBLE and VISIBLE are applied; any other value leaves the footer as it
        // is.
        if (visibility == View.GONE) {
            footer.setVisibility(visibility);
        } else if (visibility == View.INVISIBLE) {
            footer.setVisibility(visibility);
        } else if (visibility == View.VISIBLE) {
            footer.setVisibility(visibility);
        }

    }
    
    /**
     * With a null account, or one with no productGroup, only the field is updated and the views
     * are left untouched.
     */
    protected void populateDefault(Account account) {
    	this.account = account;
    	
    	if (account != null && account.productGroup != null) {
	        
    		accountLabel.setText(account.getDisplayNameWithAccountNumber());

            // The main value shows the available balance. For example, -25.0 is shown as "-$25.00"
            // in red, while 0 or more keeps whatever colour the view already has.
            double balance = account.availableBalance;

            mainValue.setText(currency.format(balance));

            if(balance < 0) {
                mainValue.setTextColor(context.getResources().getColor(R.color.nfcu_red));
            }
            
            // The default header has no payment action and no detail area, so both are collapsed
            // out of the layout.
            hidePaymentButton();
            mainDetailsLayout.setVisibility(View.GONE);
            mainDetailsDropShadow.setVisibility(GONE);

	    }
    }
    
    public abstract void populate(final Account acount);
    
    /**
     * The listener reads account and the profile's transfer flag when clicked, not when it is
     * wired, so later populate calls change what a click does.
     */
    public void initPaymentButton() {
			makePayment.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
	            	// The application context is cast to NFCUApplication to reach the shared
	            	// ProfileManager.
	            	ProfileManager profileManager = ((NFCUApplication)context.getApplicationContext()).getProfileManager();
	            	
	            	// Are transfers allowed?
	            	if(profileManager.isTransfersAllowed()) {
	            			
	            		// If transfers are allowed, process the payment.
	            		switch (account.productGroup) {
	                    	// Mortgage accounts hand the payment to the hosting
	                    	// HomeLoansDetailsActivity. If the context is some other activity, the
	                    	// ClassCastException is caught and the click does nothing.
	                    	case MT:
	                    		try {
	                            	// Mortgage payments are handled by the home loans activity
	                            	HomeLoansDetailsActivity homeDetailsActivity = (HomeLoansDetailsActivity)AccountDetailHeaderBaseView.this.context;
	                            	homeDetailsActivity.makePaymentButtonPressed();
	                            	
	                    		} catch(java.lang.ClassCastException e) {
	                    			// The activity could have changed, just ignore click
	                    		}
	                    		break;
	                    	
	                    	// Other product groups show a progress dialog tagged "progress", then
	                    	// start a service with an intent for a
	                    	// TransferEligibleAccountsOperation request; this method does not
	                    	// close the dialog.
	                    	default:
	                    		
	                    		Bundle args = new Bundle();
	                    		args.putString("dialog_fragment_message", AccountDetailHeaderBaseView.this.context.getString(R.string.loading_accounts_dialog_text));
	                    		
	                        	DialogFragment progressDialog = (DialogFragment)Fragment.instantiate(context, NfcuProgressDialogFragment.class.getName(), args);
	                        	progressDialog.show(fragmentManager, "progress");
	                            // The intent is built from the activity field, which only the
	                            // FragmentActivity constructor sets.
	                            getContext().startService(OperationIntentFactory.createIntent(AccountDetailHeaderBaseView.this.activity,  new TransferEligibleAccountsOperation.Request()));
	                            
	                            break;
	            		}
	            		
	            	} else if(account != null && account.productGroup != null) {
	            		// Transfers are not allowed: show contact us dialog if telephony is supported, otherwise an OK dialog
	            		Bundle args = new Bundle();
	            		
		        		// Both dialog types get the same title, message and single negative button
		        		// label through these argument keys.
		        		args.putString("dialog_fragment_title", AccountDetailHeaderBaseView.this.context.getString(R.string.transfer_disabled_dialog_title));
		        		args.putString("dialog_fragment_message", AccountDetailHeaderBaseView.this.context.getString(R.string.transfer_disabled_dialog_text));
		        		args.putString("dialog_fragment_negative_button_text", AccountDetailHeaderBaseView.this.context.getString(R.string.ok_text));
		        		
		        		DialogFragment alertDialog;
		        		
		        		// Devices that support telephony get the contact-us dialog; others get a
		        		// plain OK dialog. Either is shown with the tag "alert".
		        		if(AndroidUtils.isTelephonySupported(context)) {
		        			alertDialog = (DialogFragment)Fragment.instantiate(context, ContactUsDialogFragment.class.getName(), args);
		        		} else {
		        			alertDialog = (DialogFragment)Fragment.instantiate(context, OkDialogFragment.class.getName(), args);
		        		}
		        		
		        		alertDialog.show(fragmentManager, "alert");
	            	}
	            	
	            }
		});
    }
    
    /**
     * A negative amount is shown as its magnitude in green with the CR marker made visible: -42.1
     * becomes "$42.10". For zero or more, the colour and CR visibility are left as they are.
     * amount is unboxed for the comparison, so it must not be null.
     */
    protected void setDetailAmountForDisplay(Double amount, TextView amountValueTextView, TextView amountCRTextView) {
    	if(amount < 0) {
            amountValueTextView.setText(currency.format(amount * -1));
            amountValueTextView.setTextColor(context.getResources().getColor(R.color.nfcu_green));
            
            amountCRTextView.setVisibility(View.VISIBLE);
        } else {
            amountValueTextView.setText(currency.format(amount));
        }
    }
    
    /**
     * A null date returns null. A date that fails to parse returns the not-available string and
     * logs a warning naming dateDescription. Otherwise the date is reformatted in the device's
     * date format.
     */
    protected String getDetailDateForDisplay(String date, String dateDescription) {
    	
        String dateValue = null;
    	
    	if (date != null) {
    		try {
                dateValue = format.format(fromSdf.parse(date));
            } catch (Exception e) {
                dateValue = context.getString(R.string.not_available_text);
                Log.w(TAG, "Problems parsing " + dateDescription + ": '" + date + "'");
            }
    	}
    		
        return dateValue;
    }

    /**
     * Same as the full overload with emphasis off.
     */
    public void setDetailLayoutForDisplay(RelativeLayout layout, TextView labelTextView, String label,
                                          TextView valueTextView, String value, int textViewColor) {
        setDetailLayoutForDisplay(layout, labelTextView, label, valueTextView, value, textViewColor, false);
    }

    /**
     * Shows the row and the shared details container. A null value keeps the row's previous text,
     * and a colour of 0 keeps its current colour, so 0 cannot be used to set a colour.
     */
    public void setDetailLayoutForDisplay(RelativeLayout layout, TextView labelTextView, String label,
            TextView valueTextView, String value, int textViewColor, boolean emphasizeText) {
        layout.setVisibility(View.VISIBLE);
        
        labelTextView.setText(label);
        
        if (value != null)
        	valueTextView.setText(value);
        
        if (textViewColor != 0)
        	valueTextView.setTextColor(textViewColor);
        
        // Bold is only ever turned on here; a row that was made bold stays bold when it is
        // refilled without emphasis.
        if (emphasizeText) {
            valueTextView.setTypeface(null, Typeface.BOLD);
        }
        
        detailsLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Formats the amount the same way as setDetailAmountForDisplay: negative values become a green
     * magnitude with the CR marker shown.
     */
    protected void setLastStatementDisplay(Double amount, String Date, TextView amountValueTextView, TextView amountCRTextView) {
    	
    	if(amount < 0) {
            amountValueTextView.setText(currency.format(amount * -1));
            amountValueTextView.setTextColor(context.getResources().getColor(R.color.nfcu_green));
            
            amountCRTextView.setVisibility(View.VISIBLE);
        } else {
            amountValueTextView.setText(currency.format(amount));
        }
    }
    
    /**
     * GONE removes the button from the layout rather than only hiding it.
     */
    public void hidePaymentButton() {
		makePayment.setVisibility(View.GONE);
    }
    
    /**
     * Besides hiding the caret, the header stops taking focus and clicks, so it no longer acts as
     * a selectable control.
     */
    public void hideSelectionKarat() {
        selectionKarat.setVisibility(View.GONE);
        headerLayout.setFocusable(false);
        headerLayout.setClickable(false);
    }

    /**
     * Sets the text only; visibility is controlled separately through setFooterVisibility.
     */
    public void setFooterText(String text) {
        footer.setText(text);
    }

}
