/*
 * Obtains a credential by resolving a provisioning URL through the service URL factory and passing
 * the access code to a Provisioner built for that URL.
 */
package com.ralnetra.android.auth.rest;

import android.content.Context;

import com.ralnetra.android.config.receiver.UrlFactoryFromService;
import com.fentelor.mvip.Credential;
import com.fentelor.mvip.MVIPException;
import com.fentelor.mvip.Provisioner;

public class CredentialRetrievalMvipImpl implements CredentialRetrieval {
	@Override
	public Credential retrieveCredential(Context context, String accessCode) throws MVIPException {
		// Uses the application context, not the caller's, when fetching the factory instance.
		String url = UrlFactoryFromService.getInstance(context.getApplicationContext()).getUrl("VeriSharedSecret");
		Provisioner provisioner = new Provisioner(url);
		return provisioner.provision("QAMT", accessCode);
	}
}
