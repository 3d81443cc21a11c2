package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.text.ChoiceFormat;
import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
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
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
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
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.exolab.castor.xml.ValidationException;

/**
 * Each instance holds the rendered buffers of its most recent createFromCastor call, and each new
 * call replaces them.
 */
public class ReportTable
{
	private ThresholdGroups thresholdGroups;
	private ThresholdWarningLevels thresholdWarningLevels;

	/**
	 * Looked up by the map id configured on a series; the returned map turns a cell value or a
	 * threshold severity into a description, colour and icon.
	 */
	private ValueAttributeMaps valueAttirbuteMaps; 
	private ConfigFileSelection<ReportImageDescriptor> reportImageFiles;
	/**
	 * Source of the icon files named by value attributes; an icon is either copied next to the
	 * output or written into the zip stream.
	 */
	private ConfigFileSelection<IconDescriptor> iconFiles;
	/**
	 * Length of one day in milliseconds, 86,400,000; times are split into whole UTC days and times
	 * of day against it.
	 */
	private static final long DAY_MS = 3600000L * 24;
	
	/**
	 * Used only to create headers for the derived threshold-severity series.
	 */
	private final TimeSeriesView timeSeriesView;
	private TimeZone defaultTimeZone;
	private Locale locale;

	/**
	 * Top row only, set by createFromCastor and returned by getHeaderContent.
	 */
	private StringBuffer strHeaderBuffer = null;
	/**
	 * Body below the top row, grouped per column, returned by getTableWithoutHeaderContent.
	 */
	private StringBuffer strTableBuffer = null; 
	/**
	 * Whole table, row by row, returned by getTableContent and by createFromCastor.
	 */
	private StringBuffer strBuffer = null;

	private static final String HEADING_DATE = "date";
	private static final String HEADING_TIME = "time";
	private static final String HEADING_LOCATION = "location";
	private static final String HEADING_PARAMETER = "parameter";
	private static final String HEADING_CHOICE = "choice";
	private static final String HEADING_ALLSERIES = "allSeries";
	
	/**
	 * Maps cell coordinates to text. Row 0 and column 0 are headers, and data cells use index
	 * minus one into the axis list chosen by the configured row and column names. Column index -1
	 * is treated as outside the table by every lookup.
	 */
	private class TableModel {
		/**
		 * Keyed by series header; the value is the derived severity series, and there is no entry
		 * when the header has no threshold value set.
		 */
		private Map thresholdsArrays;
		private File outputFolder;
		/**
		 * Series header to value attribute map id; a header without an entry gets no attribute
		 * lookup unless useThresholds is true for it.
		 */
		private Map mapIds;
		/**
		 * Series header to the configured useThresholds option; a missing entry means the option
		 * was not configured, which selects a different branch in getFormatedValueAt than false
		 * does.
		 */
		private Map<TimeSeriesHeader, Boolean> useThresholdsFlags;
		private Map cellFormats;
		private Map warningFormats;
		private Map thresholdFormats;
		private Map colWidths;
		/**
		 * Series header to configured choice index, consulted only when a choice axis supplies an
		 * index for the lookup.
		 */
		private Map choiceIndices;
		/**
		 * Series header to the Float added to displayed cell values; it is zero for series in a
		 * local datum.
		 */
		private Map globalDatumOffsets;
		private final TimeSeriesArrays timeSeriesArrays;
		private final long time0;
		/**
		 * All times of the series from toAllTimesArray, indexed directly by the location and
		 * allSeries layouts.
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
		private String missingValueText = "";
		/**
		 * Replaces NaN cell values when missingValueText parses as a number; it stays NaN
		 * otherwise, and then the text itself is shown.
		 */
		private float missingValue = Float.NaN;
		private String nullValueText = "";
		private String topLeftText = "";

		/**
		 * Axis names from configuration, compared against the literal strings location, parameter,
		 * date, choice and allSeries.
		 */
		private String column = null;
		private String row = null;
		/**
		 * Minimum cell width; 0 means no padding.
		 */
		private int columnWidth = 0;
		private boolean sendTolocalDriveOnly;
		private ZipOutputStream zipOutputStream;
		private String relativeOutputDir;
		/**
		 * Caches each series' maximum by header, filled lazily by getMaximum so each series is
		 * scanned once.
		 */
		private Map maxima = new HashMap();
		/**
		 * When true, a cell at or before time0 that is not the series maximum gets flag 2.
		 */
		private boolean includeBeforeOrEqualToTimeZeroInChoiceFormat = false;

		/**
		 * Shorter form with no per-series cell formats, column widths, choice indices or datum
		 * offsets; these stay null and the model uses the table-wide settings.
		 */
		public TableModel(TimeSeriesArrays timeSeriesArrays, long time0, ReportTableFormatComplexType castorFormat, 
				Map mapIds, Map<TimeSeriesHeader, Boolean> useThresholdsFlags, Map thresholdsArrays, 
				File outputFolder, boolean sendTolocalDriveOnly, ZipOutputStream zipOutputStream,
				String relativeOutputDir)
		{
			this(timeSeriesArrays, time0, castorFormat,
			     mapIds, useThresholdsFlags, null, null, null, null, 
			     thresholdsArrays, null, null, outputFolder, sendTolocalDriveOnly, zipOutputStream, relativeOutputDir);
		}
		
