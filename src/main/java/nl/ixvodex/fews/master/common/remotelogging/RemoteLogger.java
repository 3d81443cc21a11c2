/*
 * Logger that forwards each entry over messaging instead of writing it locally. doLogEntry wraps
 * the values in a RemoteLogEntry, sends it as a Log/MakeLogEntry request and waits for the reply.
 * Local output happens only when that reply is not OK.
 */
package nl.ixvodex.fews.master.common.remotelogging;

import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.messaging.IncomingReply;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.messaging.MsgSource;
import nl.ixvodex.fews.master.common.root.MCException;

public class RemoteLogger
		extends Logger
{
	private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger( RemoteLogger.class );
	public static final String		MESSAGE_CLASS							=	"Log";
	public static final String		MESSAGE_NAME_MAKE_LOG_ENTRY				=	"MakeLogEntry";

    private final MsgSource     	myMsgSource;
	private final MsgRequester		myRequester;

	public RemoteLogger( final MsgSource theMsgSource, final MsgRequester theRequester )
	throws MCException
	{
		myMsgSource=theMsgSource;
		myRequester=theRequester;
	}

	@Override
	public void doLogEntry( final int theType, final String theCode, final int theLevel, final String theText )
	throws MCException
	{
		RemoteLogEntry aEntry= new RemoteLogEntry( theType, theCode, theLevel, theText );

		Msg aMsg=aEntry.toMsg( myRequester );
		aMsg.setMessageName( MESSAGE_CLASS, MESSAGE_NAME_MAKE_LOG_ENTRY );
		// Synchronous: the logging call does not return until the remote side has replied.
		IncomingReply aReply= myRequester.sendAndGetReply( aMsg );
		if ( !aReply.isOK() )
		{
			final String message = theCode + " [" + getSourceString() + "] " + theText;
			log.error("Could not acknowledge remote logging of " + message);
			// On a failed reply the entry goes to the log4j error log and, if its level is below
			// the console level, also to standard output. For example, level 2 with console level
			// 3 is printed.
			if ( theLevel<getConsoleLevel() )
				System.out.println( message );
		}
	}

	@Override
	public String getSourceString()
	throws MCException
	{
		return myMsgSource.getSource().toString();
	}

}
