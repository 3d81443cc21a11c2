package nl.ixvodex.fews.configmanagement;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;

/**
 * Encapsulates groups of config files for use in ConfigurationTree.
 */
public class ConfigGroup {

    private String mGroupName;              //Name of group

    private String mTableName;              //Database table containing the group

    private String mColumnName;              //As tableName

    //!@TODO: should use ConfigFileDetails objects to find tablename, columnname

    /*
     * Represents OS specific subdirectory of node for filestore
     * corresponds with Config class where appropriate
     */
    private String mSubDir;

    //enum to distinguish between DataContents, DataRequiredBy, DataToBeTransformedBy
    private DataRelationSimpleType mDataRelationSimpleType;
    //enum to refer to the type of configs, useful when config files don't associate
    //one to one with nodes, e.g stationsConfig and forecastSeries
    private ConfigFileTypeSimpleType mConfigFileTypeSimpleType;

    //an array of config types which are allowed to be subordinates of a node
    //e.g could be {"mapLayer.xml", "linkedDisplayLists.xml"}
    private String[] mChildTypes;

    //if set to true indicates that the config types contain a space
    //and that when converting to an xml tag the underscore must be replaced
    //with a space and also that the .xml extension can be safely removed
    private boolean configTypeContainsSpace;

    /**
     * @param groupName Name of group
     * @param tableName Database table containing group
     * @param columnName Database column containing group
     * @param subDir Subdir in filestore
     * @param dataRelationSimpleType enum type of relationship for child nodes
     * @param configFileTypeSimpleType enum type of relationshipt of config for parent
     * @param childTypes Array of possible xmlConfigTypes
     * @param configTypeContainsSpace true if the node type should be replaced
     * with this string with the spaces replaced with underscores
     */
    public ConfigGroup(final String groupName,
                       final String tableName,
                       final String columnName,
                       final String subDir,
                       final DataRelationSimpleType dataRelationSimpleType,
                       final ConfigFileTypeSimpleType configFileTypeSimpleType,
                       final String[] childTypes,
                       final boolean configTypeContainsSpace) {
        // All fields are set only here and the class has no setters, so a group's names, types and
        // flag stay fixed for its lifetime. Arguments are stored as given, without null checks.
        mGroupName = groupName;
        mTableName = tableName;
        mColumnName = columnName;
        mSubDir = subDir;
        mDataRelationSimpleType = dataRelationSimpleType;
        mConfigFileTypeSimpleType = configFileTypeSimpleType;
        // The array is kept by reference, not copied, and getChildTypes returns that same array.
        // Changing an element through either reference changes the allowed child types for every
        // user of this group.
        mChildTypes = childTypes;
        this.configTypeContainsSpace = configTypeContainsSpace;
    }

    /**
     * @return OS specific filestore subdir
     */
    public String getSubDir() {
        return mSubDir;
    }

    /**
     * @return Name of group
     */
    public String getGroupName() {
        return mGroupName;
    }

    /**
     * @return Name of associated database table
     */
    public String getTableName() {
        return mTableName;
    }

    /**
     * @return Name of associated database column
     */
    public String getColumnName() {
        return mColumnName;
    }

    /**
     * @return DataRelationSimpleType type of relationship for child nodes
     */
    public DataRelationSimpleType getDataRelation() {
        return mDataRelationSimpleType;
    }

    /**
     * @return ConfigFileTypeSimpleType type of relationship of config for parent
     */
    public ConfigFileTypeSimpleType getFileType() {
        return mConfigFileTypeSimpleType;
    }

    /**
     * @return Array of child types
     */
    public String[] getChildTypes() {
        return mChildTypes;
    }

    /**
     * @return true if the node type should be converted to limit the spaces
     * in the node-string
     */
    public boolean configTypeContainsSpace() {
        // The flag is only stored here; any conversion of node names based on it is done by
        // callers.
        return configTypeContainsSpace;
    }
}
