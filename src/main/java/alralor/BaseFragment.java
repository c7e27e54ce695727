/*
 * Hosts one web page in a PnWebView inside a fragment and connects that page to native behaviour.
 * onCreateView inflates the layout, settles billing, adds JsBridge under the name AlraLorNative
 * and may start feature-gated login helpers; onViewCreated then reads the url argument, registers
 * the page and calls loadPageUrl, which installs the WebView and Chrome clients before loading.
 * The clients route navigation through handleUrlOverride, replace main-frame network failures with
 * a bundled error page, and keep the window's close and back buttons in step with the current URL.
 * The flags receivedError, hiddenClose and closeVisible are shared between these callbacks and
 * onBackPressed, which uses them to decide whether back closes the activity. Term pages opened
 * with sdkOpenTerm also register a broadcast receiver that can finish the activity once terms are
 * agreed, and onDestroy unregisters it and blanks the WebView.
 */
package alralor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pn.sdk.R;
import com.pn.sdk.wrappWebview.PnWebView;

import util.ConfigReader;
import utils.DeviceUtils;
import util.Logger;

import core.AppContext;
import manager.PermissionManager;
import app.netease.NetEaseAuth;
import aliauth.AliAuthManager;
import bridge.JsBridge;
import backpress.ActivityStackUtils;
import backpress.BackHandler;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BackHandler so the hosting activity can offer back presses to onBackPressed first;
 * subclasses reach webView, rootView and listener through the protected fields.
 */
public class BaseFragment extends Fragment implements BackHandler {

    private static final String TAG = "AlraLor BaseFragment";

    protected PnWebView webView;
    protected View rootView;
    /**
     * Set in onViewCreated when AppContext.isAntiMisTouchUrl matches the page URL; while it is
     * true, onDestroy calls AppContext.resumeAntiMisTouch, so the pause ends with this fragment.
     */
    public boolean antiMisTouch;   //当前页面是暂停防沉迷功能页面

    protected FragmentNavigator listener;
    /**
     * Requested hiding of the close layout; updateCloseButton shows the layout for network pages
     * only while this is false, and showErrorPage resets it to false.
     */
    private boolean hiddenClose = false;
    /**
     * Set by showErrorPage and cleared by onPageStarted for any URL not containing error.html, so
     * it survives the error page's own load; onBackPressed checks it before anything else.
     */
    boolean receivedError = false;
    /**
     * Only stored by setBackEnabled and reported by isBackIntercepted; onBackPressed in this class
     * does not read it.
     */
    private boolean backEnabled = false;
    /**
     * Last value passed to setCloseVisible, recorded even when no window or layout is found; while
     * true, onBackPressed returns false and leaves the back press to its caller.
     */
    private boolean closeVisible = false;
    /**
     * Separate from TAG, which is the log tag; this one is only set and read through
     * setFragmentTag and getFragmentTag.
     */
    private String tag = "";

    /**
     * Schemes the WebView may load by itself; handleUrlOverride hands any other scheme, including
     * a null scheme from a URL without one, to handleIntentUrl or DeviceUtils.openUrl.
     */
    private final List<String> allowedSchemes = Arrays.asList("http", "https", "file");
    /**
     * Defaults to true, may be overridden by the openBilling argument and is forced false for
     * domestic builds; its value is passed by value into JsBridge in onCreateView, so later
     * changes never reach the bridge.
     */
    boolean billingEnabled = true;
    /**
     * Filled from the type argument in onCreateView; onViewCreated hides the close button when it
     * equals main, which works because onCreateView runs before onViewCreated in the fragment
     * lifecycle.
     */
    private String pageType = "";
    /**
     * Non-null only after registerTermReceiver; a second registration unregisters the previous
     * receiver first, and onDestroy unregisters it when an activity is still attached.
     */
    private BroadcastReceiver termReceiver;

