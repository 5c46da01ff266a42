/*
 * Stand-in for the MailChimp library's merge fields: MailChimp is not rebuilt; it holds the fields
 * that ListMethods.listSubscribe sends along.
 */
package rsg.mailchimp.api.lists;

import java.util.LinkedHashMap;
import java.util.Map;

public class MergeFieldListUtil {
	Map<String, String> fields = new LinkedHashMap<String, String>();

	public void addEmail(String email) {
		fields.put("EMAIL", email);
	}
}
