package de.valdezo.android.purchase.call;

import java.util.List;

/**
 * Request holder for a user ident and its data list. Both values are stored as passed.
 */
public class AccessData {

    String ident;
    
    List<String> dataList;

    /**
     * make a new object for the request
     * 
     * @param ident
     * @param dataList
     */
    public AccessData(String ident, List<String> dataList) {
        this.ident = ident;
        this.dataList = dataList;
    }

    /**
     * get the datalist of this object
     * 
     * @return List<String> dataList
     */
    public List<String> getDataList() {
        return dataList;
    }

    /**
     * get the user ident of the user
     * 
     * @return String ident
     */
    public String getIdent() {
        return ident;
    }
}
