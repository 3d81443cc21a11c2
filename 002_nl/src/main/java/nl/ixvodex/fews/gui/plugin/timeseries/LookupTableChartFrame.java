/*
 * Builds a window that shows the rating curves for the given locations. It reads rating-curve
 * series from the datastore and keeps only the non-empty rating curves. If none remain, it shows a
 * small frame with an empty, titled chart; otherwise it shows a table next to a chart. The table
 * and chart both read the frame's unit, precision and datum fields, so initializeUnitsAndPrecision
 * must run before createTable and createChart. Selecting series in the table re-inits the chart
 * with that selection, and the chart starts out showing only the first filtered series.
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
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableSeriesSets;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectTableBean;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * Chart frame for table of lookup table.
 */
public class LookupTableChartFrame extends JFrame {
	private static final Logger log = Logger.getLogger(LookupTableChartFrame.class);

	/**
	 * Replaced by the constructor argument, which must be non-null whenever a rating curve is
	 * found, because isStageAxisVertical is called on it.
	 */
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
	/**
	 * When false, the global datum name is appended to the stage caption on the chart axis and in
	 * the table corner.
	 */
	private boolean localDatum = true;
	private String localDatumName = "Local Datum";
	private String globalDatumName = "Global Datum";

	/**
	 * "-" is kept when the first series header has no unit, and in the empty case, where
	 * initializeUnitsAndPrecision is never called.
	 */
	private String stageUnit = "-";
	private String dischargeUnit = "-";
	/**
	 * These defaults are replaced from the display options only when at least one rating curve
	 * survives filtering.
	 */
	private int stagePrecision = 2;
	private int dischargePrecision = 1;

	private TimeSeriesChartBean chartBean = null;
	private TimeSeriesObjectTableBean tableBean = null;
	/**
	 * Stays null in the empty case; getSeriesObject then returns null.
	 */
	private LookupTableSeriesSets lookupTableSeriesSets = null;
	/**
	 * Holds the first non-null colour the chart reports, used as the header colour for any series
	 * the chart has no colour for.
	 */
	private Color tableHeaderColor = null;

	/**
	 * Throws IllegalArgumentException for a null environment or locations before any field is set.
	 */
	public LookupTableChartFrame(final FewsEnvironment environment, final Locations locations, final TimeSeriesDisplayOptions displayOptions, final String localDatumName,
								 final String globalDatumName, final boolean includeInactive, final boolean localDatum, final boolean logarithmicAxis) {
		if (environment == null) throw new IllegalArgumentException("environment == null");
		if (locations == null) throw new IllegalArgumentException("locations == null");
		this.displayOptions = displayOptions;
		this.localDatumName = localDatumName;
		this.globalDatumName = globalDatumName;
		this.localDatum = localDatum;

		final long systemTime = environment.getSystemTime();
		final RegionConfig regionConfig = environment.getRegionConfig();

		setTitle("Rating curves");
		setIconImages(FewsIcons.FEWS_ICONS);

		final Container contentPane = this.getContentPane();
		contentPane.setLayout(new BorderLayout());

		TimeSeriesArrays raw = null;
		// A read failure is logged and not rethrown, so raw stays null and the empty chart is
		// shown instead.
		try {
			final TimeSeriesView timeSeriesView = LookupTableDisplayUtils.updateLookupTablesTimeSeriesView(null, environment, systemTime, includeInactive, localDatum);
			raw = timeSeriesView.read(timeSeriesView.createReadRatingCurvesHeaders(locations));
		} catch (Exception e) {
			log.error("Cannot read rating curves from the datastore !", e);
		}

		TimeSeriesArrays filtered = null;
		if (raw != null) {
			filtered = this.filterRatingCurveArrays(raw);
		}


		// Covers both a failed read (null) and a read whose series all get filtered out; 0.3 of a
		// 1920x1080 screen gives a 576x324 content pane.
		if (filtered == null || filtered.size() < 1) {
			this.setFramePrefferedSize(0.3f, 0.3f);

			this.createEmptyChart(filtered);
			contentPane.add(this.chartBean, BorderLayout.CENTER);
		} else {
			// On a 1920x1080 screen this gives a 1824x972 content pane for the table and chart.
			this.setFramePrefferedSize(0.95f, 0.9f);

			this.lookupTableSeriesSets = new LookupTableSeriesSets(filtered, systemTime, displayOptions.isStageAxisVertical());

			// Must come before createTable and createChart, whose captions, corner text and number
			// formats read the unit and precision fields.
			this.initializeUnitsAndPrecision(filtered);
			this.createTable(filtered, systemTime, globalDatumName);
			// Only the first filtered series is plotted at first; the table's selection listener
			// later replaces it with whatever the user selects.
			this.createChart(new TimeSeriesArrays(filtered.get(0)), regionConfig, systemTime, environment.getDateFormat(), logarithmicAxis);

			final JSplitPane splitPane = new JSplitPane();
			splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
			splitPane.setDividerLocation(0.5);
			splitPane.setBorder(null);
			splitPane.setOneTouchExpandable(true);
			splitPane.setDividerSize(10);
			contentPane.add(splitPane);

			splitPane.add(this.tableBean, JSplitPane.LEFT);
			splitPane.add(this.chartBean, JSplitPane.RIGHT);
			contentPane.add(splitPane);
		}

		// pack sizes the frame around the content pane preferred size set by
		// setFramePrefferedSize.
		this.pack();
		WindowUtils.centerToOwner(this);
	}

