/*
 * Holds the settings of a location attribute modifier: an ordered list of modifiable groups,
 * per-tab display flags, per-table and per-location-list layout configs, an optional template and
 * export options. Group accessors find a group by name with a linear search, then read its
 * locations, attribute configs or export file name. The display queries weigh the tab map against
 * the table layout map to pick their defaults. Each add method stores its entry under its name, so
 * a second entry with the same name replaces the first.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;

public final class LocationAttributeModifierConfig implements ModifierTypeConfig {

    /**
     * Per-tab pair of flags, set once when a tab is registered and read by the two display
     * queries.
     */
    private static final class TabConfig {
        private final boolean showOriginalValues;
        private final boolean locationsAreColumnOriented;

        private TabConfig(final boolean showOriginalValues, final boolean locationsAreColumnOriented) {

            this.showOriginalValues = showOriginalValues;
            this.locationsAreColumnOriented = locationsAreColumnOriented;
        }
    }

    /**
     * Putting an existing tab name again replaces that tab's flags.
     */
    public void addTabularConfig(final String tabName, final boolean showOriginalValues, final boolean locationsAreColumnOriented) {
        tabConfigMap.put(tabName, new TabConfig(showOriginalValues, locationsAreColumnOriented));
    }

    /**
     * The list passed to the constructor is stored as given; count, index and name lookups all
     * read it in its own order.
     */
    private ArrayList<ModifiableGroup> groups;

    private final Map<String, TabConfig> tabConfigMap = new HashMap<String, TabConfig>();
    private final Map<String, LocationAttributeModifierLocationListLayoutConfig> locationListConfigs = new HashMap<String, LocationAttributeModifierLocationListLayoutConfig>();
    private final Map<String, LocationAttributeModifierTableLayoutConfig> tableListConfigs = new HashMap<String, LocationAttributeModifierTableLayoutConfig>();
    private LocationAttributeModifierTemplate template = null;
    private String exportFileName = null;
    private String postFixFormat = null;
    /**
     * Stays "dbf" until setExportFileFormat is called.
     */
    private String exportFileFormat = "dbf";
    private boolean exportAllAttributes = false;
    private final AttributeDef defaultTemplateAttribute = null;

    public boolean isShowOriginalValues(final String tabName) {
        // Without any tab or table layout configuration the original values are shown
        if (tabConfigMap.isEmpty() && tableListConfigs.isEmpty()) {
            return true;
        }
        // Once any tab is registered, table layouts no longer matter here; a tab with no entry
        // still shows original values.
        if (!tabConfigMap.isEmpty()) {
            TabConfig config = tabConfigMap.get(tabName);
            if (config == null) {
                return true;
            }
            return config.showOriginalValues;
        }
        // Reached only when table layouts exist but no tab does, so original values are hidden for
        // every tab.
        return false;
    }

    /**
     * Returns false only when the tab has its own entry with that flag off. For example, with tab
     * "A" registered as false, "A" gives false, while an unregistered "B" or a config with only
     * table layouts gives true.
     */
    public boolean locationsAreColumnOriented(final String tabName) {
        if (tabConfigMap.isEmpty() && tableListConfigs.isEmpty()) {
            return true;
        }
        if (!tabConfigMap.isEmpty()) {
            TabConfig config = tabConfigMap.get(tabName);
            if (config == null) {
                return true;
            }
            return config.locationsAreColumnOriented;
        }
        return true;
    }

    public AttributeDef getDefaultTemplateAttribute() {
        return defaultTemplateAttribute;
    }

    public void addTableListLayoutConfig(String tableName, LocationAttributeModifierTableLayoutConfig config) {
        tableListConfigs.put(tableName, config);
    }

    public LocationAttributeModifierTableLayoutConfig getTableLayoutConfig(String tableName) {
        return tableListConfigs.get(tableName);
    }

    public void addLocationListLayoutConfig(String locationListName, LocationAttributeModifierLocationListLayoutConfig config) {
        locationListConfigs.put(locationListName, config);
    }

    public boolean isTableLayoutConfig(String tableName) {
        return tableListConfigs.containsKey(tableName);
    }

    public boolean isLocationListLayoutConfig(String locationListName) {
        return locationListConfigs.containsKey(locationListName);
    }

    public LocationAttributeModifierLocationListLayoutConfig getLocationListLayoutConfig(String locationListName) {
        return locationListConfigs.get(locationListName);
    }

    public LocationAttributeModifierTemplate getTemplate() {
        return template;
    }

    public boolean hasTemplate() {
        return (template != null);
    }

    public void setTemplate(LocationAttributeModifierTemplate template) {
        this.template = template;
    }

    /**
     * Compares names with TextUtils.equals and returns the first match, or null when no group has
     * that name.
     */
    private ModifiableGroup getGroup(final String groupName) {
        for (final ModifiableGroup group : groups) {
            if (TextUtils.equals(groupName, group.getGroupName())) {
                return group;
            }
        }
        return null;
    }

    /**
     * The name must belong to a group, since the result of getGroup is dereferenced here and in
     * the other name-based accessors without a null check.
     */
    public String getGroupExportFileName(final String groupName) {
        return getGroup(groupName).getExportFileName();
    }

    public SingleModifiableLocationAttributeConfig[] getAttributeConfig(final String groupName) {
        return getGroup(groupName).getAttributeConfigs();
    }

    public String getExportFileName() {
        return exportFileName;
    }

    public String getPostFixFormat() {
        return postFixFormat;
    }

    public void setPostFixFormat(final String postFixFormat) {
        this.postFixFormat = postFixFormat;
    }

    public void setExportFileFormat(final String exportFileFormat){
        this.exportFileFormat = exportFileFormat;
    }

    public String getExportFileFormat(){
        return exportFileFormat;
    }

    public boolean isExportAllAttributes() {
        return exportAllAttributes;
    }

    public void setExportAllAttributes(boolean exportAllAttributes) {
        this.exportAllAttributes = exportAllAttributes;
    }

    public void setExportFileName(final String exportFileName) {
        this.exportFileName = exportFileName;
    }

    public String[] getGroupNames() {
        // Names come out in list order, so index i matches getGroup(i).
        return Clasz.strings.newArrayFromMapped(groups, group -> group.getGroupName());
    }

    public int getGroupCount() {
        return groups.size();
    }

    public ModifiableGroup getGroup(final int index) {
        return groups.get(index);
    }

    public LocationAttributeModifierConfig(ArrayList<ModifiableGroup> groups) {
        this.groups = groups;
    }

    public Locations getLocations(final String groupName) {
        return getGroup(groupName).getLocations();
    }

    /**
     * Builds an array parallel to the group's attribute configs: defs[i] is the definition of
     * config i, and an empty config array yields an empty result.
     */
    public AttributeDef[] getAttributeDefs(final String groupName) {
        final SingleModifiableLocationAttributeConfig[] attributeConfigs = getGroup(groupName).getAttributeConfigs();
        final AttributeDef[] defs = new AttributeDef[attributeConfigs.length];
        for (int i = 0, length = attributeConfigs.length; i < length; i++) {
            defs[i] = attributeConfigs[i].getAttributeDef();
        }
        return defs;
    }

}
