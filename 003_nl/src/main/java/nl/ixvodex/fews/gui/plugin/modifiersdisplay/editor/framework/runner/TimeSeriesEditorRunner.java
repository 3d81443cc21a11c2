/*
 * Lays out a time-series modifier editor, optionally beside a location selection panel, and
 * prepares it each time it runs. run works out which sets the original arrays come from and stores
 * them in a shared field, which both the getter and later layouts read. It then reads the
 * modifiable and non-modifiable originals, default values, reference series and support series. It
 * may also give the controller an external forecast time. The editor receives all of this before
 * it starts. updateAfterSelectionChange relies on the split pane built during layout.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.runner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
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
import nl.ixvodex.fews.system.data.config.region.CompoundModifierType;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierEditorType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.UserSettings;
import nl.ixvodex.fews.util.swing.LocationSelectionPanel;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesEditorRunner implements ModifiersEditorPanelRunner {

    private final ModifierDisplayConfig modifierDisplayConfig;
    private final ModifiersEditorController modifiersEditorController;
    private final FewsEnvironment environment;
    private LocationSelectionPanel locationSelectionPanel = null;
    private JSplitPane splitPane = null;
    private final Period forecastPeriod;
    private final TimeSeriesSets referenceTimeSeriesSets;
    private final TimeSeriesSets defaultValueTimeSeriesSets;
    /**
     * Not final: each run replaces it with the sets derived from the current modifier, so the
     * getter and later addComponentsToPanel calls see the last run's sets.
     */
    private TimeSeriesSets timeSeriesSetsForSelectedParameter;
    private final ModifiersMainPanel mainPanel;
    /**
     * Each key maps to a list of sets; the list is read set by set into a result list kept under
     * the same key.
     */
    private final Map<String, List<TimeSeriesSet>> nonModifiableSupportTimeSeriesSets;

    public TimeSeriesEditorRunner(ModifierDisplayConfig modifierDisplayConfig, ModifiersEditorController modifiersEditorController,
                                  FewsEnvironment environment, Period forecastPeriod, TimeSeriesSets referenceTimeSeriesSets,
                                  TimeSeriesSets defaultValueTimeSeriesSets, TimeSeriesSets timeSeriesSetsForSelectedParameter,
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

    public void updateAfterSelectionChange(ModifiersEditor editor) {
        // Valid only after addComponentsToPanel built the location panel; otherwise
        // locationSelectionPanel is null and getWidth throws NullPointerException.
        ModifierEditorRunnerUtil.addNewModifierEditorToPanel(splitPane, editor, locationSelectionPanel.getWidth() + 1);
    }

    public void addComponentsToPanel(ModifiersEditor editor, JPanel panel, Modifier modifier) {
        addModifierEditorToPanel(mainPanel, modifier, editor, panel, timeSeriesSetsForSelectedParameter);
    }

    private void addModifierEditorToPanel(ModifiersMainPanel modifiersPanel, Modifier modifier, ModifiersEditor editor, JPanel panel,
                                          TimeSeriesSets timeSeriesSetsForSelectedParameter) {
        ModifierType editorType = editor.getEditorType();
        DisplayTimeSeriesModifier timeSeriesModifier = (DisplayTimeSeriesModifier) modifier;
        Locations locations = ModifiersUtil.getLocations(environment.getSystemTime(), timeSeriesModifier, timeSeriesSetsForSelectedParameter);
        // The split layout needs more than one location, and both the display config and the
        // editor type must allow a selection panel. For example, four locations with both flags
        // true give the split pane; a single location always gives the editor alone.
        if (locations.size() > 1 && modifierDisplayConfig.showLocationSelectionPanel() && editorType.showSelectionPanel()) {
            // The selection mode is derived from the editor type and the number of locations.
            final int editorTypeLocationSelectionMode = ModifiersUtil.getEditorTypeLocationSelectionMode(editorType, locations.size());
            final boolean useLocationLongName = isUseLocationLongName(editor);
            locationSelectionPanel = new LocationSelectionPanel(modifiersPanel, locations,
                    editorTypeLocationSelectionMode, false, useLocationLongName);
            locationSelectionPanel.setModifierType(editorType);
            UserSettings.getString("ModifierLocationSelection", "lastLocationSelected", null);
            // Preselects the modifier's own locations at system time. When exactly one ends up
            // selected, it is recorded on the main panel as the last selected location.
            locationSelectionPanel.updateSelected(
                    timeSeriesModifier.getTimeSeriesSets().getLocations(environment.getSystemTime()));
            if (locationSelectionPanel.getSelection().size() == 1) {
                modifiersPanel.setLastSelectedLocation(locationSelectionPanel.getSelection().getFirst());
            }
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, locationSelectionPanel, (Component) editor);
            // The divider starts at the location panel's preferred width, so the list is shown at
            // full width.
            splitPane.setDividerLocation(locationSelectionPanel.getPreferredWidth());
            panel.add(splitPane, BorderLayout.CENTER);
        } else {
            panel.add((Component) editor, BorderLayout.CENTER);
        }
    }

    /**
     * Only TimeSeriesModifierEditorType and CompoundModifierType carry a long-name setting; every
     * other editor type uses short names.
     */
    private static boolean isUseLocationLongName(ModifiersEditor editor) {
        final ModifierType editorType = editor.getEditorType();
        if (editorType instanceof TimeSeriesModifierEditorType) {
            return ((TimeSeriesModifierEditorType) editorType).isUseLocationsLongName();
        } else if (editorType instanceof CompoundModifierType) {
            return ((CompoundModifierType) editorType).isUseLocationLongName();
        }
        return false;
    }

    public void run(ModifiersEditor editor, Modifier modifier) {
        prepareTimeSeriesEditor(defaultValueTimeSeriesSets, timeSeriesSetsForSelectedParameter, editor, modifier, forecastPeriod, referenceTimeSeriesSets, environment.getDataStore());
        editor.run();
    }

    private void prepareTimeSeriesEditor(TimeSeriesSets defaultValueTimeSeriesSets, TimeSeriesSets originalTimeSeriesSets,
                                         ModifiersEditor editor, Modifier displayModifier, Period forecastPeriod,
                                         TimeSeriesSets referenceTimeSeriesSets, DataStore dataStore) {
        DisplayTimeSeriesModifier displayTimeSeriesModifier = (DisplayTimeSeriesModifier) displayModifier;
        // The field is reassigned here, so anything that reads it after run sees the sets chosen
        // for this modifier.
        timeSeriesSetsForSelectedParameter = ModifiersUtil
                .determineTimeSeriesSetsToReadOriginalArrays(displayTimeSeriesModifier, originalTimeSeriesSets, environment.getSystemTime());
        RegionConfig regionConfig = environment.getRegionConfig();
        // This read and the next use the same sets, enabled period and forecast period; they
        // differ only in the final boolean argument.
        TimeSeriesArrays originalTimeSeriesArrays =
                ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig,
                        environment.getSession(), editor, timeSeriesSetsForSelectedParameter,
                        displayModifier.getEnabledPeriod(), forecastPeriod, environment.isDisplayUnitsUsed(), false);
        TimeSeriesArrays originalTimeSeriesArraysNonModifiable =
                ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig,
                        environment.getSession(), editor, timeSeriesSetsForSelectedParameter,
                        displayModifier.getEnabledPeriod(), forecastPeriod, environment.isDisplayUnitsUsed(), true);
        // Long.MIN_VALUE marks "no common forecast time", either because nothing was read or
        // because the arrays disagree.
        long externalForecastTimeToUse = originalTimeSeriesArrays != null ?
                getExternalForecastTime(originalTimeSeriesArrays) : Long.MIN_VALUE;
        // get(0) requires the sets to be non-empty. Only an external-forecasting first set with a
        // non-spatial editor type sets the controller's forecast time. The arrays' common time is
        // used when there is one, otherwise the region config's valid time for the editor type id.
        if (timeSeriesSetsForSelectedParameter.get(0).getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING &&
                !displayModifier.getModifierEditorType().isSpatialModifier()) {
            long externalForecastTime = externalForecastTimeToUse != Long.MIN_VALUE ?
                    externalForecastTimeToUse :
                    regionConfig.getModifierTypes().getValidTime(displayModifier.getModifierEditorType().getId(), environment.getSystemTime());
            modifiersEditorController.setExternalForecastTime(externalForecastTime);
        }
        Map<String, List<TimeSeriesArrays>> nonModifiableSupportArrays =
                readNonModifiableSupportTimeSeries(editor, displayTimeSeriesModifier, forecastPeriod, dataStore, regionConfig);
        modifiersEditorController.setSetsToReadOriginalArrays(timeSeriesSetsForSelectedParameter);
        // Left null when no default-value sets are configured, and the editor is then not given
        // default arrays.
        TimeSeriesArrays defaultValueTimeSeriesArrays =
                defaultValueTimeSeriesSets == null || defaultValueTimeSeriesSets.isEmpty() ? null :
                        ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig,
                                environment.getSession(), editor, defaultValueTimeSeriesSets, forecastPeriod,
                                environment.isDisplayUnitsUsed(), false);
        // Locations come from the sets passed in over the forecast period, not from the reassigned
        // field, and each set starts at the forecast start time.
        TimeSeriesArrays referenceTimeSeriesArrays =
                getReferenceArrays(referenceTimeSeriesSets, originalTimeSeriesSets.getLocations(forecastPeriod),
                        forecastPeriod.getStartTime(), editor, regionConfig, dataStore);
        runTimeSeriesEditor((TimeSeriesEditor) editor, displayModifier, originalTimeSeriesArraysNonModifiable, originalTimeSeriesArrays,
                defaultValueTimeSeriesArrays, referenceTimeSeriesArrays, nonModifiableSupportArrays);
    }

    private TimeSeriesArrays getReferenceArrays(TimeSeriesSets timeSeriesSets, Locations locations, long startTime,
                                                ModifiersEditor editor, RegionConfig regionConfig, DataStore dataStore) {
        // Null, empty and the NONE constant all mean there are no reference series, and run skips
        // setting them.
        if (timeSeriesSets == null) return null;
        if (timeSeriesSets.isEmpty()) return null;
        if (timeSeriesSets == TimeSeriesSets.NONE) return null;
        new HashSet<>();
        // Builds one set per location starting at startTime, then reads them all in a single call.
        TimeSeriesSets timeSeriesSetPerLocation =
                referenceTimeSeriesSets.createTimeSeriesSetPerLocation(locations, startTime);
        return ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig,
                environment.getSession(), editor, timeSeriesSetPerLocation, forecastPeriod,
                environment.isDisplayUnitsUsed(), false);
    }

    private Map<String, List<TimeSeriesArrays>> readNonModifiableSupportTimeSeries(ModifiersEditor editor,
                                                                                   DisplayTimeSeriesModifier displayTimeSeriesModifier,
                                                                                   Period forecastPeriod, DataStore dataStore, RegionConfig regionConfig) {
        Map<String, List<TimeSeriesArrays>> nonModifiableSupportTimeSeriesArrays = new HashMap<String, List<TimeSeriesArrays>>();
        // With nothing configured, the result is an empty map rather than null, and it is still
        // passed to consuming editors.
        if (nonModifiableSupportTimeSeriesSets == null || nonModifiableSupportTimeSeriesSets.isEmpty())
            return nonModifiableSupportTimeSeriesArrays;
        List<TimeSeriesSet> timeSeriesSetList;
        TimeSeriesSet timeSeriesSet;
        List<TimeSeriesArrays> timeSeriesArrayses;
        // One cache is shared by every createSubSet call in this invocation, across all keys.
        HashMap subSetCache = new HashMap<>();
        for (Map.Entry<String,List<TimeSeriesSet>> entry : nonModifiableSupportTimeSeriesSets.entrySet()) {
            timeSeriesSetList = entry.getValue();
            timeSeriesArrayses = new ArrayList<TimeSeriesArrays>();
            for (int i = 0; i < timeSeriesSetList.size(); i++) {
                // Each set is narrowed to the modifier's locations and read on its own, so index i
                // of the result list matches set i of the configured list.
                timeSeriesSet = timeSeriesSetList.get(i).createSubSet(displayTimeSeriesModifier.getLocations(), subSetCache);
                timeSeriesArrayses.add(ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore, regionConfig,
                        environment.getSession(), editor, new TimeSeriesSets(timeSeriesSet),
                        displayTimeSeriesModifier.getEnabledPeriod(), forecastPeriod,
                        environment.isDisplayUnitsUsed(), true));
            }
            nonModifiableSupportTimeSeriesArrays.put(entry.getKey(),timeSeriesArrayses);
        }
        return nonModifiableSupportTimeSeriesArrays;
    }

    // Common forecast time of all arrays, or Long.MIN_VALUE when one is missing or they differ
    private static long getExternalForecastTime(TimeSeriesArrays timeSeriesArrays) {
        // For example, headers with times 500, 500, 500 give 500; 500 then 600 gives
        // Long.MIN_VALUE; a missing time anywhere gives Long.MIN_VALUE. An empty collection also
        // returns Long.MIN_VALUE.
        long forecastTime = Long.MIN_VALUE;
        for (int i = 0; i < timeSeriesArrays.size(); i++) {
            FewsTimeSeriesHeader header = (FewsTimeSeriesHeader) timeSeriesArrays.get(i).getHeader();
            if (header.getForecastTime() == Long.MIN_VALUE) {
                return Long.MIN_VALUE;
            } else if (forecastTime == Long.MIN_VALUE) {
                forecastTime = header.getForecastTime();
            } else if (forecastTime != header.getForecastTime()) {
                return Long.MIN_VALUE;
            }
        }
        return forecastTime;
    }

    /**
     * Hands prepared data to the editor. Sets outside the topology node are loaded before
     * setModifier, and the non-modifiable originals come before the modifiable ones. Default and
     * reference arrays are skipped when null, and support series go only to editors that consume
     * them.
     */
    public void runTimeSeriesEditor(TimeSeriesEditor editor, Modifier modifier, TimeSeriesArrays originalTimeSeriesArraysNonModifiable, TimeSeriesArrays timeSeriesArrays,
                                    TimeSeriesArrays defaultValueTimeSeriesArrays, TimeSeriesArrays referenceTimeSeriesArrays,
                                    Map<String, List<TimeSeriesArrays>> nonModifiableSupportTimeSeriesArrays) {
        DisplayTimeSeriesModifier timeSeriesModifier = (DisplayTimeSeriesModifier) modifier;
        timeSeriesModifier.loadTimeSeriesSetsOutsideTopologyNode(environment.getDataStore(), environment.getRegionConfig());
        editor.setModifier(timeSeriesModifier);
        editor.setOriginalTimeSeriesArrays(originalTimeSeriesArraysNonModifiable, timeSeriesArrays);
        if (defaultValueTimeSeriesArrays != null) {
            editor.setDefaultValueTimeSeriesArrays(defaultValueTimeSeriesArrays);
        }
        if (referenceTimeSeriesArrays != null) {
            editor.setReferenceTimeSeriesArrays(referenceTimeSeriesArrays);
        }
        if (editor instanceof NonModifiableSupportTimeSeriesConsumer) {
            ((NonModifiableSupportTimeSeriesConsumer) editor).setNonModifiableSupportTimeSeriesArrays(nonModifiableSupportTimeSeriesArrays);
        }
    }

}
