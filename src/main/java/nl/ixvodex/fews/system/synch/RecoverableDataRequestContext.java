package nl.ixvodex.fews.system.synch;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.naming.Context;
import javax.sql.DataSource;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.requestcontext.ProcessContext;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;

import org.apache.log4j.Logger;

public class RecoverableDataRequestContext extends DataRequestContext {

    private static final Logger log = Logger.getLogger(RecoverableDataRequestContext.class);
    private File synchConfigFile;
    private String mcId;
    private String clientId;
    private Source theSource;
    private final DataSource dataSource;
    private DataRequestContext context;

    public RecoverableDataRequestContext(File synchConfigFile, String mcId, String clientId, Source theSource, DataSource dataSource)
            throws MCException, SQLException {
        super(null, null, dataSource);

        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss");

        this.synchConfigFile = synchConfigFile;
        this.mcId = mcId;
        this.clientId = clientId + "-" + format.format(new Date());
        this.theSource = theSource;
        this.dataSource = dataSource;

        createContext();


    }

    private void createContext() throws MCException {

        try {
            context = new FewsDataRequestContext(synchConfigFile, mcId, clientId, theSource, dataSource);
        } catch (SQLException ex) {
            throw new MCFatalException(ex.getMessage(), ex);
        }
    }

    /**
     * Recovers by closing the old context and creating a new one.
     *
     */

    public void recover() throws MCException {

        // Clean up resources of the old context
        try {
            try {
                context.close();
            } catch (MCException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Exception during recovery of data request context: ", e);
                }
            }
        } finally {
            try {
                context.getProcessContext().close();
            } catch (MCException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Exception during recovery of data request context: ", e);
                }
            } finally {
                createContext();
            }
        }
    }

    public DataRequestContext getContext() {
        return context;
    }

    public void doHeartbeat() throws MCException {
        context.doHeartbeat();
    }

    public nl.ixvodex.fews.master.common.logging.Logger getLogger() throws MCException {
        return context.getLogger();
    }

    /**
     * Closes the wrapped context
     * @throws MCException
     */
    public void close() throws MCException {
        context.close();
    }

    /**
     * Returns the database connection of the wrapped context.
     *
     * @return the database connection for this request
     */
    public DatabaseConnection getDBConnection() throws MCException {
        return context.getDBConnection();
    }

    /**
     * Returns the heartbeat time of the wrapped context
     * @return the heartbeat time
     * @throws MCException in case of unexpected exception
     */
    public Interval getHeartbeatTime() throws MCException {
        return context.getHeartbeatTime();
    }

    /**
     * Returns the JNDI context of the wrapped context.
     * @return the JNDI server context
     * @throws MCException
     */
    public Context getJNDIContext() throws MCException {
        return context.getJNDIContext();
    }

    /**
     * Returns the process context of the wrapped context.
     *
     * @throws MCException
     */
    public ProcessContext getProcessContext() throws MCException {
        return context.getProcessContext();
    }
    /**
     * Returns the value for the given property name.
     *
     * @param thePropName
     * @return the property for the given key
     * @throws MCException in case of an error when retrieving the
     *                              property
     */
    public String getProperty(String thePropName) throws MCException {
        return context.getProperty(thePropName);

    }

    /**
     * Returns the instances of the given property node.
     *
     * @param thePropNode
     * @param theAttrName
     * @return the Set
     * @throws MCException
     */
    public Set getPropertyNodeInstances(String thePropNode, String theAttrName) throws MCException {
        return context.getPropertyNodeInstances(thePropNode, theAttrName);
    }

    /**
     * Returns the value for the given property name, related to
     * a given fssid.
     *
     * @param thePropName
     * @param theFSSID
     * @throws MCException in case of an error when retrieving the
     *                              property
     */
    public String getPropertyWithFSSID(String thePropName, String theFSSID) throws MCException {
        return context.getPropertyWithFSSID(thePropName, theFSSID);
    }

    /**
     * Retrieves the queue with the given queue name
     * @param theQueueJndiName
     * @return the queue
     * @throws MCException
     */
    public Queue getQueue(String theQueueJndiName) throws MCException {
        return context.getQueue(theQueueJndiName);
    }

    /**
     * Returns the queue connection of the wrapped context
     * @return the queue connection
     * @throws MCException
     */
    public QueueConnection getQueueConnection() throws MCException {
        return context.getQueueConnection();
    }

    /**
     * This method returns the source structure for the current context.
     *
     * @return source
     */
    public Source getSource() throws MCException {

        return context.getSource();
    }

    /**
     * This method returns the source structure as a string.
     *
     * @return source
     */
    public String getSourceString() throws MCException {
        return context.getSourceString();
    }

    /**
     * Logs the start of the process.
     */
    public void logStarted() throws MCException {
        context.logStarted();
    }

    /**
     * Called after an outgoing message has been created.
     * @param theMsg
     * @throws MCException
     */
    public void onAfterCreate(Msg theMsg) throws MCException {
        context.onAfterCreate(theMsg);
    }

    public String toString() {
        return context.toString();
    }
}