		public TableModel(TimeSeriesArrays timeSeriesArrays, long time0, 
				ReportTableFormatComplexType castorFormat, 
				Map mapIds, Map<TimeSeriesHeader, Boolean> useThresholdFlags, Map cellFormats, Map warningFormats, Map thresholdFormats, Map colWidths,
				Map thresholdsArrays, 
				Map choiceIndices, Map globalDatumOffsets, 
				File outputFolder, boolean sendTolocalDriveOnly, ZipOutputStream zipOutputStream,
				String relativeOutputDir)
		{
			// Only plain float series are accepted; a set containing coverages is rejected before
			// any field is set.
			if (timeSeriesArrays == null)
				throw new NullPointerException("argument timeSeriesArrays");
			if (timeSeriesArrays.containsCoverages())
				throw new IllegalArgumentException("argument timeSeriesArrays should only contain TimeSeriesFloatArrays");
			
			this.timeSeriesArrays = timeSeriesArrays;
			
			this.time0 = time0;
			
			this.mapIds = mapIds;
			this.useThresholdsFlags = useThresholdFlags;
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

//			Determine column times
			times = this.timeSeriesArrays.toAllTimesArray();
			nl.ixvodex.util.Period period = null;
			// A configured relative whole period replaces the day range spanned by the data. It is
			// resolved from the result of DateUtils.floorTime on time0, with the negated raw
			// offset of the default time zone and the day length, and a ValidationException from
			// the configuration is rethrown unchecked.
			if (castorFormat.getRelativeWholePeriod() != null) {
				try {
					RelativePeriod relativePeriod = CastorUtils.createRelativePeriodFromCastor(castorFormat.getRelativeWholePeriod());
					period = relativePeriod.getPeriod(DateUtils.floorTime(time0,-defaultTimeZone.getRawOffset(),DAY_MS));
				} catch (ValidationException e) {
					throw new RuntimeException(e);
				}
			}            	
			// Fills the outer wholeDays and offSetTimes arrays, which getColumnCount, getRowCount,
			// getTime and the name methods read afterwards.
			fillTimes(times, period);

			column = castorFormat.getColumn().toString();
			row = castorFormat.getRow().toString();

			// Patterns pass through ReportUtils.parseControls before compiling; topFormat labels
			// columns, leftFormat labels rows and cellFormat renders data cells.
			topFormat = getMessageFormat(ReportUtils.parseControls(castorFormat.getTopFormat()));
			leftFormat = getMessageFormat(ReportUtils.parseControls(castorFormat.getLeftFormat()));
			cellFormat = getMessageFormat(ReportUtils.parseControls(castorFormat.getCellFormat()));
			
//			set default warning & threshold formats (can be overriden below by real config)
			thresholdFormat = cellFormat;
			warningFormat = cellFormat;

			if (castorFormat.hasIncludeBeforeOrEqualToTimeZeroInChoiceFormat())
				includeBeforeOrEqualToTimeZeroInChoiceFormat = castorFormat.getIncludeBeforeOrEqualToTimeZeroInChoiceFormat();

			if (castorFormat.hasColWidth())
				columnWidth = castorFormat.getColWidth();
			
			if (castorFormat.getTableStart() != null)
				tableStart = ReportUtils.parseControls(castorFormat.getTableStart());

			if (castorFormat.getTableEnd() != null)
				tableEnd = ReportUtils.parseControls(castorFormat.getTableEnd());

			if (castorFormat.getRowStart() != null)
				rowStart = ReportUtils.parseControls(castorFormat.getRowStart());

			if (castorFormat.getRowEnd() != null)
				rowEnd = ReportUtils.parseControls(castorFormat.getRowEnd());

			// Top row and left column markers default to the ordinary row and column markers
			// unless they are configured separately.
			topRowStart = rowStart;
			if (castorFormat.getTopRowStart() != null)
				topRowStart = ReportUtils.parseControls(castorFormat.getTopRowStart());

			topRowEnd = rowEnd;
			if (castorFormat.getTopRowEnd() != null)
				topRowEnd = ReportUtils.parseControls(castorFormat.getTopRowEnd());

			if (castorFormat.getColumnStart() != null)
				columnStart = ReportUtils.parseControls(castorFormat.getColumnStart());

			if (castorFormat.getColumnEnd() != null)
				columnEnd = ReportUtils.parseControls(castorFormat.getColumnEnd());

			leftColumnStart = columnStart;
			if (castorFormat.getLeftColumnStart() != null)
				leftColumnStart = ReportUtils.parseControls(castorFormat.getLeftColumnStart());

			leftColumnEnd = columnEnd;
			if (castorFormat.getLeftColumnEnd() != null)
				leftColumnEnd = ReportUtils.parseControls(castorFormat.getLeftColumnEnd());

			// A missing value text that parses as a number, such as 0, makes NaN cells print as
			// that number through the cell format; text such as a dash leaves missingValue NaN and
			// is printed as it stands.
			if (castorFormat.getMissingValueText() != null) {
				if(castorFormat.getMissingValueText() != null){
					missingValueText = ReportUtils.parseControls(castorFormat.getMissingValueText());
					try{
						missingValue = TextUtils.parseFloat(missingValueText);
					}catch(NumberFormatException e){
						missingValue = Float.NaN;
					}
				}
			}	

			if (castorFormat.getNullValueText() != null)
				nullValueText = ReportUtils.parseControls(castorFormat.getNullValueText());

			if (castorFormat.getTopLeftText() != null)
				topLeftText = ReportUtils.parseControls(castorFormat.getTopLeftText());

			if (castorFormat.getWarningFormat()!=null)
				warningFormat = getMessageFormat(ReportUtils.parseControls(castorFormat.getWarningFormat()));

			if (castorFormat.getThresholdFormat()!=null)
				thresholdFormat = getMessageFormat(ReportUtils.parseControls(castorFormat.getThresholdFormat()));

		}
		/**
		 * Compiles a pattern with the report locale and sets the default time zone on each date
		 * subformat, so date and time arguments render in that zone rather than in the JVM
		 * default.
		 */
		private MessageFormat getMessageFormat(String pattern) {
			MessageFormat res = new MessageFormat(pattern, locale);
			Format[] formats = res.getFormats();
			for (int i = 0; i < formats.length; i++) {
				Format format = formats[i];
				if (format instanceof DateFormat) {
					DateFormat dateFormat = (DateFormat) format;
					dateFormat.setTimeZone(defaultTimeZone);
				}
			}
			return res;			
		}

		public String getTableStart() {
			return tableStart;
		}

		public String getTableEnd() {
			return tableEnd;
		}

		public String getRowStart() {
			return rowStart;
		}

		public String getRowEnd() {
			return rowEnd;
		}

		public String getColumnEnd() {
			return columnEnd;
		}

		public String getColumnStart()
		{
			return columnStart;
		}

		/**
		 * The count includes the header column. The checks are ordered: a location column comes
		 * first, then a location row makes the columns the series times, then date, parameter,
		 * allSeries and choice; any other name falls through to one column per distinct time of
		 * day.
		 */
		public int getColumnCount()
		{			
			if ("location".equals(column)) {
				return getLocations().length + 1;
			}			
			if ("location".equals(row)) {
				return times.length + 1;
			}
			if ("date".equals(column)) {
				return wholeDays.length+1;					
			}
			if ("parameter".equals(column)) {
				return getParameters().length + 1;
			}
			if ("allSeries".equals(column)) {
				return timeSeriesArrays.size() + 1;
			}
			if ("choice".equals(column)) {
				// For a choice axis the first subformat of topFormat is cast to ChoiceFormat; its
				// number of choice strings gives the data columns, so a pattern with three choices
				// gives 4 columns.
				ChoiceFormat choiceFormat = (ChoiceFormat)topFormat.getFormats()[0];
				if( choiceFormat != null)
					return choiceFormat.getFormats().length + 1;
				else
					return 1; 
			}
			return offSetTimes.length+1;
		}

