/*
 * MFA states per feature that MFAManager tracks: unchecked, required or authenticated.
 */
package com.ralnetra.android.manager.mfa;

public enum FeatureStatus {
	NOT_CHECKED,
	REQUIRED,
	AUTHENTICATED,
}
