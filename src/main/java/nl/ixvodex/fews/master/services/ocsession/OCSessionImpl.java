/*
 * One logged-in OC session. It holds the task run id, MC id and MC version received at login, and
 * sends its requests through the manager's MsgRequester and request context. Construction tells
 * the context's source about the login, and an OK logout tells it about the logout. Version and
 * revision-id lookups are delegated to SessionUtils. Logout, kill-task and update-session are
 * single "OC" messages, and a non-OK reply raises MCUnavailableException.
 */
package nl.ixvodex.fews.master.services.ocsession;

import java.util.List;

import javax.jms.Queue;

import nl.ixvodex.fews.master.common.messaging.IncomingReply;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.messaging.ReplyQueue;
import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.services.SessionUtils;

final class OCSessionImpl implements OCSession
{
	private final OCSessionManager ocSessionManager;
	private final String taskRunID;
    private final String mcId;
    private final String mcVersion;

	OCSessionImpl(OCSessionManager theOCSessionManager, String theTaskRunID, String theMCId, String theMCVersion) throws MCException
	{
		ocSessionManager = theOCSessionManager;
		taskRunID = theTaskRunID;
        mcId = theMCId;
        mcVersion = theMCVersion;
        // This runs after all fields are set. If it throws, construction fails and the exception
        // reaches the caller of login.
        getRequestContext().getSource().onLogin(theTaskRunID);
	}

	public OCSessionManager getOCSessionManager()
	{
		return ocSessionManager;
	}

    @Override
    public RequestContext getRequestContext()
    {
        return getOCSessionManager().getRequestContext();
    }

	public String getTaskRunID()
	{
		return taskRunID;
	}

	public String getMcId()
    {
        return mcId;
    }

    public String getMcVersion()
    {
        return mcVersion;
    }

	public void logout() throws MCException
	{
		// Stays null unless a temporary requester is built, and the finally block uses it to
		// decide whether to close one.
		Queue logoutQueue = null;
		MsgRequester requester = getOCSessionManager().getRequester();
		// an interrupted requester cannot be used, so log out through a temporary one
		if (requester.isInterrupted())
		{
			String queueName = getRequestContext().getProperty("queue.synch.jndi");
			logoutQueue = getRequestContext().getQueue(queueName);
			// The temporary requester uses the queue named by the context property
			// "queue.synch.jndi" and a reply queue with a 10 * 1000 ms = 10 s interval.
			requester = new MsgRequester(getRequestContext(), logoutQueue, new ReplyQueue(new Interval(10 * 1000L)));
		}
		try
		{
			Msg msg = requester.createMsg();
			msg.setMessageName("OC", "Logout");
			
			IncomingReply reply = requester.sendAndGetReply(msg);
			// onLogout runs only after an OK reply, so a failed logout leaves the source
			// unchanged.
			if (!reply.isOK())
				throw new MCUnavailableException(reply.getError());

            //clear the source of the request context
            getRequestContext().getSource().onLogout();
		}
		finally
		{
			// Only the temporary requester is closed, and the manager's shared requester is left
			// open.
			if (logoutQueue != null)
				requester.close();
		}
	}

	public void killTask(String theTaskRunID) throws MCException
	{
		MsgRequester requester = getOCSessionManager().getRequester();
		Msg msg = requester.createMsg();
		msg.setMessageName("OC", "KillTask");
		// The task to kill is given by the caller and need not be this session's own task run id.
		msg.setStringProperty("TaskRunID", theTaskRunID);

		IncomingReply reply = requester.sendAndGetReply(msg);
		if (!reply.isOK())
			throw new MCUnavailableException(reply.getError());
	}

    public void updateSession() throws MCException
    {
        MsgRequester requester = getOCSessionManager().getRequester();

        //create the message to send
        Msg msg = requester.createMsg();
        msg.setMessageName("OC", "UpdateSession");

        IncomingReply reply = requester.sendAndGetReply(msg);
        if (!reply.isOK())
            throw new MCUnavailableException(reply.getError());
    }

    public String getNewVersion(String theConfigFileType, String theConfigFileID) throws MCException
    {
        MsgRequester msgRequester = getOCSessionManager().getRequester();
        return SessionUtils.getNewVersion(theConfigFileType,theConfigFileID,msgRequester);
    }

    // theConfigTypeIDs is a list of configFile ids
    public List<IdVersionPair> getNewVersions(String theConfigFileType, List<String> theConfigTypeIDs, boolean doCaseInsenstiveCheck) throws MCException
    {
        MsgRequester msgRequester = getOCSessionManager().getRequester();
        RequestContext requestContext = getRequestContext();

        // The batching, order check and count check all happen in SessionUtils, which throws
        // MCUnavailableException on any mismatch.
        return SessionUtils.getNewVersions(theConfigFileType, theConfigTypeIDs, doCaseInsenstiveCheck, msgRequester, requestContext);
    }

    public String getNewRevisionId() throws MCException
    {
        MsgRequester messageRequester = getOCSessionManager().getRequester();
        return SessionUtils.getNewRevisionId(messageRequester);
    }
}
