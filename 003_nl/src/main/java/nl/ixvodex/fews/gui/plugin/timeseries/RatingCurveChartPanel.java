/*
 * Displays one rating curve as a chart with a table in a vertical split pane, and swaps in a
 * centred "no rating curve" label when there is nothing to show. The constructor builds the chart
 * and then calls clear, so the panel stays empty until update receives a non-empty set of arrays.
 * update uses only the first array: it derives units and precision from that array's header,
 * builds stage and discharge threshold markers, configures and initialises the chart, creates the
 * table on first use and swaps the split pane back in. The anonymous chart options read the fields
 * that update sets, and dispose saves the divider position that the constructor restores.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.ratingcurve.RatingCurveSeriesSets;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectTableBean;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.jfree.chart.plot.ValueMarker;

/**
 * Panel containing the chart and table for rating curves.
 */
public class RatingCurveChartPanel extends JPanel implements Disposable {
	private static final Logger log = Logger.getLogger(RatingCurveChartPanel.class);
	private static Messages messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");

	/**
	 * Passed to the chart as both the lower and the upper threshold limit; unlimited by default,
	 * and the public createChart sets it to 0.
	 */
	private int maxThresholdsIncluded = Integer.MAX_VALUE;
	/**
	 * Formats the "valid since" start time in the chart title; setDateFormat rejects null.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
	/**
	 * Unit placeholder kept whenever the rating curve header supplies no unit.
	 */
	private String stageUnit = "-";
	private String dischargeUnit = "-";
	/**
	 * Fallback precisions, replaced from the display options on each non-empty update.
	 */
	private int stagePrecision = 2;
	private int dischargePrecision = 1;
	private JSplitPane splitPane = null;
	private JPanel emptyPanel = null;
	private TimeSeriesChartBean chartBean = null;
	private TimeSeriesObjectTableBean tableBean = null;
	/**
	 * Rebuilt on every non-empty update; the table's object listener returns null until the first
	 * one.
	 */
	private RatingCurveSeriesSets ratingCurveSeriesSets = null;
	/**
	 * Remembers the first non-null column colour the chart reports, so that later columns without
	 * a chart colour get the same header colour.
	 */
	private Color tableHeaderColor = null;
	private FewsEnvironment environment = null;
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
	private String localDatumName = null;
	private String globalDatumName = null;
	/**
	 * Set by each non-empty update; when false, the global datum name is appended to stage
	 * captions and to the table corner text.
	 */
	private boolean localDatum = true;
	private Font titleFont = null;
	/**
	 * Starts false so that the constructor's call to clear actually swaps the split pane out.
	 */
	private boolean isEmpty = false;
	private boolean includeDataLabels = false;
	private boolean displayUnitsUsed = true;

	/**
	 * Captions the axis that currently shows stage or discharge. For example, with stage vertical,
	 * unit "m" and a global datum, the caption is "Stage (m) " followed by the global datum name.
	 */
	private final TSDChartOptions chartOptions = new TSDChartOptions() {
		public String getAxisCaption(final Object axisKey) {
			if (displayOptions.isStageAxisVertical()) {
				if (localDatum) {
					return "Stage" + " (" + stageUnit + ')';
				}
				else {
					return "Stage" + " (" + stageUnit + ") " + globalDatumName;
				}
			}
			else {
				return "Discharge" + " (" + dischargeUnit + ')';
			}
		}

		// Casts the header, so every charted array must carry a FewsTimeSeriesHeader; the caption
		// is the location's short name.
		public String getSeriesCaption(final TimeSeriesArray array) {
			final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
			return header.getLocation().getShortName();
		}

		public double getSeriesLineWidth(final TimeSeriesArray array) {
			return 2.0;
		}

		// Every series returns the same key, so all curves share one plot.
		public Object getPlotKey(final TimeSeriesArray array) {
			return "ratingcurve";
		}

		// Tick labels use the precision of whichever quantity the axis shows.
		public NumberFormat getAxisTickNumberFormat(final Object axisKey) {
			if (displayOptions.isStageAxisVertical()) {
				return TimeSeriesDisplayUtils.getNumberFormat(stagePrecision, Locale.getDefault());
			}
			else {
				return TimeSeriesDisplayUtils.getNumberFormat(dischargePrecision, Locale.getDefault());
			}
		}
	};

