// Stand-in for the ad SDK's AdSize: only the size BravaLio uses. No network.
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize LARGE_BANNER = new AdSize();

	private AdSize() {
	}
}
