/*
 * Request context for one module execution controller task run. Its constructor builds a message
 * requester to a queue looked up by a configured name, with a configured reply timeout, and a
 * remote logger that sends through that requester. The static createProcessContext reads the
 * config file and builds a process context only when JMS connection details are present. Getters
 * expose the requester, the logger and the IDs held by the source, and close shuts the requester
 * before the superclass context.
 */
package nl.ixvodex.fews.ngms.adapter.mec.common;

import java.io.File;

import javax.jms.Queue;

import nl.ixvodex.fews.castor.ModuleExecutionControllerRunComplexType;
import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.messaging.MsgRequester;
import nl.ixvodex.fews.master.common.messaging.ReplyQueue;
import nl.ixvodex.fews.master.common.remotelogging.RemoteLogger;
import nl.ixvodex.fews.master.common.requestcontext.ProcessContext;
import nl.ixvodex.fews.master.common.requestcontext.RequestContext;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.ngms.adapter.mec.modulehandling.ConfigFileUnmarshaller;

public class MECComponent extends RequestContext {

    //The following properties should exist in MEC's Castor config
    private final static String PROP_QUEUE_MC_JNDI = "queue.mectomc.jndi";
    private final static String PROP_QUEUE_MC_TIMEOUT = "queue.mectomc.timeout";

    private final MsgRequester myRequester;
    private final Logger myLogger;

    public MECComponent(ProcessContext theProcessContext, String theTaskRunID) throws MCException {
        super(theProcessContext, Source.newMECSource(theTaskRunID));

        Queue theQueueToMC = getQueue(getProperty(PROP_QUEUE_MC_JNDI));
        // The timeout property is parsed as a double, so a non-numeric value makes Double.valueOf
        // throw NumberFormatException.
        Interval theTimeoutToMC = new Interval(Double.valueOf(getProperty(PROP_QUEUE_MC_TIMEOUT)));
        myRequester = new MsgRequester(this, theQueueToMC, new ReplyQueue(theTimeoutToMC));
        // The logger must be built after the requester, because it sends through
        // getMsgRequester(), which returns myRequester.
        myLogger = new RemoteLogger(this, getMsgRequester());
    }

    public void close() throws MCException {
        // The requester is closed before the superclass context it was created with.
        myRequester.close();
        super.close();
    }

    public Logger getLogger() throws MCException {
        return myLogger;
    }

    public void doHeartbeat() throws MCException {
    }

    public String getMCID() throws MCException {
        return getSource().getMCID();
    }

    public String getCptID() throws MCException {
        return getSource().getCptID();
    }

    public MsgRequester getMsgRequester() throws MCException {
        return myRequester;
    }

    public static ProcessContext createProcessContext(String theClientID, File theConfigFile) throws Exception {
        ModuleExecutionControllerRunComplexType myConfig = null;
        try {
            ConfigFileUnmarshaller unmarshaller = new ConfigFileUnmarshaller();
            myConfig = (ModuleExecutionControllerRunComplexType) unmarshaller.unmarshal(theConfigFile, ModuleExecutionControllerRunComplexType.class);
        } catch (Exception e) {
            // Any failure while reading the file, including a failed cast of the result, is
            // rethrown as MCUnavailableException carrying only the cause's text.
            throw new MCUnavailableException("Unable to unmarshall configuration file: " + e);
        }

        if (myConfig.getJmsConnectionDetails() != null) {
            // The current time in milliseconds is appended to the client ID, so client "MECRunner"
            // at 12345 ms becomes "MECRunner12345".
            return new ProcessContext(theConfigFile.getAbsolutePath(), (theClientID + System.currentTimeMillis()), "jmsConnectionDetails.", false);
        } else {
            throw new MCUnavailableException("JMS connection details not defined. No JMS logging shall occur.");

        }
    }
}
