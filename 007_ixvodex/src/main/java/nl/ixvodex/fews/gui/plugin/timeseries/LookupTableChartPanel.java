/*
 * Shows lookup-table series such as rating curves as a chart with a table above it, or a centred
 * "no rating curve" label when there is nothing to show. The public update strips empty arrays and
 * stores the threshold arrays, display time, datum and axis settings. It then refills the
 * selection list, and the list's selection listener redraws the panel through the private update
 * for just the selected array. That redraw sets units and precisions, builds threshold markers and
 * the title, initialises the chart, creates the table on first use and swaps the split pane back
 * in. The chart-option callbacks read the same fields (selected array, units, precisions, datum
 * flags) when the chart renders. The split divider position is read from user settings at
 * construction and written back in dispose.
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

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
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
import nl.ixvodex.util.ratingcurve.RatingCurve;
import nl.ixvodex.util.swing.ComponentResizedAdapter;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jfree.chart.plot.ValueMarker;

/**
 * Panel with a chart and a table for showing lookup table time series arrays such as rating curves.
 *
 */

public class LookupTableChartPanel extends JPanel implements Disposable {
    private static final Logger log = LogManager.getLogger();
    /**
     * Message bundle for the package of TimeSeriesDialog; only the "no rating curve" text of the
     * empty panel is read from it here.
     */
    private static final Messages messages = Messages.initLanguage(TimeSeriesDialog.class.getPackage().getName(), "messages");
    /**
     * Passed to the chart as both the lower and the upper threshold limit on the next redraw;
     * MAX_VALUE leaves the count unlimited, and the public createChart sets it to 0.
     */
    private int maxThresholdsIncluded = Integer.MAX_VALUE;
    /**
     * Formats the "valid since" time in the chart title; replaceable through setDateFormat, which
     * rejects null.
     */
    private DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    /**
     * Units and precisions below are overwritten from the selected series on every redraw and read
     * by the axis captions, tick formats and table corner text; "-" stays when the header gives no
     * unit.
     */
    private String stageUnit = "-"; //default
    private String dischargeUnit = "-"; //default
    private int stagePrecision = 2; //default
    private int dischargePrecision = 1; //default

    /**
     * Holds the table panel on top and the chart at the bottom; it is taken out of this panel
     * while emptyPanel is shown.
     */
    private JSplitPane splitPane = null;
    private JPanel emptyPanel = null;
    private TimeSeriesChartBean chartBean = null;
    private TimeSeriesObjectTableBean tableBean = null;
    private final JList list;
    private final DefaultListModel<LookupTableListItem> listModel;
    private final RegionConfig regionConfig;
    /**
     * Array last picked in the list; kept across public updates so the same curve stays selected
     * when it is still in the new set.
     */
    private TimeSeriesArray selectedArray = null;
    /**
     * Threshold arrays for the current display; they are filtered per location and parameter when
     * markers are built.
     */
    private TimeSeriesArrays thresholdTimeSeriesArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
    /**
     * Rebuilt on each redraw; the table's object listener reads its entries by key and returns
     * null while it is still unset.
     */
    private LookupTableSeriesSets lookupTableSeriesSets = null;
    private Color tableHeaderColor = null; //color used by table header if a series is without a color, column with same header then get same color
    private FewsEnvironment environment = null;  //used to get FEWS-specific location name information

    private TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.NONE;
    private String localDatumName = null;
    private String globalDatumName = null;
    private boolean localDatum = true;
    private boolean logarithmicAxis = false;
    /**
     * Used for the time marker, for the series sets and to pick the rating curve that resolves
     * thresholds to another value type.
     */
    private long displayTime = System.currentTimeMillis();  //default = now
    private Font titleFont = null;
    private Font thresholdLabelFont = null;
    /**
     * True while emptyPanel is shown in place of splitPane; clear and the private update keep it
     * in step with the layout so neither swaps twice.
     */
    private boolean isEmpty = false;
    private boolean includeDataLabels = false;

    /**
     * Chooses whether table column headers show the parameter group's display unit or its plain
     * unit.
     */
    private boolean displayUnitsUsed = true;

