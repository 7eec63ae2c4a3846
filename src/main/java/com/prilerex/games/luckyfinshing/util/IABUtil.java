/*
 * Static checks that gate in-app billing in the game. The device country must appear in
 * Consts.SUPPORT_IN_APP_BILLING. The payments package must be installed as a non-system app, and
 * its version code must reach a minimum. The methods share no state and can be called in any
 * order.
 */
package com.prilerex.games.luckyfinshing.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.norvolio.games.luckyfishing.Consts;

import java.util.List;
import java.util.Locale;

public class IABUtil {
	
	/**
	 * Get user's country.
	 */
	public static String getPhoneCountry() {
			return Locale.getDefault().getCountry();
	}
	
	/**
	 * If IAB is installed.
	 */
	public static boolean checkIABInstall(Context context){
		boolean isInstalled = false;
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> paklist = packageManager.getInstalledPackages(0);
		for (PackageInfo pak : paklist) {
			// A package with the FLAG_SYSTEM bit set is skipped even when its name matches.
			if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0) {
				if (pak.packageName.equals("com.norvolio.games.payments")) {
					isInstalled = true;
					break;
				}
			}
		}
		return isInstalled;
	}
	
	/**
	 * If the user's country supports IAB.
	 */
	public static boolean checkSupportIAB(){
        boolean isSupported = false;
        int length = Consts.SUPPORT_IN_APP_BILLING.length;
        String localCountry = getPhoneCountry();
        for(int i =0; i < length; i++){
            // The first exact match ends the loop; no match leaves the result false.
            if(localCountry.equals(Consts.SUPPORT_IN_APP_BILLING[i])){
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }
	
	/**
	 * If IAB needs to update.
	 * @return : need update then return false
	 */
	public static boolean checkIABNewVersion(Context context){
		boolean isVersionEnough = false;
		int versionCode = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo("com.norvolio.games.payments", 0);
			versionCode = info.versionCode;
			// Version code 7 gives false and 8 or above gives true; a missing package throws
			// NameNotFoundException, which is caught so the result stays false.
			if(versionCode >= 8){
				isVersionEnough = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return isVersionEnough;
	}
}
