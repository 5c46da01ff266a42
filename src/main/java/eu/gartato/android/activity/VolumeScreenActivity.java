/*
 * Edits the playback settings stored in shared preferences: two seek bars for main and mood volume
 * on a scale of 0 to 10, and three check boxes for voice silent, mood silent and repeat. Each
 * change is written at once. updatePlayingPlayers then pushes the stored settings into
 * HomeScreenActivity's static players whenever volumeStatus is false. Back returns RESULT_OK to
 * the caller.
 */
package eu.gartato.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import eu.gartato.android.R;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GartatoConfig;

/**
 * Main and mood volume (0 to 10, as HomeScreenActivity reads them), voice silent, mood silent and
 * repeat.
 */
public class VolumeScreenActivity extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * false when home opened this screen with its players still playing, so every change is also
	 * applied to them at once. Every other screen sets it true before leaving home.
	 */
	public static boolean volumeStatus;

	TextView titleText, titleBelowField;
	Button backButton;
	SeekBar mainVolumeSeekBar, moodVolumeSeekBar;
	CheckBox voiceSilentCheckBox, moodSilentCheckBox, repeatCheckBox;
	LinearLayout volumeScreenTooltip;
	CommonHelper commonHelper = new CommonHelper();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.volume_screen_activity);

		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getString(R.string.volume_screen_title));
		titleBelowField = (TextView) findViewById(R.id.titleBelowField);
		titleBelowField.setVisibility(View.GONE);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setOnClickListener(this);

		mainVolumeSeekBar = (SeekBar) findViewById(R.id.mainVolumeSeekBar);
		moodVolumeSeekBar = (SeekBar) findViewById(R.id.moodVolumeSeekBar);
		// Both bars use 0 to 10, the same scale stored in preferences and divided by 10 when it is
		// applied to a player.
		mainVolumeSeekBar.setMax(10);
		moodVolumeSeekBar.setMax(10);
		mainVolumeSeekBar.setProgress((int) commonHelper.getMainVolumeStatusFromSharedPreference(this, GartatoConfig.MAINVOLUMESTATUS));
		moodVolumeSeekBar.setProgress((int) commonHelper.getMoodVolumeStatusFromSharedPreference(this, GartatoConfig.MOODVOLUMESTATUS));

		voiceSilentCheckBox = (CheckBox) findViewById(R.id.voiceSilentCheckBox);
		moodSilentCheckBox = (CheckBox) findViewById(R.id.moodSilentCheckBox);
		repeatCheckBox = (CheckBox) findViewById(R.id.repeatCheckBox);
		voiceSilentCheckBox.setChecked(commonHelper.getPreferenceVal(this, GartatoConfig.VOICESILENT));
		moodSilentCheckBox.setChecked(commonHelper.getPreferenceVal(this, GartatoConfig.MOODSILENT));
		repeatCheckBox.setChecked(commonHelper.getPreferenceVal(this, GartatoConfig.REPEATEMODE));

		// The listeners are set after the stored values, so restoring them stores nothing.
		mainVolumeSeekBar.setOnSeekBarChangeListener(this);
		moodVolumeSeekBar.setOnSeekBarChangeListener(this);
		voiceSilentCheckBox.setOnCheckedChangeListener(this);
		moodSilentCheckBox.setOnCheckedChangeListener(this);
		repeatCheckBox.setOnCheckedChangeListener(this);

		volumeScreenTooltip = (LinearLayout) findViewById(R.id.volumeScreenTooltip);
		volumeScreenTooltip.setOnClickListener(this);
		// "NA" means the status was never stored, so the tooltip shows only on the first visit.
		if (commonHelper.getFromSharedPreference(this, GartatoConfig.VOLUME_TOOL_TIP_STATUS).equals("NA")) {
			commonHelper.storeIntoSharedPreference(this, GartatoConfig.VOLUME_TOOL_TIP_STATUS, "volume");
			volumeScreenTooltip.setVisibility(View.VISIBLE);
			volumeScreenTooltip.bringToFront();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is ignored, so every change, including each step of a drag, is stored and
		// applied at once; the tracking callbacks need nothing.
		if (seekBar == mainVolumeSeekBar) {
			commonHelper.storeMainVolumeStatusOnSharedPreference(this, GartatoConfig.MAINVOLUMESTATUS, progress);
		} else {
			commonHelper.storeMoodVolumeStatusOnSharedPreference(this, GartatoConfig.MOODVOLUMESTATUS, progress);
		}
		updatePlayingPlayers();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		if (button == voiceSilentCheckBox) {
			commonHelper.storeIntoSharedPreference(this, GartatoConfig.VOICESILENT, isChecked);
		} else if (button == moodSilentCheckBox) {
			commonHelper.storeIntoSharedPreference(this, GartatoConfig.MOODSILENT, isChecked);
		} else {
			commonHelper.storeIntoSharedPreference(this, GartatoConfig.REPEATEMODE, isChecked);
		}
		updatePlayingPlayers();
	}

	/**
	 * Opened from home, the stored settings are applied to home's players the same way
	 * initPlayer and initMoodPlayer apply them.
	 */
	private void updatePlayingPlayers() {
		if (volumeStatus)
			return;
		try {
			if (HomeScreenActivity.mMediaPlayer != null) {
				// Silent wins over volume: with VOICESILENT set, the player gets 0 whatever the
				// bar shows. Otherwise the stored 0 to 10 value is divided by 10 for the player's
				// volume.
				float volume = commonHelper.getPreferenceVal(this, GartatoConfig.VOICESILENT) ? 0
						: commonHelper.getMainVolumeStatusFromSharedPreference(this, GartatoConfig.MAINVOLUMESTATUS) / 10;
				HomeScreenActivity.mMediaPlayer.setVolume(volume, volume);
			}
			if (HomeScreenActivity.moodMediaPlayer != null) {
				float moodVolume = commonHelper.getPreferenceVal(this, GartatoConfig.MOODSILENT) ? 0
						: commonHelper.getMoodVolumeStatusFromSharedPreference(this, GartatoConfig.MOODVOLUMESTATUS) / 10;
				HomeScreenActivity.moodMediaPlayer.setVolume(moodVolume, moodVolume);
				// Repeat applies only to the mood player, which loops while REPEATEMODE is set.
				HomeScreenActivity.moodMediaPlayer.setLooping(commonHelper.getPreferenceVal(this, GartatoConfig.REPEATEMODE));
			}
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == backButton) {
			onBackPressed();
		} else if (v == volumeScreenTooltip) {
			commonHelper.hideToolTipOverlayView(this, volumeScreenTooltip);
		}
	}

	@Override
	public void onBackPressed() {
		// Home opened this screen with CommonHelper.volumeScreenRequestCode and keeps its players as they are.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(CommonHelper.nameSpace, "***************Volume Destroy****************");
		commonHelper.unbindDrawables(findViewById(R.id.volumeMainContainer));
	}

}
