/*
 * Reads and writes LiveStatus records for the synchronisation framework. getFromDatabase rebuilds
 * the whole set of live statuses on every call. It collects all FSS rows, all monitored-MC rows
 * tagged with this MC's own id from Sequences, and a status for this MC itself from its IsFailure
 * metric. Writing goes through insertMultiple, which hands each record to LiveStatus.insert. For
 * that reason the query-template hooks and constructFromDbQuery here return null.
 */
package nl.ixvodex.fews.master.data.statusdata;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.dataaccess.RecordSet;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SimpleSynchQuery;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class LiveStatusManipulater extends SynchDataManipulater {

    public LiveStatusManipulater() {
        super(LiveStatus.RECORD_TYPE, false, LiveStatus.XML_ELEMENT_NAME, false);
    }

    @Override
    public void insertMultiple(List theData, DatabaseConnection theConn, boolean isOverwriteNewer,
            List<ProblemRecord> theProblemRecords, boolean isMutable) throws MCException {
        // Each record commits in its own transaction, so earlier records stay written when a later
        // one fails. With a problem list, a failing record is logged and the loop goes on; without
        // one, the first MCException is rethrown. Exceptions that are not MCException propagate
        // either way.
        Iterator iter = theData.iterator();
        while (iter.hasNext()) {
            LiveStatus aFile = (LiveStatus) iter.next();
            try {
                aFile.insert(theConn, isOverwriteNewer);
            } catch (MCException e) {
                if (theProblemRecords == null) {
                    throw e;
                }
                theProblemRecords.add(new ProblemRecord(getRecordType(), aFile.getPrimaryKey(), e));
            }
        }
    }
    
    @Override
    public boolean isMutable() {
        return true;
    }

    @Override
    public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException {
        // Only the record type in theParams is checked and no other filter is applied, so every
        // stored status is returned.
        if (!checkRecordType(theParams, getRecordType())) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "Search parameter has incorrect record type.");
        }

        List aResultList = new ArrayList();

        RecordSet aRecordSet = theConn.executeQuery("SELECT mcId, fssId, queueLength " 
                + "FROM " + LiveStatus.FS_DATABASE_TABLE, new Object[0]);
        try {
            while (aRecordSet.hasRow()) {
                // The row is {mcId, fssId, queueLength}, and 1 is TYPE_FS.
                aResultList.add(new LiveStatus(aRecordSet.getRow(), 1));
                aRecordSet.nextRow();
            }
        } finally {
            aRecordSet.close();
        }


        String anMcId = null;
        // This MC's own id comes from the first row of Sequences and stays null when the table is
        // empty.
        Object[] aRow = theConn.executeQueryOneRow("SELECT mcId FROM Sequences", new Object[0]);
        if(aRow != null) {
            anMcId = (String) aRow[0];
        }

        // This MC's id is selected as a constant first column, so each row becomes {own id,
        // monitored MC id, isFailover}. A type of 0 is TYPE_MC. Without an own id no row is added.
        aRecordSet = theConn.executeQuery("SELECT '" + anMcId + "', mcId as monitoredmcid, isFailover FROM " + LiveStatus.MC_DATABASE_TABLE,
                new Object[0]);
        try {
            while (anMcId != null && aRecordSet.hasRow()) {
                aResultList.add(new LiveStatus(aRecordSet.getRow(), 0));
                aRecordSet.nextRow();
            }
        } finally {
            // The record set is closed even when anMcId is null and the loop never reads a row.
            aRecordSet.close();
        }

        // status of this MC itself, taken from its failure metric
        Object isFailure = theConn.executeQueryOneRow("SELECT MetricValue from LiveSystemMetrics WHERE metricId = ?",
                new Object[]{"IsFailure"});

        // The entry is {own id, own id, MetricValue}. A MetricValue that is not an Integer fails
        // the cast in the constructor. That or any other exception here is printed and the entry
        // skipped, so the query still returns.
        try {
            if(anMcId != null && isFailure != null) {
                aResultList.add(new LiveStatus(new Object[]{aRow[0], aRow[0], 
                        ((Object[])isFailure)[0]}, 0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SimpleSynchQuery(aResultList);
    }

    @Override
    public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException {
        // List queries return the same full result as getFromDatabase.
        return getFromDatabase(theParams, theConn);
    }

    @Override
    protected String getExistsQuery() {
        return null;
    }

    @Override
    protected String getInsertQuery() {
        return null;
    }

    @Override
    protected String getUpdateQuery() {
        return null;
    }

    @Override
    protected SynchData constructFromDbQuery(Object[] theData) throws MCException {
        return null;
    }

    @Override
    protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException {
        // isComplete is ignored; the Node constructor does all the checking.
        return new LiveStatus(theData);
    }

}
