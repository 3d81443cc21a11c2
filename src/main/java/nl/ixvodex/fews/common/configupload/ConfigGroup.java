/*
 * Describes one group of configuration files: its group name, database table and column,
 * subdirectory, file type, data relation and allowed XML child types. It also records whether the
 * group's config type names contain a space. Every field is set once in the constructor and read
 * through getters. The lister, the file-name parser and the insert checks read these values to
 * decide where to look for files, how to parse their names and what to accept. The static helper
 * classifies a file type as text (XML, HTML or TXT) as opposed to binary.
 */
package nl.ixvodex.fews.common.configupload;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;

public final class ConfigGroup {
    private final String groupName;
    private final String tableName;
    private final String columnName;
    private final String subDir;
    private final DataRelationSimpleType dataRelationSimpleType;
    private final ConfigFileTypeSimpleType configFileTypeSimpleType;
    /**
     * A null array means any XML config type is accepted in this group, as
     * checkAllowableChildNoGUI treats null as no restriction.
     */
    private final String[] childTypes;
    /**
     * When true, ConfigFileMetaDataNoGUI joins the first two space-separated pieces of a file name
     * into the config name.
     */
    private final boolean configTypeContainsSpace;

    public ConfigGroup(String groupName, String tableName, String columnName, String subDir,
                       DataRelationSimpleType dataRelationSimpleType, ConfigFileTypeSimpleType configFileTypeSimpleType,
                       String[] childTypes, boolean configTypeContainsSpace) {
        this.groupName = groupName;
        this.tableName = tableName;
        this.columnName = columnName;
        this.subDir = subDir;
        this.dataRelationSimpleType = dataRelationSimpleType;
        this.configFileTypeSimpleType = configFileTypeSimpleType;
        this.childTypes = childTypes;
        this.configTypeContainsSpace = configTypeContainsSpace;
    }

    /**
     * This accepts the same three types as ConfigInsertNoGUI.isTextConfigFileType, so the two must
     * change together or text and binary storage will disagree.
     */
    public static boolean isTextConfigFileType(ConfigFileTypeSimpleType configFileType) {
        return configFileType == ConfigFileTypeSimpleType.XML
                || configFileType == ConfigFileTypeSimpleType.HTML
                || configFileType == ConfigFileTypeSimpleType.TXT;
    }

    public String getSubDir() {
        return subDir;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getTableName() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    public DataRelationSimpleType getDataRelation() {
        return dataRelationSimpleType;
    }

    public ConfigFileTypeSimpleType getFileType() {
        return configFileTypeSimpleType;
    }

    /**
     * The stored array itself is returned, so changes made by a caller are visible to every later
     * check.
     */
    public String[] getChildTypes() {
        return childTypes;
    }

    public boolean configTypeContainsSpace() {
        return configTypeContainsSpace;
    }
}
