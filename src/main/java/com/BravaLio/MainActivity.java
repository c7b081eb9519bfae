/*
 * Runs a full-screen camera with flash, zoom and a shutter that saves photos. onCreate loads the
 * ads, wires the buttons and registers the preview surface, then opens the camera once permission
 * is held. surfaceCreated attaches the open camera to the surface and starts the preview. A shot
 * passes from autofocus to takePicture to the JPEG callback to SavePicture, which writes a rotated
 * copy under Pictures and restarts the preview. The fields camera, flashOn, zoom and
 * isContinuousFocus are shared by the callbacks and buttons, while onPause and onResume release
 * and reopen the camera unless a save is pending.
 */
package com.BravaLio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MainActivity extends myTrackedActivity {
	private SurfaceView preview = null;
	private SurfaceHolder previewHolder = null;
	private Camera camera = null;
	/**
	 * Set when onPause released the camera. onResume reopens it only then; until that happens,
	 * camera still holds the released object.
	 */
	private boolean isReleased = false;
	/**
	 * Zoom index sent to the camera. The buttons move it by 2 and keep it between 0 and the
	 * camera's maximum.
	 */
	private int zoom = 1;
	private boolean flashOn = false;
	/**
	 * True once a continuous focus mode is set. Manual autoFocus calls are skipped while it holds.
	 */
	private boolean isContinuousFocus = false;
	private AdView adView;

	/**
	 * Runs after an autofocus pass started with it and sets the flash to torch or off from
	 * flashOn. onResume also calls it directly on a reopened camera.
	 */
	Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean arg0, Camera arg1) {
			if (flashOn) {
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				camera.setParameters(p);
			} else {
				Camera.Parameters p = camera.getParameters();
				p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(p);
			}
		}
	};

	/**
	 * Used by the shutter button, so the picture is taken only after focusing ends. A failure
	 * shows a message and restarts the preview.
	 */
	Camera.AutoFocusCallback myAutoFocusCallbackForPicture = new Camera.AutoFocusCallback() {

		@Override
		public void onAutoFocus(boolean arg0, Camera arg1) {
			try {
				camera.takePicture(myShutterCallback, myPictureCallback_RAW, myPictureCallback_JPG);
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "Failed to take photo, try again.", Toast.LENGTH_SHORT).show();
				camera.startPreview();
			}
		}
	};

	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Without a camera, as while the camera permission is pending, the surface is left
			// alone. The restart after a grant gives a new surface and runs this again.
			if (camera != null) {
				try {
					// Turns the preview 90 degrees, the same turn SavePicture gives the saved
					// image. Picture size and preview layout are set before the preview starts.
					camera.setDisplayOrientation(90);
					camera.setPreviewDisplay(holder);
					setHighCameraPictureSize(camera.getParameters());
					previewSize(1);
					camera.startPreview();
					if (!isContinuousFocus)
						camera.autoFocus(myAutoFocusCallback);
				} catch (IOException e) {
					Toast.makeText(getApplicationContext(), "Camera connection error!", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder arg0) {
		}

		@Override
		public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
		}
	};

	Camera.ShutterCallback myShutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {

		}
	};

	Camera.PictureCallback myPictureCallback_RAW = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] arg0, Camera arg1) {

		}
	};

	/**
	 * JPEG bytes of the last shot, kept so the storage-permission result can still save them.
	 */
	private byte[] savedPictureData = null;
	/**
	 * True from a taken shot until SavePicture starts. While it is true, onPause and onResume
	 * leave the camera open, so the save can restart its preview after the permission request.
	 */
	private boolean checkWritePerm = false;

	Camera.PictureCallback myPictureCallback_JPG = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Without the storage permission, the check below requests it and returns false.
			// onRequestPermissionsResult then saves these kept bytes.
			savedPictureData = data;

			checkWritePerm = true;

			// Save picture:

			if (checkIfWritePermission()) {
				SavePicture(data);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		layout.screenBrightness = 1F;

		setContentView(R.layout.activity_main);

		InterstitialAdmob.LoadInt(this);

		AddAdMob();

		setButtons();

		addCameraToHolder();

		if (checkIfCamPermission()) {
			openCamera();
		}

	}

	@SuppressLint("NewApi")
	private boolean checkIfCamPermission() {
		// Below Android M the answer is true without asking. Otherwise a missing permission starts
		// the request and false is returned.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasCameraPermission = checkSelfPermission(android.Manifest.permission.CAMERA);
			if (hasCameraPermission != PackageManager.PERMISSION_GRANTED) {
				// Request code 1 is the camera; the result handler restarts the activity when it is
				// granted so onCreate opens the camera again.
				requestPermissions(new String[] { android.Manifest.permission.CAMERA }, 1);

			} else
				return true;
		} else
			return true;

		return false;
	}

	/**
	 * Same pattern as checkIfCamPermission, for writing to shared storage, with request code 2.
	 */
	@SuppressLint("NewApi")
	private boolean checkIfWritePermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int hasWritePermission = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (hasWritePermission != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);

			} else
				return true;
		} else
			return true;

		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Any code other than 1 is taken to be the storage request (2), and the save is retried
		// whether or not the permission was granted. A refused camera is not asked for again.
		if (requestCode == 1) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				restartActivity();
		} else {
			if (this.savedPictureData != null)
				SavePicture(savedPictureData);
		}
	}

	private void restartActivity() {
		finish();
		startActivity(getIntent());
	}

	private void addCameraToHolder() {
		preview = findViewById(R.id.preview);
		previewHolder = preview.getHolder();
		previewHolder.addCallback(surfaceCallback);
		previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void openCamera() {
		try {
			// A failed open is tried once more. If both fail, the error text and then the
			// connection message appear, and camera stays null.
			camera = Camera.open();
		} catch (Exception e) {
			try {
				camera = Camera.open();
			} catch (Exception e2) {
				Toast.makeText(this, e2.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}

		if (camera == null)
			Toast.makeText(this, "Camera connection error!", Toast.LENGTH_SHORT).show();
		else
			startContinuousAutoFocus();
	}

	private void setButtons() {
		ImageView flashImg = findViewById(R.id.flash);
		flashImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (camera == null)
					return;
				// The torch is switched at once, and the refocusing that follows reapplies the
				// same mode through myAutoFocusCallback.
				flashOn = !flashOn;

				if (flashOn) {
					Camera.Parameters p = camera.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(p);
				} else {
					Camera.Parameters p = camera.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(p);
				}

				// Refocuses up to three times, at about 10, 510 and 1310 ms after the click, each
				// time only if manual focus is in use.
				Thread runT = new Thread() {
					public void run() {
						// A pause may release or replace the camera meanwhile; it then refuses to
						// focus and the remaining runs are dropped.
						try {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (!isContinuousFocus)
								camera.autoFocus(myAutoFocusCallback);

							try {
								Thread.sleep(500);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (!isContinuousFocus)
								camera.autoFocus(myAutoFocusCallback);

							try {
								Thread.sleep(800);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							if (!isContinuousFocus)
								camera.autoFocus(myAutoFocusCallback);
						} catch (RuntimeException e) {
						}
					}
				};
				runT.start();
			}
		});

		ImageView buttonZoomOut = findViewById(R.id.zoomOut);
		buttonZoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Camera.Parameters params = camera.getParameters();

					// Starting from 1, one zoom-out gives -1, which is clamped to 0. With no
					// camera, the call throws and the click is ignored.
					zoom -= 2;

					if (zoom <= 0)
						zoom = 0;

					params.setZoom(zoom);
					camera.setParameters(params);
					if (!isContinuousFocus)
						camera.autoFocus(myAutoFocusCallback);
				} catch (Exception e) {
				}
			}
		});

		ImageView zoomIn = findViewById(R.id.zoomIn);
		zoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					Camera.Parameters params = camera.getParameters();

					zoom += 2;

					// With a maximum of 30, a zoom of 29 plus 2 gives 31, which is stored as 30.
					if (zoom >= params.getMaxZoom())
						zoom = params.getMaxZoom();

					params.setZoom(zoom);
					camera.setParameters(params);
					if (!isContinuousFocus)
						camera.autoFocus(myAutoFocusCallback);
				} catch (Exception e) {
				}
			}
		});

		ImageView takePicture = findViewById(R.id.takePicture);
		takePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The shot is taken in the focus callback. An exception here, as with no
					// camera open, only shows a message.
					camera.autoFocus(myAutoFocusCallbackForPicture);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Failed to take photo, try again.", Toast.LENGTH_SHORT).show();
				}
			}
		});

		ImageView openFolder = findViewById(R.id.openFolder);
		openFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent imageGallery = new Intent(getApplicationContext(), GalleryActivity.class);
					startActivity(imageGallery);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Puts a large banner in the ad container of the layout and requests one ad for it.
	 */
	private void AddAdMob() {
		// Create an ad.
		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.LARGE_BANNER);

		LinearLayout layout = findViewById(R.id.linearLayoutAdMob);
		layout.addView(adView);

		// Initiate a generic request to load it with an ad.
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);
	}

	boolean startContinuousAutoFocus() {
		Camera.Parameters params = camera.getParameters();
		List<String> focusModes = params.getSupportedFocusModes();
		// Prefers continuous-picture focus, then continuous-video; isContinuousFocus records whether
		// either was set.
		String CAF_PICTURE = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
		String CAF_VIDEO = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
		String currentMode = "";

		if (focusModes.contains(CAF_PICTURE)) {
			currentMode = CAF_PICTURE;
		} else if (focusModes.contains(CAF_VIDEO)) {
			currentMode = CAF_VIDEO;
		}

		// An empty mode means neither continuous mode is supported, so the camera's focus mode is
		// left unchanged.
		if (!currentMode.equals("")) {
			params.setFocusMode(currentMode);
			camera.setParameters(params);
			isContinuousFocus = true;
			return true;
		} else {
			isContinuousFocus = false;
		}
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only an item titled "Close" ends the process. Every selection is reported as handled.
		String text = item.getTitle().toString();

		if (text.equals("Close"))
			android.os.Process.killProcess(android.os.Process.myPid());

		return true;
	}

	/**
	 * True when the connectivity service reports any active network.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// A pending save keeps the camera so SavePicture can restart its preview. Otherwise
			// the camera is stopped and released, and isReleased marks it for onResume.
			if (!checkWritePerm && camera != null) {
				camera.stopPreview();
				camera.release();
				isReleased = true;
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Reopens only a camera this activity released in onPause. A camera that was never
			// opened stays null.
			if (!checkWritePerm && camera != null && isReleased) {
				camera = Camera.open();
				// The new camera has its own defaults, so focus mode and torch are set again;
				// autofocus has to wait for the preview, which surfaceCreated starts.
				startContinuousAutoFocus();
				myAutoFocusCallback.onAutoFocus(true, camera);
				isReleased = false;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Back opens StartActivity and finishes this activity.
		Intent newAct = new Intent(this, StartActivity.class);
		startActivity(newAct);
		this.finish();
	}

	void previewSize(int zoomSize) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		double ratio = (double) size.width / size.height;

		Display display = getWindowManager().getDefaultDisplay();

		// Screen size in pixels is scaled by the preview aspect ratio. Width and height are swapped
		// in the layout params because the preview is rotated 90 degrees.
		int screenHeight = display.getHeight();
		int screenWidth = display.getWidth();

		// Example: a 1920x1080 preview gives a ratio of 1.78. On a 1080x2340 screen, height is
		// 2340 / 1.78 = 1316, capped to 1080, and width is 1080 * 1.78 = 1920. The view is
		// therefore 1080 wide and 1920 tall.
		int height = (int) (screenHeight / ratio);
		int width = (int) (screenWidth * ratio);

		// Caps the preview's rotated width at the screen width.
		if (height > screenWidth)
			height = screenWidth;

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(height, width);
		preview.setLayoutParams(lp);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * On Android M and later, takes the first supported picture size that is landscape and whose
	 * width lies strictly inside a window around the preview width. Below M the camera keeps its
	 * own size.
	 */
	public void setHighCameraPictureSize(Camera.Parameters param) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			boolean isSet = false;

			for (Camera.Size size : param.getSupportedPictureSizes()) {
				int previewWidth = preview.getWidth();

				int minWidth = 800;
				int maxWidth = 1200;

				// The window is 800 to 1200, or the preview width plus or minus 200 once the
				// preview is over 1000 wide. At 1080 it is 880 to 1280, so 1024x768 fits but
				// 1280x720 does not.
				if (previewWidth > 1000) {
					minWidth = previewWidth - 200;
					maxWidth = previewWidth + 200;
				}

				if (size.width > minWidth && size.width < maxWidth && size.height < size.width) {
					param.setPictureSize(size.width, size.height);
					isSet = true;
					break;
				}
			}

			if (!isSet) {
				// With no match, the last entry of the supported list is used.
				Camera.Size size = param.getSupportedPictureSizes().get(param.getSupportedPictureSizes().size() - 1);
				param.setPictureSize(size.width, size.height);
			}

			// The chosen size is applied here, so callers need not call setParameters themselves.
			camera.setParameters(param);

		}

	}

	private void SavePicture(byte[] data) {
		// Cleared first, so a later pause releases the camera again.
		checkWritePerm = false;

		FileOutputStream outStream = null;
		String TAG = "logTag";

		// Removing "com." turns the package com.BravaLio into BravaLio, which names both the
		// folder and the file prefix.
		String appName = getPackageName().replace("com.", "");
		// A five-letter year pattern pads the year to five digits; HH is the 24-hour clock, so
		// morning and afternoon names differ.
		SimpleDateFormat dtf = new SimpleDateFormat("yyyyy-MM-dd-HH-mm-ss");
		String filename = appName + " - " + dtf.format(new Date());

		// Write to SD Card
		try {
			File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					appName);
			// mkdir creates only the app folder inside Pictures and keeps an existing one. A
			// second shot in the same second gets the same name, and the stream below overwrites
			// that file.
			path.mkdir();
			File imageFileName = new File(path, filename + ".jpg");
			imageFileName.createNewFile();

			BitmapFactory.Options bfo = new BitmapFactory.Options();
			// The first decode reads only the dimensions, which set the sample size for the full
			// decode.
			bfo.inJustDecodeBounds = true;

			BitmapFactory.decodeByteArray(data, 0, data.length, bfo);

			Log.d(TAG, "Bitmap is " + bfo.outWidth + "x" + bfo.outHeight);

			bfo.inJustDecodeBounds = false;

			// Integer division: a 4000-wide image gives 3, which the decoder rounds down to the
			// power of two 2. An image under 1280 wide gives 0 and is decoded at full size.
			bfo.inSampleSize = bfo.outWidth / 1280;

			Log.d(TAG, "Sample size = " + bfo.inSampleSize);

			Matrix mat = new Matrix();
			// Turns the sensor image the same 90 degrees the preview is turned.
			mat.preRotate(90);

			Bitmap org = BitmapFactory.decodeByteArray(data, 0, data.length, bfo);
			Bitmap picture = Bitmap.createBitmap(org, 0, 0, org.getWidth(), org.getHeight(), mat, true);

			final ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The rotated bitmap is encoded again at JPEG quality 100 and written in one piece.
			picture.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byte[] byteArray = stream.toByteArray();

			outStream = new FileOutputStream(imageFileName);
			outStream.write(byteArray);
			outStream.close();

			Log.d(TAG, "onPictureTaken - SUCCESS! - wrote bytes: " + byteArray.length);
			// The media scan broadcast lets gallery apps list the new file.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFileName)));
			Toast.makeText(getApplicationContext(), "Image saved in gallery!", Toast.LENGTH_SHORT).show();

		} catch (FileNotFoundException e) {
			Log.d(TAG, "onPictureTaken - FAILURE - FileNotFound");
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Failed to save photo!", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "Failed to save photo!", Toast.LENGTH_SHORT).show();
		} finally {
			// Closes the stream if an exception struck after it was opened. A second close after
			// the normal one does nothing.
			try {
				if (outStream != null)
					outStream.close();
			} catch (IOException e) {
			}
		}

		Log.d(TAG, "onPictureTaken - JPEG");
		// takePicture stops the preview, so it is restarted after the save, whether it succeeded
		// or hit an I/O error.
		camera.startPreview();
	}
}
