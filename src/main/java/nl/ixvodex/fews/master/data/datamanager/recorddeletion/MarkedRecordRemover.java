/*
 * Removes the records of one table whose primary keys were marked for deletion, building on
 * AbstractRecordRemover for the removal itself. The manager sets the keys and then calls
 * purgeRecords. Child tables are handled by more instances of this class, so each one gets the
 * same definition checks. For configuration file tables, preDeletionActions sets DefaultVersion to
 * NULL_STRING on the matching default configuration rows, and postDeletionActions leaves the
 * deletion table untouched.
 */
package nl.ixvodex.fews.master.data.datamanager.recorddeletion;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.datamanager.common.AbstractRecordRemover;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;

import org.w3c.dom.Document;

final class MarkedRecordRemover extends AbstractRecordRemover
{
   MarkedRecordRemover( String theTableName, Document theDocument, DataRequestContext theContext ) throws MCException
   {
      super( theTableName, theDocument, theContext, "MarkedRecordRemover", "recorddeletiondefaults", 60000L );
   }

     /**
      *
      * Removes the records with the purged primary keys from this table,
      * if the database definition allows it.
      *
      * @throws MCException when the table is not allowed to be purged
      */
      @Override
      public void purgeRecords() throws MCException
      {
         if ( isAllowedToRun() )
            removeRecords( getPurgedPrimaryRecordMaps(), "parent",
                           new HashSet<String>() );
         else
            throw new MCUnavailableException( "Attempted to purge records on a table that the database definition document does not allow. Table name: " + getTableName() );
      }

   /**
    * Marked-record removal needs no columns beyond those the base class collects.
    */
   @Override
   protected void collectAdditionalInterestColumns( Document theDocument, Set<String> theColumnsOfInterest )
   {
   }

   @Override
   protected boolean allowDataManagerToRun()
   {
      // An empty recorddeletion value is treated as a definition error, not as a refusal.
      String recorddeletionAttributeValue = getDefaults().getAttribute( "recorddeletion" );

      if ( recorddeletionAttributeValue.isEmpty() )
         throw new IllegalArgumentException( "Invalid XML received. Should have recorddeletion specifier for this table "
                                             + "(" + getTableName() + ")." );

      // Boolean.parseBoolean is true only for "true" in any letter case, so any other value, such
      // as "yes", counts as false and throws.
      if ( !Boolean.parseBoolean( recorddeletionAttributeValue ))
         throw new IllegalArgumentException( "Unable to create a data manager for table: " + getTableName() );

      String canberootAttributeValue = getDefaults().getAttribute( "canberoot" );

      if ( canberootAttributeValue.isEmpty() )
         throw new IllegalArgumentException( "Invalid XML received. Should have canberoot specifier for this table("
                                             + getTableName() + ")." );

      // Unlike recorddeletion, a false canberoot returns false instead of throwing.
      return Boolean.parseBoolean( canberootAttributeValue );
   }

   @Override
   protected AbstractRecordRemover getChildTableDataManager( String theTableName, Document theDocument,
                                                           DataRequestContext theContext )
           throws MCException
   {
      // Child tables get a remover of this same class, so their definitions pass the same checks
      // and their pre-deletion steps run too.
      return new MarkedRecordRemover( theTableName, theDocument, theContext );
   }

   @Override
   protected void postDeletionActions( Map<String, Object>[] thePrimaryRecordMap )
   {
      // Records are not removed from the deletion table here.
   }

   @Override
   protected void preDeletionActions( Map<String, Object>[] thePrimaryRecordMap, String theDeletionReason ) throws MCException
   {
      /** Check if the table being removed is a default configuration file table. **/
      String tableName = getTableName();
      // Example: a table named DefaultX is a default table, and it counts as a configuration file
      // table when X is among the configuration file types. A table named X counts when X itself
      // is listed.
      boolean isDefaultTable = false;
      boolean isConfigurationFileTable = ConfigFileDetails.getConfigFileTypes().contains( tableName );
      // check if the table is a configuration file table for a default configuration file
      if( tableName.indexOf( "Default" ) >= 0 )
      {
         isDefaultTable = true;
         // Only the first "Default" is removed, wherever it appears in the name.
         String tmpTableName = tableName.replaceFirst( "Default", "" );
         isConfigurationFileTable = ConfigFileDetails.getConfigFileTypes().contains( tmpTableName );
      }
      if( isConfigurationFileTable )
      {
         // A default table's own rows are reset directly. For a plain configuration table, the
         // keys that are current defaults are found first, and then the matching rows in its
         // Default table are reset.
         if ( isDefaultTable )
            resetDefaultConfigurationVersion( thePrimaryRecordMap, getTableName() );
         else
         {
            Map<String, Object>[] someDefaultConfigurations = getDefaultConfigurationRecordMaps( thePrimaryRecordMap,
                                                                                                 getTableName() );
            resetDefaultConfigurationVersion( someDefaultConfigurations, "Default" + getTableName() );
         }
      }
   }

