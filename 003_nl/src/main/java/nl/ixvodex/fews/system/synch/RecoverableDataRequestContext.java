/*
 * Wraps a FewsDataRequestContext so that the wrapped context can be torn down and rebuilt in place
 * after a connection loss, while callers keep one stable object. The constructors store their
 * inputs and call createContext, which builds the inner context either from a synchronisation
 * config file or from an in-memory config object. The config object is first marshalled to a
 * temporary XML file. Nearly every DataRequestContext method simply forwards to the current inner
 * context. recover() closes that context and its process context, then runs createContext again,
 * replacing the field all the delegating methods read.
 */
package nl.ixvodex.fews.system.synch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;

import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.naming.Context;
import javax.sql.DataSource;

import nl.ixvodex.fews.castor.FactoryComplexType;
import nl.ixvodex.fews.castor.FewsMasterConfigComplexType;
import nl.ixvodex.fews.castor.MCComplexType;
import nl.ixvodex.fews.castor.QueueConnectionComplexType;
import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.requestcontext.ProcessContext;
import nl.ixvodex.fews.master.common.requestcontext.Source;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.system.data.config.CastorUtils;
import nl.ixvodex.util.SystemUtils;

import org.apache.log4j.Logger;

/**
 * The null, null arguments passed to super are never replaced by this class, because every shown
 * accessor reads from the inner context instead.
 */
public class RecoverableDataRequestContext extends DataRequestContext {

    private static final Logger log = Logger.getLogger(RecoverableDataRequestContext.class);
    /**
     * Choice between the two build paths: non-null means the file is handed to
     * FewsDataRequestContext directly, null means config is marshalled to a temp file first.
     */
    private File synchConfigFile;
    private MCComplexType config;
    private String mcId;
    private String clientId;
    private Source theSource;
    private final DataSource dataSource;
    /**
     * Current inner context. It is replaced on every createContext call, so it is a different
     * object after a successful recover().
     */
    private DataRequestContext context;
    private String baseClientId;
    private String jndiConnectionFactory;

    public RecoverableDataRequestContext(File synchConfigFile, String mcId, String clientId, Source theSource, DataSource dataSource) throws MCException, SQLException {
        super(null, null, dataSource);
        this.synchConfigFile = synchConfigFile;
        this.mcId = mcId;
        this.baseClientId = clientId;
        this.theSource = theSource;
        this.dataSource = dataSource;
        createContext();
    }

    /**
     * The clientId computed here is overwritten when createContext runs, so only baseClientId
     * really matters.
     */
    public RecoverableDataRequestContext(MCComplexType config, String clientId, Source theSource, DataSource dataSource, String jndiConnectionFactory) throws MCException, SQLException {
        super(null, null, dataSource);
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss.SSS");
        this.synchConfigFile = null;
        this.mcId = config.getId();
        this.config = config;
        this.baseClientId = clientId;
        this.clientId = clientId + "-" + format.format(new Date());
        this.theSource = theSource;
        this.dataSource = dataSource;
        this.jndiConnectionFactory = jndiConnectionFactory;
        createContext();
    }

