/*
 * Checks the cast setup in two ways. The manifest's options-provider meta-data must name a class
 * that can be built with no arguments and whose options carry the expected receiver id.
 * LiveTVActivity's toolbar must have a media route item backed by MediaRouteActionProvider while
 * nothing is casting.
 */
package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.mediarouter.app.MediaRouteActionProvider;

import com.brirenix.mobile.activities.LiveTVActivity;
import com.brirenix.mobile.cast.CastHelper;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.tnn.ott.brirenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CastTest extends AppTest {

    @Test
    public void theManifestRegistersTheOptionsProviderWithTheReceiverId() throws Exception {
        // The class name comes from the application's meta-data; a missing entry leaves provider
        // null, so Class.forName fails.
        String provider = app().getPackageManager()
                .getApplicationInfo(app().getPackageName(), PackageManager.GET_META_DATA).metaData
                .getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        OptionsProvider options = (OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance();
        assertEquals("CC1AD845", options.getCastOptions(app()).getReceiverApplicationId());
    }

    @Test
    public void liveTvHasTheCastMenuAndWithoutASessionNothingCasts() {
        signIn(ANA);
        LiveTVActivity activity = Robolectric.buildActivity(LiveTVActivity.class).setup().get();
        // Runs pending main-looper work before the toolbar menu is inspected.
        idleFor(10);
        MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.media_route_menu_item);
        assertNotNull(item);
        assertTrue(MenuItemCompat.getActionProvider(item) instanceof MediaRouteActionProvider);
        // The test starts no cast session, so isCasting must be false.
        assertFalse(CastHelper.isCasting(activity));
    }
}
