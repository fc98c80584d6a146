/*
 * Keeps the listening setup of TestListeningKoreanFragment, sound only and no question text, and
 * offers each entry's translation as the answers.
 */
package com.mivavo.learningkorean.fragment.test;

import com.mivavo.learningkorean.entry.GeneralEntry;

/**
 * Listening question (Def.TYPE_TEST_LISTENING_CHOOSE_NATIVE): the sound plays, the translation is chosen.
 */
public class TestListeningNativeFragment extends TestListeningKoreanFragment
{
	public static TestListeningNativeFragment newInstance(GeneralEntry current, GeneralEntry ran2, GeneralEntry ran3, GeneralEntry ran4)
	{
		return putArguments(new TestListeningNativeFragment(), current, ran2, ran3, ran4);
	}

	@Override
	protected String getAnswerText(GeneralEntry entry)
	{
		return entry.getTranslate();
	}
}
