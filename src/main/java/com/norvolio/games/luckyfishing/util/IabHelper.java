/*
 * startSetup binds the Play billing service and confirms version 3 support for inapp items.
 * queryInventoryAsync, launchPurchaseFlow and consumeAsync then use the service field as it
 * stands, so they expect setup to have succeeded. The three share one busy flag that
 * flagStartAsync raises, throwing if it is already up, and flagEndAsync lowers. The worker threads
 * lower it from a callback posted to the main looper; the purchase flow lowers it in
 * handleActivityResult, which must receive the activity's results, or at once when the buy intent
 * cannot be started.
 */
package com.norvolio.games.luckyfishing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * Google Play in-app billing, version 3: binds to the billing service, queries the owned
 * purchases, starts the purchase flow and consumes. Async work runs on its own thread and calls
 * back on the main thread; one async operation runs at a time.
 */
public class IabHelper {
	public static final int		BILLING_RESPONSE_RESULT_OK					= 0;
	public static final int		BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE	= 3;
	/**
	 * Negative codes are made here for local failures; the service's own response codes are passed
	 * into IabResult unchanged.
	 */
	public static final int		IABHELPER_REMOTE_EXCEPTION					= -1001;
	public static final int		IABHELPER_BAD_RESPONSE						= -1002;
	public static final int		IABHELPER_SEND_INTENT_FAILED				= -1004;
	public static final int		IABHELPER_USER_CANCELLED					= -1005;
	public static final int		IABHELPER_UNKNOWN_PURCHASE_RESPONSE			= -1006;

	private static final String	TAG											= "IabHelper";
	private static final String	ITEM_TYPE_INAPP								= "inapp";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	private Context							context;
	private IInAppBillingService				service;
	private ServiceConnection				connection;
	private boolean							debugLog;
	private boolean							setupDone;
	private boolean							asyncInProgress;
	private String							asyncOperation	= "";
	/**
	 * Stays -1 until a purchase flow starts, so before that handleActivityResult claims only
	 * results with request code -1.
	 */
	private int								requestCode		= -1;
	private OnIabPurchaseFinishedListener	purchaseListener;
	/**
	 * Bound to the main looper, so results from worker threads, and the busy-flag reset, reach the
	 * listeners on the main thread.
	 */
	private Handler							handler			= new Handler(Looper.getMainLooper());

