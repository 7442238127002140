/*
 * Holds one instance each of the session, profile, MFA, deposits and REST managers, two bitmap
 * caches and an image loader for the whole process, created in onCreate() and handed out through
 * getters. The image loader shares the session manager's request queue and is backed by the
 * card-image cache. A separate onSaveInstanceState and onCreate(Bundle) pair saves and restores
 * the managers' state, and clears the applicationKilled flag.
 */
package com.ralnetra.android.common;

import android.app.Application;
import android.os.Bundle;

import com.android.volley.toolbox.ImageLoader;
import com.ralnetra.android.common.util.BitmapLRUCache;
import com.ralnetra.android.manager.deposits.DepositsManager;
import com.ralnetra.android.manager.mfa.MFAManager;
import com.ralnetra.android.manager.profile.ProfileManager;
import com.ralnetra.android.manager.rest.RestManager;
import com.ralnetra.android.manager.session.SessionManager;

public class NFCUApplication extends Application {

	/**
	 * Starts true and is cleared only by onCreate(Bundle) or the setter, so a fresh process
	 * reports true until one of them runs.
	 */
	private boolean applicationKilled = true;
	
	private static final String EXTRA_PROFILE_STATE = "extra_profile_state";
	
	private SessionManager sessionManager;
	private ProfileManager profileManager;
	private MFAManager mfaManager;
	private DepositsManager depositsManager;
	private RestManager restManager;
	
	private ImageLoader imageLoader;
	private BitmapLRUCache ccImageCache;
	private BitmapLRUCache contactImageCache;
	
	public void onCreate() {
		super.onCreate();
		
		sessionManager = new SessionManager(this);
		profileManager = new ProfileManager(this);
		mfaManager = new MFAManager(this);
		depositsManager = new DepositsManager(this);
		restManager = new RestManager(this);
		
		ccImageCache = new BitmapLRUCache();
		contactImageCache = new BitmapLRUCache();
		// Must come after the session manager is created, since the loader uses its request queue;
		// images it fetches go into ccImageCache, not contactImageCache.
		imageLoader = new ImageLoader(sessionManager.getRequestQueue(), ccImageCache);
	}	
	
	public SessionManager getSessionManager() { return sessionManager; }
	public ProfileManager getProfileManager() { return profileManager; }
	public MFAManager getMFAManager() { return mfaManager; }
	public DepositsManager getDepositsManager() { return depositsManager; }
	public RestManager getRestManager() { return restManager; }
	public BitmapLRUCache getCCImageCache() { return ccImageCache; }
	public BitmapLRUCache getPhotoThumbnailCache() { return contactImageCache; }
	public boolean getApplicationKilled() { return applicationKilled; }
	public void setApplicationKilled(boolean applicationKilled) { this.applicationKilled = applicationKilled; }
	public ImageLoader getImageLoader() { return imageLoader; }
	
	/**
	 * Application has no such framework callback, so this runs only when other code calls it;
	 * every key written here is read back in onCreate(Bundle).
	 */
	public void onSaveInstanceState(Bundle outState) {
		restManager.onSaveInstanceState(outState);
		sessionManager.onSaveInstanceState(outState);
		mfaManager.onSaveInstanceState(outState);
		// The profile manager is stored whole as a Parcelable, while the other three write their
		// own state into the bundle.
		outState.putParcelable(EXTRA_PROFILE_STATE, profileManager);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		// Marks the process as not killed even when there is no saved state to restore.
		applicationKilled = false;

		if(savedInstanceState != null) {
			restManager.onRestoreInstanceState(savedInstanceState);
			sessionManager.onRestoreInstanceState(savedInstanceState);
			mfaManager.onRestoreInstanceState(savedInstanceState);
			// Replaces the instance made in onCreate(), so a profile manager reference taken
			// before this call no longer matches getProfileManager().
			profileManager = savedInstanceState.getParcelable(EXTRA_PROFILE_STATE);
			// Falls back to a new manager when the bundle has no profile entry, so the field is
			// not left null.
			if (profileManager == null) profileManager = new ProfileManager(this);
		}
	}
}
