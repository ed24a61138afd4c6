/*
 * Returns the user agent string that WxEnvironmentConfig.INSTANCE holds, asking it again on every
 * call.
 */
package useragent;

import com.netease.mail.dealer.wxenvironment.WxEnvironmentConfig;

/**
 * The app's identity appended to the WebView user agent: the one AppInitializer hands to the web
 * layer as WxEnvironmentConfig.userAgent.
 */
public class UserAgentHelper {

    public static String getUserAgentSuffix() {
        return WxEnvironmentConfig.INSTANCE.getUserAgent();
    }
}
