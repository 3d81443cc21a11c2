/*
 * Reads time series rows from a FEWS-style database table and pushes their times, values and flags
 * into a TimeSeriesContentHandler. The period given to setPeriod must be set before parse, because
 * both the SQL filter and the per-time filter read it. parse maps column names to indexes, then
 * for each row readBlob builds a TimeSeriesBlob and its TimeSeriesGroup and asks the handler
 * whether any header is wanted. putBlob then sets one header per singular group and feeds each
 * accepted time step. Connection, handler, result set and column indexes live in fields for the
 * duration of one parse call. Rows that fail are counted and logged, not rethrown.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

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

import nl.ixvodex.fews.system.data.config.region.ParameterQualifierSetLocationIdsCompressUtils;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMemberIdUtils;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FloatArrayUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.IntRange;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.coverage.Coverage;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.io.DatabaseParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.FlagSource;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;
import nl.ixvodex.util.timeseries.ValueSource;

import org.apache.log4j.Logger;

/**
 * Per-parse state (connection, handler, result set, column indexes, counters) is kept in fields,
 * so an instance can run only one parse at a time.
 */
public class FewsDatabaseTimeSeriesParser implements DatabaseParser<TimeSeriesContentHandler>, PeriodConsumer {
  /**
   * Member range 0..0, used for a row without an ensemble member id so that its group holds the
   * single member index 0.
   */
  private static IntRange MAIN_ENSEMBLE_MEMBER_RANGE = IntRange.create(0,0);
  private static final Logger log = Logger.getLogger(FewsDatabaseTimeSeriesParser.class);

  /**
   * GMT calendar passed to every setTimestamp and getTimestamp call, so database timestamps are
   * read and written as GMT rather than in the JVM default zone.
   */
  private Calendar calendar = new GregorianCalendar(DateUtils.GMT);
  private TimeSeriesContentHandler timeSeriesContentHandler = null;
  private Connection connection = null;
  private Period period = null;
  /**
   * Set per parse call; makes getBytes read the blob column through a java.sql.Blob stream instead
   * of getBytes.
   */
  private boolean oracleDriver = false;

  /**
   * Column indexes from findColumn; -1 marks an optional column (qualifierSetId,
   * aggregationPeriodId, repeatCycleId) that the result set lacks.
   */
  private int creatorTaskRunIdColumn = -1;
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
  private int timeStepIdColumn = -1;
  private int aggregationPeriodIdColumn = -1;
  private int cycleIdColumn = -1;
  private int externalForecastingStartTimeColumn = -1;
  private int constantFlagColumn = -1;
  private int maxValueColumn = -1;

  /**
   * Reset at the start of each parse and logged when it ends; rowsParsed counts only rows handed
   * to putBlob, not rows skipped by readBlob.
   */
  private int rowsParsed = 0;
  private int corruptRows = 0;
  private ResultSet resultSet = null;

  /**
   * Reused for every coverage; the handler gets the same array each time, and the next coverage
   * read overwrites it.
   */
  private float[] coverageBuffer = FloatArrayUtils.EMPTY_ARRAY;

  @Override
  public void setPeriod(Period period) {
    this.period = period;
  }

