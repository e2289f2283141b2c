/*
 * Checks the channel search screen, which takes its channels from the static SearchActivity.list
 * set before launch. startSearch fills that list with three sample channels and is reused by
 * EpgChannelActivityTest. assertPlays checks a start of VideoPlayerActivity and is reused by
 * MainActivityTest.
 */
package com.dalbetix.oneiptv;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupMenu;
import android.widget.SearchView;

import com.dalbetix.oneiptv.Models.M3U8;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static com.dalbetix.oneiptv.TestUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    static SearchActivity startSearch() {
        // One, Two and World NEWS HD; the list is static, so it must be in place before the
        // activity is set up.
        ArrayList<M3U8> list = twoChannels();
        list.add(channel("World NEWS HD", LINK_THREE, "News", 3));
        SearchActivity.list = list;
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        idle();
        return activity;
    }

    static void assertPlays(Intent started, String title, String link) {
        // The player gets the title and link in the "title" and "videoUrl" extras.
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(title, started.getStringExtra("title"));
        assertEquals(link, started.getStringExtra("videoUrl"));
    }

    @Test
    public void typingFiltersTheChannelsByTitleAndATapPlaysOne() {
        SearchActivity activity = startSearch();
        RecyclerView results = activity.findViewById(R.id.rvSearch);
        assertEquals(3, results.getAdapter().getItemCount());

        // Mixed case matches only "World NEWS HD": the filter ignores case and looks at titles,
        // not at One's News group.
        find(activity.getWindow().getDecorView(), SearchView.class).setQuery("nEwS", false);
        idle();
        assertEquals(1, results.getAdapter().getItemCount());

        clickRow(results, 0);
        assertPlays(shadowOf(activity).getNextStartedActivity(), "World NEWS HD", LINK_THREE);
        // The player still gets all three channels, not only the filtered one.
        assertEquals(3, VideoPlayerActivity.list.size());
    }

    @Test
    public void channelMenuPlaysOrHandsTheVideoToAnotherPlayer() {
        SearchActivity activity = startSearch();
        RecyclerView results = activity.findViewById(R.id.rvSearch);

        PopupMenu menu = openChannelMenu(results, 1);
        // Opening the menu alone starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        choose(menu, R.id.menu_play);
        assertPlays(shadowOf(activity).getNextStartedActivity(), "Two", LINK_TWO);

        menu = openChannelMenu(results, 1);
        choose(menu, R.id.menu_play_with);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(LINK_TWO), view.getData());
        assertEquals("video/*", view.getType());
    }

    @Test
    public void aRowScrolledOntoAChannelWithNoLogoShowsNone() throws Exception {
        // Forty rows are enough to scroll the first row, the only one with a logo, off screen so
        // that it is reused.
        SearchActivity.list = fortyChannelsOneLogo();
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        assertReusedRowShowsNoOldLogo(activity.findViewById(R.id.rvSearch), R.id.ivItemMainList);
    }
}
