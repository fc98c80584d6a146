/*
 * Multiple-choice question that shows each entry's getKorean text and offers translations as
 * answers; the four entries given are passed to the parent's putArguments.
 */
package com.mivavo.learningkorean.fragment.test;

import com.mivavo.learningkorean.entry.GeneralEntry;

/**
 * Def.TYPE_TEST_KOREAN_CHOOSE_NATIVE: the Japanese text shows, the translation is chosen.
 */
public class TestKoreanNativeFragment extends TestNativeKoreanFragment
{
	public static TestKoreanNativeFragment newInstance(GeneralEntry current, GeneralEntry ran2, GeneralEntry ran3, GeneralEntry ran4)
	{
		return putArguments(new TestKoreanNativeFragment(), current, ran2, ran3, ran4);
	}

	@Override
	protected String getQuestionText(GeneralEntry entry)
	{
		return entry.getKorean();
	}

	@Override
	protected String getAnswerText(GeneralEntry entry)
	{
		return entry.getTranslate();
	}
}