  @Override
  public void parse(Connection connection, TimeSeriesContentHandler timeSeriesContentHandler) throws Exception {
    this.timeSeriesContentHandler = timeSeriesContentHandler;
    this.connection = connection;
    // The driver is detected only by the connection's class name containing "Oracle".
    oracleDriver = connection.getClass().getName().contains("Oracle");
    rowsParsed = 0;
    corruptRows = 0;
    // The statement is closed in the outer finally and the result set in the inner one, so both
    // are released even when column lookup or parsing throws.
    final PreparedStatement statement = createPreparedStatement();
    try {
      resultSet = statement.executeQuery();
      try {
        // findColumn throws SQLException for a missing required column, which aborts parse before
        // any row is read; only the three optional columns are caught and set to -1.
        creatorTaskRunIdColumn = resultSet.findColumn("creatorTaskRunId");
        blobIdColumn = resultSet.findColumn("blobId");
        moduleInstanceIdColumn = resultSet.findColumn("moduleInstanceId");
        parameterIdColumn = resultSet.findColumn("parameterId");
        try {
          qualifierSetIdColumn = resultSet.findColumn("qualifierSetId");
        } catch (SQLException e) {
          // Database version is not qualifierset aware
          qualifierSetIdColumn = -1;
        }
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
        timeStepIdColumn = resultSet.findColumn("timeStepId");
        try {
          aggregationPeriodIdColumn = resultSet.findColumn("aggregationPeriodId");
        } catch (SQLException e) {
          // Database version is not aggregation period aware
          aggregationPeriodIdColumn = -1;
        }
        try {
          cycleIdColumn = resultSet.findColumn("repeatCycleId");
        } catch (SQLException e) {
          // A missing repeatCycleId column makes readBlob pass a null cycle id.
          cycleIdColumn = -1;
        }
        externalForecastingStartTimeColumn = resultSet.findColumn("externalForecastingStartTime");
        constantFlagColumn = resultSet.findColumn("constantFlag");
        maxValueColumn = resultSet.findColumn("maxValue");
        // Relies on every column index above being set first.
        parse();
      } finally {
        // Runs even when parsing fails; the handler reference is dropped so the parser does not
        // keep it between calls.
        resultSet.close();
        resultSet = null;
        log.info(rowsParsed + " rows parsed from external FEWS database");
        log.info(corruptRows + " corrupt rows skipped from external FEWS database");
        this.timeSeriesContentHandler = null;
      }
    } finally {
      statement.close();
    }
  }

  private PreparedStatement createPreparedStatement() throws SQLException {
    // For ANY_TIME the query has no time filter, no timeSeriesType restriction and no ordering.
    if (period == Period.ANY_TIME) return connection.prepareStatement("SELECT TimeSeries.* FROM TimeSeries");
    // A row is kept when its interval overlaps the period: beginTime <= period end and period
    // start <= endTime. For example, period [10,20] and row [20,30] overlap at 20. Only
    // timeSeriesType ids 0 and 1 pass, and rows come in creation order, then by blob id.
    final String sql =
        "SELECT TimeSeries.* FROM TimeSeries WHERE beginTime <= ? AND ? <= endTime AND timeSeriesType <= 1 ORDER BY creationTime, blobId";
    final PreparedStatement res = connection.prepareStatement(sql);
    final Timestamp startTimestamp = new Timestamp(period.getStartTime());
    final Timestamp endTimestamp = new Timestamp(period.getEndTime());
    // The first placeholder takes the period end and the second the period start, matching the
    // order of the comparisons in the SQL.
    res.setTimestamp(1, endTimestamp, calendar);
    res.setTimestamp(2, startTimestamp, calendar);
    return res;
  }

  /**
   * Any exception while reading or writing a row is caught per row: the first is logged as an
   * error with its stack trace, later ones only at debug level. An SQLException from next itself
   * still ends the parse.
   */
  private void parse() throws SQLException {
    while (resultSet.next()) {
      try {
        final TimeSeriesBlob blob = readBlob();
        // Null means the row is skipped: MOD_ blob id, temporary blob, or no header accepted by
        // the handler.
        if (blob == null) continue;
        assert blob.getPeriod().isAnyTimeCommon(period);
        putBlob(blob);
        rowsParsed++;
      } catch (Exception e) {
        if (corruptRows == 0)
          log.error("Blob could not be read " + getPrimaryKeyText() + '\n' + ExceptionUtils.getMessage(e), e);
        else if (log.isDebugEnabled()) log.debug("Blob could not be read " + getPrimaryKeyText() + '\n' + ExceptionUtils.getMessage(e), e);
        corruptRows++;
      }
    }
  }

