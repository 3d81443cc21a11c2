/*
 * Holds the modifiable attribute groups of a location attribute modifier, with optional per-group
 * tab, location list and table layouts, an optional template and optional export settings. Group
 * lookups by name scan the groups array, and the per-group methods throw IllegalArgumentException
 * for an unknown name. The export getters delegate to the export file and return null or false
 * when none is set.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.TextUtils;

public final class LocationAttributeModifierConfig implements ModifierTypeConfig
{
    private final ModifiableGroup[] groups;
    private final Map<String,TabConfig> tabConfigMap;
    private final Map<String, LocationAttributeModifierLocationListLayoutConfig> locationListConfigs;
    private final Map<String, LocationAttributeModifierTableLayoutConfig> tableListConfigs;
    private final LocationAttributeModifierTemplate template;
    private final LocationAttributeExportFile locationAttributeExportFile;

    /**
     * With no tab and no table layouts, originals are shown. With tab layouts, a group's tab
     * setting decides, and groups without a tab default to true. With only table layouts the
     * result is false.
     */
    public boolean isShowOriginalValues(String groupId) {
        if ( tabConfigMap.isEmpty() && tableListConfigs.isEmpty()){
            return true;
        }
        if ( !tabConfigMap.isEmpty() ){
            TabConfig tabConfig = tabConfigMap.get(groupId);
            if ( tabConfig == null ){
                return true;
            }
            return tabConfig.isShowOriginalValues();
        }
        return false;
    }

    /**
     * Same rules as isShowOriginalValues, except that the case with only table layouts also
     * returns true.
     */
    public boolean locationsAreColumnOriented(String groupId) {
        if ( tabConfigMap.isEmpty() && tableListConfigs.isEmpty() ){
            return true;
        }
        if ( !tabConfigMap.isEmpty() ){
            TabConfig tabConfig = tabConfigMap.get(groupId);
            if ( tabConfig == null ){
                return true;
            }
            return tabConfig.isLocationsAreColumnOriented();
        }
        return true;
    }

    public LocationAttributeModifierTableLayoutConfig getTableLayoutConfig(String groupId)
    {
        return tableListConfigs.get(groupId);
    }

    public boolean isTableLayoutConfig(String groupId)
    {
        return tableListConfigs.containsKey(groupId);
    }

    public boolean isLocationListLayoutConfig(String groupId)
    {
        return locationListConfigs.containsKey(groupId);
    }

    public LocationAttributeModifierLocationListLayoutConfig getLocationListLayoutConfig(String groupId)
    {
        return locationListConfigs.get(groupId);
    }

    public LocationAttributeModifierTemplate getTemplate()
    {
        return template;
    }

    public boolean hasTemplate()
    {
        return template != null;
    }

    /**
     * Linear search by group name. The first match wins, and null means the name is unknown, which
     * the public callers turn into IllegalArgumentException.
     */
    private ModifiableGroup getGroup(String groupId)
    {
        for(ModifiableGroup group : groups)
            if (TextUtils.equals(groupId, group.getGroupName())) return group;
        return null;
    }

    public String getGroupExportFileName(String groupId)
    {
        ModifiableGroup group = getGroup(groupId);
        if (group ==null) throw new IllegalArgumentException(String.format("unknown %s", groupId));
        return group.getExportFileName();
    }

    public SingleModifiableLocationAttributeConfig[] getAttributeConfig(String groupId)
    {
        ModifiableGroup group = getGroup(groupId);
        if (group ==null) throw new IllegalArgumentException(String.format("unknown %s", groupId));
        return group.getAttributeConfigs();
    }

    public String getExportFileName()
    {
        return locationAttributeExportFile != null ? locationAttributeExportFile.getExportFileName() : null;
    }

    public String getPostFixFormat()
    {
        return locationAttributeExportFile != null ? locationAttributeExportFile.getPostFixFormat() : null;
    }

    public String getExportFileFormat()
    {
        return locationAttributeExportFile != null ? locationAttributeExportFile.getExportFileFormat() : null;
    }

    public boolean isExportAllAttributes()
    {
        return locationAttributeExportFile != null && locationAttributeExportFile.isExportAllAttributes();
    }

    public String[] getGroupNames()
    {
        // Names come in the order of the groups array, matching the indexes used by getGroup(int).
        return Clasz.strings.newArrayFromMapped(groups, ModifiableGroup::getGroupName);
    }

    public int getGroupCount()
    {
        return groups.length;
    }

    public ModifiableGroup getGroup(int index)
    {
        return groups[index];
    }

    public LocationAttributeModifierConfig(ModifiableGroup[] groups, LocationAttributeModifierTemplate template,
                                           LocationAttributeExportFile locationAttributeExportFile,
                                           Map<String,TabConfig> tabConfigMap,
                                           Map<String, LocationAttributeModifierLocationListLayoutConfig> locationListConfigs,
                                           Map<String, LocationAttributeModifierTableLayoutConfig> tableListConfigs)
    {
        this.groups = ObjectUtils.unsafe(groups);
        this.template = template;
        this.locationAttributeExportFile  = locationAttributeExportFile;
        // The maps are copied, so later changes to the caller's maps do not change this
        // configuration.
        this.tabConfigMap = new HashMap<>(tabConfigMap);
        this.locationListConfigs = new HashMap<>(locationListConfigs);
        this.tableListConfigs = new HashMap<>(tableListConfigs);
    }

    public Locations getLocations(String groupId)
    {
        ModifiableGroup group = getGroup(groupId);
        if (group ==null) throw new IllegalArgumentException(String.format("unknown %s", groupId));
        return group.getLocations();
    }

    /**
     * The defs are in the same order as the group's attribute configs.
     */
    public AttributeDef[] getAttributeDefs(String groupId)
    {
        ModifiableGroup group = getGroup(groupId);
        if (group ==null) throw new IllegalArgumentException(String.format("unknown %s", groupId));
        SingleModifiableLocationAttributeConfig[] attributeConfigs = group.getAttributeConfigs();
        AttributeDef[] attributeDefs = new AttributeDef[attributeConfigs.length];
        for (int i = 0, length = attributeConfigs.length; i < length; i++)
        {
            attributeDefs[i] = attributeConfigs[i].getAttributeDef();
        }
        return attributeDefs;
    }
}
