/*
 * On each broadcast it receives, empties the application's RestManager caches and the two bitmap
 * caches the application holds (card images and photo thumbnails), so cached requests, responses,
 * data and images are dropped together.
 */
package com.ralnetra.android.manager.rest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.util.BitmapLRUCache;

public class LogoutBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		RestManager restManager = ((NFCUApplication)context.getApplicationContext()).getRestManager();
		restManager.evictAll();
		
		BitmapLRUCache ccCache = ((NFCUApplication)context.getApplicationContext()).getCCImageCache();
		ccCache.evictAll();
		
		BitmapLRUCache photoThumbnailCache = ((NFCUApplication)context.getApplicationContext()).getPhotoThumbnailCache();
		photoThumbnailCache.evictAll();
	}

}
