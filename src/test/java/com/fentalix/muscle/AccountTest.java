/*
 * Robolectric tests that drive the login, register, guest, profile, account, settings and tip
 * screens against the StubServer held in server. Each test seeds a user, optionally stores a login
 * in the app, launches screens and clicks views. It then checks toasts, the next started activity,
 * the state Utils and the "PrefName" preferences keep, and what the server recorded. Asynchronous
 * server replies are awaited with waitFor before asserting. Changes to the server's collections
 * are made under synchronized(server).
 */
package com.fentalix.muscle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.fentalix.muscle.component.WheelView;
import com.fentalix.muscle.dialog.TravelTipDialog;
import com.fentalix.muscle.net.HttpUrls;
import com.fentalix.muscle.utils.Constants;
import com.fentalix.muscle.utils.Key;
import com.fentalix.muscle.utils.Utils;
import com.fentalix.muscle.view.AccountView;
import com.fentalix.muscle.view.AgeHeightWeightEditView;
import com.fentalix.muscle.view.CitiesView;
import com.fentalix.muscle.view.PersonalDataEditView;
import com.fentalix.muscle.view.SettingView;
import com.fentalix.muscle.view.TabMainView;
import com.fentalix.muscle.view.WebsiteView;
import com.fentalix.muscle.view.user.CreateUserInfoView;
import com.fentalix.muscle.view.user.RunLoginView;
import com.fentalix.muscle.view.user.ZanPayView;
import com.pingplusplus.android.PaymentActivity;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import stubserver.StubServer;

/** Login and register, the guest, the profile, settings and the tip. */
public class AccountTest extends AppTestBase {

	/** A user the stand-in server knows, made for one test, with a PIN already sent to the phone. */
	private StubServer.User user(String phone, boolean profileDone) {
		StubServer.User u = serverUser(phone, profileDone);
		synchronized (server) {
			// A fixed PIN lets a test log in without first pressing the get-code button.
			server.pins.put(phone, "135790");
		}
		return u;
	}

	private Utils login(StubServer.User u) {
		// Copies the server user's id, phone, password and uploaded flag into the app's stored
		// login, so screens start as that user.
		return loggedIn(u.id, u.phone, u.password, u.uploaded);
	}

	/** Waits for the screen the activity starts next. */
	private Intent started(Activity from, Class<?> expected) {
		// The screen starts its next activity only after a server reply, so this waits until
		// something is started, then checks its class.
		waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return nextStarted(from, expected);
	}

