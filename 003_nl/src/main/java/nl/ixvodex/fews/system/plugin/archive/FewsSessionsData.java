/*
 * Moves FEWS session records between the database and archive form. getData turns a collection of
 * task-run keys into a "dataselect" XML query document and lets FewsSessionManipulater fetch the
 * matching FewsSession rows. insertData writes archived records back, optionally remapping their
 * task run ids first. The DocumentBuilder and manipulator are created once per instance and reused
 * across calls.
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
import nl.ixvodex.fews.master.data.forecastdata.FewsSession;
import nl.ixvodex.fews.master.data.forecastdata.FewsSessionManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FewsSessionsData implements ArchiveData {

	private DocumentBuilder documentBuilder;
	private FewsSessionManipulater fewsSessionManipulater;

	public FewsSessionsData()
			throws ForecastArchiverException {

		try {
			documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			fewsSessionManipulater = new FewsSessionManipulater();
		} catch (ParserConfigurationException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	public SynchData[] getData(final Collection keys, final DatabaseConnection connection)
			throws ForecastArchiverException {

		// Both arguments are mandatory. An empty key collection still builds a query, just with no
		// primary keys.
		if (keys == null) throw new NullPointerException("Argument 'keys' missing");
		if (connection == null) throw new NullPointerException("Argument 'connection' missing");

		final Document newDoc = documentBuilder.newDocument();
		final Node root = newDoc.createElement("dataselect");
		newDoc.appendChild(root);
		final Element recType = newDoc.createElement("recordtype");
		recType.setAttribute("type", "FewsSessions");
		root.appendChild(recType);
		// Each key must be a String[]. A null or empty array is skipped, and only the first
		// element is used as taskrunid.
		final Object[] objectKeys = keys.toArray();
		for (int i = 0; i < objectKeys.length; i++) {
			// For example, keys {"run1"} and {"run2"} yield two primarykey elements with taskrunid
			// run1 and run2 under the dataselect root, next to the recordtype element.
			final String[] stringKeys = (String[]) objectKeys[i];
			final Element aPK = newDoc.createElement("primarykey");
			if (stringKeys == null || stringKeys.length == 0) continue;
			aPK.setAttribute("taskrunid", stringKeys[0]); //assumption: number of keys is 1.
			root.appendChild(aPK);
		}
		try {
			final List theData = fewsSessionManipulater.getFromDatabase(newDoc, connection).getAllResults();
			// The result list is copied into a FewsSession array, so an element of any other type
			// makes the copy fail with ArrayStoreException.
			return (FewsSession[]) theData.toArray(new FewsSession[theData.size()]);
		} catch (MCException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	public List<ProblemRecord> insertData(final SynchData[] synchData, final DatabaseConnection connection, final DataIdMap dataIdMap)
			throws ForecastArchiverException {

		if (synchData == null) throw new NullPointerException("Argument 'synchData' missing");
		if (connection == null) throw new NullPointerException("Argument 'connection' missing");
		final List<ProblemRecord> problemRecords = new ArrayList<ProblemRecord>();
		final List theData = new ArrayList(synchData.length);
		for (int i = 0; i < synchData.length; i++) {
			// Records are changed in place: when the map knows a task run id, the caller's
			// SynchData object carries the unique id afterwards. Ids the map does not know stay
			// unchanged.
			if (dataIdMap != null) { //replace the taskRunId by a unique id
				final String taskRunId = synchData[i].getTaskRunId();
				final String uniqueId = dataIdMap.getUniqueId(taskRunId);
				if (uniqueId != null) {
					synchData[i].setTaskRunId(uniqueId);
				}
			}
			theData.add(synchData[i]);
		}
		try {
			// problemRecords is passed to the manipulator and returned to the caller; only an
			// MCException aborts the insert.
			fewsSessionManipulater.insertMultiple(theData, connection, false, problemRecords, true);
		} catch (MCException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
		return problemRecords;
	}

	/**
	 * Variant without id remapping, for when the archived task run ids can be kept as they are.
	 */
	public List<ProblemRecord> insertData(final SynchData[] synchData, final DatabaseConnection connection)
			throws ForecastArchiverException {

		return insertData(synchData, connection, null); //replacing of ids is not needed.
	}
}
