package cz.galrirex.inewshd.calendar;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cz.galrirex.inewshd.DataSource;
import cz.galrirex.inewshd.MainActivity;

import de.zalrevex.inews.util.CommonUtils;

import inews.model.PDFTitle;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * One month page of the calendar: the month and year as a header (a tap opens the year list) over
 * the day grid of CalendarAdapter, with a dot for each day that has editions. A tapped day between
 * the archive's first day and the last day offered (today less the titles' start day) goes to the
 * CalendarController's selectDate.
 */
public class CalendarFragment extends Fragment {

    private static final String ARG_MONTH = "month";
    private static final String ARG_YEAR = "year";
    private static final String ARG_MIN_YEAR = "minYear";
    private static final String ARG_MIN_MONTH = "minMonth";
    private static final String ARG_MIN_DAY = "minDay";
    private static final String ARG_START_OFFSET = "startOffset";

    /** Months here are 1-based, as CalendarActivity passes them. */
    private int mMonth, mYear, mMinYear, mMinMonth, mMinDay, mStartOffset;

    private SparseArray<String> mCells;

    public static CalendarFragment newInstance(int month, int year, int minYear, int minMonth, int minDay, int startOffset) {
        Bundle args = new Bundle();
        args.putInt(ARG_MONTH, month);
        args.putInt(ARG_YEAR, year);
        args.putInt(ARG_MIN_YEAR, minYear);
        args.putInt(ARG_MIN_MONTH, minMonth);
        args.putInt(ARG_MIN_DAY, minDay);
        args.putInt(ARG_START_OFFSET, startOffset);
        CalendarFragment fragment = new CalendarFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = requireArguments();
        mMonth = args.getInt(ARG_MONTH);
        mYear = args.getInt(ARG_YEAR);
        mMinYear = args.getInt(ARG_MIN_YEAR);
        mMinMonth = args.getInt(ARG_MIN_MONTH);
        mMinDay = args.getInt(ARG_MIN_DAY);
        mStartOffset = args.getInt(ARG_START_OFFSET);
        mCells = monthCells(mYear, mMonth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);

        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(mYear, mMonth - 1, 1);
        TextView header = new TextView(context);
        header.setText(new SimpleDateFormat("LLLL yyyy", Locale.getDefault()).format(month.getTime()));
        header.setGravity(Gravity.CENTER);
        header.setTextSize(20);
        header.setPadding(0, 16, 0, 16);
        header.setOnClickListener(v -> controller().openYearList());
        page.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(context);
        grid.setNumColumns(7);
        grid.setAdapter(new CalendarAdapter(context, mCells, dateStates(), new SparseIntArray(),
                mYear, mMonth, mMinYear, mMinMonth, mMinDay, mStartOffset));
        grid.setOnItemClickListener((parent, view, position, id) -> {
            int day = selectableDay(position);
            if (day > 0)
                controller().selectDate(mYear, mMonth, day);
        });
        page.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }

    private CalendarController controller() {
        return (CalendarController) requireActivity();
    }

    /**
     * The day of the month that the grid cell stands for when it may be chosen, else 0: the weekday
     * names, the blank cells, days before the archive's first day and days after today less the
     * start offset give 0.
     */
    private int selectableDay(int position) {
        String text = mCells.get(position);
        if (position < 7 || CommonUtils.isEmpty(text))
            return 0;
        int day = Integer.parseInt(text);

        Calendar date = Calendar.getInstance();
        date.clear();
        date.set(mYear, mMonth - 1, day);

        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(mMinYear, mMinMonth - 1, mMinDay);

        Calendar last = Calendar.getInstance();
        last.setTime(CommonUtils.getDateForMidnight(null));
        last.add(Calendar.DAY_OF_MONTH, -mStartOffset);

        if (date.before(first) || date.after(last))
            return 0;
        return day;
    }

    /**
     * The grid's cells: seven weekday names from the locale's first weekday on, blanks up to the
     * first of the month, the days, and blanks to the end of the last week.
     */
    private static SparseArray<String> monthCells(int year, int month) {
        SparseArray<String> cells = new SparseArray<>();
        Calendar c = Calendar.getInstance();
        int firstWeekday = c.getFirstDayOfWeek();
        String[] names = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
        for (int i = 0; i < 7; i++)
            cells.put(i, names[(firstWeekday - 1 + i) % 7 + 1]);

        c.clear();
        c.set(year, month - 1, 1);
        int position = 7;
        int blanks = (c.get(Calendar.DAY_OF_WEEK) - firstWeekday + 7) % 7;
        for (int i = 0; i < blanks; i++)
            cells.put(position++, "");
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int day = 1; day <= days; day++)
            cells.put(position++, String.valueOf(day));
        while (position % 7 != 0)
            cells.put(position++, "");
        return cells;
    }

    /**
     * The state of each day the e-paper tree knows, keyed by local midnight as CalendarAdapter
     * looks it up: readable when an edition of the day is downloaded, download while one is
     * downloading, otherwise available. The best state of the day's editions counts.
     */
    private static HashMap<Date, MainActivity.PUBL_DATE_STATE> dateStates() {
        HashMap<Date, MainActivity.PUBL_DATE_STATE> states = new HashMap<>();
        MainActivity main = MainActivity.instance;
        DataSource dataSource = main == null ? null : main.getDataSource();
        if (dataSource == null || dataSource.getPDFTitles() == null)
            return states;
        for (PDFTitle title : dataSource.getPDFTitles()) {
            for (PDFTitle.PublicationDate publicationDate : title.publDates) {
                if (publicationDate.date == null)
                    continue;
                Date day = CommonUtils.getDateForMidnight(publicationDate.date);
                for (PDFTitle.PublicationDate.PDFEdition edition : publicationDate.editions) {
                    MainActivity.PUBL_DATE_STATE state = MainActivity.PUBL_DATE_STATE.available;
                    if (main.pdfManager != null && main.pdfManager.isEditionDownloaded(edition))
                        state = MainActivity.PUBL_DATE_STATE.readable;
                    else if (edition.downloading)
                        state = MainActivity.PUBL_DATE_STATE.download;
                    MainActivity.PUBL_DATE_STATE known = states.get(day);
                    if (known == null || known.ordinal() < state.ordinal())
                        states.put(day, state);
                }
            }
        }
        return states;
    }
}
