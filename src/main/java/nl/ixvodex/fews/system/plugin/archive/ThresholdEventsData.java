package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.ThresholdEvent;
import nl.ixvodex.fews.master.data.forecastdata.ThresholdEventManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 *   Class implements the ArchiveData interface for access to ThresholdEvents database table.
 *
 *   This is required to get and insert data for ThresholdEvents as SynchData
 *  for writing and reading a Zip Archive.
 */
public class ThresholdEventsData implements ArchiveData {

    /**
     * One DocumentBuilder is held per instance. DocumentBuilder is not thread-safe, so getData on
     * a single instance must not run concurrently.
     */
    private DocumentBuilder documentBuilder;
    private ThresholdEventManipulater myThresholdEventsManipulater;

    /**
     * Default Constructor
     *
     * @throws ForecastArchiverException if underlying objects cannot be created
     */
    public ThresholdEventsData() throws ForecastArchiverException {
        try {
            // used to create ThresholdEvents DOM structure for query via ThresholdEventManipulater
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            myThresholdEventsManipulater = new ThresholdEventManipulater();
        }
        catch (ParserConfigurationException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * Get data records from a FEWS data store
     *
     * @param keys       Set of String[] containing the ThresholdEvent primary keys.
     * @param connection data source
     * @return a SynchData array containing all the requested data
     */
    @Override
    public SynchData[] getData(Set keys, DatabaseConnection connection) throws ForecastArchiverException {
        if (keys == null) throw new NullPointerException("Argument 'keys' missing");
        if (connection == null) throw new NullPointerException("Argument 'connection' missing");

        // Build the query Document manually, root = <dataselect>
        Document newDoc = documentBuilder.newDocument();
        Node root = newDoc.createElement("dataselect");
        newDoc.appendChild(root);

        // create the <recordtype type=" ... "> node
        Element recType = newDoc.createElement("recordtype");
        recType.setAttribute("type", "ThresholdEvents");
        root.appendChild(recType);

        // parse the ThresholdEvents set of keys (String[]), create and add to document for querying
        Object[] objectKeys = keys.toArray();
        for (int i = 0; i < objectKeys.length; i++) {
            // Every element of keys must be a String[], otherwise this cast throws
            // ClassCastException.
            String[] stringKeys = (String[]) objectKeys[i];
            Element aPK = newDoc.createElement("primarykey");
            // Null keys, or keys without exactly two elements (task run id, event entry id), are
            // skipped silently and are not queried.
            if (stringKeys != null && stringKeys.length == 2) {
                aPK.setAttribute("taskrunid", stringKeys[0]);
                aPK.setAttribute("evententryid", stringKeys[1]);
                root.appendChild(aPK);
            }
        }

        // Now all keys put into DOM, perform query via MC
        try {
            List theData = myThresholdEventsManipulater.getFromDatabase(newDoc, connection).getAllResults();
            // toArray into a ThresholdEvent[] requires every result to be a ThresholdEvent. Any
            // other type raises ArrayStoreException.
            return (SynchData[]) (ThresholdEvent[]) theData.toArray(new ThresholdEvent[theData.size()]);
        }
        catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * Insert SynchData objects into the database
     *
     * @param synchData  array of SynchData objects to be inserted
     * @param connection data source to insert data into
     * @param dataIdMap  map of replacements for keys
     * @return a list of problem objects
     */
    @Override
    public List insertData(SynchData[] synchData, DatabaseConnection connection, DataIdMap dataIdMap)
            throws ForecastArchiverException {
        if (synchData == null) throw new NullPointerException("Argument 'synchData' missing");
        if (connection == null) throw new NullPointerException("Argument 'connection' missing");
        List problemRecords = new ArrayList();
        List theData = new ArrayList(synchData.length);

        // Collect the data, re-mapping task run ids where required
        for (int i=0; i<synchData.length; i++) {
            // Remapping changes the caller's SynchData objects in place. A task run id with no
            // entry in the map is kept unchanged.
            if (dataIdMap != null) { // perform any keys re-mapping if required
                String taskRunId = synchData[i].getTaskRunId();
                String uniqueId = dataIdMap.getUniqueId(taskRunId);
                if (uniqueId != null) synchData[i].setTaskRunId(uniqueId);
            }
            theData.add(synchData[i]);
        }

        // Insert data into database connection
        try {
            myThresholdEventsManipulater.insertMultiple(theData, connection, false, problemRecords, true);
        }
        catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
        return problemRecords;
    }

    /**
     * Insert SynchData objects into the database
     *
     * @param synchData  array of SynchData objects to be inserted
     * @param connection data source to insert data into
     * @return a list of problem objects
     */
    @Override
    public List insertData(SynchData[] synchData, DatabaseConnection connection) throws ForecastArchiverException {
        // With no id map, records are inserted with the task run ids they already carry.
        return insertData(synchData, connection, null);
    }
}
