/*
 * Broadcast receiver that empties the application's shared DepositsManager when its broadcast
 * arrives, dropping stored deposit bytes and recycling stored bitmaps.
 */
package com.ralnetra.android.manager.deposits;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.common.NFCUApplication;

public class LogoutBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DepositsManager mgr = ((NFCUApplication) context.getApplicationContext()).getDepositsManager();
        mgr.clear();
    }

}