		/**
		 * Raw value behind a data cell, used for the maximum comparisons; header cells, unresolved
		 * series and times absent from the series give NaN.
		 */
		public float getValueAt(int rowIndex, int columnIndex)
		{	
			if (columnIndex == -1) 
				return Float.NaN;		
			if (rowIndex == 0) 
				return Float.NaN;
			if (columnIndex == 0) 
				return Float.NaN;
			TimeSeriesArray array = getTimeSeriesArray(rowIndex, columnIndex);
			if (array == null)
				return Float.NaN;
			long time = getTime(rowIndex, columnIndex);
			int index = array.indexOfTime(time);
			if (index == -1)
				return Float.NaN;
			return array.getValue(index);
		}

		/**
		 * Header row and column return labels. A data cell resolves its series and time and
		 * returns nullValueText when either is absent; otherwise it picks a format and attributes
		 * and formats flag, value, description, colour and image as arguments {0} to {4}.
		 */
		public String getFormatedValueAt(int rowIndex, int columnIndex) throws WorkflowPluginException
		{	
			if (columnIndex == -1) 
				return null;
			if (rowIndex == 0) 
				return getColumnName(columnIndex);
			if (columnIndex == 0) 
				return getRowName(rowIndex);
	
			long time = getTime(rowIndex, columnIndex);
			
			TimeSeriesArray array = getTimeSeriesArray(rowIndex, columnIndex);
			if (array == null)
				return nullValueText;			
			int index = array.indexOfTime(time);
			if (index == -1)
				return nullValueText;
			
			float value = array.getValue(index);

			// A NaN value prints missingValueText, unless that text parsed as a number, in which
			// case the number is formatted like a real value.
			if (Float.isNaN(value))
				if (Float.isNaN(missingValue))
					return missingValueText;
				else value = missingValue;
			
			// The flag is computed from the stored value, even when the value was replaced above.
			double flag = calculateFlag(array, index, rowIndex, columnIndex);
			
			MessageFormat format = cellFormat;
			
			String mapId = (String)mapIds.get(array.getHeader());
			
			Boolean useThresholdsFlag = useThresholdsFlags.get(array.getHeader());
			
			// A per-series cell format replaces the table cell format; it is recompiled on every
			// call.
			if (cellFormats != null && cellFormats.size()>0 && cellFormats.containsKey(array.getHeader()))
				format = getMessageFormat(ReportUtils.parseControls((String)cellFormats.get(array.getHeader())));
			
			TimeSeriesArray thresholdsArray = (TimeSeriesArray) thresholdsArrays.get(array.getHeader());
			String description = "";
			String colour = "";
			String image = "";

			// A per-series width replaces the table width; only the first series of each
			// configured item carries one.
			int columnWidth = this.columnWidth; 
			if (colWidths != null && colWidths.size()>0 && colWidths.containsKey(array.getHeader()))
				columnWidth = (Integer)colWidths.get(array.getHeader());
			
			nl.ixvodex.fews.system.data.config.region.ValueAttributeMap.Attributes attributes = null;
			boolean thresholdValueUsed = false;
			
			// With useThresholds not configured, a map id alone enables the attribute lookup.
			// Without a severity series the lookup uses the cell value and warningFormat; with one
			// it uses the severity at that time and thresholdFormat. A map id that is not defined
			// just keeps the cell format.
			if (useThresholdsFlag == null)			// if no useThresholds flag is configured
			{
				if (mapId != null)				
				{
					ValueAttributeMap valueAttributeMap = valueAttirbuteMaps.getValueAttributeMap(mapId);
					
					if (thresholdsArray == null) {
						if (valueAttributeMap != null) {
							attributes = valueAttributeMap.getAttributes(value);
							if (attributes != null) 
								{
								format = warningFormat;
								}
						}
					} else {
						// The shown value becomes the severity: severity 2 makes {1} print 2, and
						// the attributes for 2 supply description, colour and icon.
						int thresholdIndex = thresholdsArray.indexOfTime(time);
						if (thresholdIndex != -1 && thresholdFormat!=null)
							{
							 float thresholdValue = thresholdsArray.getValue(thresholdIndex);
							 if (valueAttributeMap != null) {
							 	attributes = valueAttributeMap.getAttributes(thresholdValue);
								 if (attributes!=null)
								 	{
									 format = thresholdFormat;
									 value = thresholdValue;
									 thresholdValueUsed = true;
								 	}
							 	}

							}
					}

				}
			}
			else if (useThresholdsFlag.booleanValue()==true)
			{
				// A true useThresholds requires a severity series. Without a map id, the warning
				// levels supply the attribute map, and a map id that is not defined stops the
				// report with an error.
				if (thresholdsArray == null)
					throw new WorkflowPluginException("Invalid configuration: useThresholds flag is set to true for timeSeries in reports configuration file, but no thresholdValueSets are defined for that timeSeries in thresholdValueSets configuration file.");

				ValueAttributeMap valueAttributeMap;

				if (mapId != null)
				{
					valueAttributeMap = valueAttirbuteMaps.getValueAttributeMap(mapId);
					if (valueAttributeMap == null)
					{
						throw new WorkflowPluginException("Invalid configuration: valueAttributeMap with id '"+ mapId + "' configured in reports configuration file is not defined in valueAttributeMaps configuration file.");
					}
				}
				else
				{
					valueAttributeMap = thresholdWarningLevels.getAsValueAttributeMap();
				}

				int thresholdIndex = thresholdsArray.indexOfTime(time);
				if (thresholdIndex != -1 && thresholdFormat != null)
				{
					float thresholdValue = thresholdsArray.getValue(thresholdIndex);
					attributes = valueAttributeMap.getAttributes(thresholdValue);
					if (attributes != null)
					{
						format = thresholdFormat;
						value = thresholdValue;
						thresholdValueUsed = true;
					}
				}
			}
			else if (mapId != null) // if useThresholds=false
			{
				ValueAttributeMap valueAttributeMap = valueAttirbuteMaps.getValueAttributeMap(mapId);
						
				if (valueAttributeMap != null)
				{
					attributes = valueAttributeMap.getAttributes(value);
					if (attributes != null)
						{
						format = warningFormat;
						}
				}
				else throw new WorkflowPluginException("Invalid configuration: valueAttributeMap with id '"+ mapId + "' configured in reports configuration file is not defined in valueAttributeMaps configuration file."); 
			}
			
			// How the icon is resolved depends on delivery: local output copies it into the output
			// folder, otherwise ReportController.getResourceBytes uses the relative output dir and
			// the zip stream.
			if (attributes != null) {
				description = attributes.getDescription();
				if (sendTolocalDriveOnly) {
					image = ReportUtils.copyResource(iconFiles, attributes.getImage(), outputFolder);	
				} else {
					image = ReportController.getResourceBytes(iconFiles, attributes.getImage(), relativeOutputDir, zipOutputStream);
				}	
				colour = attributes.getColour();
			}
				
			// The datum offset is added last, to the value but not to a threshold severity.
			if (globalDatumOffsets != null && !thresholdValueUsed) {
				// A value of 1.25 with an offset of 3.5 prints as 4.75.
				Object objOffset = globalDatumOffsets.get(array.getHeader());
				if (objOffset != null) {
					value = value + ((Float) objOffset).floatValue();
				}
			}
			// The text is padded with TextUtils.padLeft to the column width only when it is
			// shorter; longer text is kept whole.
			return format(format.format(new Object[]{ new Double(flag), new Float(value), description, colour, image}), columnWidth);
		}

