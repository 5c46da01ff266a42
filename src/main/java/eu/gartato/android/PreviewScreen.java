/*
 * Plays a streamed audio preview of one voice or mood item and shows its progress. onCreate picks
 * the item from the static TestParser lists using the intent's Modetype and FileIndex, builds a
 * MediaPlayer through playPreview and shows a cancelable buffering dialog until the prepared
 * callback starts playback. A once-per-second Timer posts a UI task that refreshes the progress
 * bar and elapsed-time label while the player is playing. The pause button toggles playback, any
 * preparation or playback error ends in a dialog that finishes the activity, and onDestroy stops
 * the timer and releases the player.
 */
package eu.gartato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class PreviewScreen extends Activity {
	ImageView imgPause;
	/**
	 * Records which icon the button currently shows; the pause icon means audio is playing, so a
	 * click pauses it and shows the play icon.
	 */
	int imgflag = android.R.drawable.ic_media_pause;
	MediaPlayer previewPlayer;
	TextView txtTitle;
	String productid = "";
	ProgressDialog progressDialogBuffering;
	StringBuilder stringBuilderPreview;
	String previewBaseUrl;
	String strMode;
	/**
	 * Index into TestParser.voiceFiles or moodFiles, depending on strMode.
	 */
	int fileIndex;
	SharedPreferences voiceLevel;
	int voiceProgress;

	int startTime;
	double currentDuration;
	double maxDuration;
	int currentProgress;
	private Timer timer;
	Runnable updateTask;
	TextView txtCurrentProgress;
	ProgressBar progress_horizontal;
	TextView txtMaxTime;
	int currentTime;

	ProgressDialog dialog;
	String flagDownloaded = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		voiceLevel = getSharedPreferences("gartatoVoice",
				Activity.MODE_PRIVATE);
		// voiceProgress is a 0–100 percentage that playPreview divides by 100 for setVolume;
		// getInt falls back to 100 when the stored key is absent.
		if (!voiceLevel.contains(""))
			voiceProgress = voiceLevel.getInt("gartatoVoice", 100);

		txtTitle = (TextView) findViewById(R.id.txtTitle);

		/* getting mode type */
		if (getIntent().hasExtra("Modetype"))
			strMode = getIntent().getStringExtra("Modetype");

		if (getIntent().hasExtra("FileIndex"))
			fileIndex = getIntent().getIntExtra("FileIndex", 0);

		previewBaseUrl = getResources().getString(R.string.previewbaseUrl);
		// The intent must carry Modetype, and any value other than "voice" selects the mood list.
		if (strMode.equals("voice")) {
			productid = TestParser.voiceFiles.get(fileIndex).identifier;
			txtTitle.setText(TestParser.voiceFiles.get(fileIndex).title);
		} else {
			productid = TestParser.moodFiles.get(fileIndex).identifier;
			txtTitle.setText(TestParser.moodFiles.get(fileIndex).title);
		}
		String strLoading = getResources().getString(R.string.strLoadingTitle);
		String strLoadingMsg = getResources().getString(R.string.strLoading);
		progressDialogBuffering = ProgressDialog.show(PreviewScreen.this,
				strLoading, strLoadingMsg, true); // Open the dialog
		progressDialogBuffering.setCancelable(true);

		progressDialogBuffering
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {

					}
				});
		// Must run before the lines below that read previewPlayer, because this call is what
		// creates it.
		playPreview();

		imgPause = (ImageView) findViewById(R.id.imgPause);
		imgPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (imgflag == android.R.drawable.ic_media_pause) {
					imgPause.setImageResource(android.R.drawable.ic_media_play);
					imgflag = android.R.drawable.ic_media_play;
					previewPlayer.pause();

				} else {
					imgPause
							.setImageResource(android.R.drawable.ic_media_pause);
					imgflag = android.R.drawable.ic_media_pause;
					previewPlayer.start();
				}
			}
		});

		txtCurrentProgress = (TextView) findViewById(R.id.txtCurrentProgress);
		txtMaxTime = (TextView) findViewById(R.id.txtMaxTime);
		progress_horizontal = (ProgressBar) findViewById(R.id.progress_horizontal);
		timer = new Timer("updatePlayer");
		currentDuration =  previewPlayer.getCurrentPosition()/(60 * 1000.0);// MILI SECOND TO
																	// MINUTES
		// fixed preview length in minutes
		maxDuration =  1.0000833333333334;
		// Example: a position of 30000 ms gives 0.5 minutes, and 0.5 / maxDuration * 100 truncates
		// to 49.
		currentProgress = (int) ((currentDuration / maxDuration) * 100);
		String strMaxDuration = "1:02";
		String strCurrentDuration = getTime(previewPlayer.getCurrentPosition());
		System.out.println("CurrentProgress:" + currentProgress);
		progress_horizontal.setProgress(currentProgress);
		txtMaxTime.setText(strMaxDuration);
		txtCurrentProgress.setText(strCurrentDuration);

		updateTask = new Runnable() {
			public void run() {
				if (previewPlayer.isPlaying()) {
					
					String strCurrentDuration = getTime(previewPlayer.getCurrentPosition());
					currentDuration =  previewPlayer.getCurrentPosition()/(60 * 1000.0);// MILI SECOND TO
					// MINUTES
					currentProgress = (int) ((currentDuration / maxDuration) * 100);
					System.out.println("voiceplayer CurrentPosition:"+previewPlayer.getCurrentPosition());
					System.out.println("voicePlayer MAX duration:"+previewPlayer.getDuration());
					System.out.println("CurrentProgress:" + currentProgress);
					progress_horizontal.setProgress(currentProgress);
					txtCurrentProgress.setText(strCurrentDuration);
				}
			}
		};
		// TimerTask runs off the main thread, so the view updates are posted through
		// runOnUiThread, first after one second and then every second.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// Function to get the current position from media player and
				// assign to progress bar
				runOnUiThread(updateTask);
			}
		}, 1000, 1000);
	}

	public void playPreview() {
		System.out.println("in PlayPreview");
		try {
			previewPlayer = new MediaPlayer();
			System.out.println(previewBaseUrl+productid + "&as=1");
			previewPlayer.setDataSource(previewBaseUrl
					+ productid + "&as=1");
			// Preparation runs in the background; playback starts only in onPrepared, which also
			// closes the buffering dialog.
			previewPlayer.prepareAsync();
			previewPlayer.setVolume(1.0f,1.0f);
			previewPlayer.setVolume(voiceProgress/100f, voiceProgress/100f);
			previewPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						public void onPrepared(MediaPlayer mp) {
							System.out.println("in onPreparedListener");
							progressDialogBuffering.cancel();
							mp.start();
						}
					});
			previewPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						// Returning true marks the error as handled, so the player does not go on
						// to report completion.
						public boolean onError(MediaPlayer mp, int what, int extra) {
							showPreviewProblem();
							return true;
						}
					});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			showPreviewProblem();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			showPreviewProblem();
		} catch (IOException e) {
			e.printStackTrace();
			showPreviewProblem();
		}
	}

	/**
	 * The alert cannot be dismissed without pressing OK, and OK finishes the activity.
	 */
	void showPreviewProblem() {
		progressDialogBuffering.cancel();
		new AlertDialog.Builder(PreviewScreen.this)
				.setMessage(getResources().getString(R.string.strConnectionProblem))
				.setPositiveButton(R.string.strOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setCancelable(false).create().show();
	}

	/**
	 * Scales by 10^places, rounds to the nearest long, then scales back, e.g. 3.14159 with 2
	 * places gives 314 / 100 = 3.14; a negative places throws.
	 */
	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops further update ticks from touching the released player.
		timer.cancel();
		previewPlayer.release();
	}

	public String getTime(int msec) {
		// Truncates to whole seconds and adds one, so 5000 ms shows "0:06" and 59999 ms becomes 60
		// seconds, shown as "1:00".
		int totalSeconds = (msec/1000)+1;
		System.out.println("total Seconds:" + totalSeconds);
		int min = totalSeconds / 60;
		int sec = totalSeconds % 60;
		System.out.println("min:" + min);
		System.out.println("sec:" + sec);
		String strSec = String.valueOf(sec);
		// Single-digit seconds are zero-padded so 65 seconds reads "1:05".
		if (strSec.length() == 1)
			return min + ":0" + sec;
		else
			return min + ":" + sec;
	}
}
