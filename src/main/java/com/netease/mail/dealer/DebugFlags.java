package com.netease.mail.dealer;

/**
 * Build-time flags. The crash handler dumps its public static fields into the crash log.
 */
public final class DebugFlags {

    public static final boolean debug = false;

    private DebugFlags() {
    }
}
