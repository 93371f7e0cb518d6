/*
 * Adapts the search suggestion cursor, turning a chosen row into the text of its suggestion column
 * instead of the cursor's default string form, found by column name rather than position.
 */
package com.android.mapsnmore;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

public class SearchAdapter extends SimpleCursorAdapter
{
    SearchAdapter(Context mContext, int mLayout, Cursor mCursor, String[] mFrom,
                  int[] mTo, int flags)
    {
        super(mContext,mLayout,mCursor,mFrom,mTo,flags);
    }

    @Override
    public CharSequence convertToString(Cursor cursor)
    {
        int IndexColumnSuggestion = cursor.getColumnIndex(SuggestionsDatabase.FIELD_SUGGESTION);
        return cursor.getString(IndexColumnSuggestion);
    }
}
