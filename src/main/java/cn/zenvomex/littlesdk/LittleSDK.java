/*
 * Static entry points that the game calls, each forwarding to the single ISDKApi held by
 * SDKLoader.instance() and reporting results through the IFlashCallback it was given. init first
 * hands the activity to CommonUtils and checks the network, reporting ERR_NETWORK without touching
 * the SDK when offline. Otherwise it turns the int returned by initialize into onSuccess or
 * onFailed. The other calls pass their arguments on unchanged, and most report ERR_NULL_SDK
 * instead of calling when getSDK yields null. Because getSDK creates its instance lazily, the
 * first call made here decides which implementation is used, unless SDKLoader.initLoad ran
 * earlier.
 */
package cn.zenvomex.littlesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.zenvomex.littlesdk.utils.CommonUtils;

/***
 * SDK 接口类
 *
 */
public class LittleSDK {

    /**
     * 取得SDK版本号
     *
     * @return SDK版本号
     */
    static public String getVersion() {
        // Each getter reads through SDKLoader's singleton on every call, so values come from
        // whichever ISDKApi instance it currently holds; nothing is cached in this class.
        return SDKLoader.instance().getSDK().getVersion();
    }

    /**
     * 取得应用在SDK平台的APPID
     *
     * @return 应用的APPID
     */
    static public String getAppId() {
        return SDKLoader.instance().getSDK().getAppId();
    }

    /**
     * 取得应用在SDK平台的APPKEY
     *
     * @return 应用的APPKEY
     */
    static public String getAppKey() {
        return SDKLoader.instance().getSDK().getAppKey();
    }

    /**
     * 取得应用在SDK平台的私钥
     *
     * @return 应用的私钥
     */
    static public String getAppPrivateKey() {
        return SDKLoader.instance().getSDK().getAppPrivateKey();
    }

    /**
     * 取得游戏渠道ID
     *
     * @return 游戏渠道ID
     */
    static public String getAppChannel() {
        return SDKLoader.instance().getSDK().getAppChannel();
    }

    /**
     * 取得SDK提供的imei
     *
     * @return imei
     */
    static public String getImei() {
        return SDKLoader.instance().getSDK().getImei();
    }

    /**
     * 取得接入SDK手机型号
     *
     * @return 手机型号
     */
    static public String getModel() {
        return SDKLoader.instance().getSDK().getModel();
    }

    /**
     * 取得接入SDK手机安卓版本OS
     *
     * @return 手机安卓版本OS
     */
    static public String getOS() {
        return SDKLoader.instance().getSDK().getOS();
    }

    /**
     * init
     * <p>
     * 初始化SDK, 应用启动时调用
     *
     * @param landScape 是否横屏
     * @param cb        回调接口, 回调SDK执行结果
     */
    static public void init(Activity act, boolean landScape, final IFlashCallback cb) {
        // CommonUtils is given this activity before its network state is queried, so init can be
        // the first SDK call the app makes.
        CommonUtils common = CommonUtils.instance();
        common.init(act);
        if (common.isNetWorkActive()) {
            // initialize returns an SDKError code. Only SUCCESS (0) becomes onSuccess, and that
            // carries an empty content string, so callers get no data back from init.
            int result = SDKLoader.instance().getSDK().initialize(act);
            if (result != SDKError.SUCCESS) {
                cb.onFailed(result);
            } else {
                cb.onSuccess("");
            }
        } else
            cb.onFailed(SDKError.ERR_NETWORK);
    }

    /**
     * login
     * <p>
     * 弹出SDK登录界面
     *
     * @param landScape 是否横屏(同游戏主界面横竖版一致)
     * @param cb        回调实例, 回调SDK执行结果
     */
    static public void login(final Activity act, boolean landScape, final IFlashCallback cb) {
        // The SDK is looked up again for each use rather than kept in a local variable; with
        // SDKLoader's lazy getter both lookups return the same object.
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().login(act, landScape, cb);
        }
    }

    static public void logout(String openid, final IFlashCallback cb) {
        SDKLoader.instance().getSDK().logout(openid, cb);
    }

    /**
     * The context, intent and callback are forwarded unchanged; the result of the payment arrives
     * only through cb.
     */
    static public void pay(Context ctx, Intent intent, final IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().pay(ctx, intent, cb);
        }
    }

    static public void bindPhone(Activity act, Intent intent, final IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().bindPhone(act, intent, cb);
        }
    }

    /**
     * The public name identity maps to the SDK's checkFcm method.
     */
    static public void identity(Activity act, Intent intent, final IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().checkFcm(act, intent, cb);
        }
    }

    static public void execute(final Activity act, Intent intent, final IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().execute(act, intent, cb);
        }
    }

    /**
     * Only the callback is forwarded; loading takes no context or ids.
     */
    static public void loading(IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().loading(cb);
        }
    }

    /**
     * The two-string calls from here down forward the user and server ids unchanged and differ
     * only in which SDK method they reach.
     */
    static public void active(String userid, String serverid, IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().active(userid, serverid, cb);
        }
    }

    static public void createRole(String userid, String serverid, IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().createRole(userid, serverid, cb);
        }
    }

    /**
     * This overload takes ids rather than an Activity and calls the SDK's two-string login, not
     * the UI login above.
     */
    static public void login(String userid, String serverid, IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().login(userid, serverid, cb);
        }
    }

    /**
     * dataLogout reaches the SDK's logout(userid, serverid), which is distinct from the
     * single-argument logout above that takes an openid.
     */
    static public void dataLogout(String userid, String serverid, IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().logout(userid, serverid, cb);
        }
    }

    static public void level(String userid, String serverid, String level, IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().level(userid, serverid, level, cb);
        }
    }

    /**
     * Like init, error hands the context to CommonUtils before forwarding, so CommonUtils is set
     * up even if init never ran.
     */
    static public void error(Context ctx, String msg, IFlashCallback cb) {
        CommonUtils common = CommonUtils.instance();
        common.init(ctx);
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().error(ctx, msg, cb);
        }
    }

    /**
     * Update checking here goes through the SDK instance, which is separate from SDKLoader.update.
     */
    static public void checkUpdate(Context ctx, IFlashCallback cb) {
        if (SDKLoader.instance().getSDK() == null) {
            cb.onFailed(SDKError.ERR_NULL_SDK);
        } else {
            SDKLoader.instance().getSDK().checkUpdate(ctx, cb);
        }
    }

}
