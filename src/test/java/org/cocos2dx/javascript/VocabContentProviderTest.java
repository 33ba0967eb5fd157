package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VocabContentProviderTest {
    private static final String BASE = "content://kr.epopsoft.word.vocabState.provider/vocabState";

    @Test
    public void queriesTheDownloadedDatabase() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        File cached = new File(activity.getFilesDir(), "cached");
        String[] projection = {"level", "count(*) AS n", "max(word) AS w", "sum(score) AS s", "NULL AS z"};
        Uri words = Uri.parse(BASE + "?table=words&groupBy=level&having=count(*)%3E1&limit=1");

        assertNull(resolver.query(words, projection, null, null, null));
        cached.mkdirs();
        writeName(cached, "0");
        assertNull(resolver.query(words, projection, null, null, null));

        database(cached, "v1", "apple", "bee", "cat", "dog", "eel", "fox");
        database(cached, "v2", "ant");
        writeName(cached, "v1");
        try (Cursor c = resolver.query(words, projection, "id > ?", new String[]{"1"}, "level DESC")) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // Type and value of level, n, w, s and z (NULL).
            assertEquals("1 3 1 2 3 fox 2 10.0 0 0", c.getType(0) + " " + c.getInt(0) + " " + c.getType(1) + " "
                    + c.getInt(1) + " " + c.getType(2) + " " + c.getString(2) + " " + c.getType(3) + " "
                    + c.getFloat(3) + " " + c.getType(4) + " " + c.getInt(4));
        }
        assertNull(resolver.query(Uri.parse(BASE + "?table=nowhere"), null, null, null, null));
        assertNull(resolver.query(Uri.parse(BASE), null, null, null, null));

        // The open database is kept until the helper resets the provider.
        writeName(cached, "v2");
        Uri all = Uri.parse(BASE + "?table=words");
        try (Cursor c = resolver.query(all, new String[]{"word"}, null, null, "id")) {
            assertEquals(6, c.getCount());
        }
        Helper.resetVocabStateContentProvider();
        try (Cursor c = resolver.query(all, new String[]{"word"}, null, null, "id")) {
            c.moveToFirst();
            assertEquals(1, c.getCount());
            assertEquals("ant", c.getString(0));
        }
    }

    private static void writeName(File cached, String name) throws Exception {
        try (FileWriter writer = new FileWriter(new File(cached, "dbFileName"))) {
            writer.write(name + "\n");
        }
    }

    private static void database(File cached, String name, String... words) {
        try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(cached, name + ".sqlite"), null)) {
            db.execSQL("CREATE TABLE words (id INTEGER, word TEXT, level INTEGER, score REAL)");
            for (int i = 0; i < words.length; i++) {
                db.execSQL("INSERT INTO words VALUES (?, ?, ?, ?)", new Object[]{i + 1, words[i], i / 2 + 1, i + 0.5});
            }
        }
    }
}
