/*
 * Reads time series rows from an external FEWS database table and feeds their values to a
 * TimeSeriesContentHandler. The public parse entry point runs one query for rows that overlap the
 * handler's wanted period, resolves the column indexes by name, then walks the rows in
 * creation-time order. Each row is turned into a TimeSeriesBlob, expanded into singular groups,
 * and offered to the handler header by header and time by time. The handler, connection, period
 * and result set are held in fields for the duration of one parse call, so the helpers rely on
 * that state being set first.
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
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnembleMemberIdCompressUtils;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleInstanceRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ParameterLocationIdsCompresUtils;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityType;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesQueries;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.coverage.Geometry;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesDatabaseParser;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Parses the FEWS TimeSeries table.
 */
public class FewsDatabaseTimeSeriesParser implements TimeSeriesDatabaseParser {
   /**
    * All timestamps, both bound parameters and read columns, are interpreted in GMT through this
    * calendar, so database times are not shifted by the JVM's default zone.
    */
   private Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
   private TimeSeriesContentHandler timeSeriesContentHandler = null;
   private Connection connection = null;
   private Period period = null;
   private boolean oracleDriver = false;
   /**
    * Column indexes stay -1 until parse resolves them from the result set; every helper that reads
    * a column depends on that lookup having happened.
    */
   private int creatorTaskRunIdColumn = -1;
   private int blobIdColumn = -1;
   private int moduleInstanceIdColumn = -1;
   private int parameterIdColumn = -1;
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
   private int externalForecastingStartTimeColumn = -1;
   private int constantFlagColumn = -1;
   private int maxValueColumn = -1;
   /**
    * Counters are reset at the start of each parse call and reported through the handler when it
    * finishes.
    */
   private int rowsParsed = 0;
   private int corruptRows = 0;
   private ResultSet resultSet = null;

   public void parse(Connection connection, TimeSeriesContentHandler timeSeriesContentHandler) throws IOException {
      if (connection == null) throw new IllegalArgumentException("connection == null");
      if (timeSeriesContentHandler == null) throw new IllegalArgumentException("timeSeriesContentHandler == null");

      this.timeSeriesContentHandler = timeSeriesContentHandler;
      this.connection = connection;
      this.period = timeSeriesContentHandler.getWantedPeriod();
      // The driver is recognised only by its connection class name; when it contains "Oracle",
      // blob columns are read through a stream in getBytes instead of getBytes on the result set.
      this.oracleDriver = connection.getClass().getName().contains("Oracle");
      rowsParsed = 0;
      corruptRows = 0;
      try {
         final PreparedStatement preparedStatement = createPreparedStatement();
         try {
            resultSet = preparedStatement.executeQuery();
            // Columns are looked up by name once, before any row is read, so a table missing any
            // of these columns fails the whole parse with an SQLException instead of failing row
            // by row.
            creatorTaskRunIdColumn = resultSet.findColumn("creatorTaskRunId");
            blobIdColumn = resultSet.findColumn("blobId");
            moduleInstanceIdColumn = resultSet.findColumn("moduleInstanceId");
            parameterIdColumn = resultSet.findColumn("parameterId");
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
            externalForecastingStartTimeColumn = resultSet.findColumn("externalForecastingStartTime");
            constantFlagColumn = resultSet.findColumn("constantFlag");
            maxValueColumn = resultSet.findColumn("maxValue");

            parse();
         } finally {
            if (resultSet != null) resultSet.close();
            resultSet = null;
            preparedStatement.close();
            this.timeSeriesContentHandler.info(rowsParsed + " rows parsed from external FEWS database");
            this.timeSeriesContentHandler.info(corruptRows + " corrupt rows skipped from external FEWS database");
            this.timeSeriesContentHandler = null;
         }
      } catch (SQLException e) {
         // SQL failures are rethrown as IOException to match the interface signature, keeping the
         // original exception as the cause.
         final IOException ex = new IOException(e.getMessage());
         ex.initCause(e);
         throw ex;
      }
   }

