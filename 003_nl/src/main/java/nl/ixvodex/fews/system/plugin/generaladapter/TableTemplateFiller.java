/*
 * Builds the model parameter set for a run by copying the configured parameter groups and then
 * expanding table parameters that have a location table loop. Each loop is matched to a parameter
 * by id and names its locations either by an explicit id list or by a location set. For a matched
 * table, its single configured row acts as a template and is filled once per location, giving a
 * new table with one row per location and the original column definitions. Parameters without a
 * table or without a matching loop are left as produced by the copy step.
 */
package nl.ixvodex.fews.system.plugin.generaladapter;

import nl.ixvodex.fews.castor.LocationTableLoopComplexType;
import nl.ixvodex.fews.castor.LocationTableLoopComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.pi.RowComplexType;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.TextUtils;

public class TableTemplateFiller implements TemplateFiller {
    private final RegionLocations locations;
    private final LocationSets locationSets;
    private final TaskRunDescriptor taskRunDescriptor;
    private final RegionConfig regionConfig;
    /**
     * Loop definitions searched by parameter id in getTableLoop; the array is kept as given and
     * read on every call to fillTemplates.
     */
    private final LocationTableLoopComplexType[] locationTableLoopComplexTypes;

    public TableTemplateFiller(RegionLocations locations, LocationSets locationSets, RegionConfig regionConfig, TaskRunDescriptor taskRunDescriptor, LocationTableLoopComplexType[] locationTableLoopComplexTypes) {
        this.locations = locations;
        this.locationSets = locationSets;
        this.regionConfig = regionConfig;
        this.taskRunDescriptor = taskRunDescriptor;
        this.locationTableLoopComplexTypes = locationTableLoopComplexTypes;
    }

    /**
     * Explicit location ids take precedence: the location set id is only read when no ids are
     * configured. The result keeps the configured order, which becomes the row order of the
     * expanded table.
     */
    private Location[] getLocations(LocationTableLoopComplexType locationTableLoopComplexType) {
        LocationTableLoopComplexTypeChoice locationTableLoopComplexTypeChoice = locationTableLoopComplexType.getLocationTableLoopComplexTypeChoice();

        Location[] loopLocationIds;
        // check location ids
        if (locationTableLoopComplexTypeChoice.getLocationIdCount() > 0) {
            loopLocationIds = new Location[locationTableLoopComplexTypeChoice.getLocationIdCount()];
            for (int i = 0; i < locationTableLoopComplexTypeChoice.getLocationIdCount(); i++) {
                String loopLocationId = locationTableLoopComplexTypeChoice.getLocationId(i);
                loopLocationIds[i] = locations.get(loopLocationId);
            }
        }
        // location set, retrieve locations set ids
        else {
            String locationSetId = locationTableLoopComplexTypeChoice.getLocationSetId();
            LocationSet locationSet = locationSets.get(locationSetId);
            loopLocationIds = new Location[locationSet.size()];
            // Copies the set element by element by index, so the row order follows the set's own
            // order.
            for (int i = 0; i < loopLocationIds.length; i++) {
                loopLocationIds[i] = locationSet.get(i);
            }
        }
        return loopLocationIds;
    }

    @Override
    public Locations getLocations() {
        return locations;
    }

    @Override
    public ModelParametersComplexType fillTemplates(ModelParametersComplexType oldModelParameters) throws Exception {
        ModelParametersComplexType newModelParameters = new ModelParametersComplexType();
        for (int i = 0; i < oldModelParameters.getGroupCount(); i++) {
            newModelParameters.addGroup(TemplateFillerUtil.createNewModelParameterGroupComplexType(oldModelParameters.getGroup(i), true, Location.NONE, regionConfig, taskRunDescriptor, false));
        }
        for (int i = 0; i < newModelParameters.getGroupCount(); i++) {
            ModelParameterGroupComplexType newModelParameterGroupComplexType = newModelParameters.getGroup(i);
            for (int j = 0; j < newModelParameterGroupComplexType.getModelParameterGroupComplexTypeChoice().getParameterCount(); j++) {
                ModelParameterComplexType modelParameterComplexType = newModelParameterGroupComplexType.getModelParameterGroupComplexTypeChoice().getParameter(j);
                GlobalTableComplexType table = modelParameterComplexType.getModelParameterComplexTypeChoice().getTable();
                if (table != null) {
                    String modelParameterComplexTypId = modelParameterComplexType.getId();

                    // A parameter that holds a table but has no loop keeps its table exactly as
                    // the first pass produced it.
                    LocationTableLoopComplexType locationTableLoopComplexType = getTableLoop(modelParameterComplexTypId);
                    if (locationTableLoopComplexType != null) {
                        Location[] loopLocations = getLocations(locationTableLoopComplexType);

                        // Expansion needs exactly one template row; zero rows or two or more rows
                        // are a configuration error that aborts the whole fill with an exception.
                        if (table.getRowCount() != 1) {
                            throw new DataStoreException("For parameter " + modelParameterComplexTypId + " is a table loop configured, if this is the case it is only allowed to configure 1 table row");
                        }
                        RowComplexType rowComplexType = table.getRow(0);
                        RowComplexType[] rowComplexTypes = new RowComplexType[loopLocations.length];
                        // One row per loop location, in loop order; for example a loop over three
                        // locations turns the one template row into three rows, each filled for
                        // its own location.
                        for (int k = 0; k < loopLocations.length; k++) {
                            Location location = loopLocations[k];
                            RowComplexType newRowComplexType = new RowComplexType();  // filled from the configured row, which acts as template
                            TemplateFillerUtil.fillRowComplexType(newRowComplexType, rowComplexType, location, regionConfig, taskRunDescriptor, true);
                            rowComplexTypes[k] = newRowComplexType;
                        }

                        // Only the rows change; column ids, types, units and metadata are carried
                        // over unchanged from the configured table.
                        GlobalTableComplexType newTable = new GlobalTableComplexType();
                        newTable.setRow(rowComplexTypes);
                        newTable.setColumnIds(table.getColumnIds());
                        newTable.setColumnTypes(table.getColumnTypes());
                        newTable.setColumnUnits(table.getColumnUnits());
                        newTable.setColumnMetaData(table.getColumnMetaData());

                        modelParameterComplexType.getModelParameterComplexTypeChoice().setTable(newTable);
                    }
                }
            }
        }

        return newModelParameters;
    }


    /**
     * Linear search returning the first loop whose parameter id matches, so with duplicate ids the
     * earlier one wins; null means the parameter has no loop.
     */
    private LocationTableLoopComplexType getTableLoop(String modelParameterComplexTypId) {
        for (LocationTableLoopComplexType locationTableLoopComplexType : locationTableLoopComplexTypes) {
            if (TextUtils.equals(locationTableLoopComplexType.getParameterId(), modelParameterComplexTypId)) {
                return locationTableLoopComplexType;
            }
        }
        return null;
    }
}
