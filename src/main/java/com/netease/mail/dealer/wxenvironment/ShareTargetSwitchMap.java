package com.netease.mail.dealer.wxenvironment;

import com.netease.mail.dealer.wxenvironment.model.ShareDestination;

public final class ShareTargetSwitchMap {
    /**
     * Two tables with identical content, each mapping a ShareDestination ordinal to a case number from
     * 1 to 4. Any target not listed keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ShareDestination.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[ShareDestination.CIRCLE.ordinal()] = 1;
        $EnumSwitchMapping$0[ShareDestination.CONVERSATION.ordinal()] = 2;
        $EnumSwitchMapping$0[ShareDestination.PROGRAM.ordinal()] = 3;
        $EnumSwitchMapping$0[ShareDestination.CLIPBOARD.ordinal()] = 4;
        // The second table is filled on its own, so editing one table does not change the other.
        $EnumSwitchMapping$1 = new int[ShareDestination.values().length];
        $EnumSwitchMapping$1[ShareDestination.CIRCLE.ordinal()] = 1;
        $EnumSwitchMapping$1[ShareDestination.CONVERSATION.ordinal()] = 2;
        $EnumSwitchMapping$1[ShareDestination.PROGRAM.ordinal()] = 3;
        $EnumSwitchMapping$1[ShareDestination.CLIPBOARD.ordinal()] = 4;
    }
}
