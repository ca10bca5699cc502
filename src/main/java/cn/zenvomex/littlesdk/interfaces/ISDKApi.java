package cn.zenvomex.littlesdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zenvomex.littlesdk.IFlashCallback;

public interface ISDKApi {
	public void active(String code, String inviter, IFlashCallback callback);
	
	public void checkFcm(Activity act, Intent intent, IFlashCallback callback);

	public void level(String account, String level, String server, IFlashCallback callback);
	
	public void loading(IFlashCallback callback);
	
	public void openCommunity(Activity act, Intent intent);
	
	public void logout(String transId, String user, IFlashCallback callback);

	public void login(String user, String pwd, IFlashCallback callback);

	public void login(Activity act, boolean autoLogin, IFlashCallback callback);
	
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
	
	public void createRole(String name, String roleId, IFlashCallback callback);
}
