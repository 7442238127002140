/*
 * Returns the same fixed fake credential whatever the access code is, and logs a debug message
 * first when debug logging is enabled for its tag.
 */
package com.ralnetra.android.auth.rest;

import android.content.Context;
import android.util.Log;

import com.fentelor.mvip.Credential;
import com.fentelor.mvip.MVIPException;

public class CredentialRetrievalStubImpl implements CredentialRetrieval {
	/**
	 * The class name is trimmed to its first 22 characters so the tag fits the length limit that
	 * Log.isLoggable enforces.
	 */
	private static final String TAG = CredentialRetrievalStubImpl.class.getSimpleName().substring(0, 22);

	@Override
	public Credential retrieveCredential(Context context, String accessCode) throws MVIPException {

		if (Log.isLoggable(TAG, Log.DEBUG)) {

			Log.d(TAG, "Using a sub credential");

		}

		return new Credential("fakecredentialid", "fakesecret".getBytes(), 500L);
	}
}
