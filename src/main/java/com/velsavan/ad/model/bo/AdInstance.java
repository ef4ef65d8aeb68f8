/*
 * Base class for one ad unit's load and show lifecycle. cache() clears earlier state and runs the
 * subclass's cacheImpl on the UI thread. Partner callbacks such as onAdLoadSucceed, onAdOpened and
 * onAdClosed are posted to the ad worker handler. There they update the shared flags isLoading,
 * isLoaded and isAdOpened and the current adShowInfo, send trackers, and notify the placement
 * manager and the listener. Three inner protector classes schedule delayed checks that fail a
 * stuck load or open, or force a close; each is disarmed through cancel() or by comparing
 * adShowInfo. Instances sort by descending eCPM, with ties broken by partner name.
 */
package com.velsavan.ad.model.bo;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.FormatTool;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdFloorsManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.loader.floors.AdFloorUnit;
import com.velsavan.ad.message.ActivityResumedMessage;
import com.velsavan.ad.model.AdInstanceListener;
import com.velsavan.ad.model.ZMediationInfo;
import com.velsavan.ad.model.po.Adunit;
import com.velsavan.ad.model.po.AdunitGroup;
import com.velsavan.ad.tracking.recorder.AdRevenueTimeRecorder;
import com.velsavan.ad.tracking.trackers.AdRevenueTracker;
import com.velsavan.ad.tracking.trackers.AdTracker;
import com.velsavan.tracking.message.AdRevenuePaidDetailMessage;
import com.velsavan.tracking.message.AdRevenuePaidMessage;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AdInstance implements Comparable<AdInstance> {

    private static final String TAG = "ZAD => AdInstance";

    /**
     * The partner, id, ecpm and isBidding of this unit feed logging, cache limits, error text and
     * eCPM fallback.
     */
    public Adunit adunit;
    public AdInstanceListener listener;

    /**
     * Wall-clock ms when the last load succeeded; isExpired and getCacheDuration measure from it,
     * and 0 means never loaded.
     */
    public long loadedTime = 0;  // ms
    /**
     * Wall-clock ms of the last successful show() call; getSecondsToLastShow measures elapsed_time
     * for click, reward, close and open-failed trackers from it.
     */
    public long showTime = 0;
    /**
     * Wall-clock ms when cache() began; used for load duration logs and by AdLoadTimeoutProtector.
     */
    public long startCacheTime = 0;
    /**
     * Set true by cache() and cleared by success, failure or timeout; cacheFailed ignores calls
     * while this is false.
     */
    public boolean isLoading = false;
    public boolean isLoaded = false;

    /**
     * Guards onAdClosed so that only an ad which reported opened produces a close, keeping opened
     * and closed events paired.
     */
    private boolean isAdOpened = false; // i.e., Ad show success.

    /**
     * Supplies adLoadTimeOutSec for the load timeout; while null, handleLoadingTimeOut arms no
     * protector.
     */
    private AdunitGroup adunitGroup;
    /**
     * Set by initWithAdInstanceGroup and needed by getParentPlacement, which show() calls
     * unconditionally.
     */
    private AdInstanceGroup adInstanceGroup;

    /**
     * AdCloseTimeoutProtector compares this against the current top activity to tell when the ad's
     * screen has gone.
     */
    public Activity showAdActivity; // show 时的 topActivity
    /**
     * A non-null value means a show is in progress (see isShowing); close and open failure clear
     * it, and protectors compare its identity.
     */
    public AdShowInfo adShowInfo;

    public AdLoadTimeoutProtector adLoadTimeoutProtector;
    public AdOpenTimeoutProtector adOpenTimeoutProtector;
    public AdCloseTimeoutProtector adCloseTimeoutProtector;

    ///////////////////////////////////
    // Constructor
    ///////////////////////////////////

    public AdInstance(Adunit adunit, AdInstanceListener adListener) {
        // This form leaves adunitGroup null until initWithAdInstanceGroup supplies one.
        this.adunit = adunit;
        listener = adListener;
    }

    public AdInstance(Adunit adunit, AdInstanceListener adListener, AdunitGroup adunitGroup) {
        this.adunit = adunit;
        this.adunitGroup = adunitGroup;
        listener = adListener;
    }

    ///////////////////////////////////
    // Abstract Methods
    ///////////////////////////////////

    public abstract void releaseAd();

    /**
     * Called by cache() on the UI thread after the flags are reset and isLoading is set; the
     * outcome should come back through onAdLoadSucceed or onAdLoadFailed.
     */
    public abstract boolean cacheImpl();

    /**
     * Reached only from checkAndCache once readiness, loading, showing, partner and cache-limit
     * checks have all passed.
     */
    public abstract void checkAndCacheImpl();

    /**
     * Returning false makes show() report "show_impl_false" and reset the instance.
     */
    public abstract boolean showImpl();

    /**
     * Gates both show() and checkAndCache; a ready instance skips loading entirely.
     */
    public abstract boolean isReady();

    public abstract String getAdType();

    ///////////////////////////////////
    // Public Methods
    ///////////////////////////////////

    public void initWithAdInstanceGroup(AdInstanceGroup parent) {
        // Adopts the parent's adunitGroup, replacing any group given to the constructor.
        adInstanceGroup = parent;
        adunitGroup = parent.adunitGroup;
    }

    public Placement getParentPlacement() {
        // Throws NullPointerException if initWithAdInstanceGroup was never called, because
        // adInstanceGroup is then null.
        return adInstanceGroup.getPlacement();
    }

    /**
     * In this class getMediationInfo returns null, so this is false unless a subclass overrides
     * getMediationInfo.
     */
    public boolean isMediationInstance() {
        return getMediationInfo() != null;
    }

    public ZMediationInfo getMediationInfo() {
        return null;
    }

    public double getCacheDuration() {
        // Seconds between cache start and load success, e.g. start at 10000 ms and loaded at 12500
        // ms gives 2.5.
        return (loadedTime - startCacheTime) / 1000.0;
    }

    public boolean cache() {
        // Reset first: this cancels earlier load and open timers and calls releaseAd, so a
        // previous load cannot complete into this one.
        resetAdStatus();
        isLoading = true;
        startCacheTime = Calendar.getInstance().getTimeInMillis();
        com.velsavan.core.LogTool.d("ZAD:", "AdInstance start caching : " + adunit.partner + ", " + adunit.id);

        try {
            // If the caller is already on the UI thread, Activity.runOnUiThread runs cacheImpl at
            // once, so its exceptions also reach the catch below; otherwise only a failure to post
            // does.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cacheImpl();
                }
            });
        } catch (Throwable e) {
            LogTool.e(TAG, e.getMessage());
            onAdLoadFailed(e.toString());
            return false;
        }
        // The cache is counted against the partner's limit only after posting succeeded; the catch
        // branch returns before this.
        AdCacheLimitation.getInstance().recordAdCache(adunit.partner);
        // Arms the load timeout after the attempt is counted; see handleLoadingTimeOut for when
        // none is armed.
        handleLoadingTimeOut();
        return true;
    }

    public boolean cacheWithBidResponse(AdBidResponse bidResponse) {
        // The base class has no bidding support, so a bid-based load always reports failure here.
        LogTool.e(TAG, "AdInstance, cacheWithBidResponse: this function should not be called!");
        return false;
    }

    public void bidWithResponseCallback(AdBidResponseCallback bidCallback) {
        LogTool.e(TAG, "AdInstance, bidWithResponseCallback should not be called!");
        // Replies with an empty bid after 1000 ms on the ad thread, so a caller waiting on a bid
        // callback is still answered.
        scheduleOnAdThread(new Runnable() {
            @Override
            public void run() {
                if (bidCallback != null) {
                    bidCallback.onResponse(AdBidResponse.createEmptyBidResponse());
                }
            }
        }, 1000);
    }

    public void cacheFailed(AdError adError) {
        // Both a partner failure and the load timeout can end in this method; the first one clears
        // isLoading, so the listener hears of only one failure per load.
        if (!isLoading()) {
            com.velsavan.core.LogTool.e("ZAD:", "adinstance %s:%s is not in loading state, skip handling cache failed.",
                    adunit.partner, adunit.id);
            return;
        }
        isLoading = false;
        isLoaded = false;
        com.velsavan.core.LogTool.d(TAG, "cacheFailed, reset isLoading state to false. error: %s", adError.getErrorMessage());
        // Without a listener the flags are still cleared, but the failure is only logged.
        if (listener != null) {
            listener.onAdLoadFailed(this, adError);
        } else {
            LogTool.e("ZAD:", "Cache ad failed, because adunit - " + adunit.partner + " : " + adunit.id + ", has no adListener with adInstance when caching.");
        }
    }

    public AdError checkAndCache() {
        // Checks run in this order, and the first match decides: ready, loading (code 0), showing
        // (code 1), partner disabled (code 2), over cache limit (code 3). A null return means
        // success, either because the ad was already loaded or because loading was started.
        if (isReady()) {
            // just refresh status of ad because when isReady equals true
            onAdLoadedNotifyListener();
            return null;
        } else if (isLoading()) {
            String error = "Cache ad failed, because adunit isLoading. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", error);
            return AdError.zadCacheError(0, error);
        } else if (isShowing()) {
            String error = "Cache ad failed, because adunit isShowing. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", error);
            return AdError.zadCacheError(1, error);
        } else if (!getPartnerManager().isPartnerEnabled(adunit.partner)) {
            String error = "Cache ad failed, because adunit partner is not enabled. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            LogTool.e("ZAD:", error);
            return AdError.zadCacheError(2, error);
        } else if (!AdCacheLimitation.getInstance().isNewCacheAvailable(adunit.partner)) {
            String error = "Cache ad failed, because adunit partner cache count over limitation. - " + getAdType() + "[" + adunit.partner + "] : " + adunit.id;
            return AdError.zadCacheError(3, error);
        } else {
            if (adunit.isBidding) {
                LogTool.e(TAG, "##### Loading bidding : " + adunit.id + ", isLoaded : " + isLoaded);
            }
            checkAndCacheImpl();
            return null;
        }
    }

    public AdTracker generateInstanceTracker(String type) {
        // Tags every instance event with this instance's ad type and the instance itself.
        return new AdTracker(type).addProperty("adType", getAdType()).setAdInstance(this);
    }

    public boolean isDebugInstance() {
        return this.adunit.partner.contentEquals("zendebug");
    }

    // 广告库缓存, 广告距离上一次展示经过的秒数
    public long getSecondsToLastShow() {
        // Whole seconds since showTime, floored by integer division and kept at 0 or more if the
        // clock moved backwards, e.g. 4700 ms gives 4.
        long interval = Calendar.getInstance().getTimeInMillis() - showTime;
        return Math.max(interval / 1000, 0);
    }

    public boolean isRewarded() {
        return false;
    }

    public boolean isExpired() {
        // True only for a loaded ad older than getValidityPeriod, e.g. loaded at 0 and checked at
        // 3,700,000 ms exceeds 3,600,000 and is expired.
        return loadedTime > 0 && isLoaded
                && Calendar.getInstance().getTimeInMillis() - loadedTime > getValidityPeriod();
    }

    public long getValidityPeriod() {
        // One hour in ms; subclasses may override to shorten or lengthen how long a loaded ad
        // stays valid.
        return 60 * 60 * 1000; // ms
    }

    public boolean isLoading() {
        return isLoading;
    }

    public boolean isShowing() {
        return adShowInfo != null;
    }

    public void notifyAdRevenuePaid(double revenue) {
        // Mediated instances post a detailed message carrying the platform, network, format and
        // unit id; others post only the amount.
        if (isMediationInstance()) {
            ZMediationInfo mediationInfo = this.getMediationInfo();

            EventBus.getDefault().post(new AdRevenuePaidDetailMessage(revenue,
                    mediationInfo.getAdPlatform(),
                    mediationInfo.getNetworkName(),
                    mediationInfo.getAdFormat(),
                    mediationInfo.getAdUnitIdentifier()));
        } else {
            EventBus.getDefault().post(new AdRevenuePaidMessage(revenue));
        }
    }

    public AdPartnerManager getPartnerManager() {
        return AdManager.getInstance().getPartnerManager();
    }

    // 返回ecpm
    public float getEcpm() {
        double result = 0.0;
        // Mediated revenue is scaled to a per-thousand figure, e.g. revenue 0.002 gives an eCPM of
        // 2.0.
        if (isMediationInstance() && getMediationInfo() != null) {
            ZMediationInfo info = getMediationInfo();
            result = info.getRevenue() * 1000;
        } else {
            // For other instances a floor unit from the floors manager takes priority over the
            // unit's static ecpm.
            final AdFloorsManager floorsManager = AdManager.getInstance().getPartnerManager().getFloorsManager();
            if (floorsManager != null) {
                final AdFloorUnit adFloorUnit = floorsManager.getUnitForAdInstance(this);
                if (adFloorUnit != null) {
                    return (float) adFloorUnit.ecpm;
                }
            }
            result = adunit.ecpm;
        }
        return (float) result;
    }

    @Override
    public String toString() {
        // Calls getEcpm, so it may consult the floors manager each time it is logged.
        String infoStr = "AdInstance{" +
                "adunit=" + adunit +
                ", ecpm=" + getEcpm() +
                ", loadedTime=" + FormatTool.formatDate(loadedTime);
        if (getMediationInfo() != null) {
            ZMediationInfo mediationInfo = getMediationInfo();
            infoStr += ", mediationInfo=" + mediationInfo.toJson().toString();
        }
        infoStr += '}';
        return infoStr;
    }

    @Override
    public int compareTo(AdInstance another) {
        // Higher eCPM sorts first: 2.0 against 1.5 gives a positive difference and returns -1.
        // Equal eCPM falls back to partner name order.
        if (getEcpm() - another.getEcpm() < 0) {
            return 1;
        } else if (getEcpm() - another.getEcpm() > 0) {
            return -1;
        }
        return adunit.partner.compareTo(another.adunit.partner);
    }

    ///////////////////////////////////
    // Private Methods
    ///////////////////////////////////

    public void onAdLoadFailed(final String statusMsg) {
        // Posted to the ad worker so it runs in order with the other callbacks and timers on that
        // handler.
        runOnAdThread(() -> {
            if (adLoadTimeoutProtector != null) {
                adLoadTimeoutProtector.cancel();
            }
            // Measured against now rather than loadedTime, since a failed load never sets
            // loadedTime.
            double cacheDuration = (Calendar.getInstance().getTimeInMillis() - startCacheTime) / 1000.0;
            com.velsavan.core.LogTool.d(TAG, "-- onAdLoadFailed %s in %ss : %s, %s", getAdType(), FormatTool.twoPointFormat.format(cacheDuration), statusMsg, toString());
            if (listener != null) {
                // Routed through cacheFailed so its isLoading guard drops a failure that arrives
                // after a timeout or a success.
                cacheFailed(
                        AdError.zadCacheError(1002, statusMsg)
                );
            } else {
                isLoading = false;
                isLoaded = false;
            }
        });
    }

    public void onAdOpenFailed(final String statusMsg) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Slot and params are read before adShowInfo is cleared below, so the
                    // placement manager still receives them.
                    String slot = (adShowInfo == null) ? "" : adShowInfo.slot;
                    String customParams = (adShowInfo == null) ? "" : adShowInfo.customParams;
                    com.velsavan.core.LogTool.i("ZAD:", String.format("-- onAdOpenFailed %s : %s, %s, %s, %s.", getAdType(), slot, customParams, statusMsg, AdInstance.this.toString()));

                    final AdTracker tracker = generateInstanceTracker("" + getAdType() + "_open_failed");
                    if (null != tracker) {
                        tracker.addProperty("errorMessage", TextUtils.isEmpty(statusMsg) ? "" : statusMsg)
                                .addProperty("elapsed_time", getSecondsToLastShow())
                                .send();
                    }

                    // 广告展示开启失败时的处理
                    adShowInfo = null;
                    isLoaded = false;
                    // Ad Open Timeout Cancel
                    if (adOpenTimeoutProtector != null) {
                        adOpenTimeoutProtector.cancel();
                    }

                    Placement parentPlacement = getParentPlacement();
                    if (parentPlacement != null && parentPlacement.getPlacementManager() != null) {
                        parentPlacement.getPlacementManager().notifyAdOpenFailed(slot, customParams);
                    }
                    if (listener != null) {
                        listener.onAdOpenFailed(AdInstance.this, statusMsg);
                    }
                } catch (Exception e) {
                    LogTool.e(TAG, e.getMessage());
                }
            }
        });
    }

    // 广告库缓存, 广告库缓存: llog 记录缓存成功
    public void onAdLoadSucceed() {
        runOnAdThread(() -> {
            // Repeated load-success callbacks are ignored, and so is a success after the load
            // already failed (a timeout), so the listener is told only once per load.
            if (isLoaded || !isLoading) {
                return;
            }

            if (adLoadTimeoutProtector != null) {
                adLoadTimeoutProtector.cancel();
            }

            // The time stamp is taken before getCacheDuration so the logged duration covers this
            // load.
            loadedTime = Calendar.getInstance().getTimeInMillis();
            isLoaded = true;
            isLoading = false;

            double cacheDuration = getCacheDuration();
            com.velsavan.core.LogTool.i(TAG, String.format("-- onAdLoadSucceed %s in %ss, %s", getAdType(), FormatTool.twoPointFormat.format(cacheDuration), toString()));
            onAdLoadedNotifyListener();
        });
    }

    public void onAdOpened() {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String slot = (adShowInfo == null) ? "" : adShowInfo.slot;
                    String customParams = (adShowInfo == null) ? "" : adShowInfo.customParams;
                    String adShowInfoStr = (adShowInfo == null) ? "" : adShowInfo.toString();
                    com.velsavan.core.LogTool.i("ZAD:", String.format("-- onAdOpened %s : %s, %s, %s, adShowInfo:%s",
                            getAdType(), slot, customParams, AdInstance.this.toString(), adShowInfoStr));
                    com.velsavan.core.LogTool.i("ZAD:", "-- onAdOpened activity : " + AdManager.getInstance().getTopActivity());

                    AdTracker tracker = generateInstanceTracker(getAdType() + "_opened");
                    if (null != tracker) {
                        tracker.send();
                    }

                    // Must be set before startAdCloseTimeoutProtector, whose constructor does
                    // nothing unless the ad is marked opened.
                    isAdOpened = true; //(adanalytics)验证广告的opened和closed是成对出现
                    startAdCloseTimeoutProtector();
                    // Stops the 20 s open timer so it cannot report "time_out" for an ad that did
                    // open.
                    if (adOpenTimeoutProtector != null) {
                        adOpenTimeoutProtector.cancel();
                    }

                    Placement parentPlacement = getParentPlacement();
                    if (parentPlacement != null && parentPlacement.getPlacementManager() != null) {
                        parentPlacement.getPlacementManager().notifyAdOpened(slot, customParams);
                    }
                    if (listener != null) {
                        listener.onAdOpened(AdInstance.this);
                    }
                } catch (Exception e) {
                    LogTool.e(TAG, e.getMessage());
                }
            }
        });
    }

    private void startAdCloseTimeoutProtector() {
        // Without a current show there is no AdShowInfo for the protector to match against, so
        // none is started.
        if (adShowInfo == null) {
            LogTool.e("ZAD:", "AdCloseTimeoutProtector start failed, because adShowInfo is null.");
            return;
        }
        // Only full-screen interstitial and rewarded ads get a close protector; appOpen gets an
        // open timeout in show() but no close protector.
        if (getAdType().equals("interstitial") || getAdType().equals("rewardedVideo")) {
            adCloseTimeoutProtector = new AdCloseTimeoutProtector(adShowInfo);
            com.velsavan.core.LogTool.i("ZAD:", "AdCloseTimeoutProtector start... adShowInfo : " + adShowInfo.toString() + ", showAdActivity : " + showAdActivity);
        }
    }

    public void onAdClicked() {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                String adShowInfoSlot = (adShowInfo == null) ? "" : adShowInfo.slot;
                String adShowInfoCustomParams = (adShowInfo == null) ? "" : adShowInfo.customParams;
                com.velsavan.core.LogTool.i("ZAD:", "-- onAdClicked %s : %s, %s, %s.", getAdType(), adShowInfoSlot, adShowInfoCustomParams, AdInstance.this.toString());

                // 发送tracker
                AdTracker tracker = generateInstanceTracker(getAdType() + "_clicked");
                if (null != tracker) {
                    // elapsed_time gives seconds between show() and the click.
                    tracker.addProperty("elapsed_time", getSecondsToLastShow()).send();
                }

                // 执行监听者回调
                if (listener != null) {
                    listener.onAdClicked(AdInstance.this);
                }
            }
        });
    }

    public void onAdRevenuePaid(final double revenue) {
        // Logging runs on the caller's thread; the recording itself is posted to the ad worker
        // below.
        String adShowInfoSlot = (adShowInfo == null) ? "" : adShowInfo.slot;
        String adShowInfoCustomParams = (adShowInfo == null) ? "" : adShowInfo.customParams;
        com.velsavan.core.LogTool.i("ZAD:", "-- onAdRevenuePaid %s : %s, %s, %s, %f.", getAdType(), adShowInfoSlot, adShowInfoCustomParams, toString(), revenue);
        // Negative amounts are dropped before any recording or event, while zero is still
        // recorded.
        if (revenue < 0) {
            com.velsavan.core.LogTool.e("ZAD:", "skip revenue value: %f on adInstance: %s.", revenue, toString());
            return;
        }
        runOnAdThread(() -> {
            Context context = AdManager.getInstance().getContext();
            AdRevenueTimeRecorder.Recorders recorders = AdRevenueTimeRecorder.Recorders;
            // Adds the revenue to the daily record for this ad type before the tracker reads that
            // same record.
            recorders.getDefaultDailyRecorder(context).recordRevenueForType(revenue, getAdType());
            new AdRevenueTracker(getAdType(), context).setRevenue(revenue)
                    .setAdRevenueDailyRecord(recorders.getDefaultDailyRecorder(context))
                    .addProperty("adType", getAdType())
                    .setAdInstance(this)
                    .send();
            notifyAdRevenuePaid(revenue);
        });
    }

    public void onAdRewarded() {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                String adShowInfoSlot = (adShowInfo == null) ? "" : adShowInfo.slot;
                String adShowInfoCustomParams = (adShowInfo == null) ? "" : adShowInfo.customParams;
                com.velsavan.core.LogTool.i("ZAD:", String.format("-- onAdRewarded %s : %s, %s, %s.", getAdType(), adShowInfoSlot, adShowInfoCustomParams, AdInstance.this.toString()));

                // 发送tracker
                AdTracker tracker = generateInstanceTracker(getAdType() + "_rewarded");
                if (null != tracker) {
                    tracker.addProperty("is_rewarded", isRewarded()).addProperty("elapsed_time", getSecondsToLastShow()).send();
                }

                // 执行监听者回调
                if (listener != null) {
                    listener.onAdRewarded(AdInstance.this);
                }
            }
        });
    }

    public void onAdClosed() {
        // Treated as a normal close from the partner, not a forced one.
        onAdClosed(false);
    }

    public void onAdClosed(final boolean isForceClosed) {
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                // Partner callbacks, the close protector and the activity-resume path can all call
                // this; only the first after an open passes, since it clears isAdOpened.
                if (!isAdOpened) {
                    return; // the ad was not opened, nothing to close
                }
                try {
                    String slot = (adShowInfo == null) ? "" : adShowInfo.slot;
                    String customParams = (adShowInfo == null) ? "" : adShowInfo.customParams;
                    // Read before state is cleared so the tracker, log and placement manager all
                    // see the same reward flag.
                    boolean isRewarded = isRewarded();
                    com.velsavan.core.LogTool.i("ZAD:", "-- onAdClosed %s : %s, %s, is_rewarded : %b, is_force_closed : %b, %s.", getAdType(), slot, customParams, isRewarded, isForceClosed, AdInstance.this.toString());

                    // 发送closed的tracker
                    AdTracker tracker = generateInstanceTracker(getAdType() + "_closed");
                    if (tracker != null) {
                        tracker.addProperty("is_rewarded", isRewarded())
                                .addProperty("elapsed_time", getSecondsToLastShow())
                                .addProperty("is_force_closed", isForceClosed)
                                .send();
                    }

                    adShowInfo = null; //(adanalytics) 验证广告的opened和closed是成对出现
                    isAdOpened = false;

                    // A close also ends any pending open timeout, so a closed ad is never then
                    // reported as an open failure.
                    if (adOpenTimeoutProtector != null) {
                        adOpenTimeoutProtector.cancel();
                    }

                    Placement parentPlacement = getParentPlacement();
                    if (parentPlacement != null && parentPlacement.getPlacementManager() != null) {
                        parentPlacement.getPlacementManager().notifyAdClosed(slot, customParams, isRewarded);
                    }
                    if (listener != null) {
                        listener.onAdClosed(AdInstance.this);
                    }
                } catch (Exception e) {
                    LogTool.e(TAG, e.getMessage());
                }
            }
        });
    }

    public void resetAdStatus() {
        // Used both before each load and after a failed show. isAdOpened is left alone here;
        // show() clears it before each showImpl.
        isLoading = false;
        isLoaded = false;
        adShowInfo = null;
        showAdActivity = null;
        if (adLoadTimeoutProtector != null) {
            adLoadTimeoutProtector.cancel();
        }
        if (adOpenTimeoutProtector != null) {
            adOpenTimeoutProtector.cancel();
        }
        // Released last, after the timers are disarmed, so a protector firing now finds itself
        // disabled.
        releaseAd();
    }

    public void handleLoadingTimeOut() {
        // Loading TimeOut
        if (adunitGroup == null) {
            return;
        }
        if (isMediationInstance()) {
            return;
        }
        if (adLoadTimeoutProtector != null) {
            // Disarms any earlier protector so only the newest can fail the current load.
            adLoadTimeoutProtector.cancel();
        }
        adLoadTimeoutProtector = new AdLoadTimeoutProtector(adunitGroup.adLoadTimeOutSec);
    }

    public boolean show(String slot, String customParams) {
        // A failed show always resets the instance, and that calls releaseAd.
        if (!isReady()) {
            com.velsavan.core.LogTool.i(TAG, String.format("Show ad %s failed because %s - %s is not ready", slot, adunit.partner, adunit.id));
            adShowInfo = null;
            notifyShowFailed("not_ready");
            return false;
        }
        try {
            // Cleared before showImpl so the open timeout and close guard see only an open from
            // this show.
            isAdOpened = false;

            if (!showImpl()) {
                notifyShowFailed("show_impl_false");
                return false; // no need to log tracker
            }
        } catch (Exception e) {
            // Cleared again because showImpl may have thrown after partial setup.
            adShowInfo = null;
            new AdTracker(getAdType() + "_open_failed_exception")
                    .addProperty("message", e.getLocalizedMessage())
                    .setAdInstance(this)
                    .send();
            notifyShowFailed(e.getLocalizedMessage());
            return false;
        }
        // Captured after showImpl succeeds; AdCloseTimeoutProtector later compares this activity
        // with the top one.
        showAdActivity = AdManager.getInstance().getTopActivity();

        com.velsavan.core.LogTool.i("ZAD:", "Ad show - slot : " + slot + ", customParams : " + customParams);
        com.velsavan.core.LogTool.i("ZAD:", "Ad show - topActivity : " + showAdActivity);
        // A new object per show, so protectors left from earlier shows fail their identity check
        // in shouldIgnore.
        adShowInfo = new AdShowInfo(slot, customParams, Calendar.getInstance().getTimeInMillis());

        // Ad Open Timeout Start
        if (getAdType().equals("interstitial") || getAdType().equals("rewardedVideo") || getAdType().equals("appOpen")) {
            if (adOpenTimeoutProtector != null) {
                adOpenTimeoutProtector.cancel();
            }
            adOpenTimeoutProtector = new AdOpenTimeoutProtector();
        }

        // Recorded only on success, so elapsed_time on later events counts from this show.
        showTime = Calendar.getInstance().getTimeInMillis();
        new AdTracker(getAdType() + "_show")
                .addProperty("result", true)
                .addProperty("adType", getAdType())
                .addProperty("placementSlot", getParentPlacement().getSlot())
                .addProperty("adInstanceSet", getParentPlacement().getAdInstanceArray())
                .setAdInstance(this)
                .send();
        return true;
    }

    private void notifyShowFailed(String errMsg) {
        if (listener != null) {
            // The listener is told before the reset, while the instance still holds its state.
            listener.onAdOpenFailed(AdInstance.this, errMsg);
        }
        resetAdStatus();
    }

    private void onAdLoadedNotifyListener() {
        if (listener != null) {
            listener.onAdLoadSucceed(AdInstance.this);
        }
    }

    ///////////////////////////////////
    // Objects
    ///////////////////////////////////

    public class AdOpenTimeoutProtector {

        /**
         * Cleared by cancel(); the scheduled check then does nothing even if it still runs.
         */
        public boolean enabled = true;

        public AdOpenTimeoutProtector() {
            // Fires 20 s after the show and reports "time_out" unless onAdOpened has run by then.
            scheduleOnAdThread(new Runnable() {
                @Override
                public void run() {
                    // check isAdOpened.
                    if (enabled && !isAdOpened) {
                        // Ad Show Timeout, cancel the ad.
                        onAdOpenFailed("time_out");
                    }
                }
            }, 20 * 1000); // 20s
        }

        public void cancel() {
            enabled = false;
        }
    }

    public class AdLoadTimeoutProtector {

        /**
         * Default used when the requested timeout is outside 5 to 50 s, e.g. 3 or 60 gives 10 s,
         * while 30 gives 30 s.
         */
        public float timeoutSec = 10;
        public boolean enabled = true;

        public AdLoadTimeoutProtector(float timeoutSec) {
            if (timeoutSec >= 5 && timeoutSec <= 50) {
                this.timeoutSec = timeoutSec;
            }
            scheduleOnAdThread(new Runnable() {
                @Override
                public void run() {
                    checkLoadTimeout();
                }
            }, (long) (this.timeoutSec * 1000));
        }

        public void cancel() {
            enabled = false;
        }

        /**
         * check if there is any ad loading time out, if timeout, handle it.
         */
        private void checkLoadTimeout() {
            if (!enabled) {
                return;
            }
            // Reads isLoading when the timer fires; a load that already ended makes the check a
            // no-op.
            if (Calendar.getInstance().getTimeInMillis() > startCacheTime && isLoading()) {
                String error = "Cache ad failed, because adunit - " + adunit.partner + " : " + adunit.id + " loading time out " +
                        FormatTool.twoPointFormat.format((Calendar.getInstance().getTimeInMillis() - startCacheTime) / 1000.0) + " > " + timeoutSec + "s.";
                LogTool.e("ZAD:", error);
                // Ad Load Timeout, cancel the ad.
                cacheFailed(
                        AdError.zadCacheError(5, error)
                );
            }
        }
    }

    /**
     * when showing a ad, if activity:adviewcontroller has changed, and not call onAdClosed callback later,
     * then force to trigger onAdClosed after a few secs.
     */
    public class AdCloseTimeoutProtector {

        /**
         * Poll period while waiting for the showing activity to return to the top.
         */
        public final int intervalMs = 2000;

        public AdShowInfo showInfo;

        public AdCloseTimeoutProtector(AdShowInfo showInfo) {
            // Stays inert unless the ad has opened, which is why onAdOpened sets isAdOpened first.
            if (!isAdOpened) {
                return;
            }
            this.showInfo = showInfo;
            scheduleCheck();
        }

        public final void scheduleCheck() {
            // Every 2000 ms: stop if the close already happened or a newer show began; stop
            // polling while the app is inactive; if the showing activity is back on top, schedule
            // a forced close, otherwise poll again.
            scheduleOnAdThread(new Runnable() {
                @Override
                public void run() {
                    if (shouldIgnore()) {
                        return;
                    }
                    if (!AdManager.getInstance().isAppActive()) {
                        return;
                    }
                    if (isOnTopActivity()) {
                        scheduleForcedClose();
                    } else {
                        scheduleCheck();
                    }
                }
            }, intervalMs);
        }

        public final boolean shouldIgnore() {
            if (adShowInfo == null) { // 已经onAdClosed了
                com.velsavan.core.LogTool.i(TAG, "-- ignoreAdCloseTimeoutProtector because adShowInfo is null");
                return true;
            }
            // Compared by identity: each show() creates a new AdShowInfo, so a stale protector
            // stops.
            if (showInfo != adShowInfo) { // 不是同一次显示的广告
                com.velsavan.core.LogTool.i(TAG, "-- ignoreAdCloseTimeoutProtector because adShowInfo:" + adShowInfo.toString() + " does not equal to showInfo : " + showInfo.toString());
                return true;
            }
            if (!isAdOpened) { // 没有被展示
                com.velsavan.core.LogTool.i(TAG, "-- ignoreAdCloseTimeoutProtector because ad is not opened status.");
                return true;
            }
            return false;
        }

        public final boolean isOnTopActivity() {
            Activity top = AdManager.getInstance().getTopActivity();
            com.velsavan.core.LogTool.i(TAG, "-- AdCloseTimeoutProtector check showAdViewController -> topViewController is : " + showAdActivity + " -> " + top);
            // Reference equality is used; true means the ad's own screen no longer covers the
            // activity that showed it.
            return showAdActivity == top;
        }

        public final void scheduleForcedClose() {
            // Waits 500 ms and checks shouldIgnore again, giving a late partner onAdClosed a
            // chance to arrive first.
            scheduleOnAdThread(new Runnable() {
                @Override
                public void run() {
                    if (shouldIgnore()) {
                        return;
                    }
                    com.velsavan.core.LogTool.i(TAG, "-- onAdClosed with adCloseTimeoutProtector.");
                    // Passes true so the closed tracker records is_force_closed.
                    onAdClosed(true);
                }
            }, 500);
        }
    }

    ///////////////////////////////////
    // Event Bus Methods
    ///////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityResumed(ActivityResumedMessage message) {
        // Reacts only when the resumed activity is the one AdManager holds; other activities are
        // ignored.
        if (message.getActivity() == AdManager.getInstance().getActivity()) {
            com.velsavan.core.LogTool.i(TAG, "activity: " + message.getActivity().getClass().getName() + " resumed. handle onAdClosed callback after 3000ms delay.");
            scheduleOnAdThread(new Runnable() {
                @Override
                public void run() {
                    com.velsavan.core.LogTool.i(TAG, "onAdClosed is going to be triggered by onActivityResumed callback after 3000ms wait.");
                    // Safe to call repeatedly: onAdClosed returns at once unless the ad is still
                    // marked opened.
                    onAdClosed();
                }
            }, 3000);
        }
    }

    ///////////////////////////////////
    // Thread Task Worker Methods
    ///////////////////////////////////

    public void runOnUiThread(Runnable runnable) {
        // Uses AdManager's current activity only to reach the UI thread for cacheImpl.
        Activity activity = AdManager.getInstance().getActivity();
        activity.runOnUiThread(runnable);
    }

    public void scheduleOnAdThread(Runnable runnable, long delayTimeMs) {
        // Delayed tasks go to the same handler as runOnAdThread, so timers and callbacks run one
        // at a time in order on its looper thread.
        AdManager.getInstance()
                .getAdWorkerHandler()
                .postDelayed(runnable, delayTimeMs);
    }

    public void runOnAdThread(Runnable runnable) {
        AdManager.getInstance()
                .getAdWorkerHandler()
                .post(runnable);
    }

}