    /**
     * 检查页面是否存在proceeBackNavigation函数
     */
    private void updateBackButton(View closeBtnLayout) {
        // 检查页面是否存在proceeBackNavigation函数
        Logger.i(TAG, "检查页面是否存在proceeBackNavigation函数");
        // The callback receives the script result as a JSON-encoded string, so the unquoted text
        // true appears only when AlraLor.proceeBackNavigation is a function; any other result
        // hides the back button. The callback runs after evaluation finishes, not before this
        // method returns.
        webView.evaluateJavascript("typeof AlraLor.proceeBackNavigation === 'function'", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Logger.i(TAG, "onReceiveValue: " + value);
                if ("true".equals(value)) {
                    Logger.i(TAG, "存在PnSDK.proceeBackNavigation函数,显示返回按钮");
                    closeBtnLayout.setVisibility(View.VISIBLE);
                } else {
                    Logger.i(TAG, "不存在PnSDK.proceeBackNavigation函数,隐藏返回按钮");
                    closeBtnLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取页面参数
     */
    private String getPageTarget() {
        String pageData;
        // Returns the empty string when arguments are missing, result is empty, the JSON is
        // invalid or it has no target key. Example: result {"target":"bugReport"} yields
        // bugReport, the value applyOrientation checks for.
        String target = "";

        // 获取URL&参数
        if (getArguments() == null) {
            Logger.e(TAG, "getPageType() , 获取页面参数失败，return");
            return target;
        }
        pageData = getArguments().getString("result");
        Logger.i(TAG, "页面接收到参数: " + pageData);

        if (TextUtils.isEmpty(pageData)) {
            return target;
        }

        try {
            JSONObject jsonObject = new JSONObject(pageData);
            // 检查'target'字段是否存在并获取其值
            if (jsonObject.has("target")) {
                // getString coerces a non-string target, such as a number, to its text form
                // instead of failing.
                target = jsonObject.getString("target");
                Logger.i(TAG, "target: " + target);
                return target;
            }
        } catch (JSONException e) {
            // A malformed result is only logged and falls through to the empty target.
            e.printStackTrace();
        }
        return target;
    }

    /**
     * 拦截intent , 用于引导没有安装的应用到应用商店进行安装。
     */
    private boolean handleIntentUrl(String url) {
        // This local tag is only a log prefix and shadows the tag field.
        String tag = "拦截intent";
        Logger.i(TAG, tag + " , url: " + url);

        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (url.startsWith("intent://")) {
            try {
                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                if (getActivity() != null) {
                    String packageName = intent.getPackage();
                    Logger.i(TAG, tag + ">>packageName: " + packageName);
                    PackageManager packageManager = getActivity().getPackageManager();
                    //判断packageName对应的包是否存在
                    Intent packageMatchedIntent = packageManager.getLaunchIntentForPackage(packageName);
                    // When a launch intent exists the app counts as installed, and the method
                    // returns false without starting anything, so the caller falls back to
                    // DeviceUtils.openUrl.
                    if (packageMatchedIntent != null) {
                        Logger.i(TAG, tag + ">>" + "应用已安装");
                    } else {
                        Logger.i(TAG, tag + ">>" + "应用未安装，跳转到应用商店");
                        //应用未安装，跳转到应用商店
                        if (!TextUtils.isEmpty(packageName)) {
                            String marketUrl = "market://details?id=" + packageName;
                            Intent intentStore = new Intent(Intent.ACTION_VIEW);
                            intentStore.setData(Uri.parse(marketUrl));
                            // If no activity handles market URLs, ActivityNotFoundException is
                            // caught below and the method returns false.
                            startActivity(intentStore);
                            return true;
                        }
                    }
                }
            } catch (URISyntaxException | ActivityNotFoundException e) {
                Logger.e(TAG, tag + ">>" + "发生异常：");
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 选择文件后返回
     */
    private void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        // 10000 is the request code openImageChooser passes to startActivityForResult.
        if (requestCode == 10000 && fileCallback != null) {
            // Results stay null for a cancelled pick or empty data, and null is what the WebView
            // receives for no selection.
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    // When both a clip list and a single data string are present, the single URI
                    // replaces the list built above.
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            fileCallback.onReceiveValue(results);
            // Cleared after one delivery so a later result with the same request code reaches no
            // stale page callback.
            fileCallback = null;
        }
    }

    /**
     * Held between onShowFileChooser and onActivityResult; a new chooser request replaces it
     * before any earlier result arrives.
     */
    private ValueCallback<Uri[]> fileCallback;

    /**
     * 加载页面url
     */
    private void loadPageUrl() {
        // 获取URL&参数
        if (getArguments() == null) {
            //不应该走到这里，前面判断好了
            Logger.e(TAG, "获取页面参数失败，return");
            return;
        }
        // Both values come from the fragment arguments; result is injected through setPageData
        // before loading, and getPageTarget parses the same string.
        String url = getArguments().getString("url");
        String resultParams = getArguments().getString("result");
        Logger.i(TAG, "loadurl: " + url + "\n resultParams:" + resultParams);

        // 注入参数
        webView.setPageData(resultParams);

        //设置WebView深色模式
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Both branches turn off the WebView's automatic darkening so page colours stay as
            // written; below API 29 nothing is set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Android 13 及以上版本
                webView.getSettings().setAlgorithmicDarkeningAllowed(false);
            } else {
                // Android 10-12（API 29-32）
                webView.getSettings().setForceDark(WebSettings.FORCE_DARK_OFF);
            }
        }

        // 设置WebView客户端
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Logger.i(TAG, "onPageStarted:  " + url);
                // error.html loads are excluded so the flag set by showErrorPage survives the
                // error page's own start; any other page clears it.
                if (!url.contains("error.html")) {
                    receivedError = false;
                }
                // Runs on every page start so the close and back buttons follow the page now
                // loading.
                updateCloseButton(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                Logger.e(TAG, "onReceivedError:getUrl: " + request.getUrl() + " isForMainFrame: " + request.isForMainFrame());
                // Stays empty below API 23, so the cache-miss check below never matches there.
                String errorInfo = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    errorInfo = error.getDescription().toString();
                    Logger.e(TAG, "onReceivedError:getErrorCode: " + error.getErrorCode() + " getDescription: " + errorInfo);
                }

                // A net::ERR_CACHE_MISS failure is only logged and never replaces the page.
                if (TextUtils.equals(errorInfo, "net::ERR_CACHE_MISS")) {
                    Logger.e(TAG, "onReceivedError: 特殊判断，不处理");
                    return;
                }

                // Only main-frame failures swap in the error page; failed subresources such as
                // images are just logged.
                if (request.isForMainFrame()) {
                    Logger.e(TAG, "加载url发生错误，打开提示页面");
                    showErrorPage(request, error);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = "";
                if (request != null && request.getUrl() != null) {
                    url = request.getUrl().toString();
                }
                Logger.i(TAG, "shouldOverrideUrlLoading url=" + (request != null ? request.getUrl().toString() : ""));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (request != null) {
                        String requestMsg = "getMethod:" + request.getMethod()
                                + " getRequestHeaders:" + request.getRequestHeaders()
                                + " isForMainFrame:" + request.isForMainFrame()
                                + " hasGesture:" + request.hasGesture();
                        Logger.i(TAG, "requestMsg info: " + requestMsg);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Logger.i(TAG, "request.isRedirect(): " + request.isRedirect());
                        }
                    }
                }

                // true stops the WebView from loading the URL because native code took it;
                // otherwise the default behaviour loads it in place.
                if (handleUrlOverride(url)) return true;
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        // 设置WebChromeClient
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // consoleMessage中描述的语句并不一定非得是错误的语句，也可以是一些打印调试语句。
                Logger.i(TAG, "onConsoleMessage 页面加载发生JS错误");
                if (consoleMessage != null) {
                    // Every console message is logged at error level whatever its own level, since
                    // the level is only part of the text.
                    String errorMsg = consoleMessage.messageLevel() + ":\"" + consoleMessage.message() + "\", source:" + consoleMessage.sourceId() + "(" + consoleMessage.lineNumber() + ")";
                    Logger.e(TAG, "js errorMsg: " + errorMsg);
                }
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
                // Stored for onActivityResult; returning true tells the WebView the chooser is
                // being handled and the callback will be answered.
                fileCallback = filePath;
                // fileChooserParams is not read, so the page's accept types don't narrow the
                // picker.
                openImageChooser();
                return true;
            }
        });

