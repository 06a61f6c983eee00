package com.galvolin.temperaturemonitor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Launch screen. It starts the temperature service, then after 7 s shows an interstitial ad or the
 * homepage.
 */
public class MainActivity extends AppCompatActivity {
	/**
	 * Selects the ad mode: "testing", "screenshot", or live ads for any other value.
	 */
	static String developmentStatus = "";
	private static final String TAG = "MainActivity";
	
	// Handler and runnable to display the homepage after the main loading screen
	Handler mHandler;
	Runnable mRunnable;
	Handler interstitialHandler;
	Runnable interstitialRunnable;
	
	InterstitialAd mInterstitialAd;
	
	private FirebaseAnalytics mFirebaseAnalytics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature must come before setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_main);
		
		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
		
		//Get Phone Battery Temperature
		getPhoneTemp();
		
		// Set mainAppIsRunning to false so temp service will be stopped instead of resumed
		MyLibVar.mainAppIsRunning = false;
		
		// Varible for stop displaying the homepage if subsequent backpress is pressed
		MyLibVar.stopAppLoading = false;
		
		// Display the homepage AFTER the loading screen
        	mHandler = new Handler();
        	mRunnable = new Runnable() {
            		public void run() {
				if (MyLibVar.stopAppLoading == false) {
					displayHomepage();
				}
			}
		};
        	MyLibMet.updateConnectedFlags(this);
	        // Without a network the homepage simply appears after 7 s, with no ads.
	        if (!MyLibVar.wifiConnected && !MyLibVar.mobileConnected) {
	        	// Do not display ads since no network connection
			mHandler.postDelayed(mRunnable, 7000);
		} else {
			if (!developmentStatus.equals("screenshot")) {
				// For viewing message the developer put up on the screen
				// Check if a System Admin MSg is available and display it
				MyUsersNetwork.checkMainActDisplayBoard(getContext());
			}
			
			// Initialize the Mobile Ads SDK
	        	MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
			
			//Initialize the interstitial ad
	        	mInterstitialAd = new InterstitialAd(this);
	        	mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
	        	
			// After the loading screen, show the interstitial ad if loaded, otherwise the homepage
        		interstitialHandler = new Handler();
        		interstitialRunnable = new Runnable() {
            			public void run() {
					if (MyLibVar.stopAppLoading == false) {
						if (mInterstitialAd.isLoaded()) {
							// If no ad has loaded within 7 s the homepage opens directly.
							// Otherwise onAdClosed opens it.
							mInterstitialAd.show(); //This will trigger onAdClosed
						} else {
							displayHomepage();
						}
					}
				}
			};
			
			mInterstitialAd.setAdListener(new AdListener() {
			
	        		@Override
				public void onAdLoaded() {
					// Code to be executed when an ad finishes loading.
				}
			
				@Override
				public void onAdFailedToLoad(int errorCode) {
					// Nothing to do since the timer calls displayHomepage() anyway
				}
			
		            	@Override
		            	public void onAdOpened() {
					// Code to be executed when the ad is displayed.
				}
			
				@Override
				public void onAdLeftApplication() {
					// Code to be executed when the user has left the app.
				}
			
				@Override
				public void onAdClosed() {
					// Code to be executed when when the interstitial ad is closed.
					displayHomepage();
				}
			});
			if (developmentStatus.equals("testing")) {
				AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.addTestDevice(getString(R.string.app_testdevice_asus_zenfone5))
					.addTestDevice(getString(R.string.app_testdevice_huawei_mate9))
					.addTestDevice(getString(R.string.app_testdevice_honor_play))
					.build();
				mInterstitialAd.loadAd(adRequest);
				interstitialHandler.postDelayed(interstitialRunnable, 7000);
			} else if (developmentStatus.equals("screenshot")) {
				// Screenshot mode skips the interstitial entirely.
				mHandler.postDelayed(mRunnable, 7000);
			} else {
				AdRequest adRequest = new AdRequest.Builder()
					.build();
				mInterstitialAd.loadAd(adRequest);
				interstitialHandler.postDelayed(interstitialRunnable, 7000);
			}
		}
	        
		
		setupActionBar();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Starting MainActivity");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
	}
	
	// Initialize the contents of the Activity's standard options menu. 
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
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
				// This ID represents the Home or Up button; nothing to do here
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
		Intent intent = new Intent(this, DisplayAboutUsActivity.class);
		startActivity(intent);
	}
	
	private void openExitApp() {
		// Go to the home screen and close this activity
		Intent exitIntent = new Intent(Intent.ACTION_MAIN);
		exitIntent.addCategory(Intent.CATEGORY_HOME);
		exitIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(exitIntent);
		finish();
		
	}
	
	public void getPhoneTemp() {
		// start service to get battery and phone temperature
		Intent intent = new Intent (this, GetTempService.class);
		startService(intent);
	}
	
	public void displayHomepage() {
	    	//Won't be able to use back key to get back to this app
		MyLibVar.mainAppIsRunning = true;
		startActivity(new Intent(this, DisplayHomepageActivity.class));
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "MainActivity1");
		bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Opening DisplayHomepage");
		bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Change Activity");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
		// Removes the launch screen so back cannot return to it.
		finish();
	}
	
	@Override
	public void onBackPressed() {
		MyLibVar.stopAppLoading = true;
		if (MyLibVar.mainAppIsRunning == false) {
			// stop temp service
			GetTempService.cancel();
			// cancel ends the polling thread. stopService then runs onDestroy, which unregisters
			// the sensor listener.
			stopService(new Intent(this, GetTempService.class));
		}
		finish();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A pending CMADBTask is cancelled together with this activity.
		if (MyLibVar.CMADBTask != null) {
			MyLibVar.CMADBTask.cancel(true);
		}
		// The loading screen's timers end with it too, so a recreated one opens the homepage once.
		mHandler.removeCallbacks(mRunnable);
		if (interstitialHandler != null) interstitialHandler.removeCallbacks(interstitialRunnable);
	}
	
	protected Context getContext() {
		return this;
	}


}
