/*
 * Fans out time and selection events from the modifiers panel to one optional modifier editor and
 * to any number of registered viewers. The editor gets an event only for the consumer interfaces
 * it implements, checked with instanceof at call time. So one editor object can take periods,
 * valid times and state selections without the controller knowing its concrete class. For time
 * series editors, a new period also makes the controller read the original arrays from the data
 * store, using the sets given through setSetsToReadOriginalArrays. Call that setter before
 * setPeriod. The last created modifier is only stored here for callers to read back.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller;

import java.util.ArrayList;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.StateSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ValidTimeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ModifiersPanelViewer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesModifierType;

public class ModifiersEditorController implements ModifiersPanelController {
    /**
     * May stay null. Each event then reaches only the viewers.
     */
    private ModifiersEditor modifierEditor = null;
    /**
     * Sets handed to ModifiersUtil.readTimeSeriesArrays whenever the period changes and the editor
     * is a TimeSeriesEditor.
     */
    private TimeSeriesSets setsToReadOriginalArrays = null;
    private FewsEnvironment environment = null;
    private ModifierDescriptor lastCreatedModifier = null;
    /**
     * Viewers get events in the order they were added, and the same viewer added twice gets each
     * event twice.
     */
    private final ArrayList<ModifiersPanelViewer> viewers = new ArrayList<>();

    public ModifierDescriptor getLastCreatedModifier() {
        return lastCreatedModifier;
    }

    public void setModifierEditor(final ModifiersEditor modifierEditor) {
        this.modifierEditor = modifierEditor;
    }

    public void addViewer(final ModifiersPanelViewer viewer){
        this.viewers.add(viewer);
    }

    public void setSetsToReadOriginalArrays(final TimeSeriesSets setsToReadOriginalArrays) {
        this.setsToReadOriginalArrays = setsToReadOriginalArrays;
    }

    /**
     * Only viewers get the node. The editor is not told.
     */
    public void setModifiersNode(final SegmentNode segmentNode) {
        for (final ModifiersPanelViewer viewer : viewers) {
            viewer.setModifiersNode(segmentNode);
        }
    }

    /**
     * Only the editor takes a state selection, and only if it implements StateSelectionConsumer.
     * No viewer is informed.
     */
    @Override
    public void setStateSelection(final StateSelection stateSelection) {
        if (modifierEditor == null) return;
        if (modifierEditor instanceof StateSelectionConsumer) {
            ((StateSelectionConsumer) modifierEditor).setStateSelection(stateSelection);
        }
    }

    public ModifiersEditorController(final FewsEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Stored without checks, and null is accepted.
     */
    public void setLastCreatedModifier(ModifierDescriptor createdModifier) {
        lastCreatedModifier = createdModifier;
    }

    @Override
    public void setPeriod(final Period period) {
        // Viewers get the period even when no editor is set, so the null check guards only the
        // editor branch.
        if (modifierEditor != null) {
            if (modifierEditor instanceof TimeSeriesEditor) {
                // Both reads use the same sets, period and forecast period. They differ only in
                // the final boolean: false here, true in the second read.
                final TimeSeriesArrays originalTimeSeriesArrays =
                        ModifiersUtil.readTimeSeriesArrays(
                                environment.getSystemTime(),
                                environment.getDataStore(),
                                environment.getRegionConfig(),
                                environment.getSession(),
                                modifierEditor,
                                setsToReadOriginalArrays,
                                period,
                                environment.getSegmentSelection().getCurrentForecastPeriod(),
                                environment.isDisplayUnitsUsed(),
                                false);

                final TimeSeriesArrays originalTimeSeriesArrays1 =
                        ModifiersUtil.readTimeSeriesArrays(
                                environment.getSystemTime(),
                                environment.getDataStore(),
                                environment.getRegionConfig(),
                                environment.getSession(),
                                modifierEditor,
                                setsToReadOriginalArrays,
                                period,
                                environment.getSegmentSelection().getCurrentForecastPeriod(),
                                environment.isDisplayUnitsUsed(),
                                true);

                ((TimeSeriesEditor) modifierEditor).updateOriginalTimeSeriesArrays(
                        originalTimeSeriesArrays, originalTimeSeriesArrays1);
            }
            // Checked separately from TimeSeriesEditor, so an editor implementing both interfaces
            // gets its original arrays updated before it gets the period.
            if (modifierEditor instanceof PeriodConsumer) {
                ((PeriodConsumer) modifierEditor).setPeriod(period);
            }
        }
        for (final ModifiersPanelViewer viewer : viewers) {
            viewer.setPeriod(period);
        }
    }

    @Override
    public void setValidTime(final long validTime) {
        // instanceof is false for null, so no separate null check is needed here.
        if (modifierEditor instanceof ValidTimeConsumer) {
            ((ValidTimeConsumer) modifierEditor).setValidTime(validTime);
        }
        for (final ModifiersPanelViewer viewer : viewers) {
            viewer.setValidTime(validTime);
        }
    }

    @Override
    public void setExternalForecastTime(final long externalForecastTime) {
        // The external forecast time is handed to the editor through setValidTime. Viewers get it
        // through their own setExternalForecastTime.
        if (modifierEditor instanceof ValidTimeConsumer) {
            ((ValidTimeConsumer) modifierEditor).setValidTime(externalForecastTime);
        }
        for (final ModifiersPanelViewer viewer : viewers) {
            viewer.setExternalForecastTime(externalForecastTime);
        }
    }

    @Override
    public void setSelectedTimeSeriesModifierType(final TimeSeriesModifierType type) {
        // Only viewers get the selected modifier type. The editor is not involved.
        for (final ModifiersPanelViewer viewer : viewers) {
            viewer.setSelectedModifiersType(type);
        }
    }

}
