package com.ralnetra.android.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;
import com.ralnetra.android.config.rest.PreAuthConfigOperation;
import com.ralnetra.android.home.activity.SplashScreenActivity;

/**
 * Used as a base Fragment extended by each fragment in the app module so common functions can be added
 * to all fragments in the application
 */
public abstract class NFCUFragment extends Fragment {

    /**
     * Set whenever this fragment starts an activity and cleared after each save, so application
     * state is saved only when no activity was started since the last save.
     */
    private boolean calledFromActivity = false;
    /**
     * Orientation at creation, compared in onSaveInstanceState; -1 until onCreate runs.
     */
    private int orientation = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orientation = getResources().getConfiguration().orientation;
        boolean applicationKilled = ((NFCUApplication) getActivity().getApplicationContext()).getApplicationKilled();
        // When the application reports it was killed, its onCreate is rerun with the saved state
        // before the PreAuth response is checked.
        if (applicationKilled) {
            // this app was killed by the OS while in the background, need to call application onCreate
            ((NFCUApplication) getActivity().getApplication()).onCreate(savedInstanceState);
            //check if PreAuth response is null or the preAuth task has already failed
            PreAuthConfigOperation.Response response = OperationIntentFactory.getRestResponse((NFCUApplication) getActivity()
                    .getApplicationContext(), PreAuthConfigOperation.Response.class);
            // Restarts from the splash screen when the PreAuth response is missing, failed, or
            // succeeded with zero endpoints. The current activity is finished.
            if (response == null || response.getPayload().status == Operation.ResponsePayload.Status.FAILED
                    || (response.getPayload().status == Operation.ResponsePayload.Status.SUCCESS && response.preAuthConfig.data.endpoints.length == 0)) {
                // we don't have PreAuth data, so we need to reload PreAuth
                Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                // CLEAR_TOP removes activities above an existing splash instance in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                getActivity().finish();
            }

        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Marks that this save comes from leaving for another activity.
        calledFromActivity = true;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        calledFromActivity = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        int newOrientation = getResources().getConfiguration().orientation;
        // Application state is saved only when orientation is unchanged since onCreate and no
        // activity was started.
        if (orientation == newOrientation && !calledFromActivity) {
            ((NFCUApplication) getActivity().getApplication()).onSaveInstanceState(outState);
        }
        calledFromActivity = false;
    }

    /**
     * Whether the "progress" dialog still waits on a response of this type that reached the
     * response cache while this fragment was paused, with its receiver unregistered.
     */
    protected boolean arrivedWhilePaused(Class<? extends Operation.OperationResponse> type) {
        return getFragmentManager().findFragmentByTag("progress") != null
                && OperationIntentFactory.getRestResponse((NFCUApplication) getActivity().getApplication(), type) != null;
    }

}