	public IabHelper(Context ctx) {
		// The application context is kept, so binding and unbinding do not depend on the activity
		// that created the helper.
		context = ctx.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		connection = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = IInAppBillingService.Stub.asInterface(binder);
				try {
					// Asks about API version 3 and inapp items; any non-zero answer ends setup
					// with that code and leaves setupDone false.
					int response = service.isBillingSupported(3, context.getPackageName(),
							ITEM_TYPE_INAPP);
					if (response != BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new IabResult(response,
								"Error checking for billing v3 support."));
						return;
					}
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
							"RemoteException while setting up in-app billing."));
					return;
				}
				setupDone = true;
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Setup successful."));
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		// When binding is refused no callback will come, so the listener is told here, and
		// connection is cleared so that dispose does not unbind it.
		if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
			connection = null;
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	public boolean setupDone() {
		return setupDone;
	}

	public boolean asyncInProgress() {
		return asyncInProgress;
	}

	public void dispose() {
		logDebug("Disposing.");
		// Unbinds only a bound connection; a second dispose finds it null. Once purchaseListener
		// is cleared, a later purchase result goes unreported.
		if (connection != null) {
			context.unbindService(connection);
		}
		setupDone = false;
		connection = null;
		service = null;
		purchaseListener = null;
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		flagStartAsync("refresh inventory");
		new Thread(new Runnable() {
			public void run() {
				final Inventory inventory = new Inventory();
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try {
					String continueToken = null;
					// Reads owned purchases page by page, sending back the continuation token from
					// each answer; a null or empty token ends the loop. A first page with a token
					// and a second without one make two calls.
					do {
						Bundle owned = service.getPurchases(3, context.getPackageName(),
								ITEM_TYPE_INAPP, continueToken);
						int response = getResponseCode(owned);
						// A failing page stops the loop, yet the purchases already read stay in
						// the inventory handed to the listener.
						if (response != BILLING_RESPONSE_RESULT_OK) {
							result = new IabResult(response, "Error refreshing inventory (querying owned items).");
							break;
						}
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						for (String purchaseData : data) {
							// Keyed by sku, so a later purchase of the same sku replaces the
							// earlier one; a parse failure ends the query.
							inventory.addPurchase(new Purchase(purchaseData));
						}
						continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
					} while (continueToken != null && continueToken.length() > 0);
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
				}
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					public void run() {
						// The flag is lowered before the listener runs, so the listener can start
						// the next operation, such as consumeAsync, without the busy check
						// throwing.
						flagEndAsync();
						listener.onQueryInventoryFinished(finalResult, inventory);
					}
				});
			}
		}, TAG).start();
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// On success the flag stays raised; only handleActivityResult, or the failure path below,
		// lowers it.
		flagStartAsync("launchPurchaseFlow");
		logDebug("Constructing buy intent for " + sku);
		IabResult result;
		try {
			Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku,
					ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				// Stored so handleActivityResult can tell this flow's result from others and knows
				// which listener to call.
				this.requestCode = requestCode;
				purchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
						new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item");
		} catch (SendIntentException e) {
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Reached on a non-zero response or an exception: the flag is lowered and the listener
		// hears the failure, with no purchase, before this method returns.
		flagEndAsync();
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Reads the purchase flow's answer. Returns false when the request code is not the purchase
	 * flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A foreign request code returns false without touching the busy flag.
		if (requestCode != this.requestCode) {
			return false;
		}
		flagEndAsync();
		IabResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		} else {
			int response = getResponseCode(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			logDebug("Purchase result: " + resultCode + ", response " + response);
			// The branches check resultCode first and response second. OK with response 0 and data
			// gives a parsed purchase; OK with, say, response 7 gives a result with code 7;
			// RESULT_CANCELED gives -1005; any other result code gives -1006.
			if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK
					&& purchaseData == null) {
				result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData");
			} else if (resultCode == Activity.RESULT_OK && response == BILLING_RESPONSE_RESULT_OK) {
				try {
					purchase = new Purchase(purchaseData);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
				} catch (JSONException e) {
					result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			} else if (resultCode == Activity.RESULT_OK) {
				result = new IabResult(response, "Problem purchasing item.");
			} else if (resultCode == Activity.RESULT_CANCELED) {
				result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
			} else {
				result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			}
		}
		// After dispose the listener is null, so the result is dropped while true is still
		// returned.
		if (purchaseListener != null) {
			purchaseListener.onIabPurchaseFinished(result, purchase);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		flagStartAsync("consume");
		new Thread(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// The purchase's token identifies it to the service; the service's response
					// becomes the result's code either way.
					int response = service.consumePurchase(3, context.getPackageName(),
							purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Successful consume of sku " + purchase.getSku()
							: "Error consuming sku " + purchase.getSku());
				} catch (RemoteException e) {
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.");
				}
				final IabResult finalResult = result;
				handler.post(new Runnable() {
					public void run() {
						flagEndAsync();
						listener.onConsumeFinished(purchase, finalResult);
					}
				});
			}
		}, TAG).start();
	}

	private int getResponseCode(Bundle bundle) {
		// A null bundle, or one without RESPONSE_CODE, counts as 0, which means success; a present
		// value is read through Number, so Integer and Long both work.
		Object o = bundle == null ? null : bundle.get("RESPONSE_CODE");
		return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	private void flagStartAsync(String operation) {
		// For example, calling consumeAsync while the inventory query runs throws, with both
		// operation names in the message.
		if (asyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + operation
					+ ") because another async operation (" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
		asyncInProgress = true;
		logDebug("Starting async operation: " + operation);
	}

	private void flagEndAsync() {
		logDebug("Ending async operation: " + asyncOperation);
		asyncInProgress = false;
	}

	private void logDebug(String msg) {
		if (debugLog) {
			Log.d(TAG, msg);
		}
	}
}
