/*
 * A Swing panel that hosts a JFreeChart time-series chart with one or more subplots sharing a
 * single domain axis. Each init call splits the incoming arrays into marker arrays and plotted
 * arrays, saves the manual axis ranges and background paints of the previous subplots by plot key,
 * recomputes the plot keys, and ends with rebuild(). The legend listener keeps legend
 * highlighting, the selected series and the selection listeners in step. Resizing zeroes the
 * cached axis and legend widths. Every constructor runs through the twelve-argument one, which
 * checks its required arguments and ends with initChart().
 */
package nl.ixvodex.fews.gui.plugin.timeseries.chart;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Paint;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import javax.swing.JPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDialog;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.SelectedTimeSteps;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.SelectedTimeStepsBuilder;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.config.system.PredefinedColor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.EditableValueMarker;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.TableTitle;
import nl.ixvodex.libx.jfreechart.TimeStepTick;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.libx.jfreechart.event.LegendChangeListener;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleEdge;

public class TimeSeriesChartBean extends JPanel
{
	private static final Logger log = LogManager.getLogger();

	private static final int ORIGIN_BAR = 1;
	private static final int QUALITY_BAR = 2;
	private static final int COMMENT_BAR = 3;
	/**
	 * Read once when the class loads, so later changes to the default separator do not reach this
	 * constant.
	 */
	private static final char DECIMAL_SEPARATOR = TextUtils.getDecimalSeparator();
	/**
	 * The message bundle named "messages" is loaded from the package of TimeSeriesDialog, not from
	 * this chart package.
	 */
	private static final Messages messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
	/**
	 * Declared before the colour fields below, so their initializers always see true;
	 * setUseColorScheme recomputes both colours.
	 */
	private boolean useColorScheme = true;

	// Date
	private DateFormat dateFormat = new SimpleDateFormat();
	/**
	 * Starts as the same instance as dateFormat, so until it is reassigned, the legend and
	 * tooltips format dates identically.
	 */
	private DateFormat toolTipDateFormat = dateFormat;
	/**
	 * Assigned in the constructor with pattern "0.0" and the language locale's symbols, so 12.34
	 * prints as "12.3", or "12,3" under a comma-decimal locale.
	 */
	private NumberFormat durationCurveXAxisFormat;

	// Data
	private Map chartModelsPerArray = null;
	/**
	 * Keyed by plot key, holding the arrays drawn against the left and right value axes.
	 */
	private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey = null;
	private Map<Object, TimeSeriesArrays> rightArraysPerPlotKey = null;
	/**
	 * Recomputed by init; storeOldAxesRanges and storeOldPlotBackgroundColors pair plotKeys[i]
	 * with subPlots[i] and skip all work when the two lengths differ.
	 */
	private Object[] plotKeys = null;

	// Chart Plot
	private ChartPanelPlus chartPanel = null;
	private boolean allowedTimeSeriesSelectionInChart = false;
	private Listener<Period> editPeriodSelectedListener = null;
	private boolean editPeriodRectangleDrawn = false;
	private Period unzoomedPeriod;
	/**
	 * Period.NEVER until a zoom has been applied.
	 */
	private Period zoomedPeriod = Period.NEVER;
	private boolean onlyShowThresholdsSharedByAllSeries = false;

	// Zoom
	private final ZoomHistory zoomHistory = new ZoomHistory();

	private Range subplotsMinimumRange = null;
	// Time Series Arrays
	private TimeSeriesArrays timeSeriesArrays = null;
	/**
	 * Filled by init with the input arrays that isMarkerTimeSeriesArray accepts; they are kept
	 * apart from timeSeriesArrays.
	 */
	private TimeSeriesArrays markerTimeSeriesArrays = null;

	private Map colors = new HashMap();

