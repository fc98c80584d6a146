/*
 * Runs a vocabulary quiz over a list of phrase entries, either taken from the launching intent or,
 * when the category id is not -1, fetched asynchronously and returned through a message handler.
 * Each question picks a current entry plus three other indices, randomly chooses a test type,
 * builds the matching fragment and swaps it into the main container. The speaking test drives a
 * microphone widget and a speech recognizer, turns the match score into one to five stars,
 * persists it and adds it to the category score. Answering, skipping or an ad being shown each
 * lead to nextQuestion, which rebuilds the question state.
 */
package com.mivavo.learningkorean;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.awabe.javocabcom.R;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.test.TestKoreanNativeFragment;
import com.mivavo.learningkorean.fragment.test.TestKoreanPronounceFragment;
import com.mivavo.learningkorean.fragment.test.TestListeningKoreanFragment;
import com.mivavo.learningkorean.fragment.test.TestListeningNativeFragment;
import com.mivavo.learningkorean.fragment.test.TestListeningPronounceFragment;
import com.mivavo.learningkorean.fragment.test.TestNativeKoreanFragment;
import com.mivavo.learningkorean.fragment.test.TestSpeakingFragment;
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

/**
 * Question-building methods and the speech callbacks share the fields below: data, indexCurrent,
 * phraseCurrentEntry and curentFragment always describe the question on screen.
 */
public class TestActivity extends BaseActivity {
    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    GeneralEntry categoryEntry = new GeneralEntry();
    int indexCurrent = 0;
    /**
     * Indices into data for the three extra entries handed to the multiple-choice fragments;
     * recomputed with indexCurrent for every question.
     */
    int ran2 = 1, ran3 = 2, ran4 = 3;
    Fragment curentFragment;
    TextView tvScore;

    Speaker speaker;

    /**
     * Last level sent to the speaker widget; the speech callbacks step it up or down from here and
     * reset it to -2 when speech starts.
     */
    double levelsoundBefore = -2;
    NoPopupVoiceRecognizer voice;
    /**
     * Listen attempts since the last fresh start; onErrorOfSpeech retries while it is at most 3,
     * and tapping the speaker during voicing also increments it.
     */
    int countSpeech = 0;

    NumberProgressBar numberBar;

