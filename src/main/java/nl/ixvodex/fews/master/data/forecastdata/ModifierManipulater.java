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
 * SynchDataManipulater for Modifier records.
 */
public class ModifierManipulater extends SynchDataManipulater {
	/**
	 * Indicates whether inserting record into finish-type database table causes corresponding row(s) in SystemActivity
	 * table to be added.
	 */
	private static final boolean INSERTION_MANAGES_SYSACTS = true;

	/**
	 * Constructor
	 */
	public ModifierManipulater() {
		super("Modifiers", false, "modifier",
		      ModifierManipulater.INSERTION_MANAGES_SYSACTS);
	}

	// Doc copied from superclass
	@Override
	protected SynchData constructFromDbQuery(Object[] theData) throws MCException {
		return new Modifier(theData);
	}

	// Doc copied from superclass
	@Override
	protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException {
		return new Modifier(theData, isComplete);
	}

	// Doc copied from superclass
	@Override
	protected String getExistsQuery() {
		// The record key is the pair (taskrunId, modifierId).
		return "SELECT modificationTime FROM Modifiers WHERE taskrunId = ? AND modifierId = ?";
	}

	// Doc copied from superclass
	@Override
	public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException {
		if (!checkRecordType(theParams, getRecordType())) {
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");
		}

		// This is an inner join, so a modifier whose taskRunId has no SystemActivities row is not
		// returned. The join also supplies b.taskRunType as the last column.
		final String aSQL = "SELECT a.taskRunId, a.modifierId, a.modificationTime, a.creationTime, a.whatIfId, a.name, " + "a.description, a.userId, a.enabled, " + "a.visible, a.synchLevel, a.enabledPeriodStartTime, a.enabledPeriodEndTime, " + "a.validTime, a.enabledInEnsembleRun, a.modType, a.priority, a.expiryTime, " + "b.taskRunType FROM Modifiers a , SystemActivities b WHERE " + "a.taskRunId = b.taskRunId";
		return runDatabaseQuery(aSQL, theParams, theConn);
	}

	// Doc copied from superclass
	@Override
	protected String getInsertQuery() {
		// The key columns taskrunId and modifierId come last. This keeps the placeholder order the
		// same as in the update statement, whose WHERE clause ends with those two keys, so one
		// parameter array fits both statements.
		return "INSERT INTO Modifiers (modificationTime, creationTime, whatIfId, name, description, userId, enabled, visible, synchLevel, enabledPeriodStartTime, enabledPeriodEndTime, validTime, enabledInEnsembleRun,  modType, priority, expiryTime, localAvailableTime, taskrunId, modifierId)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	//	Doc copied from superclass
	@Override
	public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException {
		if (!checkRecordType(theParams, getRecordType())) {
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");
		}

		// The list query reads only the key and modificationTime, not the full record.
		final String aSQL = "SELECT  a.taskRunId, a.modifierId, a.modificationTime FROM Modifiers a";
		return runDatabaseQuery(aSQL, theParams, theConn);
	}

	// Doc copied from superclass
	@Override
	protected String getUpdateQuery() {
		// The parameter order must match the insert statement exactly, with the two key values
		// last for the WHERE clause.
		return "UPDATE Modifiers SET modificationTime=?, creationTime=?, whatIfId=?, name=?, description=?, userId=?, enabled=?, visible=?, synchLevel=?, enabledPeriodStartTime=?, enabledPeriodEndTime=?, validTime=?, enabledInEnsembleRun=?,  modType=?, priority=?, expiryTime=?, localAvailableTime=? WHERE taskrunId = ? AND modifierId = ?";
	}

	// Doc copied from superclass
	@Override
	public boolean isMutable() {
		return true;
	}

	/**
	 * Runs the given select query, restricted by the search parameters.
	 *
	 * @param theDataSelectQuery SQL query that precedes the search conditions.
	 * @param theParams          the search parameters.
	 * @param theConn            the database connection.
	 * @return the prepared query.
	 * @throws MCException if the search parameters have the wrong record type.
	 */
	private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams, DatabaseConnection theConn) throws MCException {
		if (!checkRecordType(theParams, getRecordType())) {
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");
		}

		// Maps each primary-key column, qualified with alias a, to its lower-case search parameter
		// name.
		final Map aPKSpecifier = new HashMap(2);
		aPKSpecifier.put("a.taskRunId", "taskrunid");
		aPKSpecifier.put("a.modifierId", "modifierid");

		final DatabaseQuerier aQuerier = new DatabaseQuerier("a.modificationTime", aPKSpecifier, "taskRunId", theConn);
		// The alias "a" must match the alias used in every select string and in the primary-key
		// and synch-level column names.
		aQuerier.setQuery(theDataSelectQuery, "a", theParams, this);

		//Filter by synch level
		aQuerier.addCondition(theParams, "synchlevel", "level", "a.synchLevel", "=", 1);

		return aQuerier.setupQuery(this);
	}

}
