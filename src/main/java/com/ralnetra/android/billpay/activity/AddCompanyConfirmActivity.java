/*
 * Shows a read-only confirmation screen for a biller the user is about to add, then submits it.
 * onCreate reads the entered values from the launching intent's extras and picks one of two
 * layouts depending on whether a SuggestedBiller extra is present. It then wires the Cancel and
 * Add buttons. The Add button first fills the inherited addBillerRequest through prepareRequest
 * and then calls the inherited makeMFACall, so the request is always populated before that call.
 * The form setup and the request building both branch on the same billerSelected flag: a chosen
 * biller sends its name, merchant number and an optional zip, while a manually entered biller
 * sends the full address and phone.
 */
package com.ralnetra.android.billpay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.billpay.rest.SuggestedBiller;
import com.ralnetra.android.common.util.AndroidUtils;

public class AddCompanyConfirmActivity extends AddBillerConfirmParentActivity {

    /**
     * True when the intent carried a SuggestedBiller. It is set once in onCreate and read again by
     * prepareRequest, so the screen shown and the request sent always follow the same flow.
     */
    private boolean billerSelected;
    private SuggestedBiller selectedBiller;

    private TextView billerName;
    private TextView category;
    private TextView nickName;
    private TextView accountNumber;
    private TextView address;
    private TextView address2;
    private TextView city;
    private TextView state;
    private TextView zipCode;
    private TextView phone;

    private TableRow categoryRow;
    private TableRow nicknameRow;
    private TableRow addressRow;
    private TableRow address2Row;
    private TableRow cityRow;
    private TableRow stateRow;
    private TableRow zipRow;
    private TableRow phoneRow;

    private ImageView address1Divider;
    private ImageView address2Divider;
    private ImageView cityDivider;
    private ImageView stateDivider;
    private ImageView zipDivider;
    private ImageView phoneDivider;

    private Button cancel;
    private Button addBiller;

