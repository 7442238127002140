/*
 * Checks that SpinnerWithHint shows its prompt in place of the first row and reports no selection
 * until setSelection is called. It also checks that giving it new objects brings back that state.
 * The spinner runs on the Robolectric application context.
 */
package com.ralnetra.android.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The state spinners: the prompt shows, and no choice counts, until an item is selected.
 */
@RunWith(RobolectricTestRunner.class)
public class SpinnerWithHintTest {

    @Test
    public void hintUntilSelectedAndAgainAfterNewObjects() {
        SpinnerWithHint spinner = new SpinnerWithHint(RuntimeEnvironment.getApplication());
        spinner.setPrompt("State");
        spinner.setObjects(new String[] {"Alabama", "Alaska"});
        assertFalse(spinner.isItemSelected());
        // Position 0 shows the prompt rather than the first object.
        assertEquals("State", shown(spinner, 0));

        spinner.setSelection(1);
        assertTrue(spinner.isItemSelected());
        assertEquals("Alaska", shown(spinner, 1));

        // Replacing the objects clears the earlier selection as well.
        spinner.setObjects(new String[] {"Arizona"});
        assertFalse(spinner.isItemSelected());
        assertEquals("State", shown(spinner, 0));
    }

    private static String shown(SpinnerWithHint spinner, int position) {
        // Builds the adapter's row with no recycled view and reads its text; the cast needs the
        // adapter to return a TextView.
        return ((TextView) spinner.getAdapter().getView(position, null, spinner)).getText().toString();
    }
}
