/*
 * Builds a white Swing panel holding one chart of time series, and opens a larger copy of it when
 * the chart is clicked. One constructor plots temperature and 1-hour precipitation on a left axis,
 * with cumulative precipitation on a right axis; another plots a zero-degree altitude series
 * alone. Each constructor stores its arguments in fields, then calls the matching initChart, which
 * wraps the arrays in TimeSeriesDataSet, styles them through getRenderer and fixes the axis
 * ranges. enlargeGraph later reads the same fields back and passes them to a new ViSaLMoDialog
 * with enlarging turned off.
 */
package nl.ixvodex.visalmo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import nl.ixvodex.fews.gui.plugin.timeseries.chart.SeriesShapes;
import nl.ixvodex.libx.jfreechart.OverrulableStandardXYRenderer;
import nl.ixvodex.util.App;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartMouseEvent;
import org.jfree.chart.ChartMouseListener;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.TickUnits;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYBarRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;

public class ViSLaMoTimeSeriesChartBean extends JPanel implements ChartMouseListener {

    private JFreeChart chart;
    private ChartPanel chartPanel;
    /**
     * Set only by the first constructor; enlargeGraph tests it for null to choose which chart to
     * rebuild.
     */
    private TimeSeriesArray temperatureFloatArray;
    private TimeSeriesArray precipitationFloatArray;
    private TimeSeriesArray cumPrecipitationFloatArray;
    private TimeSeriesArray zeroDegreeAltitutdeFloatArray;
    private String name;
    private boolean isLeftAxisLegend;
    private boolean isRightAxisLegend;
    private boolean allowEnlarge;
    /**
     * Upper axis bounds given by the caller; the first initChart raises them to the data maximum
     * when the data go higher.
     */
    private float leftAxisMaxValue;
    private float rightAxisMaxValue;
    private float leftAxisMinValue;
    private float rightAxisMinValue;
    /**
     * Shared stroke for every line series, looked up once.
     */
    private static final Stroke SOLID_LINE_STYLE = SeriesShapes.getStroke("solid");

    /**
     * Returns before any field is set if any of the three arrays is null, leaving an empty white
     * panel; allowEnlarge then stays false, so clicks do nothing.
     */
    public ViSLaMoTimeSeriesChartBean(TimeSeriesArray temperatureFloatArray, TimeSeriesArray precipitationFloatArray,
                                      TimeSeriesArray cumPrecipitationFloatArray, String name, boolean isLeftAxisLegend, boolean isRightAxisLegend,
                                      boolean allowEnlarge, float leftAxisMaxValue, float rightAxisMaxValue) {
        super.setOpaque(true);
        super.setLayout(new BorderLayout());
        super.setBackground(Color.white);
        if (temperatureFloatArray == null) {
            return;
        }
        if (precipitationFloatArray == null) {
            return;
        }
        if (cumPrecipitationFloatArray == null) {
            return;
        }
        zeroDegreeAltitutdeFloatArray = null;
        this.temperatureFloatArray = temperatureFloatArray;
        this.precipitationFloatArray = precipitationFloatArray;
        this.cumPrecipitationFloatArray = cumPrecipitationFloatArray;
        this.name = name;
        this.isLeftAxisLegend = isLeftAxisLegend;
        this.isRightAxisLegend = isRightAxisLegend;
        this.allowEnlarge = allowEnlarge;
        this.leftAxisMaxValue = leftAxisMaxValue;
        this.rightAxisMaxValue = rightAxisMaxValue;
        // Fixed lower bounds read by initChart; callers can only set the upper bounds.
        leftAxisMinValue = -10;
        rightAxisMinValue = 0;
        initChart(temperatureFloatArray, precipitationFloatArray, cumPrecipitationFloatArray, name, isLeftAxisLegend,
                isRightAxisLegend);
    }

