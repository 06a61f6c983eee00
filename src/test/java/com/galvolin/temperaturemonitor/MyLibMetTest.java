/*
 * Tests the static helpers in MyLibMet: ranking apps by CPU usage, reading the first line of a
 * temperature file, converting between units, and removing duplicates from an int array.
 */
package com.galvolin.temperaturemonitor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLibMetTest {
	@Test
	public void sortsAppsByCpuUsageWithNamesAligned() {
		// The percentages must be compared as numbers. Sorted as strings in descending order,
		// "12.25%" would land last, after "2.50%".
		String[] usages = {"CPU Usage: 2.50%", "CPU Usage: 9.00%", "CPU Usage: 4.00%", "CPU Usage: 12.25%"};
		String[] names = {"a", "b", "c", "d"};
		assertArrayEquals(new String[]{"CPU Usage: 12.25%", "CPU Usage: 9.00%", "CPU Usage: 4.00%", "CPU Usage: 2.50%"},
				MyLibMet.checkSortTopResConAppProcesses(null, 0, 4, 0, "ListOriginal", usages, names));
		// "ListProcess" returns the names in the same order as the sorted usages: d at 12.25, then
		// b, c, a.
		assertArrayEquals(new String[]{"d", "b", "c", "a"},
				MyLibMet.checkSortTopResConAppProcesses(null, 0, 4, 0, "ListProcess", usages, names));
		// The caller's names array keeps its order, so the sort works on copies.
		assertArrayEquals(new String[]{"a", "b", "c", "d"}, names);

		// The modes for usages on a line below the name sort the same way.
		String[] labelled = new String[usages.length];
		for (int i = 0; i < usages.length; i++) labelled[i] = names[i] + "\n" + usages[i];
		assertArrayEquals(new String[]{"d", "b", "c", "a"},
				MyLibMet.checkSortTopResConAppProcesses(null, 0, 4, 0, "Process", labelled, names));
	}

	@Test
	public void readsSystemTemperatureFirstLine() throws Exception {
		File zone = File.createTempFile("temp", null);
		FileWriter writer = new FileWriter(zone);
		writer.write("45678\n1\n");
		writer.close();
		// Only the first line is parsed, so the trailing "1" is ignored.
		assertEquals(45678, MyLibMet.getCurrentSysTemperature(zone.getPath()));
		// An unreadable path gives -100000 instead of throwing.
		assertEquals(-100000, MyLibMet.getCurrentSysTemperature(zone.getPath() + ".missing"));
		zone.delete();
	}

	@Test
	public void convertsTemperatureUnits() {
		// 25 × 9 / 5 + 32 = 77, and the "celsius" direction reverses it.
		assertEquals(77.0, MyLibMet.convertTemperatureUnit("fahrenheit", 25), 1e-9);
		assertEquals(25.0, MyLibMet.convertTemperatureUnit("celsius", 77), 1e-9);
	}

	@Test
	public void removesDuplicatesKeepingOrder() {
		// The first occurrence of each value is kept, in input order.
		assertArrayEquals(new int[]{3, 1, 2}, MyLibMet.removeDuplicates(new int[]{3, 1, 3, 2, 1}));
	}
}
