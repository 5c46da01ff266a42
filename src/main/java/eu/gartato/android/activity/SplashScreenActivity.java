/*
 * Shows a full-screen splash, secures external storage read and write permissions, creates the
 * app's media folders, then opens the home screen. onResume calls requestPermission, which either
 * asks the system for a missing permission or, once both are held, runs createFolderOnSDCard and
 * startActivity. The permission callbacks chain the two requests in either order and fall back to
 * a dialog that restarts the check. startActivity's timer thread posts to handlerSplash, which
 * opens the home screen, copies old audio files on first run only, and finishes. The
 * permissionAccepted flag is shared by these paths so that folder setup and the timer run once.
 */
package eu.gartato.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import eu.gartato.android.R;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GlobalValues;
import eu.gartato.android.helper.GartatoConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * @SplashScreenActivity used to show the splash page and check the folder under
 *                       sdcard
 * 
 */
public class SplashScreenActivity extends Activity {
	/**
	 * Splash length in milliseconds, counted in 100 ms ticks by the timer thread.
	 */
	long splashDuration = 1000;
	/**
	 * While true the timer keeps sleeping but stops adding ticks, so the splash lasts longer.
	 */
	boolean boolPaused = false;
	/**
	 * Cleared by onKeyDown so the timer loop exits on its next check.
	 */
	boolean boolSplashActive = true;
	ProgressBar progressBarSplash = null;
	boolean isErrorOccured = false;
	CommonHelper commonHelper = new CommonHelper();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_splash_screen);
	}

	@Override
	protected void onResume() {
		super.onResume();

		requestPermission(this);

	}

	private void startActivity() {
		// A grant answered in onRequestPermissionsResult is followed by onResume, which must not
		// start a second timer.
		permissionAccepted = true;

		Thread splashTimer = new Thread() {
			public void run() {
				try {
					long ms = 0;
					// The loop ends once ms passes splashDuration. With 1000 that is 1100 after
					// eleven unpaused ticks, so the splash takes about 1.1 s.
					while (boolSplashActive && ms <= splashDuration) {
						sleep(100);
						if (!boolPaused)
							ms = ms + 100;
					}
				} catch (Exception e) {
					Log.e("Exception from Splash ", e.toString());
				}
				// Sent even after an exception, so the home screen still opens. handlerSplash was
				// created with the activity on the main thread, so its work runs there, not on
				// this thread.
				handlerSplash.sendEmptyMessage(0);
			}
		};
		splashTimer.start();
	}

	public static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 3;
	public static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 4;

	private boolean isPermissionsAccepted() {
		return commonHelper.isExternalStorageWritable();
	}

	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		// Read was answered first. If write is still missing it is requested next, and that answer
		// arrives in the WRITE case below. When both are granted, setup runs directly.
		case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// read permission granted, the write permission is still needed
				if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
					requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
				else {
					createFolderOnSDCard();
					startActivity();
				}
			} else {

				// permission denied, ask again from the dialog
				showErrorDialog(this, "Until you grant the permission, we cannot post you tweet");
			}
			return;
		}
		// Mirror of the READ case. Whichever permission is answered last triggers the folder setup
		// and the timer.
		case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// write permission granted, the read permission is still needed
				if (this.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
				} else {
					createFolderOnSDCard();
					startActivity();
				}
			} else {

				// permission denied, ask again from the dialog
				showErrorDialog(this, "Until you grant the permission, we cannot post your tweet");
			}
			return;
		}
		}
	}

	/**
	 * Set once folder setup and the timer have started, so repeated resumes
	 * do not start them again.
	 */
	boolean permissionAccepted = false;

	/**
	 * Runs on every resume. On Android M and later, read is requested before write, and each
	 * request ends this call, with the answer handled in onRequestPermissionsResult. On older
	 * versions, permissions come from the install, so setup runs at once.
	 */
	@SuppressLint("NewApi")
	private void requestPermission(final Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
			} else if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			} else {
				// Both permissions are granted but storage may not be writable yet. In that case
				// write is requested again, and the flag is held for 500 ms so a resume in that
				// window cannot send a second request.
				if (isPermissionsAccepted()) {
					if (!permissionAccepted) {
						permissionAccepted = true;
						createFolderOnSDCard();
						startActivity();
					}
				} else {
					if (!permissionAccepted) {
						permissionAccepted = true;
						activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
						// allow another request after a short delay
						new Handler().postDelayed(new Runnable() {
							public void run() {
								permissionAccepted = false;
							}
						}, 500);
					}

				}

			}
		} else {
			// Before Android M the flag alone stops a repeated resume from creating folders and
			// starting another timer.
			if (!permissionAccepted) {
				permissionAccepted = true;
				createFolderOnSDCard();
				startActivity();
			}
		}

	}

	@SuppressLint("NewApi")
	private boolean isWriteExternalPermissionGranted(Activity activity) {
		if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
		}
		return true;
	}

	@SuppressLint("NewApi")
	private boolean isReadExternalPermissionGranted(Activity activity) {
		if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * The dialog cannot be cancelled, so the user must press OK. That re-runs requestPermission,
	 * which asks again for whichever permission is still missing.
	 */
	public void showErrorDialog(Context context, String message) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
		builderSingle.setCancelable(false);
		builderSingle.setMessage(message);

		builderSingle.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				requestPermission(SplashScreenActivity.this);
			}
		});
		builderSingle.show();
	}

	/* Activity moves from Splash to Main Screen */
	@SuppressWarnings("deprecation")
	private Handler handlerSplash = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The home screen is opened through an intent action taken from GlobalValues.
			startActivity(new Intent(GlobalValues.homeScreen));
			// "Done" is saved before copying, so the copy is tried at most once, even if it fails
			// part way.
			if (commonHelper.getOldAppBackUpPreferenceVal(SplashScreenActivity.this, GartatoConfig.OLDAPPDATABACKUP).equals("NA")) {
				commonHelper.storeOldAppBackUpIntoSharedPreference(SplashScreenActivity.this, GartatoConfig.OLDAPPDATABACKUP, "Done");
				copyAudioFile();
			}
			finish();
		}
	};

	/** Any key press ends the splash early. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true for every key, so the key is reported as consumed after the splash is told
		// to stop.
		super.onKeyDown(keyCode, event);
		boolSplashActive = false;
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/* OnDestroy we need to unbound all drawables from memory */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(CommonHelper.nameSpace, "***************More app Destroy****************");
		commonHelper.unbindDrawables(findViewById(R.id.splashMainCotainer));
		System.gc();

	}

	/*************************
	 * This methods is used to copy the mp3 files of the old app data folder
	 * to the base path
	 ******************************/

	private void copyAudioFile() {

		// Copies each listed file from oldAppDataPath to basePath, skipping names that already
		// exist under basePath. An empty or null list does nothing.
		List<String> mp3List = commonHelper.getMp3FileFromSdcard();

		if (mp3List != null && mp3List.size() > 0) {
			for (int count = 0; count < mp3List.size(); count++) {

				File path = new File(CommonHelper.basePath + mp3List.get(count));
				if (!path.exists()) {

					InputStream audioStreamIn = null;
					OutputStream audioStreamOut = null;
					try {
						audioStreamIn = new FileInputStream(CommonHelper.oldAppDataPath + mp3List.get(count));

						// free.mp3 is stored under a new name
						String newFile = null;
						if (mp3List.get(count).equals("free.mp3"))
							newFile = "morejoy_fearless.mp3";
						else
							newFile = mp3List.get(count);

						audioStreamOut = new FileOutputStream(CommonHelper.basePath + newFile);
						byte[] buffer = new byte[1024];
						int read;
						// read returns -1 at end of stream. Each pass writes only the bytes just
						// read, up to 1024.
						while ((read = audioStreamIn.read(buffer)) != -1) {
							audioStreamOut.write(buffer, 0, read);
						}
					} catch (Exception e) {
						Log.e("copy clipart ERROR", e.toString());
						e.printStackTrace();
					} finally {

						// Both streams are closed even when the copy failed. Errors from closing
						// are ignored.
						try {
							if (audioStreamIn != null)
								audioStreamIn.close();
							if (audioStreamOut != null) {
								audioStreamOut.flush();
								audioStreamOut.close();
							}
						} catch (Exception ex) {

						}

					}

				}
			}

		}

	}

	/*************************
	 * This method is used to create, if the folder is not available in your
	 * sdcard
	 ******************************/
	public void createFolderOnSDCard() {
		// folder path
		String path1 = Environment.getExternalStorageDirectory() + "/" + CommonHelper.mediaFolder;
		// subfolder path
		String path2 = Environment.getExternalStorageDirectory() + "/" + CommonHelper.mediaFolder + "/" + CommonHelper.folderName
				+ CommonHelper.lang_code;

		try {
			// Nothing is created when storage is not writable. mkdir makes only one level, so the
			// parent folders must be created first, in this order: media folder, then language
			// subfolder, then audioFile.
			if (commonHelper.isExternalStorageWritable()) {
				File directory = new File(path1);
				if (!directory.exists()) {
					directory.mkdir();
				}
				File destPath = new File(path2);
				if (!destPath.exists()) {
					destPath.mkdir();
				}
				File audioFolder = new File(path2 + "/audioFile");
				if (!audioFolder.exists()) {
					audioFolder.mkdir();
				}
			}
		} catch (Exception exception) {
			System.out.println(exception);
		}
	}
}
