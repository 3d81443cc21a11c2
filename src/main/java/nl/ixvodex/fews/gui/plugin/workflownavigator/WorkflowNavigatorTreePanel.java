/*
 * Shows a set of workflows as a Swing tree and offers context-menu actions on the selected nodes.
 * The tree holds nested workflows and their plugin activities, and under each activity its id
 * maps, unit conversions, processes, time series sets and files. load() reads a snapshot of the
 * configuration from a DataStore and either returns early when no cached config file is outdated
 * or rebuilds the whole tree. Building the tree goes recursively through addWorkflowToNode and
 * addWorkflowPluginActivitiesToNode, and each node built from a config file is recorded in
 * cachedConfigFiles. That map drives change detection, invalid marking after validation and the
 * node-by-node rebuild in actualizeTree. The menu actions turn the current selection into time
 * series sets, locations, config files or search results and hand them to the
 * WorkflowNavigatorContext, and they do nothing while the disableEvents flag is set during a load.
 */
package nl.ixvodex.fews.gui.plugin.workflownavigator;

import com.xduke.xswing.DataTipManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.Config;
import nl.ixvodex.fews.system.data.config.files.ActiveConfigFiles;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptor;
import nl.ixvodex.fews.system.data.config.region.IdMapDescriptors;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptor;
import nl.ixvodex.fews.system.data.config.region.UnitConversionsDescriptors;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.WorkflowPluginActivity;
import nl.ixvodex.fews.system.workflow.Activity;
import nl.ixvodex.fews.system.workflow.Workflow;
import nl.ixvodex.fews.util.swing.MultiLineToolTip;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.IconTreeCellRenderer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.swing.JPopupMenuPlus;

import org.apache.log4j.Logger;

import skt.swing.search.IncrementalSearchKeyListener;
import skt.swing.search.TreeFindAction;

/**
 * Every tree node is a DefaultMutableTreeNode whose user object is a WorkflowNavigatorTreeNode,
 * and the casts throughout this class depend on that.
 */
public class WorkflowNavigatorTreePanel extends JPanel {
    private static final Logger log = Logger.getLogger(WorkflowNavigatorTreePanel.class);

    /**
     * anyConfigFileChanged only ever yields no or completely; load uses the value to pick its log
     * wording and its rebuild branch.
     */
    private enum Rebuild {no, partially, completely}

    private JScrollPane scrollPane = new JScrollPane();
    private JPopupMenuPlus treeContextMenu = new JPopupMenuPlus();
    private final WorkflowNavigatorContext context;
    /**
     * Set to true for the length of load and reset in its finally block; the selection listener
     * and every menu action return at once while it is true, so they never see a half-built tree.
     */
    private boolean disableEvents = false;
    /**
     * Only read after a complete rebuild, to open every workflow node of the new model.
     */
    private boolean expandWorkflows = false;
    private boolean logLoadingMessages = true;
    /**
     * This field and the descriptor and file fields below are filled by load and stay null until
     * the first load, so tree building and search need a load to have run first.
     */
    private Config config = null;
    private RegionConfig regionConfig = null;
    private ConfigFileParserFactory navigatorObjectConfigFactory = null;
    private ModuleInstanceDescriptors moduleInstanceDescriptors = null;
    private IdMapDescriptors idMapDescriptors = null;
    private UnitConversionsDescriptors unitConversionsDescriptors = null;
    private ActiveConfigFiles activeConfigFiles = null;
    private ConfigFileSelection<ModuleInstanceDescriptor> activeModuleConfigFiles = null;

    /**
     * Keyed by workflow id, as addWorkflowToNode looks files up with workflow.getId().
     */
    private ConfigFileSelection<WorkflowDescriptor> workflowConfigFiles = null;

    /**
     * The workflows passed to the last load that went past the no-change check; updateTree adds
     * them to the root in this list order.
     */
    private List<Workflow> workflowList = null;

    /**
     * Maps each config file to every tree node built from it, so one file such as a shared id map
     * can map to several nodes. anyConfigFileChanged checks its keys for outdated files,
     * validation uses it to mark related nodes, and actualizeTree uses it to rebuild them.
     */
    private HashMap<ConfigFile, ArrayList<TreeNode>> cachedConfigFiles = new HashMap<ConfigFile, ArrayList<TreeNode>>();
    /**
     * Holds id map validation results per config file for one load, so a file used by several
     * activities is parsed only once; load replaces it with an empty map each time.
     */
    private HashMap<ConfigFile, ObjectInfo> cachedIdMapConfigFiles = new HashMap<ConfigFile, ObjectInfo>();

