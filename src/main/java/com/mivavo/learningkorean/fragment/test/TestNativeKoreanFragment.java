/*
 * Runs one four-choice question: a prompt from the target entry and four answer cards. One card
 * carries the target's answer text and three carry the other entries, in a random order. The four
 * entries travel in the arguments and saved state under shared keys; onCreateView binds the views,
 * initQuestion fills the cards, and a tapped card goes through onClick to next, which scores it
 * with the hosting TestActivity. A right pick reveals the pinyin, highlights the right card and
 * asks the activity for the next question two seconds later. Subclasses change the prompt, the
 * answer text and whether the sound is the question through getQuestionText, getAnswerText and
 * isListening.
 */
package com.mivavo.learningkorean.fragment.test;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.TestActivity;
import com.mivavo.learningkorean.common.Def;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import mivavo.lib.common.UtilRandom;

public class TestNativeKoreanFragment extends Fragment implements View.OnClickListener
{

	private LinearLayout						lnAnswer1;
	private LinearLayout						lnAnswer2;
	private LinearLayout						lnAnswer3;
	private LinearLayout						lnAnswer4;
	private ImageView							imgAnswer1;
	private ImageView							imgAnswer2;
	private ImageView							imgAnswer3;
	private ImageView							imgAnswer4;
	private TextView							tvAnswer1;
	private TextView							tvAnswer2;
	private TextView							tvAnswer3;
	private TextView							tvAnswer4;
	private TextView							tvPinyin;
	private TextView							tvTranslate;
	private CircleButton						cbPlaySound;

	private View								fragment;
	/**
	 * The entry being asked about; ran2Entry to ran4Entry are the distractors. All four are
	 * restored in onCreate and must be non-null before onCreateView, which reads them directly.
	 */
	private GeneralEntry						currenPhraseEntry;
	private GeneralEntry						ran2Entry;
	private GeneralEntry						ran3Entry;
	private GeneralEntry						ran4Entry;
	/**
	 * One player shared by every sound in this fragment, so starting a new sound cuts off the one
	 * before; it is null until the first sound and again after onDestroyView.
	 */
	private MediaPlayer							mp;
	// set once the right answer was picked, so the score is only added once
	boolean										isCorrect			= false;

	/**
	 * The ic_image drawable shows while loading and on failure, decoded images stay in the memory
	 * cache, and EXIF orientation is applied.
	 */
	DisplayImageOptions				optionsImage		= new DisplayImageOptions.Builder()
																.showImageOnFail(R.drawable.ic_image)
																.showImageOnLoading(R.drawable.ic_image)
																.cacheInMemory(true)
																.considerExifParams(true).build();

	/**
	 * Creates the plain translate-to-Korean variant; the first entry is the right answer and the
	 * other three are distractors.
	 */
	public static TestNativeKoreanFragment newInstance(GeneralEntry phraseEntry,GeneralEntry ran2Entry,GeneralEntry ran3Entry,GeneralEntry ran4Entry)
	{
		return putArguments(new TestNativeKoreanFragment(), phraseEntry, ran2Entry, ran3Entry, ran4Entry);
	}

