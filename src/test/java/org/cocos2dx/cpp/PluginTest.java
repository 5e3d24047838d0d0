/*
 * Base for the Robolectric tests. It resets the static state the app and its libraries keep, and
 * installs the simulated billing store. It launches the activity so the billing service connects
 * before resume. It also waits for background work by polling the main looper.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.android.vending.billing.StoreBillingService;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public abstract class PluginTest {
	protected Application app = RuntimeEnvironment.getApplication();

	/**
	 * Static fields survive between tests in one JVM, so the purchase fields and every library
	 * recording are cleared before each test.
	 */
	@Before
	public void resetStandIns() {
		AppActivity.is_buy_id = "";
		AppActivity.ii_buy_state = 0;
		Adjust.trackedEvents.clear();
		GameAnalytics.businessEvents.clear();
		Games.Leaderboards.submitted.clear();
		Games.Leaderboards.best.clear();
		GoogleApiClient.setSignedInAccount(null);
		AccessToken.setCurrentAccessToken(null);
		GraphRequest.pictures.clear();
	}

	protected StoreBillingService installStore() {
		StoreBillingService store = new StoreBillingService(app);
		// The store is bound only for the exact intent IabHelper.startSetup builds: the BIND
		// action with the Play Store package.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}

	/** The billing service connects before the activity resumes, as it may on a device. */
	protected static ActivityController<AppActivity> launch() {
		ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).create();
		// Idling between create and start delivers the service connection before the activity
		// resumes.
		idle();
		return controller.start().postCreate(null).resume().visible();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static Intent answer(Activity activity, String action, int resultCode, Intent data) {
		// Fails the test if the next screen started for a result has another action; then delivers
		// the result and runs posted main-thread work.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		idle();
		return started.intent;
	}

	protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Work on other threads needs real time, so the main looper is idled every 10 ms for up to
		// five seconds before the assertion fails with timed out.
		for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10))
			idle();
		assertTrue("timed out", done.getAsBoolean());
	}
}
