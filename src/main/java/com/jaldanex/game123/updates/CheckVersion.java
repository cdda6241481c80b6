/*
 * Asks the update server whether a newer version exists and delivers the answer to the caller's
 * Handler. checkUpdate builds the GET request. startHttpRequest replaces its User-Agent with an
 * escaped one, sends it asynchronously on a shared OkHttpClient, retries timeouts, and parses the
 * body with GameKayaResponse.parser into the given class. Every outcome arrives as a single
 * Message: arg1 holds a status code, obj holds the parsed response when there is one, and the
 * Bundle holds the caller's callback string and the attempt count.
 */
package com.jaldanex.game123.updates;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;

import com.jaldanex.game123.utils.Env;
import com.jaldanex.game123.vassonic.P_1_MyApplication_1_M;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okio.BufferedSource;

public class CheckVersion {

    /**
     * Status codes placed in Message.arg1 for the caller's Handler.
     */
    public static final int API_OK = 1;
    public static final int API_ERROR = -1;
    public static final int API_INTERFACE_ERROR = -2;
    public static final int API_BEAN_ERROR = -3;
    public static final int API_LOGIN_OUT = -4;
    public static final int API_PARAM_POSTBODY_ERROR = -9;
    public static final int API_DENIED_BY_FRAUD = 20020;
    public static final int API_NOT_SUFFICIENT_FUNDS = 20021;
    /**
     * Can be overridden with the update.host system property.
     */
    public static final String HOST =
            System.getProperty("update.host", "https://update-server.example");
    public static final MediaType MEDIA_TYPE_NORAML_FORM = MediaType.parse("application/x-www-form-urlencoded;charset=utf-8");
    public static final MediaType MEDIA_TYPE_MULTIPART_FORM = MediaType.parse("multipart/form-data;charset=utf-8");
    public static final MediaType MEDIA_TYPE_STREAM = MediaType.parse("application/octet-stream");
    public static final MediaType MEDIA_TYPE_TEXT = MediaType.parse("text/plain;charset=utf-8");
    public static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json;charset=utf-8");
    /**
     * Built on the first request and shared by all later ones.
     */
    private static OkHttpClient defaultOkHttpClient;

    public static void checkUpdate(String apnsToken, String facebookAccessToken, String newVer,
                                   Handler handler, String callback) {
        // For version "1.0.1" the query becomes "?version=1.0.1&type=coin"; the reply's data is
        // parsed as CheckUpdate.
        String newUrl = HOST + "/api/kaya/appVersion";
        newUrl += "?version=" + newVer +"&type=coin";
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(newUrl);
        requestBuilder.method("GET", null);
        startHttpRequest(requestBuilder.build(), CheckUpdate.class,
                handler, callback);
    }

    private static String getUserAgent() {
        String userAgent = "";
        try {
            // If the WebView call throws, the JVM's http.agent property is used instead.
            userAgent = WebSettings.getDefaultUserAgent(P_1_MyApplication_1_M.globalApp);
        } catch (Exception e) {
            userAgent = System.getProperty("http.agent");
        }

        // escape characters outside printable ASCII so the header stays valid
        StringBuffer sb = new StringBuffer();
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c <= '\u001f' || c >= '\u007f') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static void startHttpRequest(final Request request, final Class cls,
                                         final Handler mHandler, String callback) {
        // OkHttp retries connection failures itself; the 60 second connect and read timeouts feed
        // the timeout retry below.
        if (defaultOkHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.retryOnConnectionFailure(true);
            builder.connectTimeout(60L, TimeUnit.SECONDS);
            builder.readTimeout(60L, TimeUnit.SECONDS);
            defaultOkHttpClient = builder.build();
        }

        // One Message and one Bundle serve each request, shared by the callbacks and all retries;
        // each path sends the Message once, because a Message cannot be queued twice.
        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        bundle.putString("callback", callback);
        // Counts attempts, starting with the first.
        bundle.putInt("times", 1);

        Call call;
        try {
            Request.Builder requestBuilder = request.newBuilder();
            // Removing the header first leaves exactly one User-Agent header.
            requestBuilder.removeHeader("User-Agent");
            // validate, then append the header name and value
            requestBuilder.addHeader("User-Agent", getUserAgent());
            Request req = requestBuilder.build();
            Log.e("req",req.toString());
            call = defaultOkHttpClient.newCall(req);
        } catch (Exception ex) {
            msg.arg1 = API_ERROR;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            return;
        }

        try {
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Only timeouts are retried; other failures are reported straight away.
                    if (e instanceof SocketTimeoutException) {
                        // retry timed-out requests up to three attempts in total
                        int tryCount = bundle.getInt("times");
                        // times goes from 1 to 2 to 3 over two retries, so the third timeout sends
                        // the Message: three attempts in all.
                        if (tryCount >= 3) {
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        } else {
                            bundle.putInt("times", tryCount + 1);
                            // Sends the same request again with this callback, so the counter and
                            // the Message carry over.
                            defaultOkHttpClient.newCall(call.request()).enqueue(this);
                        }
                    } else {
                        // arg1 is never assigned on failure, so it stays 0 and matches none of the
                        // API_ codes.
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        ResponseBody responseBody = response.body();
                        String body = null;
                        BufferedSource source = responseBody.source();
                        try {
                            // The charset comes from Content-Type and falls back to UTF-8 when
                            // absent or unknown; a byte order mark in the body overrides both.
                            Charset charset = Util.UTF_8;
                            MediaType contentType = responseBody.contentType();
                            if (contentType != null) {
                                try {
                                    String charsetName = contentType.charset() == null ? null : contentType.charset().name();
                                    if (charsetName != null) {
                                        charset = Charset.forName(charsetName);
                                    }
                                } catch (IllegalArgumentException e) {
                                    charset = Util.UTF_8;
                                }
                            }
                            body = source.readString(Util.bomAwareCharset(source, charset));
                        } finally {
                            // The source is closed even when reading throws.
                            Util.closeQuietly(source);
                        }
                        if (Env.isDebug()) {
                            Log.e("response222", body);
                        }

                        GameKayaResponse res = GameKayaResponse.parser(body, cls);
                        if (res != null) {
                            // bizCode 1007 is reported as API_LOGIN_OUT, and the parsed response
                            // is still attached.
                            if (res.result == 1007) {
                                msg.arg1 = API_LOGIN_OUT;
                                msg.obj = res;
                            } else {
                                msg.arg1 = API_OK;
                                msg.obj = res;
                            }
                        } else {
                            // parser returns null for bodies it cannot parse.
                            msg.arg1 = API_INTERFACE_ERROR;
                        }
                    } catch (Exception ex) {
                        // Any exception while reading or parsing, such as a missing body, gives
                        // API_BEAN_ERROR with no obj.
                        msg.arg1 = API_BEAN_ERROR;
                    }
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        } catch (Exception ex) {
            // If enqueue itself throws, the caller gets API_ERROR and no callback will run.
            msg.arg1 = API_ERROR;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            return;
        }
    }
}
