package org.robolectric.shadows;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Host fix: Robolectric matches a broadcast against its receivers by action and data only, while
 * a device also requires every category of the intent to be in the receiver's filter. This
 * shadow hides the receivers whose categories don't match while a broadcast is sent. A device
 * also hands a receiver that an activity registered that activity as its context, where
 * Robolectric hands the base context that all its activities share (from which an activity start
 * without a new task fails); this registers it with the activity being set up or shown.
 */
@Implements(Instrumentation.class)
public class CategoryMatchingShadowInstrumentation extends ShadowInstrumentation {

    @Override
    void sendBroadcastWithPermission(Intent intent, UserHandle user, String permission, Context context, Bundle options, int resultCode) {
        List<Object[]> hidden = hideUnmatched(intent);
        try {
            super.sendBroadcastWithPermission(intent, user, permission, context, options, resultCode);
        } finally {
            restore(hidden);
        }
    }

    /**
     * A device hands each receiver of an ordered broadcast its own delivery, in priority order.
     * Robolectric sets a receiver's pending result before its turn, and a plain broadcast reaching
     * the same receiver in between replaces it ("Broadcast already finished"). The app's receivers
     * read no ordered result, so this delivers the broadcast to them one by one in priority order.
     */
    @Override
    void sendOrderedBroadcastWithPermission(Intent intent, String permission, Context context) {
        List<ShadowApplication.Wrapper> receivers = receivers();
        List<ShadowApplication.Wrapper> registered;
        synchronized (receivers) {
            registered = new ArrayList<ShadowApplication.Wrapper>(receivers);
            Collections.sort(receivers, new Comparator<ShadowApplication.Wrapper>() {
                public int compare(ShadowApplication.Wrapper a, ShadowApplication.Wrapper b) {
                    return b.intentFilter.getPriority() - a.intentFilter.getPriority();
                }
            });
        }
        try {
            sendBroadcastWithPermission(intent, null, permission, context, null, 0);
        } finally {
            synchronized (receivers) {
                receivers.clear();
                receivers.addAll(registered);
            }
        }
    }

    @Override
    void sendOrderedBroadcastAsUser(Intent intent, UserHandle user, String permission, BroadcastReceiver resultReceiver,
            Handler scheduler, int initialCode, String initialData, Bundle initialExtras, Context context) {
        List<Object[]> hidden = hideUnmatched(intent);
        try {
            super.sendOrderedBroadcastAsUser(intent, user, permission, resultReceiver, scheduler, initialCode, initialData, initialExtras, context);
        } finally {
            restore(hidden);
        }
    }

    @Override
    Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission, Handler scheduler, int flags, Context context) {
        Activity registering = registeringActivity();
        if (registering != null && registering.getBaseContext() == context) {
            BroadcastReceiver inActivity = new ActivityReceiver(receiver, registering);
            activityReceivers.put(receiver, inActivity);
            receiver = inActivity;
        }
        return super.registerReceiver(receiver, filter, permission, scheduler, flags, context);
    }

    @Override
    void unregisterReceiver(BroadcastReceiver receiver) {
        BroadcastReceiver inActivity = activityReceivers.remove(receiver);
        super.unregisterReceiver(inActivity != null ? inActivity : receiver);
    }

    /** Hands the app's receiver the activity that registered it (the app's receivers use no ordered result). */
    private static class ActivityReceiver extends BroadcastReceiver {
        private final BroadcastReceiver receiver;
        private final Activity activity;

        ActivityReceiver(BroadcastReceiver receiver, Activity activity) {
            this.receiver = receiver;
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            receiver.onReceive(activity, intent);
        }
    }

    /** The activity in the middle of its set-up, else the one shown. */
    private static Activity registeringActivity() {
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        for (Stage stage : new Stage[] { Stage.PRE_ON_CREATE, Stage.CREATED, Stage.RESTARTED, Stage.STARTED, Stage.RESUMED }) {
            for (Activity activity : monitor.getActivitiesInStage(stage)) {
                return activity;
            }
        }
        return null;
    }

    private final Map<BroadcastReceiver, BroadcastReceiver> activityReceivers = new HashMap<BroadcastReceiver, BroadcastReceiver>();

    private List<Object[]> hideUnmatched(Intent intent) {
        List<ShadowApplication.Wrapper> receivers = receivers();
        List<Object[]> hidden = new ArrayList<Object[]>();
        synchronized (receivers) {
            for (int i = receivers.size() - 1; i >= 0; i--) {
                ShadowApplication.Wrapper wrapper = receivers.get(i);
                if (wrapper.intentFilter.matchCategories(intent.getCategories()) != null) {
                    hidden.add(0, new Object[] { i, receivers.remove(i) });
                }
            }
        }
        return hidden;
    }

    private void restore(List<Object[]> hidden) {
        List<ShadowApplication.Wrapper> receivers = receivers();
        synchronized (receivers) {
            for (Object[] entry : hidden) {
                receivers.add((Integer) entry[0], (ShadowApplication.Wrapper) entry[1]);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private List<ShadowApplication.Wrapper> receivers() {
        try {
            Field field = ShadowInstrumentation.class.getDeclaredField("registeredReceivers");
            field.setAccessible(true);
            return (List<ShadowApplication.Wrapper>) field.get(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
