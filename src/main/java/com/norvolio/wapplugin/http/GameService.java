/*
 * Builds encrypted request URLs for an order and store backend and either sends them through
 * AeWapRequest or opens them in a browser. One shared instance keeps the app id, device id and
 * test flag from its first creation. The sandbox flag goes to AeWapRequest, which supplies the
 * base URLs, the AES key and the transport. Each URL is a base URL followed by an AES-encrypted
 * query string. getOrderInfo and deleteOrder return a fixed message text on failure instead of
 * throwing.
 */
package com.norvolio.wapplugin.http;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.norvolio.wapplugin.keys.AESEncryptor;

public class GameService {

	private static volatile GameService instance = null;
	private AeWapRequest aeWapRequest = null;
	private int appId;
	private String deviceId;
	private boolean isTest;

	/**
	 * Double-checked locking on the volatile field creates the instance once; arguments passed on
	 * any later call are ignored and the first configuration stays in effect.
	 */
	public static GameService getInstance(int appId, String deviceId,
			boolean isSandbox, boolean isTest) {
		if (instance == null) {
			synchronized (GameService.class) {
				if (instance == null) {
					instance = new GameService(appId, deviceId, isSandbox, isTest);
				}
			}
		}
		return instance;

	}

	private GameService(int appId, String deviceId, boolean isSandbox,
			boolean isTest) {
		this.appId = appId;
		this.deviceId = deviceId;
		this.isTest = isTest;
		this.aeWapRequest = new AeWapRequest(isSandbox);
	}

	public String getOrderInfo() {
		String result = "Not found host or no network";
		// method=1 selects the order query; any exception while encrypting or sending leaves the
		// default message as the result, so callers detect failure only by comparing against that
		// text.
		try {
			StringBuffer stringBuffer = new StringBuffer();
			stringBuffer.append(aeWapRequest.getAeGetProperties());
			stringBuffer.append(AESEncryptor.encrypt(
					aeWapRequest.getKeyStore(), "appId=" + appId
							+ "&deviceId=" + deviceId + "&method=" + 1));

			result = aeWapRequest.wapRequest(stringBuffer.toString().trim());
		} catch (Exception e) {
		}
		
		return result;
	}

	public String deleteOrder(String orderId) {
		String result = null;
		// Any exception escaping deleteOrders, such as one thrown while building its base URL, is
		// reported as the same fixed message.
		try {
			result = deleteOrders(new String[] { orderId });
		} catch (Exception e) {
			e.printStackTrace();
			result = "Not found host or no network";
		}

		return result;
	}

	public String deleteOrders(String[] orderId) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(aeWapRequest.getAeGetPropertiesReceipt());
		    int orderIdLength = orderId.length;
		    String orders = "";
		// Ids are joined with commas, so {"a","b","c"} gives "a,b,c" and a single id is sent as
		// is; an empty array skips the loop and sends an empty orderId.
		if(orderIdLength==1){
			orders = orderId[0];
		}else{
			for (int i = 0;i<orderIdLength;i++) {
				if(i!=orderIdLength-1){
					orders = orders+orderId[i]+",";
				}else{
					orders = orders+orderId[i];
				}
			}
		}
		String result = "Not found host or no network";

		try {
			// method=2 selects deletion, and the receipt base URL is used rather than the one in
			// getOrderInfo; on failure the default message is returned.
			stringBuffer.append(AESEncryptor.encrypt(aeWapRequest.getKeyStore(),
					"orderId=" + orders + "&method=" +  2));
			result = aeWapRequest.wapRequest(stringBuffer.toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public void showStore(Context context, String discount) {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(aeWapRequest.getAeStoreUrl());
		try {
			// isTest, not the sandbox flag given to AeWapRequest, is sent as the sandbox
			// parameter; if encryption throws, the bare store URL is opened.
			stringBuffer.append(AESEncryptor.encrypt(aeWapRequest.getKeyStore(), "appId="
					+ appId + "&deviceId=" + deviceId + "&discount=" + discount +"&sandbox="+isTest));
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(stringBuffer.toString().trim()));
		// An explicit component is set, so the view intent goes only to that browser activity,
		// which must exist on the device for startActivity to succeed.
		intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		context.startActivity(intent);
	}
	
	
	/**
	 * Returns the same URL that showStore opens, for callers that launch it themselves; the base
	 * URL alone if encryption throws.
	 */
	public String getStoreUrl(String discount) {
		
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(aeWapRequest.getAeStoreUrl());
		try {
			stringBuffer.append(AESEncryptor.encrypt(aeWapRequest.getKeyStore(), "appId="
					+ appId + "&deviceId=" + deviceId + "&discount=" + discount +"&sandbox="+isTest));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return stringBuffer.toString().trim();
	}

}
