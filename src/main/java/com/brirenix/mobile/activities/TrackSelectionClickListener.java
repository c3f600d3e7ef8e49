package com.brirenix.mobile.activities;

import android.content.DialogInterface;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.tnn.ott.brirenix.R;

/**
 * Listener do diálogo de Áudio/Legenda na Live TV.
 */
final class TrackSelectionClickListener implements DialogInterface.OnClickListener {
    private final LiveTVActivity activity;
    private final boolean audioOnly;
    private final boolean hasAudio;
    private final boolean hasSubtitles;

    TrackSelectionClickListener(LiveTVActivity activity, boolean audioOnly, boolean hasAudio, boolean hasSubtitles) {
        this.activity = activity;
        this.audioOnly = audioOnly;
        this.hasAudio = hasAudio;
        this.hasSubtitles = hasSubtitles;
    }

    @Override
    public void onClick(DialogInterface d, int which) {
        // Example: both present and which == 1 falls to the else branch, and so does subtitles
        // alone with which == 0.
        if (audioOnly || (hasAudio && hasSubtitles && which == 0)) {
            new TrackSelectionDialogBuilder(activity,
                    activity.getString(R.string.track_selection_audio),
                    activity.player, C.TRACK_TYPE_AUDIO)
                    .setTheme(R.style.AlertDialogDark)
                    .setShowDisableOption(false)
                    .build().show();
        } else {
            // Subtitles get a disable option so captions can be switched off, while the audio
            // dialog above offers none.
            new TrackSelectionDialogBuilder(activity,
                    activity.getString(R.string.track_selection_subtitle),
                    activity.player, C.TRACK_TYPE_TEXT)
                    .setTheme(R.style.AlertDialogDark)
                    .setShowDisableOption(true)
                    .build().show();
        }
    }
}
