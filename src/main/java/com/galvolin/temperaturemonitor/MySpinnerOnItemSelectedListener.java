/*
 * Reacts to choices in three spinners on a device-cooler screen. It records each choice in static
 * fields and in mode strings on MyLibVar, then shows or hides the screen's help text, process
 * list, two buttons and result text to match. The top spinner picks a mode: the placeholder hides
 * everything, the automatic mode builds a filtered, CPU-sorted list of running processes the user
 * can tick, and the manual mode reveals one of two second-level spinners depending on API level.
 * The second-level spinners set a manual action code and show a proceed button. Every widget is
 * looked up again from the held root view on each selection.
 */
package com.galvolin.temperaturemonitor;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * One instance can serve all three spinners, because each call dispatches on the id of the spinner
 * that fired.
 */
public class MySpinnerOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

	private static final String TAG = "MySpinnerOnItemSelected";
	/**
	 * Text of the last selection in each spinner, shared by all instances and empty until that
	 * spinner first reports a selection.
	 */
	protected static String mySpinner0Value = "";
	protected static String mySpinner1Value = "";
	protected static String mySpinner2Value = "";

	/**
	 * Supplies resources, process queries and toast context; mView is the root in which every
	 * widget below is found.
	 */
	Activity mActivity;
	View mView;
	Spinner spinner0;
	Spinner spinner1; 
	Spinner spinner2;
	TextView tViewDeviceCoolerHelp;
	TextView tViewDeviceCoolerList;
	ListView listView;
	TextView tViewDeviceCoolerResult;
	Button butDeviceCoolerSubmit1;
	Button butDeviceCoolerSubmit2;

	public MySpinnerOnItemSelectedListener(View view, Activity chosenActivity) {
		mView = view;
		mActivity = chosenActivity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			// All branching below compares this display text with literal English strings, so a
			// renamed or translated entry matches no branch and leaves the screen as it was.
			String selItem = parent.getItemAtPosition(pos).toString();

			spinner0 = (Spinner) mView.findViewById(R.id.frag_myspinner0);  
			spinner1 = (Spinner) mView.findViewById(R.id.frag_myspinner1);  
			spinner2 = (Spinner) mView.findViewById(R.id.frag_myspinner2);  

			tViewDeviceCoolerHelp = (TextView) mView.findViewById(R.id.frag_devicecooler_help);
			tViewDeviceCoolerList = (TextView) mView.findViewById(R.id.list_devicecooler_title);
			tViewDeviceCoolerResult = (TextView) mView.findViewById(R.id.frag_devicecooler_result);
			listView = (ListView) mView.findViewById(R.id.list_devicecooler); 
			butDeviceCoolerSubmit1 = (Button) mView.findViewById(R.id.but_devicecooler_submit1);
			butDeviceCoolerSubmit2 = (Button) mView.findViewById(R.id.but_devicecooler_submit2);
			switch (parent.getId()) {
			case R.id.frag_myspinner0: 
				mySpinner0Value = selItem;
				// The placeholder resets the screen by hiding every dependent control.
				if (mySpinner0Value.equals("Please Select")) {
					MyLibVar.deviceCoolerMode = "pleaseselect";  
					spinner1.setVisibility(View.GONE);
					spinner2.setVisibility(View.GONE);
					tViewDeviceCoolerHelp.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
					tViewDeviceCoolerList.setVisibility(View.GONE);
					butDeviceCoolerSubmit1.setVisibility(View.GONE);
					butDeviceCoolerSubmit2.setVisibility(View.GONE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner0Value.equals("Lower Temperature Automatically")) { 
					MyLibVar.deviceCoolerMode = "lowertempauto";  
					spinner1.setVisibility(View.GONE);
					spinner2.setVisibility(View.GONE);
					tViewDeviceCoolerHelp.setVisibility(View.GONE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
					// Everything that builds the list runs inside this try. Any exception, such as
					// a parse failure or a remove past the end of a shorter list, falls to the
					// catch, which hides the list and buttons and shows a toast.
					try {
						listView.setVisibility(View.VISIBLE);
						tViewDeviceCoolerList.setVisibility(View.VISIBLE); 
						butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_close1));
						butDeviceCoolerSubmit1.setVisibility(View.VISIBLE);
						butDeviceCoolerSubmit2.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_close2));
						butDeviceCoolerSubmit2.setVisibility(View.VISIBLE); 
						// Three parallel lists: process names, app labels and CPU text. The
						// filtering below assumes that one position refers to the same process in
						// all three.
						List<String> arrayListAppProcessesName = new ArrayList<String>();
						List<String> arrayListAppProcesses = new ArrayList<String>();
						// Collects the positions of entries to drop from all three lists.
						List<Integer> arrayListIndexesToRemove = new ArrayList<Integer>();
						List<String> arrayListAppCPUUsage = new ArrayList<String>();
						for (String elementAppProcessesRunning : MyLibMet.getAppProcessesRunning(mActivity)) {
							arrayListAppProcesses.add(elementAppProcessesRunning);
						}
						String[] appProcesses = arrayListAppProcesses.toArray(new String[arrayListAppProcesses.size()]);

						for (String elementAppProcessesRunningName : MyLibMet.getAppProcessesRunningName(mActivity)) {
							arrayListAppProcessesName.add(elementAppProcessesRunningName);
						}
						String[] appNames = arrayListAppProcessesName.toArray(new String[arrayListAppProcessesName.size()]);

						for (String elementAppProcessesRunningCPU : MyLibMet.getAppProcessesRunningCPU(mActivity)) {
							// Formats to two decimals with a dot, in any locale, so the text can be
							// parsed back below; for example "3.14159" becomes "CPU Usage: 3.14%".
							arrayListAppCPUUsage.add("CPU Usage: "+String.format(Locale.US, "%.2f", Float.valueOf(elementAppProcessesRunningCPU))+"%");
						}
						String[] appCPUUsages = arrayListAppCPUUsage.toArray(new String[arrayListAppCPUUsage.size()]);

						// Marks the positions whose process name is exactly "system".
						int counter = 0;
						for (String element : appProcesses) {
							if (element.equals("system")) {
								arrayListIndexesToRemove.add(counter);
							}
							counter ++;
						}
						counter = 0;
						// Marks positions by app label: the placeholder "-" and a fixed set of
						// system and platform labels. A label can be marked here and again by
						// another pass, which the de-duplication below handles.
						for (String element : appNames) {
							if (element.equals("-")) {
								arrayListIndexesToRemove.add(counter);
							} else if (element.equals("Google Play services")) {
								arrayListIndexesToRemove.add(counter);
							} else if (element.equals("Home")) {
								arrayListIndexesToRemove.add(counter);
							} else if (element.equals("Google Play Store")) {
								arrayListIndexesToRemove.add(counter);
							} else if (element.equals("System UI")) {
								arrayListIndexesToRemove.add(counter);
							} else if (element.equals("Android System")) {
								arrayListIndexesToRemove.add(counter);
							} else if (element.equals("Android Live Wallpapers")) {
								arrayListIndexesToRemove.add(counter);
							} else if (element.equals("Lock Screen Settings")) {
								arrayListIndexesToRemove.add(counter);
							} else if (element.equals("NFC Service")) {
								arrayListIndexesToRemove.add(counter);
							} else if (element.equals("Bluetooth")) {
								arrayListIndexesToRemove.add(counter);
							} else if (element.equals("Font Server")) {
								arrayListIndexesToRemove.add(counter);
							} else if (element.equals("SVI Settings")) {
								arrayListIndexesToRemove.add(counter);
							} else if (element.equals("com.qualcomm.qcrilmsgtunnel")) {
								arrayListIndexesToRemove.add(counter);
							}
							counter ++;
						}
						counter = 0;
						// Parses back the text built above. For example, "CPU Usage: 3.14%" splits
						// at "Usage: " into "3.14%", and stripping "%" gives 3.14. Entries under 2
						// are dropped, so 1.99 is removed and 2.00 is kept.
						for (String element : appCPUUsages) {
							String[] cpuUsage = element.split("Usage: ");
							cpuUsage[1] = cpuUsage[1].replace("%","");
							if (Float.valueOf(cpuUsage[1]) < 2) {
								arrayListIndexesToRemove.add(counter);
							}
							counter ++;
						}
						// Make it unique
						int[] uniqueIndexesToRemove = MyLibMet.removeDuplicates(MyLibMet.convertArrayIntegerToInt(arrayListIndexesToRemove.toArray(new Integer[arrayListIndexesToRemove.size()])));
						// Remove from the highest index down so earlier indexes stay valid
						Integer[] indexesToRemove = MyLibMet.convertArrayIntToInteger(uniqueIndexesToRemove);
						// For example, with [a,b,c,d] and indexes 1 and 3, removing 3 and then 1
						// leaves [a,c]. Ascending order would remove b first, and index 3 would
						// then be past the end of [a,c,d].
						Arrays.sort(indexesToRemove, Collections.reverseOrder());
						for(Integer k : indexesToRemove) {
							// The int cast selects List.remove(int index). remove(Object) with an
							// Integer would search the String list for a matching element and
							// remove nothing.
							arrayListAppProcesses.remove((int)k);
							arrayListAppProcessesName.remove((int)k);
							arrayListAppCPUUsage.remove((int)k);
						}
						// Remove App Library Itself, from the highest index down as above
						for (int count=arrayListAppCPUUsage.size()-1; count>=0; count--) {
							if(arrayListAppProcesses.get(count).contains("temperaturemonitor")) {
								arrayListAppCPUUsage.remove(count);
							}
						}
						for (int count=arrayListAppProcessesName.size()-1; count>=0; count--) {
							if(arrayListAppProcesses.get(count).contains("temperaturemonitor")) {
								arrayListAppProcessesName.remove(count);
							}
						}
						for (int count=arrayListAppProcesses.size()-1; count>=0; count--) {
							if(arrayListAppProcesses.get(count).contains("temperaturemonitor")) {
								arrayListAppProcesses.remove(count);
							}
						}
						// Copies the pruned lists into arrays for the sorting helper.
						String[] appProcessesKept = arrayListAppProcesses.toArray(new String[arrayListAppProcesses.size()]);
						String[] appNamesKept = arrayListAppProcessesName.toArray(new String[arrayListAppProcessesName.size()]);
						String[] appCPUUsagesKept = arrayListAppCPUUsage.toArray(new String[arrayListAppCPUUsage.size()]);
						// The three calls pass the same CPU strings and differ only in the mode
						// string and the companion array, which give sorted process names, app
						// labels and CPU text respectively.
						String[] sortedAppProcesses = MyLibMet.checkSortTopResConAppProcesses(this.mActivity, 0, appProcessesKept.length, 0, "ListProcess", appCPUUsagesKept, appProcessesKept); 
						String[] sortedAppNames = MyLibMet.checkSortTopResConAppProcesses(this.mActivity, 0, appCPUUsagesKept.length, 0, "ListProcess2", appCPUUsagesKept, appNamesKept); 
						String[] sortedAppCPUUsages = MyLibMet.checkSortTopResConAppProcesses(this.mActivity, 0, appCPUUsagesKept.length, 0, "ListOriginal", appCPUUsagesKept, appProcessesKept);
						// Clones are stored in shared MyLibVar fields, so later changes to the
						// local sorted arrays do not reach them.
						MyLibVar.arrayAppProcesses = sortedAppProcesses.clone();
						MyLibVar.arrayAppNames = sortedAppNames.clone();

						// A fresh array of unticked flags sized to the process count. Each rebuild
						// discards any earlier ticks.
						MyLibVar.arrayCheckedItems = new boolean[MyLibVar.arrayAppProcesses.length]; 
						Arrays.fill(MyLibVar.arrayCheckedItems, false);

						// If filtering left nothing, the branch below hides the list and buttons
						// and shows a note instead.
						if (MyLibVar.arrayAppNames.length > 0) {
							// Each row pairs an app label with its CPU text at the same sorted
							// position.
							DisplayHomepageActivity.CustomList adapterList = new DisplayHomepageActivity.CustomList(this.mActivity, sortedAppNames, sortedAppCPUUsages);
							listView = (ListView)mView.findViewById(R.id.list_devicecooler);
							listView.setAdapter(adapterList);
							DisplayHomepageActivity.setListViewHeightBasedOnChildren(listView);

							// Tapping a row only flips that row's checkbox view.
							// MyLibVar.arrayCheckedItems is not updated by this listener.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									CheckBox cb = (CheckBox) view.findViewById(R.id.listitem_checkbox);
									if ( cb.isChecked() ) {
										cb.setChecked(false);
									} else {
										cb.setChecked(true);
									}
								}
							});
						} else {
							listView.setVisibility(View.GONE);
							tViewDeviceCoolerList.setVisibility(View.GONE); 
							butDeviceCoolerSubmit1.setVisibility(View.GONE);
							butDeviceCoolerSubmit2.setVisibility(View.GONE);
							// The note text comes from the application context's resources rather
							// than from mActivity.
							tViewDeviceCoolerResult.setText("Note: "+MyApplication.getContext().getResources().getString(R.string.dialog_lowerdevicetempautoerror_msg2));
							tViewDeviceCoolerResult.setVisibility(View.VISIBLE);
						}
					} catch (Exception ex) {
						// On failure the list and buttons are hidden, but the result text keeps
						// whatever visibility it had before.
						listView.setVisibility(View.GONE);
						tViewDeviceCoolerList.setVisibility(View.GONE); 
						butDeviceCoolerSubmit1.setVisibility(View.GONE);
						butDeviceCoolerSubmit2.setVisibility(View.GONE);
						Toast.makeText(this.mActivity, this.mActivity.getResources().getString(R.string.dialog_lowerdevicetempautoerror_msg1), Toast.LENGTH_LONG).show();
					}
				} else if (mySpinner0Value.equals("Lower Temperature Manually")) { 
					MyLibVar.deviceCoolerMode = "lowertempman";  
					// API level 22 (LOLLIPOP_MR1) and above gets spinner2, whose handled options
					// add "Reduce Battery Power Usage". Older levels get spinner1. In both cases
					// the shown spinner is reset to its first entry.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {  
						spinner1.setVisibility(View.GONE);
						spinner2.setVisibility(View.VISIBLE);
						spinner2.setSelection(0);   
					} else {
						spinner1.setVisibility(View.VISIBLE);
						spinner2.setVisibility(View.GONE);
						spinner1.setSelection(0);  
					}
					// In the manual mode the help text is shown and the automatic-mode list,
					// buttons and result are hidden.
					tViewDeviceCoolerHelp.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_help));
					tViewDeviceCoolerHelp.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					tViewDeviceCoolerList.setVisibility(View.GONE);
					butDeviceCoolerSubmit1.setVisibility(View.GONE);
					butDeviceCoolerSubmit2.setVisibility(View.GONE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				}
				break;
			// spinner1 (below API 22): "Choose" hides the proceed button. Each other recognised
			// option stores its action code in deviceCoolerManualMode and shows the button
			// labelled for proceeding. Unmatched text changes nothing.
			case R.id.frag_myspinner1: 
				mySpinner1Value = selItem;
				if (mySpinner1Value.equals("Choose")) {
					MyLibVar.deviceCoolerManualMode = "choose";  
					butDeviceCoolerSubmit1.setVisibility(View.GONE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner1Value.equals("Close Non-Essential Background/Running Apps")) { 
					MyLibVar.deviceCoolerManualMode = "closerunningapps"; 
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
					
				} else if (mySpinner1Value.equals("Reduce Display Brightness")) {
					MyLibVar.deviceCoolerManualMode = "reducedisplaybrightness";
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner1Value.equals("Reduce Speaker Volume")) {
					MyLibVar.deviceCoolerManualMode = "reducespeakervolume";
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner1Value.equals("Pause GPS Sensor")) {
					MyLibVar.deviceCoolerManualMode = "pausegpssensor"; 
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE); 
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner1Value.equals("Pause Bluetooth Sensor")) {
					MyLibVar.deviceCoolerManualMode = "pausebluetoothsensor";  
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE); 
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner1Value.equals("Pause Background Data Sync")) {
					// Only in this spinner does this option also hide the help text. The matching
					// spinner2 branch leaves the help text visible.
					MyLibVar.deviceCoolerManualMode = "pausebackgrounddatasync"; 
					tViewDeviceCoolerHelp.setVisibility(View.GONE);
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE); 
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner1Value.equals("Use WIFI instead of Mobile Data")) {
					MyLibVar.deviceCoolerManualMode = "usewifi";
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				}
				break;
			// spinner2 (API 22 and above) repeats spinner1's handling and adds the
			// "reducebatpowerusage" action. Both spinners write the same deviceCoolerManualMode
			// field, so whichever fired last wins.
			case R.id.frag_myspinner2: 
				mySpinner2Value = selItem;
				// Going back to "Choose" clears the action code, so no earlier action stays
				// selected.
				if (mySpinner2Value.equals("Choose")) {
					MyLibVar.deviceCoolerManualMode = "choose";  
					butDeviceCoolerSubmit1.setVisibility(View.GONE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner2Value.equals("Close Non-Essential Background/Running Apps")) { 
					MyLibVar.deviceCoolerManualMode = "closerunningapps"; 
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner2Value.equals("Reduce Battery Power Usage")) {
					MyLibVar.deviceCoolerManualMode = "reducebatpowerusage"; 
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner2Value.equals("Reduce Display Brightness")) {
					MyLibVar.deviceCoolerManualMode = "reducedisplaybrightness"; 
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE); 
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner2Value.equals("Reduce Speaker Volume")) {
					MyLibVar.deviceCoolerManualMode = "reducespeakervolume";
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner2Value.equals("Pause GPS Sensor")) {
					MyLibVar.deviceCoolerManualMode = "pausegpssensor";  
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner2Value.equals("Pause Bluetooth Sensor")) {
					MyLibVar.deviceCoolerManualMode = "pausebluetoothsensor";
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner2Value.equals("Pause Background Data Sync")) {
					MyLibVar.deviceCoolerManualMode = "pausebackgrounddatasync";
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				} else if (mySpinner2Value.equals("Use WIFI instead of Mobile Data")) {
					MyLibVar.deviceCoolerManualMode = "usewifi";
					butDeviceCoolerSubmit1.setText(this.mActivity.getResources().getString(R.string.frag_devicecooler_but_proceed));
					butDeviceCoolerSubmit1.setVisibility(View.VISIBLE);
					tViewDeviceCoolerResult.setVisibility(View.GONE);
				}
				break;
			}
		}

	/**
	 * Nothing happens when the selection clears, so the screen keeps its last state.
	 */
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing.
	}
}
