/*
 * First screen the launcher opens, as GalleryTest checks; a click on its wallpapers view starts
 * Wallpaper_Gallery, and because this activity doesn't finish, it stays beneath on the back stack.
 */
package com.cyrenia.guddu_rangeela;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		findViewById(R.id.wallpapers).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SplashActivity.this,
						Wallpaper_Gallery.class));
			}
		});
	}
}
