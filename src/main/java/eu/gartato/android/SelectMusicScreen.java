/*
 * Shows either the voice list or the mood list, depending on the "Title" extra, and records the
 * tapped entry in the "SelectedVoice" or "SelectedMood" preferences before finishing. The titles
 * come from a '/'-separated string in SharedPreferences. The file names and, for voices, the
 * identifiers are kept in parallel '/'-separated strings that are indexed by the same list
 * position. Deleting an entry removes it from each of those strings, resets the selection to a
 * default if the deleted entry was selected, deletes the audio file under external storage, and
 * restarts the screen with the same intent. "Find more" opens FindMoreScreen with request 102, and
 * this screen finishes on return once the shared GlobalValues download flag reads
 * "DownloadComplete".
 */
package eu.gartato.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import eu.gartato.android.facebook.Facebook;

import java.io.File;
import java.util.regex.Pattern;
import eu.gartato.android.helper.GlobalValues;

public class SelectMusicScreen extends Activity {
	TextView txtTitle,txtFindMore,txtName;
	String strTitle;
	/**
	 * Each preferences file holds one '/'-separated string. Titles, files and identifiers are
	 * matched to each other only by their position in these strings.
	 */
	SharedPreferences voiceTitles,voiceFiles,voiceSelected,voiceIdentifiers;
	SharedPreferences moodTitles,moodFiles,moodSelected;
	ImageView imgSelected;
	/**
	 * arrFileNames holds the titles shown in the list, one row per element. MyAdapter reads this
	 * field directly by row position.
	 */
	String arrFileNames[],arrSelected[];
	ListView listViewFiles;
	MyAdapter myAdapter; //see this class below
	View layout;
	ProgressDialog dialogTwitter, dialogFacebook;
	Button btnTwitter,btnFacebook,btnUseOnPlayer,btnDeleteFile;
	CustomizeDialog dialog;
	GlobalValues globalObj=null;
	String identifier;
	/**
	 * These carry the same values as View.VISIBLE, View.INVISIBLE and View.GONE, so they can be
	 * passed straight to setVisibility.
	 */
	public static final int VISIBLE = 0x00000000;
    public static final int INVISIBLE = 0x00000004;
    public static final int GONE = 0x00000008;
    
