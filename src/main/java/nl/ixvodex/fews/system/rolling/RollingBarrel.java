/*
 * Deletes expired database records in two passes. First, run issues a plain DELETE of rows whose
 * expiryTime has passed for five fixed tables, ignoring any failure. Second, it takes the tables
 * marked canberoot in an XML description, which is loaded from the classpath at construction, and
 * hands each one to a TableRecordRemover with a minimal request context. Every table gets its own
 * connection, so a failure in one table is logged and the others still run. The parsed document is
 * shared by getRootTableNames and every remover.
 */
package nl.ixvodex.fews.system.rolling;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCFatalException;
import nl.ixvodex.fews.master.common.util.XMLUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.datamanager.TableRecordRemover;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.SqlUtils;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RollingBarrel {

    private static final Logger log = Logger.getLogger(RollingBarrel.class);

    private final ExtendedDataSource dataSource;
    /**
     * Classpath resource parsed once in the constructor; its table elements and their defaults
     * drive the second pass.
     */
    private static final String DATABASE_DOCUMENT = "nl/ixvodex/fews/master/common/synchronisation/synchtaskhandling/rollingbarrel_database.xml";

    private final Document document;

    

	/**
	 * Minimal request context for the remover: the heartbeat does nothing, log entries go to
	 * log4j, and only one property is known.
	 */
	private static class SimpleDataRequestContext extends DataRequestContext {
		private SimpleDataRequestContext(DatabaseConnection databaseConnection) throws MCException {
		    // Only the database connection is supplied; the other two arguments are null.
		    super(null, null, databaseConnection);
		}

        public void doHeartbeat() {
        }

        public nl.ixvodex.fews.master.common.logging.Logger getLogger() throws MCException {
            return new nl.ixvodex.fews.master.common.logging.Logger() {
                public void doLogEntry(final int theType, final String theCode, final int theLevel, final String theText) {
                    // Type codes are banded: 40000 and above logs as error, 30000 to 39999 as
                    // warning, 20000 to 29999 as info, and anything lower as debug. For example,
                    // 35000 logs as a warning. Only the text is logged; the code and level are
                    // dropped.
                    if (theType >= 40000) {
                        log.error("RollingBarrel.Error: " + theText);
                    } else if (theType >= 30000) {
                        log.warn("RollingBarrel.Warning: " + theText);
                    } else if (theType >= 20000) {
                        log.info("RollingBarrel.Info: " + theText);
                    } else if (log.isDebugEnabled()) {
                        log.debug(theText);
                    }
                }

                public String getSourceString() {
                    return null;
                }
            };
        }

        /**
         * Every optional property reads as absent.
         */
        public String getOptionalProperty(final String thePropName) throws MCException {
            return null;
        }

        public String getProperty(final String thePropName) throws MCException {
            // This is the only property answered. Any other name throws MCFatalException, which
            // the catch in purgeExpiredRecords logs for that table.
            if (thePropName.equals("rollingbarrel.default.expiredays")) {
                return "30";
            }
            throw new MCFatalException("No such property: " + thePropName);
        }
    }
	

    /**
     * Both arguments are required, but taskRunDescriptor is only null-checked and is not kept. A
     * missing or unparsable resource fails construction with RollingBarrelException.
     */
    public RollingBarrel(ExtendedDataSource dataSource, TaskRunDescriptor taskRunDescriptor) throws RollingBarrelException {

        if (dataSource == null)
            throw new IllegalArgumentException("connection == null");
        if (taskRunDescriptor == null)
            throw new IllegalArgumentException("taskRunDescriptor == null");
        
        this.dataSource = dataSource;
        
        try {
            // The lookup uses the current thread's context class loader, so the resource must be
            // visible to it.
            InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(DATABASE_DOCUMENT);
            if (in == null)
                throw new FileNotFoundException("Could not find resource '" + DATABASE_DOCUMENT + "'");
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            try {
                document = XMLUtils.parseXML(reader);
            } finally {
                // Closes the reader even when parsing fails; closing the reader also closes the
                // underlying stream.
                reader.close();
            }
        } catch (Exception e) {
            throw new RollingBarrelException(e);
        }
    }

    public void run() throws RollingBarrelException{
        log.info("Rolling barrel started", null);
        
        // One timestamp is shared by all five fast removals, so they all use the same cutoff.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // In this fast pass the table names are fixed in code, not read from the document.
        fastRemove("TimeSeries", now);
        fastRemove("LogEntries", now);
        fastRemove("WarmStates", now);
        fastRemove("Reports", now);
        fastRemove("Forecasts", now);
        
        try {
			// Failing to build the table list aborts the run as a RollingBarrelException. Failures
			// inside a single table are already caught in purgeExpiredRecords and do not reach
			// this catch.
			String[] tableNames = getRootTableNames();
            for(int i=0; i<tableNames.length; i++) {
                purgeExpiredRecords(tableNames[i]);
            }
        } catch (Exception e) {
            throw new RollingBarrelException(e);
        }

        log.info("Rolling barrel completed");
    }

    /**
     * Any error, such as a missing table or a failed connection, is swallowed without logging so
     * the run moves on to the next table. The name is concatenated into the SQL, and run passes
     * only fixed names.
     */
    private void fastRemove(String tableName, Timestamp now) {
        try {
            ExtendedConnection connection = dataSource.getConnection();
            try {
                // The comparison is strictly less-than, so a row whose expiryTime equals now is
                // kept.
                PreparedStatement preparedStatement = connection.prepareStatement("DELETE FROM " + tableName + "  WHERE expiryTime < ?");
                try {
                    preparedStatement.setTimestamp(1, now);
            
                    int count = preparedStatement.executeUpdate();
                    // The debug line is built only when debug is enabled and at least one row was
                    // removed.
                    if (count > 0 && log.isDebugEnabled()) {
                        log.debug("RollingBarrel.Debug: " + count + " rows removed from " + tableName);
                    }
                } finally {
                    preparedStatement.close();
                }
            } finally {
                connection.close();
            }

        } catch (Exception e) {
            //nothing to do
        }
    }

    /**
     * Returns the configured names of the root tables that exist in the database, in reverse of
     * the order SqlUtils.getTableNames lists them.
     */
    private String[] getRootTableNames() throws MCException, RollingBarrelException, SQLException {
        Element rootElement = document.getDocumentElement();
    	
        NodeList tableNodeList = rootElement.getElementsByTagName("table");
        // An empty configuration only logs a warning. The result is then empty and no table is
        // purged.
        if (tableNodeList.getLength() == 0) {
            String msg = "Rolling barrel task initiated with no tables specified. No database cleaning can be performed.";
            log.warn(msg);
        }

        // Keyed by upper case so database names match configured names regardless of case.
        // Configured names that differ only in case collapse into one entry, and the later one
        // wins.
        Map<String, String> rootMap = new HashMap<String, String>(); // upper case table name -> as in config

        for (int i = 0; i < tableNodeList.getLength(); i++) {
        	Element element = (Element)tableNodeList.item(i);
            NodeList nodeList = element.getElementsByTagName("defaults");
            // Each table element must have a defaults child with a canberoot attribute. Only the
            // exact value "true" marks the table as a root.
            Element defaults = (Element)nodeList.item(0);
            if (defaults.getAttributeNode("canberoot").getValue().equals("true")) {
                String name = element.getAttribute("name");
                // A missing name attribute reads as an empty string and aborts the whole second
                // pass.
                if (name.length()==0) {
                    throw new RollingBarrelException("Invalid RollingBarrel task proprties: table name element not present.");
                }
                rootMap.put(name.toUpperCase(), name);
            }
        }

        List<String> res = new ArrayList<String>(rootMap.size());
        ExtendedConnection connection = dataSource.getConnection();
        try {
            String[] tableNames = SqlUtils.getTableNames(connection);
            // Walks the database table list backwards. For example, list [A, B, C] with A and C as
            // roots gives [C, A]. Root tables that are absent from the database are left out.
            for (int i = tableNames.length - 1; i >= 0; i--) {
                String tableName = tableNames[i];
                String configTableName = rootMap.get(tableName.toUpperCase());
                if (configTableName != null) {
                    res.add(configTableName);
                }
            }

        } finally {
            connection.close();
        }
        return res.toArray(new String[res.size()]);
	}


    /**
     * Each table gets a fresh connection and context; the context is closed before the connection.
     * Any exception is logged with the table name, and the loop in run continues.
     */
    private void purgeExpiredRecords(String tableName) {
        try {
			ExtendedConnection connection = dataSource.getConnection();
			try {
				SimpleDataRequestContext dataRequestContext = new SimpleDataRequestContext(new DatabaseConnection(connection));
				try {
	                TableRecordRemover recordRemover = new TableRecordRemover(tableName, document, dataRequestContext);
	                recordRemover.purgeExpiredRecords();
				} finally {
					dataRequestContext.close();
				}
			} finally {
				connection.close();
			}
        } catch (Exception e) {
            log.error("Failed to rolling barrel " + tableName + '\n' + ExceptionUtils.getMessage(e), e);
        }
    }
}