	private void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The host's camera and crop: each answers the request the screen made last. */
	private void answer(Activity a, Intent data) {
		// A request for a result is recorded both as started-for-result and as started.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		// Drops the same request from the plain started queue, so a later nextStarted or started
		// sees only newer activities.
		shadowOf(a).getNextStartedActivity();
		shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, data);
		// Runs the main-looper work that the delivered result posted.
		idle();
	}

	private Intent cropped() {
		// A 200×200 bitmap in the "data" extra, the form the screens read a crop result in.
		return new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
	}

	/** CitiesView as the host starts it from the screen's intent: 上海, then 闵行区. */
	private void chooseCity(Intent intent) {
		CitiesView cities = launch(CitiesView.class, intent);
		// Position 1 in each list; picking a city must close the picker, as the assert checks.
		shadowOf((AbsListView) cities.findViewById(R.id.lv_province)).performItemClick(1);
		shadowOf((AbsListView) cities.findViewById(R.id.lv_city)).performItemClick(1);
		assertTrue(cities.isFinishing());
	}

	/**
	 * A new phone goes through the input checks, gets a PIN, logs in, and is registered and sent
	 * to profile creation with page_type 1.
	 */
	@Test
	public void newPhoneLogsInAndIsRegistered() {
		startService();
		RunLoginView login = launch(RunLoginView.class);
		click(login, R.id.rl_get_identifying_code);
		// An empty phone field is refused with a toast before any request.
		assertEquals(login.getString(R.string.input_phone_number), lastToast());
		type(login, R.id.login_phone_number, "1390000");
		click(login, R.id.rl_get_identifying_code);
		// A seven-digit number is refused as malformed.
		assertEquals(login.getString(R.string.input_right_phone_number), lastToast());
		type(login, R.id.login_phone_number, "13900000066");
		click(login, R.id.rl_get_identifying_code);
		// The PIN request is asynchronous; the phone is saved in preferences once the server holds
		// a PIN for it.
		waitFor("PIN sent", () -> server.pins.containsKey("13900000066"));
		assertEquals("13900000066", prefs("PrefName").getString("phone_number", null));
		click(login, R.id.action_login);
		assertEquals(login.getString(R.string.input_identify_code), lastToast());

		// Uses whatever PIN the server generated for this phone.
		type(login, R.id.login_identifying_code, server.pins.get("13900000066"));
		click(login, R.id.action_login);
		Intent next = started(login, CreateUserInfoView.class);
		assertEquals(1, next.getIntExtra("page_type", 0));
		StubServer.User made = server.users.get("13900000066");
		Utils u = new Utils(app);
		assertEquals(made.id, u.getUserId());
		assertEquals(made.password, u.getUserPassword());
		assertTrue(u.getUserLoginStatus());
		// A fresh account is logged in but has not uploaded its profile.
		assertFalse(u.getUploadedUserInfoStatus());
		assertEquals(login.getString(R.string.login_success), lastToast());
	}

	@Test
	public void loginAnswersWrongPinKnownUserAndRegisteredPhone() {
		StubServer.User known = user("13900000166", true);
		known.nickname = "阿美";
		startService();
		RunLoginView login = launch(RunLoginView.class);
		type(login, R.id.login_phone_number, known.phone);
		type(login, R.id.login_identifying_code, "000000");
		click(login, R.id.action_login);
		waitFor("400", () -> login.getString(R.string.login_failed).equals(lastToast()));
		assertEquals("", new Utils(app).getUserPassword());

		type(login, R.id.login_identifying_code, "135790");
		click(login, R.id.action_login);
		started(login, TabMainView.class);
		assertTrue(login.isFinishing());
		Utils u = new Utils(app);
		assertEquals(known.id, u.getUserId());
		waitFor("profile fetched", () -> "阿美".equals(u.getUserNickName()));

		// page_type 1 turns the login screen into the register screen, shown by its title.
		RunLoginView register = launch(RunLoginView.class, new Intent(app, RunLoginView.class).putExtra("page_type", 1));
		assertEquals(register.getString(R.string.register), text(register, R.id.tv_title));
		type(register, R.id.login_phone_number, known.phone);
		type(register, R.id.login_identifying_code, "135790");
		click(register, R.id.action_login);
		waitFor("401", () -> register.getString(R.string.already_register).equals(lastToast()));
	}

	@Test
	public void guestEntersWithoutAnAccount() {
		startService();
		RunLoginView login = launch(RunLoginView.class);
		click(login, R.id.action_travel);
		assertNull("not offered before a code was asked", shadowOf(login).getNextStartedActivity());
		type(login, R.id.login_phone_number, "13900000067");
		click(login, R.id.rl_get_identifying_code);
		click(login, R.id.action_travel);
		started(login, TabMainView.class);
		Utils u = new Utils(app);
		assertEquals(Key.TRAVELER_MOBI_ID, u.getUserId());
		assertEquals("mobi1234567", u.getUserPhoneNumber());
	}

	@Test
	public void registeredUserCompletesTheProfile() {
		StubServer.User made = user("13900000068", false);
		Utils u = login(made);
		startService();
		ActivityController<CreateUserInfoView> c = Robolectric.buildActivity(CreateUserInfoView.class,
				new Intent(app, CreateUserInfoView.class).putExtra("page_type", 1)).setup();
		CreateUserInfoView create = c.get();
		click(create, R.id.tv_complete);
		// One click with nothing filled in shows the portrait toast and then the nickname toast,
		// so the nickname one is the last.
		assertTrue(ShadowToast.showedToast(create.getString(R.string.please_upload_portrait)));
		assertEquals(create.getString(R.string.nickname_canot_null), lastToast());

		click(create, R.id.pictrue_pick);
		// Item 0 starts the camera; its answer carries no data, then the crop answer brings the
		// bitmap.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		answer(create, null);
		answer(create, cropped());

		type(create, R.id.et_nickname, "阿强");
		click(create, R.id.man_icon_iv);
		click(create, R.id.province_name_tv);
		chooseCity(nextStarted(create, CitiesView.class));
		// Pausing and resuming lets the screen pick up the chosen city, while the typed nickname
		// and the selected sex must survive.
		c.pause().resume();
		assertEquals("上海", text(create, R.id.province_name_tv));
		assertEquals("闵行区", text(create, R.id.city_name_tv));
		assertEquals("typed before the city picker", "阿强", text(create, R.id.et_nickname));
		assertTrue(create.findViewById(R.id.man_icon_iv).isSelected());

		click(create, R.id.rl_age);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.height)).setCurrentItem(64);
		ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
		// Wheel item 64 is stored so that adding 1926 gives 1990.
		assertEquals(1990, u.getUserBirthday() + 1926);
		int uploads = server.uploads.size();
		click(create, R.id.tv_complete);

		started(create, TabMainView.class);
		assertEquals("上传信息成功", lastToast());
		// Completing adds exactly one upload, the portrait. The server user then has sex 0 for the
		// man icon and the address as province and city joined by a space.
		assertEquals(uploads + 1, server.uploads.size());
		assertTrue(made.uploaded);
		assertEquals("阿强", made.nickname);
		assertEquals(0, made.sex);
		assertEquals(1990, made.age);
		assertEquals("上海 闵行区", made.address);
		// The stored portrait URL is PORTRAIT_FILE_URL followed by the key the server filed the
		// upload under.
		assertEquals(HttpUrls.PORTRAIT_FILE_URL, u.getUserHeadPortraitUrl().substring(0, HttpUrls.PORTRAIT_FILE_URL.length()));
		assertTrue(server.uploads.containsKey(u.getUserHeadPortraitUrl().substring(HttpUrls.PORTRAIT_FILE_URL.length())));
	}

	@Test
	public void accountShowsTheProfile() {
		StubServer.User made = user("13900000069", true);
		Utils u = login(made);
		u.setUserNickname("阿强");
		u.setUserBirthday(64);
		u.setUserHeight(65);
		u.setUserWeight(45);
		u.setUserProvince("上海");
		u.setUserCity("闵行区");
		u.setUserSex(Constants.SEX_MAN);
		u.setUserSportFrequence(3);
		u.setUserHeadPortraitUrl("http://" + server.address() + "/img/head_" + made.id + ".png");
		AccountView account = launch(AccountView.class);
		assertEquals("阿强", text(account, R.id.user_nickname_tv));
		assertEquals("175", text(account, R.id.height_tv));
		assertEquals("70", text(account, R.id.weight_tv));
		assertEquals("" + u.getUserAge(), text(account, R.id.age_tv));
		assertEquals("上海", text(account, R.id.province_name_tv));
		assertEquals("闵行区", text(account, R.id.city_name_tv));
		assertEquals("3级", text(account, R.id.frequency_num));
		assertEquals(account.getString(R.string.logout), text(account, R.id.login));
		waitFor("portrait saved", () -> !u.getUserHeadPortrait().isEmpty());
		assertTrue(new File(Uri.parse(u.getUserHeadPortrait()).getPath()).length() > 0);

		click(account, R.id.edit_icon_iv);
		nextStarted(account, PersonalDataEditView.class);
	}

	@Test
	public void logoutForgetsTheUser() {
		Utils u = login(user("13900000070", true));
		AccountView account = launch(AccountView.class);
		click(account, R.id.login);
		Intent next = nextStarted(account, RunLoginView.class);
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertFalse(u.getUserLoginStatus());
		assertEquals(0, u.getUserId());
		assertEquals("", u.getUserPhoneNumber());
		assertEquals("", u.getUserPassword());
		assertEquals(account.getString(R.string.login), text(account, R.id.login));
	}

	@Test
	public void profileIsEdited() {
		StubServer.User made = user("13900000071", true);
		Utils u = login(made);
		u.setUserNickname("阿强");
		startService();
		ActivityController<PersonalDataEditView> c = Robolectric.buildActivity(PersonalDataEditView.class).setup();
		PersonalDataEditView edit = c.get();
		type(edit, R.id.nickname_et, "");
		click(edit, R.id.edit_location_rl);
		assertEquals("昵称不能为空", lastToast());
		chooseCity(shadowOf(edit).getNextStartedActivityForResult().intent);
		c.pause().resume();
		assertEquals("上海", text(edit, R.id.province_name_tv));

		int uploads = server.uploads.size();
		click(edit, R.id.portrait_iv);
		// Item 1 picks from the gallery, answered with a content URI before the crop.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		answer(edit, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		answer(edit, cropped());
		waitFor("portrait uploaded", () -> server.uploads.size() > uploads);
		waitFor("portrait url", () -> u.getUserHeadPortraitUrl().startsWith(HttpUrls.PORTRAIT_FILE_URL));
		assertTrue(u.getUserHeadPortrait().startsWith("file:"));

		type(edit, R.id.nickname_et, "强哥");
		click(edit, R.id.height_rl);
		AgeHeightWeightEditView sizes = launch(AgeHeightWeightEditView.class, nextStarted(edit, AgeHeightWeightEditView.class));
		((NumberPicker) sizes.findViewById(R.id.np_year)).setValue(1988);
		((NumberPicker) sizes.findViewById(R.id.np_height)).setValue(181);
		((NumberPicker) sizes.findViewById(R.id.np_weight)).setValue(77);
		click(sizes, R.id.tv_save);
		assertTrue(sizes.isFinishing());
		c.pause().resume();
		assertEquals("181", text(edit, R.id.height_tv));
		assertEquals("typed before the sizes", "强哥", text(edit, R.id.nickname_et));

		type(edit, R.id.signture_et, "每天跑五公里");
		click(edit, R.id.rl_frequency);
		shadowOf((AbsListView) ShadowDialog.getLatestDialog().findViewById(R.id.sport_frequence_choose)).performItemClick(4);
		assertEquals("4级", text(edit, R.id.frequency_num));
		click(edit, R.id.back_icon_iv);
		assertEquals("强哥", u.getUserNickName());
		assertEquals("每天跑五公里", u.getUserSignture());
		assertEquals(4, u.getUserSportFrequence());
		// The post is asynchronous; onServer reads the server user's fields.
		waitFor("profile posted", () -> onServer(() -> "强哥".equals(made.nickname)));
		assertEquals(4, made.sportFreq);
		assertEquals(181, made.height);
		assertEquals(77, made.weight);
		assertEquals(1988, made.age);
		assertEquals("上海 闵行区", made.address);
	}

	@Test
	public void expiredPasswordSendsBackToLogin() {
		StubServer.User made = user("13900000072", true);
		Utils u = loggedIn(made.id, made.phone, "expired", true);
		startService();
		SettingView setting = launch(SettingView.class);
		Intent next = started(setting, RunLoginView.class);
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertEquals("您的登录已过期，请重新登录", lastToast());
		assertFalse(u.getUserLoginStatus());
		assertEquals(0, u.getUserId());
	}

	@Test
	public void expiredPasswordOnPortraitUploadOffersTheGuestEntry() {
		StubServer.User made = user("13900000172", false);
		Utils u = loggedIn(made.id, made.phone, "expired", false);
		startService();
		CreateUserInfoView create = launch(CreateUserInfoView.class);
		click(create, R.id.pictrue_pick);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		answer(create, null);
		answer(create, cropped());
		click(create, R.id.tv_complete);
		Intent again = started(create, RunLoginView.class);
		assertEquals(3, again.getIntExtra("page_type", 0));
		assertEquals("您需要重新登录", lastToast());
		assertEquals(View.VISIBLE, create.findViewById(R.id.action_travel).getVisibility());
		click(create, R.id.action_travel);
		started(create, TabMainView.class);
		assertEquals(Key.TRAVELER_MOBI_ID, u.getUserId());
	}

	@Test
	public void pushIsTurnedOffAndOn() {
		// registered as the app's start does while the switch is on
		XGPushManager.registerPush(app, new XGIOperateCallback() {
			@Override
			public void onSuccess(Object data, int flag) {
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
			}
		});
		SettingView setting = launch(SettingView.class);
		View push = setting.findViewById(R.id.push_switch);
		assertFalse(push.isSelected());
		click(setting, R.id.push_switch);
		assertTrue(push.isSelected());
		assertFalse(prefs("PrefName").getBoolean("push_switch", true));
		assertFalse(XGPushManager.isEnableService(app));
		click(setting, R.id.push_switch);
		assertFalse(push.isSelected());
		assertTrue(prefs("PrefName").getBoolean("push_switch", false));
		assertTrue(XGPushManager.isEnableService(app));
	}

	@Test
	public void scaleOwnerOpensTheWeightRecord() {
		StubServer.User made = user("13900000074", false);
		synchronized (server) {
			server.scaleMembers.add(made.phone);
		}
		login(made);
		startService();
		SettingView setting = launch(SettingView.class);
		View row = setting.findViewById(R.id.rl_run);
		waitFor("scale row", () -> row.getVisibility() == View.VISIBLE);
		click(setting, R.id.rl_run);
		Intent page = nextStarted(setting, WebsiteView.class);
		assertEquals("体重记录", page.getStringExtra("page_title"));
		String url = HttpUrls.MOBI_WEIGHT_MACHINE_USERWEIGHT_PAGE + made.phone + "/";
		assertEquals(url, page.getStringExtra("page_url"));

		WebsiteView web = launch(WebsiteView.class, page);
		assertEquals("体重记录", text(web, R.id.tv_title));
		WebView view = web.findViewById(R.id.webview_page);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());
		// Calls the WebViewClient callbacks directly, since no page really loads in the test.
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		assertTrue(shadowOf(web).getDialogById(WebsiteView.LOADING).isShowing());
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		assertNull(shadowOf(web).getDialogById(WebsiteView.LOADING));
	}

	@Test
	public void trainerTipIsChargedAndLeftUnpaid() {
		StubServer.User made = user("13900000075", true);
		login(made);
		ZanPayView zan = launch(ZanPayView.class);
		click(zan, R.id.pay_use_alipay);
		assertEquals("请先确定要打赏的金额", lastToast());
		shadowOf((AbsListView) zan.findViewById(R.id.pay_grid)).performItemClick(2);
		int charges = server.charges.size();
		click(zan, R.id.pay_use_wx);
		Intent pay = started(zan, PaymentActivity.class);
		Map<String, Object> charge = server.charges.get(charges);
		assertEquals(1600, charge.get("amount"));
		assertEquals("wx", charge.get("channel"));
		assertEquals("" + made.id, charge.get("mobi_id"));
		assertTrue(pay.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"amount\":1600"));

		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		shadowOf(zan).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		assertTrue(zan.isFinishing());
		assertFalse("付款成功".equals(lastToast()));
	}

	@Test
	public void otherAmountIsChargedAsTyped() {
		login(user("13900000175", true));
		ZanPayView zan = launch(ZanPayView.class);
		click(zan, R.id.other_pay);
		Dialog other = ShadowDialog.getLatestDialog();
		EditText amount = other.findViewById(R.id.detail_zan_pay_num);
		int charges = server.charges.size();
		amount.setText("0.");
		other.findViewById(R.id.pay_use_alipay).performClick();
		amount.setText("5.567");
		assertEquals("5.56", amount.getText().toString());
		other.findViewById(R.id.pay_use_alipay).performClick();
		Intent pay = started(zan, PaymentActivity.class);
		assertEquals(charges + 1, server.charges.size());
		assertEquals(556, server.charges.get(charges).get("amount"));
		assertEquals("alipay", server.charges.get(charges).get("channel"));
		PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
		shadowOf(zan).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
		assertFalse("the unpaid answer closes the dialog", other.isShowing());
		assertFalse("and leaves the tip screen open", zan.isFinishing());

		click(zan, R.id.other_pay);
		Dialog again = ShadowDialog.getLatestDialog();
		((EditText) again.findViewById(R.id.detail_zan_pay_num)).setText("2.10");
		again.findViewById(R.id.pay_use_wx).performClick();
		started(zan, PaymentActivity.class);
		assertEquals(210, server.charges.get(charges + 1).get("amount"));
	}

	@Test
	public void guestIsAskedToLogIn() {
		loggedIn(Key.TRAVELER_MOBI_ID, "mobi1234567", "666", true);
		AccountView account = launch(AccountView.class);
		click(account, R.id.edit_icon_iv);
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip instanceof TravelTipDialog);
		tip.findViewById(R.id.rl_travel).performClick();
		assertFalse(tip.isShowing());
		assertNull(shadowOf(account).getNextStartedActivity());

		click(account, R.id.edit_icon_iv);
		ShadowDialog.getLatestDialog().findViewById(R.id.rl_login).performClick();
		assertEquals(3, nextStarted(account, RunLoginView.class).getIntExtra("page_type", 0));

		ZanPayView zan = launch(ZanPayView.class);
		shadowOf((AbsListView) zan.findViewById(R.id.pay_grid)).performItemClick(0);
		click(zan, R.id.pay_use_alipay);
		assertTrue(ShadowDialog.getLatestDialog() instanceof TravelTipDialog);
	}
}
