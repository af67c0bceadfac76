/*
 * Robolectric tests of the VIP flow: launching the tab activity, prices on the VIP screen, SMS, QQ
 * and WeChat login, both pay types, the user screen's logout, account cancellation, the agreement
 * and privacy pages, and the older VIP screen. setUp resets the app's statics through
 * VipHost.start and the VIP screen's own statics, so each test starts from the same values
 * whatever ran before. Requests reach a StubServer through the JVM HTTP proxy. Because the app
 * makes them on threads of its own, tests wait with VipHost.waitFor, which idles the main looper
 * until a condition holds or fails after 500 rounds. The helpers are meant to run in order: launch
 * or launchLoggedIn, then openVip, openLogin and loginResult.
 */
package com.welsara.kk.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsara.kk.AppState;
import com.welsara.kk.KKTabActivity;
import com.welsara.kk.MainActivity;
import com.welsara.kk.R;
import com.welsara.kk.VipHost;
import com.welsara.kk.help.HelpTest;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.tauth.Tencent;
import com.welsara.kk.wxapi.WXEntryActivity;
import com.welsara.kk.wxapi.WXPayEntryActivity;
import com.welsara.stub.AccountService;
import com.welsara.stub.WxSignInService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

@RunWith(RobolectricTestRunner.class)
public class VipTest {
	/**
	 * Set by launch or launchLoggedIn; the older-VIP-screen test never sets it.
	 */
	ActivityController<KKTabActivity> tabs;

	@Before
	public void setUp() throws Exception {
		VipHost.start();
		// Four local prices. The new VIP screen replaces them with the server's prices, while the
		// older screen's test shows these values.
		VipActivity.prices = new int[]{15, 40, 72, 126};
		VipActivity.defaultSelection = 3;
		// Cleared so openVip waits for this test's own fee list answer, not one left from an
		// earlier test.
		VipActivity.versionChecked = false;
		// Cleared so neither screen reuses an API object kept from an earlier test.
		LoginActivity.wxApi = null;
		PaytypeActivity.wxApi = null;
	}