	private boolean datumLocal = true;
	/**
	 * Compared with datumLocal in storeOldAxesRanges; when the two differ, saved manual ranges are
	 * discarded.
	 */
	private boolean lastRebuildDatumLocal = datumLocal;
	private boolean showUnreliableValues = true;

	private String localDatumName = "local datum";
	private String globalDatumName = "global datum";

	/**
	 * These three defaults stay only when the constructor receives null for the matching tooltip
	 * argument.
	 */
	private String originBarToolTip = "origin bar";
	private String qualityBarToolTip = "quality bar";
	private String commentBarToolTip = "comment bar";

	/**
	 * Evaluated with useColorScheme still true; a non-null backgroundColor constructor argument
	 * replaces this value.
	 */
	private Color backgroundColor = PredefinedColor.CHART_BACKGROUND.getColor(useColorScheme);
	private Color plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor(useColorScheme);

	private Image plotBackgroundImage = null;
	private Image plotForegroundImage = null;

	/**
	 * A LinkedHashMap, so time markers keep the order in which they were added; removeTimeMarkers
	 * empties it.
	 */
	private final Map<Object, long[]> timeMarkerTimes = new LinkedHashMap<Object, long[]>();
	private LegendTitlePlus.LegendLocation legendLocation = LegendTitlePlus.LegendLocation.HORIZONTAL;
	private String title = null;
	private String bottomTitle = null;
	private String xAxisLabel = null;
	private int xAxisPrecision = 1;
	private boolean legendVisible = true;
	/**
	 * Index-aligned with plotKeys, one subplot per plot key.
	 */
	private XYPlotPlus[] subPlots = null;
	private CombinedDomainXYPlotPlus plot;

	private Title[] rightLegends = null;
	private LegendTitlePlus bottomLegend = null;
	private TableTitle bottomTextTitle = null;

	private ValueAxis xAxis;
	
	private final ChartOptions chartOptions;

	private final Listeners<Period> zoomPeriodChangeListeners = new Listeners<Period>();
	private final Listeners<TimeSeriesArrays> selectionChangeListeners = new Listeners<TimeSeriesArrays>();
	private final Listeners<ChartClickEvent> seriesDoubleClickedListeners = new Listeners<ChartClickEvent>();
	
	private JFreeChartPlus chart;

	private int maxLowerThresholdsIncluded = 1;
	private int maxUpperThresholdsIncluded = 1;
	private boolean includeUnreliableValuesInAutoRange = true;
	private boolean includeDataLabels = false;
	private boolean showThresholdColorsInBackground = false;
	private boolean validationStepsAvailable = false;
	private boolean flagSourcesVisible = false;
	private boolean usersVisible = false;
	private boolean commentsVisible = false;
	private boolean ratingCurveLogarithmicAxis = false;
	private boolean equalScale = false;

	private long[] filteredTimes = null;

	private boolean stackPlotMenuItemSelected = false;
	private boolean scalarPlot = true;
	private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;

	Marker[] rangeValueMarkers = null;
	Marker[] domainValueMarkers = null;

	/**
	 * Keyed by the pair of plot key and series header, so one header shown in two plots gets
	 * separate marker sets.
	 */
	private Map<CompoundKey<Object, TimeSeriesHeader>, Marker[]> leftThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>, Marker[]>();
	private Map<CompoundKey<Object, TimeSeriesHeader>, Marker[]> rightThresholdMarkers = new HashMap<CompoundKey<Object, TimeSeriesHeader>, Marker[]>();
	/**
	 * Starts as an empty array, not null.
	 */
	private boolean[] plotHasVariableThresholdMarkers = Clasz.booleans.emptyArray();

	private final SelectedTimeStepsBuilder selectedTimeStepBuilder = new SelectedTimeStepsBuilder();
	private final char[] numberFormatBuffer = new char[20];
	private ThresholdGroupList selectedThresholdGroups = null;

