/*
 * Runs a pronunciation practice screen: one phrase at a time is shown in PracticePhraseFragment,
 * the user speaks it, and the confidence from NoPopupVoiceRecognizer becomes a 1 to 5 star rating
 * written through BookMarkDB. The phrase list comes from the intent or from ServerDataController
 * via handler, and the two hand buttons step through it. Tapping the speaker view while it is not
 * voicing raises it, shows the phrase and starts recognition 500 ms later through
 * handlerStartVoice. The recognizer's listener then drives the speaker's level display, retries on
 * errors and lowers the speaker on a result. phraseCurrentEntry, curentFragment, countSpeech and
 * levelsoundBefore are shared between the navigation methods and those callbacks.
 */
package com.mivavo.learningkorean;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.PracticePhraseFragment;
import com.mivavo.learningkorean.voice.NoPopupVoiceRecognizer;
import com.mivavo.learningkorean.voice.Speaker;
import com.mivavo.learningkorean.voice.VoiceRecognitionListener;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PracticePhraseActivity extends BaseActivity {
    ArrayList<GeneralEntry> data = new ArrayList<GeneralEntry>();
    PracticePhraseFragment curentFragment;
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    /**
     * Its isVoicing flag, set in onStartOfSpeech, decides what a tap on fr_speaker does.
     */
    Speaker speaker;
    /**
     * Created by the first startVoice call and reused for every later listen.
     */
    NoPopupVoiceRecognizer voice;
    int indexCurrent = 0;
    /**
     * Last level sent to the speaker display; reset to -2 at each start of speech and moved in
     * fixed steps by onSpeeching.
     */
    double levelsoundBefore = -2;
    /**
     * Listens issued since the last reset; onErrorOfSpeech stops retrying once this passes 3.
     */
    int countSpeech = 0;
    TextView tvNumCoin;
    /**
     * -1 keeps sequential browsing from the intent position; any other value fetches that category
     * and makes every navigation step pick a random index.
     */
    int categoryId = -1;
    boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(com.mivavo.library.R.color.main_awabe, this);
        this.setContentView(R.layout.activity_practice_phrase);
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);
        categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
        isSearch = getIntent().getBooleanExtra("IS_SEARCH", false);
        tvNumCoin = (TextView) this.findViewById(R.id.tv_num_coin);

        // The speaker is bound to the fr_speaker view, given its default color and shown before
        // any phrase is loaded.
        speaker = new Speaker(this, findViewById(R.id.fr_speaker));
        speaker.setColorDefault(0xFFF44336);
        speaker.show();

        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        findViewById(R.id.img_hand_right).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextQuestion();

            }
        });
        findViewById(R.id.img_hand_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                previousQuestion();

            }
        });
        // Three outcomes: offline shows a toast; while already voicing, a fresh listen is issued
        // and counted toward the retry limit, which does nothing if the recognizer was never
        // created; otherwise the speaker rises over 500 ms and recognition is scheduled.
        findViewById(R.id.fr_speaker).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UtilFunction.isOnline(PracticePhraseActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, PracticePhraseActivity.this);
                } else if (speaker.isVoicing()) {
                    if (voice != null) {
                        voice.listen(getNameSpeech());
                        countSpeech += 1;
                    }
                } else {
                    speaker.moveUp(500);
                    Toast toast = Toast.makeText(PracticePhraseActivity.this,
                            getString(com.mivavo.library.R.string.start_speaking) + ": " + phraseCurrentEntry.getKorean(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // TimerTask runs on the timer's own thread, so the start goes through
                    // handlerStartVoice to run on the main thread after 500 ms. The one-shot timer
                    // then ends its thread.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            handlerStartVoice.sendEmptyMessage(0);
                            timer.cancel();
                        }
                    }, 500);
                }

            }
        });
        findViewById(R.id.img_coin_plus).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UtilFunction.isOnline(PracticePhraseActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, PracticePhraseActivity.this);
                } else
                    displayInterstitial();

            }
        });
        findViewById(R.id.ln_num_coin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UtilFunction.isOnline(PracticePhraseActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, PracticePhraseActivity.this);
                } else
                    displayInterstitial();

            }
        });

        initAds(true, true, false, false);

        // Search comes first, then a category, and otherwise the intent's list is shown at once at
        // the intent's position.
        if (isSearch)
            getAlldata();
        else if (categoryId != -1)
            getData();
        else {
            UtilFunction.fadein(this, R.id.main_fragment, 1200);
            initSpeakPhrase();
        }

    }

    /**
     * Main-thread handler for both fetch replies: a non-null WebserviceMess replaces data, is
     * passed to BookMarkDB.setBookmark and shows the first phrase.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message ms) {
            WebserviceMess ws = (WebserviceMess) ms.obj;
            if (ws != null) {
                data = (ArrayList<GeneralEntry>) ws.getData();
                BookMarkDB db = new BookMarkDB(PracticePhraseActivity.this);
                db.setBookmark(data);
                UtilFunction.fadein(PracticePhraseActivity.this, R.id.main_fragment, 500);
                initSpeakPhrase();
            }
            return false;
        }
    });

    private void getAlldata() {
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        ServerDataController controller = new ServerDataController(this, handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // handler call start voice
    final Handler handlerStartVoice = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Clearing the count first gives each new attempt the full number of error retries;
            // startVoice's own first listen is not counted.
            countSpeech = 0;
            startVoice();

            return false;
        }
    });

    private void initSpeakPhrase() {

        if (data == null || data.size() == 0)
            return;
        // With a category the starting index is randomized; without one the intent's position is
        // used as given, so it must already lie within the list.
        if (categoryId != -1)
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment);
    }

    private void getData() {
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
        reqMessage.setData(categoryId);
        ServerDataController controller = new ServerDataController(this, handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fade transition for the first phrase; commitAllowingStateLoss lets a late server reply
     * switch fragments after the activity has saved its state without throwing.
     */
    protected void changeFragment(Fragment targetFragment) {
        getFragmentManager().beginTransaction().setCustomAnimations(com.mivavo.library.R.animator.fade_in, com.mivavo.library.R.animator.fade_out)
                .replace(R.id.main_fragment, targetFragment, "fragment").commitAllowingStateLoss();

    }

    /**
     * isNext true is used by nextQuestion and false by previousQuestion. This version uses plain
     * commit, which throws IllegalStateException if the activity state has already been saved.
     */
    private void changeFragment(Fragment targetFragment, boolean isNext) {
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        if (isNext)
            mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
        else
            mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
        mFragmentTransaction.replace(R.id.main_fragment, targetFragment, "fragment");
        mFragmentTransaction.commit();
    }

    private void nextQuestion() {
        // the list may not be loaded yet
        if (data == null || data.size() == 0)
            return;
        // Steps forward with wrap-around: with 3 phrases, index 2 becomes 3 and wraps to 0. In
        // category mode the stepped index only seeds a random pick.
        indexCurrent += 1;
        if (indexCurrent >= data.size())
            indexCurrent = 0;
        if (categoryId != -1)
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, true);
    }

    private void previousQuestion() {
        // the list may not be loaded yet
        if (data == null || data.size() == 0)
            return;
        // Steps back with wrap-around: with 3 phrases, index 0 becomes -1 and wraps to 2; category
        // mode again replaces it with a random pick.
        indexCurrent -= 1;
        if (indexCurrent < 0)
            indexCurrent = data.size() - 1;
        if (categoryId != -1)
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = PracticePhraseFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, false);
    }

    /**
     * The first call creates the recognizer and binds the listener that owns the speaker display
     * and scoring; every call then listens for the current phrase's cleaned text with that same
     * recognizer.
     */
    public void startVoice() {
        if (voice == null)
            voice = new NoPopupVoiceRecognizer(PracticePhraseActivity.this, new VoiceRecognitionListener() {

                @Override
                public void onStartOfSpeech() {
                    speaker.setVoicing(true);
                    levelsoundBefore = -2;
                    speaker.update(levelsoundBefore);
                }

                @Override
                public void onSpeeching(double rmsdB) {
                    // Smooths the raw rmsdB into a display level by moving 0.9 up when the input
                    // exceeds the last level and 0.4 down otherwise. From -2, inputs 5, 5 and -3
                    // give -1.1, -0.2 and -0.6.
                    double soundLevel = 0;
                    if (rmsdB > levelsoundBefore)
                        soundLevel = levelsoundBefore + 0.9;
                    else
                        soundLevel = levelsoundBefore - 0.4;
                    speaker.update(soundLevel);
                    levelsoundBefore = soundLevel;

                }

                @Override
                public void onResultOfSpeech(double confidenceScore, String strResult) {
                    // Thresholds are strict: 0.95 gives 5, exactly 0.92 gives 4, 0.7 gives 3, 0.5
                    // gives 2, and 0.4 or below gives 1.
                    int star = 1;
                    if (confidenceScore > 0.92)
                        star = 5;
                    else if (confidenceScore > 0.8)
                        star = 4;
                    else if (confidenceScore > 0.6)
                        star = 3;
                    else if (confidenceScore > 0.4)
                        star = 2;
                    else
                        star = 1;
                    // The star is stored on the entry itself and written with addBookmarkEntry,
                    // then shown as a toast and on curentFragment, which exists once a phrase has
                    // been displayed.
                    phraseCurrentEntry.setStar(star);
                    BookMarkDB db = new BookMarkDB(PracticePhraseActivity.this);
                    db.addBookmarkEntry(phraseCurrentEntry);
                    Toast.makeText(PracticePhraseActivity.this, star + " star", Toast.LENGTH_SHORT).show();
                    curentFragment.updateStar(star);
                    // Ends the attempt: the speaker is lowered, the recognizer stopped and the
                    // retry count cleared for the next try.
                    speaker.stop();
                    speaker.moveDown(600);
                    voice.stop();
                    countSpeech = 0;

                }

                @Override
                public void onErrorOfSpeech(String error) {
                    // Retries silently while countSpeech is 3 or less. After a reset to 0 the
                    // first four errors raise it to 1, 2, 3 and 4; the fifth gives up, and the
                    // toast and shutdown happen only if the speaker is still voicing.
                    if (countSpeech > 3) {
                        if (speaker.isVoicing()) {
                            Toast.makeText(PracticePhraseActivity.this, error + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
                            speaker.stop();
                            speaker.moveDown(600);
                            voice.stop();
                        }
                    } else {
                        voice.listen(getNameSpeech());
                        countSpeech += 1;
                    }

                }
            });
        voice.listen(getNameSpeech());
    }

    private String getNameSpeech() {
        // Every ?, ', ., comma and ! is removed and the ends trimmed, so the recognizer gets the
        // bare phrase; for example "Yes, OK?" becomes "Yes OK".
        String name = phraseCurrentEntry.getKorean().trim().replace("?", "").replace("'", "");
        return name.trim().replace(".", "").trim().replace(",", "").trim().replace("!", "").trim();
    }

    // ---------------------coin management-------------------
    @Override
    protected void onAdShowed() {
        super.onAdShowed();
    }

    /**
     * Confirm dialog with its message formatted with 10; OK dismisses and calls
     * displayInterstitial when online, Cancel only dismisses, and an exception while showing is
     * caught.
     */
    private void showAskViewAd() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_general, null);
        dialogBuilder.setView(dialogView);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);
        tvMessage.setText(String.format(getString(com.mivavo.library.R.string.mess_ask_view_ad_coin_plus), 10));
        final AlertDialog alertDialog = dialogBuilder.create();
        try {
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
        }
        tvOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                if (!UtilFunction.isOnline(PracticePhraseActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, PracticePhraseActivity.this);
                } else
                    displayInterstitial();

            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();

            }
        });
    }

}
