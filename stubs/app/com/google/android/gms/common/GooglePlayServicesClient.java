/*
 * Stand-in for Google Play services (removed from every served version), written for this
 * app: only the members its code calls. Not the real library.
 */
package com.google.android.gms.common;

import android.os.Bundle;

/** Callbacks of a Play services client. */
public interface GooglePlayServicesClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
