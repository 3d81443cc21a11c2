/*
 * Reads and writes module-run records, each keyed by task run id and module instance id, between
 * XML elements and database rows. Instances come from an XML element or from a query row, and only
 * complete ones can be inserted. Inserting runs in one transaction: it adds the parent
 * SystemActivities row when none exists, then inserts the module run, or updates it if the stored
 * copy is older. Incomplete instances carry only the key and creation time, which is what the list
 * XML form writes.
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

public final class ModuleRun extends SynchData
{
  private static final long serialVersionUID = 2392733958904302307L;

  /**
   * Builds an instance from a moduleinstancerun XML element.
   */
  ModuleRun(Node theNode, boolean isComplete) throws MCException
  {
    // Rejects any element other than moduleinstancerun before any attribute is read.
    if (!theNode.getNodeName().equals(XML_ELEMENT_NAME))
      throw new MCInvalidRequestException(
          "ErrorInvalidMessage",
          "ModuleRun cannot initialise metadata. Invalid Metadata tag passed: " +
              theNode.getNodeName());

    NamedNodeMap theAttribs = theNode.getAttributes();
    amComplete = isComplete;

    try {
      // A missing required attribute makes getNamedItem return null, and the resulting exception
      // becomes the MCInvalidRequestException in the catch below, as does a creation time that
      // fails to parse.
      myModuleId = theAttribs.getNamedItem("moduleinstanceid").getNodeValue();
      myTaskRunId = theAttribs.getNamedItem("taskrunid").getNodeValue();
      myCreationTime = StringUtils.parseTime(theAttribs.getNamedItem("creationtime").getNodeValue());
      if (amComplete) {
        mySysActivityType = theAttribs.getNamedItem("sysacttype").getNodeValue();
        // prevtaskrunid is optional, so its absence gives a null previous run rather than an
        // error.
        if (theAttribs.getNamedItem("prevtaskrunid") == null)
          myPrevTaskRun = null;
        else
          myPrevTaskRun = theAttribs.getNamedItem("prevtaskrunid").getNodeValue();
      }
    }
    catch (Exception e) {
      throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to read metadata info", e);
    }
  }

  /**
   * Builds an instance from a database row; rows with more than three columns are complete.
   */
  ModuleRun(Object[] theData)
  {
    amComplete = theData.length > 3;
    myTaskRunId = (String) theData[0];
    myModuleId = (String) theData[1];
    myCreationTime = (Date) theData[2];
    if (amComplete) {
      mySysActivityType = (String) theData[3];
      // A complete row must have a fifth column; the database null marker there is turned into a
      // Java null.
      if (theData[4] instanceof DatabaseConnection.SqlNull)
        myPrevTaskRun = null;
      else
        myPrevTaskRun = (String) theData[4];
    }
  }

  public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
  {
    if (!amComplete)
      throw new MCInvalidRequestException(
          "ErrorInvalidMessage",
          "Attempting to insert an incomplete ModuleRun into the database");

    // The existence check and the writes share one transaction so that they see the same state.
    theConn.beginTransaction();
    try {
      Object[] anExisting = theConn.executeQueryOneRow(
          EXISTS_SQL,
          new Object[]{myTaskRunId, myModuleId});

      // A missing row means insert. An existing row is updated only when the incoming run is
      // strictly newer or overwriting is forced: with 10:00 stored, 10:05 updates, while 09:55 or
      // 10:00 leaves the row unless isOverwriteNewer is set.
      if (anExisting == null) {
        // The activity row is written before the module run, so every stored run has the
        // SystemActivities row that the manipulater's full query joins on.
        if (theConn.executeQueryOneRow(
            "SELECT taskRunId FROM SystemActivities " +
                "WHERE taskRunId = ?", new Object[]{myTaskRunId}) == null) {
          theConn.executeStatement(
              "INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) " +
                  "VALUES(?,?,?)", getSystemActivityInformation());
        }
        theConn.executeStatement(INSERT_SQL, getDBParams());
      } else if (myCreationTime.after((Date) anExisting[0]) || isOverwriteNewer)
        theConn.executeStatement(UPDATE_SQL, getDBParams());

      // Commit is reached only if every statement succeeded, including when no write was needed.
      theConn.commit();
    }
    finally {
      // endTransaction runs on success and on failure alike.
      theConn.endTransaction();
    }
  }

  public Object[] getDBParams()
  {
    // Order matches both INSERT_SQL and UPDATE_SQL: three values, then moduleInstanceId and
    // taskRunId, which the update uses in its WHERE clause; the local available time is the time
    // of the call.
    return new Object[]{
        myCreationTime, new Date(), myPrevTaskRun == null ? DatabaseConnection.NULL_STRING : myPrevTaskRun,
        myModuleId, myTaskRunId
    };
  }

  protected Object getLobData(int theBlobIndex) throws MCException
  {
    return null;
  }

  protected void addMetaData(Node theRoot) throws MCException
  {
    try {
      Element aModRun = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
      aModRun.setAttribute("taskrunid", myTaskRunId);
      aModRun.setAttribute("moduleinstanceid", myModuleId);
      aModRun.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
      aModRun.setAttribute("sysacttype", mySysActivityType);
      if (myPrevTaskRun != null)
        aModRun.setAttribute("prevtaskrunid", myPrevTaskRun);
      theRoot.appendChild(aModRun);
    }
    catch (Exception e) {
      throw new MCUnavailableException("Unable to obtain ModuleRun metadata", e);
    }
  }

  protected void addListData(Node theRoot) throws MCException
  {
    try {
      // Only key and creation time are written, matching what the list query reads.
      Element aModRun = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
      aModRun.setAttribute("taskrunid", myTaskRunId);
      aModRun.setAttribute("moduleinstanceid", myModuleId);
      aModRun.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
      theRoot.appendChild(aModRun);
    }
    catch (Exception e) {
      throw new MCUnavailableException("Unable to obtain ModuleRun metadata", e);
    }
  }

  protected int getNumLobs()
  {
    return 0;
  }

  public int getLobSize()
  {
    return 0;
  }

  public boolean isComplete()
  {
    return amComplete;
  }

  public Date getLastModification() throws MCException
  {
    return myCreationTime;
  }

  public Object[] getPrimaryKey() throws MCException
  {
    // Order is taskRunId then moduleId, the same order EXISTS_SQL binds.
    return new String[]{myTaskRunId, myModuleId};
  }

  public void setExpiryTime(Date theExpiryTime) throws MCException
  {
    //ignore
  }

  public Object[] getSystemActivityInformation() throws MCException
  {
    // Values line up with the taskRunId, taskRunType, localAvailableTime columns of the
    // SystemActivities insert.
    return new Object[]{
        myTaskRunId, mySysActivityType, new Date()
    };
  }

  public void setLobData(Object theData)
  {
    //ignore
  }

  public void setTaskRunId(String theTaskRunId)
  {
    myTaskRunId = theTaskRunId;
  }

  public String getTaskRunId()
  {
    return myTaskRunId;
  }

  public String getDBTableName()
  {
    return DATABASE_TABLE;
  }

  private String myTaskRunId = null;
  private String myModuleId = null;
  private Date myCreationTime = null;
  /**
   * Fixed at construction; only a complete instance holds the activity type and previous run.
   */
  private final boolean amComplete;

  private String mySysActivityType;
  private String myPrevTaskRun;

  private static final int NUM_LOBS = 0;
  public static final String RECORD_TYPE = "ModuleInstanceRuns";
  public static final String XML_ELEMENT_NAME = "moduleinstancerun";
  public static final String DATABASE_TABLE = "ModuleInstanceRuns";

  static final String EXISTS_SQL =
      "SELECT creationTime FROM ModuleInstanceRuns " +
          "WHERE taskRunId = ? AND moduleInstanceId = ?";

  static final String INSERT_SQL =
      "INSERT INTO ModuleInstanceRuns (creationTime, localAvailableTime, " +
          "previousTaskRunId, moduleInstanceId, taskRunId) " +
          "VALUES(?,?,?,?,?)";

  static final String UPDATE_SQL =
      "UPDATE ModuleInstanceRuns SET creationTime=?, localAvailableTime=?, previousTaskRunId=? " +
          "WHERE moduleInstanceId=? AND taskRunId=?";

}
