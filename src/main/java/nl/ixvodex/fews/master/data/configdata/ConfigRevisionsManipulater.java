/*
 * Serves ConfigRevisions records, which are keyed by revisionId alone, using the same pattern as
 * the store manipulater. It builds a full SELECT and a shorter list SELECT, runs either one
 * through a DatabaseQuerier after checking the record type, and hands rows and XML nodes to
 * ConfigRevision constructors. The SQL text for existence checks, inserts and updates is written
 * inline here.
 */
package nl.ixvodex.fews.master.data.configdata;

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

public class ConfigRevisionsManipulater extends SynchDataManipulater
{
	public ConfigRevisionsManipulater()
	{
		super("ConfigRevisions", false, "configrevision", false);
	}
	
	public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn)
	throws MCException
	{
		// Five columns for a full read, against two for the list query below.
		String aSQL = "SELECT revisionId, creationTime, creationUserId, " +
			"commentText, numberOfChanges FROM ConfigRevisions";
			
		return runDatabaseQuery(aSQL, theParams, theConn);
	}
	
	public boolean isMutable()
	{
		return false;
	}
	
	public SynchQuery getListFromDatabase(Document theParams, 
		DatabaseConnection theConn) throws MCException
	{
		String aSQL = "SELECT revisionId, creationTime FROM ConfigRevisions";
			
		return runDatabaseQuery(aSQL, theParams, theConn);
	}
	
	private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams,
		DatabaseConnection theConn)
	throws MCException
	{
		if(!checkRecordType(theParams, getRecordType()))
			throw new MCInvalidRequestException("ErrorInvalidMessage",
				"Search parameter has incorrect record type.");
		
		// Only one key column, so the map holds one column-to-attribute pair.
		Map aPKSpecifier = new HashMap(1);
		aPKSpecifier.put("revisionId", "revisionid");
		
		DatabaseQuerier aQuerier = new DatabaseQuerier(null, aPKSpecifier, null, theConn);
		aQuerier.setQuery(theDataSelectQuery, null, theParams, this);

		return aQuerier.setupQuery(this);
	}

	protected String getExistsQuery()
	{
		// Returns the stored creationTime of the row, or no row when the revisionId is absent.
		return "SELECT creationTime FROM ConfigRevisions WHERE revisionId = ?";
	}

	protected String getInsertQuery()
	{
		// Takes revisionId as its last parameter and the other five in the same order as the
		// update, so one parameter array fits both statements.
		return "INSERT INTO ConfigRevisions (creationUserId, commentText, numberOfChanges, " +
			"creationTime, localAvailableTime, revisionId) VALUES(?,?,?,?,?,?)";
	}

	protected String getUpdateQuery()
	{
		return "UPDATE ConfigRevisions  SET creationUserId=?, commentText=?, numberOfChanges=?, " +
			"creationTime=?, localAvailableTime=? WHERE revisionId = ?";
	}

	protected SynchData constructFromDbQuery(Object[] theData)
	throws MCException
	{
		return new ConfigRevision(theData);
	}

	protected SynchData constructFromXml(Node theData,
		boolean isComplete) throws MCException
	{
		return new ConfigRevision(theData, isComplete);
	}
}
