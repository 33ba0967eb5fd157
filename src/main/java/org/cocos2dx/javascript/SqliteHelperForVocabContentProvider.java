package org.cocos2dx.javascript;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens the downloaded vocabulary database, which lies beside the dbFileName file in
 * files/cached. The database comes with its tables, so nothing is created or migrated here.
 */
public class SqliteHelperForVocabContentProvider extends SQLiteOpenHelper {
    public SqliteHelperForVocabContentProvider(Context context, String name,
                                               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, new File(new File(context.getFilesDir(), "cached"), name).getAbsolutePath(),
                factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