		/**
		 * Opening marker for a cell: the left-column marker for column 0, the top-row marker for
		 * the other cells of row 0, and rowStart or columnStart by orientation when that marker is
		 * empty or the cell is in the body. createFromCastor always passes false, so body cells
		 * get columnStart.
		 */
		public String getStartFormatAt(int rowIndex, int columnIndex, boolean isRowOrientation) throws WorkflowPluginException
		{
			String format = "";

			if (columnIndex == -1) 
				return null;
			if (columnIndex == 0)
				format = leftColumnStart;
			else if (rowIndex == 0)
				format = topRowStart;
			
			if (!format.equalsIgnoreCase(""))
				return format;

			if (isRowOrientation)
				return rowStart;
			return columnStart;
		}
	
		/**
		 * Closing-marker counterpart of getStartFormatAt, with the same precedence.
		 */
		public String getEndFormatAt(int rowIndex, int columnIndex, boolean isRowOrientation) throws WorkflowPluginException
		{
			String format = "";

			if (columnIndex == -1) 
				return null;
			if (columnIndex == 0)
				format = leftColumnEnd;
			else if (rowIndex == 0)
				format = topRowEnd;
			
			if (!format.equalsIgnoreCase(""))
				return format;

			if (isRowOrientation)
				return rowEnd;
			return columnEnd;
		}
		private String format(String value, int length)
		{  
		   if (value.length() < length) 
			   value = TextUtils.padLeft(value, length);
		   return value;
		}

		/**
		 * Resolves a cell to a series by taking a location, parameter or choice index from the
		 * column axis, then from the row axis. allSeries and date columns are read only when the
		 * row axis is none of location, parameter or choice. allSeries takes the series at column
		 * minus one and matches its parameter, location and ensemble member; date uses the first
		 * series' parameter and location.
		 */
		private TimeSeriesArray getTimeSeriesArray(int rowIndex, int columnIndex)
		{
			if (columnIndex == -1) 
				return null;

			int choiceIndex = -1;
			Location location = null;
			Parameter parameter = null;
			// The default 0 restricts the lookup to ensemble member 0; only the allSeries branch
			// replaces it.
			int ensembleMemberIndex = 0;
			if ("location".equals(column)) {
				Location[] locations = getLocations();
				if (locations.length > 0 && columnIndex > 0)
					location = locations[columnIndex - 1];
			}
			else if ("parameter".equals(column)) {
				Parameter[] parameters = getParameters();
				if (parameters.length > 0 && columnIndex > 0)
					parameter = parameters[columnIndex - 1];
			}
			else if ("choice".equals(column)) 
				choiceIndex = columnIndex - 1;
			
			if ("location".equals(row)) {
				Location[] locations = getLocations();
				if (locations.length > 0 && rowIndex > 0)
					location = locations[rowIndex - 1];
			}else if ("parameter".equals(row)) {
				Parameter[] parameters = getParameters();
				if (parameters.length > 0 && rowIndex > 0)
					parameter = parameters[rowIndex - 1];
			}
			else if ("choice".equals(row)) 
				choiceIndex = rowIndex - 1;
			else if ("allSeries".equals(column)) {
				Class keyClass = timeSeriesArrays.getHeaderClass();
				if (keyClass.equals(FewsTimeSeriesHeader.class)) {
					TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(columnIndex - 1);
					FewsTimeSeriesHeader key = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
					parameter = key.getParameter();
					location = key.getLocation();
					ensembleMemberIndex = key.getEnsembleMemberIndex();
				}
				else {				
					try {
						throw new WorkflowPluginException("Key is not equal to FewsTimeSeriesHeader");
					} catch (WorkflowPluginException e) {
						throw new RuntimeException(e);
					}
				}
			}
			else if ("date".equals(column)) {
				Class keyClass = timeSeriesArrays.getHeaderClass();
				if (keyClass.equals(FewsTimeSeriesHeader.class)) {
					TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(0);
					FewsTimeSeriesHeader key = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
					parameter = key.getParameter();
					location = key.getLocation();
				}
				else {				
					try {
						throw new WorkflowPluginException("Key is not equal to FewsTimeSeriesHeader");
					} catch (WorkflowPluginException e) {
						throw new RuntimeException(e);
					}
				}
			}
			return getTimeSeriesArray(parameter, location, ensembleMemberIndex, choiceIndex);
		}

