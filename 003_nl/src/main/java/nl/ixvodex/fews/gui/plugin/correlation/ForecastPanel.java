/*
 * Shows a time series chart of the controller's forecast, upstream, downstream and point forecast
 * series below a date field. A change in the date field sets the model's system time, and any
 * error from that goes to the ErrorHandler. Each selection model change refreshes the chart in
 * turn: datum mode, unzoomed period, the merged series and the time markers, then a rebuild. The
 * inner ChartOptions supplies per-series colors, marker shapes, line styles, ranges, thresholds
 * and captions from the model's display options. Its style and range methods return null or NaN
 * when those options are NONE.
 */
package nl.ixvodex.fews.gui.plugin.correlation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Shape;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nl.ixvodex.fews.gui.plugin.timeseries.TimeSeriesDisplayUtils;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.DefaultChartOptions;
import nl.ixvodex.fews.gui.plugin.timeseries.chart.TimeSeriesChartBean;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.ParameterGroup;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.ThresholdValueSet;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.plugin.correlation.CorrelationController;
import nl.ixvodex.fews.util.display.SeriesShapes;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.language.Messages;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.DateField;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeStep;

public class ForecastPanel extends JPanel implements CorrelationEventSelectionModelChangeListener
{
    private final CorrelationEventSelectionModel model;

    private final Messages messages;

    /**
     * Display options are read from the model once at construction; NONE turns off per-series
     * colors, shapes, line styles and ranges.
     */
    private final TimeSeriesDisplayOptions displayOptions;

    /**
     * Date field whose time becomes the model's system time and is also drawn as the timeZero
     * marker.
     */
    private DateField toTextField;

    private TimeSeriesChartBean timeSeriesChartBean;

    private final ErrorHandler errorHandler;

    public ForecastPanel(CorrelationEventSelectionModel model, ErrorHandler errorHandler)
    {
        this.model = model;
        this.model.addCorrelationEventSelectionModelChangeListener(this);
        this.displayOptions = model.getTimeSeriesDisplayOptions();
        this.messages = CorrelationDialog.getLanguage();
        this.errorHandler = errorHandler;
        init();
    }

    private void init()
    {
        setLayout(new BorderLayout());
        add(initInputPanel(), BorderLayout.NORTH);

        // Both time markers start at the model's system time; the displayTime marker moves to the
        // controller's time zero on the first selection change.
        this.timeSeriesChartBean = new TimeSeriesChartBean("local datum", "global datum", new ChartOptions());
        this.timeSeriesChartBean.putTimeMarker("systemTime", this.model.getSystemTime());
        this.timeSeriesChartBean.putTimeMarker("displayTime", this.model.getSystemTime());
        this.timeSeriesChartBean.setDateFormat(this.model.getDateFormat());
        add(this.timeSeriesChartBean, BorderLayout.CENTER);
    }

    private JPanel initInputPanel()
    {
        JPanel panel = new JPanel();
        SpringLayout layout = new SpringLayout();
        panel.setLayout(layout);
        this.toTextField = new DateField();
        JLabel label = new JLabel(messages.getString("CorrelationForecastInputPanel.0"));
        panel.add(label);
        panel.add(this.toTextField);
        // The label sits 5 pixels from the panel's left and top edges, and the field sits 5 pixels
        // to its right, also 5 pixels from the top.
        layout.putConstraint(SpringLayout.WEST, label, 5, SpringLayout.WEST, panel);
        layout.putConstraint(SpringLayout.NORTH, label, 5, SpringLayout.NORTH, panel);
        layout.putConstraint(SpringLayout.WEST, this.toTextField, 5, SpringLayout.EAST, label);
        layout.putConstraint(SpringLayout.NORTH, this.toTextField, 5, SpringLayout.NORTH, panel);
        label.setDisplayedMnemonic(CorrelationDialog.getLanguage().getMnemonic("CorrelationForecastInputPanel.0"));
        label.setLabelFor(this.toTextField);
        TimeStep timeStep = this.model.getTimeStep();
        FastDateFormat dateFormat = this.model.getDateFormat();
        // The field gets the model's date format and time step before its change listener is
        // attached.
        this.toTextField.customize(dateFormat, timeStep);

        ChangeListener listener = new ChangeListener()
        {

            public void stateChanged(ChangeEvent e)
            {
                // Any exception from setting the system time is passed on as a message instead of
                // propagating out of the listener.
                try
                {
                    model.setSystemTime(toTextField.getTime());
                }
                catch (Exception ex)
                {
                    errorHandler.setErrorMessage(ex.getMessage());
                }
            }
        };
        this.toTextField.addChangeListener(listener);
        panel.setPreferredSize(new Dimension(400, 40));
        return panel;
    }