    //chart options with custom axis captions
    private final TSDChartOptions chartOptions = new TSDChartOptions() {
        @Override
        public String getAxisCaption(Object axisKey) {
            if (selectedArray == null) {
                return "?";
            } else if (selectedArray.getType() == TimeSeriesArray.Type.SCALAR_MAP) {
                return getScalarMapAxisCaption(selectedArray);
            } else if (displayOptions.isStageAxisVertical()) {
                if (((FewsTimeSeriesHeader) selectedArray.getHeader()).isLocalDatum()) {
                    return "Stage (" + stageUnit + ")";
                } else {
                    return "Stage (" + stageUnit + ") " + globalDatumName;
                }
            } else {
                return "Discharge (" + dischargeUnit + ")";
            }
        }

        @Override
        public String getSeriesCaption(TimeSeriesArray series) {
            // Legend and series captions use the location's short name only.
            return ((FewsTimeSeriesHeader) series.getHeader()).getLocation().getShortName();
        }

        public double getSeriesLineWidth(TimeSeriesArray series) {
            return 2.0;
        }

        // The same key for every series puts all curves on one plot.
        public Object getPlotKey(TimeSeriesArray series) {
            return "ratingcurve";   //just one plot in chartpanel
        }

        public Object getRightAxisKey(TimeSeriesArray series) {
            return null;   //no second y-axis
        }

        // Tick labels follow the precision of whichever quantity is on the vertical axis: stage
        // when stage is vertical, discharge otherwise.
        public NumberFormat getAxisTickNumberFormat(Object axisKey) {
            if (displayOptions.isStageAxisVertical()) {
                return TimeSeriesDisplayUtils.getNumberFormat(stagePrecision, Locale.getDefault());
            } else {
                return TimeSeriesDisplayUtils.getNumberFormat(dischargePrecision, Locale.getDefault());
            }
        }

    };

    /**
     * Create a lookuptable panel for the given regionConfig and options.
     *
     * @param regionConfig     regionconfig with the parameters
     * @param displayOptions   options on parameter-based precision, stage to Y-axis or not
     * @param localDatumName   local datum
     * @param globalDatumName  global datum
     * @param titleFont        plot title font
     * @param thresholdLabelFont threshold label font
     */
    public LookupTableChartPanel(RegionConfig regionConfig, TimeSeriesDisplayOptions displayOptions, String localDatumName, String globalDatumName, Font titleFont, Font thresholdLabelFont) {
        // Options and both datum names are required; regionConfig and the fonts are not checked
        // here, and a null font leaves the chart's own font in place.
        if (displayOptions == null) throw new IllegalArgumentException("displayOptions == null");
        if (localDatumName == null) throw new IllegalArgumentException("localDatumName == null");
        if (globalDatumName == null) throw new IllegalArgumentException("globalDatumName == null");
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
        // A weight of 1 gives all extra height to the top component, the table panel, so the chart
        // keeps its height when the panel grows.
        splitPane.setResizeWeight(1);
        splitPane.setDividerSize(8);
        // Reads the divider position saved by dispose under the same key; without initialised
        // settings it falls back to 200 pixels.
        int dividerLocation = UserSettings.isInitialized() ? UserSettings.getInt("TSD", "ratingCurveSplitterLocation", 200) : 200;
        splitPane.setDividerLocation(dividerLocation);
        add(splitPane);

        //empty panel with text, shown instead of the table and chart when there is no rating curve
        emptyPanel = new JPanel(new BorderLayout());
        JLabel label = new JLabel(messages.getString("Global.NoRatingCurve"), SwingConstants.CENTER);
        emptyPanel.add(label, BorderLayout.CENTER);

        // The chart bean must exist before it is added to the split pane and before the resize
        // listener is attached.
        createChart(regionConfig);
        splitPane.add(chartBean, JSplitPane.BOTTOM);

        //rebuild the chart when it is resized
        chartBean.addComponentListener(new ComponentResizedAdapter(event -> chartBean.rebuild()));

        //item list (selection of rating curve series)
        listModel = new DefaultListModel<>();
        list = new JList(listModel);
        // Fixed width keeps the list column steady next to the table.
        list.setFixedCellWidth(200);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selecting an entry is what triggers a redraw; the list itself only enters the layout
        // when the table panel is created on the first redraw.
        list.getSelectionModel().addListSelectionListener(this::selectionListener);

        // isEmpty is still false here while splitPane is in place, so this swaps in the empty
        // panel and the panel starts empty until update finds data.
        clear();
    }

    public void setEnvironment(FewsEnvironment environment) {
        this.environment = environment;
    }

    public void setDateFormat(DateFormat dateFormat) {
        if (dateFormat == null) throw new IllegalArgumentException("dateFormat == null");
        this.dateFormat = dateFormat;
    }

    public void clear() {
        // Repeated calls are harmless; the list, selection and chart contents are left as they
        // were.
        if (isEmpty) return; //already empty, do nothing
        remove(splitPane);
        add(emptyPanel, BorderLayout.CENTER);
        isEmpty = true;
    }

