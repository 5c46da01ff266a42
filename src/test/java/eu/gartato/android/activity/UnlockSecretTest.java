/*
 * Tests the newsletter form that subscribes an email through the server's mailchimp listSubscribe
 * call and then sets MAILCHIMPKLIKE, under Robolectric against a local BackendServer. send types
 * an email, clicks send and idles briefly. latestDialogMessage reads the newest AlertDialog, so
 * each refusal and each answer is checked by its message. voiceListIds opens the voice list, waits
 * for its loading dialog to close and collects the Item identifiers shown; FacebookFreebeeTest
 * reuses it to see which free item a flag unlocks.
 */
package eu.gartato.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.BackendServer;
import eu.gartato.android.AppHost;
import eu.gartato.android.InfoMainScreen;
import eu.gartato.android.R;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GartatoConfig;
import eu.gartato.android.helper.GlobalValues;
import eu.gartato.android.util.Item;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The newsletter sign-up that unlocks free item 1 of the voice list. */
@RunWith(RobolectricTestRunner.class)
public class UnlockSecretTest {

	@Before
	public void setUp() throws Exception {
		AppHost.prepareDevice();
		AppHost.startBackend();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/** The identifiers the voice list shows once the catalogue has loaded. */
	static List<String> voiceListIds() {
		Activity list = AppHost.start(new Intent(GlobalValues.voiceListScreen)).get();
		// The latest dialog right after the start is taken as the loading progress that the loop
		// below waits on.
		Dialog progress = ShadowDialog.getLatestDialog();
		// The list polls with postDelayed, so the main looper's clock moves on with the wait.
		for (int i = 0; progress.isShowing() && i < 200; i++) {
			AppHost.idle(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		ListAdapter adapter = ((ListView) list.findViewById(R.id.listViewVoiceData)).getAdapter();
		List<String> ids = new ArrayList<String>();
		// Only Item rows are collected; rows of any other type are skipped.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Item)
				ids.add(((Item) adapter.getItem(i)).getIdentifier());
		return ids;
	}

	static String latestDialogMessage() {
		// String.valueOf turns a null message into the text "null", so a comparison just fails
		// instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	static Activity send(Activity unlock, String email) {
		((EditText) unlock.findViewById(R.id.editTextMail)).setText(email);
		unlock.findViewById(R.id.sendMailChimpBtn).performClick();
		// 300 ms lets the validation dialog or the request's progress appear before the caller
		// looks.
		AppHost.idle(300);
		return unlock;
	}

	@Test
	public void newsletterFromInformationScreenSubscribesAndUnlocksItemOne() {
		Activity home = AppHost.launch().get();
		home.findViewById(R.id.imageViewInformationButton).performClick();
		Activity info = AppHost.start(AppHost.waitForNextActivity(home, 5000)).get();
		assertTrue(info instanceof InfoMainScreen);
		info.findViewById(R.id.unlockSecretButton).performClick();
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		Activity unlock = AppHost.start(started.intent).get();
		assertTrue(unlock instanceof UnlockSecretActivity);

		send(unlock, "reader@example.com");
		// The success dialog comes only after the server's answer is handled, so the test polls
		// for it.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& unlock.getString(R.string.sucess_subscribe).equals(latestDialogMessage()));
		// The recorded post carries the API key, the list id and the email twice, as email_address
		// and as merge_vars[EMAIL].
		assertEquals("POST /mailchimp/listSubscribe apikey=" + CommonHelper.mc_api_key + "&id=" + CommonHelper.mc_list_id
				+ "&email_address=reader@example.com&merge_vars[EMAIL]=reader@example.com", BackendServer.getPosts().get(0));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle(0);
		// The positive button on the success dialog finishes the unlock screen.
		assertTrue(unlock.isFinishing());

		// The information screen started it with homePageRequestCode, so a completed unlock closes it too.
		shadowOf(info).receiveResult(started.intent, shadowOf(unlock).getResultCode(), null);
		// The information screen finishes on the unlock screen's result.
		assertTrue(info.isFinishing());
		assertTrue(new CommonHelper().getPreferenceVal(home, GartatoConfig.MAILCHIMPKLIKE));
		List<String> ids = voiceListIds();
		// With only MAILCHIMPKLIKE set, SK002 shows while SK001 and SK003 stay out of the list.
		assertTrue(ids.toString(), ids.contains("SK002"));
		assertFalse(ids.toString(), ids.contains("SK001") || ids.contains("SK003"));
	}

	@Test
	public void emptyInvalidAndOfflineAreRefusedWithTheirDialogs() {
		Activity unlock = AppHost.start(new Intent(GlobalValues.unlockSecretScreen)).get();
		// Only spaces asks for an email, and the incomplete email that follows is called
		// incorrect.
		send(unlock, "  ");
		assertEquals(unlock.getString(R.string.enter_email_address), latestDialogMessage());
		send(unlock, "reader@example");
		assertEquals(unlock.getString(R.string.incorrect_email_address), latestDialogMessage());

		ConnectivityManager connectivity = (ConnectivityManager) unlock.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the device as offline, so even a valid email
		// gets the network-problem dialog.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		send(unlock, "reader@example.com");
		assertEquals(unlock.getString(R.string.network_problem), latestDialogMessage());

		AppHost.idle(500);
		// None of the three attempts sent anything, and the screen stays open for another try.
		assertTrue(BackendServer.getPosts().isEmpty());
		assertFalse(unlock.isFinishing());
	}

	/** The answer that comes after the screen was left shows no dialog on it. */
	@Test
	public void answerAfterLeavingShowsNoDialog() {
		ActivityController<Activity> controller = AppHost.start(new Intent(GlobalValues.unlockSecretScreen));
		((EditText) controller.get().findViewById(R.id.editTextMail)).setText("reader@example.com");
		controller.get().findViewById(R.id.sendMailChimpBtn).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		// The screen is paused, stopped and destroyed while the request is still running.
		controller.pause().stop().destroy();
		AppHost.waitFor(() -> !progress.isShowing());
		AppHost.idle(300);
		// When the answer comes, the progress closes but no newer dialog appears on the destroyed
		// screen.
		assertEquals(progress, ShadowDialog.getLatestDialog());
	}

	/** A subscription that fails shows the network problem, not the success, and the screen stays. */
	@Test
	public void failedSubscriptionShowsTheNetworkProblem() {
		// With the server stopped before sending, the subscription request fails.
		BackendServer.stop();
		Activity unlock = send(AppHost.start(new Intent(GlobalValues.unlockSecretScreen)).get(), "reader@example.com");
		// This waits until the latest alert is no longer the progress, which means the outcome
		// dialog is showing.
		AppHost.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals(unlock.getString(R.string.network_problem), latestDialogMessage());
		assertFalse(unlock.isFinishing());
	}
}
