/*
 * Checked exception for failures in the synchronisation subsystem.
 */
package nl.ixvodex.fews.system.synch;

public class SynchException  extends Exception
{

	public SynchException(String msg)
    {
		super(msg);
	}

	public SynchException(String msg, Throwable t)
    {
		super(msg,t);
	}

	
	
}