    /**
     * Unlike the first constructor, this one does not check its array; a null array reaches
     * initChart, which returns without building a chart.
     */
    public ViSLaMoTimeSeriesChartBean(TimeSeriesArray zeroDegreeAltitutdeFloatArray, String name,
                                      boolean isLeftAxisLegend, boolean isRightAxisLegend, boolean allowEnlarge, float leftAxisMaxValue) {
        super.setOpaque(true);
        super.setLayout(new BorderLayout());
        super.setBackground(Color.white);
        this.zeroDegreeAltitutdeFloatArray = zeroDegreeAltitutdeFloatArray;
        temperatureFloatArray = null;
        precipitationFloatArray = null;
        cumPrecipitationFloatArray = null;
        this.name = name;
        this.isLeftAxisLegend = isLeftAxisLegend;
        this.isRightAxisLegend = isRightAxisLegend;
        this.allowEnlarge = allowEnlarge;
        this.leftAxisMaxValue = leftAxisMaxValue;
        // The single-series chart has no right axis; the right-axis fields only mirror the left
        // settings, with both lower bounds at 200.
        rightAxisMaxValue = this.leftAxisMaxValue;
        leftAxisMinValue = 200;
        rightAxisMinValue = 200;
        initChart(zeroDegreeAltitutdeFloatArray, name, isLeftAxisLegend, isRightAxisLegend);
    }

    /**
     * Builds only the white panel; no chart is created and every field keeps its default.
     */
    public ViSLaMoTimeSeriesChartBean() {
        super.setOpaque(true);
        super.setLayout(new BorderLayout());
        super.setBackground(Color.white);
    }

    /**
     * The left axis ends at the larger of leftAxisMaxValue and the highest temperature or
     * precipitation value; for example, a limit of 20 with a temperature peak of 25.3 gives the
     * range -10 to 25.3.
     */
    private void initChart(TimeSeriesArray temperatureFloatArray, TimeSeriesArray precipitationFloatArray,
                           TimeSeriesArray cumPrecipitationFloatArray, String name, boolean isLeftAxisLegend, boolean isRightAxisLegend) {

        float maximumValue = leftAxisMaxValue;
        TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(temperatureFloatArray);
        if (maximumValue < temperatureFloatArray.getMaxFloatValue()) {
            maximumValue = temperatureFloatArray.getMaxFloatValue();
        }

        if (precipitationFloatArray != null) {
            timeSeriesArrays.add(precipitationFloatArray);
            if (maximumValue < precipitationFloatArray.getMaxFloatValue()) {
                maximumValue = precipitationFloatArray.getMaxFloatValue();
            }
        }

        // Dataset 0 holds temperature first and then precipitation, so these are series 0 and 1
        // when getRenderer assigns colors and picks bars.
        TimeSeriesDataSet timeSeriesChartModel1 = new TimeSeriesDataSet(timeSeriesArrays);

        String leftAxisLegend = "";
        if (isLeftAxisLegend) {
            leftAxisLegend = "Temperatur [oC] / 1h-Niederschlag [mm]";
        }

        // A legend and tooltips are requested here, but the legend is removed at the end.
        chart = ChartFactory.createXYLineChart(name, "", leftAxisLegend, timeSeriesChartModel1,
                PlotOrientation.VERTICAL, true, true, false);

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setRenderer(getRenderer(timeSeriesArrays));

        NumberAxis leftAxis = (NumberAxis) plot.getRangeAxis();
        leftAxis.setAutoRange(false);
        leftAxis.setAutoRangeIncludesZero(false);
        leftAxis.setRange(leftAxisMinValue, maximumValue);

        Font font = leftAxis.getLabelFont();
        leftAxis.setLabelFont(new Font(font.getFontName(), font.getStyle(), 10));
        leftAxis.setStandardTickUnits(createNumberTickUnits(leftAxisMinValue, maximumValue));

        // The domain covers item indices 0 to 72, because TimeSeriesDataSet uses the item index as
        // X.
        NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
        leftAxis.setAutoRange(false);
        xAxis.setRange(0.00, 72.00);

        // second Y-axis
        maximumValue = rightAxisMaxValue;
        // The right axis follows the same raise-to-maximum rule, using rightAxisMaxValue and the
        // cumulative series.
        timeSeriesArrays = new TimeSeriesArrays(cumPrecipitationFloatArray);
        if (maximumValue < cumPrecipitationFloatArray.getMaxFloatValue()) {
            maximumValue = cumPrecipitationFloatArray.getMaxFloatValue();
        }

        TimeSeriesDataSet timeSeriesChartModel2 = new TimeSeriesDataSet(timeSeriesArrays);
        // Dataset 1 is bound to range axis 1 and gets its own renderer, so its series 0 is colored
        // apart from series 0 of dataset 0.
        plot.setDataset(1, timeSeriesChartModel2);
        plot.mapDatasetToRangeAxis(1, 1);
        plot.setRenderer(1, getRenderer(timeSeriesArrays));
        String rightAxisLegend = "";
        if (isRightAxisLegend) {
            rightAxisLegend = "kumulierte Niederschlagsmenge [mm]";
        }

        NumberAxis rightAxis = new NumberAxis(rightAxisLegend);
        plot.setRangeAxis(1, rightAxis);
        rightAxis.setAutoRangeIncludesZero(false);
        rightAxis.setRange(rightAxisMinValue, maximumValue);

        rightAxis.setLabelFont(new Font(font.getFontName(), font.getStyle(), 10));
        // Ticks for the right axis are spread from 0, which matches rightAxisMinValue as set by
        // the first constructor.
        rightAxis.setStandardTickUnits(createNumberTickUnits(maximumValue));

        // The five false flags turn off the panel's properties, save, print and zoom menu entries
        // and its tooltips; drag zooming is also disabled below, so the view stays at the ranges
        // set above.
        chartPanel = new ChartPanel(chart, false, false, false, false, false);
        chartPanel.setPreferredSize(new Dimension(500, 270));

        chartPanel.setBackground(Color.white);
        chartPanel.setRefreshBuffer(true);
        chartPanel.setDomainZoomable(false);
        chartPanel.setRangeZoomable(false);
        // Registers this bean so that a left click can open the enlarged dialog.
        chartPanel.addChartMouseListener(this);

        chart.removeLegend();
        add(chartPanel);
        chart.setAntiAlias(false);
        chart.setBackgroundPaint(Color.white);
    }

