/*
 * Robolectric tests of the plug-in's GameService against the local WapServer, and of CommonUtils
 * against faked device state. Each order test starts the server, places orders by fetching the
 * store URL as a browser would, then lists or deletes them through GameService. It stops the
 * server in a finally block so the next test can bind the port again. The device test sets shadow
 * Wi-Fi, telephony, package and locale values before each CommonUtils call. Only that test changes
 * the JVM-wide default locale, which the @After method puts back.
 */
package com.norvolio.wapplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.norvolio.games.luckyfishing.LuckyFishingAndTest;
import com.norvolio.wapplugin.http.AeWapRequest;
import com.norvolio.wapplugin.http.GameService;
import com.norvolio.wapplugin.support.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import wapserver.WapServer;

@RunWith(RobolectricTestRunner.class)
public class WapPluginTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * App id 7 and device "device-1" must match the text that placeOrder's pattern expects in the
	 * store page.
	 */
	private final GameService service = GameService.getInstance(7, "device-1", false, false);
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** Places an order as the browser does, by fetching the store page, and returns its id. */
	private String placeOrder() throws Exception {
		// The server records the order from the encrypted p= parameters of the store URL and names
		// its id in the returned HTML.
		String page = new AeWapRequest(false).wapRequest(service.getStoreUrl("0.8"));
		Matcher m = Pattern.compile("Order (\\d+) placed for app 7, device device-1").matcher(page);
		// The page is the failure message, so a bad-request answer is visible when the pattern
		// does not match.
		assertTrue(page, m.find());
		return m.group(1);
	}

	@Test
	public void orderInfoListsThePlacedOrder() throws Exception {
		// With no arguments the server reads wap.properties by a path relative to the working
		// directory, so these tests need the project root as that directory.
		WapServer.main(new String[0]);
		try {
			String id = placeOrder();
			// The listing holds one line per order, with the 0.8 discount that placeOrder passed.
			assertTrue(service.getOrderInfo().contains("orderId=" + id + "&discount=0.8&sandbox=false\n"));
		} finally {
			WapServer.stop();
		}
		// This runs after stop, so the request cannot connect and GameService returns its fixed
		// error text.
		assertEquals("Not found host or no network", service.getOrderInfo());
	}

	@Test
	public void deleteOrdersRemovesThem() throws Exception {
		WapServer.main(new String[0]);
		try {
			String a = placeOrder(), b = placeOrder(), c = placeOrder();
			// The server answers with the number of listed ids it actually removed, so a single id
			// gives "deleted 1" and two ids give "deleted 2".
			assertEquals("deleted 1", service.deleteOrder(a));
			assertEquals("deleted 2", service.deleteOrders(new String[] { b, c }));
			// (?s) lets .* cross newlines, so matches() scans the whole multi-line listing. The
			// trailing & stops id 1 from matching a line for "orderId=12&".
			assertFalse(service.getOrderInfo().matches("(?s).*orderId=(" + a + "|" + b + "|" + c + ")&.*"));
		} finally {
			WapServer.stop();
		}
	}

	@Test
	public void showStoreOpensTheStoreUrlInTheBrowser() {
		service.showStore(Robolectric.buildActivity(Activity.class).setup().get(), "0.5");
		Intent browser = shadowOf(app).getNextStartedActivity();
		// The intent names the stock browser activity explicitly, not just a VIEW action.
		assertEquals("com.android.browser.BrowserActivity", browser.getComponent().getClassName());
		assertEquals(service.getStoreUrl("0.5"), browser.getDataString());
		assertTrue(browser.getDataString().startsWith("http://localhost:18567/wap/store?p="));
	}

	@Test
	public void commonUtilsReadsTheDevice() throws IOException {
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("00:11:22:33:44:55");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The colons are stripped: "00:11:22:33:44:55" becomes "001122334455".
		assertEquals("001122334455", CommonUtils.getLocalMacAddress(app));

		// The permission is granted before the device id is read.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("356938035643809");
		assertEquals("356938035643809", CommonUtils.getIMEI(app));
		assertEquals("356938035643809", CommonUtils.getPhoneID(app));
		shadowOf(phone).setDeviceId(null);
		assertEquals("001122334455", CommonUtils.getIMEI(app));
		shadowOf(wifi).setMacAddress(null);
		assertNull(CommonUtils.getIMEI(app));
		File wlan0 = new File("/sys/class/net/wlan0/address");
		// The expected value comes from this host's /sys file, so the check holds whether or not
		// wlan0 exists.
		assertEquals(wlan0.exists() ? new String(Files.readAllBytes(wlan0.toPath())).trim().replace(":", "") : null,
				CommonUtils.getMacNew());

		// The same package fails the check when installed with FLAG_SYSTEM and passes when
		// installed with no flags.
		LuckyFishingAndTest.install("com.norvolio.games.payments", ApplicationInfo.FLAG_SYSTEM, 8);
		assertFalse(CommonUtils.checkIABInstall(app));
		LuckyFishingAndTest.install("com.norvolio.games.payments", 0, 8);
		assertTrue(CommonUtils.checkIABInstall(app));

		// The country comes from the default locale: "DE" counts as supported and Antarctica
		// ("AQ") does not.
		Locale.setDefault(Locale.GERMANY);
		assertEquals("DE", CommonUtils.getPhoneCountry());
		assertTrue(CommonUtils.ckeckSupportIAB());
		Locale.setDefault(new Locale("en", "AQ"));
		assertFalse(CommonUtils.ckeckSupportIAB());
	}
}
