/*
 * Compound view that inflates a payment-amount chooser with four radio options (minimum payment,
 * statement balance, current balance, other amount) and tracks which one is checked. The view
 * listens to all four buttons itself. When one is checked, it unchecks the rest and enables the
 * other-amount field only when that option is the one checked, then forwards the check to an
 * optional listener. Callers feed amounts through the set...Amount methods, which store the raw
 * value for getSelectedAmount and show a formatted, possibly sign-flipped copy. setSelection and
 * getSelectedType translate between buttons and TransAmountType values.
 */
package com.ralnetra.android.banking.view;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.common.view.AtmCurrencyEditText;

import java.text.DecimalFormat;

public class PaymentSelectionView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {
	private final DecimalFormat format = new DecimalFormat("$#,##0.00");

    private RadioButton minimumPaymentButton;
    private RadioButton statementBalanceButton;
    private RadioButton currentBalanceButton;
    private RadioButton otherButton;
    private TextView minimumPaymentText;
    private TextView minimumPaymentLabel;
    private TextView statementBalanceText;
    private TextView statementBalanceCRLabel;
    private TextView statementBalanceLabelTextView;
    private TextView currentBalanceText;
    private TextView currentBalanceLabel;
    private TextView currentBalanceCRLabel;
    private AtmCurrencyEditText otherEditText;
    private ViewGroup minimumPaymentLayout;
    private ViewGroup statementBalanceLayout;
    private ViewGroup currentBalanceLayout;
    private ViewGroup otherLayout;
    private View dividerMinimumPayment;
    private View dividerStatementBalance;
    private View dividerCurrentBalance;

    /**
     * Holds the same four buttons in one array so onCheckedChanged can uncheck every button other
     * than the one just checked.
     */
    private CompoundButton[] radioGroup;

    /**
     * Raw amounts as passed in, before any credit sign flip. They stay 0 until the matching setter
     * gets a non-null value, and getSelectedAmount returns them.
     */
    private double minimumAmount = 0;
    private double statementAmount = 0;
    private double currentBalanceAmount = 0;
    private OnCheckChangedListener onCheckChangedListener;

    public PaymentSelectionView(Context context) {
        super(context);
        init();
    }

