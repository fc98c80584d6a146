/*
 * Keeps the learner's per-word and per-category bookmark data in a local SQLite file with two
 * tables. One table holds a row per word with its text, star value and remind flag; the other
 * holds a row per category and type with star and correct count. The constructor opens the
 * writable database once and stores it in db, which every method reads; if opening failed or
 * closeDatabase has run, writes return -1 and reads return empty lists or false. Writes replace a
 * row by deleting its key and inserting again. The set methods load stored rows and copy their
 * values onto lists built elsewhere, matching on id.
 */
package com.mivavo.learningkorean.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivavo.learningkorean.entry.GeneralEntry;

import java.util.ArrayList;

public class BookMarkDB extends SQLiteOpenHelper implements DefDataName {
    /**
     * Besides naming the class, this string is the lock every method here synchronizes on; as a
     * static constant it is shared by all instances, so two BookMarkDB objects never run their
     * statements at the same time.
     */
    public static final String TAG = BookMarkDB.class.getName();
    /**
     * Raising this number makes the helper run onUpgrade, which drops both tables and every saved
     * bookmark with them.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "bookmark.db";
    /**
     * Single connection opened by the constructor and reused by every query; null means opening
     * failed or closeDatabase ran.
     */
    SQLiteDatabase db = null;

    public BookMarkDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        synchronized (TAG) {
            try {
                // If opening throws, db stays null and the onCreate call after it does nothing,
                // because onCreate checks for null.
                db = getWritableDatabase();
            } catch (Exception e) {
            }
            // Make sure the tables exist even if onCreate was not triggered by the helper
            onCreate(db);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (db != null) {
            synchronized (TAG) {
                // IF NOT EXISTS lets this run twice without error, once from the helper on first
                // creation and again from the constructor; the type and is_record columns are not
                // written by the insert code here.
                String remindCommand = "CREATE TABLE IF NOT EXISTS remind_tbl_v2";
                remindCommand += "("
                        + "id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT"
                        + ", word_id INTEGER"
                        + ", name TEXT"
                        + ", trans TEXT"
                        + ", pinyin TEXT"
                        + ", star INTEGER"
                        + ", is_remind INTEGER"
                        + ", is_record INTEGER"
                        + ", type INTEGER"
                        + ", mp3 TEXT"
                        + " );";
                db.execSQL(remindCommand);

                // Only category_id, star, num_correct and type are written by addCategoryBookmark;
                // name, trans and percent stay null.
                String cmd = "CREATE TABLE IF NOT EXISTS category_tbl_v0";
                cmd += "("
                        + "id INTEGER UNIQUE PRIMARY KEY AUTOINCREMENT"
                        + ", category_id INTEGER"
                        + ", name TEXT"
                        + ", trans TEXT"
                        + ", star INTEGER"
                        + ", percent INTEGER"
                        + ", num_correct INTEGER"
                        + ", type INTEGER"
                        + ");";
                db.execSQL(cmd);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null) {
            synchronized (TAG) {
                // Upgrading keeps no data: both tables are dropped and then recreated empty by
                // onCreate.
                String drop = "DROP TABLE IF EXISTS remind_tbl_v2";
                db.execSQL(drop);

                drop = "DROP TABLE IF EXISTS category_tbl_v0";
                db.execSQL(drop);
            }

            // Create tables again
            onCreate(db);
        }
    }

    public void closeDatabase() {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception ex) {
        }
        // With db null, every later call on this instance returns -1, an empty list or false,
        // since each tests db first; a new BookMarkDB is needed to open the file again.
        db = null;
    }

    public int getCurrentVertion() {
        return DATABASE_VERSION;
    }

    /**
     * Returns 0 for a null entry, -1 when the database is not open or the insert fails, and
     * otherwise the new row id.
     */
    public long addBookmarkEntry(GeneralEntry entry) {
        if (entry == null) {
            return 0;
        }

        if (db == null) {
            return -1;
        }

        ContentValues cv = new ContentValues();
        cv.put("word_id", entry.getId());
        cv.put("name", entry.getKorean());
        cv.put("trans", entry.getTranslate());
        cv.put("pinyin", entry.getPinyin());
        cv.put("mp3", entry.getMp3());
        cv.put("star", entry.getStar());
        // The boolean is stored as an integer, which the queries below compare with is_remind=1.
        cv.put("is_remind", entry.isRemind());

        long rs = -1;
        synchronized (TAG) {
            String tbl = "remind_tbl_v2";
            // Deleting any row with this word_id before inserting keeps one row per word, so
            // saving a word twice replaces it; the new row gets a higher id, which moves it to the
            // end of getAllBookMarkEntry's order.
            db.delete(tbl, "word_id" + " = " + entry.getId(), null);
            rs = db.insert(tbl, null, cv);
        }

        return rs;
    }

