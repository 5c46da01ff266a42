/*
 * Launches the app and checks that home is HomeScreenActivity, that the three free tracks sit
 * under CommonHelper.basePath, that the database holds rows T001 to T003, and that the title reads
 * Introduction.
 */
package eu.gartato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import eu.gartato.android.activity.HomeScreenActivity;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensHomeWithTheFreeTracks() {
		AppHost.prepareDevice();
		Activity home = AppHost.launch().get();

		assertTrue(home instanceof HomeScreenActivity);
		for (String name : new String[] { "introduktion.mp3", "stress_relieve.mp3", "pure_silence.mp3" })
			assertTrue(name, new File(CommonHelper.basePath + name).isFile());
		// Opened on home's context only to read rows, and closed afterwards.
		DatabaseHelper database = new DatabaseHelper(home);
		assertTrue(database.exists("T001") && database.exists("T002") && database.exists("T003"));
		database.closeDatabase();
		assertEquals("Introduction", ((TextView) home.findViewById(R.id.titleText)).getText().toString());
	}
}
