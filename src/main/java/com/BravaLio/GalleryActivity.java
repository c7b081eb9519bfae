/*
 * Shows the gallery page from the app's assets in the layout's WebView, with JavaScript and file
 * access turned on, and gives the page a JsInterface bound to this activity under the name
 * Android.
 */
package com.BravaLio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The gallery: a password-locked page of the pictures SavePicture wrote, calling JsInterface.
 */
public class GalleryActivity extends myTrackedActivity {

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		WebView webView = findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.addJavascriptInterface(new JsInterface(this), "Android");
		webView.loadUrl("file:///android_asset/gallery.html");
	}
}
