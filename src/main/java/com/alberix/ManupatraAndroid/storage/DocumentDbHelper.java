/*
 * Stores documents for offline reading in a single SQLite table, with one row per document title.
 * saveDocument inserts a SavedDocument's fields, deleteDocument removes rows matching a user and a
 * title, and loadAllDocuments reads every row back into SavedDocument objects. onCreate builds the
 * table and onUpgrade rebuilds it when the schema version changes. Column names live in static
 * fields, so the create statement, the inserts and the queries all use the same strings.
 */
package com.alberix.ManupatraAndroid.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;

public class DocumentDbHelper extends SQLiteOpenHelper {
    private static String databaseName = "ManupatraDocument.db";
    private static String tableName = "Documents";
    private static String rowIdColumn = "row_id";
    private static String userIdColumn = "user_id";
    private static String docIdColumn = "doc_id";
    private static String searchTypeColumn = "search_type";
    private static String docTitleColumn = "doc_title";
    private static String onlineDocKeyColumn = "online_doc_key";
    private static String docContentColumn = "doc_content";
    /**
     * Static and reassigned on each constructor call, so the save toast uses the context of the
     * most recently created helper.
     */
    private static Context context;

    public DocumentDbHelper(Context context) {
        // Schema version 1; raising this number makes SQLiteOpenHelper call onUpgrade on existing
        // installs.
        super(context, databaseName, null, 1);
        this.context = context;
    }

    public void saveDocument(SavedDocument savedDocument) {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put(userIdColumn, savedDocument.getUserId());
        values.put(docIdColumn, savedDocument.getDocId());
        values.put(docTitleColumn, savedDocument.getDocTitle());
        values.put(onlineDocKeyColumn, savedDocument.getOnlineDocKey());
        values.put(docContentColumn, savedDocument.getDocContent());
        values.put(searchTypeColumn, savedDocument.getSearchType());
        try {
            // doc_title is declared UNIQUE ON CONFLICT REPLACE, so saving a title that is already
            // stored replaces that row instead of throwing, even when the row belonged to another
            // user id. Other failures are logged and skip the toast.
            sqLiteDatabase.insertOrThrow(tableName, null, values);
            Toast.makeText(context, "Document saved successfully !", Toast.LENGTH_SHORT).show();
        } catch (SQLException e) {
            Log.e("error in adding Doc", "" + e);
        }

        sqLiteDatabase.close();
    }

    public boolean deleteDocument(String userId, String docTitle) {
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        // Both conditions must match, so a title saved under a different user id is not removed.
        // Returns true when at least one row was deleted.
        int deletedRows = sqLiteDatabase.delete(tableName, "" + userIdColumn + "=? and " + docTitleColumn + "=?", new String[]{userId, docTitle});
        return deletedRows > 0;
    }

    public ArrayList<SavedDocument> loadAllDocuments() {
        ArrayList<SavedDocument> documents = new ArrayList<>();
        // No user filter is applied, so rows saved under every user id are returned.
        String selectQuery = "SELECT * FROM " + tableName;
        SQLiteDatabase sqLiteDatabase = this.getWritableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery(selectQuery, null);

        // On an empty table moveToFirst returns false, and the method returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                SavedDocument savedDocument = new SavedDocument();
                // The indexes follow the column order in onCreate: index 0 is row_id and is
                // skipped, then user_id at 1 through search_type at 6. The create statement and
                // these reads must therefore change together.
                savedDocument.setUserId(cursor.getString(1));
                savedDocument.setDocId(cursor.getString(2));
                savedDocument.setDocTitle(cursor.getString(3));
                savedDocument.setOnlineDocKey(cursor.getString(4));
                savedDocument.setDocContent(cursor.getString(5));
                savedDocument.setSearchType(cursor.getString(6));
                documents.add(savedDocument);
            } while (cursor.moveToNext());
        }
        cursor.close();
        sqLiteDatabase.close();
        return documents;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createTable = "CREATE TABLE " +
                tableName +
                "(" +
                rowIdColumn +
                " INTEGER PRIMARY KEY AUTOINCREMENT," +
                userIdColumn +
                " TEXT," +
                docIdColumn +
                " TEXT," +
                docTitleColumn +
                " TEXT UNIQUE ON CONFLICT REPLACE," +
                onlineDocKeyColumn +
                " TEXT," +
                docContentColumn +
                " TEXT," +
                searchTypeColumn +
                " TEXT)";

        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping the table discards every saved document before onCreate recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + tableName);
        onCreate(db);
    }
}
