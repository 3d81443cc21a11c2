package nl.ixvodex.fews.master.data.synchdata;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.dataaccess.RecordSet;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A class that provides a reusable component for querying a database and
 * return a list of SynchDatas.  The extra parameters for the
 * query should be specified in an XML Document.  It also ensures that lob objects
 * get correctly paged.
 */

public class DatabaseQuerier {

    /**
     * Constant for string parameters.
     */
    public static final int TYPE_STRING = 0;
    /**
     * Constant for integer parameters.
     */
    public static final int TYPE_INT = 1;

    /**
     * Constant for date parameters.
     */
    public static final int TYPE_DATE = 2;

    private static final int UNINITIALISED_RECORD_COUNT = -2;

    private boolean amFirstRun;
    private StringBuffer mySelectQuery;
    private boolean myQueryNeedsWhere;
    private ArrayList myParams;

    private ArrayList myPKQueries;
    private ArrayList myPKParams;


    private final DatabaseConnection myDatabaseConnection;
    private int myNumberPks;
    private boolean amReady = false;
    private int myRecordCount = UNINITIALISED_RECORD_COUNT;

    StringBuffer filter = new StringBuffer();

    private final String myModificationString;
    private final String myTaskRunIdColumn;
    private final Map myPkSpecifiers;

    /**
     * Constructor for the querier
     * @param theModificationString the String identifying the last modified field in
     * the database, if it is not used it should be set to null
     * @param thePKSpecifiers a Map of database PK columns to the attributes identifying
     * the primary keys from the client search parameters
     * @param theTaskRunIdColumn the String identifying the taskRunId field in
     * the database, if it is not used it should be set to null
     * @param theConn a DatabaseConnection for querying on
     * @throws MCException on error
     */
    public DatabaseQuerier(String theModificationString, Map thePKSpecifiers,
                           String theTaskRunIdColumn, DatabaseConnection theConn) throws MCException {
        myDatabaseConnection = theConn;
        myModificationString = theModificationString;
        myTaskRunIdColumn = theTaskRunIdColumn;
        myPkSpecifiers = thePKSpecifiers;
    }

    /**
     * Method to reset the current query
     * @param theSelectQuery the SELECT query to be executed, the WHERE attribute may be used and may
     * be adjusted
     * @param theTableAlias the db table/alias used to qualify db column names
     * @param theParams the client search parameter document
     */
    public void setQuery(String theSelectQuery, String theTableAlias, Document theParams,
                         SynchDataManipulater theManipulater) throws MCException {
        myParams = new ArrayList();
        myPKQueries = new ArrayList();
        myPKParams = new ArrayList();

        mySelectQuery = new StringBuffer(theSelectQuery);

        boolean haveAvailAfter = false;
        boolean haveBefore = false;
        boolean haveTRId = false;

        String tableAlias = "";
        if (theTableAlias != null) tableAlias = theTableAlias + ".";

        int numAfterQueries = 1;
        String aModAfterQuery;
        if (myModificationString != null) {
            aModAfterQuery = " ("+tableAlias+"localAvailableTime >= ? OR "+myModificationString + " >= ?) ";
            numAfterQueries = 2;
        } else {
            aModAfterQuery = " "+tableAlias+"localAvailableTime >= ? ";
        }

        String aCreateBefQuery = " "+tableAlias+"localAvailableTime <= ?" ;

        String aTRIdQuery = null;
        if (myTaskRunIdColumn != null) {
            aTRIdQuery = " "+tableAlias+myTaskRunIdColumn+" = ? ";
        }

        if (getSingleDate(theParams, "availableafter") != null) {
            Date afterDate = getSingleDate(theParams, "availableafter");
            for (int i=0; i<numAfterQueries; i++) {
                myParams.add(afterDate);
            }
            haveAvailAfter = true;
        }

        if (getSingleDate(theParams, "beforetime") != null) {
            myParams.add(getSingleDate(theParams, "beforetime"));
            haveBefore = true;
        }

        if ((aTRIdQuery !=null) && (getSingleAttrib(theParams, "taskrunid","taskrunid") != null)) {
            myParams.add(getSingleAttrib(theParams, "taskrunid", "taskrunid"));
            haveTRId = true;
        }

        myNumberPks = 0;
        NodeList aPKList = getSearchPrimaryKeys(theParams);
        if (aPKList != null) {
            myNumberPks = aPKList.getLength();
            createPKQuery(aPKList, myPkSpecifiers, myPKQueries, myPKParams, theManipulater);
        }

        if (filter.length() > 0) {
            if(myPKQueries.size() > 0) {
                for (Object aQuery : myPKQueries) {
                    StringBuffer pkQuery = ((StringBuffer) aQuery);
                    pkQuery.append(" AND ");
                    pkQuery.append(filter.toString());
                }
            } else {
                StringBuffer pkQuery = new StringBuffer();
                pkQuery.append(filter.toString());
                myPKQueries.add(pkQuery);

            }
        }

        myQueryNeedsWhere = mySelectQuery.indexOf(" WHERE ") == -1;

        if (haveAvailAfter) {
            appendClause(mySelectQuery, aModAfterQuery, myQueryNeedsWhere);
            myQueryNeedsWhere = false;
        }
        if (haveBefore) {
            appendClause(mySelectQuery, aCreateBefQuery, myQueryNeedsWhere);
            myQueryNeedsWhere = false;
        }
        if (haveTRId) {
            appendClause(mySelectQuery, aTRIdQuery, myQueryNeedsWhere);
            myQueryNeedsWhere = false;
        }

        amFirstRun = true;
        amReady = true;
    }

