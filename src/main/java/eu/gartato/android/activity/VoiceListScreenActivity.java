/*
 * Shows a sectioned list of voice audio items. The first section lists the items that the local
 * database records as downloaded, and the later sections are catalog categories parsed from the
 * JSON string in CommonHelper.voiceJson. onCreate builds the downloaded section at once, shows a
 * progress dialog, and polls every 100 ms on a Handler until the static flag
 * checkDownloadStatusFearless is true. It then parses the JSON, may import audio files already on
 * storage into the database one time, adds a free-item section and the catalog categories, and
 * rebuilds the adapter. A tap opens a detail screen or records the item as current audio and
 * finishes, and a long press can delete a downloaded file and rebuild the list.
 */
package eu.gartato.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import eu.gartato.android.HynosisApplication;
import eu.gartato.android.R;
import eu.gartato.android.adapter.SectionedAdapter;
import eu.gartato.android.adapter.VoiceListAdapter;
import eu.gartato.android.helper.CommonHelper;
import eu.gartato.android.helper.DatabaseHelper;
import eu.gartato.android.helper.GlobalValues;
import eu.gartato.android.helper.GartatoConfig;
import eu.gartato.android.util.CustomParser;
import eu.gartato.android.util.Item;
import eu.gartato.android.util.Voice;
import eu.gartato.android.util.VoiceData;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for row taps, long presses, the five menu buttons and the tooltip
 * overlay; onClick tells the views apart by comparing references.
 */
public class VoiceListScreenActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener {

