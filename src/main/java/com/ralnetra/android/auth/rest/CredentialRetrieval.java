/*
 * Declares how a credential is obtained from a context and an access code.
 */
package com.ralnetra.android.auth.rest;

import android.content.Context;

import com.fentelor.mvip.Credential;
import com.fentelor.mvip.MVIPException;

public interface CredentialRetrieval {
	public Credential retrieveCredential(Context context, String accessCode) throws MVIPException;
}
