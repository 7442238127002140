/*
 * Lets the member pick a security question and type a new answer, then saves it through a
 * two-stage server flow. Save first starts an MFA risk check service. Its broadcast either moves
 * on to the update request, launches a challenge activity whose OK result also moves on to the
 * update, or shows an error dialog. Each request shows a progress dialog tagged "progress" that
 * the matching receiver dismisses, and the update receiver closes the screen on success. Both
 * receivers listen only between onResume and onPause, and the chosen question and typed answer
 * survive recreation through the saved-state bundle.
 */
package com.ralnetra.android.profile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.activity.MFARiskChallengeActivity;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.auth.rest.Question;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.dialog.fragment.OkDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.profile.rest.RetrieveSecurityQuestionOperation;
import com.ralnetra.android.profile.rest.UpdateSecurityQuestionOperation;

public class UpdateSecurityQuestionActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener {
    private static final String TAG = AndroidUtils.createTag(UpdateSecurityQuestionActivity.class);
    /**
     * Request codes passed to startActivityForResult; onActivityResult tells the question picker's
     * result apart from the MFA challenge's result by these values.
     */
    public static final int SECURITY_QUESTION_CODE = 2000;
    public static final int MFA_CHALLENGE_PRODUCTS = 1000;

    /**
     * Keys for the saved-state bundle written in onSaveInstanceState and read back in onCreate on
     * recreation.
     */
    private static final String EXTRA_QUESTION = "EXTRA_QUESTION";
    private static final String EXTRA_ANSWER = "EXTRA_ANSWER";

    private RestManager restManager;
    private RetrieveSecurityQuestionOperation.Response questionResponse;
    private Question question;
    private ResponseAlertDialogFactory dialogFactory;
    private BroadcastReceiver mfaRiskCheckReceiver;
    private IntentFilter mfaRiskCheckFilter;
    private BroadcastReceiver questionReceiver;
    private IntentFilter questionFilter;

