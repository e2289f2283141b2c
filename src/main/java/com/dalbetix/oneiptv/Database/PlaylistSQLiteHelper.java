/*
 * Creates and upgrades a SQLite database with one playlist table of name and url text columns. Any
 * version change drops the table and builds it again, so every saved playlist is lost on upgrade.
 */
package com.dalbetix.oneiptv.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlaylistSQLiteHelper extends SQLiteOpenHelper{

    public PlaylistSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    //Called when the database is created for the first time
    @Override
    public void onCreate(SQLiteDatabase db) {
        // There is no key or unique constraint, so the same name or url can be stored more than
        // once.
        String create ="CREATE TABLE playlist(name TEXT,url TEXT);";
        db.execSQL(create);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops without migrating rows, then rebuilds the empty schema through onCreate.
        db.execSQL("DROP TABLE IF EXISTS playlist");
        onCreate(db);
    }
}