		/**
		 * Time of a data cell for each layout. Header cells and column -1 use time0, and parameter
		 * layouts always use time0. Location and allSeries layouts use the series time at the data
		 * index, and day layouts add a time of day to a whole day.
		 */
		private long getTime(int rowIndex, int columnIndex)
		{
			if (columnIndex == -1) 
				return this.time0;

			long time = -1;
			if (rowIndex == 0) 
				return this.time0;
			if (columnIndex == 0) 
				return this.time0;

			if ("location".equals(column)) {
				time = times[rowIndex - 1];
			} else if ("location".equals(row)) {
				time = times[columnIndex - 1];
			} else if ("date".equals(column)) {
				time = wholeDays[columnIndex-1] + (offSetTimes[rowIndex-1]);					
			}else if ("parameter".equals(column)) {
				time = this.time0;
			} else if ("allSeries".equals(column)) {
				time = times[rowIndex - 1];
			} else if ("parameter".equals(row)) {
				time = this.time0;
			} else {
				// With days as rows and times of day as columns, wholeDays[0] at UTC midnight plus
				// offSetTimes[1] of 43,200,000 gives noon UTC of that day.
				time = wholeDays[rowIndex-1] + (offSetTimes[columnIndex-1]);
			}	
			return time;
		}

		/**
		 * Flag {0} for the cell format. With a parameter axis, 1 marks the largest value along
		 * that axis. Otherwise 1 marks a value equal to the series maximum and 2, if enabled,
		 * marks times at or before time0; the maximum check comes first, and all other cells get
		 * 0.
		 */
		private double calculateFlag(TimeSeriesArray array, int index, int rowIndex, int columnIndex)
		{
			if ("parameter".equals(column)) {
				return isMaxValueColumn(rowIndex, columnIndex) ? 1 : 0;
			}	else if ("parameter".equals(row)) {
				return isMaxValueRow(rowIndex, columnIndex) ? 1 : 0;
			} else if (array.getValue(index) == getMaximum(array))
				return 1;
			else if (includeBeforeOrEqualToTimeZeroInChoiceFormat && array.getTime(index) <= this.time0)
				return 2;
			return 0;			
		}

		/**
		 * Maximum from getMaxReliableOrDoubtful, cached per header in maxima.
		 */
		private float getMaximum(TimeSeriesArray array)
		{
			Float max = (Float) maxima.get(array.getHeader());
			if (max == null) {
				max = new Float(array.getMaxReliableOrDoubtful());
				maxima.put(array.getHeader(), max);
			}
			return max;
		}

		/**
		 * Row counterpart of getColumnCount, including the header row; an allSeries column gives
		 * one row per series time.
		 */
		public int getRowCount()
		{
			if ("location".equals(row)) {
				return getLocations().length + 1;
			}
			if ("location".equals(column)) {
				return times.length + 1;
			}
			if ("date".equals(row)) {
				return wholeDays.length+1;					
			}
			if ("parameter".equals(row)) {
				return getParameters().length + 1;
			}
			if ("choice".equals(row)) {
				ChoiceFormat choiceFormat = (ChoiceFormat)leftFormat.getFormats()[0];
				if (choiceFormat != null)
					return choiceFormat.getFormats().length + 1;
				else
					return 1;
			}
			if ("allSeries".equals(column)) {
				return times.length + 1;
			}
			return offSetTimes.length + 1;
		}

		/**
		 * Column header text from topFormat, with arguments that differ per layout. Location
		 * columns pass 0, the location name, and the parameter name and unit of the first matching
		 * series of ensemble member 0. Parameter columns pass the parameter and unit, choice
		 * columns pass the choice index as a double, and time axes pass a Date; unknown fills in
		 * when no series matches.
		 */
		public String getColumnName(int columnIndex)
		{
			if (columnIndex == 0)
				return topLeftText;
			
			Object[] names;
			if ("location".equals(column)) {
				Location[] locations = getLocations();
				if (locations.length == 0)
					return "unknown";
				Location location = locations[columnIndex - 1];
				TimeSeriesArray timeSeriesArray = getTimeSeriesArray(null, location, 0, -1);
				if (timeSeriesArray == null)
					names = new Object[]{new Double(0), location.getName(), "unknown", "unknown"};
				else {
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
					String parameter = header.getParameter().getName();
					String unit = header.getUnit();
					names = new Object[]{new Double(0), location.getName(), parameter, unit};
				}
			} else if ("location".equals(row)) {
				names = new Object[]{new Date(times[columnIndex - 1])};					
			} else if ("date".equals(column)) {
				names = new Object[]{new Date(wholeDays[columnIndex - 1])};		
			} else if ("parameter".equals(column)) {
				Parameter[] parameters = getParameters();
				if (parameters.length == 0)
					return "unknown";
				Parameter parameter = parameters[columnIndex - 1];
				TimeSeriesArray timeSeriesArray = getTimeSeriesArray(parameter, null, -1);
				if (timeSeriesArray == null)
					names = new Object[]{parameter, "unknown"};
				else {
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
					String unit = header.getUnit();
					names = new Object[]{parameter, unit};
				}
			} else if ("choice".equals(column)) {
				// The ChoiceFormat picks the label by this index, so column 2 passes 1.0.
				names = new Object[]{new Double(columnIndex-1)};
			} else if ("allSeries".equals(column)) {
				Class keyClass = timeSeriesArrays.getHeaderClass();
				if (keyClass.equals(FewsTimeSeriesHeader.class)) {
					TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(columnIndex - 1);
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
					String location = header.getLocationName();
					String parameter = header.getParameter().getName();
					String unit = header.getUnit();
					names = new Object[]{new Double(0), location, parameter, unit};
				} else {
					try {
						throw new WorkflowPluginException("Key is not equal to FewsTimeSeriesHeader");
					} catch (WorkflowPluginException e) {
						throw new RuntimeException(e);
					}					
				}
			} else {	
				names = new Object[]{new Date(offSetTimes[columnIndex - 1])};
			}
			return topFormat.format(names);
		}

