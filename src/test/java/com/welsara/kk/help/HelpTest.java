/*
 * Robolectric tests of the help screens: the help page's back button, the customer-service choice,
 * posting feedback, the common feedback page and the crash report task. Tests that reach the
 * network point the JVM HTTP proxy at a StubServer through SupportStub.start, or at a closed port
 * through SupportStub.down. tearDown clears the proxy properties and stops any server afterwards.
 * The feedback tests reach FeedbackActivity the way a user does, through the help screen's dialog.
 * They then block on the activity's feedbackTask and idle the main looper, so the result posted
 * back to the UI has been applied before anything is checked.
 */
package com.welsara.kk.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.welsara.kk.AppState;
import com.welsara.kk.CommonFeedbackActivity;
import com.welsara.kk.R;
import com.welsara.stub.StubServer;
import com.welsara.stub.SupportService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	/**
	 * Gives the crash report test a throwaway folder to use as AppState.storageDir.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Stays null in tests that never start a server; SupportStub.stop skips stopping it then.
	 */
	StubServer stub;

	/**
	 * Runs even after a failed test, so proxy properties set here, including the closed port from
	 * down(), never route a later test's requests.
	 */
	@After
	public void tearDown() {
		SupportStub.stop(stub);
	}

	/**
	 * setup() takes the activity through create, start and resume, so the help page's first load
	 * has already been issued when this returns.
	 */
	static HelpActivity help() {
		return Robolectric.buildActivity(HelpActivity.class).setup().get();
	}

	/** Help's feedback -> dialog -> message opens FeedbackActivity, which is then started from that intent. */
	static FeedbackActivity feedback() {
		HelpActivity help = help();
		help.findViewById(R.id.textview_help_feedback).performClick();
		// Robolectric records the help screen's startActivity call instead of launching anything,
		// so the recorded intent is fetched next and used to build the activity, which keeps its
		// extras.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.layout_message).performClick();
		Intent started = shadowOf(help).getNextStartedActivity();
		return Robolectric.buildActivity(FeedbackActivity.class, started).setup().get();
	}

	/** The request of an image in a page, which a page load makes beside the page's own. */
	public static WebResourceRequest imageRequest() {
		// isForMainFrame returning false is what makes this a request for part of a page. The help
		// and privacy tests pass it to onReceivedError and expect the page to stay loaded.
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse("http://www.app-vendor.example/app/help/logo.png"); }
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return Map.of(); }
		};
	}

	@Test
	public void helpPageLoadsAndBackGoesBackThenCloses() {
		HelpActivity help = help();
		WebView web = help.findViewById(R.id.webView_help);
		ShadowWebView page = shadowOf(web);
		assertEquals("http://www.app-vendor.example/app/help/help.php", page.getLastLoadedUrl());
		// Two history entries make canGoBack true, so the first back click has a page to return
		// to.
		page.pushEntryToHistory(page.getLastLoadedUrl()); // the page loads, then a link in it
		page.pushEntryToHistory("http://www.app-vendor.example/app/help/q1.php");
		page.getWebViewClient().onReceivedError(web, imageRequest(), null); // an image of the page fails: the page stays
		assertEquals("http://www.app-vendor.example/app/help/help.php", page.getLastLoadedUrl());
		// The first click goes back once without finishing; the second click finishes the screen
		// instead of calling goBack again.
		help.findViewById(R.id.imageview_help_back).performClick();
		assertEquals(1, page.getGoBackInvocations());
		assertFalse(help.isFinishing());
		help.findViewById(R.id.imageview_help_back).performClick();
		assertTrue(help.isFinishing());

		HelpActivity failed = help();
		WebView failedWeb = failed.findViewById(R.id.webView_help);
		shadowOf(failedWeb).pushEntryToHistory("http://www.app-vendor.example/app/help/help.php");
		shadowOf(failedWeb).pushEntryToHistory("http://www.app-vendor.example/app/help/q1.php");
		// A main-frame error, reported through the four-argument callback with code -2, leaves the
		// last loaded URL empty. Back then finishes at once even though the history holds two
		// entries.
		shadowOf(failedWeb).getWebViewClient().onReceivedError(failedWeb, -2, "net error", "http://www.app-vendor.example/app/help/q1.php");
		assertEquals("", shadowOf(failedWeb).getLastLoadedUrl());
		failed.findViewById(R.id.imageview_help_back).performClick();
		assertEquals(0, shadowOf(failedWeb).getGoBackInvocations());
		assertTrue(failed.isFinishing());
	}

	@Test
	public void customerServiceOpensQqChatOrTheStoreWithoutQq() {
		HelpActivity help = help();
		help.findViewById(R.id.textview_help_feedback).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Without the QQ package installed, the row closes the dialog, shows the not-installed
		// toast and falls back to a web page. Once the package is installed, the same row starts a
		// chat URI instead.
		dialog.findViewById(R.id.layout_kefu).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(help.getString(R.string.qq_not_installed_tip), ShadowToast.getTextOfLatestToast());
		assertEquals("cftweb.3g.qq.com", shadowOf(help).getNextStartedActivity().getData().getHost());

		PackageInfo qq = new PackageInfo();
		qq.packageName = "com.tencent.mobileqq";
		shadowOf(help.getPackageManager()).installPackage(qq);
		help.findViewById(R.id.textview_help_feedback).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.layout_kefu).performClick();
		assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=123456789", shadowOf(help).getNextStartedActivity().getDataString());
	}

	/**
	 * Fills both fields and submits, then waits up to 20 seconds on the background task; get
	 * throws TimeoutException past that. Idling the looper runs the result posted to the UI.
	 * Joining the two success texts with "|" lets one assertEquals check both.
	 */
	static String commit(FeedbackActivity activity, String desc, String contact) throws Exception {
		((EditText) activity.findViewById(R.id.editText_feedback_desc)).setText(desc);
		((EditText) activity.findViewById(R.id.editText_feedback_contact)).setText(contact);
		activity.findViewById(R.id.button_feedback_commit).performClick();
		activity.feedbackTask.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) activity.findViewById(R.id.textview_feedback_success)).getText() + "|"
				+ ((TextView) activity.findViewById(R.id.textview_feedback_success_desc)).getText();
	}

	@Test
	public void feedbackIsPostedAndTheSuccessPageShows() throws Exception {
		stub = SupportStub.start(new File("stubs/data"));
		FeedbackActivity activity = feedback();
		// With an empty description the screen only shows a toast and never creates feedbackTask,
		// so no request reaches the server.
		activity.findViewById(R.id.button_feedback_commit).performClick();
		assertEquals("请输入问题描述再提交！", ShadowToast.getTextOfLatestToast());
		assertEquals(null, activity.feedbackTask);

		AppState.isLoggedIn = false;
		assertEquals(activity.getString(R.string.text_feedback_success) + "|" + activity.getString(R.string.text_feedback_success_desc),
				commit(activity, "录屏没有声音", "qq 12345"));
		// SupportService keeps the form fields of each request per script name; entry 0 is this
		// test's only post.
		Map<String, String> sent = SupportService.received("feed.php").get(0);
		assertEquals("录屏没有声音", sent.get("xfeedback"));
		assertEquals("qq 12345", sent.get("contact"));
		assertEquals(AppState.deviceId, sent.get("uniqueID"));
		activity.findViewById(R.id.imageview_feedback_ok_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void feedbackShowsTheErrorWhenTheServerIsDown() throws Exception {
		// With the proxy on a closed port, the failure page shows its title, the separator and an
		// error line that quotes the connection-refused message.
		SupportStub.down();
		String shown = commit(feedback(), "闪退", "");
		assertTrue(shown, shown.startsWith("提交失败|错误：Connection refused"));
	}

	@Test
	public void commonFeedbackShowsItsTextAndBackCloses() {
		CommonFeedbackActivity activity = Robolectric.buildActivity(CommonFeedbackActivity.class).setup().get();
		assertEquals(activity.getString(R.string.common_feedback),
				((TextView) activity.findViewById(R.id.tv_commonfeedback)).getText().toString());
		activity.findViewById(R.id.imageview_common_feedback_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@SuppressWarnings("unchecked")
	static Object crashReport(String... inputs) throws Exception {
		// The task is loaded by name and its no-argument constructor is opened with setAccessible,
		// because it cannot be reached from this package. The cast to Object[] passes the strings
		// as the whole params array rather than as one element.
		Constructor<?> c = Class.forName("com.welsara.kk.CrashReportTask").getDeclaredConstructor();
		c.setAccessible(true);
		return ((AsyncTask<Object, Object, Object>) c.newInstance()).execute((Object[]) inputs).get(20, TimeUnit.SECONDS);
	}

	@Test
	public void crashReportPostsDeviceDataAndMemoryLogsOrGivesTheError() throws Exception {
		File logs = tmp.newFolder("logs");
		// The task reads the memory log from this folder; file "1" holds the text expected back as
		// meminfo.
		AppState.storageDir = logs.getPath();
		Files.write(new File(logs, "1").toPath(), "mem one".getBytes());
		stub = SupportStub.start(new File("stubs/data"));
		assertEquals("success", crashReport("崩溃了", "device-1"));
		Map<String, String> sent = SupportService.received("crash2.php").get(0);
		assertEquals("崩溃了", sent.get("feedback"));
		assertEquals("device-1", sent.get("uniqueID"));
		assertEquals("mem one", sent.get("meminfo"));

		SupportStub.down();
		// When the connection fails, get still returns normally, and the result is the exception's
		// message instead of "success".
		assertTrue(String.valueOf(crashReport("x", "y")).startsWith("Connection refused"));
	}
}
