/*
 * Sends viewing analytics (play, heartbeat, complete) for the signed-in subscriber through
 * AnalyticsClient. The constructor fixes the subscriber id, device string and app id. startSession
 * then sets the content fields that every later event copies, so it must run before sending. The
 * session id is held in a static field shared by every instance in the process, and each event is
 * posted asynchronously with its outcome ignored.
 */
package com.brirenix.mobile.analytics;

import android.content.Context;
import android.os.Build;

import com.brirenix.mobile.models.User;
import com.brirenix.mobile.network.AnalyticsClient;
import com.brirenix.mobile.network.AnalyticsEvent;
import com.brirenix.mobile.network.AnalyticsResponse;
import com.brirenix.mobile.storage.SharedPreferencesManager;

import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends play / heartbeat / complete events.
 * Требуется авторизованный пользователь (subscriber_id из SharedPreferencesManager).
 * session_id одинаковый для всех фильмов/сериалов/эпизодов пока приложение не перезапущено.
 */
public final class PlayerAnalyticsHelper {

    public final int appId;
    public final String deviceInfo;
    public final Integer subscriberId;

    /** Session id — один на процесс (приложение), не на плеер */
    public static volatile String userSessionId;
    public static final Object sessionLock = new Object();

    public String sessionId;
    public String contentType;
    public Integer contentId;
    public Integer durationSeconds;

    public PlayerAnalyticsHelper(Context context) {
        Context app = context.getApplicationContext();
        // Fixed app identifier attached to every event.
        this.appId = 202600001;
        this.deviceInfo = "Android/" + Build.VERSION.RELEASE + " " + Build.MODEL;
        User user = SharedPreferencesManager.getInstance(app).getUser();
        Integer parsedId;
        // An id that is non-numeric or only whitespace, e.g. "  " (which passes isEmpty but trims
        // to an empty string), fails parseInt and leaves subscriberId null; " 42 " trims to 42.
        if (user != null && user.getId() != null && !user.getId().isEmpty()) {
            try {
                parsedId = Integer.parseInt(user.getId().trim());
            } catch (NumberFormatException e) {
                parsedId = null;
            }
        } else {
            parsedId = null;
        }
        this.subscriberId = parsedId;
    }

    /**
     * With a null subscriberId, every send method returns without doing anything.
     */
    public boolean canSend() {
        return subscriberId != null;
    }

    /**
     * Один session_id на приложение, пока не перезапустим приложение.
     * content_type / content_id / duration_seconds обновляются при каждом вызове.
     */
    public void startSession(String contentType, Integer contentId, Integer durationSeconds) {
        // Double-checked locking: the volatile read skips the lock once the id exists, and the
        // second check under the lock stops two threads from each generating one.
        if (userSessionId == null) {
            synchronized (sessionLock) {
                if (userSessionId == null) {
                    // The UUID's 32 hex digits, dashes removed, are cut to the first 12, giving a
                    // 17-character id: "sess-" followed by 12 hex digits.
                    userSessionId = "sess-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
                }
            }
        }
        sessionId = userSessionId;
        this.contentType = contentType;
        this.contentId = contentId;
        this.durationSeconds = durationSeconds;
    }

    public void sendPlay() {
        if (!canSend()) return;
        AnalyticsEvent event = AnalyticsEvent.create("play", subscriberId, appId);
        event.contentType = contentType;
        event.contentId = contentId;
        event.durationSeconds = durationSeconds;
        event.positionSeconds = 0;
        event.sessionId = sessionId;
        event.deviceInfo = deviceInfo;
        enqueue(event);
    }

    public void sendHeartbeat(int positionSeconds) {
        if (!canSend()) return;
        AnalyticsEvent event = AnalyticsEvent.create("heartbeat", subscriberId, appId);
        event.contentType = contentType;
        event.contentId = contentId;
        event.durationSeconds = durationSeconds;
        event.positionSeconds = positionSeconds;
        event.sessionId = sessionId;
        event.deviceInfo = deviceInfo;
        enqueue(event);
    }

    public void sendComplete(int positionSeconds) {
        // Unlike play and heartbeat, complete is dropped unless startSession has set a session id.
        if (!canSend() || sessionId == null || sessionId.isEmpty()) return;
        AnalyticsEvent event = AnalyticsEvent.create("complete", subscriberId, appId);
        event.contentType = contentType;
        event.contentId = contentId;
        event.durationSeconds = durationSeconds;
        event.positionSeconds = positionSeconds;
        event.sessionId = sessionId;
        event.deviceInfo = deviceInfo;
        enqueue(event);
    }

    public static void enqueue(AnalyticsEvent event) {
        // Retrofit's enqueue runs the call off the calling thread; both callbacks are empty, so
        // failed events are neither retried nor reported.
        AnalyticsClient.getApi().sendEvent(event).enqueue(new Callback<AnalyticsResponse>() {
            @Override
            public void onResponse(Call<AnalyticsResponse> call, Response<AnalyticsResponse> response) {
            }

            @Override
            public void onFailure(Call<AnalyticsResponse> call, Throwable t) {
                // silent fail
            }
        });
    }
}
