/*
 * Holds the settings of one config group: its name, database table and column, subdirectory, data
 * relation, file type, child type names and a flag for config types that contain a space. The
 * constructor stores each value exactly as given, with no checks, and each getter returns the
 * stored value.
 */
package nl.ixvodex.fews.configmanagement;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;

public class ConfigGroup {

    private final String groupName;
    private final String tableName;
    private final String columnName;
    private final String subDir;
    private final DataRelationSimpleType dataRelationSimpleType;
    private final ConfigFileTypeSimpleType configFileTypeSimpleType;
    /**
     * The caller's array is kept, and getChildTypes returns that same reference, so changes made
     * through either side are seen by both.
     */
    private final String[] childTypes;
    private final boolean configTypeContainsSpace;

    public ConfigGroup(String groupName, String tableName, String columnName, String subDir, DataRelationSimpleType dataRelationSimpleType, ConfigFileTypeSimpleType configFileTypeSimpleType, String[] childTypes, boolean configTypeContainsSpace)
    {
        this.groupName = groupName;
        this.tableName = tableName;
        this.columnName = columnName;
        this.subDir = subDir;
        this.dataRelationSimpleType = dataRelationSimpleType;
        this.configFileTypeSimpleType = configFileTypeSimpleType;
        this.childTypes = childTypes;
        this.configTypeContainsSpace = configTypeContainsSpace;
    }

    public String getSubDir()
    {
        return subDir;
    }

    public String getGroupName()
    {
        return groupName;
    }

    public String getTableName()
    {
        return tableName;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public DataRelationSimpleType getDataRelation()
    {
        return dataRelationSimpleType;
    }

    public ConfigFileTypeSimpleType getFileType()
    {
        return configFileTypeSimpleType;
    }

    public String[] getChildTypes()
    {
        return childTypes;
    }

    /**
     * Returns the flag passed to the constructor. This class does not check or derive it.
     */
    public boolean configTypeContainsSpace()
    {
        return configTypeContainsSpace;
    }
}
