/*
 * Sends the Launch and Kill requests of the Task message class over a MsgRequester and turns a
 * reply that is not OK into an MCUnavailableException. Both calls block in sendAndGetReply.
 * TaskMsgHandler on the receiving side dispatches on these same class, name and property
 * constants, so a change here must hold on both sides.
 */
package nl.ixvodex.fews.master.common.taskinitiating;

import nl.ixvodex.fews.master.common.messaging.IncomingReply;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;

/**
 * The message facade for falling in the task initiation protocol with respect to a task execution Proxy.
 *
 */

public final class TaskInitiator {

    public static final String MESSAGE_CLASS = "Task";
    public static final String MESSAGE_NAME_LAUNCH = "Launch";
    public static final String MESSAGE_NAME_KILL = "Kill";
    public static final String MSG_PROP_TASK_RUN_ID = "TaskRunID";
    public static final String MSG_PROP_PRIORITY = "Priority";

    public TaskInitiator(final MsgRequester theMsgRequester) throws MCException {
        msgRequester = theMsgRequester;
    }

    /**
     * The launch message carries the run id, workflow id and XML document from
     * TaskRunProperties.toMsg, plus an int Priority that the receiving TaskRunner uses to order
     * its queue.
     */
    public void launchTaskRun(
            final TaskRunProperties theTaskProps, final int thePriority)
            throws MCException {
        final Msg aMsg = theTaskProps.toMsg(msgRequester);
        aMsg.setIntProperty(MSG_PROP_PRIORITY, thePriority);
        aMsg.setMessageName(MESSAGE_CLASS, MESSAGE_NAME_LAUNCH);
        IncomingReply aReply = msgRequester.sendAndGetReply(aMsg);
        if (!aReply.isOK())
            throw new MCUnavailableException("Task initiation message failed: " + aReply.getError());
    }

    /**
     * Only the run id is sent. The receiver drops queued runs with that id and kills a running one
     * before it replies, so this call can wait for that.
     */
    public void killTaskRun(final String theTaskRunID) throws MCException {
        final Msg aMsg = msgRequester.createMsg();
        aMsg.setMessageName(MESSAGE_CLASS, MESSAGE_NAME_KILL);
        aMsg.setStringProperty(MSG_PROP_TASK_RUN_ID, theTaskRunID);
        IncomingReply aReply = msgRequester.sendAndGetReply(aMsg);
        if (!aReply.isOK())
            throw new MCUnavailableException("Task termination message failed: " + aReply.getError());
    }

    private final MsgRequester msgRequester;

}
