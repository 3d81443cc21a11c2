/*
 * Subtracts a reference level chosen in a selection panel from each value of a time series, and
 * offers a hide-original check box whose state is kept in the user settings. init replaces the
 * panel created by the field initializer with a fresh one filled from the current series and adds
 * the check box to it. setActionListener must therefore run after init, so that the listener is
 * attached to the panel that is actually shown. Changes in the panel or the check box fire the
 * caller's listener, which then recomputes through calculate.
 */
package nl.ixvodex.fews.gui.plugin.timeseries.statistics.function.timeseries;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

import nl.ixvodex.fews.gui.plugin.timeseries.ReferenceLevelSelectionPanel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.ReferenceLevel;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.SingleTimeSeriesBasedStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.TimeSeriesStatisticalFunction;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.consumer.ActionListenerConsumer;
import nl.ixvodex.fews.gui.plugin.timeseries.statistics.api.provider.UserInputComponentUpdateProvider;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class DifferencesFunction extends TimeSeriesStatisticalFunction implements SingleTimeSeriesBasedStatisticalFunction, ActionListenerConsumer, UserInputComponentUpdateProvider
{
    private final JCheckBox hideOriginalCheckBox = new JCheckBox(MESSAGES.getString("Statistics.HideOriginalSeries"));

    /**
     * Reassigned in init, so listeners and the user input component always refer to the latest
     * instance.
     */
    private ReferenceLevelSelectionPanel referenceLevelSelectionPanel = new ReferenceLevelSelectionPanel();

    @Override
    public void init(final TimeSeriesArrays timeSeriesArrays)
    {
        referenceLevelSelectionPanel = new ReferenceLevelSelectionPanel();
        referenceLevelSelectionPanel.update(timeSeriesArrays, true);

        referenceLevelSelectionPanel.add(hideOriginalCheckBox);

        hideOriginalCheckBox.setSelected(UserSettings.getBoolean("StatisticalTimeSeries", //
                                                                        "HideOriginalTimeSeries", //
                                                                        false));
        // Persists the check-box state under the shared keys each time it is clicked.
        hideOriginalCheckBox.addActionListener(this::hideOriginalTimeSeriesUserSettingsListener);
    }

    @Override
    public void setActionListener(final ActionListener actionListener)
    {
        referenceLevelSelectionPanel.addUpdateActionListener(actionListener);

        hideOriginalCheckBox.addActionListener(actionListener);
    }

    @Override
    public void removeActionListener(final ActionListener actionListener)
    {
        referenceLevelSelectionPanel.removeUpdateActionListener(actionListener);

        hideOriginalCheckBox.removeActionListener(actionListener);
    }

    private void hideOriginalTimeSeriesUserSettingsListener(final ActionEvent event)
    {
        UserSettings.setBoolean("StatisticalTimeSeries", "HideOriginalTimeSeries", hideOriginalCheckBox.isSelected());
    }

    public DifferencesFunction(final FunctionType functionType)
    {
        // Missing values are ignored by passing true here; calculate itself does no filtering, and
        // a NaN value gives NaN after the subtraction.
        super(functionType, 0L, true);
    }

    @Override
    public JComponent provideUserInputComponent(final TimeSeriesArrays timeSeriesArrays)
    {
        // The panel is refreshed with the given series on every request, so its choices follow the
        // series currently on display.
        referenceLevelSelectionPanel.update(timeSeriesArrays, true);

        return referenceLevelSelectionPanel;
    }

    public TimeSeriesArray calculate(final TimeSeriesArray timeSeriesArray)
    {
        // The level is read once per calculation, so a change in the panel takes effect on the
        // next call.
        final ReferenceLevel referenceLevel = referenceLevelSelectionPanel.getReferenceLevel();
        final TimeSeriesArray tsArray = new TimeSeriesArray(timeSeriesArray.getHeader(), timeSeriesArray.getTimeStep(), timeSeriesArray.size());

        for(int i = 0; i < timeSeriesArray.size(); i++)
        {
            final long time = timeSeriesArray.getTime(i);
            // Each output value is the value minus the level at that same time; for example, a
            // value of 5.0 with a level of 2.5 gives 2.5.
            tsArray.put(time, timeSeriesArray.getValue(i) - referenceLevel.getLevel(time));
        }
        return tsArray;
    }

    @Override
    public boolean isHideOriginalTimeSeries()
    {
        return hideOriginalCheckBox.isSelected();
    }

    @Override
    public boolean updateUserInputComponent(final TimeSeriesArrays timeSeriesArrays)
    {
        // Always reports true and leaves the update to provideUserInputComponent, which refreshes
        // the panel itself.
        return true;
    }
}
