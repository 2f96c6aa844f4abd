package com.cyrenia.guddu_rangeela;

import android.os.Environment;

public class Constants {
	public static boolean bAppPause = false;
	public static boolean bSongButton = false;
	public static boolean bonBack = false;
	public static String appName = "Guddu Rangeela";
	// The app's cache on external storage; its wallpaper/ folder holds the thumbnails
	public static String ApplicationCachePath = Environment
			.getExternalStorageDirectory()
			+ "/Android/data/com.cyrenia.guddu_rangeela/cache";
	// The wallpaper server
	public static String strBaseUrl = "http://localhost:8080/";
	/**
	 * Built once, when the class loads, so a later change to strBaseUrl does not reach it.
	 */
	public static String strWallpaperUrl = strBaseUrl + "wallpaper/";
	/**
	 * Null until set; NotificationHelper reads it only when constructed.
	 */
	public static String DownloadTitle;
}
