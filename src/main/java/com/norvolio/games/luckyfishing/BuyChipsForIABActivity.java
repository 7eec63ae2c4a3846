/*
 * Shows a shop screen of six chip packs and runs each pick through in-app billing: a click starts
 * the purchase flow, the purchase listener checks the result and has the helper consume the item,
 * and the consume listener hands the chip count to payFinish, which toasts and credits the game.
 * The whole layout is built in code on an 800x480 design grid that changePoint scales to the real
 * screen. productIds, cash, btnImage and btnCoinImage are parallel arrays indexed by button
 * position 0 to 5. The fields productID and cashNumber carry the current choice from the click to
 * the billing callbacks. A wait dialog and the backKeyEvent flag, which onKeyDown reports for the
 * back key, are held while a purchase settles.
 */
package com.norvolio.games.luckyfishing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.norvolio.games.luckyfishing.util.IabHelper;
import com.norvolio.games.luckyfishing.util.IabResult;
import com.norvolio.games.luckyfishing.util.Inventory;
import com.norvolio.games.luckyfishing.util.Purchase;

import java.util.Locale;

public class BuyChipsForIABActivity extends Activity implements OnClickListener {
	// this is a handler flag of show toast if there is a connection delay
	private static final int HANDLER_DISMISS_WAIT_DIALOG = 1;

	// this flag is to indicate if need show the waiting for connection
	private boolean waitIsShow = false;
	/**
	 * Value onKeyDown returns for a first back-key press; onActivityResult sets it false, and
	 * payFinish, a purchase failure or the time-out set it true again.
	 */
	private boolean backKeyEvent = true;
	/**
	 * Static, so it is shared by every instance of this activity; each show replaces it and a hide
	 * dismisses the latest one.
	 */
	private static ProgressDialog waitDialog;

	private static final String TAG = "BuyChipsForIABActivity";

	private static final int BUTTON_LENGTH = 6; // there is 6 type of products
												// in shop

	// products in android market
	private String[] productIds = { "com.norvolio.fish.380",
			"com.norvolio.fish.700", "com.norvolio.fish.1800", "com.norvolio.fish.2800",
			"com.norvolio.fish.10000", "com.norvolio.fish.30000" };

	// the chipes number that you can get by buying products, it is corresponding to the product ID
	private int[] cash={380,700,1800,2800,10000,30000};


	// this is the IAB's helper
	private IabHelper mHelper;

	// request code of the purchase flow
	private static final int RC_REQUEST = 10001;
	/**
	 * Set to the current time in milliseconds on each click and passed as the developer payload to
	 * launchPurchaseFlow.
	 */
	private String payLoad; // this is a string can be any length and format
	/**
	 * SKU of the pack last clicked; the inventory and purchase listeners compare against it, so it
	 * must be set before their callbacks arrive. Until a click it keeps this initial value.
	 */
	private String productID = "android.test.purchased"; // here is product ID
	/**
	 * Written by onClick and again by the consume listener from the purchased SKU; the unhandled
	 * path of onActivityResult passes it to payFinish.
	 */
	private int cashNumber = 0; // here is the cash provide by the product
	
	
	
	
	
	/**
	 * Sizes and offsets are in 800x480 design units and scaled by changePoint; e.g. on a 1600x960
	 * screen 108x30 becomes 216x60.
	 */
	private static final int BUTTON_HEIGHT = 30;
	private static final int BUTTON_WIDTH = 108;

	/**
	 * Top-left of the first buy button; the grid adds 135 per column and 150 per row to it.
	 */
	private static final int BUTTON_LEFT_PADDING = 210;
	private static final int BUTTON_TOP_PADDING = 250;

	private static final int COIN_BUTTON_HEIGHT = 124;
	private static final int COIN_BUTTON_WIDTH = 212;

	/**
	 * Top-left of the first coin button, laid out with the same 135 and 150 steps as the buy
	 * buttons.
	 */
	private static final int COIN_BUTTON_LEFT_PADDING = 160;
	private static final int COIN_BUTTON_TOP_PADDING = 140;

	/**
	 * Filled by getScreenSize, which must run before any changePoint call or every scaled value
	 * comes out 0.
	 */
	private int screenWidth;
	private int screenHeight;

	private Button[] buyButtons;
	private Button[] coinButtons;
	private RelativeLayout layout;

