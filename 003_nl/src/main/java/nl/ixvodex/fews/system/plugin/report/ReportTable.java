/*
 * Renders a table of time series values as text, building the markup from configured start and end
 * snippets and MessageFormat patterns. createFromCastor gathers the series of each configured item
 * and records per-series settings keyed by header: value attribute map id, threshold use, a
 * derived threshold severity series, choice index, datum offset, cell format and width. It then
 * builds an inner TableModel and walks its cells into three buffers: a header row, a
 * column-by-column body and the full row-by-row table. TableModel maps a (row, column) pair to a
 * series and a time according to which heading the row and column axes use, with row 0 and column
 * 0 holding the headings. Its constructor fills the outer wholeDays and offSetTimes arrays through
 * fillTimes and reads the outer time zone, locale and lookup tables, so it only works inside this
 * instance. The content getters need createFromCastor to have run first.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.text.ChoiceFormat;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.ReportTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdUtils;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevel;
import nl.ixvodex.fews.system.data.config.region.ThresholdWarningLevels;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMap;
import nl.ixvodex.fews.system.data.config.region.ValueAttributeMaps;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class ReportTable
{
	/**
	 * Threshold groups from which determineSelectedThresholdGroups picks the list used when
	 * deriving severity series in createFromCastor.
	 */
	private ThresholdGroups thresholdGroups;
	/**
	 * Supplies the fallback value attribute map, via getAsValueAttributeMap, when a series has
	 * useThresholds set to true and no map id of its own.
	 */
	private ThresholdWarningLevels thresholdWarningLevels;	
	/**
	 * Looked up by map id in getFormatedValueAt to turn a value or a threshold severity into
	 * description, colour and icon attributes.
	 */
	private ValueAttributeMaps valueAttirbuteMaps;
	private ConfigFileSelection<ReportImageDescriptor> reportImageFiles;
	/**
	 * Icon resources named by value attributes; getFormatedValueAt either copies them into the
	 * output folder or writes their bytes into the zip stream.
	 */
	private ConfigFileSelection<IconDescriptor> iconFiles;


	/**
	 * One day, 86,400,000 ms; fillTimes and the period anchoring divide by it, so day boundaries
	 * are epoch-based whole days before any zone shift.
	 */
	private static final long DAY_MS = 24*60*60*1000L;
	/**
	 * Set from the table format by the TableModel constructor and read by createFromCastor, so it
	 * reflects the most recently built model.
	 */
	private boolean scrollableTable = false;
	private final TimeSeriesView timeSeriesView;
    /**
     * Set on every date subformat in the message patterns, and used as a raw offset (without
     * daylight saving) when flooring time0 and when computing times of day in fillTimes.
     */
    private TimeZone defaultTimeZone;
    private Locale locale;
	/**
	 * Header row, column-by-column body and full table from the last createFromCastor call; all
	 * three stay null until then.
	 */
	private StringBuffer strHeaderBuffer = null;
	private StringBuffer strTableBuffer = null;
	private StringBuffer strBuffer = null;

	/**
	 * Heading names compared against the format's row and column settings; any other value falls
	 * through to the layout built from offSetTimes.
	 */
	private static final String HEADING_DATE = "date";
	private static final String HEADING_TIME = "time";
	private static final String HEADING_LOCATION = "location";
	private static final String HEADING_PARAMETER = "parameter";
	private static final String HEADING_CHOICE = "choice";
	private static final String HEADING_ALLSERIES = "allSeries";
	
	/**
	 * Inner, non-static model of one table: row 0 and column 0 hold headings, and every other cell
	 * is a value picked by series and time. It reads and writes the enclosing instance's
	 * wholeDays, offSetTimes and scrollableTable, and reads its time zone and locale.
	 */
	private class TableModel
    {
        /**
         * Header to derived threshold severity series; getFormatedValueAt reads it without a null
         * check, so it must be a map even when empty.
         */
        private Map thresholdsArrays;
        private File outputFolder;
        /**
         * Header to value attribute map id; a header without an entry gets no attributes unless
         * useThresholds is true.
         */
        private Map mapIds;
        /**
         * Header to useThresholds flag; a missing entry (null) selects the first branch in
         * getFormatedValueAt, which differs from an explicit false.
         */
        private Map<TimeSeriesHeader, Boolean> useThresholdsFlags;
        /**
         * Header to raw cell pattern string that overrides cellFormat for that series.
         */
        private Map cellFormats;
        private Map warningFormats;
        private Map thresholdFormats;
        /**
         * Header to Integer width that overrides columnWidth; createFromCastor fills it only for
         * the first series of an item.
         */
        private Map colWidths;
        /**
         * Header to Integer choice index; when this map is null, getTimeSeriesArray applies no
         * choice filtering.
         */
        private Map choiceIndices;
        /**
         * Header to Float offset added to displayed values when no threshold severity replaced the
         * value; when null, no offsets are added.
         */
        private Map globalDatumOffsets;

        private final TimeSeriesArrays timeSeriesArrays;
		/**
		 * Reference time: returned by getTime for heading cells, the anchor for the relative whole
		 * period, and the cutoff for flag 2 in calculateFlag.
		 */
		private final long time0;
		/**
		 * Times of all series together, as toAllTimesArray returns them; fillTimes reads its first
		 * and last entries as the lower and upper bound.
		 */
		private long[] times;
		private String tableStart = "";
		private String tableEnd = "";
		private String rowStart = "";
		private String rowEnd = "";
		private String topRowStart = "";
		private String topRowEnd = "";
		private String columnStart = "";
		private String columnEnd = "";
		private String leftColumnStart = "";
		private String leftColumnEnd = "";
		private MessageFormat leftFormat = null;
		private MessageFormat topFormat = null;
		private MessageFormat cellFormat = null;
		private MessageFormat warningFormat;
        private MessageFormat thresholdFormat;
        /**
         * Text shown for a missing (NaN) value when it does not parse as a number.
         */
        private String missingValueText = "";
		/**
		 * NaN means no substitution; a numeric missingValueText turns missing values into this
		 * number so they are formatted like ordinary values.
		 */
		private float missingValue = Float.NaN;
		/**
		 * Text shown when no series matches a cell or the series has no value at the cell's time.
		 */
		private String nullValueText = "";
		private String topLeftText = "";
		/**
		 * The format's column heading name, such as "location"; row below holds the same for the
		 * left axis.
		 */
		private String column = null;
		private String row = null;
		/**
		 * Minimum width for cells; 0 means format never pads.
		 */
		private int columnWidth = 0;
        private boolean sendTolocalDriveOnly;
        private ZipOutputStream zipOutputStream;
        private String relativeOutputDir;

		/**
		 * Per-header cache of getMaxReliableOrDoubtful, so the maximum is computed once per series
		 * rather than once per cell.
		 */
		private Map maxima = new HashMap();

		/**
		 * When true, calculateFlag returns 2 for values at or before time0 that are not the series
		 * maximum.
		 */
		private boolean includeBeforeOrEqualToTimeZeroInChoiceFormat = false;

		public TableModel(final TimeSeriesArrays timeSeriesArrays, final long time0, final ReportTableFormatComplexType type,
						  final Map mapIds, final Map<TimeSeriesHeader, Boolean> useThresholdsFlags,
						  final Map thresholdsArrays, final File outputFolder, boolean sendTolocalDriveOnly,
                          final ZipOutputStream zipOutputStream,
						  final String relativeOutputDir)
                throws Exception
        {
            // Passes null for the cell format, warning format and threshold format maps, column
            // widths, choice indices and datum offsets, so a model built this way uses only the
            // global patterns and width, with no choice filtering and no datum offsets.
            this(timeSeriesArrays, time0, type, mapIds, useThresholdsFlags, null, null, null, null, thresholdsArrays, null,
				null, outputFolder, sendTolocalDriveOnly, zipOutputStream, relativeOutputDir );
		}

		public TableModel(final TimeSeriesArrays timeSeriesArrays, final long time0, final ReportTableFormatComplexType type,
						  final Map mapIds, final Map<TimeSeriesHeader, Boolean> useThresholdsFlags, final Map cellFormats,
						  final Map warningFormats,	final Map thresholdFormats, final Map colWidths, final Map thresholdsArrays,
						  final Map choiceIndices, final Map globalDatumOffsets, final File outputFolder,
						  boolean sendTolocalDriveOnly, final ZipOutputStream zipOutputStream, final String relativeOutputDir)
				throws Exception
		{
			// Coverages are rejected because every cell reads a single float per time through
			// indexOfTime and getValue.
			if (timeSeriesArrays == null)
				throw new NullPointerException("argument timeSeriesArrays");
			if (timeSeriesArrays.containsCoverages())
				throw new IllegalArgumentException("argument timeSeriesArrays should only contain TimeSeriesFloatArrays");
			this.timeSeriesArrays = timeSeriesArrays;
			this.time0 = time0;
			this.mapIds = mapIds;
            this.useThresholdsFlags = useThresholdsFlags;
            this.cellFormats = cellFormats;
			this.warningFormats = warningFormats;
			this.thresholdFormats = thresholdFormats;
			this.colWidths = colWidths;
			this.thresholdsArrays = thresholdsArrays;
            this.outputFolder = outputFolder;
            this.sendTolocalDriveOnly = sendTolocalDriveOnly;
            this.zipOutputStream = zipOutputStream;
            this.relativeOutputDir = relativeOutputDir;
			this.choiceIndices = choiceIndices;
			this.globalDatumOffsets = globalDatumOffsets;

			times = this.timeSeriesArrays.toAllTimesArray();

			Period period = null;
			if (type.getRelativeWholePeriod() != null)
				// The relative period is anchored at time0 floored to a whole day using the raw zone offset.
				period = CastorUtils.createRelativePeriodFromCastor(type.getRelativeWholePeriod(), "relativeWholePeriod", ConfigFile.NONE)
						.getPeriod(DateUtils.floorTime(time0, -defaultTimeZone.getRawOffset(), DAY_MS));

			// Fills the enclosing wholeDays and offSetTimes, which getColumnCount, getRowCount,
			// getTime and the heading names index into; with a relative whole period, the day
			// range comes from the period instead of the first and last data times.
			fillTimes(times, period);
			column = type.getColumn().toString();
			row = type.getRow().toString();
			topFormat = getMessageFormat(ReportUtils.parseControls(type.getTopFormat()));
			leftFormat = getMessageFormat(ReportUtils.parseControls(type.getLeftFormat()));
			cellFormat = getMessageFormat(ReportUtils.parseControls(type.getCellFormat()));
			// Threshold and warning formats default to the cell pattern and are replaced below
			// only when the format defines them, so they are never null after construction.
			thresholdFormat = cellFormat;
			warningFormat = cellFormat;
			if (type.hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat())
			{
				includeBeforeOrEqualToTimeZeroInChoiceFormat = type.getIncludeBeforeOrEqualToTimeZeroInChoiceFormat();
			}

			if (type.hasColWidth())
				columnWidth = type.getColWidth();
			
			if (type.getTableStart() != null)
				tableStart = ReportUtils.parseControls(type.getTableStart());
			if (type.getTableEnd() != null)
				tableEnd = ReportUtils.parseControls(type.getTableEnd());

			if (type.getRowStart() != null)
				rowStart = ReportUtils.parseControls(type.getRowStart());
			if (type.getRowEnd() != null)
				rowEnd = ReportUtils.parseControls(type.getRowEnd());
			// The top row and left column wrappers default to the general row and column wrappers;
			// getStartFormatAt and getEndFormatAt fall back further when a result is still empty.
			topRowStart = rowStart;
			if (type.getTopRowStart() != null)
				topRowStart = ReportUtils.parseControls(type.getTopRowStart());
			topRowEnd = rowEnd;
			if (type.getTopRowEnd() != null)
				topRowEnd = ReportUtils.parseControls(type.getTopRowEnd());

			if (type.getColumnStart() != null)
				columnStart = ReportUtils.parseControls(type.getColumnStart());
			if (type.getColumnEnd() != null)
				columnEnd = ReportUtils.parseControls(type.getColumnEnd());
			leftColumnStart = columnStart;
			if (type.getLeftColumnStart() != null)
				leftColumnStart = ReportUtils.parseControls(type.getLeftColumnStart());
			leftColumnEnd = columnEnd;
			if (type.getLeftColumnEnd() != null)
				leftColumnEnd = ReportUtils.parseControls(type.getLeftColumnEnd());
			if (type.getMissingValueText() != null)
			{
				missingValueText = ReportUtils.parseControls(type.getMissingValueText());
				// A numeric text such as "-999" makes missing values display as -999 through the
				// cell pattern; a non-numeric text leaves missingValue NaN, so the text itself is
				// returned.
				try
				{
					missingValue = TextUtils.parseFloat(missingValueText);
				}
				catch (NumberFormatException e)
				{
					missingValue = Float.NaN;
				}
			}
			if (type.getNullValueText() != null)
				nullValueText = ReportUtils.parseControls(type.getNullValueText());
			if (type.getTopLeftText() != null)
				topLeftText = ReportUtils.parseControls(type.getTopLeftText());
			if (type.getWarningFormat() != null)
				warningFormat = getMessageFormat(ReportUtils.parseControls(type.getWarningFormat()));
            if(type.getThresholdFormat() != null)
                thresholdFormat = getMessageFormat(ReportUtils.parseControls(type.getThresholdFormat()));

			// Written to the outer instance, where createFromCastor reads it after the model is
			// built.
			scrollableTable = type.getScrollableTable();
		}

        /**
         * Builds the pattern with the report locale, then sets the report time zone on each date
         * subformat, because MessageFormat creates those with the JVM default zone.
         * getFormatedValueAt calls this for every cell of a series that has its own pattern, so
         * such patterns are parsed again each time.
         */
        private MessageFormat getMessageFormat(String pattern) {
            MessageFormat messageFormat = new MessageFormat(pattern, locale);
            Format[] formats = messageFormat.getFormats();
            for (int i = 0; i < formats.length; i++) {
                Format format = formats[i];
                if (format instanceof DateFormat) {
                    ((DateFormat)format).setTimeZone(defaultTimeZone);
                }
            }
            return messageFormat;
        }

		public String getTableStart(){
			return tableStart;
		}
		public String getTableEnd(){
			return tableEnd;
		}
		public String getRowStart(){
			return rowStart;
		}
		public String getRowEnd(){
			return rowEnd;
		}
		public String getColumnEnd(){
			return columnEnd;
		}
		public String getColumnStart(){
			return columnStart;
		}

		/**
		 * Counts columns, including heading column 0. The checks run in order: a location column
		 * heading wins, then a location row heading (the columns are then times), then date,
		 * parameter, all-series and choice; anything else gives one column per distinct time of
		 * day.
		 */
		public int getColumnCount()
		{
			if (HEADING_LOCATION.equals(column))
				return getLocations().length +1;
			else if (HEADING_LOCATION.equals(row))
				return times.length +1;
			else if (HEADING_DATE.equals(column))
				return wholeDays.length +1;
			else if (HEADING_PARAMETER.equals(column))
				return getParameters().length +1;
			else if (HEADING_ALLSERIES.equals(column))
				return timeSeriesArrays.size() + 1;
			else if ( HEADING_CHOICE.equals(column) )
			{
				// The first format element's subformat in the top pattern sets the number of
				// choice columns: "{0,choice,0#low|1#high}" has two choices, which gives three
				// columns. The cast fails if that subformat is not a ChoiceFormat.
				final ChoiceFormat choiceFormat = (ChoiceFormat)topFormat.getFormats()[0];
				if ( choiceFormat != null )
					return choiceFormat.getFormats().length + 1;
				else
				// When no choiceformat is given we expect only one choice: 0
				return 1;
			}
			else
				return offSetTimes.length +1;
		}

		/**
		 * Raw stored value for a data cell, used by the max-in-row and max-in-column checks;
		 * heading cells, unmatched series and absent times all give NaN, with no missing-value
		 * substitution and no datum offset.
		 */
		public float getValueAt(int row, int column)
		{
			if (column == -1)
				return Float.NaN;
			if (row == 0)
				return  Float.NaN;
			if (column == 0)
				return Float.NaN;
			final TimeSeriesArray timeSeriesArray = getTimeSeriesArray(row, column);
			if (timeSeriesArray == null)
				return Float.NaN;
			final int valueIndex = timeSeriesArray.indexOfTime(getTime(row, column));
			if (valueIndex == -1)
				return Float.NaN;
			float value = timeSeriesArray.getValue(valueIndex);
			return value;
		}

		/**
		 * Text for one cell. Headings come from getColumnName and getRowName. For a data cell, the
		 * value is looked up by series and time, a missing value is replaced or shown as text, and
		 * a flag is computed. Value attributes and a pattern are then chosen from the series
		 * settings, any datum offset is added, and the five-argument result is left-padded to the
		 * column width.
		 */
		public String getFormatedValueAt(int row, int column) throws Exception
		{
			if (column == -1)
				return null;
			if (row == 0)
				return getColumnName(column);
			if (column == 0)
				return getRowName(row);
			long time = getTime(row, column);
			final TimeSeriesArray timeSeriesArray = getTimeSeriesArray(row, column);
			if (timeSeriesArray == null)
				return nullValueText;
			final int valueIndex = timeSeriesArray.indexOfTime(time);
			if (valueIndex == -1)
				return nullValueText;
			float value = timeSeriesArray.getValue(valueIndex);
			// A NaN value never reaches the attribute lookup as NaN: it either returns
			// missingValueText or continues as missingValue.
			if (Float.isNaN(value))
			{
				if (Float.isNaN(missingValue))
					return missingValueText;
				value = missingValue;
			}
			// The flag is argument {0} of the pattern, so a choice subformat can style the series
			// maximum (1) or values up to time0 (2) differently from the rest (0).
			double flag = calculateFlag(timeSeriesArray, valueIndex, row, column);
			MessageFormat cellFormat = this.cellFormat;
			String mapId = (String) mapIds.get(timeSeriesArray.getHeader());
			Boolean useThresholds = useThresholdsFlags.get(timeSeriesArray.getHeader());
			if ((null != cellFormats) && (cellFormats.size() > 0) && (cellFormats.containsKey(timeSeriesArray.getHeader())))
				cellFormat = getMessageFormat(ReportUtils.parseControls((String) cellFormats.get(timeSeriesArray.getHeader())));
			TimeSeriesArray thresholdArray = (TimeSeriesArray) thresholdsArrays.get(timeSeriesArray.getHeader());
			String description = "";
			String colour = "";
			String icon = "";
			int columnWidth = this.columnWidth;
			if ((null != colWidths) && (colWidths.size() > 0) && (colWidths.containsKey(timeSeriesArray.getHeader())))
				columnWidth = (Integer) colWidths.get(timeSeriesArray.getHeader());
			ValueAttributeMap.Attributes attributes = null;
			boolean thresholdValueUsed = false;

			// Three cases follow from the series' useThresholds flag. When it is absent, a map id,
			// if any, is applied to the threshold severity if a severity series exists and to the
			// value otherwise. When it is true, a severity series is required and the map defaults
			// to the warning level colours. When it is false, the map id is applied to the value
			// only.
			if (useThresholds == null) {
                if (mapId != null) {
                    ValueAttributeMap valueAttributeMap = valueAttirbuteMaps.getValueAttributeMap(mapId);
                    if (thresholdArray == null)
                    {
                        if (valueAttributeMap != null)
                        {
                            attributes = valueAttributeMap.getAttributes(value);
                            if (attributes != null)
                            {
                                cellFormat = warningFormat;
                            }
                        }
                    }
                    else
                    {
                        //thresholds defined for location/parameter
                        final int thresholdIndex = thresholdArray.indexOfTime(time);
                        // Only a severity stored at exactly this cell's time is used; with none,
                        // attributes stay null and the plain cell pattern and value remain.
                        if (thresholdIndex != -1 && thresholdFormat != null) {
                            float thresholdValue = thresholdArray.getValue(thresholdIndex);
                            if (valueAttributeMap != null) {
                                attributes = valueAttributeMap.getAttributes(thresholdValue);
                                if (attributes != null) {
                                    cellFormat = thresholdFormat;
                                    // From here on the cell shows the severity instead of the
                                    // measured value, and the datum offset below is skipped.
                                    value = thresholdValue;
                                    thresholdValueUsed = true;
                                }
                            }
                        }
                    }
                }
                //else attributes should remain null and therefore empty default description, colour and icon values will be used.
            } else if (useThresholds) {
                //use the thresholds to create attributes with which to colour the cell
                if (thresholdArray == null)
                    throw new WorkflowPluginException("Invalid configuration: useThresholds flag is set to true for timeSeries in reports configuration file, but no thresholdValueSets are defined for that timeSeries in thresholdValueSets configuration file.");
                ValueAttributeMap valueAttributeMap;
                if (mapId != null) {
                    //a valueAttributeMap is defined specifically for this timeSeries in the reports configuration file
                    valueAttributeMap = valueAttirbuteMaps.getValueAttributeMap(mapId);
                    // In this branch a map id that names no map is a configuration error, whereas
                    // in the absent-flag branch it yields no attributes.
                    if (valueAttributeMap == null)
                        throw new WorkflowPluginException("Invalid configuration: valueAttributeMap with id '" + mapId + "' configured in reports configuration file is not defined in valueAttributeMaps configuration file.");
                } else {
                    //use the WarningLevelColours
                    valueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap();
                }
                final int thresholdIndex = thresholdArray.indexOfTime(time);
                if (thresholdIndex != -1 && thresholdFormat != null) {
                    float thresholdValue = thresholdArray.getValue(thresholdIndex);
                    attributes = valueAttributeMap.getAttributes(thresholdValue);
                    if (attributes != null) {
                        cellFormat = thresholdFormat;
                        value = thresholdValue;
                        thresholdValueUsed = true;
                    }
                }
            } else {
                // force use of valueAttributeMap encoding
                if (mapId != null)
                {
                    final ValueAttributeMap valueAttributeMap = valueAttirbuteMaps.getValueAttributeMap(mapId);
                    if (valueAttributeMap == null)
                        throw new WorkflowPluginException("Invalid configuration: valueAttributeMap with id '" + mapId + "' configured in reports configuration file is not defined in valueAttributeMaps configuration file.");
                    attributes = valueAttributeMap.getAttributes(value);
                    if (attributes != null)
                        cellFormat = warningFormat;

                }
            }
			
			// Description, colour and icon stay empty strings when no attributes were found; they
			// fill arguments {2}, {3} and {4}.
			if (attributes != null)
			{
				description = attributes.getDescription();
				// Local output copies the icon file into the output folder; otherwise the icon
				// goes into the zip stream under relativeOutputDir. In both cases the returned
				// string is what the pattern inserts as {4}.
				if (sendTolocalDriveOnly)
					icon = ReportUtils.copyResource(iconFiles, attributes.getImage(), outputFolder);
				else
					icon = ReportController.getResourceBytes(iconFiles, attributes.getImage(), relativeOutputDir, zipOutputStream);
				colour = attributes.getColour();
			}
			// The datum offset is added last, after the missing-value substitution, and not to a
			// threshold severity.
			if (globalDatumOffsets != null && !thresholdValueUsed)
			{
				Object obj = globalDatumOffsets.get(timeSeriesArray.getHeader());
				if (obj != null)
				{
					float offset = (Float) obj;
					// For example, a stored 1.2 with offset 3.5 displays as 4.7, and with
					// missingValueText "-999" a missing value with the same offset displays as
					// -995.5.
					value += offset;
				}
			}
			// The argument order is fixed for every cell pattern: {0} flag as Double, {1} value as
			// Float, {2} description, {3} colour, {4} icon.
			return format(cellFormat.format(new Object[]{Double.valueOf(flag), new Float(value), description, colour, icon}), columnWidth);
		}

		/**
		 * Picks the wrapper opened before a cell: the left column wrapper for column 0, the top
		 * row wrapper for row 0, and otherwise rowStart when isXmlFormat is true or columnStart
		 * when it is false. An empty wrapper also falls back this way, and column -1 gives null.
		 */
		public String getStartFormatAt(int row, int column, boolean isXmlFormat) throws Exception
		{
			String result = "";
			if (column == -1)
				return null;
			if (column == 0)
				result = leftColumnStart;
			else if (row == 0)
				result = topRowStart;

			if (!result.equalsIgnoreCase(""))
				return result;
			else if (isXmlFormat)
				return rowStart;
			else
				return columnStart;
		}
		/**
		 * Mirror of getStartFormatAt for closing wrappers, with the same fallback order.
		 */
		public String getEndFormatAt(int row, int column, boolean isXmlFormat) throws Exception
		{
			String result = "";
			if (column == -1)
				return null;
			if (column == 0)
				result = leftColumnEnd;
			else if (row == 0)
				result = topRowEnd;

			if (!result.equalsIgnoreCase(""))
				return result;
			else if (isXmlFormat)
				return rowEnd;
			else
				return columnEnd;
		}

		/**
		 * Pads only when the text is shorter than the width: with width 6, "7.5" is padded to six
		 * characters by TextUtils.padLeft, while text at or above the width is returned unchanged.
		 */
		private String format(String value, final int columnWidth){
			if (value.length() < columnWidth)
				return TextUtils.padLeft(value, columnWidth);
			return value;
		}


		/**
		 * Resolves the series behind a data cell. The column heading supplies a location,
		 * parameter or choice index at column-1, then the row heading may supply the other. The
		 * all-series and date layouts are reached only when the row heading is not location,
		 * parameter or choice. Fields left null match any series in the filtered lookup.
		 */
		private TimeSeriesArray getTimeSeriesArray(final int row, final int column)
		{
			if (column == -1)
				return null;
			int choiceIndex = -1;

			Location location=null;
			Parameter parameter=null;

			if (HEADING_LOCATION.equals(this.column))
			{
				final Location[] locations = getLocations();
				if (locations.length > 0 && column > 0)
					location = locations[column - 1];
			}
			else if (HEADING_PARAMETER.equals(this.column))
			{
				final Parameter[] parameters = getParameters();
				if (parameters.length > 0 && column > 0)
					parameter = parameters[column - 1];
			}
			else if ( HEADING_CHOICE.equals(this.column) )
			{
				choiceIndex = column - 1;
			}

			if (HEADING_LOCATION.equals(this.row))
			{
				final Location[] locations = getLocations();
				if (locations.length > 0 && row > 0)
					location = locations[row - 1];
			}
			else if (HEADING_PARAMETER.equals(this.row))
			{
				final Parameter[] parameters = getParameters();
				if (parameters.length > 0 && row > 0)
					parameter = parameters[row - 1];
			}
			else if ( HEADING_CHOICE.equals(this.row) )
			{
				choiceIndex = row - 1;
			}
			else if (HEADING_ALLSERIES.equals(this.column))
			{
				if (!timeSeriesArrays.getHeaderClass().equals(FewsTimeSeriesHeader.class))
				{
					// The check is raised and wrapped at once because this method declares no
					// checked exceptions; callers see a RuntimeException whose cause is the
					// WorkflowPluginException.
					try
					{
						throw new WorkflowPluginException("Key is not equal to FewsTimeSeriesHeader");
					}
					catch (WorkflowPluginException e)
					{
						throw new RuntimeException(e);
					}
				}
				// Column c shows the c-th series in insertion order, without any filtering.
				return timeSeriesArrays.get(column - 1);
			}
			else if (HEADING_DATE.equals(this.column))
			{
				if (!timeSeriesArrays.getHeaderClass().equals(FewsTimeSeriesHeader.class))
				{
					try
					{
						throw new WorkflowPluginException("Key is not equal to FewsTimeSeriesHeader");
					}
					catch (WorkflowPluginException e)
					{
						throw new RuntimeException(e);
					}
				}
				// With date columns, every cell is resolved to the first series matching the first
				// series' parameter and location.
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(0).getHeader();
				parameter = header.getParameter();
				location = header.getLocation();
			}
			return getTimeSeriesArray(parameter, location, choiceIndex);
		}
		
		/**
		 * Time of a cell. Heading cells and column -1 give time0. Location and all-series layouts
		 * take the time from times at the data axis index, and parameter layouts use time0 for
		 * every cell. Day and time-of-day layouts add an epoch-day start to a time-of-day offset;
		 * for example, row 2, column 3 in the fallback layout gives wholeDays[1] + offSetTimes[2].
		 */
		private long getTime(final int row, final int column)
		{
			if (column == -1)
				return time0;
			long time = -1;
			if (row == 0)
				return time0;
			if (column == 0)
				return time0;

			if (HEADING_LOCATION.equals(this.column))
				time = times[row - 1];
			else if (HEADING_LOCATION.equals(this.row))
				time = times[column - 1];
			else if (HEADING_DATE.equals(this.column))
				time = wholeDays[column - 1] + offSetTimes[row - 1];
			else if (HEADING_PARAMETER.equals(this.column))
				time = time0;
			else if (HEADING_ALLSERIES.equals(this.column))
				time = times[row - 1];
			else if (HEADING_PARAMETER.equals(this.row))
				time = time0;
			else
				time = wholeDays[row - 1] + offSetTimes[column - 1];

			return time;
		}

		/**
		 * Flag for argument {0}. With parameter columns it is 1 when the cell holds the largest
		 * value in its column, and with parameter rows when it holds the largest in its row.
		 * Otherwise it is 1 for the series maximum, 2 for values at or before time0 when enabled,
		 * and 0 else; the maximum test is checked before the time0 test.
		 */
		private double calculateFlag(final TimeSeriesArray timeSeriesArray, final int valueIndex, final int row, final int column)
		{
			if ( HEADING_PARAMETER.equals( this.column ) )
				return isMaxValueColumn(row,column) ? 1 : 0;
			else if ( HEADING_PARAMETER.equals( this.row ) )
				return isMaxValueRow(row,column) ? 1 : 0;

			// Compares the raw stored value, not a missing-value substitute, with the cached
			// maximum using exact float equality.
			if (timeSeriesArray.getValue(valueIndex) == getMaximum(timeSeriesArray))
			{
				return 1;
			}
			
			if (includeBeforeOrEqualToTimeZeroInChoiceFormat &&
				(timeSeriesArray.getTime(valueIndex) <= time0))
			{
				return 2;
			}
			
			return 0;
		}

		/**
		 * Stores the boxed maximum under the series header on first use; later calls for any array
		 * with an equal header reuse it.
		 */
		private float getMaximum(final TimeSeriesArray timeSeriesArray)
		{
			Float max = (Float)maxima.get( timeSeriesArray.getHeader() );
			if ( max == null )
			{
				max =  new Float( timeSeriesArray.getMaxReliableOrDoubtful() );
				maxima.put( timeSeriesArray.getHeader(), max );
			}
			return max;
		}

		/**
		 * Mirror of getColumnCount for the left axis. A location row heading wins, then a location
		 * column heading (the rows are then times), then date, parameter and choice rows, then the
		 * all-series column (the rows are times); anything else gives one row per distinct time of
		 * day.
		 */
		public int getRowCount() {
			if (HEADING_LOCATION.equals(row))
				return getLocations().length + 1;
			else if (HEADING_LOCATION.equals(column))
				return times.length + 1;
			else if (HEADING_DATE.equals(row))
				return wholeDays.length +1;
			else if (HEADING_PARAMETER.equals(row))
				return getParameters().length +1;
			else if ( HEADING_CHOICE.equals(row) )
			{
				// Same sizing as for choice columns, using the first subformat of the left
				// pattern.
				final ChoiceFormat choiceFormat = (ChoiceFormat)leftFormat.getFormats()[0];
				if ( choiceFormat != null )
					return choiceFormat.getFormats().length + 1;
				else
					// When no choiceformat is given we expect only one choice: 0
					return 1;
			}
			else if (HEADING_ALLSERIES.equals(column))
				return times.length + 1;
			else
				return offSetTimes.length +1;
		}

		/**
		 * Builds the top heading for column c by choosing the arguments for topFormat by layout.
		 * Location columns pass 0.0, the location name, and the parameter name and unit of the
		 * first series at that location; parameter columns pass the Parameter and its unit; choice
		 * columns pass c-1; date and time layouts pass a Date. Column 0 returns topLeftText
		 * unformatted.
		 */
		public String getColumnName(final int column)
		{
			Object[] arguments;

			if (column == 0)
				return topLeftText;
			if (HEADING_LOCATION.equals(this.column))
			{
				Location[] locations = getLocations();
				if (locations.length == 0)
					return "unknown";
				Location location = locations[column - 1];
				TimeSeriesArray timeSeriesArray = getTimeSeriesArray(null, location, -1);
				if (timeSeriesArray == null)
				{
					// "unknown" fills the parameter and unit when no series has this location, so
					// the same four-argument pattern still formats.
					arguments = new Object[]{Double.valueOf(0), location.getName(), "unknown", "unknown"};
				}
				else
				{
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
					String parameterName = header.getParameter().getName();
					String unit = header.getUnit();
					arguments = new Object[]{Double.valueOf(0), location.getName(), parameterName, unit};
				}
			}
			else if (HEADING_LOCATION.equals(this.row))
				arguments = new Object[]{new Date(times[column - 1])};
			else if (HEADING_DATE.equals(this.column))
				arguments = new Object[]{new Date(wholeDays[column - 1])};
			else if (HEADING_PARAMETER.equals(this.column))
			{
				Parameter[] parameters = getParameters();
				if (parameters.length == 0)
					return "unknown";
				Parameter parameter = parameters[column - 1];
				TimeSeriesArray timeSeriesArray = getTimeSeriesArray(parameter, null, -1);
				if (timeSeriesArray == null)
				{
					arguments = new Object[]{parameter, "unknown"};
				}
				else
				{
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
					String unit = header.getUnit();
					arguments = new Object[]{parameter, unit};
				}
			}
			else if ( HEADING_CHOICE.equals(this.column) )
				arguments = new Object[]{Double.valueOf(column-1)};
			else if (HEADING_ALLSERIES.equals(this.column))
			{
				if (!timeSeriesArrays.getHeaderClass().equals(FewsTimeSeriesHeader.class))
				{
					try
					{
						throw new WorkflowPluginException("Key is not equal to FewsTimeSeriesHeader");
					}
					catch (WorkflowPluginException e)
					{
						throw new RuntimeException(e);
					}
				}

				// The all-series heading reads its labels straight from the c-th series header, in
				// the same order getTimeSeriesArray(row, column) uses.
				FewsTimeSeriesHeader key = (FewsTimeSeriesHeader) timeSeriesArrays.get(column - 1).getHeader();
				String locationText = key.getLocationName();
				String parameterName = key.getParameter().getName();
				final String unit = key.getUnit();
				arguments = new Object[]{Double.valueOf(0), locationText, parameterName, unit};
			}
			else
				arguments = new Object[]{new Date(offSetTimes[column - 1])};

			return topFormat.format(arguments);
		}

		/**
		 * Left heading for row r, mirroring getColumnName with leftFormat; row 0 gives
		 * topLeftText, and with an all-series column the rows are labelled by their times.
		 */
		public String getRowName(final int row)
		{
			Object[] arguments;
			if (row == 0)
				return topLeftText;
			if (HEADING_LOCATION.equals(this.row))
			{
				Location[] locations = getLocations();
				if (locations.length == 0)
					return "unknown";
				Location location = locations[row - 1];
				TimeSeriesArray timeSeriesArray = getTimeSeriesArray(null, location, -1);
				if (timeSeriesArray == null)
				{
					arguments = new Object[]{Double.valueOf(0), location.getName(), "unknown", "unknown"};
				}
				else
				{
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
					String parameterName = header.getParameter().getName();
					String unit = header.getUnit();
					arguments = new Object[]{Double.valueOf(0), location.getName(), parameterName, unit};
				}
			}
			else if (HEADING_LOCATION.equals(this.column))
				arguments = new Object[]{new Date(times[row - 1])};
			else if (HEADING_DATE.equals(this.row))
				arguments = new Object[]{new Date(wholeDays[row - 1])};
			else if (HEADING_PARAMETER.equals(this.row))
			{
				Parameter[] parameters = getParameters();
				if (parameters.length == 0)
					return "unknown";

				Parameter parameter = parameters[row - 1];
				TimeSeriesArray timeSeriesArray = getTimeSeriesArray(parameter, null, -1);

				if (timeSeriesArray == null )
				{
					arguments = new Object[]{parameter, "unknown"};
				}
				else
				{
					FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
					String unit = fewsHeader.getUnit();
					arguments = new Object[]{parameter, unit};
				}
			}
			else if ( HEADING_CHOICE.equals(this.row) )
				arguments = new Object[]{Double.valueOf(row-1)};
			else if (HEADING_ALLSERIES.equals(this.column))
				arguments = new Object[]{new Date(times[row - 1])};
			else
				arguments = new Object[]{new Date(offSetTimes[row - 1])};

			return leftFormat.format(arguments);
		}

		/**
		 * Linear search returning the first series whose header matches the given parameter and
		 * location, where null matches anything. With choice filtering on, only series whose
		 * recorded choice index equals choiceIndex qualify, and series without an index are
		 * skipped. Header classes other than FewsTimeSeriesHeader return the first series
		 * regardless of the filters.
		 */
		private TimeSeriesArray getTimeSeriesArray(final Parameter parameter, final Location location, final int choiceIndex)
		{
			if (!timeSeriesArrays.getHeaderClass().equals(FewsTimeSeriesHeader.class))
				return timeSeriesArrays.get(0);
			final int count = timeSeriesArrays.size();
			for (int i = 0; i < count; i++)
			{
				final TimeSeriesArray next = timeSeriesArrays.get(i);
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) next.getHeader();
				if ((parameter == null || header.parameterEquals(parameter)) &&
					(location == null || header.locationEquals(location)))
				{
					if ( choiceIndex > -1 && choiceIndices != null )// use choiceindex comparator
					{
						final Integer index = (Integer)choiceIndices.get( header );
						// The Integer is unboxed here, so the test compares numbers, not
						// references.
						if ( index == null || index != choiceIndex )
							// choiceIndex does not match
							continue;
					}
					return next;
				}
			}
			return null;
		}

		/**
		 * Distinct locations in first-seen series order; LinkedHashSet keeps that order and drops
		 * repeats by equals. It is rebuilt on every count, name and lookup call.
		 */
		private Location[] getLocations()
		{
			if (!timeSeriesArrays.getHeaderClass().equals(FewsTimeSeriesHeader.class))
				return (Location[]) Location.clasz.emptyArray();

			final LinkedHashSet result = new LinkedHashSet();
			final int count = timeSeriesArrays.size();
			for (int i = 0; i < count; i++)
				result.add(((FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader()).getLocation());
			return (Location[]) result.toArray(new Location[result.size()]);
		}

		/**
		 * Same as getLocations, for parameters.
		 */
		private Parameter[] getParameters()
		{
			if (!timeSeriesArrays.getHeaderClass().equals(FewsTimeSeriesHeader.class))
				return (Parameter[]) Parameter.clasz.emptyArray();

			final LinkedHashSet result = new LinkedHashSet();
			final int count = timeSeriesArrays.size();
			for (int i = 0; i < count; i++)
				result.add(((FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader()).getParameter());
			return (Parameter[]) result.toArray( new Parameter[ result.size() ] );
		}

		/**
		 * True when no cell in this column holds a larger value. Row 0 and absent values give NaN,
		 * and any comparison with NaN is false, so those cells never make this one lose; a NaN
		 * cell itself also yields true.
		 */
		private boolean isMaxValueColumn( final int row, final int column )
		{
			final float value = getValueAt( row, column );
			final int rowCount = getRowCount();
			for ( int rowNum = 0; rowNum < rowCount; rowNum++ )
			{
				if ( value < getValueAt( rowNum, column ) )
					return false;
			}
			return true;
		}

		/**
		 * Same test across a row.
		 */
		private boolean isMaxValueRow(final int row, final int column)
		{
			final float value = getValueAt(row, column);
			final int columnCount = getColumnCount();
			for (int colNum = 0; colNum < columnCount; colNum++)
			{
				if (value < getValueAt(row, colNum))
					return false;
			}
			return true;
		}
	}
	/**
	 * Start of each epoch day covered by the data or by the relative whole period, written by
	 * fillTimes from the TableModel constructor and read by the model.
	 */
	private long[] wholeDays = null;
	/**
	 * Distinct times of day in ascending order, each shifted by minus the raw zone offset; also
	 * written by fillTimes.
	 */
	private long[] offSetTimes = null;

	/**
	 * Stores the configuration lookups and the view; no table content exists until
	 * createFromCastor runs.
	 */
	public ReportTable(final ValueAttributeMaps valueAttirbuteMaps,
					   final ThresholdGroups thresholdGroups,
					   final ThresholdWarningLevels thresholdWarningLevels,
					   final ConfigFileSelection<ReportImageDescriptor> reportImageFiles,
					   final ConfigFileSelection<IconDescriptor> iconFiles,
					   final TimeSeriesView timeSeriesView, final Locale locale, final TimeZone defaultTimeZone) {
		this.valueAttirbuteMaps = valueAttirbuteMaps;
		this.thresholdGroups = thresholdGroups;
		this.thresholdWarningLevels = thresholdWarningLevels;
		this.reportImageFiles = reportImageFiles;
		this.iconFiles = iconFiles;
		this.timeSeriesView = timeSeriesView;
		this.defaultTimeZone = defaultTimeZone;
		this.locale = locale;
	}

	/**
	 * Builds the table for one report table instance and returns the full table text; the header
	 * row and column-wise body become available through the getters. Each choice item must be a
	 * time series, and each item's settings are recorded per header before its series are added to
	 * the one collection the model reads.
	 */
	public String createFromCastor(final ReportTableInstanceComplexType type,
								   final ReportTableFormatComplexType tableFormat,
								   final ReportSettings settings,
								   boolean sendTolocalDriveOnly,
								   final ZipOutputStream zipOutputStream,
								   final String relativeOutputDir,
								   VariableComplexType[] variables,
								   VariableComplexType[] localDatumVariables)
			throws Exception {
		TimeSeriesArrays timeSeriesArrays;
		// an exception is thrown when no timeseries are found; it is ignored here
		{
			timeSeriesArrays = null;
			try {
				// The first item's series are read only to learn their header class; a new empty
				// collection of that class, with 2048 passed to its constructor, is filled item by
				// item below.
				timeSeriesArrays = settings.getTimeSeriesArrays(type.getReportTableInstanceComplexTypeChoice(0).
				getReportTableInstanceComplexTypeChoiceItem().getTimeSeries().getContent());
				timeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 2048);
			}
			catch (Exception e) {
				timeSeriesArrays = null;
			}

			final Map mapIds = new HashMap();
			final Map useThresholds = new HashMap();
			final Map choiceIndices = new HashMap();
			final Map datumOffsets = new HashMap();
			final Map thresholdsArrays = new HashMap();
			final Map cellFormats = new HashMap();
			final Map colWidths = new HashMap();

			for (int i = 0; i < type.getReportTableInstanceComplexTypeChoiceCount(); i++)
			{
				final ReportTableInstanceComplexTypeChoiceItem item = type.getReportTableInstanceComplexTypeChoice(i).getReportTableInstanceComplexTypeChoiceItem();
				if (item.getTimeSeries() != null) {
					final String content = item.getTimeSeries().getContent();
					final String mapId = item.getTimeSeries().getMapId();
					// Left null unless the item sets useThresholds, so absent and false stay
					// different in getFormatedValueAt.
					Boolean useThresh = null;
					if (item.getTimeSeries().hasUseThresholds())
					{
						useThresh = item.getTimeSeries().getUseThresholds();
					}
					final String cellFormat = item.getTimeSeries().getCellFormat();
					boolean hasChoiceIndex = item.getTimeSeries().hasChoiceIndex();
					int choiceIndex = item.getTimeSeries().getChoiceIndex();

					// Series whose content is in local datum get offset 0; the others get their
					// geo point height added to every displayed value.
					final boolean inLocalDatum = ReportUtils.isInLocalDatum(content, variables, localDatumVariables);

					ThresholdGroupList thresholdGroupList = ReportUtils.determineSelectedThresholdGroups(item.getTimeSeries().getThresholdGroupId(), thresholdGroups);

					final TimeSeriesArrays inputTimeSeriesArrays = settings.getTimeSeriesArrays(content);

					//store the map id for each of the timeseries for the chosen report
					for (int j=0, length=inputTimeSeriesArrays.size(); j < length; j++) {

						final TimeSeriesHeader header = inputTimeSeriesArrays.get(j).getHeader();
						if( mapId != null )
							mapIds.put(header, mapId);
						if( useThresh != null )
							useThresholds.put(header, useThresh);
						// Null when the header has no threshold value set; then no entry is
						// stored, which makes useThresholds true fail for that series.
						TimeSeriesArray thresholdsArray = createThresholdTimeSeriesArray(inputTimeSeriesArrays.get(j), thresholdGroupList);
						if (thresholdsArray != null)
							thresholdsArrays.put(header, thresholdsArray);
						if( hasChoiceIndex )
							choiceIndices.put( header, new Integer(choiceIndex) );
					}


					//store global datum correction for each of the timeseries for the chosen report
					for (int j=0, length=inputTimeSeriesArrays.size(); j < length; j++)
					{
						float datumOffset = 0.0f;
						TimeSeriesHeader header = inputTimeSeriesArrays.get(j).getHeader();
						if (!inLocalDatum) datumOffset = ReportUtils.getGeoPointHeight(header);
						datumOffsets.put(header, new Float(datumOffset));
						if (cellFormat != null)
							cellFormats.put(header, cellFormat);
					}
					//store column width for the first timeseries of the chosen report
					if (!inputTimeSeriesArrays.isEmpty() && type.getReportTableInstanceComplexTypeChoice(i).getReportTableInstanceComplexTypeChoiceItem().getTimeSeries().hasColWidth())
						colWidths.put(inputTimeSeriesArrays.get(0).getHeader(), new Integer(type.getReportTableInstanceComplexTypeChoice(i).getReportTableInstanceComplexTypeChoiceItem().getTimeSeries().getColWidth()));
					// Series are appended in item order, which fixes column order for the
					// all-series layout and the first-seen order of locations and parameters.
					timeSeriesArrays.addAll(inputTimeSeriesArrays);
				}
				else if (item.getTable() != null)
				{
					throw new WorkflowPluginException("Tables within ReportTables not supported");
				}
				else if (item.getTableRow() != null)
				{
					throw new WorkflowPluginException("TableRows within ReportTables not supported");
				}
			}


			// The warning and threshold format maps are passed as null, so only the format's own
			// warningFormat and thresholdFormat apply.
			final TableModel tableModel = new TableModel(timeSeriesArrays, settings.getTime0(), tableFormat, mapIds, useThresholds, cellFormats, null, null, colWidths, thresholdsArrays, choiceIndices, datumOffsets, settings.getOutputFileDir(), sendTolocalDriveOnly, zipOutputStream, relativeOutputDir );
			strHeaderBuffer = new StringBuffer();
			strHeaderBuffer.append( tableModel.getRowStart() );
			// Header row: each column's row-0 text is wrapped with getStartFormatAt(0, j), so
			// column 0 uses the left column wrapper; columns with empty text get no wrapper.
			for (int j = 0; j < tableModel.getColumnCount(); j++)
			{
				StringBuffer content = new StringBuffer();
				for (int i = 0; i < 1; i++)
					content.append(tableModel.getFormatedValueAt(i, j));
				if (content.length() > 0) {
					strHeaderBuffer.append(tableModel.getStartFormatAt(0, j, false));
					strHeaderBuffer.append(content);
					strHeaderBuffer.append(tableModel.getEndFormatAt(0, j, false));
				}
			}

			strHeaderBuffer.append( tableModel.getRowEnd() );
			strTableBuffer = new StringBuffer();
			strTableBuffer.append(tableModel.getRowStart());
			// Body without headings, built column by column: all data rows of column j are
			// concatenated into one wrapped block, and the whole body sits inside one row wrapper.
			// getStartFormatAt(1, j) gives the left column wrapper for column 0 and the general
			// column wrapper otherwise.
			for (int j = 0; j < tableModel.getColumnCount(); j++)
			{
				StringBuffer content = new StringBuffer();
				for (int i = 1; i < tableModel.getRowCount(); i++)
					content.append(tableModel.getFormatedValueAt(i, j));
				if (content.length() > 0) {
					strTableBuffer.append(tableModel.getStartFormatAt(1, j, false));
					strTableBuffer.append(content);
					strTableBuffer.append(tableModel.getEndFormatAt(1, j, false));
				}
			}
			strTableBuffer.append(tableModel.getRowEnd());
			strBuffer = new StringBuffer();
			strBuffer.append(tableModel.getTableStart());
			boolean scrollableDivOpen = false;
			// Full table, row by row, including the headings; cells are concatenated without
			// per-cell wrappers, so any cell markup must come from the patterns themselves, and
			// rows with empty text are dropped.
			for (int i = 0; i < tableModel.getRowCount(); i++)
			{
				StringBuffer content = new StringBuffer();
				for (int j = 0; j < tableModel.getColumnCount(); j++)
					content.append(tableModel.getFormatedValueAt(i, j));
				if (content.length() > 0) {
					strBuffer.append(tableModel.getRowStart());
					strBuffer.append(content);
					strBuffer.append(tableModel.getRowEnd());
				}
				// For a scrollable table, the heading row stays in its own table and the data rows
				// go into a second table inside a div with id "_scrollable", which is closed after
				// the final table end.
				if (i == 0 && scrollableTable) {
					strBuffer.append(tableModel.getTableEnd());
					strBuffer.append("<div").append(" id=\"").append("_scrollable\">").append('\n');
					strBuffer.append(tableModel.getTableStart());
					scrollableDivOpen = true;
				}

			}

			strBuffer.append(tableModel.getTableEnd());
			if (scrollableDivOpen)
				strBuffer.append("</div>");
		}
		return strBuffer.toString();
	}

	/**
	 * These getters read the buffers from the last createFromCastor call; before it they are null,
	 * and toString throws NullPointerException.
	 */
	public String getTableWithoutHeaderContent()
	{
		return strTableBuffer.toString();
	}

	public String getHeaderContent()
	{
		return strHeaderBuffer.toString();
	}

	public String getTableContent()
	{
		return strBuffer.toString();
	}

	/**
	 * Derives the day and time-of-day axes. Days run as whole epoch days from the first to the
	 * last data time, or over the period when one is given. Times of day are each time's remainder
	 * within its epoch day shifted by minus the raw zone offset, then deduplicated and sorted by
	 * the TreeMap.
	 */
	private void fillTimes(final long[] times, final Period period) {
		if (times.length == 0) {
			wholeDays = Clasz.longs.emptyArray();
			offSetTimes = Clasz.longs.emptyArray();
			return;
		}

		final Map onlyTimes = new TreeMap();
		// Integer division yields the epoch day number, so a time at any hour of day 19000 gives
		// 19000.
		long lowestDayTime = times[0] / DAY_MS;
		long highestDayTime = times[times.length - 1] / DAY_MS;
		if (period != null)
		{
			lowestDayTime = period.getStartTime() / DAY_MS;
			highestDayTime = period.getEndTime() / DAY_MS;
		}
		// Inclusive range: a first day of 19000 and a last day of 19002 give three entries, 19000,
		// 19001 and 19002 times DAY_MS.
		wholeDays = new long[(int) (highestDayTime - lowestDayTime + 1)];
		for (int i = 0; i <= (highestDayTime - lowestDayTime); i++)
			wholeDays[i] = (lowestDayTime + i) * DAY_MS;
				
		for (int i = 0; i < times.length; i++)
		{
			// With a raw offset of +1 h, a time at 06:00 UTC gives 21,600,000 minus 3,600,000 =
			// 18,000,000, and 06:00 on any day maps to the same key. A time before 01:00 UTC gives
			// a negative key.
			long onlyTime = times[i] % DAY_MS;
			onlyTime -= defaultTimeZone.getRawOffset();
			final Long key = new Long(onlyTime);
			onlyTimes.put(key, key);
		}
		// The TreeMap's values come out in ascending key order, so offSetTimes is sorted.
		offSetTimes = new long[onlyTimes.values().size()];
		int index = 0;
		for (final Long onlyTime : (Collection<Long>) onlyTimes.values())
			offSetTimes[index++] = onlyTime;
	}

	/**
	 * Derives a severity series for one data series. It returns null when the header has no
	 * threshold value set. Otherwise it builds a new scalar series with the same location, time
	 * step, qualifiers, aggregation period, cycle and relative view period, filled by
	 * generateWarnings. It expects a FewsTimeSeriesHeader; the cast fails otherwise.
	 */
	private TimeSeriesArray createThresholdTimeSeriesArray(final TimeSeriesArray timeSeriesArray, ThresholdGroupList thresholdGroupList) throws Exception
	{
			FewsTimeSeriesHeader timeSerieHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

			ThresholdValueSet thresholdValueSet = timeSerieHeader.getThresholdValueSet();
			if (thresholdValueSet == null)
			    return null;

			final TimeSeriesSet timeSeriesSet = new TimeSeriesSet( "ThresholdEventIds",
					ModuleInstanceDescriptor.createForUnitTest("unknown"),
					TimeSeriesValueType.SCALAR,
					Parameter.createForUnitTest("ThresholdCrossings"),
					timeSerieHeader.getTimeSeriesSet().getQualifierSet(),
					timeSerieHeader.getLocation(),
					TimeSeriesType.EXTERNAL_HISTORICAL,
					timeSeriesArray.getTimeStep(),
					timeSerieHeader.getTimeSeriesSet().getAggregationPeriod(),
					timeSerieHeader.getTimeSeriesSet().getCycle(),
					timeSerieHeader.getTimeSeriesSet().getRelativeViewPeriod(),
					TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS,
					this.timeSeriesView.getRegionConfig().getTimeSeriesSetBuilderFactory().create() );
			final FewsTimeSeriesHeader timeSeriesHeader;

			try
			{
				// Header creation failures are rethrown as WorkflowPluginException, with the
				// original exception as cause.
				timeSeriesHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet, timeSerieHeader.getLocation());
			}
			catch (Exception e)
			{
				throw new WorkflowPluginException(e.getMessage(), e);
			}

			// Sized to the data series, so each data time has a slot.
			final TimeSeriesArray thresholdEventsTimeSeries = new TimeSeriesArray(timeSeriesHeader, timeSeriesArray.getTimeStep(), timeSeriesArray.size());
			generateWarnings(thresholdGroupList, thresholdValueSet, timeSeriesArray, thresholdEventsTimeSeries);
			return thresholdEventsTimeSeries;
	}

	/**
	 * For each time of the data series passed as eventsTimeSeries, writes a severity into the
	 * severity series: NONE first, then, for a non-NaN value, the severity of the highest warning
	 * level the value reaches across all seasons of the selected groups.
	 */
	private void generateWarnings(ThresholdGroupList thresholdGroupList, final ThresholdValueSet thresholdValueSet, final TimeSeriesArray eventsTimeSeries, final TimeSeriesArray thresholdEventsTimeSeries)
	{
		final FewsTimeSeriesHeader eventTimeSerieHeader = (FewsTimeSeriesHeader) eventsTimeSeries.getHeader();
		long aggregationMillis = eventTimeSerieHeader.getAggregationMillis();

		for (int eventCount = 0; eventCount < eventsTimeSeries.size(); eventCount++)
		{
			final long time = eventsTimeSeries.getTime(eventCount);
            
            // Putting NONE first gives every data time an entry, so a NaN data value still has a
            // NONE severity at its time for getFormatedValueAt to find.
            thresholdEventsTimeSeries.putValue(time, ThresholdWarningLevel.NONE.getSeverity());
			
			final float eventValue = eventsTimeSeries.getValue(eventCount);
			if (!Float.isNaN(eventValue))
			{
                // Overwrites the entry at index eventCount with the computed severity;
                // getFormatedValueAt later looks these severities up by time.
                thresholdEventsTimeSeries.setValue(eventCount, ThresholdUtils.getMaxThresholdWarningLevelForAllSeasons(thresholdGroupList, false, eventTimeSerieHeader, thresholdValueSet, aggregationMillis, time, eventValue).getSeverity());
			}
		}
	}

}
