/*
 * Loads font files from the app's assets and keeps each loaded Typeface in a static cache keyed by
 * its asset path, so each path is read at most once while it keeps loading successfully. All
 * members are static and the private constructor stops instantiation.
 */
package com.ralnetra.android.common.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.ralnetra.android.common.util.AndroidUtils;

import java.util.Hashtable;

/**
 * Helper class for Roboto TTF
 */
public class RobotoTypefaces {

	/**
	 * Asset paths, relative to the assets folder, for use with get; TextViewRoboto passes the same
	 * strings as literals.
	 */
	public static final String PATH_ROBOTO_BLACK = "Roboto/Roboto-Black.ttf";
	public static final String PATH_ROBOTO_BLACK_ITALIC = "Roboto/Roboto-BlackItalic.ttf";
	public static final String PATH_ROBOTO_BOLD = "Roboto/Roboto-Bold.ttf";
	public static final String PATH_ROBOTO_BOLD_ITALIC = "Roboto/Roboto-BoldItalic.ttf";
	public static final String PATH_ROBOTO_ITALIC = "Roboto/Roboto-Italic.ttf";
	public static final String PATH_ROBOTO_LIGHT = "Roboto/Roboto-Light.ttf";
	public static final String PATH_ROBOTO_LIGHT_ITALIC = "Roboto/Roboto-LightItalic.ttf";
	public static final String PATH_ROBOTO_MEDIUM = "Roboto/Roboto-Medium.ttf";
	public static final String PATH_ROBOTO_MEDIUM_ITALIC = "Roboto/Roboto-MediumItalic.ttf";
	public static final String PATH_ROBOTO_REGULAR = "Roboto/Roboto-Regular.ttf";
	public static final String PATH_ROBOTO_THIN = "Roboto/Roboto-Thin.ttf";
	public static final String PATH_ROBOTO_THIN_ITALIC = "Roboto/Roboto-ThinItalic.ttf";

	public static final String PATH_ROBOTOCONDENSED_BOLD = "RobotoCondensed/RobotoCondensed-Bold.ttf";
	public static final String PATH_ROBOTOCONDENSED_BOLD_ITALIC = "RobotoCondensed/RobotoCondensed-BoldItalic.ttf";
	public static final String PATH_ROBOTOCONDENSED_ITALIC = "RobotoCondensed/RobotoCondensed-Italic.ttf";
	public static final String PATH_ROBOTOCONDENSED_LIGHT = "RobotoCondensed/RobotoCondensed-Light.ttf";
	public static final String PATH_ROBOTOCONDENSED_LIGHT_ITALIC = "RobotoCondensed/RobotoCondensed-LightItalic.ttf";
	public static final String PATH_ROBOTOCONDENSED_REGULAR = "RobotoCondensed/RobotoCondensed-Regular.ttf";

	private static final String TAG = AndroidUtils
			.createTag(RobotoTypefaces.class);

	/**
	 * Shared by every caller and guarded by its own lock in get.
	 */
	private static final Hashtable<String, Typeface> typeFaceCache = new Hashtable<String, Typeface>();

	/**
	 * Instantiates a new roboto type faces.
	 */
	private RobotoTypefaces() {
	}

	public static Typeface get(Context context, String assetPath) {
		// Holding the lock across the check, the load and the put keeps two threads from loading
		// the same path twice.
		synchronized (typeFaceCache) {
			if (!typeFaceCache.containsKey(assetPath)) {
				try {
					Typeface t = Typeface.createFromAsset(
							context.getAssets(), assetPath);
					typeFaceCache.put(assetPath, t);
				} catch (Exception e) {
					if (Log.isLoggable(TAG, Log.DEBUG)) {
						Log.d(TAG, "Could not get typeface '" + assetPath
								+ "' because " + e.getMessage());
					}
					// A failed load is not cached, so every later call for that path tries the
					// asset again and gets null again if it still fails.
					return null;
				}
			}
			return typeFaceCache.get(assetPath);
		}
	}

}
