package nl.ixvodex.fews.master.data.synchdata;

import java.io.Serializable;
import java.util.Date;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;

import org.w3c.dom.Node;

public abstract class SynchData implements Serializable {

    static final long serialVersionUID = 5674189838902742405L;

    /**
     * Obtain the database table name for this synchable class.
     * @return String the name of the table in the database
     */
    public abstract String getDBTableName();

    /**
     * Obtain the primary key represented by the namre instance.
     * @return Object[] an array of objects representing the primary key of this instance
     */
    public abstract Object[] getPrimaryKey() throws MCException ;

    /**
     * Give the last modification date of this particular instance.
     * @return Date the of last modification
     * @throws MCException on error
     */
    public abstract Date getLastModification() throws MCException ;

    /**
     * Set the Expirty time of the object to a specified value.
     * @param theExpiryTime the Date to set it to.
     * @throws MCException on error
     */
    public abstract void setExpiryTime(Date theExpiryTime) throws MCException ;

    /**
     * Ascertains the database tabel and column contents for the System Activities table vales for thie
     * instance.
     * @return the column contents in an Object Array
     * @throws MCException on error
     */
    public abstract Object[] getSystemActivityInformation() throws MCException ;

    /**
     * To insert the current record into the database using the passed DatabaseConnection.
     * @param theConnection the DatabaseConnection to use
     * @param theUseExisting specifies whether an existing record may be used (and updated) or should be overwritten
     * @throws MCException on error
     */
    public abstract void insert(DatabaseConnection theConnection, boolean theUseExisting)
            throws MCException ;

    /**
     * Method to set the task run ID for this record.  If not implemented, it should do nothing.
     * @param theTaskRunId the task run id to set
     */
    public abstract void setTaskRunId(String theTaskRunId) ;

    /**
     * Method to return the task run id of this record, or null if there is none
     * @return the task run id of this record
     */
    public abstract String getTaskRunId() ;

    public abstract boolean isComplete();
    /**
     * Add the meta data of this particular instance to the parent node.
     * @param theParentNode the parent Node to add this instance to.
     * @throws MCException on error
     */
    protected abstract void addMetaData(Node theParentNode) throws MCException ;

    /**
     * Add the listed data of this particular instance to the parent node.  This also
     * handles any LOB data, if not desired to transfer, simply don't return that value.
     * @param theParentNode the parent Node to add this instance to.
     * @throws MCException on error
     */
    protected abstract void addListData(Node theParentNode) throws MCException ;

    protected abstract Object getLobData(int theLobIndex) throws MCException ;

    protected boolean isLobDataLoaded(){
        return true;
    }

    protected abstract int getNumLobs();

    /**
     * Get an estimation of the size of the Lob data in bytes.
     * @return int the size of the lob files in bytes
     */
    public abstract int getLobSize();

    protected abstract Object[] getDBParams();


    /**
     * Constant representing the Database query to run to check whether a specific SystemActivities ID exists.
     */
    public static final String SYSACT_EXISTS_SQL  = "SELECT taskRunId FROM SystemActivities WHERE taskRunId = ?";
    /**
     * Constant representing the Database query to run to insert a record of a SystemActivities ID.
     */
    public static final String SYSACT_INSERT_SQL  = "INSERT INTO SystemActivities (taskRunId,taskRunType,localAvailableTime) VALUES(?,?,?)";


    /**
     * Default constructor.
     */
    protected SynchData() {
    }

    /**
     * Method to set the Lob sata for this instance to use.  It should only be implemented when
     * the Lob data was not set when this instance was constructed.
     * @param theLobData the lob data to use
     */
    public abstract void setLobData(Object theLobData) ;

    /**
     * Method to determine whether it should overwrite existing data given the search result from the objects
     * primary key select call ont he database.  The default implementation is that if the passed value
     * is before the current last modification date of the instance it should be overwritten.
     * @param theExistsReturn an object array returned from the database search query for existing records with
     * the same primary key as this instance.
     * @return whether the record should be over written
     */
    protected boolean shouldOverwriteExisting(Object[] theExistsReturn) throws MCException {
        return ((Date)theExistsReturn[0]).before(getLastModification());
    }

}
