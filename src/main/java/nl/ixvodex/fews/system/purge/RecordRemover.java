/*
 * Wraps the record deletion and expiry update managers around a data source for purge work. The
 * constructor loads and parses an XML description from the system class path once. Every public
 * method then opens its own connection, wraps it in a SimpleDataRequestContext and an
 * AggregatingDataRequestContext, makes one manager call, and closes these in reverse order.
 * Failures inside the methods are logged rather than thrown, so callers see only a null result
 * from purgeRecordsMarkedForDeletion, or nothing at all.
 */
package nl.ixvodex.fews.system.purge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.util.XMLUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.datamanager.recorddeletion.MarkedRecordManager;
import nl.ixvodex.fews.master.data.datamanager.recordupdating.UpdateExpiryManager;
import nl.ixvodex.fews.master.data.datarequestcontext.AggregatingDataRequestContext;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.recordupdateexpirydata.RecordUpdateTimeSeriesType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.synch.SynchManager;
import nl.ixvodex.fews.system.synch.SynchManagerFactory;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class RecordRemover {

	// CONSTANTS

	private static final Logger log = Logger.getLogger(RecordRemover.class);
	/**
	 * Looked up with the system class loader, so the file must be on the system class path; the
	 * constructor fails if it is absent.
	 */
	private static final String DATABASE_DOCUMENT = "nl/ixvodex/fews/master/common/synchronisation/synchtaskhandling/recorddeletion_database.xml";

	// FIELDS

	private final ExtendedDataSource dataSource;
	/**
	 * Parsed once in the constructor and handed to each MarkedRecordManager, which is created anew
	 * on every call.
	 */
	private final Document document;

	/**
	 * Rejects null arguments, then opens and parses DATABASE_DOCUMENT. A missing resource, an I/O
	 * error or a null parse result each become a RecordRemoverException, and the reader is closed
	 * whether or not parsing succeeds.
	 */
	public RecordRemover(ExtendedDataSource dataSource, TaskRunDescriptor descr)
			throws RecordRemoverException {
		if (dataSource == null)
			throw new IllegalArgumentException("dataSource == null");

		if (descr == null)
			throw new IllegalArgumentException("taskRunDescriptor == null");

		this.dataSource = dataSource;
		// get the document
		InputStream aDocInstream;
		try {
			final URL systemResource = ClassLoader
					.getSystemResource(DATABASE_DOCUMENT);
			if (systemResource == null) {
				throw new RecordRemoverException(
						"System resource does not exist for document: "
								+ DATABASE_DOCUMENT);
			}
			aDocInstream = systemResource.openStream();
		} catch (IOException e) {
			throw new RecordRemoverException(
					"Exception while opening database document: "
							+ DATABASE_DOCUMENT);
		}

		if (aDocInstream == null) {
			throw new RecordRemoverException(
					"Unable to open database document: " + DATABASE_DOCUMENT);
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				aDocInstream));
		try {
			try {
				document = XMLUtils.parseXML(reader);
				if (document == null) {
					throw new RecordRemoverException(
							"Database document: "
									+ DATABASE_DOCUMENT
									+ " was not parsed correctly.");
				}
			} finally {
				reader.close();
			}
		} catch (IOException e) {
			throw new RecordRemoverException(e);
		}

	}

	/**
	 * Minimal request context over a single connection: two null constructor arguments go to the
	 * base class, heartbeats do nothing, and log entries are routed to this class's log4j logger.
	 */
	private static class SimpleDataRequestContext extends DataRequestContext {
		private SimpleDataRequestContext(DatabaseConnection databaseConnection)
				throws MCException {
			super(null, null, databaseConnection);
		}

		@Override
		public void doHeartbeat() {

		}

		@Override
		public nl.ixvodex.fews.master.common.logging.Logger getLogger()
				throws MCException {
			return new nl.ixvodex.fews.master.common.logging.Logger() {
				@Override
				public void doLogEntry(final int theType, final String theCode,
						final int theLevel, final String theText) {
					// Message types map to levels by threshold: 40000 and up is error, 30000 up to
					// 40000 is warning, 20000 up to 30000 is info, and anything lower is logged as
					// debug only when debug is enabled. For example, type 35000 is logged as a
					// warning.
					if (theType >= 40000) {
						RecordRemover.log.error("RollingBarrel.Error: " + theText);
					} else if (theType >= 30000) {
						RecordRemover.log.warn("RollingBarrel.Warning: " + theText);
					} else if (theType >= 20000) {
						RecordRemover.log.info("RollingBarrel.Info: " + theText);
					} else if (RecordRemover.log.isDebugEnabled()) {
						RecordRemover.log.debug(theText);
					}
				}

				@Override
				public String getSourceString() {
					return null;
				}
			};
		}
	}

	/**
	 * Returns the manager's purge result copied into a HashMap. The result is null if the manager
	 * returned null, and also null when any exception occurs, which is only logged.
	 */
	public HashMap purgeRecordsMarkedForDeletion() {
		try {
			ExtendedConnection conn = dataSource.getConnection();
			try {
				SimpleDataRequestContext drc = new SimpleDataRequestContext(
						new DatabaseConnection(conn));
				AggregatingDataRequestContext adrc = new AggregatingDataRequestContext(
						drc);
				try {
					MarkedRecordManager recordDeletionManager = new MarkedRecordManager(
							document, adrc);
					// Copied into the HashMap callers of this method expect.
					Map<String, Map<String, Object>[]> purged = recordDeletionManager
							.purgeRecordsMarkedForDeletion();
					return purged == null ? null : new HashMap<String, Map<String, Object>[]>(purged);
				} finally {
					adrc.close();
				}
			} finally {
				conn.close();
			}
		} catch (Exception e) {
			log.error("RollingBarrel.Error: Failed to purge records marked for deletion",
					e);
			return null;
		}
	}

	/**
	 * Marks the given keys of theTable locally, then forwards the same keys to the synch manager
	 * when one is initialised and present. The forwarding comes after the local try block, so it
	 * still runs when local marking failed.
	 */
	public void markRecordsForDeletion(final Map[] theKeys,
			final String theTable) {
		try {
			ExtendedConnection conn = dataSource.getConnection();
			try {
				SimpleDataRequestContext drc = new SimpleDataRequestContext(
						new DatabaseConnection(conn));

				try {
					AggregatingDataRequestContext adrc = new AggregatingDataRequestContext(
							drc);
					try {
						MarkedRecordManager recordDeletionManager = new MarkedRecordManager(
								document, adrc);
						recordDeletionManager.markRecordsForDeletion(theKeys,
								theTable);
					} finally {
						adrc.close();
					}
				} finally {
					drc.close();
				}
			} finally {
				conn.close();
			}
		} catch (Exception e) {
			log.error(
					"RollingBarrel.Error: Failed to mark records for deletion",
					e);
		}
		if (SynchManagerFactory.isInitialised()
				&& SynchManagerFactory.hasInstance()) {
			SynchManager synchManager = SynchManagerFactory.getInstance();
			if (synchManager != null) {
				synchManager.markRecordsForDeletion(theTable, theKeys);
			}
		}
	}

	/**
	 * Marks the forecast of the given task run and task for an expiry update to newExpiryTime; any
	 * error is logged and swallowed.
	 */
	public void markForecastForExpiryUpdate(final Date newExpiryTime,
			final String taskRunId, final String taskId,
			final RecordUpdateTimeSeriesType typeId) {
		try {
			ExtendedConnection conn = dataSource.getConnection();
			try {
				SimpleDataRequestContext drc = new SimpleDataRequestContext(
						new DatabaseConnection(conn));
				try {
					AggregatingDataRequestContext adrc = new AggregatingDataRequestContext(
							drc);
					try {
						UpdateExpiryManager mgr = new UpdateExpiryManager(adrc);
						mgr.markForecastForExpiryUpdate(newExpiryTime,
								taskRunId, taskId, typeId);
					} finally {
						adrc.close();
					}
				} finally {
					drc.close();
				}
			} finally {
				conn.close();
			}
		} catch (Exception e) {
			log.error(
					"RollingBarrel.Error: Failed to mark forecast fo expiry update",
					e);
		}
	}

	/**
	 * Follows the same connection and context pattern as markForecastForExpiryUpdate, applied to a
	 * modifier instead of a forecast.
	 */
	public void markModifierForExpiryUpdate(final Date newExpiryTime,
			final String taskRunId, final String modifierId) {
		try {
			ExtendedConnection conn = dataSource.getConnection();
			try {
				SimpleDataRequestContext drc = new SimpleDataRequestContext(
						new DatabaseConnection(conn));
				try {
					AggregatingDataRequestContext adrc = new AggregatingDataRequestContext(
							drc);
					try {
						UpdateExpiryManager mgr = new UpdateExpiryManager(adrc);
						mgr.markModifierForExpiryUpdate(newExpiryTime,
								taskRunId, modifierId);
					} finally {
						adrc.close();
					}
				} finally {
					drc.close();
				}
			} finally {
				conn.close();
			}
		} catch (Exception e) {
			log.error(
					"RollingBarrel.Error: Failed to mark modifier fo expiry update",
					e);
		}
	}

	/**
	 * Applies pending expiry updates through UpdateExpiryManager on a fresh connection; any error
	 * is only logged.
	 */
	public void updateExpiryTimes() {
		try {
			ExtendedConnection conn = dataSource.getConnection();
			try {
				SimpleDataRequestContext drc = new SimpleDataRequestContext(
						new DatabaseConnection(conn));
				try {
					AggregatingDataRequestContext adrc = new AggregatingDataRequestContext(
							drc);
					try {
						UpdateExpiryManager mgr = new UpdateExpiryManager(adrc);
						mgr.updateExpiryTimes();
					} finally {
						adrc.close();
					}
				} finally {
					drc.close();
				}
			} finally {
				conn.close();
			}
		} catch (Exception e) {
			log.error(
					"RollingBarrel.Error: Failed to update expiry time of marked records.",
					e);
		}
	}

}
