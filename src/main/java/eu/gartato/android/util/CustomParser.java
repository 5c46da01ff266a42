/*
 * Turns the catalogue JSON into VoiceData objects, voice first and mood second, each holding an
 * array of categories that hold arrays of Items. parseCatalogue walks one top-level array and
 * throws at the first missing required field; parseJsonData catches that and returns what it has.
 */
package eu.gartato.android.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the catalogue JSON: {"voice": [category...], "mood": [category...]}, where a category is
 * {"name": "...", "items": [item...]} and an item is {"identifier", "title", "desc", "price",
 * "fileName"} with an optional "md5hash".
 */
public class CustomParser {

	/**
	 * Index 0 holds the voice catalogue and index 1 the mood catalogue. A malformed JSON stops the
	 * parse and returns the catalogues read so far.
	 */
	public static ArrayList<VoiceData> parseJsonData(String json) {
		ArrayList<VoiceData> arrVoiceData = new ArrayList<VoiceData>();
		try {
			JSONObject root = new JSONObject(json);
			// If "voice" parses but "mood" fails, the result has a single element, and a failure
			// in "voice" leaves it empty, so callers check the size before reading index 1.
			arrVoiceData.add(parseCatalogue(root.getJSONArray("voice")));
			arrVoiceData.add(parseCatalogue(root.getJSONArray("mood")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arrVoiceData;
	}

	private static VoiceData parseCatalogue(JSONArray categories) throws JSONException {
		VoiceData voiceData = new VoiceData();
		// Arrays are sized from the JSON, so an empty "items" gives a zero-length array rather
		// than null.
		voiceData.catgory = new Voice[categories.length()];
		for (int i = 0; i < categories.length(); i++) {
			JSONObject category = categories.getJSONObject(i);
			Voice voice = new Voice();
			voice.setName(category.getString("name"));
			JSONArray items = category.getJSONArray("items");
			voice.item = new Item[items.length()];
			for (int j = 0; j < items.length(); j++) {
				JSONObject entry = items.getJSONObject(j);
				Item item = new Item();
				item.setIdentifier(entry.getString("identifier"));
				item.setTitle(entry.getString("title"));
				item.setDesc(entry.getString("desc"));
				// The price stays text such as "1.99" or "0"; VoiceListAdapter parses it when it
				// shows the row.
				item.setPrice(entry.getString("price"));
				item.setFileName(entry.getString("fileName"));
				// optString answers "" when md5hash is absent, so a parsed item's md5hash is never
				// null.
				item.setMd5hash(entry.optString("md5hash", ""));
				voice.item[j] = item;
			}
			voiceData.catgory[i] = voice;
		}
		return voiceData;
	}
}
