package nl.ixvodex.overtopping;

/**
 *  exception for overtopping module library
 * 
 *
 */
public class OvertoppingModuleException extends Exception
{
	/** 
	 * @param s message
	 */
	public OvertoppingModuleException(String s)
	{
		// Delegates with a null cause, so getCause() returns null.
		this(s, null);
	}
	/** 
	 * @param s message
	 * @param throwable exception
	 */
	public OvertoppingModuleException(String s, Throwable throwable)
	{
		super(s, throwable);
	}
}
