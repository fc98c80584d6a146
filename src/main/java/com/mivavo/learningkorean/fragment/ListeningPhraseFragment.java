/*
 * Runs one listening question: the target phrase's audio plays, and the user picks its Korean text
 * from three options. The target and two distractor entries come in through the arguments and are
 * kept across recreation through saved state. Building the view starts a ten-second countdown,
 * plays the target after half a second and puts the target in a random slot. A wrong pick plays a
 * buzz and leaves the question open. A correct pick or a timeout shows the pinyin, the translation
 * and the right slot, and two seconds later the host ListeningTestActivity is asked for the next
 * question. The heart icon toggles the target's bookmark in BookMarkDB.
 */
package com.mivavo.learningkorean.fragment;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import at.markushi.ui.CircleButton;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.ListeningTestActivity;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import mivavo.lib.common.UtilFunction;
import mivavo.lib.common.UtilRandom;

public class ListeningPhraseFragment extends Fragment implements View.OnClickListener {

	private MediaPlayer mp;
	private View fragment;
	/**
	 * currenPhraseEntry is the target answer; ran2Entry and ran3Entry are the distractors.
	 */
	private GeneralEntry currenPhraseEntry, ran2Entry, ran3Entry;
	private TextView tv_answer1, tv_answer2, tv_answer3, tvPinyin, tvTranslate, tvTime;
	private CircleButton cbPlaySound;
	private ImageView imgFav, imgWord;

	public static ListeningPhraseFragment newInstance(GeneralEntry phraseEntry, GeneralEntry randPhraseEntry2, GeneralEntry randPhraseEntry3) {
		ListeningPhraseFragment fragment = new ListeningPhraseFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		bundle.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", randPhraseEntry2);
		bundle.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", randPhraseEntry3);
		fragment.setArguments(bundle);
		return fragment;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			currenPhraseEntry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_ENTRY");
			ran2Entry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
			ran3Entry = (GeneralEntry) args.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
		}

		// Saved state is read after the arguments, so after recreation it replaces them.
		if (savedInstanceState != null) {
			currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
			ran2Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
			ran3Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
		outState.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
		outState.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Shows the ic_image placeholder while an image loads and when it fails, and caches loaded
	 * images in memory.
	 */
	DisplayImageOptions optionsImage = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_image).showImageOnLoading(R.drawable.ic_image).cacheInMemory(true).considerExifParams(true).build();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = inflater.inflate(R.layout.fragment_listening_phrase, container, false);
		cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
		imgFav = (ImageView) fragment.findViewById(R.id.img_fav);
		imgWord = (ImageView) fragment.findViewById(R.id.img_word1);
		tv_answer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
		tv_answer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
		tv_answer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
		tvTime = (TextView) fragment.findViewById(R.id.tv_time);
		tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
		tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
		
