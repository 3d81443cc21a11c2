/*
 * Reads time series rows from an external FEWS database table named TimeSeries over JDBC and
 * replays them into a TimeSeriesContentHandler. A call to parse(Connection, handler) builds a
 * query filtered by the configured period and module instance ids, looks up the column indices,
 * and then walks the rows. For each row, readBlob decodes the row into a TimeSeriesBlob or skips
 * it, readSegments collects the optional extra segment columns, and putBlob pushes every ensemble
 * member and time series set through the handler. The handler, result set, column indices, header
 * and reusable buffers are instance fields shared by these methods during one parse call. The
 * period and region config must be set through setPeriod and setRegionConfig before parse, because
 * both are read without a null check.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import nl.ixvodex.fews.common.decoration.TaskRunIdDecorationUtils;
import nl.ixvodex.fews.system.data.config.region.CustomFlagSource;
import nl.ixvodex.fews.system.data.config.region.FlagSourceColumns;
import nl.ixvodex.fews.system.data.config.region.QualifierSetId;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfigConsumer;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobsSegmentsStorage;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.tables.CacheFileUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.sql.ExtendedResultSet;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.io.ChunkedByteArrayInputStream;
import nl.ixvodex.util.io.DatabaseParser;
import nl.ixvodex.util.io.FastDataInputStream;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.ModuleInstanceIdsConsumer;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.State;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStepUtils;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Also acts as a PeriodConsumer, RegionConfigConsumer and ModuleInstanceIdsConsumer, which is how
 * the period, region config and module instance id filter reach the parser before parse is called.
 */
