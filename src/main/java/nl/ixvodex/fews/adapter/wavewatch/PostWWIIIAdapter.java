/*
 * Entry point whose main method and constructor do nothing with their arguments.
 */
package nl.ixvodex.fews.adapter.wavewatch;

@Deprecated
public class PostWWIIIAdapter 
{

	
	public static void main(String[] args)  {

	}
	
	
	public PostWWIIIAdapter(String[] args)
	{
		
	}
	
}
