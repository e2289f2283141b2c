/*
 * Robolectric tests of the player screen. Each test assigns the static channel list and then
 * launches VideoPlayerActivity with an intent carrying "title" and "videoUrl". It then drives the
 * channel button, the channel RecyclerView, the jump dialog and the refresh button. Results are
 * read from the exo_title text, the URI of the player's current media item and the latest toast.
 * The released helper tells whether a replaced player instance was actually released.
 */
package com.dalbetix.oneiptv;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

import static com.dalbetix.oneiptv.TestUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Robolectric runner gives these JVM tests a simulated Android environment, so activity
 * lifecycle, views, dialogs and toasts work without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    /**
     * Kept by startOnSecondChannel so a test can later drive the lifecycle; the logo test builds
     * its own controller and leaves this one unset.
     */
    ActivityController<VideoPlayerActivity> controller;

    VideoPlayerActivity startOnSecondChannel() {
        // Assigned before buildActivity so the list is already in place when setup() creates the
        // activity.
        VideoPlayerActivity.list = twoChannels();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("title", "Two").putExtra("videoUrl", LINK_TWO);
        // setup() runs the activity through create, start and resume, so the player and views
        // exist on return.
        controller = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        return controller.get();
    }

    static String title(VideoPlayerActivity activity) {
        return ((TextView) activity.findViewById(R.id.exo_title)).getText().toString();
    }

    static String playing(VideoPlayerActivity activity) {
        // Reports what the player was given as its current item, not what has actually been
        // decoded or shown.
        return activity.player.getCurrentMediaItem().playbackProperties.uri.toString();
    }

    void jump(VideoPlayerActivity activity, String number) {
        click(activity.findViewById(R.id.exo_btn_jump));
        // Relies on latestDialog returning the dialog that the jump button just opened.
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogJump)).setText(number);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void showsTheChannelAndSwitchesFromTheChannelList() {
        VideoPlayerActivity activity = startOnSecondChannel();
        assertEquals("Two", title(activity));
        assertEquals(LINK_TWO, playing(activity));

        RecyclerView channels = activity.findViewById(R.id.exo_rv_channels);
        // The list starts hidden, and the same button toggles it both ways.
        assertEquals(View.GONE, channels.getVisibility());
        click(activity.findViewById(R.id.exo_btn_channels));
        assertEquals(View.VISIBLE, channels.getVisibility());

        clickRow(channels, 0);
        assertEquals("One", title(activity));
        assertEquals(LINK_ONE, playing(activity));

        click(activity.findViewById(R.id.exo_btn_channels));
        assertEquals(View.GONE, channels.getVisibility());
    }

    /** Becomes true when that player is released. */
    static AtomicBoolean released(SimpleExoPlayer player) {
        AtomicBoolean released = new AtomicBoolean();
        // The listener is bound to this player instance, so it still fires after activity.player
        // has been replaced by a new player.
        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerReleased(EventTime eventTime) {
                released.set(true);
            }
        });
        return released;
    }

    @Test
    public void jumpsToANumberAndRefreshReplaysIt() {
        VideoPlayerActivity activity = startOnSecondChannel();
        // Hooked before the jump, so the assertion below proves the jump released the old player
        // rather than reusing it.
        AtomicBoolean first = released(activity.player);
        jump(activity, "1");
        assertEquals("One", title(activity));
        assertEquals(LINK_ONE, playing(activity));
        assertTrue(first.get());

        // Hooked to the player that the jump created, so refresh must release that player as well.
        AtomicBoolean second = released(activity.player);
        click(activity.findViewById(R.id.exo_btn_refresh));
        assertEquals(LINK_ONE, playing(activity));
        assertTrue(second.get());

        // After a full stop and restart, playback must still be LINK_ONE, the channel chosen by
        // the jump, and must not fall back to the intent's LINK_TWO.
        controller.pause().stop().restart().resume();
        assertEquals(LINK_ONE, playing(activity));
    }

    @Test
    public void aRowScrolledOntoAChannelWithNoLogoShowsNone() throws Exception {
        // Forty rows force the RecyclerView to recycle views, and only one channel has a logo, so
        // a reused row can show a stale image.
        VideoPlayerActivity.list = fortyChannelsOneLogo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("title", "Channel 1").putExtra("videoUrl", VideoPlayerActivity.list.get(0).getLink());
        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        click(activity.findViewById(R.id.exo_btn_channels));
        assertReusedRowShowsNoOldLogo(activity.findViewById(R.id.exo_rv_channels), R.id.ivVideoChannelsItem);
    }

    @Test
    public void refusesAnEmptyOrOutOfRangeNumber() {
        VideoPlayerActivity activity = startOnSecondChannel();
        String invalid = activity.getString(R.string.no_valid_number);
        // "" is empty and "3" is one past the two channels; both must leave the second channel
        // playing.
        for (String number : new String[]{"", "3"}) {
            // The reset ensures the toast checked next comes from this attempt, not the previous
            // one.
            ShadowToast.reset();
            jump(activity, number);
            assertEquals(invalid, ShadowToast.getTextOfLatestToast());
            assertEquals("Two", title(activity));
            assertEquals(LINK_TWO, playing(activity));
        }
    }

    @Test
    public void tvGuideButtonSaysItIsUnderConstruction() {
        VideoPlayerActivity activity = startOnSecondChannel();
        click(activity.findViewById(R.id.exo_btn_tv_guide));
        assertEquals(activity.getString(R.string.under_construction), ShadowToast.getTextOfLatestToast());
    }
}
