/*
 * Stores what-if scenario descriptors in the WhatIfScenarios table through an ExtendedDataSource.
 * continueScan reads rows changed since the previous scan and turns them into descriptors. forEach
 * walks every row to check that an in-memory descriptor index is complete. addAll batch-inserts
 * new rows, updateAll rewrites existing ones and getXml streams a row's stored configuration. Rows
 * are keyed by a decorated id: the generated id, optionally followed by '$' and a shortened user
 * defined id, which reads split back apart. The fields lastScanTime and modificationTime carry
 * scan state from one continueScan call to the next, and forEach also reads lastScanTime.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.Reader;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;
import java.util.function.BiConsumer;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenariosStorage;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public class WhatIfScenariosTable implements WhatIfScenariosStorage {

    private static final Logger log = Logger.getLogger(WhatIfScenariosTable.class);

    /**
     * Longest name written on insert; longer names are cut to this length and logged. Updates do
     * not write the name.
     */
    private static final int NAME_FIELD_LENGTH = 64;

    private final ExtendedDataSource dataSource;
    /**
     * Time passed to the last completed continueScan. Starting at YEAR1900 makes the first
     * incremental scan read every row.
     */
    private long lastScanTime = DateUtils.YEAR1900;
    /**
     * Table modification time seen at the last completed scan, compared against the current one to
     * skip unchanged tables.
     */
    private long modificationTime = DateUtils.YEAR1900;

    WhatIfScenariosTable(final ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Checks the primary key on whatIfId and the indices on globalRowId, localModificationTime and
     * expiryTime. The scans below filter on the local modification time column.
     */
    public void checkKeysAndIndices() throws SQLException {
        FewsSqlUtils.checkPrimaryKey(dataSource, "WhatIfScenarios", "whatIfId");
        FewsSqlUtils.checkIndex(dataSource, "WhatIfScenarios", true, "globalRowId");
        FewsSqlUtils.checkIndex(dataSource, "WhatIfScenarios", false, "localModificationTime");
        FewsSqlUtils.checkIndex(dataSource, "WhatIfScenarios", false, "expiryTime");
    }

    @Override
    public WhatIfScenarioDescriptor[] continueScan(final SystemActivityDescriptors descriptors,
                                                   final long currentTime, final boolean getLastUpdates) throws Exception {
        // decide whether to load all rows or only ones modified since last time scan.
        final long currentModificationTime = dataSource.getLocal().getTableModificationTime("WhatIfScenarios");
        // An unchanged table has nothing new, so the query is skipped and an empty array means no
        // new or changed descriptors. getLastUpdates forces a read even then.
        if (modificationTime == currentModificationTime && !getLastUpdates)
            return WhatIfScenarioDescriptor.clasz.emptyArray();

        // The window starts a tolerance before the previous scan, so rows stamped shortly before
        // it are read again rather than missed. With lastScanTime 10:00:00 and a tolerance of 2000
        // ms, rows from 09:59:58 on are read. getLastUpdates reads from 1900, meaning all rows.
        final long scanTime = getLastUpdates ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
        final WhatIfScenarioDescriptor[] scannedDescriptors = dataSource.getLocal().parse(
                FewsSqlUtils.decorateSqlWithTimeSpan(
                        "SELECT whatIfId[, userDefinedId], name, description, creationTime, " +
                                "expiryTime, visible, persistent[, pendingDeletion] " +
                                "FROM WhatIfScenarios WHERE [localModificationTime][localAvailableTime]>=?", scanTime),
                s -> ((ExtendedPreparedStatement)s).setTimestamp(1, scanTime),
                r -> {
                    final ExtendedResultSet rs = (ExtendedResultSet)r;
                    // Builds the array row by row, passes row errors to rs::error and keeps only
                    // non-null descriptors.
                    return rs.toArray(WhatIfScenarioDescriptor.clasz, rs::error, () -> {

                        final String whatIfId = rs.getString("whatIfId");
                        if (whatIfId == null) throw new DataStoreException("SQL script is corrupt, whatIfId is required");

                        // a decorated id is the generated id followed by '$' and the user defined id decoration
                        final int dollarIndex = whatIfId.indexOf('$');
                        final String generatedId = dollarIndex == -1 ? whatIfId : whatIfId.substring(0, dollarIndex);
                        String userDefinedId = rs.getString("userDefinedId");
                        // This marker value counts as no user defined id, so the fallbacks below
                        // apply.
                        if(TextUtils.equals(userDefinedId, "OBSOLETE_ARCHIVE")) userDefinedId = null;
                        // Fallback order is the column, then the text after '$', then the whole
                        // id. For "abc$myrun" with a null column, the generated id is "abc" and
                        // the user id is "myrun". A decoration may be shortened by getDecoration,
                        // so the recovered id can differ from the one originally given.
                        if (userDefinedId == null && dollarIndex != -1) userDefinedId = whatIfId.substring(dollarIndex + 1);
                        if (userDefinedId == null) userDefinedId = whatIfId;

                        String name = rs.getString("name");
                        String description = rs.getString("description");
                        if (description == null) description = "";
                        // Long.MIN_VALUE is the default for a missing timestamp, so seeing it
                        // means the required column was empty.
                        final long creationTime = rs.getTimeStampAsMillis("creationTime", Long.MIN_VALUE);
                        if (creationTime == Long.MIN_VALUE)
                            throw new DataStoreException("SQL script is corrupt, creationTime is required");
                        // A missing expiry time is read as Long.MAX_VALUE, the latest possible
                        // expiry.
                        final long expiryTime = rs.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
                        final boolean visible = rs.getInt("visible") != 0;
                        final boolean persistent = rs.getInt("persistent") != 0;
                        // Defaults to 0 so rows without a pendingDeletion value read as not
                        // pending.
                        final boolean pendingDeletion = rs.getInt("pendingDeletion", 0) != 0;

                        // The descriptor is given this table as its storage.
                        return new WhatIfScenarioDescriptor(generatedId, userDefinedId, name, description, visible, persistent, pendingDeletion,
                                creationTime, expiryTime, WhatIfScenariosTable.this);

                    }, Objects::nonNull);
                });

        // State advances only after the parse returns, so a failed scan leaves the same window for
        // the next call.
        lastScanTime = currentTime;
        modificationTime = currentModificationTime;
        return scannedDescriptors;
    }

    @Override
    public void updateAll(WhatIfScenarioDescriptor[] descriptors) throws Exception {
        // Each descriptor is updated and committed separately, so a failure part way leaves the
        // earlier rows already committed.
        for (WhatIfScenarioDescriptor descriptor : descriptors) {
            // A descriptor without a loaded scenario has nothing to write and is skipped.
            if (descriptor.getWhatIfScenario() == null) continue;
            dataSource.execute("UPDATE WhatIfScenarios SET whatIfConfig=?, expiryTime=?, visible=?, persistent=?, pendingDeletion=? WHERE whatIfId = ?",
                    (final ExtendedPreparedStatement s) -> {
                        setUpdateParameters(s, descriptor);
                        // When the commit-and-update reports no row updated, the whatIfId had no
                        // row, and the error names the user defined id.
                        if(!FewsSqlUtils.tryCommitExecuteUpdate(s))
                            throw new SQLException("Can not update, what-if row does not exist " + descriptor.getUserDefinedId());
                    });
        }
    }

    /**
     * Looks the row up by its decorated id, the same form setInsertParameters stores.
     */
    public Reader getXml(WhatIfScenarioDescriptor descriptor) throws Exception {
        return dataSource.getLocal().getClobReader("SELECT whatIfConfig FROM WhatIfScenarios WHERE whatIfId = ?",
                (final ExtendedPreparedStatement s) -> s.setString("whatIfId", getDecoratedId(descriptor)));
    }

    @Override
    public boolean forEach(final WhatIfScenarioDescriptors descriptors, final BiConsumer<WhatIfScenarioDescriptor, Long> consumer,
                           final boolean logProgress, final boolean loadAll) throws Exception {
        if (logProgress) log.info("Validate what-ifs index started");

        // Returns true only when every row not awaiting the next scan has a descriptor in the
        // index. The consumer receives each found descriptor with its expiry time, Long.MAX_VALUE
        // when unset.
        return dataSource.getLocal().parse("SELECT whatIfId, expiryTime, [localModificationTime][localAvailableTime] FROM WhatIfScenarios",
                r -> {
                    final ExtendedResultSet set = (ExtendedResultSet)r;
                    // loadAll uses Long.MAX_VALUE so that no row counts as due for the next scan.
                    // Otherwise it uses the same tolerance window as continueScan.
                    final long scanTime = loadAll ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
                    int nRows = 0, nMissing = 0;
                    String firstMissingGeneratedId = null;
                    while (set.next()) {
                        try {
                            final String whatIfId = set.getString("whatIfId");

                            // a decorated id is the generated id followed by '$' and the user defined id decoration
                            final int dollarIndex = whatIfId.indexOf('$');
                            String generatedId = dollarIndex == -1 ? whatIfId : whatIfId.substring(0, dollarIndex);

                            // The index is searched by a hash over the decorated id from just
                            // after '$' (index 0 when there is no '$') together with the generated
                            // id.
                            final WhatIfScenarioDescriptor descriptor = descriptors.get(WhatIfScenarioDescriptor.calculateHashCode(whatIfId, dollarIndex + 1), generatedId);

                            FewsSqlUtils.markLocalModificationTimeUsed(set);
                            // A row missing from the index that the next continueScan will pick up
                            // is skipped, not counted as missing.
                            if (descriptor == null && FewsSqlUtils.isVisibleOnNextContinueScan(set, scanTime)) continue;

                            ++nRows;
                            // Only the first missing id is kept, for the error log.
                            if (descriptor == null) {
                                ++nMissing;
                                if (firstMissingGeneratedId == null) firstMissingGeneratedId = generatedId;
                            } else consumer.accept(descriptor, set.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE));

                        } catch (final Exception e) {
                            // A bad row is reported to the result set and the loop goes on with
                            // the next row.
                            set.error(e);
                        }
                    }
                    if (nMissing == 0) {
                        if (logProgress && log.isInfoEnabled()) log.info("All " + nRows + " what-if rows are available in the index");
                        return true;
                    } else {
                        log.error("DataStore.Error: " + nMissing + " of " + nRows + " database what-if rows are missing in the index (first missing " + firstMissingGeneratedId + ')');
                        return false;
                    }
                });
    }

    @Override
    public void addAll(final WhatIfScenarioDescriptor[] newDescriptors) throws Exception {
        // All descriptors go into one batch with a single commit at the end.
        dataSource.execute("INSERT INTO WhatIfScenarios (description, creationTaskRunId, whatIfConfig, visible, persistent, pendingDeletion, expiryTime, name, whatIfId[, userDefinedId])",
                (final ExtendedPreparedStatement s) -> {
                    for (WhatIfScenarioDescriptor newDescriptor : newDescriptors) {
                        setInsertParameters(s, newDescriptor);
                        FewsSqlUtils.addInsertBatch(s, newDescriptor.getCreationTime());
                    }
                    s.executeBatch();
                    FewsSqlUtils.commit(s);
                });
    }

    /**
     * The caller must supply a loaded scenario that is not NONE, as the assertions require. The
     * flags come from the scenario rather than the descriptor, and creationTaskRunId is always
     * "none".
     */
    private static void setInsertParameters(ExtendedPreparedStatement s, WhatIfScenarioDescriptor descriptor) throws SQLException, DataStoreException {
        s.setString("whatIfId", getDecoratedId(descriptor));
        s.setString("userDefinedId", descriptor.getUserDefinedId());
        s.setString("description", descriptor.getDescription());
        s.setString("creationTaskRunId", "none");
        s.setTimestamp("creationTime", descriptor.getCreationTime());
        final WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
        assert whatIfScenario != null;
        assert whatIfScenario != WhatIfScenario.NONE;
        s.setString("whatIfConfig", whatIfScenario.getXmlText());
        s.setInt("visible", whatIfScenario.isVisible() ? 1 : 0);
        s.setInt("persistent", whatIfScenario.isPersistent() ? 1 : 0);
        s.setInt("pendingDeletion", whatIfScenario.isPendingDeletion() ? 1 : 0);
        s.setTimestamp("expiryTime", descriptor.getExpiryTime());
        if (descriptor.getName() == null) {
            s.setNull("name", Types.VARCHAR);
        } else {
            final String name;
            // A 70-character name is stored as its first 64 characters, and the info log shows
            // both forms.
            if (descriptor.getName().length() > NAME_FIELD_LENGTH) {
                name = descriptor.getName().substring(0, NAME_FIELD_LENGTH);
                if (log.isInfoEnabled())
                    log.info(String.format("TableStorage.Info: WhatIfScenario name \"%s\" too long, truncated to \"%s\".",
                            descriptor.getName(),
                            name));
            } else {
                name = descriptor.getName();
            }
            s.setString("name", name);
        }
    }

    /**
     * Name, description and creation time are never changed by an update. A descriptor without a
     * scenario sets nothing; updateAll already skips those.
     */
    private static void setUpdateParameters(ExtendedPreparedStatement s, WhatIfScenarioDescriptor descriptor) throws SQLException, DataStoreException {
        final WhatIfScenario whatIfScenario = descriptor.getWhatIfScenario();
        if (whatIfScenario == null) return;

        s.setString("whatIfConfig", whatIfScenario.getXmlText());
        // For "_lookup" and "_prtf" ids the modification times and expiry time are not set.
        if (!isLookUpOrPrtf(descriptor)) {
            // Both modification timestamps use the transaction start time, so they get the same
            // value.
            final long currentTime = s.getConnection().getTransactionStartTime();
            s.setTimestamp(s.findParameter("localModificationTime", "localAvailableTime"), currentTime);
            s.setTimestamp("modificationTime", currentTime);
            s.setTimestamp("expiryTime", descriptor.getExpiryTime());
        }
        s.setInt("visible", whatIfScenario.isVisible() ? 1 : 0);
        s.setInt("persistent", whatIfScenario.isPersistent() ? 1 : 0);
        s.setInt("pendingDeletion", whatIfScenario.isPendingDeletion() ? 1 : 0);
        s.setString("whatIfId", getDecoratedId(descriptor));
    }

    private static boolean isLookUpOrPrtf(WhatIfScenarioDescriptor descriptor) {
        // Matches "_lookup" exactly and any id starting with "_prtf".
        return descriptor.getUserDefinedId().equals("_lookup") || descriptor.getUserDefinedId().startsWith("_prtf");
    }

    /**
     * NONE maps to null. An id whose user defined part equals the generated id is stored
     * undecorated. Otherwise the decoration is appended, e.g. "abc" with "short" becomes
     * "abc$short".
     */
    public static String getDecoratedId(WhatIfScenarioDescriptor descriptor) {
        if (descriptor == WhatIfScenarioDescriptor.NONE) return null;
        if (descriptor.getUserDefinedId().equals(descriptor.getGeneratedId())) return descriptor.getGeneratedId();
        else return descriptor.getGeneratedId() + getDecoration(descriptor.getUserDefinedId());
    }

    private static String getDecoration(String userDefinedId) {
        // Ids under 10 characters are kept whole. Longer ones keep their first and last 5
        // characters, so "forecastRun2024" becomes "$forecn2024". Two long ids that share both
        // ends get the same decoration.
        return '$' + (userDefinedId.length() < 10 ? userDefinedId :
                    userDefinedId.substring(0, 5) + userDefinedId.substring(userDefinedId.length() - 5));
    }
}
