package com.welsara.kk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.welsara.stub.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * For the VIP tests (package com.welsara.kk for the record tab's members): the app from its launcher
 * with the maker's server stand-in behind the JVM proxy.
 */
public class VipHost {
	public static StubServer stub;

	/** Clears the login state a previous test left in the app's statics and starts the stand-in. */
	public static void start() throws IOException {
		AppState.isLoggedIn = false;
		AppState.userId = 0;
		AppState.openId = AppState.userName = AppState.userToken = AppState.alipayConfig = "";
		AppState.vipCode = 1;
		AppState.vipSalt = AppState.vipOffset = 0;
		AppState.idleTime = 2;
		AppState.frameIndex = AppState.sessionCount = 0;
		AppState.planPrice = 40;
		AppState.saveStorage = 0;
		AppState.loginHandler = AppState.vipHandler = null;
		MainActivity.statusPolling = false;
		VipActivity.defaultMonths = 3;
		stub = StubServer.start(0, new File("stubs/data"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(stub.port()));
	}

	/** The app from its launcher, as a phone's launcher starts it. */
	public static ActivityController<KKTabActivity> launch() {
		return Robolectric.buildActivity(KKTabActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
	}

	public static void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		stub.stop();
	}

	public static MainActivity recordTab(ActivityController<KKTabActivity> tabs) {
		return (MainActivity) tabs.get().getCurrentActivity();
	}

	public static int pollMillis(ActivityController<KKTabActivity> tabs) {
		return recordTab(tabs).statusPollMillis;
	}

	/** Whether the record tab has its process exit (message 3) pending; takes it off, as it would end the test JVM. */
	public static boolean takeExit(ActivityController<KKTabActivity> tabs) {
		boolean pending = recordTab(tabs).handler.hasMessages(3);
		recordTab(tabs).handler.removeMessages(3);
		return pending;
	}

	/** Runs the main looper until the condition holds: the app's requests run on threads of their own. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("the app's request got no answer");
	}

	/** The activity that from started next, checked to be a type, and started from that intent. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** A phone's request to the login server: cmd 100 logs the user in, 101 asks whether that phone still is. */
	public static String loginServer(int cmd, String openid, String device) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + stub.port() + "/app/server/pay/login_server.php").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("cmd=" + cmd + "&uid=0&openid=" + openid + "&deviceid=" + device + "&version=1&v1=1&v2=1").getBytes(StandardCharsets.UTF_8));
		}
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
