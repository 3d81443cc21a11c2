/*
 * Stores and reads the manual-edit history of external historical scalar or sample time series in
 * one database table. Each row holds a series key, a value time, an edit time, a user key, a
 * value, a packed flags integer and, optionally, a comment. The constructor checks the configured
 * column names and builds each SQL string once. write records edits, getHistory summarises them
 * per edit time, and the edit-time methods let callers read back the rows of one edit. Unedited
 * originals carry edit time Long.MIN_VALUE in memory and 0 in the table, and period filters are
 * clamped to the data source's supported timestamp period.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.TimeSeriesManualEditsHistoryTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.EditAction;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.sql.MemoryResultSetMetaData;
import nl.ixvodex.sql.Names;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayConversionUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.ValueSource;

public final class TimeSeriesManualEditsTable {
	private final TimeSeriesKeysTable seriesKeysTable;
	private final ExtendedDataSource dataSource;
	private final String table;
	private final ConfigFile configFile;
	private final String seriesKeyColumn;
	private final String timeStampColumn;
	private final String editTimeStampColumn;
	private final String userKeyColumn;
	private final String valueColumn;
	private final String flagsColumn;

	/**
	 * Null when the configuration names no comment column; comments are then neither written nor
	 * read.
	 */
	@Nullable
	private final String commentColumn;
	/**
	 * Precision of the comment column from the table metadata, used by setParameters to cut
	 * comments; it is 0 when there is no comment column, and 0 turns the cut off.
	 */
	private final int maxCommentUtfLength;

	/**
	 * Holds only the table name and the column list; setParameters binds the values by column
	 * name.
	 */
	private final String insertSql;
	private final String queryEditTimes;
	private final String queryTimes;
	private final String queryUser;
	private final String queryEditAction;
	private final String queryAllEditTimes;
	private final String queryTimeSeriesKeysForEditTime;
	private final String queryArrayForEditTime;

	private final UsersTable usersTable;

	/**
	 * A configured column that the table lacks makes getColumn throw a DataStoreException here, so
	 * a wrong configuration fails at construction rather than at the first query.
	 */
	TimeSeriesManualEditsTable(final UsersTable usersTable,
							   final ExtendedDataSource dataSource,
							   final TimeSeriesKeysTable seriesKeysTable,
							   final TimeSeriesManualEditsHistoryTableComplexType c,
							   final ConfigFile configFile) throws Exception {
		this.configFile = configFile;
		Arguments.require.notNull(dataSource);
		this.usersTable = usersTable;
		this.dataSource = dataSource;
		this.seriesKeysTable = seriesKeysTable;
		this.table = c.getTable();
		final MemoryResultSetMetaData tableMetaData = dataSource.getTableMetaData(table);

		// get column names
		final Names tableColumnNames = dataSource.getTableColumnNames(table);
		this.seriesKeyColumn = getColumn(tableColumnNames, c.getSeriesKeyColumn());
		this.timeStampColumn = getColumn(tableColumnNames, c.getTimeStampColumn());
		this.editTimeStampColumn = getColumn(tableColumnNames, c.getEditTimeStampColumn());
		this.userKeyColumn = getColumn(tableColumnNames, c.getUserKeyColumn());
		this.valueColumn = getColumn(tableColumnNames, c.getValueColumn());
		this.flagsColumn = getColumn(tableColumnNames, c.getFlagsColumn());

		this.commentColumn = getColumn(tableColumnNames, c.getCommentColumn());
		this.maxCommentUtfLength = commentColumn == null ? 0 : tableMetaData.getPrecision(tableColumnNames.find(commentColumn));

		// Order matters: the SELECT lists below are positional slices of this array, and
		// removeNull drops the comment column when it is not configured, which shifts the later
		// entries down by one.
		final String[] columns = Clasz.strings.removeNull(new String[]{
			editTimeStampColumn,
			seriesKeyColumn, timeStampColumn, valueColumn,
			flagsColumn, commentColumn, userKeyColumn});

		// Edit times of one series whose value times fall inside a period; used by getHistory and
		// getUnusedEditTimeAfterNow.
		this.queryEditTimes = //
			"SELECT " + editTimeStampColumn + //
				" FROM " + table +
				" WHERE " + seriesKeyColumn + "=?" + //
				" AND " + timeStampColumn + " BETWEEN ? AND ?";

		// Value times of one series that already have any row, original or edit; executeInsert
		// uses this to tell whether an original is already stored for a time.
		this.queryTimes = //
			"SELECT " + timeStampColumn + //
				" FROM " + table +
				" WHERE " + seriesKeyColumn + "=?" + //
				" AND " + timeStampColumn + " BETWEEN ? AND ?";

		// Spans every series; original rows contribute edit time 0 here.
		queryAllEditTimes = "SELECT DISTINCT " + editTimeStampColumn + " FROM " + table;

		this.queryTimeSeriesKeysForEditTime = //
			"SELECT DISTINCT " + seriesKeyColumn +//
				" FROM " + table +//
				" WHERE " + editTimeStampColumn + "=?";

		this.queryArrayForEditTime = //
			"SELECT " + TextUtils.join(columns, 2, 5, ",") + //
				" FROM " + table + //
				" WHERE " + seriesKeyColumn + "=? AND " + editTimeStampColumn + "=?";

		// getUserId runs this with a row limit of one.
		this.queryUser = //
			"SELECT " + userKeyColumn + " FROM " + table +//
				" WHERE " + seriesKeyColumn + "=?" +//
				" AND " + editTimeStampColumn + "=?" + //
				" AND " + timeStampColumn + " BETWEEN ? AND ?";

		this.queryEditAction = //
			"SELECT " + TextUtils.join(columns, 2, 4, ",") + //
				" FROM " + table +//
				" WHERE " + seriesKeyColumn + "=?" + //
				" AND " + editTimeStampColumn + "=?" + //
				" AND " + timeStampColumn + " BETWEEN ? AND ?";

		this.insertSql = "INSERT INTO " + table +
			" (" + TextUtils.join(columns, ',') + ")";

	}

	@Nullable
	private String getColumn(final Names tableColumnNames, @Nullable final String column) throws DataStoreException {
		if (column == null)
			return null;
		try {
			tableColumnNames.find(column);
			return column;
		}
		catch (final SQLException e) {
			throw new DataStoreException(String.format(
				"Can not find column %s in %s%n%s%n%s",
				column, table, dataSource, configFile), e);
		}
	}

	/**
	 * Check the primary key and the foreign keys of the table.
	 */
	public void checkKeysAndIndices() throws SQLException {
		// check primary key
		FewsSqlUtils.checkPrimaryKey(dataSource, table,//
			new String[]{seriesKeyColumn, timeStampColumn, editTimeStampColumn});
		// check foreign key: the SERIES_KEY is foreign key pointing to the SeriesKeysTable.KEY
		FewsSqlUtils.checkForeignKey(dataSource, table, new String[]{seriesKeyColumn},//
			seriesKeysTable.getName(), new String[]{seriesKeysTable.getKeyColumn()});
		// check foreign key: the USER_KEY is foreign key pointing to the UsersTable.KEY
		FewsSqlUtils.checkForeignKey(dataSource, table, new String[]{userKeyColumn},//
			usersTable.getName(), new String[]{usersTable.getKeyColumn()});
	}

	/**
	 * Returns null for the original (unedited) edit time, or when no user is stored for the edit.
	 */
	@Nullable
	private String getUserId(final ExtendedConnection connection, final int seriesKey, final long editTime, final Period period) throws SQLException {
		// Original rows are written without a user, so there is nothing to look up.
		if (editTime == Long.MIN_VALUE)
			return null;
		return connection.parse(queryUser, statement -> {
			statement.setInt(1, seriesKey);
			statement.setTimestamp(2, editTime);
			// Both bounds are clamped to the data source's supported timestamp period, so an
			// open-ended period still yields bounds the data source accepts.
			statement.setTimestamp(3, Math.max(period.getStartTime(), dataSource.getSupportedTimeStampPeriod().getStartTime()));
			statement.setTimestamp(4, Math.min(period.getEndTime(), dataSource.getSupportedTimeStampPeriod().getEndTime()));
			// One row suffices because executeInsert writes the same user key on every row it
			// inserts under a new edit time.
			statement.setMaxRows(1);
		}, set -> {
			if (!set.next())
				return null;
			// SQL NULL, as written for originals, is read as -1.
			final int userKey = set.getInt(userKeyColumn, -1);
			if (userKey == -1)
				return null;
			return usersTable.getIdKeyMap().getId(userKey);
		});
	}

	/**
	 * Builds one EditAction from all rows of a series at one edit time whose value times lie in
	 * the period. It records the span of those value times, the range of the values, the distinct
	 * flag, flag source and state codes, and the distinct comments.
	 */
	private EditAction getEditAction(final ExtendedConnection connection, final int seriesKey, final long editTime, final Period period) throws SQLException {
		final String userId = getUserId(connection, seriesKey, editTime, period);

		return connection.parse(queryEditAction, statement -> {
				statement.setInt(1, seriesKey);
				// Originals are stored under edit time 0, matching setParameters.
				if (editTime == Long.MIN_VALUE)
					statement.setTimestamp(2, 0L);
				else
					statement.setTimestamp(2, editTime);
				statement.setTimestamp(3, Math.max(period.getStartTime(), dataSource.getSupportedTimeStampPeriod().getStartTime()));
				statement.setTimestamp(4, Math.min(period.getEndTime(), dataSource.getSupportedTimeStampPeriod().getEndTime()));
			}, set -> {
				// Starting at the opposite extremes lets the first row set both bounds; NaN
				// values, read from SQL NULL, fail both comparisons and never widen the range.
				float minValue = Float.POSITIVE_INFINITY;
				float maxValue = Float.NEGATIVE_INFINITY;
				long minTime = Long.MAX_VALUE;
				long maxTime = Long.MIN_VALUE;
				final IntSet flagSet = new IntSet();
				final IntSet stateSet = new IntSet();
				final IntSet flagSourceSet = new IntSet();
				final IntSet valueSourceSet = new IntSet();
				final Set<String> commentSet = new HashSet<>();
				boolean manual = false;
				while (set.next()) {
					final long timeStampAsMillis = set.getTimeStampAsMillis(timeStampColumn);
					if (timeStampAsMillis < minTime)
						minTime = timeStampAsMillis;
					if (timeStampAsMillis > maxTime)
						maxTime = timeStampAsMillis;

					final float value = set.getFloat(valueColumn, Float.NaN);
					if (value < minValue)
						minValue = value;
					if (value > maxValue)
						maxValue = value;
					final int flags = set.getInt(flagsColumn);
					flagSet.add(TimeSeriesValuesAndFlagsTable.getFlag(flags));
					flagSourceSet.add(TimeSeriesValuesAndFlagsTable.getFlagSource(flags));
					valueSourceSet.add(TimeSeriesValuesAndFlagsTable.getValueSource(flags));
					stateSet.add(TimeSeriesValuesAndFlagsTable.getState(flags));
					manual |= TimeSeriesValuesAndFlagsTable.getValueSource(flags) == ValueSource.Bytes.MANUAL;
					final String comment = commentColumn == null ? null : set.getString(commentColumn);
					if (comment != null)
						commentSet.add(comment);
				}
				// With no non-NaN value, minValue stays infinite and the range is EMPTY; rows with
				// values 2.5, NaN and 1.0 give the range 1.0 to 2.5.
				final FloatRange valueRange = minValue == Float.POSITIVE_INFINITY ? FloatRange.EMPTY : new FloatRange(minValue, maxValue);

				final EditAction action = new EditAction(
					editTime, userId, new Period(minTime, maxTime), valueRange,
					ArrayConversionUtils.toByteArray(flagSet.toArray()),
					ArrayConversionUtils.toByteArray(flagSourceSet.toArray()),
					Clasz.byteArrays.emptyArray(),
					ArrayConversionUtils.toByteArray(stateSet.toArray()),
					Clasz.strings.newArrayFrom(commentSet),
					Properties.clasz.emptyArray());
				return action;
			});
	}


	/**
	 * Returns one EditAction per distinct edit time in the header's stored view period, in
	 * ascending order, so the original entry (Long.MIN_VALUE) comes first when present. A NEVER
	 * period, or a series missing from the keys table, gives an empty array without opening a
	 * connection; a header of the wrong type gets IllegalArgumentException from checkType.
	 */
	public EditAction[] getHistory(final FewsTimeSeriesHeader header) throws Exception {
		checkType(header);
		if (header.getStoredViewPeriod() == Period.NEVER)
			return EditAction.clasz.emptyArray();
		final int seriesKey = seriesKeysTable.get(header);
		if (seriesKey == -1)
			return EditAction.clasz.emptyArray();
		return dataSource.tryExecute(connection -> {
			final TimeSet editTimes = getTimes(connection, seriesKey, header.getStoredViewPeriod(), queryEditTimes);

			if (editTimes.isEmpty())
				return EditAction.clasz.emptyArray();

			final EditAction[] actions = new EditAction[editTimes.size()];
			int i = 0;
			final long[] sortedTimes = editTimes.toArray();
			Arrays.sort(sortedTimes);
			for (final long editTime : sortedTimes)
				actions[i++] = getEditAction(connection, seriesKey, editTime, header.getStoredViewPeriod());

			return actions;
		});
	}

	/**
	 * Records how arrays differ from existingArrays, which are paired by index, so existingArrays
	 * needs a matching array at each index of arrays. The user and the series keys are added
	 * before the insert transaction because the rows refer to them through the foreign keys that
	 * checkKeysAndIndices checks.
	 */
	public void write(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays, final TimeSeriesArrays<FewsTimeSeriesHeader> existingArrays,
					  final RegionConfig regionConfig) throws Exception {
		arrays.forEach(array -> checkType(array.getHeader()));
		if (arrays.valueCount() == 0) {
			return;
		}
		// executeInsert looks the user up with the same leftUtf cut to 30, so both places must cut
		// the name alike or the lookup misses this row.
		usersTable.addIfAbsent(TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30));
		for (TimeSeriesArray<FewsTimeSeriesHeader> array : arrays) seriesKeysTable.addIfAbsent(array.getHeader(), regionConfig);

		dataSource.execute(connection -> {
			executeInsert(connection, arrays, existingArrays);
			// All rows of all arrays are committed together.
			connection.commit();
		});
	}

	/**
	 * Runs a query whose single result column is a timestamp and whose parameters are the series
	 * key and the clamped period bounds; a stored 0 comes back as Long.MIN_VALUE, undoing how
	 * setParameters writes originals.
	 */
	private static TimeSet getTimes(final ExtendedConnection connection, final int seriesKey, final Period period, final String query) throws SQLException {
		final TimeSet times = new TimeSet(10);
		connection.executeQuery(query, statement -> {
			statement.setInt(1, seriesKey);
			statement.setTimestamp(2, Math.max(period.getStartTime(), connection.getDataSource().getSupportedTimeStampPeriod().getStartTime()));
			statement.setTimestamp(3, Math.min(period.getEndTime(), connection.getDataSource().getSupportedTimeStampPeriod().getEndTime()));
		}, resultSet -> resultSet.forEach(() -> {
			final long timeStampAsMillis = resultSet.getTimeStampAsMillis(1, Long.MIN_VALUE);
			if (timeStampAsMillis == 0)
				times.add(Long.MIN_VALUE);
			else
				times.add(timeStampAsMillis);
		}));
		return times;
	}

	private void executeInsert(final ExtendedConnection connection, final TimeSeriesArrays<FewsTimeSeriesHeader> arrays, final TimeSeriesArrays<FewsTimeSeriesHeader> existingArrays) throws Exception {
		final int userKey = usersTable.get(TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30));
		connection.execute(insertSql, statement -> {
			for (int i = 0, size = arrays.size(); i < size; i++) {
				final TimeSeriesArray<FewsTimeSeriesHeader> array = arrays.get(i);
				final TimeSeriesArray<FewsTimeSeriesHeader> existingArray = existingArrays.get(i);
				final FewsTimeSeriesHeader header = array.getHeader();
				final int seriesKey = seriesKeysTable.get(header);
				// Value times that already have rows in the table; for a time in this set the
				// original was stored by an earlier write.
				final TimeSet editTimes = getTimes(connection, seriesKey, array.getPeriod(), queryTimes);
				// One fresh edit time shared by all new rows of this array.
				final long editTime = getUnusedEditTimeAfterNow(connection, seriesKey, array.getPeriod());
				assert seriesKey != -1;
				for (int j = 0, valueSize = array.size(); j < valueSize; j++) {
					final int existingIndex = existingArray.indexOfTime(array.getTime(j));
					// A step equal to the existing one at the array's default value resolution is
					// no edit and is skipped.
					if (existingIndex != -1 && TimeSeriesArray.timeStepEquals(array, j, existingArray, existingIndex, array.getDefaultValueResolution()))
						continue;
					// Store the existing value as the original one (without user) when this time has not been edited before
					if (!editTimes.contains(array.getTime(j)) && existingIndex != -1 && !existingArray.isCompletedMissing(existingIndex)) {
						// Edit time Long.MIN_VALUE and user key -1 make setParameters write edit
						// time 0 and a NULL user. For example, the first edit of 12:00 from 3.0 to
						// 4.0 inserts (12:00, edit 0, 3.0) and (12:00, new edit time, 4.0); a
						// later edit of 12:00 inserts only the new row.
						setParameters(statement, existingArray, seriesKey, existingIndex, Long.MIN_VALUE, -1);
						statement.addBatch();
						// Sends the batch once the statement's buffer is full.
						statement.executeBatchWhenBufferFull();
					}
					setParameters(statement, array, seriesKey, j, editTime, userKey);
					statement.addBatch();
					statement.executeBatchWhenBufferFull();
				}
			}
			// Sends whatever rows the last buffer still holds.
			statement.executeBatch();
		});
	}

	/**
	 * Starts at the current time rounded to whole seconds and steps one second until no edit of
	 * this series in the period uses that time, so the new rows do not collide on the primary key
	 * of series, value time and edit time. If now rounds to 10:00:00 and edits exist at 10:00:00
	 * and 10:00:01, the result is 10:00:02.
	 */
	private long getUnusedEditTimeAfterNow(final ExtendedConnection connection, final int seriesKey, final Period period) throws SQLException {
		final TimeSet editTimes = getTimes(connection, seriesKey, period, queryEditTimes);
		long t = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
		while (editTimes.contains(t))
			t += 1000L;
		return t;
	}

	private void setParameters(final ExtendedPreparedStatement statement, final TimeSeriesArray<FewsTimeSeriesHeader> array, final int seriesKey,
							   final int index, final long editTime, final int userKey) throws SQLException {
		statement.setInt(seriesKeyColumn, seriesKey);
		// The in-memory marker Long.MIN_VALUE for originals is stored as 0, which getTimes turns
		// back into the marker.
		if (editTime == Long.MIN_VALUE)
			statement.setTimestamp(editTimeStampColumn, 0L);
		else
			statement.setTimestamp(editTimeStampColumn, editTime);
		statement.setTimestamp(timeStampColumn, array.getTime(index));
		if (userKey == -1)
			statement.setNull(userKeyColumn, Types.INTEGER);
		else
			statement.setInt(userKeyColumn, userKey);

		final float value = array.getValue(index);
		// NaN, a missing value, is stored as SQL NULL; reads map NULL back to NaN through the
		// getFloat default.
		if (Float.isNaN(value))
			statement.setNull(valueColumn, Types.FLOAT);
		else
			statement.setFloat(valueColumn, value);

		// Packs five codes into decimal digits: flag 2, value source 1, flag source 3,
		// out-of-detection 0 and state 0 give 2 + 10 + 300 = 312. The four lower codes must stay
		// within 0 to 9 for the digits not to overlap; reads pass this integer to the
		// TimeSeriesValuesAndFlagsTable getters.
		final int flags = array.getFlag(index) +
			10 * array.getValueSource(index) +
			100 * array.getFlagSource(index) +
			1000 * array.getOutOfDetectionRangeFlag(index) +
			10000 * array.getState(index);
		statement.setInt(flagsColumn, flags);

		if (commentColumn != null) {
			String comment = array.getComment(index);
			// A zero precision skips the cut, and a null comment is written as it is.
			if (comment != null && maxCommentUtfLength != 0)
				comment = TextUtils.leftUtf(comment, maxCommentUtfLength);
			statement.setString(commentColumn, comment);
		}
	}

	/**
	 * getHistory and write call this first; only external historical series with scalar or sample
	 * values may use this table, anything else gets IllegalArgumentException.
	 */
	private static void checkType(final FewsTimeSeriesHeader header) {
		final TimeSeriesSet set = header.getTimeSeriesSet();
		if (set.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL)
			throw new IllegalArgumentException("set.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL");
		if (!set.getValueType().isScalarOrSample())
			throw new IllegalArgumentException("!set.getValueType().isScalarOrSample()");
	}

	@Override
	public String toString() {
		return table;
	}

	/**
	 * Removes every row of the series, originals included.
	 */
	void deleteSeries(final int seriesKey) {
		ExternalTableUtils.deleteRows(dataSource, seriesKeyColumn, table, seriesKey);
	}

	/**
	 * Distinct edit times across all series, in no stated order; original rows show up as 0 here,
	 * not as Long.MIN_VALUE, because this query does not go through getTimes.
	 */
	public long[] getAllEditTimes() throws Exception {
		return dataSource.parse(queryAllEditTimes, set -> set.toLongArray(set::error, () -> set.getTimeStampAsMillis(editTimeStampColumn)));
	}

	/**
	 * Distinct keys of the series that have rows at exactly this edit time; the edit time is bound
	 * unchanged, so the originals are found with 0.
	 */
	public int[] getSeriesKeysForEditTime(final long editTime) throws Exception {
		return dataSource.parse(queryTimeSeriesKeysForEditTime, statement -> {
			statement.setTimestamp(editTimeStampColumn, editTime);
		}, set -> set.toIntArray(set::error, () -> set.getInt(seriesKeyColumn)));
	}

	/**
	 * Puts each row of one series at one edit time into the array; the edit time is bound
	 * unchanged, so reading the originals takes 0.
	 */
	public void readTimeSeriesForEditTime(final TimeSeriesArray<FewsTimeSeriesHeader> array, final int seriesKey, final long editTime) throws Exception {
		dataSource.executeQuery(queryArrayForEditTime, statement -> {
				statement.setTimestamp(editTimeStampColumn, editTime);
				statement.setInt(seriesKeyColumn, seriesKey);
			},
			set -> set.forEach(() -> readRow(set, array)));
	}

	/**
	 * Reads a single row into the array, decoding the packed flags through the
	 * TimeSeriesValuesAndFlagsTable getters and turning the user key into a user id.
	 */
	private void readRow(final ExtendedResultSet set, final TimeSeriesArray<FewsTimeSeriesHeader> array) throws SQLException {
		final long timeStampAsMillis = set.getTimeStampAsMillis(timeStampColumn);
		final float value = set.getFloat(valueColumn, Float.NaN);
		final int flags = set.getInt(flagsColumn);
		final String comment = commentColumn == null ? null : set.getString(commentColumn);
		byte flag = TimeSeriesValuesAndFlagsTable.getFlag(flags);
		// A NULL user key, as stored for originals, reads as -1 and gives a null user id.
		final int userKey = set.getInt(userKeyColumn, -1);
		final String userId = userKey == -1 ? null : usersTable.getIdKeyMap().getId(userKey);
		// A NaN value flagged completed-unreliable comes back as original missing.
		if (Float.isNaN(value) && flag == Flag.Bytes.COMPLETED_UNRELIABLE)
			flag = Flag.Bytes.ORIGINAL_MISSING;
		array.putValue(timeStampAsMillis, value,
			flag, TimeSeriesValuesAndFlagsTable.getValueSource(flags), TimeSeriesValuesAndFlagsTable.getFlagSource(flags), TimeSeriesValuesAndFlagsTable.getOutDetection(flags),
			TimeSeriesValuesAndFlagsTable.getState(flags), comment, userId, Properties.NONE);
	}
}