	/**
	 * Sets the content pane's preferred size, not the frame's, so pack adds the window decorations
	 * on top; the int casts truncate the products.
	 */
	private void setFramePrefferedSize(float widthRatio, float heightRatio) {
		final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		final int width = (int) (screenSize.getWidth() * widthRatio);
		final int height = (int) (screenSize.getHeight() * heightRatio);
		final Dimension prefferedFrameDimensions = new Dimension(width, height);
		this.getContentPane().setPreferredSize(prefferedFrameDimensions);
	}

	/**
	 * Units and parameters come only from the first series header, and a null unit falls back to
	 * "-". Unlike the table's per-column lookup, these precision lookups pass no qualifier set or
	 * ensemble member and pass true for the regular-step argument.
	 */
	private void initializeUnitsAndPrecision(final TimeSeriesArrays timeSeriesArrays) {
		if (timeSeriesArrays.size() < 1) return;

		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(0).getHeader();
		this.stageUnit = header.getRatingCurveStageUnit();
		this.dischargeUnit = header.getRatingCurveDischargeUnit();

		if (this.stageUnit == null) this.stageUnit = "-";
		if (this.dischargeUnit == null) this.dischargeUnit = "-";

		this.stagePrecision = this.displayOptions.getPrecision(header.getRatingCurveStageParameter(), null, true, null);
		this.dischargePrecision = this.displayOptions.getPrecision(header.getRatingCurveDischargeParameter(), null, true, null);
	}

	/**
	 * Keeps the input order and drops arrays that are empty or not rating curves; the result is
	 * never null but may have size zero.
	 */
	private TimeSeriesArrays filterRatingCurveArrays(final TimeSeriesArrays raw) {
		final TimeSeriesArrays filtered = new TimeSeriesArrays(raw.getHeaderClass(), raw.size());
		for (int i = 0, size = raw.size(); i < size; i++) {
			final TimeSeriesArray timeSeriesArray = raw.get(i);
			if (!timeSeriesArray.isEmpty() && timeSeriesArray.isRatingCurve()) {
				filtered.add(timeSeriesArray);
			}
		}

		return filtered;
	}

	/**
	 * A null argument, from a failed read, leaves the chart without data; an empty result is still
	 * passed to init.
	 */
	private void createEmptyChart(final TimeSeriesArrays timeSeriesArrays) {
		this.chartBean = new TimeSeriesChartBean(this.localDatumName, this.globalDatumName, new ChartOptions(null));
		this.chartBean.setTitle("Selected locations have no rating curves");

		if (timeSeriesArrays != null) {
			this.chartBean.init(timeSeriesArrays);
		}
	}

