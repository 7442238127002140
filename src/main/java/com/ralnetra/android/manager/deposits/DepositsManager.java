/*
 * Holds the front and back deposit images both as raw bytes and as Bitmaps, reached through the
 * application object until a logout receiver calls clear. Setters and clear run under the instance
 * lock, while getters read the fields directly. The manager owns each Bitmap it stores: replacing
 * or clearing one recycles it, so callers must not keep drawing a bitmap after it has been
 * replaced.
 */
package com.ralnetra.android.manager.deposits;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A helper class that contains procedures and data for deposit flows.
 *
 */
public class DepositsManager {

   	private byte[] frontData;
    private byte[] backData;
    private Bitmap frontBitmap;
    private Bitmap backBitmap;

    public DepositsManager(Context context) {
	}

    public void clear() {
    	synchronized (this) {
    		frontData = null;
    		backData = null;

    		if(frontBitmap != null) {
    			// Checking isRecycled first avoids recycling a bitmap that was already released
    			// elsewhere.
    			if(!frontBitmap.isRecycled()) {
    				frontBitmap.recycle();
    			}
    			frontBitmap = null;
    		}

    		if(backBitmap != null) {
    			if(!backBitmap.isRecycled()) {
    				backBitmap.recycle();
    			}
    			backBitmap = null;
    		}
    	}
    }

	public byte[] getFrontData() {
		return frontData;
	}

	public void setFrontData(byte[] frontData) {
    	synchronized (this) {
    		this.frontData = frontData;
    	}
	}

	public byte[] getBackData() {
		return backData;
	}

	public void setBackData(byte[] backData) {
    	synchronized (this) {
    		this.backData = backData;
    	}
	}

	public Bitmap getFrontBitmap() {
		return frontBitmap;
	}

	public void setFrontBitmap(Bitmap frontBitmap) {
    	synchronized (this) {
    		if(this.frontBitmap != null) {
    			this.frontBitmap.recycle();
    			this.frontBitmap = null;
    		}
    		this.frontBitmap = frontBitmap;
    	}
	}

	public Bitmap getBackBitmap() {
		return backBitmap;
	}

	public void setBackBitmap(Bitmap backBitmap) {
    	synchronized (this) {
    		if(this.backBitmap != null) {
    			this.backBitmap.recycle();
    			this.backBitmap = null;
    		}
    		this.backBitmap = backBitmap;
    	}
	}
}
