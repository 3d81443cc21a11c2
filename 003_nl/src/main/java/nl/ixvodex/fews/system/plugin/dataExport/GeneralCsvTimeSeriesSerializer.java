/*
 * Writes time series content as delimited text lines whose cells are laid out by a table metadata
 * description, either one line per series per time step or, when value columns are keyed by
 * location or parameter, one merged line per location or parameter per time step. serialize checks
 * the metadata and time zone, builds per-column date formats, writes an optional header line, maps
 * flag source columns to content columns and then picks the layout. setTimeSeriesTableMetadata
 * must be called before serialize. Each line is built as a String array indexed by metadata column
 * index and handed to the LineWriter. The line counter is instance state that keeps counting
 * across serialize calls.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.util.AnnotationSerializer;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ColumnSeparatorConsumer;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DecimalSeparatorConsumer;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertyType;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.TextSerializer;
import nl.ixvodex.util.timeseries.OutOfDetectionRangeFlag;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadata;
import nl.ixvodex.util.timeseries.TimeSeriesTableMetadataConsumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Serializer whose separators and table metadata are set through the consumer interfaces before
 * serialize is called; the metadata drives every column decision.
 */
public class GeneralCsvTimeSeriesSerializer implements TextSerializer<TimeSeriesContent>,
    TimeSeriesTableMetadataConsumer, DecimalSeparatorConsumer, ColumnSeparatorConsumer, AnnotationSerializer
{

    private static final Logger log = LogManager.getLogger();
    /**
     * Used when formatting content values and float properties; double properties go through
     * Double.toString and keep '.' whatever this is.
     */
    private char decimalSeparator = '.';
    private char columnSeparator = ';';
    /**
     * Stays null until setTimeSeriesTableMetadata is called; serialize throws
     * IllegalStateException while it is null.
     */
    private TimeSeriesTableMetadata timeSeriesTableMetadata = null;
    /**
     * Parallel to the metadata's flag source column sequence: entry i holds the content's flag
     * source column index for the i-th flag source column, resolved at the start of each
     * serialize.
     */
    private int[] flagSourceColumnContentIndices = Clasz.ints.emptyArray();
    /**
     * Scratch buffer that TextUtils.format fills when float properties are turned into text.
     */
    private final char[] tempBuffer = new char[20];
    /**
     * Indexed by metadata column index, not by date column order; rebuilt for the content's
     * default time zone on every serialize.
     */
    private FastDateFormat[] dateFormats = null;
    /**
     * Starts at 1 and advances once for the header line and once for each LINE_NUMBER cell, so
     * with a header the first LINE_NUMBER cell reads "2".
     */
    private int lineCounter = 1;

    /**
     * Checks everything it can before writing any line, so configuration errors surface before
     * output starts; the content's missing value and unreliable handling are changed as a side
     * effect.
     */
    public void serialize(TimeSeriesContent timeSeriesContent, LineWriter writer, String linePrefix) throws Exception
    {
        Arguments.require
            .notNull(timeSeriesContent)
            .notNull(writer);

        if (timeSeriesTableMetadata == null)
            throw new IllegalStateException("first call setTimeSeriesTableMetadata");
        final TimeSeriesTableMetadata metadata = timeSeriesTableMetadata;

        // True when the metadata says no date-time column carries a time or day of month, in which
        // case a daylight saving zone is tolerated.
        final boolean emptyDateTime = metadata.getColumnMaxTime() == 0 && metadata.getColumnMaxDayOfMonth() == 0;

        if (timeSeriesContent.getDefaultTimeZone().useDaylightTime() && !emptyDateTime)
            throw new UnsupportedOperationException("Time zone with daylight saving time not supported");

        // Each of date-time, date and time columns, when present (index not -1), needs a pattern,
        // because dateFormats[columnIndex].toPattern() is called for it later.
        if (metadata.getDateTimeColumnIndex() != -1
            && metadata.getColumnPattern(metadata.getDateTimeColumnIndex()) == null)
            throw new IllegalArgumentException("Date time pattern missing for date time column in table meta data configuration");

        if (metadata.getDateColumnIndex() != -1
            && metadata.getColumnPattern(metadata.getDateColumnIndex()) == null)
            throw new IllegalArgumentException("Date pattern missing for date column in table meta data configuration");

        if (metadata.getTimeColumnIndex() != -1
            && metadata.getColumnPattern(metadata.getTimeColumnIndex()) == null)
            throw new IllegalArgumentException("Time pattern missing for time column in table meta data configuration");

        dateFormats = metadata.createDateTimeFormats(timeSeriesContent.getDefaultTimeZone());

        // A missing value that prints as "NaN" is swapped for -999.0f on the content before any
        // value is written.
        if (TextUtils.equals(timeSeriesContent.getDefaultMissingValue('.'), "NaN"))
            timeSeriesContent.setMissingValue(-999.0f);

        // Without a flag column the reliability of a value cannot be written, so unreliable values
        // are exported as missing values instead.
        if (!metadata.hasFlagColumn())
            timeSeriesContent.setUnreliablesAsMissings(true);

        // The header line counts as a line, which is why lineCounter advances here.
        if (metadata.containsColumnNames())
        {
            writer.writeLine(metadata.getColumnNames(), columnSeparator);
            lineCounter++;
        }

        // Must run before setColumns, because the single value column path reads
        // flagSourceColumnContentIndices for every line.
        setFlagSourceColumnsContentIndices(timeSeriesContent, metadata);
        setColumns(timeSeriesContent, metadata, writer);
    }

    /**
     * Resolves each flag source column to its position in the content through the column's ID; an
     * ID the content does not know fails fast instead of writing a wrong flag source later.
     */
    private void setFlagSourceColumnsContentIndices(TimeSeriesContent timeSeriesContent, TimeSeriesTableMetadata metadata)
    {
        flagSourceColumnContentIndices = new int[metadata.getFlagSourceColumnCount()];
        for (int i = 0; i < flagSourceColumnContentIndices.length; i++)
        {
            int flagSourceColumnIndex = timeSeriesContent.getFlagSourceColumnIndex(
                metadata.getFlagSourceColumnId(metadata.getFlagSourceColumnIndex(i)));

            if (flagSourceColumnIndex == -1)
                throw new IllegalStateException("contentIndex == -1");

            flagSourceColumnContentIndices[i] = flagSourceColumnIndex;
        }
    }

    /**
     * Chooses the layout; in the multiple value column case byLocation is true when there is no
     * parameter column, and it is passed on as parameterAsRows.
     */
    private void setColumns(
        TimeSeriesContent c,
        TimeSeriesTableMetadata metadata,
        LineWriter w
    ) throws Exception
    {
        final int columnCount = metadata.getColumnCount();

        if (hasMultipleValueColumns(metadata))
        {
            final boolean byLocation = metadata.getParameterIdColumnIndex() == -1;
            writeLinesMultipleValueColumns(c, metadata, w, columnCount, byLocation);
            return;
        }

        writeLinesSingleValueColumn(c, metadata, w, columnCount);
    }

    /**
     * Returns true only when exactly one of the parameter and location columns exists and the
     * value columns are tagged with the missing kind of ID; for example, a location column, no
     * parameter column and value columns tagged with parameter IDs give true, while having both
     * columns always gives false.
     */
    private static boolean hasMultipleValueColumns(TimeSeriesTableMetadata m) throws Exception
    {
        boolean hasParameterColumn = m.getParameterIdColumnIndex() != -1;
        boolean hasLocationColumn = m.getLocationIdColumnIndex() != -1;
        // With neither column a row could not say which series its values belong to, so this is a
        // configuration error.
        if (!hasParameterColumn && !hasLocationColumn)
            throw m.getConfigFile().error("Specify at least 1 parameter or location column");

        if (!hasLocationColumn || !hasParameterColumn)
            return m.containsColumnLocationId() && !hasLocationColumn || m.containsColumnParameterId() && !hasParameterColumn;

        return false;
    }

    /**
     * Loops over content time steps in the outer loop and series in the inner one, so output is
     * grouped by time: at time t every series with a value at t gets its own line before time t+1
     * starts.
     */
    private void writeLinesSingleValueColumn(
        TimeSeriesContent c,
        TimeSeriesTableMetadata m,
        LineWriter w,
        int numberOfColumns)
        throws Exception
    {
        int timeSeriesCount = c.getTimeSeriesCount();
        if (timeSeriesCount == 0)
        {
            log.warn("No time series to export");
            return;
        }
        final int timeCount = c.getContentTimeCount();
        for (int t = 0; t < timeCount; t++)
        {
            c.setContentTimeIndex(t);
            writeLineSingleValueColumn(c, m, w, numberOfColumns, timeSeriesCount);
        }
    }

    /**
     * With parameterAsRows each line is one location at one time step and its parameters go to
     * their value columns; otherwise each line is one parameter and its locations fill the value
     * columns.
     */
    private void writeLinesMultipleValueColumns(
        TimeSeriesContent c,
        TimeSeriesTableMetadata m,
        LineWriter w,
        int numberOfColumns,
        boolean parameterAsRows)
        throws Exception
    {
        int timeSeriesCount = c.getTimeSeriesCount();
        if (timeSeriesCount == 0)
        {
            log.warn("No time series to export");
            return;
        }

        boolean locationAsColumns = !parameterAsRows;
        final Map<String, Integer> parameterColumnIndices = new HashMap<>();
        final Map<String, Integer> locationColumnIndices = new HashMap<>();
        fillSpecificColumnMaps(m, parameterColumnIndices, locationColumnIndices);

        // LinkedHashSet keeps the first-seen order of series, so rows come out in series order and
        // duplicate IDs give one row.
        Set<String> rowEntries = new LinkedHashSet<>();
        if (parameterAsRows)
        {
            for (int i = 0; i < timeSeriesCount; i++)
            {
                c.setTimeSeriesIndex(i);
                rowEntries.add(c.getTimeSeriesHeader().getLocationId());
            }
        }

        // Only one of rowEntries and columnEntries is filled, depending on parameterAsRows, so the
        // two loops below together write one line per distinct ID per time step.
        Set<String> columnEntries = new LinkedHashSet<>();
        if (locationAsColumns)
        {
            for (int i = 0; i < timeSeriesCount; i++)
            {
                c.setTimeSeriesIndex(i);
                columnEntries.add(c.getTimeSeriesHeader().getParameterId());
            }
        }

        // Moves the cursor back to the first series after the ID collection loops; fillLine then
        // sets the series index itself for each series.
        c.setTimeSeriesIndex(0);

        final int timeCount = c.getContentTimeCount();
        for (int t = 0; t < timeCount; t++)
        {
            c.setContentTimeIndex(t);

            for (String id1 : rowEntries)
            {
                writeLineSpecificParameterLocationColumns(c, m, w, numberOfColumns, parameterColumnIndices, parameterAsRows, locationColumnIndices, timeSeriesCount, id1);
            }
            for (String id : columnEntries)
            {
                writeLineSpecificParameterLocationColumns(c, m, w, numberOfColumns, parameterColumnIndices, parameterAsRows, locationColumnIndices, timeSeriesCount, id);
            }
        }
    }

    /**
     * Maps each ID that tags a VALUE column to that column's index; when two VALUE columns carry
     * the same ID, the later column index overwrites the earlier one in the map.
     */
    private static void fillSpecificColumnMaps(
        TimeSeriesTableMetadata metadata,
        Map<String, Integer> parameterColumnIndices,
        Map<String, Integer> locationColumnIndices)
    {
        int columnCount = metadata.getColumnCount();
        for (int columnIndex = 0; columnIndex < columnCount; columnIndex++)
        {
            if (metadata.getColumnType(columnIndex) == TimeSeriesTableMetadata.ColumnType.VALUE)
            {
                final String columnLocationId = metadata.getColumnLocationId(columnIndex);
                if (columnLocationId != null)
                    locationColumnIndices.put(columnLocationId, columnIndex);
                final String columnParameterId = metadata.getColumnParameterId(columnIndex);
                if (columnParameterId != null)
                    parameterColumnIndices.put(columnParameterId, columnIndex);
            }
        }
    }

    /**
     * Builds a fresh line for one location or parameter at the current time step; a line with no
     * cells filled, because no series had a value then, is not written.
     */
    private void writeLineSpecificParameterLocationColumns(TimeSeriesContent content, TimeSeriesTableMetadata metadata, LineWriter lineWriter, int numberOfColumns, Map<String, Integer> parameterColumnIndices, boolean parametersAsRows, Map<String, Integer> locationColumnIndices, int timeSeriesCount, String entry) throws Exception
    {
        String[] lineStrings = new String[numberOfColumns];

        fillLine(content, metadata, numberOfColumns, parameterColumnIndices, parametersAsRows, locationColumnIndices, timeSeriesCount, lineStrings, entry);

        if (ObjectArrayUtils.containsNonNull(lineStrings))
            lineWriter.writeLine(lineStrings, columnSeparator);
    }

    /**
     * Every series with a value at the current time whose location (parameterAsRows) or parameter
     * matches token writes into the same line, so several series merge; a null token disables the
     * filter. Identity and time cells are overwritten by each later matching series.
     */
    private void fillLine(TimeSeriesContent c, TimeSeriesTableMetadata m, int numberOfColumns, Map<String, Integer> parameterColumnIndices, boolean parametersAsRows, Map<String, Integer> locationColumnIndices, int timeSeriesCount, String[] line, String token) throws Exception
    {
        for (int t = 0; t < timeSeriesCount; t++)
        {
            c.setTimeSeriesIndex(t);
            if (c.isTimeAvailable())
            {
                final TimeSeriesHeader header = c.getTimeSeriesHeader();
                final String parameterId = header.getParameterId();
                final String locationId = header.getLocationId();
                if (token != null)
                {
                    if (parametersAsRows && !locationId.equals(token))
                        continue;
                    if (!parametersAsRows && !parameterId.equals(token))
                        continue;
                }

                fillValueColumn(c, m, parameterColumnIndices, parametersAsRows, locationColumnIndices, line, parameterId, locationId, header.getEnumerationSize() > 0);
                fillSingleColumn(c, m, numberOfColumns, line, parameterId, locationId, c.getUser());
            }
        }
    }

    /**
     * Only the date, time, parameter, location and user cells are filled in the merged layout; all
     * other column types stay null and are written as empty cells by the line writer.
     */
    private void fillSingleColumn(TimeSeriesContent c, TimeSeriesTableMetadata m, int numberOfColumns, String[] line, String parameterId, String locationId, String user)
    {
        for (int columnIndex = 0; columnIndex < numberOfColumns; ++columnIndex)
        {
            switch (m.getColumnType(columnIndex))
            {
                case COMMENT:
                    break;
                case ENSEMBLE:
                    break;
                case ENSEMBLEMEMBER:
                    break;
                case DATE_TIME:
                    // The time comes from the content's current time step, formatted with the
                    // column's pattern in the content's default time zone.
                    line[columnIndex] = c.getTime(c.getDefaultTimeZone(), dateFormats[columnIndex].toPattern());
                    break;
                case DATE:
                    line[columnIndex] = c.getTime(c.getDefaultTimeZone(), dateFormats[columnIndex].toPattern());
                    break;
                case TIME:
                    line[columnIndex] = c.getTime(c.getDefaultTimeZone(), dateFormats[columnIndex].toPattern());
                    break;
                case FORECAST_DATE_TIME:
                    break;
                case FORECAST_DATE:
                    break;
                case FORECAST_TIME:
                    break;
                case FLAG:
                    break;
                case PARAMETER:
                    line[columnIndex] = parameterId;
                    break;
                case LOCATION:
                    line[columnIndex] = locationId;
                    break;
                case USER:
                    line[columnIndex] = user;
                    break;
                case VALUE:
                    break;
                case UNIT:
                    break;
                case SAMPLE_ID:
                    break;
                case LINE_NUMBER:
                    break;
                case LIMIT_SYMBOL:
                    break;
                case START_DATE_TIME:
                    break;
                case END_DATE_TIME:
                    break;
            }
        }
    }

    /**
     * Puts the current value of one series into the VALUE column tagged with its parameter
     * (parameterAsRows) or its location; a series whose ID has no such column stops the export
     * with a configuration error.
     */
    private void fillValueColumn(TimeSeriesContent c, TimeSeriesTableMetadata m, Map<String, Integer> parameterColumnIndices, boolean parametersAsRows, Map<String, Integer> locationColumnIndices, String[] line, String parameterId, String locationId, boolean isEnumeration) throws Exception
    {
        final Integer locationColumnIndex = locationColumnIndices.get(locationId);
        if (!parametersAsRows && locationColumnIndex == null)
            throw m.getConfigFile().error("The time series can not be exported because the associated location is not specified in the export format.");
        final Integer parameterColumnIndex = parameterColumnIndices.get(parameterId);
        if (parametersAsRows && parameterColumnIndex == null)
            throw m.getConfigFile().error("The time series can not be exported because the associated parameter is not specified in the export format.");
        final Integer columnIndex = parametersAsRows ? parameterColumnIndex : locationColumnIndex;
        assert m.getColumnType(columnIndex) == TimeSeriesTableMetadata.ColumnType.VALUE;
        line[columnIndex] = getValue(c, m, columnIndex, isEnumeration);
    }

    /**
     * Every series with a value at the current time step gives exactly one line, even if all its
     * cells are null, unlike the merged layout.
     */
    private void writeLineSingleValueColumn(TimeSeriesContent content, TimeSeriesTableMetadata metadata, LineWriter lineWriter, int numberOfColumns, int timeSeriesCount) throws Exception
    {
        for (int t = 0; t < timeSeriesCount; t++)
        {
            content.setTimeSeriesIndex(t);
            if (content.isTimeAvailable())
            {
                final TimeSeriesHeader header = content.getTimeSeriesHeader();
                final String parameterId = header.getParameterId();
                final String locationId = header.getLocationId();
                final String ensembleId = header.getEnsembleId();
                final String ensembleMemberId = header.getEnsembleMemberId();
                final String unit = header.getUnit();
                final long fcTime = header.getForecastTime();
                final int qualifierCount = header.getQualifierCount();
                String[] lineStrings = new String[numberOfColumns];

                final boolean containsDefaultValues = metadata.containsDefaultValues();
                // Qualifier columns are filled when the header has qualifiers, or when defaults
                // exist so empty qualifier cells can get their default.
                if (metadata.getQualifierColumnCount() > 0 && (qualifierCount > 0 || containsDefaultValues))
                    setQualifierColumns(metadata, header, qualifierCount, lineStrings);

                final Properties attributes = header.getAttributes();
                if (metadata.getAttributeColumnCount() > 0 && attributes != null && !attributes.isEmpty())
                    setAttributeColumns(metadata, attributes, lineStrings);

                final Properties properties = content.getProperties();
                if (metadata.getPropertyColumnCount() > 0 && properties != null && !properties.isEmpty())
                    setPropertyColumns(metadata, lineStrings, properties);

                // Flag source columns are set after the other cells, so their text is what ends up
                // in those column indices.
                setSingleColumns(content, metadata, numberOfColumns, parameterId, locationId, ensembleId, ensembleMemberId, header.getEnumerationSize() > 0, unit, fcTime, lineStrings, dateFormats);
                if (metadata.getFlagSourceColumnCount() > 0)
                    setFlagSourceColumns(content, metadata, lineStrings);

                lineWriter.writeLine(lineStrings, columnSeparator);
            }
        }
    }

    /**
     * Looks up each property column's key in the content properties; a key that is absent gives an
     * empty string.
     */
    private void setPropertyColumns(TimeSeriesTableMetadata m, String[] lineStrings, Properties properties) throws Exception
    {
        int propertyColumnCount = m.getPropertyColumnCount();
        for (int i = 0; i < propertyColumnCount; i++)
        {
            int propertyColumnIndex = m.getPropertyColumnIndex(i);
            lineStrings[propertyColumnIndex] = getPropertyAsString(properties, m.getColumnPropertyKey(propertyColumnIndex), propertyColumnIndex);
        }
    }

    /**
     * Each qualifier column takes the part of a qualifier ID after its prefix, compared ignoring
     * case; for prefix "depth=" and qualifier "DEPTH=5" the cell becomes "5". If several
     * qualifiers match, the last one wins; with no match the column default is used.
     */
    private static void setQualifierColumns(TimeSeriesTableMetadata m, TimeSeriesHeader th, int qualifierCount, String[] lineStrings)
    {
        int qualifierColumnCount = m.getQualifierColumnCount();
        for (int i = 0; i < qualifierColumnCount; ++i)
        {
            int columnIndex = m.getQualifierColumnIndex(i);
            String columnPrefix = m.getColumnPrefix(columnIndex);
            for (int j = 0; j < qualifierCount; j++)
            {
                String qualifierId = th.getQualifierId(j);
                if (TextUtils.startsWithIgnoreCase(qualifierId, columnPrefix))
                    lineStrings[columnIndex] = qualifierId.substring(columnPrefix.length());
            }
            if (lineStrings[columnIndex] == null && m.getDefaultValue(columnIndex) != null)
                lineStrings[columnIndex] = m.getDefaultValue(columnIndex);
        }
    }

    /**
     * Uses the indices resolved in serialize, so it relies on setFlagSourceColumnsContentIndices
     * having run for the same metadata and content.
     */
    private void setFlagSourceColumns(TimeSeriesContent c, TimeSeriesTableMetadata m, String[] lineStrings)
    {
        for (int flagSourceColumnSequenceNumber = 0; flagSourceColumnSequenceNumber < flagSourceColumnContentIndices.length;
             flagSourceColumnSequenceNumber++)
        {
            int flagSourceContentIndex = flagSourceColumnContentIndices[flagSourceColumnSequenceNumber];
            assert flagSourceContentIndex != -1;
            int flagSourceColumnIndex = m.getFlagSourceColumnIndex(flagSourceColumnSequenceNumber);
            lineStrings[flagSourceColumnIndex] = c.getColumnFlagSource(flagSourceContentIndex);
        }
    }

    /**
     * Same as property columns but reads header attributes by the column's attribute ID; absent
     * attributes give an empty string.
     */
    private void setAttributeColumns(TimeSeriesTableMetadata m, Properties properties, String[] lineStrings) throws Exception
    {
        int attributeColumnCount = m.getAttributeColumnCount();
        for (int i = 0; i < attributeColumnCount; ++i)
        {
            int columnIndex = m.getAttributeColumnIndex(i);
            lineStrings[columnIndex] = getPropertyAsString(properties, m.getColumnAttributeId(columnIndex), columnIndex);
        }
    }

    /**
     * Converts one typed property to text by its PropertyType; floats use decimalSeparator and as
     * many decimals as MathUtils.getMaxNumberOfDecimals reports for the value.
     */
    private String getPropertyAsString(Properties properties, String attributeColumnId, int columnIndex) throws Exception
    {
        final int index = properties.indexOf(attributeColumnId);
        if (index == -1)
            return "";

        PropertyType type = properties.getType(index);
        switch (type)
        {
            case STRING:
                return properties.getString(index);
            case INT:
                return TextUtils.toString(properties.getInt(index));
            case FLOAT:
                float value = properties.getFloat(index);
                return TextUtils.format(value, decimalSeparator, 0, MathUtils.getMaxNumberOfDecimals(value), tempBuffer);
            case DOUBLE:
                return Double.toString(properties.getDouble(index));
            case BOOLEAN:
                return Boolean.toString(properties.getBool(index));
            // Date-time properties need a date format on that column; the error message numbers
            // columns from 1, so column index 4 is reported as column 5.
            case DATE_TIME:
                final ConfigFile configFile = timeSeriesTableMetadata.getConfigFile();
                FastDateFormat format = ObjectUtils.requireNonNull(dateFormats[columnIndex], configFile
                    .message("No date format specified for column %d", columnIndex + 1));
                return format.format(properties.getDateTime(index));
            default:
                throw new RuntimeException("unknown type " + type);
        }
    }

    /**
     * Fills every column type this switch knows from the current series and time step; column
     * types not listed keep what earlier steps wrote.
     */
    private void setSingleColumns(
        TimeSeriesContent c,
        TimeSeriesTableMetadata metadata,
        int numberOfColumns,
        String parameterId,
        String locationId,
        String ensembleId,
        String ensembleMemberId,
        boolean isEnumeration,
        String unit,
        long fcTime,
        String[] lineStrings,
        FastDateFormat[] dateFormats)
    {
        for (int columnIndex = 0; columnIndex < numberOfColumns; ++columnIndex)
        {
            switch (metadata.getColumnType(columnIndex))
            {
                case PARAMETER:
                    lineStrings[columnIndex] = parameterId;
                    break;
                case LOCATION:
                    lineStrings[columnIndex] = locationId;
                    break;
                case ENSEMBLE:
                    lineStrings[columnIndex] = ensembleId;
                    break;
                case ENSEMBLEMEMBER:
                    lineStrings[columnIndex] = ensembleMemberId;
                    break;
                case DATE_TIME:
                    lineStrings[columnIndex] = c.getTime(c.getDefaultTimeZone(), dateFormats[columnIndex].toPattern());
                    break;
                case DATE:
                    lineStrings[columnIndex] = c.getTime(c.getDefaultTimeZone(), dateFormats[columnIndex].toPattern());
                    break;
                case TIME:
                    lineStrings[columnIndex] = c.getTime(c.getDefaultTimeZone(), dateFormats[columnIndex].toPattern());
                    break;
                case FORECAST_DATE_TIME:
                case FORECAST_DATE:
                case FORECAST_TIME:
                    // Long.MIN_VALUE means the header has no forecast time, so the cell stays
                    // null.
                    if (fcTime == Long.MIN_VALUE)
                        break;
                    lineStrings[columnIndex] = dateFormats[columnIndex].format(fcTime);
                    break;
                case COMMENT:
                    lineStrings[columnIndex] = c.getComment();
                    break;
                case FLAG:
                    lineStrings[columnIndex] = c.getFlagName();
                    break;
                case USER:
                    lineStrings[columnIndex] = c.getUser();
                    break;
                case VALUE:
                    lineStrings[columnIndex] = getValue(c, metadata, columnIndex, isEnumeration);
                    break;
                case UNIT:
                    lineStrings[columnIndex] = unit;
                    break;
                case SAMPLE_ID:
                    lineStrings[columnIndex] = c.getSampleId();
                    break;
                case LINE_NUMBER:
                    lineStrings[columnIndex] = String.valueOf(lineCounter);
                    lineCounter++;
                    break;
                case LIMIT_SYMBOL:
                    lineStrings[columnIndex] = getLimitSymbol(c);
                    break;
                // An open range end (Long.MIN_VALUE start or Long.MAX_VALUE end) leaves the cell
                // null; continue here behaves like break since nothing follows the switch.
                case START_DATE_TIME:
                    long startTime = c.getRangeStartTime();
                    if (startTime == Long.MIN_VALUE)
                        continue;
                    lineStrings[columnIndex] = dateFormats[columnIndex].format(startTime);
                    break;
                case END_DATE_TIME:
                    long endTime = c.getRangeEndTime();
                    if (endTime == Long.MAX_VALUE)
                        continue;
                    lineStrings[columnIndex] = dateFormats[columnIndex].format(endTime);
                    break;
            }
        }
    }

    /**
     * A value column can be set to ignore enumeration or numerical parameters; a series of the
     * ignored kind writes the content's default missing value instead of its real value.
     */
    private String getValue(TimeSeriesContent c, TimeSeriesTableMetadata m, int valueColumnIndex, boolean isEnumeration)
    {
        if (m.isColumnIgnoreForEnumerationParameters(valueColumnIndex) && isEnumeration)
            return c.getDefaultMissingValue(decimalSeparator);
        if (m.isColumnIgnoreForNumericalParameters(valueColumnIndex) && !isEnumeration)
            return c.getDefaultMissingValue(decimalSeparator);

        return c.getValue(decimalSeparator);
    }

    /**
     * Maps the detection range flag of the current value to "", ">", "<" or, for a varying range,
     * "~".
     */
    private static String getLimitSymbol(TimeSeriesContent c)
    {
        OutOfDetectionRangeFlag odrf = c.getOutOfDetectionRangeFlag();
        if (odrf == OutOfDetectionRangeFlag.INSIDE_DETECTION_RANGE)
            return "";
        if (odrf == OutOfDetectionRangeFlag.ABOVE_DETECTION_RANGE)
            return ">";
        if (odrf == OutOfDetectionRangeFlag.BELOW_DETECTION_RANGE)
            return "<";
        assert odrf == OutOfDetectionRangeFlag.VARYING;
        return "~";
    }

    /**
     * Affects content values and float properties written after this call.
     */
    public void setDecimalSeparator(char decimalSeparator)
    {
        this.decimalSeparator = decimalSeparator;
    }

    public void setColumnSeparator(char columnSeparator)
    {
        this.columnSeparator = columnSeparator;
    }

    /**
     * Must be called before serialize; the same metadata is reused by later serialize calls until
     * replaced.
     */
    public void setTimeSeriesTableMetadata(TimeSeriesTableMetadata timeSeriesTableMetadata)
    {
        this.timeSeriesTableMetadata = timeSeriesTableMetadata;
    }
}
