/*
 * Shows the person payee details passed from AddPersonActivity as read-only text, and hides the
 * note and address 2 rows, with their dividers, when those values are empty. Add Biller copies the
 * values into addBillerRequest, which AddBillerConfirmParentActivity supplies, and then calls
 * makeMFACall. Cancel returns to AddBillerActivity.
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
import com.ralnetra.android.common.util.AndroidUtils;

public class AddPersonConfirmActivity extends AddBillerConfirmParentActivity {
    private Button cancel;
    private Button addBiller;
    private TextView personName;
    private TextView note;
    private TextView categoryText;
    private TextView address1;
    private TextView address2;
    private TextView city;
    private TextView state;
    private TextView zipCode;
    private TextView phone;
    private TableRow noteRow;
    private TableRow address2Row;
    private ImageView noteDivider;
    private ImageView address2Divider;
    private String personNameVal;
    private String noteVal;
    private String address1Val;
    private String address2Val;
    private String cityVal;
    private String fullStateVal;
    private String stateVal;
    private String zipCodeVal;
    private String phoneVal;
    private String categoryVal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_person_confirm_activity);
        getSupportActionBar().setTitle(getString(R.string.billpay_add_person_label));
        // If the intent carries no extras, every value stays null and the text views show nothing.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            personNameVal = extras.getString("com.ralnetra.android.EXTRA_BP_PERSON_NAME");
            noteVal = extras.getString("com.ralnetra.android.EXTRA_BP_NOTE");
            address1Val = extras.getString("com.ralnetra.android.EXTRA_ADDRESS1");
            address2Val = extras.getString("com.ralnetra.android.EXTRA_ADDRESS2");
            cityVal = extras.getString("com.ralnetra.android.EXTRA_CITY");
            fullStateVal = extras.getString("com.ralnetra.android.EXTRA_FULL_STATE");
            stateVal = extras.getString("com.ralnetra.android.EXTRA_STATE");
            zipCodeVal = extras.getString("com.ralnetra.android.EXTRA_ZIP");
            phoneVal = extras.getString("com.ralnetra.android.EXTRA_BP_PHONE");
            categoryVal = extras.getString("com.ralnetra.android.EXTRA_BP_CATEGORY");
        }

        personName = (TextView) findViewById(R.id.personNameText);
        note = (TextView) findViewById(R.id.noteText);
        categoryText = (TextView) findViewById(R.id.categoryText);
        address1 = (TextView) findViewById(R.id.address1Text);
        address2 = (TextView) findViewById(R.id.address2Text);
        city = (TextView) findViewById(R.id.cityText);
        state = (TextView) findViewById(R.id.stateText);
        zipCode = (TextView) findViewById(R.id.zipText);
        phone = (TextView) findViewById(R.id.phoneText);
        cancel = (Button) findViewById(R.id.negativeButton);
        addBiller = (Button) findViewById(R.id.positiveButton);
        addBiller.setText(getString(R.string.billpay_add_biller_label));
        noteRow = (TableRow) findViewById(R.id.noteView);
        address2Row = (TableRow) findViewById(R.id.address2View);
        noteDivider = (ImageView) findViewById(R.id.noteDivider);
        address2Divider = (ImageView) findViewById(R.id.address2Divider);

        personName.setText(personNameVal);

        // Visibility handling of optional fields and their dividers.
        // Note field.
        if (!TextUtils.isEmpty(noteVal)) {
            noteRow.setVisibility(View.VISIBLE);
            note.setText(noteVal);
        } else {
            noteRow.setVisibility(View.GONE);
            noteDivider.setVisibility(View.GONE);
        }
        address1.setText(address1Val);

        // Address 2 field.
        if (!TextUtils.isEmpty(address2Val)) {
            address2Row.setVisibility(View.VISIBLE);
            address2.setText(address2Val);
        } else {
            address2Row.setVisibility(View.GONE);
            address2Divider.setVisibility(View.GONE);
        }
        categoryText.setText(categoryVal);
        city.setText(cityVal);
        // The full state name is shown here, while prepareRequest sends the abbreviation.
        state.setText(fullStateVal);
        zipCode.setText(zipCodeVal);
        phone.setText(phoneVal);

        addBiller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // prepareRequest must run first, so the request already holds these values when
                // makeMFACall uses it.
                prepareRequest();
                makeMFACall();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP returns to an existing AddBillerActivity and removes this screen and
                // the entry form above it.
                Intent intent = new Intent(AddPersonConfirmActivity.this, AddBillerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Copies the confirmed values into the shared request. The nickname and address 2 are set only
     * when non-empty, so otherwise they keep whatever the request already held. The state goes as
     * its abbreviation, and ZIP and phone are passed through AndroidUtils.getCleanString first.
     */
    private void prepareRequest() {
        addBillerRequest.billerName = personNameVal;
        if (noteVal.length() > 0) {
            addBillerRequest.billerNickname = noteVal;
        }

        addBillerRequest.address1 = address1Val;

        if (address2Val.length() > 0) {
            addBillerRequest.address2 = address2Val;
        }
        addBillerRequest.category = categoryVal;
        addBillerRequest.city = cityVal;
        addBillerRequest.state = stateVal;
        addBillerRequest.zipCode = AndroidUtils.getCleanString(zipCodeVal);
        addBillerRequest.phoneNumber = AndroidUtils.getCleanString(phoneVal);
    }
}
