/*
 * Runs GlobalPurchaseUtil against a local HTTP server that answers the purchase check and the user
 * check. Before each test the util is pointed at that server and loads the fixed purchase list
 * synchronously. Both tests then query the util's loaded state. The subscription test checks date
 * ranges, and the login test varies the server's login status and body between calls.
 */
package de.zalrevex.inews.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import inews.model.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

/**
 * The subscriptions the purchase server reports are valid from their first day up to, not
 * including, their last; a single edition is no subscription. A login counts only when the
 * server says ok.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalPurchaseUtilTest {

    /**
     * Bound to a free port in purchaseServer and stopped after each test.
     */
    private HttpServer server;
    /**
     * Read by the checkUser handler on every request, so a test sets it, together with
     * loginAnswer, before each userLogin call.
     */
    private int loginStatus;
    private String loginAnswer;

    /**
     * clear() drops the current time of day, so the result is local midnight. The month is
     * one-based here, hence month - 1; day(2024, 3, 1) is 1 March 2024, 00:00 local time.
     */
    private static long day(int year, int month, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, dayOfMonth);
        return c.getTimeInMillis();
    }

    @Before
    public void purchaseServer() throws Exception {
        // the purchase server's answer to the purchase check: a March subscription of RNZ and a
        // single edition of RNZ_SPORT on 10 April
        String answer = "{\"result\":\"ok\",\"purchases\":["
                + "{\"type\":\"Product\",\"object\":\"epaper\",\"edition\":\"RNZ\",\"storeItemId\":\"abo_1m\","
                + "\"fromDay\":" + day(2024, 3, 1) + ",\"toDay\":" + day(2024, 3, 31) + "},"
                + "{\"type\":\"Product\",\"object\":\"epaper\",\"edition\":\"RNZ_SPORT\",\"storeItemId\":\"single\","
                + "\"fromDay\":" + day(2024, 4, 10) + ",\"toDay\":" + day(2024, 4, 11) + "}]}";
        // Port 0 lets the system pick a free port, which is read back when building the server
        // URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/alfaGlobalPurchase/services/purchase/checkPurchase", exchange -> {
            // The request body is read to its end before the answer is written.
            exchange.getRequestBody().readAllBytes();
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.createContext("/alfaGlobalPurchase/services/user/checkUser", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = loginAnswer.getBytes(StandardCharsets.UTF_8);
            // The status comes from the test, so an "ok" body can be sent with a failing status.
            exchange.sendResponseHeaders(loginStatus, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();

        AppConfig config = new AppConfig();
        config.globalPurchase_enabled = true;
        config.globalPurchase_serverurl = "http://127.0.0.1:" + server.getAddress().getPort();
        config.globalPurchase_object = "epaper";
        // initSubscriptions must see the config before the reload, which takes the server URL and
        // object from it.
        GlobalPurchaseUtil.initSubscriptions(config);
        // The synchronous reload leaves the purchases loaded before any test method runs.
        GlobalPurchaseUtil.reloadSubscriptionsSync(null, 0);
    }

    @After
    public void stop() {
        // A delay of 0 closes the server at once.
        server.stop(0);
    }

    @Test
    public void subscriptionValidByDate() {
        // 29 February is the day before fromDay of the March subscription.
        assertFalse(GlobalPurchaseUtil.hasValidSubscription(new Date(day(2024, 2, 29))));
        assertTrue(GlobalPurchaseUtil.hasValidSubscription(new Date(day(2024, 3, 1))));
        // One hour into 30 March is still before toDay, which is 31 March at midnight.
        assertTrue(GlobalPurchaseUtil.hasValidSubscription(new Date(day(2024, 3, 30) + 3600_000L)));
        // Exactly toDay is excluded: the end bound is exclusive.
        assertFalse(GlobalPurchaseUtil.hasValidSubscription(new Date(day(2024, 3, 31))));
        // the single edition opens its day's edition but is no subscription
        assertFalse(GlobalPurchaseUtil.hasValidSubscription(new Date(day(2024, 4, 10))));

        // 12 April lies after both purchase periods have ended.
        Date now = new Date(day(2024, 4, 12));
        // Even so, dates inside a period still pass, so the answer follows the edition's date and
        // not whether now is inside the period.
        assertTrue(GlobalPurchaseUtil.checkPurchase("epaper", "RNZ", new Date(day(2024, 3, 15)), now));
        assertFalse(GlobalPurchaseUtil.checkPurchase("epaper", "RNZ", new Date(day(2024, 4, 1)), now));
        assertTrue(GlobalPurchaseUtil.checkPurchase("epaper", "RNZ_SPORT", new Date(day(2024, 4, 10)), now));
        // The single edition covers only its own day, 10 April, not other dates of that edition.
        assertFalse(GlobalPurchaseUtil.checkPurchase("epaper", "RNZ_SPORT", new Date(day(2024, 3, 15)), now));
    }

    /** Only the server's "ok" logs in; its error answer, a failed request or a broken answer don't. */
    @Test
    public void loginRefusedByServer() {
        loginStatus = 200;
        loginAnswer = "{\"result\":\"error\",\"message\":\"unknown user or wrong password\"}";
        assertFalse(GlobalPurchaseUtil.userLogin("leser@example.invalid", "falsch"));
        // A 500 status fails even with an "ok" body.
        loginStatus = 500;
        loginAnswer = "{\"result\":\"ok\"}";
        assertFalse(GlobalPurchaseUtil.userLogin("leser@example.invalid", "lesen123"));
        loginStatus = 200;
        // A body that is not JSON fails as well.
        loginAnswer = "<html>Wartung</html>";
        assertFalse(GlobalPurchaseUtil.userLogin("leser@example.invalid", "lesen123"));
        loginAnswer = "{\"result\":\"ok\",\"user\":{\"ident\":\"leser@example.invalid\",\"abono\":\"100200\"}}";
        assertTrue(GlobalPurchaseUtil.userLogin("leser@example.invalid", "lesen123"));
    }
}
