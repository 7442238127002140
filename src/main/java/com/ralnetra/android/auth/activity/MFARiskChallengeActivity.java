/*
 * Asks two security questions taken from a risk-check response and sends the typed answers as a
 * risk-challenge request, reporting the outcome to the caller through the activity result:
 * RESULT_OK on success, RESULT_FIRST_USER once a fatal error has been seen, RESULT_CANCELED
 * otherwise. On first creation the questions come from the risk-check response held by the
 * application; after recreation they come from saved state together with the fatal flag. Both
 * broadcast receivers live only between onResume and onPause, and the progress dialog is dismissed
 * through its "progress" tag.
 */
package com.ralnetra.android.auth.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralnetra.android.Manifest;
import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.LogoutOperation;
import com.ralnetra.android.auth.rest.MFARiskChallengeOperation;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;
import com.ralnetra.android.auth.rest.Question;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.exception.ResponseAlertDialogFactory;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.dialog.fragment.DialogFragmentDismissedListener;
import com.ralnetra.android.dialog.fragment.NfcuProgressDialogFragment;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.session.SessionManager;

public class MFARiskChallengeActivity extends DrawerActivity implements NfcuProgressDialogFragment.HardStopListener, 
                                                                        DialogFragmentDismissedListener {
    
    /**
     * Saved-state keys for the question array and the fatal flag; they only need to match between
     * onSaveInstanceState and onCreate.
     */
    private static final String EXTRA_MFA_QUESTIONS = 
            "com.navyfedral.android.EXTRA_MFA_QUESTIONS";
    
    private static final String EXTRA_FATAL_FLAG = 
            "com.navyfedral.android.EXTRA_FATAL_FLAG";

    private Button okButton;
    
    private EditText question1Answer;
    private EditText question2Answer;
    
    private TextView question1Text;
    private TextView question2Text;
    
    private IntentFilter riskChallengeFilter;
    private BroadcastReceiver riskChallengeReceiver;
    
    private IntentFilter logoutFilter;
    private BroadcastReceiver logoutReceiver;
    
    private ResponseAlertDialogFactory dialogFactory;
    
    /**
     * Indices 0 and 1 are read when showing questions and building the request, so at least two
     * questions must be present.
     */
    private Question questions[] = null;
    
    /**
     * Set by the AA04 error code; turns every later cancel into RESULT_FIRST_USER and makes the
     * screen close once a dialog dismissal is reported or on the next resume.
     */
    private boolean fatal = false;
    
    /**
     * Read from the launching intent, sent along with each challenge request and used to pick the
     * options menu.
     */
    private MFARiskCheckOperation.Request.TransType transType = null;
    
    /**
     * The response is fetched from the application rather than from the broadcast intent. On
     * failure only the first error is examined: AA06 swaps in the new questions sent with the
     * response, anything else just clears the answers, and in both cases the OK button ends up
     * disabled through the text watcher.
     */
    class MFARiskChallengeBroadcastReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // dismiss the progress dialog
            AndroidUtils.safeDismissDialogFragment(getSupportFragmentManager(), "progress");
            
            // get the response
            MFARiskChallengeOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication)getApplication(), MFARiskChallengeOperation.Response.class);
            if(response.riskChallenge.status == Operation.ResponsePayload.Status.SUCCESS){
                MFARiskChallengeActivity.this.setResult(RESULT_OK);
                finish();
            }
            else{
                // A non-success status must come with at least one error, since errors[0] is read
                // unchecked.
                Operation.ResponsePayload.Error error = response.riskChallenge.errors[0];
                
                // if this failure is fatal, store it in a member variable so that we can
                // cancel this activity once the alert is dismissed.
                if(TextUtils.equals("AA04", error.errorCode)){
                    fatal = true;
                }
                
                // display the error dialog
                DialogFragment alert = dialogFactory.createDialog(response);
                // Shown before the fatal flag takes effect: the AA04 cancel waits for dismissed()
                // or the next resume.
                alert.show(getSupportFragmentManager(), "alert");

                // if this is the incorrect answers error, draw new questions for the user
                if(TextUtils.equals("AA06", error.errorCode)){
                    questions = response.riskChallenge.data.questions;
                    setupQuestions();
                }
                else{
                    clearAnswers();
                }
            }
        }
    }
    
    /**
     * Any logout response ends the challenge, with RESULT_FIRST_USER if a fatal error was seen and
     * RESULT_CANCELED otherwise.
     */
    class LogoutReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            cancel();
        }
    }
    
    /**
     * One instance watches both answer fields; afterTextChanged also fires for programmatic
     * setText calls, so clearAnswers re-disables the OK button.
     */
    class MyTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Extraneous function from the TextWatcher interface
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Extraneous function from the TextWatcher interface.
        }

        @Override
        public void afterTextChanged(Editable s) {
            checkFormCompleteness();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mfa_risk_challenge_view);
        getSupportActionBar().setTitle(getString(R.string.mfa_challenge_title_text));
        // Up navigation is hidden, though a home item selection is still handled as a cancel
        // below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(false);
        
        // set up the positive button behavior
        okButton = (Button)findViewById(R.id.positiveButton);
        // Builds a fixed two-answer request, starts the service, then shows the progress dialog
        // that the challenge receiver dismisses by its "progress" tag.
        okButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                
                AndroidUtils.hideKeyboard(MFARiskChallengeActivity.this);
                
                // set up our request.
                MFARiskChallengeOperation.Request request = new MFARiskChallengeOperation.Request();
                // Answers pair by position: the first field always answers questions[0] and the
                // second questions[1], each tagged with that question's id.
                request.answers = new MFARiskChallengeOperation.Request.Answer[2];
                request.answers[0] = new MFARiskChallengeOperation.Request.Answer();
                request.answers[0].questionId = questions[0].questionId;
                request.answers[0].answerText = question1Answer.getText().toString();

                request.answers[1] = new MFARiskChallengeOperation.Request.Answer();
                request.answers[1].questionId = questions[1].questionId;
                request.answers[1].answerText = question2Answer.getText().toString();
                
                // start the request
                Intent toServer = OperationIntentFactory.createIntent(getApplicationContext(), request);
                // The cast picks the Parcelable overload of putExtra; this key is the same one
                // onCreate reads the type from.
                toServer.putExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE", (Parcelable) transType);
                startService(toServer);
                
                // display the progress dialog
                Bundle progressArgs = new Bundle();
                progressArgs.putString("dialog_fragment_message", 
                        getString(R.string.mfa_risk_challenge_dialog_text));
                DialogFragment progress = (DialogFragment) Fragment.instantiate(
                        MFARiskChallengeActivity.this, NfcuProgressDialogFragment.class.getName(), progressArgs);

                progress.show(getSupportFragmentManager(), "progress");
            }
            
        });
        
        // set up the negative button behavior.
        Button negativeButton = (Button)findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                cancel();
            }
            
        });
        
        MyTextWatcher textWatcher = new MyTextWatcher();
        
        // get handles to the question texts and answer fields.
        question1Text = (TextView)findViewById(R.id.question1TextView);
        question2Text = (TextView)findViewById(R.id.question2TextView);
        question1Answer = (EditText)findViewById(R.id.answer1EditText);
        question1Answer.addTextChangedListener(textWatcher);
        question2Answer = (EditText)findViewById(R.id.answer2EditText);
        question2Answer.addTextChangedListener(textWatcher);
        
        // Kept as Parcelable[] because that is what the bundle returns; an array unparceled that
        // way cannot be cast to Question[] as a whole, hence the element copy below.
        Parcelable questionList[] = null;

        // get the transaction type from our intent.
        transType = (MFARiskCheckOperation.Request.TransType) getIntent()
                .getParcelableExtra("com.navyfedral.android.EXTRA_MFA_TRANS_TYPE");
        
        // if we have a savedInstanceState (returning from rotation, etc), lets
        // initialize from there.
        if(savedInstanceState != null){
            // After recreation the questions and fatal flag come from saved state, while the
            // transaction type is read from the intent again on every creation.
            questionList = savedInstanceState.getParcelableArray(EXTRA_MFA_QUESTIONS);
            fatal       = savedInstanceState.getBoolean(EXTRA_FATAL_FLAG, false);
        }
        // otherwise, assume we just came from a MFARiskCheckOperation.Response
        else{
            // First creation depends on the application still holding a risk-check response with
            // questions.
            MFARiskCheckOperation.Response response = OperationIntentFactory.getRestResponse(
                    (NFCUApplication)getApplication(), MFARiskCheckOperation.Response.class);
            questionList = response.riskCheck.data.questions;
        }
        
        // split our handy questionList parcelable array into our member variable questions.
        questions = new Question[questionList.length];
        for(int i = 0; i < questionList.length; ++i){
            questions[i] = (Question)questionList[i];
        }
        
        // finally, populate the question text fields with our new questions.
        setupQuestions();
        
        // Receivers and filters are only built here; registration happens in onResume.
        logoutReceiver = new LogoutReceiver();
        logoutFilter = OperationIntentFactory.createIntentFilter(LogoutOperation.Response.class);
        
        riskChallengeReceiver = new MFARiskChallengeBroadcastReceiver();
        riskChallengeFilter = OperationIntentFactory.createIntentFilter(MFARiskChallengeOperation.Response.class);
        
        dialogFactory = new ResponseAlertDialogFactory(this);
    }
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState){
        super.onPostCreate(savedInstanceState);
        
        // lock the drawer.
        lockDrawer(true);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
        case android.R.id.home:
            cancel();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        
        // Both receivers pass the USES_REST permission, so only broadcasters holding it are
        // delivered.
        registerReceiver(riskChallengeReceiver, riskChallengeFilter, Manifest.permission.USES_REST, null);
        
        registerReceiver(logoutReceiver, logoutFilter, Manifest.permission.USES_REST, null);
        
        // A fatal flag restored from saved state closes the screen at once with RESULT_FIRST_USER.
        if(fatal){
            cancel();
        }
        else{
            // When the session manager reports no session id, the screen cancels, which gives
            // RESULT_CANCELED here since fatal is false.
            SessionManager sessionManager = ((NFCUApplication)getApplication()).getSessionManager();
            
            // if we dont have a session id, lets return a cancel.
            if(!sessionManager.isSessionIdSet()){
                cancel();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        // Balances the two registrations in onResume; a challenge response arriving while paused
        // is not received here.
        unregisterReceiver(riskChallengeReceiver);
        unregisterReceiver(logoutReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // store a parcelable representation of our questions in a safe save spot
        outState.putParcelableArray(EXTRA_MFA_QUESTIONS, questions);
        
        // store the state of our fatal flag in a safe save spot
        outState.putBoolean(EXTRA_FATAL_FLAG, fatal);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean ret;
        
        // For the LGN and QLI transaction types the menu is left empty while still returning true,
        // skipping DrawerActivity's menu; other types get the parent's menu.
        if(transType == MFARiskCheckOperation.Request.TransType.LGN
                || transType == MFARiskCheckOperation.Request.TransType.QLI){
            ret = true;
        }
        else{
            ret = super.onCreateOptionsMenu(menu);
        }
        
        return ret;
    }

    @Override
    public void hardStopReached() {
        // Posted to the main thread so the alert shows there whatever thread reports the hard
        // stop.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DialogFragment alert = dialogFactory.createGenericNetworkDialog();
                alert.show(getSupportFragmentManager(), "alert");
                
                // the answers are kept and the activity stays open, so the
                // user can try again.
            }
        });
    }

    /**
     * Any dismissal reported to this activity closes it when fatal is set; otherwise the screen
     * stays open for another attempt.
     */
    @Override
    public void dismissed() {
        
        // we want to cancel the activity if we were dismissed and this is a 
        // fatal exception.
        if(fatal){
            cancel();
        }
    }
    
    /**
     * Requires questions to hold at least two entries; clearing first leaves the OK button
     * disabled until both new answers are typed.
     */
    private void setupQuestions(){
        // clear out the answers in the edit text fields.
        clearAnswers();

        // place the questions in the text views.
        question1Text.setText(questions[0].questionText);
        question2Text.setText(questions[1].questionText);
        
        // place the focus on the first answer edit text field.
        question1Answer.requestFocus();
    }
    
    private void clearAnswers() {
        // setText(null) still notifies the text watcher, which disables the OK button.
        question1Answer.setText(null);
        question2Answer.setText(null);
    }
    
    private void checkFormCompleteness() {
        // Example: "blue" in the first field and nothing in the second keeps OK disabled; typing
        // any character in the second field enables it.
        if (TextUtils.isEmpty(question1Answer.getText()) || TextUtils.isEmpty(question2Answer.getText())) {
            okButton.setEnabled(false);
        } else {
            okButton.setEnabled(true);
        }
    }
    
    /**
     * Chooses the non-OK result from the fatal flag; every finish() in this class other than the
     * success path goes through here.
     */
    private void cancel(){
        if(fatal){
            setResult(RESULT_FIRST_USER);
        }
        else{
            setResult(RESULT_CANCELED);
        }
        
        finish();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        
        /*
         * The menu key is consumed here and does nothing.
         */
         
        boolean ret = true;
        // Menu key releases return true without reaching the parent; every other key goes to the
        // default handling.
        if(keyCode != KeyEvent.KEYCODE_MENU){
            ret = super.onKeyUp(keyCode, event);
        }
        
        return ret;
    }
}
