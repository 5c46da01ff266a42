/*
 * Robolectric tests for the SignUpNewsLetter screen, started directly by its class in setUp once
 * the device is prepared and the backend runs. submit types an address and presses the submit
 * button; the tests then wait with DetailsScreenTest's waitForPost and waitForDialog for the
 * posted form or a message dialog, and check the screen's dialog and whether the screen finishes.
 */
package eu.gartato.android;

import static eu.gartato.android.DetailsScreenTest.waitForDialog;
import static eu.gartato.android.DetailsScreenTest.waitForPost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older newsletter sign-up screen. */
@RunWith(RobolectricTestRunner.class)
public class NewsletterTest {
	Activity signUp;

	@Before
	public void setUp() throws Exception {
		AppHost.prepareDevice();
		AppHost.startBackend();
		signUp = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), SignUpNewsLetter.class)).get();
	}

	void submit(String email) {
		((EditText) signUp.findViewById(R.id.txtEmail)).setText(email);
		signUp.findViewById(R.id.btnSubmit).performClick();
	}

	@Test
	public void signUpPostsTheFormToTheNewsletterSettingAndCloses() {
		submit("reader@example.com");
		// The form body carries fixed form fields plus the typed mail; waitForPost(1) waits for
		// the first recorded post.
		assertEquals("POST /newsletter.php action=subscribe&form_build_id=form-b2b57ee1a2b150b12998e97d9ad3409e"
				+ "&form_id=simplenews_block_form_197&mail=reader@example.com&op=Save", waitForPost(1));
		AppHost.waitFor(signUp::isFinishing);
	}

	@Test
	public void submitReturnsBeforeTheServerAnswers() {
		submit("reader@example.com");
		// The screen's dialog is still showing right after the click, so the post goes on in the
		// background.
		assertTrue(((SignUpNewsLetter) signUp).dialog.isShowing());
		AppHost.waitFor(signUp::isFinishing);
	}

	@Test
	public void aFailedSubmitShowsTheProblemAndStays() {
		// With the backend stopped the post fails, and the screen must close its dialog and stay
		// open.
		BackendServer.stop();
		submit("reader@example.com");
		waitForDialog(signUp.getString(R.string.strConnectionProblem));
		assertFalse(((SignUpNewsLetter) signUp).dialog.isShowing());
		assertFalse(signUp.isFinishing());
	}

	@Test
	public void emptyAndInvalidEmailsAreRefused() {
		submit("");
		waitForDialog(signUp.getString(R.string.strEnterEmailAddress));
		submit("reader@");
		waitForDialog(signUp.getString(R.string.strEnterValidEmailAddress));
		// Idling gives any background post time to arrive before checking that none was made.
		AppHost.idle(300);
		assertEquals(0, BackendServer.getPosts().size());
		assertFalse(signUp.isFinishing());
	}
}
