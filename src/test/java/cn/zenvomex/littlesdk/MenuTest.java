/*
 * Robolectric tests drive the floating menu (a FloatDialog) and the ContainerActivity screens its
 * buttons start, through LittleSDK.execute and LittleSDK.init. Each test first logs in, by
 * quickPlay, register or by hand, and that sets the shared fields game, token and menu, which the
 * helpers below read. Helpers click a button, take the started activity from the Robolectric
 * shadow, and poll with StandIn.waitFor until a server reply that arrives later shows up in a
 * view. Checks cover intent extras (function code, selected tab, access token), toasts, drawables
 * and the requests that StandIn.server recorded.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.zenvomex.example.GameActivity;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.dialog.CallPhoneDailog;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.dialog.FloatDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The floating menu (LittleSDK.execute 4/5) and the screens its buttons open, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Set by the login helpers at the start of each test. menu is the FloatDialog that menuShown
	 * found, and token comes from the login reply; both are later compared against the extras of
	 * started screens.
	 */
	private GameActivity game;
	private FloatDialog menu;
	private String token;

	@Test
	public void menuShowsUnboundAndOpensItsScreensThenHides() throws Exception {
		quickPlay();
		assertTrue(menu.isShowing());
		waitBackground(R.id.floatButton, R.drawable.zenvomex_company_logo_nobind);   // a new tourist has no phone
		// Besides the round button, the account button and its twin in the other layout also
		// switch to the unbound icon.
		assertEquals(R.drawable.icon_ac_nobind, background(R.id.button3));
		assertEquals(R.drawable.icon_ac_nobind, background(R.id.button_l_2));

		// Each row is {button id, expected FUNCTION_CODE, expected "selected" extra}. For example
		// button3 must start code 8 with tab 1, while button4 starts the same code 8 with tab 0.
		int[][] buttons = {{R.id.button4, 8, 0}, {R.id.button3, 8, 1}, {R.id.button2, 11, 0}, {R.id.button1, 17, 0}};
		for (int[] b : buttons) {
			menu.findViewById(b[0]).performClick();
			// getNextStartedActivity removes the intent from the shadow's queue, so the next loop
			// pass sees only the next button's screen.
			Intent started = shadowOf(game).getNextStartedActivity();
			assertEquals(ContainerActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(b[1], started.getIntExtra(ProtocolKeys.FUNCTION_CODE, 0));
			assertEquals(b[2], started.getIntExtra("selected", 0));
			assertEquals(token, started.getStringExtra(ProtocolKeys.ACCESS_TOKEN));
		}

		// FUNC_CODE_NOSETTINGS hides the menu. The reply content must be the empty string rather
		// than null.
		StandIn.Result hidden = new StandIn.Result();
		Intent hide = new Intent();
		hide.putExtra(ProtocolKeys.FUNCTION_CODE, ProtocolKeys.FUNC_CODE_NOSETTINGS);
		LittleSDK.execute(game, hide, hidden);
		assertEquals("", hidden.content);
		assertFalse(menu.isShowing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void menuShownAgainKeepsItsPlaceAndStopsItsTimerWhileHidden() throws Exception {
		// The xhdpi qualifier on this test gives a density other than the default, so the window
		// position compared below is in scaled pixels.
		quickPlay();
		// hidden (5), then a new menu shown (4) at the screen's right: each opens its buttons at the same place
		int[] opened = new int[2];
		// Two rounds of hide then show. Each show builds a new FloatDialog, so menu is taken again
		// from the latest dialog.
		for (int i = 0; i < opened.length; i++) {
			Intent hide = new Intent().putExtra(ProtocolKeys.FUNCTION_CODE, ProtocolKeys.FUNC_CODE_NOSETTINGS);
			LittleSDK.execute(game, hide, new StandIn.Result());
			Intent show = new Intent().putExtra(ProtocolKeys.FUNCTION_CODE, ProtocolKeys.FUNC_CODE_SETTINGS)
					.putExtra(ProtocolKeys.ACCESS_TOKEN, token).putExtra(ProtocolKeys.GRAVITY, ProtocolKeys.GRAVITY_RIGHT | ProtocolKeys.GRAVITY_CENTER_VERTICAL);
			LittleSDK.execute(game, show, new StandIn.Result());
			menu = (FloatDialog) ShadowDialog.getLatestDialog();
			View button = menu.findViewById(R.id.floatButton);
			// A down event goes to the button first, as a real tap would send one, before
			// performClick opens the buttons.
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			button.performClick();
			// The window's x once the buttons are open. It must be the same in both rounds.
			opened[i] = menu.getWindow().getAttributes().x;
		}
		assertEquals(opened[0], opened[1]);

		// hidden, its fading timer stops; shown again by the next init, it runs again
		assertTrue(ticking());
		// hideFloat is called directly on the implementation rather than through execute, then
		// init must show the same menu object again.
		GGodSdkImp.instance().hideFloat();
		assertFalse(ticking());
		LittleSDK.init(game, false, new StandIn.Result());
		assertTrue(menu.isShowing());
		assertTrue(ticking());
	}

	// whether the menu's timer posts to it
	private boolean ticking() throws Exception {
		// Reads FloatDialog's private field named "handler" by reflection, so renaming that field
		// breaks this helper.
		Field f = FloatDialog.class.getDeclaredField("handler");
		f.setAccessible(true);
		Handler handler = (Handler) f.get(menu);
		// Runs posts that are already due on the main looper, then waits 400 ms of real time
		// before asking whether a what=0 message is still queued, which means the timer re-posted
		// itself.
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(400);
		return handler.hasMessages(0);
	}

	@Test
	public void supportTabShowsServerInfoAndCallsItsPhone() throws Exception {
		quickPlay();
		// button4 opens the support tab (code 8, tab 0, as the first test shows); its text fields
		// fill in after the server answers.
		ContainerActivity support = open(R.id.button4);
		waitText(support, R.id.icon_ser_net, "http://www.zenvomex.example");   // home
		assertEquals("400-800-1234", text(support, R.id.icon_ser_ph));
		assertEquals("800012345", text(support, R.id.icon_ser_qq));
		assertEquals("123456789", text(support, R.id.icon_ser_qqun));   // qq group
		StandIn.click(support, R.id.icon_ser_button);
		Dialog call = ShadowDialog.getLatestDialog();
		assertTrue(call instanceof CallPhoneDailog);
		// The call button in CallPhoneDailog must start ACTION_CALL on the number shown in
		// icon_ser_ph, with the tel: prefix.
		call.findViewById(R.id.dialog_phone).performClick();
		Intent dial = shadowOf(support).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}

	@Test
	public void changePasswordThenLoginTakesTheNewOne() throws Exception {
		// Registers through the screens, so the password is saved on the device and the change
		// screen can prefill it.
		String name = register("abc12345");
		ContainerActivity change = changePasswordScreen();
		assertEquals("abc12345", text(change, R.id.icon_change_ph_vc));   // the saved password is filled in
		StandIn.type(change, R.id.icon_change_input_vc, "xyz67890");
		StandIn.type(change, R.id.icon_change_confirm_vc, "xyz67890");
		// Both new-password fields hold the same value, so the checks pass and the request goes to
		// the server.
		StandIn.click(change, R.id.icon_change_ok);
		StandIn.toast("修改成功");
		assertTrue(change.isFinishing());

		// After the change the old password fails with the server's error string, and the new one
		// returns this account's name.
		assertEquals("username_or_password_error", StandIn.login(name, "abc12345").error);
		assertEquals(name, new JSONObject(StandIn.login(name, "xyz67890").info).getString("username"));
	}

	@Test
	public void changePasswordRefusesBadInput() throws Exception {
		register("abc12345");
		ContainerActivity change = changePasswordScreen();
		// Count of change_password posts before the bad inputs; it must not grow, because each
		// case is refused on the device.
		int posts = StandIn.server.received("user/change_password").size();
		// Each row is {current, new, confirm, expected toast}, in the order the checks run: empty
		// current, empty new, mismatch, all digits, then length. "xyz67" is 5 characters and
		// "xyz678901234567890123" is 21, just outside 6 to 20.
		String[][] cases = {
				{"", "xyz67890", "xyz67890", "当前密码不能为空"},
				{"abc12345", "", "", "新密码不能为空"},
				{"abc12345", "xyz67890", "xyz67891", "请确认两次密码输入是否一致"},
				{"abc12345", "12345678", "12345678", "账号或密码不能为纯数字"},
				{"abc12345", "xyz67", "xyz67", "密码长度必须为6到20位"},
				{"abc12345", "xyz678901234567890123", "xyz678901234567890123", "密码长度必须为6到20位"}};
		for (String[] c : cases) {
			StandIn.type(change, R.id.icon_change_ph_vc, c[0]);
			StandIn.type(change, R.id.icon_change_input_vc, c[1]);
			StandIn.type(change, R.id.icon_change_confirm_vc, c[2]);
			StandIn.click(change, R.id.icon_change_ok);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertFalse(change.isFinishing());
		// Gives any request that slipped through 300 ms to reach the server before the count is
		// compared.
		Thread.sleep(300);
		assertEquals(posts, StandIn.server.received("user/change_password").size());
	}

	@Test
	public void accountTabWithoutSavedAccountHidesChangePassword() throws Exception {
		game = StandIn.game();   // the SDK initialised, no account saved on this device
		shadowOf(game).getNextStartedActivity();   // the login screen
		// The name is "menu" plus nine zero-padded digits of nanoTime mod 10^9. For example, 12345
		// gives menu000012345, so runs rarely collide.
		String name = String.format("menu%09d", System.nanoTime() % 1000000000L);
		StandIn.Reply r = new StandIn.Reply();
		// Registering through LittleApiImp skips the screens, so nothing is saved on the device,
		// unlike register().
		LittleApiImp.register(name, "abc12345", r);
		StandIn.waitFor(r.done());
		JSONObject login = new JSONObject(StandIn.login(name, "abc12345").info);
		Intent show = new Intent();
		show.putExtra(ProtocolKeys.FUNCTION_CODE, ProtocolKeys.FUNC_CODE_SETTINGS);
		show.putExtra(ProtocolKeys.ACCESS_TOKEN, login.getString("access_token"));
		LittleSDK.execute(game, show, new StandIn.Result());
		menuShown(login);
		ContainerActivity settings = open(R.id.button3);
		// Without a saved account the change-password row is GONE, while the email row still opens
		// code 16.
		assertEquals(View.GONE, settings.findViewById(R.id.icon_ac_change).getVisibility());
		fromAccountTab(settings, R.id.icon_ac_email, 16);
	}

	@Test
	public void bindPhoneRefusesWrongCodeThenBindsAndTellsTheMenu() throws Exception {
		quickPlay();
		waitBackground(R.id.floatButton, R.drawable.zenvomex_company_logo_nobind);
		ContainerActivity settings = open(R.id.button3);
		final ContainerActivity bind = fromAccountTab(settings, R.id.icon_ac_bang, 9);
		// With the phone field empty the code button only toasts and starts no count-down.
		StandIn.click(bind, R.id.icon_bangding_vc_image);
		assertEquals("手机不能为空", ShadowToast.getTextOfLatestToast());
		// "139" plus eight digits of nanoTime, so each run binds a phone the server has not seen.
		String phone = String.format("139%08d", System.nanoTime() % 100000000L);
		StandIn.type(bind, R.id.icon_bangding_ph_vc, phone);
		long asked = System.currentTimeMillis();
		StandIn.click(bind, R.id.icon_bangding_vc_image);
		StandIn.click(bind, R.id.icon_bangding_vc_image);   // tapped twice before the code is sent
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !bind.findViewById(R.id.icon_bangding_vc_image).isEnabled();   // the count-down runs
			}
		});
		// The label's digits must fall to 57 or below. Together with the 3000 ms check below, this
		// shows a single count-down stepping once a second; two count-downs started by the double
		// tap would get there sooner.
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String left = text(bind, R.id.icon_bangding_vc_image).replaceAll("[^0-9]", "");
				return left.length() > 0 && Integer.parseInt(left) <= 57;
			}
		});
		assertTrue(System.currentTimeMillis() - asked >= 3000);   // one count-down, one second a step
		StandIn.type(bind, R.id.icon_bangding_input_vc, "000000");   // codes are 100000-999999
		StandIn.click(bind, R.id.icon_bangding_ok);
		StandIn.toast("验证码错误");   // verify_failed, translated
		assertFalse(bind.isFinishing());

		// StandIn.server.verifyCode gives the code the server issued for this phone, so this
		// second try succeeds.
		StandIn.type(bind, R.id.icon_bangding_input_vc, StandIn.server.verifyCode(phone));
		StandIn.click(bind, R.id.icon_bangding_ok);
		StandIn.toast("绑定成功");
		assertTrue(bind.isFinishing());
		// the com.phone.bind broadcast reached the floating menu
		waitBackground(R.id.floatButton, R.drawable.zenvomex_company_logo);
		// The menu's account buttons leave the unbound icon too, not only the round button.
		assertEquals(R.drawable.point_ac_style, background(R.id.button3));
		assertEquals(R.drawable.point_ac_style, background(R.id.button_l_2));

		// The account tab itself now knows the phone is bound and refuses a second bind.
		StandIn.click(settings, R.id.icon_ac_bang);
		StandIn.toast("已经绑定过手机!");
	}

	@Test
	public void bindEmailRefusesAddressWithoutAtThenBinds() throws Exception {
		quickPlay();
		ContainerActivity settings = open(R.id.button3);
		ContainerActivity bind = fromAccountTab(settings, R.id.icon_ac_email, 16);
		// Count of bind_email posts before the bad address; a refused address must send none.
		int posts = StandIn.server.received("user/bind_email").size();
		StandIn.type(bind, R.id.icon_bangding_ph_vc, "player.zenvomex.example");
		StandIn.click(bind, R.id.icon_bangding_ok);
		assertEquals("对不起请输入正确的电子邮件", ShadowToast.getTextOfLatestToast());
		Thread.sleep(300);
		assertEquals(posts, StandIn.server.received("user/bind_email").size());

		// nanoTime makes the address unique, so the server has not seen it bound before.
		StandIn.type(bind, R.id.icon_bangding_ph_vc, "player" + System.nanoTime() + "@zenvomex.example");
		StandIn.click(bind, R.id.icon_bangding_ok);
		StandIn.toast("请尽快到邮箱绑定你的账号");
		assertTrue(bind.isFinishing());

		// The account tab now refuses to open the email screen again.
		StandIn.click(settings, R.id.icon_ac_email);
		StandIn.toast("已经绑定过邮箱!");
	}

	@Test
	public void giftExchangeTakesCostAndListsTheCode() throws Exception {
		quickPlay();
		ContainerActivity gifts = open(R.id.button2);
		// The balance starts at 100. The first gift costs 10, so the balance drops to 90 after one
		// exchange.
		waitText(gifts, R.id.money, "39币余额：100");
		ListView list = (ListView) gifts.findViewById(R.id.icon_jin_list);
		StandIn.waitFor(rows(list, 3));
		ListView codes = (ListView) gifts.findViewById(R.id.gift_list);
		// The exchange-record list has no adapter until something has been exchanged.
		assertNull(codes.getAdapter());   // nothing exchanged yet
		View first = item(list, 0);
		assertEquals("新手礼包", text(first, R.id.textView1));
		assertEquals("10个", text(first, R.id.textView4));

		exchange(first);
		StandIn.toast("恭喜！兑换成功，请到兑换记录查看");
		waitText(gifts, R.id.money, "39币余额：90");
		StandIn.waitFor(rows(codes, 1));
		assertEquals("礼包名称：新手礼包", text(item(codes, 0), R.id.textView1));
		// The gift code line must be the label followed by "ZX" and then digits or capital
		// letters.
		assertTrue(text(item(codes, 0), R.id.textView2).matches("礼包码：ZX[0-9A-Z]+"));

		// Item 2 costs 200 and the balance is 90, so the server refuses and the balance text stays
		// as it was.
		exchange(item(list, 2));   // 至尊礼包 costs 200
		StandIn.toast("获取失败:39币余额不足");
		assertEquals("39币余额：90", text(gifts, R.id.money));
	}

	@Test
	public void moreGamesListOpensPageDownloadAndGifts() throws Exception {
		quickPlay();
		ContainerActivity more = open(R.id.button1);
		ListView list = (ListView) more.findViewById(R.id.icon_moregame_list);
		StandIn.waitFor(rows(list, 3));
		final View tank = item(list, 0);
		assertEquals("坦克大战", text(tank, R.id.textView1));
		LinearLayout types = (LinearLayout) tank.findViewById(R.id.ll_type);   // "2,6"
		assertEquals(2, types.getChildCount());
		// The type string "2,6" becomes one child per entry: 2 gives the dz drawable and 6 the rpg
		// drawable, in that order.
		assertEquals(R.drawable.dz, shadowOf(types.getChildAt(0).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.rpg, shadowOf(types.getChildAt(1).getBackground()).getCreatedFromResId());
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((ImageView) tank.findViewById(R.id.imageView1)).getDrawable() != null;   // icon by ImageLoader
			}
		});

		// textView3 opens the game's page, with the server URL plus /game/ and the id. textView2
		// and textView5 act only after the confirm dialog's positive button.
		tank.findViewById(R.id.textView3).performClick();
		assertEquals(StandIn.server.url() + "/game/1001", shadowOf(more).getNextStartedActivity().getDataString());
		tank.findViewById(R.id.textView2).performClick();
		confirm();
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(StandIn.server.url() + "/apk/1001.apk", download.getDataString());
		tank.findViewById(R.id.textView5).performClick();
		confirm();
		Intent gifts = shadowOf(more).getNextStartedActivity();
		// The gifts button starts code 11 and passes the logged-in token on.
		assertEquals(11, gifts.getIntExtra(ProtocolKeys.FUNCTION_CODE, 0));
		assertEquals(token, gifts.getStringExtra(ProtocolKeys.ACCESS_TOKEN));
	}

	@Test
	public void gameDetailShowsServerDetailAndDownloads() throws Exception {
		game = StandIn.game();   // the SDK initialised
		shadowOf(game).getNextStartedActivity();   // the login screen
		Intent intent = new Intent(game, ContainerActivity.class);
		// Code 12 is the game detail screen, started straight from the game with only an "id"
		// extra.
		intent.putExtra(ProtocolKeys.FUNCTION_CODE, 12);
		intent.putExtra("id", "1002");
		game.startActivity(intent);
		ContainerActivity detail = StandIn.next(game);
		waitText(detail, R.id.icon_game_name, "三国英雄传");
		assertEquals("大小：88M", text(detail, R.id.icon_game_capacity));
		assertEquals("标签：三国 卡牌", text(detail, R.id.icon_game_stag));
		assertEquals(4.0f, ((RatingBar) detail.findViewById(R.id.icon_game_ratingbar)).getRating(), 0.01f);
		final ImageView icon = (ImageView) detail.findViewById(R.id.icon_game_image);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 96;   // the stand-in's icon, not the 48px default
			}
		});

		// The download button toasts and queues one DownloadManager request for the server's apk
		// of this id.
		StandIn.click(detail, R.id.icon_game_button);
		assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
		ShadowDownloadManager downloads = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		assertEquals(StandIn.server.url() + "/apk/1002.apk", request.getUri().toString());
		assertTrue(request.getDestination().getPath().endsWith("/39yx/1002.apk"));

		// a game the server doesn't have: no detail, the download buttons do nothing
		intent.putExtra("id", "1999");
		game.startActivity(intent);
		detail = StandIn.next(game);
		StandIn.toast("获取失败:game_not_exist");
		downloads = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));
		int requests = downloads.getRequestCount();
		// With no detail loaded, the bottom button queues no request and the screen stays open.
		StandIn.click(detail, R.id.icon_game_bottom_button);
		assertEquals(requests, downloads.getRequestCount());
		assertFalse(detail.isFinishing());
	}

	/** Quick play as the example does: init, login as a new tourist, the floating menu shown. */
	private void quickPlay() throws Exception {
		// StandIn.quickPlay returns the login reply, and menuShown takes the token and menu from
		// it.
		game = StandIn.game();
		menuShown(StandIn.quickPlay(game));
	}

	/** Registers an account on the quick-login screen and logs in with it; returns its name. */
	private String register(String password) throws Exception {
		game = StandIn.game();
		// The first screen an initialised game starts is the quick-login screen.
		ContainerActivity quick = StandIn.next(game);
		StandIn.click(quick, R.id.register);
		// Peeking leaves the for-result entry queued; its intent is kept so the registration
		// result can be handed back to it below.
		Intent asked = shadowOf(quick).peekNextStartedActivityForResult().intent;
		ContainerActivity reg = StandIn.next(quick);
		String name = String.format("menu%09d", System.nanoTime() % 1000000000L);
		StandIn.fill(reg, name, password, password);
		StandIn.waitFor(StandIn.finished(reg));
		// Hands the finished registration's result code and data to the quick-login screen, as
		// Android would on finish; that completes the login.
		shadowOf(quick).receiveResult(asked, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		menuShown(StandIn.loginReply(game));
		return name;
	}

	/**
	 * Of the shown dialogs, the last FloatDialog wins. If none is shown, menu keeps its earlier
	 * value.
	 */
	private void menuShown(JSONObject login) throws Exception {
		token = login.getString("access_token");
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof FloatDialog)
				menu = (FloatDialog) d;
	}

	/** The screen that a button of the floating menu starts. */
	private ContainerActivity open(int button) throws Exception {
		menu.findViewById(button).performClick();
		ContainerActivity screen = StandIn.next(game);
		shadowOf(Looper.getMainLooper()).idle();   // the settings' pages come up
		return screen;
	}

	/** The screen that a button of the account tab starts once the server has answered. */
	private ContainerActivity fromAccountTab(final ContainerActivity settings, int button, int code) throws Exception {
		// The account tab starts its next screen only after a server reply, so the loop polls
		// until an intent is queued.
		StandIn.click(settings, button);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return shadowOf(settings).peekNextStartedActivity() != null;
			}
		});
		ContainerActivity screen = StandIn.next(settings);
		// Every account-tab screen must carry the expected function code and the same access token
		// as the menu.
		assertEquals(code, screen.getIntent().getIntExtra(ProtocolKeys.FUNCTION_CODE, 0));
		assertEquals(token, screen.getIntent().getStringExtra(ProtocolKeys.ACCESS_TOKEN));
		return screen;
	}

	private ContainerActivity changePasswordScreen() throws Exception {
		ContainerActivity settings = open(R.id.button3);
		// The change-password row is visible only when the device holds the logged-in account's
		// saved password.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.icon_ac_change).getVisibility());
		StandIn.click(settings, R.id.icon_ac_change);
		ContainerActivity change = StandIn.next(settings);
		// Code 6 is the change-password screen.
		assertEquals(6, change.getIntent().getIntExtra(ProtocolKeys.FUNCTION_CODE, 0));
		return change;
	}

	private static void exchange(View gift) {
		gift.findViewById(R.id.textView5).performClick();
		confirm();
	}

	private static void confirm() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// performClick returns true only when a click listener ran, so this also checks that the
		// button has one.
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();   // the dialog hands the click on through its handler
	}

	private static Callable<Boolean> rows(final ListView list, final int count) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A missing adapter counts as not ready, which lets this serve waitFor before the
				// list is filled.
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		};
	}

	private static View item(ListView list, int position) {
		// Passing null as convertView makes the adapter build a fresh row, not the one on screen;
		// clicks on it still run the listeners the adapter sets.
		return list.getAdapter().getView(position, null, list);
	}

	private int background(int id) {
		// The shadow reports the resource id the background drawable was created from, which lets
		// the test compare it with R.drawable ids.
		return shadowOf(menu.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private void waitBackground(final int id, final int drawable) throws Exception {
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return background(id) == drawable;
			}
		});
	}

	private static void waitText(final Activity act, final int id, final String text) throws Exception {
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(act, id));
			}
		});
	}

	private static String text(Activity act, int id) {
		// The cast fails with ClassCastException if the id is not a TextView.
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
