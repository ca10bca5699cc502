/*
 * Builds one JSON body per server operation and posts it with RPC.post to a path under a single
 * host, returning the RPC.RPCTask while the reply goes to the RPC.Callback the caller passes in.
 * Each method follows the same steps: create a JSONObject, put fixed key names, append the path to
 * host, post, and on a thrown Exception print and log it and return null. The only shared state is
 * the static host. A few methods also read the app key, private key or device id from the
 * GGodSdkImp singleton or LittleSDK and compute their own MD5 sign, while most take a sign already
 * computed by the caller. Nothing here enforces call order, so a method that needs an access_token
 * relies on the caller to supply a current one.
 */
package cn.zenvomex.littlesdk.imp.middle.common;

import android.util.Log;

import cn.zenvomex.littlesdk.LittleSDK;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import cn.zenvomex.littlesdk.web.RPC;

import org.json.JSONObject;

public class WebAPI {

	/**
	 * Tag for the Log.d line in each Exception handler below; the ExceptionInInitializerError
	 * handlers further down print a stack trace only and never use it.
	 */
	private static final String LOG_TAG = "WebAPI";

    /**
     * Read once, when the class is initialized, from the littlesdk.host system property, falling
     * back to the built-in default. Setting the property after WebAPI is loaded has no effect.
     * Every method adds its own "/" before the path, so a value that ends in "/" yields a double
     * slash in each URL.
     */
    private static final String host = System.getProperty("littlesdk.host", "https://api.gameservice.example");

