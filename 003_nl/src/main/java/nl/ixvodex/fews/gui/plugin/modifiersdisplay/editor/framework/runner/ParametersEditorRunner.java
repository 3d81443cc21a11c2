/*
 * Lays out a model-parameter editor and prepares it before it runs. The editor can sit alone, or
 * in a split pane beside a location selection panel or a config-file selection panel.
 * addComponentsToPanel creates the panels and the split pane, and run and
 * updateAfterSelectionChange read them later, so layout must come first. run picks a config file,
 * reads that file's reference time series, and passes parameters, original parameters, reference
 * series and the modifier to the editor before starting it.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ReferenceTimeSeriesConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.MultipleModelParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.util.swing.LocationSelectionPanel;
import nl.ixvodex.fews.util.swing.ModuleParameterSelectionPanel;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ParametersEditorRunner implements ModifiersEditorPanelRunner {

    private final ModifiersMainPanel mainPanel;
    private final FewsEnvironment environment;
    private final Period forecastPeriod;
    /**
     * Keys are the config files that can be chosen; when no choice is offered, run falls back to
     * the first key.
     */
    private final Map<ConfigFile, TimeSeriesSets> moduleParameterFiles;
    private ModuleParameterSelectionPanel moduleParameterSelectionPanel = null;
    private LocationSelectionPanel locationSelectionPanel = null;
    private JSplitPane splitPane = null;
    /**
     * Shallow copy of the caller's map, so later changes to that map do not change the layout
     * decision.
     */
    private Map<ConfigFile, Locations> templateLocations;

    public ParametersEditorRunner(FewsEnvironment environment, ModifiersMainPanel mainPanel, Map<ConfigFile,TimeSeriesSets> moduleParameterFiles, Period forecastPeriod, Map<ConfigFile, Locations> templateLocations) {
        this.environment = environment;
        this.mainPanel = mainPanel;
        // An unmodifiable view: the iteration order and contents are those of the caller's map.
        this.moduleParameterFiles = Collections.unmodifiableMap(moduleParameterFiles);
        this.forecastPeriod = forecastPeriod;
        this.templateLocations = new HashMap<ConfigFile, Locations>(templateLocations);
    }

    public Map<ConfigFile, Locations> getTemplateLocations() {
        return Collections.unmodifiableMap(templateLocations);
    }

    public void addComponentsToPanel(ModifiersEditor editor, JPanel panel, Modifier modifier) {
        ModifierType editorType = editor.getEditorType();
        // The location panel is used only when exactly one template-location entry exists, it is
        // non-null, it holds more than one location, and the modifier is a
        // DisplayParameterModifier. For example, one entry with three locations gives a location
        // panel that preselects the modifier's template location.
        if (templateLocations.size() == 1 && templateLocations.values().iterator().next() != null
                && templateLocations.values().iterator().next().size() > 1 && modifier instanceof DisplayParameterModifier) {
            Locations locations = templateLocations.values().iterator().next();
            locationSelectionPanel = new LocationSelectionPanel(mainPanel, locations, 0, false, true);
            Location templateLocation = ((DisplayParameterModifier) modifier).getTemplateLocation();
            locationSelectionPanel.updateSelected(templateLocation);
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, locationSelectionPanel, (Component) editor);
            splitPane.setDividerLocation(260); //todo implement saving divider location
            panel.add(splitPane, BorderLayout.CENTER);
        } else {
            // In this branch the modifier must be a DisplayParameterModifier, otherwise the cast
            // throws ClassCastException.
            DisplayParameterModifier parameterModifier = (DisplayParameterModifier) modifier;
            // The editor stands alone when there is exactly one parameter file, or when a
            // multiple-model editor type shows its own selection panel. Otherwise a file selection
            // panel is offered, preselecting the files the modifier applies to.
            if (moduleParameterFiles.size() == 1 || (editorType instanceof MultipleModelParameterModifierType && editorType.showSelectionPanel())) {
                panel.add((Component) editor, BorderLayout.CENTER);
            } else {
                moduleParameterSelectionPanel = new ModuleParameterSelectionPanel(CollectionUtils.toList(moduleParameterFiles.keySet()),
                        parameterModifier.getModAppliesToConfigFiles(), mainPanel);
                splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, moduleParameterSelectionPanel, (Component) editor);
                splitPane.setDividerLocation(260);  //todo implement saving divider location
                panel.add(splitPane, BorderLayout.CENTER);
            }
        }
    }

    /**
     * Rebuilds the split pane around the new editor, passing the selection panel's current width
     * plus one. It does nothing when addComponentsToPanel put the editor in the panel alone.
     */
    public void updateAfterSelectionChange(ModifiersEditor editor) {
        if (moduleParameterSelectionPanel != null) {
            ModifierEditorRunnerUtil.addNewModifierEditorToPanel(splitPane, editor, moduleParameterSelectionPanel.getWidth() + 1);
        }
        if (locationSelectionPanel != null) {
            ModifierEditorRunnerUtil.addNewModifierEditorToPanel(splitPane, editor, locationSelectionPanel.getWidth() + 1);
        }
    }

    public void run(ModifiersEditor editor, Modifier modifier) {
        ConfigFile selected;
        // With one config file, a multiple-model editor type that shows its own selection
        // panel, or no config file selection panel, the first config file is used.
        if (moduleParameterFiles.size() == 1 || moduleParameterSelectionPanel == null
                || (editor.getEditorType() instanceof MultipleModelParameterModifierType && editor.getEditorType().showSelectionPanel())) {
            // Takes the first key in the map's iteration order. An empty map throws
            // NoSuchElementException here.
            selected = moduleParameterFiles.keySet().iterator().next();
        } else {
            selected = moduleParameterSelectionPanel.getSelected();
        }
        TimeSeriesSets timeSeriesSets = moduleParameterFiles.get(selected);
        // No reference series are read when the chosen file maps to null or to empty sets. In that
        // case the editor receives no reference series at all.
        TimeSeriesArrays referenceTimeSeries = timeSeriesSets == null || timeSeriesSets.isEmpty() ? null
                : ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), environment.getDataStore(),
                environment.getRegionConfig(), environment.getSession(), editor, timeSeriesSets, forecastPeriod,
                environment.isDisplayUnitsUsed(), false);
        invokeMethods((ModelParameterEditor) editor, modifier, referenceTimeSeries);
        editor.run();
    }

    /**
     * Parameters and original parameters are set before the modifier. Reference series are passed
     * only to editors that consume them, and only when they were read.
     */
    private static void invokeMethods(ModelParameterEditor editor, Modifier modifier, TimeSeriesArrays referenceTimeSeries) {
        DisplayParameterModifier parameterModifier = (DisplayParameterModifier) modifier;
        editor.setParameters(parameterModifier.getConfigXml());
        editor.setOriginalParameters(parameterModifier.getOriginalConfigXml());
        if (editor instanceof ReferenceTimeSeriesConsumer && referenceTimeSeries != null) {
            ((ReferenceTimeSeriesConsumer) editor).setReferenceTimeSeries(referenceTimeSeries);
        }
        editor.setModifier(parameterModifier);
    }

}
