/*
 * Serves ArchiveMetadata records from the database and from XML. The full get and the list queries
 * both go through runDatabaseQuery, which checks the request's record type and runs the chosen
 * SELECT through a DatabaseQuerier keyed on taskRunId. constructFromDbQuery turns each returned
 * row into an ArchiveMetadata, and constructFromXml builds one from XML metadata. The exists,
 * insert and update SQL are the constants held by ArchiveMetadata.
 */
package nl.ixvodex.fews.master.data.forecastdata;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.DatabaseQuerier;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * <p> Class responsible for all database operations for ArchiveMetadata.
 *
 */
public class ArchiveMetadataManipulater extends SynchDataManipulater
 {
   public ArchiveMetadataManipulater()
   {
     super(ArchiveMetadata.DATABASE_TABLE, true, ArchiveMetadata.XML_ELEMENT_NAME, false, true);
   }

   /** When a get is performed, this method is called to get the synch data from database */
   public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
   {
     // These four columns follow the row order ArchiveMetadata expects, so a 4-element row (longer
     // than 2) builds a complete object with expiry time and blob.
     final String aSQL = "SELECT taskRunId, creationTime, expiryTime, blob "+"FROM ArchiveMetadata";

     return runDatabaseQuery(aSQL, theParams, theConn);
   }

   public boolean isMutable()
   {
     return false;
   }

   public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
   {
    // With only two columns, the 2-element row makes ArchiveMetadata incomplete, so its getLobData
    // refuses to return the blob.
    final String aSQL = "SELECT taskRunId, creationTime FROM ArchiveMetadata";

    return runDatabaseQuery(aSQL, theParams, theConn);
   }

   protected SynchData constructFromDbQuery(Object[] theData) throws MCException
   {
     return new ArchiveMetadata(theData);
   }

   private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams, DatabaseConnection theConn)
                                        throws MCException
    {
      // A request with a different record type is rejected before any query runs.
      if (!checkRecordType(theParams, getRecordType()))
        throw new MCInvalidRequestException("ErrorInvalidMessage",
                                             "Search parameter has incorrect record type.");
      // Make a primary key specification for ArchiveMetadata
      Map aPKSpecifier = new HashMap(1);
      // Pairs the table's key column with the taskrunid attribute name that ArchiveMetadata writes
      // in its XML.
      aPKSpecifier.put("taskRunId", "taskrunid");
      DatabaseQuerier aQuerier = new DatabaseQuerier(null, aPKSpecifier, "taskRunId", theConn);
      // Run query
      aQuerier.setQuery(theDataSelectQuery,null, theParams,  this);
      return aQuerier.setupQuery(this);
    }

   protected String getExistsQuery() { return ArchiveMetadata.EXISTS_SQL; }

   protected String getInsertQuery() { return ArchiveMetadata.INSERT_SQL; }

   protected String getUpdateQuery() { return ArchiveMetadata.UPDATE_SQL; }

   protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException
   {
     return new ArchiveMetadata(theData, isComplete);
   }

 }
