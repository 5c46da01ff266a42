/*
 * Plain holder for one track's fields, with no checks. CustomParser fills every field except
 * downloadStatus, DatabaseHelper fills only identifier, title, desc and fileName, and
 * VoiceListAdapter reads title, price, fileName and downloadStatus.
 */
package eu.gartato.android.util;

/**
 * One audio track: a catalogue entry or a downloaded row of the database. downloadStatus is true
 * only for the rows of the downloads section.
 */
public class Item {
	private String identifier;
	private String title;
	private String desc;
	/**
	 * Text from the catalogue, and null for database rows; VoiceListAdapter parses it as a float.
	 */
	private String price;
	private String fileName;
	/**
	 * "" when the catalogue gave none, and null for database rows.
	 */
	private String md5hash;
	/**
	 * Defaults to false; neither CustomParser nor DatabaseHelper sets it.
	 */
	private boolean downloadStatus;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMd5hash() {
		return md5hash;
	}

	public void setMd5hash(String md5hash) {
		this.md5hash = md5hash;
	}

	public boolean isDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(boolean downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
}
