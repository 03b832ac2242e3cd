/*
 * Stand-in for the ad library's banner (com.google.android.gms.ads.AdView), which no registry
 * here serves. An ad service is not rebuilt: this view holds the banner's place in the layout,
 * loads no ad and makes no network call.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
	}

	public void loadAd(AdRequest request) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