    /**
     * Picks a renderer for each series from its header's parameter id: AvgPrecipitation goes to a
     * shared bar renderer, and every other series draws as a solid line. The second loop sets
     * colors by id: green for AvgTemperature, blue for AvgPrecipitation, and red for
     * CumPrecipitation and ZeroDegreeAltitude; any other id gets a null paint. Each color goes to
     * both renderers at the same index, so a series keeps its color whichever renderer draws it.
     */
    private XYItemRenderer getRenderer(TimeSeriesArrays timeSeriesArrays) {
        OverrulableStandardXYRenderer xyItemRenderer = new OverrulableStandardXYRenderer(2,
                timeSeriesArrays.size());
        // A margin of 0.1 trims each bar's width by a tenth.
        XYBarRenderer barRenderer = new XYBarRenderer(0.1);
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesHeader header = timeSeriesArrays.get(i).getHeader();
            String parameter = header.getParameterId();
            String lineStyle = "solid";
            if (parameter.equalsIgnoreCase("AvgPrecipitation")) {
                xyItemRenderer.setOverrulingRenderer(i, barRenderer);
            } else {
                xyItemRenderer.setSeriesStroke(i, SOLID_LINE_STYLE);
            }
        }
        xyItemRenderer.setItemLabelsVisible(false);
        XYItemRenderer res = xyItemRenderer;
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            TimeSeriesHeader header = timeSeriesArrays.get(i).getHeader();

