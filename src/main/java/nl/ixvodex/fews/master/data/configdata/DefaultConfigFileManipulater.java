/*
 * Serves the default-version records of one config file type for synchronisation. getFromDatabase
 * and getListFromDatabase each build a SELECT over the type's default table, add an optional
 * synch-level filter from getSyncLevelConfigClause, and pass the SQL to runDatabaseQuery, which
 * wraps it in a DatabaseQuerier. The two queries differ only in whether defaultVersion is
 * selected. Query rows and XML nodes are both turned into DefaultConfigFile objects of the same
 * type. insertMultiple writes them one at a time and either aborts on the first failure or records
 * each failure as a ProblemRecord.
 */
package nl.ixvodex.fews.master.data.configdata;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.master.data.synchdata.DatabaseQuerier;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DefaultConfigFileManipulater extends SynchDataManipulater
{
   private static final Logger log = Logger.getLogger( DefaultConfigFileManipulater.class );
   /**
    * Fixed at construction and used for every ConfigFileDetails lookup and every DefaultConfigFile
    * built here, so one instance handles exactly one config file type.
    */
   private final String myConfigFileType;

   public DefaultConfigFileManipulater( final String theConfigFileType )
   {
      // The record type and XML element names come from prefixing the type with "Default" and its
      // element name with "default". For a type "X" the record type becomes "DefaultX".
      super( "Default" + theConfigFileType, false, "default" + ConfigFileDetails.getXMLElementName( theConfigFileType ), false );
      myConfigFileType = theConfigFileType;
   }

   public SynchQuery getFromDatabase( Document theParams, final DatabaseConnection theConn )
      throws MCException
   {
      // The filter clause starts with ", <table> b WHERE", so it extends the FROM list after alias
      // a rather than following a WHERE written here.
      String aSQL = " SELECT a." + ConfigFileDetails.getIDName( myConfigFileType )
                  + ", a.modificationTime, a.defaultVersion FROM " + ConfigFileDetails.getDefaultTableName( myConfigFileType ) + " a "
                  + getSyncLevelConfigClause( theParams );

      log.debug( "Running query: " + aSQL );
      return runDatabaseQuery( aSQL, theParams, theConn );
   }

   /** If the search parameters contain any 'synchlevel' elements, a qualifying WHERE clause is added
    * to the request query to match the synch level given.
    */
   private String getSyncLevelConfigClause( Document theParams )
      throws MCInvalidRequestException
   {
      Node aRoot = theParams.getDocumentElement();
      // Both query builders pass through here first, so a root element not named "dataselect" is
      // rejected before any SQL is assembled.
      if ( !aRoot.getNodeName().equals( "dataselect")) throw new MCInvalidRequestException( "ErrorInvalidMessage", "Search parameters root element incorrect name" );

      NodeList aList = theParams.getElementsByTagName( "synchlevel" );
      // With no synchlevel elements the query is left unfiltered and returns every row of the
      // default table.
      if ( aList.getLength() == 0 )
      {
         return "";
      }
      else
      {
         // Joins each default row a to the main-table row b whose version is a's defaultVersion,
         // so the synch level tested is that of the version marked as default.
         StringBuffer aBuffer = new StringBuffer(", " + ConfigFileDetails.getTableName( myConfigFileType ) + " b WHERE a." + ConfigFileDetails.getIDName( myConfigFileType )
                                                  + " = b." + ConfigFileDetails.getIDName( myConfigFileType ) + " AND "
                                                  + " a.defaultVersion = b.version AND ( " );
         boolean isFirst = true;
         // getElementsByTagName searches the whole parameter document, so synchlevel elements
         // count at any depth, not only directly under the root.
         for( int i = 0; i < aList.getLength(); i++ )
         {
            // A synchlevel element without a level attribute contributes nothing.
            Node aNode = aList.item( i ).getAttributes().getNamedItem( "level" );
            if ( aNode != null )
            {
               // The attribute is parsed to an int and the int is appended, so a non-numeric level
               // raises NumberFormatException here.
               int aLevel = Integer.valueOf( aNode.getNodeValue() );
               if ( !isFirst ) aBuffer.append( " OR " );
               aBuffer.append( "b.synchLevel = " + aLevel );
               isFirst = false;
            }
         }
         // If no element carried a level, isFirst is still true and no filter is applied instead
         // of leaving an open "AND (". For example, levels 1 and 3 give "... AND ( b.synchLevel =
         // 1 OR b.synchLevel = 3)".
         return isFirst ? "" : aBuffer.append( ")" ).toString();
      }
   }

   private SynchQuery runDatabaseQuery( String theDataSelectQuery, Document theParams, final DatabaseConnection theConn )
      throws MCException
   {
      Element root = theParams.getDocumentElement();
      if ( root.getNodeName().equals( "dataselect" ))
      {
         log.debug( "Running query: " + theDataSelectQuery );
         String aIDName = ConfigFileDetails.getIDName( myConfigFileType );
         Map aPKSpecifier = new HashMap(1);
         // The single entry ties the ID column, qualified with alias a to match the SELECT, to the
         // key name "id".
         aPKSpecifier.put( "a." + aIDName, "id" );
         DatabaseQuerier aQuerier = new DatabaseQuerier( "modificationTime", aPKSpecifier, null, theConn );
         // The query must be set on the querier before setupQuery builds the SynchQuery. This
         // manipulater is passed to both calls.
         aQuerier.setQuery( theDataSelectQuery, "a", theParams, this );
         return aQuerier.setupQuery( this );
      }
      else
      {
         throw new MCInvalidRequestException( "ErrorInvalidMessage", "Unknown XML root element in search." );
      }
   }

   public SynchQuery getListFromDatabase( Document theParams, final DatabaseConnection theConn )
      throws MCException
   {
      String aSQL = "SELECT a." + ConfigFileDetails.getIDName( myConfigFileType ) + ", a.modificationTime FROM "
                    + ConfigFileDetails.getDefaultTableName( myConfigFileType ) + " a" + getSyncLevelConfigClause( theParams );

      log.debug( "Running query: " + aSQL );
      return runDatabaseQuery( aSQL, theParams, theConn );
   }

   public boolean isMutable()
   {
      return true;
   }

   protected String getExistsQuery()
   {
      return null;
   }

   protected String getInsertQuery()
   {
      return null;
   }

   protected String getUpdateQuery()
   {
      return null;
   }

   protected SynchData constructFromDbQuery( Object[] theData )
      throws MCException
   {
      return new DefaultConfigFile( myConfigFileType, theData );
   }

   protected SynchData constructFromXml( org.w3c.dom.Node theData, boolean isComplete )
      throws nl.ixvodex.fews.master.common.root.MCException
   {
      return new DefaultConfigFile( myConfigFileType, theData, isComplete );
   }

   /**
    * Inserts a list of DefaultConfigFile objects into the database.
    */
   public void insertMultiple( List theData, final DatabaseConnection theConn, boolean isOverwriteNewer, List<ProblemRecord> theProblemRecords, boolean isMutable  )
      throws MCException
   {
      // The list is raw; an element that is not a DefaultConfigFile causes a ClassCastException,
      // which the catch below does not handle.
      Iterator iter = theData.iterator();
      while ( iter.hasNext() )
      {
         DefaultConfigFile aFile = (DefaultConfigFile) iter.next();
         try
         {
            aFile.insert( theConn, isOverwriteNewer );
         }
         catch ( MCException e )
         {
            // A null problem list selects all-or-nothing behaviour. A non-null list lets the
            // remaining files still be inserted after a failure.
            if ( theProblemRecords == null )
            {
               // throw an exception to cause the whole procedure to be rolled back.
               throw e;
            }
            else
            {
               // consume the error and record the error for future reporting.
               theProblemRecords.add( new ProblemRecord( getRecordType(), aFile.getPrimaryKey(), e) );
            }
         }
      }
   }
}
