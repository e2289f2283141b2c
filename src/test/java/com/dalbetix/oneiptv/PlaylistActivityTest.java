/*
 * Checks the playlist manager under Robolectric by driving its add dialog, its rows and each row's
 * bottom sheet. Results are read back from the screen through rows and from the db_playlist
 * database through saved. add opens the add dialog from the menu and fills it with
 * fillPlaylistDialog, which also fills the edit dialog, and refusals are reported as toasts. The
 * list shows a "Current playlist" header, the default playlist or an empty row, an "Other
 * playlists" header, and then the rest. The local-file test grants storage permission and answers
 * the file picker through FilesProvider.
 */
package com.dalbetix.oneiptv;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalbetix.oneiptv.Database.PlaylistSQLiteHelper;
import com.dalbetix.oneiptv.Utils.PlaylistUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.dalbetix.oneiptv.TestUtils.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    /**
     * A new activity for each test, as JUnit makes a new instance of the class per test.
     */
    PlaylistActivity activity = Robolectric.setupActivity(PlaylistActivity.class);

    void fillPlaylistDialog(String name, String link) {
        // The latest dialog is the one the menu or sheet just opened; its positive button submits
        // both fields.
        AlertDialog dialog = (AlertDialog) latestDialog();
        ((EditText) dialog.findViewById(R.id.etDialogPlaylistName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etDialogPlaylistLink)).setText(link);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    void add(String name, String link) {
        // Cleared first, so the latest toast can only come from this add.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_add_playlist);
        fillPlaylistDialog(name, link);
    }

    /** The saved playlists, as "name | url", by name. */
    List<String> saved() {
        // Reads the database directly, by name "db_playlist" and version 1, ordered by name, so
        // the check does not rely on the screen; the cursor and helper are closed each time.
        PlaylistSQLiteHelper database = new PlaylistSQLiteHelper(activity, "db_playlist", null, 1);
        Cursor data = database.getReadableDatabase().rawQuery("SELECT name, url FROM playlist ORDER BY name", null);
        List<String> rows = new ArrayList<>();
        while (data.moveToNext()) {
            rows.add(data.getString(0) + " | " + data.getString(1));
        }
        data.close();
        database.close();
        return rows;
    }

    /** The text of each row on screen: headers and playlist names. */
    List<String> rows() {
        RecyclerView list = activity.findViewById(R.id.rvPlaylist);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView name = row.findViewById(R.id.tvItemPlaylistName);
            // Rows with no name view are taken to be headers and read from their title view.
            rows.add((name != null ? name : (TextView) row.findViewById(R.id.tvItemPlaylistTitle)).getText().toString());
        }
        return rows;
    }

    void openSheetAndTap(int row, int sheetItem) {
        // The row's menu icon opens the sheet, which is then the latest dialog, and the sheet item
        // is tapped in it.
        click(row((RecyclerView) activity.findViewById(R.id.rvPlaylist), row).findViewById(R.id.ivMenuItemPlaylist));
        click(latestDialog().findViewById(sheetItem));
    }

    @Test
    public void addsPlaylistsRefusingAnEmptyFieldAndANameOrLinkAlreadySaved() {
        add("Alpha", "alpha.example.com/list.m3u");
        add("Alpha", "http://other.example.com/list.m3u");
        assertEquals(activity.getString(R.string.playlist_same_name), ShadowToast.getTextOfLatestToast());
        // This link is the one stored for Alpha, so Beta is refused for it.
        add("Beta", "http://alpha.example.com/list.m3u");
        assertEquals(activity.getString(R.string.playlist_same_url), ShadowToast.getTextOfLatestToast());
        // An empty field is refused with its own message.
        add("Beta", "");
        assertEquals(activity.getString(R.string.playlist_empty_field), ShadowToast.getTextOfLatestToast());
        add("Beta", "http://beta.example.com/list.m3u");

        assertEquals(Arrays.asList("Alpha | http://alpha.example.com/list.m3u", "Beta | http://beta.example.com/list.m3u"), saved());
        // No default yet, so the row under "Current playlist" is empty.
        assertEquals(Arrays.asList("Current playlist", "", "Other playlists", "Alpha", "Beta"), rows());
    }

    @Test
    public void showsTheDefaultFirstAndATapMakesAnotherTheDefaultAndGoesBack() {
        add("Alpha", "http://alpha.example.com/list.m3u");
        add("Beta", "http://beta.example.com/list.m3u");
        PlaylistUtils.setDefaultPlaylist("Beta", "http://beta.example.com/list.m3u", activity);
        // The default is set outside the activity, so the list has to be reloaded to show it.
        activity.reloadAdapter();
        assertEquals(Arrays.asList("Current playlist", "Beta", "Other playlists", "Alpha"), rows());

        // Position 3 is Alpha: a tap makes it the default and closes the screen.
        clickRow((RecyclerView) activity.findViewById(R.id.rvPlaylist), 3);
        assertEquals("Alpha", PlaylistUtils.getDefaultPlaylistName(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theBottomSheetPlaysEditsAndDeletes() {
        add("Alpha", "http://alpha.example.com/list.m3u");
        add("Beta", "http://beta.example.com/list.m3u");

        // The first sheet item makes Alpha the default without closing the screen, and Alpha moves
        // under the "Current playlist" header.
        openSheetAndTap(3, R.id.linearSheetPlaylistItem1);
        assertEquals("Alpha", PlaylistUtils.getDefaultPlaylistName(activity));
        assertEquals(Arrays.asList("Current playlist", "Alpha", "Other playlists", "Beta"), rows());

        // Row 1 is now Alpha; editing it through the second sheet item renames its database row
        // and also moves the default link.
        openSheetAndTap(1, R.id.linearSheetPlaylistItem2);
        fillPlaylistDialog("Gamma", "http://gamma.example.com/list.m3u");
        assertEquals(Arrays.asList("Beta | http://beta.example.com/list.m3u", "Gamma | http://gamma.example.com/list.m3u"), saved());
        assertEquals("http://gamma.example.com/list.m3u", PlaylistUtils.getDefaultPlaylistLink(activity));

        // A long press opens the same sheet; deleting the default playlist clears the default and
        // keeps the screen open.
        longPress(row((RecyclerView) activity.findViewById(R.id.rvPlaylist), 1));
        click(latestDialog().findViewById(R.id.linearSheetPlaylistItem3));
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("Beta | http://beta.example.com/list.m3u"), saved());
        assertNull(PlaylistUtils.getDefaultPlaylist(activity));
        assertEquals(Arrays.asList("Current playlist", "", "Other playlists", "Beta"), rows());
    }

    /** Answers the picker's content URI with the file's path, as the media store does. */
    public static class FilesProvider extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // One DATA column holding a path with a space, whatever the URI; the saved name is
            // expected to be the file name taken from it.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/sdcard/Download/my list.m3u"});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void addsALocalFileOnceReadingIsAllowed() {
        Robolectric.setupContentProvider(FilesProvider.class, "files");
        shadowOf(activity).clickMenuItem(R.id.menu_add_file);
        // The menu asks for permission to read storage, with code 101, before any picker opens.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // Robolectric does not answer permission requests, so the grant is recorded and the
        // callback is made by hand.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(101, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

        // The picker result carries only the content URI; the path comes from FilesProvider.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://files/1")));
        assertEquals(Arrays.asList("my list.m3u | /sdcard/Download/my list.m3u"), saved());
    }
}