	/**
	 * Filled by storeOldAxesRanges and storeOldPlotBackgroundColors while init still holds the
	 * previous plot keys; keyed by plot key rather than subplot index.
	 */
	Map<Object, Range> oldLeftAxesRanges = new HashMap<Object, Range>();
	Map<Object, Range> oldRightAxesRanges = new HashMap<Object, Range>();
	Map<Object, Paint> oldPlotBackgroundColors = new HashMap<Object, Paint>();
	private Map<Object, Object> subPlotKeyToSharedPlotKeyMap = new HashMap<Object, Object>();

	private Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap = null;
	private final Map<String, BufferedImage> markerIconNameToImageMap = new HashMap<String, BufferedImage>();
	private final Map<FewsTimeSeriesHeader, BufferedImage> markerHeaderToLegendImageMap = new HashMap<FewsTimeSeriesHeader, BufferedImage>();

	private boolean stackPlotWarningGiven = false;

	/**
	 * Builds legend text as "location - parameter", followed by the module instance when present,
	 * the datum description, a non-empty scenario id and a formatted simulation date unless it is
	 * Long.MIN_VALUE. For example, location A and parameter H with a null local datum description
	 * and no other extras give "A - H". The series key must be a TimeSeriesKey or the cast fails.
	 */
	private final XYSeriesLabelGenerator timeSeriesLabelGenerator = new XYSeriesLabelGenerator()
	{
		public String generateLabel( XYDataset xySeries, int seriesIndex)
		{
			TimeSeriesKey seriesKey = (TimeSeriesKey) xySeries.getSeriesKey(seriesIndex);
			TimeSeriesArray timeSeriesArray = seriesKey.getTimeSeriesArray();
			TimeSeriesHeader header = timeSeriesArray.getHeader();
			String legendName = header.getLocationId() + " - " + header.getParameterId();
			if ( header instanceof FewsTimeSeriesHeader)
			{
				if (((FewsTimeSeriesHeader) header).getModuleInstanceId() != null)
				{
					legendName = legendName + " - " + ((FewsTimeSeriesHeader) header).getModuleInstanceId();
				}
			}
			// datumLocal is read on each call, so labels follow the current datum mode; the global
			// description is appended without a null check.
			if ( datumLocal)
			{
				String localDatumDescription = timeSeriesArray.getLocalDatum().getDescription();
				if ( localDatumDescription != null) legendName = legendName + " - " + localDatumDescription;
			}
			else
			{
				legendName = legendName + " - " + timeSeriesArray.getGlobalDatum().getDescription();
			}
			if ( header instanceof FewsTimeSeriesHeader)
			{
				if (((FewsTimeSeriesHeader) header).getScenarioId().length() > 0)
				{
					legendName = legendName + " - " + ((FewsTimeSeriesHeader) header).getScenarioId();
				}
				if (((FewsTimeSeriesHeader) header).getSimulationDate() != Long.MIN_VALUE)
				{
					legendName = legendName + " - " + dateFormat.format(new Date(((FewsTimeSeriesHeader) header).getSimulationDate()));
				}
			}
			return legendName;
		}
	};
	/**
	 * Long.MIN_VALUE stands for no cursor time.
	 */
	private long cursorTime = Long.MIN_VALUE;
	private boolean centerXAxisLabelsBetweenTicks = false;
	private DateTickUnit dateMinorTickUnit = null;
	private DateTickUnit dateTickUnit = null;
	private TimeStep tickTimeStep = null;
	private TimeStepTick[] timeStepTicks = null;
	private TimeZone timeZone = TimeZone.getDefault();

	private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
	private Font tickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
	private Font xAxisTickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
	private Font bottomTitleFont = SwingUtils.getScaledFont(new Font("SansSerif", Font.PLAIN, 12));
	private Font legendFont = null;
	private Font thresholdLabelFont = null;

	private boolean durationPlot = false;
	private final static String LINE_STYLE_CONSTANT ="constant";

