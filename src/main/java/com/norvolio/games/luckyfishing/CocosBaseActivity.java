/*
 * Wraps a subclass's layout in a container that also hosts a banner ad, then loads that banner and
 * keeps retrying it as loads fail and connectivity changes. setContentView must run first, because
 * it creates the static mAdMobHelper that onResume, onPause, onDestroy, loadAdInfo and setAdStates
 * all use. A connectivity receiver registered in onCreate and the banner listener's callbacks
 * share the netState and isLoadSuccess flags. Failed loads are retried through mAdHandler, and
 * setAdStates lets static callers move or hide the banner.
 */
package com.norvolio.games.luckyfishing;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.prilerex.games.luckyfinshing.util.HttpConnUtil;

import org.cocos2dx.lib.Cocos2dxActivity;

@SuppressLint("HandlerLeak")
public abstract class CocosBaseActivity extends Cocos2dxActivity {

	/**
	 * Set true by onAdLoaded and cleared on a failed load or lost network; the receiver reloads
	 * the banner only while this is false.
	 */
	private boolean			isLoadSuccess;
	/**
	 * Seeded in onCreate from HttpConnUtil and then kept current by mReceiver; a failed load
	 * schedules a retry only while it is true.
	 */
	private boolean			netState;
	private boolean 		mResume;

	private static int		pos					= 0;
	private static boolean	isIntAdLoadSuccess	= false;

	private static RelativeLayout					rl;
	private static RelativeLayout.LayoutParams		parmsTop, parmsLeft, parmsBottom;

	/**
	 * Static so that the static setAdStates can reach it; it stays null until setContentView
	 * builds it.
	 */
	public static AdMobHelper						mAdMobHelper;
	public static AdMobInterHelper					mAdMobInterHelper;
	
	/**
	 * Counts failed banner loads since the last success, which resets it to 0.
	 */
	private static int								adRetryTimes	= 0;

	private static final int						HANDLER_LOAD_AD	= 0;
	private static final int						HANDLER_SHOW_AD	= 1;
	
	/**
	 * HANDLER_LOAD_AD reruns loadAdInfo, which is how delayed retries arrive; HANDLER_SHOW_AD
	 * shows the banner when arg1 is 1 and hides it for any other value.
	 */
	private Handler mAdHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == HANDLER_LOAD_AD){
				loadAdInfo();
			}
			else if(msg.what == HANDLER_SHOW_AD){
				if(msg.arg1 == 1){
					mAdMobHelper.setVisible(true);
				}
				else{
					mAdMobHelper.setVisible(false);
				}
			}
		}
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
				NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				// When a network appears and no banner has loaded yet, this reloads it at once.
				// Losing the network clears isLoadSuccess, so the next reconnect triggers a fresh
				// load.
				if (info != null && info.isAvailable()) {
					netState = true;
					if(!isLoadSuccess){
						loadAdInfo();
					}
				} else {
					netState = false;
					isLoadSuccess = false;
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netState = HttpConnUtil.checkConState(this);
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		this.registerReceiver(mReceiver, mFilter);

	}

	@Override
	public void setContentView(int layoutResID) {
		// The layoutResID the caller passes is not set directly: the ad base layout is set
		// instead, and the caller's view is inflated full-size into its rl_ad_except container.
		super.setContentView(R.layout.ad_activity_base_float);
		rl = findViewById(R.id.rl_ad_except);
		View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResID, null);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.addView(v, lp);
		// Three reusable positions are built here: top-left, top-centre and bottom-centre. The -1
		// argument is RelativeLayout.TRUE for the centring rule.
		parmsLeft = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		parmsLeft.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		parmsLeft.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		parmsLeft.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		parmsTop = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		parmsTop.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		parmsTop.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
		parmsBottom = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		parmsBottom.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		parmsBottom.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

		// The helper gets rl as its container and must be initialised with a unit id before
		// loadAdInfo asks it to load.
		mAdMobHelper = new AdMobHelper(this, rl);
		mAdMobHelper.init("ca-app-pub-0000000000000000/0000000000");
		mAdMobHelper.setAlignment(0);
		
		loadAdInfo();
		mAdMobInterHelper = new AdMobInterHelper(this,
				"ca-app-pub-0000000000000000/1111111111");

	}

	private static boolean	isInterAdOpened	= false;
	private static int interAdRetryTimes = 0;

	@Override
	protected void onResume() {
		mAdMobHelper.onResume();
		super.onResume();
		mResume = true;
	}

	@Override
	protected void onPause() {
		mAdMobHelper.onPause();
		super.onPause();
		mResume = false;
	}

	@Override
	protected void onDestroy() {
		try{
			mAdMobHelper.onDestroy();
		}catch(Exception e){
			Log.e("debug", "error:"+e.getMessage());
		}
		// Drops any pending retry so that loadAdInfo is not called on a destroyed activity.
		mAdHandler.removeMessages(HANDLER_LOAD_AD);
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Each call builds a new listener and starts one banner request. Success shows the banner and
	 * resets the counters; failure logs a reason and may queue a retry through mAdHandler.
	 */
	public void loadAdInfo() {
		AdListener adListener = new AdListener() {
			
			@Override
			public void onAdOpened() {
				
			}
			
			@Override
			public void onAdLoaded() {
				Log.d("BANNER AD OK","Received banner ad");
				isLoadSuccess = true;
				adRetryTimes = 0;
				mAdMobHelper.setVisible(true);
			}
			
			@Override
			public void onAdLeftApplication() {
				
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Error codes not listed in the switch leave the reason empty in the log.
				String errorReason = "";    
				switch(errorCode) {    
				case AdRequest.ERROR_CODE_INTERNAL_ERROR:    
					errorReason = "Internal error";    
					break;    
				case AdRequest.ERROR_CODE_INVALID_REQUEST:    
					errorReason = "Invalid request";    
					break;    
				case AdRequest.ERROR_CODE_NETWORK_ERROR:    
					errorReason = "Network Error";    
					break;    
				case AdRequest.ERROR_CODE_NO_FILL:    
					errorReason = "No fill";    
					break;    
				}    
				
				Log.e("intad","load banner ad failed:"+errorReason);
				
				isLoadSuccess = false;
				adRetryTimes++;
				// retry after one minute while the network is available
				if(netState){
					mAdHandler.sendEmptyMessageDelayed(HANDLER_LOAD_AD, 6*10000);
					Log.e("debug", "resending...");
				}
			}
			
			@Override
			public void onAdClosed() {
				
			}
		};
		mAdMobHelper.loadAd(adListener);
	}
	
	/**
	 * Maps 1 to alignment 2, 2 to alignment 1 and 3 to alignment 0, each shown; any other value,
	 * such as 0, hides the banner.
	 */
	static void setAdStates(int states) {
		if (states == 1) {
			mAdMobHelper.setAlignment(2);
			mAdMobHelper.setVisible(true);
		}else if (states == 2){
			mAdMobHelper.setAlignment(1);
			mAdMobHelper.setVisible(true);
		}else if (states == 3){
			mAdMobHelper.setAlignment(0);
			mAdMobHelper.setVisible(true);
		}
		else {
			mAdMobHelper.setVisible(false);
		}
	}

}
