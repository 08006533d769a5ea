/*
 * Keeps a local SQLite table of supplements and an in-memory supplement list up to date from XML
 * feeds fetched with Retrofit, and answers lookups from both. parseSupplementXml stores the
 * activity and publication day in the instance. It then either fetches a dated feed synchronously
 * and writes one SUPPLEMENTS row per supplement and sales edition, or fetches a dateless feed and
 * rebuilds the static list. The MainActivity overloads of getSupplements read the table by column
 * position, and the String overloads filter the static list. onResponse writes rows much as the
 * dated branch does and needs mContext and mPublicationDay set first.
 */
package de.zalrevex.inews.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.tickaroo.tikxml.TikXml;
import com.tickaroo.tikxml.retrofit.TikXmlConverterFactory;

import cz.galrirex.inewshd.DatabaseHelper;
import cz.galrirex.inewshd.MainActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Instances carry the context and publication day from parseSupplementXml to the Callback methods,
 * while every lookup is static.
 */
public class SupplementUtil implements Callback<SupplementsPOJO> {
    private Context mContext;
    private String mPublicationDay;

    /**
     * Shared by all instances; it stays null until the first dateless fetch that answers
     * successfully.
     */
    private static ArrayList<Supplement> supplementList;

    public SupplementUtil() {
    }

    /**
     * Returns every stored row and, while walking them, deletes rows whose dateFrom to dateTo
     * window does not contain the current time. Each row is mapped and added before that check, so
     * a row deleted here is still in the returned list. Columns are read by index from SELECT *,
     * so the table's column order must match this mapping: 1 uuid, 2 name, 3 issue, 4 publication
     * date, 5 dateFrom, 6 dateTo, 7 publicationFrom, 8 publicationTo, 9 preview, 10 content.
     */
    public static List<Supplement> getSupplements(MainActivity mainActivity) {
        List<Supplement> result = new ArrayList<>();

        SQLiteDatabase db = new DatabaseHelper(mainActivity).getReadableDatabase();
        String query = "SELECT * FROM SUPPLEMENTS";
        Cursor cursor = db.rawQuery(query, null);

        // Epoch milliseconds, the same unit the insert code stores for dateFrom and dateTo.
        long utCurrentDate = Calendar.getInstance().getTimeInMillis();

        LogUtils.i("Supplement: found " + cursor.getCount());

        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(2);
                long dateFrom = cursor.getLong(5);
                long dateTo = cursor.getLong(6);

                try {
                    Supplement ud = new Supplement();
                    ud.uuid = cursor.getString(1);
                    ud.issue = cursor.getString(3);
                    ud.name = name;
                    ud.dateFrom = dateFrom;
                    ud.dateTo = dateTo;
                    ud.publishingDate = new Date(cursor.getLong(4));
                    ud.publicationFrom = cursor.getLong(7);
                    ud.publicationTo = cursor.getLong(8);
                    ud.previewUrl = cursor.getString(9);
                    ud.contentUrl = cursor.getString(10);
                    result.add(ud);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                // remove supplements outside their validity range
                if (dateFrom > utCurrentDate || utCurrentDate > dateTo) {
                    // Both bounds are inclusive: with dateFrom 1000 and dateTo 2000, a current
                    // time of 2000 keeps the row and 2001 deletes it.
                    try {
                        // Rows are matched by uuid and name only, so every edition row sharing
                        // both is removed in one statement.
                        db.execSQL("DELETE from SUPPLEMENTS WHERE uuid=? AND name=?", new String[]{cursor.getString(1), cursor.getString(2)});
                        LogUtils.i("Supplement: deleted " + cursor.getString(2));
                    } catch (SQLException e) {
                        e.printStackTrace();
                        LogUtils.d("Supplement: deleted error");
                    }
                }

            } while (cursor.moveToNext());
        }

        // The cursor stays open through the loop because the delete reads uuid and name from the
        // current row.
        cursor.close();

