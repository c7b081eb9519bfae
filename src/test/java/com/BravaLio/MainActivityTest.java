/*
 * Robolectric tests of the camera screen MainActivity: the permission requests and the restart
 * after a grant, camera setup from what the camera reports, the torch and zoom buttons, taking and
 * saving a picture, the camera's release on pause and the ways off the screen. Camera parameters
 * go in through cameraHas before start, and permissions go in through start. The private camera
 * field is read back to check what the activity set.
 */
package com.BravaLio;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
import static android.hardware.Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** What the phone's camera reports: Robolectric hands these parameters to the next open. */
	private static void cameraHas(String focusMode, int maxZoom, String pictureSizes) {
		Camera camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO, focusMode);
		// max-zoom and picture-size-values are the raw keys behind getMaxZoom and
		// getSupportedPictureSizes.
		parameters.set("max-zoom", maxZoom);
		parameters.set("picture-size-values", pictureSizes);
		camera.setParameters(parameters);
		camera.release();
	}

	private static ActivityController<MainActivity> start(String... granted) {
		// Grants only the listed permissions, and before setup, so onCreate sees them; start()
		// with no arguments leaves the camera permission missing.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
		return Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static Camera camera(MainActivity activity) throws Exception {
		// The field is private, so it is read by reflection; null means the activity opened no
		// camera.
		Field field = MainActivity.class.getDeclaredField("camera");
		field.setAccessible(true);
		return (Camera) field.get(activity);
	}

	private static void surfaceCreated(MainActivity activity) {
		FakeSurfaceHolder holder = shadowOf((SurfaceView) activity.findViewById(R.id.preview)).getFakeSurfaceHolder();
		// Calls every registered callback, as the system does once the preview surface exists; the
		// tests expect the preview and the picture size only after this.
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceCreated(holder);
	}

	private static File[] pictures() {
		// listFiles gives null while the folder does not exist yet, which the storage test checks.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BravaLio")
				.listFiles();
	}

	@Test
	public void withoutCameraPermissionItAsksAndOnlyAGrantRestarts() throws Exception {
		MainActivity activity = start().get();
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// Request code 1 is the camera request; code 2 is the storage request.
		assertEquals(1, request.requestCode);
		assertArrayEquals(new String[] { CAMERA }, request.requestedPermissions);
		assertNull(camera(activity));
		// The flash button has to cope with there being no camera.
		activity.findViewById(R.id.flash).performClick();

		// Clears earlier starts so that the check after the denial sees only what the denial
		// started.
		shadowOf(activity).clearNextStartedActivities();
		activity.onRequestPermissionsResult(1, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_DENIED });
		assertFalse(activity.isFinishing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		activity.onRequestPermissionsResult(1, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		// A grant finishes this instance and starts a fresh MainActivity, whose onCreate then runs
		// with the permission held.
		assertTrue(activity.isFinishing());
		assertEquals(MainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opensTheCameraStartsThePreviewAndTheAds() throws Exception {
		// Continuous-picture focus, no zoom and three sizes, from which 1024x768 is expected to be
		// picked.
		cameraHas(FOCUS_MODE_CONTINUOUS_PICTURE, 0, "1600x1200,1024x768,640x480");
		RuntimeEnvironment.setQualifiers("xxhdpi");
		MainActivity activity = start(CAMERA).get();
		Camera camera = camera(activity);
		assertEquals(FOCUS_MODE_CONTINUOUS_PICTURE, camera.getParameters().getFocusMode());

		surfaceCreated(activity);
		ShadowCamera shadow = shadowOf(camera);
		assertTrue(shadow.isPreviewing());
		// A quarter turn, which is why the size check below treats 640x480 as 480 wide by 640
		// tall.
		assertEquals(90, shadow.getDisplayOrientation());
		assertEquals(camera.new Size(1024, 768), camera.getParameters().getPictureSize());
		// With continuous focus available, no one-shot autofocus is requested.
		assertFalse(shadow.hasRequestedAutoFocus());
		// The 640x480 preview, turned, fills the screen's width in pixels.
		int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams size = activity.findViewById(R.id.preview).getLayoutParams();
		assertEquals(screenWidth, size.width);
		// Height follows the turned 480 by 640 aspect with integer division: a 1080-pixel width
		// gives 1440.
		assertEquals(screenWidth * 4 / 3, size.height);

		// The banner is added as the first child of the ad bar, and the interstitial is loaded
		// during start-up.
		assertTrue(((LinearLayout) activity.findViewById(R.id.linearLayoutAdMob)).getChildAt(0) instanceof AdView);
		assertTrue(InterstitialAdmob.mInterstitialAd.isLoaded());
	}

	@Test
	public void focusAndPictureSizeFallBack() throws Exception {
		// Only continuous-video focus is offered beside auto, with two sizes, of which 1000x1400
		// is expected.
		cameraHas(FOCUS_MODE_CONTINUOUS_VIDEO, 0, "640x480,1000x1400");
		MainActivity activity = start(CAMERA).get();
		Camera camera = camera(activity);
		assertEquals(FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());

		Camera.Parameters parameters = camera.getParameters();
		// Narrowing the camera to auto focus makes startContinuousAutoFocus answer false, and the
		// surface callback then asks for a one-shot autofocus instead.
		shadowOf(parameters).setSupportedFocusModes(Camera.Parameters.FOCUS_MODE_AUTO);
		camera.setParameters(parameters);
		assertFalse(activity.startContinuousAutoFocus());
		surfaceCreated(activity);
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		assertEquals(camera.new Size(1000, 1400), camera.getParameters().getPictureSize());
	}

	@Test
	public void torchTogglesAndZoomStaysInRange() throws Exception {
		// A maximum zoom of 5, so the buttons have a range of 0 to 5.
		cameraHas(FOCUS_MODE_CONTINUOUS_PICTURE, 5, "640x480");
		MainActivity activity = start(CAMERA).get();
		Camera camera = camera(activity);

		activity.findViewById(R.id.flash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		activity.findViewById(R.id.flash).performClick();
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());

		int[] zooms = new int[6];
		for (int i = 0; i < 6; i++) {
			activity.findViewById(i < 3 ? R.id.zoomIn : R.id.zoomOut).performClick();
			zooms[i] = camera.getParameters().getZoom();
		}
		// Three zoom-ins then three zoom-outs: the values stop at 5 on the way up and at 0 on the
		// way down.
		assertArrayEquals(new int[] { 3, 5, 5, 3, 1, 0 }, zooms);
	}

	@Test
	public void shootSavesThePictureScansItAndSaysSo() throws Exception {
		MainActivity activity = start(CAMERA, WRITE_EXTERNAL_STORAGE).get();
		Camera camera = camera(activity);

		// In a zone where it is now afternoon, so that a 12-hour clock in the name would show.
		TimeZone zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The local hour is utcHour plus (39 - utcHour) % 24, which is always 15 mod 24: at 10 UTC
		// the zone is GMT+5 and it is 15 there, which a 12-hour clock would print as 03.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + (39 - utcHour) % 24));
		File[] pictures;
		String hour;
		try {
			activity.findViewById(R.id.takePicture).performClick();
			// The click waits on autofocus; reporting success is what lets the shot and the save
			// go ahead.
			shadowOf(camera).invokeAutoFocusCallback(true, camera);
			pictures = pictures();
			// The name's pattern up to the hour is rebuilt from the file's own time, leaving only
			// the minutes and seconds to the regex.
			hour = new SimpleDateFormat("yyyyy-MM-dd-HH").format(new Date(pictures[0].lastModified()));
		} finally {
			// Restored in finally so that the changed default zone cannot leak into other tests.
			TimeZone.setDefault(zone);
		}
		assertEquals(1, pictures.length);
		assertTrue(pictures[0].getName().matches("BravaLio - " + hour + "-\\d\\d-\\d\\d\\.jpg"));
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		// The saved file is announced to the media scanner by a broadcast carrying its file Uri.
		assertEquals(Uri.fromFile(pictures[0]), scan.getData());
		assertEquals("Image saved in gallery!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theStorageAnswerSavesTheKeptPictureTurned() throws Exception {
		ActivityController<MainActivity> controller = start(CAMERA);
		MainActivity activity = controller.get();
		Camera camera = camera(activity);
		// A 40 by 20 landscape JPEG, fed straight to the picture callback while the storage
		// permission is missing.
		Bitmap wide = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		wide.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);

		activity.myPictureCallback_JPG.onPictureTaken(jpeg.toByteArray(), camera);
		PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(2, request.requestCode);
		assertArrayEquals(new String[] { WRITE_EXTERNAL_STORAGE }, request.requestedPermissions);
		// While the storage answer is pending, pausing keeps the camera and nothing is written
		// yet.
		controller.pause();
		assertFalse(shadowOf(camera).isReleased());
		assertNull(pictures());

		activity.onRequestPermissionsResult(2, request.requestedPermissions,
				new int[] { PackageManager.PERMISSION_GRANTED });
		// The grant saves the kept picture turned a quarter: 40x20 becomes 20 wide by 40 tall.
		Bitmap saved = BitmapFactory.decodeFile(pictures()[0].getPath());
		assertEquals(20, saved.getWidth());
		assertEquals(40, saved.getHeight());
	}

	@Test
	public void pauseReleasesTheCameraAndResumeSetsUpANewOne() throws Exception {
		cameraHas(FOCUS_MODE_CONTINUOUS_PICTURE, 0, "640x480");
		ActivityController<MainActivity> controller = start(CAMERA);
		Camera first = camera(controller.get());
		// The torch goes on before the pause.
		controller.get().findViewById(R.id.flash).performClick();

		controller.pause();
		assertTrue(shadowOf(first).isReleased());
		// The camera opened on return comes with the phone's defaults.
		ShadowCamera.clearCameraInfo();
		cameraHas(FOCUS_MODE_CONTINUOUS_PICTURE, 0, "640x480");
		controller.resume();
		Camera second = camera(controller.get());
		assertNotSame(first, second);
		assertEquals(FOCUS_MODE_CONTINUOUS_PICTURE, second.getParameters().getFocusMode());
		// The torch set on the first camera is applied again to the second.
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, second.getParameters().getFlashMode());
	}

	@Test
	public void galleryBackAndCloseLeaveTheCameraScreen() throws Exception {
		MainActivity activity = start(CAMERA).get();

		activity.findViewById(R.id.openFolder).performClick();
		assertEquals(GalleryActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// Back returns to the start page and finishes the camera screen.
		activity.onBackPressed();
		assertEquals(StartActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		RoboMenu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		// The first menu item ends the whole process, not just the activity.
		activity.onOptionsItemSelected(menu.getItem(0));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
