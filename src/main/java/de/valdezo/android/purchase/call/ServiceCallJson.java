/*
 * Builds JSON request bodies for user and purchase operations on a remote purchase service and
 * sends them over HTTP or HTTPS, blocking the caller until a response arrives or a timeout ends.
 * Each operation builds a list whose first element is the service map from createServiceMap,
 * followed by one or more payload maps, and hands it to the private sendPost. That method
 * serializes the list with JsonUtils and passes it to the string overload. The string sendPost,
 * sendGet and sendGetInterstitials each start a new thread that fills a StringBuffer while the
 * calling thread polls it; a non-empty buffer counts as finished. The base URLs are static fields
 * shared by all instances, so they must be set through the setters before any request, because
 * every URL is built from them.
 */
package de.valdezo.android.purchase.call;

import android.os.Build;
import android.util.Log;

import cz.galrirex.inewshd.MainActivity;

import de.zalrevex.inews.util.AndroidUtils;
import de.zalrevex.inews.util.CommonUtils;
import de.zalrevex.inews.util.JsonUtils;
import de.zalrevex.inews.util.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

public class ServiceCallJson implements ServiceCallInterface {

    protected final static Logger logger = Logger.getLogger(ServiceCallJson.class.getName());

    /**
     * Shared by every instance and read again on each request through the getters, so a change
     * made by a setter applies to the next call on any instance.
     */
    static String globalPurchaseServer = "";
    static String globalPurchaseInterstitial = "";

    private static boolean isWorking = false;

    /**
     * The caller polls in fixed steps until this many milliseconds have passed: 50 ms steps in
     * sendGet give at most 1000 checks, 100 ms in sendGetInterstitials give 500, and 200 ms in
     * sendPost give 250. The worker thread is not stopped when the wait ends, so it may keep
     * running after the caller has returned.
     */
    private final long REQUEST_ABORT_TIMEOUT = 50000; // po 50 sec. se uz nebude cekat a vyda chybu
    private long lastSendPost = System.currentTimeMillis();

    private String getBaseURI() {
        return globalPurchaseServer;
    }
    private String getBaseInterstitialURI() {
        return globalPurchaseInterstitial;
    }

    @Override
    public RequestResult registerUser(String ident, String password,
                                      List<String> validationTypes, String serviceName,
                                      String servicePassword, String tenant) {
        // The service map must come first and the user map second, the same order every user call
        // here sends to the "user" service.
        List<Object> requestParams = new ArrayList<>();
        requestParams.add(createServiceMap(serviceName, servicePassword,
                tenant));
        requestParams.add(new UserData(ident, password, validationTypes)
                .getMapData());
        RequestResult res = sendPost("user", "registerUser", requestParams);
        return res;
    }

    /**
     * Returns a one-key map whose "service" entry holds name, password, tenant and a fixed "os" of
     * "android". Every request list in this class starts with this map.
     */
    @Override
    public Map<String, Object> createServiceMap(String name, String password,
                                           String tenant) {
        Map<String, Object> serviceMap = new HashMap<String, Object>();
        Map<String, String> service = new HashMap<String, String>();
        service.put("name", name);
        service.put("password", password);
        service.put("tenant", tenant);
        service.put("os", "android");
        serviceMap.put("service", service);
        return serviceMap;
    }

    @Override
    public RequestResult checkUser(String ident, String password,
                                   String serviceName, String servicePassword, String tenant) {
        List<Object> requestParams = new ArrayList<>();
        requestParams.add(createServiceMap(serviceName, servicePassword,
                tenant));
        requestParams.add(new UserData(ident, password).getMapData());
        RequestResult res = sendPost("user", "checkUser", requestParams);
        return res;
    }

