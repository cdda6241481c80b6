package com.jaldanex.game123.updates;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.WebSettings;

import com.jaldanex.game123.utils.Env;
import com.jaldanex.game123.vassonic.P_1_MyApplication_1_M;

import h.a0;
import h.c0.c_2;
import h.d_2;
import h.e_2;
import h.q;
import h.s;
import h.t;
import h.u;
import h.v;
import h.y;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okio.BufferedSource;

public class CheckVersion {

    public static final int API_OK = 1;
    public static final int API_ERROR = -1;
    public static final int API_INTERFACE_ERROR = -2;
    public static final int API_BEAN_ERROR = -3;
    public static final int API_LOGIN_OUT = -4;
    public static final int API_PARAM_POSTBODY_ERROR = -9;
    public static final int API_DENIED_BY_FRAUD = 20020;
    public static final int API_NOT_SUFFICIENT_FUNDS = 20021;
    public static final String HOST =
            "https://update-server.example";
    public static final s MEDIA_TYPE_NORAML_FORM = s.a("application/x-www-form-urlencoded;charset=utf-8");
    public static final s MEDIA_TYPE_MULTIPART_FORM = s.a("multipart/form-data;charset=utf-8");
    public static final s MEDIA_TYPE_STREAM = s.a("application/octet-stream");
    public static final s MEDIA_TYPE_TEXT = s.a("text/plain;charset=utf-8");
    public static final s MEDIA_TYPE_JSON = s.a("application/json;charset=utf-8");
    private static t defaultOkHttpClient;

    public static void checkUpdate(String apnsToken, String facebookAccessToken, String newVer,
                                   Handler handler, String callback) {
        String newUrl = HOST + "/api/kaya/appVersion";
        newUrl += "?version=" + newVer +"&type=coin";
        v.a requestBuilder = new v.a();
        requestBuilder.d(newUrl);
        requestBuilder.c("GET", null);
        startHttpRequest(requestBuilder.a(), CheckUpdate.class,
                handler, callback);
    }

    private static String getUserAgent() {
        String userAgent = "";
        try {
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

    private static void startHttpRequest(final v request, final Class cls,
                                         final Handler mHandler, String callback) {
        if (defaultOkHttpClient == null) {
            t.b_2 builder = new t.b_2();
            builder.t_2 = true;
            builder.u = c_2.d("timeout", 60L, TimeUnit.SECONDS);
            builder.v = c_2.d("timeout", 60L, TimeUnit.SECONDS);
            defaultOkHttpClient = new t(builder);
        }

        final Message msg = new Message();
        final Bundle bundle = new Bundle();
        bundle.putString("callback", callback);
        bundle.putInt("times", 1);

        d_2 call;
        try {
            v.a newBuilder2 = new v.a(request);
            newBuilder2.c_4.c("User-Agent");
            String USER_AGENT = getUserAgent();
            // validate, then append the header name and value
            q.a headers = newBuilder2.c_4;
            headers.b("User-Agent", USER_AGENT);
            headers.a_4.add("User-Agent");
            headers.a_4.add(USER_AGENT.trim());
            v req = newBuilder2.a();
            Log.e("req",req.toString());
            call = defaultOkHttpClient.a(req);
        } catch (Exception ex) {
            msg.arg1 = API_ERROR;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            return;
        }

        u okHttpCall = (u) call;
        try {
            okHttpCall.a(new e_2() {
                @Override
                public void onFailure(d_2 call, IOException e) {
                    if (e instanceof SocketTimeoutException) {
                        // retry timed-out requests up to three attempts in total
                        int tryCount = bundle.getInt("times");
                        if (tryCount >= 3) {
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        } else {
                            bundle.putInt("times", tryCount + 1);
                            u okHttpCall = (u) defaultOkHttpClient.a(((u) call).e);
                            okHttpCall.a(this);
                        }
                    } else {
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onResponse(d_2 call, y response) {
                    try {
                        a0 responseBody = response.h;
                        String body = null;
                        BufferedSource source = responseBody.c();
                        try {
                            Charset charset = c_2.i;
                            s contentType = responseBody.b();
                            if (contentType != null) {
                                try {
                                    String charsetName = contentType.b;
                                    if (charsetName != null) {
                                        charset = Charset.forName(charsetName);
                                    }
                                } catch (IllegalArgumentException e) {
                                    charset = c_2.i;
                                }
                            }
                            body = source.readString(c_2.b(source, charset));
                        } finally {
                            c_2.f(source);
                        }
                        if (Env.isDebug()) {
                            Log.e("response222", body);
                        }

                        GameKayaResponse res = GameKayaResponse.parser(body, cls);
                        if (res != null) {
                            if (res.result == 1007) {
                                msg.arg1 = API_LOGIN_OUT;
                                msg.obj = res;
                            } else {
                                msg.arg1 = API_OK;
                                msg.obj = res;
                            }
                        } else {
                            msg.arg1 = API_INTERFACE_ERROR;
                        }
                    } catch (Exception ex) {
                        msg.arg1 = API_BEAN_ERROR;
                    }
                    msg.setData(bundle);
                    mHandler.sendMessage(msg);
                }
            });
        } catch (Exception ex) {
            msg.arg1 = API_ERROR;
            msg.setData(bundle);
            mHandler.sendMessage(msg);
            return;
        }
    }
}
