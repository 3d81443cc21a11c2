/*
 * Keeps the status and modifier icons of a topology tree in step with the data store, using three
 * background threads and a Swing timer. A task-run descriptor thread polls every 100 ms and, on a
 * change or on its first pass, raises the modifier flag. The modifier thread then walks the tree,
 * loads each segment's modifiers, records active and recently changed modifiers, and raises the
 * icon flag. The icon thread recomputes each node's status and queued flag, and the timer, on the
 * event thread, turns dirty node state into icons and repaints. init must run before any work
 * happens, and dispose stops the threads, the timer and the listeners.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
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
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.data.config.region.StatusIcons;
import nl.ixvodex.fews.system.data.config.region.TopologyNode;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.WhatIfScenarioDescriptor;
import nl.ixvodex.fews.system.dispatcher.local.TaskRun;
import nl.ixvodex.util.BufferedImageIcon;
import nl.ixvodex.util.Disposable;
import nl.ixvodex.util.ElapsedTime;
import nl.ixvodex.util.IconStack;
import nl.ixvodex.util.IconUtils;
import nl.ixvodex.util.Interruption;
import nl.ixvodex.util.Listener;
import nl.ixvodex.util.ThreadUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IfdIconLoader implements Disposable {
    private static final Logger log = LogManager.getLogger();

    /**
     * Set by init and cleared by dispose; every worker loop checks it at the top of each pass and
     * returns once it is false, and volatile makes the change visible across the threads.
     */
    private volatile boolean alive = false;
    private final FewsEnvironment fewsEnvironment;
    private final RegionConfig regionConfig;
    private final ModifiersNodeLoader modifiersNodeLoader;
    /**
     * Raised by the descriptor thread and by the modifier-descriptor change listener, and consumed
     * by the modifier thread with getAndSet(false), so several raises between two passes cause
     * only one reload.
     */
    private final AtomicBoolean modifiersInfoDirty = new AtomicBoolean(false);
    /**
     * Starts true so the icon thread computes statuses on its first pass; raised by listeners,
     * setIconsDirty and the modifier thread, and consumed with getAndSet(false).
     */
    private final AtomicBoolean iconsDirty = new AtomicBoolean(true);
    private final JTree jTree;
    /**
     * Set only once the modifier thread is past waitForInitialRefresh; until then changeListener
     * drops notifications instead of interrupting a thread that is still waiting.
     */
    private final AtomicBoolean modifiersIconsThreadStarted = new AtomicBoolean();
    /**
     * Same role for the icon thread: setIconsDirty does nothing before that thread has passed the
     * initial refresh.
     */
    private final AtomicBoolean loadIconsThreadStarted = new AtomicBoolean();
    /**
     * Counts segments whose modifiers were loaded in the current modifier pass; it is reset at the
     * start of each pass and used only in the timing log line.
     */
    private int loadedIconCount = 0;
    /**
     * Suspended time gathered by the modifier thread during a pass, subtracted from the pass
     * duration so the log reports working time only.
     */
    private long sleepMillis = 0;
    private Icon modifiersIcon;

    /**
     * Interrupting the modifier thread makes its current sleep or checkInterrupted throw
     * Interruption, so a stale pass is abandoned and the next loop iteration picks up the raised
     * flag straight away.
     */
    private void changeListener(final ModifierDescriptor[] modifierDescriptors) {
        log.debug("descriptor changed");
        if (!modifiersIconsThreadStarted.get())
            return;
        modifiersInfoDirty.set(true);
        ThreadUtils.interrupt(loadModifiersInfoThread);
    }

    /**
     * Registered with the segment runner for task runs added to the queue; it only raises the
     * flag, and the icon thread sees it within its 100 ms poll.
     */
    private final Listener listener = new Listener() {
        public void performed(Object object) {
            iconsDirty.set(true);
        }
    };

    /**
     * Listeners are registered with this loader as owner, so dispose can remove the data-store
     * ones with removeListeners(this); no thread is started here.
     */
    IfdIconLoader(FewsEnvironment fewsEnvironment, JTree jTree) {
        this.fewsEnvironment = fewsEnvironment;
        this.regionConfig = fewsEnvironment.getRegionConfig();
        modifiersNodeLoader = new ModifiersNodeLoader(fewsEnvironment);

        this.fewsEnvironment.getDataStore().getRuns().getModifierDescriptors().addChangeListener(this,
                descriptors -> changeListener((ModifierDescriptor[]) descriptors));

        this.fewsEnvironment.getDataStore().getRuns().getWhatIfScenarioDescriptors().addWhatIfScenarioUpdateListener(this, new Listener<WhatIfScenarioDescriptor>() {
            @Override
            public void performed(WhatIfScenarioDescriptor descriptor) {
                iconsDirty.set(true);
            }
        });

        this.jTree = jTree;

        this.fewsEnvironment.getSegmentSelection().getSegmentRunner().addTaskRunAddedToQueueListener(listener);
    }

    /**
     * Public entry point for forcing a status refresh; the interrupt cuts the icon thread's sleep
     * short so the new pass begins at once.
     */
    public void setIconsDirty() {
        if (!loadIconsThreadStarted.get())
            return;
        iconsDirty.set(true);
        ThreadUtils.interrupt(loadIconsThread);
    }

    /**
     * The wrench icon is loaded before the timer starts because updateModifierIcons hands it to
     * the nodes; all three threads run at priority 2 so they yield to the event thread.
     */
    public void init() {
        alive = true;
        modifiersIcon = IconUtils.getIcon(SegmentSelectionDialog.class, "icons", "wrench.png");
        loadTaskRunDescriptorThread.setPriority(2);
        loadTaskRunDescriptorThread.start();
        loadModifiersInfoThread.setPriority(2);
        loadModifiersInfoThread.start();
        loadIconsThread.setPriority(2);
        loadIconsThread.start();
        updateTimer.start();
    }

    /**
     * Fires every 100 ms on the event dispatch thread and does nothing while the tree is hidden;
     * both passes run on every tick, so one tick can repaint twice.
     */
    private final Timer updateTimer = new Timer(100, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            if (!jTree.isShowing())
                return;
            // Modifier icon flags live on the SegmentNode topology, so this pass starts from the
            // level-0 segment nodes rather than from the Swing tree model.
            ArrayList<SegmentNode> nodes = regionConfig.getTopology().getNodesAtLevel(0);

            if (updateIcons((TopologyTreeNode) jTree.getModel().getRoot()))
                jTree.repaint();

            if (updateModifierIcons(nodes))
                jTree.repaint();
        }
    });

    /**
     * Depth-first over segment nodes: a dirty node gets the wrench icon when it, or any
     * descendant, has an active modifier, otherwise null. The recursion continues below clean
     * nodes, and the result is true if any node at any depth was dirty.
     */
    private boolean updateModifierIcons(ArrayList<SegmentNode> nodes) {
        boolean updated = false;
        for (int i = 0, size = nodes.size(); i < size; i++) {
            final SegmentNode segmentNode = nodes.get(i);
            if (segmentNode.isModifiersIconDirty()) {
                updated = true;
                segmentNode.updateModifierIcon(segmentNode.isActiveModifierFound() || segmentNode.isChildNodeHasActiveModifiers() ? modifiersIcon : null);
            }
            if (updateModifierIcons(segmentNode.getChildNodes()))
                updated = true;
        }
        return updated;
    }

    /**
     * Walks the Swing tree model, so what-if nodes are included as well; only nodes reporting
     * iconDirty get a new icon, built from the status and descriptor that the icon thread stored
     * on them earlier.
     */
    private boolean updateIcons(TopologyTreeNode node) {
        boolean updated = false;
        for (int i = 0, count = node.getChildCount(); i < count; i++) {
            final TopologyTreeNode treeNode = (TopologyTreeNode) node.getChildAt(i);
            final TopologyNode topologyNode = treeNode.getTopologyNode();
            if (topologyNode.iconDirty()) {
                updated = true;
                topologyNode.updateIcon(getIconFromCurrentStatus(topologyNode, topologyNode.getCurrentStatus(),topologyNode.getCurrentTaskRunDescriptor()));
            }
            if (updateIcons(treeNode))
                updated = true;
        }
        return updated;
    }

    /**
     * Adds an overlay only for a forecast run whose data is not locally available. For example,
     * forecast=true and available=false returns an IconStack of the status icon and the
     * not-available icon; every other combination returns the input icon unchanged.
     */
    private static Icon addMissingDataIconIfNeeded(Icon icon, boolean forecast, boolean forecastDataLocallyAvailable) {
        if (!forecast)
            return icon;
        if (forecastDataLocallyAvailable)
            return icon;
        else
            return new IconStack(icon, StatusIcons.getIcon("localdata_not_available.gif"));
    }

    /**
     * Our goal here is to retrieve the correct icon that describes the status of our node.
     * <p/>
     * We do not need to access the underlying database here, as our context status has already been set earlier.
     * The only thing we need to take care of here is that we correctly select the correct icon here.
     */
    private Icon getIconFromCurrentStatus(TopologyNode topologyNode, SegmentNode.Type currentStatus, TaskRunDescriptor taskRunDescriptor) {
        // What-if nodes get WhatIfIcons variants for most statuses; the running, pending and
        // terminated cases use the same StatusIcons for both kinds of node.
        final boolean whatIfNode = topologyNode instanceof WhatIfNode;

        // A missing descriptor, or one without a system activity descriptor, counts as
        // non-temporary, and also as non-forecast with no local data.
        final boolean temporary = taskRunDescriptor != null && taskRunDescriptor.getSystemActivityDescriptor() != null &&
                taskRunDescriptor.getSystemActivityDescriptor().isTemporary();

        boolean forecastDataLocallyAvailable = taskRunDescriptor != null && taskRunDescriptor.isForecastDataLocallyAvailable();

        boolean forecast = taskRunDescriptor != null && taskRunDescriptor.isForecast();

        // The missing-data overlay is considered only for an OC client whose local data source is
        // embedded.
        final boolean embedded = (fewsEnvironment.getClientType() == ClientType.OC)
                && fewsEnvironment.getDataSource().getLocal().isEmbedded();

        // The outdated invalid statuses pick their icon without looking at the temporary flag.
        switch (currentStatus) {
            case UPSTREAM_NODE_INVALID_OUTDATED:
            case MODIFIERS_INVALID_OUTDATED:
            case FORECAST_LENGTH_INVALID_OUTDATED:
            case STATE_SELECTION_INVALID_OUTDATED:
                return whatIfNode ?
                        WhatIfIcons.getIcon("whatif_grey_square_yellow_tools.png") : StatusIcons.getIcon("grey_square_yellow_check.png");
            case UPSTREAM_NODE_INVALID:
            case FORECAST_LENGTH_INVALID:
            case STATE_SELECTION_INVALID:
            case WHAT_IF_INVALID:
            case MODIFIERS_INVALID:
                if (temporary) {
                    return whatIfNode ?
                            WhatIfIcons.getIcon("whatif_yellow_square_blue_tools.png") : StatusIcons.getIcon("yellow_square_blue_check.png");
                } else {
                    return whatIfNode ?
                            WhatIfIcons.getIcon("whatif_yellow_square_green_tools.png") : StatusIcons.getIcon("yellow_square_green_check.png");
                }

            // Example: a non-temporary forecast run on an embedded OC client without local data
            // gets the green square with the overlay; on a client that is not embedded it gets the
            // plain green square.
            case FULLY_SUCCESSFUL:
                if (temporary) {
                    return whatIfNode ? WhatIfIcons.getIcon("whatif_blue_square.png") : StatusIcons.getIcon("blue_square.png");
                } else {
                    final BufferedImageIcon statusIcon = whatIfNode ?
                            WhatIfIcons.getIcon("whatif_green_square.png") : StatusIcons.getIcon("green_square.png");

                    if (!embedded)
                        return statusIcon;
                    return addMissingDataIconIfNeeded(statusIcon, forecast, forecastDataLocallyAvailable);
                }
            case FULLY_SUCCESSFUL_OUTDATED:
                if (temporary) {
                    return whatIfNode ?
                            WhatIfIcons.getIcon("whatif_grey_square_blue_tools.png") : StatusIcons.getIcon("grey_square_blue_check.png");
                } else {
                    // Outside the embedded case the same grey-green base icon is returned with no
                    // overlay check.
                    if (!embedded) {
                        return whatIfNode ?
                                WhatIfIcons.getIcon("whatif_grey_square_green_check.png") : StatusIcons.getIcon("grey_square_green_check.png");
                    }
                    return addMissingDataIconIfNeeded(
                            whatIfNode ? WhatIfIcons.getIcon("whatif_grey_square_green_check.png") : StatusIcons.getIcon("grey_square_green_check.png"),
                            forecast,
                            forecastDataLocallyAvailable);
                }
            case FAILED:
                return whatIfNode ? WhatIfIcons.getIcon("whatif_run_failed.png") : StatusIcons.getIcon("run_failed.png");
            case FAILED_OUTDATED:
                return whatIfNode ?
                        WhatIfIcons.getIcon("whatif_run_failed_incorrect.png") : StatusIcons.getIcon("run_failed_incorrect_t0.png");
            case RUNNING:
                return StatusIcons.getIcon("running.gif");
            case PENDING:
                return StatusIcons.getIcon("hourglass.gif");
            case PENDING_LOCAL:
                return StatusIcons.getIcon("hourglass_local.gif");
            // TERMINATED uses the run-failed StatusIcons image even for what-if nodes.
            case TERMINATED:
                return StatusIcons.getIcon("run_failed.png");
        }
        // Any status not handled above gives the generic icon for what-if nodes and no icon (null)
        // for segment nodes.
        return whatIfNode ? WhatIfIcons.getIcon("whatif.png") : null;
    }

    /**
     * Created when the loader is constructed but started only in init.
     */
    private final Thread loadModifiersInfoThread = ThreadUtils.newThread("_loadModifiersInfoThread", this::loadModifiersInfoRunnable);

    /**
     * Waits for the first refresh of the runs before announcing that it has started. Each pass
     * sleeps 100 ms and waits while suspended, and it does work only when the dirty flag was
     * raised.
     */
    private void loadModifiersInfoRunnable() {
        fewsEnvironment.getDataStore().getRuns().waitForInitialRefresh();

        modifiersIconsThreadStarted.set(true);
        while (true) {
            try {
                if (!alive)
                    return;

                ThreadUtils.sleep(100);

                sleepWhileSuspended();

                if (modifiersInfoDirty.getAndSet(false)) {

                    final ElapsedTime startTime = ElapsedTime.start();
                    loadedIconCount = 0;
                    sleepMillis = 0;
                    fewsEnvironment.setIfdIconLoaderRunning(true);

                    // The selected segment's branch is processed first so its icons update sooner,
                    // and iconsDirty is raised in between so the icon thread can show that branch
                    // early; the whole tree is then processed again from the root.
                    TopologyTreeNode topologyTreeNode = getMatchingTopologyTree(fewsEnvironment.getSegmentSelection().getSelectedSegment());

                    if (topologyTreeNode != null)
                        loadModifiersIconInfo(topologyTreeNode, modifiersNodeLoader,
                                fewsEnvironment.getDataStore(),
                                new Modifier[0],
                                regionConfig.getModifierTypes(),
                                fewsEnvironment.getSystemTime()
                        );

                    iconsDirty.set(true);

                    loadModifiersIconInfo(
                            (TopologyTreeNode) jTree.getModel().getRoot(),
                            modifiersNodeLoader,
                            fewsEnvironment.getDataStore(),
                            new Modifier[0],
                            regionConfig.getModifierTypes(),
                            fewsEnvironment.getSystemTime()
                    );

                    // After the tree pass, the flags marking descendants with active modifiers are
                    // rebuilt from the leaves' active flags over the topology.
                    for (SegmentNode topologyNode : regionConfig.getTopology().getNodesAtLevel(0)) {
                        setChildNodeHasActiveModifier(topologyNode);
                    }

                    iconsDirty.set(true);

                    // Example: a 15000 ms pass with 6000 ms spent suspended counts as 9000 ms and
                    // is not logged; only passes longer than 10 s of working time are logged.
                    long elapsedTime = startTime.toMillis() - sleepMillis;
                    if (elapsedTime > 10000)
                        log.info("%d ifd icons updated in %s", loadedIconCount, TimeSpan.formatTimeSpanLazy(elapsedTime));
                }
            } catch (Interruption ignored) {
                log.debug("load modifiers info thread interrupted");
            } catch (Exception e) {
                log.error("Exception when loading modifier status for the IFD %s", e);
            } catch (ThreadDeath e) {
                throw e;
            } catch (Throwable e) {
                log.error("Error thrown when loading icon status for the IFD %s", e);
                throw e;
            } finally {
                fewsEnvironment.setIfdIconLoaderRunning(false);
            }
        }
    }

    /**
     * Clears the descendant flags in the subtree and then marks the ancestors of each active leaf.
     * The reset step itself recurses through this method, so each child subtree is cleared and
     * searched before its parent's search runs.
     */
    private void setChildNodeHasActiveModifier(SegmentNode topologyNode) {
        resetChildHasActiveModifiers(topologyNode);
        searchForNodesWithActiveModifiers(topologyNode);
    }

    /**
     * Only leaves are consulted here; an inner node's own active flag does not mark its ancestors.
     */
    private static void searchForNodesWithActiveModifiers(SegmentNode topologyNode) {
        if (topologyNode.isLeaf()) {
            if (topologyNode.isActiveModifierFound()) {
                setStatusGroupNode(topologyNode);
            }
        } else for (SegmentNode segmentNode : topologyNode.getChildNodes()) {
            searchForNodesWithActiveModifiers(segmentNode);
        }
    }

    /**
     * Climbs the group-node chain until NONE, flagging each ancestor. Example: leaf C grouped
     * under B, which is grouped under A, flags both B and A.
     */
    private static void setStatusGroupNode(SegmentNode topologyNode) {
        SegmentNode segmentNode = topologyNode.getGroupNode();
        if (segmentNode == SegmentNode.NONE)
            return;
        segmentNode.setChildNodeHasActiveModifiers(true);
        setStatusGroupNode(segmentNode);
    }

    private void resetChildHasActiveModifiers(SegmentNode topologyNode) {
        topologyNode.setChildNodeHasActiveModifiers(false);
        for (SegmentNode segmentNode : topologyNode.getChildNodes()) {
            segmentNode.setChildNodeHasActiveModifiers(false);
            setChildNodeHasActiveModifier(segmentNode);
        }
    }

    private final Thread loadIconsThread = ThreadUtils.newThread(this::loadIconsThreadRunnable, "_loadIconsThread");

    /**
     * This thread does not call sleepWhileSuspended, so it keeps computing statuses while the tree
     * is hidden. An inner failure is only logged, and because the flag was already cleared, the
     * next pass waits for a new raise.
     */
    private void loadIconsThreadRunnable() {

        fewsEnvironment.getDataStore().getRuns().waitForInitialRefresh();

        loadIconsThreadStarted.set(true);

        while (true) {
            try {
                if (!alive)
                    return;
                ThreadUtils.sleep(100);

                if (iconsDirty.getAndSet(false)) {

                    try {

                        SegmentNode selectedSegmentNode = fewsEnvironment.getSegmentSelection().getSelectedSegment();

                        // The match is the parent of the selected segment's tree node, so the
                        // siblings of the selected segment and their subtrees get their statuses
                        // first.
                        TopologyTreeNode matchingTopologyTree = getMatchingTopologyTree(selectedSegmentNode);

                        if (selectedSegmentNode != null) {
                            determineIconStatus(matchingTopologyTree, fewsEnvironment);
                        }

                        // Queued flags are refreshed before the whole-tree status pass, so both
                        // kinds of node see the current dispatcher queue.
                        determineQueuedRuns(fewsEnvironment.getLocalTaskDispatcher().getQueue());

                        determineIconStatus((TopologyTreeNode) jTree.getModel().getRoot(), fewsEnvironment);

                    } catch (Exception e) {
                        log.error("Error when trying to determine which icons to display in the IFD %s", e);
                    }
                }
            } catch (Interruption ignored) {
                log.debug("load icons thread interrupted");
            } catch (Exception e) {
                log.error("Error when loading icon status for the IFD %s", e);
            } catch (ThreadDeath e) {
                throw e;
            } catch (Throwable e) {
                log.error("Error when loading icon status for the IFD %s", e);
                throw e;
            }
        }
    }

    private final Thread loadTaskRunDescriptorThread = ThreadUtils.newThread("_loadTaskRunDescriptors", this::loadTaskRunDescriptorRunnable);

    /**
     * The counter i only marks the first pass; it increments after every iteration, including ones
     * that threw, so if the first pass fails before raising the flag, the forced modifier load is
     * skipped. Unlike the other two threads, this one catches only Interruption and Exception.
     */
    private void loadTaskRunDescriptorRunnable() {

        DataStore dataStore = fewsEnvironment.getDataStore();

        dataStore.getRuns().waitForInitialRefresh();
        int i = 0;
        while (true) {

            try {
                if (!alive)
                    return;

                ThreadUtils.sleep(100);

                sleepWhileSuspended();

                boolean modifiedTaskRunDescriptor = false;
                ArrayList<SegmentNode> nodesAtLevel = regionConfig.getTopology().getNodesAtLevel(0);

                // reload the taskrundescriptors for the topology
                if (reloadTaskRunDescriptors(dataStore, regionConfig, nodesAtLevel)) {
                    modifiedTaskRunDescriptor = true;
                }

                // the first pass always loads the modifiers info
                if (modifiedTaskRunDescriptor || i == 0)
                    modifiersInfoDirty.set(true);
            } catch (Interruption ignored) {
                log.debug("load taskRunDescriptors thread interrupted");
            } catch (Exception e) {
                log.error("Error when loading taskrundescriptors for the IFD %s", e);
            }
            i++;
        }
    }

    /**
     * Flags the node when one of the given modifiers was changed after the scheduled dispatch time of the node's
     * current run. This only applies for nodes where we have run descriptors registered.
     */
    private static void detectChangesInUsedModifiers(
            final TopologyNode currentNode,
            final Modifier[] modifiers,
            final ModifierTypes modifierTypes) {

        // Both a null descriptor and the NONE descriptor mean there is no run to compare against.
        if (currentNode.getCurrentTaskRunDescriptor() == null)
            return;
        // if no run has been registered, return.
        if (currentNode.getCurrentTaskRunDescriptor() == TaskRunDescriptor.NONE)
            return;

        // if no modifiers configured, return
        if (modifiers == null || modifiers.length == 0)
            return;

        detectChangesInModifiersAfterLastRun(currentNode, modifiers, modifierTypes);
    }

    /**
     * Detect whether there has been any change in modifiers on a segment.
     */
    private static void detectChangesInModifiersAfterLastRun(
            final TopologyNode currentNode,
            final Modifier[] modifiers,
            final ModifierTypes modifierTypes) {

        // Example: a run dispatched at 1000 ms with a modifier changed at 1500 ms records that
        // modifier on the node; a change at 900 ms records nothing, and earlier recorded values
        // are left as they are.
        final long taskRunTime = currentNode.getCurrentTaskRunDescriptor().getScheduledDispatchTime();
        Modifier modifier = getLastChangedModifier(modifiers, modifierTypes, currentNode.getCurrentTaskRunDescriptor());
        if (modifier == null)
            return;
        long modifierModificationTime = getModificationTime(modifier);
        // only flag the node when the modifier has been changed after the run was dispatched.
        if (modifierModificationTime > taskRunTime) {
            currentNode.setLastChangedModifierDescriptor(modifier.getDescriptor());
            currentNode.setLastChangedModifierName(modifier.getName());
            currentNode.setModifierModificationTime(modifierModificationTime);
        }
    }

    /**
     * Skips modifiers that fail the what-if check for this run, and those whose time lies more
     * than one MINUTE maximum step beyond virtual now. The strict comparison keeps the first of
     * several equal times, and null is returned when every modifier was skipped.
     */
    private static Modifier getLastChangedModifier(Modifier[] modifiers, ModifierTypes modifierTypes, TaskRunDescriptor taskRunDescriptor) {
        long maxModificationTime = Long.MIN_VALUE;
        Modifier latestModifierChanged = null;
        for (Modifier modifier : modifiers) { // for each modifier..
            if (!modifierTypes.verifyWhatIfSettingsForModifierType(modifier.getDescriptor(), taskRunDescriptor)) {
                continue;
            }
            long modificationTime = getModificationTime(modifier);
            if (modificationTime > VirtualTime.currentTimeMillis() + SimpleEquidistantTimeStep.MINUTE.getMaximumStepMillis())
                continue;
            if (modificationTime > maxModificationTime) {// retrieve the latest time => last modifier changed
                maxModificationTime = modificationTime;
                latestModifierChanged = modifier; // store modifier info
            }
        }
        return latestModifierChanged;
    }

    /**
     * A user modification time of Long.MIN_VALUE counts as unset and falls back to the plain
     * modification time; a replacing descriptor's time, picked the same way, overrides the
     * modifier's own.
     */
    private static long getModificationTime(Modifier modifier) {
        long modificationTime = modifier.getDescriptor().getUserModificationTime() == Long.MIN_VALUE ?
                modifier.getDescriptor().getModificationTime() :
                modifier.getDescriptor().getUserModificationTime();

        // when the modifier has been replaced, use the modification time of the replacing modifier
        final ModifierDescriptor replacedModifier = modifier.getDescriptor().getReplacedByModifierDescriptor();
        if (replacedModifier != null) {
            modificationTime = replacedModifier.getUserModificationTime() == Long.MIN_VALUE ?
                    replacedModifier.getModificationTime() :
                    replacedModifier.getUserModificationTime();
        }
        return modificationTime;
    }

    private TopologyTreeNode getMatchingTopologyTree(SegmentNode selectedNode) {
        return getTopologyTreeNode(selectedNode, (TopologyTreeNode) jTree.getModel().getRoot());
    }

    /**
     * Depth-first search by identity; it returns the parent whose direct child wraps selectedNode,
     * or null when no segment matches. The root itself is never compared.
     */
    private static TopologyTreeNode getTopologyTreeNode(SegmentNode selectedNode, TopologyTreeNode topologyTreeNode) {
        for (int j = 0; j < topologyTreeNode.getChildCount(); j++) {
            TopologyTreeNode currentTreeNode = (TopologyTreeNode) topologyTreeNode.getChildAt(j);
            if (currentTreeNode.isSegmentNode() && currentTreeNode.getSegmentNode() == selectedNode)
                return topologyTreeNode;
            currentTreeNode = getTopologyTreeNode(selectedNode, currentTreeNode);
            if (currentTreeNode != null)
                return currentTreeNode;
        }
        return null;
    }

    /**
     * Pre-order walk in which the modifiers returned for a node become the upstream modifiers of
     * its children; suspension and interrupts are checked before the node and before each child.
     */
    private void loadModifiersIconInfo(
            TopologyTreeNode currentTopologyNode,
            final ModifiersNodeLoader modifiersNodeLoader,
            final DataStore dataStore,
            final Modifier[] upstreamModifiers,
            final ModifierTypes types,
            final long vaultTime
    ) throws DataStoreException {

        sleepWhileSuspended();
        Modifier[] modifiers = updateModifiersForCurrentNode(
                currentTopologyNode,
                modifiersNodeLoader,
                dataStore,
                upstreamModifiers,
                types, vaultTime);

        // now determine for all children for this parent node, the modifiers used as well
        for (int i = 0; i < currentTopologyNode.getChildCount(); i++) {

            final TopologyTreeNode childNode = (TopologyTreeNode) currentTopologyNode.getChildAt(i);

            sleepWhileSuspended();

            loadModifiersIconInfo(childNode, modifiersNodeLoader,
                    dataStore, modifiers, types, vaultTime);

        }
    }

    /**
     * A segment that shows modifiers replaces the upstream modifiers with its own, and a segment
     * that does not passes null to its children. A what-if node keeps the upstream set and checks
     * it for changes, so a what-if node under a segment without modifiers returns early in
     * detectChangesInUsedModifiers.
     */
    private Modifier[] updateModifiersForCurrentNode(TopologyTreeNode currentTopologyNode, ModifiersNodeLoader modifiersNodeLoader, DataStore dataStore, Modifier[] upstreamModifiers, ModifierTypes types, long vaultTime) throws DataStoreException {
        if (currentTopologyNode.isSegmentNode()) {
            SegmentNode segmentNode = currentTopologyNode.getSegmentNode();
            if (segmentNode.showModifiers()) {

                // Checked before the expensive load so that an interrupt from changeListener stops
                // the pass promptly.
                ThreadUtils.checkInterrupted();

                // The loader is shared across all nodes, so it is cleared before each load to keep
                // the previous segment's data out.
                modifiersNodeLoader.clear();
                modifiersNodeLoader.load(segmentNode);

                // update the modifiers available
                final Map modifiableLocations = modifiersNodeLoader.getModifiableLocations();
                final Map modifiableTimeSeriesSets = modifiersNodeLoader.getModifiableTimeSeriesSets();

                loadedIconCount++;

                final Modifier[] segmentModifiers = ModifiersUtil.retrieveModifiersForTopologyNode(
                        segmentNode,
                        dataStore,
                        regionConfig,
                        modifiersNodeLoader.getModifiableModuleParameterFiles(),
                        modifiableTimeSeriesSets,
                        modifiableLocations,
                        true,
                        ModifierDescriptor.NONE,
                        false,
                        modifiersNodeLoader.getTemplateLocations(),
                        vaultTime,
                        fewsEnvironment.getDateFormat()
                );

                segmentNode.setActiveModifiersFound(isAnyModifierVisibleAndActive(segmentModifiers));
                upstreamModifiers = segmentModifiers;
                detectChangesInUsedModifiers(segmentNode, upstreamModifiers, regionConfig.getModifierTypes());
            } else // else clear the modifiers
                upstreamModifiers = null;

        } else { // when node is WhatIfNode, simply pass the upstreamModifiers into the childTreeNode  iteration.
            detectChangesInUsedModifiers(currentTopologyNode.getWhatIfNode(), upstreamModifiers, types);
        }

        return upstreamModifiers;
    }

    /**
     * An empty array gives false; a modifier counts only when its descriptor is both visible and
     * enabled.
     */
    private static boolean isAnyModifierVisibleAndActive(Modifier[] modifiers) {
        return Arrays.stream(modifiers).anyMatch(modifier -> modifier.getDescriptor().isVisible() && modifier.getDescriptor().isEnabled());

    }

    /**
     * Always checks the interrupt first. While suspended, it clears the running flag and restores
     * its earlier value afterwards, checking once per second. Only the modifiers thread adds its
     * suspended time to sleepMillis.
     */
    private void sleepWhileSuspended() {
        ThreadUtils.checkInterrupted();
        if (!isSuspended())
            return;

        ElapsedTime elapsedTime = ElapsedTime.start();

        // The running flag is false only while waiting, so the environment does not treat the
        // loader as busy during suspension; it is restored even when the sleep is interrupted.
        boolean wasIfdIconLoaderRunning = fewsEnvironment.isIfdIconLoaderRunning();
        fewsEnvironment.setIfdIconLoaderRunning(false);
        try {
            while (isSuspended())
                ThreadUtils.sleep(1000);
        } finally {
            fewsEnvironment.setIfdIconLoaderRunning(wasIfdIconLoaderRunning);
        }

        if (Thread.currentThread() == loadModifiersInfoThread)
            sleepMillis += elapsedTime.toMillis();
    }

    /**
     * Work pauses while time series infos are loading or while the tree is not on screen.
     */
    private boolean isSuspended() {
        return fewsEnvironment.isLoadingTimeSeriesInfos() || !jTree.isShowing();
    }

    /**
     * Every level-0 node is reloaded even after an earlier one changed, because a change only sets
     * the result flag and does not end the loop.
     */
    private static boolean reloadTaskRunDescriptors(DataStore dataStore, RegionConfig regionConfig, ArrayList<SegmentNode> nodesAtLevel) {
        boolean updated = false;

        for (int i = 0; i < nodesAtLevel.size(); i++) {

            final SegmentNode topologyNode = nodesAtLevel.get(i);

            if (SegmentNodeUtils.reLoadTaskRunDescriptors(topologyNode, dataStore, regionConfig))
                updated = true;
        }

        return updated;
    }

    /**
     * Segment nodes get a status derived from the system time and the segment selection, while
     * what-if nodes get one from the node alone; a null start, such as an unmatched selection,
     * does nothing.
     */
    private static void determineIconStatus(TopologyTreeNode topologyTreeNode, FewsEnvironment fewsEnvironment) {

        if (topologyTreeNode == null)
            return;

        for (int i = 0; i < topologyTreeNode.getChildCount(); i++) {

            final TopologyTreeNode childNode = (TopologyTreeNode) topologyTreeNode.getChildAt(i);
            if (childNode.isSegmentNode()) {
                SegmentNode node = childNode.getSegmentNode();
                node.setCurrentStatus(SegmentNodeUtils.determineStatus(node, fewsEnvironment.getSystemTime(), fewsEnvironment.getSegmentSelection()));
            } else {

                WhatIfNode whatIfNode = childNode.getWhatIfNode();

                whatIfNode.setCurrentStatus(SegmentNodeUtils.determineStatus(whatIfNode));

            }
            determineIconStatus(childNode, fewsEnvironment);
        }
    }

    /**
     * alive is cleared first so that each loop exits at its next check, and the listeners are
     * removed so no further flags or interrupts arrive.
     */
    public void dispose() {
        alive = false;
        ThreadUtils.stop(loadTaskRunDescriptorThread, loadModifiersInfoThread, loadIconsThread);

        fewsEnvironment.getDataStore().removeListeners(this);
        fewsEnvironment.getSegmentSelection().getSegmentRunner().removeTaskRunAddedToQueueListener(listener);

        updateTimer.stop();
    }

    /**
     * Collects the descriptors of the runs in the local dispatcher queue into a set, which is then
     * matched against each node's current descriptor.
     */
    private void determineQueuedRuns(BlockingQueue<TaskRun> queue) {
        Set<TaskRunDescriptor> records = new HashSet<TaskRunDescriptor>();
        for (TaskRun taskRun : queue) {
            records.add(taskRun.getTaskRunDescriptor());
        }
        identifyQueuedChildNodes(records, (TopologyTreeNode) jTree.getModel().getRoot());
    }

    /**
     * Every node's queued flag is rewritten on each pass, so nodes whose run has left the queue
     * are cleared as well.
     */
    private static void identifyQueuedChildNodes(Set<TaskRunDescriptor> set, TopologyTreeNode node) {
        for (int i = 0; i < node.getChildCount(); i++) {
            final TopologyTreeNode childNode = (TopologyTreeNode) node.getChildAt(i);
            final TopologyNode topologyNode = childNode.getTopologyNode();
            if (set.contains(topologyNode.getCurrentTaskRunDescriptor())) {
                System.out.println(topologyNode);
            }
            topologyNode.setQueued(set.contains(topologyNode.getCurrentTaskRunDescriptor()));
            identifyQueuedChildNodes(set, childNode);
        }
    }
}
