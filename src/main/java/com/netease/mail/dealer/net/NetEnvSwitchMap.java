package com.netease.mail.dealer.net;

public final class NetEnvSwitchMap {
    /**
     * Maps each ApiHost ordinal to a case number from 1 to 4. Any host not listed keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ApiHost.values().length];

    static {
        $EnumSwitchMapping$0[ApiHost.APP_PRIVATE.ordinal()] = 1;
        $EnumSwitchMapping$0[ApiHost.DC_STATISTICS.ordinal()] = 2;
        $EnumSwitchMapping$0[ApiHost.NORMAL.ordinal()] = 3;
        $EnumSwitchMapping$0[ApiHost.DEV.ordinal()] = 4;
    }
}
