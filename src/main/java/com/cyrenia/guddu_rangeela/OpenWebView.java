/*
 * Shows one web page: the intent's MENUNAME extra becomes the title, and its MENUURL extra loads
 * into a WebView that fills the screen.
 */
package com.cyrenia.guddu_rangeela;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class OpenWebView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("MENUNAME"));
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("MENUURL"));
	}
}