  /**
   * Used only for log messages; when the key columns cannot be read it returns "unknown id"
   * instead of throwing over the original error.
   */
  private String getPrimaryKeyText() {
    try {
      return resultSet.getString(creatorTaskRunIdColumn) + ' ' + resultSet.getString(blobIdColumn);
    } catch (Exception e) {
      return "unknown id";
    }
  }

  /**
   * Stops at the first singular group whose header the handler does not reject for all times. The
   * handler is left holding the last header tried, which putBlob later replaces.
   */
  private boolean isBlobWanted(TimeSeriesGroup group, long externalForecastTime, long creationTime) {
    for (int i = 0, n = group.getSingularGroupsSize(); i < n; i++) {
      final TimeSeriesGroup singularGroup = group.get(i);
      final TimeSeriesHeader header = createHeader(singularGroup, externalForecastTime, creationTime);
      timeSeriesContentHandler.setTimeSeriesHeader(header);
      if (!timeSeriesContentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) return true;
    }
    return false;
  }

  /**
   * Sets each singular group's header again and writes only those the handler accepts, so one
   * packed row can feed several series.
   */
  private void putBlob(TimeSeriesBlob blob) throws IOException {
    final TimeSeriesGroup group = blob.getTimeSeriesGroup();
    for (int i = 0, n = group.getSingularGroupsSize(); i < n; i++) {
      final TimeSeriesGroup singularGroup = group.get(i);
      final TimeSeriesHeader header = createHeader(singularGroup, blob.getExternalForecastingStartTime(), blob.getCreationTime());
      timeSeriesContentHandler.setTimeSeriesHeader(header);
      if (!timeSeriesContentHandler.isCurrentTimeSeriesHeaderForAllTimesRejected()) putBlob(blob, singularGroup);
    }
  }

  /**
   * getIndex selects the sub-blob for this singular group; null bytes mean there is nothing to
   * write for it.
   */
  private void putBlob(TimeSeriesBlob blob, TimeSeriesGroup timeSeriesGroup) throws IOException {
    final int subBlobIndex = blob.getIndex(timeSeriesGroup);
    final byte[] bytes = blob.getBytes(subBlobIndex);
    if (bytes == null) return;
    // Identity check against the shared empty array, not a length check. A single value is written
    // at the blob's period start, using the stored max value and constant flag.
    if (bytes == ByteArrayUtils.EMPTY_ARRAY) { // Constant flag and/or completely missing
      timeSeriesContentHandler.setTime(blob.getPeriod().getStartTime());
      timeSeriesContentHandler.setValue(blob.getMaxValue(subBlobIndex));
      timeSeriesContentHandler.setFlag(blob.getConstantFlag(subBlobIndex));
      timeSeriesContentHandler.applyCurrentFields();
      return;
    }
    final boolean scalar = timeSeriesGroup.isScalarOrSample();
    final TimeStep timeStep = TimeStepUtils.getTimeStep(timeSeriesGroup.getTimeStepId());
    // An overruling geometry is only asked for with grid data; scalar and sample series pass null.
    final Geometry requiredGeometry = scalar ? null : timeSeriesContentHandler.getOverrulingGeometry();
    final TimeSeriesArray array = blob.toTimeSeriesArray(timeSeriesGroup, timeStep, requiredGeometry, null, bytes);
    if (array == null) return;
    assert blob.getPeriod().contains(array.getPeriod());
    // The handler gets the whole blob period as an estimate, although times outside this.period
    // are skipped below.
    timeSeriesContentHandler.setEstimatedPeriod(blob.getPeriod());
    for (int i = 0, n = array.size(); i < n; i++) {
      final long time = array.getTime(i);
      // Needed because the query only ensures overlap; a blob spanning [0,100] with period [40,60]
      // yields only times 40..60.
      if (this.period.contains(time)) {
        timeSeriesContentHandler.setTime(time);
        // Rejection per time is checked only after setTime, since it depends on the current time.
        if (!timeSeriesContentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) {
          timeSeriesContentHandler.setFlag(Flag.get(array.getFlag(i)));
          timeSeriesContentHandler.setFlagSource(FlagSource.get(array.getFlagSource(i)));
          timeSeriesContentHandler.setValueSource(ValueSource.get(array.getValueSource(i)));
          timeSeriesContentHandler.setOutOfDetectionRangeFlag(OutOfDetectionRangeFlag.get(array.getOutOfDetectionRangeFlag(i)));
          timeSeriesContentHandler.setComment(array.getComment(i));
          if (scalar) timeSeriesContentHandler.setValue(array.getValue(i));
          else {
            final Coverage coverage = array.getCoverage(i);
            // A missing coverage at this time is passed on as null values.
            if (coverage == null) timeSeriesContentHandler.setCoverageValues((float[]) null);
            else {
              timeSeriesContentHandler.setValueResolution(coverage.getValueResolution());
              final int size = coverage.getGeometry().size();
              // The buffer is reallocated only when the grid size changes, so a series on one grid
              // reuses one array.
              if (coverageBuffer.length != size) coverageBuffer = new float[size];
              coverage.read(coverageBuffer);
              timeSeriesContentHandler.setCoverageValues(coverageBuffer);
            }
          }
          // Commits the fields set since setTime as one entry for the current header.
          timeSeriesContentHandler.applyCurrentFields();
        }
      }
    }
  }

