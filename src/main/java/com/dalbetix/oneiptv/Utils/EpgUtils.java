/*
 * Keeps the user's list of EPG sources as one JSON array in the private "epg" preferences file,
 * and offers the dialogs that add or edit those sources. Every change reads the whole list with
 * getArrayFromSharedPreferences, edits it in memory and writes it all back through
 * saveArrayToSharedPreferences. The dialogs build an Epg from a typed link, store it the same way,
 * and refresh the list screen when the given context is an EpgActivity.
 */
package com.dalbetix.oneiptv.Utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalbetix.oneiptv.EpgActivity;
import com.dalbetix.oneiptv.Models.Epg;
import com.dalbetix.oneiptv.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class EpgUtils {

    /**
     * Serializes the whole list with Gson under the "list" key. The previous value is replaced, so
     * callers must pass the complete list, not just the changed entries. apply() writes
     * asynchronously, but later reads through the same SharedPreferences already see the new
     * value.
     */
    private static void saveArrayToSharedPreferences(ArrayList<Epg> list, Context context){
        SharedPreferences prefs = context.getSharedPreferences("epg", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("list", gson.toJson(list));
        editor.apply();
    }


    /**
     * Returns null, not an empty list, when nothing has been stored yet, because Gson yields null
     * for a null JSON string. Callers that add or remove must handle that case.
     */
    public static ArrayList<Epg> getArrayFromSharedPreferences(Context context){
        SharedPreferences prefs = context.getSharedPreferences("epg", Context.MODE_PRIVATE);
        Gson gson = new Gson();

        String json = prefs.getString("list",null);

        Type type = new TypeToken<ArrayList<Epg>>(){}.getType();
        ArrayList<Epg> array = gson.fromJson(json, type);

        if (array != null){
            // Sorts by title with String.compareTo, so the order is case-sensitive: "Zeta" comes
            // before "alpha". Stored order is therefore never what callers see; appended entries
            // show up at their sorted place on the next read.
            Collections.sort(array, new Comparator<Epg>() {
                @Override
                public int compare(Epg o1, Epg o2) {
                    return o1.getTitle().compareTo(o2.getTitle());
                }
            });
        }
        return array;
    }

    /**
     * Appends without checking for duplicates. Callers that need uniqueness check first, for
     * example with isAEpgWithTheSamePath.
     */
    public static void addEpgSource(Epg toAdd, Context context){
        ArrayList<Epg> list = getArrayFromSharedPreferences(context);

        if (list == null){
            list = new ArrayList<>();
        }
        list.add(toAdd);
        saveArrayToSharedPreferences(list, context);
    }

    public static void removeEpgSource(Epg epg, Context context) {
        ArrayList<Epg> epgArray = getArrayFromSharedPreferences(context);

        if (epgArray == null) {
            epgArray = new ArrayList<>();
        }

        String title = epg.getTitle();
        String link = epg.getLink();

        int position = -1;

        // Matches on both title and link, and removes only the first match. A source with the same
        // link but a different title is left in place.
        for (int i = 0; i < epgArray.size(); i++) {
            Epg currentEpg = epgArray.get(i);

            if (currentEpg.getTitle().equals(title) && currentEpg.getLink().equals(link)) {
                position = i;
                break;
            }
        }

        if (position != -1) {
            epgArray.remove(position);
        }

        // The list is written back even when nothing matched. On an empty store this saves an
        // empty JSON array.
        saveArrayToSharedPreferences(epgArray, context);
    }

    /**
     * Compares links only, exactly and case-sensitively, without normalizing them through
     * GeneralUtils.buildURLfromString. Returns false when nothing is stored.
     */
    public static boolean isAEpgWithTheSamePath(Epg epg, Context context){
        ArrayList<Epg> epgArray = getArrayFromSharedPreferences(context);

        boolean isAEpgWithTheSamePath = false;

        if (epgArray == null) {
            return false;
        }

        for (Epg currentEpg:epgArray) {
            if (currentEpg.getLink().equals(epg.getLink())){
                isAEpgWithTheSamePath = true;
            }
        }
        return isAEpgWithTheSamePath;
    }

    public static void removeAllEpgSources(Context context){
        SharedPreferences prefs = context.getSharedPreferences("epg", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        // Clears every key in the "epg" file, not just "list", so the next read returns null.
        editor.clear();
        editor.apply();

        if (context instanceof EpgActivity){
            ((EpgActivity) context).reloadAdapter();
        }
    }

    /**
     * Removes the first stored entry with the same title and link, then appends the given object.
     * This replaces the stored copy with the caller's current field values, such as its active
     * flag. If no entry matched, the net effect is a plain add.
     */
    public static void refreshActiveEpgSource(Epg epg, Context context){

        //Comienzo eliminándolo de la preferencias
        removeEpgSource(epg, context);

        //Una vez hecho eso lo vuelvo a agregar
        addEpgSource(epg, context);

    }

    /**
     * The dialog is only built here. The caller must show() it, and the positive button does all
     * of the saving.
     */
    public static AlertDialog addEpgSourceDialog(final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, GeneralUtils.getAlertDialogThemeFromSettings(context)));

        LayoutInflater inflater = LayoutInflater.from(context);
        View inflateView = inflater.inflate(R.layout.dialog_add_epg, null);
        builder.setView(inflateView);
        builder.setTitle("Add a EPG source");

        final EditText edLink = inflateView.findViewById(R.id.etDialogLinkEpgSource);

        // Add action buttons
        builder.setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        //Guardo la información en las preferencias
                        Log.d("EpgSourceDialog", "Positivo!");

                        String link = edLink.getText().toString();

                        // Empty input closes the dialog and saves nothing.
                        if (link.length() > 0) {

                            link = GeneralUtils.buildURLfromString(link);

                            String title = link;
                            title = title.substring(title.lastIndexOf("/") + 1);

                            if (title.contains(".")) {
                                title = title.substring(0, title.indexOf("."));
                            }

                            if (title.trim().length() == 0) {
                                title = "EPG";
                            }

                            Epg epg = new Epg();
                            epg.setTitle(title);
                            epg.setLink(link);
                            // New sources start active, and no duplicate-link check is made here.
                            epg.setActive(true);

                            addEpgSource(epg, context);

                            if (context instanceof EpgActivity) {
                                ((EpgActivity) context).reloadAdapter();
                            }

                        }

                    }
                }
        );

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("EpgSourceDialog", "Negativo!");
                    }
                }

        );

        return builder.create();
    }

    /**
     * Reuses the add layout and prefills it with the item's current link. A change is saved as
     * remove-then-add, so the edited source ends up sorted by its new title.
     */
    public static AlertDialog editEpgSourceDialog(final Context context, final Epg item) {

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, GeneralUtils.getAlertDialogThemeFromSettings(context)));

        LayoutInflater inflater = LayoutInflater.from(context);
        View inflateView = inflater.inflate(R.layout.dialog_add_epg, null);
        builder.setView(inflateView);
        builder.setTitle("Add a EPG source");

        final EditText edLink = inflateView.findViewById(R.id.etDialogLinkEpgSource);
        edLink.setText(item.getLink());

        // Add action buttons
        builder.setPositiveButton(R.string.dialog_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        //Guardo la información en las preferencias
                        Log.d("EpgSourceDialog", "Positivo!");

                        String link = edLink.getText().toString();

                        if (link.length() > 0 && !link.equals(item.getLink())) {

                            link = GeneralUtils.buildURLfromString(link);

                            String title = link;
                            title = title.substring(title.lastIndexOf("/") + 1);

                            if (title.contains(".")) {
                                title = title.substring(0, title.indexOf("."));
                            }

                            if (title.trim().length() == 0) {
                                title = "EPG";
                            }

                            Epg epg = new Epg();
                            epg.setTitle(title);
                            epg.setLink(link);
                            // The title and link are recomputed from the new input, but the active
                            // flag is carried over from the old item.
                            epg.setActive(item.isActive());

                            // The old item is removed before the new one is added, because removal
                            // matches by the old title and link. Doing it in the other order could
                            // delete nothing or the wrong entry.
                            removeEpgSource(item, context);

                            addEpgSource(epg, context);

                            if (context instanceof EpgActivity) {
                                ((EpgActivity) context).reloadAdapter();
                            }

                        }

                    }
                }
        );

        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Log.d("EpgSourceDialog", "Negativo!");
                    }
                }

        );

        return builder.create();
    }
}