   private PreparedStatement createPreparedStatement() throws SQLException {
      // The three OR clauses select every row whose [beginTime, endTime] overlaps the wanted
      // period: the row contains the start, contains the end, or lies inside it. For example, a
      // wanted period 10:00–12:00 matches rows 09:00–10:30, 11:30–13:00 and 10:15–11:45. Only rows
      // with timeSeriesType 0 or 1 are returned, ordered by creationTime then blobId.
      final String sql = "SELECT TimeSeries.* FROM TimeSeries WHERE (" + "(beginTime <= ? AND ? <= endTime) OR " + "(beginTime <= ? AND ? <= endTime) OR " + "(? < beginTime AND ? >= endTime)) AND "
            + " (timeSeriesType <= 1) ORDER BY creationTime, blobId";
      final PreparedStatement res = connection.prepareStatement(sql);
      final Timestamp startTimestamp = new Timestamp(period.getStartTime());
      final Timestamp endTimestamp = new Timestamp(period.getEndTime());
      // Parameters 1, 2 and 5 take the period start and 3, 4 and 6 the period end, matching the
      // placeholder order in the query text.
      res.setTimestamp(1, startTimestamp, calendar);
      res.setTimestamp(2, startTimestamp, calendar);
      res.setTimestamp(3, endTimestamp, calendar);
      res.setTimestamp(4, endTimestamp, calendar);
      res.setTimestamp(5, startTimestamp, calendar);
      res.setTimestamp(6, endTimestamp, calendar);

      return res;
   }

   private void parse() throws SQLException {
      // Each row is parsed inside its own try, so a bad row is counted and skipped while later
      // rows still load; an SQLException from next() itself is not caught here and ends the parse.
      while (resultSet.next()) {
         try {
            final TimeSeriesBlob blob = readBlob();
            // A null blob means the row was deliberately skipped (modifier blob id, temporary row
            // or unwanted headers), so it counts neither as parsed nor as corrupt.
            if (blob == null) continue;

            assert blob.getPeriod().isAnyTimeCommon(period);
            putBlob(blob);
            rowsParsed++;
         } catch (Exception e) {
            // Only the first corrupt row is reported as an error with its stack trace; later ones
            // go to debug so a table with many bad rows does not flood the error log.
            if (corruptRows == 0) {
               timeSeriesContentHandler.error("Blob could not be read " + getPrimaryKeyText() + "\n" + e.getMessage(), e);
            } else {
               timeSeriesContentHandler.debug("Blob could not be read " + getPrimaryKeyText() + "\n" + e.getMessage());
            }
            corruptRows++;
         }
      }
   }

   /**
    * Builds the creator task run id and blob id for messages, falling back to "unknown id" so that
    * error reporting cannot itself throw.
    */
   private String getPrimaryKeyText() {
      try {
         return resultSet.getString(creatorTaskRunIdColumn) + " " + resultSet.getString(blobIdColumn);
      } catch (Exception e) {
         return "unknown id";
      }
   }

   /**
    * Returns true at the first singular group whose header the handler wants. Each check calls
    * setHeader, so the handler's current header ends up as the last one tested.
    */
   private boolean isBlobWanted(final TimeSeriesGroup group, final Period period, final long externalForecastTime, final long creationTime) {
      for (int i = 0, n = group.getSingularGroupsSize(); i < n; i++) {
         final TimeSeriesGroup singularGroup = group.get(i);
         final TimeSeriesHeader header = createHeader(singularGroup, externalForecastTime, creationTime);
         timeSeriesContentHandler.setHeader(header);
         if (timeSeriesContentHandler.isHeaderWanted()) return true;
      }
      return false;
   }

