package nl.ixvodex.fews.configmanagement;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;
import nl.ixvodex.fews.master.common.util.MCWorkflowDefs;
import nl.ixvodex.util.sql.ExtendedConnection;
import nl.ixvodex.util.sql.ExtendedPreparedStatement;

import org.apache.commons.collections.map.LRUMap;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Builds the configuration tree from the database, one folder node per config group. Files go
 * under subfolder or type nodes. Progress is reported through the static ConfigThreadTask
 * counters.
 */
public class ConfigPopulateTree {
    // Local instance variables
    private static final Logger log = Logger.getLogger(ConfigInsert.class);
    /**
     * Raw list. Each element is cast to ConfigGroup when iterated.
     */
    private ArrayList mConfigGroupList;
    private ConfigDataAccess mDataAccess;
    private ConfigValidate mValidate;
    /**
     * Names of the group currently being populated. getConfigNames replaces this for every group,
     * together with mConfigNamesCount.
     */
    private ArrayList<String> mConfigNames;
    private HashMap<String, Integer> mConfigNamesCount; // counts the number of occurrence of a configNames.
    /**
     * Set at the start of each folder population so the helper methods add nodes to the tree being
     * filled.
     */
    private ThreadSafeDynamicConfigTree mTreePanel;
    /**
     * Caches name lookups under a parent, keyed by parent and name.
     */
    private LRUMap nodeCache;

    // Constructor
    public ConfigPopulateTree(final ConfigDataAccess dataAccess, final ConfigValidate validate) {
        mDataAccess = dataAccess;
        mConfigGroupList = mDataAccess.getConfigGroupList();
        mValidate = validate;
        // Holds at most 10 entries. The least recently used entry is evicted, and the next lookup
        // for it searches the tree again.
        nodeCache = new LRUMap(10);
    }

    /**
     * Public method which populates the 'treePanel' using the config group list of the data access object.
     *
     * @param treePanel         - the tree structure to populate
     * @param group             - is the population table based on the configuration group specification
     */
    public void populateTree(final ThreadSafeDynamicConfigTree treePanel, final boolean group) {
        // clear the tree
        treePanel.clear();
        // reset the file counter
        treePanel.getRootNode().resetFileCounter();

        // Each group becomes one top-level folder. A group whose names cannot be read gets no
        // folder at all.
        for (final Object aMConfigGroupList : mConfigGroupList) {
            final ConfigGroup configGroup = (ConfigGroup) aMConfigGroupList;
            populateFolderInTree(treePanel, configGroup, group);
        }
    }

    /**
     * This method populate the Many To Many nodes in 2 stages as described below.<br>
     * Stage 1 : <br>
     * The method find all the Many To Many nodes directly under the root node, populate the validation map using the
     * nodes and finally removes the nodes from the tree.<br>
     * Stage 2:<br> The configGroupList is searched for "ModuleInstanceConfigs" entry. Once found the population of
     * the "ModuleInstanceConfigs" table is repeated.
     *
     * @param treePanel - the tree structure
     * @param group     - is the population table based on the configuration group specification
     */
    public void populateManyToManyTreeNodes(final ThreadSafeDynamicConfigTree treePanel, final boolean group) {
        // Stage 1 :
        final ConfigurationNode rootNode = treePanel.getRootNode();
        final Enumeration nodeEnum = rootNode.children();
        ConfigurationNode curNode;
        while (nodeEnum.hasMoreElements()) {
            curNode = (ConfigurationNode) nodeEnum.nextElement();

            // If the node is a Many To Many, then get and store the validation
            if (curNode.getDataRelation() == DataRelationSimpleType.MANYTOMANY) {
                // The validation map is filled while the node is still in the tree, because it is
                // read from the node itself.
                mValidate.populateValidationMap(curNode, group);

                // Remove the node from the tree
                rootNode.decreaseFileCounter(curNode.getFileCounter());
                treePanel.removeNode(curNode);
            }
        }
        // Stage 2:
        for (final Object aMConfigGroupList : mConfigGroupList) {
            final ConfigGroup configGroup = (ConfigGroup) aMConfigGroupList;
            // repeat the population of ModuleInstanceConfigs
            if (configGroup.getTableName().equalsIgnoreCase("ModuleInstanceConfigs")) {
                populateFolderInTree(treePanel, configGroup, group);
            }
        }
    }

