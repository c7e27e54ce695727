/*
 * Sends the game's sign-in, level, server, payment and custom analytics events to several tracking
 * SDKs through static methods. One of the two init entry points, initThirdOverseas or
 * initThirdForCN, should run first. Its private init helpers read keys from ConfigReader and set
 * the shared static flags. Every reporting method then checks those flags before it calls
 * AppsFlyer, TapDB or Toutiao. Firebase uses one cached static instance, created either at
 * overseas init or on the first event, and FacebookHelper is called without any flag. On the CN
 * path, Toutiao's start is tied to a READ_PHONE_STATE decision, and both init paths report
 * completion only when the device id arrives.
 */
package app.login;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.callback.PermissionResultListener;
import core.AppContext;
import app.feature.FeatureFlags;
import app.launcher.AppLauncher;
import app.netease.NetEaseAuth;
import manager.PermissionManager;
import app.tapdb.TapDbTracker;
import app.thirdparty.ThirdPartyInit;
import util.ConfigReader;
import app.util.DeviceIdListener;
import app.util.FetchDeviceInfo;
import util.Logger;
import app.util.UserInfoProvider;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.bytedance.ads.convert.BDConvert;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.huawei.agconnect.crash.AGConnectCrash;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static hub that fans out sign-in, level, server, payment and custom events to AppsFlyer, TapDB,
 * Toutiao (AppLog), Firebase and FacebookHelper. The per-SDK flags below are false until the
 * matching init runs, so until then calls to those SDKs are skipped. FacebookHelper and Firebase
 * are not gated by these flags.
 */
public class DataHelper {
    private static final String TAG = "AlraLor DataHelper";

    /**
     * Set only by initAppsFlyer: true when the "appflyer" dev key is non-empty and false
     * otherwise, so a later init with no key turns AppsFlyer calls off again.
     */
    private static boolean appsFlyerEnabled;
    /**
     * Set by initTapdb from the "tapdb" config value; it gates the TapDB part of sign-in as well
     * as setLevel2 and setServer.
     */
    private static boolean tapdbEnabled;
    /**
     * Set true in initToutiao as soon as "toutiao_appid" is non-empty, before the channel check
     * and before AppLog.init run, which is why every Toutiao call here sits inside a catch of
     * Throwable.
     */
    private static boolean toutiaoEnabled;

