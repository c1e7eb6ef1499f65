/*
 * Wraps the app's default SharedPreferences with typed getters and setters for the mode, the
 * credits, and keyed boolean and long values. One Editor is made in the constructor and reused by
 * every setter. Each setter puts one value and calls apply, which updates memory at once and
 * writes to disk asynchronously.
 */
package com.ralveren.quickcharge.ultramode;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefsStore {

    public Context context;
    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;

    public PrefsStore(Context context) {

        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        editor = prefs.edit();
    }

    /**
     * Returns 0 when no mode has been stored, which BoosterService treats as stop.
     */
    int getCurrentMode() {

        return prefs.getInt("CURRENT_MODE", 0);
    }

    /**
     * Starts from 0 when nothing is stored, and nothing stops the result going below zero. For
     * example, 0 credits minus 5 stores -5.
     */
    public void spendCredits(int amount) {
            int value = prefs.getInt("CREDITS", 0);
            value -= amount;
            editor.putInt("CREDITS", value);
            editor.apply();
    }

    public void setBoolean(String key, boolean b) {
        editor.putBoolean(key, b);
        editor.apply();
    }

    public void setCurrentMode(int value) {

        // Any value other than 0, 1 or 2 puts nothing, so the apply below leaves the stored mode
        // unchanged.
        switch (value) {
            case 0:
                editor.putInt("CURRENT_MODE", 0);
                break;
            case 1:
                editor.putInt("CURRENT_MODE", 1);
                break;
            case 2:
                editor.putInt("CURRENT_MODE", 2);
                break;
        }
        editor.apply();
    }

    public boolean getBoolean(String key, boolean defaultVal) {

        return prefs.getBoolean(key,defaultVal);
    }

    public void setLong(String key, long value) {
        editor.putLong(key, value);
        editor.apply();
    }

    public long getLong(String key, long defaultVal) {

        return prefs.getLong(key,defaultVal);
    }
}
