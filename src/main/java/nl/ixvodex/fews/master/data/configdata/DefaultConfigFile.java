/*
 * Holds the default version of one configuration file for a given config file type. The table
 * name, id column and XML element name are looked up per type from ConfigFileDetails, so this one
 * class serves every type. A record is built from XML metadata or a database row, upserted by id
 * in insert with a modification-time comparison, and written to XML by addMetaData or addListData.
 * Completeness depends on whether a default version was supplied by the source.
 */
package nl.ixvodex.fews.master.data.configdata;

import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.schema.ConfigFileDetails;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Synchronisable record holding the default version of a configuration file
 * of a given config file type.
 */
public final class DefaultConfigFile extends SynchData
{
	private static final long serialVersionUID = 2748286186532981065L;

	/**
	 * Kept so that getRecordType can return "Default" followed by the type.
	 */
	private final String myConfigFileType;
	/**
	 * May be null if the lookup yields nothing, which insert checks before building any SQL.
	 */
	private final String myTableName;
	private final String myIDName;
	private final String myXMLName;
	
	private final boolean amComplete;

	/**
	 * Assigned only by the constructors after the shared private constructor has run.
	 */
	private String myID = null;
	private String myDefaultVersion = null;
	private Date myModificationTime = null;
	
	/**
	 * Sets up the table, id column and XML element names for the given config file type.
	 */
	private DefaultConfigFile(String theConfigFileType, boolean isComplete) throws MCException
	{
		myConfigFileType = theConfigFileType;
		myTableName = ConfigFileDetails.getDefaultTableName(theConfigFileType);
		myIDName = ConfigFileDetails.getIDName(theConfigFileType);
		// The XML element is the type's element name with "default" in front, and it is used by
		// both addMetaData and addListData.
		myXMLName = "default" + ConfigFileDetails.getXMLElementName(theConfigFileType);
		amComplete = isComplete;
	}
	
	/**
	 * The id attribute is required; a missing id fails and is rewrapped as an invalid request.
	 * modificationtime is optional.
	 */
	DefaultConfigFile(String theConfigFileType,
		Node theMetadata, boolean isComplete) throws MCException
	{
		this(theConfigFileType, isComplete);
		
		NamedNodeMap theAttribs = theMetadata.getAttributes();
		try
		{
			myID = theAttribs.getNamedItem("id").getNodeValue();
			if(theAttribs.getNamedItem("modificationtime") == null)
				myModificationTime = null;
			else
				myModificationTime = StringUtils.parseTime(theAttribs.getNamedItem("modificationtime").getNodeValue());
			// defaultversion is read only for complete records; list elements omit it.
			if(amComplete)
			{
				if(theAttribs.getNamedItem("defaultversion") == null)
					myDefaultVersion = null;
				else
					myDefaultVersion = theAttribs.getNamedItem("defaultversion").getNodeValue();
			}
		}
		catch (Exception e)
		{
			throw new MCInvalidRequestException("ErrorInvalidMessage", 
				"Unable to read metadata info", e);
		}
	}
	
	/**
	 * Row layout is id, modificationTime and optionally defaultVersion. A 2-value list row gives
	 * an incomplete record, and a 3-value row gives a complete one.
	 */
	DefaultConfigFile(String theConfigFileType, Object[] theData) throws MCException
	{
		this(theConfigFileType, theData.length > 2);
		
		myID = (String)theData[0];
		
		// SQL NULL arrives as a SqlNull marker and is mapped to null.
		if(theData[1] instanceof DatabaseConnection.SqlNull)
			myModificationTime = null;
		else
			myModificationTime = (Date)theData[1];
		
		if(amComplete)
		{
			if(theData[2] instanceof DatabaseConnection.SqlNull)
				myDefaultVersion = null;
			else
				myDefaultVersion = (String)theData[2];
		}
	}

	public int getLobSize()
	{
		return 0;
	}

