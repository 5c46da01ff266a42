/*
 * Holds one mood file's catalog data: identifier, title, description, price, category, file name
 * and MD5 hash, all filled by the constructor.
 */
package eu.gartato.android;

public class MoodFiles {

	
	String identifier ;
	String title ;
	String description ;
	float price ;
	String category;
	String filename ;
	String md5Hash ;
	
	public MoodFiles(String identifier,String title,String description,float price,String category,String filename,String md5Hash)
	{
		
		this.identifier=identifier;
		this.title=title;
		this.description=description;
		this.price=price;
		this.category=category;
		this.filename=filename;		
		this.md5Hash=md5Hash;
		
	}
	
	
}