    /**
     * Subclassed only to supply per-node, multi-line tooltips.
     */
    private JTree tree = new JTree() {
        @Override
        public JToolTip createToolTip() {
            return new MultiLineToolTip();
        }

        @Override
        public String getToolTipText(MouseEvent evt) {
            // A row of -1 means the mouse is not over any row; returning null then shows no
            // tooltip.
            if (getRowForLocation(evt.getX(), evt.getY()) == -1) return null;
            TreePath currentPath = getPathForLocation(evt.getX(), evt.getY());
            if (currentPath == null) return null;
            // The tooltip text comes from the hovered node's WorkflowNavigatorTreeNode.
            final DefaultMutableTreeNode currentNode = (DefaultMutableTreeNode) currentPath.getLastPathComponent();
            final WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) currentNode.getUserObject();
            return userObject.getToolTipText();
        }
    };

    /**
     * A null context is rejected because every menu action reports through it. The tree starts
     * with only a root node that has no config file until load runs.
     */
    public WorkflowNavigatorTreePanel(WorkflowNavigatorContext context) {

        if (context == null) {
            throw new IllegalArgumentException("context== null");
        }
        this.context = context;
        setLayout(new BorderLayout());
        // The menu is built before the tree is set up, and it takes the tree as its invoker.
        initTreeContextMenu();
        initTree();
        DefaultTreeModel model = new DefaultTreeModel(createRootNode(null));
        tree.setModel(model);
        scrollPane.getViewport().add(tree);
        add(scrollPane, BorderLayout.CENTER);
    }

    /**
     * The root carries the given config file (null at construction, the workflow descriptors file
     * after a load) but is never put in cachedConfigFiles.
     */
    private DefaultMutableTreeNode createRootNode(ConfigFile configFile){

        WorkflowNavigatorTreeNode node =  new WorkflowNavigatorTreeNode("workflows", "workflows", NavigatorObjectType.WORKFLOWS, configFile);
        return new DefaultMutableTreeNode(node);
    }

    private void initTree() {
        // Wraps the existing renderer, so the icon renderer builds on the default cell rendering.
        tree.setCellRenderer(new IconTreeCellRenderer(tree.getCellRenderer()));
        // Lets the user type to jump to matching nodes.
        tree.addKeyListener(new IncrementalSearchKeyListener(new TreeFindAction(true)));
        tree.setToggleClickCount(10);
        DataTipManager.get().register(tree);
        tree.setShowsRootHandles(true);
        // This later call overrides the value 10 set above. With a count of 0 no click count
        // matches, so clicks select nodes without expanding them; the expand handles still work.
        tree.setToggleClickCount(0);
        tree.expandRow(0);
        // A non-null tooltip text registers the tree with the tooltip manager, which then asks
        // getToolTipText(MouseEvent) for each hovered row.
        tree.setToolTipText("");
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                assert e != null;
                if (disableEvents) {
                    return;
                }

                // With several nodes selected, the actions that act on one node are disabled; zero
                // or one selected counts as a single selection.
                if ( tree.getSelectionCount() > 1 ){
                    enableAllTreeContextMenuOptions(false);
                }
                else {
                    enableAllTreeContextMenuOptions(true);
                }
            }
        });
    }

    /**
     * Returns completely as soon as one cached config file reports itself outdated, otherwise no.
     * An empty cache, as before the first load, gives no.
     */
    public Rebuild anyConfigFileChanged() {

        Rebuild type = Rebuild.no;

        Iterator<ConfigFile> iterator = cachedConfigFiles.keySet().iterator();
        while (iterator.hasNext()) {
            ConfigFile configFile = iterator.next();

            if (configFile.isOutdated())
                return Rebuild.completely;
        }
        return type;
    }

    public void setExpandWorkflows(boolean expand) {
        this.expandWorkflows = expand;
    }

    public void setLogLoadingMessages(boolean logMsg) {
        this.logLoadingMessages = logMsg;
    }

    /**
     * Takes the workflows to show plus a DataStore and TaskRunDescriptor, which are needed to
     * resolve descriptors and parse activity config files; both must be non-null.
     */
    public void load(boolean rebuildCompletely,
                     List<Workflow> workflows, DataStore dataStore, TaskRunDescriptor taskRunDescriptor) {

        if (dataStore == null) {
            throw new IllegalArgumentException("regionConfig == null");
        }
        if (taskRunDescriptor == null) {
            throw new IllegalArgumentException("taskRunDescriptor == null");
        }
        Rebuild rebuild;

        // Without a forced rebuild, the cached files decide; if none is outdated the method
        // returns before any field changes, so the workflows argument is ignored in that case.
        if (!rebuildCompletely) {

            rebuild = anyConfigFileChanged();

            if (rebuild == Rebuild.no) {

                log.info("No reloading of the Workflow Tree required.");
                return;
            }
        } else {

            rebuild = Rebuild.completely;
        }

        // Events are suppressed for the whole rebuild; the finally block below restores them even
        // when building throws.
        disableEvents = true;
        try {

        if (logLoadingMessages) {
            if (rebuild == Rebuild.completely)
                log.info("Loading  Workflow Tree ....");
            else
                log.info("Updating  Workflow Tree ....");
        }

        // Takes a fresh snapshot of the configuration; the tree-building methods called below read
        // these fields rather than the DataStore.
        this.config = dataStore.getConfig();
        this.regionConfig = dataStore.getConfig().getDefaultRegionConfig();
        this.moduleInstanceDescriptors = regionConfig.getModuleInstanceDescriptors();
        this.idMapDescriptors = regionConfig.getIdMapDescriptors();
        this.unitConversionsDescriptors = regionConfig.getUnitConversionsDescriptors();
        this.activeConfigFiles = dataStore.getConfig().getDefaultConfigFiles();
        this.workflowConfigFiles = activeConfigFiles.getActiveWorkflowFiles();
        this.activeModuleConfigFiles = activeConfigFiles.getActiveModuleConfigFiles();
        this. workflowList = workflows;

        // A new parser factory per load binds activity parsing to this DataStore and task run.
        navigatorObjectConfigFactory = new ConfigFileParserFactory(dataStore, taskRunDescriptor);

        // Clearing the id map cache forces id map files to be revalidated against the new
        // configuration.
        cachedIdMapConfigFiles = new HashMap<ConfigFile, ObjectInfo>();

        if (rebuild == Rebuild.completely) {

            // The cache is emptied before updateTree, because each node created during the rebuild
            // registers itself again through addToCachedConfigFiles.
            cachedConfigFiles = new HashMap<ConfigFile, ArrayList<TreeNode>>();
            updateTree();
            if (expandWorkflows){
                expandWorkflowNodes();
            }

        } else {

            // The old map is kept only to be walked; actualizeTree fills the new one with the
            // unchanged files and with the nodes it rebuilds.
            HashMap<ConfigFile, ArrayList<TreeNode>> oldConfigFilesMap = cachedConfigFiles;
            cachedConfigFiles = new HashMap<ConfigFile, ArrayList<TreeNode>>();
            actualizeTree(oldConfigFilesMap);
        }

        if (logLoadingMessages) {
            if (rebuild == Rebuild.completely)
                log.info("Loading  Workflow Tree finished.");
            else
                log.info("Updating  Workflow Tree finished");
        }

        } finally {
            disableEvents = false;
        }
    }

    /**
     * getRowCount is re-read on every pass, so rows revealed by expanding a workflow are visited
     * too. For example, with workflows W1 and W2 at rows 1 and 2, expanding W1 inserts its
     * children at row 2 onward and shifts W2 down, and the loop still reaches both nested and
     * later workflows. Row 0, the root, is skipped.
     */
    private void expandWorkflowNodes() {

        for (int row = 1 ; row < tree.getRowCount() ; row++){
            TreePath path = tree.getPathForRow(row);

            // getPathForRow is not null here because row stays below the current row count.
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) treeNode.getUserObject();

            if (userObject != null && userObject.getType() == NavigatorObjectType.WORKFLOW) {
                tree.expandRow(row);
            }
        }
    }

    /**
     * Builds a completely new tree and installs it as a new model, so any earlier expansion and
     * selection are discarded.
     */
    private void updateTree(){

        // The root stands for the workflow descriptors file of the region configuration.
        ConfigFile configFile = activeConfigFiles.getActiveRegionConfigFiles().get(RegionConfigType.WORKFLOW_DESCRIPTORS);
        DefaultMutableTreeNode rootNode = createRootNode(configFile);

        int n =  workflowList.size();

        for (int i = 0; i < n; i++) {
            Workflow workflow = workflowList.get(i);

            addWorkflowToNode(rootNode, workflow);
        }

        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        tree.setModel(model);
    }

    private void initTreeContextMenu(){

        // Clearing first makes the menu safe to rebuild without duplicate entries.
        treeContextMenu.removeAll();
        treeContextMenu.setTextPrefixedWithNumber(false);
        treeContextMenu.setInvoker(tree);
        treeContextMenu.registerAsContextMenu();
        // Each entry is registered with its listener, and enableAllTreeContextMenuOptions later
        // finds the item again by that same listener.
        treeContextMenu.add("Open config file", "ctrl O", openConfigFileAction);
        treeContextMenu.add("Open config file with custom viewer", "ctrl V", openConfigFileWithCustomViewerAction);
        treeContextMenu.add("Show messages", "ctrl M", showMessagesAction);
        treeContextMenu.addSeparator();
        treeContextMenu.add("Show timeseries", "ctrl 6", showTimeseriesAction);
        treeContextMenu.add("Filter and show timeseries", "ctrl 7", showFilteredTimeseriesAction);
        treeContextMenu.add("Show rating curves", "ctrl 8", showRatingCurvesAction);
        treeContextMenu.addSeparator();
        treeContextMenu.add("Find", "F3" , findUserObjectAction);
        treeContextMenu.add("Validate", "F4" , validateConfigFileAction);
    }

    /**
     * The open-config-file and time series entries are not touched here and stay enabled. Find,
     * Validate and Show messages follow the single-selection flag, and the custom viewer entry
     * also needs the first selected node to have a viewer.
     */
    private void enableAllTreeContextMenuOptions(boolean singleSelection){

        if (singleSelection){
            treeContextMenu.get(openConfigFileWithCustomViewerAction).setEnabled(hasCustomVieuwer());
        }
        else{
            treeContextMenu.get(openConfigFileWithCustomViewerAction).setEnabled(false);
        }

        treeContextMenu.get(showMessagesAction).setEnabled(singleSelection);
        treeContextMenu.get(findUserObjectAction).setEnabled(singleSelection);
        treeContextMenu.get(validateConfigFileAction).setEnabled(singleSelection);
    }

    /**
     * A null config file counts as having no validation error.
     */
    private String getValidationErrorOfModifiedConfigFile(ConfigFile configFile) {

        if (configFile == null) {
           return null;
        }
        return configFile.getValidationError();
    }

    /**
     * Adds one node for the workflow and then, recursively, nodes for its activities. The node is
     * marked invalid when the workflow reports itself invalid, when no config file is found for
     * its id, or when that file has a validation error.
     */
    private void addWorkflowToNode( DefaultMutableTreeNode parent,  Workflow workflow){

        ConfigFile configFile = workflowConfigFiles.get(workflow.getId());

        boolean valid = workflow.isValid();
        if (configFile == null) {
            log.error("Workflow " + workflow.getId() +": cannot find config file !");
            valid = false;
        }
        String message = null;

        // An empty activity list is reported as a missing workflow config file. The node is only
        // marked invalid, and this message is only attached, when valid is already false.
        if (workflow.getActivities().size() < 1 ){
            message = "The workflow config file " + workflow.getId() +" is missing";
        }

       boolean completelyInvalid = false;
       String validationError = getValidationErrorOfModifiedConfigFile(configFile);
       // A validation error overrides the missing-file message and stops the subtree from being
       // built.
       if (validationError != null){
           valid = false;
           completelyInvalid = true;
           message = validationError;
       }

        NavigatorWorkflow navigatorWorkflow = new NavigatorWorkflow(workflow);
        WorkflowNavigatorTreeNode workflowNode =  new WorkflowNavigatorTreeNode(navigatorWorkflow,
                workflow.getId(), NavigatorObjectType.WORKFLOW, configFile);

        DefaultMutableTreeNode child = new DefaultMutableTreeNode( workflowNode, true);
        parent.add(child);

        if (!valid){
            // setNodeIcon marks this node and all of its non-root ancestors invalid, so a fault
            // deep in the tree shows on every enclosing workflow.
            setNodeIcon(child, false, true);
            workflowNode.addMessage(message);
        }
        // The node is registered before the early return below, so an invalid file still makes
        // anyConfigFileChanged report a change once that file is edited.
        addToCachedConfigFiles(configFile, child);

        if (completelyInvalid) {
            return;
        }

        List<Activity> activities = workflow.getActivities();
        for ( Activity activity : activities) {

            // A nested workflow recurses. Any other activity is cast to WorkflowPluginActivity, so
            // an activity of another type would throw a ClassCastException.
            if (activity instanceof Workflow) {
                addWorkflowToNode( child, (Workflow)activity);
            } else {
                addWorkflowPluginActivitiesToNode(child, (WorkflowPluginActivity)activity);
            }
        }
    }

    /**
     * Adds a node for one plugin activity. When its module config parses into a supported
     * NavigatorObjectConfig, the node also gets id maps, unit conversions, processes and time
     * series sets as children, in that order.
     */
    private void addWorkflowPluginActivitiesToNode(DefaultMutableTreeNode parent, WorkflowPluginActivity workflowPluginActivity ){

        // valid starts false, so an activity the factory cannot parse (null config) is shown as
        // invalid.
        boolean valid = false;
        boolean supported = true;
        String messages = "";

        ModuleInstanceDescriptor moduleInstanceDescriptor = workflowPluginActivity.getModuleInstanceDescriptor();

        ConfigFile configFile = activeModuleConfigFiles.get(moduleInstanceDescriptor);
        String typeName = TextUtils.rightFrom(moduleInstanceDescriptor.getModuleDescriptor().getClassName(), '.');
        NavigatorObjectType type = NavigatorObjectType.UNKNOWN;

        NavigatorObjectConfig navigatorObjectConfig = null;

        // Log output produced during parsing goes to a buffer and is read back at the
        // getLoggingFromStringBuffer call below, so parse warnings become this node's messages.
        WorkflowNavigator.startLoggingToStringBuffer();

        navigatorObjectConfig = navigatorObjectConfigFactory.getObjectConfig(moduleInstanceDescriptor, configFile);

        if ( navigatorObjectConfig != null)
        {
            valid = navigatorObjectConfig.isValid();
            type = navigatorObjectConfig.getType();
            // The config file reported by the parsed config replaces the one looked up by
            // descriptor, and it is this file that is cached and validated.
            configFile = navigatorObjectConfig.getConfigFile();

            if ( type == NavigatorObjectType.UNKNOWN ) {
                supported = false;
            }
        }
        NavigatorWorkflowPluginActivity navigatorWorkflowPluginActivity = new NavigatorWorkflowPluginActivity(workflowPluginActivity);
        WorkflowNavigatorTreeNode userObject = new WorkflowNavigatorTreeNode(navigatorWorkflowPluginActivity,
                workflowPluginActivity.getId(), type , configFile);

        // For an unknown type, the module class name is shown as the type label.
        if ( type == NavigatorObjectType.UNKNOWN ){
            userObject.setTypeName(typeName);
        }

        messages = WorkflowNavigator.getLoggingFromStringBuffer();
        userObject.addMessage(messages);

        boolean completelyInvalid = false;

        String validationError = getValidationErrorOfModifiedConfigFile(configFile);
        if (validationError != null){
            valid = false;
            completelyInvalid = true;
            // setMessage replaces the captured log messages with the validation error.
            userObject.setMessage(validationError);
        }

        DefaultMutableTreeNode child = new DefaultMutableTreeNode(userObject, true);
        parent.add(child);

        // The unsupported mark takes precedence; such a node is neither cached nor given children.
        if ( !supported){
            setNodeIcon(child, false, false);
        } else if (!valid){
            setNodeIcon(child, false, true);
        }

        // Only parsed, supported activities are registered for change tracking, so a change to the
        // module file of an unparsable activity does not trigger a reload.
        if (navigatorObjectConfig != null && supported) {
            addToCachedConfigFiles(configFile, child);

            if (completelyInvalid) {
                return;
            }

            addIdMapsToNode(child, navigatorObjectConfig);
            addUnitConversionsToNode(child, navigatorObjectConfig);
            addModuleProcessToNode(child, navigatorObjectConfig, workflowPluginActivity.getEnsembleId());
            addTimeSeriesSetsToNode(child, navigatorObjectConfig, workflowPluginActivity.getEnsembleId());
        }
    }

    /**
     * Import and export ids are merged into one list, so an id present in both yields two leaves.
     */
    private void addUnitConversionsToNode(DefaultMutableTreeNode node, NavigatorObjectConfig  navigatorObjectConfig){

        ArrayList<String> idUnitConv = navigatorObjectConfig.getImportUnitConversions();
        idUnitConv.addAll(navigatorObjectConfig.getExportUnitConversions());
        addUnitConversionsToNode(node, idUnitConv);
    }

    /**
     * Adds one leaf per unit conversion id. When no descriptor exists, the raw id string serves as
     * both the id and the object, and the leaf is marked invalid.
     */
    private void addUnitConversionsToNode(DefaultMutableTreeNode node, ArrayList<String> idUnitConv){

        for (String id : idUnitConv) {

            // Logging is captured per id, so each leaf gets only the messages logged for its own
            // lookup.
            WorkflowNavigator.startLoggingToStringBuffer();
            ConfigFile cnfFile = null;
            String objectId = id;
            Object object = id;
            boolean valid = false;

            UnitConversionsDescriptor descriptor = unitConversionsDescriptors.get( id );

            if (descriptor != null) {
                objectId = descriptor.getId();
                object = descriptor;
                cnfFile = activeConfigFiles.getActiveUnitConversionsFiles().get(descriptor);

                if (cnfFile == null) {
                    log.error(descriptor.getId() + ": cannot find unit converion config file for " +
                            descriptor);
                } else {
                    // A unit conversion counts as valid once both its descriptor and its file are
                    // found; its contents are not validated here.
                    valid = true;
                }
            } else {
                log.error("Cannot find UnitConversionsDescriptor for id " + id);
            }

            String messages = WorkflowNavigator.getLoggingFromStringBuffer();

            DefaultMutableTreeNode leaf = createLeafNode(objectId, object, NavigatorObjectType.UNIT_CONVERSION,
                    cnfFile, messages );
            node.add(leaf);

            if (!valid){
                setNodeIcon(leaf, false, true);
            }
            // A null file is ignored by the cache, so unresolved ids are not tracked.
            addToCachedConfigFiles(cnfFile, leaf);
        }
    }

    /**
     * Like the unit conversion variant, the import and export lists are merged and duplicate ids
     * give duplicate leaves.
     */
    private void addIdMapsToNode(DefaultMutableTreeNode node, NavigatorObjectConfig  navigatorObjectConfig ){

        ArrayList<String> idMaps = navigatorObjectConfig.getImportIdMaps();
        idMaps.addAll(navigatorObjectConfig.getExportIdMaps());
        addIdMapsToNode(node, idMaps);
    }

    /**
     * Adds one leaf per id map id. Unlike unit conversions, an id map is valid only when its
     * descriptor and file are found and the file also parses without error.
     */
    private void addIdMapsToNode(DefaultMutableTreeNode node, ArrayList<String> idMaps){

        for (String id : idMaps) {

            WorkflowNavigator.startLoggingToStringBuffer();
            ConfigFile cnfFile = null;
            ObjectInfo objectInfo = null;
            String objectId = id;
            Object object = id;
            boolean valid = false;

            IdMapDescriptor descriptor = idMapDescriptors.get( id );

            if (descriptor != null) {
                objectId = descriptor.getId();
                object = descriptor;
                cnfFile = activeConfigFiles.getActiveIdMapFiles().get(descriptor);
                if (cnfFile == null) {
                    log.error(descriptor.getId() + ": cannot find id map config file for " +
                            descriptor);
                } else {
                    // The result is taken from the per-load cache, so several leaves that share a
                    // file parse it once.
                    objectInfo = getIdMapInfo(cnfFile);

                    if (objectInfo.valid){
                        valid = true;
                    }
                }
            } else {
                log.error("Cannot find IdMapDescriptor for id " + id);
            }

            String messages = WorkflowNavigator.getLoggingFromStringBuffer();

            // When the id map was validated, its messages are added after the log lines captured
            // for this leaf.
            if ( objectInfo != null) {
                objectInfo.addMessage(messages);
                messages = objectInfo.messages.toString();
            }

            DefaultMutableTreeNode leaf = createLeafNode(objectId, object, NavigatorObjectType.ID_MAP,
                                                         cnfFile, messages );
            node.add(leaf);

            if (!valid){
                setNodeIcon(leaf, false, true);
            }
            addToCachedConfigFiles(cnfFile, leaf);
        }
    }

    /**
     * Memoizes validateIdMapConfigFile per config file for the current load, using containsKey so
     * that any stored value is reused.
     */
    public ObjectInfo getIdMapInfo (ConfigFile configFile){

        if (cachedIdMapConfigFiles.containsKey(configFile)) {
             return cachedIdMapConfigFiles.get(configFile);
        }
        ObjectInfo objectInfo = validateIdMapConfigFile(configFile);
        cachedIdMapConfigFiles.put(configFile, objectInfo);
        return objectInfo;
    }

    /**
     * Only id maps get a check beyond XML validation. A null result means there was no extra
     * check, and validateConfigFile treats that as a pass.
     */
    private ObjectInfo doAdditionalValidation(ConfigFile configFile, NavigatorObjectType type) {

        if (type == NavigatorObjectType.ID_MAP) {
            return validateIdMapConfigFile(configFile);
        }
        return null;
    }

    /**
     * The descriptor is looked up by the config file's name, so this relies on the id map
     * descriptor id matching the file name.
     */
    private ObjectInfo validateIdMapConfigFile (ConfigFile configFile ){

        IdMapDescriptor idMapDescriptor = idMapDescriptors.get(configFile.getName());

        ObjectInfo info = new ObjectInfo();

        try {
            // The result of getIdMap is discarded; the call only serves to see whether the id map
            // can be built without an exception.
            config.getIdMap(configFile, regionConfig, idMapDescriptor);
        } catch (Exception e) {
            info.setValid(false);
            info.addMessage("Error in " + configFile.getOriginalFileName() + ". Message was: " + ExceptionUtils.getMessage(e));
        }

        String validationError = getValidationErrorOfModifiedConfigFile(configFile);
        // A validation error of the file replaces any parse message collected above.
        if (validationError != null){
            info.setValid(false);
            info.setMessage(validationError);
        }
        return info;
    }

    /**
     * Each process becomes a node carrying the activity's config file, with its optional id map,
     * optional unit conversion, input sets, output sets and output files as children, in that
     * order.
     */
    private void addModuleProcessToNode(DefaultMutableTreeNode node, NavigatorObjectConfig  navigatorObjectConfig, String ensembleId ){

        ArrayList<ModuleProcess> moduleProcesses = navigatorObjectConfig.getModuleProcesses();

        ConfigFile configFile = navigatorObjectConfig.getConfigFile();

        for (ModuleProcess process : moduleProcesses) {

            DefaultMutableTreeNode processNode = createLeafNode(process.getId(), process, NavigatorObjectType.PROCESS,
                    configFile, process.getMessage());
            node.add(processNode);

            if (process.getIdMap() != null ){
                // Single ids are wrapped in one-element lists so the list-based helpers can be
                // reused.
                ArrayList<String> list = new ArrayList<String>(1);
                list.add(process.getIdMap());
                addIdMapsToNode(processNode, list);
            }

            if (process.getUnitConversion() != null ){
                ArrayList<String> list = new ArrayList<String>(1);
                list.add(process.getUnitConversion());
                addUnitConversionsToNode(processNode, list);
            }

            addTimeSeriesSetsToNode(processNode, process.getInput(), configFile, ensembleId);
            addTimeSeriesSetsToNode(processNode, process.getOutput(), configFile, ensembleId);
            addFilesToNode(processNode, process.getOutputFiles(), ensembleId);

            // The invalid mark is set after the children are added; it propagates up to the
            // activity and its workflows.
            if (process.getMessage() != null) {
                setNodeIcon(processNode, false, true);
            }
        }
    }

    private void addTimeSeriesSetsToNode(DefaultMutableTreeNode node, ArrayList<NavigatorTimeSeriesSet> sets,
                                         ConfigFile configFile, String ensembleId){
        for (NavigatorTimeSeriesSet set : sets) {
            // Time series leaves get no messages and carry the ensemble id, which getTimeSeriesSet
            // uses to derive an ensemble-specific set.
            DefaultMutableTreeNode setNode = createLeafNode(set, set, set.getTimeseriesType(), configFile, null, ensembleId);
            node.add(setNode);
        }
    }

    private void addFilesToNode(DefaultMutableTreeNode node, ArrayList<NavigatorFile> navigatorFiles, String ensembleId) {
        for( NavigatorFile nvFile : navigatorFiles ) {
            // Unlike time series sets, each file leaf carries its own config file rather than the
            // activity's.
            DefaultMutableTreeNode fileNode = createLeafNode (nvFile, nvFile , nvFile.getFileType(),
                                                              nvFile.getConfigFile(), null, ensembleId );
            node.add(fileNode);
        }
    }

    private void addTimeSeriesSetsToNode(DefaultMutableTreeNode node, NavigatorObjectConfig  navigatorObjectConfig,
                                         String ensembleId){
        ArrayList<NavigatorTimeSeriesSet> sets = navigatorObjectConfig.getTimeSeriesSets();
        ConfigFile configFile = navigatorObjectConfig.getConfigFile();

        for (NavigatorTimeSeriesSet set : sets) {
            DefaultMutableTreeNode setNode = createLeafNode(set, set, set.getTimeseriesType(), configFile, null, ensembleId);
            node.add(setNode);
        }
    }

    /**
     * Leaves for id maps and unit conversions have no ensemble id.
     */
    private DefaultMutableTreeNode createLeafNode(String objectId, Object object, NavigatorObjectType type,
                                                  ConfigFile objectConfigFile, String messages ) {
        return createLeafNode(objectId, object, type, objectConfigFile, messages, null);
    }

    /**
     * Despite the name, the node allows children, and process nodes made here do receive them.
     */
    private DefaultMutableTreeNode createLeafNode(Object objectId, Object object, NavigatorObjectType type,
                                                  ConfigFile objectConfigFile, String messages, String ensembleId ){
        WorkflowNavigatorTreeNode idMapNode =  new WorkflowNavigatorTreeNode(object, objectId, type,
                objectConfigFile, ensembleId);
        idMapNode.addMessage(messages);
        idMapNode.setSelected(false);
        return new DefaultMutableTreeNode(idMapNode, true);
    }

    /**
     * Looks only at the first selected node; an empty selection has no custom viewer.
     */
    private boolean hasCustomVieuwer(){

        TreePath[] items = tree.getSelectionPaths();

        if (items != null && items.length >= 1) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) items[0].getLastPathComponent();

            WorkflowNavigatorTreeNode wnNode = (WorkflowNavigatorTreeNode) treeNode.getUserObject();

            CustomViewerType viewerType = wnNode.getType().getCustomViewerType();

            if ( viewerType == CustomViewerType.NONE) {
                return false;
            } else {
                return true;
            }
        } else
            return false;
    }

    /**
     * Returns the user objects of the selected nodes in selection order, dropping the root only
     * when ignoreRoot is true.
     */
    private WorkflowNavigatorTreeNode[] getSelection(boolean ignoreRoot) {

        List<WorkflowNavigatorTreeNode> res = new ArrayList<WorkflowNavigatorTreeNode>();

        TreePath[]items = tree.getSelectionPaths();

        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) items[i].getLastPathComponent();
                if (!treeNode.isRoot() || !ignoreRoot) {
                    WorkflowNavigatorTreeNode item = (WorkflowNavigatorTreeNode) treeNode.getUserObject();
                    res.add(item);
                }
            }
        }
        return res.toArray(new WorkflowNavigatorTreeNode[res.size()]);
    }

    /**
     * Returns a fresh node for the first selected non-root node so that appended child messages
     * don't change the node in the tree. The copy carries only object, id, type and config file,
     * plus the combined messages.
     */
    private WorkflowNavigatorTreeNode getObjectWithCollectedMessages() {

        TreePath[] items = tree.getSelectionPaths();

        if (items != null && items.length >= 1) {

            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) items[0].getLastPathComponent();
            if (treeNode.isRoot()) {
                return null;
            }

            WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) treeNode.getUserObject();
            WorkflowNavigatorTreeNode newUserObject =  new WorkflowNavigatorTreeNode(userObject.getObject(), userObject.getId(),
                    userObject.getType(), userObject.getConfigFile());

            StringBuffer messages = new StringBuffer(userObject.getMessages());

            // Descendant messages are gathered only when the node itself is invalid.
            if (!userObject.isValid()) {
                messages.append(collectMessages(treeNode));
            }
            newUserObject.addMessage(messages.toString());

            return newUserObject;
        }
        return null;
    }

    /**
     * Combines the locations of the selected scalar time series sets with locations that other
     * selected nodes report, removing duplicates through a set. With nothing selected, the result
     * is empty.
     */
    private Locations getSelectedLocations(){

        TimeSeriesSets sets = getSelectedTimeSeriesSets();
        if (sets == null) {
            return LocationUtils.asList(new HashSet<Location>(0));
        }
        Locations coll = sets.getLocations();

        Set<Location> set = getLocationsOutsideTimeSeriesSets();

        Location []  array = coll.toArray();

        for (int i =0 ; i <array.length ; i++ ) {
            set.add(array[i]);
        }
        return LocationUtils.asList(set);
    }

    /**
     * Walks each selected non-root subtree and gathers locations from nodes that are not time
     * series nodes; an empty selection gives an empty set.
     */
    private Set<Location> getLocationsOutsideTimeSeriesSets() {

        TreePath[] treePaths = tree.getSelectionPaths();

        if (treePaths != null && treePaths.length >= 1) {

            Set<Location>  locSet = new HashSet<Location>();

            for (int i=0; i<treePaths.length; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
                if (!node.isRoot()) {
                    collectLocationsOutsideTimeSeriesSets(node, locSet);
                }
            }
            return locSet;
        }
        return new HashSet<Location>(0);
    }

    /**
     * Visits the whole subtree depth first, so selecting a workflow takes in every activity
     * beneath it.
     */
    private void collectLocationsOutsideTimeSeriesSets( DefaultMutableTreeNode node, Set<Location>  locSet)   {

        Set<Location> locs = getNodeLocationsOutsideTimeSeriesSets(node);
        if ( locs != null) {
            locSet.addAll(locs);
        }

        for (int i = 0 ; i < node.getChildCount(); i++){
            TreeNode child = node.getChildAt(i);
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) child;

            collectLocationsOutsideTimeSeriesSets(childNode, locSet);
        }

    }

    /**
     * Time series nodes return null here because their locations come from
     * getSelectedTimeSeriesSets instead. Only objects that implement AdditionalDataProvider
     * contribute.
     */
    private Set<Location> getNodeLocationsOutsideTimeSeriesSets(DefaultMutableTreeNode node ){

        WorkflowNavigatorTreeNode workflowNode = (WorkflowNavigatorTreeNode) node.getUserObject();

        if ( workflowNode.getType() == NavigatorObjectType.INPUT_TIMESERIES ||
             workflowNode.getType() == NavigatorObjectType.OUTPUT_TIMESERIES ||
             workflowNode.getType() == NavigatorObjectType.TIMESERIES )
        {
            return null;
        }
        Object obj = workflowNode.getObject();

        if (!(obj instanceof AdditionalDataProvider)){
            return null;
        }

        return ((AdditionalDataProvider)obj).getLocationsOutsideTimeSeriesSets();
    }

    /**
     * Returns null for an empty selection but an empty collection when the selection holds no
     * scalar sets, for example when only the root is selected. Equal sets found in several
     * subtrees appear once because the map is keyed by the set.
     */
    private TimeSeriesSets getSelectedTimeSeriesSets() {

        TreePath[] treePaths = tree.getSelectionPaths();

        if (treePaths != null && treePaths.length >= 1) {
            HashMap<TimeSeriesSet, TimeSeriesSet> map = new HashMap<TimeSeriesSet, TimeSeriesSet>();

            for (int i=0; i<treePaths.length; i++) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
                if (!node.isRoot()) {
                    collectTimeSeriesSets(node, map);
                }
            }
            return new TimeSeriesSets(map.values());
        }
        return null;
    }

    private void collectTimeSeriesSets( DefaultMutableTreeNode node, HashMap<TimeSeriesSet, TimeSeriesSet> map)   {

        TimeSeriesSet set = getTimeSeriesSet(node);
        if ( set != null) {
            storeTimeSeriesSet(map, set);
        }

        for (int i = 0 ; i < node.getChildCount(); i++){
            TreeNode child = node.getChildAt(i);
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) child;

            collectTimeSeriesSets(childNode, map);
        }

    }

    /**
     * Only scalar sets on time series nodes qualify; any other value type gives null and is left
     * out.
     */
    private TimeSeriesSet getTimeSeriesSet( DefaultMutableTreeNode node ){

        WorkflowNavigatorTreeNode workflowNode = (WorkflowNavigatorTreeNode) node.getUserObject();

        if ( workflowNode.getType() != NavigatorObjectType.INPUT_TIMESERIES &&
             workflowNode.getType() != NavigatorObjectType.OUTPUT_TIMESERIES &&
             workflowNode.getType() != NavigatorObjectType.TIMESERIES )
        {
            return null;
        }
        Object obj = workflowNode.getObject();

        if (!(obj instanceof NavigatorTimeSeriesSet)){
            return null;
        }
        NavigatorTimeSeriesSet navigatorSet = (NavigatorTimeSeriesSet)obj;

        TimeSeriesValueType type = navigatorSet.getTimeSeriesSet().getValueType();

        if ( type == TimeSeriesValueType.SCALAR ) {
            // With an ensemble id, a set for that ensemble is derived from the configured set
            // instead of returning the set itself.
            final String ensembelId = workflowNode.getEnsembleId();
            if (ensembelId == null) {
                return navigatorSet.getTimeSeriesSet();
            }
            return WorkflowNavigatorUtils.createTimeSeriesSetForEnsembleId(ensembelId, navigatorSet.getTimeSeriesSet());
        }
        else {
            return null;
        }
    }

    /**
     * For equal sets, the first instance stored is kept.
     */
    private void storeTimeSeriesSet( HashMap<TimeSeriesSet, TimeSeriesSet> map, TimeSeriesSet set) {

        if ( map.containsKey(set)){
            return;
        }
        map.put(set, set);
    }

    /**
     * Descends only into invalid children, so valid subtrees are skipped. Invalid descendants
     * marked through setNodeIcon are still reached, because that marking also invalidates their
     * ancestors.
     */
    private StringBuffer collectMessages(DefaultMutableTreeNode node ) {

        StringBuffer msg = new StringBuffer();

        for (int i = 0 ; i < node.getChildCount(); i++){
            TreeNode child = node.getChildAt(i);
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) child;

            WorkflowNavigatorTreeNode workflowNode = (WorkflowNavigatorTreeNode) childNode.getUserObject();

            if (! workflowNode.isValid()) {
                if (workflowNode.getMessages().length() > 0) {
                    // Each invalid child with messages gets a header of the form "Message from
                    // <type> '<id>':" followed by its messages.
                    msg.append("Message from  " + workflowNode.getType() + " '" + workflowNode.getId() +"':\n");
                    msg.append(workflowNode.getMessages());
                }

                StringBuffer childMsg = collectMessages(childNode);
                msg.append(childMsg);

            }
        }
        return msg;
    }

    private ActionListener showMessagesAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) {
                return;
            }
            // A root-only or empty selection passes null to the context.
            context.showObjectMessages( getObjectWithCollectedMessages() );
        }
    };

    private ActionListener showTimeseriesAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) {
                return;
            }
            // Passes null when nothing is selected.
            context.showTimeSeries(getSelectedTimeSeriesSets());
        }
    };

    private ActionListener showFilteredTimeseriesAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) {
                return;
            }
            context.showFilteredTimeSeries(getSelectedTimeSeriesSets());
        }
    };

    private ActionListener showRatingCurvesAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) {
                return;
            }
            // Passes the locations of time series sets together with locations from other selected
            // nodes.
            context.showRatingCurves(getSelectedLocations());
        }
    };

    private ActionListener openConfigFileAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) {
                return;
            }
            // The root is included in the selection here, so selecting it opens the workflow
            // descriptors file.
            context.openConfigFiles(getSelectedConfigFileNames());
        }
    };

    private ActionListener openConfigFileWithCustomViewerAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) {
                return;
            }
            context.openConfigFilesWithCustomViewer(getSelectedConfigFileNames());
        }
    };

    private ActionListener findUserObjectAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) {
                return;
            }
            // Passes null when no non-root node is selected.
            context.displaySearchResult(getSearchResult());
        }
    };

    private ActionListener validateConfigFileAction = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
            if (disableEvents) {
                return;
            }
            validateConfigFile();
        }
    };

    /**
     * Sets the valid or supported flag on the node and on every ancestor except the root; index 0
     * of the path is the root. The node itself is set twice, since the path ends with it. Every
     * call in this class passes false.
     */
    private void setNodeIcon(DefaultMutableTreeNode node, boolean value, boolean setValidIcon){

        WorkflowNavigatorTreeNode userObject =(WorkflowNavigatorTreeNode) node.getUserObject();

        if (setValidIcon){
            userObject.setIsValid(value);
        } else {
            userObject.setIsSupported(value);
        }

        Object [] path = node.getUserObjectPath();

        // A path shorter than 2 means the node is the root or has no parent, so no ancestors are
        // updated.
        if ( path.length < 2 )
            return;

        int n = path.length;

        for (int i = 1; i < n; i++) {
            WorkflowNavigatorTreeNode searchedUserObject = (WorkflowNavigatorTreeNode) path[i];

            if (setValidIcon){
                searchedUserObject.setIsValid(value);
            } else {
                searchedUserObject.setIsSupported(value);
            }
        }
    }

    /**
     * Checks only direct children; a node without children counts as all valid.
     */
    private boolean allChildsValid(TreeNode parentNode){

        int n = parentNode.getChildCount();

        for (int i = 0; i < n; i++) {

            TreeNode child = parentNode.getChildAt(i);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) child;
            WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) node.getUserObject();

            if ( !userObject.isValid() ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the names of the selected non-root nodes with ", " and stops after the third entry
     * when more than three are selected. For example, five nodes A to E give "A, B, C,  and more
     * ...", because ", " is added before the suffix. A selected root is skipped but still counts
     * towards the index.
     */
    public String getSelectedObjectNames() {

        final StringBuffer buffer = new StringBuffer("");
        TreePath[] treePaths = tree.getSelectionPaths();

        if (treePaths == null || treePaths.length < 1) {
             return buffer.toString();
        }
        final int num = treePaths.length;

        for (int i=0; i < num ; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePaths[i].getLastPathComponent();
            if (!node.isRoot()) {
                WorkflowNavigatorTreeNode navigatorNode = (WorkflowNavigatorTreeNode) node.getUserObject();
                buffer.append(navigatorNode.toString());
                if ( i < num -1) {
                    buffer.append(", ");
                }
                if ( i>1 && num> 3) {
                    buffer.append(" and more ...");
                    break;
                }
            }
        }
        return buffer.toString();
    }

    /**
     * Collects each distinct config file of the selected nodes, root included, with the custom
     * viewer type of the first node that refers to it.
     */
    private HashMap<ConfigFile, CustomViewerType>  getSelectedConfigFileNames() {

        WorkflowNavigatorTreeNode[] selectedNodes = getSelection(false);

        HashMap<ConfigFile,CustomViewerType> res = new HashMap<ConfigFile,CustomViewerType>();

        int n = selectedNodes.length;

        for (int i = 0; i < n; i++) {

            ConfigFile configFile = selectedNodes[i].getConfigFile();

            if (configFile == null || res.containsKey(configFile)) {
                continue;
            }
            File file = configFile.getFile();

            // A config file without a local file is kept only when its text can be read; otherwise
            // it is logged and skipped.
            if (file == null) {
                String fileText = getFileText(configFile);
                if (fileText == null) {
                    log.error("Getting config.files of the selected nodes: file=null or filetext=null for  " + configFile.getOriginalFileName());
                    continue;
                }
            }
            res.put(configFile, selectedNodes[i].getType().getCustomViewerType());
        }
        return res;
    }

    /**
     * Revalidates the config file of each selected node and updates the marks of every node built
     * from that file.
     */
    public void validateConfigFile(){

        TreePath[] items = tree.getSelectionPaths();

        if (items != null ) {

            for (int i = 0; i < items.length; i++) {

                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) items[i].getLastPathComponent();

                WorkflowNavigatorTreeNode item = (WorkflowNavigatorTreeNode) treeNode.getUserObject();

                ConfigFile configFile = item.getConfigFile();

                if (configFile != null ) {

                    try {
                        // An XML error becomes the node's message, and all nodes of the file and
                        // their subtrees are marked invalid.
                        configFile.validateXml();
                    } catch (Exception e) {
                        item.setMessage(e.getMessage());
                        invalidateAssociatedTreeNodes(configFile);
                        continue;
                    }

                    ObjectInfo info = doAdditionalValidation(configFile, item.getType());

                    // A failed extra check, which only id maps have, is handled like an XML error.
                    if (info != null && !info.valid) {
                        item.setMessage(info.messages.toString());
                        invalidateAssociatedTreeNodes(configFile);
                    } else if (!item.isValid()) {
                        item.setMessage(configFile.getUrl() + " is VALID. You can try to reload the configuration");
                        setReloadRequiredForAssociatedTreeNodes(configFile);
                    }
                }
            }
        }
    }

    /**
     * Returns every node below the root whose object equals the given object.
     */
    private DefaultMutableTreeNode[] getNodesWithObject(JTree tree, Object workflowObject) {

        ArrayList<TreeNode> res =  new ArrayList<TreeNode>();
        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();
        searchNodes((DefaultMutableTreeNode)model.getRoot(), workflowObject, res);

        return res.toArray(new DefaultMutableTreeNode[res.size()]);
    }

    /**
     * Does not search below a matching node, so a match nested inside another match is not
     * collected.
     */
    private  void  searchNodes(DefaultMutableTreeNode treeNode, Object workflowObject, ArrayList<TreeNode> res) {

        int n = treeNode.getChildCount();

        for (int i = 0 ; i<n ; i++ ) {

            TreeNode child = treeNode.getChildAt(i);
            DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) child;
            WorkflowNavigatorTreeNode workflowNode = (WorkflowNavigatorTreeNode) childNode.getUserObject();

            Object nodeObject = workflowNode.getObject();

            if (nodeObject.equals( workflowObject )){
                res.add(childNode);
            } else {
                searchNodes(childNode,workflowObject, res);
            }
        }
    }

    /**
     * Holds the outcome of one id map validation. It starts valid with empty messages; addMessage
     * appends and setMessage replaces, and both ignore null.
     */
    private class ObjectInfo {
        private boolean valid = true;

        private StringBuffer messages = new StringBuffer();

        ObjectInfo() {
        }
        void setValid(boolean valid) {
            this.valid = valid;
        }
        void addMessage(String message) {
            if (message != null) {
                messages.append(message);
            }
        }
        void setMessage(String message) {
            if (message != null) {
               messages = new StringBuffer(message);
            }
        }
    }

    /**
     * Builds a separate tree that contains only the paths from the root to each node whose object
     * equals the first selected node's object, sharing common prefixes. For example, object X
     * found under W1/A1 and W1/A2 gives root, then W1, then A1 with X and A2 with X. The copies
     * reuse the live user objects, which lets getJoinNode match path nodes with equals. Without
     * any match, an empty root tree is returned together with the selection.
     */
    private WorkflowNavigatorSearchResult getSearchResult(){
        ConfigFile configFile = activeConfigFiles.getActiveRegionConfigFiles().get(RegionConfigType.WORKFLOW_DESCRIPTORS);
        DefaultMutableTreeNode rootNode = createRootNode(configFile);

        WorkflowNavigatorTreeNode [] selectedNodes =  getSelection(true);
        // Returns null when only the root, or nothing, is selected.
        if (selectedNodes.length<1) {
           return null;
        }

        // only first selection
        WorkflowNavigatorTreeNode node = selectedNodes[0];
        DefaultMutableTreeNode[] nodes =   getNodesWithObject(tree, node.getObject());

        if (nodes.length < 1) {

            DefaultTreeModel foundModel = new DefaultTreeModel(rootNode);
            return  new  WorkflowNavigatorSearchResult(selectedNodes, foundModel);
        }

        int n = nodes.length;

        for (int i=0 ; i< n ; i++){
            TreeNode [] path = nodes[i].getPath();

            // Every match lies below the root, so its path has at least the root and the node
            // itself.
            assert( path.length > 1);

            DefaultMutableTreeNode parentNode = rootNode;
            int startPathIndex = 1;
            // Finds how much of this path already exists in the result tree so that only the rest
            // is copied.
            JoinInfo joinInfo = getJoinNode(path, parentNode, startPathIndex);
            startPathIndex = joinInfo.depth;
            parentNode = joinInfo.parentNode;

            int m = path.length;

            // Copies the path from the first missing node down to the match, chaining each copy
            // under the previous one.
            for (int j = startPathIndex ; j < m ; j++ ){

                DefaultMutableTreeNode pathNode = (DefaultMutableTreeNode)path[j];
                DefaultMutableTreeNode child = new DefaultMutableTreeNode (pathNode.getUserObject(), true);

                parentNode.add(child);
                parentNode = child;
            }
        }
        DefaultTreeModel foundModel = new DefaultTreeModel(rootNode);
        return new  WorkflowNavigatorSearchResult(selectedNodes, foundModel);
    }

    /**
     * depth is the index in the path of the first node not yet present in the result tree, and
     * parentNode is the deepest result node already matching the path.
     */
    private class JoinInfo {
        private int depth;
        private DefaultMutableTreeNode parentNode;

        JoinInfo(int depth, DefaultMutableTreeNode parentNode){
            this.depth = depth;
            this.parentNode = parentNode;
        }
    }

    /**
     * Follows the path down from parentNode for as long as a child holds an equal user object,
     * stopping at the first level with no match. The path must still have an element at the given
     * depth.
     */
    private JoinInfo getJoinNode(TreeNode [] pathToJoin, DefaultMutableTreeNode parentNode, int depth){

        JoinInfo joinInfo = new JoinInfo(depth, parentNode);
        DefaultMutableTreeNode searchedNode = (DefaultMutableTreeNode) pathToJoin[depth];

        Object searchedNodeObject =  searchedNode.getUserObject();

        int m =  parentNode.getChildCount();

        for ( int j = 0 ; j< m ; j++ ) {
            DefaultMutableTreeNode rootChild = (DefaultMutableTreeNode)parentNode.getChildAt(j);
            Object rootChildObject = rootChild.getUserObject();

            if (rootChildObject.equals(searchedNodeObject)) {
                depth = depth + 1;
                joinInfo = getJoinNode(pathToJoin, rootChild, depth);
                break;
            }
        }
        return joinInfo;
    }

    /**
     * Appends the node to the list for its file, creating the list on first use; a null file is
     * ignored.
     */
    private void addToCachedConfigFiles(ConfigFile configFile, TreeNode node){

        if (configFile == null) {
            return;
        }
        ArrayList<TreeNode> list;

        if (cachedConfigFiles.containsKey(configFile)){
            list = cachedConfigFiles.get(configFile);
            list.add(node);
        } else {
            list = new ArrayList<TreeNode>();
            list.add(node);
            cachedConfigFiles.put(configFile, list);
        }
    }

    /**
     * Marks each node of the file and its ancestors invalid through setNodeIcon, then marks the
     * whole subtree below each node invalid.
     */
    private void invalidateAssociatedTreeNodes(ConfigFile configFile){

        if ( !cachedConfigFiles.containsKey(configFile)){
            return;
        }

        ArrayList<TreeNode> list = cachedConfigFiles.get(configFile);

        int n = list.size();

        for (int i =0; i < n; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) list.get(i);
            setNodeIcon(node, false, true);
            invalidateChildNodes(node);
        }
    }

    /**
     * Marks the whole subtree of each node of the file, then the node and those of its ancestors
     * whose children are all valid.
     */
    private void setReloadRequiredForAssociatedTreeNodes(ConfigFile configFile){

        if ( !cachedConfigFiles.containsKey(configFile)){
            return;
        }

        ArrayList<TreeNode> list = cachedConfigFiles.get(configFile);

        int n = list.size();

        for (int i =0; i < n; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) list.get(i);
            setReloadRequiredChildNodes(node);
            setReloadRequired(node);
        }
    }

    /**
     * Only the valid flag is cleared here; unlike setNodeIcon, ancestors are not touched.
     */
    private void invalidateChildNodes(DefaultMutableTreeNode parentNode) {

        int n = parentNode.getChildCount();

        for  ( int i = 0 ; i < n ; i++ ){

            TreeNode child = parentNode.getChildAt(i) ;

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) child;
            WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) node.getUserObject();
            userObject.setIsValid(false);

            invalidateChildNodes(node);
        }
    }

    private void setReloadRequiredChildNodes(DefaultMutableTreeNode parentNode) {

        int n = parentNode.getChildCount();

        for  ( int i = 0 ; i < n ; i++ ){

            TreeNode child = parentNode.getChildAt(i) ;

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) child;
            WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) node.getUserObject();
            userObject.setReloadRequired();

            setReloadRequiredChildNodes(node);
        }
    }

    /**
     * Walks from the node up to the child of the root, marking a level only when all its direct
     * children are valid. A parent that has another invalid child is left unmarked, while levels
     * above it are still checked.
     */
    private void setReloadRequired(DefaultMutableTreeNode node) {

        final TreeNode [] path =  node.getPath();

        if ( path.length < 2 ) {
            return;
        }

        // walk up to (but not including) the root
        for (int i = path.length-1 ; i > 0 ; i-- ) {

            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) path[i];

            if (allChildsValid(treeNode)) {
                WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) treeNode.getUserObject();
                userObject.setReloadRequired();
            }
        }
    }

    /**
     * Rebuilds the nodes of each outdated file and carries the nodes of unchanged files over to
     * the new cache. Rebuilt nodes register themselves again while they are built.
     */
    private void actualizeTree(HashMap<ConfigFile, ArrayList<TreeNode>>oldConfigFilesMap) {

        Iterator<ConfigFile> iterator = oldConfigFilesMap.keySet().iterator();

        while (iterator.hasNext()) {

            ConfigFile configFile = iterator.next();
            ArrayList<TreeNode> nodeList =  oldConfigFilesMap.get(configFile);
            if (configFile.isOutdated()) {
                 reloadConfigFile( configFile, nodeList);
            } else {
                 cachedConfigFiles.put(configFile, nodeList);
            }
        }
    }

    /**
     * Only nodes whose object is a WorkflowPluginActivity are rebuilt; other nodes of the file
     * stay as they were.
     */
    private void reloadConfigFile( ConfigFile configFile, ArrayList<TreeNode> list){

        DefaultTreeModel model = (DefaultTreeModel)tree.getModel();

        int n =  list.size();

        for ( int i = 0 ; i< n; i++ ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) list.get(i);
            WorkflowNavigatorTreeNode userObject = (WorkflowNavigatorTreeNode) node.getUserObject();

            Object associatedObject = userObject.getObject();

            if ( associatedObject instanceof WorkflowPluginActivity ) {
                WorkflowPluginActivity workflowPluginActivity = (WorkflowPluginActivity) associatedObject;
                String descId = workflowPluginActivity.getModuleInstanceDescriptor().getId();
                // The descriptor is resolved in the freshly loaded configuration; if it is gone,
                // the node is logged and left as it was.
                ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(descId);

                if (moduleInstanceDescriptor == null) {
                    log.error("Program error, contact developer : ModuleInstanceDescriptor " + descId +
                            " does not exist in the actualized configuration ! ");
                    continue;
                }

                TreeNode parent = node.getParent();
                node.removeAllChildren();
                // The old node and its subtree are discarded. The rebuilt node is appended after
                // its former siblings, so its position within the parent can change.
                node.removeFromParent();

                addWorkflowPluginActivitiesToNode( (DefaultMutableTreeNode) parent, workflowPluginActivity );
                // Tells the model that the parent's structure changed so the view refreshes that
                // subtree.
                model.reload(parent);
            }
        }
    }

    /**
     * Returns null after logging when the text cannot be read, which getSelectedConfigFileNames
     * treats as an unavailable file.
     */
    private String getFileText(ConfigFile configFile) {

        String text = null;
        try {
            text = configFile.getText();
        } catch (DataStoreException e) {
            log.error(e.getMessage(), e);
            text = null;
        }
        return text;
    }
}
