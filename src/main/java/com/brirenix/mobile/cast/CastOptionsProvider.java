package com.brirenix.mobile.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.tnn.ott.brirenix.R;

import java.util.List;

/**
 * Cast Options Provider for Chromecast integration
 * This class provides Cast configuration options to the CastContext
 */
public class CastOptionsProvider implements OptionsProvider {

    /**
     * Called by the Cast framework to build CastContext. Saved sessions are resumed and the
     * reconnection service is enabled.
     */
    @Override
    public CastOptions getCastOptions(Context context) {
        // Get the default receiver app ID from string resources
        String receiverApplicationId = context.getString(R.string.cast_default_receiver_app_id);

        // Create cast options
        return new CastOptions.Builder()
                .setReceiverApplicationId(receiverApplicationId)
                .setResumeSavedSession(true)
                .setEnableReconnectionService(true)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // No additional session providers are registered.
        return null;
    }
}