		updateRemindUI();
		cbPlaySound.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playSoundFromAsset("mp3/" + currenPhraseEntry.getMp3() + ".mp3");
			}
		});

		imgFav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addFav();
			}
		});
		tv_answer1.setOnClickListener(this);
		tv_answer2.setOnClickListener(this);
		tv_answer3.setOnClickListener(this);
		initQuestion();
		fragment.findViewById(R.id.img_translate).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UtilFunction.translate(getActivity(), currenPhraseEntry.getKorean(), "ja");
			}
		});
		return fragment;
	}

	/**
	 * Returns early when the fragment is not attached, because the steps below need the activity
	 * and views.
	 */
	public void initQuestion() {
		if (isAdded()==false) {
			return;
		}
		
		tvTime.setText("");
		tvPinyin.setText("");
		tvTranslate.setText("");
		if (HomeActivity.imageloader != null) {
			HomeActivity.imageloader.displayImage("assets://image/" + currenPhraseEntry.getImage(), imgWord, optionsImage);
		}
		tv_answer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		tv_answer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer);
		tv_answer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer);

		// 10100 ms at 1 s ticks: the first tick shows 10100/1000 = 10, and the extra 100 ms lets
		// that 10 appear. At the end, next(null) treats the question as timed out.
		new CountDownTimer(1000 * 10 + 100, 1000) {
			public void onTick(long millisUntilFinished) {
				tvTime.setText(millisUntilFinished / 1000 + "");
			}

			public void onFinish() {
				tvTime.setText("0");
				next(null);
			}
		}.start();
		// The target's audio starts 500 ms after setup rather than at once.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				playSoundFromAsset("mp3/" + currenPhraseEntry.getMp3() + ".mp3");
			}
		}, 500);

		// There is one case per slot for the target (0, 1, 2); the two distractors keep their
		// order in the other slots.
		switch (UtilRandom.random(0, 2)) {// index

		case 0:

			tv_answer1.setText(currenPhraseEntry.getKorean());
			tv_answer2.setText(ran2Entry.getKorean());
			tv_answer3.setText(ran3Entry.getKorean());

			break;
		case 1:

			tv_answer1.setText(ran2Entry.getKorean());
			tv_answer2.setText(currenPhraseEntry.getKorean());
			tv_answer3.setText(ran3Entry.getKorean());

			break;
		case 2:

			tv_answer1.setText(ran2Entry.getKorean());
			tv_answer2.setText(ran3Entry.getKorean());
			tv_answer3.setText(currenPhraseEntry.getKorean());

			break;

		}
	}

	/**
	 * Changes the entry's remind flag and the database together, then redraws the icon from the
	 * flag.
	 */
	private void addFav() {
		BookMarkDB bookMarkDB = new BookMarkDB(getActivity());
		if (currenPhraseEntry.isRemind()) {// Exist
			currenPhraseEntry.setRemind(false);

			bookMarkDB.removeRemindEntry(currenPhraseEntry);
			Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();

		} else {
			currenPhraseEntry.setRemind(true);

			bookMarkDB.addBookmarkEntry(currenPhraseEntry);
			Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
		}
		updateRemindUI();
	}

	private void updateRemindUI() {
		if (currenPhraseEntry.isRemind()) {
			imgFav.setImageResource(R.drawable.ic_favorate_on);
		} else {
			imgFav.setImageResource(R.drawable.ic_favorate_off);
		}
	}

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

	/**
	 * Passes the shown text of the tapped option, so answers are matched by string and not by
	 * entry.
	 */
	@Override
	public void onClick(View v) {
		if (!isAdded()) {
			return;
		}

		switch (v.getId()) {
		case R.id.tv_answer1:
			next(tv_answer1.getText().toString());
			break;
		case R.id.tv_answer2:
			next(tv_answer2.getText().toString());
			break;
		case R.id.tv_answer3:
			next(tv_answer3.getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * A null answer means timeout: it counts as wrong but still moves on. A wrong pick only buzzes
	 * and keeps the question. The coin text in the host is refreshed in all three cases, and the
	 * result is true only for a correct pick.
	 */
	private boolean next(String answer) {

		if (!isAdded()) {
			return false;
		}

		if (answer == null) {
			playincorrect();

			((ListeningTestActivity) getActivity()).updateTextCoin();
			initNewQuestion();
			return false;
		}

		// A distractor whose Korean text equals the target's is accepted as correct.
		if (!answer.equals(currenPhraseEntry.getKorean())) {
			playincorrect();
			((ListeningTestActivity) getActivity()).updateTextCoin();
			return false;
		}

		((ListeningTestActivity) getActivity()).updateTextCoin();
		playCorrect();
		initNewQuestion();
		return true;
	}

	/**
	 * Shows the answer: it checks the slots in order, marks the first whose text matches the
	 * target, and marks slot 3 when neither of the first two matches.
	 */
	private void initNewQuestion() {

		tvPinyin.setText(currenPhraseEntry.getPinyin());

		tvTranslate.setText(currenPhraseEntry.getTranslate());
		if (tv_answer1.getText().equals(currenPhraseEntry.getKorean())) {
			tv_answer1.setBackgroundResource(R.drawable.background_answer_correct);
		} else if (tv_answer2.getText().equals(currenPhraseEntry.getKorean())) {
			tv_answer2.setBackgroundResource(R.drawable.background_answer_correct);
		} else {
			tv_answer3.setBackgroundResource(R.drawable.background_answer_correct);
		}
		// The 2 s delay leaves time to read the answer. The isAdded check stops the call when the
		// fragment has been removed in the meantime.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isAdded()) {
					return;
				}
				((ListeningTestActivity) getActivity()).nextQuestion();
			}
		}, 2000);
	}

	protected void playincorrect() {
		playSoundFromAsset("incorrect.mp3");
	}

	protected void playCorrect() {
		playSoundFromAsset("correct.mp3");
	}

	@Override
	public void onDestroyView() {
		// Leaving the question ends its playback.
		if (mp != null) {
			mp.release();
			mp = null;
		}
		super.onDestroyView();
	}

}
