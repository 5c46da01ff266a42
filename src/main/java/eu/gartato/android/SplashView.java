package eu.gartato.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Splash screen. A background thread counts launches, copies the bundled audio to external storage
 * and records file lists in SharedPreferences. After about a second the handler opens HomeScreen.
 */
public class SplashView extends Activity {
	
	private Thread splashThread;
	/**
	 * These equal the View.GONE, View.INVISIBLE and View.VISIBLE values (8, 4, 0).
	 */
	public static final int GONE = 8;
	public static final int INVISIBLE = 4;
	public static final int VISIBLE = 0;
	/**
	 * Lists are kept as one "/"-separated string per preference file, e.g.
	 * "introduktion.mp3/stress.relieve.mp3".
	 */
	SharedPreferences voiceFiles, moodFiles, voiceSelected, moodSelected, voiceTitles, moodTitles, voiceIdentifiers, filesDownloaded;
	String strCurrentVoiceFiles, strCurrentMoodFiles, strCurrentVoiceTitles, strCurrentMoodTitles;
	TextView txtAppInitialization;
	SharedPreferences pref_CounterAppUsed;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        txtAppInitialization = (TextView) findViewById(R.id.txtAppInitialization);
        txtAppInitialization.setVisibility(GONE);
        
        voiceFiles = getSharedPreferences("gartatoVoiceFiles", MODE_PRIVATE);
        moodFiles = getSharedPreferences("gartatoMoodFiles", MODE_PRIVATE);
        voiceSelected = getSharedPreferences("SelectedVoice", MODE_PRIVATE);
        moodSelected = getSharedPreferences("SelectedMood", MODE_PRIVATE);
        voiceTitles = getSharedPreferences("VoiceTitles", MODE_PRIVATE);
        moodTitles = getSharedPreferences("MoodTitles", MODE_PRIVATE);
        voiceIdentifiers = getSharedPreferences("VoiceIdentifiers", MODE_PRIVATE);
        filesDownloaded = getSharedPreferences("DownloadedFiles", MODE_PRIVATE);
        
        // Runs off the UI thread. The synchronized block locks the thread object itself, which
        // wait() requires.
        splashThread = new Thread() {
			@Override
			public void run() {
				try {
					synchronized (this) {
						
						// Count how often the app has been started (up to 3)
						pref_CounterAppUsed = getSharedPreferences("CounterAppUsed", MODE_PRIVATE);
						int iCounterAppUsed = pref_CounterAppUsed.getInt("CounterAppUsed", 0);
						System.out.println("iCounterAppUsed" + iCounterAppUsed);
						
						// The counter stops at 3, so the stored value stays between 0 and 3 and is
						// no longer written after that.
						if(iCounterAppUsed < 3) {
							iCounterAppUsed = iCounterAppUsed + 1;
							SharedPreferences.Editor editor = pref_CounterAppUsed.edit();
							editor.putInt("CounterAppUsed", iCounterAppUsed);
							editor.commit(); // Apply the changes
						}
						
						// Copy the files from /res/raw of the package to the SDcard
						copyFiles();
						
						// Function to automatically set the files selected in the SharedPreferences
						selectDefaultMusicFiles();
						
						// Holds the splash for one more second after copying. An interrupt skips
						// the rest of the wait but still sends the message.
						wait(1000);
					}
				} catch (InterruptedException ex) {
				}
				
				// The handler was created on the UI thread, so the handover to HomeScreen runs
				// there rather than on this thread.
				handler.sendMessage(handler.obtainMessage());
			}
		};
		