	private Font titleFont = SwingUtils.getScaledFont(JFreeChart.DEFAULT_TITLE_FONT);

	/**
	 * Bridges legend events to the selection: one method reacts to items being shown or hidden,
	 * the other to items being clicked.
	 */
	private final LegendChangeListener legendListener = new LegendChangeListener()
	{
		public void legendItemsChanged( LegendItem[] legendItems)
		{
			// Narrows the current selection to series whose legend items are still present, then
			// passes the visible subset of all series to the listeners, in reverse order.
			setSelection(TimeSeriesUtils.getFilteredTimeSeriesArrays(selectedSeries, legendItems));
			selectionChangeListeners.fireReversed(TimeSeriesUtils.getFilteredTimeSeriesArrays(timeSeriesArrays, legendItems));
			// Set after setSelection, which has already derived items from the series; the items
			// received here win.
			selectedLegendItems = legendItems;
		}

		public void legendItemsSelected( LegendItem[] legendItems)
		{
			// Clicks are ignored unless chart selection is enabled and the chart holds scalar
			// data.
			if ( !allowedTimeSeriesSelectionInChart || !scalarPlot)
			{
				return;
			}
			selectedLegendItems = legendItems;
			selectedSeries = TimeSeriesUtils.getFilteredTimeSeriesArrays(timeSeriesArrays, legendItems);
			selectionChangeListeners.fire(selectedSeries);
			setLegendItemSelection(legendItems);
			repaint();
		}
	};

	/**
	 * Declared after the listener, which is fine, because the anonymous methods read the field
	 * when called, not when built.
	 */
	private TimeSeriesArrays selectedSeries = null;

	private LegendItem[] selectedLegendItems = new LegendItem[0];
	private boolean editingMode = false;
	private boolean horizontalValueAxis = false;
	private boolean hasPaintScale = false;
	private final Locale languageLocale;

	private double leftAxisTickLabelSpace = 0.0;
	private double leftAxisLabelSpace = 0.0;
	private double rightAxisTickLabelSpace = 0.0;
	private double rightAxisLabelSpace = 0.0;
	private double rightLegendSpace = 0.0;
	private double barMargin = 0.0;
	/**
	 * Defaults to 30.0, unlike the other spacing fields, which start at zero.
	 */
	private double toolTipMargin = 30.0;

	private Period scrollerViewPeriod = Period.NEVER;

	private long diffStartPeriod = Long.MIN_VALUE;


	/**
	 * Zoom listeners receive the current zoomed period only for scalar plots that are not duration
	 * plots; other plots stay silent.
	 */
	private void timeAxisChangeListener( AxisChangeEvent event)
	{
		if ( !scalarPlot) return;
		if (durationPlot) return;
		zoomPeriodChangeListeners.fire(getZoomedPeriod());
	}

	/**
	 * Every cached width is zeroed before repainting, so no value measured at the old size is
	 * carried over.
	 */
	private void resizedListener(ComponentEvent event)
	{
		clearExistingRightLegendSpace();
		clearExistingVerticalAxisSpace();
		leftAxisLabelSpace = 0.0;
		leftAxisTickLabelSpace = 0.0;
		rightAxisLabelSpace = 0.0;
		rightAxisTickLabelSpace = 0.0;

		rightLegendSpace = 0.0;
		repaint();
	}
	
	public void setAllowedTimeSeriesSelectionInChart( boolean allowedTimeSeriesSelectionInChart)
	{
		this.allowedTimeSeriesSelectionInChart = allowedTimeSeriesSelectionInChart;
	}
	
	public void setUseColorScheme(boolean useColorScheme)
	{
		this.useColorScheme = useColorScheme;
		this.backgroundColor = PredefinedColor.CHART_BACKGROUND.getColor(useColorScheme);
		this.plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor(useColorScheme);
	}