   private Map<String, Object>[] getDefaultConfigurationRecordMaps( Map<String, Object>[] thePrimaryRecordMaps, String theDefaultConfigurationTableName )
      throws MCException
   {
      ArrayList<Map<String, Object>> defaultConfigs = new ArrayList<Map<String, Object>>();
      // The ID column name is looked up by the plain table name, and the same column name is used
      // in the Default table query.
      String columnName = ConfigFileDetails.getIDName( theDefaultConfigurationTableName );

      int n = thePrimaryRecordMaps.length;
      for ( int i = 0; i < n; i++ )
      {
         Map<String, Object> primaryKeyMap = thePrimaryRecordMaps[ i ];
         // Each key map must hold the ID column and a "version" entry as strings, or the casts
         // fail.
         String configId = (String)primaryKeyMap.get( columnName );
         String version = (String)primaryKeyMap.get( "version" );
         // Only keys whose ID and version match a Default table row's DefaultVersion are kept.
         if ( isDefaultConfiguration( columnName, configId, version, theDefaultConfigurationTableName ))
            defaultConfigs.add( primaryKeyMap );
      }
      return defaultConfigs.toArray( new Map[defaultConfigs.size()] );
   }

   private boolean isDefaultConfiguration( String theConfigColumnName, String theConfigId, String theVersion,
                                           String theDefaultConfigurationTableName )
      throws MCException
   {
      // Queries the Default table of the given table. A non-zero count means at least one row has
      // this ID with this version as its default.
      String isDefaultSql = "SELECT COUNT(*) FROM Default" + theDefaultConfigurationTableName +
                            " WHERE " + theConfigColumnName + " = ? AND DefaultVersion = ?";
      int rowCount = ((Integer)getContext().getDBConnection().executeQueryOneRow(
      isDefaultSql, new Object[]{ theConfigId, theVersion } )[0] ).intValue();
      return rowCount != 0;
   }

   private void resetDefaultConfigurationVersion( Map<String, Object>[] primaryRecordMaps, String theDefaultTableName ) throws MCException
   {
      // An empty array executes no statement.
      if ( primaryRecordMaps.length > 0 )
      {
         // The ID column is named after the table without its "Default" prefix.
         String tableName = theDefaultTableName.replaceFirst( "Default", "" );
         String columnName = ConfigFileDetails.getIDName( tableName );

         StringBuilder s = new StringBuilder ( "UPDATE " );
         s.append( theDefaultTableName );
         s.append( " SET DefaultVersion = ? WHERE " );
         ArrayList<Object> params = new ArrayList<Object>();
         // The first parameter fills SET DefaultVersion = ?.
         params.add( DatabaseConnection.NULL_STRING );

         if ( primaryRecordMaps.length > 0 )
         {
            // Example with three maps: UPDATE DefaultX SET DefaultVersion = ? WHERE id=? OR id=?
            // OR id=?, with parameters NULL_STRING and then the three ID values in array order.
            // Rows are matched by ID alone, not by version.
            s.append( columnName );
            s.append( "=?" );
            params.add( primaryRecordMaps[0].get( columnName ) );

            int n = primaryRecordMaps.length;
            for ( int i = 1; i < n; i++ )
            {
               s.append( " OR " );
               s.append( columnName );
               s.append( "=?" );
               params.add( primaryRecordMaps[i].get( columnName ) );
            }
         }

         getContext().getDBConnection().executeStatement( s.toString(), params.toArray() );
      }
   }
}
