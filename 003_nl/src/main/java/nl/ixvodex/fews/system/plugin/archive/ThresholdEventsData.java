/*
 * Reads and writes threshold event records for archiving. getData builds a DOM selection document
 * with a recordtype element and one primarykey element per key. It passes that document to
 * ThresholdEventManipulater, which returns the matching ThresholdEvent records. insertData
 * optionally maps task run ids to unique ids and inserts all records in one call, returning the
 * collected problem records. MCException from the manipulater is rethrown as
 * ForecastArchiverException.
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
import nl.ixvodex.fews.master.data.forecastdata.ThresholdEvent;
import nl.ixvodex.fews.master.data.forecastdata.ThresholdEventManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ThresholdEventsData implements ArchiveData {
    /**
     * Created once per instance and reused by every getData call for a new document.
     */
    private DocumentBuilder documentBuilder;
    private ThresholdEventManipulater myThresholdEventsManipulater;

    public ThresholdEventsData() throws ForecastArchiverException {
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            myThresholdEventsManipulater = new ThresholdEventManipulater();
        } catch (ParserConfigurationException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    @Override
    public SynchData[] getData(Collection keys, DatabaseConnection connection) throws ForecastArchiverException {
        if (keys == null) throw new NullPointerException("Argument 'keys' missing");
        if (connection == null) throw new NullPointerException("Argument 'connection' missing");
        Document newDoc = documentBuilder.newDocument();
        Node root = newDoc.createElement("dataselect");
        newDoc.appendChild(root);
        Element recType = newDoc.createElement("recordtype");
        recType.setAttribute("type", "ThresholdEvents");
        root.appendChild(recType);
        // Each key must be a String[]{taskRunId, eventEntryId}, as ThresholdEventsArchiver
        // collects them. A null array or one of another length is skipped silently, and an element
        // of any other type causes a ClassCastException.
        Object[] objectKeys = keys.toArray();
        for (int i = 0; i < objectKeys.length; i++) {
            String[] stringKeys = (String[])(String[]) objectKeys[i];
            Element aPK = newDoc.createElement("primarykey");
            if (stringKeys != null && stringKeys.length == 2) {
                aPK.setAttribute("taskrunid", stringKeys[0]);
                aPK.setAttribute("evententryid", stringKeys[1]);
                // Primary keys are appended to the root as siblings of recordtype, not nested
                // inside it.
                root.appendChild(aPK);
            }
        }
        try {
            List theData = myThresholdEventsManipulater.getFromDatabase(newDoc, connection).getAllResults();
            // The target array is typed ThresholdEvent[], so every result must be a ThresholdEvent
            // before the cast to SynchData[].
            return (SynchData[]) theData.toArray(new ThresholdEvent[theData.size()]);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    @Override
    public List<ProblemRecord> insertData(SynchData[] synchData, DatabaseConnection connection, DataIdMap dataIdMap)
            throws ForecastArchiverException {
        if (synchData == null) throw new NullPointerException("Argument 'synchData' missing");
        if (connection == null) throw new NullPointerException("Argument 'connection' missing");

        List<ProblemRecord> problemRecords = new ArrayList<ProblemRecord>();
        // replace SynchData TaskRunIds with the unique ids from the data id map, when available
        List theData = new ArrayList(synchData.length);
        for (int i = 0; i < synchData.length; i++) {
            // Ids with no entry in the map stay unchanged. The caller's SynchData objects are
            // modified in place.
            if (dataIdMap != null) {
                String taskRunId = synchData[i].getTaskRunId();
                String uniqueId = dataIdMap.getUniqueId(taskRunId);
                if (uniqueId != null) synchData[i].setTaskRunId(uniqueId);
            }
            theData.add(synchData[i]);
        }
        try {
            myThresholdEventsManipulater.insertMultiple(theData, connection, false, problemRecords, true);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
        return problemRecords;
    }

    @Override
    public List<ProblemRecord> insertData(SynchData[] synchData, DatabaseConnection connection) throws ForecastArchiverException {
        // Inserts with the task run ids exactly as given, with no id mapping.
        return insertData(synchData, connection, null);
    }
}
