/*
 * Hosts the general preferences screen and mirrors changed values into static fields of MyLibVar
 * for the rest of the app. onPostCreate puts MySettingsFragment into the content view on first
 * creation and loads defaults from R.xml.pref_gen. The fragment builds the startup-type list from
 * which temperature sources MyLibVar reports as present. It listens for preference changes between
 * onResume and onPause, and it enables or disables the MyServiceAtBootReceiver component when the
 * startup option changes. On destroy it reloads the five mirrored values from the default
 * SharedPreferences, while the options menu opens settings or about, or sends the user to the home
 * screen.
 */
package com.galvolin.temperaturemonitor;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

public class SettingsActivity extends AppCompatActivity {
	private final static String TAG = "SettingsActivity";
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        // After recreation the fragment manager restores the fragment itself, so adding it only
        // when there is no saved state avoids building a new one each time.
        if (savedInstanceState == null) 
        {
             getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MySettingsFragment())
                    .commit();
        }

        // With readAgain set to false the defaults from pref_gen are applied only once, so later
        // choices by the user are not overwritten here.
        PreferenceManager.setDefaultValues(this, R.xml.pref_gen, false);

        setupActionBar();                
    }


    @Override
    protected void onResume() 
    {
        super.onResume();
        
    }

    @Override
    protected void onPause() 
    {
    	super.onPause();
    
    }

    @Override
    public void onDestroy() 
    {
        super.onDestroy();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);
        return true;
    }
    

    private void setupActionBar() 
    {
    	// The Up arrow shown here arrives in onOptionsItemSelected as android.R.id.home; the app
    	// icon is hidden.
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    	getSupportActionBar().setDisplayShowHomeEnabled(false);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each handled item returns true to consume the event; any other ID goes to the base
        // implementation below.
        switch (item.getItemId()) 
        {
            case android.R.id.home:
				MyLibVar.showAnnouncements = false;

                // This ID represents the Home or Up button. In the case of this
                // activity, the Up button is shown. Use NavUtils to allow users
                // to navigate up one level in the application structure.
                NavUtils.navigateUpFromSameTask(this);
                return true;
                
            case R.id.action_settings:
            	openSettings(); return true;
            	
            case R.id.action_aboutus:
            	openAboutus(); return true;
            	
            case R.id.action_exit_app:
            	openExitApp(); return true;
            	
        }
        return super.onOptionsItemSelected(item);
    }


    private void openSettings()
    {
		// Starts a new instance of this same activity.
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);

    }
    
    
    private void openAboutus()
    {
		Intent intent = new Intent(this, DisplayAboutUsActivity.class);
		startActivity(intent);

    }
    
    
    private void openExitApp()
    {
        // Brings up the home screen in a new task and then finishes only this activity; other
        // activities of the app are not finished here.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(startMain);            	 
    	finish();    	
    }


    
    
    
	/**
	 * Builds the preference UI and acts as its own change listener. The listener is registered
	 * only while the fragment is resumed, so changes made while paused are not mirrored until
	 * onDestroy reloads them.
	 */
	@SuppressLint("NewApi")
    public static class MySettingsFragment extends PreferenceFragmentCompat 
														implements SharedPreferences.OnSharedPreferenceChangeListener
	{
		/**
		 * Kept by the fragment, not statically, so the listener can update this checkbox's summary
		 * without holding a closed screen. It is reassigned each time onCreatePreferences runs.
		 */
		CheckBoxPreference cbPrefGenTIFormat;
				
		@Override
		public void onCreatePreferences(Bundle savedInstanceState, String rootKey) 
		{
			// The keys looked up below must exist in pref_gen, since each lookup result is used
			// without a null check.
			setPreferencesFromResource(R.xml.pref_gen, rootKey);

			// Two stores are in use: the default SharedPreferences backs the preference widgets,
			// while the private file named by preference_file_key holds the separate "Pref Gen TI
			// Format" copy. The editor kept in MyLibVar is reused by onSharedPreferenceChanged.
			MyLibVar.defSharedPref = android.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
			MyLibVar.prefs = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
			MyLibVar.editor = MyLibVar.prefs.edit();
			
			CheckBoxPreference cbPrefGenStartupTI = (CheckBoxPreference) getPreferenceManager().findPreference("pref_gen_startup_ti");
			ListPreference lpPrefGenStartupTIType = (ListPreference) getPreferenceManager().findPreference("pref_gen_startup_ti_type");

			cbPrefGenTIFormat = (CheckBoxPreference) getPreferenceManager().findPreference("pref_gen_ti_format");
			

            // *****************************************************************************************
            // cbPrefGenStartupTI
            if (cbPrefGenStartupTI.isChecked())
				lpPrefGenStartupTIType.setEnabled(true);
            else
            	lpPrefGenStartupTIType.setEnabled(false);


            // *****************************************************************************************
            // lpPrefGenStartupTIType
            // Each branch selects Battery; a type the user chose before is kept where it is listed.
            String savedStartupTIType = lpPrefGenStartupTIType.getValue();
            // Entry values are positions in the list each branch builds, so the same stored value
            // can name a different source depending on which sensors are present. For example, "1"
            // is GPU when both CPU and GPU are present, but Battery when only CPU is. "Highest
            // System Temperature" is offered only when at least one source other than the battery
            // is present.
            if (MyLibVar.tempCPUPresent && MyLibVar.tempGPUPresent && MyLibVar.tempSensorPresent)
            {
                CharSequence[] entries = {"CPU", "GPU", "Battery", "Ambient", "Highest System Temperature"};
                CharSequence[] entryValues = {"0", "1", "2", "3", "4"};
                lpPrefGenStartupTIType.setEntries(entries);
                lpPrefGenStartupTIType.setEntryValues(entryValues);
                lpPrefGenStartupTIType.setValueIndex(2);	// Battery
            }
            else if (MyLibVar.tempCPUPresent && MyLibVar.tempGPUPresent) 
            {
                CharSequence[] entries = {"CPU", "GPU", "Battery", "Highest System Temperature"};
                CharSequence[] entryValues = {"0", "1", "2", "3"};
                lpPrefGenStartupTIType.setEntries(entries);
                lpPrefGenStartupTIType.setEntryValues(entryValues);
                lpPrefGenStartupTIType.setValueIndex(2);	// Battery
            }
            else if (MyLibVar.tempCPUPresent && MyLibVar.tempSensorPresent) 
            {
                CharSequence[] entries = {"CPU", "Battery", "Ambient", "Highest System Temperature"};
                CharSequence[] entryValues = {"0", "1", "2", "3"};
                lpPrefGenStartupTIType.setEntries(entries);
                lpPrefGenStartupTIType.setEntryValues(entryValues);
                lpPrefGenStartupTIType.setValueIndex(1);	// Battery
            }
            else if (MyLibVar.tempGPUPresent && MyLibVar.tempSensorPresent) 
            {
                CharSequence[] entries = {"GPU", "Battery", "Ambient", "Highest System Temperature"};
                CharSequence[] entryValues = {"0", "1", "2", "3"};
                lpPrefGenStartupTIType.setEntries(entries);
                lpPrefGenStartupTIType.setEntryValues(entryValues);
                lpPrefGenStartupTIType.setValueIndex(1);	// Battery
            }
            else if (MyLibVar.tempCPUPresent) 
            {
                CharSequence[] entries = {"CPU", "Battery", "Highest System Temperature"};
                CharSequence[] entryValues = {"0", "1", "2"};
                lpPrefGenStartupTIType.setEntries(entries);
                lpPrefGenStartupTIType.setEntryValues(entryValues);
                lpPrefGenStartupTIType.setValueIndex(1);	// Battery
            }
            else if (MyLibVar.tempGPUPresent) 
            {
                CharSequence[] entries = {"GPU", "Battery", "Highest System Temperature"};
                CharSequence[] entryValues = {"0", "1", "2"};
                lpPrefGenStartupTIType.setEntries(entries);
                lpPrefGenStartupTIType.setEntryValues(entryValues);
                lpPrefGenStartupTIType.setValueIndex(1);	// Battery
            }
            else if (MyLibVar.tempSensorPresent) 
            {
                CharSequence[] entries = {"Ambient", "Battery", "Highest System Temperature"};
                CharSequence[] entryValues = {"0", "1", "2"};
                lpPrefGenStartupTIType.setEntries(entries);
                lpPrefGenStartupTIType.setEntryValues(entryValues);
                lpPrefGenStartupTIType.setValueIndex(1);	// Battery
            }
            else 
            {
                CharSequence[] entries = {"Battery"};
                CharSequence[] entryValues = {"0"};
                lpPrefGenStartupTIType.setEntries(entries);
                lpPrefGenStartupTIType.setEntryValues(entryValues);
                lpPrefGenStartupTIType.setValueIndex(0);	// Battery
            }
            // findIndexOfValue returns -1 when the earlier value is not among this layout's
            // values. A saved "4", for instance, is kept only in the five-entry layout; otherwise
            // Battery stays selected.
            if (lpPrefGenStartupTIType.findIndexOfValue(savedStartupTIType) >= 0)
                lpPrefGenStartupTIType.setValue(savedStartupTIType);


		    // *****************************************************************************************
    	    // cbPrefGenTIFormat
            if (MyLibVar.monitorTempIndicator && MyLibVar.monitorAllSysTemp)
            {
        	    cbPrefGenTIFormat.setEnabled(false);
        	    cbPrefGenTIFormat.setChecked(true);
            }
            else
            {
        	    cbPrefGenTIFormat.setEnabled(true);
        	    boolean prefGenTIFormat = MyLibVar.prefs.getBoolean("Pref Gen TI Format", false);
        	    cbPrefGenTIFormat.setChecked(prefGenTIFormat);
            }


    	    // *****************************************************************************************                
            MyLibVar.prefGenTU = MyLibVar.defSharedPref.getString("pref_gen_tu", "0");

            // A unit of "0" selects summ1 and any other value selects summ2. The listener applies
            // the same rule, so the summary follows later unit changes.
            if (MyLibVar.prefGenTU.equals("0"))               
                cbPrefGenTIFormat.setSummary(getString(R.string.pref_gen_ti_format_summ1));
            else            
                cbPrefGenTIFormat.setSummary(getString(R.string.pref_gen_ti_format_summ2));


		}
		

		/**
		 * Runs for each key change in the default SharedPreferences while registered, copying the
		 * new value into MyLibVar. Keys not listed below are ignored.
		 */
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) 
		{	
			findPreference(key);
			
			boolean bValue;
			String lValue;
			

	        // Used only by the pref_gen_startup_ti branch, and it needs the fragment to be
	        // attached to an activity.
	        ComponentName receiver = new ComponentName(getActivity(), MyServiceAtBootReceiver.class);
	        PackageManager pm = getActivity().getPackageManager();

			
			
	        // *****************************************************************************************                
			if (key.equals("pref_gen_tu"))
	        { 
	            lValue = sharedPreferences.getString(key, "0");

				// Any stored value other than "0" is mirrored as "1".
				if (lValue.equals("0"))
				{
					MyLibVar.prefGenTU = "0";
					cbPrefGenTIFormat.setSummary(getString(R.string.pref_gen_ti_format_summ1));
				}
				else
				{
					MyLibVar.prefGenTU = "1";
					cbPrefGenTIFormat.setSummary(getString(R.string.pref_gen_ti_format_summ2));
				}	

	        }

	        
	        // *****************************************************************************************                
			else if (key.equals("pref_gen_ti_sb"))
	        { 
	            // The default of true matches the one onDestroy uses for this key.
	            bValue = sharedPreferences.getBoolean(key, true);

				if (bValue)
				    MyLibVar.prefGenTISB = true;
				else
					MyLibVar.prefGenTISB = false;
	        }

	        
	        // *****************************************************************************************                
			else if (key.equals("pref_gen_ti_format"))
	        { 
	            bValue = sharedPreferences.getBoolean(key, false);

				if (bValue)
				    MyLibVar.prefGenTIFormat = true;
				else
					MyLibVar.prefGenTIFormat = false;

			    // The value is also copied into the private file, because onCreatePreferences
			    // restores the checkbox from there. commit writes synchronously on the calling
			    // thread.
			    MyLibVar.editor.putBoolean("Pref Gen TI Format", MyLibVar.prefGenTIFormat);
			    MyLibVar.editor.commit();
	        }

	        
	        // *****************************************************************************************                
			else if (key.equals("pref_gen_startup_ti"))
	        { 
	            bValue = sharedPreferences.getBoolean(key, false);

				if (bValue)
				{
					// The startup type list is editable only while startup is switched on,
					// matching the state set in onCreatePreferences.
					Preference lpStartupTIType = getPreferenceScreen().findPreference("pref_gen_startup_ti_type");
					lpStartupTIType.setEnabled(true);
					
					MyLibVar.prefGenStartupTI = true;
                    // DONT_KILL_APP keeps the app process running while the component state
                    // changes. The package manager keeps the enabled or disabled state apart from
                    // the preference value.
                    pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);                    
				}
				
				else
				{
					Preference lpStartupTIType = getPreferenceScreen().findPreference("pref_gen_startup_ti_type");
					lpStartupTIType.setEnabled(false);

					MyLibVar.prefGenStartupTI = false;
                    pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);                    
				}				
	        }
	        
	        
	        // *****************************************************************************************                
			else if (key.equals("pref_gen_startup_ti_type"))
	        { 
	            lValue = sharedPreferences.getString(key, "0");
				
				// Only "0" through "4" are copied; any other value leaves
				// MyLibVar.prefGenStartupTIType unchanged.
				if (lValue.equals("0"))
					MyLibVar.prefGenStartupTIType = "0";
				
				else if (lValue.equals("1"))
					MyLibVar.prefGenStartupTIType = "1";
				
				else if (lValue.equals("2"))
					MyLibVar.prefGenStartupTIType = "2";
				
				else if (lValue.equals("3"))
					MyLibVar.prefGenStartupTIType = "3";
				
				else if (lValue.equals("4"))
					MyLibVar.prefGenStartupTIType = "4";
	        }
		}

		
		@Override
		public void onResume() 
		{
		    super.onResume();
		    // Removes the list dividers each time the fragment resumes.
		    setDivider(new ColorDrawable(Color.TRANSPARENT));
		    setDividerHeight(0);

		    // Set up a listener whenever a key changes
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		}

		
		@Override
		public void onPause() 
		{
			super.onPause();

			// Stop listening for key changes
	        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		}

		
		@Override
		public void onDestroy()
		{
		    super.onDestroy();
		                    
            SharedPreferences defPref = android.preference.PreferenceManager.getDefaultSharedPreferences(getActivity());
            defPref.edit();                    

		    // These defaults match the listener's, and the reload picks up values that changed
		    // while the listener was unregistered.
		    MyLibVar.prefGenTU = defPref.getString("pref_gen_tu", "0");
		    MyLibVar.prefGenTISB = defPref.getBoolean("pref_gen_ti_sb", true);
		    MyLibVar.prefGenTIFormat = defPref.getBoolean("pref_gen_ti_format", false);
		    MyLibVar.prefGenStartupTI = defPref.getBoolean("pref_gen_startup_ti", false);
		    MyLibVar.prefGenStartupTIType = defPref.getString("pref_gen_startup_ti_type", "0");
		}
	}
}