	/**
	 * The anonymous options choose captions and tick formats by whether the stage axis is
	 * vertical, and every series returns the same plot key, so all of them share one plot.
	 */
	private void createChart(final TimeSeriesArrays timeSeriesArrays, final RegionConfig regionConfig, final long systemTime, final DateFormat dateFormat, final boolean logarithmicAxis) {
		final TSDChartOptions chartOptions = new TSDChartOptions() {
			public String getAxisCaption(final Object plotKey) {
				// For example, with unit "m", localDatum false and global datum name "Global
				// Datum", the caption is "Stage (m) Global Datum".
				if (LookupTableChartFrame.this.displayOptions.isStageAxisVertical()) {
					if (LookupTableChartFrame.this.localDatum) {
						return "Stage (" + LookupTableChartFrame.this.stageUnit + ")";
					} else {
						return "Stage (" + LookupTableChartFrame.this.stageUnit + ") " + LookupTableChartFrame.this.globalDatumName;
					}
				} else {
					return "Discharge (" + LookupTableChartFrame.this.dischargeUnit + ")";
				}
			}

			public String getSeriesCaption(final TimeSeriesArray timeSeriesArray) {
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
				return header.getLocation().getShortName();
			}

			public double getSeriesLineWidth(final TimeSeriesArray timeSeriesArray) {
				return 2;
			}

			public Object getPlotKey(final TimeSeriesArray timeSeriesArray) {
				return "ratingcurve";
			}

			// Tick precision follows whichever quantity the value axis carries: stage precision
			// when stage is vertical, discharge precision otherwise.
			public NumberFormat getAxisTickNumberFormat(final Object plotKey) {
				if (LookupTableChartFrame.this.displayOptions.isStageAxisVertical()) {
					return TimeSeriesDisplayUtils.getNumberFormat(LookupTableChartFrame.this.stagePrecision, Locale.getDefault());
				} else {
					return TimeSeriesDisplayUtils.getNumberFormat(LookupTableChartFrame.this.dischargePrecision, Locale.getDefault());
				}
			}
		};


		chartOptions.setDisplayOptions(this.displayOptions);
		chartOptions.setRegionConfig(regionConfig);
		this.chartBean = new TimeSeriesChartBean(this.localDatumName, this.globalDatumName, chartOptions);

		this.chartBean.setTitle("Rating curve valid for " + dateFormat.format(new Date(systemTime)));
		// This label is overwritten in both branches below.
		this.chartBean.setXAxisLabel("Stage  (" + this.stageUnit + ")");
		// With stage on the vertical axis, discharge goes on the x axis and uses discharge
		// precision, and the reverse when stage is horizontal.
		if (this.displayOptions.isStageAxisVertical()) {
			this.chartBean.setXAxisPrecision(this.dischargePrecision);
			this.chartBean.setXAxisLabel("Discharge (" + this.dischargeUnit + ")");
		} else {
			this.chartBean.setXAxisPrecision(this.stagePrecision);
			this.chartBean.setXAxisLabel("Stage  (" + this.stageUnit + ")");
		}

		this.chartBean.setLegendLocation(LegendTitlePlus.LegendLocation.VERTICAL);
		this.chartBean.putTimeMarker("systemTime", systemTime);
		this.chartBean.setDatumLocal(true);
		this.chartBean.setRatingCurveLogarithmicAxis(logarithmicAxis);
		// init runs after all title, axis, marker and logarithmic settings are applied.
		this.chartBean.init(timeSeriesArrays);
		this.chartBean.updateUI();
	}

