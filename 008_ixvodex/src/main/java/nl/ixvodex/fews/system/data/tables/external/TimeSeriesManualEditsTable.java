/*
 * Stores and reads manual edits of external historical scalar or sample time series in a
 * configured database table, keeping one row per series, time and edit time. The constructor
 * checks the configured column names against the table and builds all SQL once, so every later
 * query depends on those column fields. write adds the user and series keys, then inserts changed
 * values stamped with a fresh edit time, plus a once-only row holding the value as it was before
 * any edit, stamped with edit time zero. getHistory reads the edit times back and summarises each
 * one as an EditAction, while the remaining methods list edit times and series keys and rebuild an
 * array for a single edit.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.io.File;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import nl.ixvodex.fews.castor.TimeSeriesManualEditsHistoryTableComplexType;
import nl.ixvodex.fews.common.sql.FewsSqlUtils;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.EditAction;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.sql.ExtendedConnection;
import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.sql.ExtendedPreparedStatement;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FloatRange;
import nl.ixvodex.util.IntArrayList;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import static java.lang.Float.NEGATIVE_INFINITY;
import static java.lang.Float.NaN;
import static java.lang.Float.POSITIVE_INFINITY;
import static java.lang.Float.isNaN;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.System.currentTimeMillis;
import static java.sql.Types.FLOAT;
import static java.sql.Types.INTEGER;
import static nl.ixvodex.fews.system.data.timeseries.TimeSeriesType.EXTERNAL_HISTORICAL;
import static nl.ixvodex.util.ArrayConversionUtils.toByteArray;
import static nl.ixvodex.util.Clasz.byteArrays;
import static nl.ixvodex.util.Clasz.strings;
import static nl.ixvodex.util.DateUtils.roundTimeToWholeSeconds;
import static nl.ixvodex.util.TextUtils.join;
import static nl.ixvodex.util.TextUtils.leftUtf;
import static nl.ixvodex.util.timeseries.TimeSeriesArray.timeStepEquals;

/**
 * Edit time Long.MIN_VALUE marks the pre-edit value inside this class and is written to and
 * matched in the table as timestamp 0. getTimes turns a stored 0 back into Long.MIN_VALUE.
 */
public class TimeSeriesManualEditsTable {

	private final TimeSeriesKeysTable seriesKeysTable;
    private final ExtendedDataSource dataSource;
	/**
	 * Every time-range query clamps its bounds into this period, so a view period wider than the
	 * database supports is cut to the supported start and end.
	 */
	private final Period supportedTimeStampPeriod;
	private final String table;
	private final File configFile;
	/**
	 * Column fields stay null when the configuration leaves a column out, because getColumn
	 * returns null for an absent name. The SQL strings are built from whatever these hold once the
	 * constructor has run.
	 */
	private String seriesKeyColumn = null;
    private String timeStampColumn = null;
    private String editTimeStampColumn = null;
    private String userKeyColumn = null;
    private String valueColumn = null;
    private String flagsColumn = null;
    private String commentColumn = null;
    /**
     * Set to the comment column's precision from the metadata, or 0 when there is no comment
     * column. setParameters only truncates comments when this is not 0.
     */
    private int maxCommentUtfLength = -1;

	private final String insertSql;
	private final String queryEditTimes;
	private final String queryTimes;
    private final String queryUser;
	private final String queryEditAction;
	private final String queryAllEditTimes;
	private final String queryTimeSeriesKeysForEditTime;
	private final String queryArrayForEditTime;
    private final UsersTable usersTable;

