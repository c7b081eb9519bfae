package com.BravaLio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README "Start": the host's part of a phone's launcher, under Robolectric. It starts the activity
 * that the package manager gives as com.BravaLio's launch intent, and prints it and its page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// This is null if the package declares no launcher activity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage("com.BravaLio");
		Class<? extends Activity> started = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(started, launch).setup().get();
		// This holds for an activity whose whole content is a WebView, as StartActivity's is.
		WebView page = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Started " + activity.getClass().getName() + " showing "
				+ shadowOf(page).getLastLoadedUrl());
	}
}
