/*
 * Result callback with string outcomes: onSuccess gets the reply text, onFailed an error string.
 */
package cn.zenvomex.littlesdk.imp.middle.common;

/**
 * LittleApiImp 与各窗口之间的回调
 */
public interface InnerCallback {
	void onSuccess(String info);

	void onFailed(String error);
}
