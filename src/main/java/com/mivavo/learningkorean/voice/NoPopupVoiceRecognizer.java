/*
 * Wraps SpeechRecognizer so speech is heard without the system dialog and each result is scored.
 * listen stores the expected text and starts a session; the RecognitionListener forwards start,
 * level, error and result events to the caller's VoiceRecognitionListener, but only while the
 * listening flag is set, which stop clears. onResults picks the candidate closest to the expected
 * text by getSimilarity, a 0 to 1 score from edit distance.
 */
package com.mivavo.learningkorean.voice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.mivavo.learningkorean.common.Def;

import java.util.ArrayList;

/**
 * The platform's speech recognizer without its dialog, in the language being learnt. Results are
 * scored against the text given to listen.
 */
public class NoPopupVoiceRecognizer {
    private final SpeechRecognizer recognizer;
    /**
     * Built once and reused by every listen call.
     */
    private final Intent intent;
    private String expected = "";
    // Cleared by stop: a late callback of the stopped session reaches no listener.
    private boolean listening = false;

    public NoPopupVoiceRecognizer(Context context, final VoiceRecognitionListener listener) {
        intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Def.LANGUAGE_CODE_LEARNING);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, context.getPackageName());
        recognizer = SpeechRecognizer.createSpeechRecognizer(context);
        recognizer.setRecognitionListener(new RecognitionListener() {
            @Override
            public void onReadyForSpeech(Bundle params) {
                if (!listening) return;
                // The microphone is open: the speaker shows that it listens.
                listener.onStartOfSpeech();
            }

            @Override
            public void onBeginningOfSpeech() {
                if (!listening) return;
                // Ready and beginning both report a start, so the listener can get it twice per
                // session.
                listener.onStartOfSpeech();
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                if (!listening) return;
                listener.onSpeeching(rmsdB);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onError(int error) {
                if (!listening) return;
                listener.onErrorOfSpeech(getErrorText(error));
            }

            @Override
            public void onResults(Bundle results) {
                if (!listening) return;
                ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (texts == null || texts.isEmpty()) {
                    // No candidates count as a no-match error, reported through the same path.
                    onError(SpeechRecognizer.ERROR_NO_MATCH);
                    return;
                }
                // The candidate nearest to the expected text is the one scored.
                String best = texts.get(0);
                // Below any real score, since scores are never negative, so the first candidate is
                // always taken; strict > keeps the earlier one on ties.
                double bestScore = -1;
                for (String text : texts) {
                    double score = getSimilarity(text, expected);
                    if (score > bestScore) {
                        bestScore = score;
                        best = text;
                    }
                }
                listener.onResultOfSpeech(bestScore, best);
            }

            @Override
            public void onPartialResults(Bundle partialResults) {
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
            }
        });
    }

    /**
     * Starts a new listening session (ending any running one); its result is scored against
     * expected.
     */
    public void listen(String expected) {
        this.expected = expected;
        listening = true;
        // cancel ends any running session before the new one starts.
        recognizer.cancel();
        recognizer.startListening(intent);
    }

    public void stop() {
        listening = false;
        recognizer.cancel();
    }

    /**
     * 1 - edit distance / longer length, after lower-casing and dropping spaces and punctuation:
     * "Hello, world" against "hello world" gives 1, "abcd" against "abce" gives 0.75.
     */
    static double getSimilarity(String a, String b) {
        // Drops whitespace, punctuation and Unicode separators, so "a b.c" becomes "abc".
        a = a.toLowerCase().replaceAll("[\\s\\p{P}\\p{Z}]", "");
        b = b.toLowerCase().replaceAll("[\\s\\p{P}\\p{Z}]", "");
        int max = Math.max(a.length(), b.length());
        // Both empty after stripping, such as "?!" against "", counts as a full match and avoids
        // dividing by zero.
        if (max == 0) {
            return 1;
        }
        // Two rows of the edit-distance table suffice: previous holds row i - 1 and current is
        // filled as row i, so memory grows with b only.
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            // Row 0: turning an empty prefix of a into j characters of b takes j inserts.
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            // Column 0: deleting i characters of a.
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                // Cheapest of insert, delete, or replace, which is free when the characters match;
                // "kitten" against "sitting" ends at distance 3, giving 1 - 3/7, about 0.571.
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1), previous[j - 1] + cost);
            }
            int[] swap = previous;
            // After the swap previous holds the row just filled, which is why the answer is read
            // from previous; when a is empty it stays row 0, so "" against "abc" gives 1 - 3/3 =
            // 0.
            previous = current;
            current = swap;
        }
        return 1 - (double) previous[b.length()] / max;
    }

    /**
     * Turns a SpeechRecognizer error code into fixed English text for the listener; unknown codes
     * get a generic message.
     */
    private static String getErrorText(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                return "Audio recording error";
            case SpeechRecognizer.ERROR_CLIENT:
                return "Client side error";
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                return "Insufficient permissions";
            case SpeechRecognizer.ERROR_NETWORK:
                return "Network error";
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                return "Network timeout";
            case SpeechRecognizer.ERROR_NO_MATCH:
                return "No match";
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                return "Recognition service busy";
            case SpeechRecognizer.ERROR_SERVER:
                return "Error from server";
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                return "No speech input";
            default:
                return "Recognition error";
        }
    }
}
