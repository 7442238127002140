/*
 * Stand-in for Google Play services (removed from every served version), written for this
 * app: only the members its code calls. Not the real library.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
