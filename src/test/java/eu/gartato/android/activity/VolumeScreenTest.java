package eu.gartato.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import eu.gartato.android.AppHost;
import eu.gartato.android.R;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GartatoConfig;
import eu.gartato.android.helper.GlobalValues;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VolumeScreenTest {

	CommonHelper prefs = new CommonHelper();

	@Before
	public void setUp() {
		AppHost.prepareDevice();
	}

	@Test
	public void volumesReachThePlayingPlayersAtOnceAndTheNextStart() {
		ActivityController<Activity> first = AppHost.launch();
		Activity home = first.get();
		home.findViewById(R.id.logoImageButton).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Activity volume = openVolumeScreen(home);
		SeekBar main = (SeekBar) volume.findViewById(R.id.mainVolumeSeekBar);
		SeekBar mood = (SeekBar) volume.findViewById(R.id.moodVolumeSeekBar);
		assertEquals(10, main.getProgress());
		assertEquals(5, mood.getProgress());

		main.setProgress(3);
		mood.setProgress(7);
		assertTrue(HomeScreenActivity.mMediaPlayer.isPlaying() && HomeScreenActivity.moodMediaPlayer.isPlaying());
		assertEquals(0.3f, voice().getLeftVolume(), 0.001f);
		assertEquals(0.7f, mood().getLeftVolume(), 0.001f);
		assertEquals(3f, prefs.getMainVolumeStatusFromSharedPreference(volume, GartatoConfig.MAINVOLUMESTATUS), 0f);
		assertEquals(7f, prefs.getMoodVolumeStatusFromSharedPreference(volume, GartatoConfig.MOODVOLUMESTATUS), 0f);
		volume.findViewById(R.id.backButton).performClick();
		assertTrue(volume.isFinishing());
		first.destroy();

		Activity next = AppHost.launch().get();
		assertEquals(0.3f, voice().getLeftVolume(), 0.001f);
		assertEquals(0.7f, mood().getLeftVolume(), 0.001f);
		assertEquals(3, ((SeekBar) openVolumeScreen(next).findViewById(R.id.mainVolumeSeekBar)).getProgress());
	}

	@Test
	public void silentGivesVolumeZeroToItsPlayerOnly() {
		Activity home = AppHost.launch().get();
		Activity volume = openVolumeScreen(home);
		volume.findViewById(R.id.voiceSilentCheckBox).performClick();
		assertEquals(0f, voice().getLeftVolume(), 0f);
		assertEquals(0.5f, mood().getLeftVolume(), 0.001f);
		((SeekBar) volume.findViewById(R.id.mainVolumeSeekBar)).setProgress(6);
		assertEquals(0f, voice().getLeftVolume(), 0f);
		volume.findViewById(R.id.moodSilentCheckBox).performClick();
		assertEquals(0f, mood().getLeftVolume(), 0f);

		AppHost.launch();
		assertEquals(0f, voice().getLeftVolume(), 0f);
		assertEquals(0f, mood().getLeftVolume(), 0f);
	}

	@Test
	public void repeatLoopsTheMoodOnly() {
		Activity volume = openVolumeScreen(AppHost.launch().get());
		volume.findViewById(R.id.repeatCheckBox).performClick();
		assertTrue(HomeScreenActivity.moodMediaPlayer.isLooping());
		assertFalse(HomeScreenActivity.mMediaPlayer.isLooping());

		AppHost.launch();
		assertTrue(HomeScreenActivity.moodMediaPlayer.isLooping());
		assertFalse(HomeScreenActivity.mMediaPlayer.isLooping());
	}

	@Test
	public void tooltipShowsOnTheFirstVisitOnlyAndHidesOnTap() {
		Activity home = AppHost.launch().get();
		View tooltip = openVolumeScreen(home).findViewById(R.id.volumeScreenTooltip);
		assertEquals(View.VISIBLE, tooltip.getVisibility());
		tooltip.performClick();
		assertEquals(View.GONE, tooltip.getVisibility());
		assertEquals(View.GONE, openVolumeScreen(home).findViewById(R.id.volumeScreenTooltip).getVisibility());
	}

	/** Taps home's volume button and starts the screen its intent names. */
	static Activity openVolumeScreen(Activity home) {
		home.findViewById(R.id.imageViewVolumeButton).performClick();
		assertFalse(VolumeScreenActivity.volumeStatus);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(GlobalValues.volumeScreen, intent.getAction());
		return AppHost.start(intent).get();
	}

	static ShadowMediaPlayer voice() {
		return shadowOf(HomeScreenActivity.mMediaPlayer);
	}

	static ShadowMediaPlayer mood() {
		return shadowOf(HomeScreenActivity.moodMediaPlayer);
	}
}