public class FewsDatabaseTimeSeriesParser implements DatabaseParser<TimeSeriesContentHandler>, PeriodConsumer, RegionConfigConsumer,
    ModuleInstanceIdsConsumer
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Holds the last array built by toTimeSeriesArray and passes it to the next call as its
     * recyclable argument.
     */
    private TimeSeriesArray recyclable = null;
    /**
     * Fixed to GMT so that timestamps are bound and read without a shift to the local time zone.
     */
    private Calendar calendar = new GregorianCalendar(TimeZoneUtils.GMT);
    private TimeSeriesContentHandler timeSeriesContentHandler = null;
    private Connection connection = null;
    private Period period = null;
    /**
     * Set on each parse from the connection class name, and used by getBytes to choose how blob
     * columns are read.
     */
    private boolean oracleDriver = false;

    /**
     * JDBC column indices, which are 1-based, resolved by name in parse; the value -1 marks an
     * optional column that the result set does not have.
     */
    private int creatorTaskRunIdColumn = -1;
    private int blobIdColumn = -1;
    private int aColumn = -1;
    private int moduleInstanceIdColumn = -1;
    private int parameterIdColumn = -1;
    private int qualifierSetIdColumn = -1;
    private int locationIdColumn = -1;
    private int beginTimeColumn = -1;
    private int endTimeColumn = -1;
    private int timeSeriesTypeColumn = -1;
    private int ensembleMemberIdColumn = -1;
    private int blobColumn = -1;
    private int creationTimeColumn = -1;
    private int synchLevelColumn = -1;
    private int expiryTimeColumn = -1;
    private int valueTypeColumn = -1;
    private int encodedTimeStepColumn = -1;
    private int encodedAggregationPeriodColumn = -1;
    private int encodedCycleColumn = -1;
    private int externalForecastingStartTimeColumn = -1;
    private int constantFlagColumn = -1;
    private int maxValueColumn = -1;
    private int sampleIdColumn = -1;

    /**
     * Reset at the start of every parse and logged in its finally block; rows skipped as unwanted
     * or temporary count in neither.
     */
    private int rowsParsed = 0;
    private int corruptRows = 0;
    private ResultSet resultSet = null;
    /**
     * Reused for grid values and reallocated only when a coverage geometry has a different size
     * than the previous one.
     */
    private float[] coverageBuffer = new float[0];
    /**
     * A single mutable header refilled by updateHeader for every set and member, so the handler
     * sees the same instance each time.
     */
    private DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
    private RegionConfig regionConfig = null;
    /**
     * An empty array means no module instance filter, and getSql then leaves out the IN clause.
     */
    private String[] moduleInstanceIds = Clasz.strings.emptyArray();

    public void setPeriod(Period period)
    {
        this.period = period;
    }

    /**
     * Binds the handler and connection to this instance for the length of the call, resolves the
     * columns, and hands the row loop to parse(). A missing required column makes findColumn throw
     * before any row is read.
     */
    public void parse(Connection connection, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception
    {
        this.timeSeriesContentHandler = timeSeriesContentHandler;
        this.connection = connection;
        oracleDriver = connection.getClass().getName().contains("Oracle");

        rowsParsed = 0;
        corruptRows = 0;
        // The statement and the result set are both closed when this block exits, whether or not
        // parsing succeeds.
        try(PreparedStatement sqlStatement = createPreparedStatement(); ResultSet resultSet = sqlStatement.executeQuery())
        {
            // Stored in a field so that the row helpers below can read the current row without it
            // being passed to them.
            this.resultSet = resultSet;
            try
            {
                {
                    creatorTaskRunIdColumn = resultSet.findColumn("creatorTaskRunId");
                    blobIdColumn = resultSet.findColumn("blobId");
                    // Optional columns: findColumn throws SQLException when the name is absent,
                    // and that is caught so the index becomes -1 and later reads of the column are
                    // skipped.
                    try { aColumn = resultSet.findColumn("a"); } catch(SQLException e) { aColumn = -1; }
                    moduleInstanceIdColumn = resultSet.findColumn("moduleInstanceId");
                    parameterIdColumn = resultSet.findColumn("parameterId");
                    try{ qualifierSetIdColumn = resultSet.findColumn("qualifierSetId"); } catch(SQLException e) { qualifierSetIdColumn = -1; }
                    locationIdColumn = resultSet.findColumn("locationId");
                    beginTimeColumn = resultSet.findColumn("beginTime");
                    endTimeColumn = resultSet.findColumn("endTime");
                    timeSeriesTypeColumn = resultSet.findColumn("timeSeriesType");
                    ensembleMemberIdColumn = resultSet.findColumn("ensembleMemberId");
                    blobColumn = resultSet.findColumn("blob");
                    creationTimeColumn = resultSet.findColumn("creationTime");
                    synchLevelColumn = resultSet.findColumn("synchLevel");
                    expiryTimeColumn = resultSet.findColumn("expiryTime");
                    valueTypeColumn = resultSet.findColumn("valueType");
                    // The timeStepId column holds an encoded time step, which is decoded later
                    // through TimeStepUtils.
                    encodedTimeStepColumn = resultSet.findColumn("timeStepId");
                    try { encodedAggregationPeriodColumn = resultSet.findColumn("aggregationPeriod"); }
                    catch(SQLException e) { encodedAggregationPeriodColumn = -1; }
                    try { encodedCycleColumn = resultSet.findColumn("repeatCycleId"); }
                    catch(SQLException e) { encodedCycleColumn = -1; }
                    try { sampleIdColumn = resultSet.findColumn("sampleId"); } catch(SQLException e) { sampleIdColumn = -1; }
                    externalForecastingStartTimeColumn = resultSet.findColumn("externalForecastingStartTime");
                    constantFlagColumn = resultSet.findColumn("constantFlag");
                    maxValueColumn = resultSet.findColumn("maxValue");
                }

                // Runs after every column index is resolved, so that an ExtendedResultSet sees all
                // of its columns as read.
                markColumnsUsed(resultSet);

                parse();
            }
            finally
            {
                // The finally block runs even when a row loop throws a SQLException out of next(),
                // so the counts are still logged and no stale handler or result set stays
                // referenced.
                this.resultSet = null;

                if(log.isInfoEnabled())
                    log.info(rowsParsed + " rows parsed from external FEWS database");
                if(log.isInfoEnabled())
                    log.info(corruptRows + " corrupt rows skipped from external FEWS database");

                this.timeSeriesContentHandler = null;
            }
        }
    }

    /**
     * Marks every column from 1 to the column count as used on an ExtendedResultSet; for any other
     * ResultSet implementation it does nothing.
     */
    private void markColumnsUsed(ResultSet resultSet) throws SQLException
    {
        if(!(resultSet instanceof ExtendedResultSet))
            return;

        ExtendedResultSet extendedResultSet = (ExtendedResultSet)this.resultSet;
        int columnCount = extendedResultSet.getMetaData().getColumnCount();
        for(int i = 1; i <= columnCount; i++)
            extendedResultSet.markColumnUsed(i);
    }

    /**
     * Binds parameters in the order that getSql places them. The period end goes first for
     * beginTime <= ?, the period start second for ? <= endTime, and then one module instance id
     * for each IN placeholder. For example, a period from 10 to 20 with ids x and y binds 1=20,
     * 2=10, 3=x and 4=y.
     */
    private PreparedStatement createPreparedStatement() throws SQLException
    {
        PreparedStatement sqlStatement =
            ObjectUtils.ignoreCloseable(connection.prepareStatement(getSql()));

        //noinspection ConstantConditions
        int index = 1;
        // This is the same identity test against ANY_TIME that getSql uses, so the number of bound
        // timestamps always matches the number of time placeholders in the SQL.
        if(period != Period.ANY_TIME)
        {
            sqlStatement.setTimestamp(index++, new Timestamp(period.getEndTime()), calendar);
            sqlStatement.setTimestamp(index++, new Timestamp(period.getStartTime()), calendar);
        }

        for(String moduleInstanceId : moduleInstanceIds)
            sqlStatement.setString(index++, moduleInstanceId);

        return sqlStatement;
    }

    /**
     * Picks one of four queries depending on whether there is a time filter and whether there is a
     * module instance filter. A row overlaps the period when beginTime <= period end and period
     * start <= endTime. Every variant keeps only timeSeriesType <= 1 and orders by creationTime,
     * then blobId, so that older rows reach the handler first.
     */
    private String getSql()
    {
        if(moduleInstanceIds.length == 0)
        {
            //noinspection ConstantConditions
            if(period == Period.ANY_TIME)
                return "SELECT TimeSeries.* FROM TimeSeries " +
                    "WHERE timeSeriesType <= 1 " +
                    "ORDER BY creationTime, blobId";
            else
                return "SELECT TimeSeries.* FROM TimeSeries " +
                    "WHERE beginTime <= ? AND ? <= endTime " +
                    "AND timeSeriesType <= 1 " +
                    "ORDER BY creationTime, blobId";
        }
        else
        {
            // Builds one placeholder for each id, so three ids give "?,?,?".
            String placeholders = TextUtils.join(Clasz.strings.withInitial(moduleInstanceIds.length,() -> "?"), ",");
            //noinspection ConstantConditions
            if(period == Period.ANY_TIME)
                return String.format("SELECT TimeSeries.* FROM TimeSeries " +
                    "WHERE  moduleInstanceId IN (%s) " +
                    "AND timeSeriesType <= 1 " +
                    "ORDER BY creationTime, blobId", placeholders);
            else
                return String.format("SELECT TimeSeries.* FROM TimeSeries " +
                    "WHERE beginTime <= ? AND ? <= endTime " +
                    "AND moduleInstanceId IN (%s) " +
                    "AND timeSeriesType <= 1 " +
                    "ORDER BY creationTime, blobId", placeholders);
        }
    }

    /**
     * Reads rows until next() returns false. Any exception while reading a single row is counted
     * as a corrupt row, and the loop moves on to the next row. A SQLException from next() itself
     * is not caught and ends the parse.
     */
    private void parse() throws SQLException
    {
        for(; ; )
        {
            if(!resultSet.next())
                return;
            try
            {
                TimeSeriesBlob timeSeriesBlob = readBlob();
                // Null marks a row that was skipped on purpose, such as a modifier, temporary or
                // unwanted row; it is counted neither as parsed nor as corrupt.
                if(timeSeriesBlob == null)
                    continue;
                assert(timeSeriesBlob.getPeriod().isAnyTimeCommon(period));

                TimeSeriesBlobsSegmentsStorage segmentsStorage =
                    createSegmentsStorage(readSegments(resultSet));

                putBlob(timeSeriesBlob, segmentsStorage);

                rowsParsed++;
            }
            catch(Exception e)
            {
                // Only the first corrupt row is logged at error level, and later ones are logged
                // only when debug is enabled.
                if(corruptRows == 0)
                    log.error("Blob could not be read %s\n%s", getPrimaryKeyText(), e);
                else if(log.isDebugEnabled())
                    log.debug("Blob could not be read %s\n%s", getPrimaryKeyText(), e);

                corruptRows++;
            }
        }
    }

    /**
     * Presents the segments already read from the row as segment storage. A segment type letter
     * picks its array by offset from 'a', so type 'c' returns segments[2]; every other argument is
     * ignored.
     */
    private static TimeSeriesBlobsSegmentsStorage createSegmentsStorage(final byte[][][] segments)
    {
        return new TimeSeriesBlobsSegmentsStorage()
        {
            public byte[][] getSegment(SystemActivityDescriptor activityDescriptor, boolean asap, long modificationTime, char type, int tableIdPrefix, byte arrayIndex, boolean backgroundLoading)
            {
                return segments[type - 'a'];
            }

            // Left empty because every segment is already held in memory.
            public void loadSegmentInBackground(SystemActivityDescriptor activityDescriptor, boolean asap, long modificationTime, char type, int tableIdPrefix, byte arrayIndex)
            {
            }
        };
    }

    /**
     * Returns an empty array when the table has no 'a' column. Otherwise it reads the segment
     * columns in order and stops at the first NULL column, so 'a' and 'b' set with 'c' NULL gives
     * two segments.
     */
    private byte[][][] readSegments(ResultSet resultSet) throws Exception
    {
        if(aColumn == -1)
            return Clasz.jaggedByteArrays.emptyArray();

        // segment columns 'a'..'z' follow each other, starting at the 'a' column
        ArrayBuilder<byte[][]> segments = Clasz.jaggedByteArrays.newArrayBuilder();
        for(int i = 'a'; i <= 'z'; i++)
        {
            // Column aColumn + (i - 'a') is the i-th letter after 'a'. For example, if 'a' is
            // column 20, then 'c' is column 22.
            try(InputStream inputStream = resultSet.getBinaryStream(aColumn + i - 'a'))
            {
                if(inputStream == null)
                    return segments.build();

                try(OptionalGZIPInputStream unzip = new OptionalGZIPInputStream(inputStream))
                {
                    byte[] bytes = IOUtils.readBytes(unzip);

                    // The decompressed bytes are split into the byte arrays that form one segment,
                    // and the full byte length is passed as the limit.
                    byte[][] segment = CacheFileUtils.readByteArrays(new FastDataInputStream(bytes), bytes.length);
                    segments.add(segment);
                }
            }
        }

        return segments.build();
    }

    /**
     * Formats the creator task run id and blob id of the current row for log messages. Any failure
     * yields "unknown id", so logging a corrupt row cannot throw in turn.
     */
    private String getPrimaryKeyText()
    {
        try { return resultSet.getString(creatorTaskRunIdColumn) + " " + resultSet.getString(blobIdColumn); }
        catch(Exception e) { return "unknown id"; }
    }

    /**
     * Returns true as soon as any pair of ensemble member and time series set has a header that
     * the handler does not reject for all times. As a side effect, the shared header is left
     * filled with the last pair that was tested.
     */
    private boolean isBlobWanted(
        final TimeSeriesGroup timeSeriesGroup,
        final String moduleInstanceId,
        Ensemble ensemble,
        final long externalForecastTime,
        final long creationTime)
    {
        return ensemble.anyMatch(ensembleMember ->
        {
            for(int i = 0, size = timeSeriesGroup.size(); i < size; i++)
            {
                updateHeader(timeSeriesGroup.get(i), moduleInstanceId, ensembleMember, externalForecastTime, creationTime);

                timeSeriesContentHandler.setTimeSeriesHeader(header);

                if(!timeSeriesContentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
                    return true;
            }
            return false;
        });
    }

    /**
     * Iterates over every ensemble member and every set in the blob's group, refreshing the header
     * before each one so that the handler can accept or reject that series on its own.
     */
    private void putBlob(final TimeSeriesBlob blob, final TimeSeriesBlobsSegmentsStorage segmentsStorage)
        throws Exception
    {
        final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();

        blob.getEnsembleMembers().forEach(ensembleMember ->
        {
            for(int i = 0, size = timeSeriesGroup.size(); i < size; i++)
            {
                TimeSeriesGroup timeSeriesSet = timeSeriesGroup.get(i);
                updateHeader(
                    timeSeriesSet, blob.getModuleInstanceId(), ensembleMember,
                    blob.getExternalForecastingStartTime(), blob.getCreationTime());

                // A set rejected for all times is skipped. The remaining sets of the current
                // ensemble member are still put.
                if(timeSeriesContentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected())
                    continue;

                putBlob(blob, timeSeriesSet, ensembleMember, segmentsStorage);
            }
        });
    }

    /**
     * Handles three cases. When the column has no bytes, nothing is put. When the column has at
     * most 8 bytes, a single constant value is put. Otherwise the full time series array is
     * decoded and put one time step at a time.
     */
    private void putBlob(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup, EnsembleMember ensembleMember,
        TimeSeriesBlobsSegmentsStorage segmentsStorage) throws Exception
    {
        int column = blob.getIndex(timeSeriesGroup, ensembleMember);
        byte[] bytes = blob.getBytes(column);
        if(bytes == null)
            return;
        else if(bytes.length <= 8)
        {
            // The shared empty array, tested by identity, stands for a value at the blob's start
            // time. Otherwise the first 8 bytes are read as a long time; an 8-byte array holding
            // 1000 therefore puts the max value and constant flag at time 1000.
            long time = (bytes == Clasz.bytes.emptyArray() ? blob.getPeriod().getStartTime() : BinaryUtils.getLong(bytes, 0));
            timeSeriesContentHandler.setTime(time);
            timeSeriesContentHandler.setValue(blob.getMaxValue(column));
            timeSeriesContentHandler.setFlag(blob.getConstantFlag(column));
            timeSeriesContentHandler.applyCurrentFields();
            return;
        }

        // Scalar and sample sets carry plain values with min and max, while grid sets carry
        // coverages. The overruling geometry is passed only for grids.
        boolean correlatedFlagSource = timeSeriesGroup.isScalarOrSample();
        TimeSeriesArray timeSeriesArray = blob.toTimeSeriesArray(
            timeSeriesGroup,
            ensembleMember,
            TimeStepUtils.decode(timeSeriesGroup.getEncodedTimeStep()),
            correlatedFlagSource ? null : timeSeriesContentHandler.getOverrulingGeometry(),
            null, segmentsStorage, bytes, recyclable,
            Period.ANY_TIME, TaskRunDescriptor.NONE);
        if(timeSeriesArray == null)
            return;
        // Kept only after a non-null result, so that a later call can reuse it.
        recyclable = timeSeriesArray;

        assert(blob.getPeriod().contains(timeSeriesArray.getStartTime(), timeSeriesArray.getEndTime()));

        // Each series receives its own fresh list of flag source columns, so columns from the
        // previous series do not carry over.
        timeSeriesContentHandler.setEstimatedPeriod(blob.getPeriod());
        FlagSourceColumns flagSourceColumns = regionConfig.getFlagSourceColumns();
        // The map holds as many entries as the smaller of the array's flag source column count and
        // the configured count. For example, with 3 columns in the array and 2 configured, only 2
        // are mapped. Entry j holds the handler's index for configured column j.
        int[] flagSourceColumnsMap = new int[Math.min(
            timeSeriesArray.getFlagSourceColumnCount(), flagSourceColumns.size())];
        timeSeriesContentHandler.clearFlagSourceColumns();
        for(int i = 0; i < flagSourceColumnsMap.length; i++)
            flagSourceColumnsMap[i] = timeSeriesContentHandler.
                addFlagSourceColumn(flagSourceColumns.get(i).getId());

        for(int i = 0, size = timeSeriesArray.size(); i < size; i++)
        {
            long time = timeSeriesArray.getTime(i);
            // The blob may extend past the requested period, so time steps outside it are skipped
            // one at a time.
            if(!period.contains(time))
                continue;

            timeSeriesContentHandler.setTimeAndRange(time,
                timeSeriesArray.getStartTime(i), timeSeriesArray.getEndTime(i));
            // Skipped before any field is set, so a rejected time step sends nothing to the
            // handler.
            if(timeSeriesContentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected())
                continue;

            timeSeriesContentHandler.setFlag(Flag.get(timeSeriesArray.getFlag(i)));
            timeSeriesContentHandler.setFlagSource(getFlagSourceId(timeSeriesArray.getFlagSource(i)));
            for(int j = 0; j < flagSourceColumnsMap.length; j++)
            {
                // A flag source of 0 means the column has no value at this step, and nothing is
                // set for that column.
                byte flagSource = timeSeriesArray.getColumnFlagSource(i, (byte)j);
                if(flagSource == 0)
                    continue;
                // An id that is not configured as a custom flag source is passed on as null.
                CustomFlagSource customFlagSource = regionConfig.getCustomFlagSources().get(flagSource);
                timeSeriesContentHandler.setColumnFlagSource(flagSourceColumnsMap[j],
                    customFlagSource == null ? null : customFlagSource.getId());
            }
            timeSeriesContentHandler.setValueSource(ValueSource.get(timeSeriesArray.getValueSource(i)));
            timeSeriesContentHandler.setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag.get(timeSeriesArray.getOutOfDetectionRangeFlag(i)));
            timeSeriesContentHandler.setState(State.get(timeSeriesArray.getState(i)));
            timeSeriesContentHandler.setComment(timeSeriesArray.getComment(i));
            timeSeriesContentHandler.setProperties(timeSeriesArray.getProperties(i));
            if(correlatedFlagSource)
                timeSeriesContentHandler.setValueAndRange(timeSeriesArray.getValue(i),
                    timeSeriesArray.getMinFloatValue(i), timeSeriesArray.getMaxFloatValue(i));
            else
            {
                Coverage coverage = timeSeriesArray.getCoverage(i);
                // A time step without a coverage passes null coverage values to the handler.
                if(coverage == null)
                    timeSeriesContentHandler.setCoverageValues(null);
                else
                {
                    //noinspection ConstantConditions
                    timeSeriesContentHandler.setValueResolution(coverage.getValueResolution());
                    int length = coverage.getGeometry().size();
                    if(coverageBuffer.length != length)
                        coverageBuffer = new float[length];
                    // The same buffer is refilled for each time step, so the handler receives the
                    // values for the current step only until the next read.
                    coverage.read(coverageBuffer);
                    timeSeriesContentHandler.setGeometry(coverage.getGeometry());
                    timeSeriesContentHandler.setCoverageValues(coverageBuffer);
                }
            }
            // Commits every field set above as one time step of the current header.
            timeSeriesContentHandler.applyCurrentFields();
        }
    }

    /**
     * Requires a singular set, that is one parameter, location and qualifier set. Fills the shared
     * header from the set and the blob fields. Resets the handler's value or coverage depending on
     * whether the set is a grid, and then announces the header to the handler.
     */
    private void updateHeader(TimeSeriesGroup timeSeriesGroup, String moduleInstanceId, EnsembleMember ensembleMember,
        long externalForecastTime, long creationTime)
    {
        assert timeSeriesGroup.isSingular();

        header.setParameterId(timeSeriesGroup.getParameterId());
        header.setQualifierIds(QualifierSetId.getQualifierIds(timeSeriesGroup.getQualifierSetId()));
        header.setLocationId(timeSeriesGroup.getLocationId());
        header.setModuleInstanceId(moduleInstanceId);
        header.setEnsembleId(ensembleMember.getEnsembleId());
        header.setEnsembleMemberId(ensembleMember.getId());
        header.setForecastTime(externalForecastTime);
        header.setTimeStep(TimeStepUtils.decode(timeSeriesGroup.getEncodedTimeStep()));
        header.setCreationTime(creationTime);
        // Grid sets receive a one-element coverage and scalar sets receive a value of 0.
        if(timeSeriesGroup.getValueType() == TimeSeriesValueType.GRID)
            timeSeriesContentHandler.setCoverageValues(new float[1]);
        else
            timeSeriesContentHandler.setValue(0.0F);
        timeSeriesContentHandler.setCoverageValues(
            timeSeriesGroup.getValueType() == TimeSeriesValueType.GRID ? new float[1] : null);
        timeSeriesContentHandler.setNewTimeSeriesHeader(header);
    }

    /**
     * Decodes the current row. It returns null for rows that are skipped on purpose: modifier
     * rows, temporary rows and rows that no header wants. It throws for invalid content, so that
     * parse counts the row as corrupt. The cheap checks run before the blob bytes are read and
     * decompressed.
     */
    private TimeSeriesBlob readBlob() throws Exception
    {
        String creatorTaskRunId = getRequiredString(creatorTaskRunIdColumn);
        // The creator task run id can carry a partition decoration, and the plain task run id,
        // partition and partition count are all derived from it.
        String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(creatorTaskRunId);
        short partition = TaskRunIdDecorationUtils.getPartition(creatorTaskRunId, taskRunId);
        short partitionCount = TaskRunIdDecorationUtils.getPartitionCount(creatorTaskRunId, taskRunId);

        int blobId = getBlobId();
        if(blobId == -1)
            return null;

        long creationTime = getRequiredTimeStampAsMillis(creationTimeColumn);
        int synchLevel = resultSet.getInt(synchLevelColumn);
        // A NULL expiry time is read as Long.MAX_VALUE, so the row never counts as expired.
        long expiryTime = getTimeStampAsMillis(expiryTimeColumn, Long.MAX_VALUE);

        if(TimeSeriesBlob.isTemporary(synchLevel, creationTime, expiryTime))
            return null;


        String moduleInstanceId = getRequiredString(moduleInstanceIdColumn);
        String parameterId = getRequiredString(parameterIdColumn);
        String qualifierSetId = qualifierSetIdColumn == -1 ? null : resultSet.getString(qualifierSetIdColumn);
        // An empty qualifier set id is treated the same as no qualifier set.
        if(qualifierSetId != null && qualifierSetId.isEmpty())
            qualifierSetId = null;
        String locationId = getRequiredString(locationIdColumn);
        String timeStepId = getRequiredString(encodedTimeStepColumn);
        String aggregationPeriod = encodedAggregationPeriodColumn == -1 ? null : resultSet.
            getString(encodedAggregationPeriodColumn);
        String repeatCycleId = encodedCycleColumn == -1 ? null : resultSet.getString(encodedCycleColumn);
        TimeSeriesValueType valueType = getValueType(taskRunId);
        // Only scalar, sample and grid value types can be decoded here, and any other type makes
        // the row corrupt.
        if(!(valueType.isScalarOrSample() || valueType == TimeSeriesValueType.GRID))
            throw new IOException(valueType + " is unsupported for fews database parser");

        TimeSeriesType timeSeriesType = getTimeSeriesType(taskRunId);
        String ensembleMemberId = getEnsembleMemberId();
        // getEnsembleMemberId maps NULL, "main" and "main$0" to "main$0", so all three end up as
        // null, which means the main ensemble.
        if(ensembleMemberId.equals("main$0"))
            ensembleMemberId = null;

        String sampleId = sampleIdColumn == -1 ? null : TextUtils.
            trimToNull(resultSet.getString(sampleIdColumn));
        // Set on the handler before isBlobWanted, so that the sample id is in place when the
        // handler judges the headers of this row.
        timeSeriesContentHandler.setSampleId(sampleId);

        Period period = getPeriod();
        assert(this.period.isAnyTimeCommon(period));
        long externalForecastTime = getExternalForecastTime(timeSeriesType);
        Ensemble ensemble = EnsembleMemberIdUtils.getEnsemble(ensembleMemberId);

        // The last argument is true when the ensemble is anything other than Ensemble.ONLY_MAIN.
        TimeSeriesGroup timeSeriesGroup = TimeSeriesSetGroupUtils.getTimeSeriesGroup(parameterId, qualifierSetId, locationId, timeStepId, aggregationPeriod, repeatCycleId, valueType, timeSeriesType, ensemble != Ensemble.ONLY_MAIN);
        if(!isBlobWanted(timeSeriesGroup, moduleInstanceId, ensemble, externalForecastTime, creationTime))
            return null;

        byte overallConstantFlag = getOverallConstantFlag(period, timeSeriesGroup, ensemble);
        float maxValue = (float) getDouble(maxValueColumn, Double.
            NaN);
        byte[] bytes = getBytes(blobColumn);
        // A blob of zero or one byte is treated as having no bytes, which gives a blob size of 0.
        if(bytes != null && bytes.length <= 1)
            bytes = null;

        int blobSize = bytes == null ? 0 : bytes.length;
        SystemActivityDescriptor activityDescriptor = new SystemActivityDescriptor(taskRunId, partitionCount, SystemActivityType.SO, false);
        final TimeSeriesBlob timeSeriesBlob = new TimeSeriesBlob(0L, activityDescriptor, TaskRunDescriptor.NONE, partition, blobId, 0, ModifierDescriptor.NONE,
            period, externalForecastTime, creationTime, expiryTime, -1L, timeSeriesGroup, moduleInstanceId, ensemble,
            overallConstantFlag, maxValue, blobSize, (byte) 0, (byte) 0);

        if(bytes != null)
        {
            byte[][] chunks;
            try(OptionalGZIPInputStream inputStream = new OptionalGZIPInputStream(new ByteArrayInputStream(bytes)))
            {
                // Reads the possibly compressed blob into 1024-byte chunks, and the blob size is
                // then reset to the total element count across those chunks.
                chunks = IOUtils.readChunks(inputStream, 1024);
            }
            timeSeriesBlob.setSize((int) ByteArrayUtils.countElements(chunks));

            // loadBytes is given a new local lock, which is held for the duration of the load.
            AutoLock autoLock = ObjectUtils.ignoreCloseable(new AutoLock());

            try(AutoLock ignored = autoLock.lock();
                ChunkedByteArrayInputStream inputStream = new ChunkedByteArrayInputStream(chunks))
            {
                timeSeriesBlob.loadBytes(inputStream, TimeSeriesQueries.ALL, -1, true, autoLock);
            }
        }
        return timeSeriesBlob;
    }

    /**
     * Only a table blob has a per-row constant flag: a singular set with a single ensemble member
     * and a period of zero duration. Every other blob gets 100, which this code uses as the marker
     * for no constant flag.
     */
    private byte getOverallConstantFlag(Period period, TimeSeriesGroup timeSeriesGroup, Ensemble ensemble)
        throws SQLException
    {
        boolean tableBlob = timeSeriesGroup.isSingular() && ensemble.size() == 1 && period.getDuration() == 0;
        if(!tableBlob)
            return 100;

        // A NULL flag becomes 100 and then fails the check below. A table blob therefore needs a
        // valid, non-NULL flag other than 100, or the row is counted as corrupt.
        byte constantFlag = (byte) resultSet.getInt(constantFlagColumn);
        if(resultSet.wasNull())
            constantFlag = 100;
        else if(!TimeSeriesArray.isValidFlag(constantFlag))
            throw new SQLException("Invalid flag " + constantFlag);

        if(constantFlag == 100)
            throw new SQLException(
                "Flag should be constant when there is only one value stored in a row");
        return constantFlag;
    }

    /**
     * Series types without an external forecast time get Long.MIN_VALUE. For the other types, the
     * column is required, and a NULL value throws.
     */
    private long getExternalForecastTime(TimeSeriesType timeSeriesType) throws SQLException
    {
        if(!timeSeriesType.hasExternalForecastTime())
            return Long.MIN_VALUE;

        long externalForecastingStartTime = getTimeStampAsMillis(externalForecastingStartTimeColumn,
            Long.MIN_VALUE);
        if(externalForecastingStartTime == Long.MIN_VALUE)
            throw new SQLException(
                "ExternalForecastingStartTime is required for external forecast blobs");
        return externalForecastingStartTime;
    }

    private Period getPeriod() throws SQLException
    {
        long beginTime = getRequiredTimeStampAsMillis(beginTimeColumn);
        long endTime = getRequiredTimeStampAsMillis(endTimeColumn);
        // Begin and end may be equal, which is the zero-duration period that
        // getOverallConstantFlag treats as a table blob.
        if(beginTime > endTime)
            throw new SQLException("Begin time > end time " + new Date(beginTime) + " > " +
                new Date(endTime));

        return new Period(beginTime, endTime);
    }

    /**
     * Normalizes every spelling of the main member, namely NULL, "main" and "main$0", to "main$0",
     * and returns all other ids unchanged.
     */
    private String getEnsembleMemberId() throws SQLException
    {
        String ensembleMemberId = resultSet.getString(ensembleMemberIdColumn);
        return ensembleMemberId == null || ensembleMemberId.equals("main$0") ||
            ensembleMemberId.equals("main") ? "main$0" : ensembleMemberId;
    }

    /**
     * An id with no matching TimeSeriesType throws. The task run id is included in the message so
     * that the row can be found.
     */
    private TimeSeriesType getTimeSeriesType(String taskRunId) throws SQLException
    {
        int timeSeriesTypeId = getRequiredInt(timeSeriesTypeColumn);
        TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(timeSeriesTypeId);
        if(timeSeriesType == null)
            throw new SQLException("Unknown timeSeriesType :" + timeSeriesTypeId + ":" + taskRunId);
        return timeSeriesType;
    }

    private TimeSeriesValueType getValueType(String taskRunId) throws SQLException
    {
        int valueTypeId = getRequiredInt(valueTypeColumn);
        TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(valueTypeId);
        if(valueType == null)
            throw new SQLException("Unknown value type :" + valueTypeId + ":" + taskRunId);
        return valueType;
    }

    /**
     * Blob ids starting with MOD_ return -1, which makes readBlob skip the row. Any other value
     * that is not an integer throws, so the row counts as corrupt.
     */
    private int getBlobId() throws SQLException
    {
        String requiredString = getRequiredString(blobIdColumn);
        if(requiredString.startsWith("MOD_"))
            return -1;

        try { return Integer.parseInt(requiredString); }
        catch(NumberFormatException e)
        {
            throw new SQLException("Blob id should be an integer " + requiredString, e);
        }
    }

    /**
     * For an Oracle connection the column is read as a Blob and streamed for its full length,
     * which is cast to int. Every other driver uses getBytes directly. A NULL column returns null
     * on both paths.
     */
    private byte[] getBytes(int columnIndex) throws SQLException, IOException
    {
        if(!oracleDriver)
            return resultSet.getBytes(columnIndex);

        Blob blob = resultSet.getBlob(columnIndex);
        if(blob == null)
            return null;

        try(InputStream inputStream = blob.getBinaryStream())
        {
            return IOUtils.readBytes(inputStream, (int) blob.length());
        }
    }

    /**
     * Uses wasNull because getDouble returns 0 for SQL NULL, so that a NULL value gives the
     * default, for example NaN for maxValue.
     */
    private double getDouble(int columnIndex, double defaultValue) throws SQLException
    {
        double result = resultSet.getDouble(columnIndex);
        return resultSet.wasNull() ? defaultValue : result;
    }

    /**
     * Reads the timestamp in the GMT calendar, and a NULL value returns the given default.
     */
    private long getTimeStampAsMillis(int columnIndex, long defaultValue) throws SQLException
    {
        Timestamp timestamp = resultSet.getTimestamp(columnIndex, calendar);
        return timestamp == null ? defaultValue : timestamp.getTime();
    }

    /**
     * The required variants below throw a SQLException that names the column when the value is
     * NULL, so the row is counted as corrupt.
     */
    private long getRequiredTimeStampAsMillis(int columnIndex) throws SQLException
    {
        Timestamp timestamp = resultSet.getTimestamp(columnIndex, calendar);
        if(timestamp != null)
            return timestamp.getTime();
        throw new SQLException("Value of required column " +
            resultSet.getMetaData().getColumnName(columnIndex) + " is NULL; SQL script should be fixed");
    }

    private String getRequiredString(int columnIndex) throws SQLException
    {
        String result = resultSet.getString(columnIndex);
        if(result != null)
            return result;
        throw new SQLException("Value of required column " +
            resultSet.getMetaData().getColumnName(columnIndex) + " is NULL; SQL script should be fixed");
    }

    private int getRequiredInt(int columnIndex) throws SQLException
    {
        // Uses wasNull because getInt returns 0 for SQL NULL.
        int result = resultSet.getInt(columnIndex);
        if(!resultSet.wasNull())
            return result;
        throw new SQLException("Value of required column " +
            resultSet.getMetaData().getColumnName(columnIndex) + " is NULL; SQL script should be fixed");
    }

    /**
     * Resolves a flag source byte to an id. 0 gives null. A built-in FlagSource is tried first,
     * then the custom flag sources of the region config, and an unknown byte gives null.
     */
    private String getFlagSourceId(byte flagSource)
    {
        if(flagSource == 0)
            return null;

        FlagSource fwsFlagSource = FlagSource.get(flagSource);
        if(fwsFlagSource != null)
            return fwsFlagSource.getId();

        if(regionConfig == null)
            return null;

        CustomFlagSource customFlagSource = regionConfig.getCustomFlagSources().get(flagSource);
        return customFlagSource == null ? null : customFlagSource.getId();
    }

    public void setRegionConfig(RegionConfig regionConfig)
    {
        this.regionConfig = regionConfig;
    }

    public void setModuleInstanceIds(String[] moduleInstanceIds)
    {
        this.moduleInstanceIds = Clasz.strings.copyOfArray(moduleInstanceIds);
    }
}