		/**
		 * Row counterpart of getColumnName using leftFormat; here location rows match any ensemble
		 * member.
		 */
		public String getRowName(int rowIndex)
		{
			if (rowIndex == 0)
				return topLeftText;
			
			Object[] names;
			if ("location".equals(row)) {
				Location[] locations = getLocations();
				if (locations.length == 0)
					return "unknown";
				Location location = locations[rowIndex - 1];
				TimeSeriesArray timeSeriesArray = getTimeSeriesArray(null, location, -1);
				if (timeSeriesArray == null)
					names = new Object[]{new Double(0), location.getName(), "unknown", "unknown"};
				else {
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
					String parameter = header.getParameter().getName();
					String unit = header.getUnit();
					names = new Object[]{new Double(0), location.getName(), parameter, unit};
				}
			} else if ("location".equals(column)) {
				names = new Object[]{new Date(times[rowIndex - 1])};					
			} else if ("date".equals(row)) {
				names = new Object[]{new Date(wholeDays[rowIndex - 1])};			
			} else if ("parameter".equals(row)) {
				Parameter[] parameters = getParameters();
				if (parameters.length == 0)
					return "unknown";
				Parameter parameter = parameters[rowIndex - 1];
				TimeSeriesArray timeSeriesArray = getTimeSeriesArray(parameter, null, -1);
				if (timeSeriesArray == null)
					names = new Object[]{parameter, "unknown"};
				else {
					FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
					String unit = header.getUnit();
					names = new Object[]{parameter, unit};
				}
			} else if ("choice".equals(row)) {
				names = new Object[]{new Double(rowIndex-1)};
			} else if ("allSeries".equals(column)) {
				names = new Object[]{new Date(times[rowIndex - 1])};					
			} else {	
				names = new Object[]{new Date(offSetTimes[rowIndex - 1])};
			}
			return leftFormat.format(names);
		}

		private TimeSeriesArray getTimeSeriesArray(Parameter parameter, Location location, int choiceIndex)
		{
			return getTimeSeriesArray(parameter, location, -1, choiceIndex);
		}
		/**
		 * Returns the first series whose header matches every given criterion; a null parameter or
		 * location and a negative ensemble member index match all. When a choice index is given,
		 * series without that recorded choice index are skipped, so a series with no entry never
		 * fills a choice cell. When the header class is not FewsTimeSeriesHeader, the first series
		 * is always returned.
		 */
		private TimeSeriesArray getTimeSeriesArray(Parameter parameter, Location location, int ensembleMemberIndex, int choiceIndex)
		{
			Class keyClass = timeSeriesArrays.getHeaderClass();
			if (!keyClass.equals(FewsTimeSeriesHeader.class)) 
				return timeSeriesArrays.get(0);

			int n = timeSeriesArrays.size();
			for (int i = 0; i < n; i++) {
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
				if ((parameter == null || header.parameterEquals(parameter)) &&
					(location == null || header.locationEquals(location)) &&
					(ensembleMemberIndex < 0 || ensembleMemberIndex == header.getEnsembleMemberIndex()) ) {
	
					if (choiceIndex > -1 && choiceIndices != null) {
						Integer choice = (Integer)choiceIndices.get(header);
						if (choice == null || choice.intValue() != choiceIndex)
							continue;
					}
					return timeSeriesArray;
				}
			}
			return null;
		}

		/**
		 * Distinct locations in the order the series first show them, which fixes the axis order;
		 * empty when the header class is not FewsTimeSeriesHeader.
		 */
		private Location[] getLocations()
		{ 
			Class keyClass = timeSeriesArrays.getHeaderClass();
			if (!keyClass.equals(FewsTimeSeriesHeader.class)) 
				return new Location[0];

			LinkedHashSet list = new LinkedHashSet();
			int n = timeSeriesArrays.size();
			for (int i = 0; i < n; i++) {
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
				list.add(header.getLocation());
			}
			return (Location[])list.toArray(new Location[list.size()]);
		}

		private Parameter[] getParameters()
		{ 
			Class keyClass = timeSeriesArrays.getHeaderClass();
			if (!keyClass.equals(FewsTimeSeriesHeader.class)) 
				return new Parameter[0];

			LinkedHashSet list = new LinkedHashSet();
			int n = timeSeriesArrays.size();
			for (int i = 0; i < n; i++) {
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
				list.add(header.getParameter());				
			}
			return (Parameter[])list.toArray(new Parameter[list.size()]);
		}

		/**
		 * True when no value along the column exceeds this cell's value; header cells give NaN,
		 * and comparisons with NaN are false, so header cells never count.
		 */
		private boolean isMaxValueColumn(int rowIndex, int columnIndex)
		{
			float checkValue = getValueAt(rowIndex, columnIndex);
			int n = getRowCount();
			for (int i = 0; i < n; i++) {
				if (checkValue < getValueAt(i, columnIndex)) {
					return false;
				}
			}
			return true;
		}

		private boolean isMaxValueRow(int rowIndex, int columnIndex)
		{
			float checkValue = getValueAt(rowIndex, columnIndex);
			int n = getColumnCount();
			for (int i = 0; i < n; i++) {
				if (checkValue < getValueAt(rowIndex, i)) {
					return false;
				}
			}
			return true;
		}
	}

	/**
	 * Shared with TableModel: the whole UTC day starts and the sorted distinct times of day,
	 * written by fillTimes from the model constructor.
	 */
	private long[] wholeDays = null;
	private long[] offSetTimes = null;