	/**
	 * Each call adds a fresh pair of domain markers to every subplot and removes none. The start
	 * and end times are used directly as domain values. Nothing happens before subplots exist, and
	 * scrollerViewPeriod then stays unchanged.
	 */
	public void setScrollerAnnotations(long start, long end)
	{
		if ( subPlots == null) return;
		for ( XYPlotPlus subPlot : subPlots )
		{
			EditableValueMarker valueMarkerA = new EditableValueMarker((double) start, PredefinedColor.SCALAR_PLOT_MARKER.getColor(useColorScheme), new BasicStroke(2.0f));
			EditableValueMarker valueMarkerB = new EditableValueMarker((double) end, PredefinedColor.SCALAR_PLOT_MARKER.getColor(useColorScheme), new BasicStroke(2.0f));
			subPlot.addDomainMarker(valueMarkerA);
			subPlot.addDomainMarker(valueMarkerB);
		}
		scrollerViewPeriod = new Period(start, end);
	}

	public void printChart()
	{
		chartPanel.printChart();
	}

	public void saveChart()
	{
		chartPanel.saveChart();
	}

	/**
	 * A new NumberFormat for languageLocale is created on each call, not the default locale.
	 */
	public void setSelectedTimeSteps( SelectedTimeSteps selectedTimeSteps)
	{
		selectedTimeStepBuilder.setSelectedTimeSteps(selectedTimeSteps);
		selectedTimeStepBuilder.setNumberFormat(NumberFormat.getInstance(languageLocale));
	}

	/**
	 * Ignored for non-scalar plots; otherwise legend items are derived from the given series so
	 * both legends highlight them.
	 */
	public void setSelection( TimeSeriesArrays selectedSeries)
	{
		if ( !scalarPlot) return;
		this.selectedSeries = selectedSeries;
		selectedLegendItems = getLegendItems(selectedSeries);
		setLegendItemSelection(selectedLegendItems);
		repaint();
	}

	/**
	 * Helper method to highlight selected timeseries in legends.
	 */
	private void setLegendItemSelection( LegendItem[] legendItems)
	{
		// Only right legends that are LegendTitlePlus support selection; other titles are skipped.
		if (rightLegends != null)
		{
			for (Title legend1 : rightLegends)
			{
				if (legend1 instanceof LegendTitlePlus)
				{
					((LegendTitlePlus) legend1).setLegendItemsSelected(legendItems);
				}
			}
		}
		if (bottomLegend != null)
		{
			bottomLegend.setLegendItemsSelected(legendItems);
		}
	}

	/**
	 * The font is stored even when no bottom title exists yet, so it can be applied later.
	 */
	public void setBottomTitleFont( Font font)
	{
		this.bottomTitleFont = font;
		if ( bottomTextTitle != null) bottomTextTitle.setFont(font);
	}

	public void setDurationPlot(boolean durationPlot)
	{
		this.durationPlot = durationPlot;
	}

	public void setEqualScale(boolean equalScale)
	{
		this.equalScale = equalScale;
	}

	public void setBarMargin( double barMargin)
	{
		this.barMargin = barMargin;
	}

	public void setToolTipMargin( double toolTipMargin)
	{
		this.toolTipMargin = toolTipMargin;
	}

	/**
	 * Also replaces the x-axis tick font; call setXAxisTickLabelFont afterwards to give the x axis
	 * its own font.
	 */
	public void setTickLabelFont( Font tickLabelFont)
	{
		this.tickLabelFont = tickLabelFont;
		this.xAxisTickLabelFont = tickLabelFont;
		if ( xAxis != null) xAxis.setTickLabelFont(tickLabelFont);
	}

	public void setXAxisTickLabelFont(Font xAxisTickLabelFont)
	{
		this.xAxisTickLabelFont = xAxisTickLabelFont;
		if ( xAxis != null) xAxis.setTickLabelFont(xAxisTickLabelFont);
	}

