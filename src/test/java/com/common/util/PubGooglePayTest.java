/*
 * Checks the billing plug-in against a simulated store. Purchases are signed with a key pair made
 * for the test run, so the app's own key rejects them. behindTheCheck rebuilds the plug-in's
 * helper with the test key and reruns its setup listener, so verified purchases can be rewarded,
 * consumed, or kept as subscriptions. verifyPurchase is also tested directly.
 */
package com.common.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.vending.billing.StoreBillingService;
import com.gameanalytics.sdk.GameAnalytics;

import java.lang.reflect.Field;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.PluginTest;
import org.cocos2dx.help.plugin.DreamPub;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The app's key stays in force; a test that needs a purchase to pass begins behind the check. */
public class PubGooglePayTest extends PluginTest {
	/**
	 * COINS is not in PubAdjust's table, so it records no revenue event; the VIP SKUs are listed.
	 */
	static final String VIP_1 = "g7_cpba1705002.vip_1.0199", VIP_4 = "g7_cpba1705002.vip_4.2499", COINS = "coins_100";
	static KeyPair testKeys;
	static String testKey;

	@BeforeClass
	public static void makeTestKeys() throws Exception {
		// One fresh RSA pair per test class; the public key is X.509-encoded Base64, the format
		// verifyPurchase decodes.
		testKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		testKey = Base64.encodeToString(testKeys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	/**
	 * Signs the same way verifyPurchase checks: SHA1withRSA over the UTF-8 bytes, Base64 without
	 * line breaks.
	 */
	static String sign(String data) throws Exception {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(testKeys.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}

	static String json(String sku, String token) {
		// The order id is GPA. plus the token, so token t1 gives GPA.t1 in the Adjust assertion.
		return "{\"orderId\":\"GPA." + token + "\",\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
	}

	static Intent pay(StoreBillingService store, String type, String sku, String token) throws Exception {
		// The JSON is built twice but is identical both times, so the signature covers the exact
		// data that is sent.
		return store.pay(type, json(sku, token), sign(json(sku, token)));
	}

	/** PubGooglePay's setup again, with the test's key. */
	static void behindTheCheck(Activity activity) throws Exception {
		PubGooglePay pay = DreamPub._pay;
		// Releases the old helper first; local_inventory is then cleared so the wait below ends
		// only when the new setup has stored its own inventory.
		pay.onDestroy();
		pay.local_inventory = null;
		pay.mHelper = new IabHelper(activity, testKey);
		// The setup listener is read through reflection with access forced, so the plug-in's own
		// handling runs with the replaced helper.
		Field setup = PubGooglePay.class.getDeclaredField("listener_setup");
		setup.setAccessible(true);
		pay.mHelper.startSetup((IabHelper.OnIabSetupFinishedListener) setup.get(pay));
		idleUntil(() -> pay.local_inventory != null);
	}

	static void finishPurchase(Activity activity, int resultCode, Intent data) {
		// Reuses the request code of the last purchase screen started, so handleActivityResult
		// accepts the result.
		shadowOf(activity).callOnActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode, resultCode, data);
	}

	@Test
	public void setupConsumesOwnedItemsKeepsSubscriptionsAndResumeReportsThem() throws Exception {
		StoreBillingService store = installStore();
		pay(store, "inapp", COINS, "t1");
		pay(store, "subs", VIP_4, "t2");
		ActivityController<AppActivity> controller = launch();
		// Setup under the app's key did not consume the coins, because their signature was
		// refused.
		assertTrue(store.owns(COINS)); // the app's key refuses the test's signatures
		assertEquals("vipcancel", AppActivity.is_buy_id);
		behindTheCheck(controller.get());
		// With the test key, setup consumes the one-time item; the subscription is kept.
		idleUntil(() -> !store.owns(COINS));
		assertTrue(store.owns(VIP_4));
		controller.pause().resume();
		// A pause and resume queries again and reports the owned subscription.
		assertEquals("query_vip4", AppActivity.is_buy_id);
	}

	@Test
	public void buyBeforeBillingIsReadyFails() {
		launch();
		// No store is installed, so setup never succeeded and the buy fails at once.
		DreamPub._pay.of_buy(COINS);
		assertEquals(2, AppActivity.ii_buy_state);
	}

	@Test
	public void cancelledOrUnverifiedPurchaseFails() throws Exception {
		StoreBillingService store = installStore();
		AppActivity activity = launch().get();
		DreamPub._pay.of_buy(COINS);
		finishPurchase(activity, Activity.RESULT_CANCELED, null);
		assertEquals(2, AppActivity.ii_buy_state);
		// Reset so the second assertion cannot pass on the first purchase's leftover state.
		AppActivity.ii_buy_state = 0;
		DreamPub._pay.of_buy(COINS);
		// Signed with the test key while the app's key is in force, so verification fails and the
		// buy counts as failed.
		finishPurchase(activity, Activity.RESULT_OK, pay(store, "inapp", COINS, "t1"));
		assertEquals(2, AppActivity.ii_buy_state);
	}

	@Test
	public void verifiedPurchaseIsRewardedAndConsumedUnlessSubscription() throws Exception {
		StoreBillingService store = installStore();
		AppActivity activity = launch().get();
		behindTheCheck(activity);
		DreamPub._pay.of_buy(VIP_1);
		finishPurchase(activity, Activity.RESULT_OK, pay(store, "subs", VIP_1, "t1"));
		assertEquals(VIP_1, AppActivity.is_buy_id);
		// A VIP purchase also turns the noad flag on.
		assertTrue(activity.getSharedPreferences("pub_config_1", 0).getBoolean("noad", false));
		AdjustEvent event = Adjust.trackedEvents.get(0);
		assertEquals("1.99 USD GPA.t1", event.revenue + " " + event.currency + " " + event.orderId);
		// The business event carries the price in cents, 199 for 1.99.
		assertEquals("[USD 199 MONEY " + VIP_1 + " BUY google_play]", GameAnalytics.businessEvents.toString());

		DreamPub._pay.of_buy(COINS);
		finishPurchase(activity, Activity.RESULT_OK, pay(store, "inapp", COINS, "t2"));
		assertEquals(COINS, AppActivity.is_buy_id);
		// The one-time item is consumed on a worker thread, hence the polling; the subscription
		// stays owned.
		idleUntil(() -> !store.owns(COINS));
		assertTrue(store.owns(VIP_1));
	}

	@Test
	public void verifyPurchaseAcceptsOnlyTheKeysSignatureOverTheData() throws Exception {
		String data = json(COINS, "t1");
		assertTrue(IabHelper.verifyPurchase(testKey, data, sign(data)));
		// A signature over other data fails, as does an empty one, and neither throws.
		assertFalse(IabHelper.verifyPurchase(testKey, data.replace(COINS, VIP_1), sign(data)));
		assertFalse(IabHelper.verifyPurchase(testKey, data, ""));
	}
}