	/**
	 * Stores configuration for later createFromCastor calls; locale and defaultTimeZone are read
	 * when a TableModel compiles its formats.
	 */
	public ReportTable(ValueAttributeMaps valueAttirbuteMaps, ThresholdGroups thresholdGroups, 
	                   ThresholdWarningLevels thresholdWarningLevels,
	                   ConfigFileSelection<ReportImageDescriptor> reportImageFiles,
		           ConfigFileSelection<IconDescriptor> iconFiles,
		           TimeSeriesView timeSeriesView, Locale locale, 
		           TimeZone defaultTimeZone)
	{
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
	 * Builds the model from the configured items, renders the three buffers and returns the whole
	 * table text; an item of kind table or tableRow stops the report.
	 */
	public String createFromCastor(ReportTableInstanceComplexType castor, 
			ReportTableFormatComplexType castorFormat, 
			ReportController.ReportSettings settings,
			boolean sendTolocalDriveOnly,
			ZipOutputStream zipOutputStream,
			String relativeOutputDir,
			VariableComplexType[] globalVariables,
			VariableComplexType[] reportVariables)
			throws WorkflowPluginException
	{		
		String variableId = null;
		
		TimeSeriesArrays timeSeriesArrays = null;
		TimeSeriesArrays compositeTimeSeriesArrays = null;
		// The first choice item's series supply the header class for the composite set; any
		// exception here is ignored.
		try {				
			variableId = castor.getReportTableInstanceComplexTypeChoice(0).getReportTableInstanceComplexTypeChoiceItem().getTimeSeries().getContent();
			timeSeriesArrays = settings.getTimeSeriesArrays(variableId);
			compositeTimeSeriesArrays = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 2048);
		} catch (Exception e) {
			;
		}		
		
		Map mapIds = new HashMap();
		Map<TimeSeriesHeader, Boolean> useThresholdsFlags = new HashMap<TimeSeriesHeader, Boolean>();
		Map choiceIndices = new HashMap();
		Map globalDatumOffsets = new HashMap();
		Map thresholdsArrays = new HashMap();
		Map cellFormats = new HashMap();
		Map colWidths = new HashMap();
		
		
		// For each time series item, every header of its series gets entries in the option maps; a
		// later item with the same header overwrites the earlier entries.
		for (int i = 0; i < castor.getReportTableInstanceComplexTypeChoiceCount(); i++)
			{
			ReportTableInstanceComplexTypeChoiceItem item = castor.getReportTableInstanceComplexTypeChoice(i).getReportTableInstanceComplexTypeChoiceItem();
			if (item.getTimeSeries() != null) 
				{
					variableId = item.getTimeSeries().getContent();
					String mapId = item.getTimeSeries().getMapId();
					Boolean useThresholdsFlag = null; 
					if (item.getTimeSeries().hasUseThresholds())
						useThresholdsFlag = new Boolean(item.getTimeSeries().getUseThresholds());
					String cellFormat = item.getTimeSeries().getCellFormat();
		
					boolean hasChoiceIndex = item.getTimeSeries().hasChoiceIndex();
					int choiceIndex = item.getTimeSeries().getChoiceIndex();
					// Datum offsets are zero when the variable is in local datum, otherwise the
					// geo point height of each series' header.
					boolean isLocalDatum = ReportUtils.isInLocalDatum(variableId, globalVariables, reportVariables);
		
					String configuredThresholdGroupId = item.getTimeSeries().getThresholdGroupId();
					// Severity series are computed against the threshold groups selected from the
					// item's configured group id.
					ThresholdGroupList selectedThresholdGroups = ReportUtils.determineSelectedThresholdGroups(configuredThresholdGroupId, thresholdGroups);
					
					timeSeriesArrays = settings.getTimeSeriesArrays(variableId);
					int m = timeSeriesArrays.size();
					for (int j = 0; j < m; j++) { 
						TimeSeriesHeader header = timeSeriesArrays.get(j).getHeader();
						if (mapId != null)
							mapIds.put(header, mapId);
						
						if (useThresholdsFlag != null)
							useThresholdsFlags.put(header, useThresholdsFlag);
						
						TimeSeriesArray thresholdsArray = createThresholdTimeSeriesArray(timeSeriesArrays.get(j), selectedThresholdGroups);
						if (thresholdsArray != null)
							thresholdsArrays.put(header, thresholdsArray);
		
						if (hasChoiceIndex)
							choiceIndices.put(header, new Integer(choiceIndex)); 
					}		
					
					int m1 = timeSeriesArrays.size();
					for (int j = 0; j < m1; j++)
					{	
						
						float offset = 0;
						TimeSeriesHeader header = timeSeriesArrays.get(j).getHeader();
						if (!isLocalDatum)
							offset = ReportUtils.getGeoPointHeight(header);
						globalDatumOffsets.put(header , new Float (offset));
						if (cellFormat != null)
							cellFormats.put(header, cellFormat);
					}
					// The column width is attached only to the first series of the item, so it
					// applies to that series' cells alone.
					if (!timeSeriesArrays.isEmpty() && castor.getReportTableInstanceComplexTypeChoice(i).getReportTableInstanceComplexTypeChoiceItem().getTimeSeries().hasColWidth())			
						colWidths.put(timeSeriesArrays.get(0).getHeader(), new Integer(castor.getReportTableInstanceComplexTypeChoice(i).getReportTableInstanceComplexTypeChoiceItem().getTimeSeries().getColWidth()));
					// The series of all items are merged into one set, and the axes follow this
					// merged order.
					compositeTimeSeriesArrays.addAll(timeSeriesArrays);
				}
			else if (item.getTable() != null) 
				throw new WorkflowPluginException("Tables within ReportTables not supported");
			else if (item.getTableRow() != null)
				throw new WorkflowPluginException("TableRows within ReportTables not supported");			
		}
		
		// warningFormats and thresholdFormats are passed as null, so the table-wide warning and
		// threshold formats apply.
		TableModel model = new TableModel(compositeTimeSeriesArrays, settings.getTime0(), castorFormat, mapIds, useThresholdsFlags, cellFormats, null,null,
		                                  colWidths, thresholdsArrays, choiceIndices, globalDatumOffsets, 
		                                  settings.getOutputFileDir(), sendTolocalDriveOnly, zipOutputStream, relativeOutputDir);
		
//		Left coloumn / Top row:
		strHeaderBuffer = new StringBuffer();
		// Header buffer: only row 0 is read, and each cell is wrapped by getStartFormatAt and
		// getEndFormatAt with column orientation. Column 0 therefore gets the left column markers
		// and the other columns the top row markers, unless those are empty.
		strHeaderBuffer.append(model.getRowStart());		
		for (int j = 0; j < model.getColumnCount(); j++) 
		{
			StringBuffer lineBuffer = new StringBuffer();
			for (int i = 0; i < 1; i++)
				{
				String text = model.getFormatedValueAt(i, j);
				lineBuffer.append(text);
				}
			
//			write line info
			if (lineBuffer.length() > 0) 
			  {
				strHeaderBuffer.append(model.getStartFormatAt(0,j, false));
				strHeaderBuffer.append(lineBuffer);
				strHeaderBuffer.append(model.getEndFormatAt(0,j, false));
			  }
		}
		strHeaderBuffer.append(model.getRowEnd());
		
//		Table without Top row:
		strTableBuffer = new StringBuffer();
		// The body buffer is built column by column: each column's rows 1 onward are joined and
		// wrapped once, with the left column markers for column 0 and the column markers for the
		// rest.
		strTableBuffer.append(model.getRowStart());		
		for (int j = 0; j < model.getColumnCount(); j++) 
		{
			StringBuffer lineBuffer = new StringBuffer();
			for (int i = 1; i < model.getRowCount(); i++)
				{
				String text = model.getFormatedValueAt(i, j);
				lineBuffer.append(text);
				}
			
//			write line info
			if (lineBuffer.length() > 0) 
			  {
				strTableBuffer.append(model.getStartFormatAt(1,j, false));
				strTableBuffer.append(lineBuffer);
				strTableBuffer.append(model.getEndFormatAt(1,j, false));
			  }
		}
		strTableBuffer.append(model.getRowEnd());
		
//		all:
		strBuffer = new StringBuffer();
		// The full table is row-major; each row's cell texts are joined without cell markers and
		// wrapped in rowStart and rowEnd, and this includes the top row.
		strBuffer.append(model.getTableStart());
		for (int i = 0; i < model.getRowCount(); i++) 
		{		
//			collect line info
			StringBuffer lineBuffer = new StringBuffer();
			for (int j = 0; j < model.getColumnCount(); j++)
				{
				String text = model.getFormatedValueAt(i, j);
				lineBuffer.append(text);
				}
			
//			write line info
			if (lineBuffer.length() > 0) 
			  {
				strBuffer.append(model.getRowStart());
				strBuffer.append(lineBuffer);
				strBuffer.append(model.getRowEnd());
			  }
		}
		strBuffer.append(model.getTableEnd());
	   	
		return strBuffer.toString();
	}

	
	/**
	 * Valid only after createFromCastor; before that the buffer is null and this call throws
	 * NullPointerException.
	 */
	public String getTableWithoutHeaderContent()
	{
		return strTableBuffer.toString();
	}
	
