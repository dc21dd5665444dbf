/*
 * Stand-in for the ad service's banner sizes, in dp: b is the phone banner, e the tablet banner.
 */
package com.google.ads;

public final class AdSize {

	public static final AdSize b = new AdSize(320, 50);
	public static final AdSize e = new AdSize(728, 90);

	final int width;
	final int height;

	private AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