    // Posts the given params to a path on the SDK server
    public static RPC.RPCTask checkUpdate(String path, JSONObject jsonObject, RPC.Callback callback) {
        // Stays null if anything in the try throws, so callers must null-check the returned task.
        // The catch block never calls the callback, so in that case the callback hears nothing
        // from this method.
        RPC.RPCTask task = null;
        try {
            // path is joined after a single slash, so it is passed without a leading one: path
            // "data/x" gives host + "/data/x". The body is posted exactly as given, with no sign,
            // device or channel fields added.
            task = RPC.post(host + "/" + path, jsonObject, false, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        return task;
    }

    // Posts the given params to a path on the SDK server
    public static RPC.RPCTask upload(String path, JSONObject jsonObject, RPC.Callback callback) {
        // Builds the URL and calls RPC.post exactly as checkUpdate does, so the two methods differ
        // only in name.
        RPC.RPCTask task = null;
        try {
            task = RPC.post(host + "/" + path, jsonObject, false, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        return task;
    }

    //app_id	应用ID
    //imei	设备的唯一标识IMEI
    //channel	渠道号
    public static RPC.RPCTask install(String app_id, String imei, String channel, RPC.Callback callback) {
        RPC.RPCTask task = null;
        try {
            // With Android's org.json, putting a null value removes the key instead of writing
            // JSON null. A null imei or channel here is therefore simply absent from the body, and
            // the same holds for every String argument in this class.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_id", app_id);
            jsonObject.put("imei", imei);
            jsonObject.put("channel", channel);
            // The path is fixed, so unlike checkUpdate and upload the caller cannot change the
            // route, only the three values.
            task = RPC.post(host + "/data/install", jsonObject, false, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        return task;
    }
	
	//app_id	应用ID
	//imei	设备的唯一标识IMEI
	//channel	渠道号
	public static RPC.RPCTask uninstall(String app_id, String imei, String channel, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// The body matches install key for key and only the path differs, so the two methods
			// must keep the same key names if either changes.
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("app_id", app_id);
			jsonObject.put("imei", imei);
			jsonObject.put("channel", channel);
            task = RPC.post(host + "/data/uninstall", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}
	
	//gateway			区服ID
	//app_id	应用ID
	//imei	设备的唯一标识IMEI
	//channel	渠道号
	public static RPC.RPCTask active(String username, String gateway, String app_id, String imei, String channel, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// username and gateway are put ahead of the three install keys. gateway is a String
			// here, so it is sent as a JSON string, while createOrder takes gateway as an int and
			// sends a JSON number.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("gateway", gateway);
			jsonObject.put("app_id", app_id);
			jsonObject.put("imei", imei);
			jsonObject.put("channel", channel);
			task = RPC.post(host + "/data/active", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}
	
	//channel	渠道号
	//imei	设备的唯一标识IMEI
	public static RPC.RPCTask register(String account, String password, String imei, String channel, String clientId, String version, String sign, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// The account parameter is sent under the key username, the same key login uses.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", account);
            jsonObject.put("password", password);
            jsonObject.put("imei", imei);
			jsonObject.put("channel", channel);
			jsonObject.put("client_id", clientId);
			jsonObject.put("version", version);
			// sign is computed by the caller and sent as is. This method does not check that it
			// matches the other fields, so any mismatch only shows up in the server reply.
			jsonObject.put("sign", sign);
			task = RPC.post(host + "/oauth2/register", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}

    //username 用户账号
    //bind_username 用户绑定账号
    //bind_password 用户绑定密码
    public static RPC.RPCTask bindAccount(String username, String bind_username, String bind_password, String clientId, String sign, RPC.Callback callback){
        RPC.RPCTask task = null;
        try {
            // Carries only client_id and sign besides the two accounts and the bind password.
            // There is no imei, channel or version, unlike register and login.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("bind_username", bind_username);
            jsonObject.put("bind_password", bind_password);
            jsonObject.put("client_id", clientId);
            jsonObject.put("sign", sign);
            task = RPC.post(host + "/oauth2/bind_username", jsonObject, false, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        return task;
    }
	
	//access_token	用户认证access_token
	//old_password	用户原始密码
	//new_password	用户新密码
	public static RPC.RPCTask changePassword(String access_token, String old_password, String new_password, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// Authenticates by access_token alone, with no client_id or sign. The old and new
			// passwords are sent side by side in the same body.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            jsonObject.put("old_password", old_password);
            jsonObject.put("new_password", new_password);
			task = RPC.post(host + "/user/change_password", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}
	
	//phone	电话号码
	public static RPC.RPCTask fastRegisterPhone(String phone, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            // The imei comes from the GGodSdkImp singleton rather than from a parameter. If
            // instance() or getImei() throws, control goes to the catch and null is returned
            // before any request is made.
            String imei = GGodSdkImp.instance().getImei();
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", imei);
            jsonObject.put("phone", phone);
            Log.e("ggggggg",""+jsonObject);
            // The one-argument overload posts to fast_register_phone. The seven-argument overload
            // below posts to fast_phone_register, so the two overloads reach different paths.
            task = RPC.post(host + "/oauth2/fast_register_phone", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}
	
	//imei	设备的唯一标识IMEI
	//channel	渠道号
	//client_id	应用ID
	//version	版本号
	//sign	签名
	public static RPC.RPCTask fastRegister(String imei, String channel, String client_id, String version, String sign, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// A device-based registration body. No username or password is sent, only the device
			// id, channel, client_id, version and sign.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", imei);
            jsonObject.put("channel", channel);
            jsonObject.put("client_id", client_id);
            jsonObject.put("version", version);
            jsonObject.put("sign", sign);
			task = RPC.post(host + "/oauth2/fast_register_v04", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}

    //phone	电话号码
    //token
    //imei	设备的唯一标识IMEI
    //channel	渠道号
    //client_id	应用ID
    //version	版本号
    //sign	签名
    public static RPC.RPCTask fastRegisterPhone(String phone, String token, String imei, String channel, String client_id, String version, String sign, RPC.Callback callback){
        RPC.RPCTask task = null;
        try {
            // Sends the same five keys as fastRegister and adds token and phone. The caller
            // supplies imei here, whereas the one-argument overload reads it from GGodSdkImp.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("imei", imei);
            jsonObject.put("channel", channel);
            jsonObject.put("client_id", client_id);
            jsonObject.put("version", version);
            jsonObject.put("sign", sign);
            jsonObject.put("token", token);
            jsonObject.put("phone", phone);
            task = RPC.post(host + "/oauth2/fast_phone_register", jsonObject, false, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        return task;
    }
	
	//channel	渠道号
	//password	用户账号密码
	//username	用户账号
	//imei	设备的唯一标识IMEI
	//client_id	应用ID
	//version	版本号
	//sign	签名
	public static RPC.RPCTask login(String account, String password, String imei, String channel, String clientId, String version, String sign, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// Takes the same seven values as register and differs from it only in key insertion
			// order and path. Because sign arrives precomputed, the order in which keys are put
			// does not affect it here.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("channel", channel);
            jsonObject.put("password", password);
            jsonObject.put("username", account);
            jsonObject.put("imei", imei);
            jsonObject.put("client_id", clientId);
            jsonObject.put("version", version);
            jsonObject.put("sign", sign);
			task = RPC.post(host + "/oauth2/login", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;		
	}
	
	//username	用户账号
	//client_id	应用ID
	//version	版本号
	//sign		签名
	public static RPC.RPCTask logout(String username, String clientId, String version, String sign, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// Identifies the user by username plus client_id, not by access_token. A caller
			// holding only a token therefore cannot log out through this method.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("client_id", clientId);
            jsonObject.put("version", version);
            jsonObject.put("sign", sign);
			task = RPC.post(host + "/oauth2/logout", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;		
	}
	
	//access_token	用户认证access_token
	public static RPC.RPCTask me(String access_token, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            // fields is always the literal "id", so callers cannot ask for other fields through
            // this method.
            jsonObject.put("fields", "id");
			task = RPC.post(host + "/user/me", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}
	
	//access_token	用户认证access_token
    //user_id         用户ID
	//product_name	商品名称
	//product_id
	//account			该产品的订单金额
	//app_order_id	应用订单号
    //app_name        应用名字        
	//client_id		应用ID
	//gateway			区服ID
	//channel			渠道号
	//sign			签名
	public static RPC.RPCTask createOrder(
            String access_token, String user_id, String product_name, String product_id ,int account,
            String app_order_id, String app_name, String client_id, int gateway, String channel,
            String sign, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// account is an int amount and gateway an int server id, so both go out as JSON
			// numbers. The other fields are strings, and a null one drops its key.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            jsonObject.put("user_id", user_id);
            jsonObject.put("product_name", product_name);
            jsonObject.put("product_id", product_id);
            jsonObject.put("account", account);
            jsonObject.put("app_order_id", app_order_id);
            jsonObject.put("app_name", app_name);
            jsonObject.put("client_id", client_id);
            jsonObject.put("gateway", gateway);
            jsonObject.put("channel", channel);
            jsonObject.put("sign", sign);
			task = RPC.post(host + "/pay/create_order", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}

    public static RPC.RPCTask createOrderNew(String access_token, String user_id, String product_name, String product_id ,int account,
            String app_order_id, String app_name, String client_id, int gateway, String channel, String order_type, String extendInfo, String extend,
            String sign, RPC.Callback callback){
        RPC.RPCTask task = null;
        try {
            // Puts every key createOrder puts, in the same order, then adds order_type, extra and
            // extend before sign. It posts to create_order_new instead.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            jsonObject.put("user_id", user_id);
            jsonObject.put("product_name", product_name);
            jsonObject.put("product_id", product_id);
            jsonObject.put("account", account);
            jsonObject.put("app_order_id", app_order_id);
            jsonObject.put("app_name", app_name);
            jsonObject.put("client_id", client_id);
            jsonObject.put("gateway", gateway);
            jsonObject.put("channel", channel);
            jsonObject.put("order_type", order_type);
            // extendInfo is sent under the key extra, while the extend parameter goes under
            // extend. Swapping the two arguments at a call site silently swaps the server fields.
            jsonObject.put("extra", extendInfo);
            jsonObject.put("extend", extend);
            jsonObject.put("sign", sign);
            task = RPC.post(host + "/pay/create_order_new", jsonObject, false, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        return task;
    }
	
	//access_token	用户认证access_token
	public static RPC.RPCTask checkEmail(String access_token, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// One of several access_token-only lookups (checkEmail, checkPhone, identifyCheck,
			// smsUmInfo). They differ only in path.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
			task = RPC.post(host + "/user/check_email", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}
	
	//access_token	用户认证access_token
	//email					绑定的邮箱地址
	public static RPC.RPCTask bindEmail(String access_token, String email, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// Pairs with checkEmail. This posts the address to bind, and checkEmail posts only the
			// token.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            jsonObject.put("email", email);
			task = RPC.post(host + "/user/bind_email", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}

	//access_token	用户认证access_token
	public static RPC.RPCTask checkPhone(String access_token, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// Same single-key body as checkEmail, posted to check_phone.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
			task = RPC.post(host + "/user/check_phone", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}
	
	//access_token	用户认证access_token
	//phone					绑定的手机号
	public static RPC.RPCTask bindPhone(String access_token, String phone, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// Starts phone binding. activePhone then sends the code under verify, and both calls
			// carry the same access_token.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            jsonObject.put("phone", phone);
			task = RPC.post(host + "/user/bind_phone", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}
	
	//access_token	用户认证access_token
	//verify				验证码
	public static RPC.RPCTask activePhone(String access_token, String verify, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// verify is the code the user received. The phone number is not repeated, so the
			// server must associate it with the token from the earlier bindPhone call.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            jsonObject.put("verify", verify);
			task = RPC.post(host + "/user/active_phone", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}
	
	//access_token	用户认证access_token
	public static RPC.RPCTask identifyCheck(String access_token, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// Posts only the token to identity_check. The name and id number are sent separately
			// by identify.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
			task = RPC.post(host + "/user/identity_check", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}
	
	//access_token	用户认证access_token
	//name					真实姓名
	//identity			身份证号
	public static RPC.RPCTask identify(String access_token, String name, String identity, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// name and identity are sent as plain strings alongside the token, with no sign.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            jsonObject.put("name", name);
            jsonObject.put("identity", identity);
			task = RPC.post(host + "/user/identity", jsonObject, false, callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
		return task;
	}
	
	//username	账号名
	public static RPC.RPCTask changePasswordByPhone(String username, RPC.Callback callback){
		// Each method from here to the end of the class also catches ExceptionInInitializerError,
		// while the methods above let it propagate to the caller.
		RPC.RPCTask task = null;
		try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            // Only username is sent. The new password and code follow later in
            // confirmChangePasswordByPhone.
            task = RPC.post(host + "/user/cp_phone", jsonObject, false, callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            // ExceptionInInitializerError is an Error, not an Exception, so the Exception catch
            // above does not cover it. It is thrown when a class's static initializer fails on
            // first use during this call. This handler only prints the trace and still returns
            // null.
            ex.printStackTrace();
        }
		return task;
	}
	
	//username	账号名
	public static RPC.RPCTask changePasswordByEmail(String username, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            // The same body as changePasswordByPhone, posted to cp_email. The confirming call is
            // confirmChangePasswordByEmail.
            task = RPC.post(host + "/user/cp_email", jsonObject, false, callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//telephone	绑定的手机号
	public static RPC.RPCTask getAccount(String telephone, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            JSONObject jsonObject = new JSONObject();
            // The number is sent under the key telephone, while bindPhone and fastRegisterPhone
            // use phone. The path cp_Account is used with its capital A as written.
            jsonObject.put("telephone", telephone);
            task = RPC.post(host + "/user/cp_Account", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//username	账号名
	//password	用户新密码
	//verify		验证码
	public static RPC.RPCTask confirmChangePasswordByPhone(String username, String password, String verify, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            // password is the new password and verify the code from the earlier cp_phone step. The
            // old password is not sent.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("verify", verify);
            task = RPC.post(host + "/user/ccp_phone", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//username	账号名
	//password	用户新密码
	//verify		验证码
	public static RPC.RPCTask confirmChangePasswordByEmail(String username, String password, String verify, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            // The same three keys as confirmChangePasswordByPhone, posted to ccp_email.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            jsonObject.put("verify", verify);
            task = RPC.post(host + "/user/ccp_email", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//username	账号名
	public static RPC.RPCTask getNotify(String username, String imei, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            // imei is sent alongside username even though only username is described above. A null
            // imei drops that key.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("username", username);
            jsonObject.put("imei", imei);
            task = RPC.post(host + "/notify/get", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//app_id	应用ID
	//page	页码
	//size	页面大小
	public static RPC.RPCTask getGiftList(String appId, int pageIndex, int pageSize, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            // page and size are ints sent as JSON numbers. Neither is range-checked, so zero or
            // negative values are posted unchanged.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_id", appId);
            jsonObject.put("page", pageIndex);
            jsonObject.put("size", pageSize);
            task = RPC.post(host + "/game/gift_list", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//client_id		应用ID
	//access_token	用户认证access_token
	//gift_id			礼包ID
	//sign			签名
	public static RPC.RPCTask getGift(String clientId, String accessToken, String giftId, String sign, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            JSONObject jsonObject = new JSONObject();
            // sign comes from the caller. giftChange, by contrast, computes its own sign from the
            // singleton's private key.
            jsonObject.put("client_id", clientId);
            jsonObject.put("access_token", accessToken);
            jsonObject.put("gift_id", giftId);
            jsonObject.put("sign", sign);
            task = RPC.post(host + "/game/get_gift", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//app_id	应用ID
	//page	页码
	//size	页面大小
	public static RPC.RPCTask getNews(String appId, int pageIndex, int pageSize, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            // The same shape as getGiftList (app_id, page, size), posted to news_list.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_id", appId);
            jsonObject.put("page", pageIndex);
            jsonObject.put("size", pageSize);
            task = RPC.post(host + "/game/news_list", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//app_id	应用ID
	public static RPC.RPCTask getSupport(String appId, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            // Single-key app_id body. gameList and gameDetail send the same body to other paths.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_id", appId);
            task = RPC.post(host + "/game/support", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//app_id	应用ID
	public static RPC.RPCTask gameList(String appId, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            // Posts app_id to game/list. game_get_list below posts to game/get_list with a
            // different body.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("app_id", appId);
            task = RPC.post(host + "/game/list", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//access_token	用户认证access_token
	public static RPC.RPCTask get_money(String token, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            // client_id and client_secret are read from the GGodSdkImp singleton on each call. If
            // it throws, control goes to the catch and null is returned before any request is
            // made.
            String client_id = GGodSdkImp.instance().getAppKey();
            String client_secret = GGodSdkImp.instance().getAppPrivateKey();
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_id", client_id);
            jsonObject.put("access_token", token);
						
			// The sign is the MD5 of the secret followed by each key name and its value in
			// alphabetical key order. With secret S, token T and client C, the hashed string is
			// "Saccess_tokenTclient_idC". Changing the order or the literal key names changes the
			// hash.
			String sign = CommonUtils.instance().md5(client_secret+"access_token"+token+"client_id"+client_id);
            jsonObject.put("sign", sign);
            task = RPC.post(host + "/user/get_money", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	public static RPC.RPCTask game_get_list(RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			JSONObject jsonObject = new JSONObject();
            // device is always the string "1". The method takes no arguments besides the callback,
            // so the body never varies.
            jsonObject.put("device", "1");
            task = RPC.post(host + "/game/get_list", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//access_token	用户认证access_token
	public static RPC.RPCTask gift(String token, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            // Same credential lookup as get_money. The signed fields are the same, so only the
            // path differs.
            String client_id = GGodSdkImp.instance().getAppKey();
            String client_secret = GGodSdkImp.instance().getAppPrivateKey();
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_id", client_id);
            jsonObject.put("access_token", token);
						
			// Same sign recipe as get_money: secret + "access_token" + token + "client_id" +
			// client_id.
			String sign = CommonUtils.instance().md5(client_secret+"access_token"+token+"client_id"+client_id);
            jsonObject.put("sign", sign);
            task = RPC.post(host + "/gift/list", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//access_token	用户认证access_token
	//gift_id	礼包ID
	public static RPC.RPCTask giftChange(String token, String giftId, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            String client_id = GGodSdkImp.instance().getAppKey();
            String client_secret = GGodSdkImp.instance().getAppPrivateKey();
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_id", client_id);
            jsonObject.put("access_token", token);
            jsonObject.put("gift_id", giftId);						
			// Extends the get_money recipe with "gift_id" + giftId at the end, keeping
			// alphabetical key order. With secret S, token T, client C and gift G, the hashed
			// string is "Saccess_tokenTclient_idCgift_idG".
			String sign = CommonUtils.instance().md5(client_secret+"access_token"+token+"client_id"+client_id+"gift_id"+giftId);
            jsonObject.put("sign", sign);
            task = RPC.post(host + "/gift/exchange", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//access_token	用户认证access_token
	public static RPC.RPCTask gift_user_list(String token, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            String client_id = GGodSdkImp.instance().getAppKey();
            String client_secret = GGodSdkImp.instance().getAppPrivateKey();
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("client_id", client_id);
            jsonObject.put("access_token", token);
						
			// Same recipe as gift and get_money, posted to gift/user_list.
			String sign = CommonUtils.instance().md5(client_secret+"access_token"+token+"client_id"+client_id);
            jsonObject.put("sign", sign);
            task = RPC.post(host + "/gift/user_list", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//app_id	应用ID
	public static RPC.RPCTask gameDetail(String appId, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
            JSONObject jsonObject = new JSONObject();
            // Only app_id is sent, the same single key as getSupport and gameList.
            jsonObject.put("app_id", appId);
            
            task = RPC.post(host + "/game/detail", jsonObject, false,callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//client_id	应用ID
	//account	金额
	//version	版本号
	//sign	签名
	public static RPC.RPCTask getPayConfig(String clientId, int account, String version, String sign, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			JSONObject jsonObject = new JSONObject();
            // account is an int amount sent as a JSON number, like the account in createOrder.
            // sign is supplied by the caller.
            jsonObject.put("client_id", clientId);
            jsonObject.put("account", account);
            jsonObject.put("version", version);
            jsonObject.put("sign", sign);
			task = RPC.post(host + "/pay/config", jsonObject, false, callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
		
	//access_token	用户认证access_token
	//order_id		创建订单返回的订单ID
	//card_id		充值卡卡号
	//card_password	充值卡密码
	//amout			金额
	//channel			渠道号
	public static RPC.RPCTask payLaka(String access_token, String order_id, String card_id, String card_password, int amout, String channel, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// order_id is the id returned from a createOrder reply. The card number and password
			// are sent in the body together with the token.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            jsonObject.put("order_id", order_id);
            jsonObject.put("card_id", card_id);
            jsonObject.put("card_password", card_password);
            // The key string amout is sent exactly as written. Renaming it changes the field the
            // server receives.
            jsonObject.put("amout", amout);
            jsonObject.put("channel", channel);
			task = RPC.post(host + "/pay/laka", jsonObject, false, callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//access_token	用户认证access_token
	//order_id		创建订单返回的订单ID
	//card_id		充值卡卡号
	//channel			渠道号
	public static RPC.RPCTask checkLaKa(String access_token, String order_id, String card_id, String channel, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// The same keys as payLaka minus card_password and amout, posted to laka_check.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            jsonObject.put("order_id", order_id);
            jsonObject.put("card_id", card_id);
            jsonObject.put("channel", channel);
			task = RPC.post(host + "/pay/laka_check", jsonObject, false, callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//access_token	用户认证access_token
	//order_id		创建订单返回的订单ID
	//amout			金额
	public static RPC.RPCTask mo9(String access_token, String order_id, int amout, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// Three-key body. unionPay sends the identical body and differs only in path.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            jsonObject.put("order_id", order_id);
            jsonObject.put("amout", amout);
			task = RPC.post(host + "/pay/mo9", jsonObject, false, callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//access_token	用户认证access_token
	//order_id		创建订单返回的订单ID
	//amout			金额
	public static RPC.RPCTask unionPay(String access_token, String order_id, int amout, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// The same keys and value types as mo9, posted to pay/unionpay.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            jsonObject.put("order_id", order_id);
            jsonObject.put("amout", amout);
			task = RPC.post(host + "/pay/unionpay", jsonObject, false, callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
		
	//access_token	用户认证access_token
	public static RPC.RPCTask smsUmInfo(String access_token, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			// Token-only body. smsUmCheck later adds order_id for the matching check call.
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
			task = RPC.post(host + "/pay/sms_um_info", jsonObject, false, callback);
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//order_id 订单id
	public static RPC.RPCTask sendYeePayCheck(String productname, int amount, String access_token, String order_id, String userid, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", access_token);
            jsonObject.put("order_id", order_id);
            // transtime is System.currentTimeMillis(), a long in milliseconds, taken at the moment
            // the body is built.
            jsonObject.put("transtime", System.currentTimeMillis());
            jsonObject.put("identity_id", userid);
            // identity_type and terminaltype are fixed ints, not parameters, so every call sends
            // the same two values.
            jsonObject.put("identity_type", 2);
            jsonObject.put("product_name", productname);
            jsonObject.put("terminaltype", 0);
            // terminalid comes from the static LittleSDK.getImei(), not from GGodSdkImp like the
            // other device-id lookups in this class.
            jsonObject.put("terminalid", LittleSDK.getImei());
            jsonObject.put("amount", amount);
            // fcallbackurl is a fixed literal, so callers cannot set the callback address through
            // this method.
            jsonObject.put("fcallbackurl", "http://www.paycallback.example");
			task = RPC.post(host + "/pay/yibao", jsonObject, false,callback);  
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//order_id 订单id
	public static RPC.RPCTask getPrepayId(String orderid, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			JSONObject jsonObject = new JSONObject();
            // Only order_id is sent, with no access_token or sign, unlike the other pay paths.
            jsonObject.put("order_id", orderid);
			task = RPC.post(host + "/pay/wx", jsonObject, false,callback);  
		} catch (Exception ex) {
            ex.printStackTrace();
            Log.d(LOG_TAG, ex.getMessage());
        }
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		return task;
	}
	
	//access_token
	//order_id
	public static RPC.RPCTask smsUmCheck(String access_token, String order_id, RPC.Callback callback){
		RPC.RPCTask task = null;
		try {
			JSONObject jsonObject = new JSONObject();
            // Pairs with smsUmInfo. It sends the same token plus the order_id from createOrder.
            jsonObject.put("access_token", access_token);
            jsonObject.put("order_id", order_id);
			
			task = RPC.post(host + "/pay/sms_um_check", jsonObject, false,callback);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(LOG_TAG, ex.getMessage());
		}
        catch (ExceptionInInitializerError ex) {
            ex.printStackTrace();
        }
		// Null when an Exception or ExceptionInInitializerError was caught, otherwise whatever
		// RPC.post returned.
		return task;
	}
}
