/*
 * Stand-in for the ad service's banner sizes: b is the phone banner, e the tablet banner.
 * They carry nothing, since the stand-in AdView shows no ads.
 */
package com.google.ads;

public final class AdSize {

	public static final AdSize b = new AdSize();
	public static final AdSize e = new AdSize();

	private AdSize() {
	}
}
