/*
 * Collects device identifiers and decides whether in-app billing can be offered. It covers the MAC
 * address read from Wi-Fi or from sysfs, and the telephony device ID with a MAC fallback. It also
 * reports the locale country and whether a particular payments package is installed as a user app.
 * All methods are static and share no state. The country check compares against
 * Constants.SUPPORT_IN_APP_BILLING.
 */
package com.norvolio.wapplugin.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.List;
import java.util.Locale;

public class CommonUtils {
	
	//Get mac address
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Colons are stripped, so "00:11:22:33:44:55" becomes "001122334455"; null when Wi-Fi reports none.
		String mac = info.getMacAddress();
		return mac == null ? null : mac.replaceAll(":", "").trim();
	}
	
	//Read the wlan0 mac address from sysfs; null when the command prints nothing
	public static String getMacNew() {
	       String macSerial = null;
	       String str = "";
	        try {
	            // Only the first line printed is kept, then the loop breaks; if the command prints
	            // nothing or an IOException occurs, the result stays null.
	            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
	            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
	            LineNumberReader input = new LineNumberReader(ir);
	            for (; null != str; ) {
	                str = input.readLine();
	                if (str != null) {
	                    macSerial = str.trim(); 
	                    break;
	                }
	            }
	            input.close();
	            pp.destroy();
	        } catch (IOException ex) {
	            ex.printStackTrace();
	        }
	        return macSerial == null ? null : macSerial.replaceAll(":", ""); 
	    }
	
	//Get IMEI
	public static String getIMEI(Context context) { 
		TelephonyManager TelephonyMgr=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
		// Falls back to the Wi-Fi MAC, without colons, when the telephony device ID is null; null when both are.
		return (TelephonyMgr.getDeviceId()!=null)?TelephonyMgr.getDeviceId():getLocalMacAddress(context);
	}
	
	//Get device ID
	public static String getPhoneID(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Unlike getIMEI there is no MAC fallback, so this can return null.
		return tm.getDeviceId();
	}
	
	//Get country
	public static String getPhoneCountry() {
			// The country code of the default locale, for example "US", taken from device settings
			// rather than from the network or SIM.
			return Locale.getDefault().getCountry();
	}
	
	//Check if the IAB is installed
	public static boolean checkIABInstall(Context context){
		boolean isInstalled = false;
		PackageManager packageManager = context.getPackageManager();
		// Scans every installed package; one with the FLAG_SYSTEM bit set gives a nonzero AND and
		// is skipped, so only a user-installed copy with the exact package name counts.
		List<PackageInfo> paklist = packageManager.getInstalledPackages(0);
		for (PackageInfo pak : paklist) {
			if ((pak.applicationInfo.flags & pak.applicationInfo.FLAG_SYSTEM) <= 0) {
				if (pak.packageName.equals("com.norvolio.games.payments")) {
					isInstalled = true;
					break;
				}
			}
		}
		return isInstalled;
	}
	
	public static boolean ckeckSupportIAB(){
        boolean isSupported = false;
        int length = Constants.SUPPORT_IN_APP_BILLING.length;
        String localCountry = getPhoneCountry();
        for(int i =0; i < length; i++){
            // Exact string match of the locale country against each entry; the first hit ends the
            // scan, and no match leaves the result false.
            if(localCountry.equals(Constants.SUPPORT_IN_APP_BILLING[i])){
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }

	
}
