/*
 * Plain data holder for a category or phrase: content fields come from the data source, while
 * star, remind and score carry the user's bookmark state that other classes fill in and save. Only
 * getPercent computes anything.
 */
package com.mivavo.learningkorean.entry;

import com.mivavo.learningkorean.common.Def;

import java.io.Serializable;

/**
 * One category or phrase row, with the user's bookmark state (star, remind, score). It travels in
 * intents and fragment arguments, so it stays Serializable.
 */
public class GeneralEntry implements Serializable {
    private int id;
    private String title;
    private String korean;
    private String pinyin;
    private String translate;
    private String mp3;
    private String image;
    /**
     * Number of lit stars; PhraseAdapter shows five, lighting those below this count.
     */
    private int star;
    private boolean remind;
    private int score;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getKorean() {
        return korean;
    }

    public void setKorean(String korean) {
        this.korean = korean;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getTranslate() {
        return translate;
    }

    public void setTranslate(String translate) {
        this.translate = translate;
    }

    public String getMp3() {
        return mp3;
    }

    public void setMp3(String mp3) {
        this.mp3 = mp3;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public boolean isRemind() {
        return remind;
    }

    public void setRemind(boolean remind) {
        this.remind = remind;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * The score as a share of Def.NUMBER_SCORE_MAX: 1000 points give 100, 250 give 25.
     */
    public int getPercent() {
        // Multiplying before dividing keeps small scores: with integer division first, any score
        // below the maximum would give 0. The result is truncated, so a share of 33.9 shows as 33.
        return score * 100 / Def.NUMBER_SCORE_MAX;
    }
}
