/*
 * Keeps the user's favorite Location entries as a JSON array in one private app file, read and
 * written whole with Gson. Each changing operation loads the full array through retrieveFavorites,
 * builds a list copy, and rewrites the file through saveFavorites only when the contents changed;
 * isFavorite only reads. A missing or unparseable file reads as an empty array, and write failures
 * are logged at INFO instead of thrown, so callers see them only as an empty read or an unchanged
 * file.
 */
package com.ralnetra.android.locations.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralnetra.android.common.util.AndroidUtils;
import com.ralnetra.android.locations.rest.Location;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A class that provides operations for storing/updating favorites in the Locations Application.
 *
 */
public class FavoritesUtil {

    private static final String TAG = AndroidUtils.createTag(FavoritesUtil.class);

    /**
     * Every read and write in this class goes through this one internal-storage file name, so
     * renaming it leaves existing favorites unread.
     */
    private static final String LOCATION_FAVORITES_FILE = "location_favorites.json";

    private FavoritesUtil() {}

    public static Location[] retrieveFavorites(Context context) {
        // Starts empty so that a missing file yields no favorites rather than null.
        Location[] ret = new Location[0];

        FileInputStream fis = null;

        try {
            fis = context.openFileInput(LOCATION_FAVORITES_FILE);
            Gson gson = new Gson();
            // Gson returns null when the file holds no JSON content; the finally block turns that
            // null into an empty array.
            ret = gson.fromJson(new InputStreamReader(fis), Location[].class);
        } catch (FileNotFoundException e) {
            if(Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, "Error retrieving json", e);
            }
        } catch (JsonParseException e) {
            if(Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, "Error parsing json", e);
            }
            // Corrupt content is treated as no favorites, and the next save overwrites it with a
            // fresh array.
            ret = null;
        } finally {
            if(ret == null) {
                ret = new Location[0];
            }
            if(fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    fis = null;
                }
            }
        }

        return ret;
    }

    public static void saveFavorite(Context context, Location location) {
        Location[] old = retrieveFavorites(context);
        boolean found = false;
        List<Location> l = new ArrayList<Location>();
        for(Location favorite : old) {
            // Matching relies on Location.equals; on a hit the loop stops early and the partial
            // list is discarded, since nothing is written.
            if(location.equals(favorite)) {
                found = true;
                break;
            }
            l.add(favorite);
        }

        if(!found) {
            l.add(location);
            saveFavorites(context, l.toArray(new Location[0]));
        }
    }

    public static void removeFavorite(Context context, Location location) {
        Location[] old = retrieveFavorites(context);
        List<Location> l = new ArrayList<Location>();
        for(Location favorite : old) {
            if(!location.equals(favorite)) {
                l.add(favorite);
            }
        }

        // Every equal entry is dropped, and the file is rewritten only if something was removed:
        // for [A, B, A] minus A the sizes are 3 and 1, so [B] is saved.
        if(old.length != l.size()) {
            saveFavorites(context, l.toArray(new Location[0]));
        }
    }

    public static boolean isFavorite(Context context, Location location) {
        List<Location> l = Arrays.asList(retrieveFavorites(context));
        return l.contains(location);
    }

    private static void saveFavorites(Context context, Location[] favorites) {
        FileOutputStream fos = null;
        OutputStreamWriter ows = null;

        try {
            // MODE_PRIVATE replaces the previous contents, so the full array must be passed on
            // every save.
            fos = context.openFileOutput(LOCATION_FAVORITES_FILE, Context.MODE_PRIVATE);
            ows = new OutputStreamWriter(fos);
            Gson gson = new Gson();
            gson.toJson(favorites, ows);
            ows.flush();
        } catch (IOException e) {
            if(Log.isLoggable(TAG, Log.INFO)) {
                Log.i(TAG, "Error saving json", e);
            }
        } finally {
            // The writer is closed before the stream it wraps, and close failures are swallowed.
            if(ows != null) {
                try {
                    ows.close();
                } catch (Exception e) {
                    ows = null;
                }
            }

            if(fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    fos = null;
                }
            }
        }
    }
}
