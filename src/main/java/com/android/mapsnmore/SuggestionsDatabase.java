/*
 * Keeps search suggestions in one SQLite table of an autoincrement id and a text column, opened
 * writable once in the constructor and held for the object's lifetime. getSuggestions returns a
 * cursor of substring matches sorted by text, which SearchAdapter reads through FIELD_SUGGESTION.
 * insertSuggestion reuses that query to skip any text already covered by a stored row.
 */
package com.android.mapsnmore;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SuggestionsDatabase
{
    private static final String DB_SUGGESTION = "SUGGESTION_DB";
    private static final String TABLE_SUGGESTION = "SUGGESTION_TB";
    private static final String FIELD_ID = "_id";
    static final String FIELD_SUGGESTION = "suggestion";
    private SQLiteDatabase db;

    private class Helper extends SQLiteOpenHelper
    {
        Helper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super(context, name, factory, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // The column is named _id because cursor adapters such as SearchAdapter's base class
            // require an _id column.
            db.execSQL("CREATE TABLE " + TABLE_SUGGESTION + " ("+FIELD_ID+" integer primary key autoincrement, "
                    + FIELD_SUGGESTION + " text);");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }
    }

    SuggestionsDatabase(Context context)
    {
        Helper helper = new Helper(context,DB_SUGGESTION,null,1);
        db = helper.getWritableDatabase();
    }

    void insertSuggestion(String suggestion)
    {
        ContentValues cv = new ContentValues();
        // The duplicate check is a LIKE substring match, so with "Helsinki Central" stored,
        // inserting "Helsinki" finds one row and is skipped; SQLite LIKE also ignores ASCII case.
        Cursor c = getSuggestions(suggestion);
        int count = c.getCount();
        c.close();
        if(count == 0)
        {
            cv.put(FIELD_SUGGESTION,suggestion);
            db.insert(TABLE_SUGGESTION,null, cv);
        }
    }

    Cursor getSuggestions(String input)
    {
        String[] from = new String[] {FIELD_ID,FIELD_SUGGESTION};

        String where = FIELD_SUGGESTION + " LIKE ?";
        // The input is wrapped in % wildcards for a contains-match; any % or _ inside the input
        // also acts as a wildcard.
        String[] whereArgs = new String[] {"%" + input + "%"};
        // Results are ordered by suggestion text, and the caller owns the returned cursor and must
        // close it.
        Cursor c = db.query(TABLE_SUGGESTION, from, where, whereArgs, null, null, FIELD_SUGGESTION);

        return c;
    }

    @SuppressLint("LongLogTag")
    public void deleteTable()
    {
        try
        {
            db.execSQL("DROP TABLE " + TABLE_SUGGESTION);
        }
        catch (Exception ex)
        {
            // Failures, for example when the table has already been dropped, are logged and not
            // rethrown.
            Log.e("Erro deleting table: " + TABLE_SUGGESTION, ex.toString());
        }
    }
}
