/*
 * Base class for HTTP requests sent through xUtils. Subclasses supply a name, the RequestParams
 * and a parse step, and execute() sets the method and timeout, sends the request, and parses the
 * reply text on an AsyncTask before calling the caller's callback. All requests share the static
 * requestCount and mDialog, so one loading dialog opens when the first request starts and closes
 * only when the count is back to zero. getSSLContext separately builds a TLS context that trusts a
 * single certificate read from the app's assets.
 */
package com.daldevan.suzhouhaoxingapplication.io;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.daldevan.suzhouhaoxingapplication.BaseAty;
import com.daldevan.suzhouhaoxingapplication.R;
import com.daldevan.suzhouhaoxingapplication.entity.BaseEntity;
import com.utils.L;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.TreeMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.xutils.common.Callback;
import org.xutils.common.util.KeyValue;
import org.xutils.common.util.MD5;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public abstract class Request {


    /**
     * 20 seconds in milliseconds, cast to int for the connect timeout.
     */
    public static final long TIME_OUT = 20 * 1000;

    /**
     * Callback from the last execute; forceRefresh sends the request again with it.
     */
    RequestCallManager mCallback;
    private boolean isCache = false;
    private boolean isShowServerMsg = true;

    /**
     * Static, so it is shared by every request: execute(needSign, ...) sets it, and the onFinished
     * of any request puts it back to true.
     */
    static boolean needSign = true; // 是否需要签名
    static ProgressDialog mDialog;
    public Context context;
    /**
     * Raised in execute before sending and lowered in onFinished; the dialog helpers act only when
     * it is zero.
     */
    public static int requestCount = 0; // 启动的请求的数量，完成的时候-1

    RequestCancelable requestCancelable;


    public Request(Context context) {
        this.context = context;
    }

    /**
     * 是否需要从缓存里读取数据
     */
    public Request setCache(boolean isCache) {
        this.isCache = isCache;
        return this;
    }

    public boolean isCache() {
        return isCache;
    }

    /**
     * 设置是否弹出常规的或状态码的错误提示消息
     */
    public Request setShowServerMsg(boolean isShowServerMsg) {
        this.isShowServerMsg = isShowServerMsg;
        return this;
    }

    public boolean isShowServerMsg() {
        return isShowServerMsg;
    }


    /**
     * 强制刷新，重新触发该请求
     */
    public void forceRefresh(){
        // forceRefresh works only after an earlier execute has stored a callback.
        if(mCallback == null){
            throw new NullPointerException("Request mCallback is null");
        }
        // Clearing the flag skips the cache only while isShowServerMsg is true, because execute
        // turns caching back on otherwise.
        isCache = false;
        execute(mCallback);
    }

    /**
     * @param needSign    是否需要签名
     * @param showDialog  是否需要显示等待框
     */
    public <T> Callback.Cancelable execute(boolean needSign, boolean showDialog, RequestCallManager<T> callback) {

        // Because the field is static, the value also applies to any other request that runs
        // before a finish resets it.
        Request.needSign = needSign;
        return execute(showDialog, callback);
    }



    /**
     * @param callback   回调
     */
    public <T> Callback.Cancelable execute( RequestCallManager<T> callback) {

        // Shows the loading dialog by default.
        return execute(true, callback);
    }


    /**
     * 启动请求
     *
     * @param showDialog  是否需要显示等待框
     * @param callback    回调
     */
    public <T> Callback.Cancelable execute(boolean showDialog, final RequestCallManager<T> callback) {
        // Turning off server messages forces cache reading: with isShowServerMsg false and isCache
        // false, isCache becomes true.
        isCache = (!isShowServerMsg || isCache);
        this.mCallback = callback;
        // The dialog is requested before requestCount++, because showLoadingDialog opens it only
        // while the count is still zero.
        if (showDialog) showLoadingDialog();
        requestCount++;
        RequestParams params = params();
        // Every method except GET is sent as POST; for example, PUT becomes POST.
        if (params.getMethod() != HttpMethod.GET) params.setMethod(HttpMethod.POST);
        params.setConnectTimeout((int) TIME_OUT);

        bindParamsHeader(params);

        L.i(">>>>>>>> Request params : " + params.getQueryStringParams().toString());
        L.i(">>>>>>>> Request getBodyParams : " + params.getBodyParams().toString());

        Callback.Cancelable cancelable = x.http().request(params.getMethod(), params, new Callback.CacheCallback<String>() {
            // Set once a ParseTask is started; it calls the caller's onFinished itself.
            boolean parsing;

            @Override
            public void onSuccess(String result) {

                // A null result starts no parse, so the flag stays false and onFinished below
                // calls the caller's onFinished directly.
                if (result != null) {
                    L.i(getName() + ": 网络请求任务成功");
                    L.i(getName() + ": " + result);
                    parsing = true;
                    new ParseTask<T>(result, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                L.i(getName() + ": 网络请求任务失败");
                ex.printStackTrace();
                // 这里返回的是网络错误，如链接错误，返回错误，由模块设计者自行处理
                if (context != null) {
                    // Connection and timeout failures show the same network toast, and other
                    // exceptions show none; all of them still reach callback.onError.
                    if (ex instanceof ConnectException) {
                        Toast.makeText(context, R.string.app_error_net, Toast.LENGTH_SHORT).show();
                    } else if (ex instanceof SocketTimeoutException) {
                        Toast.makeText(context, R.string.app_error_net, Toast.LENGTH_SHORT).show();
                    }
                }
                callback.onError(ex, isOnCallback);
                dismissLoadingDialog();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                L.i(getName() + ": 网络请求任务被取消");
                callback.onCancelled(cex);
                dismissLoadingDialog();
            }

            @Override
            public void onFinished() {
                L.i(getName() + ": 网络请求任务完成");
                // Skipped once a ParseTask has started, so the caller gets onFinished exactly
                // once.
                if (!parsing) callback.onFinished();
                // The count drops before dismissLoadingDialog, so the last running request can
                // close the dialog.
                requestCount--;
                needSign = true;
                dismissLoadingDialog();
            }

            @Override
            public boolean onCache(String result) {


                // Cached text is parsed only when caching is on; the returned flag tells xUtils
                // whether the cached text was taken.
                if (isCache) {
                    L.i(getName() + ": 使用缓存数据");
                    parsing = true;
                    new ParseTask<T>(result, callback).execute();
                }
                L.i(getName() + ": 使用缓存数据" + result);
                return isCache;
            }
        });

        return cancelable;
    }




    public abstract String getName();

    public abstract RequestParams params();


    /**
     * Hook for subclasses to add headers; the default returns params unchanged.
     */
    public RequestParams bindParamsHeader(RequestParams params){
        return params;
    }

    // 后台解析结果后回调
    class ParseTask<T> extends AsyncTask<Void, Void, Result> {
        /**
         * t and error are written on the background thread and read in onPostExecute.
         */
        T t;
        String json;
        Exception error;

        RequestCallback<T> callback;


        public ParseTask(String json, RequestCallManager<T> callback) {

            this.json = json;
            this.callback = callback;

        }

        @Override
        protected Result doInBackground(Void... params) {
            try {
                // If parse throws, the exception is kept and given to onError instead of
                // onSuccess.
                t = parse(json); // 解析由子类完成
            } catch (Exception e) { // 例如返回的不是JSON
                error = e;
            }
            // Result carries nothing; the outcome travels in the t and error fields.
            Result result = new Result();

            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            // onSuccess, or onError when parsing failed, is followed by onFinished. The dialog
            // closes only if no other request is running.
            if (error != null) {
                callback.onError(error, false);
            } else {
                callback.onSuccess(t);
            }
            callback.onFinished();
            dismissLoadingDialog();
        }
    }
    /**
     * Turns the raw reply into T; any exception it throws becomes the caller's onError.
     */
    public abstract <T> T parse(String json);


    public class Result extends BaseEntity {

    }

    /**
     * 获取加密用的签名
     */
    @SuppressWarnings("unused")
    private static String getSign(List<KeyValue> params) {
        // TreeMap sorts the keys, so input order does not change the sign: b=2,a=1 gives
        // "a=1&b=2&" before MD5. Null or empty values are left out, and values are cast to String.
        TreeMap<String, String> map = new TreeMap<String, String>();
        StringBuffer buffer = new StringBuffer();
        for (KeyValue keyValue : params) {
            map.put(keyValue.key, (String) keyValue.value);
        }

        for (String key : map.keySet()) {
            if (map.get(key) != null && !TextUtils.isEmpty(map.get(key))) {
                buffer.append(key + "=" + map.get(key));
                buffer.append("&");
            }
        }

        return MD5.md5(buffer.toString());
    }

    // 启动等待框
    private void showLoadingDialog() {

        // Opens only if no dialog exists, no request is running, and the context is a BaseAty that
        // is not finishing.
        if ((mDialog == null) && requestCount == 0 && (context instanceof BaseAty) && !((BaseAty) context).isFinishing()) {
            mDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading));
        }
    }

    // 取消等待框
    private void dismissLoadingDialog() {
        // Acts only after the last request finishes; mDialog is nulled so the next request creates
        // a new dialog.
        if (requestCount == 0) {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }

    }

    /**
     * Loads one X.509 certificate from assets into a new keystore, builds trust managers from it,
     * and returns a TLS context, or null if any step throws.
     */
    public static SSLContext getSSLContext(Context context) {
        try {
            // 获取我们生成的X.509证书,证书直接放在asset目录下
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            // The stream is closed in the finally block even if parsing the certificate fails.
            InputStream cert = context.getAssets().open("twsm.com.cn.crt");
            try {
                // 证书工厂生成证书
                ca = cf.generateCertificate(cert);
                L.i(ca.getPublicKey().toString());
            } finally {
                cert.close();
            }

            // 创建一个密钥库来储存信任的证书
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with nulls creates an empty keystore, ready for the single certificate
            // entry.
            keyStore.load(null, null);
            // 将证书放入密钥库
            keyStore.setCertificateEntry("trust", ca);

            // 创建一个TrustManagerFactory来生成信任管理器
            String tfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(tfAlgorithm);
            trustManagerFactory.init(keyStore);
            // 创建一个SSL上下文
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



}
