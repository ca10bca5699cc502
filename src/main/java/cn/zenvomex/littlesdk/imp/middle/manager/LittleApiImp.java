/*
 * Account API layer between the windows and WebAPI. Each method prepares the request fields,
 * hashes passwords where the endpoint expects it, signs the request when the endpoint takes a
 * signature, and passes a callback built by reply. reply turns the server's JSON into
 * InnerCallback results, and a reply's "error" field or a transport failure becomes onFailed. App
 * key, channel, IMEI, version and private key are read from the GGodSdkImp instance at call time.
 */
package cn.zenvomex.littlesdk.imp.middle.manager;

import cn.zenvomex.littlesdk.IFlashCallback;
import cn.zenvomex.littlesdk.SDKError;
import cn.zenvomex.littlesdk.imp.middle.GGodSdkImp;
import cn.zenvomex.littlesdk.imp.middle.common.InnerCallback;
import cn.zenvomex.littlesdk.imp.middle.common.WebAPI;
import cn.zenvomex.littlesdk.utils.CommonUtils;
import cn.zenvomex.littlesdk.web.RPC;

import java.util.Map;
import java.util.TreeMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 账号相关接口: 调用WebAPI, 把服务端的回复交给窗口的InnerCallback
 * 服务端密码: 注册账号存md5(密码); 游客存服务端生成的密码, 原样发送
 */
public class LittleApiImp {

	/**
	 * Looked up on every call rather than stored, so each request uses the SDK's current values.
	 */
	private static GGodSdkImp sdk() {
		return GGodSdkImp.instance();
	}

	private static String md5(String src) {
		return CommonUtils.instance().md5(src);
	}

