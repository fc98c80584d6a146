/*
 * Shows one phrase at a time from a list in a RecorderFragment and lets the user step forward and
 * back through it. The list comes from intent extras. When the search flag is set or a category id
 * is given, the list instead comes from a ServerDataController request, whose reply reaches
 * handler, which fills data and shows the first phrase. With a category id, every step picks an
 * index through UtilRandom; without one, steps walk the list and wrap at both ends. One
 * MediaPlayer is reused across playSoundFromAsset calls and released in onDestroy.
 */
package com.mivavo.learningkorean;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.RecorderFragment;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class RecorderActivity extends BaseActivity {
    /**
     * The fragment now on screen; a new one is built on every move, so it never outlives one
     * phrase.
     */
    RecorderFragment curentFragment;
    TextView tvNumCoin;
    /**
     * Replaced from the intent in onCreate and again by handler when a reply arrives;
     * getSerializableExtra gives null when the extra is absent, which the null checks below allow
     * for.
     */
    ArrayList<GeneralEntry> data = new ArrayList<>();
    GeneralEntry phraseCurrentEntry = new GeneralEntry();

    /**
     * Created on first use by playSoundFromAsset and reused afterwards.
     */
    private MediaPlayer mp;

    /**
     * Index into data of the shown phrase; starts from the intent extra, defaulting to 0.
     */
    int indexCurrent = 0;

    /**
     * -1 means no category; any other value both triggers getData and switches navigation to
     * random picks.
     */
    int categoryId = -1;

    boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Util.changeSystemStatusBar(com.mivavo.library.R.color.background_green_600_color, this);

        setContentView(R.layout.activity_recorder);

        // All extras are read before the branch below, which depends on isSearch and categoryId.
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);
        categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
        isSearch = getIntent().getBooleanExtra("IS_SEARCH", false);

        tvNumCoin = (TextView) findViewById(R.id.tv_num_coin);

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

        findViewById(R.id.img_coin_plus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UtilFunction.isOnline(RecorderActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, RecorderActivity.this);
                } else {
                    displayInterstitial();
                }
            }
        });

        findViewById(R.id.ln_num_coin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UtilFunction.isOnline(RecorderActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, RecorderActivity.this);
                } else {
                    displayInterstitial();
                }
            }
        });

        initAds(true, true, false, false);

        // Three cases: search fetches every phrase, a category fetches that topic's list, and
        // otherwise the intent's list is shown at once; in the two remote cases the fade and first
        // phrase wait for handler.
        if (isSearch) {
            getAlldata();
        } else {
            if (categoryId != -1) {
                getData();
            } else {
                UtilFunction.fadein(this, R.id.main_fragment, 1200);
                initSpeakPhrase();
            }
        }
    }

    /**
     * Sends the all-phrases request; running on THREAD_POOL_EXECUTOR keeps it from queuing behind
     * other AsyncTasks on the default serial executor.
     */
    private void getAlldata() {
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        ServerDataController controller = new ServerDataController(this, handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Does nothing on a null or empty list, so a failed or empty reply leaves the screen blank;
     * uses the fading changeFragment, not the sliding one.
     */
    private void initSpeakPhrase() {
        if (data != null && data.size() != 0) {
            if (categoryId != -1) {
                // In category mode the starting index from the intent is replaced by a random one
                // between 0 and size - 1, the last valid index.
                indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
            }
            phraseCurrentEntry = data.get(indexCurrent);
            curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
            changeFragment(curentFragment);
        }
    }

    /**
     * Runs on the main thread with the reply to either getAlldata or getData; a null message
     * object leaves everything unchanged.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            WebserviceMess ws = (WebserviceMess) ms.obj;
            if (ws != null) {
                data = (ArrayList<GeneralEntry>) ws.getData();

                BookMarkDB db = new BookMarkDB(RecorderActivity.this);
                // Bookmark state is applied to the new entries before the first one is shown.
                db.setBookmark(data);
                UtilFunction.fadein(RecorderActivity.this, R.id.main_fragment, 500);
                initSpeakPhrase();
            }
            return false;
        }
    });

    /**
     * Same flow as getAlldata, but asks for one topic's list and sends categoryId as the request
     * payload.
     */
    private void getData() {
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_GET_LIST_TOPIC);

        reqMessage.setData(categoryId);

        ServerDataController controller = new ServerDataController(this, handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * commitAllowingStateLoss lets the first phrase appear even if the reply arrives after the
     * activity's state was saved, where commit would throw.
     */
    protected void changeFragment(Fragment targetFragment) {
        getFragmentManager().beginTransaction()
                .setCustomAnimations(com.mivavo.library.R.animator.fade_in, com.mivavo.library.R.animator.fade_out)
                .replace(R.id.main_fragment, targetFragment, "fragment")
                .commitAllowingStateLoss();
    }

    /**
     * Picks the slide animation pair from isNext so the direction matches the button; unlike the
     * fade version this uses plain commit.
     */
    private void changeFragment(Fragment targetFragment, boolean isNext) {
        FragmentTransaction mFragmentTransaction = getFragmentManager()
                .beginTransaction();
        if (isNext) {
            mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
        } else {
            mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
        }

        mFragmentTransaction.replace(R.id.main_fragment, targetFragment, "fragment");
        mFragmentTransaction.commit();
    }

    /**
     * Returns early on a null or empty list. Without a category the index wraps, e.g. with 3
     * phrases index 2 becomes 3, which is reset to 0.
     */
    private void nextQuestion() {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (categoryId != -1) {
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        } else {
            indexCurrent++;
            if (indexCurrent >= data.size()) {
                indexCurrent = 0;
            }
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, true);
    }

    /**
     * Mirror of nextQuestion: with 3 phrases index 0 becomes -1, which wraps to size - 1 = 2.
     */
    private void previousQuestion() {
        if (data == null || data.isEmpty()) {
            return;
        }
        if (categoryId != -1) {
            indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        } else {
            indexCurrent--;
            if (indexCurrent < 0) {
                indexCurrent = data.size() - 1;
            }
        }
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = RecorderFragment.newInstance(phraseCurrentEntry);
        changeFragment(curentFragment, false);
    }

    /**
     * Strips ?, ', ., , and ! from the Korean text and trims; e.g. " Hello, world! " becomes
     * "Hello world".
     */
    private String getNameSpeech() {
        String name = phraseCurrentEntry.getKorean();
        name = name.trim().replace("?", "").replace("'", "");
        name = name.trim().replace(".", "").trim().replace(",", "").trim().replace("!", "").trim();
        return name;
    }

    @Override
    protected void onAdShowed() {
        super.onAdShowed();
    }

    /**
     * Builds a dialog from a custom layout; the message format string receives the number 10.
     */
    private void showAskViewAd() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.alert_dialog_general, null);
        dialogBuilder.setView(dialogView);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tv_message);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tv_cancel);
        TextView tvOk = (TextView) dialogView.findViewById(R.id.tv_ok);

        tvMessage.setText(String.format(getString(com.mivavo.library.R.string.mess_ask_view_ad_coin_plus), 10));
        final AlertDialog alertDialog = dialogBuilder.create();
        // A failure to show the dialog is swallowed, and the listeners below are still attached to
        // its views.
        try {
            alertDialog.show();
            alertDialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {

        }

        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The online check is repeated at tap time, as connectivity may have changed since
                // the dialog opened.
                if (!UtilFunction.isOnline(RecorderActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, RecorderActivity.this);
                } else {
                    displayInterstitial();
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }

    /**
     * Returns true once playback starts and false if any step throws, such as a missing asset or
     * an unreadable file.
     */
    public boolean playSoundFromAsset(String uriFileMp3) {
        boolean result = true;

        if (mp != null) {
            // reset returns a reused player to its idle state, which setDataSource requires.
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }

        try {
            // A player still playing is stopped and released, and a fresh one takes its place.
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }

            AssetFileDescriptor descriptor = getAssets().openFd(uriFileMp3);
            try {
                mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            } finally {
                // The player holds its own reference once setDataSource returns, so the descriptor
                // can be closed before prepare; it is closed as well when setDataSource fails.
                descriptor.close();
            }
            // prepare is synchronous and blocks the calling thread until the file is ready to
            // play.
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e1) {
            result = false;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        // The player exists only if a sound was requested, hence the null check.
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }
}
