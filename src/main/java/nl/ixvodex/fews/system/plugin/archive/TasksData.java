/*
 * Moves task records between the archive and a database. getData turns a set of task id keys into
 * an XML selection document and reads matching Task records through TaskManipulater. insertData
 * passes the records straight to TaskManipulater for a non-overwrite insert. Both methods rely on
 * the builder and manipulater created in the constructor.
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
import nl.ixvodex.fews.master.data.forecastdata.Task;
import nl.ixvodex.fews.master.data.forecastdata.TaskManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Implementation of ArchiveData for Task data.
 */
public class TasksData implements ArchiveData {

    /**
     * Reused by every getData call on this instance to create a fresh selection document.
     */
    private DocumentBuilder documentBuilder;
    private TaskManipulater tasksManipulater;

    public TasksData() throws ForecastArchiverException {
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            this.tasksManipulater = new TaskManipulater();
        } catch (ParserConfigurationException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * Keys must be String[] or null. The first element of each non-empty key is used as the task
     * id, and extra elements are ignored. A key of another type fails the cast with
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
        recType.setAttribute("type", "Tasks");
        root.appendChild(recType);

        Object[] objectKeys = keys.toArray();
        for (int i = 0; i < objectKeys.length; i++) {
            String [] stringKeys = (String[])objectKeys[i];
            Element aPK = newDoc.createElement("primarykey");
            // The selection filters on the taskid attribute, not on a task run id as the run data
            // classes do.
            if (stringKeys != null && stringKeys.length != 0) {
                aPK.setAttribute("taskid",stringKeys[0]);
                root.appendChild(aPK);
            }
        }

        try {
            List theData = this.tasksManipulater.getFromDatabase(newDoc,connection).getAllResults();
            // The copy requires every result to be a Task; a database error is wrapped in
            // ForecastArchiverException.
            return (Task[]) theData.toArray(new Task[theData.size()]);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(),e);
        }
    }

    /**
     * Passes a null DataIdMap, which the three-argument version does not use either way.
     */
    @Override
    public List insertData(SynchData[] synchData, DatabaseConnection connection) throws ForecastArchiverException {
        return insertData(synchData,connection,null);
    }

    /**
     * dataIdMap is never consulted, so records go in exactly as received and in the given order,
     * with no id remapping.
     */
    @Override
    public List insertData(SynchData[] synchData, DatabaseConnection connection, DataIdMap dataIdMap) throws ForecastArchiverException {
        if (synchData == null) throw new NullPointerException("Argument 'synchData' missing");
        if (connection == null) throw new NullPointerException("Argument 'connection' missing");

        List problemRecords = new ArrayList();
        List theData = new ArrayList(synchData.length);
        for (int i = 0; i < synchData.length; i++) {
            theData.add(synchData[i]);
        }
        try {
            // Always insert in non-overwrite mode.
            this.tasksManipulater.insertMultiple(theData,connection,false,problemRecords,true);
            // problemRecords is filled only by insertMultiple and returned as it left it.
            return problemRecords;
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(),e);
        }
    }
}
