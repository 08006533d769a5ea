package cz.galrirex.inewshd.calendar;

/**
 * What the month pages and the year list ask of the calendar screen.
 */
public interface CalendarController {

    /** Shows the list of years. */
    void openYearList();

    /** A day was chosen; month is 1-based. */
    void selectDate(int year, int month, int day);

    /** A row of the year list was chosen: its index, counted from the first year. */
    void selectYear(int index);
}
