/*
 * Builds the reports of one workflow task run: it reads the reports configuration, turns its
 * declarations into shared lookup maps of formats and global definitions, then walks each
 * configured report in order. For every report it reads the input time series, produces charts,
 * grid animations, snapshots, tables, summaries, statuses and status shape files, and records each
 * result under its configured id in a fresh ReportSettings. It then fills the report template from
 * that ReportSettings. Output goes to a local directory, with optional PDF conversion, or into an
 * in-memory zip that is stored with the task run's reports. The controller-level maps must be
 * filled before the report loop because ReportSettings reads dateFormats, numberFormats and
 * globals from the enclosing instance.
 */
package nl.ixvodex.fews.system.plugin.report;

import com.keypoint.PngEncoder;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.AnimationComplexType;
import nl.ixvodex.fews.castor.AviComplexType;
import nl.ixvodex.fews.castor.ChartAreaComplexType;
import nl.ixvodex.fews.castor.ClassBreaksChoice;
import nl.ixvodex.fews.castor.ChartAxisFormatComplexType;
import nl.ixvodex.fews.castor.ChartAxisRatingCurveComplexType;
import nl.ixvodex.fews.castor.ChartFormatComplexType;
import nl.ixvodex.fews.castor.ChartReportChartComplexType;
import nl.ixvodex.fews.castor.EnsembleTableTimeSeriesComplexType;
import nl.ixvodex.fews.castor.LocationIconComplexType;
import nl.ixvodex.fews.castor.LocationIconsComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ReportComplexType;
import nl.ixvodex.fews.castor.ReportComplexTypeChoice2Item;
import nl.ixvodex.fews.castor.ReportComplexTypeChoice3Item;
import nl.ixvodex.fews.castor.ReportComplexTypeChoiceItem;
import nl.ixvodex.fews.castor.ReportDateFormatComplexType;
import nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableComplexType;
import nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportHtmlTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType;
import nl.ixvodex.fews.castor.ReportMergedPrecipitationTableComplexType;
import nl.ixvodex.fews.castor.ReportQueryListFormatComplexType;
import nl.ixvodex.fews.castor.ReportQueryListInstanceComplexType;
import nl.ixvodex.fews.castor.ReportSummaryFormatComplexType;
import nl.ixvodex.fews.castor.ReportSummaryInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportThresholdCrossingCountsTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportThresholdsCrossingsTableComplexType;
import nl.ixvodex.fews.castor.ReportValueComplexType;
import nl.ixvodex.fews.castor.ReportsComplexType;
import nl.ixvodex.fews.castor.ReportsDeclarationsComplexType;
import nl.ixvodex.fews.castor.SeasonConditionComplexType;
import nl.ixvodex.fews.castor.SpatialPlotSnapshotComplexType;
import nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType;
import nl.ixvodex.fews.castor.StatusShapeFileComplexType;
import nl.ixvodex.fews.castor.SystemStatusTableComplexType;
import nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.gui.plugin.grid.XmlGridPlotAviBuilder;
import nl.ixvodex.fews.gui.plugin.timeseries.XmlChartBuilder;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.config.region.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.config.region.IconDescriptor;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ReportImageDescriptor;
import nl.ixvodex.fews.system.data.config.region.ReportTemplateDescriptor;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroups;
import nl.ixvodex.fews.system.data.config.shapes.DataStoreMapLayerResources;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.plugin.AbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.reportEnsembles.ReportEnsembleThresholdsTable;
import nl.ixvodex.fews.util.CastorUtils;
import nl.ixvodex.fews.util.GlobalProperties;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.lib.shapefile.ShapeLib;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.ValidationException;
import org.jfree.data.Range;

/**
 * Plugin for managing creation of reports.
 */
public class ReportController extends AbstractWorkflowPlugin {
	private static final Logger log = Logger.getLogger(ReportController.class);
	/**
	 * Resolved once when the class is loaded; run treats a null value as "no conversion program
	 * configured" and then only logs an error when PDF output is requested.
	 */
	private static final File HTML_TO_PDF_CONVERSION_PROGRAM = GlobalProperties.getFile("REPORT_HTML2PDF_PROGRAM");

	/**
	 * Set by run from the declarations, falling back to GMT; it drives every date format, the
	 * chart and table generators, and the season periods in readTimeSeriesPerOverrulingPeriod.
	 */
	private java.util.TimeZone defaultTimeZone = null;

	/**
	 * Slot of the icon id array in getSummaryLocationIcons that is filled with the empty string
	 * before the configured icons are read.
	 */
	public static final int DEFAULT_LOCATION_ICON_INDEX = 0;

	/**
	 * Locale from the declarations or, when none is declared, the JVM default; used for number
	 * formats, date formats and all generators.
	 */
	private Locale defaultLocale;
	/**
	 * Main view shared by every generator and by all reports of a run; thresholds are switched on
	 * right after it is created.
	 */
	private TimeSeriesView timeSeriesView;
	/**
	 * Kept apart from timeSeriesView because ensemble threshold tables change its forecast search
	 * period and count; those settings then never reach the main view that the other tables and
	 * charts read through.
	 */
	private TimeSeriesView reportEnsembleThresholdsTableTmsView;

	/**
	 * Per-report lookup store handed to the generators and the template: each report in run gets a
	 * new instance, the put methods register results under their configured ids, and the get
	 * methods throw WorkflowPluginException for an unknown id, so a template that refers to an
	 * element that was never produced fails the run. A put with an id that is already present
	 * overwrites the earlier value.
	 */
	public class ReportSettings implements TemplateSettingsProvider {
		/**
		 * Text returned by getNoDataAvailableText for values that are missing.
		 */
		private static final String NO_DATA_AVAILABLE_TEXT = "N/A";
		/**
		 * Table contents of every table kind share this one map, so two tables of different kinds
		 * with the same id leave only the last produced one.
		 */
		private final Map tables = new HashMap();
		/**
		 * Header and header-less variants are filled only for plain and HTML tables, from the
		 * generator state right after each table is built.
		 */
		private final Map tableHeaders = new HashMap();
		private final Map tablesWithoutHeader = new HashMap();
		/**
		 * The file-name maps (charts, avis, gifs, snapshots, resources) hold names relative to the
		 * report's output directory, never full paths.
		 */
		private final Map charts = new HashMap();
		private final Map avis = new HashMap();
		private final Map gifs = new HashMap();
		private final Map spatialPlotSnapshots = new HashMap();
		private final Map summaries = new HashMap();
		private final Map statuses = new HashMap();
		/**
		 * Report-local definitions; getStringDefinition looks here before the controller-wide
		 * globals.
		 */
		private final Map localVars = new HashMap();
		/**
		 * Variable id to time series arrays, filled by putArrays; run also reads this field
		 * directly as the default input for charts.
		 */
		private final Map seriesInputArrays = new HashMap();
		private final Map resources = new HashMap();
		/**
		 * Text contents of resource files that are not bitmaps, keyed by resource id.
		 */
		private final Map filesContents = new HashMap();
		private final File outputFileDir;
		/**
		 * Forecast time zero of the task run, passed on to chart and grid plot builders as the
		 * reference for relative times.
		 */
		private final long time0;
		private Locations thresholdLocations;

		private final Map thresholdValueSets;
		private final Map thresholds;

		public ReportSettings(File outputFileDir, long time0) {
			this.outputFileDir = outputFileDir;
			this.time0 = time0;
			thresholdValueSets = new HashMap();
			thresholds = new HashMap();
		}

		@Override
		public DateFormat getDateFormat(String id) throws WorkflowPluginException {
			// Reads the controller-wide dateFormats map, which getDateFormats fills once in run
			// before any report is built, so the same DateFormat instances are shared by all
			// reports.
			DateFormat format = (DateFormat) dateFormats.get(id);
			if (format == null) {
				throw new WorkflowPluginException("Nonexistent format with id " + id);
			}
			return format;
		}

		@Override
		public MessageFormat getNumberFormat(String id) throws WorkflowPluginException {
			// MessageFormat built in run with defaultLocale; for example a pattern {0,number,0.00}
			// renders 3.14159 as 3.14 in that locale.
			MessageFormat format = (MessageFormat) numberFormats.get(id);
			if (format == null) {
				throw new WorkflowPluginException("Nonexistent format with id " + id);
			}
			return format;
		}

		@Override
		public String getTableContents(String id) throws WorkflowPluginException {
			// Looked up by table id for every table kind, because they all store their results in
			// the same map.
			String contents = (String) tables.get(id);
			if (contents == null) {
				throw new WorkflowPluginException("Nonexistent table with id " + id);
			}
			return (String) tables.get(id);
		}

		@Override
		public String getTableHeaders(String id) throws WorkflowPluginException {
			String contents = (String) tableHeaders.get(id);
			if (contents == null) {
				throw new WorkflowPluginException("Nonexistent table with id " + id);
			}
			return (String) tableHeaders.get(id);
		}

		@Override
		public String getTableWithoutHeaders(String id) throws WorkflowPluginException {
			String contents = (String) tablesWithoutHeader.get(id);
			if (contents == null) {
				throw new WorkflowPluginException("Nonexistent table with id " + id);
			}
			return (String) tablesWithoutHeader.get(id);
		}

		@Override
		public String getChartFilename(String id) throws WorkflowPluginException {
			// The name set by saveChart: either the configured file name plus ".png" or the prefix
			// with report and chart index.
			String fileName = (String) charts.get(id);
			if (fileName == null) {
				throw new WorkflowPluginException("Nonexistent chart with id " + id);
			}
			return fileName;
		}

		@Override
		public String getAviFilename(String id) throws WorkflowPluginException {
			String fileName = (String) avis.get(id);
			if (fileName == null) {
				throw new WorkflowPluginException("Nonexistent avi with id " + id);
			}
			return fileName;
		}

		@Override
		public String getGifFilename(String id) throws WorkflowPluginException {
			String fileName = (String) gifs.get(id);
			if (fileName == null) {
				throw new WorkflowPluginException("Nonexistent gif with id " + id);
			}
			return fileName;
		}

		@Override
		public String getSpatialPlotSnapshotFilename(final String id) throws WorkflowPluginException {
			final String fileName = (String) spatialPlotSnapshots.get(id);
			if (fileName == null) {
				throw new WorkflowPluginException("Nonexistent spatial plot snapshot with id " + id);
			}
			return fileName;
		}

		@Override
		public TimeSeriesArrays getTimeSeriesArrays(String id) throws WorkflowPluginException {
			TimeSeriesArrays timeSeriesArrays = (TimeSeriesArrays) seriesInputArrays.get(id);
			if (timeSeriesArrays == null) {
				throw new WorkflowPluginException("Nonexistent series with id " + id);
			}
			return timeSeriesArrays;
		}

		@Override
		public ThresholdGroups getThresholdGroups()
				throws WorkflowPluginException {
			// Comes from the region configuration of the task run, not from the report, so every
			// report sees the same groups.
			ThresholdGroups activeThresholdGroups = getRegionConfig().getThresholdGroups();
			return activeThresholdGroups;
		}

		@Override
		public String getResourceFilename(String id) throws WorkflowPluginException {
			String fileName = (String) resources.get(id);
			if (fileName == null) {
				throw new WorkflowPluginException("Nonexistent resource with id " + id);
			}
			return fileName;
		}

		@Override
		public String getStringDefinition(String id) throws WorkflowPluginException {
			// A local definition hides a global one with the same id; only when neither exists
			// does the lookup fail.
			String definition = (String) localVars.get(id);
			if (definition == null) {
				definition = (String) globals.get(id);
			}
			if (definition == null) {
				throw new WorkflowPluginException("Nonexistent definition with id " + id);
			}
			return definition;
		}

		public void putTableContents(String id, String tableContents) {
			tables.put(id, tableContents);
		}

