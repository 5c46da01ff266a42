/*
 * Shows two seek bars whose positions are kept in two private preference files and restored when
 * the screen opens. Each bar's change listener writes its new progress under a key equal to its
 * file name, so every change is committed at once, including changes made from code. The default
 * button moves the bars back to 100 and 15, and the same listeners then store those values.
 */
package eu.gartato.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

public class VolumeControlView extends Activity {

	SharedPreferences voiceLevel;
	SharedPreferences moodLevel;

	SeekBar seekVolume;
	SeekBar seekMood;
	Button btnDefault;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.volumecontrol);

		btnDefault = (Button) findViewById(R.id.btnDefault);
		seekVolume = (SeekBar) findViewById(R.id.seekVoice);
		seekMood = (SeekBar) findViewById(R.id.seekMood);

		voiceLevel = getSharedPreferences("gartatoVoice", MODE_PRIVATE);
		moodLevel = getSharedPreferences("gartatoMood", MODE_PRIVATE);

		if (!(voiceLevel.contains(""))) {
			// When nothing is stored yet, getInt falls back to 100, the same value the default
			// button restores; mood likewise falls back to 15.
			int voiceProgress = voiceLevel.getInt("gartatoVoice", 100);
			seekVolume.setProgress(voiceProgress);
			System.out.println("voiceProgress:" + voiceProgress);
		}

		if (!(moodLevel.contains(""))) {
			int moodProgress = moodLevel.getInt("gartatoMood", 15);
			seekMood.setProgress(moodProgress);
		}

		btnDefault.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// setProgress fires the change listeners attached below, so the restored defaults
				// are saved without any extra preference code.
				seekVolume.setProgress(100);
				seekMood.setProgress(15);
			}
		});

		// Listeners are attached only after the stored values are restored, so restoring a value
		// does not write it back again.
		seekVolume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				System.out.println("new progress:" + progress);

				// fromUser is ignored, so progress set from code is stored just like a drag;
				// commit writes synchronously on the UI thread for every step of a drag.
				Editor editor = voiceLevel.edit();
				editor.putInt("gartatoVoice", progress);
				editor.commit();
			}
		});

		seekMood.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				Editor editor = moodLevel.edit();
				editor.putInt("gartatoMood", progress);
				editor.commit();
			}
		});

	}

}
