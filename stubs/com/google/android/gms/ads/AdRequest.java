/*
 * Stand-in for the ad library's AdRequest, which no registry here serves. It carries nothing:
 * the stand-in AdView makes no request.
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
