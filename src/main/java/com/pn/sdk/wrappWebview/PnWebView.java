package com.pn.sdk.wrappWebview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The SDK's web view: it holds the data given to its page, which the page reads through
 * AlraLorNative.getPageData().
 */
public class PnWebView extends WebView {
    private String pageData;

    public PnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    public void setPageData(String pageData) {
        this.pageData = pageData;
    }

    public String getPageData() {
        return pageData;
    }
}
