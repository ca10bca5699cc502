/*
 * Example game screen that chains the SDK calls: init, then login, then the floating menu, opened
 * with the access token from the login reply. Each step starts only from the previous step's
 * success callback, so any failure ends the chain and is only recorded. Every outcome goes through
 * show, which appends to events and puts the latest text on screen.
 */
package cn.zenvomex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.zenvomex.littlesdk.IFlashCallback;
import cn.zenvomex.littlesdk.LittleSDK;
import cn.zenvomex.littlesdk.ProtocolKeys;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 示例: 游戏接入LittleSDK的部分 (初始化, 登录, 显示悬浮菜单)
 */
public class GameActivity extends Activity {

	/**
	 * Public so a test can poll it for a given event string, such as "menu shown".
	 */
	public final List<String> events = new ArrayList<String>();
	private TextView status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		status = new TextView(this);
		setContentView(status);
		LittleSDK.init(this, false, new IFlashCallback() {
			@Override
			public void onSuccess(String content) {
				show("init " + LittleSDK.getAppId());
				// login is started here rather than in onCreate because it may run only after init
				// has finished successfully.
				login();
			}

			@Override
			public void onFailed(int errCode) {
				show("init failed " + errCode);
			}
		});
	}

	private void login() {
		LittleSDK.login(this, false, new IFlashCallback() {
			@Override
			public void onSuccess(String content) {
				show("login " + content);
				try {
					// The reply must be a JSON object with a string "access_token"; non-JSON
					// content or a missing key lands in the catch, and no menu is shown.
					showMenu(new JSONObject(content).getString("access_token"));
				} catch (JSONException e) {
					show("login reply " + e.getMessage());
				}
			}

			@Override
			public void onFailed(int errCode) {
				show("login failed " + errCode);
			}
		});
	}

	// 登录后显示悬浮菜单
	private void showMenu(String accessToken) {
		Intent intent = new Intent();
		intent.putExtra(ProtocolKeys.FUNCTION_CODE, ProtocolKeys.FUNC_CODE_SETTINGS);
		// The request goes to execute as intent extras: the settings function code plus the token
		// from login.
		intent.putExtra(ProtocolKeys.ACCESS_TOKEN, accessToken);
		LittleSDK.execute(this, intent, new IFlashCallback() {
			@Override
			public void onSuccess(String content) {
				show("menu shown");
			}

			@Override
			public void onFailed(int errCode) {
				show("menu failed " + errCode);
			}
		});
	}

	private void show(String event) {
		// events keeps every message in order, while the TextView shows only the most recent one.
		events.add(event);
		status.setText(event);
	}
}