	/**
	 * Rejects null display options and datum names; titleFont may be null, in which case the chart
	 * keeps its own font. The fields must be assigned before createChart, because createChart
	 * reads them.
	 */
	public RatingCurveChartPanel(
		final RegionConfig regionConfig,
		final TimeSeriesDisplayOptions displayOptions,
		final String localDatumName,
		final String globalDatumName,
		final Font titleFont) {
		super();
		if (displayOptions == null) {
			throw new IllegalArgumentException("displayOptions == null");
		}
		if (localDatumName == null) {
			throw new IllegalArgumentException("localDatumName == null");
		}
		if (globalDatumName == null) {
			throw new IllegalArgumentException("globalDatumName == null");
		}

		this.displayOptions = displayOptions;
		this.localDatumName = localDatumName;
		this.globalDatumName = globalDatumName;
		this.titleFont = titleFont;

		setLayout(new BorderLayout());

		splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBorder(null);
		splitPane.setOneTouchExpandable(true);
		// A weight of 1.0 gives all extra height to the top component, which is the table once it
		// has been added.
		splitPane.setResizeWeight(1.0);
		splitPane.setDividerSize(8);
		// Restores the divider position saved by dispose under the same key, or 200 when none is
		// saved.
		splitPane.setDividerLocation(UserSettings.getInt("TSD", "ratingCurveSplitterLocation", 200));
		add(splitPane);

		emptyPanel = new JPanel(new BorderLayout());
		final JLabel label = new JLabel(messages.getString("Global.NoRatingCurve"), SwingConstants.CENTER);
		emptyPanel.add(label, BorderLayout.CENTER);

		createChart(regionConfig);
		// Only the chart goes in now; the table is added to the top on the first non-empty update.
		splitPane.add(chartBean, JSplitPane.BOTTOM);

		chartBean.addComponentListener(new ComponentResizedAdapter(e -> chartBean.rebuild()));

		// Shows the empty label until update provides data.
		clear();
	}

	public void setEnvironment(final FewsEnvironment environment) {
		this.environment = environment;
	}

	public void setDateFormat(final DateFormat dateFormat) {
		if (dateFormat == null) {
			throw new IllegalArgumentException("dateFormat == null");
		}
		this.dateFormat = dateFormat;
	}

	/**
	 * A repeated call does nothing. The chart and table are kept, so a later update reuses them.
	 */
	public void clear() {
		if (isEmpty) {
			return;
		}
		remove(splitPane);
		add(emptyPanel, BorderLayout.CENTER);
		isEmpty = true;
	}

	public void setDisplayUnitsUsed(boolean displayUnitsUsed) {
		this.displayUnitsUsed = displayUnitsUsed;
	}

	public void setIncludeDataLabels(boolean includeDataLabels) {
		this.includeDataLabels = includeDataLabels;
	}

	public void setIncludeThresholds(int maxThresholdsIncluded) {
		this.maxThresholdsIncluded = maxThresholdsIncluded;
	}

