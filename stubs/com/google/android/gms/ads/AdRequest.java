/*
 * Stand-in for Google Mobile Ads' AdRequest (not served; an ad service is not rebuilt):
 * an empty request and the error codes an AdListener is told.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static final int ERROR_CODE_INTERNAL_ERROR = 0;
	public static final int ERROR_CODE_INVALID_REQUEST = 1;
	public static final int ERROR_CODE_NETWORK_ERROR = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
