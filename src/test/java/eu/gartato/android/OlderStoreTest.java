/*
 * Runs the Dungeons and InitialiseBuyActivity purchase screens against the backend set up by
 * DetailsScreenTest.prepare. Each screen is started by start with the extras a catalogue row
 * carries, copied from TestParser's parsed voice or mood list. With AlreadyBought yes, the file
 * downloads and its md5 is checked; on success, one entry is appended to each of the file, title
 * and (for voices) identifier lists. Dialogs are answered through DetailsScreenTest's
 * waitForDialog and press. The tests then check files under CommonHelper.oldAppDataPath, the
 * preferences and the GlobalValues flags.
 */
package eu.gartato.android;

import static eu.gartato.android.DetailsScreenTest.press;
import static eu.gartato.android.DetailsScreenTest.text;
import static eu.gartato.android.DetailsScreenTest.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;

import backend.BackendServer;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GlobalValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The older billing screen (Dungeons) and the PayPal screen (InitialiseBuyActivity). */
@RunWith(RobolectricTestRunner.class)
public class OlderStoreTest {

	@Before
	public void setUp() throws Exception {
		DetailsScreenTest.prepare();
	}

	/** The screen started with the extras it reads, for a catalogue item as TestParser parsed it. */
	static Activity start(Class<? extends Activity> screen, String mode, int index, String alreadyBought) {
		// Only the exact mode "voice" reads voiceFiles; any other value reads moodFiles. index
		// must lie inside that list, or get throws.
		boolean voice = mode.equals("voice");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("identifier", voice ? TestParser.voiceFiles.get(index).identifier : TestParser.moodFiles.get(index).identifier);
		intent.putExtra("filename", voice ? TestParser.voiceFiles.get(index).filename : TestParser.moodFiles.get(index).filename);
		intent.putExtra("Title", voice ? TestParser.voiceFiles.get(index).title : TestParser.moodFiles.get(index).title);
		intent.putExtra("MD5Hash", voice ? TestParser.voiceFiles.get(index).md5Hash : TestParser.moodFiles.get(index).md5Hash);
		intent.putExtra("Price", voice ? TestParser.voiceFiles.get(index).price : TestParser.moodFiles.get(index).price);
		// ModeType and FileIndex tell the screen which parsed list the item came from.
		// AlreadyBought "yes" downloads at once; "No" leads to payment instead.
		intent.putExtra("ModeType", mode);
		intent.putExtra("FileIndex", index);
		intent.putExtra("AlreadyBought", alreadyBought);
		return AppHost.start(intent).get();
	}

