/*
 * Listens for REST operation result broadcasts and keeps the session manager's guest flag in step
 * with them. A successful QLI login or QLI register marks the user as not a guest, while a
 * successful standard login or QLI delete marks the user as a guest.
 */
package com.ralnetra.android.manager.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.auth.rest.QLIDeleteOperation;
import com.ralnetra.android.auth.rest.QLILoginOperation;
import com.ralnetra.android.auth.rest.QLIRegisterOperation;
import com.ralnetra.android.auth.rest.StandardLoginOperation;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.Operation;
import com.ralnetra.android.common.rest.OperationIntentFactory;

public class GuestUserBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SessionManager sessionManager = ((NFCUApplication)context.getApplicationContext()).getSessionManager();
        Operation.OperationResponse response = OperationIntentFactory.getRestResponse((NFCUApplication)context.getApplicationContext(), intent.getExtras());
        // Failed or unreadable responses leave the guest flag untouched, so only confirmed
        // successes change it. Response types not tested below also fall through without effect.
        if(response == null || response.getPayload().status != Operation.ResponsePayload.Status.SUCCESS) return;

        if(response instanceof QLILoginOperation.Response) {
            sessionManager.setGuest(false);
        } else if(response instanceof StandardLoginOperation.Response) {
            sessionManager.setGuest(true);
        } else if(response instanceof QLIRegisterOperation.Response) {
            sessionManager.setGuest(false);
        } else if(response instanceof QLIDeleteOperation.Response) {
            sessionManager.setGuest(true);
        }
    }

}
