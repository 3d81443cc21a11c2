/*
 * Represents one row of the PiClientDataSets table, keyed by dataset id plus client id, and
 * converts it between XML elements, database result rows and SQL parameter arrays. A complete
 * object holds every column, and an incomplete one holds only the key and modification time, which
 * is what list queries and list XML carry. Incomplete objects refuse database writes and payload
 * access. The XML constructor reads the same attribute names that addMetaData and addListData
 * write, but the byte payload never travels in the XML and has to be supplied through setLobData.
 * insert uses the modification time to choose between insert, update or leaving the stored row
 * alone, all within one transaction.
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

public class PiClientDataSet extends SynchData
{
	private static final long serialVersionUID = -2991361861180659405L;
	public static final String XML_ELEMENT_NAME="piclientdataset";
	private static final int PK_INDEX=0;
	/**
	 * Used as a length threshold: a database row with more than three entries is treated as
	 * complete.
	 */
	private static final int IDENT_INDEX=3;
	public static final String RECORD_TYPE="PiClientDataSets";
	public static final String DATABASE_TABLE = "PiClientDataSets";
	private static final int NUM_LOBS=1;
	private boolean amComplete;
	private String dataSetId;
	private String clientId;
	private Date modificationTime;
	private String nodeId;
	private String description;
	private Integer amVisible;
	private Date creationTime;
	/**
	 * Only the row constructor and setLobData set this; the XML constructor leaves it null.
	 */
	private byte[] dataSet; // for blob
	
	public PiClientDataSet(Node metadata, boolean isComplete) throws MCException
	{
		// Rejects any element other than piclientdataset before any attribute is read.
		if (! metadata.getNodeName().equals(XML_ELEMENT_NAME))
			throw new MCInvalidRequestException("ErrorInvalidMessage",
			    "Attempting to create PiClientDataSet with wrong XML node. Got "+metadata.getNodeName());
		amComplete=isComplete;
		NamedNodeMap data=metadata.getAttributes();
		try
		{
			// A missing attribute makes getNamedItem return null, so getNodeValue throws; that
			// exception, like a bad time or integer, is rewrapped as MCInvalidRequestException
			// below.
			dataSetId=data.getNamedItem("datasetid").getNodeValue();
			clientId=data.getNamedItem("clientid").getNodeValue();
			modificationTime=StringUtils.parseTime(data.getNamedItem("modificationtime").getNodeValue());
			// Incomplete XML carries only the three list attributes, so the remaining fields stay
			// null.
			if (amComplete)
			{
				nodeId=data.getNamedItem("nodeid").getNodeValue();
				description=data.getNamedItem("description").getNodeValue();
				// The visible attribute must be an integer string; anything else throws
				// NumberFormatException, which is caught below.
				amVisible=new Integer((data.getNamedItem("visible").getNodeValue()));
				creationTime=StringUtils.parseTime(data.getNamedItem("creationtime").getNodeValue());
			}
		}
		catch (Exception e)
		{
			throw new MCInvalidRequestException("ErrorInvalidMessage",
			    "Error parsing PiClientDataSet XML metadata",e);
		}
	}

	public PiClientDataSet(Object[] theData)
	{
		// The indices follow the column order of the manipulater's full select. For example, a
		// 3-column list row gives an incomplete object, while an 8-column full row sets all fields
		// including the payload.
		amComplete=theData.length>IDENT_INDEX;
		dataSetId=(String)theData[0];
		clientId=(String)theData[1];
		modificationTime=(Date)theData[2];
		if (amComplete)
		{
			nodeId=(String)theData[3];
			description=(String)theData[4];
			amVisible=(Integer)theData[5];
			dataSet=(byte[])theData[6];
			creationTime=(Date)theData[7];			
		}		
	}
	
	protected void addListData(Node theRoot) throws MCException
	{
		try
		{
			Element piClientDataSetElement=theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
			piClientDataSetElement.setAttribute("datasetid",dataSetId);
			piClientDataSetElement.setAttribute("clientid",clientId);
			piClientDataSetElement.setAttribute("modificationtime",StringUtils.formatTime(modificationTime));
			theRoot.appendChild(piClientDataSetElement);		    
		}
		catch (Exception e)
		{
			throw new MCUnavailableException("Unable to obtain PiClientDataSet metadata",e);
		}		
	}

	/**
	 * Expects a complete object: a null amVisible throws here and is reported as
	 * MCUnavailableException.
	 */
	protected void addMetaData(Node theRoot) throws MCException
	{
		try
		{
			Element piClientDataSetElement=theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
			piClientDataSetElement.setAttribute("datasetid",dataSetId);
			piClientDataSetElement.setAttribute("clientid",clientId);
			piClientDataSetElement.setAttribute("modificationtime",StringUtils.formatTime(modificationTime));
			piClientDataSetElement.setAttribute("nodeid",nodeId);
			piClientDataSetElement.setAttribute("description",description);
			piClientDataSetElement.setAttribute("visible",String.valueOf(amVisible.intValue()));
			piClientDataSetElement.setAttribute("creationtime",StringUtils.formatTime(creationTime));			
			theRoot.appendChild(piClientDataSetElement);		    
		}
		catch (Exception e)
		{
			throw new MCUnavailableException("Unable to obtain PiClientDataSet metadata",e);
		}		
	}

	protected Object[] getDBParams()
	{
		// The order must match the placeholders of INSERT_SQL and UPDATE_SQL: seven column values,
		// then dataSetId and clientId for the key. The fresh Date fills localAvailableTime.
		return new Object[]{modificationTime,nodeId,description,amVisible,dataSet,creationTime, new Date(),dataSetId, clientId};
	}

	public Date getLastModification() throws MCException
	{
		return modificationTime;
	}

	/**
	 * The index is ignored because there is only one LOB.
	 */
	protected Object getLobData(int theLobIndex) throws MCException
	{
		if (!amComplete) throw new MCInvalidRequestException("ErrorInvalidMessage",
			"Request for BLOB data from incomplete PiClientDataSet object");
		return dataSet;
	}

	public int getLobSize()
	{
		return dataSet==null?0:dataSet.length;
	}

	protected int getNumLobs()
	{
		return NUM_LOBS;
	}

	public Object[] getPrimaryKey() throws MCException
	{
		return new Object[]{dataSetId,clientId};
	}

	public Object[] getSystemActivityInformation() throws MCException
	{
		return null;
	}

	public String getTaskRunId()
	{
		return null;
	}

	public String getDBTableName()
	{
		return DATABASE_TABLE;
	}
	/**
	 * Returns the stored modification time so that insert can compare it with this object's time.
	 */
	static final String EXISTS_SQL="SELECT modificationTime FROM PiClientDataSets WHERE dataSetId = ? AND clientId = ?";
	static final String INSERT_SQL="INSERT INTO PiClientDataSets (modificationTime, nodeId, description, visible, dataSet, creationTime,  localAvailableTime, dataSetId, clientId)  VALUES(?,?,?,?,?,?,?,?,?) ";
	static final String UPDATE_SQL="UPDATE PiClientDataSets SET modificationTime = ?, nodeId = ?, description = ?, visible = ?,  dataSet = ?, creationTime = ?, localAvailableTime = ? WHERE dataSetId = ? AND clientId = ?";

	public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
	{
		// Incomplete objects lack nodeId, description and other columns, so they are never
		// written.
		if (!amComplete) 
			throw new MCInvalidRequestException("ErrorInvalidMessage",
				"Attempting to write PiClientDataSet to database from an incomplete PiClientDataSet object");
		theConn.beginTransaction();
		try
		{
			Object [] existingRecord=theConn.executeQueryOneRow(EXISTS_SQL,
					new Object[]{dataSetId, clientId});
			// Example: stored 10:00, incoming 11:00 leads to an update. An incoming 10:00 is not
			// after the stored time, so the row is left unchanged unless isOverwriteNewer is set.
			if (existingRecord==null)
				theConn.executeStatement(INSERT_SQL,getDBParams());
			else if (modificationTime.after((Date) existingRecord[0]) || (isOverwriteNewer))
				theConn.executeStatement(UPDATE_SQL,getDBParams());
			// Commit is reached only when the statements succeed; endTransaction in finally runs
			// on both paths.
			theConn.commit();
		}
		finally
		{
			theConn.endTransaction();
		}
	}

	public boolean isComplete()
	{
		return amComplete;
	}

	/**
	 * Expiry is not stored for this record type, so the call has no effect.
	 */
	public void setExpiryTime(Date theExpiryTime) throws MCException
	{
	}

	public void setLobData(Object theData)
	{
		if (theData==null)
			dataSet=null;
		else if (theData instanceof byte[])
		    dataSet=(byte[])theData;
		else throw new IllegalArgumentException("Wrong type passed to setLobData method");
	}

	public void setTaskRunId(String theTaskRunId)
	{
	}
}
