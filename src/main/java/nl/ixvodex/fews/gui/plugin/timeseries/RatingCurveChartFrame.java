/*
 * Reads the rating-curve series for the given locations at the environment's time zero and keeps
 * only the non-empty rating-curve arrays. If nothing is left, a small window shows an empty chart
 * whose title says so. Otherwise a large horizontal split pane shows a table of every curve on the
 * left and a chart on the right. Stage and discharge units come from the first curve's display
 * unit conversions and feed the captions of both views. The table's listeners call the shared
 * chartBean: selection changes reload the chart, and column header colours come from the chart's
 * series colours.
 */
package nl.ixvodex.fews.gui.plugin.timeseries;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JSplitPane;

import nl.ixvodex.fews.gui.FewsIcons;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.ratingcurve.RatingCurveSeriesSets;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectListener;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesObjectTableBean;
import nl.ixvodex.fews.gui.plugin.timeseries.table.TimeSeriesTableBeanListener;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversion;
import nl.ixvodex.fews.system.data.config.unitConversions.UnitConversions;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesViewMode;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.WindowUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

import org.apache.log4j.Logger;

/**
 * This is a popup frame that show several rating curves (eg. for each location) in chart and table structure.
 * Supports each series color for table header color
 */
public class RatingCurveChartFrame extends JFrame {

    /**
     * Only used to log a failed read from the datastore.
     */
    private static final Logger log = Logger.getLogger(RatingCurveChartFrame.class);

    /**
     * "-" is the placeholder shown in captions when the first curve has no display unit
     * conversion; initializeRatingCurveUnits overwrites it only when a conversion exists.
     */
    private String stageUnit = "-";
    private String dischargeUnit = "-";
    /**
     * Set by either createEmptyChart or createChart; the table listeners read this field each time
     * they are called.
     */
    private TimeSeriesChartBean chartBean = null;
    private TimeSeriesObjectTableBean tableBean = null;
    /**
     * Stays null on the empty-chart path, and the table's object listener then returns null for
     * every key.
     */
    private RatingCurveSeriesSets ratingCurveSeriesSets = null;
    /**
     * The first non-null chart colour met by getColumnHeaderColor, reused for columns that have no
     * chart colour of their own.
     */
    private Color tableHeaderColor = null;

    /**
     * Throws IllegalArgumentException when environment or locations is null; displayOptions and
     * the two datum strings are passed on unchecked to the chart and its listener.
     */
    public RatingCurveChartFrame(final FewsEnvironment environment,
                                 final Locations locations,
                                 final TimeSeriesDisplayOptions displayOptions,
                                 final String localDatum,
                                 final String globalDatum) {
        super();

        if (environment == null) throw new IllegalArgumentException("environment == null");
        if (locations == null) throw new IllegalArgumentException("locations == null");

        RegionConfig regionConfig = environment.getDataStore().getConfig().getDefaultRegionConfig();
        setTitle("Rating curves");
        ImageIcon icon = (ImageIcon) FewsIcons.getIcon(39);
        setIconImage(icon.getImage());

        Container contentPane = getContentPane();
        contentPane.setLayout(new BorderLayout());

        // This one time is used as the read time of the view, the reference time of the table and
        // series sets, the chart marker and the chart title.
        long systemTime = environment.getTimeZero();

        // Read and filter rating curves
        TimeSeriesArrays timeSeriesArrays = readTimeSeriesArrays(systemTime, locations, environment);
        // Stays null when readTimeSeriesArrays caught a DataStoreException and returned null.
        TimeSeriesArrays arrays = null;
        if (timeSeriesArrays != null) {
            arrays = filterRatingCurveArrays(timeSeriesArrays);
        }

        // A failed read and a filter that removed every array both lead to the empty chart.
        if ((arrays == null) || (arrays.size() < 1)) {

            // empty chart/no or no available rating curves data
            setFramePrefferedSize(0.3f, 0.3f);
            // After a failed read arrays is null, so the chart gets only its title and no series.
            createEmptyChart(arrays, localDatum, globalDatum);
            contentPane.add(chartBean, BorderLayout.CENTER);
        }
        else {

            // rating curve chart and table
            setFramePrefferedSize(0.95f, 0.9f);

            // series sets
            ratingCurveSeriesSets = new RatingCurveSeriesSets(arrays, systemTime);

            // set units, table and chart
            initializeRatingCurveUnits(arrays, regionConfig);
            // stageUnit is copied once into the table's stage header and the chart's X-axis label,
            // so the units must be set before the table and chart are built.
            createTable(arrays, systemTime);
            // The chart starts with only the first curve, while the table holds all of them; a
            // selection in the table replaces the chart's series through selectionChanged.
            createChart(new TimeSeriesArrays(arrays.get(0)), regionConfig, displayOptions, localDatum, globalDatum,
                        systemTime, environment.getDateFormat());

            JSplitPane splitPane = new JSplitPane();
            splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            splitPane.setDividerLocation(0.5);
            splitPane.setBorder(null);
            splitPane.setOneTouchExpandable(true);

            splitPane.setDividerSize(10);
            contentPane.add(splitPane);
            splitPane.add(tableBean, JSplitPane.LEFT);
            splitPane.add(chartBean, "right");
            contentPane.add(splitPane);
        }
        // pack takes the content pane's preferred size set by setFramePrefferedSize, and centering
        // happens after it so the final frame size is used.
        pack();
        WindowUtils.centerToOwner(this);
    }