    public PaymentSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaymentSelectionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called by every constructor. It inflates into this view with attachToRoot true, so
     * findViewById below searches the inflated children, and it registers this view as the
     * checked-change listener of all four buttons.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.payment_selection_view, this, true);

        minimumPaymentButton = (RadioButton) findViewById(R.id.minimumPaymentRadioButton);
        statementBalanceButton = (RadioButton) findViewById(R.id.statementBalanceRadioButton);
        currentBalanceButton = (RadioButton) findViewById(R.id.currentBalanceRadioButton);
        otherButton = (RadioButton) findViewById(R.id.otherRadioButton);
        radioGroup = new CompoundButton[]{minimumPaymentButton,
                statementBalanceButton, currentBalanceButton, otherButton};

        minimumPaymentLayout = (ViewGroup) findViewById(R.id.minimum_payment_layout);
        statementBalanceLayout = (ViewGroup) findViewById(R.id.statement_balance_layout);
        currentBalanceLayout = (ViewGroup) findViewById(R.id.current_balance_layout);
        otherLayout = (ViewGroup) findViewById(R.id.other_layout);
        dividerMinimumPayment = (View) findViewById(R.id.divider_minimum_payment);
        dividerStatementBalance = (View) findViewById(R.id.divider_statement_balance);
        dividerCurrentBalance = (View) findViewById(R.id.divider_current_balance);

        minimumPaymentText = (TextView) findViewById(R.id.minimumPaymentTextView);
        minimumPaymentLabel = (TextView) findViewById(R.id.minimumPaymentLabelTextView);
        statementBalanceText = (TextView) findViewById(R.id.statementBalanceTextView);
        statementBalanceCRLabel = (TextView) findViewById(R.id.statementBalanceCRTextView);
        statementBalanceLabelTextView = (TextView) findViewById(R.id.statementBalanceLabelTextView);
        currentBalanceText = (TextView) findViewById(R.id.currentBalanceTextView);
        currentBalanceLabel = (TextView) findViewById(R.id.currentBalanceLabelTextView);
        currentBalanceCRLabel = (TextView) findViewById(R.id.currentBalanceCRTextView);
        otherEditText = (AtmCurrencyEditText) findViewById(R.id.otherEditText);

        minimumPaymentButton.setOnCheckedChangeListener(this);
        statementBalanceButton.setOnCheckedChangeListener(this);
        currentBalanceButton.setOnCheckedChangeListener(this);
        otherButton.setOnCheckedChangeListener(this);
    }

    public void setOnCheckChangedListener(OnCheckChangedListener onCheckChangedListener) {
        this.onCheckChangedListener = onCheckChangedListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecked events are ignored, including those fired by the setChecked(false) calls
        // below. This keeps the loop from recursing, and the listener hears only about the newly
        // checked button.
        if (isChecked) {
            for (CompoundButton b : radioGroup) {
                if (buttonView != b) {
                    b.setChecked(false);
                }
            }

            // The other-amount field is cleared on every selection, including when the other
            // button itself is checked. It is editable and focused only while the other button is
            // checked.
            if (buttonView != otherButton) {
				otherEditText.setText(null);
                otherEditText.setEnabled(false);
            } else {
                otherEditText.setText(null);
                otherEditText.setEnabled(true);
                otherEditText.requestFocus();
            }

            if (onCheckChangedListener != null) {
                onCheckChangedListener.onCheckChanged(buttonView, isChecked);
            }
        }
    }
    
    public void addTextWatcher(TextWatcher textWatcher){
    	otherEditText.addTextChangedListener(textWatcher);
    }

    /**
     * A null amount leaves the stored value and text untouched but still returns the text view.
     * With isCredit the display is negated while minimumAmount keeps the passed sign, so 50.0
     * shows as -$50.00 and getSelectedAmount still returns 50.0.
     */
    public TextView setMinimumPaymentAmount(Double amount, boolean isCredit) {
        if (amount != null) {
            minimumAmount = amount;
            if(isCredit){
            	amount = -1 * amount;
            }
            minimumPaymentText.setVisibility(TextView.VISIBLE);
            minimumPaymentText.setText(format.format(amount));
        }

        return minimumPaymentText;
    }

    /**
     * Same storing and sign-flip rules as setMinimumPaymentAmount, applied to the statement
     * balance row.
     */
    public TextView setStatementBalanceAmount(Double amount, boolean isCredit) {
        if (amount != null) {
            statementAmount = amount;
            if(isCredit){
            	amount = -1 * amount;
            }
            statementBalanceText.setVisibility(TextView.VISIBLE);
            statementBalanceText.setText(format.format(amount));
        }

        return statementBalanceText;
    }

    /**
     * Besides storing and displaying the amount, this can disable the current-balance option. With
     * isCredit, a passed -10 becomes 10, which is >= 0, so the option is disabled, while 25
     * becomes -25 and stays enabled. Without isCredit, only exactly 0 disables it. Nothing here
     * enables it again.
     */
    public TextView setCurrentBalanceAmount(Double amount, boolean isCredit) {
        if (amount != null) {
            currentBalanceAmount = amount;
            if(isCredit){
            	amount = -1 * amount;
            	
            	if(amount >= 0){
            		setCurrentBalanceEnabled(false);
            	}
            }else if(amount == 0){
            	setCurrentBalanceEnabled(false);
            }
            currentBalanceText.setVisibility(TextView.VISIBLE);
            currentBalanceText.setText(format.format(amount));
        }

        return currentBalanceText;
    }

    /**
     * Writes the formatted, possibly negated amount into the other field as text but stores
     * nothing. Setting the text also fires any watchers added through addTextWatcher.
     */
    public AtmCurrencyEditText setOtherAmount(Double amount, boolean isCredit) {
        if (amount != null) {
        	if(isCredit){
        		amount = -1 * amount;
        	}
            otherEditText.setText(format.format(amount));
        }

        return otherEditText;
    }
    public AtmCurrencyEditText getOtherEditText() {
    	return otherEditText;
    }
    public void setMinimumPaymentLabel(String label) {
        minimumPaymentLabel.setText(label);
    }

    public void setCurrentBalanceLabel(String label) {
        currentBalanceLabel.setText(label);
        // Reads the stored raw current balance, so the grey colour depends on
        // setCurrentBalanceAmount having run first. A raw value of 0 or below greys the label.
        if (currentBalanceAmount <= 0) {
            currentBalanceLabel.setTextColor(getResources().getColor(R.color.nfcu_light_grey));
        }
    }

    public void setCurrentBalanceLabelNoColor(String label) {
        currentBalanceLabel.setText(label);
    }
    
    public void setStatementBalanceLabel(String label) {
        statementBalanceLabelTextView.setText(label);
    }

    public void setMinimumVisibility(int flag) {
        minimumPaymentLayout.setVisibility(flag);
        dividerMinimumPayment.setVisibility(flag);
    }

    public void setStatementVisibility(int flag) {
        statementBalanceLayout.setVisibility(flag);
        dividerStatementBalance.setVisibility(flag);
    }

    public void setCurrentBalanceVisibility(int flag) {
        currentBalanceLayout.setVisibility(flag);
        dividerCurrentBalance.setVisibility(flag);
    }

    public void setOtherVisibility(int flag) {
        otherLayout.setVisibility(flag);
    }

    public void setCurrentBalanceCRVisibility(int flag) {
        currentBalanceCRLabel.setVisibility(flag);
    }

    public void setStatementBalanceCRVisibility(int flag) {
        statementBalanceCRLabel.setVisibility(flag);
    }

    /**
     * The label colour follows the enabled flag: dark grey when the option can be selected, light
     * grey when it cannot.
     */
    public void setCurrentBalanceEnabled(boolean enabled) {
        currentBalanceButton.setEnabled(enabled);
        if(enabled){
        	currentBalanceLabel.setTextColor(getContext().getResources().getColor(R.color.nfcu_dark_grey));
        }else{
        	currentBalanceLabel.setTextColor(getContext().getResources().getColor(R.color.nfcu_light_grey));
        }
    }
    
	/**
	 * Checking a button runs onCheckedChanged, which unchecks the others and notifies the
	 * listener. Any value other than F, S or M, null included, checks the current balance button.
	 */
	public void setSelection(TransAmountType transAmtType) {
		if(transAmtType == TransAmountType.F){
			otherButton.setChecked(true);
		}else if(transAmtType == TransAmountType.S){
			statementBalanceButton.setChecked(true);
		}else if(transAmtType == TransAmountType.M){
			minimumPaymentButton.setChecked(true);
		}else{
			currentBalanceButton.setChecked(true);
		}
		
	}
	
	/**
	 * Unlike the Double overload, this passes the value straight to the edit text's setValue, with
	 * no formatting or sign handling.
	 */
	public void setOtherAmount(double amountValue) {
		otherEditText.setValue(amountValue);
	}
	
	public boolean isOtherSelected(){
		return otherButton.isChecked();
	}
	
	public boolean isOtherEmpty(){
		// True when the other field holds no characters, whether or not the other option is
		// checked.
		return TextUtils.isEmpty(otherEditText.getText().toString());
	}
	
	/**
	 * @return Returns the currently checked amount
	 */
	public double getSelectedAmount(){
		// Checks the buttons in a fixed order and returns the first checked one's raw stored
		// amount, or the other field's value. Returns 0 when nothing is checked.
		double transferAmount = 0;
		
		if(minimumPaymentButton.isChecked()){
			transferAmount = minimumAmount;
		}else if(statementBalanceButton.isChecked()){
			transferAmount = statementAmount;
		}else if(currentBalanceButton.isChecked()){
			transferAmount = currentBalanceAmount;
		}else if(otherButton.isChecked()){
			transferAmount = otherEditText.getValue();
		}
		
		return transferAmount;
	}
	
	public TransAmountType getSelectedType(){
        // Current balance has no branch, so this returns null both when it is checked and when
        // nothing is checked.
        if(minimumPaymentButton.isChecked()){
            return TransAmountType.M;
        }else if(statementBalanceButton.isChecked()){
            return TransAmountType.S;
        }else if(otherButton.isChecked()){
            return TransAmountType.F;
        }
        return null;
	}
	
	/**
	 * Notified only with isChecked true, once per newly checked button, after the others are
	 * unchecked and the other field is updated.
	 */
	public interface OnCheckChangedListener{
		/**
	     * Called when the checked state of a compound button has changed.
	     *
	     * @param buttonView The compound button view whose state has changed.
	     * @param isChecked  The new checked state of buttonView.
	     */
	    void onCheckChanged(CompoundButton buttonView, boolean isChecked);
	}
}
