/*
 * Shows the current voice and mood choices, read from the "SelectedVoice" and "SelectedMood"
 * preferences, as two tappable labels. Tapping a label opens SelectMusicScreen for that list with
 * request 103, and "find more" opens FindMoreScreen with request 102. On any result the screen
 * checks the shared download flag. After 103 it also rereads both labels.
 */
package eu.gartato.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import eu.gartato.android.helper.GlobalValues;

public class SettingScreen extends Activity {
	TextView txtIntroduktion,txtPureSilence,txtFindMore;
	SharedPreferences voiceSelected;
	SharedPreferences moodSelected;
	GlobalValues globalObj=null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settingscreen);
        
        globalObj=GlobalValues.getInstance();
        
        txtIntroduktion=(TextView)findViewById(R.id.txtIntroduktion);
        txtPureSilence=(TextView)findViewById(R.id.txtPureSilence);
        txtFindMore=(TextView)findViewById(R.id.txtFindMore);
        
        
        voiceSelected=getSharedPreferences("SelectedVoice",MODE_PRIVATE);
        moodSelected=getSharedPreferences("SelectedMood",MODE_PRIVATE);
        
        // Until a selection has been stored, each label keeps the text from its layout.
        if(voiceSelected.contains("SelectedVoice")){
			String strVoiceSelected=(voiceSelected.getString("SelectedVoice", ""));
			System.out.println("strVoiceSelected:"+strVoiceSelected+"...");
			txtIntroduktion.setText(strVoiceSelected);
		}
        
        
		if(moodSelected.contains("SelectedMood")){
			String strMoodSelected=(moodSelected.getString("SelectedMood", ""));
			System.out.println("strMoodSelected:"+strMoodSelected+"...");
			txtPureSilence.setText(strMoodSelected);
		}
		
        
        txtIntroduktion.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		Intent selectVoice=new Intent(SettingScreen.this, SelectMusicScreen.class);
        		selectVoice.putExtra("Title", "Voice");
        		System.out.println("title1:"+selectVoice.getStringExtra("Title"));
        		// Request 103 makes onActivityResult reread both labels when the list closes.
        		startActivityForResult(selectVoice,103);
			}
		});
        
        
        txtPureSilence.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
				Intent selectMood=new Intent(SettingScreen.this, SelectMusicScreen.class);
        		selectMood.putExtra("Title", "Mood");
        		startActivityForResult(selectMood,103);
			}
		});
        
        txtFindMore.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
				Intent findMore=new Intent(SettingScreen.this, FindMoreScreen.class);
        		// No "Title" extra is passed here, unlike the list's own "find more" link.
        		startActivityForResult(findMore,102);
			}
		});
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("in onActivityResult");
		System.out.println("requestCode in SettingsScreen:"+requestCode);
		// Both labels are reread because the list just closed may have changed either choice.
		if(requestCode==103){
			if(voiceSelected.contains("SelectedVoice")){
				String strVoiceSelected=(voiceSelected.getString("SelectedVoice", ""));
				System.out.println("strVoiceSelected:"+strVoiceSelected+"...");
				txtIntroduktion.setText(strVoiceSelected);
				}
			
			
			if(moodSelected.contains("SelectedMood")){
				String strMoodSelected=(moodSelected.getString("SelectedMood", ""));
				System.out.println("strMoodSelected:"+strMoodSelected+"...");
				txtPureSilence.setText(strMoodSelected);
				}
			}
		
		// This check runs for every request code. The flag is cleared before relaunching, so each
		// download reopens the list only once. A downloadedFileType of "voice" opens the program
		// list; any other value opens the mood list.
		if(globalObj.flagDownloadComplete.equals("DownloadComplete")){
			globalObj.flagDownloadComplete="";
			Intent i=new Intent(this, SelectMusicScreen.class);
			if(globalObj.downloadedFileType.equals("voice")){
				i.putExtra("Title", "Voice");
			}else{
				i.putExtra("Title", "Mood");
			}
			
			System.out.println("title1:"+i.getStringExtra("Title"));
			startActivityForResult(i,103);
		}
	}
}