    /**
     * Method to return a SynchQuery implementation built from this DatabaseQuerier
     * @param theManipulater the SynchDataManipulater used for querying for LOB data
     * @return a SynchQuery implementation.
     * @throws MCException on error
     * @throws IllegalStateException if the query has not been set (or failes to reset)
     */
    public SynchQuery setupQuery(SynchDataManipulater theManipulater) throws MCException {
        if (!amReady) {
            throw new IllegalStateException("Database querier called before it is ready.");
        }
        return new DatabaseSynchQuery(theManipulater);
    }


    /**
     * Method to run the current Query again, changing the Primary Key parameters
     * in the Where clause (if necessary).  It is run the first time a runQuery
     * is called, the Adapter does not have to run it
     * @return the resultset calculated by the queries run
     */
    protected RecordSet runQuery() throws MCException {
        if ((myPKQueries.isEmpty()) && (!amFirstRun)) {
            return null;
        }
        amFirstRun = false;

        StringBuffer aPkQuery = new StringBuffer("");
        ArrayList aLocParams = new ArrayList(myParams);

        if (!myPKQueries.isEmpty()) {
            String aJoiner = myQueryNeedsWhere ?
                             " WHERE " :
                             " AND ";
            aPkQuery = (StringBuffer) myPKQueries.get(0);
            aPkQuery.insert(0, aJoiner);

            if (myPKParams.size() > 0) {
                aLocParams.addAll((List) myPKParams.get(0));
                myPKParams.remove(0);
            }
            myPKQueries.remove(0);
        }

        return myDatabaseConnection.executeQuery(mySelectQuery.toString() + aPkQuery.toString(),
                                                 aLocParams.toArray());
    }


    public void addFilter(Document theParams) throws MCException {
        Node aRoot = theParams.getDocumentElement();
        NodeList list = aRoot.getChildNodes();
        for (int i=0; i<list.getLength(); i++) {
            Node node = list.item(i);
            if (node.getNodeName().equals("filter")) {
                if (filter.length() > 0) filter.append(" AND ");
                filter.append(node.getAttributes().getNamedItem("filter").getNodeValue());
            }
        }
    }

    /**
     * Add a condition to the query based upon a parameter in the parameter XML Document
     * @param theParams the parameter XML Document
     * @param theConditionElement the name of the parameter element
     * @param theConditionAttrib the attribute of the parameter
     * @param theColumnName the column name involved
     * @param theComparator the columns comparator
     * @param theValueType the type of the input (TYPE_STRING|TYPE_INT|TYPE_DATE)
     * @throws MCException on error
     */
    public void addCondition(Document theParams, String theConditionElement,
                             String theConditionAttrib, String theColumnName, String theComparator, int theValueType)
            throws MCException {
        String[] values = getAttribs(theParams, theConditionElement, theConditionAttrib);
        boolean multiple = values.length > 1;

        StringBuilder aClause = new StringBuilder();

        if (multiple) aClause.append('(');

        for (int i=0; i<values.length; i++) {
            if (i>0) aClause.append(" OR");
            aClause.append(' ');
            aClause.append(theColumnName);
            aClause.append(' ');
            aClause.append(theComparator);
            aClause.append(" ? ");
            if (theValueType == TYPE_STRING) {
                myParams.add(values[i]);
            } else if (theValueType == TYPE_INT) {
                myParams.add(Integer.valueOf(values[i]));
            } else if (theValueType == TYPE_DATE) {
                myParams.add(StringUtils.parseTime(values[i]));
            }
        }

        if (multiple) aClause.append(')');

        if (aClause.length() > 0) {
            appendClause(mySelectQuery, aClause.toString(), myQueryNeedsWhere);
            myQueryNeedsWhere = false;
        }
    }

