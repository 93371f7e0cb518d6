/*
 * Checks the suggestion history, opened on the Robolectric application, for skipped insertions,
 * substring queries and a dropped table.
 */
package com.android.mapsnmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsDatabaseTest {
    private final SuggestionsDatabase database = new SuggestionsDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void insertSkipsTextsThatLikeMatchAStoredOne_queryFindsSubstringsSorted() {
        database.insertSuggestion("cafe bar");
        database.insertSuggestion("cafe");
        database.insertSuggestion("CAFE BAR");
        database.insertSuggestion("bar");
        database.insertSuggestion("a bar");

        // Only "cafe bar" and "a bar" stay, since "cafe", "CAFE BAR" and "bar" each occur, case
        // aside, in "cafe bar". Sorted, "a bar" comes first, and "FE B" finds one row.
        Cursor all = database.getSuggestions("");
        assertEquals(2, all.getCount());
        all.moveToFirst();
        assertEquals("a bar", all.getString(all.getColumnIndex(SuggestionsDatabase.FIELD_SUGGESTION)));
        assertEquals(1, database.getSuggestions("FE B").getCount());
    }

    @Test
    public void deleteTableDropsTheHistory() {
        database.insertSuggestion("cafe");
        database.deleteTable();
        // getCount sits inside the lambda, so the error counts whether the query or the cursor
        // read raises it.
        assertThrows(SQLiteException.class, () -> database.getSuggestions("").getCount());
    }
}
