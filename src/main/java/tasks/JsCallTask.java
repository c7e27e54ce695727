/*
 * A Runnable that evaluates a script in a PnWebView and ignores its result; a null web view makes
 * it do nothing.
 */
package tasks;

import com.pn.sdk.wrappWebview.PnWebView;

/**
 * Runs a script in the web view's page.
 */
public class JsCallTask implements Runnable {
    private final PnWebView webView;
    private final String script;

    public JsCallTask(PnWebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void run() {
        if (webView != null) {
            // evaluateJavascript must run on the main thread, which is why JsBridge posts this
            // task through TaskRunner.
            webView.evaluateJavascript(script, null);
        }
    }
}
