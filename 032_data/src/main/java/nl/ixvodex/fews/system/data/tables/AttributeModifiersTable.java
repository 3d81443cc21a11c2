/*
 * Stores attribute modifier values in the AttributeModifiers table and rebuilds them into
 * in-memory AttributeModifier objects. Each value of a modifier is one row, keyed by task run id
 * and an attribute modifier id that also carries the value index, through decorate,
 * getAttributeModifierId and getValueIndex. continueScan reads rows changed since the previous
 * scan and hands them to a ScanCallBack, either as values for a modifier the callback already
 * knows or as new modifiers. lastScanTime, modificationTime and lastScanForeignKeyMissing carry
 * state from one scan to the next. The write methods batch updates, inserts or deletes per
 * descriptor and then commit, and validateIndex checks stored rows against a given
 * AttributeModifiers index.
 */
package nl.ixvodex.fews.system.data.tables;

import java.sql.SQLException;
import java.sql.Types;

import nl.ixvodex.fews.common.sql.Committer;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.common.util.RowIdSet;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.AttributeModifiersStorage;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptors;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class that allows efficient storing and retrieving attribute modifiers in the DataStore.
 */
final class AttributeModifiersTable implements AttributeModifiersStorage {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Selects rows whose local modification time is at or after the bound parameter; continueScan
	 * binds the previous scan time minus the local tolerance, or YEAR1900 on a forced scan.
	 */
	private static final String GET_ATTRIBUTES = "SELECT " +
			"attributeModifierId, " +
			"attributeId, " +
			"taskRunId, " +
			"modifierId, " +
			"locationId, " +
			"attributeText, " +
			"attributeNumber, " +
			"attributeBoolean " +
			"[,attributeTime], " +
			"synchLevel, " +
			"[localModificationTime][localAvailableTime] " +
			"FROM AttributeModifiers " +
			"WHERE [localModificationTime][localAvailableTime]>=?";
	/**
	 * Reads only key and bookkeeping columns over the whole table for validateIndex, which needs
	 * no value columns.
	 */
	private static final String VALIDATE_INDEX = "SELECT " +
			"attributeModifierId, " +
			"attributeId, " +
			"taskRunId, " +
			"modifierId, " +
			"locationId, " +
			"synchLevel, " +
			"[localModificationTime][localAvailableTime] " +
			"FROM AttributeModifiers";
	/**
	 * Like UPDATE_TIME and DELETE, this matches every value row of one modifier, because all rows
	 * of a modifier share taskRunId and modifierId and differ only in the decorated
	 * attributeModifierId.
	 */
	private static final String UPDATE_SYNC_LEVEL = "UPDATE AttributeModifiers SET " +
			"synchLevel = ? " +
			"WHERE taskRunId = ? AND modifierId = ?";
	private static final String DELETE = "" +
			"DELETE FROM AttributeModifiers " +
			"WHERE taskRunId = ? AND modifierId = ?";
	private static final String UPDATE_TIME = "" +
			"UPDATE AttributeModifiers SET " +
			"expiryTime = ? " +
			"WHERE taskRunId = ? AND modifierId = ?";
	/**
	 * Inserts one row per value; setParameters fills the named parameters and leaves the value
	 * columns that don't match the modifier's type null.
	 */
	private static final String ADD = "" +
			"INSERT INTO AttributeModifiers (" +
			"attributeModifierId, " +
			"attributeId, " +
			"attributeNumber, " +
			"attributeText, " +
			"attributeBoolean" +
			"[, attributeTime], " +
			" locationId, " +
			"synchLevel, " +
			"expiryTime, " +
			"taskRunId, " +
			"modifierId)";
	private static final String GET_TASK_RUN_IDS = "" +
			"SELECT globalRowId " +
			"FROM AttributeModifiers " +
			"WHERE " +
			" taskRunId = ? " +
			"AND modifierId = ?";
	private final ExtendedDataSource dataSource;
	private final Committer committer;
	/**
	 * Decided once in the constructor; when false, continueScan returns without reading anything.
	 */
	private final boolean tableExists;