    /**
     * Populate the folder specified by 'configGroup' into the 'treePanel' using the data from the database.
     *
     * @param treePanel  - the tree structure to populate
     * @param configGroup- a representation of the 'folder' to populate
     * @param group      - is the population table based on the configuration group specification
     */
    private void populateFolderInTree(final ThreadSafeDynamicConfigTree treePanel, final ConfigGroup configGroup, final boolean group) {
        // obtain the treeTable to populate
        mTreePanel = treePanel;
        nodeCache.clear();
        String tableName = configGroup.getTableName();

        // Get the ConfigName list from the database
        if (!getConfigNames(configGroup)) {
            return;
        }

        // Create the root node of this configGroup and add to the 'root' node
        final ConfigurationNode folderNode = createFolderNode(configGroup);

        // The progress length becomes the number of names. Setting current to 0 makes the
        // listening monitor reset.
        ConfigThreadTask.setLengthOfTask(mConfigNames.size());
        ConfigThreadTask.setCurrent(0);
        ConfigThreadTask.setMessage("Populating " + configGroup.getGroupName());

        // The folder node is created before this check, so a group without names still shows as an
        // empty folder.
        if (mConfigNames.size() == 0) {
            return;
        }
        // Add the versioned files
        if (tableName.equalsIgnoreCase("ModuleInstanceConfigs") && group) {
            try {
                populateGroupedModuleConfigs(configGroup, folderNode);
            } catch (Exception e) {
                log.warn("Error populating configuration group: " + folderNode, e);
            }
        } else {
            try {
                normalPopulation(configGroup, folderNode);
            } catch (Exception ee) {
                log.warn("Error populating configuration group: " + folderNode, ee);
            }
        }
    }

    /**
     * Reads the config names and their counts for the given group from the database.
     *
     * @return false if the data could not be retrieved
     */
    private boolean getConfigNames(final ConfigGroup configGroup) {
        final String title = configGroup.getGroupName();
        final String tableName = configGroup.getTableName();
        final String columnName = configGroup.getColumnName();

        // On any failure this returns false and the caller skips the whole group.
        try {
            mConfigNames = ConfigDataAccess.getSystemConfigNames(tableName, columnName);
            mConfigNamesCount = ConfigDataAccess.countSystemConfigNames(tableName, columnName);
            return true;
        } catch (Exception e) {
            log.warn("Could not retrieve configuration group data from local data store for group name: " + title +
                    " table Name: " + tableName + " column name: " + columnName + ".", e);
            return false;
        }
    }

    /**
     * Creates the top level folder node for the given group.
     */
    private ConfigurationNode createFolderNode(final ConfigGroup configGroup) {
        final String title = configGroup.getGroupName();
        final String tableName = configGroup.getTableName();
        final String columnName = configGroup.getColumnName();
        final String subDirName = configGroup.getSubDir();
        final DataRelationSimpleType dataRelation = configGroup.getDataRelation();
        final ConfigFileTypeSimpleType fileType = configGroup.getFileType();
        final String[] childTypes = configGroup.getChildTypes();
        final boolean configTypecontainsSpace = configGroup.configTypeContainsSpace();
        // Folder, subfolder and type nodes carry -1 as selected row. File nodes carry the
        // occurrence count of their name.
        final int selectedDummyRow = -1;
        // dummy row

        final ConfigurationNode folderNode = mTreePanel.addObject(null, title,
                subDirName, mDataAccess.getTypeNotFound(),
                true, dataRelation, tableName, columnName, "",
                fileType, selectedDummyRow, new ArrayList(),
                ValidationEnum.UNTRIED, false, childTypes, true, configTypecontainsSpace);
        return folderNode;
    }