	public void setAxisTitleFont( Font axisTitleFont)
	{
		this.axisTitleFont = axisTitleFont;
		if ( xAxis != null) xAxis.setLabelFont(axisTitleFont);
	}

	public void setXAxisLabel( String xAxisLabel)
	{
		this.xAxisLabel = xAxisLabel;
	}

	public void setXAxisPrecision( int precision)
	{
		this.xAxisPrecision = precision;
	}

	public void setLegendFont( Font font)
	{
		// A null font is ignored and the previous one kept, so null cannot reset it.
		if ( font == null) return;
		legendFont = font;
	}

	public void setThresholdLabelFont( Font font)
	{
		if ( font == null) return;
		thresholdLabelFont = font;
	}

	public void removeTimeMarkers()
	{
		timeMarkerTimes.clear();
	}

	public void setStackPlotMenuItemSelected( boolean selected)
	{
		this.stackPlotMenuItemSelected = selected;
	}

	/**
	 * False before init sets plotKeys; with a plot-key array in place, true only when chartOptions
	 * marks every key as a stack plot, so an empty array yields true.
	 */
	public boolean isStackPlotConfiguredForAll()
	{
		if ( plotKeys == null) return false;
		for ( Object plotKey : plotKeys)
		{
			if ( !chartOptions.isStackPlot(plotKey))
			{
				return false;
			}
		}
		return true;
	}
	/**
	 * Uses the locale-default DateFormat and an unzoomed period of null, then continues through
	 * the chain of constructors below.
	 */
	public TimeSeriesChartBean(String localDatumName, String globalDatumName, ChartOptions chartOptions)
	{
		this(null, DateFormat.getInstance(), localDatumName, globalDatumName, chartOptions);
	}

	/**
	 * Passes null tooltips and false for the shared-threshold flag, so the defaults above stay.
	 */
	public TimeSeriesChartBean(Period unzoomedPeriod, DateFormat dateFormat, String localDatumName, String globalDatumName, ChartOptions chartOptions)
	{
		this(unzoomedPeriod, dateFormat, localDatumName, globalDatumName, null, null, null, chartOptions, false);
	}

	/**
	 * Goes straight to the full constructor with a null title font, keeping the default.
	 */
	public TimeSeriesChartBean(Locale languageLocale, Color backgroundColor, Period unzoomedPeriod, DateFormat dateFormat, String localDatumName, String globalDatumName, ChartOptions chartOptions)
	{
		this(languageLocale, null, backgroundColor, unzoomedPeriod, dateFormat, localDatumName, globalDatumName, null, null, null, chartOptions, false);
	}

	public TimeSeriesChartBean(Locale languageLocale, Font titleFont, Color backgroundColor, Period unzoomedPeriod, DateFormat dateFormat, String localDatumName, String globalDatumName, ChartOptions chartOptions)
	{
		this(languageLocale, titleFont, backgroundColor, unzoomedPeriod, dateFormat, localDatumName, globalDatumName, null, null, null, chartOptions, false);
	}	
	
	public TimeSeriesChartBean( Period unzoomedPeriod,
	                            DateFormat dateFormat,
	                            String localDatumName,
	                            String globalDatumName,
	                            String originBarToolTip,
	                            String qualityBarToolTip,
	                            String commentBarToolTip,
	                            ChartOptions chartOptions, 	                            
	                            boolean onlyShowThresholdsSharedByAllSeries)
	{
		// Fills in the JVM default locale and null font and colour, which keep the field defaults.
		this(Locale.getDefault(), null, null, unzoomedPeriod, dateFormat, localDatumName, globalDatumName, originBarToolTip, qualityBarToolTip, commentBarToolTip, chartOptions, onlyShowThresholdsSharedByAllSeries);
	}
	
