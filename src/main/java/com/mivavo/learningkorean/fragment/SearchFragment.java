/*
 * Shows a searchable list of phrases, plays each phrase's audio clip from the app assets and
 * offers a play-all mode that steps through the list. onCreateView wires the views and calls
 * getdata, which runs a ServerDataController off the main thread; its result comes back through
 * handler, which applies bookmark states from BookMarkDB and builds the PhraseAdapter.
 * indexCurrentEntry is shared state: playSoundPhrase sets it, play-all advances it, and the
 * recorder, speaking and listening buttons pass it on. isPlayingAllSound and handlerNextSound
 * together drive the play-all chain, onPause clears the flag, and onDetach releases the one
 * MediaPlayer.
 */
package com.mivavo.learningkorean.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.ListeningTestActivity;
import com.mivavo.learningkorean.PracticePhraseActivity;
import com.mivavo.learningkorean.RecorderActivity;
import com.mivavo.learningkorean.adapter.PhraseAdapter;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.controller.ServerDataController;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.interfaceobject.OnClickPhrase;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.WebserviceMess;

import java.util.ArrayList;

/**
 * Implements OnClickPhrase so the adapter, which is handed this fragment, can call playSoundPhrase
 * back.
 */
public class SearchFragment extends Fragment implements OnClickPhrase {
	private View fragment;
	PhraseAdapter adapter;
	Toolbar toolbar;
	GeneralEntry entry = new GeneralEntry();
	ArrayList<GeneralEntry> lstphrase;
	ImageView img_delete;
	EditText etsearch;
	ListView list;
	/**
	 * Position in lstphrase of the phrase last played or highlighted; starts at 0.
	 */
	int indexCurrentEntry = 0;
	/**
	 * One player shared by single-clip and play-all playback; created on first use, reset before
	 * each clip and released in onDetach.
	 */
	MediaPlayer mp;
	/**
	 * Checked both by the completion listener and by the delayed step, so clearing it stops the
	 * chain once the current clip ends.
	 */
	boolean isPlayingAllSound = false;
	ImageView imgPlayAllSound;
	/** Holds the pending step to the next phrase of play-all. */
	Handler handlerNextSound = new Handler();

