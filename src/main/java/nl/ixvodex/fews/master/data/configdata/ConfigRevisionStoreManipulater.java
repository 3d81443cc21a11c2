/*
 * Serves ConfigRevisionStore records. It builds the SELECT for full reads and for list reads, runs
 * either one through a DatabaseQuerier, and supplies the entry class's SQL and constructors. The
 * full query adds version as a fifth column, which is how entries built from its rows become
 * complete. runDatabaseQuery first checks the request's record type, then maps the key columns to
 * XML attribute names for the querier.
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

public class ConfigRevisionStoreManipulater extends SynchDataManipulater
{
	public ConfigRevisionStoreManipulater()
	{
		// Takes the record type and XML element name from ConfigRevisionStoreEntry, so both
		// classes use identical names.
		super(ConfigRevisionStoreEntry.RECORD_TYPE, false, 
			ConfigRevisionStoreEntry.XML_ELEMENT_NAME, false);
	}
	
	public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
	{
		// Column order must match the indexes read by ConfigRevisionStoreEntry(Object[]); version
		// at index 4 marks rows as complete.
		String aSQL = "SELECT configTableName, configTypeId, revisionId, " +
			" creationTime, version FROM " + ConfigRevisionStoreEntry.DATABASE_TABLE;
			
		return runDatabaseQuery(aSQL, theParams, theConn);
	}
	
	public boolean isMutable()
	{
		return false;
	}
	
	public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn)
	throws MCException
	{
		// Only four columns, so every entry built from this query is incomplete and carries no
		// version.
		String aSQL = "SELECT configTableName, configTypeId, revisionId, " +
			" creationTime FROM " + ConfigRevisionStoreEntry.DATABASE_TABLE;
			
		return runDatabaseQuery(aSQL, theParams, theConn);
	}
	
	private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams,
		DatabaseConnection theConn)
	throws MCException
	{
		// Rejects parameter documents addressed to another record type before any SQL runs.
		if(!checkRecordType(theParams, getRecordType()))
			throw new MCInvalidRequestException("ErrorInvalidMessage",
				"Search parameter has incorrect record type.");
		
		// Maps each key column to the XML attribute name used by ConfigRevisionStoreEntry.
		Map aPKSpecifier = new HashMap(3);
		aPKSpecifier.put("configTableName", "configtablename");
		aPKSpecifier.put("configTypeId", "configtypeid");
		aPKSpecifier.put("revisionId", "revisionid");
		
		DatabaseQuerier aQuerier = new DatabaseQuerier(null, 
			aPKSpecifier, null, theConn);
		aQuerier.setQuery(theDataSelectQuery, null, theParams, this);

		return aQuerier.setupQuery(this);
	}

	/**
	 * These three queries are the same constants the entry class uses in insert.
	 */
	protected String getExistsQuery()
	{
		return ConfigRevisionStoreEntry.EXISTS_SQL;
	}

	protected String getInsertQuery()
	{
		return ConfigRevisionStoreEntry.INSERT_SQL;
	}

	protected String getUpdateQuery()
	{
		return ConfigRevisionStoreEntry.UPDATE_SQL;
	}

	protected SynchData constructFromDbQuery(Object[] theData) throws MCException
	{
		// Row length decides completeness inside the constructor.
		return new ConfigRevisionStoreEntry(theData);
	}

	protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException
	{
		return new ConfigRevisionStoreEntry(theData, isComplete);
	}
}
