package nl.ixvodex.fews.master.data.forecastdata;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCInvalidRequestException;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.synchdata.DatabaseQuerier;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.master.data.synchdata.SynchDataManipulater;
import nl.ixvodex.fews.master.data.synchdata.SynchQuery;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A Data Manipulater for AttributeModifier object
 *
 */
public class AttributeModifierManipulater extends SynchDataManipulater
{
    /**
     * Whether this insert manages the activities table itself.
     */
    private static final boolean INSERTION_MANAGES_SYSACTS = true;

    /**
     * AttributeModifierManipulater constructor. Highlights that insertion
     * manages its own SystemActivities.
     */
    public AttributeModifierManipulater()
    {
        // The last flag is true, so inserts of this record type handle their own SystemActivities
        // rows. CurrentModInstManipulater passes false here.
        super( "AttributeModifiers", false,
                "attributemodifier", INSERTION_MANAGES_SYSACTS );
    }

    /**
     * Returns a list of AttributeModifier SynchData objects
     * corresponding to search parameters in given XML
     * search parameters DOM.
     * The AttributeModifiers found in database are wrapped in
     * a SynchData objects sequence.
     *
     * @param theParams the XML search parameters
     * @param theConn the current database connection
     * @return the query results.
     * @throws MCException if an error occurs
     */
    public SynchQuery getFromDatabase( final Document theParams, final DatabaseConnection theConn ) throws MCException
    {
        // This is an inner join with SystemActivities, so an attribute modifier without a matching
        // taskRunId there is left out of these results. Rows go to constructFromDbQuery, so this
        // column order is the order the AttributeModifier row constructor receives.
        final String aSQL =
                "SELECT " +
                    "a.taskRunId, " +
                    "a.attributeModifierId, " +
                    "a.creationTime, " +
                    "a.modifierId, " +
                    "a.locationId, " +
                    "a.attributeId, " +
                    "a.attributeNumber AS FROMDOUBLE_attVal, " +
                    "a.attributeText, " +
                    "a.attributeBoolean, " +
                    "a.synchLevel, " +
                    "a.expiryTime, " +
                    "b.taskRunType " +
                "FROM " +
                    "AttributeModifiers a , SystemActivities b " +
                "WHERE " +
                    "a.taskRunId = b.taskRunId";
        return runDatabaseQuery( aSQL, theParams, theConn );
    }

    /**
     * Returns a list of AttributeModifier SynchData objects
     * corresponding to search parameters in given XML
     * search parameters DOM.
     * The AttributeModifiers found in database are wrapped in
     * a SynchData objects sequence.
     * <p>
     * This function only returns the primary key and creation time columns.
     *
     * @param theParams the XML search parameters
     * @param theConn the current database connection
     * @return the query results.
     * @throws MCException if an error occurs
     */
    public SynchQuery getListFromDatabase( final Document theParams, final DatabaseConnection theConn ) throws MCException
    {
        // There is no join here, unlike getFromDatabase. The list can therefore include modifiers
        // whose task run has no SystemActivities row, and a full fetch of those would return
        // nothing.
        final String aSQL =
                "SELECT  " +
                    "a.taskRunId, " +
                    "a.attributeModifierId, " +
                    "a.creationTime " +
                "FROM " +
                    "AttributeModifiers a";
        return runDatabaseQuery( aSQL, theParams, theConn );
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override protected String getExistsQuery()
    {
        // The key is the pair (taskrunId, attributeModifierId), bound in that order.
        return "SELECT creationTime FROM AttributeModifiers WHERE taskrunId = ? AND attributeModifierId = ?";
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override protected String getInsertQuery()
    {
        // Both key columns come last, as in the UPDATE's WHERE clause. One parameter array in one
        // order can therefore serve both statements. Keep the two column lists aligned.
        return "INSERT INTO AttributeModifiers (creationTime, modifierId, locationId, attributeId, attributeNumber, attributeText,  attributeBoolean, synchLevel, expiryTime, localAvailableTime, taskrunId, attributeModifierId)  VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override protected String getUpdateQuery()
    {
        // The SET columns and WHERE columns must stay in the same order as the INSERT column list,
        // because both statements share one parameter array.
        return "UPDATE AttributeModifiers SET  creationTime=?, modifierId=?, locationId=?, attributeId=?, attributeNumber=?, attributeText=?, attributeBoolean=?, synchLevel=?, expiryTime=?, localAvailableTime=? WHERE taskrunId = ? AND attributeModifierId = ?";
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override protected SynchData constructFromDbQuery( final Object[] theData ) throws MCException
    {
        return new AttributeModifier( theData );
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override protected SynchData constructFromXml( final Node theData, final boolean isComplete ) throws MCException
    {
        return new AttributeModifier( theData, isComplete );
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override public boolean isMutable()
    {
        // Records of this type are never changed once stored.
        return false; // attribute modifiers are not updated
    }

    /**
     * Private helper method to execute the query returning AttributeModifier data.
     * This involves setting up the SQL string with WHERE clause conditions as appropriate,
     * and setting up a generic DatabaseQuerier to execute the query and handle the results.
     *
     * @param theDataSelectQuery basic SELECT statement
     * @param theParams the XML search parameters
     * @param theConn the database connection
     * @return a proxy object to hide the database interface
     * @throws MCException if an error occurs
     */
    private SynchQuery runDatabaseQuery( final String theDataSelectQuery, final Document theParams, final DatabaseConnection theConn )
        throws MCException
    {
        // Check parameters are OK
        if ( !checkRecordType( theParams, getRecordType() ) )
        {
            // The request is rejected before any SQL is built or run.
            throw new MCInvalidRequestException( "ErrorInvalidMessage", "Search parameter has incorrect record type." );
        }

        // Set up querier
        Map aPKSpecifier = new HashMap<>( 2 );
        // The "a." prefix matches the table alias used in both SELECT statements. The two entries
        // together form the composite key.
        aPKSpecifier.put( "a.taskRunId", "taskrunid" );
        aPKSpecifier.put( "a.attributeModifierId", "attributemodifierid" );
        DatabaseQuerier aQuerier = new DatabaseQuerier( null, aPKSpecifier, "taskRunId", theConn );
        aQuerier.setQuery( theDataSelectQuery, "a", theParams, this );
        // This adds an equality filter on a.synchLevel, taken from the search parameters.
        aQuerier.addCondition( theParams, "synchlevel", "level", "a.synchLevel", "=", 1 );
        return aQuerier.setupQuery( this );
    }
}