        //条款页面原生SDK打开，需要接收广播，更新webview状态
        if (getArguments() != null && getArguments().containsKey("sdkOpenTerm")) {
            Logger.i(TAG, "原生SDK打开条款url");
            boolean openTermWindow = getArguments().getBoolean("sdkOpenTerm");
            if (openTermWindow) {
                // The receiver is registered only when sdkOpenTerm is true and the URL contains
                // term.html or term_cn.html; onTermAgreed repeats these checks against the current
                // URL.
                if (url.contains("term.html") || url.contains("term_cn.html")) {
                    Logger.i(TAG, "原生SDK打开条款url，注册广播");
                    registerTermReceiver();
                }
            }
        }

        // 加载
        webView.loadUrl(url);

    }


    /**
     * Prepares data for the bundled error page and schedules it to load; called only for
     * main-frame failures that aren't cache misses.
     */
    private void showErrorPage(WebResourceRequest request, WebResourceError error) {
        Logger.e(TAG, "页面加载发生错误");
        this.hiddenClose = false;
        // Both flags are set before the network-URL check, so even a non-network failure makes
        // back close the activity.
        receivedError = true;

        String propData = "";
        String pageData = webView.getPageData();
        String referUrl = request.getUrl().toString();

        Logger.i(TAG, "referUrl: " + referUrl);
        // Only http and https failures switch to error.html; other schemes leave whatever the
        // WebView shows.
        if (!URLUtil.isNetworkUrl(referUrl)) {
            Logger.i(TAG, "不是网络请求，不显示error.html");
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String errorInfo = "getMethod:" + request.getMethod()
                    + "getRequestHeaders:" + request.getRequestHeaders()
                    + " isForMainFrame:" + request.isForMainFrame()
                    + " hasGesture:" + request.hasGesture();
            Logger.i(TAG, "error info: " + errorInfo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Logger.i(TAG, "request.isRedirect(): " + request.isRedirect());
            }
            Logger.i(TAG, "加载" + request.getUrl() + "发生错误1" + " getErrorCode：" + error.getErrorCode() + " getDescription:" + error.getDescription());
        }


        // Existing page data is kept and extended with refer; if it isn't JSON, a new object
        // holding only refer is used. Example: {"target":"bugReport"} failing on an https URL
        // becomes an object with both target and refer. A JSONException leaves propData empty.
        if (DeviceUtils.isJsonString(pageData)) {
            Logger.i(TAG, "pageData is jsonStr");
            try {
                // 转换为 JSON 对象
                JSONObject jsonObject = new JSONObject(pageData);
                //在当前的json对象中增加字段refer
                jsonObject.put("refer", referUrl);
                propData = jsonObject.toString(); // 这将输出 JSON 字符串
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.i(TAG, "pageData not jsonStr");
            JSONObject jsonObject = new JSONObject();
            try {
                //在当前的json对象中增加字段refer
                jsonObject.put("refer", referUrl);
                propData = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Logger.i(TAG, "页面加载发生错误，打开error页面 pageData: " + propData);

        // Replaces the page data handed to the original page, so error.html reads the new object.
        webView.setPageData(propData);
        Handler h = new Handler();
        // The load is posted 50 ms later on a Handler bound to the current thread's looper instead
        // of running inside the error callback; the null check covers onDestroy having cleared
        // webView in between.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl("file:///android_asset/alralor/ui/assets/html/pages/error.html");
                }
            }
        }, 50);
    }

    private void openImageChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        // Started from the fragment, so the result arrives in this fragment's onActivityResult
        // with code 10000.
        startActivityForResult(Intent.createChooser(intent, "Image Video Chooser"), 10000);
    }

    /**
     * 应用屏幕方向配置 bugReport界面 <portrait,landscape>
     */
    private void applyOrientation() {
        //对于bugReport界面 <portrait,landscape>
        String target = getPageTarget();
        // Only the bugReport target with custom_orientation set to portrait locks the screen;
        // landscape or any other value leaves orientation unchanged.
        if (TextUtils.equals(target, "bugReport")) {
            String customOrientation = ConfigReader.getValue("custom_orientation");
            Logger.i(TAG, "配置屏幕方向: " + customOrientation);
            if (TextUtils.equals(customOrientation, "portrait")) {
                //android 8 特殊处理
                if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O){
                    // On API level 26 the method returns without requesting portrait.
                    return;
                }

                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    private void setCloseVisible(boolean show) {
        // Recorded before the view lookups, so onBackPressed sees the requested state even when
        // the layout can't be found.
        closeVisible = show;
        if (getActivity() == null) {
            Logger.e(TAG, "关闭按钮>> " + "getActivity() is null,return!");
            return;
        }
        Window window = getActivity().getWindow();
        if (window == null) {
            Logger.e(TAG, "关闭按钮>> " + "window is null,return!");
            return;
        }
        //引入根布局
        View parentView = window.getDecorView();
        if (parentView == null) {
            Logger.e(TAG, "关闭按钮>> " + "decorView is null,return!");
            return;
        }

        // close_layout is looked up in the activity's decor view, not rootView, so the button
        // belongs to the hosting activity's layout.
        View closeBtnLayout = parentView.findViewById(R.id.close_layout);
        if (closeBtnLayout == null) {
            Logger.e(TAG, "关闭按钮>> " + "closeLayout is null,return!");
            return;
        }

        if (!show) {
            closeBtnLayout.setVisibility(View.GONE);
            Logger.i(TAG, "关闭按钮>> " + "不显示");
        } else {
            closeBtnLayout.setVisibility(View.VISIBLE);
            Logger.i(TAG, "关闭按钮>> " + "显示");
            // Showing the layout re-runs the JS check that toggles back_btn inside it.
            updateBackButton(closeBtnLayout.findViewById(R.id.back_btn));
        }
    }

    /**
     * 设置 Fragment 的标签。
     *
     * @param tag 要设置的标签
     */
    public void setFragmentTag(String tag) {
        this.tag = tag;
    }

    /**
     * 处理引导链接
     */
    protected boolean handleUrlOverride(String url) {
        // Returns true when the URL was handled natively and the WebView must not load it; empty
        // URLs and allowed schemes return false.
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                if ("intent".equals(uri.getScheme())) {
                    try {
                        Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
                        if (intent != null) {
                            // BROWSABLE plus a cleared component and selector limit the intent to
                            // activities that accept links from a browser, ignoring any explicit
                            // component named in the URL.
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);
                            ResolveInfo info = null;
                            PackageManager pm = null;
                            if (getActivity() != null) {
                                pm = getActivity().getPackageManager();
                                // MATCH_DEFAULT_ONLY resolves only activities that also declare
                                // the DEFAULT category; with no activity attached, info stays
                                // null.
                                info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            }
                            if (info != null) {
                                Logger.i(TAG, "ResolveInfo not null!");
                                getActivity().startActivity(intent);
                                return true;
                            }

                            // When nothing resolves, the intent's package is launched directly if
                            // its launch intent is visible; otherwise control falls through to the
                            // scheme check.
                            String packName = intent.getPackage();
                            if (!TextUtils.isEmpty(packName)) {
                                Logger.i(TAG, "packName: " + packName);
                                Intent packageNameIntent = null;
                                if (pm != null) {
                                    packageNameIntent = pm.getLaunchIntentForPackage(packName);
                                }
                                if (packageNameIntent != null) {
                                    getActivity().startActivity(packageNameIntent);
                                    return true;
                                } else {
                                    Logger.i(TAG, packName + "not install or not config queries!");
                                }
                            }
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, "parse intent has exception!");
                        e.printStackTrace();
                    }
                }
                // Unhandled intent URLs also land here because intent isn't an allowed scheme;
                // handleIntentUrl may send them to the store, and anything else, such as tel: or
                // mailto:, goes to DeviceUtils.openUrl and is reported as handled.
                if (!allowedSchemes.contains(uri.getScheme())) {
                    // 拦截intent , 用于引导没有安装的应用到应用商店进行安装。
                    if (handleIntentUrl(url)) {
                        Logger.i(TAG, "拦截intent成功!");
                        return true;
                    }
                    DeviceUtils.openUrl(getActivity(), url, true);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 关闭按钮
     */
    public void updateCloseButton(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Logger.i(TAG, "showCloseBtnLayout , url: " + url);
        Window window = null;
        if (getActivity() != null) {
            window = getActivity().getWindow();
        }
        if (window == null) {
            Logger.e(TAG, "showCloseBtnLayout() , window is null , return!");
            return;
        }
        //引入根布局
        View parentView = window.getDecorView();
        if (parentView == null) {
            Logger.e(TAG, "showCloseBtnLayout() , parentView is null , return!");
            return;
        }

        if (URLUtil.isAssetUrl(url)) {
            Logger.i(TAG, "加载本地页面，不显示关闭按钮: " + url);
            setCloseVisible(false);
        } else {
            //默认显示关闭按钮
            Logger.i(TAG, "加载url  默认显示软按钮");
            // close_btn is still updated below even when hiddenClose has just hidden its layout.
            setCloseVisible(!hiddenClose);
            View closeView = parentView.findViewById(R.id.close_btn);
            if (closeView == null) {
                Logger.e(TAG, "showCloseBtnLayout() , closeView is null , return!");
                return;
            }
            // INVISIBLE hides the close button but keeps its space in the layout, unlike GONE.
            if (url.contains("disable_close_btn")) {
                closeView.setVisibility(View.INVISIBLE);
            } else {
                closeView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 获取PnWebView实例。
     *
     * @return PnWebView实例
     */
    public PnWebView getPnWebview() {
        return webView;
    }

    /**
     * 获取FragmentNavigator实例。
     *
     * @return FragmentNavigator实例
     */
    public FragmentNavigator getNavigator() {
        return listener;
    }

    /**
     * 获取当前Fragment的标签。
     *
     * @return 当前Fragment的标签
     */
    public String getFragmentTag() {
        return tag;
    }

    /**
     * 判断是否启用了返回功能。
     *
     * @return 如果启用了返回功能，则返回true；否则返回false
     */
    public boolean isBackIntercepted() {
        return backEnabled;
    }

    /**
     * 判断是否隐藏了关闭按钮。
     *
     * @return 如果隐藏了关闭按钮，则返回true；否则返回false
     */
    public boolean isHiddenClose() {
        return hiddenClose;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, "onActivityResult");

        //回调处理
        if (requestCode == 10000 && fileCallback != null) {
            onFileChooserResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true when the press was consumed. Order matters: the error state closes the
        // activity first, then local or close-disabled pages do, then a visible close layout
        // returns false, and only otherwise ActivityStackUtils decides.
        Logger.d(TAG, "onBackPressed()" + toString());

        //优先处理系统错误页面
        if (receivedError) {
            Logger.i(TAG, "onBackPressed() isReceivedError.");
            DeviceUtils.closeActivity(getActivity());
            return true;
        }

        String currentUrl = webView.getUrl();
        // getUrl can be null before anything has loaded; the empty string then fails both checks
        // below.
        if (currentUrl == null) {
            currentUrl = "";
        }
        Logger.i(TAG, "currentUrl:" + currentUrl);

        //应用内本地页面或者者配置了不显示关闭按钮的页面，按返回需要关闭当前页面
        if (currentUrl.startsWith("file:///") || currentUrl.contains("disable_close_btn")) {
            Logger.i(TAG, "onBackPressed() currentUrl.startsWith(file:///) || currentUrl.contains(disable_close_btn) ");
            DeviceUtils.closeActivity(getActivity());
            return true;
        }

        // With the close layout showing, the press is not consumed here and the caller handles it.
        if (closeVisible) {
            Logger.i(TAG, "onBackPressed() canBack.");
            return false; // 处理返回事件
        }
        return ActivityStackUtils.handleBack(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.i(TAG, "onCreateView()");
        // Inflated with a null parent, so layout params from the container are not applied to
        // rootView.
        rootView = inflater.inflate(R.layout.fragment_base, null);

        webView = rootView.findViewById(R.id.web_view);
        webView.setBackgroundColor(Color.TRANSPARENT);

        if (getArguments() != null && getArguments().containsKey("openBilling")) {
            billingEnabled = getArguments().getBoolean("openBilling");
        }
        // A domestic build overrides the openBilling argument, so billing is off there whatever
        // was passed.
        if (DeviceUtils.isDomesticBuild()) {
            Logger.w(TAG, "当前是国内包（region==cn），不初始化mBillingManager");
            // 国内版不需要内购
            billingEnabled = false;
        }

        // Page scripts reach the bridge as AlraLorNative; it gets the activity attached at view
        // creation and this fragment.
        webView.addJavascriptInterface(new JsBridge(getActivity(), this, billingEnabled), "AlraLorNative");

        if (getArguments() != null && getArguments().containsKey("type")) {
            pageType = getArguments().getString("type");
            Logger.i(TAG, "页面类型：" + pageType);

            // The login helpers start only for the main page type and only when their feature
            // flag, atauth or ntauth, is present.
            if (TextUtils.equals(pageType, "main")) {
                //初始化阿里一键登录
                if (DeviceUtils.hasFeature("atauth")) {
                    Logger.i(TAG, "初始化阿里一键登录");
                    AliAuthManager.init(getContext(), null, PermissionManager.getPermissions());
                }

                if (DeviceUtils.hasFeature("ntauth")) {
                    Logger.i(TAG, "初始化网易一键登录");
                    try {
                        NetEaseAuth auth = NetEaseAuth.getInstance(getContext());
                        if (auth != null) {
                            auth.start();
                        }
                    } catch (Error error) {
                        Logger.i(TAG, "初始化网易一键登录发生错误");
                        error.printStackTrace();
                    }

                }
            }
        }

        // Reads the result argument through getPageTarget, so it needs no state from the steps
        // above.
        applyOrientation();

        return rootView;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, "onDestroy()");
        super.onDestroy();

        //检查页面状态，若页面处于防沉迷暂停状态，则恢复防沉迷状态
        if (antiMisTouch) {
            Logger.i(TAG, "当前处于暂停防沉迷功能状态，检查是否需要恢复防沉迷...");
            // Undoes the pause taken in onViewCreated for URLs matched by
            // AppContext.isAntiMisTouchUrl.
            AppContext.resumeAntiMisTouch();
        }

        if (termReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(termReceiver);
        }

        if (webView != null) {
            // Stops loading and detaches the client so callbacks such as showErrorPage stop, wipes
            // history and cache, loads about:blank, then drops the reference; code running later
            // must null-check webView. clearCache(true) also removes disk files, and the WebView
            // cache is shared by the whole app.
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView = null;
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.i(TAG, "onViewCreated()");

        if (TextUtils.equals(pageType, "main")) {
            // setHiddenClose applies the visibility through runOnUiThread, which runs at once when
            // already on the main thread.
            setHiddenClose(true);
        }

        // 获取URL&参数
        if (getArguments() == null) {
            Logger.e(TAG, "获取页面参数失败，页面显示空白！return");
            return;
        }
        String url = getArguments().getString("url");

        //当前页面的url满足条件时，暂停防沉迷功能
        if (AppContext.isAntiMisTouchUrl(url)) {
            Logger.i(TAG, "暂停防沉迷功能");
            // Stays true until onDestroy, which resumes the paused behaviour.
            antiMisTouch = true;
        }

        //注册当前正在加载页面的url地址
        DeviceUtils.registerPage(this, url);

        //加载页面url
        loadPageUrl();
        // Restoring happens after loadPageUrl has already issued loadUrl for the argument URL.
        if (savedInstanceState != null) {
            //恢复页面状态
            webView.restoreState(savedInstanceState);
        }
    }

    /**
     * Called from termReceiver. Finishes the activity only when the current URL is still a term
     * page, sdkOpenTerm is true and the parent FragmentManager holds exactly one fragment;
     * AppContext.termFinished is set before finishing.
     */
    public void onTermAgreed() {
        if (webView != null) {
            String url = webView.getUrl();
            if (url.contains("term.html") || url.contains("term_cn.html")) {
                Logger.i(TAG, "同意条款后，判断当前是条款页面");
                if (getArguments() != null && getArguments().containsKey("sdkOpenTerm")) {
                    boolean openTermWindow = getArguments().getBoolean("sdkOpenTerm");
                    if (openTermWindow) {
                        Logger.i(TAG, "同意条款后，判断当前是原生SDK打开的条款页面");
                        List<Fragment> fragments = getParentFragmentManager().getFragments();
                        if (fragments != null && fragments.size() == 1){
                            Logger.i(TAG, "同意条款后，判断当前是原生SDK打开的条款页面并且只有这一层页面，关闭该条款的Activity" + fragments.get(0).getActivity());
                            AppContext.termFinished = true;
                            fragments.get(0).getActivity().finish();
                        }
                    }
                }
            }
        }
    }

    public void registerTermReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AlraLorTermNotification");
        Logger.i(TAG, "注册PnSDKTermNotification接收器");
        // A previous receiver is removed first so at most one is registered through this field.
        if (termReceiver != null) {
            getActivity().unregisterReceiver(termReceiver);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this
            // receiver.
            getActivity().registerReceiver(termReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Logger.i(TAG, "AlraLorTermNotification onReceive");
                    if(TextUtils.equals(intent.getAction(), "AlraLorTermNotification")) {
                        onTermAgreed();
                    }
                }
            }, intentFilter,Context.RECEIVER_NOT_EXPORTED);
        }else{
            getActivity().registerReceiver(termReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Logger.i(TAG, "AlraLorTermNotification onReceive");
                    if(TextUtils.equals(intent.getAction(), "AlraLorTermNotification")) {
                        onTermAgreed();
                    }
                }
            }, intentFilter);
        }
    }

    /**
     * 设置是否启用返回功能。
     *
     * @param enabled 是否启用返回功能
     */
    public void setBackEnabled(boolean enabled) {
        // Only stored; isBackIntercepted reports it back.
        this.backEnabled = enabled;
    }

    /**
     * 设置是否隐藏周围的页面关闭按钮。
     *
     * @param hidden 是否隐藏页面关闭按钮
     */
    public void setHiddenClose(boolean hidden) {
        // The flag is stored even with no activity attached, so updateCloseButton applies it on
        // the next page start.
        this.hiddenClose = hidden;
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> this.setCloseVisible(!hidden));
        } else {
            Logger.e(TAG, "setHiddenClose(), getActivity is null!");
        }
    }

    /**
     * 设置FragmentNavigator监听器。
     *
     * @param listener FragmentNavigator监听器
     */
    public void setListener(FragmentNavigator listener) {
        // Returned unchanged by getNavigator; nothing in this class calls it.
        this.listener = listener;
    }
}
