/*
 * Lists result codes, each with an integer code and a default message, and builds JSON replies of
 * the form {"code":…,"msg":…,"data":…} from them. RPC marks request outcomes with the OK and FALSE
 * codes, and findResult maps a number back to its constant.
 */
package cn.zenvomex.littlesdk.web;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求响应常量
 *
 */
public enum WebResult {
    /**
     * 网络连接被禁止
     */
    NETWORK_NOT_ALLOWED(-1000, "网络连接被禁止"),
    /**
     * 操作过于频繁
     */
    OPERATION_TOO_FREQUENTLY(-7, "操作过于频繁"),
    /**
     * 参数错误
     */
    PARAM_ERROR(-6, "参数错误"),
    /**
     * 内部错误
     */
    METHOD_INVOKE_ERROR(-5, "Method Invoke Error"),
    /**
     * 内部错误
     */
    METHOD_ACCESS_ERROR(-4, "Method Access Error"),
    /**
     * 无此方法
     */
    METHOD_NOT_FOUND(-3, "No such Method"),
    /**
     * 无返回结果
     */
    NO_RESULT(-2, "No Result"),
    /**
     * 未知错误
     */
    UNKNOWN_ERROR(-1, "Unknown Error"),
    /**
     * 操作失败
     */
    FALSE(0, "False"),
    /**
     * 操作成功
     */
    OK(1, "Ok")
    ;

    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String MSG = "msg";

    public final int code;
    public final String msg;

    WebResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Compares codes with another WebResult, an Integer or a Long; a Long is cut to int first, so
     * 4294967297L matches OK (1). Any other type, including the String "1", gives false.
     */
    public boolean equal(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof WebResult) {
            return code == ((WebResult)o).code;
        } else if (o instanceof Integer) {
            return code == ((Integer)o).intValue();
        } else if (o instanceof Long) {
            return code == ((Long)o).intValue();
        }
        return false;
    }

    /**
     * Writes into the given object and returns it, replacing any code and msg keys already there.
     */
    public JSONObject toJson(JSONObject obj) {
        try {
            obj.put(CODE, code);
            obj.put(MSG, msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public JSONObject toJson() {
        return toJson(new JSONObject());
    }

    public JSONObject toJson(JSONObject obj, String newMsg) {
        try {
            obj.put(CODE, code);
            obj.put(MSG, newMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    public JSONObject toJson(String newMsg) {
        return toJson(new JSONObject(), newMsg);
    }

    /**
     * Stores data under "data". A null data leaves no "data" key, since JSONObject.put removes a
     * key set to null.
     */
    public <T> JSONObject makeResult(T data) {
        JSONObject res = toJson();
        try {
            res.put(DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    public <T> JSONObject makeResult(T data, String newMsg) {
        JSONObject res = toJson(newMsg);
        try {
            res.put(DATA, data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Linear search over the constants. A code not listed, e.g. 42, returns UNKNOWN_ERROR, so it
     * looks the same as an actual -1.
     */
    public static WebResult findResult(int code) {
        for (WebResult gr : values()) {
            if (gr.code == code) {
                return gr;
            }
        }
        return UNKNOWN_ERROR;
    }

    public static <T> JSONObject build(WebResult gr, T data) {
        return gr.makeResult(data);
    }

    public static <T> JSONObject build(WebResult gr, T data, String newMsg) {
        return gr.makeResult(data, newMsg);
    }
}
