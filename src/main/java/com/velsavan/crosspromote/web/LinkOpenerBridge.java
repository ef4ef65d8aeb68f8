/*
 * Exposes openLink to JavaScript in a web page, so that a tapped link opens through an ACTION_VIEW
 * intent. A link that no activity can handle is logged instead of thrown.
 */
package com.velsavan.crosspromote.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.velsavan.crosspromote.ZLog;

public class LinkOpenerBridge {

    public static final String TAG = "ZAD:" + LinkOpenerBridge.class.getSimpleName();

    public Context context;

    public LinkOpenerBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public void openLink(String link) {
        ZLog.info(TAG, "open link: " + link);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector leaves resolution to the URI and the BROWSABLE
            // category alone.
            intent.setComponent(null);
            intent.setSelector(null);
            context.startActivity(intent);
        }catch (ActivityNotFoundException e){
            ZLog.error(TAG, "Failed to open link" + link);
        }
    }
}