	/**
	 * Scan time passed to the last completed continueScan; the next incremental query starts from
	 * it minus the tolerance, and validateIndex derives its cutoff from it.
	 */
	private long lastScanTime = DateUtils.YEAR1900;
	/**
	 * Table modification time seen at the last completed scan; an unchanged value lets
	 * continueScan skip the query.
	 */
	private long modificationTime = DateUtils.YEAR1900;
	/**
	 * Set by scanRow when a row could not be linked to its system activity, or to its modifier at
	 * synch level 5, so the next continueScan queries again even if the table modification time
	 * has not changed.
	 */
	private boolean lastScanForeignKeyMissing = false;

	AttributeModifiersTable(final ExtendedDataSource dataSource) throws Exception {
		Arguments.require.notNull(dataSource);
		this.dataSource = dataSource;
		// The committer gets this table's name and taskRunId with attributeModifierId, the same
		// columns checkKeysAndIndices expects as primary key.
		committer = new Committer("AttributeModifiers", "taskRunId", "attributeModifierId");

		// An embedded, writable local store counts as having the table without a lookup; otherwise
		// the data source is asked.
		tableExists = (dataSource.getLocal().isEmbedded() && !dataSource.isReadOnly()) ||
				dataSource.tableExists("AttributeModifiers");
		if (!tableExists)
			log.warn("Table AttributeModifiers not found");
	}

	public void checkKeysAndIndices() throws SQLException {
		FewsSqlUtils.checkPrimaryKey(dataSource, "AttributeModifiers", new String[]{"taskRunId", "attributeModifierId"});
		FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", true, new String[]{"globalRowId"});
		FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", false, new String[]{"localModificationTime"});
		FewsSqlUtils.checkForConflictingIndex(dataSource,"AttributeModifiers", new String[]{"expiryTime"});
		// This taskRunId and modifierId index serves the WHERE clauses of the update, delete and
		// row id queries.
		FewsSqlUtils.checkIndex(dataSource, "AttributeModifiers", false, new String[]{"taskRunId", "modifierId"});
		FewsSqlUtils.checkForConflictingIndex(dataSource, "AttributeModifiers", new String[]{"synchLevel"});
		FewsSqlUtils.checkForeignKey(dataSource,"AttributeModifiers","Modifiers", new String[]{"taskRunId", "modifierId"});
	}

	@Override
	public RowIdSet getGlobalRowIds(final ModifierDescriptor[] descriptors) throws SQLException {
		final RowIdSet rowIdSet = new RowIdSet();

		// Runs one query per descriptor and merges every globalRowId into one set; an empty array
		// gives an empty set.
		for (final ModifierDescriptor modifierDescriptor : descriptors) {
			dataSource.executeQuery(GET_TASK_RUN_IDS,
					(final ExtendedPreparedStatement statement) -> {
						statement.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
						statement.setInt("modifierId", modifierDescriptor.getModifierId());
					},
					(final ExtendedResultSet resultSet) -> {
						while (resultSet.next())
							rowIdSet.add(resultSet.getRequiredLong("globalRowId"));
					});
		}

		return rowIdSet;
	}

