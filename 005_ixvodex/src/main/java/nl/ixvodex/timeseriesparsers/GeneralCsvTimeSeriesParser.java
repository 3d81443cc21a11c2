/*
 * Reads delimited text rows and passes their values to a TimeSeriesContentHandler, as laid out by
 * a TimeSeriesTableMetadata. setTimeSeriesTableMetadata must be called before either parse method,
 * otherwise the reader-based parse throws. The URL-based parse copies this parser's settings onto
 * a new instance and hands it a LineReader over the stream. For each row, the reader-based parse
 * first works out the row time, ids, flags, qualifiers, properties, sample id and limit symbol. It
 * then visits each value column, setting header, time offset and value on the handler before
 * calling applyCurrentFields. The header, property builder, calendars, handler and current sample
 * id live in instance fields and are overwritten by each parse.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import nl.ixvodex.util.AnnotationParser;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColumnSeparatorConsumer;
import nl.ixvodex.util.DecimalSeparatorConsumer;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.IntArrayUtils;
import nl.ixvodex.util.LineNumberReaderConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.StringArrayUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.io.ServerParser;
import nl.ixvodex.util.io.TextParser;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadataConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Parser for generic csv files.
 */
public class GeneralCsvTimeSeriesParser implements
        ServerParser<TimeSeriesContentHandler>,
        TextParser<TimeSeriesContentHandler>,
        TimeSeriesTableMetadataConsumer,
        DecimalSeparatorConsumer,
        ColumnSeparatorConsumer,
        AnnotationParser,
        LineNumberReaderConsumer {
    /**
     * Shared logger for warnings about empty key columns, unparsable dates and rejected samples,
     * and for the info message on an empty source.
     */
    private static final Logger log = LogManager.getLogger();

    /**
     * Set through setTimeSeriesTableMetadata and required by parse; the private helpers read
     * column indexes and patterns from it directly.
     */
    private TimeSeriesTableMetadata tableMetadata = null;
    // Time zone set on contentHandler. Calendar to interpret day of month in columns
    private Calendar calendar = null;
    /**
     * Only created when a year column is configured; parseDateMillis uses it to turn separate
     * year, month and day numbers into milliseconds.
     */
    private FastGregorianCalendar fastCalendar = null;
    /**
     * Reused for every row that has property columns: it is cleared and refilled per row, and the
     * built result is handed to the handler.
     */
    private final Properties.Builder builder = new Properties.Builder();
    /**
     * One header object is mutated for every row and column and then passed to the handler; parse
     * clears it once at the start.
     */
    private final DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();
    /**
     * Defaults to true, meaning value texts that are not blank and contain no digit are not passed
     * to the handler.
     */
    private boolean skipAlphanumericValues = true;
    /**
     * Zero means auto-detect from the first line of the source; any other value is used as the
     * column separator unchanged.
     */
    private char columnSeparator = 0;
    /**
     * Only consulted when a column separator is configured; with auto-detection this field is
     * ignored and the decimal separator comes from the detection instead.
     */
    private char decimalSeparator = 0;
    /**
     * Set once the first empty year/month/day or hour warning has been logged, so later empty rows
     * reject silently; nothing in this class resets it.
     */
    private boolean loggedParsingError = false;
    /**
     * Cached date formats, indexed by metadata column. They are created on the first parse with
     * the handler's default time zone and dropped whenever different metadata is set.
     */
    private FastDateFormat[] dateFormats = null;

    /**
     * Only used to append a line number to warnings from rejectAndLogWarn; it may stay null.
     */
    private LineNumberReader lineNumberReader = null;
    /**
     * Handler of the running parse; the single-column date parsers use it to reject the current
     * sample.
     */
    private TimeSeriesContentHandler contentHandler = null;
    /**
     * Sample id of the current row, kept so that warnings logged while parsing the rest of the row
     * can name it.
     */
    private String currentExternalSampleId = null;

    /**
     * Ensemble and ensemble member columns are refused here. Passing the same metadata object
     * again returns early, so the cached date formats are kept.
     */
    @Override public void setTimeSeriesTableMetadata(final TimeSeriesTableMetadata tableMetadata) {
        Arguments.require.notNull(tableMetadata)
                .not(tableMetadata.containsColumnType(TimeSeriesTableMetadata.ColumnType.ENSEMBLE))
                .not(tableMetadata.containsColumnType(TimeSeriesTableMetadata.ColumnType.ENSEMBLEMEMBER));
        // Identity comparison: an equal but distinct metadata object still resets the cached
        // formats.
        if (this.tableMetadata == tableMetadata) {
            return;
        }
        this.tableMetadata = tableMetadata;
        this.dateFormats = null;
    }

    /**
     * Sets up the reader and handler, checks the configuration, registers fixed headers and flag
     * sources, and works out separators from the first line. It then turns every data row into
     * handler calls, one applyCurrentFields per accepted value column.
     */
    @Override
    public void parse(final LineReader reader, final String sourceName, final TimeSeriesContentHandler contentHandler) throws Exception {

        // The handler is stored in a field because the date parsing helpers call rejectSample on
        // it while a row is parsed.
        Arguments.require.notNull(reader).notNull(contentHandler);
        if (tableMetadata == null) {
            throw new IllegalStateException("first call setTimeSeriesTableMetadata");
        }
        this.contentHandler = contentHandler;
        calendar = new GregorianCalendar(contentHandler.getDefaultTimeZone());
        // Lines starting with '#' and empty lines are treated by the reader as non-data before any
        // line is read.
        reader.setCommentLinePrefix('#');
        reader.setSkipEmptyLines(true);

        final TimeSeriesTableMetadata metaData = tableMetadata;

        // With no value column but a comment column, comment columns take the place of value
        // columns: each text is stored as a comment with a NaN value.
        final boolean timeInValueColumnAsComment = !metaData.hasValueColumn() && metaData.hasCommentColumn();
        // Column time and column day-of-month offsets are later added as fixed milliseconds, such
        // as 86400000 per day. Across a daylight saving switch that would not match wall-clock
        // time, so such zones are only accepted when no offsets are configured.
        final boolean constantYearMonthDay = metaData.getColumnMaxTime() == 0 && metaData.getColumnMaxDayOfMonth() == 0;
        final boolean constantTimeZone = !contentHandler.getDefaultTimeZone().useDaylightTime() || constantYearMonthDay;
        if (!constantTimeZone) {
            throw new UnsupportedOperationException("Time zone with daylight saving time not supported");
        }
        // Each configured date-time, date or time column needs a pattern, because its parser is
        // taken from dateFormats at that column index.
        if (metaData.getDateTimeColumnIndex() != -1
                && metaData.getColumnPattern(metaData.getDateTimeColumnIndex()) == null) {
            throw new IllegalArgumentException("Date time pattern missing for date time column in table meta data configuration");
        }
        if (metaData.getDateColumnIndex() != -1
                && metaData.getColumnPattern(metaData.getDateColumnIndex()) == null) {
            throw new IllegalArgumentException("Date pattern missing for date column in table meta data configuration");
        }
        if (metaData.getTimeColumnIndex() != -1
                && metaData.getColumnPattern(metaData.getTimeColumnIndex()) == null) {
            throw new IllegalArgumentException("Time pattern missing for time column in table meta data configuration");

        }
        // Separate year, month and day columns are combined by this calendar in the handler's
        // default time zone.
        if (metaData.getYearColumnIndex() != -1) {
            fastCalendar = new FastGregorianCalendar(contentHandler.getDefaultTimeZone(), Locale.US);
        }
        // Reused across parses as long as the metadata is unchanged; setTimeSeriesTableMetadata
        // clears it.
        if (dateFormats == null) {
            dateFormats = metaData.createDateTimeFormats(contentHandler.getDefaultTimeZone());
        }

        final boolean beanMetaData;

        header.clear();
        // True when no column supplies location, parameter, forecast time, qualifiers or unit. In
        // that case every value column has a fixed header, which is registered once here as an
        // alias keyed by the column index and selected per row with
        // setTimeSeriesHeader(columnIndex).
        beanMetaData = metaData.getLocationIdColumnIndex() == -1
                && metaData.getParameterIdColumnIndex() == -1
                && metaData.getForecastDateTimeColumnIndex() == -1
                && metaData.getForecastDateColumnIndex() == -1
                && metaData.getQualifierColumnCount() == 0
                && metaData.getUnitColumnIndex() == -1;
        if (beanMetaData) {
            final int columnCount = metaData.getColumnCount();
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                if (metaData.getColumnType(columnIndex) != TimeSeriesTableMetadata.ColumnType.VALUE) { continue; }
                header.setLocationId(metaData.getColumnLocationId(columnIndex));
                header.setParameterId(metaData.getColumnParameterId(columnIndex));
                // Ensemble member index is only written when the metadata gives one; -1 means
                // none.
                final int ensembleMemberIndex = metaData.getEnsembleMemberIndex(columnIndex);
                if (ensembleMemberIndex != -1) {
                    header.setEnsembleMemberIndex(ensembleMemberIndex);
                }
                header.setUnit(metaData.getColumnUnit(columnIndex));
                contentHandler.createTimeSeriesHeaderAlias(columnIndex, header);
            }
        }

        // Registers the flag source columns with the content handler
        createColumnFlagSources(contentHandler, metaData);

        // With column names the first line is the header and is consumed. Without names, the line
        // is only peeked and the reset makes it the first data row again.
        String firstLine;
        if (metaData.containsColumnNames()) {
            firstLine = reader.readLine();
        } else {
            // Read-ahead limit of 1000 characters for the peek at the first line.
            reader.mark(1000);
            firstLine = reader.readLine();
            reader.reset();
        }
        // A source whose first line is missing is only logged, and the handler receives nothing.
        if (firstLine == null) {
            log.info(sourceName + " is empty");
            return;
        }

        final char effectiveColumnSeparator;
        char effectiveDecimalSeparator = 0;
        // Auto-detection prefers ';' over tab over ','. For "date;value;flag" the separator is
        // ';'. For "date,value" it is ',', and then the decimal separator is fixed to '.' because
        // a comma cannot be both.
        if (columnSeparator == 0) {
            if (firstLine.indexOf(';') > -1) {
                effectiveColumnSeparator = ';';
            } else if (firstLine.indexOf('\t') > -1) {
                effectiveColumnSeparator = '\t';
            } else {
                effectiveColumnSeparator = ',';
                effectiveDecimalSeparator = '.';
            }
        } else {
            // A configured column separator also takes the configured decimal separator as is,
            // including zero, which leaves the decimal separator to be detected from values.
            effectiveColumnSeparator = columnSeparator;
            effectiveDecimalSeparator = decimalSeparator;
        }
        final String[] columnNames;
        final int columnCount;
        final int[] columnIndexMap;
        if (metaData.containsColumnNames()) {
            // Quoted fields, delimited by '"', are split as one column; the names are then matched
            // to metadata column names.
            columnNames = TextUtils.split(firstLine, effectiveColumnSeparator, '"');
            columnCount = columnNames.length;
            columnIndexMap = getColumnIndexMap(columnNames);
        } else {
            columnNames = null;
            columnCount = metaData.getColumnCount();
            // No header line, so metadata column indexes are used as file column indexes and the
            // value buffer is as wide as the metadata.
            columnIndexMap = IntArrayUtils.create(0, columnCount - 1);
        }

        // One qualifier array is reused for every row; parseQualifiers overwrites its entries and
        // sets it on the header.
        final String[] qualifierIds;
        if (metaData.getQualifierColumnCount() == 0) {
            qualifierIds = Clasz.strings.emptyArray();
        } else {
            qualifierIds = new String[metaData.getQualifierColumnCount()];
        }
        // Buffer refilled by each readLine call; the loop ends when readLine returns -1.
        final String[] columnValues = new String[columnCount];
        while (reader.readLine(effectiveColumnSeparator, '"', columnValues) != -1) {
            // Long.MIN_VALUE when no date or time column is configured or when the row's time text
            // is empty or unparsable.
            final long dateTime = parseDateTime(columnValues, columnIndexMap, dateFormats);
            header.setForecastTime(parseForecastTime(columnValues, columnIndexMap, dateFormats));
            // Computed per row, because the number of day-of-month columns that apply depends on
            // the month of the row's date.
            final int maxDayOfMonth = getMaxDayOfMonth(dateTime);

            // Row time, or time range, is set before the column loop; value columns with offsets
            // overwrite the time afterwards.
            setTimeAndRange(contentHandler, metaData, columnIndexMap, columnValues, dateTime);
            contentHandler.setComment(getString(columnValues, columnIndexMap, metaData.getCommentColumnIndex(), null));
            contentHandler.setUser(getString(columnValues, columnIndexMap, metaData.getUserColumnIndex(), null));

            // Row-level flag; value columns with their own flag column fall back to it.
            final String flag = getString(columnValues, columnIndexMap, metaData.getFlagColumnIndex(), null);
            contentHandler.setFlag(flag);

            final String locationId = getString(columnValues, columnIndexMap, metaData.getLocationIdColumnIndex(), null);
            // A configured location column that is blank skips the whole row, with a warning
            // naming the column and the file position.
            if (locationId == null && metaData.getLocationIdColumnIndex() != -1) {
                final String locationKeyColumnName = getColumnName(columnNames, columnIndexMap, metaData.getLocationIdColumnIndex());
                log.warn("Column " + locationKeyColumnName + " is empty" + "\n" +
                        reader.getFileAndLineNumber());
                continue;
            }
            final String parameterId = getString(columnValues, columnIndexMap, metaData.getParameterIdColumnIndex(), null);
            // Same rule as for the location: a blank parameter in a configured parameter column
            // drops the row.
            if (parameterId == null && metaData.getParameterIdColumnIndex() != -1) {
                final String parameterKeyColumnName = getColumnName(columnNames, columnIndexMap, metaData.getParameterIdColumnIndex());
                log.warn("Column " + parameterKeyColumnName + " is empty" + "\n" +
                        reader.getFileAndLineNumber());
                continue;
            }
            final String unit = getString(columnValues, columnIndexMap, metaData.getUnitColumnIndex(), null);
            // Qualifiers, properties, flag sources and sample id are set once per row, before any
            // value of the row is applied.
            parseQualifiers(metaData, columnIndexMap, qualifierIds, columnValues);

            parseProperties(contentHandler, metaData, columnIndexMap, columnValues);
            parseFlagSourceColumns(contentHandler, metaData, columnIndexMap, columnValues);
            parseSampleId(contentHandler, metaData, columnIndexMap, columnValues);

            // Taken from the limit symbol column, if configured; it applies to every value of the
            // row.
            final OutOfDetectionRangeFlag rowOutOfDetectionRangeFlag = getOutOfDetectionRangeFlag(metaData, columnIndexMap, columnValues);

            // Loops over metadata columns; columnIndexMap translates each one to the position in
            // the file row.
            final int columnCount1 = metaData.getColumnCount();
            for (int columnIndex = 0; columnIndex < columnCount1; columnIndex++) {
                // Only value columns are handled, plus comment columns when comment columns stand
                // in for values.
                if (metaData.getColumnType(columnIndex) != TimeSeriesTableMetadata.ColumnType.VALUE
                        && (!timeInValueColumnAsComment || metaData.getColumnType(columnIndex) != TimeSeriesTableMetadata.ColumnType.COMMENT)) {
                    continue;
                }

                if (beanMetaData) {
                    contentHandler.setTimeSeriesHeader(columnIndex);
                } else {
                    // A location, parameter or unit configured on the column wins over the one
                    // read from the row.
                    String columnLocId = metaData.getColumnLocationId(columnIndex);
                    if (columnLocId == null) {
                        columnLocId = locationId;
                    }
                    String columnParamId = metaData.getColumnParameterId(columnIndex);
                    if (columnParamId == null) {
                        columnParamId = parameterId;
                    }

                    String columnUnit = metaData.getColumnUnit(columnIndex);
                    if (columnUnit == null) {
                        columnUnit = unit;
                    }
                    // Per-column flag column; if it is absent or blank the row flag is used.
                    String columnFlag = getString(columnValues, columnIndexMap, metaData.getValueColumnFlagColumnIndex(columnIndex), flag);
                    contentHandler.setFlag(columnFlag);

                    header.setLocationId(columnLocId);
                    header.setParameterId(columnParamId);
                    final int ensembleMemberIndex = metaData.getEnsembleMemberIndex(columnIndex);
                    if (ensembleMemberIndex != -1) {
                        header.setEnsembleMemberIndex(ensembleMemberIndex);
                    }
                    header.setUnit(columnUnit);
                    contentHandler.setTimeSeriesHeader(header);
                }

                // && binds tighter than ||, so a column is skipped when it is marked to be ignored
                // for numerical series and the series is numerical, or marked to be ignored for
                // enumeration series and the series is alphanumeric.
                if (metaData.isColumnIgnoreForNumericalParameters(columnIndex) && !contentHandler.isCurrentTimeSeriesAlphanumeric()
                        || metaData.isColumnIgnoreForEnumerationParameters(columnIndex) && contentHandler.isCurrentTimeSeriesAlphanumeric()) {
                    continue;
                }

                // Offset the time by the column time or the column day of month
                final int columnTime = metaData.getColumnTime(columnIndex);
                // A column time of 3600000 sets the value one hour after the row time.
                if (columnTime != 0) {
                    contentHandler.setTime(dateTime + columnTime);
                }
                final int columnDayOfMonth = metaData.getColumnDayOfMonth(columnIndex);
                // A day column of 3 sets the time to the row time plus 3 × 86400000 ms. Because it
                // starts from dateTime again, it replaces any column time offset set just above.
                if (columnDayOfMonth >= 1) {
                    // Day columns past the month's length are skipped, such as the column for day
                    // 31 in a 30-day month.
                    if (columnDayOfMonth > maxDayOfMonth) {
                        continue; // Ignore
                    } else {
                        contentHandler.setTime(dateTime + columnDayOfMonth * 86400000L);
                    }
                }

                // Asked after the time is final, so the handler can reject based on this column's
                // own time.
                if (contentHandler.isCurrentTimeSeriesHeaderForCurrentTimeRejected()) {
                    continue;
                }

                final String columnValue = columnValues[columnIndexMap[columnIndex]];
                // The first value containing ',' or '.' fixes the decimal separator for the rest
                // of this parse. "1,5" makes it ','. A value with neither, such as "7", leaves it
                // open for the next one.
                if (effectiveDecimalSeparator == 0) {
                    if (columnValue.indexOf(',') != -1) {
                        effectiveDecimalSeparator = ',';
                    } else if (columnValue.indexOf('.') != -1) {
                        effectiveDecimalSeparator = '.';
                    }
                }
                // When true, the column does not fit the current series type and the value is not
                // applied.
                boolean rejectLine = rejectLineForRequiredAlphaOrNumericalColumn(contentHandler, metaData, columnIndex, columnValue);
                if (rejectLine) {
                    continue;
                }

                // Comment mode: the cell text becomes the comment and the value is NaN.
                if (timeInValueColumnAsComment) {
                    contentHandler.setValue(Float.NaN);
                    contentHandler.setComment(columnValue);
                    contentHandler.applyCurrentFields();
                } else {
                    if (metaData.getColumnType(columnIndex) == TimeSeriesTableMetadata.ColumnType.VALUE) {
                        // Skip alphanumeric values without digits unless configured otherwise
                        final boolean parseAlphanumericValue = !skipAlphanumericValues || nl.ixvodex.util.TextUtils.trimToNull(columnValue) == null
                                || nl.ixvodex.util.TextUtils.containsDigit(columnValue);
                        if (parseAlphanumericValue) {
                            // A limit symbol from the row's limit column takes precedence. Only
                            // when there is none, or it is unrecognized, does a leading '<', '>'
                            // or '~' on the value itself set the flag; the symbol is stripped, so
                            // "<0.5" becomes BELOW_DETECTION_RANGE with value "0.5".
                            OutOfDetectionRangeFlag outOfDetectionRangeFlag = rowOutOfDetectionRangeFlag;
                            final String value;
                            if (outOfDetectionRangeFlag == OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE) {
                                if (columnValue.startsWith("<")) {
                                    outOfDetectionRangeFlag = OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE;
                                    value = columnValue.substring(1);
                                } else if (columnValue.startsWith(">")) {
                                    outOfDetectionRangeFlag = OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE;
                                    value = columnValue.substring(1);
                                } else if (columnValue.startsWith("~")) {
                                    outOfDetectionRangeFlag = OutOfDetectionRangeFlag.VARYING;
                                    value = columnValue.substring(1);
                                } else {
                                    value = columnValue;
                                }
                            } else {
                                value = columnValue;
                            }
                            contentHandler.setOutOfDetectionRangeFlag(outOfDetectionRangeFlag);
                            // The handler converts the text using the detected or configured
                            // decimal separator; zero is passed when none could be determined yet.
                            contentHandler.setValue(effectiveDecimalSeparator, value);
                            contentHandler.applyCurrentFields();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true, so the caller skips the column, whenever the column's required parameter type
     * differs from the current series, whether or not the cell holds text. Only a non-blank cell
     * also logs a warning and rejects the sample.
     */
    private boolean rejectLineForRequiredAlphaOrNumericalColumn(final TimeSeriesContentHandler contentHandler,
                                                                final TimeSeriesTableMetadata metaData,
                                                                final int columnIndex, final String columnValue) {
        if (metaData.isColumnRequireEnumerationParameters(columnIndex) && !contentHandler.isCurrentTimeSeriesAlphanumeric()) {
            // Column is required for enumeration parameters, but the current parameter is numerical
            // An error is only given if this column has a value
            if (nl.ixvodex.util.TextUtils.trimToNull(columnValue) != null) {
                rejectAndLogWarn("Alphanumerical column being filled for numerical parameter");
                contentHandler.rejectSample();
            }
            return true;
        } else if (metaData.isColumnRequireNumericalParameters(columnIndex) && contentHandler.isCurrentTimeSeriesAlphanumeric()) {
            // Column is required for numerical parameters, but the current parameter is alphanumerical
            // An error is only given if this column has a value
            if (nl.ixvodex.util.TextUtils.trimToNull(columnValue) != null) {
                rejectAndLogWarn("Numerical column being filled for alphanumerical parameter");
                contentHandler.rejectSample();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Without start or end columns the row time is used as is. With them, each side that is
     * missing or unparsable is Long.MIN_VALUE; only when both end up that way is the range dropped
     * and plain time used.
     */
    private void setTimeAndRange(final TimeSeriesContentHandler contentHandler, final TimeSeriesTableMetadata metaData, final int[] columnIndexMap, final String[] columnValues, final long dateTime) {
        // Handle time range determination
        final int startDateTimeColumnIndex = metaData.getStartDateTimeColumnIndex();
        final int endDateTimeColumnIndex = metaData.getEndDateTimeColumnIndex();
        if (startDateTimeColumnIndex == -1 && endDateTimeColumnIndex == -1) {
            contentHandler.setTime(dateTime);
        } else {
            // Start and end columns are parsed with their own formats, so each needs a pattern in
            // the metadata.
            final long startTime = startDateTimeColumnIndex == -1 ? Long.MIN_VALUE :
                    parseDateTime(columnValues, columnIndexMap, startDateTimeColumnIndex, dateFormats[startDateTimeColumnIndex]);
            final long endTime = endDateTimeColumnIndex == -1 ? Long.MIN_VALUE :
                    parseDateTime(columnValues, columnIndexMap, endDateTimeColumnIndex, dateFormats[endDateTimeColumnIndex]);
            if (startTime == Long.MIN_VALUE && endTime == Long.MIN_VALUE) {
                contentHandler.setTime(dateTime);
            } else {
                contentHandler.setTimeAndRange(dateTime, startTime, endTime);
            }
        }
    }

    /**
     * A blank sample id is stored as null, and then no prefix is added. Otherwise a configured
     * column prefix is put in front, so prefix "S-" and text "12" give "S-12". The result is kept
     * in currentExternalSampleId for warnings.
     */
    private void parseSampleId(final TimeSeriesContentHandler contentHandler,
                               final TimeSeriesTableMetadata metaData,
                               final int[] columnIndexMap,
                               final String[] columnValues) {
        final int sampleIdColumnIndex = metaData.getSampleIdColumnIndex();
        if (sampleIdColumnIndex == -1) { return; }
        currentExternalSampleId = getString(columnValues, columnIndexMap, sampleIdColumnIndex, null);
        final String columnPrefix = metaData.getColumnPrefix(sampleIdColumnIndex);
        currentExternalSampleId = columnPrefix == null || currentExternalSampleId == null ? currentExternalSampleId : columnPrefix + currentExternalSampleId;
        contentHandler.setSampleId(currentExternalSampleId);
    }

    /**
     * For messages only. Without a header row the file column number is given as text, for example
     * "3".
     */
    private static String getColumnName(final String[] columnNames, final int[] columnIndexMap, final int metaDataColumnIndex) {
        if (metaDataColumnIndex == -1) {
            return null;
        }
        final int fileColumnIndex = columnIndexMap[metaDataColumnIndex];
        return columnNames == null ? String.valueOf(fileColumnIndex) : columnNames[fileColumnIndex];
    }

    /**
     * Only the first character of the limit symbol counts: "<" is below, ">" above, "~" varying. A
     * blank or any other symbol means inside the detection range.
     */
    private static OutOfDetectionRangeFlag getOutOfDetectionRangeFlag(final TimeSeriesTableMetadata metaData, final int[] columnIndexMap, final String[] columnValues) {
        final String limitSymbol = getString(columnValues, columnIndexMap, metaData.getLimitSymbolColumnIndex(), null);

        final OutOfDetectionRangeFlag outOfDetectionRangeFlag;
        if (limitSymbol == null) {
            outOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
        } else if (limitSymbol.startsWith("~")) {
            outOfDetectionRangeFlag = OutOfDetectionRangeFlag.VARYING;
        } else if (limitSymbol.startsWith("<")) {
            outOfDetectionRangeFlag = OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE;
        } else if (limitSymbol.startsWith(">")) {
            outOfDetectionRangeFlag = OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE;
        } else {
            outOfDetectionRangeFlag = OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE;
        }
        return outOfDetectionRangeFlag;
    }

    /**
     * Registers flag source columns in metadata order; parseFlagSourceColumns later refers to the
     * same positions i, so both loops must keep this order.
     */
    private static void createColumnFlagSources(final TimeSeriesContentHandler contentHandler, final TimeSeriesTableMetadata metaData) {
        final int flagSourceColumnCount = metaData.getFlagSourceColumnCount();
        for (int i = 0; i < flagSourceColumnCount; i++) {
            final int flagSourceColumnIdx = metaData.getFlagSourceColumnIndex(i);
            final String flagSourceColumnId = metaData.getFlagSourceColumnId(flagSourceColumnIdx);
            contentHandler.addFlagSourceColumn(flagSourceColumnId);
        }
    }

    /**
     * A blank qualifier cell stays null in the shared array; otherwise the column prefix is put in
     * front of the text.
     */
    private void parseQualifiers(final TimeSeriesTableMetadata metaData, final int[] columnIndexMap, final String[] qualifierIds, final String[] columnValues) {
        if (metaData.getQualifierColumnCount() == 0) { return; }
        final int qualifierColumnCount = metaData.getQualifierColumnCount();
        for (int i = 0; i < qualifierColumnCount; i++) {
            final String qualifierId = getString(columnValues, columnIndexMap, metaData.getQualifierColumnIndex(i), null);
            qualifierIds[i] = qualifierId == null ? null :
                    metaData.getColumnPrefix(metaData.getQualifierColumnIndex(i)) + qualifierId;
        }
        header.setQualifierIds(qualifierIds);
    }

    /**
     * Blank property cells are left out, so the built properties only hold keys with text in this
     * row. The shared builder is cleared first, so nothing carries over from the previous row.
     */
    private void parseProperties(final TimeSeriesContentHandler contentHandler, final TimeSeriesTableMetadata metaData, final int[] columnIndexMap, final String[] columnValues) {
        if (metaData.getPropertyColumnCount() == 0) { return; }
        builder.clear();
        final int propertyColumnCount = metaData.getPropertyColumnCount();
        for (int i = 0; i < propertyColumnCount; i++) {
            final String propertyText = getString(columnValues, columnIndexMap, metaData.getPropertyColumnIndex(i), null);
            if (propertyText == null) { continue; }
            final String key = metaData.getColumnPropertyKey(metaData.getPropertyColumnIndex(i));
            builder.addString(key, propertyText);
        }
        contentHandler.setProperties(builder.build());
    }

    /**
     * A flag source column with an id reports its text by position i. One without an id reports it
     * as the general flag source. Blank cells are passed on as null.
     */
    private static void parseFlagSourceColumns(final TimeSeriesContentHandler contentHandler, final TimeSeriesTableMetadata metaData, final int[] columnIndexMap, final String[] columnValues) {
        if (metaData.getFlagSourceColumnCount() == 0) { return; }
        final int flagSourceColumnCount = metaData.getFlagSourceColumnCount();
        for (int i = 0; i < flagSourceColumnCount; i++) {
            final int flagSourceColumnIndex = metaData.getFlagSourceColumnIndex(i);
            final String flagSourceText = getString(columnValues, columnIndexMap, flagSourceColumnIndex, null);
            final String flagSourceColumnId = metaData.getFlagSourceColumnId(flagSourceColumnIndex);
            if (flagSourceColumnId != null) {
                contentHandler.setColumnFlagSource(i, flagSourceText);
            } else {
                contentHandler.setFlagSource(flagSourceText);
            }
        }
    }

    /**
     * Header names are trimmed and upper-cased in place, so matching is case-insensitive and later
     * messages show the upper-case names. Any metadata column not found in the header fails the
     * parse with an IOException naming it.
     */
    private int[] getColumnIndexMap(final String[] columnNames) throws IOException {
        for (int i = 0; i < columnNames.length; i++) {
            columnNames[i] = columnNames[i].trim().toUpperCase();
        }
        final int[] columnIndexMap = new int[tableMetadata.getColumnCount()];
        for (int i = 0; i < columnIndexMap.length; i++) {
            final int columnIndex = StringArrayUtils.indexOf(columnNames, tableMetadata.getColumnName(i).toUpperCase());
            if (columnIndex == -1) {
                throw new IOException(tableMetadata.getColumnName(i) + " column missing");
            }
            columnIndexMap[i] = columnIndex;
        }
        return columnIndexMap;
    }

    /**
     * Any configured maximum of 28 or less fits every month, so it is returned without calendar
     * work. Otherwise the last day of the row's month is computed: from 1 Feb 2024, adding a month
     * gives 1 Mar and going back a day gives 29.
     */
    private int getMaxDayOfMonth(final long dateTime) {

        if (tableMetadata.getColumnMaxDayOfMonth() <= 28) {
            return tableMetadata.getColumnMaxDayOfMonth();
        }

        calendar.setTimeInMillis(dateTime);
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * A column index of -1, meaning not configured, or a blank cell both yield defaultValue; other
     * text is returned trimmed.
     */
    private static String getString(final String[] columnValues, final int[] columnIndexMap, final int columnIndex, final String defaultValue) {

        if (columnIndex == -1) {
            return defaultValue;
        } else {
            final String value = TextUtils.trimToNull(columnValues[columnIndexMap[columnIndex]]);
            return value == null ? defaultValue : value;
        }
    }

    /**
     * Reads every time-related column index from the metadata; with none configured,
     * Long.MIN_VALUE is returned at once and no column is read.
     */
    private long parseDateTime(final String[] columnValues, final int[] columnIndexMap, final FastDateFormat[] formats) {

        final int dateTimeColumnIndex = tableMetadata.getDateTimeColumnIndex();
        final int dateColumnIndex = tableMetadata.getDateColumnIndex();
        final int yearColumnIndex = tableMetadata.getYearColumnIndex();
        final int monthColumnIndex = tableMetadata.getMonthColumnIndex();
        final int dayColumnIndex = tableMetadata.getDayColumnIndex();
        final int timeColumnIndex = tableMetadata.getTimeColumnIndex();
        final int hourColumnIndex = tableMetadata.getHourColumnIndex();
        final int minuteColumnIndex = tableMetadata.getMinuteColumnIndex();
        final int secondColumnIndex = tableMetadata.getSecondColumnIndex();

        if (dateTimeColumnIndex == -1 && dateColumnIndex == -1
                && yearColumnIndex == -1 && monthColumnIndex == -1 && dayColumnIndex == -1
                && timeColumnIndex == -1 && hourColumnIndex == -1 && minuteColumnIndex == -1 && secondColumnIndex == -1) {
            return Long.MIN_VALUE;
        }

        return parseDateTime(columnValues, columnIndexMap, dateTimeColumnIndex, dateColumnIndex, yearColumnIndex,
                monthColumnIndex, dayColumnIndex, timeColumnIndex, hourColumnIndex, minuteColumnIndex, secondColumnIndex,
                formats);

    }

    /**
     * A forecast time needs a forecast date-time or forecast date column; a forecast time column
     * alone gives Long.MIN_VALUE.
     */
    private long parseForecastTime(final String[] columnValues, final int[] columnIndexMap, final FastDateFormat[] formats) {
        final int forecastDateTimeColumnIndex = tableMetadata.getForecastDateTimeColumnIndex();
        final int forecastDateColumnIndex = tableMetadata.getForecastDateColumnIndex();
        final int forecastTimeColumnIndex = tableMetadata.getForecastTimeColumnIndex();

        if (forecastDateTimeColumnIndex == -1 && forecastDateColumnIndex == -1) {
            return Long.MIN_VALUE;
        }

        return parseDateTime(columnValues, columnIndexMap,
                forecastDateTimeColumnIndex, forecastDateColumnIndex, forecastTimeColumnIndex, formats);
    }

    /**
     * Without year or hour columns the time comes from pattern-based columns. Otherwise the date
     * part, from the date column or year/month/day, and the time of day, from the time column or
     * hour/minute/second, are parsed separately and added. The assert states that a date-time
     * column is not combined with separate parts.
     */
    private long parseDateTime(final String[] columnValues, final int[] columnIndexMap,
                               final int dateTimeColumnIndex, final int dateColumnIndex,
                               final int yearColumnIndex, final int monthColumnIndex, final int dayColumnIndex,
                               final int timeColumnIndex, final int hourColumnIndex, final int minuteColumnIndex, final int secondColumnIndex,
                               final FastDateFormat[] formats) {

        if (yearColumnIndex == -1 && hourColumnIndex == -1) {
            return parseDateTime(columnValues, columnIndexMap, dateTimeColumnIndex, dateColumnIndex, timeColumnIndex, formats);
        } else {
            assert dateTimeColumnIndex == -1;
            return parseDateMillis(columnValues, columnIndexMap, dateColumnIndex, yearColumnIndex, monthColumnIndex,
                    dayColumnIndex, formats)
                    + parseTimeMillis(columnValues, columnIndexMap, timeColumnIndex,
                    hourColumnIndex, minuteColumnIndex, secondColumnIndex, formats);
        }

    }

    /**
     * Without a year column the date column's pattern is used; with one, the year, month and day
     * columns must all be configured and non-blank.
     */
    private long parseDateMillis(final String[] columnValues, final int[] columnIndexMap,
                                 final int dateTimeColumnIndex, final int yearColumnIndex,
                                 final int monthColumnIndex, final int dayColumnIndex,
                                 final FastDateFormat[] formats) {
        if (yearColumnIndex == -1) {
            return parseDateTime(columnValues, columnIndexMap, dateTimeColumnIndex, formats[dateTimeColumnIndex]);
        } else {
            final String yearText = TextUtils.trimToNull(columnValues[columnIndexMap[yearColumnIndex]]);
            final String monthText = TextUtils.trimToNull(columnValues[columnIndexMap[monthColumnIndex]]);
            final String dayText = TextUtils.trimToNull(columnValues[columnIndexMap[dayColumnIndex]]);
            if (yearText == null || monthText == null || dayText == null) {
                // Only the first empty-part warning per parser instance is logged, so a wrongly
                // split file does not log every row.
                if (!loggedParsingError) {
                    rejectAndLogWarn("Unable to interpret year, month and day column because text for one or more is empty. Check if the correct columnSeparator is configured.");
                    loggedParsingError = true;
                }
                // Return a date time which will automatically be rejected
                return Long.MIN_VALUE;
            }
            try {
                final int year = TextUtils.parseInt(yearText);
                final int month = TextUtils.parseInt(monthText);
                final int day = TextUtils.parseInt(dayText);
                // The three numbers are passed unchanged; their meaning, such as the base of the
                // month, is that of FastGregorianCalendar.getTime.
                return fastCalendar.getTime(year, month, day);
            } catch (NumberFormatException e) {
                rejectAndLogWarn("Unable to interpret " + yearText + " as year, " + monthText + " as month, " +
                        "or " + dayText + " as day of the month: " + e);
                return Long.MIN_VALUE;
            }
        }
    }

    /**
     * Returns milliseconds since midnight. For 13:30:15 that is 13 × 3600000 + 30 × 60000 + 15 ×
     * 1000 = 48615000. Hour 24 is accepted, so 24:00:00 gives 86400000.
     */
    private long parseTimeMillis(final String[] columnValues, final int[] columnIndexMap,
                                 final int timeColumnIndex, final int hourColumnIndex, final int minuteColumnIndex, final int secondColumnIndex,
                                 final FastDateFormat[] formats) {
        if (timeColumnIndex != -1) {
            return parseDateTime(columnValues, columnIndexMap, timeColumnIndex, formats[timeColumnIndex]);
        } else {
            final String hourText = TextUtils.trimToNull(columnValues[columnIndexMap[hourColumnIndex]]);
            if (hourText == null) {
                if (!loggedParsingError) {
                    rejectAndLogWarn("Unable to interpret hourColumn because it is empty. Check if the correct columnSeparator is configured.");
                    loggedParsingError = true;
                }
                // Return a date time which will automatically be rejected
                return Long.MIN_VALUE;
            }
            try {
                final int hours = TextUtils.parseInt(hourText);
                final int minutes = parseOptionalTimeColumn(columnValues, columnIndexMap, minuteColumnIndex);
                final int seconds = parseOptionalTimeColumn(columnValues, columnIndexMap, secondColumnIndex);

                // Range check after parsing: minutes and seconds must be 0 to 59 and hours 0 to
                // 24; anything outside logs a warning and gives Long.MIN_VALUE.
                if (hours < 0 || hours > 24 || minutes < 0 || minutes > 59 || seconds < 0 || seconds > 59) {
                    rejectAndLogWarn("Unable to interpret " + hours + ":" + minutes + ":" + seconds
                            + " as a valid time. Please make sure the hour is between 0 and 24, and the minutes and seconds between 0 and 59.");
                    return Long.MIN_VALUE;
                }
                return hours * 3600000L + minutes * 60000L + seconds * 1000L;

            } catch (NumberFormatException e) {
                rejectAndLogWarn("Unable to interpret " + hourText + " as a number of hours: " + e);
                return Long.MIN_VALUE;
            }
        }
    }

    /**
     * Minute and second columns are optional: not configured, blank or unparsable all count as 0.
     * The last two log a warning but do not reject the row.
     */
    private static int parseOptionalTimeColumn(final String[] columnValues, final int[] columnIndexMap,
                                               final int timeColumnIndex) {
        if (timeColumnIndex == -1) {
            return 0;
        }
        final String timeText = TextUtils.trimToNull(columnValues[columnIndexMap[timeColumnIndex]]);
        if (timeText == null) {
            log.warn("Unable to interpret " + columnValues[columnIndexMap[timeColumnIndex]] + " as a number of minutes or seconds.");
            return 0;
        }

        try {
            return TextUtils.parseInt(timeText);
        } catch (NumberFormatException e) {
            log.warn("Unable to interpret " + timeText + " as a number of minutes or seconds: " + e);
            return 0;
        }
    }

    /**
     * Precedence: a date-time column wins; otherwise a date column, combined with the time column
     * when there is one.
     */
    private long parseDateTime(final String[] columnValues, final int[] columnIndexMap,
                               final int dateTimeColumnIndex, final int dateColumnIndex, final int timeColumnIndex,
                               final FastDateFormat[] formats) {

        if (dateTimeColumnIndex != -1) {
            return parseDateTime(columnValues, columnIndexMap, dateTimeColumnIndex, formats[dateTimeColumnIndex]);
        }

        if (timeColumnIndex == -1) {
            return parseDateTime(columnValues, columnIndexMap, dateColumnIndex, formats[dateColumnIndex]);
        } else {

            // The combined date and time are parsed in the time zone of the date format
            return parseDateTime(columnValues, columnIndexMap, dateColumnIndex, timeColumnIndex,
                    formats[dateColumnIndex], formats[timeColumnIndex]);
        }

    }

    /**
     * A blank cell gives Long.MIN_VALUE without rejecting. Text the format cannot parse logs a
     * warning and rejects the current sample through the handler of the running parse.
     */
    private long parseDateTime(final String[] columnValues, final int[] columnIndexMap, final int columnIndex,
                               final FastDateFormat format) {

        final String timeText = TextUtils.trimToNull(columnValues[columnIndexMap[columnIndex]]);
        if (timeText == null) {
            return Long.MIN_VALUE;
        } else {
            try {
                return format.parseToMillis(timeText);
            } catch (ParseException e) {
                rejectAndLogWarn("Can not parse: " + timeText + " with format " + format);
                contentHandler.rejectSample();
                return Long.MIN_VALUE;
            }
        }
    }

    /**
     * Appends " at line N" when a line number reader was set and " for sample X" when the row has
     * a sample id, so each warning can be traced to its row.
     */
    private void rejectAndLogWarn(final String message) {
        String adjustedMessage = message;
        if (lineNumberReader != null) {
            adjustedMessage += String.format(" at line %d", lineNumberReader.getLineNumber());
        }
        if (currentExternalSampleId != null) {
            adjustedMessage += String.format(" for sample %s", currentExternalSampleId);
        }
        log.warn(adjustedMessage);
    }

    /**
     * Parses a date column combined with an optional time column.
     *
     * @param columnValues             columnValues
     * @param columnIndexMap           columnIndexMap
     * @param tableDateTimeColumnIndex date column index
     * @param tableTimeColumnIndex     time column index
     * @return Long.MIN_VALUE if the date is missing or can not be parsed. The sample is only rejected when the date
     *         alone can not be parsed.
     */
    private long parseDateTime(final String[] columnValues, final int[] columnIndexMap,
                               final int tableDateTimeColumnIndex, final int tableTimeColumnIndex,
                               final FastDateFormat dateFormat, final FastDateFormat timeFormat) {

        // A blank date gives Long.MIN_VALUE even when a time is present.
        final String dateTxt = TextUtils.trimToNull(columnValues[columnIndexMap[tableDateTimeColumnIndex]]);
        if (dateTxt == null) { return Long.MIN_VALUE; }
        final String timeText = TextUtils.trimToNull(columnValues[columnIndexMap[tableTimeColumnIndex]]);
        if (timeText == null) {
            try {
                return dateFormat.parseToMillis(dateTxt);
            } catch (ParseException e) {
                rejectAndLogWarn("Can not parse: " + dateTxt + " with format " + dateFormat);
                contentHandler.rejectSample();
                return Long.MIN_VALUE;
            }
        } else {
            // Patterns and texts are joined with one space: "yyyy-MM-dd" and "HH:mm" give the
            // pattern "yyyy-MM-dd HH:mm" for the text "2024-03-01 12:00". The combined format is
            // built per row from the date format's time zone and locale.
            final String pattern = dateFormat.toPattern() + " " + timeFormat.toPattern();
            final FastDateFormat combinedDateTimeFormat = FastDateFormat.getInstance(pattern, dateFormat.getTimeZone(), dateFormat.getLocale(), null);
            try {
                return combinedDateTimeFormat.parseToMillis(dateTxt + " " + timeText);
            } catch (ParseException e) {
                rejectAndLogWarn("Can not parse: " + timeText + " with format " + timeFormat.toPattern());
                return Long.MIN_VALUE;
            }
        }
    }

    @Override public void parse(final URL url, final String username, final String password, final TimeSeriesContentHandler contentHandler)
            throws Exception {
        // A fresh instance does the work, so per-parse state of this parser is not touched; it
        // gets this parser's table metadata and settings.
        final GeneralCsvTimeSeriesParser instance = new GeneralCsvTimeSeriesParser();
        instance.setTimeSeriesTableMetadata(this.tableMetadata);
        instance.setColumnSeparator(this.columnSeparator);
        instance.setDecimalSeparator(this.decimalSeparator);
        instance.setSkipAlphanumericValues(this.skipAlphanumericValues);

        final Authenticator authenticator;
        // Credentials are only used when both username and password are given.
        if (username != null && password != null) {
            // The authenticator is only set on the connection opened for this URL.
            authenticator = new Authenticator() {
                @Override protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(username, password.toCharArray());
                }
            };
        } else {
            authenticator = null;
        }

        // Round-tripping through URI rejects malformed locations, which are then reported as an
        // invalid URL.
        final String location = url.toString();
        // Both the stream and the line reader are closed when the parse ends, whether it succeeds
        // or fails.
        try (final InputStream urlInputStream = openStream(new URI(location).toURL(), authenticator);
             final LineReader lineReader = new LineReader(urlInputStream, Charset.defaultCharset(), "urlInputStream")) {

            instance.parse(lineReader, "urlInputStream", contentHandler);
        } catch (URISyntaxException | MalformedURLException e) {
            throw new Exception("Invalid URL: " + location, e);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new Exception("Problems reading data from URL: " + location + "\n" +
                    "Possibly wrong username / password and/or <serverUrl> instead of <folder> in configuration " +
                    "(folder is required for import from FTP)", e);
        }
    }

    /**
     * The authenticator is only applied to HTTP connections; other URL schemes open without it.
     */
    private static InputStream openStream(final URL url, final Authenticator authenticator) throws IOException {
        final URLConnection connection = url.openConnection();
        if (authenticator != null && connection instanceof HttpURLConnection) {
            ((HttpURLConnection) connection).setAuthenticator(authenticator);
        }
        return connection.getInputStream();
    }

    /**
     * Copied onto the instance used by the URL-based parse and read per value in the column loop.
     */
    public void setSkipAlphanumericValues(final boolean skipAlphanumericValues) {
        this.skipAlphanumericValues = skipAlphanumericValues;
    }

    /**
     * Zero turns on auto-detection from the first line; it is also copied to the instance used by
     * the URL-based parse.
     */
    @Override public void setColumnSeparator(final char columnSeparator) {
        this.columnSeparator = columnSeparator;
    }

    /**
     * Has effect only together with a non-zero column separator.
     */
    @Override public void setDecimalSeparator(final char decimalSeparator) {
        this.decimalSeparator = decimalSeparator;
    }

    /**
     * Gives warnings a line number; without it messages carry only the sample id, if any.
     */
    @Override public void setLineNumberReader(final LineNumberReader lineNumberReader) {
        this.lineNumberReader = lineNumberReader;
    }

}