    /**
     * Sizes the content pane as a fraction of the screen, with the int cast dropping fractions;
     * for a 1920x1080 screen, 0.95 and 0.9 give 1824x972, and 0.3 and 0.3 give 576x324.
     */
    private void setFramePrefferedSize(final float horizontalScale,
                                       final float verticalScale) {
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dimension = new Dimension((int) (screenSize.getWidth() * horizontalScale),
                                            (int) (screenSize.getHeight() * verticalScale));
        getContentPane().setPreferredSize(dimension);
    }

    /**
     * Uses the header of the first array only, so later curves with other units still get the
     * first curve's unit captions. The locals shadow the fields, which are reached through this.
     */
    private void initializeRatingCurveUnits(final TimeSeriesArrays arrays,
                                            final RegionConfig regionConfig) {
        if (arrays.size() < 1) {
            return;
        }

        // extract units from the first rating curve
        UnitConversions unitConversions = regionConfig.getParameterGroups().getDisplayUnitConversions();
        TimeSeriesArray array = arrays.get(0);

        String stageUnit = array.getHeader().getRatingCurveStageUnit();
        // A missing unit or missing conversion table yields a null conversion, which leaves the
        // field at its current value.
        UnitConversion stageUnitConversion = unitConversions != null && stageUnit != null ?
                unitConversions.getUnitConverter(stageUnit) : null;

        String dischargeUnit = array.getHeader().getRatingCurveDischargeUnit();
        UnitConversion dischargeUnitConversion = unitConversions != null && dischargeUnit != null ?
                unitConversions.getUnitConverter(dischargeUnit) : null;

        // set units, keep the default when no conversion is available
        if (stageUnitConversion != null) {
            this.stageUnit = stageUnitConversion.getOutputUnitType();
        }
        if (dischargeUnitConversion != null) {
            this.dischargeUnit = dischargeUnitConversion.getOutputUnitType();
        }
    }

    /**
     * Keeps the input order and drops empty arrays and arrays that are not rating curves; for
     * three inputs where one is empty and one is not a rating curve, one array is returned. The
     * result may be empty but is never null.
     */
    private TimeSeriesArrays filterRatingCurveArrays(final TimeSeriesArrays arrays) {

        TimeSeriesArrays res = new TimeSeriesArrays(arrays.getHeaderClass(), arrays.size());

        int n = arrays.size();
        for (int i = 0; i < n; i++) {
            TimeSeriesArray array = arrays.get(i);
            if (array.isEmpty() || !array.isRatingCurve()) {
                continue;
            }
            res.add(array);
        }
        return res;
    }

