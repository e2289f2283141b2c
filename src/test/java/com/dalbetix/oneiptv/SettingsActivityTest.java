/*
 * Checks the settings screen, a preference list driven as a user would drive it. tap finds a row
 * by key and clicks it, and confirm also presses the positive button of the dialog that opens.
 * restarted checks that a change finished the screen and started it again, then starts the new
 * one. Results are read from the default shared preferences, the playlist database and the EPG
 * store.
 */
package com.dalbetix.oneiptv;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.ListView;

import com.dalbetix.oneiptv.Database.PlaylistSQLiteHelper;
import com.dalbetix.oneiptv.Utils.EpgUtils;
import com.dalbetix.oneiptv.Utils.PlaylistUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.dalbetix.oneiptv.TestUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The default shared preferences, where the screen stores its entries.
     */
    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    static SettingsActivity start(Intent intent) {
        // The intent is null on a first start; restarted passes the one the old screen started.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the entry with that key, as a user taps its row. */
    static void tap(SettingsActivity activity, String key) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            // Every row with a matching key is clicked, each with a null view and its position as
            // id.
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
    }

    static SettingsActivity restarted(SettingsActivity activity) {
        // Both a finishing screen and a new start of the same screen are required.
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        return start(next);
    }

    static void confirm(SettingsActivity activity, String key) {
        tap(activity, key);
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void choosingSpanishRestartsTheScreenInSpanish() {
        SettingsActivity activity = start(null);
        tap(activity, "language");
        // Item 2 of the language dialog is expected to store "es".
        shadowOf((AlertDialog) latestDialog()).clickOnItem(2);
        idle();

        SettingsActivity spanish = restarted(activity);
        assertEquals("es", settings.getString("language", null));
        assertEquals("Ajustes", spanish.getSupportActionBar().getTitle());
        // The restarted screen shows its title and first entry in Spanish.
        assertEquals("Idioma", ((Preference) ((ListView) spanish.findViewById(android.R.id.list)).getItemAtPosition(0)).getTitle());
    }

    @Test
    public void nightThemeRestartsTheScreenDark() {
        SettingsActivity activity = start(null);
        tap(activity, "night_theme");
        // A single tap sets the value to true and stores it at once.
        assertTrue(settings.getBoolean("night_theme", false));
        // The restarted screen must use the dark theme.
        assertEquals((Integer) R.style.AppTheme_Dark, shadowOf(restarted(activity)).callGetThemeResId());
    }

    @Test
    public void deletesAllPlaylistsAndAllEpgSourcesOnceConfirmed() {
        SettingsActivity activity = start(null);
        ContentValues values = new ContentValues();
        values.put("name", "Alpha");
        values.put("url", "http://alpha.example.com/list.m3u");
        // A playlist row, a default and an active EPG source are seeded directly, so the deletes
        // have something to clear.
        PlaylistSQLiteHelper database = new PlaylistSQLiteHelper(activity, "db_playlist", null, 1);
        database.getWritableDatabase().insert("playlist", null, values);
        PlaylistUtils.setDefaultPlaylist("Alpha", "http://alpha.example.com/list.m3u", activity);
        EpgChannelActivityTest.addSource("http://epg.example.com/guide.xml", true);

        // Deleting playlists empties the table and clears the default.
        confirm(activity, "delete_playlists");
        assertEquals(0, DatabaseUtils.queryNumEntries(database.getReadableDatabase(), "playlist"));
        assertNull(PlaylistUtils.getDefaultPlaylist(activity));
        database.close();

        confirm(activity, "delete_epgs");
        // Once the EPG sources are deleted, getArrayFromSharedPreferences returns null.
        assertNull(EpgUtils.getArrayFromSharedPreferences(activity));
    }

    @Test
    public void restoreClearsWhatWasSet() {
        // Applied before the screen starts so it shows these values.
        settings.edit().putBoolean("night_theme", true).putBoolean("channel_numbers", false).putString("language", "es").apply();
        SettingsActivity activity = start(null);
        // Restore is tapped with no confirmation dialog; after the restart night theme is expected
        // off, channel numbers on and the language "default".
        tap(activity, "restore_settings");
        restarted(activity);
        assertEquals(false, settings.getBoolean("night_theme", true));
        assertEquals(true, settings.getBoolean("channel_numbers", false));
        assertEquals("default", settings.getString("language", null));
    }
}
