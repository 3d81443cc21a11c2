/*
 * Shows rating-curve lookup tables as a chart in the lower half of a split pane, with a list of
 * curves and a value table in the upper half. The public update filters the incoming curves,
 * stores threshold, time, datum and axis settings, and refills the list. The list's selection
 * listener then calls the private update with the single selected curve, which rebuilds the title,
 * axis labels, threshold markers and table. clear and the private update swap between an
 * empty-message panel and the split pane, tracked by isEmpty. dispose saves the divider position
 * that the constructor reads back.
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

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableListItem;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableSeriesSets;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectTableBean;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.jfreechart.JFreeChartUtils;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;
import org.jfree.chart.plot.ValueMarker;

/**
 * A panel that shows a chart and a table for lookup table TimeSeriesArrays.
 */
public class LookupTableChartPanel extends JPanel implements Disposable
{
	private static final Logger log = Logger.getLogger(LookupTableChartPanel.class);
	private static final Messages messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");

	/**
	 * Curve picked in the list; read by the chart options for axis captions and reused across
	 * public updates when it is still among the new curves.
	 */
	private TimeSeriesArray selectedArray;
	/**
	 * Starts as an empty collection so marker creation has arrays to filter before the first
	 * public update supplies real thresholds.
	 */
	private TimeSeriesArrays thresholdTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
	private LookupTableSeriesSets lookupTableSeriesSets;

	/**
	 * Integer.MAX_VALUE puts no cap on the number of lower and upper thresholds the chart draws;
	 * the public createChart sets it to 0.
	 */
	private int maxThresholdsIncluded = Integer.MAX_VALUE;
	private DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss"); // default pattern, can be set via setDateFormat
	/**
	 * "-" is also the fallback when a curve header gives no stage or discharge unit; both units
	 * are overwritten by initializeUnitsAndPrecision.
	 */
	private String stageUnit = "-";
	private String dischargeUnit = "-";
	private int stagePrecision = 2;
	private int dischargePrecision = 1;

	private FewsEnvironment environment;
	private final RegionConfig regionConfig;
	private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
	private String localDatumName;
	private String globalDatumName;
	private boolean localDatum = true;
	private boolean logarithmicAxis;
	private long displayTime = System.currentTimeMillis();
	private Font titleFont;
	private Font thresholdLabelFont;
	private boolean includeDataLabels;
	private boolean displayUnitsUsed = true; //whether to use display group units or regular group units in all plots and tables.

	private JSplitPane splitPane;
	private JPanel emptyPanel;
	private TimeSeriesChartBean chartBean;
	private TimeSeriesObjectTableBean tableBean;
	private final JList list;
	private final DefaultListModel<LookupTableListItem> listModel;

	/**
	 * Starts false, so the clear call in the constructor really swaps the split pane out for the
	 * empty panel.
	 */
	private boolean isEmpty;
	/**
	 * First non-null chart colour seen for a table column, used as the header colour for columns
	 * that have no chart colour.
	 */
	private Color tableHeaderColor;

	public LookupTableChartPanel(RegionConfig regionConfig, TimeSeriesDisplayOptions displayOptions, String localDatumName,
								 String globalDatumName, Font titleFont, Font thresholdLabelFont)
	{
		if (displayOptions == null)
			throw new IllegalArgumentException("displayOptions == null");
		if (localDatumName == null)
			throw new IllegalArgumentException("localDatumName == null");
		if (globalDatumName == null)
			throw new IllegalArgumentException("globalDatumName == null");

		this.regionConfig = regionConfig;
		this.displayOptions = displayOptions;
		this.localDatumName = localDatumName;
		this.globalDatumName = globalDatumName;
		this.titleFont = titleFont;
		this.thresholdLabelFont = thresholdLabelFont;

		setLayout(new BorderLayout());

		splitPane = new JSplitPane();
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setBorder(null);
		splitPane.setOneTouchExpandable(true);
		splitPane.setResizeWeight(1.0f);
		splitPane.setDividerSize(8);
		// Restores the divider position that dispose stored under the same keys, defaulting to 200
		// pixels.
		splitPane.setDividerLocation(UserSettings.getInt("TSD", "ratingCurveSplitterLocation", 200));
		add(splitPane);

		emptyPanel = new JPanel(new BorderLayout());
		JLabel label = new JLabel(messages.getString("Global.NoRatingCurve"), JLabel.CENTER);
		emptyPanel.add(label, BorderLayout.CENTER);

		createChart(regionConfig);
		splitPane.add(chartBean, JSplitPane.BOTTOM);
		// Rebuilds the chart on every resize so its layout follows the new size.
		chartBean.addComponentListener(new ComponentResizedAdapter(event -> chartBean.rebuild()));

		listModel = new DefaultListModel<>();
		list = new JList(listModel);
		list.setFixedCellWidth(200);
		list.setBorder(BorderFactory.createEtchedBorder());
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Selection changes, including those made by updateList, drive the private update that
		// actually draws a curve.
		list.getSelectionModel().addListSelectionListener(this::selectionListener);

		// Shows the empty-message panel until a non-empty update arrives; the private update swaps
		// the split pane back in.
		clear();
	}

