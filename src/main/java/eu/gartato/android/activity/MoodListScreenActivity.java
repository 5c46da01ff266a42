/*
 * Shows a sectioned list of mood audio tracks: a downloads section built from local database rows,
 * then catalogue categories parsed from the shared voice JSON. onCreate shows the downloads
 * section at once, opens a progress dialog, and setMoodListData polls every 100 ms for the static
 * CommonHelper.checkDownloadStatusFearless flag before it parses CommonHelper.voiceJson and
 * rebuilds the list. moodListData is the shared model; every rebuild refills it and passes it to
 * createSectionedVoiceListData for a new adapter. A tap opens the detail screen or stores the
 * track in preferences and closes; a long tap offers to delete a downloaded track.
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoodListScreenActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,AdapterView.OnItemLongClickListener {
	ListView listViewMoodData=null;
	/**
	 * Sections in display order. The downloads section is added first, so catalogue sections that
	 * are appended later appear below it.
	 */
	ArrayList<Voice> moodListData=null;
	SectionedAdapter sectionAdapter;
	ImageView backImageButton,imageViewHomeButton,imageViewMp3Button,imageViewVolumeButton,imageViewNoteButton,imageViewShareButton;
	/**
	 * Parsed catalogue. Only the entry at index 1 is read, by setMoodDataOnArrayList and
	 * checkOldVersionDatabaseValue.
	 */
	ArrayList<VoiceData> arrMoodDataList;
 	CommonHelper commonHelper=new CommonHelper();
 	TextView titleText,titleBelowField;
 	LinearLayout listScreenTooltip;
 	ImageView imageViewInformationButton;
 	ProgressDialog pDialog;
 	/**
 	 * Created in setMoodListData and runs the polling Runnable. onDestroy clears its queue, so
 	 * onCreate must have called setMoodListData first.
 	 */
 	Handler handler;
 	 DatabaseHelper databaseObj;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         // Android requires window features to be requested before setContentView adds content.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.voice_list_layout);
         listViewMoodData=(ListView)findViewById(R.id.listViewVoiceData);
         listViewMoodData.setOnItemClickListener(this);
         listViewMoodData.setOnItemLongClickListener(this);
         titleText=(TextView)findViewById(R.id.titleText);
         titleText.setText(getString(R.string.my_mood_download_text_title));
         backImageButton=(ImageView)findViewById(R.id.backImageButton);
         backImageButton.setVisibility(View.GONE);
         titleBelowField=(TextView)findViewById(R.id.titleBelowField);
		 titleBelowField.setVisibility(View.GONE);		
      
         // The list must exist before getDownloadedMp3FromDatabase appends to it, so the first
         // adapter shows only the downloads section.
         moodListData = new ArrayList<Voice>();
         getDownloadedMp3FromDatabase();
        	 createSectionedVoiceListData();
         
         listScreenTooltip = (LinearLayout)findViewById(R.id.listScreenTooltip);
 		listScreenTooltip.setOnClickListener(this);
 		// The tooltip shows only while the stored status reads "NA". Storing "list" first keeps it
 		// hidden on later launches.
 		if(commonHelper.getFromSharedPreference(this, GartatoConfig.LIST_TOOL_TIP_STATUS).equals("NA"))
 		{
 			commonHelper.storeIntoSharedPreference(this, GartatoConfig.LIST_TOOL_TIP_STATUS, "list");
 			listScreenTooltip.setVisibility(View.VISIBLE);
 			listScreenTooltip.bringToFront();
 		}
         		
		showProgressDialog();
		
		initiliseMenuButton();
		// The poll waits for the flag. When JSON is already held, the flag is set here directly,
		// so the first poll after 100 ms parses it.
		if(CommonHelper.voiceJson==null)
		{
			HynosisApplication.downloadJson();
		}
		else
		{
			CommonHelper.checkDownloadStatusFearless=true;
		}
		setMoodListData();  
    }


	@Override
	public void onItemClick(AdapterView<?> adapter, View arg1, int position,long arg3) 
	{

		Item itemObj=(Item)adapter.getAdapter().getItem(position);
		
		//its mood-Item
		databaseObj=new DatabaseHelper(this);
		// Only rows from the downloads section (download status true) that are also in the
		// database can become the current mood audio, and only when checkVoiceDeleteAudioFile does
		// not return 1. Catalogue rows, rows missing from the database and rows where that check
		// returns 1 open the detail screen instead.
		if(databaseObj.checkDownloadedMp3Fromdatabase(itemObj.getIdentifier())==1)
 	 	{
			if(itemObj.isDownloadStatus())
			 {
			 			 	
				if(databaseObj.checkVoiceDeleteAudioFile(itemObj.getIdentifier())==1)
			 	{
			 		clickOnItemdata(itemObj);
			 		databaseObj.closeDatabase();
			 	}
			 	else
			 	{
			 		// Writes the whole selection into shared preferences under the mood keys, then
			 		// finishes, so the screen below resumes.
			 		commonHelper.storeCurrentAudioOnSharedPreference(this, GartatoConfig.MOODAUDIO, itemObj.getFileName());
					commonHelper.storeCurrentAudioOnSharedPreference(this, GartatoConfig.MOODAUDIOTITLE, itemObj.getTitle());				
					commonHelper.storeCurrentAudioOnSharedPreference(this, "mood_itemName", itemObj.getTitle());
					commonHelper.storeCurrentAudioOnSharedPreference(this, "mood_itemDesc", itemObj.getDesc());
					commonHelper.storeCurrentAudioOnSharedPreference(this, "mood_itemPrice", itemObj.getPrice());
					commonHelper.storeCurrentAudioOnSharedPreference(this, "mood_itemAudioFile", itemObj.getFileName());
					commonHelper.storeCurrentAudioOnSharedPreference(this, "mood_itemId", itemObj.getIdentifier());
					commonHelper.storeCurrentAudioOnSharedPreference(this, "mood_type", "Mood"); 
					
					
					databaseObj.closeDatabase();
					this.finish();
			 	}
			 			 	
			 }
			 else
			 {
				 clickOnItemdata(itemObj);
				 databaseObj.closeDatabase();
			 }
 	 	}
		else
		{
			clickOnItemdata(itemObj);
			databaseObj.closeDatabase();
		}
		
		
	}
	
	
	
	
	private void showProgressDialog()
    {
    	// The dialog is cancelable, so back dismisses it. Polling continues anyway, and the later
    	// cancel() on an already dismissed dialog has no effect.
    	pDialog = new ProgressDialog(this);
		pDialog.setMessage(getString(R.string.please_wait_message));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(true);
		pDialog.show();
    }
	
	 /**
	  * Builds one Voice section named GlobalValues.downloadsTag from fetchMoodAudioData rows and
	  * appends it to moodListData. Callers reset the list first when they want it rebuilt from
	  * scratch. Any exception is swallowed and the section is not added.
	  */
	 public void getDownloadedMp3FromDatabase()
	    {
	    	DatabaseHelper objDatabase = null;
			try
			{
				objDatabase = new DatabaseHelper(this);
					ArrayList<Item> arrList=objDatabase.fetchMoodAudioData();
					Item itemObj,list; 
					Voice voiceObj = new Voice();
					voiceObj.setName(GlobalValues.downloadsTag);
					ArrayList<Item> listData = new ArrayList<Item>();
					for(int j=0;j<arrList.size();j++)
					{
						itemObj=new Item();
						list=arrList.get(j);
						itemObj.setIdentifier(list.getIdentifier());
						itemObj.setDesc(list.getDesc());
						itemObj.setFileName(list.getFileName());
						// Downloaded rows get a fixed price and a literal hash. Their download
						// status is true, which is how onItemClick and onItemLongClick tell them
						// from catalogue rows.
						itemObj.setPrice("0.00");
						itemObj.setTitle(list.getTitle());
						itemObj.setMd5hash("1as2dl4g");
						itemObj.setDownloadStatus(true);
						listData.add(itemObj);
					}
					voiceObj.setArrItem(listData);
					moodListData.add(voiceObj);					
			}
			catch (Exception e) 
			{
				
			}
			finally
			{
				objDatabase.closeDatabase();
				objDatabase = null;
			}
			
					
	    }
	 
	 public void setMoodListData()
	 {
		 handler = new Handler();
			Runnable checkDownloadstatus = new Runnable()
			{
		                  @Override
		    			public void run() 
		                  {
		    				// Until the flag is true, the Runnable re-posts itself every 100 ms.
		    				// Once the flag is seen, it resets the flag and stops re-posting, so
		    				// the parse runs once for each call.
		    				if(CommonHelper.checkDownloadStatusFearless) 
		    				{
		    					pDialog.cancel();
		    					CommonHelper.checkDownloadStatusFearless = false;
		    					if(CommonHelper.voiceJson !=null)
		    					{
		    						// Detaches the adapter before the model it reads is changed.
		    						listViewMoodData.setAdapter(null);
		    						arrMoodDataList=CustomParser.parseJsonData(CommonHelper.voiceJson);
		    						// One-time migration. The preference is set to "Mod" before
		    						// checkOldVersionDatabaseValue runs, so it never repeats. The
		    						// downloads section is then rebuilt so newly inserted rows
		    						// appear. Otherwise the catalogue sections are appended after
		    						// the existing downloads section.
		    						if(commonHelper.getOldAppBackUpPreferenceVal(MoodListScreenActivity.this, GartatoConfig.CHECKMOODDATABACKUP).equals("NA"))
		    						{
		    							commonHelper.storeOldAppBackUpIntoSharedPreference(MoodListScreenActivity.this, GartatoConfig.CHECKMOODDATABACKUP, "Mod");
		    							checkOldVersionDatabaseValue();
		    							moodListData = null;
		    				         	moodListData = new ArrayList<Voice>();
		    				         	getDownloadedMp3FromDatabase();
		    						}
		    						setMoodDataOnArrayList();
		    						createSectionedVoiceListData();
		    					}
		    					else
		    					{
		    						new CommonHelper().showDialog(MoodListScreenActivity.this);
		    					}
		    				}
		    				else 
		    				{
		    					handler.postDelayed(this, 100);
		    				}
		    			}
		    		};
		    		handler.postDelayed(checkDownloadstatus, 100);
	 }
	 public void initializeSectionAdapter()
		{
			// Supplies only the header view. The recycled convertView is reused, and a layout is
			// inflated only when it is null.
			sectionAdapter = new SectionedAdapter()
	     		 
			    {
				
			        @Override
			        protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent)
			        {
			        	View view= convertView;
			        	if(convertView == null)
			            {
			        		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			            	view = inflater.inflate(R.layout.section_header_layout, null);
			            }
			        	TextView txtHeader=(TextView)view.findViewById(R.id.txtSectionHeaderLabel);
			        	txtHeader.setText(caption);
			            
			            return(view);
			        }
			    };
		}

	/**
	 * Reads the second parsed VoiceData and turns each category into a Voice section with items
	 * marked not downloaded. If arrMoodDataList is null or has fewer than two entries, the
	 * exception returns quietly, and only sections added before the failure remain.
	 */
	private void setMoodDataOnArrayList()
	{     
		 try
	     {
			VoiceData objVoiceData=arrMoodDataList.get(1);
	         
			 
			Voice voiceObj; 
			for(int i=0;i<objVoiceData.catgory.length;i++)
			{
				voiceObj=new Voice();
				voiceObj.setName(objVoiceData.catgory[i].getName());
				
				Item itemObj;
				ArrayList<Item> listData = new ArrayList<Item>();
				for(int j=0;j<objVoiceData.catgory[i].item.length;j++)
				{
					itemObj=new Item();
					itemObj.setIdentifier(objVoiceData.catgory[i].item[j].getIdentifier());
					itemObj.setDesc(objVoiceData.catgory[i].item[j].getDesc());
					itemObj.setFileName(objVoiceData.catgory[i].item[j].getFileName());
					itemObj.setPrice(objVoiceData.catgory[i].item[j].getPrice());
					itemObj.setTitle(objVoiceData.catgory[i].item[j].getTitle());
					itemObj.setMd5hash(objVoiceData.catgory[i].item[j].getMd5hash());
					itemObj.setDownloadStatus(false);
					listData.add(itemObj);
				}
				voiceObj.setArrItem(listData);
				moodListData.add(voiceObj);
			}

	      }
	      catch (Exception e) 
	      {
			return;
		}	      
	     
	}
	public void createSectionedVoiceListData()
	{
		try
		{
		
			// An empty or null model leaves the current adapter in place. Otherwise a new adapter
			// is built on every call, and sections named GlobalValues.downloadFreeMp3Tag are
			// skipped.
			if(moodListData!=null && moodListData.size()>0)
			{	
				initializeSectionAdapter();
				 
					for (int i=0;i<moodListData.size();i++)
					{
							if(!moodListData.get(i).getName().equals(GlobalValues.downloadFreeMp3Tag))
							{
								sectionAdapter.addSection(moodListData.get(i).getName(),new VoiceListAdapter(this,R.layout.voice_list_row_layout, moodListData.get(i).getArrItem(),false));
							}
					}

		        listViewMoodData.setAdapter(sectionAdapter);
			    sectionAdapter.notifyDataSetChanged();
			    listViewMoodData.invalidate();
			}
		}
		catch (Exception e) 
		{
			return;
		}
		
	}

	@Override
	public void onClick(View v) 
	{
		// These checks are independent ifs, and only home and tooltip form an if/else-if pair.
		// Every navigation target except the volume screen also finishes this activity, so back
		// returns here only from volume.
		if(v==imageViewInformationButton)
		{
			Intent intent = new Intent(GlobalValues.informationScreen);
			startActivity(intent);
			this.finish();
		}
		if(v==imageViewVolumeButton)
		{
			Intent intent = new Intent(GlobalValues.volumeScreen);
			startActivity(intent);
			
		}
		if(v==imageViewMp3Button)
		{
			Intent intent = new Intent(GlobalValues.voiceListScreen);
			startActivity(intent);
			this.finish();
		}
		if(v==imageViewShareButton)
		{
			Intent intent = new Intent(GlobalValues.shareScreen);
			startActivity(intent);
			this.finish();
			
		}
		if(v == imageViewHomeButton) 
		{
			this.finish();
		}
		else if(v==listScreenTooltip)
		{
			commonHelper.hideToolTipOverlayView(this, listScreenTooltip);
		}
		
	}
	/*******************Intialise menu button********************/
	private void initiliseMenuButton()
	{
		imageViewHomeButton = (ImageView)findViewById(R.id.imageViewHomeButton);
		imageViewHomeButton.setOnClickListener(this);
		
		imageViewMp3Button = (ImageView)findViewById(R.id.imageViewMp3Button);
		imageViewMp3Button.setOnClickListener(this);
		
		imageViewVolumeButton = (ImageView)findViewById(R.id.imageViewVolumeButton);
		imageViewVolumeButton.setOnClickListener(this);
		
		imageViewNoteButton = (ImageView)findViewById(R.id.imageViewNoteButton);
		imageViewNoteButton.setOnClickListener(this);
		
		imageViewShareButton = (ImageView)findViewById(R.id.imageViewShareButton);
		imageViewShareButton.setOnClickListener(this);
		
		//information for application
		imageViewInformationButton=(ImageView)findViewById(R.id.imageViewInformationButton);
		imageViewInformationButton.setOnClickListener(this);
	}
	/**
	 * Opens the detail screen under the static request code. onActivityResult finishes this screen
	 * when that code comes back.
	 */
	public void clickOnItemdata(Item itemObj)
	{

		Intent intentItemDetail = new Intent(GlobalValues.audioDescrptionAndBuy);
		intentItemDetail.putExtra("itemName", itemObj.getTitle());
		intentItemDetail.putExtra("itemDesc",itemObj.getDesc());
		intentItemDetail.putExtra("itemPrice", itemObj.getPrice());
		intentItemDetail.putExtra("itemAudioFile", itemObj.getFileName());
		intentItemDetail.putExtra("itemId", itemObj.getIdentifier());
		intentItemDetail.putExtra("type", "Mood");
		startActivityForResult(intentItemDetail,CommonHelper.homePageRequestCode);

	}
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)
	 {
		  
			
		 super.onActivityResult(requestCode, resultCode, data);
		    // The request code is compared with the static value before it is reset to 3000 for
		    // every result. The next clickOnItemdata therefore uses 3000 unless other code changes
		    // it.
		    if(requestCode==CommonHelper.homePageRequestCode)
		    {
		         this.finish();
		    }
		    CommonHelper.homePageRequestCode=3000;
			
			
			
		 }
	/**
	 * A plain notice, shown by onItemLongClick for item T003 in place of the delete dialog.
	 */
	private void showDialogMessage()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(getString(R.string.sorry));
	    alertDialog.setMessage(getString(R.string.file_delete_message));
	    alertDialog.setIcon(R.drawable.deleteicon);
	    alertDialog.setButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
           public void onClick(DialogInterface dialog, int which) 
           {
              alertDialog.cancel();
              
              return;
           }
     });
     alertDialog.show();

	}
	
	/**
	 * Asks for confirmation. "Yes" removes the database row and the file, then rebuilds the whole
	 * list.
	 */
	private void showDeleteDialog(final String itemIid,final String audioFileName)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getString(R.string.delete_title));
		alertDialog.setMessage(getString(R.string.delete_message));
		alertDialog.setIcon(R.drawable.deleteicon);
		alertDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
		{
           public void onClick(DialogInterface dialog, int which) 
           {
        	   
        	   // If the deleted file is the current mood audio, the preferences fall back to the
        	   // free mood track, so the selection never names a removed file.
        	   if(commonHelper.getCurrentAudioFromSharedPreference(MoodListScreenActivity.this, GartatoConfig.MOODAUDIO).equals(audioFileName))
				{
        		   commonHelper.storeMoodAudioOnSharedPreference(MoodListScreenActivity.this, GartatoConfig.MOODAUDIO, GlobalValues.freeMoodMp3Name);
        		   commonHelper.storeMoodAudioOnSharedPreference(MoodListScreenActivity.this, GartatoConfig.MOODAUDIOTITLE, GlobalValues.freeMoodMp3Descrption);
        		  
				}
        	  
               databaseObj=new DatabaseHelper(MoodListScreenActivity.this);
			   databaseObj.deleteMp3FromDatabase(itemIid);
			   databaseObj.closeDatabase();
				
				//delete from sdcard
				try
			  	{
			  		// File.delete returns false instead of throwing when the file is absent. Any
			  		// exception is only printed, and the list is rebuilt anyway.
			  		File file = new File(CommonHelper.basePath+"/"+audioFileName);
			  		file.delete();
			  		
			  	}
			  	catch (Exception e) 
		        {
					System.out.println(e);
				}
				// Rebuilds the downloads section from the database, then the catalogue sections.
				// If the catalogue has not been parsed yet, only the downloads show.
				listViewMoodData.setAdapter(null);
				moodListData = null;
	         	moodListData = new ArrayList<Voice>();
	         	getDownloadedMp3FromDatabase();
				setMoodDataOnArrayList();  
	         	createSectionedVoiceListData();
				
		      dialog.cancel();
              return;
           }
     });

     alertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
        {
           public void onClick(DialogInterface dialog, int which) 
           {
              dialog.cancel();  
              return;
           }
     });

     alertDialog.show();

	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		// Drops the pending poll, so it cannot touch the views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
	}



	@Override