	public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) 
	throws MCException
	{
		// Table and id column come from the per-type lookups; without them no SQL can be built.
		if((myTableName == null)||(myIDName == null))
			throw new MCUnavailableException("Unable to determine necessary details to store this data.");
		
		if(!amComplete)
			throw new MCUnavailableException(
				"Invalid attempt to insert an incomplete object into the central database");
	
		theConn.beginTransaction();
		try
		{
			// The slots are filled out of index order but end up as defaultVersion,
			// modificationTime, localAvailableTime, id, matching both the INSERT and UPDATE
			// placeholders.
			Object[] interrogatedValues = new Object[4];
			interrogatedValues[3] = myID;
			interrogatedValues[2] = new Date();
			if(myDefaultVersion == null)
				interrogatedValues[0] = DatabaseConnection.NULL_STRING;
			else
				interrogatedValues[0] = myDefaultVersion;
				
			// Null values are passed as typed NULL marker objects.
			if(myModificationTime == null)
				interrogatedValues[1] = DatabaseConnection.NULL_DATE;
			else
				interrogatedValues[1] = myModificationTime;
				
			// Returns the existing row's id and modificationTime, or null when no row has this id.
			Object[] anExisting = theConn.executeQueryOneRow(
				"SELECT " + myIDName + ", modificationTime FROM " + myTableName +
				" WHERE " + myIDName + " = ?", new Object[]{myID});
			// Inserts when the row is absent. Otherwise it updates if overwriting is forced, if
			// the stored time is NULL, or if this time is strictly later. A record with no
			// modification time never replaces a timed row unless overwriting is forced.
			if(anExisting == null)
			{	
				//EXHAUSTIVE INSERT
				theConn.executeStatement("INSERT INTO " + myTableName + " (defaultVersion," +
						"modificationTime,localAvailableTime," +
						myIDName + ") VALUES(?,?,?,?)", interrogatedValues);
			}
			else if((isOverwriteNewer)||(anExisting[1] instanceof DatabaseConnection.SqlNull)||
					((myModificationTime != null)&&(myModificationTime.after((Date)anExisting[1]))))
			{
				//EXHAUSTIVE UPDATE 
				theConn.executeStatement("UPDATE " + myTableName + " SET " +
					"defaultVersion=?,modificationTime=?, localAvailableTime=? " +
					"WHERE " + myIDName + " = ?", interrogatedValues); 
			}
			// Commit is reached only on success; endTransaction in finally runs either way.
			theConn.commit();
		}
		finally
		{
			theConn.endTransaction();
		}
	}

	protected void addMetaData(Node theRoot) throws MCException
	{
		try
		{
			Element anEntry = theRoot.getOwnerDocument().createElement(myXMLName);
			anEntry.setAttribute("id", myID);
			if(myDefaultVersion != null)
				anEntry.setAttribute("defaultversion", myDefaultVersion);
			if(myModificationTime != null)
				anEntry.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
			// The DOM calls can throw DOMException, which is rewrapped as unavailable.
			theRoot.appendChild(anEntry);
		}
		catch(DOMException e)
		{
			throw new MCUnavailableException(
				"Unable to obtain metadata from a DefaultConfigurationFile object.", e);
		}
	}

	protected void addListData(Node theRoot) throws MCException
	{
		try
		{
			// Omits defaultversion, so records rebuilt from list XML are incomplete.
			Element anEntry = theRoot.getOwnerDocument().createElement(myXMLName);
			anEntry.setAttribute("id", myID);
			if(myModificationTime != null)
				anEntry.setAttribute("modificationtime", StringUtils.formatTime(myModificationTime));
			theRoot.appendChild(anEntry);
		}
		catch(DOMException e)
		{
			throw new MCUnavailableException(
				"Unable to obtain metadata from a DefaultConfigurationFile object.", e);
		}
	}

	public boolean isComplete()
	{
		return amComplete;
	}

	protected int getNumLobs()
	{
		return 0;
	}
	
	protected Object getLobData(int theLobIndex) throws MCException
	{
		return null;
	}

	/**
	 * Composed from the type, so each config file type has its own record type.
	 */
	public String getRecordType()
	{
		return "Default" + myConfigFileType;
	}
	
	public Date getLastModification() throws MCException
	{
		return myModificationTime;
	}

	public Object[] getPrimaryKey() throws MCException
	{
		// The id alone is the key, matching the WHERE clause in insert.
		return new String[]{myID};
	}

	public void setExpiryTime(Date theExpiryTime) throws MCException
	{
		//DO NOTHING
		//Default config files never expire.
	}
	
	public Object[] getSystemActivityInformation() throws MCException
	{
		//Default config files do not declare targeted systems.
		return null;
	}

	public Object[] getDBParams()
	{
		// insert builds its own parameter array and does not use this method.
		return null;
	}

	public void setLobData(Object theData)
	{
		//Default config files do not store lob data.
		return;
	}

	public void setTaskRunId(String theTaskRunId)
	{
		//Default config files do not store task run ids.
		return;
	}

	public String getTaskRunId()
	{
		//Default config files do not store task run ids.
		return null;
	}

	public String getDBTableName()
	{
		return myTableName;
	}
}
