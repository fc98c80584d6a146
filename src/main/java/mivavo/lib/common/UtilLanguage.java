package mivavo.lib.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.View;

import com.mivavo.library.R;

import java.util.Arrays;
import java.util.Locale;

/**
 * The language the user reads translations in, kept in the default preferences.
 */
public class UtilLanguage {
    private static final String KEY_LANGUAGE_CODE = "KEY_LANGUAGE_CODE";
    // The languages whose translation columns the bundled database holds
    private static final String[] LANGUAGE_CODES = {"en", "vi", "zh"};

    /**
     * On the first start, keeps the device's language; later starts leave the choice alone.
     */
    public static void setLanguageCode(Context context) {
        if (!PreferenceManager.getDefaultSharedPreferences(context).contains(KEY_LANGUAGE_CODE))
            saveLanguageCode(context, Locale.getDefault().getLanguage());
    }

    private static void saveLanguageCode(Context context, String code) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_LANGUAGE_CODE, code).commit();
    }

    public static String getLanguageCode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_LANGUAGE_CODE, Locale.getDefault().getLanguage());
    }

    public static boolean isVietnamese(Context context) {
        return getLanguageCode(context).equals("vi");
    }

    public static boolean isEnglish(Context context) {
        return getLanguageCode(context).equals("en");
    }

    public static boolean isChinese(Context context) {
        return getLanguageCode(context).equals("zh");
    }

    /**
     * The language's name in itself, e.g. "Tiếng Việt" for vi.
     */
    public static String getLanguage(Context context) {
        return getLanguageName(getLanguageCode(context));
    }

    private static String getLanguageName(String code) {
        Locale locale = new Locale(code);
        return locale.getDisplayLanguage(locale);
    }

    public static void updateLanguage(Context context) {
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(new Locale(getLanguageCode(context)));
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * Offers the languages of the database; a tap keeps the choice, closes the dialog and calls
     * the listener with a null view.
     */
    public static void chooseLanguage(final Activity act, final View.OnClickListener listener, boolean unused) {
        String[] names = new String[LANGUAGE_CODES.length];
        for (int i = 0; i < names.length; i++)
            names[i] = getLanguageName(LANGUAGE_CODES[i]);
        new AlertDialog.Builder(act)
                .setTitle(R.string.title_choose_language)
                .setSingleChoiceItems(names, Arrays.asList(LANGUAGE_CODES).indexOf(getLanguageCode(act)), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        saveLanguageCode(act, LANGUAGE_CODES[which]);
                        dialog.dismiss();
                        listener.onClick(null);
                    }
                })
                .show();
    }
}
