/*
 * Read-only content provider serving rows from a SQLite file whose base name is read from a cached
 * text file. The first query opens the database lazily; each query then checks the table parameter
 * against sqlite_master, runs a strict query with the caller's clauses plus groupBy, having and
 * limit parameters, and copies the rows into a MatrixCursor. insert, update and delete change
 * nothing. query and resetDatabase are synchronized, so a reset cannot close the helper during a
 * query.
 */
package org.cocos2dx.javascript;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class VocabContentProvider extends ContentProvider {
    private SqliteHelperForVocabContentProvider helper;

    public VocabContentProvider() {
    }

    @Override
    public boolean onCreate() {
        // Returning true without opening anything defers all setup to the first query.
        return true;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return "vnd.android.cursor.dir/sayvocaVocab";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public synchronized Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Log.d("VocabContentProvider", uri.toString());

        // The file's first line is the database base name; a missing file, an empty name or "0"
        // means no database, and query returns null without keeping a helper, so the next query
        // tries again.
        if (this.helper == null) {
            try {
                var nameFilePath = getContext().getFilesDir().getAbsolutePath()
                        + File.separator + "cached" + File.separator + "dbFileName";
                var nameFile = new File(nameFilePath);
                if (!nameFile.exists()) {
                    return null;
                }

                var reader = new BufferedReader(new FileReader(nameFile));
                String dbFileName = reader.readLine();
                reader.close();

                if (dbFileName.isEmpty() || dbFileName.equals("0")) {
                    return null;
                }

                this.helper = new SqliteHelperForVocabContentProvider(
                        getContext(),
                        dbFileName + ".sqlite",
                        null,
                        1
                );
            } catch (Exception e) {
                Log.e("VocabContentProvider", e.getMessage());
            }
        }

        // Stays null if any step below throws, so failures reach the caller as a logged null
        // cursor.
        MatrixCursor cursor = null;
        try {
            String table = uri.getQueryParameter("table");
            String groupBy = uri.getQueryParameter("groupBy");
            String having = uri.getQueryParameter("having");
            String limit = uri.getQueryParameter("limit");

            SQLiteDatabase db = helper.getWritableDatabase();
            // Only names found in sqlite_master are accepted, because the table is placed into the
            // SQL as an identifier rather than bound as a value.
            if (!isExistingTable(db, table)) {
                throw new IllegalArgumentException("Unknown table: " + table);
            }

            var builder = new SQLiteQueryBuilder();
            builder.setTables(table);
            // Strict mode has the builder check the selection for SQL that would break out of the
            // intended query.
            builder.setStrict(true);
            var rawCursor = builder.query(
                    db,
                    projection,
                    selection,
                    selectionArgs,
                    groupBy,
                    having,
                    sortOrder,
                    limit
            );

            // Rows are copied out so the raw cursor can be closed before returning; a row (5,
            // "cat", NULL) becomes [5, "cat", null].
            cursor = new MatrixCursor(rawCursor.getColumnNames());
            while (rawCursor.moveToNext()) {
                var row = new ArrayList<>();

                for (int i = 0; i < rawCursor.getColumnCount(); i++) {
                    int colType = rawCursor.getType(i);
                    // Integers are read as int and NULL stays NULL; BLOB columns take the last
                    // branch and are read with getInt().
                    if (colType == Cursor.FIELD_TYPE_NULL) {
                        row.add(null);
                    } else if (colType == Cursor.FIELD_TYPE_INTEGER) {
                        row.add(rawCursor.getInt(i));
                    } else if (colType == Cursor.FIELD_TYPE_STRING) {
                        row.add(rawCursor.getString(i));
                    } else if (colType == Cursor.FIELD_TYPE_FLOAT) {
                        row.add(rawCursor.getFloat(i));
                    } else {
                        // fallback for other column types
                        row.add(rawCursor.getInt(i));
                    }
                }

                cursor.addRow(row);
            }
            rawCursor.close();

            Log.d("VocabContentProvider", cursor.getCount() + "");
        } catch (Exception e) {
            Log.e("VocabContentProvider", e.getMessage());
        }

        return cursor;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    /**
     * Accepts any sqlite_master entry with that name, such as a table or view; null or empty names
     * are rejected without querying, and try-with-resources closes the cursor.
     */
    private static boolean isExistingTable(SQLiteDatabase db, String table) {
        if (table == null || table.isEmpty()) {
            return false;
        }
        try (Cursor c = db.rawQuery("SELECT 1 FROM sqlite_master WHERE name = ?",
                new String[]{table})) {
            return c.moveToFirst();
        }
    }

    /**
     * After this, the next query reads the name file again and opens a fresh helper.
     */
    public synchronized void resetDatabase() {
        if (this.helper != null) {
            this.helper.close();
            this.helper = null;
        }
    }
}
