/*
 * Swing panel that hosts a time series chart and holds the display settings, fonts, legend
 * selection state and listener lists used when the chart is built and redrawn. Every constructor
 * chains to the twelve-argument one, which validates its arguments, fills in defaults, registers a
 * resize handler and ends by calling initChart. Legend changes flow through legendListener into
 * the check-box or selection listeners, and setSelection pushes selections back into every right
 * and bottom legend. Time axis changes are forwarded as zoom periods only for scalar, non-duration
 * plots, and a resize zeroes the cached axis and legend space fields so they are measured again.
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
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import javax.swing.JPanel;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.product.DisplayableProductInfos;
import nl.ixvodex.fews.gui.plugin.timeseries.api.ChartSerializer;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.SelectedTimeSteps;
import nl.ixvodex.fews.gui.plugin.timeseries.modifiers.SelectedTimeStepsBuilder;
import nl.ixvodex.fews.system.data.config.region.ThresholdGroupList;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.CombinedDomainXYPlotPlus;
import nl.ixvodex.libx.jfreechart.EditableValueMarker;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.TableTitle;
import nl.ixvodex.libx.jfreechart.TimeStepTick;
import nl.ixvodex.libx.jfreechart.XYPlotPlus;
import nl.ixvodex.libx.jfreechart.event.LegendChangeEvent;
import nl.ixvodex.libx.jfreechart.event.LegendChangeListener;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.Listeners;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.DateTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.event.AxisChangeEvent;
import org.jfree.chart.labels.XYSeriesLabelGenerator;
import org.jfree.chart.plot.Marker;
import org.jfree.chart.title.Title;
import org.jfree.data.Range;
import org.jfree.data.xy.XYDataset;

public class TimeSeriesChartBean extends JPanel implements ChartSerializer {
  private static final Logger log = LogManager.getLogger();
  private static final int ORIGIN_BAR = 1;
  private static final int QUALITY_BAR = 2;
  private static final int COMMENT_BAR = 3;
  private boolean useColorScheme = true;
  /**
   * Defaults to GMT and US locale; the main constructor passes its own format to setDateFormat, so
   * this value only holds until then.
   */
  private FastDateFormat dateFormat = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
  /**
   * Starts out as the very same instance as dateFormat, not a separate copy.
   */
  private DateFormat toolTipDateFormat = dateFormat;
  private NumberFormat durationCurveXAxisFormat;
  private Map chartModelsPerArray = null;

  private Map<Object, TimeSeriesArrays> leftArraysPerPlotKey = null;
  private Map<Object, TimeSeriesArrays> rightArraysPerPlotKey = null;
  private Object[] plotKeys = null;
  private ChartPanelPlus chartPanel = null;
  private boolean allowedTimeSeriesSelectionInChart = false;
  private Listener<Period> editPeriodSelectedListener = null;
  private boolean editPeriodRectangleDrawn = false;

  private Period unzoomedPeriod;
  /**
   * Period.NEVER until a zoom sets a real period.
   */
  private Period zoomedPeriod = Period.NEVER;

  private boolean onlyShowThresholdsSharedByAllSeries = false;
  private final ZoomHistory zoomHistory = new ZoomHistory();
  private Range subplotsMinimumRange = null;
  private TimeSeriesArrays timeSeriesArrays = null;
  private TimeSeriesArrays markerTimeSeriesArrays = null;
  private Map colors = new HashMap();
  private boolean datumLocal = true;
  private boolean lastRebuildDatumLocal = true;
  private boolean showUnreliableValues = true;
  private String localDatumName = "local datum";
  private String globalDatumName = "global datum";
  private String originBarToolTip = "origin bar";
  private String qualityBarToolTip = "quality bar";
  private String commentBarToolTip = "comment bar";
  /**
   * Field initializers run before the constructor body, so these use useColorScheme's default of
   * true; a non-null constructor background replaces this value, but a later setUseColorScheme
   * call recomputes it and discards that replacement.
   */
  private Color backgroundColor = PredefinedColor.CHART_BACKGROUND.getColor(useColorScheme);
  private Color plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor(useColorScheme);
  private Image plotBackgroundImage = null;
  private Image plotForegroundImage = null;
  /**
   * LinkedHashMap keeps the markers in the order their keys were first added, so iteration follows
   * insertion order.
   */
  private final Map<Object, long[]> timeMarkerTimes = new LinkedHashMap<>();
  private LegendTitlePlus.LegendLocation legendLocation = LegendTitlePlus.LegendLocation.HORIZONTAL;
  private String title=null;
  private String bottomTitle = null;
  private Object plotId=null;
  private Object currentPlotId = null;
  private String xAxisLabel =null;
  private int xAxisPrecision = 1;
  private boolean legendVisible= true;
  private XYPlotPlus[] subPlots = null;
  private CombinedDomainXYPlotPlus plot;
  private Title[] rightLegends = null;
  private Title[] bottomLegends = null;
  private TableTitle bottomTextTitle = null;
  private ValueAxis xAxis;
  private final ChartOptions chartOptions;
  private final Listeners<Period> zoomPeriodChangeListeners=new Listeners<>();
  private final Listeners<TimeSeriesArrays> selectionChangeListeners = new Listeners<>();
  private final Listeners<TimeSeriesArray> legendCheckBoxClickedListeners = new Listeners<>();
  private final Listeners<ChartClickEvent> seriesDoubleClickedListeners = new Listeners<>();
  private final Listeners<PlotClickEvent> plotClickedListeners = new Listeners<>();
  private JFreeChartPlus chart;
  private int maxLowerThresholdsIncluded = 1;
  private int maxUpperThresholdsIncluded = 1;
  private boolean includeUnreliableValuesInAutoRange=true;
  private boolean includeDataLabels=false;
  private boolean showThresholdColorsInBackground=false;
  private boolean validationStepsAvailable = false;
  private boolean flagSourcesVisible = false;
  private boolean usersVisible = false;
  private boolean commentsVisible = false;
  private boolean logarithmicDomainAxis = false;
  private boolean isDomainLogarithmicAxisManuallySet = false;
  private boolean ratingCurveLogarithmicAxis = false;
  private boolean ratingCurveIncludeUnreliableValues = true;
  private boolean equalScale = false;

  private long[] filteredTimes = null;
  private boolean stackPlotMenuItemSelected = false;
  private DisplayableProductInfos productInfos = DisplayableProductInfos.NONE;

  private boolean scalarPlot = true;
  private TimeSeriesArray.Type currentTimeSeriesType = TimeSeriesArray.Type.SCALAR;

  Marker[] rangeValueMarkers = null;
  Marker[] domainValueMarkers = null;
  /**
   * Keyed by plot key together with series header, so identical headers in different plots get
   * separate marker arrays.
   */
  private Map<CompoundKey<Object, TimeSeriesHeader>, Marker[]> leftThresholdMarkers = new HashMap<>();
  private Map<CompoundKey<Object, TimeSeriesHeader>, Marker[]> rightThresholdMarkers = new HashMap<>();
  private boolean[] plotHasVariableThresholdMarkers = Clasz.booleans.emptyArray();

  private final SelectedTimeStepsBuilder selectedTimeStepBuilder = new SelectedTimeStepsBuilder();

  /**
   * A single 20-character scratch buffer belonging to this bean, reused across calls rather than
   * allocated per call.
   */
  private final char[] numberFormatBuffer = new char[20];

  private ThresholdGroupList selectedThresholdGroups = null;

  /**
   * Ranges and background paints are keyed by the same kind of plot key as the maps above.
   */
  Map<Object, Range> oldLeftAxesRanges = new HashMap<>();
  Map<Object, Range> oldRightAxesRanges = new HashMap<>();
  Map<Object, Paint> oldPlotBackgroundColors = new HashMap<>();
  private Map<Object, Object> subPlotKeyToSharedPlotKeyMap = new HashMap<>();

  private Map<FewsTimeSeriesHeader, FewsTimeSeriesHeader> markerHeadersMap = null;

  private final Map<String, BufferedImage> markerIconNameToImageMap = new HashMap<String, BufferedImage>();
  private final Map<FewsTimeSeriesHeader, BufferedImage> markerHeaderToLegendImageMap = new HashMap<FewsTimeSeriesHeader, BufferedImage>();
  private boolean stackPlotWarningGiven = false;
  private boolean altDownDuringLastMouseEvent = false;


  /**
   * Produces legend tool tips: only a TimeSeriesXYIntervalModel whose series at the given index is
   * a TimeSeriesArray yields text, taken from chartOptions; any other dataset or series object
   * gives null.
   */
  private final XYSeriesLabelGenerator timeSeriesLabelGenerator = new XYSeriesLabelGenerator(){
    @Override
    public String generateLabel(XYDataset dataset, int seriesIndex) {
      if (!(dataset instanceof TimeSeriesXYIntervalModel)) return null;
      Object o=((TimeSeriesXYIntervalModel) dataset).getSeries(seriesIndex);
      if (o instanceof TimeSeriesArray){
        TimeSeriesArray timeSeries=(TimeSeriesArray) o;
        return chartOptions.getLegendToolTip(timeSeries);
      }
      return null;
    }
  };

  /**
   * Long.MIN_VALUE, the smallest long, is the starting value before any cursor time is assigned.
   */
  private long cursorTime = Long.MIN_VALUE;
  private boolean centerXAxisLabelsBetweenTicks = false;
  private DateTickUnit dateMinorTickUnit = null;
  private DateTickUnit dateTickUnit = null;
  private TimeStep tickTimeStep = null;
  private TimeStepTick[] timeStepTicks = null;
  /**
   * Captured once when the bean is created; later changes to the JVM default do not reach this
   * field.
   */
  private TimeZone timeZone = TimeZone.getDefault();
  private Font axisTitleFont = Axis.DEFAULT_AXIS_LABEL_FONT;
  private Font tickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
  private Font xAxisTickLabelFont = Axis.DEFAULT_TICK_LABEL_FONT;
  /**
   * Scaled sizes, 12 for the bottom title and 18 for the main title; a non-null constructor title
   * font replaces the latter.
   */
  private Font bottomTitleFont = SwingUtils.getScaledFont(12.0F);
  private Font legendFont = null;
  private Font thresholdLabelFont = null;
  private boolean durationPlot = false;
  private static final String LINE_STYLE_CONSTANT = "constant";
  private Font titleFont = SwingUtils.getScaledFont(18.0F);

  // A check box click only reports the clicked series; any other legend change updates the selection
  private final LegendChangeListener legendListener = new LegendChangeListener() {
    @Override
    public void legendChanged(LegendChangeEvent event) {
      // Recorded before the check-box branch, so a check-box click also updates
      // selectedLegendItems even though it fires no selection event.
      selectedLegendItems = event.getLegendItems();
      TimeSeriesArrays series = getSeries(event.getLegendItems());
      // Only the first series of the clicked items is reported; the null check covers items that
      // map to no series.
      if (event.isCheckBoxClicked() && series != null) {
        legendCheckBoxClickedListeners.fire(series.get(0));
        return;
      }
      // Recomputed from selectedLegendItems rather than reusing series, then sent to every
      // selection listener.
      selectedSeries = getSeries(selectedLegendItems);
      selectionChangeListeners.fire(selectedSeries);
    }
  };

  private TimeSeriesArrays selectedSeries = null;
  private LegendItem[] selectedLegendItems = new LegendItem[0];
  private LegendItem[] checkedLegendItems = null;
  private boolean editingMode = false;
  private boolean horizontalValueAxis = false;
  private boolean hasPaintScale = false;
  private final Locale languageLocale;
  private double barMargin = 0;
  private double toolTipMargin = 30;
  /**
   * Long.MIN_VALUE is the starting value until a start time is assigned.
   */
  private long diffStartPeriod = Long.MIN_VALUE;

  /**
   * The event's content is not read; the current zoomed period is fetched through getZoomedPeriod
   * and fired to the zoom listeners, except for non-scalar and duration plots, which return
   * without notifying anyone.
   */
  private void timeAxisChangeListener(AxisChangeEvent event) {
    if(!scalarPlot){
      return;
    }
    if (durationPlot) return;
    zoomPeriodChangeListeners.fire(getZoomedPeriod());
  }



  /**
   * Registered in the constructor through ComponentResizedAdapter; zeroing the cached spaces and
   * the fixed range axis space forces them to be measured again at the next paint. It dereferences
   * plot, so plot must be assigned before the first resize event arrives.
   */
  private void resizedListener(ComponentEvent e) {
    clearExistingRightLegendSpace();
    clearExistingVerticalAxisSpace();
    leftAxisLabelSpace = 0;
    leftAxisTickLabelSpace = 0;
    rightAxisLabelSpace = 0;
    rightAxisTickLabelSpace = 0;
    rightLegendSpace = 0;
    plot.setFixedRangeAxisSpace(null);
    repaint();
  }

  public void setAllowedTimeSeriesSelectionInChart(boolean allowedTimeSeriesSelectionInChart) {
    this.allowedTimeSeriesSelectionInChart = allowedTimeSeriesSelectionInChart;
  }

  public void setUseColorScheme(boolean useColorScheme) {
    this.useColorScheme = useColorScheme;
    backgroundColor = PredefinedColor.CHART_BACKGROUND.getColor(useColorScheme);
    plotBackgroundColor = PredefinedColor.PLOT_BACKGROUND.getColor(useColorScheme);
  }

  private Period scrollerViewPeriod = Period.NEVER;

  /**
   * Adds one start and one end marker to each subplot; for example start 1000 and end 5000 on
   * three subplots adds six markers and sets the period to 1000..5000. With no subplots it returns
   * early and scrollerViewPeriod keeps its old value. This method itself does not remove markers
   * added by earlier calls.
   */
  public void setScrollerAnnotations(long start, long end) {
    if (subPlots == null) return;
    for (XYPlotPlus subPlot : subPlots) {
      EditableValueMarker startMarker = new EditableValueMarker(start, PredefinedColor.SCALAR_PLOT_MARKER.getColor(useColorScheme), new BasicStroke(2));
      EditableValueMarker endMarker = new EditableValueMarker(end, PredefinedColor.SCALAR_PLOT_MARKER.getColor(useColorScheme), new BasicStroke(2));
      subPlot.addDomainMarker(startMarker);
      subPlot.addDomainMarker(endMarker);
    }
    scrollerViewPeriod = new Period(start, end);
  }

  @Override
  public void printChart() {
    chartPanel.printChart();
  }

  @Override
  public void saveChart() {
    chartPanel.saveChart();
  }

  /**
   * Set the selected timesteps.
   *
   * @param selectedTimeSteps the selected timesteps.
   */
  public void setSelectedTimeSteps(SelectedTimeSteps selectedTimeSteps)
  {
    selectedTimeStepBuilder.setSelectedTimeSteps(selectedTimeSteps);
    // A new NumberFormat for languageLocale is created on every call, so the builder always
    // formats numbers with the bean's language locale.
    selectedTimeStepBuilder.setNumberFormat(NumberFormat.getInstance(languageLocale));
  }


  /**
   * When no items are checked, null is passed on, which leaves checkedLegendItems null in the
   * two-argument method.
   */
  public void setSelection(TimeSeriesArrays selectedSeries) {
    // Keeps the current check box selection
    setSelection(selectedSeries, checkedLegendItems == null ? null : getSeries(checkedLegendItems));
  }

  /**
   * Ignored entirely for non-scalar plots. Series are converted to legend items through
   * getLegendItems, both are stored, applied to every legend and the panel is repainted; a null
   * checkedSeries clears the checked items.
   */
  public void setSelection(TimeSeriesArrays selectedSeries, TimeSeriesArrays checkedSeries) {
    if(!scalarPlot){
      return;
    }
    this.selectedSeries = selectedSeries;
    selectedLegendItems = getLegendItems(selectedSeries);
    checkedLegendItems = checkedSeries == null ? null : getLegendItems(checkedSeries);
    setLegendItemSelection(selectedLegendItems, checkedLegendItems);
    repaint();
  }

  /**
   * Null legend arrays are skipped, and only titles that are LegendTitlePlus instances receive the
   * selection; other title types are left untouched.
   */
  private void setLegendItemSelection(LegendItem[] selectedLegendItems, LegendItem[] checkedLegendItems) {
    if (rightLegends != null) {
      for (Title rightLegend : rightLegends) {
        if (rightLegend instanceof LegendTitlePlus)
          ((LegendTitlePlus) rightLegend).setLegendItemsSelected(selectedLegendItems, checkedLegendItems);
      }
    }
    if (bottomLegends != null) {
      for (Title bottomLegend : bottomLegends) {
        if (bottomLegend instanceof LegendTitlePlus)
          ((LegendTitlePlus) bottomLegend).setLegendItemsSelected(selectedLegendItems, checkedLegendItems);
      }
    }
  }


  /**
   * Applied at once when the bottom title exists; otherwise only stored for later use.
   */
  public void setBottomTitleFont(Font bottomTitleFont) {
    this.bottomTitleFont = bottomTitleFont;
    if (bottomTextTitle != null) bottomTextTitle.setFont(bottomTitleFont);
  }


  public void setDurationPlot(boolean durationPlot){
    this.durationPlot = durationPlot;
  }

  public void setEqualScale(boolean equalScale) {
    this.equalScale = equalScale;
  }

  public void setBarMargin(double barMargin) {
    this.barMargin = barMargin;
  }

  public void setToolTipMargin(double toolTipMargin) {
    this.toolTipMargin = toolTipMargin;
  }

  /**
   * Also overwrites xAxisTickLabelFont, so a setXAxisTickLabelFont call must come after this one
   * to keep a separate x axis font.
   */
  public void setTickLabelFont(Font tickLabelFont) {
    this.tickLabelFont = tickLabelFont;
    this.xAxisTickLabelFont = tickLabelFont;
    if (xAxis != null) {
      // Only the x axis; the y axes keep their own font
      xAxis.setTickLabelFont(tickLabelFont);
    }
  }

  public void setXAxisTickLabelFont(Font xAxisTickLabelFont) {
    this.xAxisTickLabelFont = xAxisTickLabelFont;
    if (xAxis != null) {
      xAxis.setTickLabelFont(this.xAxisTickLabelFont);
    }
  }

  /**
   * Only the x axis label is updated immediately; the stored font is kept in the field for other
   * axes.
   */
  public void setAxisTitleFont(Font axisTitleFont) {
    this.axisTitleFont = axisTitleFont;
    if (xAxis != null)
      xAxis.setLabelFont(axisTitleFont);
  }


  public void setXAxisLabel(String xAxisLabel) {
    this.xAxisLabel = xAxisLabel;
  }

  public void setXAxisPrecision(int xAxisPrecision){
    this.xAxisPrecision = xAxisPrecision;
  }

  /**
   * A null font is ignored and the previous value kept, so these setters cannot reset a font to
   * null.
   */
  public void setLegendFont(Font legendFont) {
    if (legendFont == null) return;
    this.legendFont = legendFont;
  }

  public void setThresholdLabelFont(Font thresholdLabelFont) {
    if (thresholdLabelFont == null) return;
    this.thresholdLabelFont = thresholdLabelFont;
  }

  public void removeTimeMarkers() {
    timeMarkerTimes.clear();
  }

  public void setStackPlotMenuItemSelected(boolean stackPlotMenuItemSelected) {
    this.stackPlotMenuItemSelected = stackPlotMenuItemSelected;
  }

  /**
   * False when no plot keys are set; an empty key array returns true because the loop finds no key
   * that rejects stacking. With keys A and B, false as soon as either is not configured as a stack
   * plot.
   */
  public boolean isStackPlotConfiguredForAll() {
    if (plotKeys == null) return false;
    for (Object plotKey : plotKeys) {
      boolean stackPlot = chartOptions.isStackPlot(plotKey);
      if (!stackPlot) {
        return false;
      }
    }
    return true;
  }

  public boolean isAltDownDuringLastMouseEvent() {
    return altDownDuringLastMouseEvent;
  }

  public boolean isLogarithmicDomainAxis() {
    return logarithmicDomainAxis;
  }

  public boolean isDomainLogarithmicAxisManuallySet() {
    return isDomainLogarithmicAxisManuallySet;
  }




  /**
   * Uses the default time zone and locale for its date format, unlike the GMT and US field
   * default, and passes a null unzoomed period; through the nine-argument constructor it ends up
   * with the default locale.
   */
  public TimeSeriesChartBean(String localDatumName, String globalDatumName, ChartOptions chartOptions) {
    this(null, FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss", TimeZone.getDefault(), Locale.getDefault(), null),
        localDatumName, globalDatumName, chartOptions);
  }


  public TimeSeriesChartBean(Period unzoomedXRange, FastDateFormat dateFormat, String localDatumName, String globalDatumName,
                             ChartOptions chartOptions) {
    this(unzoomedXRange, dateFormat, localDatumName, globalDatumName, null, null, null, chartOptions, false);
  }

  /**
   * Same as the next constructor with a null title font, which keeps the scaled 18-point default.
   */
  public TimeSeriesChartBean(Locale languageLocale,
                             Color backgroundColor, Period unzoomedXRange, FastDateFormat dateFormat,
                             String localDatumName, String globalDatumName, ChartOptions chartOptions) {
    this(languageLocale, null, backgroundColor, unzoomedXRange, dateFormat, localDatumName, globalDatumName, null, null,
         null, chartOptions, false);

  }

  public TimeSeriesChartBean(Locale languageLocale, Font titleFont, Color backgroundColor, Period unzoomedXRange, FastDateFormat dateFormat,
                             String localDatumName, String globalDatumName, ChartOptions chartOptions) {
    this(languageLocale, titleFont, backgroundColor, unzoomedXRange, dateFormat, localDatumName, globalDatumName, null, null,
         null, chartOptions, false);
  }

  /**
   * Supplies Locale.getDefault() as the language locale and null for the title font and
   * background, so both keep their field defaults.
   */
  public TimeSeriesChartBean(Period unzoomedXRange, FastDateFormat dateFormat,
                             String localDatumName, String globalDatumName, String originBarToolTip, String qualityBarToolTip,
                             String commentBarToolTip, ChartOptions chartOptions, boolean onlyShowThresholdsSharedByAllSeries) {
    this(Locale.getDefault(), null, null, unzoomedXRange, dateFormat, localDatumName, globalDatumName, originBarToolTip, qualityBarToolTip, commentBarToolTip, chartOptions, onlyShowThresholdsSharedByAllSeries);
  }


  /**
   * Null tool tips, background and title font keep their defaults, while null chartOptions, datum
   * names or languageLocale throw IllegalArgumentException. chartOptions is checked first; the
   * locale check comes after some fields are already assigned, but the exception still aborts
   * construction.
   */
  public TimeSeriesChartBean(Locale languageLocale, Font titleFont, Color backgroundColor,
                             Period unzoomedXRange, FastDateFormat dateFormat,
                             String localDatumName, String globalDatumName,
                             String originBarToolTip, String qualityBarToolTip, String commentBarToolTip,
                             ChartOptions chartOptions, boolean onlyShowThresholdsSharedByAllSeries ) {
    if (chartOptions == null) throw new IllegalArgumentException("chartOptions == null");
    this.chartOptions = chartOptions;
    if (localDatumName == null) {
      throw new IllegalArgumentException("argument localDatumName is null !");
    }
    if (globalDatumName == null) {
      throw new IllegalArgumentException("argument globalDatumName is null !");
    }
    if (originBarToolTip != null) {
      this.originBarToolTip = originBarToolTip;
    }
    if (qualityBarToolTip != null) {
      this.qualityBarToolTip = qualityBarToolTip;
    }
    if (commentBarToolTip != null) {
      this.commentBarToolTip = commentBarToolTip;
    }
    if (backgroundColor != null) {
      this.backgroundColor = backgroundColor;
    }
    if(languageLocale==null){
      throw new IllegalArgumentException("argument languageLocale is null.");
    }
    if(titleFont!=null){
      this.titleFont = titleFont;
    }
    this.localDatumName = localDatumName;
    this.globalDatumName = globalDatumName;
    this.unzoomedPeriod = unzoomedXRange;
    this.onlyShowThresholdsSharedByAllSeries = onlyShowThresholdsSharedByAllSeries;
    // The resize handler is attached before initChart runs, so a resize event reaching the handler
    // before plot is set would fail.
    addComponentListener(new ComponentResizedAdapter(e -> resizedListener(e)));
    this.languageLocale=languageLocale;
    // One decimal with the locale's symbols: 12.345 prints as 12.3 with US symbols and as 12,3
    // with a comma-decimal locale.
    durationCurveXAxisFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(languageLocale));

    setDateFormat(dateFormat);
    super.setOpaque(true);
    super.setLayout(new BorderLayout());
    // useColorScheme still has its default value of true here, because setUseColorScheme cannot be
    // called before construction ends.
    super.setBackground(PredefinedColor.GENERAL_BACKGROUND.getColor(useColorScheme));

    // Called last, after every field it may read has been assigned.
    initChart();
  }


  /**
   * Cached axis and legend widths; resizedListener sets all five back to zero.
   */
  private double leftAxisTickLabelSpace = 0;
  private double leftAxisLabelSpace = 0;
  private double rightAxisTickLabelSpace = 0;
  private double rightAxisLabelSpace = 0;
  private double rightLegendSpace = 0;
}
