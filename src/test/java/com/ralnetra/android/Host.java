package com.ralnetra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Does the device's part under Robolectric, and only that: starts the activities and runs the
 * services the app asks for, and lets the main looper run until the replies have been delivered.
 */
public final class Host {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    private final AtomicInteger inFlight = new AtomicInteger();
    private final Application app = RuntimeEnvironment.getApplication();
    private int serviceId;

    public Host() {
        RequestQueue queue = ((NFCUApplication) app).getSessionManager().getRequeustQueue();
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                    inFlight.incrementAndGet();
                } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    inFlight.decrementAndGet();
                }
            }
        });
    }

    /** Launches an activity as the launcher would, then settles. */
    public <T extends Activity> T launch(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        stack.add(controller);
        settle();
        return type.cast(current());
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
            boolean busy = runServices() | startActivities();
            shadowOf(Looper.getMainLooper()).idle();
            busy |= dropFinished();
            if (busy || inFlight.get() > 0) {
                quiet = 0;
                sleep(10);
            } else {
                quiet++;
            }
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

    private boolean startActivities() {
        boolean started = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; started = true) {
            ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
            int found = indexOf(intent.getComponent().getClassName());
            if (found >= 0 && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                while (stack.size() > found + 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                stack.get(found).newIntent(intent).resume();
            } else {
                top.pause();
                stack.add(buildActivity(intent).setup());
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
                stack.remove(i).pause().stop().destroy();
                if (top) {
                    stack.get(stack.size() - 1).restart().resume();
                }
                dropped = true;
            }
        }
        return dropped;
    }

    private int indexOf(String className) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().getClass().getName().equals(className)) {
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
