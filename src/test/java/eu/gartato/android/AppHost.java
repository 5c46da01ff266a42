/*
 * Sets up the simulated device for the app's Robolectric tests. prepareDevice and startBackend run
 * before each test, start and launch bring screens up from their intents, and waitFor,
 * waitForNextActivity and idle alternate real sleeps with runs of the main looper so that worker
 * threads and the UI thread take turns. prepareDevice also puts the app's mutable statics back to
 * their defaults before each test.
 */
package eu.gartato.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;

import backend.BackendServer;
import eu.gartato.android.helper.CommonHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The device's part when Robolectric hosts the app: storage mounted, the system's permission
 * dialog answered "Allow", the media player's knowledge of each track, and the screens that the
 * app's intents name started the way the system starts them.
 */
public final class AppHost {
	private AppHost() {
	}

	/** Mounts storage, points the app's paths at it and clears what a previous run left. */
	public static void prepareDevice() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String sdcard = Environment.getExternalStorageDirectory().toString();
		// Rebuilt in the same shape as CommonHelper's own initializer, so the paths follow the
		// storage root Robolectric reports now rather than the one read at class load.
		CommonHelper.basePath = sdcard + "/" + CommonHelper.mediaFolder + "/" + CommonHelper.folderName
				+ CommonHelper.lang_code + "/audioFile/";
		CommonHelper.oldAppDataPath = sdcard + "/media/gartatoFiles/";
		CommonHelper.voiceJson = null;
		CommonHelper.checkDownloadStatusFearless = false;
		CommonHelper.homePageRequestCode = 3000;
		// Registers mediaInfo as the player's source of track lengths.
		ShadowMediaPlayer.setMediaInfoProvider(AppHost::mediaInfo);
	}

	/** Starts the backend stand-in afresh, with no posts recorded, where the app's settings point. */
	public static void startBackend() throws IOException {
		BackendServer.stop();
		BackendServer.start(8089);
	}

	/**
	 * What the device's player reads off a file: its length. A missing path answers a length of 0,
	 * as a device's player does after it fails to open the file; other sources can't be opened.
	 */
	static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
		try {
			// DataSource keeps its string in the private field dataSource; reading it gives back
			// the path or URL the app passed in.
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			String path = (String) field.get(source);
			File file = new File(path);
			// An absolute path that is not a file answers length 0; anything else, such as a URL,
			// answers null, meaning no info for that source.
			if (!file.isFile())
				return path.startsWith("/") ? new ShadowMediaPlayer.MediaInfo(0, 0) : null;
			return new ShadowMediaPlayer.MediaInfo(mp3Duration(file), 0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The length in ms of an MPEG-1 Layer III file: its frames times 1152 samples. */
	static int mp3Duration(File file) {
		// bitrates maps the header's bitrate index to kbps and rates maps its two sample-rate bits
		// to Hz; indexes 0 and 15 of the bitrate field are never looked up because the loop skips
		// them.
		int[] bitrates = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
		int[] rates = { 44100, 48000, 32000 };
		try (InputStream in = new FileInputStream(file)) {
			byte[] data = in.readAllBytes();
			long samples = 0;
			int rate = 44100;
			for (int i = 0; i + 4 <= data.length;) {
				int b1 = data[i + 1] & 0xff, b2 = data[i + 2] & 0xff;
				// A frame starts with 11 set sync bits, all of the first byte and the top three of
				// the second. A byte that fails this test, or a header with bitrate index 0 or 15,
				// is stepped over one byte at a time, which also walks through any leading tag
				// data.
				if ((data[i] & 0xff) != 0xff || (b1 & 0xe0) != 0xe0 || (b2 >> 4) == 0 || (b2 >> 4) == 15) {
					i++;
					continue;
				}
				rate = rates[(b2 >> 2) & 3];
				samples += 1152;
				// The frame length in bytes is 144000 × kbps ÷ rate plus the padding bit: at 128
				// kbps and 44100 Hz that is 18432000 ÷ 44100 = 417 bytes, or 418 when padded.
				i += 144000 * bitrates[b2 >> 4] / rate + ((b2 >> 1) & 1);
			}
			// The last frame's rate converts samples to ms: 100 frames give 115200 samples, and
			// 115200 × 1000 ÷ 44100 = 2612 ms. A file with no frames, or one that can't be read,
			// gives 0.
			return (int) (samples * 1000 / rate);
		} catch (IOException e) {
			return 0;
		}
	}

	/** Starts the screen that an intent names, as the system resolves it. */
	public static ActivityController<Activity> start(Intent intent) {
		Intent resolved = new Intent(intent);
		// An intent with no component is resolved the way the system would resolve it, taking the
		// first matching activity; with no match, get(0) throws.
		if (resolved.getComponent() == null) {
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).get(0);
			resolved.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {
			@SuppressWarnings("unchecked")
			Class<Activity> type = (Class<Activity>) Class.forName(resolved.getComponent().getClassName());
			// setup takes the screen through create, start, resume and becoming visible, as a
			// system launch would.
			return Robolectric.buildActivity(type, resolved).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Starts the launcher's activity, answers each permission request "Allow", lets the splash
	 * pass and returns the screen that it opens.
	 */
	public static ActivityController<Activity> launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<Activity> splash = start(launcher);
		ShadowActivity shadow = shadowOf(splash.get());
		ShadowActivity.PermissionsRequest request, answered = null;
		// Each pass answers one new request. The loop ends when nothing was asked or when the
		// latest request is the one already answered, so a screen that asks again after an answer
		// is served too.
		while ((request = shadow.getLastRequestedPermission()) != null && request != answered) {
			answered = request;
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
			// "Allow" grants the whole storage group, reading and writing alike.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// The pause and resume around the answer mirror the system dialog covering the screen
			// while it is up.
			splash.pause();
			int[] results = new int[request.requestedPermissions.length];
			java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
			// The result carries the names and grant codes under the framework's own extras, and
			// dispatching it under the "@android:requestPermissions:" who string routes it to the
			// screen's permission callback.
			Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
					.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
			shadow.internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, answer);
			splash.resume();
		}
		// The splash gets up to 10 s to move on.
		Intent next = waitForNextActivity(splash.get(), 10000);
		return start(next);
	}

	/** Runs the main looper until the activity starts another screen. */
	public static Intent waitForNextActivity(Activity activity, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		Intent next;
		// The system's permission dialog is the host's part, not a screen of the app.
		while ((next = shadowOf(activity).getNextStartedActivity()) == null
				|| PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no screen was started by " + activity);
			// The sleep lets the splash's threads and timers advance before the looper runs what
			// they posted.
			idle(50);
		}
		return next;
	}

	/** Runs the main looper until what the app's threads bring about has come true. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			// The 10 s limit fails the test through the assertion, not by returning.
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(50);
		}
	}

	/** Lets background threads work for a while, then runs what they posted to the main looper. */
	public static void idle(long ms) {
		try {
			// Worker threads run in real time during the sleep; the looper run that follows then
			// executes whatever they posted to the main thread.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
