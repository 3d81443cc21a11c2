/*
 * Translates FewsSessions records between synchronisation messages, SQL queries and FewsSession
 * objects by filling in the hooks of SynchDataManipulater. Incoming messages are parsed by
 * getFromMsg: it reads an XML metadata field and, for complete messages, a following list of LOB
 * objects, then builds one FewsSession per fewssession element. Database reads go through
 * runDatabaseQuery, which validates the record type and wraps the given SELECT in a
 * DatabaseQuerier keyed on taskRunId. The exists, insert and update statements all address rows by
 * taskRunId.
 */
package nl.ixvodex.fews.master.data.forecastdata;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.master.common.messaging.Msg;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.util.XmlProcessor;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.DatabaseQuerier;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DatabaseManipulator for clients (FEWSSessions)
 */
public class FewsSessionManipulater extends SynchDataManipulater {
    
    /**
     * Arguments pass straight to SynchDataManipulater; the table name and the XML element name are
     * the same strings used in the queries and in getFromMsg.
     */
    public FewsSessionManipulater() {
        super("FewsSessions", true, "fewssession", true);
    }
    
    /**
     * Reads the message fields in order: the XML metadata first, then, only when the metadata
     * marks the data complete, a list of LOB objects. The result list has one FewsSession per
     * fewssession element, in document order.
     */
    @Override
    public List getFromMsg(Msg theMsg, InputStream theSchema,
                           XmlProcessor theXmlProcessor) throws MCException {
        Document aMetaDoc = theMsg.getXMLField(theSchema, theXmlProcessor);
        if (aMetaDoc == null) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Unable to parse XML information in message.");
        }
        
        // The cursor must move past the XML field before the LOB list can be read with
        // getObjectField.
        theMsg.goNextField();
        boolean amComplete = isComplete(aMetaDoc);
        List lobData = null;
        if (amComplete) {
            lobData = (List) theMsg.getObjectField();
        }
        
        NodeList nodeList = aMetaDoc.getElementsByTagName("fewssession");
        List resultList = new ArrayList(nodeList.getLength());
        for (int i = 0; i < nodeList.getLength(); i++) {
            SynchData anEntry = constructFromXml(nodeList.item(i), amComplete);
            // LOB entries are matched by position: with two elements and a list [a, b], the first
            // session gets a and the second gets b. An empty list leaves every entry without LOB
            // data.
            if (amComplete && !lobData.isEmpty()) {
                anEntry.setLobData(lobData.get(i));
            }
            resultList.add(anEntry);
        }
        return resultList;
    }
    
    /**
     * Full read: selects every column a FewsSession is built from, then hands it to the shared
     * query setup.
     */
    @Override
    public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn)
    throws MCException {
        String aSQL = "SELECT taskRunId, modificationTime,  ocAddress, userId, sessionMCId, loginTime, lastRequestTime, sessionType, pid, description, clientSystemInfo FROM FewsSessions";
        return runDatabaseQuery(aSQL, theParams, theConn);
    }
    
    @Override
    public boolean isMutable() {
        return true;
    }
    
    /**
     * List read: only the key and modificationTime, enough to compare versions without loading
     * whole sessions.
     */
    @Override
    public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn)
    throws MCException {
        String aSQL = "SELECT taskRunId, modificationTime FROM FewsSessions";
        return runDatabaseQuery(aSQL, theParams, theConn);
    }
    
    /**
     * Both read paths share this setup, so they differ only in the selected columns. A parameter
     * document for another record type is rejected before any SQL is built.
     */
    private SynchQuery runDatabaseQuery(String theDataSelectQuery, Document theParams,
                                        DatabaseConnection theConn) throws MCException
                                        {
        if (!checkRecordType(theParams, getRecordType())) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Search parameter has incorrect record type.");
        }
        // Pairs the key column taskRunId with the lowercase name taskrunid, the same spelling the
        // XML attributes use.
        Map aPKSpecifier = new HashMap(1);
        aPKSpecifier.put("taskRunId", "taskrunid");
        DatabaseQuerier aQuerier = new DatabaseQuerier(
                "modificationTime",
                aPKSpecifier,
                "taskRunId",
                theConn);
        // No table alias is passed because these SELECT statements use unprefixed column names.
        aQuerier.setQuery(theDataSelectQuery, null, theParams, this);
        return aQuerier.setupQuery(this);
    }
    
    @Override
    protected String getExistsQuery() {
        return "SELECT modificationTime from FewsSessions WHERE taskRunId = ?";
    }
    
    /**
     * Twelve placeholders with taskRunId last, matching the UPDATE below, so one parameter array
     * in the same order can serve both statements.
     */
    @Override
    protected String getInsertQuery() {
        return "INSERT INTO FewsSessions(ocAddress, userId, sessionMcId, loginTime, " +
                "lastRequestTime, modificationTime, localAvailableTime, " +
                "sessionType, pid, description, clientSystemInfo, taskRunId) " +
                "VALUES( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    }
    
    @Override
    protected String getUpdateQuery() {
        return "UPDATE FewsSessions SET ocAddress=?, userId=?, sessionMcId=?, loginTime=?, " +
                "lastRequestTime=?, modificationTime=?, localAvailableTime=?, " +
                "sessionType=?, pid=?, description=?, clientSystemInfo=? WHERE " +
                "taskRunId=?";
    }
    
    @Override
    protected SynchData constructFromDbQuery(Object[] theData) throws MCException {
        return new FewsSession(theData);
    }
    
    @Override
    protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException {
        return new FewsSession(theData, isComplete);
    }
    
}
