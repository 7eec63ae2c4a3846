/*
 * Robolectric tests for the chip shop. Each test opens the game, calls buyChips, starts the shop
 * from the intent it produced and waits for the billing threads. They run against a stub billing
 * service held in the static IInAppBillingService.Stub.service. Tests swap in PaidStore to make
 * purchases succeed, then check coin toasts, dialogs, the button layout, and the payments-app and
 * country checks.
 */
package com.norvolio.games.luckyfishing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.vending.billing.IInAppBillingService;
import com.prilerex.games.luckyfinshing.util.IABUtil;

import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BuyChipsForIABActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Play's billing service with purchases paid: set by the tests alone. */
	static class PaidStore extends IInAppBillingService.Store {
		@Override
		protected boolean paid() {
			return true;
		}
	}

	@Before
	public void unpaidStore() {
		// The field is static, so it is reset before every test; otherwise a PaidStore left by one
		// test would carry into the next.
		IInAppBillingService.Stub.service = new IInAppBillingService.Store();
	}

	/** The shop as the game's buyChips starts it, with billing set up and the inventory read. */
	private BuyChipsForIABActivity shop(float sale) throws Exception {
		// 0x20000 is GL ES 2.0 in the reqGlEsVersion format, the device level the game needs to
		// start.
		LuckyFishingAndTest.launch(app, 0x20000);
		LuckyFishingAnd.buyChips(sale);
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		BuyChipsForIABActivity shop = Robolectric.buildActivity(BuyChipsForIABActivity.class, intent).setup().get();
		// Waits for setup, the inventory query and any consume they start to finish.
		settle();
		return shop;
	}

	/** Runs the main looper until no billing thread is left. */
	private static void settle() throws Exception {
		// At most 500 rounds with 10 ms sleeps, about five seconds, before the test fails.
		for (int i = 0; i < 500; i++) {
			boolean busy = billingThreads();
			shadowOf(Looper.getMainLooper()).idle();
			// Both checks must be clear, because idling can run a posted callback that starts
			// another billing thread, such as an inventory result that leads to a consume.
			if (!busy && !billingThreads()) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("billing did not settle");
	}

	private static boolean billingThreads() {
		// Billing worker threads carry the name IabHelper, the tag IabHelper passes to new Thread.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("IabHelper"));
	}

	/** Clicks the coin button of that index and returns the buy intent that the click started. */
	private Intent click(BuyChipsForIABActivity shop, int coinButton) {
		ViewGroup layout = shop.findViewById(R.id.buy_chip_layout);
		// The coin buttons are the last six children; with 13 children, index 1 is child 8.
		layout.getChildAt(layout.getChildCount() - 6 + coinButton).performClick();
		return shadowOf(app).getNextStartedActivity();
	}

	private Intent paidAnswer(String sku) throws Exception {
		Bundle buy = IInAppBillingService.Stub.service.getBuyIntent(3, app.getPackageName(), sku, "inapp", "p");
		// The saved intent inside the PendingIntent is fed back to the shop as the purchase
		// screen's answer.
		return shadowOf((PendingIntent) buy.getParcelable("BUY_INTENT")).getSavedIntent();
	}

	@Test
	public void shopHasTwelveButtonsOnTheScaledGridAndTheSaleBadge() throws Exception {
		BuyChipsForIABActivity shop = shop(0.8f);
		ViewGroup layout = shop.findViewById(R.id.buy_chip_layout);
		assertEquals(13, layout.getChildCount());
		assertEquals(R.drawable.extra_20, shadowOf(layout.getChildAt(0).getBackground()).getCreatedFromResId());
		View buy1 = layout.getChildAt(1);
		int width = shop.getResources().getDisplayMetrics().widthPixels;
		// The left margin scales with screen width from an 800-pixel design: 800 px gives 210 and
		// 480 px gives 126.
		assertEquals((int) (width * 210 / 800.0), ((RelativeLayout.LayoutParams) buy1.getLayoutParams()).leftMargin);
		long now = SystemClock.uptimeMillis();
		buy1.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.shop_btn_buy_on_1, shadowOf(buy1.getBackground()).getCreatedFromResId());
	}

	@Test
	public void setupConsumesAndCreditsAnOwnedPurchaseOfTheCurrentProduct() throws Exception {
		IInAppBillingService.Stub.service = new PaidStore();
		// The purchase made here is already owned when the shop starts, so setup consumes it,
		// shows the coins toast and leaves nothing owned.
		paidAnswer("android.test.purchased");
		shop(1f);
		assertEquals("Purchase succeed! You got 100 coins.", ShadowToast.getTextOfLatestToast());
		assertTrue(IInAppBillingService.Stub.service.getPurchases(3, app.getPackageName(), "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
	}

	@Test
	public void unpaidPurchaseGivesNoCoins() throws Exception {
		BuyChipsForIABActivity shop = shop(1f);
		Intent answer = click(shop, 1);
		// The unpaid stub's answer, fed back, brings no toast, and the wait dialog is closed.
		shadowOf(shop).receiveResult(answer, Activity.RESULT_OK, answer);
		settle();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void paidPurchaseIsConsumedOnceAndCreditedWithTheGift() throws Exception {
		IInAppBillingService.Stub.service = new PaidStore();
		BuyChipsForIABActivity shop = shop(0.8f);
		Intent answer = click(shop, 1);
		shadowOf(shop).receiveResult(answer, Activity.RESULT_OK, answer);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		settle();
		assertEquals("Purchase succeed! You got 840 coins (140 coins as a gift).", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Feeding the same answer in again counts as a failure, since that purchase was already
		// consumed.
		shadowOf(shop).receiveResult(answer, Activity.RESULT_OK, answer);
		settle();
		assertEquals(app.getString(R.string.pay_purchase_failed), ShadowToast.getTextOfLatestToast());

		ShadowToast.reset();
		// Request code 1 with null data is also reported as a failure.
		shop.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(app.getString(R.string.pay_purchase_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clickWhileBillingIsBusyShowsTheNoSupportDialog() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.UK);
		try {
			BuyChipsForIABActivity shop = shop(1f);
			// The first click leaves its purchase flow open, so the second meets busy billing and
			// the no-support dialog appears.
			click(shop, 0);
			click(shop, 2);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			String url = shadowOf(app).getNextStartedActivity().getDataString();
			// The UK default locale shows up as hl=en and dl=gb in the help page URL.
			assertTrue(url, url.endsWith("answer=1050566&hl=en&dl=gb"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void waitDialogTimesOutWhenTheAnswerIsForAnotherProduct() throws Exception {
		IInAppBillingService.Stub.service = new PaidStore();
		BuyChipsForIABActivity shop = shop(1f);
		Intent other = paidAnswer("com.norvolio.fish.380");
		shadowOf(shop).receiveResult(click(shop, 1), Activity.RESULT_OK, other);
		settle();
		// An answer for another sku leaves the wait dialog up after billing settles.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(shop.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// After 30 s of looper time the wait ends with a timeout toast and the dialog closes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("Connection time out!", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void iabUtilChecksThePaymentsAppAndCountry() {
		// Without the payments app both checks fail; version 7 counts as installed but not new,
		// and version 8 as new.
		assertFalse(IABUtil.checkIABInstall(app));
		assertFalse(IABUtil.checkIABNewVersion(app));
		LuckyFishingAndTest.install("com.norvolio.games.payments", 0, 7);
		assertTrue(IABUtil.checkIABInstall(app));
		assertFalse(IABUtil.checkIABNewVersion(app));
		LuckyFishingAndTest.install("com.norvolio.games.payments", 0, 8);
		assertTrue(IABUtil.checkIABNewVersion(app));
		Locale.setDefault(Locale.US);
		assertTrue(IABUtil.checkSupportIAB());
	}
}
