/*
 * Robolectric tests for the phrase screens: the home category grid, ListPharseActivity's phrase
 * list, play all, remind flags, favourites and search. The class runs on a 2000dp-tall screen, so
 * the lists lay out their rows as children that row() can reach. setUp prepares the host, collects
 * started sound sources, records every MediaPlayer shadow created and sends the startup DB check.
 * Helpers follow the app's own path: home() waits for four grid children, categoryIntent taps the
 * second category and keeps the Intent it started, and phraseList builds ListPharseActivity from
 * that Intent and waits for six rows. Bookmarks are written straight through BookMarkDB by
 * remind(), and the assertions read drawable resource ids, row background colours and the newest
 * player's data source.
 */
package com.mivavo.learningkorean;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.adapter.PhraseAdapter;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.database.KoreanDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.FavoriteFragment;
import com.mivavo.learningkorean.fragment.SearchFragment;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 2 and 5-10: the category grid, phrase list, play all, favourites, search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PhrasesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every MediaPlayer shadow created during a test, in creation order; last() takes the newest,
     * so playback assertions always refer to the most recent clip.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * The sound sources collected by Run.sounds(); the play-all tests compare its size before and
     * after to count how many clips started.
     */
    private List<DataSource> sounds;

    @Before
    public void setUp() {
        Run.host();
        sounds = Run.sounds();
        // The listener is set before any screen is built, so no player created by the app is
        // missed.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Run.request(app, Def.MESS_ID_CHECK_DB_ON_START_UP, null);
    }

    @Test
    public void homeGridShowsCategoriesWithStarsAndPictures() {
        // Category id 2 gets three stars in BookMarkDB before home is built, so the grid reads the
        // stars when it loads; that category is grid child 1.
        GeneralEntry animals = new GeneralEntry();
        animals.setId(2);
        animals.setStar(3);
        new BookMarkDB(app).addCategoryBookmark(animals, 0);
        View row = home(new Intent(app, HomeActivity.class)).getChildAt(1);
        assertEquals("動物", text(row, com.mivavo.library.R.id.title));
        assertEquals("doubutsu", text(row, R.id.tv_pinyin));
        assertEquals("Animals", text(row, R.id.tv_translate));
        int[] stars = {R.id.img_star1, R.id.img_star2, R.id.img_star3, R.id.img_star4, R.id.img_star5};
        // With three stars, indices 0 to 2 must show ic_star_on and indices 3 and 4 ic_star_off.
        for (int i = 0; i < 5; i++)
            assertEquals(i < 3 ? R.drawable.ic_star_on : R.drawable.ic_star_off, image(row, stars[i]));
        ImageView picture = (ImageView) row.findViewById(R.id.img_video);
        // The picture is loaded asynchronously by Universal Image Loader, so the test waits for
        // the rounded drawable instead of checking at once.
        Run.until(() -> picture.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }

    @Test
    public void aCategoryTapListsItsPhrasesWithBookmarksAndARowTapPlaysIt() {
        // Phrase id 8 is reminded with two stars; the Animals list holds ids 7 to 12 in rows 0 to
        // 5, so row 1 shows the favourite on and stars 1 and 2 lit, while row 0 (id 7) shows it
        // off.
        remind(8, 2);
        ListView list = phraseList();
        assertEquals("猫", text(row(list, 1), R.id.tv_phrase));
        assertEquals("neko", text(row(list, 1), R.id.tv_pinyin));
        assertEquals("cat", text(row(list, 1), R.id.tv_translate));
        assertEquals(R.drawable.ic_favorate_on, image(row(list, 1), R.id.img_fav));
        assertEquals(R.drawable.ic_star_on, image(row(list, 1), R.id.img_star2));
        assertEquals(R.drawable.ic_star_off, image(row(list, 1), R.id.img_star3));
        assertEquals(R.drawable.ic_favorate_off, image(row(list, 0), R.id.img_fav));
        // Tapping row 2 (id 9) plays that row's own clip.
        list.performItemClick(row(list, 2), 2, 0);
        assertPlays("v9");
    }

    @Test
    public void playAllMovesTheMarkWrapsAndASecondPressStops() {
        ListView list = phraseList();
        View playAll = list.getRootView().findViewById(R.id.ic_play_all_sound);
        // Row 4's play button is tapped first, so play all starts from row 4 instead of row 0.
        row(list, 4).findViewById(R.id.img_play).performClick();
        playAll.performClick();
        assertEquals(4, marked(list));
        assertPlays("v11");
        assertEquals(R.drawable.ic_pause, image(list.getRootView(), R.id.img_play_all_sound));
        // 2100 ms covers one clip and the gap after it, so the mark moves from 4 to 5; the next
        // step wraps from the last row, 5, back to row 0.
        pass(2100);
        assertEquals(5, marked(list));
        assertPlays("v12");
        pass(2100);
        assertEquals(0, marked(list));
        assertPlays("v7");
        // A second press stops the chain: the icon returns to play, and after 5000 ms the mark is
        // still on row 0 and the newest player has completed with no new clip started.
        playAll.performClick();
        assertEquals(R.drawable.ic_play, image(list.getRootView(), R.id.img_play_all_sound));
        pass(5000);
        assertEquals(0, marked(list));
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, last().getState());
    }

    @Test
    public void playAllStoppedOrRestartedWithinTheGapAfterAClipKeepsOneChain() {
        // Two reminded phrases give the favourites list two rows to play through.
        remind(7, 0);
        remind(8, 0);
        HomeActivity home = (HomeActivity) home(new Intent(app, HomeActivity.class)).getContext();
        View favourites = menu(home, R.id.menu_fav, FavoriteFragment.class);
        Run.until(() -> ((ListView) favourites.findViewById(R.id.list_fav)).getChildCount() == 2);
        assertOneChainThroughTheGap(favourites.findViewById(R.id.ic_play_all_sound));
        View search = menu(home, R.id.menu_search, SearchFragment.class);
        Run.until(() -> ((ListView) search.findViewById(R.id.listphrase)).getChildCount() > 0);
        assertOneChainThroughTheGap(search.findViewById(R.id.ic_play_all_sound));
    }

    /** Starts play all, stops it in the gap after its clip, starts it, stops and starts it in the next gap. */
    private void assertOneChainThroughTheGap(View playAll) {
        // Traced by clip count: the first start adds 1, and stopping at 600 ms, inside the gap,
        // means 1600 ms later nothing more has played. A restart adds a second clip, and a stop
        // and start inside the next gap adds a third. The 1500 ms that follow add none, so there
        // is only one chain and no second chain left behind by the earlier start.
        int before = sounds.size();
        playAll.performClick();
        pass(600);
        playAll.performClick();
        pass(1600);
        assertEquals(before + 1, sounds.size());
        playAll.performClick();
        pass(1000);
        playAll.performClick();
        playAll.performClick();
        pass(1500);
        assertEquals(before + 3, sounds.size());
    }

    @Test
    public void addAllConfirmedBeforeThePhrasesArriveAddsNothing() {
        Intent category = categoryIntent();
        // AsyncTask work is captured instead of run, so the phrases have not arrived when add all
        // is confirmed.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        View phrases = Robolectric.buildActivity(ListPharseActivity.class, category).setup().get().getWindow().getDecorView();
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception that reaches the default handler is recorded instead of killing the run;
        // the previous handler is put back before the assertions.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        phrases.findViewById(R.id.img_favorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_ok).performClick();
        // The held loads run only after the dialog's OK, then the list fills to six rows, and 300
        // ms more lets any posted add work finish before the crash slot and the reminder table are
        // checked.
        loads.forEach(Runnable::run);
        Run.until(() -> ((ListView) phrases.findViewById(R.id.listtopic)).getChildCount() == 6);
        Run.pass(300);
        Thread.setDefaultUncaughtExceptionHandler(was);
        assertEquals(null, crash[0]);
        assertEquals(asList(), ids(new BookMarkDB(app).getAllRemindEntry()));
    }

    @Test
    public void addAllRemindsEveryPhraseOfTheCategory() {
        ListView list = phraseList();
        // Add all goes through the header icon and the dialog's OK; the success toast is awaited
        // because the insert finishes later, and then ids 7 to 12 must all be reminded with every
        // row showing the favourite on.
        list.getRootView().findViewById(R.id.img_favorite).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        String done = app.getString(R.string.add_remind_sucessful);
        Run.until(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(asList(7, 8, 9, 10, 11, 12), ids(new BookMarkDB(app).getAllRemindEntry()));
        for (int i = 0; i < 6; i++)
            assertEquals(R.drawable.ic_favorate_on, image(row(list, i), R.id.img_fav));
    }

    @Test
    public void aRowsFavouriteIconFlipsTheRemindFlag() {
        ListView list = phraseList();
        // Each tap of row 0's icon flips id 7's remind flag in the database, and the icon follows
        // it.
        row(list, 0).findViewById(R.id.img_fav).performClick();
        assertEquals(asList(7), ids(new BookMarkDB(app).getAllRemindEntry()));
        assertEquals(R.drawable.ic_favorate_on, image(row(list, 0), R.id.img_fav));
        row(list, 0).findViewById(R.id.img_fav).performClick();
        assertEquals(asList(), ids(new BookMarkDB(app).getAllRemindEntry()));
        assertEquals(R.drawable.ic_favorate_off, image(row(list, 0), R.id.img_fav));
    }

    @Test
    public void searchFiltersClearsAndPlaysTheTappedRow() {
        HomeActivity home = (HomeActivity) home(new Intent(app, HomeActivity.class)).getContext();
        // The search screen opened from the side menu starts with all 24 phrases; "brother"
        // narrows it to 2, and tapping row 1 plays that filtered row's clip.
        ListView list = (ListView) menu(home, R.id.menu_search, SearchFragment.class).findViewById(R.id.listphrase);
        Run.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 24);
        EditText box = (EditText) home.findViewById(R.id.etsearch);
        box.setText("brother");
        Run.until(() -> list.getAdapter().getCount() == 2);
        list.performItemClick(row(list, 1), 1, 0);
        assertPlays("v23");
        // The delete control empties the box, hides itself, and the list goes back to all 24.
        home.findViewById(R.id.img_delete).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.img_delete).getVisibility());
        Run.until(() -> list.getAdapter().getCount() == 24);

        ListView phrases = phraseList();
        // The phrase list's search icon starts SearchActivity; the screen is built from the
        // captured Intent, and "inu" matches a single phrase.
        phrases.getRootView().findViewById(R.id.img_search).performClick();
        Intent search = shadowOf((android.app.Activity) phrases.getContext()).getNextStartedActivity();
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
        ListView found = (ListView) screen.findViewById(R.id.listphrase);
        Run.until(() -> found.getAdapter() != null);
        ((EditText) screen.findViewById(R.id.etsearch)).setText("inu");
        Run.until(() -> found.getAdapter().getCount() == 1);
        found.performItemClick(row(found, 0), 0, 0);
        assertPlays("v7");
    }

    @Test
    public void searchKeepsItsFilterWhenTheScreenComesBack() {
        // The controller is kept so the lifecycle can be cycled; after pause, stop, restart and
        // resume the adapter still holds the 2 filtered rows, and row 1's play control plays that
        // filtered row.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        ListView list = (ListView) menu(home.get(), R.id.menu_search, SearchFragment.class).findViewById(R.id.listphrase);
        Run.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 24);
        ((EditText) home.get().findViewById(R.id.etsearch)).setText("older");
        Run.until(() -> list.getAdapter().getCount() == 2);
        home.pause().stop().restart().resume();
        assertEquals(2, list.getAdapter().getCount());
        row(list, 1).findViewById(R.id.img_play).performClick();
        assertPlays("v22");
    }

    @Test
    public void filterMatchesAnyOfTheThreeTextsAndThePlayControlGivesTheFullListIndex() {
        ArrayList<GeneralEntry> all = new KoreanDB(app).getAllListPharse();
        int[] played = {-1};
        // The adapter is built directly over all 24 phrases, and the callback records the position
        // a row's play control reports.
        PhraseAdapter adapter = new PhraseAdapter(app, true, all, pos -> played[0] = pos);
        // Filter results are returned as ids: "猫" matches the phrase text (id 8), "tori" the
        // reading (id 9) and "brother" the translation (ids 21 and 23); no match gives an empty
        // list, and an empty query gives back all 24.
        assertEquals(asList(8), filter(adapter, "猫"));
        assertEquals(asList(9), filter(adapter, "tori"));
        assertEquals(asList(21, 23), filter(adapter, "brother"));
        assertEquals(asList(), filter(adapter, "xyz"));
        assertEquals(24, filter(adapter, "").size());
        // After filtering to ids 21 and 23, row 1 is id 23 and its play control reports 22, its
        // index in the full list, which starts at id 1.
        filter(adapter, "brother");
        adapter.getView(1, null, new ListView(app)).findViewById(R.id.img_play).performClick();
        assertEquals(22, played[0]);
    }

    @Test
    public void favouritesListLowestStarFirstAndAReminderOpensAtItsRow() {
        // Ids 9, 7 and 8 get 3, 1 and 2 stars; sorted lowest star first the list reads 7, 8, 9, so
        // row 0 is id 7 and row 2 is id 9.
        remind(9, 3);
        remind(7, 1);
        remind(8, 2);
        HomeActivity home = (HomeActivity) home(new Intent(app, HomeActivity.class)).getContext();
        ListView list = (ListView) menu(home, R.id.menu_fav, FavoriteFragment.class).findViewById(R.id.list_fav);
        Run.until(() -> list.getChildCount() == 3);
        assertEquals("犬", text(row(list, 0), R.id.tv_phrase));
        assertEquals("鳥", text(row(list, 2), R.id.tv_phrase));

        // A reminder Intent with EXTRA_PHRASE_ENTRY_POS 1 opens home on favourites; after 400 ms
        // row 1 (id 8) is playing and has the reminder background colour.
        Intent reminder = new Intent(app, HomeActivity.class).putExtra(Def.EXTRA_PHRASE_ENTRY_POS, 1);
        HomeActivity opened = Robolectric.buildActivity(HomeActivity.class, reminder).setup().get();
        ListView fav = (ListView) opened.findViewById(R.id.list_fav);
        Run.until(() -> fav.getChildCount() == 3);
        pass(400);
        assertPlays("v8");
        assertEquals(app.getColor(R.color.phrase_row_reminder), ((ColorDrawable) row(fav, 1).getBackground()).getColor());
    }

    @Test
    public void favouritesShowTheEmptyViewWhenNoneAndPracticeOnlyAboveFour() {
        HomeActivity home = (HomeActivity) home(new Intent(app, HomeActivity.class)).getContext();
        // Reminders add up over the rounds: none, then ids 1 to 4, then ids 1 to 5 with 1 to 4
        // written again, giving 0, 4 and 5 rows. The empty view shows only for 0, and practice
        // shows only at 5, above four.
        int[] wordIds = {0, 4, 5};
        int[] practice = {View.GONE, View.GONE, View.VISIBLE};
        for (int n = 0; n < 3; n++) {
            for (int id = 1; id <= wordIds[n]; id++) remind(id, 0);
            View screen = menu(home, R.id.menu_fav, FavoriteFragment.class);
            ListView list = (ListView) screen.findViewById(R.id.list_fav);
            View empty = screen.findViewById(R.id.ln_empty);
            int count = wordIds[n];
            // With no reminders the list has no children to count, so that round waits for the
            // empty view instead.
            Run.until(() -> count == 0 ? empty.getVisibility() == View.VISIBLE : list.getChildCount() == count);
            assertEquals(count == 0 ? View.VISIBLE : View.GONE, empty.getVisibility());
            assertEquals(practice[n], screen.findViewById(R.id.ln_practice).getVisibility());
        }
    }

    private GridView home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.gridview_category);
        Run.until(() -> grid.getChildCount() == 4);
        return grid;
    }

    /** Taps a side-menu item and waits for a new fragment of that type; gives its view. */
    private View menu(HomeActivity home, int item, Class<? extends Fragment> type) {
        // The previous fragment is kept so that an old fragment of the same type is not mistaken
        // for the new one; the wait needs a new instance whose view exists.
        Fragment before = home.getFragmentManager().findFragmentByTag("fragment");
        home.findViewById(item).performClick();
        Run.until(() -> {
            Fragment now = home.getFragmentManager().findFragmentByTag("fragment");
            return now != before && type.isInstance(now) && now.getView() != null;
        });
        return home.getFragmentManager().findFragmentByTag("fragment").getView();
    }

    /** Home, then a tap on the Animals category, then the phrase list that tap asked for. */
    private ListView phraseList() {
        ListPharseActivity screen = Robolectric.buildActivity(ListPharseActivity.class, categoryIntent()).setup().get();
        // The title checks that the Intent from the grid tap opened the Animals category.
        assertEquals("動物", text(screen.getWindow().getDecorView(), R.id.tv_title));
        ListView list = (ListView) screen.findViewById(R.id.listtopic);
        Run.until(() -> list.getChildCount() == 6);
        return list;
    }

    /**
     * Grid child 1 is the Animals category; its tap is meant to start ListPharseActivity, and the
     * Intent is captured rather than launched.
     */
    private Intent categoryIntent() {
        GridView grid = home(new Intent(app, HomeActivity.class));
        grid.getChildAt(1).findViewById(R.id.item_general).performClick();
        Intent intent = shadowOf((HomeActivity) grid.getContext()).getNextStartedActivity();
        assertEquals(ListPharseActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Ids start at 1, so the phrase is get(id - 1) from the full list; its star and remind flag
     * are set and written through addBookmarkEntry.
     */
    private void remind(int id, int star) {
        GeneralEntry word = new KoreanDB(app).getAllListPharse().get(id - 1);
        word.setStar(star);
        word.setRemind(true);
        new BookMarkDB(app).addBookmarkEntry(word);
    }

    private static List<Integer> filter(PhraseAdapter adapter, String text) {
        // -1 marks that the filter has not finished yet; Android's Filter works off the main
        // thread and reports a count of zero or more when done.
        int[] done = {-1};
        adapter.getFilter().filter(text, count -> done[0] = count);
        Run.until(() -> done[0] >= 0);
        return ids(adapter.getEntries());
    }

    private static List<Integer> ids(List<GeneralEntry> entries) {
        List<Integer> ids = new ArrayList<>();
        for (GeneralEntry e : entries) ids.add(e.getId());
        return ids;
    }

    private static View row(ListView list, int position) {
        // The main looper is drained first so pending adapter and layout changes are applied; the
        // position is turned into a child index by subtracting the first visible position.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /**
     * Returns the first child whose background is the playing colour, or -1; every row background
     * is cast to ColorDrawable.
     */
    private int marked(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (((ColorDrawable) row(list, i).getBackground()).getColor() == app.getColor(R.color.phrase_row_playing)) return i;
        return -1;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int image(View row, int id) {
        // Gives the resource id the ImageView's drawable was created from, so assertions compare
        // resource ids rather than bitmaps.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private ShadowMediaPlayer last() {
        return players.get(players.size() - 1);
    }

    private void assertPlays(String mp3) {
        // Checks both the newest player's source and that it is in the STARTED state.
        assertEquals(Run.asset("mp3/" + mp3 + ".mp3"), last().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());
    }

    private static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
