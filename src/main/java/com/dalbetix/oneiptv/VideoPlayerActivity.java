/*
 * Plays one channel full-screen and offers an overlay channel list, a refresh button and a
 * jump-to-number dialog, all working on the static list field. onCreate reads the URL and title
 * extras and finds the index of the matching link, which the overlay scrolls to. It then calls
 * playVideo before initUI, because initUI looks up its controls inside playerView, which playVideo
 * assigns. Every channel change stops the player, rebuilds it through playVideo and updates
 * videoUrl, so a refresh or resume replays the current channel. onPause saves the position and
 * stops, onStop releases the player, and onResume rebuilds it and seeks back; the first resume is
 * skipped because onCreate has already started playback.
 */
package com.dalbetix.oneiptv;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.dalbetix.oneiptv.Adapters.VideoChannelsAdapter;
import com.dalbetix.oneiptv.Models.M3U8;
import com.dalbetix.oneiptv.Utils.PreferenceUtils;

import java.util.ArrayList;

public class VideoPlayerActivity extends AppCompatActivity {

    String TAG = "VideoPlayerActivity";
    ImageButton btnBack;
    ImageButton btnRefresh;
    ImageButton btnJump;
    ImageButton btnTvGuide;
    ImageButton btnChannels;

    RecyclerView recyclerView;

    VideoChannelsAdapter adapter;
    TextView tvTitle;
    public static ArrayList<M3U8> list;

    DataSource.Factory mediaDataSourceFactory;
    SimpleExoPlayer player;
    BandwidthMeter bandwidthMeter;
    PlayerView playerView;
    TrackSelector trackSelector;

    /**
     * Passed as playWhenReady to every player built, so each prepared stream starts on its own.
     */
    Boolean shouldAutoPlay = true;

    /**
     * Index of the current URL in list; it stays 0 when list is null or no link matches.
     */
    int listPosition = 0;
    String videoUrl;
    String title;

