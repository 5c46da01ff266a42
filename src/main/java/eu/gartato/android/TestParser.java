/*
 * Parses a catalogue response into records of one kind per call, chosen by strMode. The text
 * inside the first result element is cut into records at each closing md5hash tag. Each field of a
 * record is pulled out by getStringBetween, and each record becomes a MoodFiles or VoiceFiles
 * entry in a static list. Each call replaces that list, so every instance shares the latest result
 * of each kind.
 */
package eu.gartato.android;

import java.util.ArrayList;

public class TestParser {
	String stringVoice;
	String stringMood;
			
	/**
	 * Both lists are null until the first parse of their kind, and each later parse of that kind
	 * swaps in a fresh list.
	 */
	static ArrayList<VoiceFiles> voiceFiles;
	static ArrayList<MoodFiles> moodFiles;
	
	// Parse the mood or voice files from the XML response
	public void parseXML(StringBuilder stringBuilder, String strMode) {
		
		// Any mode other than exactly "Mood", including a different letter case, takes the voice
		// branch below.
		if(strMode.equals("Mood")) {
			stringMood = stringBuilder.toString();
			
			// Initialize the moodFiles ArrayList
			moodFiles = new ArrayList<MoodFiles>();
		
			String strResult = getStringBetween(stringMood, "<result>", "</result>");
			System.out.println("StrResult:" + strResult);
		
			// split removes the closing tag, so the loop below puts it back. For
			// "<md5hash>a</md5hash><md5hash>b</md5hash> " this gives three pieces, the last being
			// only " </md5hash>". split drops trailing empty strings, so a result that ends right
			// at the tag gives only two pieces.
			String[] arrFilesMood = strResult.split("</md5hash>");
			for(int i=0; i<arrFilesMood.length; i++) {
				arrFilesMood[i] = arrFilesMood[i] + "</md5hash>";
			}
		
			for(int i=0;i<arrFilesMood.length;i++) {
				// What follows the last record's </md5hash> (whitespace, closing tags) is no record.
				if (arrFilesMood[i].indexOf("<md5hash>") < 0)
					continue;
				String identifier = getStringBetween(arrFilesMood[i], "<identifier>", "</identifier>");
				String title = getStringBetween(arrFilesMood[i], "<title>", "</title>");
				String description = getStringBetween(arrFilesMood[i], "<description>", "</description>");
				String category = getStringBetween(arrFilesMood[i], "<category>", "</category>");
				String filename = getStringBetween(arrFilesMood[i], "<filename>","</filename>");
				System.out.println("******loop no.-" + i + filename);
				System.out.println("price:" + getStringBetween(arrFilesMood[i], "<price>", "</price>"));
				// If a record has no price, getStringBetween returns "NA", parseFloat throws
				// NumberFormatException, and the whole parse ends there.
				float price = Float.parseFloat(getStringBetween(arrFilesMood[i], "<price>", "</price>"));
				String md5Hash = getStringBetween(arrFilesMood[i], "<md5hash>","</md5hash>");
				System.out.println("price_after:" + getStringBetween(arrFilesMood[i], "<price>", "</price>"));
				moodFiles.add(new MoodFiles(identifier, title, description, price, category, filename, md5Hash));
			}
	
			System.out.println("moodFiles size:" + moodFiles.size());		
			for(int i=0; i<moodFiles.size(); i++) {
				System.out.println("*******Loop no:" + i); 
				System.out.println("price:" + moodFiles.get(i).price);
		}
		}else{
				stringVoice = stringBuilder.toString();
				// Initialize the voiceFiles ArrayList
				voiceFiles = new ArrayList<VoiceFiles>();
				System.out.println("before Voice result");
				String strResult = getStringBetween(stringVoice, "<result>", "</result>");
				System.out.println("StrResult:" + strResult);
			
				// Records are cut the same way as in the mood branch, and the trailing piece is
				// skipped by the same md5hash check below.
				String[] arrFilesVoice = strResult.split("</md5hash>");
				System.out.println("***************arrFilesVoice length:" + arrFilesVoice.length);
		
				for(int i=0;i<arrFilesVoice.length;i++) {
						arrFilesVoice[i] = arrFilesVoice[i] + "</md5hash>";
				}
		
				for(int i=0;i<arrFilesVoice.length;i++) {
					if (arrFilesVoice[i].indexOf("<md5hash>") < 0)
						continue;
					String identifier = getStringBetween(arrFilesVoice[i], "<identifier>", "</identifier>");
					String title = getStringBetween(arrFilesVoice[i], "<title>", "</title>");
					String description = getStringBetween(arrFilesVoice[i], "<description>", "</description>");
					String category = getStringBetween(arrFilesVoice[i], "<category>", "</category>");
					String filename = getStringBetween(arrFilesVoice[i], "<filename>","</filename>");
					System.out.println("******loop no.-" + i + filename);
					float price = Float.parseFloat(getStringBetween(arrFilesVoice[i], "<price>", "</price>"));
					String md5Hash = getStringBetween(arrFilesVoice[i], "<md5hash>","</md5hash>");
					System.out.println("****loop no.-" + i + filename);
					voiceFiles.add(new VoiceFiles(identifier, title, description, price, category, filename, md5Hash));
			}
	
			System.out.println("print loops about to start*****");
			for(int i=0; i<voiceFiles.size(); i++) {
					System.out.println("*******Loop no:" + i); 
					System.out.println("filename:" + voiceFiles.get(i).filename);
		}
		}
	}
	
	/**
	 * Uses the first occurrence of each tag, e.g. ("<a>x</a>", "<a>", "</a>") returns "x". Returns
	 * "NA" when either tag is absent.
	 */
	public static String getStringBetween(String source, String from, String to) {
		// The first "to" must come after the first "from", or substring throws because the end
		// index is below the start.
		if ((source.indexOf(from) >= 0) && (source.indexOf(to) >= 0)) {
			return(source.substring((source.indexOf(from) + from.length()), source.indexOf(to)));
		} else {
			System.out.println("Source:" + source);
			System.out.println("from:" + from);
			System.out.println("NOT AVAILABLE******");
			return("NA");
		}
	}
}
