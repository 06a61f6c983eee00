package com.galvolin.temperaturemonitor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Homepage, opened by MainActivity after the launch screen. It shows the temperatures read by
 * GetTempService, switches the temperature indicator of MonitorTempService, and holds the Device
 * Cooler and Tools tabs.
 */
public class DisplayHomepageActivity extends AppCompatActivity {

	// Refreshes the temperatures every second while the homepage is in front
	Handler mHandler = new Handler();
	Runnable mRunnable = new Runnable() {
		public void run() {
			showTemperatures();
			// A start of MonitorTempService without the main app, such as at boot, reads the
			// sources found present, which the startup type in Settings counts from.
			getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit()
					.putBoolean("Temp CPU Present", MyLibVar.tempCPUPresent)
					.putBoolean("Temp GPU Present", MyLibVar.tempGPUPresent)
					.putBoolean("Temp Sensor Present", MyLibVar.tempSensorPresent).apply();
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_homepage);

		// Position 0 turns the indicator off; positions 1 to 5 show CPU, GPU, battery, ambient or
		// the highest system temperature.
		Spinner indicator = (Spinner) findViewById(R.id.homepage_indicator);
		indicator.setSelection(getIndicatorPosition(), false);
		indicator.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				setIndicator(pos);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The indicator's position, colour and status bar allowance, stored as the index of the
		// chosen entry where MonitorTempService reads them.
		final SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE);
		int[] spinnerIds = {R.id.homepage_indicator_pos, R.id.homepage_indicator_col, R.id.homepage_indicator_sb};
		String[] keys = {"Temp Indicator Position", "Temp Indicator Color", "Temp Indicator SB Allowance"};
		String[] defaults = {"0", "0", "1"};
		for (int i = 0; i < spinnerIds.length; i++) {
			final String key = keys[i];
			Spinner spinner = (Spinner) findViewById(spinnerIds[i]);
			spinner.setSelection(Integer.parseInt(prefs.getString(key, defaults[i])), false);
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
					prefs.edit().putString(key, String.valueOf(pos)).commit();
					MyLibVar.winmgrLayoutParamsChanged = true;
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}

		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_devicecooler)
				.setTabListener(new TabListener(this, "devicecooler_tab", new DeviceCoolerFragment())));
		actionBar.addTab(actionBar.newTab().setText(R.string.tab_tools)
				.setTabListener(new TabListener(this, "tools_tab", new ToolsFragment())));

		// Cleared when the user comes back here with Up, so this runs once per app start. As on the
		// launch screen, announcements are fetched only with a network connection.
		if (MyLibVar.showAnnouncements) {
			MyLibMet.updateConnectedFlags(this);
			if (MyLibVar.wifiConnected || MyLibVar.mobileConnected) {
				MyUsersNetwork.checkAnnouncements(this);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		RateThisApp.onStart(this);
		ShareThisApp.onStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		mHandler.post(mRunnable);
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeCallbacks(mRunnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A pending CATask is cancelled together with this activity.
		if (MyLibVar.CATask != null) {
			MyLibVar.CATask.cancel(true);
		}
	}

	@Override
	public void onBackPressed() {
		// An open article goes back to the Tools tab first.
		FragmentManager fragmentManager = getSupportFragmentManager();
		Fragment article = fragmentManager.findFragmentByTag("article_tools");
		if (article != null && !article.isDetached()) {
			fragmentManager.beginTransaction().remove(article)
					.attach(fragmentManager.findFragmentByTag("tools_tab")).commit();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
				startActivity(new Intent(this, SettingsActivity.class));
				return true;
			case R.id.action_aboutus:
				startActivity(new Intent(this, DisplayAboutUsActivity.class));
				return true;
			case R.id.action_exit_app:
				// Go to the home screen and close this activity
				Intent exitIntent = new Intent(Intent.ACTION_MAIN);
				exitIntent.addCategory(Intent.CATEGORY_HOME);
				exitIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(exitIntent);
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * GetTempService reads in tenths of a degree Celsius; CPU and GPU come from the indicator's
	 * timer. The unit setting "0" shows Celsius and any other value Fahrenheit.
	 */
	void showTemperatures() {
		String unit = PreferenceManager.getDefaultSharedPreferences(this).getString("pref_gen_tu", "0");
		String text = "";
		if (MyLibVar.tempCPUPresent) {
			text += "CPU: " + formatTemperature(unit, MyLibVar.tempCPUCelsius) + "\n";
		}
		if (MyLibVar.tempGPUPresent) {
			text += "GPU: " + formatTemperature(unit, MyLibVar.tempGPUCelsius) + "\n";
		}
		text += "Battery: " + formatTemperature(unit, GetTempService.tempBat / 10f);
		if (MyLibVar.tempSensorPresent) {
			text += "\nAmbient: " + formatTemperature(unit, GetTempService.tempSensor / 10f)
					+ "\n" + GetTempService.tempSensorName + " (" + GetTempService.tempSensorVendor + ", version "
					+ GetTempService.tempSensorVersion + ", " + GetTempService.tempSensorPower + " mA)";
		}
		((TextView) findViewById(R.id.homepage_temps)).setText(text);
	}

	static String formatTemperature(String unit, float celsius) {
		if (unit.equals("0")) {
			return String.format("%.1f", celsius) + "\u2103";
		}
		return String.format("%.1f", MyLibMet.convertTemperatureUnit("fahrenheit", celsius)) + "\u2109";
	}

	static int getIndicatorPosition() {
		if (!MyLibVar.monitorTempIndicator) return 0;
		if (MyLibVar.monitorCPU) return 1;
		if (MyLibVar.monitorGPU) return 2;
		if (MyLibVar.monitorBat) return 3;
		if (MyLibVar.monitorAmb) return 4;
		if (MyLibVar.monitorAllSysTemp) return 5;
		return 0;
	}

	/**
	 * MonitorTempService rereads "Monitor Temp Indicator" every other tick, so turning the
	 * indicator off here also ends the service.
	 */
	void setIndicator(int position) {
		MyLibVar.monitorTempIndicator = position != 0;
		MyLibVar.monitorCPU = position == 1;
		MyLibVar.monitorGPU = position == 2;
		MyLibVar.monitorBat = position == 3;
		MyLibVar.monitorAmb = position == 4;
		MyLibVar.monitorAllSysTemp = position == 5;

		getSharedPreferences(getString(R.string.preference_file_key), MODE_PRIVATE).edit()
				.putBoolean("Monitor Temp Indicator", MyLibVar.monitorTempIndicator).commit();
		if (MyLibVar.monitorTempIndicator) {
			startMonitor();
		}
	}

	// A running service is left as it is, so it is started only when not running.
	void startMonitor() {
		if (!MyLibMet.checkAppServiceRunning(this, MonitorTempService.class)) {
			startService(new Intent(this, MonitorTempService.class));
		}
	}

	/**
	 * A ListView inside a ScrollView shows a single row, so its height is set to that of all its
	 * rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * Rows of the Device Cooler app list: a checkbox, the app name and its CPU usage. Ticking a
	 * row sets the same index of MyLibVar.arrayCheckedItems.
	 */
	public static class CustomList extends ArrayAdapter<String> {
		private final String[] usages;

		public CustomList(Activity context, String[] names, String[] usages) {
			super(context, R.layout.list_item_devicecooler, R.id.listitem_name, names);
			this.usages = usages;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			((TextView) row.findViewById(R.id.listitem_usage)).setText(usages[position]);
			CheckBox checkBox = (CheckBox) row.findViewById(R.id.listitem_checkbox);
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked(MyLibVar.arrayCheckedItems[position]);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					MyLibVar.arrayCheckedItems[position] = isChecked;
				}
			});
			return row;
		}
	}

	/**
	 * Shows a tab's fragment when the tab is selected and detaches it when another is.
	 */
	static class TabListener implements ActionBar.TabListener {
		private final AppCompatActivity mActivity;
		private final String mTag;
		private final Fragment mFragment;

		TabListener(AppCompatActivity activity, String tag, Fragment fragment) {
			mActivity = activity;
			mTag = tag;
			mFragment = fragment;
		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			Fragment fragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
			if (fragment == null) {
				ft.add(R.id.homepage_content, mFragment, mTag);
			} else {
				ft.attach(fragment);
			}
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// An open article belongs to the Tools tab and closes with it.
			Fragment article = mActivity.getSupportFragmentManager().findFragmentByTag("article_tools");
			if (article != null) {
				ft.remove(article);
			}
			ft.detach(mActivity.getSupportFragmentManager().findFragmentByTag(mTag));
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	/**
	 * The three device-cooler spinners, handled by MySpinnerOnItemSelectedListener, and the two
	 * buttons that carry out the chosen option.
	 */
	public static class DeviceCoolerFragment extends Fragment {
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			final View view = inflater.inflate(R.layout.frag_devicecooler, container, false);
			MySpinnerOnItemSelectedListener listener = new MySpinnerOnItemSelectedListener(view, getActivity());
			int[] spinnerIds = {R.id.frag_myspinner0, R.id.frag_myspinner1, R.id.frag_myspinner2};
			List<List<String>> lists = new ArrayList<>();
			lists.add(MyLibVar.list0);
			lists.add(MyLibVar.list1);
			lists.add(MyLibVar.list2);
			for (int i = 0; i < spinnerIds.length; i++) {
				ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, lists.get(i));
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner spinner = (Spinner) view.findViewById(spinnerIds[i]);
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(listener);
			}
			view.findViewById(R.id.but_devicecooler_submit1).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					submit(view, false);
				}
			});
			view.findViewById(R.id.but_devicecooler_submit2).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					submit(view, true);
				}
			});
			return view;
		}

		/**
		 * Manually, opens the phone setting for the chosen option. Automatically, closes the
		 * ticked apps; with keepClosed, MonitorTempService closes them again at its interval.
		 */
		void submit(View view, boolean keepClosed) {
			if (MyLibVar.deviceCoolerMode.equals("lowertempman")) {
				openCoolerSetting();
				return;
			}
			String data = "";
			String closed = "";
			for (int i = 0; i < MyLibVar.arrayCheckedItems.length; i++) {
				if (MyLibVar.arrayCheckedItems[i]) {
					if (MyLibMet.killAppProcessRunning(getActivity(), MyLibVar.arrayAppProcesses[i])) {
						closed += (closed.equals("") ? "" : ", ") + MyLibVar.arrayAppNames[i];
					}
					data += MyLibVar.arrayAppProcesses[i] + ";";
				}
			}
			if (keepClosed && !data.equals("")) {
				getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
						.putString("Monitor Background Apps Data", data)
						.putString("Auto Kill Apps Time Int", String.valueOf(MyLibVar.AUTOKILLAPPSTIMEINT)).commit();
				MyLibVar.monitorBackgroundApps = true;
				((DisplayHomepageActivity) getActivity()).startMonitor();
			}
			TextView result = (TextView) view.findViewById(R.id.frag_devicecooler_result);
			if (data.equals("")) {
				result.setText("No app selected.");
			} else {
				result.setText("Closed: " + (closed.equals("") ? "none" : closed));
			}
			result.setVisibility(View.VISIBLE);
		}

		void openCoolerSetting() {
			String action;
			switch (MyLibVar.deviceCoolerManualMode) {
				case "closerunningapps": action = Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS; break;
				case "reducebatpowerusage": action = Settings.ACTION_BATTERY_SAVER_SETTINGS; break;
				case "reducedisplaybrightness": action = Settings.ACTION_DISPLAY_SETTINGS; break;
				case "reducespeakervolume": action = Settings.ACTION_SOUND_SETTINGS; break;
				case "pausegpssensor": action = Settings.ACTION_LOCATION_SOURCE_SETTINGS; break;
				case "pausebluetoothsensor": action = Settings.ACTION_BLUETOOTH_SETTINGS; break;
				case "pausebackgrounddatasync": action = Settings.ACTION_SYNC_SETTINGS; break;
				case "usewifi": action = Settings.ACTION_WIFI_SETTINGS; break;
				default: return;
			}
			startActivity(new Intent(action));
		}
	}

	/**
	 * Lists MyLibVar.tools1a with tools1b beneath. A click opens the ArticleFragment at the same
	 * index in this tab's place.
	 */
	public static class ToolsFragment extends ListFragment {
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			List<Map<String, String>> rows = new ArrayList<>();
			for (int i = 0; i < MyLibVar.tools1a.length; i++) {
				Map<String, String> row = new HashMap<>();
				row.put("title", MyLibVar.tools1a[i]);
				row.put("summary", MyLibVar.tools1b[i]);
				rows.add(row);
			}
			setListAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
					new String[]{"title", "summary"}, new int[]{android.R.id.text1, android.R.id.text2}));
		}

		@Override
		public void onListItemClick(ListView l, View v, int position, long id) {
			ArticleFragment article = new ArticleFragment();
			Bundle args = new Bundle();
			args.putInt(ArticleFragment.ARG_POSITION, position);
			article.setArguments(args);
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			// The Share article only detaches itself, so an earlier article may still be held.
			Fragment oldArticle = fragmentManager.findFragmentByTag("article_tools");
			if (oldArticle != null) {
				fragmentTransaction.remove(oldArticle);
			}
			fragmentTransaction.detach(this);
			fragmentTransaction.add(R.id.homepage_content, article, "article_tools");
			fragmentTransaction.commit();
		}
	}
}
