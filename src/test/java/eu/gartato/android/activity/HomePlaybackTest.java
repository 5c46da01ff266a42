/*
 * Checks the home screen's audio and its first-start behaviour under Robolectric, moving the main
 * looper's clock by hand with advance so player positions and timers change at known times. The
 * tests read HomeScreenActivity's static mMediaPlayer and moodMediaPlayer directly, so they rely
 * on logo taps nulling or replacing those fields. Other tests count launches through the
 * REVIEWCOUNT preference, check that the tooltip shows only once, and check that airplane mode
 * hides the line below the title. reviewDialog, text and advance are helpers shared by the tests.
 */
package eu.gartato.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import eu.gartato.android.AppHost;
import eu.gartato.android.R;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GartatoConfig;
import eu.gartato.android.helper.GlobalValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomePlaybackTest {

	/**
	 * Tests seed preferences through this helper before AppHost.launch, so the activity sees them
	 * as it starts.
	 */
	CommonHelper prefs = new CommonHelper();

	@Before
	public void setUp() {
		AppHost.prepareDevice();
	}

	@Test
	public void logoPlaysMoodThenVoiceWithTimesAndPausesBoth() {
		ActivityController<Activity> controller = AppHost.launch();
		Activity home = controller.get();
		// A 3004 ms file shows as 0:04, so partial seconds round up; the 1500 ms position below
		// shows as 0:02 the same way.
		assertEquals("0:04", text(home, R.id.aidioDuration)); // introduktion.mp3: 3004 ms

		home.findViewById(R.id.logoImageButton).performClick();
		// The first tap starts the mood track at once and holds the voice paused until 500 ms of
		// looper time have passed.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(HomeScreenActivity.moodMediaPlayer).getState());
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(HomeScreenActivity.mMediaPlayer).getState());
		advance(500);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(HomeScreenActivity.mMediaPlayer).getState());
		advance(1500);
		AppHost.waitFor(() -> "0:02".equals(text(home, R.id.aidioPosition))); // a tick of the progress timer
		// After 2000 ms in all, the mood is at 2000 ms and the voice at 1500 ms; the 500 ms gap is
		// the mood's head start.
		assertEquals(1500, HomeScreenActivity.mMediaPlayer.getCurrentPosition());
		assertEquals(2000, HomeScreenActivity.moodMediaPlayer.getCurrentPosition());
		// 49 matches 1500 of 3004 ms as a whole percent, with 49.9 cut down to 49.
		assertEquals(49, ((ProgressBar) home.findViewById(R.id.audioSeekBar)).getSecondaryProgress());

		home.findViewById(R.id.logoImageButton).performClick();
		// A second tap releases both players, so the static fields are null straight after the
		// click and are not merely paused.
		assertNull(HomeScreenActivity.mMediaPlayer);
		assertNull(HomeScreenActivity.moodMediaPlayer);
		// Idling 1200 ms lets the progress timer run again and reset the label and the secondary
		// progress to zero.
		AppHost.idle(1200);
		assertEquals("0:00", text(home, R.id.aidioPosition));
		assertEquals(0, ((ProgressBar) home.findViewById(R.id.audioSeekBar)).getSecondaryProgress());

		home.findViewById(R.id.logoImageButton).performClick();
		advance(500);
		assertTrue(HomeScreenActivity.mMediaPlayer.isPlaying() && HomeScreenActivity.moodMediaPlayer.isPlaying());
		// A third tap builds fresh players, so the voice starts again from 0 and does not resume
		// from 1500.
		assertEquals(0, HomeScreenActivity.mMediaPlayer.getCurrentPosition());

		controller.destroy();
	}

	@Test
	public void logoPausesTheLoopingMoodAfterTheVoiceEnded() {
		// With REPEATEMODE on, the mood loops: after 4000 ms the 3004 ms voice has ended but the
		// mood still plays.
		prefs.storeIntoSharedPreference(RuntimeEnvironment.getApplication(), GartatoConfig.REPEATEMODE, true);
		ActivityController<Activity> controller = AppHost.launch();
		View logo = controller.get().findViewById(R.id.logoImageButton);
		logo.performClick();
		advance(4000);
		assertFalse(HomeScreenActivity.mMediaPlayer.isPlaying());
		assertTrue(HomeScreenActivity.moodMediaPlayer.isPlaying());
		// Even with only the looping mood playing, a tap stops it and nulls the field.
		logo.performClick();
		assertNull(HomeScreenActivity.moodMediaPlayer);
		logo.performClick();
		advance(500);
		assertTrue(HomeScreenActivity.mMediaPlayer.isPlaying() && HomeScreenActivity.moodMediaPlayer.isPlaying());
		controller.destroy();
	}

	@Test
	public void reviewDialogOnlyOnTheThirdStartAndItsCancelLeadsToTheVoiceList() {
		// Each launch counts one start in REVIEWCOUNT; the first two launches show no review
		// dialog and leave REVIEWLIKE false.
		AppHost.launch();
		assertNull(reviewDialog());
		AppHost.launch();
		assertNull(reviewDialog());
		assertFalse(prefs.getPreferenceVal(RuntimeEnvironment.getApplication(), GartatoConfig.REVIEWLIKE));

		Activity home = AppHost.launch().get();
		Dialog review = reviewDialog();
		assertNotNull(review);
		// Cancel still sets REVIEWLIKE and then opens the free-mp3 AlertDialog, whose positive
		// button leads to the voice list.
		review.findViewById(R.id.btn_cancel).performClick();
		assertTrue(prefs.getPreferenceVal(home, GartatoConfig.REVIEWLIKE));
		AlertDialog freeMp3 = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(freeMp3.isShowing());
		freeMp3.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The start of the voice list is posted, so the looper must run before the started intent
		// can be read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GlobalValues.voiceListScreen, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void reviewOkOpensTheReviewPageAndTheFourthStartAsksNoMore() {
		// With the count seeded at 2, this launch is the third start, so the review dialog shows
		// at once.
		prefs.storeReviewCountOnSharedPreference(RuntimeEnvironment.getApplication(), GartatoConfig.REVIEWCOUNT, 2);
		Activity home = AppHost.launch().get();
		reviewDialog().findViewById(R.id.btn_ok).performClick();
		Intent review = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals(CommonHelper.sendReviewUrl, review.getDataString());
		// OK opens the review URL in a viewer and finishes home.
		assertTrue(home.isFinishing());
		assertTrue(prefs.getPreferenceVal(home, GartatoConfig.REVIEWLIKE));

		AppHost.launch();
		// The fourth launch still raises the count to 4, but it shows no dialog.
		assertEquals(4, prefs.getReviewCountFromSharedPreference(home, GartatoConfig.REVIEWCOUNT));
		assertNull(reviewDialog());
	}

	@Test
	public void tooltipShowsOnTheFirstStartOnlyAndHidesOnTap() {
		Activity home = AppHost.launch().get();
		View tooltip = home.findViewById(R.id.homeScreenTooltip);
		assertEquals(View.VISIBLE, tooltip.getVisibility());
		tooltip.performClick();
		assertEquals(View.GONE, tooltip.getVisibility());
		// The next launch hides the tooltip at once, so the first-start state holds across
		// launches.
		assertEquals(View.GONE, AppHost.launch().get().findViewById(R.id.homeScreenTooltip).getVisibility());
	}

	@Test
	public void airplaneModeHidesTheLineBelowTheTitle() {
		Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		// A device answers System reads of this moved key from Global; Robolectric's tables don't.
		Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
		assertEquals(View.GONE, AppHost.launch().get().findViewById(R.id.titleBelowField).getVisibility());
	}

	/** The review dialog when it is the latest dialog shown, else null. */
	static Dialog reviewDialog() {
		// Only the review layout has btn_ok, which tells it apart from other dialogs; a latest
		// dialog that is dismissed gives null as well.
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest != null && latest.isShowing() && latest.findViewById(R.id.btn_ok) != null ? latest : null;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void advance(long ms) {
		// idleFor moves the paused main looper's clock by ms and runs every task due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