	@Override
	public void continueScan(final SystemActivityDescriptors systemActivityDescriptors,
							 final ModifierDescriptors modifierDescriptors,
							 final long tableScanTime, final boolean forceScan,
							 final ScanCallBack callBack) throws Exception {
		if (!tableExists)
			return;

		final long newModificationTime = dataSource.getLocal().getTableModificationTime("AttributeModifiers");
		// Skips only when nothing changed and the previous scan left no unresolved rows behind.
		if (!lastScanForeignKeyMissing && modificationTime == newModificationTime)
			return;
		// Reset before the query so that scanRow can set it again for rows of this scan that stay
		// unresolved.
		lastScanForeignKeyMissing = false;

		// Example: lastScanTime 10:00:00 with a 5 s tolerance binds 09:59:55, so rows changed
		// shortly before the previous scan are read again and then reach scanRow as existing
		// modifiers through callBack.get.
		dataSource.getLocal().executeQuery(GET_ATTRIBUTES,
				(final ExtendedPreparedStatement statement) -> statement.setTimestamp(1, forceScan  ? DateUtils.YEAR1900 : lastScanTime  - dataSource.getLocal().getToleranceMillis()),
				(final ExtendedResultSet resultSet) -> resultSet.forEach(resultSet::error, () -> {
					try {
						// scanRow gets tableScanTime reduced by the same tolerance as the query
						// bound.
						scanRow(systemActivityDescriptors, modifierDescriptors, resultSet, tableScanTime- dataSource.getLocal().getToleranceMillis(), callBack);
					} catch (final Throwable e) {
						// The row callback cannot throw checked exceptions, so any throwable is
						// rethrown unchanged through sneakyThrow and ends continueScan before the
						// scan times are advanced.
						throw sneakyThrow(e);
					}
				}));
		// The scan times move on only after every row was processed; a failed scan leaves them as
		// they were, so the next call repeats it.
		lastScanTime = tableScanTime;
		modificationTime = newModificationTime;
	}

	private void scanRow(final SystemActivityDescriptors systemActivityDescriptors,
						 final ModifierDescriptors modifierDescriptors,
						 final ExtendedResultSet resultSet,
						 final long tableScanTime,
						 final ScanCallBack callBack) throws SQLException {
		final SystemActivityDescriptor systemActivityDescriptor =
				TableUtils.readSystemActivityDescriptor(resultSet, systemActivityDescriptors, tableScanTime);

		if (systemActivityDescriptor == null) {
			// Marks each column this path does not read as used, as the other early exits below
			// also do.
			resultSet.markColumnUsed("attributeModifierId");
			resultSet.markColumnUsed("locationId");
			resultSet.markColumnUsed("attributeId");
			resultSet.markColumnUsed("synchLevel");
			resultSet.markColumnUsed("modifierId");
			resultSet.markColumnUsed("attributeText");
			resultSet.markColumnUsed("attributeNumber");
			resultSet.markColumnUsed("attributeBoolean");
			resultSet.markColumnUsed("attributeTime");
			// A row whose task run can't be resolved is skipped here and forces a retry on the
			// next scan.
			lastScanForeignKeyMissing = true;
			return;
		} 

		// attributeModifierId is stored as a string holding a decorated int, which splits into the
		// id shared by all value rows of one modifier and this row's value index.
		final int decoratedId = FewsSqlUtils.readStringAsInt(resultSet, "attributeModifierId");
		final int attributeModifierId = getAttributeModifierId(decoratedId);
		final String locationId = TextUtils.intern(resultSet.getString("locationId"));
		final String attributeId = TextUtils.intern(resultSet.getString("attributeId"));
		// The lookup uses the undecoded id, so every value row of a modifier that the callback
		// already holds reaches the same object.
		final AttributeModifier modifier = callBack.get(locationId, attributeId, systemActivityDescriptor, attributeModifierId);
		final int valueIndex = getValueIndex(decoratedId);

		// Existing attribute modifier
		if (modifier != null) {
			resultSet.markColumnUsed("synchLevel");
			resultSet.markColumnUsed("modifierId");
			addValue(resultSet, modifier, valueIndex, callBack);
			return;
		}

		final ModifierDescriptor modifierDescriptor =
				TableUtils.readModifierDescriptor(dataSource, resultSet, modifierDescriptors, systemActivityDescriptor, tableScanTime);
		// synchLevel is read before the null check because the retry rule below depends on it.
		final int synchLevel = resultSet.getRequiredInt("synchLevel");

		// The modifier this attribute belongs to is not available
		if (modifierDescriptor == null) {
			resultSet.markColumnUsed("attributeText");
			resultSet.markColumnUsed("attributeNumber");
			resultSet.markColumnUsed("attributeBoolean");
			resultSet.markColumnUsed("attributeTime");
			// rows with synch level 5 are retried on the next scan
			if (synchLevel == 5)
				lastScanForeignKeyMissing = true;
			return;
		}

		// Add this new modifier and its first value
		final AttributeModifier newModifier =
				new AttributeModifier(modifierDescriptor, locationId, synchLevel, attributeId, attributeModifierId);
		// The first row seen for a modifier fixes its value type from whichever value column is
		// non-null, and that row may carry any value index, not only 0.
		initValue(resultSet, newModifier, valueIndex, callBack);

		// A new modifier that is empty after initValue is logged and not handed to foundNew.
		if (newModifier.isEmpty()) {
			log.warn("Attribute modifiers must have a value. Skipping attribute modifier with modifier id:%s and location id:%s",
					newModifier.getAttributeModifierId(), newModifier.getLocationId());
			return;
		}
		callBack.foundNew(newModifier);
	}