    @Override
    public RequestResult checkPurchase(String ident, List<List<String>> allPurchases,
                                       String serviceName, String servicePassword,
                                       String tenant, String deviceId, String application, String version, String deviceName) {
        try {
            Log.d("ServiceCallJson", "checkPurchase() deviceId: " + deviceId + " application: "+application);
        }catch(Exception e){}
        List<Object> requestParams = new ArrayList<>();
        requestParams.add(createServiceMap(serviceName, servicePassword,
                tenant));
        // With no purchases the request still carries one purchase entry holding only the device
        // and user fields, so the server always gets the device identity.
        if( allPurchases.isEmpty() ){
            Map<String, Object> mapData = new HashMap<>();
            requestParams.add(mapData);

            Map<String, Object> data = new HashMap<>();
            mapData.put("purchase", data);
            // Joined with underscores, for example maker "Maker", model "X1" and SDK 33 give
            // "Maker_X1_33".
            data.put("deviceType", Build.MANUFACTURER+"_"+Build.MODEL+"_"+Build.VERSION.SDK_INT);
            data.put("version", version);
            data.put("ident", ident);
            // Without a caller-supplied name the device name falls back to the same
            // maker_model_sdk string used for deviceType.
            if(deviceName == null) {
                data.put("deviceName", Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT);
            }else{
                data.put("deviceName", deviceName);
            }

            // The appid key is sent only for a non-null id, and application only when
            // CommonUtils.notEmpty accepts it; otherwise the keys are absent rather than sent as
            // null.
            if (deviceId != null) {
                data.put("appid", deviceId);
            }
            if (CommonUtils.notEmpty(application)) {
                data.put("application", application);
            }
        }
        // Each inner list is read as key/value pairs. Element 0 is a key and element 1 its value,
        // and the same pattern continues from index 2.
        for (List<String> purchases : allPurchases) {
            Map<String, Object> mapData = new HashMap<>();
            requestParams.add(mapData);

            Map<String, Object> data = new HashMap<>();
            mapData.put("purchase", data);
            data.put("deviceType", Build.MANUFACTURER+"_"+Build.MODEL+"_"+Build.VERSION.SDK_INT);
            data.put("version", version);
            data.put("ident", ident);
            if(deviceName == null) {
                data.put("deviceName", Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.VERSION.SDK_INT);
            }else{
                data.put("deviceName", deviceName);
            }
            if (deviceId != null) {
                data.put("appid", deviceId);
            }
            if (CommonUtils.notEmpty(application)) {
                data.put("application", application);
            }

            // Needs at least two elements. A shorter list throws IndexOutOfBoundsException, which
            // checkPurchase does not catch, so it reaches the caller before anything is sent.
            data.put((String) purchases.get(0), (String) purchases.get(1));

            // The bound size - 1 drops an unpaired trailing key. For example,
            // ["type","sub","page","3","x"] has size 5, so only i = 2 runs (2 < 4) and "x" is
            // never sent.
            for (int i = 2; i < purchases.size() - 1; i += 2) {
                // The keys "page" and "accesscount" are matched without regard to case but stored
                // with the case given. For example, "Page" stays "Page" in the map.
                if (purchases.get(i).compareToIgnoreCase("page")==0 || purchases.get(i).compareToIgnoreCase("accesscount")==0) {
                    // numeric values are sent as numbers, unparsable ones as null
                    Integer count = null;
                    try {
                        // For example, "12" becomes 12, while "abc" throws and the key is stored
                        // with a null value.
                        count = Integer.valueOf(purchases.get(i + 1));
                    } catch (NumberFormatException e) {}
                    data.put((String) purchases.get(i), count);
                } else {
                    data.put((String) purchases.get(i), (String) purchases.get(i + 1));
                }
            }
        }
        RequestResult res = sendPost("purchase", "checkPurchase", requestParams);
        return res;
    }