   /**
    * Sets each singular group's header on the handler and, only when the handler wants that
    * header, pushes that group's data through the two-argument overload.
    */
   private void putBlob(final TimeSeriesBlob blob) throws IOException {
      final TimeSeriesGroup group = blob.getTimeSeriesGroup();
      for (int i = 0, n = group.getSingularGroupsSize(); i < n; i++) {
         final TimeSeriesGroup singularGroup = group.get(i);
         final TimeSeriesHeader header = createHeader(singularGroup, blob.getExternalForecastingStartTime(), blob.getCreationTime());
         timeSeriesContentHandler.setHeader(header);
         if (timeSeriesContentHandler.isHeaderWanted()) putBlob(blob, singularGroup);
      }
   }

   private void putBlob(final TimeSeriesBlob blob, final TimeSeriesGroup timeSeriesGroup) throws IOException {
      // When the group's bytes are the shared empty array instance, the row stores no series but a
      // single value, so one value is put at the blob's start time using the row's constant flag
      // and max value.
      if (blob.getBytes(timeSeriesGroup) == ByteArrayUtils.EMPTY_ARRAY) {
         timeSeriesContentHandler.setTime(blob.getPeriod().getStartTime());
         timeSeriesContentHandler.setFlag(blob.getConstantFlag(timeSeriesGroup));
         timeSeriesContentHandler.putValue(blob.getMaxValue(timeSeriesGroup));
         return;
      }
      final boolean scalar = timeSeriesGroup.isScalarOrSample();
      // A geometry is requested from the handler only for grid-like groups; scalar and sample
      // groups pass null.
      final Geometry requiredGeometry = scalar ? null : timeSeriesContentHandler.getRequiredGeometry();
      final TimeSeriesArray array = blob.toTimeSeriesArray(timeSeriesGroup, requiredGeometry);
      if (array == null) return;
      assert blob.getPeriod().contains(array.getPeriod());
      timeSeriesContentHandler.setGuessedPeriod(blob.getPeriod());
      // Times outside the wanted period are dropped even though the row overlaps it, because a row
      // may extend beyond the period at either end; the handler's isTimeWanted then filters
      // further.
      for (int i = 0, n = array.size(); i < n; i++) {
         final long time = array.getTime(i);
         if (period.contains(time)) {
            timeSeriesContentHandler.setTime(time);
            if (timeSeriesContentHandler.isTimeWanted()) {
               timeSeriesContentHandler.setFlag(array.getFlag(i));
               if (scalar) timeSeriesContentHandler.putValue(array.getValue(i)); else timeSeriesContentHandler.putValue(array.getCoverage(i));
            }
         }
      }
   }

   private TimeSeriesHeader createHeader(final TimeSeriesGroup group, final long externalForecastTime, final long creationTime) {
      final DefaultTimeSeriesHeader res = new DefaultTimeSeriesHeader();
      res.setParameterId(group.getParameterId());
      res.setLocationId(group.getLocationId());
      // Ensemble id and member index are set only for groups whose ensemble id is not "main",
      // leaving the header's ensemble fields at their defaults for main runs.
      if (!group.getEnsembleId().equals("main")) {
         res.setEnsembleId(group.getEnsembleId());
         res.setEnsembleMemberIndex(group.getEnsembleMemberIndex());
      }
      res.setForecastTime(externalForecastTime);
      res.setCreationTime(creationTime);
      return res;
   }

