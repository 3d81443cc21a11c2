/*
 * Logs in to the OC by sending an "OC" Login message through its MsgRequester. On an OK reply it
 * builds an OCSessionImpl from the reply's task run id, MC id and build. Each session it creates
 * reuses this manager's requester and request context. The short constructor defaults to a regular
 * session type with process id -1. The shorter login overloads pass null for the optional
 * description and client system info.
 */
package nl.ixvodex.fews.master.services.ocsession;

import java.util.Set;

import nl.ixvodex.fews.master.common.messaging.IncomingReply;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;

public final class OCSessionManager implements OCSessionFactory
{
	private final RequestContext requestContext;
	private final String ocAddress;
	private final MsgRequester msgRequester;
	private final int ocSessionType;
	private final int pid;

	public OCSessionManager(RequestContext theRequestContext, String theOCAddress, MsgRequester theMsgRequester)
	{
		this(theRequestContext, theOCAddress, theMsgRequester, OCSession.TYPE_REGULAR, -1);
	}

	public OCSessionManager(RequestContext theRequestContext, String theOCAddress, MsgRequester theMsgRequester, int theOcSessionType, int thePID)
	{
		requestContext = theRequestContext;
		ocAddress = theOCAddress;
		msgRequester = theMsgRequester;
		ocSessionType = theOcSessionType;
		pid = thePID;
	}

    public RequestContext getRequestContext()
    {
        return requestContext;
    }

	public String getOCAddress()
	{
		return ocAddress;
	}

    //returns the session type of the current OC Connection (Regular or Headless)
    public int getOcSessionType()
    {
        return ocSessionType;
    }

	//returns the process id, or -1 if none was given
	public int getPID()
	{
		return pid;
	}

	public MsgRequester getRequester()
	{
		return msgRequester;
	}

	public OCSession login(String theSourceUserID) throws MCException
	{
		return login(theSourceUserID, null);
	}

	public OCSession login(String theSourceUserID, String theSourceDescription) throws MCException
	{
		return login(theSourceUserID, theSourceDescription, null);
	}

	public OCSession login(String theSourceUserID, String theSourceDescription, String theClientSystemInfo) throws MCException
	{
		Msg msg = msgRequester.createMsg();
		msg.setMessageName("OC", "Login");
		msg.setStringProperty("SourceUserID", theSourceUserID);
		msg.setStringProperty("SourceOCAddress", ocAddress);
		msg.setIntProperty("SourceOCSessionType", ocSessionType);

		// SourcePID is sent only for non-negative ids, so the -1 default from the short
		// constructor leaves it out.
		if (getPID() > -1)
			msg.setIntProperty("SourcePID", pid);

		// Null optional arguments are left out of the message rather than sent as empty values.
		if (theSourceDescription != null)
			msg.setStringProperty("SourceDescription", theSourceDescription);
		if (theClientSystemInfo != null)
			msg.setStringProperty("clientSystemInfo", theClientSystemInfo);

		IncomingReply reply = msgRequester.sendAndGetReply(msg);
		if (reply.isOK())
		{
			Msg message = reply.getMessage();

			Set<String> props = message.getProperties();

			String taskRunId = message.getStringProperty("TaskRunID");
			Source source = Source.fromMsg(message);

            // The MC id is read from the Source parsed from the reply, not from a direct message
            // property.
            String mcId =  source.getMCID();
			String mcVersion = "";
			// MCBuild is optional in the reply, and without it the session's version stays the
			// empty string.
			if (props.contains("MCBuild"))
                mcVersion = message.getStringProperty("MCBuild");

			return new OCSessionImpl(this, taskRunId, mcId, mcVersion);
		}
		else
		{
			// A non-OK reply yields null instead of an exception, so callers have to check the
			// result.
			return null;
		}
	}
}
