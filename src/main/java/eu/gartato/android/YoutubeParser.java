package eu.gartato.android;

import java.util.ArrayList;

public class YoutubeParser {

	String strXMLResponse;
	static ArrayList<YoutubeData> YoutubeVideos; 
	
	public void parseXML(StringBuilder stringBuilder) throws Exception
	{
		strXMLResponse = stringBuilder.toString();
		
		YoutubeVideos = new ArrayList<YoutubeData>();
		
		String strResult = getStringBetween(strXMLResponse, "<feed>", "</feed>");
		
		System.out.println("StrResult:"+strResult);
		
		
		// get every entry tag
		String arrEntries[] = strResult.split("</entry>");
		
		
		for(int i=0;i<arrEntries.length;i++)
			arrEntries[i]=arrEntries[i]+"</entry>";
		
		for(int i=0;i<arrEntries.length;i++)
		{
			if(i == 0)	
				arrEntries[0] = getStringBetween(arrEntries[0], "<entry>", "</entry>");
		
			String title = getStringBetween(arrEntries[i], "<title type='text'>", "</title>");
			
			String arrThumb [];
			
			
			String strThumbnails = getStringBetween(arrEntries[i], "<media:group>", "</media:group>");
			
			
			 arrThumb =  strThumbnails.split("<media:");
			
			
			System.out.println("arrMedia[7]:"+arrThumb[7]);
			System.out.println("arrMedia[8]:"+arrThumb[8]);
			
			
			String videoURL = getStringBetween(arrThumb[7], "player url='", "'/>"); 
			String iconURL = getStringBetween(arrThumb[8], "thumbnail url='", "' height");
			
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
		
		if(((source.indexOf(from)+from.length())<0) || (source.indexOf(to)<0) )
		{
			System.out.println("NOT AVAILABLE******");
			ret= "NA";
		}
		else{
			ret= source.substring((source.indexOf(from)+from.length()), (source.indexOf(to)));
		}
			return ret;
		
	}
	
}
