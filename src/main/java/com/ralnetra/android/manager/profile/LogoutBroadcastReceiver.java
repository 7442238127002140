/*
 * Clears the application's shared ProfileManager when the broadcast arrives, so state from the
 * signed-out session is dropped.
 */
package com.ralnetra.android.manager.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.common.NFCUApplication;

public class LogoutBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ProfileManager manager = ((NFCUApplication)context.getApplicationContext()).getProfileManager();
		manager.clear();
	}

}
