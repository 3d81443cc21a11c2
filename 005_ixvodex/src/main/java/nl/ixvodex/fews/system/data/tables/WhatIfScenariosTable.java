/*
 * Stores and reads what-if scenario rows in the WhatIfScenarios table. continueScan turns rows
 * changed since the previous scan into descriptors and remembers where the next scan starts.
 * addAll, updateAll and markPendingDeletion write descriptors back and stamp them with the
 * transaction start time. forEach checks that database rows have a matching descriptor in an
 * index. A stored id is the generated id, optionally followed by '$' and a possibly shortened
 * user-defined id; readRow and forEach split ids in that form, and getDecoratedId builds them.
 */
package nl.ixvodex.fews.system.data.tables;

import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;

import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.system.data.runs.WhatIfScenariosStorage;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WhatIfScenariosTable implements WhatIfScenariosStorage {
   private static final Logger log = LogManager.getLogger();

   private static final int NAME_FIELD_LENGTH = 64;

   private final ExtendedDataSource dataSource;
   /**
    * Both start at 1900, so the first continueScan starts its window at 1900 minus the tolerance.
    * Both advance only after a scan has parsed successfully.
    */
   private long lastScanTime = DateUtils.YEAR1900;
   private long modificationTime = DateUtils.YEAR1900;

   WhatIfScenariosTable(ExtendedDataSource dataSource) {
      this.dataSource = dataSource;
   }

   public void checkKeysAndIndices() throws SQLException {
      FewsSqlUtils.checkPrimaryKey(dataSource, "WhatIfScenarios", "whatIfId");
      FewsSqlUtils.checkIndex(dataSource, "WhatIfScenarios", true, "globalRowId");
      FewsSqlUtils.checkIndex(dataSource, "WhatIfScenarios", false, "localModificationTime");
      FewsSqlUtils.checkIndex(dataSource, "WhatIfScenarios", false, "expiryTime");
   }

   /**
    * Returns an empty array without querying when the table's modification time is unchanged since
    * the last scan, unless createHistory is set.
    */
   public WhatIfScenarioDescriptor[] continueScan(SystemActivityDescriptors systemActivityDescriptors, long continueScanTime, boolean createHistory) throws Exception {
      long dbModificationTime = dataSource.getLocal().getTableModificationTime("WhatIfScenarios");
      if (modificationTime == dbModificationTime && !createHistory) return WhatIfScenarioDescriptor.clasz.emptyArray();

      // Starting the window one tolerance before the previous scan time means rows changed near
      // that time can be returned again by this scan. createHistory rereads from 1900.
      long fromTime = createHistory ? DateUtils.YEAR1900 : lastScanTime - dataSource.getToleranceMillis();
      WhatIfScenarioDescriptor[] result = dataSource.getLocal().parse(
         FewsSqlUtils.decorateSqlWithTimeSpan(
            "SELECT whatIfId[, userDefinedId][,parentWhatIfId],name, description, creationTime, " +
               " modificationTime, expiryTime, visible, persistent[, pendingDeletion] " +
               "FROM WhatIfScenarios " +
               "WHERE [localModificationTime][localAvailableTime]>=?",
            fromTime
         ),
         statement -> statement.setTimestamp(1, fromTime),
         resultSet -> resultSet.toArray(WhatIfScenarioDescriptor.clasz, resultSet::error, () -> readRow(resultSet), Objects::nonNull)
         );

      // continueScanTime, not the current time, becomes the next window start, so the caller
      // decides where the next scan begins.
      lastScanTime = continueScanTime;
      modificationTime = dbModificationTime;
      return result;
   }

   /**
    * Splits a stored id such as "abc$run1" into generated id "abc" and, when the userDefinedId
    * column is null, user-defined id "run1". An id without '$' and with no column value uses the
    * whole id for both. The column value "OBSOLETE_ARCHIVE" counts as null.
    */
   private WhatIfScenarioDescriptor readRow(ExtendedResultSet resultSet) throws SQLException, DataStoreException {
      String wellKnownId = resultSet.getString("whatIfId");
      if (wellKnownId == null) throw new DataStoreException("SQL script is corrupt, whatIfId is required");
      int decorationIndex = wellKnownId.indexOf('$');
      String generatedId = decorationIndex == -1 ? wellKnownId : wellKnownId.substring(0, decorationIndex);
      String userDefinedId = resultSet.getString("userDefinedId");
      if (TextUtils.equals(userDefinedId, "OBSOLETE_ARCHIVE")) userDefinedId = null;
      // A user id recovered from the decoration is whatever getDecoration stored, so for ids of 10
      // or more characters it is the shortened form.
      if (userDefinedId == null && decorationIndex != -1) userDefinedId = wellKnownId.substring(decorationIndex + 1);
      if (userDefinedId == null) userDefinedId = wellKnownId;
      String parentWhatIfId = resultSet.getString("parentWhatIfId");
      String name = resultSet.getString("name");
      String description = resultSet.getString("description");
      if (description == null) description = "";
      // creationTime and modificationTime are required and throw when missing. A missing
      // expiryTime becomes Long.MAX_VALUE, and pendingDeletion falls back to 0, meaning not
      // pending.
      long creationTime = resultSet.getTimeStampAsMillis("creationTime", Long.MIN_VALUE);
      if (creationTime == Long.MIN_VALUE) throw new DataStoreException("SQL script is corrupt, creationTime is required");
      long modificationTime = resultSet.getTimeStampAsMillis("modificationTime", Long.MIN_VALUE);
      if (modificationTime == Long.MIN_VALUE) throw new DataStoreException("SQL script is corrupt, modificationTime is required");
      long expiryTime = resultSet.getTimeStampAsMillis("expiryTime", Long.MAX_VALUE);
      boolean visible = resultSet.getInt("visible") != 0;
      boolean persistent = resultSet.getInt("persistent") != 0;
      boolean markedForDeletion = resultSet.getInt("pendingDeletion", 0) != 0;

      return new WhatIfScenarioDescriptor(generatedId, userDefinedId, parentWhatIfId, name, description,
         visible, persistent, markedForDeletion, creationTime, modificationTime, expiryTime, this);
   }

   /**
    * Each descriptor gets its own statement and commit, so a failure on one leaves earlier updates
    * committed. A row that matched nothing raises an SQLException naming the user-defined id.
    */
   public void updateAll(WhatIfScenarioDescriptor[] descriptors) throws Exception {
      for (WhatIfScenarioDescriptor descriptor : descriptors)
         dataSource.execute("UPDATE WhatIfScenarios " +
               "SET whatIfConfig=?, expiryTime=?, visible=?, persistent=?, pendingDeletion=? " +
               "WHERE whatIfId = ?",
            (connection, statement) -> {
               setUpdateParameters(statement, descriptor);
               if (!FewsSqlUtils.tryCommitExecuteUpdate(statement))
                  throw new SQLException(String.format("Can not update, what-if row does not exist %s",
                     descriptor.getUserDefinedId()));

               // The in-memory modification time is set only after the commit succeeded, and it
               // takes that transaction's start time.
               descriptor.setModificationTime(connection.getTransactionStartTime());
            });
   }

   /**
    * Sets pendingDeletion to 1 one row at a time. The descriptor is marked in memory only after
    * its row's commit succeeded.
    */
   public void markPendingDeletion(WhatIfScenarioDescriptor[] descriptors) throws Exception {
      for (WhatIfScenarioDescriptor descriptor : descriptors)
         dataSource.execute("UPDATE WhatIfScenarios SET pendingDeletion=1 WHERE whatIfId = ?",
            (connection, statement) -> {
               statement.setString("whatIfId", getDecoratedId(descriptor));
               if (!FewsSqlUtils.tryCommitExecuteUpdate(statement))
                  throw new SQLException(String.format("Can not update, what-if row does not exist %s",
                     descriptor.getUserDefinedId()));

               descriptor.markPendingDeletion();
               descriptor.setModificationTime(connection.getTransactionStartTime());
            });
   }

   @Override
   public Reader getXml(WhatIfScenarioDescriptor descriptor) throws Exception {
      String xml = dataSource.getLocal().getString(
         "SELECT whatIfConfig FROM WhatIfScenarios WHERE whatIfId = ?",
         preparedStatement -> preparedStatement.setString("whatIfId", getDecoratedId(descriptor)));

      // A null configuration gives null rather than an empty reader.
      if (xml == null) return null;
      return new StringReader(xml);
   }

   /**
    * Returns false when some database rows have no descriptor in the index, logging the count and
    * the first missing generated id. Descriptors that are found are passed to the visitor.
    */
   public boolean forEach(WhatIfScenarioDescriptors descriptors, Consumer<WhatIfScenarioDescriptor, Exception> visitor, boolean logSuccessMsg, boolean validateAll) throws Exception {
      if (logSuccessMsg) log.info("Validate what-ifs index started");

      return dataSource.getLocal().parse("SELECT whatIfId, [localModificationTime][localAvailableTime]" +
            " FROM WhatIfScenarios", resultSet -> {
         // A row missing from the index is skipped when isVisibleOnNextContinueScan holds against
         // this threshold, which is the last scan time minus the tolerance. validateAll passes
         // Long.MAX_VALUE instead.
         long visibleAfterTime = validateAll ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
         int missingInIndex = 0;
         int total = 0;
         String firstMissingInIndex = null;
         while (resultSet.next()) {
            try {
               String wellKnownId = resultSet.getString("whatIfId");
               int decorationIndex = wellKnownId.indexOf('$');
               String generatedId = decorationIndex == -1 ? wellKnownId : wellKnownId.substring(0, decorationIndex);
               // The index is looked up by a hash over the id from just after '$' (position 0 when
               // there is none), together with the generated id.
               WhatIfScenarioDescriptor descriptor = descriptors.get(
                  WhatIfScenarioDescriptor.calculateHashCode(wellKnownId, decorationIndex + 1),
                  generatedId);
               FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
               if (descriptor == null && FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, visibleAfterTime)) continue;
               // total counts only the rows actually checked, so skipped rows appear in neither
               // count of the log message.
               total++;
               if (descriptor == null) { // database row is missing in the index
                  missingInIndex++;
                  if (firstMissingInIndex == null) firstMissingInIndex = generatedId;
               } else {
                  visitor.accept(descriptor);
               }
            } catch (Exception e) {
               // A failing row is reported through resultSet.error, and the loop goes on with the
               // next row.
               resultSet.error(e);
            }
         }
         if (missingInIndex == 0) {
            if (logSuccessMsg) log.info("All %d what-if rows are available in the index", total);
            return true;
         } else {
            log.error("DataStore.Error: %d of %d database what-if rows are missing in the index (first missing %s)",
               missingInIndex, total, firstMissingInIndex);
            return false;
         }
      });
   }

   public void addAll(WhatIfScenarioDescriptor[] descriptors) throws Exception {
      // All descriptors go into one batch and one commit, and each is then stamped with that
      // transaction's start time. Each row's creation time is passed with its batch entry.
      dataSource.execute("INSERT INTO WhatIfScenarios (" +
            "description, creationTaskRunId, whatIfConfig, visible, persistent, pendingDeletion, expiryTime, name, " +
            "whatIfId[, userDefinedId][,parentWhatIfId]" +
            ")",
         (connection, statement) -> {
            for (WhatIfScenarioDescriptor descriptor : descriptors) {
               setInsertParameters(statement, descriptor);
               FewsSqlUtils.addInsertBatch(statement, descriptor.getCreationTime());
            }
            statement.executeBatch();
            FewsSqlUtils.commit(statement);
            for (WhatIfScenarioDescriptor descriptor : descriptors) {
               descriptor.setModificationTime(connection.getTransactionStartTime());
            }
         });
   }

   private static void setInsertParameters(ExtendedPreparedStatement statement, WhatIfScenarioDescriptor descriptor) throws Exception {
      statement.setString("whatIfId", getDecoratedId(descriptor));
      statement.setString("userDefinedId", descriptor.getUserDefinedId());
      statement.setString("parentWhatIfId", descriptor.getParentWhatIfId());
      statement.setString("description", descriptor.getDescription());
      statement.setString("creationTaskRunId", "none");
      statement.setTimestamp("creationTime", descriptor.getCreationTime());
      WhatIfScenario whatIf = null;
      // When hasWhatIf is false, the three flags come from getWhatIfScenario unless that is null.
      // Otherwise they come from the descriptor itself.
      if (!descriptor.hasWhatIf()) whatIf = descriptor.getWhatIfScenario();
      statement.setString("whatIfConfig", descriptor.getXml());
      setVisibleParameterInSqlStatement(statement, descriptor, whatIf);
      setPersistentParameterInSqlStatement(statement, descriptor, whatIf);
      setPendingDeletionParameterInSqlStatement(statement, descriptor, whatIf);
      // An unlimited expiry of Long.MAX_VALUE is written as the year 2100.
      statement.setTimestamp("expiryTime", descriptor.getExpiryTime() == Long.MAX_VALUE ? DateUtils.YEAR2100 : descriptor.getExpiryTime());
      if (descriptor.getName() == null)
         statement.setNull("name", Types.VARCHAR);
      else {
         String descriptorName = descriptor.getName();
         // Names longer than 64 characters are cut to their first 64, and the truncation is
         // logged.
         if (descriptorName.length() > NAME_FIELD_LENGTH) {
            descriptorName = descriptorName.substring(0, NAME_FIELD_LENGTH);
            log.info("TableStorage.Info: WhatIfScenario name \"%s\" too long, truncated to \"%s\".", descriptor.getName(), descriptorName);
         }
         statement.setString("name", descriptorName);
      }
   }

   private static void setPendingDeletionParameterInSqlStatement(ExtendedPreparedStatement statement, final WhatIfScenarioDescriptor descriptor,
       final WhatIfScenario whatIf) throws SQLException {
      boolean markedForDeletion = whatIf != null ? whatIf.isPendingDeletion() : descriptor.isPendingDeletion();
      statement.setInt("pendingDeletion", markedForDeletion ? 1 : 0);
   }

   private static void setPersistentParameterInSqlStatement(ExtendedPreparedStatement statement,
       final WhatIfScenarioDescriptor descriptor, final WhatIfScenario whatIf) throws SQLException {
      boolean persistent = whatIf != null ? whatIf.isPersistent() : descriptor.isPersistent();
      statement.setInt("persistent", persistent ? 1 : 0);
   }

   private static void setVisibleParameterInSqlStatement(ExtendedPreparedStatement statement,
       final WhatIfScenarioDescriptor descriptor, final WhatIfScenario whatIf) throws SQLException {
      boolean visible = whatIf != null ? whatIf.isVisible() : descriptor.isVisible();
      statement.setInt("visible", visible ? 1 : 0);
   }

   /**
    * A descriptor that isNone has no stored id. Otherwise the generated id is decorated only when
    * the user-defined id differs from it.
    */
   public static String getDecoratedId(WhatIfScenarioDescriptor descriptor) {
      if (descriptor.isNone()) return null;
      if (descriptor.getUserDefinedId().equals(descriptor.getGeneratedId())) {
         return descriptor.getGeneratedId();
      } else {
         return descriptor.getGeneratedId() + getDecoration(descriptor.getUserDefinedId());
      }
   }

   /**
    * User ids under 10 characters are kept whole; longer ones keep their first and last 5, so
    * "scenarioLongName" becomes "$scenagName". A 10-character id gives the same string either way.
    */
   private static String getDecoration(String userDefinedId) {
      return "$" + (userDefinedId.length() < 10 ? userDefinedId : userDefinedId.substring(0, 5) + userDefinedId.substring(userDefinedId.length() - 5));
   }

   /**
    * Returns without setting any parameter when the descriptor has neither a scenario nor a
    * what-if.
    */
   private static void setUpdateParameters(ExtendedPreparedStatement statement, WhatIfScenarioDescriptor descriptor) throws Exception {
      if (descriptor.getWhatIfScenario() == null) {
         if (descriptor.getWhatIf() == null) return;
      }

      statement.setString("whatIfConfig", descriptor.getXml());

      // Except for "_lookup" and ids starting with "_prtf", the local time column and
      // modificationTime get the transaction start time, and expiryTime gets the descriptor's
      // expiry.
      if (!isLookUpOrPrtf(descriptor)) {
         long transactionStartTime = ((ExtendedConnection) ObjectUtils.ignoreCloseable(statement.getConnection())).getTransactionStartTime();
         // findParameter resolves the timestamp parameter from the two names localModificationTime
         // and localAvailableTime.
         statement.setTimestamp(statement.findParameter("localModificationTime", "localAvailableTime"), transactionStartTime);
         statement.setTimestamp("modificationTime", transactionStartTime);
         statement.setTimestamp("expiryTime", descriptor.getExpiryTime());
      }
      setVisibleParameterInSqlStatement(statement, descriptor, descriptor.getWhatIfScenario());
      setPersistentParameterInSqlStatement(statement, descriptor, descriptor.getWhatIfScenario());
      setPendingDeletionParameterInSqlStatement(statement, descriptor, descriptor.getWhatIfScenario());
      statement.setString("whatIfId", getDecoratedId(descriptor));
   }

   /**
    * "_lookup" must match exactly, while "_prtf" only has to be a prefix.
    */
   private static boolean isLookUpOrPrtf(WhatIfScenarioDescriptor descriptor) {
      return descriptor.getUserDefinedId().equals("_lookup") ||
         descriptor.getUserDefinedId().startsWith("_prtf");
   }
}
