// Stand-in for the ad SDK's AdListener: only the member BravaLio calls. No network.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}
