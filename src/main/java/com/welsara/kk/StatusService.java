/*
 * Puts the service in the foreground each time it is started, showing a low-importance
 * notification with the app name and a running message; it offers no binding.
 */
package com.welsara.kk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

/**
 * Keeps the app in the foreground with a notification, so capture goes on in the background.
 */
public class StatusService extends Service {
	static final String CHANNEL_ID = "status";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Notification.Builder builder;
		// From Android 8.0 a notification needs a channel; creating it again with the same id
		// keeps the existing channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
			getSystemService(NotificationManager.class).createNotificationChannel(channel);
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		Notification notification = builder.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(getString(R.string.notify_running)).build();
		startForeground(1, notification);
		// START_STICKY asks the system to recreate the service after it is killed, calling
		// onStartCommand again, possibly with a null intent, which this method never reads.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