    /**
     * Built with the activity and therefore bound to the main looper, so the server result is
     * handled on the UI thread.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            // A null obj leaves data unchanged and no question fragment is ever placed.
            WebserviceMess ws = (WebserviceMess) ms.obj;
            if (ws !=null){
                // The fetched list replaces the intent list, is saved as bookmarks, and only then
                // is the first question shown.
                data = (ArrayList<GeneralEntry>) ws.getData();
                BookMarkDB db = new BookMarkDB(TestActivity.this);
                db.setBookmark(data);
                UtilFunction.fadein(TestActivity.this,R.id.main_fragment,500);
                initSpeakPhrase();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Language is applied before the layout is inflated so the inflated strings use it.
        UtilLanguage.updateLanguage(this);

        // Hardware volume keys adjust the music stream rather than the ringer while this screen is
        // open.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Util.changeSystemStatusBar(com.mivavo.library.R.color.background_grey_500_color, this);
        setContentView(R.layout.activity_test);
        // data may be null here; initSpeakPhrase and nextQuestion return early on a null or empty
        // list.
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY",0);
        categoryEntry = (GeneralEntry) getIntent().getSerializableExtra("EXTRA_CATEFORY_ENTRY");

        numberBar = (NumberProgressBar) findViewById(R.id.numberbar);
        tvScore = (TextView) findViewById(R.id.tv_score);
        // The category extra must be present: its percent, score and id are read without a null
        // check.
        numberBar.setProgress(categoryEntry.getPercent());
        tvScore.setText(categoryEntry.getScore() + "");

        speaker = new Speaker(this,findViewById(R.id.fr_speaker));
        speaker.setColorDefault(0xFFF44336);

        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.fr_speaker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UtilFunction.isOnline(TestActivity.this))
                    UtilToast.showMessage(R.string.no_internet_connect,TestActivity.this);
                else{
                    // While the recognizer is active a tap restarts listening and counts toward
                    // the retry limit in onErrorOfSpeech.
                    if (speaker.isVoicing()){
                        if (voice != null){
                            voice.listen(getNameSpeech());
                            countSpeech ++;
                        }
                    }else{
                        // First tap: raise the widget, then prompt with the target phrase so the
                        // user knows what to say.
                        speaker.moveUp(500);
                        Toast toast = Toast.makeText(TestActivity.this, getString(com.mivavo.library.R.string.start_speaking) + ": " + phraseCurrentEntry.getKorean(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER,0,0);
                        toast.show();
                        // Timer runs its task off the main thread, so startVoice is reached
                        // through handlerStartVoice, whose callback resets countSpeech before
                        // listening. The 500 ms delay matches the moveUp animation. The one-shot
                        // timer then ends its thread.
                        final Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handlerStartVoice.sendEmptyMessage(0);
                                timer.cancel();
                            }
                        },500);
                    }
                }

            }
        });

        initAds(true,true,false,false);

        // An id of -1 means the intent list is used as is; otherwise getData replaces it and the
        // handler starts the quiz.
        if (categoryEntry.getId() != -1)
            getData();
        else{
            UtilFunction.fadein(this,R.id.main_fragment,1200);
            initSpeakPhrase();
        }
    }

    /**
     * Builds the first question; it differs from nextQuestion only in using the fade transition
     * instead of a slide.
     */
    public void initSpeakPhrase(){
        if (data == null || data.size() == 0) return;
        // The previous indexCurrent goes in as the first argument; each later call also receives
        // the indices already picked.
        indexCurrent = UtilRandom.getRandomIndex(indexCurrent,0,data.size() -1);
        ran2 =  UtilRandom.getRandomIndex(indexCurrent,0,data.size() -1);
        ran3 = UtilRandom.getRandomIndex(indexCurrent,ran2,0,data.size() -1);
        ran4 = UtilRandom.getRandomIndex(indexCurrent,ran2,ran3,0,data.size() -1);
        phraseCurrentEntry = data.get(indexCurrent);
        // initCurrentFragment reads phraseCurrentEntry and ran2 to ran4, so all four must be set
        // before it runs.
        initCurrentFragment();
        changeFragment(curentFragment);
    }

    public void nextQuestion(){
        if (data == null || data.size() == 0)
            return;
        indexCurrent = UtilRandom.getRandomIndex(indexCurrent,0,data.size() -1);
        ran2 = UtilRandom.getRandomIndex(indexCurrent,0,data.size() -1);
        ran3 = UtilRandom.getRandomIndex(indexCurrent,ran2,0,data.size() -1);
        ran4 = UtilRandom.getRandomIndex(indexCurrent,ran2,ran3,0,data.size() -1);
        phraseCurrentEntry = data.get(indexCurrent);
        initCurrentFragment();
        // The true flag selects the right-in, left-out slide for advancing.
        changeFragment(curentFragment,true);

    }

