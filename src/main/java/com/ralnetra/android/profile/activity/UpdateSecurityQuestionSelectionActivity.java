/*
 * Shows every question from the same stored security question response as a list, with the
 * currently chosen one highlighted. Tapping a row returns that question to the caller with
 * RESULT_OK and closes the screen. The highlighted question comes from the launching intent on a
 * fresh start, or from the saved state after recreation.
 */
package com.ralnetra.android.profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.Question;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.home.activity.DrawerActivity;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.profile.adapter.SecurityQuestionsAdapter;
import com.ralnetra.android.profile.rest.RetrieveSecurityQuestionOperation;

public class UpdateSecurityQuestionSelectionActivity extends DrawerActivity {

    private RestManager restManager;
    private Question selectedQuestion;
    private RetrieveSecurityQuestionOperation.Response questionResponse;
    private SecurityQuestionsAdapter listAdapter;
    private Question[] securityQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsTracker.trackPageView(this, "m:and:prof:chngesecques:selectques");
        setContentView(R.layout.update_security_question_selection_activity);
        getSupportActionBar().setTitle(getString(R.string.profile_security_question_selection_update_title));
        restManager = ((NFCUApplication) getApplicationContext()).getRestManager();
        questionResponse = (RetrieveSecurityQuestionOperation.Response) restManager.getResponse(RetrieveSecurityQuestionOperation.Response.class);

        if(savedInstanceState == null){
            // On a fresh start the intent extras stand in for the saved state, so the one read
            // below covers both cases. The launching intent must therefore carry extras.
            savedInstanceState = getIntent().getExtras();
        }
        selectedQuestion = (Question) savedInstanceState.get("com.ralnetra.android.EXTRA_SECURITY_QUESITON");

        securityQuestions = questionResponse.securityQuestion.data.questions;

        final ListView listView = (ListView) findViewById(R.id.listView);

        // footer view for security assurance message
        View footerView = getLayoutInflater().inflate(R.layout.secured_footer_with_lr_padding, listView, false);

        //add the footer to the listview
        listView.addFooterView(footerView, null, false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int row, long id) {

                // Uses the row index from the tap as the array index; for example, row 2 returns
                // securityQuestions[2].
                selectedQuestion = securityQuestions[row];
                listAdapter.setSelectedQuestion(selectedQuestion);

                Intent data = new Intent();
                // Returned under the same key the calling activity reads in onActivityResult.
                data.putExtra("com.ralnetra.android.EXTRA_SECURITY_QUESITON", selectedQuestion);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // The click listener uses listAdapter only when a row is tapped, which can only happen
        // after this adapter is attached.
        listAdapter = new SecurityQuestionsAdapter(this, securityQuestions);
        listAdapter.setSelectedQuestion(selectedQuestion);
        listView.setAdapter(listAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the highlighted question across recreation; onCreate reads it back with the same
        // key.
        outState.putParcelable("com.ralnetra.android.EXTRA_SECURITY_QUESITON", selectedQuestion);
    }
}