    public TimeSeriesManualEditsTable(final UsersTable usersTable,final ExtendedDataSource dataSource, final TimeSeriesKeysTable seriesKeysTable, TimeSeriesManualEditsHistoryTableComplexType type, File configFile) throws Exception {
        this.configFile = configFile;
        Arguments.require.notNull(dataSource);
        this.usersTable = usersTable;
		this.dataSource = dataSource;
        this.supportedTimeStampPeriod = dataSource.getSupportedTimeStampPeriod();
		this.seriesKeysTable = seriesKeysTable;
        this.table = type.getTable();

		// The WHERE 1=2 query returns no rows, so the callback only reads result set metadata to
		// check the column names and the comment precision.
		dataSource.parse("SELECT * FROM " + table + " WHERE 1=2", rs -> {
            seriesKeyColumn = getColumn(rs,type.getSeriesKeyColumn());
            timeStampColumn = getColumn(rs,type.getTimeStampColumn());
            editTimeStampColumn = getColumn(rs,type.getEditTimeStampColumn());
            userKeyColumn = getColumn(rs,type.getUserKeyColumn());
            valueColumn = getColumn(rs, type.getValueColumn());
            flagsColumn = getColumn(rs, type.getFlagsColumn());
            commentColumn = getColumn(rs, type.getCommentColumn());
			maxCommentUtfLength = commentColumn == null ? 0 : rs.getMetaData().getPrecision(rs.findColumn(commentColumn));
            return null;
        });
        // The order of this array matters: the positional join calls below pick slices of it, and
        // the insert uses it in full. Null columns are removed first, so a missing optional column
        // shifts the later positions.
        String[] columns = Clasz.strings.removeNull(new String[]{editTimeStampColumn, seriesKeyColumn, timeStampColumn, valueColumn, flagsColumn, commentColumn, userKeyColumn });
		this.queryEditTimes = "SELECT " + editTimeStampColumn + " FROM " + table + " WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + " BETWEEN ? AND ?";
		this.queryTimes = "SELECT " + timeStampColumn + " FROM " + table + " WHERE " + seriesKeyColumn + "=? AND " + timeStampColumn + " BETWEEN ? AND ?";
		this.queryAllEditTimes = "SELECT DISTINCT " + editTimeStampColumn + " FROM " + table;
		this.queryTimeSeriesKeysForEditTime = "SELECT DISTINCT " + seriesKeyColumn + " FROM " + table + " WHERE " + editTimeStampColumn + "=?";
		// Unlike queryEditAction, this query has no time-range condition and returns every row of
		// one series for one edit time.
		this.queryArrayForEditTime = "SELECT " + join(columns, 2, 5, ",") + " FROM " + table + " WHERE " + seriesKeyColumn + "=? AND " + editTimeStampColumn + "=?";

        this.queryUser = "SELECT " + userKeyColumn + " FROM " + table + " WHERE " + seriesKeyColumn + "=? AND " + editTimeStampColumn + "=? AND " + timeStampColumn + " BETWEEN ? AND ?";
        this.queryEditAction = "SELECT " + join(columns, 2, 4, ",") + " FROM " + table + " WHERE " + seriesKeyColumn + "=? AND " + editTimeStampColumn + "=? AND " + timeStampColumn + " BETWEEN ? AND ?";

        this.insertSql = "INSERT INTO " + table + " (" + join(columns, ',') + ")";
    }

    /**
     * Returns the configured name unchanged once findColumn succeeds, so the name as configured,
     * not as the database reports it, is used in the SQL. A missing column is wrapped in a
     * DataStoreException that names the table, data source and config file.
     */
    private String getColumn(final ExtendedResultSet rs, final String column) throws DataStoreException {
        if (column == null) return null;
        try{
            rs.findColumn(column);
        }catch(SQLException e){
            throw new DataStoreException("Can not find column " + column + " in " + table + "\n" + dataSource + "\n" + configFile, e);
        }
        return column;
    }

    public void checkKeysAndIndices() throws SQLException {
        // The primary key over series, time and edit time is what lets a value at one time carry
        // many edits. Both foreign keys require rows in the series keys and users tables to exist
        // before inserting.
        FewsSqlUtils.checkPrimaryKey(dataSource, table, this.seriesKeyColumn, this.timeStampColumn, this.editTimeStampColumn);
        FewsSqlUtils.checkForeignKey(dataSource, table, new String[]{this.seriesKeyColumn}, seriesKeysTable.getName(), new String[]{seriesKeysTable.getKeyColumn()});
        FewsSqlUtils.checkForeignKey(dataSource, table, new String[]{this.userKeyColumn}, usersTable.getName(), new String[]{usersTable.getKeyColumn()});
    }
    /**
     * Returns the user of one row in the clamped period for the given edit, or null for the
     * pre-edit marker, for no row, or for a null user key read as -1. Only the first row is
     * fetched, since every row of one edit is written by executeInsert with the same user key.
     */
    private String getUserId(final ExtendedConnection context, final int seriesKey, final long editTime, final Period viewPeriod)
    throws SQLException {
        if(editTime == Long.MIN_VALUE) return null;
        return context.parse(queryUser,
                s -> {
                    s.setInt(1, seriesKey);
                    s.setTimestamp(2, editTime);
                    s.setTimestamp(3, max(viewPeriod.getStartTime(), supportedTimeStampPeriod.getStartTime()));
                    s.setTimestamp(4, min(viewPeriod.getEndTime(), supportedTimeStampPeriod.getEndTime()));
                    s.setMaxRows(1);
                }, rs -> {
                    if (!rs.next()) return null;
                    final int userKey = rs.getInt(userKeyColumn, -1);
                    if(userKey == -1) return null;
					return usersTable.getIdKeyMap().getId(userKey);
                });
    }

