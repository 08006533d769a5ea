package cz.galrirex.inewshd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintManager;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.LogUtils;

import inews.model.AppConfig;
import inews.model.Page;
import inews.model.QueryData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sharing an article from the share dialog, by the config's share settings (share/&lt;type&gt;):
 * web share links (linkPost@url) and send intents to the apps, the clipboard and printing. Each
 * shared text is the header, the title and the summary as the settings ask, the article link and
 * the footer, cut to maxcount characters when one is set. It also serves the follow indicators of
 * the section pages.
 */
public class ShareManager {

    public static final String TAG = "ShareManager";

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";
    private static final String THREEMA_PACKAGE = "ch.threema.app";

    /** The activity the share actions start from; the share dialog sets it each time. */
    public Activity activity;

    private final MainActivity mainActivity;

    /** Kept until the page is printed. */
    private WebView printView;

    public ShareManager(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.activity = mainActivity;
    }

    /**
     * Sharing needs no app keys: it goes through intents and the config's web share links. The
     * app passes none.
     */
    public void initialize(String appId, String appKey, String appSecret) {
        LogUtils.i(TAG + " initialize: sharing by intents and share links");
    }

    public static boolean isWhatsAppIntsalled(Context context) {
        return isInstalled(context, WHATSAPP_PACKAGE);
    }

    public void shareFB(QueryData data, AppConfig.ShareInfo info) {
        openShareLink(info.url, articleLink(data, info));
    }

    public void shareTwitter(QueryData data, AppConfig.ShareInfo info) {
        shareText(data, info, null);
    }

    public void shareGooglePlus(QueryData data, AppConfig.ShareInfo info) {
        shareText(data, info, null);
    }

    /** WhatsApp, or Threema when the Threema settings are passed. */
    public void shareWhatsApp(QueryData data, AppConfig.ShareInfo info) {
        shareText(data, info, info.type == AppConfig.ShareType.threema ? THREEMA_PACKAGE : WHATSAPP_PACKAGE);
    }

    public void shareEmail(QueryData data, AppConfig.ShareInfo info) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_SUBJECT, CommonUtils.notEmpty(info.subject) ? info.subject : data.title);
        intent.putExtra(Intent.EXTRA_TEXT, buildText(data, info));
        start(Intent.createChooser(intent, info.label));
    }

    public void copyToClipboard(QueryData data, AppConfig.ShareInfo info) {
        copy(buildText(data, info));
    }

    public void copyUrlToClipboard(QueryData data, AppConfig.ShareInfo info) {
        copy(articleLink(data, info));
    }

    /** Prints the article's page (its HTML, else its title and summary) with the system's print service. */
    public void printArticle(QueryData data, final Activity where) {
        final String jobName = CommonUtils.notEmpty(data.title) ? data.title : where.getString(R.string.app_name);
        String html = CommonUtils.notEmpty(data.html) ? data.html
                : "<h1>" + text(data.title) + "</h1><p>" + text(data.summary) + "</p>";
        printView = new WebView(where);
        printView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                PrintManager printManager = (PrintManager) where.getSystemService(Context.PRINT_SERVICE);
                printManager.print(jobName, view.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());
                printView = null;
            }
        });
        printView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /** The follow indicator: steps into the page's next follow page, as a swipe up does. */
    public void bookmarkPage(Page page) {
        LogUtils.i(TAG + " follow page of " + (page == null ? null : page.name));
        mainActivity.handleMainSwypeUP();
    }

    /** The follow-up indicator of a follow page: steps back one page, as a swipe down does. */
    public void bookmarkPageFollowUp(View v, int followUpPageIndex) {
        LogUtils.i(TAG + " back from follow page " + followUpPageIndex);
        mainActivity.handleMainSwypeDOWN();
    }

    /** With a share link (linkPost@url) the text goes to it, else to the app or a chooser. */
    private void shareText(QueryData data, AppConfig.ShareInfo info, String appPackage) {
        String text = buildText(data, info);
        if (CommonUtils.notEmpty(info.url)) {
            openShareLink(info.url, text);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (CommonUtils.notEmpty(info.subject))
            intent.putExtra(Intent.EXTRA_SUBJECT, info.subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (appPackage != null && isInstalled(activity, appPackage)) {
            intent.setPackage(appPackage);
            start(intent);
        } else {
            start(Intent.createChooser(intent, info.label));
        }
    }

    /** The share link with the value URL-encoded after it. */
    private void openShareLink(String shareUrl, String value) {
        try {
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl + URLEncoder.encode(text(value), "UTF-8"))));
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e);
        }
    }

    private String buildText(QueryData data, AppConfig.ShareInfo info) {
        StringBuilder sb = new StringBuilder();
        append(sb, info.header);
        if (info.title)
            append(sb, data.title);
        if (info.story)
            append(sb, Html.fromHtml(text(data.summary)).toString().trim()); // plain text, each <br/> a line break
        append(sb, articleLink(data, info));
        append(sb, info.footer);
        String text = sb.toString();
        if (info.maxcount > 0 && text.length() > info.maxcount)
            text = text.substring(0, info.maxcount);
        return text;
    }

    private static void append(StringBuilder sb, String part) {
        if (CommonUtils.isEmpty(part))
            return;
        if (sb.length() > 0)
            sb.append('\n');
        sb.append(part);
    }

    /** The article's story URL; a path is taken relative to the portal (share/portal@url). */
    private static String articleLink(QueryData data, AppConfig.ShareInfo info) {
        String url = data.getStoryURL();
        if (url != null && url.startsWith("/") && CommonUtils.notEmpty(info.portalUrl))
            return info.portalUrl + url;
        return url;
    }

    private void copy(String text) {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(activity.getString(R.string.app_name), text(text)));
    }

    private void start(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtils.e(TAG + " no app for " + intent, e);
        }
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }
}
