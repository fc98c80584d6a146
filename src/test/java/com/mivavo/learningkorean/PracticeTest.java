/*
 * Robolectric tests for the three practice screens reached from a home category row's buttons:
 * speaking with a speech recognizer, a timed listening quiz, and voice recording. intent()
 * prepares the host and DB, builds HomeActivity, taps a button on the Animals row and keeps the
 * Intent it started; open() builds the screen from that Intent and waits until its tagged fragment
 * has a view. Static helpers read the shown fragment, lit stars, saved bookmarks and texts, drain
 * the main looper and build recognition result bundles. Each test checks what is shown against the
 * screen's phraseCurrentEntry and what was saved through BookMarkDB.
 */
package com.mivavo.learningkorean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.database.KoreanDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.RecorderFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 11-13 (issue 6): speaking, listening and recording practice, opened from a home category's buttons. */
@RunWith(RobolectricTestRunner.class)
public class PracticeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Home from a plain Intent; the Animals row's button; the screen built from the Intent it records. */
    private <T extends Activity> T open(int button, Class<T> type) {
        T screen = Robolectric.buildActivity(type, intent(button, type)).setup().get();
        Run.until(() -> shown(screen) != null);
        return screen;
    }

    private Intent intent(int button, Class<? extends Activity> type) {
        Run.host();
        Run.request(app, Def.MESS_ID_CHECK_DB_ON_START_UP, null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.gridview_category);
        Run.until(() -> grid.getChildCount() == 4);
        grid.getChildAt(1).findViewById(button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * The practice screens host their content under the tag "fragment"; shown() gives its view, or
     * null before it exists.
     */
    static Fragment fragment(Activity screen) {
        return screen.getFragmentManager().findFragmentByTag("fragment");
    }

    static View shown(Activity screen) {
        return fragment(screen) == null ? null : fragment(screen).getView();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Counts the star views whose drawable was created from the library's ic_star_on resource.
     */
    static int stars(View v) {
        int on = 0;
        for (int id : new int[]{R.id.img_star1, R.id.img_star2, R.id.img_star3, R.id.img_star4, R.id.img_star5})
            if (shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId() == com.mivavo.library.R.drawable.ic_star_on) on++;
        return on;
    }

    /**
     * Reads every bookmark and keeps the one with this phrase id, or null when there is none; the
     * database is closed before returning.
     */
    static GeneralEntry saved(int wordId) {
        BookMarkDB db = new BookMarkDB(RuntimeEnvironment.getApplication());
        GeneralEntry found = db.getAllBookMarkEntry().stream().filter(e -> e.getId() == wordId).findAny().orElse(null);
        db.closeDatabase();
        return found;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Builds the bundle shape SpeechRecognizer's result callback uses, a RESULTS_RECOGNITION
     * string list in the given order.
     */
    static Bundle heard(String... texts) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(texts)));
        return b;
    }

    /** The recognizer the app made once it listens; idled so its listener is set. */
    static ShadowSpeechRecognizer recognizer() {
        Run.until(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != null);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
    }

    private boolean isAnimal(String text) {
        // Category 2 is the Animals category behind grid row 1, so this tells whether a text is
        // one of its phrases.
        return new KoreanDB(app).getListPharse(2).stream().anyMatch(e -> e.getKorean().equals(text));
    }

    /**
     * Taps a hand control, waits until a different fragment view is shown, and returns it.
     */
    private View moved(Activity screen, int hand) {
        View before = shown(screen);
        screen.findViewById(hand).performClick();
        Run.until(() -> shown(screen) != before);
        return shown(screen);
    }

    @Test
    public void speakingPracticeGivesStarsForTheSpokenPhraseAndSavesThem() {
        PracticePhraseActivity screen = open(R.id.cb_speaking, PracticePhraseActivity.class);
        // The first phrase shown must belong to Animals, and after each hand move the shown text
        // must be the current entry's.
        assertTrue(isAnimal(text(shown(screen), R.id.tvenglish)));
        for (int hand : new int[]{R.id.img_hand_right, R.id.img_hand_left})
            assertEquals(text(moved(screen, hand), R.id.tvenglish), screen.phraseCurrentEntry.getKorean());
        GeneralEntry word = screen.phraseCurrentEntry;

        // Tapping the speaker shows a toast ending in the phrase and starts a recognizer whose
        // intent asks for language "ja".
        screen.findViewById(R.id.fr_speaker).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(": " + word.getKorean()));
        ShadowSpeechRecognizer recognizer = recognizer();
        assertEquals("ja", recognizer.getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // An exact match gives 5 stars in the toast, the star views and the saved bookmark.
        recognizer.triggerOnResults(heard(word.getKorean()));
        assertEquals("5 star", ShadowToast.getTextOfLatestToast());
        assertEquals(5, stars(shown(screen)));
        assertEquals(5, saved(word.getId()).getStar());
    }

    @Test
    public void listeningPracticePlaysTheSoundAndMovesOnAfterTheRightChoice() {
        // The sound list is taken before the screen opens, so the question's clip is caught.
        List<DataSource> sounds = Run.sounds();
        ListeningTestActivity screen = open(R.id.cb_listening, ListeningTestActivity.class);
        View question = shown(screen);
        GeneralEntry word = screen.phraseCurrentEntry;
        View right = null, wrong = null;
        // All three answers come from Animals, and exactly one equals the current phrase: a second
        // match would fail the null check on right.
        for (int id : new int[]{R.id.tv_answer1, R.id.tv_answer2, R.id.tv_answer3}) {
            assertTrue(isAnimal(text(question, id)));
            if (text(question, id).equals(word.getKorean())) {
                assertEquals(null, right);
                right = question.findViewById(id);
            } else wrong = question.findViewById(id);
        }
        // The countdown starts at 10 and reads 9 after 1000 ms.
        assertEquals("10", text(question, R.id.tv_time));
        idle(1000);
        assertEquals("9", text(question, R.id.tv_time));
        assertTrue(sounds.contains(Run.asset("mp3/" + word.getMp3() + ".mp3")));

        // The favourite icon flips the remind flag saved for the phrase.
        question.findViewById(R.id.img_fav).performClick();
        assertTrue(saved(word.getId()).isRemind());
        question.findViewById(R.id.img_fav).performClick();
        assertFalse(saved(word.getId()).isRemind());
        // The translate control starts an ACTION_TRANSLATE Intent carrying the phrase text.
        question.findViewById(R.id.img_translate).performClick();
        Intent translate = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_TRANSLATE, translate.getAction());
        assertEquals(word.getKorean(), translate.getStringExtra(Intent.EXTRA_TEXT));

        // A wrong answer plays the incorrect sound and does not move on; the right one plays the
        // correct sound, shows the reading and gets the correct background.
        wrong.performClick();
        assertEquals(Run.asset("incorrect.mp3"), sounds.get(sounds.size() - 1));
        right.performClick();
        assertEquals(Run.asset("correct.mp3"), sounds.get(sounds.size() - 1));
        assertEquals(word.getPinyin(), text(question, R.id.tvyinpin));
        assertEquals(R.drawable.background_answer_correct, shadowOf(right.getBackground()).getCreatedFromResId());
        // The question changes exactly 2000 ms after the right answer: still the same view at 1999
        // ms, a new one 1 ms later.
        idle(1999);
        assertSame(question, shown(screen));
        idle(1);
        assertNotSame(question, shown(screen));
    }

    @Test
    public void recorderRecordsStopsByItselfAndPlaysBothVoices() throws Exception {
        List<DataSource> sounds = Run.sounds();
        RecorderActivity screen = open(R.id.cb_recorder, RecorderActivity.class);
        View phrase = shown(screen);
        GeneralEntry word = screen.phraseCurrentEntry;
        assertEquals(word.getKorean(), text(phrase, R.id.tv_phrase));

        // The start time is taken before the tap so the automatic stop time, started +
        // NUM_TIME_RECODER, can be reached exactly.
        long started = SystemClock.uptimeMillis();
        phrase.findViewById(R.id.img_record).performClick();
        // The recorder is a private field of RecorderFragment read through reflection, so renaming
        // that field breaks this test.
        Field field = RecorderFragment.class.getDeclaredField("recorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(fragment(screen)));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        String file = recorder.getOutputPath();
        // The output file is named after the phrase's mp3 under SDCARD_FOLDER's recorder folder,
        // with a .3gp ending.
        assertTrue(file, file.endsWith("/" + Def.SDCARD_FOLDER + "/recorder/" + word.getMp3() + ".3gp"));
        // Idled to 1 ms before the limit, it is still recording with the timer at "00:09"; 1 ms
        // more and the recorder is released.
        idle(started + Def.NUM_TIME_RECODER - 1 - SystemClock.uptimeMillis());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertEquals("00:09", text(phrase, R.id.tv_time));
        idle(1);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        // Playing the recording uses the output file, and playing the original uses the phrase's
        // mp3 asset.
        phrase.findViewById(R.id.img_play_record).performClick();
        assertEquals(DataSource.toDataSource(file), sounds.get(sounds.size() - 1));
        phrase.findViewById(R.id.img_play_original).performClick();
        assertEquals(Run.asset("mp3/" + word.getMp3() + ".mp3"), sounds.get(sounds.size() - 1));
        for (int hand : new int[]{R.id.img_hand_right, R.id.img_hand_left})
            assertEquals(text(moved(screen, hand), R.id.tv_phrase), screen.phraseCurrentEntry.getKorean());
    }

    @Test
    public void aScreenLeftWhileItsPhrasesLoadShowsThemOnReturn() {
        Object[][] screens = {{R.id.cb_speaking, PracticePhraseActivity.class}, {R.id.cb_listening, ListeningTestActivity.class},
                {R.id.cb_recorder, RecorderActivity.class}};
        // For each practice screen, loading is held back, the screen is stopped with its state
        // saved, the loads then run, and on restart the screen must still show its content.
        for (Object[] s : screens) {
            Intent intent = intent((Integer) s[0], (Class<? extends Activity>) s[1]);
            List<Runnable> loads = new ArrayList<>();
            ShadowPausedAsyncTask.overrideExecutor(loads::add);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity((Class<? extends Activity>) s[1], intent).setup();
            screen.pause().stop().saveInstanceState(new Bundle());
            loads.forEach(Runnable::run);
            shadowOf(Looper.getMainLooper()).idle();
            screen.restart().resume();
            Run.until(() -> shown(screen.get()) != null);
            // Resetting the executor restores normal AsyncTask running, so the next round's
            // intent() builds home without held loads.
            ShadowPausedAsyncTask.reset();
        }
    }

    @Test
    public void confidenceGivesStarsAboveEachThresholdAndFiveErrorsStopListening() {
        // The startup DB check is sent directly because this screen is built from an explicit
        // phrase list, not through home.
        Run.request(app, Def.MESS_ID_CHECK_DB_ON_START_UP, null);
        GeneralEntry word = new KoreanDB(app).getListPharse(2).get(0);
        String said = "あいうえおかきくけこさしすせそたちつてとなにぬねの";
        // A 25-character text replaces the phrase, so each leading character replaced by "ー"
        // counts as one miss.
        word.setKorean(said);
        ArrayList<GeneralEntry> list = new ArrayList<>(Arrays.asList(word));
        PracticePhraseActivity screen = Robolectric.buildActivity(PracticePhraseActivity.class,
                new Intent(app, PracticePhraseActivity.class).putExtra("EXTRA_PHRASE_LIST_DATA", list)).setup().get();
        Run.until(() -> shown(screen) != null);
        screen.findViewById(R.id.fr_speaker).performClick();
        ShadowSpeechRecognizer recognizer = recognizer();
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // The first candidate has 15 misses and the second differs only by a trailing "。"; the
        // result is still 5 stars, so the second candidate is scored as a full match.
        recognizer.triggerOnResults(heard("ー".repeat(15) + said.substring(15), said + "。"));
        assertEquals("5 star", ShadowToast.getTextOfLatestToast());
        // 25 characters, n of them misheard: confidence 1 - n / 25
        int[][] missedAndStars = {{1, 5}, {2, 4}, {4, 4}, {5, 3}, {9, 3}, {10, 2}, {14, 2}, {15, 1}};
        // The pairs bracket each boundary: 1 and 2 misses (0.96, 0.92) split 5 stars from 4, 4 and
        // 5 (0.84, 0.80) split 4 from 3, 9 and 10 (0.64, 0.60) split 3 from 2, and 14 and 15
        // (0.44, 0.40) split 2 from 1.
        for (int[] c : missedAndStars) {
            screen.findViewById(R.id.fr_speaker).performClick();
            Run.pass(700);
            recognizer.triggerOnResults(heard("ー".repeat(c[0]) + said.substring(c[0])));
            assertEquals(c[1] + " star", ShadowToast.getTextOfLatestToast());
            assertEquals(c[1], stars(shown(screen)));
            assertEquals(c[1], saved(word.getId()).getStar());
        }

        screen.findViewById(R.id.fr_speaker).performClick();
        String asked = ShadowToast.getTextOfLatestToast();
        Run.pass(700);
        recognizer.triggerOnReadyForSpeech(new Bundle());
        // Four ERROR_NO_MATCH errors leave the prompt toast unchanged, so listening carries on;
        // the empty result after them is the fifth failure and brings up the no-match toast.
        for (int retry = 0; retry < 4; retry++) {
            recognizer.triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
            assertEquals(asked, ShadowToast.getTextOfLatestToast());
        }
        recognizer.triggerOnResults(heard());
        assertEquals("No match. TRY AGAIN", ShadowToast.getTextOfLatestToast());
    }
}
