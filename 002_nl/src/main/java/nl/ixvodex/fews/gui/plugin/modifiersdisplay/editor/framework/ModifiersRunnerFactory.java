/*
 * Chooses the runner that prepares an editor for the active modifier by testing the modifier's
 * runtime class in a fixed order. Location attribute, parameter, time series and multiple model
 * parameter modifiers each get their own runner, fed with the inputs that runner needs from the
 * node loader, the environment or the display settings. Any other modifier, including null, yields
 * null, which callers have to handle.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework;

import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.config.ModifierDisplayConfig;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiersNodeLoader;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller.ModifiersEditorController;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterMultipleModelModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.util.Period;

public final class ModifiersRunnerFactory {

    private ModifiersRunnerFactory() {
        // utility class
    }

    public static ModifiersEditorPanelRunner getRunner(final ModifierDisplayConfig modifierDisplayConfig,
                                                       final Modifier activeModifier,
                                                       final ModifiersMainPanel modifiersMainPanel,
                                                       final ModifiersNodeLoader modifiersNodeLoader,
                                                       final ModifiersEditorController mainPanelController,
                                                       final FewsEnvironment fewsEnvironment,
                                                       final Period displayPeriod) {
        // Checks run in order and the first match wins, so a modifier that is an instance of more
        // than one listed class gets the earlier runner.
        if (activeModifier instanceof DisplayLocationAttributeModifier) {
            return new LocationAttributeModifierRunner(fewsEnvironment);
        } else if (activeModifier instanceof DisplayParameterModifier) {
            // Raw map from modifier type id to the list of modifiable parameter files; a type id
            // with no entry passes a null list to the runner.
            Map modifiableModelParameterFiles = modifiersNodeLoader.getModifiableModuleParameterFiles();
            List parameterFiles = (List) modifiableModelParameterFiles.get(activeModifier.getModifierTypeId());
            return new ParametersEditorRunner(modifiersMainPanel, parameterFiles);
        } else if (activeModifier instanceof DisplayTimeSeriesModifier) {
            // Three maps keyed by modifier type id, each looked up with the active modifier's id;
            // a missing key passes null for that set to the runner.
            Map<String, TimeSeriesSets> referenceTimeSeriesSetsMap = modifiersNodeLoader.getReferenceTimeSeriesSets();
            Map<String, TimeSeriesSets> defaultValueTimeSetsMap = modifiersNodeLoader.getDefaultValueTimeSeriesSetsSegment();
            Map<String, TimeSeriesSets> modifiableTimeSeriesSets = modifiersNodeLoader.getModifiableTimeSeriesSets();
            TimeSeriesSets referenceTimeSeriesSets = referenceTimeSeriesSetsMap.get(activeModifier.getModifierTypeId());
            TimeSeriesSets defaultTimeSeriesSets = defaultValueTimeSetsMap.get(activeModifier.getModifierTypeId());
            TimeSeriesSets modifiableTimeSeriesSets1 = modifiableTimeSeriesSets.get(activeModifier.getModifierTypeId());
            // Only this branch uses the display config, the controller and the display period.
            return new TimeSeriesEditorRunner(modifierDisplayConfig,
                                              mainPanelController,
                                              fewsEnvironment,
                                              displayPeriod,
                                              referenceTimeSeriesSets,
                                              defaultTimeSeriesSets,
                                              modifiableTimeSeriesSets1,
                                              modifiersMainPanel);
        } else if (activeModifier instanceof DisplayParameterMultipleModelModifier) {
            // This runner takes no context from the loader or the environment.
            return new MultipleModelParameterRunner();
        }
        return null;
    }


}
