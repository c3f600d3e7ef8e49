/*
 * The host's part of a run, shared by the README's start and the tests: Robolectric plays the
 * device, the stand-in server plays the app's servers. Not app code.
 */
package com.brirenix.stubs;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;

public final class StandInHost {

    private StandInHost() {}

    /**
     * Once per JVM: starts the stand-in on a free port and points the app's settings at it. Also
     * makes Retrofit and OkHttp take their Android platform, as on a phone, so that callbacks come
     * on the main looper. Must run before the app builds its first client. Returns the stand-in's
     * base URL.
     */
    public static synchronized String start() {
        System.setProperty("java.vm.name", "Dalvik");
        String base = System.getProperty("stub.base.url");
        if (base != null) return base;
        try {
            base = new StandInServer(Paths.get("stubs", "data"), 0).baseUrl();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("api.base.url", base + "/rest-api/v100/");
        System.setProperty("api.image.url", base);
        System.setProperty("epg.base.url", base + "/epg-api/");
        System.setProperty("analytics.base.url", base + "/analytics-api/");
        System.setProperty("stub.base.url", base);
        return base;
    }
}