	/**
	 * Valid only after createFromCastor, like the other content getters.
	 */
	public String getHeaderContent()
	{
		return strHeaderBuffer.toString();
	}
	
	public String getTableContent()
	{
		return strBuffer.toString();
	}

	/**
	 * Splits times into whole UTC days and the sorted distinct times of day. The days run from the
	 * first to the last time, or across the given period. Times at 00:00 and 12:00 UTC on two
	 * consecutive days give two wholeDays and offSetTimes of 0 and 43,200,000, and empty input
	 * gives empty arrays.
	 */
	private void fillTimes(long[] times, nl.ixvodex.util.Period period)
	{
	    if (times.length == 0) {
			wholeDays = new long[0];
			offSetTimes = new long[0];
			return;
	    }
	    // The TreeMap sorts the offsets and drops duplicates.
	    Map map = new TreeMap();
	    // Integer division gives the UTC day number; with a period the range follows the period,
	    // which can include days without data.
	    long start = times[0]/DAY_MS;
	    long end = times[times.length -1]/DAY_MS;
	    if (period != null) {
	    	start = period.getStartTime()/DAY_MS;
	    	end = period.getEndTime()/DAY_MS;
	    }
	    		
	    wholeDays = new long[(int)(end-start+1)];		
	    for (int i = 0; i <= end-start; i++) {
	    	wholeDays[i] = (start+i) * DAY_MS;
	    }			
	    for (int i = 0; i < times.length; i++){
	    	// This is the time of day in UTC, so a day start plus it gives back the stored time.
	    	// A time 10,800,000 ms past UTC midnight yields 10,800,000.
	    	long startOffSet = times[i]%(DAY_MS);
	    	Long next = new Long (startOffSet);
	    	map.put(next,next);
	    }
		offSetTimes = new long[map.values().size()];
	    int j = 0;

	    for (Iterator i = map.values().iterator(); i.hasNext();) {
	    	Long next = (Long) i.next();
	    	offSetTimes[j++] = next;
	    }
	}

	/**
	 * Derives a series of warning severities on the input's times from its threshold value set, or
	 * returns null when the header has none. The new header keeps the input's qualifiers,
	 * location, time step, aggregation, cycle and view period, with a ThresholdCrossings
	 * parameter. A DataStoreException from header creation becomes a WorkflowPluginException.
	 */
	private TimeSeriesArray createThresholdTimeSeriesArray(TimeSeriesArray seriesIn, ThresholdGroupList selectedThresholdGroups) throws WorkflowPluginException {

		FewsTimeSeriesHeader inHeader = (FewsTimeSeriesHeader)(seriesIn.getHeader());
		ThresholdValueSet thresholdValueSet = inHeader.getThresholdValueSet();
		if(thresholdValueSet == null)
			return null;

//		Output timeSeriesArray:
		TimeSeriesSet timeSeriesSet = new TimeSeriesSet("ThresholdEventIds", ModuleInstanceDescriptor.NONE, 
			TimeSeriesValueType.SCALAR, 
			Parameter.createForUnitTest("ThresholdCrossings"), 
			inHeader.getTimeSeriesSet().getQualifierSet(), 
			inHeader.getLocation().asList(),
			TimeSeriesType.EXTERNAL_HISTORICAL,	
			seriesIn.getTimeStep(), 
			inHeader.getTimeSeriesSet().getAggregationPeriod(), 
			inHeader.getTimeSeriesSet().getCycle(), 
			inHeader.getTimeSeriesSet().getRelativeViewPeriod(),
			TimeSeriesReadWriteMode.EDITING_FOR_ALL_TASK_RUNS); 

		FewsTimeSeriesHeader outHeader;
		try {
		    outHeader = timeSeriesView.createTimeSeriesHeader(timeSeriesSet, inHeader.getLocation());
		} catch (DataStoreException e) {
		    throw new WorkflowPluginException(e.getMessage(), e);
		}
		TimeSeriesArray array = new TimeSeriesArray(outHeader, seriesIn.getTimeStep(),  seriesIn.size());

		generateWarnings(selectedThresholdGroups, thresholdValueSet, seriesIn, array);
		
		return array;
	}

	/**
	 * Every input time gets 0 first, and a non-NaN value is then replaced by the highest warning
	 * level severity among crossed thresholds in the selected groups, so NaN inputs stay 0.
	 */
	private void generateWarnings(ThresholdGroupList selectedThresholdGroups, ThresholdValueSet thresholdValueSet, TimeSeriesArray serieIn, TimeSeriesArray serieOut) {
		for (int i = 0; i < serieIn.size(); i++) {
			serieOut.putValue(serieIn.getTime(i), 0.0F);
			float value = serieIn.getValue(i);
			if (!Float.isNaN(value)) {
				int maxWarningLevelSeverity = thresholdValueSet.getMaxWarningLevelForCrossedThresholds(value, selectedThresholdGroups);
				serieOut.setValue(i, maxWarningLevelSeverity);
			}
		}		
	}
}
