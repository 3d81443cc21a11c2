/*
 * Holds one log record (type, code, level and text) as an immutable value and converts it to and
 * from a messaging Msg. toMsg writes type, code and level as named message properties and the text
 * as a text field. fromMsg reads the same property names back, so both sides depend on the same
 * three MSG_PROP_ keys.
 */
package nl.ixvodex.fews.master.common.remotelogging;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgSender;
import nl.ixvodex.fews.master.common.root.MCException;

public class RemoteLogEntry
{
	private final int		myType;
	private final String	myCode;
	private final int		myLevel;
	private final String	myText;

	/**
	 * Property names shared by toMsg and fromMsg. Renaming one stops fromMsg from reading messages
	 * written under the old name.
	 */
	private static final String MSG_PROP_LOG_TYPE = "LogType";
	private static final String MSG_PROP_LOG_CODE = "LogCode";
	private static final String MSG_PROP_LOG_LEVEL = "LogLevel";

	public RemoteLogEntry( final int theType, final String theCode, final int theLevel, final String theText )
			throws MCException
	{
		myType=theType;
		myCode=theCode;
		myLevel=theLevel;
		myText=theText;
	}

	public int getType()
			throws MCException
	{
		return myType;
	}

	public String getCode()
			throws MCException
	{
		return myCode;
	}

	public int getLevel()
			throws MCException
	{
		return myLevel;
	}

	public String getText()
			throws MCException
	{
		return myText;
	}

	public static RemoteLogEntry fromMsg( final Msg theMsg )
			throws MCException
	{
		final String theText = theMsg.getTextField();
		return new RemoteLogEntry( theMsg.getIntProperty( MSG_PROP_LOG_TYPE ),
								   theMsg.getStringProperty( MSG_PROP_LOG_CODE ),
								   theMsg.getIntProperty( MSG_PROP_LOG_LEVEL ),
								   theText );
	}

	public Msg toMsg( final MsgSender theSender )
			throws MCException
	{
		final Msg aMsg=theSender.createMsg();
		aMsg.setIntProperty( MSG_PROP_LOG_TYPE, getType() );
		aMsg.setStringProperty( MSG_PROP_LOG_CODE, getCode() );
		aMsg.setIntProperty( MSG_PROP_LOG_LEVEL, getLevel() );
		aMsg.addTextField( getText() );
		return aMsg;
	}
}