	/**
	 * Gives a fragment of this kind or of a subclass its four entries; the subclasses' newInstance
	 * use it.
	 */
	protected static <T extends TestNativeKoreanFragment> T putArguments(T fragment, GeneralEntry phraseEntry,GeneralEntry ran2Entry,GeneralEntry ran3Entry,GeneralEntry ran4Entry)
	{
		// These keys must match the ones read in onCreate and written in onSaveInstanceState.
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		args.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
		args.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
		args.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			currenPhraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
			ran2Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
			ran3Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
			ran4Entry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
		}
		// Saved state is read after the arguments, so after a recreation its entries win over the
		// ones passed to newInstance.
		if (savedInstanceState != null)
		{
			currenPhraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
			ran2Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN2_ENTRY");
			ran3Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN3_ENTRY");
			ran4Entry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_RAN4_ENTRY");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable("EXTRA_PHRASE_ENTRY", currenPhraseEntry);
		outState.putSerializable("EXTRA_PHRASE_RAN2_ENTRY", ran2Entry);
		outState.putSerializable("EXTRA_PHRASE_RAN3_ENTRY", ran3Entry);
		outState.putSerializable("EXTRA_PHRASE_RAN4_ENTRY", ran4Entry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Every view must be bound before initQuestion writes to them and before the listeners
		// below can fire.
		fragment = inflater.inflate(R.layout.fragment_test_native_korean, container, false);
		cbPlaySound = (CircleButton) fragment.findViewById(R.id.ic_speak);
		tvAnswer1 = (TextView) fragment.findViewById(R.id.tv_answer1);
		tvAnswer2 = (TextView) fragment.findViewById(R.id.tv_answer2);
		tvAnswer3 = (TextView) fragment.findViewById(R.id.tv_answer3);
		tvAnswer4 = (TextView) fragment.findViewById(R.id.tv_answer4);
		imgAnswer1 = (ImageView) fragment.findViewById(R.id.img_word1);
		imgAnswer2 = (ImageView) fragment.findViewById(R.id.img_word2);
		imgAnswer3 = (ImageView) fragment.findViewById(R.id.img_word3);
		imgAnswer4 = (ImageView) fragment.findViewById(R.id.img_word4);
		
		lnAnswer1 = (LinearLayout) fragment.findViewById(R.id.ln_answer1);
		lnAnswer2 = (LinearLayout) fragment.findViewById(R.id.ln_answer2);
		lnAnswer3 = (LinearLayout) fragment.findViewById(R.id.ln_answer3);
		lnAnswer4 = (LinearLayout) fragment.findViewById(R.id.ln_answer4);
		tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
		tvTranslate = (TextView) fragment.findViewById(R.id.tv_translate);
		cbPlaySound.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Sounds are looked up in the assets as mp3/<name>.mp3, so an entry whose getMp3
				// returns abc plays mp3/abc.mp3.
				playSoundFromAsset("mp3/" + currenPhraseEntry.getMp3() + ".mp3");
				
			}
		});
		lnAnswer1.setOnClickListener(this);
		lnAnswer2.setOnClickListener(this);
		lnAnswer3.setOnClickListener(this);
		lnAnswer4.setOnClickListener(this);
		initQuestion();
		// For listening variants the prompt is the sound, so it starts without a tap; the speaker
		// button replays it.
		if (isListening())
			playSoundFromAsset("mp3/" + currenPhraseEntry.getMp3() + ".mp3");
		return fragment;
	}

	/**
	 * Fills the prompt and the four cards, and does nothing unless the fragment is attached. The
	 * pinyin is cleared and every card background is reset to the neutral selector, so nothing
	 * hints at the answer until one is picked.
	 */
	public void initQuestion()
	{
		if(isAdded())
		{	
			tvPinyin.setText("");
			
			tvTranslate.setText(getQuestionText(currenPhraseEntry));
			lnAnswer1.setBackgroundResource(R.drawable.layer_card_background_selector_answer_no_line);
			lnAnswer2.setBackgroundResource(R.drawable.layer_card_background_selector_answer_no_line);
			lnAnswer3.setBackgroundResource(R.drawable.layer_card_background_selector_answer_no_line);
			lnAnswer4.setBackgroundResource(R.drawable.layer_card_background_selector_answer_no_line);
			// Picks the slot of the right answer; the distractors fill the other slots in ran2,
			// ran3, ran4 order. For example, 2 puts the right answer on card 3 and ran2, ran3,
			// ran4 on cards 1, 2 and 4. Only 0 to 3 are handled; any other value leaves the cards
			// unchanged.
			switch (UtilRandom.random(0, 3))
			{
				case 0:
					tvAnswer1.setText(getAnswerText(currenPhraseEntry));
					tvAnswer2.setText(getAnswerText(ran2Entry));
					tvAnswer3.setText(getAnswerText(ran3Entry));
					tvAnswer4.setText(getAnswerText(ran4Entry));
					// Images come from the shared loader in HomeActivity, read from the assets'
					// image folder; when the loader is null the cards keep only their text.
					if (HomeActivity.imageloader != null)
					{
						HomeActivity.imageloader.displayImage("assets://image/"+currenPhraseEntry.getImage(), imgAnswer1, optionsImage);
						HomeActivity.imageloader.displayImage("assets://image/"+ran2Entry.getImage(), imgAnswer2, optionsImage);
						HomeActivity.imageloader.displayImage("assets://image/"+ran3Entry.getImage(), imgAnswer3, optionsImage);
						HomeActivity.imageloader.displayImage("assets://image/"+ran4Entry.getImage(), imgAnswer4, optionsImage);	
					}
					break;
				case 1:
					tvAnswer1.setText(getAnswerText(ran2Entry));
					tvAnswer2.setText(getAnswerText(currenPhraseEntry));
					tvAnswer3.setText(getAnswerText(ran3Entry));
					tvAnswer4.setText(getAnswerText(ran4Entry));
					if (HomeActivity.imageloader != null)
					{
						HomeActivity.imageloader.displayImage("assets://image/"+ran2Entry.getImage(), imgAnswer1, optionsImage);
						HomeActivity.imageloader.displayImage("assets://image/"+currenPhraseEntry.getImage(), imgAnswer2, optionsImage);
						HomeActivity.imageloader.displayImage("assets://image/"+ran3Entry.getImage(), imgAnswer3, optionsImage);
						HomeActivity.imageloader.displayImage("assets://image/"+ran4Entry.getImage(), imgAnswer4, optionsImage);	
					}
					break;
				case 2:
					tvAnswer1.setText(getAnswerText(ran2Entry));
					tvAnswer2.setText(getAnswerText(ran3Entry));
					tvAnswer3.setText(getAnswerText(currenPhraseEntry));
					tvAnswer4.setText(getAnswerText(ran4Entry));
					if (HomeActivity.imageloader != null)
					{
						HomeActivity.imageloader.displayImage("assets://image/"+ran2Entry.getImage(), imgAnswer1, optionsImage);
						HomeActivity.imageloader.displayImage("assets://image/"+ran3Entry.getImage(), imgAnswer2, optionsImage);
						HomeActivity.imageloader.displayImage("assets://image/"+currenPhraseEntry.getImage(), imgAnswer3, optionsImage);
						HomeActivity.imageloader.displayImage("assets://image/"+ran4Entry.getImage(), imgAnswer4, optionsImage);	
					}
					
					break;
				case 3:
					tvAnswer1.setText(getAnswerText(ran2Entry));
					tvAnswer2.setText(getAnswerText(ran3Entry));
					tvAnswer3.setText(getAnswerText(ran4Entry));
					tvAnswer4.setText(getAnswerText(currenPhraseEntry));
					if (HomeActivity.imageloader != null)
					{
						HomeActivity.imageloader.displayImage("assets://image/"+ran2Entry.getImage(), imgAnswer1, optionsImage);
						HomeActivity.imageloader.displayImage("assets://image/"+ran3Entry.getImage(), imgAnswer2, optionsImage);
						HomeActivity.imageloader.displayImage("assets://image/"+ran4Entry.getImage(), imgAnswer3, optionsImage);
						HomeActivity.imageloader.displayImage("assets://image/"+currenPhraseEntry.getImage(), imgAnswer4, optionsImage);	
					}
					break;
			}
		}
		
	}

	/**
	 * Plays an asset file once on the shared player and reports whether playback started; any
	 * failure, such as a missing file, is swallowed and yields false.
	 */
	protected boolean playSoundFromAsset(String uriFileMp3)
	{
		if (mp != null)
		{
			// reset returns a used player to its idle state so a new data source can be set.
			mp.reset();
		}
		else
		{
			mp = new MediaPlayer();
		}
		boolean result = false;
		try
		{
			if (mp.isPlaying())
			{
				mp.stop();
				mp.release();
				mp = new MediaPlayer();
			}

			AssetFileDescriptor descriptor = getActivity().getAssets().openFd(uriFileMp3);
			// The offset and length are needed because an asset descriptor can point into a larger
			// file; the descriptor can be closed once the source is set.
			mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength());
			descriptor.close();
			// prepare is synchronous, so the file is ready before start is called on this thread.
			mp.prepare();
			mp.setVolume(1.0f, 1.0f);
			mp.setLooping(false);
			mp.start();

			result = true;
		}
		catch (Exception e)
		{
		}
		return result;
	}

	@Override
	public void onClick(View view)
	{
		if (isAdded())
		{
			// The tapped card's text is what gets judged, so the answer is matched by text, not by
			// which entry filled the card.
			switch (view.getId())
			{
				case R.id.ln_answer1:
					next(tvAnswer1.getText().toString());
					break;
				case R.id.ln_answer2:
					next(tvAnswer2.getText().toString());
					break;

				case R.id.ln_answer3:
					next(tvAnswer3.getText().toString());
					break;
				case R.id.ln_answer4:
					next(tvAnswer4.getText().toString());
					break;
			}
		}
	}

	/**
	 * Scores a picked answer text against the right entry and returns whether it matched. A wrong
	 * pick plays the wrong sound and applies Def.NUM_SCORE_INCORRECT, but it leaves the question
	 * open for another try; a right pick scores once and moves on.
	 */
	private boolean next(String selectedAnswerKorean)
	{
		boolean result = false;
		if (!isAdded())
			return false;
		// A null text counts as wrong, but unlike a wrong pick it also reveals the answer and ends
		// the question.
		if (selectedAnswerKorean == null)
		{
			playincorrect();
			((TestActivity) getActivity()).updateTextCoin();
			((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);
			initNewQuestion();
			return false;
		}

		// The comparison is by text, so a distractor with the same answer text as the right entry
		// counts as correct.
		if (!selectedAnswerKorean.equals(getAnswerText(currenPhraseEntry)))
		{
			playincorrect();
			((TestActivity) getActivity()).updateTextCoin();
			((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_INCORRECT);

		}
		else
		{
			((TestActivity) getActivity()).updateTextCoin();
			// isCorrect is never reset in this fragment. A second tap on the right card during the
			// two-second pause therefore updates the coin text but adds no score, sound or second
			// timer.
			if (!isCorrect)
			{
				((TestActivity) getActivity()).updateScore(Def.NUM_SCORE_CORRECT);
				playCorrect();
				initNewQuestion();
			}
			result = true;
			isCorrect = true;
		}
		return result;
	}

	/**
	 * Reveals the answer, then schedules the move to the next question.
	 */
	private void initNewQuestion()
	{
		tvPinyin.setText(currenPhraseEntry.getPinyin());

		// Cards 1 to 3 are checked in order for the right answer text; card 4 is highlighted when
		// none match, which is where the right answer sits in case 3.
		if (tvAnswer1.getText().equals(getAnswerText(currenPhraseEntry)))
		{

			lnAnswer1.setBackgroundResource(R.drawable.background_answer_correct);

		}
		else if (tvAnswer2.getText().equals(getAnswerText(currenPhraseEntry)))
		{
			lnAnswer2.setBackgroundResource(R.drawable.background_answer_correct);
		}
		else if (tvAnswer3.getText().equals(getAnswerText(currenPhraseEntry)))
		{
			lnAnswer3.setBackgroundResource(R.drawable.background_answer_correct);

		}
		else
		{
			lnAnswer4.setBackgroundResource(R.drawable.background_answer_correct);
		}
		// The Handler belongs to the calling thread, here the UI thread of the click. After 2000
		// ms the activity moves on, unless the fragment has been detached meanwhile and
		// getActivity would be null.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (isAdded())
					((TestActivity) getActivity()).nextQuestion();
			}
		}, 2000L);
	}

	/**
	 * What the question shows; subclasses show another field, or nothing when the sound asks.
	 */
	protected String getQuestionText(GeneralEntry entry)
	{
		return entry.getTranslate();
	}

	/**
	 * What an answer card carries and what the chosen card is compared with.
	 */
	protected String getAnswerText(GeneralEntry entry)
	{
		return entry.getKorean();
	}

	/**
	 * True for the kinds whose question is the sound: it plays when the question starts.
	 */
	protected boolean isListening()
	{
		return false;
	}

	/**
	 * Feedback sounds sit at the top of the assets, not under mp3/, and replace any sound still
	 * playing.
	 */
	protected void playincorrect()
	{
		playSoundFromAsset("incorrect.mp3");
	}

	protected void playCorrect()
	{
		playSoundFromAsset("correct.mp3");
	}

	@Override
	public void onDestroyView()
	{
		// Leaving the question ends its playback.
		if (mp != null)
		{
			// release frees the native player; mp is nulled so a later sound builds a fresh player
			// instead of using a released one.
			mp.release();
			mp = null;
		}
		super.onDestroyView();
	}

}
