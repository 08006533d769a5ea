/*
 * Holds a user identifier plus an optional password, "abono", app ID and flat key/value data list.
 * getMapData turns them into a nested map. Each constructor fills a different subset of fields.
 * The others keep their defaults: empty strings for password, abono and appId, and null for ident
 * and dataList. getMapData includes a field only when it passes its null or CommonUtils emptiness
 * check.
 */
package de.valdezo.android.purchase.call;

import de.zalrevex.inews.util.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserData {

    String ident;

    String password = "";

    String abono = "";

    /**
     * The list is kept as passed in. Even indexes hold keys and odd indexes hold their values.
     */
    List<String> dataList;

    String appId = "";

    public UserData(String ident, String password, String abono, List<String> dataList) {
        this.ident = ident;
        this.password = password;
        this.abono = abono;

        this.dataList = dataList;
    }

    public UserData(String ident, String password, String abono, String appId) {
        this.ident = ident;
        this.password = password;
        this.abono = abono;

        this.appId = appId;
    }

    public UserData(String ident, String password, List<String> dataList) {
        this.ident = ident;
        this.password = password;

        this.dataList = dataList;
    }

    public UserData(String ident, String password, String abono) {
        this.ident = ident;
        this.password = password;
        this.abono = abono;
    }

    public UserData(String ident, String password) {
        this.ident = ident;
        this.password = password;
    }

    public UserData(String ident, List<String> dataList) {
        this.ident = ident;
        this.dataList = dataList;
    }

    public UserData(String ident) {
        this.ident = ident;
    }

    String getAbono() {
        return abono;
    }

    String getAppId() {
        return appId;
    }

    public List<String> getDataList() {
        return dataList;
    }

    public String getIdent() {
        return ident;
    }

    /**
     * Returns {"user": {...}} with ident always present. Example: dataList ["a","1","b"] gives
     * "datalist" {"a":"1"}, because the loop stops at size - 1 and the unpaired trailing "b" is
     * dropped.
     */
    public Map<String, Object> getMapData() {
        Map<String, Object> mapData = new HashMap<>();
        Map<String, Object> userData = new HashMap<>();

        mapData.put("user", userData);
        userData.put("ident", getIdent());
        if (getPassword() != null && !CommonUtils.isEmpty(getPassword()))
            userData.put("password", getPassword());
        if (getAbono() != null && !CommonUtils.isEmpty(getAbono()))
            userData.put("abono", getAbono());

        // appId has no separate null test here. Its check relies only on CommonUtils.notEmpty.
        if (CommonUtils.notEmpty(appId))
            userData.put("appId", appId);

        if (getDataList() != null && getDataList().size() > 0) {

            Map<String, String> dataListMap = new HashMap<>();
            userData.put("datalist", dataListMap);

            // the list holds alternating keys and values
            for (int i = 0; i < getDataList().size() - 1; i += 2) {

                // The map is a HashMap, so when a key repeats, the later pair overwrites the
                // earlier value.
                dataListMap.put(getDataList().get(i), getDataList().get(i + 1));
            }

        }

        return mapData;
    }

    public String getPassword() {
        return password;
    }
}
