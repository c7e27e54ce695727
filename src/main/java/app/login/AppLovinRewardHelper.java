/*
 * Shows AppLovin MAX rewarded video ads and reports their progress to the rest of the app as
 * broadcasts. getInstance builds the helper, whose constructor starts the SDK; the SDK's init
 * callback loads the first ad, and from then on the MAX listener methods below drive reloads and
 * broadcasts. Every broadcast uses one Intent with action AlraLorAdRewardsNotification, limited to
 * this app's package, and its "status" extra is start, complete, reward or cancel. Failed loads
 * are retried after a growing delay driven by retryCount, which is reset once an ad loads.
 */
package app.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import core.AppContext;
import app.tapdb.TapDbTracker;
import util.ConfigReader;
import util.Logger;
import util.ResourceUtils;

public class AppLovinRewardHelper implements MaxRewardedAdListener {

    /**
     * Static, so it outlives a single helper; getInstance treats it being null as the sign that no
     * ad was ever set up and builds a fresh helper.
     */
    private static MaxRewardedAd rewardedAd;
    private static AppLovinRewardHelper instance;
    /**
     * Number of load failures in a row, used as the exponent of the retry delay in onAdLoadFailed;
     * set back to zero by onAdLoaded.
     */
    private int retryCount;

    /**
     * One Intent object is reused for every broadcast; each sender overwrites "status" and sets
     * the package before sending.
     */
    private Intent rewardBroadcast = new Intent("AlraLorAdRewardsNotification");

    private AppLovinRewardHelper(Activity activity) {
        this.initSdk(activity);
    }

    /**
     * Called only from the SDK init callback. An empty applovin_unit_id leaves rewardedAd null, so
     * showAd then answers with a cancel broadcast. The listener is set before loadAd so load
     * results reach this helper.
     */
    private void loadRewardedAd(final Activity activity) {
        String adUnitId = ConfigReader.getValue("applovin_unit_id");
        if (TextUtils.isEmpty(adUnitId)) {
            Logger.error("AlraLor AppLovinHelper", "广告单元ID(applovin_unit_id)没有配置。");
            return;
        }
        Logger.info("AlraLor AppLovinHelper", "广告单元ID: " + adUnitId);

        this.rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        this.rewardedAd.setListener(this);
        this.rewardedAd.loadAd();
    }

    /**
     * While rewardedAd is null (empty SDK key, SDK init not finished yet, or no unit id), each
     * call builds a new helper and so runs initSdk again; once an ad object exists the same helper
     * is returned.
     */
    public static AppLovinRewardHelper getInstance(Activity activity){
        // Create a new instance while no rewarded ad exists
        if (AppLovinRewardHelper.rewardedAd == null){
            AppLovinRewardHelper.instance = null;
        }

        if (AppLovinRewardHelper.instance != null){
            return AppLovinRewardHelper.instance;
        }

        AppLovinRewardHelper.instance = new AppLovinRewardHelper(activity);
        return AppLovinRewardHelper.instance;
    }

    /**
     * An empty pn_applovin_sdk_key string resource skips initialization entirely, so no ad is ever
     * loaded.
     */
    private void initSdk(final Activity activity){
        //init sdk
        String appLovinKey = AppContext.context.getString(ResourceUtils.getId("pn_applovin_sdk_key", "string"));
        if (TextUtils.isEmpty(appLovinKey)){
            Logger.debug("AlraLor AppLovinHelper", "appLovinKey is empty,不初始化AppLovinSdk.");
            return;
        }
        Logger.debug("AlraLor AppLovinHelper", "初始化AppLovinSdk");
        try {
            // The mediation provider is set on the SDK instance before initializeSdk is called.
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.initializeSdk( activity , new AppLovinSdk.SdkInitializationListener()
            {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
                {
                    Logger.debug("AlraLor AppLovinHelper", "Applovin SDK初始化完成，开始加载广告");
                    // Loading starts only here, after the SDK reports it is initialized.
                    loadRewardedAd(activity);
                }
            } );

            // These run right after the init call is made and set all three privacy flags to
            // false: not age-restricted, no consent given, do-not-sell off.
            AppLovinPrivacySettings.setIsAgeRestrictedUser(false, activity);
            AppLovinPrivacySettings.setHasUserConsent(false, activity);
            AppLovinPrivacySettings.setDoNotSell(false, activity);

        } catch (Exception e) {
            // Any exception from the SDK calls is logged and swallowed, leaving the helper without
            // an ad.
            Logger.error("AlraLor AppLovinHelper", "检查是否缺少AppLovin相关的库");
            e.printStackTrace();
        }
    }

