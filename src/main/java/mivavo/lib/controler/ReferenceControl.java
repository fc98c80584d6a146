package mivavo.lib.controler;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings and counters kept in the default preferences.
 */
public class ReferenceControl {
    private static final String KEY_NUM_ADS_APP = "KEY_NUM_ADS_APP";
    private static final String KEY_RATED_APP = "KEY_RATED_APP";
    private static final String KEY_INTERVAL_HAFT_HOUR_REMINDER = "KEY_INTERVAL_HAFT_HOUR_REMINDER";
    private static final String KEY_SOUND_REMIND = "KEY_SOUND_REMIND";

    private static SharedPreferences getPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * How many promoted-app screens have been shown.
     */
    public static int getNumAdsApp(Context context) {
        return getPref(context).getInt(KEY_NUM_ADS_APP, 0);
    }

    public static void addNumAdsApp(Context context) {
        getPref(context).edit().putInt(KEY_NUM_ADS_APP, getNumAdsApp(context) + 1).commit();
    }

    public static boolean isRatedApp(Context context) {
        return getPref(context).getBoolean(KEY_RATED_APP, false);
    }

    public static void setRatedApp(Context context, boolean rated) {
        getPref(context).edit().putBoolean(KEY_RATED_APP, rated).commit();
    }

    /**
     * 0 when nothing is kept under key.
     */
    public static int getIntValue(Context context, String key) {
        return getPref(context).getInt(key, 0);
    }

    public static void setIntValue(Context context, String key, int value) {
        getPref(context).edit().putInt(key, value).commit();
    }

    /**
     * The reminder interval in half hours, 1-based: 1 is interval_remind's first item. 2 (one
     * hour) by default.
     */
    public static int getIntervalHaftHourReminder(Context context) {
        return getPref(context).getInt(KEY_INTERVAL_HAFT_HOUR_REMINDER, 2);
    }

    public static void setIntervalHaftHourReminder(Context context, int numHalfHour) {
        getPref(context).edit().putInt(KEY_INTERVAL_HAFT_HOUR_REMINDER, numHalfHour).commit();
    }

    /**
     * An index into sound_remind: 0 sound, 1 vibrate, 2 silent. 0 by default.
     */
    public static int getSoundRemind(Context context) {
        return getPref(context).getInt(KEY_SOUND_REMIND, 0);
    }

    public static void setSoundRemind(Context context, int index) {
        getPref(context).edit().putInt(KEY_SOUND_REMIND, index).commit();
    }
}
