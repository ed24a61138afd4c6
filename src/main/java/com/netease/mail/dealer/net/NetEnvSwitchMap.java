package com.netease.mail.dealer.net;

public final class NetEnvSwitchMap {
    /**
     * Maps each ClientType ordinal to a case number from 1 to 4. Any host not listed keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ClientType.values().length];

    static {
        $EnumSwitchMapping$0[ClientType.APP_PRIVATE.ordinal()] = 1;
        $EnumSwitchMapping$0[ClientType.DC_STATISTICS.ordinal()] = 2;
        $EnumSwitchMapping$0[ClientType.NORMAL.ordinal()] = 3;
        $EnumSwitchMapping$0[ClientType.DEV.ordinal()] = 4;
    }
}
