/*
 * Plugs PiClientDataSet into the SynchDataManipulater framework. It supplies factories that build
 * records from XML or database rows, and it exposes the record's exists, insert and update SQL. It
 * also defines two selects: a full one that yields complete objects and a list one that yields
 * incomplete objects. Both selects go through runDatabaseQuery, which checks the request's record
 * type and then configures a DatabaseQuerier with the key-column-to-attribute mapping.
 */
package nl.ixvodex.fews.master.data.forecastdata;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.DatabaseQuerier;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class PiClientDataSetManipulater extends SynchDataManipulater
{
	public PiClientDataSetManipulater()
	{
		super(PiClientDataSet.RECORD_TYPE,true,PiClientDataSet.XML_ELEMENT_NAME,false);
	}

	protected SynchData constructFromDbQuery(Object[] theData) throws MCException
	{
		return new PiClientDataSet(theData);
	}

	protected SynchData constructFromXml(Node theData, boolean isComplete) throws MCException
	{
		return new PiClientDataSet(theData,isComplete);
	}

	protected String getExistsQuery()
	{
		return PiClientDataSet.EXISTS_SQL;
	}

	public SynchQuery getFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
	{
		// The column order must match the indices read by PiClientDataSet(Object[]), and its eight
		// columns make the objects complete.
		String sqlQuery="SELECT dataSetId, clientId, modificationTime, nodeId, description, visible,  dataSet, creationTime FROM "+
						PiClientDataSet.DATABASE_TABLE;
		return runDatabaseQuery(sqlQuery,theParams,theConn);
	}

	protected String getInsertQuery()
	{
		return PiClientDataSet.INSERT_SQL;
	}

	public SynchQuery getListFromDatabase(Document theParams, DatabaseConnection theConn) throws MCException
	{
		// Only three columns are selected, so the rows produce incomplete objects, because the
		// length is not above the threshold of three.
		String sqlQuery="SELECT dataSetId, clientId, modificationTime FROM "+
						PiClientDataSet.DATABASE_TABLE;
		return runDatabaseQuery(sqlQuery,theParams,theConn);
	}

	protected String getUpdateQuery()
	{
		return PiClientDataSet.UPDATE_SQL;
	}

	public boolean isMutable()
	{
		return true;
	}
	/**
	 * Both selects share this path; a request whose record type is not PiClientDataSets is
	 * rejected before any SQL runs.
	 */
	private SynchQuery runDatabaseQuery(String sqlQuery, Document params, DatabaseConnection dbConn) throws MCException
	{
		if (!checkRecordType(params,getRecordType())) throw new MCInvalidRequestException("ErrorInvalidMessage",
			"Search parameter has incorrect record type.");
		// Keys are table column names and values are the XML attribute names used for the same
		// fields in PiClientDataSet.
		Map pkSpecifier=new HashMap(2);
		pkSpecifier.put("dataSetId","datasetid");
		pkSpecifier.put("clientId","clientid");
		// Passes modificationTime as the first argument, where ReportManipulater passes null.
		DatabaseQuerier querier=new DatabaseQuerier("modificationTime",pkSpecifier,null,dbConn);
		// note no painful conversion guff here (no datetime columns in PK)
		querier.setQuery(sqlQuery,null,params,this);
		return querier.setupQuery(this);	    
	}

}
