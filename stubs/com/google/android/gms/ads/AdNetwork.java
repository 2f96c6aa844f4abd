package com.google.android.gms.ads;

import android.content.Context;
import android.view.ViewGroup;

/**
 * Stand-in for Google's ads SDK, which can't be had here: the two calls that
 * CommonMethods makes. It shows no ad.
 */
public class AdNetwork {

	public static void showInterstitial(Context context) {
	}

	public static void loadBanner(Context context, ViewGroup container) {
	}
}
