/*
 * Builds an in-memory tree of segment nodes from a topology config file plus any topology-group
 * files, and answers lookups over that tree. create checks its inputs and unmarshals the files. On
 * a read or validation failure it returns the shared empty NONE instance; otherwise the private
 * constructor stores its collaborators and calls createTopology. createTopology fills the
 * per-level node maps and splices group files into place-holder nodes. It then runs a fixed
 * sequence of passes that resolve workflow descriptors, modifiers, filters and locations, link
 * previous and next nodes, attach group and child nodes, and lift child links up to group nodes.
 * The nodeMap array, indexed by tree level, is the shared state that every pass and every public
 * query reads.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.ConnectivityOptionsGroup;
import nl.ixvodex.fews.castor.CustomInfoLabelComplexType;
import nl.ixvodex.fews.castor.DateTimeComplexType;
import nl.ixvodex.fews.castor.ForecastLengthGroup;
import nl.ixvodex.fews.castor.ForecasterHelperDirectories;
import nl.ixvodex.fews.castor.GroupComplexType;
import nl.ixvodex.fews.castor.NodeComplexType;
import nl.ixvodex.fews.castor.NodesComplexType;
import nl.ixvodex.fews.castor.NodesComplexTypeChoice;
import nl.ixvodex.fews.castor.RelativePeriodSequence;
import nl.ixvodex.fews.castor.RunOptionsGroup;
import nl.ixvodex.fews.castor.RunOptionsGroupChoice;
import nl.ixvodex.fews.castor.RunOptionsGroupSequence;
import nl.ixvodex.fews.castor.SharedNodeOptionsGroup;
import nl.ixvodex.fews.castor.StateSelectionChoiceGroup;
import nl.ixvodex.fews.castor.StateSelectionForecastLengthSequenceGroup;
import nl.ixvodex.fews.castor.StateSelectionForecastLengthSequenceGroupChoice;
import nl.ixvodex.fews.castor.TimeSpanComplexType;
import nl.ixvodex.fews.castor.TimeStepComplexType;
import nl.ixvodex.fews.castor.TopologyComplexType;
import nl.ixvodex.fews.castor.TopologyComplexTypeChoice;
import nl.ixvodex.fews.castor.TopologyGroupComplexType;
import nl.ixvodex.fews.castor.UnmodifiedDateTimeAttributeValueComplexType;
import nl.ixvodex.fews.castor.types.ToolWindowStringType;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.config.files.RegionConfigType;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TripleKey;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * Instances come only from create or the NONE constant; after construction the node maps and flags
 * are not changed by any method shown here.
 */
public final class Topology {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Shared empty topology returned by create when there is no topology file or reading fails;
	 * topologyConfigured stays false, so getNodesAtLevel returns empty lists and toString prints
	 * NONE.
	 */
	public static final Topology NONE = new Topology();

	/**
	 * One insertion-ordered map per tree level, from node id to segment node; index 0 holds the
	 * top-level nodes. It starts with two levels and grows through extendNodeMap. Lookups such as
	 * getNode scan from level 0 downward and return the first hit.
	 */
	private LinkedHashMap<String,SegmentNode>[] nodeMap = null;
	/**
	 * Groups segment nodes that share the same properties, workflow descriptor and module instance
	 * descriptors. Filled by initializeWorkflowDescriptor and read by
	 * getSegmentNodesByWorkflowDescriptor and initializeAutoSetTimeZero; key equality is whatever
	 * TripleKey defines over the three parts.
	 */
	private final Map<TripleKey<Properties,WorkflowDescriptor,ModuleInstanceDescriptors>, ArrayList<SegmentNode>> workflowDescriptorSegmentNodeMap = new HashMap<>();
	private WorkflowDescriptors workflowDescriptors = null;
	private Filters filters = null;
	private TimeSteps timeSteps = null;
	private ModifierTypes modifierTypes = null;
	private RegionLocations locations = null;
	private AttributeDefs attributeDefs = null;
	private boolean enableOriginalButtons = false;
	private boolean enableAutoRun = false;
	private boolean enableAutoSelectParameters = false;
	private boolean enableAutoClearParameters = false;
	/**
	 * True only for instances built from a topology file; getNodesAtLevel checks it before
	 * indexing nodeMap.
	 */
	private boolean topologyConfigured;
	private boolean enableRunUpstreamServerNodes = false;
	private boolean enableRunAllPreviousNodes = false;
	/**
	 * Starts true here but is always overwritten from the config in createTopology; it keeps this
	 * value only on NONE.
	 */
	private boolean enableSelectLocationsFromMap = true;
	private boolean enableSaveOnRun = false;
	private boolean enableCrossGroupNodeReferencing = false;
	private boolean selectFirstPlotOnSelectionChange = false;
	private ForecasterHelperDirectories forecasterHelperDirectories = null;


	public boolean isEnableOriginalButtons()
	{
		return enableOriginalButtons;
	}

	public boolean isEnableSelectLocationsFromMap() {
		return enableSelectLocationsFromMap;
	}

