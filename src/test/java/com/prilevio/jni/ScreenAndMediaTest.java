/*
 * Robolectric test that launches Main with ShadowWTCJNIBridge taking the native callbacks, then
 * walks clipboard, gallery, orientation and notch in one test, so each part runs on the state the
 * earlier ones left. Callbacks land in ShadowWTCJNIBridge.calls, which the test asserts and clears
 * between parts, and LaunchedGame.settle runs posted work before each check.
 */
package com.prilevio.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.Surface;

import com.prirovik.libzensdkjs.JSZenSystemService;
import com.ralrilia.cooking.madness.LaunchedGame;
import com.ralrilia.cooking.madness.Main;
import com.velsavan.core.ui.ZenCoreNotchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/** Clipboard, gallery, orientation and notch, as the game calls them with Main as launched. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWTCJNIBridge.class)
public class ScreenAndMediaTest {
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @After
    public void stopBackend() {
        LaunchedGame.stop();
    }

    @Test
    public void clipboardGalleryOrientationAndNotch() throws Exception {
        ActivityController<Main> controller = LaunchedGame.launch(null);
        Main main = controller.get();

        // Copy then paste must round-trip through the launched app's clipboard.
        WTCJNIBridge.copyToClipboard("gift-code-42");
        assertEquals("gift-code-42", WTCJNIBridge.copyFromClipboard());

        // Gallery: the player grants the permission, then the image is saved and its source removed.
        assertEquals(0, WTCJNIBridge.hasGalleryPermission());
        // The request is posted to the main activity; settle lets it run before its shadow records
        // it.
        WTCJNIBridge.requestGalleryPermission();
        LaunchedGame.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The same request code is passed back to onRequestPermissionsResult below.
        assertEquals(32541, request.requestCode);
        assertEquals(Arrays.asList(WRITE), Arrays.asList(request.requestedPermissions));
        // Granting in the shadow and then delivering the result mirrors the player accepting;
        // afterwards hasGalleryPermission reads 1 and the callback log starts with
        // onGalleryPermissionRequested 1.
        shadowOf(main.getApplication()).grantPermissions(WRITE);
        main.onRequestPermissionsResult(32541, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(1, WTCJNIBridge.hasGalleryPermission());
        File shot = new File(main.getCacheDir(), "shot.png");
        new FileOutputStream(shot).close();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Makes sure the public Pictures folder exists in the test file system before the save.
        pictures.mkdirs();
        WTCJNIBridge.saveImageToGallery(shot.getPath());
        // A path to a file that was never written, so the video save reports 0.
        WTCJNIBridge.saveVideoToGallery(new File(main.getCacheDir(), "missing.mp4").getPath());
        LaunchedGame.settle();
        // The image is moved: it appears under the same name in Pictures and is gone from the
        // cache.
        assertTrue(new File(pictures, "shot.png").exists());
        assertFalse(shot.exists());
        // One callback per step, in call order, with 1 for success and 0 for failure.
        assertEquals(Arrays.asList("onGalleryPermissionRequested 1", "onGalleryImageSaved 1", "onGalleryVideoSaved 0"),
                ShadowWTCJNIBridge.calls);

        // Orientation: the accelerometer reports, OrientationHelper reads the display's rotation.
        ShadowWTCJNIBridge.calls.clear();
        ShadowSensorManager sensors = shadowOf(main.getSystemService(SensorManager.class));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before the pause and resume, so the listeners set up on
        // resume can find it.
        sensors.addSensor(accelerometer);
        controller.pause().resume();
        // Still -1 because no sensor event has arrived yet.
        assertEquals(-1, WTCJNIBridge.getDeviceOrientation());
        shadowOf(main.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // With the display at ROTATION_90, one accelerometer event gives orientation 3 and exactly
        // one onScreenOrientationChanged callback.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {9.8f, 0, 0}).build());
        LaunchedGame.settle();
        assertEquals(3, WTCJNIBridge.getDeviceOrientation());
        assertEquals(Arrays.asList("onScreenOrientationChanged"), ShadowWTCJNIBridge.calls);
        // The JS service answers from the configuration, not the sensor: 0 while portrait, 1 once
        // the +land qualifier applies.
        assertEquals(0, JSZenSystemService.getDeviceOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(1, JSZenSystemService.getDeviceOrientation());
        // Requests map 1 to portrait, 2 to landscape and 0 back to full sensor.
        JSZenSystemService.setDeviceOrientation(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
        JSZenSystemService.setDeviceOrientation(2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        JSZenSystemService.setDeviceOrientation(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, main.getRequestedOrientation());

        // Notch: none on this screen; hidden when the system setting says so; the notch screen opens.
        assertFalse(WTCJNIBridge.hasNotchScreen());
        assertEquals(0, WTCJNIBridge.getNotchHeight());
        assertFalse(WTCJNIBridge.isHideNotchScreen());
        // Setting the global force_black value to 1 is what turns isHideNotchScreen true.
        Settings.Global.putInt(main.getContentResolver(), "force_black", 1);
        assertTrue(WTCJNIBridge.isHideNotchScreen());
        WTCJNIBridge.showNotchActivity();
        // The notch activity is started directly, so it can be read without settling first.
        assertEquals(ZenCoreNotchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