    /**
     * Builds one EditAction by scanning all rows of a single edit in the period and collecting the
     * time range, value range and the distinct flags, flag sources, states and comments. With no
     * rows, the value range is FloatRange.EMPTY and the period runs from Long.MAX_VALUE to
     * Long.MIN_VALUE.
     */
    private EditAction getEditAction(final ExtendedConnection context, final int seriesKey, final long editTime, final Period period) throws SQLException {
        String userId = getUserId(context, seriesKey, editTime, period);
		return context.parse(queryEditAction,
			s -> {
				s.setInt(1, seriesKey);
				// The pre-edit marker has to be sent as 0 because that is how setParameters stored
				// it.
				if(editTime == Long.MIN_VALUE) s.setTimestamp(2, 0);
				else s.setTimestamp(2, editTime);
				s.setTimestamp(3, max(period.getStartTime(), supportedTimeStampPeriod.getStartTime()));
				s.setTimestamp(4, min(period.getEndTime(), supportedTimeStampPeriod.getEndTime()));
			}, rs -> {
				float minValue = POSITIVE_INFINITY, maxValue = NEGATIVE_INFINITY;
				long minTime = Long.MAX_VALUE, maxTime = Long.MIN_VALUE;
				final IntSet flags = new IntSet();
				final IntSet states = new IntSet();
				final IntSet flagsSource = new IntSet();
				Set<String> comments = new HashSet<>();
				while(rs.next()) {
					final long time = rs.getTimeStampAsMillis(timeStampColumn);
					if(time < minTime) minTime = time;
					if(time > maxTime) maxTime = time;
					final float v = rs.getFloat(valueColumn);
					// A NaN value makes both comparisons false, so missing values never widen the
					// range. If every value is NaN, minValue stays at infinity and the range is
					// empty.
					if(v < minValue) minValue = v;
					if(v > maxValue) maxValue = v;
					final int flagsValue = rs.getInt(flagsColumn);
					// The packed decimal flags column is split apart with the same helpers used
					// for the values table.
					flags.add(TimeSeriesValuesAndFlagsTable.getFlag(flagsValue));
					flagsSource.add(TimeSeriesValuesAndFlagsTable.getFlagSource(flagsValue));
					states.add(TimeSeriesValuesAndFlagsTable.getState(flagsValue));
					final String comment = commentColumn == null ? null : rs.getString(commentColumn);
					if(comment != null) comments.add(comment);
				}
				final FloatRange valueRange = minValue == POSITIVE_INFINITY ? FloatRange.EMPTY : new FloatRange(minValue, maxValue);
				return new EditAction(editTime, userId, new Period(minTime, maxTime), valueRange, toByteArray(flags.toArray()), toByteArray(flagsSource.toArray()),
					byteArrays.emptyArray(), toByteArray(states.toArray()), strings.newArrayFrom(comments), Properties.clasz.emptyArray());
			});
	}

	public EditAction[] getHistory(final FewsTimeSeriesHeader header) throws Exception {
        checkType(header);
        // A header with no stored view period, or whose series key is unknown, has no history, and
        // the database is not queried for it.
        if (header.getStoredViewPeriod() == Period.NEVER) return EditAction.clasz.emptyArray();
		final int seriesKey = seriesKeysTable.get(header);
		if(seriesKey == -1) return EditAction.clasz.emptyArray();
		return dataSource.tryExecute(context -> {
			final TimeSet histories = getTimes(context, seriesKey, header.getStoredViewPeriod(), queryEditTimes);
			if(histories.isEmpty()) return EditAction.clasz.emptyArray();
			final EditAction[] editHistories = new EditAction[histories.size()];
			int i = 0;
			final long[] times = histories.toArray();
			// Sorting puts the edits in ascending order, so the pre-edit entry, held as
			// Long.MIN_VALUE, comes first.
			Arrays.sort(times);
			for(final long time : times) {
				// Each edit time runs two more queries, one for its user and one for its rows, so
				// the cost grows with the number of edits.
				editHistories[i++] = getEditAction(context, seriesKey, time, header.getStoredViewPeriod());
            }
			return editHistories;
		});
	}

