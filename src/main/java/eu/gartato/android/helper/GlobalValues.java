/*
 * Holds fixed strings: screen names under the "com.fearless." prefix, the file names and labels of
 * the free audio files, and the database file name. It also keeps a single lazily created instance
 * with mutable fields and two static flags, shared by every caller of getInstance.
 */
package eu.gartato.android.helper;

public class GlobalValues {
	 public static String homeScreen = "com.fearless.HOME_SCREEN";
	 public static String volumeScreen="com.fearless.VOLUME_SCREEN";
	 public static String moodListScreen="com.fearless.MOOD_LIST_SCREEN";
	 public static String shareScreen="com.fearless.SHARE_SCREEN";
	 public static String informationScreen="com.fearless.INFORMATION_SCREEN";
	 public static String voiceListScreen = "com.fearless.VOICE_LIST_SCREEN";
	 public static String writeUsScreen = "com.fearless.WRITESUS_SCREEN";
	 public static String facebookFreebeeScreen = "com.fearless.FACEBOOKFREEBEE_SCREEN";
	 public static String moreAppsScreen = "com.fearless.MOREAPPLIST_SCREEN";
	 public static String methodScreen = "com.fearless.METHOD_SCREEN";
	 public static String videoHelpScreen = "com.fearless.VIDEOHELP_SCREEN";
	 public static String unlockSecretScreen = "com.fearless.UNLOCKSECRET_SCREEN";
	 public static String audioDescrptionAndBuy = "com.fearless.SCHUMAN_SCREEN";
	 
	 /**
	  * Each free file name is paired with the description field that follows it.
	  */
	 public static String firstFreeVoiceMp3Name = "introduktion.mp3";
	 public static String firstFreeVoiceMp3Descrption = "Introduction";
	 public static String secondFreeVoiceMp3Name = "stress_relieve.mp3";
	 public static String secondFreeVoiceMp3Descrption = "Stress_Relieve";
	 public static String freeMoodMp3Name = "pure_silence.mp3";
	 public static String freeMoodMp3Descrption = "Pure_Silence";
	 public static String downloadFreeMp3Tag = "Download Free Mp3";
	 public static String downloadsTag = "Downloads";
	 public static String databaseName = "fearless_en.db";

	 // Shared with the older screens: download state, Twitter keys and billing flags.
	 private static GlobalValues instance;
	 /**
	  * Instance fields start as empty strings, and callers see one shared copy through
	  * getInstance.
	  */
	 public String flagDownloadComplete = "";
	 public String downloadedFileType = "";
	 public String consumerKey = "local-consumer-key";
	 public String consumerSecretKey = "local-consumer-secret";
	 /**
	  * Static rather than instance fields, so they are shared whether or not getInstance has been
	  * called.
	  */
	 public static boolean transactionFlag = false;
	 public static boolean backFlag = false;

	 /**
	  * Synchronized so two threads calling it first at the same moment still get one instance; the
	  * instance is never cleared once created.
	  */
	 public static synchronized GlobalValues getInstance() {
		 if (instance == null)
			 instance = new GlobalValues();
		 return instance;
	 }
}