        return result;
    }

    /**
     * Returns all rows for one edition with no date filter and no deletion; index 11 is not read
     * here, so priority is left unset.
     */
    public static List<Supplement> getSupplements(MainActivity mainActivity, String toGetEdition) {
        List<Supplement> result = new ArrayList<>();

        SQLiteDatabase db = new DatabaseHelper(mainActivity).getReadableDatabase();
        String query = "SELECT * FROM SUPPLEMENTS WHERE edition=?";
        String[] toGetEditionThenDate = {toGetEdition};
        Cursor cursor = db.rawQuery(query, toGetEditionThenDate);

        LogUtils.i("Supplement: found " + cursor.getCount() +
                " for " + toGetEdition + " from: ");

        if (cursor.moveToFirst()) {
            do {

                try {
                    Supplement ud = new Supplement();
                    ud.uuid = cursor.getString(1);
                    ud.issue = cursor.getString(3);
                    ud.name = cursor.getString(2);
                    ud.dateFrom = cursor.getLong(5);
                    ud.dateTo = cursor.getLong(6);
                    ud.publishingDate = new Date(cursor.getLong(4));
                    ud.publicationFrom = cursor.getLong(7);
                    ud.publicationTo = cursor.getLong(8);
                    ud.previewUrl = cursor.getString(9);
                    ud.contentUrl = cursor.getString(10);
                    result.add(ud);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return result;
    }

    /**
     * Returns the rows for one edition whose publicationFrom to publicationTo window contains
     * zapDate, highest PRIORITY first, since the filter keeps the SQL order. Bounds are inclusive:
     * for a window of 100 to 200, zapDate 200 is kept and 201 is not.
     */
    public static List<Supplement> getSupplements(MainActivity mainActivity, String toGetEdition, long zapDate) {
        List<Supplement> result = new ArrayList<>();

        SQLiteDatabase db = new DatabaseHelper(mainActivity).getReadableDatabase();
        String query = "SELECT * FROM SUPPLEMENTS WHERE edition=? " +
                "ORDER BY PRIORITY DESC";
        String[] toGetEditionThenDate = {toGetEdition};
        Cursor cursor = db.rawQuery(query, toGetEditionThenDate);

        LogUtils.i("Supplement: found " + cursor.getCount() +
                " for " + toGetEdition + " from: " + zapDate + " = " + new Date(zapDate));

        if (cursor.moveToFirst()) {
            do {

                try {
                    Supplement ud = new Supplement();
                    ud.uuid = cursor.getString(1);
                    ud.issue = cursor.getString(3);
                    ud.name = cursor.getString(2);
                    ud.dateFrom = cursor.getLong(5);
                    ud.dateTo = cursor.getLong(6);
                    ud.publishingDate = new Date(cursor.getLong(4));
                    ud.publicationFrom = cursor.getLong(7);
                    ud.publicationTo = cursor.getLong(8);
                    ud.previewUrl = cursor.getString(9);
                    ud.contentUrl = cursor.getString(10);
                    // Index 11 is read only in this overload, after the ten columns it shares with
                    // the others.
                    ud.priority = cursor.getInt(11);

                    if (ud.publicationFrom <= zapDate && zapDate <= ud.publicationTo) {
                        result.add(ud);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return result;
    }

    /**
     * Searches the list from the latest successful dateless fetch; before any such fetch the list
     * is null and an empty result comes back. Matching is by exact id in the supplement's issues.
     */
    public static List<Supplement> getSupplements(String issue) {
        List<Supplement> result = new ArrayList<>();

        if (supplementList != null)
            for (Supplement sup : supplementList) {
                if (sup.issues.contains(issue)) {
                    result.add(sup);
                }
            }

        return result;
    }

    /**
     * Applies the same issue match, then keeps only supplements published on or before d: a
     * publishingDate equal to d passes because only dates strictly after d are dropped.
     */
    public static List<Supplement> getSupplements(String issue, Date d) {
        List<Supplement> result = new ArrayList<>();

        if (supplementList != null)
            for (Supplement sup : supplementList) {
                if (sup.issues.contains(issue)) {
                    if (!sup.publishingDate.after(d)) {
                        result.add(sup);
                    }
                }
            }

        return result;
    }

    /**
     * Only prints the failure; the table and the list are left as they were.
     */
    @Override
    public void onFailure(Call<SupplementsPOJO> call, Throwable t) {
        System.out.println("Supplements not loaded: " + Arrays.toString(t.getStackTrace()));
    }

    /**
     * Asynchronous handler for the dated feed: it first removes the rows stored for
     * mPublicationDay, then inserts one row per supplement and sales edition. It reads mContext
     * and mPublicationDay, which in the shown code only parseSupplementXml sets, so that method
     * must run before the call is enqueued.
     */
    @Override
    public void onResponse(Call<SupplementsPOJO> call, Response<SupplementsPOJO> SupplementResponse) {
        if (SupplementResponse.isSuccessful()) {
            SupplementsPOJO supplements = SupplementResponse.body();

            SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();


            // delete edition issues if exists
            // for date mPublicationDay(yyyy-MM-dd)
            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Feed timestamps carry milliseconds and a numeric zone offset such as +0100; both
            // formats use the device's default locale.
            SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
            try {
                TimeZone tz = TimeZone.getDefault();
                // Parsing gives local midnight of the day as epoch millis, and adding the zone
                // offset for that instant shifts it, by +3,600,000 ms under a one-hour offset.
                // That value is the publicationDate the delete matches. If parsing fails, the
                // method returns before any row is inserted.
                long publicationDay = Objects.requireNonNull(myFormat.parse(mPublicationDay)).getTime();
                db.execSQL(
                        "DELETE FROM SUPPLEMENTS WHERE publicationDate=?",
                        new String[]{String.valueOf((publicationDay + tz.getOffset(publicationDay)))});
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }


            // Each supplement yields one row per sales edition; the rows share name, uuid and
            // timestamps and differ in edition.
            for (SupplementPOJO supplement : supplements.supplements) {
                System.out.println("Title: " + supplement.name + " Link: " + supplement.publishingDate);

                for (SalesEdition salesEdition : supplement.salesEditions) {
                    LogUtils.i("Supplement: in XML " + supplement.uuid + " with " + supplement.name + " for " + salesEdition.edition);

                    ContentValues cv = new ContentValues();
                    cv.put("name", supplement.name);
                    cv.put("uuid", supplement.uuid);
                    cv.put("edition", salesEdition.edition);

                    // A timestamp that fails to parse is logged and its column left out of the
                    // row, and the insert still goes ahead.
                    try {
                        cv.put("publicationDate", Objects.requireNonNull(dateTimeFormat.parse(supplement.publishingDate)).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        cv.put("publicationFrom", Objects.requireNonNull(dateTimeFormat.parse(salesEdition.publicationFrom)).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        cv.put("publicationTo", Objects.requireNonNull(dateTimeFormat.parse(salesEdition.publicationTo)).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        cv.put("dateFrom", Objects.requireNonNull(dateTimeFormat.parse(supplement.dateFrom)).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    try {
                        cv.put("dateTo", Objects.requireNonNull(dateTimeFormat.parse(supplement.dateTo)).getTime());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    cv.put("previewSmall", supplement.previewUrl);
                    cv.put("content", supplement.contentUrl);
                    cv.put("priority", supplement.priority);

                    // CONFLICT_REPLACE removes any row that clashes on a unique constraint before
                    // inserting, so a re-fetched supplement overwrites the old row instead of
                    // failing.
                    db.insertWithOnConflict("SUPPLEMENTS", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                }


            }
        } else {
            System.out.println(SupplementResponse.errorBody());
        }
    }

    /**
     * Entry point for both feeds. It stores activity and publicationDay in the instance for
     * onResponse and, only when online, runs the request with execute(), which blocks the calling
     * thread until the response arrives. Every exception is logged and swallowed, so the caller
     * gets no sign of failure.
     */
    public void parseSupplementXml(MainActivity activity, String link, boolean datedFeed, String publicationDay) {
        try {
            mContext = activity;
            mPublicationDay = publicationDay;

            // When offline, no request is made and both the table and the list stay as they are.
            if (AndroidUtils.isNetworkConnected(activity)) {

                if (datedFeed) {
                    // dated supplements (calls supplements with publication day in url), without edition filter:
                    if (!link.contains("%PUBDAY%")) {
                        // The pubday placeholder is appended when absent, so the replace below
                        // always puts the day into the URL: "sup.xml?a=1" becomes
                        // "sup.xml?a=1&pubday=" followed by the day.
                        link += ("&pubday=%PUBDAY%");
                    }
                    // Removing the edition placeholder requests all editions at once, and each row
                    // later takes its own edition from the feed.
                    String datedLink = link.replace("&edition=%EDITION%", "");
                    datedLink = datedLink.replace("%PUBDAY%", publicationDay);
                    LogUtils.i("Supplement: parsed " + datedLink);

                    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

                    TikXml supplementXmlConf = new TikXml.Builder()
                            .exceptionOnUnreadXml(false)
                            .build();

                    // Retrofit needs a base URL that ends in '/', so the link is cut after its
                    // last slash: for "feeds/sup.xml" the base is baseURL plus "feeds/". The full
                    // datedLink is passed to loadSupplements separately.
                    Retrofit retrofit =
                            new Retrofit.Builder()
                                    .baseUrl(activity.getAppConf().baseURL +
                                            link.substring(0, link.lastIndexOf("/") + 1))
                                    .addConverterFactory(TikXmlConverterFactory.create(supplementXmlConf))
                                    .client(httpClient.build())
                                    .build();

                    SupplementAPI supplementAPI = retrofit.create(SupplementAPI.class);
                    Call<SupplementsPOJO> call = supplementAPI.loadSupplements(
                            datedLink, true);

                    try {
                        retrofit2.Response<SupplementsPOJO> SupplementResponse = call.execute();
                        if (SupplementResponse.isSuccessful()) {
                            SupplementsPOJO supplements = SupplementResponse.body();

                            SQLiteDatabase db = new DatabaseHelper(mContext).getWritableDatabase();

                            // Unlike onResponse, this branch does not clear the whole day first;
                            // it replaces rows one at a time below.
                            SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

                            for (SupplementPOJO supplement : supplements.supplements) {
                                System.out.println("Title: " + supplement.name + " Link: " + supplement.publishingDate);

                                for (SalesEdition salesEdition : supplement.salesEditions) {
                                    LogUtils.i("Supplement: in XML " + supplement.uuid + " with " + supplement.name + " for " + salesEdition.edition );

                                    ContentValues cv = new ContentValues();
                                    cv.put("uuid", supplement.uuid);
                                    cv.put("name", supplement.name);
                                    cv.put("edition", salesEdition.edition);
                                    try {
                                        cv.put("publicationDate", Objects.requireNonNull(myFormat.parse(supplement.publishingDate)).getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        cv.put("publicationFrom", Objects.requireNonNull(myFormat.parse(salesEdition.publicationFrom)).getTime());

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        cv.put("publicationTo", Objects.requireNonNull(myFormat.parse(salesEdition.publicationTo)).getTime());

                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        cv.put("dateFrom", Objects.requireNonNull(myFormat.parse(supplement.dateFrom)).getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        cv.put("dateTo", Objects.requireNonNull(myFormat.parse(supplement.dateTo)).getTime());
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    cv.put("previewSmall", supplement.previewUrl);
                                    cv.put("content", supplement.contentUrl);
                                    cv.put("priority", supplement.priority);

                                    // Deletes the row with this name, uuid, edition and
                                    // publicationDate before inserting. Its parse has no local
                                    // catch, so an unparseable publishingDate throws to the catch
                                    // below and skips the remaining supplements of this response.
                                    db.execSQL("DELETE FROM SUPPLEMENTS" +
                                            " WHERE name=? AND uuid=? AND edition=? AND publicationDate=?", new String[]{
                                            supplement.name, supplement.uuid, salesEdition.edition,
                                            String.valueOf(myFormat.parse(supplement.publishingDate).getTime())});
                                    db.insertWithOnConflict("SUPPLEMENTS", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
                                }

                            }
                        } else {
                            System.out.println(SupplementResponse.errorBody());
                        }
                    } catch (Exception e) {
                        // Network, conversion and parse errors of this branch all end here, and
                        // rows written before the error stay in the table.
                        e.printStackTrace();
                    }
                } else {
                    // dateless supplements (calls supplements without pubday):
                    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

                    TikXml supplementXmlConf = new TikXml.Builder()
                            .exceptionOnUnreadXml(false)
                            .build();

                    // Here the link is used as an absolute URL and is not joined to the app's base
                    // URL.
                    Retrofit retrofit =
                            new Retrofit.Builder()
                                    .baseUrl(link.substring(0, link.lastIndexOf("/") + 1))
                                    .addConverterFactory(TikXmlConverterFactory.create(supplementXmlConf))
                                    .client(httpClient.build())
                                    .build();

                    ComintoAPI supplementAPI = retrofit.create(ComintoAPI.class);
                    Call<Feed> call = supplementAPI.loadSupplements(link);

                    try {
                        retrofit2.Response<Feed> SupplementResponse = call.execute();
                        if (SupplementResponse.isSuccessful()) {
                            Feed supplements = SupplementResponse.body();
                            // The in-memory list is replaced only by a dateless fetch that
                            // answers, so the String lookups see the entries of the latest one.
                            supplementList = new ArrayList<>();

                            // Each feed entry becomes one Supplement in memory; nothing in this
                            // branch is written to the database.
                            for (Entry e : supplements.entries) {
                                Supplement s = new Supplement();
                                s.name = e.name;
                                s.publishingDate = CommonUtils.getXsdDateTime2Date(e.publishingDate);
                                if (e.links != null)
                                    for (Link l : e.links) {

                                        // The 'alternate' link becomes the content URL and the
                                        // 'enclosure' link the preview. Other rel values are
                                        // ignored, and a later link with the same rel overwrites
                                        // an earlier one.
                                        if (l.rel.equals("alternate")) {
                                            s.contentUrl = l.href;
                                        } else if (l.rel.equals("enclosure")) {
                                            // "&amp;" entities become "&", and the current time in
                                            // millis is appended. So "p?a=1&amp;b=2" becomes
                                            // "p?a=1&b=2&x=" followed by the time, which gives a
                                            // different URL on every fetch.
                                            s.previewUrl =
                                                    l.href.replaceAll("&amp;", "&") +"&x=" + System.currentTimeMillis();
                                        }
                                    }
                                if (e.issues != null)
                                    for (EditionName issueName : e.issues) {
                                        // Ids of length zero are not added to issues.
                                        if (issueName.id.length() > 0) {
                                            s.issues.add(issueName.id);
                                        }
                                    }

                                supplementList.add(s);
                            }

                        } else {
                            System.out.println(SupplementResponse.errorBody());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        } catch (Exception e) {
            LogUtils.e(e);
            e.printStackTrace();
        }
    }
}
