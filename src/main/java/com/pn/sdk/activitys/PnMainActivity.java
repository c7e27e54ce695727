/*
 * Hosts the SDK's web pages as fragments in one container and routes incoming intents to them.
 * onCreate reads the intent's "type" extra to open a web fragment, leaves SMS, e-mail and
 * permission pages to onResume, treats a data URI whose scheme contains "alralor" as a deeplink,
 * and otherwise shows the login page. A back press goes first to JavaScript in the topmost visible
 * BaseFragment; when performNativeBack runs, native handling tries stack interception, then web
 * history, then the default back. Permission and activity results are forwarded to the permission
 * manager and login helpers, one passport receiver is kept registered from onResume until
 * onDestroy, and the close button is refreshed whenever a fragment view is destroyed.
 */
package com.pn.sdk.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.pn.sdk.R;
import com.pn.sdk.wrappWebview.PnWebView;

import app.login.FacebookHelper;
import app.login.GoogleHelper;
import app.login.NativeBridge;
import app.login.TapUpdateHelper;

import results.ExtraResultHandler;
import app.feature.FeatureFlags;
import results.ResultRouter;

import utils.DeviceTypeChecker;
import utils.DeviceUtils;
import utils.ErrorReporter;
import util.ConfigReader;
import util.Logger;
import utils.PrefsStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import tasks.JsCallTask;
import tasks.TaskRunner;

import app.launcher.AppLauncher;

import alralor.BaseFragment;
import alralor.FragmentArgs;
import alralor.FragmentNavigator;
import alralor.PaymentFragment;
import alralor.PermissionFragment;

import base.BaseActivity;
import base.WebViewLayoutHelper;

import manager.PermissionManager;

import core.AppContext;

import backpress.ActivityStackUtils;

/**
 * 使用fragment完成界面跳转
 */

public class PnMainActivity extends BaseActivity  {

    private static final String TAG = "AlraLor PnMainActivity";
    /**
     * Only read and written through isActivityReady and setActivityReady; nothing in this class
     * sets it, so it stays false until another caller does.
     */
    private boolean activityReady = false;
    /**
     * The receiver registered by the most recent onResume, kept so the next onResume and onDestroy
     * can unregister it.
     */
    private BroadcastReceiver passportReceiver;
    /**
     * Permissions that were denied while the system still allowed a rationale, collected during
     * this activity's life; a later denial without rationale for one of them counts as permanent.
     */
    private List<String> deniedPermissions = new ArrayList<>();

    /**
     * Holds the fragments that FragmentNavigator shows and that the close button and
     * refreshCloseButton look up by id.
     */
    FrameLayout fragmentContainer;
    RelativeLayout contentLayout;
    Button backButton;
    Button closeButton;


