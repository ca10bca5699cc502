/*
 * Sends HTTP GET and POST requests on Android background tasks and delivers the JSON reply to a
 * Callback on the main thread. get and post wrap the JSON parameters in an HttpGetRequest (query
 * string) or an HttpPostRequest (form body). They then start an RPCAsyncTask and return an RPCTask
 * handle that can only cancel it. The task checks connectivity, executes the request and packs a
 * code, the body text and the headers into a map keyed by the Response constants, using
 * WebResult.OK or WebResult.FALSE codes. onPostExecute turns that map into one onSuccess or
 * onFailure call after onStart. All requests share one static cookie context and static timeout
 * values.
 */
package cn.zenvomex.littlesdk.web;

import android.os.AsyncTask;
import android.util.Log;

import cn.zenvomex.littlesdk.utils.CommonUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON RPC Web Helper
 */
public class RPC {
    static final String LOG_TAG = "RPC";
    /**
     * Created by the first request that runs and then reused by every request that asks for
     * cookies, so cookies set by one response are sent on later ones; nothing here resets it.
     */
    static HttpContext mHttpContext = null;

    // 连接超时
    static int sConnectTimeout = 60000;
    // Socket 超时
    static int sSocketTimeout = 60000;

    /**
     * Values are in milliseconds, as HttpConnectionParams expects. They are read when an
     * HttpPostRequest is constructed, so they affect only POST requests built afterwards; GET
     * clients use the library defaults.
     */
    public static void setTimeout(int connectTimeout, int socketTimeout) {
        sConnectTimeout = connectTimeout;
        sSocketTimeout = socketTimeout;
    }

    /**
     * Runs one HttpRequest off the main thread; the object doInBackground hands to onPostExecute
     * is the results map built below.
     */
    static class RPCAsyncTask extends AsyncTask<Object, Object, Object> {
        HttpRequest mHttpRequest;
        Callback mCb;

        RPCAsyncTask(HttpRequest req, Callback cb) {
            mHttpRequest = req;
            mCb = cb;
        }