    /**
     * arrays is null after a failed read or empty after filtering; init is only called when it is
     * non-null.
     */
    private void createEmptyChart(final TimeSeriesArrays arrays,
                                  final String localDatum,
                                  final String globalDatum) {
        chartBean = new TimeSeriesChartBean(localDatum, globalDatum);
        chartBean.setTitle("Selected locations have no rating curves");
        if (arrays != null) {
            chartBean.init(arrays);
        }
    }

    /**
     * The anonymous listener sends every series to the single plot key "ratingcurve", so all
     * curves share one dataset and axis. It captions each series with its location's short name,
     * draws lines of width 2 and builds the Y-axis caption from dischargeUnit at call time.
     */
    private void createChart(final TimeSeriesArrays arrays,
                             final RegionConfig regionConfig,
                             final TimeSeriesDisplayOptions displayOptions,
                             final String localDatum,
                             final String globalDatum,
                             final long systemTime,
                             final DateFormat dateFormat) {

        // Set chart listener instance
        TSDChartBeanListener chartBeanListener = new TSDChartBeanListener() {

            /** Axis caption with the discharge unit. */
            public String getAxisCaption(Object plotKey) {

                // get caption header
                return "Discharge (" + dischargeUnit + ')';
            }

            /** Ensure the series get the short location name caption. */
            public String getSeriesCaption(TimeSeriesArray array) {
                // A header that is not a FewsTimeSeriesHeader makes this cast throw
                // ClassCastException.
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                return header.getLocation().getShortName();
            }

            public double getSeriesLineWidth(TimeSeriesArray array) {
                return 2;
            }

            /** Put the rating curve series always on one dataset/axis. */
            public Object getPlotKey(TimeSeriesArray array) {
                return "ratingcurve";
            }
        };

        // forward display options and region config
        chartBeanListener.setDisplayOptions(displayOptions);
        chartBeanListener.setRegionConfig(regionConfig);

        // Create the chart bean
        chartBean = new TimeSeriesChartBean(localDatum, globalDatum);
        // The title shows the time the curves were read for, formatted with the environment's date
        // format.
        chartBean.setTitle("Rating curve valid for " + dateFormat.format(new Date(systemTime)));
        // The stage is on the X axis, with its unit read once here.
        chartBean.setXAxisLabel("Stage  (" + stageUnit + ')');

        // show series in a vertical legend
        chartBean.setVerticalLegend(true);

        // add system time marker
        chartBean.putTimeMarker("systemTime", systemTime);
        chartBean.setDatumLocal(true);

        chartBean.addListener(chartBeanListener);

        // set series and refresh the rating curve
        chartBean.init(arrays);
        chartBean.updateUI();
    }