    /**
     * Null until initThirdOverseas or the first logFirebaseEvent creates it; while it stays null,
     * each logFirebaseEvent call tries getInstance again unless Firebase is disabled.
     */
    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Call after login has finished, so UserInfoProvider already holds the ids. Each enabled SDK
     * gets the identity it needs, and the FacebookHelper registration and Firebase "login" event
     * are sent whatever the flags are. userId is read once here and reused for AppsFlyer, while
     * the Toutiao block reads getUserId again.
     */
    public static void reportSignIn(final Context context) {
        Logger.info(TAG, "didSignIn");
        final String userId = UserInfoProvider.getInstance().getUserId();

        if (tapdbEnabled) {
            Logger.debug(TAG, "TapDB didSignIn");
            // The TapDB user prefers the account id and falls back to userId. For example, an
            // empty account id and a userId of "u42" give setUser("u42"). When both are empty, the
            // nickname is not sent either.
            String name = UserInfoProvider.getInstance().getAccountId();
            if (TextUtils.isEmpty(name)) {
                name = userId;
            }
            if (!TextUtils.isEmpty(name)) {
                Logger.debug(TAG, "TapDB.setUser(" + name + ")");
                TapDbTracker.setUser(name);
                String nickname = UserInfoProvider.getInstance().getNickname();
                if (!TextUtils.isEmpty(nickname)) {
                    Logger.debug(TAG, "TapDB.setName(" + nickname + ")");
                    TapDbTracker.setName(nickname);
                }
            } else {
                Logger.error(TAG, "TapDB not setUser!");
            }
        }
        // Gated only by FeatureFlags, independent of the three SDK flags, so it also runs on
        // builds where none of them is on.
        if (FeatureFlags.isHuaweiCrashEnabled()) {
            // huawei crash
            try {
                // A "uid" value that is not a String raises ClassCastException and goes to the
                // Exception branch. A missing Huawei library raises NoClassDefFoundError, which is
                // an Error, so only the Throwable branch catches it.
                final String uid = (String) AppLauncher.getUserInfo().get("uid");
                Logger.debug(TAG, "登录完成，HuaweiCrash设置用户唯一ID: " + uid);
                AGConnectCrash.getInstance().setUserId(uid);
            } catch (Exception e) {
                Logger.error(TAG, "HuaweiCrash设置用户唯一ID失败: ");
                e.printStackTrace();
            } catch (Throwable t) {
                Logger.error(TAG, "HuaweiCrash设置用户唯一ID失败:检查是否缺少华为包！ ");
                t.printStackTrace();
            }
        }

        // appsflyer
        if (appsFlyerEnabled) {
            Logger.debug(TAG, "Appsflyer didSignIn");
            Map<String, Object> eventData = new HashMap<>();
            // The registration method is always sent as an empty string.
            eventData.put(AFInAppEventParameterName.REGSITRATION_METHOD, "");
            Logger.debug(TAG, "didSignIn: AFInAppEventType.COMPLETE_REGISTRATION");
            AppsFlyerLib.getInstance().logEvent(context, AFInAppEventType.COMPLETE_REGISTRATION, eventData);

            // 数数AppsFlyer用户相关属性绑定
            HashMap additionalData = new HashMap();
            // Hyphens are stripped so ta_distinct_id has the same form as the one initAppsFlyer
            // sets. For example, "ab-cd-ef" becomes "abcdef". A null or empty GUID is stored
            // unchanged.
            String guId = FetchDeviceInfo.getGuid();
            if (!TextUtils.isEmpty(guId)) {
                Logger.debug(TAG, "origin guid: " + guId);
                guId = guId.replaceAll("-", "");
                Logger.debug(TAG, "after parsing guid: " + guId);
            }
            // 设定 #GUID
            additionalData.put("ta_distinct_id", guId);
            // 设定 #account_id
            additionalData.put("ta_account_id", userId);
            // At sign-in the map carries both ta_distinct_id and ta_account_id, whereas
            // initAppsFlyer sets only ta_distinct_id.
            AppsFlyerLib.getInstance().setAdditionalData(additionalData);
            AppsFlyerLib.getInstance().setCustomerUserId(userId);
        }

        // toutiao
        if (toutiaoEnabled) {
            Logger.debug(TAG, "Toutiao didSignIn");
            String loginType = UserInfoProvider.getInstance().getLoginType();
            // Toutiao failures are caught so that FacebookHelper and Firebase below still get the
            // sign-in.
            try {
                if (!TextUtils.isEmpty(loginType)) {
                    // The register event is sent only when a login type is known. The login event
                    // further down is sent even when the login type is empty.
                    GameReportHelper.onEventRegister(loginType, true);
                    Logger.debug(TAG, "toutiao didSignIn onEventRegister");
                } else {
                    Logger.debug(TAG, "longinType is empty! toutiao not didSignIn onEventRegister");
                }

                String userUniqueId = UserInfoProvider.getInstance().getUserId();
                if (!TextUtils.isEmpty(userUniqueId)) {
                    AppLog.setUserUniqueID(userUniqueId);
                } else {
                    Logger.debug(TAG, "Toutiao didSignIn not setUserUniqueID!");
                }

                // The login event always carries an empty method string, whatever happened in the
                // branches above.
                GameReportHelper.onEventLogin("", true);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Both calls run even when no SDK was initialised. Firebase may be created here on first
        // use.
        FacebookHelper.getInstance().logCompleteRegistration();
        logFirebaseEvent("login", null);
    }

    /**
     * Returns true when eventName maps to a standard event that has been reported; trackEvent then
     * stops. The substring checks for "stdspend" and "dupspend" run before the switch, so any name
     * containing them, e.g. "dupspend_100", keeps its own name on every platform and also adds one
     * extra FacebookHelper event. Names matched exactly in the switch are sent under mapped names
     * to FacebookHelper, AppsFlyer and Firebase, but under the raw name to Toutiao. eventName must
     * not be null, or contains throws.
     */
    private static boolean handleStandardEvent(Activity context, String eventName) {
        if (eventName.contains("stdspend")) {
            FacebookHelper.getInstance().logEvent("Donate");
            FacebookHelper.getInstance().logEvent(eventName);
            trackAppsFlyerEvent(context, eventName);
            trackFirebaseEvent(eventName);
            trackToutiaoEvent(eventName);
            return true;
        }
        if (eventName.contains("dupspend")) {
            FacebookHelper.getInstance().logEvent("FindLocation");
            FacebookHelper.getInstance().logEvent(eventName);
            trackAppsFlyerEvent(context, eventName);
            trackFirebaseEvent(eventName);
            trackToutiaoEvent(eventName);
            return true;
        }
        // A String switch compares with equals, so matching is exact and case-sensitive. For
        // example, "StdLevel" reaches default and then goes out under its raw name as a custom
        // event.
        switch (eventName) {
            case "stdlackofdiamonds":     // 用户资源不足
                FacebookHelper.getInstance().logEvent("Schedule");
                trackAppsFlyerEvent(context, AFInAppEventType.CUSTOMER_SEGMENT);
                trackFirebaseEvent(FirebaseAnalytics.Event.VIEW_ITEM_LIST);
                trackToutiaoEvent(eventName);
                return true;
            case "stdlevel":
                FacebookHelper.getInstance().logEvent("fb_mobile_add_to_cart");
                trackAppsFlyerEvent(context, AFInAppEventType.ADD_TO_CART);
                trackFirebaseEvent(FirebaseAnalytics.Event.ADD_TO_CART);
                trackToutiaoEvent(eventName);
                return true;
            case "stdhour3":
                FacebookHelper.getInstance().logEvent("fb_mobile_add_to_wishlist");
                trackAppsFlyerEvent(context, AFInAppEventType.ADD_TO_WISH_LIST);
                trackFirebaseEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST);
                trackToutiaoEvent(eventName);
                return true;
            case "stdhour1":
                FacebookHelper.getInstance().logEvent("fb_mobile_add_payment_info");
                trackAppsFlyerEvent(context, AFInAppEventType.ADD_PAYMENT_INFO);
                trackFirebaseEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO);
                trackToutiaoEvent(eventName);
                return true;
            case "stdrecharge":
                FacebookHelper.getInstance().logEvent("fb_mobile_spent_credits");
                trackAppsFlyerEvent(context, AFInAppEventType.SPENT_CREDITS);
                trackFirebaseEvent(FirebaseAnalytics.Event.SPEND_VIRTUAL_CURRENCY);
                trackToutiaoEvent(eventName);
                return true;
            case "stdtransaction":
                FacebookHelper.getInstance().logEvent("AdClick");
                trackAppsFlyerEvent(context, AFInAppEventType.AD_CLICK);
                trackFirebaseEvent(FirebaseAnalytics.Event.VIEW_ITEM);
                trackToutiaoEvent(eventName);
                return true;
            case "stdstaminapurchase":
                FacebookHelper.getInstance().logEvent("fb_mobile_initiated_checkout");
                trackAppsFlyerEvent(context, AFInAppEventType.INITIATED_CHECKOUT);
                trackFirebaseEvent(FirebaseAnalytics.Event.SELECT_PROMOTION);
                trackToutiaoEvent(eventName);
                return true;
            case "stdmonthly":
                FacebookHelper.getInstance().logEvent("Subscribe");
                trackAppsFlyerEvent(context, AFInAppEventType.SHARE);
                trackFirebaseEvent(FirebaseAnalytics.Event.SHARE);
                trackToutiaoEvent(eventName);
                return true;
            case "stdrechargeprompt":
                FacebookHelper.getInstance().logEvent("fb_mobile_search");
                trackAppsFlyerEvent(context, AFInAppEventType.SEARCH);
                trackFirebaseEvent(FirebaseAnalytics.Event.SEARCH);
                trackToutiaoEvent(eventName);
                return true;
            case "stdexhausted":
                FacebookHelper.getInstance().logEvent("fb_mobile_content_view");
                trackAppsFlyerEvent(context, AFInAppEventType.CONTENT_VIEW);
                trackFirebaseEvent(FirebaseAnalytics.Event.SELECT_CONTENT);
                trackToutiaoEvent(eventName);
                return true;
            case "stdrate":
                FacebookHelper.getInstance().logEvent("fb_mobile_rate");
                trackAppsFlyerEvent(context, AFInAppEventType.RATE);
                trackFirebaseEvent(FirebaseAnalytics.Event.POST_SCORE);
                trackToutiaoEvent(eventName);
                return true;
            // Returning false makes trackEvent send the raw name to every platform as a custom
            // event.
            default:
                return false;
        }
    }

