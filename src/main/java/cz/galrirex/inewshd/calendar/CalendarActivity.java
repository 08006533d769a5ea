/*
 * Shows a calendar pager with one page per month, from the earliest archive date to the current
 * month, plus any months that the start offset pushes past today, and returns the date the user
 * picks. onCreate works out the earliest date and the page count from the app configuration. It
 * then wires the pager, the previous and next arrows, and a year list that is set up only when the
 * archive spans more than one year. The inner adapter builds each page from that page's distance
 * to the current-month page. The CalendarController callbacks jump the pager to another year
 * (selectYear) or finish with the chosen date as the result (selectDate).
 */
package cz.galrirex.inewshd.calendar;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cz.galrirex.inewshd.MainActivity;
import cz.galrirex.inewshd.R;

import inews.model.AppConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarActivity extends AppCompatActivity implements CalendarController {
    private static final String tag = "MyCalendarActivity";

    /**
     * Starts at 1 for the current month and, after onCreate, holds the total page count (past,
     * current and future months); mMonthsInPast - 1 is the last page.
     */
    private int mMonthsInPast = 1;

    /**
     * Earliest selectable date with a 1-based month, and the number of days subtracted from today;
     * all of them are handed to every month page.
     */
    private int mMinYear = 0, mMinMonth = 0, mMinDay = 0, mStartOffset = 0;

    /**
     * Selected year in year list - bottom year list selected year
     */
    private int mSelectedYear = 0;

    private ViewPager mPager;
    private ImageButton mNextButton, mPreviewButton;

    private ListView mYearListView;

    private int futureMonthsCount = 0; // Have to count display only pages of future publications

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        // Today's date; actualMonth is 1-based so it matches the configured minimum month.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int actualMonth = month + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        //get minimal year for calendar presentation

        AppConfig appConfig;

        // If the data source or config is missing, the catch leaves no start offset and a
        // publication count of 0, so the archive starts at today.
        try {
            appConfig = MainActivity.instance.getDataSource().getConfig();
            mStartOffset = appConfig.startDay;
        } catch (Exception e)  { // No configuration available
            appConfig = null;
            mStartOffset = 0;
        }

        // A negative pdfTitlesPublicationCount falls back to publicationCount.
        int publicationCount = appConfig == null ? 0 : (appConfig.pdfTitlesPublicationCount < 0 ? appConfig.publicationCount : appConfig.pdfTitlesPublicationCount);

        // An 8-character minimum is split into four year digits, two month digits and two day
        // digits; the year is capped at the current year and the month at 12.
        if (appConfig != null && appConfig.epaperArchiveMinDate.length() == 8) {
            mMinYear = Integer.parseInt(appConfig.epaperArchiveMinDate.substring(0, 4));
            mMinYear = Math.min(mMinYear, calendar.get(Calendar.YEAR));
            mMinMonth = Integer.parseInt(appConfig.epaperArchiveMinDate.substring(4, 6));
            mMinMonth = Math.min(mMinMonth, 12);
            mMinDay = Integer.parseInt(appConfig.epaperArchiveMinDate.substring(6, 8));
        } else {
            // Otherwise the archive reaches back one day per publication: a count of 10 on 5 May
            // gives a minimum of 25 April.
            for (int i = 0; i < publicationCount; i++)
                calendar.add(Calendar.DAY_OF_YEAR, -1);
            mMinDay = calendar.get(Calendar.DAY_OF_MONTH);
            mMinMonth = calendar.get(Calendar.MONTH) + 1;
            mMinYear = calendar.get(Calendar.YEAR);

            //Go back to begining date
            calendar.set(Calendar.DAY_OF_MONTH, day);
            // Restoring today's day, month and year makes the start-offset shift below begin from
            // the current date, not from the minimum.
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.YEAR, year);
        }

        // Compensate start day
        calendar.add(Calendar.DAY_OF_MONTH, - mStartOffset);
        // A negative start offset moves the date forward. On 28 April an offset of -5 gives 3 May,
        // so one future month page is added. The year and month fields are compared.
        futureMonthsCount = ((calendar.get(Calendar.YEAR) - year) * 12 + calendar.get(Calendar.MONTH) + 1 - actualMonth);

        // With today in April 2024, a minimum in November 2023 and no future months this gives 1 +
        // (12 - 11 + 4) + 0 = 6 pages, November to April.
        mMonthsInPast = mMonthsInPast + ((year - mMinYear) * 12  - mMinMonth + actualMonth) + futureMonthsCount;
        mSelectedYear = year;

        mPager = (ViewPager) findViewById(R.id.calendar_pager);
        mNextButton = (ImageButton) findViewById(R.id.nextMonth);
        mPreviewButton = (ImageButton) findViewById(R.id.prevMonth);

        // Must run after futureMonthsCount and mMonthsInPast are final, because the adapter's
        // count and the first page shown come from them.
        setupViewPager(mPager);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Page 0 has no previous arrow, the last page has no next arrow, and every page in
                // between shows both.
                if (i == 0) {
                    mPreviewButton.setVisibility(View.INVISIBLE);
                    if (mMonthsInPast > 0 && mNextButton.getVisibility() == View.INVISIBLE) {
                        mNextButton.setVisibility(View.VISIBLE);
                    }
                } else if (i == mMonthsInPast - 1) {
                    mNextButton.setVisibility(View.INVISIBLE);
                    if (mMonthsInPast > 0 && mPreviewButton.getVisibility() == View.INVISIBLE) {
                        mPreviewButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mNextButton.getVisibility() == View.INVISIBLE) {
                        mNextButton.setVisibility(View.VISIBLE);
                    }
                    if (mPreviewButton.getVisibility() == View.INVISIBLE) {
                        mPreviewButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // The pager opens on the current month, which is the last page when there are no future
        // months.
        if (futureMonthsCount == 0)
            mNextButton.setVisibility(View.INVISIBLE);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
            }
        });

        // A single page leaves nothing to go back to.
        if (mMonthsInPast == 1)
            mPreviewButton.setVisibility(View.INVISIBLE);

        mPreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
            }
        });

        // Year list
        mYearListView = (ListView) findViewById(R.id.calendar_year_list);

        // One row per year, from the minimum year to the current year; with only one year no
        // adapter is set, and openYearList checks for that.
        int yearCount = year - mMinYear + 1;
        if (yearCount > 1) { // To prevent popup year list on one year archive
            CalendarYearListAdapter adapter = new CalendarYearListAdapter(this, yearCount, mMinYear, mSelectedYear);
            mYearListView.setAdapter(adapter);
        }
    }

    /**
     * Opens on the current-month page, which sits futureMonthsCount pages before the end: with 6
     * pages and 1 future month that is page 4.
     */
    private void setupViewPager(ViewPager mViewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());

        try {
            mViewPager.setAdapter(adapter);

            //Nastavit posledni (aktualni - nebo posunuty o future months) mesic na posledni (zacatkem)
            mViewPager.setCurrentItem(adapter.getCount() - futureMonthsCount - 1);

        } catch (java.lang.NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Scrolls to the selected year's row (year minus mMinYear) and hides both arrows while the
     * list is open; does nothing when no adapter was set.
     */
    @Override
    public void openYearList() {
        if (mYearListView.getAdapter() != null) {
            mYearListView.setVisibility(View.VISIBLE);

            mYearListView.smoothScrollToPosition(mSelectedYear - mMinYear);
            mPreviewButton.setVisibility(View.INVISIBLE);
            mNextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Expects a 1-based month. The date is parsed at midnight in the default time zone, then sent
     * back as epoch milliseconds plus the year, a 0-based month and the day. If parsing fails, no
     * result is set and the activity stays open.
     */
    @Override
    public void selectDate(int year, int month, int day) {
        String dateString =  day + "-" + month + "-" + year;
        Log.e("Selected date", dateString);

        Date parsedDate;

        try {
            SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
            parsedDate = dateFormatter.parse(dateString);

            Log.d(tag, "Parsed Date: " + parsedDate.toString());
            Intent data = new Intent();
            data.putExtra("SELECTED_DATE", parsedDate.getTime());
            data.putExtra("SELECTED_YEAR", year);
            data.putExtra("SELECTED_MONTH", month - 1);
            data.putExtra("SELECTED_DAY", day);
            setResult(RESULT_OK, data);

            finish();

        } catch(ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * The index counts years past mMinYear. The previously selected row is unstyled, the pager
     * jumps to the same month in the chosen year and the list closes.
     */
    @Override
    public void selectYear(int index) {
        TextView cell;
        // getChildAt counts only visible rows, hence the first-visible offset; a row scrolled off
        // screen gives null and is skipped.
        cell = (TextView) mYearListView.getChildAt((mSelectedYear - mMinYear) - mYearListView.getFirstVisiblePosition());
        if (cell != null) {
            cell.setTextColor(ContextCompat.getColor(this, R.color.textdarkgray));
            cell.setTypeface(null, Typeface.NORMAL);
        }

        mSelectedYear = mMinYear + index;

        //Replace list with monthly selection under current selected month position;
        // Page 0 is the archive's first month, so the shown month of the year (0-based) is the
        // page plus that month, modulo 12.
        int curMonth = ((mPager.getCurrentItem() + mMinMonth - 1) % 12) - (mMinMonth - 1);
        // Each year adds 12 pages. With mMinMonth 11 and page 3 (February) the month term is (3 +
        // 10) % 12 - 10 = -9, so index 1 gives page 3 and index 2 gives page 15.
        curMonth += (index * 12);
        // Caps a month past the end of the archive at the page count.
        curMonth =  Math.min(curMonth, mMonthsInPast);

        mPager.setCurrentItem(curMonth, false);

        mYearListView.setVisibility(View.GONE);
        // openYearList hid both arrows, so each one is shown again only if a page lies in that
        // direction.
        if (curMonth < mMonthsInPast - 1)
            mNextButton.setVisibility(View.VISIBLE);
        if (curMonth > 0)
            mPreviewButton.setVisibility(View.VISIBLE);
    }


    /**
     * Each page is derived from its position alone, so rebuilt pages come out the same.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return mMonthsInPast;
        }

        @Override
        public Fragment getItem(int position) {
            Calendar calendar = Calendar.getInstance();
            // Turns the position into a month offset from today: with 6 pages and no future
            // months, position 0 is five months back and position 5 is this month.
            calendar.add(Calendar.MONTH, position - (mMonthsInPast - futureMonthsCount - 1));
            return CalendarFragment.newInstance(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR), mMinYear, mMinMonth, mMinDay, mStartOffset);
        }
    }
}
