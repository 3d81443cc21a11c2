/*
 * Places a time series modifier editor into a panel and feeds it the time series it needs.
 * addComponentsToPanel resolves the modifier's locations and, when there is more than one and both
 * the display config and the modifier type allow it, puts a LocationSelectionPanel beside the
 * editor in a horizontal split pane; updateAfterSelectionChange later swaps a new editor into that
 * pane. run narrows the selected-parameter sets to those the modifier needs and reads the
 * original, modified, default, reference and non-modifiable support series. For externally
 * forecast sets it also records a forecast time on the controller, then loads everything into the
 * editor and starts it. The narrowed sets replace the stored ones, so calls made after run see
 * them.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JSplitPane;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.ModifiersMainPanel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.config.ModifierDisplayConfig;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.controller.ModifiersEditorController;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayTimeSeriesModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.ModifiersEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.TimeSeriesEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.NonModifiableSupportTimeSeriesConsumer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.swing.LocationSelectionPanel;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesEditorRunner implements ModifiersEditorPanelRunner {

    private final ModifierDisplayConfig modifierDisplayConfig;
    private final ModifiersEditorController modifiersEditorController;
    private final FewsEnvironment environment;
    /**
     * Null until addModifierEditorToPanel takes the split-pane branch; updateAfterSelectionChange
     * needs both this panel and splitPane.
     */
    private LocationSelectionPanel locationSelectionPanel = null;
    private JSplitPane splitPane = null;
    private final Period forecastPeriod;
    private final TimeSeriesSets referenceTimeSeriesSets;
    private final TimeSeriesSets defaultValueTimeSeriesSets;
    /**
     * Starts as the constructor's sets and is replaced by the narrowed sets in
     * prepareTimeSeriesEditor.
     */
    private TimeSeriesSets timeSeriesSetsForSelectedParameter;
    private final ModifiersMainPanel mainPanel;
    /**
     * Support sets grouped by a string key; each group is read into a list of arrays under the
     * same key for editors that accept them.
     */
    private final Map<String, java.util.List<TimeSeriesSet>> nonModifiableSupportTimeSeriesSets;

    //-----------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------
    public TimeSeriesEditorRunner(ModifierDisplayConfig modifierDisplayConfig,
                                  ModifiersEditorController modifiersEditorController,
                                  FewsEnvironment environment,
                                  Period forecastPeriod,
                                  TimeSeriesSets referenceTimeSeriesSets,
                                  TimeSeriesSets defaultValueTimeSeriesSets,
                                  TimeSeriesSets timeSeriesSetsForSelectedParameter,
                                  ModifiersMainPanel mainPanel, Map<String, List<TimeSeriesSet>> nonModifiableSupportTimeSeriesSets) {

        this.modifierDisplayConfig = modifierDisplayConfig;
        this.modifiersEditorController = modifiersEditorController;
        this.environment = environment;
        this.forecastPeriod = forecastPeriod;
        this.referenceTimeSeriesSets = referenceTimeSeriesSets;
        this.defaultValueTimeSeriesSets = defaultValueTimeSeriesSets;
        this.timeSeriesSetsForSelectedParameter = timeSeriesSetsForSelectedParameter;
        this.mainPanel = mainPanel;
        this.nonModifiableSupportTimeSeriesSets = nonModifiableSupportTimeSeriesSets;
    }

    public TimeSeriesSets getTimeSeriesSetsForSelectedParameter() {
        return timeSeriesSetsForSelectedParameter;
    }
    //-----------------------------------------------------------------------------
    // Methods
    //-----------------------------------------------------------------------------

    public void updateAfterSelectionChange(ModifiersEditor editor) {
        // Must only be called after addComponentsToPanel has built the split pane, because it
        // reads the selection panel's current width, which it passes plus one to the helper along
        // with the pane and the new editor.
        ModifierEditorRunnerUtil.addNewModifierEditorToPanel(splitPane, editor, locationSelectionPanel.getWidth()+1);
    }

    public void addComponentsToPanel(final ModifiersEditor editor, JPanel panelToAddTo, Modifier modifier){
        // The mainPanel field becomes the parent frame of the selection panel, while panelToAddTo
        // is the panel the components are placed in.
        addModifierEditorToPanel(mainPanel, modifier, editor, panelToAddTo, timeSeriesSetsForSelectedParameter);   }

    //---------------------------------------------------------------------------------------------------
    private void addModifierEditorToPanel(final ModifiersMainPanel modifierDialogFrame,
                                          final Modifier modifier, final ModifiersEditor editor,
                                          JPanel mainPanel, TimeSeriesSets setsToShow) {

        ModifierType modifierType = editor.getEditorType();
        final DisplayTimeSeriesModifier displayTimeSeriesModifier = (DisplayTimeSeriesModifier)modifier;

        // Locations are resolved at the environment's current system time from the modifier and
        // the sets to show.
        Locations locations = ModifiersUtil.getLocations(environment.getSystemTime(), displayTimeSeriesModifier, setsToShow);

        // The split pane is built only with more than one location; a single location, or a config
        // or type that disables the selection panel, shows the editor alone.
        if(locations.size() > 1 && modifierDisplayConfig.showLocationSelectionPanel() && modifierType.showSelectionPanel()) {
            // The number of locations that may be selected is derived from the editor type and the
            // location count.
            int fixedSelectionCount =  ModifiersUtil.getEditorTypeLocationSelectionMode(modifierType, locations.size());
            // Long location names are used only when the editor type is a
            // TimeSeriesModifierEditorType with that option set; any other type gets short names.
            boolean useLocationsLongName = editor.getEditorType() instanceof TimeSeriesModifierEditorType && ((TimeSeriesModifierEditorType) editor.getEditorType()).isUseLocationsLongName();

            locationSelectionPanel = new LocationSelectionPanel(modifierDialogFrame, locations, fixedSelectionCount, false, useLocationsLongName);

            // Preselects the locations already covered by the modifier's own time series sets.
            locationSelectionPanel.updateSelected(displayTimeSeriesModifier.getTimeSeriesSets().getLocations(environment.getSystemTime()));

            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, locationSelectionPanel, (Component) editor);
            // The divider starts at the panel's preferred width so the location list is fully
            // visible.
            splitPane.setDividerLocation(locationSelectionPanel.getPreferredWidth());
            mainPanel.add(splitPane, BorderLayout.CENTER);
        } else{
            // The editor is added as a Swing Component directly, so every editor passed here must
            // be one.
            mainPanel.add((Component)editor, BorderLayout.CENTER);
        }
    }


    public void run(ModifiersEditor editor, Modifier modifier) {
         // Data must be loaded into the editor by prepareTimeSeriesEditor before editor.run starts
         // it.
         prepareTimeSeriesEditor(defaultValueTimeSeriesSets, timeSeriesSetsForSelectedParameter, editor, modifier, forecastPeriod, referenceTimeSeriesSets, environment.getDataStore());
         editor.run();
    }

    private void prepareTimeSeriesEditor(final TimeSeriesSets defaultValueTimeSeriesSets,
                                         final TimeSeriesSets allTimeSeriesSets,
                                         final ModifiersEditor editor,
                                         final Modifier modifier, Period forecastPeriod, TimeSeriesSets referenceTimeSeriesSets, DataStore dataStore) {

        final DisplayTimeSeriesModifier displayTimeSeriesModifier = (DisplayTimeSeriesModifier)modifier;
        // Overwrites the field, so getTimeSeriesSetsForSelectedParameter and any later
        // addComponentsToPanel use the narrowed sets.
        this.timeSeriesSetsForSelectedParameter = ModifiersUtil.determineTimeSeriesSetsToReadOriginalArrays(displayTimeSeriesModifier, allTimeSeriesSets, environment.getSystemTime());

        RegionConfig regionConfig = environment.getRegionConfig();

        // Both reads use the same sets, enabled period and forecast period and differ only in the
        // final flag: false for the arrays used as originals, true for the modified arrays.
        final TimeSeriesArrays originalTimeSeriesArrays = ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig, environment.getSession(), editor, timeSeriesSetsForSelectedParameter, modifier.getEnabledPeriod(), forecastPeriod, environment.isDisplayUnitsUsed(), false);
        final TimeSeriesArrays modifiedTimeSeriesArrays = ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig, environment.getSession(), editor, timeSeriesSetsForSelectedParameter, modifier.getEnabledPeriod(), forecastPeriod, environment.isDisplayUnitsUsed(), true);
        // The forecast time shared by all original arrays, or Long.MIN_VALUE when there is none.
        long forecastTime = getExternalForecastTime(originalTimeSeriesArrays);

        // Only the first set's type is checked, so the narrowed sets must hold at least one set. A
        // forecast time shared by the data wins; otherwise the valid time of the modifier's editor
        // type at system time is used.
        if(timeSeriesSetsForSelectedParameter.get(0).getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING) {
            long externalForecastTime = forecastTime != Long.MIN_VALUE ? forecastTime :
                    regionConfig.getModifierTypes().getValidTime(modifier.getModifierEditorType().getId(), environment.getSystemTime());

            modifiersEditorController.setExternalForecastTime(externalForecastTime);
        }


        //----- added auxillary timeseries for timeseries editor
        Map<String, List<TimeSeriesArrays>> nonModifiableSupportTimeSeries = readNonModifiableSupportTimeSeries(editor, displayTimeSeriesModifier, forecastPeriod, dataStore, regionConfig);

        // Tells the controller which sets the original arrays were read from.
        modifiersEditorController.setSetsToReadOriginalArrays(timeSeriesSetsForSelectedParameter);
        // Each of these two is null when no such sets are configured, and runTimeSeriesEditor then
        // skips its setter.
        TimeSeriesArrays defaultArrays = readDefaultAndReferenceArrays(editor, forecastPeriod, defaultValueTimeSeriesSets, dataStore, regionConfig);
        TimeSeriesArrays referenceArrays = readDefaultAndReferenceArrays(editor, forecastPeriod, referenceTimeSeriesSets, dataStore, regionConfig);


        // Arguments map by position: the modified arrays fill timeSeriesArrays and the originals
        // fill referenceArrays, followed by the default and reference arrays.
        runTimeSeriesEditor((TimeSeriesEditor) editor, modifier, modifiedTimeSeriesArrays, originalTimeSeriesArrays, defaultArrays, referenceArrays, nonModifiableSupportTimeSeries);
    }

    private TimeSeriesArrays readDefaultAndReferenceArrays(ModifiersEditor editor, Period forecastPeriod, TimeSeriesSets timeSeriesSets, DataStore dataStore, RegionConfig regionConfig) {
        // Unlike the original arrays, these are read with only the forecast period, not the
        // modifier's enabled period, and with the final flag false.
        return timeSeriesSets != null && !timeSeriesSets.isEmpty() ?
                ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig, environment.getSession(), editor, timeSeriesSets, forecastPeriod, environment.isDisplayUnitsUsed(), false)
                :
                null;
    }

    private Map<String, List<TimeSeriesArrays>> readNonModifiableSupportTimeSeries(ModifiersEditor editor, DisplayTimeSeriesModifier displayTimeSeriesModifier, Period forecastPeriod, DataStore dataStore, RegionConfig regionConfig) {
        // Returns an empty map, never null, when no support sets are configured.
        Map<String,List<TimeSeriesArrays>> nonModifiableSupportTimeSeries = new HashMap<String, List<TimeSeriesArrays>>();

        if(nonModifiableSupportTimeSeriesSets != null && !nonModifiableSupportTimeSeriesSets.isEmpty()) {
            for(Map.Entry<String, List<TimeSeriesSet>> entrySet : nonModifiableSupportTimeSeriesSets.entrySet()) {
                List<TimeSeriesSet> timeSeriesSets = entrySet.getValue();
                List<TimeSeriesArrays> currentNonModifiableSupportTimeSeries = new ArrayList<TimeSeriesArrays>();
                for(int i = 0; i < timeSeriesSets.size(); i++){
                    TimeSeriesSet set = timeSeriesSets.get(i);
                    // Each set is cut down to the modifier's locations and read on its own, so the
                    // list keeps the configured order; for example, a key with two sets yields a
                    // list of two arrays.
                    set = set.createSubSet(displayTimeSeriesModifier.getLocations());
                    currentNonModifiableSupportTimeSeries.add(ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig, environment.getSession(), editor, new TimeSeriesSets(set), displayTimeSeriesModifier.getEnabledPeriod(), forecastPeriod, environment.isDisplayUnitsUsed(), true));
                }
                nonModifiableSupportTimeSeries.put(entrySet.getKey(), currentNonModifiableSupportTimeSeries);
            }
            return nonModifiableSupportTimeSeries;
        } else {
            return nonModifiableSupportTimeSeries;
        }
    }

    /**
     * Returns the forecast time only when every array reports the same defined value: [t, t] gives
     * t, while [t, u], any array with Long.MIN_VALUE, or an empty input gives Long.MIN_VALUE.
     */
    private static long getExternalForecastTime(final TimeSeriesArrays originalTimeSeriesArrays) {
        long externalForecastTime = Long.MIN_VALUE;
        for(int i = 0; i < originalTimeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) originalTimeSeriesArrays.get(i).getHeader();
            if(header.getForecastTime() == Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            }
            if(externalForecastTime == Long.MIN_VALUE) {
               externalForecastTime = header.getForecastTime();
            } else if(externalForecastTime != header.getForecastTime()) {
               return Long.MIN_VALUE;
            }
        }
        return externalForecastTime;
    }

    public void runTimeSeriesEditor(final TimeSeriesEditor editor,
                                    final Modifier modifier,
                                    final TimeSeriesArrays timeSeriesArrays,
                                    final TimeSeriesArrays referenceArrays,
                                    final TimeSeriesArrays defaultArrays, final TimeSeriesArrays referenceTimeSeries, final Map<String, List<TimeSeriesArrays>> nonModifiableSupportTimeSeries) {

        final DisplayTimeSeriesModifier displayTimeSeriesModifier = (DisplayTimeSeriesModifier) modifier;
        // Sets outside the topology node are loaded before the modifier is handed to the editor.
        displayTimeSeriesModifier.loadTimeSeriesSetsOutsideTopologyNode(environment.getDataStore(), environment.getRegionConfig());

        editor.setModifier(displayTimeSeriesModifier);

        // Given the call in prepareTimeSeriesEditor, the first argument holds the originals (flag
        // false) and the second the modified arrays (flag true).
        editor.setOriginalTimeSeriesArrays(referenceArrays, timeSeriesArrays);

        // Default and reference setters are called only when those arrays were read.
        if (defaultArrays != null) {
            editor.setDefaultValueTimeSeriesArrays(defaultArrays);
        }
        if (referenceTimeSeries != null) {
            editor.setReferenceTimeSeriesArrays(referenceTimeSeries);
        }

        // Support series reach only editors that implement NonModifiableSupportTimeSeriesConsumer;
        // other editors never receive them.
        if(editor instanceof  NonModifiableSupportTimeSeriesConsumer) {
            ((NonModifiableSupportTimeSeriesConsumer) editor).setNonModifiableSupportTimeSeriesArrays(nonModifiableSupportTimeSeries);
        }
    }

}
