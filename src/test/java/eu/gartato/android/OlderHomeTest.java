/*
 * Robolectric tests for the older splash and home screen, with tracks on external storage under
 * media/gartatoFiles and lists and choices in shared preferences. splashThenHome builds the splash
 * by its class, waits for the home intent it starts, and starts that; each call counts as one
 * launch, so three calls reach the third-launch offer. The tests check the bundled tracks the
 * splash copies and lists, playback and navigation from home, sharing through sign-in screens
 * whose results are handed back to home, ending threads and releasing players on destroy, and
 * removing a free download that fails its hash check.
 */
package eu.gartato.android;

import static eu.gartato.android.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/** The older version's splash and home screen, started as their callers start them. */
@RunWith(RobolectricTestRunner.class)
public class OlderHomeTest {
	static File file(String name) {
		// Every track is resolved under this folder, the same paths home's uriVoice and uriMood
		// are compared with.
		return new File(Environment.getExternalStorageDirectory(), "media/gartatoFiles/" + name);
	}

	@Before
	public void setUp() throws Exception {
		AppHost.prepareDevice();
		AppHost.startBackend();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/** Splash by its class, then the home screen that it opens. */
	static HomeScreen splashThenHome() {
		Activity splash = Robolectric.buildActivity(SplashView.class).setup().get();
		// The splash starts home on its own; up to 10000 is allowed for it, and it must then be
		// finishing.
		Intent next = AppHost.waitForNextActivity(splash, 10000);
		assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		return (HomeScreen) AppHost.start(next).get();
	}

	static String pref(Activity activity, String file, String key) {
		// Mode 0 is private; a missing key comes back as null, so an absent setting fails the
		// string assertions.
		return activity.getSharedPreferences(file, 0).getString(key, null);
	}

	/** Starts a screen by its class, destroys it and waits until every thread that it started has ended. */
	static Activity destroyedEndsItsThreads(Class<? extends Activity> type) {
		// Threads alive before the build are subtracted, so only those started during setup are
		// tracked.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).setup();
		Set<Thread> started = new HashSet<>(Thread.getAllStackTraces().keySet());
		started.removeAll(before);
		controller.destroy();
		waitFor(() -> started.stream().noneMatch(Thread::isAlive));
		return controller.get();
	}

	/** Deletes the chosen mood's file; opening it then fails, as on a device. */
	static void moodFileIsMissing() {
		assertTrue(file("pure_silence.mp3").delete());
		// Robolectric's media player does not read the file, so the failure a device would give is
		// registered for that path.
		ShadowMediaPlayer.addException(DataSource.toDataSource(file("pure_silence.mp3").getPath()), new IOException("missing"));
	}

	/** Starts the screen home asked for, then hands its result back to home. */
	static void signIn(HomeScreen home) {
		// The intent home started is run, and once that screen finishes its result code is handed
		// back to home with the same intent.
		Intent signIn = shadowOf(home).getNextStartedActivity();
		final Activity screen = AppHost.start(signIn).get();
		waitFor(() -> screen.isFinishing());
		shadowOf(home).receiveResult(signIn, shadowOf(screen).getResultCode(), null);
	}

	@Test
	public void splashCountsCopiesAndListsTheBundledTracks() {
		HomeScreen home = splashThenHome();

		// One splash run counts one use.
		assertEquals(1, home.getSharedPreferences("CounterAppUsed", 0).getInt("CounterAppUsed", 0));
		for (String name : new String[] { "introduktion.mp3", "stress.relieve.mp3", "pure_silence.mp3" })
			assertTrue(name, file(name).length() > 0);
		// Lists are stored as slash-separated strings, files, titles and identifiers in the same
		// order, with voices and moods kept apart.
		assertEquals("introduktion.mp3/stress.relieve.mp3", pref(home, "gartatoVoiceFiles", "gartatoVoiceFiles"));
		assertEquals("Introduktion/Stress Relieve", pref(home, "VoiceTitles", "gartatoVoiceTitles"));
		assertEquals("T001/T002", pref(home, "VoiceIdentifiers", "gartatoVoiceIdentifiers"));
		assertEquals("pure_silence.mp3", pref(home, "gartatoMoodFiles", "gartatoMoodFiles"));
		assertEquals("Silence", pref(home, "MoodTitles", "gartatoMoodTitles"));
		assertEquals("Introduktion", pref(home, "SelectedVoice", "SelectedVoice"));
		assertEquals("Silence", pref(home, "SelectedMood", "SelectedMood"));
		assertEquals("T001", pref(home, "DownloadedFiles", "DownloadFiles"));
	}

	@Test
	public void homePlaysTheSelectionAndOpensItsScreens() {
		HomeScreen home = splashThenHome();
		assertEquals("Introduktion", home.txtIntroduktion.getText().toString());
		assertEquals("Silence", home.txtPureSilence.getText().toString());
		assertEquals(file("introduktion.mp3").getPath(), home.uriVoice.toString());
		assertEquals(file("pure_silence.mp3").getPath(), home.uriMood.toString());
		// The shown maximum time is the voice track's length formatted by home's own getTime.
		int length = AppHost.mp3Duration(file("introduktion.mp3"));
		assertEquals(home.getTime(length), home.txtMaxTime.getText().toString());

		// One click starts both players and a second stops both.
		home.imgPlayer.performClick();
		assertTrue(home.voicePlayer.isPlaying() && home.moodPlayer.isPlaying());
		home.imgPlayer.performClick();
		assertFalse(home.voicePlayer.isPlaying() || home.moodPlayer.isPlaying());

		home.imgSettings.performClick();
		assertEquals(VolumeControlView.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.txtPureSilence.performClick();
		Intent list = shadowOf(home).getNextStartedActivity();
		assertEquals(SelectMusicScreen.class.getName(), list.getComponent().getClassName());
		// The mood label opens the selection list with the title extra "Mood".
		assertEquals("Mood", list.getStringExtra("Title"));
		home.imgInfo.performClick();
		assertEquals(InfoMainScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The chosen mood's file is gone from the card: home still opens the list to choose another. */
	@Test
	public void homeWithAMissingTrackStillOpensTheList() {
		splashThenHome();
		// The mood file is removed after the first home, and a fresh home is built so it loads the
		// missing track.
		moodFileIsMissing();
		HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		home.txtIntroduktion.performClick();
		assertEquals(SelectMusicScreen.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** Once destroyed, home's timer ends and its players are released. */
	@Test
	public void homeEndsItsTimerAndReleasesItsPlayersWhenDestroyed() {
		splashThenHome();
		HomeScreen home = (HomeScreen) destroyedEndsItsThreads(HomeScreen.class);
		// State END means both players were released.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(home.voicePlayer).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(home.moodPlayer).getState());
	}

	@Test
	public void shareSignsInThenPostsToTwitterAndFacebook() {
		final HomeScreen home = splashThenHome();
		// The text every post ends with, matched exactly as the app builds it.
		String listening = " I'm listing to http://media-app.example/iapp2/preview.php?productid=T001";

		home.imgShare.performClick();
		CustomizeDialog dialog = (CustomizeDialog) ShadowDialog.getLatestDialog();
		assertEquals("Introduktion", dialog.txtTitle.getText().toString());
		// btn1 goes to the status update; home first needs a sign-in, which signIn completes
		// before the post is made.
		dialog.btn1.performClick();
		signIn(home);
		waitFor(() -> BackendServer.getPosts().size() == 1);
		assertEquals("POST /statuses/update.xml status=" + listening, BackendServer.getPosts().get(0));

		home.imgShare.performClick();
		((CustomizeDialog) ShadowDialog.getLatestDialog()).btn3.performClick();
		// btn3 opens a dialog for added words; in it btn2 goes to the feed post and btn1 to the
		// status update.
		CustomizeDialogForUserInput input = (CustomizeDialogForUserInput) ShadowDialog.getLatestDialog();
		input.edtTxtMessageToBeAdded.setText("Calm now.");
		input.btn2.performClick();
		signIn(home);
		waitFor(() -> BackendServer.getPosts().size() == 2);
		assertTrue(BackendServer.getPosts().get(1).startsWith("POST /graph/100001/feed "));
		// The words typed before signing in go with the post made after it.
		assertTrue(BackendServer.getPosts().get(1).contains("Calm now.I'm listing"));

		// Signed in now: the words typed in the second dialog go with the post.
		home.imgShare.performClick();
		((CustomizeDialog) ShadowDialog.getLatestDialog()).btn3.performClick();
		input = (CustomizeDialogForUserInput) ShadowDialog.getLatestDialog();
		input.edtTxtMessageToBeAdded.setText("Calm now.");
		input.btn1.performClick();
		waitFor(() -> BackendServer.getPosts().size() == 3);
		assertEquals("POST /statuses/update.xml status=Calm now." + listening, BackendServer.getPosts().get(2));
		// The wall-updated message appears only after the status post has been answered.
		waitFor(() -> home.getString(R.string.strWallUpdated).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	/** Signed in, but the posts can't reach their servers: home says so instead of "wall updated". */
	@Test
	public void shareThatCannotPostSaysSo() {
		final HomeScreen home = splashThenHome();
		// Stored tokens for both services let home skip sign-in, so the buttons post at once and
		// fail against the stopped backend.
		home.getSharedPreferences("TwitterInfo", 0).edit().putString("AccessToken", "a").putString("TokenSecret", "s").commit();
		home.getSharedPreferences("facebook-session", 0).edit().putString("access_token", "t").putString("PROFILE_ID", "1").commit();
		BackendServer.stop();
		final String problem = home.getString(R.string.strConnectionProblem);
		for (int button = 1; button <= 2; button++) {
			final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
			home.imgShare.performClick();
			CustomizeDialog dialog = (CustomizeDialog) ShadowDialog.getLatestDialog();
			(button == 1 ? dialog.btn1 : dialog.btn2).performClick();
			// The message is read only once a new alert dialog appears that is not a progress
			// dialog.
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			assertEquals(problem, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
	}

	@Test
	public void thirdLaunchFreeMp3FailingItsHashIsRemoved() {
		// Three splash runs make this the third launch, which offers the free download.
		splashThenHome();
		splashThenHome();
		final HomeScreen home = splashThenHome();
		final AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.strGetFreeMp3Download), shadowOf(review).getMessage().toString());
		assertEquals(View.VISIBLE, home.imgDownloadFreeMp3.getVisibility());

		home.imgDownloadFreeMp3.performClick();
		final AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// Waits past the progress dialog and the offer for the next message dialog.
		waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog) && ShadowAlertDialog.getLatestAlertDialog() != review);
		// The download's progress dialog closes once the file has arrived.
		waitFor(() -> !progress.isShowing());
		AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
		// The file arrived (not the connection-problem dialog) but failed the hash check.
		assertEquals(home.getString(R.string.strDownloadProblemMsg), shadowOf(problem).getMessage().toString());
		// The rejected file is deleted, and the lists still hold only the bundled tracks.
		assertFalse(file("Confidence.mp3").exists());
		assertEquals("introduktion.mp3/stress.relieve.mp3", pref(home, "gartatoVoiceFiles", "gartatoVoiceFiles"));
		assertEquals("T001/T002", pref(home, "VoiceIdentifiers", "gartatoVoiceIdentifiers"));
	}
}
