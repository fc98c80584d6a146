package com.mivavo.learningkorean.voice;

/**
 * What NoPopupVoiceRecognizer reports while it listens.
 */
public interface VoiceRecognitionListener {
    void onStartOfSpeech();

    void onSpeeching(double rmsdB);

    /**
     * confidenceScore is 1 when the recognized text is the expected one, lower as they differ.
     */
    void onResultOfSpeech(double confidenceScore, String result);

    void onErrorOfSpeech(String error);
}
