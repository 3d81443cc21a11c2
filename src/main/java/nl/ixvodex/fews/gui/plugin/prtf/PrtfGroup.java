/*
 * Builds a group of locations from a module data set file, split into named subgroups, and answers
 * lookups on it for the PRTF plugin. createFromCastor reads the data set into a map keyed by
 * external location id. It then derives the FEWS parameter from the id map and resolves the
 * configured FEWS locations of each subgroup. Each of those is linked to its data set entry, and
 * the resulting map of subgroup id to PrtfLocation[] goes to the constructor. The constructor
 * indexes every location by id and derives the sorted subgroup ids. After construction only the
 * PrtfLocation objects themselves can still change.
 */
package nl.ixvodex.fews.gui.plugin.prtf;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.castor.PRTFGroupComplexType;
import nl.ixvodex.fews.castor.PRTFParameterComplexType;
import nl.ixvodex.fews.castor.PRTFSubGroupComplexType;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.idmap.ExternalId;
import nl.ixvodex.fews.system.data.config.idmap.ExternalIds;
import nl.ixvodex.fews.system.data.config.idmap.IdMap;
import nl.ixvodex.fews.system.data.config.idmap.InternalId;
import nl.ixvodex.fews.system.data.config.idmap.InternalIds;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationSet;
import nl.ixvodex.fews.system.data.config.region.LocationSets;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.util.language.Messages;

import org.apache.log4j.Logger;

public class PrtfGroup implements Comparable {
    private static final Logger log = Logger.getLogger(PrtfGroup.class);
    private static Messages messages = PrtfMessages.getLanguage();

    /**
     * Keyed by PrtfParameter.getKey(); a later parameter with the same key replaces an earlier
     * one.
     */
    private final HashMap parameterMap;
    /**
     * Subgroup id to PrtfLocation[]. When the definition has no subgroups, the single key is the
     * workflow id, which is also groupId, so the no-argument lookups find it.
     */
    private final HashMap locationsMap;
    /**
     * Location id to PrtfLocation across all subgroups. If one id appears in several subgroups,
     * the array iterated last wins.
     */
    private HashMap indexedMap;

    private final String groupId;
    private final String modelInstanceId;
    private String name;
    private String[] subGroups;
    private String approvedWorkflowId;
    private String currentVersion;

    /**
     * id and modelInstanceId are required. locationsMap must be non-null and hold only
     * PrtfLocation[] values, or the loop below throws.
     */
    public PrtfGroup(String name, String id, String modelInstanceId, String version, String approvedWorkflowId, PrtfParameter[] parameters, final HashMap locationsMap) {
        if (id == null) throw new IllegalArgumentException("id missing");
        if (modelInstanceId == null) throw new IllegalArgumentException("modelInstanceId missing");
        this.name = name;
        this.groupId = id;
        this.modelInstanceId = modelInstanceId;
        this.currentVersion = version;
        this.approvedWorkflowId = approvedWorkflowId;
        // With no approved workflow configured, the group's own workflow id is used.
        if(this.approvedWorkflowId == null)
            this.approvedWorkflowId = this.groupId;

        parameterMap = new HashMap();
        if (parameters != null) {
            for (int i = 0; i < parameters.length; i++)
                parameterMap.put(parameters[i].getKey(), parameters[i]);
        }

        this.locationsMap = locationsMap;
        // index all locations by id for fast lookup in getPrtfLocation
        indexedMap = new HashMap();
        Iterator iter = this.locationsMap.values().iterator();
        while (iter.hasNext()) {
            PrtfLocation[] locations = (PrtfLocation[]) iter.next();
            for(int i=0;i<locations.length;i++) {
                PrtfLocation location = locations[i];
                indexedMap.put(location.getId(), location);
            }
        }

        // For example, keys {"B","A"} give ["A","B"], and keys {"wf1"} with groupId "wf1" give
        // null. An empty map gives an empty array, not null.
        subGroups = (String[]) locationsMap.keySet().toArray(new String[locationsMap.size()]);
        if(subGroups.length == 1 && subGroups[0].equals(this.groupId)) { // no subgroups
            subGroups = null;
        }
        else Arrays.sort(subGroups);
    }


    public String getModelInstanceId() {
        return modelInstanceId;
    }

    public String getCurrentModuleInstanceDataSetVersion() {
        return currentVersion;
    }

