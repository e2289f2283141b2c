/*
 * Applies the user's chosen display language to a Context's resources and builds confirmation
 * dialogs that wipe stored data. changeDisplayLanguage reads the "language" key from the default
 * shared preferences, falling back to "default", and passes it to changeLanguage. changeLanguage
 * turns "default" into the system language and rewrites the configuration only when the language
 * actually changes. getCurrentLanguageText maps the same stored value to its label through two
 * parallel resource arrays. Both dialogs take their theme from settings and act only on the
 * positive button.
 */
package com.dalbetix.oneiptv.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.dalbetix.oneiptv.R;

import java.util.Locale;

public class PreferenceUtils {
    public static void changeLanguage(String language_of_preferences, Context context){
        Configuration config = context.getResources().getConfiguration();
        String language = language_of_preferences;

        // "default" is replaced by the language of the system-wide resources, which undoes an
        // earlier override; for example, a device set to Spanish yields "es".
        if(language_of_preferences != null && language_of_preferences.equals("default")){
            Log.d("PreferenceUtils","Reestableciendo al idioma por defecto");
            //Para devolverle al idioma predeterminado del sistema
            language = Resources.getSystem().getConfiguration().locale.getLanguage();
        }

        // An empty language, or one equal to the current locale's language, leaves the
        // configuration untouched and skips a needless update.
        if ("".equals(language) || config.locale.getLanguage().equals(language)){
            Log.d("PreferenceUtils","Manteniendo el mismo idioma");
        }else{
            Log.d("PreferenceUtils","Nuevo idioma seleccionado: "+language);
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            // The configuration is copied before its locale is set, so the object returned by
            // getConfiguration is not changed directly. Locale.setDefault above also changes the
            // JVM-wide default, not just this context's resources.
            config = new Configuration(config);
            config.locale = locale;
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }

    public static void changeDisplayLanguage(Context context)
    {
        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(context);
        String language = SP.getString("language", "default");
        changeLanguage(language,context);
    }

    public static String getCurrentLanguageText(Context context){
        SharedPreferences SP    = PreferenceManager.getDefaultSharedPreferences(context);
        String current_value    = SP.getString("language", "default");
        String[] entries        = context.getResources().getStringArray(R.array.pref_language_list);
        String[] entries_values = context.getResources().getStringArray(R.array.pref_language_list_values);

        // Stays -1 when the stored value matches no entry value, and then the fixed text "Default"
        // is returned instead of a label from the resources. If a value appears more than once,
        // the last match wins.
        int indexOfEntry = -1;

        for(int i = 0; i < entries_values.length; i++)
        {
            String entry_value = entries_values[i];
            if(entry_value.equals(current_value)){
                indexOfEntry = i;
            }
        }

        // Both arrays must line up by index, so that entries[i] is the label for
        // entries_values[i].
        return indexOfEntry != -1 ? entries[indexOfEntry] : "Default";
    }

    public static AlertDialog createDeletePlaylistsDialog(final Context context){
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, GeneralUtils.getAlertDialogThemeFromSettings(context)));

        dialog.setTitle(R.string.pref_remove_playlists);
        dialog.setMessage(R.string.dialog_remove_playlists_message);
        dialog.setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                PlaylistUtils.removeAllPlaylist(context);
            }
        });
        // A null listener means cancel only closes the dialog and deletes nothing.
        dialog.setNegativeButton(R.string.dialog_cancel, null);

        return dialog.create();
    }

    public static AlertDialog createDeleteEPGsDialog(final Context context){
        AlertDialog.Builder dialog = new AlertDialog.Builder(new ContextThemeWrapper(context, GeneralUtils.getAlertDialogThemeFromSettings(context)));

        dialog.setTitle(R.string.pref_remove_epgs);
        dialog.setMessage(R.string.dialog_remove_epgs_message);
        dialog.setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EpgUtils.removeAllEpgSources(context);
            }
        });
        dialog.setNegativeButton(R.string.dialog_cancel, null);

        return dialog.create();
    }

}