    /**
     * Returns -1 when the database is not open or the insert fails, and otherwise the new row id.
     */
    public long addCategoryBookmark(GeneralEntry entry, int type) {
        if (db == null) {
            return -1;
        }

        ContentValues cv = new ContentValues();
        cv.put("category_id", entry.getId());
        cv.put("num_correct", entry.getScore());
        cv.put("star", entry.getStar());
        cv.put("type", type);

        long rs = -1;
        synchronized (TAG) {
            String tbl = "category_tbl_v0";
            // The key is the pair of category id and type: saving category 5 with type 2 replaces
            // only the earlier row for 5 and 2, and a row for 5 with type 1 stays.
            db.delete(tbl, "category_id" + " = " + entry.getId() + " and type = " + type, null);
            rs = db.insert(tbl, null, cv);
        }

        return rs;
    }

    /**
     * Updates the given entries in place from the word table; a null or empty list returns before
     * any query.
     */
    public void setBookmark(ArrayList<GeneralEntry> tblEntry) {

        if (tblEntry == null || tblEntry.size() == 0) {
            return;
        }

        ArrayList<GeneralEntry> listBookmark = getAllBookMarkEntry();
        // Clearing every flag first means a word with no stored row ends up not reminded, while
        // its star keeps whatever value the caller loaded.
        for(GeneralEntry et: tblEntry ){
            et.setRemind(false);
        }

        // Nested loops match on word id, so the work grows with stored rows times list size; each
        // matching list entry takes the row's remind flag and star.
        for (GeneralEntry en : listBookmark) {
            for (GeneralEntry st : tblEntry) {
                if (st.getId() == en.getId()) {
                    st.setRemind(en.isRemind());
                    st.setStar(en.getStar());
                }
            }
        }
    }

    /**
     * Unlike setBookmark, nothing is reset first, so entries with no stored row keep their star
     * and score.
     */
    public void setCategoryBookMark(ArrayList<GeneralEntry> tblEntry) {

        if (tblEntry == null || tblEntry.size() == 0) {
            return;
        }

        ArrayList<GeneralEntry> listBookmark = getAllCategoryBookMark();

        // Matching uses category id alone; when rows exist for one id with different types, rows
        // arrive in ascending id order, so the row with the highest id, the most recently saved,
        // sets the entry's star and score.
        for (GeneralEntry en : listBookmark) {
            for (GeneralEntry st : tblEntry) {
                if (st.getId() == en.getId()) {
                    st.setStar(en.getStar());
                    st.setScore(en.getScore());
                }
            }
        }
    }

