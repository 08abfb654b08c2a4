/*
 * One process-wide instance holds the channel's SDK code and name and the signed-in uid. Every
 * channel shares it, and WeltaNiaChannel writes it during init, login and logout.
 */
package com.weltania.android.bean;

/**
 * SDK 状态
 */
public class WeltaNiaState {

    private static final WeltaNiaState INSTANCE = new WeltaNiaState();

    public static WeltaNiaState getInstance() {
        return INSTANCE;
    }

    /**
     * All three start as null, and uid returns to null on logout.
     */
    private String sdkCode, sdkName, uid;

    public String getSdkCode() {
        return sdkCode;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getUid() {
        return uid;
    }

    public void setSdkCode(String sdkCode, String sdkName) {
        this.sdkCode = sdkCode;
        this.sdkName = sdkName;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
