/*
 * Represents one entry in the configuration tree: a title or group node, or a config file whose
 * version history comes from a database table. The node name is the Swing user object, and table,
 * column and deleted-version data are passed to ConfigVersionData when versions are first needed.
 * The description and creation-time getters read rows of that data by position. File counters add
 * up through the ancestor chain, and compareTo gives the sibling order used when nodes are
 * inserted into the tree.
 */
package nl.ixvodex.fews.configmanagement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.tree.DefaultMutableTreeNode;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.common.configupload.ConfigGroup;
import nl.ixvodex.util.CompoundKey;

public final class ConfigurationNode extends DefaultMutableTreeNode implements Comparable<ConfigurationNode> {
    public static final String[] SAME_TYPE_CHILD = {"SAME_TYPE"};
    /**
     * The whole name must be non-whitespace characters, a dot and one of the listed extensions,
     * with the extension matched case-insensitively. For example "Locations.CSV" matches but "my
     * file.xml" does not.
     */
    public static final Pattern ADDITIONAL_DIFF_TEXT_FILE_PATTERN = Pattern.compile("[^\\s]+\\.(?i)(xml|html|txt|properties|csv|asc|prj|svg|css|js|kml|shtml)");

    private final boolean nameContainsSpace;
    private final ConfigFileTypeSimpleType configFileTypeSimpleType;
    private final String subdirectory;
    private final DataRelationSimpleType dataRelationSimpleType;
    private final String tableName;
    private final String columnName;
    private final Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesVersionList;
    private final boolean titleNode;
    private String configType;
    private int selectedRow;
    private String activeVersion;
    /**
     * Built from the database on first use and cached until it is refreshed or replaced.
     */
    private ConfigVersionData configVersionData = null;
    private String[] childTypes;
    /**
     * Counts files below this node, kept up to date by the increment and decrease calls that run
     * up the parent chain.
     */
    private int fileCounter = 0;

    public ConfigurationNode(final String nodeName, final String subdir, final String configType, final boolean titleNode, final DataRelationSimpleType dataRelationSimpleType,
                             final String tablename, final String columnName, final String activeVersion, final ConfigFileTypeSimpleType configFileTypeSimpleType,
                             final int selectedRow, final String[] childTypes, final boolean nameContainsSpace, final Map<CompoundKey<String, String>, Set<String>> deletedConfigFilesVersionList) {
        // The node name becomes the user object, and toString, equality checks and sorting all
        // read it.
        super(nodeName);
        this.configType = configType;
        this.dataRelationSimpleType = dataRelationSimpleType;
        this.tableName = tablename;
        this.columnName = columnName;
        this.subdirectory = subdir;
        this.activeVersion = activeVersion;
        this.configFileTypeSimpleType = configFileTypeSimpleType;
        this.selectedRow = selectedRow;
        this.titleNode = titleNode;
        this.nameContainsSpace = nameContainsSpace;
        this.childTypes = childTypes;
        this.deletedConfigFilesVersionList = deletedConfigFilesVersionList;
    }

    /**
     * Returns the config type
     */
    public String getConfigType() {
        return configType;
    }

    /**
     * Returns the physical subdirectory
     */
    public String getSubdirectory() {
        return subdirectory;
    }

    /**
     * Collects all descendant nodes that have an active version, keyed by node name
     */
    public Map<String, ConfigurationNode> getActiveConfigurationSubNodes() {
        final Map<String, ConfigurationNode> configurationList = new HashMap<>();

        // Walks the whole subtree depth-first. When names repeat, the entry visited later replaces
        // the earlier one in the map.
        for (int index = 0, size = getChildCount(); index < size; index++) {
            final ConfigurationNode node = (ConfigurationNode) getChildAt(index);
            if (node.getActiveVersion() != null && !node.getActiveVersion().isEmpty()) {
                configurationList.put((String) node.getUserObject(), node);
            }
            //check for subnodes
            if (node.children != null && node.children.size() > 0) {
                configurationList.putAll(node.getActiveConfigurationSubNodes());
            }
        }
        return configurationList;
    }

    /**
     * Sets the config type
     */
    public void setConfigType(final String configType) {
        this.configType = configType;
    }

    public boolean isTitleNode() {
        return titleNode;
    }

    public DataRelationSimpleType getDataRelation() {
        return dataRelationSimpleType;
    }

    public String getColumnName() {
        return columnName;
    }
    
    public String getTableName() {
        return tableName;
    }

    public String getDescription() {
        final List<Object[]> versions = getConfigVersionData().getVersionsModel();
        final Object[] data;
        // A selectedRow outside the row range, such as the -1 used for the root, falls back to the
        // first, oldest row.
        if (selectedRow >= 0 && selectedRow < versions.size()) {
            data = versions.get(selectedRow);
        } else {
            data = versions.get(0);
        }

        if (data.length < 1) {
            return "";
        }
        // With six-entry rows, length - 3 is index 3, the description column.
        return (String) data[data.length - 3];
    }

    public long getFileCreationTime() {
        final List<Object[]> versions = getConfigVersionData().getVersionsModel();
        final Object[] data;
        if (selectedRow >= 0 && selectedRow < versions.size()) {
            data = versions.get(selectedRow);
        } else {
            data = versions.get(0);
        }

        if (data.length < 1) {
            return 0;
        }
        // With six-entry rows, length - 5 is index 1, the creation time stored as a Long of
        // milliseconds.
        return (Long) data[data.length - 5];
    }