	@After
	public void tearDown() {
		VipHost.stop();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int image(Activity a, int id) {
		// Gives the drawable resource the image was created from, so it can be compared with an
		// R.drawable id.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The user of an earlier run, stored in "Config": the app logs in with it at start. */
	void launchLoggedIn(String type, String openid) throws InterruptedException {
		// commit writes synchronously, so the stored user is in place before the launch reads it.
		// The login the app then makes runs off the main thread, hence the wait on isLoggedIn.
		RuntimeEnvironment.getApplication().getSharedPreferences("Config", 0).edit()
				.putInt("userId", 6000000).putString("userType", type).putString("openId", openid).commit();
		tabs = VipHost.launch();
		VipHost.waitFor(() -> AppState.isLoggedIn);
	}

	/** Back from the VIP screen to the record tab, which resumes. */
	MainActivity backToRecordTab(VipActivity vip) {
		// openVip paused the tabs, so they are resumed here. Idling the looper lets the record tab
		// apply what its resume posts before its views are read.
		vip.findViewById(R.id.imageview_help_back).performClick();
		assertTrue(vip.isFinishing());
		tabs.resume();
		ShadowLooper.idleMainLooper();
		return VipHost.recordTab(tabs);
	}

	/** The record tab's login button opens the VIP screen, which waits for fee_list's prices. */
	VipActivity openVip() throws InterruptedException {
		// Pausing the tabs first mirrors what a real start of another activity does to them.
		tabs.pause();
		VipHost.recordTab(tabs).findViewById(R.id.btnLogin).performClick();
		VipActivity vip = VipHost.next(VipHost.recordTab(tabs), VipActivity.class);
		// The screen sets versionChecked once its price request has been handled, so the prices
		// are in place when this returns.
		VipHost.waitFor(() -> VipActivity.versionChecked);
		return vip;
	}

	@Test
	public void vipScreenShowsServerPricesPlansAndTheStoredVipUser() throws Exception {
		// VIP time ends 9 days and 60 seconds from now, and the screen shows 10 days left, so any
		// part of a day counts as a whole day.
		AccountService.setVipUntil("qq-1", System.currentTimeMillis() / 1000 + 9 * 86400 + 60);
		launchLoggedIn("qq", "qq-1");
		VipActivity vip = openVip();
		// Server prices at 18 per month: 3 months cost 48, and 3 × 18 − 48 = 6 is the saving
		// shown. 12 months give 216 − 158 = 58, and 6 months give 108 − 88 = 20. One month saves
		// nothing, so the discount text is empty.
		assertEquals("48 元", text(vip, R.id.textview_pay_value));
		assertEquals("省了 6 元", text(vip, R.id.textview_pay_discount));
		vip.findViewById(R.id.btn_vip_month_12).performClick();
		assertEquals("158 元", text(vip, R.id.textview_pay_value));
		assertEquals("省了 58 元", text(vip, R.id.textview_pay_discount));
		assertEquals(158, AppState.planPrice);
		vip.findViewById(R.id.btn_vip_month_6).performClick();
		assertEquals("省了 20 元", text(vip, R.id.textview_pay_discount));
		assertEquals(88, AppState.planPrice);
		vip.findViewById(R.id.btn_vip_month_1).performClick();
		assertEquals("18 元", text(vip, R.id.textview_pay_value));
		assertEquals("", text(vip, R.id.textview_pay_discount));
		assertEquals("qq6000000", text(vip, R.id.textview_login));
		assertEquals("VIP剩余10天", text(vip, R.id.textview_login_tip));
		MainActivity record = backToRecordTab(vip);
		// The record tab shortens the name to the type, "..", and the last three digits of the
		// user id.
		assertEquals("qq..000", text(record, R.id.tvLogin));
		assertEquals(R.drawable.login_vip, image(record, R.id.btnLogin));
	}

	/** The VIP screen's login row opens the login screen; back on the VIP screen, its result logs in. */
	LoginActivity openLogin(VipActivity vip) {
		vip.findViewById(R.id.layout_login).performClick();
		return VipHost.next(vip, LoginActivity.class);
	}

	/** The login screen's result reaches the VIP screen, which logs in with the server. */
	void loginResult(VipActivity vip, LoginActivity login) throws InterruptedException {
		assertTrue(login.isFinishing());
		// Robolectric does not carry a finished activity's result back by itself, so the login
		// screen's code and intent are handed to the VIP screen explicitly.
		shadowOf(vip).receiveResult(new Intent(vip, LoginActivity.class), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		VipHost.waitFor(() -> AppState.isLoggedIn);
	}

	/**
	 * Takes the four digits that follow the label in the latest log entry tagged SMSSDK, which is
	 * where the code becomes visible to the test.
	 */
	static String smsCode() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
		Matcher m = Pattern.compile("验证码 (\\d{4})").matcher(logs.get(logs.size() - 1).msg);
		assertTrue(m.find());
		return m.group(1);
	}

	@Test
	public void smsLoginShowsTheUserAndAnotherDevicesLoginEndsTheApp() throws Exception {
		// A fixed ANDROID_ID, so the device id the app sends matches the one queried through the
		// login server below.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5a1c8e0c24075d62");
		tabs = VipHost.launch();
		VipActivity vip = openVip();
		assertEquals(vip.getString(R.string.text_click_login), text(vip, R.id.textview_login));
		LoginActivity login = openLogin(vip);
		((EditText) login.findViewById(R.id.editText_login_phone)).setText("13800138000");
		login.findViewById(R.id.imageview_privacy).performClick();
		login.findViewById(R.id.button_login_verify).performClick();
		// The verify button is disabled once a code has been requested.
		assertFalse(login.findViewById(R.id.button_login_verify).isEnabled());
		((EditText) login.findViewById(R.id.editText_login_verify)).setText(smsCode());
		login.findViewById(R.id.button_login_commit).performClick();
		loginResult(vip, login);
		assertEquals("phone6000000", text(vip, R.id.textview_login));
		assertEquals("普通用户", text(vip, R.id.textview_login_tip));
		MainActivity record = backToRecordTab(vip);
		assertEquals("phone..000", text(record, R.id.tvLogin));
		assertEquals(R.drawable.login_free, image(record, R.id.btnLogin));

		// cmd 101 from this device answers online. The cmd 100 login that follows, for the same
		// phone number on another device, takes the login over.
		assertEquals("{\"status\":1,\"desc\":\"online\"}", VipHost.loginServer(101, "13800138000", "5a1c8e0c24075d62"));
		VipHost.loginServer(100, "13800138000", "another-phone");
		String exit = "您的账号正在其他设备上登陆";
		// Advancing the clock one second short of the poll interval must not yet bring the exit
		// toast. The sleep and idle give any request thread time to answer, so a premature toast
		// would show up here.
		ShadowLooper.idleMainLooper(VipHost.pollMillis(tabs) - 1000, TimeUnit.MILLISECONDS);
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertNotEquals(exit, ShadowToast.getTextOfLatestToast());
		// The last second lets the poll fire. takeExit then confirms that message 3 is pending and
		// removes it, so the test JVM keeps running.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		VipHost.waitFor(() -> exit.equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(VipHost.takeExit(tabs));
	}

	@Test
	public void smsLoginRefusesBadInputAndAWrongCode() throws Exception {
		tabs = VipHost.launch();
		LoginActivity login = openLogin(openVip());
		EditText phone = login.findViewById(R.id.editText_login_phone), code = login.findViewById(R.id.editText_login_verify);
		View verify = login.findViewById(R.id.button_login_verify), commit = login.findViewById(R.id.button_login_commit);
		verify.performClick();
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		commit.performClick();
		assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1001);
		phone.setText("13800138000");
		code.setText("1234");
		commit.performClick();
		// The privacy box is not ticked yet, so a filled-in form is refused with the privacy
		// toast.
		assertEquals(login.getString(R.string.toast_privacy_agree), ShadowToast.getTextOfLatestToast());
		phone.setText("1380013");
		verify.performClick();
		assertEquals("手机号长度错误", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1001);
		phone.setText("13800138000");
		login.findViewById(R.id.textview_privacy_tip).performClick();
		verify.performClick();
		// Picks a code different from the one sent, so the server's check fails and the login
		// screen stays open.
		code.setText(smsCode().equals("0000") ? "0001" : "0000");
		commit.performClick();
		assertEquals("验证失败:验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
	}

	@Test
	public void qqLoginTakesTheQqAppsReply() throws Exception {
		tabs = VipHost.launch();
		VipActivity vip = openVip();
		LoginActivity login = openLogin(vip);
		login.findViewById(R.id.imageView_login_qq).performClick();
		assertEquals(login.getString(R.string.toast_privacy_agree), ShadowToast.getTextOfLatestToast());
		login.findViewById(R.id.imageview_privacy).performClick();
		PackageInfo qq = new PackageInfo();
		// Installing a package under the QQ package name makes the button start QQ for a result
		// instead of failing.
		qq.packageName = Tencent.QQ_PACKAGE;
		shadowOf(login.getPackageManager()).installPackage(qq);
		login.findViewById(R.id.imageView_login_qq).performClick();
		Intent toQq = shadowOf(login).getNextStartedActivityForResult().intent;
		assertEquals(Tencent.QQ_PACKAGE, toQq.getPackage());
		shadowOf(login).receiveResult(toQq, Activity.RESULT_CANCELED, null);
		assertEquals("QQ登录已取消", ShadowToast.getTextOfLatestToast());
		Thread.sleep(1001);
		login.findViewById(R.id.imageView_login_qq).performClick();
		toQq = shadowOf(login).getNextStartedActivityForResult().intent;
		// The reply's JSON carries the openid, which the test expects later as AppState.openId.
		shadowOf(login).receiveResult(toQq, Activity.RESULT_OK, new Intent().putExtra("response", "{\"ret\":0,\"openid\":\"QQ0PENID\",\"access_token\":\"T\",\"expires_in\":\"7776000\"}"));
		loginResult(vip, login);
		assertEquals("qq6000000", text(vip, R.id.textview_login));
		assertEquals("QQ0PENID", AppState.openId);
	}

	/** Plays the WeChat app's reply: the SDK's own channel starts the app's entry activity with it. */
	static Intent fromWeChat(BaseResp resp, String entryClass) {
		Bundle extras = new Bundle();
		// The response's fields go into the extras, which the SDK's MMessageActV2.send delivers as
		// a start of the named entry activity. That start is recorded on the application, so it is
		// read from there.
		resp.toBundle(extras);
		extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = "com.welsara.kk";
		args.targetClassName = entryClass;
		args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
		args.bundle = extras;
		assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void weixinLoginTradesWeChatsCodeForTheOpenid() throws Exception {
		WxSignInService wx = new WxSignInService();
		// The default socket factory and the https proxy are switched to the sign-in service, so
		// the app's HTTPS code exchange reaches it. The finally block restores both, so later
		// tests use the normal defaults.
		SSLSocketFactory tls = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(wx.clientContext().getSocketFactory());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(wx.proxyPort()));
		try {
			tabs = VipHost.launch();
			VipActivity vip = openVip();
			LoginActivity login = openLogin(vip);
			login.findViewById(R.id.imageview_privacy).performClick();
			login.findViewById(R.id.imageView_login_weixin).performClick();
			Intent toWeChat = shadowOf(login).getNextStartedActivity();
			assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
			SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
			assertEquals("snsapi_userinfo", req.scope);
			SendAuth.Resp resp = new SendAuth.Resp();
			// The service issues a code bound to the openid, and the state is copied from the
			// request into the response.
			resp.code = wx.issueCode("wx-openid-1");
			resp.state = req.state;
			Robolectric.buildActivity(WXEntryActivity.class, fromWeChat(resp, WXEntryActivity.class.getName())).setup();
			// The login screen finishes only after the entry activity's code has been traded for
			// the openid.
			VipHost.waitFor(login::isFinishing);
			loginResult(vip, login);
			assertEquals("wx6000000", text(vip, R.id.textview_login));
			assertEquals("wx-openid-1", AppState.openId);
		} finally {
			System.clearProperty("https.proxyHost");
			System.clearProperty("https.proxyPort");
			HttpsURLConnection.setDefaultSSLSocketFactory(tls);
			wx.stop();
		}
	}

	/** A logged-in user's pay button opens the pay-type screen: Alipay chosen, the price on the button. */
	PaytypeActivity openPaytype() throws InterruptedException {
		// The pay screen opens with Alipay selected, and its button shows the 3-month server price
		// of 48.
		launchLoggedIn("phone", "13800138000");
		VipActivity vip = openVip();
		vip.findViewById(R.id.button_pay_commit).performClick();
		PaytypeActivity pay = VipHost.next(vip, PaytypeActivity.class);
		assertEquals(R.drawable.paytype_sel, image(pay, R.id.imageview_paytype_alipay));
		assertEquals("立即支付 48元", text(pay, R.id.button_paytype_commit));
		return pay;
	}

	@Test
	public void weChatPayHandsThePayReqToWeChatAndTheUserStaysFree() throws Exception {
		PaytypeActivity pay = openPaytype();
		// The signature the SDK checks for is read from its own field, so the installed package
		// passes that check. The metadata names the class the pay request is sent to.
		Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
		signature.setAccessible(true);
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
		weChat.applicationInfo = new ApplicationInfo();
		weChat.applicationInfo.packageName = "com.tencent.mm";
		weChat.applicationInfo.metaData = new Bundle();
		weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
		shadowOf(pay.getPackageManager()).installPackage(weChat);
		pay.findViewById(R.id.layout_paytype_wxpay).performClick();
		assertEquals(R.drawable.paytype_sel, image(pay, R.id.imageview_paytype_wxpay));
		assertEquals(R.drawable.paytype_unsel, image(pay, R.id.imageview_paytype_alipay));
		pay.findViewById(R.id.button_paytype_commit).performClick();
		VipHost.waitFor(() -> shadowOf(pay).peekNextStartedActivity().getComponent().getPackageName().equals("com.tencent.mm"));
		Intent toWeChat = shadowOf(pay).getNextStartedActivity();
		assertEquals("com.tencent.mm.PayEntry", toWeChat.getComponent().getClassName());
		PayReq req = new PayReq();
		req.fromBundle(toWeChat.getExtras());
		// partnerId comes from the server's order answer, carried through the intent's extras.
		assertEquals("1900000109", req.partnerId);
		PayResp resp = new PayResp();
		resp.prepayId = req.prepayId;
		Robolectric.buildActivity(WXPayEntryActivity.class, fromWeChat(resp, WXPayEntryActivity.class.getName())).setup();
		VipHost.waitFor(() -> "未查到支付结果".equals(ShadowToast.getTextOfLatestToast()));
		// The payment was never confirmed, so the user keeps the non-VIP label, and vipCode must
		// not equal vipSalt × 1509 + vipOffset computed as a long.
		assertEquals("普通用户", AppState.userToken);
		assertNotEquals(AppState.vipCode, AppState.vipSalt * 1509L + AppState.vipOffset);
	}

	@Test
	public void alipayPaysThroughTheBillingStandInAndTheUserStaysFree() throws Exception {
		PaytypeActivity pay = openPaytype();
		pay.findViewById(R.id.button_paytype_commit).performClick();
		VipHost.waitFor(() -> "支付已取消".equals(ShadowToast.getTextOfLatestToast()));
		// The order string the server returned is kept in AppState.alipayConfig. The last PayTask
		// log entry ends with the amount of 48 and the user id.
		assertTrue(AppState.alipayConfig.startsWith("app_id=2021000000000000&method=alipay.trade.app.pay"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PayTask");
		assertTrue(logs.get(logs.size() - 1).msg.endsWith("&total_amount=48&uid=6000000"));
		assertEquals("普通用户", AppState.userToken);
	}

	@Test
	public void userScreenShowsTheUserAndLogoutMakesItFree() throws Exception {
		launchLoggedIn("qq", "qq-1");
		VipActivity vip = openVip();
		// For a logged-in user the login row opens the user screen, not the login screen.
		vip.findViewById(R.id.layout_login).performClick();
		UserActivity user = VipHost.next(vip, UserActivity.class);
		assertEquals("6000000", text(user, R.id.textview_user_id));
		assertEquals("普通用户", text(user, R.id.textview_user_vip));
		assertEquals("QQ", text(user, R.id.textview_user_type));
		user.findViewById(R.id.textview_user_logout).performClick();
		assertTrue(user.isFinishing());
		// Logout stores userId 0 and an empty openId in "Config", and the record tab falls back to
		// its logged-out label and drawable.
		assertEquals(0, user.getSharedPreferences("Config", 0).getInt("userId", -1));
		assertEquals("", user.getSharedPreferences("Config", 0).getString("openId", null));
		assertNotEquals(AppState.vipCode, AppState.vipSalt * 1509L + AppState.vipOffset);
		assertNotEquals(AppState.idleTime, AppState.frameIndex * 1005L + AppState.sessionCount);
		MainActivity record = backToRecordTab(vip);
		assertEquals("登陆", text(record, R.id.tvLogin));
		assertEquals(R.drawable.login, image(record, R.id.btnLogin));
	}

	@Test
	public void accountCancelNeedsTheTickAndTheServerForgetsTheUser() throws Exception {
		launchLoggedIn("wx", "wx-openid-1");
		VipActivity vip = openVip();
		vip.findViewById(R.id.layout_login).performClick();
		UserActivity user = VipHost.next(vip, UserActivity.class);
		assertEquals("微信", text(user, R.id.textview_user_type));
		user.findViewById(R.id.layout_user_cancel).performClick();
		UserCancelActivity cancel = VipHost.next(user, UserCancelActivity.class);
		// Without the agreement tick, submitting only shows the tip toast.
		cancel.findViewById(R.id.button_user_cancel_commit).performClick();
		assertEquals(cancel.getString(R.string.text_agree_user_cancel_tip), ShadowToast.getTextOfLatestToast());
		cancel.findViewById(R.id.imageview_agree_user_cancel).performClick();
		cancel.findViewById(R.id.button_user_cancel_commit).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(cancel.getString(R.string.text_user_cancel_confirm_final), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The done view exists only once the screen has switched to its result layout, so
		// findViewById returns null until the server has answered.
		VipHost.waitFor(() -> cancel.findViewById(R.id.imageview_user_cancel_ok_back) != null);
		assertFalse(AppState.isLoggedIn);
		// Logging in again with the same openid from another phone now gets the next id, 6000001,
		// which shows the server dropped user 6000000.
		assertTrue(VipHost.loginServer(100, "wx-openid-1", "phone-2").contains("\"uId\":6000001"));
		cancel.findViewById(R.id.imageview_user_cancel_ok_back).performClick();
		assertTrue(cancel.isFinishing());
	}

	@Test
	public void agreementAndPrivacyPagesFromTheLoginScreen() throws Exception {
		tabs = VipHost.launch();
		LoginActivity login = openLogin(openVip());
		login.findViewById(R.id.textview_agreement).performClick();
		PrivacyActivity page = VipHost.next(login, PrivacyActivity.class);
		assertEquals("用户协议", text(page, R.id.textview_protocol_title));
		// PrivacyActivity exposes its webView and webViewClient fields, so the same history and
		// error steps as the help page test run directly.
		ShadowWebView web = shadowOf(page.webView);
		String url = "http://www.appsite.example/app/help/agreement.php";
		assertEquals(url, web.getLastLoadedUrl());
		web.pushEntryToHistory(url); // the page loads, then a link in it
		web.pushEntryToHistory(url + "#rules");
		page.webViewClient.onReceivedError(page.webView, HelpTest.imageRequest(), null);
		assertEquals(url, web.getLastLoadedUrl());
		page.findViewById(R.id.imageview_privacy_back).performClick();
		assertEquals(1, web.getGoBackInvocations());
		page.findViewById(R.id.imageview_privacy_back).performClick();
		assertTrue(page.isFinishing());

		login.findViewById(R.id.textview_privacy).performClick();
		PrivacyActivity privacy = VipHost.next(login, PrivacyActivity.class);
		assertEquals("隐私政策", text(privacy, R.id.textview_protocol_title));
		ShadowWebView failed = shadowOf(privacy.webView);
		assertEquals("http://www.appsite.example/app/help/privacy.php", failed.getLastLoadedUrl());
		failed.pushEntryToHistory("http://www.appsite.example/app/help/privacy.php");
		failed.pushEntryToHistory("http://www.appsite.example/app/help/privacy.php#2");
		privacy.webViewClient.onReceivedError(privacy.webView, -2, "net::ERR_NAME_NOT_RESOLVED", "http://www.appsite.example/app/help/privacy.php#2");
		assertEquals("", failed.getLastLoadedUrl());
		privacy.findViewById(R.id.imageview_privacy_back).performClick();
		assertEquals(0, failed.getGoBackInvocations());
		assertTrue(privacy.isFinishing());
	}

	@Test
	public void olderVipScreenSelectsPlansAndOpensLogin() {
		// The older screen with the same id names uses the local prices from setUp. Its 3-month
		// default costs 40 with an original price of 45 = 3 × 15. The 12-month plan costs 126
		// against 180 = 12 × 15, and the selected button gets the select background.
		com.welsara.kk.VipActivity old = Robolectric.buildActivity(com.welsara.kk.VipActivity.class).setup().get();
		assertEquals("40 元", text(old, R.id.textview_pay_value));
		assertEquals("原价：45 元，享9折优惠", text(old, R.id.textview_pay_discount));
		old.findViewById(R.id.btn_vip_month_12).performClick();
		assertEquals("126 元", text(old, R.id.textview_pay_value));
		assertEquals("原价：180 元，享7折优惠", text(old, R.id.textview_pay_discount));
		assertEquals(R.drawable.btn_vip_select, shadowOf(old.findViewById(R.id.btn_vip_month_12).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btn_vip_unselect, shadowOf(old.findViewById(R.id.btn_vip_month_3).getBackground()).getCreatedFromResId());
		old.findViewById(R.id.btn_vip_month_1).performClick();
		assertEquals("15 元", text(old, R.id.textview_pay_value));
		assertEquals("", text(old, R.id.textview_pay_discount));
		old.findViewById(R.id.layout_login).performClick();
		VipHost.next(old, LoginActivity.class);
		old.findViewById(R.id.imageview_help_back).performClick();
		assertTrue(old.isFinishing());
	}
}