    /**
     * Like the other setters here, this only takes effect on the next redraw.
     */
    public void setDisplayUnitsUsed(boolean displayUnitsUsed) {
        this.displayUnitsUsed = displayUnitsUsed;
    }

    public void setIncludeDataLabels(boolean includeDataLabels) {
        this.includeDataLabels = includeDataLabels;
    }

    /**
     * A single count applies to both lower and upper thresholds.
     */
    public void setIncludeThresholds(int maxThresholdsIncluded) {
        this.maxThresholdsIncluded = maxThresholdsIncluded;
    }

    /**
     * Update the ratingcurves with a new arrays selection.
     * When no Rating curves are available, show empty layer with additional text.
     *
     * @param ratingCurveArrays TimeSeriesArrays that are RatingCurve, StageVolumeCurve, StageAreaCurve or XYArray, empty arrays are removed.
     * @param displayTime       time to use in this axis for highlighting threshold coloring
     * @param localDatum        use local or global datum?
     * @param logarithmicAxis   use a logarithmic axis
     */
    public void update(TimeSeriesArrays ratingCurveArrays, TimeSeriesArrays thresholdTimeSeriesArrays, long displayTime, boolean localDatum, boolean logarithmicAxis) {
        // removeEmpty changes the caller's collection in place; when nothing is left the panel is
        // cleared and the previous settings stay stored.
        if (ratingCurveArrays == null) throw new IllegalArgumentException("ratingCurveArrays == null");
        ratingCurveArrays.removeEmpty();  //  (zero length arrays)
        if (ratingCurveArrays.isEmpty()) {
            clear();
            return;
        }
        // These fields must be stored before updateList, because the list selection draws at once
        // using them.
        this.thresholdTimeSeriesArrays = thresholdTimeSeriesArrays;
        this.displayTime = displayTime;
        this.localDatum = localDatum;
        this.logarithmicAxis = logarithmicAxis;
        // Marks the display time on the chart under the "systemTime" key.
        chartBean.putTimeMarker("systemTime", displayTime);

        //Determine which single array is to be displayed
        updateList(ratingCurveArrays, getTimeSeriesArrayForSelection(ratingCurveArrays), ratingCurveArrays.getCommonLocationId() == null);

        //only show the list when there is more than one series
        list.setVisible(ratingCurveArrays.size() > 1);
    }