   /**
    * Columns are read in an order that lets rows be rejected cheaply: blob id and temporary status
    * first, then the identifying columns, and the blob bytes only after isBlobWanted confirms the
    * handler wants at least one header. Any required column that is NULL or invalid throws, which
    * parse counts as a corrupt row.
    */
   private TimeSeriesBlob readBlob() throws SQLException, IOException {
      final String creatorSystemActivityId = getRequiredString(creatorTaskRunIdColumn);
      final int blobId = getBlobId();
      if (blobId == -1) return null;
      final long creationTime = getRequiredTimeStampAsMillis(creationTimeColumn);
      final int synchLevel = resultSet.getInt(synchLevelColumn);
      final long expiryTime = getTimeStampAsMillis(expiryTimeColumn, Long.MAX_VALUE);
      // Rows that TimeSeriesBlob classifies as temporary, judged from sync level, creation time
      // and expiry time, are skipped; a NULL expiry time is treated as Long.MAX_VALUE.
      if (TimeSeriesBlob.isTemporary(synchLevel, creationTime, expiryTime)) return null;
      final String moduleInstanceId = getRequiredString(moduleInstanceIdColumn);
      final String parameterId = getRequiredString(parameterIdColumn);
      final String locationId = getRequiredString(locationIdColumn);
      final String timeStepId = getRequiredString(timeStepIdColumn);
      final TimeSeriesValueType valueType = getValueType(creatorSystemActivityId);
      final TimeSeriesType timeSeriesType = getTimeSeriesType(creatorSystemActivityId);
      final String ensembleMemberId = getEnsembleMemberId();
      final Period period = getPeriod();
      final long externalForecastingStartTime = getExternalForecastTime(timeSeriesType);
      final TimeSeriesGroup timeSeriesGroup = getTimeSeriesGroup(moduleInstanceId, parameterId, locationId, timeStepId, valueType, timeSeriesType, ensembleMemberId, false);
      if (!isBlobWanted(timeSeriesGroup, period, externalForecastingStartTime, creationTime)) return null;

      final byte overallConstantFlag = getOverallConstantFlag(period, timeSeriesGroup);
      // A NULL maxValue becomes NaN.
      final float overallMaxValue = (float) getDouble(maxValueColumn, Double.NaN);
      final byte[] bytes = getBytes(blobColumn);
      final int overallBlobSize = bytes == null ? 0 : bytes.length;
      final SystemActivityDescriptor systemActivityDescriptor = new SystemActivityDescriptor(creatorSystemActivityId, SystemActivityType.SO, DateUtils.YEAR3000);
      final boolean cointainsSingleFloatValue = TimeSeriesBlob.containsSingleFloatValue(timeSeriesGroup, overallBlobSize);
      // The raw bytes are handed to the constructor only for plural groups whose blob holds a
      // single float value; in every other case packedBytes is null and the bytes are loaded
      // afterwards.
      final byte[] packedBytes = timeSeriesGroup.isPlural() && cointainsSingleFloatValue ? bytes : null;
      final String sampleId = null;
      final TimeSeriesBlob res = new TimeSeriesBlob(0, systemActivityDescriptor, TaskRunDescriptor.NONE, blobId, 0, ModuleInstanceRunDescriptor.NONE, sampleId, ModifierDescriptor.NONE, period, externalForecastingStartTime, creationTime, expiryTime, -1, timeSeriesGroup, overallConstantFlag, overallMaxValue, overallBlobSize, packedBytes);
      res.incrementReferenceCounter(1);
      // Blobs without a single float value get their full byte content loaded here, which also
      // raises the reference counter by the group size.
      if (!res.containsSingleFloatValue()) loadBytes(res, bytes);
      return res;
   }

   /**
    * Only a singular group with a zero-length period, meaning one time step, carries a real
    * constant flag; all other rows return 100. For such a row the flag column must be non-NULL,
    * valid and not 100: a NULL maps to 100 and then fails the row, as does a stored 100.
    */
   private byte getOverallConstantFlag(final Period period, final TimeSeriesGroup timeSeriesGroup) throws SQLException {
      final boolean singleValue = timeSeriesGroup.isSingular() && period.getDuration() == 0;
      if (!singleValue) return 100;
      byte res = (byte) resultSet.getInt(constantFlagColumn);
      if (resultSet.wasNull()) res = 100; else if (!TimeSeriesArray.isValidFlag(res)) throw new SQLException("Invalid flag " + res);
      if (res == 100) throw new SQLException("Flag should be constant when there is only one value stored in a row");
      return res;
   }

