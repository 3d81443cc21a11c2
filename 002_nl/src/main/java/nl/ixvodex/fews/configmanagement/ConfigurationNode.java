/*
 * Swing tree node whose user object is a name string and which carries the metadata of one
 * configuration entry: table, column, subdirectory, file type, active version, selected row and
 * validation state. Version details such as descriptions and creation times come from a
 * ConfigVersionData. It is built from this node and the shared deleted-files map on first use,
 * then cached until refreshed or replaced. File counts move upward: changing a node's counter
 * applies the same change to every ConfigurationNode ancestor. compareTo gives the order that
 * DynamicConfigTree uses to insert siblings in sorted position.
 */
package nl.ixvodex.fews.configmanagement;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.util.CompoundKey;

/**
 * This class implements a node in the configuration tree.
 */
public final class ConfigurationNode extends DefaultMutableTreeNode implements Comparable<ConfigurationNode>
{
    public static final String[] SAME_TYPE_CHILD = new String[]{"SAME_TYPE"};
    /**
     * Matches a whole name of non-whitespace characters, a dot and one of the listed extensions,
     * and (?i) makes only the extension case-insensitive; for example "Locations.CSV" matches but
     * "my file.xml" does not, because of the space.
     */
    public static final Pattern ADDITIONAL_DIFF_TEXT_FILE_PATTERN =
        Pattern.compile("[^\\s]+\\.(?i)(xml|html|txt|properties|csv|asc|prj|svg|css|js|kml|shtml)"); // files to allow diff on

    private final String subdirectory;
    private final boolean validationRequired;
    /**
     * Map of deleted file versions, keyed by a compound key of two strings; it is passed unchanged
     * to every ConfigVersionData this node builds.
     */
    private final Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesVersionList;
    private final boolean nameContainsSpace;
    private final ConfigFileTypeSimpleType configFileTypeSimpleType;//The type of these files in the config
    private final String tableName;
    private final String columnName;
    private final DataRelationSimpleType dataRelationSimpleType;
    private final boolean titleNode;
    private String configType;
    /**
     * Index into the versions model; an out-of-range value, such as the -1 given to the root node,
     * makes getDescription and getFileCreationTime read row 0 instead.
     */
    private int selectedRow; //Currently selected row in the panel
    private List<ConfigValidationRef> configRefs;
    private ValidationState validationState;

    /**
     * Cache for getConfigVersionData; null means the model has not been built yet.
     */
    private ConfigVersionData configVersionData = null;

    private String[] childTypes;
    private String activeVersion;
    /**
     * Counts the files beneath this node; it stays consistent only if every increment and decrease
     * goes through the methods that also update the ancestors.
     */
    private int fileCounter = 0; // for indication of how many files exist in this node

    public ConfigurationNode(final String userObject, String subdirectory, String configType, final boolean titleNode,
        final DataRelationSimpleType dataRelationSimpleType, String tableName, String columnName, final String activeVersion,
        final ConfigFileTypeSimpleType configFileTypeSimpleType, final int selectedRow, final List<ConfigValidationRef> configRefs,
        final ValidationState validationState, final String[] childTypes, final boolean validationRequired, final boolean nameContainsSpace,
        Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesList)
    {
        super(userObject);
        this.configType = configType;
        this.dataRelationSimpleType = dataRelationSimpleType;
        this.tableName = tableName;
        this.columnName = columnName;
        this.subdirectory = subdirectory;
        this.activeVersion = activeVersion;
        this.configFileTypeSimpleType = configFileTypeSimpleType;
        this.selectedRow = selectedRow;
        this.configRefs = configRefs;
        this.validationState = validationState;
        this.titleNode = titleNode;
        this.nameContainsSpace = nameContainsSpace;
        this.childTypes = childTypes;
        this.validationRequired = validationRequired;
        deletedConfigFilesVersionList = deletedConfigFilesList;
    }

    public String getConfigType()
    {
        return configType;
    }

    public String getSubdirectory()
    {
        return subdirectory;
    }

    /**
     * Depth-first walk over all descendants, not this node, collecting each one with a non-empty
     * active version under its name; a node without an active version is skipped but its children
     * are still searched, and a later node with the same name replaces an earlier one in the map.
     */
    public Map<String, ConfigurationNode> getActiveConfigurationSubNodes()
    {
        final Map<String, ConfigurationNode> nodesList = new HashMap<String, ConfigurationNode>();
        for (int i = 0, count = getChildCount(); i < count; i++)
        {
            ConfigurationNode child = (ConfigurationNode)getChildAt(i);
            if (child.getActiveVersion() != null && !child.getActiveVersion().isEmpty())
                nodesList.put((String)child.getUserObject(), child);
            // children is the inherited child vector, which stays null until the first child is
            // added, hence the null check.
            if (child.children != null && child.children.size() > 0)
                nodesList.putAll(child.getActiveConfigurationSubNodes()); //Recurse until we find a node without children
        }
        return nodesList;
    }

