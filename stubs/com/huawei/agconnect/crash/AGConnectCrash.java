// Stand-in for Huawei's crash service (not served here).
package com.huawei.agconnect.crash;

public class AGConnectCrash {
    private static final AGConnectCrash instance = new AGConnectCrash();
    public String userId;

    public static AGConnectCrash getInstance() {
        return instance;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
