package cn.zenvomex.littlesdk;

/**
 * 字段常量
 */
public class ProtocolKeys {
    /**
     * 方向 GRAVITY_TOP
     */
    public static final int GRAVITY_TOP = 1;   // 方向 GRAVITY_TOP

    /**
     * 方向 GRAVITY_BOTTOM
     */
    public static final int GRAVITY_BOTTOM = 2;   // 方向 GRAVITY_BOTTOM

    /**
     * 方向 GRAVITY_CENTER_VERTICAL
     */
    public static final int GRAVITY_CENTER_VERTICAL = 3;   // 方向 GRAVITY_CENTER_VERTICAL

    /**
     * 方向 GRAVITY_LEFT
     */
    public static final int GRAVITY_LEFT = 4;   // 方向 GRAVITY_LEFT

    /**
     * 方向 GRAVITY_RIGHT
     */
    public static final int GRAVITY_RIGHT = 8;  // 方向 GRAVITY_RIGHT

    /**
     * 方向 GRAVITY_CENTER_HORIZONTA
     */
    public static final int GRAVITY_CENTER_HORIZONTA = 12;  // 方向 GRAVITY_CENTER_HORIZONTA

    /**
     * 方向 GRAVITY_CENTER
     */
    public static final int GRAVITY_CENTER = 15;  // 方向 GRAVITY_CENTER

    /**
     * 方向
     */
    public static final String GRAVITY = "GRAVITY";  // 方向

    /**
     * 功能键 PAY
     */
    public static final int FUNC_CODE_PAY = 3;   // 功能键 PAY

    /**
     * 功能键 SETTINGS
     */
    public static final int FUNC_CODE_SETTINGS = 4;   // 功能键 SETTINGS

    /**
     * 功能键 NOSETTINGS
     */
    public static final int FUNC_CODE_NOSETTINGS = 5;   // 功能键 NOSETTINGS

    /**
     * 功能键
     */
    public static final String FUNCTION_CODE = "FUNCTION_CODE";  // 功能键

    /**
     * 用户全局唯一标识
     */
    public static final String USER_ID = "USER_ID";

    /**
     * 应用订单号
     */
    public static final String APP_ORDER_ID = "APP_ORDER_ID";

    /**
     * 渠道token (授权令牌)
     */
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";

    /**
     * 应用名称
     */
    public static final String APP_NAME = "APP_NAME";

    /**
     * 是否横屏
     */
    public static final String IS_LANDSCAPE = "IS_LANDSCAPE";

    /**
     *   商品名称
     */
    public static final String PRODUCT_NAME = "PRODUCT_NAME";  // 商品名称

    /**
     *   透传用户自定义参数
     */
    public static final String EXTEND_INFO = "EXTEND_INFO";  // 透传用户自定义参数

    /**
     *   账号
     */
    public static final String ACCOUNT = "ACCOUNT";  // 账号

    /**
     * 商品标识
     */
    public static final String PRODUCT_ID = "PRODUCT_ID";

    /**
     *   网关
     */
    public static final String GATEWAY = "GATEWAY";  // 网关

}
