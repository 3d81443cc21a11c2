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
 * <p> A class to manipulate ArchiveMetadata synch data objects.</p>
 *
 * <p>Requires table:</p>
 * <p>ArchiveMetadata: taskRunId (STRING), creationTime (DATE), expiryTime (DATE), blob (BLOB), localAvailableTime (DATE)</p>
 */
public final class ArchiveMetadata extends SynchData
 {
   //---------------------------------------------------------------------------
   //- Public methods
   /** Each ArchiveMetadata must belong to a TaskRun, with the same localID
    * @return the id of the task run this synchdata belongs to
    */
   public String getTaskRunId() { return myTaskRunID; }
   public void setTaskRunId(String theTaskRunId) { myTaskRunID = theTaskRunId; }

   public String getDBTableName()
    {
      return DATABASE_TABLE;
    }

  public Object[] getPrimaryKey() throws MCException
    {
      // Single-column key; it fills the one placeholder of EXISTS_SQL.
      return new String[]{myTaskRunID};
    }

   public Date getLastModification() throws MCException
   {
     // The creation time is what insert compares against the stored row to decide whether to
     // overwrite.
     return myCreationTime;
   }

   public void setExpiryTime(Date theExpiryTime) throws MCException
   {
     myExpiryTime = theExpiryTime;
   }

   public Object[] getSystemActivityInformation() throws MCException
   {
     // ArchiveMetadata supplies no system activity information.
     return null;
   }

  public void insert(DatabaseConnection theConn, boolean isOverwriteNewer) throws MCException
   {
     // Incomplete objects carry no blob or expiry time, so writing them would blank those columns.
     if (!amComplete)
       throw new MCInvalidRequestException("ErrorInvalidMessage", "Attempting to insert an incomplete " +
                                           "ArchiveMetadata into the database");
     theConn.beginTransaction();
     try
     {
       // EXISTS_SQL selects only creationTime, so anExisting[0] is the stored creation time for
       // this taskRunId.
       Object[] anExisting = theConn.executeQueryOneRow(EXISTS_SQL, getPrimaryKey());
       // No row means insert. Otherwise the row is overwritten only when forced or when this
       // creation time is strictly later; equal or older times leave it unchanged.
       if (anExisting == null)
         theConn.executeStatement(INSERT_SQL, getDBParams());
       else if (isOverwriteNewer || myCreationTime.after((Date)anExisting[0]))
         theConn.executeStatement(UPDATE_SQL, getDBParams());
       theConn.commit();
     }
     finally
     {
       // Runs whether or not commit was reached, so a failed insert or update still ends the
       // transaction.
       theConn.endTransaction();
     }
   }

   /**
    * <p> Method to return the parameters that need supplying to the INSERT_SQL
    * and UPDATE_SQL queries. Objects will always be in order:</p>
    * <ol start="0">
    * <li> blob (BLOB)</li>
    * <li> creationTime (DATE)</li>
    * <li> expiryTime (DATE) </li>
    * <li> localAvailableTime (DATE) </li>
    * <li> taskRunId (STRING)</li>
    * </ol>
    *
    * <p> The blob and expiryTime may be DatabaseConnection null markers.</p>
    * @return an array of objects required for both SQL queries
    */
   public Object[] getDBParams()
    {
      // Order must match the placeholders of INSERT_SQL and UPDATE_SQL; taskRunId comes last
      // because it is the WHERE parameter of the update. localAvailableTime is stamped with the
      // current time on every write.
      return new Object[]
       {
         (myBlob==null ? DatabaseConnection.NULL_BLOB : myBlob),
         myCreationTime,
         (myExpiryTime==null ? DatabaseConnection.NULL_DATE : myExpiryTime),
         new Date(),
         myTaskRunID
       };
    }

   //---------------------------------------------------------------------------
   //- Protected methods
   /** This is required because every SynchData should have an elementname
    * For results from listfromdatabase, less data is read so attributes are added here.
    * For results from queries to more fully specified SynchData, more data is read
    * @param theRoot the node to add the information under
    * @throws MCException when unable to build the XML metadata
    */
   protected void addMetaData(Node theRoot) throws MCException
    {
      try{
        Element aMetadata = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);

        aMetadata.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
        aMetadata.setAttribute("taskrunid", myTaskRunID);
        // expirytime is optional. The XML constructor leaves it null when the attribute is absent.
        if (myExpiryTime != null)
          aMetadata.setAttribute("expirytime", StringUtils.formatTime(myExpiryTime));

        theRoot.appendChild(aMetadata);
      }
      catch (Exception e)
      {
       throw new MCUnavailableException("Unable to obtain ArchiveMetadata XML metadata", e);
      }
    }

   /**
    * Only the two attributes the list query reads, matching an incomplete object.
    */
   protected void addListData(Node theRoot) throws MCException
    {
      try{
        Element aMetadata = theRoot.getOwnerDocument().createElement(XML_ELEMENT_NAME);

        aMetadata.setAttribute("creationtime", StringUtils.formatTime(myCreationTime));
        aMetadata.setAttribute("taskrunid", myTaskRunID);

        theRoot.appendChild(aMetadata);
      }
      catch (Exception e)
      {
       throw new MCUnavailableException("Unable to obtain ArchiveMetadata XML metadata", e);
      }
    }

   protected Object getLobData(int theLobIndex) throws MCException
    {
      // The index is ignored because there is only one BLOB.
      if (!amComplete)
        throw new MCInvalidRequestException("ErrorInvalidMessage",
                                            "Request for BLOB data from incomplete object");
      return myBlob;
    }

   /**
    * Accepts only null or byte[]; any other type is rejected with IllegalArgumentException.
    */
   public void setLobData(Object theData)
   {
     if (theData==null)
       myBlob = null;
     else if (theData instanceof byte[])
       myBlob = (byte[])theData;
     else
       throw new IllegalArgumentException("Wrong type passed to setLobData method");
   }

   protected int getNumLobs()
    {
      return NUM_BLOBS;
    }

   public int getLobSize()
   {
     // A missing blob counts as size 0.
     return (myBlob==null ? 0 : myBlob.length);
   }

   public boolean isComplete()
   {
     return amComplete;
   }

   //---------------------------------------------------------------------------
   //- Constructors
   /**
    * <p> Constructor for ArchiveMetadata from a database row.
    *
    * <p>The <code>theData</code> array must have the following in order:</p>
    * <ol start="0">
    * <li> taskRunId (STRING)</li>
    * <li> creationTime (DATE)</li>
    * <li> expiryTime (DATE)</li>
    * <li> blob (BLOB)</li>
    * </ol>
    * @param theData an array of objects, the metadata taken from the database row
    */
   ArchiveMetadata(Object[] theData)
    {
      // A row with more than two columns is treated as complete and must then carry all four: the
      // list query yields 2 columns (incomplete), the full query 4 (complete).
      amComplete = theData.length > 2;
      myTaskRunID = (String)theData[0];
      myCreationTime = (Date)theData[1];
      if (amComplete)
      {
        // Database null markers become null here, so getDBParams turns them back into markers when
        // the object is written again.
        myExpiryTime = (theData[2] instanceof DatabaseConnection.SqlNull ? null : (Date)theData[2]);
        myBlob = (theData[3] instanceof DatabaseConnection.SqlNull ? null :
                  (byte[])theData[3]);
      }
    }

   /**
    * <p> Constructor for ArchiveMetadata, to create ArchiveMetadata SynchDatas from
    * XML metadata, e.g. from an insert received from upstream</p>
    */
   ArchiveMetadata(Node theNode, boolean isComplete) throws MCException
    {
      // Only an archivemetadata element can be read here.
      if (!theNode.getNodeName().equals(XML_ELEMENT_NAME))
        throw new MCInvalidRequestException("ErrorInvalidMessage",
             "ArchiveMetadata cannot initialise metadata. Invalid Metadata tag passed: " +
                                            theNode.getNodeName());
      amComplete = isComplete;

      NamedNodeMap theAttribs = theNode.getAttributes();
      try
      {

        // getNamedItem returns null for a missing attribute. The resulting exception, like a parse
        // failure, is rethrown as MCInvalidRequestException.
        myTaskRunID = theAttribs.getNamedItem("taskrunid").getNodeValue();
        myCreationTime = StringUtils.parseTime(theAttribs.getNamedItem("creationtime").getNodeValue());
        if (amComplete)
        {
          Node aNode = null;
          if ( (aNode = theAttribs.getNamedItem("expirytime")) != null)
            myExpiryTime = StringUtils.parseTime(aNode.getNodeValue());
        }
      }
      catch (Exception e)
      {
        throw new MCInvalidRequestException("ErrorInvalidMessage", "Unable to read metadata info", e);
      }
    }

  //---------------------------------------------------------------------------
  //- Attributes
   /** The creation time of this ArchiveMetadata */
   private Date myCreationTime = null;
   /** The BLOB data of this ArchiveMetadata */
   private byte[] myBlob = null;
   /** TaskRunID of the TaskRun that generated this file */
   private String myTaskRunID = null;
   /** true if the object is complete, false otherwise */
   private boolean amComplete = false;
   /** The time this file expires at the local site. If unknown, this is null. */
   private Date myExpiryTime;
  // Parameters specific to ArchiveMetadata
  /** The element name associated with the XML metadata of ArchiveMetadata SynchData. */
  public static final String XML_ELEMENT_NAME = "archivemetadata";
  /** The record type name associated with ArchiveMetadata */
  public static final String RECORD_TYPE = "ArchiveMetadata";
  /** The database table name that holds ArchiveMetadata SynchData. */
  public static final String DATABASE_TABLE = "ArchiveMetadata";
  /**
   * Exactly one BLOB column: blob.
   */
  private static final int NUM_BLOBS = 1;
  /** SQL to check if ArchiveMetadata already exists */
  static final String EXISTS_SQL = "SELECT creationTime FROM ArchiveMetadata WHERE taskRunId = ?";
  /**
   * Column order must stay in step with getDBParams.
   */
  static final String INSERT_SQL = "INSERT INTO ArchiveMetadata (blob, creationTime, expiryTime, localAvailableTime, "+
                                "taskRunId) VALUES(?, ?, ?, ?, ?)";
  /**
   * taskRunId is bound last, in the WHERE clause, matching the last entry of getDBParams.
   */
  static final String UPDATE_SQL = "UPDATE ArchiveMetadata SET blob=?, creationTime=?, expiryTime=?, "+
                                "localAvailableTime=? WHERE taskRunId = ?";
 }
