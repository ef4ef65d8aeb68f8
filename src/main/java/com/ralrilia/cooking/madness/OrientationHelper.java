/*
 * Uses accelerometer events as a prompt to poll the display rotation, and tells native code when
 * the rotation turns to a landscape value. The constructor registers the listener and publishes
 * itself as the static instance. onPause and onResume unregister and re-register it, and
 * mRegistered guards them so repeated calls do nothing. Notifications run on the GL thread through
 * WTCJNIBridge.
 */
package com.ralrilia.cooking.madness;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.prilevio.BaseMain;
import com.prilevio.jni.WTCJNIBridge;

public class OrientationHelper {
	private static OrientationHelper mInstance = null;
	
	private static final int Portrait = 1;
	private static final int PortraitUpsideDown = 2;
	private static final int LandscapeLeft = 4;
	private static final int LandscapeRight = 3;
	
	private int mOrientation = -1;
	/**
	 * -1 matches no Surface rotation, so the first sensor event always counts as a change.
	 */
	private int mRotation = -1;
	
	private boolean mRegistered = false;
	SensorManager mSensorManager;
	private SensorEventListener mSensorEventListener;
	
	public static OrientationHelper getInstance(){
		return mInstance;
	}
	
	@SuppressWarnings("WeakerAccess")
	public OrientationHelper(final Activity activity) 
	{
		mInstance = this;
		mSensorManager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);

		mSensorEventListener = new SensorEventListener() {

			@Override
			public void onSensorChanged(SensorEvent event) {

				WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				int rotation = wm.getDefaultDisplay().getRotation();
				// Only a rotation change acts here. Turning from 90 to 270 degrees stores
				// LandscapeLeft (4) and notifies. Turning to 0 or 180 updates mRotation but leaves
				// mOrientation at its last landscape value, with no notification.
				if(rotation != mRotation) {
					mRotation = rotation;
					if (rotation == Surface.ROTATION_90) {
						mOrientation = LandscapeRight;
						onScreenOrientationChanged();
					} else if (rotation == Surface.ROTATION_270) {
						mOrientation = LandscapeLeft;
						onScreenOrientationChanged();
					}

				}
			}

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};
		
		mSensorManager.registerListener(mSensorEventListener, 
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		
		mRegistered = true;

	}
	
	public void onPause()
	{
		if(!mRegistered) return;
		
		if(mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorEventListener);
			mRegistered = false;
		}
	}
	
	public void onResume()
	{
		if(mRegistered) return;
		
		if(mSensorManager != null) {
			mSensorManager.registerListener(mSensorEventListener, 
					mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
			mRegistered = true;
		}
	}
	
	
	/**
	 * Does nothing while BaseMain has no instance; otherwise the native call is queued on the GL
	 * thread.
	 */
	public void onScreenOrientationChanged()
	{
		BaseMain instance = BaseMain.getInstance();
		if (instance == null) {
			return;
		}
		instance.runOnGLThread(new Runnable() {
			public void run() {
				WTCJNIBridge.onScreenOrientationChanged();
			}
		});
	}
	
	/**
	 * Returns 3 or 4 once a landscape rotation has been seen, and -1 before that.
	 */
	public int getOrientation()
	{
		return mOrientation;
	}
}
