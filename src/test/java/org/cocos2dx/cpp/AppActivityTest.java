/*
 * Runs the launcher activity from create to destroy with the simulated store installed. It checks
 * that every plug-in starts and that billing is released afterwards.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.cocos2dx.help.plugin.DreamPub;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The start: the launcher activity through its whole lifecycle, with the store installed. */
public class AppActivityTest extends PluginTest {
	@Test
	public void startsRunsAndReleasesThePlugins() {
		installStore();
		ActivityController<AppActivity> controller = launch();
		// Billing is ready by the end of launch because the service connected before resume.
		assertTrue(DreamPub._pay.is_ready);
		assertEquals("vipcancel", AppActivity.is_buy_id);
		assertNotNull(DreamPub._facebook);
		assertNotNull(DreamPub._leaderboard.mHelper);

		controller.pause().stop().destroy();
		assertNull(DreamPub._pay.mHelper);
		// Destroying unbinds the billing service exactly once.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