    /**
     * Creates Primary Key Queries and parameters
     * @param thePKList the list of primary keys
     * @param thePKSpecifier the Map of Primary Key column names to Attribute names.
     * @param thePKQueries the List of PK Query fragments
     * @param thePKParamsList the List of PK Parameters
     * @throws MCException thrown on an error
     */
    private void createPKQuery(NodeList thePKList, Map thePKSpecifier, ArrayList thePKQueries,
                               ArrayList thePKParamsList, SynchDataManipulater theManipulater) throws MCException {

        StringBuffer aPKQuery = null;
        ArrayList aPKParams = null;
        String[] aPKColumns = (String[]) (thePKSpecifier.keySet().toArray(new String[thePKSpecifier.size()]));
        String[] aPKAttribs = new String[aPKColumns.length];
        for (int j=0; j<aPKColumns.length; j++) {
            aPKAttribs[j] = (String) thePKSpecifier.get(aPKColumns[j]);
        }

        for (int i=0; i<thePKList.getLength(); i++) {
            if (i % 50 == 0) {
                aPKQuery = new StringBuffer("");
                aPKParams = new ArrayList();
                thePKQueries.add(aPKQuery);
                thePKParamsList.add(aPKParams);
            }

            Node aNode = thePKList.item(i);

            if (aPKQuery.length() == 0) {
                aPKQuery.append("((" + StringUtils.join(aPKColumns, "=? AND ") + "=?)");
            } else {
                aPKQuery.append(" OR (" + StringUtils.join(aPKColumns, "=? AND ") + "=?)");
            }

            try {
                for (int j=0; j<aPKColumns.length; j++) {
                    Node namedItem = aNode.getAttributes().getNamedItem(aPKAttribs[j]);
                    if (namedItem == null) {
                        throw new IllegalStateException("Cannot find attribute "+aPKAttribs[j]);
                    }
                    String pkParam = namedItem.getNodeValue();
                    Object par = theManipulater.convertPKParamObject(pkParam, aPKAttribs[j]);
                    aPKParams.add(par);
                }
            } catch (Exception e) {
                throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to extract primary key search criteria", e);
            }
        }

        for (Object thePKQuery : thePKQueries) {
            ((StringBuffer) thePKQuery).append(')');
        }

    }

    /**
     * Obtains the list of primary key nodes form the search parameter Document
     * @param theDoc the search parameter document
     * @return the NodeList containing the PK children
     * @throws MCException throw on an error
     */
    private NodeList getSearchPrimaryKeys(Document theDoc) throws MCException {
        if (theDoc == null) return null;

        Node aRoot = theDoc.getDocumentElement();

        if (!aRoot.getNodeName().equals("dataselect")) {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameters root element incorrect name");
        }

        NodeList aList = theDoc.getElementsByTagName("primarykey");

        if (aList.getLength() > 0) {
            return aList;
        } else {
            return null;
        }
    }

    /**
     * Get a single date from the search parameter XML Document element
     * @param theDoc the search parameter XML Document
     * @param theElementName the name of the parameter element
     * @return the date
     * @throws MCException on error
     */
    private Date getSingleDate(Document theDoc, String theElementName) throws MCException {
        if (theDoc == null) {
            throw new IllegalArgumentException(
                    "Unable to obtain a date field from the passed null XML document");
        }
        String aString = getSingleAttrib(theDoc, theElementName, "date");
        return (aString == null) ? null : StringUtils.parseTime(aString);
    }

    /**
     * Appends a condition clause to the current SQL query
     * @param theQueryBuffer the query
     * @param theClause the condition to append
     * @param isFirst whether it should be the first clause in the where statemetn
     */
    private void appendClause(StringBuffer theQueryBuffer, String theClause, boolean isFirst) {
        if (isFirst) {
            theQueryBuffer.append(" WHERE ");
        } else {
            theQueryBuffer.append(" AND ");
        }
        theQueryBuffer.append(theClause);
    }

    /**
     * Extracts a single value specified by an attribute in an element of the
     * search parameter XML Document.  Returns null if none is found and
     * throws if more than one is found
     * @param theDoc the search parameter document
     * @param theElementName the element containing teh attribute
     * @param theAttName the attribute containing the value
     * @return the attribute value
     * @throws MCException on error
     */
    private String getSingleAttrib(Document theDoc, String theElementName, String theAttName)
            throws MCException {

        String[] values = getAttribs(theDoc, theElementName, theAttName);
        if (values.length > 1) {
            throw new MCInvalidRequestException("ErrorInvalidMessage",
                                                "Only one "+ theElementName + " filter may be specified.");
        }
        if (values.length == 1) {
            return values[0];
        } else {
            return null;
        }
    }