    public void correlationEventSelectionModelChanged()
    {
        this.timeSeriesChartBean.setDatumLocal(this.model.isShowLocalDatum());
        CorrelationController correlationController = this.model.getCorrelationController();
        // The unzoomed period is updated only when the controller has one; otherwise the previous
        // period stays.
        if (correlationController.getPeriod() != null)
        {
            timeSeriesChartBean.setUnzoomedPeriod(correlationController.getPeriod());
        }

        TimeSeriesArrays forecastArrays = correlationController.getForecastArrays();
        TimeSeriesArrays pointForecastArrays = correlationController.getPointForecastArrays();
        TimeSeriesArrays upstreamArrays = correlationController.getUpstreamArrays();
        TimeSeriesArrays downstreamArrays = correlationController.getDownstreamArrays();
        // The four series groups are merged into one list in the order forecast, upstream,
        // downstream, point forecast, skipping any group that is null.
        TimeSeriesArrays tsArrays = new TimeSeriesArrays(FewsTimeSeriesHeader.class, 0);
        if (forecastArrays != null)
        {
            tsArrays.addAll(forecastArrays);
        }
        if (upstreamArrays != null)
        {
            tsArrays.addAll(upstreamArrays);
        }
        if (downstreamArrays != null)
        {
            tsArrays.addAll(downstreamArrays);
        }
        if (pointForecastArrays != null)
        {
            tsArrays.addAll(pointForecastArrays);
        }
        // Forecast start times are gathered from the merged series and shown as a single marker
        // type.
        long[] forecastStartTimes = TimeSeriesDisplayUtils.getForecastStartTimes(tsArrays);
        timeSeriesChartBean.putTimeMarker("forecastStartTime", forecastStartTimes);
        // timeZero shows the date field's time, systemTime the model's and displayTime the
        // controller's time zero; the rebuild runs only after the series are replaced.
        timeSeriesChartBean.putTimeMarker("timeZero", this.toTextField.getTime());
        timeSeriesChartBean.putTimeMarker("systemTime", this.model.getSystemTime());
        timeSeriesChartBean.putTimeMarker("displayTime", correlationController.getTimeZero());
        timeSeriesChartBean.updateTimeSeriesArrays(tsArrays);
        timeSeriesChartBean.rebuild();
    }

    /**
     * Answers the chart's per-series questions from each series header, which must be a
     * FewsTimeSeriesHeader for the casts to succeed.
     */
    private class ChartOptions extends DefaultChartOptions
    {
        @Override
        public Color getPreferredSeriesColor(TimeSeriesArray series)
        {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)series.getHeader();
            Parameter parameter = header.getParameter();
            EnsembleMember ensembleMember = header.getEnsembleMember();
            Color color = null;
            // Color, like the shape and line style below, is looked up by parameter, qualifier
            // set, whether the time step is regular, and ensemble member.
            if (displayOptions != TimeSeriesDisplayOptions.NONE)
            {
                color = displayOptions.getColor(parameter, header.getQualifierSet(), series.getTimeStep().isRegular(), ensembleMember);
            }
            return color;
        }