	/**
	 * Calls removeEmpty on the caller's own arrays object. If nothing remains, it clears the panel
	 * and leaves all previous settings as they were.
	 */
	public void update(final TimeSeriesArrays ratingCurveArrays,
					   final TimeSeriesArrays thresholdTimeSeriesArrays,
					   final long displayTime,
					   final boolean localDatum,
					   boolean logarithmicAxis) {
		if (ratingCurveArrays == null) {
			throw new IllegalArgumentException("ratingCurveArrays == null");
		}
		ratingCurveArrays.removeEmpty();
		if (ratingCurveArrays.isEmpty()) {
			clear();
			return;
		}

		this.localDatum = localDatum;

		chartBean.putTimeMarker("systemTime", displayTime);
		// Only the first rating curve array is charted and tabulated; any further arrays are
		// ignored.
		final TimeSeriesArrays arrays = new TimeSeriesArrays(ratingCurveArrays.get(0));
		ratingCurveSeriesSets = new RatingCurveSeriesSets(arrays, displayTime, displayOptions.isStageAxisVertical());
		// Must run before the captions, the corner text and the chart init below, since all of
		// them read the units and precisions.
		initializeUnitsAndPrecision(arrays);

		final ValueMarker[] rangeMarkers;
		final ValueMarker[] domainMarkers;
		// With stage vertical, stage thresholds become horizontal range markers and discharge
		// thresholds become vertical domain markers; otherwise the roles swap. Either array is
		// null when no threshold series matches.
		if (displayOptions.isStageAxisVertical()) {
			rangeMarkers = createStageThresholdMarkers((FewsTimeSeriesHeader) arrays.get(0).getHeader(), thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.HORIZONTAL);
			domainMarkers = createDischargeThresholdMarkers((FewsTimeSeriesHeader) arrays.get(0).getHeader(), thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.VERTICAL);
		}
		else {
			rangeMarkers = createDischargeThresholdMarkers((FewsTimeSeriesHeader) arrays.get(0).getHeader(), thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.HORIZONTAL);
			domainMarkers = createStageThresholdMarkers((FewsTimeSeriesHeader) arrays.get(0).getHeader(), thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.VERTICAL);
		}

		// When stage is horizontal it is the x axis; the vertical-stage case sets a discharge
		// label further down.
		if (!displayOptions.isStageAxisVertical()) {
			if (localDatum) {
				chartBean.setXAxisLabel("Stage" + "  (" + stageUnit + ')');
			}
			else {
				chartBean.setXAxisLabel("Stage" + "  (" + stageUnit + ") " + globalDatumName);
			}
		}
		// The title states the start time of the first series set and the comment on the first
		// value. It uses the environment's combined id, name and description when an environment
		// is set, and the plain location name otherwise.
		final long ratingCurveStartTime = ratingCurveSeriesSets.getStartTime(0);
		final Location loc = ((FewsTimeSeriesHeader) arrays.get(0).getHeader()).getLocation();
		final String comment = getComment(arrays.get(0));
		if (environment == null) {
			chartBean.setTitle(loc.getName() + "\n rating curve valid since " + dateFormat.format(new Date(ratingCurveStartTime)) + '\n' + comment);
		}
		else {
			chartBean.setTitle(environment.getIdNameDescription(loc.getId(), loc.getShortName(), loc.getName()) + "\n rating curve valid since " + dateFormat.format(new Date(ratingCurveStartTime)) + '\n' + comment);
		}
		if (displayOptions.isStageAxisVertical()) {
			chartBean.setXAxisLabel("Discharge" + " (" + dischargeUnit + ')');
		}

		// All chart settings are applied before init so that init draws with them.
		chartBean.setIncludeDataLabels(includeDataLabels, false);
		chartBean.setCommentsVisible(false);
		chartBean.setMaxLowerThresholdsIncluded(maxThresholdsIncluded);
		chartBean.setMaxUpperThresholdsIncluded(maxThresholdsIncluded);
		chartBean.setDatumLocal(localDatum);
		chartBean.setRatingCurveLogarithmicAxis(logarithmicAxis);
		chartBean.setRangeValueMarkers(rangeMarkers);
		chartBean.setDomainValueMarkers(domainMarkers);
		if (displayOptions.isStageAxisVertical()) {
			chartBean.setXAxisPrecision(dischargePrecision);
		}
		else {
			chartBean.setXAxisPrecision(stagePrecision);
		}
		chartBean.init(arrays);

		// The table is created once. Later updates only refresh its corner text, datum mode and
		// arrays.
		if (tableBean == null) {
			createTable(arrays, displayTime);
			splitPane.add(tableBean, JSplitPane.TOP);
		}

		// Recomputed because the stage unit and the datum mode may have changed since the table
		// was built.
		tableBean.setCornerText(createCornerText());
		tableBean.setDatumLocal(localDatum);
		tableBean.updateTimeSeriesArrays(arrays, null);

		// The split pane is swapped back in only when the empty label is currently showing.
		if (isEmpty) {
			remove(emptyPanel);
			add(splitPane);
			isEmpty = false;
		}
	}

	/**
	 * Null units fall back to "-". Both precisions are looked up for the stage or discharge
	 * parameter with the regular flag set and no qualifiers or ensemble member.
	 */
	private void initializeUnitsAndPrecision(final TimeSeriesArrays arrays) {
		if (arrays.size() < 1) {
			return;
		}

		final TimeSeriesArray array = arrays.get(0);
		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();

		stageUnit = header.getRatingCurveStageUnit();
		dischargeUnit = header.getRatingCurveDischargeUnit();
		if (stageUnit == null) {
			stageUnit = "-";
		}
		if (dischargeUnit == null) {
			dischargeUnit = "-";
		}

		stagePrecision =
			displayOptions.getPrecision(
				header.getRatingCurveStageParameter(),
				null,
				true,
				null);

		dischargePrecision =
			displayOptions.getPrecision(
				header.getRatingCurveDischargeParameter(),
				null,
				true,
				null);
	}