	/**
	 * existingArrays must hold the current values in the same order as arrays, because
	 * executeInsert pairs them by index. Types are checked before the empty-value early return, so
	 * a wrong header fails even when there is nothing to write.
	 */
	public void write(final TimeSeriesArrays<FewsTimeSeriesHeader> arrays, final TimeSeriesArrays existingArrays, RegionConfig regionConfig) throws Exception {
		arrays.forEach(a -> checkType(((FewsTimeSeriesHeader) a.getHeader())));
		if(arrays.valueCount() == 0 ) return;
		// The user name is cut to 30 UTF characters here and again in executeInsert, so both
		// lookups use the same key.
		usersTable.addIfAbsent(leftUtf(SystemUtils.getUserDisplayName(), 30));
		final int n = arrays.size();
		// Series keys are added before the insert transaction so that seriesKeysTable.get finds a
		// key for every header inside it.
		for(int i = 0; i < n; i++) seriesKeysTable.addIfAbsent(arrays.get(i).getHeader(), regionConfig);
		dataSource.execute(context -> {
			executeInsert(context, arrays, existingArrays);
			context.commit();
		});
    }

	/**
	 * Collects the first column of the query as times within the clamped period. A stored 0 is
	 * mapped to Long.MIN_VALUE so that pre-edit rows compare equal to the marker used by callers.
	 */
	private TimeSet getTimes(final ExtendedConnection context, final int seriesKey, final Period period, final String query) throws SQLException {
		final TimeSet times = new TimeSet(10);
        context.executeQuery(query, s -> {
			s.setInt(1, seriesKey);
			s.setTimestamp(2, max(period.getStartTime(), supportedTimeStampPeriod.getStartTime()));
			s.setTimestamp(3, min(period.getEndTime(), supportedTimeStampPeriod.getEndTime()));
		}, rs -> rs.forEach(() -> {
            final long time = rs.getTimeStampAsMillis(1, Long.MIN_VALUE);
            if(time == 0) times.add(Long.MIN_VALUE);
            else times.add(time);
        }));
		return times;
    }

	private void executeInsert(final ExtendedConnection context, final TimeSeriesArrays arrays, final TimeSeriesArrays existingArrays) throws Exception {
		final int userKey = usersTable.get(leftUtf(SystemUtils.getUserDisplayName(), 30));
		context.execute(insertSql, s -> {
			final int n = arrays.size();
			for(int i = 0; i < n; i++) {
				final TimeSeriesArray array = arrays.get(i);
				final TimeSeriesArray existingArray = existingArrays.get(i);
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
				final int seriesKey = seriesKeysTable.get(header);
				// These are the times already present in the table for this series. A time present
				// here already has its pre-edit row, so the baseline is not written again.
				final TimeSet times = getTimes(context, seriesKey, array.getPeriod(), queryTimes);
				// The new edit time is chosen once per array, so all changed values of one array
				// share a single edit.
				long editTime = getUnusedEditTimeAfterNow(context, seriesKey, array.getPeriod());
				assert seriesKey != -1;
				for(int j = 0, m = array.size(); j < m; j++) {
					final int index = existingArray.indexOfTime(array.getTime(j));
					// Values equal to the existing value at the same time, within the default
					// value resolution, are not edits and are skipped.
					if(index != -1 && timeStepEquals(array, j, existingArray, index, array.getDefaultValueResolution())) continue;
					// the value before the first edit is stored once with edit time 0
					if(!times.contains(array.getTime(j)) && index != -1 && !existingArray.isCompletedMissing(index)) {
						// A baseline row gets edit time Long.MIN_VALUE, stored as 0, and user key
						// -1, stored as NULL. Completely missing existing values get no baseline
						// row.
						setParameters(s, existingArray, seriesKey, index, Long.MIN_VALUE, -1);
						s.addBatch();
						s.executeBatchWhenBufferFull();
                    }
					setParameters(s, array, seriesKey, j, editTime, userKey);
					s.addBatch();
					s.executeBatchWhenBufferFull();
                }
            }
			// Flushes any rows still buffered after executeBatchWhenBufferFull has sent the full
			// batches.
			s.executeBatch();
        });
	}

	/**
	 * Starts at the current time rounded to whole seconds and steps a second at a time past edit
	 * times already used in the period. If both the rounded second and the next one are taken, the
	 * result is the rounded second plus 2000 ms.
	 */
	private long getUnusedEditTimeAfterNow(final ExtendedConnection context, final int seriesKey, final Period period) throws SQLException {
		final TimeSet times = getTimes(context, seriesKey, period, queryEditTimes);
		long time = roundTimeToWholeSeconds(currentTimeMillis());
		while(times.contains(time)) time += 1000;
		return time;
	}

