/*
 * Holds one live availability status, either a queue length for an FSS (TYPE_FS) or a failover
 * flag for a monitored MC (TYPE_MC), keyed by an MC id and a metric id. An instance is built from
 * a database row or from a "livestatus" XML element. addMetaData writes it back out as that same
 * element, and insert upserts it into the table that matches its type. The value may be absent,
 * which maps to SQL NULL, a missing XML attribute and a null field. The lob, modification date,
 * expiry and task-run members return null or zero, or do nothing.
 */
package nl.ixvodex.fews.master.data.statusdata;

import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class LiveStatus extends SynchData{

    private static final long serialVersionUID = 1199734145129483097L;
    private String myMcId;
    private String myMetricId = null;
    /**
     * Null means no value; insert stores it as DatabaseConnection.NULL_INTEGER and addMetaData
     * leaves it out of the XML.
     */
    private Integer myValue = null;
    /**
     * The XML constructor only ever sets TYPE_MC or TYPE_FS, but the row constructor takes any
     * int. addMetaData and insert reject other values, while getDBTableName treats them as MC.
     */
    private int myType = TYPE_MC;

    public static final String XML_ELEMENT_NAME = "livestatus";
    public static final String RECORD_TYPE = "LiveStatus";

    /**
     * Expects theData as {mcId, metricId, value}, where the value is an Integer or a
     * DatabaseConnection.SqlNull marker that becomes null. The type is stored without a check, and
     * fewer than three elements throw ArrayIndexOutOfBoundsException.
     */
    LiveStatus(Object[] theData, int theType) throws MCException  {
       myType = theType;
       myMcId = (String) theData[0];
       myMetricId = (String) theData[1];
       if(theData[2] instanceof DatabaseConnection.SqlNull)
           myValue = null;
       else
           myValue = (Integer) theData[2];
       
    }

    LiveStatus(Node theNode) throws MCException {
        if (!theNode.getNodeName().equals(XML_ELEMENT_NAME)) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "Statuses cannot initialise metadata. Invalid Metadata tag passed: " + theNode.getNodeName());
        }
        NamedNodeMap theAttribs = theNode.getAttributes();
        // Any failure below is rethrown as one MCInvalidRequestException with the cause attached.
        // That covers a missing attribute (a NullPointerException), a non-numeric value, and the
        // bad-type exception thrown inside this block.
        try {
            myMcId = theAttribs.getNamedItem("mcid").getNodeValue();
            myMetricId = theAttribs.getNamedItem("metricid").getNodeValue();
            String typeString = theAttribs.getNamedItem("type").getNodeValue();
            if("MC".equals(typeString)) {
                myType = TYPE_MC;
            } else if("FS".equals(typeString)) { 
                myType = TYPE_FS;
            } else {
                    throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "Invalid statusdata type received: " + typeString);
                
            }
            typeString = null;
            // The value attribute is optional: value="3" gives 3, and no attribute gives null.
            if(theAttribs.getNamedItem("value") == null) {
                myValue = null;
            } else {
                myValue = Integer.valueOf(theAttribs.getNamedItem("value").getNodeValue());
            } 
        } catch (Exception e) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                    "Unable to read metadata info", e);
        }
    }

    @Override
    protected Object getLobData(int theBlobIndex) throws MCException {
        return null;
    }

    @Override
    protected void addMetaData(Node theRoot) throws MCException {
        // Every failure in this block, including an unknown type, ends as an
        // MCUnavailableException wrapping the cause.
        try {
            org.w3c.dom.Element aSession = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
            if(myType == TYPE_FS) {
            aSession.setAttribute("type", "FS");
            } else if(myType == TYPE_MC) {
                aSession.setAttribute("type", "MC");
            } else {
                throw new MCUnavailableException("Invalid status type found: " + myType);
            }
            aSession.setAttribute("mcid", myMcId);
            aSession.setAttribute("metricid", myMetricId);
            // Left out when null, so that the Node constructor reads it back as null.
            if(myValue != null)
                aSession.setAttribute("value", String.valueOf(myValue));
            theRoot.appendChild(aSession);
        } catch (Exception e) {
            throw new MCUnavailableException("Unable to obtain FewsSession metadata", e);
        }

    }

    @Override
    protected void addListData(Node theRoot) throws MCException {
        addMetaData(theRoot);
    }

    @Override
    protected int getNumLobs() {
        return 0;
    }

    @Override
    public int getLobSize() {
        return 0;
    }

    @Override
    public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException {
        // The existence check and the write run in one transaction. If either throws, commit is
        // skipped and endTransaction still runs.
        theConn.beginTransaction();
        try {
            // The order matches the FSS INSERT and UPDATE below: the value first, then mcId and
            // the metric id as key columns.
            Object[] params = new Object[]{myValue == null ? DatabaseConnection.NULL_INTEGER : myValue, 
                    myMcId, myMetricId};
            if(myType == TYPE_FS) {
                // For FSS statuses the metric id is stored in the fssId column.
                Object[] theExists= theConn.executeQueryOneRow
                ("SELECT mcid, fssId from " + LiveStatus.FS_DATABASE_TABLE + " WHERE mcid = ? AND fssId = ?", 
                        new Object[]{params[1], params[2]});

                if(theExists == null) {
                    theConn.executeStatement("INSERT INTO " + LiveStatus.FS_DATABASE_TABLE + 
                            " (queueLength, mcId, fssId) VALUES (?,?,?)", params);
                } else
                    theConn.executeStatement("UPDATE " + LiveStatus.FS_DATABASE_TABLE + 
                            " set queueLength=? WHERE mcId = ? AND fssId=?", params);
            } else if(myType == TYPE_MC) {
                // for MC statuses the metric id holds the monitored MC id
                Object[] theExists= theConn.executeQueryOneRow
                ("SELECT mcId from " + LiveStatus.MC_DATABASE_TABLE + " WHERE mcId = ?",
                        new Object[]{params[2]});
                if(theExists == null) {
                    // Only the value and the metric id are stored; this status's own myMcId is not
                    // written to the MC table.
                    theConn.executeStatement("INSERT INTO " + LiveStatus.MC_DATABASE_TABLE + " (isFailover, mcId) VALUES (?,?)", 
                            new Object[]{params[0], params[2]});
                } else 
                    theConn.executeStatement("UPDATE " + LiveStatus.MC_DATABASE_TABLE + " SET isFailover=? WHERE mcId=?", 
                            new Object[]{params[0], params[2]});
            } else {
                throw new MCUnavailableException("Attempted to insert an invalid status type: " + myType);
            }

            theConn.commit();
        } finally {
            theConn.endTransaction();
        }
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public Date getLastModification() throws MCException {
        return null;
    }

    @Override
    public Object[] getPrimaryKey() throws MCException {
        // LiveStatusManipulater uses this same pair as the key when it records a ProblemRecord.
        return new String[]{myMcId, myMetricId};
    }

    @Override
    public void setExpiryTime(Date theExpiryTime) throws MCException {
        //ignore
    }

    @Override
    public Object[] getSystemActivityInformation() throws MCException {
        return null;
    }

    @Override
    public Object[] getDBParams() {
        return null;
    }

    @Override
    public void setLobData(Object theData) {
        //ignore
    }

    @Override
    public String getDBTableName() {
        // Any type other than TYPE_FS maps to the MC table.
        switch(myType) {
        case TYPE_FS:
            return LiveStatus.FS_DATABASE_TABLE;
        default:
            return LiveStatus.MC_DATABASE_TABLE;
        }
    }

    @Override
    public void setTaskRunId(String theTaskRunId) { }

    @Override
    public String getTaskRunId() {
        return null;
    }
    static final String MC_DATABASE_TABLE = "LiveMCAvailabilities";
    static final String FS_DATABASE_TABLE = "LiveFssAvailabilities";
    public static final int TYPE_FS = 1;
    public static final int TYPE_MC = 0;
}
