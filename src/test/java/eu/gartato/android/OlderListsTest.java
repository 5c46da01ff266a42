/*
 * Drives SelectMusicScreen, SettingScreen, PlayerScreen, VolumeControlView and FindMoreScreen
 * under Robolectric, each started from the intent its caller's click recorded, with the backend
 * running from setUp until tearDown stops it. The static helpers are shared steps. addDownload
 * writes the slash-joined preference lists and copies a file the way a finished download leaves
 * them. listed turns a list back into that same slash-joined form, so assertions compare plain
 * strings. Tests then check preferences, files on disk, media player state and volume levels.
 */
package eu.gartato.android;

import static eu.gartato.android.OlderHomeTest.destroyedEndsItsThreads;
import static eu.gartato.android.OlderHomeTest.file;
import static eu.gartato.android.OlderHomeTest.moodFileIsMissing;
import static eu.gartato.android.OlderHomeTest.pref;
import static eu.gartato.android.OlderHomeTest.splashThenHome;
import static eu.gartato.android.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import backend.BackendServer;
import eu.gartato.android.helper.GlobalValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The older version's lists and players: SelectMusicScreen, SettingScreen, PlayerScreen,
 * VolumeControlView and FindMoreScreen, started as their callers start them.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderListsTest {

	@Before
	public void setUp() throws Exception {
		AppHost.prepareDevice();
		AppHost.startBackend();
		// GlobalValues is a singleton that outlives each test, and the settings test sets these
		// two fields, so they are emptied here; otherwise a SettingScreen result in a later test
		// would reopen a list.
		GlobalValues.getInstance().flagDownloadComplete = "";
		GlobalValues.getInstance().downloadedFileType = "";
	}

	@After
	public void tearDown() {
		// One test stops the backend part-way through, so for that test stop runs a second time
		// here.
		BackendServer.stop();
	}

	/**
	 * Clicks one row as a user would, counting from 0. populateItems makes the shadow build the
	 * row views first, so the clicked row has a view. AppHost.idle(0) then runs the click's queued
	 * work before the caller asserts.
	 */
	static void tap(ListView list, int position) {
		shadowOf(list).populateItems();
		shadowOf(list).performItemClick(position);
		AppHost.idle(0);
	}

	/** Home's mood label opens the mood list, as a user's tap does. */
	static SelectMusicScreen openMoods(HomeScreen home) {
		home.txtPureSilence.performClick();
		// getNextStartedActivity takes the intent home's click recorded, and AppHost.start runs
		// that very intent, so the list gets the extras home put on it; the cast fails if the
		// label started a different screen.
		return (SelectMusicScreen) AppHost.start(shadowOf(home).getNextStartedActivity()).get();
	}

	/** Taps a mood's row and answers its dialog's delete button. */
	static void deleteMood(SelectMusicScreen moods, int row) {
		tap(moods.listViewFiles, row);
		// A mood row's tap opens an AlertDialog whose negative button deletes.
		// getLatestAlertDialog is the dialog that tap just opened, and idle(0) lets the delete's
		// follow-up work run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle(0);
	}

	/**
	 * Joins the items with "/" and no leading or trailing slash, the same form the app stores. For
	 * example, items Introduktion and Stress Relieve give "Introduktion/Stress Relieve", and an
	 * empty list gives "". Each item is appended through its string form.
	 */
	static String listed(ListView list) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			rows.append(i == 0 ? "" : "/").append(list.getItemAtPosition(i));
		return rows.toString();
	}

	/** Adds a downloaded entry to a list as the download screens append it. */
	static void addDownload(Activity activity, String files, String titles, String name, String title) throws Exception {
		// Appends "/" plus the file name to the stored list read through pref, so earlier entries
		// stay in front. commit writes synchronously, so the screen started next already reads the
		// new value.
		activity.getSharedPreferences(files, 0).edit().putString(files, pref(activity, files, files) + "/" + name).commit();
		// The title store and its key differ: VoiceTitles keeps its list under gartatoVoiceTitles,
		// and any other name given here uses gartatoMoodTitles.
		String titleKey = titles.equals("VoiceTitles") ? "gartatoVoiceTitles" : "gartatoMoodTitles";
		activity.getSharedPreferences(titles, 0).edit().putString(titleKey, pref(activity, titles, titleKey) + "/" + title).commit();
		// The new track is a byte copy of introduktion.mp3. Files.copy throws if the target
		// exists, so each name can be added only once per test.
		Files.copy(file("introduktion.mp3").toPath(), file(name).toPath());
	}

	@Test
	public void selectMusicScreenPicksTheVoiceHomePlays() {
		HomeScreen home = splashThenHome();
		home.txtIntroduktion.performClick();
		// The list is started from the exact intent home recorded, so it shows the kind home asked
		// for.
		Intent pick = shadowOf(home).getNextStartedActivity();
		SelectMusicScreen list = (SelectMusicScreen) AppHost.start(pick).get();
		assertEquals("Select Program", list.txtTitle.getText().toString());
		assertEquals("Introduktion/Stress Relieve", listed(list.listViewFiles));

		// Row 1 is Stress Relieve. Picking it closes the list without returning data, so the
		// result handed back next is RESULT_CANCELED with no intent.
		tap(list.listViewFiles, 1);
		assertTrue(list.isFinishing());
		shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
		// Home answers the list's result by starting a fresh HomeScreen. That new instance, not
		// the old one, shows the chosen title and points uriVoice at stress.relieve.mp3.
		HomeScreen again = (HomeScreen) AppHost.start(shadowOf(home).getNextStartedActivity()).get();
		assertEquals("Stress Relieve", again.txtIntroduktion.getText().toString());
		assertEquals(file("stress.relieve.mp3").getPath(), again.uriVoice.toString());
	}

	@Test
	public void selectMusicScreenDeletesADownloadedVoiceAndMood() throws Exception {
		HomeScreen home = splashThenHome();
		// Sets up what two downloads leave: a third voice Believe in the file, title and
		// identifier lists, and a mood Soft Wind. Both are made the current choice, so each delete
		// must also move the selection.
		addDownload(home, "gartatoVoiceFiles", "VoiceTitles", "Confidence.mp3", "Believe");
		home.getSharedPreferences("VoiceIdentifiers", 0).edit().putString("gartatoVoiceIdentifiers", "T001/T002/SK004").commit();
		home.getSharedPreferences("SelectedVoice", 0).edit().putString("SelectedVoice", "Believe").commit();
		addDownload(home, "gartatoMoodFiles", "MoodTitles", "soft_wind.mp3", "Soft Wind");
		home.getSharedPreferences("SelectedMood", 0).edit().putString("SelectedMood", "Soft Wind").commit();

		home.txtIntroduktion.performClick();
		Intent pick = shadowOf(home).getNextStartedActivity();
		SelectMusicScreen voices = (SelectMusicScreen) AppHost.start(pick).get();
		// Row 2 is Believe. Downloaded voice rows open a CustomizeDialog instead of being picked,
		// and its btn2 deletes.
		tap(voices.listViewFiles, 2);
		CustomizeDialog dialog = (CustomizeDialog) ShadowDialog.getLatestDialog();
		assertEquals("Believe", dialog.txtTitle.getText().toString());
		dialog.btn2.performClick();
		// The third entry leaves all three lists together; for example, identifiers
		// T001/T002/SK004 become T001/T002. The selected voice falls back to Introduktion because
		// Believe is gone.
		assertEquals("introduktion.mp3/stress.relieve.mp3", pref(home, "gartatoVoiceFiles", "gartatoVoiceFiles"));
		assertEquals("Introduktion/Stress Relieve", pref(home, "VoiceTitles", "gartatoVoiceTitles"));
		assertEquals("T001/T002", pref(home, "VoiceIdentifiers", "gartatoVoiceIdentifiers"));
		assertEquals("Introduktion", pref(home, "SelectedVoice", "SelectedVoice"));
		assertFalse(file("Confidence.mp3").exists());
		assertTrue(voices.isFinishing());
		// After a delete the list finishes and restarts itself with the same component and Title
		// extra Voice, so the user sees the shortened list.
		Intent relaunch = shadowOf(voices).getNextStartedActivity();
		assertEquals(pick.getComponent(), relaunch.getComponent());
		assertEquals("Voice", relaunch.getStringExtra("Title"));

		SelectMusicScreen moods = openMoods(home);
		assertEquals("Silence/Soft Wind", listed(moods.listViewFiles));
		// The mood delete removes Soft Wind's entries and file, and moves the selection to
		// Silence.
		deleteMood(moods, 1);
		assertEquals("pure_silence.mp3", pref(home, "gartatoMoodFiles", "gartatoMoodFiles"));
		assertEquals("Silence", pref(home, "MoodTitles", "gartatoMoodTitles"));
		assertEquals("Silence", pref(home, "SelectedMood", "SelectedMood"));
		assertFalse(file("soft_wind.mp3").exists());
	}

	/** A deleted mood leaves the reopened list, and the next delete takes the remaining one. */
	@Test
	public void selectMusicScreenReopensTheMoodListWithoutADeletedMood() throws Exception {
		HomeScreen home = splashThenHome();
		addDownload(home, "gartatoMoodFiles", "MoodTitles", "soft_wind.mp3", "Soft Wind");
		addDownload(home, "gartatoMoodFiles", "MoodTitles", "ocean.mp3", "Ocean");
		SelectMusicScreen moods = openMoods(home);
		// Deleting row 1 (Soft Wind) finishes the list and starts it again. The restarted list
		// must read the changed preferences, not the entries it was started with.
		deleteMood(moods, 1);
		assertTrue(moods.isFinishing());
		moods = (SelectMusicScreen) AppHost.start(shadowOf(moods).getNextStartedActivity()).get();
		assertEquals("Silence/Ocean", listed(moods.listViewFiles));
		// Row 1 is now Ocean, so this second delete leaves only the pure_silence.mp3 entry.
		deleteMood(moods, 1);
		assertEquals("pure_silence.mp3", pref(home, "gartatoMoodFiles", "gartatoMoodFiles"));
		assertFalse(file("ocean.mp3").exists());
	}

	/** Deleting a mood whose title starts another's title leaves the other one whole. */
	@Test
	public void selectMusicScreenDeletesOnlyTheTappedMood() throws Exception {
		HomeScreen home = splashThenHome();
		addDownload(home, "gartatoMoodFiles", "MoodTitles", "soft.mp3", "Soft");
		addDownload(home, "gartatoMoodFiles", "MoodTitles", "soft_wind.mp3", "Soft Wind");
		SelectMusicScreen moods = openMoods(home);
		// Row 1 is Soft, whose title is also the start of Soft Wind. Only the whole Soft and
		// soft.mp3 entries may go; Soft Wind and soft_wind.mp3 must stay intact in both lists.
		deleteMood(moods, 1);
		assertEquals("Silence/Soft Wind", pref(home, "MoodTitles", "gartatoMoodTitles"));
		assertEquals("pure_silence.mp3/soft_wind.mp3", pref(home, "gartatoMoodFiles", "gartatoMoodFiles"));
	}

	@Test
	public void settingScreenShowsTheChoiceAndReopensTheListAfterADownload() {
		splashThenHome();
		// Built directly, after splashThenHome has stored the default choice that it displays.
		SettingScreen settings = Robolectric.buildActivity(SettingScreen.class).setup().get();
		assertEquals("Introduktion", settings.txtIntroduktion.getText().toString());
		assertEquals("Silence", settings.txtPureSilence.getText().toString());

		settings.txtIntroduktion.performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		assertEquals("Voice", pick.getStringExtra("Title"));
		// Picks row 1 (Stress Relieve) in the list SettingScreen started. Handing the canceled
		// result back makes SettingScreen show the new choice.
		tap(((SelectMusicScreen) AppHost.start(pick).get()).listViewFiles, 1);
		shadowOf(settings).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("Stress Relieve", settings.txtIntroduktion.getText().toString());

		settings.txtFindMore.performClick();
		Intent findMore = shadowOf(settings).getNextStartedActivity();
		final FindMoreScreen catalogue = (FindMoreScreen) AppHost.start(findMore).get();
		// The catalogue arrives from the backend on another thread, so waitFor blocks until the
		// adapter is set. Reached from settings, it lists both kinds: the three voices first, then
		// the two moods.
		waitFor(() -> catalogue.listViewFindMore.getAdapter() != null);
		assertEquals("Morning Calm/Confident Speaking/Sound Sleep/Soft Wind/Night Forest", listed(catalogue.listViewFindMore));

		// A download finished on the details screen: the list of its kind opens again.
		GlobalValues.getInstance().flagDownloadComplete = "DownloadComplete";
		GlobalValues.getInstance().downloadedFileType = "mood";
		// On this result SettingScreen reads both GlobalValues fields. DownloadComplete with type
		// mood starts the list with Title Mood, and the flag is emptied so the next result does
		// not reopen it.
		shadowOf(settings).receiveResult(findMore, Activity.RESULT_CANCELED, null);
		assertEquals("Mood", shadowOf(settings).getNextStartedActivity().getStringExtra("Title"));
		assertEquals("", GlobalValues.getInstance().flagDownloadComplete);
	}

	@Test
	public void findMoreListsTheCatalogueOfItsKindAndOpensDetails() {
		HomeScreen home = splashThenHome();
		SelectMusicScreen moods = openMoods(home);
		// Find more reached from the mood list shows moods only: two entries rather than the five
		// listed from settings.
		moods.txtFindMore.performClick();
		Intent findMore = shadowOf(moods).getNextStartedActivity();
		final FindMoreScreen catalogue = (FindMoreScreen) AppHost.start(findMore).get();
		waitFor(() -> catalogue.listViewFindMore.getAdapter() != null);
		assertEquals("Soft Wind/Night Forest", listed(catalogue.listViewFindMore));

		tap(catalogue.listViewFindMore, 1);
		// Tapping row 1 starts DetailsScreen with Modetype mood and that row's title.
		// TestParser.moodFiles keeps the parsed catalogue in row order, so its index 1 is Night
		// Forest, identifier MD102.
		Intent details = shadowOf(catalogue).getNextStartedActivity();
		assertEquals(DetailsScreen.class.getName(), details.getComponent().getClassName());
		assertEquals("mood", details.getStringExtra("Modetype"));
		assertEquals("Night Forest", details.getStringExtra("SelectedTitle"));
		assertEquals("MD102", TestParser.moodFiles.get(1).identifier);

		// With the backend stopped, the same intent runs again. The failed load shows its dialog
		// asynchronously, so waitFor polls until it is showing; its positive button then finishes
		// the screen.
		BackendServer.stop();
		final FindMoreScreen offline = (FindMoreScreen) AppHost.start(findMore).get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog problem = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(offline.getString(R.string.strConnectionProblem), shadowOf(problem).getMessage().toString());
		problem.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		assertTrue(offline.isFinishing());
	}

	/** The fragment a record list leaves after its last closing md5hash tag has no opening tag. */
	@Test
	public void testParserAnswersNAForATagThatIsNotOpened() {
		// The arguments are the text, then the opening tag, then the closing tag. Here the text
		// holds only the closing tag, so the expected answer is NA.
		assertEquals("NA", TestParser.getStringBetween("\n</md5hash>", "<md5hash>", "</md5hash>"));
	}

	/** Records as formatted XML has them: closing item tags and line breaks after each md5hash. */
	@Test
	public void testParserSkipsWhatFollowsTheLastRecord() {
		// One record inside result tags. After its md5hash come a closing item tag, a line break
		// and the closing result tag, and that tail must not count as a second record. The same
		// text is parsed as Mood and as Voice, and each list is expected to hold exactly one
		// entry.
		StringBuilder list = new StringBuilder("<result>\n<item><identifier>A</identifier><price>0.99</price><md5hash>x</md5hash></item>\n</result>");
		new TestParser().parseXML(list, "Mood");
		new TestParser().parseXML(list, "Voice");
		assertEquals(1, TestParser.moodFiles.size());
		assertEquals(1, TestParser.voiceFiles.size());
	}

	@Test
	public void playerScreenPlaysPausesAndRestartsAtTheStoredLevels() {
		splashThenHome();
		// Built directly, so the player reads the stored default choice, and both tracks are
		// already playing when setup returns.
		PlayerScreen player = Robolectric.buildActivity(PlayerScreen.class).setup().get();
		assertEquals("Introduktion", player.txtTitle.getText().toString());
		// Both tracks start at once while the button still shows "play": its first tap plays, the second pauses.
		assertTrue(player.voicePlayer.isPlaying() && player.moodPlayer.isPlaying());
		player.imgPlay.performClick();
		player.imgPlay.performClick();
		assertFalse(player.voicePlayer.isPlaying() || player.moodPlayer.isPlaying());

		// The settings button starts VolumeControlView. Instead of running it, the test writes
		// voice level 60 straight to its preference, as the control would.
		player.imgSettings.performClick();
		Intent volume = shadowOf(player).getNextStartedActivity();
		assertEquals(VolumeControlView.class.getName(), volume.getComponent().getClassName());
		player.getSharedPreferences("gartatoVoice", 0).edit().putInt("gartatoVoice", 60).commit();
		// On the result the player resumes both tracks and reapplies the stored levels. Voice 60
		// gives about 0.61 and the mood's 15 about 0.16, so level n comes out near (n + 1) / 100
		// within the 0.011 tolerance.
		shadowOf(player).receiveResult(volume, Activity.RESULT_CANCELED, null);
		assertTrue(player.voicePlayer.isPlaying() && player.moodPlayer.isPlaying());
		assertEquals(0.61f, shadowOf(player.voicePlayer).getLeftVolume(), 0.011f);
		assertEquals(0.16f, shadowOf(player.moodPlayer).getLeftVolume(), 0.011f);
	}

	/** The chosen mood's file is gone from the card: the player still opens the settings to choose another. */
	@Test
	public void playerScreenWithAMissingTrackStillOpensTheSettings() {
		splashThenHome();
		moodFileIsMissing();
		PlayerScreen player = Robolectric.buildActivity(PlayerScreen.class).setup().get();
		// imgMusic must still start SettingScreen with the mood file absent, so a missing track
		// never blocks choosing another.
		player.imgMusic.performClick();
		assertEquals(SettingScreen.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	/** Once destroyed, the player's picture threads and its timer end. */
	@Test
	public void playerScreenEndsItsThreadsWhenDestroyed() {
		splashThenHome();
		destroyedEndsItsThreads(PlayerScreen.class);
	}

	/** The voice has played to its end (the shorter mood before it): play starts the voice again. */
	@Test
	public void playerScreenPlaysAgainAfterTheVoiceEnds() {
		splashThenHome();
		PlayerScreen player = Robolectric.buildActivity(PlayerScreen.class).setup().get();
		// As on a device, a call that the player's state doesn't allow fails.
		shadowOf(player.voicePlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Advances the main looper past the voice's full length plus 100 ms, so both tracks have
		// ended and their completion work has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppHost.mp3Duration(file("introduktion.mp3")) + 100));
		assertFalse(player.voicePlayer.isPlaying() || player.moodPlayer.isPlaying());
		// Under EMULATE, a call that the ended player's state refuses fails. So play passes only
		// if the player is brought back to a playable state first.
		player.imgPlay.performClick();
		assertTrue(player.voicePlayer.isPlaying());
	}

	/** With no voice or mood chosen yet, the player and home play the default tracks, and settings show them. */
	@Test
	public void playerScreenAndHomePlayTheDefaultsWithNoSavedChoice() {
		HomeScreen home = splashThenHome();
		// Clearing both stores leaves no saved choice, so each screen must fall back: voice
		// Introduktion, and mood pure_silence.mp3 titled Silence.
		home.getSharedPreferences("SelectedVoice", 0).edit().clear().commit();
		home.getSharedPreferences("SelectedMood", 0).edit().clear().commit();
		PlayerScreen player = Robolectric.buildActivity(PlayerScreen.class).setup().get();
		assertEquals("Introduktion", player.txtTitle.getText().toString());
		assertTrue(player.voicePlayer.isPlaying() && player.moodPlayer.isPlaying());
		// A fresh HomeScreen runs its setup after the clear, so it reads the emptied stores.
		home = Robolectric.buildActivity(HomeScreen.class).setup().get();
		assertEquals("Introduktion", home.txtIntroduktion.getText().toString());
		assertEquals(file("pure_silence.mp3").getPath(), home.uriMood.toString());
		SettingScreen settings = Robolectric.buildActivity(SettingScreen.class).setup().get();
		assertEquals("Introduktion", settings.txtIntroduktion.getText().toString());
		assertEquals("Silence", settings.txtPureSilence.getText().toString());
	}

	@Test
	public void volumeControlStoresTheLevelsThatReachHomesPlayers() {
		HomeScreen home = splashThenHome();
		// Home's player is opened first; its settings button then starts VolumeControlView.
		home.imgPlayer.performClick();
		home.imgSettings.performClick();
		Intent open = shadowOf(home).getNextStartedActivity();
		VolumeControlView volume = (VolumeControlView) AppHost.start(open).get();
		// The bars start at the defaults, 100 for voice and 15 for mood. Moving a bar writes its
		// level to its own preference at once, before the screen closes.
		assertEquals(100, volume.seekVolume.getProgress());
		assertEquals(15, volume.seekMood.getProgress());
		volume.seekVolume.setProgress(40);
		volume.seekMood.setProgress(30);
		assertEquals(40, home.getSharedPreferences("gartatoVoice", 0).getInt("gartatoVoice", 0));
		assertEquals(30, home.getSharedPreferences("gartatoMood", 0).getInt("gartatoMood", 0));

		// Home reapplies the levels when the result comes back: 40 gives about 0.41 and 30 about
		// 0.31.
		shadowOf(home).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertTrue(home.voicePlayer.isPlaying() && home.moodPlayer.isPlaying());
		assertEquals(0.41f, shadowOf(home.voicePlayer).getLeftVolume(), 0.011f);
		assertEquals(0.31f, shadowOf(home.moodPlayer).getLeftVolume(), 0.011f);

		// The default button puts both stored levels back to 100 and 15.
		volume.btnDefault.performClick();
		assertEquals(100, home.getSharedPreferences("gartatoVoice", 0).getInt("gartatoVoice", 0));
		assertEquals(15, home.getSharedPreferences("gartatoMood", 0).getInt("gartatoMood", 0));
	}
}
