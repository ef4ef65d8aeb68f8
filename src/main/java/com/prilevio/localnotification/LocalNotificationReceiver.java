/*
 * Posts the notification when an alarm set by LocalNotification fires. The intent's text extras
 * become the title and body. Tapping the notification opens Main with those texts packed in a
 * "notification" Bundle tagged "local".
 */
package com.prilevio.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.prilevio.log.MyLog;
import com.ralrilia.cooking.madness.Main;
import com.ralrilia.cooking.madness.R;

public class LocalNotificationReceiver extends BroadcastReceiver{
	private static final String TAG="LocalNotificationReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String alertText = intent.getStringExtra("alertText");
		final String alertAction = intent.getStringExtra("alertAction");
		// -1 marks a missing badge number; such a broadcast builds a notification but never posts
		// it.
		int badgeNumber = intent.getIntExtra("badgeNumber", -1);
		
		NotificationCompat.Builder  builder = new NotificationCompat.Builder(context, context.getString(R.string.local_channel_id))
							 .setSmallIcon(R.drawable.ic_stat_name)
							 .setContentTitle(alertAction)
							 .setContentText(alertText)
							 .setPriority(Notification.PRIORITY_DEFAULT)
							 .setAutoCancel(true);
		// 点击通知栏跳转
		Intent resultIntent = new Intent(context, Main.class);
		Bundle bundle = new Bundle();
		bundle.putString("alertTitle", alertAction);
		bundle.putString("alertBody", alertText);
		bundle.putString("alertType", "local");
		resultIntent.putExtra("notification", bundle);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// badgeNumber doubles as the request code, so each badge keeps its own tap intent.
		// SINGLE_TOP with CLEAR_TOP brings an existing Main forward to receive the intent in
		// onNewIntent instead of starting another.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, badgeNumber, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pendingIntent);
		Notification notification = builder.build();
		
		// The defaults are OR-ed in after build(), so they add to the flags the builder set rather
		// than replacing them.
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		//获得管理类
		NotificationManager  manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (badgeNumber >= 0) {
			// Using badgeNumber as the id means a later alert with the same badge replaces the one
			// still shown.
			manager.notify(badgeNumber, notification);
		}
    	MyLog.i(TAG, "LocalNotificationReceiver::onReceive End.");
	}
}
