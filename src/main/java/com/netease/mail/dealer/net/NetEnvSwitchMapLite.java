package com.netease.mail.dealer.net;

public final class NetEnvSwitchMapLite {
    /**
     * Same scheme for RetrofitType, with case numbers 1 to 3. Any constant not listed keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[RetrofitType.values().length];

    static {
        $EnumSwitchMapping$0[RetrofitType.APP_PRIVATE.ordinal()] = 1;
        $EnumSwitchMapping$0[RetrofitType.DC_STATISTICS.ordinal()] = 2;
        $EnumSwitchMapping$0[RetrofitType.DEV.ordinal()] = 3;
    }
}
