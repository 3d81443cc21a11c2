/*
 * Runs a principal component regression of a simulated parameter against observed series and shows
 * the best results as a colored table and a scatter chart. calculateStatistics first drops
 * completely missing series. When the input set or the system time has changed, it calls init,
 * which sorts series into simulated and observed by parameter and checks that a simulated value
 * exists exactly at the system time. It then asks ModelResultEstimator for up to five best results
 * and caches them together with their chart series, legend keys and per-point years.
 * provideChartComponent, called afterwards, builds the table and scatter plot from that cached
 * state, and legend clicks store the selection and ask the action listener to redraw.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.dataset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Shape;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import nl.ixvodex.fews.common.colors.PredefinedColor;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.Messages;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.TimeSeriesStatisticalFunctionFactory;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.DataSetBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.MaxValueConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.ClipboardValueProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.InputValidationProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.framework.ChartFactory;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.Parameters;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.ModelResultEstimator;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.ModelResultEstimator.RmseCalculationMethod;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.PCAResult;
import nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.regression.PCAUtils;
import nl.ixvodex.fews.util.UniqueColorReleaser;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.libx.jfreechart.ChartPanelPlus;
import nl.ixvodex.libx.jfreechart.JFreeChartPlus;
import nl.ixvodex.libx.jfreechart.LegendTitlePlus;
import nl.ixvodex.libx.jfreechart.OverrulableStandardXYRenderer;
import nl.ixvodex.libx.jfreechart.event.LegendChangeListener;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.UnmodifiableList;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.commons.math.stat.StatUtils;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.LegendItem;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.labels.XYToolTipGenerator;
import org.jfree.chart.plot.CombinedRangeXYPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.IntervalXYDataset;
import org.jfree.data.xy.XYDataset;
import org.jfree.data.xy.XYSeries;
import org.jfree.data.xy.XYSeriesCollection;
import org.jfree.ui.HorizontalAlignment;
import org.jfree.ui.RectangleEdge;
import org.jfree.ui.VerticalAlignment;

public class PrincipalComponentAnalaysisFunction
        extends TimeSeriesStatisticalFunction
        implements
        InputValidationProvider, UserInputComponentProvider,
        ActionListenerConsumer, DateFormatConsumer, DataSetBasedStatisticalFunction,
        ClipboardValueProvider, MaxValueConsumer {

    /**
     * Shared empty array meaning that no legend item is selected; showData treats it as "show
     * every result".
     */
    public static final LegendItem[] LEGEND_ITEMS = new LegendItem[0];
    /**
     * Input of the last calculateStatistics call, after completely missing series are removed; the
     * next input is compared with it to decide whether to recompute.
     */
    private TimeSeriesArrays cachedArrays = null;

    /**
     * Model estimate returned to the clipboard; it stays NaN until some result gives a non-NaN
     * estimate.
     */
    private double adviseValue = Double.NaN;
    private Parameters observedParameters = null;
    private Parameters simulatedParameters = null;
    private TimeSeriesArray historicalSimulated = null;
    /**
     * Index 0 of the cached results; getChartTitle returns an empty title while this is null.
     */
    private PCAResult bestPcaResult = null;
    private FastDateFormat dateFormat = null;
    private Color[] preDefinedColors = null;
    private ActionListener actionListener = null;
    /**
     * Legend items the user selected; replaced by each legend change and reset to the empty array
     * by a successful init.
     */
    private LegendItem[] selectedItems = LEGEND_ITEMS;
    /**
     * Set only at the very end of a fully successful init; while it is false, the chart, table and
     * input button are placeholders.
     */
    private boolean initialized = false;

    private float maxValue = Float.NaN;
    private TimeSeriesArray[] historicalObserved = null;
    private TimeSeriesArray[] currentObserved = null;
    private TimeSeriesArray currentSimulated = null;

    /**
     * Up to RESULT_COUNT results; result i matches keys[i], preDefinedColors[i], table row i and
     * series block i*5..i*5+4 of list.
     */
    private PCAResult[] cachedPcaResults = PCAResult.clasz.emptyArray();
    private IntervalXYDataset cachedIntervalXYDataset = null;
    /**
     * System time of the last successful init; a different system time forces recomputation. After
     * a failed init it keeps its old value, so each later call retries init.
     */
    private long analysedDate = Long.MIN_VALUE;

    /**
     * Legend key of each cached result in rank order, built by createSeriesKey and matched against
     * legend items and column captions.
     */
    private final ArrayList<String> keys = new ArrayList<String>();
    /**
     * System time captured in calculateStatistics; the table and title use it so they show the
     * same instant as the computed points.
     */
    private long systemTime = Long.MIN_VALUE;
    private JSplitPane splitPane = null;
    private final JToggleButton detailedInfoButton = new JToggleButton();
    private final ActionListener infoButtonActionListener = event -> setSplitterLocation();
    /**
     * Chart series, five per result: data points, current estimate, regression line and the two
     * confidence lines. createScatterPlot reads it in blocks of five.
     */
    private ArrayList<XYSeries> list = null;
    /**
     * Maps (result index, x, y) of each plotted point to its year for the tooltip; two points of
     * one result with identical coordinates keep the later year.
     */
    private final Map<TripleKey<Integer, Float, Float>, Integer> yearMap = new HashMap<TripleKey<Integer, Float, Float>, Integer>();
    private static final NumberFormat numberFormat = new DecimalFormat("##.###");
    private RmseCalculationMethod rmseCalculationMethod = null;

    // number of best PCA results shown; every result uses five chart series
    private static final int RESULT_COUNT = 5;

    /**
     * Shows the table by moving the divider to 130 pixels when the info button is pressed, and
     * hides it with 0 otherwise. Does nothing before provideChartComponent has created the split
     * pane.
     */
    private void setSplitterLocation() {
        if (splitPane == null) {
            return;
        }
        if (detailedInfoButton.isSelected()) {
            splitPane.setDividerLocation(130);
        } else {
            splitPane.setDividerLocation(0);
        }
    }

    /**
     * Validates the input timeseries.
     * @param timeSeriesArrays the input timeseries
     * @return true if the input timeseries can used otherwise false.
     */
    public boolean validateInputTimeSeries(TimeSeriesArrays timeSeriesArrays) {
        boolean foundSimulated = false;
        boolean foundObserved = false;
        // A series whose parameter is in both sets counts as both, so one series can satisfy the
        // check alone; an empty input gives false.
        for (int j = 0; j < timeSeriesArrays.size(); j++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(j);
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();

            if (observedParameters.contains(header.getParameter())) {
                foundObserved = true;
            }
            if (simulatedParameters.contains(header.getParameter())) {
                foundSimulated = true;
            }
        }
        return foundSimulated && foundObserved;

    }

    /**
     * Returns an empty panel until init has succeeded; otherwise returns the shared toggle button,
     * whose clicks resize the split pane.
     */
    public JComponent provideUserInputComponent(TimeSeriesArrays timeSeriesArrays) {
        if (!initialized) {
            return new JPanel();
        }
        detailedInfoButton.setIcon(IconUtils.getIcon(TimeSeriesStatisticalFunctionFactory.class, "icons", "info.gif"));
        detailedInfoButton.setPreferredSize(new Dimension(25, 25));
        detailedInfoButton.addActionListener(infoButtonActionListener);
        return detailedInfoButton;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Clears the single listener slot whatever argument is given.
     */
    public void removeActionListener(ActionListener actionListener) {
        this.actionListener = null;
    }

    /**
     * Each failed check below returns early without setting initialized. calculateStatistics has
     * cleared that flag beforehand, so it then returns a dummy dataset.
     */
    public void init(TimeSeriesArrays timeSeriesArrays) {
        //set up the historic timeseries
        ArrayList<TimeSeriesArray> simulated = new ArrayList<TimeSeriesArray>();
        ArrayList<TimeSeriesArray> observed = new ArrayList<TimeSeriesArray>();
        splitSimulatedAndObserved(timeSeriesArrays, simulated, observed);
        if (simulated.isEmpty()) {
            log.info("No simulated timeseries found, calculation will not start");
            return;
        }
        if (observed.isEmpty()) {
            log.info("No observed timeseries found, calculation will not start");
            return;
        }
        // Historical and current observed arrays hold the same series; both are passed to the
        // estimator.
        historicalObserved = observed.toArray(new TimeSeriesArray[observed.size()]);
        currentObserved = observed.toArray(new TimeSeriesArray[observed.size()]);

        // One or two simulated series are accepted; only the first is used, as both the historical
        // and the current simulated series.
        TimeSeriesArray[] historicalSimulatedArrays = simulated.toArray(new TimeSeriesArray[simulated.size()]);
        TimeSeriesArray[] currentSimTSA = simulated.toArray(new TimeSeriesArray[simulated.size()]);
        //check if there are multiple phenomena
        if (currentSimTSA.length > 2 || historicalSimulatedArrays.length > 2) {
            log.info("Too many simulated timeseries found, calculation will not start");
            return;
        }
        if (currentSimTSA.length == 0 || historicalSimulatedArrays.length == 0) {
            log.info("No simulated timeseries found, calculation will not start");
            return;
        }

        logDebugInfoAboutInput(historicalObserved, currentObserved, historicalSimulatedArrays, currentSimTSA);
        historicalSimulated = historicalSimulatedArrays[0];
        currentSimulated = currentSimTSA[0];

        long now = FewsInstance.getEnvironment().getSystemTime();
        // indexOfTime needs a time step exactly at the system time, and -1 means there is none. A
        // NaN value at that step also aborts, because the current estimate point and the range
        // marker need it.
        int nowIndex = currentSimulated.indexOfTime(now);
        if (nowIndex == -1) {
            log.info("No current simulated data found, calculation will not start");
            return;
        }
        if (Float.isNaN(currentSimulated.getValue(nowIndex))) {
            log.error("No current simulated data found, calculation will not start");
            return;
        }

        analysedDate = FewsInstance.getEnvironment().getSystemTime();
        selectedItems = LEGEND_ITEMS;
        initialized = true;
    }

    /**
     * Upper bound handed to ModelResultEstimator; NaN until set.
     */
    public void setMaxValue(float maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Stores the legend selection and fires the action listener with a null event so the owner
     * rebuilds the chart; setActionListener must have been called first.
     */
    private final LegendChangeListener legendListener = legendChangeEvent -> {
        selectedItems = legendChangeEvent.getLegendItems();
        actionListener.actionPerformed(null);
    };

    private final StandardXYToolTipGenerator xyToolTipGenerator = new StandardXYToolTipGenerator() {
        @Override
        public String generateToolTip(XYDataset dataset, int series, int item) {
            final String seriesKey = dataset.getSeriesKey(series).toString();

            // Regression and confidence lines get no tooltip; confidence keys are matched by
            // substring, the regression key exactly.
            final boolean generateToolTip = !seriesKey.equals("regression")
                    && !seriesKey.contains("confidence");

            if (generateToolTip) {
                int year;
                final float x = dataset.getX(series, item).floatValue();
                final float y = dataset.getY(series, item).floatValue();
                // series / 5 turns the chart series index into the result index, since every
                // result takes five series; for example, series 7 belongs to result 1. This
                // matches the resultIndex used when yearMap was filled.
                TripleKey<Integer, Float, Float> key = new TripleKey<Integer, Float, Float>(series / 5, x, y);
                if (yearMap.containsKey(key)) {
                    year = yearMap.get(key);
                } else {
                    final FastGregorianCalendar calendar = FastGregorianCalendar.getInstance(TimeZoneUtils.GMT, Locale.US, null);
                    calendar.setTimeInMillis(FewsInstance.getEnvironment().getSystemTime());
                    year = calendar.get(Calendar.YEAR);
                }
                // Tooltip values use the default locale, unlike the fixed pattern used for legend
                // keys.
                NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                String xToolTipValue = format.format(x);
                String yToolTipValue = format.format(y);

                return String.valueOf(year) + " " + xToolTipValue + " " + yToolTipValue + " ";
            }
            return null;
        }
    };

    /**
     * Only stores configuration; series are classified later against these parameter sets.
     */
    public PrincipalComponentAnalaysisFunction(FunctionType type, Parameters simulated, Parameters observed, RmseCalculationMethod rmseCalculationMethod, UnmodifiableList<Color> colors) {
        super(type, 0, false);
        this.simulatedParameters = simulated;
        this.observedParameters = observed;
        this.rmseCalculationMethod = rmseCalculationMethod;
        this.preDefinedColors = getUniqueColors(colors);
    }

    /**
     * Draws RESULT_COUNT distinct colors from the configured list, one per ranked result, shared
     * by the table swatch and the chart series.
     */
    private Color[] getUniqueColors(UnmodifiableList<Color> colors) {
        UniqueColorReleaser colorReleaser = new UniqueColorReleaser(colors);
        Color[] result = new Color[RESULT_COUNT];
        for (int i = 0; i < result.length; i++) {
            result[i] = colorReleaser.getUniqueColor();
        }
        return result;
    }

    /**
     * Used by getChartTitle, so it must be set before a title is built for existing results.
     */
    public void setConfiguredDateFormat(FastDateFormat dateFormat) {
        this.dateFormat = dateFormat;
    }

    /**
     * Builds the result table, one row per cached result, in a vertical split pane with an empty
     * text area below it.
     */
    private JPanel createTable() {
        DecimalFormat decimalFormat = new DecimalFormat("##.##");
        PCAResult[] cachePcaResults = this.cachedPcaResults;
        if (cachePcaResults == null) {
            return new JPanel();
        }

        Object[][] rowData = new Object[cachePcaResults.length][];

        // the simulated value must lie exactly at the system time
        int currentSimulatedIndex = currentSimulated.indexOfTime(systemTime);
        // The same current simulated value appears in every row, since it does not depend on the
        // result.
        final float value = currentSimulated.getValue(currentSimulatedIndex);
        for (int i = 0; i < cachePcaResults.length; i++) {
            PCAResult result = cachePcaResults[i];
            // Eleven cells per row, matching the eleven column names and widths below: color
            // swatch, rank from 1, current simulated value, result estimate, rmse, period of
            // record, equation, then max, min and mean of the first matrix column, and the
            // calculation method.
            rowData[i] = new Object[]{
                    "  ",
                    i + 1,
                    decimalFormat.format(value),
                    decimalFormat.format(result.getEstimatedPcaValue()),
                    result.getRmse(),
                    PCAUtils.buildPeriodOfRecordInfo(result.getCalculationInput().getYears()),
                    PCAUtils.getEquation(result.getDelta(), "Y", result.getCalculationInput().getTimeSeriesIds(), true, result.getCoefficients(), 1),
                    decimalFormat.format(StatUtils.max(PCAUtils.getColumn(result.getCalculationInput().getMatrix(), 0))),
                    decimalFormat.format(StatUtils.min(PCAUtils.getColumn(result.getCalculationInput().getMatrix(), 0))),
                    decimalFormat.format(StatUtils.mean(PCAUtils.getColumn(result.getCalculationInput().getMatrix(), 0))),
                    result.getCalculationMethod()
            };
        }
        String rank = Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.Rank");
        String simulated = Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.Simulated");
        String pca = Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.Pca");
        String rmse = Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.Rmse");
        // The rmse header tells the user when the jackknife method was configured.
        if (rmseCalculationMethod == RmseCalculationMethod.JACKKNIFE) {
            rmse += " jackknife";
        }
        String period = Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.Period");
        String equation = Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.Equation");
        String max = Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.Max");
        String min = Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.Min");
        String mean = Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.Mean");
        String method = Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.Method");
        Object[] columnNames = new Object[]{"", rank, simulated, pca, rmse, period, equation, max, min, mean, method};

        DefaultTableModel defaultTableModel = new DefaultTableModel(rowData, columnNames);
        JTablePlus table = new JTablePlus() {
            @Override
            public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                JLabel component = (JLabel) super.prepareRenderer(renderer, row, column);
                // Before results exist the default rendering is kept, since cachedPcaResults[row]
                // would fail.
                if (!initialized || cachedPcaResults.length == 0) {
                    return component;
                }
                try {
                    // the extended equation is shown as tooltip
                    component.setToolTipText(cachedPcaResults[row].getExtendedEquation(false, 2));
                    // Column 0 is the color swatch: row i gets the same color as result i in the
                    // chart.
                    if (column == 0) {
                        component.setBackground(preDefinedColors[row]);
                        return component;
                    }
                    component.setBackground(PredefinedColor.TABLE_CELL_NOT_EDITABLE_BACKGROUND.getColor());
                    component.setForeground(PredefinedColor.TEXT.getColor());

                    return component;
                } catch (Exception e) {
                    log.error("error while trying to display tooltip: %s", e);
                    return null;
                }
            }
        };
        table.setModel(defaultTableModel);
        // Max widths follow the eleven columns in order; column 6 holds the equation and gets the
        // widest limit.
        table.getColumnModel().getColumn(0).setMaxWidth(10);
        table.getColumnModel().getColumn(1).setMaxWidth(40);
        table.getColumnModel().getColumn(2).setMaxWidth(100);
        table.getColumnModel().getColumn(3).setMaxWidth(100);
        table.getColumnModel().getColumn(4).setMaxWidth(60);
        table.getColumnModel().getColumn(5).setMaxWidth(300);
        table.getColumnModel().getColumn(6).setMaxWidth(1400);

        table.getColumnModel().getColumn(7).setMaxWidth(50);
        table.getColumnModel().getColumn(8).setMaxWidth(50);
        table.getColumnModel().getColumn(9).setMaxWidth(50);
        table.getColumnModel().getColumn(10).setMaxWidth(90);

        JScrollPane jScrollPane = new JScrollPane(table);

        JTextArea textArea = new JTextArea();
        textArea.setEditable(false);

        // The lower text area is read-only and is left empty.
        JSplitPane splittedPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splittedPane.add(jScrollPane, JSplitPane.TOP);
        splittedPane.add(textArea, JSplitPane.BOTTOM);

        JPanel jPanel = new JPanel();
        jPanel.setLayout(new BorderLayout());
        jPanel.add(splittedPane, BorderLayout.CENTER);

        return jPanel;
    }

    /**
     * Creates a new split pane on every call so that setSplitterLocation acts on the pane being
     * shown; placeholders are returned until init has succeeded. Must follow calculateStatistics,
     * whose cached results, keys and series it draws.
     */
    public JComponent provideChartComponent(Dataset dataset, Map<Comparable, Color> map, int colorOffset) {
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        if (!initialized || this.cachedPcaResults == null) {
            return ChartFactory.createChartPanel(ChartFactory.createDummyChart());
        }
        JComponent chartPanel = createScatterPlot(getChartTitle(cachedArrays), getXAxisCaption(), getYAxisCaption(), xyToolTipGenerator);
        JPanel table = createTable();
        splitPane.add(table, JSplitPane.LEFT);

        splitPane.add(chartPanel, JSplitPane.RIGHT);
        setSplitterLocation();
        return splitPane;
    }

    private JComponent createScatterPlot(String title, String xAxisCaption,
                                         String yAxisCaption,
                                         XYToolTipGenerator toolTipGenerator) {
        CombinedRangeXYPlot superPlot = new CombinedRangeXYPlot();
        final JFreeChartPlus chart = new JFreeChartPlus(title,
                JFreeChart.DEFAULT_TITLE_FONT, superPlot, false);

        // list stays null until calculateStatistics has built series, so an empty chart with only
        // the title is shown.
        if (!initialized || list == null) {
            return ChartFactory.createChartPanel(chart);
        }
        NumberAxis domainAxis = new NumberAxis(xAxisCaption);
        domainAxis.setAutoRangeIncludesZero(false);
        NumberAxis rangeAxis1 = new NumberAxis(yAxisCaption);
        rangeAxis1.setAutoRangeIncludesZero(false);
        final Shape shape = SeriesShapes.getShape("square", 5);

        // per result: data points, current estimate, regression line and two confidence lines
        XYItemRenderer r1 = new XYLineAndShapeRenderer(false, true) {
            // Fills only series 1 of each block of five, the current estimate point; the
            // historical data points stay hollow.
            @Override
            public boolean getItemShapeFilled(int series, int item) {
                return series % 5 == 1;
            }
        };
        // r2 draws the regression line of each block; r3, dashed, draws the two confidence lines.
        XYItemRenderer r2 = new XYLineAndShapeRenderer(true, false);
        XYItemRenderer r3 = new XYLineAndShapeRenderer(true, false);
        r3.setBaseStroke(SeriesShapes.getStroke("dashed", 1.0F));
        // The standard renderer is sized to the series count and hands each series to r1, r2 or r3
        // by index.
        OverrulableStandardXYRenderer standardXYItemRenderer = new OverrulableStandardXYRenderer(StandardXYItemRenderer.SHAPES_AND_LINES, list.size());
        standardXYItemRenderer.setBaseToolTipGenerator(toolTipGenerator);
        r1.setBaseToolTipGenerator(toolTipGenerator);
        r1.setURLGenerator(null);
        XYSeriesCollection dataSet = new XYSeriesCollection();
        // Every result adds exactly five series in a fixed order, even when hidden, so index i*5+j
        // keeps its meaning; for example, result 2 uses series 10 to 14.
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            boolean show = showData(selectedItems, key);
            Color color = preDefinedColors[i];

            if (show) {
                dataSet.addSeries(list.get((i * 5)));
                dataSet.addSeries(list.get((i * 5) + 1));
                dataSet.addSeries(list.get((i * 5) + 2));
                // Confidence lines are drawn only when exactly one result is selected in the
                // legend; otherwise two empty series keep the indexing.
                if (selectedItems.length == 1) {
                    dataSet.addSeries(list.get((i * 5) + 3));
                    dataSet.addSeries(list.get((i * 5) + 4));
                } else {
                    dataSet.addSeries(new XYSeries("dummy"));
                    dataSet.addSeries(new XYSeries("dummy"));
                }
            } else {
                // A hidden result keeps an empty series under its own key, so its legend entry
                // stays and can be selected again.
                dataSet.addSeries(new XYSeries(key));
                dataSet.addSeries(new XYSeries("dummy"));
                dataSet.addSeries(new XYSeries("dummy"));
                dataSet.addSeries(new XYSeries("dummy"));
                dataSet.addSeries(new XYSeries("dummy"));
            }
            standardXYItemRenderer.setOverrulingRenderer((i * 5), r1);
            standardXYItemRenderer.setOverrulingRenderer((i * 5) + 1, r1);
            standardXYItemRenderer.setOverrulingRenderer((i * 5) + 2, r2);
            standardXYItemRenderer.setOverrulingRenderer((i * 5) + 3, r3);
            standardXYItemRenderer.setOverrulingRenderer((i * 5) + 4, r3);
            // Only the first series of each block is listed in the legend, so legend items
            // correspond one to one with results.
            standardXYItemRenderer.setSeriesVisibleInLegend((i * 5) + 1, false);
            standardXYItemRenderer.setSeriesVisibleInLegend((i * 5) + 2, false);
            standardXYItemRenderer.setSeriesVisibleInLegend((i * 5) + 3, false);
            standardXYItemRenderer.setSeriesVisibleInLegend((i * 5) + 4, false);
            for (int j = 0; j < 5; j++) {
                r1.setSeriesPaint((i * 5) + j, color);
                r2.setSeriesPaint((i * 5) + j, color);
                r3.setSeriesPaint((i * 5) + j, color);
            }
            r1.setSeriesShape((i * 5) + 1, shape);
            r1.setSeriesShape((i * 5), shape);
        }
        XYPlot plotA = new XYPlot(dataSet, domainAxis, rangeAxis1, null);
        superPlot.add(plotA);
        plotA.getRangeAxis().setLabel(yAxisCaption);

        // Without a current value at the system time, the chart is returned without renderer,
        // marker or legend.
        int nowIndex = currentSimulated.indexOfTime(FewsInstance.getEnvironment().getSystemTime());
        if (nowIndex == -1) {
            return ChartFactory.createChartPanel(chart);
        }
        final float value = currentSimulated.getValue(nowIndex);
        // Horizontal marker at the current simulated value, which is the y of every estimate
        // point.
        plotA.addRangeMarker(new ValueMarker(value, PredefinedColor.PCA_VALUE_MARKER.getColor(), SeriesShapes.STROKE_BAR));
        plotA.setRenderer(standardXYItemRenderer);
        plotA.setOrientation(PlotOrientation.VERTICAL);
        final LegendTitlePlus legendTitle = new LegendTitlePlus(superPlot);
        legendTitle.addLegendChangeListener(legendListener);
        legendTitle.setPosition(RectangleEdge.BOTTOM);
        legendTitle.setHorizontalAlignment(HorizontalAlignment.RIGHT);
        legendTitle.setVerticalAlignment(VerticalAlignment.TOP);
        // Reapplies the stored selection so that a rebuilt chart keeps the legend state.
        if (selectedItems != null) {
            legendTitle.setLegendItemsSelected(selectedItems, null);
        }
        chart.addSubtitle(legendTitle);

        final ChartPanelPlus chartPanelPlus = ChartFactory.createChartPanel(chart);
        // Forwards clicks with the control key state to the chart's own click handling.
        chartPanelPlus.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                chart.handleClick(mouseEvent.getX(), mouseEvent.getY(), chartPanelPlus.getChartRenderingInfo(), mouseEvent.isControlDown());
            }
        });
        return chartPanelPlus;
    }

    /**
     * Returns the estimate found in calculateStatistics, narrowed to float; NaN when no result
     * gave one.
     */
    public float getClipBoardValue() {
        return (float) adviseValue;
    }

    /**
     * An empty selection shows every result; otherwise a result is shown only if some selected
     * item has exactly its series key.
     */
    private static boolean showData(LegendItem[] items, String key) {
        if (items.length == 0) {
            return true;
        }
        for (LegendItem legendItem : items) {
            if (legendItem.getSeriesKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes only when the input or the system time has changed; otherwise it returns the
     * cached dataset. The returned dataset holds two series per result, the data points and the
     * current estimate, while the chart uses the fuller list.
     */
    public IntervalXYDataset calculateStatistics(TimeSeriesArrays timeSeriesArrays, String name) throws Exception {
        TimeSeriesArrays cleaned = new TimeSeriesArrays(timeSeriesArrays.getHeaderClass(), 0);
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            if (!timeSeriesArrays.get(i).isCompletelyMissing()) {
                cleaned.add(timeSeriesArrays.get(i));
            }
        }
        // Because && binds before ||, this reads: cached input exists and its size differs, or the
        // system time moved since the last successful init, or the headers differ. On the first
        // call analysedDate is Long.MIN_VALUE, so init always runs.
        if (cachedArrays != null && cachedArrays.size() != cleaned.size()
                || analysedDate != FewsInstance.getEnvironment().getSystemTime()
                || !DataSetUtils.headersEqualsIgnoreOrder(cleaned, cachedArrays)) {
            initialized = false;
            this.cachedPcaResults = PCAResult.clasz.emptyArray();
            cachedIntervalXYDataset = null;
            init(cleaned);
        }
        // Stored even when init fails, so the next call compares against this input.
        cachedArrays = cleaned;
        if (!initialized) {
            return createDummyDataset();
        }
        if (cachedIntervalXYDataset != null) {
            return cachedIntervalXYDataset;
        }

        keys.clear();
        list = new ArrayList<XYSeries>();
        try {
            systemTime = FewsInstance.getEnvironment().getSystemTime();
            ModelResultEstimator estimator = new ModelResultEstimator(true, systemTime, historicalObserved, currentObserved, historicalSimulated, currentSimulated, rmseCalculationMethod, maxValue);
            // A NaN overall estimate means no usable regression; cachedIntervalXYDataset stays
            // null, so the next call computes again.
            if (Double.isNaN(estimator.getEstimate())) {
                return createDummyDataset();
            }
            // bestPcaResult takes index 0, so the estimator is expected to return at least one
            // result here.
            cachedPcaResults = estimator.getBestResults(RESULT_COUNT);
            this.bestPcaResult = cachedPcaResults[0];

            int nowIndex = currentSimulated.indexOfTime(systemTime);
            if (nowIndex == -1) {
                return createDummyDataset();
            }

            // Reset so that the first result giving a non-NaN estimate sets the clipboard value.
            adviseValue = Double.NaN;
            XYSeriesCollection series = new XYSeriesCollection();
            int resultCount = 0;
            for (int resultIndex = 0; resultIndex < cachedPcaResults.length; resultIndex++) {
                PCAResult pcaResult = cachedPcaResults[resultIndex];
                String seriesKey = createSeriesKey(pcaResult, systemTime, currentObserved);
                keys.add(seriesKey);
                XYSeries calculated = new XYSeries(seriesKey, true, true);
                if (Double.isNaN(adviseValue)) {
                    adviseValue = PCAUtils.estimateModelResult(currentObserved, systemTime,
                            pcaResult.getCalculationInput().getTimeSeriesIds(), pcaResult.getDelta(), pcaResult.getCoefficients());
                }

                double[] estimates = pcaResult.getEstimates();
                double[] column = PCAUtils.getColumn(pcaResult.getCalculationInput().getMatrix(), 0);
                float[] sims = new float[estimates.length];
                float[] obs = new float[column.length];
                int[] yearIndices = new int[estimates.length];

                resultCount = 0;
                // Pairs with a NaN on either side are skipped and the rest are packed to the
                // front, with their row kept in yearIndices. For example, estimates [1, NaN, 3]
                // and column [2, 4, NaN] keep only row 0, so resultCount becomes 1.
                for (int i = 0; i < estimates.length; i++) {
                    if (Double.isNaN(estimates[i]) || Double.isNaN(column[i])) {
                        continue;
                    }
                    obs[resultCount] = (float) estimates[i];
                    yearIndices[resultCount] = i;
                    sims[resultCount++] = (float) column[i];
                }
                // observed holds the estimates, plotted as x, and simulated holds the first matrix
                // column, plotted as y.
                float[] observed = Arrays.copyOfRange(obs, 0, resultCount);
                float[] simulated = Arrays.copyOfRange(sims, 0, resultCount);
                for (int obsIndex = 0; obsIndex < observed.length; obsIndex++) {
                    calculated.add(observed[obsIndex], simulated[obsIndex]);
                    // Same key shape the tooltip builds: result index plus the float coordinates
                    // of the point.
                    final TripleKey<Integer, Float, Float> key = new TripleKey<Integer, Float, Float>(resultIndex, observed[obsIndex], simulated[obsIndex]);
                    int year = pcaResult.getCalculationInput().getYears()[yearIndices[obsIndex]];
                    yearMap.put(key, year);
                }
                nowIndex = currentSimulated.indexOfTime(systemTime);
                if (nowIndex == -1) {
                    return createDummyDataset();
                }
                final float value = currentSimulated.getValue(nowIndex);

                // Pairs this result's estimate from the current observed data (x) with the current
                // simulated value (y); stays empty when that value is NaN.
                XYSeries selected = new XYSeries("estimate", true, true);
                if (!Float.isNaN(value)) {
                    selected.add(PCAUtils.estimateModelResult(currentObserved, systemTime,
                            pcaResult.getCalculationInput().getTimeSeriesIds(), pcaResult.getDelta(), pcaResult.getCoefficients()), value);
                }
                // Appended in the fixed block order createScatterPlot expects;
                // createConfidenceBand must add exactly two series after the regression line.
                list.add(calculated);
                list.add(selected);
                final XYSeries regressionLine = PCAUtils.createRegressionLine(resultIndex, observed, simulated);
                list.add(regressionLine);
                PCAUtils.createConfidenceBand(regressionLine, list, pcaResult.getRmse());
                series.addSeries(calculated);
                series.addSeries(selected);

            }
            // Cached until the input or the system time changes.
            cachedIntervalXYDataset = series;
            return series;
        } catch (WorkflowPluginException exception) {
            log.info("Error while calculating trying to start the pca %s", exception);
            return createDummyDataset();
        }
    }

    /**
     * Builds the legend key. For example, an estimate of 12.3456 gives "estimate=12.346; rmse=",
     * the rmse, the number of years, two spaces because the unit text starts with one, the
     * localized year unit and the weights text. Legend selection and column captions match results
     * by this exact string.
     */
    private static String createSeriesKey(PCAResult pcaResult, long systemTime, TimeSeriesArray[] timeSeriesArrays) throws Exception {
        double estimation = PCAUtils.estimateModelResult(timeSeriesArrays, systemTime,
                pcaResult.getCalculationInput().getTimeSeriesIds(), pcaResult.getDelta(), pcaResult.getCoefficients());

        String weights = PCAUtils.buildWeightsInfo(timeSeriesArrays, systemTime, pcaResult.getCalculationInput().getTimeSeriesIds(), pcaResult.getCoefficients());
        String periodOfRecordSymbol = " " + TimeUnit.YEAR.getLocaleName();
        return "estimate=" + numberFormat.format(estimation)
                + "; rmse=" + pcaResult.getRmse()
                + "; " + pcaResult.getCalculationInput().getYears().length
                + " " + periodOfRecordSymbol
                + "; " + weights;
    }

    /**
     * Skips empty or all-unreliable series; a parameter in both sets goes to simulated, and
     * unknown parameters are only logged.
     */
    private void splitSimulatedAndObserved(TimeSeriesArrays timeSeriesArrays, ArrayList<TimeSeriesArray> simulated, ArrayList<TimeSeriesArray> observed) {
        for (int i = 0, timeSeriesArraysSize = timeSeriesArrays.size(); i < timeSeriesArraysSize; i++) {
            TimeSeriesArray timeSeriesArray = timeSeriesArrays.get(i);
            if (timeSeriesArray.isEmpty() || timeSeriesArray.isEveryValueUnreliable()) {
                continue;
            }
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            if (simulatedParameters.contains(header.getParameter())) {
                simulated.add(timeSeriesArray);
            } else if (observedParameters.contains(header.getParameter())) {
                observed.add(timeSeriesArray);
            } else {
                log.info("Parameter:" + header.getParameterName() + " is not expected in the PCA analysis");
            }
        }
    }

    /**
     * Logs only the first simulated series of each array, the one init goes on to use.
     */
    private static void logDebugInfoAboutInput(TimeSeriesArray[] historicalObserved, TimeSeriesArray[] currentObserved, TimeSeriesArray[] simulatedTimeSeries, TimeSeriesArray[] currentTimeSeries) {
        log.debug("The following timeseries are identified as historical observed timeseries arrays");
        for (TimeSeriesArray series : historicalObserved) {
            log.debug(series);
        }
        log.debug("The following timeseries are identified as current observed timeseries arrays");
        for (TimeSeriesArray series : currentObserved) {
            log.debug(series);
        }

        log.debug("The following timeseries is identified as the historical simulated timeseries array");
        log.debug(simulatedTimeSeries[0]);

        log.debug("The following timeseries is identified as the current simulated timeseries array");
        log.debug(currentTimeSeries[0]);
    }

    /**
     * A single empty series named "current simulation", returned whenever no results can be shown.
     */
    private static IntervalXYDataset createDummyDataset() {
        XYSeriesCollection result = new XYSeriesCollection();
        XYSeries series = new XYSeries("current simulation");
        result.addSeries(series);
        return result;
    }

    /**
     * Title is the localized title text, the system time in the configured format, a line break
     * and the simulated location; empty until a best result exists.
     */
    public String getChartTitle(TimeSeriesArrays timeSeriesArrays) {
        if (historicalSimulated == null || bestPcaResult == null) {
            return "";
        }
        String format = dateFormat.format(new Date(systemTime));
        String scientificData = Messages.get("PRINCIPALCOMPONENTANALYSIS.Title");
        StringBuilder builder = new StringBuilder(scientificData + " " + format + "\n");
        return builder + " " + historicalSimulated.getHeader().getLocationName();
    }

    private String getYAxisCaption() {
        if (historicalSimulated == null) {
            return "";
        }
        return historicalSimulated.getHeader().getParameterName();
    }

    private String getXAxisCaption() {
        if (historicalSimulated == null) {
            return "";
        }
        // The x axis shows estimates, so its caption prefixes the simulated parameter name.
        return "estimated " + historicalSimulated.getHeader().getParameterName();
    }

    /**
     * Maps a dataset column key to a header whose parts are joined with carriage returns; "X
     * Value" and "estimate" get fixed headers, and result keys get a rank.
     */
    @Override
    public String getColumnCaption(Comparable comparable, TimeSeriesHeader timeSeriesHeader) {
        if (historicalSimulated == null) {
            return "";
        }
        String parameterName = historicalSimulated.getHeader().getParameterName();
        if (comparable.equals("X Value") && cachedArrays != null) {
            return Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.Pca") + "\r" + parameterName;
        } else if (comparable.equals("estimate")) {
            return Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.CurrentModelResult") + "\r" + parameterName;
        }
        String historicalModelResult = Messages.get("PRINCIPALCOMPONENTANALYSIS.Tableheader.HistoricalModelResult");
        // Rank is the key's position plus 1, so the third key gives "rank 3"; a key not found
        // gives rank 0.
        int resultIndex = 0;
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i);
            if (key.equals(comparable.toString())) {
                resultIndex = i + 1;
                break;
            }
        }
        return historicalModelResult + "\r" + parameterName + "\rrank " + resultIndex;
    }
}
