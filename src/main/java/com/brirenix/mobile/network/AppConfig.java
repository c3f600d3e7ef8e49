/*
 * Holds the app's mandatory-login flag, which defaults to false when the key is absent.
 */
package com.brirenix.mobile.network;

public class AppConfig {
    private boolean mandatoryLogin;

    public boolean isMandatoryLogin() {
        return mandatoryLogin;
    }
}
