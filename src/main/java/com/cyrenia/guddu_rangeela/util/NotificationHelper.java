/*
 * Builds the notification once per instance and reposts it under one fixed id on every progress
 * call, so each update replaces the one shown instead of adding another.
 */
package com.cyrenia.guddu_rangeela.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cyrenia.guddu_rangeela.Constants;

// The download's notification, with its progress
public class NotificationHelper {
	private static final int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	private Notification.Builder mBuilder;

	@SuppressWarnings("deprecation")
	public NotificationHelper(Context context) {
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The title is read from Constants.DownloadTitle here, so it must be set before
		// construction; later changes to it are not seen.
		mBuilder = new Notification.Builder(context).setSmallIcon(
				android.R.drawable.stat_sys_download).setContentTitle(
				Constants.DownloadTitle);
	}

	public void progressUpdate(int percentageComplete) {
		mBuilder.setProgress(100, percentageComplete, false);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
}
