/*
 * Supplies the SQL and factories that let the synchronisation base class read and write
 * ThresholdEvent records, keyed on the two columns taskRunId and eventEntryId. Both select queries
 * go through runDatabaseQuery, which rejects requests for another record type and builds a
 * DatabaseQuerier. ThresholdEvent's row constructor indexes the full query's columns by position,
 * while the listing query's three columns yield incomplete records. convertPKParamObject turns the
 * evententryid key value from text into an Integer and leaves other key values as strings.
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

public class ThresholdEventManipulater extends SynchDataManipulater {

	public ThresholdEventManipulater() {
		// Reuses ThresholdEvent's record type and element name, so request checks and XML agree
		// with the data class.
		super(ThresholdEvent.RECORD_TYPE, false, ThresholdEvent.XML_ELEMENT_NAME, false);

	}

	public SynchQuery getFromDatabase(final Document theParams, final DatabaseConnection theConn) throws MCException {

		// Column positions matter: ThresholdEvent reads indexes 0 to 18 by position, so adding or
		// reordering columns here must be mirrored there; the eventValue alias changes only the
		// label.
		String aSQL = "SELECT "
				+ "taskRunId, eventEntryId, "
				+ "modificationTime, "
				+ "moduleInstanceId, thresholdValueSetId, parameterId, "
				+ "locationId, thresholdId, rateOfChange, "
				+ "unitFromTimeStep, thresholdIntId, timeseriesType, "
				+ " eventTime, eventValue AS FROMDOUBLE_eventValue, "
				+ "eventActionId, eventIssued, "
				+ " taskRunIdTimeZero, creationTime, expiryTime, "
				+ "localAvailableTime "
				+ " FROM ThresholdEvents";

		return runDatabaseQuery(aSQL, theParams, theConn);
	}

	public boolean isMutable() {
		return true;
	}

	public SynchQuery getListFromDatabase(final Document theParams, final DatabaseConnection theConn) throws MCException {

		// With only three columns, ThresholdEvent treats each row as an incomplete list entry.
		String aSQL = "SELECT taskRunId, eventEntryId, modificationTime FROM ThresholdEvents";

		return runDatabaseQuery(aSQL, theParams, theConn);
	}

	/**
	 * Runs the given select query, restricted by the search parameters.
	 */
	private SynchQuery runDatabaseQuery(final String theDataSelectQuery, final Document theParams,
			final DatabaseConnection theConn) throws MCException {
		// Check that the record type is correct

		if (!checkRecordType(theParams, getRecordType()))
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");

		// Construct the query
		Map<String,String> aPKSpecifier = new HashMap<String,String>(1);
		// Both key columns are mapped to their lowercase XML attribute names, unlike TaskRuns,
		// which has one key column.
		aPKSpecifier.put("taskRunId", "taskrunid");
		aPKSpecifier.put("eventEntryId", "evententryid");
		DatabaseQuerier aQuerier = new DatabaseQuerier("modificationTime",
				aPKSpecifier, "taskRunId", theConn);

		aQuerier.setQuery(theDataSelectQuery, null, theParams, this);

		return aQuerier.setupQuery(this);

	}

	protected String getExistsQuery() {
		// Same text as ThresholdEvent.EXISTS_SQL; the two must be kept in step.
		return "SELECT modificationTime FROM ThresholdEvents WHERE taskRunId = ? and eventEntryId = ?";
	}

	protected String getInsertQuery() {
		// Identical to ThresholdEvent.INSERT_SQL, whose parameter order getDBParams follows.
		return "INSERT INTO ThresholdEvents( moduleInstanceId ,thresholdValueSetId,"
				+ "parameterId,  locationId ,thresholdId ,rateOfChange,unitFromTimeStep ,thresholdIntId ,"
				+ "  timeseriesType,eventTime , eventValue , eventActionId ,  eventIssued , taskRunIdTimeZero,"
				+ " creationTime , expiryTime ,  localAvailableTime, modificationTime,  taskRunId ,eventEntryId )"
				+ "  VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
	}

	protected String getUpdateQuery() {
		// Identical to ThresholdEvent.UPDATE_SQL, with the two key columns last in the WHERE
		// clause.
		return "UPDATE ThresholdEvents SET  moduleInstanceId=?, thresholdValueSetId=?, parameterId=?,"
				+ " locationId=?, thresholdId=?,  rateOfChange=?, unitFromTimeStep=?, thresholdIntId=?,"
				+ " timeseriesType=?, eventTime=?,  eventValue=?, eventActionId=?,"
				+ " eventIssued=?, taskRunIdTimeZero=?, creationTime=?, expiryTime=?,"
				+ " localAvailableTime=?, modificationTime=?"
				+ "  WHERE taskRunId=? and eventEntryId=?";
	}

	protected SynchData constructFromDbQuery(final Object[] theData) throws MCException {
		return new ThresholdEvent(theData);
	}

	protected SynchData constructFromXml(final Node theData, final boolean isComplete) throws MCException {
		return new ThresholdEvent(theData, isComplete);
	}

	public Object convertPKParamObject(String pkParam, String pkAttributeName) {
		// matches with a plain literal is an exact whole-string comparison. Example: ("42",
		// "evententryid") gives Integer 42, while ("x1", "taskrunid") stays a String. A
		// non-numeric entry ID throws NumberFormatException.
		if (pkAttributeName.matches("evententryid"))
			return Integer.valueOf(pkParam);
		else
			return pkParam;
	}

}