    /**
     * Shows the ad only when the MAX object exists and reports ready; otherwise a cancel broadcast
     * is sent at once so the receiver still gets an answer.
     */
    public void showAd() {
        try{
            if (this.rewardedAd != null && this.rewardedAd.isReady()) {
                Logger.debug("AlraLor AppLovinHelper", "显示广告...");
                this.rewardedAd.showAd();
            }else{
                Logger.debug("AlraLor AppLovinHelper", "广告没有准备好，取消");
                this.rewardBroadcast.putExtra("status", "cancel");
                this.rewardBroadcast.setPackage(AppContext.context.getPackageName());
                AppContext.context.sendBroadcast(this.rewardBroadcast);
            }
        }catch (Exception e){
            Logger.error("AlraLor AppLovinHelper", "显示广告发生错误,检查是否缺少AppLovin相关的库");
            e.printStackTrace();
        }
    }

    /**
     * Opens the AppLovin mediation debugger screen for the given activity.
     */
    public void showMediationDebugger2(Activity activity){
        AppLovinSdk.getInstance(activity).showMediationDebugger();
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        Logger.debug("AlraLor AppLovinHelper", "onAdClicked.");
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        Logger.debug("AlraLor AppLovinHelper", "onAdDisplayFailed.");
        // Reports the failed display as a cancel, then starts loading a new ad so a later showAd
        // can succeed.
        this.rewardBroadcast.putExtra("status", "cancel");
        this.rewardBroadcast.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(this.rewardBroadcast);
        this.rewardedAd.loadAd();
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        Logger.debug("AlraLor AppLovinHelper", "onAdDisplayed.");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        Logger.debug("AlraLor AppLovinHelper", "onAdHidden.");
        // Preloads the next ad as soon as the shown one is closed.
        this.rewardedAd.loadAd();
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        Logger.debug("AlraLor AppLovinHelper", "onAdLoadFailed.send cancle");
        if (error != null){
            Logger.debug("AlraLor AppLovinHelper", "maxError.getMessage(): " + error.getMessage());
            Logger.debug("AlraLor AppLovinHelper", "maxError.getMediatedNetworkErrorMessage(): " + error.getMediatedNetworkErrorMessage());
            Logger.debug("AlraLor AppLovinHelper", "maxError.getCode(): " + error.getCode());
        }

        // 发生错误,重新加载广告
        retryCount++;
        // The delay is 2^min(6, retryCount) seconds: the first failure waits 2 s, the second 4 s,
        // then 8, 16, 32, and from the sixth failure on it stays at 64 s.
        long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow(2, Math.min(6, retryCount)) );

        // The no-argument Handler binds to the looper of the thread that runs this callback, and
        // the reload is posted there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLovinRewardHelper.this.rewardedAd.loadAd();
            }
        }, delayMillis);
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        Logger.debug("AlraLor AppLovinHelper", "onAdLoaded.");
        retryCount = 0;
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd maxAd){
        Logger.debug("AlraLor AppLovinHelper", "激励视频已完成.");
        // "complete" marks the end of the video; the reward itself is broadcast separately from
        // onUserRewarded.
        this.rewardBroadcast.putExtra("status", "complete");
        this.rewardBroadcast.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(this.rewardBroadcast);
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        Logger.debug("AlraLor AppLovinHelper", "开始激励视频.");
        this.rewardBroadcast.putExtra("status", "start");
        this.rewardBroadcast.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(this.rewardBroadcast);
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        Logger.debug("AlraLor AppLovinHelper", "发放奖励.");
        // A TapDB charge is reported unless applovin_tapdb is exactly "false", and only when a
        // tapdb config value is present.
        if (!TextUtils.equals(ConfigReader.getValue("applovin_tapdb"), "false")){
            if (!TextUtils.isEmpty(ConfigReader.getValue("tapdb"))) {
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmssSSS");
                Date date=new Date(System.currentTimeMillis());
                String timeStr=simpleDateFormat.format(date);
                Logger.debug("AlraLor AppLovinHelper", "timeStr:" + timeStr);

                // Math.random() lies in [0,1), so (x*9+1) lies in [1,10) and times 100000
                // truncates to 100000..999999, always six digits; appended to the 17-digit
                // timestamp this gives a 23-character order id.
                int randomNum = (int) ((Math.random() * 9 + 1) * 100000);
                Logger.debug("AlraLor AppLovinHelper", "randomNum:" + randomNum);
                String orderId = timeStr+randomNum;

                Logger.debug("AlraLor AppLovinHelper", String.format(Locale.CHINA,"TapDB.onCharge(%s, iap_applovin_reward, 2, USD, applovin)", orderId));
                // Each reward is recorded as a charge of 2 USD for product "iap_applovin_reward"
                // with source "applovin".
                TapDbTracker.onCharge(orderId, "iap_applovin_reward",2L, "USD", "applovin");
            }
        }

        Logger.debug("AlraLor AppLovinHelper", "Rewarded user: " + reward.getAmount() + " " + reward.getLabel());
        // The reward broadcast also carries the reward's label and amount as extras.
        this.rewardBroadcast.putExtra("status", "reward");
        this.rewardBroadcast.putExtra("label", reward.getLabel());
        this.rewardBroadcast.putExtra("amount", reward.getAmount());
        this.rewardBroadcast.setPackage(AppContext.context.getPackageName());
        AppContext.context.sendBroadcast(this.rewardBroadcast);
    }
}
