/*
 * Runs record-deletion and expiry-update jobs against a database, each inside its own transaction.
 * A constructor parses an XML database description once into a shared Document, which the marking
 * and purging calls hand to MarkedRecordManager; the expiry calls use UpdateExpiryManager instead.
 * Each public operation opens a connection, wraps it in a SimpleDataRequestContext and then an
 * AggregatingDataRequestContext, does its work and commits on success. It then closes the two
 * contexts inner-first and the connection last. A SQLRecoverableException restarts the whole
 * operation on a new connection, while any other exception is logged and ends it.
 */
package nl.ixvodex.fews.system.purge;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.SQLRecoverableException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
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

public class RecordRemover
{
  private static final Logger log = Logger.getLogger(RecordRemover.class);
  /**
   * Classpath location of the database description loaded by the TaskRunDescriptor constructor;
   * the error messages of both constructors name it.
   */
  private static final String DATABASE_DOCUMENT = "nl/ixvodex/fews/master/common/synchronisation/synchtaskhandling/recorddeletion_database.xml";
  private final ExtendedDataSource dataSource;
  /**
   * Parsed database description, read once in a constructor and reused by every
   * MarkedRecordManager this instance creates.
   */
  private final Document document;

  /**
   * Minimal request context over a single database connection. It passes null for the first two
   * super arguments, ignores heartbeats and routes log entries to this class's log4j logger.
   */
  private static class SimpleDataRequestContext extends DataRequestContext
  {
    private SimpleDataRequestContext(final DatabaseConnection databaseConnection) throws MCException
    {
      super(null, null, databaseConnection);
    }

    @Override
    public void doHeartbeat()
    {
    }

    /**
     * Builds a new adapter on each call and compares the numeric level against fixed thresholds.
     * For example, 35000 becomes a warning and 25000 is written at info only when info logging is
     * enabled. Anything below 20000 goes to debug without the RollingBarrel prefix.
     */
    @Override
    public nl.ixvodex.fews.master.common.logging.Logger getLogger() throws MCException
    {
      return new nl.ixvodex.fews.master.common.logging.Logger()
      {
        @Override
        public void doLogEntry(final int type, final String theCode, final int level, final String text)
        {
          // 40000 = error, 30000 = warning, 20000 = info, anything lower is debug
          if (level >= 40000)
            RecordRemover.log.error("RollingBarrel.Error: " + text);
          else if (level >= 30000)
            RecordRemover.log.warn("RollingBarrel.Warn: " + text);
          else if (level >= 20000)
          {
            if (RecordRemover.log.isInfoEnabled())
              RecordRemover.log.info("RollingBarrel.Info: " + text);
          }
          else if (RecordRemover.log.isDebugEnabled())
            RecordRemover.log.debug(text);
        }

        @Override
        public String getSourceString()
        {
          return null;
        }
      };
    }
  }

