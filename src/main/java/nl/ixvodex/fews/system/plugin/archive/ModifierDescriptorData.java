/*
 * Moves modifier records between the database and an archive through a ModifierManipulater.
 * getData turns a set of (task run id, modifier id) key pairs into an XML selection document and
 * returns the matching Modifier records. insertData writes a batch, optionally rewriting task run
 * ids through a DataIdMap first, and returns the records that could not be inserted.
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
import nl.ixvodex.fews.master.data.forecastdata.Modifier;
import nl.ixvodex.fews.master.data.forecastdata.ModifierManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads and inserts modifier records for the archive.
 */
public class ModifierDescriptorData implements ArchiveData {

    private DocumentBuilder documentBuilder;
    private ModifierManipulater modifierManipulater;

    /**
     * The document builder and manipulater are created once and reused by every call; a parser
     * configuration failure is rethrown as ForecastArchiverException.
     */
    public ModifierDescriptorData() throws ForecastArchiverException {
        try {
            documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            modifierManipulater = new ModifierManipulater();
        } catch (ParserConfigurationException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

     @Override
     public SynchData[] getData(Set keys, DatabaseConnection connection)
            throws ForecastArchiverException {
        if (keys == null) {
            throw new NullPointerException("Argument 'keys' missing");
        }
        if (connection == null) {
            throw new NullPointerException("Argument 'connection' missing");
        }
        // Create an empty XML document
        Document newDoc = documentBuilder.newDocument();

        // Append the search condition elements to the document

        Node root = newDoc.createElement("dataselect");

        newDoc.appendChild(root);

        // Add the record type to the XML document
        Element recType = newDoc.createElement("recordtype");

        recType.setAttribute("type", "Modifiers");
        root.appendChild(recType);

        // Add the set of primary keys to the XML document
        Object[] objectKeys = keys.toArray();

        // Each key must be a String array. Two-element arrays become primarykey elements with
        // taskrunid and modifierid attributes, while null keys or arrays of any other length are
        // skipped without error.
        for (Object objectKey : objectKeys) {
            String[] stringKeys = (String[]) objectKey;
            Element aPK = newDoc.createElement("primarykey");
            if(stringKeys != null && stringKeys.length == 2) {
            	aPK.setAttribute("taskrunid", stringKeys[0]);
            	aPK.setAttribute("modifierid", stringKeys[1]);
            	root.appendChild(aPK);
            }
        }
        try {
            // An empty key set still passes a document that holds only the Modifiers record type;
            // an MCException from the query is rethrown below.
            List theData = modifierManipulater.getFromDatabase(newDoc,connection).getAllResults();
            return (SynchData[])(Modifier[]) theData.toArray(new Modifier[theData.size()]);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }

    }

    @Override
    public List insertData(SynchData[] synchData, DatabaseConnection connection,
                           DataIdMap dataIdMap)
            throws ForecastArchiverException {
        if( synchData == null ) {
            throw new NullPointerException("Argument 'synchData' missing");
        }
        if( connection == null ) {
            throw new NullPointerException("Argument 'connection' missing");
        }
        List problemRecords = new ArrayList();
        List theData = new ArrayList(synchData.length);
        for (SynchData aSynchData : synchData) {
            // With a map, each record's task run id is replaced by its mapped unique id, and ids
            // the map does not know are kept. The records passed in are changed in place.
            if (dataIdMap != null) {
                String taskRunId = aSynchData.getTaskRunId();
                String uniqueId = dataIdMap.getUniqueId(taskRunId);
                if (uniqueId != null) {
                    aSynchData.setTaskRunId(uniqueId);
                }
            }
            theData.add(aSynchData);
        }
        try {
            // The manipulater fills problemRecords, which is returned to the caller; ImportArchive
            // logs its size and keys.
            modifierManipulater.insertMultiple(theData,connection,false,problemRecords, true);
        } catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(),e);
        }
        return problemRecords;
    }


    @Override
    public List insertData(SynchData[] synchData, DatabaseConnection connection)
            throws ForecastArchiverException {
        // Passes a null map, so task run ids are stored exactly as archived.
        return insertData(synchData, connection, null);
    }


}