    private String[] getAttribs(Document theDoc, String theElementName, String theAttName)
            throws MCException {
        if (theDoc == null) {
            throw new IllegalArgumentException("Unable to obtain attribute values from passed null document.");
        }
        Node aRoot = theDoc.getDocumentElement();
        if (!aRoot.getNodeName().equals("dataselect")) {
            throw new MCInvalidRequestException("ErrorInvalidMessage", "Search parameters root element incorrect name");
        }

        NodeList aList = theDoc.getElementsByTagName(theElementName);
        String[] results = new String[aList.getLength()];
        for (int i=0; i<results.length; i++) {
            Node aNode = aList.item(i).getAttributes().getNamedItem(theAttName);
            results[i] = (aNode==null)? null : aNode.getNodeValue();
        }
        return results;
    }

    /**
     * Method to return the data from the first (presumed only row) and column
     * of the resultset generated by the given SQL query
     * @param sqlSelect the query to run
     * @param pkParams the prepared query parameters
     * @return the LOB object from the query
     * @throws MCException on an error
     */
    private Object getLobData(String sqlSelect, Object[] pkParams)  throws MCException {
        if (sqlSelect == null) return null;
        return myDatabaseConnection.executeQueryOneRow(sqlSelect, pkParams)[0];
    }


    public int getRecordCount() throws MCException {
        // Record count is computed once, on the first request
        if (myRecordCount == UNINITIALISED_RECORD_COUNT) {
            myRecordCount = -1;
            // The number of requested primary keys gives the count directly
            if (myNumberPks > 0) {
                myRecordCount = myNumberPks;
            } else {
                // replace "SELECT ... FROM" with "SELECT COUNT(*) FROM"
                Matcher aMatcher = Pattern.compile("^\\s*SELECT .* FROM ", Pattern.CASE_INSENSITIVE).matcher(mySelectQuery);
                if (aMatcher.find()) {
                    myRecordCount = (Integer) myDatabaseConnection.executeQueryOneRow(aMatcher.replaceFirst("SELECT COUNT(*) FROM "),
                                                                                      myParams.toArray())[0];
                }
            }
        }

        return myRecordCount;
    }

    private class DatabaseSynchQuery implements SynchQuery {
        private RecordSet myCurrentRecordSet;
        private SynchDataManipulater myManipulater;

        public DatabaseSynchQuery(SynchDataManipulater theManipulater) throws MCException {
            myManipulater = theManipulater;
            getNaxtValidRecord();
        }

        private void getNaxtValidRecord() throws MCException {
            while (((myCurrentRecordSet = DatabaseQuerier.this.runQuery()) != null) && (!myCurrentRecordSet.hasRow())) {
                // just read through the results array until we get one that has a row or we received null,
                // which happens when we have run all the queries from the Primary keys list
            }
        }

        public List getAllResults() throws MCException {
            return getNextResults(0,0);
        }

        public List getNextResults(int theMaxRecords, int theMaxBytes) throws MCException {
            int recordCounter = 0;
            int byteCounter = 0;
            boolean ignoreRecordCount = false;
            if (theMaxRecords == 0) ignoreRecordCount = true;
            boolean ignoreByteCount = false;
            if (theMaxBytes == 0) ignoreByteCount = true;

            ArrayList<SynchData> returnList = new ArrayList<SynchData>();
            while (myCurrentRecordSet != null) {

                if (!myCurrentRecordSet.hasRow()) {
                    getNaxtValidRecord();
                }

                if (myCurrentRecordSet == null) continue;

                if (myCurrentRecordSet.hasRow()) {
                    SynchData aRecord = myManipulater.constructFromDbQuery(myCurrentRecordSet.getRow());
                    recordCounter += 1;
                    byteCounter += aRecord.getLobSize();
                    if (recordCounter != 1 && //the first record should be always sent
                            (
                                    (byteCounter > theMaxBytes && !ignoreByteCount) ||
                                    (recordCounter > theMaxRecords && !ignoreRecordCount)
                            )
                       ){
                          break; // stop retrieving data from db until next batch is requested
                    }
                    if (!aRecord.isLobDataLoaded()) {
                        aRecord.setLobData(getLobData(myManipulater.getLobDataQuery(), aRecord.getPrimaryKey()));
                    }
                    returnList.add(aRecord);
                    myCurrentRecordSet.nextRow();
                }
            }
            if (myCurrentRecordSet != null && !myCurrentRecordSet.hasRow()) {
                getNaxtValidRecord();
            }
            return returnList;
        }

        public boolean hasResults() {
            return (myCurrentRecordSet != null && myCurrentRecordSet.hasRow());
        }

        public int estimateLength() throws MCException {
            return DatabaseQuerier.this.getRecordCount();
        }

        public void close() throws MCException {
            if (myCurrentRecordSet != null) {
                myCurrentRecordSet.close();
            }
        }
    }


}
