/*
 * Broadcast receiver that clears the application's MFAManager, so every feature reads NOT_CHECKED
 * again after the broadcast arrives.
 */
package com.ralnetra.android.manager.mfa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.common.NFCUApplication;

public class LogoutBroadcastReceiver extends BroadcastReceiver {

	public LogoutBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        MFAManager mgr = ((NFCUApplication) context.getApplicationContext()).getMFAManager();
        mgr.clear();
    }

}