        @Override
        protected Object doInBackground(Object... params) {
            final Map<String, Object> results = new HashMap<String, Object>();
            // 无网络
            if (!CommonUtils.instance().isNetWorkActive()) {
                // A missing network is reported like any other failure: code FALSE (0) with a
                // short reason string, and no request is sent.
                results.put(Response.CODE, WebResult.FALSE.code);
                results.put(Response.CONTENT, "network_invalid");
            } else {
                boolean isInit = false;
                try {
                    HttpResponse response;
                    if (null == mHttpContext) {
                        BasicCookieStore cookieStore = new BasicCookieStore();
                        mHttpContext = new BasicHttpContext();
                        // "http.cookie-store" is the context attribute HttpClient reads its cookie
                        // store from, so cookies live here rather than in each short-lived client.
                        mHttpContext.setAttribute("http.cookie-store", cookieStore);
                        isInit = true;
                    }
                    // The request that created the shared context uses it even when useCookie is
                    // false. Other requests without cookies run with no context, so they neither
                    // send nor store the shared cookies.
                    if (mHttpRequest.useCookie() || isInit) {
                        response = mHttpRequest.getHttpClient().execute(mHttpRequest.getHttpRequest(), mHttpContext);
                    } else {
                        response = mHttpRequest.getHttpClient().execute(mHttpRequest.getHttpRequest());
                    }
                    if (null != response) {
                        int statusCode = response.getStatusLine().getStatusCode();
                        Header[] headers = response.getAllHeaders();
                        HttpEntity entity = response.getEntity();
                        // Only status 200 counts as success; any other status, including other 2xx
                        // such as 204, reports "net_error" without reading the body.
                        if (statusCode == 200) {
                            // Decodes as UTF-8 only when the entity names no charset of its own.
                            String entityContent = EntityUtils.toString(entity, "UTF-8");
                            results.put(Response.CODE, WebResult.OK.code);
                            results.put(Response.CONTENT, entityContent);
                            results.put(Response.HEADERS, headers);
                        } else {
                            results.put(Response.CODE, WebResult.FALSE.code);
                            results.put(Response.CONTENT, "net_error");
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d(LOG_TAG, "UnsupportedEncodingException");
                    results.put(Response.CODE, WebResult.FALSE.code);
                    results.put(Response.CONTENT, "encoding_error");
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    Log.d(LOG_TAG, "ClientProtocolException");
                    results.put(Response.CODE, WebResult.FALSE.code);
                    results.put(Response.CONTENT, "net_excpetion");
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(LOG_TAG, "IOException");
                    results.put(Response.CODE, WebResult.FALSE.code);
                    results.put(Response.CONTENT, "io_exception");
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    Log.d(LOG_TAG, "OutOfMemoryError");
                    results.put(Response.CODE, WebResult.FALSE.code);
                    results.put(Response.CONTENT, "inner_error");
                }
            }
            return results;
        }

        /**
         * @see AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
            // AsyncTask calls this instead of onPostExecute once the task has been cancelled, so a
            // cancelled request reports only onCancelled.
            super.onCancelled();
            if (null != mCb) {
                mCb.onCancelled();
            }
        }

        /**
         * @see AsyncTask#onPostExecute(Object)
         */
        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            try {
                @SuppressWarnings("unchecked")
                Map<String, Object> res = (Map<String, Object>) result;
                // Unboxing throws if the map holds no code. That case, and a bad cast, land in the
                // outer catch below.
                int errno = (Integer)res.get(Response.CODE);
                if (errno == WebResult.OK.code) {
                    String content = (String) res.get(Response.CONTENT);
                    Header[] headers = (Header[]) res.get(Response.HEADERS);
                    // A 200 body that is not a JSON object, e.g. "ok", throws JSONException here
                    // and becomes onFailure(0, message).
                    JSONObject obj = new JSONObject(content);
                    // Callback exceptions are caught here and only printed. Without this they
                    // would reach the outer catch and trigger a second, onFailure call.
                    try {
                        if (null != mCb) {
                            mCb.onSuccess(obj, headers);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String error = (String) res.get(Response.CONTENT);
                    try {
                        if (null != mCb) {
                            mCb.onFailure(errno, error);
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                // Failures in handling the result report code 0, the same value as
                // WebResult.FALSE, with the exception message, which may be null.
                e.printStackTrace();
                try {
                    if (mCb != null) {
                        mCb.onFailure(0, e.getMessage());
                    }
                } catch (Exception ee) {
                    ee.printStackTrace();
                }
            }
        }

        /**
         * @see AsyncTask#onPreExecute()
         */
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work starts, so onStart comes before
            // any other callback.
            super.onPreExecute();
            if (null != mCb) {
                mCb.onStart();
            }
        }

        /**
         * @see AsyncTask#onProgressUpdate(Object[])
         */
        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Handle returned by get and post; cancel forwards to the underlying AsyncTask, so the
     * callback then gets onCancelled instead of a result.
     */
    public interface RPCTask {
        boolean cancel(boolean mayInterruptIfRunning);
    }

    /**
     * RPC GET 异步请求
     * 
     * @param path
     *            API Path
     * @param params
     *            参数
     * @param cb
     *            返回结果 Callback
     */
    public static RPCTask get(String path, JSONObject params, boolean useCookie, Callback cb) {
        // Returns null instead of a handle when the executor rejects the task. params must not be
        // null, because HttpGetRequest reads its keys without a check.
        try {
            // Local adapter that exposes only cancel of the started task.
            class RPCTaskImpl implements RPCTask {
                final AsyncTask<Object, Object, Object> mAsyncTask;

                public RPCTaskImpl(AsyncTask<Object, Object, Object> asyncTask) {
                    mAsyncTask = asyncTask;
                }

                @Override
                public boolean cancel(boolean mayInterruptIfRunning) {
                    return mAsyncTask.cancel(mayInterruptIfRunning);
                }

            }

            // 使用包装后的参数
            HttpGetRequest getReq = new HttpGetRequest(path, params, useCookie);

            // execute runs onPreExecute before it returns, so onStart has already been called by
            // the time the handle is returned.
            return new RPCTaskImpl(new RPCAsyncTask(getReq, cb).execute());
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
            Log.d(LOG_TAG, e.getMessage());
        }
        return null;
    }

    /**
     * RPC POST 异步请求
     * 
     * @param path
     *            API Path
     * @param params
     *            参数
     * @param cb
     *            返回结果 Callback
     */
    public static RPCTask post(String path, JSONObject params, boolean useCookie, Callback cb) {
        // Same flow as get, but the parameters go in a form-encoded body and null params give an
        // empty form. Returns null if the executor rejects the task or an
        // ExceptionInInitializerError is thrown.
        try {
            class RPCTaskImpl implements RPCTask {
                final AsyncTask<Object, Object, Object> mAsyncTask;

                public RPCTaskImpl(AsyncTask<Object, Object, Object> asyncTask) {
                    mAsyncTask = asyncTask;
                }

                @Override
                public boolean cancel(boolean mayInterruptIfRunning) {
                    return mAsyncTask.cancel(mayInterruptIfRunning);
                }

            }

            // 使用包装后的参数
            HttpPostRequest postReq = new HttpPostRequest(path, params, useCookie);

            return new RPCTaskImpl(new RPCAsyncTask(postReq, cb).execute());
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a POST whose body holds the JSON parameters as UTF-8 form fields, with its own client
     * configured from the static timeouts as they are at construction.
     */
    public static class HttpPostRequest extends HttpRequest {
        private String mUrl;
        private JSONObject mParams;

        public HttpPostRequest(String url, JSONObject params, boolean useCookie) {
            mUrl = url;
            mParams = params;
            mUseCookie = useCookie;

            httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, sConnectTimeout);
            HttpConnectionParams.setSoTimeout(httpParams, sSocketTimeout);
            HttpClientParams.setRedirecting(httpParams, true);
            // Redirects are followed. Expect-continue is off, so the body goes out with the first
            // request instead of waiting for a 100 Continue reply.
            httpParams.setBooleanParameter("http.protocol.expect-continue", false);

            this.request = new HttpPost(mUrl);

            List<NameValuePair> paramsList = new LinkedList<NameValuePair>();
            if (mParams != null) {
                Iterator<?> iter = mParams.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    try {
                        // Each value is sent as its toString form, so nested values become JSON
                        // text, e.g. {"ids":[1,2]} gives ids=[1,2] before encoding; a key whose
                        // lookup throws is skipped.
                        String value = mParams.get(key).toString();
                        paramsList.add(new BasicNameValuePair(key, value));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                ((HttpPost) this.request).setEntity(new UrlEncodedFormEntity(paramsList, "UTF-8"));
                this.mHttpClient = new DefaultHttpClient(httpParams);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                request = null;
                mHttpClient = null;
            }
        }
    }

    /**
     * Builds a GET with the parameters appended as a UTF-8 query string, using a client with
     * default settings.
     */
    public static class HttpGetRequest extends HttpRequest {
        private String mUrl;

        public HttpGetRequest(String url, JSONObject params, boolean useCookie) {
            mUrl = url;
            mUseCookie = useCookie;
            StringBuilder tmpUrl = new StringBuilder(url);

            try {
                // add param
                tmpUrl.append("?");
                int index = 0;
                Iterator<?> iter = params.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    String value = params.get(key).toString();
                    // index counts the pairs already appended, so '&' goes only between pairs and
                    // never before the first.
                    if (index++ > 0) {
                        tmpUrl.append("&");
                    }
                    tmpUrl.append(URLEncoder.encode(key, "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            this.request = new HttpGet(tmpUrl.toString());

            this.mHttpClient = new DefaultHttpClient();
        }

        @Override
        public BasicHttpParams getHttpParams() {
            // GET requests keep no params object; their timeouts come from the client defaults.
            return null;
        }

        @Override
        public HttpUriRequest getHttpRequest() {
            return request;
        }
    }

    /**
     * Holds what RPCAsyncTask needs to run one request: the request, the client that executes it
     * and whether to use the shared cookie context. Subclasses fill these fields in their
     * constructors.
     */
    public static abstract class HttpRequest {
        HttpUriRequest request;
        BasicHttpParams httpParams;
        HttpClient mHttpClient;
        boolean mUseCookie;

        public HttpUriRequest getHttpRequest() {
            return request;
        }

        public BasicHttpParams getHttpParams() {
            return httpParams;
        }

        public HttpClient getHttpClient() {
            return mHttpClient;
        }

        public HttpContext getHttpContext() {
            // RPCAsyncTask uses the static mHttpContext and does not call this.
            return null;
        }

        public boolean useCookie() {
            return mUseCookie;
        }
    }

    /**
     * Keys of the map that doInBackground fills and onPostExecute reads; HEADERS is set only on
     * success.
     */
    public static class Response {
        public static final String CODE = "code";
        public static final String CONTENT = "content";
        public static final String HEADERS = "headers";
    }

    /**
     * Every method is a no-op by default, so callers override only what they need. All run on the
     * main thread, and exceptions thrown from onSuccess or onFailure are printed and dropped.
     */
    public static abstract class Callback {
        public void onStart() {
        }

        public void onSuccess(final JSONObject result, final Header[] headers) {
        }

        public void onCancelled() {
        }

        public void onFailure(final int errorCode, final String error) {
        }
    }

    public static abstract class Interceptor {
        /**
         * Returns false unless overridden.
         */
        public boolean onResult(final JSONObject result, final Header[] headers) {
            return false;
        }
    }

    public static class CryptType {
        public static final int NONE = 0;
        public static final int SESSION_SECRET = 1;
        public static final int COMMON_SECRET = 2;
    }

    /**
     * Key names that match the ones WebResult writes into its JSON replies.
     */
    public static class Result {
        public static final String CODE = "code";
        public static final String DATA = "data";
        public static final String MESSAGE = "msg";
    }
}
