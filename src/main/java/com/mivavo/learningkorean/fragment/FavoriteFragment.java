/*
 * Lists the user's bookmarked phrases and plays their audio, one at a time or all in a row. The
 * list is read from BookMarkDB on a worker thread. A Handler then applies it on its own looper: it
 * fills the ListView, switches the empty view and practice bar, and may jump to the entry given at
 * creation. One MediaPlayer is shared between tapping a single phrase and the play-all chain. The
 * chain moves through the list by indexCurrentEntry, one clip after another with a pause between
 * them, and goes back to the start after the last entry.
 */
package com.mivavo.learningkorean.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.ListeningTestActivity;
import com.mivavo.learningkorean.PracticePhraseActivity;
import com.mivavo.learningkorean.RecorderActivity;
import com.mivavo.learningkorean.adapter.PhraseAdapter;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.interfaceobject.OnClickPhrase;

import mivavo.lib.common.AdsUtil;
import mivavo.lib.common.UtilFunction;

import java.util.ArrayList;

public class FavoriteFragment extends Fragment implements OnClickPhrase {
	private View fragment;
	ListView list;
	Toolbar toolbar;
	ArrayList<GeneralEntry> lsttopic;
	GeneralEntry entry = new GeneralEntry();
	PhraseAdapter adapter;
	boolean isResume = false;
	/**
	 * Position of an entry to scroll to, play and highlight once the list loads; -1 means none.
	 */
	int posReminder = -1;
	LinearLayout ln_empty;
	/**
	 * The int is boxed into the Bundle as an Integer, which Bundle.getInt in onCreate still reads
	 * as an int.
	 */
	public static FavoriteFragment newInstance(int posReminder) {
		FavoriteFragment fragment = new FavoriteFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("EXTRA_PHRASE_ENTRY_POS", posReminder);
		fragment.setArguments(bundle);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			posReminder = args.getInt("EXTRA_PHRASE_ENTRY_POS", -1);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragment = inflater.inflate(R.layout.fragment_fav, container, false);
		ln_empty = (LinearLayout) fragment.findViewById(R.id.ln_empty);
		list = (ListView) fragment.findViewById(R.id.list_fav);
		imgPlayAllSound = (ImageView) fragment.findViewById(R.id.img_play_all_sound);
		// The toolbar belongs to the host activity; this fragment only changes its title.
		toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
		toolbar.setTitle(getString(R.string.favorite));
		fragment.findViewById(R.id.cb_recorder).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RecorderActivity.class);
				intent.putExtra("EXTRA_PHRASE_LIST_DATA", lsttopic);
				startActivity(intent);
			}
		});

		fragment.findViewById(R.id.cb_speaking).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PracticePhraseActivity.class);
				intent.putExtra("EXTRA_PHRASE_LIST_DATA", lsttopic);
				startActivity(intent);
			}
		});

		fragment.findViewById(R.id.cb_listening).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ListeningTestActivity.class);
				intent.putExtra("EXTRA_PHRASE_LIST_DATA", lsttopic);
				startActivity(intent);
			}
		});
		
		fragment.findViewById(R.id.ic_play_all_sound).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A press toggles play-all and drops the pending step to the next entry. Starting
				// resumes from the last played or tapped index, or from 0 if none, and leaves
				// play-all off if nothing plays. Stopping swaps the icon and clears the flag.
				handlerNextSound.removeCallbacksAndMessages(null);
				isPlayingAllSound=!isPlayingAllSound;
				if (isPlayingAllSound) {
					//check current index
					if (indexCurrentEntry<0) {
						indexCurrentEntry=0;
					} 
					isPlayingAllSound = playAllSoundFromAsset();
					imgPlayAllSound.setImageResource(isPlayingAllSound ? R.drawable.ic_pause : R.drawable.ic_play);
				} else {
					//play
					imgPlayAllSound.setImageResource(R.drawable.ic_play);
				}
			}
		});
		// Starts the background load only after every view the handler touches has been bound.
		getListFav();
		// Ad mod
		ViewGroup vg = (ViewGroup) fragment.findViewById(R.id.lnAdmob);

		AdsUtil.addAdMod(getActivity(), vg);

		return fragment;
	}



	/**
	 * Opens the database off the main thread. lsttopic is written here and read by the handler, so
	 * the UI is touched only after message 0 arrives.
	 */
	private void getListFav() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
				lsttopic = bookMarkDB.getAllRemindEntry();
				handler.sendEmptyMessage(0);
			}
		}).start();

	}

	/**
	 * Created with the looper of the thread that builds the fragment. Its callback decides between
	 * the empty view and the list, and between reusing and replacing the adapter.
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			UtilFunction.fadeInView(list,400);
			if (lsttopic == null || lsttopic.size() == 0) {
				ln_empty.setVisibility(View.VISIBLE);
				fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
				fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
				// When isResume is set and an adapter exists, the adapter gets the new data
				// instead of being replaced, and the flag is cleared so the next load takes the
				// normal path.
				if (isResume && adapter != null) {
					adapter.setData(lsttopic);
					adapter.notifyDataSetChanged();
					isResume = false;
				}
			} else {
				ln_empty.setVisibility(View.GONE);
				// The practice bar needs more than four entries: 5 entries show it, 4 hide it.
				if (lsttopic.size()>4) {
					fragment.findViewById(R.id.ln_practice).setVisibility(View.VISIBLE);
					fragment.findViewById(R.id.line_practice).setVisibility(View.VISIBLE);
				} else {
					fragment.findViewById(R.id.ln_practice).setVisibility(View.GONE);
					fragment.findViewById(R.id.line_practice).setVisibility(View.GONE);
				}
				if (isResume && adapter != null) {
					adapter.setData(lsttopic);
					adapter.notifyDataSetChanged();
					isResume = false;
				} else {
					adapter = new PhraseAdapter(getActivity(), false, lsttopic, FavoriteFragment.this);
					list.setAdapter(adapter);
					// The 400 ms wait matches the 400 ms fade-in above, so the scroll, sound and
					// highlight happen on a visible list.
					if (posReminder != -1) {
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								list.smoothScrollToPositionFromTop(posReminder, 0, 500);
								playSoundFromAsset("mp3/" + lsttopic.get(posReminder).getMp3() + ".mp3");
								adapter.setPosReminder(posReminder);
								adapter.notifyDataSetChanged();
							}
						}, 400);
						
					}
				}
			}

			return false;
		}
	});
	/**
	 * Index of the entry last played or tapped; -1 until either happens, and play-all then starts
	 * at 0.
	 */
	int indexCurrentEntry=-1;
	MediaPlayer mp;
	boolean isPlayingAllSound=false;
	ImageView imgPlayAllSound;
	/** Holds the pending step to the next entry of play-all. */
	Handler handlerNextSound = new Handler();
	/**
	 * Highlights and plays the entry at indexCurrentEntry and, while play-all is on, hooks the
	 * step to the next entry. Any exception makes it return false: a missing asset, an index out
	 * of range, or a null adapter.
	 */
	protected boolean playAllSoundFromAsset() {

		// Unlike in playSoundFromAsset, reset is wrapped here so that a player in a bad state
		// still lets the clip start.
		if (mp != null) {// Doi voi thiet bi ko xu ly release
			try {
				mp.reset();
			} catch (Exception e) {
			}

		} else {
			mp = new MediaPlayer();// khoi tao lai neu ko play lai dc
		}

		boolean isSuccess = false;
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			adapter.setIndexCurrent(indexCurrentEntry);
			adapter.notifyDataSetChanged();
			AssetFileDescriptor afd = getActivity().getAssets().openFd("mp3/" + lsttopic.get(indexCurrentEntry).getMp3() + ".mp3");
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					// Only schedules the next clip while play-all is on, and the step checks the
					// flag again. Clearing the flag lets the current clip finish and stops the chain.
					if (isPlayingAllSound) {
						//play soon
						handlerNextSound.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								if (!isPlayingAllSound) return;
								// Wraps to the start: with 3 entries, index 2 becomes 3, which is
								// above 2, so it goes back to 0.
								indexCurrentEntry++;
								if (indexCurrentEntry>lsttopic.size()-1) {
									indexCurrentEntry=0;
								}
								list.smoothScrollToPositionFromTop(indexCurrentEntry, 0, 500);
								playAllSoundFromAsset();
							}
						}, 1500);
						
					}
					
				}
			});
			mp.start();
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		}

		return isSuccess;

	}
	/**
	 * Plays one asset path with no completion listener of its own. It returns false when opening
	 * or preparing fails, but reset is outside the try.
	 */
	protected boolean playSoundFromAsset(String uri) {

		if (mp != null) {// Doi voi thiet bi ko xu ly release
			mp.reset();

		} else {
			mp = new MediaPlayer();// khoi tao lai neu ko play lai dc
		}

		boolean isSuccess = false;
		try {
			if (mp.isPlaying()) {
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}
			AssetFileDescriptor afd = getActivity().getAssets().openFd(uri);
			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mp.prepare();
			mp.setVolume(1f, 1f);
			mp.setLooping(false);
			mp.start();
			isSuccess = true;
		} catch (Exception e) {
			isSuccess = false;
		}

		return isSuccess;

	}
	@Override
	public void onResume() {
		super.onResume();
		// Runs only once a load has finished; it writes the list back through setBookmark and then
		// redraws it.
		if (adapter != null && lsttopic!=null) {
			BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
			bookMarkDB.setBookmark(lsttopic);// set phuc hoi ket qua thuc hoc bai
			adapter.setData(lsttopic);
			adapter.notifyDataSetChanged();
		
		}
	}

	
	/**
	 * Tapping a phrase clears play-all and takes over the index. Any step already queued returns
	 * at once because it checks the flag.
	 */
	@Override
	public void playSoundPhrase(int pos) {
		indexCurrentEntry=pos;
		adapter.setIndexCurrent(indexCurrentEntry);
		adapter.notifyDataSetChanged();
		isPlayingAllSound=false;
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
		playSoundFromAsset("mp3/" + lsttopic.get(pos).getMp3() + ".mp3");
	}
	

	/**
	 * Clearing the flag ends the chain after the current clip finishes; the clip itself is not
	 * stopped.
	 */
	@Override
	public void onPause() {
		isPlayingAllSound=false;
		imgPlayAllSound.setImageResource(R.drawable.ic_play);
		super.onPause();
	}

	/**
	 * Releases the shared player, but mp keeps pointing at the released object.
	 */
	@Override
	public void onDetach() {
		if (mp != null) {
			mp.release();
		}
		super.onDetach();
	}

}
