/*
 * Holds the process-wide session state: the session id, the session timeout in minutes and the
 * guest flag, plus one Volley request queue built from the application context. The login/logout
 * receiver in this package sets the timeout and clears the session, and other receivers read the
 * guest flag and session id to decide what to do. The save/restore methods carry the id and
 * timeout across a Bundle. Writes happen inside synchronized blocks on this instance, while the
 * getters read the fields without locking.
 */
package com.ralnetra.android.manager.session;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class SessionManager {

    private static final String TAG = SessionManager.class.getSimpleName();

    private Context context;

    private RequestQueue requestQueue;
    /**
     * Empty means no session. isSessionIdSet treats both empty and null as unset, which matters
     * because restoring from a Bundle without the key stores null here.
     */
    private String sessionId = "";
    private int timeout = 10; // in minutes
    private boolean guest = true;

    private static final String EXTRA_COOKIES_STATE = "extra_cookies_state";
    private static final String EXTRA_TIMEOUT_STATE = "extra_timeout_state";

    public SessionManager(Context context) {
        this.context = context;

        this.requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public int getTimeout() {
        return this.timeout;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean isSessionIdSet() {
        return !TextUtils.isEmpty(this.getSessionId());
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void clearQueueSession() {
        requestQueue.getCache().clear();
    }

    void setTimeout(int timeout) {
        if(Log.isLoggable(TAG, Log.INFO)) Log.i(TAG, "Setting session timeout value as " + timeout + " minutes");
        synchronized(this) {
            this.timeout = timeout;
        }
    }

    void clearSession() {
        if(Log.isLoggable(TAG, Log.INFO)) Log.i(TAG, "Clearing session cookies");
        // The guest flag goes back to true only when a session id was present, but the queue cache
        // below is cleared either way.
        if(!TextUtils.isEmpty(sessionId)) {
            synchronized(this) {
                this.sessionId = "";
                this.guest = true;
            }
        }

        this.clearQueueSession();
    }

    public void setGuest(boolean guest) {
        if(Log.isLoggable(TAG, Log.INFO)) Log.i(TAG, "Setting guest user: " + guest);
        synchronized(this) {
            this.guest = guest;
        }
    }

    public void setSessionId(String sessionId) {
        synchronized(this) {
            this.sessionId = sessionId;
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_COOKIES_STATE, this.sessionId);
        outState.putInt(EXTRA_TIMEOUT_STATE, this.timeout);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        this.setSessionId(savedInstanceState.getString(EXTRA_COOKIES_STATE));
        this.timeout = savedInstanceState.getInt(EXTRA_TIMEOUT_STATE, 30 * 1000);
    }


}