    private String billerNameVal;
    private String categoryVal;
    private String nickNameVal;
    private String accountNumberVal;
    private String addressVal;
    private String address2Val;
    private String cityVal;
    private String stateVal;
    /**
     * Display form of the state that is shown on screen; stateVal is the form written into the
     * request.
     */
    private String fullStateVal;
    private String zipCodeVal;
    private String phoneVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_company_confirm_activity);
        getSupportActionBar().setTitle(getString(R.string.billpay_add_company_label));

        // Every value comes from the extras. With no extras, every field stays null and
        // billerSelected becomes false, so the full form is chosen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The generic extra is cast to SuggestedBiller; when that key is absent the result is
            // null, which marks the manual-entry flow.
            selectedBiller = (SuggestedBiller) extras.get("com.ralnetra.android.EXTRA_BILLER_CHOSEN");
            billerNameVal = extras.getString("com.ralnetra.android.EXTRA_BP_COMPANY");
            nickNameVal = extras.getString("com.ralnetra.android.EXTRA_BP_NICKNAME");
            accountNumberVal = extras.getString("com.ralnetra.android.EXTRA_ACCT_NUM");
            addressVal = extras.getString("com.ralnetra.android.EXTRA_ADDRESS1");
            address2Val = extras.getString("com.ralnetra.android.EXTRA_ADDRESS2");
            cityVal = extras.getString("com.ralnetra.android.EXTRA_CITY");
            stateVal = extras.getString("com.ralnetra.android.EXTRA_STATE");
            fullStateVal = extras.getString("com.ralnetra.android.EXTRA_FULL_STATE");
            zipCodeVal = extras.getString("com.ralnetra.android.EXTRA_ZIP");
            phoneVal = extras.getString("com.ralnetra.android.EXTRA_BP_PHONE");
            categoryVal = extras.getString("com.ralnetra.android.EXTRA_BP_CATEGORY");
        }

        billerSelected = (selectedBiller != null);

        billerName = (TextView) findViewById(R.id.billerNameText);
        nickName = (TextView) findViewById(R.id.nickNameText);
        accountNumber = (TextView) findViewById(R.id.accountNumberText);
        address = (TextView) findViewById(R.id.address1Text);
        address2 = (TextView) findViewById(R.id.address2Text);
        city = (TextView) findViewById(R.id.cityText);
        zipCode = (TextView) findViewById(R.id.zipText);
        phone = (TextView) findViewById(R.id.phoneText);
        state = (TextView) findViewById(R.id.stateText);
        category = (TextView) findViewById(R.id.categoryText);

        cancel = (Button)findViewById(R.id.negativeButton);
        addBiller = (Button)findViewById(R.id.positiveButton);

        // The shared layout's positive button is given this screen's add-biller label.
        addBiller.setText(getString(R.string.billpay_add_biller_label));

        nicknameRow = (TableRow)findViewById(R.id.nickNameView);
        categoryRow = (TableRow)findViewById(R.id.categoryView);
        addressRow = (TableRow)findViewById(R.id.address1View);
        address2Row = (TableRow)findViewById(R.id.address2View);
        cityRow = (TableRow)findViewById(R.id.cityView);
        stateRow = (TableRow)findViewById(R.id.stateView);
        phoneRow = (TableRow)findViewById(R.id.phoneView);
        zipRow = (TableRow)findViewById(R.id.zipView);

        address1Divider = (ImageView)findViewById(R.id.address1Divider);
        address2Divider = (ImageView)findViewById(R.id.address2Divider);
        cityDivider = (ImageView)findViewById(R.id.cityDivider);
        stateDivider = (ImageView)findViewById(R.id.stateDivider);
        zipDivider = (ImageView)findViewById(R.id.zipDivider);
        phoneDivider = (ImageView)findViewById(R.id.phoneDivider);

        // Setup form based on if user filled out full or abbreviated add biller
        if (!billerSelected) {
            fullSetupForm();
        } else {
            abbreviateSetupForm();
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddCompanyConfirmActivity.this, AddBillerActivity.class);
                // CLEAR_TOP returns to an AddBillerActivity already in the back stack and finishes
                // this screen and anything above it, rather than stacking a new copy on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        addBiller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters here: the request fields must be filled before the inherited
                // makeMFACall runs.
                prepareRequest();
                makeMFACall();
            }
        });
    }

    /**
     * Prepare add biller request using selected biller data or the entered biller info
     */
    private void prepareRequest() {
        if (billerSelected) {
            addBillerRequest.billerName = selectedBiller.billerName;
            // Only a non-empty nickname is copied; an empty string leaves billerNickname untouched
            // by this method.
            if (nickNameVal.length() > 0) {
                addBillerRequest.billerNickname = nickNameVal;
            }
            addBillerRequest.billerAcctNum = accountNumberVal;
            // The numeric merchantNum is sent in string form, so 1234 becomes "1234".
            addBillerRequest.merchantNum = String.valueOf(selectedBiller.merchantNum);
            // The zip is sent only when the suggested biller requires it. This matches
            // abbreviateSetupForm, which hides the zip row otherwise.
            if (selectedBiller.isZipRequired) {
                addBillerRequest.merchantZip = AndroidUtils.getCleanString(zipCodeVal);
            }
            addBillerRequest.category = categoryVal;
        } else {
            addBillerRequest.billerName = billerNameVal;
            if (nickNameVal.length() > 0) {
                addBillerRequest.billerNickname = nickNameVal;
            }
            addBillerRequest.billerAcctNum = accountNumberVal;
            addBillerRequest.category = categoryVal;
            // Phone and zip pass through AndroidUtils.getCleanString before being sent, while the
            // screen showed the raw entered text.
            addBillerRequest.phoneNumber = AndroidUtils.getCleanString(phoneVal);
            addBillerRequest.address1 = addressVal;
            // An empty second address line is not copied, in the same way as the nickname.
            if (address2Val.length() > 0) {
                addBillerRequest.address2 = address2Val;
            }
            addBillerRequest.city = cityVal;
            // The request carries stateVal, not the fullStateVal displayed on screen.
            addBillerRequest.state = stateVal;
            addBillerRequest.zipCode = AndroidUtils.getCleanString(zipCodeVal);
        }
    }

    /**
     * Associate fields on screen if user used full add biller flow
     * to collect biller info.
     */
    private void fullSetupForm() {

        {
            // These rows are forced visible first; the nickname and second-address rows may be
            // hidden again below, depending on their values.
            categoryRow.setVisibility(View.VISIBLE);
            addressRow.setVisibility(View.VISIBLE);
            address2Row.setVisibility(View.VISIBLE);
            cityRow.setVisibility(View.VISIBLE);
            stateRow.setVisibility(View.VISIBLE);
            phoneRow.setVisibility(View.VISIBLE);
        }


        billerName.setText(billerNameVal);

        if (!TextUtils.isEmpty(nickNameVal)) {
            nicknameRow.setVisibility(View.VISIBLE);
            nickName.setText(nickNameVal);
        } else {
            nicknameRow.setVisibility(View.GONE);
        }

        accountNumber.setText(accountNumberVal);
        address.setText(addressVal);

        if (!TextUtils.isEmpty(address2Val)) {
            address2Row.setVisibility(View.VISIBLE);
            address2.setText(address2Val);
        } else {
            address2Row.setVisibility(View.GONE);
            // The divider under the second address line is hidden together with its row, so no
            // empty separator remains.
            address2Divider.setVisibility(View.GONE);
        }
        city.setText(cityVal);
        zipCode.setText(zipCodeVal);
        phone.setText(phoneVal);
        // The full state name is displayed here, while prepareRequest sends stateVal.
        state.setText(fullStateVal);
        category.setText(categoryVal);
    }

    /**
     * Hide fields on screen if user used abbreviated add biller flow
     * to collect biller info. The biller was already found so address,
     * city, state and phone are not shown; zip is shown only if required
     */
    private void abbreviateSetupForm() {


            // The address, city, state and phone rows and their dividers are hidden, because the
            // suggested-biller request sends none of those values.
            addressRow.setVisibility(View.GONE);
            address1Divider.setVisibility(View.GONE);
            address2Row.setVisibility(View.GONE);
            address2Divider.setVisibility(View.GONE);
            cityRow.setVisibility(View.GONE);
            cityDivider.setVisibility(View.GONE);
            stateRow.setVisibility(View.GONE);
            stateDivider.setVisibility(View.GONE);
            phoneRow.setVisibility(View.GONE);
            phoneDivider.setVisibility(View.GONE);
        // selectedBiller is non-null here because this method runs only when billerSelected is
        // true. For example, isZipRequired false hides the zip row and its divider, and
        // prepareRequest then leaves merchantZip unset.
        if (!selectedBiller.isZipRequired) {
            zipRow.setVisibility(View.GONE);
            zipDivider.setVisibility(View.GONE);
        }
        billerName.setText(selectedBiller.billerName);

        if (!TextUtils.isEmpty(nickNameVal)) {
            nicknameRow.setVisibility(View.VISIBLE);
            nickName.setText(nickNameVal);
        } else {
            nicknameRow.setVisibility(View.GONE);
        }
        accountNumber.setText(accountNumberVal);

        // The text is set even when the zip row is hidden; it becomes visible only when the row
        // stays shown.
        zipCode.setText(zipCodeVal);
        category.setText(categoryVal);
    }
}