   /**
    * Non-external-forecast types get Long.MIN_VALUE as the forecast time; external forecasts must
    * have the column filled, otherwise the row fails.
    */
   private long getExternalForecastTime(final TimeSeriesType timeSeriesType) throws SQLException {
      if (timeSeriesType != TimeSeriesType.EXTERNAL_FORCASTING) return Long.MIN_VALUE;
      final long res = getTimeStampAsMillis(externalForecastingStartTimeColumn, Long.MIN_VALUE);
      if (res == Long.MIN_VALUE) throw new SQLException("ExternalForecastingStartTime is required for external forecast blobs");
      return res;
   }

   private Period getPeriod() throws SQLException {
      final long beginTime = getRequiredTimeStampAsMillis(beginTimeColumn);
      final long endTime = getRequiredTimeStampAsMillis(endTimeColumn);
      // A row with beginTime after endTime fails; equal times give a zero-duration period, which
      // getOverallConstantFlag treats as a single value.
      if (beginTime > endTime) throw new SQLException("Begin time > end time " + new Date(beginTime) + " > " + new Date(endTime));
      return new Period(beginTime, endTime);
   }

   /**
    * NULL and "main" are both normalised to "main$0" so that every group gets an explicit member
    * id.
    */
   private String getEnsembleMemberId() throws SQLException {
      final String res = resultSet.getString(ensembleMemberIdColumn);
      if (res == null) return "main$0";
      if (res.equals("main")) return "main$0";
      return res;
   }

   private TimeSeriesType getTimeSeriesType(final String creatorSystemActivityId) throws SQLException {
      final int intId = getRequiredInt(timeSeriesTypeColumn);
      final TimeSeriesType res = TimeSeriesType.getByIntId(intId);
      if (res == null) throw new SQLException("Unknown timeSeriesType :" + intId + ":" + creatorSystemActivityId);
      return res;
   }

   private TimeSeriesValueType getValueType(final String creatorSystemActivityId) throws SQLException {
      final int intId = getRequiredInt(valueTypeColumn);
      final TimeSeriesValueType res = TimeSeriesValueType.getByIntId(intId);
      if (res == null) throw new SQLException("Unknown value type :" + intId + ":" + creatorSystemActivityId);
      return res;
   }

   /**
    * Blob ids starting with "MOD_" return -1, which makes readBlob skip the row. Any other id must
    * parse as an int: "123" gives 123, while "12a" fails the row with the parse error as cause.
    */
   private int getBlobId() throws SQLException {
      final String blobIdString = getRequiredString(blobIdColumn);
      if (blobIdString.startsWith("MOD_")) return -1;
      try {
         return Integer.parseInt(blobIdString);
      } catch (NumberFormatException e) {
         SQLException sqlException = new SQLException("Blob id should be an integer " + blobIdString);
         sqlException.initCause(e);
         throw sqlException;
      }
   }

   private void loadBytes(TimeSeriesBlob blob, byte[] bytes) {
      blob.loadBytes(bytes, TimeSeriesQueries.ALL);
      blob.incrementReferenceCounter(blob.getTimeSeriesGroup().size());
      blob.incrementLoadCounters();
   }

