/*
 * Stand-in for Google Mobile Ads' AdSize (not served; an ad service is not rebuilt):
 * a banner's size in dp.
 */
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

	private final int mWidth;
	private final int mHeight;

	public AdSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}
}
