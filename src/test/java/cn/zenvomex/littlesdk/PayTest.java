/*
 * Robolectric tests of LittleSDK.pay: a quick-play login, the recharge ContainerActivity with its
 * grid of payment ways (0 card, 1 YeePay, 2 manual transfer), and the RechargeResultDialog. The
 * game's Result is filled only when the player closes the result dialog or backs out, never when
 * the payment itself ends. Checks read the fields StandIn.server recorded for pay/create_order,
 * pay/laka, pay/laka_check and pay/yibao. Whether a card payment ends paid depends only on
 * StandIn.server.markPaid for this test's appOrderId.
 */
package cn.zenvomex.littlesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.GridView;

import cn.zenvomex.example.GameActivity;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.dialog.LoadingDialog;
import cn.zenvomex.littlesdk.imp.middle.dialog.RechargeResultDialog;
import cn.zenvomex.littlesdk.imp.middle.view.YeePay;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Pay: LittleSDK.pay with a logged-in token, the recharge screen, the stand-in's billing. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

	/**
	 * game and login are set by the first pay() call and reused by later calls in the same test.
	 */
	private GameActivity game;
	private JSONObject login;
	/**
	 * Unique per test instance, so markPaid and the create_order checks concern only this test's
	 * order.
	 */
	private final String appOrderId = "G" + System.nanoTime();

	@Test
	public void cardPayEndsUnpaidUntilServerMarksOrderPaid() throws Exception {
		StandIn.Result unpaid = new StandIn.Result();
		ContainerActivity pay = pay(unpaid);
		// The line is built from PRODUCT_NAME and the ACCOUNT amount of 6 passed in pay().
		assertEquals("商品：钻石x60    金额：6元", StandIn.text(pay.findViewById(R.id.amount)));
		payByCard(pay);
		Dialog dialog = resultDialog();
		assertEquals("充值失败，请稍后再试或联系客服", StandIn.text(dialog.findViewById(R.id.result)));
		assertNull(unpaid.error);   // the game is told when the player closes the result
		dialog.findViewById(R.id.resultbutton).performClick();
		// Closing the failure dialog reports ERR_PAY_FAILED and finishes the recharge screen.
		assertEquals(Integer.valueOf(SDKError.ERR_PAY_FAILED), unpaid.error);
		assertTrue(pay.isFinishing());
		assertEquals("1234567890", StandIn.last("pay/laka").get("card_id"));
		assertEquals(appOrderId, StandIn.last("pay/create_order").get("app_order_id"));

		// the server has the game's order paid: the same way now ends paid
		StandIn.server.markPaid(appOrderId);
		StandIn.Result paid = new StandIn.Result();
		pay = pay(paid);
		payByCard(pay);
		dialog = resultDialog();
		assertEquals("充值成功！", StandIn.text(dialog.findViewById(R.id.result)));
		dialog.onBackPressed();   // closing by the back key tells the game too
		// On success the content is the order id the server was asked to check, and that id begins
		// with "ZX".
		assertEquals(StandIn.last("pay/laka_check").get("order_id"), paid.content);
		assertTrue(paid.content.startsWith("ZX"));
		assertTrue(pay.isFinishing());
	}

	@Test
	public void yeePayOpensServerPageThenChecksOrderOnReturn() throws Exception {
		StandIn.Result result = new StandIn.Result();
		final ContainerActivity pay = pay(result);
		choose(pay, 1);   // YeePay: no card needed
		StandIn.click(pay, R.id.recharge);
		// A one-element array, because the anonymous Callable can only read final locals but must
		// keep the intent it found.
		final Intent[] page = new Intent[1];
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
				// Popping the queue returns null after the first hit, so the intent found earlier
				// is kept.
				page[0] = started == null ? page[0] : started.intent;
				return page[0] != null;
			}
		});
		assertEquals(YeePay.class.getName(), page[0].getComponent().getClassName());
		String orderId = StandIn.last("pay/yibao").get("order_id");
		assertEquals(StandIn.server.url() + "/yibao/" + orderId, page[0].getStringExtra("url"));

		// the page's script calls the bridge on the WebView's own thread; the dialog comes up on the UI thread
		YeePay yee = Robolectric.buildActivity(YeePay.class, page[0]).setup().get();
		final Object bridge = shadowOf((WebView) yee.findViewById(R.id.yeepaywebview)).getJavascriptInterface("handler");
		final Method show = bridge.getClass().getMethod("show", String.class);
		// Android calls a bridge method from page script only when it has @JavascriptInterface.
		assertTrue(show.isAnnotationPresent(JavascriptInterface.class));
		show.setAccessible(true);
		final Throwable[] failed = new Throwable[1];
		// The call runs on another thread, as the WebView's does. Its exception is stored and
		// asserted on the test thread, because a throw there would not fail the test.
		Thread js = new Thread() {
			@Override
			public void run() {
				try {
					show.invoke(bridge, "<p>订单已提交</p>");
				} catch (Throwable t) {
					failed[0] = t;
				}
			}
		};
		js.start();
		js.join();
		assertNull(failed[0]);
		// Runs what the bridge posted to the main looper, which shows the alert with the page's
		// HTML as its message.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("<p>订单已提交</p>", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// other keys stay with the page; back closes it
		yee.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(yee.isFinishing());
		yee.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(yee.isFinishing());

		// the player paid on the page; YeePay closed with result 20, the order is checked with the server
		StandIn.server.markPaid(appOrderId);
		// The number of checks before the return, so exactly one new check must follow the result.
		final int checks = StandIn.server.received("pay/laka_check").size();
		assertEquals(20, shadowOf(yee).getResultCode());
		// Hands YeePay's result 20 back to the recharge screen, as Android would when YeePay
		// finishes.
		shadowOf(pay).receiveResult(page[0], 20, shadowOf(yee).getResultIntent());
		resultDialog().findViewById(R.id.resultbutton).performClick();
		assertEquals(checks + 1, StandIn.server.received("pay/laka_check").size());
		assertEquals(orderId, result.content);
	}

	@Test
	public void emptyCardRefusedTransferOpensRgzzBackCancels() throws Exception {
		StandIn.Result result = new StandIn.Result();
		ContainerActivity pay = pay(result);
		// Only the password is typed and the card number stays empty, so the screen refuses before
		// any request.
		StandIn.type(pay, R.id.card_pwd, "654321");
		StandIn.click(pay, R.id.recharge);
		assertEquals("卡号或密码不能为空", ShadowToast.getTextOfLatestToast());
		// No LoadingDialog shows, which means nothing went to the server.
		assertFalse(ShadowDialog.getLatestDialog() instanceof LoadingDialog);

		choose(pay, 2);   // manual transfer
		// Choosing manual transfer at once starts a code 15 screen without reporting anything to
		// the game.
		assertEquals(15, shadowOf(pay).getNextStartedActivity().getIntExtra(ProtocolKeys.FUNCTION_CODE, 0));
		assertNull(result.error);

		StandIn.click(pay, R.id.recharge_back_btn);
		// The back button reports ERR_USERCANCEL and finishes the screen.
		assertEquals(Integer.valueOf(SDKError.ERR_USERCANCEL), result.error);
		assertTrue(pay.isFinishing());
		// After 300 ms, no create_order carries this test's app order id, because no order was
		// ever created.
		Thread.sleep(300);
		for (Map<String, String> order : StandIn.server.received("pay/create_order"))
			assertFalse(appOrderId.equals(order.get("app_order_id")));
	}

	/** Logs in by quick play once, then asks LittleSDK.pay for the recharge screen as a game does. */
	private ContainerActivity pay(StandIn.Result result) throws Exception {
		if (game == null) {
			game = StandIn.game();
			login = StandIn.quickPlay(game);
		}
		Intent intent = new Intent();
		intent.putExtra(ProtocolKeys.FUNCTION_CODE, ProtocolKeys.FUNC_CODE_PAY);
		intent.putExtra(ProtocolKeys.ACCESS_TOKEN, login.getString("access_token"));
		intent.putExtra(ProtocolKeys.USER_ID, login.getString("user_id"));
		intent.putExtra(ProtocolKeys.PRODUCT_NAME, "钻石x60");
		intent.putExtra(ProtocolKeys.PRODUCT_ID, "p60");
		// The amount is 6, which the screen shows as 6 yuan.
		intent.putExtra(ProtocolKeys.ACCOUNT, 6);
		intent.putExtra(ProtocolKeys.APP_ORDER_ID, appOrderId);
		intent.putExtra(ProtocolKeys.APP_NAME, "坦克大战");
		intent.putExtra(ProtocolKeys.GATEWAY, 1);
		LittleSDK.pay(game, intent, result);
		ContainerActivity pay = StandIn.next(game);
		while (shadowOf(game).getNextStartedActivityForResult() != null)
			;   // Robolectric queues every start for results too
		return pay;
	}

	private void payByCard(ContainerActivity pay) {
		choose(pay, 0);
		StandIn.type(pay, R.id.card_num, "1234567890");
		StandIn.type(pay, R.id.card_pwd, "654321");
		StandIn.click(pay, R.id.recharge);
	}

	private static void choose(ContainerActivity pay, int way) {
		GridView grid = (GridView) pay.findViewById(R.id.recharge_grid);
		// Clicks a fresh cell view with position and id both set to way. It returns true only when
		// the grid's item-click listener ran.
		assertTrue(grid.performItemClick(grid.getAdapter().getView(way, null, grid), way, way));
	}

	private static Dialog resultDialog() throws Exception {
		StandIn.waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Both conditions are needed: the latest dialog might be another type, or a result
				// dialog that is no longer showing.
				return d instanceof RechargeResultDialog && d.isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}
}
