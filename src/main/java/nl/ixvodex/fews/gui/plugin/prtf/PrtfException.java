/*
 * Checked exception for PRTF failures that writes its message to the error log as soon as it is
 * constructed. The shorter constructors chain into the three-argument one, passing null for the
 * descriptor and, where not given, the cause.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;

import org.apache.log4j.Logger;

public class PrtfException extends Exception
{
	// Static fields
	
	private final static Logger log= Logger.getLogger(PrtfException.class);
	
	// Methods
	
	private void logError(final String msg)
	{
		log.error(msg);
	}

	// Constructors
	
	public PrtfException(final String message)
	{
		this(message, null);
	}
	
	public PrtfException(final String message, final Throwable cause)
	{
		this(message, null, cause);
	}
	
	public PrtfException(final String message, final ModuleInstanceDescriptor descriptor, final Throwable cause)
	{
		super(message, cause);
		// A null descriptor logs only the message; otherwise the module instance id is put in
		// front of it.
		if (descriptor == null)
			logError("EXCEPTION THROWN: " + message);
		else
			logError("EXCEPTION THROWN in " + descriptor.getId() + ": " + message);			
	}
}
