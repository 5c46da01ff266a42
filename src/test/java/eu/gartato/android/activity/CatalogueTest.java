/*
 * Tests the voice and mood lists, the description screen and home's restore flow through the
 * launched app. openList clicks a home button, runs the recorded intent, and ticks until the
 * list's progress dialog goes away. rows renders a list as the user reads it, and tap and
 * longPress find a row's position by that text. oldInstallFile and boughtVoice set up files,
 * preferences and database rows before launch, while pref and rowExists read back what the app
 * wrote.
 */
package eu.gartato.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import eu.gartato.android.AppHost;
import eu.gartato.android.BillingService;
import eu.gartato.android.Consts;
import eu.gartato.android.R;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.DatabaseHelper;
import eu.gartato.android.helper.GartatoConfig;
import eu.gartato.android.helper.GlobalValues;
import eu.gartato.android.util.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The voice and mood lists reached from home's buttons over the backend stand-in's catalogue,
 * the description screen's download and purchase, and home's restore of missing files.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	/**
	 * Kept so tearDown can take home through pause, stop and destroy; it stays null in tests that
	 * never launch home.
	 */
	ActivityController<Activity> homeController;
	Activity home;
	/**
	 * The intent home started for the last list, kept so the list's result can be handed back to
	 * home through receiveResult.
	 */
	Intent listIntent;

	@Before
	public void setUp() throws Exception {
		AppHost.prepareDevice();
		AppHost.startBackend();
	}

	/** Home closes, so its playback timer stops with this test. */
	@After
	public void tearDown() {
		if (homeController != null)
			homeController.pause().stop().destroy();
		BackendServer.stop();
	}

	void launch() {
		homeController = AppHost.launch();
		home = homeController.get();
	}

	/** An older install's mp3 in oldAppDataPath, as the one-time import finds it. */
	static void oldInstallFile(String name) throws Exception {
		// mkdirs runs first because the directory may not exist yet. Files.copy then fails if the
		// name is already there, so each name can be set up only once per test.
		new File(CommonHelper.oldAppDataPath).mkdirs();
		Files.copy(new File("stubs/data/tracks/SK001.mp3").toPath(), new File(CommonHelper.oldAppDataPath + name).toPath());
	}

	/** Taps a menu button of home and opens the list it starts, once the catalogue has loaded. */
	Activity openList(int button) {
		home.findViewById(button).performClick();
		// Home starts its lists for a result. listIntent keeps that intent for receiveResult.
		listIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		Activity list = AppHost.start(listIntent).get();
		// Right after start, the latest dialog is the list's progress dialog. The loop ticks up to
		// 200 times, about 20 s of main-looper time, and the assert fails the test if the dialog
		// still shows.
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; progress.isShowing() && i < 200; i++)
			tick();
		assertFalse("the catalogue never came", progress.isShowing());
		return list;
	}

	/** Lets threads work and the app's 100 ms polls come round. */
	static void tick() {
		// idle(50) gives background threads a turn; moving the main looper on 100 ms then runs
		// whatever app polls have come due.
		AppHost.idle(50);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	/** The rows as the user reads them: "#caption" for a header, else the title and shown price. */
	static List<String> rows(Activity list) {
		// Adapter items that are not Item are headers, printed through their string form after
		// "#". For an Item, the row view is built to read txtItemPrice, which is added only when
		// visible; for example, "Fearless Flying 1.99" for a priced item and "Introduction" for a
		// download.
		ListView view = (ListView) list.findViewById(R.id.listViewVoiceData);
		ListAdapter adapter = view.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			if (row instanceof Item) {
				TextView price = (TextView) adapter.getView(i, null, view).findViewById(R.id.txtItemPrice);
				rows.add(((Item) row).getTitle() + (price.getVisibility() == View.VISIBLE ? " " + price.getText() : ""));
			} else {
				rows.add("#" + row);
			}
		}
		return rows;
	}

	static void tap(Activity list, String row) {
		ListView view = (ListView) list.findViewById(R.id.listViewVoiceData);
		// indexOf gives -1 when no row reads exactly so, price included. The click passes a null
		// view and id 0, so the listener works from the position alone.
		view.performItemClick(null, rows(list).indexOf(row), 0);
	}

	static void longPress(Activity list, String row) {
		ListView view = (ListView) list.findViewById(R.id.listViewVoiceData);
		int position = rows(list).indexOf(row);
		// The long-click listener is called directly, with the position also used as the id, and
		// its return value is ignored.
		view.getOnItemLongClickListener().onItemLongClick(view, null, position, position);
	}

	/** Presses a button of the dialog on top. */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// The tick lets the answer's background work and polls run before the caller checks.
		tick();
	}

	static String pref(Activity activity, String key) {
		// Reads through the app's own CommonHelper, so the same store the screens use applies.
		return new CommonHelper().getFromSharedPreference(activity, key);
	}

	static boolean rowExists(Activity activity, String identifier) {
		// A fresh helper is opened and closed for each query, so no handle stays open between
		// steps.
		DatabaseHelper database = new DatabaseHelper(activity);
		boolean exists = database.exists(identifier);
		database.closeDatabase();
		return exists;
	}

	@Test
	public void voiceListShowsDownloadsAndCatalogueSelectsAndDeletes() throws Exception {
		oldInstallFile("free.mp3");
		launch();
		Activity list = openList(R.id.imageViewMp3Button);

		// The import found free.mp3 of the older install: its catalogue entry is a download now.
		assertEquals(Arrays.asList("#Downloads", "Introduction", "Stress_Relieve", "More Joy", "#Fear and Stress",
				"Letting Go Free", "Fearless Flying 1.99"), rows(list));

		// Picking a downloaded row finishes the list and stores its file as CURRENTAUDIO; home
		// shows the new title only once the result is handed back.
		tap(list, "More Joy");
		assertTrue(list.isFinishing());
		assertEquals("morejoy_fearless.mp3", pref(list, GartatoConfig.CURRENTAUDIO));
		shadowOf(home).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
		assertEquals("More Joy", ((TextView) home.findViewById(R.id.titleText)).getText().toString());

		// Deleting the current voice takes its file and row and falls back to the first free voice.
		list = openList(R.id.imageViewMp3Button);
		// Long press on a download asks to delete. YES removes the file, database row SK001 and
		// the list row, and because More Joy was current the choice moves to introduktion.mp3.
		longPress(list, "More Joy");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(CommonHelper.basePath + "morejoy_fearless.mp3").exists());
		assertFalse(rowExists(list, "SK001"));
		assertEquals("introduktion.mp3", pref(list, GartatoConfig.CURRENTAUDIO));
		assertEquals("Introduction", pref(list, GartatoConfig.CURRENTAUDIOTITLE));
		assertEquals(Arrays.asList("#Downloads", "Introduction", "Stress_Relieve", "#Fear and Stress",
				"Letting Go Free", "Fearless Flying 1.99"), rows(list));

		// A catalogue item opens the description screen with its details.
		tap(list, "Fearless Flying 1.99");
		Intent description = shadowOf(list).getNextStartedActivity();
		// The description screen is reached by action, with the item's id and price as extras.
		assertEquals("com.fearless.SCHUMAN_SCREEN", description.getAction());
		assertEquals("SK005", description.getStringExtra("itemId"));
		assertEquals("1.99", description.getStringExtra("itemPrice"));
	}

	@Test
	public void moodListShowsDownloadsAndCatalogueSelectsAndDeletes() throws Exception {
		oldInstallFile("gentle_rain.mp3");
		launch();
		Activity list = openList(R.id.imageViewNoteButton);

		assertEquals(Arrays.asList("#Downloads", "Pure_Silence", "Gentle Rain", "#Nature", "Gentle Rain Free",
				"Ocean Waves 0.99"), rows(list));
		tap(list, "Gentle Rain");
		assertTrue(list.isFinishing());
		// Mood choices use MOODAUDIO and MOODAUDIOTITLE, separate from the voice keys.
		assertEquals("gentle_rain.mp3", pref(list, GartatoConfig.MOODAUDIO));
		assertEquals("Gentle Rain", pref(list, GartatoConfig.MOODAUDIOTITLE));
		shadowOf(home).receiveResult(listIntent, Activity.RESULT_CANCELED, null);

		list = openList(R.id.imageViewNoteButton);
		longPress(list, "Gentle Rain");
		answer(AlertDialog.BUTTON_POSITIVE);
		assertFalse(new File(CommonHelper.basePath + "gentle_rain.mp3").exists());
		assertFalse(rowExists(list, "MD001"));
		// Deleting the current mood moves the choice to pure_silence.mp3.
		assertEquals("pure_silence.mp3", pref(list, GartatoConfig.MOODAUDIO));
		assertEquals(Arrays.asList("#Downloads", "Pure_Silence", "#Nature", "Gentle Rain Free", "Ocean Waves 0.99"),
				rows(list));
	}

	/** A voice list left before the catalogue came stops polling, so the flag stays for the next list. */
	@Test
	public void voiceListLeftEarlyStopsPolling() {
		// The list is started and destroyed at once. waitFor waits until the flag is true, and the
		// extra tick gives a leftover poll the chance to reset it, which must not happen.
		AppHost.start(new Intent(GlobalValues.voiceListScreen)).pause().stop().destroy();
		AppHost.waitFor(() -> CommonHelper.checkDownloadStatusFearless);
		tick();
		assertTrue(CommonHelper.checkDownloadStatusFearless);
	}

	/** Each flag unlocks one item of the free category: review item 0, newsletter 1, Facebook 2. */
	@Test
	public void freeCategoryHoldsOnlyTheUnlockedItems() {
		// Only REVIEWLIKE is set at first, so the free category holds only More Joy Free. The two
		// further flags add Deep Rest Free and Calm Breathing Free ahead of it.
		CommonHelper settings = new CommonHelper();
		Context app = RuntimeEnvironment.getApplication();
		settings.storeIntoSharedPreference(app, GartatoConfig.REVIEWLIKE, true);
		launch();
		Activity list = openList(R.id.imageViewMp3Button);
		assertEquals(Arrays.asList("#Downloads", "Introduction", "Stress_Relieve", "#Download Free Mp3",
				"More Joy Free", "#Fear and Stress", "Letting Go Free", "Fearless Flying 1.99"), rows(list));

		settings.storeIntoSharedPreference(app, GartatoConfig.MAILCHIMPKLIKE, true);
		settings.storeIntoSharedPreference(app, GartatoConfig.FACEBOOKLIKE, true);
		// Home's button leaves the list, so the next openList builds the list again with all three
		// flags set.
		list.findViewById(R.id.imageViewHomeButton).performClick();
		list = openList(R.id.imageViewMp3Button);
		assertEquals(Arrays.asList("#Download Free Mp3", "Deep Rest Free", "Calm Breathing Free", "More Joy Free",
				"#Fear and Stress"), rows(list).subList(3, 8));
	}

	@Test
	public void freeTracksRefuseToBeDeleted() {
		launch();
		Activity list = openList(R.id.imageViewMp3Button);
		// Each free track's long press shows a Sorry dialog instead of the delete question, and OK
		// only dismisses it.
		for (String row : new String[] { "Introduction", "Stress_Relieve" }) {
			longPress(list, row);
			assertEquals("Sorry", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
			answer(AlertDialog.BUTTON_POSITIVE);
		}
		list.findViewById(R.id.imageViewHomeButton).performClick();
		list = openList(R.id.imageViewNoteButton);
		longPress(list, "Pure_Silence");
		assertEquals("Sorry", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		answer(AlertDialog.BUTTON_POSITIVE);
		for (String name : new String[] { "introduktion.mp3", "stress_relieve.mp3", "pure_silence.mp3" })
			assertTrue(name, new File(CommonHelper.basePath + name).isFile());
		assertTrue(rowExists(list, "T001") && rowExists(list, "T002") && rowExists(list, "T003"));
	}

	/** Without the backend the list keeps its downloads and says so; a download leaves nothing behind. */
	@Test
	public void backendDownShowsTheNetworkProblem() {
		launch();
		// Stopped after launch, so home opens normally and only the list's catalogue load fails.
		BackendServer.stop();
		Activity list = openList(R.id.imageViewMp3Button);
		String problem = list.getString(R.string.network_problem);
		assertEquals(problem, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Only the downloads remain listed.
		assertEquals(Arrays.asList("#Downloads", "Introduction", "Stress_Relieve"), rows(list));

		// Started directly by action with a free item's extras, because the list has no catalogue
		// row to tap.
		Activity description = AppHost.start(new Intent("com.fearless.SCHUMAN_SCREEN").putExtra("itemName", "Letting Go")
				.putExtra("itemPrice", "0.00").putExtra("itemAudioFile", "letting_go.mp3").putExtra("itemId", "SK004")
				.putExtra("type", "Voice")).get();
		description.findViewById(R.id.buyButton).performClick();
		// downloading reads "1" while a download runs; this ticks up to 100 times until it
		// changes.
		for (int i = 0; "1".equals(pref(description, "downloading")) && i < 100; i++)
			tick();
		assertEquals(problem, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(description.isFinishing());
		assertFalse(new File(CommonHelper.basePath + "letting_go.mp3").exists());
		assertFalse(rowExists(description, "SK004"));
	}

	/** A free catalogue item downloads from its description screen; both screens close. */
	@Test
	public void freeItemDownloadsThroughTheDescriptionScreen() {
		launch();
		Activity list = openList(R.id.imageViewMp3Button);
		tap(list, "Letting Go Free");
		Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
		Activity description = AppHost.start(intent).get();
		assertEquals("Letting Go", text(description, R.id.itemTitleText));
		assertEquals("Loosen the hold of worry step by step.", text(description, R.id.itemDescText));
		assertEquals("Free", text(description, R.id.itemPriceText));

		// The buy button downloads the free item, sets RESULT_OK and finishes the screen; the loop
		// ticks until that happens, up to 100 times.
		description.findViewById(R.id.buyButton).performClick();
		for (int i = 0; !description.isFinishing() && i < 100; i++)
			tick();
		assertTrue(description.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(description).getResultCode());
		assertTrue(new File(CommonHelper.basePath + "letting_go.mp3").length() > 0);
		assertTrue(rowExists(list, "SK004"));
		// RESULT_OK handed back makes the list finish as well; the canceled result to home then
		// closes the chain.
		shadowOf(list).receiveResult(intent, Activity.RESULT_OK, null);
		assertTrue(list.isFinishing());
		shadowOf(home).receiveResult(listIntent, Activity.RESULT_CANCELED, null);

		list = openList(R.id.imageViewMp3Button);
		// Letting Go now follows the free tracks under Downloads.
		assertEquals(Arrays.asList("#Downloads", "Introduction", "Stress_Relieve", "Letting Go"), rows(list).subList(0, 4));
	}

	/** A paid item goes to the billing client, which answers unpaid: its dialog, and no download. */
	@Test
	public void paidItemStaysUnbought() {
		// Set before launch, so the billing client answers the purchase request with billing
		// unavailable.
		BillingService.setResponse(Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
		launch();
		Activity list = openList(R.id.imageViewMp3Button);
		tap(list, "Fearless Flying 1.99");
		Activity description = AppHost.start(shadowOf(list).getNextStartedActivityForResult().intent).get();
		assertEquals("$1.99", text(description, R.id.itemPriceText));

		description.findViewById(R.id.buyButton).performClick();
		// Ten ticks give the billing exchange time to answer before the dialog is checked.
		for (int i = 0; i < 10; i++)
			tick();
		assertEquals(description.getString(R.string.billing_not_supported_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertFalse(description.isFinishing());
		assertFalse(new File(CommonHelper.basePath + "fearless_flying.mp3").exists());
		assertFalse(rowExists(description, "SK005"));
	}

	/** A bought voice with its file and database row, as a download leaves it; current if asked. */
	static void boughtVoice(boolean current) throws Exception {
		// Copies the track, makes it current in preferences only if asked, and adds its database
		// row as a download writes it.
		Context app = RuntimeEnvironment.getApplication();
		new File(CommonHelper.basePath).mkdirs();
		Files.copy(new File("stubs/data/tracks/SK004.mp3").toPath(), new File(CommonHelper.basePath + "letting_go.mp3").toPath());
		if (current) {
			new CommonHelper().storeIntoSharedPreference(app, GartatoConfig.CURRENTAUDIO, "letting_go.mp3");
			new CommonHelper().storeIntoSharedPreference(app, GartatoConfig.CURRENTAUDIOTITLE, "Letting Go");
		}
		DatabaseHelper database = new DatabaseHelper(app);
		database.inserGartatoFreeAudioData("SK004", "Letting Go", "Letting Go", "Voice", "letting_go.mp3", 1, 0, 1);
		database.closeDatabase();
	}

	/** Plays, answers YES to the restore of the voice and waits for its download. */
	void restoreVoice() {
		// Play with the current voice's file gone asks to restore it. YES starts the download, and
		// the loop waits, up to 100 ticks, for downloading to read "0".
		home.findViewById(R.id.logoImageButton).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Letting Go has been deleted"));
		answer(AlertDialog.BUTTON_POSITIVE);
		for (int i = 0; !"0".equals(pref(home, "downloading")) && i < 100; i++)
			tick();
		assertTrue(new File(CommonHelper.basePath + "letting_go.mp3").length() > 0);
	}

	/** Home's restore: a missing bought voice downloads again, a missing free mood comes from the assets. */
	@Test
	public void homeRestoresMissingTracksAndThenPlays() throws Exception {
		// A bought voice, current since an earlier run; its file and the free mood go while home is open.
		boughtVoice(true);
		launch();
		// Both files are deleted after launch, so home opened with them present and finds the loss
		// only on play.
		new File(CommonHelper.basePath + "letting_go.mp3").delete();
		new File(CommonHelper.basePath + "pure_silence.mp3").delete();
		View play = home.findViewById(R.id.logoImageButton);
		restoreVoice();

		// The voice is back, so this play reaches the missing mood. Its file is present right
		// after the answer's tick.
		play.performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Pure_Silence has been deleted"));
		answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(new File(CommonHelper.basePath + "pure_silence.mp3").length() > 0);

		// The third play finds both files; six ticks let both static players start.
		play.performClick();
		for (int i = 0; i < 6; i++)
			tick();
		assertTrue(HomeScreenActivity.moodMediaPlayer.isPlaying());
		assertTrue(HomeScreenActivity.mMediaPlayer.isPlaying());
	}

	/** The restore fetches the voice chosen in the list while home stayed open, not the one home began with. */
	@Test
	public void homeRestoresTheVoiceChosenSinceItOpened() throws Exception {
		boughtVoice(false);
		launch();
		// Letting Go becomes current only through the list, after home opened. Its file then goes,
		// and the restore must name Letting Go.
		tap(openList(R.id.imageViewMp3Button), "Letting Go");
		shadowOf(home).receiveResult(listIntent, Activity.RESULT_CANCELED, null);
		new File(CommonHelper.basePath + "letting_go.mp3").delete();
		restoreVoice();
	}

	/** The launcher opens home although the current voice's file is gone, and play offers its restore. */
	@Test
	public void homeOpensOverAMissingCurrentVoice() throws Exception {
		boughtVoice(true);
		// Deleted before launch, so home must still open and offer the restore on play.
		new File(CommonHelper.basePath + "letting_go.mp3").delete();
		launch();
		restoreVoice();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
