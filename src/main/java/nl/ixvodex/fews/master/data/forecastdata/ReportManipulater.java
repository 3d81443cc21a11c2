/*
 * Plugs Report into the SynchDataManipulater framework. It provides factories that build records
 * from XML or database rows, and it exposes the Report exists, insert and update SQL. It also
 * defines a full select that yields complete reports and a list select that yields incomplete
 * ones. Both selects run through runDatabaseQuery, which checks the request's record type and sets
 * up a DatabaseQuerier with the three key columns mapped to their XML attribute names.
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

public class ReportManipulater extends SynchDataManipulater
{
	public ReportManipulater()
	{
		super(Report.RECORD_TYPE,true,Report.XML_ELEMENT_NAME,false);
	}
	
	
    public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
    {
    	// The column order must match the indices read by Report(Object[]), and its eight columns
    	// make the objects complete.
    	String aSQL  = "SELECT reportId, taskRunId, moduleInstanceId, creationTime, " +
				" subjectTaskRunId, subDirName, expiryTime, blob FROM "+ Report.DATABASE_TABLE;
    	return runDatabaseQuery(aSQL,theParams,theConn);
    }
    
    public boolean isMutable()
    {
    	// Returns false here, while PiClientDataSetManipulater returns true.
    	return false;
    }
    
    public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
    {
    	// Four columns are not above the constructor's threshold, so these rows yield incomplete
    	// reports.
    	String aSQL = "SELECT reportId, taskRunId, moduleInstanceId, creationTime FROM "+ Report.DATABASE_TABLE;
    	return runDatabaseQuery(aSQL,theParams,theConn);
    }

	private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams, DatabaseConnection theConn) throws MCException
	{
		// Rejects a request whose record type is not Reports before any SQL is run.
		if (!checkRecordType(theParams,getRecordType())) throw new MCInvalidRequestException("ErrorInvalidMessage",
			"Search parameter has incorrect record type.");
		// Maps each key column to the XML attribute name that the Report constructor reads.
		Map aPKParams = new HashMap();
        aPKParams.put("reportId", "reportid");
        aPKParams.put("taskRunId", "taskrunid");
        aPKParams.put("moduleInstanceId", "moduleinstanceid");
        // Unlike PiClientDataSetManipulater, the first argument here is null and the third is the
        // taskRunId column.
        DatabaseQuerier aQuerier = new DatabaseQuerier(null, aPKParams, "taskRunId", theConn);
		aQuerier.setQuery(theDataSelectQuery, null, theParams, this);
 		return aQuerier.setupQuery(this);
	}

	protected String getExistsQuery()
    {
    	return Report.EXISTS_SQL;
    }
    
    protected String getInsertQuery()
    {
    	return Report.INSERT_SQL;
    }
    
    protected String getUpdateQuery()
    {
    	return Report.UPDATE_SQL;
    }
    
    protected SynchData constructFromDbQuery(Object[] theData) throws MCException
	{
		return new Report(theData);
	}
	
	protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException
	{
		return new Report(theData,isComplete);
	}	
}
