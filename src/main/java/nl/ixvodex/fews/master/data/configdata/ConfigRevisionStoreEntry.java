/*
 * Represents one row of the ConfigRevisionStore table, identified by config table name, config
 * type id and revision id, with a creation time and an optional version. An entry is built either
 * from an XML element or from a database row. It is written to the database by insert, which calls
 * getDBParams, and written back to XML by addMetaData or addListData. The complete flag decides
 * whether the version is read at construction and whether insert is allowed. The SQL constants are
 * shared with ConfigRevisionStoreManipulater, so their column order and getDBParams must stay in
 * step.
 */
package nl.ixvodex.fews.master.data.configdata;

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

public class ConfigRevisionStoreEntry extends SynchData
{
	private static final long serialVersionUID = -490831362212498333L;

	//Object Identification
	public static final String XML_ELEMENT_NAME = "configrevisionstore";
	public static final String RECORD_TYPE = "ConfigRevisionStore";
	public static final String DATABASE_TABLE = "ConfigRevisionStore";
	/**
	 * Returned by getNumLobs, so these records carry no large-object data.
	 */
	private static final int NUM_LOBS = 0;
	
	//SQL for management of data
	static final String EXISTS_SQL = 
		"SELECT creationTime FROM " + DATABASE_TABLE + 
		" WHERE configTableName = ? AND configTypeId = ? AND revisionId = ?";
	/**
	 * Its six placeholders are filled from getDBParams in order: version, creationTime,
	 * localAvailableTime, then the three key columns.
	 */
	static final String INSERT_SQL = 
		"INSERT INTO " + DATABASE_TABLE +
		" (version, creationTime, localAvailableTime, configTableName, configTypeId, revisionId)" +
		" VALUES(?,?,?,?,?,?)";
	/**
	 * Uses the same parameter order as INSERT_SQL, with the key columns last in the WHERE clause,
	 * so one getDBParams array serves both statements.
	 */
	static final String UPDATE_SQL = 
		"UPDATE " + DATABASE_TABLE + 
		"  SET version=?, creationTime=?, localAvailableTime=?" + 
		" WHERE configTableName = ? AND configTypeId = ? AND revisionId = ?";
		
	//Instance Variables
	private boolean amComplete = false;
	/**
	 * Together with myConfigTypeId and myRevisionId this forms the key used by EXISTS_SQL,
	 * getPrimaryKey and the XML attributes.
	 */
	private final String myConfigTableName;
	private final String myRevisionId;
	/**
	 * Null when the entry is incomplete or when the source held no version.
	 */
	private final String myVersion;
	private final String myConfigTypeId;
	private final Date myCreationTime;
		
	/**
	 * Builds an entry from a configrevisionstore element; the four key and time attributes are
	 * required, and version is optional.
	 */
	ConfigRevisionStoreEntry(Node theNode, boolean isComplete) throws MCException
	{
		//Invalid tag
		if(!theNode.getNodeName().equals(XML_ELEMENT_NAME))
		{
			// Rejects any element whose name differs, before any attribute is read.
			throw new MCInvalidRequestException("ErrorInvalidMessage", 
				"ConfigRevisionStoreEntry cannot initialise metadata. Invalid Metadata tag passed: " + theNode.getNodeName());
		}
		
		amComplete = isComplete;
		
		NamedNodeMap theAttribs = theNode.getAttributes();
		try
		{
			// A missing attribute makes getNamedItem return null, and the resulting exception,
			// like any parse failure, is rewrapped by the catch below.
			myConfigTableName = theAttribs.getNamedItem("configtablename").getNodeValue();
			myConfigTypeId = theAttribs.getNamedItem("configtypeid").getNodeValue();
			myRevisionId = theAttribs.getNamedItem("revisionid").getNodeValue();
			myCreationTime = StringUtils.parseTime(theAttribs.getNamedItem("creationtime").getNodeValue());
			// List-style elements from addListData carry no version, so it is only read for
			// complete entries.
			if(amComplete)
			{
				if(theAttribs.getNamedItem("version") != null)
					myVersion = theAttribs.getNamedItem("version").getNodeValue();
				else
					myVersion = null;
			}
			else
				myVersion = null;
		}
		catch(Exception e)
		{
			throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to read metadata info", e);
		}
	}
	
