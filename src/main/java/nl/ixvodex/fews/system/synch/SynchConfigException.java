/*
 * A SynchException subtype for invalid synchronisation configuration.
 */
package nl.ixvodex.fews.system.synch;

public class SynchConfigException extends SynchException
{

	public SynchConfigException(String msg)
    {
		super(msg);
	}

	public SynchConfigException(String msg, Throwable t)
    {
		super(msg,t);
	}

}