	ListView listViewVoiceData = null;
	/**
	 * Sections in display order: index 0 is the downloaded section from
	 * getDownloadedMp3FromDatabase, then the optional free section from checkFacebookLike, then
	 * the categories from setVoiceDataOnArrayList.
	 */
	ArrayList<Voice> voiceListData;
	LinearLayout listScreenTooltip;
	/**
	 * Result of parsing the JSON; only element 0 is ever read, and it stays null until the poll in
	 * setVoiceListData succeeds.
	 */
	ArrayList<VoiceData> arrVoiceDataList;
	ImageView backImageButton, imageViewHomeButton;
	ImageView imageViewMp3Button, imageViewVolumeButton, imageViewNoteButton,
			imageViewShareButton, imageViewInformationButton;
	TextView titleText, titleBelowField;
	CommonHelper commonHelper = new CommonHelper();
	ProgressDialog pDialog;
	/**
	 * Runs the polling Runnable; its pending callbacks are removed in onDestroy.
	 */
	Handler handler;
	SectionedAdapter sectionAdapter;
	/**
	 * Shared by the click handlers and the delete dialog; each of them creates a new helper and
	 * closes it on every branch.
	 */
	DatabaseHelper databaseObj;
	/**
	 * Three preference flags read in checkFacebookLike; each one unlocks one fixed item of the
	 * free category.
	 */
	boolean facebookLike, mailChimpLike, reviewLike;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.voice_list_layout);
		listViewVoiceData = (ListView) findViewById(R.id.listViewVoiceData);
		listViewVoiceData.setOnItemClickListener(this);
		listViewVoiceData.setOnItemLongClickListener(this);
		titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getString(R.string.mydownload_text_title));
		titleBelowField = (TextView) findViewById(R.id.titleBelowField);
		titleBelowField.setVisibility(View.GONE);
		backImageButton = (ImageView) findViewById(R.id.backImageButton);
		backImageButton.setVisibility(View.GONE);
		homeButton();
		/** Menu Button Implementation */
		initiliseMenuButton();

		// Must exist before getDownloadedMp3FromDatabase, which appends the downloaded section to
		// it.
		voiceListData = new ArrayList<Voice>();

		getDownloadedMp3FromDatabase();

		// Before the JSON arrives, this first build shows only the downloaded section.
		createSectionedVoiceListData();

		listScreenTooltip = (LinearLayout) findViewById(R.id.listScreenTooltip);
		listScreenTooltip.setOnClickListener(this);
		String show_tooltip = commonHelper.getFromSharedPreference(this,
				GartatoConfig.LIST_TOOL_TIP_STATUS);
		// "NA" means the key was never stored, so the tooltip shows once; storing "list" keeps it
		// hidden on later visits.
		if (show_tooltip.equals("NA")) {
			commonHelper.storeIntoSharedPreference(this,
					GartatoConfig.LIST_TOOL_TIP_STATUS, "list");
			listScreenTooltip.setVisibility(View.VISIBLE);
			listScreenTooltip.bringToFront();
		}

		// Cancelled by the poll in setVoiceListData once the flag is seen.
		showProgressDialog();
		// When the JSON is already in memory, setting the flag lets the first poll tick proceed at
		// once; otherwise the poll keeps waiting for the flag.
		if (CommonHelper.voiceJson == null) {
			HynosisApplication.downloadJson();
		} else {
			CommonHelper.checkDownloadStatusFearless = true;
		}
		setVoiceListData();

	}

	/**
	 * Builds a new SectionedAdapter from voiceListData and attaches it. When the list is null or
	 * empty nothing changes, and any exception leaves the previous adapter in place.
	 */
	public void createSectionedVoiceListData() {
		try {

			if (voiceListData != null && voiceListData.size() > 0) {
				initializeSectionAdapter();
				for (int i = 0; i < voiceListData.size(); i++) {
					// Index 1 is always added, because after the downloaded section that is where
					// checkFacebookLike puts the free section. Any later category named
					// downloadFreeMp3Tag is skipped, so the full free category never shows.
					// Example: [downloads, free(2), A, free-tag category, B] gives the sections
					// downloads, free, A, B. If no flag is set, index 1 is the first catalog
					// category and is added whatever its name.
					if (i == 1) {
						sectionAdapter.addSection(voiceListData.get(i).getName(),
								new VoiceListAdapter(this,
										R.layout.voice_list_row_layout, voiceListData
												.get(i).getArrItem(), true));
					} else {
						if (!voiceListData.get(i).getName()
								.equals(GlobalValues.downloadFreeMp3Tag))

							sectionAdapter.addSection(voiceListData.get(i).getName(),
									new VoiceListAdapter(this,
											R.layout.voice_list_row_layout,
											voiceListData.get(i).getArrItem(), true));
					}
				}

				// The adapter is attached only after all sections are added.
				listViewVoiceData.setAdapter(sectionAdapter);
				sectionAdapter.notifyDataSetChanged();
				listViewVoiceData.invalidate();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Copies every category of the first parsed VoiceData into a new Voice and appends it. If a
	 * step throws, the list keeps only the categories added before it.
	 */
	private void setVoiceDataOnArrayList() {

		try {
			VoiceData objVoiceData = arrVoiceDataList.get(0);
			for (int i = 0; i < objVoiceData.catgory.length; i++) {
				Voice voiceObj = new Voice();
				voiceObj.setName(objVoiceData.catgory[i].getName());
				ArrayList<Item> itemListData = new ArrayList<Item>();
				for (int j = 0; j < objVoiceData.catgory[i].item.length; j++) {
					Item itemObj = new Item();
					itemObj.setIdentifier(objVoiceData.catgory[i].item[j]
							.getIdentifier());
					itemObj.setDesc(objVoiceData.catgory[i].item[j].getDesc());
					itemObj.setFileName(objVoiceData.catgory[i].item[j]
							.getFileName());
					itemObj.setPrice(objVoiceData.catgory[i].item[j].getPrice());
					itemObj.setTitle(objVoiceData.catgory[i].item[j].getTitle());
					itemObj.setMd5hash(objVoiceData.catgory[i].item[j]
							.getMd5hash());
					// Catalog rows are marked not downloaded, so the long-press handler never
					// offers to delete them.
					itemObj.setDownloadStatus(false);
					itemListData.add(itemObj);
				}
				voiceObj.setArrItem(itemListData);
				voiceListData.add(voiceObj);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Appends one section named downloadsTag holding every row from fetchMp3Data, even when there
	 * are none.
	 */
	public void getDownloadedMp3FromDatabase() {

		DatabaseHelper objDatabase = null;
		try {

			objDatabase = new DatabaseHelper(VoiceListScreenActivity.this);
			ArrayList<Item> arrList = objDatabase.fetchMp3Data();
			Voice voiceObj = new Voice();
			voiceObj.setName(GlobalValues.downloadsTag);
			ArrayList<Item> itemListData = new ArrayList<Item>();
			for (int j = 0; j < arrList.size(); j++) {
				Item itemObj = new Item();
				Item list = arrList.get(j);
				itemObj.setIdentifier(list.getIdentifier());
				itemObj.setDesc(list.getDesc());
				itemObj.setFileName(list.getFileName());
				// Downloaded rows get a fixed price and hash instead of the stored ones.
				itemObj.setPrice("0.00");
				itemObj.setTitle(list.getTitle());
				itemObj.setMd5hash("1as2dl4g");
				// True marks the row as downloaded, which the tap and long-press handlers check.
				itemObj.setDownloadStatus(true);
				itemListData.add(itemObj);
			}
			voiceObj.setArrItem(itemListData);
			voiceListData.add(voiceObj);

		} catch (Exception e) {
		} finally {
			// Closes the helper in finally so it is released even when fetching fails.
			objDatabase.closeDatabase();
		}

	}

	public void initializeSectionAdapter() {
		// Section headers reuse convertView when the list recycles a row, and inflate a new header
		// only when it is null; the caption is the section name.
		sectionAdapter = new SectionedAdapter() {
			@Override
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {

				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(
							R.layout.section_header_layout, null);

				}
				TextView txtHeader = (TextView) convertView
						.findViewById(R.id.txtSectionHeaderLabel);
				txtHeader.setText(caption);
				return convertView;
			}
		};

	}

	/**
	 * Reads a text asset and joins its lines with no separator, so "a\nb" gives "ab". On a read
	 * error it returns whatever was read before the error, which may be an empty string.
	 */
	public String readFromfile(String filename, Context context) {
		StringBuilder returnString = new StringBuilder();
		InputStream fIn = null;
		InputStreamReader isr = null;
		BufferedReader input = null;
		try {
			fIn = context.getResources().getAssets().open(filename);
			isr = new InputStreamReader(fIn);
			input = new BufferedReader(isr);
			String line = "";
			while ((line = input.readLine()) != null) {
				returnString.append(line);
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (isr != null)
					isr.close();
				if (fIn != null)
					fIn.close();
				if (input != null)
					input.close();
			} catch (Exception e2) {
				e2.getMessage();
			}
		}
		return returnString.toString();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		// The adapter maps the list position across section headers to the Item in that section.
		Item item = (Item) adapter.getAdapter().getItem(position);
		databaseObj = new DatabaseHelper(VoiceListScreenActivity.this);
		int isExists = databaseObj.checkDownloadedMp3Fromdatabase(item
				.getIdentifier());
		// A result of 1 means the identifier is in the downloads table; anything else opens the
		// detail screen.
		if (isExists == 1) {
			if (item.isDownloadStatus()) {
				int status = databaseObj.checkVoiceDeleteAudioFile(item
						.getIdentifier());
				// When checkVoiceDeleteAudioFile returns 1 the detail screen opens; otherwise the
				// item is stored as current audio and this screen finishes.
				if (status == 1) {
					databaseObj.closeDatabase();
					clickOnItemdata(item);
				} else {
					commonHelper.storeCurrentAudioOnSharedPreference(
							VoiceListScreenActivity.this,
							GartatoConfig.CURRENTAUDIO, item.getFileName());
					commonHelper.storeCurrentAudioOnSharedPreference(
							VoiceListScreenActivity.this,
							GartatoConfig.CURRENTAUDIOTITLE, item.getTitle());

					// The audio_ keys mirror the extras that clickOnItemdata puts on its Intent.
					commonHelper.storeCurrentAudioOnSharedPreference(
							VoiceListScreenActivity.this, "audio_itemName",
							item.getTitle());
					commonHelper.storeCurrentAudioOnSharedPreference(
							VoiceListScreenActivity.this, "audio_itemDesc",
							item.getDesc());
					commonHelper.storeCurrentAudioOnSharedPreference(
							VoiceListScreenActivity.this, "audio_itemPrice",
							item.getPrice());
					commonHelper.storeCurrentAudioOnSharedPreference(
							VoiceListScreenActivity.this,
							"audio_itemAudioFile", item.getFileName());
					commonHelper.storeCurrentAudioOnSharedPreference(
							VoiceListScreenActivity.this, "audio_itemId",
							item.getIdentifier());
					commonHelper.storeCurrentAudioOnSharedPreference(
							VoiceListScreenActivity.this, "audio_type", "Voice");
					databaseObj.closeDatabase();
					finish();

				}

			} else {
				clickOnItemdata(item);
				databaseObj.closeDatabase();
			}
		} else {
			clickOnItemdata(item);
			databaseObj.closeDatabase();
		}

	}

	/**
	 * Offers deletion only for rows that are in the database, are marked downloaded, and for which
	 * checkVoiceDeleteAudioFile does not return 1.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			int position, long id) {
		Item item = (Item) adapter.getAdapter().getItem(position);
		databaseObj = new DatabaseHelper(VoiceListScreenActivity.this);
		int isExists = databaseObj.checkDownloadedMp3Fromdatabase(item
				.getIdentifier());

		if (isExists == 1) {

			if (item.isDownloadStatus()) {
				// These two identifiers never reach the delete dialog; the user gets a message
				// that the file cannot be deleted.
				if (item.getIdentifier().equals("T001")
						|| item.getIdentifier().equals("T002")) {
					showDialogMessage();
				} else {
					int status = databaseObj.checkVoiceDeleteAudioFile(item
							.getIdentifier());
					if (status != 1) {
						showDeleteDialog(item.getIdentifier(),
								item.getFileName());
					}
				}
			}
			databaseObj.closeDatabase();
		} else {

			databaseObj.closeDatabase();
		}
		// Returning true consumes the long press, so onItemClick is not also called for it.
		return true;
	}

	/**
	 * Opens the detail screen through an implicit action and passes the item fields as extras. It
	 * uses the static request code, which onActivityResult checks to finish this screen.
	 */
	public void clickOnItemdata(Item item) {

		Intent intentItemDetail = new Intent(
				GlobalValues.audioDescrptionAndBuy);
		intentItemDetail.putExtra("itemName", item.getTitle());
		intentItemDetail.putExtra("itemDesc", item.getDesc());
		intentItemDetail.putExtra("itemPrice", item.getPrice());
		intentItemDetail.putExtra("itemAudioFile", item.getFileName());
		intentItemDetail.putExtra("itemId", item.getIdentifier());
		intentItemDetail.putExtra("type", "Voice");
		startActivityForResult(intentItemDetail,
				CommonHelper.homePageRequestCode);
	}

	public void homeButton() {
		imageViewHomeButton = (ImageView) findViewById(R.id.imageViewHomeButton);
		imageViewHomeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The Runnable posts itself again every 100 ms until checkDownloadStatusFearless is true. It
	 * then clears the flag so later runs wait again, and builds the full list once.
	 */
	public void setVoiceListData() {
		handler = new Handler();
		Runnable run = new Runnable() {

			@Override
			public void run() {
				if (CommonHelper.checkDownloadStatusFearless) {
					pDialog.cancel();
					CommonHelper.checkDownloadStatusFearless = false;
					if (CommonHelper.voiceJson != null) {
						// Detaches the adapter before the backing list is changed.
						listViewVoiceData.setAdapter(null);

						arrVoiceDataList = CustomParser
								.parseJsonData(CommonHelper.voiceJson);
						String checkData = commonHelper
								.getOldAppBackUpPreferenceVal(
										VoiceListScreenActivity.this,
										GartatoConfig.CHECKVOICEDATABACKUP);
						// "NA" means the one-time import of files already on storage has not run;
						// storing any other value stops it from running again.
						if (checkData.equals("NA")) {
							commonHelper.storeOldAppBackUpIntoSharedPreference(
									VoiceListScreenActivity.this,
									GartatoConfig.CHECKVOICEDATABACKUP,
									"Voce");
							checkOldVersionDatabaseValue();
							// After the import the list is rebuilt from empty, so the downloaded
							// section at index 0 includes the newly imported rows.
							voiceListData = null;
							voiceListData = new ArrayList<Voice>();
							getDownloadedMp3FromDatabase();

						}
						// The order matters: the free section must come right after the downloaded
						// section to land at index 1, which createSectionedVoiceListData always
						// keeps.
						checkFacebookLike();
						setVoiceDataOnArrayList();
						createSectionedVoiceListData();
					} else {
						// Reached when the flag was set but no JSON is present; the list keeps
						// only the downloaded section.
						commonHelper.showDialog(VoiceListScreenActivity.this);
					}

				} else {
					// poll until the JSON download has finished
					handler.postDelayed(this, 100);
				}
			}
		};
		// The first check runs 100 ms after this call and never on the current call stack.
		handler.postDelayed(run, 100);
	}

	private void showProgressDialog() {
		pDialog = new ProgressDialog(VoiceListScreenActivity.this);
		pDialog.setMessage(getString(R.string.please_wait_message));
		pDialog.setIndeterminate(true);
		// The user can dismiss the dialog, but the poll keeps running until the flag is set.
		pDialog.setCancelable(true);
		pDialog.show();
	}

	/**
	 * Reads the three preference flags and, when any is set, adds one section for the category
	 * named downloadFreeMp3Tag that holds only the unlocked items. The items are picked by fixed
	 * position: the first flag takes item[2], the second item[1] and the third item[0], in that
	 * order. Example: the first and third flags set gives a section of item[2] then item[0]. The
	 * category needs at least three items when the first flag is set.
	 */
	private void checkFacebookLike() {
		facebookLike = commonHelper.getPreferenceVal(
				VoiceListScreenActivity.this, GartatoConfig.FACEBOOKLIKE);
		mailChimpLike = commonHelper.getPreferenceVal(
				VoiceListScreenActivity.this, GartatoConfig.MAILCHIMPKLIKE);
		reviewLike = commonHelper.getPreferenceVal(VoiceListScreenActivity.this,
				GartatoConfig.REVIEWLIKE);
		if (facebookLike || mailChimpLike || reviewLike) {
			VoiceData objVoiceData = arrVoiceDataList.get(0);
			for (int i = 0; i < objVoiceData.catgory.length; i++) {
				Voice voiceObj = new Voice();
				ArrayList<Item> itemListData = new ArrayList<Item>();
				if (objVoiceData.catgory[i].getName().equals(
						GlobalValues.downloadFreeMp3Tag)) {
					voiceObj.setName(objVoiceData.catgory[i].getName());

					if (facebookLike) {
						Item itemObj = new Item();
						itemObj.setIdentifier(objVoiceData.catgory[i].item[2]
								.getIdentifier());
						itemObj.setDesc(objVoiceData.catgory[i].item[2]
								.getDesc());
						itemObj.setFileName(objVoiceData.catgory[i].item[2]
								.getFileName());
						itemObj.setPrice(objVoiceData.catgory[i].item[2]
								.getPrice());
						itemObj.setTitle(objVoiceData.catgory[i].item[2]
								.getTitle());
						itemObj.setMd5hash(objVoiceData.catgory[i].item[2]
								.getMd5hash());
						itemObj.setDownloadStatus(false);
						itemListData.add(itemObj);
						voiceObj.setArrItem(itemListData);
					}
					if (mailChimpLike) {
						Item itemObj = new Item();
						itemObj.setIdentifier(objVoiceData.catgory[i].item[1]
								.getIdentifier());
						itemObj.setDesc(objVoiceData.catgory[i].item[1]
								.getDesc());
						itemObj.setFileName(objVoiceData.catgory[i].item[1]
								.getFileName());
						itemObj.setPrice(objVoiceData.catgory[i].item[1]
								.getPrice());
						itemObj.setTitle(objVoiceData.catgory[i].item[1]
								.getTitle());
						itemObj.setMd5hash(objVoiceData.catgory[i].item[1]
								.getMd5hash());
						itemObj.setDownloadStatus(false);
						itemListData.add(itemObj);
						voiceObj.setArrItem(itemListData);
					}
					if (reviewLike) {
						Item itemObj = new Item();
						itemObj.setIdentifier(objVoiceData.catgory[i].item[0]
								.getIdentifier());
						itemObj.setDesc(objVoiceData.catgory[i].item[0]
								.getDesc());
						itemObj.setFileName(objVoiceData.catgory[i].item[0]
								.getFileName());
						itemObj.setPrice(objVoiceData.catgory[i].item[0]
								.getPrice());
						itemObj.setTitle(objVoiceData.catgory[i].item[0]
								.getTitle());
						itemObj.setMd5hash(objVoiceData.catgory[i].item[0]
								.getMd5hash());
						itemObj.setDownloadStatus(false);
						itemListData.add(itemObj);
						voiceObj.setArrItem(itemListData);
					}
					// Added only for the matching category, after all set flags have added their
					// item to the shared list.
					voiceListData.add(voiceObj);

				}
			}

		}

	}

	/**
	 * Showing Listener to different buttons
	 */

	private void initiliseMenuButton() {
		// All five menu buttons use this activity as their click listener.
		imageViewMp3Button = (ImageView) findViewById(R.id.imageViewMp3Button);
		imageViewMp3Button.setOnClickListener(this);

		imageViewVolumeButton = (ImageView) findViewById(R.id.imageViewVolumeButton);
		imageViewVolumeButton.setOnClickListener(this);

		imageViewNoteButton = (ImageView) findViewById(R.id.imageViewNoteButton);
		imageViewNoteButton.setOnClickListener(this);

		imageViewShareButton = (ImageView) findViewById(R.id.imageViewShareButton);
		imageViewShareButton.setOnClickListener(this);

		imageViewInformationButton = (ImageView) findViewById(R.id.imageViewInformationButton);
		imageViewInformationButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The information, note and share screens replace this one; the volume screen opens on top
		// and leaves it running.
		if (v == imageViewInformationButton) {

			Intent intent = new Intent(GlobalValues.informationScreen);
			startActivity(intent);
			finish();
		}
		if (v == imageViewVolumeButton) {
			Intent intent = new Intent(GlobalValues.volumeScreen);
			startActivity(intent);
		}
		if (v == imageViewNoteButton) {
			Intent intent = new Intent(GlobalValues.moodListScreen);
			startActivity(intent);
			finish();
		}
		if (v == imageViewShareButton) {
			Intent intent = new Intent(GlobalValues.shareScreen);
			startActivity(intent);
			finish();
		} else if (v == listScreenTooltip) {
			commonHelper.hideToolTipOverlayView(this, listScreenTooltip);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for the detail screen's request code closes this screen as well.
		if (requestCode == CommonHelper.homePageRequestCode) {

			finish();
		}
		// The static code is set back to 3000 after every result, whatever code arrived.
		CommonHelper.homePageRequestCode = 3000;
	}

	/**
	 * On confirmation, deletes the item's database row and its file under CommonHelper.basePath,
	 * then rebuilds the sections in the same order as the poll.
	 */
	private void showDeleteDialog(final String itemIid, final String audioFileName) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(VoiceListScreenActivity.this);
		alertDialog.setTitle(getString(R.string.delete_title));
		alertDialog.setMessage(getString(R.string.delete_message));
		alertDialog.setIcon(R.drawable.deleteicon);
		alertDialog.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String currentAudio = commonHelper
								.getCurrentAudioFromSharedPreference(
										VoiceListScreenActivity.this,
										GartatoConfig.CURRENTAUDIO);
						// If the deleted file is the current audio, the current audio falls back
						// to the first free voice so it does not point at a missing file.
						if (currentAudio.equals(audioFileName)) {
							commonHelper.storeCurrentAudioOnSharedPreference(
									VoiceListScreenActivity.this,
									GartatoConfig.CURRENTAUDIO,
									GlobalValues.firstFreeVoiceMp3Name);
							commonHelper
									.storeCurrentAudioOnSharedPreference(
											VoiceListScreenActivity.this,
											GartatoConfig.CURRENTAUDIOTITLE,
											GlobalValues.firstFreeVoiceMp3Descrption);

						}

						databaseObj = new DatabaseHelper(VoiceListScreenActivity.this);
						databaseObj.deleteMp3FromDatabase(itemIid);
						databaseObj.closeDatabase();
						try {
							// A failure to delete the file only prints the exception; the row is
							// already gone and the list still rebuilds.
							File file = new File(CommonHelper.basePath + "/"
									+ audioFileName);
							file.delete();
						} catch (Exception e) {
							System.out.println(e);
						}
						listViewVoiceData.setAdapter(null);
						voiceListData = null;
						voiceListData = new ArrayList<Voice>();
						getDownloadedMp3FromDatabase();
						checkFacebookLike();
						setVoiceDataOnArrayList();
						createSectionedVoiceListData();
						dialog.cancel();
					}
				});
		alertDialog.setNegativeButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		alertDialog.show();

	}

	/**
	 * Tells the user the file cannot be deleted; the OK button only closes the dialog.
	 */
	private void showDialogMessage() {

		final AlertDialog alertDialog = new AlertDialog.Builder(
				VoiceListScreenActivity.this).create();
		alertDialog.setTitle(getString(R.string.sorry));
		alertDialog.setMessage(getString(R.string.file_delete_message));
		alertDialog.setIcon(R.drawable.deleteicon);

		alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}
		});
		alertDialog.show();

	}

	/**
	 * Compares every catalog item with every file name from getMp3FileFromSdcard, which costs
	 * categories times items times files comparisons. Each item whose file is found and whose
	 * identifier is not yet in the database is inserted. The item using "morejoy_fearless.mp3" is
	 * matched against "free.mp3" on storage but is stored under its catalog file name. Needs
	 * arrVoiceDataList to be parsed first.
	 */
	public void checkOldVersionDatabaseValue() {

		DatabaseHelper obDatabase = new DatabaseHelper(this);
		List<String> array = commonHelper.getMp3FileFromSdcard();
		if (array != null && array.size() > 0) {
			VoiceData objVoiceData = arrVoiceDataList.get(0);
			for (int i = 0; i < objVoiceData.catgory.length; i++) {
				for (int j = 0; j < objVoiceData.catgory[i].item.length; j++) {

					for (int k = 0; k < array.size(); k++) {
						String fileName = null;
						if (objVoiceData.catgory[i].item[j].getFileName()
								.equals("morejoy_fearless.mp3")) {
							fileName = "free.mp3";
						} else {
							fileName = objVoiceData.catgory[i].item[j]
									.getFileName();
						}
						if (array.get(k).equals(fileName)) {
							if (!obDatabase
									.exists(objVoiceData.catgory[i].item[j]
											.getIdentifier())) {
								obDatabase
										.inserGartatoFreeAudioData(
												objVoiceData.catgory[i].item[j]
														.getIdentifier(),
												objVoiceData.catgory[i].item[j]
														.getTitle(),
												objVoiceData.catgory[i].item[j]
														.getDesc(),
												"Voice",
												objVoiceData.catgory[i].item[j]
														.getFileName(), 1l, 0l,
												1l);
							}
						}
					}

				}
			}
		}
		obDatabase.closeDatabase();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes a pending poll so it cannot touch views after the activity is destroyed; handler
		// is always set because onCreate calls setVoiceListData.
		handler.removeCallbacksAndMessages(null);
	}

}