	/**
	 * Read through the application context, with "" for an absent key, so an untouched list
	 * compares equal to "".
	 */
	static String pref(String name, String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).getString(key, "");
	}

	@Test
	public void dungeonsDownloadsWhatWasBoughtAndChecksIt() {
		// A bought item downloads at once, and the success dialog's positive button closes the
		// screen. The lists start empty, so each gains one entry with a leading slash, such as
		// /SK102.
		Activity dungeons = start(Dungeons.class, "voice", 1, "yes");
		press(waitForDialog("File Successfully downloaded."), DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(CommonHelper.oldAppDataPath + "confident_speaking.mp3").isFile());
		assertEquals("/confident_speaking.mp3", pref("gartatoVoiceFiles", "gartatoVoiceFiles"));
		assertEquals("/Confident Speaking", pref("VoiceTitles", "gartatoVoiceTitles"));
		assertEquals("/SK102", pref("VoiceIdentifiers", "gartatoVoiceIdentifiers"));
		assertTrue(dungeons.isFinishing());
		// SettingScreen reads these two flags when it gets its result back, to reopen the list of
		// the downloaded kind.
		assertEquals("DownloadComplete", GlobalValues.getInstance().flagDownloadComplete);
		assertEquals("voice", GlobalValues.getInstance().downloadedFileType);
	}

	@Test
	public void initialiseBuyDownloadsWhatWasBoughtAndChecksIt() {
		Activity buy = start(InitialiseBuyActivity.class, "mood", 1, "yes");
		press(waitForDialog("File Successfully downloaded."), DialogInterface.BUTTON_POSITIVE);
		assertTrue(new File(CommonHelper.oldAppDataPath + "night_forest.mp3").isFile());
		assertEquals("/night_forest.mp3", pref("gartatoMoodFiles", "gartatoMoodFiles"));
		assertEquals("/Night Forest", pref("MoodTitles", "gartatoMoodTitles"));
		assertTrue(buy.isFinishing());
		assertEquals("mood", GlobalValues.getInstance().downloadedFileType);
	}

	@Test
	public void initialiseBuyShowsAFailedDownload() {
		// Stopped before start, so the download fails and the Connection problem dialog's negative
		// button closes the screen.
		BackendServer.stop();
		Activity buy = start(InitialiseBuyActivity.class, "mood", 1, "yes");
		press(waitForDialog("Connection problem!"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(buy.isFinishing());
	}

	@Test
	public void dungeonsShowsAFailedDownload() {
		// The same failure path runs through Dungeons, with a voice item.
		BackendServer.stop();
		Activity dungeons = start(Dungeons.class, "voice", 1, "yes");
		press(waitForDialog("Connection problem!"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(dungeons.isFinishing());
	}

	@Test
	public void unpaidBillingAndPayPalDownloadNothing() {
		// Index 2 with AlreadyBought No: Dungeons shows the billing-not-supported dialog instead
		// of downloading.
		Activity dungeons = start(Dungeons.class, "voice", 2, "No");
		waitForDialog(dungeons.getString(R.string.billing_not_supported_title));

		Activity buy = start(InitialiseBuyActivity.class, "voice", 2, "No");
		LinearLayout payment = (LinearLayout) buy.findViewById(R.id.simplePayment);
		// The payment button is added to simplePayment later, so this polls up to 100 idle rounds
		// of 50 until a child appears.
		for (int i = 0; i < 100 && payment.getChildCount() == 0; i++)
			AppHost.idle(50);
		assertEquals("\nTotal price: $2.99", text(buy, R.id.txtTicketInfo));
		payment.getChildAt(0).performClick();
		// The payment button starts checkout for a result. Running that activity and handing back
		// its result code makes the screen show FAILURE.
		Intent checkout = shadowOf(buy).getNextStartedActivityForResult().intent;
		Activity payPal = AppHost.start(checkout).get();
		shadowOf(buy).receiveResult(checkout, shadowOf(payPal).getResultCode(), null);
		assertEquals("FAILURE", text(buy, R.id.txtTitle));

		// A pause before checking, so a download started anyway would have time to leave a file or
		// preference entry.
		AppHost.idle(300);
		assertFalse(new File(CommonHelper.oldAppDataPath + "sound_sleep.mp3").exists());
		assertEquals("", pref("DownloadedFiles", "DownloadFiles"));
		assertEquals("", pref("gartatoVoiceFiles", "gartatoVoiceFiles"));
		assertFalse(dungeons.isFinishing() || buy.isFinishing());
	}

	/** The file that arrives doesn't match the hash the screen was given: it is removed. */
	@Test
	public void md5MismatchDeletesTheFileInBothScreens() {
		// Changed before start, so the MD5Hash extra that start copies differs from the hash of
		// the file the backend serves.
		TestParser.voiceFiles.get(1).md5Hash = "00000000000000000000000000000000";
		TestParser.moodFiles.get(1).md5Hash = "00000000000000000000000000000000";
		Activity dungeons = start(Dungeons.class, "voice", 1, "yes");
		press(waitForDialog("Download Problem!"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(dungeons.isFinishing());
		assertFalse(new File(CommonHelper.oldAppDataPath + "confident_speaking.mp3").exists());

		Activity buy = start(InitialiseBuyActivity.class, "mood", 1, "yes");
		press(waitForDialog("Download Problem!"), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(buy.isFinishing());
		assertFalse(new File(CommonHelper.oldAppDataPath + "night_forest.mp3").exists());
		// Joining both lists checks in one assert that neither a voice nor a mood entry was
		// recorded.
		assertEquals("", pref("gartatoVoiceFiles", "gartatoVoiceFiles") + pref("gartatoMoodFiles", "gartatoMoodFiles"));
	}
}
