/*
 * Builds the configuration tree in a ThreadSafeDynamicConfigTree from the config groups that
 * ConfigDataAccess supplies: one top-level folder per group, holding one leaf per config name read
 * for that group. populateTree clears the tree and rebuilds every group, while
 * populateManyToManyTreeNodes removes only the many-to-many root folders and re-adds groups whose
 * table is ModuleInstanceConfigs. Each group goes through populateFolderInTree, which loads names
 * and version counts into shared fields, creates the folder, then fills it either grouped by
 * module type parsed from each file's content or normally, with sub-folders taken from
 * descriptions. Sub-folder lookups go through a small LRU cache keyed by pipe-joined node names,
 * and ConfigThreadTask progress is updated as names are processed.
 */
package nl.ixvodex.fews.configmanagement;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.common.configupload.ConfigDataAccess;
import nl.ixvodex.fews.common.configupload.ConfigFileDetails;
import nl.ixvodex.fews.common.configupload.ConfigGroup;
import nl.ixvodex.fews.system.data.tables.ConfigFilesTable;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.TextUtils;

import org.apache.commons.collections4.map.LRUMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class ConfigPopulateTree {

    private static final Logger log = LogManager.getLogger();

    /**
     * Joins node names into nodeCache keys, such as "Root|a|b"; findNodeWithName splits a key on
     * it again to get the list of names passed to the tree lookup.
     */
    public static final char KEY_SEPARATOR_CHAR = '|';

    /**
     * Read once in the constructor; every rebuild walks this same list in its order.
     */
    private final List<ConfigGroup> mConfigGroupList;

    private final ConfigDataAccess mDataAccess;

    /**
     * Both fields hold data for one group at a time: getConfigNames overwrites them, and the
     * population methods that follow read them, so it must run first for the same group. The count
     * map goes from config name to its number of versions.
     */
    private List<String> mConfigNames = null;
    private Map<String, Integer> mConfigNamesCount = null;

    /**
     * Set by populateFolderInTree so the helper methods can add nodes without the tree being
     * passed to them.
     */
    private ThreadSafeDynamicConfigTree mTreePanel = null;
    /**
     * Maps a pipe-joined key to its node. Both populate methods clear it before removing or
     * rebuilding nodes, so no entry survives a rebuild.
     */
    private final LRUMap nodeCache;

    public ConfigPopulateTree(final ConfigDataAccess dataAccess) {
        mDataAccess = dataAccess;
        mConfigGroupList = mDataAccess.getConfigGroupList();
        // Holds at most 10 entries; adding an eleventh evicts the least recently used one.
        nodeCache = new LRUMap( 10 );
    }

    public void populateTree(final ThreadSafeDynamicConfigTree dynamicConfigTree, final boolean mGroupModuleConfigs,
                             final Map<CompoundKey<String,String>, String> descriptionCache,
                             final boolean mConfigTaskManagement) {

        dynamicConfigTree.clear();
        nodeCache.clear();
        final ConfigurationNode rootNode = dynamicConfigTree.getRootNode();
        // The whole tree is rebuilt, so the root count restarts from zero; the partial rebuild
        // below subtracts only the counts of the folders it removes.
        rootNode.resetFileCounter();
        for ( final ConfigGroup configGroup : mConfigGroupList ) {
            populateFolderInTree( dynamicConfigTree, configGroup, mGroupModuleConfigs, descriptionCache, mConfigTaskManagement);
        }
    }

    /**
     * Rebuilds only the many-to-many root folders. Other folders are left as they are, and the
     * node cache is cleared.
     */
    public void populateManyToManyTreeNodes( final ThreadSafeDynamicConfigTree dynamicConfigTree,
                                             final boolean mGroupModuleConfigsp,
                                             final Map<CompoundKey<String,String>, String> descriptionCache,
                                             final boolean mConfigTaskManagementp) {

        nodeCache.clear();
        final ConfigurationNode rootNode = dynamicConfigTree.getRootNode();
        final Enumeration nodeEnumeration = rootNode.children();
        while ( nodeEnumeration.hasMoreElements() ) {
            final ConfigurationNode configurationNode = (ConfigurationNode) nodeEnumeration.nextElement();
            if ( configurationNode.getDataRelation() == DataRelationSimpleType.MANYTOMANY ) {
                // Subtracts the folder's count before removal, so the root total keeps only the
                // folders that stay.
                rootNode.decreaseFileCounter( configurationNode.getFileCounter() );
                dynamicConfigTree.removeNode( configurationNode );
            }
        }
        for ( final ConfigGroup configGroup : mConfigGroupList ) {
            // Only groups on the ModuleInstanceConfigs table (compared ignoring case) are
            // re-added. They go through the same per-group path as a full rebuild.
            if ( "ModuleInstanceConfigs".equalsIgnoreCase( configGroup.getTableName() ) )
                populateFolderInTree( dynamicConfigTree, configGroup, mGroupModuleConfigsp, descriptionCache, mConfigTaskManagementp);
        }
    }

    private void populateFolderInTree( final ThreadSafeDynamicConfigTree dynamicConfigTree,
                                       final ConfigGroup inputConfigGroup, final boolean mGroupModuleConfigs,
                                       final Map<CompoundKey<String,String>, String> descriptionCache,
                                       final boolean configTaskManagement) {
        mTreePanel = dynamicConfigTree;
        final String tableName = inputConfigGroup.getTableName();
        // When the names can't be read, the group is skipped entirely and gets no folder node.
        if (!getConfigNames( inputConfigGroup )) return;
        // The folder is created before the empty check below, so a group with no names still shows
        // an empty folder.
        final ConfigurationNode parentNode = createFolderNode( inputConfigGroup );

        // Populate the folder's sub-nodes
        if ( configTaskManagement ) {
            // The task length counts every name, including ones that normal population later
            // skips.
            ConfigThreadTask.setLengthOfTask( mConfigNames.size() );
            ConfigThreadTask.setCurrent( 0 );
            ConfigThreadTask.setMessage( "Populating " + inputConfigGroup.getGroupName() );
        }

        if ( mConfigNames.isEmpty() ) return;

        // Grouping happens only when both the table matches and the flag is set; with the flag
        // off, module instance configs go through normal population as well.
        if ( "ModuleInstanceConfigs".equalsIgnoreCase( tableName )  && mGroupModuleConfigs ) {
            // Grouped population does not need description information
            try {
                // An exception stops the rest of this group, but nodes already added stay in the
                // tree.
                populateGroupedModuleConfigs( inputConfigGroup, parentNode );
            } catch ( final Exception e ) {
                log.error( "Error populating configuration group: " + parentNode, e );
            }
        }
        else {
            // Normal population
            try {
                normalPopulation( inputConfigGroup, parentNode, descriptionCache,configTaskManagement );
            } catch ( final Exception e ) {
                log.error( "Error populating configuration group: " + parentNode );
            }
        }
    }

    /**
     * Returns true only when both the name list and the counts were read. On failure, the count
     * map becomes an empty map only if no earlier group had set it.
     */
    private boolean getConfigNames ( final ConfigGroup configGroup ) {
        final String groupName = configGroup.getGroupName();
        final String tableName = configGroup.getTableName();
        final String columnName = configGroup.getColumnName();
        try {
            mConfigNames = mDataAccess.getSystemConfigNames( tableName, columnName );
            mConfigNamesCount = mDataAccess.countSystemConfigNames( tableName, columnName );
        }
        catch ( final Exception e ) {
            log.warn("Could not retrieve configuration group data from local data store for group name: {} table Name: {} column name: {}. {}", groupName, tableName, columnName,e);
            if ( mConfigNamesCount == null )
                mConfigNamesCount = new HashMap<String, Integer>();
            return false;
        }
        return true;
    }

    private ConfigurationNode createFolderNode(final ConfigGroup inputConfigGroup) {
        // Create branch node
        final String groupName = inputConfigGroup.getGroupName();
        final String tableName = inputConfigGroup.getTableName();
        final String columnName = inputConfigGroup.getColumnName();
        final String sortedColumnName = inputConfigGroup.getSubDir();
        final DataRelationSimpleType configDataRelation = inputConfigGroup.getDataRelation();
        final ConfigFileTypeSimpleType fileType = inputConfigGroup.getFileType();
        final String[] childTypes = inputConfigGroup.getChildTypes();
        final boolean configTypeContainsSpace = inputConfigGroup.configTypeContainsSpace();

        // Added with a null parent, the flag true, an empty description and -1 in the position
        // where leaves pass their version count.
        final ConfigurationNode parentNode =
                mTreePanel.addObject(
                        null,
                        groupName,
                        sortedColumnName,
                        ConfigDataAccess.getTypeNotFound(),
                        true,
                        configDataRelation,
                        tableName,
                        columnName,
                        "",
                        fileType,
                        -1,
                        false,
                        childTypes,
                        configTypeContainsSpace);
        return parentNode;
    }

    /**
     * Adds one leaf per name, under the group folder or under a sub-folder path taken from the
     * database description. The text shown with each leaf comes from descriptionCache instead.
     */
    private void normalPopulation(final ConfigGroup inputConfigGroup, final ConfigurationNode parentNode,
                                  final Map<CompoundKey<String, String>, String> descriptionCache,
                                  final boolean configTaskManagement) throws Exception {
        final String tableName = inputConfigGroup.getTableName();
        final String columnName = inputConfigGroup.getColumnName();
        final String sortedColumnName = inputConfigGroup.getSubDir();
        final DataRelationSimpleType configDataRelation = inputConfigGroup.getDataRelation();
        final ConfigFileTypeSimpleType fileType = inputConfigGroup.getFileType();
        final boolean configTypeContainsSpace = inputConfigGroup.configTypeContainsSpace();
        final String directoryName = ConfigFileDetails.getDirectoryName( tableName );
        // Used here only to derive sub-folder paths, through getSubFolderStringFromDescription.
        final Map<String, Box<String, Integer>> configNameDescriptionMap = mDataAccess.getDescriptionMapFromDB( tableName, columnName );

        // A one-element array holding null, passed as the child types of every sub-folder created
        // in this method.
        final String[]  currentChildTypes   = new String[] { null };
        final boolean   inheritDescription  = false;

        for ( int i = 0; i < mConfigNames.size(); i++ ) {
            if ( configTaskManagement ) {
                // Progress is set before the skip checks, so skipped names still advance the bar.
                ConfigThreadTask.setCurrent( i );
            }
            final String configName = mConfigNames.get( i );
            String description = "";
            // The group name is compared exactly, and only names starting with "MC:" or "MC_" are
            // hidden.
            if ( inputConfigGroup.getGroupName().equals( "WorkflowFiles" ) && ( configName.startsWith( "MC:" ) ||
                    configName.startsWith( "MC_" ) ) ) continue;   // Hide "MC" prefixed workflow files
            else if ( ConfigFilesTable.isObsoleteConfigFile( inputConfigGroup.getGroupName(), configName ) ) continue;
            // Get description of current filename seen in the tree node
            final CompoundKey keyPair = new CompoundKey( directoryName, configName );
            // The cache is keyed by directory name and config name; when the key is absent the
            // description becomes null instead of the empty default.
            description = descriptionCache.get( keyPair );

            // Unboxed straight from the count map filled by getConfigNames for this group.
            final int numberOfVersions = mConfigNamesCount.get( configName );
            String id = "";

            // Hide the repeated config sub folder names
            String[] typeList = new String[]{id};
            if ( fileType == ConfigFileTypeSimpleType.XML ) {
                typeList  = ConfigurationNode.SAME_TYPE_CHILD;
                id        = null;
            }

            ConfigurationNode destinationNode = parentNode;
            // For example, a description "Rivers/North/gauges" yields "Rivers/North", and the leaf
            // goes under the Rivers then North sub-folders.
            String subFolderString = getSubFolderStringFromDescription(configNameDescriptionMap, configName);
            if (subFolderString != null)
                destinationNode = addSubNodeWithName(parentNode, subFolderString, mTreePanel, sortedColumnName, configDataRelation,
                        tableName, columnName, fileType, currentChildTypes, configTypeContainsSpace);
            mTreePanel.addObject(
                    destinationNode,
                    configName,
                    sortedColumnName,
                    id,
                    false,
                    configDataRelation,
                    tableName,
                    columnName,
                    description,
                    fileType,
                    numberOfVersions,
                    inheritDescription,
                    typeList,
                    configTypeContainsSpace );
            // Counts the leaf on the folder that received it: the sub-folder when one was used,
            // otherwise the group folder.
            destinationNode.incrementFileCounter();
        }
    }

    /**
     *  Attempt to parse a folder-like "subfolder path" from a description.
     * Return null if not present.
     */
    private static String getSubFolderStringFromDescription(Map<String, Box<String, Integer>> configNameDescriptionMap, String configName) {
        // Returns the part of the description before its last '/'. For example, "a/b/c" gives
        // "a/b", "abc" gives null, "/abc" gives null (slash at 0) and "a/" gives "a". The map must
        // hold an entry for configName.
        String description = configNameDescriptionMap.get(configName).getObject0();
        if (description == null) return null;
        int slash = description.lastIndexOf('/');
        if (slash <= 0) return null;  // Ignore descriptions that start with a /
        else return description.substring(0, slash);
    }

    /**
     * For each name, reads the content of its active version, parses the module type from it, and
     * files the leaf under a sub-folder named by that type. The active version string goes in the
     * description position.
     */
    private void populateGroupedModuleConfigs( final ConfigGroup inputConfigGroup, final ConfigurationNode parentNode )
            throws Exception {
        final String tableName            = inputConfigGroup.getTableName();
        final String columnName           = inputConfigGroup.getColumnName();
        final String sortedColumnName     = inputConfigGroup.getSubDir();
        final DataRelationSimpleType configDataRelation = inputConfigGroup.getDataRelation();
        final ConfigFileTypeSimpleType fileType = inputConfigGroup.getFileType();
        final boolean configTypeContainsSpace = inputConfigGroup.configTypeContainsSpace();

        // Create Module Instances in the tree
        // First ask the Database for all active Module Configurations
        final Map<String, String> activeVersionMap = mDataAccess.getActiveVersionsMapFromDB( tableName, columnName );
        // Unlike normal population, progress is updated here whether or not task management was
        // requested.
        ConfigThreadTask.setLengthOfTask( mConfigNames.size() );

        // Populate the tree with the List of module configurations
        for ( int i = 0; i < mConfigNames.size(); i++ ) {
            // Validating entries read from DB
            ConfigThreadTask.setCurrent( i );
            final String configName = mConfigNames.get( i );
            // Null when the name has no entry in the active version map; that null is passed on to
            // the content lookup.
            final String currentVersion = activeVersionMap.get( configName );
            final String configContent = mDataAccess.retrieveContentFromDB(
                    tableName,
                    columnName,
                    configName,
                    currentVersion );
            try {
                // Parsing can throw SAXException, which skips only this name. Any other exception
                // leaves the loop and ends the whole group.
                final String type = ConfigManFileOperations.getType( configContent );
                final int numberOfVersions = mConfigNamesCount.get( configName );
                // Child types of the group node and of the module instance node
                final String[] currentChildTypes = new String[] { type };
                // Add new subnode, Configuration Families, to the Module Instances File Group,
                ConfigurationNode newGroupNode = addSubNodeWithName(parentNode, type, mTreePanel,
                        sortedColumnName, configDataRelation, tableName, columnName, fileType, currentChildTypes,
                        configTypeContainsSpace);

                // If this group node for your child module configuration type has not yet been created, create it now
                if ( newGroupNode == null ) {
                    // A fallback for when addSubNodeWithName yields null: the type node is added
                    // straight under the group folder, with the type as its id.
                    newGroupNode = mTreePanel.addObject( parentNode, type, sortedColumnName, type, true,
                            configDataRelation, tableName, columnName, "", fileType, -1, false,
                            currentChildTypes, configTypeContainsSpace );
                }
                // Now create new module instance node
                mTreePanel.addObject(
                        newGroupNode,
                        configName,
                        sortedColumnName,
                        type,
                        false,
                        configDataRelation,
                        tableName,
                        columnName,
                        currentVersion,
                        fileType,
                        numberOfVersions,
                        false,
                        currentChildTypes,
                        configTypeContainsSpace );
                // Counts the module instance on its type node, not on the group folder.
                newGroupNode.incrementFileCounter();
            } catch ( final SAXException e ) {
                // Will happen for empty or invalid config files
                if (log.isDebugEnabled()) log.debug( "Error processing configuration name: " + configName + " for population." );
            }
        }
    }

    /**
     * A cache hit returns at once. On a miss, the tree is searched from parentNode with the split
     * key, and the result is cached even when it is null. A cached null reads the same as a miss,
     * so a path that isn't found is searched again on the next call.
     */
    private ConfigurationNode findNodeWithName(final String key, final ConfigurationNode parentNode, final ThreadSafeDynamicConfigTree treePanel) {
        final Object cachedValue = nodeCache.get( key );
        if( cachedValue != null ){
            return ( ConfigurationNode ) cachedValue;
        }else
        {
            final ConfigurationNode configurationNode = treePanel.findNodeWithName( parentNode, TextUtils.split( key, KEY_SEPARATOR_CHAR ) );
            nodeCache.put( key, configurationNode );
            return configurationNode;
        }
    }

    /**
     * Walks the '/'-separated segments of subNodeName, extending the key and looking each segment
     * up under the deepest node found so far. The walk stops at the first missing segment, and the
     * rest of the path, slashes included, becomes one node created under that deepest node.
     * Example: parent "Root", name "a/b" with Root|a present: "Root|a" is found, sub becomes "b",
     * then "Root|a|b" is looked up under a and created if missing.
     */
    private ConfigurationNode addSubNodeWithName(final ConfigurationNode parentNode, final String subNodeName, final ThreadSafeDynamicConfigTree treePanel,
                                                 final String sortedColumnName, final DataRelationSimpleType configDataRelation, final String tableName,
                                                 final String columnName, final ConfigFileTypeSimpleType fileType, final String[] childTypes,
                                                 boolean configTypeContainsSpace) {

        // Keys start with the string of the parent's user object, so equal paths under different
        // group folders don't collide.
        final StringBuilder key = new StringBuilder( parentNode.getUserObject().toString() );
        int pos = subNodeName.indexOf("/");
        ConfigurationNode subNode = parentNode;
        // Deepest existing node found along the path
        ConfigurationNode baseNode = parentNode;
        String sub = subNodeName;
        // When a lookup fails, subNode becomes null and the loop ends; sub and baseNode still hold
        // the last successful step.
        while (pos != -1 && subNode != null) {
            key.append( KEY_SEPARATOR_CHAR + sub.substring(0,pos));
            subNode = findNodeWithName(key.toString(), subNode, treePanel);
            if (subNode != null) {
                sub = sub.substring(pos+1, sub.length());
                pos = sub.indexOf("/");
                baseNode = subNode;
            }
        }

        key.append(KEY_SEPARATOR_CHAR + sub);
        ConfigurationNode newNode = findNodeWithName(key.toString(), baseNode, treePanel);
        // A node created here isn't put into nodeCache; the next lookup of its key finds it in the
        // tree and caches it then. sortedColumnName also fills the position where leaves pass
        // their id.
        if (newNode == null)
            // Create a new node
            newNode = mTreePanel.addObject(
                    baseNode,
                    sub,
                    sortedColumnName,
                    sortedColumnName,
                    true,
                    configDataRelation,
                    tableName,
                    columnName,
                    "",
                    fileType,
                    -1,
                    false,
                    childTypes,
                    configTypeContainsSpace);

        return newNode;
    }
}