    @Override
    public RequestResult registerPurchase(String ident, List<List<String>> allPurchases,
                                          String serviceName, String servicePassword, String tenant) {
        List<Object> requestParams = new ArrayList<>();
        requestParams.add(createServiceMap(serviceName, servicePassword,
                tenant));
        // Unlike checkPurchase, element 0 of each list is not sent. Element 1 goes under the fixed
        // key "type", and no device fields are added.
        for (List<String> purchases : allPurchases) {
            Map<String, Object> data = new HashMap<>();
            requestParams.add(data);
            Map<String, Object> data2 = new HashMap<>();
            data.put("purchase", data2);
            data2.put("type", purchases.get(1));
            data2.put("ident", ident);
            for (int i = 2; i < purchases.size() - 1; i += 2) {
                if (purchases.get(i).compareToIgnoreCase("page")==0 || purchases.get(i).compareToIgnoreCase("accesscount")==0) {
                    // StringHelper.toInt throws NumberFormatException on a non-numeric value.
                    // Nothing here catches it, so registerPurchase fails before posting, where
                    // checkPurchase would send null instead.
                    data2.put(purchases.get(i), StringHelper.toInt(purchases.get(i + 1)));
                } else {
                    data2.put(purchases.get(i), purchases.get(i + 1));
                }
            }
        }
        RequestResult res = sendPost("purchase", "registerPurchase", requestParams);
        return res;
    }

    public RequestResult deletePurchase(String ident, List<List<String>> allPurchases,
                                        String serviceName, String servicePassword, String tenant) {
        List<Object> requestParams = new ArrayList<>();
        requestParams.add(createServiceMap(serviceName, servicePassword,
                tenant));
        // Uses element 0 as a key, like checkPurchase, but sends only the pairs and the ident,
        // with no device fields.
        for (List<String> purchases : allPurchases) {
            Map<String, Object> data = new HashMap<>();
            requestParams.add(data);
            Map<String, Object> data2 = new HashMap<>();
            data.put("purchase", data2);
            data2.put(purchases.get(0), purchases.get(1));
            data2.put("ident", ident);
            for (int i = 2; i < purchases.size() - 1; i += 2) {
                if (purchases.get(i).compareToIgnoreCase("page")==0 || purchases.get(i).compareToIgnoreCase("accesscount")==0) {
                    // The same uncaught NumberFormatException applies here as in registerPurchase
                    // for non-numeric page or accesscount values.
                    data2.put(purchases.get(i), StringHelper.toInt(purchases.get(i + 1)));
                } else {
                    data2.put(purchases.get(i), purchases.get(i + 1));
                }
            }
        }
        RequestResult res = sendPost("purchase", "deletePurchase", requestParams);
        return res;
    }

    @Override
    public RequestResult changePassword(String ident, String newPassword,
                                        String serviceName, String servicePassword, String tenant) {
        List<Object> requestParams = new ArrayList<>();
        requestParams.add(createServiceMap(serviceName, servicePassword,
                tenant));
        // The new password travels in the user map built by UserData, posted to the
        // "changePassword" method.
        requestParams
                .add(new UserData(ident, newPassword).getMapData());
        RequestResult res = sendPost("user", "changePassword", requestParams);
        return res;
    }

    @Override
    public RequestResult getUserData(String ident, String serviceName,
                                     String servicePassword, String tenant) {
        List<Object> requestParams = new ArrayList<>();
        requestParams.add(createServiceMap(serviceName, servicePassword,
                tenant));
        // Only the ident is given to UserData, and the result comes back from the
        // "user/getUserData" endpoint.
        requestParams.add(new UserData(ident).getMapData());
        RequestResult res = sendPost("user", "getUserData", requestParams);
        return res;
    }

    public RequestResult getUserDataForDeviceId(String deviceId,
                                     String serviceName,
                                     String servicePassword, String tenant) {
        List<Object> requestParams = new ArrayList<>();
        requestParams.add(createServiceMap(serviceName, servicePassword,
                tenant));
        // Posts to the same "getUserData" method as getUserData, but fills the first three
        // UserData arguments with empty strings and passes the device id fourth.
        requestParams.add(new UserData("", "", "", deviceId).getMapData());
        RequestResult res = sendPost("user", "getUserData", requestParams);
        return res;
    }


    public String getNoAuth() {
        // The empty list goes through the private sendGet, which serializes it and issues a GET to
        // admin/getNoAuth; the response text, or "" on failure or timeout, is returned.
        String res = sendGet("admin", "getNoAuth", new ArrayList());
        return res;
    }

