/*
 * Schedules and cancels local notifications through AlarmManager. scheduleNotification decodes
 * UTF-8 text passed as byte arrays and packs it with the badge number into a broadcast Intent for
 * LocalNotificationReceiver. It then sets a one-shot wake-up alarm under request code badgeNumber
 * + 1000, and the receiver posts the notification when the alarm fires. unscheduleNotification
 * clears posted notifications and cancels alarms across request codes 1000 to 1031.
 */
package com.prilevio.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.prilevio.BaseMain;
import com.prilevio.log.MyLog;

import java.io.UnsupportedEncodingException;

public class LocalNotification{
	private static final String TAG = "LocalNotification";
	/**
	 * Read once, when the class is first loaded, so BaseMain's instance must already exist by
	 * then; a later instance is not picked up.
	 */
	private static Activity mActivity = BaseMain.getInstance();
	
	/**
	 * Returns "" only if UTF-8 is reported unsupported; bytearr must not be null, since the String
	 * constructor throws on null.
	 */
	public static String convertCStringToJniSafeString(byte[] bytearr)
	{
		String ret = "";
		try
		{
			ret = new String(bytearr, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			ret = "";
		}
		return ret;
		
	}
	
	public static void scheduleNotification(final int timeFromNow, byte[] alertBody, byte[] alertAction, final int badgeNumber) {
        String textAction = convertCStringToJniSafeString(alertAction);
        String textBody	= convertCStringToJniSafeString(alertBody);
    	MyLog.i(TAG, "scheduleNotification begin, timeFromNow=" + timeFromNow +
                ", alertText=" + textBody +
                ", alertAction=" + textAction +
                ", badgeNumber=" + badgeNumber);
    	AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
    	Intent intent = new Intent(mActivity, LocalNotificationReceiver.class);
    	intent.putExtra("alertText",textBody);
    	intent.putExtra("alertAction",textAction);
    	intent.putExtra("badgeNumber",badgeNumber);
    	
    	// The request code is badgeNumber + 1000, so badge 3 gives 1003. FLAG_UPDATE_CURRENT
    	// refreshes the extras of a pending intent with the same code, and set() with that
    	// PendingIntent replaces its earlier alarm, which leaves one alarm per badge number.
    	PendingIntent scheduledIntent = PendingIntent.getBroadcast(mActivity,
    															   badgeNumber + 1000,
                                                                       intent,
                                                                       PendingIntent.FLAG_UPDATE_CURRENT);
    	
    	// timeFromNow is in seconds: 60 gives now + 60000 ms on the wall clock, and RTC_WAKEUP
    	// wakes the device to deliver it.
    	alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + timeFromNow * 1000L, scheduledIntent);
	}

	public static void unscheduleNotification() {
		MyLog.i(TAG, "unScheduleNotification start");
		//取消所有的通知栏通知
		NotificationManager nm = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();

		//取消所有已设置的Alaem通知
		final int REQUEST_CODE_START = 1000;
		final int REQUEST_CODE_MAX = 1031;

		AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(mActivity, LocalNotificationReceiver.class);

		// Intent matching ignores extras, so this bare Intent matches the scheduled ones; codes
		// 1000 to 1031 cover alarms scheduled with badgeNumber 0 to 31.
		for (int requestCode = REQUEST_CODE_START; requestCode <= REQUEST_CODE_MAX; requestCode++) {
			PendingIntent mPendingIntent = PendingIntent.getBroadcast(mActivity, requestCode, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

			alarmManager.cancel(mPendingIntent);
		}
	}
}
