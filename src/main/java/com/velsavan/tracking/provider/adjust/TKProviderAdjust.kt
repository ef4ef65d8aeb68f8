/*
 * Connects the tracking layer to the Adjust SDK. It checks a provider model, starts Adjust in the
 * production or sandbox environment depending on TKManager, and turns tracking calls into
 * AdjustEvent or AdjustAdRevenue objects keyed by the model's eventToken. Deeplinks arrive three
 * ways: deferred ones through the config listener, which posts them as sticky EventBus events;
 * launch links through a sticky ActivityCreatedMessage; and later links through onNewIntent.
 * Launch and new-intent links go to Adjust only when the URL contains the configured
 * deeplinkScheme, and each is also reported as an SDK event. initWithModel has to run first,
 * because it registers this instance on EventBus and starts polling for the adid.
 */
package com.velsavan.tracking.provider.adjust

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustDeeplink
import com.adjust.sdk.AdjustEvent
import com.google.gson.JsonObject
import com.velsavan.core.LogTool
import com.velsavan.core.ZenApp
import com.velsavan.core.ui.ZenCommonListActivity
import com.velsavan.core.ui.listview.ButtonItem
import com.velsavan.tracking.TKConstants
import com.velsavan.tracking.manager.TKInternalManager
import com.velsavan.tracking.manager.TKManager
import com.velsavan.tracking.manager.TKRuntimeProperties
import com.velsavan.tracking.message.ActivityCreatedMessage
import com.velsavan.tracking.model.bo.TKProvider
import com.velsavan.tracking.model.po.TKEvent
import com.velsavan.tracking.model.po.TKEventRecorderModel
import com.velsavan.tracking.model.po.TKProviderModel
import com.velsavan.tracking.provider.adjust.deeplink.AdjustDeepLinkResponseEvent
import com.velsavan.tracking.provider.adjust.deeplink.AdjustDeeplinkDispatcher
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class TKProviderAdjust : TKProvider() {
  /**
   * Filled in by the getSdkVersion callback, so it stays empty until Adjust answers; a leading
   * "android" is stripped, so "android5.0.0" becomes "5.0.0".
   */
  var sdkVersion = ""

  override fun initWithModel(context: Context, model: TKProviderModel): Boolean {
    // A wrong provider or a missing appToken returns false before any SDK or EventBus setup takes
    // place; isAutoRecord only produces a warning.
    if (model.provider != TKConstants.ZENTRACKING_PROVIDER_ADJUST) {
      LogTool.e(
        TAG,
        "TKProviderAdjust initWithModel failed, invalid provider model type",
      )
      return false
    }

    if (model.appToken.isNullOrEmpty()) {
      LogTool.e(
        TAG,
        "ZENTKProviderAdjust init:withModel: config error, no appToken for provider adjust.",
      )
      return false
    }

    if (model.isAutoRecord) {
      LogTool.w(
        TAG,
        "TKProviderAdjust initWithModel config issue. provider adjust does not support isAutoRecord. Check your tracking_config.json",
      )
    }

    Adjust.getSdkVersion { sdkVersion ->
      if (sdkVersion != null && sdkVersion.isNotEmpty()) {
        this.sdkVersion = if (sdkVersion.startsWith("android")) {
          sdkVersion.removePrefix("android")
        } else {
          sdkVersion
        }
      }
    }

    // The base class receives the model here, before Adjust starts; the deeplink checks and the
    // debug view later read the inherited model property.
    super.initWithModel(context, model)

    val adjustEnv = if (TKManager.getInstance().isProduction) {
      AdjustConfig.ENVIRONMENT_PRODUCTION
    } else {
      AdjustConfig.ENVIRONMENT_SANDBOX
    }
    val adjustConfig = AdjustConfig(context, model.appToken, adjustEnv)

    // A null uri becomes an empty string and is still posted and tracked. The event is posted
    // sticky, so a dispatcher registered later through setTkAdjustListener still receives the last
    // response.
    adjustConfig.setOnDeferredDeeplinkResponseListener { uri ->
      LogTool.d(TAG, "Adjust : launchReceivedDeeplink : $uri")

      val uriStr = uri?.toString() ?: ""
      EventBus.getDefault().postSticky(AdjustDeepLinkResponseEvent(uriStr))

      val json = JsonObject()
      json.addProperty("deeplink", uriStr)
      TKInternalManager.trackSDKEventWithSdkHttp(
        TKEvent("adjust_deeplink_resp", json),
      )
      // Returning false tells Adjust not to open the deferred link itself; delivery happens only
      // through the sticky event above.
      false
    }

    Adjust.initSdk(adjustConfig)

    // If ZenApp.application is null, the callbacks are not registered and no error is raised.
    ZenApp.application?.registerActivityLifecycleCallbacks(
      AdjustActivityLifecycleCallbacks(),
    )
    LogTool.d(TAG, "registered AdjustActivityLifecycleCallbacks@onApplicationCreated:${ZenApp.application}")

    // Starts the adid polling loop, which stores the id in TKRuntimeProperties once Adjust has
    // one.
    updateAdjustId()

    // EventBus throws if the same subscriber is registered twice, so repeated init calls must not
    // register again.
    if (!EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().register(this)
      LogTool.d(TAG, "TKProviderAdjust register on eventbus as a subscriber.")
    }

    LogTool.i(
      TAG,
      "TKProviderAdjust initWithModel with adjust in environment: %s with apptoken: %s",
      adjustEnv,
      model.appToken,
    )
    return true
  }

  /**
   * Because the subscription is sticky, a message posted before initWithModel registered this
   * instance is delivered at registration, on the main thread. A null message makes the !! throw,
   * and the catch below only logs it.
   */
  @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
  fun onMainActivityCreated(activityCreatedMessage: ActivityCreatedMessage?) {
    try {
      val activity = activityCreatedMessage!!.activity.get()
      if (activity == null) {
        LogTool.e(
          TAG,
          "onMainActivityCreated, activity is no longer exist, skip.",
        )
        return
      }

      val intentData = activityCreatedMessage.intentData
      val url = intentData?.toString() ?: ""
      LogTool.d(
        TAG,
        "AdjustProvider onActivityCreated: $activity with data: $intentData url: $url",
      )

      if (url.isEmpty()) {
        LogTool.d(TAG, "onActivityCreated without url.")
        return
      }

      val scheme = model?.deeplinkScheme?.takeIf { it.isNotEmpty() }
      if (scheme.isNullOrEmpty() || !url.contains(scheme)) {
        LogTool.d(
          TAG,
          "onActivityCreated without scheme or scheme does not match.",
        )
        return
      }

      LogTool.d(
        TAG,
        "Adjust.appWillOpenUrl onActivityCreated: $activity with url: $url",
      )

      val adjustDeeplink = AdjustDeeplink(intentData)
      // The callback only logs the resolved link; the tracked event below records the original
      // url.
      Adjust.processAndResolveDeeplink(adjustDeeplink, activity.applicationContext) { reason ->
        LogTool.d("processAndResolveDeeplink: ", reason)
      }

      val json = JsonObject()
      json.addProperty("deeplink", url)
      json.addProperty("type", "onActivityCreate")
      TKInternalManager.trackSDKEventWithSdkHttp(
        TKEvent("adjust_deeplink_launch", json),
      )
    } catch (ex: Exception) {
      LogTool.e(TAG, ex.message)
    }
  }

  override fun onNewIntent(activity: Activity?, intent: Intent?) {
    // The base handler runs even when activity or intent is null; only the Adjust handling is
    // skipped.
    super.onNewIntent(activity, intent)
    if (activity == null || intent == null) {
      LogTool.e(
        TAG,
        "onNewIntent, invalid parameter activity or intent",
      )
      return
    }

    val url = intent.data?.toString() ?: ""
    LogTool.d(
      TAG,
      "AdjustProvider onNewIntent: $activity with url: $url",
    )

    if (url.isEmpty()) {
      LogTool.d(TAG, "onNewIntent without url.")
      return
    }

    // Uses the same scheme rule as onMainActivityCreated, so both entry points accept exactly the
    // same urls.
    val scheme = model?.deeplinkScheme?.takeIf { it.isNotEmpty() }
    if (scheme.isNullOrEmpty() || !url.contains(scheme)) {
      LogTool.d(TAG, "onNewIntent without scheme or scheme does not match.")
      return
    }

    LogTool.d(
      TAG,
      "Adjust.appWillOpenUrl onNewIntent: $activity with url: $url",
    )

    val adjustDeeplink = AdjustDeeplink(intent.data)
    Adjust.processAndResolveDeeplink(adjustDeeplink, activity.applicationContext) { reason ->
      LogTool.d("processAndResolveDeeplink: ", reason)
    }

    val json = JsonObject()
    json.addProperty("deeplink", url)
    json.addProperty("type", "onNewIntent")
    TKInternalManager.trackSDKEventWithSdkHttp(
      TKEvent("adjust_deeplink_launch", json),
    )
  }

  override fun getProviderName(): String {
    return TKConstants.ZENTRACKING_PROVIDER_ADJUST
  }

  override fun getSDKVersion(): String {
    return sdkVersion
  }

  /**
   * Polls every second until Adjust returns a non-empty adid, with no limit on retries. Handler()
   * binds to the Looper of the thread running this callback, so each retry runs on that thread.
   */
  private fun updateAdjustId() {
    Adjust.getAdid { adid ->
      if (adid != null && adid.isNotEmpty()) {
        TKRuntimeProperties.setAdjustId(adid)
        LogTool.i(TAG, "TKProviderAdjust updateAdjust: $adid")
      } else {
        // The adid is not available yet; ask again a second later.
        Handler().postDelayed({ updateAdjustId() }, 1000L)
      }
    }
  }

  override fun trackStandardPurchase(
    model: TKEventRecorderModel?,
    revenue: Float,
    currency: String,
    params: JsonObject,
  ): Boolean {
    if (model == null) {
      LogTool.e(TAG, "ZENTKProviderAdjust.trackStandardPurchase: failed for no valid model")
      return false
    }

    val adjustEvent = AdjustEvent(model.eventToken)
    // The Float revenue is widened to Double as-is; the currency is passed through unchecked.
    adjustEvent.setRevenue(revenue.toDouble(), currency)

    // Adjust uses the order id to drop duplicate revenue events, so it is set only when one is
    // present and non-empty.
    if (params.has("orderId") &&
      params["orderId"].asString.isNotEmpty()
    ) {
      adjustEvent.setOrderId(params["orderId"].asString)
    }
    Adjust.trackEvent(adjustEvent)
    return true
  }

  override fun trackStandardLevelAchieved(model: TKEventRecorderModel?, level: Int, params: JsonObject): Boolean {
    if (model == null) {
      LogTool.e(TAG, "ZENTKProviderAdjust.trackStandardLevelAchieved: failed for no valid model")
      return false
    }

    // Each recorder model is tied to one level: with model.level 5, a call for level 3 returns
    // false and sends nothing.
    if (model.level != level) {
      LogTool.d(
        TAG,
        "ZENTKProviderAdjust.trackStandardLevelAchieved: skip level: %d , for model.level(%d) not match",
        level,
        model.level,
      )
      return false
    }
    val levelAchievedEvent = AdjustEvent(model.eventToken)
    Adjust.trackEvent(levelAchievedEvent)
    return true
  }

  override fun trackStandardAdImpression(model: TKEventRecorderModel?, adType: String, param: JsonObject): Boolean {
    if (model == null) {
      LogTool.e(TAG, "ZENTKProviderAdjust.trackStandardAdImpression: failed for no valid model")
      return false
    }

    val adImpressionEvent = AdjustEvent(model.eventToken)
    if (param.has("ecpm")) {
      // ecpm is revenue per thousand impressions, so one impression is worth ecpm / 1000: an ecpm
      // of 2.5 gives 0.0025 USD. Without ecpm, nothing is tracked.
      adImpressionEvent.setRevenue((param["ecpm"].asFloat / 1000.0f).toDouble(),
        "USD",
      )
      Adjust.trackEvent(adImpressionEvent)
      return true
    }

    LogTool.e(
      TAG,
      "ZENTKProviderAdjust.trackStandardAdImpression param does not contain ecpm.",
    )
    return false
  }

  fun makeAdjustAdRevenueEvent(event: TKEvent): AdjustAdRevenue? {
    // With no source there is no valid AdjustAdRevenue; returning null makes trackEvent fall back
    // to a plain event.
    if (getSource(event).isNullOrEmpty()) {
      return null
    }

    val adRevenue = AdjustAdRevenue(getSource(event))
    adRevenue.setRevenue(getRevenue(event).toDouble(), "USD")
    adRevenue.setAdRevenueNetwork(getAdNetwork(event))
    adRevenue.setAdRevenueUnit(getUnit(event))
    adRevenue.setAdRevenuePlacement(getPlacement(event))
    return adRevenue
  }

  override fun trackEvent(model: TKEventRecorderModel?, event: TKEvent): Boolean {
    // Names ending in "_revenue_paid" go to Adjust's ad revenue API, which needs no model. If no
    // revenue object can be built, the event takes the plain path, which does need a model.
    if (event.name.endsWith("_revenue_paid")) {
      val revenueEvent = makeAdjustAdRevenueEvent(event)
      if (revenueEvent != null) {
        Adjust.trackAdRevenue(revenueEvent)
        LogTool.d(TAG, "Adjust.trackAdRevenue for revenue_paid event: $revenueEvent")
        return true
      }
    }

    return trackEvent(model, event.name, event.parameters)
  }

  /**
   * Only model.eventToken reaches Adjust; the name and param are not sent.
   */
  override fun trackEvent(model: TKEventRecorderModel?, name: String, param: JsonObject?): Boolean {
    if (model == null) {
      LogTool.v(TAG, "ZENTKProviderAdjust.trackEvent, skip, do not record without a model")
      return false
    }

    val newEvent = AdjustEvent(model.eventToken)
    Adjust.trackEvent(newEvent)
    LogTool.d(TAG, "Adjust.trackEvent $newEvent")
    return true
  }

  override fun hasDebugView(): Boolean {
    return true
  }

  override fun showDebugView(context: Context) {
    super.showDebugView(context)
    val buttonItems: MutableList<ButtonItem> = ArrayList()
    buttonItems.add(ButtonItem("Forget this device") {
      // The adid is fetched asynchronously. When it is present, a browser opens the forget_device
      // link built from the app token and adid; when it is absent, the button does nothing.
      Adjust.getAdid { adid ->
        if (!adid.isNullOrEmpty()) {
          val forgetDeviceLink =
            String.format("http://app.adjust.com/forget_device?app_token=%s&adid=%s", model.appToken, adid)
          context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(forgetDeviceLink)))
        }
      }
    })

    ZenCommonListActivity.startCommonListActivity(buttonItems, "Debugger for ${getProviderName()}", context)
  }

  companion object {
    private const val TAG = TKConstants.LOG_TAG
    /**
     * Shared by every instance. Only the first setTkAdjustListener call creates and registers it,
     * and registering delivers any sticky AdjustDeepLinkResponseEvent that was already posted.
     */
    private var dispatcher: AdjustDeeplinkDispatcher? = null

    @JvmStatic
    fun setTkAdjustListener(tkAdjustListener: TKAdjustListener?) {
      if (dispatcher == null) {
        dispatcher = AdjustDeeplinkDispatcher(tkAdjustListener)
        if (!EventBus.getDefault().isRegistered(dispatcher)) {
          EventBus.getDefault().register(dispatcher)
        }
      } else {
        // Later calls leave the first listener in place, even if that first listener was null.
        LogTool.e(TAG, "setTkAdjustListener can only be set once.")
      }
    }
  }
}
