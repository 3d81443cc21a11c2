/*
 * Builds a time series chart for a chart component of a scada display. The constructor resolves
 * the configured display to a plot node and applies its plot settings. It then reads the resulting
 * series through the given view, and configures and initializes a chart bean, which getChartBean
 * hands out.
 */
package nl.ixvodex.fews.gui.plugin.scada;

import java.awt.Font;
import java.util.Locale;

import nl.ixvodex.fews.castor.ChartComponentBehaviourDefinitionComplexType;
import nl.ixvodex.fews.gui.explorer.FewsEnvironmentAdapter;
import nl.ixvodex.fews.gui.plugin.timeseries.TSDChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBeanProvider;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.display.DisplayGroups;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.swing.SwingUtils;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ScadaTimeSeriesChart implements TimeSeriesChartBeanProvider {
    /**
     * Zero-size font, used to hide axis titles and tick labels.
     */
    private static final Font ZERO_FONT = SwingUtils.getFont(0f);

    private TimeSeriesChartBean chartBean = null;
    /**
     * Dates in the chart and in the environment adapter use this fixed pattern, in GMT with the US
     * locale.
     */
    private final FastDateFormat defaultDateFormat = FastDateFormat.getInstance("dd-MM-yyyy HH:mm", TimeZoneUtils.GMT,
            Locale.US, null);


    public ScadaTimeSeriesChart(ChartComponentBehaviourDefinitionComplexType chartProps, int width, int height,
            DataStore dataStore, RegionConfig regionConfig, long displayTime, TimeSeriesView timeSeriesView) throws DataStoreException, ConfigException {

        DisplayGroups.PlotNode plotNode = ScadaUtils.getDisplayGroupsPlotNode(chartProps.getDisplay(), dataStore, regionConfig,
                displayTime);
        // With no plot node the constructor ends early and chartBean stays null, so getChartBean
        // returns null.
        if (plotNode == null)
            return;

        TimeSeriesDisplayOptions displayOptions = TimeSeriesDisplayOptions.getInstance(dataStore, regionConfig);
        TSDChartOptions plotOptions = new TSDChartOptions();
        plotOptions.setRegionConfig(regionConfig);
        plotOptions.setDisplayOptions(displayOptions);

        // Labels use only the long name, and dates use the default format above.
        plotOptions.setEnvironment(new FewsEnvironmentAdapter() {
            @Override
            public String getIdNameDescription(String shortName, String longName, String description) {
                return longName;
            }

            @Override
            public FastDateFormat getDateFormat() {
                return defaultDateFormat;
            }
        });
        
        // The plot settings yield the series sets that are then read through the view. The chart
        // bean's period is the view's overruling view period.
        TimeSeriesSets timeSeriesSets = plotOptions.applyPlotSettings(plotNode);        
        chartBean = new TimeSeriesChartBean(timeSeriesView.getOverrulingViewPeriod(), defaultDateFormat, "LocalDatum", "GlobalDatum", plotOptions);

        TimeSeriesArrays timeSeriesArrays = timeSeriesView.read(timeSeriesSets);        
        // Colors are assigned from the headers of the series that were actually read.
        plotOptions.assignColors(FewsTimeSeriesHeaders.getHeaders(timeSeriesArrays));    

        chartBean.setSize(width, height);
        chartBean.setTitle(
                chartProps.getTitle() != null ? chartProps.getTitle() : plotNode.getName());
        chartBean.setLegendVisible(false);
        // At most one upper and one lower threshold are included in the chart.
        chartBean.setMaxUpperThresholdsIncluded(1);
        chartBean.setMaxLowerThresholdsIncluded(1);
        chartBean.putTimeMarker("displayTime", displayTime);
        chartBean.setEqualScale(plotNode.getSynchronizedParameterAxis());
        
        if(plotNode.getTickTimeStep() != null){
            chartBean.setTickTimeStep(plotNode.getTickTimeStep());
        }

        // Axis titles and tick labels are hidden unless the flag is present and true. An absent
        // flag counts as false.
        if (!chartProps.hasAxisTitle() || !chartProps.getAxisTitle())
            chartBean.setAxisTitleFont(ZERO_FONT);
        if (!chartProps.hasAxisLabels() || !chartProps.getAxisLabels())
            chartBean.setTickLabelFont(ZERO_FONT);

        // The series arrays are passed in last, after every chart setting above has been applied.
        chartBean.init(timeSeriesArrays);        
    }

    @Override
    public TimeSeriesChartBean getChartBean() {
        return chartBean;
    }
}
