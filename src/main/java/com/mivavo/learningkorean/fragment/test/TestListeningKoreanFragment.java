/*
 * Listening variant of the parent's question: isListening returns true and the question text is
 * empty, so only the sound asks; the answer texts stay the parent's.
 */
package com.mivavo.learningkorean.fragment.test;

import com.mivavo.learningkorean.entry.GeneralEntry;

/**
 * Listening question (Def.TYPE_TEST_LISTENING_CHOOSE_KOREAN): the sound plays, the Japanese text is chosen.
 */
public class TestListeningKoreanFragment extends TestNativeKoreanFragment
{
	public static TestListeningKoreanFragment newInstance(GeneralEntry current, GeneralEntry ran2, GeneralEntry ran3, GeneralEntry ran4)
	{
		return putArguments(new TestListeningKoreanFragment(), current, ran2, ran3, ran4);
	}

	@Override
	protected boolean isListening()
	{
		return true;
	}

	@Override
	protected String getQuestionText(GeneralEntry entry)
	{
		return "";
	}
}
