/*
 * Hosts the settings screen: the activity shows a layout and puts a preference fragment built from
 * the prefs XML into it. Each time the activity pauses, it re-applies the chosen day/night mode,
 * so a change takes effect on leaving. The fragment swaps in the older day/night choices below
 * Android 10 and fills the category multi-select from the database helper's name-to-id map.
 */
package com.obvivik.newsrucoil;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceFragmentCompat;

import il.co.newsru.classic.R;

import java.util.ArrayList;
import java.util.List;

public class PrefActivity extends AppCompatActivity {

    public static boolean isQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Maps stored values to AppCompat modes: "1" is light, "2" is dark, and anything else, "0"
     * included, follows the system. A null argument throws, as any switch on a null String does.
     */
    public static void applyNightMode(String dayNightValue) {
        switch (dayNightValue) {
            case "1":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case "2":
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings_container, new SettingsFragment())
                .commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reads the stored value through Settings, so whatever the preference saved is applied
        // when the screen pauses.
        applyNightMode(Settings.getDayNight(this));
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.prefs, rootKey);
            // Below Android 10 the list takes the older entry arrays. A missing value or "0",
            // which applyNightMode treats as follow-system, is replaced by the first entry.
            if (!isQOrLater()) {
                ListPreference lp = findPreference("dayNight");
                lp.setEntries(R.array.dayNight_old);
                lp.setEntryValues(R.array.dayNight_values_old);
                if (lp.getValue() == null || lp.getValue().equals("0")) {
                    lp.setValueIndex(0);
                }
            }
            MultiSelectListPreference msp = findPreference("categories");
            // Names come from the map's keys and ids from its values, and they pair up by position
            // because both views iterate the same map in the same order; a name mapped to 5 stores
            // "5".
            msp.setEntries(NewsDatabaseHelper.categoryNames.keySet().toArray(new CharSequence[0]));
            // Convert ID's from int to string and then to CharSequence array
            List<String> entryValues = new ArrayList<>();
            for (Integer catID : NewsDatabaseHelper.categoryNames.values()) {
                entryValues.add(Integer.toString(catID));
            }
            msp.setEntryValues(entryValues.toArray(new CharSequence[0]));
        }
    }
}
