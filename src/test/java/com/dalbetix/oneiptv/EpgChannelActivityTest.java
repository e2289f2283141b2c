/*
 * Checks the single-channel programme guide under Robolectric. Guide sources are stored through
 * EpgUtils, and an XMLTV document is served by the local HTTP server from TestUtils. guideOfTwo
 * then opens EpgChannelActivity for the sample channel "Two" and waits for its background load to
 * end in either a list or a message. Sources stay in app storage, so each addSource call in a test
 * adds to those made before it within that test. addSource is also used by SettingsActivityTest.
 */
package com.dalbetix.oneiptv;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetix.oneiptv.Models.Epg;
import com.dalbetix.oneiptv.Utils.EpgUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalbetix.oneiptv.TestUtils.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EpgChannelActivityTest {

    /**
     * Two channels, the second with two display names, and three programmes: one for one.tv, one
     * for two.tv with an English and a Spanish title, and one whose channel attribute "TWO"
     * matches no channel id exactly.
     */
    static final String XMLTV = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tv>"
            + "<channel id=\"one.tv\"><display-name>One</display-name></channel>"
            + "<channel id=\"two.tv\"><display-name>Sport 2</display-name><display-name>Two</display-name></channel>"
            + "<programme start=\"20261217180000 +0000\" stop=\"20261217183000 +0000\" channel=\"one.tv\"><title>News</title></programme>"
            + "<programme start=\"20261217183000 +0000\" stop=\"20261217200000 +0000\" channel=\"two.tv\">"
            + "<title lang=\"en\">Match</title><title lang=\"es\">Partido</title></programme>"
            + "<programme start=\"20261217200000 +0000\" stop=\"20261217210000 +0000\" channel=\"TWO\"><title>Late show</title></programme>"
            + "</tv>";

    /**
     * Uses the link as the source title too; the application context is passed so the activities
     * started later in the test see the source.
     */
    static void addSource(String link, boolean active) {
        Epg epg = new Epg();
        epg.setTitle(link);
        epg.setLink(link);
        epg.setActive(active);
        EpgUtils.addEpgSource(epg, RuntimeEnvironment.getApplication());
    }

    /**
     * The wait ends on whichever shows first, the message or an adapter on the list, so the same
     * helper serves the tests that expect programmes and those that expect an error; waitFor gives
     * up after 20 seconds.
     */
    static EpgChannelActivity guideOfTwo() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpgChannelActivity.class)
                .putExtra("channel", LINK_TWO).putExtra("tvg-name", "Two");
        final EpgChannelActivity activity = Robolectric.buildActivity(EpgChannelActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) activity.findViewById(R.id.tvEpgChannelMessage)).getVisibility() == View.VISIBLE
                || ((ListView) activity.findViewById(R.id.lvEpgChannel)).getAdapter() != null);
        return activity;
    }

    static String message(EpgChannelActivity activity) {
        TextView message = activity.findViewById(R.id.tvEpgChannelMessage);
        // Null when the message is hidden, so a test can tell no message apart from an empty one.
        return message.getVisibility() == View.VISIBLE ? message.getText().toString() : null;
    }

    @Test
    public void channelMenuOpensTheGuideOfThatChannel() {
        RecyclerView results = SearchActivityTest.startSearch().findViewById(R.id.rvSearch);
        // Row 1 of the search list is "Two", so its guide should be opened with LINK_TWO and its
        // tvg-name.
        choose(openChannelMenu(results, 1), R.id.menu_tv_guide);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EpgChannelActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(LINK_TWO, started.getStringExtra("channel"));
        assertEquals("Two", started.getStringExtra("tvg-name"));
    }

    @Test
    public void listsOnlyThatChannelsProgrammesFromTheActiveSources() throws Exception {
        addSource(serve("/guide.xml", XMLTV), true);
        // An inactive source on an unreachable port; the test expects no error from it in the
        // message.
        addSource("http://127.0.0.1:1/off.xml", false);
        EpgChannelActivity activity = guideOfTwo();

        assertEquals("Two", activity.getSupportActionBar().getTitle());
        ListView programmes = activity.findViewById(R.id.lvEpgChannel);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < programmes.getAdapter().getCount(); i++) {
            rows.add(programmes.getAdapter().getItem(i));
        }
        // Only the two.tv programme, with its English title, and the one filed under "TWO" are
        // expected; the one.tv news is left out.
        assertEquals(Arrays.asList("18:30 - 20:00  Match", "20:00 - 21:00  Late show"), rows);
        assertEquals(null, message(activity));
    }

    @Test
    public void saysWhenNoSourceIsActiveOrASourceFails() throws Exception {
        addSource("http://127.0.0.1:1/off.xml", false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.epg_no_sources), message(guideOfTwo()));

        addSource("http://127.0.0.1:1/down.xml", true);
        // The inactive source from the first step is still stored; the active one on port 1 fails,
        // and both lines are expected in one message.
        assertEquals("Could not read http://127.0.0.1:1/down.xml\nNo programmes for Two", message(guideOfTwo()));
    }
}
