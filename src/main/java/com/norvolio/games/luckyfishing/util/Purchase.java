/*
 * Parses one purchase JSON string on construction and keeps the original text for toString.
 */
package com.norvolio.games.luckyfishing.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase, read from the purchase data (JSON) that the billing service gives.
 */
public class Purchase {
	private String	sku;
	private String	developerPayload;
	private String	token;
	private String	originalJson;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		originalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		// productId is required, so a missing one throws JSONException; the payload and token fall
		// back to empty strings when absent.
		sku = o.getString("productId");
		developerPayload = o.optString("developerPayload");
		token = o.optString("purchaseToken");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getToken() {
		return token;
	}

	public String toString() {
		return "PurchaseInfo:" + originalJson;
	}
}