    public String getActiveDescription() {
        final String selectedVersion = getActiveVersion();

        if (selectedVersion == null) {
            return getDescription();
        }

        final List<Object[]> versions = getConfigVersionData().getVersionsModel();
        Object[] data = {"unknown"};

        // The loop stops at the first row whose version equals the active version. If no row
        // matches, data is left holding the last row.
        for (final Object[] versionData : versions) {
            data = versionData;
            if (data.length > 0 && data[0].equals(selectedVersion)) {
                break;
            }
        }
        return (String) data[data.length - 3];
    }

    public long getActiveFileCreationTime() {
        final String selectedVersion = getActiveVersion();

        if (selectedVersion == null) {
            return 0;
        }

        final List<Object[]> versions = getConfigVersionData().getVersionsModel();
        Object[] data = {"unknown"};

        for (final Object[] versionData : versions) {
            data = versionData;
            if (data.length > 0 && data[0].equals(selectedVersion)) {
                break;
            }
        }
        return (Long) data[data.length - 5];
    }

    public ConfigFileTypeSimpleType getFileType() {
        return configFileTypeSimpleType;
    }

    public boolean isTextConfigFileType() {
        return ConfigGroup.isTextConfigFileType(configFileTypeSimpleType);
    }
    
    public boolean isDiffComparable() {
        // String.valueOf turns a null user object into the text "null", which does not match the
        // pattern.
        return isTextConfigFileType() || ADDITIONAL_DIFF_TEXT_FILE_PATTERN.matcher(String.valueOf(userObject)).matches();
    }

    public int getSelectedRow() {
        return selectedRow;
    }

    public void setSelectedRow(final int selectedRow) {
        this.selectedRow = selectedRow;
    }

    public String getActiveVersion() {
        return activeVersion;
    }
    
    public void setActiveVersion(final String activeVersion) {
        this.activeVersion = activeVersion;
    }

    /**
     * The first call queries the database, and later calls return the cached object without
     * querying again.
     */
    public ConfigVersionData getConfigVersionData() {
        if (configVersionData == null) {
            final ConfigVersionData configVersionData = new ConfigVersionData();
            configVersionData.updateVersionsModel(this, deletedConfigFilesVersionList);
            this.configVersionData = configVersionData;
        }
        return configVersionData;
    }

    /**
     * Always runs a new query and replaces the cached data, so changes made in the database since
     * the last load become visible.
     */
    public ConfigVersionData getRefreshedConfigVersionData() {
        final ConfigVersionData configVersionData = new ConfigVersionData();
        configVersionData.updateVersionsModel(this, deletedConfigFilesVersionList);
        this.configVersionData = configVersionData;
        return this.configVersionData;
    }

    public void setConfigVersionData(final ConfigVersionData configVersionData) {
        this.configVersionData = configVersionData;
    }

    public String[] getChildTypes() {
        return childTypes;
    }

    public void setChildTypes(final String[] childTypes) {
        this.childTypes = childTypes;
    }

    /**
     * Returns this node or the nearest title node above it, or null if the top of the
     * ConfigurationNode chain is reached without one.
     */
    public ConfigurationNode findTitleNode() {
        if (isTitleNode()) {
            return this;
        } else if (parent instanceof ConfigurationNode) {
            return ((ConfigurationNode) parent).findTitleNode();
        } else {
            return null;
        }
    }

    public boolean nameContainsSpace() {
        return nameContainsSpace;
    }

    /**
     * Each ancestor is incremented too, so a node's counter is the total for its whole subtree.
     */
    public void incrementFileCounter() {
        fileCounter++;
        if (parent instanceof ConfigurationNode) {
            ((ConfigurationNode) parent).incrementFileCounter();
        }
    }

    public void decreaseFileCounter(final int count) {
        fileCounter -= count;
        if (parent instanceof ConfigurationNode) {
            ((ConfigurationNode) parent).decreaseFileCounter(count);
        }
    }

    public int getFileCounter() {
        return fileCounter;
    }
    
    /**
     * Only this node is reset. Ancestors keep any counts that this node's earlier increments added
     * to them.
     */
    public void resetFileCounter() {
        fileCounter = 0;
    }

    @Override
    public int compareTo(final ConfigurationNode node) {
        // A null argument sorts after this node.
        if (node == null) {
            return -1;
        }
        if (this == node) {
            return 0;
        }
        // The order is subdirectory, then name, then config type, then active version, and the
        // first difference decides.
        int result = subdirectory.compareTo(node.subdirectory);
        if (result != 0) {
            return result;
        }

        result = ((String) getUserObject()).compareToIgnoreCase((String) node.getUserObject());

        if (result != 0) {
            return result;
        }
        // Breaks ties between names that differ only in case, so "ABC" sorts before "abc" because
        // 'A' (65) is less than 'a' (97).
        result = ((String) getUserObject()).compareTo((String) node.getUserObject());

        if (result != 0) {
            return result;
        }

        // A null config type sorts before any non-null one, and two nulls count as equal. The
        // active-version comparison below works the same way.
        result = configType == null ? node.configType == null ? 0 : -1 :
                node.configType == null ? 1 : configType.compareTo(node.configType);
        if (result != 0) {
            return result;
        }

        result = activeVersion == null ? node.activeVersion == null ? 0 : -1 :
                node.activeVersion == null ? 1 : activeVersion.compareTo(node.activeVersion);
        if (result != 0) {
            return result;
        }
        return 0;
    }
}
