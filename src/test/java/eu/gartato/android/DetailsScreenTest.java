package eu.gartato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendServer;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GlobalValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.List;

/** The older catalogue's description-and-buy screen and its preview. */
@RunWith(RobolectricTestRunner.class)
public class DetailsScreenTest {

	/** The device as SplashView leaves it, the backend up, TestParser's lists as FindMoreScreen fills them. */
	@Before
	public void setUp() throws Exception {
		prepare();
	}

	static void prepare() throws Exception {
		AppHost.prepareDevice();
		AppHost.startBackend();
		// Downloads are written into this folder, so it has to exist before a test taps Buy.
		new File(CommonHelper.oldAppDataPath).mkdirs();
		// Cleared so the download test sees the flag being set during that test.
		GlobalValues.getInstance().flagDownloadComplete = "";
		String text;
		// The catalogue is read over HTTP from the backend, so startBackend has to run before
		// this.
		InputStream in = new URL(RuntimeEnvironment.getApplication().getString(R.string.catalogue_xml_url)).openStream();
		try {
			text = new String(in.readAllBytes(), "UTF-8");
		} finally {
			in.close();
		}
		TestParser parser = new TestParser();
		// Each section is cut out by its tags and handed over on its own, along with the type name
		// for that list.
		parser.parseXML(new StringBuilder(TestParser.getStringBetween(text, "<voice>", "</voice>")), "Voice");
		parser.parseXML(new StringBuilder(TestParser.getStringBetween(text, "<mood>", "</mood>")), "Mood");
	}

