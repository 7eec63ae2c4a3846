/*
 * Stand-in for Google Play's in-app billing service, version 3 of its interface, in-process.
 * It answers unpaid: billing is supported, and a buy intent's answer is "cancelled by the user".
 * Owned purchases are kept in memory until consumed. A buy intent is an Intent that carries the
 * answer Play's purchase screen would give, so the caller hands it back as the activity result.
 */
package com.android.vending.billing;

import android.app.ActivityThread;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface IInAppBillingService {
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken)
			throws RemoteException;

	class Stub {
		/** The service that every connection gets. */
		public static IInAppBillingService service = new Store();

		public static IInAppBillingService asInterface(IBinder binder) {
			return service;
		}
	}

	class Store implements IInAppBillingService {
		private final Map<String, JSONObject> owned = new LinkedHashMap<String, JSONObject>();
		private int orders;

		/** Whether a purchase is paid. */
		protected boolean paid() {
			return false;
		}

		public int isBillingSupported(int apiVersion, String packageName, String type) {
			return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
		}

		public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
				String continuationToken) {
			ArrayList<String> data = new ArrayList<String>();
			for (JSONObject purchase : owned.values()) {
				data.add(purchase.toString());
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
			return bundle;
		}

		public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
				String type, String developerPayload) throws RemoteException {
			Intent answer = new Intent("com.android.vending.billing.PURCHASE");
			if (paid()) {
				orders++;
				JSONObject purchase = new JSONObject();
				try {
					purchase.put("orderId", "order." + orders).put("packageName", packageName)
							.put("productId", sku).put("purchaseTime", System.currentTimeMillis())
							.put("purchaseState", 0).put("developerPayload", developerPayload)
							.put("purchaseToken", "token." + orders);
				} catch (JSONException e) {
					throw new RemoteException(e.getMessage());
				}
				owned.put("token." + orders, purchase);
				answer.putExtra("RESPONSE_CODE", 0);
				answer.putExtra("INAPP_PURCHASE_DATA", purchase.toString());
			} else {
				answer.putExtra("RESPONSE_CODE", 1);
			}
			Bundle bundle = new Bundle();
			bundle.putInt("RESPONSE_CODE", 0);
			bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(
					ActivityThread.currentApplication(), orders, answer,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			return bundle;
		}

		public synchronized int consumePurchase(int apiVersion, String packageName,
				String purchaseToken) {
			return owned.remove(purchaseToken) != null ? 0 : 8;
		}
	}
}
