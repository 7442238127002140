package com.ralnetra.android.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fentelor.mvip.Credential;
import com.ralnetra.android.common.Constants;
import net.iharder.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * This class provides utility methods for managing shared preferences for
 * the qliCode framework.
 */
public final class SharedPreferencesUtil {
    private static final String TAG = AndroidUtils.createTag(SharedPreferencesUtil.class);

    // Delimiter for string representation of lists
    public static final String ITEM_DELIMITER = ";";

    /**
     * This prevents instantiation; every member is static.
     */
    private SharedPreferencesUtil() {
        // don't use this
    }

    /**
     * The id, Base64 secret, time factor and server-clock offset go under the same four keys that
     * retrieveCredential reads and deleteCredential removes.
     */
    public static void save(Context context, Credential credential) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("qli_credential_id", credential.getCredentialId());
        editor.putString("qli_secret", Base64.encodeBytes(credential.getSecret()));
        editor.putLong("qli_time_factor", credential.getTimeFactor());
        editor.putLong("qli_time_of_creation", credential.getTimeOfCreation());
        // commit() writes synchronously on the calling thread, so all four values are stored
        // together before this returns.
        editor.commit();
    }

    /**
     * If a credential is stored, retrieve it and return
     * the credential. Otherwise, null is returned.
     *
     * @param context The application context
     * @return A stored credential or null
     */
    public static Credential retrieveCredential(Context context) {
        Credential credential = null;
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Only the presence of the id decides whether a rebuild is attempted. The other keys
        // are read without a separate check.
        if (sharedPref.getString("qli_credential_id", null) != null) {
            try {
                String credentialId =
                        sharedPref.getString("qli_credential_id", null);
                long timeFactor =
                        sharedPref.getLong("qli_time_factor", 0);
                byte[] secret =
                        Base64.decode(sharedPref.getString("qli_secret", null));
                credential = new Credential(credentialId, secret, timeFactor);
                credential.resetServerTime(Credential.getEffectiveCurrentTime() - sharedPref.getLong("qli_time_of_creation", 0));
            } catch (Exception e) {
                Log.e(TAG, "Error creating Credential from stored seed information");
            }
        }
        return credential;
    }

    /**
     * Delete a stored credential
     */
    public static void deleteCredential(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // This also clears the user name, so retrieveUserName returns null after a credential is
        // deleted.
        sharedPref.edit()
                .remove("qli_credential_id")
                .remove("qli_secret")
                .remove("qli_time_factor")
                .remove("qli_time_of_creation")
                .remove("qli_user_name")
                .commit();
    }

    /**
     * Retrieve a stored user name
     *
     * @param context The application context
     * @return the stored user name
     */
    public static String retrieveUserName(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // This returns null when no user name has been saved.
        return sharedPref.getString("qli_user_name", null);
    }

    public static void deleteUserName(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sharedPref.edit().remove("qli_user_name")
                .commit();
    }

    /**
     * Store the user name for later retrieved in an application preference
     *
     * @param context The application context
     * @param userName The user name
     */
    public static void saveUserName(Context context, String userName) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sharedPref.edit().putString("qli_user_name", userName)
                .commit();
    }

    /**
     * Checks to see if user has seen the deposit tips.
     *
     * @param context the context.
     * @return boolean if user has seen the deposit tips.
     */
    public static boolean hasSeenDepositsTips(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The key embeds the app versionCode, so the seen flag resets whenever versionCode
        // changes. For example, versionCode 42 reads "md_seen_tips42".
        return sharedPref.getBoolean("md_seen_tips" + AndroidUtils.getPackageInfo(context).versionCode, false);
    }

    /**
     * Marks that the user has seen the deposit tips.
     *
     * @param context the context.
     */
    public static void markHasSeenDepositsTips(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // This must build the same versionCode-suffixed key that hasSeenDepositsTips reads.
        sharedPref.edit().putBoolean("md_seen_tips" + AndroidUtils.getPackageInfo(context).versionCode, true)
                .commit();
    }

    /**
     * Get the MBP dates json url from SharedPreferences.
     *
     * @param context the context.
     */
    public static String getMobileBillPayUrl(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // This returns null until a URL has been saved.
        return sharedPref.getString("PREF_MBP_HOLIDAY_URL", null);
    }

    /**
     * Save the url for making json requests for Mobile Bill Pay dates
     *
     * @param context the context.
     * @param holidayUrl
     */
    public static void saveMobileBillPayUrl(Context context, String holidayUrl) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sharedPref.edit().putString("PREF_MBP_HOLIDAY_URL", holidayUrl)
                .commit();
    }

    /**
     * Get the Mobile Bill Pay Dates Json data from preferences.
     *
     * @param context the context.
     */
    public static String getMobileBillPayDatesJson(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPref.getString("PREF_MBP_HOLIDAYS_JSON", null);
    }

    /**
     * Save the Mobile Bill Pay Dates json result.
     *
     * @param context the context.
     * @param json
     */
    public static void saveMobileBillPayDatesJson(Context context, String json) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sharedPref.edit().putString("PREF_MBP_HOLIDAYS_JSON", json)
                .commit();
    }

    /**
     * Get the date of the most recent Mobile Bill Pay dates service call.
     *
     * @param context the context.
     */
    public static Long getMobileBillPayServiceCallDate(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // A missing value reads as 0, boxed to a Long, so this never returns null.
        return sharedPref.getLong("PREF_MBP_HOLIDAYS_SERVICE_CALL_DATE", 0);
    }

    /**
     * Save the date of the most recent Mobile Bill Pay dates service call.
     *
     * @param context the context.
     * @param date
     */
    public static void saveMobileBillPayServiceCallDate(Context context, Long date) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The date must be non-null, because unboxing a null Long for putLong throws
        // NullPointerException.
        sharedPref.edit().putLong("PREF_MBP_HOLIDAYS_SERVICE_CALL_DATE", date)
                .commit();
    }

    /**
     * Save a user search string in preferences.  The five most recent distinct searches will be saved.
     *
     * @param context the context.
     * @param search
     */
    public static void saveLocationsSearch(Context context, String search) {
        // first retrieve the current recent searches and store them in an array.
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPref.edit();

        // The current list is read first because the new string is built from it. The result is
        // never null, only possibly empty.
        String[] recentSearchesArray = getLocationsSearches(context);

        // check for the special case where the array is empty
        if ((recentSearchesArray == null) || (recentSearchesArray.length == 0)) {
            // just save away the new search
            editor.putString("PREF_LOC_SEARCHES", search).commit();
            // When there are no earlier searches, the search is stored alone with no delimiter.
            return;
        }

        // make sure there aren't duplicate entries in the recent searches list
        if (!AndroidUtils.arrayContains(recentSearchesArray, search)) {

            // create a new StringBuilder, adding in the current search and a new delimiter
            StringBuilder recentSearches = new StringBuilder(search);
            // The new search goes first, so the stored list is always ordered most recent first.
            recentSearches.append(SharedPreferencesUtil.ITEM_DELIMITER);

            // check for size so that if the list isn't yet full, it will be allowed to grow
            if (recentSearchesArray.length < Constants.MAX_NUM_LOC_SEARCHES) {
                // add on the entire contents of the pre-existing list
                recentSearches.append(sharedPref.getString("PREF_LOC_SEARCHES", null));

                // write it away
                editor.putString("PREF_LOC_SEARCHES", recentSearches.toString()).commit();
            } else {
                // Size is maxed out, drop the last entry and give the new search priority.
                int recentSearchesSize = recentSearchesArray.length;
                // This keeps all but the last existing entry and drops the oldest. For example,
                // stored a;b;c;d;e plus a new f becomes "f;a;b;c;d;". The trailing delimiter is
                // harmless because split drops trailing empty strings.
                for (int i = 0; i < (recentSearchesSize-1); i++) {
                    recentSearches.append(recentSearchesArray[i]);
                    recentSearches.append(SharedPreferencesUtil.ITEM_DELIMITER);
                }
                // When the search is already in the list, none of this runs, and the stored order
                // is left unchanged.
                editor.putString("PREF_LOC_SEARCHES", recentSearches.toString()).commit();
            }
        }
    }

    /**
     * Retrieves recent searches for locations from shared preferences.
     * @param context the context to be used for shared preferences
     */
    public static String[] getLocationsSearches(Context context) {

        // Retrieve preferences
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());

        // retrieve saved entry
        String permaSearches = sharedPref.getString("PREF_LOC_SEARCHES", null);
        if(permaSearches != null) {
            // break the information into a list.
            String[] recentSearches = permaSearches.split(SharedPreferencesUtil.ITEM_DELIMITER);

            return recentSearches;
        } else {
            // An empty array, not null, is returned, so callers can take length or iterate without
            // a null check.
            return new String[0]; // return an empty array if nothing is found
        }
    }

    /**
     * Saves the currencies that were active on the converter screen for termination from the app.
     *
     * @param context The application context
     * @param currenciesToSave 2 x 3 String array for information to be saved in 2 rows, of the form:
     *                              [ [topCurrencyCountry, topCurrencyValue, topCurrencySymbol],
     *                                [bottomCurrencyCountry, bottomCurrencyValue, bottomCurrencySymbol] ]
     */
    public static void saveCurrentCurrencies(Context context, String[][] currenciesToSave) {
        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = settings.edit();
        // The array needs at least 2 rows of 3 columns. A smaller one throws before commit, so
        // nothing is written.
        editor.putString("TOP_CURRENCY_COUNTRY", currenciesToSave[0][0]);
        editor.putString("BOTTOM_CURRENCY_COUNTRY", currenciesToSave[1][0]);
        editor.putString("TOP_CURRENCY_VALUE", currenciesToSave[0][1]);
        editor.putString("BOTTOM_CURRENCY_VALUE", currenciesToSave[1][1]);
        editor.putString("TOP_CURRENCY_SYMBOL", currenciesToSave[0][2]);
        editor.putString("BOTTOM_CURRENCY_SYMBOL", currenciesToSave[1][2]);
        editor.commit();
    }
