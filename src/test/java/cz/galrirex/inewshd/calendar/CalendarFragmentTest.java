/*
 * Checks that taps on one month page of the calendar reach the host only as selectDate calls for
 * valid days, and that the page's first child opens the year list. A bare FragmentActivity
 * implementing CalendarController records each callback as a string. The test then compares the
 * recorded sequence with the expected calls, in order.
 */
package cz.galrirex.inewshd.calendar;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A tapped day of a month page becomes the date the calendar selects; weekday names, days before
 * the archive's first day and days not yet published select nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

    /** Stands in for CalendarActivity, which needs the running app's config. */
    public static class Host extends FragmentActivity implements CalendarController {
        /**
         * Each callback appends here in call order, so the final assertion checks both which calls
         * came and their order.
         */
        final List<String> selected = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void openYearList() {
            selected.add("years");
        }

        @Override
        public void selectDate(int year, int month, int day) {
            selected.add(year + "-" + month + "-" + day);
        }

        /**
         * This callback is not recorded, so a stray call to it would go unnoticed by the test.
         */
        @Override
        public void selectYear(int index) {
        }
    }

    private static GridView page(Host host, CalendarFragment fragment) {
        // commitNow makes the fragment's view exist before requireView is called; an ordinary
        // commit would leave it null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The fragment's root holds the year header at child 0 (clicked at the end to give
        // "years") and the day grid at child 1.
        return (GridView) ((android.view.ViewGroup) fragment.requireView()).getChildAt(1);
    }

    private static void tapDay(GridView grid, String day) {
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            TextView cell = (TextView) grid.getAdapter().getView(position, null, grid);
            // The first seven cells are the weekday-name row, skipped so that only day numbers are
            // matched.
            if (position >= 7 && day.equals(cell.getText().toString())) {
                grid.performItemClick(cell, position, position);
                return;
            }
        }
        // Fails the test when the wanted day has no cell, rather than tapping nothing and passing.
        throw new AssertionError("no day " + day);
    }

    @Test
    public void tappedDayGivesItsDate() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // March 2024, archive from 10 March 2024
        GridView march = page(host, CalendarFragment.newInstance(3, 2024, 2024, 3, 10, 0));
        march.performItemClick(null, 0, 0);          // a weekday name
        tapDay(march, "5");                           // before the archive
        tapDay(march, "15");
        // Taken from the clock, so January of next year always lies in the future whenever the
        // test runs.
        int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
        GridView future = page(host, CalendarFragment.newInstance(1, nextYear, 2024, 3, 10, 0));
        tapDay(future, "1");                          // not published yet
        ((android.view.ViewGroup) march.getParent()).getChildAt(0).performClick();

        // Only the tap on 15 produced a date, with month 3 as passed in, not Calendar's zero-based
        // 2.
        assertEquals(List.of("2024-3-15", "years"), host.selected);
    }
}
