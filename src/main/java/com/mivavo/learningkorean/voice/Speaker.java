package com.mivavo.learningkorean.voice;

import android.app.Activity;
import android.view.View;

/**
 * The microphone control (fr_speaker): it rises while listening, swells with the sound level and
 * fades away when a question needs it no more.
 */
public class Speaker {
    private final View view;
    private boolean voicing = false;

    public Speaker(Activity activity, View view) {
        this.view = view;
    }

    public void setColorDefault(int color) {
        view.setBackgroundColor(color);
    }

    public void show() {
        view.animate().cancel();
        view.setAlpha(1f);
        view.setTranslationY(0);
        view.setVisibility(View.VISIBLE);
    }

    public void moveUp(long duration) {
        view.animate().translationY(-40 * view.getResources().getDisplayMetrics().density).setDuration(duration);
    }

    public void moveDown(long duration) {
        view.animate().translationY(0).setDuration(duration);
    }

    public void hideAnimation(long duration) {
        view.animate().alpha(0f).setDuration(duration).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        });
    }

    public boolean isVoicing() {
        return voicing;
    }

    public void setVoicing(boolean voicing) {
        this.voicing = voicing;
    }

    /**
     * Level 0 or below keeps the normal size; 5 and above makes it half as large again.
     */
    public void update(double level) {
        float scale = 1 + (float) Math.max(0, Math.min(level, 5)) / 10;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public void stop() {
        voicing = false;
        view.setScaleX(1f);
        view.setScaleY(1f);
    }
}