    /**
     * Names starting with "dup" skip EventFilter even when needFilter is true. Mapped standard
     * events end here. Every other name goes out unchanged as a custom event to FacebookHelper,
     * AppsFlyer, Toutiao and Firebase.
     */
    public static void trackEvent(final Activity context, String eventName, boolean needFilter) {
        // The filter is checked only when needFilter is true and the name does not start with
        // "dup". For example, "dupspend_5" skips the filter, while "stdspend_5" is checked first
        // and may be dropped before any platform sees it.
        if (needFilter && !eventName.startsWith("dup")) {
            // check whether the event is blocked
            if (EventFilter.getInstance().isBlocked(eventName))
                return;
        }
        // 自定义事件上报

        if (handleStandardEvent(context, eventName))
            return;

        // FacebookHelper gets the custom event first, with no flag check.
        FacebookHelper.getInstance().logEvent(eventName);

        // appflyer
        if (appsFlyerEnabled) {
            // AppsFlyer custom events carry an empty value map.
            Map<String, Object> eventValue = new HashMap<>();
            Logger.debug(TAG, "Appflyer evtTrack: " + eventName);
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
        }

        // toutiao
        if (toutiaoEnabled) {
            try {
                JSONObject json = new JSONObject();
                Logger.debug(TAG, "Toutiao evtTrack：" + eventName);
                // Toutiao custom events carry an empty JSON payload, and any failure is printed
                // and swallowed so that Firebase still gets the event.
                AppLog.onEventV3(eventName, json);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // firebase
        Logger.debug(TAG, "Firebase evtTrack：" + eventName);
        // Custom events give Firebase an empty Bundle, while mapped standard events pass a null
        // bundle through trackFirebaseEvent.
        logFirebaseEvent(eventName, new Bundle());
    }

    /**
     * Sends an AppsFlyer event with an empty value map through the Activity passed down from
     * trackEvent. When AppsFlyer is off it only logs, so the event is dropped for this platform.
     */
    private static void trackAppsFlyerEvent(final Activity context, String eventName) {
        if (appsFlyerEnabled) {
            Logger.debug(TAG, "evtTrackTransferredAppsFlyer: " + eventName);
            Map<String, Object> eventValue = new HashMap<>();
            AppsFlyerLib.getInstance().logEvent(context, eventName, eventValue);
        } else {
            Logger.debug(TAG, "evtTrackTransferredAppsFlyer: cancel");
        }
    }

    /**
     * Passes a null bundle to logFirebaseEvent, so the lazy creation and disabled-Firebase rules
     * there apply to mapped events too.
     */
    private static void trackFirebaseEvent(String eventName) {
        Logger.debug(TAG, "evtTrackTransferredFirebase: " + eventName);
        logFirebaseEvent(eventName, null);
    }

    /**
     * Sends a Toutiao event with an empty JSON payload when enabled. Failures are printed and
     * swallowed, so handleStandardEvent still returns true and trackEvent stops.
     */
    private static void trackToutiaoEvent(String eventName) {
        if (toutiaoEnabled) {
            try {
                Logger.debug(TAG, "evtTrackTransferredToutiao: " + eventName);
                AppLog.onEventV3(eventName, new JSONObject());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            Logger.debug(TAG, "evtTrackTransferredToutiao: cancel");
        }

    }

    /**
     * Uses the cached instance when it exists. Otherwise it creates one from AppContext.context,
     * caches it, and logs the event, unless FetchDeviceInfo reports Firebase disabled, in which
     * case the event is dropped silently.
     */
    private static void logFirebaseEvent(String eventName, Bundle bundle) {
        if (firebaseAnalytics != null) {
            Logger.debug(TAG, "mFirebaseAnalytics.logEvent(" + eventName + ",null)" );
            firebaseAnalytics.logEvent(eventName, bundle);
        } else {
            if (FetchDeviceInfo.isFirebaseDisabled())
                return;
            Logger.debug(TAG, "mFirebaseAnalytics.logEvent(" + eventName + ",null) ,getInstance");
            try {
                // The field is assigned before logEvent so later calls take the cached branch. If
                // getInstance throws, the field stays null and the next event tries again.
                firebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.context);
                firebaseAnalytics.logEvent(eventName, bundle);
            }
            catch (Throwable t) {
                Logger.error(TAG, "firebaseAnalyticsLogEvent发生异常:");
                t.printStackTrace();
            }
        }
    }

    /**
     * Returns an empty string, not null, when AppsFlyer was never enabled, so callers can
     * concatenate it directly.
     */
    public static String getAppsFlyerUid() {
        if (appsFlyerEnabled) {
            return AppsFlyerLib.getInstance().getAppsFlyerUID(AppContext.context);
        }
        return "";
    }

    /**
     * Same empty-string fallback as getAppsFlyerUid when AppsFlyer is off.
     */
    public static String getAppsFlyerSdkVersion() {
        if (appsFlyerEnabled) {
            return AppsFlyerLib.getInstance().getSdkVersion();
        }
        return "";
    }

    /**
     * Returns a fixed string; nothing is read from the SDK at runtime.
     */
    public static String getAppLogVersion() {
        return "20.3.1";
    }

    /**
     * Also a fixed string, not queried from the convert SDK.
     */
    public static String getConvertVersion() {
        return "23.1.2";
    }

    /**
     * Below API 23, permissions are granted at install, so this counts as granted.
     */
    private static boolean hasPhoneStatePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int ret = ContextCompat.checkSelfPermission(AppContext.context, Manifest.permission.READ_PHONE_STATE);

            Logger.debug(TAG, "手机状态权限: " + ret);

            return ret == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    /**
     * Checks only that the app id is present; the channel that initToutiao also needs is not
     * checked here. startToutiaoSdk uses this as its gate.
     */
    public static boolean isToutiaoConfigured() {
        final String appId = ConfigReader.getValue("toutiao_appid");
        return !TextUtils.isEmpty(appId);
    }

    /**
     * AppFlyer
     */
    private static void initAppsFlyer() {
        Logger.debug(TAG, "初始AppsFlyer...");

        // The dev key comes from the "appflyer" config entry.
        String appflyerDevKey = ConfigReader.getValue("appflyer");
        if (TextUtils.isEmpty(appflyerDevKey)) {
            Logger.debug(TAG, "没有配置AppFlyer,return!");
            appsFlyerEnabled = false;
            return;
        }
        // The flag is set before init and start. Those calls are not wrapped in a catch, so an
        // exception from them propagates out of whichever initThird method called this.
        appsFlyerEnabled = true;

        // The dev key is masked before it is logged.
        Logger.debug(TAG, "appflyerDevKey: " + FetchDeviceInfo.mask(appflyerDevKey));
        // The listener only logs attribution and conversion data; nothing from it is stored or
        // passed on.
        final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Logger.debug(TAG, "AppFlyer,attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Logger.error(TAG, "AppFlyer,error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet())
                    Logger.debug(TAG, "AppFlyer,attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Logger.error(TAG, "AppFlyer,error onAttributionFailure : " + errorMessage);
            }
        };

        try {
            // Consent is set for a GDPR user with both data usage and ads personalization granted.
            // Only NoClassDefFoundError is caught, so a build whose AppsFlyer library lacks
            // AppsFlyerConsent still reaches init.
            final AppsFlyerConsent appflyerConsent = AppsFlyerConsent.forGDPRUser(true, true);
            AppsFlyerLib.getInstance().setConsentData(appflyerConsent);
        } catch (NoClassDefFoundError e) {
            Logger.error(TAG, "initAppFlyer合规同意书发生异常:");
            e.printStackTrace();
        }

        // 初始化AppsFlyer
        AppsFlyerLib.getInstance().init(appflyerDevKey, conversionListener, AppContext.context.getApplicationContext());

        // start is called after init, using the dev key and listener registered there.
        AppsFlyerLib.getInstance().start(AppContext.context);

        // Debug logging is switched on only in debug builds.
        if (FetchDeviceInfo.isDebug()) {
            Logger.debug(TAG, "AppsFlyerLib setDebugLog true");
            AppsFlyerLib.getInstance().setDebugLog(true);
        }

        // At init only ta_distinct_id is attached; reportSignIn later adds ta_account_id once a
        // user exists. Nothing is attached when the GUID is empty.
        String guId = FetchDeviceInfo.getGuid();
        if (!TextUtils.isEmpty(guId)) {
            guId = guId.replaceAll("-", "");
            Logger.debug(TAG, "guid: " + guId);

            HashMap additionalDataMap = new HashMap();
            additionalDataMap.put("ta_distinct_id", guId);
            // 写入自定义参数 -> ta_distinct_id:AppsFlyer自定义参数的名称
            AppsFlyerLib.getInstance().setAdditionalData(additionalDataMap);
        }
    }

    /**
     * The channel comes from FetchDeviceInfo.getChannel, not from the "channel" config entry that
     * initToutiao reads.
     */
    private static void initTapdb(String channel) {
        Logger.debug(TAG, "initTapdb channel: " + channel);
        String tapdbAppId = ConfigReader.getValue("tapdb");
        if (!TextUtils.isEmpty(tapdbAppId)) {
            Logger.debug(TAG, "存在TapDB配置，初始化TapDB...");
            // tapdb host
            String host = ConfigReader.getValue("tapdb_host");
            // The optional host must be set before TapDbTracker.init so that init uses it.
            if (!TextUtils.isEmpty(host)) {
                Logger.debug(TAG, "TapDB.setHost(" + host + ")");
                TapDbTracker.setHost(host);
            }
            // The flag is set before init, and the TapDB calls below are not wrapped, so an
            // exception here propagates to the caller.
            tapdbEnabled = true;

            // tapdb
            Logger.debug(TAG, "TapDB.init(" + tapdbAppId + ", " + channel + ", null)");
            // TapDB's own logging follows the app's Logger.enabled switch.
            TapDbTracker.enableLog(Logger.enabled);
            TapDbTracker.init(AppContext.context, tapdbAppId, channel, null);
            Logger.debug(TAG, "TapDB.init结束");
            //设置OAID证书
            String oaidCertPem = ConfigReader.getValue("oaid_cert");
            // The optional OAID certificate is applied after init and logged only in masked form.
            if (!TextUtils.isEmpty(oaidCertPem)) {
                Logger.debug(TAG, "TapDB.setOAIDCert(" + FetchDeviceInfo.mask(oaidCertPem) + ")");
                TapDbTracker.setOAIDCert(oaidCertPem);
            }
        } else {
            Logger.error(TAG, "不存在TapDB配置");
            tapdbEnabled = false;
        }
    }

    /**
     * Initialises AppsFlyer, TapDB, FacebookHelper and Firebase synchronously, then waits for the
     * device id. callback.onComplete fires only from the device-id listener and must not be null.
     * Toutiao is not started on this path.
     */
    public static void initThirdOverseas(final Activity activity, final InitCallback callback) {
        initAppsFlyer();
        initTapdb(FetchDeviceInfo.getChannel());
        // getInstance is called only to create the FacebookHelper singleton during init; events
        // reach it later through the reporting methods.
        FacebookHelper.getInstance();

        // 初始化FirebaseAnalytics
        if (!FetchDeviceInfo.isFirebaseDisabled()) {
            try {
            // On this path Firebase is created eagerly, and consent is granted for analytics and
            // ad storage. If anything throws, the field may be null or set without consent, and
            // logFirebaseEvent handles the null case later.
            firebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.context);
            //配置合规
                Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> parameters = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                parameters.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                parameters.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                 firebaseAnalytics.setConsent(parameters);
            }
            catch (Throwable t) {
                Logger.warn(TAG, "initThird发生异常:");
                t.printStackTrace();
            }
        }

        // The caller's callback runs only inside this listener, so init is reported complete only
        // once a device id has been delivered.
        FetchDeviceInfo.requestDeviceId(AppContext.context, new DeviceIdListener() {
            @Override
            public void onDeviceId(String guid) {
                Logger.debug(TAG, "onDeviceId: " + guid);
                callback.onComplete();
            }
        });
    }

