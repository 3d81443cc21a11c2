/*
 * Reads time-series blobs from a TimeSeries table over JDBC and replays their values into a
 * TimeSeriesContentHandler. parse(Connection, handler) looks up the column indexes, runs a query
 * limited to the configured period, and walks the rows. For each row, readBlob builds a
 * TimeSeriesBlob, or returns null for a row to skip; isBlobWanted and putBlob then push a shared
 * header and each time step to the handler. The handler, result set, header, calendar and buffers
 * are instance fields, so an instance serves one parse at a time. setPeriod must be called before
 * parse, while setRegionConfig is optional and only names custom flag sources; a row whose reading
 * throws is counted as corrupt and skipped.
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
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.AutoLock;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.OptionalGZIPInputStream;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.io.DatabaseParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeStepUtils;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The period and region config arrive through the PeriodConsumer and RegionConfigConsumer setters,
 * and parse is the DatabaseParser entry point.
 */
public class FewsDatabaseTimeSeriesParser implements DatabaseParser<TimeSeriesContentHandler>, PeriodConsumer, RegionConfigConsumer
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Array returned by the previous toTimeSeriesArray call, passed back into the next call so
     * that it can be reused.
     */
    private TimeSeriesArray recyclable = null;

    /**
     * Every timestamp is bound and read through this GMT calendar, both in the query parameters
     * and in the row getters.
     */
    private Calendar calendar = new GregorianCalendar(TimeZoneUtils.GMT);
    private TimeSeriesContentHandler timeSeriesContentHandler = null;
    private Connection connection = null;
    private Period period = null;
    /**
     * Set per parse from the connection class name; it selects how getBytes reads the blob column.
     */
    private boolean oracleDriver = false;

    // Database columns
    private int creatorTaskRunIdColumn = -1;
    /**
     * Each index is found once per parse with findColumn. Optional columns stay at -1 when absent,
     * and readBlob then treats their value as null.
     */
    private int blobIdColumn = -1;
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

    private int rowsParsed = 0;
    private int corruptRows = 0;
    private ResultSet resultSet = null;
    /**
     * Grown or shrunk to the geometry size of the current coverage and overwritten at each time
     * step, so the handler is given the same array every time.
     */
    private float[] coverageBuffer = Clasz.floats.emptyArray();
    /**
     * One header object is reused for every series; updateHeader overwrites all its fields before
     * each handoff to the handler.
     */
    private DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
    private RegionConfig regionConfig = null;


    public void setPeriod(final Period period)
    {
        this.period = period;
    }

    /**
     * Required columns that are missing make findColumn throw out of this method before any row is
     * read. Only qualifierSetId, aggregationPeriod, repeatCycleId and sampleId are optional.
     */
    @SuppressWarnings("AssignmentToMethodParameter")
    public void parse(final Connection connection, final TimeSeriesContentHandler timeSeriesContentHandler) throws Exception
    {
        this.timeSeriesContentHandler = timeSeriesContentHandler;
        this.connection = connection;
        // The Oracle case is detected from the driver's connection class name, not from database
        // metadata.
        oracleDriver = connection.getClass().getName().contains("Oracle");
        // Counters are reset so that the log lines in the finally block report this call only.
        rowsParsed = 0;
        corruptRows = 0;
        try (PreparedStatement statement = createPreparedStatement();
             ResultSet set = statement.executeQuery())
        {
            // Exposed as a field so the row-level helpers can read the current row without passing
            // the set around.
            resultSet = set;
            try
            {
                creatorTaskRunIdColumn = set.findColumn("creatorTaskRunId");
                blobIdColumn = set.findColumn("blobId");
                moduleInstanceIdColumn = set.findColumn("moduleInstanceId");
                parameterIdColumn = set.findColumn("parameterId");
                try
                {
                    qualifierSetIdColumn = set.findColumn("qualifierSetId");
                }
                catch (SQLException e)
                {
                    qualifierSetIdColumn = -1;
                }
                locationIdColumn = set.findColumn("locationId");

                beginTimeColumn = set.findColumn("beginTime");
                endTimeColumn = set.findColumn("endTime");

                timeSeriesTypeColumn = set.findColumn("timeSeriesType");
                ensembleMemberIdColumn = set.findColumn("ensembleMemberId");

                blobColumn = set.findColumn("blob");
                creationTimeColumn = set.findColumn("creationTime");
                synchLevelColumn = set.findColumn("synchLevel");
                expiryTimeColumn = set.findColumn("expiryTime");

                valueTypeColumn = set.findColumn("valueType");
                encodedTimeStepColumn = set.findColumn("timeStepId");
                try
                {
                    encodedAggregationPeriodColumn = set.findColumn("aggregationPeriod");
                }
                catch (SQLException ignore)
                {
                    encodedAggregationPeriodColumn = -1;
                }

                try
                {
                    encodedCycleColumn = set.findColumn("repeatCycleId");
                }
                catch (SQLException ignore)
                {
                    encodedCycleColumn = -1;
                }

                try
                {
                    sampleIdColumn = set.findColumn("sampleId");
                }
                catch (SQLException ignore)
                {
                    sampleIdColumn = -1;
                }
                externalForecastingStartTimeColumn = set.findColumn("externalForecastingStartTime");

                constantFlagColumn = set.findColumn("constantFlag");
                maxValueColumn = set.findColumn("maxValue");
                parse();
            }
            finally
            {
                // Clearing the result set and handler in finally keeps a failed parse from leaving
                // them reachable for the next call.
                resultSet = null;
                if (log.isInfoEnabled()) log.info(rowsParsed + " rows parsed from external FEWS database");
                if (log.isInfoEnabled()) log.info(corruptRows + " corrupt rows skipped from external FEWS database");
                this.timeSeriesContentHandler = null;
            }
        }
    }

    /**
     * Precondition: period must be set. A null period fails the ANY_TIME test and then throws at
     * getStartTime.
     */
    private PreparedStatement createPreparedStatement() throws SQLException
    {
        // Reference comparison with the ANY_TIME constant: only that exact object skips the time
        // filter, while any other Period instance gets the bounded query.
        if (period == Period.ANY_TIME)
        {
            // Both queries keep only rows with timeSeriesType up to 1 and order them by
            // creationTime and then blobId, so the handler sees blobs in creation order.
            return connection.prepareStatement("SELECT TimeSeries.* FROM TimeSeries WHERE timeSeriesType <= 1 ORDER BY creationTime, blobId");
        }

        @SuppressWarnings ("JDBCPrepareStatementWithNonConstantString")
        final PreparedStatement statement = connection.prepareStatement("SELECT TimeSeries.* FROM TimeSeries WHERE beginTime <= ? AND ? <= endTime AND timeSeriesType <= 1 ORDER BY creationTime, blobId");
        final Timestamp startTimestamp = new Timestamp(period.getStartTime());
        // The overlap test binds the period end to the first parameter and the period start to the
        // second. For a query period of 10:00 to 12:00, a row from 11:00 to 14:00 passes (11:00 <=
        // 12:00 and 10:00 <= 14:00), while a row ending at 09:00 fails.
        statement.setTimestamp(1, new Timestamp(period.getEndTime()), calendar);
        statement.setTimestamp(2, startTimestamp, calendar);
        return statement;
    }

    /**
     * Exceptions from a single row are caught so the loop carries on; a SQLException thrown by
     * next() itself still ends the parse.
     */
    private void parse() throws SQLException
    {
        while (resultSet.next())
        {
            try
            {
                final TimeSeriesBlob blob = readBlob();
                // Skipped rows (modifier ids, temporary blobs, unwanted series) count neither as
                // parsed nor as corrupt.
                if (blob == null) continue;
                assert blob.getPeriod().isAnyTimeCommon(period);
                putBlob(blob);
                rowsParsed++;
            }
            catch (Exception e)
            {
                // Only the first corrupt row is logged at error level with its stack trace; later
                // ones go to debug so a badly damaged table does not flood the log.
                if (corruptRows == 0)
                    log.error("Blob could not be read " + getPrimaryKeyText() + "\n" + ExceptionUtils.getMessage(e), e);
                else if (log.isDebugEnabled())
                    log.debug("Blob could not be read " + getPrimaryKeyText() + "\n" + ExceptionUtils.getMessage(e), e);
                corruptRows++;
            }
        }
    }

    private String getPrimaryKeyText()
    {
        try
        {
            // Uses the raw creatorTaskRunId column text, including any partition decoration,
            // together with the blob id.
            return resultSet.getString(creatorTaskRunIdColumn) + " " + resultSet.getString(blobIdColumn);
        }
        catch (Exception ignore)
        {
            // Broad catch so that building the log text can never replace the original row
            // exception.
            return "unknown id";
        }
    }

    /**
     * Returns true as soon as any combination of ensemble member and series in the group has a
     * header the handler does not reject for all times. Members form the outer loop and series the
     * inner one. The header left in the handler is the last one tried.
     */
    private boolean isBlobWanted(final TimeSeriesGroup group, final Ensemble ensemble, final long forecastTime, final long creationTime)
    {
        for (int s = 0, sSize = ensemble.size(); s < sSize; s++)
        {
            final EnsembleMember ensembleMember = ensemble.get(s);
            for (int i = 0, iSize = group.size(); i < iSize; i++)
            {
                updateHeader(group.get(i), ensembleMember, forecastTime, creationTime);
                // updateHeader has already handed the header over; this second call sets it again
                // with setTimeSeriesHeader before the rejection test.
                timeSeriesContentHandler.setTimeSeriesHeader(header);
                if (timeSeriesContentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) continue;
                return true;
            }
        }
        return false;
    }

    /**
     * Visits every member and series combination in the same order as isBlobWanted, but keeps
     * going after the first match. Each combination that the handler accepts is written out
     * separately.
     */
    private void putBlob(final TimeSeriesBlob blob) throws Exception
    {
        final TimeSeriesGroup timeSeriesGroup = blob.getTimeSeriesGroup();
        final Ensemble ensembleMembers = blob.getEnsembleMembers();
        for (int m = 0, mSize = ensembleMembers.size(); m < mSize; m++)
        {
            final EnsembleMember member = ensembleMembers.get(m);
            for (int s = 0, sSize = timeSeriesGroup.size(); s < sSize; s++)
            {
                final TimeSeriesGroup group = timeSeriesGroup.get(s);
                updateHeader(group, member, blob.getExternalForecastingStartTime(), blob.getCreationTime());
                if (timeSeriesContentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) continue;
                putBlob(blob, group, member);
            }
        }
    }

    /**
     * Writes one series of the blob to the handler, whose current header was set just before by
     * updateHeader. A null byte slice for this index means nothing is stored, and the method
     * returns.
     */
    private void putBlob(final TimeSeriesBlob blob, final TimeSeriesGroup group, final EnsembleMember member) throws Exception
    {
        final int index = blob.getIndex(group, member);
        final byte[] bytes = blob.getBytes(index);
        if (bytes == null) return;
        // A slice of at most 8 bytes carries no series, only an optional time. Value and flag come
        // from the blob's per-index max value and constant flag, and one applyCurrentFields call
        // is made.
        if (bytes.length <= 8) // no series stored, at most a single time
        {
            // Reference test against the shared empty array: that instance means no time is
            // stored, so the blob period start is used; otherwise the time is read as a long from
            // the first bytes.
            final long time = bytes == Clasz.bytes.emptyArray() ? blob.getPeriod().getStartTime() : BinaryUtils.getLong(bytes, 0);
            timeSeriesContentHandler.setTime(time);
            timeSeriesContentHandler.setValue(blob.getMaxValue(index));
            timeSeriesContentHandler.setFlag(blob.getConstantFlag(index));
            timeSeriesContentHandler.applyCurrentFields();
            return;
        }
        final boolean scalarOrSample = group.isScalarOrSample();
        // The overruling geometry is asked for only for non-scalar groups. The blob is decoded
        // over ANY_TIME, so the period filter is applied per time step in the loop below instead.
        final TimeSeriesArray series = blob.toTimeSeriesArray(
                group,
                member,
                TimeStepUtils.decode(group.getEncodedTimeStep()),
                scalarOrSample ? null : timeSeriesContentHandler.getOverrulingGeometry(),
                null,
                bytes,
                recyclable,
                Period.ANY_TIME,
                TaskRunDescriptor.NONE);

        if (series == null) return;
        // Kept for reuse by the next call, so any array previously handed out may be overwritten
        // later.
        recyclable = series;

        assert blob.getPeriod().contains(series.getStartTime(), series.getEndTime());
        timeSeriesContentHandler.setEstimatedPeriod(blob.getPeriod());

        // Each time step outside the configured period, or rejected by the handler for the current
        // header, is skipped before any field is set.
        for (int i = 0, size = series.size(); i < size; i++)
        {
            final long time = series.getTime(i);
            if (!period.contains(time)) continue;
            timeSeriesContentHandler.setTime(time);
            if (timeSeriesContentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) continue;
            timeSeriesContentHandler.setFlag(Flag.get(series.getFlag(i)));
            // The flag source byte is turned into an id by getFlagSourceId, which may give null.
            timeSeriesContentHandler.setFlagSource(getFlagSourceId(series.getFlagSource(i)));
            timeSeriesContentHandler.setValueSource(ValueSource.get(series.getValueSource(i)));
            timeSeriesContentHandler.setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag.get(series.getOutOfDetectionRangeFlag(i)));
            timeSeriesContentHandler.setComment(series.getComment(i));
            if (scalarOrSample)
            {
                timeSeriesContentHandler.setValue(series.getValue(i));
            }
            else
            {
                final Coverage coverage = series.getCoverage(i);
                // A time step without coverage still produces a row, with null coverage values.
                if (coverage == null)
                {
                    timeSeriesContentHandler.setCoverageValues(null);
                }
                else
                {
                    timeSeriesContentHandler.setValueResolution(coverage.getValueResolution());
                    final int geometrySize = coverage.getGeometry().size();
                    // The buffer is reallocated only when the geometry size changes, so a run of
                    // grids of the same size reuses one array.
                    if (coverageBuffer.length != geometrySize) coverageBuffer = new float[geometrySize];

                    coverage.read(coverageBuffer);
                    timeSeriesContentHandler.setGeometry(coverage.getGeometry());
                    timeSeriesContentHandler.setCoverageValues(coverageBuffer);
                }
            }

            timeSeriesContentHandler.applyCurrentFields();
        }
    }

    /**
     * Fills the shared header from one singular group and member and hands it to the handler.
     * Long.MIN_VALUE is the no-forecast-time marker from getExternalForecastTime: in that case
     * setTimeSeriesHeader is used, otherwise setNewTimeSeriesHeader.
     */
    private void updateHeader(final TimeSeriesGroup group, final EnsembleMember member, final long forecastTime, final long creationTime)
    {
        assert group.isSingular();
        header.setParameterId(group.getParameterId());
        header.setQualifierIds(QualifierSetId.getQualifierIds(group.getQualifierSetId()));
        header.setLocationId(group.getLocationId());
        header.setEnsembleId(member.getEnsembleId());
        header.setEnsembleMemberId(member.getId());
        header.setForecastTime(forecastTime);
        header.setTimeStep(TimeStepUtils.decode(group.getEncodedTimeStep()));
        header.setCreationTime(creationTime);
        if (forecastTime == Long.MIN_VALUE) timeSeriesContentHandler.setTimeSeriesHeader(header);
        else timeSeriesContentHandler.setNewTimeSeriesHeader(header);
    }

    /**
     * Returns null for rows to skip and throws for rows that cannot be read. The steps run in
     * order: ids, skip checks, selectors, descriptors, building the group, handler filtering, and
     * only then reading the blob column, so no bytes are fetched for skipped or unwanted rows.
     */
    private TimeSeriesBlob readBlob() throws Exception
    {
        // Ids
        final String creator = getRequiredString(creatorTaskRunIdColumn);
        final String taskRunId = TaskRunIdDecorationUtils.getTaskRunId(creator);
        // Partition and partition count are decoded from the raw creator string, relative to the
        // task run id taken from it.
        final int partition = TaskRunIdDecorationUtils.getPartition(creator, taskRunId);
        final int partitionCount = TaskRunIdDecorationUtils.getPartitionCount(creator, taskRunId);
        final int blobId = getBlobId();
        // getBlobId returns -1 for ids starting with MOD_, and such rows are dropped here.
        if (blobId == -1) return null;

        // Properties
        final long creationTime = getRequiredTimeStampAsMillis(creationTimeColumn);
        final int synchLevel = resultSet.getInt(synchLevelColumn);
        final long expiryTime = getTimeStampAsMillis(expiryTimeColumn, Long.MAX_VALUE);
        // Temporary blobs are judged from the sync level, creation time and expiry time; a NULL
        // expiry counts as Long.MAX_VALUE.
        if (TimeSeriesBlob.isTemporary(synchLevel, creationTime, expiryTime)) return null; // ignore temporary blobs
        final String moduleInstanceId = getRequiredString(moduleInstanceIdColumn);

        // Series selectors
        final String parameterId = getRequiredString(parameterIdColumn);
        final String qualifierSetId = qualifierSetIdColumn == -1 ? null : resultSet.getString(qualifierSetIdColumn);
        // An empty qualifierSetId string is treated the same as a NULL or missing column.
        final String qualifierSetId2 = qualifierSetId == null || qualifierSetId.isEmpty() ? null : qualifierSetId;
        final String locationId = getRequiredString(locationIdColumn);

        // Series descriptors
        final String encodedTimeStep = getRequiredString(encodedTimeStepColumn);
        final String encodedAggregationPeriod = encodedAggregationPeriodColumn == -1  ? null : resultSet.getString(encodedAggregationPeriodColumn);
        final String encodedRepeatCycleId = encodedCycleColumn == -1 ? null : resultSet.getString(encodedCycleColumn);
        final TimeSeriesValueType valueType = getValueType(taskRunId);
        // Any value type that is neither scalar nor sample throws, so the row is logged and
        // counted as corrupt.
        if (!valueType.isScalarOrSample())
            throw new IOException(valueType + " is unsupported for fews database parser");
        final TimeSeriesType timeSeriesType = getTimeSeriesType(taskRunId);
        final String ensembleMemberId0 = getEnsembleMemberId();
        // getEnsembleMemberId has already mapped NULL, "main" and "main$0" to "main$0", and that
        // value becomes null here before the ensemble lookup.
        final String ensembleMemberId = ensembleMemberId0.equals("main$0") ? null : ensembleMemberId0;
        final String sampleId =  sampleIdColumn == -1  ? null :  TextUtils.trimToNull(resultSet.getString(sampleIdColumn));
        // The sample id is set on the handler before any header for this row is tested or applied,
        // and a blank value is trimmed to null.
        timeSeriesContentHandler.setSampleId(sampleId);

        // The local period is the row's own begin and end; the field this.period is the query
        // window.
        final Period period = getPeriod();
        assert this.period.isAnyTimeCommon(period);

        final long externalForecastTime = getExternalForecastTime(timeSeriesType);

        final Ensemble ensemble = EnsembleMemberIdUtils.getEnsemble(ensembleMemberId);

        final TimeSeriesGroup timeSeriesGroup = TimeSeriesSetGroupUtils.getTimeSeriesGroup(
            parameterId, qualifierSetId2, locationId, encodedTimeStep, encodedAggregationPeriod, encodedRepeatCycleId,
            valueType, timeSeriesType, ensemble != Ensemble.ONLY_MAIN);

        // The handler filter runs before the blob column is read, so for a rejected row no bytes
        // are loaded.
        if (!isBlobWanted(timeSeriesGroup, ensemble, externalForecastTime, creationTime)) return null;

        final byte overallConstantFlag = getOverallConstantFlag(period, timeSeriesGroup, ensemble);
        // A NULL maxValue becomes NaN.
        final float maxValue = (float)getDouble(maxValueColumn, Double.NaN);
        byte[] bytes = getBytes(blobColumn);
        // A blob of 0 or 1 bytes is treated the same as NULL: the blob is created with length 0
        // and no bytes are loaded into it.
        if (bytes != null && bytes.length <= 1) bytes = null;
        final int blobLength = bytes == null ? 0 : bytes.length;

        final SystemActivityDescriptor creatorSystemActivityDescriptor = new SystemActivityDescriptor(taskRunId, partitionCount, SystemActivityType.SO, false);
        final TimeSeriesBlob blob = new TimeSeriesBlob(
                0L, creatorSystemActivityDescriptor, TaskRunDescriptor.NONE, partition, blobId, 0, ModifierDescriptor.NONE,
                period, externalForecastTime, creationTime,
                expiryTime, -1L, timeSeriesGroup, moduleInstanceId, ensemble, overallConstantFlag, maxValue, blobLength, (byte) 0, (byte) 0);

        if (bytes != null)
        {
            // A new lock is made for this blob and held for the whole loadBytes call, which also
            // receives the lock itself.
            final AutoLock lock = new AutoLock();
            try (AutoLock l = lock.lock())
            {
                // The bytes are read through OptionalGZIPInputStream, so both gzip-compressed and
                // plain blob contents are accepted.
                blob.loadBytes(new OptionalGZIPInputStream(new ByteArrayInputStream(bytes)), TimeSeriesQueries.ALL, -1, true, lock);
            }
        }
        return blob;
    }

    /**
     * A value is read from the constantFlag column only for a single series with one member and a
     * zero-length period, that is, begin equals end; otherwise 100 is returned without reading the
     * column. In the allowed case, a NULL column becomes 100 and then throws, so such a row must
     * carry a valid flag other than 100.
     */
    private byte getOverallConstantFlag(final Period period, final TimeSeriesGroup timeSeriesGroup, final Ensemble ensemble) throws SQLException
    {
        final boolean overallConstantFlagAllowed = timeSeriesGroup.isSingular() && ensemble.size() == 1 && period.getDuration() == 0;
        if (!overallConstantFlagAllowed) return 100;

        byte constantFlag = (byte) resultSet.getInt(constantFlagColumn);
        if (resultSet.wasNull())
        {
            constantFlag = 100;
        }
        else if (!TimeSeriesArray.isValidFlag(constantFlag))
        {
            throw new SQLException("Invalid flag " + constantFlag);
        }

        if (constantFlag == 100)
            throw new SQLException("Flag should be constant when there is only one value stored in a row");

        return constantFlag;
    }

    private long getExternalForecastTime(final TimeSeriesType type) throws SQLException
    {
        // Long.MIN_VALUE marks that the type has no external forecast time; updateHeader relies on
        // it.
        if (!type.hasExternalForecastTime()) return Long.MIN_VALUE;
        final long externalForecastTime = getTimeStampAsMillis(externalForecastingStartTimeColumn, Long.MIN_VALUE);
        // A NULL value in this column is accepted only for types that have no external forecast
        // time.
        if (externalForecastTime == Long.MIN_VALUE) throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
        return externalForecastTime;
    }

    private Period getPeriod() throws SQLException
    {
        final long beginTime = getRequiredTimeStampAsMillis(beginTimeColumn);
        final long endTime = getRequiredTimeStampAsMillis(endTimeColumn);
        // Begin equal to end is allowed and gives a zero-length period, the only case in which
        // getOverallConstantFlag reads the column.
        if (beginTime > endTime)
            throw new SQLException("Begin time > end time " + new Date(beginTime) + " > "  + new Date(endTime));
        return new Period(beginTime, endTime);
    }

    private String getEnsembleMemberId() throws SQLException
    {
        final String ensembleMemberId = resultSet.getString(ensembleMemberIdColumn);
        // Maps NULL, "main" and "main$0" to the single form "main$0"; any other id is returned
        // unchanged.
        return ensembleMemberId == null ||
                ensembleMemberId.equals("main$0") ||
                ensembleMemberId.equals("main")
                ? "main$0"
                : ensembleMemberId;
    }

    private TimeSeriesType getTimeSeriesType(final String taskRunId) throws SQLException
    {
        final int timeSeriesTypeValue = getRequiredInt(timeSeriesTypeColumn);
        final TimeSeriesType timeSeriesType = TimeSeriesType.getByIntId(timeSeriesTypeValue);
        if (timeSeriesType == null) throw new SQLException("Unknown timeSeriesType :" +  timeSeriesTypeValue + ":" + taskRunId);
        return timeSeriesType;
    }

    private TimeSeriesValueType getValueType(final String taskRunId) throws SQLException
    {
        final int valueTypeValue = getRequiredInt(valueTypeColumn);
        final TimeSeriesValueType valueType = TimeSeriesValueType.getByIntId(valueTypeValue);
        if (valueType == null) throw new SQLException("Unknown value type :" +  valueTypeValue + ":" + taskRunId);
        return valueType;
    }

    private int getBlobId() throws SQLException
    {
        final String blobIdText = getRequiredString(blobIdColumn);
        // Ids starting with MOD_ give -1 so that readBlob skips the row. Any other id that is not
        // an integer throws, so the row is counted as corrupt.
        if (blobIdText.startsWith("MOD_")) return -1;
        try
        {
            return Integer.parseInt(blobIdText);
        }
        catch (NumberFormatException e)
        {
            throw new SQLException("Blob id should be an integer " + blobIdText, e);
        }
    }

    @SuppressWarnings ("resource")
    private byte[] getBytes(final int linkIndex) throws SQLException, IOException
    {
        // Drivers other than Oracle return the bytes directly. For Oracle the Blob is read through
        // its binary stream, with the size taken from blob.length().
        if (!oracleDriver) return resultSet.getBytes(linkIndex);
        final Blob blob = resultSet.getBlob(linkIndex);
        if (blob == null) return null;
        try (InputStream is = blob.getBinaryStream())
        {
            return IOUtils.readBytes(is, (int) blob.length());
        }
    }

    private double getDouble(final int linkIndex, final double whenNull) throws SQLException
    {
        final double doubleValue = resultSet.getDouble(linkIndex);
        // wasNull must be checked right after the getDouble call, because getDouble returns 0 for
        // NULL.
        return resultSet.wasNull() ? whenNull : doubleValue;
    }

    private long getTimeStampAsMillis(final int linkIndex, final long whenNull) throws SQLException
    {
        final Timestamp timestamp = resultSet.getTimestamp(linkIndex, calendar);
        // Unlike the required variant, a NULL timestamp gives the caller's fallback instead of an
        // exception.
        return timestamp == null ? whenNull : timestamp.getTime();
    }

    private long getRequiredTimeStampAsMillis(final int columnIndex) throws SQLException
    {
        final Timestamp timestamp = resultSet.getTimestamp(columnIndex, calendar);
        if (timestamp != null) return timestamp.getTime();
        // The exception names the column from the result set metadata, so the corrupt-row log
        // shows which field was NULL.
        throw new SQLException("Value of required column " + resultSet.getMetaData().getColumnName(columnIndex) + " is NULL; SQL script should be fixed");
    }

    private String getRequiredString(final int columnIndex) throws SQLException
    {
        final String text = resultSet.getString(columnIndex);
        if (text != null) return text;
        throw new SQLException("Value of required column " + resultSet.getMetaData().getColumnName(columnIndex) + " is NULL; SQL script should be fixed");
    }

    private int getRequiredInt(final int columnIndex) throws SQLException
    {
        final int number = resultSet.getInt(columnIndex);
        // getInt returns 0 for NULL, so only wasNull tells a stored 0 apart from a missing value.
        if (!resultSet.wasNull()) return number;
        throw new SQLException("Value of required column " + resultSet.getMetaData().getColumnName(columnIndex) + " is NULL; SQL script should be fixed");
    }

    /**
     * Code 0 gives null. Other codes are looked up first among the standard flag sources and then,
     * if a region config was set, among its custom flag sources by the same byte; an unknown code
     * gives null.
     */
    private String getFlagSourceId(final byte flagSourceCode)
    {
        if (flagSourceCode == 0) return null;
        final FlagSource standardFlagSource = FlagSource.get(flagSourceCode);
        if (standardFlagSource != null) return standardFlagSource.getId();
        if (regionConfig == null) return null;
        final CustomFlagSource customFlagSource = regionConfig.getCustomFlagSources().get(flagSourceCode);
        if (customFlagSource != null) return customFlagSource.getId();
        // no flag source for this flag available in region config; ignore
        return null;
    }

    /**
     * Optional; without it, flag source codes that are not standard map to null.
     */
    public void setRegionConfig(final RegionConfig regionConfig)
    {
        this.regionConfig = regionConfig;
    }
}