    /**
     * Runs at construction and again from recover(), so each new inner context gets a fresh client
     * id. Any failure surfaces as MCFatalException.
     */
    private void createContext() throws MCException {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss.SSS");
        // The suffix is a timestamp with millisecond precision
        // (day.month.year-hour:minute:second.millis). Recreating within the same millisecond would
        // therefore yield the same id as before.
        clientId = baseClientId + "-" + format.format(new Date());
        if (synchConfigFile != null) {
            try {
                context = new FewsDataRequestContext(synchConfigFile, mcId, clientId, theSource, dataSource);
            } catch (SQLException e) {
                throw new MCFatalException(e.getMessage(), e);
            }
        } else {
            // Wraps the single MC config in a master config that names it as the default and
            // points the queue connection factory at jndiConnectionFactory. This gives the same
            // shape FewsDataRequestContext expects from a file.
            FewsMasterConfigComplexType config = new FewsMasterConfigComplexType();
            config.addMc(this.config);
            config.setDefaultMcId(this.config.getId());

            QueueConnectionComplexType queueconnection = new QueueConnectionComplexType();
            FactoryComplexType factory = new FactoryComplexType();
            factory.setJndi(jndiConnectionFactory);
            queueconnection.setFactory(factory);
            config.setQueueconnection(queueconnection);
            try {
                // The file exists only while the inner context is built: the finally below removes
                // it right after, so FewsDataRequestContext must read it during construction.
                File tempFile = File.createTempFile("mcconfig", ".tmp");
                try {
                    BufferedWriter writer = new BufferedWriter(new FileWriter(tempFile));
                    try {
                        CastorUtils.marshal(writer, tempFile.getPath(), config, "fews-master-config", "synchronisationConfiguration.xsd");
                        context = new FewsDataRequestContext(tempFile, mcId, clientId, theSource, dataSource);
                    } finally {
                        writer.close();
                    }
                } finally {
                    // If deletion fails, for example because the file is still held open, removal
                    // is deferred to JVM exit rather than raising an error.
                    boolean successful = tempFile.delete();
                    if (!successful) {
                        tempFile.deleteOnExit();
                    }
                }
            } catch (Exception e) {
                throw new MCFatalException(e.getMessage(), e);
            }
        }
    }

    /**
     * The nested finally blocks make each stage run even if an earlier one throws. An MCException
     * from a close is only logged at debug level. Each stage checks the network separately, so
     * without a network the old context is left in place and not rebuilt.
     */
    public void recover() throws MCException {
        try {
            if (SystemUtils.isNetworkAvailable()) {
                context.close();
            }
        } catch (MCException e) {
            if (log.isDebugEnabled()) {
                log.debug("Exception during recovery of data request context: ", e);
            }
        } finally {
            try {
                if (SystemUtils.isNetworkAvailable()) {
                    context.getProcessContext().close();
                }
            } catch (MCException e) {
                if (log.isDebugEnabled()) {
                    log.debug("Exception during recovery of data request context: ", e);
                }
            } finally {
                // A failure here propagates out of recover() as MCFatalException, and context
                // still refers to the closed object.
                if (SystemUtils.isNetworkAvailable()) {
                    createContext();
                }
            }
        }
    }

    /**
     * A reference obtained here before a successful recover() points to the old, closed context.
     */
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
     * Closes only the inner context. Unlike recover(), it neither checks the network nor closes
     * the process context.
     */
    public void close() throws MCException {
        context.close();
    }

    public DatabaseConnection getDBConnection() throws MCException {
        return context.getDBConnection();
    }

    public Interval getHeartbeatTime() throws MCException {
        return context.getHeartbeatTime();
    }

    public Context getJNDIContext() throws MCException {
        return context.getJNDIContext();
    }

    public ProcessContext getProcessContext() throws MCException {
        return context.getProcessContext();
    }

    public String getProperty(String thePropName) throws MCException {
        return context.getProperty(thePropName);
    }

    public Set getPropertyNodeInstances(String thePropNode, String theAttrName) throws MCException {
        return context.getPropertyNodeInstances(thePropNode, theAttrName);
    }

    public String getPropertyWithFSSID(String thePropName, String theFSSID) throws MCException {
        return context.getPropertyWithFSSID(thePropName, theFSSID);
    }

    public Queue getQueue(String theQueueJndiName) throws MCException {
        return context.getQueue(theQueueJndiName);
    }

    public QueueConnection getQueueConnection() throws MCException {
        return context.getQueueConnection();
    }

    public Source getSource() throws MCException {
        return context.getSource();
    }

    public String getSourceString() throws MCException {
        return context.getSourceString();
    }

    public void logStarted() throws MCException {
        context.logStarted();
    }

    public void onAfterCreate(Msg theMsg) throws MCException {
        context.onAfterCreate(theMsg);
    }

    /**
     * Delegates too, so the text describes the inner context and changes after recovery.
     */
    public String toString() {
        return context.toString();
    }

}
