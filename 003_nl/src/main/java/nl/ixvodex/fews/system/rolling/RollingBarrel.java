/*
 * Deletes expired records from the embedded local database. run first issues a plain DELETE on the
 * expiryTime column for a fixed list of tables. It then walks the tables that the parsed database
 * XML document marks canberoot and that exist in the database, handing each to TableRecordRemover
 * and sharing one nonEmptyTables set across those calls. Both phases check elapsed time against a
 * timeout that is finite only for the first run call, tracked by a static flag. Each table gets
 * its own connection and commit, and SQLRecoverableException causes an unlimited retry of that
 * step.
 */
package nl.ixvodex.fews.system.rolling;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.SQLException;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.util.XMLUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.datamanager.TableRecordRemover;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.GlobalProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.SqlUtils;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Remove expired records from database.
 */

public class RollingBarrel {
    private static final Logger log = Logger.getLogger(RollingBarrel.class);

    /**
     * Class-path resource parsed by the constructor that takes a TaskRunDescriptor.
     */
    private static final String DATABASE_DOCUMENT = "nl/ixvodex/fews/master/common/synchronisation/synchtaskhandling/rollingbarrel_database.xml";
    /**
     * Tables cleared by one DELETE on their expiryTime column; the second phase skips them even
     * when the document marks them canberoot.
     */
    private static final String[] FASTREMOVE_TABLENAMES = {"TimeSeries", "LogEntries", "WarmStates", "Reports", "ThresholdEvents",};
    /**
     * Milliseconds a single table may take before its cleanup is logged at info level; also passed
     * on to TableRecordRemover.
     */
    private static final long LOGGER_THRESHOLD_MILLIS = 30000;
    /**
     * Static, so it is shared by all instances: true until the first run call, and only that call
     * gets a bounded timeout.
     */
    private static final AtomicBoolean INITIAL_ROLLING_BARREL = new AtomicBoolean(true);
    private final ExtendedDataSource dataSource;
    /**
     * Parsed once at construction; read by getRootTableNames and given to every
     * TableRecordRemover.
     */
    private final Document document;

    /**
     * Minimal DataRequestContext for TableRecordRemover outside a task: log entries are dropped,
     * heartbeats do nothing and only one property is known.
     */
    private static class SimpleDataRequestContext extends DataRequestContext {

        private final nl.ixvodex.fews.master.common.logging.Logger logger = new nl.ixvodex.fews.master.common.logging.Logger() {
            public void doLogEntry(int type, String code, int level, final String text) {
            }

            public String getSourceString() {
                return null;
            }
        };

        private SimpleDataRequestContext(DatabaseConnection databaseConnection) throws MCException {
            super(null, null, databaseConnection);
        }

        public void doHeartbeat() {
        }

        public nl.ixvodex.fews.master.common.logging.Logger getLogger() {
            return logger;
        }

        public String getOptionalProperty(String propertyName) {
            return null;
        }

        /**
         * Only the default expiry days property is answered, with 30; any other name throws
         * MCFatalException.
         */
        public String getProperty(final String propertyName) throws MCException {
            if (propertyName.equals("rollingbarrel.default.expiredays"))
                return "30";
            throw new MCFatalException("No such property: " + propertyName);
        }
    }

