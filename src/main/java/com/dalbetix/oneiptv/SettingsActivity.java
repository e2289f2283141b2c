package com.dalbetix.oneiptv;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.dalbetix.oneiptv.Fragments.SettingsFragment;
import com.dalbetix.oneiptv.Utils.GeneralUtils;
import com.dalbetix.oneiptv.Utils.PreferenceUtils;

/**
 * Hosts SettingsFragment, which restarts this activity when the language, the theme or the
 * defaults change.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeneralUtils.setThemeFromSettings(this);
        PreferenceUtils.changeDisplayLanguage(getBaseContext());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.activity_settings);
        }
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
