/*
 * Robolectric tests drive the information screen and its entries as the system would start them,
 * with a prepared device and a running backend before each test and the backend stopped after it.
 * openInformation clicks home's information button and starts the intent home recorded. openEntry
 * clicks an entry, checks its action and request code, keeps the intent in request so a result can
 * be handed back later, and starts it. Background work is waited out by polling with AppHost.idle
 * in dialogAfter and await, bounded at 200 rounds each. The tests check the fetched method text,
 * the video list and its icons, the feed parser, and the write-us form's posts and dialogs.
 */
package eu.gartato.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import backend.BackendServer;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GlobalValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The information screen, reached from home, and the pages it opens. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
	/**
	 * home is launched once per test and reused, so a second openInformation goes through the same
	 * home; infoRequest and request are the intents later passed to receiveResult so results reach
	 * the right screen.
	 */
	Activity home;
	Intent request, infoRequest;

	/**
	 * Tests that simulate a dead server stop the backend themselves and may start it again midway.
	 */
	@Before
	public void setUp() throws Exception {
		AppHost.prepareDevice();
		AppHost.startBackend();
	}

	/**
	 * Runs after every test, including those that stopped and restarted the backend.
	 */
	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/** Launcher to home (once), its information button, then the information screen as the system starts it. */
	Activity openInformation() {
		// The null check makes only the first call launch home; the tooltip check at the end of
		// the first test relies on this.
		if (home == null)
			home = AppHost.launch().get();
		home.findViewById(R.id.imageViewInformationButton).performClick();
		// getNextStartedActivityForResult takes the next recorded start off the queue, so each
		// click is paired with exactly one read; an extra earlier read would leave a later one
		// with the wrong intent.
		infoRequest = shadowOf(home).getNextStartedActivityForResult().intent;
		return AppHost.start(infoRequest).get();
	}

	/** Clicks an entry of the information screen and starts the page it asks for. */
	Activity openEntry(Activity info, int button, String action) {
		info.findViewById(button).performClick();
		// Every entry must be started for a result with CommonHelper.homePageRequestCode; the
		// unlock checks in the first test depend on that value.
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		assertEquals(CommonHelper.homePageRequestCode, started.requestCode);
		request = started.intent;
		return AppHost.start(started.intent).get();
	}

	/** Runs an action, then lets background threads work until a new message dialog shows. */
	static AlertDialog dialogAfter(Runnable action) {
		// Remembering the latest dialog first lets the loop tell a new dialog from one already
		// there; progress dialogs and hidden dialogs are skipped, so only a showing message dialog
		// ends the wait.
		Dialog before = ShadowDialog.getLatestDialog();
		action.run();
		Dialog latest;
		for (int i = 0; (latest = ShadowDialog.getLatestDialog()) == before || latest instanceof ProgressDialog
				|| !latest.isShowing(); i++) {
			// Round 200 fails with "no dialog", bounding the wait to 200 calls of idle(50).
			assertTrue("no dialog", i < 200);
			AppHost.idle(50);
		}
		// The cast fails if the new dialog is a plain Dialog rather than an AlertDialog.
		return (AlertDialog) latest;
	}

	/** Polls (letting background threads run) until the condition holds. */
	static void await(String what, BooleanSupplier condition) {
		// Same 200-round bound as dialogAfter; the message names what was awaited.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue(what, i < 200);
			AppHost.idle(50);
		}
	}

	/** Presses a dialog's button; its listener runs on the main looper. */
	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// idle(0) runs what the click queued, so effects such as finishing the screen are visible
		// to the next assertion.
		AppHost.idle(0);
	}

	@Test
	public void informationOpensEachEntryAndClosesOnlyWhenTheCodeMatches() {
		Activity info = openInformation();
		View tooltip = info.findViewById(R.id.informationScreenTooltip);
		assertEquals(View.VISIBLE, tooltip.getVisibility());
		tooltip.performClick();
		assertEquals(View.GONE, tooltip.getVisibility());
		// The two arrays are paired by index: buttons[i] must start an intent with action
		// actions[i].
		int[] buttons = { R.id.methodButton, R.id.videoHelpButton, R.id.writeUsButton, R.id.facebookFreebeeButton,
				R.id.moreAppsButton };
		String[] actions = { GlobalValues.methodScreen, GlobalValues.videoHelpScreen, GlobalValues.writeUsScreen,
				GlobalValues.facebookFreebeeScreen, GlobalValues.moreAppsScreen };
		for (int i = 0; i < buttons.length; i++)
			openEntry(info, buttons[i], actions[i]);

		// The unlock screen's back sets another code: the information screen stays, the code is 3000 again.
		Activity unlock = openEntry(info, R.id.unlockSecretButton, GlobalValues.unlockSecretScreen);
		unlock.findViewById(R.id.backImageButton).performClick();
		// The information screen is given the cancelled result with the intent it started the
		// unlock screen with.
		shadowOf(info).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertFalse(info.isFinishing());
		assertEquals(3000, CommonHelper.homePageRequestCode);

		// A completed unlock closes with the code unchanged: the information screen closes, home is back.
		Activity unlocking = openEntry(info, R.id.unlockSecretButton, GlobalValues.unlockSecretScreen);
		((EditText) unlocking.findViewById(R.id.editTextMail)).setText("reader@example.org");
		// The subscribe request runs in the background, so dialogAfter waits for its message
		// dialog; pressing its positive button is what finishes the unlock screen.
		AlertDialog subscribed = dialogAfter(() -> unlocking.findViewById(R.id.sendMailChimpBtn).performClick());
		click(subscribed, DialogInterface.BUTTON_POSITIVE);
		assertTrue(unlocking.isFinishing());
		shadowOf(info).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(info.isFinishing());
		assertEquals(3000, CommonHelper.homePageRequestCode);
		// The closed information screen's result goes back to home with infoRequest, and home must
		// stay open.
		shadowOf(home).receiveResult(infoRequest, Activity.RESULT_CANCELED, null);
		assertFalse(home.isFinishing());

		// The tooltip shows on the first visit only.
		assertEquals(View.GONE, openInformation().findViewById(R.id.informationScreenTooltip).getVisibility());
	}

	@Test
	public void methodPageShowsTheFetchedTextWithItsPicture() {
		Activity method = openEntry(openInformation(), R.id.methodButton, GlobalValues.methodScreen);
		WebView page = method.findViewById(R.id.methodWebView);
		// The text is fetched in the background; polling waits for loadDataWithBaseURL to have
		// been called.
		await("method text", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(page).getLastLoadDataWithBaseURL();
		// The asset base lets the page's relative image source resolve against the app's bundled
		// assets.
		assertEquals("file:///android_asset/", loaded.baseUrl);
		assertTrue(loaded.data, loaded.data.contains("<img src=method.jpeg")
				&& loaded.data.contains(">The method combines two tracks"));
	}

	@Test
	public void methodFetchFailingShowsTheProblemAndTryAgainFetchesAgain() throws Exception {
		// Stopping the backend before the screen starts makes its first fetch fail.
		BackendServer.stop();
		// A one-element array lets the lambda store the started activity, since a lambda can only
		// capture effectively final locals.
		Activity[] started = new Activity[1];
		AlertDialog problem = dialogAfter(() -> started[0] = AppHost.start(new Intent(GlobalValues.methodScreen)).get());
		Activity method = started[0];
		assertEquals(method.getString(R.string.strConnectionProblem), shadowOf(problem).getMessage().toString());
		// Restarting the backend before pressing the positive button lets the second fetch
		// succeed.
		AppHost.startBackend();
		click(problem, DialogInterface.BUTTON_POSITIVE);
		WebView page = method.findViewById(R.id.methodWebView);
		await("method text after try again", () -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("The method combines two tracks"));
		assertFalse(method.isFinishing());
	}

	@Test
	public void methodFetchFailingClosesTheLoadingDialog() {
		BackendServer.stop();
		Activity[] started = new Activity[1];
		dialogAfter(() -> started[0] = AppHost.start(new Intent(GlobalValues.methodScreen)).get());
		// The failure dialog must not leave the loading dialog showing behind it.
		assertFalse(((MethodScreen) started[0]).progressDialogFetchingText.isShowing());
	}

	@Test
	public void videoHelpListsTheFeedWithIconsAndOpensTheTappedVideo() {
		Activity videos = openEntry(openInformation(), R.id.videoHelpButton, GlobalValues.videoHelpScreen);
		ListView list = videos.findViewById(R.id.youTubeListView);
		await("video list", () -> list.getAdapter() != null);
		String[] titles = { "Getting started", "Setting the volumes", "Downloading more tracks" };
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], list.getAdapter().getItem(i));
			File icon = new File(videos.getFilesDir(), titles[i]);
			// Icons download in the background, so a row's image is checked only after its file
			// exists.
			await("icon " + i, icon::isFile);
			View row = list.getAdapter().getView(i, null, list);
			assertTrue(((ImageView) row.findViewById(R.id.imgListView)).getDrawable() != null);
		}
		// Position 1 is the second video; its click must start a view intent carrying that video's
		// address.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent video = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("http://localhost:8089/watch?v=video2", video.getDataString());
	}

	/** Robolectric lays the rows out after the first downloads; a second download comes while they show. */
	@Test
	public void videoHelpShowsAnIconSavedWhileItsRowShows() {
		Activity videos = AppHost.start(new Intent(GlobalValues.videoHelpScreen)).get();
		ListView list = videos.findViewById(R.id.youTubeListView);
		File saved = new File(videos.getFilesDir(), "Getting started");
		// Waiting for three laid-out rows and the first icon file makes sure the row exists before
		// its file is removed.
		await("video rows", () -> list.getChildCount() == 3 && saved.isFile());
		// Deleting the file and refreshing the adapter makes the first row fall back to the
		// placeholder.
		saved.delete();
		((ArrayAdapter<?>) list.getAdapter()).notifyDataSetChanged();
		ImageView icon = list.getChildAt(0).findViewById(R.id.imgListView);
		await("placeholder", () -> !hasSavedIcon(icon));
		((HypnotistScreen) videos).downloadImages();
		await("icon in its row", () -> hasSavedIcon(icon));
	}

	static boolean hasSavedIcon(ImageView icon) {
		// A bitmap created from R.drawable.ic_video is the placeholder, any other one counts as a
		// saved icon; the cast fails if the drawable is not a BitmapDrawable.
		return shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromResId() != R.drawable.ic_video;
	}

	/** One video of the feed, its media group holding the given elements after the player and thumbnail. */
	static String entry(String more) {
		// The player and thumbnail come first in the group and the argument adds elements after
		// them, so parsing can be tried on groups of different lengths.
		return "<entry><title type='text'>Getting started</title><media:group><media:player url='http://localhost:8089/watch?v=video1'/>"
				+ "<media:thumbnail url='http://localhost:8089/icons/video1.png' height='48' width='48'/>" + more + "</media:group></entry>";
	}

	@Test
	public void feedParserSkipsTheTextAfterTheLastEntry() throws Exception {
		// The stub feed is joined without line breaks, then a space is put before the closing tag
		// so text follows the last entry.
		String feed = String.join("", Files.readAllLines(Paths.get("stubs/data/videofeed.xml")));
		new YoutubeParser().parseXML(new StringBuilder(feed.replace("</feed>", " </feed>")));
		// The parsed videos are read from the static list YoutubeVideos.
		assertEquals(3, YoutubeParser.YoutubeVideos.size());
	}

	@Test
	public void feedParserFindsThePlayerAndThumbnailInAShorterGroup() throws Exception {
		new YoutubeParser().parseXML(new StringBuilder("<feed>" + entry("<media:keywords>help</media:keywords>") + "</feed>"));
		assertEquals("http://localhost:8089/watch?v=video1", YoutubeParser.YoutubeVideos.get(0).videoURL);
		assertEquals("http://localhost:8089/icons/video1.png", YoutubeParser.YoutubeVideos.get(0).iconURL);
	}

	@Test
	public void getStringBetweenLooksForTheEndAfterTheStart() {
		// The first input has an end marker before the start marker, so getting "p" shows the end
		// is searched only after the start; the second shows "NA" when the start marker is absent.
		assertEquals("p", YoutubeParser.getStringBetween("<media:content url='v'/><media:player url='p'/>", "player url='", "'/>"));
		assertEquals("NA", YoutubeParser.getStringBetween("<title>Getting started</title>", "<title type='text'>", "</title>"));
	}

	@Test
	public void writeUsPostsReasonEmailAndCommentThenTheSentDialogCloses() {
		Activity write = openEntry(openInformation(), R.id.writeUsButton, GlobalValues.writeUsScreen);
		ListView reasons = write.findViewById(R.id.listView);
		// Position 2 of the reasons list is the one sent as the reason field in the post.
		reasons.performItemClick(reasons.getAdapter().getView(2, null, reasons), 2, 2);
		((EditText) write.findViewById(R.id.txtEmail)).setText("reader@example.org");
		((EditText) write.findViewById(R.id.txtMessage)).setText("The mood stops too early.");
		AlertDialog sent = dialogAfter(() -> write.findViewById(R.id.txtSend).performClick());
		assertEquals(write.getString(R.string.strSuccessfullySent), shadowOf(sent).getMessage().toString());
		// The backend records each post as method, path and form body; exactly one post is
		// expected, its fields in this order.
		assertEquals(Arrays.asList("POST /writeUsScript.php email=reader@example.org"
				+ "&comment=The mood stops too early.&reason=Technical Issues"), BackendServer.getPosts());
		click(sent, DialogInterface.BUTTON_POSITIVE);
		assertTrue(write.isFinishing());
	}

	@Test
	public void writeUsSendReturnsBeforeTheServerAnswers() {
		Activity write = AppHost.start(new Intent(GlobalValues.writeUsScreen)).get();
		((EditText) write.findViewById(R.id.txtEmail)).setText("reader@example.org");
		Dialog before = ShadowDialog.getLatestDialog();
		write.findViewById(R.id.txtSend).performClick();
		// Right after the click the latest dialog is unchanged, so the send returns before the
		// answer; the success dialog appears only once background work runs.
		assertEquals(before, ShadowDialog.getLatestDialog());
		assertEquals(write.getString(R.string.strSuccessfullySent), shadowOf(dialogAfter(() -> {})).getMessage().toString());
	}

	@Test
	public void writeUsRefusesAnEmptyOrInvalidEmail() {
		Activity write = AppHost.start(new Intent(GlobalValues.writeUsScreen)).get();
		View send = write.findViewById(R.id.txtSend);
		// An empty address is refused first; after that dialog is dismissed, the second address is
		// refused with the other message.
		AlertDialog empty = dialogAfter(send::performClick);
		assertEquals(write.getString(R.string.strEnterEmailAddress), shadowOf(empty).getMessage().toString());
		click(empty, DialogInterface.BUTTON_POSITIVE);
		((EditText) write.findViewById(R.id.txtEmail)).setText("reader@example");
		AlertDialog invalid = dialogAfter(send::performClick);
		assertEquals(write.getString(R.string.strEnterValidEmailAddress), shadowOf(invalid).getMessage().toString());
		// Neither refusal reaches the backend, and the screen stays open.
		assertTrue(BackendServer.getPosts().isEmpty());
		assertFalse(write.isFinishing());
	}

	@Test
	public void moreAppsLoadsItsPage() {
		Activity more = openEntry(openInformation(), R.id.moreAppsButton, GlobalValues.moreAppsScreen);
		WebView page = more.findViewById(R.id.webViewMoreApp);
		// The address comes from CommonHelper.moreAppsUrl and is asserted right after start, with
		// no waiting.
		assertEquals(CommonHelper.moreAppsUrl, shadowOf(page).getLastLoadedUrl());
	}
}
