package nl.ixvodex.fews.master.common.requestcontext;

import nl.ixvodex.fews.master.common.logging.EmptyLogger;
import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.root.MCException;

/**
 * A request context on the test config fews.master.test.conf, read with the given property prefix
 * and without a queue connection. Its log entries go to log4j only, and it sends no heartbeats.
 */
public class TestRequestContext extends RequestContext
{
	public TestRequestContext( final Source theSource, final String thePrefix )
	throws MCException
	{
		super( new ProcessContext( TestRequestContext.class.getResource( "fews.master.test.conf" ).getFile(), null, thePrefix ), theSource );
	}

	public Logger getLogger() throws MCException
	{
		return new EmptyLogger();
	}

	public void doHeartbeat() throws MCException
	{
	}
}