  /**
   * Qualifier set ids are split on '*', so "a*b" gives qualifiers a and b. A null ensemble id
   * becomes "main". The forecast and creation times are copied from the blob row.
   */
  private static TimeSeriesHeader createHeader(TimeSeriesGroup group, long externalForecastTime, long creationTime) {
    final DefaultTimeSeriesHeader res = new DefaultTimeSeriesHeader();
    res.setParameterId(group.getParameterId());
    if (group.getQualifierSetId() != null) res.setQualifierIds(TextUtils.split(group.getQualifierSetId(),'*'));
    res.setLocationId(group.getLocationId());
    res.setEnsembleId(group.getEnsembleId() == null ? "main" : group.getEnsembleId());
    res.setEnsembleMemberIndex(group.getEnsembleMemberIndex());
    res.setForecastTime(externalForecastTime);
    res.setTimeStep(TimeStepUtils.getTimeStep(group.getTimeStepId()));
    res.setCreationTime(creationTime);
    return res;
  }

  /**
   * Cheap checks come first: MOD_ ids and temporary blobs return before the remaining columns are
   * read. The handler is asked via isBlobWanted before the blob column is fetched, so rejected
   * rows never transfer their bytes. Null required columns throw SQLException, which parse counts
   * as a corrupt row.
   */
  private TimeSeriesBlob readBlob() throws SQLException, IOException {
    final String creatorSystemActivityId = getRequiredString(creatorTaskRunIdColumn);
    final int blobId = getBlobId();
    if (blobId == -1) return null;
    final long creationTime = getRequiredTimeStampAsMillis(creationTimeColumn);
    final int synchLevel = resultSet.getInt(synchLevelColumn);
    // A null expiry time means the blob never expires (Long.MAX_VALUE).
    final long expiryTime = getTimeStampAsMillis(expiryTimeColumn, Long.MAX_VALUE);
    if (TimeSeriesBlob.isTemporary(synchLevel, creationTime, expiryTime)) return null;
    final String moduleInstanceId = getRequiredString(moduleInstanceIdColumn);
    final String parameterId = getRequiredString(parameterIdColumn);
    final String qualifierSetId = qualifierSetIdColumn == -1 ? null : resultSet.getString(qualifierSetIdColumn);
    final String locationId = getRequiredString(locationIdColumn);
    final String timeStepId = getRequiredString(timeStepIdColumn);
    final String aggregationPeriodId = aggregationPeriodIdColumn == -1 ? null : resultSet.getString(aggregationPeriodIdColumn);
    final String cycleId = cycleIdColumn == -1 ? null : resultSet.getString(cycleIdColumn);
    final TimeSeriesValueType valueType = getValueType(creatorSystemActivityId);
    final TimeSeriesType timeSeriesType = getTimeSeriesType(creatorSystemActivityId);
    String ensembleMemberId = getEnsembleMemberId();
    // getEnsembleMemberId maps null, "main" and "main$0" to "main$0", and this maps it to null, so
    // the group uses the 0..0 range and a null ensemble id.
    if (ensembleMemberId.equals("main$0")) ensembleMemberId = null;
    final Period period = getPeriod();
    assert this.period.isAnyTimeCommon(period);
    final long externalForecastingStartTime = getExternalForecastTime(timeSeriesType);
    final TimeSeriesGroup timeSeriesGroup = getTimeSeriesGroup(moduleInstanceId, parameterId, qualifierSetId, locationId, timeStepId,
        aggregationPeriodId, cycleId, valueType, timeSeriesType, ensembleMemberId);
    if (!isBlobWanted(timeSeriesGroup, externalForecastingStartTime, creationTime)) {
      return null;
    }
    final byte overallConstantFlag = getOverallConstantFlag(period, timeSeriesGroup);
    // A null maxValue column becomes NaN.
    final float overallMaxValue = (float) getDouble(maxValueColumn, Double.NaN);
    byte[] bytes = getBytes(blobColumn);
    // A blob of zero or one byte counts as absent and gives an overall blob size of 0.
    if (bytes != null && bytes.length <= 1) bytes = null;
    final int overallBlobSize = bytes == null ? 0 : bytes.length;
    final SystemActivityDescriptor systemActivityDescriptor = new SystemActivityDescriptor(creatorSystemActivityId, SystemActivityType.SO);
    final String sampleId = null;
    // Built with an SO system activity for the creator id, no task run or modifier descriptor, and
    // a null sample id.
    final TimeSeriesBlob res = new TimeSeriesBlob(0, systemActivityDescriptor, TaskRunDescriptor.NONE, blobId, 0, sampleId,
        ModifierDescriptor.NONE, period, externalForecastingStartTime, creationTime, expiryTime, -1L, timeSeriesGroup,
        overallConstantFlag, overallMaxValue, overallBlobSize);
    // Bytes are loaded only when present.
    if (bytes != null) res.loadBytes(bytes, TimeSeriesQueries.ALL);
    return res;
  }

