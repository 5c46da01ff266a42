/*
 * Exercises the share screen under Robolectric against a local BackendServer that records each
 * POST as one line holding the method, path and body. openShare reaches the screen through home's
 * share button, the way a user does. waitForPosts runs the main looper until enough posts are
 * recorded, so the tests can compare exact post lines. Signed-in cases seed the Twitter OAuth
 * token and secret in the default preferences and the Facebook session in "facebook-session";
 * signed-out cases leave both empty and follow the sign-in path. FacebookFreebeeTest reuses
 * waitForPosts.
 */
package eu.gartato.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import backend.BackendServer;
import eu.gartato.android.AppHost;
import eu.gartato.android.R;
import eu.gartato.android.twitter.PrepareRequestTwitterActivity;
import eu.gartato.android.twitter.TwitterUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import oauth.signpost.OAuth;

/** Sharing a text on Twitter or Facebook from the share screen that home's share button opens. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	/** The typed text plus the fixed link, as the backend stand-in records it (a newline as \n). */
	static final String TWEET = "POST /statuses/update.xml status=Calm at last\\nhttps://share.example/";

	@Before
	public void setUp() throws Exception {
		AppHost.prepareDevice();
		AppHost.startBackend();
	}

	@After
	public void tearDown() {
		BackendServer.stop();
	}

	/** Home's share button opens the share screen, as the user reaches it. */
	static Activity openShare() {
		Activity home = AppHost.launch().get();
		home.findViewById(R.id.imageViewShareButton).performClick();
		// waitForNextActivity gives home up to 5000 ms to start the next screen; Robolectric only
		// records that start, so AppHost.start launches it.
		Activity share = AppHost.start(AppHost.waitForNextActivity(home, 5000)).get();
		assertTrue(share instanceof ShareScreenActivity);
		return share;
	}

	/** Runs the main looper until the backend stand-in has recorded that many posts. */
	static List<String> waitForPosts(int count) {
		// The deadline is 10 s of wall-clock time. If the posts never arrive, the loop ends and
		// the caller's get or equality check fails instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (BackendServer.getPosts().size() < count && System.currentTimeMillis() < end)
			AppHost.idle(50);
		// The extra 200 ms lets the app handle the server's answer before the caller asserts on
		// toasts or dialogs.
		AppHost.idle(200);
		return BackendServer.getPosts();
	}

	static SharedPreferences facebookSession() {
		// Mode 0 is MODE_PRIVATE; this is the same file that FacebookFreebeeTest seeds before
		// posting.
		return RuntimeEnvironment.getApplication().getSharedPreferences("facebook-session", 0);
	}

	@Test
	public void signedInTweetAndWallPostReachTheBackend() {
		// A stored OAuth token and secret count as signed in to Twitter, so the tweet goes out
		// with no sign-in screen.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(OAuth.OAUTH_TOKEN, "token").putString(OAuth.OAUTH_TOKEN_SECRET, "secret").commit();
		facebookSession().edit().putString("access_token", "fb-token").putString("profile_id", "42").commit();
		Activity share = openShare();
		((EditText) share.findViewById(R.id.shareEditText)).setText("Calm at last");

		share.findViewById(R.id.twitterButton).performClick();
		assertEquals(TWEET, waitForPosts(1).get(0));
		AppHost.waitFor(() -> share.getString(R.string.twitter_update).equals(ShadowToast.getTextOfLatestToast()));
		// A signed-in tweet starts no other screen.
		assertNull(shadowOf(share).getNextStartedActivity());

		share.findViewById(R.id.facebookButton).performClick();
		// The wall post is the second recorded post, after the tweet.
		String post = waitForPosts(2).get(1);
		assertTrue(post, post.startsWith("POST /graph/42/feed "));
		// The post carries the typed text, the app's fixed link and the stored access token.
		assertTrue(post, post.contains("message=Calm at last") && post.contains("link=http://localhost:8089/book.html")
				&& post.contains("access_token=fb-token"));
		AppHost.waitFor(() -> share.getString(R.string.facebook_update_success_msg).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void blankTextIsRefusedWithADialog() {
		Activity share = openShare();
		((EditText) share.findViewById(R.id.shareEditText)).setText("   ");
		// The text is only spaces, so both buttons refuse it with the fill-the-field dialog.
		share.findViewById(R.id.twitterButton).performClick();
		share.findViewById(R.id.facebookButton).performClick();
		AppHost.idle(500);

		assertEquals(share.getString(R.string.please_fill_the_field),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// After idling, nothing has been posted and no screen has started.
		assertTrue(BackendServer.getPosts().isEmpty());
		assertNull(shadowOf(share).getNextStartedActivity());
	}

	@Test
	public void signedOutTweetSignsInThenSends() {
		Activity share = openShare();
		((EditText) share.findViewById(R.id.shareEditText)).setText("Calm at last");
		share.findViewById(R.id.twitterButton).performClick();

		// The latest screen started for a result; home's own start of this screen comes before it.
		AppHost.waitFor(() -> shadowOf(share).peekNextStartedActivityForResult().requestCode == 10);
		ShadowActivity.IntentForResult started = shadowOf(share).getNextStartedActivityForResult();
		Intent signIn = started.intent;
		assertEquals(PrepareRequestTwitterActivity.class.getName(), signIn.getComponent().getClassName());
		// Sign-in receives the typed text with a newline and the link appended; TWEET holds the
		// same text with the newline escaped.
		assertEquals("Calm at last\nhttps://share.example/", signIn.getStringExtra("tweet_msg"));
		assertTrue(BackendServer.getPosts().isEmpty());

		// Starting the sign-in activity sends the tweet itself and stores the Twitter credentials
		// before it finishes.
		ActivityController<Activity> twitter = AppHost.start(signIn);
		assertEquals(TWEET, waitForPosts(1).get(0));
		AppHost.waitFor(twitter.get()::isFinishing);
		assertTrue(TwitterUtils.isAuthenticated(PreferenceManager.getDefaultSharedPreferences(share)));
		// Its result code is then handed back to the share screen, which must stay open.
		shadowOf(share).receiveResult(signIn, shadowOf(twitter.get()).getResultCode(), null);
		assertFalse(share.isFinishing());
	}

	@Test
	public void signedOutWallPostSignsInStoresTheProfileThenPosts() {
		Activity share = openShare();
		((EditText) share.findViewById(R.id.shareEditText)).setText("Calm at last");
		share.findViewById(R.id.facebookButton).performClick();

		String post = waitForPosts(1).get(0);
		// With no stored session, sign-in supplies profile 100001, and the post goes to that
		// profile's feed.
		assertTrue(post, post.startsWith("POST /graph/100001/feed ") && post.contains("message=Calm at last"));
		// The profile id and name from sign-in are stored in facebook-session for later posts.
		assertEquals("100001", facebookSession().getString("profile_id", null));
		assertEquals("Local User", facebookSession().getString("name", null));
		AppHost.waitFor(() -> share.getString(R.string.facebook_update_success_msg).equals(ShadowToast.getTextOfLatestToast()));
	}
}
