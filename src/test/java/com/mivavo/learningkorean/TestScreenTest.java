/*
 * Tests the quiz screens: opening TestActivity from the test grid in HomeActivity, reaching each
 * question kind, scoring answers and speech, skipping, stopping and restarting mid-load, unlocking
 * categories by score, and how each card kind lays out its answers. openTestGrid() must run first
 * in the tests that use the grid, because it fills home and grid, which openTest() reads.
 * question() keeps calling nextQuestion until the wanted fragment class shows, so a kind is
 * reached whatever order the activity picks. Scores are read both from the tv_score text and from
 * BookMarkDB. The shadow speech recognizer is driven by triggering its callbacks by hand.
 */
package com.mivavo.learningkorean;

import static com.mivavo.learningkorean.PracticeTest.fragment;
import static com.mivavo.learningkorean.PracticeTest.heard;
import static com.mivavo.learningkorean.PracticeTest.idle;
import static com.mivavo.learningkorean.PracticeTest.recognizer;
import static com.mivavo.learningkorean.PracticeTest.saved;
import static com.mivavo.learningkorean.PracticeTest.shown;
import static com.mivavo.learningkorean.PracticeTest.stars;
import static com.mivavo.learningkorean.PracticeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.awabe.javocabcom.R;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.database.KoreanDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.TestFragment;
import com.mivavo.learningkorean.fragment.test.TestKoreanNativeFragment;
import com.mivavo.learningkorean.fragment.test.TestKoreanPronounceFragment;
import com.mivavo.learningkorean.fragment.test.TestListeningKoreanFragment;
import com.mivavo.learningkorean.fragment.test.TestListeningNativeFragment;
import com.mivavo.learningkorean.fragment.test.TestListeningPronounceFragment;
import com.mivavo.learningkorean.fragment.test.TestNativeKoreanFragment;
import com.mivavo.learningkorean.fragment.test.TestSpeakingFragment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 14, 15 and the test screen's skip (issue 7), from the test grid inside HomeActivity. */
@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {
    /**
     * The card containers and their text views are listed in the same order, so index i in one
     * array matches index i in the other.
     */
    private static final int[] CARDS = {R.id.ln_answer1, R.id.ln_answer2, R.id.ln_answer3, R.id.ln_answer4};
    private static final int[] CARD_TEXTS = {R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3, R.id.tv_answer4};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openTestGrid and read by openTest and the unlock test; null until openTestGrid runs.
     */
    private ActivityController<HomeActivity> home;
    private GridView grid;

    /** Home from a plain Intent, then the side menu's test item, until the grid lists the four categories. */
    private void openTestGrid() {
        Run.host();
        Run.request(app, Def.MESS_ID_CHECK_DB_ON_START_UP, null);
        home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup();
        home.get().findViewById(R.id.menu_test).performClick();
        Run.until(() -> fragment(home.get()) instanceof TestFragment && shown(home.get()) != null);
        grid = (GridView) shown(home.get()).findViewById(R.id.gridview_category);
        Run.until(() -> grid.getChildCount() == 4);
    }

    private TestActivity openTest(int position) {
        // The click only asks home to start TestActivity, so the started intent is taken from
        // home's shadow and the activity is built from it by hand.
        grid.performItemClick(grid.getChildAt(position), position, position + 1);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        Run.until(() -> shown(test) != null);
        return test;
    }

    /** Moves on as answers and skips do (nextQuestion) until a question of this kind shows. */
    private static Fragment question(TestActivity test, Class<?> kind) {
        // The condition calls nextQuestion as a side effect on every false check. Each polling
        // round therefore moves on one question until the kind matches and its view exists.
        Run.until(() -> {
            boolean asked = fragment(test).getClass() == kind && shown(test) != null;
            if (!asked) test.nextQuestion();
            return asked;
        });
        return fragment(test);
    }

    private static int progress(View v) {
        return ((NumberProgressBar) v.findViewById(R.id.numberbar)).getProgress();
    }

    private static int savedScore(int categoryId) {
        BookMarkDB db = new BookMarkDB(RuntimeEnvironment.getApplication());
        // Sums the score of every bookmark row for the category, which gives 0 when none is saved
        // yet; the database is closed before returning.
        int score = db.getAllCategoryBookMark().stream().filter(e -> e.getId() == categoryId).mapToInt(GeneralEntry::getScore).sum();
        db.closeDatabase();
        return score;
    }

    private static int score(TestActivity test) {
        return Integer.parseInt(((TextView) test.findViewById(R.id.tv_score)).getText().toString());
    }

    @Test
    public void aTestAsksAllKindsScoresAnswersAndSpeechAndSavesTheScore() {
        openTestGrid();
        TestActivity test = openTest(0);
        assertEquals(0, score(test));
        Set<Class<?>> kinds = new HashSet<>();
        // Moves on until seven distinct fragment classes have been seen. If fewer kinds ever
        // appear, Run.until fails with a timeout.
        Run.until(() -> {
            kinds.add(fragment(test).getClass());
            if (kinds.size() < 7) test.nextQuestion();
            return kinds.size() == 7;
        });

        View choice = question(test, TestNativeKoreanFragment.class).getView();
        // Clicks the card whose text equals the current phrase's Korean, which is the right answer
        // for this kind; the score goes from 0 to 5.
        for (int i = 0; i < 4; i++)
            if (text(choice, CARD_TEXTS[i]).equals(test.phraseCurrentEntry.getKorean()))
                choice.findViewById(CARDS[i]).performClick();
        assertEquals(5, score(test));

        Fragment speaking = question(test, TestSpeakingFragment.class);
        // The speaker click starts listening, and the shadow recognizer is then fed readiness and
        // a result matching the current Korean. The test expects five stars, a star of 5 saved for
        // the phrase, a score of 10 and progress of 1.
        test.findViewById(R.id.fr_speaker).performClick();
        ShadowSpeechRecognizer recognizer = recognizer();
        recognizer.triggerOnReadyForSpeech(new Bundle());
        recognizer.triggerOnResults(heard(test.phraseCurrentEntry.getKorean()));
        assertEquals(5, stars(speaking.getView()));
        assertEquals(5, saved(test.phraseCurrentEntry.getId()).getStar());
        assertEquals(10, score(test));
        assertEquals(1, progress(test.findViewById(android.R.id.content)));
        // The category score reaches BookMarkDB later, so the test waits for 10. It then lets time
        // pass so the screen moves off the speaking question.
        Run.until(() -> savedScore(1) == 10);
        idle(1000);
        Run.until(() -> fragment(test) != speaking);
    }

    @Test
    public void skipWaitsForTheAdOnlineAndMovesOnSoonOffline() {
        openTestGrid();
        TestActivity test = openTest(0);
        Fragment asked = question(test, TestSpeakingFragment.class);
        // While online, the skip keeps the same question through 999 ms and moves on only after
        // one more millisecond.
        asked.getView().findViewById(R.id.tv_skip).performClick();
        idle(999);
        assertSame(asked, fragment(test));
        idle(1);
        Run.until(() -> fragment(test) != asked);

        // With no active network, the same skip moves on within 200 ms.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Fragment offline = question(test, TestSpeakingFragment.class);
        offline.getView().findViewById(R.id.tv_skip).performClick();
        idle(200);
        Run.until(() -> fragment(test) != offline);
    }

    @Test
    public void aTestLeftWhileItLoadsOrMovesOnGoesOnOnReturn() {
        openTestGrid();
        grid.performItemClick(grid.getChildAt(0), 0, 1);
        // Background loads are collected in a list instead of running. This lets the activity be
        // stopped and its state saved before the loaded question arrives.
        List<Runnable> loads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<TestActivity> test = Robolectric.buildActivity(TestActivity.class, shadowOf(home.get()).getNextStartedActivity()).setup();
        test.pause().stop().saveInstanceState(new Bundle());
        // The held loads run while the activity is stopped; after restart and resume, a question
        // fragment must still be showing.
        loads.forEach(Runnable::run);
        idle(0);
        test.restart().resume();
        assertNotNull(shown(test.get()));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Fragment skipped = question(test.get(), TestSpeakingFragment.class);
        skipped.getView().findViewById(R.id.tv_skip).performClick();
        // Stopping right after an offline skip, before the move-on time has passed, checks that
        // the pending move is not lost across stop and restart.
        test.pause().stop().saveInstanceState(new Bundle());
        idle(200);
        test.restart().resume();
        assertNotSame(skipped, fragment(test.get()));
    }

    @Test
    public void aSkippedSpeakingQuestionTakesNoLateAnswer() {
        openTestGrid();
        TestActivity test = openTest(0);
        Fragment asked = question(test, TestSpeakingFragment.class);
        // The phrase is captured before the skip because phraseCurrentEntry changes when the next
        // question shows.
        GeneralEntry skipped = test.phraseCurrentEntry;
        test.findViewById(R.id.fr_speaker).performClick();
        ShadowSpeechRecognizer recognizer = recognizer();
        recognizer.triggerOnReadyForSpeech(new Bundle());
        asked.getView().findViewById(R.id.tv_skip).performClick();
        idle(1000);
        Run.until(() -> fragment(test) != asked && shown(test) != null);
        // A result and an error that arrive after the skip must change nothing. No star is saved
        // for the skipped phrase or the new one, and the score stays 0.
        recognizer.triggerOnResults(heard(skipped.getKorean()));
        recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
        assertNull(saved(skipped.getId()));
        assertNull(saved(test.phraseCurrentEntry.getId()));
        assertEquals(0, score(test));
    }

    @Test
    public void theSecondTestOpensOnlyOnceTheFirstHolds1000Points() {
        openTestGrid();
        // In the first pass, the click is refused with a toast and no activity starts, and 999 is
        // then saved. In the second pass, the click is still refused at 999, and 1000 is then
        // saved. Each pass pauses and resumes home so the grid reloads, then waits until the first
        // cell's progress shows score / 10, which is 99 and then 100.
        for (int score : new int[]{999, 1000}) {
            grid.performItemClick(grid.getChildAt(1), 1, 2);
            assertEquals(app.getString(R.string.not_complete_topic), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home.get()).getNextStartedActivity());
            GeneralEntry first = new KoreanDB(app).getListCategory().get(0);
            first.setScore(score);
            new BookMarkDB(app).addCategoryBookmark(first, 0);
            home.pause().resume();
            Run.until(() -> progress(grid.getChildAt(0)) == score / 10);
        }
        grid.performItemClick(grid.getChildAt(1), 1, 2);
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(TestActivity.class.getName(), opened.getComponent().getClassName());
        // The opened test must be for category id 2, passed as a serializable extra under the key
        // as spelled.
        assertEquals(2, ((GeneralEntry) opened.getSerializableExtra("EXTRA_CATEFORY_ENTRY")).getId());
    }

    @Test
    public void eachNewKindTakesItsRightCardOnceAndChargesAWrongOne() {
        // Builds TestActivity directly for the first category. Its question is then replaced by
        // each kind, made from the first four phrases of category 1, with a as the right answer.
        Run.request(app, Def.MESS_ID_CHECK_DB_ON_START_UP, null);
        ArrayList<GeneralEntry> w = new KoreanDB(app).getListPharse(1);
        GeneralEntry a = w.get(0), b = w.get(1), c = w.get(2), d = w.get(3);
        Intent intent = new Intent(app, TestActivity.class).putExtra("EXTRA_CATEFORY_ENTRY", new KoreanDB(app).getListCategory().get(0));
        TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
        Run.until(() -> fragment(test) != null);
        // Sounds are recorded only from this point, so the activity's own first question does not
        // count.
        List<DataSource> sounds = Run.sounds();
        Fragment[] kinds = {TestListeningKoreanFragment.newInstance(a, b, c, d), TestListeningNativeFragment.newInstance(a, b, c, d),
                TestListeningPronounceFragment.newInstance(a, b, c, d), TestKoreanNativeFragment.newInstance(a, b, c, d),
                TestKoreanPronounceFragment.newInstance(a, b, c, d)};
        // For each kind in order, the field the cards show: Korean, translation, pinyin,
        // translation, pinyin.
        List<Function<GeneralEntry, String>> answers = List.of(GeneralEntry::getKorean, GeneralEntry::getTranslate,
                GeneralEntry::getPinyin, GeneralEntry::getTranslate, GeneralEntry::getPinyin);
        for (int k = 0; k < 5; k++) {
            sounds.clear();
            test.getFragmentManager().beginTransaction().replace(R.id.main_fragment, kinds[k], "fragment").commitNow();
            View v = kinds[k].getView();
            // The three listening kinds leave tv_translate empty and open a's mp3 asset. The two
            // others show a's Korean and do not open its sound.
            assertEquals(k < 3 ? "" : a.getKorean(), text(v, R.id.tv_translate));
            assertEquals(k < 3, sounds.contains(Run.asset("mp3/" + a.getMp3() + ".mp3")));
            Set<String> shown = new HashSet<>(), asked = new HashSet<>();
            View right = null, wrong = null;
            for (int i = 0; i < 4; i++) {
                shown.add(text(v, CARD_TEXTS[i]));
                asked.add(answers.get(k).apply(w.get(i)));
                if (text(v, CARD_TEXTS[i]).equals(answers.get(k).apply(a))) right = v.findViewById(CARDS[i]);
                else wrong = v.findViewById(CARDS[i]);
            }
            // The four cards must show exactly the four phrases' answers, in any order.
            assertEquals(asked, shown);
            int before = score(test);
            // A wrong card costs 3. The right card adds 5 on its first click only, so the second
            // click leaves the total at before + 2 and the card keeps the correct background.
            wrong.performClick();
            assertEquals(before - 3, score(test));
            right.performClick();
            right.performClick();
            assertEquals(before + 2, score(test));
            assertEquals(R.drawable.background_answer_correct, shadowOf(right.getBackground()).getCreatedFromResId());
        }
    }
}
