/*
 * Covers the start path: SplashActivity preparing the bundled database and handing over to
 * HomeActivity, the start-up database check sent as a request, and how KoreanDB reads words per
 * language. Run.host() starts the local host server before the splash runs. The other tests send
 * Def.MESS_ID_CHECK_DB_ON_START_UP through Run.request and read the error code of the answer. The
 * expected sizes and counts are those of the bundled database these tests run against: 12288
 * bytes, 24 phrases, and 6 phrases in category 2.
 */
package com.mivavo.learningkorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TextView;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.database.KoreanDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Job 1, the start, and the bundled database it copies and reads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void splashCopiesTheDatabaseThenHomeListsTheCategories() {
        // The splash hands over only after background work, so Run.until keeps the main looper
        // turning until it starts its next activity.
        Run.host();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Run.until(() -> shadowOf(splash.get()).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        // A non-null database path after the splash shows that the copy was made.
        assertNotNull(Util.getDatabasePath(app));

        // HomeActivity is built from the same intent the splash sent, so any extras it carries
        // reach home.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.gridview_category);
        // The grid fills only after the database read, so the test waits for an adapter and all
        // four category cells. The second cell holds the category whose title is checked.
        Run.until(() -> grid.getAdapter() != null && grid.getChildCount() == 4);
        TextView title = (TextView) grid.getChildAt(1).findViewById(com.mivavo.library.R.id.title);
        assertEquals("動物", title.getText().toString());
    }

    @Test
    public void copyDatabaseCopiesOnceKeepsACopyAndNeedsRoom() throws Exception {
        // Each test starts without a database path, so the first request below makes a fresh copy.
        assertNull(Util.getDatabasePath(app));
        // This creates an empty file under the older database name. After copying the new
        // database, the check is expected to delete it.
        File old = new File(app.getExternalFilesDir(null), Def.SDCARD_FOLDER + "/data/" + Def.SDCARD_DB_OLD);
        old.getParentFile().mkdirs();
        old.createNewFile();
        assertEquals(Def.RST_CODE_OK, Run.request(app, Def.MESS_ID_CHECK_DB_ON_START_UP, null).getErrorCode());
        File db = new File(Util.getDatabasePath(app));
        assertEquals(12288, db.length());
        assertTrue("the old database goes after a fresh copy", !old.exists());

        // Appending one byte makes the file 12289 bytes. A second check that copied again would
        // reset it to 12288, so keeping 12289 shows that an existing copy is left alone.
        try (FileOutputStream out = new FileOutputStream(db, true)) {
            out.write(1);
        }
        assertEquals(Def.RST_CODE_OK, Run.request(app, Def.MESS_ID_CHECK_DB_ON_START_UP, null).getErrorCode());
        assertEquals("a copy already there stays", 12289, db.length());

        // This context has no external files dir and points its files dir to a path under the
        // cache that does not exist yet. With nowhere to place the database, the check must answer
        // RST_CODE_FAIL_SDCARD.
        Context noRoom = new ContextWrapper(app) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }

            @Override
            public File getFilesDir() {
                return new File(app.getCacheDir(), "unmounted/files");
            }
        };
        assertEquals(Def.RST_CODE_FAIL_SDCARD, Run.request(noRoom, Def.MESS_ID_CHECK_DB_ON_START_UP, null).getErrorCode());
    }

    @Test
    public void readsShiftedRowsInTheChosenLanguageWithEnglishForTheRest() {
        // Two of the codes, vi and zh, have their own translations. The third, fr, is expected to
        // fall back to English for both the word and the category.
        Run.request(app, Def.MESS_ID_CHECK_DB_ON_START_UP, null);
        String[][] expected = {{"vi", "con chó", "Động vật"}, {"zh", "狗", "动物"}, {"fr", "dog", "Animals"}};
        for (String[] language : expected) {
            // commit() writes the preference before the new KoreanDB below reads it, so each pass
            // sees its own language.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("KEY_LANGUAGE_CODE", language[0]).commit();
            ArrayList<GeneralEntry> words = new KoreanDB(app).getListPharse(2);
            // The Korean, pinyin, mp3 and image fields are the same in every language; only the
            // translation changes, for phrases and categories alike.
            assertEquals(6, words.size());
            GeneralEntry dog = words.get(0);
            assertEquals("犬", dog.getKorean());
            assertEquals("inu", dog.getPinyin());
            assertEquals("v7", dog.getMp3());
            assertEquals("w7.png", dog.getImage());
            assertEquals(language[1], dog.getTranslate());
            assertEquals(language[2], new KoreanDB(app).getListCategory().get(1).getTranslate());
        }
        // Reads the phrases of every category together, with no category filter.
        assertEquals(24, new KoreanDB(app).getAllListPharse().size());
    }
}
