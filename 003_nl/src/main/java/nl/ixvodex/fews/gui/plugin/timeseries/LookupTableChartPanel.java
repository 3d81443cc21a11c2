/*
 * Shows lookup tables and rating curves as a chart, with a value table and a picker list above it
 * in a vertical split pane. When no curve is available, a message panel replaces the split pane.
 * The public update stores the threshold arrays, scalar arrays, display time and flags in fields,
 * resets the colours and refills the list. The selection in that list drives the private update,
 * which reads those fields back to build the chart series, threshold markers, title and table for
 * the one selected array. The chartOptions callbacks also read the panel fields each time the
 * chart asks, so their answers follow the latest update.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableHeader;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableListItem;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableSeriesSets;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.LookupTableUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.lookuptable.RatingCurveHeader;
import nl.ixvodex.fews.gui.plugin.timeseries.table.DefaultTableOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectTableBean;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.libx.jfreechart.JFreeChartUtils;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.ValueMarkerPlus;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.swing.MnemonicUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.plot.ValueMarker;

/**
 * Implements Disposable only to store the split pane divider position in the user settings when
 * the panel is disposed.
 */
public class LookupTableChartPanel extends JPanel implements Disposable {

    private static final Logger log = LogManager.getLogger();
    /**
     * Passed unchanged as both the lower and the upper threshold limit of the chart on every
     * private update. The public createChart sets it to 0.
     */
    private int maxThresholdsIncluded = Integer.MAX_VALUE;
    /**
     * Default pattern in GMT. The constructor always overwrites it with its own argument.
     */
    private FastDateFormat dateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null);
    /**
     * Units and precisions are overwritten by initializeUnitsAndPrecision for each selected array.
     * "-" stands in when the header gives no unit.
     */
    private String stageUnit = "-";
    private String dischargeUnit = "-";
    private int stagePrecision = 2;
    private int dischargePrecision = 1;
    private JSplitPane splitPane = null;
    private JPanel emptyPanel = null;
    private TimeSeriesChartBean chartBean = null;
    private TimeSeriesObjectTableBean tableBean = null;
    /**
     * One item per non-empty rating curve array from the last public update. It is made visible
     * only when there is more than one.
     */
    private final JList list;
    private final DefaultListModel<LookupTableListItem> listModel;
    /**
     * Chart colour per RatingCurveHeader, keyed by the header object. createColors fills it and
     * the public update clears it.
     */
    private final HashMap<Object, Color> colors;
    private final UniqueColorReleaser colorReleaser;
    private final RegionConfig regionConfig;
    /**
     * The array picked in the list. It is kept across public updates only while the new arrays
     * still contain it.
     */
    private TimeSeriesArray selectedArray = null;
    /**
     * Empty until the first update. The reference rating arrays are set only through their setter
     * and are put in front of every legend set.
     */
    private TimeSeriesArrays<FewsTimeSeriesHeader> thresholdTimeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 0);
    private TimeSeriesArrays<FewsTimeSeriesHeader> scalarTimeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 0);
    private TimeSeriesArrays<FewsTimeSeriesHeader> referenceRatingTimeSeriesArrays = new TimeSeriesArrays<FewsTimeSeriesHeader>(FewsTimeSeriesHeader.class, 0);
    /**
     * Rebuilt on each private update. The table's object listener looks up its entries by
     * selection id and gets null before the first build.
     */
    private LookupTableSeriesSets lookupTableSeriesSets = null;
    /**
     * The first non-null series colour seen by the table. It is reused for columns whose series
     * has no chart colour.
     */
    private Color tableHeaderColor = null;
    private FewsEnvironment environment = null;
    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    private String localDatumName = null;
    private String globalDatumName = null;
    private boolean localDatum = true;
    private boolean logarithmicAxis = false;
    private boolean includeUnreliableValues = true;
    private long displayTime = System.currentTimeMillis();
    private Font titleFont = null;
    private Font thresholdLabelFont = null;
    /**
     * True while emptyPanel is shown instead of splitPane. It starts false so that the
     * constructor's clear() really performs the swap.
     */
    private boolean isEmpty = false;
    private boolean tableBeanVisible = true;
    private boolean includeDataLabels = false;
    private boolean displayUnitsUsed = true;
    /**
     * When true, each private update saves the zoom extent before chartBean.init and returns to it
     * afterwards, so a new selection keeps the current zoom.
     */
    private boolean freezeZoomExtent = false;

    /**
     * Callbacks the chart bean consults per series and axis. Every series maps to the single plot
     * key "ratingcurve", so all curves share one plot without a right axis.
     */
    private final TSDChartOptions chartOptions = new TSDChartOptions() {
        public String getAxisCaption(Object plotKey) {
            // "?" is shown as the axis caption until something is selected in the list.
            if (selectedArray == null) return "?";
            if( selectedArray.getType() == TimeSeriesArray.Type.SCALAR_MAP) {
                return getScalarMapAxisCaption(selectedArray);
            }
            // Uses the selected header's own datum flag, not the localDatum field, to decide
            // whether to append the global datum name.
            if (displayOptions.isStageAxisVertical()) {
                if( ((FewsTimeSeriesHeader) selectedArray.getHeader()).isLocalDatum())
                    return "Stage (" + stageUnit + ")";
                else
                    return "Stage (" + stageUnit + ") " + globalDatumName;
            }
            else return "Discharge (" + dischargeUnit + ")";
        }

        public String getSeriesCaption(TimeSeriesArray timeSeriesArray) {
            return ((FewsTimeSeriesHeader) timeSeriesArray.getHeader()).getLocation().getShortName();
        }

        public boolean getSeriesIsStep(TimeSeriesArray timeSeriesArray) {
            return false;
        }

        public double getSeriesLineWidth(TimeSeriesArray timeSeriesArray) {
            // Rating curves are drawn with width 1 and every other series with width 2.
            return timeSeriesArray.getHeader() instanceof RatingCurveHeader ? 1 : 2;
        }

        public String getSeriesLineStyle(TimeSeriesArray timeSeriesArray) {
            // Lookup tables get no line, so they appear only as the circle markers returned by
            // getSeriesShape.
            return timeSeriesArray.getHeader() instanceof LookupTableHeader ? "none" : "solid";
        }

        public Shape getSeriesShape(TimeSeriesArray timeSeriesArray) {
            // A 4-pixel circle centred on the data point, spanning -2 to +2 on both axes. Series
            // that are neither lookup tables nor rating curves get no marker.
            return timeSeriesArray.getHeader() instanceof LookupTableHeader || timeSeriesArray.getHeader() instanceof RatingCurveHeader
                    ? new Ellipse2D.Double(-2.0, -2.0, 4.0, 4.0) : SeriesShapes.SHAPE_NONE;
        }

        public Color getSeriesColor(TimeSeriesArray timeSeriesArray) {
            // Returns null for any header that is not a RatingCurveHeader, because createColors
            // stores colours only for those.
            if (!(timeSeriesArray.getHeader() instanceof RatingCurveHeader)) return null;
            return colors.get(timeSeriesArray.getHeader());
        }

        public Object getPlotKey(TimeSeriesArray timeSeriesArray) {
            return "ratingcurve";
        }

        public Object getRightAxisKey(TimeSeriesArray timeSeriesArray) {
            return null;
        }

        // The tick precision follows whichever quantity is on the vertical axis: stage precision
        // when stage is vertical, otherwise discharge precision.
        public NumberFormat getAxisTickNumberFormat(Object axisKey) {
            return displayOptions.isStageAxisVertical() ?
                    TimeSeriesDisplayUtils.getNumberFormat(stagePrecision, Locale.getDefault()) :
                    TimeSeriesDisplayUtils.getNumberFormat(dischargePrecision, Locale.getDefault());
        }
    };

    /**
     * Uses the same default date pattern and GMT zone as the field initializer.
     */
    public LookupTableChartPanel(final RegionConfig regionConfig, TimeSeriesDisplayOptions displayOptions, String localDatumName, String globalDatumName, Font titleFont, Font thresholdLabelFont) {
        this(regionConfig, displayOptions, localDatumName, globalDatumName, titleFont, thresholdLabelFont, FastDateFormat.getInstance("dd-MM-yyyy HH:mm:ss", TimeZoneUtils.GMT, Locale.US, null));
    }

    /**
     * displayOptions and both datum names must be non-null. The fonts may be null and are then
     * left at the chart's defaults. All fields are assigned before createChart because it reads
     * the fonts, dateFormat and display options.
     */
    public LookupTableChartPanel(final RegionConfig regionConfig, TimeSeriesDisplayOptions displayOptions, String localDatumName, String globalDatumName, Font titleFont, Font thresholdLabelFont, FastDateFormat dateFormat) {
        if (displayOptions == null) throw new IllegalArgumentException("displayOptions == null");
        if (localDatumName == null) throw new IllegalArgumentException("localDatumName == null");
        if (globalDatumName == null) throw new IllegalArgumentException("globalDatumName == null");
        this.regionConfig = regionConfig;
        this.displayOptions = displayOptions;
        this.localDatumName = localDatumName;
        this.globalDatumName = globalDatumName;
        this.titleFont = titleFont;
        this.thresholdLabelFont = thresholdLabelFont;
        this.dateFormat = dateFormat;

        setLayout(new BorderLayout());

        splitPane = new JSplitPane();
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setBorder(null);
        splitPane.setOneTouchExpandable(true);
        // A resize weight of 1 hands all extra height to the top component (list and table), while
        // the chart at the bottom keeps its size.
        splitPane.setResizeWeight(1);
        splitPane.setDividerSize(8);
        // The divider position falls back to 200 when user settings are unavailable. dispose
        // writes the current position back under the same key.
        int splitterLocation = UserSettings.isInitialized() ? UserSettings.getInt("TSD", "ratingCurveSplitterLocation", 200) : 200;
        splitPane.setDividerLocation(splitterLocation);
        add(splitPane);

        // Placeholder shown by clear() whenever there is no rating curve to display.
        emptyPanel = new JPanel(new BorderLayout());
        JLabel label = MnemonicUtils.createLabel(Messages.get("Global.NoRatingCurve"), JLabel.CENTER);
        emptyPanel.add(label, BorderLayout.CENTER);

        createChart(regionConfig);
        splitPane.add(chartBean, JSplitPane.BOTTOM);
        // Rebuilds the chart whenever it is resized.
        chartBean.addComponentListener(new ComponentResizedAdapter(e -> chartBean.rebuild()));

        listModel = new DefaultListModel<LookupTableListItem>();
        list = new JList<LookupTableListItem>(listModel);
        list.setFixedCellWidth(200);
        // Single selection means selectionListener always deals with exactly one array.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.getSelectionModel().addListSelectionListener(this::selectionListener);

        colors = new HashMap<Object, Color>(4);
        // Unique colours are drawn from the display options' default palette, minus the two
        // colours reserved in createColors.
        colorReleaser = new UniqueColorReleaser(displayOptions.getDefaultColors());

        // The split pane was added above. This swaps it for the empty panel, so the panel stays
        // empty until an update with data arrives.
        clear();
    }

    public void setEnvironment(FewsEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Used for titles and series sets built by later updates. The chart bean keeps the format it
     * was handed when it was created.
     */
    public void setDateFormat(FastDateFormat dateFormat) {
        if(dateFormat == null) throw new IllegalArgumentException("dateFormat == null");
        this.dateFormat = dateFormat;
    }

    public void clear() {
        // Makes repeated calls harmless. The previous chart and table stay inside the detached
        // split pane.
        if (isEmpty) return;
        remove(splitPane);
        add(emptyPanel, BorderLayout.CENTER);
        isEmpty = true;
    }

    public void setFreezeZoomExtent(boolean freezeZoomExtent) {
        this.freezeZoomExtent = freezeZoomExtent;
    }

    public void setLegendVisible(boolean legendVisible) {
        // Works because the constructor has already created chartBean. The legend starts hidden.
        chartBean.setLegendVisible(legendVisible);
    }

    /**
     * Picks display units over storage units in the table column captions built by getColumnText.
     */
    public void setDisplayUnitsUsed(boolean displayUnitsUsed) {
        this.displayUnitsUsed = displayUnitsUsed;
    }


    public void setIncludeDataLabels(boolean includeDataLabels) {
        this.includeDataLabels = includeDataLabels;
    }

    /**
     * Only decides whether later updates create or refresh the table. A table that already exists
     * is not removed.
     */
    public void setTableBeanVisible(boolean tableBeanVisible) {
        this.tableBeanVisible = tableBeanVisible;
    }

    /**
     * Takes effect on the next private update.
     */
    public void setIncludeThresholds(int maxThresholdsIncluded) {
        this.maxThresholdsIncluded = maxThresholdsIncluded;
    }

    public void setReferenceRatingTimeSeriesArrays(TimeSeriesArrays<FewsTimeSeriesHeader> referenceRatingTimeSeriesArrays) {
        this.referenceRatingTimeSeriesArrays = referenceRatingTimeSeriesArrays;
    }

    /**
     * Empty arrays are removed from ratingCurveArrays in place, which changes the caller's
     * collection. When nothing is left, the panel is cleared and the stored fields keep their
     * previous values.
     */
    public void update(TimeSeriesArrays<FewsTimeSeriesHeader> ratingCurveArrays,
                       TimeSeriesArrays<FewsTimeSeriesHeader> thresholdTimeSeriesArrays,
                       TimeSeriesArrays<FewsTimeSeriesHeader> scalarTimeSeriesArrays,
                       long displayTime, boolean localDatum, boolean logarithmicAxis, boolean includeUnreliableValues) {
        if (ratingCurveArrays == null) throw new IllegalArgumentException("ratingCurveArrays == null");
        ratingCurveArrays.removeEmpty();
        if (ratingCurveArrays.isEmpty()) {
            clear();
            return;
        }
        // These fields must be set before updateList, because the selection it makes runs the
        // private update, which reads them.
        this.thresholdTimeSeriesArrays = thresholdTimeSeriesArrays;
        this.scalarTimeSeriesArrays = scalarTimeSeriesArrays;
        this.displayTime = displayTime;
        this.localDatum = localDatum;
        this.logarithmicAxis = logarithmicAxis;
        this.includeUnreliableValues = includeUnreliableValues;
        chartBean.putTimeMarker("systemTime", displayTime);
        // Resetting the colours here lets createColors assign them afresh for the new set of
        // curves.
        colors.clear();
        colorReleaser.reset();
        // Reselects the previous array if it is still present, otherwise the first one. Location
        // names are added to the list items only when the arrays do not share a common location.
        updateList(ratingCurveArrays, getTimeSeriesArrayForSelection(ratingCurveArrays), ratingCurveArrays.getCommonLocationId() == null);
        list.setVisible(ratingCurveArrays.size() > 1);
    }

    /**
     * Expects a set holding only the selected array. The set is copied, so adding the scatter
     * series does not change the argument.
     */
    private void update(TimeSeriesArrays ratingCurveArrays, TimeSeriesArrays scalarArrays) {
        assert ratingCurveArrays.size() == 1;

        TimeSeriesArrays<FewsTimeSeriesHeader> arraysForChart = new TimeSeriesArrays(ratingCurveArrays.toArray());
        TimeSeriesArray ratingCurveArray = (TimeSeriesArray<FewsTimeSeriesHeader>)ratingCurveArrays.get(0);
        TimeSeriesArray lookupTableFromScalars = null;
        String lookupTableInfo = "";
        // The stage/discharge scatter is built only for rating curve arrays, and only when scalar
        // series were supplied.
        if( ratingCurveArray.getType() == TimeSeriesArray.Type.RATING_CURVE && !scalarArrays.isEmpty()) {
            TimeSeriesArray[] sdArrays = LookupTableUtils.selectStageAndDischargeTimeSeries(regionConfig.getParameters().getRatingCurveParameters(), scalarArrays, displayOptions.isStageAxisVertical());
            // Requires both a stage series and a discharge series. If either is missing, no
            // scatter is drawn and lookupTableInfo stays empty.
            if (sdArrays.length == 2) {
                lookupTableFromScalars = LookupTableUtils.toPseudoLookupTableFromScalars(displayTime, sdArrays, includeUnreliableValues, localDatum);
                if( lookupTableFromScalars != null) {
                    arraysForChart.add(lookupTableFromScalars);
                    // The third title line names the location and parameter of the first series,
                    // "against", then those of the second series.
                    lookupTableInfo = "Scatter plot " + sdArrays[0].getHeader().getLocationId() + " " + sdArrays[0].getHeader().getParameterId() + "  against  " + sdArrays[1].getHeader().getLocationId() + " " + sdArrays[1].getHeader().getParameterId();
                }
            }
        }

        // Reference curves come first and the chart arrays after them. This combined set is what
        // chartBean.init draws, so the reference curves appear too.
        TimeSeriesArrays<FewsTimeSeriesHeader> arraysForLegend = new TimeSeriesArrays<>(referenceRatingTimeSeriesArrays.toArray());
        arraysForLegend.addAll(arraysForChart);

        // Colours must exist before init, because getSeriesColor reads the colors map during chart
        // construction.
        createColors(arraysForLegend);
        lookupTableSeriesSets = new LookupTableSeriesSets(arraysForLegend, displayTime, displayOptions.isStageAxisVertical(), includeUnreliableValues, dateFormat);

        // Units must be set before the axis labels, title and corner text below are built from
        // them.
        initializeUnitsAndPrecision(ratingCurveArray);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) ratingCurveArray.getHeader();

        ValueMarker[] domainValueMarkers = null;
        ValueMarker[] rangeValueMarkers = null;

        // With a forced threshold type, the thresholds of both parameters are converted to that
        // type and all go on one axis. Example: stage vertical with type STAGE gives HORIZONTAL
        // labels and range markers. Stage vertical with DISCHARGE gives VERTICAL labels and domain
        // markers.
        if (displayOptions.getThresholdValueType() != null) {
            ValueMarkerPlus.LabelOrientation labelOrientation = getLabelOrientation(displayOptions.getThresholdValueType(), displayOptions.isStageAxisVertical());
            ValueMarker[] stageMarkers = createThresholdMarkers(header.getRatingCurveStageParameter(), ratingCurveArray, thresholdTimeSeriesArrays, labelOrientation, thresholdLabelFont, displayOptions.getThresholdValueType());
            ValueMarker[] dischargeMarkers = createThresholdMarkers(header.getRatingCurveDischargeParameter(), ratingCurveArray, thresholdTimeSeriesArrays, labelOrientation, thresholdLabelFont, displayOptions.getThresholdValueType());
            ValueMarker[] markers = JFreeChartUtils.VALUE_MARKER_CLASZ.join(stageMarkers, dischargeMarkers);
            if (labelOrientation == ValueMarkerPlus.LabelOrientation.HORIZONTAL)
                rangeValueMarkers = markers;
            else
                domainValueMarkers = markers;
        }
        else {
            // Without a forced type, stage thresholds go on the stage axis and discharge
            // thresholds on the discharge axis. The vertical axis is the range axis and gets
            // horizontal labels.
            if (displayOptions.isStageAxisVertical()) {
                rangeValueMarkers = createThresholdMarkers(header.getRatingCurveStageParameter(), ratingCurveArray, thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.HORIZONTAL, thresholdLabelFont, null);
                domainValueMarkers = createThresholdMarkers(header.getRatingCurveDischargeParameter(), ratingCurveArray, thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.VERTICAL, thresholdLabelFont, null);
            } else {
                rangeValueMarkers = createThresholdMarkers(header.getRatingCurveDischargeParameter(), ratingCurveArray, thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.HORIZONTAL, thresholdLabelFont, null);
                domainValueMarkers = createThresholdMarkers(header.getRatingCurveStageParameter(), ratingCurveArray, thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.VERTICAL, thresholdLabelFont, null);
            }
        }

        // Paired with gotoPreviousRangeInHistory after init, so the user's zoom survives the
        // rebuild.
        if (freezeZoomExtent)
            chartBean.saveLastZoomExtent();

        // The horizontal axis carries whichever quantity is not vertical: discharge when stage is
        // vertical, stage otherwise.
        if (displayOptions.isStageAxisVertical()) {
            chartBean.setXAxisPrecision(dischargePrecision);
            chartBean.setXAxisLabel("Discharge (" + dischargeUnit + ")");
        }
        else {
            chartBean.setXAxisPrecision(stagePrecision);
            chartBean.setXAxisLabel("Stage  (" + stageUnit + ")");
        }
        long startTime = ratingCurveArray.getStartTime();
        Location location = ((FewsTimeSeriesHeader) ratingCurveArray.getHeader()).getLocation();
        String comment = getComment(ratingCurveArray);
        String lookupTableName;
        lookupTableName = LookupTableDisplayUtils.getLookupTableName(ratingCurveArray, regionConfig.getParameters(), false);
        // The title has three lines: location, table name and start date; the first value's
        // comment; and the scatter description, which may be empty. With an environment, the
        // location is shown in its id/name/description form.
        if (environment == null)
            chartBean.setTitle(location.getName() + "  " + lookupTableName + " valid since " + dateFormat.format(startTime) + '\n' + comment + '\n'+ lookupTableInfo);
        else {
            chartBean.setTitle(environment.getIdNameDescription(location.getId(), location.getShortName(), location.getName()) + "  " + lookupTableName + " valid since " + dateFormat.format(new Date(startTime)) + '\n' + comment + '\n'+ lookupTableInfo);
        }
        if (displayOptions.isStageAxisVertical()) {
            chartBean.setXAxisLabel("Discharge (" + dischargeUnit + ")");
        }
        chartBean.setIncludeDataLabels(includeDataLabels, false);
        chartBean.setCommentsVisible(false);
        // The same limit is applied to thresholds below and above.
        chartBean.setMaxLowerThresholdsIncluded(maxThresholdsIncluded);
        chartBean.setMaxUpperThresholdsIncluded(maxThresholdsIncluded);
        chartBean.setDatumLocal(localDatum);
        chartBean.setRatingCurveLogarithmicAxis(logarithmicAxis);
        chartBean.setRatingCurveIncludeUnreliableValues(includeUnreliableValues);
        chartBean.setRangeValueMarkers(rangeValueMarkers);
        chartBean.setDomainValueMarkers(domainValueMarkers);
        if (displayOptions.isStageAxisVertical()) {
            chartBean.setXAxisPrecision(dischargePrecision);
        }
        else {
            chartBean.setXAxisPrecision(stagePrecision);
        }
        // The chart is rebuilt from scratch with the legend set, including reference curves and
        // any scatter series.
        chartBean.init(arraysForLegend);

        if( freezeZoomExtent)
            chartBean.gotoPreviousRangeInHistory();

        // The table shows only the selected curve, not the reference curves or the scatter series.
        if (tableBeanVisible) {
            addTableBean(ratingCurveArray);
        }

        // The first successful update swaps the empty panel out, and clear() swaps it back.
        if (isEmpty) {
            remove(emptyPanel);
            add(splitPane);
            isEmpty = false;
        }
    }

    /**
     * The table and its surrounding panel are created once, on first use. The list is placed into
     * the split pane only here, so it appears once the table exists.
     */
    private void addTableBean(TimeSeriesArray timeSeriesArray) {
        if (tableBean == null) {
            createTable(timeSeriesArray, displayTime);
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(list, BorderLayout.WEST);
            panel.add(tableBean, BorderLayout.CENTER);
            splitPane.add(panel, JSplitPane.TOP);
        }
        // Corner text, datum and content are refreshed for every new selection.
        tableBean.setCornerText(createCornerText(timeSeriesArray));
        tableBean.setDatumLocal(localDatum);
        tableBean.updateTimeSeriesArrays(new TimeSeriesArrays(timeSeriesArray), null);
    }

    /**
     * A missing unit becomes "-". Both precisions come from the display options for the rating
     * curve's stage and discharge parameters.
     */
    private void initializeUnitsAndPrecision(TimeSeriesArray timeSeriesArray) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        stageUnit = header.getRatingCurveStageUnit();
        dischargeUnit = header.getRatingCurveDischargeUnit();
        if (stageUnit == null) stageUnit = "-";
        if (dischargeUnit == null) dischargeUnit = "-";
        stagePrecision = displayOptions.getPrecision(header.getRatingCurveStageParameter(), null, true, null);
        dischargePrecision = displayOptions.getPrecision(header.getRatingCurveDischargeParameter(), null, true, null);
    }

    /**
     * The options must receive the display options and region config before the bean is built
     * around them. Each call replaces chartBean, but only the bean created in the constructor sits
     * in the split pane.
     */
    private void createChart(RegionConfig regionConfig) {
        chartOptions.setDisplayOptions(displayOptions);
        chartOptions.setRegionConfig(regionConfig);

        chartBean = new TimeSeriesChartBean(null, dateFormat,
                localDatumName, globalDatumName,
                Messages.get("Global.OriginBarToolTip"),
                Messages.get("Global.QualityBarToolTip"),
                "", chartOptions, displayOptions.isOnlyShowThresholdsSharedByAllSeries());
        if (titleFont != null) chartBean.setTitleFont(titleFont);
        if (thresholdLabelFont != null) chartBean.setThresholdLabelFont(thresholdLabelFont);
        chartBean.setAllowVerticalZoom(true);
        chartBean.setLegendLocation(LegendTitlePlus.LegendLocation.VERTICAL);
        chartBean.setLegendVisible(false);
        chartBean.setDateFormat(dateFormat);
    }

    private void createTable(TimeSeriesArray timeSeriesArray, long displayTime) {
        // Column captions come from getColumnText. The precision always uses the discharge
        // parameter of the column's header.
        DefaultTableOptions tableOptions = new DefaultTableOptions() {
            public String getColumnCaption(TimeSeriesArray timeSeriesArray) {
                return getColumnText(timeSeriesArray);
            }

            public Color getColumnHeaderColor(TimeSeriesArray series) {
                Color seriesColor = chartBean.getTimeSeriesArrayColor(series);
                if (seriesColor != null) {
                    if (tableHeaderColor == null) tableHeaderColor = seriesColor;
                    return seriesColor;
                }
                else {
                    return tableHeaderColor;
                }
            }

            public int getPrecision(TimeSeriesArray timeSeriesArray) {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
                return displayOptions.getPrecision(header.getRatingCurveDischargeParameter(), header.getQualifierSet(),
                        timeSeriesArray.getTimeStep().isRegular(), header.getEnsembleMember());
            }
        };

        // When the table reports a different set of arrays, the chart is reinitialized with
        // exactly that set.
        Listener<TimeSeriesArrays> selectionChangeListener = new Listener<TimeSeriesArrays>() {
            @Override
            public void performed(TimeSeriesArrays timeSeriesArrays) {
                chartBean.init(timeSeriesArrays);
            }
        };

        TimeSeriesObjectListener objectListener = new TimeSeriesObjectListener() {
            // Maps a table selection id to its entry in the current series sets, or null before
            // any set exists.
            public Object getSeriesObject(Object selectionId, TimeSeriesArray timeSeriesArray) {
                return lookupTableSeriesSets !=null ? lookupTableSeriesSets.get(selectionId) : null;
            }

            public String getColumnCaption(TimeSeriesArray arrays, boolean timeSeriesSelected) {
                return getColumnText(arrays);
            }

            public Boolean getOverrulingGlobalDatum(TimeSeriesArray arrays) {
                return null;
            }
        };

        // The number format comes from the stage settings for the array the table is first created
        // with.
        tableBean = new TimeSeriesObjectTableBean(displayTime, createCornerText(timeSeriesArray), TimeSeriesDisplayUtils.getStageNumberFormat(this.displayOptions, Locale.getDefault(), timeSeriesArray), tableOptions, objectListener);
        tableBean.addSelectionChangeListener(selectionChangeListener);
        tableBean.setUseShortTabCaptions(true);
        tableBean.initContextMenu();
        tableBean.repaint();
    }

    /**
     * Ignores intermediate events while the selection is still changing, and empty selections such
     * as those during list clearing. Then it redraws for the one chosen array with the stored
     * scalar series.
     */
    private void selectionListener(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        if (list.getSelectedValue() == null) return;
        selectedArray = ((LookupTableListItem) list.getSelectedValue()).getTimeSeriesArray();
        if (selectedArray == null) return;
        update(new TimeSeriesArrays(selectedArray), scalarTimeSeriesArrays);
    }

    /**
     * Returns the remembered array only when the new arrays contain it. Otherwise it returns null,
     * and updateList falls back to the first item.
     */
    private TimeSeriesArray getTimeSeriesArrayForSelection(TimeSeriesArrays<FewsTimeSeriesHeader> arrays) {
        if (selectedArray == null) return null;
        if( arrays.contains(selectedArray))
            return selectedArray;
        else
            return null;
    }

    /**
     * Matches the item to select by reference. With three arrays and the remembered one at index
     * 2, index 2 is selected; without a match, index 0 is. The public update never passes an empty
     * set, so index 0 always exists.
     */
    private void updateList(TimeSeriesArrays arrays, TimeSeriesArray setSelected, boolean includeLocation) {
        listModel.clear();
        int selectList = -1;
        int n = arrays.size();
        for (int i = 0; i < n; i++) {
            listModel.addElement(new LookupTableListItem(arrays.get(i), includeLocation, regionConfig.getParameters()));
            if (arrays.get(i) == setSelected) selectList = i;
        }
        list.setModel(listModel);
        if (selectList > -1)
            list.setSelectedIndex(selectList);
        else
            list.setSelectedIndex(0);
    }


    /**
     * With stage vertical, the caption uses the map's first domain parameter and adds the global
     * datum name only when the global datum is shown and that parameter's group has a datum.
     * Otherwise it uses the map's own parameter, name and unit only.
     */
    private String getScalarMapAxisCaption(TimeSeriesArray timeSeriesArray) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        if (displayOptions.isStageAxisVertical()) {
            Parameter parameter = regionConfig.getParameters().get(header.getDomainParameterId(0));
            if (localDatum || !parameter.getGroup().hasDatum()) {
                return parameter.getShortName() + " (" + parameter.getGroup().getUnit() + ")";
            } else {
                return parameter.getShortName() + " (" + parameter.getGroup().getUnit() + ") " + globalDatumName;
            }
        } else return header.getParameter().getShortName() + " (" + header.getParameter().getGroup().getUnit() + ")";
    }


    /**
     * Returns two lines, the name and then the unit in brackets, with the global datum name
     * appended when the header is not in local datum. For a scalar map, this also requires the
     * group to have a datum. The Stage branch relies on stageUnit, already set by
     * initializeUnitsAndPrecision.
     */
    private String createCornerText(TimeSeriesArray timeSeriesArray) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        if( timeSeriesArray.getType() == TimeSeriesArray.Type.SCALAR_MAP ) {
            Parameter parameter = regionConfig.getParameters().get(header.getDomainParameterId(0));
            StringBuilder sb = new StringBuilder(20);
            sb.append(parameter.getShortName() + " \n");
            sb.append("(" + parameter.getGroup().getUnit() + ")");

            if( !header.isLocalDatum() && parameter.getGroup().hasDatum()) {
                sb.append(" " + globalDatumName);
            }
            return sb.toString();
        } else {
            StringBuilder sb = new StringBuilder(20);
            sb.append("Stage \n");
            sb.append("(" + stageUnit + ")");

            if( !header.isLocalDatum()) {
                sb.append(" " + globalDatumName);
            }
            return sb.toString();
        }
    }

    private String getXAxisLabel(TimeSeriesArray timeSeriesArray) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        Parameter parameter = timeSeriesArray.getType() == TimeSeriesArray.Type.RATING_CURVE ? header.getRatingCurveStageParameter() : regionConfig.getParameters().get(header.getDomainParameterId(0));
        String parName = timeSeriesArray.getType() == TimeSeriesArray.Type.RATING_CURVE ? "Stage" : parameter.getShortName();
        String axisLabel;
        if (!localDatum && parameter.getGroup().hasDatum()) {
            axisLabel = parName + " (" + parameter.getGroup().getUnit() + ") " + globalDatumName;
        } else {
            axisLabel = parName + " (" + parameter.getGroup().getUnit() + ")";
        }
        return axisLabel;
    }

    /**
     * Rating curves are captioned "Discharge" and other arrays by their parameter's short name.
     * The result has the form "name \n(unit)\n", using the display unit when displayUnitsUsed is
     * set.
     */
    private String getColumnText(TimeSeriesArray timeSeriesArray) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        Parameter parameter = timeSeriesArray.getType() == TimeSeriesArray.Type.RATING_CURVE ? header.getRatingCurveDischargeParameter() : header.getParameter();
        String parName = timeSeriesArray.getType() == TimeSeriesArray.Type.RATING_CURVE ? "Discharge" : parameter.getShortName();
        String unit = displayUnitsUsed ? parameter.getGroup().getDisplayUnit() : parameter.getGroup().getUnit();
        StringBuilder sb = new StringBuilder(20);
        sb.append(parName + " \n");
        sb.append("(" + unit + ")");
        sb.append('\n');
        return sb.toString();
    }

    /**
     * Creates a list of threshold markers that are related to the specified parameter.
     *
     * @param parameter           the parameter related to threshold markers; may not be null
     * @param timeSeriesArray     the time series array whose location is used to select threshold time series; may not be null
     * @param thresholdArrays     the time series arrays amongst which the threshold time series for the location and
     *                            parameter are filtered
     * @param labelOrientation    the label orientation; may not be null
     * @param font                the font used for the labels; may be null for the default font
     * @param thresholdTypeUsed   if not null, this forces the threshold value to be of the given type STAGE or DISCHARGE
     * @return a list of threshold markers; may be null or empty
     */
    private ValueMarker[] createThresholdMarkers(
        Parameter parameter,
        TimeSeriesArray timeSeriesArray,
        TimeSeriesArrays<FewsTimeSeriesHeader> thresholdArrays,
        ValueMarkerPlus.LabelOrientation labelOrientation,
        Font font,
        ThresholdValueSet.ThresholdValueType thresholdTypeUsed)
    {
        // Keeps only the threshold series for this array's location and the given parameter. It
        // returns null when none match, so callers may get null instead of an empty array.
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

        thresholdArrays = thresholdArrays.<FewsTimeSeriesHeader> filterIfNeeded(
            candidateTimeSeriesArray -> candidateTimeSeriesArray.getHeader().locationAndParameterEquals(
                header.getLocation(), parameter));
        if (thresholdArrays.isEmpty())
            return null;

        return createThresholdMarkers(
            timeSeriesArray, thresholdArrays, labelOrientation, font, thresholdTypeUsed);
    }

    private ValueMarker[] createThresholdMarkers(
        TimeSeriesArray timeSeriesArray,
        TimeSeriesArrays thresholdArrays,
        ValueMarkerPlus.LabelOrientation labelOrientation,
        Font font,
        ThresholdValueSet.ThresholdValueType thresholdTypeUsed)
    {
        // The value sets line up by index with thresholdArrays, so entry i belongs to threshold
        // series i. Null entries are skipped.
        ThresholdValueSet[] thresholdValueSets =
            TimeSeriesDisplayUtils.getApplicableThresholdValueSetsForArrays(chartOptions, thresholdArrays);

        // Starting from an empty array means this overload returns a non-null result even when no
        // markers are made.
        ValueMarker[] thresholdMarkers = JFreeChartUtils.VALUE_MARKER_CLASZ.emptyArray();
        for (int i = 0, length = thresholdValueSets.length; i < length; i++) {
            ThresholdValueSet thresholdValueSet = thresholdValueSets[i];
            if (thresholdValueSet == null) continue;

            TimeSeriesArray thresholdArray = (TimeSeriesArray) thresholdArrays.get(i);
            FewsTimeSeriesHeader thresholdHeader = (FewsTimeSeriesHeader) thresholdArray.getHeader();

            // The datum offset comes from the threshold series itself, depending on whether local
            // datum is displayed.
            double datum = TimeSeriesDisplayUtils.getDatum(thresholdArray, localDatum);
            ValueMarker[] valueMarkers;
            int precision = chartOptions.getPrecision(thresholdArray);

            // A forced type converts the set through the rating curve before the markers are
            // drawn.
            if (thresholdTypeUsed != null) {
                thresholdValueSet = createResolvedThresholdValueSet(timeSeriesArray, thresholdValueSet,
                    thresholdHeader.getLocation(), thresholdTypeUsed);
            }
            // A failure for one value set is logged and only that set is skipped, so the other
            // thresholds still appear.
            try {
                valueMarkers = TimeSeriesDisplayUtils.createThresholdMarkers(chartOptions, null,
                    thresholdValueSet, datum, thresholdHeader.getAggregationMillis(), getLabelInset(),
                    labelOrientation, precision, Locale.getDefault(), font);
            } catch (Exception e) {
                log.error(e.getMessage());
                continue;
            }
            if (valueMarkers != null) {
                thresholdMarkers = JFreeChartUtils.VALUE_MARKER_CLASZ.join(thresholdMarkers, valueMarkers);
            }
        }
        return thresholdMarkers;
    }

    private ThresholdValueSet createResolvedThresholdValueSet(
        TimeSeriesArray timeSeriesArray,
        ThresholdValueSet thresholdValueSet,
        Location location,
        ThresholdValueSet.ThresholdValueType thresholdTypeUsed)
    {
        // Returns the set unchanged when it has no level values, or when its first value already
        // has the requested type. Only the first value's type is checked.
        if (thresholdValueSet.getLevelThresholdValuesCount() < 1)
            return thresholdValueSet;

        if (thresholdTypeUsed == thresholdValueSet.getLevelThresholdValue(0).getThresholdValueType())
            return thresholdValueSet;

        // Uses the rating curve valid closest to the display time. If the array gives no index,
        // the set is returned unconverted.
        int selectionIndex = timeSeriesArray.closestIndexOfTime(displayTime);
        if (selectionIndex == -1)
            return thresholdValueSet;

        RatingCurve ratingCurve = timeSeriesArray.getRatingCurve(selectionIndex);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

        // Converts to the stage parameter for STAGE and to the discharge parameter for any other
        // type.
        return thresholdValueSet.createResolvedThresholdValueSet(ratingCurve,
            thresholdTypeUsed == ThresholdValueSet.ThresholdValueType.STAGE
            ? header.getRatingCurveStageParameter() : header.getRatingCurveDischargeParameter(),
            location, displayTime, false, localDatum, null);
    }

    /**
     * Labels lie along the axis that carries the threshold's quantity. Stage vertical with STAGE
     * gives HORIZONTAL, stage vertical with another type gives VERTICAL, and both are reversed
     * when stage is horizontal.
     */
    private static ValueMarkerPlus.LabelOrientation getLabelOrientation(
        ThresholdValueSet.ThresholdValueType thresholdType, boolean stageAxisVertical)
    {
        if (stageAxisVertical) {
            return thresholdType == ThresholdValueSet.ThresholdValueType.STAGE
                ? ValueMarkerPlus.LabelOrientation.HORIZONTAL
                : ValueMarkerPlus.LabelOrientation.VERTICAL;
        }
        return thresholdType == ThresholdValueSet.ThresholdValueType.STAGE
            ? ValueMarkerPlus.LabelOrientation.VERTICAL
            : ValueMarkerPlus.LabelOrientation.HORIZONTAL;
    }

    /**
     * Before layout the width is 0 and the inset is 120. Otherwise it is width/30 in integer
     * division, at least 20: width 900 gives 30, width 450 gives 15, raised to 20.
     */
    private double getLabelInset() {
        return getWidth() < 1 ? 120 : Math.max(getWidth() / 30, 20);
    }

    /**
     * Uses only the comment of the first value. Empty arrays and missing comments give "".
     */
    private static String getComment(TimeSeriesArray timeSeriesArray) {
        if (timeSeriesArray.size() < 1) return "";
        String comment = timeSeriesArray.getComment(0);
        if (comment == null || comment.isEmpty()) return "";
        return comment;
    }

    /**
     * Both predefined hydrograph colours are reserved first, so generated colours never repeat
     * them. Modified is checked before original, so a header that is both gets the modified
     * colour. Other rating curves each get a generated colour.
     */
    private void createColors(TimeSeriesArrays timeSeriesArrays) {
        // Reserve standard colors for ratingcurves
        colorReleaser.reserveColor(PredefinedColor.TIME_SERIES_HYDROGRAPH.getColor());
        colorReleaser.reserveColor(PredefinedColor.TIME_SERIES_HYDROGRAPH_MODIFIED.getColor());

        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray timeSeriesArray = (TimeSeriesArray)timeSeriesArrays.get(i);
            if( !(timeSeriesArray.getHeader() instanceof RatingCurveHeader)) continue;
            RatingCurveHeader header = (RatingCurveHeader) timeSeriesArray.getHeader();
            if (header.isModified()) {
                colors.put(header, PredefinedColor.TIME_SERIES_HYDROGRAPH_MODIFIED.getColor());
            }
            else if (header.isOriginal()) {
                colors.put(header, PredefinedColor.TIME_SERIES_HYDROGRAPH.getColor());
            }
            else {
                colors.put(header, colorReleaser.getUniqueColor());
            }
        }
    }

    /**
     * Stores the divider position under the key that the constructor reads at start-up.
     */
    public void dispose() {
        UserSettings.setInt("TSD", "ratingCurveSplitterLocation", splitPane.getDividerLocation());
    }

    /**
     * Builds a fresh chart bean with fixed settings: display units, no data labels, no thresholds,
     * local datum, linear axis and unreliable values included. It fills the bean through the list
     * selection that the public update makes, with no threshold or scalar series.
     */
    public TimeSeriesChartBean createChart(TimeSeriesArrays ratingCurveArrays, RegionConfig regionConfig, long displayTime) {
        createChart(regionConfig);
        displayUnitsUsed = true;
        includeDataLabels = false;
        maxThresholdsIncluded = 0;
        update(ratingCurveArrays,
                new TimeSeriesArrays<FewsTimeSeriesHeader>(TimeSeriesArray.clasz.emptyArray()),
                new TimeSeriesArrays<FewsTimeSeriesHeader>(TimeSeriesArray.clasz.emptyArray()),
                displayTime, true, false, true);
        return chartBean;
    }

    /**
     * Returns a newly built bean with no data loaded, set up from the current display options and
     * fonts.
     */
    public TimeSeriesChartBean createEmptyChart(RegionConfig regionConfig) {
        createChart(regionConfig);
        return chartBean;
    }
}
