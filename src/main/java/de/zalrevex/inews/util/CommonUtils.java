/*
 * Static helpers for date arithmetic, parsing and formatting, hex and byte conversion, digest
 * hashing, human-readable byte sizes, emptiness checks and sleeping. The date arithmetic helpers
 * share one Calendar, and getDataSize uses one NumberFormat. Each use locks on that object,
 * because every call mutates it before reading a result.
 */
package de.zalrevex.inews.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CommonUtils
{
    /**
     * Derived units chain upward, e.g. DAY_IN_MILLISECONDS = 60 * 60 * 24 * 1000 = 86,400,000.
     */
    public static final long MINUTE_IN_SECONDS = 60;
    public static final long HOUR_IN_SECONDS = MINUTE_IN_SECONDS * 60;
    public static final long DAY_IN_SECONDS = HOUR_IN_SECONDS * 24;
    public static final long MINUTE_IN_MILLISECONDS = MINUTE_IN_SECONDS * 1000;
    public static final long HOUR_IN_MILLISECONDS = HOUR_IN_SECONDS * 1000;
    public static final long DAY_IN_MILLISECONDS = DAY_IN_SECONDS * 1000;
    /**
     * Formats as eight date digits, an underscore, and six time digits.
     */
    private static SimpleDateFormat sdfGetDateTimeAsString = new SimpleDateFormat("yyyyMMdd_HHmmss");
    /**
     * ZZZZ accepts numeric offsets like +0100; getXsdDateTime2Date rewrites a trailing Z into
     * +0000 before parsing.
     */
    private static final SimpleDateFormat sdfXsdDateTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZ");
    private static final Calendar calcCalendar = Calendar.getInstance();
    private static final NumberFormat nfByteSize = NumberFormat.getNumberInstance();

    public static Date addDays(Date date, int addValue)
    {
        Date newDate;
        synchronized (calcCalendar)
        {
            calcCalendar.setTime(date);
            // add carries into larger fields, so adding one day to the last day of a month lands
            // on the first of the next.
            calcCalendar.add(Calendar.DAY_OF_MONTH, addValue);
            newDate = calcCalendar.getTime();
        }
        return newDate;
    }

    public static Date addMonths(Date date, int addValue)
    {
        Date newDate;
        synchronized (calcCalendar)
        {
            calcCalendar.setTime(date);
            // Calendar clamps the day to the target month's length, so the 31st plus one month
            // becomes the last day of a shorter month.
            calcCalendar.add(Calendar.MONTH, addValue);
            newDate = calcCalendar.getTime();
        }
        return newDate;
    }

    public static String bytesToString(byte[] b)
    {
        StringBuffer sb = new StringBuffer(b.length);
        String sTemp;
        for (int i = 0; i < b.length; i++)
        {
            sTemp = Integer.toHexString(b[i]);
            // Masking maps the byte into 0..255, e.g. -1 gives "ff" and 10 gives "a", which the
            // padding below turns into "0a".
            sTemp = Integer.toHexString(0xFF & (b[i] < 0 ? (b[i] + 256) : b[i]));
            if (sTemp.length() == 8) sTemp = sTemp.substring(6, 8);
            if (sTemp.length() != 2) sTemp = "0" + sTemp;
            sb.append(sTemp);
        }
        return sb.toString();
    }

    public static byte[] encryptString(String strPwd, String type) throws NoSuchAlgorithmException
    {
        // The algorithm name is upper-cased, so "sha-256" works. An unknown name throws
        // NoSuchAlgorithmException to the caller.
        MessageDigest digest = java.security.MessageDigest.getInstance(type.toUpperCase());
        byte[] pwd = null;
        try
        {
            pwd = digest.digest(strPwd.getBytes("UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        // Null only if UTF-8 is unsupported.
        return pwd;
    }

    public static Date getApplBuildTime(Context context)
    {
        Date d = null;
        try
        {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), 0);
            // sourceDir is the installed APK path. The build time is taken as the stored timestamp
            // of its classes.dex entry.
            ZipFile zf = new ZipFile(ai.sourceDir);
            try
            {
                ZipEntry ze = zf.getEntry("classes.dex");
                long time = ze.getTime();
                d = new Date(time);
                SimpleDateFormat.getInstance().format(d);
            }
            finally
            {
                zf.close();
            }
        }
        catch (Exception e)
        {
        }
        return d;
    }

    public static String getApplBuildTimeAsString(Context context)
    {
        String t;
        try
        {
            Date applBuildTime = getApplBuildTime(context);
            // A null build time makes format throw, which is caught below and turned into null.
            t = sdfGetDateTimeAsString.format(applBuildTime);
        }
        catch (Exception e)
        {
            t = null;
        }
        return t;
    }

    public static String getDataSize(long size)
    {
        String strResult;
        synchronized (nfByteSize)
        {
            // Set inside the lock because the formatter is shared and mutable.
            nfByteSize.setMaximumFractionDigits(2);
            if (size < 1000)
            {
                strResult = size + "B";
            }
            else if (size < 1_000_000)
            {
                // Decimal units with up to two fraction digits and locale-dependent separators,
                // e.g. 1500 gives "1.5kB" in an English locale.
                strResult = nfByteSize.format(size / 1_000d) + "kB";
            }
            else if (size < 1_000_000_000)
            {
                strResult = nfByteSize.format(size / 1_000_000d) + "MB";
            }
            else
            {
                // Sizes of a billion bytes or more fall back to a plain byte count, e.g.
                // "2000000000B".
                strResult = size + "B";
            }
        }
        return strResult;
    }

    public static String getDateAsString(Date date, SimpleDateFormat sdf)
    {
        // A null date formats the current time.
        return sdf.format(date == null ? new Date() : date);
    }

    public static Date getDateForMidnight(Date date)
    {
        date = date == null ? new Date() : date;
        synchronized (calcCalendar)
        {
            calcCalendar.setTime(date);
            calcCalendar.set(Calendar.HOUR_OF_DAY, 0);
            calcCalendar.set(Calendar.MINUTE, 0);
            calcCalendar.set(Calendar.SECOND, 0);
            calcCalendar.set(Calendar.MILLISECOND, 0);
            // Zeroes the time fields in the default time zone. Returning inside the block still
            // releases the lock.
            return calcCalendar.getTime();
        }
    }

    public static Date getDateFromString(String date, SimpleDateFormat sdf)
    {
        Date d = null;
        try
        {
            d = sdf.parse(date);
        }
        catch (Exception err)
        {
            // Parse failures, including a null string, are logged and return null.
            LogUtils.e("could not parse date " + date, err);
        }
        return d;
    }

    public static String getDateTimeAsString(Date date)
    {
        date = date == null ? new Date() : date;
        return sdfGetDateTimeAsString.format(date);
    }

    public static long getTimeDiffInMinutess(long t1, long t2)
    {
        // Integer division truncates before abs, so 119,999 ms gives 1 and the argument order does
        // not matter.
        return Math.abs((t1 - t2) / CommonUtils.MINUTE_IN_MILLISECONDS);
    }

    public static long getTimeDiffInSeconds(long t1, long t2)
    {
        return Math.abs((t1 - t2) / 1_000);
    }

    public static byte[] getUTF8Bytes(String str)
    {
        byte[] ba = null;
        try
        {
            ba = str.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            ba = new byte[]{};
        }
        return ba;
    }

    public static Date getXsdDateTime2Date(String xsdDateTime)
    {
        // The regex matches only a final Z, so "...:00Z" becomes "...:00+0000". A null argument
        // throws here before the try.
        xsdDateTime = xsdDateTime.replaceAll("Z$", "+0000");
        try
        {
            return sdfXsdDateTime.parse(xsdDateTime);
        }
        catch (ParseException e)
        {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean isBetween(Date d, Date fromDate, Date toDate)
    {
        return isBetween(d, fromDate, toDate, true);
    }

    public static boolean isBetween(Date d, Date fromDate, Date toDate, boolean inklBeginAndEnd)
    {
        int fromCompare = d.compareTo(fromDate);
        int toCompare = d.compareTo(toDate);
        if (inklBeginAndEnd)
        {
            // Inclusive form: true when fromDate <= d <= toDate.
            return !(fromCompare < 0 || toCompare > 0);
        }
        // Exclusive form drops only the end, giving fromDate <= d < toDate.
        return !(fromCompare < 0 || toCompare >= 0);
    }

    public static boolean isEmpty(String s)
    {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c)
    {
        return c == null || c.size() == 0;
    }

    public static boolean notEmpty(String s)
    {
        return !isEmpty(s);
    }

    public static boolean notEmpty(Collection<?> c)
    {
        return !isEmpty(c);
    }

    public static String rotateString(String s, boolean right, int rotateBy)
    {
        // The cast keeps the low 8 bits, so a rotateBy of 257 acts like 1.
        byte bSalt = (byte) rotateBy;
        try
        {
            byte[] sb = s.getBytes("ISO-8859-1");
            for (int i = 0; i < sb.length; i++)
            {
                // Each byte is shifted with wraparound, e.g. 'A' (65) shifted by 1 becomes 'B'.
                // ISO-8859-1 maps every byte value to one char, so the result converts back
                // without loss.
                sb[i] += bSalt;
            }
            return new String(sb, "ISO-8859-1");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return s;
        }
    }

    public static byte[] stringToBytes(String s)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads two hex digits per byte, the inverse of bytesToString, e.g. "0aff" gives {10, -1}.
        // An odd-length string throws on the last substring.
        for (int i = 0; i < s.length(); i += 2)
        {
            baos.write(Integer.parseInt(s.substring(i, i + 2), 16));
        }
        return baos.toByteArray();
    }

    public static boolean tryToSleep(long timeMS)
    {
        try
        {
            Thread.currentThread();
            Thread.yield();
            // InterruptedException clears the thread's interrupt status. A negative timeMS throws
            // IllegalArgumentException, and both return false.
            Thread.sleep(timeMS);
            return true;
        }
        catch (Exception sleepErr)
        {
            return false;
        }
    }

}