    private void initCurrentFragment(){
        // Any value that matches no case falls to the default listening-choose-Korean test.
        int typeTest = UtilRandom.random(0, Def.MAX_TYPE);
        switch (typeTest) {
            case Def.TYPE_TEST_LISTENING_CHOOSE_KOREAN:
                curentFragment = TestListeningKoreanFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_LISTENING_CHOOSE_NATIVE:
                curentFragment = TestListeningNativeFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_LISTENING_CHOOSE_PRONOUNCE:
                curentFragment = TestListeningPronounceFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_KOREAN_CHOOSE_NATIVE:
                curentFragment = TestKoreanNativeFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_KOREAN_CHOOSE_PRONOUNCE:
                curentFragment = TestKoreanPronounceFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_NATIVE_CHOOSE_KOREAN:
                curentFragment = TestNativeKoreanFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
            case Def.TYPE_TEST_SPEAKING:
                // Only the speaking test ignores the extra entries; onResultOfSpeech casts
                // curentFragment back to this type.
                curentFragment = TestSpeakingFragment.newInstance(phraseCurrentEntry);
                // The microphone widget is revealed only for the speaking test; the result, skip
                // and ad paths hide it again.
                speaker.show();
                break;
            default:
                curentFragment = TestListeningKoreanFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3), data.get(ran4));
                break;
        }
    }

    /**
     * The request carries the category id; ServerDataController runs on the thread pool and
     * reports back through handler.
     */
    private void getData(){
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
        reqMessage.setData(categoryEntry.getId());
        ServerDataController  controller = new ServerDataController(this,handler,reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces whatever is in the main container under the tag "fragment"; commitAllowingStateLoss
     * lets the swap proceed even after state is saved, at the cost of losing it on restore.
     */
    protected void changeFragment(Fragment targetFragment) {
        getFragmentManager()
            .beginTransaction()
            .setCustomAnimations(com.mivavo.library.R.animator.fade_in, com.mivavo.library.R.animator.fade_out)
            .replace(R.id.main_fragment, targetFragment, "fragment")
            .commitAllowingStateLoss();
    }

    /**
     * isNext picks the slide direction: true slides the new question in from the right, false from
     * the left.
     */
    private void changeFragment(Fragment targetFragment,boolean isNext) {
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        if (isNext) {
            mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in,
                    R.animator.slide_fragment_horizontal_left_out);
        } else {
            mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in,
                    R.animator.slide_fragment_horizontal_right_out);
        }
        mFragmentTransaction.replace(R.id.main_fragment, targetFragment, "fragment");
        mFragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    protected void onAdShowed() {
        super.onAdShowed();
        // The widget is hidden at once and the next question follows a second later, after the ad
        // has appeared.
        speaker.hideAnimation(0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                nextQuestion();
            }
        },1000);
    }

    @SuppressLint("InflateParams")
    public void showAskViewAd(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_dialog_general, null);
        dialogBuilder.setView(dialogView);

        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
        final TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        final TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);

        // The coin amount 10 is formatted into the message string.
        tvMessage.setText(String.format(getString(com.mivavo.library.R.string.mess_ask_view_ad_coin_plus),10));
        final  AlertDialog alertDialog = dialogBuilder.create();
        // An exception from show is caught and ignored; the button listeners are still attached
        // afterwards.
        try {
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
        }catch (Exception e){

        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The interstitial is requested only when online; otherwise a no-connection toast
                // is shown.
                if (!UtilFunction.isOnline(TestActivity.this))
                    UtilToast.showMessage(R.string.no_internet_connect,TestActivity.this);
                else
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

    public void updateTextCoin(){
    }

    /**
     * Shows the change, adds it to the category score and redraws score and progress. Example:
     * scorePlus 3 gives "+3 score"; scorePlus 0 gives "0 score" with no plus sign.
     */
    public void updateScore(int scorePlus){
        String mess = scorePlus + " " + getString(R.string.score);
        if (scorePlus > 0){
            mess = "+" + scorePlus + " " + getString(R.string.score);
        }
        Toast toast = Toast.makeText(this, mess, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP,0,10);
        toast.show();
        // The percent is read after the score change so the progress bar reflects the new score.
        categoryEntry.setScore(categoryEntry.getScore() + scorePlus);
        tvScore.setText(categoryEntry.getScore() + "");
        numberBar.setProgress(categoryEntry.getPercent());
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.scale_textview);
        tvScore.startAnimation(animation);

        // The category is written on a plain background thread so the database call stays off the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BookMarkDB db = new BookMarkDB(TestActivity.this);
                db.addCategoryBookmark(categoryEntry,0);
            }
        }).start();
    }

    //Speaking test
     final Handler handlerStartVoice = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A fresh start clears the retry counter; only later relistens count toward the limit.
            countSpeech = 0;
            startVoice();
            return false;
        }
    });

    /**
     * Creates the recognizer once and reuses it for every later speaking question; each call
     * starts a new listen for the current phrase.
     */
    public void startVoice() {
        if (voice == null) {
            voice = new NoPopupVoiceRecognizer(this, new VoiceRecognitionListener() {
                @Override
                public void onStartOfSpeech() {
                    // Marks the widget as voicing, which changes what a tap on it does, and resets
                    // the level meter to -2.
                    speaker.setVoicing(true);
                    levelsoundBefore = -2;
                    speaker.update(levelsoundBefore);
                }

                @Override
                public void onSpeeching(double rmsdB) {
                    // The meter moves in fixed steps rather than following rmsdB. Example: from -2
                    // a louder reading of 3 gives -1.1; a following reading of -5 gives -1.5.
                    boolean isUp = rmsdB > levelsoundBefore;
                    double soundLevel ;
                    if (isUp){
                        soundLevel = levelsoundBefore + 0.9;
                    }else
                        soundLevel = levelsoundBefore - 0.4;
                    speaker.update(soundLevel);
                    levelsoundBefore = soundLevel;
                }

                @Override
                public void onResultOfSpeech(double result, String strResult) {
                    int star ;
                    // Thresholds are strict: 0.93 gives 5 stars, exactly 0.92 gives 4, 0.5 gives
                    // 3, and 0.40 or less gives 1.
                    if (result > 0.92){
                        star = 5;
                    }else if (result > 0.80){
                        star = 4;
                    }else if (result > 0.60){
                        star = 3;
                    }else if (result > 0.40){
                        star = 2;
                    }else {
                        star = 1;
                    }

                    // The star is stored on the entry and the entry is saved to the bookmark
                    // database.
                    phraseCurrentEntry.setStar(star);
                    BookMarkDB bookMarkDB = new BookMarkDB(TestActivity.this);
                    bookMarkDB.addBookmarkEntry(phraseCurrentEntry);

                    // The widget and recognizer stop before the score is added, and countSpeech is
                    // cleared so the next speaking question starts fresh.
                    speaker.stop();
                    speaker.hideAnimation(900);
                    voice.stop();
                    countSpeech = 0;
                    ((TestSpeakingFragment)curentFragment).updateStar(star);
                    updateScore(star);

                    // The one-second delay leaves the star and score animation visible before the
                    // slide to the next question.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nextQuestion();
                        }
                    },1000);
                }

                @Override
                public void onErrorOfSpeech(String error) {
                    // After a fresh start the initial listen is not counted, so with countSpeech
                    // at 0 through 3 the error relistens and bumps it; at 4 it gives up. Giving up
                    // only happens while the widget is voicing.
                    if (countSpeech > 3) {
                        if (speaker.isVoicing()){
                            Toast.makeText(TestActivity.this, error + ". TRY AGAIN", Toast.LENGTH_SHORT).show();
                            speaker.stop();
                            speaker.moveDown(600);
                            voice.stop();
                        }
                    } else {
                        voice.listen(getNameSpeech());
                        countSpeech++;
                    }
                }
            });
        }
        voice.listen(getNameSpeech());
    }

    /**
     * Builds the phrase handed to the recognizer. Example: "네, 좋아요!" becomes "네 좋아요" after
     * dropping ? ' . , ! and trimming between steps.
     */
    private String getNameSpeech(){
        String name =  phraseCurrentEntry.getKorean().trim()
                .replace("?","")
                .replace("'","");

        name = name.trim().replace(".","")
                .trim()
                .replace(",","")
                .trim()
                .replace("!","")
                .trim();
            return name;
    }
    public void skipQuestion(){
        // The skipped question's listening session ends; nothing late reaches the next question.
        if (voice != null)
            voice.stop();
        // Online, the interstitial is requested instead of advancing directly; offline, the widget
        // is hidden and the next question follows after 200 ms.
        if (UtilFunction.isOnline(this)){
            displayInterstitial();
        }else{
            speaker.hideAnimation(0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextQuestion();
                }
            },200);
        }

    }

}