	/**
	 * Row i holds the normal and pressed background of buy button i; row order must match
	 * productIds and cash.
	 */
	private int[][] btnImage = {
			{ R.drawable.shop_btn_buy_1, R.drawable.shop_btn_buy_on_1 },
			{ R.drawable.shop_btn_buy_2, R.drawable.shop_btn_buy_on_2 },
			{ R.drawable.shop_btn_buy_6, R.drawable.shop_btn_buy_on_6 },
			{ R.drawable.shop_btn_buy_9, R.drawable.shop_btn_buy_on_9 },
			{ R.drawable.shop_btn_buy_29, R.drawable.shop_btn_buy_on_29 },
			{ R.drawable.shop_btn_buy_69, R.drawable.shop_btn_buy_on_69 }

	};
	/**
	 * Same pairing of normal and pressed images for coin button i, in the same order as
	 * productIds.
	 */
	private int[][] btnCoinImage = {
			{ R.drawable.buycoins_ico_coins_380,
					R.drawable.buycoins_ico_coins_380_on },
			{ R.drawable.buycoins_ico_coins_700,
					R.drawable.buycoins_ico_coins_700_on },
			{ R.drawable.buycoins_ico_coins_1800,
					R.drawable.buycoins_ico_coins_1800_on },
			{ R.drawable.buycoins_ico_coins_2800,
					R.drawable.buycoins_ico_coins_2800_on },
			{ R.drawable.buycoins_ico_coins_10000,
					R.drawable.buycoins_ico_coins_10000_on },
			{ R.drawable.buycoins_ico_coins_30000,
					R.drawable.buycoins_ico_coins_30000_on } };

	/**
	 * Read from the IAB_BUY_SALE extra; a value strictly between 0 and 1 shows a bonus badge and
	 * adds round(cash * (1 - sale)) coins on success.
	 */
	private float sale = 1.0f;

	// ==================================================================
	// three listeners, respectively corresponding three actions, allocated
	// external
	// ===================================================================
	// first, it is listen the due event of query user's purchased products
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Runs after the setup's inventory query; only a purchase of the SKU currently in
		// productID is looked at, which at startup is the field's initial value.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {// this listener is to check if any other
			// purchase record which is not consumed yet
			Log.d(TAG, "Query inventory finished.");

			// Is it a failure?
			if (result.isFailure()) {
				// On failure nothing is consumed, and the query is not repeated here.
				Log.e(TAG, "Failed to query inventory: " + result);
				return;
			}
			Log.d(TAG, "Query inventory was successful.");

