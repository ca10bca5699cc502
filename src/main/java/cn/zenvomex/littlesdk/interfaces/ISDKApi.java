/*
 * Contract for an SDK facade covering account, role, payment, update and community operations.
 * Most operations report their outcome through an IFlashCallback that the caller passes in.
 * Identifier-keyed calls take userId and partId strings, while UI-driven calls take an Activity or
 * Context plus an Intent carrying the inputs. String getters expose configuration and device
 * values, and initialize returns an int instead.
 */
package cn.zenvomex.littlesdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zenvomex.littlesdk.IFlashCallback;

public interface ISDKApi {
	public void active(String userId, String partId, IFlashCallback callback);
	
	public void checkFcm(Activity act, Intent intent, IFlashCallback callback);

	public void level(String userId, String partId, String level, IFlashCallback callback);
	
	public void loading(IFlashCallback callback);
	
	public void openCommunity(Activity act, Intent intent);
	
	public void logout(String userId, String partId, IFlashCallback callback);

	/**
	 * One login overload is keyed by user and part ids; the next is driven by an Activity with a
	 * landscape-orientation flag.
	 */
	public void login(String userId, String partId, IFlashCallback callback);

	public void login(Activity act, boolean isLandScape, IFlashCallback callback);
	
	/**
	 * This logout overload takes a single user string, unlike the userId and partId form above.
	 */
	public void logout(String user, IFlashCallback callback);
	
	public void pay(Context ctx, Intent intent, IFlashCallback callback);

	public void destory(Context ctx);
	
	public void error(Context ctx, String error, IFlashCallback callback);

	public String getAppId();

	public String getAppChannel();

	public String getAppKey();
	
	public String getImei();
	
	public String getAppPrivateKey();
	
	public String getVersion();
	
	public String getModel();
	
	public String getOS();

	public void execute(Activity act, Intent intent, IFlashCallback callback);
	
	public void checkRight(Activity act);
	
	public void bindPhone(Activity act, Intent intent, IFlashCallback callback);
	
	public void submitName(Activity act, Intent intent, IFlashCallback callback);
	
	public void checkUpdate(Context ctx, IFlashCallback callback);
	
	public int initialize(Activity act);
	
	public void createRole(String userId, String partId, IFlashCallback callback);
}
