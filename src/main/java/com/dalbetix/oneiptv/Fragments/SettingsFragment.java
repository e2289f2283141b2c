/*
 * Settings screen built from the settings XML, with defaults filled in and the current language
 * shown as the language summary. Choosing a different language saves it, applies it through
 * PreferenceUtils and restarts SettingsActivity. Taps on other preferences are dispatched by key
 * to clear Glide's disk cache, restart for the night theme, reset every preference or open
 * dialogs. Preferences are read and written in the default SharedPreferences through the
 * application context.
 */
package com.dalbetix.oneiptv.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.dalbetix.oneiptv.R;
import com.dalbetix.oneiptv.SettingsActivity;
import com.dalbetix.oneiptv.Utils.GeneralUtils;
import com.dalbetix.oneiptv.Utils.PreferenceUtils;

public class SettingsFragment extends PreferenceFragment {

    Context context;
    String currentLanguage;
    String TAG= "SettingsFragment";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
        // The application context is kept so preference and Glide calls do not hold on to the
        // activity.
        context = getActivity().getApplicationContext();
        // With readAgain false, XML defaults are written only if they have not been applied
        // before, and values the user has set are kept.
        PreferenceManager.setDefaultValues(context,R.xml.settings,false);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The value at creation time, compared with later choices; "default" is used when no
        // language has been saved.
        currentLanguage = preferences.getString("language","default");

        Preference preference = findPreference("language");

        if (preference!=null){
            preference.setSummary(PreferenceUtils.getCurrentLanguageText(getActivity().getApplicationContext()));

            preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    String newLanguage = newValue.toString();
                    editor.putString("language",newLanguage);
                    Log.d(TAG,"currentLanguage: "+ currentLanguage);
                    Log.d(TAG,"newLanguage: "+ newLanguage);
                    // apply writes asynchronously; returning true below also lets the preference
                    // store newValue itself.
                    editor.apply();

                    // Picking the same language again only saves it; a restart happens only on a
                    // real change, and the new activity reads the language again.
                    if (!newLanguage.equals(currentLanguage)){
                        PreferenceUtils.changeLanguage(newLanguage,getActivity().getBaseContext());
                        startActivity(new Intent(getActivity(), SettingsActivity.class));
                        getActivity().finish();
                    }
                    return true;
                }
            });
        }

    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        switch (preference.getKey()) {
            case "clear_images":
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // This method must be called on a background thread.
                        Glide.get(context).clearDiskCache();
                    }
                });
                return true;
            case "language":
                Log.d(TAG,"Language default: "+currentLanguage);
                return true;
            case "night_theme":
                // Recreates SettingsActivity so the screen is built again with the changed night
                // theme value.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                getActivity().finish();
                return true;
            case "restore_settings":
                restoreSettings();
                return true;
            case "delete_playlists":
                // Confirmation dialogs; the deletion itself is done by the dialogs PreferenceUtils
                // builds.
                PreferenceUtils.createDeletePlaylistsDialog(getActivity()).show();
                return true;
            case "delete_epgs":
                PreferenceUtils.createDeleteEPGsDialog(getActivity()).show();
                return true;
            case "about":
                GeneralUtils.createAboutDialog(getActivity()).show();
                return true;
            default:
                // false leaves taps on any other key to the framework's default handling.
                return false;
        }
    }

    public void restoreSettings(){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Removes every key in the default preferences, not only those on this screen, including
        // the saved language.
        editor.clear();
        editor.apply();
        // Restarting reloads the screen so the summaries and XML defaults reflect the cleared
        // values.
        startActivity(new Intent(getActivity(), SettingsActivity.class));
        getActivity().finish();
    }
}
