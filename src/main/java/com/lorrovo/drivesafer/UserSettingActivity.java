/*
 * Shows the preference screen inflated from the settings XML; each preference saves its value
 * under its key in the default SharedPreferences, where the other screens read it.
 */
package com.lorrovo.drivesafer;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen, opened from the main screen's round button; the preferences are the keys
 * of DAppConstants.
 */
public class UserSettingActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.settings);
	}
}
