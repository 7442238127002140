package org.robolectric.shadows;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Host fix: Robolectric matches a broadcast against its receivers by action and data only, while
 * a device also requires every category of the intent to be in the receiver's filter. This
 * shadow hides the receivers whose categories don't match while a broadcast is sent.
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

    @Override
    void sendOrderedBroadcastWithPermission(Intent intent, String permission, Context context) {
        List<Object[]> hidden = hideUnmatched(intent);
        try {
            super.sendOrderedBroadcastWithPermission(intent, permission, context);
        } finally {
            restore(hidden);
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
