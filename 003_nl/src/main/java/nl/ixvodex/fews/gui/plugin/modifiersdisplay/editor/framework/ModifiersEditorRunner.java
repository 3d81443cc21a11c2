/*
 * Builds the editing area for one modifier and prepares its editor to run. addComponentsToPanel
 * places a properties panel at the top and the editor in the centre, optionally beside a location
 * or parameter-file selection panel. runModifiersEditor first hands the editor whatever shared
 * context its consumer interfaces ask for, then does type-specific setup (reading original,
 * default-value and reference time series for time series editors), and finally calls run on the
 * editor. The only state kept between calls is the location selection panel, which is reused when
 * a call only updates the selection.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework;

import java.awt.BorderLayout;
import java.awt.Component;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.consumers.DataStoreConsumer;
import nl.ixvodex.fews.gui.plugin.consumers.EnvironmentConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.config.ModifierDisplayConfig;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller.ModifiersEditorController;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller.ModifiersPanelController;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.MultipleModelParameterEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ControllerConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.DateFormatConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModelTimeStepConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierBaseComplexTypeConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModifierConfigConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.ModuleInstanceDescriptorsConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.PropertiesConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.TimeSeriesDisplayOptionsConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.WorkflowDescriptorConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.provider.CustomComponentProvider;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.LocationAttributeEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.panels.ModifiersPropertiesPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersDisplayUtil;
import nl.ixvodex.fews.openapi.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.MultipleModelParameterModifierType;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.display.TimeSeriesDisplayOptions;
import nl.ixvodex.fews.util.swing.LocationSelectionPanel;
import nl.ixvodex.fews.util.swing.ModuleParameterSelectionPanel;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.PeriodConsumer;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class ModifiersEditorRunner
{
    private ModifierDisplayConfig modifierDisplayConfig;
    private FewsEnvironment environment;
    private ModifiersEditorController modifiersEditorController;
    /**
     * Created by addModifierEditorToPanel when selectionUpdate is false and reused on later calls
     * where selectionUpdate is true, so the same panel instance stays in the layout while its
     * selection is refreshed.
     */
    private LocationSelectionPanel locationSelectionPanel = null;

    public ModifiersEditorRunner(ModifierDisplayConfig modifierDisplayConfig, FewsEnvironment environment,
        ModifiersEditorController modifiersEditorController)
    {
        this.modifierDisplayConfig = modifierDisplayConfig;
        this.environment = environment;
        this.modifiersEditorController = modifiersEditorController;
    }

    /**
     * Properties panel is added before the editor; both go into modifierEditorPanel, which is
     * expected to use a BorderLayout since NORTH and CENTER constraints are passed.
     */
    public void addComponentsToPanel(ModifiersMainPanel mainPanel, ModifiersPropertiesPanel modifiersPropertiesPanel,
        Modifier modifier, ModifiersEditor modEditor, JPanel modifierEditorPanel, Locations locations,
        Map<String,List<ConfigFile>> modifiableModuleParameterFiles, boolean selectionUpdate)
    {
        addModifierPropertyPanelToPanel(modifiersPropertiesPanel, modifier, modEditor, modifierEditorPanel);
        addModifierEditorToPanel(mainPanel, modifier, modEditor, modifierEditorPanel, locations, modifiableModuleParameterFiles, selectionUpdate);
    }

    public static void addModifierPropertyPanelToPanel(ModifiersPropertiesPanel modifiersPropertiesPanel, Modifier modifier,
        ModifiersEditor modEditor, JPanel modifierEditorPanel)
    {
        // The custom area is cleared first so a component supplied by a previously shown editor
        // does not stay next to the new one.
        modifiersPropertiesPanel.emptyCustomPanel();
         if (modEditor instanceof CustomComponentProvider)
         {
            final JComponent customComponent = ((CustomComponentProvider) modEditor).provideCustomComponent(modifier);
            modifiersPropertiesPanel.addCustomPanel(customComponent);
         }
         modifiersPropertiesPanel.setModifier(modifier);
         // Static so callers can lay out the properties panel without a runner instance; it needs
         // no runner state.
         modifierEditorPanel.add(modifiersPropertiesPanel, BorderLayout.NORTH);
    }


    /**
     * Each branch adds modEditor itself as a Swing Component, so the editor must be a Component or
     * the cast throws ClassCastException.
     */
    private void addModifierEditorToPanel(ModifiersMainPanel mainPanel, Modifier modifier, ModifiersEditor modEditor,
        JPanel modifierEditorPanel, Locations locations, Map<String,List<ConfigFile>> modifiableModuleParameterFiles, boolean selectionUpdate)
    {
        final ModifierType modifierEditorType = modEditor.getEditorType();
        if (modifier instanceof DisplayTimeSeriesModifier)
        {
            final DisplayTimeSeriesModifier displayModifier = (DisplayTimeSeriesModifier) modifier;
            // A location list is shown only for time series modifiers when there is more than one
            // location and the display config enables it; otherwise the editor fills the centre
            // alone.
            if (locations.size() > 1 && modifierDisplayConfig.showLocationSelectionPanel())
            {
                // The selection mode depends on both the editor type and how many locations there
                // are.
                final int selectionMode = ModifiersDisplayUtil.getEditorTypeLocationSelectionMode(modifierEditorType, locations.size());
                if (!selectionUpdate)
                {
                    // Long location names are used only when the editor type is a
                    // TimeSeriesModifierType with that option set; for any other type this is
                    // false.
                    boolean useLocationLongName=  modEditor.getEditorType() instanceof TimeSeriesModifierType && ((TimeSeriesModifierType)modEditor.getEditorType()).isUseLocationsLongName();
                    locationSelectionPanel =
                        new LocationSelectionPanel(mainPanel, locations, selectionMode, false, useLocationLongName);
                }
                // Selection is always refreshed from the modifier's time series sets evaluated at
                // the current system time, whether the panel is new or reused.
                locationSelectionPanel.updateSelected(displayModifier.getTimeSeriesSets().getLocations(environment.getSystemTime()));
                final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, locationSelectionPanel, (Component) modEditor);
                // Divider starts at the panel's preferred width so the location list is fully
                // visible next to the editor.
                splitPane.setDividerLocation(locationSelectionPanel.getPreferredWidth());
                modifierEditorPanel.add(splitPane, BorderLayout.CENTER);
            } else
            {
                modifierEditorPanel.add((Component) modEditor, BorderLayout.CENTER);
            }

        } else if (modifier instanceof DisplayParameterModifier)
        {
            final DisplayParameterModifier displayParameterModifier = (DisplayParameterModifier) modifier;
            // Looks up the modifiable parameter files by the editor type's id; the result decides
            // whether a file chooser is needed.
            final List<ConfigFile> moduleParameterFiles = modifiableModuleParameterFiles.get(modifierEditorType.getId());
            // A chooser is skipped when there is exactly one file, or when the editor type handles
            // multiple model parameters itself.
            if (moduleParameterFiles.size() == 1 || modifierEditorType instanceof MultipleModelParameterModifierType)
            {
                modifierEditorPanel.add((Component) modEditor, BorderLayout.CENTER);
            }
            else
            {
                // The chooser lists all candidate files and receives the files the modifier
                // already applies to, plus the main panel.
                final ModuleParameterSelectionPanel genericSelectionPanel = new ModuleParameterSelectionPanel(moduleParameterFiles, displayParameterModifier.getModAppliesToConfigFiles(),mainPanel);
                final JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, genericSelectionPanel, (Component) modEditor);
                splitPane.setDividerLocation(260);
                modifierEditorPanel.add(splitPane, BorderLayout.CENTER);

            }
        } else if (modifier instanceof DisplayLocationAttributeModifier)
        {
            // Location attribute modifiers and any other modifier kinds get the same plain layout:
            // the editor alone in the centre.
            modifierEditorPanel.add((Component) modEditor, BorderLayout.CENTER);
        } else
        {
            modifierEditorPanel.add((Component) modEditor, BorderLayout.CENTER);
        }
    }

    /**
     * Order matters: generic context is injected first, the controller is told about the editor,
     * type-specific data is loaded, and run is called last so the editor has all its inputs.
     */
    public void runModifiersEditor(TimeSeriesSets defaultValueTimeSeriesSets, TimeSeriesSets originalTimeSeriesTimeSeriesSets,
        ModifiersEditor modifierEditor, SegmentNode modifiersNode, Modifier modifier, Period forecastPeriod, TimeSeriesDisplayOptions options,
        TimeSeriesSets referenceTimeSeriesSets)
    {
        final DataStore dataStore = environment.getDataStore();
        invokeGenericConsumers(modifiersEditorController, modifierEditor, modifier, environment, modifierDisplayConfig, modifiersNode.getProperties(),
            modifiersNode.getWorkflowDescriptor(), modifiersNode.getModuleInstanceDescriptors(), options);
        modifiersEditorController.setModifierEditor(modifierEditor);

        if (modifierEditor instanceof ModelParameterEditor)
        {
            runModelParameterEditor((ModelParameterEditor) modifierEditor, modifier);
        } else if (modifierEditor instanceof TimeSeriesEditor)
        {
            // Original series are read over the modifier's enabled period together with the
            // forecast period, at the environment's system time, honouring the display-units
            // setting.
            final TimeSeriesArrays originalArraysList = ModifiersDisplayUtil.readOriginalTimeSeriesArrays(environment.getSystemTime(), dataStore,
                environment.getSystemActivityDescriptor(), modifierEditor, originalTimeSeriesTimeSeriesSets, modifier.getEnabledPeriod(),
                forecastPeriod, environment.isDisplayUnitsUsed());
            // Computed for every time series editor, but used only when the first original set is
            // an external forecast.
            long externalForecastTimeFromArrays = getExternalForecastTime(originalArraysList);
            // Only the first of the original time series sets is checked to decide whether the
            // data is an external forecast.
            if (originalTimeSeriesTimeSeriesSets.get(0).getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING)
            {
                // Uses the forecast time shared by all read arrays when there is one; otherwise
                // falls back to the valid time that the region's modifier types configuration
                // gives for this editor type at the system time.
                long externalForecastTime = externalForecastTimeFromArrays != Long.MIN_VALUE
                    ? externalForecastTimeFromArrays
                    : dataStore.getConfig().getDefaultRegionConfig().getModifierTypes()
                        .getValidTime(modifier.getModifierEditorType().getId(), environment.getSystemTime());
                modifiersEditorController.setExternalForecastTime(externalForecastTime);
            }
            // The controller keeps the sets so it can read the original arrays again later.
            modifiersEditorController.setSetsToReadOriginalArrays(originalTimeSeriesTimeSeriesSets);
            // Default-value and reference series are read only when their sets are given, and over
            // the forecast period alone (passed for both period arguments); null sets lead to a
            // null array list, which runTimeSeriesEditor skips.
            TimeSeriesArrays defaultValueTimeSeries = defaultValueTimeSeriesSets != null
                ? ModifiersDisplayUtil.readOriginalTimeSeriesArrays(environment.getSystemTime(), dataStore,
                    environment.getSystemActivityDescriptor(), modifierEditor, defaultValueTimeSeriesSets, forecastPeriod,
                    forecastPeriod, environment.isDisplayUnitsUsed())
                : null;
            TimeSeriesArrays referenceTimeseries = referenceTimeSeriesSets != null
                ? ModifiersDisplayUtil.readOriginalTimeSeriesArrays(environment.getSystemTime(), dataStore,
                    environment.getSystemActivityDescriptor(), modifierEditor, referenceTimeSeriesSets, forecastPeriod,
                    forecastPeriod, environment.isDisplayUnitsUsed())
                : null;
            runTimeSeriesEditor((TimeSeriesEditor) modifierEditor, modifier, originalArraysList, defaultValueTimeSeries, referenceTimeseries);
        } else if (modifierEditor instanceof LocationAttributeEditor)
        {
            ((LocationAttributeEditor) modifierEditor).setModifier(modifier);
        } else if (modifierEditor instanceof MultipleModelParameterEditor)
        {
            ((MultipleModelParameterEditor) modifierEditor).setModifier(modifier);
        }else{
            // Editors that are none of the four supported kinds fail here, before run is called.
            throw new UnsupportedOperationException("Unknown modifier editor type : " + modifierEditor.getClass().getSimpleName());
        }
        modifierEditor.run();
    }


    /**
     * Returns the forecast time shared by every array, or Long.MIN_VALUE when there is none.
     * Example: forecast times 1000 and 1000 give 1000; 1000 and 2000 give MIN_VALUE; any array
     * without a forecast time (MIN_VALUE in its header) gives MIN_VALUE; an empty list also gives
     * MIN_VALUE. Each header is cast to FewsTimeSeriesHeader.
     */
    private static long getExternalForecastTime(TimeSeriesArrays originalArraysList)
    {
        long externalForecastTime = Long.MIN_VALUE;
        for (int i = 0; i < originalArraysList.size(); i++)
        {
            final TimeSeriesArray array = originalArraysList.get(i);
            final FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) array.getHeader();
            // One array lacking a forecast time makes the whole result undefined, so the loop
            // stops at once.
            if (fewsTimeSeriesHeader.getForecastTime() == Long.MIN_VALUE)
            {
                return Long.MIN_VALUE;
            } else if (externalForecastTime == Long.MIN_VALUE)
            {
                // The first array seen fixes the time that all later arrays must match.
                externalForecastTime = fewsTimeSeriesHeader.getForecastTime();
            } else if (externalForecastTime != fewsTimeSeriesHeader.getForecastTime())
            {
                return Long.MIN_VALUE;
            }
        }
        return externalForecastTime;
    }

    /**
     * Modifier must be a DisplayParameterModifier; the editor gets the current and the original
     * configuration XML before the modifier itself.
     */
    public static void runModelParameterEditor(ModelParameterEditor modEditor, Modifier modifier)
    {
        final DisplayParameterModifier paramModifier = (DisplayParameterModifier) modifier;
        modEditor.setParameters(paramModifier.getConfigXml());
        modEditor.setOriginalParameters(paramModifier.getOriginalConfigXml());
        modEditor.setModifier(paramModifier);

    }

    public void runTimeSeriesEditor(TimeSeriesEditor modEditor, Modifier currentModifier, TimeSeriesArrays originalArraysList, TimeSeriesArrays defaultValueTimeSeries, TimeSeriesArrays referenceTimeSeries)
    {
        final DisplayTimeSeriesModifier displayTimeSeriesModifier = (DisplayTimeSeriesModifier) currentModifier;
        // The modifier's time series sets outside the topology node are loaded from the data store
        // before the editor sees the modifier.
        displayTimeSeriesModifier.loadTimeSeriesSetsOutsideTopologyNode(environment.getDataStore());
        modEditor.setModifier(displayTimeSeriesModifier);
        modEditor.setOriginalTimeSeriesArrays(originalArraysList);
        // Optional inputs are passed only when present, so an editor keeps its own state for
        // absent default or reference series.
        if (defaultValueTimeSeries != null)
        {
            modEditor.setDefaultValueTimeSeriesArrays(defaultValueTimeSeries);
        }
        if (referenceTimeSeries != null)
        {
            modEditor.setReferenceTimeSeriesArrays(referenceTimeSeries);
        }
    }

    /**
     * Each capability interface is checked separately, so an editor implementing several of them
     * receives every matching value; an editor implementing none gets nothing here.
     */
    public static void invokeGenericConsumers(ModifiersPanelController modifiersPanelController, ModifiersEditor modifierEditor, Modifier modifier, FewsEnvironment environment, ModifierDisplayConfig modifierDisplayConfig,
        Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors, TimeSeriesDisplayOptions options)
    {
        // Modifier types of the default region config supply both the time step and the base
        // complex type below.
        final ModifierTypes modifierTypes = environment.getDataStore().getConfig().getDefaultRegionConfig().getModifierTypes();
        if (modifierEditor instanceof TimeSeriesDisplayOptionsConsumer)
            ((TimeSeriesDisplayOptionsConsumer)modifierEditor).setTimeSeriesDisplayOptions(options);
        if (modifierEditor instanceof ControllerConsumer)
        {
            ((ControllerConsumer) modifierEditor).setModifiersPanelController(modifiersPanelController);
        }
        if (modifierEditor instanceof WorkflowDescriptorConsumer)
        {
            ((WorkflowDescriptorConsumer) modifierEditor).setWorkflowDescriptor(workflowDescriptor);
        }
        if (modifierEditor instanceof ModuleInstanceDescriptorsConsumer)
        {
            ((ModuleInstanceDescriptorsConsumer) modifierEditor).setModuleInstanceDescriptors(moduleInstanceDescriptors);
        }
        if (modifierEditor instanceof PropertiesConsumer)
        {
            ((PropertiesConsumer) modifierEditor).setProperties(properties);
        }
        if (modifierEditor instanceof ModelTimeStepConsumer)
        {
            // The step is the smallest regular time step found for the modifier's editor type,
            // given the properties, workflow and module instances, at the system time.
            long offset = modifierTypes.getSmallestRegularTimeStep(modifier.getModifierEditorType(), environment.getDataStore().getConfig(), properties, workflowDescriptor,
                moduleInstanceDescriptors, Period.create(environment.getSystemTime()));
            // Skipped when the enabled period equals Period.ANY_TIME; otherwise a step of offset
            // milliseconds anchored at the enabled period's start time is passed.
            if(!modifier.getEnabledPeriod().equals(Period.ANY_TIME))
                ((ModelTimeStepConsumer) modifierEditor).setModelTimeStep(SimpleEquidistantTimeStep.getInstanceFromStepMillisAndStartTime(offset, modifier.getEnabledPeriod().getStartTime()));
        }
        if (modifierEditor instanceof ModifierBaseComplexTypeConsumer)
        {
            ((ModifierBaseComplexTypeConsumer) modifierEditor).setModifierBaseComplexType(modifierTypes.getModifierBaseComplexType(modifier.getModifierEditorType()));
        }
        if (modifierEditor instanceof DateFormatConsumer)
        {
        	final DateFormat format = environment.getDateFormat();
        	// The environment's date format is cast to SimpleDateFormat, so any other DateFormat
        	// subtype would throw ClassCastException here.
        	final SimpleDateFormat simpleDateFormat = (SimpleDateFormat) format   ;
            ((DateFormatConsumer) modifierEditor).setDateFormat(simpleDateFormat);
        }
        // The period comes from the modifier's descriptor rather than from
        // modifier.getEnabledPeriod().
        if (modifierEditor instanceof PeriodConsumer)
        {
            ((PeriodConsumer) modifierEditor).setPeriod(modifier.getDescriptor().getEnabledPeriod());
        }
        if (modifierEditor instanceof ModifierConfigConsumer)
        {
            ((ModifierConfigConsumer) modifierEditor).setModifierDisplayConfig(modifierDisplayConfig);
        }
        if(modifierEditor instanceof EnvironmentConsumer)
        {
            ((EnvironmentConsumer) modifierEditor).setEnvironment(environment);
        }
        // The data store passed is the environment's, the same one used for the reads in
        // runModifiersEditor.
        if(modifierEditor instanceof DataStoreConsumer)
        {
            ((DataStoreConsumer) modifierEditor).setDataStore(environment.getDataStore());
        }

    }
}
