package cn.zenvomex.littlesdk;

/***
 * SDK 接口实现状态回调接口定义
 *
 */
public interface IFlashCallback {
	/**
	 * 操作执行成功回调，如果需要回传一些业务参数，回传给content参数
	 * @param content 待传递的参数
	 */
	void onSuccess(String content);

	/**
	 * 操作执行失败回调
	 * @param errCode 错误代码
	 */
	void onFailed(int errCode);
}
