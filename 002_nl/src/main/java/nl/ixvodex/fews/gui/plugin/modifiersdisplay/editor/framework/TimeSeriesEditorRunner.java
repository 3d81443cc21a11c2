/*
 * Builds and fills the panel for a time series modifier editor. addComponentsToPanel puts the
 * editor in the top panel, either alone or in a horizontal split beside a location selection list.
 * run reads the original, editable, default value and reference arrays through ModifiersUtil,
 * passes the resulting sets and any external forecast time to the controller, hands all arrays to
 * the TimeSeriesEditor, and then starts the editor. The field timeSeriesSetsForSelectedParameter
 * is shared by these steps and is replaced during run.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework;

import java.awt.BorderLayout;
import java.awt.Component;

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
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesModifierType;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.util.swing.LocationSelectionPanel;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

public class TimeSeriesEditorRunner implements ModifiersEditorPanelRunner
{
    private final ModifierDisplayConfig modifierDisplayConfig;
    private final ModifiersEditorController modifiersEditorController;
    private final FewsEnvironment environment;
    /**
     * Stays null unless addModifierEditorToPanel chose the split layout.
     */
    private LocationSelectionPanel locationSelectionPanel = null;
    /**
     * Assigned together with locationSelectionPanel, and only in the split layout.
     */
    private JSplitPane splitPane = null;

    private final Period forecastPeriod;
    private final TimeSeriesSets referenceTimeSeriesSets;
    private final TimeSeriesSets defaultValueTimeSeriesSets;

    private TimeSeriesSets timeSeriesSetsForSelectedParameter; // used to read the original TS
    private final ModifiersMainPanel mainPanel;

    public TimeSeriesEditorRunner(ModifierDisplayConfig modifierDisplayConfig,
        ModifiersEditorController modifiersEditorController,
        FewsEnvironment environment, Period forecastPeriod, TimeSeriesSets referenceTimeSeriesSets,
        TimeSeriesSets defaultValueTimeSeriesSets, TimeSeriesSets originalTimeSeriesSets, ModifiersMainPanel mainPanel)
    {
        this.modifierDisplayConfig = modifierDisplayConfig;
        this.modifiersEditorController = modifiersEditorController;
        this.environment = environment;
        this.forecastPeriod = forecastPeriod;
        this.referenceTimeSeriesSets = referenceTimeSeriesSets;
        this.defaultValueTimeSeriesSets = defaultValueTimeSeriesSets;
        this.timeSeriesSetsForSelectedParameter = originalTimeSeriesSets;
        this.mainPanel = mainPanel;
    }

    /**
     * Returns the sets passed to the constructor until run has been called, and after that the
     * sets that prepareTimeSeriesEditor worked out from the modifier.
     */
    public TimeSeriesSets getTimeSeriesSetsForSelectedParameter()
    {
        return timeSeriesSetsForSelectedParameter;
    }

    /**
     * Hands the new editor to ModifierEditorRunnerUtil along with the split pane, using the
     * location panel's current width plus one as the width argument.
     */
    public void updateAfterSelectionChange(ModifiersEditor modifiersEditor)
    {
        ModifierEditorRunnerUtil.addNewModifierEditorToPanel(splitPane, modifiersEditor,
            locationSelectionPanel.getWidth() + 1);
    }

    public void addComponentsToPanel(ModifiersEditor modifiersEditor, JPanel topPanel, Modifier modifier)
    {
        // Uses the current value of timeSeriesSetsForSelectedParameter, so the locations offered
        // depend on whether run has already replaced it.
        addModifierEditorToPanel(mainPanel, modifier, modifiersEditor, topPanel, timeSeriesSetsForSelectedParameter);
    }

    private void addModifierEditorToPanel(ModifiersMainPanel mainPanel, Modifier modifier,
        ModifiersEditor modifierEditor, JPanel topPanel, TimeSeriesSets timeSeriesSets)
    {
        // Determine if a location selection panel should be used
        ModifierType modifierEditorType = modifierEditor.getEditorType();
        // The modifier must be a DisplayTimeSeriesModifier, or this cast throws
        // ClassCastException.
        DisplayTimeSeriesModifier displayTimeSeriesModifier = (DisplayTimeSeriesModifier)modifier;

        // First get locations
        Locations locations = ModifiersUtil.getLocations(environment.getSystemTime(), displayTimeSeriesModifier, timeSeriesSets);
        // The location list is shown only when there are at least two locations and both the
        // display config and the editor type allow it. With a single location, or when either flag
        // is off, the editor is placed on its own.
        if(!(locations.size() <= 1 || !modifierDisplayConfig.showLocationSelectionPanel() || !modifierEditorType.showSelectionPanel()))
        {
            // The selection mode depends on the editor type and on how many locations are offered.
            int locationSelectionPanelMode = ModifiersUtil.getEditorTypeLocationSelectionMode(modifierEditorType, locations.size());

            boolean useLocationLongNames = modifierEditor.getEditorType() instanceof TimeSeriesModifierType &&
                ((TimeSeriesModifierType)modifierEditor.getEditorType()).isUseLocationsLongName();
            locationSelectionPanel = new LocationSelectionPanel(mainPanel, locations, locationSelectionPanelMode,
                false, useLocationLongNames);

            // Marks as selected the locations that the modifier's own sets cover at system time,
            // which can be fewer than all those offered.
            Locations selectedLocations = displayTimeSeriesModifier.getTimeSeriesSets().getLocations(environment.getSystemTime());
            locationSelectionPanel.updateSelected(selectedLocations);
            splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,locationSelectionPanel, (Component) modifierEditor);
            // Puts the divider at the location panel's preferred width, so the list opens at its
            // natural size.
            splitPane.setDividerLocation(locationSelectionPanel.getPreferredWidth());

            topPanel.add(splitPane, BorderLayout.CENTER);

        }
        else
        {
            topPanel.add((Component) modifierEditor, BorderLayout.CENTER);
        }
    }

    /**
     * prepareTimeSeriesEditor runs first, so the editor already holds its modifier and all its
     * arrays when its own run starts.
     */
    public void run(ModifiersEditor modifierEditor, Modifier modifier)
    {
        prepareTimeSeriesEditor(defaultValueTimeSeriesSets, timeSeriesSetsForSelectedParameter, modifierEditor, modifier, forecastPeriod,
            referenceTimeSeriesSets, environment.getDataStore());
        modifierEditor.run();
    }

    private void prepareTimeSeriesEditor(TimeSeriesSets defaultValueTimeSeriesSets, TimeSeriesSets timeSeriesSets,
        ModifiersEditor modifiersEditor, Modifier modifier, Period forecast,
        TimeSeriesSets referenceTimeSeriesSets, DataStore dataStore)
    {
        // Replaces the shared field. From this point the getter, addComponentsToPanel and the
        // controller all see the sets derived from this modifier.
        timeSeriesSetsForSelectedParameter = ModifiersUtil.determineTimeSeriesSetsToReadOriginalArrays(
            (DisplayTimeSeriesModifier)modifier, timeSeriesSets, environment.getSystemTime());

        // Load original arrays for 1 timeseries
        RegionConfig regionConfig = environment.getRegionConfig();

        // Both the original and the editable arrays are read over the modifier's enabled period.
        // The default value and reference arrays below use the modifier period instead.
        Period originalTimeSeriesPeriod = modifier.getEnabledPeriod();
        // The last argument is false here and true for the editable read. That flag is the only
        // thing that differs between the two reads.
        TimeSeriesArrays originalTimeSeriesArrays = ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore,
            regionConfig, environment.getSession(), modifiersEditor, timeSeriesSetsForSelectedParameter,
            originalTimeSeriesPeriod, forecast, environment.isDisplayUnitsUsed(), false);

        // Load editable arrays for 1 timeseries
        TimeSeriesArrays editableTimeSeriesArrays = ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore,
            regionConfig, environment.getSession(), modifiersEditor, timeSeriesSetsForSelectedParameter,
            originalTimeSeriesPeriod, forecast, environment.isDisplayUnitsUsed(), true);

        // Gives Long.MIN_VALUE unless every original array has the same forecast time.
        long externalForecastTime = getExternalForecastTime(originalTimeSeriesArrays);

        // Only the type of the first set is checked. The controller gets an external forecast time
        // only for external forecasting series.
        if (timeSeriesSetsForSelectedParameter.get(0).getTimeSeriesType() == TimeSeriesType.EXTERNAL_FORECASTING)
        {
            // Fall back to the valid time of the modifier type when the arrays have no single forecast time
            long filledInExternalForecastTime = externalForecastTime != Long.MIN_VALUE ? externalForecastTime
                : regionConfig.getModifierTypes().getValidTime(modifier.getModifierEditorType().getId(), environment.getSystemTime());

            modifiersEditorController.setExternalForecastTime(filledInExternalForecastTime);
        }
        // Called for every series type, not only for external forecasting.
        modifiersEditorController.setSetsToReadOriginalArrays(timeSeriesSetsForSelectedParameter);

        // Stays null when no default value sets are configured, and runTimeSeriesEditor then skips
        // the matching setter.
        TimeSeriesArrays defaultValueTimeSeriesArrays = null;
        // A null set and an empty set are treated alike: neither is read.
        if (defaultValueTimeSeriesSets != null && !defaultValueTimeSeriesSets.isEmpty())
        {
            defaultValueTimeSeriesArrays = ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore,
                regionConfig, environment.getSession(), modifiersEditor, defaultValueTimeSeriesSets,
                modifier.getModifierPeriod(), forecast, environment.isDisplayUnitsUsed(), false);
        }

        TimeSeriesArrays referenceTimeSeriesArrays = null;
        // Works the same way as the default value sets. Null or empty means the reference arrays
        // stay null and are not passed on.
        if (referenceTimeSeriesSets != null && !referenceTimeSeriesSets.isEmpty())
        {
            referenceTimeSeriesArrays = ModifiersUtil.readTimeSeriesArrays(environment.getSystemTime(), dataStore,
                regionConfig, environment.getSession(), modifiersEditor, referenceTimeSeriesSets,
                modifier.getModifierPeriod(), forecast, environment.isDisplayUnitsUsed(), false);
        }

        // The editor must be a TimeSeriesEditor, or this cast throws ClassCastException.
        runTimeSeriesEditor((TimeSeriesEditor)modifiersEditor, modifier, editableTimeSeriesArrays,
            originalTimeSeriesArrays, defaultValueTimeSeriesArrays, referenceTimeSeriesArrays);
    }

    /**
     * Determines the external forecast time covered by the arrays.
     * @param originalTimeSeriesArrays to scan
     * @return found time or Long.MIN_VALUE if an array has no forecast time or multiple different external times were found
     */
    private static long getExternalForecastTime(TimeSeriesArrays originalTimeSeriesArrays)
    {
        // Long.MIN_VALUE is the marker for "no time". With no arrays the loop does not run and the
        // marker is returned.
        long externalForecastTime = Long.MIN_VALUE;
        for (int i = 0; i < originalTimeSeriesArrays.size(); i++)
        {
            TimeSeriesArray timeSeriesArray = originalTimeSeriesArrays.get(i);
            FewsTimeSeriesHeader fewsTimeSeriesHeader = (FewsTimeSeriesHeader) timeSeriesArray.getHeader();
            // One array without a forecast time makes the whole result Long.MIN_VALUE, whatever
            // the other arrays hold.
            if (fewsTimeSeriesHeader.getForecastTime() == Long.MIN_VALUE)
            {
                return Long.MIN_VALUE;
            }
            else if (externalForecastTime == Long.MIN_VALUE)
            {
                externalForecastTime = fewsTimeSeriesHeader.getForecastTime();
            }
            else if (externalForecastTime != fewsTimeSeriesHeader.getForecastTime()) // More than one forecast time
            {
                // For example, with times 1000, 1000 and 2000 the first two agree, and the third
                // causes a return of Long.MIN_VALUE. With 1000 and 1000 the result is 1000.
                return Long.MIN_VALUE;
            }
        }
        return externalForecastTime;
    }

    public void runTimeSeriesEditor(TimeSeriesEditor editor, Modifier modifier,
        TimeSeriesArrays editable, TimeSeriesArrays original, TimeSeriesArrays defaultValueTimeSeriesArrays,
        TimeSeriesArrays referenceTimeSeriesArrays)
    {
        DisplayTimeSeriesModifier timeSeriesModifier = (DisplayTimeSeriesModifier)modifier;
        // Loads the sets outside the topology node into the modifier before the editor is given
        // the modifier.
        timeSeriesModifier.loadTimeSeriesSetsOutsideTopologyNode(environment.getDataStore(), environment.getRegionConfig());
        editor.setModifier(timeSeriesModifier);
        // The original and the editable arrays are set in a single call.
        editor.setOriginalTimeSeriesArrays(original, editable);
        if (defaultValueTimeSeriesArrays != null)
        {
            editor.setDefaultValueTimeSeriesArrays(defaultValueTimeSeriesArrays);
        }
        if (referenceTimeSeriesArrays != null)
        {
            editor.setReferenceTimeSeriesArrays(referenceTimeSeriesArrays);
        }
    }

}