  /**
   * Reads the database description from the caller's URL. A null data source is an
   * IllegalArgumentException but a null URL is a RecordRemoverException; open and parse failures
   * also surface as RecordRemoverException.
   */
  public RecordRemover(final ExtendedDataSource dataSource, final URL databaseDocument) throws RecordRemoverException
  {
    if (dataSource == null)
      throw new IllegalArgumentException("dataSource == null");
    if (databaseDocument == null)
      throw new RecordRemoverException("databaseDocument == null");
    
    this.dataSource = dataSource;

    InputStream documentStream;
    try
    {
      documentStream = databaseDocument.openStream();
    }
    catch (final IOException e)
    {
      throw new RecordRemoverException("Exception while opening database document: " + DATABASE_DOCUMENT);
    }

    if (documentStream == null)
      throw new RecordRemoverException("Unable to open database document: " + DATABASE_DOCUMENT);

    // The try-with-resources closes the reader, and with it the opened stream, whether parsing
    // succeeds, yields null or throws.
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(documentStream)))
    {
      document = XMLUtils.parseXML(reader);
      if (document == null)
        throw new RecordRemoverException("Database document: " + DATABASE_DOCUMENT + " was not parsed correctly.");
    }
    catch (IOException e) 
    {
      throw new RecordRemoverException(e);
    }
  }

  /**
   * Loads the description from the system class loader's classpath instead of a URL. A missing
   * resource, a failed open or a null parse result all end in RecordRemoverException.
   */
  public RecordRemover(final ExtendedDataSource dataSource, final TaskRunDescriptor taskRunDescriptor) throws RecordRemoverException
  {
    if (dataSource == null)
      throw new IllegalArgumentException("dataSource == null");
    if (taskRunDescriptor == null)
      throw new IllegalArgumentException("taskRunDescriptor == null");
    this.dataSource = dataSource;

    InputStream documentStream;
    try {
      final URL systemResource = ClassLoader.getSystemResource(DATABASE_DOCUMENT);
      if (systemResource == null)
        throw new RecordRemoverException("System resource does not exist for document: " + DATABASE_DOCUMENT);
      
      documentStream = systemResource.openStream();
    } catch (IOException e) {
      throw new RecordRemoverException("Exception while opening database document: " + DATABASE_DOCUMENT);
    } 

    if (documentStream == null)
      throw new RecordRemoverException("Unable to open database document: " + DATABASE_DOCUMENT);

    try (BufferedReader reader = new BufferedReader(new InputStreamReader(documentStream)))
    {    
      document = XMLUtils.parseXML(reader);
      if (document == null)
        throw new RecordRemoverException("Database document: " + DATABASE_DOCUMENT + " was not parsed correctly.");
    }
    catch (IOException e)
    {
      throw new RecordRemoverException(e);
    }
  }

  /**
   * Purges the marked records in one transaction and returns the manager's result map. On a
   * non-recoverable failure it logs and returns null, so callers must handle a null result.
   */
  public Map<String, Map<String, Object>[]> purgeRecordsMarkedForDeletion()
  {
    while (true)
    {
      try
      {
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
          // Contexts are layered: the simple context sits directly on the connection wrapper and
          // the aggregating one wraps it. The nested finally blocks close the aggregating context
          // before the simple one, even when the work throws.
          final SimpleDataRequestContext dataRequestContext = new SimpleDataRequestContext(new DatabaseConnection(connection));
          final Map<String, Map<String, Object>[]> res;
          try
          {
            final AggregatingDataRequestContext otherDataRequestContext = new AggregatingDataRequestContext(dataRequestContext);
            try
            {
              final MarkedRecordManager mgr = new MarkedRecordManager(document, otherDataRequestContext);
              res = mgr.purgeRecordsMarkedForDeletion();
            }
            finally
            {
              otherDataRequestContext.close();
            }
          }
          finally
          {
            dataRequestContext.close();
          }

          // Reached only if the purge and the closes of both contexts succeeded. Any
          // exception before this point skips the commit.
          connection.commit();

          return res;
        }
        finally
        {
          // Closed on every path, including after a failed commit, so each retry starts on a fresh
          // connection.
          connection.close();
        }
      }
      catch (final SQLRecoverableException e)
      {
        // Retry
        if (log.isDebugEnabled())
          log.debug("Retry on SQLRecoverableException " + e.getMessage());
      }
      catch (final Exception e)
      {
        // Log and recover
        log.error("RollingBarrel.Error: Failed to purge records marked for deletion", e);
        // Non-recoverable failures end the loop here with null instead of a retry.
        return null;
      }
    }
  }

  /**
   * Marks the given keys of theTable for deletion. Only after a successful commit does it forward
   * the same table and keys to the synchronisation manager, if one is available.
   */
  public void markRecordsForDeletion(final Map<String, Object>[] theKeys, final String theTable)
  {
    while (true)
    {
      try
      {
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
          final SimpleDataRequestContext dataRequestContext = new SimpleDataRequestContext(new DatabaseConnection(connection));
          try
          {
            final AggregatingDataRequestContext otherDataRequestContext = new AggregatingDataRequestContext(dataRequestContext);
            try
            {
              final MarkedRecordManager mgr = new MarkedRecordManager(document, otherDataRequestContext);
              mgr.markRecordsForDeletion(theKeys, theTable);
            }
            finally
            {
              otherDataRequestContext.close();
            }
          }
          finally
          {
            dataRequestContext.close();
          }

          connection.commit();
        }
        finally
        {
          connection.close();
        }

        break;
      }
      catch (final SQLRecoverableException e)
      {
        // Retry
        if (log.isDebugEnabled())
          log.debug("Retry on SQLRecoverableException " + e.getMessage());
      }
      catch (final Exception e)
      {
        // Log and recover
        log.error("RollingBarrel.Error: Failed to mark records for deletion", e);
        // Returning here skips the synchronisation notice, so the manager hears only of marks this
        // method committed.
        return;
      }
    }

    // Notify synchronisation system
    if (SynchManagerFactory.isInitialised() && SynchManagerFactory.hasInstance())
    {
      // If the factory is not initialised, has no instance or returns null, the method ends
      // without a notice.
      final SynchManager instance = SynchManagerFactory.getInstance();
      if (instance != null)
        instance.markRecordsForDeletion(theTable, theKeys);
    }
  }

  /**
   * Passes the new expiry time and the run, task and series identifiers unchecked to
   * UpdateExpiryManager in one transaction. Failures other than recoverable SQL errors are only
   * logged.
   */
  public void markForecastForExpiryUpdate(
      final Date newExpiryTime,
      final String decoratedTaskRunId,
      final String taskId,
      final RecordUpdateTimeSeriesType timeSeriesType)
  {
    while (true)
    {
      try
      {
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
          final SimpleDataRequestContext dataRequestContext = new SimpleDataRequestContext(new DatabaseConnection(connection));
          try
          {
            final AggregatingDataRequestContext otherDataRequestContext = new AggregatingDataRequestContext(dataRequestContext);
            try
            {
              final UpdateExpiryManager updateExpiryManager = new UpdateExpiryManager(otherDataRequestContext);
              updateExpiryManager.markForecastForExpiryUpdate(newExpiryTime, decoratedTaskRunId, taskId, timeSeriesType);
            }
            finally
            {
              otherDataRequestContext.close();
            }
          }
          finally
          {
            dataRequestContext.close();
          }

          connection.commit();
        }
        finally
        {
          connection.close();
        }

        break;
      }
      catch (final SQLRecoverableException e)
      {
        // Retry
        if (log.isDebugEnabled())
          log.debug("Retry on SQLRecoverableException " + e.getMessage());
      }
      catch (final Exception e)
      {
        // Log and recover
        log.error("RollingBarrel.Error: Failed to mark forecast for expiry update", e);
        return;
      }
    }
  }

  /**
   * Returns true only when no active task references the scenario and its expiry update was
   * committed; otherwise it logs and returns false. Null arguments throw before any connection is
   * opened.
   */
  @SuppressWarnings("UnusedReturnValue")
  public boolean markWhatIfScenarioForExpiryUpdate(final Date newExpiryTime, final String whatIfScenarioId)
  {
    if (newExpiryTime == null)
      throw new IllegalArgumentException("newExpiryTime == null");
    if (whatIfScenarioId == null)
      throw new IllegalArgumentException("whatIfScenarioId == null");

    while (true)
    {
      try
      {
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
          final SimpleDataRequestContext dataRequestContext = new SimpleDataRequestContext(new DatabaseConnection(connection));
          try
          {
            final AggregatingDataRequestContext otherDataRequestContext = new AggregatingDataRequestContext(dataRequestContext);
            try
            {
              final UpdateExpiryManager updateExpiryManager = new UpdateExpiryManager(otherDataRequestContext);

              // Any active task using the scenario blocks the update. Nothing is written or
              // committed in that case, and the loop ends after the warning.
              final ArrayList<String> activeTasks = updateExpiryManager.getActiveTaskIdsUsingWhatIf(whatIfScenarioId);
              if (activeTasks.isEmpty())
              {

                // Example: with newExpiryTime at T and the latest task expiry at T plus two days,
                // T plus two days is written. A null maximum, or one at or before T, leaves T.
                final Date maxTaskExpiryTime = updateExpiryManager.getMaxTaskExpiryTime(whatIfScenarioId);
                // keep the scenario at least as long as the latest expiry time of the tasks using it
                if (maxTaskExpiryTime != null && maxTaskExpiryTime.after(newExpiryTime))
                  updateExpiryManager.markWhatIfScenarioForExpiryUpdate(maxTaskExpiryTime, whatIfScenarioId);
                else
                  updateExpiryManager.markWhatIfScenarioForExpiryUpdate(newExpiryTime, whatIfScenarioId);

                // Here the commit comes before the contexts are closed in the finally blocks,
                // unlike the other operations. The return skips the break and the false result
                // below.
                connection.commit();
                return true;
              }
              // Lists at most three task ids in the warning and adds an ellipsis when more remain.
              // Four active tasks a, b, c, d give "a, b, c, ..." while three give "a, b, c".
              final StringBuilder taskIds = new StringBuilder(100);
              final Iterator<String> iterator = activeTasks.iterator();
              for (int i = 0; i < 3 && iterator.hasNext(); i++)
              {
                taskIds.append(iterator.next());
                if (iterator.hasNext())
                  taskIds.append(", ");
              }
              if (iterator.hasNext())
                taskIds.append("...");
              log.warn("Could not delete WhatIfScenario " + whatIfScenarioId + " due to one or more active tasks [" + taskIds + "] referencing it.");
            }
            finally
            {
              otherDataRequestContext.close();
            }
          }
          finally
          {
            dataRequestContext.close();
          }
        }
        finally
        {
          connection.close();
        }

        // Reached only on the active-task path, which falls through to return false.
        break;
      }
      catch (final SQLRecoverableException e)
      {
        // Retry
        if (log.isDebugEnabled())
          log.debug("Retry on SQLRecoverableException " + e.getMessage());
      }
      catch (final Exception e)
      {
        // Log and recover
        log.error("RollingBarrel.Error: Failed to mark WhatIfScenario " + whatIfScenarioId + " for expiry update", e);
        // This breaks rather than returning as the other operations do, but it yields the same
        // false result.
        break;
      }
    }
    return false;
  }

  /**
   * Hands the new expiry time, task run id and modifier id to UpdateExpiryManager in one
   * transaction. It retries on recoverable SQL errors and only logs other failures.
   */
  public void markModifierForExpiryUpdate(
      final Date newExpiryTime,
      final String taskRunId,
      final String modifierId)
  {
    while (true)
    {
      try
      {
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
          final SimpleDataRequestContext dataRequestContext = new SimpleDataRequestContext(new DatabaseConnection(connection));
          try
          {
            final AggregatingDataRequestContext otherDataRequestContext = new AggregatingDataRequestContext(dataRequestContext);
            try
            {
              final UpdateExpiryManager updateExpiryManager = new UpdateExpiryManager(otherDataRequestContext);
              updateExpiryManager.markModifierForExpiryUpdate(newExpiryTime, taskRunId, modifierId);
            }
            finally
            {
              otherDataRequestContext.close();
            }
          }
          finally
          {
            dataRequestContext.close();
          }

          connection.commit();
        }
        finally
        {
          connection.close();
        }

        break;
      }
      catch (final SQLRecoverableException e)
      {
        // Retry
        if (log.isDebugEnabled())
          log.debug("Retry on SQLRecoverableException " + e.getMessage());
      }
      catch (final Exception e)
      {
        // Log and recover
        log.error("RollingBarrel.Error: Failed to mark modifier for expiry update", e);
        return;
      }
    }
  }

  /**
   * Takes no input and reports nothing back, so a failure other than a recoverable SQL error is
   * visible only in the error log.
   */
  public void updateExpiryTimes()
  {
    while(true)
    {
      try {
        final ExtendedConnection connection = dataSource.getConnection();
        try
        {
          final SimpleDataRequestContext dataRequestContext = new SimpleDataRequestContext(new DatabaseConnection(connection));
          try
          {
            final AggregatingDataRequestContext otherDataRequestContext = new AggregatingDataRequestContext(dataRequestContext);
            try
            {
              final UpdateExpiryManager updateExpiryManager = new UpdateExpiryManager(otherDataRequestContext);
              updateExpiryManager.updateExpiryTimes();
            }
            finally
            {
              otherDataRequestContext.close();
            }
          }
          finally
          {
            dataRequestContext.close();
          }

          connection.commit();
        }
        finally
        {
          connection.close();
        }

        // The loop is left only after the commit and the closes succeed; a recoverable error in
        // any of them repeats the whole update.
        break;
      }
      catch (final SQLRecoverableException e)
      {
        // Retry
        if (log.isDebugEnabled())
          log.debug("Retry on SQLRecoverableException " + e.getMessage());
      }
      catch (final Exception e)
      {
        // Log and recover
        log.error("RollingBarrel.Error: Failed to update expiry time of marked records.", e);
        return;
      }
    }
  }
}
