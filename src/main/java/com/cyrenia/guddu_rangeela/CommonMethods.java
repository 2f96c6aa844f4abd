/*
 * Stateless static helpers for the screens: one inserts an image file's details into the device's
 * external media store, and two pass ad requests to AdNetwork, with the banner placed in a view
 * found by id.
 */
package com.cyrenia.guddu_rangeela;

import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore.Images;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdNetwork;

public class CommonMethods {

	// Registers a saved image with the media store, so that the phone's gallery shows it
	public static void saveMediaEntry(String imagePath, String title,
			String description, String artist, long dateTaken, Context context) {
		ContentValues values = new ContentValues();
		values.put(Images.Media.DATA, imagePath);
		values.put(Images.Media.TITLE, title);
		values.put(Images.Media.DESCRIPTION, description);
		values.put(Images.Media.ARTIST, artist);
		values.put(Images.Media.DATE_TAKEN, dateTaken);
		// Every entry is recorded as JPEG, whatever the file's name or contents.
		values.put(Images.Media.MIME_TYPE, "image/jpeg");
		context.getContentResolver().insert(
				Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	public static void Displayinterstitial(Context context) {
		AdNetwork.showInterstitial(context);
	}

	public static void loadAd(View root, Context context) {
		// The root must hold a view with id album_details_adView that is a ViewGroup, or the cast
		// throws.
		AdNetwork.loadBanner(context,
				(ViewGroup) root.findViewById(R.id.album_details_adView));
	}
}
