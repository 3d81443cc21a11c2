/*
 * Keeps the status icons of a JTree of segment nodes current, using three background threads at
 * one below normal priority and a Swing timer. The task run descriptor thread polls the level-0
 * nodes every 100 ms and raises modifiersInfoDirty when new descriptors arrive. The modifiers
 * thread then records, on each node, modifiers changed or removed since its last run, and raises
 * iconsDirty. The icons thread then works out queued nodes and icon status, and the timer turns
 * each dirty node's status into an Icon and repaints. init must follow the constructor to start
 * the work, and dispose ends it.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.Timer;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiersNodeLoader;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.utils.ModifiersUtil;
import nl.ixvodex.fews.system.ClientType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionModuleInstanceDescriptors;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.StatusIcons;
import nl.ixvodex.fews.system.data.config.region.Topology;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptors;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskProperties;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.IconStack;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IfdIconLoader implements Disposable
{
	private static final Logger log = LogManager.getLogger();

	/**
	 * Set true by init and false by dispose; every thread loop checks it at the top of each
	 * iteration and returns once it is false.
	 */
	private volatile boolean alive = false;
	private final FewsEnvironment fewsEnvironment;
	private final RegionConfig regionConfig;
	private final ModifiersNodeLoader modifiersNodeLoader;
	/**
	 * Starts true so that the first pass of the modifiers thread does a full load without waiting
	 * for any change notification.
	 */
	private final AtomicBoolean modifiersInfoDirty = new AtomicBoolean(true);
	/**
	 * Starts true so that the first pass of the icons thread computes every status even if nothing
	 * has changed yet.
	 */
	private final AtomicBoolean iconsDirty = new AtomicBoolean(true);
	/**
	 * Value passed into and returned from ThreadUtils.checkInterrupted on each modifier load; it
	 * is kept apart from checkInterruptedTime.
	 */
	private long lastInterruptedModifiersLoaderThread = Long.MIN_VALUE;
	private final JTree jTree;
	/**
	 * Set only after the thread's waitForInitialRefresh returns; until then, change notifications
	 * are dropped, since the initial dirty flags already force a first pass.
	 */
	private AtomicBoolean modifiersIconsThreadStarted = new AtomicBoolean();
	private AtomicBoolean loadIconsThreadStarted = new AtomicBoolean();

	/**
	 * Runs when the modifier descriptor store reports a change. It sets the flag before
	 * interrupting, so that when the loop catches Interruption and continues, the next iteration
	 * sees the flag and restarts the load from the top.
	 */
	private void changeListener(ModifierDescriptor[] o)
	{
		log.debug("descriptor changed");
		if (!modifiersIconsThreadStarted.get())
			return; //loader thread not started yet

		modifiersInfoDirty.set(true);
		loadModifiersInfoThread.interrupt();
	}

	/**
	 * Runs when a task run is added to the queue. It only raises the flag without interrupting, so
	 * the icons thread picks it up on its next 100 ms poll.
	 */
	private final Listener listener = o ->
			{
				iconsDirty.set(true);
			};


	/**
	 * Registers both listeners but starts nothing. The descriptor listener is registered with this
	 * as owner, so dispose can remove it through removeListeners(this).
	 */
	public IfdIconLoader(FewsEnvironment fewsEnvironment, JTree jTree)
	{
		this.fewsEnvironment = fewsEnvironment;
		this.regionConfig = fewsEnvironment.getRegionConfig();
		this.modifiersNodeLoader = new ModifiersNodeLoader(fewsEnvironment);
		this.fewsEnvironment.getDataStore().getRuns().getModifierDescriptors().addChangeListener(this, (Listener<Object>) o -> changeListener((ModifierDescriptor[]) o));
		this.jTree = jTree;
		this.fewsEnvironment.getSegmentSelection().getSegmentRunner().addTaskRunAddedToQueueListener(listener);
	}

	/**
	 * Forces a recompute of the icons; the interrupt cuts short the icons thread's current wait or
	 * pass so it sees the flag at once.
	 */
	public void setIconsDirty()
	{
		if (!loadIconsThreadStarted.get())
			return; //loader thread not started yet
		iconsDirty.set(true);
		loadIconsThread.interrupt();
	}

	/**
	 * alive must be set before the starts, or each thread would return at its first check. The
	 * threads and timer are fields created once, so a second call would start an already started
	 * Thread and fail.
	 */
	public void init()
	{
		alive = true;
		loadTaskRunDescriptorThread.setPriority(Thread.NORM_PRIORITY - 1);
		loadTaskRunDescriptorThread.start();

		loadModifiersInfoThread.setPriority(Thread.NORM_PRIORITY - 1);
		loadModifiersInfoThread.start();
		loadIconsThread.setPriority(Thread.NORM_PRIORITY - 1);
		loadIconsThread.start();

		updateTimer.start();
	}

	/**
	 * Fires every 100 ms on the Swing event thread, applying statuses computed by the background
	 * threads to the node icons; the tree is repainted only when some node changed.
	 */
	private final Timer updateTimer = new Timer(100, new ActionListener()
	{
		@Override
		public void actionPerformed(ActionEvent e)
		{
			ArrayList<SegmentNode> ifdScenarioNodes = regionConfig.getTopology().getNodesAtLevel(0);
			if (updateIcons(ifdScenarioNodes))
				jTree.repaint(); //only the tree is repainted
		}
	});

	/**
	 * Depth-first over the whole tree: children are visited even when their parent is clean,
	 * because the dirty flag is per node. Example: a clean top node with one dirty grandchild
	 * still makes this return true.
	 */
	private boolean updateIcons(ArrayList<SegmentNode> ifdScenarioNodes)
	{
		boolean changed = false;
		for (int i = 0, ifdScenarioNodesSize = ifdScenarioNodes.size(); i < ifdScenarioNodesSize; i++)
		{
			SegmentNode segmentNode = ifdScenarioNodes.get(i);
			if (segmentNode.iconDirty())
			{
				changed = true;
				Icon icon = getIconFromCurrentStatus(segmentNode.getCurrentStatus(), segmentNode.getCurrentTaskRunDescriptor());
				segmentNode.updateIcon(icon);
			}
			if (updateIcons(segmentNode.getChildNodes()))
				changed = true;
		}
		return changed;
	}

	/**
	 * Adds the missing-data overlay only for a forecast whose data is not local. Example:
	 * hasForecast true and dataLocallyAvailable false gives an IconStack of the icon and
	 * LOCAL_DATA_NOT_AVAILABLE; any other combination returns the icon unchanged.
	 */
	private static Icon addMissingDataIconIfNeeded(Icon icon, boolean hasForecast, boolean dataLocallyAvailable)
	{
		if (!hasForecast || dataLocallyAvailable)
			return icon;

		return new IconStack(icon, StatusIcons.LOCAL_DATA_NOT_AVAILABLE);
	}

	/**
	 * A null descriptor makes all three descriptor flags false. Example: FULLY_SUCCESSFUL with no
	 * descriptor on an embedded OC client reaches addMissingDataIconIfNeeded with hasForecast
	 * false, so plain RUN_SUCCESSFUL is returned.
	 */
	private Icon getIconFromCurrentStatus(SegmentNode.Type status, TaskRunDescriptor currentTaskRunDescriptor)
	{
		final boolean isLocalRun = currentTaskRunDescriptor != null &&
				currentTaskRunDescriptor.getSystemActivityDescriptor() != null &&
				currentTaskRunDescriptor.getSystemActivityDescriptor().isTemporary();
		// Embedded counts only for the OC client type with an embedded local data source; the
		// missing-data overlay is reachable only in that case.
		final boolean isEmbedded = fewsEnvironment.getClientType() == ClientType.OC && fewsEnvironment.getDataSource().getLocal().isEmbedded();
		final boolean isDataLocallyAvailable = currentTaskRunDescriptor != null && currentTaskRunDescriptor.isForecastDataLocallyAvailable();
		final boolean hasForecast = currentTaskRunDescriptor != null && currentTaskRunDescriptor.isForecast();

		Icon icon = null;
		// A null result means no icon; this holds for RERUN and for any status without a case
		// here.
		switch (status)
		{
			case FULLY_SUCCESSFUL_OUTDATED:
				if (isLocalRun) icon = StatusIcons.RUN_SUCCESSFUL_LOCAL_OUTDATED_RESULTS;
				else if (!isEmbedded) icon = StatusIcons.RUN_SUCCESSFUL_OUTDATED_RESULTS;
				else icon = addMissingDataIconIfNeeded(StatusIcons.RUN_SUCCESSFUL_OUTDATED_RESULTS, hasForecast, isDataLocallyAvailable);
				break;
			case FAILED:
				icon = StatusIcons.RUN_FAILED;
				break;
			case FAILED_OUTDATED:
				icon = StatusIcons.RUN_FAILED_OUTDATED_RESULTS;
				break;
			case FULLY_SUCCESSFUL:
				if (isLocalRun) icon = StatusIcons.RUN_SUCCESSFUL_LOCAL;
				else if (!isEmbedded) icon = StatusIcons.RUN_SUCCESSFUL;
				else icon = addMissingDataIconIfNeeded(StatusIcons.RUN_SUCCESSFUL, hasForecast, isDataLocallyAvailable);
				break;
			case RERUN:
				icon = null; //no repeat icon
				break;
			// The four invalid statuses that are not outdated share the local or non-local invalid
			// icon, while their outdated variants ignore isLocalRun.
			case MODIFIERS_INVALID:
				if (isLocalRun)
					icon = StatusIcons.RUN_SUCCESSFUL_LOCAL_INVALID_RESULTS;
				else
					icon = StatusIcons.RUN_SUCCESSFUL_INVALID_RESULTS;
				break;
			case MODIFIERS_INVALID_OUTDATED:
				icon = StatusIcons.RUN_SUCCESSFUL_INVALID_OUTDATED_RESULTS;
				break;
			case FORECAST_LENGTH_INVALID:
				if (isLocalRun)
					icon = StatusIcons.RUN_SUCCESSFUL_LOCAL_INVALID_RESULTS;
				else
					icon = StatusIcons.RUN_SUCCESSFUL_INVALID_RESULTS;
				break;
			case STATE_SELECTION_INVALID:
				if (isLocalRun)
					icon = StatusIcons.RUN_SUCCESSFUL_LOCAL_INVALID_RESULTS;
				else
					icon = StatusIcons.RUN_SUCCESSFUL_INVALID_RESULTS;
				break;
			case UPSTREAM_NODE_INVALID:
				if (isLocalRun)
					icon = StatusIcons.RUN_SUCCESSFUL_LOCAL_INVALID_RESULTS;
				else
					icon = StatusIcons.RUN_SUCCESSFUL_INVALID_RESULTS;
				break;
			case FORECAST_LENGTH_INVALID_OUTDATED:
				icon = StatusIcons.RUN_SUCCESSFUL_INVALID_OUTDATED_RESULTS;
				break;
			case UPSTREAM_NODE_INVALID_OUTDATED:
				icon = StatusIcons.RUN_SUCCESSFUL_INVALID_OUTDATED_RESULTS;
				break;
			case STATE_SELECTION_INVALID_OUTDATED:
				icon = StatusIcons.RUN_SUCCESSFUL_INVALID_OUTDATED_RESULTS;
				break;
			case RUNNING:
				icon = StatusIcons.RUNNING;
				break;
			case PENDING:
				icon = StatusIcons.PENDING;
				break;
			case PENDING_LOCAL:
				icon = StatusIcons.PENDING_LOCALLY;
				break;
			case TERMINATED:
				icon = StatusIcons.TERMINATED;
				break;
			default:
				break; //don't show any icon
		}
		return icon;
	}

	private final Thread loadModifiersInfoThread = new Thread("_loadModifiersInfoThread")
	{
		@Override
		public void run()
		{
			// Blocks until the run store has done its first refresh, so the first load sees run
			// data; only then does change notification start interrupting this thread.
			fewsEnvironment.getDataStore().getRuns().waitForInitialRefresh();
			modifiersIconsThreadStarted.set(true);

			while (true)
			{
				try
				{
					if (!alive)
						return;
					ThreadUtils.sleep(100);
					// getAndSet clears the flag before loading, so a change that arrives during
					// the pass sets it again and causes one more pass rather than being lost.
					if (modifiersInfoDirty.getAndSet(false))
					{
						long startTime = System.currentTimeMillis();
						// Per-pass counters: loadedIconCount counts loaded nodes, and sleepMillis
						// adds up the time spent suspended in sleepWhileSuspended.
						loadedIconCount = 0;
						sleepMillis = 0;
						final ArrayList<SegmentNode> ifdScenarioNodes = regionConfig.getTopology().getNodesAtLevel(0);
						SegmentNode selectedNode = fewsEnvironment.getSegmentSelection().getSelectedSegment();
						// The selected node is loaded first and iconsDirty is raised after each
						// stage, so its icons can update before the full tree pass finishes.
						loadModifiersIconInfo(selectedNode, modifiersNodeLoader, fewsEnvironment.getDataStore(), fewsEnvironment.getSystemTime());
						iconsDirty.set(true);
						// When the selected node is a leaf, its group node is loaded next.
						if (selectedNode.getChildNodes().isEmpty())
						{
							loadModifiersIconInfo(selectedNode.getGroupNode(), modifiersNodeLoader, fewsEnvironment.getDataStore(), fewsEnvironment.getSystemTime());
							iconsDirty.set(true);
						}
						// Full pass over every level-0 node and all of its descendants.
						loadModifiersIconInfo(ifdScenarioNodes, fewsEnvironment, modifiersNodeLoader); //puts all relevant modifier info in the SegmentNode
						iconsDirty.set(true);
						// Suspended time is left out of the figure. Example: 25000 ms on the clock
						// with 12000 ms suspended gives 13000 ms, which is over 10000 and is
						// logged at info.
						long updateTimeWithoutSleeping = (System.currentTimeMillis() - startTime) - sleepMillis;
						if (updateTimeWithoutSleeping > 10000)
							log.info("{} ifd icons updated in {}", loadedIconCount, TimeSpan.formatTimeSpan(updateTimeWithoutSleeping, new ArrayList<>()));
					}
				}
				catch (Interruption e) // interrupted, just continue the loop
				{
					log.debug("load modifiers info thread interrupted");
				}
				catch (Exception e)
				{
					log.error("Exception when loading modifier status for the IFD", e);
				}
				catch (ThreadDeath td)
				{
					throw td;
				}
				catch (Throwable t)
				{
					log.error("Error thrown when loading icon status for the IFD", t);
					throw t;
				}
			}
		}
	};

	private final Thread loadIconsThread = new Thread("_loadIconsThread")
	{
		@Override
		public void run()
		{
			fewsEnvironment.getDataStore().getRuns().waitForInitialRefresh();
			loadIconsThreadStarted.set(true);
			while (true)
			{
				try
				{
					if (!alive)
						return;
					ThreadUtils.sleep(100);
					// Same clear-before-work rule as for modifiersInfoDirty: a listener or
					// setIconsDirty call made during the pass triggers another one.
					if (iconsDirty.getAndSet(false))
					{
						try
						{
							// The selected segment's status is computed first. Queued nodes are
							// then marked from the local dispatcher queue before
							// determineIconStatus runs over all level-0 nodes in the same pass.
							SegmentNodeUtils.determineIconStatus(fewsEnvironment.getSegmentSelection().getSelectedSegment(), fewsEnvironment.getSystemTime(), fewsEnvironment.getSegmentSelection(), Location.NONE);
							ArrayList<SegmentNode> syncedIfdNodes = regionConfig.getTopology().getNodesAtLevel(0);
							identifyQueuedSegmentNodes(syncedIfdNodes, determineQueuedRuns(fewsEnvironment.getLocalTaskDispatcher().getQueue(), regionConfig.getTopology(), regionConfig.getWorkflowDescriptors(), regionConfig.getModuleInstanceDescriptors()));
							determineIconStatus(syncedIfdNodes, fewsEnvironment);
						}
						catch (Exception e)
						{
							log.error("Error when trying to determine which icons to display in the IFD", e);
						}
					}
				}
				catch (Interruption e) // interrupted, just continue the loop
				{
					log.debug("load icons thread interrupted");
				}
				catch (Exception e)
				{
					log.error("Error when loading icon status for the IFD", e);
				}
				catch (ThreadDeath td)
				{
					throw td;
				}
				catch (Throwable t)
				{
					log.error("Error when loading icon status for the IFD", t);
					throw t;
				}
			}
		}
	};

	/**
	 * Runs after the initial refresh like the others, but needs no started flag, since nothing
	 * interrupts it. It reloads on every poll and raises modifiersInfoDirty without interrupting,
	 * so the modifiers thread sees it within its own 100 ms poll.
	 */
	private final Thread loadTaskRunDescriptorThread = new Thread("_loadTaskRunDescriptors")
	{
		@Override
		public void run()
		{
			DataStore csDataStore = fewsEnvironment.getDataStore();
			csDataStore.getRuns().waitForInitialRefresh();
			while (true)
			{
				try
				{
					if (!alive)
						return;
					ThreadUtils.sleep(100);
					ArrayList<SegmentNode> ifdScenarioNodes = regionConfig.getTopology().getNodesAtLevel(0);
					boolean newDescriptorsLoaded = reloadTaskRunDescriptors(csDataStore, regionConfig, ifdScenarioNodes);
					if (newDescriptorsLoaded)
						modifiersInfoDirty.set(true);
				}
				catch (Interruption e) // interrupted, just continue the loop
				{
					log.debug("load taskRunDescriptors thread interrupted");
				}
				catch (Exception e)
				{
					log.error("Error when loading taskrundescriptors for the IFD", e);
				}
			}
		}
	};

	/**
	 * Runs the single-node load on each level-0 node in turn, each call recursing through that
	 * node's children.
	 */
	private void loadModifiersIconInfo(final ArrayList<SegmentNode> segmentNodes, FewsEnvironment fewsEnvironment, ModifiersNodeLoader modifiersNodeLoader) throws DataStoreException
	{
		for (int i = 0; i < segmentNodes.size(); ++i)
		{
			loadModifiersIconInfo(segmentNodes.get(i), modifiersNodeLoader, fewsEnvironment.getDataStore(), fewsEnvironment.getSystemTime());
		}
	}

	/**
	 * Does nothing when the node has no current run. Removed modifiers are checked before the
	 * empty check, so for an empty array every descriptor used by the run is reported removed;
	 * change detection needs at least one modifier.
	 */
	private static void detectChangesInUsedModifiers(SegmentNode segmentNode, Modifier[] modifiers)
	{
		if (segmentNode.getCurrentTaskRunDescriptor() == null)
			return;
		detectRemovedModifiers(segmentNode, modifiers);

		if (modifiers == null || modifiers.length == 0)
			return;

		detectChangesInModifiersAfterLastRun(segmentNode, modifiers);
	}

	/**
	 * Picks the modifier with the latest effective time: the user modification time unless it is
	 * Long.MIN_VALUE, else the modification time, and the replacing descriptor's time when one
	 * exists. Times beyond now plus one maximum minute step are skipped, and on a tie the first
	 * modifier is kept. Example: with a run dispatched at 1000 and modifiers at 900 and 1050, 1050
	 * is recorded.
	 */
	private static void detectChangesInModifiersAfterLastRun(SegmentNode segmentNode, Modifier[] modifiers)
	{
		long maxModificationTime = Long.MIN_VALUE;
		long scheduledStartTime = segmentNode.getCurrentTaskRunDescriptor().getScheduledDispatchTime();
		Modifier lastChangedModifier = null;
		for (Modifier modifier : modifiers)
		{
			long modificationTime = modifier.getDescriptor().getUserModificationTime() == Long.MIN_VALUE ? modifier.getDescriptor().getModificationTime() : modifier.getDescriptor().getUserModificationTime();
			final ModifierDescriptor nextModificationModifierDescriptor = modifier.getDescriptor().getReplacedByModifierDescriptor();
			if (nextModificationModifierDescriptor != null)
			{
				modificationTime = nextModificationModifierDescriptor.getUserModificationTime() == Long.MIN_VALUE ? nextModificationModifierDescriptor.getModificationTime() : nextModificationModifierDescriptor.getUserModificationTime();
			}
			if (modificationTime > VirtualTime.currentTimeMillis() + SimpleEquidistantTimeStep.MINUTE.getMaximumStepMillis() || modificationTime <= maxModificationTime)
				continue;
			lastChangedModifier = modifier;
			maxModificationTime = modificationTime;
		}
		if (lastChangedModifier == null)
			return;

		if (maxModificationTime > scheduledStartTime)
		{
			segmentNode.setLastChangedModifierDescriptor(lastChangedModifier.getDescriptor());
			segmentNode.setLastChangedModifierName(lastChangedModifier.getName());
			segmentNode.setModifierModificationTime(maxModificationTime);
		}
	}

	/**
	 * Written only by the modifiers thread during a pass and read by it afterwards for the info
	 * log.
	 */
	private int loadedIconCount = 0;
	private long sleepMillis = 0;
	private long checkInterruptedTime = Long.MIN_VALUE;

	/**
	 * SegmentNode.NONE ends the recursion. Only nodes with showModifiers are loaded, but children
	 * are visited in every case. The shared loader is cleared before each load so that a node
	 * never sees the previous node's modifiables.
	 */
	private void loadModifiersIconInfo(SegmentNode segmentNode, ModifiersNodeLoader modifiersNodeLoader, DataStore dataStore, long virtualTime) throws DataStoreException
	{
		if (segmentNode == SegmentNode.NONE)
			return;

		sleepWhileSuspended();

		if (segmentNode.showModifiers())
		{
			lastInterruptedModifiersLoaderThread = ThreadUtils.checkInterrupted(lastInterruptedModifiersLoaderThread);

			modifiersNodeLoader.clear();
			modifiersNodeLoader.load(segmentNode);
			Map modifiableLocations = modifiersNodeLoader.getModifiableLocations();
			Map modifiableTimeSeriesSets = modifiersNodeLoader.getModifiableTimeSeriesSets();

			loadedIconCount++;
			Modifier[] nodeModifiablesAndModifiers = ModifiersUtil.retrieveModifiersForTopologyNode(segmentNode, dataStore, regionConfig, modifiersNodeLoader.getModifiableModuleParameterFiles(),
					modifiableTimeSeriesSets, modifiableLocations, true, ModifierDescriptor.NONE, false, modifiersNodeLoader.getTemplateLocations(), virtualTime, fewsEnvironment.getDateFormat());
			detectChangesInUsedModifiers(segmentNode, nodeModifiablesAndModifiers);
		}

		final ArrayList<SegmentNode> childNodes = segmentNode.getChildNodes();
		for (int i = 0, childNodesSize = childNodes.size(); i < childNodesSize; i++)
		{
			final SegmentNode childNode = childNodes.get(i);
			sleepWhileSuspended();
			loadModifiersIconInfo(childNode, modifiersNodeLoader, dataStore, virtualTime);
		}
	}


	/**
	 * Checks for interruption, then blocks in 1000 ms steps while time series infos are loading or
	 * the tree is not displayable, adding each step to sleepMillis.
	 */
	private void sleepWhileSuspended()
	{
		checkInterruptedTime = ThreadUtils.checkInterrupted(checkInterruptedTime);
		while (fewsEnvironment.isLoadingTimeSeriesInfos() || !jTree.isDisplayable())
		{
			ThreadUtils.sleep(1000);
			sleepMillis += 1000;
		}
	}

	/**
	 * Each used descriptor missing from the current modifiers overwrites the removed name, so with
	 * several missing the last one is kept; the verification time is the wall-clock time.
	 */
	private static void detectRemovedModifiers(SegmentNode segmentNode, Modifier[] modifiers)
	{
		final ModifierDescriptor[] usedModifierDescriptors = segmentNode.getCurrentTaskRunDescriptor().getArchiveMetaData().getModifierDescriptors();
		if (usedModifierDescriptors == null)
			return;
		for (ModifierDescriptor modifierDescriptor : usedModifierDescriptors)
		{
			if (!findDescriptorInList(modifiers, modifierDescriptor))
			{
				segmentNode.setRemovedModifierName(modifierDescriptor.getName());
				segmentNode.setModifierRemovedVerificationTime(System.currentTimeMillis());
			}
		}
	}

	/**
	 * Linear search that compares descriptors with equals; it returns false when no modifier
	 * matches.
	 */
	private static boolean findDescriptorInList(Modifier[] modifiers, ModifierDescriptor modifierDescriptor)
	{
		for (Modifier modifier : modifiers)
		{
			if (modifier.getDescriptor().equals(modifierDescriptor))
				return true;
		}
		return false;

	}


	/**
	 * The loop does not stop at the first true, so every level-0 node is reloaded on each poll.
	 */
	private static boolean reloadTaskRunDescriptors(DataStore dataStore, RegionConfig regionConfig, ArrayList<SegmentNode> syncedIfdNodes)
	{
		boolean newDescriptorsLoaded = false;
		for (int i = 0; i < syncedIfdNodes.size(); i++)
		{
			SegmentNode segmentNode = syncedIfdNodes.get(i);
			if (SegmentNodeUtils.reLoadTaskRunDescriptors(segmentNode, dataStore, regionConfig))
				newDescriptorsLoaded = true;
		}
		return newDescriptorsLoaded;
	}

	/**
	 * Computes the status of each level-0 node with the current system time and segment selection.
	 */
	private static void determineIconStatus(final ArrayList<SegmentNode> syncedIfdNodes, FewsEnvironment fewsEnvironment)
	{
		for (int i = 0; i < syncedIfdNodes.size(); i++)
			SegmentNodeUtils.determineIconStatus(syncedIfdNodes.get(i), fewsEnvironment.getSystemTime(), fewsEnvironment.getSegmentSelection(), Location.NONE);
	}

	private static void identifyQueuedSegmentNodes(final ArrayList<SegmentNode> syncedIfdNodes, Set<SegmentNode> queuedSegmentNodes)
	{
		for (int i = 0; i < syncedIfdNodes.size(); i++)
			SegmentNodeUtils.identifyQueuedSegmentNodes(syncedIfdNodes.get(i), queuedSegmentNodes);
	}

	/**
	 * alive is cleared first so that each loop returns at its next check; then the threads are
	 * stopped, both listeners removed and the timer stopped.
	 */
	public void dispose()
	{
		alive = false;
		ThreadUtils.stop(new Thread[]{loadTaskRunDescriptorThread, loadModifiersInfoThread, loadIconsThread});
		fewsEnvironment.getDataStore().removeListeners(this);
		fewsEnvironment.getSegmentSelection().getSegmentRunner().removeTaskRunAddedToQueueListener(listener);
		updateTimer.stop();
	}

	/**
	 * Walks the dispatcher queue and collects the nodes each queued run matches through its
	 * workflow, task properties and module instances. Runs without task properties or without
	 * matched nodes are skipped, and the HashSet keeps a node only once when several runs match
	 * it.
	 */
	private static Set<SegmentNode> determineQueuedRuns(final BlockingQueue<TaskRun> taskRuns, final Topology topology, final WorkflowDescriptors workflowDescriptors, final RegionModuleInstanceDescriptors moduleInstanceDescriptors)
	{
		Set<SegmentNode> segmentNodes = new HashSet<>();
		for (TaskRun taskRun : taskRuns)
		{
			TaskRunDescriptor taskRunDescriptor = taskRun.getTaskRunDescriptor();
			WorkflowDescriptor workflowDescriptor = workflowDescriptors.get(taskRunDescriptor.getTaskDescriptor().getWorkflowId());
			TaskProperties taskProperties = taskRunDescriptor.getTaskDescriptor().getTaskProperties();
			if (taskProperties == TaskProperties.NONE)
				continue;

			ArrayList<SegmentNode> matchedNodes = topology.getSegmentNodesByWorkflowDescriptor(taskProperties.getProperties(), workflowDescriptor, SegmentNodeUtils.getModuleInstanceDescriptors(taskRunDescriptor, moduleInstanceDescriptors));

			if (matchedNodes == null)
				continue;

			segmentNodes.addAll(matchedNodes);
		}
		return segmentNodes;
	}
}
