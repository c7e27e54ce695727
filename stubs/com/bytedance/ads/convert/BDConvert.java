// Stand-in for ByteDance's conversion SDK (not served here).
package com.bytedance.ads.convert;

import android.content.Context;

import com.bytedance.applog.AppLog;

public class BDConvert {
    private static final BDConvert instance = new BDConvert();
    public AppLog appLog;

    public static BDConvert getInstance() {
        return instance;
    }

    /**
     * Only keeps appLog, unlike the ByteDance SDK, which starts conversion tracking here.
     */
    public void init(Context context, AppLog appLog) {
        this.appLog = appLog;
    }
}
