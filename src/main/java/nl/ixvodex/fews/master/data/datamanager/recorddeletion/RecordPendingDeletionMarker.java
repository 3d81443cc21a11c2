/*
 * Inserts one pending-deletion row per primary key of a table, after checking that table against
 * the database definition document. The constructor finds the table element by its name attribute,
 * requires its recorddeletiondefaults to allow both record deletion and root use, and reads the
 * names of its primary key columns. markRecordsForDeletion then validates each key against those
 * columns, serialises it with PrimaryKeySerialiser and inserts it under a new UID. Keys that fail
 * validation are logged and skipped.
 */
package nl.ixvodex.fews.master.data.datamanager.recorddeletion;

import java.io.IOException;
import java.rmi.server.UID;
import java.util.Date;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.recorddeletiondata.RecordPendingDeletion;
import nl.ixvodex.fews.master.data.recorddeletiondata.RecordPendingDeletionManipulater;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Record the fact that a record is pending deletion (mark a record for deletion). Checks the database definition to
 * see that the table may be used as a root table for record deletion.
 *
 */
final class RecordPendingDeletionMarker
{
   private final DataRequestContext dataRequestContext;
   private final String tableName;
   /**
    * Column names from the table's primarykey elements, in document order. Never empty once the
    * constructor has finished.
    */
   private final String[] primaryKeys;

   RecordPendingDeletionMarker( Document theDocument, DataRequestContext theDataRequestContext,
                                String theTableName )
   {
      dataRequestContext = theDataRequestContext;
      tableName = theTableName;
      // Every check here throws IllegalArgumentException, so a marker exists only for a table that
      // the definition allows as a root.
      Element tableElement = initTableElement( theDocument );

      if ( !allowDataManagerToRun( tableElement ))
         throw new IllegalArgumentException( "Cannot specify table " + theTableName + " as a root table for record deletion." );

      primaryKeys = initPrimaryKeys( tableElement );
   }

   private Element initTableElement( Document theDocument )
   {
      // getElementsByTagName searches all descendants, and the first table element with a matching
      // name is used.
      NodeList tableList = theDocument.getElementsByTagName( "table" );
      Element tableElement = null;
      int n = tableList.getLength();

      for( int i = 0; i < n; i++ )
      {
         Element element = (Element)tableList.item( i );
         if ( element.getAttribute( "name" ).equals( tableName ) )
         {
            tableElement = element;
            break;
         }
      }
      if ( tableElement == null )
         throw new IllegalArgumentException( "Information for table: " + tableName + " not found in xml database definition." );

      return tableElement;
   }

   private boolean allowDataManagerToRun( Element theElement )
   {
      NodeList recorddeletiondefaultsList = theElement.getElementsByTagName( "recorddeletiondefaults" );
      // Zero defaults elements and several defaults elements are both rejected.
      if ( recorddeletiondefaultsList.getLength() != 1 )
         throw new IllegalArgumentException( "Invalid XML received. Should have only one default element for this table." );
      Element defaultsElement = (Element)recorddeletiondefaultsList.item( 0 );

      // DOM getAttribute returns an empty string for a missing attribute, so this test covers both
      // absent and empty values.
      String recorddeletionAttributeValue = defaultsElement.getAttribute( "recorddeletion" );
      if ( recorddeletionAttributeValue.isEmpty() )
         throw new IllegalArgumentException( "Invalid XML received. Should have recorddeletion specifier for this table "
                                             + "(" + tableName + ")." );

      // Any value other than "true" in some letter case is false and throws here.
      if ( !Boolean.parseBoolean( recorddeletionAttributeValue ))
         throw new IllegalArgumentException( "Unable to create a table pruner for table: " + tableName );

      String canberootAttributeValue = defaultsElement.getAttribute( "canberoot" );
      if ( canberootAttributeValue.isEmpty() )
         throw new IllegalArgumentException( "Invalid XML received. Should have canberoot specifier for this table("
                                             + tableName + ")." );

      // A false result makes the constructor throw as well.
      return Boolean.parseBoolean( canberootAttributeValue );
   }

