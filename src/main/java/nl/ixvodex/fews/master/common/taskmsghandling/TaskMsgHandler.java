/*
 * Receives messages of the Task class and hands them to a TaskRunner. Launch rebuilds
 * TaskRunProperties and the priority and queues the run, and Kill passes the run id on. Any other
 * name is rejected with an MCInvalidRequestException coded "ErrorInvalidMessage". An empty reply
 * is sent only after the runner call returns, and only when the request has a replier.
 */
package nl.ixvodex.fews.master.common.taskmsghandling;

import nl.ixvodex.fews.master.common.messaging.IncomingRequest;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgReplier;
import nl.ixvodex.fews.master.common.msghandling.MsgHandler;
import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.taskinitiating.TaskInitiator;
import nl.ixvodex.fews.master.common.taskinitiating.TaskRunProperties;

/**
 * Passes task launch and kill messages on to a TaskRunner.
 */

public final class TaskMsgHandler implements MsgHandler {

    public TaskMsgHandler(RequestContext requestContext, TaskRunner theTaskRunner) {
        myTaskRunner = theTaskRunner;
    }

    public String getMessageClass() {
        return TaskInitiator.MESSAGE_CLASS;
    }

    public void doHandleMessage(final IncomingRequest theRequest)
            throws MCException {
        final Msg aMsg = theRequest.getMessage();
        String aMsgName = aMsg.getMessageName();
        final MsgReplier aReplier = theRequest.getReplier();
        // A launch reply means the run was queued, not that it has run, because addTaskRun returns
        // once the entry is added.
        if (aMsgName.equals(TaskInitiator.MESSAGE_NAME_LAUNCH)) {
            final TaskRunProperties aTaskProps = TaskRunProperties.fromMsg(aMsg);
            final int aPriority = aMsg.getIntProperty(TaskInitiator.MSG_PROP_PRIORITY);
            myTaskRunner.addTaskRun(aTaskProps, aPriority);
            if (aReplier != null) {
                final Msg aReplyMsg = aReplier.createMsg();
                aReplier.send(aReplyMsg);
            }
        } else if (aMsgName.equals(TaskInitiator.MESSAGE_NAME_KILL)) {
            // killTaskRun can block until a running task with this id has ended, so the Kill reply
            // is held back until then.
            final String aTaskRunID = aMsg.getStringProperty(TaskInitiator.MSG_PROP_TASK_RUN_ID);
            myTaskRunner.killTaskRun(aTaskRunID);
            if (aReplier != null) {
                final Msg aReplyMsg = aReplier.createMsg();
                aReplier.send(aReplyMsg);
            }
        } else {
            throw new MCInvalidRequestException(
                    "ErrorInvalidMessage", "Unknown task initiation message: " + aMsgName);
        }
    }

    private final TaskRunner myTaskRunner;

}
