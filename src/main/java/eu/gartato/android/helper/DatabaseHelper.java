/*
 * Stores downloaded tracks in one SQLite table and maps rows back to Items. The constructor opens
 * the writable database, which runs onCreate on first use, and every read goes through fetchItems,
 * which orders by _id so rows come back in insertion order. Nothing enforces one row per
 * identifier, so callers check exists before inserting, as DownloadAudioFile does. closeDatabase
 * closes the database this helper holds, so later calls on the same helper fail.
 */
package eu.gartato.android.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import eu.gartato.android.util.Item;

import java.io.File;
import java.util.ArrayList;

/**
 * The downloaded tracks, one row per identifier, in the database GlobalValues.databaseName. Each
 * helper opens the database when built; closeDatabase closes it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TABLE = "hypnos";
	private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, identifier TEXT, title TEXT, description TEXT,"
			+ " type TEXT, fileName TEXT, downloadStatus INTEGER, deleteStatus INTEGER, purchaseStatus INTEGER)";
	private SQLiteDatabase database;

	public DatabaseHelper(Context context) {
		super(context, GlobalValues.databaseName, null, 1);
		// Opening here means that building a helper touches disk; DownloadAudioFile builds one on
		// its worker thread.
		database = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void createHypnosTable() {
		// IF NOT EXISTS makes repeated calls harmless.
		database.execSQL(CREATE_TABLE);
	}

	public boolean exists(String identifier) {
		// Any row with that identifier counts, whatever its type.
		return checkDownloadedMp3Fromdatabase(identifier) == 1;
	}

	/** The three numbers are stored as given; the free tracks pass 1, 0, 1. */
	public void inserGartatoFreeAudioData(String identifier, String title, String desc, String type,
			String fileName, long downloadStatus, long deleteStatus, long purchaseStatus) {
		ContentValues values = new ContentValues();
		values.put("identifier", identifier);
		values.put("title", title);
		values.put("description", desc);
		values.put("type", type);
		values.put("fileName", fileName);
		values.put("downloadStatus", downloadStatus);
		values.put("deleteStatus", deleteStatus);
		values.put("purchaseStatus", purchaseStatus);
		// The table has no uniqueness on identifier, so a second insert adds a duplicate row; the
		// row id that insert returns is not read.
		database.insert(TABLE, null, values);
	}

	/** The voice rows in the order they were inserted. */
	public ArrayList<Item> fetchMp3Data() {
		return fetchItems("type = ?", new String[] { "Voice" });
	}

	/** The mood rows in the order they were inserted. */
	public ArrayList<Item> fetchMoodAudioData() {
		return fetchItems("type = ?", new String[] { "Mood" });
	}

	/** The voice row of that file, or null when there is none. */
	public Item fetchDownloadedMp3Data(String fileName) {
		ArrayList<Item> items = fetchItems("type = ? AND fileName = ?", new String[] { "Voice", fileName });
		// When a file has duplicate rows, the earliest one by _id is returned.
		return items.isEmpty() ? null : items.get(0);
	}

	/** The mood row of that file, or null when there is none. */
	public Item fetchDownloadedMoodData(String fileName) {
		ArrayList<Item> items = fetchItems("type = ? AND fileName = ?", new String[] { "Mood", fileName });
		return items.isEmpty() ? null : items.get(0);
	}

	/** 1 when a row with this identifier exists, else 0. */
	public int checkDownloadedMp3Fromdatabase(String identifier) {
		Cursor cursor = database.query(TABLE, new String[] { "identifier" }, "identifier = ?",
				new String[] { identifier }, null, null, null);
		// Only whether a row exists matters, not how many.
		int found = cursor.getCount() > 0 ? 1 : 0;
		cursor.close();
		return found;
	}

	/** 1 when the row's file is gone from CommonHelper.basePath, else 0. */
	public int checkVoiceDeleteAudioFile(String identifier) {
		// Type is not filtered and the first row's file decides. No row at all gives 0, the same
		// answer as a file that is present; a row naming "a.mp3" with no basePath + "a.mp3" on
		// disk gives 1.
		ArrayList<Item> items = fetchItems("identifier = ?", new String[] { identifier });
		if (!items.isEmpty() && !new File(CommonHelper.basePath + items.get(0).getFileName()).exists())
			return 1;
		return 0;
	}

	public void deleteMp3FromDatabase(String identifier) {
		// Every row with the identifier is removed, duplicates included; the file on disk is left
		// alone.
		database.delete(TABLE, "identifier = ?", new String[] { identifier });
	}

	public void closeDatabase() {
		close();
	}

	private ArrayList<Item> fetchItems(String selection, String[] selectionArgs) {
		ArrayList<Item> items = new ArrayList<Item>();
		// Only four columns are read, so the returned Items keep price and md5hash null and
		// downloadStatus false.
		Cursor cursor = database.query(TABLE, new String[] { "identifier", "title", "description", "fileName" },
				selection, selectionArgs, null, null, "_id");
		// The cursor starts before the first row, so the loop reads from row one, and an empty
		// result gives an empty list.
		while (cursor.moveToNext()) {
			Item item = new Item();
			item.setIdentifier(cursor.getString(0));
			item.setTitle(cursor.getString(1));
			item.setDesc(cursor.getString(2));
			item.setFileName(cursor.getString(3));
			items.add(item);
		}
		cursor.close();
		return items;
	}
}
