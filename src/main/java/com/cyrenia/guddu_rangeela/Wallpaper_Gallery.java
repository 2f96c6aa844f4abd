/*
 * Shows the wallpaper images found in a local cache folder as a list, opens a tapped one full-size
 * in a WebView loaded from the server, steps left and right through them, and downloads the full
 * image to external storage. onCreate wires the title bar, an options popup built from a JSON menu
 * list kept in shared preferences, and the arrow buttons, then calls showImages, which scans the
 * folder on a worker thread and fills the list adapter. The static iPosition indexes the sorted
 * FileNameStrings array and is written by onTouch and both arrow listeners, so each handler
 * continues from the last image shown. DownloadImages streams one file on its own thread behind a
 * cancelable progress dialog. Constants.bonBack records whether the full-size view is open so Back
 * closes it before leaving the activity.
 */
package com.cyrenia.guddu_rangeela;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrenia.guddu_rangeela.util.NotificationHelper;
import com.cyrenia.guddu_rangeela.util.UnCaughtException;
import com.cyrenia.guddu_rangeela.util.Utilities;
import com.cyrenia.guddu_rangeela.util.WallAdt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onTouch here handles touches on ImageViews whose tag holds their list index; a short tap on one
 * opens the full-size view.
 */
public class Wallpaper_Gallery extends Activity implements OnTouchListener {
	Thread wallpaperTask;
	JSONArray jsonArray = new JSONArray();
	JSONObject jsonObject = null;
	ProgressDialog progressDialog;
	ProgressDialog progressDialog1;
	public static Context mContext;
	ArrayList<String[][]> arrWallList;
	public static ListView gridView;
	public static WallAdt adapter;
	public static ImageView leftimg, rightimg;
	public static WebView fullImage;
	public static ImageView customOptionImage = null;
	public static Button downloadimage;
	/**
	 * Sorted names of the cached image files, filled by CheckSDCard; iPosition and the adapter
	 * both index into this array.
	 */
	private static String[] FileNameStrings;
	public static String destinationDirName;
	public static String imgName;// Final image file name
	public static DisplayMetrics displaymetrics = null;
	/**
	 * height is the screen height minus 200 px; width is the full pixel width and becomes the img
	 * width in the generated HTML; iPosition is the index of the image now shown full-size.
	 */
	public static int width, height, iPosition;
	public static LinearLayout ll;
	public ProgressBar progress;
	public File file;
	private File[] listFile;
	private static NotificationHelper mNotificationHelper = null;
	String data;// SERVERURL
	static InputStream localInputStream;
	/**
	 * Running byte count of the current download, static and shared, so DownloadImages resets it
	 * before each start.
	 */
	static int downloadedSize = 0;
	public static String strUrl;
	private long time;
	static int iLocalNotificaitonId = 0;
	/**
	 * Put in arg1 of the message sent when the output file cannot be opened; the receiving handler
	 * dismisses the dialog whatever arg1 holds.
	 */
	public static int ERROR_MESSEGE = 1;
	View layout;
	int iThreadCount = 0;
	private Handler handler = null;

	/**
	 * Parameter types of the two-argument view constructor that MenuColorFix looks up by
	 * reflection.
	 */
	static final Class<?>[] constructorSignature = new Class[] {
			Context.class, AttributeSet.class };
	/**
	 * Set at the end of onCreate, both from the display width: for a 1080 px wide screen
	 * screenWidth is 980 and screenHeight is 1180.
	 */
	public static int screenWidth;
	public static int screenHeight;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clears the shared pause flag that onPause sets.
		Constants.bAppPause = false;
		// save exception
		Thread.setDefaultUncaughtExceptionHandler(new UnCaughtException(
				Wallpaper_Gallery.this));
		// A window feature must be requested before setContentView, and the custom title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.gallery);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.action_bar_title);
		TextView customTitleText = (TextView) findViewById(R.id.title);
		View adView = findViewById(R.id.album_details_adView);

		LayoutInflater li = getLayoutInflater();
		// The custom toast layout is inflated once and reused by the offline message in the popup
		// menu; custom_text is final so that inner listener can set its text.
		layout = li.inflate(R.layout.custom_toast,
				(ViewGroup) findViewById(R.id.custom_toast_layout));
		final TextView custom_text = (TextView) layout
				.findViewById(R.id.custom_toast_message);

