/*
 * Base for per-request contexts. It pairs the shared ProcessContext with the Source that
 * identifies the requester and passes property, JNDI and queue lookups through to the
 * ProcessContext. It also builds queue names from the queue root, stamps each created message with
 * the source, and logs start and stop; logStarted records the time that logStopped reports
 * against.
 */
package nl.ixvodex.fews.master.common.requestcontext;

import java.io.CharArrayWriter;
import java.util.Set;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.naming.Context;
import javax.naming.NamingException;

import nl.ixvodex.fews.master.common.logging.EventLogAppender;
import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.msghandling.MsgContext;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.common.util.MCDefs;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.common.util.XmlProcessor;

public abstract class RequestContext implements MsgContext
{
    public static final String PROP_QUEUE_ROOT_JNDI = "queue.root.jndi";

	private long                    startTimeNanos;

	private final ProcessContext	myProcessContext;
	private final Source			mySource;
	private XmlProcessor myXmlProcessor;

	protected RequestContext( final ProcessContext theProcessContext, final Source theSource )
	throws MCException
	{
		myProcessContext = theProcessContext;
		mySource=theSource;
	}

	public void close()
	throws MCException
	{
	}

	public ProcessContext getProcessContext()
	throws MCException
	{
		return myProcessContext;
	}

	public Source getSource()
	throws MCException
	{
		return mySource;
	}

	public String getProperty( final String thePropName )
	throws MCException
	{
		return myProcessContext.getProperty( thePropName );
	}

	public String getOptionalProperty( final String thePropName )
	throws MCException
	{
		// The only delegate that accepts a null process context, returning null in that case; the
		// others would throw NullPointerException.
		return myProcessContext==null? null: myProcessContext.getOptionalProperty( thePropName );
	}

	public Set<String> getPropertyNodeInstances( final String thePropNode,
										 final String theAttrName )
	throws MCException
	{
		return myProcessContext.getPropertyNodeInstances( thePropNode, theAttrName );
	}

	public Context getJNDIContext()
	throws MCException
	{
		return myProcessContext.getJNDIContext();
	}

	public QueueConnection getQueueConnection()
	throws MCException
	{
		return myProcessContext.getQueueConnection();
	}

	public String getSourceString()
	throws MCException
	{
		return getSource().toString();
	}

	/**
	 * The JNDI name is the queue root property and theQueueJndiName joined without a separator;
	 * for example, root queue/ and name Log give queue/Log. A failed lookup becomes
	 * MCUnavailableException.
	 */
	public Queue getQueue( final String theQueueJndiName ) throws MCException
	{
		try
		{
			return ( Queue )getJNDIContext().lookup
					( getProperty( PROP_QUEUE_ROOT_JNDI ) + theQueueJndiName );
		}
		catch ( NamingException e )
		{
			throw new MCUnavailableException( "Couldn't obtain '" + theQueueJndiName + "' queue from JNDI "
					+ getProperty( PROP_QUEUE_ROOT_JNDI ) );
		}
	}

	public void logStarted()
			throws MCException
	{
		// Must run before logStopped, which formats its duration from this value. Without it the
		// start value is zero.
		startTimeNanos = System.nanoTime();
		final Logger logger=getLogger();
		logger.logInfo( 0, "SYSLOG:StartedVersion", MCDefs.VERSION + " " + EventLogAppender.getLoggingComponent() );
		final CharArrayWriter aWriter=new CharArrayWriter();
		myProcessContext.getConfiguration( aWriter );
		logger.logInfo( 0, "CPT:ConfigDetails", aWriter.toString() );
		aWriter.close();
	}

	public void logStopped()
			throws MCException
	{
		final Logger logger = getLogger();
		logger.logInfo(0, "SYSLOG:StoppedVersion", EventLogAppender.getLoggingComponent() + " " + StringUtils.formatDurationNanos( startTimeNanos ) );
	}

	public Interval getHeartbeatTime() throws MCException
	{
		// A missing heartbeat.time throws MCFatalException; a value that Double.valueOf cannot
		// parse throws NumberFormatException.
		return new Interval( Double.valueOf( getProperty( "heartbeat.time" ) ));
	}

	public void onAfterCreate( final Msg theMsg ) throws MCException
	{
		getSource().applyToMsg( theMsg );
	}

	/**
	 * Expands %F to theFSSID and %% to %, and drops any other % together with the character after
	 * it, by first marking each % pair with a NUL character. For example, dir_%F_%%_%x with FSSID
	 * A gives dir_A_%_. Backslashes and dollar signs in theFSSID are escaped so that replaceAll
	 * inserts them literally.
	 */
	public String getPropertyWithFSSID( final String thePropName, final String theFSSID ) throws MCException
	{
		final String prop = getProperty( thePropName );
		// Note that theFSSID may contain a dollar sign or backslash
		return prop
				.replaceAll( "%(.|$)", "\00$1" )
				.replaceAll( "\\00F", theFSSID.replaceAll( "(\\\\|\\$)", "\\\\$1" ) )
				.replaceAll( "\\00%", "%" )
				.replaceAll( "\\00(.|$)", "" );
    }

	public XmlProcessor getXmlProcessor()
	{
		// Created on first use and reused for the life of this context.
		if ( myXmlProcessor == null )
			myXmlProcessor = new XmlProcessor();
		return myXmlProcessor;
	}


}
