/*
 * Runs an attribute editor for non-mergeable location attribute modifiers, placing the editor
 * alone in the centre of the panel. When the editor consumes time series, run first reads series
 * for the editor type's locations over the forecast period, made relative to the time zero of the
 * selected segment, and passes them in. It then sets the modifier and starts the editor.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayNonMergableLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.AttributeEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.TimeSeriesConsumer;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ShiftDateTimeModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class NonMergeableLocationAttributeModifierRunner implements ModifiersEditorPanelRunner {
    private final FewsEnvironment environment;
    private final Period forecastPeriod;

    public NonMergeableLocationAttributeModifierRunner(FewsEnvironment environment, Period forecastPeriod) {
        this.environment = environment;
        this.forecastPeriod = forecastPeriod;
    }

    public void addComponentsToPanel(ModifiersEditor editor, JPanel panel, Modifier modifier) {
        panel.add((Component) editor, BorderLayout.CENTER);

    }

    /**
     * Time series go in before setModifier and run, so the editor already holds its data when it
     * starts.
     */
    public void run(ModifiersEditor editor, Modifier modifier) {
        AttributeEditor attributeEditor = (AttributeEditor) editor;
        if (editor instanceof TimeSeriesConsumer) {
            injectTmeSeries(editor, modifier);
        }
        attributeEditor.setModifier(modifier);
        attributeEditor.run();
    }

    private void injectTmeSeries(ModifiersEditor editor, Modifier modifier) {
        DisplayNonMergableLocationAttributeModifier displayModifier = (DisplayNonMergableLocationAttributeModifier) modifier;
        // Both casts require the modifier's editor type to be a ShiftDateTimeModifierType; any
        // other type throws ClassCastException here.
        ShiftDateTimeModifierType modifierEditorType = (ShiftDateTimeModifierType) modifier.getModifierEditorType();
        // Starts from the editor type's sets, limits them to the forecast period shifted relative
        // to the selected segment's time zero, then narrows them to the editor type's own
        // locations.
        TimeSeriesSet withIndividualLocations = modifierEditorType.getTimeSeriesSets()
                .createForRelativeViewPeriod(forecastPeriod.toRelativePeriod(environment.getSegmentSelection().getTimeZeroForNode(environment.getSegmentSelection().getSelectedSegment())))
                .createForLocations(modifierEditorType.getLocations());
        TimeSeriesArrays timeSeriesArrays;
        try {
            timeSeriesArrays = environment.getDataStore().createTimeSeriesView(environment.getSession(), environment.getRegionConfig(), environment.getSystemTime()).read(withIndividualLocations);
        } catch (DataStoreException e) {
            // A data store failure becomes unchecked, so run stops before setModifier and run are
            // reached.
            throw new RuntimeException(e);
        }
        ((TimeSeriesConsumer) editor).setTimeSeries(timeSeriesArrays);
    }

    public void updateAfterSelectionChange(ModifiersEditor editor) {
        throw new UnsupportedOperationException("Not implemented");
    }
}
