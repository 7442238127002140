/*
 * Collects what a new mobile check deposit needs: the target account, the amount, and photos of
 * the check's front and back. It then passes the account and amount to DepositsConfirmActivity.
 * Account choice and each photo come from child activities started for a result, and
 * onActivityResult stores each result and refreshes the form. Image bytes and decoded bitmaps live
 * in the application-wide DepositsManager, which a fresh launch clears, while account and amount
 * survive recreation through the saved-instance bundle. checkContinueButton enables Continue only
 * when all four inputs are present, and valid() checks the amount range only when Continue is
 * pressed.
 */
package com.ralnetra.android.deposits.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.view.AtmCurrencyEditText;
import com.ralnetra.android.deposits.rest.EligibleAccount;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.manager.deposits.DepositsManager;
import com.ralnetra.android.manager.profile.ProfileManager;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DepositsDetailsActivity extends DepositsEnrolledCheckedActivity {

    /**
     * Request codes that onActivityResult switches on; any other code is passed to the superclass.
     */
    private static final int ACTIVITY_ACCOUNT_SELECTION = 1;
    private static final int ACTIVITY_CHECK_FRONT_CAPTURE = 2;
    private static final int ACTIVITY_CHECK_BACK_CAPTURE = 3;

    /**
     * Bundle keys used only between onSaveInstanceState and the restore branch of onCreate,
     * separate from the intent extra keys used between activities.
     */
    private static final String EXTRA_AMOUNT = "EXTRA_AMOUNT";
    private static final String EXTRA_ACCOUNT = "EXTRA_ACCOUNT";
    /**
     * Lowest amount valid() accepts: 0.01 passes, while 0.00 or 0.009 shows the minimum-amount
     * dialog.
     */
    private static final double MINIMUM_DEPOSIT_AMOUNT = 0.01d;

    private TextView accountTextView;
    private ImageView frontCheckmark;
    private ImageView backCheckmark;
    private ImageView frontThumbnail;
    private ImageView backThumbnail;
    private TextView frontCaptureTextView;
    private TextView backCaptureTextView;
    private AtmCurrencyEditText amountTextView;
    /**
     * Set once when the activity object is created and shown as the deposit date; it is never
     * refreshed afterwards.
     */
    private Date date = new Date();
    private Button continueButton;
    private EligibleAccount account;
    /**
     * Boxed so that null means no amount has been read from the field or restored yet;
     * onSaveInstanceState skips it while null.
     */
    private Double amount;
    /**
     * Read from ProfileManager in onCreate; it both caps the input field and drives the over-limit
     * dialog in valid().
     */
    private Double maxAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.deposits_details_view);
        getSupportActionBar().setTitle(getString(R.string.deposits_detail_edit_subheader_text));

        // A non-null bundle means the activity is being recreated, so the earlier account and
        // amount are restored instead of being read from the launching intent.
        if (savedInstanceState != null) {
            account = savedInstanceState.getParcelable(EXTRA_ACCOUNT);
            if (savedInstanceState.containsKey(EXTRA_AMOUNT)) {
                amount = savedInstanceState.getDouble(EXTRA_AMOUNT);
            }
        } else {
            account = getIntent().getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");
            DepositsManager depositsManager = ((NFCUApplication) getApplication()).getDepositsManager();
            // A fresh start drops images left from an earlier deposit, so stale photos neither
            // show as thumbnails nor count towards enabling Continue.
            depositsManager.clear();
        }

        continueButton = (Button) findViewById(R.id.positiveButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, because the focus listener updates amount only
                // when focus leaves the field.
                amount = amountTextView.getValue();
                if (valid()) {
                    Intent i = new Intent(DepositsDetailsActivity.this, DepositsConfirmActivity.class);
                    i.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", account);
                    i.putExtra("com.navyfedral.android.EXTRA_AMOUNT", amount);
                    startActivity(i);
                }
            }
        });

        Button cancelButton = (Button) findViewById(R.id.negativeButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        View accountLayout = findViewById(R.id.accountLayout);
        accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DepositsDetailsActivity.this, AccountSelectionActivity.class);
                i.putExtra("com.navyfedral.android.EXTRA_ACCOUNT", account);
                startActivityForResult(i, ACTIVITY_ACCOUNT_SELECTION);
            }
        });

        TextView dateTextView = (TextView) findViewById(R.id.dateTextView);
        amountTextView = (AtmCurrencyEditText) findViewById(R.id.amountTextView);
        amountTextView.addTextChangedListener(new AmountWatcher());
        amountTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Storing the value when focus leaves keeps amount current for onSaveInstanceState
                // and rechecks the button.
                if (!hasFocus) {
                    amount = amountTextView.getValue();
                    checkContinueButton();
                }
            }
        });

        ProfileManager profileManager = ((NFCUApplication) getApplication()).getProfileManager();
        maxAmount = profileManager.getDepositsLimitAmount();

        amountTextView.setMaxValue(maxAmount);

        View frontClickableContainer = findViewById(R.id.checkFrontClickableContainer);
        frontClickableContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DepositsDetailsActivity.this, CameraActivity.class);
                // Passes a string resource id rather than text to tell CameraActivity which side
                // is being captured.
                i.putExtra("com.navyfedral.android.EXTRA_DEPOSITS_CHECK_SIDE_IDENTIFIED", R.string.check_front_text);

                DepositsManager depositsManager = ((NFCUApplication) getApplication()).getDepositsManager();
                // When this side was already captured, its bytes are sent along so the camera
                // screen receives the existing image.
                if (depositsManager.getFrontData() != null) {
                    i.putExtra("com.navyfedral.android.EXTRA_DEPOSITS_IMAGE_DATA", depositsManager.getFrontData());
                }
                AndroidUtils.hideKeyboard(DepositsDetailsActivity.this);
                startActivityForResult(i, ACTIVITY_CHECK_FRONT_CAPTURE);
            }
        });

        View backClickableContainer = findViewById(R.id.checkBackClickableContainer);
        backClickableContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(DepositsDetailsActivity.this, CameraActivity.class);
                i.putExtra("com.navyfedral.android.EXTRA_DEPOSITS_CHECK_SIDE_IDENTIFIED", R.string.check_back_text);

                DepositsManager depositsManager = ((NFCUApplication) getApplication()).getDepositsManager();
                if (depositsManager.getBackData() != null) {
                    i.putExtra("com.navyfedral.android.EXTRA_DEPOSITS_IMAGE_DATA", depositsManager.getBackData());
                }
                AndroidUtils.hideKeyboard(DepositsDetailsActivity.this);
                startActivityForResult(i, ACTIVITY_CHECK_BACK_CAPTURE);
            }
        });

        accountTextView = (TextView) findViewById(R.id.accountNameTextView);

        frontCheckmark = (ImageView) findViewById(R.id.checkFrontCheckmarkImageView);
        frontCaptureTextView = (TextView) findViewById(R.id.checkFrontCaptureImageTextView);
        frontThumbnail = (ImageView) findViewById(R.id.checkFrontThumbnailImageView);

        backCheckmark = (ImageView) findViewById(R.id.checkBackCheckmarkImageView);
        backCaptureTextView = (TextView) findViewById(R.id.checkBackCaptureImageTextView);
        backThumbnail = (ImageView) findViewById(R.id.checkBackThumbnailImageView);

        DateFormat formatter = android.text.format.DateFormat.getDateFormat(this);
        // The date is formatted in US Eastern time whatever the device zone is; for example, 10 PM
        // Pacific on one day displays as the next day's date.
        formatter.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        dateTextView.setText(formatter.format(date));
        if (account != null) {
            accountTextView.setText(account.getDisplayNameWithAccountNumber());
        }

        // Puts the restored amount back into the field; this must come after amountTextView is
        // assigned above.
        if (amount != null) {
            amountTextView.setValue(amount);
        }
        // Don't allow the user to continue until all fields are valid
        checkContinueButton();

        // On recreation the manager still holds the images, so thumbnails and checkmarks are
        // redrawn; after a fresh start the clear above leaves both checks false.
        DepositsManager depositsManager = ((NFCUApplication) getApplication()).getDepositsManager();
        if ( depositsManager.getFrontData() != null ) {
            imageCaptured(depositsManager.getFrontBitmap(), frontCaptureTextView, frontThumbnail, frontCheckmark);
        }

        if ( depositsManager.getBackData() != null ) {
            imageCaptured(depositsManager.getBackBitmap(), backCaptureTextView, backThumbnail, backCheckmark);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case ACTIVITY_ACCOUNT_SELECTION:
                if (RESULT_OK == resultCode) {

                    AnalyticsTracker.trackPageView(this, "m:and:mobdep:newdep:selectaccnt");
                    
                    // The selection screen returns the chosen account under the same extra key it
                    // was given.
                    account = data.getParcelableExtra("com.navyfedral.android.EXTRA_ACCOUNT");
                    accountTextView.setText(account.getDisplayNameWithAccountNumber());
                    checkContinueButton();
                }
                break;
            case ACTIVITY_CHECK_FRONT_CAPTURE:
                if (RESULT_OK == resultCode) {

                    AnalyticsTracker.trackPageView(this, "m:and:mobdep:newdep:chkfront");
                    
                    byte[] img = data.getByteArrayExtra("com.navyfedral.android.EXTRA_DEPOSITS_IMAGE_DATA");

                    Bitmap bitmap = decodeBitmap(img);

                    DepositsManager depositsManager = ((NFCUApplication) getApplication()).getDepositsManager();

                    // The manager is updated before checkContinueButton runs, because that method
                    // reads the front data from the manager rather than from this activity.
                    depositsManager.setFrontData(img);
                    depositsManager.setFrontBitmap(bitmap);

                    imageCaptured(bitmap, frontCaptureTextView, frontThumbnail, frontCheckmark);

                    checkContinueButton();
                }
                break;
            case ACTIVITY_CHECK_BACK_CAPTURE:
                if (RESULT_OK == resultCode) {

                    AnalyticsTracker.trackPageView(this, "m:and:mobdep:newdep:chkback");
                    
                    byte[] img = data.getByteArrayExtra("com.navyfedral.android.EXTRA_DEPOSITS_IMAGE_DATA");

                    Bitmap bitmap = decodeBitmap(img);

                    DepositsManager depositsManager = ((NFCUApplication) getApplication()).getDepositsManager();
                    depositsManager.setBackData(img);
                    depositsManager.setBackBitmap(bitmap);

                    imageCaptured(bitmap, backCaptureTextView, backThumbnail, backCheckmark);

                    checkContinueButton();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Decodes captured JPEG-style bytes into a small bitmap used only for the on-screen thumbnail;
     * the full bytes are kept separately in the manager.
     */
    private Bitmap decodeBitmap(byte[] img) {
        // Determine the sample size in order to reduce the image size
        // before actually loading it into memory
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills the size fields of options and
        // allocates no pixel memory.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(img, 0, img.length, options);

        // The decoder rounds a sample size down to a power of two, so 20 acts as 16: a 3200x2400
        // image decodes to 200x150.
        options.inSampleSize = 20;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(img, 0, img.length, options);
    }

    /**
     * Shared by both check sides; the parameter names say front, but the back views are passed in
     * the same way. It hides the capture prompt and shows the thumbnail and checkmark.
     */
    private void imageCaptured(Bitmap bitmap, TextView frontCaptureTextView, ImageView frontThumbnail, ImageView frontCheckmark) {
        frontCaptureTextView.setVisibility(View.GONE);

        frontCheckmark.setVisibility(View.VISIBLE);

        frontThumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frontThumbnail.setImageBitmap(bitmap);
        frontThumbnail.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-null values are written, so on restore account stays null and amount stays
        // unset when nothing was chosen.
        if (account != null) {
            outState.putParcelable(EXTRA_ACCOUNT, account);
        }

        if (amount != null) {
            outState.putDouble(EXTRA_AMOUNT, amount);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Checks only that the amount text is non-empty, not its value; the range is enforced later by
     * valid() when Continue is pressed. Called after every change to the account, the amount or
     * either image.
     */
    private void checkContinueButton() {
        DepositsManager depositsManager = ((NFCUApplication) getApplication()).getDepositsManager();

        //Only enable the button if the front, back, amount text field and account details are set
        if (null != account && !TextUtils.isEmpty(amountTextView.getText())
                && null != depositsManager.getFrontData() && null != depositsManager.getBackData() ) {
            continueButton.setEnabled(true);
        } else {
            continueButton.setEnabled(false);
        }
    }

    /**
     * Shows an OK dialog and returns false when the amount is above maxAmount or below
     * MINIMUM_DEPOSIT_AMOUNT; otherwise it returns true and the click handler moves on to
     * confirmation.
     */
    private boolean valid() {
        boolean valid = false;
        // Example: with maxAmount 5000.0, an amount of 5000.01 shows the limit dialog, with the
        // limit formatted in US currency as $5,000.00, while exactly 5000.0 passes this check.
        if (amount > maxAmount) {
            NumberFormat formatter = NumberFormat.getCurrencyInstance(Locale.US);
            String message = String.format(getString(R.string.deposits_amount_limit_dialog_text), formatter.format(maxAmount));

            Bundle arguments = new Bundle();
            arguments.putString("dialog_fragment_title", getString(R.string.deposits_amount_limit_dialog_title));
            arguments.putString("dialog_fragment_message", message);

            DialogFragment newFragment = (DialogFragment) OkDialogFragment.instantiate(this, OkDialogFragment.class.getName(), arguments);
            newFragment.show(getSupportFragmentManager(), "alert");
        } else if (amount < MINIMUM_DEPOSIT_AMOUNT) {
            Bundle arguments = new Bundle();
            arguments.putString("dialog_fragment_title", getString(R.string.deposits_amount_minimum_dialog_title));
            arguments.putString("dialog_fragment_message", getString(R.string.deposits_amount_minimum_dialog_text));

            DialogFragment newFragment = (DialogFragment) OkDialogFragment.instantiate(this, OkDialogFragment.class.getName(), arguments);
            newFragment.show(getSupportFragmentManager(), "alert");
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * Rechecks the Continue button after every edit, so clearing the field disables it at once.
     */
    class AmountWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkContinueButton();
        }
    }
}
