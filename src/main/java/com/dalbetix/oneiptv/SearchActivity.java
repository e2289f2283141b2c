/*
 * Shows the channel list held in the static list field and filters it as the user types into the
 * toolbar search view, keeping channels whose title contains the query regardless of case.
 * onCreate applies the theme, starts loading an interstitial ad and builds the first adapter over
 * the full list. Each query then replaces the adapter with one over the matching subset. When an
 * item asks to play, the adapter subclass shows the ad first if it has loaded, and playback waits
 * until the ad is closed; otherwise it plays at once. Playback hands the list to
 * VideoPlayerActivity through its static field and starts it with the title and URL as extras.
 */
package com.dalbetix.oneiptv;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;
import android.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalbetix.oneiptv.Adapters.MainListAdapter;
import com.dalbetix.oneiptv.Models.M3U8;
import com.dalbetix.oneiptv.Utils.GeneralUtils;
import com.dalbetix.oneiptv.Utils.PreferenceUtils;

import java.util.ArrayList;

public class SearchActivity extends AppCompatActivity {

    /**
     * Static hand-off of the full channel list, read by initUI and by every search, so the caller
     * must set it before this activity is created; searchInList calls size() on it.
     */
    public static ArrayList<M3U8> list;

    RecyclerView rvSearch;

    MainListAdapter adapter;

    Toolbar toolbar;

    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the inflated layout uses the chosen theme.
        GeneralUtils.setThemeFromSettings(this);
        setContentView(R.layout.activity_search);

        // Loaded up front so an ad may be ready by the first pick; playVideoFromActivity checks
        // isLoaded and plays directly when it is not.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getResources().getString(R.string.test_device_1))
                .addTestDevice(getResources().getString(R.string.test_device_2))
                .addTestDevice(getResources().getString(R.string.test_device_3))
                .addTestDevice(getResources().getString(R.string.test_device_4))
                .build();
        mInterstitialAd.loadAd(adRequest);

        initUI();
    }

    public void initUI() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.activity_search);
        }
        rvSearch = findViewById(R.id.rvSearch);
        // A span count of 1 lays the grid out as a single-column list.
        GridLayoutManager gm = new GridLayoutManager(this, 1);
        rvSearch.setLayoutManager(gm);
        // The full list is passed as both arguments, so every channel is shown before any query is
        // typed.
        adapter = new MainListAdapter(list, list, this) {
            @Override
            public void playVideoFromActivity(ArrayList<M3U8> list, String name, String url) {
                Log.d("SearchActivity", "Initiate video with ADs");
                // When an ad is ready, playback is deferred to onAdClosed, which also requests the
                // next ad so a later pick can show one; with no ad loaded, the video starts
                // immediately.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.d("SearchActivity", "Ad failed to load. Error code: " + errorCode);
                        }

                        @Override
                        public void onAdClosed() {
                            Log.d("SearchActivity", "Ad closed");
                            AdRequest adRequest = new AdRequest.Builder()
                                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                                    .addTestDevice(getResources().getString(R.string.test_device_1))
                                    .addTestDevice(getResources().getString(R.string.test_device_2))
                                    .addTestDevice(getResources().getString(R.string.test_device_3))
                                    .addTestDevice(getResources().getString(R.string.test_device_4))
                                    .build();
                            mInterstitialAd.loadAd(adRequest);
                            playVideoInternal(list, name, url);
                        }
                    });
                } else {
                    playVideoInternal(list, name, url);
                }
            }
        };
        rvSearch.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        // Reapplies the display language from preferences each time the activity returns to the
        // foreground.
        PreferenceUtils.changeDisplayLanguage(getBaseContext());
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero for both animation resources disables the exit transition.
        overridePendingTransition(0,0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search_view);
        SearchView searchView = (SearchView) searchItem.getActionView();
        String title = getResources().getString(R.string.activity_search);
        searchView.setQueryHint(title);
        // Opens the field expanded instead of as an icon; submit stays hidden because filtering
        // already runs on every keystroke.
        searchView.setIconified(false);
        searchView.setSubmitButtonEnabled(false);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // A submitted query also becomes the action bar title; returning false leaves the
                // SearchView to run its default submit handling.
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(query);
                }
                setRecyclerViewList(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on each keystroke. Clearing the field gives an empty keyword, which
                // every title contains, so the full list comes back.
                setRecyclerViewList(newText);
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
        return true;
    }


    /**
     * Builds a new adapter on every call, with the filtered subset first and the full list second.
     * Its play override repeats initUI's ad-then-play flow, so a change to one flow needs the same
     * change in the other.
     */
    public void setRecyclerViewList(String keyword) {
        adapter = new MainListAdapter(searchInList(list, keyword), list, this) {
            @Override
            public void playVideoFromActivity(ArrayList<M3U8> list, String name, String url) {
                Log.d("SearchActivity", "Initiate video with ADs");
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            Log.d("SearchActivity", "Ad failed to load. Error code: " + errorCode);
                        }

                        @Override
                        public void onAdClosed() {
                            Log.d("SearchActivity", "Ad closed");
                            AdRequest adRequest = new AdRequest.Builder()
                                    .addTestDevice(getResources().getString(R.string.test_device_1))
                                    .addTestDevice(getResources().getString(R.string.test_device_2))
                                    .addTestDevice(getResources().getString(R.string.test_device_3))
                                    .addTestDevice(getResources().getString(R.string.test_device_4))
                                    .build();
                            mInterstitialAd.loadAd(adRequest);
                            playVideoInternal(list, name, url);
                        }
                    });
                } else {
                    playVideoInternal(list, name, url);
                }
            }
        };
        rvSearch.setAdapter(adapter);
    }

    /**
     * A linear scan that lowercases both sides, so "news" matches "World NEWS". Matches keep their
     * order from the list, and an empty keyword returns every item. Each match is logged with its
     * link.
     */
    public ArrayList<M3U8> searchInList(ArrayList<M3U8> list, String keyword) {
        ArrayList<M3U8> returnList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            M3U8 tmp = list.get(i);
            if (tmp.getTitle().toLowerCase().contains(keyword.toLowerCase())) {
                returnList.add(tmp);
                Log.d("Search", tmp.getTitle() + " - " + tmp.getLink());
            }
        }
        return returnList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The toolbar up arrow behaves exactly like back, including the disabled transition.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The static field is set before the start so the player's channel overlay gets the same list.
     * NEW_TASK with CLEAR_TOP reuses an existing player instance in the task rather than stacking
     * another.
     */
    public void playVideoInternal(ArrayList<M3U8> list, String title, String videoUrl) {
        VideoPlayerActivity.list = list;
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("title", title);
        intent.putExtra("videoUrl", videoUrl);
        startActivity(intent);

    }

}
