package com.ralnetra.android.transfers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.ralnetra.android.R;
import com.ralnetra.android.banking.rest.TransAmountType;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.home.adapter.DrawerAdapter;
import com.ralnetra.android.model.Account;
import com.ralnetra.android.transfers.fragment.RegDMaxDialogFragment;
import com.ralnetra.android.transfers.rest.M2MTransferEligibleAccountsOperation;
import com.ralnetra.android.transfers.rest.MemberAccountCreateOperation;
import com.ralnetra.android.transfers.rest.TransferFrequency;
import com.ralnetra.android.transfers.rest.TransferOperation;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * This activity serves as a wrapper behind the M2M transfer form
 */
public class TransferDetailsM2MActivity extends TransferDetailsBaseActivity implements
        View.OnClickListener {

    /**
     * Logging variables
     */
    private final static String TAG = AndroidUtils
            .createTag(TransferDetailsM2MActivity.class);

    /**
     * An array that contains Frequencies that can be displayed for M2M
     * transfers.
     */
    private String[] frequenciesArray = null;

    /**
     * Whether this form was reached from the transfers home screen.
     */
    private boolean fromTransferHome = false;

    /**
     * Initializes this activity.
     * 
     * @param savedInstanceState
     *            the activity's previously saved state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The state is read before super.onCreate, so toAccount and fromTransferHome are already
        // set when the base class's creation runs. This means transferDetails must exist before
        // super.onCreate.
        if (savedInstanceState == null) {
            this.extractState(getIntent().getExtras());
        } else {
            this.extractState(savedInstanceState);
        }
        super.onCreate(savedInstanceState);

        AnalyticsTracker.trackPageView(this, "m:and:trnsfr:m2mform");

        transferDetails.transferType = TransferType.M2MTRANSFER;

        // This must load before setUpAllFields, because setUpFrequencyField wraps this array and
        // would fail on null.
        frequenciesArray = getResources().getStringArray(R.array.transfer_frequency_nonach);

        continueButton.setOnClickListener(this);

        setUpAllFields();

    }

    /**
     * Extracts the activity's state out of the bundle.
     * 
     * @param extras
     *            the bundle containing the activity's state
     */
    private void extractState(Bundle extras) {
        if (extras != null) {
            transferDetails.toAccount = extras
                    .getParcelable("com.navyfedral.android.EXTRA_TRANSFER_TO_ACCOUNT");
			// This defaults to false when the extra is absent, so the normal back and cancel
			// behaviour applies.
			fromTransferHome = extras.getBoolean("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
		// This is saved under the same key extractState reads, so a recreated activity keeps the
		// transfer-home navigation.
		outState.putBoolean("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // if the result code is successful and we are setting a To account,
        // then handle
        // result
        if (requestCode == SELECT_ACCOUNT_REQUEST_CODE
                && resultCode == RESULT_OK
                && TransferType.TO.equals(data
                        .getParcelableExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE"))) {

			// The selector hands the flag back, and it replaces the current value.
			fromTransferHome = data.getBooleanExtra("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
            Account accountSelected = (Account) data
                    .getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");
			transferDetails.toAccount = accountSelected;
            // reset the from account if we can't transfer from it
            if (transferDetails.fromAccount != null) {
                // If the from account does not list the new to account's id, it is cleared to keep
                // the pair valid. An empty allowed list always clears it.
                List<String> allowableTransferToAccts = Arrays.asList(transferDetails.fromAccount.allowableTransferToAccts);
				if (!allowableTransferToAccts.contains(accountSelected.accountId)) {
					transferDetails.fromAccount = null;
                }
            }

			// The eligible list is reloaded from the cached response that matches the entry path.
			if (fromTransferHome) {
				transferEligibleAccts = getEligibleTransferAccounts();
			}

            setUpAllFields();

        } else if (requestCode == SELECT_ACCOUNT_REQUEST_CODE && resultCode == RESULT_CANCELED && data != null) {
			// On cancel, only the flag and the eligible list are refreshed. The selected accounts
			// and the fields stay as they were.
			fromTransferHome = data.getBooleanExtra("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
			if (fromTransferHome) {
				transferEligibleAccts = getEligibleTransferAccounts();
			}

        } else {

            // Other request codes and results go to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
		// When reached from transfer home, Back returns to the drawer with Transfers selected.
		// CLEAR_TOP drops the activities above it.
		if (fromTransferHome) {
			Intent intent = new Intent(this, HomeDrawerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION",
					DrawerAdapter.getTitlePosition(R.string.nav_transfers));
			startActivity(intent);
			finish();
			return;
        }

        super.onBackPressed();

    }

    /**
     * Handles click events
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.positiveButton:
                // if the input is valid, go to confirm
                if (this.isInputValid()) {
                    Intent intent = new Intent(this,
                            TransferConfirmActivity.class);
                    intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_DETAILS",
                            transferDetails);
                    startActivity(intent);
                }
                break;
            case R.id.negativeButton:
				// Cancel sends the user to the same drawer target, but this screen finishes in
				// both cases.
				if (fromTransferHome) {
					Intent intent = new Intent(this, HomeDrawerActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION",
							DrawerAdapter.getTitlePosition(R.string.nav_transfers));
					startActivity(intent);
                }
                finish();
                break;
            default:
                super.onClick(view);
        }
    }

    @Override
    protected Account[] getEligibleTransferAccounts() {

		Account accounts[];

		// The source depends on how the form was entered: the member account create response or
		// the M2M eligible accounts response.
		if (fromTransferHome) {
			MemberAccountCreateOperation.Response memberAccounts = OperationIntentFactory.getRestResponse((NFCUApplication) this.getApplicationContext(),  MemberAccountCreateOperation.Response.class);
			accounts = memberAccounts.memberAccount.data.accounts;
		} else {
			M2MTransferEligibleAccountsOperation.Response eligibleAccounts = OperationIntentFactory.getRestResponse((NFCUApplication) getApplication(), M2MTransferEligibleAccountsOperation.Response.class);
			accounts = eligibleAccounts.transferMemberAccounts.data.accounts;
		}
        return accounts;

    }

    /**
     * Gets the next transfer date.
     * 
     * @return the next transfer date
     */
    @Override
    protected Date getNextTransferDate() {

		String transferDate;

		if (fromTransferHome) {
			MemberAccountCreateOperation.Response memberAccounts = OperationIntentFactory.getRestResponse((NFCUApplication) this.getApplicationContext(),  MemberAccountCreateOperation.Response.class);
			transferDate = memberAccounts.memberAccount.data.nextTransferDate;
		} else {
			M2MTransferEligibleAccountsOperation.Response eligibleAccounts = OperationIntentFactory.getRestResponse((NFCUApplication) this.getApplication(), M2MTransferEligibleAccountsOperation.Response.class);
			transferDate = eligibleAccounts.transferMemberAccounts.data.nextTransferDate;
		}

        Date nextDate = null;
        try {
            nextDate = dateFormatter.parse(transferDate);
        } catch (ParseException e) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Error parsing dates from transfer: " + transferDate, e);
            }
        }

        // If the date is unparsable, the fallback is two days from now, keeping the current time
        // of day. For example, day 10 becomes day 12.
        if (nextDate == null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_MONTH, 2);
            nextDate = cal.getTime();
        }
        return nextDate;
    }

    @Override
    protected void startAccountSelector(TransferType transferType) {

        List<Account> accounts;

        // start the account selection activity with the appropriate list of
        // accounts
        switch (transferType) {
            case FROM:
                accounts = this.getEligibleFromAccounts();
                break;
            case TO:
                accounts = this.getEligibleToAccounts();
                break;
            default:
                // Any other type offers the full eligible list.
                accounts = new ArrayList<Account>(Arrays.asList(transferEligibleAccts));
                break;
        }

        Intent intent = new Intent(this, TransferAccountSelectionActivity.class);
        intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) transferType);
        intent.putExtra("com.navyfedral.android.EXTRA_ACCOUNTS",
                accounts.toArray(new Account[0]));
        intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_REQUEST", new TransferOperation.Request());
        intent.putExtra("com.navyfedral.android.EXTRA_M2M_SELECTION", true);
        intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
        // pass the from account
        intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_FROM_ACCOUNT", transferDetails.fromAccount);

        Object objFrequency = frequencySpinner.getSelectedItem();
        // A frequency is passed only when the spinner has a selection.
        if (objFrequency != null) {
            intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_FREQUENCY",
                    (Parcelable) TransferFrequency
                            .getFrequency(this, objFrequency.toString()));
        }

        // Request code 100 must match the check in onActivityResult.
        startActivityForResult(intent, SELECT_ACCOUNT_REQUEST_CODE);
    }

    /**
     * Populates the from account name and balance based on the from account
     * selected.
     */
    @Override
    protected void setUpFromField() {

        Account account = transferDetails.fromAccount;

        if (account == null) {
            fromAcctTextView.setText(null);
            fromBalanceTextView.setText(null);
        } else {
            fromAcctTextView.setText(account.getDisplayNameWithAccountNumber());

            // set up the from balance text to display balances inclusive
            NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.US);
            fromBalanceTextView.setText(nf.format(account
                    .getTransferFromDisplayBalance()));
        }
    }

    /**
     * Populates the to account name based on the to account selected and
     * hides the to balance.
     */
    @Override
    protected void setUpToField() {
        Account account = transferDetails.toAccount;

        // Both to-balance views are always hidden for M2M transfers.
        toBalanceTextView.setVisibility(View.GONE);
        toBalanceCRTextView.setVisibility(View.GONE);

        if (account == null) {
            toAcctTextView.setText(null);
        } else {
            toAcctTextView.setText(account.getDisplayNameWithAccountNumber());
        }
    }

    /**
     * Sets up the transfer amount field.
     */
    @Override
    protected void setUpAmountField() {
        // set appropriate transfer amount type
        transferDetails.transAmountType = TransAmountType.F;

        // set up the transfer amount label
        String minTransAmt = currencyFormatter.format(getMinTransAmount());
        String maxTransAmt = currencyFormatter.format(getMaxTransAmount());

        // The label shows the profile's M2M minimum and maximum, formatted as currency.
        String amountString = String
                .format(getString(R.string.transfer_amount_inline), minTransAmt,
                        maxTransAmt);

        amountDescriptionTextView.setText(amountString);
        amountDescriptionTextView.setVisibility(View.VISIBLE);

    }

    /**
     * Sets up the frequency picker.
     */
    @Override
    protected void setUpFrequencyField() {
        // A new ArrayList is passed, so the list is resizable and changes do not write through to
        // frequenciesArray.
        List<String> frequencyList = new ArrayList<String>(Arrays.asList(frequenciesArray));

        setFrequencySelectable(frequencyList, transferDetails.transferFrequency);
    }

    /**
     * Sets up the date field.
     */
    @Override
    protected void setUpDateField() {
        // if the frequency is now, just show today's date.
        TransferFrequency frequency = transferDetails.transferFrequency;
        // A Now transfer is fixed to today's date and cannot be picked.
        if (frequency == TransferFrequency.Now) {
            setDateStatic(todayDate);
        } else {
            Date cachedTransferDate = transferDetails.date;
            // show the cached transfer date, or the next transfer date if
            // there is no cached date or it is before the next transfer date.
            if (cachedTransferDate == null
                    || nextTransferDate.after(cachedTransferDate)) {
                // The cached date is kept only when it is not before the next transfer date; an
                // equal date keeps the cached one.
                setDateSelectable(nextTransferDate);
            } else {
                setDateSelectable(cachedTransferDate);
            }
        }
    }

    /**
     * Sets the continue button enable state.
     */
    @Override
    protected void setUpContinueButton() {
        // all required fields are filled out.
        if (transferDetails.fromAccount != null
                && transferDetails.toAccount != null
                && !TextUtils.isEmpty(amountEditText.getText())) {
            // This only requires the fields to be filled in. The range and Reg D checks happen in
            // isInputValid on click.
            continueButton.setEnabled(true);

        } else {
            continueButton.setEnabled(false);
        }
    }

    /**
     * Gets the minimum transfer amount according to the profile.
     */
    private double getMinTransAmount() {
        return profileManager.getMinM2MTransAmt();
    }

    /**
     * Gets the max transfer amount according to the profile.
     */
    private double getMaxTransAmount() {
        return profileManager.getMaxM2MTransAmt();
    }

    /**
     * Determines if the form is valid to be submitted.
     */
    private boolean isInputValid() {
        // This stays false unless every check passes. Each failing check shows exactly one dialog
        // and stops there.
        boolean isValid = false;

        // check whether required fields were filled out selected
        if (transferDetails.fromAccount == null) {
            showOKDialog(
                    getString(R.string.no_from_account_dialog_title),
                    getString(R.string.no_from_account_dialog_text));
        } else if (transferDetails.toAccount == null) {
            showOKDialog(
                    getString(R.string.no_to_account_dialog_title),
                    getString(R.string.no_to_account_dialog_text));
        } else if (TextUtils.isEmpty(amountEditText.getText())) {
            showOKDialog(
                    getString(R.string.no_transfer_amount_dialog_title),
                    getString(R.string.no_transfer_amount_dialog_text));

            // check to see if the amount falls outside the allowable range. If
            // so, show a warning dialog
        } else {
            double minAmt = profileManager.getMinM2MTransAmt();
            double maxAmt = profileManager.getMaxM2MTransAmt();
            double selectedAmount = transferDetails.amount;
            // There is no grouping, so the warning shows 2500 as "2500.00".
            DecimalFormat df = new DecimalFormat("0.00");

            // The bounds are inclusive. With a minimum of 1.00 and a maximum of 1000.00, 0.99 is
            // rejected and 1000.00 passes.
            if (selectedAmount < minAmt || selectedAmount > maxAmt) {
                String title = getString(R.string.dialog_transfer_amount_warning_dialog_title);
                String msg = String
                        .format(getString(R.string.dialog_transfer_amount_warning_dialog_text),
                                df.format(minAmt), df.format(maxAmt));
                showOKDialog(title, msg);

			} else if ((todayDate).equals(transferDetails.date)
					&& transferDetails.fromAccount.regDTransferCount > 0 // just to make sure that we don't check accounts which are greyed out
					&& transferDetails.toAccount.regDIncrement 			// if this is false then the transfer doesn't count against reg D
					&& maxRegDCount <= transferDetails.fromAccount.regDTransferCount) {
				
                // The Reg D limit applies only to transfers dated today, from an account with a
                // nonzero count, to an account whose regDIncrement is set. With a max of 6, a
                // count of 6 blocks and 5 passes.
                Bundle bundle = new Bundle();
				bundle.putInt("EXTRA_ACCOUNT_REGD_COUNT",
						transferDetails.fromAccount.regDTransferCount);
				bundle.putInt("com.navyfedral.android.EXTRA_TRANSFER_MAX_REGD_COUNT",
						maxRegDCount);

                DialogFragment regDDialog = (DialogFragment) Fragment.instantiate(
						this, RegDMaxDialogFragment.class.getName(), bundle);
                // The dialog is shown instead of the confirm screen, and isValid stays false.
                regDDialog.show(getSupportFragmentManager(), "alert");

            } else {
                isValid = true;
            }
        }

        return isValid;
    }

}