        @Override
        public Shape getSeriesShape(TimeSeriesArray series)
        {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)series.getHeader();
            Parameter parameter = header.getParameter();
            EnsembleMember ensembleMember = header.getEnsembleMember();
            Shape shape = null;
            if (displayOptions != TimeSeriesDisplayOptions.NONE)
            {
                String markerName = displayOptions.getParameterDisplayMarker(parameter, header.getQualifierSet(), series.getTimeStep().isRegular(), ensembleMember);
                // The configured marker name is turned into a drawable shape.
                shape = SeriesShapes.getShape(markerName);
            }
            return shape;
        }

        @Override
        public String getSeriesLineStyle(TimeSeriesArray series)
        {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)series.getHeader();
            Parameter parameter = header.getParameter();
            EnsembleMember ensembleMember = header.getEnsembleMember();
            String lineStyle = null;
            if (displayOptions != TimeSeriesDisplayOptions.NONE)
            {
                lineStyle = displayOptions.getLineStyle(parameter, header.getQualifierSet(), series.getTimeStep().isRegular(), ensembleMember);
            }
            return lineStyle;
        }

        @Override
        public double getSeriesMax(TimeSeriesArray series)
        {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)series.getHeader();
            Parameter parameter = header.getParameter();

            // Both bounds are NaN when there are no display options.
            if (displayOptions == TimeSeriesDisplayOptions.NONE)
            {
                return Double.NaN;
            }

            return displayOptions.getMax(parameter, header.getQualifierSet(), series.getTimeStep().isRegular(), header.getEnsembleMember());
        }

        @Override
        public double getSeriesMin(TimeSeriesArray series)
        {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)series.getHeader();
            Parameter parameter = header.getParameter();

            if (displayOptions == TimeSeriesDisplayOptions.NONE)
            {
                return Double.NaN;
            }

            return displayOptions.getMin(parameter, header.getQualifierSet(), series.getTimeStep().isRegular(), header.getEnsembleMember());
        }


        public void seriesDoubleClicked(TimeSeriesArray series, long time, float value)
        {
        }

        @Override
        public String getSeriesCaption(TimeSeriesArray series)
        {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader)series.getHeader();
            Parameter parameter = header.getParameter();
            Location location = header.getLocation();
            // Historical events get a fixed caption, e.g. parameter H at location A gives H - A -
            // Historical Event.
            if (header.getTimeSeriesType() == TimeSeriesType.HISTORICAL_EVENT)
            {
                return parameter.getShortName() + " - " + location.getShortName() + " - " + "Historical Event";
            }
            ModuleInstanceDescriptor moduleInstanceDescriptor = header.getTimeSeriesSet().getModuleInstanceDescriptor();
            String moduleInstanceDescription = displayOptions.getModuleInstanceDescription(moduleInstanceDescriptor);

            // Other captions join parameter, qualifier set, location and module instance
            // description with dashes, e.g. H - Q1 - A - M1; the qualifier part is left out when
            // it is NONE.
            ArrayList<String> tokens = new ArrayList<String>(4);
            tokens.add(parameter.getShortName());
            if (header.getQualifierSet() != QualifierSet.NONE)
            {
                tokens.add(header.getQualifierSet().getShortName());
            }
            tokens.add(location.getShortName());
            tokens.add(moduleInstanceDescription);
            return TextUtils.join(tokens.toArray(), " - ");
        }

        @Override
        public String getAxisCaption(Object plotKey)
        {
            ParameterGroup parameterGroup;
            // The plot key is normally the parameter group from getPlotKey, but a header is also
            // accepted and reduced to its parameter's group.
            if (plotKey instanceof FewsTimeSeriesHeader)
            {
                parameterGroup = ((FewsTimeSeriesHeader)plotKey).getParameter().getGroup();
            }
            else
            {
                parameterGroup = (ParameterGroup)plotKey;
            }

            // The unit follows the model's display-units flag, e.g. group Water level with unit m
            // gives Water level (m).
            String unit = model.isShowDisplayUnits() ? parameterGroup.getDisplayUnit() : parameterGroup.getUnit();
            return parameterGroup.getName() + " (" + unit + ")";
        }

        @Override
        public Object getPlotKey(TimeSeriesArray series)
        {
            // Series whose parameters belong to the same group get the same plot key and so the
            // same axis caption.
            return ((FewsTimeSeriesHeader)series.getHeader()).getParameter().getGroup();
        }

        @Override
        public String getDomainMarkerLineStyle(Object markerType)
        {
            // Marker and threshold styling is looked up by the marker type name, which is cast to
            // String.
            return displayOptions.getLineStyle((String)markerType);
        }

        @Override
        public Color getDomainMarkerColor(Object markerType)
        {
            return displayOptions.getColor((String)markerType);
        }

        @Override
        public String getThresholdLineStyle(Object markerType)
        {
            return displayOptions.getThresholdLineStyle((String)markerType);
        }

        @Override
        public Color getThresholdColor(Object markerType)
        {
            return displayOptions.getThresholdColor((String)markerType);
        }

        @Override
        public String getThresholdLabelAlignment(Object markerType)
        {
            return displayOptions.getThresholdLabelAlignment((String)markerType);
        }

        @Override
        public ThresholdValueSet getSeriesThresholds(TimeSeriesArray series)
        {
            // Thresholds come straight from the series header.
            return ((FewsTimeSeriesHeader)series.getHeader()).getThresholdValueSet();
        }

        @Override
        public boolean isSeriesAnnotated(TimeSeriesArray series)
        {
            // No series is marked as annotated.
            return false;
        }
    }
}
