/*
 * Works out which run state each node of a forecasting topology shows, and keeps each node's
 * current task run up to date. Recursive walks first mark queued nodes, reload task runs on nodes
 * flagged as dirty, and then set each node's status from its current task run. The status checks
 * run in a fixed order: queue state, run status, location selection, upstream nodes, modifiers,
 * state selection, then forecast length. Each check after the location selection has a plain
 * variant and an OUTDATED variant, chosen by whether the run's time zero still matches the
 * selected one. Nodes hold the shared state: queued flags, reload flags, current task runs and
 * statuses.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceUtils;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.SegmentNode.Type;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleRunDescriptors;
import nl.ixvodex.fews.system.data.runs.StateSelection;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptors;
import nl.ixvodex.fews.system.data.runs.WarmStateSelection;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;

import static nl.ixvodex.fews.system.data.runs.TaskRunStatus.INVALID;
import static nl.ixvodex.fews.system.data.runs.TaskRunStatus.PENDING;
import static nl.ixvodex.fews.system.data.runs.TaskRunStatus.RUNNING;
import static nl.ixvodex.fews.system.data.runs.TaskRunStatus.TERMINATED;
import static nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep.MINUTE;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class SegmentNodeUtils
{
	
	private SegmentNodeUtils()
	{
	}
	
	/**
	 * Returns true when every upstream node that has a workflow was dispatched no later than this
	 * node's run, has the same time zero, and finished fully successfully. On the first failing
	 * node it stores a message on this node and returns false.
	 */
	public static boolean verifyPreviousNodes( SegmentNode segmentNode )
	{
		if ( segmentNode.getPreviousNodes().isEmpty() )
		{
			return true;
		}
		else
		{
			for ( SegmentNode previousSegmentNode : segmentNode.getPreviousNodes() )
			{
				// A previous node inside the same group, or in no group, is checked directly; one
				// from another group is checked through its group node.
				SegmentNode previousNode = previousSegmentNode.getGroupNode() == null || previousSegmentNode.getGroupNode().equals( segmentNode.getGroupNode() ) ? previousSegmentNode : previousSegmentNode.getGroupNode();
				
				if ( previousNode.getWorkflowDescriptor() == WorkflowDescriptor.NONE )
				{
					continue;
				}
				
				// Long.MIN_VALUE stands for a missing run, so a previous node with a run always
				// fails against a node without one. Example: previous scheduled at 10:05 and this
				// run dispatched at 10:00 gives false.
				final long previousDispatchTime = previousNode.getCurrentTaskRunDescriptor() != null ? previousNode.getCurrentTaskRunDescriptor().getScheduledDispatchTime() : Long.MIN_VALUE;
				final long segmentRunDispatchTime = segmentNode.getCurrentTaskRunDescriptor() != null ? segmentNode.getCurrentTaskRunDescriptor().getDispatchTime() : Long.MIN_VALUE;
				
				if ( previousDispatchTime > segmentRunDispatchTime )
				{
					segmentNode.setPreviousNodeInvalidMessage( String.format( "Previous node %s was started at:%tc", previousSegmentNode.getNode().getName(), previousDispatchTime) );
					return false;
				}
				
				// Time zeros must match exactly. Two nodes that both lack a run compare MIN_VALUE
				// to MIN_VALUE and pass this step.
				final long previousTimeZero = previousNode.getCurrentTaskRunDescriptor() != null ? previousNode.getCurrentTaskRunDescriptor().getTime0() : Long.MIN_VALUE;
				final long segmentNodeTimeZero = segmentNode.getCurrentTaskRunDescriptor() != null  ? segmentNode.getCurrentTaskRunDescriptor().getTime0() : Long.MIN_VALUE;
				if ( previousTimeZero != segmentNodeTimeZero )
				{
					segmentNode.setPreviousNodeInvalidMessage( String.format( "Previous node %s has a different time zero %tc", previousSegmentNode.getNode().getName(), previousTimeZero) );
					return false;
				}
				
				// An outdated but otherwise fully successful upstream node still counts as
				// finished.
				if ( previousNode.getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL && previousNode.getCurrentStatus() != SegmentNode.Type.FULLY_SUCCESSFUL_OUTDATED )
				{
					segmentNode.setPreviousNodeInvalidMessage( "previous node " + previousNode.getNode().getName() + " was not finished succesfully or needs to be rerun" );
					return false;
				}
			}
		}
		return true;
	}
	
	
	/**
	 * Checks that the locations picked now match the task run's location selection by id, in any
	 * order. Workflows that do not allow selection-specific runs, and runs without task
	 * properties, always pass.
	 */
	private static boolean verifySelectedLocations( Locations selectedLocations, TaskRunDescriptor taskRun, boolean isSelectionSpecific )
	{
		if ( !isSelectionSpecific )
		{
			return true;
		}
		
		final TaskProperties taskRunProperties = taskRun.getTaskDescriptor().getTaskProperties();
		
		if ( taskRunProperties == null )
		{
			return true;
		}
		
		final String[] taskRunselectedLocations = taskRunProperties.getLocationSelection();
		
		// No current selection passes only if the run also had no selection; a null or empty array
		// both count as none.
		if ( selectedLocations == null && ( taskRunselectedLocations == null || taskRunselectedLocations.length == 0 ) )
		{
			return true;
		}
		if ( selectedLocations == Location.NONE || selectedLocations == null )
		{
			return false;
		}
		
		// Sizes must match before the id search, so a run over [A, B, C] fails for a selection of
		// [A, B].
		if ( taskRunselectedLocations == null || selectedLocations.size() != taskRunselectedLocations.length )
		{
			return false;
		}
		
		for ( int i = 0; i < selectedLocations.size(); i++ )
		{
			boolean found = false;
			for ( String taskRunLocationId : taskRunselectedLocations )
			{
				if ( TextUtils.equals( selectedLocations.get( i ).getId(), taskRunLocationId ) )
				{
					found = true;
				}
			}
			if ( !found )
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Gives the status a node should show for the given time zero, selection and locations. Queue
	 * states come first, then the run's own status, then the validity checks, so a running node is
	 * shown as running even when its inputs have gone stale.
	 */
	public static Type determineStatus( SegmentNode segmentNode, final long time0, SegmentSelection segmentSelection, Locations locations )
	{
		if ( segmentNode.isQueued() )
		{
			return Type.PENDING;
		}
		
		// A run handed to the queue recently counts as pending for ten times MINUTE's maximum
		// step, even before the run appears in the data. Long.MIN_VALUE means the node was never
		// queued this way.
		if ( segmentNode.getRunAddedToQueueTime() != Long.MIN_VALUE && System.currentTimeMillis() - segmentNode.getRunAddedToQueueTime() < MINUTE.getMaximumStepMillis() * 10 )
		{
			return Type.PENDING;
		}
		
		// The same window applies to runs added to the server queue, but those show as
		// PENDING_LOCAL.
		if ( segmentNode.getRunAddedToServerQueueTime() != Long.MIN_VALUE && System.currentTimeMillis() - segmentNode.getRunAddedToServerQueueTime() < MINUTE.getMaximumStepMillis() * 10 )
		{
			return Type.PENDING_LOCAL;
		}
		
		TaskRunDescriptor currentTaskRun = segmentNode.getCurrentTaskRunDescriptor();
		if ( currentTaskRun == null )
		{
			return Type.RERUN;
		}
		
		if ( currentTaskRun.getStatus() == RUNNING )
		{
			return Type.RUNNING;
		}
		
		if ( currentTaskRun.getStatus() == PENDING )
		{
			return Type.PENDING;
		}
		
		if ( currentTaskRun.getStatus() == TERMINATED )
		{
			return Type.TERMINATED;
		}
		
		// Any other uncompleted status, like a node with no run at all, asks for a rerun.
		if ( !currentTaskRun.getStatus().isCompleted() )
		{
			return Type.RERUN;
		}
		
		final boolean locationSelectionValid = verifySelectedLocations( locations, currentTaskRun, segmentNode.getWorkflowDescriptor().isSelectionSpecificCalculationAllowed() );
		if ( !locationSelectionValid )
		{
			return Type.RERUN;
		}
		
		final boolean validateTimeZero = validateTimeZero( segmentNode, currentTaskRun, time0 );
		// Fully successful runs get their status from determineStateSuccessfulRun; null means the
		// run was completed but not fully successful, and the branches below handle it.
		final Type executionStatus = determineStateSuccessfulRun( validateTimeZero, segmentNode, segmentSelection );
		if ( executionStatus != null )
		{
			return executionStatus;
		}
		
		// an invalid non-forecast run is treated as fully successful
		else if ( !currentTaskRun.isForecast() && currentTaskRun.getStatus() == INVALID )
		{
			return Type.FULLY_SUCCESSFUL;
		}
		
		else if ( validateTimeZero )
		{
			// A completed, not fully successful run is FAILED while its time zero is still valid,
			// and FAILED_OUTDATED otherwise.
			return Type.FAILED;
		}
		
		else
		{
			return Type.FAILED_OUTDATED;
		}
	}
	
	/**
	 * Returns null unless the current run is fully successful. Otherwise the first failing check
	 * decides the status, in this order: upstream nodes, modifiers, state selection, forecast
	 * length. Each check picks the OUTDATED variant when the time zero is no longer valid. Expects
	 * a current task run, which determineStatus has already checked.
	 */
	private static Type determineStateSuccessfulRun( boolean validateTimeZero, SegmentNode segmentNode, SegmentSelection segmentSelection )
	{
		TaskRunDescriptor taskRun = segmentNode.getCurrentTaskRunDescriptor();
		if ( taskRun.getStatus().isFullySuccessful() )
		{
			if ( !verifyPreviousNodes( segmentNode ) )
			{
				return validateTimeZero ? Type.UPSTREAM_NODE_INVALID : Type.UPSTREAM_NODE_INVALID_OUTDATED;
			}
			
			if ( segmentNode.modifiersChangedAfterDispatchTime() || segmentNode.modifiersRemovedAfterDispatchTime() )
			{
				return validateTimeZero ? Type.MODIFIERS_INVALID : Type.MODIFIERS_INVALID_OUTDATED;
			}
			else if ( !validateStateSelection( segmentNode, segmentSelection ) )
			{
				return validateTimeZero ? Type.STATE_SELECTION_INVALID : Type.STATE_SELECTION_INVALID_OUTDATED;
			}
			
			else if ( !validateForecastLength( segmentNode, segmentSelection, taskRun ) )
			{
				return validateTimeZero ? Type.FORECAST_LENGTH_INVALID : Type.FORECAST_LENGTH_INVALID_OUTDATED;
			}
			else
			{
				return validateTimeZero ? Type.FULLY_SUCCESSFUL : Type.FULLY_SUCCESSFUL_OUTDATED;
			}
		}
		return null;
	}
	
	
	/**
	 * The run's time zero is valid if it equals the time zero computed for the node from baseTime.
	 * If not, it is still valid within the node's grace time, measured from baseTime and not from
	 * the computed time zero. Example: baseTime 12:00, run time zero 10:00 and a grace of three
	 * hours gives 2h < 3h, so true.
	 */
	private static boolean validateTimeZero( SegmentNode selectedNode, TaskRunDescriptor taskRun, long baseTime )
	{
		long timeZeroTaskRun = taskRun.getTime0();
		long selectedTimeZero = InteractiveForecastingUtil.getTimeZeroForSegmentNode( selectedNode, baseTime );
		if ( timeZeroTaskRun == selectedTimeZero )
		{
			return true;
		}
		if ( selectedNode.getGraceTime() == Long.MIN_VALUE )
		{
			return false;
		}
		// verify if task was ran during the grace time period.
		return baseTime - timeZeroTaskRun < selectedNode.getGraceTime();
	}
	
	/**
	 * Compares the state selection chosen now with the one the run used. If neither side has a
	 * selection the check passes. If only the run used one, it also passes when the task's own
	 * state selection is NONE. Otherwise both must have a selection.
	 */
	private static boolean validateStateSelection( SegmentNode selectedNode, SegmentSelection segmentSelection )
	{
		TaskRunDescriptor taskRun = selectedNode.getCurrentTaskRunDescriptor();
		StateSelection selectedState = segmentSelection.getSelectedState( selectedNode );
		TaskProperties taskProperties = taskRun.getTaskDescriptor().getTaskProperties();
		
		if ( taskProperties == TaskProperties.NONE )
		{
			return true;
		}
		
		StateSelection usedStateSelection = segmentSelection.getUsedStateSelection( selectedNode );
		
		boolean selectionSelectedIsNone = selectedState.equals( StateSelection.NONE );
		boolean selectionUsedisNone = usedStateSelection.equals( StateSelection.NONE );
		
		if ( selectionSelectedIsNone && selectionUsedisNone )
		{
			return true;
		}
		if ( ( selectionSelectedIsNone && taskProperties.getStateSelection() == StateSelection.NONE ) )
		{
			return true;
		}
		
		// Exactly one side is NONE here, for example a state was chosen but the run used none, so
		// the selections differ.
		if ( selectionSelectedIsNone != selectionUsedisNone )
		{
			return false;
		}
		
		// Each selection resolves its state window against its own time zero: the used one against
		// the run's, the chosen one against the node's selected time zero. Both window bounds must
		// be equal.
		long taskRunTimeZero = taskRun.getTime0();
		long selectedStateTimeZero = segmentSelection.getTimeZeroForNode( selectedNode );
		
		if ( usedStateSelection.getEarliestStateTime( taskRunTimeZero ) == selectedState.getEarliestStateTime( selectedStateTimeZero ) &&
			 usedStateSelection.getLatestStateTime( taskRunTimeZero ) == selectedState.getLatestStateTime( selectedStateTimeZero ) )
		{
			// Equal windows still fail when only one of the two is a warm state selection.
			if ( ( selectedState instanceof WarmStateSelection ) != ( usedStateSelection instanceof WarmStateSelection ) )
			{
				return false;
			}
		}
		else
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Passes when the chosen length, from the selected time zero to the end of the run, is no
	 * longer than the run's forecast length. A run without a forecast length always passes. With
	 * no end of run, selectedRun is Long.MIN_VALUE and the check passes as well. Example: end 48h
	 * after time zero against a 72h run length gives true.
	 */
	private static boolean validateForecastLength( SegmentNode selectedNode, SegmentSelection segmentSelection, TaskRunDescriptor taskRun )
	{
		long selectedTimeZero = segmentSelection.getTimeZeroForNode( selectedNode );
		
		long endOfRun = segmentSelection.getEndOfRun( selectedNode );
		long selectedRun = endOfRun != Long.MIN_VALUE ? endOfRun - selectedTimeZero : Long.MIN_VALUE;
		
		TaskProperties taskProperties = taskRun.getTaskDescriptor().getTaskProperties();
		
		if ( taskProperties == TaskProperties.NONE )
		{
			return true;
		}
		
		if ( taskProperties.getForecastLength() == Long.MIN_VALUE )
		{
			return true;
		}
		
		if ( selectedRun <= taskProperties.getForecastLength() )
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Finds the topology nodes a task run belongs to by matching its workflow, task properties and
	 * the module instances included in the run. Runs without task properties match no nodes.
	 */
	public static ArrayList<SegmentNode> getSegmentNodesFromTaskRunDescriptor( TaskRunDescriptor taskRun, RegionConfig regionConfig )
	{
		WorkflowDescriptor workflow = regionConfig.getWorkflowDescriptors().get( taskRun.getTaskDescriptor().getWorkflowId() );
		Topology topology = regionConfig.getTopology();
		final TaskProperties taskProperties = taskRun.getTaskDescriptor().getTaskProperties();
		if ( taskProperties == TaskProperties.NONE )
		{
			return new ArrayList<>();
		}
		return topology.getSegmentNodesByWorkflowDescriptor( taskProperties.getProperties(), workflow, getModuleInstanceDescriptors( taskRun, regionConfig.getModuleInstanceDescriptors() ) );
	}
	
	/**
	 * Looks up the run to show for a node from its workflow, properties and module instances.
	 * Returns null for nodes without a workflow.
	 */
	public static TaskRunDescriptor updateTaskRunDescriptor( SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig )
	{
		if ( segmentNode.getNode().getWorkflowDescriptor() == WorkflowDescriptor.NONE )
		{
			return null;
		}
		WorkflowDescriptor workflowDescriptor = segmentNode.getWorkflowDescriptor();
		if ( workflowDescriptor == null )
		{
			return null;
		}
		return getTaskRunDescriptor( dataStore, workflowDescriptor, regionConfig.getModuleInstanceDescriptors(), dataStore.getRuns().getTaskRunDescriptors(), segmentNode.getProperties(), segmentNode.getModuleInstanceDescriptors() );
	}
	
	/**
	 * A non-forecast workflow returns the latest matching task run. For a forecast, a fully
	 * successful latest run is replaced by the task run behind the current module run, when one
	 * exists. A run that is not fully successful is returned as is, so failures stay visible.
	 */
	public static TaskRunDescriptor getTaskRunDescriptor( DataStore dataStore, WorkflowDescriptor workflowDescriptor, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors, TaskRunDescriptors taskRunDescriptors, Properties properties, ModuleInstanceDescriptors moduleInstanceDescriptors )
	{
		if ( !workflowDescriptor.isForecast() )
		{
			return taskRunDescriptors.getLatestTaskRun( workflowDescriptor, properties, moduleInstanceDescriptors, regionModuleInstanceDescriptors );
		}
		TaskRunDescriptor currentTaskRunDescriptor = taskRunDescriptors.getLatestTaskRun( workflowDescriptor, properties, moduleInstanceDescriptors, regionModuleInstanceDescriptors );
		if ( currentTaskRunDescriptor == null )
		{
			return null;
		}
		ModuleRunDescriptors moduleRunDescriptors = dataStore.getRuns().getModuleRunDescriptors();
		
		if ( !currentTaskRunDescriptor.getStatus().isFullySuccessful() )
		{
			return currentTaskRunDescriptor;
		}
		ModuleRunDescriptor currentModuleRunDescriptor = moduleRunDescriptors.getCurrents().getLatest( workflowDescriptor, properties, regionModuleInstanceDescriptors, moduleInstanceDescriptors );
		
		if ( currentModuleRunDescriptor != null )
		{
			return currentModuleRunDescriptor.getTaskRunDescriptor();
		}
		else
		{
			return currentTaskRunDescriptor;
		}
	}
	
	/**
	 * Returns the siblings before this node in its group's child order, followed by the node
	 * itself. A node outside any group yields only itself. If the node is not among the group's
	 * children, every child comes before it.
	 */
	public static ArrayList<SegmentNode> getAllPreviousNodeInGroup( SegmentNode segmentNode )
	{
		final ArrayList<SegmentNode> groupNodes = segmentNode.getGroupNode() != null ? segmentNode.getGroupNode().getChildNodes() : new ArrayList<SegmentNode>();
		final ArrayList<SegmentNode> previousNodes = new ArrayList<SegmentNode>();
		for ( int i = 0; i < groupNodes.size(); i++ )
		{
			SegmentNode groupNode = groupNodes.get( i );
			if ( groupNode.equals( segmentNode ) )
			{
				break;
			}
			else
			{
				previousNodes.add( groupNode );
			}
		}
		previousNodes.add( segmentNode );
		
		return previousNodes;
	}
	
	
	/**
	 * Sets the queued flag on this node and all its descendants from the set, clearing it on nodes
	 * not in the set. determineStatus reads this flag first, so this walk should run before
	 * statuses are recomputed.
	 */
	public static void identifyQueuedSegmentNodes( SegmentNode segmentNode, Set<SegmentNode> queuedNodes )
	{
		segmentNode.setQueued( queuedNodes.contains( segmentNode ) );
		for ( int i = 0; i < segmentNode.getChildNodes().size(); i++ )
		{
			SegmentNode childNode = segmentNode.getChildNodes().get( i );
			identifyQueuedSegmentNodes( childNode, queuedNodes );
		}
	}
	
	/**
	 * Search for updated TaskRunDescriptors and reload them into the {@link SegmentNode}
	 *
	 * @param segmentNode   This nodes taskRunDescriptor is checked for updates
	 * @param dataStore     Datastore
	 * @param regionConfig  Regionconfig
	 * @return True if at this {@link SegmentNode} or one of its child nodes a reload has occurred.
	 */
	
	public static boolean reLoadTaskRunDescriptors( SegmentNode segmentNode, DataStore dataStore, RegionConfig regionConfig )
	{
		boolean taskDescriptorReloaded = false;
		// Only nodes whose reload flag reports true are reloaded; the rest keep their stored run.
		if ( segmentNode.reloadTaskRunDescriptor() )
		{
			segmentNode.setTaskRunDescriptor( updateTaskRunDescriptor( segmentNode, dataStore, regionConfig ) );
			taskDescriptorReloaded = true;
		}
		for ( int i = 0; i < segmentNode.getChildNodes().size(); i++ )
		{
			SegmentNode childNode = segmentNode.getChildNodes().get( i );
			// The recursion runs before the result is used, so every child subtree is visited even
			// after an earlier reload.
			if ( reLoadTaskRunDescriptors( childNode, dataStore, regionConfig ) )
			{
				taskDescriptorReloaded = true;
			}
		}
		return taskDescriptorReloaded;
	}
	
	/**
	 * Turns the run's included module instance ids into descriptors from the region config.
	 * Missing properties or a null or empty id set give NONE.
	 */
	public static ModuleInstanceDescriptors getModuleInstanceDescriptors( TaskRunDescriptor taskRunDescriptor, RegionModuleInstanceDescriptors regionModuleInstanceDescriptors )
	{
		TaskProperties taskRunProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
		if ( taskRunProperties == TaskProperties.NONE )
		{
			return ModuleInstanceDescriptor.NONE;
		}
		final Set<String> moduleInstanceIdsIncludedInRun = taskRunProperties.getModuleInstanceIdsIncludedInRun();
		
		if ( moduleInstanceIdsIncludedInRun == null )
		{
			return ModuleInstanceDescriptor.NONE;
		}
		if ( moduleInstanceIdsIncludedInRun.isEmpty() )
		{
			return ModuleInstanceDescriptor.NONE;
		}
		final String[] moduleInstanceIds = moduleInstanceIdsIncludedInRun.toArray( new String[moduleInstanceIdsIncludedInRun.size()] );
		// Sorting gives a fixed order for the same ids, so {"b", "a"} always becomes [a, b]
		// whatever the set's iteration order.
		Arrays.sort( moduleInstanceIds );
		final ModuleInstanceDescriptor[] moduleInstanceDescriptors = new ModuleInstanceDescriptor[moduleInstanceIds.length];
		for ( int i = 0; i < moduleInstanceDescriptors.length; i++ )
		{
			moduleInstanceDescriptors[i] = regionModuleInstanceDescriptors.get( moduleInstanceIds[i] );
		}
		return ModuleInstanceUtils.asList( moduleInstanceDescriptors );
	}
	
	/**
	 * Recursively determine the status of this node and all its sub nodes.
	 */
	public static void determineIconStatus( SegmentNode segmentNode, long time0, SegmentSelection segmentSelection, Locations locations )
	{
		// The parent gets its status before its children. The upstream check reads the stored
		// status of previous nodes, set by an earlier visit or an earlier pass.
		segmentNode.setCurrentStatus( determineStatus( segmentNode, time0, segmentSelection, locations ) );
		for ( int i = 0; i < segmentNode.getChildNodes().size(); i++ )
		{
			SegmentNode childNode = segmentNode.getChildNodes().get( i );
			determineIconStatus( childNode, time0, segmentSelection, locations );
		}
	}
	
	/**
	 * Marks every node reachable from the level-0 nodes for a task run reload, so the next
	 * reLoadTaskRunDescriptors pass reloads the whole topology.
	 */
	public static void setAllLoadTaskRunDescriptorFlagsToDirty( Topology topology )
	{
		final ArrayList<SegmentNode> nodesLevel0 = topology.getNodesAtLevel( 0 );
		for ( int i = 0; i < nodesLevel0.size(); i++ )
		{
			nodesLevel0.get( i ).reloadTaskRunDescriptor( true );
			setLoadTaskRunDescriptorFlagToDirty( nodesLevel0.get( i ) );
		}
	}
	
	
	/**
	 * Flags this node, then its children depth-first.
	 */
	private static void setLoadTaskRunDescriptorFlagToDirty( SegmentNode segmentNode )
	{
		segmentNode.reloadTaskRunDescriptor( true );
		segmentNode.getChildNodes().forEach( SegmentNodeUtils::setLoadTaskRunDescriptorFlagToDirty );
	}
	
}
