/*
 * Static helpers for an Android app: device and network checks, unit conversion, keyboard and
 * dialog handling, date helpers tied to New York time, small text file I/O, image sizing math, and
 * assembly of an MFA risk-check request from device data. Every member is static, and the only
 * state is the log tag computed once from the class name. createMFARiskCheckRequest is the longest
 * path: it calls getIpAddress, isTelephonySupported and getCleanPhone (which relies on
 * getCleanString), and gathers system-service data into one request object. The date helpers build
 * on getCalendarEST, and readFile, readAsset and readContent all join lines without separators.
 */
package com.ralnetra.android.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ralnetra.android.R;
import com.ralnetra.android.auth.rest.MFARiskCheckOperation;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public final class AndroidUtils {
    /**
     * Computed through createTag, so the tag is the simple class name cut to at most 22
     * characters; every Log call and isLoggable check in this class uses it.
     */
    private static final String TAG = AndroidUtils.createTag(AndroidUtils.class);

    /**
     * Private so the class cannot be instantiated from outside.
     */
    private AndroidUtils() {
    }

    /**
     * Returns the class name with every '$' replaced by '.'.
     */
    public static String escapeType(final Class aClass) {
        // Nested classes report names with '$', so com.example.Outer$Inner becomes
        // com.example.Outer.Inner; a '$' that belongs to the name itself is rewritten too.
        return aClass.getName().replace("$", ".");
    }

    /**
     * Method that identifies if your app is running in the foreground or not.
     */
    public static boolean isAppOnForeground(Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for just one running task, the top of the stack, and compares its package with this
        // app's package name; the top activity's class name is logged only when DEBUG logging is
        // enabled for TAG.
        final List<ActivityManager.RunningTaskInfo> appProcesses = activityManager.getRunningTasks(1);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "CURRENT Activity ::" + appProcesses.get(0).topActivity.getClassName());
        }
        return appProcesses.get(0).topActivity.getPackageName().equals(context.getApplicationInfo().packageName);
    }

    public static boolean isDataConnectionAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network gives false instead of a null dereference; otherwise the result is
        // whether that network reports it is connected.
        return (networkInfo != null) ? networkInfo.isConnected() : false;
    }

    public static boolean isTelephonySupported(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any phone type other than PHONE_TYPE_NONE, such as GSM, CDMA or SIP, counts as telephony
        // support.
        return telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    public static View loadTabIndicator(Context context, TabWidget parent, int titleResId) {
        // Inflates the icon-free tab layout without attaching it (attachToRoot is false) so the
        // TabWidget can add it itself, then sets the title view's text from the given string
        // resource.
        View tab = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
            .inflate(R.layout.tab_view_no_icon, parent, false);
        TextView title = (TextView) tab.findViewById(R.id.title);
        title.setText(context.getText(titleResId));
        return tab;
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     */
    public static int getRoundedPixelsFromDips(Context context, float dips) {
        // Get the screen's density scale
        final float scale = context.getResources().getDisplayMetrics().density;

        // Convert the dps to pixels, based on density scale
        return (int) (dips * scale + 0.5f);
    }

    public static float getPixelfromDips(float dp, Context ctx) {
        Resources resources = ctx.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Unlike getRoundedPixelsFromDips this returns the unrounded float; for the DIP unit
        // applyDimension multiplies by the display density, so 10 dp at density 2.0 gives 20.0.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    /**
     * This method reads the content of a file and returns a String.
     */
    public static String readFile(InputStream is) throws IOException {
        String line;
        StringBuilder fileContent = new StringBuilder();
        // Uses the platform default charset and appends lines with no separators, so "a\nb" comes
        // back as "ab"; the stream is not closed here and stays the caller's to close.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        while ((line = br.readLine()) != null) {
            fileContent.append(line);
        }
        return fileContent.toString();
    }

    public static void safeDismissDialogFragment(FragmentManager fragManager, String tag) {
        if (fragManager != null) {
            // Removes the fragment through a transaction rather than calling dismiss; a null
            // manager or no fragment under the tag makes this a no-op, and a fragment under the
            // tag that is not a DialogFragment makes the cast throw.
            DialogFragment progressDialog = (DialogFragment) fragManager.findFragmentByTag(tag);
            if (progressDialog != null) {
                FragmentTransaction ft = fragManager.beginTransaction();
                ft.remove(progressDialog);
                ft.commit();

            }
        }
    }

    public static String getIpAddress() {
        try {
            // Walks every interface and every address in enumeration order and returns the first
            // non-loopback one whose text matches the dotted IPv4 pattern, so IPv6 addresses are
            // passed over; null is returned when nothing matches or the interfaces cannot be
            // listed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String hostAddress = inetAddress.getHostAddress();
                        // ipv4
                        if (hostAddress.matches("\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b")) {
                            if (Log.isLoggable(TAG, Log.DEBUG)) {
                                Log.d(TAG, "IP Address: " + hostAddress);
                            }
                            return hostAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            Log.e(TAG, "There was an error trying to get the IP address", e);
        }
        return null;
    }

    /**
     * This method creates a tag for logging, limiting its length to 22 characters.
     */
    public static String createTag(Class clazz) {
        // Names longer than 22 characters keep their first 22, so a 30-character simple name loses
        // its last 8; shorter names pass through unchanged.
        return (clazz.getSimpleName().length() > 22) ? clazz.getSimpleName().substring(0, 22)
            : clazz.getSimpleName();
    }

    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo info = null;
        try {
            // Looks up this app's own package through the application context with no extra flags;
            // when the lookup fails the error is logged and null is returned.
            info = context.getApplicationContext().getPackageManager().getPackageInfo(
                context.getApplicationContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error getting package info", e);
        }
        return info;
    }

    public static Date getTodaysDateWithoutTime() {
        // Starts from the current instant in the default time zone and zeroes hour, minute, second
        // and millisecond, giving local midnight at the start of today.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date getESTTodaysDateWithoutTime() {
        // Zeroes the time fields of the calendar from getCalendarEST, whose date fields hold New
        // York's current date, so near midnight the result can differ from the device's own date:
        // a device on UTC at 02:00 while New York is five hours behind gets the previous day's
        // midnight.
        Calendar calendar = getCalendarEST();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Calendar getCalendarEST() {
        // Reads New York's current wall-clock fields and copies them into a calendar in the
        // device's default zone, so the fields show New York's date and time while getTime() is
        // shifted by the zone gap: with the device on UTC and New York at UTC-5, 15:00 UTC yields
        // a calendar at 10:00 UTC, an instant five hours before now.
        Calendar gCal = new GregorianCalendar(TimeZone.getTimeZone("America/New_York"));
        gCal.setTime(Calendar.getInstance().getTime());
        //get today's date at EST
        Calendar theCal = Calendar.getInstance();
        theCal.set(Calendar.YEAR, gCal.get(Calendar.YEAR));
        theCal.set(Calendar.MONTH, gCal.get(Calendar.MONTH));
        // DATE and DAY_OF_MONTH are the same Calendar field, so the day copies across directly.
        theCal.set(Calendar.DAY_OF_MONTH, gCal.get(Calendar.DATE));
        theCal.set(Calendar.HOUR_OF_DAY, gCal.get(Calendar.HOUR_OF_DAY));
        theCal.set(Calendar.MINUTE, gCal.get(Calendar.MINUTE));
        theCal.set(Calendar.SECOND, gCal.get(Calendar.SECOND));
        theCal.set(Calendar.MILLISECOND, gCal.get(Calendar.MILLISECOND));
        return theCal;
    }

    public static Date getTodaysDateEST() {
        // Returns the shifted instant described for getCalendarEST, not the current instant.
        return getCalendarEST().getTime();
    }

    public static void showKeyboard(Activity a, View v) {
        InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the soft keyboard without SHOW_IMPLICIT or SHOW_FORCED.
        imm.showSoftInput(v, 0);
    }

    public static void addShowKeyboardListener(final FragmentActivity activity, final View focusedView) {
        if (focusedView != null) {
            // The listener removes itself on the first focus gain, so the keyboard is requested
            // only once, and only when the activity is not null.
            focusedView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus && v != null) {
                        v.setOnFocusChangeListener(null);
                        if (activity != null) {
                            AndroidUtils.showKeyboard(activity, v);
                        }
                    }
                }
            });

            // Clear focus and re-request it after a short delay.
            focusedView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing focus first makes the following request a fresh focus gain, so the
                    // listener fires even if the view already held focus; requestFocusFromTouch
                    // also lets a view that is not focusable in touch mode take focus.
                    focusedView.clearFocus();
                    focusedView.requestFocus();
                    focusedView.requestFocusFromTouch();
                }
            }, 500);
        }
    }

    public static void hideKeyboard(FragmentActivity activity) {
        Configuration config = activity.getResources().getConfiguration();
        // Acts only when no hardware keyboard is exposed (hardKeyboardHidden is YES or UNDEFINED);
        // with an open hardware keyboard it returns without touching the soft input.
        if (config.hardKeyboardHidden != Configuration.HARDKEYBOARDHIDDEN_NO) {
            InputMethodManager inputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            View focusedView = activity.getCurrentFocus();
            // Hiding needs a window token, taken from the focused view, so without a focused view
            // nothing is hidden.
            if (focusedView != null) {
                inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }

    @SuppressLint("NewApi")
    public static void setupWebView(WebView webView) {
        // Alpha 1 of 255 makes the background nearly fully transparent black, so whatever sits
        // behind the WebView shows through.
        webView.setBackgroundColor(Color.argb(1, 0, 0, 0));

        // Below API 16 the WebView is moved to a software layer; from Jelly Bean on its layer type
        // is left unchanged.
        if (!hasJB()) {
            // Software layer before Jelly Bean
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public static String getHTMLSecureFooter(Context context) {
        // The image src is a relative path, so it resolves against the base URL of the page the
        // footer is placed in.
        String image = "<div><img src='images/ic_secure.png' style='width:15px; height:17px; margin-right:3px'/>"
            + "<p style='display:inline; font-size: 10px; vertical-align:top;'>";

        String newline = "<br/>";
        String footer = image + context.getString(R.string.footer_secure_area) + newline + "&copy; "
            + context.getString(R.string.html_copyright_line1_text) + newline
            + context.getString(R.string.footer_copyright_line2_text) + "</p></div>";
        return footer;
    }

    public static String getCleanString(String s) {
        // Null becomes an empty string; otherwise every non-digit character is removed, so "a1-b2
        // 3" gives "123".
        if (s == null) {
            return "";
        }
        return s.replaceAll("[^\\d]", "");
    }

    public static boolean hasJB() {
        // True on API 16 or newer.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitKat() {
        // Strictly above API 18, which means API 19 (KitKat) or newer.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    @SuppressLint("NewApi")
    public static MFARiskCheckOperation.Request createMFARiskCheckRequest(Context context, MFARiskCheckOperation.Request.TransType transType) {
        // ANDROID_ID and the IP address are set before the try, so they survive a later failure;
        // inside the try the first exception stops the filling, is logged, and the partly filled
        // request is still returned.
        MFARiskCheckOperation.Request request = new MFARiskCheckOperation.Request();
        String device_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        request.osId = device_id;
        // The same ANDROID_ID value is sent as both osId and deviceId.
        request.deviceId = device_id;
        request.transType = transType;
        // getIpAddress returns null when no IPv4 address is found, leaving ipAddress null.
        request.ipAddress = AndroidUtils.getIpAddress();
        // TelephonyManager (Requires READ_PHONE_STATE in the manifest)
        final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            boolean isTelephonySupported = AndroidUtils.isTelephonySupported(context);
            if (isTelephonySupported) {
                request.simId = telephonyManager.getSubscriberId();
                String phone_number = telephonyManager.getLine1Number();
                // The length test is on the raw string, including any '+', spaces or dashes;
                // getCleanPhone then keeps digits and trims longer results to ten, so
                // "+15551234567" (12 characters) becomes digits "15551234567" and then
                // "5551234567".
                if (phone_number != null && phone_number.length() > 10) {
                    request.devicePhoneNumber = AndroidUtils.getCleanPhone(phone_number);
                }
            }
            // GeoLocation: GPS first, network provider as fallback
            final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // The cached GPS fix is preferred, then the network provider's cached fix; both can be
            // null when no fix has been recorded.
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (lastKnownLocation == null) {
                lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            MFARiskCheckOperation.Request.GeoLocation geoLocationElement = new MFARiskCheckOperation.Request.GeoLocation();
            if (lastKnownLocation != null) {
                // The status is 0 when a fix exists and 2 when none does, and the coordinate
                // fields are filled only alongside status 0.
                geoLocationElement.geoStatus = 0;
                geoLocationElement.geoLong = lastKnownLocation.getLongitude();
                geoLocationElement.geoLat = lastKnownLocation.getLatitude();
                // Accuracy, bearing and speed are floats rounded to int by Math.round(float);
                // altitude is a double, rounded to long and narrowed to int.
                geoLocationElement.geoHorAcc = Math.round(lastKnownLocation.getAccuracy());
                geoLocationElement.geoAlt = (int) Math.round(lastKnownLocation.getAltitude());
                geoLocationElement.geoHead = Math.round(lastKnownLocation.getBearing());
                geoLocationElement.geoSpeed = Math.round(lastKnownLocation.getSpeed());
                // The fix time is in milliseconds since the epoch, UTC.
                geoLocationElement.geoTimestamp = lastKnownLocation.getTime();
            } else {
                geoLocationElement.geoStatus = 2;// unknown
            }
            request.geoLocation = geoLocationElement;
            // Build
            request.deviceModel = Build.MODEL;
            request.deviceName = Build.DEVICE;
            request.deviceSysVer = Build.VERSION.RELEASE;
            // Locale
            request.languages = context.getResources().getConfiguration().locale.getDisplayLanguage();
            // WifiManager (Requires ACCESS_WIFI_STATE in the manifest)
            final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            request.macAddress = wifiInfo.getMacAddress();
            MFARiskCheckOperation.Request.WifiNetworksData wifiNetworksData = new MFARiskCheckOperation.Request.WifiNetworksData();
            // stationName carries the numeric network id as text; the SSID is sent in its own
            // field.
            wifiNetworksData.stationName = String.valueOf(wifiInfo.getNetworkId());
            wifiNetworksData.bbsid = wifiInfo.getBSSID();
            wifiNetworksData.signalStrength = wifiInfo.getRssi();
            wifiNetworksData.ssid = wifiInfo.getSSID();
            request.wifiNetworksData = wifiNetworksData;
            // Below API 17 the legacy getCellLocation is used: GSM gives cell id and LAC, CDMA
            // gives base station id and network id, and any other type leaves both fields unset.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                CellLocation cellLocation = telephonyManager.getCellLocation();
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation castedCellLocation = (GsmCellLocation) cellLocation;
                    request.cellTowerId = String.valueOf(castedCellLocation.getCid());
                    request.areaCode = String.valueOf(castedCellLocation.getLac());
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation castedCellLocation = (CdmaCellLocation) cellLocation;
                    request.cellTowerId = String.valueOf(castedCellLocation.getBaseStationId());
                    request.areaCode = String.valueOf(castedCellLocation.getNetworkId());
                }
            } else {
                // From API 17 the first CellInfo that reports isRegistered is taken; a null or
                // empty list, or no registered entry, leaves cellTowerId and areaCode unset.
                List<CellInfo> cellsInfo = telephonyManager.getAllCellInfo();
                if (cellsInfo != null && cellsInfo.size() > 0) {
                    CellInfo registeredCell = null;
                    for (CellInfo cellInfo : cellsInfo) {
                        if (cellInfo.isRegistered()) {
                            registeredCell = cellInfo;
                            break;
                        }
                    }
                    if (registeredCell != null) {
                        // LTE maps CI and TAC, GSM and WCDMA map CID and LAC, CDMA maps base
                        // station id and network id; any other cell type leaves both fields unset.
                        if (registeredCell instanceof CellInfoLte) {
                            CellIdentityLte cellIdentity = ((CellInfoLte) registeredCell).getCellIdentity();
                            request.cellTowerId = String.valueOf(cellIdentity.getCi());
                            request.areaCode = String.valueOf(cellIdentity.getTac());
                        } else if (registeredCell instanceof CellInfoGsm) {
                            CellIdentityGsm cellIdentity = ((CellInfoGsm) registeredCell).getCellIdentity();
                            request.cellTowerId = String.valueOf(cellIdentity.getCid());
                            request.areaCode = String.valueOf(cellIdentity.getLac());
                        } else if (registeredCell instanceof CellInfoCdma) {
                            CellIdentityCdma cellIdentity = ((CellInfoCdma) registeredCell).getCellIdentity();
                            request.cellTowerId = String.valueOf(cellIdentity.getBasestationId());
                            request.areaCode = String.valueOf(cellIdentity.getNetworkId());
                        } else if (registeredCell instanceof CellInfoWcdma) {
                            CellIdentityWcdma cellIdentity = ((CellInfoWcdma) registeredCell).getCellIdentity();
                            request.cellTowerId = String.valueOf(cellIdentity.getCid());
                            request.areaCode = String.valueOf(cellIdentity.getLac());
                        }
                    }
                }
            }
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            int maxX;
            int maxY;
            // Before API 13 the older getWidth and getHeight are read; later versions fill a Point
            // through getSize.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
                maxX = wm.getDefaultDisplay().getWidth();
                maxY = wm.getDefaultDisplay().getHeight();
            } else {
                Point size = new Point();
                wm.getDefaultDisplay().getSize(size);
                maxX = size.x;
                maxY = size.y;
            }
            // Both dimensions must differ from -1; a 1080 by 1920 display gives "1080x1920".
            if (maxX != -1 && maxY != -1) {
                request.screenSize = maxX + "x" + maxY;
            }
            if (isTelephonySupported && telephonyManager.getSimOperator() != null) {
                // The SIM operator string is the three-digit MCC followed by the MNC, so "123456"
                // splits into "123" and "456"; a string shorter than three characters throws and
                // lands in the outer handler.
                request.mcc = telephonyManager.getSimOperator().substring(0, 3);
                request.mnc = telephonyManager.getSimOperator().substring(3);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error creating MFA risk check request.", e);
        }
        return request;
    }

    public static String getCleanPhone(String phone) {
        String cleanString = getCleanString(phone);
        // Keeps only digits and, when more than ten remain, keeps the ten after the first: twelve
        // digits "441234567890" become "4123456789", losing both the first and the last digit.
        if (cleanString.length() > 10) {
            cleanString = cleanString.substring(1, 11);
        }
        return cleanString;
    }

    public static boolean arrayContains(String[] arrayToSearch, String stringToSearch) {
        if (arrayToSearch == null || stringToSearch == null) {
            // Case-insensitive membership test: a null array or query gives false, null elements
            // are skipped, and the Boolean constants are unboxed to the primitive return type.
            return Boolean.FALSE;
        }
        for (String currentSearch : arrayToSearch) {
            if (currentSearch != null && currentSearch.equalsIgnoreCase(stringToSearch)) {
                return Boolean.TRUE;
            }
        }
        return Boolean.FALSE;
    }

    public static String getFormattedMonth(Context context, String dateString) {
        DateFormat targetMonthFormat = new SimpleDateFormat("MMM");
        // Parses a leading yyyy-MM-dd date in the default locale and zone and formats its
        // abbreviated month, so month 03 gives "Mar" in English locales; parse(String) ignores
        // trailing text, and lenient parsing rolls month 13 into January of the next year.
        SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date original = originalDateFormat.parse(dateString);
            return targetMonthFormat.format(original);
        } catch (ParseException pe) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Problems parsing date '" + dateString + "'");
            }
        }
        // Reached only after a ParseException; the not-available resource text is returned instead
        // of a month.
        return context.getString(R.string.not_available_text);
    }

    public static String getFormattedDay(Context context, String datetime) {
        DateFormat targetMonthFormat = new SimpleDateFormat("dd");
        // Same parsing as getFormattedMonth, but the output is the two-digit day of month, so day
        // 5 gives "05"; unparseable input falls back to the not-available string.
        SimpleDateFormat originalDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date original = originalDateFormat.parse(datetime);
            return targetMonthFormat.format(original);
        } catch (ParseException pe) {
            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "Problems parsing date '" + datetime + "'");
            }
        }
        return context.getString(R.string.not_available_text);
    }

    /*
     * Helper method to read the given file from the assets folder
     */
    public static String readAsset(String fileName, Context context) {
        StringBuilder content = new StringBuilder();
        // Reads from the app's assets folder and joins lines with no separators; a missing or
        // unreadable asset is logged and gives null.
        AssetManager assetManager = context.getAssets();
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            isr = new InputStreamReader(assetManager.open(fileName));
            reader = new BufferedReader(isr);
            String receiveString;
            while ((receiveString = reader.readLine()) != null) {
                content.append(receiveString);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error finding ccm file", e);
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Error reading ccm file", e);
            return null;
        } finally {
            try {
                // Closing the reader also closes isr; closing an already closed stream has no
                // further effect.
                if (isr != null)
                    isr.close();
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing stream", e);
            }
        }

        return content.toString();
    }

    /**
     * Method used to read the content of a file in internal storage
     *
     * @param fileName the file name of the file on internal storage that we want to read
     * @param context
     * @return the file content
     */
    public static String readContent(String fileName, Context context) {
        StringBuilder content = new StringBuilder();
        FileInputStream fileInputStream = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            // openFileInput reads from the app's private internal files directory; lines are
            // joined without separators, and a missing or unreadable file is logged and gives
            // null.
            fileInputStream = context.openFileInput(fileName);
            isr = new InputStreamReader(fileInputStream);
            reader = new BufferedReader(isr);

            String receiveString;
            while ((receiveString = reader.readLine()) != null) {
                content.append(receiveString);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error finding ccm file", e);
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Error reading ccm file", e);
            return null;
        } finally {
            try {
                if (fileInputStream != null)
                    fileInputStream.close();
                if (isr != null)
                    isr.close();
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing stream", e);
            }
        }

        return content.toString();
    }

    public static boolean saveContent(String content, String fileName, Context context) {
        FileOutputStream fileOutputStream = null;
        boolean result = true;
        OutputStreamWriter writer = null;
        try {
            // MODE_PRIVATE creates the file or replaces its contents and keeps it private to this
            // app; the method returns false when opening or writing fails.
            fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            writer = new OutputStreamWriter(fileOutputStream);
            writer.write(content);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error finding" + fileName + " file", e);
            result = false;
        } catch (IOException e) {
            Log.e(TAG, "Error writing to" + fileName + " file", e);
            result = false;
        } finally {
            try {
                // The writer is closed before the stream so its buffered characters are flushed
                // into the file first; closing only the underlying stream would lose them.
                if (writer != null)
                    writer.close();
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "Error closing writer/stream", e);
            }
        }

        return result;
    }

    /**
     * Will return a string with the file name. (it will split the given URL string and get the last
     * portion)
     *
     * @param stringUrl The path
     * @return The file name only
     */
    public static String getFileName(String stringUrl) {
        // split drops trailing empty strings, so "a/b/c.png" gives "c.png", "a/b/" gives "b", and
        // a string without '/' comes back whole; any query string stays attached.
        String[] splitUrl = stringUrl.split("/");
        String res = splitUrl[splitUrl.length - 1];
        return res;
    }

    /**
     * Computes the size of an image on its primary bound, given the maximum bounds and the actual
     * size of the image.
     *
     * @param maxPrimary One of the bounds that could be used to scale the image
     * @param maxSecondary The other bound that could be used to scale the image
     * @param actualPrimary The current size of the image on it's "MaxPrimary" bound
     * @param actualSecondary The current size of the image on it's "maxSecondary" bound
     * @return the size that the image should be on the "maxPrimary" bound
     */
    public static int getResizedDimension(int maxPrimary, int maxSecondary, int actualPrimary,
        int actualSecondary) {
        // If no dominant value at all, just return the actual.
        if ((maxPrimary == 0) && (maxSecondary == 0)) {
            return actualPrimary;
        }

        // If primary is unspecified, scale primary to match secondary's scaling ratio.
        if (maxPrimary == 0) {
            // For example, maxSecondary 300 and actualSecondary 600 give a ratio of 0.5, so
            // actualPrimary 800 becomes 400.
            double ratio = (double) maxSecondary / (double) actualSecondary;
            return (int) (actualPrimary * ratio);
        }

        if (maxSecondary == 0) {
            // With only the primary bound set, the result is that bound whatever the actual size.
            return maxPrimary;
        }

        // Secondary-to-primary aspect: actual 400 by 800 gives 2.0, so maxPrimary 400 would need
        // 800 on the secondary side, above maxSecondary 300, and primary becomes 300 / 2.0 = 150;
        // actual 800 by 400 gives 0.5, 200 fits under 300, and primary stays 400.
        double ratio = (double) actualSecondary / (double) actualPrimary;
        int resized = maxPrimary;

        // If the resized image would be bigger than maxSecondary, adjust primary to match the
        // maxSecondary scaling ratio.
        if ((resized * ratio) > maxSecondary) {
            resized = (int) (maxSecondary / ratio);
        }
        return resized;
    }

    /**
     * Returns the largest power-of-two divisor for use in downscaling a bitmap that will not result
     * in the scaling past the desired dimensions.
     *
     * @param actualWidth Actual width of the bitmap
     * @param actualHeight Actual height of the bitmap
     * @param desiredWidth Desired width of the bitmap
     * @param desiredHeight Desired height of the bitmap
     */
    public static int findBestSampleSize(int actualWidth, int actualHeight, int desiredWidth,
        int desiredHeight) {
        double wr = (double) actualWidth / desiredWidth;
        double hr = (double) actualHeight / desiredHeight;
        // Each ratio says how many times the actual side exceeds its target, and the smaller one
        // is used so neither side drops below its target; 1000 by 800 toward 200 by 300 gives 5.0
        // and 2.67, so ratio is 2.67.
        double ratio = Math.min(wr, hr);
        float n = 1.0f;
        // This will find a power of 2 that is the largest that is smaller than the most-shrunk
        // dimension of the image.
        while ((n * 2) <= ratio) {
            // Continuing the example, n doubles from 1 to 2 and stops because 4 exceeds 2.67,
            // returning 2.
            n *= 2;
        }

        // The result is at least 1; any ratio below 2, such as an image already at or under the
        // desired size, returns 1.
        return (int) n;
    }
}
