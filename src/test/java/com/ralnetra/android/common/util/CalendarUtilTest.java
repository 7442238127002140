/*
 * Checks CalendarUtil's choice of payment date and its cutoff test, using dates built from fixed
 * strings and from the current New York day that AndroidUtils gives. The first test walks
 * calculatePaymentDate through its three outcomes and then an unreadable cutoff. The second moves
 * validCutoffTime across the start and end of today, then onto the next day.
 */
package com.ralnetra.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The payment-date and cutoff rules of the bill pay and transfer date screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarUtilTest {

    /**
     * Both cutoffs use the yyyy-MM-dd-HH.mm.ss pattern and sit far in the past and far in the
     * future, so the outcome does not depend on when the test runs.
     */
    private static final String PAST_CUTOFF = "2000-01-01-14.00.00";
    private static final String FUTURE_CUTOFF = "2999-01-01-14.00.00";

    @Test
    public void paymentDateChoosesByCutoffUnlessANewDateIsGiven() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // A non-null first argument wins over both other dates, even with a cutoff already passed.
        assertEquals(day.parse("2030-03-01"),
                CalendarUtil.calculatePaymentDate("2030-03-01", PAST_CUTOFF, "2030-01-01", "2030-02-01"));
        // With no new date, a cutoff still ahead gives the third argument, and a cutoff already
        // passed (next assert) gives the fourth.
        assertEquals(day.parse("2030-01-01"),
                CalendarUtil.calculatePaymentDate(null, FUTURE_CUTOFF, "2030-01-01", "2030-02-01"));
        assertEquals(day.parse("2030-02-01"),
                CalendarUtil.calculatePaymentDate(null, PAST_CUTOFF, "2030-01-01", "2030-02-01"));

        // An unreadable cutoff falls back to the current (New York) time.
        long before = AndroidUtils.getTodaysDateEST().getTime();
        // before is read first, so the fallback must be at or after it and less than 60000 ms (one
        // minute) later.
        long fallback = CalendarUtil.calculatePaymentDate(null, "soon", "2030-01-01", "2030-02-01").getTime();
        assertTrue(fallback >= before && fallback - before < 60000);
    }

    @Test
    public void todayIsRefusedOnlyOnceItsCutoffHasPassed() {
        Date today = AndroidUtils.getESTTodaysDateWithoutTime();
        String todayText = new SimpleDateFormat("yyyy-MM-dd").format(today);
        // today has no time part, so adding -00.00.00 gives a cutoff at the start of the day,
        // which has passed, and -23.59.59 gives its last second.
        assertFalse(CalendarUtil.validCutoffTime(todayText + "-00.00.00", today));
        assertTrue(CalendarUtil.validCutoffTime(todayText + "-23.59.59", today));

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(today);
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // The same passed cutoff is accepted once the chosen date is tomorrow, so the refusal
        // applies only to today.
        assertTrue(CalendarUtil.validCutoffTime(todayText + "-00.00.00", tomorrow.getTime()));
    }
}
