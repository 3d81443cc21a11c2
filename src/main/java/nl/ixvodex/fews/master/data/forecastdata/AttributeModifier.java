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

/**
 * <p> A class to manipulate AttributeModifier synch data objects.</p>
 *
 * <p>Requires table:</p>
 * <p>AttributeModifiers: taskrunId, attributeModifierId, creationTime, modifierId, locationId, attributeId, attributeNumber,
 *    attributeText, attributeBoolean, synchLevel, expiryTime, localAvailableTime</p>
 */
public class AttributeModifier extends SynchData
 {
   //---------------------------------------------------------------------------
   //- Public methods
  public String getDBTableName() { return DATABASE_TABLE; }

  public Object[] getPrimaryKey() throws MCException
  {
    // Composite key in the order EXISTS_SQL expects and in which the last two getDBParams entries
    // fill the UPDATE_SQL WHERE clause.
    return new Object[]{taskRunId, attributeModifierId};
  }

  public Date getLastModification() throws MCException
  {
    return creationTime;
  }

  public void setExpiryTime(Date theExpiryTime) throws MCException
  {
    expiryTime = theExpiryTime;
  }

  public Object[] getSystemActivityInformation() throws MCException
  {
    // The task run, its activity type and the current time, in the column order of the
    // SystemActivities insert.
    return new Object[]{taskRunId, systemActivityType, new Date()};
  }

  public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
  {

    // Incomplete objects lack the non-key columns, so they cannot be written.
    if (!amComplete)
      throw new MCInvalidRequestException("ErrorInvalidMessage",
                                          "Attempting to insert incomplete AttributeModifier entry (taskRunId=" + taskRunId +
                                          ", attributeModifierId="
                                          + attributeModifierId + ") into the database");

    theConn.beginTransaction();
    try
    {
       // First check for existence of an entry for the supplied AttributeModifier
      Object[] anExisting = theConn.executeQueryOneRow(EXISTS_SQL,
                                                        new Object[]{taskRunId, attributeModifierId});
      // For a new entry, a SystemActivities row for the task run is created first if none exists,
      // in the same transaction. An existing entry is overwritten only when forced or when this
      // creation time is strictly later; the SystemActivities row is left as is.
      if (anExisting == null)
      {
        // The existence check keeps a single SystemActivities row per taskRunId however many
        // modifiers share it.
        Object[] aSystemActParams = theConn.executeQueryOneRow("SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?",
                                                                new Object[]{taskRunId});
        if (aSystemActParams == null)
          theConn.executeStatement("INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)",
                                   new Object[]{taskRunId, systemActivityType, new Date()});

        theConn.executeStatement(INSERT_SQL, getDBParams());
      }
      else if (isOverwriteNewer || creationTime.after((Date)anExisting[0]))
        // Overwrite the existing entry when forced or when the supplied one is newer
        theConn.executeStatement(UPDATE_SQL, getDBParams());
      theConn.commit();
    }
    finally
    {
      theConn.endTransaction();
    }
  }

   public void setTaskRunId(String theTaskRunId) { taskRunId = theTaskRunId; }
   public String getTaskRunId() { return taskRunId; }
  //---------------------------------------------------------------------------
  //- Protected methods

   /** This is required because every SynchData should have an elementname
    * For results from listfromdatabase, less data is read so attributes are added here.
    * For results from queries to more fully specified SynchData, more data is read
    * @param theRoot the node to add the information under
    */
   protected void addMetaData(Node theRoot) throws MCException
   {
     try
     {
        Element attributeModifierElement = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
        attributeModifierElement.setAttribute("taskrunid", taskRunId);
        attributeModifierElement.setAttribute("attributemodifierid", attributeModifierId);
        attributeModifierElement.setAttribute("creationtime", StringUtils.formatTime(creationTime));
        attributeModifierElement.setAttribute("modifierid", modifierId);
        attributeModifierElement.setAttribute("locationid", locationId);
        attributeModifierElement.setAttribute("attributeid", attributeId);
        attributeModifierElement.setAttribute("expirytime", StringUtils.formatTime(expiryTime));
        // Requires a complete object; on an incomplete one synchLevel is null and the failure
        // surfaces as MCUnavailableException.
        attributeModifierElement.setAttribute("synchlevel", String.valueOf(synchLevel.intValue()));
        attributeModifierElement.setAttribute("sysacttype", systemActivityType);
        // The three attribute values are optional. Each is written only when set, and the XML
        // constructor reads each only when present.
        if (attributeNumber != null)
          attributeModifierElement.setAttribute("attributenumber", String.valueOf(attributeNumber));
        if (attributeText != null)
          attributeModifierElement.setAttribute("attributetext", attributeText);
        // The boolean is carried as an integer and parsed back with new Integer on reading.
        if (attributeBoolean != null)
          attributeModifierElement.setAttribute("attributeboolean", String.valueOf(attributeBoolean.intValue()));
        theRoot.appendChild(attributeModifierElement);
     }
     catch (Exception e)
      {
       throw new MCUnavailableException("Unable to obtain AttributeModifier metadata", e);
     }
   }

   protected void addListData(Node theRoot) throws MCException
   {
     try
     {
       Element attributeModifierElement = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);
       attributeModifierElement.setAttribute("taskrunid", taskRunId);
       attributeModifierElement.setAttribute("attributemodifierid", attributeModifierId);
       attributeModifierElement.setAttribute("creationtime", StringUtils.formatTime(creationTime));
       theRoot.appendChild(attributeModifierElement);
     }
     catch (Exception e)
     {
       throw new MCUnavailableException("Unable to obtain AttributeModifier metadata", e);
     }
   }

   /**
    * AttributeModifier has no LOB columns (NUM_BLOBS is 0), so there is never LOB data to return.
    */
   protected Object getLobData(int theLobIndex) throws MCException
   { return null; }

   /**
    * Any LOB data passed in is ignored.
    */
   public void setLobData(Object theData)
   {
   }

   protected int getNumLobs()
   {
     return NUM_BLOBS;
   }

   public boolean isComplete() { return amComplete; }

   public int getLobSize() { return 0; }

  //---------------------------------------------------------------------------
  //- Constructors

  /**
   * @param theData
   *   taskRunId
   *   attributeModifierid
   *   creationTime
   *   modifierid
   *   locationid
   *   attributeid
   *   attributeNumber
   *   attributeText
   *   attributeBoolean
   *   synchLevel
   *   expiryTime
   *   sysActivityType
   *
   */
  public AttributeModifier(Object[] theData)
  {
    // List rows hold 3 columns (taskRunId, attributeModifierId, creationTime), so length 3 gives
    // an incomplete object. Full rows must then hold all 12 columns, indices 0 to 11.
    amComplete = (theData.length>IDENT_INDEX);
    taskRunId = (String)theData[PK_INDEX];
    attributeModifierId = (String)theData[1];
    creationTime = (Date)theData[2];
    if (amComplete)
    {
      modifierId = (String)theData[IDENT_INDEX];
      locationId = (String)theData[4];
      attributeId = (String)theData[5];
      // Only the three optional attribute values may arrive as database null markers; they are
      // mapped back to null.
      attributeNumber = (theData[6] instanceof DatabaseConnection.SqlNull ? null :
                         (Double)theData[6]);
      attributeText = (theData[7] instanceof DatabaseConnection.SqlNull ? null :
                       (String)theData[7]);
      attributeBoolean = (theData[8] instanceof DatabaseConnection.SqlNull ? null :
                          (Integer)theData[8]);
      // synchLevel and expiryTime are cast directly, so full rows must carry real values in those
      // columns.
      synchLevel = (Integer)theData[9];
      expiryTime = (Date)theData[EXPIRY_TIME_INDEX];
      systemActivityType = (String)theData[11];
    }
  }

  /**
   * Method to create an AttributeModifier from received XML metadata. An initial metadata node should be passed.
   * @param metaData The <attributemodifier> tag in the received XML message
   * @param isComplete a boolean describing whether this constructor is called for a partial or full insert The
   * metadata node of AttributeModifier SynchData takes the format: <i>e.g. &lt;attributemodifier taskrunid="00T00:01001"
   * attributemodifierid="A00001" creationtime="" modifierid="" locationid="" attributeid="" expirytime="" synchlevel=""
   * sysacttype=""/&gt; </i>
   * @throws MCException when unable to parse the metadata XML node passed
   */
  public AttributeModifier(Node metaData, boolean isComplete) throws MCException {
    if(! metaData.getNodeName().equals(XML_ELEMENT_NAME))
      throw new MCInvalidRequestException("ErrorInvalidMessage",
                "Attempting to create AttributeModifier with wrong XML node. Got " + metaData.getNodeName());

    amComplete = isComplete;

    NamedNodeMap data = metaData.getAttributes();
    try {

      // A missing required attribute yields null from getNamedItem. That failure, like a malformed
      // time or number, is rethrown as MCInvalidRequestException.
      taskRunId = data.getNamedItem("taskrunid").getNodeValue();
      attributeModifierId = data.getNamedItem("attributemodifierid").getNodeValue();
      creationTime = StringUtils.parseTime(data.getNamedItem("creationtime").getNodeValue());
      if(amComplete){
        // These six attributes are required only for a complete object.
        modifierId = data.getNamedItem("modifierid").getNodeValue();
        locationId = data.getNamedItem("locationid").getNodeValue();
        attributeId = data.getNamedItem("attributeid").getNodeValue();
        synchLevel = new Integer(data.getNamedItem("synchlevel").getNodeValue());
        expiryTime = StringUtils.parseTime(data.getNamedItem("expirytime").getNodeValue());
        systemActivityType = data.getNamedItem("sysacttype").getNodeValue();

        if (data.getNamedItem("attributenumber") != null)
          attributeNumber = Double.valueOf(data.getNamedItem("attributenumber").getNodeValue());
        if (data.getNamedItem("attributetext") != null)
          attributeText = data.getNamedItem("attributetext").getNodeValue();
        if (data.getNamedItem("attributeboolean") != null)
          attributeBoolean = new Integer(data.getNamedItem("attributeboolean").getNodeValue());
      }
}
    catch (Exception e) {
      throw new MCInvalidRequestException("ErrorInvalidMessage",
                                        "Error parsing AttributeModifier XML metadata",
                                          e);
    }
  }

  /**
   * <p> Method to return the parameters that need supplying to the INSERT_SQL
   * and UPDATE_SQL queries.</p>
   *
   * <p> The attributeNumber, attributeText and attributeBoolean may be DatabaseConnection null markers.</p>
   * @return an array of objects required for both SQL queries
   */
  protected Object[] getDBParams()
  {
    // Order must match the INSERT_SQL column list and the UPDATE_SQL SET then WHERE clauses. The
    // last two entries are the key, and localAvailableTime is stamped with the current time on
    // every write.
    return new Object[]{creationTime,
      modifierId,
      locationId,
      attributeId,
      (attributeNumber==null ? DatabaseConnection.NULL_DOUBLE : attributeNumber),
      (attributeText==null ? DatabaseConnection.NULL_STRING : attributeText),
      (attributeBoolean==null ? DatabaseConnection.NULL_INTEGER : attributeBoolean),
      synchLevel,
      expiryTime,
      new Date(),
      taskRunId,
      attributeModifierId};
  }

 /** The id of the task run this AttributeModifier belongs to */
 private String taskRunId;
 /** The attribute modifier ID */
 private String attributeModifierId;
 /** The creation time of the attribute modifier */
 private Date creationTime;
 private String modifierId;
 private String locationId;
 private String attributeId;
 private Double attributeNumber;
 private String attributeText;
 private Integer attributeBoolean;
 private Integer synchLevel;
 /** The time this attribute modifier expires at the local site. */
 private Date expiryTime;
 private String systemActivityType;
 /** true if the object is complete, false otherwise */
 private boolean amComplete;
   private static final int PK_INDEX = 0;
   /**
    * Index of the first column that only full rows contain; a row longer than this is complete.
    */
   private static final int IDENT_INDEX = 3;
   /**
    * expiryTime is column 10 of a full row; sysActivityType follows at 11.
    */
   private static final int EXPIRY_TIME_INDEX = 10;
 // Parameters specific to AttributeModifier
  /** The element name associated with the XML metadata of AttributeModifier SynchData. */
  public static final String XML_ELEMENT_NAME = "attributemodifier";
  /** The record type name associated with AttributeModifier */
  public static final String RECORD_TYPE = "AttributeModifiers";
  /** The database table name that holds AttributeModifier synch objects. */
  public static final String DATABASE_TABLE = "AttributeModifiers";
  private static final int NUM_BLOBS = 0;
  /** SQL to check if AttributeModifier already exists */
  static final String EXISTS_SQL = "SELECT creationTime FROM AttributeModifiers WHERE taskrunId = ? AND attributeModifierId = ?";
  /**
   * Column order must stay in step with getDBParams.
   */
  static final String INSERT_SQL = "INSERT INTO AttributeModifiers (creationTime, modifierId, locationId, attributeId, "+
      "attributeNumber, attributeText,  attributeBoolean, synchLevel, expiryTime, localAvailableTime, taskrunId, attributeModifierId) "+
  " VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
  static final String UPDATE_SQL = "UPDATE AttributeModifiers SET  creationTime=?, modifierId=?, locationId=?, attributeId=?, "+
                                     "attributeNumber=?, attributeText=?, attributeBoolean=?, synchLevel=?, expiryTime=?, localAvailableTime=? "+
                                     "WHERE taskrunId = ? AND attributeModifierId = ?";

 }