    /**
     * Unlike initThirdOverseas, this path neither creates FacebookHelper nor Firebase
     * here. Firebase is created on the first logFirebaseEvent unless disabled.
     */
    public static void initThirdForCN(final Activity activity, final InitCallback callback) {
        Logger.debug(TAG, "initThirdForCN");
        initAppsFlyer();
        initTapdb(FetchDeviceInfo.getChannel());

        // Order: third-party init, the optional NetEaseAuth pre-login, then Toutiao, then SdkInit.
        // When a permission request is made, Toutiao starts only from the permission listener, so
        // nothing here waits for toutiaoEnabled before the device-id callback.
        ThirdPartyInit.init();
        initNetEaseOneKeyLogin(AppContext.context);
        initToutiaoWithPermission(activity);
        SdkInit.init(activity);

        // Same completion rule as the overseas path: callback.onComplete runs only when the device
        // id arrives.
        FetchDeviceInfo.requestDeviceId(AppContext.context, new DeviceIdListener() {
            @Override
            public void onDeviceId(String guid) {
                Logger.debug(TAG, "onDeviceId: " + guid);
                callback.onComplete();
            }
        });
    }

    /**
     * Reads "toutiao_appid" and "channel" from ConfigReader, builds an InitConfig, initialises
     * BDConvert with the AppLog instance, then calls AppLog.init with the current activity.
     */
    private static void initToutiao(final Activity activity) {
        final String appId = ConfigReader.getValue("toutiao_appid");
        if (!TextUtils.isEmpty(appId)) {
            toutiaoEnabled = true;

            final String channel = ConfigReader.getValue("channel");
            if (TextUtils.isEmpty(channel)) {
                Logger.error(TAG, "头条缺少渠道信息！");
                // Returning here leaves toutiaoEnabled true while AppLog.init never ran. Toutiao
                // calls elsewhere then reach an uninitialised SDK, with their Throwables caught.
                return;
            }
            try {
                Logger.debug(TAG, "初始化头条");
                final InitConfig config = new InitConfig(appId, channel);
                config.setUriConfig(0);
                config.setImeiEnable(false); // 是否采集imei
                config.setAutoTrackEnabled(true);// 设置自动化采集
                config.setEnablePlay(true);

                AppLog.setEncryptAndCompress(true); //开启Log加密压缩传输
                if (FetchDeviceInfo.isDebug()) {
                    config.setLogEnable(true);
                    config.setLogger(new ILogger() {
                        @Override
                        public void log(String msg, Throwable thr) {
                        }
                    });
                } else {
                    config.setLogEnable(false);
                }

                // BDConvert is set up before AppLog.init and is handed AppLog.getInstance().
                BDConvert.getInstance()
                        .init(AppContext.context, AppLog.getInstance());

                AppLog.init(AppContext.context, config, activity);
                Logger.debug(TAG, "初始化头条结束");
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            /* 头条初始化错误 */
            Logger.error(TAG, "不存在toutiao_appid配置");
            toutiaoEnabled = false;
        }
    }

    /**
     * Each of the three paths ends in startToutiaoSdk: permission already granted, permission
     * permanently denied, or the request finishing with either result. The permission therefore
     * only affects when Toutiao starts, never whether it starts once configured.
     */
    public static void initToutiaoWithPermission(final Activity activity) {
        Logger.debug(TAG, "initToutiaoWhithPermission");
        if (hasPhoneStatePermission()) {
            Logger.debug(TAG, "initToutiaoWhithPermission,已经拥有READ_PHONE_STATE权限。执行初始化火山引擎SDK");
            startToutiaoSdk(activity);
        } else {
            if (PermissionManager.getInstance().isPermanentlyDenied(Manifest.permission.READ_PHONE_STATE)) {
                Logger.debug(TAG, "initToutiaoWhithPermission,已经禁止READ_PHONE_STATE权限。执行初始化火山引擎SDK");
                startToutiaoSdk(activity);
            } else {
                requestPhoneStatePermission(activity, new PermissionCallback() {
                    @Override
                    public void onComplete() {
                        Logger.debug(TAG, "initToutiaoWhithPermission,完成READ_PHONE_STATE的请求。执行初始化火山引擎SDK");
                        startToutiaoSdk(activity);
                    }
                });
            }
        }
    }

    /**
     * One-shot signal with no result attached, because both grant and denial lead to the same next
     * step.
     */
    public static interface PermissionCallback {
        void onComplete();
    }

    /**
     * A non-positive amount stops reporting to every platform. Neither FacebookHelper nor Firebase
     * gets a payment event here.
     */
    public static void reportPayment(final Activity activity, String productId, final float amount, String orderId, String currency, String type) {
        Logger.debug(TAG, "充值结束,上报数据");
        // For example, amount 0.0f or -1.0f returns before any SDK is touched.
        if (amount <= 0) {
            Logger.debug(TAG, "paymentSuccess()，price <= 0 , return!");
            return;
        }

        if (appsFlyerEnabled) {
            Logger.debug(TAG, String.format(Locale.CHINA, "AppsFlyerLib.trackEvent(%s, %s, %s, %s)", productId, String.valueOf(amount), orderId, currency));
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Revenue is sent to AppsFlyer as the original float, along with the caller's
            // currency, type and product id.
            eventValue.put(AFInAppEventParameterName.REVENUE, amount);
            eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, type);
            eventValue.put(AFInAppEventParameterName.CONTENT_ID, productId);
            eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
            AppsFlyerLib.getInstance().logEvent(activity, AFInAppEventType.PURCHASE, eventValue);
        }

        if (toutiaoEnabled) {
            try {
                Logger.debug(TAG, String.format(Locale.CHINA, "GameReportHelper.onEventPurchase(%s, %s, %s, %s, %s, %s, %s)", "", productId, productId, "1", "¥", "true", String.valueOf(amount)));
                // Toutiao gets quantity 1, a fixed "¥" currency in place of the currency argument,
                // and the amount cast to int, which truncates toward zero: 6.99f is reported as 6.
                // The product id fills both the name and id slots.
                GameReportHelper.onEventPurchase("", productId, productId, 1,
                        type, "¥", true, (int) amount);
            } catch (Throwable t) {
                Logger.error(TAG, "paymentSuccess(),巨量统计发生异常：");
                t.printStackTrace();
            }
        }
    }

