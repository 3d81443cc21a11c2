/*
 * Turns a region's topology configuration, plus any separate topology group files, into a tree of
 * SegmentNode objects kept per nesting level, and answers lookups on that tree. The static create
 * method unmarshals the files and falls back to the shared NONE instance on any failure. The
 * private constructor then runs createTopology, which reads the display flags and builds nodes
 * recursively through createGroupNode, getChildNodes and createNode. processGroups then swaps
 * group placeholders for the real group contents, and a fixed chain of passes resolves ids into
 * workflows, modifiers, filters, locations and node links. No public method changes which nodes
 * the level maps hold.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.castor.ConnectivityOptionsGroup;
import nl.ixvodex.fews.castor.ConnectivityOptionsGroupChoice;
import nl.ixvodex.fews.castor.CustomInfoLabelComplexType;
import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.DisplayActivationElementsChoice;
import nl.ixvodex.fews.castor.FixedColdStateComplexType;
import nl.ixvodex.fews.castor.ForecastLengthGroup;
import nl.ixvodex.fews.castor.ForecasterHelperDirectories;
import nl.ixvodex.fews.castor.GroupComplexType;
import nl.ixvodex.fews.castor.ModifiersGroupChoice;
import nl.ixvodex.fews.castor.NodeComplexType;
import nl.ixvodex.fews.castor.NodeComplexTypeChoice;
import nl.ixvodex.fews.castor.NodesComplexType;
import nl.ixvodex.fews.castor.NodesComplexTypeChoice;
import nl.ixvodex.fews.castor.RelativePeriodSequence;
import nl.ixvodex.fews.castor.RunOptionsGroup;
import nl.ixvodex.fews.castor.RunOptionsGroupChoice;
import nl.ixvodex.fews.castor.RunOptionsGroupSequence;
import nl.ixvodex.fews.castor.SecondaryWorkflowGroup;
import nl.ixvodex.fews.castor.SharedNodeOptionsGroup;
import nl.ixvodex.fews.castor.StateSelectionChoiceGroup;
import nl.ixvodex.fews.castor.StateSelectionChoiceGroupChoice;
import nl.ixvodex.fews.castor.StateSelectionForecastLengthSequenceGroup;
import nl.ixvodex.fews.castor.StateSelectionForecastLengthSequenceGroupChoice;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TopologyComplexType;
import nl.ixvodex.fews.castor.TopologyComplexTypeChoice;
import nl.ixvodex.fews.castor.TopologyComplexTypeChoice2;
import nl.ixvodex.fews.castor.TopologyComplexTypeChoice2Item;
import nl.ixvodex.fews.castor.TopologyGroupComplexType;
import nl.ixvodex.fews.castor.UnmodifiedDateTimeAttributeValueComplexType;
import nl.ixvodex.fews.castor.types.ToolWindowStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.Type;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ConfigException;
import nl.ixvodex.util.HtmlColor;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Implements None so that NONE, the instance handed out for a missing or unusable configuration,
 * is recognised by identity in isNone and toString rather than by its contents.
 */
