/*
 * Fetches and stores task run records for archiving. Keys become an XML selection document of
 * record type TaskRuns, which the TaskRunManipulater runs against the database. Records to store
 * get their task run ids mapped to unique ids when a DataIdMap is given, and then go to a single
 * batch insert. The constructor sets up the DocumentBuilder and the manipulater shared by every
 * call.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.TaskRun;
import nl.ixvodex.fews.master.data.forecastdata.TaskRunManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Task Runs data for archiving
 */
public class TaskRunsData implements ArchiveData {
	private DocumentBuilder documentBuilder;
	private TaskRunManipulater taskRunManipulater;

	/**
	 * A ParserConfigurationException from the XML factory is rethrown as
	 * ForecastArchiverException.
	 */
	public TaskRunsData() throws ForecastArchiverException {
		try {
			documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			taskRunManipulater = new TaskRunManipulater();
		} catch (ParserConfigurationException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	/**
	 * Each key must be a String[], and only its first element is used as the task run id. Extra
	 * elements are ignored, and null or empty keys are skipped.
	 */
	@Override
	public SynchData[] getData(Collection keys, DatabaseConnection connection) throws ForecastArchiverException {
		if (keys == null) throw new NullPointerException("Argument 'keys' missing");
		if (connection == null) throw new NullPointerException("Argument 'connection' missing");
		Document newDoc = documentBuilder.newDocument();
		Node root = newDoc.createElement("dataselect");
		newDoc.appendChild(root);
		//
		// Generate XML document
		//
		Element recType = newDoc.createElement("recordtype");
		recType.setAttribute("type", "TaskRuns");
		root.appendChild(recType);
		Object[] objectKeys = keys.toArray();
		for (int i = 0; i < objectKeys.length; i++) {
			String[] stringKeys = (String[]) objectKeys[i];
			Element aPK = newDoc.createElement("primarykey");
			if (stringKeys == null || stringKeys.length == 0) continue;
			aPK.setAttribute("taskrunid", stringKeys[0]);
			root.appendChild(aPK);
		}
		try {
			List theData = taskRunManipulater.getFromDatabase(newDoc, connection).getAllResults();
			// The TaskRun[] argument makes the cast hold; an MCException is rethrown as
			// ForecastArchiverException.
			return (TaskRun[]) theData.toArray(new TaskRun[theData.size()]);
		} catch (MCException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	@Override
	public List<ProblemRecord> insertData(SynchData[] synchData, DatabaseConnection connection, DataIdMap dataIdMap) throws ForecastArchiverException {
		if (synchData == null) throw new NullPointerException("Argument 'synchData' missing");
		if (connection == null) throw new NullPointerException("Argument 'connection' missing");
		List<ProblemRecord> problemRecords = new ArrayList<ProblemRecord>();
		List theData = new ArrayList(synchData.length);

		for (int i = 0; i < synchData.length; i++) {
			// translate ids using the data id map
			if (dataIdMap != null) {
				// Task Run Id
				String taskRunId = synchData[i].getTaskRunId();
				String uniqueId = dataIdMap.getUniqueId(taskRunId);
				if (uniqueId != null) synchData[i].setTaskRunId(uniqueId);
			}
			theData.add(synchData[i]);
		}
		try {
			taskRunManipulater.insertMultiple(theData, connection, false, problemRecords, true);
			return problemRecords;
		} catch (MCException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	/**
	 * Delegates with a null map, so task run ids are stored as given.
	 */
	@Override
	public List<ProblemRecord> insertData(SynchData[] synchData, DatabaseConnection connection) throws ForecastArchiverException {
		return insertData(synchData, connection, null);
	}
}
