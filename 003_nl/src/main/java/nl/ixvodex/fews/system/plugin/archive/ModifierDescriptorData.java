package nl.ixvodex.fews.system.plugin.archive;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.forecastdata.Modifier;
import nl.ixvodex.fews.master.data.forecastdata.ModifierManipulater;
import nl.ixvodex.fews.master.data.synchdata.ProblemRecord;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is an ArchiveData object for the Modifier data type.
 */
public class ModifierDescriptorData implements ArchiveData {

  /**
   * An XML DocumentBuilder.
   */
  private DocumentBuilder documentBuilder;
  
  /**
   * A ModifierManipulater to get the data.
   */
  private ModifierManipulater modifierManipulater;

  /**
   * This is the default constructor for ModifierDescriptorData objects.
   */
  public ModifierDescriptorData() throws ForecastArchiverException {
    // The manipulater is created inside the same try, so the constructor either sets both fields
    // or throws.
    try {
      documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      modifierManipulater = new ModifierManipulater();
    }
    catch (ParserConfigurationException e) {
      throw new ForecastArchiverException(e.getMessage(), e);
    }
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
      // Unlike LogEntriesData, null arguments here raise NullPointerException rather than
      // IllegalArgumentException.
      throw new NullPointerException("Argument 'keys' missing");
    }
    if (connection == null) {
      throw new NullPointerException("Argument 'connection' missing");
    }
    // Create the XML document
    Document newDoc = documentBuilder.newDocument();
    // The request document is dataselect, then recordtype type="Modifiers", then one primarykey
    // element per key.
    Node root = (Node) newDoc.createElement("dataselect");
    newDoc.appendChild(root);
    Element recType = newDoc.createElement("recordtype");
    recType.setAttribute("type", "Modifiers");
    root.appendChild(recType);
    Object[] objectKeys = keys.toArray();
    // add all key values to the root element
    for (int i = 0; i < objectKeys.length; i++) {
      // Each key must be a String[] {taskRunId, modifierId}. Null or wrong-length entries are
      // skipped silently, and elements of another type throw ClassCastException.
      String[] stringKeys = (String[]) objectKeys[i];
      Element aPK = newDoc.createElement("primarykey");
      if ((stringKeys != null) && (stringKeys.length == 2)) {
        aPK.setAttribute("taskrunid", stringKeys[0]);
        aPK.setAttribute("modifierid", stringKeys[1]);
        root.appendChild(aPK);
      }
    }
    // Obtain the data from the database
    try {
      List theData = modifierManipulater.getFromDatabase(newDoc, connection).getAllResults();
      // The returned array's runtime type is Modifier[].
      return (SynchData[]) (Modifier[])theData.toArray(new Modifier[theData.size()]);
    }
    catch (MCException e) {
      throw new ForecastArchiverException(e.getMessage(), e);
    }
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
      throw new NullPointerException("Argument 'synchData' missing");
    }
    if (connection == null) {
      throw new NullPointerException("Argument 'connection' missing");
    }
    // Create the ProblemRecord list
    List<ProblemRecord> problemRecords = new ArrayList<ProblemRecord>();
    List theData = new ArrayList(synchData.length);
    for (int i=0; i < synchData.length; i++) {
      // Only perform the conversion when there are actually DataIdLists given.
      if (dataIdMap != null) {
        // Get the old taskRunId
		String taskRunId = synchData[i].getTaskRunId();
		// Determine the new uniqueId.
		String uniqueId = dataIdMap.getUniqueId(taskRunId);
		// Only perform the data conversion for a new uniqueId
		if (uniqueId != null) {
		  // Entries are changed in place, so the caller's array holds the remapped taskRunIds
		  // afterwards. Ids that have no mapping are kept as they are.
		  synchData[i].setTaskRunId(uniqueId);
		}
      }
      theData.add(synchData[i]);
    }
    // Insert the data into the database and return the ProblemRecords that occurred.
    try {
      // Problems found during the insert are collected into problemRecords and returned, not
      // thrown. Only an MCException aborts.
      modifierManipulater.insertMultiple(theData, connection, false, problemRecords, true);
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