    /**
     * Perform the normal population of the treePanel
     */
    private void normalPopulation(final ConfigGroup configGroup, final ConfigurationNode folderNode) throws Exception {
        final String tableName = configGroup.getTableName();
        final String columnName = configGroup.getColumnName();
        final String subDir = configGroup.getSubDir();
        final DataRelationSimpleType dataRelation = configGroup.getDataRelation();
        final ConfigFileTypeSimpleType fileType = configGroup.getFileType();
        final boolean configTypeContainsSpace = configGroup.configTypeContainsSpace();
        // set up info for populating the tree
        final Map<String, String> activeVersions = ConfigDataAccess.getActiveVersionsMapFromDB(tableName, columnName);
        // Subfolder nodes get a single null child type.
        final String[] nullChildType = new String[]{null};

        final ExtendedConnection connection = ConfigConnection.getDataSource().getConnection();
        try {
            String subFolder = null;
            // Prepared once and reused for every name that has an active version. The statement
            // for names without one is prepared lazily, only when first needed.
            final ExtendedPreparedStatement statement = connection.prepareStatement(ConfigDataAccess.getSubdirForActiveVersionSQLString(tableName, columnName));
            try {
                ExtendedPreparedStatement statementNoActive = null;
                try {
                    for (int i = 0; i < mConfigNames.size(); i++) {
                        ConfigThreadTask.setCurrent(i);
                        final String curConfigName = mConfigNames.get(i);
                        // Workflow files recognised by isMCWorkFlow are left out of WorkflowFiles.
                        // Progress has already been advanced for them.
                        if (configGroup.getGroupName().equals("WorkflowFiles") && MCWorkflowDefs.isMCWorkFlow(curConfigName))
                            continue;
                        final String activeVersion = activeVersions.get(curConfigName);
                        // Every listed name needs an entry in the count map, or unboxing null
                        // throws. For example, a name occurring 3 times gives a selected row of 3.
                        final int selectedRow = mConfigNamesCount.get(curConfigName).intValue();
                        String childType = "";
                        String[] childTypeArray = new String[]{""};
                        ValidationEnum validationState;
                        boolean isValidationRequired;
                        final ArrayList configRefs;
                        // XML files need validation and start as UNTRIED. Other file types are
                        // marked SUCCESS with an empty reference list.
                        if (fileType == ConfigFileTypeSimpleType.XML) {
                            isValidationRequired = true;
                            validationState = ValidationEnum.UNTRIED;

                            if (dataRelation == DataRelationSimpleType.MANYTOMANY) {
                                // Many-to-many XML files get null references instead of a
                                // looked-up list.
                                configRefs = null;
                            } else {
                                configRefs = mDataAccess.getValidationRefsList(curConfigName);
                            }
                            childTypeArray = ConfigurationNode.SAME_TYPE_CHILD;
                            childType = null;
                        } else {
                            isValidationRequired = false;
                            validationState = ValidationEnum.SUCCESS;
                            configRefs = new ArrayList();
                        }

                        // determine the subfolder as stored in the DB
                        subFolder = null;

                        // Parameters are name then active version. The query without an active
                        // version binds only the name.
                        if (activeVersion != null) {
                            // If there is an active version then use the subdir
                            statement.setString(1, curConfigName);
                            statement.setString(2, activeVersion);
                            final ResultSet resultSet = statement.executeQuery();
                            try {
                                // Only the first row is used. No row leaves subFolder null, and
                                // the file goes directly under the folder node.
                                if (resultSet.next()) {
                                    subFolder = ConfigDataAccess.getSubdir(resultSet);
                                }
                            } finally {
                                resultSet.close();
                            }
                        } else {
                            // If there is no active version then take subdir from the versions
                            if (statementNoActive == null)
                                statementNoActive = connection.prepareStatement(ConfigDataAccess.getSubdirForVersionsSQLString(tableName, columnName));
                            statementNoActive.setString(1, curConfigName);
                            final ResultSet resultSet = statementNoActive.executeQuery();
                            try {
                                if (resultSet.next()) {
                                    subFolder = ConfigDataAccess.getSubdir(resultSet);
                                }
                            } finally {
                                resultSet.close();
                            }
                        }
                        ConfigurationNode parent = folderNode;
                        if (subFolder != null) {
                            ConfigurationNode mNode = null;
                            // Use the mNode with the subfolder name
                            mNode = findNodeWithName(folderNode, subFolder, mTreePanel);
                            // A subfolder node is created only the first time its name is seen
                            // under this folder. Later files reuse it.
                            if (mNode == null) {
                                mNode = mTreePanel.addObject(folderNode, subFolder,
                                        subDir, subDir,
                                        true, dataRelation, tableName, columnName, "",
                                        fileType, -1, new ArrayList(),
                                        ValidationEnum.UNTRIED, false, nullChildType, true, configTypeContainsSpace);
                            }
                            parent = mNode;
                        }
                        mTreePanel.addObject(parent, curConfigName,
                                subDir, childType,
                                false, dataRelation, tableName, columnName, activeVersion,
                                fileType, selectedRow, configRefs,
                                validationState, false, childTypeArray, isValidationRequired, configTypeContainsSpace);
                        // Only the direct parent is counted. A file in subfolder "a" raises the
                        // counter of "a", not of the folder node.
                        parent.incrementFileCounter();
                        // Rechecked after every file, so folder validation reflects the nodes
                        // added so far.
                        ConfigValidate.checkAllParentValidation(folderNode);
                    }
                } finally {
                    // Resources are closed in reverse order of opening, also when a query or node
                    // insert throws.
                    if (statementNoActive != null)
                        statementNoActive.close();
                }
            } finally {
                statement.close();
            }
        } finally {
            connection.close();
        }
    }

