/*
 * Runs a listening quiz over a list of phrase entries, where each question shows one current
 * phrase plus two other entries from the same list, handed to ListeningPhraseFragment in the
 * main_fragment container. onCreate takes the list and starting position from the intent, then
 * either fetches a list through ServerDataController (search or category mode) or starts at once
 * with the intent's list. A fetched list arrives through handler, which replaces data, passes it
 * to BookMarkDB and starts the first question. data, indexCurrent, ran2 and ran3 are shared by
 * initSpeakPhrase and nextQuestion, which differ only in the fragment transition, and the coin
 * buttons and the ask dialog reach displayInterstitial only when the device is online.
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
import android.view.View;
import android.widget.TextView;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.ListeningPhraseFragment;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.UtilRandom;
import mivavo.lib.common.UtilToast;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class ListeningTestActivity extends BaseActivity {
    /**
     * Phrase pool for the questions; it is replaced wholesale by the intent extra in onCreate and
     * again by a server reply, so it is null if the extra was absent and no fetch runs.
     */
    ArrayList<GeneralEntry> data = new ArrayList<>();
    ListeningPhraseFragment curentFragment;
    GeneralEntry phraseCurrentEntry = new GeneralEntry();
    int indexCurrent = 0;
    /**
     * Indices of the two other entries shown with the current phrase; these start values are
     * overwritten by initSpeakPhrase before any use.
     */
    int ran2 = 1, ran3 = 2;
    TextView tvNumCoin;
    /**
     * -1 means no category request; any other value makes onCreate fetch that category's topic
     * list.
     */
    int categoryId = -1;
    boolean isSearch = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Util.changeSystemStatusBar(R.color.background_light_green_a700_color, this);
        this.setContentView(R.layout.activity_listening_phrase);
        data = (ArrayList<GeneralEntry>) getIntent().getSerializableExtra("EXTRA_PHRASE_LIST_DATA");
        indexCurrent = getIntent().getIntExtra("EXTRA_POSITION_PHRASE_ENTRY", 0);
        categoryId = getIntent().getIntExtra("CATEGORY_ID", -1);
        isSearch = getIntent().getBooleanExtra("IS_SEARCH", false);
        tvNumCoin = (TextView) this.findViewById(R.id.tv_num_coin);
        findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        findViewById(R.id.img_coin_plus).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UtilFunction.isOnline(ListeningTestActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, ListeningTestActivity.this);
                } else
                    displayInterstitial();

            }
        });
        findViewById(R.id.ln_num_coin).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!UtilFunction.isOnline(ListeningTestActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, ListeningTestActivity.this);
                } else
                    displayInterstitial();

            }
        });

        initAds(true, true, false, false);

        // Search mode wins over a category, so IS_SEARCH true with CATEGORY_ID 5 still loads the
        // full phrase list. Only with neither does the intent list show right away, faded in over
        // 1200 ms rather than the 500 ms used after a fetch.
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
     * Created while the activity is constructed, so it uses the main thread's looper and its
     * callback may touch views. Both fetch requests are given this handler; a message with a null
     * obj is ignored and the screen stays empty.
     */
    Handler handler = new Handler(new Handler.Callback() {

        @SuppressWarnings("unchecked")
        @Override
        public boolean handleMessage(Message ms) {
            WebserviceMess ws = (WebserviceMess) ms.obj;
            if (ws != null) {
                data = (ArrayList<GeneralEntry>) ws.getData();
                BookMarkDB db = new BookMarkDB(ListeningTestActivity.this);
                // The fetched list goes to BookMarkDB.setBookmark before display, and the same
                // list object stays in data.
                db.setBookmark(data);
                UtilFunction.fadein(ListeningTestActivity.this, R.id.main_fragment, 500);
                initSpeakPhrase();
            }
            return false;
        }
    });

    /**
     * Requests every phrase with MESS_ID_GET_ALL_LIST_PHRASE on the thread pool executor; the
     * reply comes back through handler.
     */
    private void getAlldata() {
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        ServerDataController controller = new ServerDataController(this, handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void initSpeakPhrase() {

        // With a missing or empty list no fragment is shown, which keeps the data.get calls below
        // from running on an empty list.
        if (data == null || data.size() == 0)
            return;
        // The question index is chosen from the previous index and the bounds 0..size-1; ran2 is
        // then chosen from the new index and ran3 from both the new index and ran2, with the same
        // bounds each time.
        indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = ListeningPhraseFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3));
        changeFragment(curentFragment);
    }

    /**
     * Same selection as initSpeakPhrase, but the new fragment slides in from the right instead of
     * fading.
     */
    public void nextQuestion() {
        if (data == null || data.size() == 0)
            return;

        indexCurrent = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran2 = UtilRandom.getRandomIndex(indexCurrent, 0, data.size() - 1);
        ran3 = UtilRandom.getRandomIndex(indexCurrent, ran2, 0, data.size() - 1);
        phraseCurrentEntry = data.get(indexCurrent);
        curentFragment = ListeningPhraseFragment.newInstance(phraseCurrentEntry, data.get(ran2), data.get(ran3));
        changeFragment(curentFragment, true);
    }

    /**
     * Requests the topic list for categoryId, which travels as the request's data; the reply
     * arrives through handler.
     */
    private void getData() {
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_GET_LIST_TOPIC);
        reqMessage.setData(categoryId);
        ServerDataController controller = new ServerDataController(this, handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fade transition for the first question; commitAllowingStateLoss keeps a late server reply,
     * handled after the activity has saved its state, from throwing IllegalStateException.
     */
    protected void changeFragment(Fragment targetFragment) {
        getFragmentManager().beginTransaction().setCustomAnimations(com.mivavo.library.R.animator.fade_in, com.mivavo.library.R.animator.fade_out)
                .replace(R.id.main_fragment, targetFragment, "fragment").commitAllowingStateLoss();

    }

    /**
     * isNext true enters from the right and leaves to the left, false the reverse. An exception
     * from commit is caught, so a failed switch leaves the previous question on screen.
     */
    private void changeFragment(Fragment targetFragment, boolean isNext) {
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        if (isNext)
            mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_right_in, R.animator.slide_fragment_horizontal_left_out);
        else
            mFragmentTransaction.setCustomAnimations(R.animator.slide_fragment_horizontal_left_in, R.animator.slide_fragment_horizontal_right_out);
        mFragmentTransaction.replace(R.id.main_fragment, targetFragment, "fragment");
        try {
            mFragmentTransaction.commit();
        } catch (Exception e) {

        }
    }

    // ---------------------------coin management -----------------------

    @Override
    protected void onAdShowed() {
        super.onAdShowed();
    }

    /**
     * Builds a confirm dialog from alert_dialog_general with its message formatted with 10.
     * Showing is wrapped so an exception there does not propagate; OK dismisses and, when online,
     * calls displayInterstitial, while Cancel only dismisses.
     */
    public void showAskViewAd() {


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
                if (!UtilFunction.isOnline(ListeningTestActivity.this)) {
                    UtilToast.showMessage(R.string.no_internet_connect, ListeningTestActivity.this);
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

    public void updateTextCoin() {

    }
}
