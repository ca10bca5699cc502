/*
 * Drives the SDK's account screens end to end under Robolectric against StandIn.server. A screen
 * is opened by taking the intent the previous activity started, building a ContainerActivity from
 * it and recording its controller, and results are handed back by hand through result(). Tests
 * make unique accounts with newName and the SDK's own API calls. They then check toasts, whether
 * screens finish, the replies that reach the game or a StandIn.Result, and what UserManager and
 * shared preferences hold.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import cn.zenvomex.example.GameActivity;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Accounts: login screens, register, tourist bind, find password, logout, phone and real-name checks. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Every account the tests create uses this password; its 9 characters pass the length rule
	 * that rejects "12345".
	 */
	static final String PASSWORD = "secret123";
	/**
	 * Random names and phone numbers keep accounts from different tests apart on the shared
	 * StandIn.server.
	 */
	static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Every controller built by open() is kept here so closeFinished can destroy the screens that
	 * have finished.
	 */
	private final List<ActivityController<ContainerActivity>> screens = new ArrayList<ActivityController<ContainerActivity>>();

	@Test
	public void quickPlayThenAccountList() throws Exception {
		GameActivity game = StandIn.game();
		JSONObject reply = quickPlay(game);
		String id = reply.getString("user_id");
		// saved as the default account, AES-encrypted
		assertEquals(id, UserManager.instance().getDefaultUser());
		// id is the fallback, so this also fails when the key is missing; it passes only if
		// "username" is stored and differs from the plain id.
		assertNotEquals(id, game.getSharedPreferences("LittleSDKUser", Context.MODE_PRIVATE).getString("username", id));
		assertEquals(id, UserManager.instance().getQuickUserInfo().getUsername());
		assertEquals(UserManager.instance().getPassword(), UserManager.instance().getQuickUserInfo().getPassword());

		StandIn.Result again = new StandIn.Result();
		LittleSDK.login(game, false, again);
		ContainerActivity list = next(game, 14);
		// The label uses the first 6 characters of the id, so for an id of 1234567 it reads
		// 游客@123456.
		assertEquals("游客@" + id.substring(0, 6), StandIn.text(list.findViewById(R.id.tv_default)));
		StandIn.click(list, R.id.defaultlogin);
		StandIn.waitFor(again.done());
		assertEquals(id, new JSONObject(again.content).getString("user_id"));
		assertTrue(list.isFinishing());
	}

	@Test
	public void quickPlayRefusedTellsTheGame() throws Exception {
		GameActivity game = StandIn.game();
		ContainerActivity quick = next(game, 13);
		UserManager.instance().saveUseInfo(newName(), PASSWORD, false);   // a saved tourist the server doesn't know
		// Quick play uses the saved tourist instead of creating one, and the server's refusal must
		// reach the game's login callback as ERR_HTTP_REQUEST.
		StandIn.click(quick, R.id.quicklogin);
		StandIn.waitFor(StandIn.finished(quick));
		assertTrue(game.events.contains("login failed " + SDKError.ERR_HTTP_REQUEST));
	}

	@Test
	public void accountLogin() throws Exception {
		GameActivity game = StandIn.game();
		String name = register(newName());
		ContainerActivity quick = next(game, 13);
		StandIn.click(quick, R.id.login);
		ContainerActivity login = sub(quick, 1);

		// The empty-field checks toast before anything is sent.
		StandIn.click(login, R.id.login);
		StandIn.toast(game.getString(R.string.zenvomex_no_account));
		StandIn.type(login, R.id.edit_user, name);
		StandIn.click(login, R.id.login);
		StandIn.toast(game.getString(R.string.zenvomex_no_password));
		// a wrong password: tried 5 times, then the translated error
		StandIn.type(login, R.id.edit_pwd, "wrong123");
		StandIn.click(login, R.id.login);
		StandIn.toast(game.getString(R.string.zenvomex_username_or_password_error));
		// The count is per name and the name is new, so 5 counts the wrong-password attempts
		// alone.
		assertEquals(5, loginsOf(name));
		assertFalse(login.isFinishing());

		StandIn.type(login, R.id.edit_pwd, PASSWORD);
		StandIn.click(login, R.id.login);
		assertEquals(name, StandIn.loginReply(game).getString("username"));
		assertTrue(listed(game, name));
		// The login screen has already produced the game's reply; the quick-login screen only
		// finishes once it receives that screen's result.
		result(quick, login);
		assertTrue(quick.isFinishing());
	}

	@Test
	public void registerRulesThenLogin() throws Exception {
		GameActivity game = StandIn.game();
		String taken = register(newName());
		ContainerActivity quick = next(game, 13);
		StandIn.click(quick, R.id.register);
		ContainerActivity reg = sub(quick, 2);

		// Each fill is followed by the toast it must raise, one broken rule at a time.
		StandIn.fill(reg, "", PASSWORD, PASSWORD);
		StandIn.toast("账号或密码不能为空");
		StandIn.fill(reg, "abcdefg", PASSWORD, "other123");
		StandIn.toast("对不起你两次输入的密码不匹配");
		StandIn.fill(reg, "1234567", PASSWORD, PASSWORD);
		StandIn.toast("账号不能为纯数字");
		StandIn.fill(reg, "12345678901", PASSWORD, PASSWORD);   // more digits than an int holds
		StandIn.toast("账号不能为纯数字");
		// abc12 has 5 characters and is too short, while the 7-character abcdefg gets past the
		// length rule above.
		StandIn.fill(reg, "abc12", PASSWORD, PASSWORD);
		StandIn.toast(game.getString(R.string.zenvomex_username_length_too_short));
		StandIn.fill(reg, "abc_123", PASSWORD, PASSWORD);
		StandIn.toast(game.getString(R.string.zenvomex_username_have_wrong_element));
		// A 5-character password is too short, while PASSWORD has 9 characters.
		StandIn.fill(reg, "abcdefg", "12345", "12345");
		StandIn.toast(game.getString(R.string.zenvomex_password_length_too_short));
		// Only this case needs the server, which already knows the name from register.
		StandIn.fill(reg, taken, PASSWORD, PASSWORD);
		StandIn.toast(game.getString(R.string.zenvomex_username_exist));
		assertFalse(reg.isFinishing());

		// registered: result 10, the quick-login screen logs it in
		String name = newName();
		StandIn.fill(reg, name, PASSWORD, PASSWORD);
		StandIn.waitFor(StandIn.finished(reg));
		// A plain register ends with result 10, while the same screen opened from the account list
		// ends with 30 (see touristBind).
		assertEquals(10, shadowOf(reg).getResultCode());
		result(quick, reg);
		assertEquals(name, StandIn.loginReply(game).getString("username"));
		assertTrue(listed(game, name));
		assertTrue(quick.isFinishing());
	}

	@Test
	public void touristBind() throws Exception {
		GameActivity game = StandIn.game();
		String id = quickPlay(game).getString("user_id");
		StandIn.Result r = new StandIn.Result();
		LittleSDK.login(game, false, r);
		ContainerActivity list = next(game, 14);
		StandIn.click(list, R.id.defauleregister);
		ContainerActivity reg = sub(list, 2);

		String name = newName();
		StandIn.fill(reg, name, PASSWORD, PASSWORD);
		StandIn.waitFor(StandIn.finished(reg));
		// From the account list, registering binds the tourist: the reply keeps the tourist's
		// user_id under the new username.
		assertEquals(30, shadowOf(reg).getResultCode());
		result(list, reg);
		StandIn.waitFor(r.done());
		JSONObject reply = new JSONObject(r.content);
		assertEquals(id, reply.getString("user_id"));
		assertEquals(name, reply.getString("username"));
		assertEquals(name, UserManager.instance().getDefaultUser());
		assertTrue(UserManager.instance().getBind());
	}

	@Test
	public void deleteSavedAccounts() throws Exception {
		String name = newName(), tourist = newName();
		// The account is saved before StandIn.game, so the game starts with accounts on file and
		// opens the list (14) instead of quick login (13).
		saved(name);
		UserManager.instance().saveUseInfo(tourist, PASSWORD, false);
		GameActivity game = StandIn.game();
		ContainerActivity list = next(game, 14);
		ListView lv = (ListView) list.findViewById(R.id.listview_default);
		BaseAdapter accounts = (BaseAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		assertEquals(2, accounts.getCount());

		// the one not shown goes from the list only, then the last one opens the quick-login screen
		int other = StandIn.text(accounts.getView(0, null, lv).findViewById(R.id.accountinfo))
				.equals(StandIn.text(list.findViewById(R.id.tv_default))) ? 1 : 0;
		// other is the row whose accountinfo differs from tv_default; if row 0 shows the default,
		// other is 1.
		accounts.getView(other, null, lv).findViewById(R.id.deleteImageView).performClick();
		assertEquals(1, accounts.getCount());
		assertFalse(list.isFinishing());
		accounts.getView(0, null, lv).findViewById(R.id.deleteImageView).performClick();
		assertTrue(list.isFinishing());
		assertEquals(13, shadowOf(list).getNextStartedActivity().getIntExtra(ProtocolKeys.FUNCTION_CODE, 0));
		assertEquals("", UserManager.instance().getDefaultUser());
		// Once every account is deleted, getAll returns null rather than an empty collection.
		assertNull(UserManager.instance().getAll());
	}

	@Test
	public void accountListWithoutAccountsAsksForOne() throws Exception {
		GameActivity game = StandIn.game();
		// The account-list screen is opened directly, without the list extra its normal launch
		// carries.
		Intent intent = new Intent(game, ContainerActivity.class).putExtra(ProtocolKeys.FUNCTION_CODE, 14);   // no "account" list
		ContainerActivity list = open(intent, 14);
		StandIn.click(list, R.id.defaultlogin);
		StandIn.toast(game.getString(R.string.zenvomex_no_account));
		assertFalse(list.isFinishing());
	}

	@Test
	public void findPasswordByPhoneAndEmail() throws Exception {
		String name = newName();
		// saved must come before StandIn.game so the game opens the account list, from which the
		// find-password screen is reached.
		saved(name);
		GameActivity game = StandIn.game();
		register(name);
		// The login is only needed for a token to bind the phone and email with.
		String token = new JSONObject(ok(StandIn.login(name, PASSWORD))).getString("access_token");
		String phone = bindNewPhone(token), email = name + "@mail.example";
		StandIn.Reply r = new StandIn.Reply();
		LittleApiImp.bindEmail(token, email, r);
		ok(r);

		ContainerActivity list = next(game, 14);
		StandIn.click(list, R.id.password2);
		ContainerActivity find = sub(list, 7);
		StandIn.click(find, R.id.telephone);
		Dialog d = ShadowDialog.getLatestDialog();
		press(d, R.id.verifybutton);
		StandIn.toast(game.getString(R.string.zenvomex_enter_account));
		type(d, R.id.userEdit, name);
		String code = code(d, phone);
		press(d, R.id.resultbutton);
		StandIn.toast(game.getString(R.string.zenvomex_enter_verify));
		// The too-short password is rejected before the wrong code is checked, because both are
		// wrong here and only the length toast appears.
		type(d, R.id.verifyEdit, "000000");
		type(d, R.id.passwordEdit, "12345");
		press(d, R.id.resultbutton);
		StandIn.toast(game.getString(R.string.zenvomex_password_length_too_short));
		type(d, R.id.passwordEdit, "byphone1");
		press(d, R.id.resultbutton);
		StandIn.toast(game.getString(R.string.zenvomex_verify_error));
		type(d, R.id.verifyEdit, code);
		press(d, R.id.resultbutton);
		StandIn.toast(game.getString(R.string.zenvomex_modify_success));
		assertFalse(d.isShowing());
		// The password set by phone now logs in.
		ok(StandIn.login(name, "byphone1"));

		StandIn.click(find, R.id.bymail);
		d = ShadowDialog.getLatestDialog();
		type(d, R.id.userEdit, name);
		type(d, R.id.verifyEdit, code(d, email));
		type(d, R.id.passwordEdit, "bymail12");
		press(d, R.id.resultbutton);
		StandIn.toast(game.getString(R.string.zenvomex_modify_success));
		ok(StandIn.login(name, "bymail12"));
		// The email reset replaced the phone one, which the server now rejects with this error
		// key.
		assertEquals("username_or_password_error", StandIn.login(name, "byphone1").error);
	}

	@Test
	public void backKeyOnLoginScreens() throws Exception {
		GameActivity game = StandIn.game();
		ContainerActivity quick = next(game, 13);
		quick.onBackPressed();
		assertTrue(quick.isFinishing());
		assertTrue(game.events.contains("login failed -1005"));

		// The finished quick-login screen has to be destroyed before the next LittleSDK.login
		// starts.
		closeFinished();
		// A saved account makes the login open the list screen (14), whose back press gives the
		// same -1005.
		UserManager.instance().put(newName(), PASSWORD);
		StandIn.Result r = new StandIn.Result();
		LittleSDK.login(game, false, r);
		ContainerActivity list = next(game, 14);
		list.onBackPressed();
		assertTrue(list.isFinishing());
		assertEquals(Integer.valueOf(-1005), r.error);
	}

	@Test
	public void logout() throws Exception {
		GameActivity game = StandIn.game();
		JSONObject reply = quickPlay(game);
		String token = reply.getString("access_token");
		// identity answers "1" for a fresh tourist; phoneBoundAndRealNameChecks shows it becoming
		// "0" once a phone and a real name are set.
		assertEquals("1", identity(game, token).content);

		StandIn.Result r = new StandIn.Result();
		LittleSDK.logout(reply.getString("username"), r);
		StandIn.waitFor(r.done());
		assertNull(r.error);
		// the server dropped the token
		assertEquals(Integer.valueOf(-1006), identity(game, token).error);

		// A name with no logged-in account makes logout fail as ERR_HTTP_REQUEST.
		LittleSDK.logout(newName(), r = new StandIn.Result());
		StandIn.waitFor(r.done());
		assertEquals(Integer.valueOf(SDKError.ERR_HTTP_REQUEST), r.error);
	}

	@Test
	public void phoneBoundAndRealNameChecks() throws Exception {
		GameActivity game = StandIn.game();
		JSONObject reply = quickPlay(game);
		String token = reply.getString("access_token");
		// Before any phone is bound, bindPhone gives the same -1006 that a dropped token gives in
		// logout.
		assertEquals(Integer.valueOf(-1006), bindPhone(game, token).error);
		assertEquals("1", identity(game, token).content);

		bindNewPhone(token);
		StandIn.server.setRealName(reply.getString("username"), "张三");
		// After binding, bindPhone answers with an empty content and no error.
		assertEquals("", bindPhone(game, token).content);
		assertEquals("0", identity(game, token).content);
	}

	// ---- helpers ----

	private static String newName() {
		// BigInteger(40, RANDOM) is below 2^40, and setBit(40) adds 2^40, so the value lies
		// between 36^7 and 36^8 and always has 8 base-36 digits. Names are therefore 10 lowercase
		// characters starting with letters, so they never trip the all-digit, length or character
		// rules.
		return "zx" + new BigInteger(40, RANDOM).setBit(40).toString(36);
	}

	// an account on the server, through the SDK's register call
	private static String register(String name) throws Exception {
		StandIn.Reply r = new StandIn.Reply();
		LittleApiImp.register(name, PASSWORD, r);
		ok(r);
		return name;
	}

	// a new phone bound to the token's account: verify code sent, then confirmed
	private static String bindNewPhone(String token) throws Exception {
		// 10000000 plus a value below 90000000 is always 8 digits, so every phone number has 11
		// digits.
		String phone = "139" + (10000000 + RANDOM.nextInt(90000000));
		StandIn.Reply r = new StandIn.Reply();
		LittleApiImp.bindPhone(token, phone, r);
		ok(r);
		// The code is read straight from the server instead of arriving by SMS.
		LittleApiImp.activePhone(token, StandIn.server.verifyCode(phone), r = new StandIn.Reply());
		ok(r);
		return phone;
	}

	/**
	 * Waits for the reply, requires no error, and returns its info text.
	 */
	private static String ok(StandIn.Reply r) throws Exception {
		StandIn.waitFor(r.done());
		assertNull(r.error);
		return r.info;
	}

	// a player who logged in with this account before the game starts
	private static void saved(String name) throws Exception {
		// The server must be started and UserManager initialised with the application before put
		// can store anything, since no game activity exists yet.
		StandIn.start();
		UserManager.instance().init(RuntimeEnvironment.getApplication());
		UserManager.instance().put(name, PASSWORD);
	}

	// saved in the account list (UserManager.put)
	private static boolean listed(Activity game, String name) {
		// Only key presence in the account-list preferences is checked, not the stored value.
		return game.getSharedPreferences("LittleSDKAllUser", Context.MODE_PRIVATE).contains(name);
	}

	private static int loginsOf(String name) {
		int n = 0;
		// Each entry is one oauth2/login form the server received, counted when its username
		// matches.
		for (Map<String, String> f : StandIn.server.received("oauth2/login"))
			if (name.equals(f.get("username")))
				n++;
		return n;
	}

	// quick play on the quick-login screen the game opened
	private JSONObject quickPlay(GameActivity game) throws Exception {
		// The game's own quick-login screen is used, and it is destroyed afterwards so a later
		// login in the same test starts fresh.
		StandIn.click(next(game, 13), R.id.quicklogin);
		JSONObject reply = StandIn.loginReply(game);
		closeFinished();
		return reply;
	}

	// asks for a verify code, the one the server sent to `to`
	private static String code(Dialog d, final String to) throws Exception {
		// The verify button starts the request, and the loop polls until the server has a code for
		// that address.
		press(d, R.id.verifybutton);
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return StandIn.server.verifyCode(to) != null;
			}
		});
		return StandIn.server.verifyCode(to);
	}

	private static StandIn.Result bindPhone(Activity game, String token) throws Exception {
		StandIn.Result r = new StandIn.Result();
		// Only the token is passed in the intent.
		LittleSDK.bindPhone(game, new Intent().putExtra(ProtocolKeys.ACCESS_TOKEN, token), r);
		StandIn.waitFor(r.done());
		return r;
	}

	private static StandIn.Result identity(Activity game, String token) throws Exception {
		StandIn.Result r = new StandIn.Result();
		LittleSDK.identity(game, new Intent().putExtra(ProtocolKeys.ACCESS_TOKEN, token), r);
		StandIn.waitFor(r.done());
		return r;
	}

	private ContainerActivity open(Intent intent, int code) {
		assertTrue("no screen started", intent != null);
		assertEquals(code, intent.getIntExtra(ProtocolKeys.FUNCTION_CODE, 0));
		// setup() runs the activity through create, start and resume, so its views are ready to
		// click.
		ActivityController<ContainerActivity> c = Robolectric.buildActivity(ContainerActivity.class, intent).setup();
		screens.add(c);
		return c.get();
	}

	// the screen `from` started, of this FUNCTION_CODE
	private ContainerActivity next(Activity from, int code) {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call sees
		// the next screen started.
		return open(shadowOf(from).getNextStartedActivity(), code);
	}

	// the screen `from` started for a result
	private ContainerActivity sub(Activity from, int code) {
		// This is the same as next, for screens started with startActivityForResult.
		return open(shadowOf(from).getNextStartedActivityForResult().intent, code);
	}

	// hands a finished screen's result to the screen that started it
	private static void result(Activity parent, Activity sub) {
		assertTrue(sub.isFinishing());
		// Passing sub's launch intent lets the shadow match the pending request and deliver sub's
		// result code and data.
		shadowOf(parent).receiveResult(sub.getIntent(), shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
	}

	// the system destroys the screens that finished (a login screen ends the login in progress there)
	private void closeFinished() {
		// The isDestroyed check makes repeated calls destroy each screen only once.
		for (ActivityController<ContainerActivity> c : screens)
			if (c.get().isFinishing() && !c.get().isDestroyed())
				c.destroy();
	}

	private static void type(Dialog d, int id, String text) {
		((EditText) d.findViewById(id)).setText(text);
	}

	private static void press(Dialog d, int id) {
		// performClick returns true only when a click listener is set, so a button with no handler
		// fails here.
		assertTrue(d.findViewById(id).performClick());
	}
}
