/*
 * Generates the reports described in a reports configuration file as a workflow plugin. run()
 * first reads the configuration and fills the format maps held in the fields, sets the default
 * locale and time zone, and builds the time series views and the table, summary and chart builders
 * that every report shares. It then takes each report, and each copy of it (one copy per location
 * when singleLocation is on), builds a ReportSettings, and fills it with chart, animation,
 * snapshot and shape file names and with table, summary and status contents. Last, it expands the
 * report template against that ReportSettings. Output goes to a local directory or into an
 * in-memory zip stored in the data store. The public generate*Tables helpers read the maps and
 * views that run() sets, so they only work after run() has reached its report loop.
 */
package nl.ixvodex.fews.system.plugin.report;

import com.keypoint.PngEncoder;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.Format;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.castor.AnimationComplexType;
import nl.ixvodex.fews.castor.ChartAxisFormatComplexType;
import nl.ixvodex.fews.castor.ChartAxisRatingCurveComplexType;
import nl.ixvodex.fews.castor.ChartFormatComplexType;
import nl.ixvodex.fews.castor.ChartReportChartComplexType;
import nl.ixvodex.fews.castor.ChartTimeSeriesComplexType;
import nl.ixvodex.fews.castor.EnsembleTableTimeSeriesComplexType;
import nl.ixvodex.fews.castor.FloodScenarioFormatComplexType;
import nl.ixvodex.fews.castor.GenerateImage;
import nl.ixvodex.fews.castor.LocationIconComplexType;
import nl.ixvodex.fews.castor.LocationIconsComplexType;
import nl.ixvodex.fews.castor.RatingCurveChartComplexType;
import nl.ixvodex.fews.castor.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.ReportComplexType;
import nl.ixvodex.fews.castor.ReportDateFormatComplexType;
import nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableComplexType;
import nl.ixvodex.fews.castor.ReportEnsembleThresholdsTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportFlagCountsTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportFlagSourceCountsTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportForecastPerformanceTableComplexType;
import nl.ixvodex.fews.castor.ReportForecastStatisticsTableComplexType;
import nl.ixvodex.fews.castor.ReportHtmlTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportHwLwTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportMaximumStatusTableComplexType;
import nl.ixvodex.fews.castor.ReportMergedPrecipitationTableComplexType;
import nl.ixvodex.fews.castor.ReportModifierSummariesTableComplexType;
import nl.ixvodex.fews.castor.ReportModifierSummariesTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportQueryListFormatComplexType;
import nl.ixvodex.fews.castor.ReportQueryListInstanceComplexType;
import nl.ixvodex.fews.castor.ReportRatingCurveTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportRatingCurveTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportSummaryFormatComplexType;
import nl.ixvodex.fews.castor.ReportSummaryInstanceComplexType;
import nl.ixvodex.fews.castor.ReportTableFormatComplexType;
import nl.ixvodex.fews.castor.ReportTableInstanceComplexType;
import nl.ixvodex.fews.castor.ReportThresholdsCrossingsTableComplexType;
import nl.ixvodex.fews.castor.ReportValueComplexType;
import nl.ixvodex.fews.castor.ReportsComplexType;
import nl.ixvodex.fews.castor.ReportsDeclarationsComplexType;
import nl.ixvodex.fews.castor.ReportsDeclarationsComplexTypeChoice;
import nl.ixvodex.fews.castor.RowPerEventTimeHtmlTableComplexType;
import nl.ixvodex.fews.castor.RowPerEventTimeHtmlTableInstanceComplexType;
import nl.ixvodex.fews.castor.RowPerLocationCsvTableComplexType;
import nl.ixvodex.fews.castor.RowPerLocationHtmlTableComplexType;
import nl.ixvodex.fews.castor.SeasonConditionComplexType;
import nl.ixvodex.fews.castor.SpatialPlotSnapshotComplexType;
import nl.ixvodex.fews.castor.SpatialPlotSnapshotsComplexType;
import nl.ixvodex.fews.castor.StatusShapeFileComplexType;
import nl.ixvodex.fews.castor.SystemStatusTableComplexType;
import nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.castor.types.UnitSystemEnumStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.common.config.GlobalProperties;
import nl.ixvodex.fews.gui.plugin.grid.XmlGridPlotAviBuilder;
import nl.ixvodex.fews.gui.plugin.timeseries.LookupTableChartPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.XmlChartBuilder;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.region.AxisTicksConverter;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TextAttributeFunction;
import nl.ixvodex.fews.system.data.config.region.TimeSteps;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurveTransformation;
import nl.ixvodex.fews.system.data.config.region.deprecated.DeprecatedRatingCurves;
import nl.ixvodex.fews.system.data.config.shapes.MapLayerResources;
import nl.ixvodex.fews.system.data.config.system.SystemConfigType;
import nl.ixvodex.fews.system.data.runs.Ensemble;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.system.plugin.DeprecatedAbstractWorkflowPlugin;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.report.flagcounts.ReportFlagCountsTable;
import nl.ixvodex.fews.system.plugin.report.flagcounts.ReportFlagSourceCountsTable;
import nl.ixvodex.fews.system.plugin.report.formats.ReportFormats;
import nl.ixvodex.fews.system.plugin.report.formats.ReportTableFormats;
import nl.ixvodex.fews.system.plugin.report.performance.ReportForecastPerformanceTable;
import nl.ixvodex.fews.system.plugin.report.performance.ReportForecastStatisticsTable;
import nl.ixvodex.fews.system.plugin.report.reportEnsembles.ReportEnsembleThresholdsTable;
import nl.ixvodex.fews.util.FewsCalendar;
import nl.ixvodex.fews.util.GeoMapRectangle;
import nl.ixvodex.fews.util.VariableCastorUtils;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Season;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.ZipUtils;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.ShapeFileType;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.data.Range;

/**
 * Workflow plugin whose single entry point is run(); the fields below are filled during run() and
 * then read by the table helpers further down, so an instance carries configuration state from one
 * step of a run to the next.
 */
public class ReportController extends DeprecatedAbstractWorkflowPlugin {
	private static final Logger log = LogManager.getLogger();
	/**
	 * External program that turns an HTML report into PDF; the file comes from a global property
	 * and is null when that property is not set, which run() checks before it creates a converter.
	 */
	private static final File HTML_TO_PDF_CONVERSION_PROGRAM = GlobalProperties.getFile("REPORT_HTML2PDF_PROGRAM");
	/**
	 * External program that turns an HTML report into an image; null when its global property is
	 * absent, and run() then creates no image converter.
	 */
	private static final File HTML_TO_IMG_CONVERSION_PROGRAM = GlobalProperties.getFile("REPORT_HTML2IMG_PROGRAM");

	/**
	 * Set in run() from the declarations (GMT when none is configured) before any date format is
	 * built, because getDateFormats and getDefaultDateFormat read it.
	 */
	private TimeZone defaultTimeZone = null;
	/**
	 * Set in run() from the declarations, or to the JVM default locale; it must be set before
	 * getDateFormats runs, since that method reads it.
	 */
	private Locale defaultLocale = null;
	/**
	 * Main view used to read report input series; run() creates it with thresholds visible and
	 * with the configured unit system, and the threshold crossing counts helper reads it too.
	 */
	private TimeSeriesView timeSeriesView = null;
	/**
	 * Second view, for rating curves only: main ensemble, local datum, current and selected runs,
	 * view period always overruled and missing rating curves hidden.
	 */
	private TimeSeriesView ratingCurveTimeSeriesView = null;
	/**
	 * Chart formats by id, filled by ReportFormats.configureReportFormats and looked up for each
	 * chart; a missing id makes run() throw.
	 */
	private final Map<String, ChartFormatComplexType> chartFormats = new HashMap<String, ChartFormatComplexType>();
	/**
	 * Raw map holding table formats of several unrelated types under their ids; each caller checks
	 * the value's type with instanceof before casting, and instances whose format has another type
	 * are skipped.
	 */
	private final Map tableFormats = new HashMap();
	private final Map<String, ReportRatingCurveTableFormatComplexType> ratingCurveTableFormats = new HashMap<String, ReportRatingCurveTableFormatComplexType>();
	private final Map<String, RowPerLocationHtmlTableComplexType> rowPerLocationHtmlTableFormats = new HashMap<String, RowPerLocationHtmlTableComplexType>();
	private final Map<String, RowPerLocationCsvTableComplexType> rowPerLocationCsvTableFormats = new HashMap<String, RowPerLocationCsvTableComplexType>();
	private final Map<String, RowPerEventTimeHtmlTableComplexType> rowPerEventTimeHtmlTableFormats = new HashMap<String, RowPerEventTimeHtmlTableComplexType>();
	private final Map<String, ReportSummaryFormatComplexType> summaryFormats = new HashMap<String, ReportSummaryFormatComplexType>();
	private final Map<String, ReportQueryListFormatComplexType> statusFormats = new HashMap<String, ReportQueryListFormatComplexType>();
	private final Map<String, FloodScenarioFormatComplexType> floodScenarioFormats = new HashMap<String, FloodScenarioFormatComplexType>();
	/**
	 * Date formats by id, filled in declaration order by getDateFormats; also passed to each
	 * ReportOutputFileExpression and ReportSettings so expressions and templates can refer to them
	 * by id.
	 */
	private final Map<String, FastDateFormat> dateFormats = new LinkedHashMap<String, FastDateFormat>();
	private final Map<String, Format> numberFormats = new HashMap<String, Format>();
	/**
	 * Values of defineGlobal elements by id, shared by all reports through each ReportSettings; a
	 * duplicate id keeps the later value.
	 */
	private final Map<String, String> globals = new HashMap<String, String>();
	private final Map<String, ReportThresholdsCrossingsTableComplexType> thresholdTableFormats = new HashMap<String, ReportThresholdsCrossingsTableComplexType>();
	private final Map<String, ReportEnsembleThresholdsTableComplexType> ensembleThresholdTableFormats = new HashMap<String, ReportEnsembleThresholdsTableComplexType>();
	private final Map<String, ReportMaximumStatusTableComplexType> maximumStatusTableFormats = new HashMap<String, ReportMaximumStatusTableComplexType>();
	private final Map<String, ReportMergedPrecipitationTableComplexType> mergedPrecipitationTableFormats = new HashMap<String, ReportMergedPrecipitationTableComplexType>();
	private final Map<String, SystemStatusTableComplexType> systemStatusTableFormats = new HashMap<String, SystemStatusTableComplexType>();

	/**
	 * Root directory of location icons, set as a side effect of getSummaryLocationIcons; it stays
	 * null when that method is not called, when no location icons file is active or when that file
	 * has no root dir.
	 */
	private File locationIconsDir = null;

	/**
	 * Prefix passed to saveChart for regular and display charts; rating curve charts use the next
	 * prefix so their names do not clash with regular charts.
	 */
	private static final String CHART_PREFIX = "chart";
	private static final String RATING_CURVE_CHART_PREFIX = "ratingCurve";
	/**
	 * AVI files are named from this prefix, the report index and the animation index, for example
	 * avi0_1.avi for the second animation of the first report.
	 */
	private static final String AVI_PREFIX = "avi";
	private static final String ANIMATED_GIF_PREFIX = "gif";
	private static final String SPATIAL_PLOT_SNAPSHOT_PREFIX = "spatial_plot";
	/**
	 * Status shape files are named from this prefix followed directly by the report and shape
	 * indexes, for example shape12 for report 1, shape file 2.
	 */
	private static final String SHP_PREFIX = "shape";

