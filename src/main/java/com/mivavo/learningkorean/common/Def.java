/*
 * Shared constants for the app: test and screen type codes, storage folder and database file
 * names, result codes, score steps, background message ids and intent extra keys. Values are only
 * defined here; Util and ServerDataController read the storage names, result codes and message ids
 * to find, copy and report on the local database.
 */
package com.mivavo.learningkorean.common;

public class Def {

    /**
     * Equals the highest test type code below (TYPE_TEST_SPEAKING), so the test codes run from 0
     * to MAX_TYPE inclusive.
     */
    public static final int MAX_TYPE = 6;
    public static final int TYPE_PHRASE = 0;

    /**
     * Test type codes 0 to 6; several constant groups in this class reuse the same small integers,
     * so a value only means something together with the group it came from.
     */
    public static final int TYPE_TEST_LISTENING_CHOOSE_KOREAN = 0;
    public static final int TYPE_TEST_LISTENING_CHOOSE_NATIVE = 1;
    public static final int TYPE_TEST_LISTENING_CHOOSE_PRONOUNCE = 2;
    public static final int TYPE_TEST_KOREAN_CHOOSE_NATIVE = 3;
    public static final int TYPE_TEST_KOREAN_CHOOSE_PRONOUNCE = 4;
    public static final int TYPE_TEST_NATIVE_CHOOSE_KOREAN = 5;
    public static final int TYPE_TEST_SPEAKING = 6;

    /**
     * The codes in this group are 0, 1, 2, 4, 5 and 6; nothing uses 3. The next group reuses 0 to
     * 5, so values from the two groups must not be mixed.
     */
    public static final int TYPE_CHANGE_FRAGMENT_PHRASE = 0;
    public static final int TYPE_CHANGE_FRAGMENT_SEARCH = 1;
    public static final int TYPE_CHANGE_FRAGMENT_FAV = 2;
    public static final int TYPE_CHANGE_FRAGMENT_SETTING = 4;
    public static final int TYPE_CHANGE_FRAGMENT_TEST = 5;
    public static final int TYPE_CHANGE_FRAGMENT_INTRODUCTORY = 6;

    public static final int TYPE_CHANGE_FRAGMENT_CONVERSATION = 0;
    public static final int TYPE_CHANGE_FRAGMENT_COMMUNICATE = 1;
    public static final int TYPE_CHANGE_FRAGMENT_PRIMARY1 = 2;
    public static final int TYPE_CHANGE_FRAGMENT_PRIMARY2 = 3;
    public static final int TYPE_CHANGE_FRAGMENT_SECONDARY = 4;
    public static final int TYPE_CHANGE_FRAGMENT_VOCABULARY = 5;

    /**
     * Suffix added to an audio base name, including its leading dot.
     */
    public static final String TYPE_MP3_NAME = ".mp3";
    /**
     * The maker's host, read once from the JVM system property url.host; runs point it at the
     * loopback stand-in.
     */
    public static final String URL_HOST = System.getProperty("url.host", "http://203.0.113.10/");

    /**
     * Util.getDatabasePath and ServerDataController.homeCopyDB both resolve the database as
     * <storage dir>/SDCARD_FOLDER/SDCARD_DATA_FOLDER/SDCARD_DB_NEW.
     */
    public static final String SDCARD_FOLDER = ".awabe.javocabcom";
    public static final String SDCARD_DATA_FOLDER = "data";
    public static final String SDCARD_RECORD_FOLDER_NAME = "recorder";
    public static final String SDCARD_DB_NEW = "ja_picvocab_v0.db";

    /**
     * Only ever deleted, by ServerDataController.deleteDBOld, right after a fresh copy of the data
     * folder.
     */
    public static final String SDCARD_DB_OLD = "ja_picvocab.db";



    /**
     * Error codes placed on a WebserviceMess by ServerDataController.homeCopyDB.
     */
    public static final int RST_CODE_FAIL_SDCARD = 300;
    public static final int RST_CODE_OK = 200;


    /**
     * Score changes per answer: a correct answer adds 5, a wrong one takes off 3 and a skip takes
     * off 1.
     */
    public static final int NUMBER_SCORE_MAX = 1000;
    public static final int NUM_SCORE_CORRECT = 5;
    public static final int NUM_SCORE_INCORRECT = -3;
    public static final int NUM_SCORE_SKIP = -1;


    public static final int NUM_DAY_ALARM_LEARN_DAILY = 1;
    public static final int NUM_HOUR_ALARM_LEARN_DAILY = 2;

    /**
     * Request ids that ServerDataController.doInBackground switches on; the same id becomes the
     * handler Message's what field. No id 1 is defined.
     */
    public static final int MESS_ID_CHECK_DB_ON_START_UP = 0;
    public static final int MESS_ID_GET_LIST_CATEGORY = 2;
    public static final int MESS_ID_GET_LIST_TOPIC = 3;
    public static final int MESS_ID_GET_ALL_LIST_PHRASE = 4;

    public static final long NUM_TIME_RECODER = 9020;

    public static final String LANGUAGE_CODE_LEARNING = "ja";
    // Learning Japanese

    public static final String EXTRA_CATEFORY_ENTRY = "EXTRA_CATEFORY_ENTRY";
    public static final String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";
    public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";
}
