/*
 * Stand-in for the Facebook SDK's error: sign-in is not rebuilt; Util.parseJson throws this for
 * an answer of the backend stand-in that carries "error".
 */
package eu.gartato.android.facebook;

public class FacebookError extends Exception {

	public FacebookError(String message) {
		super(message);
	}
}
