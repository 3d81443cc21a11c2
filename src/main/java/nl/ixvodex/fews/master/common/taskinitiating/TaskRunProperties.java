/*
 * Holds one task run's id, workflow id and XML property document, and converts them to and from a
 * Msg. toMsg and fromMsg use the same two string property keys plus the message's XML field, so a
 * message written by one is read back by the other. TaskInitiator builds launch messages this way
 * and TaskMsgHandler rebuilds the object from them. toString renders only the XML document.
 */
package nl.ixvodex.fews.master.common.taskinitiating;

import java.io.StringWriter;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.messaging.MsgSender;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.XMLUtils;

/**
 * This object represent the set of information that is passed from the Task handler to the Task proxy. It contains the
 * task run id, the workflow id and the actual properties of the task that are sent as an XML.
 */

public class TaskRunProperties {

    /**
     * This key is the same string as TaskInitiator.MSG_PROP_TASK_RUN_ID, which the kill message
     * uses, so launch and kill refer to a run by the same property.
     */
    private static final String MSG_PROP_TASK_RUN_ID = "TaskRunID";
    private static final String MSG_PROP_WORKFLOW_ID = "WorkflowID";

    public TaskRunProperties(
            final String theTaskRunID, final String theWorkflowID, final org.w3c.dom.Document theTaskProps)
            throws MCException {
        myTaskRunID = theTaskRunID;
        myWorkflowID = theWorkflowID;
        myTaskProps = theTaskProps;
    }

    @Override
    public String toString() {
        StringWriter aStringWriter = new StringWriter();
        try {
            // Any exception from XML generation is swallowed. The fallback text is appended to
            // whatever the writer already holds, so toString itself never throws.
            XMLUtils.generateXML(aStringWriter, myTaskProps);
        } catch (Exception e) {
            aStringWriter.append("Failed to create taskProperties");
        }
        return aStringWriter.toString();
    }

    public String getTaskRunID()
            throws MCException {
        return myTaskRunID;
    }

    public String getWorkflowID()
            throws MCException {
        return myWorkflowID;
    }

    public org.w3c.dom.Document getTaskProperties()
            throws MCException {
        return myTaskProps;
    }

    public static TaskRunProperties fromMsg(final Msg theMsg)
            throws MCException {
        return new TaskRunProperties(
                theMsg.getStringProperty(MSG_PROP_TASK_RUN_ID),
                theMsg.getStringProperty(MSG_PROP_WORKFLOW_ID),
                theMsg.getXMLField());
    }

    public Msg toMsg(final MsgSender theSender) throws MCException {
        final Msg aMsg = theSender.createMsg();
        aMsg.setStringProperty(MSG_PROP_TASK_RUN_ID, getTaskRunID());
        aMsg.setStringProperty(MSG_PROP_WORKFLOW_ID, getWorkflowID());
        aMsg.addXMLField(getTaskProperties());
        return aMsg;
    }

    private final String myTaskRunID;
    private final String myWorkflowID;
    private final org.w3c.dom.Document myTaskProps;

}
