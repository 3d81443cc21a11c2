/*
 * Removes expired rows from a configured table in batches and gives rows without an expiry date
 * one. The constructor reads the expire period from context properties and turns any
 * "expirecondition" elements of the defaults into an extra SQL filter with bound parameters, which
 * setExpireTime appends to its UPDATE. purgeExpiredRecords selects rows whose expiryTime lies
 * before a cutoff, copies each row's interest columns into a map, and passes the maps to the
 * inherited removeRecords in batches of up to 10000. postDeletionActions hands the same maps to
 * the TableTidier objects built in collectAdditionalInterestColumns, and child tables get their
 * own instance with the same logger threshold.
 */
package nl.ixvodex.fews.master.data.datamanager;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.master.common.logging.Logger;
import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.common.root.MCUnavailableException;
import nl.ixvodex.fews.master.common.util.Interval;
import nl.ixvodex.fews.master.data.dataaccess.DatabaseConnection;
import nl.ixvodex.fews.master.data.dataaccess.RecordSet;
import nl.ixvodex.fews.master.data.datamanager.common.AbstractRecordRemover;
import nl.ixvodex.fews.master.data.datarequestcontext.DataRequestContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class TableRecordRemover extends AbstractRecordRemover {
    /**
     * Period that setExpireTime applies to the current date when it is called with a null date.
     */
    private final Interval defaultExpirePeriod;

    /**
     * One " AND column IN (?,...)" clause per expirecondition element, or null when there are
     * none; its placeholders match expireConditionParams in order.
     */
    private final String expireConditionSql;
    private final Object[] expireConditionParams;
    /**
     * postDeletionActions loops over this without a null check, so
     * collectAdditionalInterestColumns must have run before any deletion.
     */
    private TableTidier[] tableTidiers;

    public TableRecordRemover(final String tableName, final Document theDocument, final DataRequestContext dataRequestContext) throws MCException {
        // A 60000 ms threshold means tidy runs lasting more than a minute are logged at info
        // level, shorter ones only at debug level.
        this(tableName, theDocument, dataRequestContext, 60000L);
    }

    /**
     * Note that the XMLDocument must at least contain a collection of table data elements
     */
    public TableRecordRemover(final String tableName, final Document theDocument, final DataRequestContext dataRequestContext, final long loggerThresholdMillis) throws MCException {
        super(tableName, theDocument, dataRequestContext, "Rolling Barrel", "defaults", loggerThresholdMillis);

        // The table-specific key, built from the lowercased table name, wins over the default key;
        // a value of 30 gives 30 × 86400000 = 2592000000 ms, computed in long so it does not
        // overflow, while a non-numeric value makes Integer.parseInt throw.
        String expirePeriod = getContext().getOptionalProperty("rollingbarrel." + getTableName().toLowerCase() + ".expiredays");
        if (expirePeriod == null) {
            expirePeriod = getContext().getProperty("rollingbarrel.default.expiredays");
        }

        // Expire period in days, converted to milliseconds
        defaultExpirePeriod = new Interval(86400000L * Integer.parseInt(expirePeriod));

        // Localize expire condition objects
        final NodeList expireConditions = getDefaults().getElementsByTagName("expirecondition");
        // Without expirecondition elements both fields stay null, and setExpireTime then updates
        // every row whose expiryTime is null.
        if (expireConditions.getLength() == 0) {
            expireConditionSql = null;
            expireConditionParams = null;
        } else {
            final StringBuilder s = new StringBuilder();
            // This local list shadows the field and is copied into the array field once all
            // conditions are read.
            final List<Object> expireConditionParams = new ArrayList<Object>(); // start with zero length, grow later. Minimize instantiation cost

            // For example, column "status" of type Integer with values 1 and 2 yields " AND status
            // IN (?,?)" and the parameters [1, 2].
            for (int i = 0, n = expireConditions.getLength(); i < n; i++) {
                final Element condition = (Element) expireConditions.item(i);
                final String columnName = condition.getAttribute("columnname");
                // DOM getAttribute returns an empty string for an absent attribute, so this check
                // also catches a missing column name.
                if (columnName.isEmpty()) {
                    throw new IllegalArgumentException("Invalid XML received. Expire condition specified without a valid column name.");
                }

                // The type is read once per expirecondition and applies to all its values; only
                // String and Integer, in any case, are accepted.
                final String type = condition.getAttribute("type");
                final NodeList conditions = condition.getElementsByTagName("condition");

                s.append(" AND ");
                s.append(columnName);
                s.append(" IN (");

                for (int j = 0, m = conditions.getLength(); j < m; j++) {
                    final Element match = (Element) conditions.item(j);
                    if (j > 0) {
                        s.append(',');
                    }
                    s.append('?');
                    if (type.equalsIgnoreCase("String")) {
                        expireConditionParams.add(match.getAttribute("value"));
                    } else if (type.equalsIgnoreCase("Integer")) {
                        // Integer.valueOf throws NumberFormatException for a non-numeric value
                        // attribute.
                        expireConditionParams.add(Integer.valueOf(match.getAttribute("value")));
                    } else {
                        // Because this check sits inside the value loop, an unknown type is only
                        // rejected when the element has at least one condition child.
                        throw new IllegalArgumentException("Invalid XML received. Expire condition specified without a valid type.");
                    }
                }
                s.append(')');
            }

            expireConditionSql = s.toString();
            this.expireConditionParams = expireConditionParams.toArray(new Object[expireConditionParams.size()]);
        }
    }

    /**
     * Purge all expired records on child tables and finally this table itself.
     *
     * @return Count of purged records
     * @throws MCException
     */
    public final int purgeExpiredRecords() throws MCException {
        // Uses the current time as the cutoff and a fresh set for the table names passed to
        // removeRecords.
        return purgeExpiredRecords(System.currentTimeMillis(), new HashSet<String>());
    }

    public final int purgeExpiredRecords(final long expiryTime) throws MCException {
        return purgeExpiredRecords(expiryTime, new HashSet<String>());
    }

    /**
     * Purge all expired records on child tables and finally this table itself.
     *
     * @return Count of purged records
     * @throws MCException
     */
    public final int purgeExpiredRecords(final long expiryTime, final Set<String> nonEmptyTables) throws MCException {
        // Both the purge and setExpireTime refuse to run when the inherited isAllowedToRun check
        // fails.
        if (!isAllowedToRun()) {
            throw new MCUnavailableException("Attempted to purge expired records on a table without an expiry time. Table name: " + getTableName());
        }

        int removeCount = 0;
        // Holds one key map per selected row, up to the batch limit of 10000.
        List<Map<String, Object>> removalRecords = new ArrayList<Map<String, Object>>(10000);
        boolean doQuery = true;

        // Row values are copied by position, so the column order of getSelectString must match
        // getInterestColumns.
        final String[] interestColumns = getInterestColumns();
        final int size = interestColumns.length;

        // The only bound parameter is the cutoff for "expiryTime < ?".
        final Object[] params = new Object[]{
                new Date(expiryTime)
        };

        final DatabaseConnection dbConnection = getContext().getDBConnection();
        // Prepared once and reused for every pass of the loop, then closed in the finally block.
        final PreparedStatement statement = dbConnection.prepareStatement("SELECT " + getSelectString() + " FROM " + getTableName() + " WHERE expiryTime < ?");

        try {
            // Each pass runs the SELECT again from the start instead of continuing the old cursor;
            // a pass that fills a batch sets doQuery and breaks, and a pass that reaches the end
            // of the rows ends the loop.
            while (doQuery) {
                doQuery = false;
                // try-with-resources closes the record set before the next pass queries again.
                try (final RecordSet recordSet = dbConnection.executePreparedQuery(statement, params)) {
                    while (recordSet.hasRow()) {
                        final Object[] row = recordSet.getRow();
                        // TODO Potentialy remove columns of no interest to speed up the process?

                        // Add to our list of interest
                        final Map<String, Object> primaryKeyMap = new HashMap<String, Object>(size);
                        // With interest columns [TaskRunId, ModuleInstanceId], a row [5, 9]
                        // becomes {TaskRunId=5, ModuleInstanceId=9}.
                        for (int i = 0; i < size; i++) {
                            primaryKeyMap.put(interestColumns[i], row[i]);
                        }
                        removalRecords.add(primaryKeyMap);

                        // Prune of we have enough in the queue
                        if (removalRecords.size() >= 10000) {
                            // remove records
                            removeCount += removeRecords(removalRecords.toArray(new Map[removalRecords.size()]), "parent", nonEmptyTables);

                            // Re-initiate our list of caring
                            removalRecords = new ArrayList<Map<String, Object>>(10000);

                            doQuery = true; // There may be more
                            break; // Stop reading, close and query again
                        }

                        recordSet.nextRow();
                    }
                }
            }
        } finally {
            // Cleanup the statement
            try {
                // Closing happens whether or not the loop throws; a close failure is ignored so it
                // cannot hide the original exception.
                statement.close();
            } catch (SQLException e) {
                // Closing the statement has failed, we can't do much about that.
            }
        }

        // TODO Call remove a module specific remove with a list of the record specific identifiers ( table specific primary key(s) ), so the module can collect more aggregated information for it's tasks
        // Clean up left-overs.
        if (!removalRecords.isEmpty()) {
            // With 25000 expired rows, two passes each remove a full batch of 10000, and the third
            // pass reads the remaining 5000 without reaching the limit, so they are removed here.
            removeCount += removeRecords(removalRecords.toArray(new Map[removalRecords.size()]), "parent", nonEmptyTables);
        }
        logRemoval(removeCount, "parent");

        // Only the ModuleInstanceRuns table gets this extra cleanup, and it runs after its expired
        // rows have been purged.
        if (getTableName().equals("ModuleInstanceRuns")) {
            deleteBrokenModuleInstanceRuns();
        }
        return removeCount;
    }

    private void deleteBrokenModuleInstanceRuns() throws MCException {
        // Deletes runs whose TaskRunId does not appear in TaskRuns, whatever their expiry time.
        final String sql = "DELETE FROM ModuleInstanceRuns WHERE TaskRunId NOT IN (SELECT TaskRunID FROM TaskRuns)";
        final Logger logger = getContext().getLogger();
        logger.logWarning(0, "ROLLBARREL:Removal", "Cleanup ModuleInstanceRuns: deleting records with non-existing TaskRunId ...");
        // Commit is reached only if the delete succeeds, while endTransaction in the finally block
        // closes the transaction on both paths.
        getContext().getDBConnection().beginTransaction();
        try {
            getContext().getDBConnection().executeStatement(sql, new Object[0]);
            getContext().getDBConnection().commit();
        } finally {
            getContext().getDBConnection().endTransaction();
        }
        if (logger.isDebugEnabled()) {
            logger.logDebug(0, "ROLLBARREL:Removal", "Cleanup ModuleInstanceRuns: done.");
        }
    }

    /**
     * Postpones all records having not-set expireTime
     */
    public void setExpireTime(final Date theExpireTime) throws MCException {
        if (!isAllowedToRun()) {
            throw new MCUnavailableException("Attempted to set expiry times on table: " + getTableName() + " which has no expiryTime column.");
        }

        // Determine expiry time
        final Date expireTime = (theExpireTime == null) ? defaultExpirePeriod.after(new Date()) : theExpireTime;

        // Construct statement
        final StringBuilder sql = new StringBuilder("UPDATE ");
        sql.append(getTableName());
        // Only rows with a null expiryTime are touched, so expiry dates that are already set never
        // move.
        sql.append(" SET expiryTime=? WHERE expiryTime IS NULL");

        final List<Object> params = new ArrayList<Object>(); // start with zero length. Minimize instantiation cost
        params.add(expireTime);

        // Add expire condition settings
        final String expireConditionSql = this.expireConditionSql;
        // The fragment starts with " AND ", so it follows the IS NULL clause directly; its
        // parameters come after expireTime, in placeholder order.
        if (expireConditionSql != null) {
            final Object[] expireConditionParams = this.expireConditionParams;

            sql.append(expireConditionSql);

            for (int i = 0, n = expireConditionParams.length; i < n; i++) {
                params.add(expireConditionParams[i]);
            }
        }

        // Set it!
        getContext().getDBConnection().executeStatement(sql.toString(), params.toArray());

        // Debug
        final Logger logger = getContext().getLogger();
        if (logger.isDebugEnabled()) {
            logger.logDebug(0, "ROLLBARREL:SetExpire", "Rolling barrel. Table: " + getTableName() + ", Setting expire time to " + expireTime + " on records with null expire time."
                    + ((expireConditionSql == null) ? "" : " Expire conditions were applied."));
        }
    }

    @Override
    protected void preDeletionActions(final Map<String, Object>[] primaryRemovalRecords, final String tableClassification) {
        // Nothing to do here
    }

    /**
     * Every tidier receives the whole batch of removed key maps, not only the rows that match it.
     */
    @Override
    protected void postDeletionActions(final Map<String, Object>[] primaryRemovalRecords) throws MCException {
        for (final TableTidier tableTidier : tableTidiers) {
            tableTidier.tidy(getTableName(), primaryRemovalRecords);
        }
    }

    /**
     * A rollingbarrel attribute that is missing or not "true" throws instead of returning false;
     * the result is the canberoot flag, and Boolean.parseBoolean treats anything but "true" in any
     * case as false.
     */
    @Override
    protected boolean allowDataManagerToRun() {
        // Check for rollingBarrel
        final String rollingBarrelAttribute = getDefaults().getAttribute("rollingbarrel");
        if (rollingBarrelAttribute.isEmpty()) {
            throw new IllegalArgumentException("Invalid XML received. Should have rollingbarrel specifier for this table (" + getTableName() + ").");
        }

        if (!Boolean.parseBoolean(rollingBarrelAttribute)) {
            throw new IllegalArgumentException("Unable to create a table pruner for table: " + getTableName());
        }

        final String canBeRootAttribute = getDefaults().getAttribute("canberoot");
        if (canBeRootAttribute.isEmpty()) {
            throw new IllegalArgumentException("Invalid XML received. Should have 'canberoot' specifier for this table(" + getTableName() + ").");
        }

        return Boolean.parseBoolean(canBeRootAttribute);
    }

    @Override
    protected AbstractRecordRemover getChildTableDataManager(final String localTableName, final Document theDocument, final DataRequestContext dataRequestContext) throws MCException {
        // Child removers inherit this instance's logger threshold rather than the 60000 ms
        // default.
        return new TableRecordRemover(localTableName, theDocument, dataRequestContext, loggerThresholdMillis);
    }

    @Override
    public void purgeRecords() throws MCException {
        // Delegates to the no-argument purge, so the cutoff is the current time.
        purgeExpiredRecords();
    }

    @Override
    protected void collectAdditionalInterestColumns(final Document theDocument, final Set<String> interestColumns) {
        // Add tidy tables reference columns to interest list
        // Get names of table relation
        final NodeList tidytableList = getTableElement().getElementsByTagName("tidytable");

        // Construct the table specifiers from the XML document
        final int size = tidytableList.getLength();
        // Each tidier's relationship columns are added to interestColumns because TableTidier
        // drops any key column missing from its mapping when it builds its local key.
        final TableTidier[] tableTidiers = new TableTidier[size];
        for (int i = 0; i < size; i++) {
            final TableTidier tableTidier = new TableTidier((Element) tidytableList.item(i), theDocument, getContext(), loggerThresholdMillis);
            final String[] columnNames = tableTidier.getColumnNames();
            for (int j = 0, m = columnNames.length; j < m; j++) {
                interestColumns.add(columnNames[j]);
            }

            tableTidiers[i] = tableTidier;
        }
        // The field is assigned only after all tidiers are built, so a TableTidier constructor
        // that throws leaves it unset.
        this.tableTidiers = tableTidiers;
    }
}
