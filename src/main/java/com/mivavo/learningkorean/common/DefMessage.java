/*
 * Key names for passing phrase data and the search flag between screens as intent extras.
 * EXTRA_PHRASE_ENTRY and EXTRA_PHRASE_ENTRY_POS hold the same strings as the same-named keys in
 * Def, so a value stored under either class's constant can be read with the other.
 */
package com.mivavo.learningkorean.common;

public class DefMessage {

    public static final String EXTRA_PHRASE_LIST_DATA = "EXTRA_PHRASE_LIST_DATA";
    public static final String EXTRA_PHRASE_ENTRY = "EXTRA_PHRASE_ENTRY";
    public static final String EXTRA_PHRASE_RAN2_ENTRY = "EXTRA_PHRASE_RAN2_ENTRY";
    public static final String EXTRA_PHRASE_RAN3_ENTRY = "EXTRA_PHRASE_RAN3_ENTRY";
    public static final String EXTRA_PHRASE_RAN4_ENTRY = "EXTRA_PHRASE_RAN4_ENTRY";
    public static final String EXTRA_PHRASE_ENTRY_POS = "EXTRA_PHRASE_ENTRY_POS";
    public static final String EXTRA_POSITION_PHRASE_ENTRY = "EXTRA_POSITION_PHRASE_ENTRY";

    public static final String IS_SEARCH = "IS_SEARCH";
}