    private Facebook mFacebook = null;
	String accessToken="";
	String tokenSecret="";
	public String PROFILE_ID = "";
	public String facebookToken = "";
    private static final String KEY = "facebook-session";
	private static final String TOKEN = "access_token";
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectmusicscreen);//select voice and mood screen is same
        
        globalObj=GlobalValues.getInstance();
        txtFindMore=(TextView)findViewById(R.id.txtFindMore);
        dialog=new CustomizeDialog(this);
    	
        // A "Title" of "Voice" selects the program list; any other value falls through to the mood
        // branch.
        if(getIntent().hasExtra("Title")){
        	strTitle=getIntent().getStringExtra("Title");
        }
        txtTitle=(TextView)findViewById(R.id.txtTitle);
        if(strTitle.equals("Voice")){
        	txtTitle.setText("Select Program");
        	voiceTitles=getSharedPreferences("VoiceTitles",MODE_PRIVATE);
        	if(!voiceTitles.contains("")){
    			// Example: a stored "A/B/C" gives rows A, B and C at positions 0 to 2. If nothing
    			// is stored, the empty default splits into one row holding an empty title.
    			arrFileNames=(voiceTitles.getString("gartatoVoiceTitles", "")).split("/");
    			System.out.println("files_voice:"+voiceTitles.getString("gartatoVoiceTitles", ""));
    		}
        }else{
        	txtTitle.setText("Select Mood");
        	moodTitles=getSharedPreferences("MoodTitles",MODE_PRIVATE);
        	if(!moodTitles.contains("")){
    			arrFileNames=(moodTitles.getString("gartatoMoodTitles", "").split("/"));
    			System.out.println("files_mood:"+moodTitles.getString("gartatoMoodTitles", ""));
    		}
        }
	        
		txtFindMore.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View arg0) {
				Intent FindMore=new Intent(SelectMusicScreen.this, FindMoreScreen.class);
				FindMore.putExtra("Title", strTitle);
				// Request code 102 lets onActivityResult close this screen after a download
				// finishes.
				startActivityForResult(FindMore,102);
			}
		});
		
		listViewFiles=(ListView)findViewById(R.id.listViewFiles);
		// The adapter is built from arrFileNames, and getView reads rows from that same field.
		myAdapter=new MyAdapter(this, arrFileNames);
		listViewFiles.setAdapter(myAdapter);
		listViewFiles.setCacheColorHint(Color.TRANSPARENT);//Remove white cacheing background when touch the list
		
		
		listViewFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view,final int position, long id) {
	        	// Both values are final so the dialog listeners below can capture this row's title
	        	// and index.
	        	final String itemClicked=myAdapter.getItem(position);
	        	final int itemClickedIndex=position;
	        	System.out.println("Image clicked:"+itemClicked);
	        	
	        	// The checkmark is shown on the tapped row's own view; getView hides it again
	        	// whenever a row is rebound.
	        	imgSelected=(ImageView)view.findViewById(R.id.imgSelected);
	        	imgSelected.setVisibility(VISIBLE);//make visible
	        	if(strTitle.equals("Voice")){
	        		voiceSelected=getSharedPreferences("SelectedVoice", MODE_PRIVATE);
	        		voiceIdentifiers=getSharedPreferences("VoiceIdentifiers",MODE_PRIVATE);
	    			// The identifier is taken from the same position as the tapped title, which
	    			// relies on the two lists being aligned.
	    			identifier=(voiceIdentifiers.getString("gartatoVoiceIdentifiers", "")).split("/")[position];
	    			
	    			// Only these two rows get no dialog, so they cannot be deleted from this
	    			// screen.
	    			if(position==0 || position==1){//first two entries are selected directly
	        			System.out.println("First two line selected");
		        			System.out.println("use on player clicked");
							//find selected voice in sharedpreferences
			        		voiceSelected=getSharedPreferences("SelectedVoice", MODE_PRIVATE);
			        		SharedPreferences.Editor editor=voiceSelected.edit();
			        		// The title, not the file name, is stored as the selection;
			        		// SettingScreen shows this string as its label.
			        		editor.putString("SelectedVoice",itemClicked);
			        		editor.commit();
			        		// Finishing returns to the caller, which rereads the selection in its
			        		// onActivityResult.
			        		finish();
	    			}else{
	        			// A new dialog is built on every tap so its button listeners bind to this
	        			// row's title and index.
	        			dialog=new CustomizeDialog(SelectMusicScreen.this);
	    				dialog.txtTitle.setText(itemClicked);//txtTitle is title of dialog in CustomizeDialog
	    				dialog.txtMessage.setText(getResources().getText(R.string.strPleaseChoosePlay));
	    				dialog.btn1.setText(getResources().getText(R.string.strUseItOnPlayer));
	    				dialog.btn2.setText(getResources().getText(R.string.strDeleteThisFile));
	    				dialog.show();
	    				dialog.btn2.setVisibility(VISIBLE);
	    				
	        			dialog.btn1.setOnClickListener(new View.OnClickListener() {
		    				public void onClick(View v) {
		    					System.out.println("use on player clicked");
		    					//find selected voice in sharedpreferences
		    					voiceSelected=getSharedPreferences("SelectedVoice", MODE_PRIVATE);
		    					SharedPreferences.Editor editor=voiceSelected.edit();
		    					editor.putString("SelectedVoice",itemClicked);
		    					editor.commit();
		    					dialog.dismiss();
		    					finish();
		    				}
		        		});
	        			dialog.btn2.setOnClickListener(new View.OnClickListener() {
		    				public void onClick(View v) {
		    					System.out.println("Delete this file clicked");
		    					//find and delete the audio name and path respectively from preferences
		    					//stored as a '/'-separated list
		    					voiceFiles=getSharedPreferences("gartatoVoiceFiles",MODE_PRIVATE);
		    					String[] strVoiceFiles=voiceFiles.getString("gartatoVoiceFiles", "").split("/");
		    					String strClickedVoiceFile=strVoiceFiles[itemClickedIndex];
		    					System.out.println("strClickedVoiceFile:"+strClickedVoiceFile);
		    					//remove this path from gartatoVoiceFiles of sharedPreferences
		    					SharedPreferences.Editor editor=voiceFiles.edit();
		    					String strCurrentVoiceFiles=voiceFiles.getString("gartatoVoiceFiles", "");
		    					System.out.println("strCurrentVoiceFiles"+strCurrentVoiceFiles);
		    					// Example: removing "/b.mp3" from "a.mp3/b.mp3/c.mp3" gives
		    					// "a.mp3/c.mp3". Only whole entries match, so "b.mp3.bak" stays;
		    					// every match is removed, and an entry at index 0 has no leading
		    					// '/' so it would not match.
		    					strCurrentVoiceFiles=strCurrentVoiceFiles.replaceAll("/"+Pattern.quote(strClickedVoiceFile)+"(?=/|$)","");
		    					System.out.println("strCurrentVoiceFiles"+strCurrentVoiceFiles);
		    					editor.putString("gartatoVoiceFiles",strCurrentVoiceFiles);
		    					editor.commit();
		    					
		    					//remove clicked file from voiceTitles
		    					editor=voiceTitles.edit();
		    					String strCurrentVoiceTitles=voiceTitles.getString("gartatoVoiceTitles", "");
		    					System.out.println("strCurrentVoiceTitles:"+strCurrentVoiceTitles);
		    					strCurrentVoiceTitles=strCurrentVoiceTitles.replaceAll("/"+Pattern.quote(itemClicked)+"(?=/|$)", "");
		    					System.out.println("strCurrentVoiceTitles:"+strCurrentVoiceTitles);
		    					editor.putString("gartatoVoiceTitles",strCurrentVoiceTitles);
		    					editor.commit();
		    					
		    					//also delete its identifier from VoiceIdentifiers
		    					editor=voiceIdentifiers.edit();
		    					// The identifier is likewise read by index before its string is
		    					// rewritten; the list is then stored without it.
		    					String strClickedVoiceIdentifier=voiceIdentifiers.getString("gartatoVoiceIdentifiers", "").split("/")[itemClickedIndex];
		    					String strCurrentVoiceIdentifiers=voiceIdentifiers.getString("gartatoVoiceIdentifiers", "");
		    					System.out.println("strCurrentVoiceIdentifiers="+strCurrentVoiceIdentifiers);
		    					strCurrentVoiceIdentifiers=strCurrentVoiceIdentifiers.replaceAll("/"+Pattern.quote(strClickedVoiceIdentifier)+"(?=/|$)","");
		    					System.out.println("strCurrentVoiceIdentifiers="+strCurrentVoiceIdentifiers);
		    					editor.putString("gartatoVoiceIdentifiers",strCurrentVoiceIdentifiers);
		    					editor.commit();
		    					
		    					//Print modified titles,filpaths,identifiers
		    					System.out.println("strCurrentVoiceFiles:"+voiceFiles.getString("gartatoVoiceFiles", ""));
		    					System.out.println("strCurrentVoiceTitles:"+voiceTitles.getString("gartatoVoiceTitles", ""));
		    					System.out.println("strCurrentVoiceIdentifiers:"+voiceIdentifiers.getString("gartatoVoiceIdentifiers", ""));
		    					
		    					//if i delete file which has been selected then set introduktion as default option
		    					String strVoiceSelected=voiceSelected.getString("SelectedVoice", "");
		    					if(strVoiceSelected.equals(itemClicked)){
		    						editor=voiceSelected.edit();
			    					editor.putString("SelectedVoice","Introduktion");
			    					editor.commit();
		    					}
		    					
		    					
		    					//reload audio list activity after update list (file and identifier) of voice
		    					arrFileNames=voiceTitles.getString("gartatoVoiceTitles", "").split("/");
		    					System.out.println("files_voice:"+voiceTitles.getString("gartatoVoiceTitles", ""));
		    					dialog.dismiss();//dismiss dialog
		    					//Remove Audio File
		    					File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
		    					File newFile=new File(sdDir.getAbsolutePath() + "/media/gartatoFiles/"+strClickedVoiceFile);
		    					if(newFile.exists()){
		    						newFile.delete();
		    						}
		    					// Starting a new instance with the same intent (same "Title"
		    					// extra) and finishing this one rebuilds the list from the updated
		    					// preferences.
		    					startActivity(getIntent());
		    					finish();
		    				}
		        		});
	            	}
	        	}else{//clicked mood
	        		//find selected mood in sharedpreferences
	        		moodSelected=getSharedPreferences("SelectedMood",MODE_PRIVATE);
	        		// In the mood list only the first row is chosen directly; every other row asks
	        		// whether to use it or delete it.
	        		if(position==0){//first mood entry is selected directly
	        			SharedPreferences.Editor editor=moodSelected.edit();
	        			editor.putString("SelectedMood",itemClicked);
	        			editor.commit();
	        			finish();
		        	}else{
		        		// The negative button deletes the entry and the positive button selects
		        		// it. Cancelling closes the dialog and leaves everything unchanged.
		        		new AlertDialog.Builder(SelectMusicScreen.this)
		        		.setTitle(getResources().getString(R.string.strInfoTitle))
		        		.setMessage(getResources().getString(R.string.strSelectAnyButton))
		        		.setNegativeButton(getResources().getString(R.string.strDeleteFile), new DialogInterface.OnClickListener() {//delete this file
		        			public void onClick(DialogInterface dialog, int whichButton){
		        				System.out.println("Delete this file clicked");
		        				
		        				// Moods have no identifier list, so only the files and titles
		        				// strings are rewritten.
		        				moodFiles=getSharedPreferences("gartatoMoodFiles",MODE_PRIVATE);
		    					String[] strMoodFiles=moodFiles.getString("gartatoMoodFiles", "").split("/");
		    					// As in the voice branch, this index assumes the files string is
		    					// aligned with the titles shown.
		    					String strClickedMoodFile=strMoodFiles[itemClickedIndex];
		    					System.out.println("strClickedMoodFile:"+strClickedMoodFile);
		    					//remove this path from gartatoMoodFiles of sharedPreferences
		    					SharedPreferences.Editor editor=moodFiles.edit();
		    					String strCurrentMoodFiles=moodFiles.getString("gartatoMoodFiles", "");
		    					System.out.println("strCurrentMoodFiles"+strCurrentMoodFiles);
		    					strCurrentMoodFiles=strCurrentMoodFiles.replaceAll("/"+Pattern.quote(strClickedMoodFile)+"(?=/|$)","");
		    					System.out.println("strCurrentMoodFiles"+strCurrentMoodFiles);
		    					editor.putString("gartatoMoodFiles",strCurrentMoodFiles);
		    					editor.commit();
		    					
		    					//remove clicked file from moodTitles
		    					editor=moodTitles.edit();
		    					String strCurrentMoodtitles=moodTitles.getString("gartatoMoodTitles", "");
		    					System.out.println("strCurrentMoodTitles:"+strCurrentMoodtitles);
		    					strCurrentMoodtitles=strCurrentMoodtitles.replaceAll("/"+Pattern.quote(itemClicked)+"(?=/|$)", "");
		    					System.out.println("strCurrentMoodTitles:"+strCurrentMoodtitles);
		    					editor.putString("gartatoMoodTitles",strCurrentMoodtitles);
		    					editor.commit();
		    					
		    					//Print modified titles,filpaths
		    					System.out.println("strCurrentMoodFiles:"+moodFiles.getString("gartatoMoodFiles", ""));
		    					System.out.println("strCurrentMoodTitles:"+moodTitles.getString("gartatoMoodTitles", ""));
		    					
		    					//if you select option of delete file and file was seleted then set default settings to setting screen.
		    					String strMoodSelected=moodSelected.getString("SelectedMood", "");
		    					// If the deleted mood was the current choice, the selection falls
		    					// back to "Silence".
		    					if(strMoodSelected.equals(itemClicked)){
		    						editor=moodSelected.edit();
			    					editor.putString("SelectedMood","Silence");
			    					editor.commit();
		    					}
		    					//delete this file from sdcard
		    					File sdDir = new File(Environment.getExternalStorageDirectory().getPath());
		    					// This uses the same folder layout as the voice deletion: the
		    					// storage root plus "/media/gartatoFiles/" plus the stored file
		    					// name.
		    					File newFile=new File(sdDir.getAbsolutePath() + "/media/gartatoFiles/"+strClickedMoodFile);
		    					if(newFile.exists()){
		    						newFile.delete();
		    						}
		    					// Relaunch with the same intent, as the voice branch does.
		    					startActivity(getIntent());
		    					finish();
		        			}
		        		})
		        		.setPositiveButton(getResources().getString(R.string.strUseOnPlayer), new DialogInterface.OnClickListener(){//Use on player
			        			public void onClick(DialogInterface dialog, int whichButton){
			        				// moodSelected was assigned before this dialog was built, so
			        				// it is not null when the button is pressed.
			        				SharedPreferences.Editor editor=moodSelected.edit();
			        				editor.putString("SelectedMood",itemClicked);
					    			editor.commit();
					    			finish();
			        			}
			        		} 
		        		)
		        		.setCancelable(true)
		        		.create()
		        		.show();
		        		
		        	}
	        	}
	        }
	    });
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		closeContextMenu();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult method SelectMusicScreen called");
		
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 is only logged here; no other action is taken.
		if(requestCode==11){
			System.out.println("in SelectMusicScreen --requestCode=11");
		}
		
		if(requestCode==102){
			System.out.println("in SelectMusicScreen --requestCode=102");
			// The flag lives in the shared GlobalValues instance and is not cleared here.
			// Finishing hands control back to SettingScreen, which clears the flag and reopens
			// this list for the downloaded type.
			if(globalObj.flagDownloadComplete.equals("DownloadComplete")){
				System.out.println("in SelectMusicScreen --DownloadCompleted");
				finish();
			}

		}
			
	}
	
	
	/**
	 * Every row uses R.layout.list_row, with a hidden checkmark and the title taken from
	 * arrFileNames.
	 */
	private class MyAdapter extends ArrayAdapter<String>{
	    public MyAdapter(Activity context, String[] objects) {
	        super(context,R.layout.list_row, objects);
	    }

	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    
	    View v;
	    // A recycled row view is reused; a new one is inflated only when none is passed in.
	    if (convertView != null) {
	        v = convertView;
	    } else {
	        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        v = vi.inflate(R.layout.list_row, null);
	    }
	    
	    // Hiding the checkmark on each bind keeps a recycled row from showing another row's mark.
	    // This call also overwrites the activity's imgSelected field.
	    imgSelected=(ImageView)v.findViewById(R.id.imgSelected);
	    imgSelected.setVisibility(GONE);//Make invisible/GONE
	    	
	    txtName=(TextView)v.findViewById(R.id.txtName);
	    // The title is read from arrFileNames[position] rather than getItem, so the field and the
	    // adapter's array must stay the same length.
	    txtName.setText(arrFileNames[position]);
	    
	    return v;
	    }
	}
}
