/*
 * Checks the main channel screen under Robolectric. A default playlist is set through
 * PlaylistUtils and MainActivity is started, and the tests wait for its tabs because the playlist
 * loads off the main thread. Playlists come from the local HTTP server, from a temp file, or from
 * an unreachable link backed by a copy in the PREF_BACKUP_M3U preferences. channelsOfTab pages the
 * ViewPager to a tab and returns that tab's channel list, and message returns the status text
 * view.
 */
package com.dalbetix.oneiptv;

import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalbetix.oneiptv.Adapters.MainListGridAdapter;
import com.dalbetix.oneiptv.Utils.GeneralUtils;
import com.dalbetix.oneiptv.Utils.PlaylistUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.dalbetix.oneiptv.SearchActivityTest.assertPlays;
import static com.dalbetix.oneiptv.TestUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The application context; the playlist and backup preferences are written through it before
     * an activity starts.
     */
    Context context = RuntimeEnvironment.getApplication();

    /** Starts the app on that default playlist and waits until its tabs show. */
    MainActivity startOn(String link) throws Exception {
        PlaylistUtils.setDefaultPlaylist("Test", link, context);
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Any tab at all means the load has finished.
        waitFor(() -> ((TabLayout) activity.findViewById(R.id.tabsMain)).getTabCount() > 0);
        return activity;
    }

    /**
     * The pager is moved first and the looper idled so the tab's fragment exists and has a view;
     * the test takes that view to be the channel list itself.
     */
    static RecyclerView channelsOfTab(MainActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.vpMain);
        pager.setCurrentItem(tab);
        idle();
        return (RecyclerView) ((Fragment) pager.getAdapter().instantiateItem(pager, tab)).getView();
    }

    static TextView message(MainActivity activity) {
        return activity.findViewById(R.id.tvMainMessage);
    }

    @Test
    public void showsTheChannelsInAnAllTabAndOneTabPerGroupAndATapPlays() throws Exception {
        String link = serve("/list.m3u", PLAYLIST);
        MainActivity activity = startOn(link);

        TabLayout tabs = activity.findViewById(R.id.tabsMain);
        // All, then one tab per group in the order the groups first appear in PLAYLIST: News from
        // the first entry, Sports from the second.
        assertEquals(3, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText());
        assertEquals("News", tabs.getTabAt(1).getText());
        assertEquals("Sports", tabs.getTabAt(2).getText());
        assertEquals(View.GONE, message(activity).getVisibility());
        assertEquals(3, channelsOfTab(activity, 0).getAdapter().getItemCount());

        RecyclerView news = channelsOfTab(activity, 1);
        // News holds One and World NEWS HD, so row 1 is the third entry of the playlist.
        assertEquals(2, news.getAdapter().getItemCount());
        clickRow(news, 1);
        assertPlays(shadowOf(activity).getNextStartedActivity(), "World NEWS HD", LINK_THREE);
        // The player is handed all three channels, not only the two of the tab.
        assertEquals(3, VideoPlayerActivity.list.size());

        // A fetched playlist's text is kept under its own link, the copy the next test falls back
        // to.
        String backup = context.getSharedPreferences(GeneralUtils.PREF_BACKUP_M3U, Context.MODE_PRIVATE).getString(link, null);
        assertEquals(PLAYLIST, backup);
    }

    @Test
    public void showsTheSavedCopyOfAPlaylistThatCannotBeFetchedAndSaysSo() throws Exception {
        String link = "http://127.0.0.1:1/gone.m3u";
        // Port 1 on the loopback refuses the fetch, so only this pre-seeded copy can fill the
        // tabs.
        context.getSharedPreferences(GeneralUtils.PREF_BACKUP_M3U, Context.MODE_PRIVATE).edit().putString(link, PLAYLIST).apply();
        MainActivity activity = startOn(link);

        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tabsMain)).getTabCount());
        assertEquals(View.VISIBLE, message(activity).getVisibility());
        assertEquals(activity.getString(R.string.main_backup), message(activity).getText().toString());
    }

    @Test
    public void aPlaylistThatFailsWithNoSavedCopyShowsTheError() throws Exception {
        // The server answers 200 but the body is no playlist; startOn is not used, since it waits
        // for tabs that never come.
        String link = serve("/empty.m3u", "not a playlist");
        PlaylistUtils.setDefaultPlaylist("Test", link, context);
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> message(activity).getVisibility() == View.VISIBLE);
        // The expected text is built from the same resource, with null and the reply's status code
        // and reason as arguments.
        assertEquals(activity.getString(R.string.main_load_error, null, "200 - OK"), message(activity).getText().toString());
    }

    @Test
    public void switchesALocalPlaylistFileToAGrid() throws Exception {
        // A plain file path serves as the playlist link, with no server involved.
        File file = File.createTempFile("list", ".m3u");
        Files.write(file.toPath(), PLAYLIST.getBytes(StandardCharsets.UTF_8));
        MainActivity activity = startOn(file.getPath());
        assertEquals(3, channelsOfTab(activity, 0).getAdapter().getItemCount());

        // The menu item switches to the grid and keeps that choice, which getMainListViewType
        // reads back.
        shadowOf(activity).clickMenuItem(R.id.menu_main_view);
        idle();
        assertEquals(GeneralUtils.PREF_MAIN_LIST_VIEW_GRID, GeneralUtils.getMainListViewType(activity));
        RecyclerView grid = channelsOfTab(activity, 0);
        assertTrue(grid.getAdapter() instanceof MainListGridAdapter);
        assertEquals(3, grid.getAdapter().getItemCount());
        // A long press on a grid cell opens the channel menu without starting any activity.
        assertNotNull(openChannelMenu(grid, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEntryWithNoAttributesKeepsItsTitleAndLinkWhole() throws Exception {
        // The link holds "-1", as the EXTINF duration does, and the entry has no attributes; both
        // the title and the link must come through unsplit.
        String link = "http://127.0.0.1:1/-1.m3u8";
        MainActivity activity = startOn(serve("/plain.m3u", "#EXTM3U\n#EXTINF:-1,Channel -1\n" + link + "\n"));
        clickRow(channelsOfTab(activity, 0), 0);
        assertPlays(shadowOf(activity).getNextStartedActivity(), "Channel -1", link);
    }

    @Test
    public void withNoDefaultPlaylistItSaysSoLeadsToThePlaylistsAndLoadsTheOneChosenThere() throws Exception {
        // The controller is kept so the activity can be paused and resumed later in the test.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        TextView message = message(activity);
        assertEquals(activity.getString(R.string.main_no_playlist), message.getText().toString());

        // Tapping the no-playlist message leads to PlaylistActivity.
        click(message);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistActivity.class.getName(), started.getComponent().getClassName());

        PlaylistUtils.setDefaultPlaylist("Test", serve("/list.m3u", PLAYLIST), context);
        // Setting a default and then going through pause and resume is expected to load it, hide
        // the message and show the three tabs.
        controller.pause().resume();
        waitFor(() -> ((TabLayout) activity.findViewById(R.id.tabsMain)).getTabCount() == 3);
        assertEquals(View.GONE, message.getVisibility());
    }
}
