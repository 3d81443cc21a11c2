/*
 * Builds a duration curve by sorting the values of one time series, ascending for the
 * non-exceedance type and descending for every other type, and offers a hide-original check box.
 * The check box is loaded from and saved to the same user-settings keys as the other statistical
 * functions, so the choice is shared between them. The check box is also the only user input
 * component, and the caller's action listener is attached to it so that a toggle triggers a
 * recalculation.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentProvider;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DurationFunction extends TimeSeriesStatisticalFunction implements SingleTimeSeriesBasedStatisticalFunction, UserInputComponentProvider, ActionListenerConsumer
{
    private static final Logger log = LogManager.getLogger();

    private final JCheckBox hideOriginalTimeSeriesCheckBox = new JCheckBox(MESSAGES.getString("Statistics.HideOriginalSeries"));

    private final boolean ascending;

    @Override
    public void init(final TimeSeriesArrays timeSeriesArrays)
    {
        hideOriginalTimeSeriesCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", //
                                                                           "HideOriginalTimeSeries", //
                                                                           false));
        hideOriginalTimeSeriesCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
    }

    public DurationFunction(final FunctionType functionType, final boolean ignoreMissings)
    {
        super(functionType, 0L, ignoreMissings);
        // Only DURATIONNONEXCEEDENCE sorts ascending; any other function type gives a descending
        // sort, the exceedance order.
        ascending = FunctionType.DURATIONNONEXCEEDENCE == functionType;
    }

    @Override
    public JComponent provideUserInputComponent(final TimeSeriesArrays timeSeriesArrays)
    {
        return hideOriginalTimeSeriesCheckBox;
    }

    public TimeSeriesArray calculate(final TimeSeriesArray timeSeriesArray)
    {
        // A clone is sorted rather than the input, so the source series keeps its time order for
        // the other displays. Whether missing values are skipped depends on the flag given to the
        // constructor.
        return TimeSeriesUtils.sortValues(timeSeriesArray.clone(), ascending, getIgnoreMissings());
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

    /**
     * Stores the current check-box state each time it is clicked, so the next init of any of these
     * functions starts from it.
     */
    private void hideOriginalTimeSeriesUserSettingsListener(final ActionEvent event)
    {
        UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalTimeSeriesCheckBox.isSelected());
    }
}