		public void putTableHeaderContents(String id, String headerContent) {
			tableHeaders.put(id, headerContent);
		}

		public void putTableWithoutHeaderContents(String id, String tableWithoutHeaderContent) {
			tablesWithoutHeader.put(id, tableWithoutHeaderContent);
		}

		public void putChartFilename(String id, String chartFileName) {
			charts.put(id, chartFileName);
		}

		public void putAviFilename(String id, String aviFileName) {
			avis.put(id, aviFileName);
		}

		public void putGifFilename(String id, String gifFileName) {
			gifs.put(id, gifFileName);
		}

		public void putSpatialPlotSnapshotFilename(final String id, final String spatialPlotSnapshotFileName) {
			spatialPlotSnapshots.put(id, spatialPlotSnapshotFileName);
		}

		public void putSummaryContents(String id, String summaryContents) {
			summaries.put(id, summaryContents);
		}

		public void putStatusContents(String id, String statusContents) {
			statuses.put(id, statusContents);
		}

		public void putLocal(String id, String definition) {
			localVars.put(id, definition);
		}

		public void putResourceFilename(String id, String definition) {
			resources.put(id, definition);
		}

		public void putArrays(Map arrays) {
			// Keys already present are replaced, so arrays given later win over arrays with the
			// same variable id.
			seriesInputArrays.putAll(arrays);
		}

		@Override
		public String getSummaryContents(String id) throws WorkflowPluginException {
			String contents = (String) summaries.get(id);
			if (contents == null) {
				throw new WorkflowPluginException("Nonexistent summary with id " + id);
			}
			return contents;
		}

		public File getOutputFileDir() {
			return outputFileDir;
		}

		@Override
		public String getStatusContents(String id) throws WorkflowPluginException {
			String contents = (String) statuses.get(id);
			if (contents == null) {
				throw new WorkflowPluginException("Nonexistent status with id " + id);
			}
			return contents;
		}

		@Override
		public long getTime0() {
			return time0;
		}

		public void putResourceFileContents(String id, String fileContents) {
			filesContents.put(id, fileContents);
		}

		public void putThresholdValueSets(Map tvs) {
			thresholdValueSets.putAll(tvs);
		}

		public void putThresholds(Map th) {
			thresholds.putAll(th);
		}
		
		@Override
		public String getResourceFileContents(String id) throws WorkflowPluginException {
			// Filled only for resources that were found on disk, are readable and are not bitmaps.
			String contents = (String) filesContents.get(id);
			if (contents == null) {
				throw new WorkflowPluginException("Nonexistent status with id " + id);
			}
			return contents;
		}

		@Override
		public TimeSeriesArray getTimeSeriesArray() {
			// ReportSettings holds arrays per variable id, not a single array, so callers must use
			// getTimeSeriesArrays; this call always throws.
			throw new UnsupportedOperationException("Not implemented for ReportSettings.");
		}

		@Override
		public String getNoDataAvailableText() {
			return NO_DATA_AVAILABLE_TEXT;
		}
	}

	/**
	 * Left null when constructing the display options fails in run; the chart builder receives it
	 * either way.
	 */
	private TimeSeriesDisplayOptions displayOptions = null;

	private static final String ANYTYPE = "any";
	/**
	 * Format maps keyed by declared id, filled once per run. tableFormats holds every table format
	 * kind, and the report loops check the kind with instanceof, so a table that names a format of
	 * another kind is passed over without a message.
	 */
	private final Map chartFormats = new HashMap();
	private final Map tableFormats = new HashMap();
	private final Map summaryFormats = new HashMap();
	private final Map statusFormats = new HashMap();
	private final Map dateFormats = new HashMap();
	private final Map numberFormats = new HashMap();
	private final Map globals = new HashMap();
	/**
	 * Specialised maps repeat some entries of tableFormats so that a generator can be given only
	 * the formats of its own kind.
	 */
	private final Map thresholdTableFormats = new HashMap();
	private final Map ensembleThresholdTableFormats = new HashMap();
	private final Map maximumStatusTableFormats = new HashMap();
	private final Map mergedPrecipitationTableFormats = new HashMap();
	private final Map systemStatusTableFormats = new HashMap();

	private LocationIconsComplexType locationIconsComplexType = new LocationIconsComplexType();
	/**
	 * Set as a side effect of getSummaryLocationIcons; stays null when there are no summary
	 * formats, no location icons configuration, or no root directory in it.
	 */
	private File locationIconsDir = null;

	private static final String REPORTS_DATABASE_TABLE = "Reports";

	/**
	 * Placeholder in status query selects that run replaces with the quoted task run id.
	 */
	private static final String ACTIVE_TASK_RUN_ID_TAG = "$activetaskrunid$";

	/**
	 * Extension for chart images and spatial plot snapshots, which are both written as PNG.
	 */
	private static final String IMAGE_EXTENSION = ".png";


	/**
	 * Generated names append the report index and element index without a separator, for example
	 * report 1, chart 2 gives "chart12.png".
	 */
	private static final String CHART_PREFIX = "chart";
	private static final String AVI_PREFIX = "avi";
	private static final String ANIMATED_GIF_PREFIX = "gif";
	private static final String SPATIAL_PLOT_SNAPSHOT_PREFIX = "spatial_plot";
	private static final String SHP_PREFIX = "shape";

