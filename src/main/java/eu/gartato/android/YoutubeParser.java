/*
 * Extracts videos from feed XML by plain string search instead of an XML parser. parseXML cuts out
 * the text between the feed tags and splits it at each entry end. From each part it takes the
 * title, then uses getStringBetween to pull the player and thumbnail URLs from inside media:group.
 * Results go into the static YoutubeVideos list, which every call replaces and all instances
 * share. getStringBetween returns "NA" whenever either marker is missing.
 */
package eu.gartato.android;

import java.util.ArrayList;

public class YoutubeParser {

	String strXMLResponse;
	static ArrayList<YoutubeData> YoutubeVideos; 
	
	public void parseXML(StringBuilder stringBuilder) throws Exception
	{
		strXMLResponse = stringBuilder.toString();
		
		YoutubeVideos = new ArrayList<YoutubeData>();
		
		// "<feed" and "<entry" without ">" also find tags that carry attributes.
		String strResult = getStringBetween(strXMLResponse, "<feed", "</feed>");
		
		System.out.println("StrResult:"+strResult);
		
		
		// get every entry tag
		String arrEntries[] = strResult.split("</entry>");
		
		
		// split drops each "</entry>", so it is appended back so that getStringBetween can find
		// the end marker; the last part, the text after the final entry, gets one as well.
		for(int i=0;i<arrEntries.length;i++)
			arrEntries[i]=arrEntries[i]+"</entry>";
		
		for(int i=0;i<arrEntries.length;i++)
		{
			// The first part still starts with the feed header, which has its own title; cutting
			// it down to what follows "<entry" keeps that header title from being taken as the
			// video's title.
			if(i == 0)	
				arrEntries[0] = getStringBetween(arrEntries[0], "<entry", "</entry>");
		
			String title = getStringBetween(arrEntries[i], "<title type='text'>", "</title>");
			
			String arrThumb [];
			
			
			String strThumbnails = getStringBetween(arrEntries[i], "<media:group>", "</media:group>");
			
			
			 // Splitting at "<media:" gives parts that begin with the tag name, such as "player
			 // url='...'/>"; index 0 is the text before the first media tag, which is why the loop
			 // below starts at 1.
			 arrThumb =  strThumbnails.split("<media:");
			
			// The player and the first thumbnail are found by their tags, in any order; a part with
			// no player, such as the text after the last entry, is no video.
			int player = 0, thumbnail = 0;
			for(int j=1;j<arrThumb.length;j++)
			{
				if(player == 0 && arrThumb[j].startsWith("player "))
					player = j;
				if(thumbnail == 0 && arrThumb[j].startsWith("thumbnail "))
					thumbnail = j;
			}
			if(player == 0)
				continue;
			
			System.out.println("arrMedia[player]:"+arrThumb[player]);
			System.out.println("arrMedia[thumbnail]:"+arrThumb[thumbnail]);
			
			
			String videoURL = getStringBetween(arrThumb[player], "player url='", "'/>"); 
			// If no thumbnail tag was found, thumbnail stays 0 and the search runs on the text
			// before the first media tag, giving "NA" unless that text holds the marker.
			String iconURL = getStringBetween(arrThumb[thumbnail], "thumbnail url='", "' height");
			
			YoutubeVideos.add(new YoutubeData(title, videoURL, iconURL));
		
		}
		
		for(int i=0;i<YoutubeVideos.size();i++)
		{
			System.out.println("*********YoutubeVideos[i]:"+YoutubeVideos.get(i).videoURL);
			System.out.println("*********YoutubeVideos[i]:"+YoutubeVideos.get(i).title);
			System.out.println("*********YoutubeVideos[i]:"+YoutubeVideos.get(i).iconURL);
		}
		
	}
	
	public static  String getStringBetween(String source, String from, String to)
	{
		String ret = "NA";
		// the end tag is looked for after the start tag
		int start = source.indexOf(from)+from.length();
		
		if((source.indexOf(from)<0) || (source.indexOf(to, start)<0) )
		{
			System.out.println("NOT AVAILABLE******");
			ret= "NA";
		}
		else{
			ret= source.substring(start, (source.indexOf(to, start)));
		}
			return ret;
		
	}
	
}
