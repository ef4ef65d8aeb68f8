/*
 * Bridges native SDK callbacks into the game's Cocos2d-x JavaScript layer. onCreate starts ZenApp
 * initialization, and when its completion listener fires, onZenAppInitialized registers the Adjust
 * deeplink listener, the tracking provider, and then the app-open, interstitial, rewarded-video
 * and banner ad listeners in that order. Each callback builds a JavaScript statement that calls a
 * global handler if one is defined and otherwise logs through cc.log. It then runs that statement
 * with Cocos2dxJavascriptJavaBridge.evalString inside a runnable passed to
 * TortaNix.AsyncRunOnGLThread. Open, fail, banner, share and deeplink events reach that call
 * through a fresh Thread, while close events first wait 300 ms through
 * TortaNix.AsyncRunOnUiThreadDelayed.
 */
package com.tortanix.connect;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdListener;
import com.velsavan.ad.AdManager;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.modules.SDKModule;
import com.velsavan.social.SocialManager;
import com.velsavan.social.share.ShareListener;
import com.velsavan.tracking.provider.adjust.TKAdjustListener;
import com.velsavan.tracking.provider.adjust.TKProviderAdjust;
import com.tortanix.zentrackingconnect.ZenTrackingCocosWrapper;
import com.brilano.tracking.ITrackingProvider;
import com.brilano.tortanix.ZenCocos2dxActivity;
import com.brilano.tortanix.TortaNix;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Main game activity. The setup methods are static and use anonymous classes created in static
 * context, so the listeners they register on AdManager, TKProviderAdjust and SocialManager hold no
 * reference to any activity instance.
 */
public class ZenGameActivity extends ZenCocos2dxActivity {
    private static final String TAG = "ZenGameActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base activity's onCreate runs first, so the activity is fully set up before ZenApp
        // is given it below.
        super.onCreate(savedInstanceState);

        // Initialize ZenApp.
        ZenApp.INSTANCE.init(getApplication(), TortaNix.isProduction(this), true, false, new ZenApp.SDKInitListener() {
            @Override
            public void onComplete(List<? extends SDKModule> modules) {
                // The module list is ignored, and completion alone triggers registration. Until
                // ZenApp reports completion, no Adjust, tracking or ad listener from this class is
                // installed.
                onZenAppInitialized();
            }
        });