            String parameter = header.getParameterId();
            Color preferredColor = null;
            if (parameter.equalsIgnoreCase("AvgTemperature")) {
                preferredColor = Color.GREEN;
            } else if (parameter.equalsIgnoreCase("AvgPrecipitation")) {
                preferredColor = Color.BLUE;
            } else if (parameter.equalsIgnoreCase("CumPrecipitation")) {
                preferredColor = Color.RED;
            } else if (parameter.equalsIgnoreCase("ZeroDegreeAltitude")) {
                preferredColor = Color.RED;
            }
            res.setSeriesPaint(i, preferredColor);
            barRenderer.setSeriesPaint(i, preferredColor);
        }
        return res;
    }

    /**
     * Gives the axis its candidate tick sizes, from which it picks one: the lower bound, a
     * quarter, half and three quarters of the span, and the upper bound. For 0 to 40 the quarter
     * steps are 10, 20 and 30.
     */
    private TickUnits createNumberTickUnits(float minValue, float maxValue) {
        TickUnits units = new TickUnits();
        double diff = maxValue - minValue;

        units.add(new NumberTickUnit(minValue));
        units.add(new NumberTickUnit(diff * 0.25));
        units.add(new NumberTickUnit(diff * 0.50));
        units.add(new NumberTickUnit(diff * 0.75));
        units.add(new NumberTickUnit(maxValue));
        return units;
    }

    private TickUnits createNumberTickUnits(float maxValue) {
        return createNumberTickUnits(0, maxValue);
    }

    /**
     * Plots the zero-degree altitude on a single left axis fixed between leftAxisMinValue and
     * leftAxisMaxValue. Unlike the first initChart, it does not raise the bound to the data
     * maximum and adds no second dataset or custom ticks.
     */
    private void initChart(TimeSeriesArray zeroDegreeAltitutdeFloatArray, String name, boolean leftAxisLegend,
                           boolean rightAxisLegend) {
        if (zeroDegreeAltitutdeFloatArray == null) {
            return;
        }
        TimeSeriesArrays timeSeriesArrays = new TimeSeriesArrays(zeroDegreeAltitutdeFloatArray);
        TimeSeriesDataSet timeSeriesChartModel1 = new TimeSeriesDataSet(timeSeriesArrays);

        chart = ChartFactory.createXYLineChart(name, "", "Altitude [m] ", timeSeriesChartModel1,
                PlotOrientation.VERTICAL, true, true, false);

        XYPlot plot = (XYPlot) chart.getPlot();
        plot.setRenderer(getRenderer(timeSeriesArrays));

        NumberAxis axis = (NumberAxis) plot.getRangeAxis();
        axis.setAutoRange(false);
        axis.setAutoRangeIncludesZero(false);
        axis.setRange(leftAxisMinValue, leftAxisMaxValue);

        NumberAxis xAxis = (NumberAxis) plot.getDomainAxis();
        xAxis.setRange(0.00, 72.00);

        chartPanel = new ChartPanel(chart, false, false, false, false, false);
        chartPanel.setPreferredSize(new Dimension(500, 270));

        chartPanel.setBackground(Color.white);
        chartPanel.setRefreshBuffer(true);
        chartPanel.setDomainZoomable(false);
        chartPanel.setRangeZoomable(false);
        chartPanel.addChartMouseListener(this);

        chart.removeLegend();
        add(chartPanel);
        chart.setAntiAlias(false);
        chart.setBackgroundPaint(Color.white);
    }

    /**
     * Opens the enlarged view only when enlarging is allowed and the left button was used; the
     * message dialog blocks until OK is pressed.
     */
    public void chartMouseClicked(ChartMouseEvent event) {
        if (!allowEnlarge) {
            return;
        }

        MouseEvent mouseEvent = event.getTrigger();
        if (mouseEvent.getButton() == MouseEvent.BUTTON1) {
            JOptionPane.showMessageDialog(App.getMainWindow(), "click OK to show graph of " + name);
            enlargeGraph();
        }
    }

    /**
     * Rebuilds the chart in a modal dialog from the stored fields, passing false for allowEnlarge
     * so that clicks in the big chart open no further dialog. A null temperature array selects the
     * altitude form.
     */
    private void enlargeGraph() {
        ViSaLMoDialog viSaLMoDialog = new ViSaLMoDialog(name, true);
        if (temperatureFloatArray != null) {
            viSaLMoDialog.initialize(temperatureFloatArray, precipitationFloatArray, cumPrecipitationFloatArray,
                    name, isLeftAxisLegend, isRightAxisLegend, false, leftAxisMaxValue, rightAxisMaxValue);
        } else {
            viSaLMoDialog.initialize(zeroDegreeAltitutdeFloatArray, name, isLeftAxisLegend, isRightAxisLegend, false,
                    leftAxisMaxValue);
        }

        viSaLMoDialog.setFocusable(true);
        viSaLMoDialog.showDialog();
    }

    /**
     * Mouse movement needs no action; the method exists only for the listener interface.
     */
    public void chartMouseMoved(ChartMouseEvent event) {
    }
}
