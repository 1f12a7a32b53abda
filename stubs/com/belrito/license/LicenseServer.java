// Stand-in for the licence server. No licence is granted in this program: it refuses every feature.
package com.belrito.license;

public class LicenseServer {

    public boolean isLicensed(String feature) {
        return false;
    }
}
