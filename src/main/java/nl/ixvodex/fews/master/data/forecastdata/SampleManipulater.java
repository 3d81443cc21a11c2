/*
 * Serves the Samples table to the synchronisation framework: it turns database rows into Sample
 * objects and hands Sample's own exists, insert and update SQL to the base class. Both read
 * methods send their SELECT through runDatabaseQuery, which checks the record type of the request
 * and then builds the query. Rows are turned into Samples by the array constructor, and XML nodes
 * by the node constructor.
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
 * 
 * This class is responsible for retrieving data from the database and converting to
 * Sample objects, and inserting or updating the database from
 * Sample objects
 * 
 */
public class SampleManipulater extends SynchDataManipulater
{

    /**
     * True because Sample.insert itself looks up and, when absent, creates the SystemActivities
     * row for the task run inside its own transaction.
     */
    private static final boolean INSERTION_MANAGES_SYSACTS = true;

    /**
     * Constructor
     * 
     */
    public SampleManipulater()
    {
        super(Sample.DATABASE_TABLE, INSERTION_MANAGES_SYSACTS, Sample.XML_ELEMENT_NAME, true);

    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getFromDatabase(org.w3c.dom.Document, nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection)
     */
    public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException {
        // The thirteen columns are in the order the Sample(Object[]) constructor reads them, and
        // the join supplies taskRunType as the last one, stored as sysActType. Because the row is
        // longer than three, the result is a complete Sample.
        final String sqlSelect = "SELECT a.taskRunId, a.sampleId, a.creationTime, a.externalSampleId, a.localAvailableTime, a.visible, a.synchLevel, a.expiryTime, a.modificationtime, a.dateTime, a.sampleProperties, a.locationId, b.taskRunType FROM Samples a , SystemActivities b WHERE a.taskRunId = b.taskRunId";
        return runDatabaseQuery(sqlSelect, theParams, theConn);

    }

    public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException{
        // A three-column row fails the constructor's length > 3 test, so each result is an
        // incomplete Sample, which Sample.insert refuses.
        final String sqlSelect = "SELECT  a.taskRunId, a.sampleId, a.modificationTime FROM Samples a";
        return runDatabaseQuery(sqlSelect, theParams, theConn);
    }

    /**
     * Reusing Sample's SQL keeps the placeholders in the same order as Sample.getDBParams.
     */
    protected String getExistsQuery(){
        return Sample.EXISTS_SQL;
    }

    protected String getInsertQuery(){
        return Sample.INSERT_SQL;

    }

    protected String getUpdateQuery(){
        return Sample.UPDATE_SQL;

    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#constructFromDbQuery(java.lang.Object[])
     */
    protected SynchData constructFromDbQuery(Object[] theData) throws MCException
    {
        return new Sample(theData);
    }

    /* (non-Javadoc)
     * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#constructFromXml(org.w3c.dom.Node, boolean)
     */
    protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException {
        return new Sample(theData, isComplete);
    }

    public boolean isMutable(){
        return true ;
    }

    /**
     * A request whose record type does not match is rejected before any SQL is built.
     */
    private SynchQuery runDatabaseQuery(String theSelectStatement, Document theParams, DatabaseConnection theConn) throws MCException
    {
        // Verify that query is ok
        if (!checkRecordType(theParams, getRecordType()))
        {
            throw new MCInvalidRequestException("ErrorInvalidMessage","Search parameter has incorrect record type.");
        }

        // Prepare primary key entries
        Map<Object, Object> primaryKeyFields = new HashMap<Object, Object>(2);
        // Keys are the aliased key columns and values are the matching attribute names used in the
        // XML.
        primaryKeyFields.put("a.taskRunId","taskrunid");
        primaryKeyFields.put("a.sampleId","sampleid");

        // Construct query
        DatabaseQuerier theQuery = new DatabaseQuerier(null, primaryKeyFields, "taskRunId", theConn);
        theQuery.setQuery(theSelectStatement, "a", theParams, this);


        // Restricts results on a.synchLevel using the synchlevel entry of the request.
        theQuery.addCondition(theParams, "synchlevel", "level", "a.synchLevel", "=", 1);


        // Return object
        return theQuery.setupQuery(this);
    }

}
