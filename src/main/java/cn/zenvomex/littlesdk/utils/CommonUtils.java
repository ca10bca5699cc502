/*
 * Lazily created singleton for network checks and MD5 hex strings. isNetWorkActive needs an
 * earlier init call to supply a Context, while md5 needs no setup.
 */
package cn.zenvomex.littlesdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.security.MessageDigest;

/**
 * 公用工具: 网络状态, md5
 */
public class CommonUtils {

	private static CommonUtils sharedUtils = null;
	private Context mContext;

	public static CommonUtils instance() {
		if (sharedUtils == null) {
			sharedUtils = new CommonUtils();
		}
		return sharedUtils;
	}

	public void init(Context context) {
		Context app = context.getApplicationContext();
		// Uses the given context itself when it has no application context.
		mContext = app != null ? app : context;
	}

	/**
	 * 当前是否有已连接的网络 (未init时视为无网络)
	 */
	public boolean isNetWorkActive() {
		if (mContext == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and having no active network both count as offline.
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	/**
	 * 32位小写md5
	 */
	public String md5(String src) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking gives 0..255 and %02x pads to two digits, so byte 0x0a becomes "0a" and
				// the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Wraps the checked exceptions from the MD5 and UTF-8 lookups; a null src also ends
			// here.
			throw new IllegalStateException(e);
		}
	}
}
