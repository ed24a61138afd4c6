// Stand-in for the push SDK's BindAliasCmdMessage (not served): a bind-alias result.
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends GTCmdMessage {
    private final String sn;
    private final String code;
    private final String clientId;

    public BindAliasCmdMessage(String appid, int action, String sn, String code, String clientId) {
        super(appid, action);
        this.sn = sn;
        this.code = code;
        this.clientId = clientId;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }

    public String getClientId() {
        return clientId;
    }
}