  /**
   * A constant flag is read only for a singular group whose period has zero duration, meaning a
   * single value. Otherwise 100 is returned, which acts here as "no constant flag". For a single
   * value, a null column becomes 100 and is then refused, and a flag that fails isValidFlag
   * throws.
   */
  private byte getOverallConstantFlag(Period period, TimeSeriesGroup timeSeriesGroup) throws SQLException {
    final boolean singleValue = timeSeriesGroup.isSingular() && period.getDuration() == 0L;
    if (!singleValue) return 100;
    byte res = (byte) resultSet.getInt(constantFlagColumn);
    if (resultSet.wasNull()) res = 100;
    else if (!TimeSeriesArray.isValidFlag(res)) throw new SQLException("Invalid flag " + res);
    if (res == 100) throw new SQLException("Flag should be constant when there is only one value stored in a row");
    return res;
  }

  /**
   * Long.MIN_VALUE means no forecast time for non-external types; external forecast rows must
   * carry the column, and a null value throws.
   */
  private long getExternalForecastTime(final TimeSeriesType timeSeriesType) throws SQLException {
    if (timeSeriesType != TimeSeriesType.EXTERNAL_FORECASTING) return Long.MIN_VALUE;
    final long res = getTimeStampAsMillis(externalForecastingStartTimeColumn, Long.MIN_VALUE);
    if (res == Long.MIN_VALUE) throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
    return res;
  }

  private Period getPeriod() throws SQLException {
    final long beginTime = getRequiredTimeStampAsMillis(beginTimeColumn);
    final long endTime = getRequiredTimeStampAsMillis(endTimeColumn);
    // Equal begin and end times are allowed and give a zero-duration period.
    if (beginTime > endTime) throw new SQLException("Begin time > end time " + new Date(beginTime) + " > " + new Date(endTime));
    return new Period(beginTime, endTime);
  }

