/*
 * Expands model parameter groups into one filled copy per location. One constructor fixes a single
 * location. The other takes location loops keyed by model, which are resolved for each group by
 * matching its model name. fillTemplates walks the groups in order, resolves each group's
 * locations, and asks TemplateFillerUtil for a filled copy per location. The resolved locations
 * are kept in shared state that is overwritten per group, so getLocations reflects only the last
 * group filled.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.ConstraintsComplexType;
import nl.ixvodex.fews.castor.LocationModelLoopComplexType;
import nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoice;
import nl.ixvodex.fews.castor.LocationModelLoopComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.ConstraintUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.TextUtils;

public class ModelTemplateFiller implements TemplateFiller {
    private final RegionConfig regionConfig;
    /**
     * Overwritten by createGroupForEachLocation for every group; it is null until fillTemplates
     * has processed a group.
     */
    private Location[] templateLocations = null;
    private final TaskRunDescriptor taskRunDescriptor;
    /**
     * Set only by the loop constructor; null when a single location was given.
     */
    private LocationModelLoopComplexType[] templateLocationLoopingComplexType = null;
    /**
     * Set only by the single location constructor; null when loops were given.
     */
    private Location resolvedTemplateLocation = null;
    /**
     * Passed unchanged to TemplateFillerUtil for every group; it defaults to true.
     */
    private boolean applyModifiers = true;

    public ModelTemplateFiller(Location templatedLocation, RegionConfig regionConfig,
                               TaskRunDescriptor taskRunDescriptor) {
        this.regionConfig = regionConfig;
        this.resolvedTemplateLocation = templatedLocation;
        this.taskRunDescriptor = taskRunDescriptor;
    }

    public ModelTemplateFiller(LocationModelLoopComplexType[] templateLocationLoopingComplexType,
                               RegionConfig regionConfig,
                               TaskRunDescriptor taskRunDescriptor) {
        this.regionConfig = regionConfig;
        this.taskRunDescriptor = taskRunDescriptor;
        this.templateLocationLoopingComplexType = templateLocationLoopingComplexType;
    }

    public void setApplyModifiers(boolean applyModifiers) {
        this.applyModifiers = applyModifiers;
    }

    /**
     * Returns the locations of the last group processed by fillTemplates, not the union over all
     * groups.
     */
    public Locations getLocations() {
        return LocationUtils.asList(templateLocations);
    }

    /**
     * Builds a new object and leaves the input unchanged. The output keeps the input group order,
     * and each group's copies follow in location order.
     */
    public ModelParametersComplexType fillTemplates(ModelParametersComplexType modelParametersComplexType) {
        ModelParametersComplexType newModelParametersComplexType = new ModelParametersComplexType();

        ArrayList<ModelParameterGroupComplexType> modelParameterGroupComplexTypes = new ArrayList();
        for (int i = 0; i < modelParametersComplexType.getGroupCount(); i++) {
            ModelParameterGroupComplexType group = modelParametersComplexType.getGroup(i);
            createGroupForEachLocation(resolvedTemplateLocation, templateLocationLoopingComplexType, modelParameterGroupComplexTypes, group);
        }
        newModelParametersComplexType.setGroup(modelParameterGroupComplexTypes.toArray(new ModelParameterGroupComplexType[modelParameterGroupComplexTypes.size()]));
        return newModelParametersComplexType;
    }

    /**
     * Scans every loop entry, and each entry whose model matches replaces the result, so the last
     * matching entry wins. With no match the result is an empty array and the group produces no
     * copies.
     */
    private Location[] getLocations(String model, LocationModelLoopComplexType[] celt) {
        Location[] checkedClusterLocations = Location.clasz.emptyArray();
        RegionLocations regionLocations = regionConfig.getLocations();
        AttributeDefs attributeDefs = regionConfig.getAttributeDefs();
        LocationSets locationSets = regionConfig.getLocationSets();
        for (LocationModelLoopComplexType importLocationSetComplexType : celt) {
            if (TextUtils.equals(model, importLocationSetComplexType.getModel())) {
                LocationModelLoopComplexTypeChoice locationModelLoopComplexTypeChoice = importLocationSetComplexType.getLocationModelLoopComplexTypeChoice();
                // At least one explicit location id takes precedence over the location set branch.
                // Ids are looked up directly in the region locations.
                if (locationModelLoopComplexTypeChoice.getLocationIdCount() > 0) {
                    checkedClusterLocations = new Location[locationModelLoopComplexTypeChoice.getLocationIdCount()];
                    for (int j = 0; j < locationModelLoopComplexTypeChoice.getLocationIdCount(); j++) {
                        String locationId = locationModelLoopComplexTypeChoice.getLocationId(j);
                        checkedClusterLocations[j] = regionLocations.get(locationId);
                    }
                } else {
                    LocationModelLoopComplexTypeChoiceSequence locationModelLoopComplexTypeChoiceSequence = locationModelLoopComplexTypeChoice.getLocationModelLoopComplexTypeChoiceSequence();
                    String locationSetId = locationModelLoopComplexTypeChoiceSequence.getLocationSetId();
                    boolean ignoreNonExistingLocationSets = locationModelLoopComplexTypeChoiceSequence.getIgnoreNonExistingLocationSets();
                    LocationSet selectedLocationSet = locationSets.get(locationSetId);
                    // An unknown location set throws unless ignoring is enabled. When ignored,
                    // continue keeps the result from any earlier matching entry.
                    if (selectedLocationSet == null) {
                        if (!ignoreNonExistingLocationSets) {
                            throw new RuntimeException(String.format("A valid locationset with ID %s could not be found", locationSetId));
                        } else {
                            continue;
                        }
                    }
                    ConstraintsComplexType cctLocationConstraints = locationModelLoopComplexTypeChoiceSequence.getLocationConstraints();
                    // The loop's constraints are turned into one filter on the selected set, and
                    // only locations passing it are kept.
                    Locations filteredLocations = selectedLocationSet.getSubSet(ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs,
                            regionLocations.getRelations(), cctLocationConstraints, locationSetId, RegionConfigType.LOCATION_SETS,
                            ConfigFile.NONE));
                    checkedClusterLocations = new Location[filteredLocations.size()];
                    for (int i = 0; i < checkedClusterLocations.length; i++) {
                        checkedClusterLocations[i] = filteredLocations.get(i);
                    }
                }
            }
        }
        return checkedClusterLocations;
    }

    private void createGroupForEachLocation(Location templatedLocation, LocationModelLoopComplexType[] importLocationModelLoopComplexType, ArrayList<ModelParameterGroupComplexType> allModelParameterGroupComplexTypes, ModelParameterGroupComplexType group) {
        String model = group.getModel();
        // With loop configuration, locations depend on the group's model. Without it, every group
        // uses the single location given to the constructor.
        if (importLocationModelLoopComplexType != null) {
            templateLocations = getLocations(model, importLocationModelLoopComplexType);
        } else {
            templateLocations = new Location[]{templatedLocation};
        }

        // An empty location array adds no groups for this input group.
        for (Location templateLocation : templateLocations) {
            ModelParameterGroupComplexType newModelParameterGroupComplexType = TemplateFillerUtil.createNewModelParameterGroupComplexType(group, applyModifiers, templateLocation, regionConfig, taskRunDescriptor, true);
            allModelParameterGroupComplexTypes.add(newModelParameterGroupComplexType);
        }
    }
}
