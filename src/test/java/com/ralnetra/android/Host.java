package com.ralnetra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.ralnetra.android.common.NFCUApplication;
import com.ralnetra.android.common.rest.RestDelegateService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DeviceCameraShadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Does the device's part under Robolectric, and only that: starts the activities and runs the
 * services the app asks for, fires its due alarms, and lets the main looper run until the replies
 * have been delivered. Its camera is DeviceCameraShadow.
 */
public final class Host {

    /** This device's ANDROID_ID, which the bank's data knows for the members who used it before. */
    public static final String DEVICE_ID = "3f8a61c0b2d94e57";

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private final Application app = RuntimeEnvironment.getApplication();
    private int serviceId;
    /** When set, each screen reached is printed with what it shows. */
    private final boolean trace;
    private Activity shown;
    /** The activity that started each activity for a result. */
    private final Map<Activity, Activity> startedForResult = new HashMap<Activity, Activity>();
    /** The request code each of those was started with. */
    private final Map<Activity, Integer> requestCodes = new HashMap<Activity, Integer>();
    /** How far this device's wall clock has been moved on, and how far it had when each alarm was set. */
    private long clockOffset;
    private SQLiteDatabase contacts;
    private final Map<ShadowAlarmManager.ScheduledAlarm, Long> alarmOffsets = new java.util.IdentityHashMap<ShadowAlarmManager.ScheduledAlarm, Long>();
    /** The last intent that opened another app's screen (dialer, maps, share sheet). */
    private Intent openedOutside;
    /**
     * The thread that runs the app's background tasks (AsyncTask), one after another; each start
     * of the app process (each test) has its own, so a task left running by the last one (a
     * progress dialog's timer) does not hold up this one's.
     */
    private final ExecutorService background
            = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "background");
            thread.setDaemon(true);
            return thread;
        }
    });

    public Host() {
        this(false);
    }

    public Host(boolean trace) {
        this.trace = trace;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        trustStandInCertificate();
        completeManifestFilters();
        RequestQueue queue = ((NFCUApplication) app).getSessionManager().getRequestQueue();
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    inFlight.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    inFlight.decrementAndGet();
                }
            }
        });
        // Background tasks run off the main thread as on a device; settle waits for them.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            public void execute(final Runnable task) {
                inFlight.incrementAndGet();
                background.execute(new Runnable() {
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            inFlight.decrementAndGet();
                        }
                    }
                });
            }
        });
    }

    /** Trusts the certificates of the build's CA store (target/standin-ca.p12), as a device trusts its own. */
    private static void trustStandInCertificate() {
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(new FileInputStream("target/standin-ca.p12"), "standin".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Robolectric registers the manifest's receivers with their actions only; a device also
     * matches their categories and orders them by priority. This adds both from the manifest.
     */
    private void completeManifestFilters() {
        try {
            Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
            NodeList receivers = manifest.getElementsByTagName("receiver");
            for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
                String name = wrapper.getBroadcastReceiver().getClass().getName();
                for (int i = 0; i < receivers.getLength(); i++) {
                    Element receiver = (Element) receivers.item(i);
                    String declared = receiver.getAttribute("android:name");
                    if (!name.equals(declared.startsWith(".") ? "com.ralnetra.android" + declared : declared)) {
                        continue;
                    }
                    NodeList filters = receiver.getElementsByTagName("intent-filter");
                    for (int f = 0; f < filters.getLength(); f++) {
                        Element filter = (Element) filters.item(f);
                        NodeList categories = filter.getElementsByTagName("category");
                        for (int c = 0; c < categories.getLength(); c++) {
                            wrapper.getIntentFilter().addCategory(((Element) categories.item(c)).getAttribute("android:name"));
                        }
                        if (filter.hasAttribute("android:priority")) {
                            wrapper.getIntentFilter().setPriority(Integer.parseInt(filter.getAttribute("android:priority")));
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Launches an activity as the launcher would, settles, and returns the launched one. */
    public Activity launch(Class<? extends Activity> type) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
        if (!stack.isEmpty()) {
            current().finish();
        }
        stack.add(controller);
        if (trace) {
            System.out.println(describe());
        }
        settle();
        return controller.get();
    }

    /** Puts this JPEG in front of the camera's lens: the next picture taken is it. */
    public void pointCameraAt(byte[] jpeg) {
        DeviceCameraShadow.inFrontOfLens = jpeg;
    }

    /** The activity on top. */
    public Activity current() {
        return stack.get(stack.size() - 1).get();
    }

    /** Runs until no service, request, message or activity start is pending (10 s at most). */
    public void settle() {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            showOnTop();
            boolean busy = runServices() | startActivities() | fireDueAlarms();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= dropFinished();
            if (busy || inFlight.get() > 0) {
                quiet = 0;
                sleep(10);
            } else {
                quiet++;
            }
        }
        if (trace && current() != shown) {
            shown = current();
            System.out.println(describe());
        }
    }

    private boolean runServices() {
        boolean ran = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ran = true) {
            Robolectric.buildService(RestDelegateService.class, intent).create().startCommand(0, ++serviceId);
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper()) {
                    shadowOf(looper).idle();
                }
            }
        }
        return ran;
    }

    /** Gives a touched view the focus; Robolectric's activity reports it only when told. */
    public void focus(View view) {
        view.requestFocus();
        shadowOf(current()).setCurrentFocus(view);
    }

    /** The app's current screen is the top of the running task, as while a person uses the app. */
    private void showOnTop() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, current().getClass());
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Gives the device a GPS fix at this point, as a phone that has found where it is does. */
    public void fixLocation(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
    }

    /** The last intent that opened another app's screen, or null. */
    public Intent openedOutside() {
        return openedOutside;
    }

    /**
     * Adds a person to the device's contacts, with one phone and one postal address (the address
     * parts may be null); the contacts provider is registered on first use.
     */
    public void addContact(String name, String phone, String street, String city, String region, String postcode) {
        if (contacts == null) {
            contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).db;
        }
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, name);
        contact.put(ContactsContract.Contacts.SORT_KEY_PRIMARY, name);
        long id = contacts.insert("contacts", null, contact);
        String[][] rows = { { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "data1", phone, "data2", "2" },
                { ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, "data4", street, "data7", city,
                        "data8", region, "data9", postcode, "data2", "1" } };
        for (String[] row : rows) {
            ContentValues data = new ContentValues();
            data.put("contact_id", id);
            data.put("display_name", name);
            data.put("mimetype", row[0]);
            for (int i = 1; i < row.length; i += 2) {
                data.put(row[i], row[i + 1]);
            }
            contacts.insert("data", null, data);
        }
    }

    /** Adds a person to the device's contacts with one email address. */
    public void addContact(String name, String email) {
        if (contacts == null) {
            contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY).db;
        }
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY, name);
        contact.put(ContactsContract.Contacts.SORT_KEY_PRIMARY, name);
        ContentValues data = new ContentValues();
        data.put("contact_id", contacts.insert("contacts", null, contact));
        data.put("display_name", name);
        data.put("sort_key", name);
        data.put("mimetype", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        data.put("data1", email);
        contacts.insert("data", null, data);
    }

    /** The device's contacts: the Contacts and Data tables, with the columns the app reads. */
    public static class Contacts extends ContentProvider {
        SQLiteDatabase db;

        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("create table contacts (_id integer primary key, display_name text, photo_thumb_uri text, sort_key text,"
                    + " in_visible_group integer default 1)");
            db.execSQL("create table data (_id integer primary key, contact_id integer, display_name text, mimetype text, data1 text,"
                    + " data2 integer, data4 text, data5 text, data7 text, data8 text, data9 text, photo_thumb_uri text, sort_key text,"
                    + " in_visible_group integer default 1)");
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            List<String> path = uri.getPathSegments();
            if (path.size() == 4 && path.get(2).equals("filter")) {
                // data/emails/filter/<text>: the addresses or names that contain the text.
                selection = "(" + selection + ") and (data1 like ? or display_name like ?)";
                args = new String[] { "%" + path.get(3) + "%", "%" + path.get(3) + "%" };
            }
            return db.query(path.get(0), projection, selection, args, null, null, sortOrder);
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            throw new UnsupportedOperationException();
        }

        public int delete(Uri uri, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            throw new UnsupportedOperationException();
        }
    }

    /** The person leaves the other app's screen (the dialer): the app's top screen shows again. */
    public void comeBack() {
        stack.get(stack.size() - 1).pause().stop().restart().resume();
        settle();
    }

    /** The person taps this and leaves the app at once: what the tap started ends while the screen is stopped. Then the screen shows again. */
    public void tapAndLeave(View view) {
        view.performClick();
        ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
        top.pause().stop();
        settle();
        top.restart().resume();
        settle();
    }

    /** The person leaves the app and Android reclaims the top screen meanwhile: it is built again from its saved state, which went through a parcel. */
    public void reclaimAndComeBack() {
        ActivityController<? extends Activity> top = stack.remove(stack.size() - 1);
        Bundle saved = new Bundle();
        top.pause().saveInstanceState(saved).stop().destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        saved = Bundle.CREATOR.createFromParcel(parcel);
        saved.setClassLoader(app.getClassLoader());
        stack.add(buildActivity(top.get().getIntent()).setup(saved));
        settle();
    }

    /** Moves the wall clock on, as time passing does, and runs what falls due. */
    public void passTime(long millis) {
        fireDueAlarms();
        clockOffset += millis;
        settle();
    }

    /** Lets this long pass on the main thread's clock, so that what the app posted for a moment later runs. */
    public void linger(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        settle();
    }

    private boolean fireDueAlarms() {
        boolean fired = false;
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            boolean wallClock = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
            // The app reads the machine's clock: an alarm set after the clock moved is that much later.
            if (!alarmOffsets.containsKey(alarm)) {
                alarmOffsets.put(alarm, clockOffset);
            }
            long due = alarm.triggerAtTime + (wallClock ? alarmOffsets.get(alarm) : 0);
            if (due <= (wallClock ? System.currentTimeMillis() + clockOffset : SystemClock.elapsedRealtime())) {
                alarms.fireAlarm(alarm);
                fired = true;
            }
        }
        return fired;
    }

    private boolean startActivities() {
        boolean started = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; started = true) {
            // Each start is logged with its request code too; taken in step with the intent.
            ShadowActivity.IntentForResult forResult = shadowOf(current()).getNextStartedActivityForResult();
            if (intent.getComponent() == null) {
                // Another app's screen (store, dialer, browser): it opens outside this app.
                openedOutside = intent;
                continue;
            }
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            int found = indexOf(intent.getComponent().getClassName());
            if (found >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                top.pause().stop();
                while (stack.size() > found + 1) {
                    stack.remove(stack.size() - 1).destroy();
                }
                stack.get(found).newIntent(intent).restart().resume();
            } else {
                top.pause();
                ActivityController<? extends Activity> opened = buildActivity(intent).setup();
                stack.add(opened);
                if (forResult != null && forResult.intent == intent && forResult.requestCode >= 0) {
                    startedForResult.put(opened.get(), top.get());
                    requestCodes.put(opened.get(), forResult.requestCode);
                }
                top.stop();
            }
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    private ActivityController<? extends Activity> buildActivity(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean dropFinished() {
        boolean dropped = false;
        for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
            if (stack.get(i).get().isFinishing()) {
                boolean top = i == stack.size() - 1;
                ActivityController<? extends Activity> finished = stack.remove(i);
                (top ? finished.pause().stop() : finished).destroy();
                Activity starter = startedForResult.remove(finished.get());
                if (starter != null && !starter.isFinishing()) {
                    ShadowActivity result = shadowOf(finished.get());
                    // By the code it was started with: Robolectric finds it by the intent, which a later start of that screen replaces.
                    shadowOf(starter).internalCallDispatchActivityResult(null, requestCodes.remove(finished.get()), result.getResultCode(),
                            result.getResultIntent());
                }
                if (top) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                dropped = true;
            }
        }
        return dropped;
    }

    /** The running activity of this class nearest the top; one that is finishing no longer counts. */
    private int indexOf(String className) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(className) && !stack.get(i).get().isFinishing()) {
                return i;
            }
        }
        return -1;
    }

    /** The texts a person sees on the current screen, one line each. */
    public String describe() {
        Activity activity = current();
        StringBuilder out = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        describe(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.append(shown).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out);
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