	/**
	 * The shared constructor behind all the others. It throws IllegalArgumentException when
	 * chartOptions, either datum name or languageLocale is null; other null arguments keep their
	 * field defaults.
	 */
	public TimeSeriesChartBean( Locale languageLocale,
						        Font titleFont,
			                    Color backgroundColor,
	                            Period unzoomedPeriod,
	                            DateFormat dateFormat,
	                            String localDatumName,
	                            String globalDatumName,
	                            String originBarToolTip,
	                            String qualityBarToolTip,
	                            String commentBarToolTip,
	                            ChartOptions chartOptions, 
	                            boolean onlyShowThresholdsSharedByAllSeries)
	{
		if ( chartOptions == null)
		{
			throw new IllegalArgumentException("chartOptions == null");
		}
		this.chartOptions = chartOptions;

		if ( localDatumName == null) throw new IllegalArgumentException("argument localDatumName is null !");
		if ( globalDatumName == null) throw new IllegalArgumentException("argument globalDatumName is null !");
		if ( originBarToolTip != null) this.originBarToolTip = originBarToolTip;
		if ( qualityBarToolTip != null) this.qualityBarToolTip = qualityBarToolTip;
		if ( commentBarToolTip != null) this.commentBarToolTip = commentBarToolTip;

		if (backgroundColor != null)  this.backgroundColor = backgroundColor;
		if ( languageLocale == null) throw new IllegalArgumentException("argument languageLocale is null.");
		if (titleFont != null) this.titleFont = titleFont;

		this.localDatumName = localDatumName;
		this.globalDatumName = globalDatumName;
		this.unzoomedPeriod = unzoomedPeriod;
		this.onlyShowThresholdsSharedByAllSeries = onlyShowThresholdsSharedByAllSeries;
		// The adapter routes resize events to resizedListener, which zeroes the cached widths.
		this.addComponentListener(new ComponentResizedAdapter( event -> resizedListener((ComponentEvent) event)));
		this.languageLocale = languageLocale;
		this.durationCurveXAxisFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(languageLocale));
		setDateFormat(dateFormat);
		super.setOpaque(true);
		super.setLayout(new BorderLayout());
		// useColorScheme is still true here, since no setter can run before construction ends.
		super.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor(this.useColorScheme));
		// Runs last, after every field the chart may read has been set.
		initChart();
	}

	public void init( TimeSeriesArrays timeSeriesArrays)
	{
		init(timeSeriesArrays, null, null);
	}

	public void init( TimeSeriesArrays timeSeriesArrays, Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap)
	{
		init(timeSeriesArrays, null, markerHeadersMap);
	}

	/**
	 * Entry point for new data; chartPanel must already exist, which the constructor's initChart
	 * call is expected to ensure.
	 */
	public void init( TimeSeriesArrays timeSeriesArrays, TimeSeriesArrays selectedSeries, Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap)
	{
		this.selectedSeries = selectedSeries;
		// Checked after selectedSeries is stored, so a null argument still replaces the previous
		// selection before the exception.
		if ( timeSeriesArrays == null) throw new NullPointerException("argument timeSeriesArrays");
		// Rejected when the input holds both scalar and coverage arrays.
		if (timeSeriesArrays.containsScalarsAndCoverages())
		{
			throw new IllegalArgumentException("argument timeSeriesArrays should contain only float arrays or only coverages arrays, not both !");
		}
		chartPanel.cleanUpProperties(timeSeriesArrays);
		this.markerHeadersMap = markerHeadersMap;
		
		this.timeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, 0);
		this.markerTimeSeriesArrays = new TimeSeriesArrays(TimeSeriesHeader.class, 0);
		for ( int i = 0; i < timeSeriesArrays.size(); i++)
		{
			TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
			if ( isMarkerTimeSeriesArray(timeSeriesArray))
			{
				markerTimeSeriesArrays.add(timeSeriesArray);
			}
			else
			{
				this.timeSeriesArrays.add(timeSeriesArray);
			}
		}
		storeOldAxesRanges();
		storeOldPlotBackgroundColors();

		plotKeys = getPlotKeys();
		hasPaintScale = false;
		// One plot key with a paint scale is enough to set hasPaintScale.
		for ( Object plotKey : plotKeys)
		{
			if (chartOptions.getPaintScale(plotKey) != null)
			{
				hasPaintScale = true;
			}
		}
		// With an empty input, scalarPlot and currentTimeSeriesType keep their values from the
		// previous init.
		if ( !timeSeriesArrays.isEmpty())
		{
			// A paint scale makes the chart count as scalar even for non-scalar data.
			scalarPlot = timeSeriesArrays.containsScalars() || hasPaintScale;
			currentTimeSeriesType = timeSeriesArrays.get(0).getType();
		}
		if ( hasPaintScale)
		{
			// Only arrays with the first unit stay, so the plot keys are recomputed from the
			// reduced set.
			this.timeSeriesArrays = TimeSeriesUtils.keepFirstUnit(this.timeSeriesArrays);
			plotKeys = getPlotKeys();
		}
		initXAxis();
		// Colours are reset on each init, sized by the full input count, markers included.
		colors = new HashMap(timeSeriesArrays.size());

		rebuild();
	}

	/**
	 * Records, for each old subplot, the manual range of each range axis by plot key, split by
	 * axis edge, and drops the key when an axis is on auto range. For example, a left axis zoomed
	 * by hand to [0, 5] under key K stores K to [0, 5]; if it later returns to auto range, K is
	 * removed.
	 */
	private void storeOldAxesRanges()
	{
		// A change of datum mode since the last rebuild clears all saved ranges.
		if ( datumLocal != lastRebuildDatumLocal)
		{
			oldLeftAxesRanges.clear();
			oldRightAxesRanges.clear();
			return;
		}
		Object[] oldPlotKeys = this.plotKeys;
		XYPlotPlus[] oldSubPlots = subPlots;
		if ( oldPlotKeys == null) return;
		if ( oldSubPlots == null) return;
		if (oldPlotKeys.length != oldSubPlots.length) return;
		for ( int i = 0; i < oldSubPlots.length; i++)
		{
			Object plotKey = oldPlotKeys[i];
			XYPlot subPlot = oldSubPlots[i];
			int rangeAxisCount = subPlot.getRangeAxisCount();
			for ( int rangeIndex = 0; rangeIndex < rangeAxisCount; rangeIndex++ )
			{
				// Several axes on the same edge of one subplot share one entry, so the last axis
				// processed decides what is kept.
				Map oldAxesRanges = subPlot.getRangeAxisEdge(rangeIndex) == RectangleEdge.LEFT ? oldLeftAxesRanges : oldRightAxesRanges;
				ValueAxis rangeAxis = subPlot.getRangeAxis(rangeIndex);
				if ( rangeAxis.isAutoRange())
				{
					oldAxesRanges.remove(plotKey);
				}
				else
				{
					Range oldAxesRange = rangeAxis.getRange();
					oldAxesRanges.put(plotKey, oldAxesRange);
				}
			}
		}
	}

	/**
	 * Only runs while threshold colours are shown in the background. It stores each old subplot's
	 * current background paint under its plot key and never removes entries here.
	 */
	private void storeOldPlotBackgroundColors()
	{
		if ( !showThresholdColorsInBackground) return;
		Object[] oldPlotKeys = this.plotKeys;
		XYPlotPlus[] oldSubPlots = subPlots;
		if ( oldPlotKeys == null) return;
		if ( oldSubPlots == null) return;
		if (oldPlotKeys.length != oldSubPlots.length) return;
		for ( int i = 0; i < oldSubPlots.length; i++)
		{
			Object plotKey = oldPlotKeys[i];
			XYPlot subPlot = oldSubPlots[i];
			oldPlotBackgroundColors.put(plotKey, subPlot.getBackgroundPaint());
		}
	}

}
