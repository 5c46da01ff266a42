/*
 * Stand-in for the MailChimp library's error: MailChimp is not rebuilt; ListMethods throws this
 * when the backend stand-in can't be reached or answers with a status other than 2xx.
 */
package rsg.mailchimp.api;

public class MailChimpApiException extends Exception {

	public MailChimpApiException(String message) {
		super(message);
	}
}
