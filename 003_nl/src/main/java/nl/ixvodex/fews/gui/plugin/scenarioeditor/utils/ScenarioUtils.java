/*
 * Static helpers for the scenario editor. They create and copy what-if scenario data sets and
 * register them with the editor dialog, write dirty scenarios to the what-if scenario descriptor
 * store, and make small conversions for display. The create and copy methods return null with no
 * side effects for a null or empty name, and copyScenario also refuses a name that matches an
 * existing data set id. saveScenario turns a data set into a castor definition, then either
 * updates the matching descriptor or adds a new one, and only then marks the scenario saved. The
 * time series set helpers rebuild a castor time series set with new locations and a new parameter
 * and parse it against the region configuration.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.utils;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.UIManager;

import nl.ixvodex.fews.castor.RefToMapDisplayComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.TimeSeriesSetComplexTypeChoice2;
import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorDialog;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.ScenarioEditorMap;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.ExtendedLocationInfo;
import nl.ixvodex.fews.gui.plugin.scenarioeditor.customnodes.LocationInfo;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.runs.WhatIfScenario;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptors;
import nl.ixvodex.fews.util.whatIfScenario.WhatIfScenarioDataSet;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.geodatum.GeoDatum;
import nl.ixvodex.util.geodatum.GeoPoint;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ScenarioUtils {
    
    private static final Logger log = LogManager.getLogger();
    /**
     * Built once when the class loads, from a localized message with an underscore on each side,
     * so a later change of locale does not change it.
     */
    public static final String VARIABLE_LOCATION_SEPARATOR = "_" + ScenarioEditorDialog.MESSAGES.getString("WhatIfScenarioDialog.0") + "_";

    private ScenarioUtils() {
    }
    
    public static WhatIfScenarioDataSet createScenario(final ScenarioEditorDialog dialog,
        final String name, final String description, final String workflowId){
        // A null or empty name creates nothing and adds nothing to the dialog's data sets.
        if (name == null)      
            return null;

        if (name.isEmpty())
            return null;

        // The value from TextUtils.left with a limit of 64 goes both to the constructor and to the
        // NGMS fields, so the two names agree.
        final String scenarioName = TextUtils.left(name, 64);
        // The one new id is used both as the constructor id and as the first NGMS field.
        final String idString = dialog.getNewScenarioId();
        WhatIfScenarioDataSet scenario = new WhatIfScenarioDataSet(idString, scenarioName, description);
        // The NGMS fields start with four empty lists, an empty location list, the "new" state
        // string and Properties.NONE. Unlike copyScenario, this method does no duplicate-name
        // check.
        scenario.setNGMSWhatIfScenarioDataSet(
            idString,
            scenarioName,
            description,
            workflowId,
            new ArrayList<>(),
            new ArrayList<>(),
            new ArrayList<>(),
            new ArrayList<>(),
            LocationUtils.asList(Location.clasz.emptyArray()),
            null,
            "new",
            true,
            false,
            false,
            null,
            Properties.NONE
        );
        // The scenario is registered with the dialog before it is returned, so callers get an
        // object that is already in the dialog's collection.
        dialog.getWhatIfScenarioDataSets().addWhatIfScenarioDataSet(scenario);

        return scenario;
    }

    public static WhatIfScenarioDataSet copyScenario(final ScenarioEditorDialog dialog,
        final String name, final String description, final String workflowId, final WhatIfScenarioDataSet scenarioToCopy){
        if (name == null)      
            return null;

        if (name.isEmpty())
            return null;

        final String scenarioName = TextUtils.left(name, 64);
        
        // The shortened name is checked against existing data set ids. On a match a warning
        // appears over the dialog's view and null is returned, so nothing is added.
        if (dialog.getWhatIfScenarioDataSets().checkForDuplicateDataSetIds(scenarioName) )
        {
            JOptionPane.showMessageDialog(dialog.getView(), ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.error.duplicateScenario"),
                ScenarioEditorDialog.MESSAGES.getString("Global.WhatifScenarioDialog"), JOptionPane.WARNING_MESSAGE);
            return null;
        }
        WhatIfScenarioDataSet scenario = new WhatIfScenarioDataSet(scenarioName, description, workflowId, scenarioToCopy);
        // Only the complex transformation data set is deep-copied from the source here. The
        // profile, parameter and data set lists, the location selection, the area bytes, the PI
        // parameters and the properties are read back from the new scenario that the constructor
        // built from scenarioToCopy. The source's workflow id is passed next to the new one.
        scenario.setNGMSWhatIfScenarioDataSet(
            scenarioName,
            description,            
            workflowId,
            scenarioToCopy.getWorkflowId(),
            CollectionUtils.createDeepCopy(scenarioToCopy.getComplexTransformationDataSet()),
            scenario.getTypicalProfileList(),
            scenario.getModuleParameterList(),
            scenario.getModuleDataSetList(),
            scenario.getLocationSelection(),
            scenario.getAreaSelectionBytes(),
            "new",
            true,
            false,
            false,
            scenario.getPiParameterList(),
            scenario.getProperties()
        );
        dialog.getWhatIfScenarioDataSets().addWhatIfScenarioDataSet(scenario);

        return scenario;
    }
    
    /**
     * A clean scenario returns true at once. The method returns false when no castor object
     * can be built or the data store fails, and in that case the dirty flag stays set.
     */
    public static boolean saveScenario(final ScenarioEditorDialog dialog, final WhatIfScenarioDataSet scenario, final WhatIfScenarioDescriptors whatIfScenarioDescriptors){
        if (!scenario.isDirty())
            return true;
        WhatIfScenarioDefinitionComplexType castorObject = scenario.getWhatIfScenarioCastorObjectNGMS();
        if (castorObject == null) {
            log.warn("Unable to update scenario, could not create castor object");
            return false;
        }
        final WhatIfScenario ngmsScenario = WhatIfScenario.createFromCastor(castorObject);
        // The lookup ignores case, so a descriptor whose user-defined id differs only in case is
        // updated rather than a second one being added.
        WhatIfScenarioDescriptor scenarioDescriptor = whatIfScenarioDescriptors.getByUserDefinedIdIgnoreCase(scenario.getUserDefinedId());
        if (scenarioDescriptor != null) {
            try {
                whatIfScenarioDescriptors.update(scenarioDescriptor, ngmsScenario);
                log.info("Scenario (id: " + scenario.getUserDefinedId() + ", name: " + scenario.getName() + ") successfully updated.");               
            } catch (DataStoreException ex) {
                log.error("Exception while attempting to save scenario: %s", ex);
                return false;
            }
        } else {
            try {
                // New descriptors are added under the session of the dialog's environment.
                whatIfScenarioDescriptors.add(dialog.getEnvironment().getSession(), ngmsScenario, false);
                log.info("Scenario (id: " + scenario.getUserDefinedId() + ", name: " + scenario.getName() + ") successfully created.");
            } catch (DataStoreException ex) {
                log.error("Exception while attempting to save scenario: %s", ex);
                return false;
            }                
        }
        // Reached only after a successful update or add, so a failed store leaves the scenario
        // dirty and the dialog is not told of any change.
        scenario.setSaved();        
        
        // The dialog is told only after setSaved, so anything it refreshes sees the cleared dirty
        // flag.
        dialog.handleWhatIfScenarioDataSetsStatusChange();
        return true;
    }

    
    
    
    public static String convertToHtmlWithFont(String text, Font font) {
        // Text that already begins with "<html>" is returned unchanged. The check is
        // case-sensitive and needs the tag at the very start.
        if(text.startsWith("<html>")) return text;
        // A null font falls back to the look and feel's TextArea.font.
        if(font == null)
            font = (Font)(UIManager.getDefaults().get("TextArea.font"));
        // For a 12-point font named Dialog, this wraps the text in a body styled font-size:12;
        // font-family: Dialog,Arial, Verdana, Helvetica, sans-serif;.
        return "<html><body style=\"font-size:"+(font.getSize()+"")+"; font-family: "+(font.getFontName())+",Arial, Verdana, Helvetica, sans-serif;\">" +
                text +
                "</body></html>";
    }

    public static Locations toLocations(final List<? extends LocationInfo> locationInfos)
    {
        final List<Location> locations = new ArrayList<>();
        // Entries without a location are skipped, and the rest keep their order. An empty input
        // gives an empty Locations.
        for (final LocationInfo locationInfo : locationInfos)
        {
            final Location l = locationInfo.getLocation();
            if (l != null)
                locations.add(l);
        }
        return LocationUtils.asList(locations);
    }

    public static Locations toMappedLocations(final List<ExtendedLocationInfo> locationInfos, final GeoDatum geoDatum)
    {
        final List<Location> locations = new ArrayList<>();
        // Unlike toLocations there is no null filter, so every entry yields one temporary
        // location.
        for (final ExtendedLocationInfo locationInfo : locationInfos)
        {
            locations.add(toMappedLocation(locationInfo, geoDatum));
        }
        return LocationUtils.asList(locations);
    }

    public static Location toMappedLocation(final ExtendedLocationInfo locationInfo, final GeoDatum geoDatum) 
    {
        // The point is built in the given datum from the added location's X and Y, with Z fixed at
        // 1.0.
        final GeoPoint geoPoint = geoDatum.createXYZ(locationInfo.getAddedLocation().getX(),locationInfo.getAddedLocation().getY(), 1.0);
        final Location location = locationInfo.getLocation();
        final String locationName = location.getName();
        // The temporary location keeps the original id, uses the original name for all three name
        // arguments, passes null as the sixth argument and uses the default icon.
        return Location.createTempLocation(location.getId(), locationName, locationName, locationName, geoPoint, null, Location.getDefaultIcon());
    }
    
    
    /**
     * @return true if a map has been configured and can be displayed
     */
    public static boolean showMap(final JTabbedPane tabbedPane, final JScrollPane scrollPane, final ScenarioEditorMap map, final RefToMapDisplayComplexType refToMap)
    {
        // remove the previous tab if any
        final int tabIndex = tabbedPane.indexOfComponent(scrollPane);
        // The tab is removed before the null check, so a null map reference still leaves no map
        // tab.
        if (tabIndex >= 0)
            tabbedPane.removeTabAt(tabIndex);

        // if no map reference configured, do nothing
        if (refToMap == null)
            return false;

        final String geoMapId = refToMap.getGeoMapId();
        String title = refToMap.getMapCaption();
        if (title == null)
            title = ScenarioEditorDialog.MESSAGES.getString("ScenarioEditorDialog.Map");
        try
        {
            // If changePlot throws, the tab is not added back, the error is logged and false is
            // returned.
            map.changePlot(geoMapId);
            tabbedPane.addTab(title, scrollPane);
            return true;
        }
        catch (Exception e)
        {
            log.warn("Unable to display map: " + e);
            return false;
        }
    }
    
    public static TimeSeriesSet copyTimeSeriesSetFromComplexType(final TimeSeriesSetComplexType timeSeriesSetComplexType, final List<? extends LocationInfo> locationInfos, RegionConfig config) throws Exception{
        // Uses the complex type's own parameter id.
        return copyTimeSeriesSetFromComplexType(timeSeriesSetComplexType, locationInfos, timeSeriesSetComplexType.getParameterId(), config);
    }
    
    public static TimeSeriesSet copyTimeSeriesSetFromComplexType(final TimeSeriesSetComplexType timeSeriesSetComplexType, final List<? extends LocationInfo> locationInfos, String parameterId, RegionConfig config) throws Exception{
        // A single entry with a location set is referenced by the set's id. Zero or several
        // entries, or one entry without a set, are listed by location id. For example, two entries
        // give a copy with two location ids in list order.
        if (locationInfos.size() == 1)
        {
            final LocationSet locationSet = locationInfos.get(0).getLocationSet();
            if (locationSet != null)
                return copyTimeSeriesSetFromComplexType(timeSeriesSetComplexType, locationSet, parameterId, config);
        }
        return copyTimeSeriesSetFromComplexType(timeSeriesSetComplexType, toLocations(locationInfos), parameterId, config);
    }
    
    private static TimeSeriesSet copyTimeSeriesSetFromComplexType(final TimeSeriesSetComplexType timeSeriesSetComplexType, final Locations locations, String parameterId, RegionConfig config) throws Exception
    {
        final TimeSeriesSetComplexType timeSeriesSetComplexTypeCopy = new TimeSeriesSetComplexType();
        timeSeriesSetComplexTypeCopy.setTimeSeriesSetComplexTypeChoice(
            timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice());
        timeSeriesSetComplexTypeCopy.setTimeSeriesSetComplexTypeChoice3(timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice3());
        timeSeriesSetComplexTypeCopy.setValueType(timeSeriesSetComplexType.getValueType());
        timeSeriesSetComplexTypeCopy.setParameterId(parameterId);
        timeSeriesSetComplexTypeCopy.setTimeSeriesType(timeSeriesSetComplexType.getTimeSeriesType());
        timeSeriesSetComplexTypeCopy.setTimeStep(timeSeriesSetComplexType.getTimeStep());
        timeSeriesSetComplexTypeCopy.setReadWriteMode(timeSeriesSetComplexType.getReadWriteMode());
        // A synch level of "-1" is not copied, so the copy keeps its default, and any other value
        // is passed on.
        if (!TextUtils.equals(timeSeriesSetComplexType.getSynchLevel(), "-1"))
            timeSeriesSetComplexTypeCopy.setSynchLevel(timeSeriesSetComplexType.getSynchLevel());
        timeSeriesSetComplexTypeCopy.setExpiryTime(timeSeriesSetComplexType.getExpiryTime());
        final TimeSeriesSetComplexTypeChoice2 timeSeriesSetComplexTypeChoice2 = new TimeSeriesSetComplexTypeChoice2();
        // Ids are added in the order of locations. An empty Locations leaves the choice without
        // any location ids.
        for (int i = 0; i < locations.size(); i++)
            timeSeriesSetComplexTypeChoice2.addLocationId(locations.get(i).getId());
        
        timeSeriesSetComplexTypeCopy.setTimeSeriesSetComplexTypeChoice2(timeSeriesSetComplexTypeChoice2);
        // The copy is parsed with GMT and ConfigFile.NONE, and any exception from createFromCastor
        // reaches the caller.
        return TimeSeriesSet.createFromCastor(timeSeriesSetComplexTypeCopy, config, TimeZoneUtils.GMT, ConfigFile.NONE);
    }
    
    /**
     * Makes the same copy as the Locations variant, except that the location choice names one
     * location set by id instead of listing locations.
     */
    private static TimeSeriesSet copyTimeSeriesSetFromComplexType(final TimeSeriesSetComplexType timeSeriesSetComplexType, final LocationSet locationSet, String parameterId, RegionConfig config) throws Exception
    {
        final TimeSeriesSetComplexType timeSeriesSetComplexTypeCopy = new TimeSeriesSetComplexType();
        timeSeriesSetComplexTypeCopy.setTimeSeriesSetComplexTypeChoice(
            timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice());
        timeSeriesSetComplexTypeCopy.setTimeSeriesSetComplexTypeChoice3(timeSeriesSetComplexType.getTimeSeriesSetComplexTypeChoice3());
        timeSeriesSetComplexTypeCopy.setValueType(timeSeriesSetComplexType.getValueType());
        timeSeriesSetComplexTypeCopy.setParameterId(parameterId);
        timeSeriesSetComplexTypeCopy.setTimeSeriesType(timeSeriesSetComplexType.getTimeSeriesType());
        timeSeriesSetComplexTypeCopy.setTimeStep(timeSeriesSetComplexType.getTimeStep());
        timeSeriesSetComplexTypeCopy.setReadWriteMode(timeSeriesSetComplexType.getReadWriteMode());
        if (!TextUtils.equals(timeSeriesSetComplexType.getSynchLevel(), "-1"))
            timeSeriesSetComplexTypeCopy.setSynchLevel(timeSeriesSetComplexType.getSynchLevel());
        timeSeriesSetComplexTypeCopy.setExpiryTime(timeSeriesSetComplexType.getExpiryTime());
        final TimeSeriesSetComplexTypeChoice2 timeSeriesSetComplexTypeChoice2 = new TimeSeriesSetComplexTypeChoice2();
        timeSeriesSetComplexTypeChoice2.setLocationSetId(locationSet.getId());
        timeSeriesSetComplexTypeCopy.setTimeSeriesSetComplexTypeChoice2(timeSeriesSetComplexTypeChoice2);
        return TimeSeriesSet.createFromCastor(timeSeriesSetComplexTypeCopy, config, TimeZoneUtils.GMT, ConfigFile.NONE);
    }
    
    
}
