/*
 * Turns a speech-recognition result into plain text by joining, in order, the first candidate word
 * of each entry in the ws array.
 */
package com.cyleto.smarttranslate.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the recogniser's JSON results.
 */
public class JsonParser {

    /**
     * Joins the first candidate of every word: {"ws":[{"cw":[{"w":"..."}]}, ...]}.
     */
    public static String parseIatResult(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray candidates = words.getJSONObject(i).getJSONArray("cw");
                text.append(candidates.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return text.toString();
    }
}
