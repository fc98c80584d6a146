package com.mivavo.learningkorean.interfaceobject;

/**
 * Called by PhraseAdapter's play control with the entry's index in the list the adapter was given.
 */
public interface OnClickPhrase {
    void playSoundPhrase(int pos);
}