	public void setEnvironment(FewsEnvironment environment)
	{
		this.environment = environment;
	}

	public void setDateFormat(DateFormat dateFormat)
	{
		if (dateFormat == null)
			throw new IllegalArgumentException("dateFormat == null");
		this.dateFormat = dateFormat;
	}

	public void clear()
	{
		// Returns early when already empty, so the split pane is never removed twice and the empty
		// panel is never added twice.
		if (isEmpty)
			return;
		remove(splitPane);
		add(emptyPanel, BorderLayout.CENTER);
		isEmpty = true;
	}

	public void setDisplayUnitsUsed(boolean displayUnitsUsed)
	{
		this.displayUnitsUsed = displayUnitsUsed;
	}

	public void setIncludeDataLabels(boolean includeDataLabels)
	{
		this.includeDataLabels = includeDataLabels;
	}

	public void setIncludeThresholds(int maxThresholdsIncluded)
	{
		this.maxThresholdsIncluded = maxThresholdsIncluded;
	}

	/**
	 * Removes empty arrays from the caller's collection in place; if none remain the panel is
	 * cleared and the stored settings are left unchanged. Otherwise it stores the settings, moves
	 * the system-time marker and rebuilds the list. Drawing then happens through the selection
	 * listener when the list selection is set. The list is shown only when there is more than one
	 * curve.
	 */
	public void update(TimeSeriesArrays ratingCurveArrays, TimeSeriesArrays thresholdTimeSeriesArrays, long displayTime,
					   boolean localDatum, boolean logarithmicAxis)
	{
		if (ratingCurveArrays == null)
			throw new IllegalArgumentException("ratingCurveArrays == null");
		ratingCurveArrays.removeEmpty();

		if (ratingCurveArrays.isEmpty())
			clear();
		else
		{
			this.thresholdTimeSeriesArrays = thresholdTimeSeriesArrays;
			this.displayTime = displayTime;
			this.localDatum = localDatum;
			this.logarithmicAxis = logarithmicAxis;
			chartBean.putTimeMarker("systemTime", displayTime);
			// Keeps the previous selection if it is still present, and passes true as the location
			// flag when the arrays have no common location id.
			updateList(ratingCurveArrays, getTimeSeriesArrayForSelection(ratingCurveArrays), ratingCurveArrays.getCommonLocationId() == null);
			list.setVisible(ratingCurveArrays.size() > 1);
		}
	}

