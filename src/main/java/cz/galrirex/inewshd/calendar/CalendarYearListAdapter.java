/*
 * Lists one row per year from mMinYear onward and shows the selected year in bold blue. The
 * hosting context must implement CalendarController, which the constructor checks. Clicking a row
 * restyles it, records it as selected and passes the row index to selectYear. All rows are
 * disabled for the list itself, so clicks reach only the listener each row sets on its own view.
 */
package cz.galrirex.inewshd.calendar;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cz.galrirex.inewshd.R;

class CalendarYearListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The hosting context of this adapter, which receives its clicks.
     */
    private CalendarController mControl;
    private int mYearCount, mMinYear, mSelectedYear;

    CalendarYearListAdapter(Context context, int count, int minYear, int selectedYear) {
        mContext = context;
        mYearCount = count;
        mMinYear = minYear;
        mSelectedYear = selectedYear;

        // A context that doesn't implement the interface makes construction throw
        // ClassCastException.
        if (!(context instanceof CalendarController))
            throw new ClassCastException(mContext.toString() + " must implement CalendarController");
        mControl = (CalendarController) mContext;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Observers are never stored, so the list is not told of changes; the year range is fixed at
     * construction.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return mYearCount;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * The id is the year itself.
     */
    @Override
    public long getItemId(int position) {
        return mMinYear + position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        TextView cell;

        //Inflate list cell if not recycled

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = (TextView) inflater.inflate(R.layout.list_view_item, parent, false).findViewById(R.id.list_text_view);

        } else {
            cell = (TextView) convertView;
        }

        int year = mMinYear + position;
        cell.setText(String.valueOf(year));

        if (mSelectedYear == year) {
            cell.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
            cell.setTypeface(null, Typeface.BOLD);
        } else {
            cell.setTextColor(ContextCompat.getColor(mContext, R.color.textdarkgray));
            cell.setTypeface(null, Typeface.NORMAL);
        }

        final TextView textView = cell;

        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-binds the row through getView, which still sees the old mSelectedYear, then
                // overrides the style to mark it selected; the controller's selectYear unstyles
                // the previous row.
                TextView cell = (TextView) getView(position, textView, parent);
                cell.setTextColor(ContextCompat.getColor(mContext, R.color.blue));
                cell.setTypeface(null, Typeface.BOLD);

                mSelectedYear = mMinYear + position;
                mControl.selectYear(position);
            }
        });

        return cell;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Disables the ListView's own selection and item clicks for every row; each row's click
     * listener handles clicks instead.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
