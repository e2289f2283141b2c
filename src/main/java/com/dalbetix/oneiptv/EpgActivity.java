package com.dalbetix.oneiptv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.dalbetix.oneiptv.Adapters.EpgListAdapter;
import com.dalbetix.oneiptv.Utils.EpgUtils;
import com.dalbetix.oneiptv.Utils.GeneralUtils;
import com.dalbetix.oneiptv.Utils.PreferenceUtils;

/**
 * EPG sources: EpgListAdapter lists them, EpgUtils' dialogs add and edit them and call
 * reloadAdapter after each change.
 */
public class EpgActivity extends AppCompatActivity {

    RecyclerView rvEpg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralUtils.setThemeFromSettings(this);
        setContentView(R.layout.activity_epg);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.activity_epg);
        }
        rvEpg = findViewById(R.id.rvEpg);
        rvEpg.setLayoutManager(new LinearLayoutManager(this));
        reloadAdapter();
    }

    @Override
    public void onResume() {
        PreferenceUtils.changeDisplayLanguage(getBaseContext());
        super.onResume();
    }

    public void reloadAdapter() {
        rvEpg.setAdapter(new EpgListAdapter(EpgUtils.getArrayFromSharedPreferences(this), this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_epg, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_add_epg:
                EpgUtils.addEpgSourceDialog(this).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