    /**
     * castor, config and idMap are required, while scenarioIdMap may be null. prtfParameter is the
     * external parameter id used to find the FEWS parameter. Throws PrtfException when the module
     * instance id is absent or unknown, when no module data set file exists, or when a location
     * cannot be mapped.
     */
    public static PrtfGroup createFromCastor(PRTFGroupComplexType castor, Config config, IdMap idMap, IdMap scenarioIdMap, final String prtfParameter) throws PrtfException {
        if (castor == null) throw new IllegalArgumentException("castor missing");
        if (config == null) throw new IllegalArgumentException("config missing");
        if (idMap == null) throw new IllegalArgumentException("idMap missing");

        String name = castor.getName();

        RegionConfig regionConfig = config.getDefaultRegionConfig();

        String workflowId = castor.getWorkflowId();

        String moduleInstanceId = castor.getModuleInstanceId();
        if (moduleInstanceId == null) {
            throw new PrtfException(messages.getString("Exception.notValidModuleInstanceId"));
        }

        // Each group parameter becomes a PrtfParameter; the castor group options must be present.
        PRTFParameterComplexType[] groupParameter = castor.getGroupOptions().getGroupParameter();
        PrtfParameter[] prtfParameters = new PrtfParameter[groupParameter.length];
        for (int i = 0; i < groupParameter.length; i++)
            prtfParameters[i] = PrtfParameter.createFromCastor(groupParameter[i]);

        ModuleInstanceDescriptors moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(moduleInstanceId);
        if (moduleInstanceDescriptor == null) {
            throw new PrtfException(messages.getString("Exception.notValidModuleInstanceId") + moduleInstanceId);
        }

        ConfigFileSelection<ModuleInstanceDescriptor> moduleDataSetFiles = config.getModuleDataSetFiles().getDefaults();
        ConfigFile moduleDataSetFile = moduleDataSetFiles.get(moduleInstanceDescriptor);
        // Before throwing, this also shows a modal warning dialog with a login hint, which blocks
        // until the user dismisses it.
        if (moduleDataSetFile == null) {
            String msg = messages.getString("Exception.noModuleDataSet") + moduleInstanceDescriptor;
            JOptionPane.showMessageDialog(null, msg + "\n" + messages.getString("Exception.login"), messages.getString("PRTFDialog.title"), JOptionPane.WARNING_MESSAGE);
            throw new PrtfException(msg);
        }
        String version = moduleDataSetFile.getVersion();

        // Must run before getFewsParameter, because the parameter is found by trying the data
        // set's location ids.
        final HashMap prtfLocMap = readDataSet(moduleDataSetFile);

        final Parameter parameter = getFewsParameter(prtfParameter, prtfLocMap, idMap);

        PRTFSubGroupComplexType[] subGroup = castor.getSubGroup();
        HashMap subGroupMap = new HashMap();
        // Each subgroup is keyed by its configured name and lists either explicit location ids or
        // a location set.
        if (subGroup.length > 0) {
            for (int i = 0; i < subGroup.length; i++) {
                String[] locationIds = subGroup[i].getLocationId();
                String locationSetId = subGroup[i].getLocationSetId();
                Locations locations = getLocations(locationIds, locationSetId, regionConfig);

                String id = subGroup[i].getName();
                // The PrtfLocation objects come from the shared prtfLocMap. A location listed in
                // two subgroups is one object, and it keeps the group and subgroup ids of the
                // subgroup processed last.
                PrtfLocation[] prtfLocations = getPrtfLocations(workflowId, id, prtfLocMap, locations, idMap, scenarioIdMap, parameter);
                subGroupMap.put(id, prtfLocations);
            }
        }
        else {
            // With neither subgroups nor a choice element, subGroupMap stays empty and the group
            // has no locations.
            if(castor.getPRTFGroupComplexTypeChoice() != null) {
                final String[] locationIds = castor.getPRTFGroupComplexTypeChoice().getLocationId();
                final String locationSetId = castor.getPRTFGroupComplexTypeChoice().getLocationSetId();
                final Locations locations = getLocations(locationIds, locationSetId, regionConfig);
                PrtfLocation[] prtfLocations = getPrtfLocations(workflowId, null, prtfLocMap, locations, idMap, scenarioIdMap, parameter);
                // Keyed by the workflow id with a null subgroup id, matching the default key used
                // by getPrtfLocations().
                subGroupMap.put(workflowId, prtfLocations);
            }
        }

        String approvedWorkflowId = castor.getApprovedWorkflowId();
        PrtfGroup prtfGroup = new PrtfGroup(name, workflowId, moduleInstanceId, version, approvedWorkflowId, prtfParameters, subGroupMap);
        return prtfGroup;
    }