	/**
	 * The chart options receive the display options and the region config before the chart is
	 * built, since the chart is constructed with them. The legend is hidden.
	 */
	private void createChart(final RegionConfig regionConfig) {
		chartOptions.setDisplayOptions(displayOptions);
		chartOptions.setRegionConfig(regionConfig);

		chartBean = new TimeSeriesChartBean(
			null,
			DateFormat.getInstance(),
			localDatumName,
			globalDatumName,
			TimeSeriesDialog.MESSAGES.getString("Global.OriginBarToolTip"),
			TimeSeriesDialog.MESSAGES.getString("Global.QualityBarToolTip"),
			"",
			chartOptions,
			displayOptions.isOnlyShowThresholdsSharedByAllSeries());

		if (titleFont != null) {
			chartBean.setTitleFont(titleFont);
		}
		chartBean.setVerticalLegend(true);
		chartBean.setLegendVisible(false);
	}

	/**
	 * Builds the table whose column captions, colours and precision come from this panel.
	 * Selecting rows in the table re-initialises the chart with the selected arrays.
	 */
	private void createTable(final TimeSeriesArrays arrays, final long systemTime) {
		final TableOptions tableOptions = new DefaultTableOptions() {
			public String getColumnCaption(final TimeSeriesArray timeSeriesArray) {
				return getColumnText(timeSeriesArray);
			}

			public Color getColumnHeaderColor(final TimeSeriesArray timeSeriesArray) {
				final Color color = chartBean.getTimeSeriesArrayColor(timeSeriesArray);
				if (color != null) {
					if (tableHeaderColor == null) {
						tableHeaderColor = color;
					}
					return color;
				}
				else {
					return tableHeaderColor;
				}
			}

			// Table cells show discharge, so precision comes from the discharge parameter together
			// with this array's qualifiers, regularity and ensemble member.
			public int getPrecision(final TimeSeriesArray timeSeriesArray) {
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
				return displayOptions.getPrecision(
					header.getRatingCurveDischargeParameter(),
					header.getQualifierSet(),
					timeSeriesArray.getTimeStep()
					.isRegular(),
					header.getEnsembleMember());
			}
		};

		final Listener<TimeSeriesArrays> tableSelectionChangeListener =
			new Listener<TimeSeriesArrays>() {
				public void performed(final TimeSeriesArrays selectedArrays) {
					chartBean.init(selectedArrays);
				}
			};

		final TimeSeriesObjectListener timeSeriesObjectListener =
			new TimeSeriesObjectListener() {
				// Looks up the rating curve series set for the table's key.
				public Object getSeriesObject(
					Object key,
					final TimeSeriesArray array) {
					if (ratingCurveSeriesSets != null) {
						return ratingCurveSeriesSets.get(key);
					}
					else {
						return null;
					}
				}

				public String getColumnCaption(
					final TimeSeriesArray timeSeriesArray,
					final boolean omitLocation) {
					return getColumnText(timeSeriesArray);
				}

				public Boolean getOverrulingGlobalDatum(TimeSeriesArray timeSeriesArray) {
					return null;
				}
			};

		tableBean = new TimeSeriesObjectTableBean(
			systemTime,
			createCornerText(),
			TimeSeriesDisplayUtils.getStageNumberFormat(displayOptions, Locale.getDefault(), arrays),
			tableOptions,
			timeSeriesObjectListener);

		tableBean.addSelectionChangeListener(tableSelectionChangeListener);
		tableBean.setUseShortTabCaptions(true);
		tableBean.initContextMenu();
		tableBean.repaint();
	}

	/**
	 * For example, with stage unit "m" and localDatum false, the result is "Stage \n(m) " followed
	 * by the global datum name.
	 */
	private String createCornerText() {
		final StringBuilder res = new StringBuilder(20);
		res.append("Stage" + " \n");
		res.append('(' + stageUnit + ')');
		if (!localDatum) {
			res.append(' ' + globalDatumName);
		}
		return res.toString();
	}

	/**
	 * The discharge unit comes from the parameter group, as either its display unit or its base
	 * unit depending on displayUnitsUsed. The trailing newline is part of the caption.
	 */
	private String getColumnText(final TimeSeriesArray array) {
		final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
		final StringBuilder res = new StringBuilder(20);
		final ParameterGroup group =  header.getRatingCurveDischargeParameter().getGroup();
		String unit = displayUnitsUsed ? group.getDisplayUnit() : group.getUnit();
		res.append("Discharge" + " \n");
		res.append('(' + unit + ')');
		res.append('\n');
		return res.toString();
	}

