/*
 * Methods mirror the Activity callbacks of the same names. A registered SDK must implement all
 * eight, even the ones it ignores.
 */
package com.tortanix.channel.framework;

import android.content.Intent;

/**
 * Activity events that ChannelWrapper hands to the channel SDKs that registered for them.
 */
public interface IActivityCallback {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results);

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();
}
