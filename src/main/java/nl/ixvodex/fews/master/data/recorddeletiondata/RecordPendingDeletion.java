/*
 * Represents one row of the RecordsPendingDeletion table as synchronisable data. It is built
 * either from an XML element or from a database result row, and is written back in one transaction
 * that checks whether the row exists, then inserts or updates it. An object is either complete,
 * holding table name, expiry time and record key, or a list entry holding only id and creation
 * time; insert and getLobData reject list entries. Built from XML, the record key never comes from
 * the element and has to be supplied through setLobData before insert, or a null key is written.
 */
package nl.ixvodex.fews.master.data.recorddeletiondata;

import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class RecordPendingDeletion extends SynchData
{
	private static final long serialVersionUID = 902046752755016451L;

	/**
	 * Only creationTime is read, because insert needs nothing else to decide whether an existing
	 * row may be replaced.
	 */
	static final String EXISTS_SQL = "SELECT creationTime FROM RecordsPendingDeletion" +
			" WHERE pendingDeletionId = ?";

	/**
	 * Placeholder order matches getDBParams, with pendingDeletionId last so the same array also
	 * fits UPDATE_SQL, whose WHERE key is likewise the sixth parameter.
	 */
	static final String INSERT_SQL =
			 "INSERT INTO RecordsPendingDeletion" +
					" (tableName, recordKey,  creationTime, expiryTime, localAvailableTime, pendingDeletionId) " +
					 " VALUES(?,?,?,?,?,?)";

	static final String UPDATE_SQL =
			"UPDATE RecordsPendingDeletion SET" +
			" tableName=?, recordKey=?,  creationTime=?,  expiryTime=?, localAvailableTime=?  WHERE" +
			" pendingDeletionId = ?";

	private final String   myPendingDeletionId;
	private String         myTableName;
	private Date           myCreationTime;
	private Date           myExpiryTime;
	private byte[]         myRecordKey;
	private boolean        amComplete;

	private final static int      NUM_LOBS = 1;

	public final static String XML_ELEMENT_NAME = "recordpendingdeletion";
	public static final String RECORD_TYPE = "RecordsPendingDeletion";
	static final String  DATABASE_TABLE = "RecordsPendingDeletion";


	/**
	 * Id and creation time are always read, table name and expiry only when complete; a missing
	 * attribute makes getNamedItem return null, and the resulting exception is rethrown below as
	 * MCInvalidRequestException.
	 */
	RecordPendingDeletion(Node theNode, boolean isComplete) throws MCException
	{
		if (!theNode.getNodeName().equals(XML_ELEMENT_NAME))
		{
			throw new MCInvalidRequestException("ErrorInvalidMessage", "RecordPendingDeletion cannot initialise metadata. Invalid Metadata tag passed: " + theNode.getNodeName());
		}
		NamedNodeMap theAttribs = theNode.getAttributes();

		amComplete = isComplete;
		try
		{
			myPendingDeletionId = theAttribs.getNamedItem("pendingdeletionid").getNodeValue();
			myCreationTime = StringUtils.parseTime(theAttribs.getNamedItem("creationtime").getNodeValue());
			if (amComplete)
			{
				myTableName = theAttribs.getNamedItem("tablename").getNodeValue();
				myExpiryTime = StringUtils.parseTime(theAttribs.getNamedItem("expirytime").getNodeValue());
			}
			//Lob data (RecordKey) is set separately via setLobData
		}
		catch (Exception e)
		{
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to read metadata info", e);
		}
	}

	RecordPendingDeletion(Object[] theData) throws MCException
	{//Constructed from database query result - columns: pendingDeletionId, creationTime, tableName, recordKey, expiryTime
		// Completeness is inferred from the column count: list queries select two columns, full
		// queries four or five, and any array longer than two is read as having at least four
		// entries.
		amComplete = theData.length > 2;
        myPendingDeletionId = (String)theData[0];
        myCreationTime   = (theData[1] != null) ? (Date)theData[1] : null;
		if (amComplete)
		{
			myTableName =  (String)theData[2];
			myRecordKey = (byte[]) theData[3];
			// listAll and getAllSinceLastPurge select four columns without expiryTime, so objects
			// built from them keep a null expiry.
			if (theData.length > 4)
			{
				myExpiryTime = (theData[4] != null) ? (Date)theData[4] : null;
			}
		}	
	}

	@Override
	public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
	{
		if (!amComplete)
		{
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to insert incomplete RecordsPendingDeletion entry into the database");
		}
		theConn.beginTransaction();

		try
		{
			Object[] anExisting = theConn.executeQueryOneRow(EXISTS_SQL,new Object[] {myPendingDeletionId});
			if (anExisting == null)
			{//Not present so insert
				theConn.executeStatement(INSERT_SQL, getDBParams());
			}
			else if (isOverwriteNewer || myCreationTime.after((Date)anExisting[0]))
			{//In database but that is older than new data
				theConn.executeStatement(UPDATE_SQL, getDBParams());
			}
			theConn.commit();
		}
		finally
		{
			// Runs even when the query or statement throws, so the transaction is always ended;
			// commit is skipped in that case.
			theConn.endTransaction();
		}

	}

	public Object[] getDBParams()	{
		// localAvailableTime is stamped with the current time on every insert and update;
		// getAllSinceLastPurge in the manipulater selects rows by this column.
		return new Object[] { myTableName, myRecordKey, myCreationTime, myExpiryTime, new Date(), myPendingDeletionId };
	}

	/**
	 * Writes every attribute that the complete XML constructor reads back, so a complete object
	 * round-trips except for its record key.
	 */
	protected void addMetaData(Node theRoot) throws MCException
	{
		try
		{
			Element aPendingDeletionRecord = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
			aPendingDeletionRecord.setAttribute("pendingdeletionid", myPendingDeletionId);
			aPendingDeletionRecord.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
			aPendingDeletionRecord.setAttribute("expirytime", StringUtils.formatTime(myExpiryTime));
			aPendingDeletionRecord.setAttribute("tablename", myTableName);
			theRoot.appendChild(aPendingDeletionRecord);

		}
		catch (Exception e)
		{
			throw new MCUnavailableException("Unable to obtain RecordsPendingDeletion metadata", e);
		}
	}

	/**
	 * Writes only id and creation time, the subset that the XML constructor reads when isComplete
	 * is false.
	 */
	protected void addListData(Node theRoot) throws MCException
	{
		try
		{
			Element aRecordPendingDeletion = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
			aRecordPendingDeletion.setAttribute("pendingdeletionid", myPendingDeletionId);
			aRecordPendingDeletion.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
			theRoot.appendChild(aRecordPendingDeletion);

		}
		catch (Exception e)
		{
			throw new MCUnavailableException("Unable to obtain RecordsPendingDeletion metadata", e);
		}
	}

	public Object getLobData(int theBlobIndex) throws MCException
	{
		if (!amComplete )
		{
			throw new MCInvalidRequestException("ErrorInvalidMessage",  "Request for BLOB data from incomplete object");
		}
		return myRecordKey;
	}

	protected int getNumLobs()
	{
		return NUM_LOBS;
	}

	public int getLobSize()
	{
		// Reports 0 when no key has been set yet, for example before setLobData on an XML-built
		// object.
		return myRecordKey == null ? 0 : myRecordKey.length;
	}

	public boolean isComplete()
	{
		return amComplete;
	}

	public Date getLastModification() throws MCException
	{
		return  myCreationTime;
	}

	public Object[] getPrimaryKey() throws MCException{
		// The single-element key is pendingDeletionId, the same column used by EXISTS_SQL and
		// UPDATE_SQL.
		return new String[] { myPendingDeletionId };
	}

	public void setExpiryTime(Date theExpiryTime) throws MCException
	{
		myExpiryTime = theExpiryTime;
	}

	public Object[] getSystemActivityInformation() throws MCException
	{
		return null;
	}

	public void setTaskRunId(String theTaskRunId)
	{
	}

	public String getDBTableName() {
		return DATABASE_TABLE;
	}

	public String getTaskRunId()
	{
		return null;
	}

	/**
	 * Null clears the key; any value that is not a byte array is rejected with
	 * IllegalArgumentException rather than stored.
	 */
	public void setLobData(Object theData)
	{
		if (theData == null)
		{
			myRecordKey = null;
		}
		else if (!(theData instanceof byte[]))
		{
			throw new IllegalArgumentException("Wrong type passed to setLobData method");
		}
		else
		{
			myRecordKey = (byte[]) theData;
		}
	}


	/**
	 * 60L makes the whole product long: 60*24*60*60*1000 = 5,184,000,000 ms, which exceeds the int
	 * maximum of 2,147,483,647.
	 */
	static final Interval RECORD_PENDING_DELETION_EXPIRY_PERIOD =  new Interval(60L*24*60*60*1000); // 60 days in milliseconds
	public static Date getExpiryTime(){
		// Yields the point one expiry period after the current time, computed fresh on each call.
		return  getRecordPendingDeletionExpiryPeriod().after(new Date());
	}
	private static Interval getRecordPendingDeletionExpiryPeriod(){
		return RECORD_PENDING_DELETION_EXPIRY_PERIOD;
	}

	public static Date getModificationTime()
	{
		return new Date();
	}

}
