/*
 * Moves task run records between the archive and a database. getData turns a set of keys into an
 * XML selection document of task run ids and reads matching TaskRun records through
 * TaskRunManipulater. insertData can remap each record's task run id through a DataIdMap, then
 * inserts the batch in non-overwrite mode. Both methods share the builder and manipulater made in
 * the constructor.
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
import nl.ixvodex.fews.master.data.forecastdata.TaskRun;
import nl.ixvodex.fews.master.data.forecastdata.TaskRunManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation of ArchiveData for Task Run data.
 */
public class TaskRunsData implements ArchiveData {

	/**
	 * Reused by every getData call on this instance to create a new selection document.
	 */
	private DocumentBuilder documentBuilder;
    private TaskRunManipulater taskRunManipulater;

    public TaskRunsData() throws ForecastArchiverException {
        try {
        	documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            this.taskRunManipulater = new TaskRunManipulater();
        } catch (ParserConfigurationException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * Keys must be String[] or null. Only the first element of a non-empty key is used as the task
     * run id, and null or empty keys are skipped. A key of another type fails the cast with
     * ClassCastException.
     */
    @Override
    public SynchData[] getData(Set keys,DatabaseConnection connection) throws ForecastArchiverException {
        if (keys == null) throw new NullPointerException("Argument 'keys' missing");
        if (connection == null) throw new NullPointerException("Argument 'connection' missing");

        Document newDoc = documentBuilder.newDocument();

        Node root = newDoc.createElement("dataselect");
        newDoc.appendChild(root);

        Element recType = newDoc.createElement("recordtype");
        recType.setAttribute("type", "TaskRuns");
        root.appendChild(recType);

        Object[] objectKeys = keys.toArray();
        for (int i = 0; i < objectKeys.length; i++) {
            String [] stringKeys = (String[])objectKeys[i];
            Element aPK = newDoc.createElement("primarykey");
            // Any non-empty key is accepted, so extra elements are ignored; for example, a key of
            // A and B selects task run A.
            if (stringKeys != null && stringKeys.length != 0) {
                aPK.setAttribute("taskrunid",stringKeys[0]);
                root.appendChild(aPK);
            }
        }

        try {
            List theData = this.taskRunManipulater.getFromDatabase(newDoc,connection).getAllResults();
            // The copy requires every result to be a TaskRun; a database error is wrapped in
            // ForecastArchiverException.
            return (TaskRun[]) theData.toArray(new TaskRun[theData.size()]);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(),e);
        }
    }

    /**
     * Delegates with a null DataIdMap, so every task run id is kept as received.
     */
    @Override
    public List insertData(SynchData[] synchData, DatabaseConnection connection) throws ForecastArchiverException {
        return insertData(synchData,connection,null);
    }

    /**
     * Records keep their input order. When dataIdMap maps a record's task run id, the record
     * itself is changed to carry the unique id; unmapped ids stay as they are.
     */
    @Override
    public List insertData(SynchData[] synchData, DatabaseConnection connection, DataIdMap dataIdMap) throws ForecastArchiverException {
        if (synchData == null) throw new NullPointerException("Argument 'synchData' missing");
        if (connection == null) throw new NullPointerException("Argument 'connection' missing");

        List problemRecords = new ArrayList();
        List theData = new ArrayList(synchData.length);
        for (int i = 0; i < synchData.length; i++) {
            if (dataIdMap!=null) {
                String taskRunId = synchData[i].getTaskRunId();
                String uniqueId = dataIdMap.getUniqueId(taskRunId);
                if (uniqueId !=null) {
                    synchData[i].setTaskRunId(uniqueId);
                }
            }
            theData.add(synchData[i]);
        }
        try {
            // Always insert in non-overwrite mode.
            this.taskRunManipulater.insertMultiple(theData,connection,false,problemRecords,true);
            // problemRecords is filled only by insertMultiple and handed back unchanged by this
            // method.
            return problemRecords;
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(),e);
        }
    }
}