	/**
	 * Expects the column order of the manipulater's SELECTs: key columns, creationTime, then
	 * optionally version. The list query yields 4 values, so the entry is incomplete; the full
	 * query yields 5, so it is complete.
	 */
	ConfigRevisionStoreEntry(Object[] theData)
	{
		amComplete = (theData.length > 4);
		
		myConfigTableName = (String)theData[0];
		myConfigTypeId = (String)theData[1];
		myRevisionId = (String)theData[2];
		myCreationTime = (Date)theData[3];
		if(amComplete)
		{
			// SQL NULL arrives as a SqlNull marker object rather than Java null, so it is mapped
			// to null here.
			if((theData[4] instanceof DatabaseConnection.SqlNull))
				myVersion = null;
			else
				myVersion = (String)theData[4];
		}
		else
			myVersion = null;
	}
	
	/**
	 * Upserts this entry under one transaction; only complete entries may be stored, so a version
	 * is never silently dropped.
	 */
	public void insert(DatabaseConnection theConn, boolean isOverwriteNewer)
	throws MCException
	{
		//Defense for incomplete revisions
		if(!amComplete)
			throw new MCInvalidRequestException("ErrorInvalidMessage", 
				"Attempting to insert an incomplete ConfigRevisionStoreEntry");
		
		theConn.beginTransaction();
		try
		{
			// Returns the existing row's creationTime, or null when no row has this key.
			Object[] anEntry = theConn.executeQueryOneRow(EXISTS_SQL, 
				new Object[]{myConfigTableName, myConfigTypeId, myRevisionId});
			// Inserts when the row is absent; otherwise updates only if overwriting is forced or
			// this creationTime is strictly later. Equal times leave the row untouched, but the
			// commit still runs.
			if(anEntry == null)
				theConn.executeStatement(INSERT_SQL, getDBParams());
			else if((isOverwriteNewer)||(myCreationTime.after((Date)anEntry[0])))
				theConn.executeStatement(UPDATE_SQL, getDBParams());
			theConn.commit();
		}
		finally
		{
			// Runs even when a statement throws, so the transaction is always ended; commit is
			// reached only on success.
			theConn.endTransaction();
		}
	}
	
	public Object[] getDBParams()
	{
		// A null version is passed as the NULL_STRING marker, and localAvailableTime is stamped
		// with the current time on every call.
		return new Object[]{(myVersion ==null?DatabaseConnection.NULL_STRING:myVersion), 
			myCreationTime, new Date(), myConfigTableName, myConfigTypeId, myRevisionId};
	}
	
	/**
	 * Writes the full element, including version when it is present; the attribute names match
	 * those read by the XML constructor.
	 */
	protected void addMetaData(Node theRoot) throws MCException
	{
		Element aModState = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
		try
		{
			aModState.setAttribute("configtablename", myConfigTableName);
			aModState.setAttribute("configtypeid", myConfigTypeId);
			aModState.setAttribute("revisionid", myRevisionId);
			aModState.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
			if(myVersion != null)
				aModState.setAttribute("version", myVersion);
			theRoot.appendChild(aModState);
		}
		catch(Exception e)
		{
			throw new MCUnavailableException("Unable to obtain ConfigRevision metadata", e);
		}
	}
	
	/**
	 * Same as addMetaData but never writes version, so entries rebuilt from it have a null
	 * version.
	 */
	protected void addListData(Node theRoot) throws MCException
	{
		Element aModState = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
		try
		{
			aModState.setAttribute("configtablename", myConfigTableName);
			aModState.setAttribute("configtypeid", myConfigTypeId);
			aModState.setAttribute("revisionid", myRevisionId);
			aModState.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
			theRoot.appendChild(aModState);
		}
		catch(Exception e)
		{
			throw new MCUnavailableException("Unable to obtain ConfigRevisionStoreEntry metadata", e);
		}
	}
	
	public int getLobSize()
	{
		return 0;
	}
	
	protected Object getLobData(int theBlobIndex) throws MCException
	{
		return null;
	}
	
	protected int getNumLobs()
	{
		return NUM_LOBS;
	}
	
	public boolean isComplete()
	{
		return amComplete;
	}

	/**
	 * The creation time doubles as the last-modification time.
	 */
	public Date getLastModification() throws MCException
	{
		return myCreationTime;
	}

	public Object[] getPrimaryKey() throws MCException
	{
		// Key order matches the WHERE clause of EXISTS_SQL.
		return new String[]{myConfigTableName, myConfigTypeId, myRevisionId};
	}

	public void setExpiryTime(Date theExpiryTime) throws MCException
	{
		//Revision Store Entries cannot be expired.
	}

	public Object[] getSystemActivityInformation() throws MCException
	{
		return null;
	}

	public void setLobData(Object theData)
	{
		return;
	}

	public String getDBTableName()
	{
		return DATABASE_TABLE;
	}

	public void setTaskRunId(String theTaskRunId)
	{
		return;
	}

	public String getTaskRunId()
	{
		return null;
	}
}
