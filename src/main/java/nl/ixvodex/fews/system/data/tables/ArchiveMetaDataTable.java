/*
 * Writes and reads per-task-run archive meta data in the ArchiveMetaData table, keyed by the task
 * run's system activity id and stored as a compressed XML blob. addAll inserts rows through an
 * updatable result set; it skips OC activities and descriptors with nothing unsaved, and refuses
 * running task runs. loadArchiveMetaData finds the row for one id and rebuilds the object from the
 * blob, using the given TaskRunDescriptors. Each method opens and closes its own connection,
 * statement and result set in nested finally blocks, and SQL errors come back as
 * DataStoreException.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.ResultSet;
import java.sql.SQLException;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ArchiveMetaData;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.TaskRunStatus;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;
import nl.ixvodex.util.sql.ExtendedResultSet;

public class ArchiveMetaDataTable
{
   /**
    * Never null; the constructor rejects null with IllegalArgumentException.
    */
   private final ExtendedDataSource dataSource;

   public ArchiveMetaDataTable(ExtendedDataSource dataSource) throws DataStoreException
   {
      if (dataSource == null)
         throw new IllegalArgumentException("dataSource == null");
      this.dataSource = dataSource;
   }

   public void addAll(TaskRunDescriptor[] taskRunDescriptors) throws DataStoreException
   {
      try
      {
         ExtendedConnection connection = dataSource.getConnection();
         try
         {
            // The query is used only as a handle for inserts: CONCUR_UPDATABLE allows
            // moveToInsertRow, and setMaxRows(1) keeps the select from fetching the whole table.
            ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ArchiveMetaData", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            try
            {
               statement.setMaxRows(1);
               ExtendedResultSet resultSet = statement.executeQuery();
               try
               {
                  for (int i = 0; i < taskRunDescriptors.length; i++)
                  {
                     TaskRunDescriptor taskRunDescriptor = taskRunDescriptors[i];
                     // OC activities never get an archive meta data row.
                     if (taskRunDescriptor.getSystemActivityDescriptor().getType() == SystemActivityType.OC)
                        continue;

                     // Null means nothing is waiting to be stored for this run, so no row is
                     // written.
                     ArchiveMetaData archiveMetaData = taskRunDescriptor.getUnsavedArchiveMetaData();
                     if (archiveMetaData == null)
                        continue;
                     
                     // The insert row is entered before the status check. A RUNNING status then
                     // throws IllegalArgumentException, which is not caught below, so the loop
                     // stops and later descriptors are not written.
                     resultSet.moveToInsertRow();
                     resultSet.updateString("taskRunId", taskRunDescriptor.getSystemActivityDescriptor().getId());
                     if (taskRunDescriptor.getStatus() == TaskRunStatus.RUNNING)
                        throw new IllegalArgumentException("It is not allowed to store the archive meta data during run");
                     resultSet.updateBlobWithBytes("blob", archiveMetaData.getCompressedXmlText());
                     // Taken once per row and rounded to whole seconds, so localAvailableTime and
                     // creationTime of one row hold the same value.
                     long now = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
                     resultSet.updateTimestamp("expiryTime", taskRunDescriptor.getExpiryTime());
                     resultSet.updateTimestamp("localAvailableTime", now);
                     resultSet.updateTimestamp("creationTime", now);
                     // Rows are inserted one at a time in array order.
                     resultSet.insertRow();
                  }
               }
               finally
               {
                  resultSet.close();
               }
            }
            finally
            {
               statement.close();
            }
         }
         finally
         {
            connection.close();
         }
      }
      catch (SQLException e)
      {
         // Only SQLException is wrapped here. The IllegalArgumentException for a running task
         // reaches the caller unchanged.
         throw new DataStoreException("Error writing meta data to the database: " + ExceptionUtils.getMessage(e), e);
      }
   }

   public ArchiveMetaData loadArchiveMetaData(String taskRunId, TaskRunDescriptors taskRunDescriptors) throws DataStoreException
   {
      try
      {
         ExtendedConnection connection = dataSource.getConnection();
         try
         {
            ExtendedPreparedStatement statement = connection.prepareStatement("SELECT * FROM ArchiveMetaData WHERE taskRunId=?");
            try
            {
               statement.setString(1, taskRunId);
               ExtendedResultSet resultSet = statement.executeQuery();
               try
               {
                  // Only the first matching row is read. No row gives a DataStoreException that is
                  // thrown directly, not through the catch below.
                  boolean successful = resultSet.next();
                  if (!successful)
                     throw new DataStoreException("Cannot find row in ArchiveMetaData table for taskRun "  + taskRunId);
                  byte[] res = resultSet.getBlobAsBytes("blob");
                  // The blob bytes are handed back to ArchiveMetaData, which does the decoding;
                  // this is the counterpart of the getCompressedXmlText bytes written in addAll.
                  return ArchiveMetaData.createFromCompressedXmlText(res, taskRunDescriptors);
               }
               finally
               {
                  resultSet.close();
               }
            }
            finally
            {
               statement.close();
            }
         }
         finally
         {
            connection.close();
         }
      }
      catch (SQLException e)
      {
         throw new DataStoreException("Could not update TaskRunCompletionsTable for task run " +taskRunId, e);
      }
   }

   public ArchiveMetaData loadArchiveMetaData(TaskRunDescriptor taskRunDescriptor, TaskRunDescriptors taskRunDescriptors) throws DataStoreException
   {
      // Uses the same key as addAll, the id of the descriptor's system activity.
      return loadArchiveMetaData(taskRunDescriptor.getSystemActivityDescriptor().getId(), taskRunDescriptors);
   }
}
