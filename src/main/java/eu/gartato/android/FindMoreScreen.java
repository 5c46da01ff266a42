/*
 * Downloads the catalogue XML on a background thread and has TestParser fill its static voiceFiles
 * and moodFiles lists from the voice and mood sections. When the thread is done it always messages
 * catalogueHandler, which runs on the main thread, dismisses the progress dialog, and then either
 * fills the list or shows a connection error that closes the screen. Tapping a row passes that
 * row's mode and title to DetailsScreen. A finished download there closes this screen in turn.
 */
package eu.gartato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import eu.gartato.android.helper.ApiCalls;
import eu.gartato.android.helper.GlobalValues;

/**
 * Lists the catalogue that TestParser parses and opens DetailsScreen for the tapped title. The
 * catalogue XML holds the voices in <voice><result>...</result></voice> and the moods in
 * <mood><result>...</result></mood>. A "Title" extra of "Voice" lists only voices, any other
 * value only moods, and none lists both.
 */
public class FindMoreScreen extends Activity {
	ListView listViewFindMore;
	ProgressDialog progressDialog;
	String strTitle;
	boolean loaded;
	// The mode ("voice" or "mood") of each listed title, in list order.
	ArrayList<String> arrModes = new ArrayList<String>();
	/**
	 * Titles shown in the list, kept index-aligned with arrModes so a tapped position finds both.
	 */
	ArrayList<String> arrTitles = new ArrayList<String>();
	GlobalValues globalObj;

	/**
	 * Created on the main thread during construction, so handleMessage runs there, where views and
	 * dialogs may be touched.
	 */
	Handler catalogueHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			if (loaded) {
				showCatalogue();
			} else {
				new AlertDialog.Builder(FindMoreScreen.this)
						.setMessage(getResources().getString(R.string.strConnectionProblem))
						.setPositiveButton(R.string.strOk, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).setCancelable(false).create().show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_more_screen);
		globalObj = GlobalValues.getInstance();
		if (getIntent().hasExtra("Title")) {
			strTitle = getIntent().getStringExtra("Title");
		}
		listViewFindMore = (ListView) findViewById(R.id.listViewFindMore);
		listViewFindMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FindMoreScreen.this, DetailsScreen.class);
				intent.putExtra("Modetype", arrModes.get(position));
				intent.putExtra("SelectedTitle", arrTitles.get(position));
				// DetailsScreen finishes after a download with flagDownloadComplete set.
				startActivityForResult(intent, 105);
			}
		});

		progressDialog = ProgressDialog.show(this, getResources().getString(R.string.strLoadingTitle),
				getResources().getString(R.string.strLoading), true);
		final String catalogueUrl = getString(R.string.catalogue_xml_url);
		new Thread() {
			public void run() {
				try {
					String text = ApiCalls.fetchText(catalogueUrl);
					TestParser parser = new TestParser();
					// getStringBetween keeps only the text between the tags, so each parse sees
					// one section; the second argument names that section.
					parser.parseXML(new StringBuilder(TestParser.getStringBetween(text, "<voice>", "</voice>")), "Voice");
					parser.parseXML(new StringBuilder(TestParser.getStringBetween(text, "<mood>", "</mood>")), "Mood");
					loaded = true;
				} catch (Exception e) {
					e.printStackTrace();
					loaded = false;
				}
				// Sent after success and failure alike, so the progress dialog is always
				// dismissed.
				catalogueHandler.sendEmptyMessage(0);
			}
		}.start();
	}

	private void showCatalogue() {
		// Taken together, the two conditions mean that with no extra, voices come first in the
		// list, ahead of moods.
		if (strTitle == null || strTitle.equals("Voice")) {
			for (int i = 0; i < TestParser.voiceFiles.size(); i++) {
				arrModes.add("voice");
				arrTitles.add(TestParser.voiceFiles.get(i).title);
			}
		}
		if (strTitle == null || !strTitle.equals("Voice")) {
			for (int i = 0; i < TestParser.moodFiles.size(); i++) {
				arrModes.add("mood");
				arrTitles.add(TestParser.moodFiles.get(i).title);
			}
		}
		// The adapter shows arrTitles; arrModes was filled in the same order, so a row position
		// maps to both lists.
		listViewFindMore.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, arrTitles));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag stays set, so the screen that opened this one closes too.
		if (requestCode == 105 && globalObj.flagDownloadComplete.equals("DownloadComplete")) {
			finish();
		}
	}

}
