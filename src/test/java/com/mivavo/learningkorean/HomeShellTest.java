/*
 * Robolectric tests for HomeActivity's toolbar and side menu, the outside Activities its menu
 * items start, and what a BaseActivity screen does when it is finished. Most tests build a fresh
 * HomeActivity through home(), which prepares the host with Run.host and sends the startup
 * database check before the activity is set up. The navigation helper finds the toolbar's button
 * by scanning its children, and next() waits for the next started Intent and removes it from the
 * queue. leave() and startedOnLeaving() build a throwaway Screen, finish it and read what it
 * launched. The leaving test changes DefAwabeApp.appList and the ReferenceControl counters step by
 * step, so each step sees the state the previous one left.
 */
package com.mivavo.learningkorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.fragment.FavoriteFragment;
import com.mivavo.learningkorean.fragment.PhraseFragment;
import com.mivavo.learningkorean.fragment.SearchFragment;
import com.mivavo.learningkorean.fragment.SettingFragment;
import com.mivavo.learningkorean.fragment.TestFragment;

import java.io.File;
import java.util.ArrayList;

import mivavo.lib.awabeapp.AdmodAwabeAppActivity;
import mivavo.lib.awabeapp.AppEntry;
import mivavo.lib.awabeapp.AwabeAppActivity;
import mivavo.lib.awabeapp.AwabeAppController;
import mivavo.lib.awabeapp.DefAwabeApp;
import mivavo.lib.awabeapp.RatingAwabeAppActivity;
import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.WebserviceMess;
import mivavo.lib.controler.ReferenceControl;
import mivavo.lib.materialdesign.menu.MaterialMenuDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 3, 4, 18 and 19: the side menu, switching screens, outside actions, leaving a screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {
    /**
     * Robolectric's application, used as the Context for requests, ReferenceControl preferences
     * and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The host and the startup DB check run before the activity is built, so HomeActivity starts
     * with its data in place; setup() takes it through create, start and resume.
     */
    private HomeActivity home() {
        Run.host();
        Run.request(app, Def.MESS_ID_CHECK_DB_ON_START_UP, null);
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Toolbar gives no direct handle to its navigation button, so the first ImageButton child is
     * taken as that button; if there is none this returns null and the caller's performClick
     * throws.
     */
    private static View navigation(HomeActivity home) {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton) return toolbar.getChildAt(i);
        return null;
    }

    @Test
    public void theNavigationButtonOpensAndClosesTheMenuAndTurnsItsIcon() {
        HomeActivity home = home();
        // The icon is read once, so the assertions expect this same drawable to change state on
        // each click rather than be replaced.
        MaterialMenuDrawable icon = (MaterialMenuDrawable) ((Toolbar) home.findViewById(R.id.toolbar)).getNavigationIcon();
        View navigation = navigation(home);
        View menu = home.findViewById(R.id.menu);
        // Two full open-and-close rounds check that the toggle can be repeated and does not work
        // only once.
        for (int tap = 0; tap < 2; tap++) {
            navigation.performClick();
            assertEquals(View.VISIBLE, menu.getVisibility());
            assertEquals(MaterialMenuDrawable.IconState.ARROW, icon.getIconState());
            navigation.performClick();
            assertEquals(View.GONE, menu.getVisibility());
            assertEquals(MaterialMenuDrawable.IconState.BURGER, icon.getIconState());
        }
    }

    @Test
    public void eachMenuItemClosesTheMenuAndSwitchesTheScreenAndTitle() {
        HomeActivity home = home();
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        // Each row holds the menu item's view id, the fragment class expected under the tag
        // "fragment", and the toolbar title expected afterwards.
        Object[][] items = {{R.id.menu_search, SearchFragment.class, "Search"}, {R.id.menu_fav, FavoriteFragment.class, "Favourites"},
                {R.id.menu_test, TestFragment.class, "Test"}, {R.id.menu_setting, SettingFragment.class, "Setting"},
                {R.id.menu_phrase, PhraseFragment.class, "Phrases"}};
        for (Object[] item : items) {
            // The menu is opened again for every item because each item tap is expected to close
            // it.
            navigation(home).performClick();
            assertEquals(View.VISIBLE, home.findViewById(R.id.menu).getVisibility());
            home.findViewById((Integer) item[0]).performClick();
            assertEquals(View.GONE, home.findViewById(R.id.menu).getVisibility());
            // The fragment swap may be posted rather than done at once, so the test waits until
            // the tagged fragment is of the expected class before it reads the title.
            Run.until(() -> ((Class<?>) item[1]).isInstance(current(home)));
            assertEquals(item[2], toolbar.getTitle().toString());
        }
    }

    /**
     * HomeActivity adds its screens under the tag "fragment"; this returns null until one has been
     * added.
     */
    private static Fragment current(HomeActivity home) {
        return home.getFragmentManager().findFragmentByTag("fragment");
    }

    @Test
    public void outsideActionsStartTheirIntents() {
        HomeActivity home = home();
        // Each click is followed by next(), which removes that Intent from the queue, so every
        // assertion sees only the launch caused by its own click.
        home.findViewById(R.id.menu_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, next(home).getAction());
        home.findViewById(R.id.menu_rating).performClick();
        assertEquals("market://details?id=com.awabe.javocabcom", next(home).getDataString());
        home.findViewById(R.id.menu_mail).performClick();
        assertEquals("mailto:" + home.getString(com.mivavo.library.R.string.email_deverloper), next(home).getDataString());
        home.findViewById(R.id.menu_app_awabe).performClick();
        assertEquals(AwabeAppActivity.class.getName(), next(home).getComponent().getClassName());
        home.findViewById(R.id.img_dictionary).performClick();
        assertEquals("market://details?id=com.mivavo.dictionary", next(home).getDataString());
    }

    /**
     * peekNextStartedActivity waits without removing anything, and getNextStartedActivity then
     * removes the Intent, so calls must pair one-to-one with clicks or a later assertion reads an
     * earlier Intent.
     */
    private static Intent next(HomeActivity home) {
        Run.until(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    /** A screen of the app's own base, whose interstitial hook counts. */
    public static class Screen extends BaseActivity {
        /**
         * Counts onAdShowed calls; the leaving test reads it to tell whether the interstitial path
         * was taken.
         */
        int adsShown;

        @Override
        protected void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            initAds(true, true, false, false);
        }

        @Override
        protected void onAdShowed() {
            adsShown++;
        }
    }

    /**
     * Builds a fully set-up Screen and finishes it; whatever BaseActivity launches on finishing is
     * left in this screen's shadow for the caller to read.
     */
    private Screen leave() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        screen.finish();
        assertTrue(screen.isFinishing());
        return screen;
    }

    /**
     * Appends to the shared static DefAwabeApp.appList, so entries pile up across calls within a
     * test; the list must be non-null before the first call.
     */
    private static AppEntry app(String strpackage) {
        AppEntry entry = new AppEntry();
        entry.setStrpackage(strpackage);
        DefAwabeApp.appList.add(entry);
        return entry;
    }

    /**
     * Asserts which Activity class leaving started; for the promotion Activity it also builds that
     * Activity from the Intent so its own creation runs before the next step. Returns the package
     * of the EXTRA_APP_ENTRY extra, or null when the Intent carries none.
     */
    private String startedOnLeaving(String expected) {
        Intent intent = shadowOf(leave()).getNextStartedActivity();
        assertEquals(expected, intent.getComponent().getClassName());
        if (expected.equals(AdmodAwabeAppActivity.class.getName()))
            Robolectric.buildActivity(AdmodAwabeAppActivity.class, intent).setup();
        return intent.getSerializableExtra("EXTRA_APP_ENTRY") == null ? null
                : ((AppEntry) intent.getSerializableExtra("EXTRA_APP_ENTRY")).getStrpackage();
    }

    @Test
    @Config(qualifiers = "vi")
    public void leavingAScreenOffersAnAppThenRatingThenAnAd() {
        // A new list keeps entries from earlier tests out; the test runs under the "vi" locale
        // qualifier set on it.
        DefAwabeApp.appList = new ArrayList<>();
        app("com.example.maker.kana");
        // With one entry listed, the first leave opens the promotion screen for that package.
        assertEquals("com.example.maker.kana", startedOnLeaving(AdmodAwabeAppActivity.class.getName()));
        assertEquals("a shown app is not promoted again", null, startedOnLeaving(RatingAwabeAppActivity.class.getName()));
        app("com.example.maker.kanji");
        // Two more increments of the promotion counter; with the promotion already shown, the
        // assertion message expects three, and at that point rating is offered before the newly
        // added entry.
        ReferenceControl.addNumAdsApp(app);
        ReferenceControl.addNumAdsApp(app);
        assertEquals("after three promos rating comes first", null, startedOnLeaving(RatingAwabeAppActivity.class.getName()));
        // With the app marked as rated, rating is no longer offered, so the entry not yet shown is
        // promoted.
        ReferenceControl.setRatedApp(app, true);
        assertEquals("com.example.maker.kanji", startedOnLeaving(AdmodAwabeAppActivity.class.getName()));

        // Both entries have been shown and rating is done, so leaving starts no Activity and the
        // Vietnamese screen shows one interstitial, counted through onAdShowed.
        Screen screen = leave();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Vietnamese gets an interstitial", 1, screen.adsShown);

        app("com.example.maker.counting");
        ReferenceControl.setRatedApp(app, false);
        // A third entry, rating cleared and no active network: leaving then neither starts an
        // Activity nor shows an ad.
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen = leave();
        assertNull("offline it only closes", shadowOf(screen).getNextStartedActivity());
        assertEquals(0, screen.adsShown);
    }

    @Test
    public void theAppListComesFromTheHostAndAFailedFetchLeavesItToTheNextStart() {
        Run.host();
        // The host's list file is moved aside so that AwabeAppController's fetch fails.
        File list = new File("stubs/stubhost/files/data/app/apps.json");
        File away = new File(list.getPath() + ".away");
        // The rename must succeed, or the fetch would not fail; the finally block puts the file
        // back even when an assertion fails.
        assertTrue(list.renameTo(away));
        try {
            final WebserviceMess[] answer = new WebserviceMess[1];
            WebserviceMess req = new WebserviceMess();
            // The Handler callback stores the reply in a one-element array so the lambda can write
            // it, and returns true to mark the message handled.
            new AwabeAppController(app, new Handler(ms -> {
                answer[0] = (WebserviceMess) ms.obj;
                return true;
            }), req).execute();
            Run.until(() -> answer[0] != null);
            // A failed fetch still answers, with a message whose data is null.
            assertNull(answer[0].getData());
        } finally {
            away.renameTo(list);
        }
        // With the list cleared, only the new Screen's startup can fill it again; its first entry
        // must be the package the restored host file provides.
        DefAwabeApp.appList = null;
        Robolectric.buildActivity(Screen.class).setup();
        Run.until(() -> DefAwabeApp.appList != null);
        assertEquals("com.example.maker.kanji", DefAwabeApp.appList.get(0).getStrpackage());
    }
}
