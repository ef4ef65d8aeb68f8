/*
 * Static, stateless helpers. getFilePath and getMd5 together give a cache path, and the two view
 * helpers prepare a popup for full-screen display and dismissal by the back key.
 */
package com.brilano.tortanix;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Helpers of the game's popups: the cache file of a downloaded URL (named by the URL's MD5 in the
 * engine's writable folder, the app's files folder), full-screen system UI and the back key.
 */
public class ZenUtils {

    /**
     * Only joins the name onto the files folder and neither creates nor checks the file; for
     * example, the name abc gives <filesDir>/abc.
     */
    public static String getFilePath(Context context, String fileName) {
        return new File(context.getFilesDir(), fileName).getAbsolutePath();
    }

    /** The MD5 of the text's UTF-8 bytes, as 32 lowercase hex digits. */
    public static String getMd5(String text) {
        try {
            // String.valueOf turns a null text into the four characters null, so null is hashed as
            // that word instead of throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the digest as a positive number, and %032x pads leading zeros, so a
            // digest starting with a zero byte still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on the Java platform, so this only wraps
            // the checked exception.
            throw new IllegalStateException(e);
        }
    }

    /** Immersive full screen, as the game runs. */
    public static void setViewSystemUiVisibility(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** The back key dismisses the popup. */
    public static void setViewBackPressedSupport(final PopupWindow window) {
        View content = window.getContentView();
        // The content must be able to take focus in touch mode, or key events never reach the
        // listener set below.
        content.setFocusableInTouchMode(true);
        content.requestFocus();
        content.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    window.dismiss();
                    return true;
                }
                // The back key's down event is consumed as well, so the press never reaches the
                // activity; other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }
}
