/*
 * Turns a regular time series into its running total over the current zoom period, and offers a
 * hide-original check box whose state is kept in the user settings. The zoom period is set by
 * setZoomPeriod, and calculate limits the source to that period before summing. A configured line
 * style key is stored as it is and handed back unchanged for drawing the result.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ConfiguredLineStyleConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ZoomPeriodConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.LineStyleProvider;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class CumulativeFunction extends TimeSeriesStatisticalFunction implements SingleTimeSeriesBasedStatisticalFunction, ConfiguredLineStyleConsumer, LineStyleProvider, UserInputComponentProvider, ActionListenerConsumer, ZoomPeriodConsumer
{
    private final JCheckBox hideOriginalTimeSeriesCheckBox = new JCheckBox(MESSAGES.getString("Statistics.HideOriginalSeries"));

    private String lineStyle = null;

    /**
     * Defaults to Period.NEVER until setZoomPeriod is called; calculate passes it to subArray as
     * it is.
     */
    private Period zoomPeriod = Period.NEVER;

    public CumulativeFunction(final FunctionType functionType)
    {
        super(functionType, 0L, false);
    }

    @Override
    public void init(final TimeSeriesArrays timeSeriesArrays)
    {
        // Uses the same settings keys as the other statistical functions, so the choice is shared
        // between them.
        hideOriginalTimeSeriesCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", //
                                                                           "HideOriginalTimeSeries", //
                                                                           false));
        hideOriginalTimeSeriesCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
    }

    @Override
    public JComponent provideUserInputComponent(final TimeSeriesArrays timeSeriesArrays)
    {
        // The check box alone is the user input component; this function has no other settings.
        return hideOriginalTimeSeriesCheckBox;
    }

    public TimeSeriesArray calculate(final TimeSeriesArray timeSeriesArray)
    {
        // A cleared clone keeps the source's header and type, so an irregular source still yields
        // a series, with no values, instead of null.
        TimeSeriesArray tsArray = timeSeriesArray.clone();
        tsArray.clear();
        if (timeSeriesArray.getTimeStep().isRegular())
            tsArray = createCumulative(timeSeriesArray.subArray(zoomPeriod));
        return tsArray;
    }

    /**
     * Creates a new time series which contains the cumulative records of the time series. Missing values
     * count as zero.
     *
     * @return the resulting time series
     */
    private static TimeSeriesArray createCumulative(final TimeSeriesArray array)
    {
        // calculate calls this only for regular steps, so the exception guards direct use of the
        // helper.
        if (array.getTimeStep() == IrregularTimeStep.INSTANCE)
            throw new IllegalArgumentException("array.timeStep == IrregularTimeStep.INSTANCE");

        final TimeSeriesArray cumulative = new TimeSeriesArray(array.getType(), array.getHeader(), array.getTimeStep(), array.size());
        if (array.isEmpty())
            return cumulative;

        final long startTime = array.getTime(0);
        final long endTime = array.getTime(array.size() - 1);
        // The period runs from the first to the last source time, so the result covers exactly the
        // source's span.
        cumulative.ensurePeriod(new Period(startTime, endTime));

        float sum = 0f;
        // Values are written by index, which relies on the result using the same step and period
        // as the source so that index i falls on the source's i-th time.
        for (int i = 0; i < array.size(); i++)
        {
            // NaN adds zero, so the total carries over missing values; for example, values 1, NaN
            // and 2 give 1, 1 and 3. The sum is a float, so very long series can lose precision.
            sum += Float.isNaN(array.getValue(i)) ? 0f : array.getValue(i);
            cumulative.setValue(i, sum);
        }
        return cumulative;
    }

    @Override
    public void setLineStyle(final String configuredLineStyleKey)
    {
        lineStyle = configuredLineStyleKey;
    }

    public String provideLineStyle()
    {
        return lineStyle;
    }

    @Override
    public boolean isHideOriginalTimeSeries()
    {
        return hideOriginalTimeSeriesCheckBox.isSelected();
    }

    @Override
    public void setActionListener(final ActionListener actionListener)
    {
        hideOriginalTimeSeriesCheckBox.addActionListener(actionListener);
    }

    @Override
    public void removeActionListener(final ActionListener actionListener)
    {
        hideOriginalTimeSeriesCheckBox.removeActionListener(actionListener);
    }

    private void hideOriginalTimeSeriesUserSettingsListener(final ActionEvent event)
    {
        UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalTimeSeriesCheckBox.isSelected());
    }

    @Override
    public void setZoomPeriod(final Period zoomPeriod)
    {
        this.zoomPeriod = zoomPeriod;
    }
}
