/*
 * Drives one payment. The constructor reads the order details from the launch bundle, fills the
 * screen, and wires the pay-way grid, the card-type grid and the two buttons. Paying runs
 * createOrder, then payCard followed by check for a prepaid card, or payYee, which opens a YeePay
 * page for a result; check then runs from onResult. Server replies end either in fail, which only
 * dismisses the loading dialog and toasts, or in showResult, whose dialog reports to the SDK pay
 * callback and finishes the activity. The fields way, orderId, cardId and loading are shared
 * across these asynchronous callbacks.
 */
package cn.zenvomex.littlesdk.imp.middle.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.zenvomex.littlesdk.ProtocolKeys;
import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.SDKError;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.dialog.LoadingDialog;
import cn.zenvomex.littlesdk.imp.middle.dialog.RechargeResultDialog;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import cn.zenvomex.littlesdk.web.RPC;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 充值界面: 充值卡 / 易宝 / 人工转账
 */
public class RechargeView implements IContainerView {

	/**
	 * WAYS and WAYS_CLICK are parallel by index (0 card, 1 yeepay, 2 transfer), and selectWay
	 * swaps in the _click drawable at the chosen index.
	 */
	private static final int[] WAYS = { R.drawable.cardpay, R.drawable.yeepay, R.drawable.transfor };
	private static final int[] WAYS_CLICK = { R.drawable.cardpay_click, R.drawable.yeepay_click, R.drawable.transfor_click };
	/**
	 * These labels are drawn on the pay-way tiles by position, so they must stay in the same order
	 * as WAYS.
	 */
	private static final String[] WAY_NAMES = { "充值卡", "易宝", "人工转账" };
	private static final int REQUEST_YEEPAY = 1;

	private ContainerActivity activity;
	private EditText cardNum;
	private EditText cardPwd;
	private View cardPart;
	/**
	 * Maps each grid position to a drawable id. selectWay rewrites every entry before it notifies
	 * the adapter.
	 */
	private SparseIntArray ways = new SparseIntArray();
	private GridAdapter wayAdapter;
	/**
	 * Only 0 or 1 is ever stored, because tapping position 2 opens the transfer screen instead of
	 * calling selectWay.
	 */
	private int way = 0;
	private LoadingDialog loading;
	private RechargeResultDialog result;
	private String token, userId, productName, productId, appOrderId, appName, channel, cardId, orderId;
	/**
	 * account is the amount shown with 元 and included in the signature. Values that are not
	 * integers arrive here as 0 through toInt.
	 */
	private int account, gateway;