   /**
    *
    * @param PrimaryKeyMap
    * @throws MCException 
    */
   private void markRecordForDeletion( Map<String, Object> PrimaryKeyMap ) throws IOException, MCException
   {
      validatePrimaryKey( PrimaryKeyMap );
      byte[] aSerialisedKey = PrimaryKeySerialiser.serialisePrimaryKey( PrimaryKeyMap );
      // A new UID on each call gives every marked record its own row ID, even when the same key is
      // marked twice.
      String pendingDeletionId = new UID().toString();
      Date expiryDate = RecordPendingDeletion.getExpiryTime();
      Date creationDate = RecordPendingDeletion.getModificationTime();

      // columns: id, creation time, table name, serialised primary key, expiry time
      Object[] theData = new Object[6];
      theData[ 0 ] = pendingDeletionId;
      theData[ 1 ] = creationDate;
      theData[ 2 ] = tableName;
      theData[ 3 ] = aSerialisedKey;
      theData[ 4 ] = expiryDate;
      RecordPendingDeletion aRecord = RecordPendingDeletionManipulater.createRecordPendingDeletion( theData );
      aRecord.insert( dataRequestContext.getDBConnection(), false );
   }

   /**
    *
    * @param thePrimaryKeyMaps
    */
   void markRecordsForDeletion( Map<String, Object>[] thePrimaryKeyMaps ) throws IOException, MCException
   {
      int n = thePrimaryKeyMaps.length;
      for ( int i = 0; i < n; i++ )
      {
         Map<String, Object> primaryKeyMap = thePrimaryKeyMaps[i];
         // Only IllegalArgumentException is caught per key. An IOException or MCException ends the
         // loop, and rows already inserted for earlier keys stay.
         try
         {
            markRecordForDeletion( primaryKeyMap );
         }
         catch ( IllegalArgumentException iae )
         {
            String theMessage = "";
            // A null map gets a fixed message, because it has no content to print.
            if ( primaryKeyMap == null )
            {
               theMessage = "RecordPendingDeletionMarker failed to mark record in table " + tableName +
                            " for deletion as primary key was empty.";
            }
            else
            {
               theMessage = "RecordPendingDeletionMarker failed to mark record " + primaryKeyMap.toString() + " in table " + tableName +
                            " for deletion. Exception: " + iae.getMessage();
            }
            dataRequestContext.getLogger().logWarning( 0, "RECORD_DELETION:MarkRecordFailed", theMessage );
         }
      }
   }

   /**
    * Checks that the primary key specified is not empty and does not contain invalid values.
    *
    * @param primaryKeyMap
    */
   private void validatePrimaryKey( Map<String, Object> primaryKeyMap ) throws IllegalArgumentException
   {
      if ( primaryKeyMap == null )
         throw new IllegalArgumentException( "The primary key specified is invalid. " );

      // Every defined primary key column must be present, while entries for other columns are
      // allowed and stored as given. Example: with keys id and version, {id: "7", version: ""}
      // fails on version.
      for( String columnName : primaryKeys )
      {
         Object value = primaryKeyMap.get( columnName );
         // Only String values are checked for emptiness. Values of other types just need to be
         // non-null.
         if ( value == null || ( value instanceof String && ((String)value).isEmpty() ))
            throw new IllegalArgumentException( "The primary key specified is invalid. Column '" + columnName + "' is missing or invalid." );
      }
   }

   private String[] initPrimaryKeys( Element theElement ) throws IllegalArgumentException
   {
      NodeList primarykeyList = theElement.getElementsByTagName( "primarykey" );

      int size = primarykeyList.getLength();
      // A table with no primarykey elements is rejected, since its keys could not be validated.
      if ( size == 0 )
         throw new IllegalArgumentException( "Invalid database description. No primary keys specified for table: "
                                             + tableName );
      String[] primaryKeys = new String[size];
      for( int i = 0; i < size; i++ )
      {
         primaryKeys[i] = ((Element)primarykeyList.item( i )).getAttribute( "name" );
      }
      return primaryKeys;
   }
}
