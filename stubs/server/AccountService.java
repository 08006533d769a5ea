/*
 * Stand-in for the publisher's purchase and login service that ServiceCallJson calls (POST
 * <globalpurchase@serverurl>/alfaGlobalPurchase/services/user/<method> and .../purchase/<method>,
 * GET .../admin/getNoAuth, and the interstitials GET
 * .../alfaGlobalPurchaseClient/services/interstitial/...). A plain sign-in service: it checks
 * users against stubs/server/users.txt (users registered while it runs are kept in memory only)
 * and reports no purchases, so nothing counts as paid; registering or deleting a purchase is
 * answered OK and changes nothing. Part of the content stand-in
 * (ContentServer), which routes these paths here.
 *
 * Answers are HTTP 200 with a JSON object: {"result":"ok","user":{"ident":..,"abono":..,"name":..}}
 * for the user calls, {"result":"ok","purchases":[]} for checkPurchase, {"result":"error",
 * "message":..} when a user is unknown, the password is wrong or the user already exists.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountService {

    private final ContentServer server;
    /** ident -> {password, abono, name} */
    private final Map<String, String[]> users = new LinkedHashMap<>();

    AccountService(ContentServer server) throws IOException {
        this.server = server;
        File file = new File(server.root().getParentFile(), "server/users.txt");
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split(";", -1);
            users.put(f[0], new String[] {f[1], f[2], f[3]});
        }
    }

    void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String call = path.substring(path.indexOf("/services/") + "/services/".length());
        String answer;
        try {
            if (call.startsWith("interstitial/")) {
                File f = new File(server.root(), "gp/interstitial.json");
                answer = server.fill(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), LocalDate.now());
            } else if (call.equals("admin/getNoAuth")) {
                answer = "false";
            } else {
                answer = answer(call, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (JSONException e) {
            answer = error("bad request: " + e.getMessage());
        }
        if (answer == null) {
            server.reply(ex, 404, "text/plain", new byte[0]);
        } else {
            server.reply(ex, 200, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized String answer(String call, String body) throws JSONException {
        JSONObject user = null;
        JSONArray params = new JSONArray(body);
        for (int i = 0; i < params.length(); i++) {
            JSONObject o = params.getJSONObject(i);
            if (o.has("user")) user = o.getJSONObject("user");
        }
        String ident = user == null ? "" : user.optString("ident", "");
        String password = user == null ? "" : user.optString("password", "");
        String[] known = users.get(ident);
        switch (call) {
            case "user/checkUser":
                if (known == null || !known[0].equals(password)) return error("unknown user or wrong password");
                return ok(ident, known);
            case "user/getUserData":
                // by ident, or by the device's appId: no device is registered here
                if (known == null) return error("unknown user");
                return ok(ident, known);
            case "user/registerUser":
                if (known != null || ident.isEmpty()) return error("user exists");
                known = new String[] {password, "", ""};
                users.put(ident, known);
                return ok(ident, known);
            case "user/changePassword":
                if (known == null) return error("unknown user");
                known[0] = password;
                return ok(ident, known);
            case "purchase/checkPurchase":
                return new JSONObject().put("result", "ok").put("purchases", new JSONArray()).toString();
            case "purchase/registerPurchase":
            case "purchase/deletePurchase":
                return new JSONObject().put("result", "ok").toString();
            default:
                return null;
        }
    }

    private static String ok(String ident, String[] user) throws JSONException {
        return new JSONObject().put("result", "ok").put("user", new JSONObject()
                .put("ident", ident).put("abono", user[1]).put("name", user[2])).toString();
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("result", "error").put("message", message).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
