/*
 * Serves what-if scenario rows to the synchronisation framework, using the table name, record
 * type, XML element name and SQL statements defined on WhatIfScenario so both classes agree on
 * them. The full and list SELECTs both go through runDatabaseQuery, which checks the record type
 * and declares whatIfId as the single key. Results and XML nodes are turned into WhatIfScenario
 * objects.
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
 * Class to handle synchronizing what-if scenarios
 */
public class WhatIfManipulater extends SynchDataManipulater
	{
	public WhatIfManipulater()
		{
		super(WhatIfScenario.RECORD_TYPE,true,WhatIfScenario.XML_ELEMENT_NAME,false);
		}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getFromDatabase(org.w3c.dom.Document, nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection)
	 */
	public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
		{
		// Column order matters: WhatIfScenario reads a row by position, for example index 0
		// whatIfId, 1 modificationTime, 4 whatIfConfig, 8 creationTime and 10 pendingDeletion,
		// eleven columns in all.
		String aSQL = "SELECT whatIfId, modificationTime , description, creationTaskRunId, whatIfConfig, visible, persistent, " +
				"expiryTime,creationTime, name, pendingDeletion FROM " + WhatIfScenario.DATABASE_TABLE;
		return runDatabaseQuery(aSQL,theParams,theConn);
		}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getListFromDatabase(org.w3c.dom.Document, nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection)
	 */
	public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
		{
		// A list row has only two columns, so the array constructor sees a length of 2, not over
		// 2, and builds an incomplete scenario holding just the key and modification time.
		String aSQL = "SELECT whatIfId, modificationtime FROM " + WhatIfScenario.DATABASE_TABLE;
		return runDatabaseQuery(aSQL,theParams,theConn);
		}

	/**
	 * Reports what-if scenarios as mutable, unlike warm states.
	 */
	public boolean isMutable()
		{
		return true;
		}

	private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams, DatabaseConnection theConn) throws MCException
		{
		if (!checkRecordType(theParams, getRecordType()))
			{
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");
			}

		// Only whatIfId forms the key, so the map has a single entry.
		Map aPKSpecifier = new HashMap(1);
		aPKSpecifier.put("whatIfId", "whatifid");

		// Unlike the warm-state querier, this one passes modificationTime as its first argument,
		// passes creationTaskRunId where that one passes taskRunId, and adds no extra condition.
		DatabaseQuerier aQuerier = new DatabaseQuerier("modificationTime", aPKSpecifier, "creationTaskRunId", theConn);
		aQuerier.setQuery(theDataSelectQuery, null, theParams, this);
		return aQuerier.setupQuery(this);
		}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getExistsQuery()
	 */
	protected String getExistsQuery()
		{
		// The exists, insert and update statements are the same constants WhatIfScenario.insert
		// uses, so both write paths run identical SQL.
		return WhatIfScenario.EXISTS_SQL;
		}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getInsertQuery()
	 */
	protected String getInsertQuery()
		{
		return WhatIfScenario.INSERT_SQL;
		}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getUpdateQuery()
	 */
	protected String getUpdateQuery()
		{
		return WhatIfScenario.UPDATE_SQL;
		}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#constructFromDbQuery(java.lang.Object[])
	 */
	protected SynchData constructFromDbQuery(Object[] theData) throws MCException
		{
		return new WhatIfScenario(theData);
		}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#constructFromXml(org.w3c.dom.Node, boolean)
	 */
	protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException
		{
		return new WhatIfScenario(theData,isComplete);
		}
	}
