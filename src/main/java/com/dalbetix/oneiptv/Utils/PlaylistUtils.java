package com.dalbetix.oneiptv.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalbetix.oneiptv.Database.PlaylistSQLiteHelper;
import com.dalbetix.oneiptv.Models.Playlist;

import java.io.File;

import static android.content.Context.MODE_PRIVATE;

/**
 * Static helpers for the default playlist in PREF_PLAYLIST, name and link checks on the playlist
 * table, and M3U backups in PREF_BACKUP_M3U.
 */
public class PlaylistUtils {
    //Para obtener la playlist por defecto
    public static Playlist getDefaultPlaylist(Context context){
        SharedPreferences SP = context.getSharedPreferences("PREF_PLAYLIST", MODE_PRIVATE);

        String default_name     = SP.getString("PLAYLIST_DEFAULT_NAME", null);
        String default_link     = SP.getString("PLAYLIST_DEFAULT_LINK", null);
        Log.d("PlaylistUtils","Default: "+default_name+" | "+default_link);

        // A default exists only when both name and link are stored. If either is missing the
        // result is null, so the name and link getters can return null too.
        if(default_name != null && default_link != null){

            return new Playlist(default_name, default_link);

        }else{
            return null;
        }
    }

    //Obtener el nombre de la playlist por defecto
    public static String getDefaultPlaylistName(Context context){
        Playlist playlist = getDefaultPlaylist(context);

        return playlist != null ? playlist.getName() : null;
    }

    //Obtener el link de la playlist por defecto
    public static String getDefaultPlaylistLink(Context context){
        Playlist playlist = getDefaultPlaylist(context);

        return playlist != null ? playlist.getUrl() : null;
    }

    //Para establecer una Playlist a modo default
    public static void setDefaultPlaylist(String name, String url, Context context){
        SharedPreferences SP = context.getSharedPreferences("PREF_PLAYLIST",MODE_PRIVATE);
        SharedPreferences.Editor editor = SP.edit();
        editor.putString("PLAYLIST_DEFAULT_NAME",name);
        editor.putString("PLAYLIST_DEFAULT_LINK",url);
        Log.d("PlaylistUtils","Nuevo default: "+name+" | "+url);
        // The new values are visible at once to getDefaultPlaylist, while the disk write happens
        // in the background. A null name or url removes that key, so no default is returned.
        editor.apply();
    }

    //Para verificar si hay una o mas playlist con el mismo nombre
    public static boolean isAPlaylistWithTheSameName(PlaylistSQLiteHelper database, String name){
        boolean haveTheSameName = false;
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor data = db.rawQuery("SELECT * FROM playlist ORDER BY name ASC",null);
        while(data.moveToNext()){
            // Column 0 is read as the name by position. Matching is exact and case sensitive.
            String playlist_name    = data.getString(0);
            if(playlist_name.equals(name)){
                haveTheSameName = true;
            }
        }
        data.close();
        Log.d("PlaylistUtils","Que haya una playlist con el mismo nombre es: "+haveTheSameName);
        return haveTheSameName;
    }

    //Para verificar si hay uno o mas links iguales a la playlist
    public static boolean isAPlaylistWithTheSameURL(PlaylistSQLiteHelper database, String url){
        boolean haveTheSameURL = false;
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor data = db.rawQuery("SELECT * FROM playlist ORDER BY name ASC",null);
        while(data.moveToNext()){
            // Column 1 is read as the link by position.
            String playlist_link    = data.getString(1);
            if(playlist_link.equals(url)){
                haveTheSameURL = true;
            }
        }
        data.close();
        Log.d("PlaylistUtils","Que haya una playlist con el mismo link es: "+haveTheSameURL);
        return haveTheSameURL;
    }

    //Para saber si la Playlist viene de un archivo local
    public static boolean isThisALocalFile(String url){
        File file = new File(url);
        String path = file.getAbsolutePath();
        if(path.startsWith("/http")){
            return false;
        }else{
            return true;
        }
    }

    //Para eliminar todas las Playlist
    public static void removeAllPlaylist(Context context){
        //Borramos los datos de la playlist por defecto
        SharedPreferences SP = context.getSharedPreferences("PREF_PLAYLIST", MODE_PRIVATE);
        SharedPreferences.Editor editor = SP.edit();
        // The default is cleared along with the rows, so getDefaultPlaylist cannot return a
        // deleted playlist.
        editor.remove("PLAYLIST_DEFAULT_NAME");
        editor.remove("PLAYLIST_DEFAULT_LINK");
        editor.apply();

        PlaylistSQLiteHelper database = new PlaylistSQLiteHelper(context,"db_playlist",null, 1);
        SQLiteDatabase db = database.getWritableDatabase();
        db.delete("playlist", null, null);
        db.close();
        database.close();
    }

    //Para saber si la Playlist tiene Backup
    public static boolean hasThisPlaylistBackUp(String playlistLink, Context context){
        boolean hasBackUp = false;
        SharedPreferences SP = context.getSharedPreferences("PREF_BACKUP_M3U", MODE_PRIVATE);
        // Backups are keyed by the playlist's link.
        String backup = SP.getString(playlistLink, null);
        if(backup != null){
            hasBackUp = true;
        }
        return hasBackUp;
    }

    //Para obtener el Backup de la Playlist si tiene
    public static String getPlaylistBackUp(String playlistLink, Context context){
        SharedPreferences SP = context.getSharedPreferences("PREF_BACKUP_M3U", MODE_PRIVATE);
        String backup = SP.getString(playlistLink, null);
        if(backup != null){
            return backup;
        }else{
            return null;
        }
    }
}
