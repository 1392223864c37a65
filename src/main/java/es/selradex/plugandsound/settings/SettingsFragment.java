/*
 * Shows the general preferences screen from XML and keeps each preference's summary in step with
 * its stored value. onCreatePreferences inflates the screen and walks it through
 * reloadPreferences, initSummary and updatePreferences to set the summaries. It also wires the
 * rating entry to open the store page. While the fragment is resumed it listens to the screen's
 * SharedPreferences, and any change reruns the same walk over the whole tree. The version entry's
 * summary is built from the installed package's version name.
 */
package es.selradex.plugandsound.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import es.selradex.plugandsound.R;
import es.selradex.plugandsound.utils.Logger;
import es.selradex.plugandsound.utils.Utils;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final boolean ALWAYS_SIMPLE_PREFS = false;

    /**
     * Resolved once, when the class loads; updatePreferences compares every visited key to
     * VERSION_KEY and formats VERSION_DESC with the version name.
     */
    private static final String VERSION_KEY = Utils.getResourceString(R.string.pref_version_key);
    private static final String VERSION_DESC = Utils.getResourceString(R.string.pref_version_description);

    private static final String URL_GOOGLE = "market://details?id=es.selradex.plugandsound";//Android market application details view.

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Add 'general' preferences, defined in the XML file
        setPreferencesFromResource(R.xml.pref_general, rootKey);
        // Summaries are filled before any change listener exists, so the screen opens already
        // showing the stored values.
        reloadPreferences();
        initOnClickListeners();
    }

    /*
     * LISTENERS
     */
    private void initOnClickListeners() {
        // Looked up by the rating key; a click sends a VIEW intent for the store details URI
        // below.
        Preference btnManageSounds = findPreference(Utils.getResourceString(R.string.pref_rate_key_google));
        btnManageSounds.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(URL_GOOGLE)));
                } catch (ActivityNotFoundException ex) {
                    // When no installed app handles the market scheme, the click is only logged.
                    Logger.e("Error open application rate url: %s", ex, URL_GOOGLE);
                }
                // Returning true marks the click as handled, even when the intent could not be
                // started.
                return true;
            }
        });
    }

    /**
     * Visits only the top-level entries; initSummary recurses into categories, so nested
     * preferences are reached too.
     */
    private void reloadPreferences() {
        // Set up all datas
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            initSummary(getPreferenceScreen().getPreference(i));
        }
    }

    /**
     * Categories only hold other preferences, so only leaf preferences get a summary, and nesting
     * of any depth is followed by recursion.
     */
    private void initSummary(Preference pref) {
        if (pref instanceof PreferenceCategory) {
            PreferenceCategory category = (PreferenceCategory) pref;
            for (int n = 0; n < category.getPreferenceCount(); n++) {
                Preference nPref = category.getPreference(n);
                initSummary(nPref);
            }
        } else {
            updatePreferences(pref);
        }
    }

    /**
     * Both checks run in order, so an EditTextPreference under the version key would end up with
     * the version summary.
     */
    private void updatePreferences(Preference pref) {
        Logger.d("updatePreferences: %s", pref.getKey());
        if (pref instanceof EditTextPreference) {
            Logger.d("updateEditTextPreference: %s", pref.getKey());
            EditTextPreference editTextPref = (EditTextPreference) pref;
            pref.setSummary(editTextPref.getText());
        }
        if (VERSION_KEY.equals(pref.getKey())) {
            // VERSION_DESC is used as a format pattern whose placeholder receives the name from
            // getVersionName.
            pref.setSummary(String.format(VERSION_DESC, getVersionName()));
        }
    }

    //OnSharedPreference

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so summaries are refreshed only while the screen
        // is visible.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Logger.d("onSharedPreferenceChanged key: %s", key);
        // Rewalks the entire screen rather than just the changed key, so every summary is
        // recomputed on each change.
        reloadPreferences();

        onChangeCustomOperations(key);
    }

    private void onChangeCustomOperations(String key) {
        Logger.d("onChangeCustomOperations key: %s", key);
    }

    private String getVersionName() {
        String versionName;
        try {
            // Reads versionName from the host activity's own package info, so the fragment must be
            // attached when this runs.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.e("Error getting version name: ", ex);
            // Fallback shown when the package cannot be found.
            versionName = "1.0.0";
        }
        return versionName;
    }

}
