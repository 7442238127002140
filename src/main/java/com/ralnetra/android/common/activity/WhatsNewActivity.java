/*
 * Shows a full-screen what's-new notice with the action bar hidden, and stores the app's version
 * name as seen when the user dismisses it by tapping the layout, the button or back. The version
 * is read from the package manager at creation, and dismissal fades the screen out.
 */
package com.ralnetra.android.common.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralnetra.android.R;
import com.ralnetra.android.common.util.AnalyticsTracker;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.common.util.SharedPreferencesUtil;

public class WhatsNewActivity extends ActionBarActivity{

	private static final String TAG = AndroidUtils.createTag(WhatsNewActivity.class);
	private PackageInfo pi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.whats_new_view);
		
		try {
			// Looks up this app's own package to get the installed version name that dismissal
			// saves.
			pi = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG,"Error getting package info",e);
		}
		Button btnEnjoy = (Button) findViewById(R.id.enjoy);
		LinearLayout whatsNewLayout = (LinearLayout) findViewById(R.id.whatsNewLayout);
		whatsNewLayout.setOnClickListener(dismiss);
		btnEnjoy.setOnClickListener(dismiss);
		AnalyticsTracker.trackPageView(this,"m:and:whatsnew");
	}

	/**
	 * Shared by the button and the whole layout, so a tap anywhere dismisses the notice.
	 */
	View.OnClickListener dismiss = new View.OnClickListener() {
		public void onClick(View v) {
			SharedPreferencesUtil.saveWhatsNewStatus(WhatsNewActivity.this,pi.versionName);
			WhatsNewActivity.this.finish();
			// overridePendingTransition has to follow finish to replace the exit animation; zero
			// means no enter animation for the screen beneath.
			WhatsNewActivity.this.overridePendingTransition(0, android.R.anim.fade_out);
		}
	};
	
	@Override
	public void onBackPressed() {
		// Back saves the version too, so every way out marks the notice as seen.
		SharedPreferencesUtil.saveWhatsNewStatus(this,pi.versionName);
		super.onBackPressed();
		WhatsNewActivity.this.overridePendingTransition(0, android.R.anim.fade_out);
	}
}