	// 签名: md5(私钥 + key1 + value1 + key2 + value2 ...), key按字母排序, 不含sign
	private static String sign(String... keyValues) {
		// TreeMap sorts the keys, so callers may list pairs in any order; a repeated key keeps its
		// last value. Arguments come as key, value pairs, and an odd count throws
		// ArrayIndexOutOfBoundsException on the last key.
		Map<String, String> sorted = new TreeMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			sorted.put(keyValues[i], keyValues[i + 1]);
		}
		// Example: with private key K and pairs ("b", "2", "a", "1") the hashed string is "Ka1b2".
		StringBuilder sb = new StringBuilder(sdk().getAppPrivateKey());
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			sb.append(e.getKey()).append(e.getValue());
		}
		return md5(sb.toString());
	}

	// login 与 register 共用的签名
	private static String accountSign(String username, String password) {
		// Signs the same fields that login and register send, with the password exactly as sent.
		return sign("channel", sdk().getAppChannel(), "client_id", sdk().getAppKey(), "imei", sdk().getImei(),
				"password", password, "username", username, "version", sdk().getVersion());
	}

	/**
	 * Plain form: on success the whole reply JSON goes to onSuccess as text.
	 */
	private static RPC.Callback reply(InnerCallback cb) {
		return reply(cb, null);
	}

	// 回复含error: onFailed(error); 请求失败: onFailed(content); 成功: onSuccess(回复JSON)
	// unsetError不为空时(查询绑定): 成功给"ok"的值, 该错误表示未绑定, 给"0"
	private static RPC.Callback reply(final InnerCallback cb, final String unsetError) {
		return new RPC.Callback() {
			@Override
			public void onSuccess(JSONObject res, Header[] headers) {
				// null here means the reply has no "error" key, which marks success.
				String error = res.optString("error", null);
				if (error == null) {
					// In check mode a missing "ok" key gives "" rather than null.
					cb.onSuccess(unsetError == null ? res.toString() : res.optString("ok"));
				} else if (error.equals(unsetError)) {
					// Example: checkPhone on an account with no phone gets error "unset_phone" and
					// reports onSuccess("0") instead of a failure.
					cb.onSuccess("0");
				} else {
					cb.onFailed(error);
				}
			}

			@Override
			public void onFailure(int errorCode, String error) {
				// Only the message text is passed on; errorCode is dropped.
				cb.onFailed(error);
			}
		};
	}

	// 游客密码(含绑定后保存的md5密码)原样发送, 其他账号发送md5(密码)
	public static void login(String username, String password, boolean isTourist, boolean isBind, InnerCallback cb) {
		// Tourist passwords are sent unchanged; all others are hashed, and the signature covers
		// the value actually sent.
		String pwd = isTourist ? password : md5(password);
		WebAPI.login(username, pwd, sdk().getImei(), sdk().getAppChannel(), sdk().getAppKey(), sdk().getVersion(),
				accountSign(username, pwd), reply(cb));
	}

	public static void logout(String username, final IFlashCallback cb) {
		String clientId = sdk().getAppKey();
		String version = sdk().getVersion();
		String sign = sign("client_id", clientId, "username", username, "version", version);
		// Adapts to the game's IFlashCallback: every failure, including an error the server
		// reports, becomes ERR_HTTP_REQUEST.
		WebAPI.logout(username, clientId, version, sign, reply(new InnerCallback() {
			@Override
			public void onSuccess(String info) {
				cb.onSuccess(info);
			}

			@Override
			public void onFailed(String error) {
				cb.onFailed(SDKError.ERR_HTTP_REQUEST);
			}
		}));
	}

	// 游客注册, 回复含 user_id, password, type
	public static void fastRegister(InnerCallback cb) {
		String imei = sdk().getImei();
		String channel = sdk().getAppChannel();
		String clientId = sdk().getAppKey();
		String version = sdk().getVersion();
		// No username or password is sent; the server creates them and returns them in the reply.
		String sign = sign("channel", channel, "client_id", clientId, "imei", imei, "version", version);
		WebAPI.fastRegister(imei, channel, clientId, version, sign, reply(cb));
	}

	public static void register(String username, String password, InnerCallback cb) {
		// Hashed once, and the same hash is both sent and signed.
		String pwd = md5(password);
		WebAPI.register(username, pwd, sdk().getImei(), sdk().getAppChannel(), sdk().getAppKey(), sdk().getVersion(),
				accountSign(username, pwd), reply(cb));
	}

	// 游客绑定为正式账号, 之后以md5(密码)登录
	public static void bindAccount(String username, String bindUsername, String bindPassword, InnerCallback cb) {
		String pwd = md5(bindPassword);
		String clientId = sdk().getAppKey();
		// This signature covers only the four bind fields and keys, without IMEI, channel or
		// version.
		String sign = sign("bind_password", pwd, "bind_username", bindUsername, "client_id", clientId,
				"username", username);
		WebAPI.bindAccount(username, bindUsername, pwd, clientId, sign, reply(cb));
	}

	public static void changePasswordByPassword(String accessToken, String oldPassword, String newPassword,
			InnerCallback cb) {
		// No signature; both passwords are hashed, and the access token identifies the account.
		WebAPI.changePassword(accessToken, md5(oldPassword), md5(newPassword), reply(cb));
	}

	// 向绑定的手机发送验证码
	public static void changePasswordByPhone(String username, InnerCallback cb) {
		WebAPI.changePasswordByPhone(username, reply(cb));
	}

	// 向绑定的邮箱发送验证码
	public static void changePasswordByEmail(String username, InnerCallback cb) {
		WebAPI.changePasswordByEmail(username, reply(cb));
	}

	public static void confirmChangePasswordByPhone(String username, String password, String verify,
			InnerCallback cb) {
		// The new password is hashed; verify is the code sent by changePasswordByPhone and is
		// passed unchanged.
		WebAPI.confirmChangePasswordByPhone(username, md5(password), verify, reply(cb));
	}

	public static void confirmChangePasswordByEmail(String username, String password, String verify,
			InnerCallback cb) {
		WebAPI.confirmChangePasswordByEmail(username, md5(password), verify, reply(cb));
	}

	// 绑定的手机号, 未绑定为"0"
	public static void checkPhone(String accessToken, InnerCallback cb) {
		WebAPI.checkPhone(accessToken, reply(cb, "unset_phone"));
	}

	// 绑定的邮箱, 未绑定为"0"
	public static void checkEmail(String accessToken, InnerCallback cb) {
		WebAPI.checkEmail(accessToken, reply(cb, "unset_email"));
	}

	public static void bindEmail(String accessToken, String email, InnerCallback cb) {
		WebAPI.bindEmail(accessToken, email, reply(cb));
	}

	// 向手机发送验证码
	public static void bindPhone(String accessToken, String phone, InnerCallback cb) {
		WebAPI.bindPhone(accessToken, phone, reply(cb));
	}

	// 用验证码确认绑定手机
	public static void activePhone(String accessToken, String verify, InnerCallback cb) {
		// Second step after bindPhone, using the code that was sent to the phone.
		WebAPI.activePhone(accessToken, verify, reply(cb));
	}
}
