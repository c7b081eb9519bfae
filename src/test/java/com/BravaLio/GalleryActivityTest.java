/*
 * Robolectric tests that drive the gallery through the JsInterface its WebView exposes, as
 * gallery.html would: listing pictures, viewing one, the password lock and the move to the camera
 * screen. JUnit builds a new instance for each test, so each test gets a fresh GalleryActivity
 * from the field initialisers.
 */
package com.BravaLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	private final GalleryActivity activity = Robolectric.setupActivity(GalleryActivity.class);
	private final WebView page = (WebView) activity.findViewById(R.id.webView);
	/**
	 * Taken from the WebView's shadow, so the tests call the very object registered on the page.
	 */
	private final JsInterface android = (JsInterface) shadowOf(page).getJavascriptInterface("Android");

	private static File picture(String name, long modified) throws Exception {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BravaLio");
		folder.mkdirs();
		File picture = new File(folder, name);
		picture.createNewFile();
		// Pictures are empty files; only the name and the modification time matter to the listing.
		picture.setLastModified(modified);
		return picture;
	}

	@Test
	public void thePageListsThePicturesNewestFirst() throws Exception {
		assertEquals("file:///android_asset/gallery.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled() && page.getSettings().getAllowFileAccess());
		// Before any picture is made the folder does not exist, and the answer is an empty JSON
		// array.
		assertEquals("[]", android.getFileList());

		File older = picture("b.jpg", 1000000000000L);
		File newer = picture("a.jpg", 1000000060000L);
		File newest = picture("c.jpg", 1000000120000L);
		// The names run against the times, so the expected c, a, b order comes from the times
		// alone; neither the name order a, b, c nor its reverse gives it.
		assertEquals("[\"" + newest + "\",\"" + newer + "\",\"" + older + "\"]", android.getFileList());
	}

	@Test
	public void aTapShowsThePicture() throws Exception {
		File picture = picture("a.jpg", 1000000000000L);
		android.ShowPicture(picture.getPath());
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(picture), view.getData());
		assertEquals("image/*", view.getType());
	}

	@Test
	public void onlyTheRightPasswordUnlocksAndAnEmptyOneClearsIt() {
		View pictures = activity.findViewById(R.id.linearLayout4);
		assertEquals("", android.isPasswordExist());

		android.setPassword("secret");
		assertEquals("1", android.isPasswordExist());
		// With a password set, an empty or wrong guess answers empty and leaves the pictures view
		// hidden.
		assertEquals("", android.isPasswordCorrect(""));
		assertEquals("", android.isPasswordCorrect("wrong"));
		assertEquals(View.GONE, pictures.getVisibility());
		assertEquals("1", android.isPasswordCorrect("secret"));
		assertEquals(View.VISIBLE, pictures.getVisibility());

		// An empty password removes the lock, after which an empty guess counts as right.
		android.setPassword("");
		assertEquals("", android.isPasswordExist());
		assertEquals("1", android.isPasswordCorrect(""));
	}

	@Test
	public void cameraOpensTheCameraScreen() {
		android.goToMainAct();
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