	public boolean isEnableRunAllPreviousNodes() {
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

	public boolean isEnableAutoRun(){
		return enableAutoRun;
	}

	/**
	 * Starts from the level-zero nodes and searches depth-first through child lists; on NONE the
	 * level list is empty, so the result is false.
	 */
	public boolean isAnyNodeWithSecondaryWorkflowAvailable()
	{
		final ArrayList<SegmentNode> segmentNodesAtLevelZero = getNodesAtLevel(0);
		return tryToFindANodeWithSecondaryWorkflowConfigured(segmentNodesAtLevelZero);
	}

	/**
	 * Returns on the first node with a secondary workflow, checking a node before its children. It
	 * only reaches nodes linked through getChildNodes, which setGroupAndChildNodes fills.
	 */
	private static boolean tryToFindANodeWithSecondaryWorkflowConfigured(final ArrayList<SegmentNode> nodes)
	{
		for (int i = 0; i < nodes.size(); i++)
		{
			SegmentNode segmentNode = nodes.get(i);

			if (segmentNode.getNode().getSecondaryWorkflow() != null)
				return true;

			if (tryToFindANodeWithSecondaryWorkflowConfigured(segmentNode.getChildNodes()))
				return true;
		}
		return false;
	}

	public boolean isEnableSaveEditsOnRun() {
		return enableSaveOnRun;
	}

	public boolean isEnableCrossGroupNodeReferencing()
	{
		return enableCrossGroupNodeReferencing;
	}

	public boolean isSelectFirstPlotOnSelectionChange() {
		return selectFirstPlotOnSelectionChange;
	}

	public ForecasterHelperDirectories getForecasterHelperDirectories() {
		return forecasterHelperDirectories;
	}


	/**
	 * Used only for NONE: two empty level maps, so getNode and the other scans still work and
	 * simply find nothing.
	 */
	private Topology()
	{
		topologyConfigured = false;
		initMap();
	}

	/**
	 * Collaborators are stored before createTopology runs, because the parsing helpers read
	 * workflowDescriptors, modifierTypes, locations, attributeDefs and timeSteps while building
	 * nodes. A ValidationException from parsing reaches create, which turns it into NONE.
	 */
	private Topology(final WorkflowDescriptors workflowDescriptors,
					 final Filters filters,
					 final RegionLocations locations,
					 final AttributeDefs attributeDefs,
					 final ModifierTypes modifierTypes,
					 final TopologyComplexType topologyConfig,
					 final TopologyGroupComplexType[] topologyGroupConfigs,
					 final RegionModuleInstanceDescriptors moduleInstances,
					 final ConfigFile topologyConfigFile,
					 final ConfigFile[] topologyGroupConfigFiles,
					 final TimeSteps timeSteps) throws ValidationException
	{
		topologyConfigured = true;
		this.workflowDescriptors = workflowDescriptors;
		this.filters = filters;
		this.locations = locations;
		this.attributeDefs = attributeDefs;
		this.modifierTypes = modifierTypes;
		this.timeSteps = timeSteps;
		// Must run before createTopology, since extendNodeMap copies the existing array and would
		// fail on null.
		initMap();
		createTopology(topologyConfig, 0, topologyGroupConfigs, moduleInstances, topologyConfigFile, topologyGroupConfigFiles);
	}

	/**
	 * Wraps a workflow descriptor in a standalone segment node that is not put into any level map.
	 * Its id is the workflow id, its name is the literal "name", it has modifiers enabled and it
	 * is marked as not running locally.
	 */
	public static SegmentNode createVirtualNode(final WorkflowDescriptor workflowDescriptor) {
		Node.NodeBuilder nodeBuilder = new Node.NodeBuilder(workflowDescriptor.getId(), "name", true);
		nodeBuilder.setWorkflowDescriptor(workflowDescriptor);
		nodeBuilder.setLocalRun(false);
		final Node virtualNode = nodeBuilder.build();
		return new SegmentNode(virtualNode);
	}

	/**
	 * Copies the nodes at one level into a fresh list in insertion order. The level must be below
	 * nodeMap.length, or the array access throws.
	 */
	public ArrayList<SegmentNode> getNodesAtLevel(final int level) {
		ArrayList<SegmentNode> nodes = new ArrayList<SegmentNode>();

		// NONE has empty maps anyway; the flag avoids reading them.
		if (!topologyConfigured) {
			return nodes;
		}

		for (Map.Entry<String,SegmentNode> entry : nodeMap[level].entrySet()) {
			nodes.add(entry.getValue());
		}
		return nodes;
	}

	public boolean isTopologyConfigured() {
		return topologyConfigured;
	}

	/**
	 * attributeDefs and instances are not null-checked here, unlike the other collaborators. Only
	 * unmarshal exceptions and ValidationException from construction become NONE; other runtime
	 * exceptions, such as those wrapped by the warm-state-period and cardinal time-step parsers,
	 * propagate to the caller.
	 */
	static Topology create(
			final ConfigFileSelection<RegionConfigType> configFiles,
			final WorkflowDescriptors descriptors,
			final Filters filters,
			final RegionLocations locations,
			final AttributeDefs attributeDefs,
			final RegionModuleInstanceDescriptors instances,
			final ModifierTypes modifierTypes,
			final TimeSteps timeSteps)
	{
		if (configFiles == null){
			throw new IllegalArgumentException("configFiles == null");
		}
		if (descriptors == null){
			throw new IllegalArgumentException("workflowDescriptors == null");
		}
		if (filters == null){
			throw new IllegalArgumentException("filters == null");
		}
		if (locations == null){
			throw new IllegalArgumentException("locations == null");
		}
		if (modifierTypes == null){
			throw new IllegalArgumentException("modifiers == null");
		}
		if(timeSteps == null){
			throw new IllegalArgumentException("timeSteps == null");
		}

		// A single topology file is looked up; topology-group files are fetched separately with
		// getAll.
		final ConfigFile topologyConfigFile = configFiles.get(RegionConfigType.TOPOLOGY);

		if (topologyConfigFile == null)
		{
			return Topology.NONE;
		}

		final TopologyComplexType topologyConfig;
		try
		{
			topologyConfig = topologyConfigFile.unmarshal(TopologyComplexType.class);
		}
		catch (Exception e)
		{
			log.error("Config.Error:" + e.getMessage(), e);
			return Topology.NONE;
		}

		final ConfigFile[] topologyGroupConfigFiles = configFiles.getAll(RegionConfigType.TOPOLOGY_GROUP);
		// Kept parallel to topologyGroupConfigFiles: index i of both arrays refers to the same
		// file, and createTopology passes file i along for error messages.
		final TopologyGroupComplexType[] topologyGroupConfigs = new TopologyGroupComplexType[topologyGroupConfigFiles.length];

		for (int i = 0, topologyGroupConfigFilesLength = topologyGroupConfigFiles.length; i < topologyGroupConfigFilesLength; i++)
		{
			ConfigFile adapterFile = topologyGroupConfigFiles[i];
			try
			{
				topologyGroupConfigs[i] = adapterFile.unmarshal(TopologyGroupComplexType.class);
			}
			catch (Exception e)
			{
				log.error("Config.Error:" + e.getMessage(), e);
				// One unreadable group file discards the whole topology, not just that group.
				return Topology.NONE;
			}
		}

		try
		{
			return new Topology(descriptors,
					filters,
					locations,
					attributeDefs,
					modifierTypes,
					topologyConfig,
					topologyGroupConfigs,
					instances,
					topologyConfigFile,
					topologyGroupConfigFiles,
					timeSteps);
		}
		catch (ValidationException e)
		{
			log.error("Config.Error:" + e.getMessage(), e);
			return Topology.NONE;
		}
	}

	/**
	 * Copies the top-level flags, builds the node tree, splices in group files, then runs the
	 * resolution passes. The passes depend on their order. Leaf previous/next links must exist
	 * before setConnectivityGroupNodes lifts them to group level. Group and child links from
	 * setGroupAndChildNodes must exist before that pass and before initializeAutoSetTimeZero,
	 * which both read getGroupNode and getChildNodes. testForCircularDependencies only makes sense
	 * once all links are in place. The nodeLevel argument is always 0 from the constructor.
	 */
	private Topology createTopology(final TopologyComplexType type, final int nodeLevel, final TopologyGroupComplexType[] topologyGroupsConfig, final RegionModuleInstanceDescriptors instances, final ConfigFile topologyConfigFile, final ConfigFile[] topologyGroupConfigFiles) throws ValidationException {

		// Absence only triggers a debug hint; the getter below still supplies the value used.
		if (!type.hasEnableOriginalButtons()) {
			if (log.isDebugEnabled()) log.debug("The default segment selection toolbar is used, " +
					"with buttons 'Run' and 'Run approved'.If needed, the original toolbar can be activated with " +
					"the option <enableOriginalButtons>true</enableOriginalButtons> in Topology.xml");
		}
		enableOriginalButtons = type.getEnableOriginalButtons();
		enableAutoRun = type.getEnableAutoRun();

		TopologyComplexTypeChoice choice = type.getTopologyComplexTypeChoice();
		// Without the choice element, both auto-parameter flags are false.
		if (choice == null) {
			enableAutoSelectParameters = false;
			enableAutoClearParameters = false;
		} else {
			enableAutoSelectParameters = choice.getEnableAutoSelectParameters();
			enableAutoClearParameters = choice.getEnableAutoClearParameters();
		}

		enableRunUpstreamServerNodes = type.getEnableRunUpstreamServerNodes();
		enableRunAllPreviousNodes = type.getEnableRunAllPreviousNodes();
		enableSelectLocationsFromMap = type.getEnableSelectNodesFromMap();
		enableSaveOnRun = type.getEnableAutoSaveOnRun();
		enableCrossGroupNodeReferencing = type.getEnableCrossGroupNodeReferencing();
		selectFirstPlotOnSelectionChange = type.getSelectFirstPlotOnSelectionChange();

		forecasterHelperDirectories = type.getForecasterHelperDirectories();

		// With nodeLevel 0 this leaves the two initial maps unchanged.
		extendNodeMap(nodeLevel);
		// Each top-level nodes element becomes a group node whose group id is the literal "NONE".
		// createGroupNode registers all of its descendants in deeper level maps before returning.
		for (int i = 0, nodeCount = type.getNodesCount(); i < nodeCount; i++) {
			NodesComplexType nodesConfig = type.getNodes(i);
			//nodes are always at level 0
			Node node = createGroupNode("NONE", nodesConfig, nodeLevel, instances, topologyConfigFile);
			final SegmentNode segmentNode = new SegmentNode(node);
			// Stored straight into level 0 without checkId; if the same top-level id appears
			// twice, the later entry replaces the earlier one in this map.
			nodeMap[0].put(node.getId(), segmentNode);
		}
		// Each group in a topology-group file must name an id that already exists, normally a
		// place-holder created by a groupId reference in getChildNodes. The place-holder is
		// removed, the parent gets the group's node ids through replaceGroupId, and the group's
		// nodes are built one level below the place-holder.
		for (int i = 0; i < topologyGroupsConfig.length; i++) {
			TopologyGroupComplexType topologyGroupComplexType = topologyGroupsConfig[i];
			for (int j = 0; j < topologyGroupComplexType.getGroupCount(); j++) {
				GroupComplexType groupComplexType = topologyGroupComplexType.getGroup(j);
				// Worked example: a parent at level 0 references group X, so the place-holder X
				// sits in level 0 with group id equal to the parent's id. The level here is 0, X's
				// nodes are built at level 1 with the parent as their group, and they take X's
				// place as the parent's children.
				final int level = getNodeLevel(groupComplexType.getId());
				// getNode signals a miss with SegmentNode.NONE, never null, hence the identity
				// comparison.
				SegmentNode segmentNode = getNode(groupComplexType.getId());
				if (segmentNode==SegmentNode.NONE) {
					log.error("Config.Error Child " + groupComplexType.getId() + " not found");
				} else {
					// The place-holder is removed before the group's nodes are added, so it no
					// longer appears in any level map and checkId will not reject a group node
					// with the same id.
					removeNode(groupComplexType.getId());
					final String[] childNodesIds = new String[groupComplexType.getNodesCount()];
					for (int k = 0, childNodesIdsLength = groupComplexType.getNodesCount(); k < childNodesIdsLength; k++) {
						childNodesIds[k] = groupComplexType.getNodes(k).getId();
					}
					String groupId = segmentNode.getNode().getGroupId();
					SegmentNode parentSegmentNode = getNode(groupId);
					if (parentSegmentNode ==SegmentNode.NONE) {
						log.error("Config.Error Group " + groupId + " not found");
					} else {
						// replaceGroupId receives the group's node ids and the place-holder id.
						// setGroupAndChildNodes later resolves whatever child ids the parent then
						// holds.
						parentSegmentNode.getNode().replaceGroupId(childNodesIds, groupComplexType.getId());

						for (int k = 0, nodesComplexTypeLength = groupComplexType.getNodesCount(); k < nodesComplexTypeLength; k++) {
							NodesComplexType nodesConfig = groupComplexType.getNodes(k);

							// groupId is the place-holder's own group, so the new nodes hang from
							// the parent that referenced the group. File i is passed so errors
							// name the right group file.
							Node node = createGroupNode(groupId, nodesConfig, level + 1, instances, topologyGroupConfigFiles[i]);
							// addGroupNode drops a node whose id is already present at any level.
							addGroupNode(node);
						}
					}
				}
			}
		}

		// Resolution passes run only after every node from every file is in nodeMap, so ids may
		// refer across files.
		initializeWorkflowDescriptors();
		initializeDefaultModifiers();
		initializeFilters();
		initializeLocations();
		setConnectivityLeaveNodes();
		setGroupAndChildNodes();
		setConnectivityGroupNodes();
		testForCircularDependencies();
		initializeAutoSetTimeZero();
		verifyPropertiesOnServerNodeRuns();
		return this;
	}

	/**
	 * Raw arrays are used because Java cannot create generic arrays; each slot holds a typed
	 * LinkedHashMap.
	 */
	private void initMap() {
		nodeMap = new LinkedHashMap[2];
		nodeMap[0] = new LinkedHashMap<>();
		nodeMap[1] = new LinkedHashMap<>();

	}

	/**
	 * Grows the array to level+1 slots by copying the existing maps and adding one new map in the
	 * last slot. Example: length 2 and level 2 gives length 3 with slots 0 and 1 reused; level 1
	 * returns at once. Callers raise the level by one per recursion step, so each call adds at
	 * most one slot.
	 */
	private void extendNodeMap(final int level) {
		if (level + 1 <= nodeMap.length) {
			return;
		}
		LinkedHashMap[] extendedMap = new LinkedHashMap[level + 1];
		System.arraycopy(nodeMap, 0, extendedMap, 0, nodeMap.length);
		extendedMap[extendedMap.length - 1] = new LinkedHashMap();
		nodeMap = extendedMap;
	}

	/**
	 * For each node with location ids, resolves the ids against RegionLocations. Unknown ids are
	 * logged at info level and dropped, and the kept locations stay in configured order. Example:
	 * ids [A, B, C] with B unknown gives index 2 and the list [A, C]. Nodes without location ids
	 * are not touched.
	 */
	private void initializeLocations() {

		for (int i = nodeMap.length - 1; i >= 0; i--) {
			for (String key : nodeMap[i].keySet()) {
				SegmentNode segmentNode = getNode(key);
				String[] locationIds = segmentNode.getNode().getLocations();
				if (locationIds == null || locationIds.length == 0) {
					continue;
				}
				// Sized for the worst case; only the first nodeLocationsIndex slots are passed on.
				Location[] nodeLocations = new Location[locationIds.length];
				int nodeLocationsIndex = 0;
				for (String id : locationIds) {
					Location location = locations.get(id);
					if (location == null) {
						log.info("Incorrect topology.xml Location id " + id + " for segment " + segmentNode + " is not found in the configuration");
					} else {
						nodeLocations[nodeLocationsIndex++] = location;
					}
				}
				segmentNode.setLocations(LocationUtils.asList(nodeLocations,0,nodeLocationsIndex));
			}
		}

	}

	/**
	 * Calls getAllDownstreamNodes on each leaf only for its side effects; the result is discarded.
	 * It must run after the previous/next links are set, or the walk would see no downstream
	 * nodes.
	 */
	private void testForCircularDependencies() {

		for (int i = nodeMap.length - 1; i >= 0; i--) {
			for (String key : nodeMap[i].keySet()) {
				SegmentNode segmentNode = getNode(key);
				if (segmentNode.isLeaf()) {
					segmentNode.getAllDownstreamNodes();
				}
			}
		}
	}

	/**
	 * Same pattern as initializeLocations, but unknown filter ids are logged as errors.
	 * Arrays.copyOf trims the array to the resolved count. Example: [F1, F2] with F2 unknown gives
	 * a filter array of length 1.
	 */
	private void initializeFilters() {
		for (int i = nodeMap.length - 1; i >= 0; i--) {
			for (String key : nodeMap[i].keySet()) {
				SegmentNode segmentNode = getNode(key);
				String[] filterIds = segmentNode.getNode().getFilterIds();
				if (filterIds == null || filterIds.length == 0) {
					continue;
				}
				Filter[] nodeFilters = new Filter[segmentNode.getNode().getFilterIds().length];
				int nodeFiltersIndex = 0;
				for (int index = 0; index < filterIds.length; index++) {
					String id = filterIds[index];
					if (filters.get(id) == null) {
						log.error("Config.Error: Incorrect topology.xml: Filter id " + id + " for segment " + segmentNode + " is not found in the configuration");
					} else {
						nodeFilters[nodeFiltersIndex++] = filters.get(id);
					}
				}
				segmentNode.setFilters(Arrays.copyOf(nodeFilters, nodeFiltersIndex));
			}
		}
	}

	/**
	 * sets the cold state from current run workflow descriptor for those segment nodes
	 * that need them ...
	 */
	private void initializeWorkflowDescriptors() {
		// For every node at every level, registers it under its workflow key and resolves its
		// cold-state workflow id into a descriptor.
		for (int i = nodeMap.length - 1; i >= 0; i--) {
			for (String key : nodeMap[i].keySet()) {
				SegmentNode segmentNode = getNode(key);

				initializeWorkflowDescriptor(segmentNode);
				initializeColdStateFromPreviousRunWorkflowDescriptors(segmentNode);
			}
		}
	}

	/**
	 * A known id stores its descriptor. An unknown id is logged and leaves the node unchanged,
	 * unless it equals WorkflowDescriptor.NONE's id; in that case the null lookup result is stored
	 * as it stands.
	 */
	private void initializeColdStateFromPreviousRunWorkflowDescriptors(SegmentNode segmentNode) {
		if (segmentNode.getNode().getColdStateFromCurrentRunWorkflowId() != null) {
			WorkflowDescriptor coldStateFromCurrentRunWorkflowDescriptor = workflowDescriptors.get(segmentNode.getNode().getColdStateFromCurrentRunWorkflowId());

			if (coldStateFromCurrentRunWorkflowDescriptor == null
					&& !TextUtils.equals(WorkflowDescriptor.NONE.getId(), segmentNode.getNode().getColdStateFromCurrentRunWorkflowId())) {
				log.error("Incorrect Topology.xml: unknown workflow id:" + segmentNode.getNode().getColdStateFromCurrentRunWorkflowId() + " for segment " + segmentNode);
				return;
			}
			segmentNode.setColdStateFromPreviousRunWorkflowDescriptor(coldStateFromCurrentRunWorkflowDescriptor);
		}

	}

	private void initializeDefaultModifiers() {
		for (int i = nodeMap.length - 1; i >= 0; i--) {
			for (String key : nodeMap[i].keySet()) {
				SegmentNode segmentNode = getNode(key);
				initializeDefaultModifier(segmentNode);

			}
		}
	}

	/**
	 * Nodes without a default modifier id are skipped; an unknown id is logged and the node keeps
	 * no default modifier editor type.
	 */
	private void initializeDefaultModifier(SegmentNode segmentNode) {
		if(segmentNode.getNode().getDefaultModifierId()==null){
			return;
		}
		ModifierType modifierType = modifierTypes.getModifierType(segmentNode.getNode().getDefaultModifierId());

		if (modifierType == null) {
			log.error("Incorrect Topology.xml: unknown default modifierId:" + segmentNode.getNode().getDefaultModifierId() + " for segment " + segmentNode);
			return;
		}
		segmentNode.setDefaultModifierEditorType(modifierType);
	}

	/**
	 * Builds a key from the node's properties, workflow descriptor and module instance
	 * descriptors, then appends the node to the list for that key, creating the list on first use.
	 * Example: two leaves with the same workflow, Properties.NONE and
	 * ModuleInstanceDescriptor.NONE end up in one list of size 2. The same properties and
	 * descriptors are then copied onto the segment node.
	 */
	private void initializeWorkflowDescriptor(final SegmentNode segmentNode) {
		final Properties propertiesBeforeNormalize = segmentNode.getNode().getProperties();
		final ModuleInstanceDescriptors moduleInstanceDescriptorsBeforeNormalize = segmentNode.getNode().getModuleInstanceDescriptors();

		final TripleKey<Properties,WorkflowDescriptor,ModuleInstanceDescriptors> workflowDescriptorTripleKey = new
				TripleKey(propertiesBeforeNormalize,
						segmentNode.getWorkflowDescriptor(),
						moduleInstanceDescriptorsBeforeNormalize);

		ArrayList<SegmentNode> segmentNodes = workflowDescriptorSegmentNodeMap.get(workflowDescriptorTripleKey);

		if (segmentNodes == null)
		{
			segmentNodes = new ArrayList<>();
		}
		segmentNodes.add(segmentNode);
		// Needed only when the list was just created; putting an existing list again changes
		// nothing.
		workflowDescriptorSegmentNodeMap.put(workflowDescriptorTripleKey, segmentNodes);

		segmentNode.setProperties(propertiesBeforeNormalize);
		segmentNode.setModuleInstanceDescriptors(moduleInstanceDescriptorsBeforeNormalize);
	}

	/**
	 * For each key whose workflow descriptor has auto-set system time, visits every node in that
	 * key's list. A leaf is replaced by its group node, so the walk starts at the group;
	 * setAutoSetTimeZero then descends through the children. Keys without a workflow descriptor
	 * are skipped.
	 */
	private void initializeAutoSetTimeZero() {
		for (final Map.Entry<TripleKey<Properties,WorkflowDescriptor,ModuleInstanceDescriptors>, ArrayList<SegmentNode>> entry : workflowDescriptorSegmentNodeMap.entrySet()) {
			if (entry.getKey() == null)
				continue;

			final WorkflowDescriptor forecastWorkflowDescriptor = entry.getKey().getKey1();
			if (forecastWorkflowDescriptor == null)
				continue;

			if (forecastWorkflowDescriptor.isAutoSetSystemTime()) {
				final ArrayList<SegmentNode> segmentNodes = entry.getValue();
				final int segmentNodesSize = segmentNodes.size();
				for (int i = 0; i < segmentNodesSize; i++) {
					SegmentNode segmentNode = segmentNodes.get(i);
					if (segmentNode.isLeaf()) {
						segmentNode = segmentNode.getGroupNode();
					}
					if (segmentNode != null)
						setAutoSetTimeZero(segmentNode, true);
				}
			}
		}
	}

	/**
	 * Logs an error when a node that does not run locally, or that shows the run-approved button,
	 * carries properties. Both checks can log for the same node. Properties.NONE is compared by
	 * identity, which works because getProperties returns that shared instance whenever nothing is
	 * configured.
	 */
	private void verifyPropertiesOnServerNodeRuns() {
		for (int i = nodeMap.length - 1; i >= 0; i--) {
			for (String key : nodeMap[i].keySet()) {
				SegmentNode node = getNode(key);
				if (node == null) {
					continue;
				}

				if (!node.isRunLocal() && node.getProperties() != Properties.NONE) {
					log.error("Config error: it not allowed to configure properties for node:"
							+ node + " because this node can run workflows at the server");
				}
				if (node.getNode().isShowRunApprovedForecastButton() && node.getProperties() != Properties.NONE) {
					log.error("Config error: it is not allowed to configure properties for node:"
							+ node + " because this node can run workflows at the server");
				}
			}

		}
	}

	/**
	 * Recurses depth-first over the child lists set by setGroupAndChildNodes, passing value
	 * unchanged to each child.
	 */
	private static void setAutoSetTimeZero(final SegmentNode segmentNode, final boolean value)
	{
		final ArrayList<SegmentNode> nodes = segmentNode.getChildNodes();
		final int nodesSize = nodes.size();
		for (int i = 0; i < nodesSize; i++)
		{
			final SegmentNode childNode = nodes.get(i);
			setAutoSetTimeZero(childNode, value);
		}
	}

	/**
	 * Collects flagged nodes across all levels, level 0 first and each level in insertion order.
	 */
	public SegmentNode[] getSegmentNodesAlwaysVisibleInForecasterNotes() {
		ArrayList<SegmentNode> array = new ArrayList<>();

		for (LinkedHashMap<String, SegmentNode> stringSegmentNodeLinkedHashMap : nodeMap) {
			for (SegmentNode segmentNode : stringSegmentNodeLinkedHashMap.values()) {
				if (segmentNode.isAlwaysVisibleInForecasterNotes()) array.add(segmentNode);
			}
		}

		return SegmentNode.clasz.newArrayFrom(array);
	}

	/**
	 * Compares descriptors by identity; passing null matches nodes whose stored descriptor is
	 * null.
	 */
	public ArrayList<SegmentNode> getSegmentNodesByColdStateFromPreviousRunWorkflowDescriptor(WorkflowDescriptor workflowDescriptor)
	{
		ArrayList<SegmentNode> array = new ArrayList<>();

		for (LinkedHashMap<String, SegmentNode> stringSegmentNodeLinkedHashMap : nodeMap)
		{
			for (SegmentNode segmentNode : stringSegmentNodeLinkedHashMap.values())
			{
				if (segmentNode.getColdStateFromPreviousRunWorkflowDescriptor() == workflowDescriptor)
				{
					array.add(segmentNode);
				}
			}
		}

		return array;
	}

	/**
	 * For a known key, returns the same list object held in workflowDescriptorSegmentNodeMap;
	 * otherwise a new empty list. A match requires all three parts to be equal under TripleKey's
	 * equality.
	 */
	public ArrayList<SegmentNode> getSegmentNodesByWorkflowDescriptor(final Properties properties,
																	  final WorkflowDescriptor workflowDescriptor,
																	  final ModuleInstanceDescriptors moduleInstanceDescriptors)
	{
		final TripleKey<Properties,WorkflowDescriptor,ModuleInstanceDescriptors> tripleKey = new
				TripleKey<>(properties,
				workflowDescriptor,
				moduleInstanceDescriptors);

		if (!workflowDescriptorSegmentNodeMap.containsKey(tripleKey))
		{
			return new ArrayList<>();
		}

		return workflowDescriptorSegmentNodeMap.get(tripleKey);
	}

	/**
	 * Sets each node's group node and appends its resolved children. Top-level nodes carry the
	 * group id "NONE", which getNode resolves like any other id. Child order follows the parent's
	 * child id list.
	 */
	private void setGroupAndChildNodes()
	{
		for (int nodeIndex = nodeMap.length - 1; nodeIndex >= 0; nodeIndex--)
		{
			for (final String key : nodeMap[nodeIndex].keySet())
			{
				final SegmentNode segmentNode = getNode(key);

				if (segmentNode == null)
				{
					continue;
				}

				// A node without a name only produces a log entry; linking still continues for it.
				if (segmentNode.getNode().getName()==null)
				{
					log.error("Config.Error Node "+key+" not found");
				}
				segmentNode.setGroupNode(getNode(segmentNode.getNode().getGroupId()));
				final String[] childNodesIds = segmentNode.getNode().getChildNodesIds();
				if (childNodesIds != null) {
					for (final String id : childNodesIds) {
						SegmentNode child = getNode(id);
						if (child==null) {
							continue;
						}
						segmentNode.addChildNodes(child);
					}
				}
			}
		}
	}

	/**
	 * Links nodes in both directions from the previous ids listed on each node. Example: if B
	 * lists A, then A is added to B's previous nodes and B to A's next nodes. Only leaves built by
	 * createNode get previous ids; group nodes have none and are skipped by the null check.
	 */
	private void setConnectivityLeaveNodes() {
		for (int i = nodeMap.length - 1; i >= 0; i--) {
			for (String key : nodeMap[i].keySet()) {
				SegmentNode segmentNode = nodeMap[i].get(key);
				String[] previousNodesIds = segmentNode.getNode().getPreviousNodesIds();
				if(previousNodesIds==null){
					continue;
				}
				for (String previousNodeId : previousNodesIds) {
					SegmentNode previousNode = getNode(previousNodeId);
					if (previousNode ==SegmentNode.NONE) {
						log.error("previous node:" + previousNodeId + " defined in node:" + segmentNode + " is not found!");
					} else {
						segmentNode.addPreviousNode(previousNode);
						previousNode.addNextNode(segmentNode);
					}
				}
			}
		}

	}

	//In case of a connectivity group node  (previous node is specified at the group node level, not at the child nodes level) ...
	private void determineConnectivityGroupNode(SegmentNode segmentNode, final boolean nextNodes) {
		// Non-null here because setConnectivityGroupNodes only calls this for nodes with at least
		// one child id.
		final String[] childNodesIds = segmentNode.getNode().getChildNodesIds();
		for (String childNodesId : childNodesIds) {
			SegmentNode childNode = getNode(childNodesId);
			if (childNode == null) {
				continue;
			}
			if (nextNodes) {
				ArrayList<SegmentNode> childNextNodes = childNode.getNextNodes();
				if (childNextNodes != null) {
					for (int index = 0, childNextNodesSize = childNextNodes.size(); index < childNextNodesSize; index++) {
						SegmentNode aNextNode = childNextNodes.get(index);
						SegmentNode nextNode = aNextNode.getSegmentNodeAtLevel(segmentNode.getNode().getLevel());
						if(nextNode!=SegmentNode.NONE && !nextNode.equals(segmentNode)) {
							segmentNode.addNextNode(nextNode);
						}
					}
				}
			} else {
				ArrayList<SegmentNode> previousSegmentNodes = childNode.getPreviousNodes();
				if (previousSegmentNodes != null) {
					for (int index = 0, previousNodesCount = previousSegmentNodes.size(); index < previousNodesCount; index++) {
						SegmentNode aPreviousNode = previousSegmentNodes.get(index);
						SegmentNode previousSegmentNode = aPreviousNode.getSegmentNodeAtLevel(segmentNode.getNode().getLevel());
						if(previousSegmentNode !=SegmentNode.NONE && !previousSegmentNode.equals(segmentNode) && previousSegmentNode.getGroupNode()!=segmentNode) {
							segmentNode.addPreviousNode(previousSegmentNode);
						}
					}
				}
			}
		}


	}

	/**
	 * In case of a connectivity group node  (previous node is specified at the group node level, not at the child nodes level)...
	 */
	private void setConnectivityGroupNodes() {
		// Runs deepest level first, so a child that is itself a group already carries its lifted
		// links when its parent group reads them.
		for (int nodeLevel = nodeMap.length - 1; nodeLevel >= 0; nodeLevel--) {
			for (String key : nodeMap[nodeLevel].keySet()) {
				SegmentNode segmentNode = nodeMap[nodeLevel].get(key);
				// Leaves have no child ids and are skipped.
				if (segmentNode.getNode().getChildNodesIds() == null || segmentNode.getNode().getChildNodesIds().length <= 0) {
					continue;
				}
				determineConnectivityGroupNode(segmentNode, true);
				determineConnectivityGroupNode(segmentNode, false);
			}
		}
	}

	/**
	 * Returns the index of the first level holding the id, or -1. In createTopology, -1 only
	 * occurs when getNode has already returned NONE, and that case is handled before the level is
	 * used.
	 */
	private int getNodeLevel(String id) {
		for (int i = 0; i < nodeMap.length; i++) {
			if (nodeMap[i].containsKey(id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans levels from 0 downward and returns SegmentNode.NONE, not null, when the id is absent.
	 */
	public SegmentNode getNode(final String id)
	{
		for (final LinkedHashMap<String,SegmentNode> map: nodeMap)
		{
			if (map.containsKey(id))
			{
				return map.get(id);
			}
		}
		return SegmentNode.NONE;
	}

	/**
	 * A null id throws, and an empty id is returned unchanged. Otherwise the node's name is used,
	 * falling back to its id when the name is null or empty.
	 */
	public String getNodeName(String nodeId) {
		if(nodeId == null) {
			throw new IllegalArgumentException("id == null");
		}
		if (nodeId.isEmpty()) {
			return nodeId;
		}
		SegmentNode segmentNode = getNode(nodeId);
		if(segmentNode == null){
			return nodeId;
		}
		if(segmentNode.getNode().getName() == null || segmentNode.getNode().getName().isEmpty()){
			return segmentNode.getNode().getId();
		}
		return segmentNode.getNode().getName();
	}

	/**
	 * Removes the id from every level map, although normally only one level holds it.
	 */
	private void removeNode(final String id) {
		for (LinkedHashMap<String,SegmentNode> map: nodeMap){
			if(map.containsKey(id)) {
				map.remove(id);
			}
		}
	}

	/**
	 * Interns the id before delegating; the assert is only checked when assertions are enabled.
	 */
	private Node createGroupNode(String groupId, NodesComplexType nodesComplexType, int nodeLevel, final RegionModuleInstanceDescriptors instances, ConfigFile configFile) throws ValidationException {
		String id = TextUtils.intern(nodesComplexType.getId());
		assert id != null;
		return createGroupNode(groupId, nodesComplexType, nodeLevel, id, instances, configFile);
	}

	/**
	 * Modifiers are enabled when the node shows modifiers or runs locally. The builder is filled
	 * in a fixed order, and getChildNodes recursively builds and registers all descendants before
	 * this node is built and validated. The group node itself is not stored here; callers register
	 * it.
	 */
	private Node createGroupNode(String groupId, NodesComplexType nodesComplexType, int nodeLevel, String id, final RegionModuleInstanceDescriptors instances, ConfigFile configFile) throws ValidationException {
		boolean hasModifiers = nodesComplexType.getShowModifiers() || nodesComplexType.getLocalRun();
		// Ensures this level exists before any child can be stored in it or below it.
		extendNodeMap(nodeLevel);
		final Node.NodeBuilder groupNode = new Node.NodeBuilder(id, TextUtils.intern(nodesComplexType.getName(), id), hasModifiers);
		groupNode.setLevel(nodeLevel);
		groupNode.setGroupId(groupId);
		processGroupComplexType(nodesComplexType, groupNode);
		processSharedNodesComplexType(groupNode, nodesComplexType.getSharedNodeOptionsGroup(), configFile);
		processConnectivityOptions(nodesComplexType.getConnectivityOptionsGroup(), groupNode);
		processRunOptionsGroup(nodesComplexType.getRunOptionsGroup(), groupNode, configFile, instances);
		// Children are built before the group, so descendants enter nodeMap before their group
		// node does.
		groupNode.setChildNodesIds(getChildNodes(nodesComplexType, nodeLevel, instances, configFile, groupNode));
		final Node node = groupNode.build();
		validateNode(node, configFile);
		return node;
	}

	private static void processGroupComplexType(final NodesComplexType nodesComplexType, final Node.NodeBuilder groupNode)
	{
		groupNode.setLocalRun(nodesComplexType.getLocalRun());
		groupNode.setSaveLocalRunButtonEnabled(nodesComplexType.getSaveLocalRunEnabled());
		groupNode.setShowRunApprovedForecastButton(nodesComplexType.getShowRunApprovedForecastButton());
	}

	/**
	 * Returns one slot per choice. A node choice creates a leaf at the next level and stores it
	 * directly. A nodes choice recursively creates a nested group and registers it with
	 * addGroupNode. A groupId choice creates a place-holder node named "name" that a
	 * topology-group file later replaces. A slot stays null when createNode rejects a duplicate
	 * leaf id or the choice holds none of the three kinds.
	 */
	private String[] getChildNodes(NodesComplexType nodesComplexType, int nodeLevel, RegionModuleInstanceDescriptors instances, ConfigFile configFile, Node.NodeBuilder groupNode) throws ValidationException
	{
		final String[] child = new String[nodesComplexType.getNodesComplexTypeChoiceCount()];
		for (int i = 0; i < child.length; i++) {
			NodesComplexTypeChoice choice = nodesComplexType.getNodesComplexTypeChoice(i);
			if (choice.getNodesComplexTypeChoiceItem().getNode()!=null) {
				Node.NodeBuilder childNode = createNode(choice.getNodesComplexTypeChoiceItem().getNode(), nodeLevel + 1, instances, configFile);
				if (childNode!=null) {
					childNode.setGroupId(groupNode.getId());
					final Node node = childNode.build();
					validateNode(node, configFile);
					SegmentNode segmentNode = new SegmentNode(node);
					// No further checkId is needed, since createNode already rejected duplicate
					// ids.
					nodeMap[node.getLevel()].put(node.getId(), segmentNode);
					child[i] =node.getId();
				}

			} else if (choice.getNodesComplexTypeChoiceItem().getNodes()!=null) {
				Node childNode = createGroupNode(groupNode.getId(), choice.getNodesComplexTypeChoiceItem().getNodes(), nodeLevel+1, instances, configFile);
				if (childNode!=null) {
					child[i] =childNode.getId();
					addGroupNode(childNode);
				}

			} else if (choice.getNodesComplexTypeChoiceItem().getGroupId()!=null) {
				String groupName=choice.getNodesComplexTypeChoiceItem().getGroupId();
				final Node.NodeBuilder placeHolderNode = new Node.NodeBuilder(groupName,"name",true);
				placeHolderNode.setGroupId(groupNode.getId());
				SegmentNode segmentNode = new SegmentNode(placeHolderNode.build());
				// The place-holder is stored at the parent's level, not the next one;
				// createTopology uses that level to build the group's nodes one level below. No
				// uniqueness check is made here.
				nodeMap[nodeLevel].put(groupName, segmentNode);
				child[i] =groupName;

			}
		}
		return child;
	}

	/**
	 * Without connectivity options the builder keeps its defaults for filters, map extent, display
	 * groups and the buttons panel.
	 */
	private static void processConnectivityOptions(final ConnectivityOptionsGroup connectivityOptionsGroup,
												   final Node.NodeBuilder nodeBuilder)
	{
		if (connectivityOptionsGroup != null) {
			nodeBuilder.setFilterIds(connectivityOptionsGroup.getFilterId());
			nodeBuilder.setMapExtendId(TextUtils.intern(connectivityOptionsGroup.getMapExtentId()));
			nodeBuilder.setDisplayGroupIds(connectivityOptionsGroup.getDisplayGroupId());
			nodeBuilder.setTimeSeriesButtonsPanelId(connectivityOptionsGroup.getTimeSeriesButtonsPanelId());
			nodeBuilder.setAlwaysVisibleInForecasterNotes(connectivityOptionsGroup.getAlwaysVisibleInForecasterNotes());
		}
	}

	/**
	 * Logs an error when a node that is not a pure local run carries module instance descriptors.
	 * The node is still kept. ModuleInstanceDescriptor.NONE is compared by identity, which matches
	 * what getModuleInstanceDescriptors returns when none are configured.
	 */
	private static void validateNode(final Node node, final ConfigFile configFile) {
		// When no workflow descriptor is configured there can't be any validation errors concerning workflow
		// descriptor properties.
		if (node.getWorkflowDescriptor() == WorkflowDescriptor.NONE)
			return;

		// True only for a node that runs locally and does not show the run-approved button.
		final boolean roleAsExplainedInThisMethod = node.isLocalRun() && !node.isShowRunApprovedForecastButton();

		// module instance filtering is allowed for pure local runs
		if (roleAsExplainedInThisMethod)
			return;

		if (node.getModuleInstanceDescriptors() != ModuleInstanceDescriptor.NONE) {
			log.error("Config.Error: Filtering of workflows is only allowed for local runs. Remove the module instance ids for node " + node.getId() + "\n" + configFile);
		}
	}

	/**
	 * Returns the shared Properties.NONE when the sequence or its properties are missing, or when
	 * conversion fails; that identity is what verifyPropertiesOnServerNodeRuns checks for.
	 */
	private static Properties getProperties(final RunOptionsGroupSequence runOptionsGroupSequenceComplexType, final ConfigFile configFile)
	{
		if (runOptionsGroupSequenceComplexType == null)
		{
			return Properties.NONE;
		}

		if (runOptionsGroupSequenceComplexType.getProperties() == null)
		{
			return Properties.NONE;
		}

		try
		{
			return CastorUtils.createPropertiesFromCastor(runOptionsGroupSequenceComplexType.getProperties(), configFile.getShortUrl());
		}
		catch (ValidationException e)
		{
			log.error("Config.Error:" + e.getMessage() + "\n" + configFile);
			return Properties.NONE;
		}
	}

	/**
	 * Sorts the ids, resolves each one and drops unknown ones with a log entry. Example: [m3, m1,
	 * x] with x unknown sorts to [m1, m3, x] and yields [m1, m3]. Because of the sort, nodes that
	 * list the same ids in a different order get descriptors in the same order for the workflow
	 * key.
	 */
	private static ModuleInstanceDescriptors getModuleInstanceDescriptors(final RunOptionsGroupSequence runOptionsGroupSequenceComplexType, final RegionModuleInstanceDescriptors moduleInstances, final ConfigFile configFile)
	{
		if (runOptionsGroupSequenceComplexType == null)
		{
			return ModuleInstanceDescriptor.NONE;
		}

		if (runOptionsGroupSequenceComplexType.getModuleInstanceIdCount() == 0)
		{
			return ModuleInstanceDescriptor.NONE;
		}

		final ModuleInstanceDescriptor[] descriptors = new ModuleInstanceDescriptor[runOptionsGroupSequenceComplexType.getModuleInstanceIdCount()];

		final String[] moduleInstanceId = runOptionsGroupSequenceComplexType.getModuleInstanceId();

		// Sorts the array returned by the getter in place before lookup.
		Arrays.sort(moduleInstanceId);

		int count = 0;
		for (int i = 0; i < descriptors.length; i++)
		{
			final String id = moduleInstanceId[i];
			final ModuleInstanceDescriptor descriptor = moduleInstances.get(id);
			if (descriptor == null)
			{
				log.error("Unknown module instance " + id + "\n" + configFile);
			}
			else
			{
				descriptors[count++] = descriptor;
			}
		}

		return ModuleInstanceUtils.asList(descriptors,0,count);
	}

	/**
	 * A missing run-options group leaves the node without a workflow, properties or timing
	 * options. The workflow id is resolved first, then the secondary workflow, properties and
	 * module instances, then the state, forecast length, time zero and relative period options.
	 * Only processTimeZeroOptions declares the ValidationException that this method passes on.
	 */
	private void processRunOptionsGroup(RunOptionsGroup complexType, Node.NodeBuilder groupNode, ConfigFile configFile, final RegionModuleInstanceDescriptors instances) throws ValidationException {
		if (complexType == null) {
			return;
		}

		RunOptionsGroupSequence complexTypeOption = complexType.getRunOptionsGroupSequence();
		// A null workflow id leaves the builder's workflow descriptor unchanged.
		setWorkflowDescriptor(groupNode, complexTypeOption != null ? TextUtils.intern(complexTypeOption.getWorkflowId()) : null);
		processSecondaryWorkflow(complexTypeOption, groupNode);
		groupNode.setProperties(getProperties(complexTypeOption, configFile));
		groupNode.setModuleInstanceDescriptors(getModuleInstanceDescriptors(complexTypeOption, instances, configFile));

		processStateSelectionOptions(complexType, groupNode, configFile);
		processForecastLengthOptions(complexType, groupNode, configFile);
		processTimeZeroOptions(complexType, groupNode);
		processRelativePeriod(complexType, groupNode, configFile);
	}

	/**
	 * Unknown secondary workflow ids are logged and skipped. Both the run-at-server value and
	 * whether it was given explicitly are passed to SecondaryWorkflow.
	 */
	private void processSecondaryWorkflow(final RunOptionsGroupSequence complexTypeOption, final Node.NodeBuilder groupNode)
	{
		if (complexTypeOption == null)
		{
			return;
		}

		if (complexTypeOption.getSecondaryWorkflowGroup() == null)
		{
			return;
		}

		final String secondaryWorkflowId = complexTypeOption.getSecondaryWorkflowGroup().getSecondaryWorkflowId();
		if (workflowDescriptors.get(secondaryWorkflowId) == null)
		{
			log.error("workflow " + secondaryWorkflowId + " is configured as a secondary workflow, but this id was not found int the workflow descriptors");
			return;
		}

		final boolean runSecondaryWorkflowAtServer = complexTypeOption.getSecondaryWorkflowGroup().getRunSecondaryWorkflowAtServer();
		final boolean hasRunSecondaryWorkflowAtServer = complexTypeOption.getSecondaryWorkflowGroup().hasRunSecondaryWorkflowAtServer();
		groupNode.setSecondaryWorkflow(new SecondaryWorkflow(workflowDescriptors.get(secondaryWorkflowId),
				runSecondaryWorkflowAtServer,
				hasRunSecondaryWorkflowAtServer));
	}

	/**
	 * Each nested group is optional, and a missing one ends processing. Only the first option
	 * found is applied, checked in the order cold state, cold state from current run, no initial
	 * state, warm state, warm state selection period.
	 */
	private static void processStateSelectionOptions(RunOptionsGroup complexType, Node.NodeBuilder groupNode, ConfigFile configFile) {
		if (complexType.getRunOptionsGroupChoice() == null) {
			return;
		}
		if (complexType.getRunOptionsGroupChoice().getStateSelectionForecastLengthSequenceGroup() == null) {
			return;
		}

		if(complexType.getRunOptionsGroupChoice().getStateSelectionForecastLengthSequenceGroup().getStateSelectionChoiceGroup() == null) {
			return;
		}

		final StateSelectionChoiceGroup stateSelectionChoiceGroup = complexType.getRunOptionsGroupChoice().getStateSelectionForecastLengthSequenceGroup().getStateSelectionChoiceGroup();
		if(stateSelectionChoiceGroup == null){
			return;
		}
		if (stateSelectionChoiceGroup.getColdState() != null) {
			processColdState(groupNode, configFile, stateSelectionChoiceGroup);
		} else if (stateSelectionChoiceGroup.getColdStateFromCurrentRun() != null) {
			processStateSelectionFromCurrentRun(groupNode, configFile, stateSelectionChoiceGroup);
		} else if (stateSelectionChoiceGroup.getNoInitialState() != null) {
			groupNode.setInitialStateSelection(false);
		} else if (stateSelectionChoiceGroup.getWarmState() != null) {
			processWarmState(groupNode, configFile, stateSelectionChoiceGroup);
		} else if (stateSelectionChoiceGroup.getWarmStateSelectionPeriod() != null) {
			processWarmStateSelectionPeriod(groupNode, stateSelectionChoiceGroup);
		}
	}

	/**
	 * Unlike its sibling parsers, this one wraps a validation failure in a RuntimeException, which
	 * create does not catch.
	 */
	private static void processWarmStateSelectionPeriod(Node.NodeBuilder groupNode, StateSelectionChoiceGroup stateSelectionChoiceGroup)
	{
		try
		{
			groupNode.setWarmStateSelectionRelativePeriod(CastorUtils.createRelativePeriodFromCastor(stateSelectionChoiceGroup.getWarmStateSelectionPeriod()));
		}
		catch (ValidationException e)
		{
			throw new RuntimeException(e);
		}

	}

	/**
	 * On a conversion error the message is logged and the warm-state span is left unset.
	 */
	private static void processWarmState(Node.NodeBuilder groupNode, ConfigFile configFile, StateSelectionChoiceGroup stateSelectionChoiceGroup) {
		try {
			groupNode.setRelativeWarmStateTimeSpanMillis(CastorUtils.createTimeSpanFromCastor(stateSelectionChoiceGroup.getWarmState()));
		} catch (ValidationException exception) {
			log.error("Config.Error: " + exception.getMessage() + "\n" + configFile);
		}

	}

	/**
	 * Only the workflow id string is stored here; it is resolved into a descriptor after all nodes
	 * exist, in initializeColdStateFromPreviousRunWorkflowDescriptors.
	 */
	private static void processStateSelectionFromCurrentRun(Node.NodeBuilder groupNode, ConfigFile configFile, StateSelectionChoiceGroup stateSelectionChoiceGroup) {
		groupNode.setColdStateFromCurrentRunWorkflowId(stateSelectionChoiceGroup.getColdStateFromCurrentRun().getWorkflowId());
		if (stateSelectionChoiceGroup.getColdStateFromCurrentRun().getColdState() != null) {
			try {
				groupNode.setDefaultColdStateForColdStateFromCurrentRun(CastorUtils.createTimeSpanFromCastor(stateSelectionChoiceGroup.getColdStateFromCurrentRun().getColdState()));
			} catch (ValidationException exception) {
				log.error("Config.Error: " + exception.getMessage() + "\n" + configFile);
			}
		}
	}

	/**
	 * On a conversion error the message is logged and the cold-state span is left unset.
	 */
	private static void processColdState(Node.NodeBuilder groupNode, ConfigFile configFile, StateSelectionChoiceGroup stateSelectionChoiceGroup) {
		try {
			groupNode.setRelativeColdStateTimeSpanMillis(CastorUtils.createTimeSpanFromCastor(stateSelectionChoiceGroup.getColdState()));
		} catch (ValidationException exception) {
			log.error("Config.Error: " + exception.getMessage() + "\n" + configFile);
		}
	}

	/**
	 * Walks three nested optional groups and stops at the first missing one.
	 */
	private void processForecastLengthOptions(RunOptionsGroup complexType, Node.NodeBuilder groupNode, ConfigFile configFile) {

		RunOptionsGroupChoice runOptionsGroupChoice = complexType.getRunOptionsGroupChoice();
		if(runOptionsGroupChoice == null){
			return;
		}

		StateSelectionForecastLengthSequenceGroup stateSelectionForecastLengthSequenceGroup = runOptionsGroupChoice.getStateSelectionForecastLengthSequenceGroup();
		if(stateSelectionForecastLengthSequenceGroup == null){
			return;
		}

		StateSelectionForecastLengthSequenceGroupChoice stateSelectionForecastLengthSequenceGroupChoice = stateSelectionForecastLengthSequenceGroup.getStateSelectionForecastLengthSequenceGroupChoice();
		if(stateSelectionForecastLengthSequenceGroupChoice == null){
			return;
		}

		processForecastLengthGroup(groupNode, configFile, stateSelectionForecastLengthSequenceGroupChoice);

		processEditableForecastLength(groupNode, stateSelectionForecastLengthSequenceGroupChoice);
	}

	/**
	 * Records both the value and that it was explicitly configured, so a missing element can be
	 * told apart from a configured false.
	 */
	private static void processEditableForecastLength(Node.NodeBuilder groupNode, StateSelectionForecastLengthSequenceGroupChoice stateSelectionForecastLengthSequenceGroupChoice) {
		if (stateSelectionForecastLengthSequenceGroupChoice.hasUseForecastLengthFromInteractiveForecastDisplay()) {
			groupNode.setUseForecastLengthFromInteractiveForecastDisplay(stateSelectionForecastLengthSequenceGroupChoice.getUseForecastLengthFromInteractiveForecastDisplay());
			groupNode.setHasUseForecastLengthFromInteractiveForecastDisplay(true);
		}
	}

	/**
	 * A bad forecast-length span is logged, but a bad cardinal time step is rethrown as a
	 * RuntimeException. Both time steps are built in GMT against the region's timeSteps.
	 */
	private void processForecastLengthGroup(Node.NodeBuilder groupNode, ConfigFile configFile, StateSelectionForecastLengthSequenceGroupChoice stateSelectionForecastLengthSequenceGroupChoice) {
		ForecastLengthGroup forecastLengthGroup = stateSelectionForecastLengthSequenceGroupChoice.getForecastLengthGroup();
		if(forecastLengthGroup == null){
			return;
		}

		if (forecastLengthGroup.getForecastLength() != null) {
			try {
				groupNode.setConfiguredForecastLength(CastorUtils.createTimeSpanFromCastor(forecastLengthGroup.getForecastLength()));
			} catch (ValidationException exception) {
				log.error("Config.Error: " + exception.getMessage() + "\n" + configFile);
			}
		}

		if(forecastLengthGroup.getCardinalTimeStepForecastLength()!=null) {
			try {
				groupNode.setCardinalTimeStepForecastLength(DataStoreCastorUtils.createTimeStepFromCastor(forecastLengthGroup.getCardinalTimeStepForecastLength(), timeSteps, TimeZone.getTimeZone("GMT")));
			} catch (ValidationException e) {
				throw new RuntimeException(e);
			}
		}

		if (forecastLengthGroup.getInitialForecastLengthCardinalTimeStep() != null) {
			try {
				groupNode.setInitialEndTimeCardinalTimeStep(DataStoreCastorUtils
						.createTimeStepFromCastor(forecastLengthGroup.getInitialForecastLengthCardinalTimeStep(),
						timeSteps, TimeZone.getTimeZone("GMT")));
			} catch (ValidationException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Time zero is read in GMT. A ValidationException here propagates through the constructor to
	 * create, which then returns NONE for the whole topology.
	 */
	private static void processTimeZeroOptions(RunOptionsGroup complexType, Node.NodeBuilder groupNode) throws ValidationException {
		if (complexType.getRunOptionsGroupChoice2() != null) {
			DateTimeComplexType timeZero = complexType.getRunOptionsGroupChoice2().getTimeZero();
			if (timeZero != null) {
				groupNode.setPredefinedTimeZero(CastorUtils.getDateTime(timeZero, TimeZoneUtils.GMT));
			}
			TimeSpanComplexType timeZeroShift = complexType.getRunOptionsGroupChoice2().getTimeZeroShift();
			if (timeZeroShift != null) {
				groupNode.setTimeZeroShift(CastorUtils.createTimeSpanFromCastor(timeZeroShift));
			}
		}
	}

	/**
	 * Runs only when the choice and its relative-period sequence are present. A failed relative
	 * period logs and returns early, skipping every later option; the other failures log and
	 * continue. The cardinal end time uses the same setter as processForecastLengthGroup and runs
	 * after it, so its value replaces the earlier one.
	 */
	private void processRelativePeriod(RunOptionsGroup complexType, Node.NodeBuilder groupNode, ConfigFile configFile) {
		boolean isInstantiated = complexType.getRunOptionsGroupChoice() != null && complexType.getRunOptionsGroupChoice().getRelativePeriodSequence() != null;
		if (!isInstantiated) {
			return;
		}

		RelativePeriodSequence relativePeriodSequenceComplexType = complexType.getRunOptionsGroupChoice().getRelativePeriodSequence();
		if (relativePeriodSequenceComplexType.getRelativePeriodSequenceChoice() != null && relativePeriodSequenceComplexType.getRelativePeriodSequenceChoice().getRelativePeriod() != null) {
			try {
				groupNode.setRelativePeriod(CastorUtils.createRelativePeriodFromCastor(relativePeriodSequenceComplexType.getRelativePeriodSequenceChoice().getRelativePeriod()));
			} catch (ValidationException e) {
				log.error("invalid configuration of relative period for topology node:" + groupNode.getId() + ":"
						+ e.getMessage() + "\n" + configFile, e);
				return;
			}
		}

		if (relativePeriodSequenceComplexType.getCardinalTimeStepStartTime() != null) {
			try {
				groupNode.setCardinalTimeStepStartTime(DataStoreCastorUtils.createTimeStepFromCastor(relativePeriodSequenceComplexType.getCardinalTimeStepStartTime(), timeSteps, TimeZone.getTimeZone("GMT")));
			} catch (ValidationException e) {
				log.error("Invalid config found for cardinal time step for start time at node " + groupNode.getId());
			}
		}

		if (relativePeriodSequenceComplexType.getInitialStartTimeCardinalTimeStep() != null) {
			try {
				groupNode.setInitialStartTimeCardinalTimeStep(DataStoreCastorUtils.createTimeStepFromCastor(relativePeriodSequenceComplexType.getInitialStartTimeCardinalTimeStep(), timeSteps, TimeZone.getTimeZone("GMT")));
			} catch (ValidationException e) {
				log.error("Invalid config found for initial cardinal time step for start time at node " + groupNode.getId());
			}
		}

		if (relativePeriodSequenceComplexType.getCardinalTimeStepEndTime() != null) {
			try {
				groupNode.setCardinalTimeStepForecastLength(DataStoreCastorUtils.createTimeStepFromCastor(relativePeriodSequenceComplexType.getCardinalTimeStepEndTime(), timeSteps, TimeZone.getTimeZone("GMT")));
			} catch (ValidationException e) {
				log.error("Invalid config found for cardinal time step for end time at node " + groupNode.getId());
			}
		}

		if (relativePeriodSequenceComplexType.getInitialEndTimeCardinalTimeStep() != null) {
			try {
				groupNode.setInitialEndTimeCardinalTimeStep(DataStoreCastorUtils
						.createTimeStepFromCastor(relativePeriodSequenceComplexType.getInitialEndTimeCardinalTimeStep(),
								timeSteps, TimeZone.getTimeZone("GMT")));
			} catch (ValidationException e) {
				log.error("Invalid config found for cardinal time step for end time at node " + groupNode.getId());
			}
		}

		if (relativePeriodSequenceComplexType.getRelativePeriodSequenceChoice() != null && relativePeriodSequenceComplexType.getRelativePeriodSequenceChoice().getRelativeStartTime() != null) {
			// If parsing fails, Long.MIN_VALUE is kept and still passed to setRelativeStartTime.
			long startTime = Long.MIN_VALUE;
			try {
				startTime = CastorUtils.createRelativeTimeFromCastor(relativePeriodSequenceComplexType.getRelativePeriodSequenceChoice().getRelativeStartTime());
			} catch (ValidationException e) {
				log.error("Invalid config found for relative start time at node " + groupNode.getId());
			}
			groupNode.setRelativeStartTime(startTime);
		}
	}

	/**
	 * The wrapper is created before the check and discarded when the id is already taken.
	 * Otherwise it is stored at the node's own level, which extendNodeMap has already created.
	 */
	private void addGroupNode(Node groupNode) {
		final SegmentNode segmentNode = new SegmentNode(groupNode);

		if (!checkId(groupNode.getId())) {
			return;
		}
		nodeMap[groupNode.getLevel()].put(groupNode.getId(), segmentNode);
	}


	/**
	 * Returns null when the id is already used at any level, and the caller then leaves its slot
	 * empty. The builder is returned unbuilt so the caller can set the group id first.
	 */
	private Node.NodeBuilder createNode(NodeComplexType complexType, int nodeLevel, final RegionModuleInstanceDescriptors instances, ConfigFile configFile) throws ValidationException {
		final String id = TextUtils.intern(complexType.getId());
		assert id != null;

		if (!checkId(id)) {
			return null;
		}

		final Node.NodeBuilder node = new Node.NodeBuilder(id, TextUtils.intern(complexType.getName(), id),true);

		processNodeComplexType(complexType, nodeLevel, node);
		processSharedNodesComplexType(node, complexType.getSharedNodeOptionsGroup(), configFile);
		processConnectivityOptions(complexType.getConnectivityOptionsGroup(), node);
		processRunOptionsGroup(complexType.getRunOptionsGroup(), node, configFile, instances);
		node.setPreviousNodesIds(getPreviousNodes(complexType));

		// The level is created after processing; the caller then stores the built node in nodeMap
		// at this level.
		extendNodeMap(nodeLevel);
		return node;
	}

	private static void processNodeComplexType(NodeComplexType complexType, int nodeLevel, Node.NodeBuilder node)
	{
		node.setShowRunApprovedForecastButton(complexType.getShowRunApprovedForecastButton());
		node.setSaveLocalRunButtonEnabled(complexType.getSaveLocalRunEnabled());
		node.setLocalRun(complexType.getLocalRun());
		node.setLevel(nodeLevel);
		node.setLocations(complexType.getLocationId());
	}


	/**
	 * Returns an empty array, not null, when no previous ids are configured; the ids are interned.
	 */
	private static String[] getPreviousNodes(NodeComplexType complexType) {
		String[] previousNodesIds = new String[complexType.getPreviousNodeIdCount()];
		for (int i = 0, previousNodeIdCount = complexType.getPreviousNodeIdCount(); i < previousNodeIdCount; i++) {
			previousNodesIds[i] = TextUtils.intern(complexType.getPreviousNodeId(i));
		}
		return previousNodesIds;
	}

	/**
	 * An unknown id is logged and the builder keeps its existing descriptor; a null id is ignored.
	 */
	private void setWorkflowDescriptor(Node.NodeBuilder node, String id) {
		if (id != null) {
			final WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(id);
			if (workflowDescriptor == null) {
				log.error("Workflow descriptor id :" + id + " is not valid!");
			} else {
				node.setWorkflowDescriptor(workflowDescriptor);
			}
		}
	}

	/**
	 * The location lookup may yield null, which is passed on as it stands. Each overruling entry
	 * becomes an attribute id, an offset span and a time step, and entries are collected in a
	 * HashSet so equal values collapse. Validation errors are rethrown as RuntimeException.
	 */
	private CustomInfoLabel createCustomInfoLabel(final CustomInfoLabelComplexType type,
												  final Locations locations)
	{
		final String labelText = type.getLabelText();

		final Location location = locations.get(type.getLocationId());

		final Set<UnmodifiedDateTimeAttributeValue> unmodifiedDateTimeAttributeValues = new HashSet<UnmodifiedDateTimeAttributeValue>();

		try
		{
			for (int i=0; i<type.getOverrulingUnmodifiedDateTimeAttributeValueCount(); i++)
			{
				final UnmodifiedDateTimeAttributeValueComplexType overrulingUnmodifiedDateTimeAttributeValue = type.getOverrulingUnmodifiedDateTimeAttributeValue(i);

				final String attributeId = overrulingUnmodifiedDateTimeAttributeValue.getAttributeId();
				final long offset = CastorUtils.createTimeSpanFromCastor(overrulingUnmodifiedDateTimeAttributeValue.getOffset());

				final TimeStep step = getTimeStep(overrulingUnmodifiedDateTimeAttributeValue.getTimeStep());

				final UnmodifiedDateTimeAttributeValue unmodifiedDateTimeAttributeValue =
						new UnmodifiedDateTimeAttributeValue(attributeId, offset, step);
				unmodifiedDateTimeAttributeValues.add(unmodifiedDateTimeAttributeValue);
			}
		}
		catch (ValidationException e)
		{
			throw new RuntimeException(e);
		}

		return new CustomInfoLabel(labelText, location, unmodifiedDateTimeAttributeValues);
	}

	/**
	 * An id refers to a predefined time step from the region's timeSteps; otherwise the step is
	 * built from the inline settings, ignoring the id. Both are built in GMT.
	 */
	private TimeStep getTimeStep(final TimeStepComplexType type) throws ValidationException
	{
		if (type.getId() != null)
		{
			return timeSteps.get(type.getId(), TimeZoneUtils.GMT);
		}

		return CastorUtils.createTimeStepFromCastorIgnoreId(type, TimeZoneUtils.GMT);
	}

	/**
	 * Copies shared display, permission and modifier options onto the builder; a missing group
	 * leaves all defaults. Tool windows are appended in configured order. Only the listed modifier
	 * groups that getEnabledModifierTypes returns as enabled are added.
	 */
	private void processSharedNodesComplexType(Node.NodeBuilder node, SharedNodeOptionsGroup complexType, ConfigFile configFile) {
		if (complexType==null) {
			return;
		}
		if ( complexType.getMainPanel()!=null) {
			node.setMainPanel(complexType.getMainPanel().toString());
		}

		ToolWindowStringType [] tools = complexType.getToolWindow();
		for (ToolWindowStringType tool:tools) {
			node.addToolWindow(tool.toString());
		}
		// The view permission is set unconditionally, even when the config leaves it unset.
		node.setPermission(complexType.getViewPermission());

		// Custom info label
		if (complexType.getCustomInfoLabel() != null) {
			node.setCustomInfoLabel(createCustomInfoLabel(complexType.getCustomInfoLabel(), locations));
		}

        node.setRunWorkflowAtServerPermission(complexType.getRunWorkflowAtServerPermission());
        node.setRunSecondaryWorkflowPermission(complexType.getRunSecondaryWorkflowPermission());
        node.setRunWorkflowLocallyPermission(complexType.getRunWorkflowLocallyPermission());

		if (complexType.getAreaId()!=null) {
			node.setAreaId(complexType.getAreaId());
		}
		if (complexType.getGraceTime()!=null) {
			try {
				// A bad grace-time span is logged and left unset; the remaining options are still
				// applied.
				node.setGraceTime(CastorUtils.createTimeSpanFromCastor(complexType.getGraceTime()));
			} catch (ValidationException e) {
				log.error("Config.Error: " + e.getMessage() + "\n" + configFile);
			}
		}
		if (complexType.getVisibleModifierGroup() !=null && complexType.getVisibleModifierGroup().length>0) {
			final ArrayList<String> ids = new ArrayList<>();
			Collections.addAll(ids, complexType.getVisibleModifierGroup());

			for (ModifierType modifierType : modifierTypes.getEnabledModifierTypes(ids)) {
				node.addModifierType(modifierType);
			}
		}
		if (complexType.getUrl()!=null) {
			node.setUrl(complexType.getUrl());
		}
		if (complexType.getAttributeModifierLocationConstraint() != null) {
			// The constraint is checked against attributeDefs and the location relations, with the
			// file name and type passed along for error reporting.
			node.setAttributeModifierLocationConstraint( ConstraintUtils.createAllValidConstraintFromCastor(attributeDefs,locations.getRelations(), complexType.getAttributeModifierLocationConstraint(), configFile.getName(), RegionConfigType.LOCATIONS, configFile));
		}

		// Check status
		node.setUseStatusParentNode(complexType.getUseStatusParentNode());
		node.setCheckStatusBeforeServerRun(complexType.getCheckStatusPreviousServerRun());

		node.setHideModifiersOverviewPanel(complexType.getHideModifiersOverviewPanel());
		node.setDisableAdvancedButton(complexType.getDisableAdvancedButton());
        // Stores whether the element was present, so code reading the node can tell a missing
        // element from an explicit false.
        node.setDisableAdvancedButtonDefinedInConfiguration(complexType.hasDisableAdvancedButton());

		node.setDefaultModifierId(complexType.getDefaultModifierId());
		node.setOnlyEditDefaultModifier(complexType.getOnlyAllowEditDefaultModifier());

		// Same presence flag pattern as for the advanced button, for the
		// only-edit-default-modifier option.
		node.setOnlyEditDefaultModifierDefined(complexType.hasOnlyAllowEditDefaultModifier());
		node.setReadOnly(complexType.getModifiersReadOnly());
        node.setShowMacroButton(complexType.getShowMacroButton());

		node.setShowWorkflowDescriptionBox(complexType.getShowWorkflowDescriptionBox());
        // Same presence flag pattern, for the workflow description box.
        node.setHasWorkflowDescriptionBox(complexType.hasShowWorkflowDescriptionBox());

	}

	/**
	 * Logs and returns false when the id exists at any level; createNode and addGroupNode use it
	 * to drop duplicates.
	 */
	private boolean checkId(String id)
	{
		for (LinkedHashMap<String,SegmentNode> map: nodeMap){
			if(map.containsKey(id)){
				log.error("Id " + id + " is not unique");
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the first segment, searching from the top level down, corresponding with location and filter.
	 * Returns null if not found.
	 * @param location Location
	 * @param filter Filter
	 * @return SegmentNode
	 */
	public SegmentNode getSegmentNode(Location location,Filter filter){
		for (LinkedHashMap<String,SegmentNode> map: nodeMap){
			for (SegmentNode node : map.values()) {
				if(!node.getLocations().contains(location)){
					continue;
				}
				Filter[] filters = node.getFilters();
				if (node.getNode().getFilterIds() == null || node.getNode().getFilterIds().length == 0) {
					return node; //no filters configured, node matches any filter
				}
				for (Filter f : filters) {
					if (f.equals(filter)) {
						return node;
					}
				}
			}
		}
		return null;
	}

	/**
	 * NONE is recognised by identity; other instances use the default Object representation.
	 */
	@Override
	public String toString() {
		if (this == Topology.NONE) {
			return "NONE";
		}
		return super.toString();
	}

}