        // Runs right after init returns, which may be before onComplete has fired, so it must not
        // depend on the listeners registered in onZenAppInitialized.
        ZenApp.INSTANCE.initOnMainActivityCreated(this);
        // Appending this adds the activity's toString to the message, which tells log lines from
        // different activity instances apart.
        LogTool.d(TAG, "ZenGameActivity.onCreate, ZenApp.INSTANCE.initOnMainActivityCreated." + this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent is forwarded after super, together with this activity, so ZenApp sees the
        // same intent the activity just received.
        ZenApp.INSTANCE.onNewIntent(this, intent);
        LogTool.d(TAG, "ZenGameActivity.onNewIntent, ZenApp.INSTANCE.onNewIntent." + this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded unfiltered, whatever its requestCode; ZenApp receives it after
        // the base class has handled it.
        ZenApp.INSTANCE.onActivityResult(requestCode, resultCode, data);
        LogTool.d(TAG, "ZenGameActivity.onActivityResult, ZenApp.INSTANCE.onActivityResult." + this);
    }

    /**
     * Registers listeners once ZenApp is ready. All steps sit in one try block, so an exception in
     * an earlier setup skips every later one and is only logged with its message. Protected, so a
     * subclass can override or extend the sequence.
     */
    protected void onZenAppInitialized() {
        try {
            // The Adjust and tracking setups run before the timed block, so their cost is excluded
            // from the logged duration.
            setupTKAdjustListener();
            setupTrackingListener();

            // Start timestamp for measuring only the four ad listener registrations below.
            long st = System.currentTimeMillis();
            setupAdAppOpenListener();
            setupAdInterListener();
            setupAdRewardListener();
            setupAdBannerListener();
            // %d receives the elapsed milliseconds; for example, a start of 1000 and an end of
            // 1042 log "init ad used: 42 ms".
            LogTool.i(TAG, "init ad used: %d ms", System.currentTimeMillis() - st);
        } catch (Exception e) {
            // Only the message is logged, not the stack trace; e.getMessage() may be null, which
            // prints as the text null.
            LogTool.e(TAG, "CocosWrapper init AdManager failed with error: " + e.getMessage());
        }
    }

    /**
     * Installs the deeplink callback through a setter on TKProviderAdjust, unlike the add* calls
     * used for the ad listeners.
     */
    protected static void setupTKAdjustListener() {
        LogTool.d(TAG, "setTKAdjustListener");
        TKProviderAdjust.setTkAdjustListener(new TKAdjustListener() {
            @Override
            public void onDeeplinkResponse(final String deeplink) {
                // The raw deeplink is logged before any escaping.
                LogTool.d(TAG, "onDeeplinkResponse : " + deeplink);
                // The new thread only posts work to the GL thread; the JavaScript call itself
                // happens in the inner runnable.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Every evalString call in this class is made from a runnable handed to
                        // AsyncRunOnGLThread, and new JS calls should follow the same path.
                        TortaNix.AsyncRunOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // escape the external link before embedding it in a JS string literal
                                    String deeplinkEscaped = deeplink != null
                                            ? deeplink.replace("\\", "\\\\").replace("\"", "\\\"")
                                            : null;
                                    // A null deeplink is formatted by %s as the text null, so JS
                                    // receives the string "null" rather than a JS null. A link x"y
                                    // becomes x\"y inside the literal, which JS reads back as x"y.
                                    String evalJsStr = String.format("if (onZenTrackingAdjustDeeplinkResponse) onZenTrackingAdjustDeeplinkResponse(\"%s\"); else cc.log(\"JS callback failed because onZenTrackingAdjustDeeplinkResponse does not exist\");", deeplinkEscaped);
                                    // The guard inside the string means a missing global handler
                                    // produces only a cc.log message, not a JS error.
                                    Cocos2dxJavascriptJavaBridge.evalString(evalJsStr);
                                } catch (Exception e) {
                                    // Exceptions are logged and swallowed, so they do not
                                    // propagate out of the GL-thread runnable.
                                    LogTool.e(TAG, "Exception in CocosWrapper onDeeplinkResponse: " + e.toString());
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Wraps a single ZenTrackingCocosWrapper in a new list and hands the list to
     * TortaNix.AddTrackingProviders.
     */
    protected static void setupTrackingListener() {
        List<ITrackingProvider> trackingProviderList = new ArrayList<>();
        trackingProviderList.add(new ZenTrackingCocosWrapper());
        TortaNix.AddTrackingProviders(trackingProviderList);
    }

    /**
     * Registers the same four ad listeners as onZenAppInitialized but without a surrounding try,
     * so exceptions reach the caller. It then logs the Adjust id immediately and again 5000 ms
     * later.
     */
    protected static void setupAdListener() {
        long st = System.currentTimeMillis();
        setupAdAppOpenListener();
        setupAdInterListener();
        setupAdRewardListener();
        setupAdBannerListener();
        // Uses android.util.Log directly, unlike the LogTool calls elsewhere in this class.
        Log.i(TAG, "init ad used ms: " + (System.currentTimeMillis() - st));

        Log.d(TAG, "adjust id = " + AdManager.getInstance().getAdjustId());
        // new Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the main thread; otherwise the constructor throws.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the id again at run time rather than reusing the earlier value, so the two
                // log lines can differ.
                Log.d(TAG, "delay adjust id = " + AdManager.getInstance().getAdjustId());
            }
        }, 5000);
    }

    /**
     * Forwards banner height changes to the JS handler onZenAd3BannerAdHeightChanged.
     */
    protected static void setupAdBannerListener() {
        AdManager.getInstance().addBannerListener(new AdBannerListener() {
            @Override
            public void onAdHeightChanged(final int newHeight) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TortaNix.AsyncRunOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // %d formats newHeight in decimal inside quotes, so JS gets a
                                    // string; a height of 50 produces
                                    // onZenAd3BannerAdHeightChanged("50").
                                    String evalJsStr = String.format(
                                            "if (onZenAd3BannerAdHeightChanged) onZenAd3BannerAdHeightChanged(\"%d\"); else cc.log(\"JS callback failed because onZenAd3BannerAdHeightChanged does not exist\");",
                                            newHeight);
                                    Cocos2dxJavascriptJavaBridge.evalString(evalJsStr);
                                } catch (Exception e) {
                                    LogTool.e(TAG, "Exception in CocosWrapper Banner onAdHeightChanged: " + e.toString());
                                }
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * Rewarded-video listener that forwards opened, open-failed and closed events to the
     * onZenAd3RewardedVideo* JS handlers. placeId is inserted as received, while customParams is
     * escaped and replaced by an empty string when null.
     */
    protected static void setupAdRewardListener() {
        AdManager.getInstance().addRewardedVideoListener(new AdListener() {
            @Override
            public void onAdOpened(final String placeId, final String customParams) {
                // Open events are dispatched without delay, unlike onAdClosed below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TortaNix.AsyncRunOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String customDataToJSEscaped = "";
                                    if (customParams != null) {
                                        // Backslashes, then double quotes, are backslash-escaped
                                        // because the value sits inside a double-quoted JS
                                        // literal. Example: {"k":1} is sent as {\"k\":1}.
                                        customDataToJSEscaped = customParams.replace("\\", "\\\\").replace("\"", "\\\"");
                                    }
                                    // The handler receives two JS strings; with placeId p1 and
                                    // null customParams, the call is
                                    // onZenAd3RewardedVideoAdOpened("p1", "").
                                    String evalJsStr = String.format("if (onZenAd3RewardedVideoAdOpened) onZenAd3RewardedVideoAdOpened(\"%s\", \"%s\"); else cc.log(\"JS callback failed because onZenAd3RewardedVideoAdOpened does not exist\");", placeId, customDataToJSEscaped);
                                    Cocos2dxJavascriptJavaBridge.evalString(evalJsStr);
                                } catch (Exception e) {
                                    LogTool.e(TAG, "Exception in CocosWrapper RewardedVideo onAdOpened: " + e.toString());
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAdOpenFailed(final String placeId, final String customParams) {
                // The failure is logged at error level before dispatch, so it is recorded even if
                // the JS call later fails.
                LogTool.e(TAG, "onAdOpenFailed from ad:" + placeId);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TortaNix.AsyncRunOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String customDataToJSEscaped = "";
                                    if (customParams != null) {
                                        // Same escaping as in onAdOpened: backslashes first, then
                                        // quotes, so the backslashes added for quotes are not
                                        // doubled again.
                                        customDataToJSEscaped = customParams.replace("\\", "\\\\").replace("\"", "\\\"");
                                    }
                                    String evalJsStr = String.format("if (onZenAd3RewardedVideoAdOpenFailed) onZenAd3RewardedVideoAdOpenFailed(\"%s\", \"%s\"); else cc.log(\"JS callback failed because onZenAd3RewardedVideoAdOpenFailed does not exist\");", placeId, customDataToJSEscaped);
                                    Cocos2dxJavascriptJavaBridge.evalString(evalJsStr);
                                } catch (Exception e) {
                                    LogTool.e(TAG, "Exception in CocosWrapper RewardedVideo onAdOpenFailed: " + e.toString());
                                }
                            }
                        });
                    }
                }).start();
            }

            // Close events wait 300 ms on the UI thread before hopping to the GL thread, so the JS
            // handler runs no sooner than that after the close.
            @Override
            public void onAdClosed(final String placeId, final String customParams, final boolean isRewarded) {
                LogTool.e(TAG, "onAdClosed from ad:" + placeId);
                // notify JS after a short delay
                TortaNix.AsyncRunOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TortaNix.AsyncRunOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String customDataToJSEscaped = "";
                                    if (customParams != null) {
                                        customDataToJSEscaped = customParams.replace("\\", "\\\\").replace("\"", "\\\"");
                                    }
                                    // isRewarded is emitted as a bare true or false literal, not a
                                    // quoted string, so JS receives a boolean, e.g.
                                    // onZenAd3RewardedVideoAdClosed("p1", "", true).
                                    String evalJsStr = String.format("if (onZenAd3RewardedVideoAdClosed) onZenAd3RewardedVideoAdClosed(\"%s\", \"%s\", %s); else cc.log(\"JS callback failed because onZenAd3RewardedVideoAdClosed does not exist\");",
                                            placeId, customDataToJSEscaped, isRewarded ? "true" : "false");
                                    Cocos2dxJavascriptJavaBridge.evalString(evalJsStr);
                                } catch (Exception e) {
                                    LogTool.e(TAG, "Exception in CocosWrapper RewardedVideo onAdClosed: " + e.toString());
                                }
                            }
                        });
                    }
                }, 300);
            }
        });
    }

    /**
     * App-open listener with the same three events, dispatched to the onZenAd3AppOpenAd* handlers.
     * The isRewarded flag is forwarded for closes here too.
     */
    protected static void setupAdAppOpenListener() {
        AdManager.getInstance().addAppOpenListener(new AdListener() {
            @Override
            public void onAdOpened(final String placeId, final String customParams) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TortaNix.AsyncRunOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String customDataToJSEscaped = "";
                                    if (customParams != null) {
                                        customDataToJSEscaped = customParams.replace("\\", "\\\\").replace("\"", "\\\"");
                                    }
                                    // Both arguments are quoted JS strings; customParams has
                                    // already been escaped, and placeId is passed as received.
                                    String evalJsStr = String.format(
                                            "if (onZenAd3AppOpenAdOpened) onZenAd3AppOpenAdOpened(\"%s\", \"%s\"); else cc.log(\"JS callback failed because onZenAd3AppOpenAdOpened does not exist\");",
                                            placeId, customDataToJSEscaped);
                                    Cocos2dxJavascriptJavaBridge.evalString(evalJsStr);
                                } catch (Exception e) {
                                    LogTool.e(TAG, "Exception in CocosWrapper onAdOpened: " + e.toString());
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAdOpenFailed(final String placeId, final String customParams) {
                LogTool.e(TAG, "onAdOpenFailed from ad:" + placeId);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TortaNix.AsyncRunOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String customDataToJSEscaped = "";
                                    if (customParams != null) {
                                        customDataToJSEscaped = customParams.replace("\\", "\\\\").replace("\"", "\\\"");
                                    }
                                    // Mirrors the open case; a null customParams still yields ""
                                    // as the second argument.
                                    String evalJsStr = String.format(
                                            "if (onZenAd3AppOpenAdOpenFailed) onZenAd3AppOpenAdOpenFailed(\"%s\", \"%s\"); else cc.log(\"JS callback failed because onZenAd3AppOpenAdOpenFailed does not exist\");",
                                            placeId, customDataToJSEscaped);
                                    Cocos2dxJavascriptJavaBridge.evalString(evalJsStr);
                                } catch (Exception e) {
                                    LogTool.e(TAG, "Exception in CocosWrapper onAdOpenFailed: " + e.toString());
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAdClosed(final String placeId, final String customParams, final boolean isRewarded) {
                LogTool.e(TAG, "onAdClosed from ad:" + placeId);
                // notify JS after a short delay
                TortaNix.AsyncRunOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TortaNix.AsyncRunOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String customDataToJSEscaped = "";
                                    if (customParams != null) {
                                        customDataToJSEscaped = customParams.replace("\\", "\\\\").replace("\"", "\\\"");
                                    }

                                    // With isRewarded false, the call ends in false, e.g.
                                    // onZenAd3AppOpenAdClosed("p1", "", false).
                                    String evalJsStr = String.format("if (onZenAd3AppOpenAdClosed) onZenAd3AppOpenAdClosed(\"%s\", \"%s\", %s); else cc.log(\"JS callback failed because onZenAd3AppOpenAdClosed does not exist\");", placeId, customDataToJSEscaped, isRewarded ? "true" : "false");
                                    Cocos2dxJavascriptJavaBridge.evalString(evalJsStr);
                                } catch (Exception e) {
                                    LogTool.e(TAG, "Exception in CocosWrapper onAdClosed: " + e.toString());
                                }
                            }
                        });
                    }
                }, 300);
            }
        });
    }

    /**
     * Interstitial listener with the same event handling, dispatched to the
     * onZenAd3InterstitialAd* handlers.
     */
    protected static void setupAdInterListener() {
        AdManager.getInstance().addInterstitialListener(new AdListener() {
            @Override
            public void onAdOpened(final String placeId, final String customParams) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TortaNix.AsyncRunOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String customDataToJSEscaped = "";
                                    if (customParams != null) {
                                        customDataToJSEscaped = customParams.replace("\\", "\\\\").replace("\"", "\\\"");
                                    }
                                    // Builds onZenAd3InterstitialAdOpened("placeId",
                                    // "escapedParams"), or a cc.log message if the handler is
                                    // undefined.
                                    String evalJsStr = String.format(
                                            "if (onZenAd3InterstitialAdOpened) onZenAd3InterstitialAdOpened(\"%s\", \"%s\"); else cc.log(\"JS callback failed because onZenAd3InterstitialAdOpened does not exist\");",
                                            placeId, customDataToJSEscaped);
                                    Cocos2dxJavascriptJavaBridge.evalString(evalJsStr);
                                } catch (Exception e) {
                                    LogTool.e(TAG, "Exception in CocosWrapper onAdOpened: " + e.toString());
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAdOpenFailed(final String placeId, final String customParams) {
                LogTool.e(TAG, "onAdOpenFailed from ad:" + placeId);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        TortaNix.AsyncRunOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String customDataToJSEscaped = "";
                                    if (customParams != null) {
                                        customDataToJSEscaped = customParams.replace("\\", "\\\\").replace("\"", "\\\"");
                                    }
                                    // Mirrors the open case, targeting
                                    // onZenAd3InterstitialAdOpenFailed.
                                    String evalJsStr = String.format(
                                            "if (onZenAd3InterstitialAdOpenFailed) onZenAd3InterstitialAdOpenFailed(\"%s\", \"%s\"); else cc.log(\"JS callback failed because onZenAd3InterstitialAdOpenFailed does not exist\");",
                                            placeId, customDataToJSEscaped);
                                    Cocos2dxJavascriptJavaBridge.evalString(evalJsStr);
                                } catch (Exception e) {
                                    LogTool.e(TAG, "Exception in CocosWrapper onAdOpenFailed: " + e.toString());
                                }
                            }
                        });
                    }
                }).start();
            }

            @Override
            public void onAdClosed(final String placeId, final String customParams, final boolean isRewarded) {
                LogTool.e(TAG, "onAdClosed from ad:" + placeId);
                // notify JS after a short delay
                TortaNix.AsyncRunOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TortaNix.AsyncRunOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String customDataToJSEscaped = "";
                                    if (customParams != null) {
                                        customDataToJSEscaped = customParams.replace("\\", "\\\\").replace("\"", "\\\"");
                                    }

                                    // The third argument is the unquoted boolean literal from
                                    // isRewarded, as in the other close handlers.
                                    String evalJsStr = String.format("if (onZenAd3InterstitialAdClosed) onZenAd3InterstitialAdClosed(\"%s\", \"%s\", %s); else cc.log(\"JS callback failed because onZenAd3InterstitialAdClosed does not exist\");", placeId, customDataToJSEscaped, isRewarded ? "true" : "false");
                                    Cocos2dxJavascriptJavaBridge.evalString(evalJsStr);
                                } catch (Exception e) {
                                    LogTool.e(TAG, "Exception in CocosWrapper onAdClosed: " + e.toString());
                                }
                            }
                        });
                    }
                }, 300);
            }
        });
    }


    /**
     * Registers share success and failure callbacks that call the no-argument JS handlers
     * onZenSocialSharedSuccess and onZenSocialSharedFailed. The outer try catches errors thrown
     * while obtaining the share manager or setting the listener, and logs only the message.
     */
    protected static void setupSocialListener() {
        try {
            SocialManager.getInstance().getShareManager().setShareListener(new ShareListener() {
                @Override
                public void shareSuccessCallback() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TortaNix.AsyncRunOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The statement is a fixed string with no arguments, so no
                                        // escaping or formatting is needed.
                                        String evalString = "if (onZenSocialSharedSuccess) onZenSocialSharedSuccess(); else cc.log(\"JS callback failed because onZenSocialSharedSuccess does not exist\");";
                                        Cocos2dxJavascriptJavaBridge.evalString(evalString);

                                    } catch (Exception e) {
                                        LogTool.e(TAG, "Exception in ZenSocialCocosWrapper Share to platform: " + e.toString());
                                    }
                                }
                            });
                        }
                    }).start();
                }

                @Override
                public void shareFailedCallback() {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            TortaNix.AsyncRunOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Same shape as the success case; only the handler name
                                        // differs.
                                        String evalString = "if (onZenSocialSharedFailed) onZenSocialSharedFailed(); else cc.log(\"JS callback failed because onZenSocialSharedFailed does not exist\");";
                                        Cocos2dxJavascriptJavaBridge.evalString(evalString);

                                    } catch (Exception e) {
                                        LogTool.e(TAG, "Exception in ZenSocialCocosWrapper Share to platform: " + e.toString());
                                    }
                                }
                            });
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            LogTool.e(TAG, "CocosWrapper init SocialManager failed with error: " + e.getMessage());
        }
    }
}