    public String getInterstitials(String paramsList, String homeTopic, String homeIssue) {
        // The path puts the issue before the topic, the reverse of the parameter order. For
        // example, issue "5", topic "news" and params "a" give "5/news/a" under the "interstitial"
        // path of the interstitial base URL.
        String res = sendGetInterstitials("interstitial", homeIssue + "/" + homeTopic + "/" + paramsList);
        return res;
    }

    public static class StringHelper {
        /**
         * Integer.parseInt throws NumberFormatException for null or non-numeric text, and callers
         * here do not catch it.
         */
        public static int toInt(String val) {
            return Integer.parseInt(val);
        }
    }

    private String sendGet(String service, String method, List<Object> params) {
        String jsonRequest = null;
        try {
            // If serialization throws, jsonRequest stays null and the method returns "" without
            // opening a connection.
            jsonRequest = JsonUtils.toJsonString(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String result = "";
        if ((jsonRequest != null) && (!CommonUtils.isEmpty(jsonRequest))) {
            result = sendGet(service, method, jsonRequest);
        }
        System.out.println("GlobalPurchase Error stream result " + result);
        return result;
    }

    public String sendGet(String service, String method, String data) {
        try {
            URL url;
            // For the "interstitial" service, every occurrence of "alfaGlobalPurchase" in the base
            // URI is replaced with "alfaGlobalPurchaseClient" before the path is appended; other
            // services use the base URI as is.
            if (service.equals("interstitial")){
                String adr = this.getBaseURI().replace("alfaGlobalPurchase", "alfaGlobalPurchaseClient") + "/services/" + service + "/"
                        + method;
                url = new URL(adr);
            }else {
                String adr = this.getBaseURI() + "/services/" + service + "/"
                        + method;
                url = new URL(adr);
            }
            Log.d("ServiceCallJson", "sendGet() url: "+url);
            // StringBuffer is synchronized, so appends by the worker and length checks by the
            // polling caller each see a consistent buffer.
            final StringBuffer result = new StringBuffer();
            final URL finalUrl = url;
            new Thread(()-> {
                    HttpsURLConnection connection1 = null;
                    HttpURLConnection connection = null;
                    LogUtils.i("ServiceCallJson sendGet new ThreadID: "+Thread.currentThread().getId()+ " url: "+finalUrl);
                    Thread.currentThread().setPriority(Thread.NORM_PRIORITY); // 5
                    // The connection type depends on whether "https" appears anywhere in the URL
                    // text, not only in the scheme.
                    if (finalUrl.toString().contains("https")) {
                        try {
                            connection1 = (HttpsURLConnection) finalUrl.openConnection();
                            connection1.setRequestProperty("Content-Type", "application/json");
                            connection1.setRequestProperty("Accept", "application/json");
                            connection1.setRequestProperty("Accept", "text/plain");
                            connection1.setRequestMethod("GET");
                            connection1.setDoOutput(true);
                            connection1.setUseCaches(false);
                            connection1.connect();
                            // The status code is only logged, and a failure to read it is ignored.
                            // A status the connection treats as an error makes getInputStream
                            // throw, which lands in the IOException handler below.
                            try {
                                Log.d("ServiceCallJson", "sendGet() url: "+finalUrl+" resultCode: "+connection1.getResponseCode());
                            }catch(IOException e2){}
                            BufferedReader rd = new BufferedReader(new InputStreamReader(
                                    connection1.getInputStream()));
                            String line;
                            // readLine strips line endings, so a multi-line response comes back
                            // joined with no separators.
                            while ((line = rd.readLine()) != null) {
                                result.append(line);
                            }
                            rd.close();
                        } catch (IOException e) {
                            logger.log(Level.SEVERE, "could not get data for url:"+finalUrl,
                                    e);
                            // The single space makes the buffer non-empty so the caller stops
                            // polling at once and returns " " instead of waiting out the timeout.
                            result.append(" ");
                        } catch (Exception e) {
                            logger.log(Level.SEVERE, "could not get data for url:"+finalUrl,
                                    e);
                        } finally {
                            connection1.disconnect();
                        }
                    } else {
                        try {
                            connection = (HttpURLConnection) finalUrl.openConnection();

                            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                            connection.setRequestProperty("accept", "application/json; charset=utf-8");
                            connection.setRequestProperty("accept", "text/plain");
                            connection.setRequestMethod("GET");
                            connection.setDoOutput(true);
                            connection.setUseCaches(false);

                            connection.connect();
                            try {
                                Log.d("ServiceCallJson", "sendGet() url: "+finalUrl+" resultCode: "+connection.getResponseCode());
                            }catch(IOException e2){}
                            BufferedReader rd = new BufferedReader(new InputStreamReader(
                                    connection.getInputStream(), StandardCharsets.UTF_8));
                            String line;
                            while ((line = rd.readLine()) != null) {
                                result.append(line);
                            }
                            rd.close();
                        } catch (IOException e) {
                            logger.log(Level.SEVERE, "could not get data for url:"+finalUrl,
                                    e);
                            result.append(" ");
                        } finally {
                            connection.disconnect();
                        }
                    }
            }).start();

            // Checks the buffer every 50 ms and leaves as soon as it holds anything; after 50000
            // ms with nothing, execution falls through to return "".
            long timeStartWhile = System.currentTimeMillis();
            while(timeStartWhile + REQUEST_ABORT_TIMEOUT > System.currentTimeMillis()) {
                try {
                    Thread.sleep(50L);
                } catch (Exception e) {}
                if(result.length() > 0){
                    break;
                }
            }
            if(result.length() > 0){
                return result.toString();
            }
        } catch (IOException e) {
            LogUtils.e("sendGet Exception: "+e.getMessage());
            e.printStackTrace();
        } catch ( Throwable e ) {
            logger.log(Level.SEVERE, "error call service", e);
        }
        return "";
    }

    /**
     * The URL is the interstitial base plus "/" + srv + "/" + method. No headers or request method
     * are set, so the connection uses its defaults.
     */
    public String sendGetInterstitials( String srv, String method) {
        try {
            String adr = this.getBaseInterstitialURI() + "/" + srv + "/"
                    + method;
            URL url = new URL(adr);
            Log.d("ServiceCallJson", "sendGet() url: "+url);
            final StringBuffer result = new StringBuffer();
            final URL finalUrl = url;
            new Thread(()-> {
                HttpsURLConnection connection1 = null;
                HttpURLConnection connection2 = null;
                LogUtils.i("ServiceCallJson sendGetInterstitials new Thread url: "+finalUrl);
                // The same "https" substring test as in sendGet picks the connection type.
                if (finalUrl.toString().contains("https")) {
                    try {
                        connection1 = (HttpsURLConnection) finalUrl.openConnection();
                        connection1.connect();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(
                                connection1.getInputStream()));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();
                    } catch (IOException e) {
                        logger.log(Level.SEVERE, "could not get data for url:"+finalUrl,
                                e);
                        // As in sendGet, a space ends the caller's wait early, so an I/O failure
                        // returns " ", while other exceptions leave the buffer empty until the
                        // timeout.
                        result.append(" ");
                    } catch (Exception e) {
                        logger.log(Level.SEVERE, "could not get data for url:"+finalUrl,
                                e);
                    } finally {
                        connection1.disconnect();
                    }
                }else{
                    try {
                        connection2 = (HttpURLConnection) finalUrl.openConnection();
                        connection2.connect();
                        BufferedReader rd = new BufferedReader(new InputStreamReader(
                                connection2.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            result.append(line);
                        }
                        rd.close();
                    } catch (IOException e) {
                        logger.log(Level.SEVERE, "could not get data for url:"+finalUrl,
                                e);
                        result.append(" ");
                    } finally {
                        connection2.disconnect();
                    }
                }

            }).start();

            // Polls every 100 ms, up to 500 times within the 50-second limit.
            long timeStartWhile = System.currentTimeMillis();
            while(timeStartWhile + REQUEST_ABORT_TIMEOUT > System.currentTimeMillis()) {
                try {
                    Thread.sleep(100L);
                } catch (Exception e) {}
                if(result.length() > 0){
                    break;
                }
            }
            if(result.length() > 0){
                return result.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch ( Throwable e ) {
            logger.log(Level.SEVERE, "error call service", e);
        }
        return "";
    }

    private RequestResult sendPost(String service, String method,
                                   List<Object> params) {
        String jsonRequest = null;
        try {
            // A serialization failure leaves jsonRequest null, and a fresh RequestResult is
            // returned without contacting the server.
            jsonRequest = JsonUtils.toJsonString(params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if ((jsonRequest != null) && (!CommonUtils.isEmpty(jsonRequest))) {
            return sendPost(service, method, jsonRequest);
        }
        return new RequestResult();
    }

    @Override
    public RequestResult sendPost(String service, String method, String data) {
        isWorking = true;
        lastSendPost = System.currentTimeMillis();

        try {
            URL url;
            // Same URL rule as sendGet: only the "interstitial" service gets the rewritten base
            // URI.
            if (service.equals("interstitial")) {
                String adr = this.getBaseURI().replace("alfaGlobalPurchase", "alfaGlobalPurchaseClient") + "/services/" + service + "/"
                        + method;
                url = new URL(adr);

            } else {
                String adr = this.getBaseURI() + "/services/" + service + "/"
                        + method;
                url = new URL(adr);
            }
            AndroidUtils.getNetworkInfoForLog(MainActivity.instance);
            Log.d("ServiceCallJson", "sendPost() time: "+System.currentTimeMillis()+" url: "+url);
            // The worker writes resultCode into this object and fills resultBuff, while only the
            // calling thread copies the buffer into resultValue.
            final RequestResult result = new RequestResult();
            final StringBuffer resultBuff = new StringBuffer();
            final URL finalUrl = url;
            final String jsonFinal = data;
            final String finalService = service;
            final String finalMethod = method;

            new Thread(() -> {
                HttpsURLConnection connection1 = null;
                HttpURLConnection connection2 = null;
                isWorking = false;
                Thread.currentThread().setPriority(Thread.NORM_PRIORITY); // 5
                LogUtils.i("ServiceCallJson sendPost new ThreadID: "+Thread.currentThread().getId()+" url: "+finalUrl);
                if (finalUrl.toString().contains("https")) {
                    try {
                        connection1 = (HttpsURLConnection) finalUrl.openConnection();
                        connection1.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        connection1.setRequestProperty("accept", "application/json; charset=utf-8");
                        connection1.setRequestMethod("POST");
                        connection1.setRequestProperty("Accept-Charset", "UTF-8");
                        connection1.setDoOutput(true);
                        connection1.setUseCaches(false);
                        // The body has to be written before getResponseCode, because reading the
                        // response completes the request and the output stream can no longer be
                        // used.
                        connection1.connect();

                        OutputStreamWriter osw = new OutputStreamWriter(connection1.getOutputStream(), StandardCharsets.UTF_8);
                        BufferedWriter writer = new BufferedWriter(osw);
                        writer.write(jsonFinal);
                        writer.flush();
                        writer.close();

                        // The code is recorded before the body is read. For example, a 500
                        // response sets resultCode 500, then getInputStream throws, the
                        // IOException handler appends " ", and the caller returns a result with
                        // code 500 and value " ".
                        result.resultCode = connection1.getResponseCode();

                        BufferedReader reader = new BufferedReader(new InputStreamReader(
                                connection1.getInputStream(), StandardCharsets.UTF_8));
                        String line;
                        while ((line = reader.readLine()) != null) {
                            resultBuff.append(line);
                        }
                        reader.close();
                        isWorking = false;
                    } catch (SSLHandshakeException e) {
                        // handshake failed: repeat the request over plain http
                        Log.i("ServiceCallJson", "sendPost() url: "+finalUrl+" SSLHandshakeException: "+e.getMessage());
                        HttpURLConnection fallbackConnection = null;
                        try {
                            String adr;
                            if (finalService.equals("interstitial")) {
                                // Every "https" in the base URI becomes "http", the path is
                                // rebuilt the same way as for the first attempt, and the same JSON
                                // body is sent again.
                                adr = getBaseURI().replace("https", "http").replace("alfaGlobalPurchase", "alfaGlobalPurchaseClient")
                                        + "/services/" + finalService + "/" + finalMethod;
                            } else {
                                adr = getBaseURI().replace("https", "http") + "/services/" + finalService + "/" + finalMethod;
                            }
                            URL fallbackUrl = new URL(adr);
                            fallbackConnection = (HttpURLConnection) fallbackUrl.openConnection();
                            fallbackConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                            fallbackConnection.setRequestProperty("accept", "application/json; charset=utf-8");
                            fallbackConnection.setRequestMethod("POST");
                            fallbackConnection.setRequestProperty("Accept-Charset", "UTF-8");
                            fallbackConnection.setDoOutput(true);
                            fallbackConnection.setUseCaches(false);
                            fallbackConnection.connect();

                            OutputStreamWriter osw = new OutputStreamWriter(fallbackConnection.getOutputStream(), StandardCharsets.UTF_8);
                            BufferedWriter writer = new BufferedWriter(osw);
                            writer.write(jsonFinal);
                            writer.flush();
                            writer.close();

                            // As on the first attempt, the code is stored before the body is read,
                            // so an error status still records its code.
                            result.resultCode = fallbackConnection.getResponseCode();

                            try {
                                Log.i("ServiceCallJson", "sendPost() url: "+finalUrl+" resultCode: "+fallbackConnection.getResponseCode());
                            } catch (Exception e3) {}

                            BufferedReader reader = new BufferedReader(new InputStreamReader(
                                    fallbackConnection.getInputStream(), StandardCharsets.UTF_8));
                            String line;
                            while ((line = reader.readLine()) != null) {
                                resultBuff.append(line);
                            }
                            reader.close();
                            isWorking = false;
                        } catch (IOException e2) {
                            Log.d("ServiceCallJson", "sendPost() 1 could not get data for url: "+finalUrl+" Exception: "+e.getMessage());
                            logger.log(Level.SEVERE, "could not get data for url: "+finalUrl,
                                    e2);
                            // Ends the caller's wait early with " " when the fallback fails with
                            // an I/O error.
                            resultBuff.append(" ");
                            isWorking = false;
                        } catch (Exception e2) {
                            Log.d("ServiceCallJson", "sendPost() 2 could not get data for url: "+finalUrl+" Exception: "+e.getMessage());
                            logger.log(Level.SEVERE, "could not get data for url: "+finalUrl,
                                    e2);
                            isWorking = false;
                        } finally {
                            fallbackConnection.disconnect();
                            isWorking = false;
                        }
                    } catch (IOException e) {
                        logger.log(Level.SEVERE, "could not get data for url:"+finalUrl,
                                e);
                        Log.d("ServiceCallJson", "sendPost() 3 could not get data for url: "+finalUrl+" Exception: "+e.getMessage());
                        // A space is appended so the caller stops waiting and returns with
                        // whatever resultCode was recorded, or its default if the failure came
                        // before the response.
                        resultBuff.append(" ");
                        isWorking = false;
                    } catch (Exception e) {
                        Log.d("ServiceCallJson", "sendPost() 4 could not get data for url: "+finalUrl+" Exception: "+e.getMessage());
                        logger.log(Level.SEVERE, "could not get data for url:"+finalUrl,
                                e);
                        isWorking = false;
                    } finally {
                        connection1.disconnect();
                        isWorking = false;
                    }
                } else {
                    try {
                        connection2 = (HttpURLConnection) finalUrl.openConnection();

                        connection2.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        connection2.setRequestProperty("accept", "application/json; charset=utf-8");
                        connection2.setRequestMethod("POST");
                        connection2.setRequestProperty("Accept-Charset", "UTF-8");
                        connection2.setDoOutput(true);
                        connection2.setUseCaches(false);

                        connection2.connect();
                        OutputStreamWriter osw = new OutputStreamWriter(connection2.getOutputStream(), StandardCharsets.UTF_8);
                        BufferedWriter writer = new BufferedWriter(osw);
                        writer.write(jsonFinal);
                        writer.flush();
                        writer.close();

                        result.resultCode = connection2.getResponseCode();

                        try {
                            Log.i("ServiceCallJson", "sendPost() url: "+finalUrl+" resultCode: "+connection2.getResponseCode());
                        }catch(Exception e){
                            isWorking = false;
                        }
                        BufferedReader rd = new BufferedReader(new InputStreamReader(connection2.getInputStream(),StandardCharsets.UTF_8));
                        String line;
                        while ((line = rd.readLine()) != null) {
                            resultBuff.append(line);
                        }
                        rd.close();
                        isWorking = false;
                    } catch (IOException e) {
                        logger.log(Level.SEVERE, "could not get data for url:"+finalUrl,
                                e);
                        Log.d("ServiceCallJson", "sendPost() 5 could not get data for url: "+finalUrl+" Exception: "+e.getMessage());
                        // Ends the wait early; the returned result carries " " as its value.
                        resultBuff.append(" ");
                        isWorking = false;
                    } finally {
                        connection2.disconnect();
                        isWorking = false;
                    }
                }
            }).start();
            // The outer loop runs once: it either returns as soon as data arrives or clears
            // needRepeat after the timed wait. timeStartWhile is set only once, so a second pass
            // could not wait anyway.
            boolean needRepeat = true;
            long timeStartWhile = System.currentTimeMillis();
            while(needRepeat) {
                while(timeStartWhile + REQUEST_ABORT_TIMEOUT > System.currentTimeMillis()) {
                    try {
                        // With 200 ms steps the buffer is checked at most 250 times within the
                        // 50-second limit.
                        Thread.sleep(200L);
                    } catch (Exception e) {
                        isWorking = false;
                    }
                    if (resultBuff.length() > 0) {
                        LogUtils.i("ServiceCallJson sendPost new ThreadID: " + Thread.currentThread().getId() + " resultLen: " + resultBuff.length() + " thread done.");
                        isWorking = false;
                        break;
                    }
                }
                if (resultBuff.length() > 0) {
                    isWorking = false;
                    // resultValue is assigned only here, on the calling thread, from whatever the
                    // buffer holds at this moment.
                    result.resultValue = resultBuff.toString();
                    Log.d("ServiceCallJson", "sendPost() new ThreadID: "+Thread.currentThread().getId()+" resultLen: " + resultBuff.length() + " ready done");
                    return result;
                } else {
                    isWorking = false;
                    needRepeat = false;
                    // On timeout the loop ends and a new RequestResult is returned, so any
                    // resultCode the worker stored in this result is discarded.
                    Log.d("ServiceCallJson", "sendPost() new ThreadID: "+Thread.currentThread().getId()+" timeout");
                }
            }
        } catch (IOException e) {
            // Reached when building the URL fails on the calling thread; the worker's own
            // exceptions are handled inside the thread.
            isWorking = false;
            Log.d("ServiceCallJson", "sendPost() new ThreadID: "+Thread.currentThread().getId()+" IOException: "+e.getMessage());
            e.printStackTrace();
        } catch ( Throwable e ) {
            isWorking = false;
            Log.i("ServiceCallJson", "sendPost() new ThreadID: "+Thread.currentThread().getId()+" Throwable: "+e.getMessage());
            logger.log(Level.SEVERE, "sendPost()  error call service", e);
        }
        return new RequestResult();
    }

    @Override
    public void setGlobalPurchaseServer(String globalPurchaseServer) {
        ServiceCallJson.globalPurchaseServer = globalPurchaseServer;
    }

    /**
     * Sets the static base used only by sendGetInterstitials, and so by getInterstitials.
     */
    public void setGlobalPurchaseInterstitial(String globalPurchaseInterstitial) {
        ServiceCallJson.globalPurchaseInterstitial = globalPurchaseInterstitial;
    }
}
