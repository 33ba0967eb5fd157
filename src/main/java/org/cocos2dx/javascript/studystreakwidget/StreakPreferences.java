/*
 * Wraps the app-wide widget_preferences store: the app writes the whole streak snapshot at once
 * through saveStreak, and StreakCalculator reads it back field by field, with defaults for a store
 * that was never written.
 */
package org.cocos2dx.javascript.studystreakwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.time.LocalDate;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

class StreakPreferences {
    SharedPreferences preferences;

    public StreakPreferences(Context context) {
        preferences = context.getApplicationContext()
                              .getSharedPreferences("widget_preferences", Context.MODE_PRIVATE);
    }

    public int getStreakDays() {
        return preferences.getInt("study_streak_days", 0);
    }

    public int getReferenceHour() {
        // Without a saved value the streak day turns over at 04:00.
        return preferences.getInt("study_streak_reference_hour", 4);
    }

    public int getReferenceMinute() {
        return preferences.getInt("study_streak_reference_minute", 0);
    }

    public int getWarningPeriod() {
        // The default warning window is 480 minutes before the turnover.
        return preferences.getInt("study_streak_warning_period", 8 * 60);
    }

    /**
     * Stored as an epoch day; -1 means no save, and then the caller's date is returned, so
     * StreakCalculator sees zero days since the save.
     */
    public LocalDate getSavedDate(LocalDate defaultDate) {
        long date = preferences.getLong("study_streak_saved_at", -1);
        if (date < 0) return defaultDate;
        return LocalDate.ofEpochDay(date);
    }

    /**
     * Returns a new mutable list on each call, which StreakCalculator appends to. Codes with no
     * DayMark become NoStudy; text that is not a JSON array of integers yields a single NoStudy.
     */
    public ArrayList<DayMark> getStatuses() {
        String marksStr = preferences.getString("study_streak_statuses", "[]");
        ArrayList<DayMark> marks = new ArrayList<>(6);
        try {
            JSONArray array = new JSONArray(marksStr);
            for (int i = 0; i < array.length(); i++) {
                marks.add(DayMark.fromCode(array.getInt(i)));
            }
        } catch (JSONException e) {
            marks.clear();
            marks.add(DayMark.NoStudy);
            Log.d("WeeklyStreakWidgetProvider",
                  "Failed to parse study streak statuses: " + marksStr);
        }
        return marks;
    }

    public boolean saveStreak(
            int streakDays,
            String statuses,
            int recoveryAmount,
            int referenceHour,
            int referenceMinute,
            int warningPeriod,
            long savedAt) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("study_streak_days", streakDays);
        editor.putString("study_streak_statuses", statuses);
        editor.putInt("study_streak_recovery_amount", recoveryAmount);
        editor.putInt("study_streak_reference_hour", referenceHour);
        editor.putInt("study_streak_reference_minute", referenceMinute);
        editor.putInt("study_streak_warning_period", warningPeriod);
        editor.putLong("study_streak_saved_at", savedAt);
        // commit writes synchronously and reports success, which updateStreakData checks before
        // refreshing the widgets.
        return editor.commit();
    }
}
