/*
 * Reuses the speaking-test screen for one phrase: the parent builds the view and holds phraseEntry
 * and fragment, and this class hides skip, shows the favourite and speaker controls, and plays the
 * phrase's sound from the assets on opening.
 */
package com.mivavo.learningkorean.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.awabe.javocabcom.R;
import com.mivavo.learningkorean.entry.GeneralEntry;
import com.mivavo.learningkorean.fragment.test.TestSpeakingFragment;

/**
 * One phrase of the speaking practice: the speaking test's screen without its skip link, plus the
 * favourite toggle and a play button; its stars show and its sound plays when it opens.
 */
public class PracticePhraseFragment extends TestSpeakingFragment
{
	private ImageView	imgFav;

	public static PracticePhraseFragment newInstance(GeneralEntry phraseEntry)
	{
		PracticePhraseFragment fragment = new PracticePhraseFragment();
		Bundle args = new Bundle();
		// The entry is serialized into the arguments so it is restored if the fragment is
		// recreated.
		args.putSerializable("EXTRA_PHRASE_ENTRY", phraseEntry);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Must come first: the parent's view has to exist before its children are looked up.
		super.onCreateView(inflater, container, savedInstanceState);
		fragment.findViewById(R.id.tv_skip).setVisibility(View.GONE);
		imgFav = (ImageView) fragment.findViewById(R.id.img_fav);
		imgFav.setVisibility(View.VISIBLE);
		imgFav.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The icon is read back from phraseEntry after the parent's addFav.
				addFav();
				updateRemindUI();
			}
		});
		View speak = fragment.findViewById(R.id.ic_speak);
		speak.setVisibility(View.VISIBLE);
		speak.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				playSoundFromAsset("mp3/" + phraseEntry.getMp3() + ".mp3");
			}
		});
		updateRemindUI();
		updateStar(phraseEntry.getStar());
		playSoundFromAsset("mp3/" + phraseEntry.getMp3() + ".mp3");
		return fragment;
	}

	private void updateRemindUI()
	{
		imgFav.setImageResource(phraseEntry.isRemind() ? R.drawable.ic_favorate_on : R.drawable.ic_favorate_off);
	}
}
