/*
 * Sets up a WebView with its own page client and chrome client, a user agent carrying an extra
 * suffix, and JavaScript, storage, zoom and file access turned on. Construction runs initWebView,
 * which installs both clients; installing the chrome client goes through the overridden
 * setWebChromeClient, which registers seven named JavaScript handlers when the client is a
 * HybridChromeClient. setListener then forwards one WebViewListener to both clients as title
 * listener and page callback, and setIsMainTab toggles the page client's open-in-app setting.
 */
package com.netease.mail.dealer.wxenvironment;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mail.dealer.hybrid.HybridChromeClient;
import com.netease.mail.dealer.wxenvironment.handlers.ImagePreviewHandler;
import com.netease.mail.dealer.wxenvironment.handlers.NoOpHandler;
import com.netease.mail.dealer.wxenvironment.handlers.OpenUrlHandler;
import com.netease.mail.dealer.wxenvironment.handlers.PassThroughHandler;
import com.netease.mail.dealer.wxenvironment.handlers.ShareAppMessageHandler;
import com.netease.mail.dealer.wxenvironment.handlers.ShareMiniProgramHandler;
import com.netease.mail.dealer.wxenvironment.handlers.ShareTimelineHandler;
import useragent.UserAgentHelper;

/**
 * Wx独有的JavaWeiview，包含Wx自己的Client和chromeClient
 */
public class WXJavaWebView extends WebView {

    private WXChromeClient chromeClient;
    private WxWebClient webClient;
    private WebViewListener listener;

    /**
     * Runs once from the constructor; the page client must exist before setIsMainTab or
     * setListener use it.
     */
    private void initWebView() {
        webClient = new WxWebClient();
        setWebViewClient(webClient);
        chromeClient = new WXChromeClient(this);
        setWebChromeClient(chromeClient);
        // Lets pages in this view set and send third-party cookies.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        WebSettings webSettings = getSettings();
        //设置ua
        String ua = webSettings.getUserAgentString() + " " + UserAgentHelper.getUserAgentSuffix();
        // The suffix is appended after a space to the platform's default string rather than
        // replacing it.
        webSettings.setUserAgentString(ua);
        //设置字符集编码为UTF-8
        webSettings.setDefaultTextEncodingName("UTF-8");
        //启用JS
        webSettings.setJavaScriptEnabled(true);
        //允许访问文件
        webSettings.setAllowFileAccess(true);
        //开启DOM storage
        webSettings.setDomStorageEnabled(true);
        //开启Database storage API 功能
        webSettings.setDatabaseEnabled(true);
        //将图片调整到适合WebView的大小
        webSettings.setUseWideViewPort(true);
        // Lets secure pages load some insecure content, as the platform's compatibility mode
        // decides.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //支持缩放
        webSettings.setSupportZoom(true);
        //启用内置缩放装置
        webSettings.setBuiltInZoomControls(true);
        //显示原生缩放控件
        webSettings.setDisplayZoomControls(true);
        // Fixes text at 100 percent so the system font size setting does not scale page text.
        webSettings.setTextZoom(100);
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        // Drops cached pages and resources, disk files included, each time a view is built.
        clearCache(true);
    }

    public void setIsMainTab(boolean isMainTab) {
        webClient.setOpenInAppEnabled(isMainTab);
    }

    public WXJavaWebView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebView();
    }

    public WXChromeClient getWXChromeClient() {
        return chromeClient;
    }

    /**
     * Only the field changes; the client installed on the view stays the same until
     * setWebChromeClient is called with it.
     */
    public void setWXChromeClient(WXChromeClient wxChromeClient) {
        chromeClient = wxChromeClient;
    }

    public WxWebClient getWXWebClient() {
        return webClient;
    }

    /**
     * Only the field changes; the installed page client stays as it was.
     */
    public void setWXWebClient(WxWebClient wxWebClient) {
        webClient = wxWebClient;
    }

    public WebViewListener getListener() {
        return listener;
    }

    /**
     * Each client gets the listener only if it is not null at this point.
     */
    public void setListener(WebViewListener listener) {
        this.listener = listener;
        if (chromeClient != null) {
            chromeClient.setTitleListener(listener);
        }
        if (webClient != null) {
            webClient.setPageCallback(listener);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Handlers are registered before the client is passed to the platform, so they are in
        // place once it is installed.
        if (client instanceof HybridChromeClient) {
            addJsHandlers((HybridChromeClient) client);
        }
        super.setWebChromeClient(client);
    }

    private void addJsHandlers(HybridChromeClient client) {
        // registerApi returns the client, which lets the seven name-to-handler registrations chain
        // in one expression.
        client.registerApi("onMenuShareTimeline", new ShareTimelineHandler())
                .registerApi("onMenuShareAppMessage", new ShareAppMessageHandler())
                .registerApi("onMenuShareProgram", new ShareMiniProgramHandler())
                .registerApi("onMenuShareQQ", new NoOpHandler())
                .registerApi("onMenuShareQZone", new PassThroughHandler())
                .registerApi("previewImage", new ImagePreviewHandler())
                .registerApi("pushNewPage", new OpenUrlHandler())
        ;
    }
}
