/*
 * Answers whether a feature is licensed by asking one shared licence server with the feature's key
 * on every call; nothing is cached here.
 */
package com.belrito.android.common.module;

import com.belrito.license.LicenseServer;

/**
 * The licensed features, as the licence server grants them.
 */
public class LicenseManager {

    /**
     * Created when the class loads, so every caller shares this one server.
     */
    private static final LicenseManager instance = new LicenseManager(new LicenseServer());

    private final LicenseServer server;

    private LicenseManager(LicenseServer server) {
        this.server = server;
    }

    public static LicenseManager getInstance() {
        return instance;
    }

    public boolean canCall() {
        return server.isLicensed("call");
    }

    public boolean isVideoLicensed() {
        return server.isLicensed("video");
    }

    public boolean isEnhancedCallogsLicensed() {
        return server.isLicensed("enhanced_call_logs");
    }
}