    /**
     * Redraws for the arrays given, which from selectionListener is a set holding only the
     * selected array, so index 0 is that array.
     */
    private void update(TimeSeriesArrays ratingCurveArrays) {
        //make all series displayed in both chart and table, also update text in the components
        lookupTableSeriesSets = new LookupTableSeriesSets(ratingCurveArrays, displayTime, displayOptions.isStageAxisVertical());

        // Must run before the markers, title and corner text, which all read the units and
        // precisions.
        initializeUnitsAndPrecision(ratingCurveArrays);

        //threshold markers for the horizontal and vertical direction
        final ValueMarker[] horizontalValueMarkers;
        final ValueMarker[] verticalValueMarkers;
        TimeSeriesArray timeSeriesArray = ratingCurveArrays.get(0);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
        // With a threshold value type set, stage and discharge thresholds are both converted to
        // that type and drawn in one direction only.
        if (displayOptions.getThresholdValueType() != null) {
            //stage and discharge thresholds resolved to one threshold value type
            ValueMarkerPlus.LabelOrientation labelOrientation = getLabelOrientation(displayOptions.getThresholdValueType(), displayOptions.isStageAxisVertical());

            // Each call keeps only the threshold arrays whose location and parameter match, and
            // returns null when none match.
            ValueMarker[] stageReferenceValueMarkers = createThresholdMarkers(header.getRatingCurveStageParameter(), timeSeriesArray, thresholdTimeSeriesArrays, labelOrientation, thresholdLabelFont, displayOptions.getThresholdValueType());
            ValueMarker[] dischargeReferenceValueMarkers = createThresholdMarkers(header.getRatingCurveDischargeParameter(), timeSeriesArray, thresholdTimeSeriesArrays, labelOrientation, thresholdLabelFont, displayOptions.getThresholdValueType());

            ValueMarker[] stageAndDischargeReferenceValueMarkers = JFreeChartUtils.VALUE_MARKER_CLASZ.join(stageReferenceValueMarkers, dischargeReferenceValueMarkers);
            // Horizontal labels belong on range-axis markers (horizontal lines) and vertical
            // labels on domain-axis markers.
            if (labelOrientation == ValueMarkerPlus.LabelOrientation.HORIZONTAL) {
                horizontalValueMarkers = stageAndDischargeReferenceValueMarkers;
                verticalValueMarkers = null;
            } else {
                horizontalValueMarkers = null;
                verticalValueMarkers = stageAndDischargeReferenceValueMarkers;
            }
        } else { //RATINGCURVE, STORAGECURVE, AREACURVE, XYARRAY, ...
            // Without a value type each quantity gets lines across its own axis: with stage
            // vertical, stage thresholds are horizontal lines and discharge thresholds vertical
            // lines, and the other way round otherwise.
            if (displayOptions.isStageAxisVertical()) {
                horizontalValueMarkers = createThresholdMarkers(header.getRatingCurveStageParameter(), timeSeriesArray, thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.HORIZONTAL, thresholdLabelFont, null);
                verticalValueMarkers = createThresholdMarkers(header.getRatingCurveDischargeParameter(), timeSeriesArray, thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.VERTICAL, thresholdLabelFont, null);
            } else {
                horizontalValueMarkers = createThresholdMarkers(header.getRatingCurveDischargeParameter(), timeSeriesArray, thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.HORIZONTAL, thresholdLabelFont, null);
                verticalValueMarkers = createThresholdMarkers(header.getRatingCurveStageParameter(), timeSeriesArray, thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation.VERTICAL, thresholdLabelFont, null);
            }
        }

        // The x-axis shows whichever quantity is not on the vertical axis, so its precision and
        // unit come from that quantity.
        if (displayOptions.isStageAxisVertical()) {
            //in case stage is used as y-axis, the x-axis shows discharge
            chartBean.setXAxisPrecision(dischargePrecision);
            chartBean.setXAxisLabel("Discharge (" + dischargeUnit + ")");
        } else {
            //in case stage is used as x-axis, then this precision applies
            chartBean.setXAxisPrecision(stagePrecision);
            chartBean.setXAxisLabel("Stage  (" + stageUnit + ")");
        }

        // The start time of the first series set is what the title shows as "valid since".
        long endTime = lookupTableSeriesSets.getStartTime(0);
        Location location = ((FewsTimeSeriesHeader) ratingCurveArrays.get(0).getHeader()).getLocation();
        // Empty when the series has no values or no comment on its first value, so the title's
        // third line is then blank.
        String comment = getComment(ratingCurveArrays.get(0));
        String lookupTableName = LookupTableDisplayUtils.getLookupTableName(ratingCurveArrays.get(0), regionConfig.getParameters(), false);
        // Without an environment the location's plain name is used; with one, the environment
        // composes the label from id, short name and name.
        if (environment == null) {
            chartBean.setTitle(location.getName() + "\n " + lookupTableName + " valid since " + dateFormat.format(new Date(endTime)) + "\n" + comment);
        } else {
            chartBean.setTitle(environment.getIdNameDescription(location.getId(), location.getShortName(), location.getName()) + "\n " + lookupTableName + " valid since " + dateFormat.format(new Date(endTime)) + "\n" + comment);
        }

        if (displayOptions.isStageAxisVertical()) {
            chartBean.setXAxisLabel("Discharge (" + dischargeUnit + ")"); //in case stage is used on y-axis, then this unit applies
        }

        // Chart settings are pushed before init so the build picks them up.
        chartBean.setIncludeDataLabels(includeDataLabels, false);
        chartBean.setCommentsVisible(false);
        chartBean.setMaxLowerThresholdsIncluded(maxThresholdsIncluded);
        chartBean.setMaxUpperThresholdsIncluded(maxThresholdsIncluded);
        chartBean.setDatumLocal(localDatum);
        chartBean.setRatingCurveLogarithmicAxis(logarithmicAxis);
        // Either marker array may be null when no thresholds match.
        chartBean.setRangeValueMarkers(horizontalValueMarkers);
        chartBean.setDomainValueMarkers(verticalValueMarkers);

        if (displayOptions.isStageAxisVertical()) {
            //in case stage is used as y-axis, the x-axis shows discharge
            chartBean.setXAxisPrecision(dischargePrecision);
        } else {
            //in case stage is used as x-axis, then this precision applies
            chartBean.setXAxisPrecision(stagePrecision);
        }

        // Builds the chart from the arrays and the settings above.
        chartBean.init(ratingCurveArrays);

        // The table is created lazily on the first redraw and placed with the list to its west in
        // the top half; later redraws reuse it.
        if (tableBean == null) {
            createTable(ratingCurveArrays, displayTime);
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(list, BorderLayout.WEST);
            panel.add(tableBean, BorderLayout.CENTER);
            splitPane.add(panel, JSplitPane.TOP);
        }
        // Corner text depends on the stageUnit just set, so it is refreshed on each redraw.
        tableBean.setCornerText(createCornerText(ratingCurveArrays.get(0)));
        tableBean.setDatumLocal(localDatum);
        tableBean.updateTimeSeriesArrays(ratingCurveArrays, null);

        // Reverses clear only after chart and table hold data.
        if (isEmpty) {
            remove(emptyPanel);
            add(splitPane);
            isEmpty = false;
        }
    }