    /**
     * Populate the treePanel with the intended type
     */
    private void populateGroupedModuleConfigs(final ConfigGroup configGroup, final ConfigurationNode folderNode) throws
            Exception {
        final String tableName = configGroup.getTableName();
        final String columnName = configGroup.getColumnName();
        final String subDir = configGroup.getSubDir();
        final DataRelationSimpleType dataRelation = configGroup.getDataRelation();
        final ConfigFileTypeSimpleType fileType = configGroup.getFileType();
        final boolean configTypeContainsSpace = configGroup.configTypeContainsSpace();
        final int selectedDummyRow = -1;
        // Content is read for the active version of each name, which is null when there is none.
        final Map<String, String> activeVersions = ConfigDataAccess.getActiveVersionsMapFromDB(tableName, columnName);
        // Here the type is decided by its actual contents
        for (int i = 0; i < mConfigNames.size(); i++) {
            ConfigThreadTask.setCurrent(i);
            final String name = mConfigNames.get(i);
            final String activeVersion = activeVersions.get(name);
            String typeName;
            String xmlContent;
            // use the xmlContent
            xmlContent = ConfigDataAccess.retrieveContentFromDB(tableName, columnName, name, activeVersion);

            try {
                // The type node is chosen from the file content, not the file name.
                typeName = ConfigManFileOperations.getType(xmlContent);

                final String[] childType = new String[]{typeName};
                boolean isValidationRequired;
                ValidationEnum validationState;
                isValidationRequired = true;
                // A failing validation state lookup falls back to UNTRIED instead of skipping the
                // file.
                try {
                    validationState = mValidate.getValidationState(name);
                } catch (Exception e4) {
                    validationState = ValidationEnum.UNTRIED;
                }

                // References are looked up by type name here, whereas normalPopulation looks them
                // up by file name.
                final ArrayList configRefs = mDataAccess.getValidationRefsList(typeName);
                final int selectedRow = mConfigNamesCount.get(name).intValue();
                ConfigurationNode typeNode = null; // tree node for type
                // if there already exists a node for this type then use it
                typeNode = findNodeWithName(folderNode, typeName, mTreePanel);
                // One type node per type name is created under the folder and reused for later
                // files of that type.
                if (typeNode == null) {
                    typeNode = mTreePanel.addObject(folderNode, typeName,
                            subDir, typeName,
                            true, dataRelation, tableName, columnName, "",
                            fileType, selectedDummyRow, new ArrayList(),
                            ValidationEnum.UNTRIED, false, childType, true, configTypeContainsSpace);
                }
                mTreePanel.addObject(typeNode, name,
                        subDir, typeName,
                        false, dataRelation, tableName, columnName, activeVersion,
                        fileType, selectedRow, configRefs,
                        validationState, false, childType, isValidationRequired, configTypeContainsSpace);
                typeNode.incrementFileCounter();
                ConfigValidate.checkAllParentValidation(folderNode);
            } catch (SAXException saxe) {
                // Only unparsable content skips a single name. Any other exception leaves the loop
                // and ends the whole group in the caller.
                if (log.isDebugEnabled()) {
                    log.debug("Error processing configuration name: " + name + " for population.");
                }
            }
        }
    }

    /**
     * Checks whether the type name is empty or matches one of the child types, ignoring case.
     */
    private boolean isValidChild(final String typeName, final String[] childTypes) {
        // An empty type name is accepted. Matching is case-insensitive, and a null entry in
        // childTypes never matches.
        if (typeName.equals(""))
            return true;
        for (final String childType : childTypes) {
            if (typeName.equalsIgnoreCase(childType))
                return true;
        }
        return false;
    }

    private ConfigurationNode findNodeWithName(final ConfigurationNode parent, final String subFolder, final ThreadSafeDynamicConfigTree treePanel) {
        // The key joins the parent's user object text and the name, for example "Folder+sub".
        // Parents with equal text share entries.
        final String key = parent.getUserObject() + "+" + subFolder;
        final Object cachedCopy = nodeCache.get(key);
        // A lookup that found nothing is stored as null and reads back as null, so the tree is
        // searched again each time.
        if (cachedCopy != null)
            return (ConfigurationNode) cachedCopy;
        else {
            final ConfigurationNode node = treePanel.findNodeWithName(parent, subFolder);
            nodeCache.put(key, node);
            return node;
        }
    }
}
