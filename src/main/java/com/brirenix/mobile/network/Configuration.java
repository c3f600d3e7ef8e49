/*
 * Wraps the config response; getAppConfig returns null when appConfig is absent.
 */
package com.brirenix.mobile.network;

public class Configuration {
    private AppConfig appConfig;

    public AppConfig getAppConfig() {
        return appConfig;
    }
}
