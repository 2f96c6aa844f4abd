/*
 * Robolectric tests that drive the app from the launcher through the gallery, full view, download,
 * back keys, server menu links, web page screen and crash handler. Wallpaper_Gallery exposes its
 * views and adapter as static fields, which the tests read straight after each openGallery; every
 * openGallery builds a fresh activity, so the fields then belong to the newest one. setUp puts
 * storage, the cache path and bonBack into a known state, since static fields can keep values from
 * an earlier test.
 */
package com.cyrenia.guddu_rangeela;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyrenia.guddu_rangeela.util.UnCaughtException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Moves the cache under Robolectric's external storage folder, so the files openGallery
		// writes are the ones the gallery lists.
		Constants.ApplicationCachePath = Environment
				.getExternalStorageDirectory() + "/cache";
		Constants.bonBack = false;
	}

	/**
	 * Writes empty files with the given names, builds a resumed gallery, then idles the main
	 * looper so posted work ends before the caller asserts. Files stay on disk, so a later call in
	 * the same test still sees earlier names.
	 */
	private Wallpaper_Gallery openGallery(String... names) throws Exception {
		File folder = new File(Constants.ApplicationCachePath, "wallpaper");
		folder.mkdirs();
		for (String name : names)
			new FileOutputStream(new File(folder, name)).close();
		Wallpaper_Gallery gallery = Robolectric
				.buildActivity(Wallpaper_Gallery.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return gallery;
	}

	private static void tap(int position) {
		// A null convertView gives a new ImageView whose touch listener is the latest gallery
		// activity; a down event then an up event make a tap.
		View thumbnail = Wallpaper_Gallery.adapter.getView(position, null,
				Wallpaper_Gallery.gridView);
		thumbnail.dispatchTouchEvent(MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_DOWN, 0, 0, 0));
		thumbnail.dispatchTouchEvent(MotionEvent.obtain(0, 0,
				MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static String fullView() {
		// The HTML most recently passed to fullImage's loadDataWithBaseURL, which the tests search
		// for the image URL.
		return shadowOf(Wallpaper_Gallery.fullImage)
				.getLastLoadDataWithBaseURL().data;
	}

	private void goOffline() {
		// With no active network info, Utilities.isNetworkAvailable returns false.
		shadowOf((ConnectivityManager) app
				.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
	}

	@Test
	public void launcherOpensSplashWhoseButtonOpensGallery() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(
				app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent()
				.getClassName());
		SplashActivity splash = Robolectric.buildActivity(
				SplashActivity.class, launch).setup().get();
		splash.findViewById(R.id.wallpapers).performClick();
		assertEquals(Wallpaper_Gallery.class.getName(), shadowOf(splash)
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void listsImagesSortedAndNothingWithoutSdCard() throws Exception {
		openGallery();
		// With an empty folder the adapter still exists but holds nothing.
		assertEquals(0, Wallpaper_Gallery.gridView.getAdapter().getCount());

		openGallery("c.png", "a.jpg", "notes.txt", "b.jpeg");
		// notes.txt is left out, and the order a, b, c, though c was written first, shows that the
		// names are sorted.
		assertEquals(3, Wallpaper_Gallery.gridView.getCount());
		assertArrayEquals(new Object[] { "a.jpg", "b.jpeg", "c.png" },
				new Object[] { Wallpaper_Gallery.adapter.getItem(0),
						Wallpaper_Gallery.adapter.getItem(1),
						Wallpaper_Gallery.adapter.getItem(2) });

		// The files from above remain, yet removed storage gives a toast and no adapter at all.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		openGallery();
		assertEquals("Error! No SDCARD Found!",
				ShadowToast.getTextOfLatestToast());
		assertNull(Wallpaper_Gallery.gridView.getAdapter());
	}

	@Test
	public void tapOpensFullViewAndOfflineOnlyToasts() throws Exception {
		openGallery("a.jpg", "b.jpg");
		tap(1);
		// The full image's address is strBaseUrl, then wallpaper/singleapp/ae_dil_hain_mushkil/,
		// then the tapped file, here b.jpg at index 1.
		assertTrue(fullView().contains(Constants.strBaseUrl
				+ "wallpaper/singleapp/ae_dil_hain_mushkil/b.jpg"));
		assertEquals(View.VISIBLE, Wallpaper_Gallery.downloadimage.getVisibility());
		assertEquals(View.GONE, Wallpaper_Gallery.gridView.getVisibility());

		openGallery();
		goOffline();
		// a.jpg and b.jpg are still on disk from above, but offline the tap only toasts and the
		// full view stays hidden.
		tap(0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(
				"Network is not available."));
		assertEquals(View.GONE, Wallpaper_Gallery.fullImage.getVisibility());
	}

	@Test
	public void arrowsMoveThroughFilesAndHideAtEnds() throws Exception {
		openGallery("a.jpg", "b.jpg");
		tap(0);
		// Index 0 is the first file, so there is nothing to the left.
		assertEquals(View.GONE, Wallpaper_Gallery.leftimg.getVisibility());
		Wallpaper_Gallery.rightimg.performClick();
		assertTrue(fullView().contains(
				"/wallpaper/singleapp/ae_dil_hain_mushkil/b.jpg"));
		// Index 1 is the last of two files, so the right arrow hides.
		assertEquals(View.GONE, Wallpaper_Gallery.rightimg.getVisibility());
		Wallpaper_Gallery.leftimg.performClick();
		assertTrue(fullView().contains(
				"/wallpaper/singleapp/ae_dil_hain_mushkil/a.jpg"));
		assertEquals(View.GONE, Wallpaper_Gallery.leftimg.getVisibility());
		assertEquals(View.VISIBLE, Wallpaper_Gallery.rightimg.getVisibility());
	}

	@Test
	public void downloadSavesServedFileAndOfflineFetchesNothing()
			throws Exception {
		final byte[] image = "wallpaper bytes".getBytes();
		final AtomicInteger fetched = new AtomicInteger();
		// Port 0 lets the system pick a free port; the handler counts each request for the one
		// path that a download of a.jpg asks for.
		HttpServer server = HttpServer.create(new InetSocketAddress(
				"localhost", 0), 0);
		server.createContext("/wallpaper/singleapp/ae_dil_hain_mushkil/a.jpg",
				new HttpHandler() {
					public void handle(HttpExchange exchange)
							throws java.io.IOException {
						fetched.incrementAndGet();
						exchange.sendResponseHeaders(200, image.length);
						exchange.getResponseBody().write(image);
						exchange.close();
					}
				});
		server.start();
		// Downloads are fetched under strWallpaperUrl, so pointing it at the local server makes
		// that server supply the bytes.
		Constants.strWallpaperUrl = "http://localhost:"
				+ server.getAddress().getPort() + "/wallpaper/";
		try {
			Wallpaper_Gallery gallery = openGallery("a.jpg");
			tap(0);
			Wallpaper_Gallery.downloadimage.performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			// The download completes off the main thread; this polls up to 100 times at 100 ms,
			// about ten seconds, idling the looper so callbacks posted back can close the dialog.
			for (int i = 0; i < 100 && progress.isShowing(); i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			ShadowContentResolver resolver = shadowOf(gallery
					.getContentResolver());
			// The file lands in a folder named after Constants.appName on external storage and
			// holds exactly the served bytes.
			File saved = new File(Environment.getExternalStorageDirectory(),
					"Guddu Rangeela/a.jpg");
			assertArrayEquals(image, Files.readAllBytes(saved.toPath()));
			// The first insert registers the saved path with the external images store.
			assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					resolver.getInsertStatements().get(0).getUri());
			assertEquals(saved.getPath(), resolver.getInsertStatements()
					.get(0).getContentValues()
					.getAsString(MediaStore.Images.Media.DATA));

			goOffline();
			Wallpaper_Gallery.downloadimage.performClick();
			assertEquals("Network is not available. Cannot Download.",
					ShadowToast.getTextOfLatestToast());
			// The count still at 1 shows that the offline click sent no request.
			assertEquals(1, fetched.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void backLeavesFullViewThenGallery() throws Exception {
		Wallpaper_Gallery gallery = openGallery("a.jpg");
		tap(0);
		// The first back only returns from the full view to the grid and starts nothing.
		gallery.onBackPressed();
		assertEquals(View.VISIBLE, Wallpaper_Gallery.gridView.getVisibility());
		assertEquals(View.GONE, Wallpaper_Gallery.fullImage.getVisibility());
		assertNull(shadowOf(gallery).getNextStartedActivity());
		// From the grid, back opens a new SplashActivity rather than just closing.
		gallery.onBackPressed();
		assertEquals(SplashActivity.class.getName(), shadowOf(gallery)
				.getNextStartedActivity().getComponent().getClassName());
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void optionsListServerLinksAndOpenThemOnlyOnline() throws Exception {
		// SERVERURL holds a JSON array of title and url pairs; the entry with an empty url should
		// yield no visible menu item.
		app.getSharedPreferences("MY_SHARED_PREF", Context.MODE_PRIVATE)
				.edit()
				.putString("SERVERURL", "[{\"title\":\"Songs\",\"url\":\"http://localhost/songs\"},"
						+ "{\"title\":\"Empty\",\"url\":\"\"}]").commit();
		Wallpaper_Gallery gallery = openGallery();
		Wallpaper_Gallery.customOptionImage.performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		MenuItem link = null;
		// assertNull fails on a second visible item, so at most one is visible, and getTitle below
		// needs at least one.
		for (int i = 0; i < popup.getMenu().size(); i++)
			if (popup.getMenu().getItem(i).isVisible()) {
				assertNull(link);
				link = popup.getMenu().getItem(i);
			}
		assertEquals("Songs", link.getTitle());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(link);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(OpenWebView.class.getName(), intent.getComponent()
				.getClassName());
		assertEquals("Songs", intent.getStringExtra("MENUNAME"));
		assertEquals("http://localhost/songs", intent.getStringExtra("MENUURL"));

		// Offline, the same item starts nothing and shows the custom toast layout's message
		// instead.
		goOffline();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(link);
		assertNull(shadowOf(gallery).getNextStartedActivity());
		assertEquals("Please check your internet connection",
				((TextView) ShadowToast.getLatestToast().getView()
						.findViewById(R.id.custom_toast_message)).getText()
						.toString());
	}

	@Test
	public void openWebViewLoadsMenuUrl() {
		Intent intent = new Intent(app, OpenWebView.class).putExtra(
				"MENUNAME", "Songs").putExtra("MENUURL", "http://localhost/songs");
		OpenWebView page = Robolectric.buildActivity(OpenWebView.class, intent)
				.setup().get();
		// The WebView is set as the whole content view, so it is the content frame's first child.
		WebView webView = (WebView) ((ViewGroup) page
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost/songs", shadowOf(webView)
				.getLastLoadedUrl());
		assertEquals("Songs", page.getTitle());
	}

	@Test
	public void uncaughtExceptionIsSavedThenHandedOn() throws Exception {
		Thread.UncaughtExceptionHandler before = Thread
				.getDefaultUncaughtExceptionHandler();
		final Throwable[] handedOn = new Throwable[1];
		// Installed before construction, so UnCaughtException captures this recorder as the
		// handler to hand on to.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable throwable) {
				handedOn[0] = throwable;
			}
		});
		try {
			RuntimeException crash = new RuntimeException("wallpaper crash");
			new UnCaughtException(app).uncaughtException(Thread.currentThread(),
					crash);
			assertEquals(crash, handedOn[0]);
			assertTrue(new String(Files.readAllBytes(new File(app
					.getFilesDir(), UnCaughtException.FILE_NAME).toPath()))
					.contains("wallpaper crash"));
		} finally {
			// Restores the earlier default so later tests are unaffected.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