/**
     * Retrieve the currencies that were saved on the converter screen from previous app launches.
     *
     * @param context The application context
     * @return String array that will hold two items of the form:
     *                              [ [topCurrencyCountry,   topCurrencyValue,   topCurrencySymbol],
     *                                [bottomCurrencyCountry, bottomCurrencyValue, bottomCurrencySymbol] ]
     */
    public static String[][] retrieveCurrentCurrencies(Context context) {
        SharedPreferences settings =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // 3 columns for 2 rows to be returned
        String[][] currenciesToSave = new String[2][3];

        // provide USD -> EUR as defaults
        currenciesToSave[0][0] = settings.getString("TOP_CURRENCY_COUNTRY", "USD");
        // Each key falls back to its default on its own, so a partially stored set mixes saved and
        // default values.
        currenciesToSave[1][0] = settings.getString("BOTTOM_CURRENCY_COUNTRY", "EUR");

        // 0.00 as default value
        currenciesToSave[0][1] = settings.getString("TOP_CURRENCY_VALUE", "0.00");
        currenciesToSave[1][1] = settings.getString("BOTTOM_CURRENCY_VALUE", "0.00");

        currenciesToSave[0][2] = settings.getString("TOP_CURRENCY_SYMBOL", "$");
        currenciesToSave[1][2] = settings.getString("BOTTOM_CURRENCY_SYMBOL", "\u20AC"); // EURO
        return currenciesToSave;
    }

    /**
     * Obtains the current status of version.
     * @param context the context to be used for shared preferences
     */
    public static String getWhatsNewStatus(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The result is the empty string when the key is absent.
        String status = "";
        try {
            status = sharedPref.getString("PREF_WHATS_NEW_STATUS", "");
        } catch (ClassCastException e) {
            // stored value has an unexpected type; fall back to an empty status
        }
        return status;
    }

    /**
     * Saves the current version to shared preferences.
     * @param context the context to be used for shared preferences
     * @param version the dot-separated version to be saved; only major and minor are stored
     */
    public static void saveWhatsNewStatus(Context context, String version) {
        // parse out the major and minor parts of the version
        String[] splitVersion = version.split(Pattern.quote("."));

        // The split is on a literal dot. A version with no dot yields one element, and nothing is
        // saved.
        if (splitVersion.length > 1) {

            // Major and minor are joined with no separator. For example, "3.12.1" is stored as
            // "312".
            String saveString = splitVersion[0] + splitVersion[1];

            SharedPreferences sharedPref =
                    PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            sharedPref.edit().putString("PREF_WHATS_NEW_STATUS", saveString)
                    .commit();
        }
    }

    /**
     * Obtains the current status of the passcode promo overlay.
     * @param context the context to be used for shared preferences
     * @return true if the passcode promo overlay should display, false if it has already been shown.
     */
    public static boolean getPasscodePromoStatus(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // This defaults to true, so the promo shows until false is saved.
        return sharedPref.getBoolean("PREF_PASSCODE_PROMO_OVERLAY_STATUS", true);
    }

    /**
     * Sets the current status of the passcode promo overlay in shared preferences.
     * @param context the context to be used for shared preferences
     * @param displayPromo true to save displaying the promo screen, otherwise false
     */
    public static void savePasscodePromoStatus(Context context, boolean displayPromo) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        sharedPref.edit().putBoolean("PREF_PASSCODE_PROMO_OVERLAY_STATUS", displayPromo)
                .commit();
    }


    /**
     * Sets the current date of the last credit card disclosure server call.
     * @param context the context to be used for shared preferences
     * @param date the {@link Date} to store
     */
    @SuppressLint("SimpleDateFormat")
    public static void saveDisclosureDate(Context context, Date date) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // The pattern uses a 24-hour clock, with the device's default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
        String d = null;
        // A null date stays null, and putString with null removes the key, so getDisclosureDate
        // then returns null.
        if (date != null) {
            d = sdf.format(date);
        }
        sharedPref.edit().putString("PREF_CC_DISCLOSURE_DATE", d).commit();
    }


    /**
     * Fetches the date of the last credit card disclosure server call.
     * @param context the context to be used for shared preferences
     * @return a string of the date in the format yyyy-MM-dd-HH.mm.ss
     */
    public static String getDisclosureDate(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // This returns null when nothing was saved or a null date was saved.
        return sharedPref.getString("PREF_CC_DISCLOSURE_DATE", null);
    }


    /**
     * Sets the current date of the last credit card marketing server call.
     * @param context the context to be used for shared preferences
     * @param date the date of server call
     */
    @SuppressLint("SimpleDateFormat")
    public static void saveMarketingDate(Context context, Date date) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd-HH.mm.ss");
        // The date must be non-null, because format(null) throws before anything is written.
        sharedPref.edit().putString("PREF_CC_MARKETING_DATE", sdf.format(date))
                .commit();
    }


    /**
     * Fetches the date of the last credit card marketing server call.
     * @param context the context to be used for shared preferences
     * @return a string of the date
     */
    public static String getMarketingDate(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPref.getString("PREF_CC_MARKETING_DATE", null);
    }


    /**
     * Sets the current date of the last debit faq server call.
     * @param context the context to be used for shared preferences
     * @param date the {@link Date} to store
     */
    @SuppressLint("SimpleDateFormat")
    public static void saveDebitFAQDate(Context context, Date date) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
        String d = null;
        if (date != null) {
            d = sdf.format(date);
        }
        // A null date removes the key, just as saveDisclosureDate does.
        sharedPref.edit().putString("PREF_DEBIT_FAQ_DATE", d).commit();
    }


    /**
     * Fetches the date of the last debit faq server call.
     * @param context the context to be used for shared preferences
     * @return a string of the date in the format yyyy-MM-dd-HH.mm.ss
     */
    public static String getDebitFAQDate(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // This returns null when nothing was saved or a null date was saved.
        return sharedPref.getString("PREF_DEBIT_FAQ_DATE", null);
    }
}