    /**
     * Builds a read-only table with one discharge column per curve against a stage header. The
     * "\r" characters split the captions into lines: three for each column and two for the stage
     * header.
     */
    private void createTable(final TimeSeriesArrays arrays,
                             final long systemTime) {

        // Create table listener implementation
        TimeSeriesTableBeanListener tableBeanListener = new TimeSeriesTableBeanListener() {

            // For a discharge unit of m3/s the caption reads "Discharge", "(m3/s)" and the
            // location short name on three lines; dischargeUnit is read at call time.
            public String getColumnCaption(TimeSeriesArray array) {

                // A header that is not a FewsTimeSeriesHeader makes this cast throw
                // ClassCastException.
                FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) array.getHeader();
                StringBuilder res = new StringBuilder(20);

                // line 1: parameter caption
                res.append("Discharge\r");

                // line 2: unit
                res.append('(' + dischargeUnit + ")\r");

                // line 3: location caption
                res.append(header.getLocation().getShortName());

                return res.toString();
            }

            // For columns A with red and B without a chart colour, A records red and B also gets
            // red; before any chart colour has been seen the result is null.
            public Color getColumnHeaderColor(TimeSeriesArray array) {

                // use the chart color of the series if there is one
                Color color = chartBean.getTimeSeriesArrayColor(array);
                if (color != null) {
                    // remember the first color found
                    if (tableHeaderColor == null) {
                        tableHeaderColor = color;
                    }
                    return color;
                }
                else {
                    // no chart color -> fall back to the remembered color
                    return tableHeaderColor;
                }
            }

            public Integer getPrecision(final TimeSeriesArray array) {
                // Every column shows three decimals.
                return new Integer(3);
            }

            // Returns false for every column and time, so no cell can be edited.
            public boolean isColumnEditable(final TimeSeriesArray array,
                                            final long time) {
                // view only
                return false;
            }

            public void changed(final TimeSeriesArray array) {
                // not used
            }

            // The chart is reloaded with exactly the arrays the table reports as selected.
            public void selectionChanged(final TimeSeriesArrays arrays) {
                // forward the selection to the chart
                chartBean.init(arrays);
            }
        };

        // Create TimeSeriesObjectListener to provide the series-to-table connect
        TimeSeriesObjectListener timeSeriesObjectListener = new TimeSeriesObjectListener() {
            // Looks up the series set by key in ratingCurveSeriesSets, and returns null when none
            // was built.
            public Object getSeriesObject(final Object key,
                                          final TimeSeriesArray array) {

                // connect the ratingcurve series set (stage array) to the shown discharge time series
                if (ratingCurveSeriesSets != null) {
                    return ratingCurveSeriesSets.get(key);
                }

                return null;
            }

            public String getSeriesObjectCaption(final Object key,
                                                 final TimeSeriesArray array) {
                // Every series object gets the same caption.
                return "series";
            }
        };

        // Create table bean, put listeners, and add series
        StringBuilder res = new StringBuilder(20);
        // The stage header has two lines: the word "Stage" and then the unit in brackets.
        res.append("Stage\r");
        res.append('(' + stageUnit + ")");
        tableBean = new TimeSeriesObjectTableBean(systemTime, res.toString());
        tableBean.setUseShortTabCaptions(true);

        tableBean.addListener(tableBeanListener);
        tableBean.addListener(timeSeriesObjectListener);

        tableBean.initContextMenu();

        // Loads every filtered curve into the table.
        tableBean.updateTimeSeriesArrays(arrays, null);

        // update ui
        tableBean.repaint();
    }

    /**
     * Returns null after logging a DataStoreException; any other exception reaches the
     * constructor.
     */
    private TimeSeriesArrays readTimeSeriesArrays(final long systemTime,
                                                  final Locations locations,
                                                  final FewsEnvironment environment) {
        TimeSeriesArrays arrays = null;

        try {

            // create filtered view on RatingCurve objects
            TimeSeriesView timeSeriesView = environment.getDataStore().createTimeSeriesView(environment.getSystemActivityDescriptor(), systemTime);

            timeSeriesView.setViewMode(TimeSeriesViewMode.CURRENT_AND_SELECTED_RUNS);
            // The read uses an open period in all cases, together with display units and extended
            // irregular-step periods.
            timeSeriesView.setOverrulingViewPeriod(Period.ANY_TIME);
            timeSeriesView.setOverruleViewPeriodAlways(true);
            timeSeriesView.setDisplayUnitsUsed(true);
            timeSeriesView.setExtendIrregularTimeStepPeriod(true);

            // read RatingCurve quantity objects
            FewsTimeSeriesHeaders headers = timeSeriesView.createReadRatingCurvesHeaders(locations);

            // arrays stays null if creating the view, building the headers or reading throws.
            arrays = timeSeriesView.read(headers);
        }
        catch (DataStoreException e) {
            // The null result makes the constructor show the empty chart.
            log.error("Cannot read rating curves from the datastore !", e);
        }

        return arrays;
    }

}
