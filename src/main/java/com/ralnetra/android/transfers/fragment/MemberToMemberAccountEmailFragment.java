package com.ralnetra.android.transfers.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.common.Constants;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.adapter.ContactSearchAdapter;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.fragment.CursorLoaderFragment;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.DialogFragmentDismissedListener;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.HomeDrawerActivity;
import com.ralnetra.android.manager.mfa.FeatureStatus;
import com.ralnetra.android.manager.mfa.MFAManager;
import com.ralnetra.android.transfers.activity.ManageTransferAccountsActivity;
import com.ralnetra.android.transfers.activity.MemberToMemberAccountConfirmActivity;
import com.ralnetra.android.transfers.activity.MemberToMemberAccountDetailsActivity;
import com.ralnetra.android.transfers.activity.TransferAccountSelectionActivity;
import com.ralnetra.android.transfers.activity.TransferType;
import com.ralnetra.android.transfers.rest.MemberAccountEmailSearchOperation;
import com.ralnetra.android.transfers.util.TransferUtils;

/**
 * This screen allows members to either continue by entering the email address of the account they would like
 * to add or go create an account if they do not already have one.
 *
 */
public class MemberToMemberAccountEmailFragment extends CursorLoaderFragment
    implements
        NfcuProgressDialogFragment.HardStopListener,
        DialogFragmentDismissedListener {

    private static final String TAG = AndroidUtils.createTag(MemberToMemberAccountEmailFragment.class);

    /**
     * This must be the same code passed to startActivityForResult for the challenge screen and
     * checked in onActivityResult.
     */
    private static final int MFA_REQUEST_CODE = 1;
    /**
     * The length limit is enforced only in isEmailLengthValid, on dropdown selection.
     */
    private static final int MAX_EMAIL_LENGTH = 70;

    // Widgets and views
    private AutoCompleteTextView emailAutoCompleteTextView;
    private View alreadyHaveAccountView;
    private Button continueButton;
    private Button cancelButton;

    // Intent Flags
    private boolean fromM2MTo;
    private boolean fromTransferHome;
    private int memberAccountType;
    private IntentFilter mfaFilter;
    private IntentFilter memberSearchFilter;
    private ContactSearchAdapter emailCursorAdapter;

    // Broadcast Receievers
    private BroadcastReceiver mfaReceiver;
    private BroadcastReceiver memberSearchReceiver;
    private float preferredImageDimensionPixels;
    private ResponseAlertDialogFactory dialogFactory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dialogFactory = new ResponseAlertDialogFactory(getActivity());
        // Saved state takes precedence over the launching intent. If both are null, the flags keep
        // their defaults of false and 0.
        if (savedInstanceState != null) {
            extractStateFromBundle(savedInstanceState);
        } else {
            extractStateFromBundle(getActivity().getIntent().getExtras());
        }
        // Track the page view for the personal or business account type
        if (memberAccountType == Constants.MEMBER_ACCOUNT_PERSONAL) {
            AnalyticsTracker.trackPageView(getActivity(), "m:and:trnsfr:accntmngmnt:em:addm2mpersonal");

        } else {
            AnalyticsTracker.trackPageView(getActivity(), "m:and:trnsfr:accntmngmnt:em:addm2mbusiness");
        }

        // Set up mfaReceiver
        mfaReceiver = new MFARiskCheckBroadcastReceiver();
        mfaFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);

        // Set up memberSearchReceiver
        memberSearchReceiver = new MemberSearchBroadcastReceiver();
        memberSearchFilter = OperationIntentFactory.createIntentFilter(MemberAccountEmailSearchOperation.Response.class);

        // Used for autocomplete dropdown
        preferredImageDimensionPixels = getListPreferredItemDimensionInPixels();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.contact_search_view,container, false);

        //get views from the layout
        getViewsFromLayout(view);

        //set up autocomplete
        setUpEmailAutoComplete();

        //set up listeners
        setUpListeners();

        //Load the autocomplete loader
        getLoaderManager().initLoader(3, getSearchBundle(), this);

        // Show the keyboard
        AndroidUtils.addShowKeyboardListener(getActivity(), emailAutoCompleteTextView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The host activity must be an ActionBarActivity, or this cast throws.
        super.onActivityCreated(savedInstanceState);
        // Setting action bar title
        ((ActionBarActivity) getActivity()).getSupportActionBar().setTitle
                (getString(R.string.m2m_add_member_account_subheader_text));
    }

    /**
     * Gets the views of the layout.
     * @param view
     */
    public void getViewsFromLayout(View view) {
        //get all the views for this layout
        emailAutoCompleteTextView = (AutoCompleteTextView) view.findViewById(R.id.autocomplete_text);
        alreadyHaveAccountView = view.findViewById(R.id.already_have_account);
        continueButton = (Button) view.findViewById(R.id.positiveButton);
        cancelButton = (Button) view.findViewById(R.id.negativeButton);
        // Continue starts disabled and is enabled only by the text watcher once the field has
        // text.
        continueButton.setEnabled(false);
    }

    /**
     * Sets up listeners on onscreen items.
     */
    public void setUpListeners() {

        // If the continue button is clicked
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each failed check shows its own dialog, so nothing more is needed here. Only a
                // non-empty, well-formed address starts the MFA check.
                if(isEmailEnteredAndValid()) {
                    callMFARiskCheck();
                }
            }
        });

        // If the cancel button is clicked
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Flag to return to transfer screen
                if (fromTransferHome) {
                    // Navigate back to transfers home
                    Intent intent = new Intent(getActivity(), HomeDrawerActivity.class);
                    // CLEAR_TOP returns to an existing instance and removes the screens above it,
                    // and finish removes this one as well.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra ("com.ralnetra.android.EXTRA_NAVIGATION_SELECTION", 2);
                    startActivity(intent);
                    getActivity().finish();
                }

                //From enhanced m2m transfer screen
                else if (fromM2MTo) {
                    // Navigate back to the "to" account selection of the m2m transfer
                    Intent intent = new Intent(getActivity(), TransferAccountSelectionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("com.navyfedral.android.EXTRA_M2M_SELECTION", true);
                    // TransferType is cast to Parcelable to select the Parcelable overload of
                    // putExtra. An enum is also Serializable, so without the cast the call would
                    // be ambiguous.
                    intent.putExtra("com.navyfedral.android.EXTRA_TRANSFER_TYPE", (Parcelable) TransferType.TO);
                    intent.putExtra("com.ralnetra.android.FLAG_ACCOUNT_TAB_ACTIVITY_SHOW_TRANSFER", true);
                    startActivity(intent);
                    getActivity().finish();
                }


                else {
                    // Navigate back to managing transfer accounts
                    Intent intent = new Intent(getActivity(), ManageTransferAccountsActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                }



            }
        });

        //If the already have an account field is pressed
        alreadyHaveAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so Back returns here. The three flags are passed on
                // so that the next screen can route its own cancel the same way.
                Intent intent = new Intent(getActivity().getApplicationContext(), MemberToMemberAccountDetailsActivity.class);

                intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", fromM2MTo);
                intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
                intent.putExtra("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE", memberAccountType);
                startActivity(intent);

            }
        });
    }

    /**
     * This method returns whether an email has been entered and is valid. If it's not, the AlertDialogFragment
     * is shown displaying the error and returns false.
     *
     * @return true if the entered email address is valid
     */
    private boolean isEmailEnteredAndValid() {
        // An empty field shows the "required" dialog and returns false. Non-empty text goes to the
        // format check only.
        boolean validEmail = false;
        //Get the email from the autocompletetextview
        Editable addEmail = emailAutoCompleteTextView.getText();
        //If the email field is empty
        if (TextUtils.isEmpty(addEmail)) {
            //Show an alert dialog explaining that an email address is needed
            Bundle extras = new Bundle();
            extras.putString("dialog_fragment_title",
                    getString(R.string.enhanced_m2m_error_title_invalid_email));
            extras.putString("dialog_fragment_message", getString(R.string.enhanced_m2m_error_message_email_is_required));
            DialogFragment emailPromptDialog =
                    (DialogFragment) Fragment.instantiate(getActivity(),
                            OkDialogFragment.class.getName(), extras);
            emailPromptDialog.show(getFragmentManager(), "alert");
        } else {
            //Otherwise check if the correct email format is valid
            validEmail = isEmailFormatValid(addEmail.toString());
        }
            return  validEmail;

    }

    /**
     * Checks to see if the length of the email address is valid. It is valid if at most 70 characters.
     * If it is valid, return true. If not, show alert dialog, clear the email field and return false.
     *
     * @param email the email address to check length validation
     */
    private boolean isEmailLengthValid(String email) {
        boolean valid = false;

        //If the email entered is at most 70 characters
        if (email.length() <= MAX_EMAIL_LENGTH) {
            //Return that the email length is valid
            valid = true;
        } else {
            //Otherwise if the email is more than 70 characters
            if (email.length() > MAX_EMAIL_LENGTH) {
                //Show an alert dialog explaining that the max number of characters has been exceeded
                Bundle extras = new Bundle();
                extras.putString("dialog_fragment_title",
                        getString(R.string.enhanced_m2m_error_title_email_length));
                extras.putString("dialog_fragment_message", getString(R.string.enhanced_m2m_error_message_email_too_long));
                DialogFragment emailLengthErrorDialog =
                        (DialogFragment) Fragment.instantiate(getActivity(),
                                OkDialogFragment.class.getName(), extras);
                emailLengthErrorDialog.show(getFragmentManager(), "alert");
            }
            //Clear the email entered
            emailAutoCompleteTextView.setText("");
        }
        //Return whether the email length was valid or not
        return valid;
    }

    /**
     * This function takes the entered email as an input and validates it with Java Regex.
     * If the email is in the incorrect format, show an alert dialog.
     * returns true: if email format is correct form the email
     * returns false: if email is invalid
     */
    private boolean isEmailFormatValid(String email) {
        boolean valid = false;

        //If the email has the correct format and doesn't contain HTML Hex characters
        if (((email.matches("[^<>#]+@[^<>#]+\\.[A-Za-z]+")) &&
                         (email.trim().indexOf("&lt") == -1) &&
                         (email.trim().indexOf("&gt") == -1) &&
                         (email.trim().indexOf("&LT") == -1) &&
                         (email.trim().indexOf("&GT") == -1))) {
            //Set the valid flag to true
            valid = true;

        } else {
            //error in email address format. Show error dialog
            Bundle extras = new Bundle();
            extras.putString("dialog_fragment_title",
                    getString(R.string.enhanced_m2m_error_title_invalid_email));
            extras.putString("dialog_fragment_message",
                    getString(R.string.enhanced_m2m_error_message_invalid_email_format));
            DialogFragment emailValidationErrorDialog =
                    (DialogFragment) Fragment.instantiate(getActivity(),
                            OkDialogFragment.class.getName(), extras);
            emailValidationErrorDialog.show(getFragmentManager(), "alert");
        }

        return valid;
    }

    public void setUpEmailAutoComplete() {

        // The adapter starts with no cursor, so the dropdown stays empty until loadFinished swaps
        // one in.
        emailCursorAdapter = new ContactSearchAdapter(
                getActivity(),
                null,
                R.layout.m2m_add_account_email_line_item,
                R.id.contactImage,
                R.id.contactName,
                R.id.contactEmail,
                3,
                1,
                2);
        // This uses the dimension measured in onCreate, which runs before onCreateView.
        emailCursorAdapter.setRequiredWidthPixels(preferredImageDimensionPixels);
        emailAutoCompleteTextView.setAdapter(emailCursorAdapter);
        emailAutoCompleteTextView.requestFocus();

        emailAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView clickedText = (TextView) view.findViewById(R.id.contactEmail);
                //if the email length is valid
                if(isEmailLengthValid(clickedText.getText().toString())) {

                }
            }
        });

        emailAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This is skipped while the dropdown writes a chosen suggestion into the field, so
                // picking an item does not restart the search or toggle Continue.
                if (!emailAutoCompleteTextView.isPerformingCompletion()) {
                    if (emailAutoCompleteTextView.getText().toString().length() > 0) {
                        continueButton.setEnabled(true);
                    } else {
                        continueButton.setEnabled(false);
                    }
                    //Call loader
                    getLoaderManager().restartLoader(3, getSearchBundle(),
                            MemberToMemberAccountEmailFragment.this);
                }
            }
        });

        emailAutoCompleteTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                //Call loader
                getLoaderManager().restartLoader(3, getSearchBundle(),
                        MemberToMemberAccountEmailFragment.this);
                // Returning false lets the field still handle the touch normally; the touch only
                // refreshes the suggestions.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only broadcasts from senders holding this permission are delivered. Each register here
        // must be paired with the unregister in onPause.
        getActivity().registerReceiver(mfaReceiver, mfaFilter, "com.ralnetra.android.perm.USES_REST", null);
        getActivity().registerReceiver(memberSearchReceiver, memberSearchFilter, "com.ralnetra.android.perm.USES_REST", null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering while paused means replies arriving while another screen is on top are not
        // handled here.
        getActivity().unregisterReceiver(mfaReceiver);
        getActivity().unregisterReceiver(memberSearchReceiver);
    }

    @Override
    protected void loadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        // swapCursor does not close the old cursor; the loader keeps ownership of the cursors it
        // delivers.
        emailCursorAdapter.swapCursor(data);
    }

    @Override
    protected void loaderReset(Loader<Cursor> cursorLoader) {
        // The reference is dropped here because the loader is about to release the cursor.
        emailCursorAdapter.swapCursor(null);
    }

    @Override
    public void hardStopReached() {
        // The dialog must be shown from the main thread, so it is posted there whatever thread
        // calls this method.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment dialogFragment = dialogFactory.createGenericNetworkDialog();
                dialogFragment.show(getFragmentManager(), "alert");
            }
        });

    }

    /**
     * Saves data associated with the m2m transfer, if the activity is destroyed (i.e. the phone is rotated)
     * @param outState The resulting bundle
     * */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Flag values
        outState.putBoolean("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", fromM2MTo);
        outState.putBoolean("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
        outState.putInt("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE", memberAccountType);
    }

    /**
     * Helper function to extract the flags from the saved state or the intent extras
     * */
    public void extractStateFromBundle(Bundle bundle){
        //If a bundle was passed
        if (bundle != null) {
            //get the flags
            fromM2MTo = bundle.getBoolean("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN");
            fromTransferHome = bundle.getBoolean("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME");
            memberAccountType = bundle.getInt("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MFA_REQUEST_CODE:
                // A cancelled or unsuccessful challenge leaves the member on this screen with no
                // dialog.
                if (resultCode == Activity.RESULT_OK) {
                    callMemberSearch();
                }
                break;
            default: super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /** Call the MFA Risk Check Operation.
     */
    public void callMFARiskCheck() {
        // look at MFAManager in NFCUApplication to see if we already have an auth, if not then call MFARiskCheck
        MFAManager mfaManager = ((NFCUApplication) getActivity().getApplication()).getMFAManager();
        FeatureStatus retrievedFeatureStatus = mfaManager.getFeatureStatus(MFARiskCheckOperation.Request.TransType.EMAIL);
        // Only AUTHENTICATED skips the risk check. Any other status starts a new check for the
        // EMAIL transaction type.
        if (retrievedFeatureStatus != FeatureStatus.AUTHENTICATED) {
            // don't already have an auth, so call MFARiskCheck
            Bundle arguments = new Bundle();
            arguments.putString("dialog_fragment_message", getString(R.string.enhanced_m2m_member_starting_progress));
            DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(getActivity().getApplicationContext(),
                    NfcuProgressDialogFragment.class.getName(), arguments);
            progressDialog.show(getFragmentManager(), "progress");

            MFARiskCheckOperation.Request mfaRequest = AndroidUtils.createMFARiskCheckRequest(getActivity(),
                    MFARiskCheckOperation.Request.TransType.EMAIL);
            // The reply arrives as a broadcast to mfaReceiver, which is registered only between
            // onResume and onPause.
            getActivity().startService(OperationIntentFactory.createIntent(getActivity(), mfaRequest ));
        }
        else {
            // already authenticated, so skip MFARiskCheck and go and do member search
            callMemberSearch();
        }
    }

    /** Call the Member Search Operation.
     */
    public void callMemberSearch() {
        Bundle arguments = new Bundle();
        arguments.putString("dialog_fragment_message", getString(R.string.enhanced_m2m_member_search_progress));
        DialogFragment progressDialog = (DialogFragment) Fragment.instantiate(getActivity(),
                NfcuProgressDialogFragment.class.getName(), arguments);
        progressDialog.show(getFragmentManager(), "progress");

        MemberAccountEmailSearchOperation.Request memberSearchRequest = new MemberAccountEmailSearchOperation.Request();
        //Set up email m2m operation
        memberSearchRequest.emailAddress = (emailAutoCompleteTextView.getText().toString());
        getActivity().startService(OperationIntentFactory.createIntent(getActivity(), memberSearchRequest ));
    }

    @Override
    public void dismissed() {
        // If the member has been locked out
        boolean emailMemberLockedOut = TransferUtils.isMemberAccountEmailLockedOut(getActivity());

        if (emailMemberLockedOut) {

            //Start the m2m account details activity
            Intent intent = new Intent(getActivity(), MemberToMemberAccountDetailsActivity.class);
            intent.putExtra("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE", memberAccountType);
            intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", fromM2MTo);
            intent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
            // NEW_TASK together with CLEAR_TOP reuses an existing details screen and drops
            // anything above it. This screen is then finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            getActivity().finish();
        }
    }

    private Bundle getSearchBundle() {
        Bundle bundle = new Bundle();
        // The loader filters suggestions by this key. An empty field gives an empty filter string.
        bundle.putString("extra_loader_filter",
                emailAutoCompleteTextView.getText().toString());
        return bundle;
    }

    /** Handles broadcasts coming from the MemberSearchAccountEmailOperation calls.
     */
    class MemberSearchBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The "progress" dialog is dismissed first so that every outcome below replaces it.
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            MemberAccountEmailSearchOperation.Response searchResponse =
                    OperationIntentFactory.getRestResponse((NFCUApplication)getActivity().getApplication(),
                            MemberAccountEmailSearchOperation.Response.class);
            // If the email member search call failed
            if (searchResponse.getPayload().status == null) {
                DialogFragment dialogFragment = dialogFactory.createGenericNetworkDialog();
                dialogFragment.show(getFragmentManager(), "alert");
            }
            else if (searchResponse.getPayload().status == Operation.ResponsePayload.Status.FAILED) {
                DialogFragment dialogFragment = dialogFactory.createDialog(searchResponse);
                dialogFragment.show(getFragmentManager(),"alert");
            }
            else if (searchResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS &&
                    searchResponse.memberSearch.data.statusDetails != null &&
                    searchResponse.memberSearch.data.statusDetails.length > 0 ) {
                DialogFragment dialogFragment = dialogFactory.createDialog(
                        searchResponse.memberSearch.data.statusDetails[0].statusCode,
                        searchResponse.memberSearch.data.statusDetails[0].statusMsg);
                dialogFragment.show(getFragmentManager(), "alert");
            }
            else {
                //start member to member transfer confirm screen
                Intent confirmIntent = new Intent(context,MemberToMemberAccountConfirmActivity.class);
                // The confirm screen is opened on top without finishing this one, so Back returns
                // to the email entry.
                confirmIntent.putExtra("com.ralnetra.android.EXTRA_IS_PREVIOUS_SCREEN_ACCOUNT_EMAIL", true);
                confirmIntent.putExtra("com.ralnetra.android.EXTRA_M2M_ACCOUNT_TYPE", memberAccountType);
                confirmIntent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM_M2M_TO_SCREEN", fromM2MTo);
                confirmIntent.putExtra("com.ralnetra.android.EXTRA_M2M_FROM TRANSFER_HOME", fromTransferHome);
                startActivity(confirmIntent);
            }
        }
    }

    /** Handles broadcasts coming from the MFARiskCheckOperation calls.
     */
    class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "progress" dialog is dismissed before handling the outcome, whether the check
            // succeeded or failed.
            AndroidUtils.safeDismissDialogFragment(getFragmentManager(), "progress");

            MFARiskCheckOperation.Response mFARiskCheckResponse =  OperationIntentFactory.getRestResponse(
                    (NFCUApplication) context.getApplicationContext(), MFARiskCheckOperation.Response.class);

            // On success the member search starts right away; no challenge is needed.
            if (mFARiskCheckResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                // Authenticated, no further security needed
                callMemberSearch();
            } else {
                // Failed
                // something went wrong, find out what
                String responseErrorCode = null;

                // Only the first error code is examined. With no errors the code stays null, and
                // TextUtils.equals then sends it to the generic error dialog.
                if (mFARiskCheckResponse.riskCheck.errors.length > 0)
                    responseErrorCode = mFARiskCheckResponse.riskCheck.errors[0].errorCode;

                if (Log.isLoggable(TAG, Log.DEBUG))
                    Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + responseErrorCode);

                // Only this code starts the challenge screen. The result comes back through
                // onActivityResult under MFA_REQUEST_CODE.
                if (TextUtils.equals("AA05", responseErrorCode)) {
                    if (Log.isLoggable(TAG, Log.DEBUG))
                        Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity");

                    // If we got back the special AA05 response, launch the MFA challenge activity
                    final Intent mfaIntent = new Intent(context, MFARiskChallengeActivity.class);
                    // The cast selects the Parcelable overload of putExtra, as for TransferType
                    // above. The type matches the EMAIL type used for the risk check.
                    mfaIntent.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE",
                            (Parcelable) MFARiskCheckOperation.Request.TransType.EMAIL);
                    // The result is started from the fragment so that it is delivered to this
                    // fragment's onActivityResult.
                    MemberToMemberAccountEmailFragment.this.startActivityForResult(mfaIntent, MFA_REQUEST_CODE);
                }
                else {
                    // Unexpected failure, show error dialog
                    DialogFragment dialogFragment = dialogFactory.createDialog(mFARiskCheckResponse);
                    dialogFragment.show(getFragmentManager(), "alert");
                }
            }
        }
    }
}
