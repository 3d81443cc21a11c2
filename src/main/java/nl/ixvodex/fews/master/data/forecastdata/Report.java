/*
 * Represents one row of the Reports table, keyed by report id, task run id and module instance id.
 * Its creation time doubles as the last-modification time used in sync comparisons. It is built
 * from an XML element or a database row. The complete form adds the subject task run,
 * subdirectory, an optional expiry time and the report blob. Database NULL markers are read back
 * as empty strings for text and null for expiry and blob. On write, null expiry and blob are
 * replaced with DatabaseConnection's NULL_DATE and NULL_BLOB markers.
 */
package nl.ixvodex.fews.master.data.forecastdata;

import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class Report extends SynchData
{
	private static final long serialVersionUID = 8085365829471313718L;
	
	private String myReportId = null;
	private String myTaskRunId = null;
	private String myModuleId = null;
	private String mySubjectTaskRunId = null;
    private Date   myCreationTime = null;
	private Date   myExpiryTime = null;
	private byte[] myReportBlob = null;
	private String mySubDirName = null;
	private boolean amComplete = false;
	
	public static final String XML_ELEMENT_NAME="report";
	public static final String RECORD_TYPE="Reports";
	public static final String DATABASE_TABLE=RECORD_TYPE;
	
	Report(Node theNode, boolean isComplete) throws MCException 
	{
		if ( !(theNode.getNodeName().equals(XML_ELEMENT_NAME)) )
			throw new MCInvalidRequestException("ErrorInvalidMessage", 
												"Report cannot initialise metadata. Invalid Metadata tag passed: " + theNode.getNodeName());
		amComplete = isComplete;
		NamedNodeMap theAttribs = theNode.getAttributes();
		try {
			myReportId = theAttribs.getNamedItem("reportid").getNodeValue();
			myTaskRunId = theAttribs.getNamedItem("taskrunid").getNodeValue();
			myModuleId = theAttribs.getNamedItem("moduleinstanceid").getNodeValue();
			myCreationTime = StringUtils.parseTime(theAttribs.getNamedItem("creationtime").getNodeValue());
			if (amComplete) {
				mySubjectTaskRunId = theAttribs.getNamedItem("subjecttaskrunid").getNodeValue();
				mySubDirName = theAttribs.getNamedItem("subdirname").getNodeValue();
				// Expiry is the only optional attribute; every other missing attribute fails
				// through the catch below.
				if(theAttribs.getNamedItem("expirytime")==null) {
					myExpiryTime=null;
				} else {
					myExpiryTime = StringUtils.parseTime(theAttribs.getNamedItem("expirytime").getNodeValue());
				}
			}
		} catch (Exception e) {
			throw new MCInvalidRequestException("ErrorInvalidMessage",
												 "Unable to read metadata info", e);
		}
	}
	
	Report(Object[] theData) throws MCException
	{
		// The list query returns four columns and the full query returns eight, so more than four
		// columns means complete.
		amComplete = (theData.length > 4 );
		
		myReportId = (String)theData[0];
		myTaskRunId = (String)theData[1];
		myModuleId = (String)theData[2];
		myCreationTime = (Date)theData[3];

		if (amComplete) {
			// A NULL column arrives as a SqlNull marker rather than Java null. Text columns become
			// empty strings, while expiry and blob become null.
			if (theData[4] instanceof DatabaseConnection.SqlNull) 
				mySubjectTaskRunId = "";
			else
				mySubjectTaskRunId = (String)theData[4];			
			if (theData[5] instanceof DatabaseConnection.SqlNull)
				mySubDirName = "";
			else
				mySubDirName = (String)theData[5];			
			if (theData[6] instanceof DatabaseConnection.SqlNull)
				myExpiryTime = null;
			else
				myExpiryTime = (Date)theData[6];
			if (theData[7] instanceof DatabaseConnection.SqlNull)
				myReportBlob = null;
			else
				myReportBlob = (byte[])theData[7];
		}


	}
	/**
	 * Returns the stored creation time, which insert compares against this object's creation time.
	 */
	static final String EXISTS_SQL = "SELECT creationTime FROM Reports WHERE reportId = ? AND taskRunId = ? AND moduleInstanceId = ?";
	static final String INSERT_SQL = "INSERT INTO Reports (subjectTaskRunId, creationTime, subDirName, expiryTime, blob, localAvailableTime, reportId, taskRunId, moduleInstanceId ) VALUES (?,?,?,?,?,?,?,?,?)";
	static final String UPDATE_SQL = "UPDATE Reports SET subjectTaskRunId=?, creationTime=?, subDirName=?, expiryTime=?, blob=?, localAvailableTime=? WHERE reportId = ? AND taskRunId = ? AND moduleInstanceId = ?";
		
	public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
	{
		if (!amComplete) throw new MCInvalidRequestException("ErrorInvalidMessage",
					"Attempting to insert an incomplete Report into the database");
		theConn.beginTransaction();
		try {
			// getPrimaryKey returns report id, task run id and module id in the same order as the
			// WHERE placeholders.
			Object [] anExisting = theConn.executeQueryOneRow(EXISTS_SQL,getPrimaryKey());
			if (anExisting == null)
				theConn.executeStatement(INSERT_SQL,getDBParams());
			else
				if ( (isOverwriteNewer) || (myCreationTime.after((Date)anExisting[0])) )
					theConn.executeStatement(UPDATE_SQL,getDBParams());
			theConn.commit();
		} finally {
			theConn.endTransaction();
		}
	}
	
	public Object[] getDBParams()
	{
		// The order matches INSERT_SQL and UPDATE_SQL: six column values, with the fresh Date
		// filling localAvailableTime, then the three key values.
		return new Object[]{mySubjectTaskRunId, myCreationTime, mySubDirName,
							(myExpiryTime==null?DatabaseConnection.NULL_DATE:myExpiryTime),
							(myReportBlob==null?DatabaseConnection.NULL_BLOB:myReportBlob),
							   new Date(),
							myReportId, myTaskRunId, myModuleId};
	}
				    	
	protected void addMetaData(Node theRoot) throws MCException
	{
		Element aReport = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
		try {
	        aReport.setAttribute("reportid",myReportId);
	        aReport.setAttribute("moduleinstanceid", myModuleId);
		    aReport.setAttribute("taskrunid", myTaskRunId);
		    aReport.setAttribute("subjecttaskrunid",mySubjectTaskRunId);
		    aReport.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
		    aReport.setAttribute("subdirname", mySubDirName);
		    // Leaving the attribute out when there is no expiry matches the constructor, which
		    // reads a missing expirytime as null.
		    if (myExpiryTime != null)
		    	aReport.setAttribute("expirytime",StringUtils.formatTime(myExpiryTime));
		    theRoot.appendChild(aReport);
		} catch (Exception e) {
			throw new MCUnavailableException("Unable to obtain Report metadata", e);
		}
	}
	
	protected void addListData(Node theRoot) throws MCException
	{
		Element aReport = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
		try {
			aReport.setAttribute("reportid", myReportId);
			aReport.setAttribute("taskrunid", myTaskRunId);
			aReport.setAttribute("moduleinstanceid", myModuleId);
			aReport.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
			theRoot.appendChild(aReport);
		} catch (Exception e) {
			throw new MCUnavailableException("Unable to obtain Report metadata", e);
		}
	}

	/**
	 * The index is ignored because there is only one LOB.
	 */
	protected Object getLobData(int theBlobIndex) throws MCException
	{
		if (!amComplete) throw new MCInvalidRequestException("ErrorInvalidMessage",
			"Attempting to extract BLOB data from an incomplete Report Object");
		return myReportBlob;	
	}
				
	protected int getNumLobs()
	{
		return 1;
	}
	
	public int getLobSize()
	{
		return myReportBlob==null?0:myReportBlob.length;
	}
	
	public boolean isComplete()
	{
		return amComplete;
	}

		
	public Date getLastModification() throws MCException
	{
		return myCreationTime;
	}
				    
	public Object[] getPrimaryKey() throws MCException
	{
		// The array is a String[] returned as Object[], with elements in the key order used by
		// EXISTS_SQL.
		return new String[]{myReportId,myTaskRunId, myModuleId};
	}
	
	/**
	 * The new expiry appears in later XML output and in the parameters that insert writes.
	 */
	public void setExpiryTime(Date theExpiryTime) throws MCException
	{
		myExpiryTime = theExpiryTime;
	}
	
	public Object[] getSystemActivityInformation() throws MCException
	{
		return null;
	}
	
	public void setLobData(Object theData)
	{
		if (theData==null)
		    myReportBlob=null;
		else if (theData instanceof byte[])
		    myReportBlob=(byte[])theData;
		else throw new IllegalArgumentException("Wrong type passed to setLobData method");
	}
	
	public void setTaskRunId(String theTaskRunId)
	{
		// The task run id is part of the primary key, so changing it changes which row insert
		// targets.
		myTaskRunId = theTaskRunId;
	}

	public String getTaskRunId()
	{
		return myTaskRunId;
	}
	
	public String getDBTableName()
	{
		return DATABASE_TABLE;
	}	
	
}