    /**
     * Pairs each data set location id with paramId and asks idMap for internal ids. It returns the
     * parameter of the first internal id found, going through the map in its iteration order.
     * Throws when no location maps, including when the data set is empty.
     */
    private static Parameter getFewsParameter(final String paramId, final HashMap prtfLocMap, final IdMap idMap) throws PrtfException {
        ExternalId externalId = new ExternalId();
        InternalIds internalIds = new InternalIds();
        Iterator locIter = prtfLocMap.keySet().iterator();
        while (locIter.hasNext()) {
            final String locId = (String) locIter.next();

            externalId.setLocationId(locId);
            externalId.setParameterId(paramId);

            idMap.toInternal(externalId, internalIds);
            // Locations with no mapping for this parameter are skipped rather than treated as
            // errors.
            if(internalIds.isEmpty()) {
                continue;
            }

            if (internalIds.size() > 1)
                log.warn("Config.Warn: Mapping external id to internal id is ambiguous for PTRF:"+externalId + '\n' + idMap.getConfigFile());
            return internalIds.get(0).getParameter();
        }
        throw new PrtfException("Can not find fews parameter for prtf parameter id: " + paramId);
    }

    /**
     * Maps each FEWS location back to its data set entry and stamps it with the group, subgroup,
     * FEWS location and optional scenario location. The result has the same order and length as
     * locations.
     */
    private static PrtfLocation[] getPrtfLocations(String groupId, String subGroupId, HashMap prtfLocMap, Locations locations, IdMap idMap, IdMap scenarioIdMap, Parameter parameter) throws PrtfException {
        InternalId internalId = new InternalId();
        ExternalIds prtfKeys = new ExternalIds();
        InternalIds internalIds = new InternalIds();

        // A null list, which getLocations returns when neither ids nor a set are configured,
        // yields an empty array.
        if (locations == null)
            return new PrtfLocation[0];
        PrtfLocation[] prtfLocations = new PrtfLocation[locations.size()];
        for (int i = 0; i < locations.size(); i++) {
            Location fewsLoc = locations.get(i);
            // One InternalId is reused for every location, so it is cleared before being filled
            // again.
            internalId.clear();
            internalId.setParameter(parameter);
            internalId.setLocation(fewsLoc);

            idMap.toExternal(internalId, prtfKeys);
            if (prtfKeys.isEmpty())
                throw new PrtfException("Unknown external location id for fews locations, parameter: " + fewsLoc.getId() + ", " + parameter.getId());
            if (prtfKeys.size() > 1)
                log.warn("Config.Warn: Mapping internal id to external id is ambiguous for PTRF:" + internalId + '\n' + idMap.getConfigFile());
            // With several external ids, only the first is used; a warning is logged above.
            ExternalId prtfKey = prtfKeys.get(0);
            PrtfLocation prtfLoc = (PrtfLocation) prtfLocMap.get(prtfKey.getLocationId());
            // This happens when the data set has no entry for the mapped id, for example an entry
            // dropped by the Z-name filter in readDataSet.
            if (prtfLoc == null)
                throw new PrtfException("Unknown external location: " + prtfKey);

            // The scenario mapping is optional. Without a match, getScenarioLocation falls back to
            // the FEWS location.
            if (scenarioIdMap != null) {
                scenarioIdMap.toInternal(prtfKey, internalIds);
                if (internalIds.size() > 1) {
                    log.warn("Config.Warn: Mapping external id to internal id is ambiguous for PRTF:" + internalId + '\n' + scenarioIdMap.getConfigFile());
                }
                if (!internalIds.isEmpty()) {
                    prtfLoc.setScenarionLocation(internalIds.get(0).getLocation());
                }
            }

            // This changes the shared data set object, not a copy, as described for
            // createFromCastor.
            prtfLoc.setGroupId(groupId);
            prtfLoc.setSubGroupId(subGroupId);
            prtfLoc.setFewsLocation(fewsLoc);

            prtfLocations[i] = prtfLoc;
        }
        return prtfLocations;
    }

