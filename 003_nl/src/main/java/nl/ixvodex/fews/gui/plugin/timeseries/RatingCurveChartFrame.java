/*
 * Opens a window showing the rating curves of the given locations as they are valid at the
 * environment's system time. The constructor reads the rating-curve series through a time series
 * view and keeps only the non-empty rating-curve arrays. It then builds either a small window with
 * an empty, titled chart, or a split pane with a table on the left and a chart on the right. Units
 * and precisions come from the first kept array and are read later by the chart and table option
 * callbacks. Changing the selection in the table re-initialises the chart with the selected
 * arrays, and the table takes its column header colours from the chart bean.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JSplitPane;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.utils.ChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.ratingcurve.RatingCurveSeriesSets;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectTableBean;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

public class RatingCurveChartFrame extends JFrame
{

	private static final Logger log = Logger.getLogger(RatingCurveChartFrame.class);


	/**
	 * These defaults stay in effect when no rating curves are found, because
	 * initializeUnitsAndPrecision only runs when at least one array is kept.
	 */
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
	private boolean localDatum = true;
	private String localDatumName = "Local Datum";
	private String globalDatumName = "Global Datum";
	/**
	 * "-" is the placeholder shown in captions when the header has no unit.
	 */
	private String stageUnit = "-";
	private String dischargeUnit = "-";
	private int stagePrecision = 2;
	private int dischargePrecision = 1;
	private TimeSeriesChartBean chartBean = null;
	private TimeSeriesObjectTableBean tableBean = null;
	/**
	 * Stays null in the empty-chart case; the table's series-object lookup then returns null.
	 */
	private RatingCurveSeriesSets ratingCurveSeriesSets = null;
	/**
	 * Holds the first non-null chart colour handed to the table; it is reused for columns that
	 * have no chart colour.
	 */
	private Color tableHeaderColor = null;


	public RatingCurveChartFrame(FewsEnvironment environment, Locations locations, TimeSeriesDisplayOptions displayOptions, String localDatumName, String globalDatumName, boolean displayUnitsUsed, boolean localDatum, boolean logarithmicAxis)
	{
		// displayOptions is not checked here, but the non-empty branch dereferences it, for
		// example through isStageAxisVertical.
		if (environment == null) throw new IllegalArgumentException("environment == null");
		if (locations == null) throw new IllegalArgumentException("locations == null");
		this.displayOptions = displayOptions;
		this.localDatumName = localDatumName;
		this.globalDatumName = globalDatumName;
		this.localDatum = localDatum;
		RegionConfig regionConfig = environment.getDataStore().getConfig().getDefaultRegionConfig();

		setTitle("Rating curves");
		setIconImages(FewsIcons.FEWS_ICONS);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		long systemTime = environment.getSystemTime();
		// Null when reading failed, because readTimeSeriesArrays logs the exception and returns
		// null.
		TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(systemTime, locations, environment, displayUnitsUsed, localDatum);
		TimeSeriesArrays arrays = null;
		if (timeSeriesArrays != null) arrays = filterRatingCurveArrays(timeSeriesArrays);

		// if nothing could be read or no series is a non-empty rating curve -> show an empty graph

		if (arrays == null || arrays.size() < 1)
		{
			// Both a failed read (arrays null) and a read with nothing usable (size 0) reach this
			// branch, so createEmptyChart must accept null.
			setFramePrefferedSize(0.3f, 0.3f);
			createEmptyChart(arrays);
			contentPane.add(chartBean, BorderLayout.CENTER);
		}
		else
		{
			// On a 1920x1080 screen the content pane asks for 1824x972 pixels.
			setFramePrefferedSize(0.95f, 0.9f);
			ratingCurveSeriesSets = new RatingCurveSeriesSets(arrays, systemTime, displayOptions.isStageAxisVertical());
			initializeUnitsAndPrecision(arrays);
			createTable(arrays, systemTime, globalDatumName);
			// Only the first kept array is charted at first; table selections replace it through
			// the selection listener.
			createChart(new TimeSeriesArrays(arrays.get(0)), regionConfig, systemTime, environment.getDateFormat(), logarithmicAxis);
			JSplitPane splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setDividerLocation(0.5);
			splitPane.setBorder(null);
			splitPane.setOneTouchExpandable(true);
			splitPane.setDividerSize(10);
			contentPane.add(splitPane);
			splitPane.add(tableBean, JSplitPane.LEFT);
			splitPane.add(chartBean, JSplitPane.RIGHT);
			contentPane.add(splitPane);
		}

		// pack sizes the frame from the content pane's preferred size set above, so the screen
		// fractions determine the window size.
		pack();
		WindowUtils.centerToOwner(this);
	}

	/**
	 * Scales the screen size by the given fractions and truncates toward zero, e.g. a width of
	 * 1366 at 0.3 gives 409.8, which becomes 409.
	 */
	private void setFramePrefferedSize(float horizontalScale, float verticalScale)
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension dimension = new Dimension((int) (screenSize.getWidth() * horizontalScale),
											(int) (screenSize.getHeight() * verticalScale));
		getContentPane().setPreferredSize(dimension);
	}

	/**
	 * Units and precisions are taken from the first array only, so they are assumed to apply to
	 * every kept array. A missing unit falls back to "-".
	 */
	private void initializeUnitsAndPrecision(TimeSeriesArrays arrays)
	{
		if (arrays.size() < 1) return;

		TimeSeriesArray array = arrays.get(0);
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		stageUnit = header.getRatingCurveStageUnit();
		dischargeUnit = header.getRatingCurveDischargeUnit();
		if (stageUnit == null) stageUnit = "-";
		if (dischargeUnit == null) dischargeUnit = "-";
		// The precision lookup passes no qualifier set and no ensemble member, and treats the
		// series as having a regular time step.
		stagePrecision = displayOptions.getPrecision(header.getRatingCurveStageParameter(), null, true, null);
		dischargePrecision = displayOptions.getPrecision(header.getRatingCurveDischargeParameter(), null, true, null);
	}

	/**
	 * Keeps input order. Empty arrays are dropped before the rating-curve test, so a rating curve
	 * without values never reaches the table or chart. The result may be empty but is never null.
	 */
	private TimeSeriesArrays filterRatingCurveArrays(TimeSeriesArrays arrays)
	{
		TimeSeriesArrays res = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());
		int n = arrays.size();
		for (int i = 0; i < n; i++)
		{
			TimeSeriesArray array = arrays.get(i);
			if (array.isEmpty()) continue;
			if (array.isRatingCurve()) res.add(array);
		}
		return res;

	}

	private void createEmptyChart(TimeSeriesArrays arrays)
	{
		chartBean = new TimeSeriesChartBean(localDatumName, globalDatumName, new ChartOptions(null));
		chartBean.setTitle("Selected locations have no rating curves");
		// With an empty but non-null set, the chart is still initialised so that the
		// no-rating-curves title is shown on a blank plot.
		if (arrays != null) chartBean.init(arrays);
	}

	private void createChart(TimeSeriesArrays arrays, RegionConfig regionConfig, long systemTime, DateFormat dateFormat, boolean logarithmicAxis)
	{
		// The callbacks read stageUnit, dischargeUnit and the precisions at call time, so they
		// reflect the values set by initializeUnitsAndPrecision.
		TSDChartOptions chartOptions = new TSDChartOptions()
		{
			public String getAxisCaption(Object axisKey)
			{
				// The vertical axis shows stage when stage is vertical, and the datum name is
				// appended only when values are not in the local datum. Otherwise the vertical
				// axis shows discharge.
				if (RatingCurveChartFrame.this.displayOptions.isStageAxisVertical())
				{
					if (localDatum) return "Stage (" + stageUnit + ")";
					else return "Stage (" + stageUnit + ") " + globalDatumName;
				}
				else return "Discharge (" + dischargeUnit + ")";
			}

			public String getSeriesCaption(TimeSeriesArray array)
			{
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
				return header.getLocation().getShortName();
			}

			public double getSeriesLineWidth(TimeSeriesArray array)
			{
				return 2.0;
			}

			public Object getPlotKey(TimeSeriesArray array)
			{
				// Every series returns the same key, so all rating curves are drawn into one
				// shared plot.
				return "ratingcurve";
			}

			public NumberFormat getAxisTickNumberFormat(Object axisKey)
			{
				if (RatingCurveChartFrame.this.displayOptions.isStageAxisVertical()) return TimeSeriesDisplayUtils.getNumberFormat(stagePrecision, Locale.getDefault());
				return TimeSeriesDisplayUtils.getNumberFormat(dischargePrecision, Locale.getDefault());

			}
		};

		chartOptions.setDisplayOptions(displayOptions);
		chartOptions.setRegionConfig(regionConfig);
		chartBean = new TimeSeriesChartBean(localDatumName, globalDatumName, chartOptions);
		chartBean.setTitle("Rating curve valid for " + dateFormat.format(new Date(systemTime)));
		chartBean.setXAxisLabel("Stage  (" + stageUnit + ")");
		// The horizontal axis shows the quantity that is not on the vertical axis. With stage
		// vertical it is discharge, using dischargePrecision; otherwise it is stage, using
		// stagePrecision.
		if (displayOptions.isStageAxisVertical())
		{
			chartBean.setXAxisPrecision(dischargePrecision);
			chartBean.setXAxisLabel("Discharge (" + dischargeUnit + ")");
		}
		else
		{
			chartBean.setXAxisPrecision(stagePrecision);
			chartBean.setXAxisLabel("Stage  (" + stageUnit + ")");
		}
		chartBean.setVerticalLegend(true);
		// Marks the system time, which is also the validity time named in the title.
		chartBean.putTimeMarker("systemTime", systemTime);
		chartBean.setDatumLocal(true);
		chartBean.setRatingCurveLogarithmicAxis(logarithmicAxis);
		chartBean.init(arrays);
		chartBean.updateUI();
	}


	private void createTable(TimeSeriesArrays arrays, long systemTime, String globalDatumName)
	{
		TableOptions tableOptions = new DefaultTableOptions()
		{
			public String getColumnCaption(TimeSeriesArray array)
			{
				return "caption";
			}

			// The colour comes from the chart's series colour, so it relies on chartBean having
			// been created. When the chart has no colour for an array, the first colour seen is
			// returned instead, which is null if none was seen yet.
			public Color getColumnHeaderColor(TimeSeriesArray array)
			{
				Color color = chartBean.getTimeSeriesArrayColor(array);
				if (color != null)
				{
					if (tableHeaderColor == null) tableHeaderColor = color;
					return color;
				}
				else return tableHeaderColor;
			}

			// Table values are discharges, so precision is looked up from the header's
			// rating-curve discharge parameter together with its qualifiers, time step regularity
			// and ensemble member.
			public int getPrecision(TimeSeriesArray array)
			{
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
				return RatingCurveChartFrame.this.displayOptions.getPrecision(header.getRatingCurveDischargeParameter(), header.getQualifierSet(), array.getTimeStep().isRegular(), header.getEnsembleMember());
			}
		};

		Listener<TimeSeriesArrays> tableSelectionChangeListener = new Listener<TimeSeriesArrays>()
		{
			// Each selection change re-initialises the chart with the selected arrays, so the
			// chart always mirrors the table selection.
			public void performed(TimeSeriesArrays arrays)
			{
				chartBean.init(arrays);
			}
		};

		TimeSeriesObjectListener timeSeriesObjectListener = new TimeSeriesObjectListener()
		{
			public Object getSeriesObject(Object key, TimeSeriesArray array)
			{
				// Looks up the rating-curve set built in the constructor by the table's key.
				if (ratingCurveSeriesSets != null) return ratingCurveSeriesSets.get(key);
				return null;
			}

			public String getColumnCaption(TimeSeriesArray array, boolean omitLocation)
			{
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
				StringBuilder res = new StringBuilder(20);
				// "\r" splits the header into lines, e.g. "Discharge", "(-)" and the location
				// short name when no unit is known.
				res.append("Discharge\r");
				res.append('(' + dischargeUnit + ")\r");
				res.append(header.getLocation().getShortName());
				return res.toString();
			}

			public Boolean getOverrulingGlobalDatum(TimeSeriesArray array)
			{
				return null;
			}
		};

		// Row labels are formatted as stages with a format derived from the display options and
		// arrays, while cell precision comes from getPrecision above.
		tableBean = new TimeSeriesObjectTableBean(systemTime, createCornerText(), TimeSeriesDisplayUtils.getStageNumberFormat(displayOptions, Locale.getDefault(), arrays), tableOptions, timeSeriesObjectListener);
		tableBean.addSelectionChangeListener(tableSelectionChangeListener);
		tableBean.setUseShortTabCaptions(true);
		tableBean.initContextMenu();
		tableBean.updateTimeSeriesArrays(arrays, null);
		tableBean.repaint();
	}

	/**
	 * Builds the corner caption for the stage column, e.g. "Stage \r(-)", with " Global Datum"
	 * appended when values are not in the local datum.
	 */
	private String createCornerText()
	{
		StringBuilder res = new StringBuilder(20);
		res.append("Stage \r");
		res.append('(' + stageUnit + ")");
		if (!localDatum) res.append(" " + globalDatumName);
		return res.toString();
	}

	/**
	 * Any exception while creating the view or reading is logged and yields null, so the caller
	 * shows the empty chart instead of failing.
	 */
	private TimeSeriesArrays readTimeSeriesArrays(long systemTime, Locations locations, FewsEnvironment environment, boolean displayUnitsUsed, boolean localDatum)
	{
		TimeSeriesArrays arrays = null;
		try
		{
			TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(), systemTime);
			// The view is configured before the headers are created and read, so these settings
			// govern what read returns.
			timeSeriesView.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
			timeSeriesView.setOverruleViewPeriodAlways(true);
			timeSeriesView.setDisplayUnitsUsed(displayUnitsUsed);
			timeSeriesView.setLocalDatum(localDatum);
			timeSeriesView.setExtendIrregularTimeStepPeriod(true);
			// Builds headers for the rating curves of the given locations, and the arrays are read
			// for exactly those headers.
			FewsTimeSeriesHeaders headers = timeSeriesView.createReadRatingCurvesHeaders(locations);
			arrays = timeSeriesView.read(headers);
		}
		catch (Exception e)
		{
			log.error("Cannot read rating curves from the datastore !", e);
		}

		return arrays;
	}
}
