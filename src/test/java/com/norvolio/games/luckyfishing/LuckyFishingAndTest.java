/*
 * Robolectric tests for the main game activity. They cover the launch layout and screen flags,
 * banner placement and retries, and the static bridge methods for the interstitial, URLs,
 * vibration, shop, checks, contact mail and installed apps. start and launch drive the activity
 * from the launcher intent on a device with a chosen GL ES version, setOnline swaps the active
 * network, and install adds fake packages. launch and install also serve
 * BuyChipsForIABActivityTest. The default locale is restored after each test, since several tests
 * change it.
 */
package com.norvolio.games.luckyfishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.time.Duration;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LuckyFishingAndTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured at construction, before any test changes it.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** Starts the game as Android does, from its launcher intent, on a device with that GL ES. */
	static ActivityController<LuckyFishingAnd> start(Application app, int glEsVersion) {
		ConfigurationInfo info = new ConfigurationInfo();
		info.reqGlEsVersion = glEsVersion;
		// The device configuration must be set before create, since the GL ES check runs in
		// onCreate.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(info);
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Only create runs, so callers can inspect or destroy an activity that finished early.
		return Robolectric.buildActivity(LuckyFishingAnd.class, launcher).create();
	}

	static LuckyFishingAnd launch(Application app, int glEsVersion) {
		// Runs the rest of the lifecycle up to visible, as in a normal launch.
		return start(app, glEsVersion).start().postCreate(null).resume().visible().get();
	}

	static void setOnline(Application app, boolean online) {
		// A connected Wi-Fi network stands for online; null, meaning no active network, stands for
		// offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static AdView banner(LuckyFishingAnd game) {
		ViewGroup rl = game.findViewById(R.id.rl_ad_except);
		// Searches the ad layout's direct children for the banner and fails if none is an AdView.
		for (int i = 0; i < rl.getChildCount(); i++) {
			if (rl.getChildAt(i) instanceof AdView) {
				return (AdView) rl.getChildAt(i);
			}
		}
		throw new AssertionError("no banner");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void launchShowsTheGameInsideTheAdLayout() {
		LuckyFishingAnd game = launch(app, 0x20000);
		Cocos2dxGLSurfaceView gl = game.findViewById(R.id.game_gl_surfaceview);
		RelativeLayout rl = game.findViewById(R.id.rl_ad_except);
		// The GL view sits in an intermediate container that is itself a child of the ad layout.
		assertSame(rl, ((View) gl.getParent()).getParent());
		assertTrue(gl.getCocos2dxRenderer() != null);
		assertSame(game.findViewById(R.id.textField), gl.getTextField());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(View.VISIBLE, banner(game).getVisibility());
		// A connectivity receiver is registered at launch; the GL ES test checks that destroy
		// removes it.
		assertFalse(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
	}

	@Test
	public void withoutGlEs2TheGameFinishesAndDestroyUnregisters() {
		// without GL ES 2.0 the activity finishes in onCreate, so Android goes on to destroy it
		ActivityController<LuckyFishingAnd> controller = start(app, 0x10000);
		assertTrue(controller.get().isFinishing());
		controller.destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
	}

	@Test
	public void bannerRetriesWhileOnlineAndOnReconnect() {
		LuckyFishingAnd game = launch(app, 0x20000);
		AdView ad = banner(game);
		// the load fails while the game still believes it is online: asked again 60 s later
		setOnline(app, false);
		CocosBaseActivity.setAdStates(0);
		game.loadAdInfo();
		idle();
		setOnline(app, true);
		// At 59 s no retry has run, so the banner stays hidden; one more second brings the retry
		// and a loaded, visible banner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(View.GONE, ad.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, ad.getVisibility());

		// offline at start: no retry, but a reconnect asks again
		setOnline(app, false);
		game = launch(app, 0x20000);
		ad = banner(game);
		setOnline(app, true);
		// Two minutes pass with no retry, since the failure happened offline.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertEquals(View.GONE, ad.getVisibility());
		// The connectivity broadcast is what triggers the new request.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(View.VISIBLE, ad.getVisibility());
	}

	@Test
	public void setADStatesPlacesOrHidesTheBanner() {
		AdView ad = banner(launch(app, 0x20000));
		// Each row is a setADStates value and the two layout rules it must set: 1 bottom centre, 2
		// top left, 3 top centre.
		int[][] expected = { { 1, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_HORIZONTAL },
				{ 2, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_LEFT },
				{ 3, RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL } };
		for (int[] e : expected) {
			// State 0 hides the banner before each placement, so each row also checks the hide.
			LuckyFishingAnd.setADStates(0);
			idle();
			assertEquals(View.GONE, ad.getVisibility());
			LuckyFishingAnd.setADStates(e[0]);
			idle();
			// getRules is indexed by rule verb; a non-zero entry means the rule is set.
			int[] rules = ((RelativeLayout.LayoutParams) ad.getLayoutParams()).getRules();
			assertTrue(rules[e[1]] != 0 && rules[e[2]] != 0);
			assertEquals(View.VISIBLE, ad.getVisibility());
		}
	}

	@Test
	public void showInterAdShowsTheLoadedInterstitial() {
		launch(app, 0x20000);
		LuckyFishingAnd.showInterAd();
		idle();
		// The loaded interstitial appears as the latest dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void openURLOpensTheUrlAndDropsAnEmptyOne() {
		launch(app, 0x20000);
		LuckyFishingAnd.openURL("");
		idle();
		assertNull(shadowOf(app).getNextStartedActivity());
		LuckyFishingAnd.openURL("http://localhost/more");
		idle();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://localhost/more", view.getDataString());
	}

	@Test
	public void shakeVibrates200ms() {
		launch(app, 0x20000);
		LuckyFishingAnd.shake();
		assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void buyChipsOpensTheShopOnlineWithTheSaleKeptInRange() {
		launch(app, 0x20000);
		LuckyFishingAnd.buyChips(0.8f);
		idle();
		Intent shop = shadowOf(app).getNextStartedActivity();
		assertEquals(BuyChipsForIABActivity.class.getName(), shop.getComponent().getClassName());
		// The sale reaches the shop as the IAB_BUY_SALE float extra.
		assertEquals(0.8f, shop.getFloatExtra("IAB_BUY_SALE", 0), 0);
		LuckyFishingAnd.buyChips(1.5f);
		idle();
		// A sale above 1, here 1.5, arrives as 1.
		assertEquals(1f, shadowOf(app).getNextStartedActivity().getFloatExtra("IAB_BUY_SALE", 0), 0);

		setOnline(app, false);
		LuckyFishingAnd.buyChips(0.8f);
		idle();
		// Offline, no shop starts and the can_not_to_server toast appears.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(app.getString(R.string.can_not_to_server), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checksReportOneOrZero() {
		launch(app, 0x20000);
		Locale.setDefault(Locale.US);
		assertEquals(1, LuckyFishingAnd.checkSupportIAB());
		// A country outside the supported list, here AQ, gives 0.
		Locale.setDefault(new Locale("en", "AQ"));
		assertEquals(0, LuckyFishingAnd.checkSupportIAB());
		assertEquals(1, LuckyFishingAnd.checkCon());
		setOnline(app, false);
		// With no active network, checkCon reports 0.
		assertEquals(0, LuckyFishingAnd.checkCon());
	}

	@Test
	public void contactUsOffersEmailWithTheVersion() {
		launch(app, 0x20000);
		assertEquals("1.0.1", LuckyFishingAnd.getVersion());
		LuckyFishingAnd.contactUs();
		idle();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		// The subject carries the version that getVersion reads.
		assertEquals("AE Jewels V1.0.1", email.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void installedAppListHasUserNorvolioPackages() {
		launch(app, 0x20000);
		install("com.norvolio.games.payments", 0, 1);
		// The list leaves out both a system-flagged package and an unrelated one; a listed name is
		// followed by '#'.
		install("com.norvolio.system", ApplicationInfo.FLAG_SYSTEM, 1);
		install("com.other.game", 0, 1);
		String list = LuckyFishingAnd.getInstalledAppList();
		assertTrue(list, list.contains("com.norvolio.games.payments#"));
		assertFalse(list, list.contains("com.norvolio.system") || list.contains("com.other.game"));
	}

	/**
	 * Registers a fake package with the shadow package manager; flags such as FLAG_SYSTEM and
	 * versionCode let tests stand in system apps or payment-app versions.
	 */
	public static void install(String name, int flags, int versionCode) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.versionCode = versionCode;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		info.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}
}
