/*
 * Checks that a screen built on the shared drawer, ContactUsActivity here, hands a drawer choice
 * back to the home screen as an intent extra and finishes. assertHome reads the next started
 * intent from the activity's shadow, so each case builds its own activity.
 */
package com.ralnetra.android.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.ralnetra.android.R;
import com.ralnetra.android.info.activity.ContactUsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A screen below the home drawer hands every drawer choice back to HomeDrawerActivity and closes.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {

    /**
     * The test expects the chosen drawer position under this extra key.
     */
    private static final String EXTRA_SELECTION = "com.ralnetra.android.EXTRA_NAVIGATION_SELECTION";

    @Test
    public void drawerChoicesReturnToHomeWithTheirPosition() {
        ContactUsActivity screen = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.drawer_list);
        // Only the position and id are given; no row view is passed.
        list.performItemClick(null, 4, 4);
        // Position 4 must reach home unchanged.
        assertHome(screen, 4);

        ContactUsActivity other = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        // The header click is reported with its own position constant rather than a list position.
        other.findViewById(R.id.drawer_header).performClick();
        assertHome(other, BaseDrawerActivity.PROFILE_HEADER_POSITION);
    }

    private static void assertHome(ContactUsActivity screen, int position) {
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeDrawerActivity.class.getName(), started.getComponent().getClassName());
        // Integer.MIN_VALUE as the default makes a missing extra fail rather than match a real
        // position such as 0.
        assertEquals(position, started.getIntExtra(EXTRA_SELECTION, Integer.MIN_VALUE));
        // CLEAR_TOP with SINGLE_TOP reuses the running home screen instead of stacking another.
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking to these two flags lets the intent carry others without failing the check.
        assertEquals(flags, started.getFlags() & flags);
        assertTrue(screen.isFinishing());
    }
}