	private void setParameters(final ExtendedPreparedStatement s, final TimeSeriesArray array, final int seriesKey, final int index,
                             final long editTime, final int userKey) throws SQLException {
        s.setInt(seriesKeyColumn, seriesKey);
        if(editTime == Long.MIN_VALUE) s.setTimestamp(editTimeStampColumn, 0);
		else s.setTimestamp(editTimeStampColumn, editTime);
        s.setTimestamp(timeStampColumn, array.getTime(index));
        if(userKey == -1) s.setNull(userKeyColumn, INTEGER);
        else s.setInt(userKeyColumn, userKey);
        final float value = array.getValue(index);
        if(Float.isNaN(value)) s.setNull(valueColumn, FLOAT);
        else s.setFloat(valueColumn, value);
		// flag, value source, flag source, out of detection range and state packed as decimal digits
		final int flags = array.getFlag(index) + array.getValueSource(index) * 10 + array.getFlagSource(index) * 100 + array.getOutOfDetectionRangeFlag(index) * 1000 + array.getState(index) * 10000;
		s.setInt(flagsColumn, flags);
		if(commentColumn != null){
			String comment = array.getComment(index);
			// Comments are cut to the column's precision in UTF characters. A null comment is
			// written as null.
			if(comment != null && maxCommentUtfLength != 0) comment  = leftUtf(comment, maxCommentUtfLength);
			s.setString(commentColumn, comment);
		}
	}

	/**
	 * Every public read and write path in this class calls this first, so only external historical
	 * series with scalar or sample values reach the table.
	 */
	private static void checkType(final FewsTimeSeriesHeader header) {
		final TimeSeriesSet set = header.getTimeSeriesSet();
		if(set.getTimeSeriesType() != EXTERNAL_HISTORICAL)
			throw new IllegalArgumentException("set.getTimeSeriesType() != TimeSeriesType.EXTERNAL_HISTORICAL");
		if(!set.getValueType().isScalarOrSample())
			throw new IllegalArgumentException("!set.getValueType().isScalarOrSample()");
	}

	@Override public String toString(){
		return table;
    }

    public void deleteSeries(final int seriesKey){
        ExternalTableUtils.deleteRows(dataSource, seriesKeyColumn, table, seriesKey);
    }

    public long[] getAllEditTimes() throws Exception {
		// Edit times are returned as stored, so a pre-edit row appears here as 0 rather than as
		// Long.MIN_VALUE.
		return dataSource.parse(queryAllEditTimes, rs -> rs.toLongArray(rs::error, () -> rs.getTimeStampAsMillis(editTimeStampColumn)));
	}

	public int[] getSeriesKeysForEditTime(final long editTime) throws Exception {
		// Parameters are set by column name on the statement that the data source prepares for
		// this query.
		return dataSource.tryExecute(queryTimeSeriesKeysForEditTime, context -> {
			context.setTimestamp(editTimeStampColumn, editTime);
			try( final ExtendedResultSet rs = context.executeQuery() ){
				final IntArrayList keys = new IntArrayList(16);
				while(rs.next()) keys.add(rs.getInt(seriesKeyColumn));
				return keys.toArray();
			}
		});
	}

	/**
	 * Adds every stored row of one series and one edit time into the given array, leaving values
	 * already in the array at other times unchanged.
	 */
	public void readTimeSeriesForEditTime(final TimeSeriesArray array, final int seriesKey, final long editTime) throws Exception {
		dataSource.execute(queryArrayForEditTime, context -> {
			context.setTimestamp(editTimeStampColumn, editTime);
			context.setInt(seriesKeyColumn, seriesKey);
			try( final ExtendedResultSet rs = context.executeQuery() ){
				while(rs.next()) readRow(rs, array);
			}
		});
	}

	private void readRow(final ExtendedResultSet rs, final TimeSeriesArray array) throws SQLException {
		final long time = rs.getTimeStampAsMillis(timeStampColumn);
		final float value = rs.getFloat(valueColumn, NaN);
		final int flagsValue = rs.getInt(flagsColumn);
        final String comment = commentColumn == null ? null : rs.getString(commentColumn);
        final byte flag = TimeSeriesValuesAndFlagsTable.getFlag(flagsValue);
        final int userKey = rs.getInt(userKeyColumn);
        // A NULL user key, as stored for pre-edit rows, is read through getInt, and the result is
        // looked up in the users map.
        final String resultUserID = usersTable.getIdKeyMap().getId(userKey);
		// A NaN value with flag 8 is put with flag 9 instead. Every other flag is kept as decoded.
		array.putValue(time, value, isNaN(value) && flag == 8 ? (byte) 9 : flag,
				TimeSeriesValuesAndFlagsTable.getValueSource(flagsValue), TimeSeriesValuesAndFlagsTable.getFlagSource(flagsValue),
                TimeSeriesValuesAndFlagsTable.getOutDetection(flagsValue), TimeSeriesValuesAndFlagsTable.getState(flagsValue),
                comment, resultUserID, Properties.NONE);
	}
}