public final class Topology implements MemorySizeProvider, None
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Its shallow size is the starting point of getMemorySize.
     */
    public static final Clasz<Topology> clasz = Clasz.get(Topology.class);

    /**
     * Built by the no-argument constructor: not configured, two empty levels and no lookup tables.
     * create returns this shared instance whenever the topology cannot be built, so callers
     * compare against it instead of checking for null.
     */
    public static final Topology NONE = new Topology();
    /**
     * Index is the nesting level. Slot 0 holds top-level nodes and each deeper slot holds the
     * children of the level above, keyed by node id. LinkedHashMap keeps configuration order,
     * which the query methods and replaceExistingGroup rely on. The array starts with two levels
     * and only grows, through extendNodeMap, as deeper nodes are built.
     */
    private LinkedHashMap<String, SegmentNode>[] nodeMap = null;
    /**
     * Buckets nodes that share the same properties, workflow descriptor and module instance
     * filter. initializeWorkflowDescriptor fills it, and getSegmentNodesByWorkflowDescriptor and
     * initializeAutoSetTimeZero read it. Key component 0 is the properties, 1 the workflow
     * descriptor and 2 the module instances.
     */
    private final Map<TripleKey<Properties, WorkflowDescriptor, ModuleInstanceDescriptors>, ArrayList<SegmentNode>> workflowDescriptorSegmentNodeMap = new HashMap<TripleKey<Properties, WorkflowDescriptor, ModuleInstanceDescriptors>, ArrayList<SegmentNode>>();
    /**
     * The lookup tables handed in by create are stored here so the resolution passes can reach
     * them. On NONE they stay null, except whatIfTemplates, which defaults to its own NONE.
     */
    private WorkflowDescriptors workflowDescriptors = null;
    private WhatIfTemplates whatIfTemplates = WhatIfTemplates.NONE;
    private RegionFilters filters = null;
    private TimeSteps timeSteps = null;
    private ModifierTypes modifierTypes = null;
    private RegionLocations locations = null;
    private LocationSets locationSets = null;
    private AttributeDefs attributeDefs = null;

    /**
     * Display and behaviour flags are read once from the topology configuration in createTopology.
     * On NONE they keep these defaults: for example, both segment navigation buttons are hidden
     * and selecting locations from the map is enabled.
     */
    private boolean enableOriginalButtons = false;
    private boolean showModifiersIconContinuously = false;
    private boolean hideModifiersButton = false;
    private boolean hideThresholdsButton = false;
    private boolean hidePrevSegmentButton = true;
    private boolean hideNextSegmentButton = true;
    private boolean enableAutoRun = false;
    private boolean enableAutoSelectParameters = false;
    private boolean enableAutoClearParameters = false;
    /**
     * False only for NONE. getNodesAtLevel checks it to return an empty list without touching the
     * level maps.
     */
    private final boolean topologyConfigured;
    private boolean enableRunUpstreamServerNodes = false;
    private boolean enableRunAllPreviousNodes = false;
    private boolean enableSelectLocationsFromMap = true;
    private boolean enableSaveOnRun = false;
    private boolean enableCrossGroupNodeReferencing = false;
    private boolean enableSelectLastNodeOnStartUp = false;
    private boolean selectFirstPlotOnSelectionChange = false;
    /**
     * Taken as is from the parsed configuration and passed through unchanged by its getter.
     */
    private ForecasterHelperDirectories forecasterHelperDirectories = null;

    public boolean isEnableOriginalButtons()
    {
        return enableOriginalButtons;
    }

    public boolean isShowModifiersIconContinuously()
    {
        return showModifiersIconContinuously;
    }

    /**
     * Also true when modifiersIconVisible is configured, because initModifiersIndicatorStyle then
     * forces the button hidden regardless of hideModifiersButton.
     */
    public boolean hideModifiersButton()
    {
        return hideModifiersButton;
    }

    public boolean hideThresholdsButton()
    {
        return hideThresholdsButton;
    }

    /**
     * Defaults to true but is overwritten with the configured value in createTopology, so it is
     * true only on NONE or when configured.
     */
    public boolean hidePrevSegmentButton()
    {
        return hidePrevSegmentButton;
    }

    public boolean hideNextSegmentButton()
    {
        return hideNextSegmentButton;
    }

    public boolean isEnableSelectLocationsFromMap()
    {
        return enableSelectLocationsFromMap;
    }

    public boolean isEnableRunAllPreviousNodes()
    {
        return enableRunAllPreviousNodes;
    }

    public boolean isEnableRunUpstreamServerNodes()
    {
        return enableRunUpstreamServerNodes;
    }

    public boolean isEnableAutoSelectParameters()
    {
        return enableAutoSelectParameters;
    }

    public boolean isEnableAutoClearParameters()
    {
        return enableAutoClearParameters;
    }

    public boolean isEnableAutoRun()
    {
        return enableAutoRun;
    }

    /**
     * Searches depth-first from the top-level nodes through their child lists. On NONE the level-0
     * list is empty, so the answer is false.
     */
    public boolean isAnyNodeWithSecondaryWorkflowAvailable()
    {
        return tryToFindANodeWithSecondaryWorkflowConfigured(getNodesAtLevel(0));
    }

    /**
     * Scans every level and collects each node whose workflow descriptor names the given what-if
     * template; nodes without a template id are skipped. The HashSet drops level order. An empty
     * set comes back when nothing matches, which is always the case on NONE because its level maps
     * are empty.
     */
    public Set<SegmentNode> getSegmentNode(String whatIfTemplateId){
        Set<SegmentNode> segmentNode=new HashSet<SegmentNode>();
        Arrays.stream(nodeMap).forEach(stringSegmentNodeLinkedHashMap -> {
            stringSegmentNodeLinkedHashMap.forEach((s, segmentNode1) -> {
                String whatIfTemplateIdNode=segmentNode1.getWorkflowDescriptor().getWhatIfTemplateId();
                if(whatIfTemplateIdNode!=null&&TextUtils.equals(whatIfTemplateIdNode,whatIfTemplateId)) {
                    segmentNode.add(segmentNode1);

                }
            });
        });
        return segmentNode;
    }

    /**
     * The number of level maps minus one. Because initMap creates two levels and extendNodeMap
     * never shrinks the array, the result is at least 1, even on NONE or when every node sits at
     * level 0.
     */
    public int getHighestNodeLevel()
    {
        return nodeMap.length-1;
    }

    /**
     * Returns true at the first node that has a secondary workflow, checking each node before its
     * children, so the walk stops as soon as one is found. An empty list yields false.
     */
    private static boolean tryToFindANodeWithSecondaryWorkflowConfigured(ArrayList<SegmentNode> segmentNodes)
    {
        for (int i = 0; i < segmentNodes.size(); i++)
        {
            SegmentNode node = segmentNodes.get(i);
            if (node.getNode().getSecondaryWorkflow() != null)
                return true;
            if (tryToFindANodeWithSecondaryWorkflowConfigured(node.getChildNodes()))
                return true;
        }
        return false;
    }

    public boolean isEnableSaveEditsOnRun()
    {
        return enableSaveOnRun;
    }

    public boolean isEnableCrossGroupNodeReferencing()
    {
        return enableCrossGroupNodeReferencing;
    }

    public boolean isEnableSelectLastNodeOnStartUp()
    {
        return enableSelectLastNodeOnStartUp;
    }

    public boolean isSelectFirstPlotOnSelectionChange()
    {
        return selectFirstPlotOnSelectionChange;
    }

    public ForecasterHelperDirectories getForecasterHelperDirectories()
    {
        return forecasterHelperDirectories;
    }

    /**
     * Used only to build NONE. Level maps are still created so that lookups such as getNode and
     * getHighestNodeLevel work on an empty structure instead of failing on a null array.
     */
    @NoneConstructor(ReferencesOtherNones.YES)
    private Topology()
    {
        topologyConfigured = false;
        initMap();
    }

    /**
     * Stores the lookup tables and then builds the whole tree. An exception from any step escapes
     * to create, which logs it and returns NONE, so a partly built instance never reaches callers.
     */
    private Topology(WorkflowDescriptors workflowDescriptors,
                     WhatIfTemplates whatIfTemplates,
                     RegionFilters filters,
                     RegionLocations locations,
                     LocationSets locationSets,
                     AttributeDefs attributeDefs,
                     ModifierTypes modifierTypes,
                     TopologyComplexType config,
                     Map<GroupComplexType, ConfigFile> groupFiles,
                     RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                     ConfigFile topologyConfigFile,
                     TimeSteps timeSteps) throws Exception
    {
        // The tables must be assigned before createTopology, because its passes read
        // workflowDescriptors, filters, locations and timeSteps while building nodes.
        topologyConfigured = true;
        this.workflowDescriptors = workflowDescriptors;
        this.whatIfTemplates = whatIfTemplates;
        this.filters = filters;
        this.locations = locations;
        this.locationSets = locationSets;
        this.attributeDefs = attributeDefs;
        this.modifierTypes = modifierTypes;
        this.timeSteps = timeSteps;

        // Must run before createTopology, which writes new nodes straight into nodeMap.
        initMap();

        createTopology(config, 0, groupFiles, moduleInstanceDescriptors, topologyConfigFile);
    }

    /**
     * Wraps a workflow descriptor in a stand-alone node whose id is the workflow id, with a fixed
     * name, modifiers shown and local run off. The node is not placed in nodeMap, so getNode
     * cannot find it afterwards.
     */
    public static SegmentNode createVirtualNode(WorkflowDescriptor workflowDescriptor)
    {
        Node.NodeBuilder builder = new Node.NodeBuilder(workflowDescriptor.getId(), "name", true);
        builder.setWorkflowDescriptor(workflowDescriptor);
        builder.setLocalRun(false);
        Node node = builder.build();

        SegmentNode segmentNode = new SegmentNode(node);
        return segmentNode;
    }

    /**
     * Copies the nodes of one level into a new list in configuration order, so callers may change
     * the list freely. On NONE the list is empty for any level. Otherwise level must lie between 0
     * and getHighestNodeLevel, or the array access throws.
     */
    public ArrayList<SegmentNode> getNodesAtLevel(int level)
    {
        ArrayList<SegmentNode> nodes = new ArrayList<SegmentNode>();
        if (!topologyConfigured)
            return nodes;
        for (Map.Entry<String, SegmentNode> entry : nodeMap[level].entrySet())
        {
            SegmentNode node = entry.getValue();
            nodes.add(node);
        }
        return nodes;
    }

    public boolean isTopologyConfigured()
    {
        return topologyConfigured;
    }

    /**
     * Entry point for a region: gathers the topology file and all topology group files from the
     * selection, checks group references, and builds the object. Every failure path logs and
     * returns NONE rather than throwing.
     */
    static Topology create(ConfigFileSelection<Type.Regions> configFileSelection,
                           WorkflowDescriptors workflowDescriptors,
                           WhatIfTemplates whatIfTemplates,
                           RegionFilters filters,
                           RegionLocations locations,
                           LocationSets locationSets,
                           AttributeDefs attributeDefs,
                           RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                           ModifierTypes modifierTypesNamespace,
                           TimeSteps timeSteps)
    {
        Arguments.require.notNull(configFileSelection).notNull(workflowDescriptors).notNull(whatIfTemplates).notNull(filters).notNull(locations).notNull(locationSets).notNull(modifierTypesNamespace).notNull(timeSteps);

        // Without a topology file the region simply has no topology, which is signalled by NONE.
        ConfigFile topologyConfigFile = configFileSelection.get(RegionConfigType.TOPOLOGY);
        if (topologyConfigFile == null)
            return Topology.NONE;
        TopologyComplexType topologyComplexType;
        // A parse error in the topology file is logged and also yields NONE.
        try
        {
            topologyComplexType = topologyConfigFile.unmarshal(TopologyComplexType.class);
        } catch (Exception e)
        {
            log.error("Config.Error: %s", e);
            return Topology.NONE;
        }
        // A group file may declare several groups, and each group is mapped to the file it came
        // from so that its options are later resolved against that file. One unreadable group file
        // makes the whole result NONE, even if the others parse.
        ConfigFile[] groupConfigFiles = configFileSelection.getAll(RegionConfigType.TOPOLOGY_GROUP);
        HashMap<GroupComplexType, ConfigFile> groups = new HashMap<GroupComplexType, ConfigFile>();
        for (ConfigFile configFile : groupConfigFiles)
        {
            try
            {
                TopologyGroupComplexType topologyGroupComplexType = configFile.unmarshal(TopologyGroupComplexType.class);
                for (int i = 0; i < topologyGroupComplexType.getGroupCount(); i++)
                {
                    GroupComplexType groupComplexType = topologyGroupComplexType.getGroup(i);
                    groups.put(groupComplexType, configFile);
                }
            } catch (Exception e)
            {
                log.error("Config.Error: %s", e);
                return Topology.NONE;
            }
        }

        // Checks that every group id referenced from the topology file, at the top and at any
        // nested depth through checkIfGroupIdExists, is declared in some group file. A missing
        // group is only logged; the build continues and its temporary placeholder stays in the
        // tree.
        for (int i = 0; i < topologyComplexType.getTopologyComplexTypeChoice2Count(); i++)
        {
            TopologyComplexTypeChoice2 topologyComplexTypeChoice2 = topologyComplexType.getTopologyComplexTypeChoice2(i);
            String groupId = topologyComplexTypeChoice2.getTopologyComplexTypeChoice2Item().getGroupId();
            if (groupId != null && !groups.keySet().stream().anyMatch(groupComplexType -> groupComplexType.getId().equals(groupId)))
            {
                log.error("Config.Error: No topology configuration file found for reference (%s) in Topology.xml", groupId);
            }
            checkIfGroupIdExists(topologyComplexTypeChoice2.getTopologyComplexTypeChoice2Item().getNodes(), groups);
        }
        // Any exception during construction is logged and replaced by NONE. This includes the
        // RuntimeExceptions raised by processWarmStateSelectionPeriod, processForecastLengthGroup
        // and createCustomInfoLabel.
        try
        {
            return new Topology(workflowDescriptors, whatIfTemplates, filters, locations, locationSets, attributeDefs, modifierTypesNamespace, topologyComplexType, groups, moduleInstanceDescriptors, topologyConfigFile, timeSteps);
        } catch (Exception e)
        {
            log.error(e);
            return Topology.NONE;
        }
    }

    /**
     * Recursive half of the reference check. It walks each nested nodes block, logs unknown group
     * ids, and stops at a null block, which marks a branch without further nesting.
     */
    private static void checkIfGroupIdExists(NodesComplexType nodesComplexType, HashMap<GroupComplexType, ConfigFile> groups)
    {
        if (nodesComplexType == null)
            return;
        for (int i = 0; i < nodesComplexType.getNodesComplexTypeChoiceCount(); i++)
        {
            NodesComplexTypeChoice nodesComplexTypeChoice = nodesComplexType.getNodesComplexTypeChoice(i);
            String groupId = nodesComplexTypeChoice.getNodesComplexTypeChoiceItem().getGroupId();
            if (groupId != null && !groups.keySet().stream().anyMatch(groupComplexType -> groupComplexType.getId().equals(groupId)))
            {
                log.error("Config.Error: No topology configuration file found for reference (%s) in Topology.xml", groupId);
            }
            checkIfGroupIdExists(nodesComplexTypeChoice.getNodesComplexTypeChoiceItem().getNodes(), groups);
        }
    }

    /**
     * Reads the global flags, builds all inline nodes, fills in referenced groups, and then runs
     * the resolution passes in an order where each pass only needs what the earlier ones produced.
     * It returns this only for chaining; the work is done on the fields.
     */
    private Topology createTopology(TopologyComplexType topologyComplexType,
                                    int level,
                                    Map<GroupComplexType, ConfigFile> groupFiles,
                                    RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                    ConfigFile topologyConfigFile) throws Exception
    {
        // Only a debug hint when the option is absent; the getter below still supplies the value
        // stored in enableOriginalButtons.
        if (!topologyComplexType.hasEnableOriginalButtons())
        {
            log.debug("The default segment selection toolbar is used, with buttons 'Run' and 'Run approved'." +
                    "If needed, the original toolbar can be activated with the option <enableOriginalButtons>true</enableOriginalButtons> in Topology.xml");
        }
        enableOriginalButtons = topologyComplexType.getEnableOriginalButtons();

        // Must run before any node is created, because each SegmentNode copies
        // showModifiersIconContinuously at the moment it is made.
        if (topologyComplexType.getModifiersGroupChoice() != null)
            initModifiersIndicatorStyle(topologyComplexType.getModifiersGroupChoice());

        hideThresholdsButton = topologyComplexType.getHideThresholdsButton();
        hidePrevSegmentButton = topologyComplexType.getHidePreviousSegmentButton();
        hideNextSegmentButton = topologyComplexType.getHideNextSegmentButton();
        enableAutoRun = topologyComplexType.getEnableAutoRun();
        TopologyComplexTypeChoice topologyComplexTypeChoice = topologyComplexType.getTopologyComplexTypeChoice();
        // Without the choice element both automatic parameter options stay off.
        if (topologyComplexTypeChoice == null)
        {
            enableAutoSelectParameters = false;
            enableAutoClearParameters = false;
        } else
        {
            enableAutoSelectParameters = topologyComplexTypeChoice.getEnableAutoSelectParameters();
            enableAutoClearParameters = topologyComplexTypeChoice.getEnableAutoClearParameters();
        }
        enableRunUpstreamServerNodes = topologyComplexType.getEnableRunUpstreamServerNodes();
        enableRunAllPreviousNodes = topologyComplexType.getEnableRunAllPreviousNodes();
        enableSelectLocationsFromMap = topologyComplexType.getEnableSelectNodesFromMap();
        enableSaveOnRun = topologyComplexType.getEnableAutoSaveOnRun();
        enableCrossGroupNodeReferencing = topologyComplexType.getEnableCrossGroupNodeReferencing();
        enableSelectLastNodeOnStartUp = topologyComplexType.getEnableSelectLastNodeOnStartUp();
        selectFirstPlotOnSelectionChange = topologyComplexType.getSelectFirstPlotOnSelectionChange();
        forecasterHelperDirectories = topologyComplexType.getForecasterHelperDirectories();

        // A no-op at level 0, because initMap already provides two levels.
        extendNodeMap(level);

        // Each top-level entry is either an inline nodes block or a reference to a group file. An
        // inline block is built as a group node at level 0 whose parent id is the literal "NONE".
        // A reference gets a temporary placeholder at level 0 until processGroups replaces it.
        for (int i = 0, topologyComplexTypeChoice2CountCount = topologyComplexType.getTopologyComplexTypeChoice2Count(); i < topologyComplexTypeChoice2CountCount; i++)
        {
            TopologyComplexTypeChoice2 topologyComplexTypeChoice2 = topologyComplexType.getTopologyComplexTypeChoice2(i);
            TopologyComplexTypeChoice2Item topologyComplexTypeChoice2Item = topologyComplexTypeChoice2.getTopologyComplexTypeChoice2Item();
            if (topologyComplexTypeChoice2Item.getNodes() != null)
            {
                Node node = createGroupNode("NONE",
                        topologyComplexTypeChoice2Item.getNodes(),
                        level,
                        moduleInstanceDescriptors, topologyConfigFile);
                SegmentNode segmentNode = new SegmentNode(node);
                segmentNode.setShowModifiersIconContinuously(showModifiersIconContinuously);
                nodeMap[0].put(node.getId(), segmentNode);
            } else
            {
                addTemporaryTopologyGroupNode(nodeMap[0], "NONE", topologyComplexType.getTopologyComplexTypeChoice2(i).getTopologyComplexTypeChoice2Item().getGroupId());
            }
        }
        // Must follow the loop above: a group can only be placed where its placeholder already
        // exists in nodeMap, and placeholders are created while the inline nodes are built.
        processGroups(moduleInstanceDescriptors, groupFiles);

        // Ids are resolved per node first: workflows, default modifiers, filters, locations and
        // tabular locations. Then leaf links come from previousNodeId, then group and child links,
        // and then group-level links, which combine the leaf links with each node's ancestry. The
        // cycle check, auto time zero and the properties check run last because they read those
        // links and resolved values.
        initializeWorkflowDescriptors();
        initializeDefaultModifiers();
        initializeFilters();
        initializeLocations();
        initializeTabularLocations();
        setConnectivityLeaveNodes();
        setGroupAndChildNodes();
        setConnectivityGroupNodes();
        testForCircularDependencies();
        initializeAutoSetTimeZero();
        verifyPropertiesOnServerNodeRuns();
        return this;
    }

    /**
     * When modifiersIconVisible is present it decides whether the icon is always shown, and the
     * modifiers button is hidden in both cases. Only when it is absent does hideModifiersButton
     * come from its own option.
     */
    private void initModifiersIndicatorStyle(ModifiersGroupChoice modifiersGroupChoice)
    {
        if(modifiersGroupChoice.hasModifiersIconVisible())
        {
            showModifiersIconContinuously = modifiersGroupChoice.getModifiersIconVisible();
            hideModifiersButton = true;
        }else{
            hideModifiersButton = modifiersGroupChoice.getHideModifiersButton();

        }
    }

    /**
     * Example: the topology file references group A, and A's file references group B. If B is
     * visited before A, B's placeholder does not exist yet, so B is deferred. The pass adds A,
     * which creates B's placeholder, and the second pass then places B. Groups still without a
     * placeholder after ten passes are not added.
     */
    private void processGroups(RegionModuleInstanceDescriptors moduleInstanceDescriptors, Map<GroupComplexType, ConfigFile> groupFiles) throws Exception
    {
        // groups whose node is not yet in the node map are retried in a next pass, with a limited number of passes
        int safetyForLoopBreak = 10;
        // The loop variable counts passes, not node levels.
        for (int level = 0; level < safetyForLoopBreak; level++)
        {
            Map<GroupComplexType, ConfigFile> workspace = new LinkedHashMap<GroupComplexType, ConfigFile>();

            for (Map.Entry<GroupComplexType, ConfigFile> groupFile : groupFiles.entrySet())
                addGroupNode(moduleInstanceDescriptors, groupFile, workspace);

            // An empty workspace means every remaining group found its placeholder in this pass,
            // so no further pass is needed.
            if(workspace.isEmpty())
                break;
            else
                groupFiles = workspace;
        }

    }

    /**
     * Replaces one group placeholder with the group's own node blocks. A group whose placeholder
     * is not yet in nodeMap is put into the groups map passed in, which processGroups retries on
     * its next pass.
     */
    private void addGroupNode(RegionModuleInstanceDescriptors moduleInstanceDescriptors, Map.Entry<GroupComplexType, ConfigFile> groupFile, Map<GroupComplexType, ConfigFile> groups) throws Exception
    {
        SegmentNode segmentNode = getNode(groupFile.getKey().getId());
        if(segmentNode.isNone())
        {
            groups.put(groupFile.getKey(), groupFile.getValue());
            return;
        }

        GroupComplexType group = groupFile.getKey();
        // The ids of the group's node blocks, in configuration order, take over the group id's
        // place in the parent's child list.
        String[] ids = new String[group.getNodesCount()];
        for (int j = 0, groupNodesCount = group.getNodesCount(); j < groupNodesCount; j++)
            ids[j] = group.getNodes(j).getId();

        // The placeholder's group id is its parent's id. Example: parent P lists child ids [X, G],
        // and group G holds blocks N1 and N2; after replaceGroupId, P's list refers to N1 and N2
        // in place of G. A top-level placeholder has parent id "NONE", which usually resolves to
        // no node, so the step is skipped.
        String oldGroupId = segmentNode.getNode().getGroupId();
        SegmentNode parentSegmentNode = getNode(oldGroupId);
        if (!parentSegmentNode.isNone())
            parentSegmentNode.getNode().replaceGroupId(ids, group.getId());

        // Each block becomes a group node one level below the parent, or at level 0 for a
        // top-level reference. It keeps the placeholder's parent id and resolves its options
        // against the group's own file.
        Node[] nodes = new Node[group.getNodesCount()];
        for (int j = 0, groupNodesCount = group.getNodesCount(); j < groupNodesCount; j++)
        {
            nodes[j] = createGroupNode(oldGroupId,
                    group.getNodes(j),
                    parentSegmentNode.isNone() ? 0 : parentSegmentNode.getNode().getLevel() + 1,
                    moduleInstanceDescriptors,
                    groupFile.getValue());
        }
        // Swaps the placeholder entry for the new nodes at the same position in its level map.
        replaceExistingGroup(nodes, group.getId());
    }

    /**
     * Starts with levels 0 and 1, so a plain two-level topology never needs extendNodeMap to grow
     * the array.
     */
    private void initMap()
    {
        nodeMap = new LinkedHashMap[2];
        nodeMap[0] = new LinkedHashMap<String, SegmentNode>();
        nodeMap[1] = new LinkedHashMap<String, SegmentNode>();
    }

    /**
     * Grows the array to level + 1 slots, copies the existing maps and creates a fresh map in the
     * last slot. Example: with 2 slots, level 2 gives 3 slots, and slot 2 gets a new map. A level
     * already covered leaves the array untouched.
     */
    private void extendNodeMap(int level)
    {
        if (level + 1 <= nodeMap.length)
            return;
        LinkedHashMap<String, SegmentNode>[] newMap = new LinkedHashMap[level + 1];
        System.arraycopy(nodeMap, 0, newMap, 0, nodeMap.length);
        newMap[newMap.length - 1] = new LinkedHashMap<String, SegmentNode>();
        nodeMap = newMap;
    }

    /**
     * Runs from the deepest level up. Explicit location ids take precedence; only when a node has
     * none is its location set used. Unknown ids are logged at info level and left out rather than
     * failing the build.
     */
    private void initializeLocations()
    {
        for (int level = nodeMap.length - 1; level >= 0; level--)
        {
            for (String nodeId : nodeMap[level].keySet())
            {
                SegmentNode segmentNode = getNode(nodeId);
                String[] locationsIds = segmentNode.getNode().getLocations();
                // A node with neither explicit locations nor a location set keeps its current
                // locations unchanged.
                if (locationsIds == null || locationsIds.length == 0)
                {
                    String locationSetId = segmentNode.getNode().getLocationSetId();
                    if (locationSetId == null)
                        continue;

                    LocationSet locationSet = locationSets.get(locationSetId);
                    if(locationSet == null) {
                        log.info("Config.Error: Incorrect topology.xml Location set id %s for segment %s is not found in the configuration", locationSetId, segmentNode);
                        continue;
                    }
                    segmentNode.setLocations(locationSet);
                    continue;
                }
                // Only resolved locations are kept. Example: ids [A, X, B] with X unknown fill
                // locs as [A, B, empty] with n = 2, and asList then receives just A and B.
                Location[] locs = new Location[locationsIds.length];
                int n = 0;
                for (String id : locationsIds)
                {
                    Location location = locations.get(id);
                    if (location == null)
                        log.info("Config.Error: Incorrect topology.xml Location id %s for segment %s is not found in the configuration", id, segmentNode);
                    else
                        locs[n++] = location;
                }
                segmentNode.setLocations(LocationUtils.asList(locs, 0, n));
            }
        }
    }

    /**
     * Nodes without tabular location ids are skipped. Otherwise the ids are resolved against the
     * same location table, and unknown ids are logged and dropped.
     */
    private void initializeTabularLocations()
    {
        for (LinkedHashMap<String, SegmentNode> level : nodeMap)
        {
            for (Map.Entry<String, SegmentNode> segmentNodeEntry : level.entrySet())
            {
                String[] locationsIds = segmentNodeEntry.getValue().getNode().getTabularLocations();
                if(null == locationsIds)
                    continue;

                // The set removes duplicate locations, but it also loses the configured order.
                Set<Location> locationSet = new HashSet<Location>();
                for (String id : locationsIds)
                {
                    Location location = locations.get(id);
                    if(null == location)
                        log.info("Config.Error: Incorrect topology.xml Tabular location id %s for segment %s is not found in the configuration", id, segmentNodeEntry.getValue());
                    else
                        locationSet.add(location);
                }
                segmentNodeEntry.getValue().setTabularLocations(LocationUtils.asList(locationSet));
            }
        }
    }

    /**
     * Only leaf nodes are used as starting points for the downstream walk, as the inline comment
     * explains.
     */
    private void testForCircularDependencies()
    {
        for (int level = nodeMap.length - 1; level >= 0; level--)
            for (String nondeId : nodeMap[level].keySet())
            {
                SegmentNode segmentNode = getNode(nondeId);
                if (!segmentNode.isLeaf())
                    continue;//if not a leave node, then it is not possible to make circular dependencies
                // Called only for its side effects while walking the downstream links built by
                // setConnectivityLeaveNodes and setConnectivityGroupNodes; the returned collection
                // is discarded.
                segmentNode.getAllDownstreamNodes();
            }
    }

    /**
     * Resolves each node's filter ids against the region filters and logs every id that is not
     * found. Nodes without filter ids keep their current filters.
     */
    private void initializeFilters()
    {
        for (int level = nodeMap.length - 1; level >= 0; level--)
            for (String nondeId : nodeMap[level].keySet())
            {
                SegmentNode segmentNode = getNode(nondeId);
                String[] filtersIds = segmentNode.getNode().getFilterIds();
                if (filtersIds == null || filtersIds.length == 0)
                    continue;
                // The array keeps one slot per configured id, so its positions match getFilterIds.
                Filter filters[] = new Filter[segmentNode.getNode().getFilterIds().length];
                for (int i = 0; i < filtersIds.length; i++)
                {
                    String id = filtersIds[i];
                    if (this.filters.get(id) == null)
                        log.error("Config.Error: Incorrect topology.xml: Filter id %s for segment %s is not found in the configuration", id, segmentNode);
                    filters[i] = this.filters.get(id);
                }
                segmentNode.setFilters(filters);
            }
    }

    /**
     * Per node, registers it in workflowDescriptorSegmentNodeMap and resolves the cold-state
     * workflow. Both steps only read the node's own configuration, so level order does not matter
     * here.
     */
    private void initializeWorkflowDescriptors()
    {
        for (int level = nodeMap.length - 1; level >= 0; level--)
            for (String nondeId : nodeMap[level].keySet())
            {
                SegmentNode segmentNode = getNode(nondeId);
                initializeWorkflowDescriptor(segmentNode);
                initializeColdStateFromPreviousRunWorkflowDescriptors(segmentNode);
            }
    }

    /**
     * Looks up the workflow named by coldStateFromCurrentRun and stores the result, by reference,
     * on the segment node. getSegmentNodesByColdStateFromPreviousRunWorkflowDescriptor later
     * matches on that reference. Nodes without the option are left untouched.
     */
    private void initializeColdStateFromPreviousRunWorkflowDescriptors(SegmentNode segmentNode)
    {
        if (segmentNode.getNode().getColdStateFromCurrentRunWorkflowId() != null)
        {
            WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(segmentNode.getNode().getColdStateFromCurrentRunWorkflowId());
            // An id equal to WorkflowDescriptor.NONE's id is not reported even when the lookup
            // finds nothing, and in that case the null result is still stored.
            if (workflowDescriptor == null && !TextUtils.equals(WorkflowDescriptor.NONE.getId(), segmentNode.getNode().getColdStateFromCurrentRunWorkflowId()))
            {
                log.error("Config.Error: Incorrect Topology.xml: unknown workflow id:%s for segment %s", segmentNode.getNode().getColdStateFromCurrentRunWorkflowId(), segmentNode);
                return;
            }
            segmentNode.setColdStateFromPreviousRunWorkflowDescriptor(workflowDescriptor);
        }
    }

    /**
     * Visits every node on every level and resolves its default modifier id.
     */
    private void initializeDefaultModifiers()
    {
        for (int level = nodeMap.length - 1; level >= 0; level--)
            for (String nondeId : nodeMap[level].keySet())
                initializeDefaultModifier(getNode(nondeId));
    }

    /**
     * Nodes without a default modifier id are skipped. An unknown id is logged, and the editor
     * type stays unset.
     */
    private void initializeDefaultModifier(SegmentNode segmentNode)
    {
        if (segmentNode.getNode().getDefaultModifierId() == null)
            return;
        ModifierType modifierType = this.modifierTypes.getModifierType(segmentNode.getNode().getDefaultModifierId());
        if (modifierType == null){
            log.error("Config.Error: Incorrect Topology.xml: unknown default modifierId:%s for segment %s", segmentNode.getNode().getDefaultModifierId(), segmentNode);
        }else
            segmentNode.setDefaultModifierEditorType(modifierType);
    }

    /**
     * Builds the lookup key from the node's properties, workflow descriptor and module instance
     * filter, appends the node to that key's bucket, and copies the properties and module
     * instances onto the segment node so later checks can read them there.
     */
    private void initializeWorkflowDescriptor(SegmentNode segmentNode)
    {
        Properties properties = segmentNode.getNode().getProperties();
        ModuleInstanceDescriptors moduleInstanceDescriptors = segmentNode.getNode().getModuleInstanceDescriptors();
        TripleKey<Properties, WorkflowDescriptor, ModuleInstanceDescriptors> key =
                new TripleKey<Properties, WorkflowDescriptor, ModuleInstanceDescriptors>(properties,
                        segmentNode.getWorkflowDescriptor(),
                        moduleInstanceDescriptors);
        // Nodes with an equal triple share one bucket. Example: two nodes with no properties, the
        // same workflow and no module instance filter end up in one list of two.
        ArrayList<SegmentNode> nodes = workflowDescriptorSegmentNodeMap.get(key);
        if (nodes == null)
            nodes = new ArrayList<SegmentNode>();
        nodes.add(segmentNode);
        workflowDescriptorSegmentNodeMap.put(key, nodes);
        segmentNode.setProperties(properties);
        segmentNode.setModuleInstanceDescriptors(moduleInstanceDescriptors);
    }

    /**
     * For every bucket whose workflow descriptor has auto set system time, each node is visited,
     * and for a leaf its group node is used, as the inline comment says.
     */
    private void initializeAutoSetTimeZero()
    {
        for (Map.Entry<TripleKey<Properties, WorkflowDescriptor, ModuleInstanceDescriptors>, ArrayList<SegmentNode>> entry : workflowDescriptorSegmentNodeMap.entrySet())
        {
            if(entry.getKey() == null)
                continue;
            // Key component 1 is the workflow descriptor, in the order set by
            // initializeWorkflowDescriptor.
            WorkflowDescriptor workflowDescriptor = entry.getKey().getKey1();
            if (workflowDescriptor == null || !workflowDescriptor.isAutoSetSystemTime())
                continue;
            for (int i = 0, nodesSize = entry.getValue().size(); i < nodesSize; i++)
            {
                SegmentNode node = entry.getValue().get(i);
                // for a leaf node the group node is used
                node = node.isLeaf() ? node.getGroupNode() : node;
                if (node != null)
                    setAutoSetTimeZero(node, true);
            }
        }
    }

    /**
     * Properties may only be configured on nodes that run workflows locally. Violations are logged
     * per node, and the build still succeeds.
     */
    private void verifyPropertiesOnServerNodeRuns()
    {
        for (int level = nodeMap.length - 1; level >= 0; level--)
            for (String nondeId : nodeMap[level].keySet())
            {
                SegmentNode segmentNode = getNode(nondeId);
                if (segmentNode == null)
                    continue;
                // The first check covers nodes that are not local runs. The second covers nodes
                // showing the run-approved-forecast button, which can start server runs even when
                // local run is set, so one node may be reported twice.
                if (!segmentNode.isRunLocal() && !segmentNode.getProperties().isNone())
                    log.error("Config error: it not allowed to configure properties for node:%s because this node can run workflows at the server", segmentNode);
                if (segmentNode.getNode().isShowRunApprovedForecastButton() && !segmentNode.getProperties().isNone())
                    log.error("Config error: it is not allowed to configure properties for node:%s because this node can run workflows at the server", segmentNode);
            }
    }

    /**
     * Visits every descendant of the node depth first, passing autoSet down with each recursive
     * call.
     */
    private static void setAutoSetTimeZero(SegmentNode segmentNode, boolean autoSet)
    {
        ArrayList<SegmentNode> nodes = segmentNode.getChildNodes();

        for (int i = 0, nodesSize = nodes.size(); i < nodesSize; i++)
        {
            SegmentNode node = nodes.get(i);
            setAutoSetTimeZero(node, autoSet);
        }
    }

    //-----------------------------------------------------------------------------------------------------------------
    public SegmentNode[] getSegmentNodesAlwaysVisibleInForecasterNotes()
    {
        // Collects across all levels, top level first and in configuration order within each
        // level, and returns the result as an array.
        ArrayList<SegmentNode> segmentNodes = new ArrayList<SegmentNode>();
        for (LinkedHashMap<String, SegmentNode> level : nodeMap)
            for (SegmentNode segmentNode : level.values())
                if (segmentNode.isAlwaysVisibleInForecasterNotes())
                    segmentNodes.add(segmentNode);

        return SegmentNode.clasz.newArrayFrom(segmentNodes);
    }

    /**
     * Matches by reference against the descriptor stored in
     * initializeColdStateFromPreviousRunWorkflowDescriptors. An equal but distinct descriptor
     * object does not match.
     */
    public ArrayList<SegmentNode> getSegmentNodesByColdStateFromPreviousRunWorkflowDescriptor(WorkflowDescriptor workflowDescriptor)
    {
        ArrayList<SegmentNode> segmentNodes = new ArrayList<SegmentNode>();
        for (LinkedHashMap<String, SegmentNode> level : nodeMap)
            for (SegmentNode segmentNode : level.values())
                if (segmentNode.getColdStateFromPreviousRunWorkflowDescriptor() == workflowDescriptor)
                    segmentNodes.add(segmentNode);
        return segmentNodes;
    }

    /**
     * Finds the nodes whose properties, workflow and module instance filter form a key equal to
     * the given triple under TripleKey's equality. A missing key yields a new empty list, while a
     * hit returns the stored bucket itself, so changes made by the caller show up in later
     * lookups.
     */
    public ArrayList<SegmentNode> getSegmentNodesByWorkflowDescriptor(Properties properties, WorkflowDescriptor workflowDescriptor, ModuleInstanceDescriptors moduleInstanceDescriptors)
    {
        TripleKey<Properties, WorkflowDescriptor, ModuleInstanceDescriptors> key =
                new TripleKey<Properties, WorkflowDescriptor, ModuleInstanceDescriptors>(properties, workflowDescriptor, moduleInstanceDescriptors);
        if (!workflowDescriptorSegmentNodeMap.containsKey(key))
            return new ArrayList<SegmentNode>();
        return workflowDescriptorSegmentNodeMap.get(key);
    }

    //-----------------------------------------------------------------------------------------------------------------

    private void setGroupAndChildNodes()
    {
        // Runs from the deepest level up. Each node gets its group node from its parent id, and
        // its child list from its child ids. Top-level nodes have parent id "NONE", which getNode
        // resolves to SegmentNode.NONE unless a node with that id exists.
        for (int level = nodeMap.length - 1; level >= 0; level--)
            for (String nondeId : nodeMap[level].keySet())
            {
                SegmentNode segmentNode = getNode(nondeId);
                if (segmentNode == null)
                    continue;

                // A node without a name is only logged; it is still linked like any other.
                if(segmentNode.getNode().getName()==null)
                {
                    log.error("Config.Error: Node %s not found", nondeId);
                }
                segmentNode.setGroupNode(getNode(segmentNode.getNode().getGroupId()));

                String[] childrenIds = segmentNode.getNode().getChildNodesIds();

                if (childrenIds == null)
                    continue;

                for (String childId : childrenIds)
                {
                    SegmentNode childNode = getNode(childId);
                    if(childNode==null)
                        continue;
                    segmentNode.addChildNodes(childNode);
                }
            }
    }

    /**
     * Links leaf nodes through previousNodeId in both directions. Example: C with previous ids [A,
     * B] gets A and B as previous nodes, and A and B each get C as a next node. An unknown
     * previous id is logged and skipped. Only nodes built by createNode carry previous ids.
     */
    private void setConnectivityLeaveNodes()
    {
        for (int level = nodeMap.length - 1; level >= 0; level--)
            for (String nodeId : nodeMap[level].keySet())
            {
                SegmentNode segmentNode = nodeMap[level].get(nodeId);
                String[] previousNodesIds = segmentNode.getNode().getPreviousNodesIds();
                if (previousNodesIds == null)
                    continue;

                for (String previousNodeId : previousNodesIds)
                {
                    SegmentNode previousNode = getNode(previousNodeId);
                    if (previousNode.isNone())
                    {
                        log.error("Config.Error: previous node:%s defined in node:%s is not found!", previousNodeId, segmentNode);
                        continue;
                    } else
                    {
                        SegmentNode previousSegmentNode = getNode(previousNodeId);
                        segmentNode.addPreviousNode(previousSegmentNode);
                        previousSegmentNode.addNextNode(segmentNode);
                    }
                }
            }
    }

    /**
     * Lifts the children's links to the level of the group node. For each child, every next (or
     * previous) node is mapped to its ancestor at the group's level, and that ancestor becomes a
     * next (or previous) node of the group unless it is missing or is the group itself.
     */
    private void determineConnectivityGroupNode(SegmentNode groupNode, boolean next)
    {
        String[] childIds = groupNode.getNode().getChildNodesIds();
        for (String childId : childIds)
        {
            SegmentNode child = getNode(childId);
            if (child == null)
                continue;

            if (next)
            {
                ArrayList<SegmentNode> nextNodes = child.getNextNodes();
                if (nextNodes == null)
                    continue;
                for (int i = 0, size = nextNodes.size(); i < size; i++)
                {
                    SegmentNode nextNode = nextNodes.get(i);
                    // Example: group G1 at level 0 holds leaf a1, and group G2 holds leaf b1,
                    // whose previous node is a1. For G1, a1's next node b1 maps up to G2, so G1
                    // gets G2 as a next node; for G2, b1's previous node a1 maps up to G1.
                    SegmentNode nextGroupNode = nextNode.getSegmentNodeAtLevel(groupNode.getNode().getLevel());
                    if (!nextGroupNode.isNone() && !nextGroupNode.equals(groupNode))
                        groupNode.addNextNode(nextGroupNode);
                }
            } else
            {
                ArrayList<SegmentNode> previousNodes = child.getPreviousNodes();
                if (previousNodes == null)
                    continue;
                for (int i = 0, size = previousNodes.size(); i < size; i++)
                {
                    SegmentNode previousNode = previousNodes.get(i);
                    SegmentNode previousGroupNode = previousNode.getSegmentNodeAtLevel(groupNode.getNode().getLevel());
                    // For previous links, a node whose group node is this group is also excluded,
                    // so a group never lists its own children as predecessors.
                    if (!previousGroupNode.isNone() && !previousGroupNode.equals(groupNode) && previousGroupNode.getGroupNode() != groupNode)
                        groupNode.addPreviousNode(previousGroupNode);
                }
            }
        }
    }

    /**
     * Only nodes with at least one child id are treated as group nodes. Both directions are filled
     * in here, which is why this pass must follow setConnectivityLeaveNodes and
     * setGroupAndChildNodes.
     */
    private void setConnectivityGroupNodes()
    {
        for (int level = nodeMap.length - 1; level >= 0; level--)
            for (String nodeId : nodeMap[level].keySet())
            {
                SegmentNode segmentNode = nodeMap[level].get(nodeId);
                if(segmentNode.getNode().getChildNodesIds()==null || segmentNode.getNode().getChildNodesIds().length <= 0)
                    continue;
                determineConnectivityGroupNode(segmentNode, true);
                determineConnectivityGroupNode(segmentNode, false);
            }
    }

    /**
     * Returns the lowest level containing the id, or -1 when no level does.
     */
    private int getNodeLevel(String nodeId)
    {
        for (int level = 0; level < nodeMap.length; level++)
            if (nodeMap[level].containsKey(nodeId))
                return level;
        return -1;
    }

    /**
     * Searches from level 0 downward and returns the first match. It never returns null; an
     * unknown id, or the parent id "NONE" of top-level nodes, gives SegmentNode.NONE.
     */
    public SegmentNode getNode(String id)
    {
        for (LinkedHashMap<String, SegmentNode> level : nodeMap)
        {
            SegmentNode node = level.get(id);
            if (node != null)
                return node;

        }
        return SegmentNode.NONE;
    }

    /**
     * A null id is rejected, and an empty id is returned as is. For a node found with no name or
     * an empty name, the id stands in for the name.
     */
    public String getNodeName(String id)
    {
        if (id == null)
            throw new IllegalArgumentException("id == null");
        if (id.isEmpty())
            return id;
        SegmentNode segmentNode = getNode(id);
        if (segmentNode == null)//no node with the given id is found
            return id;
        if ((segmentNode.getNode().getName() == null) || (segmentNode.getNode().getName().isEmpty()))
            return segmentNode.getNode().getId();

        return segmentNode.getNode().getName();
    }

    /**
     * Removes the id from every level, so a duplicate id on several levels is cleared everywhere.
     */
    private void removeNode(String id)
    {
        for (LinkedHashMap<String, SegmentNode> level : nodeMap)
        {
            level.remove(id);
        }
    }

    /**
     * Takes the node id from the block itself, interned, and delegates to the full overload.
     */
    private Node createGroupNode(String groupId,
                                 NodesComplexType group,
                                 int level,
                                 RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                 ConfigFile topologyConfigFile) throws Exception
    {
        String id = TextUtils.intern(group.getId());
        assert id != null;
        return createGroupNode(groupId, group, level, id, moduleInstanceDescriptors, topologyConfigFile);
    }

    /**
     * Builds a group node from a nodes block: colours, run options, shared options and
     * connectivity first, then all children through getChildNodes, whose ids are stored on the
     * builder before build. Each child therefore already sits in nodeMap when the group node is
     * returned. Only the caller places the group node itself.
     */
    private Node createGroupNode(String groupId,
                                 NodesComplexType group,
                                 int level,
                                 String id,
                                 RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                 ConfigFile topologyConfigFile) throws Exception
    {
        // A group that runs locally always shows modifiers, whatever showModifiers says.
        boolean showModifiers = group.getShowModifiers() || group.getLocalRun();
        // Makes sure the level this node belongs to has a map before children one level deeper are
        // added.
        extendNodeMap(level);
        Node.NodeBuilder builder = new Node.NodeBuilder(id, TextUtils.intern(group.getName(), id), showModifiers);
        builder.setLevel(level);
        builder.setGroupId(groupId);
        if (group.getTextNonSelectionColor() != null)
            builder.setNonSelectedText(HtmlColor.get(group.getTextNonSelectionColor().toString()));
        if (group.getTextSelectionColor() != null)
            builder.setSelectedText(HtmlColor.get(group.getTextSelectionColor().toString()));
        if (group.getBackgroundNonSelectionColor() != null)
            builder.setNonSelectedBackgroud(HtmlColor.get(group.getBackgroundNonSelectionColor().toString()));
        if (group.getBackgroundSelectionColor() != null)
            builder.setSelectedBackGround(HtmlColor.get(group.getBackgroundSelectionColor().toString()));

        // Run options need workflowDescriptors and timeSteps, and shared options need
        // modifierTypes, locations and attributeDefs. These fields are set by the constructor
        // before createTopology starts.
        processGroupComplexType(group, builder);
        processSharedNodesComplexType(builder, group.getSharedNodeOptionsGroup(), topologyConfigFile);
        processConnectivityOptions(group.getConnectivityOptionsGroup(), builder);
        processRunOptionsGroup(group.getRunOptionsGroup(), builder, topologyConfigFile, moduleInstanceDescriptors);
        builder.setChildNodesIds(getChildNodes(group, level, moduleInstanceDescriptors, topologyConfigFile, builder));
        Node node = builder.build();
        validateGroupNode(node, topologyConfigFile);
        return node;
    }

    /**
     * Copies the three run-button options of a nodes block onto the builder.
     */
    private static void processGroupComplexType(NodesComplexType group, Node.NodeBuilder builder)
    {
        builder.setLocalRun(group.getLocalRun());
        builder.setSaveLocalRunButtonEnabled(group.getSaveLocalRunEnabled());
        builder.setShowRunApprovedForecastButton(group.getShowRunApprovedForecastButton());
    }

    /**
     * Builds one child per choice entry at level + 1, in configuration order. A leaf node is
     * stored at its level directly, a nested block is built recursively and stored through
     * addGroupNode, and a group reference gets a placeholder. The returned ids follow the choice
     * order.
     */
    private String[] getChildNodes(NodesComplexType group,
                                   int level,
                                   RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                   ConfigFile topologyConfigFile,
                                   Node.NodeBuilder builder) throws Exception
    {
        String[] childIds = new String[group.getNodesComplexTypeChoiceCount()];
        for (int i = 0; i < childIds.length; i++)
        {
            NodesComplexTypeChoice nodesComplexTypeChoice = group.getNodesComplexTypeChoice(i);
            if (nodesComplexTypeChoice.getNodesComplexTypeChoiceItem().getNode() != null)
            {
                Node.NodeBuilder childBuilder = createNode(nodesComplexTypeChoice.getNodesComplexTypeChoiceItem().getNode(), level + 1, moduleInstanceDescriptors, topologyConfigFile);
                // createNode returns null for an id that is already used by a real node; the slot
                // for that child then stays null in the returned array.
                if (childBuilder == null)
                    continue;
                // The parent link is the id of the group being built, so setGroupAndChildNodes can
                // later find the group node.
                childBuilder.setGroupId(builder.getId());

                Node node = childBuilder.build();
                validateNode(node, topologyConfigFile);
                SegmentNode segmentNode = new SegmentNode(node);
                segmentNode.setShowModifiersIconContinuously(showModifiersIconContinuously);
                // Each leaf is stored in the map of its own level, which createNode has already
                // ensured exists.
                nodeMap[node.getLevel()].put(node.getId(), segmentNode);
                childIds[i] = node.getId();
            } else if (nodesComplexTypeChoice.getNodesComplexTypeChoiceItem().getNodes() != null)
            {
                Node node = createGroupNode(builder.getId(),
                        nodesComplexTypeChoice.getNodesComplexTypeChoiceItem().getNodes(),
                        level + 1,
                        moduleInstanceDescriptors,
                        topologyConfigFile);
                if (node == null)
                    continue;
                childIds[i] = node.getId();
                // A nested group node whose id is already taken is not stored, but its id still
                // stays in this parent's child list.
                addGroupNode(node);
            } else if (nodesComplexTypeChoice.getNodesComplexTypeChoiceItem().getGroupId() != null)
            {
                // A group reference adds a placeholder one level down, so that level's map must
                // exist first.
                extendNodeMap(level + 1);
                childIds[i] = addTemporaryTopologyGroupNode(nodeMap[level + 1], builder.getId(), nodesComplexTypeChoice.getNodesComplexTypeChoiceItem().getGroupId());
            }
        }
        return childIds;
    }

    /**
     * The placeholder takes the group id as its own id, records the parent id, and is flagged
     * temporary. processGroups finds it by that id, checkId ignores it, and later writes under the
     * same id overwrite it in the map.
     */
    private static String addTemporaryTopologyGroupNode(LinkedHashMap<String, SegmentNode> nodes, String parentId, String groupId)
    {
        // placeholder for a referenced group; no uniqueness check is done here
        Node.NodeBuilder builder = new Node.NodeBuilder(groupId, "name", true);
        builder.setGroupId(parentId);
        builder.setTemporaryGroupNode(true);
        nodes.put(groupId, new SegmentNode(builder.build()));
        return groupId;
    }

    /**
     * Copies the connectivity options when present; without them the builder keeps its defaults. A
     * plot id is set only when configured, so an existing value is not overwritten with null.
     */
    private static void processConnectivityOptions(ConnectivityOptionsGroup connectivityOptionsGroup, Node.NodeBuilder builder)
    {
        if (connectivityOptionsGroup != null)
        {
            builder.setFilterIds(connectivityOptionsGroup.getFilterId());
            builder.setMapExtendId(TextUtils.intern(connectivityOptionsGroup.getMapExtentId()));
            ConnectivityOptionsGroupChoice choice = connectivityOptionsGroup.getConnectivityOptionsGroupChoice();
            if (choice != null)
            {
                builder.setDisplayGroupIds(choice.getDisplayGroupId());
                builder.setDisplayId(choice.getDisplayId());
                if (choice.getPlotId() != null)
                    builder.setPlotId(choice.getPlotId());
            }
            builder.setTimeSeriesButtonsPanelId(connectivityOptionsGroup.getTimeSeriesButtonsPanelId());
            builder.setAlwaysVisibleInForecasterNotes(connectivityOptionsGroup.getAlwaysVisibleInForecasterNotes());
            builder.setDataDownloadDisplayId(connectivityOptionsGroup.getDataDownloadDisplayId());
        }
    }

    /**
     * In addition to the checks in validateNode, a group node with a default modifier must show
     * modifiers; a violation is only logged.
     */
    private static void validateGroupNode(Node node, ConfigFile file)
    {
        if(node.getDefaultModifierId() != null && !node.isShowModifiers())
            log.error("Config.Error: When defaultModifierId is configured in a group node, then showModifiers=true should be used. Group node: %s%n%s", node.getId(), file);
        validateNode(node, file);
    }

    /**
     * Nothing is checked for a node without a workflow, or for a local-run node without the
     * approved-forecast button. Every other node runs workflows at the server, where a module
     * instance filter is reported as a configuration error.
     */
    private static void validateNode(Node node, ConfigFile file)
    {
        if(node.getWorkflowDescriptor().isNone())
            return;
        else if(node.isLocalRun() && !node.isShowRunApprovedForecastButton())
            return;

        if(!node.getModuleInstanceDescriptors().isNone())
            log.error("Config.Error: Filtering of workflows is only allowed for local runs. Remove the module instance ids for node %s%n%s", node.getId(), file);
    }

    /**
     * Returns Properties.NONE when no run options or no properties are given, and also when
     * parsing fails; the failure is logged.
     */
    private static Properties getProperties(RunOptionsGroupSequence element, ConfigFile topologyConfigFile)
    {
        if (element == null)
            return Properties.NONE;

        if ((element.getProperties()) == null)
            return Properties.NONE;

        try
        {
            return CastorUtils.createPropertiesFromCastor(element.getProperties(), topologyConfigFile);
        } catch (Exception e)
        {
            log.error(e);
            return Properties.NONE;
        }
    }

    /**
     * Resolves the configured module instance ids against the region's descriptors. Example: ids
     * [B, A, X] are sorted to [A, B, X]; if X is unknown it is logged, and the result lists A and
     * B. An empty or absent list yields ModuleInstanceDescriptor.NONE.
     */
    private static ModuleInstanceDescriptors getModuleInstanceDescriptors(RunOptionsGroupSequence element,
                                                                          RegionModuleInstanceDescriptors moduleInstanceDescriptors,
                                                                          ConfigFile topologyConfigFile)
    {
        if (element == null)
            return ModuleInstanceDescriptor.NONE;

        if (element.getModuleInstanceIdCount() == 0)
            return ModuleInstanceDescriptor.NONE;

        ModuleInstanceDescriptor[] ds = new ModuleInstanceDescriptor[element.getModuleInstanceIdCount()];
        String[] ids = element.getModuleInstanceId();
        Arrays.sort(ids);

        int n = 0;
        for (int i = 0; i < ds.length; i++)
        {
            String id = ids[i];
            ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceDescriptors.get(id);
            if (moduleInstanceDescriptor == null)
                log.error("Config.Error: Unknown module instance %s%n%s", id, topologyConfigFile);
            else
                ds[n++] = moduleInstanceDescriptor;
        }

        return ModuleInstanceUtils.asList(ds, 0, n);
    }

    /**
     * Run options are applied in a fixed order. The workflow is resolved first, because auto
     * approve needs the resolved descriptor. A missing run options group leaves the builder with
     * its defaults.
     */
    private void processRunOptionsGroup(RunOptionsGroup runOptionsGroup,
                                        Node.NodeBuilder builder,
                                        ConfigFile topologyConfigFile,
                                        RegionModuleInstanceDescriptors moduleInstanceDescriptors) throws Exception
    {
        if (runOptionsGroup==null)
            return;

        RunOptionsGroupSequence sequence = runOptionsGroup.getRunOptionsGroupSequence();

        // Without the sequence element there is no workflow id, and setWorkflowDescriptor returns
        // null without logging.
        String workflowId = sequence != null ? TextUtils.intern(sequence.getWorkflowId()) : null;
        builder.setRefreshConfiguration(sequence != null && sequence.getRefreshConfigAfterCompletion());
        WorkflowDescriptor workflowDescriptor = setWorkflowDescriptor(builder, workflowId);
        processSecondaryWorkflow(sequence, builder);

        // Auto approve is only considered when explicitly enabled; setAutoApproveCheckBox then
        // decides whether the check box can appear.
        if (sequence != null && sequence.getEnableAutoApprove())
            setAutoApproveCheckBox(builder, workflowId, workflowDescriptor, topologyConfigFile);

        builder.setProperties(getProperties(sequence, topologyConfigFile));
        builder.setModuleInstanceDescriptors(getModuleInstanceDescriptors(sequence, moduleInstanceDescriptors, topologyConfigFile));
        processStateSelectionOptions(runOptionsGroup, builder, topologyConfigFile);
        processForecastLengthOptions(runOptionsGroup, builder, topologyConfigFile);
        processTimeZeroOptions(runOptionsGroup, builder, topologyConfigFile);
        processRelativePeriod(runOptionsGroup, builder, topologyConfigFile);
        processFixedColdState(runOptionsGroup, builder);
    }

    /**
     * Walks the optional choice chain and copies the fixed cold state fields when that element is
     * configured. Any missing link in the chain leaves the builder unchanged.
     */
    private static void processFixedColdState(RunOptionsGroup runOptionsGroup, Node.NodeBuilder builder)
    {
        if(runOptionsGroup.getRunOptionsGroupChoice() == null)
            return;

        if(runOptionsGroup.getRunOptionsGroupChoice().getStateSelectionForecastLengthSequenceGroup() == null)
            return;

        if(runOptionsGroup.getRunOptionsGroupChoice().getStateSelectionForecastLengthSequenceGroup().getStateSelectionChoiceGroup() == null)
            return;

        FixedColdStateComplexType fixedColdState = runOptionsGroup.getRunOptionsGroupChoice().getStateSelectionForecastLengthSequenceGroup().getStateSelectionChoiceGroup().getFixedColdState();
        if(fixedColdState != null) {
            builder.setFixedColdStateGroupLocationAttributeId(fixedColdState.getFixedColdStateGroupLocationAttributeId());
            builder.setFixedColdStateLocationAttributeId(fixedColdState.getFixedColdStateLocationAttributeId());
            builder.setFixedColdStateLocationId(fixedColdState.getLocationId());
            builder.setFixedModifierTypeId(fixedColdState.getModifierTypeId());
        }
    }

    /**
     * The check box is shown only when the workflow exists and allows approval, and it starts with
     * the workflow's own auto approve setting. Both refusals are logged as warnings through the
     * error log.
     */
    private static void setAutoApproveCheckBox(Node.NodeBuilder builder, String workflowId, WorkflowDescriptor workflowDescriptor, ConfigFile topologyConfigFile)
    {
        if(workflowDescriptor == null){
            log.error(
                    "Config.Warn: Node %s has enableAutoApprove=true, however no workflow for this node is configured, or the configured workflow does not exist. Approve check box will not be visible. %n%s",
                    builder.getId(),
                    topologyConfigFile);
            return;
        }
        if(workflowDescriptor.isAllowApprove()) {
            builder.setShowAutoApproveCheckBox(true, workflowDescriptor.isAutoApprove());
        } else{
            log.error(
                    "Config.Warn: Node %s has enableAutoApprove=true, however the workflowDescriptor %s has allowApprove=false. Approve check box will not be visible. %n%s",
                    builder.getId(),
                    workflowId,
                    topologyConfigFile);
        }
    }

    /**
     * Builds the secondary workflow from the configured ids and flags.
     * hasRunSecondaryWorkflowAtServer and hasEnableSecondaryWorkflow record whether the options
     * were given at all, so unset can be told apart from false.
     */
    private void processSecondaryWorkflow(RunOptionsGroupSequence sequence, Node.NodeBuilder builder)
    {
        if (sequence == null)
            return;
        SecondaryWorkflowGroup secondaryWorkflowGroup = sequence.getSecondaryWorkflowGroup();
        if (secondaryWorkflowGroup == null)
            return;
        ArrayList<WorkflowDescriptor> workflowDescriptors = getWorkflowDescriptors(secondaryWorkflowGroup.getSecondaryWorkflowId());
        boolean runSecondaryWorkflowAtServer = secondaryWorkflowGroup.getRunSecondaryWorkflowAtServer();
        boolean hasRunSecondaryWorkflowAtServer = secondaryWorkflowGroup.hasRunSecondaryWorkflowAtServer();
        boolean runSecondaryWorkflowWithTaskRunPropertiesFromIFD = secondaryWorkflowGroup.getRunSecondaryWorkflowWithTaskRunPropertiesFromIFD();
        boolean hasEnableSecondaryWorkflow = secondaryWorkflowGroup.getEnableSecondaryWorkflow() != null;
        SecondaryWorkflow secondaryWorkflow = new SecondaryWorkflow(workflowDescriptors,
                runSecondaryWorkflowAtServer, hasRunSecondaryWorkflowAtServer, runSecondaryWorkflowWithTaskRunPropertiesFromIFD, hasEnableSecondaryWorkflow);
        builder.setSecondaryWorkflow(secondaryWorkflow);
    }

    /**
     * Keeps the configured order and drops unknown ids after logging them, so the list can be
     * shorter than ids, or empty.
     */
    @NotNull
    private ArrayList<WorkflowDescriptor> getWorkflowDescriptors(String[] ids)
    {
        ArrayList<WorkflowDescriptor> workflowDescriptors = new ArrayList<WorkflowDescriptor>();
        for (String id : ids)
        {
            if (this.workflowDescriptors.get(id) == null)
            {
                log.error("Config.Error: workflow %s is configured as a secondary workflow, but this id was not found in the workflow descriptors", id);
                continue;
            }
            workflowDescriptors.add(this.workflowDescriptors.get(id));
        }
        return workflowDescriptors;
    }

    /**
     * The choice alternatives are tested in a fixed order, and only the first one present is
     * applied: cold state, cold state from current run, cold state start time, no initial state,
     * warm state, then warm state selection period.
     */
    private static void processStateSelectionOptions(RunOptionsGroup runOptionsGroup, Node.NodeBuilder builder, ConfigFile topologyConfigFile)
    {
        if(runOptionsGroup.getRunOptionsGroupChoice() == null)
            return;

        if(runOptionsGroup.getRunOptionsGroupChoice().getStateSelectionForecastLengthSequenceGroup() == null)
            return;

        if(runOptionsGroup.getRunOptionsGroupChoice().getStateSelectionForecastLengthSequenceGroup().getStateSelectionChoiceGroup() == null)
            return;

        StateSelectionChoiceGroup stateSelectionChoiceGroup = runOptionsGroup.getRunOptionsGroupChoice().getStateSelectionForecastLengthSequenceGroup().getStateSelectionChoiceGroup();
        if (stateSelectionChoiceGroup == null)
            return;
        if (stateSelectionChoiceGroup.getStateSelectionChoiceGroupChoice() == null)
            return;

        StateSelectionChoiceGroupChoice stateSelectionChoiceGroupChoice = stateSelectionChoiceGroup.getStateSelectionChoiceGroupChoice();

        if (stateSelectionChoiceGroupChoice.getColdState() != null)
            processColdState(builder, topologyConfigFile, stateSelectionChoiceGroup.getStateSelectionChoiceGroupChoice(), stateSelectionChoiceGroup.getFixedColdState());
        else if (stateSelectionChoiceGroupChoice.getColdStateFromCurrentRun() != null)
            processStateSelectionFromCurrentRun(builder, topologyConfigFile, stateSelectionChoiceGroup.getStateSelectionChoiceGroupChoice());
        else if (stateSelectionChoiceGroupChoice.getColdStateStartTime() != null)
            processColdStateStartTime(builder, topologyConfigFile, stateSelectionChoiceGroup.getStateSelectionChoiceGroupChoice());
        else if (stateSelectionChoiceGroupChoice.getNoInitialState() != null)
            builder.setInitialStateSelection(false);
        else if (stateSelectionChoiceGroupChoice.getWarmState() != null)
            processWarmState(builder, topologyConfigFile, stateSelectionChoiceGroup.getStateSelectionChoiceGroupChoice());
        else if (stateSelectionChoiceGroupChoice.getWarmStateSelectionPeriod() != null)
            processWarmStateSelectionPeriod(builder, stateSelectionChoiceGroup.getStateSelectionChoiceGroupChoice(), topologyConfigFile);
    }

    /**
     * Unlike the other state options, a bad period is rethrown as a RuntimeException, which ends
     * the build; create then returns NONE.
     */
    private static void processWarmStateSelectionPeriod(Node.NodeBuilder builder, StateSelectionChoiceGroupChoice warmStateSelectionPeriod, ConfigFile topologyConfigFile)
    {
        try
        {
            builder.setWarmStateSelectionRelativePeriod(
                    CastorUtils.createRelativePeriodFromCastor(warmStateSelectionPeriod.getWarmStateSelectionPeriod(), topologyConfigFile));
        } catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * A bad time span is logged, and the node keeps no relative warm state.
     */
    private static void processWarmState(Node.NodeBuilder builder, ConfigFile topologyConfigFile, StateSelectionChoiceGroupChoice warmState)
    {
        try
        {
            builder.setRelativeWarmStateTimeSpanMillis(CastorUtils.createTimeSpanFromCastor(warmState.getWarmState(), topologyConfigFile));
        } catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * The workflow id is stored as is and resolved later in
     * initializeColdStateFromPreviousRunWorkflowDescriptors. The optional default cold state span
     * is parsed here, and a failure there is only logged.
     */
    private static void processStateSelectionFromCurrentRun(Node.NodeBuilder builder, ConfigFile topologyConfigFile, StateSelectionChoiceGroupChoice coldStateFromCurrentRun)
    {
        builder.setColdStateFromCurrentRunWorkflowId(coldStateFromCurrentRun.getColdStateFromCurrentRun().getWorkflowId());
        if (coldStateFromCurrentRun.getColdStateFromCurrentRun().getColdState() != null)
        {
            try
            {
                builder.setDefaultColdStateForColdStateFromCurrentRun(CastorUtils.createTimeSpanFromCastor(coldStateFromCurrentRun.getColdStateFromCurrentRun().getColdState(), topologyConfigFile));
            } catch (Exception e)
            {
                log.error(e);
            }
        }
    }

    /**
     * A bad time span is logged, and the node keeps no relative cold state.
     */
    private static void processColdState(Node.NodeBuilder builder, ConfigFile topologyConfigFile, StateSelectionChoiceGroupChoice coldState, FixedColdStateComplexType fixedColdState)
    {
        try
        {
            builder.setRelativeColdStateTimeSpanMillis(CastorUtils.createTimeSpanFromCastor(coldState.getColdState(), topologyConfigFile));

        } catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * The start time is read in GMT; a parse failure is logged, and no fixed start time is set.
     */
    private static void processColdStateStartTime(Node.NodeBuilder builder, ConfigFile topologyConfigFile, StateSelectionChoiceGroupChoice coldStateStartTime)
    {
        try
        {
            builder.setFixedStartTime(CastorUtils.getDateTime(coldStateStartTime.getColdStateStartTime(), TimeZoneUtils.GMT));

        } catch (Exception e)
        {
            log.error(e);
        }
    }

    /**
     * Walks the optional choice chain down to the forecast length options. A missing link means
     * the node has no forecast length configuration.
     */
    private void processForecastLengthOptions(RunOptionsGroup elementRunOptionsGroup, Node.NodeBuilder nodeConfiguration, ConfigFile configFile)
    {
        RunOptionsGroupChoice choice = elementRunOptionsGroup.getRunOptionsGroupChoice();
        if (choice == null)
            return;
        StateSelectionForecastLengthSequenceGroup stateSelectionForecastLengthSequenceGroup =
                choice.getStateSelectionForecastLengthSequenceGroup();
        if (stateSelectionForecastLengthSequenceGroup == null)
            return;
        StateSelectionForecastLengthSequenceGroupChoice stateSelectionForecastLengthSequenceGroupChoice = stateSelectionForecastLengthSequenceGroup.getStateSelectionForecastLengthSequenceGroupChoice();
        if (stateSelectionForecastLengthSequenceGroupChoice == null)
            return;
        processForecastLengthGroup(nodeConfiguration, configFile, stateSelectionForecastLengthSequenceGroupChoice);
        processEditableForecastLength(nodeConfiguration, stateSelectionForecastLengthSequenceGroupChoice);
    }

    /**
     * Both values are set only when the option is present, so the builder can tell an explicit
     * false from an unset option.
     */
    private static void processEditableForecastLength(Node.NodeBuilder builder, StateSelectionForecastLengthSequenceGroupChoice choice)
    {
        if (choice.hasUseForecastLengthFromInteractiveForecastDisplay())
        {
            builder.setUseForecastLengthFromInteractiveForecastDisplay(choice.getUseForecastLengthFromInteractiveForecastDisplay());
            builder.setHasUseForecastLengthFromInteractiveForecastDisplay(true);
        }
    }

    /**
     * Applies a plain forecast length and two cardinal time step options, each only when
     * configured. A bad time span is logged, but a bad time step is rethrown and ends the build,
     * making create return NONE.
     */
    private void processForecastLengthGroup(Node.NodeBuilder nodeConfiguration, ConfigFile configFile, StateSelectionForecastLengthSequenceGroupChoice stateSelectionForecastLengthSequenceGroupChoice)
    {
        ForecastLengthGroup forecastLengthGroup = stateSelectionForecastLengthSequenceGroupChoice.getForecastLengthGroup();
        if (forecastLengthGroup == null)
            return;

        if (forecastLengthGroup.getForecastLength() != null)
        {
            try
            {
                nodeConfiguration.setConfiguredForecastLength(CastorUtils.createTimeSpanFromCastor(forecastLengthGroup.getForecastLength(), configFile));
            } catch (Exception e)
            {
                log.error(e);
            }
        }
        if (forecastLengthGroup.getCardinalTimeStepForecastLength() != null)
        {
            try
            {
                nodeConfiguration.setCardinalTimeStepForecastLength(DataStoreCastorUtils.createTimeStepFromCastor(
                        forecastLengthGroup.getCardinalTimeStepForecastLength(),
                        timeSteps,
                        TimeZoneUtils.GMT,
                        configFile));
            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }

        if (forecastLengthGroup.getInitialForecastLengthCardinalTimeStep() != null)
        {
            try
            {
                nodeConfiguration.setInitialEndTimeCardinalTimeStep(DataStoreCastorUtils.createTimeStepFromCastor(
                        forecastLengthGroup.getInitialForecastLengthCardinalTimeStep(),
                        timeSteps,
                        TimeZoneUtils.GMT,
                        configFile));
            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Time zero is read in GMT, and its shift as a time span. A failure here is not caught and
     * ends the build, so create returns NONE.
     */
    private static void processTimeZeroOptions(RunOptionsGroup element, Node.NodeBuilder builder, ConfigFile configFile) throws Exception
    {
        if (element.getRunOptionsGroupChoice2() == null)
            return;

        DateTimeComplexType timeZero = element.getRunOptionsGroupChoice2().getTimeZero();
        if (timeZero != null)
            builder.setPredefinedTimeZero(CastorUtils.getDateTime(timeZero, TimeZoneUtils.GMT));

        TimeSpanComplexType timeZeroShift = element.getRunOptionsGroupChoice2().getTimeZeroShift();
        if (timeZeroShift != null)
            builder.setTimeZeroShift(CastorUtils.createTimeSpanFromCastor(timeZeroShift, configFile));
    }

    /**
     * Applies the relative period, cardinal time steps and relative start time, each only when
     * configured. Most failures are logged with the node id, and the remaining options are still
     * applied.
     */
    private void processRelativePeriod(RunOptionsGroup element, Node.NodeBuilder builder, ConfigFile configFile)
    {
        boolean hasRelativePeriodRelatedTimeConfig = ((element.getRunOptionsGroupChoice() != null && element.getRunOptionsGroupChoice().getRelativePeriodSequence() != null));
        if (!hasRelativePeriodRelatedTimeConfig)
            return;

        RelativePeriodSequence relativePeriodSequence = element.getRunOptionsGroupChoice().getRelativePeriodSequence();
        if (relativePeriodSequence.getRelativePeriodSequenceChoice() != null && relativePeriodSequence.getRelativePeriodSequenceChoice().getRelativePeriod() != null)
            try
            {
                builder.setRelativePeriod(CastorUtils.createRelativePeriodFromCastor(relativePeriodSequence.getRelativePeriodSequenceChoice().getRelativePeriod(), configFile));
            } catch (ConfigException e)
            {
                // A ConfigException on the relative period itself skips all the remaining relative
                // period options for this node.
                log.error(e.setLocation("node id %s", builder.getId()));
                return;
            } catch (Exception e)
            {
                log.error(e);
            }

        if (relativePeriodSequence.getCardinalTimeStepStartTime() != null)
            try
            {
                builder.setCardinalTimeStepStartTime(DataStoreCastorUtils.createTimeStepFromCastor(relativePeriodSequence.getCardinalTimeStepStartTime(),
                        timeSteps,
                        TimeZoneUtils.GMT,
                        configFile));
            } catch (ConfigException e)
            {
                log.error(e.setLocation("node %s", builder.getId()));
            } catch (Exception e)
            {
                log.error(e);
            }

        if (relativePeriodSequence.getInitialStartTimeCardinalTimeStep() != null)
            try
            {
                builder.setInitialStartTimeCardinalTimeStep(DataStoreCastorUtils.createTimeStepFromCastor(
                        relativePeriodSequence.getInitialStartTimeCardinalTimeStep(),
                        timeSteps,
                        TimeZoneUtils.GMT,
                        configFile));
            } catch (ConfigException e)
            {
                log.error(e.setLocation("node %s", builder.getId()));
            } catch (Exception e)
            {
                log.error(e);
            }

        if (relativePeriodSequence.getCardinalTimeStepEndTime() != null)
            try
            {
                // The end time step goes through the same builder setter as the cardinal forecast
                // length in processForecastLengthGroup.
                builder.setCardinalTimeStepForecastLength(DataStoreCastorUtils.createTimeStepFromCastor(relativePeriodSequence.getCardinalTimeStepEndTime(),
                        timeSteps,
                        TimeZoneUtils.GMT,
                        configFile));
            } catch (ConfigException e)
            {
                log.error(e.setLocation("cardinal time step at node %s", builder.getId()));
            } catch (Exception e)
            {
                log.error(e);
            }

        if (relativePeriodSequence.getInitialEndTimeCardinalTimeStep() != null)
        {
            try
            {
                builder.setInitialEndTimeCardinalTimeStep(DataStoreCastorUtils.createTimeStepFromCastor(relativePeriodSequence.getInitialEndTimeCardinalTimeStep(),
                        timeSteps,
                        TimeZoneUtils.GMT,
                        configFile));
            } catch (ConfigException e)
            {
                log.error(e.setLocation("initial time step at node %s", builder.getId()));
            } catch (Exception e)
            {
                log.error(e);
            }
        }

        if (relativePeriodSequence.getRelativePeriodSequenceChoice() != null &&
                relativePeriodSequence.getRelativePeriodSequenceChoice().getRelativeStartTime() != null)
        {
            // When parsing fails, Long.MIN_VALUE is still passed to the builder as the relative
            // start time.
            long time = Long.MIN_VALUE;
            try
            {
                time = CastorUtils.createRelativeTimeFromCastor(
                        relativePeriodSequence.getRelativePeriodSequenceChoice().getRelativeStartTime(),
                        configFile);
            } catch (ConfigException e)
            {
                log.error(e.setLocation("relative start time at node %s", builder.getId()));
            } catch (Exception e)
            {
                log.error(e);
            }
            builder.setRelativeStartTime(time);
        }
    }

    /**
     * Stores a built nested group node at its level unless its id is already used by a real node;
     * a duplicate is logged by checkId and dropped.
     */
    private void addGroupNode(Node node)
    {
        SegmentNode segmentNode = new SegmentNode(node);
        if (!checkId(node.getId()))
            return;
        segmentNode.setShowModifiersIconContinuously(showModifiersIconContinuously);
        nodeMap[node.getLevel()].put(node.getId(), segmentNode);
    }

    /**
     * Replaces the placeholder entry groupId with the given nodes in place. Example: a level map
     * [X, G, Y] with G expanding to N1 and N2 becomes [X, N1, N2, Y]. The level comes from the
     * first node, since all nodes of one group share the same level.
     */
    private void replaceExistingGroup(Node[] groupNodes, String groupId)
    {
        SegmentNode[] segmentNodes = new SegmentNode[groupNodes.length];
        for (int i = 0, segmentNodesLength = segmentNodes.length; i < segmentNodesLength; i++)
        {
            segmentNodes[i] = new SegmentNode(groupNodes[i]);
            segmentNodes[i].setShowModifiersIconContinuously(showModifiersIconContinuously);
            // One duplicate id aborts the whole replacement, leaving the placeholder in the map.
            if (!checkId(groupNodes[i].getId()))
                return;
        }

        LinkedHashMap<String, SegmentNode> newNodeMap = new LinkedHashMap<String, SegmentNode>();
        // Rebuilding into a new LinkedHashMap is what keeps the new nodes at the placeholder's
        // position, rather than at the end of the level.
        nodeMap[groupNodes[0].getLevel()].forEach((id, segmentNode) -> {
            if (id.equals(groupId))
            {
                for (SegmentNode groupNode : segmentNodes)
                    newNodeMap.put(groupNode.getNode().getId(), groupNode);
            } else
                newNodeMap.put(id, segmentNode);
        });
        nodeMap[groupNodes[0].getLevel()] = newNodeMap;
    }

    /**
     * Returns a builder for a leaf node, or null when the id is already taken by a real node. The
     * caller sets the parent id and builds the node. Leaf nodes always start with showModifiers
     * on.
     */
    private Node.NodeBuilder createNode(NodeComplexType node, int level, RegionModuleInstanceDescriptors moduleInstanceDescriptors, ConfigFile topologyConfigFile) throws Exception
    {
        String id = TextUtils.intern(node.getId());
        assert id != null;
        if (!checkId(id))
            return null;
        Node.NodeBuilder builder = new Node.NodeBuilder(id, TextUtils.intern(node.getName(), id), true);

        processNodeComplexType(node, level, builder);
        processSharedNodesComplexType(builder, node.getSharedNodeOptionsGroup(), topologyConfigFile);
        processConnectivityOptions(node.getConnectivityOptionsGroup(), builder);
        processRunOptionsGroup(node.getRunOptionsGroup(), builder, topologyConfigFile, moduleInstanceDescriptors);

        builder.setPreviousNodesIds(getPreviousNodes(node));

        // Ensures the map for this leaf's level exists before getChildNodes stores the built node
        // there.
        extendNodeMap(level);
        return builder;
    }

    /**
     * A location set id takes precedence over a list of location ids, and an empty id list is
     * ignored. Tabular locations are set only when at least one id is given.
     */
    private static void processNodeComplexType(NodeComplexType node, int level, Node.NodeBuilder builder)
    {
        builder.setShowRunApprovedForecastButton(node.getShowRunApprovedForecastButton());
        builder.setSaveLocalRunButtonEnabled(node.getSaveLocalRunEnabled());
        builder.setLocalRun(node.getLocalRun());
        builder.setLevel(level);
        NodeComplexTypeChoice locationsChoice = node.getNodeComplexTypeChoice();
        if(locationsChoice != null){
            if(locationsChoice.getLocationSetId() != null)
                builder.setLocationSetId(locationsChoice.getLocationSetId());
            else if (locationsChoice.getLocationId() != null && locationsChoice.getLocationId().length > 0)
                builder.setLocations(locationsChoice.getLocationId());
        }
        if (node.getTabularLocationId() != null && node.getTabularLocationId().length > 0)
            builder.setTabularLocations(node.getTabularLocationId());
        if (node.getTextNonSelectionColor() != null)
            builder.setNonSelectedText(HtmlColor.get(node.getTextNonSelectionColor().toString()));
        if (node.getTextSelectionColor() != null)
            builder.setSelectedText(HtmlColor.get(node.getTextSelectionColor().toString()));
        if (node.getBackgroundNonSelectionColor() != null)
            builder.setNonSelectedBackgroud(HtmlColor.get(node.getBackgroundNonSelectionColor().toString()));
        if (node.getBackgroundSelectionColor() != null)
            builder.setSelectedBackGround(HtmlColor.get(node.getBackgroundSelectionColor().toString()));
    }

    /**
     * Interns each previous node id and keeps the configured order; with no previous ids the array
     * is empty rather than null.
     */
    private static String[] getPreviousNodes(NodeComplexType node)
    {
        String previousNodeNamesIds[] = new String[node.getPreviousNodeIdCount()];
        for (int i = 0, previousNodeIdCount = node.getPreviousNodeIdCount(); i < previousNodeIdCount; i++)
            previousNodeNamesIds[i] = TextUtils.intern(node.getPreviousNodeId(i));
        return previousNodeNamesIds;
    }

    /**
     * Returns the resolved descriptor, or null when the id is null or unknown; only the unknown
     * case is logged. The builder is changed only on success.
     */
    private WorkflowDescriptor setWorkflowDescriptor(Node.NodeBuilder builder, String id)
    {
        if (id == null)
            return null;
        WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(id);
        if (workflowDescriptor == null){
            log.error("Config.Error: Workflow id '%s' does not exist.", id);
        }
        else
            builder.setWorkflowDescriptor(workflowDescriptor);
        return workflowDescriptor;
    }

    /**
     * An unknown location id is not reported here; the label simply receives whatever the lookup
     * returns. Any failure while reading an overruling value is rethrown and ends the build.
     */
    private CustomInfoLabel createCustomInfoLabel(CustomInfoLabelComplexType customInfoLabel, RegionLocations locations, ConfigFile topologyConfigFile)
    {
        String labelText = customInfoLabel.getLabelText();
        Location location = locations.get(customInfoLabel.getLocationId());
        Set<UnmodifiedDateTimeAttributeValue> values = new HashSet<UnmodifiedDateTimeAttributeValue>();
        for (int i = 0; i < customInfoLabel.getOverrulingUnmodifiedDateTimeAttributeValueCount(); i++)
        {
            try
            {
                UnmodifiedDateTimeAttributeValueComplexType overrulingUnmodifiedDateTimeAttributeValue = customInfoLabel.getOverrulingUnmodifiedDateTimeAttributeValue(i);
                String attributeId = overrulingUnmodifiedDateTimeAttributeValue.getAttributeId();
                long offset = CastorUtils.createTimeSpanFromCastor(overrulingUnmodifiedDateTimeAttributeValue.getOffset(), topologyConfigFile);
                TimeStep timeStep = getTimeStep(overrulingUnmodifiedDateTimeAttributeValue.getTimeStep(), topologyConfigFile);
                values.add(new UnmodifiedDateTimeAttributeValue(attributeId, offset, timeStep));
            } catch (Exception e)
            {
                throw new RuntimeException(e);
            }
        }
        return new CustomInfoLabel(labelText, location, values);
    }

    /**
     * A time step with an id comes from the region's shared time steps; otherwise it is built from
     * its inline definition. GMT is used in both cases.
     */
    private TimeStep getTimeStep(TimeStepComplexType timeStepComplexType, ConfigFile topologyConfigFile) throws Exception
    {
        if (timeStepComplexType.getId() != null)
            return timeSteps.get(timeStepComplexType.getId(), TimeZoneUtils.GMT);
        return CastorUtils.createTimeStepFromCastorIgnoreId(timeStepComplexType, TimeZoneUtils.GMT, topologyConfigFile);
    }

    /**
     * Copies the options shared by leaf and group nodes. When several are present, the display
     * activation alternatives are tried in order: main panel, display config file, explorer task,
     * then grid display selection. Id-based options are resolved against the region tables here,
     * so a missing table entry is handled by the helper that looks it up.
     */
    private void processSharedNodesComplexType(Node.NodeBuilder builder, SharedNodeOptionsGroup element, ConfigFile topologyConfigFile)
    {
        if (element == null)
            return;

        builder.setPopupMessageServerRun(element.getPopupMessageServerRun());
        builder.setPopupMessageUncommittedModifiers(element.getPopupMessageUncommittedModifiers());
        if (element.getDisplayActivationChoice() != null)
        {
            if (element.getDisplayActivationChoice().getMainPanel() != null)
                builder.setMainPanel(element.getDisplayActivationChoice().getMainPanel().toString());
            else if (element.getDisplayActivationChoice().getDisplayActivationSequence() != null &&
                    element.getDisplayActivationChoice().getDisplayActivationSequence().getDisplayConfigFileName() != null)
            {
                String displayConfigFileName = element.getDisplayActivationChoice().getDisplayActivationSequence().getDisplayConfigFileName();
                if (element.getScadaDisplayId() != null)
                    log.error("Config.Error: do not configure scadaDisplayId (%s) if displayConfigFileName is configured (%s)", element.getScadaDisplayId(), displayConfigFileName);
                builder.setDisplayConfigFileName(displayConfigFileName);
                if (element.getDisplayActivationChoice().getDisplayActivationSequence().getDisplayActivationElementsChoice() != null)
                {
                    DisplayActivationElementsChoice displayActivationElementsChoice = element.getDisplayActivationChoice().getDisplayActivationSequence().getDisplayActivationElementsChoice();
                    // The component id is the schematic status panel id when that element is
                    // configured, and otherwise the system monitor tab id.
                    builder.setDisplayConfigComponentId(displayActivationElementsChoice.getSchematicStatusDisplayElements() != null ?
                            displayActivationElementsChoice.getSchematicStatusDisplayElements().getPanelId() : displayActivationElementsChoice.getSystemMonitorDisplayElements().getTabId().toString());
                }
            } else if (element.getDisplayActivationChoice().getExplorerTaskName() != null)
                builder.setExplorerTaskName(element.getDisplayActivationChoice().getExplorerTaskName());
            else if (element.getDisplayActivationChoice().getGridDisplaySelection() != null)
                builder.setGridDisplaySelection(element.getDisplayActivationChoice().getGridDisplaySelection());
        }

        // A single threshold value set id is wrapped in a one-element set.
        if (element.getThresholdValueSetId() != null)
            builder.setThresholdValueSets(Set.of(element.getThresholdValueSetId()));

        ToolWindowStringType[] toolWindows = element.getToolWindow();
        for (ToolWindowStringType toolWindow : toolWindows)
            builder.addToolWindow(toolWindow.toString());

        builder.setPermission(element.getViewPermission());
        // The custom info label and the grace time are parsed with ConfigFile.NONE rather than the
        // node's file.
        if (element.getCustomInfoLabel() != null)
            builder.setCustomInfoLabel(createCustomInfoLabel(element.getCustomInfoLabel(), this.locations, ConfigFile.NONE));
        builder.setRunWorkflowAtServerPermission(element.getRunWorkflowAtServerPermission());
        builder.setRunSecondaryWorkflowPermission(element.getRunSecondaryWorkflowPermission());
        builder.setRunWorkflowLocallyPermission(element.getRunWorkflowLocallyPermission());
        if (element.getAreaId() != null)
            builder.setAreaId(element.getAreaId());
        if (element.getGraceTime() != null)
            try
            {
                builder.setGraceTime(CastorUtils.createTimeSpanFromCastor(element.getGraceTime(), ConfigFile.NONE));
            } catch (Exception e)
            {
                log.error(e);
            }
        // Only modifier types that modifierTypes reports as enabled for the listed groups are
        // added to the node.
        if (element.getVisibleModifierGroup() != null && element.getVisibleModifierGroup().length > 0)
        {
            String[] modifierGroupes = element.getVisibleModifierGroup();

            modifierTypes.getEnabledModifierTypes(Clasz.strings.listUnsafe(modifierGroupes))
                    .forEach(builder::addModifierType);
        }

        if (element.getUrl() != null)
            builder.setUrl(element.getUrl());

        // A scada panel id is used only together with a scada display id; a panel id without a
        // display id is logged and ignored.
        if (element.getScadaDisplayId() != null)
        {
            builder.setScadaDisplayId(element.getScadaDisplayId());
            builder.setScadaPanelId(element.getScadaPanelId());
        } else if (element.getScadaPanelId() != null)
        {
            log.error("Config.Error: topology.xml contains a reference to a scada panel Id (%s) without declaring the scada display Id.", element.getScadaPanelId());
        }
        if (element.getAttributeModifierLocationConstraint() != null)
        {
            builder.setAttributeModifierLocationConstraint(ConstraintUtils.createAllValidConstraintFromCastor(this.attributeDefs,
                    this.locations.getRelations(),
                    element.getAttributeModifierLocationConstraint(),
                    topologyConfigFile.getName(),
                    RegionConfigType.LOCATIONS,
                    topologyConfigFile));
        }
        builder.setUseStatusParentNode(element.getUseStatusParentNode());
        builder.setCheckStatusBeforeServerRun(element.getCheckStatusPreviousServerRun());
        builder.setHideModifiersOverviewPanel(element.getHideModifiersOverviewPanel());
        builder.setDisableAdvancedButton(element.getDisableAdvancedButton());
        // The has-flags record whether the option was given at all, so callers can tell an
        // explicit false from an unset option.
        builder.setDisableAdvancedButtonDefinedInConfiguration(element.hasDisableAdvancedButton());
        builder.setDefaultModifierId(element.getDefaultModifierId());
        builder.setOnlyEditDefaultModifier(element.getOnlyAllowEditDefaultModifier());
        builder.setOnlyEditDefaultModifierDefined(element.hasOnlyAllowEditDefaultModifier());
        builder.setReadOnly(element.getModifiersReadOnly());
        builder.setShowMacroButton(element.getShowMacroButton());
        builder.setShowWorkflowDescriptionBox(element.getShowWorkflowDescriptionBox());
        builder.setHasWorkflowDescriptionBox(element.hasShowWorkflowDescriptionBox());
    }

    /**
     * An id counts as taken only when a real node uses it. Example: a placeholder for group G sits
     * at level 1; checkId("G") still returns true, because the placeholder is temporary. A leaf
     * with id "G" elsewhere would make it return false and log the error.
     */
    private boolean checkId(String id)
    {
        for (LinkedHashMap<String, SegmentNode> level : nodeMap)
        {
            if (level.containsKey(id) && !level.get(id).getNode().isTemporaryGroupNode())
            {
                log.error("Config.Error: Id %s is not unique", id);
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first node, level 0 first and in configuration order, that contains the location
     * and either has no filters or has one equal to the given filter. It returns null, not NONE,
     * when no node matches.
     */
    public SegmentNode getSegmentNode(Location location, Filter filter)
    {
        for (LinkedHashMap<String, SegmentNode> level : nodeMap)
        {
            for (SegmentNode segmentNode : level.values())
            {
                if (!segmentNode.getLocations().contains(location))
                    continue;
                Filter[] filters = segmentNode.getFilters();
                if (filters.length == 0)
                    return segmentNode;
                for (Filter nodeFilter : filters)
                {
                    if (nodeFilter.fastEquals(filter))
                        return segmentNode;
                }
            }
        }
        return null;
    }

    /**
     * Only NONE gets a readable name; other instances use the default object text.
     */
    @Override
    public String toString()
    {
        return this == NONE ? "NONE" : super.toString();
    }

    /**
     * Adds the shallow sizes of this object, the level array and each map, plus the ids and
     * segment nodes. For the workflow buckets it counts each key's properties, its module
     * instances when they are an UnmodifiableModuleInstanceList, and the shallow list.
     */
    @Override
    public long getMemorySize()
    {
        // Returns 0 when this object was already counted in the current measurement, so shared
        // references are not summed twice.
        if (MemorySizeUtils.isAlreadyCounted(this))
            return 0;

        long memorySize = 0;
        memorySize += clasz.getShallowMemorySize() + MemorySizeUtils.getShallowSizeOf(nodeMap);

        for (LinkedHashMap<String, SegmentNode> map : nodeMap)
        {
            memorySize += MemorySizeUtils.getShallowSizeOf(map);
            for (Map.Entry<String, SegmentNode> entry : map.entrySet())
                memorySize += MemorySizeUtils.sizeOf(entry.getKey()) + entry.getValue().getMemorySize();
        }

        memorySize += MemorySizeUtils.getShallowSizeOf(workflowDescriptorSegmentNodeMap);
        for (Map.Entry<TripleKey<Properties, WorkflowDescriptor, ModuleInstanceDescriptors>, ArrayList<SegmentNode>> entry : workflowDescriptorSegmentNodeMap.entrySet())
        {
            // The workflow descriptor in the key is not added here; only the properties and, in
            // some cases, the module instances are counted.
            memorySize += TripleKey.clasz.getShallowMemorySize() + entry.getKey().getKey0().getMemorySize();
            ModuleInstanceDescriptors moduleInstanceDescriptors = entry.getKey().getKey2();
            if (moduleInstanceDescriptors instanceof UnmodifiableModuleInstanceList)
                memorySize += moduleInstanceDescriptors.getMemorySize();
            memorySize += MemorySizeUtils.getShallowSizeOf(entry.getValue());
        }
        return memorySize;
    }

    /**
     * Identity check: only the shared NONE instance reports true, even though other instances may
     * also hold no nodes.
     */
    @Override
    public boolean isNone()
    {
        return this == NONE;
    }
}
