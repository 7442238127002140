/*
 * Collects the details of a personal or business member account to add, then either hands them to
 * the confirmation screen or backs out to whichever screen opened this one. onCreate reads the
 * account type and two origin flags from the saved state or the launching intent. It wires the
 * fields that match the type to a shared text watcher and fills them back in from the same bundle.
 * Every text change runs checkFormCompleteness, which enables Continue only when all shown fields
 * are filled and the account number has at least ten characters. onSaveInstanceState writes the
 * type, the flags and the non-empty field values under the same keys onCreate reads, so a
 * recreated screen restores them.
 */
package com.ralnetra.android.transfers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralnetra.android.R;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.home.activity.HomeDrawerActivity;

/**
 * Form used to add Member to Member accounts.
 *
 */
public class MemberToMemberAccountDetailsActivity extends DrawerActivity
{
    /**
     * Re-checks whether the form is complete whenever a field's text changes
     */
    class MyTextWatcher implements TextWatcher
    {
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        /**
         * One instance is shared by every watched field, so an edit in any of them re-evaluates
         * the whole form, not just the field that changed.
         */
        public void afterTextChanged(Editable editable)
        {
            checkFormCompleteness();
        }
    }

    private Button continueButton, cancelButton;
    /**
     * Personal-mode fields; they stay null when the account type is business, since onCreate only
     * looks them up in the personal branch.
     */
    private EditText memberFirstNameEdit, memberLastNameEdit, memberAcctNumEdit;
    /**
     * Business-mode fields; they stay null unless the account type is business.
     */
    private EditText businessNameEdit, businessAcctNumEdit;
    /**
     * Only looked up in business mode, where the member container is hidden and the business one
     * is shown.
     */
    private View memberLayout, businessLayout;
    /**
     * Where the screen was opened from; passed on to the confirm screen and used by Cancel to pick
     * its destination, with fromTransferHome checked first when both are true.
     */
    private boolean fromM2MTo, fromTransferHome;
    /**
     * Either Constants.MEMBER_ACCOUNT_PERSONAL or MEMBER_ACCOUNT_BUSINESS; any other value sets up
     * neither field group, and checkFormCompleteness then leaves Continue untouched.
     */
    private int accountType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.member_to_member_add_account_view);
        getSupportActionBar().setTitle(getString(R.string.m2m_add_member_account_subheader_text));

        // Saved state takes precedence over the launching intent's extras; both use the same keys,
        // so the reads below work for a fresh launch and for recreation alike.
        Bundle extras = savedInstanceState;
        if (extras == null)
        {
            extras = getIntent().getExtras();
        }

        // getInt returns 0 when the key is absent, and the boolean reads default to false.
        accountType = extras.getInt("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE");
        fromTransferHome = extras.getBoolean("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", false);
        fromM2MTo = extras.getBoolean("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", false);

        MyTextWatcher textWatcher = new MyTextWatcher();

        // Each branch records its own page view and attaches the watcher only to the fields of its
        // type.
        if (accountType == Constants.MEMBER_ACCOUNT_PERSONAL)
        {
            AnalyticsTracker.trackPageView(this, "m:and:trnsfr:accntmngmnt:addm2mpersonal");

            memberFirstNameEdit = (EditText) findViewById(R.id.firstNameEdit);
            memberFirstNameEdit.addTextChangedListener(textWatcher);
            memberLastNameEdit = (EditText) findViewById(R.id.lastNameEdit);
            memberLastNameEdit.addTextChangedListener(textWatcher);
            memberAcctNumEdit = (EditText) findViewById(R.id.accountNumberEdit);
            memberAcctNumEdit.addTextChangedListener(textWatcher);

            // The keyboard listener is added only on first creation, not when the activity is
            // rebuilt from saved state.
            if (savedInstanceState == null)
            {
                AndroidUtils.addShowKeyboardListener(this, memberFirstNameEdit);
            }
        }
        else if (accountType == Constants.MEMBER_ACCOUNT_BUSINESS)
        {
            AnalyticsTracker.trackPageView(this, "m:and:trnsfr:accntmngmnt:addm2mbusiness");

            // Business mode reuses the same layout, swapping which container is visible.
            memberLayout = (View) findViewById(R.id.memberLayout);
            memberLayout.setVisibility(View.GONE);
            businessLayout = (View) findViewById(R.id.businessLayout);
            businessLayout.setVisibility(View.VISIBLE);

            businessNameEdit = (EditText) findViewById(R.id.businessNameEdit);
            businessNameEdit.addTextChangedListener(textWatcher);
            businessAcctNumEdit = (EditText) findViewById(R.id.acctNumEdit);
            businessAcctNumEdit.addTextChangedListener(textWatcher);

            if (savedInstanceState == null)
            {
                AndroidUtils.addShowKeyboardListener(this, businessNameEdit);
            }
        }

        continueButton = (Button) findViewById(R.id.positiveButton);
        cancelButton = (Button) findViewById(R.id.negativeButton);

        continueButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Reads the current field values and starts the confirm screen with them and
                    // both origin flags; the previous-screen-email flag is always false from here.
                    // This activity is not finished, so going back from the confirm screen returns
                    // to the filled form.
                    if (accountType == Constants.MEMBER_ACCOUNT_PERSONAL)
                    {
                        // First Name
                        String m2mFirstName = memberFirstNameEdit.getText().toString();

                        // Last Name
                        String m2mLastName = memberLastNameEdit.getText().toString();

                        // Account Number
                        String m2mAccountNumber = memberAcctNumEdit.getText().toString();

                        Intent intent = new Intent(getApplicationContext(), MemberToMemberAccountConfirmActivity.class);
                        intent.putExtra("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE", accountType);
                        intent.putExtra("com.ralnetra.android.EXTRA_M2M_FIRST_NAME", m2mFirstName);
                        intent.putExtra("com.ralnetra.android.EXTRA_M2M_LAST_NAME", m2mLastName);
                        intent.putExtra("com.ralnetra.android.EXTRA_M2M_ACCOUNT_NUMBER", m2mAccountNumber);
                        intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", fromM2MTo);
                        intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
                        intent.putExtra("com.ralnetra.android.EXTRA_IS_PREVIOUS_SCREEN_ACCOUNT_EMAIL", false);
                        startActivity(intent);
                    }
                    else if (accountType == Constants.MEMBER_ACCOUNT_BUSINESS)
                    {
                        // Business Name
                        String m2mBusinessName = businessNameEdit.getText().toString();

                        // Account Number
                        String m2mAccountNumber = businessAcctNumEdit.getText().toString();

                        Intent intent = new Intent(getApplicationContext(), MemberToMemberAccountConfirmActivity.class);
                        intent.putExtra("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE", accountType);
                        intent.putExtra("com.ralnetra.android.EXTRA_M2M_BUSINESS_NAME", m2mBusinessName);
                        intent.putExtra("com.ralnetra.android.EXTRA_M2M_ACCOUNT_NUMBER", m2mAccountNumber);
                        intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", fromM2MTo);
                        intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
                        intent.putExtra("com.ralnetra.android.EXTRA_IS_PREVIOUS_SCREEN_ACCOUNT_EMAIL", false);
                        startActivity(intent);
                    }

                }
            });

        // Sets the initial enabled state before any typing. The setText calls further down fire
        // the watcher again, so the final state matches the restored text.
        checkFormCompleteness();

        cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Each branch uses CLEAR_TOP so an existing instance of the target in the task
                    // is brought forward with the activities above it removed, then finishes this
                    // one. The home drawer gets navigation selection 2, the account selection
                    // screen is opened for the TO transfer type with M2M selection, and otherwise
                    // the manage-accounts screen is shown.
                    if (fromTransferHome)
                    {
                        Intent intent = new Intent(MemberToMemberAccountDetailsActivity.this, HomeDrawerActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 2);
                        startActivity(intent);
                        finish();
                    }
                    else if (fromM2MTo)
                    {
                        Intent intent = new Intent(MemberToMemberAccountDetailsActivity.this, TransferAccountSelectionActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("com.navyfedral.android.EXTRA_M2M_SELECTION", true);
                        intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) TransferType.TO);
                        intent.putExtra("com.ralnetra.android.FLAG_ACCOUNT_TAB_ACTIVITY_SHOW_TRANSFER", true);
                        startActivity(intent);
                        finish();
                    }
                    else
                    {
                        Intent intent = new Intent(MemberToMemberAccountDetailsActivity.this, ManageTransferAccountsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }
                }
            });

        // repopulate our fields if we are recreating
        if (extras != null)
        {
            // Each field is refilled only if its key exists; onSaveInstanceState writes only
            // non-empty values, so fields that were empty stay empty.
            if (extras.containsKey("com.ralnetra.android.EXTRA_M2M_FIRST_NAME"))
            {
                memberFirstNameEdit.setText(extras.getString("com.ralnetra.android.EXTRA_M2M_FIRST_NAME"));
            }

            if (extras.containsKey("com.ralnetra.android.EXTRA_M2M_LAST_NAME"))
            {
                memberLastNameEdit.setText(extras.getString("com.ralnetra.android.EXTRA_M2M_LAST_NAME"));
            }

            if (extras.containsKey("com.ralnetra.android.EXTRA_M2M_BUSINESS_NAME"))
            {
                businessNameEdit.setText(extras.getString("com.ralnetra.android.EXTRA_M2M_BUSINESS_NAME"));
            }

            // Both account types share one account-number key, so the current type decides which
            // field receives it.
            if (extras.containsKey("com.ralnetra.android.EXTRA_M2M_ACCOUNT_NUMBER") && accountType == Constants.MEMBER_ACCOUNT_PERSONAL)
            {
                memberAcctNumEdit.setText(extras.getString("com.ralnetra.android.EXTRA_M2M_ACCOUNT_NUMBER"));
            }
            else if (extras.containsKey("com.ralnetra.android.EXTRA_M2M_ACCOUNT_NUMBER") && accountType == Constants.MEMBER_ACCOUNT_BUSINESS)
            {
                businessAcctNumEdit.setText(extras.getString("com.ralnetra.android.EXTRA_M2M_ACCOUNT_NUMBER"));
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The type and both flags are always saved, so recreation rebuilds the same mode and
        // Cancel destination.
        outState.putBoolean("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", fromM2MTo);
        outState.putBoolean("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
        outState.putInt("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE", accountType);

        // Only the non-empty fields of the current type are saved; the else branch handles every
        // type other than personal by saving the business fields.
        if (accountType == Constants.MEMBER_ACCOUNT_PERSONAL)
        {
            if (!TextUtils.isEmpty(memberFirstNameEdit.getText()))
            {
                outState.putString("com.ralnetra.android.EXTRA_M2M_FIRST_NAME", memberFirstNameEdit.getText().toString());
            }

            if (!TextUtils.isEmpty(memberLastNameEdit.getText()))
            {
                outState.putString("com.ralnetra.android.EXTRA_M2M_LAST_NAME", memberLastNameEdit.getText().toString());
            }

            if (!TextUtils.isEmpty(memberAcctNumEdit.getText()))
            {
                outState.putString("com.ralnetra.android.EXTRA_M2M_ACCOUNT_NUMBER", memberAcctNumEdit.getText().toString());
            }
        }
        else
        {
            if (!TextUtils.isEmpty(businessNameEdit.getText()))
            {
                outState.putString("com.ralnetra.android.EXTRA_M2M_BUSINESS_NAME", businessNameEdit.getText().toString());
            }

            if (!TextUtils.isEmpty(businessAcctNumEdit.getText()))
            {
                outState.putString("com.ralnetra.android.EXTRA_M2M_ACCOUNT_NUMBER", businessAcctNumEdit.getText().toString());
            }
        }
    }

    /**
     * Enabled only when every visible field is non-empty and the account number is at least 10
     * characters long. For example, with both names filled, a 9-character number keeps Continue
     * disabled and typing a tenth character enables it. Length counts characters, with no check
     * that they are digits.
     */
    private void checkFormCompleteness()
    {
        if (accountType == Constants.MEMBER_ACCOUNT_PERSONAL)
        {
            if (!TextUtils.isEmpty(memberFirstNameEdit.getText()) &&
                    !TextUtils.isEmpty(memberLastNameEdit.getText()) &&
                    !TextUtils.isEmpty(memberAcctNumEdit.getText()) &&
                    memberAcctNumEdit.getText().length() >= 10)
            {
                continueButton.setEnabled(true);
            }
            else
            {
                continueButton.setEnabled(false);
            }
        }
        else if (accountType == Constants.MEMBER_ACCOUNT_BUSINESS)
        {

            if (!TextUtils.isEmpty(businessNameEdit.getText()) &&
                    !TextUtils.isEmpty(businessAcctNumEdit.getText()) &&
                    businessAcctNumEdit.getText().length() >= 10)
            {
                continueButton.setEnabled(true);
            }
            else
            {
                continueButton.setEnabled(false);
            }
        }
    }
}
