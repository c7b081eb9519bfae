package com.BravaLio;

import android.app.Activity;

/**
 * The app's base Activity. The analytics it reported in the full app are not rebuilt here.
 */
public class myTrackedActivity extends Activity {
}
