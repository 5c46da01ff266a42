/*
 * Runs one track download in three steps. On the calling thread it sets the shared "downloading"
 * flag and shows a blocking progress dialog; a worker thread then fetches the file and adds a
 * database row; finally a runnable posted back to the UI thread dismisses the dialog, clears the
 * flag and updates the screen. The dialog lives in a field, so one instance handles one download
 * at a time.
 */
package eu.gartato.android.util;

import android.app.Activity;
import android.app.ProgressDialog;

import eu.gartato.android.R;
import eu.gartato.android.activity.HomeScreenActivity;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.DatabaseHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one track from the server into CommonHelper.basePath and records it in the database.
 * The "downloading" preference is "1" while it runs and "0" afterwards.
 */
public class DownloadAudioFile {
	private Activity activity;
	private CommonHelper commonHelper = new CommonHelper();
	private ProgressDialog pDialog;

	public DownloadAudioFile(Activity activity) {
		this.activity = activity;
	}

	/**
	 * type is "Voice" or "Mood". With closeScreen the calling activity finishes with RESULT_OK
	 * once the track is in place; on home the player of that track is rebuilt instead.
	 */
	public void downloadMp3FileFromServer(final String identifier, final String fileName, final String title,
			final String type, final boolean closeScreen) {
		// The flag is stored under key "downloading" in CommonHelper's shared store, written
		// through the current-audio setter.
		commonHelper.storeCurrentAudioOnSharedPreference(activity, "downloading", "1");
		pDialog = new ProgressDialog(activity);
		pDialog.setMessage(activity.getString(R.string.please_wait_message));
		pDialog.setIndeterminate(true);
		// Not cancelable, so the screen stays blocked until the UI runnable dismisses the dialog.
		pDialog.setCancelable(false);
		pDialog.show();
		// The URL is the resource prefix with the identifier appended; fileName only decides the
		// local path.
		final String fileUrl = activity.getString(R.string.newFileDownloadURL) + identifier;
		new Thread() {
			@Override
			public void run() {
				// Network, file and database work all stay off the UI thread.
				final boolean downloaded = downloadFile(fileUrl, CommonHelper.basePath + fileName);
				if (downloaded) {
					DatabaseHelper databaseHelper = new DatabaseHelper(activity);
					// Skipping a known identifier avoids duplicate rows, which the table allows,
					// so downloading a recorded track again only rewrites its file. The
					// description column receives the title, and 1, 0, 1 fill downloadStatus,
					// deleteStatus and purchaseStatus.
					if (!databaseHelper.exists(identifier))
						databaseHelper.inserGartatoFreeAudioData(identifier, title, title, type, fileName, 1, 0, 1);
					databaseHelper.closeDatabase();
				}
				// Dialogs, views and activity results are touched only on the UI thread, hence the
				// post.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						pDialog.dismiss();
						// Cleared on both outcomes, so a failed download does not leave the flag
						// at "1".
						commonHelper.storeCurrentAudioOnSharedPreference(activity, "downloading", "0");
						if (!downloaded) {
							commonHelper.showDialog(activity);
							return;
						}
						if (activity instanceof HomeScreenActivity) {
							HomeScreenActivity home = (HomeScreenActivity) activity;
							// When isDownloadingAudioMood is true, the main player and its timer
							// are rebuilt; otherwise only the mood player is.
							if (home.isDownloadingAudioMood) {
								home.initPlayer();
								home.setAudioTimer();
							} else {
								home.initMoodPlayer();
							}
						}
						// A failure never gets here, because the failure branch has already
						// returned.
						if (closeScreen) {
							activity.setResult(Activity.RESULT_OK);
							activity.finish();
						}
					}
				});
			}
		}.start();
	}

	/** Writes the body of fileUrl to path; a failed download leaves no file behind. */
	private boolean downloadFile(String fileUrl, String path) {
		File file = new File(path);
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(fileUrl).openConnection();
			connection.setReadTimeout(50000);
			// A non-200 answer returns before the output file is opened, so no file is created and
			// an existing one is left as it was.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			InputStream in = connection.getInputStream();
			// Fails when the basePath folder does not exist; the catch then reports false.
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes any partial file left by a broken transfer.
			file.delete();
			return false;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
