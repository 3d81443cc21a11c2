/*
 * Static helpers that install a newly chosen modifier editor in the modifiers display. A caller
 * swaps the editor into the right side of the split pane, resets the properties panel for the
 * active modifier, and hands the editor its context. The context is injected by testing which
 * consumer interfaces the editor implements and calling each matching setter with data from the
 * FEWS environment, the display config and the active modifier. An editor implementing none of
 * these interfaces receives nothing, and one implementing several receives all of them.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework;

import java.awt.Component;
import java.text.SimpleDateFormat;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.DataStoreConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.config.ModifierDisplayConfig;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller.ModifiersPanelController;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ControllerConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModelTimeStepConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierBaseComplexTypeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierConfigConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModuleInstanceDescriptorsConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.PropertiesConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.StateSelectionConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.TimeSeriesDisplayOptionsConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.TimeZeroConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ValidTimeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.WorkflowDescriptorConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.CustomComponentProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ModifiersPropertiesPanel;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public final class ModifierEditorRunnerUtil {

    private ModifierEditorRunnerUtil(){
        // utility class
    }

    public static void addNewModifierEditorToPanel(final JSplitPane mainSplitPane, final ModifiersEditor newModifiersEditor, final int dividerLocation) {
        // The current right component is removed before the new editor is set; the divider
        // position, in pixels, is applied after the swap.
        Component oldModifiersEditor = mainSplitPane.getRightComponent();
        if (oldModifiersEditor != null) {
            mainSplitPane.remove(oldModifiersEditor);
        }
        mainSplitPane.setRightComponent((Component) newModifiersEditor);
        mainSplitPane.setDividerLocation(dividerLocation);
    }

    public static void initPropertyPanel(final ModifiersPropertiesPanel propertiesPanel, final Modifier activeModifier, final ModifiersEditor newModifiersEditor, final JPanel modifiablePropertiesPanel) {
        // Clears the previous editor's custom panel first, so a custom component appears only when
        // the new editor provides one; the modifier is set on the panel last.
        propertiesPanel.emptyCustomPanel();
        if (newModifiersEditor instanceof CustomComponentProvider) {
            propertiesPanel.addCustomPanel(((CustomComponentProvider) newModifiersEditor).provideCustomComponent(activeModifier));
        }
        propertiesPanel.setModifier(activeModifier);
    }

    public static void invokeGenericConsumers(final ModifiersPanelController modifiersPanelController, final ModifiersEditor newModifiersEditor, final Modifier activeModifier,
                                              final FewsEnvironment fewsEnvironment, final ModifierDisplayConfig modifierDisplayConfig,
                                              final Properties displayProperties,
                                              final WorkflowDescriptor workflowDescriptor,
                                              final ModuleInstanceDescriptors moduleInstanceDescriptors,
                                              final TimeSeriesDisplayOptions timeSeriesDisplayOptions) {
        // Looked up once and used by both the time step branch and the complex type branch.
        ModifierTypes modifierTypes = fewsEnvironment.getRegionConfig().getModifierTypes();
        // Each check below is independent, so every matching setter is called, in this order.
        if (newModifiersEditor instanceof TimeSeriesDisplayOptionsConsumer) {
            ((TimeSeriesDisplayOptionsConsumer) newModifiersEditor).setTimeSeriesDisplayOptions(timeSeriesDisplayOptions);
        }
        if (newModifiersEditor instanceof ControllerConsumer) {
            ((ControllerConsumer)newModifiersEditor).setModifiersPanelController(modifiersPanelController);
        }
        if (newModifiersEditor instanceof WorkflowDescriptorConsumer) {
            ((WorkflowDescriptorConsumer)newModifiersEditor).setWorkflowDescriptor(workflowDescriptor);
        }
        // Time zero is the environment's current system time.
        if (newModifiersEditor instanceof TimeZeroConsumer) {
            ((TimeZeroConsumer) newModifiersEditor).setTimeZero(fewsEnvironment.getSystemTime());
        }
        if (newModifiersEditor instanceof StateSelectionConsumer) {
            // The state selection comes from the task properties currently selected in the segment
            // selection.
            TaskProperties taskProperties = fewsEnvironment.getSegmentSelection().getSelectedTaskProperties();
            ((StateSelectionConsumer)newModifiersEditor).setStateSelection(taskProperties.getStateSelection());
        }
        if (newModifiersEditor instanceof ModuleInstanceDescriptorsConsumer) {
            ((ModuleInstanceDescriptorsConsumer)newModifiersEditor).setModuleInstanceDescriptors(moduleInstanceDescriptors);
        }
        if (newModifiersEditor instanceof PropertiesConsumer) {
            ((PropertiesConsumer)newModifiersEditor).setProperties(displayProperties);
        }
        if (newModifiersEditor instanceof ModelTimeStepConsumer) {
            // Smallest regular time step in milliseconds, as the factory below expects, computed
            // for the modifier's editor type from the data store config, region config, display
            // properties, workflow and module instances over a period at the system time.
            long modelTimeStep = modifierTypes.getSmallestRegularTimeStep(
                    activeModifier.getModifierEditorType(),
                    fewsEnvironment.getDataStore().getConfig(),
                    fewsEnvironment.getRegionConfig(),
                    displayProperties,
                    workflowDescriptor,
                    moduleInstanceDescriptors,
                    Period.create(fewsEnvironment.getSystemTime()));
            // Only a modifier whose enabled period is not Period.ANY_TIME gets a time step,
            // anchored at that period's start time; otherwise the computed step is unused and the
            // setter is not called.
            if (!activeModifier.getEnabledPeriod().equals(Period.ANY_TIME)) {
                SimpleEquidistantTimeStep timeStep = SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(modelTimeStep, activeModifier.getEnabledPeriod().getStartTime());
                ((ModelTimeStepConsumer) newModifiersEditor).setModelTimeStep(timeStep);
            }
        }
        if (newModifiersEditor instanceof ModifierBaseComplexTypeConsumer) {
            ((ModifierBaseComplexTypeConsumer) newModifiersEditor).setModifierBaseComplexType(modifierTypes.getModifierBaseComplexType(activeModifier.getModifierEditorType()));
        }
        if (newModifiersEditor instanceof DateFormatConsumer) {
            // The environment's date format is cast to SimpleDateFormat, so any other DateFormat
            // subtype fails here with ClassCastException.
            SimpleDateFormat dateFormat = (SimpleDateFormat)fewsEnvironment.getDateFormat();
            ((DateFormatConsumer)newModifiersEditor).setDateFormat(dateFormat);
        }
        if (newModifiersEditor instanceof PeriodConsumer) {
            // Takes the enabled period from the descriptor, while the time step branch uses the
            // modifier's own getEnabledPeriod.
            Period enabledPeriod = activeModifier.getDescriptor().getEnabledPeriod();
            ((PeriodConsumer) newModifiersEditor).setPeriod(enabledPeriod);
        }
        if (newModifiersEditor instanceof ValidTimeConsumer) {
            // A boxed Long, passed on exactly as the descriptor returns it.
            Long validTime = activeModifier.getDescriptor().getValidTime();
            ((ValidTimeConsumer) newModifiersEditor).setValidTime(validTime);
        }
        if (newModifiersEditor instanceof ModifierConfigConsumer) {
            ((ModifierConfigConsumer) newModifiersEditor).setModifierDisplayConfig(modifierDisplayConfig);
        }
        // The environment and the data store are injected last, after all other setters.
        if (newModifiersEditor instanceof EnvironmentConsumer) {
            ((EnvironmentConsumer) newModifiersEditor).setEnvironment(fewsEnvironment);
        }
        if (newModifiersEditor instanceof DataStoreConsumer) {
            ((DataStoreConsumer) newModifiersEditor).setDataStore(fewsEnvironment.getDataStore());
        }
    }
}
