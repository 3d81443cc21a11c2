/*
 * Prepares and starts an editor for location attribute modifiers. When the modifier is a
 * DisplayLocationAttributeModifier and the editor accepts attribute time series, run reads, for
 * each configured attribute, the time series limited to the modifier's modifiable locations and
 * hands that map to the editor. It then passes the modifier to a LocationAttributeEditor and only
 * then calls the editor's run, so the data is in place before the editor starts.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeries;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeriesConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditor;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class LocationAttributeModifierRunner implements ModifiersEditorPanelRunner{

    private final FewsEnvironment fewsEnvironment;

    public LocationAttributeModifierRunner(FewsEnvironment environment) {
        this.fewsEnvironment = environment;
    }

    @Override
    public void addComponentsToPanel(ModifiersEditor modifiersEditor, JPanel modifiablePropertiesPanel, Modifier modifier) {
        // The editor is cast to Component, so any ModifiersEditor handed to this runner has to be
        // a Swing component; it fills the panel's centre.
        modifiablePropertiesPanel.add((Component) modifiersEditor, BorderLayout.CENTER);
    }

    @Override
    public void run(ModifiersEditor modifiersEditor, Modifier modifier) {
        // Time series are loaded only when both checks pass; other modifier or editor types go
        // straight to the steps below.
        if (modifier instanceof DisplayLocationAttributeModifier) {
            if (modifiersEditor instanceof AttributeTimeSeriesConsumer) {
                RegionConfig regionConfig = fewsEnvironment.getRegionConfig();
                DisplayLocationAttributeModifier displayLocationAttributeModifier = (DisplayLocationAttributeModifier) modifier;
                LocationAttributeModifierConfig locationAttributeModifierConfig = displayLocationAttributeModifier.getLocationAttributeModifierConfig();
                try {
                    // One view serves all reads and is tied to the session, the region config and
                    // the current system time.
                    TimeSeriesView timeSeriesView = fewsEnvironment.getDataStore().createTimeSeriesView(fewsEnvironment.getSession(), regionConfig, fewsEnvironment.getSystemTime());
                    Map<AttributeDef, TimeSeriesArrays> modifierTimeSeries = new HashMap<AttributeDef, TimeSeriesArrays>();
                    for (int groupIndex = 0; groupIndex < locationAttributeModifierConfig.getGroupCount(); groupIndex++) {
                        for (SingleModifiableLocationAttributeConfig attributeConfig : locationAttributeModifierConfig.getGroup(groupIndex).getAttributeConfigs()) {
                            // Attributes configured without a time series set are skipped and get
                            // no entry in the map.
                            if (attributeConfig.getAttributeTimeSeriesSet() != TimeSeriesSet.NONE) {
                                // Restricts the set to the modifier's modifiable locations before
                                // reading.
                                TimeSeriesSet subSet = attributeConfig.getAttributeTimeSeriesSet().createSubSet(displayLocationAttributeModifier.getModifiableLocations().getLocations());
                                TimeSeriesArrays timeSeries = timeSeriesView.read(subSet);
                                // When several configs share an attribute definition across
                                // groups, the series from the first one is kept; later reads still
                                // run, but their results are discarded.
                                modifierTimeSeries.putIfAbsent(attributeConfig.getAttributeDef(), timeSeries);
                            }
                        }
                    }
                    AttributeTimeSeries attrTimeSeries = new AttributeTimeSeries(modifierTimeSeries);
                    ((AttributeTimeSeriesConsumer) modifiersEditor).setAttributeTimeSeries(attrTimeSeries);
                } catch (DataStoreException e) {
                    // Data store failures are rethrown unchecked, so the editor's run is not
                    // reached.
                    throw new RuntimeException(e);
                }
            }
        }
        // Applies to any modifier type, independent of the time series step above.
        if (modifiersEditor instanceof LocationAttributeEditor) {
            ((LocationAttributeEditor) modifiersEditor).setModifier(modifier);
        }
        modifiersEditor.run();
    }

    @Override
    public void updateAfterSelectionChange(ModifiersEditor editor) {
        // Always throws, so this runner cannot serve selection updates.
        throw new UnsupportedOperationException("Not implemented");
    }
}