    /**
     * Takes units and precisions from the first array's header; an empty set keeps the previous
     * values.
     */
    private void initializeUnitsAndPrecision(TimeSeriesArrays ratingCurveArrays) {
        if (ratingCurveArrays.size() < 1) return;

        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) ratingCurveArrays.get(0).getHeader();
        stageUnit = header.getRatingCurveStageUnit();
        dischargeUnit = header.getRatingCurveDischargeUnit();
        if (stageUnit == null) stageUnit = "-";
        if (dischargeUnit == null) dischargeUnit = "-";
        // Precision lookups pass no qualifiers or ensemble member and treat the series as regular.
        stagePrecision = displayOptions.getPrecision(header.getRatingCurveStageParameter(), null, true, null);
        dischargePrecision = displayOptions.getPrecision(header.getRatingCurveDischargeParameter(), null, true, null);
    }

    /**
     * The options must carry displayOptions and regionConfig before the bean is built, because the
     * bean is given chartOptions.
     */
    private void createChart(RegionConfig regionConfig) {
        chartOptions.setDisplayOptions(displayOptions);
        chartOptions.setRegionConfig(regionConfig);
        chartBean = new TimeSeriesChartBean(null, DateFormat.getInstance(), localDatumName, globalDatumName, TimeSeriesDialog.MESSAGES.getString("Global.OriginBarToolTip"), TimeSeriesDialog.MESSAGES.getString("Global.QualityBarToolTip"), "", chartOptions, displayOptions.isOnlyShowThresholdsSharedByAllSeries());
        if (titleFont != null) chartBean.setTitleFont(titleFont);
        if (thresholdLabelFont != null) chartBean.setThresholdLabelFont(thresholdLabelFont);
        chartBean.setLegendLocation(LegendTitlePlus.LegendLocation.VERTICAL);
        chartBean.setLegendVisible(false);
    }

    private void createTable(TimeSeriesArrays ratingCurveArrays, long displayTime) {
        // Table callbacks: column captions match getColumnText, and precision follows the
        // discharge parameter with the series' own qualifiers, time-step regularity and ensemble
        // member.
        DefaultTableOptions tableOptions = new DefaultTableOptions() {
            public String getColumnCaption(TimeSeriesArray series) {
                return getColumnText(series);
            }

            public Color getColumnHeaderColor(TimeSeriesArray series) {
                // Uses the chart's colour for the series; a series without one takes the first
                // colour seen, which is kept in tableHeaderColor across calls and is null until a
                // coloured series has been met.
                Color color = chartBean.getTimeSeriesArrayColor(series);
                if (color != null) {
                    if (tableHeaderColor == null) tableHeaderColor = color; //save first color
                    return color;
                }
                return tableHeaderColor;  //fallback to the first saved color
            }

            public int getPrecision(TimeSeriesArray series) {
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
                return displayOptions.getPrecision(header.getRatingCurveDischargeParameter(), header.getQualifierSet(), series.getTimeStep().isRegular(), header.getEnsembleMember());
            }

        };

        // When the table's selection changes, the chart is rebuilt from the arrays the table
        // reports.
        Listener chartUpdaterListener = new Listener<TimeSeriesArrays>() {
            @Override
            public void performed(TimeSeriesArrays ratingCurveArrays) {
                chartBean.init(ratingCurveArrays);
            }
        };

        // Table rows come from the current lookupTableSeriesSets by key, so a redraw that replaces
        // the sets also changes what the table finds.
        final TimeSeriesObjectListener timeSeriesObjectListener = new TimeSeriesObjectListener() {
            @Override
            public Object getSeriesObject(Object key, TimeSeriesArray timeSeriesArray) {
                if (lookupTableSeriesSets != null) {
                    return lookupTableSeriesSets.get(key);
                } else {
                    return null;
                }
            }

            public String getColumnCaption(TimeSeriesArray timeSeriesArray, boolean b) {
                return getColumnText(timeSeriesArray);
            }

            public Boolean getOverrulingGlobalDatum(TimeSeriesArray timeSeriesArray) {
                // Null tells the table there is no per-series datum override.
                return null;     //no per series datum information
            }
        };

        // The table gets the display time, the first array's corner text and a stage number format
        // derived from the display options.
        tableBean = new TimeSeriesObjectTableBean(displayTime, createCornerText(ratingCurveArrays.get(0)), TimeSeriesDisplayUtils.getStageNumberFormat(displayOptions, Locale.getDefault(), ratingCurveArrays), tableOptions, timeSeriesObjectListener);
        tableBean.addSelectionChangeListener(chartUpdaterListener); //update chart selection too
        tableBean.setUseShortTabCaptions(true);
        tableBean.initContextMenu();  //let table do the popup stuff
        tableBean.repaint();
    }

    /**
     * Update rating curve series arrays that are selected in the list GUI and refresh
     */
    private void selectionListener(ListSelectionEvent event) {
        // Waits for the final selection event and ignores events with nothing selected, such as
        // when the list model is cleared.
        if (event.getValueIsAdjusting()) return;
        if (list.getSelectedValue() == null) return;
        selectedArray = ((LookupTableListItem) list.getSelectedValue()).getTimeSeriesArray();
        if (selectedArray == null) return;
        // Draws only the selected array; the remembered selectedArray lets a later public update
        // pick the same entry again.
        update(new TimeSeriesArrays(selectedArray));
    }

    /**
     * Returns null when nothing was selected yet or the previous array is not in the new set,
     * which makes updateList fall back to the first entry.
     */
    private TimeSeriesArray getTimeSeriesArrayForSelection(TimeSeriesArrays lookupTableArrays) {
        if (selectedArray == null) return null;
        return lookupTableArrays.contains(selectedArray) ? selectedArray : null;
    }

    /**
     * Rebuilds the list entries; the earlier selection is matched by identity. For arrays [A, B,
     * C] with B selected the index becomes 1; when nothing matches, index 0 is selected and drawn.
     */
    private void updateList(TimeSeriesArrays ratingCurveArrays, TimeSeriesArray selectedArray, boolean isLocationLess) {
        listModel.clear();
        int selectedIndex = -1;
        for (int i = 0, n = ratingCurveArrays.size(); i < n; i++) {
            listModel.addElement(new LookupTableListItem(ratingCurveArrays.get(i), isLocationLess, regionConfig.getParameters()));
            if (ratingCurveArrays.get(i) == selectedArray) selectedIndex = i;
        }
        list.setModel(listModel);
        if (selectedIndex > -1) {
            list.setSelectedIndex(selectedIndex);
        } else {
            list.setSelectedIndex(0); //select first series
        }
    }

    /**
     * For scalar maps with stage vertical the caption uses the first domain parameter's short name
     * and unit, adding the global datum name only when the localDatum field is false and the
     * parameter group has a datum; otherwise it uses the series parameter.
     */
    private String getScalarMapAxisCaption(TimeSeriesArray series) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
        if (displayOptions.isStageAxisVertical()) {
            Parameter domainParameter = regionConfig.getParameters().get(header.getDomainParameterId(0));   //1st domain parameter
            //Add global datum after the unit when applicable
            if (!localDatum && domainParameter.getGroup().hasDatum()) {
                return domainParameter.getShortName() + " (" + domainParameter.getGroup().getUnit() + ") " + globalDatumName;
            } else {
                return domainParameter.getShortName() + " (" + domainParameter.getGroup().getUnit() + ")";
            }
        } else {
            //value axis is for volume, discharge, area, ...
            return header.getParameter().getShortName() + " (" + header.getParameter().getGroup().getUnit() + ")";
        }
    }

    /**
     * Two-line table corner text. For a non-scalar-map series with stageUnit "m" and a header not
     * on local datum it is "Stage \n(m) " followed by the global datum name; scalar maps use the
     * first domain parameter and add the datum only if its group has one.
     */
    private String createCornerText(TimeSeriesArray series) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
        if (series.getType() == TimeSeriesArray.Type.SCALAR_MAP) {
            Parameter domainParameter = regionConfig.getParameters().get(header.getDomainParameterId(0));   //first domain parameter
            StringBuilder buffer = new StringBuilder(20);
            buffer.append(domainParameter.getShortName() + " \n");
            buffer.append("(" + domainParameter.getGroup().getUnit() + ")");
            if (!header.isLocalDatum() && domainParameter.getGroup().hasDatum()) {
                buffer.append(" " + globalDatumName);
            }
            return buffer.toString();
        } else {
            StringBuilder buffer = new StringBuilder(20);
            buffer.append("Stage \n");
            buffer.append("(" + stageUnit + ")");
            if (!header.isLocalDatum()) {
                buffer.append(" " + globalDatumName);
            }
            return buffer.toString();
        }
    }

    private String getXAxisLabel(TimeSeriesArray series) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
        Parameter x = series.getType() == TimeSeriesArray.Type.RATING_CURVE ? header.getRatingCurveStageParameter() : regionConfig.getParameters().get(header.getDomainParameterId(0));   //first domain parameter
        String column = series.getType() == TimeSeriesArray.Type.RATING_CURVE ? "Stage" : x.getShortName();

        //Add datum and unit to the axis caption too
        String xAxisLabel;
        if (!localDatum && x.getGroup().hasDatum()) {
            xAxisLabel = column + " (" + x.getGroup().getUnit() + ") " + globalDatumName;
        } else {
            xAxisLabel = column + " (" + x.getGroup().getUnit() + ")";
        }
        return xAxisLabel;
    }

    /**
     * Rating curves get "Discharge" with the discharge parameter's unit; other types use the
     * series parameter's short name. The trailing newline leaves an empty third header row, e.g.
     * "Discharge \n(m3/s)\n".
     */
    private String getColumnText(TimeSeriesArray series) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) series.getHeader();
        Parameter column = series.getType() == TimeSeriesArray.Type.RATING_CURVE ? header.getRatingCurveDischargeParameter() : header.getParameter();
        String columnName = series.getType() == TimeSeriesArray.Type.RATING_CURVE ? "Discharge" : column.getShortName();

        //Add unit as second row
        String unit = displayUnitsUsed ? column.getGroup().getDisplayUnit() : column.getGroup().getUnit();
        StringBuilder buffer = new StringBuilder(20);
        buffer.append(columnName + " \n");
        buffer.append("(" + unit + ")");

        buffer.append('\n');

        return buffer.toString();
    }

    /**
     * Filters the thresholds to the displayed array's location and the given parameter, so stage
     * and discharge thresholds are handled separately; null means no matching thresholds.
     */
    private ValueMarker[] createThresholdMarkers(Parameter parameter, TimeSeriesArray displayableTimeSeriesArray, TimeSeriesArrays<FewsTimeSeriesHeader> thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation labelOrientation, Font font, ThresholdValueSet.ThresholdValueType thresholdValueType) {
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) displayableTimeSeriesArray.getHeader();
        TimeSeriesArrays filteredThresholdTimeSeriesArrays = thresholdTimeSeriesArrays.filterIfNeeded(array -> ((FewsTimeSeriesHeader) array.getHeader()).locationAndParameterEquals(header.getLocation(), parameter));
        if (filteredThresholdTimeSeriesArrays.isEmpty()) return null;
        return createThresholdMarkers(displayableTimeSeriesArray, filteredThresholdTimeSeriesArrays, labelOrientation, font, thresholdValueType);
    }

    private ValueMarker[] createThresholdMarkers(TimeSeriesArray displayableTimeSeriesArray, TimeSeriesArrays thresholdTimeSeriesArrays, ValueMarkerPlus.LabelOrientation labelOrientation, Font font, ThresholdValueSet.ThresholdValueType thresholdValueType) {
        // The value sets are read by the same index as thresholdTimeSeriesArrays, so entry i
        // belongs to array i; null entries are skipped.
        ThresholdValueSet[] thresholdValueSets = TimeSeriesDisplayUtils.getApplicableThresholdValueSetsForArrays(chartOptions, thresholdTimeSeriesArrays);
        ValueMarker[] valueMarkers = JFreeChartUtils.VALUE_MARKER_CLASZ.emptyArray();
        for (int i = 0, n = thresholdValueSets.length; i < n; i++) {
            ThresholdValueSet thresholdValueSet = thresholdValueSets[i];
            if (thresholdValueSet == null) continue;
            TimeSeriesArray thresholdTimeSeriesArray = thresholdTimeSeriesArrays.get(i);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) thresholdTimeSeriesArray.getHeader();
            // Datum offset for local or global display and the chart's precision for this
            // threshold array shape the marker positions and labels.
            double datum = TimeSeriesDisplayUtils.getDatum(thresholdTimeSeriesArray, localDatum);
            int precision = chartOptions.getPrecision(thresholdTimeSeriesArray);
            // Only when a value type is forced is the set converted, e.g. discharge thresholds
            // turned into stage values.
            if (thresholdValueType != null) {
                thresholdValueSet = createResolvedThresholdValueSet(displayableTimeSeriesArray, thresholdValueSet, header.getLocation(), thresholdValueType);
            }
            ValueMarker[] markers;
            try {
                markers = TimeSeriesDisplayUtils.createThresholdMarkers(chartOptions, null, thresholdValueSet, datum, header.getAggregationMillis(), getLabelInset(), labelOrientation, precision, Locale.getDefault(), font);
            } catch (Exception e) {
                log.error(e.getMessage());
                continue;
            }
            if (markers != null) valueMarkers = JFreeChartUtils.VALUE_MARKER_CLASZ.join(valueMarkers, markers);
        }
        return valueMarkers;
    }

    /**
     * Returns the set unchanged when it has no level thresholds, is already of the wanted type, or
     * no time index is found; otherwise it converts with the rating curve at the step closest to
     * displayTime.
     */
    private ThresholdValueSet createResolvedThresholdValueSet(TimeSeriesArray displayableTimeSeriesArray, ThresholdValueSet thresholdValueSet, Location parentLocation, ThresholdValueSet.ThresholdValueType valueType) {
        if (thresholdValueSet.getLevelThresholdValuesCount() < 1)
            return thresholdValueSet;
        if (valueType == thresholdValueSet.getLevelThresholdValue(0).getThresholdValueType())
            return thresholdValueSet; //no translation needed
        int index = displayableTimeSeriesArray.closestIndexOfTime(displayTime); //just the closest
        if (index == -1) return thresholdValueSet;
        RatingCurve ratingCurve = displayableTimeSeriesArray.getRatingCurve(index);
        FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) displayableTimeSeriesArray.getHeader();
        // The target parameter is stage for STAGE and discharge for every other type.
        return thresholdValueSet.createResolvedThresholdValueSet(ratingCurve, valueType == ThresholdValueSet.ThresholdValueType.STAGE ? header.getRatingCurveStageParameter() : header.getRatingCurveDischargeParameter(), parentLocation, displayTime, false, localDatum);
    }

    /**
     * Labels run across the axis of the threshold's quantity: with stage vertical a STAGE
     * threshold is HORIZONTAL and anything else VERTICAL; with stage horizontal the two swap.
     */
    private static ValueMarkerPlus.LabelOrientation getLabelOrientation(ThresholdValueSet.ThresholdValueType thresholdValueType, boolean stageOnVerticalAxis) {
        if (stageOnVerticalAxis) {
            return thresholdValueType == ThresholdValueSet.ThresholdValueType.STAGE ? ValueMarkerPlus.LabelOrientation.HORIZONTAL : ValueMarkerPlus.LabelOrientation.VERTICAL;
        } else {
            return thresholdValueType == ThresholdValueSet.ThresholdValueType.STAGE ? ValueMarkerPlus.LabelOrientation.VERTICAL : ValueMarkerPlus.LabelOrientation.HORIZONTAL;
        }
    }

    private double getLabelInset() {  //label inset for the threshold markers
        double minimum = 120.0;
        // Before layout the width is 0 and 120 is used; after that it is width/30 in integer
        // division, at least 20, so 900 gives 30 and 450 gives 20.
        return getWidth() < 1 ? minimum : Math.max(getWidth() / 30, 20);
    }

    private static String getComment(TimeSeriesArray series) {
        if (series.size() < 1) return "";
        String comment = series.getComment(0);
        // Null and empty comments both become "" so the title never shows "null".
        if (comment == null || comment.isEmpty()) return "";   //set always to the empty string
        return comment;
    }

    public void dispose() {
        // Stores the divider position under the key the constructor reads, so the next panel opens
        // with the same split.
        UserSettings.setInt("TSD", "ratingCurveSplitterLocation", splitPane.getDividerLocation());
    }

    /**
     * Update with arrays and return the chart bean.
     *
     * @param arrays     TimeSeriesArrays, intended to be RC types only, but takes any plain xarrays too.
     * @param regionConfig RegionConfig with parameters usually
     * @param displayTime  display time
     * @return the chart bean
     */
    public TimeSeriesChartBean createChart(TimeSeriesArrays arrays, RegionConfig regionConfig, long displayTime) {
        createChart(regionConfig);
        displayUnitsUsed = true;
        includeDataLabels = false;
        maxThresholdsIncluded = 0;
        update(arrays, new TimeSeriesArrays(TimeSeriesArray.clasz.emptyArray()), displayTime, true, false);
        return chartBean;
    }

}