		// Must be set before showImages and DownloadImages, which are static or run on other
		// threads and reach the context only through this field.
		mContext = Wallpaper_Gallery.this;

		SharedPreferences preferences = getSharedPreferences("MY_SHARED_PREF",
				MODE_PRIVATE);
		// JSON array of menu entries, each with "title" and "url"; null when the preference was
		// never saved, in which case the popup shows only the resource menu.
		data = preferences.getString("SERVERURL", null);
		// Ads are loaded only when a network is available; otherwise the ad view is removed from
		// the layout.
		if (Utilities.isNetworkAvailable(Wallpaper_Gallery.this)) {
			if (mContext != null)
				CommonMethods.Displayinterstitial(mContext);
			CommonMethods.loadAd(getWindow().getDecorView().getRootView(),
					mContext);
		} else {
			adView.setVisibility(View.GONE);
		}
		ImageView customHomeImage = (ImageView) findViewById(R.id.homeicon);
		customOptionImage = (ImageView) findViewById(R.id.options_btn);
		customOptionImage.setVisibility(View.VISIBLE);
		customHomeImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});
		customTitleText.setText("Guddu Rangeela");
		displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels - 200;
		width = displaymetrics.widthPixels;
		fullImage = (WebView) findViewById(R.id.fullImage);
		// Starts the WebView at 100% zoom so the generated page is not scaled to fit.
		fullImage.setInitialScale(100);
		downloadimage = (Button) findViewById(R.id.downloadimg);
		rightimg = (ImageView) findViewById(R.id.rightbtn);
		leftimg = (ImageView) findViewById(R.id.leftbtn);
		downloadimage.setVisibility(View.GONE);
		gridView = (ListView) findViewById(R.id.ImagesList);
		customOptionImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflater = getLayoutInflater();
				PopupMenu popup = new PopupMenu(mContext, customOptionImage);
				MenuInflater menuInflater = popup.getMenuInflater();
				menuInflater.inflate(R.menu.main, popup.getMenu());
				// Hides the fifth item (index 4) of the inflated resource menu.
				MenuItem item = popup.getMenu().getItem(4);
				item.setVisible(false);

				// The JSON is parsed again on each open; every entry with a non-empty url is added
				// with item id equal to its array index and order one higher, e.g. entry 2 gets id
				// 2 and order 3, so the click handler can fetch it back with getItemId.
				if (data != null) {

					int i;
					String title, urls;
					try {
						jsonArray = new JSONArray(data);

						for (i = 0; i < jsonArray.length(); i++) {
							jsonObject = jsonArray.getJSONObject(i);

							title = jsonObject.getString("title");
							urls = jsonObject.getString("url");
							if (urls != null && !urls.equals(""))
								popup.getMenu().add(0, i, i + 1, title);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				// LayoutInflater throws if a factory is set twice, so MenuColorFix is installed
				// only when none is present.
				if (inflater.getFactory() == null)
					inflater.setFactory(new MenuColorFix());

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem item) {
						String title, urls;
						// The item id doubles as the index into the jsonArray parsed when the
						// popup was opened.
						int pos = item.getItemId();
						try {
							if (Utilities
									.isNetworkAvailable(mContext)) {
								jsonObject = jsonArray.getJSONObject(pos);
								title = jsonObject.getString("title");
								urls = jsonObject.getString("url");

								// Opens OpenWebView with the entry's title and url as the MENUNAME
								// and MENUURL extras.
								Intent intent = new Intent(
										Wallpaper_Gallery.this,
										OpenWebView.class);

								intent.putExtra("MENUNAME", title);
								intent.putExtra("MENUURL", urls);
								startActivity(intent);

							} else {
								// Offline: shows the shared custom layout as a short toast at the
								// bottom, 80 px up.
								Toast toast = new Toast(
										getApplicationContext());
								toast.setDuration(Toast.LENGTH_SHORT);
								toast.setGravity(Gravity.BOTTOM, 0, 80);
								custom_text
										.setText("Please check your internet connection");

								toast.setView(layout);
								toast.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

						return true;
					}
				});
				popup.show();
			}
		});
		// Clears any old adapter before showImages sets a fresh one.
		gridView.setAdapter(null);
		showImages();
		// listFile is rescanned here and in each arrow click and tap; only its length is used, to
		// hide the right arrow on the last item.
		file = new File(Constants.ApplicationCachePath + "/wallpaper");
		listFile = file.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(".jpeg") || filename.endsWith(".jpg")
						|| filename.endsWith(".png");
			}
		});

		rightimg.setOnClickListener(new OnClickListener() {
			// The initial value does not matter: each click reloads position from the shared
			// iPosition first.
			int position = iPosition;

			@Override
			public void onClick(View arg0) {
				position = Wallpaper_Gallery.iPosition;
				if (!Utilities.isNetworkAvailable(mContext)) {
					Toast.makeText(
							mContext,
							"Network is not available. You may not be able to download or view.",
							Toast.LENGTH_LONG).show();
				} else {
					file = new File(Constants.ApplicationCachePath
							+ "/wallpaper");
					listFile = file.listFiles(new FilenameFilter() {

						@Override
						public boolean accept(File dir, String filename) {
							return filename.endsWith(".jpeg")
									|| filename.endsWith(".jpg")
									|| filename.endsWith(".png");
						}
					});
					// Advances one image and hides the right arrow on the last index; with 5 files
					// and iPosition 3, position becomes 4, which equals 5 - 1, so the arrow is
					// hidden.
					position++;
					if (position == listFile.length - 1)
						rightimg.setVisibility(View.GONE);
					else
						rightimg.setVisibility(View.VISIBLE);
					leftimg.setVisibility(View.VISIBLE);
					// The server URL reuses the local file name under a fixed folder path below
					// Constants.strBaseUrl.
					String path = Constants.strBaseUrl + "/wallpaper"
							+ "/singleapp" + "/ae_dil_hain_mushkil" + "/"
							+ FileNameStrings[position];

					// Names containing ".jpgtemp" or ".jpegtemp" load no page, but the download
					// listener and iPosition are still updated below.
					if (FileNameStrings[position].contains(".jpgtemp")
							|| FileNameStrings[position].contains(".jpegtemp")) {

					} else {

						try {
							// Black fixed-position page with the image as wide as the screen in
							// pixels and 60% high; the drawable resource base URL only affects
							// relative references, and the src here is absolute.
							String strPage = "<html><head><style>body {position:fixed; overflow:hidden;text-align:center; vertical-align:middle;padding-top:25%;background-color: black; height: 100%; width: 100%; } </style></head><body>"
									+ "<img src=\""
									+ path
									+ "\" width="
									+ width
									+ " height=60% align=middle style=\"vertical-align:middle;overflow:hidden;\" />"
									+ "</body></html>";
							fullImage.loadDataWithBaseURL(
									"file:///android_res/drawable/", strPage,
									"text/html", "UTF-8", null);
						} catch (Exception e) {
							e.printStackTrace();
							path = "file:///" + Constants.ApplicationCachePath
									+ "/wallpaper/" + FileNameStrings[iPosition];
							fullImage.loadUrl(path);
							if (!Utilities
									.isNetworkAvailable(mContext)) {
								Toast.makeText(
										mContext,
										"Network is not available. Showing thumbnail. You may not be able to download this file.",
										Toast.LENGTH_LONG).show();
								return;
							}
						}

					}
					// Rebinds the download button on every step so it fetches the file at this
					// listener's position.
					downloadimage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (Utilities
									.isNetworkAvailable(mContext)) {
								DownloadImages(FileNameStrings[position]);
							} else {
								Toast.makeText(
										mContext,
										"Network is not available. Cannot download image from server.",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					// Stores the new index back in the shared field so taps and the other arrow
					// continue from here.
					iPosition = position;

				}
			}
		});

		leftimg.setOnClickListener(new OnClickListener() {
			int position = 0;

			@Override
			public void onClick(View arg0) {
				position = iPosition;
				if (!Utilities.isNetworkAvailable(mContext)) {
					Toast.makeText(
							mContext,
							"Network is not available. You may not be able to download or view.",
							Toast.LENGTH_SHORT).show();

				} else {
					// Hides the left arrow when stepping from index 1 to 0, before the decrement,
					// so at position 1 it is hidden and position becomes 0.
					if (position == 1) {
						leftimg.setVisibility(View.GONE);
					} else {
						leftimg.setVisibility(View.VISIBLE);
					}
					position--;
					rightimg.setVisibility(View.VISIBLE);
					String path = null;
					if (FileNameStrings[position].contains(".jpgtemp")
							|| FileNameStrings[position].contains(".jpegtemp")) {

					} else {

						path = Constants.strBaseUrl
								+ "/wallpaper/singleapp/ae_dil_hain_mushkil/"
								+ FileNameStrings[position];
						try {
							String strPage = "<html><head><style>body {position:fixed; overflow:hidden;text-align:center; vertical-align:middle;padding-top:25%;background-color: black; height: 100%; width: 100%; } </style></head><body>"
									+ "<img src=\""
									+ path
									+ "\" width="
									+ width
									+ " height=60% align=middle style=\"vertical-align:middle;overflow:hidden;\" />"
									+ "</body></html>";
							fullImage.loadDataWithBaseURL(
									"file:///android_res/drawable/", strPage,
									"text/html", "UTF-8", null);

						} catch (Exception e) {
							e.printStackTrace();
							path = "file:///" + Constants.ApplicationCachePath
									+ "/wallpaper/" + FileNameStrings[iPosition];
							fullImage.loadUrl(path);
						}

					}

					downloadimage.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							if (!Utilities
									.isNetworkAvailable(mContext)) {
								Toast.makeText(
										mContext,
										"Network is not available. Cannot download.",
										Toast.LENGTH_SHORT).show();
							} else {
								DownloadImages(FileNameStrings[position]);
							}
						}
					});
					// Shares the new index with the right arrow and the tap handler.
					iPosition = position;
				}
			}
		});
		Point p = new Point();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		display.getSize(p);
		screenWidth = p.x - 100;
		screenHeight = p.x + 100;
	}

	@SuppressWarnings("deprecation")
	public void showImages() {
		// Modal, non-cancelable dialog that stays until the wait loop below sends the dismiss
		// message.
		progressDialog = ProgressDialog.show(mContext, "Getting Wallpaper ",
				"Please wait....", true, false);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		// Created on the calling thread, so the dismiss runs there and not on the worker.
		final Handler handler_wallpapers = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
			}
		};
		iThreadCount = 1;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker a Looper so code in CheckSDCard that shows a Toast can create
				// its Handler on this thread.
				Looper.prepare();
				try {
					CheckSDCard();
					// The adapter is built and attached on the UI thread; the same name array is
					// passed for both of its arrays.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter = new WallAdt(mContext, FileNameStrings,
									FileNameStrings);
							gridView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
		// Wait until the list is enabled, then close the progress dialog
		while (iThreadCount != 0) {
			try {
				Thread.sleep(2000);
				if (!gridView.isEnabled())
					continue;
				handler_wallpapers.sendEmptyMessage(0);
				break;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Marks the app as paused in the shared Constants flag; onCreate clears it.
		Constants.bAppPause = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		Constants.bSongButton = true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home item returns to SplashActivity and finishes this activity.
		switch (item.getItemId()) {
		// respond to menu item selection
			case android.R.id.home:
				Intent it = new Intent(Wallpaper_Gallery.this, SplashActivity.class);
				startActivity(it);
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);

	}

	private void CheckSDCard() {
		// When external storage is mounted, points file at the cache wallpaper folder and creates
		// it if missing.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG)
					.show();
		} else {
			file = new File(Constants.ApplicationCachePath + "/wallpaper");
			file.mkdirs();
		}
		if (file.isDirectory()) {
			// Matching is by case-sensitive suffix, so "a.JPG" is left out while "a.jpg" and
			// "b.png" are kept.
			listFile = file.listFiles(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					return filename.endsWith(".jpeg")
							|| filename.endsWith(".jpg")
							|| filename.endsWith(".png");
				}
			});
			// Only the names are sorted, in natural String order, e.g. "b.jpg", "a.png" become
			// "a.png", "b.jpg"; that order is the index order used by the list and the viewer.
			FileNameStrings = new String[listFile.length];
			String s = listFile.length > 0 ? FileNameStrings[0] : null;
			for (int i = 0; i < listFile.length; i++) {

				FileNameStrings[i] = listFile[i].getName();
			}
			Arrays.sort(FileNameStrings);
		}
	}

	@Override
	public void onBackPressed() {

		// With the full-size view open (set by onTouch), Back hides it and the download button and
		// shows the list again; otherwise it returns to SplashActivity without a transition
		// animation and finishes.
		if (Constants.bonBack) {
			Constants.bonBack = false;
			fullImage.setVisibility(View.GONE);
			downloadimage.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		} else {
			Constants.bSongButton = false;
			Intent it = new Intent(this, SplashActivity.class);
			startActivity(it);
			overridePendingTransition(0, 0);
			finish();
		}

	}

	@SuppressWarnings("deprecation")
	private int getScale() {
		Point p = new Point();
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		display.getSize(p);
		int width = p.x;
		// Display width as a percentage of 600 px, truncated: 1080 px gives 1.8, then 180.
		Double val = new Double(width) / new Double(600);
		val = val * 100d;
		return val.intValue();
	}

	/**
	 * Static, so it reaches the UI only through mContext; the argument is a name from
	 * FileNameStrings.
	 */
	public static void DownloadImages(final String fileName) {
		// Horizontal 0 to 100 dialog; Cancel only dismisses it, and the copy loop notices through
		// isShowing and stops.
		final ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage("Downloading image...");
		progressDialog.setIndeterminate(false);

		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(0);
		downloadedSize = 0;
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						progressDialog.dismiss();
					}
				});
		progressDialog.show();

		// Built on the calling (UI) thread, so a message from the worker dismisses the dialog
		// there.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				progressDialog.dismiss();
			}
		};
		Thread thread = new Thread(new Runnable() {
			@SuppressWarnings({ "unused", "resource" })
			@Override
			public void run() {
				boolean isProcessbreak = false;

				// Target folder on external storage named after Constants.appName, created if
				// missing.
				destinationDirName = Environment.getExternalStorageDirectory()
						+ "/" + Constants.appName;
				File destinationDir = new File(destinationDirName);
				if (!destinationDir.exists())
					destinationDir.mkdirs();

				strUrl = fileName;
				Constants.DownloadTitle = strUrl;
				try {
					// URLEncoder turns spaces into '+', which are then replaced with %20: "my
					// wall.jpg" becomes "my+wall.jpg", then "my%20wall.jpg".
					imgName = URLEncoder.encode(strUrl, "utf-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				imgName = imgName.replace("+", "%20");
				strUrl = imgName;
				// The encoder turns '/' into %2F, so indexOf("/") is -1 and the start is 0; the
				// end is just past ".jpg". A name without ".jpg" gives end -1 + 4 = 3, keeping
				// only its first three characters.
				strUrl = strUrl.substring(strUrl.indexOf("/") + 1,
						strUrl.indexOf(".jpg") + 4);
				// destinationFile (name plus "dwnld") is the path used by the rename and delete
				// steps below, while the bytes are written to destinationFileObj under the plain
				// name.
				String destinationFile = destinationDirName + "/" + strUrl
						+ "dwnld";

				File destinationFileObj = new File(destinationDirName, strUrl);

				// Download URL: Constants.strWallpaperUrl, a fixed folder path, then the encoded
				// name.
				strUrl = Constants.strWallpaperUrl + "singleapp"
						+ "/ae_dil_hain_mushkil/" + strUrl;
				int totalSize;
				try {
					URL url = new URL(strUrl);
					HttpURLConnection localConn = (HttpURLConnection) url
							.openConnection();

					localConn.connect();

					int iResponseCode = localConn.getResponseCode();
					localInputStream = localConn.getInputStream();

					// Content-Length, or -1 when the server omits it; progress is downloadedSize *
					// 100 / totalSize, e.g. 25000 of 100000 bytes gives 25.
					totalSize = localConn.getContentLength();

					BufferedInputStream bis = new BufferedInputStream(
							localInputStream);

					// Reads up to 50000 bytes at a time; iOffset stays 0, so each write starts at
					// the beginning of the buffer.
					byte[] buffer = new byte[50000];
					int iOffset = 0;

					BufferedOutputStream bos = null;
					try {
						bos = new BufferedOutputStream(new FileOutputStream(
								destinationFileObj));
					} catch (Exception e) {
						bos.close();
						e.printStackTrace();
						Message m = new Message();
						m.arg1 = ERROR_MESSEGE;
						handler.sendMessage(m);

					}

					int iNoOfByteRead = 0;

					// Ends at end of stream, when the file on disk reaches totalSize, or when the
					// dialog is no longer showing, which marks the download as cancelled.
					while ((iNoOfByteRead = bis.read(buffer)) != -1) {
						if (destinationFileObj.length() == totalSize)
							break;
						if (!progressDialog.isShowing()) {
							isProcessbreak = true;
							break;
						}
						bos.write(buffer, iOffset, iNoOfByteRead);
						downloadedSize += iNoOfByteRead;
						progressDialog.setProgress(downloadedSize * 100
								/ totalSize);
					}

					bos.close();

					bis.close();

					Wallpaper_Gallery.localInputStream.close();

					localConn.disconnect();

					// On completion the "jpgdwnld" ending becomes "jpg"; an existing file with
					// that name is first moved to the same name plus "swp", the new file takes its
					// place, a media entry is saved with the current time in milliseconds, then
					// the "swp" file is renamed back.
					if (!isProcessbreak) {
						File sourceFileObj = new File(destinationFile);
						String strFileName = destinationFile.replace(
								"jpgdwnld", "jpg");
						File savedFileObj = new File(strFileName);
						File MediaFileTemp = new File(strFileName + "swp");
						if (savedFileObj.exists()) {
							savedFileObj.renameTo(MediaFileTemp);
							sourceFileObj.renameTo(savedFileObj);
							CommonMethods.saveMediaEntry(strFileName,
									"Ae Dil Hain Mushkil",
									"Ae Dil Hain Mushkil", "Non", Calendar
											.getInstance().getTimeInMillis(),
									mContext);
							MediaFileTemp.renameTo(savedFileObj);
						} else {
							sourceFileObj.renameTo(savedFileObj);
							CommonMethods.saveMediaEntry(strFileName,
									"Ae Dil Hain Mushkil",
									"Ae Dil Hain Mushkil", "Non", Calendar
											.getInstance().getTimeInMillis(),
									mContext);
						}
					} else {
						// After a cancel the partial "dwnld" path is deleted.
						File deleteFileObj = new File(destinationFile);

						deleteFileObj.delete();
					}

					// Only a finished download dismisses through the handler; Cancel has already
					// closed the dialog.
					if (!isProcessbreak) {
						handler.sendEmptyMessage(0);
					}

				} catch (Exception e) {

					// Any exception during connect, copy or rename just closes the dialog.
					progressDialog.dismiss();

				}
			}
		});
		thread.start();
	}

	private static void onProgressUpdate(final int progress) {
		// Forwards only values divisible by 3 to the notification helper, and only when one is
		// set: 30 is passed, 31 is skipped.
		if (mNotificationHelper != null) {
			if (progress % 3 == 0)
				mNotificationHelper.progressUpdate(progress);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true on ACTION_DOWN keeps the rest of the gesture, including ACTION_UP, coming
		// to this listener.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			time = Calendar.getInstance().getTimeInMillis();
			return true;
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Presses held longer than 1000 ms are ignored; only short taps open an image.
			if (Calendar.getInstance().getTimeInMillis() - time > 1000)
				return false;
			if (!Utilities.isNetworkAvailable(mContext)) {
				Toast.makeText(
						mContext,
						"Network is not available. Showing thumbnail. You may not be able to download this file.",
						Toast.LENGTH_LONG).show();
				return false;
			}

			// The tag carries the item index as text, e.g. "3" sets iPosition to 3; views without
			// a tag are ignored.
			if (v instanceof ImageView) {
				if (v.getTag() == null) {
					return false;
				}
				iPosition = Integer.parseInt(v.getTag().toString());
				fullImage.setVisibility(View.VISIBLE);
				rightimg.setVisibility(View.VISIBLE);
				leftimg.setVisibility(View.VISIBLE);
				file = new File(Constants.ApplicationCachePath + "/wallpaper");
				listFile = file.listFiles(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String filename) {

						return filename.endsWith(".jpeg")
								|| filename.endsWith(".jpg")
								|| filename.endsWith(".png");
					}
				});
				// Hides the arrow that would step past either end of the list.
				if (iPosition == 0) {
					leftimg.setVisibility(View.GONE);
				}

				if (iPosition == listFile.length - 1) {
					rightimg.setVisibility(View.GONE);
				}

				String path = Constants.strBaseUrl + "wallpaper";
				path = path + "/singleapp"
						+ "/ae_dil_hain_mushkil" + "/"
						+ FileNameStrings[iPosition];
				try {
					String strPage = "<html><head><style>body {position:fixed; overflow:hidden;text-align:center; vertical-align:middle;padding-top:25%;background-color: black; height: 100%; width: 100%; } </style></head><body>"
							+ "<img src=\""
							+ path
							+ "\" width="
							+ width
							+ " height=60% align=middle style=\"vertical-align:middle;overflow:hidden;\" />"
							+ "</body></html>";
					fullImage.loadDataWithBaseURL(
							"file:///android_res/drawable/", strPage,
							"text/html", "UTF-8", null);

				} catch (Exception e) {
					e.printStackTrace();
					path = "file:///" + Constants.ApplicationCachePath
							+ "/wallpaper/" + FileNameStrings[iPosition];
					fullImage.loadUrl(path);
					if (!Utilities.isNetworkAvailable(mContext)) {
						Toast.makeText(
								mContext,
								"Network is not available. Showing thumbnail. You may not be able to download this file.",
								Toast.LENGTH_LONG).show();
					}
				}

				// Swaps the list for the full-size view and sets bonBack so the next Back returns
				// to the list.
				gridView.setVisibility(View.GONE);
				Constants.bonBack = true;

				downloadimage.setVisibility(View.VISIBLE);
				// This listener reads iPosition when clicked, so it downloads whichever image the
				// arrows last moved to.
				downloadimage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!Utilities.isNetworkAvailable(mContext)) {
							Toast.makeText(mContext,
									"Network is not available. Cannot Download.",
									Toast.LENGTH_LONG).show();
						} else {
							DownloadImages(FileNameStrings[iPosition]);
						}
					}
				});
			}
		}
		// Every path except the handled ACTION_DOWN returns false.
		return false;
	}

	/**
	 * Depth-first list of leaf views: ViewGroups are walked but not added, so a group holding a
	 * TextView and a LinearLayout with an ImageView yields the TextView then the ImageView.
	 */
	public List<View> getAllChildren(ViewGroup viewGroup) {

		ArrayList<View> result = new ArrayList<View>();

		for (int i = 0; i < viewGroup.getChildCount(); i++) {

			View child = viewGroup.getChildAt(i);

			if (child instanceof ViewGroup) {
				result.addAll(getAllChildren((ViewGroup) child));
			} else {
				result.add(child);
			}
		}
		return result;
	}

	// Restyles the popup menu item views as the inflater creates them
	class MenuColorFix implements LayoutInflater.Factory {

		@SuppressWarnings("deprecation")
		@Override
		public View onCreateView(String name, final Context context,
				final AttributeSet attrs) {
			// Acts only on the platform's internal menu item view; for any other name it returns
			// null, so the inflater creates that view itself.
			if (name
					.equalsIgnoreCase("com.android.internal.view.menu.ListMenuItemView")) {
				try {
					// Creates the view through the same (Context, AttributeSet) constructor the
					// inflater would use, so it can be restyled before returning.
					Class<? extends ViewGroup> clazz = context.getClassLoader()
							.loadClass(name).asSubclass(ViewGroup.class);
					Constructor<? extends ViewGroup> constructor = clazz
							.getConstructor(constructorSignature);
					final ViewGroup view = constructor.newInstance(context, attrs);

					// Styling is posted so it runs after the inflater has added the item's
					// children; it sets the popup_bg background and makes every TextView below it
					// white at 15 sp, and errors are dropped.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							try {

								view.setBackgroundColor(context.getResources()
										.getColor(R.color.popup_bg));
								List<View> children = getAllChildren(view);
								for (int i = 0; i < children.size(); i++) {
									View child = children.get(i);

									if (child instanceof TextView) {

										((TextView) child).setTextColor(Color.WHITE);
										((TextView) child).setTextSize(15);
									}
								}
							} catch (Exception e) {
							}
						}
					});

					// Any reflection failure above falls through to null, leaving the default
					// inflation in place.
					return view;
				} catch (Exception e) {
				}
			}
			return null;
		}
	}

}
