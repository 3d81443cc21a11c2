/*
 * Builds the configuration tree from the local data store. For each configuration group it reads
 * the config names and their counts, adds a folder node, and then adds one file node per name.
 * Each file goes either under subfolders taken from its description path or, for
 * ModuleInstanceConfigs with module grouping on, under a folder per type parsed from the file's
 * content. Names, counts and the target tree sit in fields that populateFolderInTree sets for each
 * group, so the population helpers only work after those are filled. A small LRU cache of found
 * nodes, keyed by the '|'-joined path, speeds repeated subfolder lookups and is cleared on each
 * full rebuild.
 */
package nl.ixvodex.fews.configmanagement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.system.data.tables.ConfigFilesTable;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.TextUtils;

import org.apache.commons.collections.map.LRUMap;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xml.sax.SAXException;

public class ConfigPopulateTree
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Joins path segments into nodeCache keys; findNodeWithName splits a key at this character to
     * get the path it hands to the tree search.
     */
    public static final char KEY_SEPARATOR_CHAR = '|';

    private final List<ConfigGroup> mConfigGroupList;
    private final ConfigDataAccess mDataAccess;
    private final ConfigValidate mValidate;
    /**
     * Names of the group being populated, replaced by each successful getConfigNames call; null
     * until the first group is read.
     */
    private List<String> mConfigNames = null;
    /**
     * Per-name counts for the same group; each name taken from mConfigNames is unboxed from this
     * map, so it needs an entry for every name.
     */
    private Map<String,Integer> mConfigNamesCount = null;
    /**
     * Tree being filled, set by populateFolderInTree and used by the helpers it calls, including
     * createFolderNode and the insert in addSubNodeWithName.
     */
    private ThreadSafeDynamicConfigTree mTreePanel = null;
    /**
     * Maps cache keys to nodes, keeping at most ten entries and dropping the least recently used.
     */
    private final LRUMap nodeCache;

    public ConfigPopulateTree(ConfigDataAccess dataAccess,
                              ConfigValidate validate)
    {
        mDataAccess = dataAccess;
        mConfigGroupList = mDataAccess.getConfigGroupList();
        mValidate = validate;
        nodeCache = new LRUMap(10);
    }

    /**
     * Full rebuild: empties the tree and the node cache and resets the root's file counter before
     * adding every group in list order, so counters and cached nodes never point into a previous
     * tree.
     */
    public void populateTree(final ThreadSafeDynamicConfigTree treePanel,
                             final boolean groupModules,
                             final Map<CompoundKey<String,String>,String> directoryMap,
                             final boolean showProgress)
    {
        treePanel.clear();
        nodeCache.clear();
        final ConfigurationNode rootNode = (ConfigurationNode)treePanel.getRootNode();
        rootNode.resetFileCounter();

        for (ConfigGroup configGroup : mConfigGroupList)
            populateFolderInTree(treePanel, configGroup, groupModules, directoryMap, showProgress);
    }

    /**
     * Rebuilds only the many-to-many part. Each many-to-many child of the root is first handed to
     * the validation map, its file count is subtracted from the root, and the node is removed;
     * then only the ModuleInstanceConfigs groups are populated again.
     */
    public void populateManyToManyTreeNodes(final ThreadSafeDynamicConfigTree treePanel,
                                            final boolean groupModules,
                                            final Map<CompoundKey<String,String>,String> directoryMap,
                                            final boolean showProgress)
    {
        final ConfigurationNode rootNode = (ConfigurationNode)treePanel.getRootNode();

        for (Enumeration enumeration = rootNode.children(); enumeration.hasMoreElements();)
        {
            ConfigurationNode node = (ConfigurationNode)enumeration.nextElement();
            if (node.getDataRelation() == DataRelationSimpleType.MANYTOMANY)
            {
                mValidate.populateValidationMap(node, groupModules);
                // Subtracting before removal keeps the root's file counter equal to the files
                // still in the tree.
                rootNode.decreaseFileCounter(node.getFileCounter());
                treePanel.removeNode(node);
            }
        }

        for (ConfigGroup configGroup : mConfigGroupList)
            if (configGroup.getTableName().equalsIgnoreCase("ModuleInstanceConfigs"))
                populateFolderInTree(treePanel, configGroup, groupModules, directoryMap, showProgress);
    }

    private void populateFolderInTree(final ThreadSafeDynamicConfigTree treePanel,
                                      final ConfigGroup configGroup,
                                      final boolean groupModules,
                                      final Map<CompoundKey<String,String>,String> directoryMap,
                                      final boolean showProgress)
    {
        mTreePanel = treePanel;
        String tableName = configGroup.getTableName();

        // Stops without adding a folder when the names could not be read; getConfigNames has
        // already logged why.
        if (!getConfigNames(configGroup))
            return;

        // The folder is added before the empty check, so a group without names still shows as an
        // empty folder.
        ConfigurationNode folderNode = createFolderNode(configGroup);

        if (showProgress)
        {
            // Progress length is the number of names, including names that normalPopulation later
            // skips.
            ConfigThreadTask.setLengthOfTask(mConfigNames.size());
            ConfigThreadTask.setCurrent(0);
            ConfigThreadTask.setMessage("Populating " + configGroup.getGroupName());
        }

        if (mConfigNames.isEmpty())
            return;

        // Grouped population parses each file to learn its type. Its failures are logged only at
        // debug level, while the normal path logs at error level. In both cases a failure ends
        // this group but not the loop over the other groups.
        if (tableName.equalsIgnoreCase("ModuleInstanceConfigs") && groupModules)
        {
            try
            {
                populateGroupedModuleConfigs(configGroup, folderNode);
            }
            catch (Exception e)
            {
                if (log.isDebugEnabled())
                    log.debug("Error populating configuration group: " + folderNode);
            }
        }
        else
        {
            try
            {
                normalPopulation(configGroup, folderNode, directoryMap, showProgress);
            }
            catch (Exception e)
            {
                log.error("Error populating configuration group: " + folderNode);
            }
        }
    }

    /**
     * Fills the shared name and count fields and returns true. On any exception it logs a warning
     * and returns false, and the caller then reads neither field.
     */
    private boolean getConfigNames(ConfigGroup configGroup)
    {
        String configGroupName = configGroup.getGroupName();
        String tableName = configGroup.getTableName();
        String columnName = configGroup.getColumnName();

        try
        {
            mConfigNames = ConfigDataAccess.getSystemConfigNames(tableName, columnName);
            mConfigNamesCount = ConfigDataAccess.countSystemConfigNames(tableName, columnName);
            return true;
        }
        catch (Exception e)
        {
            log.warn("Could not retrieve configuration group data from local data store for group name: " + configGroupName
                      + " table Name: " + tableName
                      + " column name: " + columnName
                      + ".", e);
            return false;
        }
    }

    /**
     * Adds the group's top-level folder node with a null parent, the type-not-found marker as its
     * type, no active version, a count of -1 and an empty, unvalidated reference list.
     */
    private ConfigurationNode createFolderNode(ConfigGroup configGroup)
    {
        String configGroupName = configGroup.getGroupName();
        String tableName = configGroup.getTableName();
        String columnName = configGroup.getColumnName();
        String subDir = configGroup.getSubDir();
        DataRelationSimpleType dataRelation = configGroup.getDataRelation();
        ConfigFileTypeSimpleType fileType = configGroup.getFileType();
        String[] childTypes = configGroup.getChildTypes();
        boolean configTypeContainsSpace = configGroup.configTypeContainsSpace();

        return mTreePanel.addObject(null, configGroupName, subDir, ConfigDataAccess.getTypeNotFound(),
                                    true, dataRelation, tableName, columnName, "", fileType, -1,
                                    new ArrayList<ValidationRef>(), ValidationState.UNVALIDATED, false,
                                    childTypes, true, configTypeContainsSpace);
    }

    /**
     * Adds one file node per name, in mConfigNames order, placing it under the subfolder path
     * found in its description when there is one.
     */
    private void normalPopulation(final ConfigGroup configGroup,
                                  final ConfigurationNode folderNode,
                                  final Map<CompoundKey<String,String>,String> directoryMap,
                                  final boolean showProgress)
          throws Exception
    {
        String tableName = configGroup.getTableName();
        String columnName = configGroup.getColumnName();
        String subDir = configGroup.getSubDir();
        DataRelationSimpleType dataRelation = configGroup.getDataRelation();
        ConfigFileTypeSimpleType fileType = configGroup.getFileType();
        boolean configTypeContainsSpace = configGroup.configTypeContainsSpace();
        String directoryName = ConfigFileDetails.getDirectoryName(tableName);
        Map<String,Box<String,Integer>> descriptionMap = ConfigDataAccess.getDescriptionMapFromDB(tableName, columnName);
        String[] childTypes = {null};

        for (int i = 0; i < mConfigNames.size(); i++)
        {
            if (showProgress)
                ConfigThreadTask.setCurrent(i);

            String name = mConfigNames.get(i);
            // Workflow names beginning with MC: or MC_ are left out of the WorkflowFiles group,
            // and so are names that ConfigFilesTable marks obsolete for the group.
            if (configGroup.getGroupName().equals("WorkflowFiles") && (name.startsWith("MC:") || name.startsWith("MC_")))
                continue;
            if (ConfigFilesTable.isObsoleteConfigFile(configGroup.getGroupName(), name))
                continue;

            // The active version is looked up by (directory name, config name); a name absent from
            // directoryMap gets null.
            String activeVersion = directoryMap.get(new CompoundKey<>(directoryName, name));
            // Unboxing throws if the count map lacks this name, and that exception ends the group
            // in populateFolderInTree.
            int count = mConfigNamesCount.get(name);
            String type = "";
            String[] sameTypeChild = new String[]{""};
            boolean validate;
            ValidationState validationState;
            List<ValidationRef> validationRefsList;
            // XML files start unvalidated, with references fetched by file name unless the group
            // is many-to-many, and get a null type plus SAME_TYPE_CHILD. Other files need no
            // validation: they are marked SUCCESS, with an empty type and no references.
            if (fileType == ConfigFileTypeSimpleType.XML)
            {
                validate = true;
                validationState = ValidationState.UNVALIDATED;
                if (dataRelation == DataRelationSimpleType.MANYTOMANY)
                {
                    validationRefsList = new ArrayList<>();
                }
                else
                {
                    validationRefsList = mDataAccess.getValidationRefsList(name);
                }
                sameTypeChild = ConfigurationNode.SAME_TYPE_CHILD;
                type = null;
            }
            else
            {
                validate = false;
                validationState = ValidationState.SUCCESS;
                validationRefsList = new ArrayList<>();
            }

            // For a description such as reports/daily/summary, the file goes under reports/daily,
            // which is created as needed; subfolders get childTypes {null}.
            String subFolderName = getSubFolderStringFromDescription(descriptionMap, name);
            ConfigurationNode newParent = folderNode;
            if (subFolderName != null)
                newParent = addSubNodeWithName(folderNode,
                                               subFolderName,
                                               mTreePanel,
                                               subDir,
                                               dataRelation,
                                               tableName,
                                               columnName,
                                               fileType,
                                               childTypes,
                                               configTypeContainsSpace);
            mTreePanel.addObject(newParent, name, subDir, type, false,
                                 dataRelation, tableName, columnName, activeVersion, fileType, count,
                                 validationRefsList, validationState, false, sameTypeChild, validate,
                                 configTypeContainsSpace);
            // Counts the file on its immediate parent, which is the subfolder when one was used,
            // then runs the parent validation check from the group folder after each file.
            newParent.incrementFileCounter();
            ConfigValidate.checkAllParentValidation(folderNode);
        }
    }

    /**
     * Returns the part of the description before its last '/': "a/b/c" gives "a/b". A description
     * with no '/', one whose only '/' is at index 0, or a null description gives null, and the
     * file then stays in the group folder.
     */
    private static String getSubFolderStringFromDescription(Map<String, Box<String,Integer>> descriptionMap, String name)
    {
        String description = descriptionMap.get(name).getObject0();

        if (description == null)
            return null;

        int index = description.lastIndexOf('/');
        if (index > 0)
            return description.substring(0, index);
        else
            return null;
    }

    /**
     * Groups ModuleInstanceConfigs by type. For each name it reads the content of the active
     * version, parses the type from it, and puts the file under a folder named after that type,
     * creating the folder on first use.
     */
    private void populateGroupedModuleConfigs(ConfigGroup configGroup,
                                              final ConfigurationNode folderNode)
          throws Exception
    {
        String tableName = configGroup.getTableName();
        String columnName = configGroup.getColumnName();
        String subDir = configGroup.getSubDir();
        DataRelationSimpleType dataRelation = configGroup.getDataRelation();
        ConfigFileTypeSimpleType fileType = configGroup.getFileType();
        boolean configTypeContainsSpace = configGroup.configTypeContainsSpace();
        String activeVersion = null;
        ValidationState validationState = null;

        Map<String,String> activeVersionsMap = ConfigDataAccess.getActiveVersionsMapFromDB(tableName, columnName);

        for (int i = 0; i < mConfigNames.size(); i++)
        {
            // Progress is updated here whatever showProgress was.
            ConfigThreadTask.setCurrent(i);
            String name = mConfigNames.get(i);
            activeVersion = activeVersionsMap.get(name);
            String value = ConfigDataAccess.retrieveContentFromDB(tableName, columnName, name, activeVersion);

            String type;
            try
            {
                // A SAXException from parsing skips only this name. Other exceptions, including a
                // failed content read, end the whole group.
                type = ConfigManFileOperations.getType(value);
                try
                {
                    // Any failure to read the stored state falls back to UNVALIDATED. The variable
                    // lives outside the loop but is reassigned for every parsed name.
                    validationState = mValidate.getValidationState(name);
                }
                catch (Exception e1)
                {
                    validationState = ValidationState.UNVALIDATED;
                }

                // Unlike the normal path, references are looked up by the parsed type rather than
                // by the file name.
                List<ValidationRef> validationRefsList = mDataAccess.getValidationRefsList(type);
                int count = mConfigNamesCount.get(name);
                String[] childTypes = {type};
                ConfigurationNode ourParent = addSubNodeWithName(folderNode,
                                                                 type,
                                                                 mTreePanel,
                                                                 subDir,
                                                                 dataRelation,
                                                                 tableName,
                                                                 columnName,
                                                                 fileType,
                                                                 childTypes,
                                                                 configTypeContainsSpace);
                // Fallback insert of the type folder directly under the group folder, using the
                // type as both its name and its type.
                if (ourParent == null)
                    ourParent = mTreePanel.addObject(folderNode, type, subDir, type, true,
                                                     dataRelation, tableName, columnName, "", fileType, -1,
                                                     new ArrayList<>(), ValidationState.UNVALIDATED, false,
                                                     childTypes, true, configTypeContainsSpace);

                mTreePanel.addObject(ourParent, name, subDir, type, false,
                                     dataRelation, tableName, columnName, activeVersion, fileType, count,
                                     validationRefsList, validationState, false, childTypes, true,
                                     configTypeContainsSpace);
                ourParent.incrementFileCounter();
                ConfigValidate.checkAllParentValidation(folderNode);
            }
            catch (SAXException e)
            {
                if (log.isDebugEnabled())
                    log.debug("Error processing configuration name: " + name + " for population.");

            }
        }
    }

    /**
     * Returns the cached node for the key; otherwise it searches the tree from parent, with the
     * key split at '|', and caches the result. A cached null counts as a miss, so a node added
     * after a failed lookup is found by the next search.
     */
    private ConfigurationNode findNodeWithName(final String cacheKey,
                                               final ConfigurationNode parent,
                                               final ThreadSafeDynamicConfigTree treePanel)
    {
        Object obj = nodeCache.get(cacheKey);
        if (obj != null)
            return (ConfigurationNode)obj;

        ConfigurationNode node = treePanel.findNodeWithName(parent, TextUtils.split(cacheKey, KEY_SEPARATOR_CHAR));
        nodeCache.put(cacheKey, node);
        return node;
    }

    /**
     * Walks subDirName one '/'-separated segment at a time below parent, extending the cache key
     * with each segment, then finds or adds the last segment. For parent "Root" and "a/b" it looks
     * up Root|a, then Root|a|b, adding b under a if b is absent. If a middle segment is missing,
     * the loop stops and the remaining text, slashes included, is looked up and added as one child
     * name under the deepest node found.
     */
    private ConfigurationNode addSubNodeWithName(ConfigurationNode parent,
                                                 String subDirName,
                                                 ThreadSafeDynamicConfigTree treePanel,
                                                 String subDir,
                                                 DataRelationSimpleType dataRelation,
                                                 String tableName,
                                                 String columnName,
                                                 ConfigFileTypeSimpleType fileType,
                                                 String[] childTypes,
                                                 boolean configTypeContainsSpace)
    {
        // Cache keys start with the parent's displayed text, so the same subfolder path under
        // different groups gets different keys.
        StringBuilder cacheKey = new StringBuilder(parent.getUserObject().toString());

        ConfigurationNode node;
        int subDirCharPos = subDirName.indexOf("/");

        node = parent;
        while (subDirCharPos != -1 && node != null)
        {
            cacheKey.append(KEY_SEPARATOR_CHAR + subDirName.substring(0, subDirCharPos));
            node = findNodeWithName(cacheKey.toString(), node, treePanel);
            if (node != null)
            {
                subDirName = subDirName.substring(subDirCharPos + 1, subDirName.length());
                subDirCharPos = subDirName.indexOf("/");
                parent = node;
            }
        }

        cacheKey.append(KEY_SEPARATOR_CHAR + subDirName);
        node = findNodeWithName(cacheKey.toString(), parent, treePanel);
        if (node == null)
            node = mTreePanel.addObject(parent, subDirName, subDir, subDir, true,
                              dataRelation, tableName, columnName, "", fileType, -1,
                              new ArrayList<>(), ValidationState.UNVALIDATED, false,
                              childTypes, true, configTypeContainsSpace);

        return node;
    }
}
