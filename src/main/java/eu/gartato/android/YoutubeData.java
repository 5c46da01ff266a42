/*
 * Holds one video's title, player URL and thumbnail URL, as filled in by YoutubeParser.
 */
package eu.gartato.android;

public class YoutubeData {

	String title;
	String videoURL;
	String iconURL;

	public YoutubeData(String t, String vURL, String iURL) {
		title = t;
		videoURL = vURL;
		iconURL = iURL;
	}
}
