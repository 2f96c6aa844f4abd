/*
 * Plays a user through the app in one test: after setting storage, cache path and network, it
 * opens the launcher's activity, then for each pressed word finds the first visible view showing
 * it and taps it. After each tap it follows an activity the current one started, or else reprints
 * the current screen; the activity field holds the screen being driven.
 */
package com.cyrenia.guddu_rangeela;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: does what Android's launcher does, on a phone that Robolectric
 * plays (SD card in, network up), and prints the screen that it opens.
 * -Dpress="Wallpapers,a.jpg" touches, in turn, the views showing those words
 * (a thumbnail shows its file name, the full view its image's URL) and prints
 * each screen after.
 * -Dcache=FOLDER stands for the app's cache folder (thumbnails in FOLDER/wallpaper);
 * -Doffline=true takes the phone's network away.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private Activity activity;

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Without -Dcache, the path in Constants is kept.
		Constants.ApplicationCachePath = System.getProperty("cache",
				Constants.ApplicationCachePath);
		Context context = RuntimeEnvironment.getApplication();
		if (Boolean.getBoolean("offline"))
			shadowOf((ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE))
					.setActiveNetworkInfo(null);
		open(context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName()));
		// With no -Dpress, the split gives one empty string, which the check below skips, so only
		// the first screen prints.
		for (String words : System.getProperty("press", "").split(",")) {
			if (words.isEmpty())
				continue;
			View view = find(activity.getWindow().getDecorView(), words);
			if (view == null)
				throw new AssertionError("Nothing on the screen shows " + words);
			touch(view, MotionEvent.ACTION_DOWN);
			touch(view, MotionEvent.ACTION_UP);
			shadowOf(Looper.getMainLooper()).idle();
			// Only the next started activity is followed; the one left behind is not finished,
			// just no longer driven.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				open(next);
			else
				show();
		}
	}

	private void open(Intent intent) throws Exception {
		// The intent must name its component, since the class is loaded by that name.
		activity = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName())
						.asSubclass(Activity.class), intent).setup().get();
		show();
	}

	private void show() {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		// The latest toast stays latest, so a toast is printed again under every later screen
		// until another replaces it.
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
	}

	private static void touch(View view, int action) {
		long now = SystemClock.uptimeMillis();
		// Down and up share the current time; (1, 1) is just inside the view's top-left corner.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
	}

	private static String words(View view) {
		// For a WebView, the greedy leading .* makes this keep the src of the last img tag; HTML
		// with no img tag comes back whole.
		if (view instanceof WebView)
			return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data
					.replaceAll("(?s).*<img src=\"([^\"]*)\".*", "$1");
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		return view.getContentDescription() == null ? "" : view
				.getContentDescription().toString();
	}

	/**
	 * Depth first in child order; an invisible view hides its whole subtree, and views without
	 * words print nothing but still have their children visited.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		String words = words(view);
		if (!words.isEmpty())
			System.out.println("[" + view.getClass().getSimpleName() + "] "
					+ words);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}

	/**
	 * Walks like print and returns the first exact match, so two views showing the same words
	 * resolve to the earlier one in that order.
	 */
	private static View find(View view, String words) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (words.equals(words(view)))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), words);
				if (found != null)
					return found;
			}
		return null;
	}
}