   /**
    * When the parameter, location or ensemble member id is packed, the group is expanded into the
    * Cartesian product of the expanded ids. The ensemble member is the outermost loop and the
    * parameter the innermost, so 2 parameters, 3 locations and 1 member give 6 singular groups
    * ordered m0/l0/p0, m0/l0/p1, m0/l1/p0, and so on. Unpacked ids give a group with no singular
    * group array.
    */
   private TimeSeriesGroup getTimeSeriesGroup(String moduleInstanceId, String parameterId, String locationId, String timeStepId, TimeSeriesValueType valueType, TimeSeriesType timeSeriesType, String ensembleMemberId, boolean modifier) {
      final boolean plural = ParameterLocationIdsCompresUtils.isPacked(parameterId) || ParameterLocationIdsCompresUtils.isPacked(locationId) || EnembleMemberIdCompressUtils.isPacked(ensembleMemberId);
      final TimeSeriesGroup[] singularGroups;
      if (plural) {
         final String[] parameterIds = ParameterLocationIdsCompresUtils.expand(parameterId);
         final String[] locationIds = ParameterLocationIdsCompresUtils.expand(locationId);
         final String[] ensembleMemberIds = EnembleMemberIdCompressUtils.expand(ensembleMemberId);
         singularGroups = new TimeSeriesGroup[parameterIds.length * locationIds.length * ensembleMemberIds.length];
         for (int n = 0, i = 0; i < ensembleMemberIds.length; i++) {
            final String singularEnsembleMemberId = ensembleMemberIds[i];
            for (int j = 0; j < locationIds.length; j++) {
               final String singularLocationId = locationIds[j];
               for (int k = 0; k < parameterIds.length; k++) {
                  final String singularParameterId = parameterIds[k];
                  singularGroups[n++] = new TimeSeriesGroup(moduleInstanceId, singularParameterId, singularLocationId, timeStepId, timeSeriesType, valueType, singularEnsembleMemberId, modifier, n, null);
               }
            }
         }
      } else singularGroups = null;
      return new TimeSeriesGroup(moduleInstanceId, parameterId, locationId, timeStepId, timeSeriesType, valueType, ensembleMemberId, false, 0, singularGroups);
   }

   /**
    * Non-Oracle drivers return the column bytes directly; for Oracle the Blob is read through its
    * stream into an array sized from blob.length(). A NULL column yields null in both paths.
    */
   private byte[] getBytes(final int columnIndex) throws SQLException, IOException {
      if (!oracleDriver) return resultSet.getBytes(columnIndex);
      final Blob blob = resultSet.getBlob(columnIndex);
      if (blob == null) return null;
      final InputStream stream = blob.getBinaryStream();
      try {
         final int size = (int) blob.length();
         final byte[] res = new byte[size];
         int length = 0;
         // read may return fewer bytes than requested, so the loop keeps reading until the buffer
         // is full or the stream ends early.
         while (length < size) {
            final int count = stream.read(res, length, size - length);
            if (count == -1) break;
            length += count;
         }
         // A stream that ends before the blob length is reached fails the row.
         if (length != blob.length()) throw new SQLException("length != blob.length()");
         return res;
      } finally {
         stream.close();
      }
   }

   /**
    * Distinguishes a real 0.0 from SQL NULL through wasNull, returning the given default for NULL.
    */
   private double getDouble(int columnIndex, double defaultValue) throws SQLException {
      final double res = resultSet.getDouble(columnIndex);
      if (resultSet.wasNull()) return defaultValue;
      return res;
   }

   /**
    * Returns the default for a NULL timestamp; callers use Long.MAX_VALUE or Long.MIN_VALUE as the
    * marker for no value.
    */
   private long getTimeStampAsMillis(final int columnIndex, final long defaultTime) throws SQLException {
      final Timestamp timestamp = resultSet.getTimestamp(columnIndex, calendar);
      if (timestamp == null) return defaultTime;
      return timestamp.getTime();
   }

   /**
    * A NULL in a required timestamp column throws with the column name, which fails only the
    * current row.
    */
   private long getRequiredTimeStampAsMillis(final int columnIndex) throws SQLException {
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
    * Uses wasNull because getInt returns 0 for NULL, which could otherwise pass as a valid type
    * id.
    */
   private int getRequiredInt(int columnIndex) throws SQLException {
      final int res = resultSet.getInt(columnIndex);
      if (!resultSet.wasNull()) return res;
      throw new SQLException("Value of required column " + resultSet.getMetaData().getColumnName(columnIndex) + " is NULL; SQL script should be fixed");
   }
}