	/**
	 * Entry point of the plugin: validates the module instance, reads the configuration, builds
	 * declarations, then produces and stores every report; every failure surfaces as
	 * WorkflowPluginException.
	 */
	@Override
	public void run(final DataStore dataStore,
			final TaskRunDescriptor taskRunDescriptor,
			final ModuleInstanceDescriptor moduleInstanceDescriptor,
			final Ensemble ensemble) throws WorkflowPluginException,
			DataStoreException {
		// The check runs before init, so a module instance in a group is rejected before any state
		// is set up.
		if (moduleInstanceDescriptor.getGroup() != ModuleInstanceGroup.NONE) {
			throw new WorkflowPluginException(
					"Module instance for report controller can not belong to module instance group " + moduleInstanceDescriptor);
		}
		// Must come first: getConfigFile, getRegionConfig and getTaskRunDescriptor used below
		// depend on it.
		super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble);
		try {
			// Display options are optional; any failure here leaves them null instead of stopping
			// the run.
			displayOptions = new TimeSeriesDisplayOptions(dataStore);
		} catch (Exception e) {
			displayOptions = null;
		}
		try {
			timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
			timeSeriesView.setThresholdsVisible(true);

			// report ensemble thresholds table - own timeSeriesView to load extra forecasts
			reportEnsembleThresholdsTableTmsView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
			reportEnsembleThresholdsTableTmsView.setThresholdsVisible(true);

			// Id that replaces the placeholder in status queries further down.
			String taskRunId = taskRunDescriptor.getSystemActivityDescriptor().getId();
									  
			String mcId = taskRunDescriptor.getMasterControllerId();//for sub table query enabled tables

			// The whole reports configuration is read once per run; its declarations feed all
			// reports.
			ReportsComplexType reportsComplexType = getConfigFile().unmarshal(ReportsComplexType.class, taskRunDescriptor);
			ReportsDeclarationsComplexType declarations = reportsComplexType.getDeclarations();

			if (declarations.getLocale() == null) {
				defaultLocale = java.util.Locale.getDefault();
			} else {
				defaultLocale = CastorUtils.createLocale(declarations.getLocale());
			}

			// Without a configured time zone, dates are formatted in GMT rather than in the JVM's
			// zone.
			if (declarations.getTimeZone() == null) {
				defaultTimeZone = DateUtils.GMT;
			} else {
				defaultTimeZone = CastorUtils.createTimeZoneFromCastor(declarations.getTimeZone());
			}

			// Needs defaultTimeZone and defaultLocale, which is why it runs only after both are
			// set.
			getDateFormats(declarations, dateFormats);

			// get number formats
			for (int i = 0; i < declarations.getNumberFormatCount(); i++) {
				ReportValueComplexType numberFormat = declarations.getNumberFormat(i);
				numberFormats.put(numberFormat.getId(),
						new MessageFormat(numberFormat.getContent(), defaultLocale));
			}

			// get globals
			for (int i = 0; i < declarations.getDefineGlobalCount(); i++) {
				ReportValueComplexType global = declarations.getDefineGlobal(i);
				globals.put(global.getId(),
						global.getContent());
			}
			// get table formats
			for (int i = 0; i < declarations.getTableFormatCount(); i++) {
				ReportTableFormatComplexType tableFormat = declarations.getTableFormat(i);
				tableFormats.put(tableFormat.getId(),
						tableFormat);
			}
			// get html table formats
			for (int i = 0; i < declarations.getHtmlTableFormatCount(); i++) {
				ReportHtmlTableFormatComplexType htmlTableFormat = declarations.getHtmlTableFormat(i);
				tableFormats.put(htmlTableFormat.getId(),
						htmlTableFormat);
			}
			// get threshold crossing tables
			for (int i = 0; i < declarations.getThresholdsCrossingsTableCount(); i++) {
				ReportThresholdsCrossingsTableComplexType thresholdsCrossingTable = declarations.getThresholdsCrossingsTable(i);
				tableFormats.put(thresholdsCrossingTable.getId(),
						thresholdsCrossingTable);
				thresholdTableFormats.put(thresholdsCrossingTable.getId(),
						thresholdsCrossingTable);
			}
			// get threshold crossing counts tables
			for (int i = 0; i < declarations.getThresholdCrossingCountsTableFormatCount(); i++) {
				ReportThresholdCrossingCountsTableFormatComplexType thresholdCrossingCountsTableFormat = declarations.getThresholdCrossingCountsTableFormat(i);
				tableFormats.put(thresholdCrossingCountsTableFormat.getId(),
						thresholdCrossingCountsTableFormat);
			}
			// get ensemble threshold tables
			for (int i = 0; i < declarations.getEnsembleThresholdsTableCount(); i++) {
				ReportEnsembleThresholdsTableComplexType tableComplexType =
						declarations.getEnsembleThresholdsTable(i);
				tableFormats.put(tableComplexType.getId(), tableComplexType);
				ensembleThresholdTableFormats.put(tableComplexType.getId(), tableComplexType);
			}
			// get maximum status tables
			for (int i = 0; i < declarations.getMaximumStatusTableCount(); i++) {
				ReportMaximumStatusTableComplexType maximumStatusTable =
						declarations.getMaximumStatusTable(i);
				tableFormats.put(maximumStatusTable.getId(), maximumStatusTable);
				maximumStatusTableFormats.put(maximumStatusTable.getId(), maximumStatusTable);
			}

			// get merged Precipitation tables
			for (int i = 0; i < declarations.getMergedPrecipitationTableCount(); i++) {
				ReportMergedPrecipitationTableComplexType
						mergedPrecipitationTable = declarations.getMergedPrecipitationTable(i);
				tableFormats.put(mergedPrecipitationTable.getId(), mergedPrecipitationTable);
				mergedPrecipitationTableFormats.put(mergedPrecipitationTable.getId(),
						mergedPrecipitationTable);
			}
			// get chart formats
			for (int i = 0; i < declarations.getChartFormatCount(); i++) {
				ChartFormatComplexType chartFormat = declarations.getChartFormat(i);
				chartFormats.put(chartFormat.getId(),
						chartFormat);
			}

			// get summary formats
			for (int i = 0; i < declarations.getSummaryFormatCount(); i++) {
				ReportSummaryFormatComplexType summaryFormat =
						declarations.getSummaryFormat(i);
				summaryFormats.put(summaryFormat.getId(), summaryFormat);
			}
			// calculate locations

			Map summaryLocations = new HashMap();
			if (declarations.getSummaryFormatCount() > 0) {
				RegionConfig activeRegionConfig = getTaskRunDescriptor().getRegionConfig();
				activeRegionConfig.getLocations();
				LocationSets locationSets = getRegionConfig().getLocationSets();
				summaryLocations = getSummaryLocationIcons(dataStore, locationSets);
								
			}

			// get status formats
			for (int i = 0; i < declarations.getStatusFormatCount(); i++) {
				// The configuration object is changed in place: the whole select is lowercased
				// first, which keeps the lowercase tag matchable, and then for example "... where
				// id = $activetaskrunid$" becomes "... where id = 'RUN1'" for a task run id RUN1.
				ReportQueryListFormatComplexType statusFormat
						= declarations.getStatusFormat(i);
				// Get <query> and <select> elements
				String select = statusFormat.getQuery().getSelect().toLowerCase();
				//replace $activetaskrunid$ with taskrunid
				String modSelect = TextUtils.replaceAll(select, ACTIVE_TASK_RUN_ID_TAG, "'" + taskRunId + "'");
				statusFormat.getQuery().setSelect(modSelect);
				statusFormats.put(statusFormat.getId(), statusFormat);
			}

			//get system db table formats

			for (int i = 0; i < declarations.getSystemStatusTableCount(); i++) {
				SystemStatusTableComplexType systemStatusTableComplexType =
						declarations.getSystemStatusTable(i);
				tableFormats.put(systemStatusTableComplexType.getId(), systemStatusTableComplexType);
				systemStatusTableFormats.put(systemStatusTableComplexType.getId(),
						systemStatusTableComplexType);
			}
			// Defaults to zip output stored in the datastore; only an explicit flag switches to
			// the local file system.
			boolean sendToLocalFileSystemOnly = false;
			if (declarations.hasSendToLocalFileSystem() ) {
				sendToLocalFileSystemOnly = declarations.getSendToLocalFileSystem();
			}

			String outputDir;
			// Locally the directory is root plus optional sub directory, for example "/reports"
			// and "daily" give "/reports/daily"; for zip output only the sub directory is used, as
			// a path inside the zip, and it may be empty.
			if (sendToLocalFileSystemOnly) {//send to local file system
				outputDir = declarations.getReportsRootSubDir() != null && declarations.getReportsRootSubDir().length() > 0 ?
						declarations.getReportsRootDir() + "/" + declarations.getReportsRootSubDir() : declarations.getReportsRootDir();
			} else {
				outputDir = declarations.getReportsRootSubDir() == null ? "" : declarations.getReportsRootSubDir();
			}

			//active report image cfFiles

			ActiveConfigFiles configFiles = getTaskRunDescriptor().getTaskRunProperties().getActiveConfigFiles();

			ConfigFileSelection<ReportImageDescriptor> reportImageFiles = configFiles.getActiveReportImageFiles();
			ConfigFileSelection<IconDescriptor> iconFiles = configFiles.getActiveIconFiles();
			// Start producing output
			XmlChartBuilder chartGenerator = new XmlChartBuilder(displayOptions, reportImageFiles,
					getRegionConfig().getThresholdGroups(), defaultLocale, defaultTimeZone);
			ReportTable tableGenerator = new ReportTable(getRegionConfig().getValueAttributeMaps(),
					getRegionConfig().getThresholdGroups(),
					getRegionConfig().getThresholdWarningLevels(),
					reportImageFiles, iconFiles, timeSeriesView, defaultLocale, defaultTimeZone);
			ReportHtmlTable htmlTableGenerator = new ReportHtmlTable(getRegionConfig().getValueAttributeMaps(),
					getRegionConfig().getThresholdGroups(),
					getRegionConfig().getThresholdWarningLevels(),
					timeSeriesView, defaultLocale, defaultTimeZone);
			ReportEnsembleThresholdsTable ensembleThresholdsGenerator =
					new ReportEnsembleThresholdsTable(
							getRegionConfig().getValueAttributeMaps(),
							getRegionConfig().getThresholdGroups(),
							getRegionConfig().getThresholdWarningLevels(),
							defaultLocale);
			ReportMaximumStatusTable maximumStatusGenerator =
					new ReportMaximumStatusTable(
							getRegionConfig().getValueAttributeMaps(),
							getRegionConfig().getThresholdGroups(),
							getRegionConfig().getThresholdWarningLevels(),
							timeSeriesView, defaultLocale, defaultTimeZone, taskRunDescriptor.getTime0());

			ReportMergedPrecipitationTable mergedPrecipitationGenerator
					= new ReportMergedPrecipitationTable(timeSeriesView, defaultLocale);
			ReportSystemStatusTable reportSystemStatusTable = new ReportSystemStatusTable(defaultLocale);

			ReportSummary summaryGenerator = new ReportSummary(getRegionConfig().getValueAttributeMaps(),
					getRegionConfig().getThresholdGroups(),
					getRegionConfig().getThresholdWarningLevels(),
					timeSeriesView, defaultLocale, reportImageFiles, iconFiles);
			ReportStatus statusGenerator = new ReportStatus(dataStore, defaultLocale);

			//get input arrays for all reports
			Map globalSeriesInputArrays = new HashMap();
			CastorUtils.getVariableTimeSeries(declarations.getInputVariable(),
				getRegionConfig(), timeSeriesView, getConfigFile(), globalSeriesInputArrays, getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			// Preparation for charts with different time spans per chart depending on configured season conditions
			Map<SeasonConditionComplexType, VariableComplexType[]> inputVariablesPerOverrullingPeriod =
					createInputVariableMapPerOverrulingPeriod(reportsComplexType, declarations.getInputVariable());
			// A separate view, because readTimeSeriesPerOverrulingPeriod forces its view period to
			// the season period for every read.
			TimeSeriesView timeSeriesViewOverrulingPeriod = dataStore.createTimeSeriesView(
					taskRunDescriptor, moduleInstanceDescriptor, ensemble);
			Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> globalSeriesInputArraysPerOverrullingPeriod =
					readTimeSeriesPerOverrulingPeriod(timeSeriesViewOverrulingPeriod, inputVariablesPerOverrullingPeriod);

			// loop over reports

			// The castor class keeps the flag as text; absent means no pdf.
			boolean generatePdf = Boolean.parseBoolean(declarations.getGeneratePdf() == null ? null : declarations.getGeneratePdf().trim());//flag to turn on/off pdf procession from html
			
			// Created in every run; a program path is set only when PDF output is wanted and the
			// program is configured.
			Xhtml2PdfConvertor convertor = new Xhtml2PdfConvertor();
							  
			if (generatePdf) {
				if (HTML_TO_PDF_CONVERSION_PROGRAM == null) {
					log.error("generatePdf is enabled in the report configuration file but variable REPORT_HTML2PDF_PROGRAM is not defined in the properties file (global.properties)");
				} else {
					convertor.setConvertionProgramPath(HTML_TO_PDF_CONVERSION_PROGRAM.getAbsolutePath());
				}
			}
			
			DeprecatedRatingCurves deprecatedRatingCurves = this.getRegionConfig().getDeprecatedRatingCurves();
			// Reports are produced one after another, each with its own settings and zip buffer;
			// the index i becomes part of generated file names.
			for (int i = 0; i < reportsComplexType.getReportCount(); i++) {
				ReportComplexType report = reportsComplexType.getReport(i);
				String outputSubDir = report.getOutputSubDir();

				// For zip output this is a relative path built from the zip-internal directory, so
				// file checks against it look relative to the working directory.
				File outputFileDir;//local file dir for report
				if (outputSubDir != null && outputSubDir.length() > 0) {
					outputFileDir = new File(outputDir, outputSubDir);
				} else {
					outputFileDir = new File(outputDir);
				}

				// Fresh settings per report, so ids only have to be unique within one report.
				ReportSettings settings = new ReportSettings(
						outputFileDir, getTaskRunDescriptor().getTime0());

				// The zip is built in memory for every report but only stored when output does not
				// go to the local file system.
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				ZipOutputStream zipOutputStream = new ZipOutputStream(byteArrayOutputStream);

				if (sendToLocalFileSystemOnly) {//send to local file system
					outputFileDir.mkdirs();
					// Scrubbing deletes what is currently listed in the output directory before
					// any new file of this report is written.
					if (report.getScrubFolder()) {
						FileUtils.delete(outputFileDir.getAbsoluteFile().listFiles());
					}
				}

				String outputFileName = report.getOutputFileName();

				// Null when the report names no threshold locations; passed on to every chart of
				// the report.
				Locations thresholdLocations = getThresholdLocations(report, getRegionConfig());
				// Create time series input arrays
				Map seriesInputArrays = new HashMap(globalSeriesInputArrays);
				CastorUtils.getVariableTimeSeries(report.getInputVariable(),
					getRegionConfig(), timeSeriesView, getConfigFile(), seriesInputArrays, getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());

				// Preparation for charts with different time spans per chart depending on configured season conditions
				Map<SeasonConditionComplexType, VariableComplexType[]> reportInputVariablesPerOverrullingPeriod =
						createReportInputVariableMapPerOverrulingPeriod(report);
				Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> reportSeriesInputArraysPerOverrullingPeriod =
						readTimeSeriesPerOverrulingPeriod(timeSeriesViewOverrulingPeriod, reportInputVariablesPerOverrullingPeriod);

				// Null when the report names no locations or parent locations; then the arrays are
				// used unfiltered, otherwise only series whose header location is in the list are
				// kept.
				Locations locations = getLocations(report, getRegionConfig());
				if (locations == null) {
					settings.putArrays(seriesInputArrays);
				} else {
					settings.putArrays(filterTimeSeriesArrays(//filter input time series to the list specified in groups
							seriesInputArrays, locations));
				}

				// get local variable definitions
				for (int j = 0; j < report.getDefineLocalCount(); j++) {
					ReportValueComplexType local = report.getDefineLocal(j);
					settings.putLocal(local.getId(), local.getContent());
				}

				// Zip-internal directory for this report, for example outputDir "daily" and sub
				// directory "north" give "daily/north"; with an empty outputDir it starts with
				// "/", which addStreamToZip strips.
				String relativeOutputDir = report.getOutputSubDir() != null && report.getOutputSubDir().length() > 0 ?
						outputDir + "/" + report.getOutputSubDir() : outputDir;
				//add the file resources in reports
				for (int j = 0; j < report.getFileResourceCount(); j++) {
					ReportValueComplexType resource = report.getFileResource(j);
					String filePath = resource.getContent();
					String fileName;
					if (sendToLocalFileSystemOnly) {//only to local file system
						fileName = ReportUtils.copyResource(reportImageFiles, filePath, outputFileDir);
					} else {
						fileName = getResourceBytes(reportImageFiles, filePath, relativeOutputDir, zipOutputStream);
					}
					if (fileName != null) {
						settings.putResourceFilename(resource.getId(), fileName);//resource id, relative path of the resource image (relative to outputDir)
						//store text file contenst for inport to Html template
						File file = new File(outputFileDir, fileName);
						// Only text-like files are read; images are referenced by name only.
						if (file.exists() && file.canRead() && !isBitMap(file)) {//add txt file contents to template
							String contents = FileUtils.readText(file);
							settings.putResourceFileContents(resource.getId(), contents);
						}
					}
				}

				// Only when all charts must share one scale are the builders kept, because the
				// common range can only be set after every chart bean exists.
				XmlChartBuilder[] chartBuilders = null;
				// if there are one or more charts and they have to have the same scale
				// we cannot use the castor chartBeanFromCastor method which returns the bean directly
				// since we need the bean builders to create common chart beans....
				if (report.getChartCount() > 0 && report.hasSameAxesScale()) {
					chartBuilders = new XmlChartBuilder[report.getChartCount()];
				}


				for (int j = 0; j < report.getChartCount(); j++) {
					ChartReportChartComplexType chart = report.getChart(j);
					String formatId = chart.getFormatId();
					// An unknown chart format stops the whole run.
					ChartFormatComplexType chartFormat = (ChartFormatComplexType) chartFormats.get(formatId);
					if (chartFormat == null) {
						throw new WorkflowPluginException("Nonexistent chart format with id " + formatId);
					}
					ChartAxisFormatComplexType leftAxis = chart.getLeftAxis();
					ChartAxisFormatComplexType rightAxis = chart.getRightAxis();
					DeprecatedRatingCurveTransformation deprecatedRatingCurve = null;
					// A rating curve is looked up only when both axes are configured, and only one
					// of the two axes may carry one; a missing reverse flag means no reverse
					// transformation.
					if (leftAxis != null && rightAxis != null) {
						ChartAxisRatingCurveComplexType leftRatingCurve = leftAxis.getRatingCurve();
						ChartAxisRatingCurveComplexType rightRatingCurve = rightAxis.getRatingCurve();
						if (leftRatingCurve != null && rightRatingCurve != null) {
							throw new WorkflowPluginException("Can not configure a chart to have rating curve definitions in both the left axis and the rigth axis ! "
								+ chart.getId());
						} else if (rightRatingCurve != null) {
							deprecatedRatingCurve = deprecatedRatingCurves.getUsingRatingCurveId(rightRatingCurve.getRatingCurveId());
							deprecatedRatingCurve.setReverseTransformation(rightRatingCurve.hasReverse() ? rightRatingCurve.getReverse() : false);
						} else if (leftRatingCurve != null) {
							deprecatedRatingCurve = deprecatedRatingCurves.getUsingRatingCurveId(leftRatingCurve.getRatingCurveId());
							deprecatedRatingCurve.setReverseTransformation(leftRatingCurve.hasReverse() ? leftRatingCurve.getReverse() : false);
						}
					}
					
					// send Map to chartBeanFromCastor which can be changed depending on season configuration
					// assume that the line names and the ids of underlying timeseries match here....
					Map seriesInputArraysForChart = settings.seriesInputArrays;
					SeasonConditionComplexType seasonComplexType = null;
					if (chartFormat.getChartFormatComplexTypeChoice2() != null)
						seasonComplexType = chartFormat.getChartFormatComplexTypeChoice2().getSeason();	
					// When the chart format has a season that produced data, the chart gets the
					// global season arrays overlaid with the report's season arrays, filtered to
					// the report locations like the normal arrays.
					if ((seasonComplexType != null) && (globalSeriesInputArraysPerOverrullingPeriod.containsKey(seasonComplexType))) {
						seriesInputArraysForChart = new HashMap(globalSeriesInputArraysPerOverrullingPeriod.get(seasonComplexType));
						Map reportSeriesInputArraysForChart = reportSeriesInputArraysPerOverrullingPeriod.get(seasonComplexType);
						if ((reportSeriesInputArraysForChart != null) && (reportSeriesInputArraysForChart.size() > 0)) {
							seriesInputArraysForChart.putAll(reportSeriesInputArraysForChart);
						}
						if (locations != null) {
							seriesInputArraysForChart = filterTimeSeriesArrays(seriesInputArraysForChart, locations);
						}
					}
					// end of overruling timespan for this chart by overruling period
					if (chartBuilders != null) {
						chartBuilders[j] = chartGenerator.createCopyWithChartBean(
								chart, chartFormat, seriesInputArraysForChart,
								settings.getTime0(), true, declarations.getInputVariable(),
								report.getInputVariable(), thresholdLocations, chart.getWidth(), chart.getHeight(), deprecatedRatingCurve);
					} else {
						TimeSeriesChartBean chartBean = chartGenerator.createChartBeanFromCastor(
								chart, chartFormat, seriesInputArraysForChart,
								settings.getTime0(), true, declarations.getInputVariable(),
								report.getInputVariable(), thresholdLocations, chart.getWidth(), chart.getHeight(), deprecatedRatingCurve);

						// Charts without a shared scale are saved immediately.
						saveChart(i, j, settings, chartBean, chart,
							sendToLocalFileSystemOnly, outputFileDir, relativeOutputDir, zipOutputStream);
					}
				}
				// Second pass: every chart gets the same minimum y range, when one is known, and is rebuilt before it
				// is saved, so all images of the report share one scale.
				if (chartBuilders != null) {
					// Null when no chart reported a y range; then each chart is rebuilt with its
					// own range.
					Range commonChartRange = getChartsCommonYAxisRange(chartBuilders);
					int m = report.getChartCount();
					for (int j = 0; j < m; j++) {
						XmlChartBuilder xmlChartBuilder = chartBuilders[j];
						TimeSeriesChartBean chartBean = xmlChartBuilder.getChartBean();
						if (commonChartRange != null) chartBean.setMinimumRange(commonChartRange);
						chartBean.rebuild();

						saveChart(i, j, settings, chartBean, report.getChart(j),
							sendToLocalFileSystemOnly, outputFileDir, relativeOutputDir, zipOutputStream);
					}
				}
				// For every avi element a grid plot builder renders the movie; a creation failure
				// is logged, the run goes on, and the file name is still registered.
				for (int j = 0; j < report.getAviCount(); ++j) {
					AviComplexType plotComplexType = toAviComplexType(report.getAvi(j));
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					dateFormat.setTimeZone(defaultTimeZone);
					getTaskRunDescriptor().getTaskRunProperties();
					final DataStoreMapLayerResources mapLayerResources = dataStore.getConfig().getMapLayerResources();
					XmlGridPlotAviBuilder aviBuilder =
							new XmlGridPlotAviBuilder(
									super.getTaskRunDescriptor().getSystemActivityDescriptor(),
									super.getTaskRunDescriptor(),
									settings.getTime0(),
									plotComplexType,
									dataStore, dateFormat, getConfigFile(),
									mapLayerResources,
									iconFiles);
					// For example report 0, avi 3 gives "avi03.avi".
					String fileName = AVI_PREFIX + Integer.toString(i) + Integer.toString(j) + ".avi";
					if (sendToLocalFileSystemOnly) {
						File outputFile = new File(outputFileDir, fileName);
						try {
							aviBuilder.createAvi(outputFile);
						} catch (IOException e) {
							log.error("Can not create " + outputFile, e);
						}
					} else {
						// For zip output the movie is first rendered to a temporary file, whose
						// prefix must have at least three characters for File.createTempFile, then
						// copied into the zip and deleted.
						String fssId = getTaskRunDescriptor().getForecastingShellId();
						File tempFile = File.createTempFile(fssId, ".avi");
						try {
							aviBuilder.createAvi(tempFile);
						} catch (IOException e) {
							log.error("Can not create " + tempFile, e);
						}
						ZipUtils.copy(tempFile, relativeOutputDir + "/" + fileName, zipOutputStream, new byte[1024]);
						tempFile.delete();
					}
					settings.putAviFilename(plotComplexType.getId(), fileName);
					// The builder is disposed after each element, so every element gets a new one.
					aviBuilder.dispose();
				}
				// Same flow as the avi elements, but the builder writes an animated GIF instead of
				// a movie.
				for (int j = 0; j < report.getAnimatedGifCount(); ++j) {
					AviComplexType plotComplexType = toAviComplexType(report.getAnimatedGif(j));
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					dateFormat.setTimeZone(defaultTimeZone);
					getTaskRunDescriptor().getTaskRunProperties();
					final DataStoreMapLayerResources mapLayerResources = dataStore.getConfig().getMapLayerResources();
					final XmlGridPlotAviBuilder aviBuilder =
							new XmlGridPlotAviBuilder(
									super.getTaskRunDescriptor().getSystemActivityDescriptor(),
									super.getTaskRunDescriptor(),
									settings.getTime0(),
									plotComplexType,
									dataStore, dateFormat, getConfigFile(),
									mapLayerResources,
									iconFiles);
					final String fileName = ANIMATED_GIF_PREFIX + Integer.toString(i) + Integer.toString(j) + ".gif";
					if (sendToLocalFileSystemOnly) {
						File outputFile = new File(outputFileDir, fileName);
						try {
							aviBuilder.createAnimatedGif(outputFile);
						} catch (IOException e) {
							log.error("Can not create " + outputFile, e);
						}
					} else {
						String fssId = getTaskRunDescriptor().getForecastingShellId();
						File tempFile = File.createTempFile(fssId, ".gif");
						try {
							aviBuilder.createAnimatedGif(tempFile);
						} catch (IOException e) {
							log.error("Can not create " + tempFile, e);
						}
						ZipUtils.copy(tempFile, relativeOutputDir + "/" + fileName, zipOutputStream, new byte[1024]);
						tempFile.delete();
					}
					settings.putGifFilename(plotComplexType.getId(), fileName);
					aviBuilder.dispose();
				}
				// One builder serves all snapshots of an element; each snapshot item becomes one
				// PNG named with report, element and item index, for example
				// "spatial_plot_0_1_2.png".
				for (int j = 0; j < report.getSpatialPlotSnapshotsCount(); ++j) {
					SpatialPlotSnapshotsComplexType plotComplexType = report.getSpatialPlotSnapshots(j);
					DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					dateFormat.setTimeZone(defaultTimeZone);
					getTaskRunDescriptor().getTaskRunProperties();
					final DataStoreMapLayerResources mapLayerResources = dataStore.getConfig().getMapLayerResources();
					final XmlGridPlotAviBuilder plotBuilder =
							new XmlGridPlotAviBuilder(
									super.getTaskRunDescriptor().getSystemActivityDescriptor(),
									super.getTaskRunDescriptor(),
									settings.getTime0(),
									toAviComplexType(plotComplexType),
									dataStore, dateFormat, getConfigFile(),
									mapLayerResources,
									iconFiles);
					for (int k = 0; k < plotComplexType.getSpatialPlotSnapshotsComplexTypeItemCount(); ++k) {
						final String fileName = SPATIAL_PLOT_SNAPSHOT_PREFIX + '_' + i + '_'  + j + '_' + k + IMAGE_EXTENSION;
						
						final SpatialPlotSnapshotComplexType snapshotComplexType =
								plotComplexType.getSpatialPlotSnapshotsComplexTypeItem(k).getSnapshot();
						// A configured relative time is added to time0; without one,
						// Long.MIN_VALUE is passed to the builder.
						final long time = snapshotComplexType.getRelativeTime() == null ? Long.MIN_VALUE :
								getTaskRunDescriptor().getTime0() + CastorUtils.getRelativeTimeFromCastor(snapshotComplexType.getRelativeTime());

						final BufferedImage image = plotBuilder.createSnapshot(time);
						// Encodes without alpha channel, with filter 0 and compression level 9,
						// the highest.
						final PngEncoder encoder = new PngEncoder(image, false, 0, 9);
						final byte[] bytes = encoder.pngEncode();
						
						if (sendToLocalFileSystemOnly) {
							File output = new File(outputFileDir, fileName);//local file dir for report
							try {
								FileUtils.writeBytes(output, bytes);
							} catch (IOException e) {
								log.error("Can not create " + output, e);
							}
						} else {
							ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);
							// Snapshot bytes go straight from memory into the zip, stamped with
							// the current time.
							ZipUtils.copy(inputStream, relativeOutputDir + "/" + fileName,
								System.currentTimeMillis(), zipOutputStream, new byte[1024]);
						}
						settings.putSpatialPlotSnapshotFilename(snapshotComplexType.getId(), fileName);
					}
					plotBuilder.dispose();
				}
				// create tables
				for (int j = 0; j < report.getTableCount(); j++) {
					ReportTableInstanceComplexType table = report.getTable(j);
					String formatId = table.getFormatId();
					if (tableFormats.get(formatId) instanceof ReportTableFormatComplexType) {
						ReportTableFormatComplexType tableFormat = (ReportTableFormatComplexType) tableFormats.get(formatId);
						if (tableFormat == null) {
							throw new WorkflowPluginException("Nonexistent table format with id " + formatId);
						}
						String tableContents = tableGenerator.createFromCastor(
							table, tableFormat, settings, sendToLocalFileSystemOnly, zipOutputStream, relativeOutputDir,
							declarations.getInputVariable(), report.getInputVariable());
						if (tableContents != null) {
							settings.putTableContents(table.getId(), tableContents);
							settings.putTableHeaderContents(table.getId(), tableGenerator.getHeaderContent());
							settings.putTableWithoutHeaderContents(table.getId(), tableGenerator.getTableWithoutHeaderContent());
						} else {
							log.warn("table could not be created with id " + table.getId());
						}
					}
				}

				for (int j = 0; j < report.getHtmlTableCount(); j++) {
					ReportTableInstanceComplexType htmlTable = report.getHtmlTable(j);
					String formatId = htmlTable.getFormatId();
					if (tableFormats.get(formatId) instanceof ReportHtmlTableFormatComplexType) {
						ReportHtmlTableFormatComplexType htmlTableFormat = (ReportHtmlTableFormatComplexType) tableFormats.get(formatId);
						if (htmlTableFormat == null) {
							throw new WorkflowPluginException("Nonexistent table format with id " + formatId);
						}
						String tableContents = htmlTableGenerator.createFromCastor(
							htmlTable, htmlTableFormat, settings, sendToLocalFileSystemOnly, zipOutputStream, relativeOutputDir,
							declarations.getInputVariable(), report.getInputVariable());
						if (tableContents != null) {
							settings.putTableContents(htmlTable.getId(), tableContents);
							settings.putTableHeaderContents(htmlTable.getId(), htmlTableGenerator.getHeaderContent());
							settings.putTableWithoutHeaderContents(htmlTable.getId(), htmlTableGenerator.getTableWithoutHeaderContent());
						} else {
							log.warn("table could not be created with id " + htmlTable.getId());
						}
					}
				}

				// Threshold crossing tables are built by a static method that receives all table
				// formats.
				for (int j = 0; j < report.getThresholdsCrossingsTableCount(); j++) {
					ReportTableInstanceComplexType thresholdsCrossingTable = report.getThresholdsCrossingsTable(j);
					String formatId = thresholdsCrossingTable.getFormatId();
					if (tableFormats.get(formatId) instanceof ReportThresholdsCrossingsTableComplexType) {
						ReportThresholdsCrossingsTableComplexType thresholdsCrossingTableFormat = (ReportThresholdsCrossingsTableComplexType) tableFormats.get(formatId);
						if (thresholdsCrossingTableFormat == null) {
							throw new WorkflowPluginException("Nonexistent table format with id " + formatId);
						}
						String tableContents = ReportThresholdsCrossingsTable.createThresholdsCrossingTable(
							getRegionConfig(), timeSeriesView, thresholdsCrossingTable, tableFormats, settings);
						if (tableContents != null) {
							settings.putTableContents(thresholdsCrossingTable.getId(), tableContents);
						} else {
							log.warn("table could not be created with id " + thresholdsCrossingTable.getId());
						}
					}
				}
				// Crossing count tables are built without checking the format kind here; the
				// format id is handled inside the static builder.
				for (int j = 0; j < report.getThresholdCrossingCountsTableCount(); j++) {
					ReportTableInstanceComplexType thresholdCrossingCountsTable = report.getThresholdCrossingCountsTable(j);
					String tableContents = ReportThresholdCrossingCountsTable.createThresholdCrossingCountsTable(
						getRegionConfig(), timeSeriesView, thresholdCrossingCountsTable, tableFormats, settings);
					final String tableId = thresholdCrossingCountsTable.getId();
					if (tableContents != null) {
						settings.putTableContents(tableId, tableContents);
					} else {
						log.warn("ReportThresholdCrossingCountsTable with id '" + tableId + "' could not be created.");
					}
				}

				for (int j = 0; j < report.getEnsembleThresholdsTableCount(); j++) {
					ReportEnsembleThresholdsTableInstanceComplexType tableInstance =
							report.getEnsembleThresholdsTable(j);
					String formatId = tableInstance.getFormatId();

					Object obj = ensembleThresholdTableFormats.get(formatId);
					if (obj == null)
						log.error("Table with id " + tableInstance.getId() + ": formatId (" + formatId + ") does not exist !");
					ReportEnsembleThresholdsTableComplexType ensembleThresholdsTableFormat =
							(ReportEnsembleThresholdsTableComplexType) obj;

					// define search parameters for ensemble thresholds table
					int numForecasts = 0;
					Period searchPeriod = null;

					// either a search period or a number of forecasts is configured in the format
					RelativePeriodComplexType relPeriodComplexType =
							ensembleThresholdsTableFormat.getReportEnsembleThresholdsTableComplexTypeChoice().getSearchPeriod();
					// The format either gives a search period relative to time0 or a number of
					// forecasts; a negative count is clamped to zero.
					if (relPeriodComplexType != null) {
						searchPeriod = CastorUtils.createPeriodFromCastor(settings.getTime0(), relPeriodComplexType);
					} else {
						numForecasts =
								Math.max(0, ensembleThresholdsTableFormat.getReportEnsembleThresholdsTableComplexTypeChoice().getNumberOfForecasts());
					}

					// The single configured time series is wrapped in an array so the variable
					// lookup can serve one or many.
					EnsembleTableTimeSeriesComplexType[] reportTimeSeries = new EnsembleTableTimeSeriesComplexType[1];
					reportTimeSeries[0] = tableInstance.getTimeSeries();

					// get variables for the complete report and the tableInstance
					VariableComplexType[] configuredInputVariables = getTableInstanceInputVariables(
					  declarations.getInputVariable(), report.getInputVariable(), reportTimeSeries);
					if (ensembleThresholdsGenerator.tableInstanceConfigurationValid(configuredInputVariables, locations)) {
						
						// update TMS search parameters for this report instance
						// 2 options: (1) timeSeriesView already set correctly
						//            (2) redo the whole time series retrieval here for the configured variables

						Map tableInstanceInputArraysMap = new HashMap();
						// With a search period or forecast count, the series are read again
						// through the separate view, limited to the report locations when they
						// exist; the view keeps those settings for later tables. Without either,
						// the already read arrays are reused, and an unknown variable id throws.
						if (numForecasts > 0 || searchPeriod != null) {
							// get the correct series for this ensemble thresholds table
							if (searchPeriod != null)
								reportEnsembleThresholdsTableTmsView.setForecastSearchPeriod(searchPeriod);
							if (numForecasts > 0)
								reportEnsembleThresholdsTableTmsView.setForecastSearchCount(numForecasts);
							if (locations != null) {
								CastorUtils.getVariableTimeSeries(locations, configuredInputVariables,
								  getRegionConfig(), reportEnsembleThresholdsTableTmsView, getConfigFile(), tableInstanceInputArraysMap, getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
							} else {
								CastorUtils.getVariableTimeSeries(configuredInputVariables,
								  getRegionConfig(), reportEnsembleThresholdsTableTmsView, getConfigFile(), tableInstanceInputArraysMap, getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
							}
						}
						else {
							String variableId = tableInstance.getTimeSeries().getContent();
							TimeSeriesArrays varArrays = settings.getTimeSeriesArrays(variableId);
							tableInstanceInputArraysMap.put(variableId, varArrays);
						}
						
						FastDateFormat format;
						// The first declared date format is used when any exists, otherwise the
						// fixed pattern in the default time zone and locale.
						if (declarations.getDateFormatCount() > 0) {
							format = ReportUtils.createDateFormat(declarations.getDateFormat(0), defaultTimeZone, defaultLocale);
						} else {
							format = FastDateFormat.getInstance("yyyy-MM-dd HH:mm", defaultTimeZone, defaultLocale, null);
						}
						format.setTimeZone(defaultTimeZone);
						String tableContents = ensembleThresholdsGenerator.createTable(
								ensembleThresholdsTableFormat, (SimpleDateFormat) format,
								tableInstanceInputArraysMap, getRegionConfig().getTimeSteps(), getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
						if (tableContents != null) {
							settings.putTableContents(tableInstance.getId(), tableContents);
						} else {
							log.warn("table could not be created with id " + tableInstance.getId());
						}
					}
				}
				// Maximum status tables receive all maximum status formats in addition to their
				// own.
				for (int j = 0; j < report.getMaximumStatusTableCount(); j++) {
					ReportTableInstanceComplexType maximumStatusTable = report.getMaximumStatusTable(j);
					String formatId = maximumStatusTable.getFormatId();
					if (tableFormats.get(formatId) instanceof ReportMaximumStatusTableComplexType) {
						ReportMaximumStatusTableComplexType maximumStatusTableFormat =
								(ReportMaximumStatusTableComplexType) tableFormats.get(formatId);
						if (maximumStatusTableFormat == null) {
							throw new WorkflowPluginException("Nonexistent table format with id " + formatId);
						}
						String tableContents = maximumStatusGenerator.createMaximumStatusTable(
								maximumStatusTable, maximumStatusTableFormat,
								maximumStatusTableFormats,
								settings);
						if (tableContents != null) {
							settings.putTableContents(maximumStatusTable.getId(), tableContents);
						} else {
							log.warn("table could not be created with id " + maximumStatusTable.getId());
						}
					}
				}
				for (int j = 0; j < report.getMergedPrecipitationTableCount(); j++) {
					ReportTableInstanceComplexType mergedPrecipitationTable = report.getMergedPrecipitationTable(j);
					String formatId = mergedPrecipitationTable.getFormatId();
					if (tableFormats.get(formatId) instanceof ReportMergedPrecipitationTableComplexType) {
						ReportMergedPrecipitationTableComplexType mergedPrecipitationTableFormat =
								(ReportMergedPrecipitationTableComplexType) tableFormats.get(formatId);
						if (mergedPrecipitationTable == null) {
							throw new WorkflowPluginException("Nonexistent table format with id " + formatId);
						}
						// The location set comes from the first input variable of the report, so a
						// report with merged precipitation tables needs at least one input
						// variable whose time series set names a location set.
						String locationSetId = report.getInputVariable(0).getTimeSeriesSet().getTimeSeriesSetComplexTypeChoice2().getLocationSetId();
						getRegionConfig().getLocationSets().get(locationSetId);
						String tableContents = mergedPrecipitationGenerator.createMergedPrecipitationTable(mergedPrecipitationTable,
								mergedPrecipitationTableFormat,
								mergedPrecipitationTableFormats, settings,
								getRegionConfig().getLocationSets(), locationSetId,
								sendToLocalFileSystemOnly, zipOutputStream, relativeOutputDir);
						if (tableContents != null) {
							settings.putTableContents(mergedPrecipitationTable.getId(), tableContents);
						} else {
							log.warn("table could not be created with id " + mergedPrecipitationTable.getId());
						}
					}
				}
				// Create summaries

				for (int j = 0; j < report.getSummaryCount(); j++) {
					ReportSummaryInstanceComplexType summary = report.getSummary(j);
					String formatId = summary.getFormatId();
					ReportSummaryFormatComplexType summaryFormat =
							(ReportSummaryFormatComplexType) summaryFormats.get(formatId);
					if (summaryFormat == null) {
						throw new WorkflowPluginException("Nonexistent summary format with id " + formatId);
					}
					String summaryContents = summaryGenerator.createFromCastor(
							summary, relativeOutputDir, summaryFormat,
							settings, sendToLocalFileSystemOnly,
							zipOutputStream,
							summaryLocations, locationIconsDir,
							taskRunDescriptor.getTaskRunProperties().getActiveConfigFiles().getActiveIconFiles());
					if (summaryContents != null) {
						settings.putSummaryContents(summary.getId(), summaryContents);
					} else {
						log.warn("summary could not be created with id " + summary.getId());
					}
				}


				// Create statuses

				for (int j = 0; j < report.getStatusCount(); j++) {
					ReportQueryListInstanceComplexType status = report.getStatus(j);
					String formatId = status.getFormatId();
					// Status tables pass the id of the first declared date format, or this pattern
					// when none is declared.
					String dateFormatId = "dd/MM/yyyy HH:mm";
					if (declarations.getDateFormatCount() > 0) {
						dateFormatId = declarations.getDateFormat(0).getId();
					}
					ReportQueryListFormatComplexType statusFormat =
							(ReportQueryListFormatComplexType) statusFormats.get(formatId);
					if (statusFormat == null) {
						throw new WorkflowPluginException("Nonexistent status format with id " + formatId);
					}
					String statusContents = null;
					try {
						// A ClassNotFoundException becomes a RuntimeException, which the final
						// catch of run turns into a WorkflowPluginException.
						statusContents = statusGenerator.createFromCastor(status, statusFormat, settings, dateFormatId);
					} catch (ClassNotFoundException e) {
						throw new RuntimeException(e);
					}
					if (statusContents != null) {
						settings.putStatusContents(status.getId(), statusContents);
					} else {
						log.warn("status object could not be created with id " + status.getId());
					}
				}

				for (int j = 0; j < report.getSystemStatusTableCount(); j++) {
					SystemTableQueryInstanceComplexType systemTable = report.getSystemStatusTable(j);
					String formatId = systemTable.getFormatId();
					String dateFormatId = "dd/MM/yyyy HH:mm";
					String systemTableContents = null;
					if (declarations.getDateFormatCount() > 0) {
						// Unlike status tables, system status tables receive the pattern of the
						// first declared date format, not its id.
						dateFormatId = declarations.getDateFormat(0).getPattern();
					}
					if (tableFormats.get(formatId) instanceof SystemStatusTableComplexType) {
						SystemStatusTableComplexType systemStatusTableFormat =
								(SystemStatusTableComplexType) tableFormats.get(formatId);
						if (systemStatusTableFormat == null) {
							throw new WorkflowPluginException("Nonexistent table format with id " + formatId);
						}

						try {
							// Checked failures are wrapped as runtime exceptions and end up as
							// WorkflowPluginException in the final catch.
							systemTableContents = reportSystemStatusTable.createSystemStatusTables(dataStore,
									systemTable, systemStatusTableFormat, dateFormatId, mcId);
						} catch (WorkflowPluginException e) {
							throw new RuntimeException(e);
						} catch (SQLException e) {
							throw new RuntimeException(e);
						}
						if (systemTableContents != null) {
							settings.putTableContents(systemTable.getId(), systemTableContents);
						} else {
							log.warn("status object could not be created with id " + systemTable.getId());
						}
					}
				}

				// Statusshape files

				int n = report.getStatusShapeFileCount();
				for (int j = 0; j < n; j++) {
					StatusShapeFileComplexType statusShapeFileComplexType = report.getStatusShapeFile(j);

					boolean addLocationId = statusShapeFileComplexType.getAddLocationId();
					boolean addDescription = statusShapeFileComplexType.getAddDescription();
					String warningLevelField = statusShapeFileComplexType.getStatusField();
					String hyperLinkField = statusShapeFileComplexType.getHyperLinkField();
					
					String hyperLinkText = statusShapeFileComplexType.getHyperLinkText();

					// For example report 0, shape file 2 gives "shape02" plus each part's
					// extension.
					String fileNameWithoutExt = SHP_PREFIX + Integer.toString(i) + Integer.toString(j);

					if (sendToLocalFileSystemOnly) {
						File shapeFile = new File(outputFileDir, fileNameWithoutExt + ".shp");
						StatusShapeFile statusShapeFile = new StatusShapeFile(timeSeriesView, shapeFile.getAbsolutePath(),
								"POINT");
						ShapeLib.ShpAttribute[] shpAttributes = statusShapeFile.constructFieldDetails(
								addLocationId, addDescription, warningLevelField, hyperLinkField);
						int[] fieldNumbers = statusShapeFile.createShapeFile(shpAttributes);
						statusShapeFile.createStatusShapeFile(shapeFile.getAbsolutePath(),
								addLocationId, addDescription, warningLevelField, settings, statusShapeFileComplexType, fieldNumbers,
																				hyperLinkText);
					} else {
						File shapeFileWithoutExt = File.createTempFile(fileNameWithoutExt, "");
						StatusShapeFile statusShapeFile = new StatusShapeFile(timeSeriesView,
								shapeFileWithoutExt.getAbsolutePath() + ".shp",
								"POINT");
						ShapeLib.ShpAttribute[] shpAttributes = statusShapeFile.constructFieldDetails(
								addLocationId, addDescription, warningLevelField, hyperLinkField);
						int[] fieldNumbers = statusShapeFile.createShapeFile(shpAttributes);
						statusShapeFile.createStatusShapeFile(shapeFileWithoutExt.getAbsolutePath() + ".shp",
								addLocationId, addDescription, warningLevelField, settings, statusShapeFileComplexType, fieldNumbers,
																						hyperLinkText);

						File shapeFileShp = new File(shapeFileWithoutExt.getAbsolutePath() + ".shp");
						if (shapeFileShp.exists()) {
							ZipUtils.copy(shapeFileShp, relativeOutputDir + "/" + fileNameWithoutExt + ".shp", zipOutputStream,
								new byte[1024]);
							shapeFileShp.delete();
						}
						File shapeFileShx = new File(shapeFileWithoutExt.getAbsolutePath() + ".shx");
						if (shapeFileShx.exists()) {
							ZipUtils.copy(shapeFileShx, relativeOutputDir + "/" + fileNameWithoutExt + ".shx", zipOutputStream,
								new byte[1024]);
							shapeFileShx.delete();
						}
						File shapeFileDbf = new File(shapeFileWithoutExt.getAbsolutePath() + ".dbf");
						if (shapeFileDbf.exists()) {
							ZipUtils.copy(shapeFileDbf, relativeOutputDir + "/" + fileNameWithoutExt + ".dbf", zipOutputStream,
								new byte[1024]);
							shapeFileDbf.delete();
						}

						if (shapeFileWithoutExt.exists()) {
							shapeFileWithoutExt.delete();
						}
					}

					statusShapeFileComplexType.getTimeSeries();
				}

				// Produce outputQuery.
				String templateName = report.getTemplate();
				ConfigFileSelection<ReportTemplateDescriptor> defaults = dataStore.getConfig()
						.getReportTemplateFiles()
						.getDefaults();
				ConfigFile reportTemplateFile = defaults
						.get(new ReportTemplateDescriptor(FileUtils.getNameWithoutExt(templateName)));
				if (reportTemplateFile == null) {
					throw new WorkflowPluginException("Report template file missing: " + templateName);
				}
				String text = reportTemplateFile.getText();
				File reportFile = new File(outputFileDir, outputFileName);
				// The template resolves its references through settings, so every chart, table and
				// resource it names must already have been registered above.
				Template template = new Template(text, reportFile, settings, '$');

				// Send the result to local file system
				// In case of sending one html file as input to display in the browser, the last template file created here.
				if (sendToLocalFileSystemOnly) {//local file
					// Writes the report file; the PDF goes next to it with the other extension,
					// for example "report.html" gives "report.pdf".
					template.parse();
					if (generatePdf && HTML_TO_PDF_CONVERSION_PROGRAM != null) {//proceed to PDF export
						File outputPdfFile = FileUtils.getFileWithOtherExtension(reportFile, "pdf");
						convertor.convert(reportFile, outputPdfFile);
					}
				} else {
					// For zip output the filled template is added as a zip entry; PDF conversion
					// is not done in this mode and only an error is logged.
					InputStream inputStream = template.parseToInputStream();
					try {
						// output file name with its relative path
						String dir = report.getOutputSubDir() != null && report.getOutputSubDir().length() > 0 ?
								outputDir + "/" + report.getOutputSubDir() : outputDir;
						String outputPath = dir + "/" + outputFileName;
						addStreamToZip(inputStream, outputPath, zipOutputStream);
						if (generatePdf) {
							log.error("Generate pdf not support to generating zip file");
						}
					} finally {
						inputStream.close();
					}
				}


				if (!sendToLocalFileSystemOnly) {
					// Closing finishes the zip before its bytes are taken; each report's zip is
					// stored as a separate report entry of the task run.
					zipOutputStream.close();
					byte[] zipBytes = byteArrayOutputStream.toByteArray();
					dataStore.getRuns().getReports().add(taskRunDescriptor, moduleInstanceDescriptor,
							TaskRunDescriptor.NONE, zipBytes);
				}
			}

		} catch (IOException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new WorkflowPluginException(e.getMessage(), e);
		} catch (ValidationException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		} catch (DataStoreException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		} catch (WorkflowPluginException e) {
			throw new WorkflowPluginException(e.getMessage(), e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new WorkflowPluginException(e.getMessage(), e);
		}
	}

	/**
	 * Case-insensitive match on four extensions, for example "LOGO.PNG" is a bitmap while
	 * "style.css" and "photo.jpeg" are not.
	 */
	private boolean isBitMap(File file) {
		String ext = FileUtils.getFileExt(file);
		if (ext.equalsIgnoreCase("gif")) {
			return true;
		}
		if (ext.equalsIgnoreCase("jpg")) {
			return true;
		}
		if (ext.equalsIgnoreCase("png")) {
			return true;
		}
		if (ext.equalsIgnoreCase("bmp")) {
			return true;
		}
		return false;
	}

	/**
	 * Builds one DateFormat per declared date format; a ValidationException passes through
	 * unchanged, any other failure is rethrown as ValidationException naming the format id.
	 */
	private void getDateFormats(ReportsDeclarationsComplexType declarations, Map dateFormats) throws ValidationException {
		// get date formats
		for (int i = 0; i < declarations.getDateFormatCount(); i++) {
			ReportDateFormatComplexType dateFormatComplexType = declarations.getDateFormat(i);
			try {
				dateFormats.put(dateFormatComplexType.getId(),
						ReportUtils.createDateFormat(dateFormatComplexType, defaultTimeZone, defaultLocale));
			} catch (ValidationException e) {
				throw e;
			} catch (Exception e) {
				throw new ValidationException("Invalid date format " + dateFormatComplexType.getId() + ": " + e.getMessage(), e);
			}
		}
	}


	/**
	 * Adds a resource file from the given config file selection to the zip stream.
	 *
	 * @param resourceFiles     the config files to look the resource up in
	 * @param srcPath           the resource path
	 * @param relativeOutputDir the directory inside the zip file
	 * @param zipOutputStream   the zip stream to write to
	 * @return the name of the resource file, or an empty string when no path is given
	 * @throws WorkflowPluginException when the resource is missing or can not be written
	 */
	public static String getResourceBytes(ConfigFileSelection<?> resourceFiles,
			String srcPath,
			String relativeOutputDir,
			ZipOutputStream zipOutputStream) throws WorkflowPluginException {

		// No path gives an empty name, which the caller still registers as the resource file name.
		if (srcPath == null) {
			return "";
		}
		//is it a FEWS config file?
		ConfigFile resourceFile = resourceFiles.get(srcPath);
		if (resourceFile == null) {
			throw new WorkflowPluginException("File resource not found: " + srcPath);
		}
		try {
			InputStream inputStream = resourceFile.createInputStream();
			try {
				//output file path with the prepending outputDir
				addStreamToZip(inputStream,
					relativeOutputDir + "/" + resourceFile.getName(), zipOutputStream);
			} finally {
				inputStream.close();
			}
		} catch (IOException e) {
			throw new WorkflowPluginException("Error adding image to zip file: " + srcPath, e);
		}
		return resourceFile.getName();
	}

	/**
	 * Add the stream to the zip.
	 *
	 * @param theInputStream The stream that needs to be archived.
	 * @param fileName       The file name
	 * @param zipOutputStream       The output object.
	 */
	public static void addStreamToZip(InputStream theInputStream,
									  String fileName, ZipOutputStream zipOutputStream) throws IOException {

		// Copies the stream into one new zip entry in 2048-byte chunks and closes the stream; the
		// entry is finished by the next putNextEntry or by closing the zip.
		final byte[] data = new byte[2048];
		int byteCount;
		//remove leading / from sourceFile to prevent creation of an empty dir
		if (fileName.startsWith("/")) {
			fileName = fileName.substring(1);
		}
		final ZipEntry entry = new ZipEntry(fileName);

		try {
			// If the entry can not be started, for example when ZipOutputStream rejects a
			// duplicate name with a ZipException, the method returns without writing and leaves
			// the stream to the caller.
			zipOutputStream.putNextEntry(entry);
		} catch (IOException e) {
			return;
		}
		final BufferedInputStream sourceStream = new BufferedInputStream(
				theInputStream);

		try {
			while ((byteCount = sourceStream.read(data, 0, 2048)) != -1) {
				zipOutputStream.write(data, 0, byteCount);
			}
		} finally {
			sourceStream.close();
		}
	}


	/**
	 * Reads the location icons system configuration and maps each location id to an icon id; when
	 * several icon entries cover the same location, the first one wins. Also sets
	 * locationIconsDir.
	 */
	private Map getSummaryLocationIcons(DataStore dataStore, LocationSets locationSets)
			throws DataStoreException {
		// Read the location icons configuration file.
		Map locationsMap = new HashMap();
		ConfigFile systemConfigFile = dataStore
				.getConfig()
				.getSystemConfigFiles()
				.getDefaults()
				.get(SystemConfigType.LOCATION_ICONS);

		if (systemConfigFile != null) {
			LocationIconsComplexType locationIconsComplexType = systemConfigFile.unmarshal(
					LocationIconsComplexType.class, getTaskRunDescriptor());
			// The icon root directory is resolved against the region directory.
			locationIconsDir = locationIconsComplexType.getRootDir() == null ? null
					: new File(FewsInstance.getRegionDir(),
					locationIconsComplexType.getRootDir());
			String[] iconIds = new String[locationIconsComplexType.getLocationIconCount() + 1];
			iconIds[DEFAULT_LOCATION_ICON_INDEX] = "";
			Enumeration e = locationIconsComplexType.enumerateLocationIcon();
			while (e.hasMoreElements()) {
				LocationIconComplexType locationIconComplexType = (LocationIconComplexType) e.nextElement();
				String iconID = locationIconComplexType.getIconId();
				String[] locIDS = getLocationIds(locationIconComplexType, locationSets);
				for (int i = 0; i < locIDS.length; i++) {
					if (!locationsMap.containsKey(locIDS[i])) {
						locationsMap.put(locIDS[i], iconID);
					}
				}
			}
		}

		return locationsMap;
	}

	/**
	 * A location set id takes precedence over listed location ids; an unknown set gives an empty
	 * array.
	 */
	private static String[] getLocationIds(LocationIconComplexType locationIconComplexType, LocationSets locationSets) {
		String[] locIds = new String[0];
		String locSetId = locationIconComplexType
				.getLocationIconComplexTypeChoice()
				.getLocationSetId();

		if (locSetId != null) {
			LocationSet locationSet = locationSets.get(locSetId);
			if (locationSet != null) {
				Locations locs = locationSet;
				locIds = new String[locs.size()];
				for (int i = 0; i < locs.size(); i++) {
					locIds[i] = locs.get(i).getId();
				}
			}
		} else {
			locIds = locationIconComplexType
					.getLocationIconComplexTypeChoice()
					.getLocationId();
		}
		return locIds;
	}


	/**
	 * Adds the locations named directly or by location set in the report's groups; unknown ids are
	 * logged and skipped, and for an unknown location id the continue also skips the set part of
	 * that item.
	 */
	private void retrieveLocations(ReportComplexType reportComplexType, RegionConfig regionConfig, Set list) {
		int n = reportComplexType.getReportComplexTypeChoiceCount();
		for (int i = 0; i < n; ++i) {
			ReportComplexTypeChoiceItem choice =
					reportComplexType.getReportComplexTypeChoice(i).getReportComplexTypeChoiceItem();
			if (choice.getLocationId() != null) {
				Location location = regionConfig.getLocations().get(choice.getLocationId());
				if (location == null) {
					log.error("Location id not found " + choice.getLocationId() + " in report groups");
					continue;
				}
				list.add(location);
			}
			if (choice.getLocationSetId() != null) {
				LocationSet locationSet = regionConfig.getLocationSets().get(choice.getLocationSetId());
				if (locationSet == null) {
					log.error("Location set id not found " + choice.getLocationSetId() + " in report groups");
				} else {
					for (int m = locationSet.size(), j = 0; j < m; ++j) {
						Location location = locationSet.get(j);
						list.add(location);
					}
				}
			}
		}
	}

	/**
	 * The set removes duplicates between direct and child locations; an empty result is returned
	 * as null, which run reads as "no location filter".
	 */
	private Locations getLocations(ReportComplexType reportComplexType, RegionConfig regionConfig) {
		Set res = new HashSet();
		retrieveLocations(reportComplexType, regionConfig, res);
		retrieveParentLocations(reportComplexType, regionConfig, res); // add child locations of configured parent locations
		return res.isEmpty() ? null : LocationUtils.asList(res);
	}
	
	/**
	 * Adds only the direct children of the named parent locations or of every member of a named
	 * parent set, not the parents themselves.
	 */
	private void retrieveParentLocations(ReportComplexType reportComplexType, RegionConfig regionConfig, Set list) {
		int n = reportComplexType.getReportComplexTypeChoice2Count();
		for (int i = 0; i < n; ++i) {
			ReportComplexTypeChoice2Item choice =
					reportComplexType.getReportComplexTypeChoice2(i).getReportComplexTypeChoice2Item();
			if (choice.getParentLocationId() != null) {
				Location parentLocation = regionConfig.getLocations().get(choice.getParentLocationId());
				if (parentLocation == null) {
					log.error("location id not found " + choice.getParentLocationId() + " in display groups");
					continue;
				}
				retrieveChildLocations(parentLocation, list);
			}
			if (choice.getParentLocationSetId() != null) {
				LocationSet parentLocationSet =
					regionConfig.getLocationSets().get(choice.getParentLocationSetId());
				if (parentLocationSet == null) {
					log.error("location set id not found " + choice.getParentLocationSetId() + " in display groups");
				} else {
					for (int m = parentLocationSet.size(), j = 0; j < m; ++j) {
						Location parentLocation = parentLocationSet.get(j);
						retrieveChildLocations(parentLocation, list);
					}
				}
			}
		}
	}

	private static void retrieveChildLocations(Location location, Set list) {
		Locations childLocations = location.getChildLocations();
		// A location without child locations adds nothing.
		if (childLocations == null) return;
		for (int n = childLocations.size(), i = 0; i < n; ++i) {
			Location childLocation = childLocations.get(i);
			list.add(childLocation);
		}
	}
	
	/**
	 * Every key is kept even when none of its arrays match, in which case it maps to an empty
	 * TimeSeriesArrays.
	 */
	private static Map filterTimeSeriesArrays(Map map, Locations locations) {
		Map res = new HashMap(map.size());
		Set set = map.entrySet();
		for (Iterator iterator = set.iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			TimeSeriesArrays arrays = (TimeSeriesArrays) entry.getValue();
			res.put(entry.getKey(), filterTimeSeriesArrays(arrays, locations));
		}
		return res;
	}
	
	/**
	 * Keeps arrays in their original order when the location in the header is one of the given
	 * locations.
	 */
	private static TimeSeriesArrays filterTimeSeriesArrays(TimeSeriesArrays arrays, Locations locations) {
		TimeSeriesArrays res = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());
		for (int n = arrays.size(), i = 0; i < n; ++i) {
			TimeSeriesArray array = arrays.get(i);
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			if (locations.contains(header.getLocation())) {
				res.add(array);
			}
		}
		return res;
	}

	/**
	 * Same rules as retrieveLocations but for threshold locations, without parent expansion; null
	 * when nothing is found.
	 */
	private Locations getThresholdLocations(ReportComplexType reportComplexType, RegionConfig regionConfig) {
		Set res = new HashSet();
		for (int i = 0, n = reportComplexType.getReportComplexTypeChoice3Count(); i < n; i++) {
			ReportComplexTypeChoice3Item choice =
					reportComplexType.getReportComplexTypeChoice3(i).getReportComplexTypeChoice3Item();
			if (choice.getThresholdLocationId() != null) {
				Location location = regionConfig.getLocations().get(choice.getThresholdLocationId());
				if (location == null) {
					log.error("Location id not found " + choice.getThresholdLocationId() + " in report groups");
					continue;
				}
				res.add(location);
			}
			if (choice.getThresholdLocationSetId() != null) {
				LocationSet locationSet = regionConfig.getLocationSets().get(choice.getThresholdLocationSetId());
				if (locationSet == null) {
					log.error("Location set id not found " + choice.getThresholdLocationSetId() + " in report groups");
				} else {
					for (int m = locationSet.size(), j = 0; j < m; j++) {
						Location location = locationSet.get(j);
						res.add(location);
					}
				}
			}
		}
		return res.isEmpty() ? null : LocationUtils.asList(res);
	}

	/**
	 * Resolves each configured time series id, looking at report variables before global ones, so
	 * a report variable hides a global one with the same id; unknown ids and mapIds are logged and
	 * left out of the result.
	 */
	private VariableComplexType[] getTableInstanceInputVariables(
	  VariableComplexType[] globalVariables, VariableComplexType[] reportVariables,
	  EnsembleTableTimeSeriesComplexType[] variableIds) {

		ArrayList res = new ArrayList();

		int n = variableIds.length;
		for (int i = 0; i < n; i++) {
			boolean found = false;
			int m = reportVariables.length;
			for (int j = 0; j < m; j++) {
				if (reportVariables[j].getVariableId().equals(variableIds[i].getContent())) {
					res.add(reportVariables[j]);
					found = true;
					break;
				}
			}
			if (!found) {
				int m1 = globalVariables.length;
				for (int j = 0; j < m1; j++) {
					if (globalVariables[j].getVariableId().equals(variableIds[i].getContent())) {
						res.add(globalVariables[j]);
						found = true;
						break;
					}
				}
			}
			if (!found) {
				log.error("Variable id, specified with <timeSeries>, does not exist: " + variableIds[i].getContent());
			}
			if (variableIds[i].getMapId() != null) {
				log.error("ensembleThresholdsTable:  mapId, specified with <timeSeries>, not supported yet." +
				  " Variable id :  " + variableIds[i].getContent());
			}
		}
		return (VariableComplexType[]) res.toArray(new VariableComplexType[res.size()]);
	}


	/**
	 * Writes one chart image locally or into the zip and registers its name; a save failure is
	 * logged and the name is registered all the same.
	 */
	private void saveChart(final int reportIndex, final int chartIndex, final ReportSettings settings,
						   final TimeSeriesChartBean chartBean, final ChartReportChartComplexType chart, boolean sendToLocalFileSystemOnly,
						   final File outputFileDir, final String relativeOutputDir, final ZipOutputStream zipOutputStream) {

		String castorFilename = chart.getFileName();
		String fileName;
		// A configured name only counts when it is not blank after trimming, and it always gets
		// ".png" appended.
		if (castorFilename != null && castorFilename.trim().length() > 0) {
			fileName = castorFilename + IMAGE_EXTENSION;
		} else {
			fileName = CHART_PREFIX + Integer.toString(reportIndex) + Integer.toString(chartIndex) + IMAGE_EXTENSION;
		}
		if (sendToLocalFileSystemOnly) {
			File output = new File(outputFileDir, fileName);//local file dir for report
			try {
				chartBean.saveChartAs(output, chart.getWidth(), chart.getHeight());
			} catch (IOException e) {
				log.error("Cannot save chart " + output.getAbsolutePath() + " to local drive.", e);
			}
		} else {
			try {
				final InputStream inputStream = chartBean.chartToInputStream(chart.getWidth(), chart.getHeight(), 9);
				try {
					addStreamToZip(inputStream, relativeOutputDir + "/" + fileName,
							zipOutputStream);
				} finally {
					inputStream.close();
				}
			} catch (IOException e) {
				log.error("Cannot save chart " + relativeOutputDir + "/" + fileName + " to ZIP stream to local drive.", e);
			}
		}
		settings.putChartFilename(chart.getId(), fileName);
	}

	/**
	 * Widest span over all y axes of all charts: ranges [0, 5] and [-2, 3] give [-2, 5]. If no
	 * chart reports any y range, null is returned.
	 */
	private Range getChartsCommonYAxisRange(XmlChartBuilder[] chartBuilders) {
		// Starting at the extremes makes the first range replace both bounds.
		double lowerMin = Double.MAX_VALUE, upperMax = -Double.MAX_VALUE;

		int n = chartBuilders.length;

		for (int i = 0; i < n; i++) {
			XmlChartBuilder xmlChartBuilder = chartBuilders[i];
			TimeSeriesChartBean chartBean = xmlChartBuilder.getChartBean();
			List<Range> rangesYAxis = chartBean.getYRange();
			int m = rangesYAxis.size();
			for (int j = 0; j < m; j++) {
				Range range = rangesYAxis.get(j);
				if (range.getLowerBound() < lowerMin) {
					lowerMin = range.getLowerBound();
				}
				if (range.getUpperBound() > upperMax) {
					upperMax = range.getUpperBound();
				}
			}

		}
		// With no ranges at all the start values remain, MAX_VALUE above minus MAX_VALUE, so this
		// case gives null.
		if (lowerMin > upperMax) {
			return null;
		}
		return new Range(lowerMin, upperMax);
	}
	
	/**
	 * This method takes a ReportConfig and loops over all charts. For every chart, the
	 * type of chart is inspected looking for the defined season condition ( <season> ). If a chart contains
	 * this <season> tag, and a unique map with the corresponding configured inputVariables is made and returned.
	 * @param reportsComplexType the reports configuration
	 * @param globalInputVariables the global input variables of the reports
	 * @return the input variables per season condition
	 */
	private Map<SeasonConditionComplexType, VariableComplexType[]> createInputVariableMapPerOverrulingPeriod(
			ReportsComplexType reportsComplexType, VariableComplexType[] globalInputVariables) {

		Map<SeasonConditionComplexType, HashSet> map = new HashMap<SeasonConditionComplexType, HashSet>();

		int n = reportsComplexType.getReportCount();
		for (int i = 0; i < n; i++) {
			// loop over reports
			ReportComplexType report = reportsComplexType.getReport(i);
			addReportInputVariableIdsToMapPerOverrulingPeriod(report, map);
		}
		// An empty map is returned when no chart of any report has a season.
		if (map.size() < 1) {
			return new HashMap<SeasonConditionComplexType, VariableComplexType[]>(0);
		}
		// Ids are resolved against the global input variables only.
		return collectVariableComplexTypesPerOverrulingPeriod(map, globalInputVariables);
	}

	private Map<SeasonConditionComplexType, VariableComplexType[]> createReportInputVariableMapPerOverrulingPeriod(
			ReportComplexType report) {

		// Same collection for one report, resolved against that report's own input variables.
		Map<SeasonConditionComplexType, HashSet> map = new HashMap<SeasonConditionComplexType, HashSet>();
		addReportInputVariableIdsToMapPerOverrulingPeriod(report, map);
		if (map.size() < 1) {
			return new HashMap<SeasonConditionComplexType, VariableComplexType[]>(0);
		}
		return collectVariableComplexTypesPerOverrulingPeriod(map, report.getInputVariable());
	}

	/**
	 * Groups the variable ids of seasonal charts by season: ids come from the chart areas and from
	 * the chart's direct time series, and each set holds an id once. Charts with an unknown format
	 * or no season are skipped.
	 */
	private void addReportInputVariableIdsToMapPerOverrulingPeriod(
			ReportComplexType report, Map<SeasonConditionComplexType, HashSet> map) {

		int nn = report.getChartCount();
		for (int j = 0; j < nn; j++) {
			// check if current chart template has a season overrule
			ChartReportChartComplexType chart = report.getChart(j);
			String formatId = chart.getFormatId();
			ChartFormatComplexType chartFormat = (ChartFormatComplexType) chartFormats.get(formatId);
			if (chartFormat == null) {
				continue;
			} else if (chartFormat.getChartFormatComplexTypeChoice2() == null) {
				continue;
			} else {
				SeasonConditionComplexType season = chartFormat.getChartFormatComplexTypeChoice2().getSeason();
				if (season == null) {
					continue;
				}
				HashSet set;
				if (map.containsKey(season)) {
					set = map.get(season);
				} else {
					set = new HashSet();	//HashSet of idsVariables as String
					map.put(season, set);
				}
				// add distinctive idVariables to set (in this season)
				int nnn = chart.getAreaCount();
				for (int iArea = 0; iArea < nnn; iArea++) {
					// get all IdVariables from current chart with area(s)
					ChartAreaComplexType areaComplexType = chart.getArea(iArea);
					for (int k = 0; k < areaComplexType.getTimeSeriesCount(); k++) {
						String varId = areaComplexType.getTimeSeries(k).getContent();

						if (!set.contains(varId)) {
							set.add(varId);
						}
					}
				}
				int nnn1 = chart.getTimeSeriesCount();
				for (int iSerie = 0; iSerie < nnn1; iSerie++) {
					String varId = chart.getTimeSeries(iSerie).getContent();

					if (!set.contains(varId)) {
						set.add(varId);
					}
				}
			}
		}
	}
	
	private static Map<SeasonConditionComplexType, VariableComplexType[]> collectVariableComplexTypesPerOverrulingPeriod(
		Map<SeasonConditionComplexType, HashSet> inputVariableIdsPerOverrulingPeriod, VariableComplexType[] inputVariables) {

		// Ids that are not among the given variables are dropped, and a season left with no
		// variables is not put in the result.
		Map<String, VariableComplexType> inputVariableMap = getInputVariableMap(inputVariables);
		Map<SeasonConditionComplexType, VariableComplexType[]> res = new HashMap<SeasonConditionComplexType, VariableComplexType[]>();
		for (Map.Entry<SeasonConditionComplexType, HashSet> entry : inputVariableIdsPerOverrulingPeriod.entrySet()) {
			SeasonConditionComplexType season = entry.getKey();
			HashSet<String> varIdSet = entry.getValue();
			String[] variableIds = varIdSet.toArray(new String[varIdSet.size()]);
			ArrayList<VariableComplexType> list = new ArrayList();
			for (int i = 0, n = variableIds.length; i < n; ++i) {
				VariableComplexType variable = inputVariableMap.get(variableIds[i]);
				if (variable != null) list.add(variable);
			}
			if (list.size() < 1) {
				continue;
			}
			VariableComplexType[] variables = list.toArray(new VariableComplexType[list.size()]);
			res.put(season, variables);
		}
		return res;
		
	}

	private static Map<String, VariableComplexType> getInputVariableMap(VariableComplexType[] variables) {
		Map<String, VariableComplexType> res = new HashMap<String, VariableComplexType>(variables.length);
		// With duplicate variable ids the last one wins.
		for (int i = 0, n = variables.length; i < n; ++i) {
			res.put(variables[i].getVariableId(), variables[i]);
		}
		return res;
	}

	/**
	 * Called with a view of its own. Overrule-always makes the season period replace the view
	 * period for every read through that view. The season is built in defaultTimeZone,
	 * and its period is taken for the year that season.getYear derives
	 * from time0. Seasons that yield no arrays are left out of the result, so charts using them
	 * keep the normal arrays. After returning, the view still holds the last season's period.
	 */
	private Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> readTimeSeriesPerOverrulingPeriod(
			TimeSeriesView timeSeriesView,
			Map<SeasonConditionComplexType, VariableComplexType[]> inputVariablesPerOverrullingPeriod)
			throws ValidationException, DataStoreException {
	
		timeSeriesView.setThresholdsVisible(true);
		timeSeriesView.setOverruleViewPeriodAlways(true);
		
		Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> arraysPerOverrullingPeriod =
				new HashMap<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>>();
		Set<Map.Entry<SeasonConditionComplexType, VariableComplexType[]>> entrySet =
				inputVariablesPerOverrullingPeriod.entrySet();
		Iterator<Map.Entry<SeasonConditionComplexType, VariableComplexType[]>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<SeasonConditionComplexType, VariableComplexType[]> entry = iterator.next();
			SeasonConditionComplexType seasonComplexType = entry.getKey();
			// The season is turned into a period of the year chosen from time0, and that period
			// replaces the view period for the read that follows.
			Season season = CastorUtils.createSeasonFromCastor(seasonComplexType, defaultTimeZone);
			int year = season.getYear(this.getTaskRunDescriptor().getTime0());
			Period overrulingPeriod = season.getPeriod(year);
			timeSeriesView.setOverrulingViewPeriod(overrulingPeriod);
			VariableComplexType[] variables = entry.getValue();
			HashMap<String, TimeSeriesArrays> arraysMap = new HashMap<String, TimeSeriesArrays>();
			CastorUtils.getVariableTimeSeries(variables, getRegionConfig(), timeSeriesView, getConfigFile(), arraysMap, getTaskRunDescriptor().getWorkflowDescriptor().getTimeStepTimeZone());
			// Seasons that yield no data are not put in the map, so charts using them keep the
			// normal arrays.
			if (arraysMap.isEmpty()) {
				continue;
			}
			arraysPerOverrullingPeriod.put(seasonComplexType, arraysMap);
		}
		return arraysPerOverrullingPeriod;
	}


	/**
	 * The grid plot movie builder takes its settings as an AviComplexType, while the report's avi,
	 * animatedGif and spatialPlotSnapshots elements are AnimationComplexType. The height is text
	 * there and must be a whole number; the first configured class breaks are used (a class breaks
	 * reference by id is not resolved, the builder then derives breaks from the data).
	 */
	private static AviComplexType toAviComplexType(AnimationComplexType animation) throws ValidationException {
		AviComplexType res = new AviComplexType();
		res.setId(animation.getId());
		res.setGeoMap(animation.getGeoMap());
		res.setContourLinesColor(animation.getContourLinesColor());
		res.setGridPlotComplexTypeChoice(animation.getGridPlotComplexTypeChoice());
		// Width and frame duration are copied only when set, so the builder keeps its own defaults
		// otherwise.
		if (animation.hasWidth()) res.setWidth(animation.getWidth());
		if (animation.getHeight() != null) {
			try {
				// Surrounding spaces are ignored, so " 300 " gives 300, while "300px" raises a
				// ValidationException.
				res.setHeight(Integer.parseInt(animation.getHeight().trim()));
			} catch (NumberFormatException e) {
				throw new ValidationException("Value " + animation.getHeight() + " specified for height is not a integer");
			}
		}
		if (animation.hasMovieFrameDurationMillis()) res.setMovieFrameDurationMillis(animation.getMovieFrameDurationMillis());
		ClassBreaksChoice[] classBreaksChoices = animation.getClassBreaksChoice();
		if (classBreaksChoices != null) {
			// Only the first choice that carries class breaks is used.
			for (ClassBreaksChoice classBreaksChoice : classBreaksChoices) {
				if (classBreaksChoice.getClassBreaks() == null) continue;
				res.setClassBreaks(classBreaksChoice.getClassBreaks());
				break;
			}
		}
		return res;
	}

}
