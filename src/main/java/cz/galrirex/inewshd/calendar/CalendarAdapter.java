/*
 * Supplies the cells of one month's grid: the first seven positions are weekday headings, and the
 * rest hold day numbers or empty padding text. Each day is coloured by comparing it with today,
 * the start offset and the archive minimum. A day gets a coloured dot for a download, readable or
 * available state in the date-state map, and any other day is made non-clickable. Recycled cells
 * are first reset to the look of a freshly inflated cell, because each branch changes only some of
 * a cell's properties.
 */
package cz.galrirex.inewshd.calendar;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import cz.galrirex.inewshd.MainActivity;
import cz.galrirex.inewshd.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

class CalendarAdapter extends BaseAdapter{
    private final Context mContext;

    /**
     * Cell text keyed by grid position; getView looks text up by the position itself, so the keys
     * are expected to run from 0 to size - 1.
     */
    private final SparseArray<String> dataArray;
    /**
     * Publication state per day, keyed by the Date parsed for that day at local midnight; a day
     * with no entry gets no dot.
     */
    private HashMap<java.util.Date, MainActivity.PUBL_DATE_STATE> mDateStates;

    /**
     * The shown year with its 1-based month, the earliest archive date, and the start offset in
     * days.
     */
    private int mYear, mMonth, mMinYear, mMinMonth, mMinDay, mStartOffset;

    /**
     * Keyed by grid column (position % 7); any value above -1 disables that weekday column.
     */
    private SparseIntArray mDisabledWeeksdays;

    /**
     * Captured when a cell is inflated and restored on each recycled cell, so no colour, dot or
     * click state carries over from the position the cell showed before.
     */
    private ColorStateList mDefaultTextColors;
    private Drawable.ConstantState mDefaultBackground;
    private boolean mDefaultClickable, mDefaultFocusable;

    CalendarAdapter(Context context, SparseArray<String> data, HashMap<Date, MainActivity.PUBL_DATE_STATE> dateStates, SparseIntArray disabledWeekdays, int year, int month, int minYear, int minMonth, int minDay, int startOffset) {
        super();
        new SparseIntArray();

        this.mContext = context;
        this.dataArray = data;
        this.mDateStates = dateStates;
        this.mYear = year;
        this.mMonth = month;
        this.mMinYear = minYear;
        this.mMinMonth = minMonth;
        this.mMinDay = minDay;
        this.mStartOffset = startOffset;

        this.mDisabledWeeksdays = disabledWeekdays;

        // Process-wide AppCompat switch that lets vector drawables load from resources on older
        // platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public int getCount() {
        return dataArray.size();
    }

    public Object getItem(int position) {
        return dataArray.keyAt(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        // Today's date, with a 1-based month to match mMonth.
        Calendar calendar = Calendar.getInstance();
        int actualYear = calendar.get(Calendar.YEAR);
        int actualMonth = calendar.get(Calendar.MONTH) + 1;
        int actualDay = calendar.get(Calendar.DAY_OF_MONTH);

        TextView cell;

        //Inflate grid cell if not recycled

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = (TextView) inflater.inflate(R.layout.calendar_gridcell, parent, false).findViewById(R.id.gridCellTextView);
            mDefaultTextColors = cell.getTextColors();
            Drawable background = cell.getBackground();
            mDefaultBackground = background != null ? background.getConstantState() : null;
            mDefaultClickable = cell.isClickable();
            mDefaultFocusable = cell.isFocusable();

        } else {
            cell = (TextView) convertView;
            cell.setTextColor(mDefaultTextColors);
            ViewCompat.setBackground(cell, mDefaultBackground != null ? mDefaultBackground.newDrawable(mContext.getResources()) : null);
            cell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            cell.setClickable(mDefaultClickable);
            cell.setFocusable(mDefaultFocusable);
        }

        // Disabled weekdays
        if (mDisabledWeeksdays.get(position % 7, -1) > -1) {
            // Only the column is tested, so disabled weekdays are greyed in every row, the header
            // row included.
            cell.setBackgroundColor(ContextCompat.getColor(mContext, R.color.calendar_cell_background));
            cell.setClickable(false);
            cell.setFocusable(true);
        }

        // Cell text (day names on the first line)
        cell.setText(dataArray.get(position));

        // Header
        if (position < 7) {
            cell.setTextColor(ContextCompat.getColor(mContext, R.color.gray));
            cell.setClickable(false);
            cell.setFocusable(true);

            // Disabled days we have to test data string for content
        } else if (dataArray.get(position).length() > 0) {

            //Disabled buttons and red for actually day in select month
            if (actualYear == mYear && actualMonth == mMonth) {

                // Today is red, and the equality test runs first. Later days past today minus the
                // offset are light grey: on the 20th with an offset of 2, day 18 stays normal,
                // while 19 and 21 onward turn grey.
                if (actualDay == (Integer.parseInt(dataArray.get(position))))
                    cell.setTextColor(ContextCompat.getColor(mContext, R.color.red));

                else if ((actualDay - mStartOffset) < (Integer.parseInt(dataArray.get(position))))
                    cell.setTextColor(ContextCompat.getColor(mContext, R.color.grayLight));

            } else if (actualYear < mYear || (actualYear == mYear && actualMonth < mMonth)) { // Future month
                cell.setTextColor(ContextCompat.getColor(mContext, R.color.grayLight));
            }

            // Before minimum archive date:
            if ((mYear == mMinYear && mMonth == mMinMonth) && (mMinDay > Integer.parseInt(dataArray.get(position)))) {
                // This applies on top of the checks above, in the archive's first month only.
                cell.setTextColor(ContextCompat.getColor(mContext, R.color.grayLight));
            }

            // For these separated numbers SimpleDateFormat's parse ignores the letter count in the
            // pattern, so one-digit days and months parse as well.
            String dateString =  Integer.parseInt(dataArray.get(position)) + "-" + mMonth + "-" + mYear;

            // Get date and set compound drawable (colored dot) according to date state from map

            Date parsedDate = null;

            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
                parsedDate = dateFormatter.parse(dateString);
            } catch(ParseException e) {
                e.printStackTrace();
            }

            // If parsing failed, the lookup is made with a null key.
            MainActivity.PUBL_DATE_STATE state = mDateStates.get(parsedDate);

            if (state == MainActivity.PUBL_DATE_STATE.download) {
                Drawable colorDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_dot);
                // mutate gives this drawable its own state, so the tint does not reach other
                // drawables loaded from the same resource; it returns the same object that is set
                // as the bottom drawable.
                Drawable wrappedDrawable = colorDrawable.mutate();
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(mContext, R.color.calendar_download));
                cell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, colorDrawable);

            } else if (state == MainActivity.PUBL_DATE_STATE.readable) {
                Drawable colorDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_dot);
                Drawable wrappedDrawable = colorDrawable.mutate();
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(mContext, R.color.calendar_readable));
                cell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, colorDrawable);

            } else if (state == MainActivity.PUBL_DATE_STATE.available) {
                Drawable colorDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_dot);
                Drawable wrappedDrawable = colorDrawable.mutate();
                DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(mContext, R.color.calendar_available));
                cell.setCompoundDrawablesWithIntrinsicBounds(null, null, null, colorDrawable);

            } else { // Other states
                // No state, or any other state: the day keeps its text but can't be clicked,
                // though it stays focusable.
                cell.setClickable(false);
                cell.setFocusable(true);
            }

        } else {
            // Empty text marks a padding cell outside the month.
            cell.setClickable(false);
            cell.setFocusable(true);
        }
        return cell;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
