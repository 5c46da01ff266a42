/*
 * Holds string keys as public static fields, most of them built by prepending
 * CommonHelper.sharedPreferencePrefix to a fixed name. The prefix is read once, when the class
 * initializes, so later changes to it do not alter these values.
 */
package eu.gartato.android.helper;

public class GartatoConfig {
	/**
	 * Has no prefix, unlike most keys here, so its stored value differs from anything saved under
	 * the prefixed form.
	 */
	public static String REVIEWCOUNT="CounterAppUsed";
	public static String REPEATEMODE=CommonHelper.sharedPreferencePrefix+"REPEATEMODE";
	public static String VOICESILENT=CommonHelper.sharedPreferencePrefix+"VOICESILENT";
	public static String MOODSILENT=CommonHelper.sharedPreferencePrefix+"MOODSILENT";
	public static String CURRENTAUDIO=CommonHelper.sharedPreferencePrefix+"CURRENTAUDIO";
	public static String MAINVOLUMESTATUS=CommonHelper.sharedPreferencePrefix + "MAINVOLUMESTATUS";
	public static String MOODVOLUMESTATUS=CommonHelper.sharedPreferencePrefix + "MOODVOLUMESTATUS";
	public static String MOODAUDIO=CommonHelper.sharedPreferencePrefix+"MOODAUDIO";
	public static String CURRENTAUDIOTITLE=CommonHelper.sharedPreferencePrefix+"CURRENTAUDIOTITLE";
	public static String FACEBOOKLIKE=CommonHelper.sharedPreferencePrefix+"FACEBOOKLIKE";
	public static String MAILCHIMPKLIKE=CommonHelper.sharedPreferencePrefix+"MAILCHIMPKLIKE";
	public static String REVIEWLIKE=CommonHelper.sharedPreferencePrefix+"REVIEWLIKE";
	public static String MOODAUDIOTITLE=CommonHelper.sharedPreferencePrefix+"MOODAUDIOTITLE";
	public static String OLDAPPDATABACKUP=CommonHelper.sharedPreferencePrefix+"OLDAPPDATABACKUP";
	public static String CHECKVOICEDATABACKUP=CommonHelper.sharedPreferencePrefix+"CHECKVOICEDATABACKUP";
	public static String CHECKMOODDATABACKUP=CommonHelper.sharedPreferencePrefix+"CHECKMOODDATABACKUP";
	//all screens tool tip status
	public static String HOME_TOOL_TIP_STATUS=CommonHelper.sharedPreferencePrefix+"HOME_TOOL_TIP";
	public static String INFORMATION_TOOL_TIP_STATUS=CommonHelper.sharedPreferencePrefix+"INFORMATION_TOOL_TIP";
	public static String VOLUME_TOOL_TIP_STATUS=CommonHelper.sharedPreferencePrefix+"VOLUME_TOOL_TIP";
	public static String LIST_TOOL_TIP_STATUS=CommonHelper.sharedPreferencePrefix+"LIST_TOOL_TIP";
	public static String SHARE_TOOL_TIP_STATUS=CommonHelper.sharedPreferencePrefix+"SHARE_TOOL_TIP";
	public static String DES_TOOL_TIP_STATUS=CommonHelper.sharedPreferencePrefix+"DES_TOOL_TIP";
	public static String FACEBOOK_FREEMP3_DIALOG=CommonHelper.sharedPreferencePrefix+"FACEBOOK_FREEMP3_DIALOG";
	public static String REVIEW_FREEMP3_DIALOG=CommonHelper.sharedPreferencePrefix+"REVIEW_FREEMP3_DIALOG";
	/**
	 * Has no prefix, like REVIEWCOUNT.
	 */
	public static String deleteOldCorruptFile="deleteOldCorruptFile";
}
