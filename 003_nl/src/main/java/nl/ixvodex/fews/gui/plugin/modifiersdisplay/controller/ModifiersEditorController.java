/*
 * Relays display settings from the modifiers panel to one modifier editor and any number of
 * viewers. The editor is reached only through the capability interfaces it implements, so each
 * setting goes to it only when it implements the matching interface, and every setting except the
 * state selection also goes to each registered viewer. setPeriod also reloads the editor's data
 * for the new period: original arrays from the sets given through setSetsToReadOriginalArrays and,
 * when the editor offers them, its reference series. The controller also holds the last created
 * modifier for callers to read back.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller;

import java.util.ArrayList;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ReferenceTimeSeriesConsumer;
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
     * Null until setModifierEditor is called; until then the setters reach only the viewers.
     */
    private ModifiersEditor modifierEditor = null;
    /**
     * setPeriod reads the editor's original arrays from whatever sets were last given here; they
     * are not derived from the editor.
     */
    private TimeSeriesSets setsToReadOriginalArrays = null;
    
    private final FewsEnvironment environment;
    private ModifierDescriptor lastCreatedModifier = null;
    private final ArrayList<ModifiersPanelViewer> viewers = new ArrayList<ModifiersPanelViewer>();

    public ModifierDescriptor getLastCreatedModifier() {
        return lastCreatedModifier;
    }

    /**
     * A newly set editor is sent none of the earlier settings; it receives only those made
     * afterwards.
     */
    public void setModifierEditor(ModifiersEditor modifierEditor) {

        this.modifierEditor = modifierEditor;
    }

    public void addViewer(ModifiersPanelViewer viewer) {
        this.viewers.add(viewer);
    }

    public void setSetsToReadOriginalArrays(TimeSeriesSets setsToReadOriginalArrays) {
        this.setsToReadOriginalArrays = setsToReadOriginalArrays;
    }

    /**
     * Goes only to viewers; the editor is not told about the node.
     */
    public void setModifiersNode(SegmentNode node) {
        for (ModifiersPanelViewer viewer : viewers) {
            viewer.setModifiersNode(node);
        }
    }

    @Override
    public void setStateSelection(StateSelection selection) {
        if (modifierEditor == null) return;
        // Editors without state selection support are skipped without notice.
        if (modifierEditor instanceof StateSelectionConsumer) {
            ((StateSelectionConsumer)modifierEditor).setStateSelection(selection);
        }
    }

    public ModifiersEditorController(FewsEnvironment environment) {
        this.environment = environment;
    }

    public void setLastCreatedModifier(ModifierDescriptor lastCreatedModifier) {
        this.lastCreatedModifier = lastCreatedModifier;
    }

    @Override
    public void setPeriod(Period period) {
        if (modifierEditor != null) {
            if (modifierEditor instanceof TimeSeriesEditor) {
                // Two reads that differ only in the final boolean flag; both results are handed to
                // the editor together.
                TimeSeriesArrays arrays = ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), environment.getDataStore(),
                        environment.getRegionConfig(), environment.getSession(), modifierEditor, setsToReadOriginalArrays,
                        period, environment.getSegmentSelection().getModifiersDisplayPeriod(), environment.isDisplayUnitsUsed(), false);
                TimeSeriesArrays alternateArrays = ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), environment.getDataStore(),
                        environment.getRegionConfig(), environment.getSession(), modifierEditor, setsToReadOriginalArrays,
                        period, environment.getSegmentSelection().getModifiersDisplayPeriod(), environment.isDisplayUnitsUsed(), true);

                ((TimeSeriesEditor) modifierEditor).updateOriginalTimeSeriesArrays(arrays, alternateArrays);
            }
            if (modifierEditor instanceof PeriodConsumer) {
                ((PeriodConsumer) modifierEditor).setPeriod(period);
            }
            if (modifierEditor instanceof ReferenceTimeSeriesConsumer) {
                TimeSeriesSets referenceTimeSeriesSets =
                        ((ReferenceTimeSeriesConsumer) modifierEditor).getReferenceTimeSeriesSets();
                // A NONE reference set means the editor has no reference series, so no read is
                // made.
                if (referenceTimeSeriesSets != TimeSeriesSets.NONE) {
                    TimeSeriesArrays arrays = ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), environment.getDataStore(),
                            environment.getRegionConfig(), environment.getSession(), modifierEditor, referenceTimeSeriesSets,
                            period, environment.getSegmentSelection().getModifiersDisplayPeriod(), environment.isDisplayUnitsUsed(), false);
                    ((ReferenceTimeSeriesConsumer) modifierEditor).updateReferenceTimeSeries(arrays);
                }
            }
        }
        // Viewers get the period even when no editor is set.
        for (ModifiersPanelViewer viewer : viewers) {
            viewer.setPeriod(period);
        }
    }

    @Override
    public void setValidTime(long validTime) {
        // instanceof is false for null, so a missing editor is skipped without a separate check.
        if (modifierEditor instanceof ValidTimeConsumer) {
            ValidTimeConsumer consumer = (ValidTimeConsumer) modifierEditor;
            consumer.setValidTime(validTime);
        }
        for (ModifiersPanelViewer viewer : viewers) {
            viewer.setValidTime(validTime);
        }
    }

    @Override
    public void setExternalForecastTime(long externalForecastTime) {
        // The editor receives the external forecast time through setValidTime, the same entry
        // point setValidTime uses, while viewers get it through their own setExternalForecastTime.
        if (modifierEditor instanceof ValidTimeConsumer) {
            ValidTimeConsumer consumer = (ValidTimeConsumer) modifierEditor;
            consumer.setValidTime(externalForecastTime);
        }
        for (ModifiersPanelViewer viewer : viewers) {
            viewer.setExternalForecastTime(externalForecastTime);
        }
    }

    @Override
    public void setSelectedTimeSeriesModifierType(TimeSeriesModifierType type) {
        // Only viewers receive the selected modifier type; the editor is not consulted.
        for (ModifiersPanelViewer viewer : viewers) {
            viewer.setSelectedModifiersType(type);
        }
    }
}