	/** DetailsScreen as FindMoreScreen starts it for a tapped title. */
	static Activity open(String mode, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsScreen.class);
		intent.putExtra("Modetype", mode);
		intent.putExtra("SelectedTitle", title);
		// setup runs the whole create-to-resume sequence before the test touches any view.
		return Robolectric.buildActivity(DetailsScreen.class, intent).setup().get();
	}

	/** Runs the main looper until a dialog with this title or message is showing. */
	static AlertDialog waitForDialog(String text) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			List<Dialog> shown = ShadowDialog.getShownDialogs();
			// Searched newest first, so when the same text appears twice the latest dialog
			// matches; only AlertDialogs that are still showing count.
			for (int i = shown.size() - 1; i >= 0; i--) {
				if (!(shown.get(i) instanceof AlertDialog) || !shown.get(i).isShowing())
					continue;
				AlertDialog dialog = (AlertDialog) shown.get(i);
				// String.valueOf turns a missing message or title into text, so no null check is
				// needed before comparing.
				if (text.equals(String.valueOf(shadowOf(dialog).getMessage()))
						|| text.equals(String.valueOf(shadowOf(dialog).getTitle())))
					return dialog;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no dialog \"" + text + "\"");
			AppHost.idle(50);
		}
	}

	/** Runs the main looper until the backend stand-in has recorded this many posts; returns the last. */
	static String waitForPost(int count) {
		long end = System.currentTimeMillis() + 10000;
		// Posts accumulate from startBackend onward, so count 2 waits for a second post after the
		// first one; the post returned is the count-th, counting from 1.
		while (BackendServer.getPosts().size() < count) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("posts: " + BackendServer.getPosts());
			AppHost.idle(50);
		}
		return BackendServer.getPosts().get(count - 1);
	}

	/** Presses a dialog's button; the dialog passes the press on through the main looper. */
	static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// idle(0) skips the sleep and only runs the looper, which delivers the click's posted
		// handler.
		AppHost.idle(0);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The preview screens' progress timers running now. */
	static long previewTimers() {
		// Counts live threads by name across the whole JVM, so tests compare the count before and
		// after rather than expecting zero.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("updatePlayer")).count();
	}

	@Test
	public void freeItemShowsItsDetailsThenDownloadsAndIsAcceptedByItsMd5() {
		Activity details = open("voice", "Morning Calm");
		assertEquals("Morning Calm", text(details, R.id.txtTitle));
		// A free item still shows its price, formatted "$0.0".
		assertEquals("$0.0", text(details, R.id.txtPrice));
		assertTrue(shadowOf((WebView) details.findViewById(R.id.descriptionWebview)).getLastLoadData().data
				.contains("start the day calm"));

		details.findViewById(R.id.txtBuyNow).performClick();
		AlertDialog done = waitForDialog(details.getString(R.string.strFileSuccessfullyDownloaded));
		assertTrue(new File(CommonHelper.oldAppDataPath + "morning_calm.mp3").isFile());
		// The older screens keep their lists as slash-prefixed strings in their own preference
		// files, separate from CommonHelper's store; a single download gives "/morning_calm.mp3".
		assertEquals("/morning_calm.mp3", details.getSharedPreferences("gartatoVoiceFiles", 0).getString("gartatoVoiceFiles", ""));
		assertEquals("/Morning Calm", details.getSharedPreferences("VoiceTitles", 0).getString("gartatoVoiceTitles", ""));
		assertEquals("/SK101", details.getSharedPreferences("VoiceIdentifiers", 0).getString("gartatoVoiceIdentifiers", ""));
		press(done, DialogInterface.BUTTON_POSITIVE);
		// OK on the success dialog closes the screen and sets the global completion flag.
		assertTrue(details.isFinishing());
		assertEquals("DownloadComplete", GlobalValues.getInstance().flagDownloadComplete);
	}

	@Test
	public void previewStreamsTheItemFromThePreviewSetting() {
		Activity details = open("mood", "Night Forest");
		String url = details.getString(R.string.previewbaseUrl) + "MD102&as=1";
		// Registers the preview URL with the length of the stub track, as measured by mp3Duration,
		// so the player can open the stream.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
				new ShadowMediaPlayer.MediaInfo(AppHost.mp3Duration(new File("stubs/data/tracks/MD102.mp3")), 0));

		// The count is taken before opening the preview; after destroy, the wait passes only once
		// the preview's timer thread has ended.
		long timers = previewTimers();
		details.findViewById(R.id.imgPreview).performClick();
		// The click only records the intent; AppHost.start brings PreviewScreen up from it.
		ActivityController<Activity> preview = AppHost.start(shadowOf(details).getNextStartedActivity());
		PreviewScreen screen = (PreviewScreen) preview.get();
		assertEquals("Night Forest", text(screen, R.id.txtTitle));
		assertEquals(DataSource.toDataSource(url), shadowOf(screen.previewPlayer).getDataSource());
		assertTrue(screen.previewPlayer.isPlaying());
		screen.findViewById(R.id.imgPause).performClick();
		assertFalse(screen.previewPlayer.isPlaying());
		preview.destroy();
		// Destroying the screen releases its player, which leaves the player in END.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(screen.previewPlayer).getState());
		AppHost.waitFor(() -> previewTimers() <= timers);
	}

	/** A stream that takes a while to buffer: the screen stays responsive under its loading dialog. */
	@Test
	public void previewBuffersWithoutHoldingTheScreen() {
		Activity details = open("mood", "Night Forest");
		// The track is 62000 ms long with a 3000 ms preparation delay, so preparing completes only
		// once the looper's clock has moved 3 s.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(details.getString(R.string.previewbaseUrl) + "MD102&as=1"),
				new ShadowMediaPlayer.MediaInfo(62000, 3000));
		details.findViewById(R.id.imgPreview).performClick();
		ActivityController<Activity> preview = AppHost.start(shadowOf(details).getNextStartedActivity());
		PreviewScreen screen = (PreviewScreen) preview.get();
		assertTrue(screen.progressDialogBuffering.isShowing() && !screen.previewPlayer.isPlaying());
		// idleFor advances the simulated clock, which fires the delayed prepared callback.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(!screen.progressDialogBuffering.isShowing() && screen.previewPlayer.isPlaying());
		preview.destroy();
	}

	/** A preview the server can't stream says so, and OK closes the screen. */
	@Test
	public void previewThatCannotBeStreamedSaysSo() {
		Activity details = open("voice", "Sound Sleep");
		// Unlike the mood tests, nothing is registered for this preview's stream before the tap.
		details.findViewById(R.id.imgPreview).performClick();
		ActivityController<Activity> preview = AppHost.start(shadowOf(details).getNextStartedActivity());
		press(waitForDialog(details.getString(R.string.strConnectionProblem)), DialogInterface.BUTTON_POSITIVE);
		// OK on the connection problem dialog finishes the preview screen.
		assertTrue(preview.get().isFinishing());
		preview.destroy();
	}

	@Test
	public void shareReachesTwitterAndFacebookThroughTheirSignIns() {
		Activity details = open("voice", "Sound Sleep");
		details.findViewById(R.id.imgTwitter).performClick();
		// The share button first shows a dialog; its positive button starts the sign-in screen for
		// a result.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent signIn = shadowOf(details).getNextStartedActivityForResult().intent;
		Activity twitter = AppHost.start(signIn).get();
		// receiveResult hands the sign-in screen's result code back to DetailsScreen, as the
		// system does when that screen finishes.
		shadowOf(details).receiveResult(signIn, shadowOf(twitter).getResultCode(), null);
		String post = waitForPost(1);
		// Each recorded post starts with its method and path and is followed by its form fields;
		// the status has to carry Sound Sleep's product id, SK103.
		assertTrue(post, post.startsWith("POST /statuses/update.xml status= I'm listing to ") && post.contains("productid=SK103"));
		press(waitForDialog(details.getString(R.string.strWallUpdated)), DialogInterface.BUTTON_POSITIVE);

		details.findViewById(R.id.imgFacebook).performClick();
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		signIn = shadowOf(details).getNextStartedActivityForResult().intent;
		Activity facebook = AppHost.start(signIn).get();
		// Waits up to 200 × 50 ms = 10 s for the Facebook sign-in screen to finish by itself, then
		// passes back whatever result code it set.
		for (int i = 0; i < 200 && !facebook.isFinishing(); i++)
			AppHost.idle(50);
		shadowOf(details).receiveResult(signIn, shadowOf(facebook).getResultCode(), null);
		// This is the second post, because posts accumulate across both shares.
		post = waitForPost(2);
		assertTrue(post, post.startsWith("POST /graph/100001/feed ") && post.contains("productid=SK103"));
		waitForDialog(details.getString(R.string.strWallUpdated));
	}

	@Test
	public void unpaidBillingDownloadsNothing() {
		Activity details = open("voice", "Confident Speaking");
		assertEquals("$1.99", text(details, R.id.txtPrice));
		details.findViewById(R.id.txtBuyNow).performClick();
		waitForDialog(details.getString(R.string.billing_not_supported_title));
		// The extra 300 ms lets any background work settle before the test checks that no file,
		// purchase record or voice list entry was written and that no screen was started.
		AppHost.idle(300);
		assertFalse(new File(CommonHelper.oldAppDataPath + "confident_speaking.mp3").exists());
		assertEquals("", details.getSharedPreferences("DownloadedFiles", 0).getString("DownloadFiles", ""));
		assertEquals("", details.getSharedPreferences("gartatoVoiceFiles", 0).getString("gartatoVoiceFiles", ""));
		assertNull(shadowOf(details).getNextStartedActivity());
		assertFalse(details.isFinishing());
	}

	/** Bought earlier, so the buy button downloads at once; the catalogue's hash doesn't match the file. */
	@Test
	public void md5MismatchDeletesTheFileAndOffersTryAgain() {
		// Seeding "/SK102" into DownloadedFiles marks the item as bought, so Buy goes straight to
		// the download.
		RuntimeEnvironment.getApplication().getSharedPreferences("DownloadedFiles", 0).edit().putString("DownloadFiles", "/SK102").commit();
		// Replaces the hash held for the second voice entry, the one this test opens, so it no
		// longer matches the served file.
		TestParser.voiceFiles.get(1).md5Hash = "00000000000000000000000000000000";
		Activity details = open("voice", "Confident Speaking");
		details.findViewById(R.id.txtBuyNow).performClick();
		AlertDialog problem = waitForDialog(details.getString(R.string.strDownloadProblem));
		assertEquals(details.getString(R.string.strDownloadProblemMsg), shadowOf(problem).getMessage().toString());
		// The downloaded file that failed the check is deleted and not added to the voice list.
		assertFalse(new File(CommonHelper.oldAppDataPath + "confident_speaking.mp3").exists());
		assertEquals("", details.getSharedPreferences("gartatoVoiceFiles", 0).getString("gartatoVoiceFiles", ""));
		// The negative button closes the screen instead of retrying.
		press(problem, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(details.isFinishing());
	}
}
