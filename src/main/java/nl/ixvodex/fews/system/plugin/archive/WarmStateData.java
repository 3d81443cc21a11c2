package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.WarmState;
import nl.ixvodex.fews.master.data.forecastdata.WarmStateManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Manage local warm states data.
 */
public class WarmStateData implements ArchiveData {

    /**
     * Created once and reused by every getData call. A DocumentBuilder is not guaranteed to be
     * thread-safe, so one instance should not serve concurrent selections.
     */
    private DocumentBuilder documentBuilder;
    private WarmStateManipulater warmStateManipulater;

    public WarmStateData() throws ForecastArchiverException {
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            warmStateManipulater = new WarmStateManipulater();
        } catch (ParserConfigurationException pce) {
            throw new ForecastArchiverException(pce.getMessage(), pce);
        }
    }

    /**
     * getData - selects Records from database.
     *
     * @param keys the identifiers for the local instances of files to select, identified with 2 parts:
     *             0: task run identifier
     *             1: warm state id
     * @return an array of warm state object instances as SynchData
     */
    public SynchData[] getData(Set keys, DatabaseConnection connection) throws ForecastArchiverException {
        // do tests
        if (keys == null)
            throw new NullPointerException("Argument 'keys' missing");
        if (connection == null)
            throw new NullPointerException("Argument 'connection' missing");
        // setup document structure
        Document document = documentBuilder.newDocument();
        Node node = document.createElement("dataselect");
        document.appendChild(node);
        // set content
        Element recordType = document.createElement("recordtype");
        recordType.setAttribute("type", "WarmStates");
        node.appendChild(recordType);
        // collect all to select primary keys
        Object[] selectKeys = keys.toArray();
        // Entries that are null or not exactly two strings add no primary key and raise no error.
        // An element that is not a String[] throws ClassCastException.
        for (final Object selectKey : selectKeys) {
            String[] keys2 = (String[]) selectKey;
            Element key = document.createElement("primarykey");
            if (keys2 != null && keys2.length == 2) {
                key.setAttribute("taskrunid", keys2[0]);
                key.setAttribute("stateid", keys2[1]);
                node.appendChild(key);
            }
        }
        // select all warm states
        try {
            List result = warmStateManipulater.getFromDatabase(document, connection).getAllResults();
            // Every result must be a WarmState, or toArray throws ArrayStoreException.
            return (SynchData[]) result.toArray(new WarmState[result.size()]);
        } catch (MCException mce) {
            throw new ForecastArchiverException(mce.getMessage(), mce);
        }
    }

    /**
     * Inserts the archived data into the local database.
     *
     * @param data        the Data objects to insert locally.
     * @param dataIdMap   the map to use for any re/use of existing task run ids
     * @return a list with the data that were not inserted.
     * @throws ForecastArchiverException if an error occurred
     */
    public List insertData(SynchData[] data, DatabaseConnection connection, DataIdMap dataIdMap) throws ForecastArchiverException {
        // do tests
        if (data == null)
            throw new NullPointerException("Argument 'synchData' missing");
        if (connection == null)
            throw new NullPointerException("Argument 'connection' missing");
        List problemList = new ArrayList();
        // now insert the records
        List newData = new ArrayList(data.length);
        // Task run ids are changed in place on the caller's objects. A null map, or a null lookup
        // result, leaves the original id.
        for (int i = 0; i < data.length; ++i) {
            // change id if necessary
            if (dataIdMap != null) {
                String synchTaskRunId =  data[i].getTaskRunId();
                String actualTaskRunId = dataIdMap.getUniqueId(synchTaskRunId);
                if (actualTaskRunId != null)
                    data[i].setTaskRunId(actualTaskRunId);
            }
            newData.add(data[i]);
        }
        // insert the multiple records
        try {
            // problemList collects the records that were not inserted and is returned as the
            // result. Only an MCException aborts the call.
            warmStateManipulater.insertMultiple(newData, connection, false, problemList, true);
        } catch (MCException mce) {
            throw new ForecastArchiverException(mce.getMessage(), mce);
        }
        return problemList;
    }

    /**
     * Inserts without remapping any task run id.
     */
    public List insertData(SynchData[] data, DatabaseConnection connection) throws ForecastArchiverException {
        return insertData(data, connection, null);
    }

}
