/*
 * Reads three stored settings from the default SharedPreferences into an immutable snapshot. Each
 * getInstance call builds a new snapshot, so a holder keeps the values as they stood when it was
 * made.
 */
package com.cyvotor.yt;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.Set;

// The app's stored switches, read from the default SharedPreferences.
public class AppSettings {
    public final boolean flagged;
    public final Set<String> entries;
    public final boolean restricted;

    private AppSettings(SharedPreferences prefs) {
        flagged = prefs.getBoolean(Config.PREF_FLAGGED, false);
        // A missing key falls back to false or to an empty set, so a fresh install reads as every
        // switch off and no entries, never as null.
        entries = prefs.getStringSet(Config.PREF_ENTRIES, Collections.<String>emptySet());
        restricted = prefs.getBoolean(Config.PREF_RESTRICTED, false);
    }

    /**
     * Reads the stored values on every call, so a changed setting applies at once.
     */
    public static AppSettings getInstance(Context context) {
        return new AppSettings(PreferenceManager.getDefaultSharedPreferences(context));
    }
}
