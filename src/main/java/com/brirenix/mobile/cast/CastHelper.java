/*
 * Starts playback of a video on the connected Cast receiver and reports whether a Cast connection
 * is active. loadMedia looks up the current session from the shared CastContext and builds movie
 * metadata and a buffered, autoplaying MediaInfo. It reports through LoadCallback, either at once
 * when there is no usable session or later when the receiver answers. isCasting repeats the same
 * session lookup without loading anything.
 */
package com.brirenix.mobile.cast;

import android.content.Context;
import android.net.Uri;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.images.WebImage;

/**
 * CastHelper - Helper class for Chromecast functionality
 * Handles media loading on Cast receiver
 */
public final class CastHelper {

    /**
     * Success is reported only from the receiver's answer; failure also comes from the early
     * checks and from any exception.
     */
    public interface LoadCallback {
        void onLoadSuccess();
        void onLoadFailed();
    }

    /**
     * Load media on Cast device
     */
    @SuppressWarnings("deprecation")
    public static void loadMedia(Context context, String videoUrl, String title, 
                                String imageUrl, String mimeType, LoadCallback callback) {
        try {
            CastContext castContext = CastContext.getSharedInstance(context);
            SessionManager sessionManager = castContext.getSessionManager();
            CastSession castSession = sessionManager.getCurrentCastSession();
            
            // A session that exists but is not connected is treated the same as no session.
            if (castSession == null || !castSession.isConnected()) {
                callback.onLoadFailed();
                return;
            }

            RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
            if (remoteMediaClient == null) {
                callback.onLoadFailed();
                return;
            }

            MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);
            mediaMetadata.putString(MediaMetadata.KEY_TITLE, title != null ? title : "");
            
            if (imageUrl != null && !imageUrl.isEmpty()) {
                mediaMetadata.addImage(new WebImage(Uri.parse(imageUrl)));
            }

            if (mimeType.isEmpty()) {
                if (videoUrl.toLowerCase().contains("m3u8")) {
                    mimeType = "application/x-mpegURL"; // HLS
                } else {
                    mimeType = "video/mp4"; // Default
                }
            }

            MediaInfo mediaInfo = new MediaInfo.Builder(videoUrl)
                    .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                    .setContentType(mimeType)
                    .setMetadata(mediaMetadata)
                    .build();

            MediaLoadRequestData loadRequestData = new MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(true)
                    .build();

            // The load is asynchronous; this method returns before the result arrives.
            remoteMediaClient.load(loadRequestData).setResultCallback(new ResultCallback<RemoteMediaClient.MediaChannelResult>() {
                @Override
                public void onResult(RemoteMediaClient.MediaChannelResult mediaChannelResult) {
                    // A status code of zero or below counts as success; in Play services 0 is
                    // SUCCESS and -1 is SUCCESS_CACHE.
                    if (mediaChannelResult != null && 
                        mediaChannelResult.getStatus().getStatusCode() <= 0) {
                        if (callback != null) {
                            callback.onLoadSuccess();
                        }
                    } else {
                        if (callback != null) {
                            callback.onLoadFailed();
                        }
                    }
                }
            });
            
        } catch (Exception e) {
            // Any exception from the session lookup or from building the request ends in a failure
            // report.
            callback.onLoadFailed();
        }
    }

    /**
     * Check if Cast is connected
     */
    public static boolean isCasting(Context context) {
        try {
            CastContext castContext = CastContext.getSharedInstance(context);
            SessionManager sessionManager = castContext.getSessionManager();
            CastSession castSession = sessionManager.getCurrentCastSession();
            // Any lookup exception is reported as not casting.
            return castSession != null && castSession.isConnected();
        } catch (Exception e) {
            return false;
        }
    }
}
