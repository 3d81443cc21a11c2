/*
 * Holds one what-if scenario and moves it between three forms: a database row, an XML element and
 * the positional parameters of the insert and update statements. An object is either complete,
 * with all metadata, or a list entry holding only the key and modification time. The complete flag
 * is fixed by the constructor and guards insert and getLobData. The configuration text is carried
 * as a char array LOB: it is read from the row, set through setLobData and returned by getLobData,
 * and is never written as an XML attribute.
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

/**
 * Class to hold and fetch what-if scenario data from the database
 */
public final class WhatIfScenario extends SynchData
	{
	private static final long serialVersionUID = 4948354983313341208L;
	private final String myWhatIfId;
	private String myDescription, myCreationTaskRunId;
	private Date myCreationTime, myLastModification, myExpiryTime;
	private Integer amVisible, amPersistent;
	private String myName;
	/**
	 * Left null on list entries; a complete object read from XML without the attribute gets 0.
	 */
	private Integer pendingDeletion;
	private char[] myWhatIfConfig;
	/**
	 * True only when built from a complete XML node or from a row of more than two columns.
	 */
	private boolean amComplete;

	private static final int NUM_LOBS=1;

	public static final String XML_ELEMENT_NAME = "whatifscenario";
	public static final String RECORD_TYPE="WhatIfScenarios";
	public static final String DATABASE_TABLE="WhatIfScenarios";
	/**
	 * Returns the stored modificationTime, which insert compares with this object's own to decide
	 * whether to update.
	 */
	static final String EXISTS_SQL = "SELECT modificationTime FROM "+DATABASE_TABLE+" WHERE whatIfId = ?";
	/**
	 * The parameter order of both statements matches getDBParams, with whatIfId last so it fills
	 * the WHERE placeholder of the update.
	 */
	static final String INSERT_SQL = "INSERT INTO " + DATABASE_TABLE + " (description, creationTaskRunId, creationTime, whatIfConfig, localAvailableTime, visible, persistent, expiryTime, name, pendingDeletion, modificationTime, whatIfId)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
	static final String UPDATE_SQL = "UPDATE " + DATABASE_TABLE + " SET " +
		"description=?, creationTaskRunId=?, creationTime=?, whatIfConfig=?, localAvailableTime=?,  visible=?, persistent=?,  expiryTime=?, name=?, pendingDeletion=?, modificationTime=? " +
			" WHERE whatIfId = ?";

	WhatIfScenario(Node theNode, boolean isComplete) throws MCException
		{
		if(!theNode.getNodeName().equals(XML_ELEMENT_NAME))
			{
			throw new MCInvalidRequestException("ErrorInvalidMessage","WhatIfScenario cannot initialise metadata. Invalid Metadata tag passed: "+theNode.getNodeName());
			}
		NamedNodeMap theAttribs = theNode.getAttributes();
		amComplete = isComplete;
		try
			{
			// whatifid and modificationtime are required; a missing one makes getNamedItem return
			// null, and the resulting exception, like a bad number or time, is caught below and
			// rethrown as an invalid request.
			myWhatIfId = theAttribs.getNamedItem("whatifid").getNodeValue();
			myLastModification = StringUtils.parseTime(theAttribs.getNamedItem("modificationtime").getNodeValue());
			if (amComplete)
				{
				// creationtime, visible and persistent are required for a complete scenario; the
				// remaining attributes are optional and become null when absent.
				myCreationTime = StringUtils.parseTime(theAttribs.getNamedItem("creationtime").getNodeValue());
				amVisible = new Integer(theAttribs.getNamedItem("visible").getNodeValue());
				amPersistent = new Integer(theAttribs.getNamedItem("persistent").getNodeValue());

				if (theAttribs.getNamedItem("description") == null)
					{
					myDescription = null;
					}
				else
					{
					myDescription = theAttribs.getNamedItem("description").getNodeValue();
					}

				if (theAttribs.getNamedItem("creationtaskrunid") == null)
					{
					myCreationTaskRunId = null;
					}
				else
					{
					myCreationTaskRunId = theAttribs.getNamedItem("creationtaskrunid").getNodeValue();
					}

				if (theAttribs.getNamedItem("expirytime") == null)
					{
					myExpiryTime = null;
					}
				else
					{
					myExpiryTime = StringUtils.parseTime(theAttribs.getNamedItem("expirytime").getNodeValue());
					}

				if(theAttribs.getNamedItem("name")==null)
					{
					myName=null;
					}
				else
					{
					myName=theAttribs.getNamedItem("name").getNodeValue();
					}

				// An absent pendingdeletion means 0, matching addMetaData, which omits the
				// attribute when the value is 0.
				if (theAttribs.getNamedItem("pendingdeletion") == null)
					{
					pendingDeletion = 0;
					}
				else
					{
					pendingDeletion = new Integer(theAttribs.getNamedItem("pendingdeletion").getNodeValue());
					}
				}
			}
		catch (Exception e)
			{
			throw new MCInvalidRequestException("ErrorInvalidMessage","Unable to read metadata info",e);
			}
		}

	WhatIfScenario(Object[] theData) throws MCException
		{
		// Rows from the list query have two columns and rows from the full query have eleven, so
		// the length alone tells them apart.
		amComplete = (theData.length > 2);
		myWhatIfId=(String)theData[0];
		myLastModification = (Date)theData[1];
		if (amComplete)
			{
			amVisible = (Integer) theData[5];
			amPersistent = (Integer) theData[6];
			myCreationTime = (Date) theData[8];
			pendingDeletion = (Integer) theData[10];
			// Nullable columns arrive as SqlNull markers rather than Java null and are converted
			// here; visible, persistent, creationTime and pendingDeletion are cast directly.
			if (theData[2] instanceof DatabaseConnection.SqlNull)
				{
				myDescription = null;
				}
			else
				{
				myDescription = (String) theData[2];
				}
			if (theData[3] instanceof DatabaseConnection.SqlNull)
				{
				myCreationTaskRunId = null;
				}
			else
				{
				myCreationTaskRunId = (String) theData[3];
				}
			if (theData[4] instanceof DatabaseConnection.SqlNull)
				{
				myWhatIfConfig=null;
				}
			else
				{
				myWhatIfConfig=(char[])theData[4];
				}

			if (theData[7] instanceof DatabaseConnection.SqlNull)
				{
				myExpiryTime= null;
				}
			else
				{
				myExpiryTime= (Date) theData[7];
				}
			if(theData[9]instanceof DatabaseConnection.SqlNull)
				{
				myName=null;
				}
			else
				{
				myName=(String)theData[9];
				}
			}
		}

	/**
	 * Insert the given data into the database, or update the existing row if it is older or overwriting is requested.
	 * @throws MCException
	 */
	public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
		{
		// Only complete objects carry every column the insert and update statements need.
		if (!amComplete) throw new MCInvalidRequestException("ErrorInvalidMessage","Attempting to insert incomplete WhatIfScenario entry into the database");
		theConn.beginTransaction();
		try
			{
			// The lookup, write and commit share one transaction; endTransaction in the finally
			// block ends it even when a statement throws and commit is skipped.
			Object[] anExisting = theConn.executeQueryOneRow(EXISTS_SQL, new Object[]{myWhatIfId});
			if (anExisting == null)
				{
				theConn.executeStatement(INSERT_SQL, getDBParams());
				}
			else
				{
				// An existing row is overwritten only on request or when this copy is strictly
				// newer; equal times, for example both at 10:00, leave the row unchanged.
				if (isOverwriteNewer || myLastModification.after((Date) anExisting[0]))
					{
					theConn.executeStatement(UPDATE_SQL, getDBParams());
					}
				}
			theConn.commit();
			}
		finally
			{
			theConn.endTransaction();
			}
		}

	public Object[] getDBParams()
		{
		// Nulls are replaced by typed null markers for string, CLOB and date columns, a null
		// pendingDeletion is sent as 0, and localAvailableTime is set to the current time on each
		// call.
		return new Object[]{
				myDescription==null?DatabaseConnection.NULL_STRING:myDescription,
				myCreationTaskRunId==null?DatabaseConnection.NULL_STRING:myCreationTaskRunId,
				myCreationTime,
				myWhatIfConfig==null?DatabaseConnection.NULL_CLOB:myWhatIfConfig,
				new Date(),
				amVisible,
				amPersistent,
				myExpiryTime==null? DatabaseConnection.NULL_DATE:myExpiryTime,
				myName==null?DatabaseConnection.NULL_STRING:myName,
				pendingDeletion==null?Integer.valueOf(0):pendingDeletion,
				myLastModification,
				myWhatIfId
			};
		}

	protected void addMetaData(Node theRoot) throws MCException
		{
		try
			{
			// Required values are always written and optional ones only when set, so parsing the
			// element back with the XML constructor restores the same metadata.
			Element aWhatIf = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
			aWhatIf.setAttribute("whatifid", myWhatIfId);
			aWhatIf.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
			aWhatIf.setAttribute("visible", String.valueOf(amVisible));
			aWhatIf.setAttribute("persistent",String.valueOf(amPersistent));
			aWhatIf.setAttribute("modificationtime", StringUtils.formatTime(myLastModification));
			if (myCreationTaskRunId != null)
				{
				aWhatIf.setAttribute("creationtaskrunid", myCreationTaskRunId);
				}
			if (myExpiryTime != null)
				{
				aWhatIf.setAttribute("expirytime", StringUtils.formatTime(myExpiryTime));
				}
			if (myDescription != null)
				{
				aWhatIf.setAttribute("description", myDescription);
				}

			if (myName !=null)
				{
				aWhatIf.setAttribute("name", myName);
				}
			// pendingdeletion is written only when non-zero, since the XML constructor treats its
			// absence as 0.
			if(pendingDeletion.intValue()!=0)
				{
				aWhatIf.setAttribute("pendingdeletion", String.valueOf(pendingDeletion));
				}
			theRoot.appendChild(aWhatIf);
			}
		catch (Exception e)
			{
			throw new MCUnavailableException("Unable to obtain WhatIfScenario metadata", e);
			}
		}

	protected void addListData(Node theRoot) throws MCException
		{
		try
			{
			// A list element carries just the two attributes the XML constructor reads for an
			// incomplete scenario.
			Element aWhatIf = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
			aWhatIf.setAttribute("whatifid", myWhatIfId);
			aWhatIf.setAttribute("modificationtime", StringUtils.formatTime(myLastModification));
			theRoot.appendChild(aWhatIf);
			}
		catch (Exception e)
			{
			throw new MCUnavailableException("Unable to obtain WhatIfScenario metadata", e);
			}
		}

	protected Object getLobData(int theBlobIndex) throws MCException
		{
		// The index is not consulted because there is only one LOB, the configuration.
		if(!amComplete)
			{
			throw new MCInvalidRequestException("ErrorInvalidMessage","Request for BLOB data from incomplete object");
			}
		return myWhatIfConfig;
		}

	protected int getNumLobs()
		{
		return NUM_LOBS;
		}

	public int getLobSize()
		{
		// Size is counted in characters; a scenario without configuration reports 0.
		return myWhatIfConfig==null?0:myWhatIfConfig.length;
		}

	public boolean isComplete()
		{
		return amComplete;
		}

	public Date getLastModification() throws MCException
		{
		return myLastModification;
		}

	public Object[] getPrimaryKey() throws MCException
		{
		// The key is the single whatIfId column, matching the one-entry key map of the
		// manipulator.
		return new String[]{myWhatIfId};
		}

	public void setExpiryTime(Date theExpiryTime) throws MCException
		{
		myExpiryTime = theExpiryTime;
		}

	public void setTaskRunId(String theTaskRunId)
		{
		myCreationTaskRunId = theTaskRunId;
		}

	public String getTaskRunId()
		{
		return myCreationTaskRunId;
		}

	public String getDBTableName()
		{
		return DATABASE_TABLE;
		}

	/**
	 * What-if scenarios carry no system activity information.
	 * @return always null
	 * @throws nl.ixvodex.fews.master.common.root.MCException
	 */
	public Object[] getSystemActivityInformation() throws MCException
		{
		return null;
		}

	public void setLobData(Object theData)
		{
		// Accepts null to clear the configuration, or a char array, the same type the row
		// constructor reads; anything else is rejected.
		if(theData==null)
			{
			myWhatIfConfig=null;
			}
		else if(theData instanceof char[])
			{
			myWhatIfConfig=(char[])theData;
			}
		else
			{
			throw new IllegalArgumentException("Wrong type passed to setLobData method");
			}
		}
	}
