/*
 * Gathers shared helpers: preference keys and SQL for the playlist table, reading text from a URL,
 * a file or a stream, and storing the main list's view type. It also covers grid sizing, runtime
 * permission checks, resolving a content Uri to a file path, picking themes from the "night_theme"
 * setting, the About dialog and normalizing typed URLs. The methods are independent statics; the
 * ones that touch settings read fresh SharedPreferences on each call.
 */
package com.dalbetix.oneiptv.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import com.dalbetix.oneiptv.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GeneralUtils {

    public static final String PREF_PLAYLIST = "PREF_PLAYLIST";
    public static final String PREF_PLAYLIST_DEFAULT_NAME = "PLAYLIST_DEFAULT_NAME";
    public static final String PREF_PLAYLIST_DEFAULT_LINK = "PLAYLIST_DEFAULT_LINK";

    /**
     * This name serves as both the preferences file name and the key inside it in
     * getMainListViewType and setMainListViewType.
     */
    public static final String PREF_MAIN_LIST_VIEW = "PREF_VIEW";
    /**
     * Stored view-type values; list is the default when nothing is saved.
     */
    public static final int PREF_MAIN_LIST_VIEW_LIST = 0;
    public static final int PREF_MAIN_LIST_VIEW_GRID = 1;

    public static final String PREF_ADS = "PREF_ADS";
    public static final String PREF_ADS_INTERSTITIAL_CONT = "PREF_ADS_INTERSTITIAL_CONT";

    public static final String PREF_BACKUP_M3U = "PREF_BACKUP_M3U";

    public static final String DATABASE_PLAYLIST_NAME = "db_playlist";
    public static final String TABLE_PLAYLIST = "playlist";

    public static final String KEY_NAME = "name";
    public static final String KEY_URL = "url";

    /**
     * Builds "CREATE TABLE playlist(name TEXT,url TEXT);" from TABLE_PLAYLIST.
     */
    public static final String CREATE_TABLE_PLAYLIST = "CREATE TABLE " + TABLE_PLAYLIST + "("
            + KEY_NAME + " TEXT,"
            + KEY_URL + " TEXT);";

    /**
     * Returns the response body with every line ending normalized to '\n'. Timeouts and I/O
     * failures propagate as IOException.
     */
    public static String getHtmlFromUrl(String urlPath) throws IOException {

        URL url = new URL(urlPath);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();

        // Timeouts are in milliseconds: 5 s to connect and 10 s per read.
        urlConnection.setConnectTimeout(5000);
        urlConnection.setReadTimeout(10000);

        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.connect();

        // HttpURLConnection does not follow redirects that switch protocol, so a 301 or 302 can
        // still reach this point. The call is then retried with the first "http" in the string
        // replaced by "https".
        if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM || urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP) {
            return getHtmlFromUrl(urlPath.replaceFirst("http", "https"));
        } else {
            InputStream in = urlConnection.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            // Reads with the platform default charset; each line gets a '\n', including the last.
            while ((line = reader.readLine()) != null) {
                total.append(line).append('\n');
            }
            in.close();
            return total.toString();
        }
    }

    /**
     * Returns null instead of throwing when the file cannot be opened or read, because every
     * exception is caught and only logged. The existence check above only logs and does not change
     * the outcome.
     */
    public static String getStringFromFile(String filePath) throws Exception {

        File fl = new File(filePath);
        Log.d("GeneralUtils", "filePath:" + fl.getAbsolutePath());

        if (fl.exists()) {
            Log.d("GeneralUtils", "File exists!");
        } else {
            Log.d("GeneralUtils", "File doesn't exist!");
        }

        String str = null;

        try {
            FileInputStream fin = new FileInputStream(fl);
            str = convertStreamToString(fin);
            //Make sure you close all streams.
            fin.close();
        } catch (Exception e) {
            Log.d("GeneralUtils", e.getCause() + "\n" + e.getLocalizedMessage());
        }

        // The whole file content goes to the debug log.
        Log.d("GeneralUtils", "String: " + str);

        return str;
    }

    /**
     * Joins lines with '\n', so "\r\n" input comes out as "\n". Any non-empty result ends in '\n',
     * and an empty stream gives "".
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        // Closing the reader also closes the given stream.
        reader.close();
        return sb.toString();
    }

    public static boolean checkIfFileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    public static int getMainListViewType(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_MAIN_LIST_VIEW, context.MODE_PRIVATE);
        int view_type = prefs.getInt(PREF_MAIN_LIST_VIEW, PREF_MAIN_LIST_VIEW_LIST);
        Log.d("ViewType", "Default: " + view_type);
        return view_type;
    }

    public static void setMainListViewType(Context context, int view_type) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_MAIN_LIST_VIEW, context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_MAIN_LIST_VIEW, view_type);
        Log.d("ViewType", "Nuevo default: " + view_type);
        editor.apply();
    }

    /**
     * Divides the screen width in dp by the column width in dp and truncates the result. For
     * example, 1080 px at density 3.0 gives 360 dp; with a width of 120 that makes 3 columns. A
     * column_width of 0 makes the float division infinite, which the int cast turns into
     * Integer.MAX_VALUE.
     */
    public static int calculateNoOfColumns(Context context, int column_width) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = (displayMetrics.widthPixels / displayMetrics.density);
        int noOfColumns = (int) (dpWidth / column_width);
        return noOfColumns;
    }

    public static boolean checkIfAlreadyHavePermission(Context context, String permission) {
        int result;

        // Runtime permissions exist from API 23 (M). Below that, this method always reports the
        // permission as granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = ContextCompat.checkSelfPermission(context, permission);
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * The request code 101 is passed back to the activity's onRequestPermissionsResult to identify
     * this request.
     */
    public static void requestForSpecificPermission(Activity activity, String permission) {
        //And finally ask for the permission
        ActivityCompat.requestPermissions(activity, new String[]{permission}, 101);
    }

    /**
     * Reads the DATA column from the first row only. Returns null when the query gives no cursor
     * or no rows.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {

        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        String path = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }

    /**
     * Must run before the activity inflates its views, or the theme will not apply to them. Night
     * mode is off unless "night_theme" is set.
     */
    public static void setThemeFromSettings(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean night_theme = sharedPrefs.getBoolean("night_theme", false);
        Log.d("GeneralUtils", "night_theme: " + night_theme);

        if (night_theme) {
            context.setTheme(R.style.AppTheme_Dark);
        } else {
            context.setTheme(R.style.AppTheme);
        }
    }

    public static void setThemeFromSettingsNoActionBar(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean night_theme = sharedPrefs.getBoolean("night_theme", false);
        Log.d("GeneralUtils", "night_theme: " + night_theme);

        if (night_theme) {
            context.setTheme(R.style.AppTheme_Dark_NoActionBar);
        } else {
            context.setTheme(R.style.AppTheme_NoActionBar);
        }
    }

    /**
     * Returns a style resource id for ContextThemeWrapper. Light mode falls back to the app theme
     * itself.
     */
    public static int getAlertDialogThemeFromSettings(Context context) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        boolean night_theme = sharedPrefs.getBoolean("night_theme", false);
        Log.d("GeneralUtils", "night_theme: " + night_theme);

        int themeId;

        if (night_theme) {
            themeId = R.style.AlertDialogCustom;
        } else {
            themeId = R.style.AppTheme;
        }

        return themeId;
    }

    public static AlertDialog createAboutDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, getAlertDialogThemeFromSettings(context)));
        LayoutInflater inflater = LayoutInflater.from(context);

        builder.setCancelable(true);
        builder.setTitle(R.string.pref_about);
        builder.setView(inflater.inflate(R.layout.dialog_about, null))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        return builder.create();
    }

    public static String buildURLfromString(String urlString) {

        if (!(urlString.startsWith("http://") || urlString.startsWith("https://"))) {
            urlString = "http://" + urlString;
        }

        //Si este url no contiene ningún "." agrego un ".com/" al final
        if (!urlString.contains(".")) {
            urlString += ".com/";
        }

        return urlString;
    }

}