    /**
     * Explicit location ids take precedence over a location set id, and locationIds must be
     * non-null. Any unknown id or set throws. With neither given, returns null.
     */
    private static Locations getLocations(String[] locationIds, String locationSetId, RegionConfig regionConfig) throws PrtfException {
        if (locationIds.length > 0) {
            Locations allLocations = regionConfig.getLocations();
            Location[] locations = new Location[locationIds.length];
            for (int i = 0; i < locationIds.length; i++) {
                String locationId = locationIds[i];
                locations[i] = allLocations.get(locationId);
                if (locations[i] == null) {
                    throw new PrtfException("Unknown location id: " + locationId);
                }
            }
            return LocationUtils.asList(locations);
        }

        if (locationSetId != null) {
            LocationSets locationSets = regionConfig.getLocationSets();
            LocationSet locationSet = locationSets.get(locationSetId);
            if (locationSet == null) {
                throw new PrtfException("Unknown location set id: " + locationSetId);
            }

            // Copies the set in its own order into an array for LocationUtils.asList.
            Location[] locations = new Location[locationSet.size()];
            for (int i = 0; i < locations.length; i++) {
                locations[i] = locationSet.get(i);
            }
            return LocationUtils.asList(locations);

        }

        return null;
    }

    public String getWorkflowId() {
        return groupId;
    }

    /**
     * Returns data set locations keyed by id; a duplicate id keeps the later entry.
     */
    private static HashMap readDataSet(ConfigFile moduleDataSetFile) throws PrtfException {
        PrtfModuleDataSetFileReader prtfModuleDataSetFileReader = new PrtfModuleDataSetFileReader(moduleDataSetFile);
        try {
            PrtfLocation[] prtfLocations = prtfModuleDataSetFileReader.read();
            HashMap map = new HashMap();
            if (prtfLocations != null) {
                // getName() is the sitename parameter, or the id when that parameter is absent.
                for (int i = 0; i < prtfLocations.length; i++) {
                    // do not import locations with name (not id) starting with Z or z
                    if(prtfLocations[i].getName().charAt(0) != 'Z' && prtfLocations[i].getName().charAt(0) != 'z')
                        map.put(prtfLocations[i].getId(), prtfLocations[i]);
                }
            }
            return map;
        } finally {
            // The reader is closed even when read() throws.
            prtfModuleDataSetFileReader.close();
        }
    }

    public PrtfParameter getParameter(String parameterId) {
        return (PrtfParameter) parameterMap.get(parameterId);
    }

    public PrtfParameter[] getParameters() {
        return (PrtfParameter[]) parameterMap.values().toArray(new PrtfParameter[parameterMap.size()]);
    }

    /**
     * When the group has subgroups, this returns null unless a subgroup happens to be named like
     * the workflow id.
     */
    public Locations getFewsLocations() {
        return getFewsLocations(groupId);
    }

    /**
     * Returns the FEWS locations of the subgroup in the same order, or null for an unknown
     * subgroup id.
     */
    public Locations getFewsLocations(String subGroupId) {
        PrtfLocation[] prtfLocations = getPrtfLocations(subGroupId);
        if (prtfLocations != null) {
            Location[] locations = new Location[prtfLocations.length];
            for (int i = 0; i < prtfLocations.length; i++) {
                PrtfLocation prtfLocation = prtfLocations[i];
                locations[i] = prtfLocation.getFewsLocation();
            }
            return LocationUtils.asList(locations);
        }
        return null;
    }

    public PrtfLocation[] getPrtfLocations() {
        return getPrtfLocations(groupId);
    }

    /**
     * A null subgroup id means the whole-group key. An unknown id returns null, not an empty
     * array.
     */
    public PrtfLocation[] getPrtfLocations(String subGroupId) {
        if (subGroupId == null)
            subGroupId = groupId;
        return (PrtfLocation[]) locationsMap.get(subGroupId);
    }

    /**
     * Searches all subgroups through the id index.
     */
    public PrtfLocation getPrtfLocation(String locationId) {
        return (PrtfLocation) indexedMap.get(locationId);
    }

    /**
     * Returns the internal array itself, so callers share it. It is null when the group has no
     * subgroups.
     */
    public String[] getSubGroupIds() {
        return subGroups;
    }

    public String toString() {
        if (name != null)
            return name;
        return getWorkflowId();
    }

    /**
     * Orders by display text, the name or else the workflow id, so two groups with equal names
     * compare as 0.
     */
    public int compareTo(Object o) {
        return toString().compareTo(o.toString());
    }

    /**
     * Returns null for an unknown location, or when the location belongs to no subgroup.
     */
    public String getSubGroupId(String locationId) {
        PrtfLocation prtfLocation = (PrtfLocation) indexedMap.get(locationId);
        if( prtfLocation != null ) {
            return prtfLocation.getSubGroupId();
        }
        return null;
    }

    public String getApprovedWorkflowId() {
        return approvedWorkflowId;
    }

    public String getName() {
        return name;
    }
}
