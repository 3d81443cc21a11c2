/*
 * Supplies the archive-specific queries and constructors that the generic SynchDataManipulater
 * works with. Two SELECTs over the Archives table feed runDatabaseQuery: one returns all six
 * columns for complete Archive objects, and one returns only the keys and creation time for lists.
 * Archive's own exists, insert and update statements are passed through unchanged.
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

public class ArchiveManipulater extends SynchDataManipulater
{
    public ArchiveManipulater()
    {
        super(Archive.DATABASE_TABLE, true, Archive.XML_ELEMENT_NAME, true);
    }

    public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
    {
        // Column order must match the indexes read by Archive(Object[]); six columns make each
        // resulting record complete.
        String aSQL = 
                "SELECT taskRunId, subjectTaskRunId, creationTime, subjectName, blob, expiryTime FROM "+Archive.DATABASE_TABLE;
        return runDatabaseQuery(aSQL, theParams, theConn);
    }
    
    public boolean isMutable()
    {
        return false;
    }
    
    public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
    {
        // Three columns only, so records built from this list come out incomplete and carry no
        // payload.
        String aSQL = 
            "SELECT taskRunId, subjectTaskRunId, creationTime FROM "+Archive.DATABASE_TABLE;
            
        return runDatabaseQuery(aSQL, theParams, theConn);
    }
    
    /**
     * Rejects parameters whose record type differs from this manipulater's, then maps each of the
     * two key column names to its lowercase XML attribute name before handing the query to
     * DatabaseQuerier.
     */
    private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams, DatabaseConnection theConn) throws MCException
    {
        if (!checkRecordType(theParams, getRecordType()))
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");

        Map aPKSpecifier = new HashMap(2);
        aPKSpecifier.put("taskRunId", "taskrunid");
        aPKSpecifier.put("subjectTaskRunId", "subjecttaskrunid");
        DatabaseQuerier aQuerier = new DatabaseQuerier(null, aPKSpecifier, "taskRunId", theConn);
        aQuerier.setQuery(theDataSelectQuery, null, theParams, this);
        return aQuerier.setupQuery(this);
    }

    protected String getExistsQuery()
    {
        return Archive.EXISTS_SQL;
    }

    protected String getInsertQuery()
    {
        return Archive.INSERT_SQL;
    }

    protected String getUpdateQuery()
    {
        return Archive.UPDATE_SQL;
    }

    protected SynchData constructFromDbQuery(Object[] theData) throws MCException
    {
        return new Archive(theData);
    }

    protected SynchData constructFromXml(Node theData, boolean theComplete) throws MCException
    {
        return new Archive(theData, theComplete);
    }
}
