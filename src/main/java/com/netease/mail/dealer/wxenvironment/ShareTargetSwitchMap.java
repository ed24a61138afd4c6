package com.netease.mail.dealer.wxenvironment;

import com.netease.mail.dealer.wxenvironment.share.ShareTarget;

public final class ShareTargetSwitchMap {
    /**
     * Two tables with identical content, each mapping a ShareTarget ordinal to a case number from
     * 1 to 4. Any target not listed keeps 0.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[ShareTarget.values().length];
    public static final int[] $EnumSwitchMapping$1;

    static {
        $EnumSwitchMapping$0[ShareTarget.CIRCLE.ordinal()] = 1;
        $EnumSwitchMapping$0[ShareTarget.CONVERSATION.ordinal()] = 2;
        $EnumSwitchMapping$0[ShareTarget.PROGRAM.ordinal()] = 3;
        $EnumSwitchMapping$0[ShareTarget.CLIPBOARD.ordinal()] = 4;
        // The second table is filled on its own, so editing one table does not change the other.
        $EnumSwitchMapping$1 = new int[ShareTarget.values().length];
        $EnumSwitchMapping$1[ShareTarget.CIRCLE.ordinal()] = 1;
        $EnumSwitchMapping$1[ShareTarget.CONVERSATION.ordinal()] = 2;
        $EnumSwitchMapping$1[ShareTarget.PROGRAM.ordinal()] = 3;
        $EnumSwitchMapping$1[ShareTarget.CLIPBOARD.ordinal()] = 4;
    }
}