  /**
   * Normalizes the main ensemble spellings to "main$0"; any other id is returned unchanged.
   */
  private String getEnsembleMemberId() throws SQLException {
    final String res = resultSet.getString(ensembleMemberIdColumn);
    if (res == null || res.equals("main$0") || res.equals("main")) return "main$0";
    return res;
  }

  private TimeSeriesType getTimeSeriesType(final String creatorSystemActivityId) throws SQLException {
    // Unknown int ids throw with the creator id in the message, so the row is counted as corrupt.
    final int intId = getRequiredInt(timeSeriesTypeColumn);
    final TimeSeriesType res = TimeSeriesType.getByIntId(intId);
    if (res == null) throw new SQLException("Unknown timeSeriesType :" + intId + ':' + creatorSystemActivityId);
    return res;
  }

  private TimeSeriesValueType getValueType(final String creatorSystemActivityId) throws SQLException {
    final int intId = getRequiredInt(valueTypeColumn);
    final TimeSeriesValueType res = TimeSeriesValueType.getByIntId(intId);
    if (res == null) throw new SQLException("Unknown value type :" + intId + ':' + creatorSystemActivityId);
    return res;
  }

  /**
   * -1 tells readBlob to skip the row; an id that is neither MOD_-prefixed nor an integer throws.
   */
  private int getBlobId() throws SQLException {
    final String blobIdString = getRequiredString(blobIdColumn);
    if (blobIdString.startsWith("MOD_")) return -1; // blobIds starting with MOD_ are skipped
    try {
      return Integer.parseInt(blobIdString);
    } catch (NumberFormatException e) {
      throw new SQLException("Blob id should be an integer " + blobIdString, e);
    }
  }

  /**
   * The group is plural when any of parameter, qualifier set or location id is packed, or when the
   * ensemble range has more than one member. For example, 2 parameters, a null qualifier set, 3
   * locations and members 1..2 give 2*1*3*2 = 12 singular groups. They are ordered with ensemble
   * member outermost and parameter innermost.
   */
  private static TimeSeriesGroup getTimeSeriesGroup(String moduleInstanceId, String parameterId, String qualifierSetId, String locationId, String timeStepId,
                                                    String aggregationPeriodId, String cycleId, TimeSeriesValueType valueType,
                                                    TimeSeriesType timeSeriesType, String ensembleMemberId) {
    // Ensemble id and member range are derived from the member id; a null id uses the main range
    // and a null ensemble id.
    final String ensembleId = ensembleMemberId == null ? null : EnsembleMemberIdUtils.getEnsembleId(ensembleMemberId);
    final IntRange ensembleMemberRange = ensembleMemberId == null ? MAIN_ENSEMBLE_MEMBER_RANGE: EnsembleMemberIdUtils.getEnsembleMemberRange(ensembleMemberId);
    final int ensembleMemberCount = ensembleMemberRange.size();
    final boolean plural = parameterId != null && ParameterQualifierSetLocationIdsCompressUtils.isPacked(parameterId)
        || qualifierSetId != null && ParameterQualifierSetLocationIdsCompressUtils.isPacked(qualifierSetId)
        || ParameterQualifierSetLocationIdsCompressUtils.isPacked(locationId)
        || ensembleMemberCount > 1;
    final TimeSeriesGroup.SharedFields sharedFields = new TimeSeriesGroup.SharedFields(timeStepId, aggregationPeriodId, cycleId, timeSeriesType, valueType, ensembleId, false, 0);
    TimeSeriesGroup[] singularGroups;
    if (plural) {
      // A null id expands to a single null entry, so it contributes a factor of 1 to the product.
      final String[] parameterIds = parameterId == null ? new String[]{null} : ParameterQualifierSetLocationIdsCompressUtils.expand(parameterId);
      final String[] qualifierSetIds = qualifierSetId == null ? new String[]{null} : ParameterQualifierSetLocationIdsCompressUtils.expand(qualifierSetId);
      final String[] locationIds = ParameterQualifierSetLocationIdsCompressUtils.expand(locationId);
      singularGroups = new TimeSeriesGroup[parameterIds.length * qualifierSetIds.length * locationIds.length * ensembleMemberCount];
      int n = 0;
      for (int i = 0; i < ensembleMemberCount; i++) {
        final int ensembleMemberIndex = ensembleMemberRange.getMinInt() + i;
        for (int j = 0; j < locationIds.length; j++) {
          final String singularLocationId = locationIds[j];
          for (int k = 0; k < qualifierSetIds.length; k++) {
            final String singularQualifierSetId = qualifierSetIds[k];
            for (int m = 0; m < parameterIds.length; m++) {
              final String singularParameterId = parameterIds[m];
              singularGroups[n++] = new TimeSeriesGroup(sharedFields, moduleInstanceId, singularParameterId, singularQualifierSetId, singularLocationId,
                  ensembleMemberIndex, ensembleMemberIndex, n, null);
            }
          }
        }
      }
    } else singularGroups = null;
    // The outer group spans the range's min to max member index; its singular group array is null
    // when the row is not plural.
    return new TimeSeriesGroup(sharedFields, moduleInstanceId, parameterId, qualifierSetId, locationId, ensembleMemberRange.getMinInt(), ensembleMemberRange.getMaxInt(),
        0, singularGroups);
  }