	// xu ly du lieu tra ve
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message ms) {
			// Runs on the thread that created the fragment; a null result leaves the list without
			// an adapter, and each result builds a fresh adapter over lstphrase after its bookmark
			// states are set.
			UtilFunction.fadeInView(list, 400);
			WebserviceMess ws = (WebserviceMess) ms.obj;
			if (ws != null) {
				lstphrase = (ArrayList<GeneralEntry>) ws.getData();
				BookMarkDB db = new BookMarkDB(getActivity());
				db.setBookmark(lstphrase);
				adapter = new PhraseAdapter(getActivity(), true, lstphrase, SearchFragment.this);
				list.setAdapter(adapter);
			}

			return false;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_search, container, false);
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.menu_search));

		imgPlayAllSound = (ImageView) fragment.findViewById(R.id.img_play_all_sound);
		list = (ListView) fragment.findViewById(R.id.listphrase);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Builds the asset path from the entry's mp3 name, e.g. "abc" gives "mp3/abc.mp3";
				// unlike playSoundPhrase this leaves indexCurrentEntry and the play-all flag
				// untouched.
				playSoundFromAsset("mp3/" + adapter.getEntries().get(pos).getMp3() + ".mp3");

			}
		});
		img_delete = (ImageView) fragment.findViewById(R.id.img_delete);
		img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged, which resets the filter with an empty
				// string and hides this button.
				etsearch.setText("");
			}
		});
		etsearch = (EditText) fragment.findViewById(R.id.etsearch);
		etsearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// adapter stays null until the data has loaded, so typing before then filters
				// nothing.
				if (adapter != null)
					adapter.getFilter().filter(s.toString());
				if (!etsearch.getText().toString().equals("")) {
					img_delete.setVisibility(View.VISIBLE);
				} else {
					img_delete.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		fragment.findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each of the three practice buttons sends the same two extras: the current index
				// and IS_SEARCH set to true.
				Intent intent = new Intent(getActivity(), RecorderActivity.class);
				intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", indexCurrentEntry);
				intent.putExtra("IS_SEARCH", true);
				startActivity(intent);

			}
		});
		fragment.findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PracticePhraseActivity.class);
				intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", indexCurrentEntry);
				intent.putExtra("IS_SEARCH", true);
				startActivity(intent);
			}
		});
		fragment.findViewById(R.id.cb_listening).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ListeningTestActivity.class);
				intent.putExtra("EXTRA_POSITION_PHRASE_ENTRY", indexCurrentEntry);
				intent.putExtra("IS_SEARCH", true);
				startActivity(intent);

			}
		});

		fragment.findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A press drops the pending step to the next phrase. Pausing flips the flag and the
				// icon; the current clip plays to its end. A start that plays nothing stays paused.
				handlerNextSound.removeCallbacksAndMessages(null);
				isPlayingAllSound = !isPlayingAllSound;
				if (isPlayingAllSound) {
					// Clamps a negative index to 0 so play-all starts at a valid position.
					if (indexCurrentEntry < 0)
						indexCurrentEntry = 0;
					isPlayingAllSound = playAllSoundFromAsset();
					imgPlayAllSound.setImageResource(isPlayingAllSound ? R.drawable.ic_pause : R.drawable.ic_play);
				} else {
					imgPlayAllSound.setImageResource(R.drawable.ic_play);
				}
			}
		});

		getdata();

		// tao admod
		ViewGroup ad = (ViewGroup) fragment.findViewById(R.id.lnAdmob);
		AdsUtil.addAdMod(getActivity(), ad);
		return fragment;
	}

	private void getdata() {
		WebserviceMess reqMessage = new WebserviceMess();

		reqMessage.setMessId(Def.MESS_ID_GET_ALL_LIST_PHRASE);

		// The controller reports back through handler, which fills lstphrase and the list.
		ServerDataController controller = new ServerDataController(getActivity(), handler, reqMessage);

		// The thread-pool executor lets this task run in parallel with other AsyncTasks instead of
		// queueing behind them.
		controller.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	// ----------------------------sound-------------------
	protected boolean playSoundFromAsset(final String uriFileMp3) {
		if (mp != null)
			mp.reset();
		else
			mp = new MediaPlayer();
		boolean out = false;
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
			AssetFileDescriptor afd = getActivity().getAssets().openFd(uriFileMp3);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			out = true;
		} catch (Exception e) {

		}
		// True only when start was reached; any exception, such as a missing asset, is swallowed
		// and yields false.
		return out;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applies bookmark states from BookMarkDB to the loaded list and redraws it each time
		// the fragment resumes; skipped until the first load has built the adapter.
		if (adapter != null && lstphrase != null) {
			BookMarkDB db = new BookMarkDB(getActivity());
			db.setBookmark(lstphrase);
			adapter.setData(lstphrase);
			adapter.notifyDataSetChanged();

		}
	}

	/**
	 * Plays lstphrase[indexCurrentEntry] and marks that row. On completion, while the flag stays
	 * set, it waits 1500 ms and, if the flag is still set, moves to the next phrase. After the last
	 * phrase it wraps to 0, so with 5 phrases the order is 0 to 4, then 0 again.
	 */
	protected boolean playAllSoundFromAsset() {
		if (mp != null) {
			try {
				// The reset is wrapped in its own try so a failure here still lets the clip below
				// be loaded.
				mp.reset();
			} catch (Exception e) {
			}
		} else
			mp = new MediaPlayer();
		boolean out = false;
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
			// Marks the row before the audio is opened, so the highlight moves even if the clip
			// then fails to play.
			adapter.setIndexCurrent(indexCurrentEntry);
			adapter.notifyDataSetChanged();
			AssetFileDescriptor afd = getActivity().getAssets()
					.openFd("mp3/" + lstphrase.get(indexCurrentEntry).getMp3() + ".mp3");
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			// A new completion listener is set on every call, so each clip schedules only the step
			// after itself.
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer player) {
					if (isPlayingAllSound) {
						handlerNextSound.postDelayed(new Runnable() {

							@Override
							public void run() {
								// onPause and playSoundPhrase clear the flag without removing the
								// pending step, so the step checks it again after the 1500 ms
								// wait.
								if (!isPlayingAllSound) return;
								indexCurrentEntry++;
								if (indexCurrentEntry > lstphrase.size() - 1) {
									indexCurrentEntry = 0;
								}
								// Scrolls over 500 ms so the newly marked row sits at the top of
								// the list.
								list.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
								playAllSoundFromAsset();
							}
						}, 1500);
					}

				}
			});
			mp.start();
			out = true;

		} catch (Exception e) {

		}
		return out;
	}

	@Override
	public void playSoundPhrase(int pos) {
		// Called by the adapter for a row's sound; pos indexes lstphrase, and clearing the flag
		// here also makes any pending play-all step return early.
		indexCurrentEntry = pos;
		adapter.setIndexCurrent(indexCurrentEntry);
		adapter.notifyDataSetChanged();
		isPlayingAllSound = false;
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
		playSoundFromAsset("mp3/" + lstphrase.get(pos).getMp3() + ".mp3");
	}

	@Override
	public void onPause() {
		// Leaving the screen stops play-all; the clip already playing runs to its end.
		isPlayingAllSound = false;
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
		super.onPause();
	}

	@Override
	public void onDetach() {
		// The player is only released here.
		if (mp != null)
			mp.release();
		super.onDetach();
	}
}
