/*
 * Follows three deep-link routes through the shared TrackingTestEnv. The first is a link in the
 * main activity's launch intent, the second a link passed to ZenApp.onNewIntent, and the third a
 * deferred link inside Adjust's attribution answer. The first two must each show up as an Adjust
 * package whose deeplink parameter equals the URI, plus an adjust_deeplink_launch upload whose
 * type names its entry point. The third must reach the registered TKAdjustListener and produce an
 * adjust_deeplink_resp upload. The steps run in this order because Adjust and ZenApp keep their
 * state for the whole process.
 */
package com.velsavan.tracking;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.adjust.sdk.ActivityKind;
import com.velsavan.core.ZenApp;
import com.velsavan.tracking.provider.adjust.TKProviderAdjust;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Deep links: a link in the configured scheme at the main activity's creation or in onNewIntent
 * (ZenGameActivity hands both to ZenApp) goes to Adjust and to the upload; Adjust's deferred deep
 * link reaches the TKAdjustListener.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void linksReachAdjustTheUploadAndTheListener() throws Exception {
        TrackingTestEnv.start();
        List<String> received = new ArrayList<>();
        // The listener only records each link it is given, so the deferred case can be checked by
        // content afterwards.
        TKProviderAdjust.setTkAdjustListener(received::add);

        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("cookingmadness://open/kitchen"));
        // The intent is given to the activity before create(), so getIntent() already holds the
        // link when ZenApp is handed the activity.
        Activity main = Robolectric.buildActivity(Activity.class, launch).create().get();
        ZenApp.INSTANCE.initOnMainActivityCreated(main);
        TrackingTestEnv.awaitAdjust(p -> p.getActivityKind() == ActivityKind.CLICK
                && "cookingmadness://open/kitchen".equals(p.getParameters().get("deeplink")));
        TrackingTestEnv.awaitUpload("adjust_deeplink_launch", u -> u.getAsJsonObject("params").get("type").getAsString().equals("onActivityCreate"));

        ZenApp.INSTANCE.onNewIntent(main, new Intent(Intent.ACTION_VIEW, Uri.parse("cookingmadness://promo/7")));
        TrackingTestEnv.awaitAdjust(p -> "cookingmadness://promo/7".equals(p.getParameters().get("deeplink")));
        TrackingTestEnv.awaitUpload("adjust_deeplink_launch", u -> u.getAsJsonObject("params").get("type").getAsString().equals("onNewIntent"));

        TrackingTestEnv.adjustAnswers("cookingmadness://deferred/gift");
        // await takes null to mean not yet, so this idles the main looper until the listener has
        // been called at least once.
        TrackingTestEnv.await(() -> received.isEmpty() ? null : true);
        assertEquals("cookingmadness://deferred/gift", received.get(0));
        TrackingTestEnv.awaitUpload("adjust_deeplink_resp");
    }
}