	/**
	 * The corner caption names stage, and each column caption names discharge with the location
	 * short name.
	 */
	private void createTable(final TimeSeriesArrays timeSeriesArrays, final long systemTime, final String globalDatumName) {
		final DefaultTableOptions tableOptions = new DefaultTableOptions() {
			public String getColumnCaption(final TimeSeriesArray timeSeriesArray) {
				return "caption";
			}

			// Uses the chart's colour for the series and remembers the first one found. For a
			// series the chart has no colour for, it returns that remembered colour, or null if
			// none has been seen yet.
			public Color getColumnHeaderColor(final TimeSeriesArray timeSeriesArray) {
				final Color color = LookupTableChartFrame.this.chartBean.getTimeSeriesArrayColor(timeSeriesArray);
				if (color != null) {
					if (LookupTableChartFrame.this.tableHeaderColor == null) {
						LookupTableChartFrame.this.tableHeaderColor = color;
					}
					return color;
				}
				return LookupTableChartFrame.this.tableHeaderColor;
			}

			// Column precision is looked up by the series' discharge parameter together with its
			// qualifier set, time step regularity and ensemble member.
			public int getPrecision(final TimeSeriesArray timeSeriesArray) {
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
				return LookupTableChartFrame.this.displayOptions.getPrecision(header.getRatingCurveDischargeParameter(), header.getQualifierSet(), timeSeriesArray.getTimeStep().isRegular(), header.getEnsembleMember());
			}
		};

		// Each selection change re-inits the chart with exactly the selected arrays, replacing
		// what was plotted before.
		final Listener<TimeSeriesArrays> selectionListener = new Listener<TimeSeriesArrays>() {
			public void performed(final TimeSeriesArrays selectedArrays) {
				LookupTableChartFrame.this.chartBean.init(selectedArrays);
			}
		};

		final TimeSeriesObjectListener timeSeriesObjectListener = new TimeSeriesObjectListener() {
			public Object getSeriesObject(final Object selectionKey, final TimeSeriesArray timeSeriesArray) {
				// Series objects are looked up in the lookup-table sets by selection key; the
				// field is assigned before createTable runs in the non-empty case.
				if (LookupTableChartFrame.this.lookupTableSeriesSets != null) {
					return LookupTableChartFrame.this.lookupTableSeriesSets.get(selectionKey);
				}
				return null;
			}

			public String getColumnCaption(final TimeSeriesArray timeSeriesArray, final boolean tableInteractive) {
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

				final StringBuilder sb = new StringBuilder(20);
				// The '\r' characters separate caption lines; unit "m3/s" and location "A" give
				// "Discharge\r(m3/s)\rA".
				sb.append("Discharge\r");
				sb.append('(' + LookupTableChartFrame.this.dischargeUnit + ")\r");
				sb.append(header.getLocation().getShortName());
				return sb.toString();
			}

			public Boolean getOverrulingGlobalDatum(final TimeSeriesArray timeSeriesArray) {
				return null;
			}
		};


		// The stage number format is derived from the display options and the arrays being shown.
		this.tableBean = new TimeSeriesObjectTableBean(
				systemTime,
				this.createCornerText(),
				TimeSeriesDisplayUtils.getStageNumberFormat(this.displayOptions, Locale.getDefault(), timeSeriesArrays),
				tableOptions, timeSeriesObjectListener);
		this.tableBean.addSelectionChangeListener(selectionListener);
		this.tableBean.setUseShortTabCaptions(true);
		this.tableBean.initContextMenu();
		// Data is loaded only after the selection listener and context menu are in place.
		this.tableBean.updateTimeSeriesArrays(timeSeriesArrays, null);
		this.tableBean.repaint();
	}

	/**
	 * With unit "m" and localDatum false this gives "Stage \r(m) Global Datum"; with localDatum
	 * true it ends at "(m)".
	 */
	private String createCornerText() {
		final StringBuilder cornerText = new StringBuilder(20);
		cornerText.append("Stage ");
		cornerText.append('\r');
		cornerText.append('(' + this.stageUnit + ')');
		if (this.localDatum == false) {
			cornerText.append(" " + this.globalDatumName);
		}

		return cornerText.toString();
	}

}
