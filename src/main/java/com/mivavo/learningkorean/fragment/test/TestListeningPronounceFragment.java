/*
 * Keeps the listening setup of TestListeningKoreanFragment, sound only and no question text, and
 * offers each entry's romaji as the answers.
 */
package com.mivavo.learningkorean.fragment.test;

import com.mivavo.learningkorean.entry.GeneralEntry;

/**
 * Listening question (Def.TYPE_TEST_LISTENING_CHOOSE_PRONOUNCE): the sound plays, the romaji is chosen.
 */
public class TestListeningPronounceFragment extends TestListeningKoreanFragment
{
	public static TestListeningPronounceFragment newInstance(GeneralEntry current, GeneralEntry ran2, GeneralEntry ran3, GeneralEntry ran4)
	{
		return putArguments(new TestListeningPronounceFragment(), current, ran2, ran3, ran4);
	}

	@Override
	protected String getAnswerText(GeneralEntry entry)
	{
		return entry.getPinyin();
	}
}
