/*
 * Starts loading a URL on behalf of a caller object.
 */
package eu.gartato.android;

public interface NetworkingInterface
{

	public void getData(Object object,String url);
}
