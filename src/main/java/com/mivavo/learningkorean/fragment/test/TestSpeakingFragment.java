/*
 * Shows one entry for the speaking test: its Korean text, pinyin, translation and image, with a
 * row of five stars that callers set through updateStar. The entry comes from the arguments or the
 * saved state. The skip control hands control back to the hosting TestActivity, addFav toggles the
 * entry's reminder bookmark, and the sound player is reused and freed when the view goes away.
 */
package com.mivavo.learningkorean.fragment.test;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.HomeActivity;
import com.mivavo.learningkorean.TestActivity;
import com.mivavo.learningkorean.database.BookMarkDB;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class TestSpeakingFragment extends Fragment
{

	private TextView	tvKorean;
	private TextView	tvPinyin;
	private TextView	tvTranslate;
	private ImageView	imgStar1;
	private ImageView	imgStar2;
	private ImageView	imgStar3;
	private ImageView	imgStar4;
	private ImageView	imgStar5;
	private ImageView	imgWord;

	protected View		fragment;
	/**
	 * The entry on show; onCreate fills it and onCreateView reads it, so it must be non-null by
	 * then. addFav also changes its reminder flag.
	 */
	protected GeneralEntry	phraseEntry;
	private MediaPlayer			mp;

	DisplayImageOptions			optionsImage	= new DisplayImageOptions.Builder()
															.showImageOnFail(R.drawable.ic_image)
															.showImageOnLoading(R.drawable.ic_image)
															.cacheInMemory(true)
															.considerExifParams(true).build();

	/**
	 * Only the one entry is passed, under the same key that onCreate and onSaveInstanceState use.
	 */
	public static TestSpeakingFragment newInstance(GeneralEntry phraseEntry)
	{
		TestSpeakingFragment fragment = new TestSpeakingFragment();
		Bundle args = new Bundle();
		args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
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
			phraseEntry = (GeneralEntry) bundle.getSerializable("EXTRA_PHRASE_ENTRY");
		}
		// Saved state is read last, so after a recreation it replaces the argument entry.
		if (savedInstanceState != null)
		{
			phraseEntry = (GeneralEntry) savedInstanceState.getSerializable("EXTRA_PHRASE_ENTRY");
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		fragment = inflater.inflate(R.layout.fragment_test_speaking, container, false);
		// The Korean text goes into the view with id tvenglish.
		tvKorean = (TextView) fragment.findViewById(R.id.tvenglish);

		tvPinyin = (TextView) fragment.findViewById(R.id.tvyinpin);
		tvTranslate = (TextView) fragment.findViewById(R.id.tvtranslate);
		imgStar1 = (ImageView) fragment.findViewById(R.id.img_star1);
		imgStar2 = (ImageView) fragment.findViewById(R.id.img_star2);
		imgStar3 = (ImageView) fragment.findViewById(R.id.img_star3);
		imgStar4 = (ImageView) fragment.findViewById(R.id.img_star4);
		imgStar5 = (ImageView) fragment.findViewById(R.id.img_star5);
		imgWord=(ImageView) fragment.findViewById(R.id.img_word1);
		tvKorean.setText(phraseEntry.getKorean());
		
		tvPinyin.setText(phraseEntry.getPinyin());
		// An empty translation hides its view rather than leaving a blank line; translate must not
		// be null here.
		if (phraseEntry.getTranslate().equals(""))
		{
			tvTranslate.setVisibility(View.GONE);
		}
		else
		{
			tvTranslate.setText(phraseEntry.getTranslate());
		}
	
		if (HomeActivity.imageloader != null)
		{
			HomeActivity.imageloader.displayImage("assets://image/"+phraseEntry.getImage(), imgWord, optionsImage);
		}
		fragment.findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Checked because a tap can arrive after the fragment is detached, when
				// getActivity could not be cast and used.
				if (isAdded())
					{
						((TestActivity)getActivity()).skipQuestion();
					}
				
			}
		});

		return fragment;
	}

	/**
	 * Lights the first numberStar stars and turns the rest off; for example, 3 gives three on and
	 * two off. Any value outside 1 to 5, including 0 or a negative, turns all five off.
	 * onCreateView must have run first, since this writes to the star views.
	 */
	public void updateStar(int numberStar)
	{
		switch (numberStar)
		{
			case 1:
			{
				imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				break;
			}
			case 2:
			{
				imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				break;
			}
			case 3:
			{

				imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				break;
			}
			case 4:
			{
				imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				break;
			}
			case 5:
			{
				imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_on);
				break;
			}
			default:
			{
				imgStar1.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				imgStar2.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				imgStar3.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				imgStar4.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				imgStar5.setImageResource(com.mivavo.library.R.drawable.ic_star_off);
				break;
			}
		}
	}

	/**
	 * Toggles the entry's reminder. An entry already flagged is unflagged and removed through
	 * BookMarkDB; otherwise it is flagged and added. Each path shows a toast. The in-memory flag
	 * changes first, so it decides which way the next call goes.
	 */
	protected void addFav()
	{
		BookMarkDB db = new BookMarkDB(getActivity());
		if (phraseEntry.isRemind())
		{
			phraseEntry.setRemind(false);
			db.removeRemindEntry(phraseEntry);
			Toast.makeText(getActivity(), R.string.delete_remind, Toast.LENGTH_LONG).show();
		}
		else
		{
			phraseEntry.setRemind(true);
			db.addBookmarkEntry(phraseEntry);
			Toast.makeText(getActivity(), R.string.add_remind_sucessful, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reuses one player for every sound, plays an asset once and turns any exception into false.
	 */
	protected boolean playSoundFromAsset(String uriFileMp3)
	{
		if (mp != null)
		{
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
			mp.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
					descriptor.getLength());
			descriptor.close();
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
	public void onDestroyView()
	{
		// Leaving the question ends its playback.
		if (mp != null)
		{
			// Released and nulled so a later sound creates a new player.
			mp.release();
			mp = null;
		}
		super.onDestroyView();
	}

}
