/*
 * Purges records that were earlier marked for deletion, and marks new ones. A purge reads every
 * pending-deletion row from the record set, groups the deserialised primary keys by table name in
 * first-seen order, and gives each table's keys to its own MarkedRecordRemover. It then stores the
 * purge time in PurgeTimes. Marking goes through RecordPendingDeletionMarker, which checks the
 * database definition document before it inserts rows. The document and request context are shared
 * by every remover and marker made here, and the two table fields are filled only when a purge
 * starts.
 */
package nl.ixvodex.fews.master.data.datamanager.recorddeletion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.RecordSet;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.recorddeletiondata.RecordPendingDeletionManipulater;

import org.w3c.dom.Document;

public final class MarkedRecordManager
{
   /**
    * Tables holding pending deletions, in the order first met in the record set. Null until the
    * first purge fills it.
    */
   private List<String> myTableList;
   /**
    * Primary key maps per table name, built from the same rows as the list. It is also the value a
    * purge returns, so it still holds the keys of tables whose removal failed.
    */
   private Map<String, Map<String, Object>[]> myTableKeysMap;
   private Document document;
   private final DataRequestContext dataRequestContext;

   public MarkedRecordManager( Document theDocument, DataRequestContext theContext ) throws MCException
   {
      dataRequestContext = theContext;
      document = theDocument;
   }

   /**
    * For every table that contained records marked for deletion, creates a marked record remover and uses it to
    * remove the records with the primary keys found in the deletion table. Failures per table are logged as
    * warnings. Afterwards the purge time is recorded.
    *
    * @return the primary keys of the purged records, organised by table
    * @throws MCException
    */
   public Map<String, Map<String, Object>[]> purgeRecordsMarkedForDeletion() throws MCException
   {
      // Must run first, because it refills both table fields that the loop reads. With no pending
      // rows the loop does nothing, but the purge time is still written.
      getRecordsForDeletion();
      int n = myTableList.size();
      for( int i = 0; i < n; i++ )
      {
         String tableName = myTableList.get( i );
         // Each table has its own try, so a failure is logged and the loop moves on to the next
         // table instead of ending the purge.
         try
         {
            MarkedRecordRemover aMarkedRecordsRemover =
               new MarkedRecordRemover( tableName, document, dataRequestContext );
            Map<String, Object>[] purgedPrimaryRecordMaps = myTableKeysMap.get( tableName );
            aMarkedRecordsRemover.setPurgedPrimaryRecordMap( purgedPrimaryRecordMaps );
            aMarkedRecordsRemover.purgeRecords();
         }
         catch ( MCException mce )
         {
            dataRequestContext.getLogger().logWarning( 0, "RECORD_DELETION:RemoveRecordFailed",
                                                       "MarkedRecordsRemover. Unable to remove records from "
                                                       + tableName );
         }
         catch ( IllegalArgumentException e )
         {
            // MarkedRecordRemover raises this when the table's defaults in the definition lack, or
            // reject, the recorddeletion or canberoot settings.
            dataRequestContext.getLogger().logWarning( 0, "RECORD_DELETION:RemoveRecordFailed",
                                                       "MarkedRecordsRemover. Unable to remove records from "
                                                       + tableName
                                                       + ". Database definition may be incorrect or incomplete. Exception: " + e.getMessage() );
         }
      }
      // Recorded after every table has been tried, whether or not its removal succeeded.
      recordPurgeTime();
      return myTableKeysMap;
   }

   /**
    * Building the marker checks the table against the definition and throws
    * IllegalArgumentException if the table is absent or not allowed as a root. Individual keys
    * that fail validation are logged and skipped by the marker, not thrown.
    */
   public void markRecordsForDeletion( Map<String, Object>[] theKeys, String theTable ) throws IOException, MCException, IllegalArgumentException
   {
      RecordPendingDeletionMarker aRecorder = new RecordPendingDeletionMarker( document, dataRequestContext, theTable );
      aRecorder.markRecordsForDeletion( theKeys );
   }

