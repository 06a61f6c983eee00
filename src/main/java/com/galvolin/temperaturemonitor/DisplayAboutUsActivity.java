package com.galvolin.temperaturemonitor;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * About screen with a banner ad and the same options menu as the main screen.
 */
public class DisplayAboutUsActivity extends AppCompatActivity {

	// Ad view for banner ads.
	private AdView mBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_about_us);
		
		// Look up the AdView as a resource and load a request.
		mBanner = (AdView) findViewById(R.id.adView_about_us);
		// "testing" marks the emulator and listed devices as test devices. "screenshot" does the
		// same but hides the banner. Any other value requests live ads.
		if (MainActivity.developmentStatus.equals("testing")) {
			AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(getString(R.string.app_testdevice_asus_zenfone5))
				.addTestDevice(getString(R.string.app_testdevice_huawei_mate9))
				.addTestDevice(getString(R.string.app_testdevice_honor_play))
				.build();
			mBanner.loadAd(adRequest);
		} else if (MainActivity.developmentStatus.equals("screenshot")) {
			AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice(getString(R.string.app_testdevice_asus_zenfone5))
				.addTestDevice(getString(R.string.app_testdevice_huawei_mate9))
				.addTestDevice(getString(R.string.app_testdevice_honor_play))
				.build();
		   	mBanner.loadAd(adRequest);
		   	mBanner.setVisibility(View.GONE);
		} else {
		   	AdRequest adRequest = new AdRequest.Builder()
				.build();
			mBanner.loadAd(adRequest);
		}
		
		// Set up the action bar.
		setupActionBar();
	}
	
	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		// The banner follows the activity lifecycle: resume after super, pause and destroy before
		// super.
		mBanner.resume();
	}
	
	/** Called when leaving the activity */
	@Override
	public void onPause() {
		mBanner.pause();
		super.onPause();
	}
	
	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		mBanner.destroy();
		super.onDestroy();
	}
	
	// Initialize the contents of the Activity's standard options menu. 
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.display_about_us, menu);
		return true;
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}
	
	// This method is called every time an item is selected from the Action Bar.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case R.id.action_settings:
				openSettings();
				return true;
			case R.id.action_aboutus:
				openAboutus();
				return true;
			case R.id.action_exit_app:
				openExitApp();
				return true;
			case android.R.id.home:
				// This ID represents the Home or Up button. In the case of this
				// activity, the Up button is shown. Use NavUtils to allow users
				// to navigate up one level in the application structure.
				MyLibVar.showAnnouncements = false;
				// NavUtils needs a parent activity declared for this one, or navigating up fails.
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/** Called when the user selects Settings */
	private void openSettings() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivity(intent);
	}
	
	private void openAboutus() {
		// Starts a new About screen on top of this one.
		Intent intent = new Intent(this, DisplayAboutUsActivity.class);
		startActivity(intent);
	}
	
	private void openExitApp() {
		// Go to the home screen and close this activity
		Intent exitIntent = new Intent(Intent.ACTION_MAIN);
		exitIntent.addCategory(Intent.CATEGORY_HOME);
		// Brings up the home screen in its own task. finish closes only this activity, not the
		// service or the process.
		exitIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(exitIntent);
		finish();
		
	}
	
}