	private static void initValue(final ExtendedResultSet resultSet, final AttributeModifier attributeModifier,
								  final int valueIndex, final ScanCallBack callBack) throws SQLException {
		resultSet.markColumnUsed("attributeText");
		resultSet.markColumnUsed("attributeNumber");
		resultSet.markColumnUsed("attributeBoolean");
		resultSet.markColumnUsed("attributeTime");

		// Columns are tried in the order number, text, boolean, time, and the first non-null one
		// decides which setter runs; NaN, Integer.MIN_VALUE and Long.MIN_VALUE are the read
		// defaults standing for SQL null. If all four columns are null, no setter is called.
		final double number = resultSet.getDouble("attributeNumber", Double.NaN);
		if (!Double.isNaN(number)) {
			callBack.setNumber(attributeModifier, valueIndex, number);
			return;
		}

		final String text = resultSet.getString("attributeText");
		if (text != null) {
			callBack.setText(attributeModifier, valueIndex, text);
			return;
		}

		final int bool = resultSet.getInt("attributeBoolean", Integer.MIN_VALUE);
		if (bool != Integer.MIN_VALUE) {
			// Any non-zero integer counts as true, matching the 1 or 0 that setParameters writes.
			callBack.setBoolean(attributeModifier, valueIndex, bool != 0);
			return;
		}

		final long dateTime = resultSet.getTimeStampAsMillis("attributeTime", Long.MIN_VALUE);
		if (dateTime != Long.MIN_VALUE)
			callBack.setDateTime(attributeModifier, valueIndex, dateTime);
	}

	private static void addValue(final ExtendedResultSet resultSet,
							 final AttributeModifier attributeModifier,
							 final int valueIndex, final ScanCallBack callBack) throws SQLException {
		resultSet.markColumnUsed("attributeText");
		resultSet.markColumnUsed("attributeNumber");
		resultSet.markColumnUsed("attributeBoolean");
		resultSet.markColumnUsed("attributeTime");

		// For a modifier with a value count of 1, the row for index 0 sets nothing here.
		if (attributeModifier.getValueCount() == 1 && valueIndex == 0) return;

		// Unlike initValue, the column read is chosen by the type already fixed on the modifier,
		// not by which column happens to be non-null.
		switch (attributeModifier.getType()) {
			case TEXT:
				callBack.setText(attributeModifier, valueIndex, resultSet.getString("attributeText"));
				break;
			case NUMBER:
				callBack.setNumber(attributeModifier, valueIndex, resultSet.getDouble("attributeNumber", Double.NaN));
				break;
			case BOOLEAN:
				callBack.setBoolean(attributeModifier, valueIndex, resultSet.getInt("attributeBoolean") != 0);
				break;
			case DATETIME:
				callBack.setDateTime(attributeModifier, valueIndex, resultSet.getTimeStampAsMillis("attributeTime"));
				break;
			default:
				throw new IllegalStateException("Unexpected value: " + attributeModifier.getType());
		}
	}

