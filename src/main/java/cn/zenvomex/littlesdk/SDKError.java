package cn.zenvomex.littlesdk;

/**
 * 错误代号
 */
public class SDKError {
    /**
     * 成功
     */
    public static final int SUCCESS = 0;

    /**
     *  网络错误
     */
    public static final int ERR_NETWORK = -1000;

    /**
     *  应用AppId / AppKey 未设置
     */
    public static final int ERR_MISSING_APPINFO = -1002;

    /**
     *  载入MetaData错误
     */
    public static final int ERR_MISSING_METADATA = -1003;

    /**
     *  读取数据错误
     */
    public static final int ERR_READ_METADATA = -1004;

    /**
     *  未初始化
     */
    public static final int ERR_NOT_INITIALIZED = -1004;

    /**
     *  用户取消操作
     */
    public static final int ERR_USERCANCEL = -1005;

    /**
     *  HTTP请求错误
     */
    public static final int ERR_HTTP_REQUEST = -1006;

    /**
     *  空指针
     */
    public static final int ERR_NULL_SDK = -1007;

    /**
     *  支付失败
     */
    public static final int ERR_PAY_FAILED = -1008;

    /**
     *  超时
     */
    public static final int ERR_TIME_OUT = -1009;

    /**
     *  更新失败
     */
    public static final int ERR_UPDATE_FAILED = -1010;

    /**
     *  准备SDK失败
     */
    public static final int ERR_PREPARE_FAILED = -1011;

    /**
     *  加载失败
     */
    public static final int ERR_LOAD_FAILED = -1012;

    /**
     *  SDK正在进行操作
     */
    public static final int ERR_IS_PROCESSING = -1013;
}
