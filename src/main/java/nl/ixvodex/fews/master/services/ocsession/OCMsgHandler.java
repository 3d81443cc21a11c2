/*
 * Handles messages of class OC. doHandleMessage branches on the message name, creates the reply
 * first and sends it at the end for every name it accepts. A Login adds a system activity to get a
 * task run id, inserts a FewsSession row under that id from the message properties, and puts the
 * id and the MC build into the reply. Logout only logs, UpdateSession only gets the reply, and any
 * other name throws before a reply is sent.
 */
package nl.ixvodex.fews.master.services.ocsession;

import java.sql.SQLException;
import java.util.Date;
import java.util.Set;

import nl.ixvodex.fews.common.tables.SystemActivitiesTable;
import nl.ixvodex.fews.master.common.messaging.IncomingRequest;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgReplier;
import nl.ixvodex.fews.master.common.msghandling.MsgHandler;
import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.MCDefs;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.forecastdata.FewsSession;
import nl.ixvodex.sql.ExtendedDataSource;

/**
 * The MC side of the OC session messages that OCSessionManager and OCSessionImpl send: Login
 * registers the session as a system activity of type OC and in FewsSessions (the login is its last
 * request; the clients' Activity.In.FewsSessions brings it) and replies its task run id with the MC's
 * source and build; Logout and UpdateSession are acknowledged.
 */
public final class OCMsgHandler implements MsgHandler
{
	public static final String MESSAGE_CLASS = "OC";
	public static final String MESSAGE_NAME_LOGIN = "Login";
	public static final String MESSAGE_NAME_LOGOUT = "Logout";
	public static final String MESSAGE_NAME_UPDATE_SESSION = "UpdateSession";

	private final RequestContext myContext;
	private final SystemActivitiesTable mySystemActivities;
	/**
	 * The MC id stored with each system activity and session row that this handler registers.
	 */
	private final String myMcId;

	public OCMsgHandler(RequestContext theContext, ExtendedDataSource theDataSource, String theMcId)
	{
		myContext = theContext;
		mySystemActivities = new SystemActivitiesTable(theDataSource);
		myMcId = theMcId;
	}

	public String getMessageClass()
	{
		return MESSAGE_CLASS;
	}

	public void doHandleMessage(IncomingRequest theRequest) throws MCException
	{
		final Msg aMsg = theRequest.getMessage();
		final String aMsgName = aMsg.getMessageName();
		final MsgReplier aReplier = theRequest.getReplier();
		final Msg aReply = aReplier.createMsg();
		if (aMsgName.equals(MESSAGE_NAME_LOGIN))
		{
			final String aTaskRunID;
			try
			{
				// The id returned for the new system activity becomes both the session's task run
				// id and the TaskRunID in the reply.
				aTaskRunID = mySystemActivities.add(myMcId, Source.SOURCE_TYPE_OC);
			}
			catch (SQLException e)
			{
				// When the database fails, the caller gets MC unavailable, and no session row is
				// inserted and no reply is sent.
				throw new MCUnavailableException("Couldn't register the OC session", e);
			}
			// Optional properties are looked up by name in this set. A missing one is written as
			// the database null marker of its type.
			final Set<String> aProps = aMsg.getProperties();
			// The same Date is passed at the second, sixth and seventh positions of the row, so
			// these values start out equal.
			final Date aNow = new Date();
			// Values are positional, so their order must match the order FewsSession expects, and
			// clientSystemInfo goes in as a char array. The context must be a DataRequestContext,
			// or the cast throws ClassCastException.
			new FewsSession(new Object[] {aTaskRunID, aNow, aMsg.getStringProperty("SourceOCAddress"), aMsg.getStringProperty("SourceUserID"),
					myMcId, aNow, aNow, aMsg.getIntProperty("SourceOCSessionType"),
					aProps.contains("SourcePID") ? (Object) aMsg.getIntProperty("SourcePID") : DatabaseConnection.NULL_INTEGER,
					aProps.contains("SourceDescription") ? aMsg.getStringProperty("SourceDescription") : DatabaseConnection.NULL_STRING,
					aProps.contains("clientSystemInfo") ? aMsg.getStringProperty("clientSystemInfo").toCharArray() : DatabaseConnection.NULL_STRING})
					.insert(((DataRequestContext) myContext).getDBConnection(), false);
			aReply.setStringProperty("TaskRunID", aTaskRunID);
			// MCDefs.getVersion supplies the build text that the client receives as MCBuild.
			aReply.setStringProperty("MCBuild", MCDefs.getVersion());
			myContext.getLogger().logInfo(0, "OC:Login", "User " + aMsg.getStringProperty("SourceUserID") + " at "
					+ aMsg.getStringProperty("SourceOCAddress") + " logged in, session " + aTaskRunID);
		}
		else if (aMsgName.equals(MESSAGE_NAME_LOGOUT))
		{
			// Source.fromMsg reads the session's task run id from the message. Nothing is removed
			// from the database here.
			myContext.getLogger().logInfo(0, "OC:Logout", "Session " + Source.fromMsg(aMsg).getTaskRunID() + " logged out");
		}
		else if (!aMsgName.equals(MESSAGE_NAME_UPDATE_SESSION))
		{
			// Thrown before send, so an unknown message name gets no reply from this handler.
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Unknown OC session message: " + aMsgName);
		}
		// Reached by Login, Logout and UpdateSession. For the last two, this handler sets no
		// properties on the reply.
		aReplier.send(aReply);
	}
}
