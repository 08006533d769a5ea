package de.valdezo.android.purchase.call;

import java.util.List;

/**
 * Request holder for a user ident, app id, device type and purchase list. Each inner list is one
 * purchase. All values are stored exactly as passed, without checks.
 */
public class PurchaseData {

    String ident;
    String appid;
    String deviceType;
    List<List<String>> purchaseList;

    /**
     * get an new object with the userident, app identifier, device type string and the list of
     * purchases
     * 
     * @param ident String
     * @param appid String
     * @param deviceType String
     * @param purchaseList List
     */
    public PurchaseData(String ident, String appid, String deviceType, List<List<String>> purchaseList) {
        this.ident = ident;
        this.appid = appid;
        this.deviceType = deviceType;
        this.purchaseList = purchaseList;
    }

    /**
     * @return the app id (system unique id of the app on the system)
     */
    public String getAppid() {
        return appid;
    }

    /**
     * @return string of device type
     */
    public String getDeviceType() {
        return deviceType;
    }

    /**
     * @return user ident
     */
    public String getIdent() {
        return ident;
    }

    /**
     * @return List with purchases
     */
    public List<List<String>> getPurchaseList() {
        return purchaseList;
    }
}