	@Override
	public void updateExpiryTime(final ModifierDescriptor[] modifierDescriptors, final long expiryTime) throws Exception {
		// All descriptors must share one system activity, because only the first one's id is bound
		// as taskRunId and passed to the committer; the array must therefore not be empty.
		Arguments.require.allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);
		dataSource.execute(UPDATE_TIME,
				(final ExtendedPreparedStatement statement) -> {
					final String taskRunId = modifierDescriptors[0].getSystemActivityDescriptor().getId();

					// Each descriptor runs its own update with the same expiry time, and all are
					// committed together once the loop ends.
					for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
						statement.setTimestamp("expiryTime", expiryTime);
						statement.setString("taskRunId", taskRunId);
						statement.setInt("modifierId", modifierDescriptor.getModifierId());
						FewsSqlUtils.tryExecuteUpdate(statement);
					}

					committer.commitAndDownload(statement, taskRunId);
				});
	}

	@Override
	public void updateSynchLevel(final ModifierDescriptor[] modifierDescriptors, final int synchLevel) throws Exception {
		// Same shape as updateExpiryTime: one task run, one update per descriptor, one commit at
		// the end.
		Arguments.require.allEquals(modifierDescriptors, ModifierDescriptor::getSystemActivityDescriptor);
		dataSource.execute(UPDATE_SYNC_LEVEL,
				(final ExtendedPreparedStatement statement) -> {
					final String taskRunId = modifierDescriptors[0].getSystemActivityDescriptor().getId();

					for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
						statement.setInt("synchLevel", synchLevel);
						statement.setString("taskRunId", taskRunId);
						statement.setInt("modifierId", modifierDescriptor.getModifierId());
						FewsSqlUtils.tryExecuteUpdate(statement);
					}

					committer.commitAndDownload(statement, taskRunId);
				});
	}

	@Override
	public void addAll(final AttributeModifier[] attributeModifiers) throws Exception {
		dataSource.execute(ADD,
				(final ExtendedPreparedStatement statement) -> {
					for (final AttributeModifier attributeModifier : attributeModifiers) {
						// A modifier with no values would insert no rows at all, so it is
						// rejected.
						assert attributeModifier.getValueCount() > 0;
						ExceptionUtils.illegalStateWhen(attributeModifier.isEmpty());

						// Each value becomes its own row stored under decorate(id, i); a modifier
						// with id 42 and three values gives ids 42, -1421 and -1422.
						for (int i = 0, n = attributeModifier.getValueCount(); i < n; i++) {
							setParameters(statement, attributeModifier, i);
							FewsSqlUtils.addInsertBatch(statement, attributeModifier.getModifierDescriptor().getCreationTime());
						}
					}
					statement.executeBatch();
					// The commit uses only the first modifier's task run id, so the array must not
					// be empty.
					committer.commitAndDownload(statement, attributeModifiers[0].getSystemActivityDescriptor().getId());
				});
	}

	private static void setParameters(final ExtendedPreparedStatement statement, final AttributeModifier attributeModifier,
									  final int valueIndex) throws SQLException {
		statement.setString("taskRunId", attributeModifier.getSystemActivityDescriptor().getId());
		statement.setInt("attributeModifierId", decorate(attributeModifier.getAttributeModifierId(), valueIndex));
		statement.setInt("modifierId", attributeModifier.getModifierDescriptor().getModifierId());
		statement.setString("attributeId", attributeModifier.getAttributeId());
		statement.setString("locationId", attributeModifier.getLocationId());

		final AttributeDef.Type type = attributeModifier.getType();
		// Only the column matching the type gets a value and the others are written as null, which
		// initValue relies on to recover the type on a later scan.
		statement.setString("attributeText", type == AttributeDef.Type.TEXT ? attributeModifier.getText(valueIndex): null);

		final double number = type == AttributeDef.Type.NUMBER ? attributeModifier.getNumber(valueIndex) : Double.NaN;
		if (Double.isNaN(number))
			statement.setNull("attributeNumber", Types.DOUBLE);
		else
			statement.setDouble("attributeNumber", number);

		final Boolean bool = type == AttributeDef.Type.BOOLEAN ? attributeModifier.getBoolean(valueIndex): null;
		if (bool == null)
			statement.setNull("attributeBoolean", Types.INTEGER);
		else
			statement.setInt("attributeBoolean", bool ? 1 : 0);

		// For other types Long.MIN_VALUE is passed, the same value initValue uses as its default
		// when reading attributeTime.
		statement.setTimestamp("attributeTime", type == AttributeDef.Type.DATETIME ? attributeModifier.getDateTime(valueIndex) : Long.MIN_VALUE);
		final ModifierDescriptor modifierDescriptor = attributeModifier.getModifierDescriptor();
		// synchLevel and expiryTime come from the modifier descriptor, so all value rows of one
		// modifier share them.
		statement.setInt("synchLevel", modifierDescriptor.getSynchLevel());
		statement.setTimestamp("expiryTime", modifierDescriptor.getExpiryTime());

	}

	@Override
	public void delete(final ModifierDescriptor[] modifierDescriptors) throws Exception {
		// Unlike the update methods, descriptors may belong to different task runs, each binding
		// its own taskRunId; the batch is flushed whenever its buffer fills, and the commit goes
		// straight to the connection rather than through the committer.
		dataSource.execute(
				DELETE,
				(final ExtendedConnection conn, final ExtendedPreparedStatement statement) -> {

					for (final ModifierDescriptor modifierDescriptor : modifierDescriptors) {
						statement.setString("taskRunId", modifierDescriptor.getSystemActivityDescriptor().getId());
						statement.setInt("modifierId", modifierDescriptor.getModifierId());
						statement.addBatch();
						statement.executeBatchWhenBufferFull();
					}
					statement.executeBatch();
					conn.commit();
				});
	}

	@Override
	public boolean validateIndex(final SystemActivityDescriptors systemActivityDescriptors,
								 final ModifierDescriptors modifierDescriptors,
								 final AttributeModifiers attributeModifiers,
								 final boolean fullCheck, boolean ignoreTolerance) throws Exception {
		return dataSource.getLocal().parse(VALIDATE_INDEX,
				(final ExtendedResultSet resultSet) -> {
					boolean ok = true;
					if (fullCheck) log.info("Validate attribute modifiers index started");
					// With ignoreTolerance the cutoff is Long.MAX_VALUE; otherwise it is the last
					// scan time minus the tolerance, the bound the next continueScan query would
					// use.
					final long cutoffTime = ignoreTolerance ? Long.MAX_VALUE : lastScanTime - dataSource.getLocal().getToleranceMillis();
					int invalidCount = 0;
					int totalCount = 0;

					ModifierDescriptor firstInvalidDescriptor = null;
					int firstInvalidId = -1;
					String firstInvalidLocationId = null;
					String firstInvalidAttributeId = null;
					while (resultSet.next()) {
						try {
							final ModifierDescriptor modifierDescriptor =
									TableUtils.readModifierDescriptor(resultSet, systemActivityDescriptors, modifierDescriptors, Long.MIN_VALUE);
							// Rows whose modifier can't be resolved are left out of both counts.
							if (modifierDescriptor == null) continue;

							final String locationId = TextUtils.intern(resultSet.getRequiredString("locationId"));
							final String attributeId = TextUtils.intern(resultSet.getRequiredString("attributeId"));
							final int attributeModifierId = FewsSqlUtils.readRequiredStringAsInt(resultSet, "attributeModifierId");
							final int synchLevel = resultSet.getRequiredInt("synchLevel");

							final AttributeModifier attributeModifier = attributeModifiers.get(locationId, attributeId, modifierDescriptor.getSystemActivityDescriptor(), attributeModifierId);
							FewsSqlUtils.markLocalModificationTimeUsed(resultSet);
							totalCount++;

							// only rows with synch level 5 that the next scan will not pick up are missing
							if (attributeModifier == null && synchLevel == 5 && !FewsSqlUtils.isVisibleOnNextContinueScan(resultSet, cutoffTime)) {
								ok = false;
								// The post-increment test is true only for the first missing row,
								// whose keys go into the error message; later rows only raise the
								// count.
								if (invalidCount++ == 0) {
									firstInvalidDescriptor = modifierDescriptor;
									firstInvalidId = attributeModifierId;
									firstInvalidLocationId = locationId;
									firstInvalidAttributeId = attributeId;
								}
							}
						}
						catch(final Exception e) {
							// A row that fails to read is reported to the result set and is not
							// counted as missing; the loop goes on with the next row.
							resultSet.error(e);
						}
					}
					// Success is logged only for a full check, while a failure is logged as an
					// error every time.
					if (ok) {
						if (fullCheck)
							log.info("All %d modifier attribute rows are available in the index", totalCount);
					}
					else
						log.error("DataStore.Error: %d of %d modifier attribute rows are missing in the index (first missing %s %d %s %s)",
								invalidCount, totalCount, firstInvalidDescriptor, firstInvalidId, firstInvalidLocationId, firstInvalidAttributeId);
					return ok;
				});
	}

	/**
	 * Decodes the attribute modifier id from a decorated attribute modifier id.
	 * @param decoratedAttributeModifierId decorated attribute modifier id
	 * @return attribute modifier id without decoration
	 */
	static int getAttributeModifierId(final int decoratedAttributeModifierId) {
		// Non-negative values carry index 0 and are the id itself. Example: -1423 gives
		// representation 1423 with first digit 1, so the id is (1423 - 1 * 1000) / 10 = 42.
		if (decoratedAttributeModifierId >= 0)
			return decoratedAttributeModifierId;
		final int representation = -decoratedAttributeModifierId;
		final int firstDigit = getFirstDigit(representation);
		return (representation - firstDigit * MathUtils.exp10(TextUtils.getNumberOfDigits(representation) - 1)) / MathUtils.exp10(firstDigit);
	}

	/**
	 * Decodes the value index from a decorated attribute modifier id.
	 * @param decoratedAttributeModifierId decorated attribute modifier id
	 * @return value index
	 */
	static int getValueIndex(final int decoratedAttributeModifierId) {
		// The first digit says how many trailing digits hold the index. Example: -1423 gives 1423
		// % 10 = 3, and -24212, with first digit 2, gives 24212 % 100 = 12.
		if (decoratedAttributeModifierId >= 0)
			return 0;
		final int representation = -decoratedAttributeModifierId;
		final int firstDigit = getFirstDigit(representation);
		return representation % MathUtils.exp10(firstDigit);
	}

	private static int getFirstDigit(final int number) {
		// Divides by 10 raised to one less than the digit count. Example: 24212 has five digits,
		// so 24212 / 10000 = 2.
		return number / MathUtils.exp10(TextUtils.getNumberOfDigits(number) - 1);
	}

	/**
	 * Encodes an attribute modifier and a value index in 1 integer.
	 * @param attributeModifierId attribute modifier id
	 * @param valueIndex value index
	 * @return encoded
	 */
	static int decorate(final int attributeModifierId, final int valueIndex) {
		// Index 0 keeps the plain id, so a value stored at index 0 decodes straight back to index
		// 0.
		if (valueIndex == 0)
			return attributeModifierId;
		// The negated result holds the digit count of the index, then the id, then the index.
		// Example: id 42 with index 12 gives 2 * 10000 + 42 * 100 + 12 = 24212, stored as -24212.
		// Decoding depends on ids being non-negative, since the sign marks a decorated value.
		final int digits = TextUtils.getNumberOfDigits(valueIndex);
		return -(MathUtils.exp10(TextUtils.getNumberOfDigits(attributeModifierId) + digits) * digits +
				MathUtils.exp10(digits) * attributeModifierId + valueIndex);
	}

	// lets a checked exception pass through a callback that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
		// The generic cast is erased, so the throwable leaves unchanged; the RuntimeException
		// return type only lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}
}
