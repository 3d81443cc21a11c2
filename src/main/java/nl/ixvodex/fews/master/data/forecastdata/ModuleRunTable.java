/*
 * Carries a module-run table file, keyed by task run id and file id, between XML, database rows
 * and a single binary object. Instances come from an XML element or a query row; complete ones
 * also hold module id, name, file bytes, synch level and an optional expiry time. Inserting checks
 * the stored creation time in one transaction and inserts, updates or leaves the row. The file
 * bytes are exposed as the only large object, and only complete instances may be read from or
 * inserted.
 */
package nl.ixvodex.fews.master.data.forecastdata;

import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.StringUtils;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public final class ModuleRunTable extends SynchData {
  private static final long serialVersionUID = 4285414101572112883L;

  public static final String DATABASE_TABLE = "ModuleRunTables";
  public static final String XML_ELEMENT_NAME = "moduleruntable";
  public static final String RECORD_TYPE = "ModuleRunTables";
  private static final int NUM_LOBS = 1;

  private String taskRunId = null;
  private int fileId = 0;
  private String moduleInstanceId = null;
  private String name = null;
  private byte[] fileBlob = null;
  private Date creationTime = null;
  /**
   * Starts at 0, but a database row can set it to null, which addMetaData allows for.
   */
  private Integer synchLevel = 0;
  private Date expiryTime = null;
  private boolean complete = false;

  /**
   * Binds taskRunId then fileId, the order getPrimaryKey returns.
   */
  public static final String EXISTS_SQL =
      "SELECT creationTime FROM ModuleRunTables WHERE " +
          "taskRunId = ? and fileId=?";

  /**
   * Placeholders follow getDBParams: seven data values, then taskRunId and fileId.
   */
  static final String INSERT_SQL =
      "INSERT INTO ModuleRunTables (" +
          "moduleInstanceId, name, " +
          "fileBlob, creationTime, synchLevel, expiryTime, " +
          "localAvailableTime, taskRunId, fileId) " +
          "VALUES(?,?,?,?,?,?,?,?,?)";

  /**
   * Same parameter order as the insert, with the two key values filling the WHERE clause.
   */
  static final String UPDATE_SQL =
      "UPDATE ModuleRunTables SET " +
          "moduleInstanceId=?, name=?, " +
          " fileBlob=?, creationTime=?, synchLevel=?, expiryTime=?, " +
          "localAvailableTime=? " +
          "WHERE taskRunId=? AND fileId=?";

  /**
   * Builds an instance from a moduleruntable XML element.
   */
  ModuleRunTable(Node node, boolean complete) throws MCException {
    if (!node.getNodeName().equals(XML_ELEMENT_NAME))
      throw new MCInvalidRequestException(
          "ErrorInvalidMessage",
          "ModuleRunTable cannot initialise metadata. Invalid Metadata tag passed: " +
              node.getNodeName());

    NamedNodeMap nameNodeMap = node.getAttributes();
    this.complete = complete;

    try {
      this.taskRunId = nameNodeMap.getNamedItem("taskrunid").getNodeValue();
      // A non-numeric fileid such as x throws NumberFormatException, reported as an invalid
      // request by the catch below.
      this.fileId = Integer.parseInt(nameNodeMap.getNamedItem("fileid").getNodeValue());
      this.creationTime = StringUtils.parseTime(nameNodeMap.getNamedItem("creationtime").getNodeValue());
      if (complete) {
        this.moduleInstanceId = nameNodeMap.getNamedItem("moduleinstanceid").getNodeValue();
        this.name = nameNodeMap.getNamedItem("name").getNodeValue();
        this.synchLevel = Integer.valueOf(nameNodeMap.getNamedItem("synchlevel").getNodeValue());
        // Expiry is optional; without it the field stays null.
        Node expiryTimeNode = nameNodeMap.getNamedItem("expirytime");
        expiryTime = expiryTimeNode == null ? null : StringUtils.parseTime(expiryTimeNode.getNodeValue());
      }
    }
    catch (Exception e) {
      throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to read metadata info", e);
    }
  }

  /**
   * Builds an instance from a database row; rows with more than three columns are complete.
   */
  ModuleRunTable(Object[] data) {
    this.complete = data.length > 3;
    this.taskRunId = (String) data[0];
    // The cast unboxes into an int, so a null file id in the row throws.
    this.fileId = (Integer) data[1];
    this.creationTime = (Date) data[2];
    // A complete row must supply eight columns, in the order the manipulater's full query selects
    // them.
    if (complete) {
      this.moduleInstanceId = (String) data[3];
      this.name = (String) data[4];
      this.fileBlob = (byte[]) data[5];
      this.synchLevel = (Integer) data[6];
      this.expiryTime = (Date) data[7];
    }
  }

  public void insert(DatabaseConnection databaseConnection, boolean overwriteNewer) throws MCException {
    if (!complete)
      throw new MCInvalidRequestException(
          "ErrorInvalidMessage",
          "Attempting to insert an incomplete ModuleRunTable");

    // Check and write run in one transaction; unlike ModuleRun, no SystemActivities row is
    // written.
    databaseConnection.beginTransaction();
    try {
      Object[] rowData = databaseConnection.executeQueryOneRow(
          EXISTS_SQL,
          new Object[]{taskRunId, fileId});

      // With creation time 10:00 stored, 10:05 updates and 09:55 keeps the row unless
      // overwriteNewer is set; equal times never update without the flag.
      if (rowData == null) {
        databaseConnection.executeStatement(INSERT_SQL, getDBParams());
      } else if (overwriteNewer || creationTime.after((Date) rowData[0])) {
        databaseConnection.executeStatement(UPDATE_SQL, getDBParams());
      }

      databaseConnection.commit();
    }
    finally {
      databaseConnection.endTransaction();
    }

  }

  public Object[] getDBParams() {
    return new Object[]{
        moduleInstanceId,
        name,
        fileBlob, creationTime, synchLevel,
        expiryTime == null ? DatabaseConnection.NULL_DATE : expiryTime,
        new Date(), taskRunId, fileId
    };
  }

  protected void addMetaData(Node rootNode) throws MCException {
    try {
      Element element = rootNode.getOwnerDocument().createElement(XML_ELEMENT_NAME);
      element.setAttribute("taskrunid", taskRunId);
      element.setAttribute("fileid", Integer.toString(fileId));
      element.setAttribute("moduleinstanceid", moduleInstanceId);
      element.setAttribute("creationtime", StringUtils.formatTime(creationTime));
      element.setAttribute("name", name);

      // Expiry and synch level are written only when present, so the XML constructor sees them as
      // absent.
      if (expiryTime != null)
        element.setAttribute("expirytime", StringUtils.formatTime(expiryTime));

      if (synchLevel != null)
        element.setAttribute("synchlevel", String.valueOf(synchLevel));

      rootNode.appendChild(element);
    }
    catch (Exception e) {
      throw new MCUnavailableException("Unable to obtain ModuleRunTable metadata", e);
    }
  }

  protected void addListData(Node rootNode) throws MCException {
    try {
      // Only key and creation time, matching the list query columns.
      Element aModRun = rootNode.getOwnerDocument().createElement(XML_ELEMENT_NAME);
      aModRun.setAttribute("taskrunid", taskRunId);
      aModRun.setAttribute("fileid", Integer.toString(fileId));
      aModRun.setAttribute("creationtime", StringUtils.formatTime(creationTime));
      rootNode.appendChild(aModRun);
    }
    catch (Exception e) {
      throw new MCUnavailableException("Unable to obtain ModuleRunTable metadata", e);
    }
  }

  protected Object getLobData(int columnIndex) throws MCException {
    // Incomplete instances never hold file bytes, so asking for them is rejected; the index is not
    // used because there is a single large object.
    if (!complete)
      throw new MCInvalidRequestException("ErrorInvalidMessage", "Request for BLOB data from incomplete object");
    return fileBlob;
  }

  protected int getNumLobs() {
    return NUM_LOBS;
  }

  public int getLobSize() {
    // A null blob counts as zero bytes.
    return fileBlob == null ? 0 : fileBlob.length;
  }

  public boolean isComplete() {
    return complete;
  }

  public Date getLastModification() throws MCException {
    return creationTime;
  }

  public Object[] getPrimaryKey() throws MCException {
    return new Object[]{taskRunId, fileId};
  }

  public void setExpiryTime(Date expiryTime) throws MCException {
    // The new value is stored only on this object and reaches the database on the next insert.
    this.expiryTime = expiryTime;
  }

  public void setLobData(Object fileBlob) {
    // Null clears the bytes; anything other than byte[] is rejected.
    if (fileBlob == null) {
      this.fileBlob = null;
    } else {
      if (fileBlob instanceof byte[])
        this.fileBlob = (byte[]) fileBlob;
      else
        throw new IllegalArgumentException("Wrong type passed to setLobData method");
    }
  }

  public Object[] getSystemActivityInformation() throws MCException {
    // No SystemActivities row is associated with these records.
    return null;
  }

  public void setTaskRunId(String theTaskRunId) {
    this.taskRunId = theTaskRunId;
  }

  public String getDBTableName() {
    return DATABASE_TABLE;
  }

  public String getTaskRunId() {
    return taskRunId;
  }

}
