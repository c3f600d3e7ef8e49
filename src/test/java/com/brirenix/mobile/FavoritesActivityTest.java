/*
 * Favourites screen tests. With the ANA session the list fills with two items from the host, and
 * tapping the second opens VideoDetailsActivity with its id and type as extras. With BRUNO the
 * list ends empty and the empty text is shown.
 */
package com.brirenix.mobile;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.brirenix.mobile.activities.FavoritesActivity;
import com.brirenix.mobile.activities.VideoDetailsActivity;
import com.tnn.ott.brirenix.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FavoritesActivityTest extends AppTest {

    @Test
    public void listsTheUsersFavouritesAndOpensDetails() {
        signIn(ANA);
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // An item count of two means the favourites reply has been bound, so the empty text must
        // then be hidden.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.emptyTextView).getVisibility());

        tapRow(list, 1);
        Intent details = nextStarted(activity);
        assertEquals(VideoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("201", details.getStringExtra("video_id"));
        assertEquals("tvseries", details.getStringExtra("video_type"));
    }

    @Test
    public void aUserWithNoFavouritesSeesTheEmptyText() {
        signIn(BRUNO);
        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
        // With no items to count, the hidden progress bar is the only sign that loading has
        // finished.
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyTextView).getVisibility());
    }
}
