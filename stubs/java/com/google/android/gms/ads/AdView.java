/*
 * Stand-in for the ad SDK's banner view: a plain grey box of the ad size that "loads" as
 * AdRequest says.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private AdListener listener = new AdListener() {
	};
	private String adUnitId;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.LTGRAY);
	}

	public void setAdSize(AdSize size) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		request.load(getContext(), listener, null);
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
		removeAllViews();
	}
}
