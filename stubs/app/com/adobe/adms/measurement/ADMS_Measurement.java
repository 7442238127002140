/*
 * Stand-in for Adobe's ADMS_Measurement analytics library, written for this app: only the
 * members its code calls. It keeps the configuration and the tracked hits in memory and sends
 * nothing.
 */
package com.adobe.adms.measurement;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * track only keeps a copy of the context data in memory in this stub, while the real measurement
 * library sends each tracked call as a hit to its tracking server.
 */
public final class ADMS_Measurement {

    private static ADMS_Measurement instance;

    private final List<Hashtable<String, Object>> hits = new ArrayList<Hashtable<String, Object>>();
    private Activity activity;
    private String reportSuiteIds;
    private String trackingServer;
    private boolean debugLogging;
    private boolean ssl;

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance() {
        if (instance == null) {
            instance = new ADMS_Measurement();
        }
        return instance;
    }

    public static ADMS_Measurement sharedInstance(Activity activity) {
        return sharedInstance();
    }

    public void startActivity(Activity activity) {
        this.activity = activity;
    }

    public void stopActivity() {
        activity = null;
    }

    public void configureMeasurement(String reportSuiteIds, String trackingServer) {
        this.reportSuiteIds = reportSuiteIds;
        this.trackingServer = trackingServer;
    }

    public void setDebugLogging(boolean debugLogging) {
        this.debugLogging = debugLogging;
    }

    public void setSSL(boolean ssl) {
        this.ssl = ssl;
    }

    public void clearVars() {
    }

    public void track(Hashtable<String, Object> contextData) {
        hits.add(new Hashtable<String, Object>(contextData));
    }
}
