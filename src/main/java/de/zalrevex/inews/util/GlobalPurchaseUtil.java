package de.zalrevex.inews.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

import cz.galrirex.inewshd.MainActivity;

import de.valdezo.android.purchase.call.PurchaseData;
import de.valdezo.android.purchase.call.RequestResult;
import de.valdezo.android.purchase.call.ServiceCallJson;

import inews.model.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The account and subscription side of the e-paper ("global purchase", switched on by the config's
 * globalpurchase@enabled): login, registration and user data of the subscriber, the purchases and
 * subscriptions the purchase server reports for the subscriber and this device, and the newsstand
 * settings. It talks to the purchase server through ServiceCallJson (globalpurchase@serverurl,
 * with the service user, password and tenant of the config).
 * <p>
 * The server answers with a JSON object: {"result":"ok", ...} on success. The user calls carry
 * {"user":{"ident","password","abono"}} (the shape of the request's user), the purchase check
 * {"purchases":[{"type","object","edition","storeItemId","fromDay","toDay"}, ...]} with the days in
 * epoch milliseconds. Only what the server reports as bought counts: nothing here lets an edition
 * through otherwise.
 */
public class GlobalPurchaseUtil {

    private static final String PREFS_SUBSCRIBER = "GlobalPurchase";
    private static final String PREFS_NEWSSTAND = "Newsstand.cfg";

    private static AppConfig config;

    /** The server's last answer to the purchase check of this subscriber and device. */
    private static PurchaseData purchaseData;
    private static List<GlobalPurchase> purchases = Collections.emptyList();

    private static List<AppConfig.StoreItem> storeItems;

    /** The subscriber: the user name, the subscription (subscriber) number and the password. */
    public static class GlobalPurchaseUserData {
        public String userName;
        public String subscriberNo;
        public String password;

        public GlobalPurchaseUserData(String userName, String subscriberNo, String password) {
            this.userName = userName == null ? "" : userName;
            this.subscriberNo = subscriberNo == null ? "" : subscriberNo;
            this.password = password == null ? "" : password;
        }
    }

    /**
     * One purchase: the edition (the app's edition id, or the store item's global purchase name),
     * the store item, the days it covers from fromDay up to, not including, toDay (epoch ms), the
     * config's purchase object and the kind ("Product").
     */
    public static class GlobalPurchase {
        public String edition;
        public String storeItemId;
        public long fromDay;
        public long toDay;
        public String obj;
        public String type;

        boolean covers(Date day) {
            long t = day.getTime();
            return t >= CommonUtils.getDateForMidnight(new Date(fromDay)).getTime() && t < toDay;
        }

        /** A subscription spans more than one day; a single edition one day. */
        boolean isSubscription() {
            return toDay - fromDay > CommonUtils.DAY_IN_MILLISECONDS;
        }
    }

    /** The newsstand (automatic download) settings, kept in the preferences Newsstand.cfg. */
    public static class NewsstandConfig {
        public boolean active;
        public boolean wifi = true;
        public boolean mobile;
        public boolean bluetooth;
        public boolean roaming;
        public boolean needsDownload;
        public String preferedEditionId;
        public String preferedEditionName;
    }

    // ------------------------------------------------------------------------------------------
    // setup
    // ------------------------------------------------------------------------------------------

    /** Takes the config's purchase server and service account. */
    public static void initSubscriptions(AppConfig cfg) {
        config = cfg;
        storeItems = null;
        new ServiceCallJson().setGlobalPurchaseServer(cfg.globalPurchase_serverurl + "/alfaGlobalPurchase");
    }

    private static AppConfig cfg() {
        if (config == null && MainActivity.dataSource != null && MainActivity.dataSource.getConfig() != null)
            initSubscriptions(MainActivity.dataSource.getConfig());
        return config;
    }

    /** Today; the date the purchases are checked against. */
    public static Date getActualDate() {
        return new Date();
    }

    // ------------------------------------------------------------------------------------------
    // the subscriber
    // ------------------------------------------------------------------------------------------

    /** Logs in at the purchase server; on success the server's user data are kept. */
    public static boolean userLogin(String ident, String password) {
        JSONObject answer = answer(new ServiceCallJson().checkUser(ident, password,
                user(), password(), tenant()));
        LogUtils.i("GlobalPurchaseUtil userLogin " + ident + ": " + (answer != null));
        if (answer == null)
            return false;
        saveSubscriberData(userData(answer, ident, password));
        return true;
    }

    /** Whether the kept subscriber's login is still accepted by the server. */
    public static boolean checkUser() {
        GlobalPurchaseUserData data = getSubscriberData();
        if (!hasSubscriberData())
            return false;
        return answer(new ServiceCallJson().checkUser(ident(data), data.password,
                user(), password(), tenant())) != null;
    }

    public static boolean checkUserNameExists(String userName) {
        return getUserData(userName) != null;
    }

    /** Registers a new user; the server's user data, or null when it refused. */
    public static GlobalPurchaseUserData registerUser(String userName, String password) {
        JSONObject answer = answer(new ServiceCallJson().registerUser(userName, password, new ArrayList<String>(),
                user(), password(), tenant()));
        return answer == null ? null : userData(answer, userName, password);
    }

    /** The server's data of a user, or null when it knows none. */
    public static GlobalPurchaseUserData getUserData(String ident) {
        JSONObject answer = answer(new ServiceCallJson().getUserData(ident,
                user(), password(), tenant()));
        return answer == null || answer.optJSONObject("user") == null ? null : userData(answer, ident, "");
    }

    /** The server's data of the user registered for this device, or null when there is none. */
    public static GlobalPurchaseUserData getUserDataForDeviceId(String deviceId) {
        JSONObject answer = answer(new ServiceCallJson().getUserDataForDeviceId(deviceId,
                user(), password(), tenant()));
        return answer == null || answer.optJSONObject("user") == null ? null : userData(answer, "", "");
    }

    private static GlobalPurchaseUserData userData(JSONObject answer, String ident, String password) {
        JSONObject user = answer.optJSONObject("user");
        if (user == null)
            return new GlobalPurchaseUserData(ident, "", password);
        return new GlobalPurchaseUserData(user.optString("ident", ident), user.optString("abono", ""),
                user.optString("password", password));
    }

    /** The name the subscriber logs in with: the user name, else the subscriber number. */
    private static String ident(GlobalPurchaseUserData data) {
        return CommonUtils.notEmpty(data.userName) ? data.userName : data.subscriberNo;
    }

    /** The kept subscriber; empty fields when there is none. */
    public static GlobalPurchaseUserData getSubscriberData() {
        SharedPreferences prefs = prefs(PREFS_SUBSCRIBER);
        if (prefs == null)
            return new GlobalPurchaseUserData("", "", "");
        return new GlobalPurchaseUserData(prefs.getString("userName", ""), prefs.getString("subscriberNo", ""),
                prefs.getString("password", ""));
    }

    public static boolean hasSubscriberData() {
        GlobalPurchaseUserData data = getSubscriberData();
        return CommonUtils.notEmpty(data.userName) || CommonUtils.notEmpty(data.subscriberNo);
    }

    public static void saveSubscriberData(GlobalPurchaseUserData data) {
        SharedPreferences prefs = prefs(PREFS_SUBSCRIBER);
        if (data == null || prefs == null)
            return;
        prefs.edit().putString("userName", data.userName).putString("subscriberNo", data.subscriberNo)
                .putString("password", data.password).apply();
    }

    /**
     * Keeps the entered subscriber and logs in with it; whether the server accepted it. The items
     * are not needed for the login: the purchases come from the server afterwards.
     */
    public static boolean setSubscriberData(Context context, GlobalPurchaseUserData data, Object globalPurchaseItems) {
        saveSubscriberData(data);
        return userLogin(ident(data), data.password);
    }

    /** Logs out: forgets the subscriber and the purchases reported for it. */
    public static void clearSubscriberData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_SUBSCRIBER, Context.MODE_PRIVATE);
        prefs.edit().remove("userName").remove("subscriberNo").remove("password").apply();
        purchaseData = null;
        purchases = Collections.emptyList();
    }

    public static void resetPurchaseData() {
        if (MainActivity.instance != null)
            clearSubscriberData(MainActivity.instance);
    }

    // ------------------------------------------------------------------------------------------
    // purchases
    // ------------------------------------------------------------------------------------------

    /** Reloads the purchases in the background. */
    public static void reloadSubscriptions() {
        reloadSubscriptions(null, 0);
    }

    /** Reloads the purchases in the background, then sends the message what to the handler. */
    public static void reloadSubscriptions(final Handler handler, final int what) {
        new Thread(() -> reloadSubscriptionsSync(handler, what)).start();
    }

    /**
     * Asks the server for the purchases of the subscriber and this device and keeps them; when the
     * server can't be reached the ones it reported before stay. Then sends what to the handler.
     */
    public static void reloadSubscriptionsSync(Handler handler, int what) {
        GlobalPurchaseUserData user = getSubscriberData();
        String deviceId = MainActivity.getDeviceID();
        List<List<String>> query = new ArrayList<>();
        if (CommonUtils.notEmpty(cfg().globalPurchase_object))
            query.add(Arrays.asList("object", cfg().globalPurchase_object));
        JSONObject answer = answer(new ServiceCallJson().checkPurchase(ident(user), query,
                user(), password(), tenant(),
                deviceId, text(cfg().globalPurchase_application), appVersion(), null));
        if (answer != null) {
            purchaseData = new PurchaseData(ident(user), deviceId,
                    Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT, purchaseList(answer));
            purchases = globalPurchases(purchaseData);
            LogUtils.i("GlobalPurchaseUtil purchases: " + purchases.size());
        }
        if (handler != null)
            handler.sendEmptyMessage(what);
    }

    /** The answer's purchases as key/value lists, the way the requests carry them. */
    private static List<List<String>> purchaseList(JSONObject answer) {
        List<List<String>> list = new ArrayList<>();
        JSONArray array = answer.optJSONArray("purchases");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject p = array.optJSONObject(i);
            if (p == null)
                continue;
            List<String> pairs = new ArrayList<>();
            for (Iterator<String> keys = p.keys(); keys.hasNext(); ) {
                String key = keys.next();
                pairs.add(key);
                pairs.add(p.optString(key));
            }
            list.add(pairs);
        }
        return list;
    }

    private static List<GlobalPurchase> globalPurchases(PurchaseData data) {
        List<GlobalPurchase> list = new ArrayList<>();
        for (List<String> pairs : data.getPurchaseList()) {
            GlobalPurchase p = new GlobalPurchase();
            try {
                for (int i = 0; i < pairs.size() - 1; i += 2) {
                    String value = pairs.get(i + 1);
                    switch (pairs.get(i)) {
                        case "edition": p.edition = value; break;
                        case "storeItemId": p.storeItemId = value; break;
                        case "fromDay": p.fromDay = Long.parseLong(value); break;
                        case "toDay": p.toDay = Long.parseLong(value); break;
                        case "object": p.obj = value; break;
                        case "type": p.type = value; break;
                        default: break;
                    }
                }
            } catch (NumberFormatException e) {
                LogUtils.e("GlobalPurchaseUtil: purchase without days " + pairs);
                continue;
            }
            if (p.edition != null)
                list.add(p);
        }
        return list;
    }

    public static List<GlobalPurchase> getPurchases() {
        return purchases;
    }

    /** Tells the server of a purchase made in the store. */
    public static void registerGlobalPurchase(GlobalPurchase purchase) {
        List<String> pairs = Arrays.asList("type", text(purchase.type), "object", text(purchase.obj),
                "edition", text(purchase.edition), "storeItemId", text(purchase.storeItemId),
                "fromDay", String.valueOf(purchase.fromDay), "toDay", String.valueOf(purchase.toDay),
                "appid", text(MainActivity.getDeviceID()));
        List<List<String>> all = new ArrayList<>();
        all.add(pairs);
        RequestResult result = new ServiceCallJson().registerPurchase(ident(getSubscriberData()), all,
                user(), password(), tenant());
        LogUtils.i("GlobalPurchaseUtil registerGlobalPurchase " + purchase.edition + ": " + (answer(result) != null));
        SharedPreferences prefs = prefs(PREFS_SUBSCRIBER);
        if (prefs != null)
            prefs.edit().putLong("lastPurchaseTime", System.currentTimeMillis()).apply();
    }

    /** When this device last registered a purchase; the epoch when never. */
    public static Date getLastPurchaseTime() {
        SharedPreferences prefs = prefs(PREFS_SUBSCRIBER);
        return new Date(prefs == null ? 0L : prefs.getLong("lastPurchaseTime", 0L));
    }

    /** Whether a purchase the server reported gives the edition of that day (now when none). */
    public static boolean checkPurchase(String obj, String edition, Date publicationDate, Date now) {
        Date day = CommonUtils.getDateForMidnight(publicationDate != null ? publicationDate : now);
        for (GlobalPurchase p : purchases) {
            if (sameObject(obj, p.obj) && edition != null && edition.equals(editionOf(p)) && p.covers(day))
                return true;
        }
        return false;
    }

    /** Whether a subscription the server reported runs at the given time. */
    public static boolean hasValidSubscription(Date now) {
        long t = now.getTime();
        for (GlobalPurchase p : purchases) {
            if (p.isSubscription() && t >= p.fromDay && t < p.toDay)
                return true;
        }
        return false;
    }

    /** The editions that the reported purchases give for that day (now when none). */
    public static List<String> getActivePurchasedEditions(Date publicationDate, Date now) {
        Date day = CommonUtils.getDateForMidnight(publicationDate != null ? publicationDate : now);
        List<String> editions = new ArrayList<>();
        for (GlobalPurchase p : purchases) {
            String edition = editionOf(p);
            if (p.covers(day) && !editions.contains(edition))
                editions.add(edition);
        }
        return editions;
    }

    /**
     * Whether the store sells the edition: an active store item of it, and for a subscription an
     * edition of today or later (a subscription can't start in the past).
     */
    public static boolean isEditonToBuy(String obj, String edition, Date publicationDate, Date now) {
        boolean past = publicationDate != null
                && CommonUtils.getDateForMidnight(publicationDate).before(CommonUtils.getDateForMidnight(now));
        for (AppConfig.StoreItem item : storeItems()) {
            if (item.active && edition != null && edition.equals(item.editionName)
                    && !(past && item.getDurationInDays() > 1))
                return true;
        }
        return false;
    }

    private static boolean sameObject(String obj, String purchaseObj) {
        return CommonUtils.isEmpty(obj) || CommonUtils.isEmpty(purchaseObj) || obj.equals(purchaseObj);
    }

    /** The app's edition id of a purchase: through the store item named by it, else as given. */
    private static String editionOf(GlobalPurchase p) {
        AppConfig.StoreItem item = getAnyStoreItemForGlobalPurchaseName(p.edition);
        return item != null && CommonUtils.notEmpty(item.editionName) ? item.editionName : p.edition;
    }

    // ------------------------------------------------------------------------------------------
    // store items
    // ------------------------------------------------------------------------------------------

    private static List<AppConfig.StoreItem> storeItems() {
        if (storeItems == null)
            storeItems = cfg() == null ? new ArrayList<AppConfig.StoreItem>() : new ArrayList<>(cfg().storeItems);
        return storeItems;
    }

    /** Forgets the store items taken from the config; the next use takes them anew. */
    public static void cleanStoreItems() {
        storeItems = null;
    }

    public static AppConfig.StoreItem getStoreItemForId(String id) {
        for (AppConfig.StoreItem item : storeItems()) {
            if (item.id != null && item.id.equalsIgnoreCase(id))
                return item;
        }
        return null;
    }

    /** The first store item with that global purchase name, active or not. */
    public static AppConfig.StoreItem getAnyStoreItemForGlobalPurchaseName(String name) {
        for (AppConfig.StoreItem item : storeItems()) {
            if (item.globalPurchaseName != null && item.globalPurchaseName.equals(name))
                return item;
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // newsstand settings
    // ------------------------------------------------------------------------------------------

    public static NewsstandConfig getNewsstandConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NEWSSTAND, Context.MODE_PRIVATE);
        NewsstandConfig c = new NewsstandConfig();
        c.active = prefs.getBoolean("active", c.active);
        c.wifi = prefs.getBoolean("wifi", c.wifi);
        c.mobile = prefs.getBoolean("mobile", c.mobile);
        c.bluetooth = prefs.getBoolean("bluetooth", c.bluetooth);
        c.roaming = prefs.getBoolean("roaming", c.roaming);
        c.needsDownload = prefs.getBoolean("needsDownload", c.needsDownload);
        c.preferedEditionId = prefs.getString("prefered_edition_id", "");
        c.preferedEditionName = prefs.getString("prefered_edition_name", null);
        return c;
    }

    public static void setNewsstandConfig(Context context, NewsstandConfig c) {
        context.getSharedPreferences(PREFS_NEWSSTAND, Context.MODE_PRIVATE).edit()
                .putBoolean("active", c.active)
                .putBoolean("wifi", c.wifi)
                .putBoolean("mobile", c.mobile)
                .putBoolean("bluetooth", c.bluetooth)
                .putBoolean("roaming", c.roaming)
                .putBoolean("needsDownload", c.needsDownload)
                .putString("prefered_edition_id", c.preferedEditionId)
                .putString("prefered_edition_name", c.preferedEditionName)
                .apply();
    }

    // ------------------------------------------------------------------------------------------

    /** The answer as JSON when the server said ok (HTTP 200, "result":"ok"), else null. */
    private static JSONObject answer(RequestResult result) {
        if (result == null || result.resultCode != 200 || CommonUtils.isEmpty(result.resultValue)
                || result.resultValue.trim().isEmpty())
            return null;
        try {
            JSONObject json = new JSONObject(result.resultValue);
            return "ok".equalsIgnoreCase(json.optString("result")) ? json : null;
        } catch (JSONException e) {
            LogUtils.e("GlobalPurchaseUtil: not JSON: " + result.resultValue);
            return null;
        }
    }

    /** The service account of the config; the request writer takes no null values. */
    private static String user() {
        return text(cfg().globalPurchase_user);
    }

    private static String password() {
        return text(cfg().globalPurchase_password);
    }

    private static String tenant() {
        return text(cfg().globalPurchase_tenant);
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static SharedPreferences prefs(String name) {
        return MainActivity.instance == null ? null : MainActivity.instance.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static String appVersion() {
        try {
            Context c = MainActivity.instance;
            return text(c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName);
        } catch (Exception e) {
            return "";
        }
    }
}