    /**
     * Returned entries carry only the id (from category_id), star and score (from num_correct);
     * type is not read.
     */
    public ArrayList<GeneralEntry> getAllCategoryBookMark() {
        ArrayList<GeneralEntry> tbEntries = new ArrayList<GeneralEntry>();

        if (db == null) {
            return tbEntries;
        }

        synchronized (TAG) {
            String tbl = "category_tbl_v0";
            Cursor cursor = db.rawQuery("select * from " + tbl + " order by id ASC", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GeneralEntry entry = new GeneralEntry();

                        int intID = cursor.getInt(cursor.getColumnIndex("category_id"));
                        entry.setId(intID);
                        int star = cursor.getInt(cursor.getColumnIndex("star"));
                        entry.setStar(star);
                        int num = cursor.getInt(cursor.getColumnIndex("num_correct"));
                        entry.setScore(num);

                        tbEntries.add(entry);
                    } while (cursor.moveToNext());
                }

                if (cursor.isClosed() == false) {
                    cursor.close();
                }
                cursor = null;
            }
        }

        return tbEntries;
    }


    /**
     * Returns only rows whose remind flag is 1, ordered by star from lowest up; every returned
     * entry has remind set to true.
     */
    public ArrayList<GeneralEntry> getAllRemindEntry() {
        ArrayList<GeneralEntry> tbEntries = new ArrayList<GeneralEntry>();

        if (db == null) {
            return tbEntries;
        }

        synchronized (TAG) {
            String tbl = "remind_tbl_v2";
            Cursor cursor = db.rawQuery("select * from " + tbl + " where is_remind=1 order by star ASC", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GeneralEntry entry = new GeneralEntry();

                        int intID = cursor.getInt(cursor.getColumnIndex("word_id"));
                        entry.setId(intID);
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        entry.setKorean(name);
                        String strTrans = cursor.getString(cursor.getColumnIndex("trans"));
                        entry.setTranslate(strTrans);
                        String strPinYin = cursor.getString(cursor.getColumnIndex("pinyin"));
                        entry.setPinyin(strPinYin);
                        String strMp3 = cursor.getString(cursor.getColumnIndex("mp3"));
                        entry.setMp3(strMp3);
                        int star = cursor.getInt(cursor.getColumnIndex("star"));
                        entry.setStar(star);
                        entry.setRemind(true);

                        tbEntries.add(entry);
                    } while (cursor.moveToNext());
                }

                if (cursor.isClosed() == false) {
                    cursor.close();
                }
                cursor = null;
            }
        }

        return tbEntries;
    }

    /**
     * Reads every word row in id order, which is the order of last save because addBookmarkEntry
     * inserts a new row each time.
     */
    public ArrayList<GeneralEntry> getAllBookMarkEntry() {
        ArrayList<GeneralEntry> tbEntries = new ArrayList<GeneralEntry>();

        if (db == null) {
            return tbEntries;
        }

        synchronized (TAG) {
            String tbl = "remind_tbl_v2";
            Cursor cursor = db.rawQuery("select * from " + tbl + " order by id ASC", null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        GeneralEntry entry = new GeneralEntry();

                        int intID = cursor.getInt(cursor.getColumnIndex("word_id"));
                        entry.setId(intID);
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        entry.setKorean(name);
                        String strTrans = cursor.getString(cursor.getColumnIndex("trans"));
                        entry.setTranslate(strTrans);
                        String strPinYin = cursor.getString(cursor.getColumnIndex("pinyin"));
                        entry.setPinyin(strPinYin);
                        String strMp3 = cursor.getString(cursor.getColumnIndex("mp3"));
                        entry.setMp3(strMp3);
                        int star = cursor.getInt(cursor.getColumnIndex("star"));
                        entry.setStar(star);
                        int isRemind = cursor.getInt(cursor.getColumnIndex("is_remind"));
                        // Any stored value other than 1 gives false.
                        if (isRemind == 1)
                            entry.setRemind(true);
                        else
                            entry.setRemind(false);

                        tbEntries.add(entry);
                    } while (cursor.moveToNext());
                }

                if (cursor.isClosed() == false) {
                    cursor.close();
                }
                cursor = null;
            }
        }

        return tbEntries;
    }

    /**
     * Returns 0 for null; otherwise it clears the flag on the caller's object, even when the
     * database is closed, and saves it through addBookmarkEntry, which rewrites the whole row from
     * that object's current fields, star included.
     */
    public long removeRemindEntry(GeneralEntry currentEntry) {
        if (currentEntry == null) {
            return 0;
        }

        currentEntry.setRemind(false);

        return addBookmarkEntry(currentEntry);
    }

    /**
     * True only while the word's row has is_remind set, so it turns false after removeRemindEntry.
     */
    public boolean isRemind(int id) {
        boolean isRemind = false;

        if (db != null) {
            synchronized (TAG) {
                try {
                    String tableName = "remind_tbl_v2";
                    // The id is formatted as a decimal integer into the query; any exception while
                    // querying leaves the result false.
                    String query = String.format("select 1 from " + tableName + " where word_id=%d and is_remind=1", id);
                    Cursor cursor = db.rawQuery(query, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            isRemind = true;
                        }
                        cursor.close();
                    }
                } catch (Exception e) {
                }
            }//End synchronized
        }
        return isRemind;
    }

    /**
     * Because getAllRemindEntry sorts by star ascending, this returns the reminded word with the
     * lowest star, or null when no word is reminded.
     */
    public GeneralEntry getRemindEntry() {
        ArrayList<GeneralEntry> lstEntries = getAllRemindEntry();
        if (lstEntries == null || lstEntries.size() == 0) {
            return null;
        }

        // Pick first entry
        return lstEntries.get(0);
    }
}
