/*
 * Gives the synchronisation framework the SQL, constructors and query setup for
 * RecordsPendingDeletion rows, delegating row logic to RecordPendingDeletion. getFromDatabase and
 * getListFromDatabase share runDatabaseQuery and differ only in the selected columns, and that
 * column count decides whether complete objects or list entries are built. Static helpers read the
 * table directly: listAll returns every row, while getAllSinceLastPurge uses the stored
 * PURGE_MARKED_RECORDS purge time to return only rows made locally available since a day before
 * that purge.
 */
package nl.ixvodex.fews.master.data.recorddeletiondata;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.dataaccess.RecordSet;
import nl.ixvodex.fews.master.data.synchdata.DatabaseQuerier;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class RecordPendingDeletionManipulater extends SynchDataManipulater {

    public static final String PURGE_MARKED_RECORDS = "PURGE_MARKED_RECORDS";

	public RecordPendingDeletionManipulater(){
        super(RecordPendingDeletion.DATABASE_TABLE, true, RecordPendingDeletion.XML_ELEMENT_NAME, false);
	}



	public static final RecordPendingDeletion createRecordPendingDeletion(Object[] theData) throws MCException{
		return new RecordPendingDeletion(theData);
	}

	@Override
	public SynchQuery getFromDatabase(Document theParams,
			DatabaseConnection theConn) throws MCException {
		// Five columns, so each RecordPendingDeletion built from this query is complete and
		// carries its expiry time.
		String aSQL = "SELECT pendingDeletionId, creationTime , tableName, recordKey, expiryTime FROM "+RecordPendingDeletion.DATABASE_TABLE;
		return runDatabaseQuery(aSQL,theParams,theConn);
	}

	@Override
	public SynchQuery getListFromDatabase(Document theParams,
			DatabaseConnection theConn) throws MCException {
		// Two columns, so each object built from this query is an incomplete list entry.
		String aSQL = "SELECT pendingDeletionId, creationTime FROM "+RecordPendingDeletion.DATABASE_TABLE;
		return runDatabaseQuery(aSQL,theParams,theConn);
	}

	@Override
	public boolean isMutable() {
		return false;
	}
	
	private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams, DatabaseConnection theConn) throws MCException {

		// Rejects parameter documents whose record type differs from this manipulater's before any
		// SQL is run.
		if ( !checkRecordType(theParams,getRecordType())){
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameter has incorrect record type.");
		}
		Map aPKSpecifier = new HashMap(1);
		// Pairs the key column pendingDeletionId with pendingdeletionid, the attribute name used
		// on the XML elements.
		aPKSpecifier.put("pendingDeletionId", "pendingdeletionid");

		// creationTime is passed as the time column, the same value RecordPendingDeletion reports
		// as its last modification.
		DatabaseQuerier aQuerier = new DatabaseQuerier("creationTime", aPKSpecifier,null,theConn);
		
		aQuerier.setQuery(theDataSelectQuery, null, theParams,this);
		return aQuerier.setupQuery(this);

	}

	@Override
	protected String getExistsQuery() {
		return RecordPendingDeletion.EXISTS_SQL;
	}

	@Override
	protected String getInsertQuery() {
		return RecordPendingDeletion.INSERT_SQL;
	}

	@Override
	protected String getUpdateQuery() {
		return RecordPendingDeletion.UPDATE_SQL;
	}

	@Override
	protected SynchData constructFromDbQuery(Object[] theData)
			throws MCException {
		// The constructor decides completeness from the length of theData, so which select
		// produced the row matters.
		return new RecordPendingDeletion(theData);
	}

	@Override
	protected SynchData constructFromXml(Node theData, boolean isComplete)
			throws MCException {
		return new RecordPendingDeletion(theData, isComplete);
	}

	/**
	 *  return entire database records.
	 */
	public static RecordSet listAll(Document theParams, DatabaseConnection theConn)throws MCException {
		// Four columns without expiryTime; rows are returned raw as a RecordSet, not as
		// RecordPendingDeletion objects.
		String aSQL = "SELECT pendingDeletionId, creationTime, tableName, recordKey FROM "+RecordPendingDeletion.DATABASE_TABLE;
		RecordSet someRecords=null;
		someRecords = theConn.executeQuery(aSQL, new Object[]{});
		return someRecords;				
	}

    public static RecordSet getAllSinceLastPurge(DatabaseConnection theConn) throws MCException {

        String aSQLPurgeTime= "SELECT purgeTime  FROM PurgeTimes WHERE purgeTimeId = ? ";
        Object[] aRecord= theConn.executeQueryOneRow(aSQLPurgeTime, new Object[] { PURGE_MARKED_RECORDS });
        Date lastPurgeTime = null;

        // With no PurgeTimes row, or a null purgeTime, lastPurgeTime stays null and the whole
        // table is returned.
        if (aRecord != null) {
            lastPurgeTime = (Date) aRecord[0];
        }

        RecordSet someRecords = null;
        String aSQL = "";

        if (lastPurgeTime == null) {
            aSQL = "SELECT pendingDeletionId, creationTime, tableName, recordKey FROM "+RecordPendingDeletion.DATABASE_TABLE;
            someRecords = theConn.executeQuery(aSQL, new Object[]{});
        } else  {

            // from the last purge time, subtract  86400000L  milliseconds (1 day).
            Date safeLastPurgeTime= new Interval(86400000L).before(lastPurgeTime);
            aSQL = "SELECT pendingDeletionId, creationTime, tableName, recordKey FROM "+RecordPendingDeletion.DATABASE_TABLE
                    + " WHERE localAvailableTime > ? ";
            someRecords = theConn.executeQuery(aSQL, new Object[]{safeLastPurgeTime});
        }
        return someRecords;
    }

}