  /**
   * With Oracle the blob is read through its binary stream using its length cast to int; a null
   * blob gives null. Other drivers use getBytes directly.
   */
  private byte[] getBytes(int columnIndex) throws SQLException, IOException {
    if (!oracleDriver) return resultSet.getBytes(columnIndex);
    final Blob blob = resultSet.getBlob(columnIndex);
    if (blob == null) return null;
    final InputStream stream = blob.getBinaryStream();
    try {
      final int length = (int) blob.length();
      return IOUtils.readBytes(stream, length);
    } finally {
      stream.close();
    }
  }

  /**
   * wasNull is needed because getDouble returns 0 for SQL NULL.
   */
  private double getDouble(int columnIndex, double defaultValue) throws SQLException {
    final double res = resultSet.getDouble(columnIndex);
    if (resultSet.wasNull()) return defaultValue;
    return res;
  }

  /**
   * The GMT calendar is used; a null timestamp yields the given default.
   */
  private long getTimeStampAsMillis(int columnIndex, long defaultTime) throws SQLException {
    final Timestamp timestamp = resultSet.getTimestamp(columnIndex, calendar);
    if (timestamp == null) return defaultTime;
    return timestamp.getTime();
  }

  /**
   * A null value throws an SQLException naming the column, which parse counts as a corrupt row.
   */
  private long getRequiredTimeStampAsMillis(int columnIndex) throws SQLException {
    final Timestamp timestamp = resultSet.getTimestamp(columnIndex, calendar);
    if (timestamp != null) return timestamp.getTime();
    throw new SQLException("Value of required column " + resultSet.getMetaData().getColumnName(columnIndex) + " is NULL; SQL script should be fixed");
  }

  private String getRequiredString(int columnIndex) throws SQLException {
    final String res = resultSet.getString(columnIndex);
    if (res != null) return res;
    throw new SQLException("Value of required column " + resultSet.getMetaData().getColumnName(columnIndex) + " is NULL; SQL script should be fixed");
  }

  /**
   * wasNull separates SQL NULL from a stored 0, since getInt returns 0 for both.
   */
  private int getRequiredInt(int columnIndex) throws SQLException {
    final int res = resultSet.getInt(columnIndex);
    if (!resultSet.wasNull()) return res;
    throw new SQLException("Value of required column " + resultSet.getMetaData().getColumnName(columnIndex) + " is NULL; SQL script should be fixed");
  }
}
