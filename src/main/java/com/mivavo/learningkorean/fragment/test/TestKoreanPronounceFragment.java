/*
 * Same question as TestKoreanNativeFragment, whose getQuestionText it keeps, but the answers
 * offered are the entries' romaji field.
 */
package com.mivavo.learningkorean.fragment.test;

import com.mivavo.learningkorean.entry.GeneralEntry;

/**
 * Def.TYPE_TEST_KOREAN_CHOOSE_PRONOUNCE: the Japanese text shows, the romaji is chosen.
 */
public class TestKoreanPronounceFragment extends TestKoreanNativeFragment
{
	public static TestKoreanPronounceFragment newInstance(GeneralEntry current, GeneralEntry ran2, GeneralEntry ran3, GeneralEntry ran4)
	{
		return putArguments(new TestKoreanPronounceFragment(), current, ran2, ran3, ran4);
	}

	@Override
	protected String getAnswerText(GeneralEntry entry)
	{
		return entry.getPinyin();
	}
}
