/*
 * Robolectric tests of the launcher screen: each launch uses the intent the package manager gives
 * for the app, then drives the page's JsInterface to reach the gallery, the camera, the store page
 * and exit. They also check that the interstitial is shown once it is loaded. The WebView is taken
 * as the first child of the content frame, since StartActivity sets it as the content view without
 * an id.
 */
package com.BravaLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the app as the phone's launcher does. */
	private StartActivity launch() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Fails if the manifest's launcher entry is not StartActivity.
		assertEquals(StartActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(StartActivity.class, launch).setup().get();
	}

	private static WebView page(StartActivity activity) {
		return (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static JsInterface android(StartActivity activity) {
		return (JsInterface) shadowOf(page(activity)).getJavascriptInterface("Android");
	}

	private static String nextStarted(StartActivity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void theStartPageOpensTheCameraAndTheGallery() {
		StartActivity activity = launch();
		assertEquals("file:///android_asset/start.html", shadowOf(page(activity)).getLastLoadedUrl());
		assertTrue(page(activity).getSettings().getJavaScriptEnabled());

		android(activity).GoToGallery();
		assertEquals(GalleryActivity.class.getName(), nextStarted(activity));
		// Going to the gallery keeps the start page, while going to the camera finishes it.
		assertFalse(activity.isFinishing());

		android(activity).goToMainAct();
		assertEquals(MainActivity.class.getName(), nextStarted(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rateOpensTheMarketOrElseTheWebStore() {
		StartActivity activity = launch();
		JsInterface android = android(activity);

		// With activity checks off by default, this market intent counts as started even though no
		// app handles it.
		android.openMarket(android.getPackName());
		assertEquals(Uri.parse("market://details?id=com.BravaLio"),
				shadowOf(activity).getNextStartedActivity().getData());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.BravaLio"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new android.content.pm.ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		// Now only the web intent resolves and unresolved starts fail, so openMarket has to fall
		// back to the web store address.
		shadowOf(app).checkActivities(true);
		android.openMarket(android.getPackName());
		assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void exitFinishesTheStartPage() {
		StartActivity activity = launch();
		android(activity).Exit();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theStartPageShowsTheInterstitialOnceItIsLoaded() {
		// Clears the shared ad so that the first launch runs before anything is loaded.
		InterstitialAdmob.mInterstitialAd = null;
		launch();

		InterstitialAdmob.LoadInt(app);
		final boolean[] closed = { false };
		InterstitialAdmob.mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				closed[0] = true;
			}
		});
		// The listener is set after loading; show() on the loaded ad calls onAdClosed, so the flag
		// proves this launch showed it.
		launch();
		assertTrue(closed[0]);
	}
}