    /**
     * Order matters: views are bound first, then notch and layout setup, button listeners and
     * fragment callbacks, so these are in place before any fragment is shown by the type dispatch
     * or the login fallback at the end.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pnmain_activity);
        fragmentContainer = findViewById(R.id.alralor_activity_fragment_container);
        contentLayout = findViewById(R.id.alralor_layout_activity_content);
        backButton = findViewById(R.id.back_btn);
        closeButton = findViewById(R.id.close_btn);

        // Runs before the layout helper so the inset lookup is queued on the decor view early; it
        // returns at once in portrait.
        checkNotchHeight();

        // The input-page height helper is attached only in landscape; portrait layouts are left as
        // they are.
        if(DeviceUtils.getOrientation(this) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            Logger.debug(TAG,"\u8f93\u5165\u6846\u9875\u9762\u81ea\u9002\u5e94\u9ad8\u5ea6");
            WebViewLayoutHelper.attach(PnMainActivity.this);
        }

        // Both buttons are null-checked, so a layout variant without them still creates the
        // activity.
        if(backButton != null){
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug(TAG, "\u70b9\u51fb\u8fd4\u56de\u6309\u94ae");
                    // Goes through the overridden onBackPressed, so the on-screen back button is
                    // also sent to JavaScript first.
                    onBackPressed();
                }
            });
        }

        if(closeButton != null){
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on a button that is not visible are dropped, so a hidden close button
                    // cannot remove a fragment.
                    if (v.getVisibility() != View.VISIBLE) {
                        Logger.debug(TAG, "\u4e0d\u663e\u793a\u5173\u95ed\u6309\u94ae\u3002");
                        return;
                    }
                    // The removal is deferred through TaskRunner rather than done inside the click
                    // handler.
                    TaskRunner.post(new Runnable() {
                        @Override
                        public void run() {
                            // The current page is whatever fragment occupies the container at the
                            // moment the task runs, not at click time.
                            Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.alralor_activity_fragment_container);
                            if(curFragment == null){
                                Logger.error(TAG,"curFragment is null , return!");
                                return;
                            }
                            if(curFragment instanceof BaseFragment){
                                BaseFragment baseFragment = (BaseFragment) curFragment;
                                Logger.debug(TAG, "closeBtn , close start...");
                                FragmentNavigator fragmentNavigator = baseFragment.getNavigator();
                                if(fragmentNavigator != null){
                                    Logger.trace(TAG, "closeBtn , \u5173\u95ed Fragment: " + baseFragment+ "before, fragments num:"+fragmentNavigator.count());
                                    // Removing the fragment lowers the navigator's count; at zero
                                    // the navigator itself is closed, otherwise the fragment now
                                    // on top decides whether the close button shows.
                                    fragmentNavigator.remove(baseFragment);
                                    Logger.trace(TAG, "closeBtn , after, fragments num:"+fragmentNavigator.count());
                                    if(fragmentNavigator.count() == 0){
                                        Logger.debug(TAG, "closeBtn , close \u5173\u95ed\u9875\u9762");
                                        fragmentNavigator.close();
                                    }else {
                                        refreshCloseButton();
                                    }
                                }
                                Logger.debug(TAG, "closeBtn , close end.");
                            }else{
                                Logger.error(TAG,"curFragment is not BaseFragment , return!");
                            }
                        }
                    });
                }
            });
        }

        // Registered before any fragment is shown, so the first fragment's view destruction
        // already triggers refreshCloseButton.
        registerFragmentCallbacks();

        // Dispatch on the "type" extra: each matching branch returns, so at most one page is
        // opened, and only intents with no matching type reach the deeplink check.
        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("type");
            Bundle bundle = intent.getBundleExtra("bundle");

            Logger.debug(TAG, "\u6253\u5f00\u9875\u9762\u7c7b\u578b\uff1a" + type);

            // The "payment", "userCenter", "bugReport", "openService", "appreview", "requestLogin"
            // and "openUrl" types all open the same BaseFragment with the bundle the caller
            // passed, which may be null.
            if(TextUtils.equals(type, "payment")){
                openWebFragment(bundle);
                return;
            }

            if(TextUtils.equals(type, "userCenter") || TextUtils.equals(type, "bugReport")){
                openWebFragment(bundle);
                return;
            }

            if(TextUtils.equals(type, "openService")){
                openWebFragment(bundle);
                return;
            }

            if(TextUtils.equals(type, "storereview")){
                // The caller's bundle is discarded and replaced by one that points at the packaged
                // review page asset.
                bundle = new Bundle();
                bundle.putString("url", "file:///android_asset/alralor/ui/assets/html/pages/storereview.html");
                openWebFragment(bundle);
                return;
            }

            if(TextUtils.equals(type, "appreview")){
                openWebFragment(bundle);
                return;
            }

            if (TextUtils.equals(type, "requestLogin")) {
                openWebFragment(bundle);
                return;
            }

            // SMS, e-mail and permission pages are opened in onResume()
            if (TextUtils.equals(type, "requestSmsLogin")) {
                return;
            }

            if (TextUtils.equals(type, "requestEmailLogin")) {
                return;
            }

            if (TextUtils.equals(type, "permisssion")) {
                return;
            }

            if (TextUtils.equals(type, "openUrl")) {
                openWebFragment(bundle);
                return;
            }

            // Reached when the type is null or unmatched; the intent data is then examined as a
            // deeplink.
            Logger.debug(TAG, "dataString: " + intent.getDataString());
            Uri data = intent.getData();
            if (data != null) {
                String scheme = data.getScheme();
                Logger.debug(TAG, "scheme: " + scheme + "  host\uff1a" + data.getHost());
                // A substring test, so any scheme containing "alralor" is accepted, and a null
                // scheme is skipped and falls through to the login page.
                if (scheme != null && scheme.contains("alralor")) {
                    Logger.debug(TAG, "start launchIntent by deeplink!");
                    // A URI without the action, productIdentifier or authorizeIntent markers just
                    // brings up the app's launcher activity; this activity returns without
                    // finishing and without showing a fragment.
                    if (shouldLaunchApp(data.toString())) {
                        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                        startActivity(launchIntent);
                        return;
                    }
                    // Update links are handled before authorize and purchase links; when handled,
                    // this method stops here and handleTapUpdate decides whether to finish.
                    if (handleTapUpdate(data.toString())) {
                        Logger.debug(TAG, "\u6267\u884cTap\u66f4\u65b0\u6e38\u620f\uff0creturn!");
                        return;
                    }
                    String uriStr = data.toString();
                    // For an authorize link while logged out, the launcher activity is started
                    // first so the user can log in; handleDeeplink then stores the link as
                    // pending.
                    if (!TextUtils.isEmpty(uriStr) && uriStr.contains("authorizeIntent") && !PermissionManager.isLoggedIn()) {
                        Logger.debug(TAG, "authorizeIntent,\u672a\u767b\u5f55,\u5524\u8d77\u5e94\u7528");
                        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
                    }
                    handleDeeplink(data.toString());
                    // Every other alralor deeplink is handed to handleDeeplink and the activity
                    // finishes, so no page of its own is shown.
                    finish();
                    return;
                }
            }
        }

        // Fallback for a null intent, an unmatched type without data, or data whose scheme does
        // not contain "alralor".
        showLoginFragment();
    }

    /**
     * Works only in landscape; the lookup is posted to the decor view because root window insets
     * are not available until the view is attached, and getRootWindowInsets returns null before
     * then.
     */
    private void checkNotchHeight(){

        try {
         if(DeviceUtils.getOrientation(this) != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
             Logger.debug(TAG,"\u7ad6\u5c4f\u4e0d\u9700\u8981\u83b7\u53d6\u5218\u6d77\u9ad8\u5ea6");
             return;
         }
            final View decorView = getWindow().getDecorView();
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    DisplayCutout displayCutout;
                    int sdkInt = Build.VERSION.SDK_INT;
                    // On API 23 to 27 the insets are read but no cutout API exists, so nothing is
                    // stored and any earlier "safeInsetLeft" value stays.
                    if (sdkInt >= Build.VERSION_CODES.M/*API 23*/) {
                        WindowInsets rootWindowInsets = decorView.getRootWindowInsets();
                        if (rootWindowInsets == null) {
                            Logger.debug(TAG,"\u672a\u83b7\u5f97\u5218\u6d77\u9ad8\u5ea6\uff1a0");
                            return;
                        }
                        if (sdkInt >= Build.VERSION_CODES.P/*API 28*/) {
                            displayCutout = rootWindowInsets.getDisplayCutout();
                            if (displayCutout != null) {
                                List<Rect> rects = displayCutout.getBoundingRects();
                                // A cutout counts as present only when it reports at least one
                                // bounding rectangle; otherwise nothing is stored.
                                if (rects != null && rects.size() != 0) {
                                    // The stored value is the left safe inset in pixels, so on a
                                    // device rotated with the cutout on the right side it is 0.
                                    int notchHeight = displayCutout.getSafeInsetLeft();
                                    PrefsStore.put("safeInsetLeft",notchHeight);
                                    Logger.debug(TAG,"\u83b7\u5f97\u5218\u6d77\u9ad8\u5ea6\uff1a"+ notchHeight);
                                } else {
                                    Logger.debug(TAG,"rects==null || rects.size()==0,\u4e0d\u662f\u7f3a\u53e3\u5c4f");
                                }
                            } else {
                                Logger.debug(TAG,"\u6ca1\u83b7\u5f97\u5218\u6d77\u9ad8\u5ea6\uff1a0");
                            }
                        }
                    }
                }
            });
        }catch (Exception e){
            // Covers failures while reading the orientation or posting to the decor view; the
            // posted Runnable runs later, after this block has finished.
            Logger.debug(TAG,"\u83b7\u53d6\u5218\u6d77\u9ad8\u5ea6\u53d1\u751f\u5f02\u5e38\uff1a0");
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    /**
     * Runs on every resume, including the first after onCreate, so the intent-driven pages here
     * are shown once the activity is visible; the extras are cleared afterwards so a later resume
     * does not open them again.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A new receiver is registered on every resume; registerPassportReceiver unregisters the
        // previous one first.
        registerPassportReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.equals(intent.getAction(), "AlraLorPassportNotification")) {
                }
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            String type = intent.getStringExtra("type");
            // A permission page opens only when "extra" equals "sdk"; any other value leaves the
            // intent untouched and falls through to the SMS and e-mail checks.
            if (TextUtils.equals(type, "permisssion")) {
                String extra = intent.getStringExtra("extra");
                if (TextUtils.equals("sdk", extra)) {
                    showPermissionFragment();
                    // Clearing the extra instead of the type means a later resume still sees the
                    // permission type but skips it because the extra no longer matches.
                    intent.putExtra("extra", "");
                    return;
                }
            }

            if (TextUtils.equals(type, "requestSmsLogin")) {
                showSmsLoginFragment();
                // Clearing the type stops the SMS page from being added again on the next resume.
                intent.putExtra("type", "");
            }

            if (TextUtils.equals(type, "requestEmailLogin")) {
                showEmailLoginFragment();
                intent.putExtra("type", "");
            }
        }

    }

    /**
     * Only request code 50001 is handled and only the first permission and result are read. Trace:
     * granted reports 0 to onResult; denied with a rationale allowed adds the permission to
     * deniedPermissions, records it and reports -1; denied without rationale and never denied
     * before records it and reports -1; denied without rationale after an earlier denial reports
     * 100 and marks it permanent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean displayRationale = false;
        Logger.debug(TAG, "\u63a5\u53d7\u6743\u9650\u8bf7\u6c42\u7ed3\u679c\uff1a");
        if(requestCode != 50001){
            return;
        }
        if (permissions == null || permissions.length == 0) {
            Logger.error(TAG, "\u60a8\u6536\u5230\u7a7a\u7684\u6743\u9650\u6570\u7ec4\uff0c\u89c6\u4e3a\u53d6\u6d88\u3002");
            return;
        }
        if (grantResults == null || grantResults.length == 0) {
            Logger.error(TAG, "\u60a8\u6536\u5230\u7a7a\u7684\u7ed3\u679c\u6570\u7ec4\uff0c\u89c6\u4e3a\u53d6\u6d88\u3002");
            return;
        }
        // Below API 23 a denial skips all rationale bookkeeping and is reported straight to
        // onResult with the raw result code.
        if (grantResults[0] == PackageManager.PERMISSION_DENIED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The system returns false here both for a first-time denial and for a "don't ask
                // again" denial; the earlier-denial checks below tell the two apart.
                displayRationale = shouldShowRequestPermissionRationale(permissions[0]);

                if (displayRationale) {
                    Logger.debug(TAG, "\u8bf7\u6c42\u6743\u9650\u88ab\u62d2\u7edd");
                    deniedPermissions.add(permissions[0]);
                }

                // Checks the permission manager's stored record as well as this activity's list,
                // so a denial from an earlier activity instance also counts.
                boolean deniedBefore = PermissionManager.getInstance().isDenied(permissions[0]);
                if (!displayRationale && (deniedPermissions.contains(permissions[0]) || deniedBefore)) {
                    Logger.debug(TAG, "\u5df2\u7ecf\u7981\u6b62\u6743\u9650");
                    PermissionManager.getInstance().onResult(permissions[0], 100 );
                    PermissionManager.getInstance().markPermanentlyDenied(permissions[0]);
                    if (TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
                        // For the notification permission a flag is stored so that the request is
                        // treated as finished after a permanent denial.
                        PrefsStore.put("request_notification_over", Boolean.TRUE);
                    }
                    return;
                } else{
                    // A first denial without rationale, or one with rationale, is recorded so the
                    // next denial can be recognised as permanent.
                    PermissionManager.getInstance().recordDenied(permissions[0]);
                }
            }

            Logger.debug(TAG, "\u662f\u5426\u7981\u6b62\uff0c\u662f\u5426\u5141\u8bb8\u663e\u793a\u7cfb\u7edf\u6388\u6743UI " + displayRationale);
        }
        // Reached for grants, for first and rationale-allowed denials, and for every result below
        // API 23; permanent denials returned earlier with their own code.
        PermissionManager.getInstance().onResult(permissions[0], grantResults[0]);
    }

    /**
     * Native back in order: ActivityStackUtils may consume it, then handleBackNavigation, and only
     * if both decline does the default activity back run. Posted with runOnUiThread so it can be
     * called from non-UI threads.
     */
    public void performNativeBack(){
        Logger.debug(TAG, "\u5f00\u59cb\u6267\u884c\u539f\u751f\u8fd4\u56de\u6309\u94ae\u4e8b\u4ef6");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!ActivityStackUtils.interceptBack(PnMainActivity.this)){
                    if(!handleBackNavigation()){
                        PnMainActivity.super.onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * Every back press, hardware or the on-screen button, goes to dispatchBackToJs; native
     * handling happens only through performNativeBack.
     */
    @Override
    public void onBackPressed() {
        dispatchBackToJs();
    }

    /**
     * Walks the fragment list from the end, the most recently added first, and sends the back call
     * to the first visible BaseFragment only. If there is no fragment or none is a visible
     * BaseFragment, native back runs directly.
     */
    public void dispatchBackToJs(){
        Logger.debug(TAG, "\u70b9\u51fb\u8fd4\u56de\u6309\u94ae\uff0c\u901a\u77e5JS\u5904\u7406\u8fd4\u56de\u6309\u94ae\u4e8b\u4ef6");
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments == null || fragments.size() == 0){
            Logger.debug(TAG, "\u9875\u9762\u4e2d\u4e0d\u5b58\u5728fragments\uff0c\u6267\u884c\u539f\u751f\u8fd4\u56de\u6309\u94ae\u4e8b\u4ef6");
            performNativeBack();
            return;
        }

        for(int i = fragments.size()-1; i>=0; i--){
            Fragment fragment = fragments.get(i);
            if(fragment != null && fragment.isVisible() && fragment instanceof BaseFragment){
                PnWebView pnWebView = ((BaseFragment) fragment).getPnWebview();
                Logger.verbose(TAG, "JS\u5904\u7406\u8fd4\u56de\u4e8b\u4ef6callJs>> javascript:AlraLor.proceeBackNavigation()");
                // The JavaScript call is posted as a task rather than evaluated here; the web view
                // may be null if the fragment has none yet.
                TaskRunner.post(new JsCallTask(pnWebView, "javascript:AlraLor.proceeBackNavigation()"));
                return;
            }
        }

        Logger.debug(TAG, "\u9875\u9762\u4e2d\u4e0d\u5b58\u5728BaseFragment\uff0c\u6267\u884c\u539f\u751f\u8fd4\u56de\u6309\u94ae\u4e8b\u4ef6");
        performNativeBack();
    }


    /**
     * Returns true when back was consumed here, false to let performNativeBack run the default
     * back. Only the last fragment in the manager's list is examined, and it must be a visible
     * BaseFragment for the web and payment rules to apply.
     */
    private boolean handleBackNavigation(){
        List<Fragment> fragments = getSupportFragmentManager().getFragments();

        if(fragments == null ||fragments.size()<=0){
            return false;
        }
        // only the topmost fragment is handled
        Fragment currentFragmet = fragments.get(fragments.size()-1);
        boolean currentFragmentIsVisible = false;
        if(currentFragmet!=null){
            currentFragmentIsVisible = currentFragmet.isVisible();
        }

        if(currentFragmet != null && currentFragmentIsVisible && currentFragmet instanceof BaseFragment){
            // An exact class-name comparison, so only PaymentFragment itself, not a subclass, gets
            // the device back handling.
            if(TextUtils.equals(currentFragmet.getClass().getName(), PaymentFragment.class.getName())){
                DeviceUtils.handleBackPress(this);
                return true;
            }

            String name = currentFragmet.getClass().getName();
            Logger.debug(TAG,"\u5904\u7406\u8fd4\u56de\u64cd\u4f5c>> onKeyDown: currentFragmet: "+name);
            BaseFragment baseFragment = (BaseFragment)currentFragmet;
            // A fragment that intercepts back gets the device back handling and its web view
            // history is not touched.
            if(baseFragment.isBackIntercepted()){
                DeviceUtils.handleBackPress(this);
                return true;
            }

            PnWebView pnWebView = baseFragment.getPnWebview();
            // Asks whether the web history has at least two earlier entries. Example: history
            // [login, form, detail] allows -2, so goBack moves to form and back is consumed;
            // history [login, form] does not, so the page is treated as unable to go back.
            if(pnWebView.canGoBackOrForward(-2)){
                Logger.debug(TAG,"\u5904\u7406\u8fd4\u56de\u64cd\u4f5c>> pnWebView canGoBackOrForward(-2): "+pnWebView.canGoBackOrForward(-2));
                pnWebView.goBack();
                Logger.debug(TAG,"\u5904\u7406\u8fd4\u56de\u64cd\u4f5c>> pnWebView canGoBackOrForward(-2): "+pnWebView.canGoBackOrForward(-2));


                return true;
            }else {
                Logger.debug(TAG,"\u5904\u7406\u8fd4\u56de\u64cd\u4f5c>> " + "pnWebView can not GoBack!");
                // last web page that cannot go back: close the activity
                if(getSupportFragmentManager().getBackStackEntryCount() == 1 || fragments.size() == 1){
                    Logger.debug(TAG,"\u5904\u7406\u8fd4\u56de\u64cd\u4f5c>> " + "pnWebView can not GoBack , last one fragment,finish!");
                    finish();
                }
            }
        }

        // A top fragment that is neither a BaseFragment nor visible makes its host activity
        // finish, then false is returned.
        if(currentFragmet != null && !(currentFragmet instanceof BaseFragment) && !currentFragmentIsVisible){
            currentFragmet.getActivity().finish();
        }
        return false;
    }

    /**
     * Each time focus returns the navigation bar is hidden again, since the system can show it
     * while the window lacks focus. On target devices only API 30 and above uses
     * WindowInsetsController; below that nothing is hidden for them.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.debug(TAG, "onWindowFocusChanged");
        if (!hasFocus) {
            return;
        }
        if(DeviceTypeChecker.isTargetDevice()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                WindowInsetsController insetsController = getWindow().getInsetsController();
                if (insetsController != null) {
                    insetsController.hide(WindowInsets.Type.navigationBars());
                }
            }
        }else{
            // For other devices the older visibility flags are used, with sticky immersive mode so
            // the bar hides again after a swipe.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * A new FragmentNavigator is built on each call around the same container and manager, so no
     * navigator state is kept between pages.
     */
    private void openWebFragment(Bundle bundle) {
        FragmentNavigator fragmentNavigator = new FragmentNavigator(fragmentContainer, getSupportFragmentManager());
        fragmentNavigator.show(BaseFragment.class, bundle, false);
    }

    private void showLoginFragment() {
        Logger.trace(TAG, "LoginFragment()");
        // The login page uses fixed arguments from FragmentArgs, not the intent, so extras on the
        // launching intent do not affect it.
        Bundle bundle = FragmentArgs.loginArgs();
        FragmentNavigator fragmentNavigator = new FragmentNavigator(fragmentContainer, getSupportFragmentManager());
        fragmentNavigator.show(BaseFragment.class, bundle , false);
    }

    /**
     * The "extra" value picks the navigation: "bind" shows the e-mail page via show, while any
     * other value, including null, uses replace.
     */
    private void showEmailLoginFragment() {
        Logger.trace(TAG, "requestEmailLoginFragment");
        Bundle bundle = FragmentArgs.emailLoginArgs(getIntent());
        String extra = getIntent().getStringExtra("extra");
        FragmentNavigator fragmentNavigator = new FragmentNavigator(fragmentContainer, getSupportFragmentManager());
        if(!TextUtils.equals(extra, "bind")){
            Logger.debug(TAG, "requestEmailLoginFragment,replaceFramment");
            fragmentNavigator.replace(BaseFragment.class, bundle);
        }else {
            Logger.debug(TAG, "requestEmailLoginFragment,show");
            fragmentNavigator.show(BaseFragment.class, bundle , false);
        }
    }

    /**
     * Same rule as the e-mail page: "bind" uses show, anything else including null uses replace.
     */
    private void showSmsLoginFragment() {
        Logger.trace(TAG, "requestLoginFragment");
        Bundle bundle = FragmentArgs.smsLoginArgs(getIntent());
        String extra = getIntent().getStringExtra("extra");
        FragmentNavigator fragmentNavigator = new FragmentNavigator(fragmentContainer, getSupportFragmentManager());
        if(!TextUtils.equals(extra, "bind")){
            fragmentNavigator.replace(BaseFragment.class, bundle);
        }else {
            fragmentNavigator.show(BaseFragment.class, bundle , false);
        }
    }

    /**
     * Unlike the web pages this passes true as the third show argument and uses PermissionFragment
     * instead of BaseFragment.
     */
    private void showPermissionFragment() {
        Logger.trace(TAG, "requestPermissionFragment()");

        Bundle bundle = FragmentArgs.permissionArgs(getIntent());

        FragmentNavigator fragmentNavigator = new FragmentNavigator(fragmentContainer, getSupportFragmentManager());
        fragmentNavigator.show(PermissionFragment.class, bundle , true);
    }



    private boolean isTapUpdateIntent(String uriStr) {
        if(TextUtils.isEmpty(uriStr)){
            Logger.debug(TAG,"uriStr\u4e3a\u7a7a,\u4e0d\u9700\u8981\u66f4\u65b0");
            return false;
        }
        if(uriStr.contains("action")){
            Uri uri = Uri.parse(uriStr);
            String action = uri.getQueryParameter("action");
            Logger.debug(TAG,"action= "+action);
            if(TextUtils.equals(action, "updateIntent")){
                return true;
            }
        }
        Logger.debug(TAG,"\u89e3\u6790uriStr\u5b8c\u6210\uff0c\u4e0d\u9700\u8981Tap\u66f4\u65b0\u5524\u8d77.");
        return false;
    }

    private boolean shouldLaunchApp(String uriStr) {
        if(TextUtils.isEmpty(uriStr)){
            Logger.debug(TAG,"\u5524\u8d77app...");
            return true;
        }
        if(uriStr.contains("action")|| uriStr.contains("productIdentifier") ||uriStr.contains("authorizeIntent")){
          Logger.debug(TAG,"\u4e0d\u9700\u8981\u5524\u8d77app...");
           return false;
        }
        Logger.debug(TAG,"\u5524\u8d77app.");
        return true;
    }

    /**
     * Returns the "placeholder" query value, or "" when the string is empty, lacks the marker or
     * the value is missing or empty; the result is never null.
     */
    private String getDownloadUrl(String uriStr) {
        Logger.debug(TAG,"getDownloadUrl:"+uriStr);
        String downloadUrl = "";
        if(TextUtils.isEmpty(uriStr)){
            Logger.debug(TAG,"uriStr\u4e3a\u7a7a");
            return downloadUrl;
        }
        if(uriStr.contains("placeholder")){
            Uri uri = Uri.parse(uriStr);
            downloadUrl = uri.getQueryParameter("placeholder");
            if(!TextUtils.isEmpty(downloadUrl)){
                Logger.debug(TAG,"downloadUrl: "+downloadUrl);
                return downloadUrl;
            }
        }
        Logger.debug(TAG,"downloadUrl\u4e3a\u7a7a.");
        return "";
    }

    /**
     * Starts a Tap update, or opens the download url when Tap update is not supported.
     *
     * @return true if the deeplink was handled as an update request
     */
    private boolean handleTapUpdate(String uriStr) {
        Logger.debug(TAG, "\u89e3\u6790Tap\u66f4\u65b0\u5524\u8d77:" + uriStr);
        if (isTapUpdateIntent(uriStr)) {
            if (TapUpdateHelper.isSupported()) {
                // An empty callback is passed, so update progress is not reported back to this
                // activity.
                TapUpdateHelper.start(this, new TapUpdateHelper.Callback() {});
                // The activity's toString value is stored as an identifier so that other code can
                // match it to this instance.
                String activityId = toString();
                PrefsStore.put("tapupdate_activity_id", activityId);
                Logger.debug(TAG, "\u5f53\u524d\u8c03\u7528tapupdate_activity_id\u7684activityId = " + activityId);
                return true;
            }
            Logger.debug(TAG, "\u4e0d\u652f\u6301\u4f7f\u7528Tap\u66f4\u65b0");
            // Without update support the fallback is opening the download URL; when the link
            // carries none, false is returned and onCreate continues with its authorize and
            // deeplink handling.
            String downloadUrl = getDownloadUrl(uriStr);
            if (!TextUtils.isEmpty(downloadUrl)) {
                Logger.debug(TAG, "\u624b\u52a8\u66f4\u65b0\u5730\u5740:" + downloadUrl);
                AppLauncher.openUrl(this, downloadUrl);
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Static and based on AppContext.context, so other callers can run a stored deeplink without
     * this activity. Links without any of the three markers are ignored, and so are links whose
     * action is neither purchaseIntent nor authorizeIntent.
     */
    public static void handleDeeplink(String uriStr) {
        Logger.debug(TAG, "\u89e3\u6790deeplink...");
        if (TextUtils.isEmpty(uriStr)) {
            Logger.verbose(TAG, "\u89e3\u6790deeplink>> " + "uri is empty,return");
            return;
        }
        boolean hasAction = false;
        if(uriStr.contains("action") || uriStr.contains("productIdentifier") || uriStr.contains("authorizeIntent")){
            hasAction = true;
        }
        if(!hasAction){
            Logger.verbose(TAG, "\u89e3\u6790deeplink>> " + "uri\u4e0d\u7b26\u5408\u8981\u6c42");
            return;
        }
        Uri uri = Uri.parse(uriStr);
        String action = uri.getQueryParameter("action");
        Logger.debug(TAG, "\u89e3\u6790deeplink>> action= " + action);
        if (TextUtils.equals(action, "purchaseIntent")) {
            String productid = uri.getQueryParameter("productIdentifier");
            Logger.debug(TAG, "\u89e3\u6790deeplink>> \u53d1\u9001\u5145\u503c\u5e7f\u64ad\uff0c productid: " + productid);

            // The purchase request goes out as a broadcast limited to this app's package;
            // productid is null when the link has no productIdentifier parameter.
            Intent intent = new Intent("AlraLorRequestPaymentNotification");
            intent.putExtra("productid", productid);
            intent.setPackage(AppContext.context.getPackageName());
            AppContext.context.sendBroadcast(intent);
        } else if(TextUtils.equals(action,"authorizeIntent")){
            String url = uri.getQueryParameter("url");
            Logger.debug(TAG, "\u89e3\u6790deeplink>> authorizeIntent,url: " + url);

            if (PermissionManager.isLoggedIn()) {
                // The stored token is read before the URL checks but appended only after both
                // pass.
                String jwt = (String) PrefsStore.get("jwt", "");
                if (TextUtils.isEmpty(url)) {
                    Logger.error(TAG, "\u89e3\u6790deeplink>> " + "url is empty,please check service config!");
                    return;
                }
                if (!Arrays.asList(ConfigReader.getValue("authorize_hosts").split("\\s*,\\s*")).contains(Uri.parse(url).getHost())) {
                    Logger.error(TAG, "\u89e3\u6790deeplink>> " + "url host is not in authorize_hosts, the jwt is not sent: " + url);
                    return;
                }
                StringBuffer sb = new StringBuffer(url);
                if (!url.contains("?")) {
                    Logger.debug(TAG, "\u89e3\u6790deeplink>> " + "url canot contains '?' ");
                    sb.append("?");
                }
                sb.append("&");
                sb.append("jwt=");
                sb.append(jwt);
                // the token itself is kept out of the log
                Logger.debug(TAG, "\u89e3\u6790deeplink>> authorizeIntent append jwt: " + url);
                DeviceUtils.openUrl(AppContext.context, sb.toString(), true);
            } else {
                Logger.warn(TAG, "\u89e3\u6790deeplink>> " + "\u672a\u767b\u5f55\uff0c\u7ed9\u51fa\u63d0\u793a");
                // When logged out, an error is reported and the whole link is stored under
                // "authorizeIntent" in the pending actions, replacing any earlier pending
                // authorize link.
                ErrorReporter.report("ERROR_NOT_LOGIN");
                AppContext.pendingActions.put("authorizeIntent", uriStr);
                Logger.debug(TAG,"\u8bb0\u5f55deeplink\u94fe\u63a5\uff0c\u767b\u5f55\u5b8c\u6210\u9644\u5e26jwt\u540e\u8df3\u8f6c."+uriStr);
            }
        }

    }

    /**
     * Every callback only logs, except onFragmentViewDestroyed, which also refreshes the close
     * button. The true flag registers recursively, so nested child fragments are reported too.
     */
    private void registerFragmentCallbacks() {
        FragmentManager.FragmentLifecycleCallbacks mFragmentLifecycleCallbacks = new FragmentManager.FragmentLifecycleCallbacks() {

            @Override
            public void onFragmentActivityCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                super.onFragmentActivityCreated(fm, f, savedInstanceState);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentActivityCreated()  " + f.toString());
            }

            @Override
            public void onFragmentAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
                super.onFragmentAttached(fm, f, context);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentAttached()  " + f.toString());
            }

            @Override
            public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                super.onFragmentCreated(fm, f, savedInstanceState);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentCreated()  " + f.toString());
            }

            @Override
            public void onFragmentDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentDestroyed(fm, f);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentDestroyed()  " + f.toString());
            }

            @Override
            public void onFragmentDetached(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentDetached(fm, f);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentDetached()  " + f.toString());
            }

            @Override
            public void onFragmentPaused(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentPaused(fm, f);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentPaused()  " + f.toString());
            }

            @Override
            public void onFragmentPreAttached(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Context context) {
                super.onFragmentPreAttached(fm, f, context);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentPreAttached()  " + f.toString());
            }

            @Override
            public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
                super.onFragmentPreCreated(fm, f, savedInstanceState);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentPreCreated()  " + f.toString());
            }

            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentResumed(fm, f);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentResumed()  " + f.toString());
            }

            @Override
            public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
                super.onFragmentSaveInstanceState(fm, f, outState);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentSaveInstanceState()  " + f.toString());
            }

            @Override
            public void onFragmentStarted(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentStarted(fm, f);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentStarted()  " + f.toString());
            }

            @Override
            public void onFragmentStopped(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentStopped(fm, f);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentStopped()  " + f.toString());
            }

            @Override
            public void onFragmentViewCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull View v, @Nullable Bundle savedInstanceState) {
                super.onFragmentViewCreated(fm, f, v, savedInstanceState);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentViewCreated()  " + f.toString());
            }

            @Override
            public void onFragmentViewDestroyed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                super.onFragmentViewDestroyed(fm, f);
                Logger.warn(TAG, "\u76d1\u542cFragment\u751f\u547d\u5468\u671f>> onFragmentViewDestroyed()  " + f.toString());
                // When a page's view is destroyed the fragment now in the container may differ, so
                // the close button is recalculated for it.
                refreshCloseButton();
            }
        };

        getSupportFragmentManager().registerFragmentLifecycleCallbacks(mFragmentLifecycleCallbacks, true);
    }

    /**
     * The close button state comes from the top BaseFragment's web view original URL; nothing
     * happens for an empty container, a fragment of another type or a fragment without a web view.
     */
    private void refreshCloseButton(){
        Logger.debug(TAG, "\u5224\u8bfb\u662f\u5426\u663e\u793a\u5173\u95ed\u6309\u94ae...");
        Fragment curFragment = getSupportFragmentManager().findFragmentById(R.id.alralor_activity_fragment_container);
        if(curFragment == null){
            Logger.debug(TAG,"currentFragment is null , return");
            return;
        }
        Logger.debug(TAG, "\u5f53\u524dfragment\uff0ccurrentFragment\uff1a" + curFragment.toString());
        if(curFragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) curFragment;
            if(baseFragment.getPnWebview() == null){
                Logger.debug(TAG, "mBaseFragment.getPnWebview() is null");
                return;
            }
            // The original URL can be null, for example before any page has loaded, and is passed
            // on as it is.
            String curUrl = baseFragment.getPnWebview().getOriginalUrl();
            Logger.debug(TAG, "\u5f53\u524dfragment\uff0coriginalUrl\uff1a" + curUrl);
            baseFragment.updateCloseButton(curUrl);
        }
    }

    private void registerPassportReceiver(BroadcastReceiver passportReceiver) {
        // drop the receiver of an earlier onResume() so only one stays registered
        if (this.passportReceiver != null) {
            unregisterReceiver(this.passportReceiver);
        }
        this.passportReceiver = passportReceiver;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("AlraLorPassportNotification");
       Logger.debug(TAG, "\u6ce8\u518c\u5e7f\u64ad\u63a5\u6536\u5668");
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            //  registerReceiver with flags is available since API level 26
            registerReceiver(this.passportReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        }else {
            registerReceiver(this.passportReceiver, intentFilter);
        }
    }

    /**
     * Unregisters the receiver from the last onResume; the field is not cleared afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (passportReceiver != null) {
            Logger.debug(TAG, "\u53d6\u6d88\u6ce8\u518c\u5e7f\u64ad\u63a5\u6536\u5668");
            unregisterReceiver(passportReceiver);
        }
    }

    /**
     * Each result goes to GoogleHelper and FacebookHelper unconditionally, to NativeBridge only
     * when it is enabled, and to the extra result handlers only when their feature flag is on;
     * each helper checks the request code itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug(TAG, String.format(Locale.CHINA,
                "onActivityResult(%s , %s)",
                requestCode,
                resultCode));
        GoogleHelper.handleActivityResult(this, requestCode, resultCode, data);

        if (NativeBridge.isEnabled()) {
            NativeBridge.handleActivityResult(requestCode, resultCode, data);
        }
        FacebookHelper.getInstance().handleActivityResult(requestCode, resultCode, data);
        if (FeatureFlags.isExtraResultsEnabled()) {
            ExtraResultHandler.getInstance(this).onActivityResult(requestCode, resultCode, data);
            ResultRouter.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * The new intent replaces the stored one so the next onResume reads its extras. onCreate does
     * not run again, so only the permission, SMS and e-mail types react to a new intent; payment,
     * web or deeplink types arriving here open nothing.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        Logger.info(TAG,"onNewIntent()");
        if (newIntent == null) {
            return;
        }

        String type = newIntent.getStringExtra("type");
        String extra = newIntent.getStringExtra("extra");
        Logger.debug(TAG, "onNewIntent type: " + type + " extra: " + extra);
        setIntent(newIntent);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public boolean isActivityReady() {
        return activityReady;
    }

    public void setActivityReady(boolean activityReady) {
        this.activityReady = activityReady;
    }
}