public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long arg3) 
{
		// get data on long click
		Item itemObj=(Item)adapter.getAdapter().getItem(position);

		//its mood-Item
		databaseObj=new DatabaseHelper(this);
		// Item T003 shows a notice. Items where checkVoiceDeleteAudioFile returns 1 get no dialog.
		// Other downloaded rows get the delete dialog. Returning true consumes the long press, so
		// onItemClick does not also fire.
		if(databaseObj.checkDownloadedMp3Fromdatabase(itemObj.getIdentifier())==1)
		{
			if(itemObj.isDownloadStatus())
			{
				if(itemObj.getIdentifier().equals("T003"))
				{
					showDialogMessage();
				}
				else
				{
					if(databaseObj.checkVoiceDeleteAudioFile(itemObj.getIdentifier())==1)
					{

					}
					else
					{
						// show dialog box if user want to delete
						showDeleteDialog(itemObj.getIdentifier(),itemObj.getFileName());
					}
				}

			}
			databaseObj.closeDatabase();
		}
		else
		{
			databaseObj.closeDatabase();
		}
		
		return true;
	}
	
	
	/**
	 * Adds database rows for catalogue items whose file names exactly match MP3 files found on
	 * storage and whose identifiers are not yet stored. It compares every item with every file,
	 * for example 2 categories × 3 items × 4 files = 24 checks. It needs arrMoodDataList to be
	 * parsed, which setMoodListData does before calling it.
	 */
	public void checkOldVersionDatabaseValue()
    {
		DatabaseHelper obDatabase = new DatabaseHelper(this);
		List<String> mp3List = commonHelper.getMp3FileFromSdcard();
		if(mp3List!=null && mp3List.size()>0)
		{
			VoiceData voiceDataObj=arrMoodDataList.get(1);
			for(int i=0;i<voiceDataObj.catgory.length;i++)
			{
				for(int j=0;j<voiceDataObj.catgory[i].item.length;j++)
				{
					for(int k=0;k<mp3List.size();k++)
					{
						System.out.println(voiceDataObj.catgory[i].item[j].getFileName());
						System.out.println(mp3List.get(k));
						if(mp3List.get(k).equals(voiceDataObj.catgory[i].item[j].getFileName()))
						{
							if(!obDatabase.exists(voiceDataObj.catgory[i].item[j].getIdentifier()))
							{
								obDatabase.inserGartatoFreeAudioData(
									voiceDataObj.catgory[i].item[j].getIdentifier(),
									voiceDataObj.catgory[i].item[j].getTitle(), 
									voiceDataObj.catgory[i].item[j].getDesc(),
									"Mood",
									voiceDataObj.catgory[i].item[j].getFileName(), 
									1L, 
									0L, 
									1L);
							}
						}
					}
				}
			}
			
		}
		obDatabase.closeDatabase();
    }



}
