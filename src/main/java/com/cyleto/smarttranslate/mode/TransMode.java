/*
 * Holds one translation: source and target language codes, source text and translated text, plus a
 * canSpeaker flag derived from the target code. Only the four-argument constructor and
 * setTargetLanguage recompute the flag. It is true just when the code equals "zh" or "en" exactly;
 * the check is case-sensitive, so "EN" gives false. toString leaves the flag out.
 */
package com.cyleto.smarttranslate.mode;

public class TransMode {
    private String originLanguage;
    private String targetLanguage;
    private String originContext;
    private String targetContext;
    /**
     * With the no-argument constructor this stays false and every string stays null until set.
     */
    private boolean canSpeaker = false;

    public TransMode() {
    }


    public TransMode(String originLanguage, String targetLanguage, String originContext, String targetContext) {
        this.originLanguage = originLanguage;
        this.targetLanguage = targetLanguage;
        this.originContext = originContext;
        this.targetContext = targetContext;
        // Calling equals on the argument means a null target language throws NullPointerException
        // here and in setTargetLanguage.
        if(targetLanguage.equals("zh") || targetLanguage.equals("en"))
            canSpeaker = true;
        else
            canSpeaker =false;
    }

    public String getOriginLanguage() {
        return originLanguage;
    }

    public void setOriginLanguage(String originLanguage) {
        this.originLanguage = originLanguage;
    }

    public String getTargetLanguage() {
        return targetLanguage;
    }

    public void setTargetLanguage(String targetLanguage) {
        this.targetLanguage = targetLanguage;
        if(targetLanguage.equals("zh") || targetLanguage.equals("en"))
            canSpeaker = true;
        else
            canSpeaker =false;
    }

    public String getOriginContext() {
        return originContext;
    }

    public void setOriginContext(String originContext) {
        this.originContext = originContext;
    }

    public String getTargetContext() {
        return targetContext;
    }

    public void setTargetContext(String targetContext) {
        this.targetContext = targetContext;
    }

    /**
     * There is no setter; the value always follows the last target language given.
     */
    public boolean isCanSpeaker() {
        return canSpeaker;
    }

    @Override
    public String toString() {
        return "TransMode{" +
                "originLanguage='" + originLanguage + '\'' +
                ", targetLanguage='" + targetLanguage + '\'' +
                ", originContext='" + originContext + '\'' +
                ", targetContext='" + targetContext + '\'' +
                '}';
    }
}