	@Override
	public void run(
		DataStore dataStore, TaskRunDescriptor taskRunDescriptor, ModuleInstanceDescriptor moduleInstanceDescriptor, Ensemble ensemble, ConfigFile configFile) throws Exception {

		// Rejects module instances that belong to a group before any initialisation, so a grouped
		// instance never produces partial output.
		if (moduleInstanceDescriptor.getGroup() != ModuleInstanceGroup.NONE)
			throw new WorkflowPluginException(
				"Module instance for report controller can not belong to module instance group " + moduleInstanceDescriptor);
		// Must run before the getters used below (getConfigFile, getRegionConfig,
		// getTaskRunDescriptor), since they return what init stores.
		super.init(dataStore, taskRunDescriptor, moduleInstanceDescriptor, ensemble, configFile);

		TimeSeriesDisplayOptions timeSeriesDisplayOptions =
			TimeSeriesDisplayOptions.getInstance(dataStore, taskRunDescriptor.getRunTime().getRegionConfig());

		try {
			// Unmarshals the plugin configuration into the reports tree; every report and every
			// declaration used below comes from this object.
			ReportsComplexType reports = (ReportsComplexType)getConfigFile().unmarshal(ReportsComplexType.class, taskRunDescriptor);
			ReportsDeclarationsComplexType declarations = reports.getDeclarations();

			ReportTableFormats reportTableFormats = new ReportTableFormats(declarations);
			ReportFormats reportFormats = new ReportFormats(declarations);

			// USER means series are shown in display units; the flag is applied to every view
			// created here and passed to the chart and animation builders.
			final boolean displayUnitsUsed = declarations.getUnits() == UnitSystemEnumStringType.USER;
			timeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
			timeSeriesView.setThresholdsVisible(true);
			timeSeriesView.setDisplayUnitsUsed(displayUnitsUsed);

			// Rating curve reads use only the main ensemble member, whatever ensemble the task
			// runs for.
			ratingCurveTimeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, Ensemble.ONLY_MAIN);
			ratingCurveTimeSeriesView.setThresholdsVisible(true);
			ratingCurveTimeSeriesView.setDisplayUnitsUsed(displayUnitsUsed);
			ratingCurveTimeSeriesView.setLocalDatum(true);
			ratingCurveTimeSeriesView.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
			ratingCurveTimeSeriesView.setOverruleViewPeriodAlways(true);
			ratingCurveTimeSeriesView.setExtendIrregularTimeStepPeriod(true);
			ratingCurveTimeSeriesView.setMissingRatingCurveVisible(false);

			String reportControllerId = taskRunDescriptor.getId();
			String masterControllerId = taskRunDescriptor.getMasterControllerId();

			// Locale and time zone are fixed here before processGlobalDefinitions and
			// getDateFormats run, because the date formats are built from these two fields.
			if (declarations.getLocale() == null)
				defaultLocale = Locale.getDefault();
			else
				defaultLocale = CastorUtils.createLocale(declarations.getLocale());

			if (declarations.getTimeZone() == null)
				defaultTimeZone = TimeZoneUtils.GMT;
			else
				defaultTimeZone = CastorUtils.createTimeZoneFromCastor(declarations.getTimeZone(), configFile);

			processGlobalDefinitions(declarations, globals);
			getDateFormats(declarations, dateFormats);

			// Sorts the declared table formats into the type-specific maps held in the fields;
			// later lookups by format id depend on this having run.
			reportTableFormats.configureTableFormats(
				tableFormats,
				rowPerLocationCsvTableFormats,
				rowPerLocationHtmlTableFormats,
				rowPerEventTimeHtmlTableFormats,
				ratingCurveTableFormats,
				mergedPrecipitationTableFormats,
				maximumStatusTableFormats,
				ensembleThresholdTableFormats,
				thresholdTableFormats,
				systemStatusTableFormats
			);
			// Fills the status, summary, chart, flood scenario and number format maps; number
			// formats depend on the locale set above.
			reportFormats.configureReportFormats(
				reportControllerId,
				statusFormats,
				summaryFormats,
				chartFormats,
				floodScenarioFormats,
				numberFormats,
				defaultLocale
			);

			// Stays an empty map when no summary format is declared, so the location icons file is
			// only read when summaries may need it.
			Map<String, String> summaryLocationIcons = new LinkedHashMap<String, String>();
			RegionConfig regionConfig = getRegionConfig();
			if (declarations.getSummaryFormatCount() > 0)
				summaryLocationIcons = getSummaryLocationIcons(regionConfig.getLocationSets());

			final ReportsDeclarationsComplexTypeChoice reportsDeclarationsComplexTypeChoice =
				declarations.getReportsDeclarationsComplexTypeChoice();
			// A missing choice element means false for both flags, so output then goes into a zip
			// stored in the data store and is not marked temporary.
			final boolean sendToLocalFileSystem =
				reportsDeclarationsComplexTypeChoice != null &&
					reportsDeclarationsComplexTypeChoice.getSendToLocalFileSystem();

			final boolean temporary = reportsDeclarationsComplexTypeChoice != null && reportsDeclarationsComplexTypeChoice.getTemporary();

			ActiveConfigFiles activeConfigFiles = getTaskRunDescriptor().getRunTime().getActiveConfigFiles();
			final ConfigFileSelection activeReportImageFiles = activeConfigFiles.getActiveReportImageFiles();
			final ConfigFileSelection activeIconFiles = activeConfigFiles.getActiveIconFiles();

			// Single chart builder shared by all reports; per chart it either builds a bean
			// directly or makes a copy holding the bean when axes must share one scale.
			XmlChartBuilder builder =
				new XmlChartBuilder(timeSeriesDisplayOptions, activeReportImageFiles, regionConfig, dataStore.getConfig().getIconFiles(),
					defaultLocale, new FewsCalendar(defaultTimeZone, defaultLocale), displayUnitsUsed);

			Font rateFont = SwingUtils.getFont(timeSeriesDisplayOptions.getThresholdLabelFontSize());
			// Panel that draws rating curve charts; the two strings are passed as the labels of
			// its local and global datum, with the default font and a font sized like threshold
			// labels.
			LookupTableChartPanel ratingCurveChartPanel = new LookupTableChartPanel(regionConfig, timeSeriesDisplayOptions, "LocalDatum",
				"GlobalDatum", SwingUtils.getDefaultFont(), rateFont);

			// The table, HTML table, summary and status builders below are created once and reused
			// for every report and copy; only their per-call arguments change.
			ReportTable reportTable = new ReportTable(regionConfig.getValueAttributeMaps(),
				regionConfig.getThresholdGroups(), regionConfig.getThresholdWarningLevels(),
				activeReportImageFiles, activeIconFiles,  timeSeriesView,
				defaultLocale, defaultTimeZone);

			ReportHtmlTable reportHtmlTable = new ReportHtmlTable(regionConfig.getValueAttributeMaps(),
				regionConfig.getThresholdGroups(), regionConfig.getThresholdWarningLevels(), timeSeriesView,
				defaultLocale, defaultTimeZone);
			ReportHtmlTable reportHwLwHtmlTable = new ReportHwLwHtmlTable(regionConfig.getValueAttributeMaps(),
					regionConfig.getThresholdGroups(), regionConfig.getThresholdWarningLevels(), timeSeriesView,
					defaultLocale, defaultTimeZone);

			ReportEnsembleThresholdsTable reportEnsembleThresholdsTable =
					new ReportEnsembleThresholdsTable(regionConfig.getValueAttributeMaps(),
						regionConfig.getThresholdGroups(), regionConfig.getThresholdWarningLevels(),
							defaultLocale, timeSeriesDisplayOptions);

			ReportMaximumStatusTable reportMaximumStatusTable = new ReportMaximumStatusTable(regionConfig.getValueAttributeMaps(),
				regionConfig.getThresholdGroups(), regionConfig.getThresholdWarningLevels(), timeSeriesView,
				defaultLocale, defaultTimeZone);
			ReportMergedPrecipitationTable reportMergedPrecipitationTable =
					new ReportMergedPrecipitationTable(timeSeriesView, defaultLocale);

			ReportSummary reportSummary = new ReportSummary(
				taskRunDescriptor, regionConfig.getValueAttributeMaps(), regionConfig.getThresholdGroups(),
				regionConfig.getThresholdWarningLevels(), timeSeriesView, defaultLocale, activeReportImageFiles);

			ReportStatus reportStatus = new ReportStatus(dataStore, defaultLocale);

			// Variables declared for all reports, read once with the main view; each report starts
			// from a copy of this map.
			LinkedHashMap<String, TimeSeriesArrays> inputVariableArrays = new LinkedHashMap<String, TimeSeriesArrays>();
			VariableCastorUtils.getVariableTimeSeries(
					declarations.getInputVariable(), regionConfig, timeSeriesView, getConfigFile(),
					inputVariableArrays, getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());

			// Groups the input variables by the season that overrules their view period, for
			// charts and tables whose format names a season.
			Map<SeasonConditionComplexType, VariableComplexType[]> inputVariableMapPerOverrulingPeriod =
					ReportTimeSeriesUtils.createInputVariableMapPerOverrulingPeriod(
							reports, declarations.getInputVariable(), chartFormats, tableFormats, rowPerLocationHtmlTableFormats);

			// A separate view is used because readTimeSeriesPerOverrulingPeriod changes its view
			// period per season, which must not affect the main view.
			TimeSeriesView overrulingPeriodTimeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
			Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> overrulingPeriodsArrays = readTimeSeriesPerOverrulingPeriod(
					overrulingPeriodTimeSeriesView, inputVariableMapPerOverrulingPeriod, displayUnitsUsed);

			// When PDF output is requested but the program property is missing, only an error is
			// logged and pdfConvertor stays null, so reports are still written without PDFs.
			final boolean generatePdf = declarations.getGeneratePdf();
			HtmlReportConvertor pdfConvertor = null;
			if (generatePdf)
				if (HTML_TO_PDF_CONVERSION_PROGRAM == null)
					log.error("generatePdf is enabled in the report configuration file but variable REPORT_HTML2PDF_PROGRAM is not defined in %s",
						GlobalProperties.getConfigFile());
				else
					pdfConvertor = new HtmlReportConvertor(HTML_TO_PDF_CONVERSION_PROGRAM.getAbsolutePath());

			// Image output works like PDF output: without the program property an error is logged
			// and htmlToImgConvertor stays null.
			final GenerateImage generateImage = declarations.getGenerateImage();
			HtmlReportConvertor htmlToImgConvertor = null;
			if (generateImage != null)
				if (HTML_TO_IMG_CONVERSION_PROGRAM == null)
					log.error("generateImage is configured in the report configuration file but variable REPORT_HTML2IMAGE_PROGRAM is not defined in %s",
						GlobalProperties.getConfigFile());
				else
					htmlToImgConvertor = new HtmlReportConvertor(HTML_TO_IMG_CONVERSION_PROGRAM.getAbsolutePath());

			// When any deprecated rating curves are configured, chart axes use them instead of
			// rating curves read from the data store.
			DeprecatedRatingCurves deprecatedRatingCurves = regionConfig.getDeprecatedRatingCurves();
			// Shared across all reports and copies so that missing axis format warnings appear at
			// most once per chart id in a run.
			final Map<String, Boolean> warnedChartId = new HashMap<String, Boolean>();
			for (int ii = 0; ii < reports.getReportCount(); ii++) {
				ReportComplexType report = reports.getReport(ii);

				// Checks whether this report writes one output per crossing date; the result later
				// decides between createTablesPerTime and a single template output.
				boolean createTablePerCrossingDate = ReportUtils.validateWriteTablePerCrossingDateConfig(
						report, rowPerLocationHtmlTableFormats, sendToLocalFileSystem);

				// A fresh copy for each report keeps the report's own input variables out of the
				// global map and out of later reports.
				LinkedHashMap<String, TimeSeriesArrays> reportInputArrays =
						new LinkedHashMap<String, TimeSeriesArrays>(inputVariableArrays);
				VariableCastorUtils.getVariableTimeSeries(report.getInputVariable(), regionConfig, timeSeriesView,
						getConfigFile(), reportInputArrays,
						getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());

				Locations reportLocations = ReportLocationUtils.getLocations(report, regionConfig);

				// by default a single report copy for all report locations
				Locations[] allReportLocations = new Locations[]{reportLocations};

				boolean singleLocationValid = false;
				boolean generateReportCopyId = false;

				// With singleLocation on, the report is written once per location; if no per-copy
				// location sets come back, the single copy with all locations is kept and
				// singleLocationValid stays false.
				if (report.hasSingleLocation() && report.getSingleLocation()) {
					if (!ReportForSingleLocationUtils.reportConfigurationValidForSingleLocation(report))
						log.warn("Report nr. %d:  the option singleLocation=true is presently supported (tested) only for charts and/or htmlTables", ii);

					Locations[] allLocationsSingleLocation = ReportLocationUtils.getLocationsPerReportCopy(reportLocations, reportInputArrays);
					if (allLocationsSingleLocation.length > 0) {
						allReportLocations = allLocationsSingleLocation;
						singleLocationValid = true;
						// Copy ids are added to file names unless omitLocationIdInOutputFileName
						// is set to true.
						generateReportCopyId = !(report.hasOmitLocationIdInOutputFileName() && report.getOmitLocationIdInOutputFileName());
					}
				} else if (!report.hasSingleLocation() && report.hasOmitLocationIdInOutputFileName() && report.getOmitLocationIdInOutputFileName()) {
					log.warn("Report nr. %d: the option omitLocationIdInOutputFileName should be configured only if singleLocation is configured too", ii);
				}

				final String outputSubDir = report.getOutputSubDir();
				final String outputFileNameExpression = report.getOutputFileName();
				// Resolves date and variable placeholders in the output file name once per report,
				// at time0 of the task.
				ReportOutputFileExpression reportOutputFileExpression = new ReportOutputFileExpression(dateFormats, defaultTimeZone, defaultLocale);
				final String outputFileName;
				final String[] defineLocalContents;

				outputFileName = reportOutputFileExpression.determineOutputFileNameExpression(
						reportInputArrays, outputFileNameExpression, taskRunDescriptor.getTime0());

				defineLocalContents = new String[report.getDefineLocalCount()];
				for (int jj = 0; jj < defineLocalContents.length; ++jj)
					defineLocalContents[jj] = report.getDefineLocal(jj).getContent();

				TextAttributeFunction<Location> outputSubDirFunction = null;
				TextAttributeFunction<Location> outputFileNameFunction = null;
				TextAttributeFunction<Location>[] defineLocalFunctions = null;

				// In singleLocation mode the sub directory, file name and defineLocal contents may
				// contain location attributes, so they are compiled into text functions evaluated
				// for each copy's location.
				if (singleLocationValid) {
					ConfigFile pluginConfigFile = getConfigFile();
					outputSubDirFunction = new TextAttributeFunction<Location>(
						regionConfig, taskRunDescriptor, outputSubDir, pluginConfigFile,
						"outputSubDir in report", "");

					outputFileNameFunction = new TextAttributeFunction<Location>(
						regionConfig, taskRunDescriptor, outputFileName, pluginConfigFile,
						"outputFileName in report", "");

					defineLocalFunctions = new TextAttributeFunction[defineLocalContents.length];
					for (int jj = 0; jj < defineLocalFunctions.length; ++jj) {
						defineLocalFunctions[jj] = new TextAttributeFunction<Location>(
							regionConfig, taskRunDescriptor, defineLocalContents[jj], pluginConfigFile,
							"defineLocal with id %1$s in report", report.getDefineLocal(jj).getId());
					}
				}

				// One pass per report copy; outside singleLocation mode there is a single pass,
				// with the locations from getLocations.
				for (int jj = 0; jj < allReportLocations.length; jj++) { // start of loop over allReportLocations !

					Locations locationsPerReport = allReportLocations[jj];
					String reportCopyId = null;
					String outputSubDirString;
					String outputFileNameString;
					String[] defineLocalStrings = new String[defineLocalContents.length];
					String[] defineLocalExpressionStrings;

					// In singleLocation mode each copy's texts are evaluated for the first
					// location of that copy at time0.
					if (singleLocationValid) {
						reportCopyId = generateReportCopyId? getReportCopyId(locationsPerReport) : null;

						Location location = locationsPerReport.get(0);
						outputSubDirString = outputSubDirFunction.getText(location,  taskRunDescriptor.getTime0());
						outputFileNameString = outputFileNameFunction.getText(location, taskRunDescriptor.getTime0());

						for (int k = 0; k < defineLocalStrings.length; ++k) {
							String text = defineLocalFunctions[k].getText(location, taskRunDescriptor.getTime0());
							// A defineLocal expression that yields null for this location becomes
							// an empty string so templates still get a value; the debug message
							// names the expression and the location.
							if (text == null) {
								if (log.isDebugEnabled())
									log.debug("Configuration Error: expression '%s' in defineLocal with id %s in report configuration evaluates to empty string for location %s",
											defineLocalContents[k], report.getDefineLocal(k).getId(), location.toString());
								text = "";
							}
							defineLocalStrings[k] = text;
						}
					} else {
						// Without singleLocation the raw values are used, and defineLocal contents
						// are copied as they are into the per-copy array.
						outputSubDirString = outputSubDir;
						outputFileNameString = outputFileName;
						defineLocalExpressionStrings = defineLocalContents;
						System.arraycopy(defineLocalExpressionStrings, 0, defineLocalStrings, 0, defineLocalStrings.length);
					}

					// A new expression evaluator per copy, used for the report directory and later
					// for snapshot file names.
					reportOutputFileExpression = new ReportOutputFileExpression(dateFormats, defaultTimeZone, defaultLocale);
					final String reportDir = getOutputDirectory(
						declarations, sendToLocalFileSystem, reportOutputFileExpression, reportInputArrays, getTaskRunDescriptor().getTime0());

					final File outputDir;
					// An empty or missing sub directory puts the files straight into the report
					// directory.
					if (outputSubDirString == null || outputSubDirString.isEmpty()) {
						outputDir = new File(reportDir);
					} else {
						outputDir = new File(reportDir, outputSubDirString);
					}

					// ReportSettings gathers everything the template can refer to for this copy:
					// arrays, locals, globals, formats and the names and contents of generated
					// items.
					ReportSettings reportSettings = new ReportSettings(
							taskRunDescriptor, getRegionConfig(), dataStore, moduleInstanceDescriptor, ensemble,
							displayUnitsUsed, outputDir, getTaskRunDescriptor().getTime0(), dateFormats, numberFormats, globals);

					// Report-level season variables are read for each copy, so they follow any
					// change the loop makes to the overruling period view.
					Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> reportInputOverrulingPeriodArrays =
							readTimeSeriesPerOverrulingPeriod(overrulingPeriodTimeSeriesView,
									ReportTimeSeriesUtils.createReportInputVariableMapPerOverrulingPeriod(
											report, chartFormats, tableFormats, rowPerLocationHtmlTableFormats), displayUnitsUsed);

					Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> filteredOverrulingPeriodsArrays;
					// Null locations mean no filtering: all report arrays and the global season
					// arrays are used as they are; otherwise both are reduced to this copy's
					// locations.
					if (locationsPerReport == null) {
						filteredOverrulingPeriodsArrays = overrulingPeriodsArrays;
						reportSettings.putArrays(reportInputArrays);
					} else {
						reportSettings.putArrays(ReportTimeSeriesUtils.filterTimeSeriesArrays(reportInputArrays, locationsPerReport));
						filteredOverrulingPeriodsArrays =
								ReportTimeSeriesUtils.filterTimeSeriesArraysPerOverrullingPeriod(
										overrulingPeriodsArrays, locationsPerReport);
					}

					reportSettings.putArraysPerOverrulingPeriod(filteredOverrulingPeriodsArrays);
					// In-memory buffer for the zip; items are only written into it when output is
					// not sent to the local file system.
					ChunkedByteArrayOutputStream output = new ChunkedByteArrayOutputStream();

					try (ZipOutputStream zipOutputStream = new ZipOutputStream(output)) {

						// The output directory is created when needed; scrubFolder deletes the
						// files it already holds before anything new is written.
						if (sendToLocalFileSystem) {
							//noinspection ResultOfMethodCallIgnored
							outputDir.mkdirs();
							if (report.getScrubFolder())
								FileUtils.delete(outputDir.getAbsoluteFile().listFiles());
						}

						final String outputLineSeparator = CastorUtils.getLineSeparator(report.getOutputLineSeparator());
						Locations thresholdLocations = ReportLocationUtils.getThresholdLocations(report, regionConfig);

						// Locals are indexed by position, matching the defineLocalStrings built
						// above for this copy.
						for (int i = 0; i < report.getDefineLocalCount(); i++) {
							reportSettings.putLocal(report.getDefineLocal(i).getId(), defineLocalStrings[i]);
						}

						// Path prefix used for entries in the zip, in the form reportDir/subDir
						// when a sub directory is set.
						String reportOutputDir = (outputSubDirString == null || outputSubDirString.isEmpty()) ?
							reportDir : reportDir + "/" + outputSubDirString;

						// Each file resource is copied next to the report or added to the zip; its
						// file name is stored for the template, and for a readable non-bitmap file
						// its text is stored too so the template can include it inline.
						for (int i = 0; i < report.getFileResourceCount(); i++) {
							ReportValueComplexType fileResource = report.getFileResource(i);
							String imageFileName = fileResource.getContent();
							if (sendToLocalFileSystem) {
								imageFileName = ReportUtils.copyResource(activeReportImageFiles, imageFileName, outputDir);
							} else {
								imageFileName = getResourceBytes(
									activeReportImageFiles, imageFileName, reportOutputDir, zipOutputStream);
							}

							if (imageFileName != null) {
								reportSettings.putResourceFilename(fileResource.getId(), imageFileName);
								File imageFile = new File(reportDir, imageFileName);
								if (imageFile.exists() && imageFile.canRead() && !ReportUtils.isBitMap(imageFile)) {
									String fileContents = FileUtils.readText(imageFile);
									reportSettings.putResourceFileContents(fileResource.getId(), fileContents);
								}
							}
						}

						// With sameAxesScale the builders are kept so all charts can share one Y
						// range before saving; otherwise each chart is saved as soon as it is
						// built.
						XmlChartBuilder[] xmlChartBuilders = null;
						if (report.getChartCount() > 0 && report.hasSameAxesScale())
							xmlChartBuilders = new XmlChartBuilder[report.getChartCount()];

						for (int i = 0; i < report.getChartCount(); i++) {
							ChartReportChartComplexType chart = report.getChart(i);
							String formatRefId = chart.getFormatId();
							ChartFormatComplexType formatElement = chartFormats.get(formatRefId);

							// A chart that names an unknown format stops the whole run with an
							// exception.
							if (formatElement == null)
								throw new WorkflowPluginException("Nonexistent chart format with id " + formatRefId);

							// The right axis format is null unless both the right axis elements
							// and the right axis itself are present.
							ChartAxisFormatComplexType rightAxisFormat =
									formatElement.getChartRightAxisElements() == null ||
											formatElement.getChartRightAxisElements().getRightAxis() == null ?
											null : formatElement.getChartRightAxisElements().getRightAxis();

							// An axis counts as missing a format only when it is configured but
							// has no format; an absent axis is not warned about.
							final boolean bottomMissing =
									formatElement.getBottomAxis() != null &&
											formatElement.getBottomAxis().getChartTimeAxisFormatComplexTypeChoice() != null &&
											formatElement.getBottomAxis().getChartTimeAxisFormatComplexTypeChoice().
											getChartTimeAxisFormatComplexTypeChoiceSequence() != null &&
											formatElement.getBottomAxis().getChartTimeAxisFormatComplexTypeChoice().
											getChartTimeAxisFormatComplexTypeChoiceSequence().getFormat() == null;
							final boolean rightMissing =
									rightAxisFormat != null && rightAxisFormat.getFormat() == null;
							final boolean leftMissing =
									formatElement.getLeftAxis() != null &&
											formatElement.getLeftAxis().getFormat() == null;

							if (bottomMissing || rightMissing || leftMissing) {
								final String chartId = chart.getId();
								// The map ensures one block of warnings per chart id, even when
								// the chart appears in several reports or copies.
								if (warnedChartId.get(chartId) == null) {
									warnedChartId.put(chartId, true); // report only first missing
									if (bottomMissing)
										log.warn("Bottom axis configured but missing date format in Chart: %s, %s.",
												chartId, chart.getTitle());
									if (rightMissing)
										log.warn("Right axis configured but missing number format in Chart: %s, %s.",
												chartId, chart.getTitle());
									if (leftMissing)
										log.warn("Left axis configured but missing number format in Chart: %s, %s",
												chartId, chart.getTitle());
								}
							}

							ChartAxisFormatComplexType leftAxis = chart.getLeftAxis();
							ChartAxisFormatComplexType rightAxis = chart.getChartRightAxisElements() != null &&
									chart.getChartRightAxisElements().getRightAxis() != null ?
									chart.getChartRightAxisElements().getRightAxis() : null;
							DeprecatedRatingCurveTransformation ratingCurveTransformation = null;
							RatingCurve ratingCurve = null;
							// Rating curve axes come from the chart instance, not from its format;
							// at most one side may have one.
							if (leftAxis != null || rightAxis != null) {
								final ChartAxisRatingCurveComplexType left = leftAxis == null ?
										null : leftAxis.getRatingCurve();
								final ChartAxisRatingCurveComplexType right = rightAxis == null ?
										null : rightAxis.getRatingCurve();

								// Having a rating curve on both sides is a configuration error
								// that stops the run.
								if (left != null && right != null)
									throw new WorkflowPluginException(
											"Can not configure a chart to have rating curve definitions in both the left axis and the rigth axis ! " +
													chart.getId());

								final ChartAxisRatingCurveComplexType ratingCurveAxis = right != null ? right : left;

								// Deprecated rating curves take precedence whenever any are
								// configured; otherwise the curve is read through the rating curve
								// view at time0.
								if (ratingCurveAxis != null) {
									if (deprecatedRatingCurves.size() > 0)
										ratingCurveTransformation = getDeprecatedRatingCurve(deprecatedRatingCurves, ratingCurveAxis);
									else
										ratingCurve = ReportTimeSeriesUtils.getRatingCurveAxisTicksConverter(
												chart.getId(), ratingCurveAxis, regionConfig, ratingCurveTimeSeriesView, taskRunDescriptor.getTime0());
								}
							}

							final ChartTimeSeriesComplexType[] chartTimeSeries = chart.getTimeSeries();
							// When this selects any series, the chart's arrays start from the
							// report arrays for its ids and each selected series is read again
							// with its own forecast count, the result overwriting the report data
							// under the same keys.
							final ChartTimeSeriesComplexType[] overruledSeries = ReportChartUtils.getChartReportInstanceVariableIds(chartTimeSeries, true);
							final Map<String, TimeSeriesArrays> chartArrays;
							if (overruledSeries.length > 0) {
								chartArrays = reportSettings.getTimeSeriesArrays(ReportChartUtils.getChartReportInstanceVariableIds(
									ReportChartUtils.getChartReportInstanceVariableIds(chartTimeSeries, false)));
								TimeSeriesView chartTimeSeriesView = dataStore.createTimeSeriesView(
									taskRunDescriptor, moduleInstanceDescriptor, ensemble);
								chartTimeSeriesView.setThresholdsVisible(true);
								chartTimeSeriesView.setDisplayUnitsUsed(displayUnitsUsed);

								// One fresh view serves all selected series; its forecast search
								// count is reset for each series before reading.
								for (ChartTimeSeriesComplexType chartTimeSery : overruledSeries) {
									chartTimeSeriesView.setForecastSearchCountPerSearchPeriod(
											chartTimeSery.getNumberOfRecentForecasts());
									VariableComplexType[] instanceInputVariables = ReportTimeSeriesUtils.getReportInstanceInputVariables(
											declarations.getInputVariable(), report.getInputVariable(),
												new String[]{chartTimeSery.getContent()});
									HashMap<String, TimeSeriesArrays> inputVariableTimeSeries =  new HashMap<String, TimeSeriesArrays>();
									// Reading is limited to the copy's locations when there are
									// any, so a singleLocation copy does not pull in other
									// locations.
									if (locationsPerReport != null) {
										VariableCastorUtils.getVariableTimeSeries(locationsPerReport,
												instanceInputVariables, regionConfig, chartTimeSeriesView, getConfigFile(),
												inputVariableTimeSeries,
												getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());
									} else {
										VariableCastorUtils.getVariableTimeSeries(instanceInputVariables,
												regionConfig, chartTimeSeriesView, getConfigFile(),
												inputVariableTimeSeries,
												getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());
									}
									chartArrays.putAll(inputVariableTimeSeries);
								}

							} else {
								// Without such series the chart uses all of this copy's input
								// arrays.
								chartArrays = reportSettings.getSeriesInputArrays();
							}

							SeasonConditionComplexType season = null;
							if (formatElement.getChartFormatComplexTypeChoice2() != null)
								season = formatElement.getChartFormatComplexTypeChoice2().getSeason();

							Map<String, TimeSeriesArrays> currentArrays = chartArrays;
							// A seasonal chart switches to the season's filtered arrays and adds
							// this report's season arrays; putAll writes into the map held by
							// filteredOverrulingPeriodsArrays, so later charts with the same
							// season see the added series.
							if (season != null && filteredOverrulingPeriodsArrays.containsKey(season)) {
								currentArrays = filteredOverrulingPeriodsArrays.get(season);
								Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> tmp =
										 reportInputOverrulingPeriodArrays;
								Map<String, TimeSeriesArrays> seasonArrays = tmp.get(season);
								if (seasonArrays != null && !seasonArrays.isEmpty())
									currentArrays.putAll(seasonArrays);
							}

							// The season is stored so the template and later items know the active
							// season; it is reset to null for charts without one.
							reportSettings.setReportSeason(season);

							ReportTimeSeriesUtils.validateChartTimeSeries(currentArrays, chart, locationsPerReport);

							// Daily charts, those whose format has the season choice, trim with
							// one day (86400000 ms); others trim with 15 minutes (900000 ms).
							if (formatElement.getTrimViewPeriodToLastNonMissingAfterTime0()) {
								final boolean isDailyChart = formatElement.getChartFormatComplexTypeChoice2() != null;
								final long period = isDailyChart ?
										86400000L : 900000L;
								ReportTimeSeriesUtils.trimToLastNonMissingAfterTime(
									reportSettings.getTime0(), period, currentArrays);
							}

							final TimeSeriesChartBean chartBean;
							// The copying builder holds its bean for the shared range pass below;
							// nothing is saved yet.
							if (xmlChartBuilders != null) {
								xmlChartBuilders[i] = builder.createCopyWithChartBean(chart, formatElement, currentArrays,
										reportSettings.getTime0(), true, displayUnitsUsed, declarations.getInputVariable(),
										report.getInputVariable(), thresholdLocations, chart.getWidth(),
										chart.getHeight(), (AxisTicksConverter) ratingCurveTransformation, ratingCurve,
										false, configFile);
							} else {
								chartBean = builder.createChartBeanFromCastor(chart, formatElement, currentArrays,
										reportSettings.getTime0(), true, declarations.getInputVariable(),
										report.getInputVariable(), thresholdLocations, chart.getWidth(),
										chart.getHeight(), (AxisTicksConverter) ratingCurveTransformation, ratingCurve,
										false, configFile);
								// The chart is saved now; report index, chart index and copy index
								// go into the file name, with CHART_PREFIX.
								ReportChartUtils.saveChart(ii, i, jj, reportCopyId, reportSettings, chartBean, chart.getId(),
										chart.getWidth(), chart.getHeight(), chart.getFileName(), chart.getFileFormat(),
										CHART_PREFIX, sendToLocalFileSystem, outputDir, reportOutputDir, zipOutputStream);
							}
						}

						if (xmlChartBuilders != null) {
							// Computes one Y range over all kept charts, then sets it as the
							// minimum range of each bean and rebuilds it before saving, so all
							// charts show at least that span.
							Range range = ReportChartUtils.getChartsCommonYAxisRange(xmlChartBuilders);
							int chartCount = report.getChartCount();
							for (int i = 0; i < chartCount; i++) {
								TimeSeriesChartBean chartBean = xmlChartBuilders[i].getChartBean();
								chartBean.setMinimumRange(range);
								chartBean.rebuild();

								ReportChartUtils.saveChart(ii, i, jj, reportCopyId, reportSettings, chartBean, report.getChart(i).getId(),
										report.getChart(i).getWidth(), report.getChart(i).getHeight(),
										report.getChart(i).getFileName(), report.getChart(i).getFileFormat(),
										CHART_PREFIX, sendToLocalFileSystem, outputDir, reportOutputDir, zipOutputStream);

							}
						}

						// Display charts come from configured display groups and are saved with
						// indexes that continue after the regular charts.
						int displayChartCount = report.getDisplayChartCount();
						if (displayChartCount > 0) {
							DisplayGroups displayGroups = DisplayGroups.getInstance(
								dataStore, getRegionConfig(), timeSeriesView.getSystemTime(), false);

							// if sameAxesScale is true, we need a list of all charts first
							ReportDisplayChart[] reportDisplayCharts = new ReportDisplayChart[displayChartCount];
							// All display charts are built before any is saved, because
							// sameAxesScale needs the range of every chart first.
							for (int i = 0; i < displayChartCount; i++) {
								final DisplayGroups.PlotNode plotNode =
										displayGroups.getDisplay(report.getDisplayChart(i).getDisplayId());
								reportDisplayCharts[i] = new ReportDisplayChart(
									report.getDisplayChart(i), plotNode, dataStore, regionConfig, reportSettings,
									timeSeriesView);
							}

							if (report.hasSameAxesScale()) {
								Range range = ReportChartUtils.getChartsCommonYAxisRange(reportDisplayCharts);
								for (int i = 0; i < displayChartCount; i++)
									reportDisplayCharts[i].getChartBean().setMinimumRange(range);
							}

							for (int i = 0; i < displayChartCount; i++) {
								reportDisplayCharts[i].getChartBean().rebuild();

								// The index offset keeps names distinct from regular charts; with
								// three regular charts the first display chart uses index 3.
								ReportChartUtils.saveChart(ii, i + report.getChartCount(), jj, reportCopyId, reportSettings,
									reportDisplayCharts[i].getChartBean(), report.getDisplayChart(i).getId(),
									report.getDisplayChart(i).getWidth(), report.getDisplayChart(i).getHeight(),
									report.getDisplayChart(i).getFileName(), report.getDisplayChart(i).getFileFormat(),
									CHART_PREFIX, sendToLocalFileSystem, outputDir, reportOutputDir, zipOutputStream);
							}
						}

						for (int i = 0; i < report.getRatingCurveChartCount(); i++) {
							RatingCurveChartComplexType ratingCurveChart = report.getRatingCurveChart(i);

							// The location is either the one configured for the chart or, in
							// singleLocation mode, taken from the copy's locations.
							Location ratingCurveLocation = ReportLocationUtils.getRatingCurveLocation(
									ratingCurveChart.getId(), ratingCurveChart.getLocationId(), locationsPerReport, regionConfig, singleLocationValid);
							FewsTimeSeriesHeaders headers = ratingCurveTimeSeriesView.createReadRatingCurvesHeaders(
									LocationUtils.asList((UnmodifiableList) ratingCurveLocation));
							TimeSeriesArrays arrays = ratingCurveTimeSeriesView.read(headers);
							// Only the first returned rating curve series is drawn; when none is
							// found the chart is skipped without a message.
							if (!arrays.isEmpty()) {
								ratingCurveChartPanel.setDateFormat(reportSettings.getDefaultDateFormat());
								TimeSeriesArrays series = new TimeSeriesArrays(arrays.get(0));
								TimeSeriesChartBean ratingCurveBean =
										ratingCurveChartPanel.createChart(series, regionConfig, reportSettings.getTime0());
								ReportChartUtils.saveChart(ii, i, jj, reportCopyId, reportSettings, ratingCurveBean, ratingCurveChart.getId(),
									ratingCurveChart.getWidth(), ratingCurveChart.getHeight(), ratingCurveChart.getFileName(),
									ratingCurveChart.getFileFormat(), RATING_CURVE_CHART_PREFIX, sendToLocalFileSystem,
									outputDir, reportOutputDir, zipOutputStream);
							}
						}

						for (int i = 0; i < report.getAviCount(); i++) {
							AnimationComplexType aviCastor = report.getAvi(i);

							// Animation timestamps use a fixed pattern and US locale, but the
							// report's default time zone.
							FastDateFormat dateFormat = FastDateFormat.getInstance(
								"yyyy-MM-dd HH:mm", defaultTimeZone, Locale.US, null);

							MapLayerResources mapLayerResources = dataStore.getConfig().getMapLayerResources();

							GeoMapRectangle mapExtent = ReportTimeSeriesUtils.getMapExtentToShowAllNonMissingTimeSeries(
								aviCastor, regionConfig, getConfigFile(), timeSeriesView);

							XmlGridPlotAviBuilder aviBuilder = new XmlGridPlotAviBuilder(
									super.getTaskRunDescriptor(), moduleInstanceDescriptor, ensemble,
									reportSettings.getTime0(), displayUnitsUsed, aviCastor, dataStore,
									dateFormat, getConfigFile(), mapLayerResources, activeIconFiles,
									timeSeriesDisplayOptions, mapExtent, null, null,
									taskRunDescriptor.getRunTime().getRegionConfig());

							String aviFileName = AVI_PREFIX + ii + "_" + i + ".avi";
							// Failures while encoding are logged and not rethrown, so the file
							// name is still stored for the template and the remaining items still
							// run.
							if (sendToLocalFileSystem) {
								File aviFile = new File(outputDir, aviFileName);
								try {
									aviBuilder.createAvi(aviFile);
								} catch (IOException ioException) {
									log.error("Can not create %s %s", aviFile, ioException);
								}
							} else {
								// For zip output the animation is written to a temporary file,
								// copied into the zip under the report path and then deleted.
								String outputPrefix = ReportGenerationUtils.getFssGroupFssID(taskRunDescriptor, dataStore);
								File file = File.createTempFile(outputPrefix, ".avi");
								try {
									aviBuilder.createAvi(file);
								} catch (IOException e) {
									log.error("Can not create %s %s", file, e);
								}
								ZipUtils.copy(file, reportOutputDir + "/" + aviFileName,
									zipOutputStream, new byte[1024]);
								file.delete();
							}

							reportSettings.putAviFilename(aviCastor.getId(), aviFileName);
							// Releases the builder's resources after each animation.
							aviBuilder.dispose();
						}

						// The following utilities write their own animations, snapshots and XML
						// files and store their names or contents in reportSettings.
						ReportGenerationUtils.generateSsdAvis(dataStore, taskRunDescriptor, defaultTimeZone, declarations, sendToLocalFileSystem,
								ii, report, outputDir, reportSettings, zipOutputStream, reportOutputDir, configFile);

						ReportGenerationUtils.generateSsdAnimatedGifs(dataStore, taskRunDescriptor, defaultTimeZone, declarations, sendToLocalFileSystem,
								ii, report, outputDir, reportSettings, zipOutputStream, reportOutputDir, configFile);

						ReportGenerationUtils.generateSsdSnapshotsPngs(dataStore, taskRunDescriptor, defaultTimeZone, declarations, sendToLocalFileSystem,
								ii, report, outputDir, reportSettings, zipOutputStream, reportOutputDir, configFile);

						ReportGenerationUtils.generateSsdSnapshotsSvgs(dataStore, taskRunDescriptor, defaultTimeZone, declarations, sendToLocalFileSystem,
								ii, report, outputDir, reportSettings, zipOutputStream, reportOutputDir, configFile);

						ReportGenerationUtils.generateFloodScenarioXml(
								regionConfig.getLocations(), regionConfig.getAttributeDefs(), dataStore, taskRunDescriptor, defaultTimeZone,
								sendToLocalFileSystem, report, outputDir, reportSettings, zipOutputStream, reportOutputDir,
								reportInputArrays, outputLineSeparator);

						ReportGenerationUtils.generateHyFSModelReportXml(
								regionConfig.getLocations(), dataStore, taskRunDescriptor, defaultTimeZone,
								sendToLocalFileSystem, report, outputDir, reportSettings, zipOutputStream, reportOutputDir,
								reportInputArrays, outputLineSeparator);

						ReportGenerationUtils.generateForecastThresholdCrossingXml(
								dataStore, timeSeriesView.getSystemTime(), regionConfig.getAttributeDefs(),
								regionConfig.getTimeSteps(), taskRunDescriptor, defaultTimeZone, sendToLocalFileSystem,
								report, outputDir, reportSettings, zipOutputStream, reportOutputDir,
								reportInputArrays, outputLineSeparator, configFile);

						// Threshold label tables are built from the report input arrays and stored
						// in reportSettings for the template.
						ReportGenerationUtils.generateThresholdLabelTable(report, regionConfig, reportInputArrays, reportSettings, taskRunDescriptor);

						for (int i = 0; i < report.getAnimatedGifCount(); i++) {
							AnimationComplexType gifCastor = report.getAnimatedGif(i);

							FastDateFormat dateFormat = FastDateFormat.getInstance(
								"yyyy-MM-dd HH:mm", defaultTimeZone, Locale.US, null);

							MapLayerResources mapLayerResources = dataStore.getConfig().getMapLayerResources();

							GeoMapRectangle mapExtent = ReportTimeSeriesUtils.getMapExtentToShowAllNonMissingTimeSeries(
								gifCastor, regionConfig, getConfigFile(), timeSeriesView);

							XmlGridPlotAviBuilder aviBuilder = new XmlGridPlotAviBuilder(
									super.getTaskRunDescriptor(), moduleInstanceDescriptor, ensemble, reportSettings.getTime0(),
									displayUnitsUsed, gifCastor,
									dataStore, dateFormat, getConfigFile(), mapLayerResources, activeIconFiles,
									timeSeriesDisplayOptions, mapExtent, null,
									null, taskRunDescriptor.getRunTime().getRegionConfig());

							// GIF names follow the AVI scheme, for example gif1_0.gif for the
							// first GIF of the second report.
							String gifFileName = ANIMATED_GIF_PREFIX + ii + "_" + i + ".gif";
							if (sendToLocalFileSystem) {
								File gifFile = new File(outputDir, gifFileName);
								try {
									aviBuilder.createAnimatedGif(gifFile);
								} catch (IOException ioException) {
									log.error("Can not create %s %s", gifFile, ioException);
								}
							} else {
								String outputPrefix = ReportGenerationUtils.getFssGroupFssID(taskRunDescriptor,dataStore);
								File file = File.createTempFile(outputPrefix, ".gif");
								try {
									aviBuilder.createAnimatedGif(file);
								} catch (IOException e) {
									log.error("Can not create %s %s", file, e);
								}
								ZipUtils.copy(file, reportOutputDir + "/" + gifFileName,
									zipOutputStream, new byte[1024]);
								file.delete();
							}
							reportSettings.putGifFilename(gifCastor.getId(), gifFileName);
							aviBuilder.dispose();
						}

						// One builder per snapshots element renders every snapshot in it; the
						// builder is disposed after its last snapshot.
						for (int i = 0; i < report.getSpatialPlotSnapshotsCount(); i++) {
							SpatialPlotSnapshotsComplexType spatialPlotSnapshotsCastor =
								report.getSpatialPlotSnapshots(i);
							FastDateFormat dateFormat = FastDateFormat.getInstance(
								"yyyy-MM-dd HH:mm", defaultTimeZone, Locale.US, null);

							MapLayerResources mapLayerResources = dataStore.getConfig().getMapLayerResources();

							GeoMapRectangle mapExtent = ReportTimeSeriesUtils.getMapExtentToShowAllNonMissingTimeSeries(
									spatialPlotSnapshotsCastor, regionConfig, getConfigFile(), timeSeriesView);
							XmlGridPlotAviBuilder spatialPlotSnapshotBuilder =
								new XmlGridPlotAviBuilder(
									super.getTaskRunDescriptor(), moduleInstanceDescriptor, ensemble,
									reportSettings.getTime0(), displayUnitsUsed, spatialPlotSnapshotsCastor, dataStore,
									dateFormat, getConfigFile(), mapLayerResources, activeIconFiles,
									timeSeriesDisplayOptions, mapExtent, null,
									null, taskRunDescriptor.getRunTime().getRegionConfig());

							for (int j = 0; j < spatialPlotSnapshotsCastor.getSpatialPlotSnapshotsComplexTypeItemCount(); j++) {
								SpatialPlotSnapshotComplexType snapshotCastor =
									spatialPlotSnapshotsCastor.getSpatialPlotSnapshotsComplexTypeItem(j).getSnapshot();
								// Without a relative time Long.MIN_VALUE is passed; otherwise the
								// time is time0 plus the configured offset.
								long time = snapshotCastor.getRelativeTime() == null ? Long.MIN_VALUE :
										taskRunDescriptor.getTime0() +
												CastorUtils.getRelativeTimeFromCastor(snapshotCastor.getRelativeTime(), configFile);
								// Name rules: no name gives spatial_plot_<ii>_<i>_<j>.png; a name
								// with TIMESTEP is expanded at the snapshot time; any other name
								// gets _<j> added, for example name map and j 2 give map_2.png.
								String spatialPlotFileName =
										spatialPlotSnapshotsCastor.getSpatialPlotSnapshotsComplexTypeItem(j).getSnapshot().getFileName() == null ?
										SPATIAL_PLOT_SNAPSHOT_PREFIX + "_" + ii + "_" + i + "_" + j + ".png" :
										spatialPlotSnapshotsCastor.getSpatialPlotSnapshotsComplexTypeItem(j).getSnapshot().getFileName().contains("TIMESTEP") ?
										reportOutputFileExpression.determineOutputFileNameExpression(null,
										spatialPlotSnapshotsCastor.getSpatialPlotSnapshotsComplexTypeItem(j).getSnapshot().getFileName(), time) + ".png" :
										spatialPlotSnapshotsCastor.getSpatialPlotSnapshotsComplexTypeItem(j).getSnapshot().getFileName() + "_" + j + ".png";
								BufferedImage image = spatialPlotSnapshotBuilder.createSnapshot(time,
									spatialPlotSnapshotsCastor.getSpatialPlotSnapshotsComplexTypeItem(j).getSnapshot());

								// The alpha channel is encoded only for TYPE_INT_ARGB images; the
								// last two arguments are the filter and the maximum compression
								// level 9.
								PngEncoder pngEncoder = new PngEncoder (image,(image.getType() == BufferedImage.TYPE_INT_ARGB) ?
										true : false, 0, 9);
								byte [] imageBytes = pngEncoder.pngEncode();

								if (sendToLocalFileSystem) {
									File file = new File(outputDir, spatialPlotFileName);
									try {
										FileUtils.writeBytes(file, imageBytes);
									} catch (IOException e) {
										log.error("Can not create %s %s", file, e);
									}
								} else {
									// Snapshot bytes go straight from memory into the zip with the
									// current time as entry time.
									ZipUtils.copy(new ByteArrayInputStream(imageBytes),
										reportOutputDir + "/" + spatialPlotFileName,
										System.currentTimeMillis(), zipOutputStream, new byte[1024]);
								}
								reportSettings.putSpatialPlotSnapshotFilename(
									snapshotCastor.getId(), spatialPlotFileName);
							}
							spatialPlotSnapshotBuilder.dispose();
						}

						// Only instances whose format is a ReportTableFormatComplexType are built
						// here; an unknown id gives null, which fails instanceof, so the instance
						// is skipped silently.
						for (int i = 0; i < report.getTableCount(); i++) {
							ReportTableInstanceComplexType tableInstance = report.getTable(i);
							String formatId = tableInstance.getFormatId();
							if (tableFormats.get(formatId) instanceof ReportTableFormatComplexType) {
								ReportTableFormatComplexType tableFormat = (ReportTableFormatComplexType)tableFormats.get(formatId);
								if (tableFormat == null)
									throw new WorkflowPluginException("Nonexistent table format with id " + formatId);

								String tableContents  = reportTable.createFromCastor(
										tableInstance, tableFormat, reportSettings, sendToLocalFileSystem,
											zipOutputStream, reportOutputDir, declarations.getInputVariable(),
											report.getInputVariable());
								// Besides the full table, its header and its body without header
								// are stored under the same id so templates can place them apart.
								if (tableContents != null) {
									reportSettings.putTableContents(tableInstance.getId(), tableContents);
									reportSettings.putTableHeaderContents(tableInstance.getId(), reportTable.getHeaderContent());
									reportSettings.putTableWithoutHeaderContents(tableInstance.getId(), reportTable.getTableWithoutHeaderContent());
								} else {
									log.warn("table could not be created with id %s", tableInstance.getId());
								}
							}
						}

						// HTML tables are built like plain tables but by the HTML builder, which
						// also takes the plugin configuration file.
						for (int i = 0; i < report.getHtmlTableCount(); i++) {
							ReportTableInstanceComplexType tableInstance = report.getHtmlTable(i);
							String formatId = tableInstance.getFormatId();
							if (tableFormats.get(formatId) instanceof ReportHtmlTableFormatComplexType) {
								ReportHtmlTableFormatComplexType tableFormat = (ReportHtmlTableFormatComplexType)tableFormats.get(formatId);
								if (tableFormat == null)
									throw new WorkflowPluginException("Nonexistent table format with id " + formatId);

								String tableContents = reportHtmlTable.createFromCastor(tableInstance, tableFormat, reportSettings,
										declarations.getInputVariable(), report.getInputVariable(), getConfigFile());
								if (tableContents != null) {
									reportSettings.putTableContents(tableInstance.getId(), tableContents);
									reportSettings.putTableHeaderContents(tableInstance.getId(), reportHtmlTable.getHeaderContent());
									reportSettings.putTableWithoutHeaderContents(tableInstance.getId(), reportHtmlTable.getTableWithoutHeaderContent());
								} else {
									log.warn("table could not be created with id %s", tableInstance.getId());
								}
							}
						}

						// High and low water tables reuse HTML table formats but are built by the
						// HwLw builder.
						for (int i = 0; i < report.getHwLwHtmlTableCount(); i++) {
							final ReportHwLwTableInstanceComplexType tableInstance = report.getHwLwHtmlTable(i);
							final String formatId = tableInstance.getFormatId();

							if (tableFormats.get(formatId) instanceof ReportHtmlTableFormatComplexType) {
								final ReportHtmlTableFormatComplexType tableFormat = (ReportHtmlTableFormatComplexType)tableFormats.get(formatId);
								if (tableFormat == null)
									throw new WorkflowPluginException("Nonexistent table format with id " + formatId);

								tableInstance.getHwLwTimeSeries();

								String tableContents = reportHwLwHtmlTable.createFromCastor(tableInstance, tableFormat, reportSettings,
										declarations.getInputVariable(), report.getInputVariable(), getConfigFile());
								if (tableContents != null) {
									reportSettings.putTableContents(tableInstance.getId(), tableContents);
									reportSettings.putTableHeaderContents(tableInstance.getId(), reportHwLwHtmlTable.getHeaderContent());
									reportSettings.putTableWithoutHeaderContents(tableInstance.getId(), reportHwLwHtmlTable.getTableWithoutHeaderContent());
								} else {
									log.warn("table could not be created with id %s", tableInstance.getId());
								}
							}
						}

						// The rating curve table, row per location and row per event time helpers
						// run only when the report has such items.
						if (report.getRatingCurveTableCount() > 0)
							generateRatingCurveTables(
								report, locationsPerReport, reportSettings, regionConfig, singleLocationValid);

						if (report.getRowPerLocationHtmlTableGroupCount() > 0)
							generateRowPerLocationHtmlTables(
									report, reportSettings, regionConfig.getTimeSteps());
						if (report.getRowPerLocationCsvTableGroupCount() > 0)
							generateRowPerLocationCsvTables(report, reportSettings);
						if (report.getRowPerEventTimeHtmlTableCount() > 0)
							generateRowPerEventTimeHtmlTables(report, reportSettings);

						// Thresholds crossings tables receive the whole format map, since the
						// builder takes what it needs from it itself.
						for (int i = 0; i < report.getThresholdsCrossingsTableCount(); i++) {
							ReportTableInstanceComplexType tableInstance = report.getThresholdsCrossingsTable(i);
							String formatId = tableInstance.getFormatId();
							if (tableFormats.get(formatId) instanceof ReportThresholdsCrossingsTableComplexType) {
								ReportThresholdsCrossingsTableComplexType tableFormat =
									(ReportThresholdsCrossingsTableComplexType)tableFormats.get(formatId);
								if (tableFormat == null)
									throw new WorkflowPluginException("Nonexistent table format with id " + formatId);
								String tableString =
									ReportThresholdsCrossingsTable.createThresholdsCrossingTable(
										regionConfig, timeSeriesView, tableInstance, tableFormats, reportSettings);

								if (tableString != null) {
									reportSettings.putTableContents(tableInstance.getId(), tableString);
								} else {
									log.warn("table could not be created with id %s", tableInstance.getId());
								}
							}
						}

						// Each of these helpers loops over its own table kind and stores results
						// in reportSettings under the instance id.
						generateThresholdCrossingCountsTables(report, reportSettings);
						generateFlagCountsTables(report, reportSettings);
						generateFlagSourceCountsTables(report, reportSettings);
						generateModifierSummariesTables(report, reportSettings, dataStore);
						generateForecastPerformanceTables(report, reportSettings);
						generateForecastStatisticsTables(report, reportSettings);

						for (int i = 0; i < report.getEnsembleThresholdsTableCount(); i++) {
							ReportEnsembleThresholdsTableInstanceComplexType ensembleThresholdsTableInstance =
									report.getEnsembleThresholdsTable(i);
							String formatId = ensembleThresholdsTableInstance.getFormatId();
							ReportEnsembleThresholdsTableComplexType tableFormat =
								ensembleThresholdTableFormats.get(formatId);
							// Unlike the other table kinds, a missing ensemble format only logs an
							// error and skips this table.
							if (tableFormat == null) {
								log.error("Table with id %s: formatId (%s) does not exist !",
									ensembleThresholdsTableInstance.getId(), formatId);
								continue;
							}
							int maximumNumberOfForecastsPerSearchPeriod = 0;
							Period searchPeriod = null;
							RelativePeriodComplexType castorSearchPeriod =
								tableFormat.getReportEnsembleThresholdsTableComplexTypeChoice().getSearchPeriod();
							// A search period takes precedence over a forecast count; a negative
							// count is clamped to 0 by Math.max, which means no count limit.
							if (castorSearchPeriod != null) {
								searchPeriod = CastorUtils.createPeriodFromCastor(
									reportSettings.getTime0(), castorSearchPeriod, "searchPeriod", configFile);
							}
							else {
								maximumNumberOfForecastsPerSearchPeriod = Math.max(0, tableFormat
									.getReportEnsembleThresholdsTableComplexTypeChoice().getNumberOfForecasts());
							}
							EnsembleTableTimeSeriesComplexType[] time_series =
								new EnsembleTableTimeSeriesComplexType[1];
							time_series[0] = ensembleThresholdsTableInstance.getTimeSeries();
							VariableComplexType[] instanceInputVariables =
									ReportTimeSeriesUtils.getReportInstanceInputVariables(declarations.getInputVariable(),
									report.getInputVariable(), ReportTimeSeriesUtils.getEnsembleReportInstanceVariableIds(time_series));
							// Reads only when the instance fits the variables and the copy's
							// locations; an invalid instance is skipped.
							if (reportEnsembleThresholdsTable.tableInstanceConfigurationValid(instanceInputVariables, locationsPerReport)) {
								Map<String, TimeSeriesArrays> instanceArrays = new HashMap<String, TimeSeriesArrays>();
								// With neither a search period nor a count, the arrays already
								// read for the report are reused under the instance's variable id.
								if (maximumNumberOfForecastsPerSearchPeriod <= 0 && searchPeriod == null) {
									final String instance_variable_id = ensembleThresholdsTableInstance.getTimeSeries().getContent();
									instanceArrays.put(instance_variable_id, reportSettings.getTimeSeriesArrays(instance_variable_id));
								} else {
									// Otherwise a fresh view is set up with the search period
									// and/or count and the instance variables are read again.
									TimeSeriesView ensembleTimeSeriesView = dataStore.createTimeSeriesView(taskRunDescriptor, moduleInstanceDescriptor, ensemble);
									ensembleTimeSeriesView.setThresholdsVisible(true);
									ensembleTimeSeriesView.setDisplayUnitsUsed(displayUnitsUsed);
									if (searchPeriod != null)
										ensembleTimeSeriesView.setForecastSearchPeriods(new Period[] { searchPeriod });
									if (maximumNumberOfForecastsPerSearchPeriod > 0)
										ensembleTimeSeriesView.setForecastSearchCountPerSearchPeriod(maximumNumberOfForecastsPerSearchPeriod);
									if (locationsPerReport != null) {
										VariableCastorUtils.getVariableTimeSeries(locationsPerReport,
												instanceInputVariables, regionConfig, ensembleTimeSeriesView, getConfigFile(),
												instanceArrays,
												getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());
									} else {
										VariableCastorUtils.getVariableTimeSeries(instanceInputVariables,
												regionConfig, ensembleTimeSeriesView, getConfigFile(),
												instanceArrays,
												getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone());
									}
								}
								// Uses the first declared date format or, without any, yyyy-MM-dd
								// HH:mm, both in the default zone and locale.
								FastDateFormat dateFormat = null;
								if (declarations.getDateFormatCount() > 0)
									dateFormat = ReportUtils.createDateFormat(
											declarations.getDateFormat(0), defaultTimeZone, defaultLocale);
								else
									dateFormat = FastDateFormat.getInstance(
											"yyyy-MM-dd HH:mm", defaultTimeZone, defaultLocale, null);
								// Replaces the format's calendar with a FewsCalendar for the same
								// zone and locale.
								dateFormat.setCalendar(new FewsCalendar(defaultTimeZone, defaultLocale));
								String tableString =
									reportEnsembleThresholdsTable.createTable(
										tableFormat, dateFormat, instanceArrays, regionConfig.getTimeSteps(),
										getTaskRunDescriptor().getRunTime().getWorkflowDescriptor().getTimeZone(),
										configFile);

								if (tableString != null) {
									reportSettings.putTableContents(ensembleThresholdsTableInstance.getId(),
										tableString);
								} else {
									log.warn("table could not be created with id %s", ensembleThresholdsTableInstance.getId());
								}
							}
						}

						for (int i = 0; i < report.getMaximumStatusTableCount(); i++) {
							final ReportTableInstanceComplexType tableInstance = report.getMaximumStatusTable(i);
							final String formatId = tableInstance.getFormatId();
							if (tableFormats.get(formatId) instanceof ReportMaximumStatusTableComplexType) {
								final ReportMaximumStatusTableComplexType tableFormat =
										(ReportMaximumStatusTableComplexType)tableFormats.get(formatId);
								if (tableFormat == null)
									throw new WorkflowPluginException("Nonexistent table format with id " + formatId);

								String tableString = reportMaximumStatusTable.createMaximumStatusTable(
										tableInstance, tableFormat, maximumStatusTableFormats, reportSettings);
								if (tableString != null) {
									reportSettings.putTableContents(tableInstance.getId(), tableString);
								} else {
									log.warn("table could not be created with id %s", tableInstance.getId());
								}
							}
						}

						for (int i = 0; i < report.getMergedPrecipitationTableCount(); i++) {
							// Merged precipitation tables need report-level input variables;
							// without any, an error is logged and the loop stops for all remaining
							// tables.
							if (report.getInputVariableCount() < 1) {
								log.error("mergedPrecipitationTable needs configuration of inputVariable's within report !");
								break;
							}
							ReportTableInstanceComplexType tableInstance =
								report.getMergedPrecipitationTable(i);
							String formatId = tableInstance.getFormatId();
							if (tableFormats.get(formatId) instanceof ReportMergedPrecipitationTableComplexType) {
								ReportMergedPrecipitationTableComplexType tableFormat =
									(ReportMergedPrecipitationTableComplexType)tableFormats.get(formatId);
								if (tableFormat == null)
									throw new WorkflowPluginException("Nonexistent table format with id " + formatId);

								// The location set is taken from the first report input variable;
								// a variable configured with a location id instead gives null and
								// is reported below.
								String locationSetId =
									report.getInputVariable(0).getTimeSeriesSet().getTimeSeriesSetComplexTypeChoice2().
									getLocationSetId();

								if (locationSetId == null) {
									log.error("mergedPrecipitationTable %s,  variableId %s: locationSetId should be configured and not locationId !",
										tableInstance.getId(), report.getInputVariable(0).getVariableId());
								} else {
									String tableString =
										reportMergedPrecipitationTable.createMergedPrecipitationTable(
										tableInstance, tableFormat, mergedPrecipitationTableFormats, reportSettings,
										regionConfig.getLocationSets(), locationSetId, sendToLocalFileSystem,
										zipOutputStream, reportOutputDir);
									if (tableString != null) {
										reportSettings.putTableContents(tableInstance.getId(), tableString);
									} else {
										log.warn("table could not be created with id %s", tableInstance.getId());
									}
								}
							}
						}

						for (int i = 0; i < report.getSummaryCount(); i++) {
							ReportSummaryInstanceComplexType summaryInstance = report.getSummary(i);
							String formatId = summaryInstance.getFormatId();
							ReportSummaryFormatComplexType summaryFormat = summaryFormats.get(formatId);
							// An unknown summary format stops the run.
							if (summaryFormat == null)
								throw new WorkflowPluginException("Nonexistent summary format with id " + formatId);

							// Summaries receive the icon map and icon directory loaded at start,
							// and may write their own files next to the report or into the zip.
							String summaryString = reportSummary.createFromCastor(
								summaryInstance, reportOutputDir, summaryFormat, reportSettings, sendToLocalFileSystem,
								zipOutputStream, summaryLocationIcons, locationIconsDir,
								taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveIconFiles(),
								getConfigFile(), timeSeriesDisplayOptions);

							if (summaryString != null)
							{
								reportSettings.putSummaryContents(summaryInstance.getId(), summaryString);
							} else {
								log.warn("summary could not be created with id %s", summaryInstance.getId());
							}
						}

						for (int i=0; i<report.getStatusCount(); i++) {
							ReportQueryListInstanceComplexType statusInstance = report.getStatus(i);
							String formatId = statusInstance.getFormatId();

							String statusString;
							// Passes either the id of the first declared date format or, without
							// any, this literal pattern string.
							String dateFormatId = "dd/MM/yyyy HH:mm";
							if (declarations.getDateFormatCount() > 0) {
								ReportDateFormatComplexType dateFormat =
									declarations.getDateFormat(0); // first dateFormat in the xml.
								dateFormatId = dateFormat.getId();
							}
							ReportQueryListFormatComplexType statusFormat = statusFormats.get(formatId);
							if (statusFormat == null)
								throw new WorkflowPluginException("Nonexistent status format with id " + formatId);


							// ClassNotFoundException is wrapped in an unchecked exception, which
							// the outer catch turns into a WorkflowPluginException.
							try {
								statusString = reportStatus.createFromCastor(statusInstance, statusFormat, reportSettings, dateFormatId);
							} catch (ClassNotFoundException e) {
								throw new RuntimeException(e);
							}
							if (statusString != null)
								reportSettings.putStatusContents(statusInstance.getId(), statusString);
							else {
								log.warn("status object could not be created with id %s", statusInstance.getId());
							}
						}

						for (int i = 0; i < report.getSystemStatusTableCount(); i++) {
							final SystemTableQueryInstanceComplexType tableInstance = report.getSystemStatusTable(i);
							final String formatId = tableInstance.getFormatId();
							if (tableFormats.get(formatId) instanceof SystemStatusTableComplexType) {
								final SystemStatusTableComplexType tableFormat = (SystemStatusTableComplexType)tableFormats.get(formatId);
								if (tableFormat == null)
									throw new WorkflowPluginException("Nonexistent table format with id " + formatId);

								// Column ids come from global properties; the left one falls back
								// to the master controller id unless that id is "none" in any
								// letter case.
								String leftColumnMcId = GlobalProperties.get("REPORTS_LEFTCOLMCID");
								String rightColumnMcId = GlobalProperties.get("REPORTS_RIGHTCOLMCID");
								if (leftColumnMcId == null && !masterControllerId.equalsIgnoreCase("none"))
									leftColumnMcId = masterControllerId;

								ReportSystemStatusTable reportSystemStatusTable = new ReportSystemStatusTable(
										dataStore, tableFormat, getDefaultDateFormat(declarations), leftColumnMcId, rightColumnMcId);
								String systemStatusString;
								try {
									systemStatusString = reportSystemStatusTable.createSystemStatusTables(tableInstance);
								} catch (WorkflowPluginException | SQLException e) {
									throw new RuntimeException(e);
								}
								if (systemStatusString != null) {
									reportSettings.putTableContents(tableInstance.getId(), systemStatusString);
								} else {
									log.warn("status object could not be created with id %s", tableInstance.getId());
								}
							}
						}

						// Each status shape file is a POINT shape file holding the chosen fields
						// for the report's locations.
						int statusShapeFileCount = report.getStatusShapeFileCount();
						String statusFileName;
						for (int i = 0; i < statusShapeFileCount; i++) {
							StatusShapeFileComplexType statusShapeFileCastorObject = report.getStatusShapeFile(i);

							boolean addLocationId = statusShapeFileCastorObject.getAddLocationId();
							boolean addDescription = statusShapeFileCastorObject.getAddDescription();
							boolean addMinValue = statusShapeFileCastorObject.getAddMinValue();
							boolean addMaxValue = statusShapeFileCastorObject.getAddMaxValue();
							String statusField = statusShapeFileCastorObject.getStatusField();
							String hyperlinkField = statusShapeFileCastorObject.getHyperLinkField();
							String statusShapeFileHyperLinkText = statusShapeFileCastorObject.getHyperLinkText();
							statusFileName = SHP_PREFIX + ii + i;

							if (sendToLocalFileSystem) {
								File file = new File(outputDir, statusFileName + ".shp");
								StatusShapeFile statusShapeFile = new StatusShapeFile(timeSeriesView, file.getAbsolutePath(), "POINT");
								statusShapeFile.constructFieldDetails(addLocationId, addDescription,
									addMinValue, addMaxValue, statusField, hyperlinkField);
								statusShapeFile.createStatusShapeFile(outputDir, statusFileName,
									ShapeFileType.POINT, statusField, reportSettings, statusShapeFileCastorObject, statusShapeFileHyperLinkText);
							} else {
								// For zip output a temporary base file name is used; the .shp,
								// .shx and .dbf written next to it are copied into the zip when
								// present, then all temporary files are deleted.
								final File file = File.createTempFile(statusFileName, "");
								StatusShapeFile statusShapeFile = new StatusShapeFile(timeSeriesView, file.getAbsolutePath() + ".shp", "POINT");
								statusShapeFile.constructFieldDetails(addLocationId, addDescription,
									addMinValue, addMaxValue, statusField, hyperlinkField);
								statusShapeFile.createStatusShapeFile(outputDir, statusFileName,
									ShapeFileType.POINT, statusField, reportSettings, statusShapeFileCastorObject, statusShapeFileHyperLinkText);
								File shpFile = new File(file.getAbsolutePath() + ".shp");
								if (shpFile.exists()) {
									ZipUtils.copy(shpFile, reportOutputDir + "/" + statusFileName + ".shp",
										zipOutputStream, new byte[1024]);
									shpFile.delete();
								}
								File shxFile = new File(file.getAbsolutePath() + ".shx");
								if (shxFile.exists()) {
									ZipUtils.copy(shxFile, reportOutputDir + "/" + statusFileName + ".shx",
										zipOutputStream, new byte[1024]);
									shxFile.delete();
								}
								File dbfFile = new File(file.getAbsolutePath() + ".dbf");
								if (dbfFile.exists()) {
									ZipUtils.copy(dbfFile, reportOutputDir + "/" + statusFileName + ".dbf",
										zipOutputStream, new byte[1024]);
									dbfFile.delete();
								}
								if (file.exists())
									file.delete();
							}
						}

						String templateName = report.getTemplate();
						ActiveConfigFiles runTimeConfigFiles = taskRunDescriptor.getRunTime().getActiveConfigFiles();
						// The template is looked up by name among active report template files; a
						// missing template stops the run.
						ConfigFile templateFile = runTimeConfigFiles.getActiveReportTemplateFiles().get(templateName);
						if (templateFile == null)
							throw new WorkflowPluginException("Report template file missing: " + templateName);

						reportSettings.setReportTemplateFile(templateFile);

						String templateData = templateFile.getText();

						// In singleLocation mode the copy id is worked into the file name so each
						// copy gets its own output.
						if (reportCopyId != null)
							outputFileNameString = ReportGenerationUtils.getReportCopyFilename(outputFileNameString, reportCopyId);

						// Per crossing date, createTablesPerTime writes one output per collected
						// time period, and only when contents were collected; PDFs are requested
						// only when a converter was created.
						if (createTablePerCrossingDate) {
							// writes one report per time period for which table contents were collected
							if (reportSettings.hasTableContentsPerTime()) {
								ReportGenerationUtils.createTablesPerTime(
									reportSettings, templateData, outputDir, outputFileNameString,
									outputLineSeparator, generatePdf && (HTML_TO_PDF_CONVERSION_PROGRAM != null) && (pdfConvertor != null), pdfConvertor);
							}
						} else {
							File file = new File(outputDir, outputFileNameString);
							// The template is expanded with $ as the placeholder marker, reading
							// every value stored in reportSettings above.
							Template template = new Template(templateData, file, outputLineSeparator, reportSettings, '$');

							if (sendToLocalFileSystem) {
								/* Parse the report and write output to file */
								template.parse();
								// The PDF and image are written next to the HTML with the
								// extension changed; the image format defaults to jpg.
								if (generatePdf && (HTML_TO_PDF_CONVERSION_PROGRAM != null)) {
									if (pdfConvertor != null)
										pdfConvertor.convert(
												file, FileUtils.getFileWithOtherExtension(file, "pdf"),
												declarations.getGeneratePdfCommandLineOptions());
								}

								if (generateImage != null && (HTML_TO_IMG_CONVERSION_PROGRAM != null)) {
									if (htmlToImgConvertor != null) {
										String format = generateImage.getFormat() != null ? generateImage.getFormat() : "jpg";
										String options = generateImage.getOptions();
										htmlToImgConvertor.convert(file,
											FileUtils.getFileWithOtherExtension(file, format), options);
									}
								}

							} else {
								/* Parse the report and write output to zip file */
								try (InputStream inputStream = template.parseToInputStream()) {
									// The expanded template is stored in the zip under reportDir,
									// adding the sub directory when one is set.
									ReportUtils.addStreamToZip(inputStream, (outputSubDirString == null || outputSubDirString.isEmpty()) ? reportDir + "/" + outputFileNameString : reportDir + "/" + outputSubDirString + "/" + outputFileNameString, zipOutputStream);

									// PDF and image generation only work for local output; for zip
									// output they are only warned about.
									if (generatePdf)
										log.warn("<generatePDF> option not supported when generating zip file, please put this option in the ReportExport configuration.");

									if (generateImage != null)
										log.warn("<generateImage> option not supported when generating zip file, please put this option in the ReportExport configuration.");
								}
							}

							// The zip is closed to finish it before its bytes are taken; the bytes
							// are then stored as a report of this task run.
							if (!sendToLocalFileSystem) {
								zipOutputStream.close();
								byte[] bytes = output.toByteArray();
								dataStore.getRuns().getReports().add(taskRunDescriptor, moduleInstanceDescriptor, temporary, bytes);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure anywhere in the run is wrapped so the workflow sees a
			// WorkflowPluginException with the same message.
			throw new WorkflowPluginException(e.getMessage(), e);
		}
	}

	/**
	 * Builds the report root directory path; both the root and sub directory may hold expressions
	 * that are evaluated against the input arrays.
	 */
	private static String getOutputDirectory(
		final ReportsDeclarationsComplexType declarations, final boolean sendToLocalFileSystem,
		final ReportOutputFileExpression reportOutputFileExpression,
		final Map<String, TimeSeriesArrays> inputVariableArrays, final long time0) {

		final String outputDirectory;

		// For local output the root directory is expanded without time0 and a non-empty sub
		// directory is expanded at time0 and joined with "/".
		if (sendToLocalFileSystem) {
			outputDirectory = declarations.getReportsRootSubDir() == null || declarations.getReportsRootSubDir().isEmpty()?
				reportOutputFileExpression.determineOutputFileNameExpression(
					inputVariableArrays, declarations.getReportsRootDir()) :
				reportOutputFileExpression.determineOutputFileNameExpression(
					inputVariableArrays, declarations.getReportsRootDir()) +
					"/" + reportOutputFileExpression.determineOutputFileNameExpression(
									inputVariableArrays, declarations.getReportsRootSubDir(), time0);
		} else {
			// For zip output only the sub directory is used, expanded at time0, or an empty string
			// when none is set.
			outputDirectory = declarations.getReportsRootSubDir() == null? "" :
				reportOutputFileExpression.determineOutputFileNameExpression(
					inputVariableArrays, declarations.getReportsRootSubDir(), time0);
		}

		if (log.isDebugEnabled())
			log.debug("Exporting reports to %s", outputDirectory);

		return outputDirectory;
	}

	/**
	 * Concatenates the ids of the copy's locations with no separator, so locations A and B give
	 * AB.
	 */
	private static String getReportCopyId(final Locations locations) {
		final StringBuilder id = new StringBuilder(1024);
		locations.forEach((Location location) -> {
			id.append(location.getId());
		});
		return id.toString();
	}

	/**
	 * Builds every threshold crossing counts table of the report with the main view and stores
	 * each result under its instance id, without a null check.
	 */
	public void generateThresholdCrossingCountsTables(
		ReportComplexType report, ReportSettings reportSettings) throws Exception {

		for (int i = 0; i < report.getThresholdCrossingCountsTableCount(); i++) {
			ReportTableInstanceComplexType tableInstance = report.getThresholdCrossingCountsTable(i);
			String tableString = ReportThresholdCrossingCountsTable.createThresholdCrossingCountsTable(
				getRegionConfig(), timeSeriesView, tableInstance, tableFormats, reportSettings);
			reportSettings.putTableContents(tableInstance.getId(), tableString);
		}
	}

	/**
	 * Builds each flag counts table from the raw format map and stores the result under its
	 * instance id.
	 */
	public void generateFlagCountsTables(ReportComplexType report, ReportSettings reportSettings) throws Exception {

		for (int i = 0; i < report.getFlagCountsTableCount(); i++) {
			ReportFlagCountsTableInstanceComplexType tableInstance = report.getFlagCountsTable(i);
			String tableString = ReportFlagCountsTable.createFlagCountsTable(tableInstance, tableFormats, reportSettings);
			reportSettings.putTableContents(tableInstance.getId(), tableString);
		}
	}

	/**
	 * Same as the flag counts tables, for flag source counts.
	 */
	public void generateFlagSourceCountsTables(ReportComplexType report, ReportSettings reportSettings) throws Exception {

		for (int i = 0; i < report.getFlagSourceCountsTableCount(); i++) {
			ReportFlagSourceCountsTableInstanceComplexType tableInstance = report.getFlagSourceCountsTable(i);
			String tableString = ReportFlagSourceCountsTable.createFlagSourceCountsTable(tableInstance, tableFormats, reportSettings);
			reportSettings.putTableContents(tableInstance.getId(), tableString);
		}
	}

	/**
	 * The last flag tells ReportLocationUtils whether the location may come from the copy's
	 * locations, as in singleLocation mode.
	 */
	public void generateRatingCurveTables(
		ReportComplexType report, Locations locations, ReportSettings reportSettings, RegionConfig regionConfig,
		boolean allLocationsSingleLocation) throws Exception, DataStoreException {

		for (int i = 0; i < report.getRatingCurveTableCount(); i++) {
			ReportRatingCurveTableInstanceComplexType tableInstance = report.getRatingCurveTable(i);

			Location ratingCurveLocation = ReportLocationUtils.getRatingCurveLocation(
					tableInstance.getId(), tableInstance.getLocationId(), locations, regionConfig, allLocationsSingleLocation);

			FewsTimeSeriesHeaders headers = ratingCurveTimeSeriesView.createReadRatingCurvesHeaders(
					LocationUtils.asList((UnmodifiableList) ratingCurveLocation));
			// Out parameter through which getRatingCurve reports why no curve was found.
			final String[] errors = new String[1];
			final RatingCurve ratingCurve =
					ReportTimeSeriesUtils.getRatingCurve(headers, ratingCurveLocation, ratingCurveTimeSeriesView, getTaskRunDescriptor().getTime0(), errors);
			String tableString;
			// A missing curve gives an empty table, so the template placeholder still resolves;
			// the reason is only logged at debug level.
			if (ratingCurve == null) {
				tableString = "";
				if (log.isDebugEnabled())
					log.debug(errors[0]);
			} else {
				tableString = ReportRatingCurveTable.createRatingCurveTable(
					headers.get(0), ratingCurve, tableInstance, ratingCurveTableFormats);
			}
			reportSettings.putTableContents(tableInstance.getId(), tableString);
		}
	}

	public void generateRowPerLocationHtmlTables(
		ReportComplexType report, ReportSettings reportSettings, TimeSteps regionTimeSteps) throws Exception {

		// A group holds either an inline table format or an instance that refers to a format by
		// id; the inline form uses the table's own id as the instance id.
		for (int i = 0; i < report.getRowPerLocationHtmlTableGroupCount(); i++) {
			final Object formatElement;
			
			formatElement = report.getRowPerLocationHtmlTableGroup(i).getRowPerLocationHtmlTable();
			
			RowPerLocationHtmlTableComplexType format = null;
			String tableInstanceId;
			TimeStepComplexType singleTableTimeStep = null;

			final RowPerLocationHtmlTableComplexType table =
					(RowPerLocationHtmlTableComplexType)formatElement;

			if (table == null) {
				String formatId =
					report.getRowPerLocationHtmlTableGroup(i).getRowPerLocationHtmlTableInstance().getFormatId();
				Object formatObject = rowPerLocationHtmlTableFormats.get(formatId);

				if (formatObject == null)
					throw new WorkflowPluginException("Nonexistent rowPerLocationHtmlTable format with id " + formatId);

				format = (RowPerLocationHtmlTableComplexType)formatObject;
				tableInstanceId = report.getRowPerLocationHtmlTableGroup(i).getRowPerLocationHtmlTableInstance().getId();
				// writeSingleTable, when enabled, splits the table into one table per time step,
				// stored per period.
				if (format.getWriteSingleTable() != null && format.getWriteSingleTable().getEnabled())
					singleTableTimeStep = format.getWriteSingleTable().getTimeStep();
			}
			else {
				format = table;
				tableInstanceId = format.getId();
			}

			// The format's season is set first, since the table builder reads the active season
			// from reportSettings.
			reportSettings.setReportSeason(format.getSeason());

			if (singleTableTimeStep == null) {
				reportSettings.putTableContents(tableInstanceId,
					ReportRowPerLocationTable.createTable(format, reportSettings, new int[1]));
			} else {
				final TimeStep timeStep = DataStoreCastorUtils.createTimeStepFromCastor(
						singleTableTimeStep, regionTimeSteps, defaultTimeZone, getConfigFile());

				// Only logs an error; steps shorter than one hour (3600000 ms) are still
				// processed.
				if (timeStep.getStepMillis() < 3600000L)
					log.error("If writeSingleTable is enabled, the configured timeStep should be one hour or larger");

				final Map<String, TimeSeriesArrays> seriesInputArrays = reportSettings.getSeriesInputArrays();
				final long[] allTimes = ReportTimeSeriesUtils.toAllTimesArray(seriesInputArrays);

				// A group with no series times produces no table at all.
				if (allTimes.length < 1)
					continue;

				// The first period starts at the step boundary at or before the first time and
				// ends one second before the next boundary; with an hourly step and a first time
				// of 10:30, the period is 10:00 to 10:59:59.
				long start = timeStep.isValidTime(allTimes[0]) ? allTimes[0] : timeStep.previousTime(allTimes[0]);
				long end = timeStep.nextTime(start) - 1000L;

				final long lastTime = allTimes[allTimes.length - 1];
				// Steps through periods until the start passes the last series time; periods that
				// yield no rows are not stored.
				while (start <= lastTime) {
					final Period period = new Period(start, end);
					reportSettings.setDataFilterPeriod(period);
					final int[] rowCount = {0};
					final String html = ReportRowPerLocationTable.createTable(
							format, reportSettings, rowCount);
					if (rowCount[0] > 0)
						reportSettings.putTableContentsPerTime(period, tableInstanceId, html);

					start = timeStep.nextTime(start);
					end = timeStep.nextTime(start) - 1000L;
				}
				// Clears the period filter so later tables see all data again.
				reportSettings.clearDataFilterPeriod();
			}
		}
	}

	/**
	 * Same inline-or-reference rule as the HTML groups, but without per-period splitting.
	 */
	public void generateRowPerLocationCsvTables(ReportComplexType report, ReportSettings reportSettings) throws Exception {
		for (int i = 0; i < report.getRowPerLocationCsvTableGroupCount(); i++) {
			final Object formatElement;
			
			formatElement = report.getRowPerLocationCsvTableGroup(i).getRowPerLocationCsvTable();
			
			RowPerLocationCsvTableComplexType format = null;
			String tableInstanceId;
			final RowPerLocationCsvTableComplexType table =
					(RowPerLocationCsvTableComplexType)formatElement;

			if (table == null) {
				String formatId =
					report.getRowPerLocationCsvTableGroup(i).getRowPerLocationCsvTableInstance().getFormatId();
				Object formatObject = rowPerLocationCsvTableFormats.get(formatId);
				if (formatObject == null)
					throw new WorkflowPluginException("Nonexistent rowPerLocationCsvTable format with id "
						+ formatId);
				
				format = (RowPerLocationCsvTableComplexType)formatObject;
				tableInstanceId =
					report.getRowPerLocationCsvTableGroup(i).getRowPerLocationCsvTableInstance().getId();
			}
			else
			{
				format = table;
				tableInstanceId = format.getId();
			}

			reportSettings.putTableContents(tableInstanceId,
				ReportRowPerLocationCsvTable.createTable(format, reportSettings));
		}
	}

	private void generateRowPerEventTimeHtmlTables(ReportComplexType report, ReportSettings reportSettings)
			throws Exception {
		for (int i = 0; i < report.getRowPerEventTimeHtmlTableCount(); i++) {
			RowPerEventTimeHtmlTableInstanceComplexType tableInstance = report.getRowPerEventTimeHtmlTable(i);
			String formatId = tableInstance.getFormatId();
			Object formatObject = rowPerEventTimeHtmlTableFormats.get(formatId);
			// A missing format stops the run, naming the format id.
			if (formatObject == null)
				throw new WorkflowPluginException("rowPerEventTimeHtmlTable format  id "
					+ tableInstance.getFormatId() + " does not exist !");

			String tableString =
				ReportRowPerEventTimeHtmlTable.createTable((RowPerEventTimeHtmlTableComplexType)formatObject,
					reportSettings);

			reportSettings.putTableContents(tableInstance.getId(), tableString);
		}

	}

	public void generateModifierSummariesTables(
		ReportComplexType report, ReportSettings reportSettings, DataStore dataStore) throws Exception {

		// The format must exist and be a modifier summaries format; either failure stops the run
		// with a message naming the id.
		for (ReportModifierSummariesTableComplexType tableInstance : report.getModifierSummariesTable()) {
			String formatId = tableInstance.getFormatId();
			Object format = tableFormats.get(formatId);
			if (format == null)
				throw new WorkflowPluginException("Invalid configuration: table format with id '" + formatId
					+ "' is not defined in reports configuration file.");
			else if (!(format instanceof ReportModifierSummariesTableFormatComplexType))
				throw new WorkflowPluginException("Invalid configuration: table format with id '" + formatId
					+ "' in reports configuration file should be of type "
					+ ReportModifierSummariesTableFormatComplexType.class.getSimpleName());

			String tableString = ReportModifierSummariesTable.createTable(tableInstance,
				(ReportModifierSummariesTableFormatComplexType)format,
				reportSettings, dataStore);

			String tableInstanceId = tableInstance.getId();
			// A null result is logged and nothing is stored for that id.
			if (tableString != null)
				reportSettings.putTableContents(tableInstanceId, tableString);
			else
				log.warn("modifierSummariesTable with id '%s' could not be created.", tableInstanceId);
		}
	}

	/**
	 * Builds each forecast performance table from the raw format map and the plugin configuration
	 * file.
	 */
	public void generateForecastPerformanceTables(ReportComplexType report, ReportSettings reportSettings)
		throws Exception {
		for (int i = 0; i < report.getForecastPerformanceTableCount(); i++) {
			ReportForecastPerformanceTableComplexType tableInstance = report.getForecastPerformanceTable(i);
			String tableString = ReportForecastPerformanceTable.createForecastPerformanceTable(
				tableInstance, tableFormats, reportSettings,
				getConfigFile());
			reportSettings.putTableContents(tableInstance.getId(), tableString);
		}
	}

	/**
	 * Same as the performance tables, for forecast statistics.
	 */
	public void generateForecastStatisticsTables(ReportComplexType report, ReportSettings reportSettings)
		throws Exception {
		for (int i = 0; i < report.getForecastStatisticsTableCount(); i++) {
			ReportForecastStatisticsTableComplexType tableInstance = report.getForecastStatisticsTable(i);

			String tableString = ReportForecastStatisticsTable.createForecastStatisticsTable(
				tableInstance, tableFormats, reportSettings, getConfigFile());
			reportSettings.putTableContents(tableInstance.getId(), tableString);
		}
	}

	/**
	 * Builds one date format per declaration using the default zone and locale fields, which must
	 * be set beforehand; a duplicate id replaces the earlier one.
	 */
	private void getDateFormats(ReportsDeclarationsComplexType declarations,
		Map<String, FastDateFormat> dateFormats) throws Exception {
		for (int i = 0; i < declarations.getDateFormatCount(); i++) {
			ReportDateFormatComplexType dateFormatType = declarations.getDateFormat(i);
			FastDateFormat dateFormat = ReportUtils.createDateFormat(dateFormatType, defaultTimeZone, defaultLocale);
			dateFormats.put(dateFormatType.getId(), dateFormat);
		}
	}

	/**
	 * Returns the first declared date format, or dd/MM/yyyy HH:mm in the default zone and locale
	 * when none is declared or its id is not in the map.
	 */
	private DateFormat getDefaultDateFormat(ReportsDeclarationsComplexType declarations) {
		if (declarations.getDateFormatCount() < 1)
			return FastDateFormat.getInstance("dd/MM/yyyy HH:mm", defaultTimeZone, defaultLocale, null);

		DateFormat dateFormat = dateFormats.get(declarations.getDateFormat(0).getId());
		return dateFormat != null ? dateFormat :
			FastDateFormat.getInstance("dd/MM/yyyy HH:mm", defaultTimeZone, defaultLocale, null);
	}

	/**
	 * Copies defineGlobal id and content pairs into the map; a later duplicate id overwrites the
	 * earlier value.
	 */
	private void processGlobalDefinitions(ReportsDeclarationsComplexType declarations, Map<String, String> globals) {
		for (int i = 0; i < declarations.getDefineGlobalCount(); i++) {
			ReportValueComplexType defineGlobal = declarations.getDefineGlobal(i);
			globals.put(defineGlobal.getId(), defineGlobal.getContent());
		}
	}

	/**
	 * Adds a configured resource file to the zip under reportDir and returns its name; a null name
	 * returns an empty string and adds nothing.
	 */
	public static String getResourceBytes(
		final ConfigFileSelection<?> resources, final String resourceFileName,
		final String reportDir, final ZipOutputStream zipOutputStream) throws Exception {

		if (resourceFileName == null)
			return "";

		ConfigFile configFile = resources.get(resourceFileName);
		// A name that is not among the selected resources stops the run.
		if (configFile == null)
			throw new WorkflowPluginException("File resource not found: " + resourceFileName);

		try (InputStream inputStream = configFile.createInputStream()) {
			ReportUtils.addStreamToZip(inputStream, reportDir + "/" + configFile.getName(), zipOutputStream);
		} catch (IOException e) {
			throw new WorkflowPluginException("Error adding image to zip file: " + resourceFileName, e);
		}
		return configFile.getName();
	}

	/**
	 * Maps each location id to an icon id from the active location icons file and sets
	 * locationIconsDir as a side effect; returns an empty map when that file is not active.
	 */
	private Map<String, String> getSummaryLocationIcons(LocationSets locationSets) throws DataStoreException {
		Map<String, String> locationIcons = new LinkedHashMap<String, String>();
		ActiveConfigFiles activeConfigFiles = getTaskRunDescriptor().getRunTime().getActiveConfigFiles();
		final ConfigFile configFile = activeConfigFiles.getActiveSystemConfigFiles().get(
			SystemConfigType.LOCATION_ICONS);
		if (configFile != null) {
			LocationIconsComplexType locationIconsType =
				(LocationIconsComplexType)configFile.unmarshal(LocationIconsComplexType.class, getTaskRunDescriptor());
			locationIconsDir = (locationIconsType.getRootDir() == null) ?
				null : new File(FewsInstance.getRegionDir(), locationIconsType.getRootDir());

			int locationCount = locationIconsType.getLocationIconCount();
			String[] locationIds = new String[locationCount + 1];
			locationIds[0] = "";

			for (int i = 0; i < locationCount; i++) {
				LocationIconComplexType locationIconCastorObject = locationIconsType.getLocationIcon(i);
				String locationIcon = locationIconCastorObject.getIconId();
				String[] summaryLocationIds =
					ReportLocationUtils.getLocationIds(locationIconCastorObject, locationSets);
				// The first icon that lists a location wins; later entries for the same location
				// are ignored.
				for (int j = 0; j < summaryLocationIds.length; j++)
					if (!locationIcons.containsKey(summaryLocationIds[j]))
						locationIcons.put(summaryLocationIds[j], locationIcon);
			}
		}
		return locationIcons;
	}

	/**
	 * For each season, reads its variables with the given view limited to the season's period and
	 * returns the series per season; the view keeps the last season's period afterwards.
	 */
	private Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> readTimeSeriesPerOverrulingPeriod(
			TimeSeriesView timeSeriesView, Map<SeasonConditionComplexType, VariableComplexType[]> inputVariableMapPerOverrulingPeriod,
			boolean displayUnitsUsed) throws Exception
	{
		timeSeriesView.setThresholdsVisible(true);
		timeSeriesView.setDisplayUnitsUsed(displayUnitsUsed);
		timeSeriesView.setOverruleViewPeriodAlways(true);
		Map<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>> currentMap =
				new HashMap<SeasonConditionComplexType, HashMap<String, TimeSeriesArrays>>();

		TaskRunDescriptor taskRunDescriptor = getTaskRunDescriptor();
		RegionConfig regionConfig = getRegionConfig();
		ConfigFile configFile = getConfigFile();
		TimeZone timeZone = taskRunDescriptor.getRunTime().getWorkflowDescriptor().getTimeZone();

		for (Map.Entry<SeasonConditionComplexType, VariableComplexType[]> entry : inputVariableMapPerOverrulingPeriod.entrySet()) {
			SeasonConditionComplexType key = entry.getKey();

			// period of the season in the year of time0
			Season season = CastorUtils.createSeasonFromCastor(key, defaultTimeZone);
			int cycleNr = season.getYear(taskRunDescriptor.getTime0());
			Period period = season.getPeriod(cycleNr);
			timeSeriesView.setOverrulingViewPeriod(period);
			// Setting the maximum period as well keeps reads inside the season, not only the
			// displayed period.
			timeSeriesView.setMaximumViewPeriod(period);
			VariableComplexType[] value = entry.getValue();
			HashMap<String, TimeSeriesArrays> inputVariableTimeSeries = new LinkedHashMap<String, TimeSeriesArrays>();
			VariableCastorUtils.getVariableTimeSeries(value, regionConfig, timeSeriesView,
					configFile, inputVariableTimeSeries, timeZone);
			// Seasons that yield no series are left out, so callers check containsKey before using
			// a season.
			if (!inputVariableTimeSeries.isEmpty())
				currentMap.put(key, inputVariableTimeSeries);
		}

		return currentMap;
	}

	/**
	 * Looks up a deprecated rating curve by id; when it is absent an error is logged and null is
	 * returned, which leaves the chart without a rating curve axis.
	 */
	private DeprecatedRatingCurveTransformation getDeprecatedRatingCurve(DeprecatedRatingCurves deprecatedRatingCurves,
		ChartAxisRatingCurveComplexType ratingCurveElement)
	{
		DeprecatedRatingCurveTransformation deprecatedRatingCurveTransformation = deprecatedRatingCurves.getUsingRatingCurveId(ratingCurveElement.getRatingCurveId());
		if (deprecatedRatingCurveTransformation == null) {
			log.error("Deprecated rating curve %s does not exist or there are no deprecated rating curves configured.",
				ratingCurveElement.getRatingCurveId());
			return null;
		}
		// The reverse flag is set on the returned object, true only when reverse is present and
		// true.
		deprecatedRatingCurveTransformation.setReverseTransformation(ratingCurveElement.hasReverse() && ratingCurveElement.getReverse());

		return deprecatedRatingCurveTransformation;
	}
}
