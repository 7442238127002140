/*
 * Tracks an MFA FeatureStatus per transaction type in a map that the check and challenge receivers
 * update through the package-private setter and that logout clears. Unknown types read as
 * NOT_CHECKED, and that default is stored on first lookup. The map can be saved to and restored
 * from a Bundle so statuses survive recreation.
 */
package com.ralnetra.android.manager.mfa;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ralnetra.android.auth.rest.MFARiskCheckOperation.Request.TransType;
import com.ralnetra.android.common.util.AndroidUtils;

import java.util.HashMap;

public class MFAManager {

	private static final String TAG = AndroidUtils.createTag(MFAManager.class);

	private static final String EXTRA_STATUSES_STATE = "extra_statuses_state";

	private HashMap<TransType, FeatureStatus> statuses = new HashMap<TransType, FeatureStatus>();

	public MFAManager(Context context) {
	}

	public FeatureStatus getFeatureStatus(TransType featureType) {
		FeatureStatus status = statuses.get(featureType);
		if(status == null) {
			status = FeatureStatus.NOT_CHECKED;
			// Storing the default means later lookups of this type find an entry instead of null.
			setFeatureStatus(featureType, status);
		}
		return status;
	}

	void setFeatureStatus(TransType featureType, FeatureStatus featureStatus) {
		if(Log.isLoggable(TAG, Log.INFO)) {
			Log.i(TAG, "Setting " + featureType + " to " + featureStatus);
		}
		synchronized (this) {
			statuses.put(featureType, featureStatus);
		}
	}

	void clear() {
		if(Log.isLoggable(TAG, Log.INFO)) {
			Log.i(TAG, "Clearing MFAManager");
		}
		synchronized (this) {
			statuses.clear();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(EXTRA_STATUSES_STATE, statuses);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		statuses = (HashMap<TransType, FeatureStatus>) savedInstanceState.getSerializable(EXTRA_STATUSES_STATE);

		// A Bundle without the key yields null; an empty map keeps later gets and puts from
		// failing.
		if(statuses == null) {
			statuses = new HashMap<TransType, FeatureStatus>();
		}
	}
}
