package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.logdata.LogData;
import nl.ixvodex.fews.master.data.logdata.LogDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is an ArchiveData object for the LogEntries data type.
 */
public class LogEntriesData implements ArchiveData {

  /**
   * An XML DocumentBuilder.
   */
  private DocumentBuilder documentBuilder;

  /**
   * A LogDataManipulater to get the data.
   */
  private LogDataManipulater dataManipulater;

  /**
   * This is the default constructor for LogEntriesData objects.
   */
  public LogEntriesData() throws ForecastArchiverException {
    try {
      // One builder per instance is reused for every request document. A JAXP DocumentBuilder is
      // not guaranteed thread-safe, so the instance should not be shared between threads.
      documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }
    catch (ParserConfigurationException e) {
      throw new ForecastArchiverException(e.getMessage(), e);
    }
    dataManipulater = new LogDataManipulater();
  }

  /**
   * {@inheritDoc}
   * 
   * @see ArchiveData#getData(java.util.Collection,
   *      nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection)
   */
  @Override
  public SynchData[] getData(Collection keys, DatabaseConnection connection) throws ForecastArchiverException {
    if (keys == null) {
      throw new IllegalArgumentException("keyse == null");
    }
    if (connection == null) {
      throw new IllegalArgumentException("connection == null");
    }
    // Create the XML DOM to perform the data selection.
    Document document = documentBuilder.newDocument();
    // The request document is dataselect, then recordtype type="LogEntries", then one primarykey
    // element per key.
    Node root = document.createElement("dataselect");
    document.appendChild(root);
    Element recType = document.createElement("recordtype");
    recType.setAttribute("type", "LogEntries");
    root.appendChild(recType);
    // Each key must be a String[] {taskRunId, logEntryId}. Null or wrong-length entries are
    // skipped silently, and elements of another type throw ClassCastException.
    Object[] objectKeys = keys.toArray();
    // add all key values to the root element
    for (int i = 0; i < objectKeys.length; i++) {
      String[] stringKeys = (String[]) objectKeys[i];
      Element aPK = document.createElement("primarykey");
      if ((stringKeys != null) && (stringKeys.length == 2)) {
        aPK.setAttribute("taskrunid", stringKeys[0]);
        aPK.setAttribute("logentryid", stringKeys[1]);
        root.appendChild(aPK);
      }
    }
    // Obtain the data from the database
    List data;
    try {
      data = dataManipulater.getFromDatabase(document, connection).getAllResults();
    }
    catch (MCException e) {
      throw new ForecastArchiverException(e.getMessage(), e);
    }
    // The returned array's runtime type is LogData[].
    return (SynchData[]) (LogData[]) data.toArray(new LogData[data.size()]);
  }

  /**
   * {@inheritDoc}
   * 
   * @see ArchiveData#insertData(nl.ixvodex.fews.master.data.synchdata.SynchData[],
   *      nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection,
   *      nl.ixvodex.fews.system.plugin.archive.DataIdMap)
   */
  @Override
  public List<ProblemRecord> insertData(SynchData[] synchData, DatabaseConnection connection, DataIdMap dataIdMap)
      throws ForecastArchiverException {
    if (synchData == null) {
      throw new IllegalArgumentException("synchData == null");
    }
    if (connection == null) {
      throw new IllegalArgumentException("connection == null");
    }
    // Create the ProblemRecord list
    List<ProblemRecord> problemRecords = new ArrayList<ProblemRecord>();
    List data = new ArrayList(synchData.length);
    for (int i = 0; i < synchData.length; i++) {
      // Only perform the conversion when there are actualy DataIdLists given.
      if (dataIdMap != null) {
        // Get the old taskRunId
        String taskRunId = synchData[i].getTaskRunId();
        // Determine the new uniqueId.
        String uniqueId = dataIdMap.getUniqueId(taskRunId);
        // Only perform the data conversion for a new uniqueId
        if (uniqueId != null) {
          // Entries are changed in place, so the caller's array holds the remapped taskRunIds
          // afterwards. With no map, or an id that has no mapping, the original id is kept.
          synchData[i].setTaskRunId(uniqueId);
        }
      }
      data.add(synchData[i]);
    }
    // Insert the data into the database and return the ProblemRecords that occurred.
    try {
      // Problems found during the insert are collected into problemRecords and returned, not
      // thrown. Only an MCException aborts.
      dataManipulater.insertMultiple(data, connection, false, problemRecords, true);
      return problemRecords;
    }
    catch (MCException e) {
      throw new ForecastArchiverException(e.getMessage(), e);
    }
  }

  /**
   * {@inheritDoc}
   * 
   * @see ArchiveData#insertData(nl.ixvodex.fews.master.data.synchdata.SynchData[],
   *      nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection)
   */
  @Override
  public List<ProblemRecord> insertData(SynchData[] synchData, DatabaseConnection connection)
      throws ForecastArchiverException {
    // A null map means every taskRunId is inserted unchanged.
    return insertData(synchData, connection, null);
  }
}
