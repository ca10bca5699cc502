/*
 * Implements the SDK API on top of a private SharedPreferences store named "LittleSDK". On its
 * first successful run, initialize copies the app's manifest metadata (id, keys, channel), a
 * device identifier and localized error strings into that store, and later runs read them back
 * through the getters. Most other methods build JSON payloads from those stored values, send them
 * through WebAPI and pass the result to the caller's IFlashCallback. Login and payment screens are
 * opened in ContainerActivity by intent, and their callbacks are kept here so other code can reach
 * them through the static instance(). settings stays null until initialize passes its network
 * check, so initialize must run before any getter, login or upload.
 */
package cn.zenvomex.littlesdk.imp.middle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.zenvomex.littlesdk.IFlashCallback;
import cn.zenvomex.littlesdk.ProtocolKeys;
import cn.zenvomex.littlesdk.R;
import cn.zenvomex.littlesdk.SDKError;
import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.crash.GGodHandler;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.imp.middle.data.UserInfo;
import cn.zenvomex.littlesdk.imp.middle.dialog.FloatDialog;
import cn.zenvomex.littlesdk.imp.middle.manager.LittleApiImp;
import cn.zenvomex.littlesdk.imp.middle.manager.UserManager;
import cn.zenvomex.littlesdk.interfaces.ISDKApi;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import cn.zenvomex.littlesdk.web.RPC;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class GGodSdkImp implements ISDKApi {
	public static String loginName = "";
	/**
	 * Set by every constructor call, so instance() returns the most recently built object, or null
	 * if none has been built yet.
	 */
	private static GGodSdkImp imp = null;
	/**
	 * Seconds since the epoch, written by login(userId, partId, cb) and read by logout(userId,
	 * partId, cb) to compute the session length.
	 */
	private long currentTime;
	static final String LOG_TAG = "GGodSdkImp";
	private SharedPreferences settings = null;
	/**
	 * Set true only in initializeAnway; login fails with ERR_NOT_INITIALIZED while this is false.
	 */
	private boolean initialized = false;
	/**
	 * Set by the UI login and cleared only through resetLoginProcessing, so a second login while
	 * the first is open fails with ERR_IS_PROCESSING.
	 */
	private boolean isLoginProcessing = false;

	public GGodSdkImp() {
		imp = this;
	}

	@Override
	public String getVersion() {
		return "0.2";
	}

	@Override
	public String getAppId() {
		// Like the getters below, this returns the value stored by the first initialize, or "" if
		// the key was never written.
		return settings.getString("GGOD_APPID", "");
	}

	@Override
	public String getAppKey() {
		return settings.getString("GGOD_APPKEY", "");
	}

	@Override
	public String getAppPrivateKey() {
		return settings.getString("GGOD_PRIVATEKEY", "");
	}

	@Override
	public String getAppChannel() {
		return settings.getString("GGOD_CHANNEL", "");
	}

	@Override
	public String getImei() {
		return settings.getString("GGOD_IMEI", "");
	}

	@Override
	public String getModel() {
		return android.os.Build.MODEL;
	}

	@Override
	public String getOS() {
		return android.os.Build.VERSION.RELEASE;
	}

	public IFlashCallback getLoginCallback() {
		return loginCallback;
	}

	public IFlashCallback getPayCallback() {
		return payCallback;
	}

	public void setLoginCallback(IFlashCallback wrapper) {
		loginCallback = wrapper;
	}

	/**
	 * Whatever ends the login flow must call this, or every later login call fails with
	 * ERR_IS_PROCESSING.
	 */
	public void resetLoginProcessing() {
		isLoginProcessing = false;
	}

	public boolean isInitialized() {
		return initialized;
	}

	/**
	 * Looks up the localized message that initialize stored under an error key such as
	 * "net_error"; unknown keys give "".
	 */
	public String getError(String code) {
		return settings.getString(code, "");
	}

	@Override
	public int initialize(Activity activity) {
		// A repeat call does no setup and only re-shows the float window if one was already
		// created.
		if (initialized == true) {
			maybeShowFloat();
			return SDKError.SUCCESS;
		}
		// UserManager is set up before the network check, so it is ready even when this call then
		// returns ERR_NETWORK.
		UserManager.instance().init(activity);
		Log.v(LOG_TAG, "init start");
		if (!CommonUtils.instance().isNetWorkActive()) {
			Log.v(LOG_TAG, "network is bad");
			return SDKError.ERR_NETWORK;
		}
		Log.v(LOG_TAG, "network is good");
		settings = activity.getSharedPreferences("LittleSDK", Context.MODE_PRIVATE);
		// The GGOD_INITIALIZED flag persists across launches, so metadata and strings are read
		// only once; later launches go straight to resource setup.
		if (settings.getBoolean("GGOD_INITIALIZED", false) == true) {
			Log.v(LOG_TAG, "second init resource");
			return initializeAnway(activity, false);
		}
		// All values are collected in one editor and committed only after every read succeeds; an
		// early return leaves the store and the flag unwritten, so the next call tries again.
		SharedPreferences.Editor editor = settings.edit();
		Log.v(LOG_TAG, "meta init start");
		try {
			String packageName = activity.getPackageName();
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			Log.v(LOG_TAG, "meta init 1");
			if (appInfo == null)
				return SDKError.ERR_MISSING_APPINFO;
			Log.v(LOG_TAG, "meta init 2");
			if (appInfo.metaData == null)
				return SDKError.ERR_MISSING_METADATA;
			Log.v(LOG_TAG, "meta init 3");
			String appid = appInfo.metaData.getString("GGOD_APPID");
			editor.putString("GGOD_APPID", appid);
			Log.v(LOG_TAG, "meta init 4");
			String appKey = appInfo.metaData.getString("GGOD_APPKEY");
			editor.putString("GGOD_APPKEY", appKey);
			String privateKey = appInfo.metaData.getString("GGOD_PRIVATEKEY");
			editor.putString("GGOD_PRIVATEKEY", privateKey);
			String channel = appInfo.metaData.getString("GGOD_CHANNEL");
			editor.putString("GGOD_CHANNEL", channel);
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// Uses the telephony device id, falling back to the Wi-Fi MAC address when that id is
			// null or empty.
			String imei = tm.getDeviceId();
			Log.v(LOG_TAG, "meta init 5");
			if (imei==null || imei.equals("")) {
				WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);  
				WifiInfo info = wifi.getConnectionInfo();
				imei = info.getMacAddress();
			}
			Log.v(LOG_TAG, "meta init 6");
			editor.putBoolean("GGOD_INITIALIZED", true);
			editor.putString("GGOD_IMEI", imei);
			Log.v(LOG_TAG, "meta init 7");
			// Localized messages are copied under error-key names so getError can return them
			// later without needing a Context.
			editor.putString("username_or_password_error", activity.getResources().getString(R.string.zenvomex_username_or_password_error));
			editor.putString("Error_duplicate_username", activity.getResources().getString(R.string.zenvomex_duplicate_username));
			editor.putString("duplicate_phone", activity.getResources().getString(R.string.zenvomex_duplicate_phone));
			editor.putString("duplicate_username", activity.getResources().getString(R.string.zenvomex_username_exist));
			editor.putString("username_not_exist", activity.getResources().getString(R.string.zenvomex_username_not_exist));
			editor.putString("net_error", activity.getResources().getString(R.string.zenvomex_net_error));
			editor.putString("network_invalid", activity.getResources().getString(R.string.zenvomex_network_invalid));
			editor.putString("inner_error", activity.getResources().getString(R.string.zenvomex_inner_error));
			editor.putString("invalid_request", activity.getResources().getString(R.string.zenvomex_invlid_request));
			editor.putString("unset_phone", activity.getResources().getString(R.string.zenvomex_unset_phone));
			editor.putString("verify_failed", activity.getResources().getString(R.string.zenvomex_verify_error));
			editor.putString("verify_timeout", activity.getResources().getString(R.string.zenvomex_verify_time_out));
			editor.putString("access_denied", activity.getResources().getString(R.string.zenvomex_access_denied));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return SDKError.ERR_READ_METADATA;
		}
		
		Log.v(LOG_TAG, "meta init8");
		// commit writes synchronously, so the flag and values are already stored when
		// initializeAnway reads settings.
		editor.commit();
		Log.v(LOG_TAG, "meta init success");
		Log.v(LOG_TAG, "first init resource");
		return initializeAnway(activity, true);
	}

	public void release() {
	}

	/**
	 * Installs the crash handler, prepares a temp directory and the image loader, marks the SDK
	 * initialized, and reports the install until the server confirms it.
	 */
	private int initializeAnway(Activity activity, boolean isFirstInit) {
		GGodHandler.getInstance().init(activity);
		// getDir creates the private "tmp" directory if needed, so mkdir only has to add the last
		// path segment.
		tmpDirectory = activity.getDir("tmp", Context.MODE_PRIVATE).getAbsolutePath() + "/God Created/";
		File file = new File(tmpDirectory);
		if (!file.exists())
			file.mkdir();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
		Log.v(LOG_TAG, "resource init 1");
		initialized = true;
		Log.v(LOG_TAG, "resource init success");
		// GGOD_INSTALLED is set only in the install upload's success callback, so every initialize
		// repeats the upload until one succeeds.
		if (settings.getBoolean("GGOD_INSTALLED", false) == false) {
			uploadInstall();
			Log.v(LOG_TAG, "resource upload install");
		}
		
	    return SDKError.SUCCESS;
	}

	/**
	 * Uses reflection to call Process.myUserHandle and UserManager.getSerialNumberForUser,
	 * returning the serial as a string, or null if the user service is absent or any reflective
	 * step throws.
	 */
	private String getUserSerial(Context ctx) {
		Object userManager = ctx
				.getSystemService(Context.USER_SERVICE);
		if (userManager == null) {
			Log.e(LOG_TAG, "userManager not exsit !!!");
			return null;
		}

		try {
			Method myUserHandleMethod = android.os.Process.class.getMethod(
					"myUserHandle", new Class[0]);
			Object myUserHandle = myUserHandleMethod.invoke(
					android.os.Process.class, (Object[]) null);
			Method getSerialNumberForUser = userManager.getClass().getMethod(
					"getSerialNumberForUser", new Class[] { myUserHandle.getClass() });
			// The reflective result is unboxed from Long before being turned into a string.
			long userSerial = (Long) getSerialNumberForUser.invoke(userManager,
					new Object[] { myUserHandle });
			return String.valueOf(userSerial);
		} catch (NoSuchMethodException e) {
			Log.e(LOG_TAG, "", e);
		} catch (IllegalArgumentException e) {
			Log.e(LOG_TAG, "", e);
		} catch (IllegalAccessException e) {
			Log.e(LOG_TAG, "", e);
		} catch (InvocationTargetException e) {
			Log.e(LOG_TAG, "", e);
		}
		return null;
	}
	

	/**
	 * Sends app id, device id, channel, model and OS release to "data/install"; success records
	 * GGOD_INSTALLED.
	 */
	protected void uploadInstall() {
		try {
			final JSONObject params = new JSONObject();
			params.put("app_id", getAppId());
			params.put("imei", getImei());
			params.put("channel", getAppChannel());
			params.put("model", android.os.Build.MODEL);
			params.put("os", android.os.Build.VERSION.RELEASE);
			
			WebAPI.upload("data/install", params, new RPC.Callback() {
				// The counter belongs to this one callback, which is reused for every retry, so
				// failures 1 to 3 each resend and the 4th stops, giving at most four attempts,
				// with no caller told of the outcome.
				private int count = 0;
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					Log.v("install", "install");
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("GGOD_INSTALLED", true);
					editor.commit();
				}

				@Override
				public void onFailure(int statusCode, String content) {
					count++;
					if (count <= 3)
						WebAPI.upload("data/install", params,this);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same retry pattern as uploadInstall, up to four attempts, but nothing is stored and no
	 * caller is told of the outcome.
	 */
	public void uploadUninstall() {
		try {
			final JSONObject params = new JSONObject();
			params.put("app_id", getAppId());
			params.put("imei", getImei());
			params.put("channel", getAppChannel());

			WebAPI.upload("data/uninstall", params, new RPC.Callback() {
				private int count = 0;
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					Log.v("uninstall", "uninstall");
				}

				@Override
				public void onFailure(int statusCode, String content) {
					count++;
					if (count <= 3)
						WebAPI.upload("data/uninstall", params,this);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static GGodSdkImp instance() {
		return imp;
	}

	/**
	 * Created by execute for FUNC_CODE_SETTINGS and dropped for FUNC_CODE_NOSETTINGS;
	 * maybeShowFloat, hideFloat and destory only change whether it is visible.
	 */
	private FloatDialog floatWindow = null;
	private IFlashCallback loginCallback = null;
	private IFlashCallback payCallback = null;
	public void maybeShowFloat() {
		if (floatWindow != null && !floatWindow.isShowing())
			floatWindow.show();

	}

	@Override
	public void destory(Context ctx) {
		if (floatWindow != null)
			floatWindow.dismiss();
	}

	@Override
	public void login(final Activity activity, final boolean isLandScape, final IFlashCallback cb) {
		// Once an update prompt has been raised, login returns without calling cb at all.
		if (isCheckUpdate) return;
		if (!initialized) {
			cb.onFailed(SDKError.ERR_NOT_INITIALIZED);
			return;
		}

		if (isLoginProcessing == true) {
			cb.onFailed(SDKError.ERR_IS_PROCESSING);
			return;
		}
		
		// The flag and callback are set before the activity starts, so the container can report
		// through getLoginCallback.
		isLoginProcessing = true;
		loginCallback = cb; 
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		String defaultUser = UserManager.instance().getDefaultUser();
		List<UserInfo> users = UserManager.instance().getAll();
		// FUNCTION_CODE 13 is used only when there is no default user and the user list is null;
		// an empty but non-null list with no default user still goes to 14 with an empty account
		// list.
		if (defaultUser.equals("") && users == null) {
			bundle.putInt("FUNCTION_CODE", 13);
		} else{
			// The saved default user is added as a tourist entry, with its password, login time
			// and bind flag, next to any stored accounts.
			if (defaultUser.length() > 0)
			{
				String defaultPassword = UserManager.instance().getPassword();
				long logintime = UserManager.instance().getLoginTime();
				boolean bind = UserManager.instance().getBind();
				UserInfo info = new UserInfo();
				info.setLogintime(logintime);
				info.setTourist(true);
				info.setPassword(defaultPassword);
				info.setUsername(defaultUser);
				info.setBind(bind);
				if (users == null)
					users = new ArrayList<UserInfo>();
				users.add(info);	
			}
			// Sorted by UserInfo's natural ordering before being passed in the bundle.
			Collections.sort(users);
			bundle.putSerializable("account", (Serializable) users);
			bundle.putInt("FUNCTION_CODE", 14);
		} 
		intent.putExtras(bundle);
		intent.setClass(activity, ContainerActivity.class);
		activity.startActivity(intent);
		// Passing zero for both resources turns off the transition animation.
		activity.overridePendingTransition(0, 0);
	}

	@Override
	public void logout(String username, IFlashCallback cb) {
		LittleApiImp.logout(username, cb);
	}

	@Override
	public void pay(Context context, Intent params, IFlashCallback cb) {
		// The caller's intent is reused as is, so its extras decide which screen ContainerActivity
		// shows; the callback is kept for that screen to call.
		payCallback = cb;
		params.setClass(context, ContainerActivity.class);
		context.startActivity(params);
	}

	@Override
	public void bindPhone(final Activity activity, Intent intent, final IFlashCallback cb) {
		// Needs an ACCESS_TOKEN extra. A response with "error" fails, one with "ok" succeeds with
		// "", and any other response calls nothing. Transport failures 1 to 3 resend, and the 4th
		// reports ERR_HTTP_REQUEST.
		Bundle bundle = intent.getExtras();
		final String accessToken = bundle.getString("ACCESS_TOKEN");
		WebAPI.checkPhone(accessToken, new RPC.Callback() {
			private int count = 0;
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				if (res.has("error")) {
					cb.onFailed(SDKError.ERR_HTTP_REQUEST);
				}
				else if (res.has("ok")) {
					cb.onSuccess("");
				}
			}

			@Override
			public void onFailure(int statusCode, String content) {
				count++;
				if (count > 3)
					cb.onFailed(SDKError.ERR_HTTP_REQUEST);
				else
					WebAPI.checkPhone(accessToken, this);
			}
		});
	}

	@Override
	public void checkFcm(final Activity activity, Intent intent, final IFlashCallback cb) {
		Bundle bundle = intent.getExtras();
		final String accessToken = bundle.getString("ACCESS_TOKEN");
		// The response maps as follows: "error" fails, "unknown" gives no callback, "ok" succeeds
		// with "0", and anything else succeeds with "1". Transport retries work as in bindPhone.
		WebAPI.identifyCheck(accessToken, new RPC.Callback() {
			private int count = 0;
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				if (res.has("error")) {
					cb.onFailed(SDKError.ERR_HTTP_REQUEST);
				}
				else if (res.has("unknown")) {
					// no callback for an unknown result
				}
				else if (res.has("ok")) {
					cb.onSuccess("0");
				}
				else {
					cb.onSuccess("1");
				}
			}

			@Override
			public void onFailure(int statusCode, String content) {
				count++;
				if (count > 3)
					cb.onFailed(SDKError.ERR_HTTP_REQUEST);
				else
					WebAPI.identifyCheck(accessToken, this);
			}
		});
	}

	@Override
	public void submitName(final Activity activity, Intent intent, final IFlashCallback cb) {
		
	}

	@Override
	public void openCommunity(final Activity activity, Intent intent) {

	}

	@Override
	public void checkRight(final Activity activity) {
	}

	@Override
	public void execute(Activity activity, Intent intent, IFlashCallback cb) {
		Bundle bundle = intent.getExtras();
		// Other function codes fall through both branches and never call cb.
		int functionCode = bundle.getInt("FUNCTION_CODE");

		// 4: show the float window, 5: hide it
		if (functionCode == ProtocolKeys.FUNC_CODE_SETTINGS) {
			if (floatWindow == null) 
				floatWindow = new FloatDialog(activity);
			floatWindow.setAccessToken(bundle.getString("ACCESS_TOKEN"));
			
			// getInt returns 0 when GRAVITY is absent, so a missing or zero gravity keeps the
			// window's current placement.
			int gravity = bundle.getInt("GRAVITY");
			if (gravity != 0)
				floatWindow.setShowGravity (gravity);
			if (!floatWindow.isShowing())
				floatWindow.show();
			cb.onSuccess("");
		}
		else if (functionCode == ProtocolKeys.FUNC_CODE_NOSETTINGS) {
			if (floatWindow != null) {
				if (floatWindow.isShowing())
					floatWindow.dismiss();
			}
			// Dropping the reference makes the next settings call build a new dialog for whatever
			// activity it is given.
			floatWindow = null;
			cb.onSuccess("");
		}
	}

	/**
	 * Unlike the NOSETTINGS branch of execute, this keeps the window so maybeShowFloat can bring
	 * it back.
	 */
	public void hideFloat() {
		if (floatWindow != null) {
			if (floatWindow.isShowing())
				floatWindow.dismiss();
		}
	}
	@Override
	public void loading(final IFlashCallback cb) {
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", getAppId());
			params.put("imei", getImei());
			params.put("channel", getAppChannel());
			
			WebAPI.upload("data/loading", params, new RPC.Callback() {
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					cb.onSuccess(res.toString());
				}

				@Override
				public void onFailure(int statusCode, String content) {
					cb.onFailed(statusCode);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void active(String userId, String partId, final IFlashCallback cb) {
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", getAppId());
			params.put("imei", getImei());
			params.put("channel", getAppChannel());
			params.put("user_id", userId);
			params.put("gateway", partId);
			// Timestamps here and in the methods below are whole seconds, from integer division of
			// milliseconds by 1000.
			params.put("timestamp", System.currentTimeMillis()/1000);

			WebAPI.upload("data/active", params, new RPC.Callback() {
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					cb.onSuccess(res.toString());
				}

				@Override
				public void onFailure(int statusCode, String content) {
					cb.onFailed(statusCode);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void createRole(String userId, String partId, final IFlashCallback cb) {
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", getAppId());
			params.put("imei", getImei());
			params.put("channel", getAppChannel());
			params.put("user_id", userId);
			params.put("gateway", partId);
			params.put("timestamp", System.currentTimeMillis()/1000);

			WebAPI.upload("data/create_role", params, new RPC.Callback() {
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					cb.onSuccess(res.toString());
				}

				@Override
				public void onFailure(int statusCode, String content) {
					cb.onFailed(statusCode);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void login(String userId, String partId, final IFlashCallback cb) {
		try {
			// Stored so the matching logout can report how long the session lasted.
			currentTime = System.currentTimeMillis()/1000;
			JSONObject params = new JSONObject();
			params.put("app_id", getAppId());
			params.put("imei", getImei());
			params.put("channel", getAppChannel());
			params.put("user_id", userId);
			params.put("gateway", partId);
			params.put("timestamp", currentTime);

			WebAPI.upload("data/login", params, new RPC.Callback() {
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					cb.onSuccess(res.toString());
				}

				@Override
				public void onFailure(int statusCode, String content) {
					cb.onFailed(statusCode);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void logout(String userId, String partId, final IFlashCallback cb) {
		try {
			long now = System.currentTimeMillis()/1000;
			// For example, a login at 1000 and a logout at 1600 give an elapse of 600; with no
			// login since construction, currentTime is still 0 and elapse equals now.
			long logtime = now - currentTime;
			JSONObject params = new JSONObject();
			params.put("app_id", getAppId());
			params.put("imei", getImei());
			params.put("channel", getAppChannel());
			params.put("user_id", userId);
			params.put("gateway", partId);
			params.put("timestamp", now);
			params.put("elapse", logtime);

			WebAPI.upload("data/logout", params, new RPC.Callback() {
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					cb.onSuccess(res.toString());
				}

				@Override
				public void onFailure(int statusCode, String content) {
					cb.onFailed(statusCode);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void level(String userId, String partId, String level,
			final IFlashCallback cb) {
		try {
			JSONObject params = new JSONObject();
			params.put("app_id", getAppId());
			params.put("imei", getImei());
			params.put("channel", getAppChannel());
			params.put("user_id", userId);
			params.put("gateway", partId);
			params.put("timestamp", System.currentTimeMillis()/1000);
			params.put("level", level);

			WebAPI.upload("data/level", params, new RPC.Callback() {
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					cb.onSuccess(res.toString());
				}

				@Override
				public void onFailure(int statusCode, String content) {
					cb.onFailed(statusCode);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the app id straight from manifest metadata instead of settings, so it does not depend
	 * on initialize having run; its payload keys are camelCase, unlike the other uploads.
	 */
	@Override
	public void error(Context context, String log, final IFlashCallback cb) {
		String appId = null;
		String packageName = context.getPackageName();
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo == null) {
				Log.v("GGodSdkImp", "meta init 2");
			}
			if (appInfo.metaData == null) {
				Log.v("GGodSdkImp", "meta init 3");
			}
			appId = appInfo.metaData.getString("GGOD_APPID");
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		String deviceName = android.os.Build.MODEL;
		String phoneVersion = android.os.Build.VERSION.RELEASE;
		// Both deviceName and phoneModel carry Build.MODEL.
		String phoneModel = android.os.Build.MODEL;

		try {
			JSONObject params = new JSONObject();
			params.put("appId", appId);
			params.put("deviceName", deviceName);
			params.put("phoneVersion", phoneVersion);
			params.put("phoneModel", phoneModel);
			params.put("log", log);
			params.put("timestamp", System.currentTimeMillis()/1000);

			WebAPI.upload("data/error", params, new RPC.Callback() {
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					cb.onSuccess(res.toString());
				}

				@Override
				public void onFailure(int statusCode, String content) {
					cb.onFailed(statusCode);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Filled in by initializeAnway; stays "" until then.
	 */
	private String tmpDirectory = "";
	/**
	 * Set true when the server reports an update and never cleared here, so from then on login
	 * returns without doing anything for this object's lifetime.
	 */
	private boolean isCheckUpdate = false;
	@Override
	public void checkUpdate(final Context context, final IFlashCallback cb) {
		String packageName = context.getPackageName();
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(packageName, 0);
			String version = packInfo.versionName;
			
			final JSONObject params = new JSONObject();
			params.put("client_id", getAppKey());
			params.put("bundleId", packageName);
			params.put("version", version);
			params.put("device", "2");
			params.put("sourceCode", getAppChannel());
			
			WebAPI.upload("update/check_update", params, new RPC.Callback() {
				@Override
				public void onSuccess(JSONObject res, Header[] headers) {
					try {
						// The server's result field is compared as the string "true", not read as
						// a JSON boolean.
						if (res.getString("result").equals("true")) {
							isCheckUpdate = true;
							final String url = res.getString("url");
							AlertDialog.Builder dialog = new AlertDialog.Builder(context);
							dialog.setTitle("版本更新!");
							dialog.setMessage("对不起有新的版本更新，请先更新版本！");
							dialog.setPositiveButton("确定",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											Intent it = new Intent("android.intent.action.VIEW", Uri.parse(url));
											// Tries the stock browser component first; if it is
											// not installed, the catch falls back to any activity
											// that handles VIEW for the URL.
											it.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
											try {
												context.startActivity(it);
											} catch (ActivityNotFoundException e) {
												// 没有该浏览器时用默认方式打开
												context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
											}
										}
									});
							dialog.setNegativeButton("取消",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
										}
									});
							dialog.create();
							dialog.show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// cb succeeds with the raw reply whether or not an update was found, and even
					// if reading the reply's fields threw.
					cb.onSuccess(res.toString());
				}

				@Override
				public void onFailure(int statusCode, String content) {
					cb.onFailed(statusCode);
				}
			});
		} catch (JSONException e) {
			// Any failure before the request is sent, including a missing package, ends here and
			// cb is never called.
			e.printStackTrace();
		} catch (Exception ee) {
		}
	}
	
}
