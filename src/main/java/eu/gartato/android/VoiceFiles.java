/*
 * Holds one voice record from a parsed catalogue. Its fields are set once from the constructor
 * arguments, and price is the value parsed from text.
 */
package eu.gartato.android;

public class VoiceFiles {
	String identifier, title, description, category, filename, md5Hash;
	float price;
	
	public VoiceFiles(String identifier, String title, String description, float price, String category, String filename, String md5Hash) {
		this.identifier = identifier;
		this.title = title;
		this.description = description;
		this.price = price;
		this.category = category;
		this.filename = filename;
		this.md5Hash = md5Hash;
	}	
}