	/**
	 * Keeps only the threshold arrays for the rating curve's location and stage parameter, and
	 * returns null when none match.
	 */
	private ValueMarker[] createStageThresholdMarkers(
			final FewsTimeSeriesHeader ratingCurveHdr,
			final TimeSeriesArrays arrays,
			ValueMarkerPlus.LabelOrientation labelOrientation) {

		final TimeSeriesArrays res =
				arrays.getByHeaderFilter(
						FewsTimeSeriesHeader.getFilter(
								ratingCurveHdr.getLocation(),
								ratingCurveHdr.getRatingCurveStageParameter()));
		if (res.isEmpty()) {
			return null;
		}

		return createThresholdMarkers(res, labelOrientation);
	}

	/**
	 * Same as the stage variant, but filters on the discharge parameter.
	 */
	private ValueMarker[] createDischargeThresholdMarkers(
			final FewsTimeSeriesHeader ratingCurveHdr,
			final TimeSeriesArrays arrays,
			ValueMarkerPlus.LabelOrientation labelOrientation
	) {
		final TimeSeriesArrays res =
				arrays.getByHeaderFilter(
						FewsTimeSeriesHeader.getFilter(
								ratingCurveHdr.getLocation(),
								ratingCurveHdr.getRatingCurveDischargeParameter()));
		if (res.isEmpty()) {
			return null;
		}

		return createThresholdMarkers(res, labelOrientation);
	}

	/**
	 * The threshold value sets are matched to arrays by index, and null sets are skipped. A set
	 * whose markers throw is logged and skipped, so one bad set does not drop the others. The
	 * result is the joined markers, or an empty array.
	 */
	private ValueMarker[] createThresholdMarkers(final TimeSeriesArrays arrays, ValueMarkerPlus.LabelOrientation labelOrientation) {
		final ThresholdValueSet[] sets = TimeSeriesDisplayUtils.getApplicableThresholdValueSetsForArrays(
				chartOptions, arrays);
		ValueMarker[] res = new ValueMarker[0];
		for (int i = 0, n = sets.length; i < n; i++) {
			if(sets[i] != null) {
				final TimeSeriesArray timeSeriesArray = arrays.get(i);
				final double currentDatum = TimeSeriesDisplayUtils.getDatum(timeSeriesArray, localDatum);
				final FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
				ValueMarker[] valueMarkers;
				try {
					valueMarkers = TimeSeriesDisplayUtils.createThresholdMarkers(
							chartOptions, null, sets[i], currentDatum, header.getAggregationMillis(), getLabelInset(), labelOrientation);
				}
				catch (Exception e) {
					log.error(e.getMessage());
					continue;
				}
				if (valueMarkers != null) {
					res = (ValueMarker[]) ObjectArrayUtils.join(res, valueMarkers);
				}
			}
		}
		return res;
	}

	/**
	 * Integer division on the panel width: 900 pixels gives 30, and 300 pixels gives 10, raised to
	 * the minimum of 20. Before layout, when the width is 0, the inset is 120.
	 */
	private double getLabelInset() {
		final double labelLeftInset;
		if (getWidth() < 1) {
			labelLeftInset = 120;
		}
		else {
			labelLeftInset = Math.max(getWidth() / 30, 20);
		}
		return labelLeftInset;
	}

	/**
	 * Only the first value's comment is used; an empty array or a missing comment gives "".
	 */
	private static String getComment(final TimeSeriesArray array) {
		if (array.size() < 1) {
			return "";
		}
		final String comment = array.getComment(0);
		if (comment != null && !comment.isEmpty()) {
			return comment;
		}
		else {
			return "";
		}
	}

	/**
	 * Saves the divider position for the constructor of the next panel.
	 */
	public void dispose() {
		UserSettings.setInt(
			"TSD",
			"ratingCurveSplitterLocation",
			splitPane.getDividerLocation());
	}


	/**
	 * Builds a new chart bean and assigns it to the field without adding it to the split pane. It
	 * then runs update with display units, no data labels, zero thresholds, no threshold arrays,
	 * local datum and a linear axis, and returns the configured bean.
	 */
	public TimeSeriesChartBean createChart(TimeSeriesArrays ratingCurveArrays, RegionConfig regionConfig, long systemTime) {
		createChart(regionConfig);
		this.displayUnitsUsed = true;
		this.includeDataLabels = false;
		this.maxThresholdsIncluded = 0;
		update(ratingCurveArrays, new TimeSeriesArrays(new TimeSeriesArray[0]), systemTime, true, false);
		return chartBean;
	}

}