	private void update(TimeSeriesArrays ratingCurveArrays)
	{
		// Builds the series sets that the table's object listener serves, then draws one curve.
		// Title, units, precisions and threshold markers all come from the first array's header.
		// Units must be initialised before the axis labels, and before the corner text that
		// createCornerText builds from stageUnit.
		lookupTableSeriesSets = new LookupTableSeriesSets(ratingCurveArrays, displayTime, displayOptions.isStageAxisVertical());

		initializeUnitsAndPrecision(ratingCurveArrays);

		ValueMarker[] rangeMarkers;
		ValueMarker[] domainMarkers;
		// When stage is vertical, stage thresholds become horizontal range markers and discharge
		// thresholds vertical domain markers; otherwise the two swap.
		if (displayOptions.isStageAxisVertical())
		{
			rangeMarkers = createStageThresholdMarkers((FewsTimeSeriesHeader)ratingCurveArrays.get(0).getHeader(), thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.HORIZONTAL, thresholdLabelFont);
			domainMarkers = createDischargeThresholdMarkers((FewsTimeSeriesHeader)ratingCurveArrays.get(0).getHeader(), thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.VERTICAL, thresholdLabelFont);
		}
		else
		{
			rangeMarkers = createDischargeThresholdMarkers((FewsTimeSeriesHeader)ratingCurveArrays.get(0).getHeader(), thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.HORIZONTAL, thresholdLabelFont);
			domainMarkers = createStageThresholdMarkers((FewsTimeSeriesHeader)ratingCurveArrays.get(0).getHeader(), thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.VERTICAL, thresholdLabelFont);
		}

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

		// The title shows the location, then the table name with the start time of the first
		// series set formatted by dateFormat, then the first value's comment, each on its own
		// line. The id/name form comes from the environment when one is set.
		long startTime = lookupTableSeriesSets.getStartTime(0);
		Location location = ((FewsTimeSeriesHeader)ratingCurveArrays.get(0).getHeader()).getLocation();
		String comment = getComment(ratingCurveArrays.get(0));
		String lookupTableName = LookupTableDisplayUtils.getLookupTableName(ratingCurveArrays.get(0), regionConfig.getParameters(), false);
		if (environment == null)
		{
			chartBean.setTitle(location.getName() + "\n "+ lookupTableName + " valid since " + dateFormat.format(new Date(startTime)) + '\n' + comment);
		}
		else
		{
			chartBean.setTitle(environment.getIdNameDescription(location.getId(), location.getShortName(), location.getName()) + "\n "
					+ lookupTableName + " valid since " + dateFormat.format(new Date(startTime)) + '\n' + comment);
		}
		if (displayOptions.isStageAxisVertical())
			chartBean.setXAxisLabel("Discharge (" + dischargeUnit + ')');

		chartBean.setIncludeDataLabels(includeDataLabels, false);
		chartBean.setCommentsVisible(false);

		chartBean.setMaxLowerThresholdsIncluded(maxThresholdsIncluded);
		chartBean.setMaxUpperThresholdsIncluded(maxThresholdsIncluded);

		chartBean.setDatumLocal(localDatum);
		chartBean.setRatingCurveLogarithmicAxis(logarithmicAxis);

		chartBean.setRangeValueMarkers(rangeMarkers);
		chartBean.setDomainValueMarkers(domainMarkers);

		if (displayOptions.isStageAxisVertical())
			chartBean.setXAxisPrecision(dischargePrecision);
		else
			chartBean.setXAxisPrecision(stagePrecision);

		// The chart is initialised before the table is refreshed, so the table's header-colour
		// lookup can find the chart's series colours.
		chartBean.init(ratingCurveArrays);

		// The table is built once, on the first drawn curve, together with the list beside it;
		// later calls only refresh its corner text, datum and arrays.
		if (tableBean == null)
		{
			createTable(ratingCurveArrays, displayTime);

			JPanel panel = new JPanel(new BorderLayout());
			panel.add(list, BorderLayout.WEST);
			panel.add(tableBean, BorderLayout.CENTER);

			splitPane.add(panel, JSplitPane.TOP);
		}
		tableBean.setCornerText(createCornerText(ratingCurveArrays.get(0)));
		tableBean.setDatumLocal(localDatum);
		tableBean.updateTimeSeriesArrays(ratingCurveArrays, null);

		// Brings the split pane back after a clear, so a curve that is drawn is always visible.
		if (isEmpty)
		{
			remove(emptyPanel);
			add(splitPane);
			isEmpty = false;
		}
	}

