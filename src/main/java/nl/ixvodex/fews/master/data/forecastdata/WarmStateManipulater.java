/*
 * Serves rows of the WarmStates table to the synchronisation framework it extends. Both read
 * methods hand their SELECT text to runDatabaseQuery. That method checks the request's record
 * type, declares taskRunId plus stateId as the key, adds a synchLevel condition and returns the
 * built query. Rows and XML nodes become WarmState objects, and the exists, insert and update
 * statements are supplied as SQL text.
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
 * Manipulator for WarmState objects
 *
 */
public class WarmStateManipulater extends SynchDataManipulater
{
	public WarmStateManipulater()
	{
		super("WarmStates",true,"warmstate",false,true);
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getFromDatabase(org.w3c.dom.Document, nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection)
	 */
	public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
	{
		String aSQL = "SELECT taskRunId, stateId, creationTime, name, description, moduleInstanceId, blob, stateTime, expiryTime, synchLevel FROM WarmStates";
		return runDatabaseQuery(aSQL,theParams,theConn);
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getListFromDatabase(org.w3c.dom.Document, nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection)
	 */
	public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
	{
		// The list query returns only the two key columns and creationTime, enough to identify
		// each state without loading its blob.
		String aSQL = "SELECT taskRunId, stateId, creationTime FROM WarmStates";
		return runDatabaseQuery(aSQL,theParams,theConn);
	}

	/**
	 * Reports warm states as not mutable, whereas the what-if manipulator returns true.
	 */
	public boolean isMutable()
	{
		return false;
	}

	private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams, DatabaseConnection theConn) throws MCException
	{
		// The record type is checked before any query is built, so a request meant for another
		// record type fails with an invalid-request error instead of reading this table.
		if (!checkRecordType(theParams,getRecordType()))
		{
			throw new MCInvalidRequestException("ErrorInvalidMessage","Search parameter has incorrect record type.");
		}

		// A warm state is keyed by two columns, so the key map holds both, each paired with its
		// lowercase name.
		Map aPKSpecifier = new HashMap(2);
		aPKSpecifier.put("taskRunId","taskrunid");
		aPKSpecifier.put("stateId","stateid");

		DatabaseQuerier aQuerier = new DatabaseQuerier(null,aPKSpecifier,"taskRunId",theConn);
		aQuerier.setQuery(theDataSelectQuery,null,theParams,this);

		// Adds an equality condition on the synchLevel column, fed from the request parameters, on
		// top of the base SELECT set just before.
		aQuerier.addCondition(theParams,"synchlevel","level","synchLevel","=",1);

		return aQuerier.setupQuery(this);
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#constructFromDbQuery(java.lang.Object[])
	 */
	protected SynchData constructFromDbQuery(Object[] theData) throws MCException
	{
		return new WarmState(theData);
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#constructFromXml(org.w3c.dom.Node, boolean)
	 */
	protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException
	{
		return new WarmState(theData,isComplete);
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getExistsQuery()
	 */
	protected String getExistsQuery()
	{
		// The exists check matches on both key columns, the same pair used in the WHERE clause of
		// the update statement.
		return "SELECT creationTime FROM WarmStates WHERE taskRunId = ? and stateId=?";
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getInsertQuery()
	 */
	protected String getInsertQuery()
	{
		// Insert and update name the same nine data columns in the same order and put taskRunId
		// and stateId last, so one parameter array in that order fits both statements;
		// localAvailableTime is written here though neither SELECT reads it.
		return "INSERT INTO WarmStates(name, description, moduleInstanceId, blob, creationTime, stateTime, expiryTime, localAvailableTime, synchLevel, taskRunId, stateId )" +
				" VALUES(?,?,?,?,?,?,?,?,?,?,?)";
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater#getUpdateQuery()
	 */
	protected String getUpdateQuery()
	{
		return "UPDATE WarmStates SET" +
				" name=?, description=?, moduleInstanceId=?, blob=?, creationTime=?, stateTime=?, expiryTime=?, localAvailableTime=?, synchLevel=? " +
				" WHERE taskRunId=? AND stateId=?";
	}

}