   /**
    * Get all the records pending deletion, organised by table
    *
    * @throws MCException
    */
   private void getRecordsForDeletion() throws MCException
   {
      // Get all records pending deletion since the last purge.
      List<String> tableList = new ArrayList<String>();
      List<Map<String, Object>> tableKeyList = null;
      // Groups keys per table, while tableList keeps the order that a HashMap would not. Example:
      // rows (A, k1), (B, k2), (A, k3) give tableList [A, B], with A mapped to [k1, k3].
      Map<String, List<Map<String, Object>>> tableRecordKeysMap = new HashMap<String, List<Map<String, Object>>>();

      RecordSet recordSet = RecordPendingDeletionManipulater.getAllSinceLastPurge(
      dataRequestContext.getDBConnection() );
      // A null record set leaves both fields as empty collections rather than null.
      if ( recordSet != null )
      {
         try
         {
            while( recordSet.hasRow() )
            {
               Object[] aRow = recordSet.getRow();
               Map<String, Object> primaryKeyMap = null;

               // A key that cannot be deserialised is logged and its row is skipped, so one bad
               // row does not stop the others from being grouped.
               try
               {
                  // column 3 holds the serialised primary key
                  primaryKeyMap = PrimaryKeySerialiser.deserialisePrimaryKey(
                     (byte[])aRow[3] );
               }
               catch ( MCException mce )
               {
                  dataRequestContext.getLogger().logWarning( 0, "RECORD_DELETION:RemoveRecordFailed",
                                                             "MarkedRecordsRemover. Unable to remove record as primary key information cannot"
                                                             + "be retrieved from the database" );
               }

               if ( primaryKeyMap != null )
               {
                  // column 2 holds the table name
                  if ( !tableList.contains( aRow[2] ) )
                  {
                     // First key for this table: start its list and fix the table's place in the
                     // processing order.
                     tableList.add( (String)aRow[2] );
                     tableKeyList = new ArrayList<Map<String, Object>>();
                     tableKeyList.add( primaryKeyMap );
                     tableRecordKeysMap.put( (String)aRow[2], tableKeyList );
                  }
                  else
                  {
                     tableKeyList = tableRecordKeysMap.get( aRow[2] );
                     tableKeyList.add( primaryKeyMap );
                  }
               }
               // Advances for skipped rows as well as grouped ones.
               recordSet.nextRow();
            }
         }
         finally
         {
            // Closed in finally, so a failure while reading still releases the record set.
            recordSet.close();
         }
      }
      myTableList = tableList;
      myTableKeysMap = new HashMap<String, Map<String, Object>[]>();
      for( Map.Entry<String, List<Map<String, Object>>> entry : tableRecordKeysMap.entrySet() )
      {
         List<Map<String, Object>> list = entry.getValue();
         // Each list becomes the array type the removers take, keeping row order within the table.
         myTableKeysMap.put( entry.getKey(), list.toArray( new Map[list.size()] ) );
      }
   }

    /**
     * Set the purge time to current time (client time)
     * @throws MCException when database connection fails 
     */ 
   private void recordPurgeTime() throws MCException
   {
      // The select and the following update or insert run in one transaction, and endTransaction
      // in finally runs whether or not commit was reached.
      dataRequestContext.getDBConnection().beginTransaction();
      try
      {
         // Check if record exist
         Object[] aRecord = dataRequestContext.getDBConnection().executeQueryOneRowForUpdate( 
            "SELECT PurgeTimeId" + 
            "  FROM PurgeTimes" + 
            " WHERE PurgeTimeId = ? ",
            new Object[] { "PURGE_MARKED_RECORDS" } );
         // A single row keyed PURGE_MARKED_RECORDS is kept: it is updated if present, otherwise
         // created on the first purge.
         if( aRecord != null )
            dataRequestContext.getDBConnection().executeStatement( 
               "UPDATE PurgeTimes" +
               "   SET PurgeTime = ? " +
               " WHERE PurgeTimeId = ?", 
                new Object[] { new Date(), "PURGE_MARKED_RECORDS" } );
         else
            dataRequestContext.getDBConnection().executeStatement( 
               "INSERT " +
               " INTO PurgeTimes" + 
               "( PurgeTimeId" + 
               ", PurgeTime ) " +
               "      VALUES( ?, ?)", 
                new Object[] { "PURGE_MARKED_RECORDS", new Date() } );
         dataRequestContext.getDBConnection().commit();
      }
     finally
      {
         dataRequestContext.getDBConnection().endTransaction();
      }
   }
}
