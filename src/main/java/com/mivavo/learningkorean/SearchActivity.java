/*
 * Fetches every phrase through ServerDataController, lists them with PhraseAdapter, narrows the
 * list as the user types, and plays a phrase's mp3 asset when its row is tapped. handler receives
 * the reply, applies bookmark state and installs the adapter; until then adapter is null, so
 * typing filters nothing. onResume reapplies bookmark state to the same list whenever the screen
 * returns.
 */
package com.mivavo.learningkorean;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.adapter.PhraseAdapter;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.common.Util;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;

import mivavo.lib.base.BaseActivity;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilLanguage;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

public class SearchActivity extends BaseActivity {
    EditText etsearch;
    ImageView img_delete;
    ListView list;
    PhraseAdapter adapter;
    GeneralEntry entry = new GeneralEntry();

    /**
     * Created on the first tap and reused; released in onDestroy.
     */
    MediaPlayer mp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLanguage.updateLanguage(this);

        Util.changeSystemStatusBar(R.color.main_awabe_status_bar, this);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.activity_search);
        list = (ListView) findViewById(R.id.listphrase);
        img_delete = (ImageView) findViewById(R.id.img_delete);

        getdata();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry comes from the adapter's current entries, so the tapped position
                // matches the filtered rows rather than the full list.
                String name = adapter.getEntries().get(position).getMp3();
                // The entry's mp3 value becomes an asset path; for example, "abc" gives
                // "mp3/abc.mp3".
                playSoundFromAsset("mp3/" + name + ".mp3");
            }
        });
        // Reads etsearch only on click, by which time onCreate has assigned it a few lines below.
        img_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etsearch.setText("");
            }
        });
        etsearch = (EditText) findViewById(R.id.etsearch);
        etsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // When user changed the Text
                if (adapter != null)
                    adapter.getFilter().filter(s.toString());
                // The clear button is visible only while the search box holds text.
                if (!etsearch.getText().toString().equals(""))
                    img_delete.setVisibility(View.VISIBLE);
                else
                    img_delete.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        findViewById(R.id.img_back).setVisibility(View.VISIBLE);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        initAds(true, true, false, false);
    }

    /**
     * The full, unfiltered reply list; kept so onResume can refresh its bookmark state.
     */
    ArrayList<GeneralEntry> lstphrase;
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message ms) {
            // The list fades in even when the reply is null and no adapter is set.
            UtilFunction.fadeInView(list, 500);
            WebserviceMess ws = (WebserviceMess) ms.obj;
            if (ws != null) {
                lstphrase = (ArrayList<GeneralEntry>) ws.getData();
                BookMarkDB db = new BookMarkDB(SearchActivity.this);
                db.setBookmark(lstphrase);
                adapter = new PhraseAdapter(SearchActivity.this, true, lstphrase, null);
                list.setAdapter(adapter);

            }
            return false;
        }
    });

    /**
     * Requests every phrase on THREAD_POOL_EXECUTOR; the reply reaches handler on the main thread.
     */
    private void getdata() {
        WebserviceMess reqMessage = new WebserviceMess();
        reqMessage.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);
        ServerDataController controller = new ServerDataController(SearchActivity.this, handler, reqMessage);
        controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same player handling as the tap path needs: reuse or create, replace if still playing, load
     * the asset, then play synchronously; returns false on any exception.
     */
    protected boolean playSoundFromAsset(String uriFileMp3) {
        boolean result = true;

        if (mp != null) {
            mp.reset();
        } else {
            mp = new MediaPlayer();
        }

        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = new MediaPlayer();
            }

            AssetFileDescriptor descriptor = getAssets().openFd(uriFileMp3);
            mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            mp.prepare();
            mp.setVolume(1f, 1f);
            mp.setLooping(false);
            mp.start();
        } catch (Exception e1) {
            result = false;
        }

        return result;
    }

    /**
     * Skipped before the first reply, since adapter and lstphrase are both still null then.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && lstphrase != null) {
            BookMarkDB db = new BookMarkDB(SearchActivity.this);
            db.setBookmark(lstphrase);
            adapter.setData(lstphrase);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // The player exists only after a tap, hence the null check.
        if (mp != null) {
            mp.release();
        }
        super.onDestroy();
    }
}
