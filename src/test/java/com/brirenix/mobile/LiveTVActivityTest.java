/*
 * Live TV screen tests. open signs in, builds LiveTVActivity with the given intent and runs the
 * looper until channels are displayed and the EPG map holds data. The helpers read the playing
 * media URI from the ExoPlayer and a text view from a list row, and tap category chips. The tests
 * cover channel sorting, category filtering, EPG row text and the initial-channel extras sent from
 * Home. They also cover pausing in the background, the parental check on the adult category, the
 * landscape fullscreen overlay and EPG key normalization.
 */
package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirenix.mobile.activities.AccountActivity;
import com.brirenix.mobile.activities.LiveTVActivity;
import com.brirenix.mobile.models.Channel;
import com.google.android.exoplayer2.Player;
import com.tnn.ott.brirenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class LiveTVActivityTest extends AppTest {

    private static ActivityController<LiveTVActivity> open(Intent intent) {
        signIn(ANA);
        ActivityController<LiveTVActivity> controller = Robolectric.buildActivity(LiveTVActivity.class, intent).setup();
        // Waiting for a filled epgMap as well as the channel list means the EPG text assertions do
        // not run against an empty map.
        waitFor(() -> controller.get().displayedChannels.size() > 0 && !controller.get().epgMap.isEmpty());
        return controller;
    }

    private static List<String> titles(List<Channel> channels) {
        List<String> out = new ArrayList<>();
        for (Channel c : channels) out.add(c.getTitle());
        return out;
    }

    private static String playing(LiveTVActivity activity) {
        // Returns null when the player has no current item; otherwise it returns that item's URI,
        // which tests compare with base plus a stream path.
        return activity.player.getCurrentMediaItem() == null ? null
                : activity.player.getCurrentMediaItem().localConfiguration.uri.toString();
    }

    private static String rowText(RecyclerView list, int position, int id) {
        // Scrolling first makes rows beyond the visible area bind before their holder is looked
        // up.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static void tapChip(LiveTVActivity activity, int position) {
        tapRow(activity.categoriesRecyclerView, position);
    }

    @Test
    public void listsCategoriesAndSortedChannelsPlaysTheFirstAndShowsTheEpg() {
        // Counting the events first lets awaitEvent skip any that earlier tests left on the same
        // host.
        int before = analyticsEvents().size();
        LiveTVActivity activity = open(new Intent(app(), LiveTVActivity.class)).get();

        assertEquals("TODOS", rowText(activity.categoriesRecyclerView, 0, R.id.categoryChipText));
        assertEquals("NOTÍCIAS", rowText(activity.categoriesRecyclerView, 1, R.id.categoryChipText));
        // Channels are listed sorted by title, and playback starts on the first of them.
        assertEquals(List.of("Arena Futebol", "Canal Economia", "Esporte Total HD", "Noite Adulta", "Notícias 24h"),
                titles(activity.displayedChannels));
        assertEquals(base + "/streams/arena-futebol.wav", playing(activity));
        assertEquals("Arena Futebol", activity.channelInfoLabel.getText().toString());
        // Either ready or ended counts as loaded; what matters is that no error toast appeared.
        waitFor(() -> activity.player.getPlaybackState() == Player.STATE_READY
                || activity.player.getPlaybackState() == Player.STATE_ENDED);
        assertNull(ShadowToast.getLatestToast());

        // A programme line ends with a start and an end time in HH:MM form. Where a pattern offers
        // several titles, any of them may be the current programme when the test runs.
        String time = " · \\d\\d:\\d\\d - \\d\\d:\\d\\d";
        assertTrue(rowText(activity.channelsRecyclerView, 0, R.id.channelEpg).matches("Futebol ao Vivo" + time));
        // A channel without a schedule shows a fallback line built from its own name.
        assertEquals("Programação de Canal Economia", rowText(activity.channelsRecyclerView, 1, R.id.channelEpg));
        assertTrue(rowText(activity.channelsRecyclerView, 2, R.id.channelEpg).matches("(Mesa Redonda|Gols da Rodada)" + time));
        assertTrue(rowText(activity.channelsRecyclerView, 4, R.id.channelEpg)
                .matches("(Jornal da Hora|Debate Aberto|Mercado Hoje)" + time));

        // Chip 2 selects a category holding only the two sports channels, and chip 0 brings all
        // five back.
        tapChip(activity, 2);
        assertEquals(List.of("Arena Futebol", "Esporte Total HD"), titles(activity.displayedChannels));
        tapChip(activity, 0);
        assertEquals(5, activity.displayedChannels.size());

        // Opening the screen records a play event for channel 22 whose subscriber_id is 1, the
        // user_id of ANA.
        assertEquals(1, awaitEvent(before, "play", "channel", 22).get("subscriber_id").getAsInt());
    }

    @Test
    public void theInitialExtrasFromHomeSelectThatChannel() {
        // The stream extra matches no listed channel, yet the channel with id 11 is selected at
        // index 4 and its listed stream plays, so the id extra decides.
        Intent intent = new Intent(app(), LiveTVActivity.class)
                .putExtra("initial_channel_id", "11")
                .putExtra("initial_stream_url", "not a listed stream")
                .putExtra("initial_channel_title", "Notícias 24h");
        LiveTVActivity activity = open(intent).get();

        assertEquals(4, activity.selectedChannelIndex);
        assertEquals(base + "/streams/noticias24h.wav", playing(activity));
        assertEquals("Notícias 24h", activity.channelInfoLabel.getText().toString());
    }

    @Test
    public void leavingTheScreenPausesTheChannelAndComingBackPlaysItOn() {
        ActivityController<LiveTVActivity> controller = open(new Intent(app(), LiveTVActivity.class));
        // Pausing and stopping must clear playWhenReady, and restarting and resuming must set it
        // again.
        controller.pause().stop();
        assertFalse(controller.get().player.getPlayWhenReady());
        controller.restart().resume();
        assertTrue(controller.get().player.getPlayWhenReady());
    }

    @Test
    public void anAdultChannelAsksForTheParentalPassword() {
        // With a parental password stored first, choosing the adult category asks for it.
        setParentalPassword("4321");
        LiveTVActivity activity = open(new Intent(app(), LiveTVActivity.class)).get();
        String arena = playing(activity);

        // Chip 3 leads to the adult channel. A wrong password shows the error toast and leaves the
        // previous stream playing.
        answerDialog(() -> tapChip(activity, 3), "0000");
        assertEquals(activity.getString(R.string.parental_wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals(arena, playing(activity));

        answerDialog(() -> tapChip(activity, 3), "4321");
        // With the right password, playback switches to the adult channel's stream, which can take
        // some looper time.
        waitFor(() -> (base + "/streams/noite-adulta.wav").equals(playing(activity)));
    }

    @Test
    public void landscapeGoesFullscreenWithTheEpgOverlay() {
        ActivityController<LiveTVActivity> controller = open(new Intent(app(), LiveTVActivity.class));
        LiveTVActivity activity = controller.get();

        // Applying +land and a configuration change leaves the same activity instance in place, so
        // the screen handles the rotation without being recreated.
        RuntimeEnvironment.setQualifiers("+land");
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        controller.configurationChange(landscape);

        assertTrue(controller.get() == activity);
        // In landscape the app bar and channel list hide, and the overlay shows the playing
        // channel's current programme with its time range.
        assertEquals(View.GONE, activity.appBarLayout.getVisibility());
        assertEquals(View.GONE, activity.channelsSectionContainer.getVisibility());
        assertEquals(View.VISIBLE, activity.epgOverlayBar.getVisibility());
        assertEquals("Futebol ao Vivo", activity.epgOverlayTitle.getText().toString());
        assertTrue(activity.epgOverlayTime.getText().toString().matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));

        // No schedule names Canal Economia, and the one without a channel name is not taken for it.
        activity.selectChannel(1);
        assertEquals("Canal Economia", activity.epgOverlayTitle.getText().toString());
        assertEquals("", activity.epgOverlayTime.getText().toString());
    }

    @Test
    public void epgKeysIgnoreCaseAccentsPunctuationAndSpacing() {
        // normalizeEpgKey lowercases, drops accents, turns punctuation into spaces, collapses runs
        // of spaces and trims. coreEpgKey also removes the spaces, and null gives an empty string.
        assertEquals("canal acao hd", LiveTVActivity.normalizeEpgKey(" Canal-Ação.HD "));
        assertEquals("fhd goat tv fhd", LiveTVActivity.normalizeEpgKey("FHD GOAT TV  FHD"));
        assertEquals("fhdgoattvfhd", LiveTVActivity.coreEpgKey("FHD GOAT TV  FHD"));
        assertEquals("", LiveTVActivity.normalizeEpgKey("   "));
        assertEquals("", LiveTVActivity.coreEpgKey(null));
    }

    /** Through the account screen, as a user sets it. */
    static void setParentalPassword(String password) {
        // setup() brings the account screen to resumed so its set button works, and the password
        // is entered twice, as the new password and its confirmation.
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        answerDialog(account.findViewById(R.id.parentalSetButton)::performClick, password, password);
    }
}
