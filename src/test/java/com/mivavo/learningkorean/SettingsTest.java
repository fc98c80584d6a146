/*
 * Drives the settings screen inside HomeActivity and checks library helpers that the screens
 * depend on. Each test that needs the screen calls settings(), which first runs the start-up
 * database check through Run.request so KoreanDB has a database to read. It then builds
 * HomeActivity and clicks the settings menu until a SettingFragment is the fragment tagged
 * "fragment". choose() clicks a settings row and picks an item from the latest AlertDialog. The ad
 * test compares runs before and after the dictionary package is installed.
 */
package com.mivavo.learningkorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.awabe.javocabcom.R;
import com.google.android.gms.ads.AdView;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.database.KoreanDB;
import com.mivavo.learningkorean.fragment.SettingFragment;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilStorage;
import mivavo.lib.controler.ReferenceControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 16, settings, and the maker's library rules that the screens rest on (job 20's banner). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The database check must come before HomeActivity is built. A test may call this twice, and
     * the second call builds a fresh activity that must show what the first one saved.
     */
    private HomeActivity settings() {
        Run.request(app, Def.MESS_ID_CHECK_DB_ON_START_UP, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.menu_setting).performClick();
        Run.until(() -> home.getFragmentManager().findFragmentByTag("fragment") instanceof SettingFragment);
        return home;
    }

    /**
     * Only the most recently opened dialog is used, so each call must follow its own row click.
     * The item index is the zero-based position in the dialog's list.
     */
    private static void choose(HomeActivity home, int row, int item) {
        home.findViewById(row).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(item);
    }

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsKeepAndShowLanguageSoundAndInterval() {
        HomeActivity home = settings();
        // The test expects sound item 1 to store 1 and show "Vibrate", and interval item 3 to
        // store 4.
        choose(home, R.id.ln_sound_remind, 1);
        assertEquals("Vibrate", text(home, R.id.tv_sound_remind));
        assertEquals(1, ReferenceControl.getSoundRemind(app));
        choose(home, R.id.ln_interval_remind, 3);
        assertEquals(app.getResources().getStringArray(R.array.interval_remind)[3], text(home, R.id.tv_interval_remind));
        assertEquals(4, ReferenceControl.getIntervalHaftHourReminder(app));

        // Each read uses a new KoreanDB, so the language choice must reach the database reads and
        // not only the visible screen.
        assertEquals("Fruit", new KoreanDB(app).getListCategory().get(0).getTranslate());
        choose(home, R.id.ln_choose_language, 1);
        assertEquals("Trái cây", new KoreanDB(app).getListCategory().get(0).getTranslate());
        assertEquals("quả táo", new KoreanDB(app).getListPharse(1).get(0).getTranslate());

        // A second activity built from scratch shows that the language and sound choices were
        // persisted rather than held only in the first screen's views.
        HomeActivity again = settings();
        assertEquals("Tiếng Việt", text(again, R.id.tv_language));
        assertEquals("Vibrate", text(again, R.id.tv_sound_remind));
    }

    @Test
    public void randomIndexesAvoidEveryExclusion() {
        // The loop repeats because the index is random. As the calls read, the last two arguments
        // bound the range inclusively and the ones before are excluded, so 0 to 2 without 0 and 1
        // leaves only 2.
        for (int i = 0; i < 200; i++) {
            assertEquals(2, UtilRandom.getRandomIndex(0, 1, 0, 2));
            assertEquals(3, UtilRandom.getRandomIndex(1, 0, 2, 0, 3));
            int index = UtilRandom.getRandomIndex(4, 2, 0, 5);
            assertTrue(index != 4 && index != 2 && index >= 0 && index <= 5);
        }
    }

    @Test
    public void storageNeedsTheRoomAsked() {
        // No storage can offer Long.MAX_VALUE free bytes, so null is expected; asking for 1024
        // bytes must give an existing directory.
        assertNull(UtilStorage.getStorageDirByMinFreeSpace(app, Def.SDCARD_FOLDER, Long.MAX_VALUE, true));
        assertTrue(UtilStorage.getStorageDirByMinFreeSpace(app, Def.SDCARD_FOLDER, 1024, true).isDirectory());
    }

    /**
     * Returns null when the ad holder has no child, so callers can tell a held-back banner from a
     * shown one.
     */
    private static AdView banner(HomeActivity home) {
        ViewGroup place = (ViewGroup) home.findViewById(R.id.lnAdmob);
        return place.getChildCount() == 0 ? null : (AdView) place.getChildAt(0);
    }

    @Test
    public void theDictionaryAppAloneHoldsBackBannerAndInterstitial() {
        // Without the dictionary package, the banner is the first child of lnAdmob and one
        // interstitial show is counted on HomeShellTest.Screen.
        HomeActivity home = settings();
        assertEquals("Ad", banner(home).getText().toString());
        HomeShellTest.Screen screen = Robolectric.buildActivity(HomeShellTest.Screen.class).setup().get();
        screen.displayInterstitial();
        assertEquals(1, screen.adsShown);

        PackageInfo dictionary = new PackageInfo();
        dictionary.packageName = UtilFunction.PACKAGE_DICTIONARY;
        // The package is installed in the shadow PackageManager, so both screens are built again
        // afterwards. The banner holder must then be empty, its parent hidden, and no interstitial
        // counted.
        shadowOf(app.getPackageManager()).installPackage(dictionary);
        home = settings();
        assertNull(banner(home));
        assertEquals(View.GONE, ((View) home.findViewById(R.id.lnAdmob).getParent()).getVisibility());
        screen = Robolectric.buildActivity(HomeShellTest.Screen.class).setup().get();
        screen.displayInterstitial();
        assertEquals(0, screen.adsShown);
    }
}
