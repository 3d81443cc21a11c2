/*
 * Moves what-if scenario records between an archive and a database connection. getData turns
 * single-id keys into an XML "dataselect" query of record type "WhatIfScenarios" and returns the
 * matching rows as WhatIfScenario objects. insertData optionally remaps each record's task run id
 * through a DataIdMap before a bulk insert, which reports per-record problems in the list it
 * returns.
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
import nl.ixvodex.fews.master.data.forecastdata.WhatIfManipulater;
import nl.ixvodex.fews.master.data.forecastdata.WhatIfScenario;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class WhatIfScenarioData implements ArchiveData {
	
	/**
	 * Created in the constructor and shared by all getData calls on this instance to create their
	 * query documents.
	 */
	private DocumentBuilder documentBuilder;
	private WhatIfManipulater whatIfManipulater;
	
	/**
	 * Wraps a ParserConfigurationException in ForecastArchiverException, so construction either
	 * yields both helpers or fails.
	 */
	public WhatIfScenarioData() throws ForecastArchiverException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                documentBuilder = dbf.newDocumentBuilder();
                whatIfManipulater = new WhatIfManipulater();
        }
        catch (ParserConfigurationException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }

	}

    /**
     * @see nl.ixvodex.fews.system.plugin.archive.ArchiveData#getData(Collection, DatabaseConnection)
     */
    public SynchData[] getData(Collection keys, DatabaseConnection dbconn)
            throws ForecastArchiverException {
        if (null == keys) throw new NullPointerException("Argument 'keys' missing");
        if (null == dbconn) throw new NullPointerException("Argument 'connection' missing");
        Document xml = this.documentBuilder.newDocument();

        // create OuterElement
        Node outerXmlElement = xml.createElement("dataselect");
        xml.appendChild(outerXmlElement);

        //create RecordType part...
        Element recordTypeElement = xml.createElement("recordtype");
        recordTypeElement.setAttribute("type", "WhatIfScenarios");
        outerXmlElement.appendChild(recordTypeElement);

        //create PrimaryKey part...
        Object keyobjects[] = keys.toArray();
        // Unlike the two-part keys used for time series and warm states, each key here must be a
        // String array of exactly one what-if id. Null keys or keys of any other length are
        // silently left out of the query.
        for (int i = 0; i < keyobjects.length; i++) {
            String[] keyStrings = (String[])keyobjects[i];
            Element primaryKeyElement = xml.createElement("primarykey");
            if (null != keyStrings && keyStrings.length == 1) {
                primaryKeyElement.setAttribute("whatifid", keyStrings[0]);
                outerXmlElement.appendChild(primaryKeyElement);
            }
        }
        
        //get da data !
        try {
            List data = whatIfManipulater.getFromDatabase(xml, dbconn).getAllResults();
            // The copy into a WhatIfScenario array raises ArrayStoreException if the manipulater
            // returns any other record type.
            return (SynchData[])data.toArray(new WhatIfScenario[data.size()]);
        }
        catch (MCException e) {
            throw new ForecastArchiverException(e.getMessage(), e);
        }
    }

    /**
     * @see nl.ixvodex.fews.system.plugin.archive.ArchiveData#insertData(SynchData[], DatabaseConnection, DataIdMap)
     */
    public List<ProblemRecord> insertData(SynchData[] data,
            DatabaseConnection dbconn, DataIdMap dataIdMap)
            throws ForecastArchiverException {
        if (null == data) throw new NullPointerException("Argument 'synchData' missing");
        if (null == dbconn) throw new NullPointerException("Argument 'connection' missing");
        List<ProblemRecord> problemrecords = new ArrayList<ProblemRecord>();

        List<SynchData> accept = new ArrayList<SynchData>(data.length);
        // Remapping mutates the caller's records in place and happens only when dataIdMap is
        // non-null and knows the old task run id.
        for (int i = 0; i < data.length; i++) {
            if (dataIdMap != null) {
                // check for new uniqueid
                String taskRunId = data[i].getTaskRunId();
                String newTaskRunId = dataIdMap.getUniqueId(taskRunId);
                if (null != newTaskRunId) {
                    // adjust original object
                    data[i].setTaskRunId(newTaskRunId);
                }
            }
            accept.add(data[i]);
        }
        try {
            // Problems with single records are gathered in problemrecords rather than thrown; an
            // MCException is rethrown as ForecastArchiverException.
            whatIfManipulater.insertMultiple(accept, dbconn, false, problemrecords, true);
            return problemrecords;
        } catch (MCException e) {
            throw new ForecastArchiverException(e .getMessage(), e);
        }
    }

    /**
     * @see nl.ixvodex.fews.system.plugin.archive.ArchiveData#insertData(SynchData[], DatabaseConnection)
     */
    public List<ProblemRecord> insertData(SynchData[] data, DatabaseConnection dbconn)
            throws ForecastArchiverException {
        // Delegates with a null map, so task run ids are kept as given.
        return insertData(data, dbconn, null);
    }

}
