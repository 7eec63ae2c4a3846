/*
 * Reports network connectivity from the ConnectivityManager's active network.
 */
package com.prilerex.games.luckyfinshing.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpConnUtil {

	/**
	 * If the active network is available.
	 */
	public static boolean checkConState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, as when offline, gives null and so false.
		return info != null && info.isAvailable();
	}
}
