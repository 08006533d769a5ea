package cz.galrirex.inewshd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.w3c.dom.Element;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.LogUtils;

import inews.model.Size;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers of the app: the value syntax of the config and layout XML (booleans true/yes,
 * colours #RRGGBB or 0xRRGGBB, sizes NN or NNpx), files and streams, external storage, date
 * texts, view sizes and the app's info dialogs.
 */
public class Tools {

    /** Theme of the info dialogs; also used as a ContextThemeWrapper theme, so a style id. */
    public static final int DEFAULT_DIALOG_THEME = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;

    /** "true" and "yes" in any case are true; anything else, null included, is false. */
    public static boolean parseBool(String s) {
        if (s == null)
            return false;
        s = s.trim();
        return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes");
    }

    /** Hex digits with an optional "#" or "0x" prefix; eight digits keep their top byte. */
    public static int parseHex(String s) {
        s = s.trim();
        if (s.startsWith("#"))
            s = s.substring(1);
        else if (s.startsWith("0x") || s.startsWith("0X"))
            s = s.substring(2);
        return (int) Long.parseLong(s, 16);
    }

    /** A colour with its alpha forced to opaque; an absent value gives opaque black. */
    public static int parseOpaqueHexColor(String s) {
        return parseOpaqueHexColor(s, 0xFF000000);
    }

    /** A colour with its alpha forced to opaque; an empty or unreadable value gives defaultColor. */
    public static int parseOpaqueHexColor(String s, int defaultColor) {
        if (CommonUtils.isEmpty(s))
            return defaultColor;
        try {
            return parseHex(s) | 0xFF000000;
        } catch (NumberFormatException e) {
            LogUtils.w("not a colour: " + s);
            return defaultColor;
        }
    }

    /** A {@code <size x y width height>} element; each value is a number with an optional "px". */
    public static Size parseSize(Element e) {
        Size size = new Size();
        if (e == null)
            return size;
        size.x = parseSizeValue(e.getAttribute("x"));
        size.y = parseSizeValue(e.getAttribute("y"));
        size.w = parseSizeValue(e.getAttribute("width"));
        size.h = parseSizeValue(e.getAttribute("height"));
        return size;
    }

    private static float parseSizeValue(String s) {
        if (CommonUtils.isEmpty(s))
            return 0;
        s = s.trim();
        if (s.endsWith("px"))
            s = s.substring(0, s.length() - 2).trim();
        return Float.parseFloat(s);
    }

    public static boolean isEmpty(String s) {
        return CommonUtils.isEmpty(s);
    }

    public static byte[] readStream(InputStream is, int bufferSize) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStream(is, out, bufferSize);
        return out.toByteArray();
    }

    public static String readFileAsString(String path, String charsetName) throws IOException {
        try (InputStream is = new FileInputStream(path)) {
            return new String(readStream(is, 4096), charsetName);
        }
    }

    /** Copies until the end of the stream; neither stream is closed. */
    public static void copyStream(InputStream is, OutputStream os, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int n;
        while ((n = is.read(buffer)) >= 0)
            os.write(buffer, 0, n);
    }

    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream is = new FileInputStream(src); OutputStream os = new FileOutputStream(dst)) {
            copyStream(is, os, 8192);
        }
    }

    /** Creates the file empty, or empties it if it exists. */
    public static void createEmptyFile(File f) {
        try {
            new FileOutputStream(f).close();
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    /** Deletes a file or a directory tree with "rm -r" and waits for it. */
    public static void deleteFiles_linuxCmd(String path) {
        try {
            Runtime.getRuntime().exec(new String[] {"rm", "-r", path}).waitFor();
        } catch (IOException e) {
            LogUtils.e(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static long daysToMs(int days) {
        return days * CommonUtils.DAY_IN_MILLISECONDS;
    }

    public static boolean isSDCardWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSDCardReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    public static long getExternalStorageFreeSpaceKB() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes() / 1024L;
    }

    public static long getExternalStorageFreeSpaceMB() {
        return getExternalStorageFreeSpaceKB() / 1024L;
    }

    /** The weekday's full name, e.g. "Montag". */
    public static String getDayOfWeek(Date date, Locale locale) {
        return new SimpleDateFormat("EEEE", locale).format(date);
    }

    /** The date with the month in words, e.g. "3. März 2024". */
    public static String getDatumSlovne(Date date, Locale locale) {
        return new SimpleDateFormat("d. MMMM yyyy", locale).format(date);
    }

    /** The date with the month as a number, e.g. "03.03.2024". */
    public static String getDatumSlovneMontAsNum(Date date, Locale locale) {
        return new SimpleDateFormat("dd.MM.yyyy", locale).format(date);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static LinearLayout.LayoutParams getLinearLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    /** "wrap" and "fill" stand for WRAP_CONTENT and MATCH_PARENT. */
    public static LinearLayout.LayoutParams getLinearLayoutParams(String width, String height) {
        return new LinearLayout.LayoutParams(layoutSize(width), layoutSize(height));
    }

    private static int layoutSize(String s) {
        return "wrap".equals(s) ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public static void setSize(View v, int width, int height) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        v.setLayoutParams(lp);
    }

    /** Sets the view's width to what its content needs, kept between minWidth and maxWidth. */
    public static void fixWidthOfView(View v, double minWidth, double maxWidth) {
        v.measure(View.MeasureSpec.makeMeasureSpec((int) maxWidth, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = (int) Math.max(minWidth, Math.min(v.getMeasuredWidth(), maxWidth));
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if (lp == null)
            lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.width = width;
        v.setLayoutParams(lp);
    }

    /**
     * Gives the view and the view in its tag (its left neighbour in a two-column grid) the height
     * of the taller one, once both are laid out.
     */
    public static void fixHeightSize(final TextView v) {
        if (v == null || !(v.getTag() instanceof TextView))
            return;
        final TextView other = (TextView) v.getTag();
        runAfterLayout(v, new Runnable() {
            @Override
            public void run() {
                int h = Math.max(v.getHeight(), other.getHeight());
                v.setMinHeight(h);
                other.setMinHeight(h);
            }
        });
    }

    /** At most the given number of lines, cut with an ellipsis; with alwaysFull also at least. */
    public static void fixHeightOfTextView(TextView tv, int lines, boolean alwaysFull) {
        tv.setMaxLines(lines);
        tv.setEllipsize(android.text.TextUtils.TruncateAt.END);
        if (alwaysFull)
            tv.setMinLines(lines);
    }

    /** Sets the visibility on the UI thread, from whichever thread calls. */
    public static void setVisibilityFromBG(Activity activity, final View v, final int visibility) {
        if (v == null)
            return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(visibility);
            }
        });
    }

    /** Runs once, after the next layout pass of the view's tree. */
    public static void runAfterLayout(final View v, final Runnable r) {
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                r.run();
            }
        });
    }

    /** Scales to the given width, keeping the aspect ratio. */
    public static Bitmap scaleDownByWidth(Bitmap b, int width, boolean filter) {
        int height = Math.max(1, Math.round((float) b.getHeight() * width / b.getWidth()));
        return Bitmap.createScaledBitmap(b, width, height, filter);
    }

    /** Whether the screenLayout of a Configuration has the given SCREENLAYOUT_SIZE_ value. */
    public static boolean isScreen(int screenLayout, int size) {
        return (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == size;
    }

    /** Whether dark text reads better than light text on the colour. */
    public static boolean isBrightColor(int color) {
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        return brightness >= 128;
    }

    public static boolean isNetwork() {
        return AndroidUtils.isNetworkConnected(MainActivity.instance);
    }

    /** Whether the exception means the server could not be reached at all. */
    public static boolean isNoNetworkException(Exception e) {
        return e instanceof UnknownHostException || e instanceof ConnectException
                || e instanceof NoRouteToHostException || e instanceof SocketTimeoutException;
    }

    /** A short message, shown from whichever thread calls. */
    public static void setInfoMessage(final int resId, final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void setInfoMessageWithCloseButton(String message, MainActivity activity) {
        setInfoMessageWithCloseButton(message, activity, DEFAULT_DIALOG_THEME);
    }

    public static void setInfoMessageWithCloseButton(int resId, MainActivity activity, int theme) {
        setInfoMessageWithCloseButton(activity.getString(resId), activity, theme);
    }

    /** A message dialog with one button that closes it, shown from whichever thread calls. */
    public static void setInfoMessageWithCloseButton(final String message, final MainActivity activity, final int theme) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity, theme)
                        .setMessage(message)
                        .setCancelable(true)
                        .setPositiveButton(R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Opens an e-mail app with the message. Log texts, when given, follow the body. With chooser
     * the user picks the app.
     */
    public static void invokeEmail(String subject, String body, Activity activity, boolean chooser, String to, String[] logs) {
        StringBuilder text = new StringBuilder(body == null ? "" : body);
        if (logs != null) {
            for (String log : logs) {
                if (log != null)
                    text.append("\n\n").append(log);
            }
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (CommonUtils.notEmpty(to))
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            activity.startActivity(chooser ? Intent.createChooser(intent, subject) : intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtils.e(e);
        }
    }

    /** Asks whether to quit; yes finishes the activity. */
    public static void createExitAppConfirmation(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.exit_app_ask)
                .setCancelable(true)
                .setPositiveButton(R.string.yes, (dialog, id) -> {
                    dialog.dismiss();
                    activity.finish();
                })
                .setNegativeButton(R.string.no, (dialog, id) -> dialog.dismiss())
                .show();
    }

    /** After a download task ends: the screens show the new edition state. */
    public static void notifyDownloadFinished(String href, MainActivity activity, int state) {
        LogUtils.i("download finished: " + href + " state " + state);
        activity.refreshUI();
    }

    /**
     * Takes the user's choice from the privacy settings (data_settings gaTrackingEnabled) over
     * into the tracking switch when the two differ.
     */
    public static void initTrackingIfNeeded() {
        MainActivity activity = MainActivity.instance;
        if (activity == null || MainActivity.dataSource == null)
            return;
        SharedPreferences ds = activity.getSharedPreferences("data_settings", Context.MODE_PRIVATE);
        boolean agreed = "true".equals(ds.getString("gaTrackingEnabled", "false"));
        if (!Boolean.valueOf(agreed).equals(MainActivity.dataSource.gaTrackingEnabled)) {
            MainActivity.dataSource.gaTrackingEnabled = agreed;
            MainActivity.dataSource.saveSettings();
        }
    }
}
