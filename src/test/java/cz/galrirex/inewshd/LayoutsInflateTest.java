/*
 * Inflates every layout file in the app's resource folder under the app theme, collecting failures
 * rather than stopping at the first, so one assertion lists all broken layouts.
 */
package cz.galrirex.inewshd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Every layout of the app inflates: its view classes exist and its attributes resolve. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		// The theme wrapper lets the theme attributes that layouts reference resolve.
		LayoutInflater inflater = LayoutInflater.from(
				new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
		// With attachToRoot false, this parent gives each root its layout params without adding
		// it.
		FrameLayout parent = new FrameLayout(inflater.getContext());
		List<String> failed = new ArrayList<>();
		// the app's own layouts (R.layout also holds those of the AndroidX libraries)
		String[] files = new File("src/main/res/layout").list();
		for (String file : files) {
			// For example, "item.xml" becomes "item", the name of its R.layout field.
			String name = file.substring(0, file.length() - ".xml".length());
			try {
				if (inflater.inflate(R.layout.class.getField(name).getInt(null), parent, false) == null)
					failed.add(name + ": null");
			} catch (RuntimeException e) {
				// The cause is appended, as the inflation error may wrap the underlying one.
				failed.add(name + ": " + e + (e.getCause() != null ? " / " + e.getCause() : ""));
			}
		}
		// Keeps the test from passing when no files are found.
		assertTrue("the app has its layouts", files.length >= 39);
		assertEquals("layouts that do not inflate", "[]", failed.toString());
	}
}
