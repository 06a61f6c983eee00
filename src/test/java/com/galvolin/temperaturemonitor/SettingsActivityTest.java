/*
 * Tests the settings screen opened from the homepage menu. Ticking the startup indicator enables
 * the boot receiver and the startup-type list. The unit setting changes the summary of the format
 * option. The startup types listed depend on which sources are present, and monitoring all sources
 * locks the labelled format on.
 */
package com.galvolin.temperaturemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;

import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SettingsActivityTest extends AppTestBase {
	/**
	 * Each call opens a fresh homepage and settings activity, so preferences are reloaded from
	 * storage.
	 */
	PreferenceFragmentCompat openSettings() throws InterruptedException {
		shadowOf(openHomepage().get()).clickMenuItem(R.id.action_settings);
		ActivityController<SettingsActivity> settings = openStarted(SettingsActivity.class);
		idle(0);
		// The preference fragment is placed in the activity's content view.
		return (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
	}

	@Test
	public void startupIndicatorEnablesBootReceiverAndType() throws InterruptedException {
		PreferenceFragmentCompat fragment = openSettings();
		// There are five top-level preferences on this screen.
		assertEquals(5, fragment.getPreferenceScreen().getPreferenceCount());
		ComponentName receiver = new ComponentName(app, MyServiceAtBootReceiver.class);
		PackageManager packageManager = app.getPackageManager();
		ListPreference type = fragment.findPreference("pref_gen_startup_ti_type");
		// The type list stays disabled until startup is ticked.
		assertFalse(type.isEnabled());

		((CheckBoxPreference) fragment.findPreference("pref_gen_startup_ti")).setChecked(true);
		// Ticking the box switches the receiver component on in the PackageManager and also writes
		// MyLibVar.prefGenStartupTI.
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packageManager.getComponentEnabledSetting(receiver));
		assertTrue(type.isEnabled());
		assertTrue(MyLibVar.prefGenStartupTI);

		((CheckBoxPreference) fragment.findPreference("pref_gen_startup_ti")).setChecked(false);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packageManager.getComponentEnabledSetting(receiver));
		assertFalse(type.isEnabled());
	}

	@Test
	public void unitChangesIndicatorFormatSummary() throws InterruptedException {
		PreferenceFragmentCompat fragment = openSettings();
		CheckBoxPreference format = fragment.findPreference("pref_gen_ti_format");
		assertEquals(app.getString(R.string.pref_gen_ti_format_summ1), format.getSummary().toString());

		((ListPreference) fragment.findPreference("pref_gen_tu")).setValue("1");
		// Setting the value also updates MyLibVar.prefGenTU.
		assertEquals("1", MyLibVar.prefGenTU);
		assertEquals(app.getString(R.string.pref_gen_ti_format_summ2), format.getSummary().toString());
	}

	@Test
	public void startupTypesFollowPresentSources() throws InterruptedException {
		// With the CPU and ambient sources present as well, all four types are offered; Battery is
		// the default.
		MyLibVar.tempCPUPresent = true;
		MyLibVar.tempSensorPresent = true;
		ListPreference type = openSettings().findPreference("pref_gen_startup_ti_type");
		assertEquals("[CPU, Battery, Ambient, Highest System Temperature]", java.util.Arrays.toString(type.getEntries()));
		assertEquals("Battery", type.getEntry().toString());

		// The user's choice stays when the screen is opened again.
		type.setValue("2");
		type = openSettings().findPreference("pref_gen_startup_ti_type");
		assertEquals("Ambient", type.getEntry().toString());
	}

	@Test
	public void allSourcesIndicatorForcesLabelledFormat() throws InterruptedException {
		MyLibVar.monitorTempIndicator = true;
		MyLibVar.monitorAllSysTemp = true;
		CheckBoxPreference format = openSettings().findPreference("pref_gen_ti_format");
		// The format box is forced checked and made disabled, so the user cannot turn the labels
		// off.
		assertFalse(format.isEnabled());
		assertTrue(format.isChecked());
	}
}