    /**
     * Runs only when the "ntauth" feature is enabled. Only Errors such as missing NetEaseAuth
     * classes are caught; an Exception from getInstance or preLogin propagates into
     * initThirdForCN.
     */
    private static void initNetEaseOneKeyLogin(final Context context){
        // 网易一键登录
        boolean bNeteaseEnable = FetchDeviceInfo.isFeatureEnabled("ntauth");// 是否开启网易一键登陆认证
        if (bNeteaseEnable){
            Logger.debug(TAG,"Provider初始化网易一键登录");
            try{
                final NetEaseAuth netEaseAuth = NetEaseAuth.getInstance(context);
                if (netEaseAuth != null) {
                    netEaseAuth.preLogin(); //开始预登录
                }
            }catch (Error e){
                Logger.debug(TAG,"Provider初始化网易一键登录发生错误");
                e.printStackTrace();
            }
        }
    }

    /**
     * Every branch calls callback.onComplete, including below API 23, permission already granted,
     * request success or failure, and an Exception, so the Toutiao start that waits on this
     * callback is never blocked by a denial.
     */
    private static void requestPhoneStatePermission(final Activity activity, final PermissionCallback callback) {
        Logger.debug(TAG, "国内包。判断是否缺少READ_PHONE_STATE权限");
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    Logger.debug(TAG, "请求READ_PHONE_STATE权限");
                    AppLauncher.requestPermissions(activity, new PermissionResultListener() {
                        @Override
                        public void onSuccess() {
                            Logger.debug(TAG, "请求READ_PHONE_STATE权限成功");
                            callback.onComplete();
                        }

                        @Override
                        public void onFailure() {
                            Logger.debug(TAG, "请求READ_PHONE_STATE权限失败");
                            callback.onComplete();
                        }
                    }, false, Manifest.permission.READ_PHONE_STATE);
                } else {
                    Logger.debug(TAG, "已经拥有READ_PHONE_STATE权限");
                    callback.onComplete();
                }
            } else {
                Logger.debug(TAG, "android版本小于23，不需要申请权限");
                callback.onComplete();
            }
        } catch (Exception e) {
            // The callback runs before logging in the exception path, so an error while asking for
            // the permission still lets Toutiao start.
            callback.onComplete();
            Logger.debug(TAG, "请求READ_PHONE_STATE权限发生异常");
            e.printStackTrace();
        }
    }

    /**
     * TapDB, AppsFlyer and Toutiao are updated only when enabled. FacebookHelper and Firebase
     * "level_up" always get the level.
     */
    public static void setLevel2(int level) {
        Logger.debug(TAG, "setLevel(" + level + ")");
        if (tapdbEnabled) {
            Logger.debug(TAG, "TapDB.setLevel(" + level + ")");
            TapDbTracker.setLevel(level);
        }

        if (appsFlyerEnabled) {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // AppsFlyer receives the level as an int under the standard level parameter of a
            // level-achieved event.
            eventValue.put(AFInAppEventParameterName.LEVEL, level);
            AppsFlyerLib.getInstance().logEvent(AppContext.context, AFInAppEventType.LEVEL_ACHIEVED, eventValue);
        }

        // toutiao
        if (toutiaoEnabled) {
            try {
                // A Toutiao failure is printed and swallowed, so FacebookHelper and Firebase below
                // still receive the level.
                GameReportHelper.onEventUpdateLevel(level);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // 角色升级事件
        FacebookHelper.getInstance().trackLevel(level);
        Bundle levelsUpBundle = new Bundle();
        // Firebase receives the level widened to a long under the key "level".
        levelsUpBundle.putLong("level", level);
        logFirebaseEvent("level_up", levelsUpBundle);
    }

    /**
     * Only TapDB receives the server id. When TapDB is not enabled, the id is dropped without any
     * log.
     */
    public static void setServer(String serverId) {
        if (tapdbEnabled) {
            Logger.debug(TAG, String.format(Locale.CHINA, "TapDB.setServer(%s)", serverId));
            TapDbTracker.setServer(serverId);
        }
    }

    /**
     * Does nothing unless a Toutiao app id is configured. After initToutiao it reports the current
     * activity to AppLog as resumed; that call runs even when initToutiao returned early or
     * failed, and its Throwable is caught.
     */
    private static void startToutiaoSdk(final Activity activity) {
        if (isToutiaoConfigured()) {
            initToutiao(activity);
            try {
                AppLog.onResume(activity);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Fired from the device-id listener in both initThird methods, at most once per listener
     * delivery; a null callback would throw inside that listener.
     */
    public static interface InitCallback {
        void onComplete();
    }
}