    /**
     * -1 means no saved position. Otherwise it holds the millisecond position captured in onPause.
     */
    float position = -1;
    /**
     * Stays true until the first onPause, so the onResume that follows onCreate does not build a
     * second player.
     */
    boolean firstTime = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceUtils.changeDisplayLanguage(getBaseContext());
        setContentView(R.layout.activity_video_player);
        setUiVisibility();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            videoUrl = extras.getString("videoUrl", null);
            title = extras.getString("title", null);
            Log.d("VideoPlayerActivity", "La url del video es: " + videoUrl);
        }

        /**
         * Initialize position of the current video
         */
        if (list != null) {
            Log.d(TAG, "List size: " + list.size());
            for (int i = 0; i < list.size(); i++) {
                // Both sides are trimmed so surrounding whitespace in a link does not defeat the
                // match; the first equal link wins.
                if (list.get(i).getLink().trim().equals(videoUrl.trim())) {
                    listPosition = i;
                    break;
                }
            }
            Log.d(TAG, "List position: " + listPosition);
        }
        playVideo(videoUrl);
        initUI();
    }


    /**
     * Builds a new track selector, player and media source on every call, releasing the previous
     * player first.
     */
    public void playVideo(String videoUrl) {
        /**
         * Create data source factory
         */
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"));
        /**
         * Create Bandwidth meter
         */
        bandwidthMeter = new DefaultBandwidthMeter();
        /**
         * Find ExoPlayer view
         */
        playerView = findViewById(R.id.player_view);
        // Gives the player view input focus so its controls receive key events.
        playerView.requestFocus();
        /**
         * Create the player
         */
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        trackSelector = new DefaultTrackSelector(this, videoTrackSelectionFactory);
        // The old player is released before a new one is built, so repeated channel changes do not
        // keep several players and their resources alive.
        if (player != null) {
            player.release();
        }
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();
        playerView.setPlayer(player);
        player.setPlayWhenReady(shouldAutoPlay);
        BaseMediaSource mediaSource;
        // Any URL containing ".m3u8" is treated as HLS. Everything else goes through the
        // progressive source.
        if (videoUrl.contains(".m3u8")) {
            mediaSource = new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(videoUrl));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(
                    new DefaultHttpDataSourceFactory("exoplayer-codelab")).
                    createMediaSource(MediaItem.fromUri(videoUrl));
        }
        // prepare starts loading the source; with playWhenReady set, playback begins once enough
        // is buffered.
        player.prepare(mediaSource);
    }

    public void initUI() {
        // These views live inside the player view's own controller layout, hence the lookups
        // through playerView.
        tvTitle = playerView.findViewById(R.id.exo_title);
        tvTitle.setText(title);

        recyclerView = playerView.findViewById(R.id.exo_rv_channels);

        // A tap in the overlay replaces the player and records the new link in videoUrl, so
        // refresh and resume use the tapped channel.
        adapter = new VideoChannelsAdapter(list, this) {
            @Override
            public void playOtherVideo(String link, String title) {
                player.stop();
                playVideo(link);
                tvTitle.setText(title);
                videoUrl = link;
            }
        };
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setAdapter(adapter);
        // The overlay starts hidden and is pre-scrolled to the current channel so it is in view
        // when first opened.
        recyclerView.setVisibility(View.GONE);
        recyclerView.scrollToPosition(listPosition);

        btnBack = playerView.findViewById(R.id.exo_btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnRefresh = playerView.findViewById(R.id.exo_btn_refresh);
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the player on the current videoUrl, reconnecting to the stream from
                // scratch.
                player.stop();
                playVideo(videoUrl);
            }
        });

        btnJump = playerView.findViewById(R.id.exo_btn_jump);
        btnJump.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createJumpDialog().show();
            }
        });

        btnTvGuide = playerView.findViewById(R.id.exo_btn_tv_guide);
        btnTvGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(VideoPlayerActivity.this, R.string.under_construction, Toast.LENGTH_SHORT).show();
            }
        });

        btnChannels = playerView.findViewById(R.id.exo_btn_channels);
        btnChannels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the channel overlay between shown and gone.
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    public AlertDialog createJumpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v=getLayoutInflater().inflate(R.layout.dialog_jump_to,null);
        builder.setView(v);
        builder.setTitle(R.string.dialog_jump_title);
        final EditText editText = v.findViewById(R.id.etDialogJump);


        /**
         * Accept button: jump to the entered channel number
         */
        builder.setPositiveButton(R.string.dialog_accept,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int number;
                String valueToIntParse = editText.getText().toString();
                // Empty input becomes -1, which the range check below rejects; so does a number
                // too large for an int.
                if (valueToIntParse.length() > 0) {
                    try {
                        number = Integer.valueOf(valueToIntParse);
                    } catch (NumberFormatException e) {
                        number = -1;
                    }
                } else {
                    number = -1;
                }
                // Numbers are 1-based as shown to the user: with 20 channels, 20 is accepted and
                // plays index 19, while 0 and 21 bring up the invalid-number toast.
                if (number >= 1 && number <= list.size())  {
                    jumpToVideo(number);
                } else {
                    Toast.makeText(VideoPlayerActivity.this, R.string.no_valid_number, Toast.LENGTH_SHORT).show();
                }
            }
        });
        // No listener is attached, so cancel only dismisses the dialog.
        builder.setNegativeButton(R.string.dialog_cancel,null);

        return builder.create();

    }

    /**
     * Converts the 1-based number to a list index, so 5 plays list.get(4), and scrolls the overlay
     * to the same row.
     */
    public void jumpToVideo(int position) {
        M3U8 currentVideo = list.get(position - 1);
        player.stop();
        playVideo(currentVideo.getLink());
        tvTitle.setText(currentVideo.getTitle());
        videoUrl = currentVideo.getLink();
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position - 1);
        }
    }

    @Override
    public void onResume() {
        PreferenceUtils.changeDisplayLanguage(getBaseContext());
        super.onResume();
        // Skipped on the first resume and whenever no URL was supplied. Otherwise a new player is
        // built, and the saved position is restored when one exists.
        if (videoUrl != null && !firstTime) {
            playVideo(videoUrl);
            if (position != -1) {
                player.seekTo((int) position);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        firstTime = false;
        // The position is captured before stop so onResume can seek back to it.
        position = player.getCurrentPosition();
        player.stop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        player.stop();
        player.release();
    }

    @Override
    public void onStop() {
        // The player is released here. The next onResume builds a fresh one, because onPause has
        // already cleared firstTime.
        super.onStop();
        player.stop();
        player.release();
    }

    @SuppressLint("NewApi")
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags each time the window regains focus, for example after a
        // dialog closes. The IMMERSIVE_STICKY flag needs API 19, hence the KitKat check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * Called from onCreate before the first frame to hide the status and navigation bars. The
     * listener below hides them again whenever the fullscreen flag is cleared.
     */
    public void setUiVisibility() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN);
            // Immersive
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Note that system bars will only be "visible" if none of the
                    // LOW_PROFILE, HIDE_NAVIGATION, or FULLSCREEN flags are set.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        // The same flag set used above, reapplied so the bars hide again.
                        final int newUiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN;
                        decorView.setSystemUiVisibility(newUiOptions);
                    }
                }
            });
        }
    }

}