			// Do we have an unconsumed purchase of the current product?
			Purchase premiumPurchase = inventory.getPurchase(productID);
			// An owned purchase of that SKU is consumed, which routes it through
			// mConsumeFinishedListener and so credits its chips.
			if (premiumPurchase != null &&
					verifyDeveloperPayload(premiumPurchase)) {//verify the developer payload of this purchase
				Log.d(TAG, "We have products. Consuming it.");
				mHelper.consumeAsync(inventory.getPurchase(productID),
						mConsumeFinishedListener);// consume this purchase's record
			}

		}
	};
	// second, it is listen the payment's process
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Called by the helper from handleActivityResult; on failure or a failed payload check the
		// wait dialog is closed and back re-enabled here, since no consume callback will follow to
		// do it.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {// when payment
																			// finished
																			// the action
																			// begin
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			
			  if (result.isFailure()) {
			  Log.e(TAG, "Error purchasing: " + result);				
			  setWaitDialog(false);  		  
			  setBackKeyEvent(true); 
			  return; 
			  }

			if (!verifyDeveloperPayload(purchase)) {
				Log.e(TAG, "Error purchasing. Authenticity verification failed.");
				setWaitDialog(false);
				setBackKeyEvent(true);
				return;
			}
			// if pass the security check then consume the purchase record
			Log.d(TAG, "Purchase successful.");
			

			// Only a purchase of the SKU set by the last click is consumed; for any other SKU
			// nothing more happens here and the wait dialog stays until the 30-second time-out.
			if (purchase.getSku().equals(productID)) {
				// consume the bought product immediately
				Log.d(TAG, "Purchase is product. Starting product consumption.");
				mHelper.consumeAsync(purchase,
						mConsumeFinishedListener);
			}
		}
	};

	// third, it is listen the consume according to the paid purchase record(
	// corresponding cash for user)
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Maps the SKU back to a chip count rather than relying on the click-time field, so an
		// item left from an earlier session is credited at its own size; e.g. consuming
		// com.norvolio.fish.700 gives 700.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			Log.d(TAG, "Consumption finished. Purchase: " + purchase
					+ ", result: " + result);

			cashNumber = getCashNumberByPID(purchase.getSku());
			Log.e("purchase" , "Type: " + purchase.getSku());

			if (result.isSuccess()) 
			{
				// successfully consumed, so we apply the effects of the item in
				// our
				// game world's logic
				Log.d(TAG, "Consumption successful. Provisioning.");
				// payFinish closes the wait dialog and re-enables back on both branches.
				payFinish(true, cashNumber);
			} else {
				Log.e(TAG, "Error while consuming: " + result);
				payFinish(false, cashNumber);
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_chips);
		// Keeps the screen lit while the shop is open, including during the wait dialog.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		layout = findViewById(R.id.buy_chip_layout);

		buyButtons = new Button[BUTTON_LENGTH];
		coinButtons = new Button[BUTTON_LENGTH];
		
		// Without the extra, sale is 1.0, which shows no badge and gives no bonus.
		sale = getIntent().getFloatExtra("IAB_BUY_SALE",1.0f);

		// Screen size must be known before changePoint is used below.
		this.getScreenSize();
		int[] btnSize = this.changePoint(BUTTON_WIDTH, BUTTON_HEIGHT);
		for (int i = 0; i < buyButtons.length; i++) {
			buyButtons[i] = new Button(this);
			buyButtons[i].setBackgroundResource(btnImage[i][0]);
			final int index = i;
			// Only swaps the pressed image; returning false lets the click listener still fire.
			buyButtons[i].setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(btnImage[index][1]);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundResource(btnImage[index][0]);
					}
					return false;
				}
			});
			// All twelve buttons share onClick, which finds the pack by comparing the view with
			// both arrays.
			buyButtons[i].setOnClickListener(this);
		}

		int[] coinSize = this.changePoint(COIN_BUTTON_WIDTH,
				COIN_BUTTON_HEIGHT);
		// Coin buttons mirror the buy buttons: same index, same pack, same click handling.
		for (int i = 0; i < coinButtons.length; i++) {
			coinButtons[i] = new Button(this);
			final int index = i;
			coinButtons[i].setBackgroundResource(btnCoinImage[i][0]);
			coinButtons[i].setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.setBackgroundResource(btnCoinImage[index][1]);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.setBackgroundResource(btnCoinImage[index][0]);
					}
					return false;
				}
			});
			coinButtons[i].setOnClickListener(this);
		}

	
	     // Bonus badge for discount sales, placed at design point (520,30) with size 210x164. Only
	     // the exact values 0.9 down to 0.4 pick an image; other values in range add the view with
	     // no background.
	     if(sale >0.0f && sale <1.0f){//special buy
		int[] viewSize = changePoint(210,164);
		LayoutParams params = new LayoutParams(
				viewSize[0], viewSize[1]);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		int[] point = this.changePoint(520, 30);
		params.setMargins(point[0], point[1], 0, 0);
		TextView view = new TextView(this);
		layout.addView(view, params);
		if(sale == 0.9f){
			view.setBackgroundResource(R.drawable.extra_10);
		}else if(sale == 0.8f){
			view.setBackgroundResource(R.drawable.extra_20);
		}else if(sale == 0.7f){
			view.setBackgroundResource(R.drawable.extra_30);
		}else if(sale == 0.6f){
			view.setBackgroundResource(R.drawable.extra_40);
		}else if(sale == 0.5f){
			view.setBackgroundResource(R.drawable.extra_50);
		}else if(sale == 0.4f){
			view.setBackgroundResource(R.drawable.extra_60);
		}
	}
		// /--------------------------------------------------------1
		LayoutParams params = new LayoutParams(
				btnSize[0], btnSize[1]);
		// Buy buttons form a 3x2 grid: columns at x 210, 345 and 480, rows at y 250 and 400, in
		// design units.
		int[] point = this.changePoint(BUTTON_LEFT_PADDING, BUTTON_TOP_PADDING);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(point[0], point[1], 0, 0);
		layout.addView(buyButtons[0], params);
		// /-------------------------------------------------------2
		 params = new LayoutParams(
				btnSize[0], btnSize[1]);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		point = this.changePoint(BUTTON_LEFT_PADDING + 135, BUTTON_TOP_PADDING);
		params.setMargins(point[0], point[1], 0, 0);
		layout.addView(buyButtons[1], params);
		// /--------------------------------------------------------3
		params = new LayoutParams(
				btnSize[0], btnSize[1]);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		point = this.changePoint(BUTTON_LEFT_PADDING + 270, BUTTON_TOP_PADDING);
		params.setMargins(point[0], point[1], 0, 0);
		layout.addView(buyButtons[2], params);
		// /--------------------------------------------------------4
		params = new LayoutParams(btnSize[0], btnSize[1]);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		point = this.changePoint(BUTTON_LEFT_PADDING, BUTTON_TOP_PADDING + 150);
		params.setMargins(point[0], point[1], 0, 0);
		layout.addView(buyButtons[3], params);
		// /--------------------------------------------------------5
		 params = new LayoutParams(btnSize[0], btnSize[1]);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		point = this.changePoint(BUTTON_LEFT_PADDING + 135, BUTTON_TOP_PADDING + 150);
		params.setMargins(point[0], point[1], 0, 0);
		layout.addView(buyButtons[4], params);
		// /--------------------------------------------------------6
		params = new LayoutParams(btnSize[0], btnSize[1]);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		point = this.changePoint(BUTTON_LEFT_PADDING + 270, BUTTON_TOP_PADDING + 150);
		params.setMargins(point[0], point[1], 0, 0);
		layout.addView(buyButtons[5], params);
		// ///--------------------------------------------
		// ////----------------------------------------------------------
		RelativeLayout.LayoutParams coinParam = new RelativeLayout.LayoutParams(
				coinSize[0], coinSize[1]);
		// Coin buttons use the same 3x2 grid with columns at x 160, 295 and 430 and rows at y 140
		// and 290.
		point = this.changePoint(COIN_BUTTON_LEFT_PADDING, COIN_BUTTON_TOP_PADDING);
		coinParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		coinParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		coinParam.setMargins(point[0], point[1], 0, 0);
		layout.addView(coinButtons[0], coinParam);
		// /-----------------------------------------------
		coinParam = new RelativeLayout.LayoutParams(
				coinSize[0], coinSize[1]);
		point = this.changePoint(COIN_BUTTON_LEFT_PADDING + 135, COIN_BUTTON_TOP_PADDING);
		coinParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		coinParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		coinParam.setMargins(point[0], point[1], 0, 0);
		layout.addView(coinButtons[1], coinParam);
		// / ------------------------------------------------
		coinParam = new RelativeLayout.LayoutParams(
				coinSize[0], coinSize[1]);
		point = this.changePoint(COIN_BUTTON_LEFT_PADDING + 270, COIN_BUTTON_TOP_PADDING);
		coinParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		coinParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		coinParam.setMargins(point[0], point[1], 0, 0);
		layout.addView(coinButtons[2], coinParam);
		// //// -----------------------------------------------
		coinParam = new RelativeLayout.LayoutParams(
				coinSize[0], coinSize[1]);
		point = this.changePoint(COIN_BUTTON_LEFT_PADDING, COIN_BUTTON_TOP_PADDING
				+ 150);
		coinParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		coinParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		coinParam.setMargins(point[0], point[1], 0, 0);
		layout.addView(coinButtons[3], coinParam);
		// / -----------------------------------------------
		coinParam = new RelativeLayout.LayoutParams(
				coinSize[0], coinSize[1]);
		point = this.changePoint(COIN_BUTTON_LEFT_PADDING + 135, COIN_BUTTON_TOP_PADDING
				+ 150);
		coinParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		coinParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		coinParam.setMargins(point[0], point[1], 0, 0);
		layout.addView(coinButtons[4], coinParam);
		// / ------------------------------------------------
		coinParam = new RelativeLayout.LayoutParams(
				coinSize[0], coinSize[1]);
		point = this.changePoint(COIN_BUTTON_LEFT_PADDING + 270, COIN_BUTTON_TOP_PADDING
				+ 150);
		coinParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		coinParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		coinParam.setMargins(point[0], point[1], 0, 0);
		layout.addView(coinButtons[5], coinParam);

		// build the helper object 
		initIabData();

	}

	// -----------------------
	// here is the initial IAB work
	// ------------------------
	private void initIabData() {
		// Created here and disposed in onDestroy; onClick refuses to buy until its setup has
		// finished.
		mHelper = new IabHelper(this);

		// here we can enable the debug
		mHelper.enableDebugLogging(true);// set the false when release
		// start the helper setup, then query the inventory
		Log.d(TAG, "Starting setup.");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				if (!result.isSuccess()) {
					// Oh noes, there was a problem.
					Log.e(TAG, "Problem setting up in-app billing: " + result);
					return;
				}

				Log.d(TAG, "Setup successful. Querying inventory.");
				// Querying right after setup lets a paid but unconsumed purchase of productID be
				// credited.
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});

	}

	// -----------------------------
	// here is other sundry action
	// ---------------------------
	/*
	 * read the screen size
	 */
	private void getScreenSize() {
		// Pixel size of the default display at creation time; later rotation is not read again.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		screenWidth = dm.widthPixels;
	}

	/*
	 * calculate the layout location
	 */
	private int[] changePoint(int width, int height) {
		// Scales a point from the 800x480 design grid to pixels and truncates; e.g. on 1280x720,
		// (210,250) gives (336,375).
		return new int[] { (int) (screenWidth * width / 800.0),
				(int) (screenHeight * height / 480.0) };
	}

	// when after purchase, go to stopping activity and interact with google ui
	// action,if anything need to do can do it herer
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs when the purchase screen returns; the wait dialog and the back block are set before
		// the helper parses the result, so the helper's callbacks can clear them again.
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		setWaitDialog(true);// show wait dialog
		setBackKeyEvent(false);

		for(int i=0; i < BUTTON_LENGTH; i++){// make the buttons clickable again
			coinButtons[i].setClickable(true);
			buyButtons[i].setClickable(true);
		}

		// Pass on the activity result to the helper for handling
		// first we process the result of purchase to check out if it is right
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);											

			Log.d(TAG, "onActivityResult handled not success.");
			// A result the helper does not recognise ends as a failed payment, which also closes
			// the wait dialog.
			payFinish(false, cashNumber);

		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}

	}
	
	//verify the developer payload 
		 private boolean verifyDeveloperPayload(Purchase p) {
		       // Reads the payload stored with the purchase and logs it.
		       String payload = p.getDeveloperPayload();
			Log.e(TAG, "payload is: " + payload);

		        /*
		         * security: the save of the payload this way is used to test,you should
		         * build your own security mechanism when deal with this action
		         */
		        return payload.equals(payload);

		    }

		/*
		 * action when user touch the buy button
		 */
		 
		public void onClick(View v) {
				         // Clicks are answered with the help dialog until setup is done or while
				         // another async helper operation runs.
				         if (!mHelper.setupDone() || mHelper.asyncInProgress()) {
				           noSupportBilling();
				            return;
				       }
				
			// The matching index sets the SKU, chip count and payload and starts the flow; e.g.
			// coinButtons[2] picks com.norvolio.fish.1800 and 1800. Every button is then disabled,
			// matched or not, until onActivityResult re-enables them.
			for (int i = 0; i < BUTTON_LENGTH; i++) {
				if (v == coinButtons[i] || v == buyButtons[i]) {
					cashNumber = cash[i];
					productID = productIds[i];

					payLoad = String.valueOf(System.currentTimeMillis());
					mHelper.launchPurchaseFlow(this, productID,
							RC_REQUEST, mPurchaseFinishedListener, payLoad);
				}
				coinButtons[i].setClickable(false);//avoid double trigger
				buyButtons[i].setClickable(false);
			}

		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// The field is cleared after dispose so this activity holds no helper once destroyed.
			if (mHelper != null)
				mHelper.dispose();
			mHelper = null;
		}

	
	
	
	private void noSupportBilling() {
		// The %lang% and %region% tokens in the help link are filled from the default locale
		// before the dialog is built.
		Dialog dialog = createDialog(R.string.no_support_iab_dialog_title,
				R.string.no_support_iab_dialog_message,
				R.string.no_support_iab_dialog_btn_txt,
				replaceLanguageAndRegion("http://market.android.com/support/bin/answer.py?answer=1050566&hl=%lang%&dl=%region%"));

		dialog.show();
	}
       
	private Dialog createDialog(final int titleId, int messageId, int btnText,
			final String viewUrl) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		builder.setIcon(android.R.drawable.stat_sys_warning);
		builder.setMessage(messageId);

		// The dialog's single button opens the given URL with a view intent.
		builder.setNegativeButton(btnText, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(viewUrl));
				startActivity(intent);
			}
		});

		return builder.create();
	}
	
	
	/**
	 * Case-insensitive lookup from SKU to chip count; a SKU matching none of the six but equal to
	 * productID yields 100, and any other yields 0.
	 */
	private int getCashNumberByPID(String pID) {
		int nNum = 0;
		if (pID.compareToIgnoreCase(productIds[0]) == 0) {
			nNum = cash[0];
		} else if (pID.compareToIgnoreCase(productIds[1]) == 0) {
			nNum = cash[1];
		} else if (pID.compareToIgnoreCase(productIds[2]) == 0) {
			nNum = cash[2];
		} else if (pID.compareToIgnoreCase(productIds[3]) == 0) {
			nNum = cash[3];
		} else if (pID.compareToIgnoreCase(productIds[4]) == 0) {
			nNum = cash[4];
		} else if (pID.compareToIgnoreCase(productIds[5]) == 0) {
			nNum = cash[5];
		} else if (pID.compareToIgnoreCase(productID) == 0) {
			nNum = 100;
		}

		return nNum;
	}
	
	// -----------------------------------------------

	private void payFinish(boolean result, int cashNumber) {

		if (result) {
			if(sale >0.0f && sale <1.0f){
				// The bonus is the discount share of the base count, rounded; e.g. 1800 with sale
				// 0.8 gives round(1800 * 0.2) = 360, so 2160 in total.
				int saleCash=Math.round(cashNumber* (1.0f- sale));
				cashNumber+= saleCash;
				Toast.makeText(this, "Purchase succeed! You got " + cashNumber + " coins ("+saleCash +" coins as a gift)." , Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "Purchase succeed! You got " + cashNumber + " coins."
						, Toast.LENGTH_SHORT).show();			
			}
			// Credits the game with the total, bonus included.
			LuckyFishingAnd.nativePaySuccess(cashNumber);
		} else {			
			// A failure shows a toast and credits nothing.
			Toast.makeText(
					this,
					R.string.pay_purchase_failed,
					Toast.LENGTH_SHORT).show();			
		}

		// Runs on both outcomes, so every consume result ends the wait.
		setWaitDialog(false);
		setBackKeyEvent(true);
	}
	
	/**
	 * Returns the new value; the calls in this activity ignore it.
	 */
	private boolean setBackKeyEvent(boolean keyEvent) {
	

		backKeyEvent = keyEvent;

		return backKeyEvent;
	}
	
	/**
	 * Created on the activity's thread, so the delayed time-out message is handled on the UI
	 * thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_DISMISS_WAIT_DIALOG:
				// Acts only if the dialog is still marked shown; when it was already closed, the
				// message does nothing.
				if (waitIsShow) {
					Toast.makeText(BuyChipsForIABActivity.this, "Connection time out!", Toast.LENGTH_SHORT).show();

					setWaitDialog(false);
					setBackKeyEvent(true);
				}
				break;
			}
		}
	};
	
	// ----------------------------------------
	// here is the wait dialog
	// ---------------------------------------
	private void setWaitDialog(boolean isShow) {
		if (isShow){
			// show wait dialog:
			waitIsShow = true;
			// Not cancelable, so only payFinish, a purchase failure or the time-out close it; each
			// show posts a fresh 30-second time-out.
			waitDialog = ProgressDialog.show(this, "", getString(R.string.pd_wait_message));
			waitDialog.setCancelable(false);
			handler.sendEmptyMessageDelayed(HANDLER_DISMISS_WAIT_DIALOG, 30000);

		}
		else {
			waitIsShow = false;
			// dismiss wait dialog:
			if(waitDialog !=null){
				waitDialog.dismiss();
				}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);

		// Only a first back press without repeats returns backKeyEvent; any other key is reported
		// as handled after the default handling has run.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			return backKeyEvent;
		}

		return true;
	}

		
	private String replaceLanguageAndRegion(String str) {
		// Language
		if (str.contains("%lang%") || str.contains("%region%")) {
			Locale locale = Locale.getDefault();
			// Only the tokens present are replaced, and each code is lower-cased.
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}

		return str;
	}

}