	/**
	 * Does nothing for an empty collection. Null units fall back to "-", and precisions come from
	 * the display options for the header's stage and discharge parameters.
	 */
	private void initializeUnitsAndPrecision(TimeSeriesArrays ratingCurveArrays)
	{
		if (ratingCurveArrays.size() < 1)
			return;
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)ratingCurveArrays.get(0).getHeader();
		stageUnit = header.getRatingCurveStageUnit();
		dischargeUnit = header.getRatingCurveDischargeUnit();
		if (stageUnit == null)
			stageUnit = "-";
		if (dischargeUnit == null)
			dischargeUnit = "-";
		stagePrecision = displayOptions.getPrecision(header.getRatingCurveStageParameter(), null, true, null);
		dischargePrecision = displayOptions.getPrecision(header.getRatingCurveDischargeParameter(), null, true, null);
	}

	/**
	 * Chart options shared by the chart bean and threshold marker creation. They read this panel's
	 * current selection, datum and unit fields each time, so they follow later updates without
	 * being rebuilt.
	 */
	private final TSDChartOptions chartOptions = new TSDChartOptions() {
		public String getAxisCaption(Object plotKey)
		{
			// "?" before any curve is selected. Scalar maps get a caption from their domain
			// parameter. With stage vertical, the global datum name is appended only when the
			// local datum is off.
			if (selectedArray == null)
				return "?";
			else if (selectedArray.getType() == TimeSeriesArray.Type.SCALAR_MAP)
				return getScalarMapAxisCaption(selectedArray);
			else if (displayOptions.isStageAxisVertical())
			{
				if (localDatum)
					return "Stage (" + stageUnit + ')';
				else
					return "Stage (" + stageUnit + ") " + globalDatumName;
			}
			else
				return "Discharge (" + dischargeUnit + ')';
		}

		public String getSeriesCaption(TimeSeriesArray timeSeriesArray)
		{
			return ((FewsTimeSeriesHeader)timeSeriesArray.getHeader()).getLocation().getShortName();
		}

		public double getSeriesLineWidth(TimeSeriesArray selectedArray)
		{
			return 2.0;
		}

		public Object getPlotKey(TimeSeriesArray timeSeriesArray)
		{
			// A constant key puts every series into a single plot.
			return "ratingcurve"; // hard-coded so there is only one plot
		}

		public Object getRightAxisKey(TimeSeriesArray timeSeriesArray)
		{
			// Null means no series is placed on a right-hand axis.
			return null;
		}

		// Uses the stage precision for ticks when stage is vertical and the discharge precision
		// otherwise, both formatted for the default locale.
		public NumberFormat getAxisTickNumberFormat(Object plotKey)
		{
			if (displayOptions.isStageAxisVertical())
				return TimeSeriesDisplayUtils.getNumberFormat(stagePrecision, Locale.getDefault());
			else
				return TimeSeriesDisplayUtils.getNumberFormat(dischargePrecision, Locale.getDefault());
		}
	};

	private void createChart(RegionConfig regionConfig)
	{
		// The options get the display options and region config before the bean is built with
		// them.
		chartOptions.setDisplayOptions(displayOptions);
		chartOptions.setRegionConfig(regionConfig);

		chartBean = new TimeSeriesChartBean(null, DateFormat.getInstance(), localDatumName, globalDatumName,
				TimeSeriesDialog.MESSAGES.getString("Global.OriginBarToolTip"),
				TimeSeriesDialog.MESSAGES.getString("Global.QualityBarToolTip"), "",
				chartOptions, displayOptions.isOnlyShowThresholdsSharedByAllSeries());
		if (titleFont != null)
			chartBean.setTitleFont(titleFont);
		if (thresholdLabelFont != null)
			chartBean.setThresholdLabelFont(thresholdLabelFont);
		chartBean.setLegendLocation(LegendTitlePlus.LegendLocation.VERTICAL);
		// The legend is hidden; each series' location short name is still its caption.
		chartBean.setLegendVisible(false);
	}

	/**
	 * Builds the table bean with column captions from getColumnText, header colours taken from the
	 * chart, and discharge-parameter precision.
	 */
	private void createTable(TimeSeriesArrays selectedArrays, final long displayTime)
	{

		DefaultTableOptions defaultTableOptions = new DefaultTableOptions()
		{
			public String getColumnCaption(TimeSeriesArray timeSeriesArray)
			{
				return getColumnText(timeSeriesArray);
			}

			public Color getColumnHeaderColor(TimeSeriesArray timeSeriesArray)
			{
				// Falls back to the first chart colour seen when the chart has no colour for this
				// array; before any colour is seen it returns null.
				Color color = chartBean.getTimeSeriesArrayColor(timeSeriesArray);

				if (color != null)
				{
					if (tableHeaderColor == null)
						tableHeaderColor = color;
					return color;
				}

				return tableHeaderColor;
			}

			public int getPrecision(TimeSeriesArray timeSeriesArray)
			{
				FewsTimeSeriesHeader header = ((FewsTimeSeriesHeader)timeSeriesArray.getHeader());
				return displayOptions.getPrecision(header.getRatingCurveDischargeParameter(), header.getQualifierSet(), timeSeriesArray.getTimeStep().isRegular(), header.getEnsembleMember());
			}
		};

		// Selecting arrays inside the table re-initialises the chart with just those arrays.
		Listener<TimeSeriesArrays> arraysListener = new Listener<TimeSeriesArrays>(){public void performed(TimeSeriesArrays selectedArrays){chartBean.init(selectedArrays);}};

		TimeSeriesObjectListener timeSeriesObjectListener = new TimeSeriesObjectListener() {
			public Object getSeriesObject(Object key, TimeSeriesArray timeSeriesArray)
			{
				// Returns null before the first curve has been drawn, because the series sets are
				// only built by the private update.
				if (lookupTableSeriesSets != null)
					return lookupTableSeriesSets.get(key);
				else
					return null;
			}

			public String getColumnCaption(TimeSeriesArray timeSeriesArray, boolean includeLocationName)
			{
				return getColumnText(timeSeriesArray);
			}

			// Null applies no datum override to any column.
			public Boolean getOverrulingGlobalDatum(TimeSeriesArray timeSeriesArray)
			{
				return null;
			}
		};

		tableBean = new TimeSeriesObjectTableBean(displayTime, createCornerText(selectedArrays.get(0)),
				TimeSeriesDisplayUtils.getStageNumberFormat(displayOptions, Locale.getDefault(), selectedArrays),
				defaultTableOptions, timeSeriesObjectListener);
		// The context menu is initialised after the selection listener is attached and after the
		// short tab captions are switched on.
		tableBean.addSelectionChangeListener(arraysListener);
		tableBean.setUseShortTabCaptions(true);
		tableBean.initContextMenu();
		tableBean.repaint();
	}

	private void selectionListener(ListSelectionEvent e)
	{
		// Ignores intermediate events while the selection is still changing, and events where
		// nothing is selected.
		if (e.getValueIsAdjusting())
			return;
		if (list.getSelectedValue() == null)
			return;
		selectedArray = ((LookupTableListItem)list.getSelectedValue()).getTimeSeriesArray();
		if (selectedArray == null)
			return;

		// Wraps the single selected curve so the private update draws only that one.
		TimeSeriesArrays tsAs = new TimeSeriesArrays(selectedArray);
		update(tsAs);
	}

	/**
	 * Returns the stored selection only while it is still among the given arrays, so a stale
	 * selection is dropped on new data.
	 */
	private TimeSeriesArray getTimeSeriesArrayForSelection(TimeSeriesArrays arrays)
	{
		if (selectedArray == null)
			return null;
		if (arrays.contains(selectedArray))
			return selectedArray;
		return null;
	}

	/**
	 * Rebuilds the list and selects the matching entry by identity, or the first one. With three
	 * arrays where the previous selection is at index 2, index 2 is selected; with no match, index
	 * 0 is selected. The resulting selection change drives the redraw.
	 */
	private void updateList(TimeSeriesArrays timeSeriesArrays, TimeSeriesArray selectedSeries, boolean sameLocation)
	{
		listModel.clear();
		int found = -1;
		int count = timeSeriesArrays.size();
		for (int i=0;i<count;i++)
		{
			listModel.addElement(new LookupTableListItem(timeSeriesArrays.get(i), sameLocation, regionConfig.getParameters()));
			if (timeSeriesArrays.get(i) == selectedSeries)
				found = i;
		}
		list.setModel(listModel);
		if (found > -1)
			list.setSelectedIndex(found);
		else
			list.setSelectedIndex(0);
	}

	/**
	 * Uses the first domain parameter when stage is vertical, and appends the global datum name
	 * only when the local datum is off and the parameter group has a datum. Otherwise it uses the
	 * header's own parameter, with no datum suffix.
	 */
	private String getScalarMapAxisCaption(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
		if (displayOptions.isStageAxisVertical())
		{
			Parameter parameter = regionConfig.getParameters().get(header.getDomainParameterId(0));
			if (localDatum || !parameter.getGroup().hasDatum())
				return  parameter.getShortName() + " (" +  parameter.getGroup().getUnit() + ')';
			return  parameter.getShortName() + " (" +  parameter.getGroup().getUnit() + ") " + globalDatumName;
		}
		else
			return header.getParameter().getShortName() + " (" + header.getParameter().getGroup().getUnit() + ')';
	}

	/**
	 * Two-line table corner label. Scalar maps give the domain parameter name and unit; other
	 * curves give "Stage" and stageUnit, so it depends on initializeUnitsAndPrecision having run.
	 * With the local datum off and a unit of m, the result is "Stage \n(m) " followed by the
	 * global datum name.
	 */
	private String createCornerText(TimeSeriesArray array)
	{
		if (array.getType() == TimeSeriesArray.Type.SCALAR_MAP)
		{
			FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
			Parameter parameter = regionConfig.getParameters().get(header.getDomainParameterId(0));
			StringBuilder builder = new StringBuilder(20);
			builder.append(parameter.getShortName() + " \n");
			builder.append('(' + parameter.getGroup().getUnit() + ')');
			if (localDatum || !parameter.getGroup().hasDatum())
				return  builder.toString();
			builder.append(' ' + globalDatumName);
			return  builder.toString();
		}
		else
		{
			StringBuilder builder = new StringBuilder(20);
			builder.append("Stage \n");
			builder.append('(' + stageUnit + ')');
			if (localDatum)
				return  builder.toString();
			builder.append(' ' + globalDatumName);
			return  builder.toString();
		}
	}

	/**
	 * Rating curves are labelled "Stage" with their stage parameter, and other arrays with the
	 * first domain parameter's short name; the same datum-suffix rule applies as for the axis
	 * caption.
	 */
	private String getXAxisLabel(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
		Parameter parameter = (array.getType() == TimeSeriesArray.Type.RATING_CURVE) ? header.getRatingCurveStageParameter() : regionConfig.getParameters().get(header.getDomainParameterId(0));
		String label = (array.getType() == TimeSeriesArray.Type.RATING_CURVE) ? "Stage" : parameter.getShortName();
		if (localDatum || !parameter.getGroup().hasDatum())
			return  label + " (" +  parameter.getGroup().getUnit() + ')';
		return  label + " (" +  parameter.getGroup().getUnit() + ") " + globalDatumName;
	}

	/**
	 * Rating curves show "Discharge" and others the parameter short name. The unit is the group's
	 * display unit or its plain unit according to displayUnitsUsed, and the caption ends with a
	 * newline.
	 */
	private String getColumnText(TimeSeriesArray array)
	{
		FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)array.getHeader();
		Parameter parameter = (array.getType() == TimeSeriesArray.Type.RATING_CURVE) ? header.getRatingCurveDischargeParameter() : header.getParameter();
		String label = (array.getType() == TimeSeriesArray.Type.RATING_CURVE) ? "Discharge" : parameter.getShortName();

		String unit = displayUnitsUsed ? parameter.getGroup().getDisplayUnit() : parameter.getGroup().getUnit();
		StringBuilder builder = new StringBuilder(20);
		builder.append(label + " \n");
		builder.append('(' + unit + ')');
		builder.append('\n');
		return  builder.toString();
	}

	/**
	 * Keeps only threshold arrays whose location and parameter match the curve's location and
	 * stage parameter; returns null when none match, so the chart gets no markers.
	 */
	private ValueMarker[] createStageThresholdMarkers(FewsTimeSeriesHeader ratingCurveHeader,
	        TimeSeriesArrays<FewsTimeSeriesHeader> selectedArrays, ValueMarkerPlus.LabelOrientation labelOrientation, Font labelFont)
	{
		TimeSeriesArrays arrays = selectedArrays.filterIfNeeded(a -> ((FewsTimeSeriesHeader)a.getHeader()).locationAndParameterEquals(ratingCurveHeader.getLocation(), ratingCurveHeader.getRatingCurveStageParameter()));
		if (arrays.isEmpty())
			return null;
		return createThresholdMarkers(arrays, labelOrientation, labelFont);
	}

	/**
	 * Same as the stage version, matched against the curve's discharge parameter instead.
	 */
	private ValueMarker[] createDischargeThresholdMarkers(FewsTimeSeriesHeader ratingCurveHeader,
														  TimeSeriesArrays<FewsTimeSeriesHeader> selectedArrays, ValueMarkerPlus.LabelOrientation labelOrientation, Font labelFont)
	{
		TimeSeriesArrays arrays = selectedArrays.filterIfNeeded(t -> ((FewsTimeSeriesHeader)t.getHeader()).locationAndParameterEquals(ratingCurveHeader.getLocation(), ratingCurveHeader.getRatingCurveDischargeParameter()));
		if (arrays.isEmpty())
			return null;
		return createThresholdMarkers(arrays, labelOrientation, labelFont);
	}

	private ValueMarker[] createThresholdMarkers(TimeSeriesArrays<FewsTimeSeriesHeader> timeSeriesArrays, ValueMarkerPlus.LabelOrientation labelOrientation, Font labelFont)
	{
		// Threshold value set i belongs to array i, which gives each array its own datum,
		// precision and aggregation period.
		final ThresholdValueSet[] thresholdValueSets = TimeSeriesDisplayUtils.getApplicableThresholdValueSetsForArrays(chartOptions, timeSeriesArrays);

		ValueMarker[] valueMarkers = JFreeChartUtils.VALUE_MARKER_CLASZ.emptyArray();

		for (int i = 0, n = thresholdValueSets.length; i < n; i++)
		{
			if (thresholdValueSets[i] != null)
			{
				TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
				double datum = TimeSeriesDisplayUtils.getDatum(timeSeriesArray, localDatum);
				FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)timeSeriesArray.getHeader();
				int precision = chartOptions.getPrecision(timeSeriesArray);

				ValueMarker[] markers;
				try
				{
					markers = TimeSeriesDisplayUtils.createThresholdMarkers(chartOptions, null, thresholdValueSets[i], datum, header.getAggregationMillis(),
							getLabelInset(), labelOrientation, precision, Locale.getDefault(), labelFont);
				}
				catch (Exception e)
				{
					// A failure for one threshold set is logged and that set skipped, so the other
					// sets still produce markers.
					log.error(e.getMessage());
					continue;
				}
				if (markers != null)
					valueMarkers = JFreeChartUtils.VALUE_MARKER_CLASZ.join(valueMarkers, markers);
			}
		}
		return valueMarkers;
	}

	/**
	 * Label inset in pixels, using integer division by 30 with a minimum of 20. Width 900 gives
	 * 30, width 300 gives 20 (300/30 = 10, raised to 20), and a width below 1 gives 120.
	 */
	private double getLabelInset()
	{
		return getWidth() < 1 ? 120.0 : Math.max(getWidth() / 30, 20);
	}

	/**
	 * Returns the comment of the first value, or an empty string for an empty array or a missing
	 * comment, so the title never contains "null".
	 */
	private static String getComment(TimeSeriesArray array)
	{
		if (array.size() < 1)
			return "";
		String comment = array.getComment(0);
		if (comment == null || comment.isEmpty())
			return "";
		return comment;
	}

	/**
	 * Stores the divider position under the keys the constructor reads, so the next panel opens
	 * with the same split.
	 */
	public void dispose()
	{
		UserSettings.setInt("TSD", "ratingCurveSplitterLocation", splitPane.getDividerLocation());
	}

	/**
	 * Creates a chart showing the provided TimeSeriesArrays.
	 * @return a chart
	 */
	public TimeSeriesChartBean createChart(TimeSeriesArrays ratingCurveArrays, RegionConfig regionConfig, long displayTime)
	{
		// Replaces chartBean with a fresh one, switches to display units, no data labels, no
		// thresholds, local datum and a linear axis, then runs the public update with empty
		// threshold arrays. If every curve is empty the panel is cleared and the new bean is
		// returned uninitialised.
		createChart(regionConfig);
		displayUnitsUsed = true;
		includeDataLabels = false;
		maxThresholdsIncluded = 0;
		update(ratingCurveArrays, new TimeSeriesArrays(TimeSeriesArray.clasz.emptyArray()), displayTime, true, false);
		return chartBean;
	}



}
