/*
 * Builds a WebView in code as the whole screen and loads the start page from the assets, with a
 * JsInterface bound to this activity as Android. It then asks InterstitialAdmob to show its ad.
 */
package com.BravaLio;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * The launcher: the start page, whose buttons call JsInterface.
 */
public class StartActivity extends myTrackedActivity {

	@SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsInterface(this), "Android");
		webView.loadUrl("file:///android_asset/start.html");
		setContentView(webView);

		InterstitialAdmob.ShowInt();
	}
}