    	splashThread.start();
    }
    
    /**
     * moveFiles runs when the preference file has an entry under the empty key, or when the stored
     * voice list is empty or absent.
     */
    public void copyFiles() {
    	// Check whether this is the first time the app is being opened
    	if(!voiceFiles.contains("")) {    		
    		strCurrentVoiceFiles = voiceFiles.getString("gartatoVoiceFiles", "");
    		System.out.println("strCurrentVoiceFiles in copyFiles():" + strCurrentVoiceFiles);
    		
    		if(strCurrentVoiceFiles.equals("")) {
    			moveFiles();
    		}else{
    			System.out.println("strCurrentVoceFiles is not equal to null");
    		}
    	}else{
    		moveFiles();
    	}
    }
    
    /**
     * Copies three raw resources to <external storage>/media/gartatoFiles and appends their names
     * and titles to the stored lists. An existing list is extended, not replaced: "a.mp3" becomes
     * "a.mp3/introduktion.mp3".
     */
    public void moveFiles() {
    	String FILENAME;
    	
    	FILENAME = "introduktion.mp3";
    	
    	// Copy introduction file on app installation
        try {
            InputStream myInput = new BufferedInputStream(getResources().openRawResource(R.raw.introduktion)); // Gets files from /res/raw folder
            OutputStream output = null;

            try {
            	// Check if the external storage is writable
            	File root = Environment.getExternalStorageDirectory();
            	// If storage is not writable the copy is skipped, but the preference entries below
            	// are still written.
            	if(root.canWrite()) {
            		File gartatoFiles = new File(root.getPath()+"/media/gartatoFiles");
                	// Creates the full media/gartatoFiles path. The silence copy further down
                	// relies on this directory already existing.
                	gartatoFiles.mkdirs();
                	File file = new File(gartatoFiles, FILENAME);
                	System.out.println("file path:" + file.getPath());
                	
                	output = new FileOutputStream(file);
            		
            		// Copy the file
                	byte[] data = new byte[1024];
                	int count;
                	
                	// Copies in 1024-byte chunks and writes only the bytes actually read, e.g. a
                	// 2500-byte file goes out as 1024 + 1024 + 452. read returns -1 at end of
                	// stream.
                	while ((count = myInput.read(data)) != -1) {
                		output.write(data, 0, count);
                	}
                
                	// Close the streams
                	output.flush();
                	output.close();
                	myInput.close();
                	
                }

            }catch (IOException e) {
                e.printStackTrace();
            }finally {
            	myInput.close();
            	if(output != null)
            		output.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        
        // Save the filename in the SharedPreferences file
        SharedPreferences.Editor editor = voiceFiles.edit();
        
        if(!voiceFiles.contains("")) {
        	strCurrentVoiceFiles = voiceFiles.getString("gartatoVoiceFiles", "");
        	
        	if(strCurrentVoiceFiles.equals("")) {
        		strCurrentVoiceFiles = FILENAME;
        	}else{
        		strCurrentVoiceFiles = strCurrentVoiceFiles + "/" + FILENAME;
        	}
        	
        	System.out.println("strCurrentVoiceFiles=" + strCurrentVoiceFiles);
        }else{
        	strCurrentVoiceFiles = FILENAME;
        	System.out.println("strCurrentVoiceFiles=" + strCurrentVoiceFiles);
        }
        
        editor.putString("gartatoVoiceFiles", strCurrentVoiceFiles);
        editor.commit(); // Apply the changes
        
        // VOICE TITLES
        
        editor = voiceTitles.edit();
        
        if(!voiceTitles.contains("")) {
        	strCurrentVoiceTitles = voiceTitles.getString("gartatoVoiceTitles", "");
        	
        	if(strCurrentVoiceTitles.equals("")) {
        		strCurrentVoiceTitles = "Introduktion";
        	}else{
        		strCurrentVoiceTitles = strCurrentVoiceTitles + "/" + "Introduktion";
        	}
        	
        	System.out.println("strCurrentVoiceTitles=" + strCurrentVoiceTitles);
        }else{
        	strCurrentVoiceTitles = "Introduktion";
        	System.out.println("strCurrentVoiceTitles=" + strCurrentVoiceTitles);
        }
        
        editor.putString("gartatoVoiceTitles", strCurrentVoiceTitles);
        editor.commit(); // Apply the changes
        System.out.println("********Voice Titles=" + voiceTitles.getString("gartatoVoiceTitles", ""));
        
        // VOICE IDENTIFIERS      	
        editor = voiceIdentifiers.edit();
        // The identifiers for introuction file is T001, stress relieve is T002
        
        String strVoiceIdentifiers;
        // The identifier list is reset here rather than appended, so after the T002 step it is
        // always "T001/T002".
        strVoiceIdentifiers = "T001";
        
        editor.putString("gartatoVoiceIdentifiers", strVoiceIdentifiers);
        editor.commit(); // Apply the changes
        
        
        /////// *STRESS RELIEVE FILES * ///////

        FILENAME = "stress.relieve.mp3";

        // Copy stress relieve file on app installation
        try {
        InputStream myInput = new BufferedInputStream(getResources().openRawResource(R.raw.stress)); // Gets files from /res/raw folder
        OutputStream output = null;

        try {
                // Check if the external storage is writable
                File root = Environment.getExternalStorageDirectory();
                if(root.canWrite()) {
                        File gartatoFiles = new File(root.getPath()+"/media/gartatoFiles");
                        gartatoFiles.mkdirs();
                        File file = new File(gartatoFiles, FILENAME);
                        System.out.println("file path:" + file.getPath());

                        output = new FileOutputStream(file);

                        // Copy the file
                        byte[] data = new byte[1024];
                        int count;

                        while ((count = myInput.read(data)) != -1) {
                                output.write(data, 0, count);
                        }

                        // Close the streams
                        output.flush();
                        output.close();
                        myInput.close();
                }

        }catch (IOException e) {
                e.printStackTrace();
        }finally {
                myInput.close();
                if(output != null)
                        output.close();
        }

        }catch (Exception e) {
                e.printStackTrace();
        }

        // Update the FILENAME in the SharedPreferences file
        editor = voiceFiles.edit();

        if(!voiceFiles.contains("")) {
                strCurrentVoiceFiles = voiceFiles.getString("gartatoVoiceFiles", "");

                if(strCurrentVoiceFiles.equals("")) {
                        strCurrentVoiceFiles = FILENAME;
                }else{
                        strCurrentVoiceFiles = strCurrentVoiceFiles + "/" + FILENAME;
                }

                System.out.println("strCurrentVoiceFiles=" + strCurrentVoiceFiles);
        }else{
                strCurrentVoiceFiles = FILENAME;
                System.out.println("strCurrentVoiceFiles=" + strCurrentVoiceFiles);
        }

        editor.putString("gartatoVoiceFiles", strCurrentVoiceFiles);
        editor.commit(); // Apply the changes


        // Update the voice titles in the SharedPreferences file
        editor = voiceTitles.edit();

        if(!voiceTitles.contains("")) {
                strCurrentVoiceTitles = voiceTitles.getString("gartatoVoiceTitles", "");

                if(strCurrentVoiceTitles.equals("")) {
                        strCurrentVoiceTitles = "Stress Relieve";
                }else{
                        strCurrentVoiceTitles = strCurrentVoiceTitles + "/" + "Stress Relieve";
                }

                System.out.println("strCurrentVoiceTitles=" + strCurrentVoiceTitles);
        }else{
                strCurrentVoiceTitles = "Stress Relieve";
                System.out.println("strCurrentVoiceTitles=" + strCurrentVoiceTitles);
        }

        editor.putString("gartatoVoiceTitles", strCurrentVoiceTitles);
        editor.commit(); // Apply the changes
        System.out.println("********Voice Titles=" + voiceTitles.getString("gartatoVoiceTitles", ""));

        //Update the shared preferences with identifiers
        editor = voiceIdentifiers.edit();
        // Appends to the value committed just above, so the introduction block must run before
        // this one.
        strVoiceIdentifiers = voiceIdentifiers.getString("gartatoVoiceIdentifiers", "");
        strVoiceIdentifiers = strVoiceIdentifiers + "/" + "T002";
        editor.putString("gartatoVoiceIdentifiers", strVoiceIdentifiers);
        editor.commit(); // Apply the changes
        
        
        
        /////// *SILENCE FILE* ///////
    	
    	FILENAME = "pure_silence.mp3";
    	
    	// Copy silence file on app installation
        try {
        	InputStream myInput = new BufferedInputStream(getResources().openRawResource(R.raw.pure_silence)); // Gets files from /res/raw folder
        	OutputStream output = null;

            try {
            	// Check if the external storage is writable
            	File root = Environment.getExternalStorageDirectory();
            	if(root.canWrite()) {
            		// No mkdirs here; the directory comes from the earlier copies.
            		File gartatoFiles = new File(root.getPath()+"/media/gartatoFiles");
                	File file = new File(gartatoFiles, FILENAME);
                	System.out.println("file path:" + file.getPath());
                	
                	output = new FileOutputStream(file);
            		
            		// Copy the file
                	byte[] data = new byte[1024];
                	int count;
                	
                	while ((count = myInput.read(data)) != -1) {
                			output.write(data, 0, count);
                	}
                
                	// Close the streams
                	output.flush();
                	output.close();
                	myInput.close();
                	
                }

            }catch (IOException e) {
                e.printStackTrace();
            }finally {
            	myInput.close();
            	if(output != null)
            		output.close();
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
        
        // Update the FILENAME in the SharedPreferences file
        editor = moodFiles.edit();
        
        // The silence file goes only into the mood lists, never the voice lists.
        if(!moodFiles.contains("")) {
        	strCurrentMoodFiles = moodFiles.getString("gartatoMoodFiles", "");
        	
        	if(strCurrentMoodFiles.equals("")) {
        		strCurrentMoodFiles = FILENAME;
        	}else{
        		strCurrentMoodFiles = strCurrentMoodFiles + "/" + FILENAME;
        	}
        	
        	System.out.println("strCurrentMoodFiles=" + strCurrentMoodFiles);
        }else{
        	strCurrentMoodFiles = FILENAME;
        	System.out.println("strCurrentMoodFiles=" + strCurrentMoodFiles);
        }
        
        editor.putString("gartatoMoodFiles", strCurrentMoodFiles);
        editor.commit(); // Apply the changes
    	
        // Update the mood titles in the SharedPreferences file
        editor = moodTitles.edit();
        
        if(!moodTitles.contains("")) {
        	strCurrentMoodTitles = moodTitles.getString("gartatoMoodTitles", "");
        	
        	if(strCurrentMoodTitles.equals("")) {
        		strCurrentMoodTitles = "Silence";
        	}else{
        		strCurrentMoodTitles = strCurrentMoodTitles + "/" + "Silence";
        	}
        	
        	System.out.println("strCurrentMoodTitles=" + strCurrentMoodTitles);
        }else{
        	strCurrentMoodTitles = "Silence";
        	System.out.println("strCurrentMoodTitles=" + strCurrentMoodTitles);
        }
        
        editor.putString("gartatoMoodTitles", strCurrentMoodTitles);
        editor.commit(); // Apply the changes
    }
    
    /**
     * Writes defaults only when no voice is selected yet (or the empty-key entry exists), so an
     * existing selection is kept. The stored values are titles from moveFiles, not filenames.
     */
    public void selectDefaultMusicFiles() {
    	// Set the default mood and voice to introduktion and pure_silence
    	if(voiceSelected.contains("")) {
    		// First time the app is being run
    		SharedPreferences.Editor editor = voiceSelected.edit();
    		editor.putString("SelectedVoice", "Introduktion");
    		editor.commit();
    		
    		editor = moodSelected.edit();
    		editor.putString("SelectedMood", "Silence");
    		editor.commit();
    		
    		editor = filesDownloaded.edit();
    		// T001 is the identifier moveFiles gives the introduction file.
    		editor.putString("DownloadFiles", "T001");
    		editor.commit();
    		
    		System.out.println("SelectedVoice:Introduktion");
    		System.out.println("SelectedMood:pure_silence");
    	}else{
    		String strSelectedVoice = voiceSelected.getString("SelectedVoice", "");
    		
    		if(strSelectedVoice.equals("")) {
    			SharedPreferences.Editor editor = voiceSelected.edit();
        		editor.putString("SelectedVoice", "Introduktion");
        		editor.commit();
        		
        		editor = moodSelected.edit();
        		editor.putString("SelectedMood", "Silence");
        		editor.commit();
        		
        		editor = filesDownloaded.edit();
        		editor.putString("DownloadFiles", "T001");
        		editor.commit();
        		
        		System.out.println("SelectedVoice:Introduktion");
        		System.out.println("SelectedMood:pure_silence");
    		}
    	}
    }
    
    // Needed to display the splash screen for a fixed period after which the home screen will be opened
    Handler handler = new Handler() {
		// finish() only marks the splash for closing, so startActivity still works. It also keeps
		// the splash out of the back stack, so Back from HomeScreen does not return here.
		public void handleMessage(Message msg) {
			// Process incoming messages
			finish();
			Intent intent = new Intent(SplashView.this, HomeScreen.class);
			startActivity(intent);
		}
	};
}