    public void setConfigType(String configType)
    {
        this.configType = configType;
    }

    public boolean isTitleNode()
    {
        return titleNode;
    }

    public DataRelationSimpleType getDataRelation()
    {
        return dataRelationSimpleType;
    }

    public String getColumnName()
    {
        return columnName;
    }

    public String getTableName()
    {
        return tableName;
    }

    /**
     * Returns the description of the selected version row, which sits in the third-to-last column;
     * for a six-column row that is row[3], and an empty row yields "".
     */
    public String getDescription()
    {
        final List<Object[]> versionsModel = getConfigVersionData().getVersionsModel();
        Object[] row;
        if (selectedRow >= 0 && selectedRow < versionsModel.size())
        {
            row = versionsModel.get(selectedRow);
        }
        else
        {
            row = versionsModel.get(0);
        }
        if (row.length < 1)
        {
            return "";
        }

        return (String)row[row.length - 3];
    }

    /**
     * Reads the creation Timestamp from the fifth-to-last column (row[1] for a six-column row) and
     * returns it in milliseconds; an empty row yields 0.
     */
    public long getFileCreationTime()
    {
        final List<Object[]> versionsModel = getConfigVersionData().getVersionsModel();
        Object[] row;
        if (selectedRow >= 0 && selectedRow < versionsModel.size())
        {
            row = versionsModel.get(selectedRow);
        }
        else
        {
            row = versionsModel.get(0);
        }
        if (row.length < 1)
        {
            return 0L;
        }

        return ((Timestamp)row[row.length - 5]).getTime();
    }

    /**
     * Looks up the row whose first column equals the active version; with no active version it
     * falls back to the selected row's description. If no row matches, the loop leaves row at the
     * model's last row, so that row's description is returned.
     */
    public String getActiveDescription()
    {
        String activeVersion = getActiveVersion();
        if(activeVersion == null)
        {
            return getDescription();
        }
        final List<Object[]> versionsModel = getConfigVersionData().getVersionsModel();

        Object[] row = {"unknown"};
        for (Object[] aVersionsModel : versionsModel)
        {
            row = aVersionsModel;
            if (row.length > 0 && row[0].equals(activeVersion))
            {
                break;
            }
        }

        return (String)row[row.length - 3];
    }

    /**
     * Same row search as getActiveDescription, but with no active version it returns 0 instead of
     * falling back to the selected row.
     */
    public long getActiveFileCreationTime()
    {
        String activeVersion = getActiveVersion();
        if(activeVersion == null)
        {
            return 0L;
        }

        final List<Object[]> versionsModel = getConfigVersionData().getVersionsModel();
        Object[] row = {"unknown"};
        for (Object[] aVersionsModel : versionsModel)
        {
            row = aVersionsModel;
            if (row.length > 0 && row[0].equals(activeVersion))
                break;
        }

        return  ((Timestamp)row[row.length - 5]).getTime();
    }

    public ConfigFileTypeSimpleType getFileType()
    {
        return configFileTypeSimpleType;
    }

    /**
     * Only XML, HTML and TXT count as text types here; other text-like files are recognised by
     * name in isDiffComparable.
     */
    public static boolean isTextConfigFileType(final ConfigFileTypeSimpleType fileType)
    {
        return fileType == ConfigFileTypeSimpleType.XML ||
            fileType == ConfigFileTypeSimpleType.HTML ||
            fileType == ConfigFileTypeSimpleType.TXT;
    }

    public boolean isTextConfigFileType()
    {
        return isTextConfigFileType(configFileTypeSimpleType);
    }

    /**
     * String.valueOf turns a null user object into "null", which the pattern does not match.
     */
    public boolean isDiffComparable()
    {
        return isTextConfigFileType() || ADDITIONAL_DIFF_TEXT_FILE_PATTERN.matcher(String.valueOf(userObject)).matches();
    }

    public int getSelectedRow()
    {
        return selectedRow;
    }

    public void setSelectedRow(int row)
    {
        selectedRow = row;
    }

    public List<ConfigValidationRef> getConfigRefs()
    {
        return configRefs;
    }

