/*
 * Moves FewsSession records between the database and an archive, working through one
 * FewsSessionManipulater. getData turns a set of task run keys into a small XML selection document
 * and asks the manipulator to query with it. insertData optionally rewrites each record's task run
 * id through a DataIdMap before handing the whole list to the manipulator for a bulk insert. The
 * DocumentBuilder and manipulator are built once in the constructor and reused by every call on
 * the instance.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.FewsSession;
import nl.ixvodex.fews.master.data.forecastdata.FewsSessionManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is for the export and import of fews session data into an archive.
 */
public class FewsSessionsData implements ArchiveData
{
	private DocumentBuilder documentBuilder;
	private FewsSessionManipulater fewsSessionManipulater;

	public FewsSessionsData() throws ForecastArchiverException
	{
		try {
			// reuse builder and manipulator objects
			documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			fewsSessionManipulater = new FewsSessionManipulater();
		} catch (ParserConfigurationException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}
	
	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.archive.ArchiveData#getData(java.util.Set, nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection)
	 */
	public SynchData[] getData(Set keys, DatabaseConnection connection)
			throws ForecastArchiverException {
		
		if (keys == null)
			  throw new NullPointerException("Argument 'keys' missing");
				
		if (connection == null)
			  throw new NullPointerException("Argument 'connection' missing");
		
		// create xml
		Document newDoc = documentBuilder.newDocument();
		// The resulting document is <dataselect><recordtype type="FewsSessions"/><primarykey
		// taskrunid="..."/>...</dataselect>, with one primarykey per usable key.
		Node root = newDoc.createElement("dataselect");
		newDoc.appendChild(root);

		Element recType = newDoc.createElement("recordtype");
		recType.setAttribute("type", "FewsSessions");
		root.appendChild(recType);

		Object[] objectKeys = keys.toArray();
		for (int i = 0; i<objectKeys.length; i++)
		{
			// Each key must be a String[], otherwise the cast throws ClassCastException; only
			// element 0 is used, so a key {"tr1", "x"} yields taskrunid="tr1", and a null or empty
			// array adds no element.
			String[] stringKeys = (String[])objectKeys[i];
			
			Element aPK = newDoc.createElement("primarykey");
			if (stringKeys != null && stringKeys.length != 0)
			{
				aPK.setAttribute("taskrunid", stringKeys[0]); 
				root.appendChild(aPK);
			}
		}

		// retrieve data from database
		List theData;
		try {
			theData = 
				fewsSessionManipulater.getFromDatabase(newDoc, connection).getAllResults();
			
			// The cast assumes every result is a FewsSession; the typed array avoids a second
			// allocation inside toArray.
			return (FewsSession[])theData.toArray(new FewsSession[theData.size()]);
		} catch (MCException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	/* (non-Javadoc)
	 * @see nl.ixvodex.fews.system.plugin.archive.ArchiveData#insertData(nl.ixvodex.fews.master.data.synchdata.SynchData[], nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection)
	 */
	public List insertData(SynchData[] synchData,
			DatabaseConnection connection) throws ForecastArchiverException {
		// Passes no id map, so task run ids are inserted exactly as read from the archive.
		return insertData(synchData, connection, null);
	}

	public List insertData(SynchData[] synchData,
			DatabaseConnection connection, DataIdMap dataIdMap) throws ForecastArchiverException
	{
		if (synchData == null)
			throw new NullPointerException("Argument 'synchData' missing");

		if (connection == null)
			throw new NullPointerException("Argument 'connection' missing");
		
		List problemRecords = new ArrayList();
		List theData = new ArrayList(synchData.length);
		for (int i = 0; i<synchData.length; i++)
		{
			// The records are changed in place: a task run id that the map knows is replaced by
			// its unique id, an unknown one is kept as it is.
			if (dataIdMap != null)
			{
				String taskRunId = synchData[i].getTaskRunId();
				String uniqueId = dataIdMap.getUniqueId(taskRunId);
				if (uniqueId != null)
					synchData[i].setTaskRunId(uniqueId);
			}
			theData.add(synchData[i]);
		}
		try
		{
			// The problemRecords list is handed to the manipulator and returned as is to the
			// caller.
			fewsSessionManipulater.insertMultiple(theData, connection, false, problemRecords, true);
		}
		catch(MCException e)
		{
			throw new ForecastArchiverException(e.getMessage(), e);
		}
		
		return problemRecords;
	}
}
