/*
 * Wraps one banner AdView inside a RelativeLayout. init creates the view, sets the BANNER size and
 * unit id, and adds it to the layout. Every other method works on that view, so init must run
 * first. setAlignment replaces the layout params and setVisible switches between VISIBLE and GONE.
 * loadAd attaches the listener and requests an ad, and the three lifecycle methods pass activity
 * events on to the view.
 */
package com.norvolio.games.luckyfishing;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * The banner in the ad base layout. Alignment 0 is top centre, 1 top left and 2 bottom centre.
 */
public class AdMobHelper {
	private Activity		activity;
	private RelativeLayout	layout;
	private AdView			adView;

	public AdMobHelper(Activity activity, RelativeLayout layout) {
		this.activity = activity;
		this.layout = layout;
	}

	public void init(String unitId) {
		adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(unitId);
		// hidden until an ad has loaded
		adView.setVisibility(View.GONE);
		layout.addView(adView);
	}

	public void setAlignment(int alignment) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Any value other than 1 or 2, for example 0 or 5, gives top centre.
		params.addRule(alignment == 2 ? RelativeLayout.ALIGN_PARENT_BOTTOM
				: RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(alignment == 1 ? RelativeLayout.ALIGN_PARENT_LEFT
				: RelativeLayout.CENTER_HORIZONTAL);
		adView.setLayoutParams(params);
	}

	public void setVisible(boolean visible) {
		adView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void loadAd(AdListener listener) {
		adView.setAdListener(listener);
		adView.loadAd(new AdRequest.Builder().build());
	}

	public void onResume() {
		adView.resume();
	}

	public void onPause() {
		adView.pause();
	}

	public void onDestroy() {
		adView.destroy();
	}
}
