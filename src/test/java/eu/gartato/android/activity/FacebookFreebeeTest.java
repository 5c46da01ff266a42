/*
 * Drives the Facebook freebee flow under Robolectric against a local BackendServer that is started
 * before each test and stopped after it. setUp seeds the "facebook-session" preferences with a
 * token and profile id 42, so the post needs no sign-in. The test walks from the information
 * screen to the freebee screen, then checks the recorded wall post, the free-mp3 dialog, the
 * FACEBOOKLIKE flag and the item the voice list unlocks. It then posts again from a freshly
 * started screen to show that the dialog comes only once.
 */
package eu.gartato.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;

import backend.BackendServer;
import eu.gartato.android.AppHost;
import eu.gartato.android.R;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.GartatoConfig;
import eu.gartato.android.helper.GlobalValues;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** A Facebook post from the information screen's freebee entry unlocks free item 2. */
@RunWith(RobolectricTestRunner.class)
public class FacebookFreebeeTest {

	@Before
	public void setUp() throws Exception {
		AppHost.prepareDevice();
		AppHost.startBackend();
		// Signed in before (the signed-out sign-in is ShareTest's).
		RuntimeEnvironment.getApplication().getSharedPreferences("facebook-session", 0).edit()
				.putString("access_token", "fb-token").putString("profile_id", "42").commit();
	}

	@After
	public void tearDown() {
		// Each test starts its own server in setUp, so stopping it here keeps one test's server
		// from outliving it.
		BackendServer.stop();
	}

	@Test
	public void postUnlocksItemTwoAndTheDialogLeadsToTheVoiceListOnce() {
		Activity info = AppHost.start(new Intent(GlobalValues.informationScreen)).get();
		info.findViewById(R.id.facebookFreebeeButton).performClick();
		// The information screen starts the freebee screen for a result with homePageRequestCode;
		// Robolectric only records that start, so the test launches the recorded intent itself.
		ShadowActivity.IntentForResult started = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(CommonHelper.homePageRequestCode, started.requestCode);
		Activity freebee = AppHost.start(started.intent).get();
		assertTrue(freebee instanceof FacebookFreebeeActivity);

		freebee.findViewById(R.id.postOnFacebookButton).performClick();
		// The graph path carries profile 42 from setUp, and the message must be the freebee
		// screen's own string.
		List<String> posts = ShareTest.waitForPosts(1);
		assertTrue(posts.toString(), posts.get(0).startsWith("POST /graph/42/feed ")
				&& posts.get(0).contains("message=" + freebee.getString(R.string.facebook_freebee_message)));
		final Activity posted = freebee;
		// The dialog appears only after the post's answer is handled, so the test polls for its
		// message. posted is a final copy because freebee is reassigned below and a lambda needs
		// an effectively final variable.
		AppHost.waitFor(() -> posted.getString(R.string.free_mp3_message).equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertTrue(new CommonHelper().getPreferenceVal(freebee, GartatoConfig.FACEBOOKLIKE));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling with no delay runs the work the click posted, so the voice-list start is recorded
		// before it is read.
		AppHost.idle(0);
		ShadowActivity.IntentForResult list = shadowOf(freebee).getNextStartedActivityForResult();
		assertEquals(GlobalValues.voiceListScreen, list.intent.getAction());
		// With only FACEBOOKLIKE set, SK003 shows while SK001 and SK002 stay out of the list.
		List<String> ids = UnlockSecretTest.voiceListIds();
		assertTrue(ids.toString(), ids.contains("SK003"));
		assertFalse(ids.toString(), ids.contains("SK001") || ids.contains("SK002"));

		// A later post from the screen opened by its action shows only the progress, no second dialog.
		ShadowAlertDialog.reset();
		// Because the dialogs were reset just before, a ProgressDialog as the latest dialog after
		// the second post means no free-mp3 dialog followed it.
		freebee = AppHost.start(new Intent(GlobalValues.facebookFreebeeScreen)).get();
		freebee.findViewById(R.id.postOnFacebookButton).performClick();
		// This counts both posts, the one from the first screen and this one.
		ShareTest.waitForPosts(2);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}
}
