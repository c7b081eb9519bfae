/*
 * Bridges page JavaScript to the hosting activity: the annotated methods can be called from script
 * and act on the activity passed in. Answers go back as strings, with "1" for yes and an empty
 * string for no. The password is kept in that activity's private preferences under "Password",
 * which isPasswordExist, setPassword and isPasswordCorrect share.
 */
package com.BravaLio;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import android.webkit.JavascriptInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

public class JsInterface {
	Activity act;

	public JsInterface(Activity curAct) {
		act = curAct;
	}

	@JavascriptInterface
	public String getFileList() {
		List<String> list = FileUtils.ReadFromDir(act);
		String s = "[";
		// Walks the list backwards, so a list of "a" then "b" becomes ["b","a"]. An empty list
		// gives [].
		for (int i = list.size() - 1; i >= 0; i--) {
			s += "\"" + list.get(i) + "\"";
			if (i > 0)
				s += ",";
		}

		s += "]";
		return s;
	}

	@JavascriptInterface
	public void ShowPicture(String file) {
		
		// From Android N on, a file URI handed to another app is refused with an exception, so the
		// reflective call turns that check off first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
		    try{
		        Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
		        m.invoke(null);
		    }catch(Exception e){
		        e.printStackTrace();
		    }
		}
		
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file)), "image/*");
		act.startActivity(intent);
	}

	@JavascriptInterface
	public String isPasswordExist() {
		// getPreferences keys the store by the activity's class, so only an interface built on the
		// same activity sees the same password.
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		String myPassword = sharedPref.getString("Password", "");
		if (myPassword.length() > 0)
			return "1";

		return "";
	}

	@JavascriptInterface
	public void setPassword(String pass) {
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("Password", pass);
		editor.commit();
	}

	@JavascriptInterface
	public String isPasswordCorrect(String pass) {
		SharedPreferences sharedPref = act.getPreferences(Context.MODE_PRIVATE);
		String myPassword = sharedPref.getString("Password", "");
		// With no password saved, an empty input matches. The view change goes through
		// runOnUiThread because bridge calls arrive off the UI thread.
		if (myPassword.equals(pass)) {
			act.runOnUiThread(new Runnable() {
				public void run() {
					act.findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
				}
			});
			return "1";
		}

		return "";
	}

	@JavascriptInterface
	public void openMarket(String appPackageName) {
		try {
			// Falls back to the web store page when no app handles the market scheme.
			act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
		} catch (ActivityNotFoundException anfe) {
			act.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
		}
	}

	@JavascriptInterface
	public void GoToGallery() {
		Intent imageGallery = new Intent(act.getApplicationContext(), GalleryActivity.class);
		act.startActivity(imageGallery);
	}

	@JavascriptInterface
	public String getPackName() {
		return act.getPackageName();
	}

	@JavascriptInterface
	public void goToMainAct() {
		Intent newAct = new Intent(act, MainActivity.class);
		act.startActivity(newAct);
		act.finish();
	}

	@JavascriptInterface
	public void Exit() {
		act.finish();
	}
}
