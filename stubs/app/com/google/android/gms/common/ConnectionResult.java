/*
 * Stand-in for Google Play services (removed from every served version), written for this
 * app: only the members its code calls. Not the real library.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

/** Outcome of a connection attempt to Play services. */
public class ConnectionResult {
    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /** The stand-in offers no resolution activity. */
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution for error " + errorCode);
    }
}
