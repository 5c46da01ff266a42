/*
 * Stand-in for the MailChimp library's list calls: MailChimp is not rebuilt; listSubscribe posts
 * the subscription form-encoded to the backend stand-in at CommonHelper.serverUrl +
 * "mailchimp/listSubscribe", which records it.
 */
package rsg.mailchimp.api.lists;

import eu.gartato.android.helper.CommonHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import rsg.mailchimp.api.MailChimpApiException;

public class ListMethods {
	private String apiKey;

	public ListMethods(String apiKey) {
		this.apiKey = apiKey;
	}

	/** Sends apikey, id, email_address and each merge field as merge_vars[NAME]. */
	public void listSubscribe(String listId, String emailAddress, MergeFieldListUtil mergeFields) throws MailChimpApiException {
		try {
			StringBuilder form = new StringBuilder();
			addField(form, "apikey", apiKey);
			addField(form, "id", listId);
			addField(form, "email_address", emailAddress);
			if (mergeFields != null) {
				for (Map.Entry<String, String> field : mergeFields.fields.entrySet())
					addField(form, "merge_vars[" + field.getKey() + "]", field.getValue());
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(CommonHelper.serverUrl + "mailchimp/listSubscribe").openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			connection.disconnect();
			if (status / 100 != 2)
				throw new MailChimpApiException("listSubscribe answered HTTP " + status);
		} catch (IOException e) {
			throw new MailChimpApiException("listSubscribe failed: " + e);
		}
	}

	private void addField(StringBuilder form, String key, String value) throws IOException {
		if (form.length() > 0)
			form.append('&');
		form.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
	}
}
