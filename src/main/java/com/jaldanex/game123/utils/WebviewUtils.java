/*
 * Builds the app's single WebView, configures it, adds the JavaScript bridge objects and loads a
 * host picked from URLS using stored state. LocalStorgeUtils holds two keys: INDEX_URL, the
 * position in URLS to try, and HOT_URL, the last listed host that fully loaded. A load error moves
 * INDEX_URL to the next host and retries. After the last host it wraps to 0 and shows a toast. A
 * page on a listed host that finishes at full progress is recorded as both INDEX_URL and HOT_URL.
 * Navigation to any other host is handed to other apps.
 */
package com.jaldanex.game123.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.jaldanex.game123.R;
import com.jaldanex.game123.vassonic.P_1_PreBrowserActivity_1_M;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class WebviewUtils {
    /**
     * The hosts the WebView may show in-app. Failover, the error filter and
     * shouldOverrideUrlLoading all use this list, and its order is the failover order.
     */
    private String[] URLS = {
            "www.app-site.example"
    };
    public static WebviewUtils _instance;
    public static String url = "https://portal.example/";
    private static String TAG = WebviewUtils.class.getSimpleName();
    /**
     * Null until initWebview creates it, so getWebView and destroy are only meaningful after that
     * call.
     */
    public WebView webView = null;

    public WebviewUtils() {
    }

    public static void destroyWebUtils() {
        if (_instance != null) {
            _instance = null;
        }
    }

    public static WebviewUtils getInstance() {
        if (_instance == null) {
            _instance = new WebviewUtils();
        }

        return _instance;
    }

    private void initWebView(WebSettings settings) {
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSavePassword(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        // The marker is appended with no space before it, so a stock agent ending in Safari/537.36
        // becomes ...Safari/537.36app/game123.
        String userAgent = settings.getUserAgentString();
        String platformUserAgent = userAgent + "app/game123";
        settings.setUserAgentString(platformUserAgent);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setGeolocationEnabled(true);
    }

    private void loadUrl(WebView mWebView, String lastUrl) {
        String url = "https://" + lastUrl + "?" + DeviceWrapper.getInstance().getPackageName();
        mWebView.loadUrl(url);
    }

    public void destroy() {
        this.webView.getSettings().setBuiltInZoomControls(true);
    }

    public WebView getWebView() {
        return this.webView;
    }

    @SuppressLint({"JavascriptInterface"})
    public void initWebview( Context activity) {
        this.webView = new WebView(activity);
        this.webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });
        this.webView.setWebViewClient(new WebViewClient() {
            // Falls back to the next host in URLS, or resets to the first one and reports a network error.
            private void pageError(WebView webView) {
                // The stored index is text and is parsed each time; a non-numeric value would
                // throw NumberFormatException.
                Integer anotherIndexUrl = Integer.parseInt(LocalStorgeUtils.getInstance().getItem(LocalStorgeUtils.INDEX_URL, "0"));
                Log.e("anotherIndexUrl", String.valueOf(anotherIndexUrl));
                anotherIndexUrl = anotherIndexUrl + 1;
                // With the single listed host, index 0 becomes 1, which is not below 1. So it
                // resets to 0 and shows the network-error toast instead of retrying.
                if (anotherIndexUrl < URLS.length) {
                    LocalStorgeUtils.getInstance().setItem(LocalStorgeUtils.INDEX_URL, String.valueOf(anotherIndexUrl));
                    String anotherUrl = URLS[anotherIndexUrl];
                    loadUrl(webView, anotherUrl);
                } else {
                    LocalStorgeUtils.getInstance().setItem(LocalStorgeUtils.INDEX_URL, String.valueOf(0));
                    Toast.makeText(activity, R.string.net_error, Toast.LENGTH_SHORT).show();
                }

            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                int progress = view.getProgress();
                // Only full progress counts, so finish callbacks for partly loaded pages record
                // nothing.
                if (progress == 100) {
                    try {
                        URL mUrl = new URL(url);
                        urlSuccess(mUrl.getHost());
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }

            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Log.e(TAG, "onReceivedError" + errorCode + " des: " + description + " failingUrl：" + failingUrl);
                pageError(webView);
            }

            public void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse error) {
                super.onReceivedHttpError(webView, request, error);
                Log.e(TAG, "onReceivedHttpError " + request.getUrl().toString() + ",error:" + error.toString());
                 // Only HTTP errors on a listed host trigger failover, and this includes
                 // subresources served from that host. Errors from other hosts are only logged.
                 boolean isFound = false;
                 int len = URLS.length;
                 for (int i = 0; i < len; i++) {
                    String value = URLS[i];
                     if(value.equals(request.getUrl().getHost())){
                         isFound = true;
                         break;
                     }
                 }
                if(isFound){
                    pageError(webView);
                }

            }

            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                Log.e(TAG, "onReceivedSslError " + webView.getUrl() + ",error:" + error.toString());
                // Every SSL error triggers failover, the same as onReceivedError.
                pageError(webView);
            }

            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                boolean result = false;
                if(url==null) return false;
                if (!url.startsWith("http://") && !url.startsWith("https://") || !Arrays.asList(URLS).contains(Uri.parse(url).getHost())) {
                    try {

                        Intent mInent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mInent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        webView.getContext().startActivity(mInent);
                        result = true;
                    } catch (Exception e) {
                        // Still reports the URL as handled when no app can open it, so the WebView
                        // does not try to load it either.
                        result = true;
                        Log.i(TAG, "shouldOverrideUrlLoading Exception:" + e);
                    }
                }

                return result;
            }
        });
        initWebView(this.webView.getSettings());
        this.webView.setBackgroundColor(ContextCompat.getColor(activity, android.R.color.transparent));
        this.webView.setBackgroundResource(R.color.black);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        // The page sees these as window.FirebaseAuth, window.Appsflyer, window.DeviceInfo and
        // window.Adjust, and only their @JavascriptInterface methods are callable.
        this.webView.addJavascriptInterface(new FirebaseLogin(activity,this.webView), "FirebaseAuth");
        this.webView.addJavascriptInterface(AppsflyerWrapper.getInstance(), "Appsflyer");
        this.webView.addJavascriptInterface(DeviceWrapper.getInstance(), "DeviceInfo");
        this.webView.addJavascriptInterface(AdjustWrapper.getInstance(), "Adjust");
        ((P_1_PreBrowserActivity_1_M) activity).setWebChromeClient(this.webView);
        // The activity passed in must be a P_1_PreBrowserActivity_1_M; its call above replaced the
        // chrome client set earlier with a plain one. HOT_URL wins over the index, which only
        // picks the default host. On a fresh install, index "0" and no HOT_URL give URLS[0].
        Integer anotherIndexUrl = Integer.parseInt(LocalStorgeUtils.getInstance().getItem(LocalStorgeUtils.INDEX_URL, "0"));
        String lastUrl = LocalStorgeUtils.getInstance().getItem(LocalStorgeUtils.HOT_URL,URLS[anotherIndexUrl]);
         loadUrl(this.webView, lastUrl);
    }

    /**
     * Hosts not in URLS are ignored, so pages that end up off the list leave the stored state
     * unchanged.
     */
    public void urlSuccess(String item) {
        Log.e("urlSuccess", item);
        int len = URLS.length;
        for (int i = 0; i < len; i++) {
            String value = URLS[i];
            if(value.equals(item)){
                LocalStorgeUtils.getInstance().setItem(LocalStorgeUtils.INDEX_URL, String.valueOf(i));
                LocalStorgeUtils.getInstance().setItem(LocalStorgeUtils.HOT_URL, item);
                break;
            }
        }

    }
}