	public RechargeView(ContainerActivity activity, Bundle bundle) {
		this.activity = activity;
		activity.setContentView(R.layout.ggod_recharge_port);
		token = text(bundle.get(ProtocolKeys.ACCESS_TOKEN));
		userId = text(bundle.get(ProtocolKeys.USER_ID));
		productName = text(bundle.get(ProtocolKeys.PRODUCT_NAME));
		productId = text(bundle.get(ProtocolKeys.PRODUCT_ID));
		appOrderId = text(bundle.get(ProtocolKeys.APP_ORDER_ID));
		appName = text(bundle.get(ProtocolKeys.APP_NAME));
		// 游戏可能以 int 或 String 传金额和区服
		account = toInt(bundle.get(ProtocolKeys.ACCOUNT));
		gateway = toInt(bundle.get(ProtocolKeys.GATEWAY));
		// channel goes into the signature and into the createOrder, payLaka and checkLaKa calls.
		channel = GGodSdkImp.instance().getAppChannel();

		// A non-empty loginName replaces the bundle's user id on the label only; the order calls
		// still send userId.
		String user = GGodSdkImp.loginName.length() > 0 ? GGodSdkImp.loginName : userId;
		((TextView) activity.findViewById(R.id.recharge_user)).setText("充值账号：" + user);
		((TextView) activity.findViewById(R.id.amount)).setText("商品：" + productName + "    金额：" + account + "元");
		cardNum = (EditText) activity.findViewById(R.id.card_num);
		cardPwd = (EditText) activity.findViewById(R.id.card_pwd);
		cardPart = activity.findViewById(R.id.card_type);

		GridView wayGrid = (GridView) activity.findViewById(R.id.recharge_grid);
		wayAdapter = new GridAdapter(activity, ways, R.layout.ggod_grid_style) {
			// 占位图上写明支付方式
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = super.getView(position, convertView, parent);
				((TextView) item.findViewById(R.id.text)).setText(WAY_NAMES[position]);
				return item;
			}
		};
		wayGrid.setAdapter(wayAdapter);
		// This must run after wayAdapter and cardPart are assigned, since selectWay notifies the
		// one and shows or hides the other. Starting on 0 leaves the card fields visible.
		selectWay(0);
		wayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 2 opens FUNCTION_CODE 15 in a new ContainerActivity and leaves way and
				// the highlight unchanged.
				if (position == 2) {
					// 人工转账说明页
					Intent intent = new Intent();
					intent.putExtra(ProtocolKeys.FUNCTION_CODE, 15);
					intent.setClass(RechargeView.this.activity, ContainerActivity.class);
					RechargeView.this.activity.startActivity(intent);
				} else {
					selectWay(position);
				}
			}
		});

		// The card-type names and their backgrounds share keys 0 to 3, and colors starts with
		// index 0 highlighted.
		final SparseArray<String> cards = new SparseArray<String>();
		int[] names = { R.string.netcard, R.string.qqcard, R.string.sdcard, R.string.wmcard };
		final SparseIntArray colors = new SparseIntArray();
		for (int i = 0; i < names.length; i++) {
			cards.put(i, activity.getString(names[i]));
			colors.put(i, i == 0 ? R.drawable.card_type_click : R.drawable.card_type);
		}
		final MyGridViewCard cardAdapter = new MyGridViewCard(activity, cards, colors, R.layout.ggod_card_style);
		GridView cardGrid = (GridView) activity.findViewById(R.id.card_grid);
		cardGrid.setAdapter(cardAdapter);
		cardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every entry is rewritten so exactly one type is highlighted. For example,
				// tapping 2 gives card_type_click at 2 and card_type at 0, 1 and 3.
				for (int i = 0; i < cards.size(); i++)
					colors.put(i, i == position ? R.drawable.card_type_click : R.drawable.card_type);
				cardAdapter.notifyDataSetChanged();
			}
		});

		activity.findViewById(R.id.recharge).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card number is trimmed, so a number made only of spaces counts as empty. For
				// yeepay, cardId is set to empty and neither field is checked.
				cardId = way == 0 ? cardNum.getText().toString().trim() : "";
				if (way == 0 && (cardId.length() == 0 || cardPwd.getText().toString().trim().length() == 0)) {
					Toast.makeText(RechargeView.this.activity, "卡号或密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					createOrder();
				}
			}
		});

		activity.findViewById(R.id.recharge_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
	}

	private void selectWay(int position) {
		way = position;
		for (int i = 0; i < WAYS.length; i++)
			ways.put(i, i == way ? WAYS_CLICK[i] : WAYS[i]);
		wayAdapter.notifyDataSetChanged();
		cardPart.setVisibility(way == 0 ? View.VISIBLE : View.GONE);
	}

	// 创建订单, 然后按支付方式继续: 充值卡 -> payLaka, 易宝 -> 取支付页面
	private void createOrder() {
		// The signature is the MD5 of the private key followed by each parameter name and its
		// value, in alphabetical order of name. For example, account 6 adds "account6" and gateway
		// 1 later adds "gateway1". The values here must be the same ones passed to createOrder.
		String clientId = GGodSdkImp.instance().getAppKey();
		String sign = CommonUtils.instance().md5(GGodSdkImp.instance().getAppPrivateKey()
				+ "access_token" + token + "account" + account + "app_name" + appName + "app_order_id" + appOrderId
				+ "channel" + channel + "client_id" + clientId + "gateway" + gateway + "product_id" + productId
				+ "product_name" + productName + "user_id" + userId);
		// loading is kept in a field because fail and showResult dismiss it from the later
		// callbacks.
		loading = new LoadingDialog(activity, "正在提交订单，请稍候...");
		loading.show();
		WebAPI.createOrder(token, userId, productName, productId, account, appOrderId, appName, clientId, gateway,
				channel, sign, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				// optString gives an empty string for a missing order_id, which takes the fail
				// branch with the reply's error field.
				orderId = res.optString("order_id");
				if (orderId.length() == 0) {
					fail(res.optString("error"));
				} else if (way == 0) {
					payCard();
				} else {
					payYee();
				}
			}

			@Override
			public void onFailure(int statusCode, String content) {
				fail(content);
			}
		});
	}

	private void payCard() {
		// The card password is read again at send time and trimmed, as in the empty check.
		WebAPI.payLaka(token, orderId, cardId, cardPwd.getText().toString().trim(), account, channel, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				// An ok field means the card was accepted, and check must still confirm the order.
				// Any other reply shows the failure dialog, while a failed request only toasts and
				// leaves the screen open.
				if (res.has("ok"))
					check();
				else
					showResult(false);
			}

			@Override
			public void onFailure(int statusCode, String content) {
				fail(content);
			}
		});
	}

	private void payYee() {
		WebAPI.sendYeePayCheck(productName, account, token, orderId, userId, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				// An empty url is handled like a server error. Otherwise loading is closed before
				// the page opens, and onResult shows a new one.
				String url = res.optString("url");
				if (url.length() == 0) {
					fail(res.optString("error"));
					return;
				}
				loading.dismiss();
				Intent intent = new Intent(activity, YeePay.class);
				intent.putExtra("url", url);
				// onResult compares against REQUEST_YEEPAY to know this page has closed.
				activity.startActivityForResult(intent, REQUEST_YEEPAY);
			}

			@Override
			public void onFailure(int statusCode, String content) {
				fail(content);
			}
		});
	}

	// 向服务器查询订单是否已支付
	private void check() {
		WebAPI.checkLaKa(token, orderId, cardId, channel, new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				// The order counts as paid only when the reply has ok. A failed request also
				// counts as unpaid, so both outcomes reach the result dialog.
				showResult(res.has("ok"));
			}

			@Override
			public void onFailure(int statusCode, String content) {
				showResult(false);
			}
		});
	}

	private void fail(String error) {
		loading.dismiss();
		// The error string is used as a key into the LittleSDK preferences, with the raw text as
		// the fallback. An error with no stored entry is therefore shown as is, and the screen
		// stays open for another try.
		Toast.makeText(activity, activity.getSharedPreferences("LittleSDK", Context.MODE_PRIVATE)
				.getString(error, error), Toast.LENGTH_SHORT).show();
	}

	private void showResult(final boolean paid) {
		loading.dismiss();
		// No dialog is shown for an activity that is already finishing, and the pay callback is
		// then not called from here.
		if (activity.isFinishing())
			return;
		result = new RechargeResultDialog(activity, paid ? "充值成功！" : "充值失败，请稍后再试或联系客服",
				new RechargeResultDialog.Callback() {
			@Override
			public void doWhenDone() {
				result.dismiss();
				// The game receives orderId from createOrder's reply, not appOrderId.
				if (paid)
					GGodSdkImp.instance().getPayCallback().onSuccess(orderId);
				else
					GGodSdkImp.instance().getPayCallback().onFailed(SDKError.ERR_PAY_FAILED);
				activity.finish();
			}
		});
		// Outside touches cannot close the dialog, so doWhenDone, which reports and finishes, is
		// its only exit.
		result.setCanceledOnTouchOutside(false);
		result.show();
	}

	private void cancel() {
		// Both the back button and the back key come here.
		GGodSdkImp.instance().getPayCallback().onFailed(SDKError.ERR_USERCANCEL);
		activity.finish();
	}

	private static String text(Object value) {
		// null becomes an empty string; any other value goes through String.valueOf, for example
		// Integer 6 becomes "6".
		return value == null ? "" : String.valueOf(value);
	}

	private static int toInt(Object value) {
		try {
			// The text is trimmed before parsing, so " 6 " gives 6, while null, "" or "6.5" throw
			// NumberFormatException and give 0.
			return Integer.parseInt(text(value).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public boolean onBackPressed() {
		cancel();
		// Returning true consumes the back press after cancel has finished the activity.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key to the default handling.
		return false;
	}

	@Override
	public void onResult(int requestCode, int resultCode, Intent data) {
		// 易宝页面关闭(结果 20)后查询订单
		if (requestCode == REQUEST_YEEPAY) {
			// Only requestCode is compared, so any result code starts the check. A fresh loading
			// dialog replaces the one payYee dismissed.
			loading = new LoadingDialog(activity, "正在查询充值结果...");
			loading.show();
			check();
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestory() {
	}
}
