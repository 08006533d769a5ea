/*
 * Sends app analytics to Firebase Analytics: sign-ins, share clicks, opened editions or
 * supplements, page and article views, ad hits, timings and user properties. Every public method
 * first returns silently when MainActivity.isGATrackingActive() is false. Otherwise it builds a
 * Bundle of named parameters and logs it under an event name. The single FirebaseAnalytics
 * instance is held in a static field and created lazily by initAnalytics from the caller's
 * Context, and each logging path calls that before logEvent. Page-style hits funnel into private
 * helpers that choose the parameter keys, mostly from a PageHitTypes value.
 */
package de.zalrevex.inews.util;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import cz.galrirex.inewshd.MainActivity;

import inews.model.PDFTitle;
import inews.model.Page;
import inews.model.QueryData;

public class GoogleAnalyticsUtils {

    /**
     * Shared client, null until the first initAnalytics call; after that every method logs through
     * this same instance.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Constant names double as Firebase event names through name(), so renaming a constant changes
     * the event sent. The string comparisons against "article" in sendPageHit also depend on these
     * spellings.
     */
    private enum PageHitTypes {
        contentPage,
        pdfPage,
        article,
        adweb
    }

    /**
     * Only the first call creates the instance from the given Context; Contexts passed to later
     * calls are ignored.
     */
    private static void initAnalytics(Context context) {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static void onUserSignIn(Context context, String loginName) {
        if (!MainActivity.isGATrackingActive()) return;

        initAnalytics(context);

        // The try/catch around each debug log keeps a failure while building the message from
        // skipping the event that follows.
        try {
            Log.d("GoogleAnalyticsUtils", "Firebase onUserSignIn event: login login_name: " + loginName);
        } catch (Exception e) {
            Log.d("GoogleAnalyticsUtils", e.getMessage());
        }
        Bundle payload = new Bundle();
        payload.putString("login_name", loginName);
        // Logged as Firebase's standard login event, with the name under login_name.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, payload);
    }

    public static void sendAdwebHit(Context context, String name, String urlZoneTag) {
        if (!MainActivity.isGATrackingActive()) return;

        try {
            Log.d("GoogleAnalyticsUtils", "Firebase sendAdwebHit name: " + name + " urlzonetag: " + urlZoneTag);
        } catch (Exception e) {
            Log.d("GoogleAnalyticsUtils", e.getMessage());
        }

        // strip leading and trailing whitespace from the zone url tag
        urlZoneTag = urlZoneTag.trim();

        // The trimmed tag becomes the adweb_url parameter, and name is only logged, not sent. A
        // null urlZoneTag throws at the trim above.
        GoogleAnalyticsUtils.sendAdwebPageHit(context, GoogleAnalyticsUtils.PageHitTypes.adweb, name, urlZoneTag);
    }

    // Firebase tracking
    private static void sendAdwebPageHit(Context context, PageHitTypes pageHitType, String tag, String adwebUrl) {
        if (!MainActivity.isGATrackingActive()) return;

        Log.d("GoogleAnalyticsUtils", "Firebase sendAdwebPageHit PageHitTypes: " + pageHitType + " name: " + tag + " id: " + adwebUrl + " adweb_url: " + adwebUrl);

        initAnalytics(context);

        try {
            Log.d("GoogleAnalyticsUtils", "Firebase sendAdwebPageHit tag: " + tag + " adweb_url: " + adwebUrl);
        } catch (Exception e) {
            Log.d("GoogleAnalyticsUtils", e.getMessage());
        }
        Bundle payload = new Bundle();
        payload.putString("adweb_url", adwebUrl);
        // The event name is the hit type's constant name, which is "adweb" for the only caller,
        // with adweb_url as its single parameter; tag appears only in the log lines.
        mFirebaseAnalytics.logEvent(pageHitType.name(), payload);
    }

    public static void sendArticleHit(Context context, QueryData queryData, int duration) {
        if (!MainActivity.isGATrackingActive()) return;

        try {
            Log.d("GoogleAnalyticsUtils", "Firebase sendArticleHit QueryData: " + queryData + " duration: " + duration);
        } catch (Exception e) {
            Log.d("GoogleAnalyticsUtils", e.getMessage());
        }
        // Routes to the six-argument sendPageHit. The title and article ID become article_title
        // and article_id, and the duration becomes article_duration. The story URL fills
        // valueName, which there only decides whether the hit is skipped.
        GoogleAnalyticsUtils.sendPageHit(context, GoogleAnalyticsUtils.PageHitTypes.article, queryData.title, queryData.getArticleID(), queryData.getStoryURL(), duration);
    }

    /**
     * hitType only appears in the log; the event name is always the literal "contentPage".
     */
    private static void sendContentPageHit(Context context, PageHitTypes hitType, String tag, int pageNumber, String valueName, int value) {
        if (!MainActivity.isGATrackingActive()) return;

        initAnalytics(context);

        Bundle payload = new Bundle();
        // A positive follow-page number is appended to the name: tag "Sport" with value 3 gives
        // "Sport/3". A value of 0 or below leaves "Sport", while contentPage_followPage still
        // records the raw value.
        if (value > 0) {
            payload.putString("contentPage_name", tag + "/" + value);
        } else {
            payload.putString("contentPage_name", tag);
        }
        payload.putInt("contentPage_index", pageNumber);
        payload.putInt("contentPage_followPage", value);

        try {
            Log.d("GoogleAnalyticsUtils", "Firebase sendContentPageHit type: " + hitType + " contentPage_name: " + tag + " contentPage_index: " + pageNumber + " contentPage_followPage:" + value);
        } catch (Exception e) {
            Log.d("GoogleAnalyticsUtils", e.getMessage());
        }
        mFirebaseAnalytics.logEvent("contentPage", payload);
    }

    public static void sendContentPageHit(Context context, Page page) {
        // A null page is ignored rather than dereferenced.
        if (MainActivity.isGATrackingActive() && page != null) {
            try {
                Log.d("GoogleAnalyticsUtils", "Firebase sendContentPageHit page: " + page);
            } catch (Exception e) {
                Log.d("GoogleAnalyticsUtils", e.getMessage());
            }
            // The page's followPageIndex is passed as the value that may suffix the content page
            // name.
            sendContentPageHit(context, PageHitTypes.contentPage, page.name, page.index, "followPage", page.followPageIndex);
        }
    }

    public static void sendEvent(Context context, String name, String type, String value) {
        if (!MainActivity.isGATrackingActive()) return;

        initAnalytics(context);

        try {
            Log.d("GoogleAnalyticsUtils", "Firebase sendEvent -> eventName: " + name + " contentName: " + type + " content: " + value);
        } catch (Exception e) {
            Log.d("GoogleAnalyticsUtils", "Firebase sendEvent error");
        }
        Bundle payload = new Bundle();
        // type is used as the parameter key and value as its string, e.g. sendEvent(ctx, "open",
        // "section", "Sport") logs event "open" with section="Sport".
        payload.putString(type, value);
        mFirebaseAnalytics.logEvent(name, payload);
    }

    // Firebase tracking
    public static void sendOpen(Context context, String kind, String titleEdition, String publicationOrDate) {
        if (!MainActivity.isGATrackingActive()) return;

        initAnalytics(context);
        Bundle payload = new Bundle();
        // kind must be non-null, since equals is called on it. Only the exact string "Beilagen"
        // selects the "supplement" event; every other kind logs an "edition" event with the same
        // two values under edition keys.
        if (kind.equals("Beilagen")) {
            payload.putString("supplement_title", titleEdition);
            payload.putString("supplement_id", publicationOrDate);
            try {
                Log.d("GoogleAnalyticsUtils", "Firebase sendOpen kind: " + kind + " supplement_title: " + titleEdition + " supplement_id: " + publicationOrDate);
            } catch (Exception e) {
                Log.d("GoogleAnalyticsUtils", "error");
            }
            mFirebaseAnalytics.logEvent("supplement", payload);
        } else {
            payload.putString("edition_name", titleEdition);
            payload.putString("edition_publication", publicationOrDate);
            try {
                Log.d("GoogleAnalyticsUtils", "Firebase sendOpen kind: " + kind + " edition_name: " + titleEdition + " edition_publication: " + publicationOrDate);
            } catch (Exception e) {
                Log.d("GoogleAnalyticsUtils", "error");
            }
            mFirebaseAnalytics.logEvent("edition", payload);
        }
    }

    /**
     * Used for PDF page hits: logs under the hit type's name with title, page number and duration,
     * and all three are always included.
     */
    private static void sendPageHit(Context context, PageHitTypes hitType, String name, int pageNumber, int pageDuration) {
        if (!MainActivity.isGATrackingActive()) return;

        initAnalytics(context);

        Bundle payload = new Bundle();
        payload.putString("pdfPage_title", name);
        payload.putInt("pdfPage_pageno", pageNumber);
        payload.putInt("pdfPage_duration", pageDuration);
        try {
            Log.d("GoogleAnalyticsUtils", "Firebase sendPageHit PageHitTypes: " + hitType + " pdfPage_title: " + name + " pdfPage_pageno: " + pageNumber + " pdfPage_duration: " + pageDuration);
        } catch (Exception e) {
            Log.d("GoogleAnalyticsUtils", e.getMessage());
        }
        mFirebaseAnalytics.logEvent(hitType.name(), payload);
    }

    private static void sendPageHit(Context context, PageHitTypes hitType, String name, String id, String valueName, int value) {
        if (!MainActivity.isGATrackingActive()) return;

        initAnalytics(context);

        // compareTo against "article" is a lexicographic string test. "contentPage", "pdfPage" and
        // "article" give 0 or more, and only "adweb" gives less. So a non-adweb hit with no
        // valueName and a value of 0 or 1 is dropped, e.g. an article with a null story URL and
        // duration 1.
        if (valueName == null && hitType.toString().compareTo("article") >= 0 && value <= 1) return;
        try {
            Log.d("GoogleAnalyticsUtils", "Firebase sendPageHit PageHitTypes: " + hitType + " name: " + name + " id: " + id + " valueName: " + valueName + " value:" + value);
        } catch (Exception e) {
            Log.d("GoogleAnalyticsUtils", e.getMessage());
        }
        Bundle payload = new Bundle();
        // Same lexicographic test. Every type except adweb gets article-style keys. adweb takes
        // the standard item keys plus a parameter named after valueName that holds value.
        if (hitType.toString().compareTo("article") >= 0) {
            payload.putString("article_title", name);
            payload.putString("article_id", id);
            payload.putInt("article_duration", value);
        } else {
            payload.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            payload.putString(FirebaseAnalytics.Param.ITEM_ID, id);
            payload.putString("content", valueName);
            payload.putInt(valueName, value);
        }
        mFirebaseAnalytics.logEvent(hitType.name(), payload);
    }

    public static void sendPdfPageHit(Context context, PDFTitle.PublicationDate.PDFEdition.PDFPage pdfPage, int duration) {
        if (!MainActivity.isGATrackingActive()) return;

        try {
            Log.d("GoogleAnalyticsUtils", "Firebase sendPdfPageHit PDFPage: " + pdfPage + " duration: " + duration);
        } catch (Exception e) {
            Log.d("GoogleAnalyticsUtils", e.getMessage());
        }
        // The page's section is sent as pdfPage_title and its index as pdfPage_pageno.
        GoogleAnalyticsUtils.sendPageHit(context, GoogleAnalyticsUtils.PageHitTypes.pdfPage, pdfPage.section, pdfPage.index, duration);
    }

    public static void sendShareClickHit(Context context, String type, String id) {
        if (!MainActivity.isGATrackingActive()) return;

        initAnalytics(context);
        Bundle payload = new Bundle();
        payload.putString("share_type", type);
        payload.putString("share_id", id);
        try {
            Log.d("GoogleAnalyticsUtils", "Firebase sendShareClickHit event: share sharetype: " + type + " shareid: " + id);
        } catch (Exception e) {
            Log.d("GoogleAnalyticsUtils", e.getMessage());
        }
        // Logged as Firebase's standard share event with share_type and share_id.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, payload);
    }

    public static void sendTiming(Context context, long milliseconds, String category, String name, String value) {
        if (!MainActivity.isGATrackingActive()) return;

        initAnalytics(context);
        try {
            LogUtils.i("Firebase sendTiming time: " + (int) (milliseconds / 1000));
            Log.d("GoogleAnalyticsUtils", "Firebase sendTiming time: " + milliseconds + " category: " + category + " timingName: " + name + " timingLabel: " + value);
        } catch (Exception e) {
            Log.d("GoogleAnalyticsUtils", e.getMessage());
        }

        Bundle payload = new Bundle();
        // Milliseconds are truncated to whole seconds, so 2500 becomes 2 and anything under 1000
        // becomes 0. category is the event name and value the parameter key; name appears only in
        // the log.
        payload.putInt(value, (int) (milliseconds / 1000));
        mFirebaseAnalytics.logEvent(category, payload);
    }

    public static void setProperty(Context context, String property, String value) {
        if (!MainActivity.isGATrackingActive()) return;

        try {
            Log.d("GoogleAnalyticsUtils", "Firebase propertyName: " + property + " property: " + value);
        } catch (Exception e) {
            Log.d("GoogleAnalyticsUtils", e.getMessage());
        }
        initAnalytics(context);
        // Sets a user property instead of logging an event.
        mFirebaseAnalytics.setUserProperty(property, value);
    }
}
