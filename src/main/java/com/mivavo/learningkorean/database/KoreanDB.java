/*
 * Reads categories and vocabulary from a prebuilt SQLite file whose path comes from
 * Util.getDatabasePath, turning each row into a GeneralEntry. Each list method opens the file
 * through the private getWritableDatabase, runs one query, and closes both cursor and database
 * before returning, so no connection is kept between calls. The open and each query run while
 * synchronized on the object Util.getDatabaseName returns. The translation column is picked from
 * the device language through UtilLanguage, and a failure while reading it falls back to the en
 * column. Vocabulary values pass through Util.decryption with the row id; category values are used
 * as stored.
 */
package com.mivavo.learningkorean.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.common.UtilLanguage;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class KoreanDB {
    protected SQLiteDatabase sqlLiteDB = null;
    /**
     * Resolved once in the constructor; getWritableDatabase returns null when it is null.
     */
    protected String filePath;
    protected Context context;

    public KoreanDB(Context context) {
        filePath = Util.getDatabasePath(context);
        this.context = context;
    }

    /**
     * Opens the existing file only: a null path, a missing file or a failed open each return null
     * rather than creating a database, and the callers then return an empty list.
     */
    private SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = null;

        if (filePath != null) {

            File fileDb = new File(filePath);

            try {
                if (fileDb.exists() == false) {
                    return db;
                }
            } catch (Exception e) {
                return db;
            }

            synchronized (Util.getDatabaseName()) {
                try {
                    // NO_LOCALIZED_COLLATORS skips the locale collator setup Android otherwise
                    // performs on open; with no read-only flag, the file is opened for reading and
                    // writing.
                    db = SQLiteDatabase.openDatabase(filePath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                } catch (Exception e) {
                    db = null;
                }
            }
        }

        return db;
    }

    /**
     * Category rows in _id order; the title is taken from the japanese column, and no value here
     * passes through Util.decryption.
     */
    public ArrayList<GeneralEntry> getListCategory() {
        ArrayList<GeneralEntry> listEntry = new ArrayList<GeneralEntry>();

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return listEntry;
        }

        String cmd = String.format(Locale.ENGLISH, "SELECT * FROM category order by _id asc");

        synchronized (Util.getDatabaseName()) {

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(cmd, null);
            } catch (Exception e) {
                cursor = null;
            }

            if (cursor != null) {

                // moveToNext from the cursor's starting position visits every row, and an empty
                // result leaves the list empty.
                while (cursor.moveToNext()) {
                    GeneralEntry entry = new GeneralEntry();

                    entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entry.setImage(cursor.getString(cursor.getColumnIndex("image")));
                    entry.setTitle(cursor.getString(cursor.getColumnIndex("japanese")));
                    entry.setPinyin(cursor.getString(cursor.getColumnIndex("pinyin")));
                    entry.setMp3(cursor.getString(cursor.getColumnIndex("voice")));

                    try {
                        // Chinese reads the zh column; any other language reads the column named
                        // by its language code, and if that read throws, for example when the
                        // table has no such column, the en column is used.
                        if (UtilLanguage.isChinese(context)) {
                            entry.setTranslate(cursor.getString(cursor.getColumnIndex("zh")));
                        } else {
                            entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                        }
                    } catch (Exception e) {
                        entry.setTranslate(cursor.getString(cursor.getColumnIndex("en")));
                    }

                    listEntry.add(entry);
                }
            }

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }

                cursor = null;
            }

            // Closing inside the lock ends this call's connection; the next call opens the file
            // again.
            try {
                db.close();
            } catch (Exception e) {
            }
        }

        return listEntry;
    }

    /**
     * Vocabulary rows of one category in _id order, each text field passed through Util.decryption
     * together with the row's _id.
     */
    public ArrayList<GeneralEntry> getListPharse(int categoryid) {
        ArrayList<GeneralEntry> listEntry = new ArrayList<GeneralEntry>();

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return listEntry;
        }

        // Locale.ENGLISH keeps the %d output in ASCII digits whatever the device locale, so the
        // SQL stays valid.
        String cmd = String.format(Locale.ENGLISH, "SELECT * FROM vocabulary WHERE category_id = %d order by _id asc", categoryid);

        synchronized (Util.getDatabaseName()) {

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(cmd, null);
            } catch (Exception e) {
                cursor = null;
            }

            if (cursor != null) {

                while (cursor.moveToNext()) {
                    GeneralEntry entry = new GeneralEntry();

                    // The id is set first because every following Util.decryption call takes
                    // entry.getId().
                    entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entry.setKorean(Util.decryption(cursor.getString(cursor.getColumnIndex("japanese")), entry.getId()));
                    entry.setPinyin(Util.decryption(cursor.getString(cursor.getColumnIndex("pinyin")), entry.getId()));
                    entry.setMp3(Util.decryption(cursor.getString(cursor.getColumnIndex("voice")), entry.getId()));
                    entry.setImage(Util.decryption(cursor.getString(cursor.getColumnIndex("image")), entry.getId()));

                    try {
                        // Three cases: a language in this list reads the column named by its code
                        // through Util.decryption, so fr reads fr; Chinese reads zh through it;
                        // any other code reads its own column as stored. An exception in any case,
                        // such as from a missing column, falls back to en through Util.decryption.
                        if (UtilLanguage.isVietnamese(context) == true || UtilLanguage.isEnglish(context) == true || UtilLanguage.getLanguageCode(context).equals("ja") == true || UtilLanguage.getLanguageCode(context).equals("ko") == true ||
                                UtilLanguage.getLanguageCode(context).equals("fr") || UtilLanguage.getLanguageCode(context).equals("de") || UtilLanguage.getLanguageCode(context).equals("it") || UtilLanguage.getLanguageCode(context).equals("pt") || UtilLanguage.getLanguageCode(context).equals("es") ||
                                UtilLanguage.getLanguageCode(context).equals("ru") || UtilLanguage.getLanguageCode(context).equals("th") || UtilLanguage.getLanguageCode(context).equals("nl") || UtilLanguage.getLanguageCode(context).equals("da") ||  UtilLanguage.getLanguageCode(context).equals("sv")|| UtilLanguage.getLanguageCode(context).equals("tr") ||
                                UtilLanguage.getLanguageCode(context).equals("eo") || UtilLanguage.getLanguageCode(context).equals("no")|| UtilLanguage.getLanguageCode(context).equals("pl")|| UtilLanguage.getLanguageCode(context).equals("uk")) {
                            entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))), entry.getId()));
                        } else {
                            if (UtilLanguage.isChinese(context)) {
                                entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("zh")), entry.getId()));
                            } else {
                                entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                            }
                        }
                    } catch (Exception e) {
                        entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), entry.getId()));
                    }

                    listEntry.add(entry);
                }
            }

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }

                cursor = null;
            }

            try {
                db.close();
            } catch (Exception e) {
            }
        }

        return listEntry;
    }

    /**
     * Same row mapping and language choice as getListPharse, but over the whole vocabulary table
     * with no category filter.
     */
    public ArrayList<GeneralEntry> getAllListPharse() {
        ArrayList<GeneralEntry> listEntry = new ArrayList<GeneralEntry>();

        SQLiteDatabase db = getWritableDatabase();
        if (db == null) {
            return listEntry;
        }

        String cmd = String.format(Locale.ENGLISH, "SELECT * FROM vocabulary order by _id asc");

        synchronized (Util.getDatabaseName()) {

            Cursor cursor = null;
            try {
                cursor = db.rawQuery(cmd, null);
            } catch (Exception e) {
                cursor = null;
            }

            if (cursor != null) {

                while (cursor.moveToNext()) {
                    GeneralEntry entry = new GeneralEntry();

                    entry.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    entry.setKorean(Util.decryption(cursor.getString(cursor.getColumnIndex("japanese")), entry.getId()));
                    entry.setPinyin(Util.decryption(cursor.getString(cursor.getColumnIndex("pinyin")), entry.getId()));
                    entry.setMp3(Util.decryption(cursor.getString(cursor.getColumnIndex("voice")), entry.getId()));
                    entry.setImage(Util.decryption(cursor.getString(cursor.getColumnIndex("image")), entry.getId()));
                    try {
                        // Same language cases as in getListPharse: listed codes and zh pass
                        // through Util.decryption, other codes are read as stored, and a failure
                        // falls back to the en column through Util.decryption.
                        if (UtilLanguage.isVietnamese(context) == true || UtilLanguage.isEnglish(context) == true || UtilLanguage.getLanguageCode(context).equals("ja") == true || UtilLanguage.getLanguageCode(context).equals("ko") == true ||
                                UtilLanguage.getLanguageCode(context).equals("fr") || UtilLanguage.getLanguageCode(context).equals("de") || UtilLanguage.getLanguageCode(context).equals("it") || UtilLanguage.getLanguageCode(context).equals("pt") || UtilLanguage.getLanguageCode(context).equals("es") ||
                                UtilLanguage.getLanguageCode(context).equals("ru") || UtilLanguage.getLanguageCode(context).equals("th") || UtilLanguage.getLanguageCode(context).equals("nl") || UtilLanguage.getLanguageCode(context).equals("da") ||  UtilLanguage.getLanguageCode(context).equals("sv")|| UtilLanguage.getLanguageCode(context).equals("tr") ||
                                UtilLanguage.getLanguageCode(context).equals("eo") || UtilLanguage.getLanguageCode(context).equals("no")|| UtilLanguage.getLanguageCode(context).equals("pl")|| UtilLanguage.getLanguageCode(context).equals("uk")) {
                            entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))), entry.getId()));
                        } else {
                            if (UtilLanguage.isChinese(context)) {
                                entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("zh")), entry.getId()));
                            } else {
                                entry.setTranslate(cursor.getString(cursor.getColumnIndex(UtilLanguage.getLanguageCode(context))));
                            }
                        }
                    } catch (Exception e) {
                        entry.setTranslate(Util.decryption(cursor.getString(cursor.getColumnIndex("en")), entry.getId()));
                    }

                    listEntry.add(entry);
                }
            }

            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }

                cursor = null;
            }

            // Closing here means each call opens and closes its own connection.
            try {
                db.close();
            } catch (Exception e) {
            }
        }

        return listEntry;
    }

}
