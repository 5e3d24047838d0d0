/*
 * Drives the Facebook plug-in through simulated login and game-request screens. Each test starts
 * from a freshly launched game and reads the plug-in's saved state from the pub_config_1
 * preferences. Profile pictures come from a local HTTP server, and the test checks where the file
 * is cached.
 */
package org.cocos2dx.help.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.PluginTest;
import org.junit.Before;
import org.junit.Test;

public class PubFacebookTest extends PluginTest {
	AppActivity activity;
	PubFacebook facebook;
	SharedPreferences config;

	@Before
	public void launchGame() {
		activity = launch().get();
		facebook = DreamPub._facebook;
		config = activity.getSharedPreferences("pub_config_1", Activity.MODE_PRIVATE);
	}

	void loginScreen(int resultCode, String userId, String pictureUrl) {
		// A null user id sends no data, as a cancelled screen would.
		answer(activity, "com.facebook.LOGIN", resultCode, userId == null ? null : LoginManager.loginResult(userId, "token-1", pictureUrl));
	}

	@Test
	public void loginSavesUserAndCachesPictureForTheNextRun() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system pick a free port, which is then read back into the picture URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pic.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			facebook.of_login();
			loginScreen(Activity.RESULT_OK, "1001", "http://127.0.0.1:" + server.getAddress().getPort() + "/pic.png");
			assertEquals(1, facebook.ii_login_state);
			assertEquals("token-1 1001", config.getString("facebook_current_token", "") + " " + config.getString("facebook_current_user_id", ""));
			// The picture downloads in the background, so the test polls until the cached file is
			// reported.
			idleUntil(() -> !facebook.of_get_user_pic().isEmpty());
			// A new instance finds the cached file, the path a later run would use.
			assertEquals(activity.getCacheDir() + "/facebook_1001.png", new PubFacebook(activity).is_user_pic_path_local);
		} finally {
			// Stopped in finally so a failed assertion does not leave the port open.
			server.stop(0);
		}
	}

	@Test
	public void cancelledLoginDropsQueuedInvite() {
		facebook.of_invite();
		// Inviting while logged out opens login first; cancelling sets state 3 and drops the
		// queued invite.
		loginScreen(Activity.RESULT_CANCELED, null, null);
		assertEquals(3, facebook.ii_login_state);
		assertFalse(facebook.ib_need_invite_when_logined);
	}

	@Test
	public void inviteWhenLoggedOutLogsInFirstThenShowsDialogOnce() {
		facebook.of_invite();
		loginScreen(Activity.RESULT_OK, "1001", null);
		assertEquals("Come play this level with me.",
				answer(activity, "com.facebook.GAME_REQUEST", Activity.RESULT_OK, null).getStringExtra("message"));
		// After the invite dialog, nothing else is waiting, so the invite is shown only once.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void logoutClearsAndSaves() {
		facebook.of_login();
		loginScreen(Activity.RESULT_OK, "1001", null);
		facebook.of_logout();
		assertEquals(0, facebook.of_is_logining());
		// Concatenation proves both values are stored as empty strings; a missing key would return
		// null and add the word null.
		assertEquals("", config.getString("facebook_current_token", null) + config.getString("facebook_current_user_id", null));
	}

	@Test
	public void loggedInOnlyWithUnexpiredTokenOfAUser() {
		long later = System.currentTimeMillis() + 60000;
		assertEquals(0, facebook.of_is_logining());
		// A token that expired a millisecond ago still counts as logged out.
		AccessToken.setCurrentAccessToken(new AccessToken("t", "1001", System.currentTimeMillis() - 1));
		assertEquals(0, facebook.of_is_logining());
		AccessToken.setCurrentAccessToken(new AccessToken("t", "1001", later));
		assertEquals(1, facebook.of_is_logining());
	}

	@Test
	public void userPicIsOnlyAFileOfOver100Bytes() throws Exception {
		File file = new File(activity.getCacheDir(), "facebook_1001.png");
		facebook.is_user_pic_path_local = file.getPath();
		assertEquals("", facebook.of_get_user_pic());
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[100]);
			// Exactly 100 bytes is still too small to count as a picture.
			assertEquals("", facebook.of_get_user_pic());
			out.write(1);
		}
		// The 101st byte, written before the stream closed, makes the file count.
		assertEquals(file.getPath(), facebook.of_get_user_pic());
	}
}