    public void setConfigRefs(List<ConfigValidationRef> configRefs)
    {
        this.configRefs = configRefs;
    }

    public ValidationState getValidationState()
    {
        return validationState;
    }

    public void setValidationState(ValidationState validationState)
    {
        this.validationState = validationState;
    }

    public String getActiveVersion()
    {
        return activeVersion;
    }

    public void setActiveVersion(String activeVersion)
    {
        this.activeVersion = activeVersion;
    }

    /**
     * Builds the versions model once and caches it; later calls return the same object until
     * getRefreshedConfigVersionData or setConfigVersionData replaces it.
     */
    public ConfigVersionData getConfigVersionData()
    {
        if (configVersionData == null)
        {
            ConfigVersionData configVersionData = new ConfigVersionData();
            configVersionData.updateVersionsModel(this, deletedConfigFilesVersionList);
            this.configVersionData = configVersionData;
        }

        return configVersionData;
    }

    /**
     * Always rebuilds the versions model and replaces the cache, so later getConfigVersionData
     * calls see the new data.
     */
    public ConfigVersionData getRefreshedConfigVersionData()
    {
        ConfigVersionData configVersionData = new ConfigVersionData();
        configVersionData.updateVersionsModel(this, deletedConfigFilesVersionList);
        this.configVersionData = configVersionData;

        return configVersionData;
    }

    public void setConfigVersionData(ConfigVersionData data)
    {
        this.configVersionData = data;
    }

    public String[] getChildTypes() {
        return childTypes;
    }

    public void setChildTypes(String[] childTypes) {
        this.childTypes = childTypes;
    }

    public boolean isValidationRequired()
    {
        return validationRequired;
    }

    /**
     * Returns this node if it is a title node, otherwise the nearest title ancestor; it returns
     * null once the parent is missing or is not a ConfigurationNode.
     */
    public ConfigurationNode findTitleNode()
    {
        if (isTitleNode())
        {
            return this;
        }
        else if (parent instanceof ConfigurationNode)
        {
            return ((ConfigurationNode)parent).findTitleNode();
        }
        else
        {
            return null;
        }
    }

    public boolean nameContainsSpace()
    {
        return nameContainsSpace;
    }

    /**
     * Recurses up the parent chain so that each ancestor's counter also counts this file.
     */
    public void incrementFileCounter()
    {
        fileCounter++;
        if (parent instanceof ConfigurationNode)
        {
            ((ConfigurationNode)parent).incrementFileCounter();
        }
    }

    /**
     * Subtracts the same amount from this node and every ancestor; for example,
     * decreaseFileCounter(3) on a node at 5 whose parent is at 8 leaves them at 2 and 5.
     */
    public void decreaseFileCounter(int fileCount)
    {
        fileCounter -= fileCount;
        if (parent instanceof ConfigurationNode)
        {
            ((ConfigurationNode)parent).decreaseFileCounter(fileCount);
        }
    }

    public int getFileCounter()
    {
        return fileCounter;
    }

    /**
     * Resets only this node; ancestor counters keep any count they got from it.
     */
    public void resetFileCounter()
    {
        fileCounter = 0;
    }

    /**
     * A null argument sorts after this node. Table name and subdirectory are compared first, then
     * the name without case, so "abc" precedes "ABD", then with case as a tie-breaker, so "ABC"
     * precedes "abc". A null config type or active version sorts before a non-null one.
     */
    public int compareTo(ConfigurationNode o)
    {
        if (o == null)
        {
            return -1;
        }

        if (this == o)
        {
            return 0;
        }

        int compare;

        compare = tableName.compareTo(o.tableName);
        if (compare != 0)
        {
            return compare;
        }

        compare = subdirectory.compareTo(o.subdirectory);
        if (compare != 0)
        {
            return compare;
        }

        compare = ((String)getUserObject()).compareToIgnoreCase((String)o.getUserObject());
        if (compare != 0)
        {
            return compare;
        }

        compare = ((String)getUserObject()).compareTo((String)o.getUserObject());
        if (compare != 0)
        {
            return compare;
        }

        compare = configType == null ? o.configType == null ? 0 : -1 :
            o.configType == null? 1 : configType.compareTo(o.configType);
        if (compare != 0)
        {
            return compare;
        }

        compare = activeVersion == null ? o.activeVersion == null ? 0 : -1 :
            o.activeVersion == null ? 1 : activeVersion.compareTo(o.activeVersion);
        if (compare != 0)
        {
            return compare;
        }

        return 0;
    }
}
