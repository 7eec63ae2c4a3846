/*
 * Runs one vibration of the given length through the system Vibrator service.
 */
package com.prilerex.games.luckyfinshing.util;

import android.content.Context;
import android.os.Vibrator;

public class TipHelper {

	/**
	 * Vibrate for the given milliseconds.
	 */
	public static void vibrate(Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