    /**
     * Construct a rolling barrel.
     *
     * @param dataSource       JDBC data source.
     * @param databaseDocument URL of the database document.
     */
    public RollingBarrel(ExtendedDataSource dataSource, URL databaseDocument) throws RollingBarrelException {
        if (dataSource == null)
            throw new IllegalArgumentException("dataSource == null");
        // Unlike a null data source, which is an IllegalArgumentException, a null document URL is
        // reported as RollingBarrelException.
        if (databaseDocument == null)
            throw new RollingBarrelException("databaseDocument == null");
        this.dataSource = dataSource;
        final String documentPath = databaseDocument.getPath();
        InputStream aDocInstream;
        try {
            // Only the path reaches the message; the IOException itself is not passed on.
            aDocInstream = databaseDocument.openStream();
        } catch (IOException ioException) {
            throw new RollingBarrelException("Exception while opening database document: " + documentPath);
        }
        if (aDocInstream == null)
            throw new RollingBarrelException("Unable to open database document: " + documentPath);
        try {
            // Closing the reader also closes the stream; XMLUtils returning null is treated as a
            // parse failure.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(aDocInstream))) {
                document = XMLUtils.parseXML(reader);
                if (document == null)
                    throw new RollingBarrelException("Database document: " + documentPath + " was not parsed correctly.");
            }
        } catch (IOException e) {
            throw new RollingBarrelException(e);
        }
    }

    /**
     * Construct a rolling barrel that reads the database document from the class path.
     *
     * @param dataSource        JDBC data source.
     * @param taskRunDescriptor A RollingBarrel task run descriptor.
     * @throws RollingBarrelException if the database document cannot be read.
     */
    public RollingBarrel(final ExtendedDataSource dataSource, final TaskRunDescriptor taskRunDescriptor) throws RollingBarrelException {
        if (dataSource == null)
            throw new IllegalArgumentException("connection == null");
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("taskRunDescriptor == null");

        this.dataSource = dataSource;
        try {
            // Looked up through the current thread's context class loader; taskRunDescriptor is
            // only null-checked and not used otherwise.
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(DATABASE_DOCUMENT);
            if (in == null)
                throw new FileNotFoundException("Could not find resource '" + DATABASE_DOCUMENT + "'");
            try (InputStreamReader inputStreamReader = new InputStreamReader(in); BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
                document = XMLUtils.parseXML(bufferedReader);
            }
        } catch (Exception e) {
            // Any failure here, including the missing-resource FileNotFoundException, becomes a
            // RollingBarrelException.
            throw new RollingBarrelException(e);
        }
    }

    /**
     * Execute rolling barrel actions.
     */
    public void run() throws RollingBarrelException {
        // Only valid for an embedded data store; otherwise it throws instead of cleaning.
        if (!dataSource.isEmbedded())
            throw new IllegalStateException("!dataSource.isEmbedded(), MC is responsible when no local datastore is used");
        if (log.isInfoEnabled())
            log.info("Rolling barrel started");
        // Captured once, so every table in both phases is cleaned against the same virtual-time
        // cutoff.
        long expiryTime = VirtualTime.currentTimeMillis();
        // Elapsed time uses nanoTime, so it measures real wall time independently of the virtual
        // clock.
        long startNanos = System.nanoTime();
        long timeoutMillis = Long.MAX_VALUE;
        // getAndSet lets exactly one call see true, even with concurrent callers; that call starts
        // with a 120 s default.
        if (INITIAL_ROLLING_BARREL.getAndSet(false)) {
            timeoutMillis = 120 * 1000;
            String timeoutSecondsProperty = GlobalProperties.get("rollingBarrelTimeoutSeconds");
            if (timeoutSecondsProperty != null) {
                try {
                    // Values below 10 s are raised to 10 s: 5 gives max(10000, 5000) = 10000 ms
                    // and 300 gives 300000 ms; an unparseable value keeps the 120 s default.
                    timeoutMillis = Math.max(10000L, 1000L * Integer.parseInt(timeoutSecondsProperty));
                    if (1000l * Integer.parseInt(timeoutSecondsProperty) < 0)
                        log.error("Config.Error Negative value or overflow for property rollingBarrelTimeoutSeconds in global properties " + timeoutSecondsProperty);
                } catch (NumberFormatException e) {
                    log.error("Could not process property rollingBarrelTimeoutSeconds in global properties " + timeoutSecondsProperty);
                }
            }
        }

        int n = FASTREMOVE_TABLENAMES.length;
        for (int i = 0; i < n; i++) {
            String tableName = FASTREMOVE_TABLENAMES[i];
            double diffMillis = (System.nanoTime() - startNanos) / 1e6;
            // Checked only between tables, so a table already being cleaned is never interrupted;
            // a timeout returns without the completion log.
            if (diffMillis > timeoutMillis) {
                log.warn(String.format("Rolling barrel timed out after %.1f s", diffMillis / 1000));
                return;
            }
            // fastRemove swallows non-recoverable failures, so one bad table does not stop the
            // loop.
            fastRemove(tableName, expiryTime);
        }
        try {
            String[] tableNames = getRootTableNames();
            final Set<String> nonEmptyTables = new HashSet<>();
            int n1 = tableNames.length;
            for (int i = 0; i < n1; i++) {
                double diffMillis = (System.nanoTime() - startNanos) / 1e6;
                if (diffMillis > timeoutMillis) {
                    log.warn(String.format("Rolling barrel timed out after %.1f s", diffMillis / 1000));
                    return;
                }
                // Tables already handled by fastRemove are not purged a second time.
                if (!StringArrayUtils.contains(FASTREMOVE_TABLENAMES, tableNames[i]))
                    purgeExpiredRecords(tableNames[i], expiryTime, nonEmptyTables);
            }
        } catch (Exception e) {
            // Failures from getRootTableNames end the run here; per-table purge failures are
            // handled inside purgeExpiredRecords.
            throw new RollingBarrelException(e);
        }
        if (log.isInfoEnabled())
            log.info(String.format("Rolling barrel completed in %.1f s", Math.max(0, (System.nanoTime() - startNanos) / 1e9)));
    }

    private void fastRemove(final String tableName, final long expiryTime) {
        // Set once before the retry loop, so time spent on failed attempts counts in the logged
        // duration.
        long startTime = System.nanoTime();
        while (true) {
            try {
                int count = 0;
                try (ExtendedConnection connection = dataSource.getConnection()) {
                    try (ExtendedPreparedStatement preparedStatement = connection.prepareStatement(
                        "DELETE FROM " + tableName + " WHERE expiryTime < ?")) {
                        preparedStatement.setTimestamp(1, expiryTime);
                        count = preparedStatement.executeUpdate();
                    }
                    connection.commit();
                }
                double diffTimeMillis = (System.nanoTime() - startTime) / 1.0e6;
                // Logged only when rows were deleted and the table took longer than
                // LOGGER_THRESHOLD_MILLIS (30 s).
                if (log.isInfoEnabled() && count > 0 && diffTimeMillis > LOGGER_THRESHOLD_MILLIS)
                    log.info(String.format("RollingBarrel cleared %d %s in %.1f s",
                        count, tableName, diffTimeMillis / 1000));
                return;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (Exception e) {
                // Any other failure ends this table silently, with nothing logged or committed.
                return;
            }
        }
    }

    /**
     * Returns, in document order and with the document's spelling, the names of table elements
     * whose defaults child has canberoot="true" and that exist in the database, compared
     * case-insensitively.
     */
    private String[] getRootTableNames() throws RollingBarrelException, SQLException {
        Element rootElement = document.getDocumentElement();
        NodeList tableNodeList = rootElement.getElementsByTagName("table");
        // An empty document only warns; the method then returns an empty array.
        if (tableNodeList.getLength() == 0)
            log.warn("Rolling barrel task initiated with no tables specified. No database cleaning can be performed.");
        Set<String> upperCaseTableNameSet = new HashSet<>();
        // Retries listing the database's tables until one attempt succeeds.
        for (;;) {
            try (ExtendedConnection connection = dataSource.getConnection()) {
                String[] tableNames = SqlUtils.getTableNames(connection);
                for (int i = tableNames.length - 1; i >= 0; --i)
                    upperCaseTableNameSet.add(tableNames[i].toUpperCase());
                break;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            }
        }
        final List<String> res = new ArrayList<>();
        int n = tableNodeList.getLength();
        for (int i = 0; i < n; i++) {
            final Element element = (Element) tableNodeList.item(i);
            NodeList nodeList = element.getElementsByTagName("defaults");
            // Assumes each table element has a defaults child carrying a canberoot attribute.
            Element defaults = (Element) nodeList.item(0);
            if (defaults.getAttributeNode("canberoot").getValue().equals("true")) {
                final String name = element.getAttribute("name");
                // DOM getAttribute gives an empty string for an absent attribute, so a nameless
                // root table aborts the whole listing.
                if (name.isEmpty())
                    throw new RollingBarrelException("Invalid RollingBarrel task properties: table name element not present.");
                // Tables named in the document but absent from this database are skipped.
                if (upperCaseTableNameSet.contains(name.toUpperCase()))
                    res.add(name);
            }
        }
        return res.toArray(new String[res.size()]);
    }

    /**
     * Each attempt wraps a fresh connection in SimpleDataRequestContext, lets TableRecordRemover
     * purge the table, and commits. nonEmptyTables is the set run shares across all tables.
     */
    private void purgeExpiredRecords(String tableName, long expiryTime, Set<String> nonEmptyTables) {
        while (true) {
            // Reset on every attempt, unlike fastRemove, so the logged time covers only the
            // successful attempt.
            long startTime = System.nanoTime();
            try (ExtendedConnection connection = dataSource.getConnection()) {
                SimpleDataRequestContext dataRequestContext = new SimpleDataRequestContext(new DatabaseConnection(connection));
                try {
                    final TableRecordRemover recordRemover = new TableRecordRemover(tableName, document, dataRequestContext, LOGGER_THRESHOLD_MILLIS);
                    int count = recordRemover.purgeExpiredRecords(expiryTime, nonEmptyTables);
                    double diffMillis = (System.nanoTime() - startTime) / 1e6;
                    if (log.isInfoEnabled() && diffMillis > LOGGER_THRESHOLD_MILLIS)
                        log.info(String.format("RollingBarrel cleaned %d %s in %.1f s",
                            count, tableName, diffMillis / 1000));
                } finally {
                    // The context is closed before the commit, and also when the purge throws.
                    dataRequestContext.close();
                }
                connection.commit();
                break;
            } catch (SQLRecoverableException e) {
                if (log.isDebugEnabled()) log.debug("Retry on SQLRecoverableException " + e.getMessage());
            } catch (Exception e) {
                log.error("Failed to rolling barrel " + tableName + '\n' + ExceptionUtils.getMessage(e), e);
                return;
            }
        }
    }
}
