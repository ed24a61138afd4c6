package useragent;

import com.netease.mail.dealer.config.AppConfig2;

/**
 * The app's identity appended to the WebView user agent; the API requests send the same one.
 */
public class UserAgentHelper {

    public static String getUserAgentSuffix() {
        return AppConfig2.INSTANCE.getUserAgent();
    }
}
