package com.dalbetix.oneiptv;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalbetix.oneiptv.Fragments.MainFragment;
import com.dalbetix.oneiptv.Models.M3U8;
import com.dalbetix.oneiptv.Models.Playlist;
import com.dalbetix.oneiptv.Utils.GeneralUtils;
import com.dalbetix.oneiptv.Utils.M3UParser;
import com.dalbetix.oneiptv.Utils.PlaylistUtils;
import com.dalbetix.oneiptv.Utils.PreferenceUtils;

import java.util.ArrayList;

/**
 * Start screen: loads the default playlist and shows its channels in tabs, one "all" tab and one
 * per group.
 */
public class MainActivity extends AppCompatActivity {

    String TAG = "MainActivity";

    TabLayout tabLayout;
    ViewPager viewPager;
    TextView tvMessage;

    InterstitialAd mInterstitialAd;

    /**
     * Link of the playlist on screen. onResume reloads when the default playlist differs from it.
     */
    String playlistLink;
    ArrayList<M3U8> list;
    ArrayList<String> groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralUtils.setThemeFromSettingsNoActionBar(this);
        PreferenceUtils.changeDisplayLanguage(getBaseContext());
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbarMain);
        setSupportActionBar(toolbar);
        tabLayout = findViewById(R.id.tabsMain);
        viewPager = findViewById(R.id.vpMain);
        tabLayout.setupWithViewPager(viewPager);
        tvMessage = findViewById(R.id.tvMainMessage);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        mInterstitialAd.loadAd(buildAdRequest());
    }

    public AdRequest buildAdRequest() {
        return new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_1))
                .addTestDevice(getResources().getString(R.string.test_device_2))
                .addTestDevice(getResources().getString(R.string.test_device_3))
                .addTestDevice(getResources().getString(R.string.test_device_4))
                .build();
    }

    @Override
    public void onResume() {
        PreferenceUtils.changeDisplayLanguage(getBaseContext());
        super.onResume();
        // With no default playlist this runs on every return, so the message stays current.
        if (playlistLink == null || !playlistLink.equals(PlaylistUtils.getDefaultPlaylistLink(this))) {
            loadPlaylist();
        }
    }

    public void loadPlaylist() {
        Playlist playlist = PlaylistUtils.getDefaultPlaylist(this);
        list = null;
        groups = null;
        showChannels();

        if (playlist == null) {
            playlistLink = null;
            showMessage(getString(R.string.main_no_playlist));
            tvMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(MainActivity.this, PlaylistActivity.class));
                }
            });
            return;
        }

        playlistLink = playlist.getUrl();
        final String link = playlistLink;
        tvMessage.setOnClickListener(null);
        tvMessage.setVisibility(View.GONE);

        M3UParser.M3UParserAsyncTask task = new M3UParser.M3UParserAsyncTask() {
            @Override
            public void onAsyncPostExecute(ArrayList<M3U8> list, ArrayList<String> groups, String html, boolean backup) {
                if (backup) {
                    showMessage(getString(R.string.main_backup));
                } else {
                    //Guardo una copia de la playlist por si luego no se puede descargar
                    getSharedPreferences(GeneralUtils.PREF_BACKUP_M3U, MODE_PRIVATE).edit().putString(link, html).apply();
                }
                MainActivity.this.list = list;
                MainActivity.this.groups = groups;
                showChannels();
            }

            @Override
            public void onAsyncPostExecuteError(String error, String statusCode) {
                Log.d(TAG, "Error: " + error + " | " + statusCode);
                showMessage(getString(R.string.main_load_error, error, statusCode));
            }
        };
        task.setContext(this);
        task.execute(link);
    }

    public void showMessage(String message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the tabs anew from the loaded channels: "all" first, then one per group. A new adapter
     * makes every MainFragment read the current view type.
     */
    public void showChannels() {
        final ArrayList<MainFragment> fragments = new ArrayList<>();
        final ArrayList<String> titles = new ArrayList<>();

        if (list != null) {
            MainFragment allFragment = new MainFragment();
            allFragment.setList(list);
            allFragment.setAllFragment(true);
            fragments.add(allFragment);
            titles.add(getString(R.string.tab_all));

            for (String group : groups) {
                MainFragment fragment = new MainFragment();
                fragment.setList(list);
                fragment.setGroup(group);
                fragments.add(fragment);
                titles.add(group);
            }
        }

        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
    }

    public void playVideoWithAds(final ArrayList<M3U8> list, final String name, final String link) {
        // With no ad loaded, playback starts at once. Otherwise it starts when the ad is closed.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mInterstitialAd.loadAd(buildAdRequest());
                    playVideo(list, name, link);
                }
            });
        } else {
            playVideo(list, name, link);
        }
    }

    public void playVideo(ArrayList<M3U8> list, String title, String videoUrl) {
        VideoPlayerActivity.list = list;
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("videoUrl", videoUrl);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_main_search:
                SearchActivity.list = list != null ? list : new ArrayList<M3U8>();
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case R.id.menu_main_view:
                if (GeneralUtils.getMainListViewType(this) == GeneralUtils.PREF_MAIN_LIST_VIEW_GRID) {
                    GeneralUtils.setMainListViewType(this, GeneralUtils.PREF_MAIN_LIST_VIEW_LIST);
                } else {
                    GeneralUtils.setMainListViewType(this, GeneralUtils.PREF_MAIN_LIST_VIEW_GRID);
                }
                showChannels();
                return true;
            case R.id.menu_main_playlists:
                startActivity(new Intent(this, PlaylistActivity.class));
                return true;
            case R.id.menu_main_epg:
                startActivity(new Intent(this, EpgActivity.class));
                return true;
            case R.id.menu_main_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
