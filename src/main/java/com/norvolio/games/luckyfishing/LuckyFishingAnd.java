/*
 * Runs the game in a Cocos2d-x GL view and exposes static entry points that hand platform work to
 * one Handler. The class loads the "game" native library when it is initialised and declares
 * native callbacks for payments and goods counts. onCreate checks for OpenGL ES 2.0, builds the
 * layout through the ad-wrapping base class, and stores the activity in the static mContext. Every
 * static method relies on mContext, so onCreate must have completed first. Entry points such as
 * openURL, buyChips, setADStates, showInterAd and contactUs only post a message, and mHandler
 * turns it into an activity launch, toast, ad change or email chooser.
 */
package com.norvolio.games.luckyfishing;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.Toast;

import com.prilerex.games.luckyfinshing.util.HttpConnUtil;
import com.prilerex.games.luckyfinshing.util.IABUtil;
import com.prilerex.games.luckyfinshing.util.TipHelper;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class LuckyFishingAnd extends CocosBaseActivity {
	/**
	 * These codes and the OPEN_* codes below share mHandler's what field, so every value must stay
	 * distinct across both groups.
	 */
	private static final int			HANDLER_GET_GOODS_NUMBER	= 4;
	private static final int			HANDLER_NO_NETWORK			= 5;
	private static final int			HANDLER_AD_STATES			= 6;
	private static final int			HANDLER_SHOW_INTER_AD		= 7;

	private static final int			OPEN_URL_MESSAGE			= 0;
	private static final int			OPEN_COIN_CAR_ACTIVITY		= 1;
	private static final int			OPEN_IAB_BUY_ACTIVITY		= 2;
	private static final int			OPEN_WAP_BUY_ACTIVITY		= 3;
	private static final int			OPEN_EMAIL					= 8;

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String			TAG									= "VideoPokerAnd";
    
	/**
	 * Assigned in onCreate only when the GL check passes; the handler and the static methods all
	 * dereference it.
	 */
	private static Context				mContext;
	private static String				deviceId;
	
	/**
	 * Holds the last discount factor passed to buyChips.
	 */
	private static float				saleCoin							= 1f;

	static {
		// Runs once when the class is initialised, so the native methods below are bound before
		// any use.
		System.loadLibrary("game");
	}

	private static ProgressDialog		pd;
	private Cocos2dxGLSurfaceView		mGLView;

	public static native void nativePaySuccess(int coin);

	public static native void nativeWapGoodsItemNumber(int itemNumber);

	/**
	 * 在主线程执行界面操作的Handler
	 */
	private static Handler				mHandler							= new Handler() {
																				// The static entry points post here rather than
																				// acting directly, so intents, toasts and ad calls
																				// all run on this handler's thread.
																				public void handleMessage(
																						Message msg) {
																					switch (msg.what) {
																					case OPEN_URL_MESSAGE:
																					{
																						Intent recommendUrl = new Intent(
																								Intent.ACTION_VIEW);
																						String url = msg.obj == null ? null : msg.obj.toString();
																						// A null or empty URL is dropped without starting
																						// any activity.
																						if (url == null ||
																								"".equals(url)){
																							break;
																						}
																						recommendUrl.setData(Uri
																								.parse(url));
																						mContext.startActivity(recommendUrl);
																						break;
																					}
																					case OPEN_COIN_CAR_ACTIVITY:
																						break;
																					// Both purchase codes share this path. The sale is
																					// parsed back from obj and clamped: 0.8 passes
																					// unchanged, while 1.5, 0 and -2 all become 1.
																					// buyChips always puts a Float in obj, so its
																					// toString parses back.
																					case OPEN_IAB_BUY_ACTIVITY: 
																						case OPEN_WAP_BUY_ACTIVITY:{
																							float saleIAB = Float.valueOf(msg.obj.toString());
																							if(saleIAB>1f||saleIAB<=0f){
																								saleIAB = 1f;
																							}
																						Intent intent = new Intent(mContext, BuyChipsForIABActivity.class);
																						intent.putExtra("IAB_BUY_SALE", saleIAB);
																						mContext.startActivity(intent);
																						break;}
																					case HANDLER_GET_GOODS_NUMBER:
																						getGoodsNumber();
																						break;
																					case HANDLER_NO_NETWORK:
																						Toast.makeText(
																								mContext,
																								R.string.can_not_to_server,
																								Toast.LENGTH_LONG)
																								.show();
																						break;
																					case HANDLER_AD_STATES: {
																						LuckyFishingAnd
																								.setAdStates(msg.arg1);
																						break;
																					}
																					case HANDLER_SHOW_INTER_AD:
																						AdMobInterHelper
																								.showIntAd();
																						break;
																					case OPEN_EMAIL:
																						Intent i = new Intent(
																								Intent.ACTION_SEND);
																						// The message/rfc822 type limits the chooser to apps
																						// that handle email, and the subject carries the
																						// version string from getVersion.
																						i.setType("message/rfc822");
																						i.putExtra(
																								Intent.EXTRA_EMAIL,
																								new String[] { "support@studio.example" });
																						i.putExtra(
																								Intent.EXTRA_SUBJECT,
																								"AE Jewels V"
																										+ getVersion());
																						i.putExtra(
																								Intent.EXTRA_TEXT,
																								"");
																						mContext.startActivity(Intent.createChooser(
																										i,
																										"Select email application."));
																						break;
																					}
																				}
																			};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A device without GL ES 2.0 finishes here, leaving mContext and mGLView unset.
		if (this.detectOpenGLES20()) {
			final String packageName = this.getApplication()
					.getPackageName();
			super.setPackageName(packageName);

			// This goes through CocosBaseActivity.setContentView, which wraps game_demo in the ad
			// container and creates the banner helper, so the views below are found inside the
			// wrapped layout.
			this.setContentView(R.layout.game_demo);
			// The static methods below use this context.
			mContext = this;
			final Cocos2dxEditText edittext = this.findViewById(R.id.textField);

			mGLView = this.findViewById(R.id.game_gl_surfaceview);

			// GLSurfaceView requires the client version to be set before a renderer is attached,
			// so this order must stay.
			mGLView.setEGLContextClientVersion(2);
			mGLView.setCocos2dxRenderer(new Cocos2dxRenderer());
			mGLView.setTextField(edittext);
		} else {
			this.finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Forwarding the pause and resume stops and restarts the GL rendering thread together with
		// the activity.
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		mGLView.onResume();
	}

	/**
	 * detect gl es 20
	 */
	private boolean detectOpenGLES20() {
		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();

		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x00020000 means 2.0;
		// 3.0, which is 0x00030000, also passes.
		return (info.reqGlEsVersion >= 0x00020000);
	}

	public static void openURL(String url) {
		Message msg = new Message();
		msg.what = OPEN_URL_MESSAGE;
		msg.obj = url;

		mHandler.sendMessage(msg);
	}

	public static void startCoinCarAct() {
		mHandler.sendEmptyMessage(OPEN_COIN_CAR_ACTIVITY);
	}

	/**
	 * The handler passes arg1 to setAdStates, which moves or hides the banner on the handler's
	 * thread.
	 */
	public static void setADStates(int states) {
		Message msg = Message.obtain();
		msg.what = HANDLER_AD_STATES;
		msg.arg1 = states;
		mHandler.sendMessage(msg);
	}

	public static void showInterAd() {
		Message msg = Message.obtain();
		msg.what = HANDLER_SHOW_INTER_AD;
		msg.arg1 = 1;
		mHandler.sendMessage(msg);
	}

	public static void shake() {
		TipHelper.vibrate(LuckyFishingAnd.mContext, 200);
	}

	/**
	 * With no connection, only the no-network toast is posted and the purchase screen is not
	 * opened; otherwise obj carries the sale as a Float for the handler.
	 */
	public static void buyChips(float sale) {
		Message msg = Message.obtain();
		saleCoin = sale;
		msg.obj = sale;
		if (!HttpConnUtil.checkConState(mContext)) {
			mHandler.sendEmptyMessage(HANDLER_NO_NETWORK);
		} else {
			msg.what = OPEN_IAB_BUY_ACTIVITY;
			mHandler.sendMessage(msg);
		}
	}

	public static int checkSupportIAB() {
		// Reports support as 1 or 0 instead of a boolean.
		return IABUtil.checkSupportIAB() ? 1 : 0;
	}

	public static void contactUs() {
		mHandler.sendEmptyMessage(OPEN_EMAIL);
	}

	public static void openCoinCarAct() {
		mHandler.sendEmptyMessage(OPEN_COIN_CAR_ACTIVITY);
	}

	public static void getGoodsItemNumber() {
		HttpConnUtil.checkConState(mContext);
	}

	private static void getGoodsNumber() {
	}

	public static String getVersion() {
		// If the package cannot be found, the version falls back to "1.0.0".
		PackageManager packageManager = mContext.getPackageManager();
		String version;
		try {
			version = packageManager.getPackageInfo(mContext.getPackageName(),
					0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "1.0.0";
		}
		return version;
	}

	/**
	 * Lists non-system packages whose name starts with "com.norvolio", each followed by '#', for
	 * example "com.norvolio.a#com.norvolio.b#". Returns an empty string when none match.
	 */
	public static String getInstalledAppList() {
		List<PackageInfo> paklist = mContext.getPackageManager()
				.getInstalledPackages(0);
		StringBuilder builder = new StringBuilder();
		if (paklist.size() > 0) {
			for (PackageInfo pak : paklist) {
				// System packages are skipped, and matching names are appended in the order
				// getInstalledPackages returns them.
				if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
					if (pak.packageName.startsWith("com.norvolio")) {
						builder.append(pak.packageName + "#");
					}
				}
			}
		}
		return builder.toString();
	}
	
	public static int checkCon(){
		// Returns 1 when HttpConnUtil reports a connection and 0 otherwise.
		return HttpConnUtil.checkConState(mContext)?1:0;
	}

}