    private RelativeLayout securityQuestionView;
    private TextView selectedQuestion;
    private EditText newAnswer;
    private Button saveBtn;
    /**
     * Starts empty so that a fresh launch puts an empty string into the answer field.
     */
    private String answer = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_security_question_activity);
        getSupportActionBar().setTitle(getString(R.string.profile_security_question_update_title));
        restManager = ((NFCUApplication) getApplicationContext()).getRestManager();
        // Reuses the security question response held by the rest manager rather than fetching it
        // here; onCreate reads its securityQuestion.data directly, so that response must already
        // be available when this screen opens.
        questionResponse = (RetrieveSecurityQuestionOperation.Response) restManager.getResponse(RetrieveSecurityQuestionOperation.Response.class);
        dialogFactory = new ResponseAlertDialogFactory(this);
        mfaRiskCheckReceiver = new MFARiskCheckBroadcastReceiver();
        mfaRiskCheckFilter = OperationIntentFactory.createIntentFilter(MFARiskCheckOperation.Response.class);
        questionReceiver = new UpdateSecurityQuestionBroadcastReceiver();
        questionFilter = OperationIntentFactory.createIntentFilter(UpdateSecurityQuestionOperation.Response.class);

        selectedQuestion = (TextView) findViewById(R.id.selectedQuestion);
        securityQuestionView = (RelativeLayout) findViewById(R.id.securityQuestionView);
        newAnswer = (EditText) findViewById(R.id.newAnswer);
        saveBtn = (Button) findViewById(R.id.positiveButton);

        // setFilters replaces any filters set on the field (for example from the layout) with this
        // single filter.
        newAnswer.setFilters(new InputFilter[]{specialCharInputFilter});

        // On a fresh start the preselected question is found by comparing each question's text,
        // ignoring case, with the current question text. If no text matches, or there is no
        // current question, question stays null, the label is blank and checkAnswerReq keeps
        // returning false.
        if (savedInstanceState == null){
            if(questionResponse.securityQuestion.data.currentQuestion != null){
                String current = questionResponse.securityQuestion.data.currentQuestion;
                for (Question q : questionResponse.securityQuestion.data.questions){
                    if(q.questionText.equalsIgnoreCase(current)){
                        question = q;
                        break;
                    }
                }
            }
        } else{
            // On recreation both values come from the bundle instead, so a question picked earlier
            // is not overwritten by the server's current one.
            question = (Question) savedInstanceState.get(EXTRA_QUESTION);
            answer = savedInstanceState.getString(EXTRA_ANSWER);
        }

        selectedQuestion.setText(question != null? question.questionText : "");
        newAnswer.setText(answer);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                callMFA();
            }
        });

        securityQuestionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Intent intent = new Intent(UpdateSecurityQuestionActivity.this, UpdateSecurityQuestionSelectionActivity.class);
                // The extra key must match the one the selection activity reads from its intent
                // and writes into its result, which onActivityResult then reads.
                intent.putExtra("com.ralnetra.android.EXTRA_SECURITY_QUESITON", question);
                startActivityForResult(intent, UpdateSecurityQuestionActivity.SECURITY_QUESTION_CODE);
            }
        });


        newAnswer.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Re-evaluated after every edit, so the save button is enabled only while
                // checkAnswerReq holds.
                saveBtn.setEnabled(checkAnswerReq());
            }
        });

        newAnswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                // Only the IME Go action is handled. A valid form starts the save and consumes the
                // event. An incomplete form shows a dialog and still returns false, so the event
                // is not reported as handled.
                if(actionId == EditorInfo.IME_ACTION_GO){
                    if(checkAnswerReq()){
                        callMFA();
                        return true;
                    } else{
                        //show error dialog when the go action is pressed and the form is not complete
                        Bundle fragmentArguments = new Bundle();
                        fragmentArguments.putString("dialog_fragment_title", getString(R.string.profile_invalid_character_dialog_title));
                        fragmentArguments.putString("dialog_fragment_message", getString(R.string.dialog_balance_transfer_incomplete_input_text));
                        DialogFragment okFragment = (DialogFragment)Fragment.instantiate(UpdateSecurityQuestionActivity.this, OkDialogFragment.class.getName(), fragmentArguments);
                        okFragment.show(getSupportFragmentManager(), "alert");
                    }


                }
                return false;
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        AnalyticsTracker.trackPageView(this, "m:and:prof:chngesecques");
        // Because the receivers are unregistered in onPause, a result broadcast sent while the
        // screen is paused is not delivered to them.
        registerReceiver(mfaRiskCheckReceiver, mfaRiskCheckFilter);
        registerReceiver(questionReceiver, questionFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterReceiver(mfaRiskCheckReceiver);
        unregisterReceiver(questionReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_QUESTION, question);
        // The answer is taken from the field's current text rather than the answer field, so edits
        // made after onCreate are kept.
        outState.putString(EXTRA_ANSWER, newAnswer.getText().toString());
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out of the picker or the challenge, are
        // ignored.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case MFA_CHALLENGE_PRODUCTS:
                    // A passed challenge goes straight to the update request without running the
                    // risk check again.
                    callUpdateSecurity();
                    break;
                case SECURITY_QUESTION_CODE:
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Question q = (Question) extras.get("com.ralnetra.android.EXTRA_SECURITY_QUESITON");
                        // The question is replaced, and the answer cleared, only when none was set
                        // or a different one was picked. Re-picking the same question keeps the
                        // typed answer. Clearing the text fires the watcher, so the save button is
                        // disabled until a new answer is typed.
                        if (question == null ||
                                (question != null && !q.equals(question))) {
                            question = q;
                            newAnswer.setText("");
                            selectedQuestion.setText(question.questionText);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.cancel_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returned = true;
        switch (item.getItemId()) {
            case R.id.cancel_item:
                finish();
                break;
            default:
                returned = super.onOptionsItemSelected(item);
                break;
        }
        return returned;
    }

    private boolean checkAnswerReq(){
        // Requires at least two characters and a chosen question: with a question set, "a" fails
        // and "ab" passes.
        return newAnswer.getText().toString().length() > 1 && question != null;
    }

    private void callMFA() {
        // The progress dialog is shown before the service starts. MFARiskCheckBroadcastReceiver
        // dismisses it by its "progress" tag when the result arrives.
        showProgressDialog();
        // CSQA is the transaction type for this check, and it is also the type handed to the
        // challenge activity in MFARiskCheckBroadcastReceiver.
        final MFARiskCheckOperation.Request mfaRequest = AndroidUtils.createMFARiskCheckRequest(this, MFARiskCheckOperation.Request.TransType.CSQA);
        final Intent mfaRiskCheckIntent = OperationIntentFactory.createIntent(getApplicationContext(), mfaRequest);
        startService(mfaRiskCheckIntent);
    }

    private void callUpdateSecurity(){
        showProgressDialog();
        final UpdateSecurityQuestionOperation.Request updateRequest = new UpdateSecurityQuestionOperation.Request();
        // The answer and question id are read when the update is sent, which may be after the
        // challenge activity returns. Whatever the field holds at that moment is what gets sent,
        // and question must be non-null here.
        updateRequest.securityAnswer = newAnswer.getText().toString();
        updateRequest.questionId = question.questionId;
        final Intent updateSecurityQuestionIntent = OperationIntentFactory.createIntent(getApplicationContext(), updateRequest);
        startService(updateSecurityQuestionIntent);
    }

    /**
     * Builds the replacement text from only the letters, digits and whitespace in the inserted
     * range. Every other character is dropped and shows its own dialog. For example, typing or
     * pasting "ab!c" inserts "abc" and shows one dialog. The filter always returns a string, so
     * the inserted text is always the rebuilt one.
     */
    private InputFilter specialCharInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(final CharSequence source, final int start, final int end,
                                   final Spanned dest, final int dstart, final int dend) {
            StringBuilder builder = new StringBuilder();
            for (int i = start; i < end; i++) {
                char character = source.charAt(i);

                if (!Character.isLetter(character) && !Character.isDigit(character) && !Character.isWhitespace(character)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("dialog_fragment_title", getString(R.string.profile_invalid_input_dialog_title));
                    bundle.putString("dialog_fragment_message", getString(R.string.profile_answer_special_char_notallowed_dialog_text));
                    final DialogFragment dialog = (DialogFragment) Fragment.instantiate(UpdateSecurityQuestionActivity.this, OkDialogFragment.class.getName(), bundle);
                    dialog.show(getSupportFragmentManager(), "alert");
                } else {
                    builder.append(character);
                }
            }
            return builder.toString();
        }
    };

    /**
     * Handles the update result. The progress dialog is dismissed first in every case. A SUCCESS
     * payload finishes the activity; a null response or any other status is passed to the dialog
     * factory to build the error dialog.
     */
    private class UpdateSecurityQuestionBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // let's remove any progress dialogs
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            // now let's look at the response to see whether we got something back or if it errored out
            final NFCUApplication app = (NFCUApplication) context.getApplicationContext();
            final UpdateSecurityQuestionOperation.Response response = OperationIntentFactory.getRestResponse(app, UpdateSecurityQuestionOperation.Response.class);
            if (response != null && response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS) {
                finish();
            } else {
                DialogFragment dialogFragment = dialogFactory.createDialog(response);
                dialogFragment.show(getSupportFragmentManager(), "alert");
            }
        }
    }

    /**
     * Handles the risk check result. SUCCESS sends the update request right away. Otherwise only
     * the first error's code decides the next step: AA05 opens the challenge activity, and
     * anything else, including a null response or an empty error list, shows an error dialog.
     */
    private class MFARiskCheckBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            final NFCUApplication application = (NFCUApplication) context.getApplicationContext();
            final MFARiskCheckOperation.Response riskCheckResponse = OperationIntentFactory.getRestResponse(application, MFARiskCheckOperation.Response.class);
            if(riskCheckResponse != null && riskCheckResponse.getPayload().status == Operation.ResponsePayload.Status.SUCCESS){
                // the risk check passed, so we can go ahead with the security question update
                callUpdateSecurity();
            } else{
                // the risk check did not pass; look at the error code to decide what to do
                String errorCode = null;
                // With a null response or no errors, errorCode stays null, which leads to the
                // generic error dialog branch.
                if (riskCheckResponse != null && 0 < riskCheckResponse.riskCheck.errors.length) {
                    errorCode = riskCheckResponse.riskCheck.errors[0].errorCode;
                }
                if (Log.isLoggable(TAG, Log.DEBUG)) {
                    Log.d(TAG, "Unsuccessful receipt MFA Risk Check, received error code: " + errorCode);
                }

                if (TextUtils.equals(errorCode, "AA05")) {
                    if (Log.isLoggable(TAG, Log.DEBUG)) {
                        Log.d(TAG, "MFARiskCheckOperation.Response failure, requires MFA for member; invoking activity");
                    }

                    // we need to MFA this member
                    Log.i(TAG, "NEEDS MFA");

                    final Intent mfaIntent = new Intent(context, MFARiskChallengeActivity.class);
                    mfaIntent.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE", (Parcelable) MFARiskCheckOperation.Request.TransType.CSQA);
                    // MFA_CHALLENGE_PRODUCTS routes the challenge's OK result to
                    // callUpdateSecurity in onActivityResult.
                    startActivityForResult(mfaIntent, MFA_CHALLENGE_PRODUCTS);
                } else {
                    // something else is wrong with mfa risk check, so kick out an error dialog
                    DialogFragment dialogFragment = dialogFactory.createDialog(riskCheckResponse);
                    dialogFragment.show(getSupportFragmentManager(), "alert");
                }
            }
        }
    }

    private void showProgressDialog() {
        final Bundle fragmentArguments = new Bundle();
        fragmentArguments.putString("dialog_fragment_message", getString(R.string.security_question_progress_message));
        DialogFragment progressFragment = (DialogFragment)Fragment.instantiate(this, NfcuProgressDialogFragment.class.getName(), fragmentArguments);
        // The "progress" tag is what both receivers use to dismiss this dialog.
        progressFragment.show(getSupportFragmentManager(), "progress");
    }

    @Override
    public void hardStopReached() {
        // The callback is posted to the UI thread so the network dialog is shown there whatever
        // thread reports the hard stop.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogFragment dialogFragment = dialogFactory.createGenericNetworkDialog();
                dialogFragment.show(getSupportFragmentManager(), "alert");
            }
        });
    }
}
