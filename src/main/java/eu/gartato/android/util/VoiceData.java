/*
 * Holds one catalogue's categories in the order of its JSON array.
 */
package eu.gartato.android.util;

/**
 * One catalogue (voices or moods) as its categories.
 */
public class VoiceData {
	public Voice[] catgory;
}
