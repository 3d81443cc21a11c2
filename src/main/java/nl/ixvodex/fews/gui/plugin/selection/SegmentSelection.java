/*
 * Holds the GUI's selected segment node and forecast-mode flag and moves the selection among
 * siblings and into children. On a new selection it resets the plot index, notifies consumers and
 * may start a local auto-run through its own SegmentRunner. Plot navigation is delegated to a
 * ShortcutsThumbnailModel. waitForCompletionInitialSynch is the gate both this class and
 * SegmentRunner use to hold back runs until the initial synch is done.
 */
package nl.ixvodex.fews.gui.plugin.selection;

import nl.ixvodex.fews.gui.explorer.Application;
import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.fews.gui.plugin.displaythumbnails.ShortcutsThumbnailModel;
import nl.ixvodex.fews.system.FewsInstance;
import nl.ixvodex.fews.system.data.config.region.SegmentNode;
import nl.ixvodex.fews.system.synch.SynchManager;

/**
 * <p/>
 * This class partially controls what will be run and when it will be run. Whereas the {@link SegmentRunner} class
 * will control what is running in detail.
 */
public class SegmentSelection {
    public static final SegmentSelection NONE = new SegmentSelectionStub();


    private SegmentNode selectedSegment = null;
    private SegmentRunner segmentRunner = new SegmentRunner();
    private ShortcutsThumbnailModel shortcutsThumbnailModel = null;

    /**
     * true forecasting mode is possible.
     */
    private boolean forecastMode = true;

    /**
     * Used by the stub: forecasting is off and there is no thumbnail model, so the stub overrides
     * every method that would use it.
     */
    protected SegmentSelection() {
        forecastMode = false;
    }

    public SegmentSelection(final ShortcutsThumbnailModel shortcutsThumbnailModel) {
        this.shortcutsThumbnailModel = shortcutsThumbnailModel;
    }

    public boolean isInForecastingMode() {
        // Forecasting needs configured modifier-type time series filters and a completed initial
        // synch, checked on the environment's selection; only then does the flag decide.
        if (FewsInstance.getDataStore().getConfig().getDefaultRegionConfig().getModifierTypes()
                .getModifierTypesTimeSeriesFilters().isEmpty()) return false;
        if (FewsInstance.getEnvironment().getSegmentSelection().waitForCompletionInitialSynch()) return false;
        return forecastMode;
    }

    public void enableForecastMode(final boolean forecastMode) {
        this.forecastMode = forecastMode;
        // Consumers receive the effective mode, which can be false even when the flag is true.
        FewsInstance.getLauncher().updateForecastingModeConsumers(isInForecastingMode());
    }

    /**
     * @return The current selected segment node or null.
     */
    public SegmentNode getSelectedSegment() {
        return selectedSegment;
    }

    public int getSelectedPlotIndex() {
        return shortcutsThumbnailModel.getIndexSelectedComponent();
    }

    public void gotoNextGraph() {
        shortcutsThumbnailModel.gotoNext();
    }

    public void gotoPreviousGraph() {
        shortcutsThumbnailModel.gotoPrevious();
    }

    public void gotoPrevioustSegment() {
        // With no selection or a root segment at level 0 there is no group to move within.
        if (selectedSegment == null || selectedSegment.getNode().getLevel() == 0)
            return;
        int index = selectedSegment.getGroupNode().getNode().getChildIndex(selectedSegment.getNode().getId());
        // At the first child nothing changes.
        if (index > 0) {
            final SegmentNode prevouisSegment = selectedSegment.getGroupNode().getChildNodes().get(--index);
            setSelectedSegment(prevouisSegment, false);
        }
    }

    public void gotoNextSegment() {
        if (selectedSegment == null || selectedSegment.getNode().getLevel() == 0)
            return;
        int index = selectedSegment.getGroupNode().getNode().getChildIndex(selectedSegment.getNode().getId());
        boolean segmentHasChildren = selectedSegment.getChildNodes() != null && !selectedSegment.getChildNodes().isEmpty();
        // Moves to the next sibling only when the current segment is not the last child and has no
        // children of its own; otherwise it descends to its first child. A null from
        // getFirstChildNode is ignored by setSelectedSegment, because alwaysRunSegment is false.
        if (index < selectedSegment.getGroupNode().getChildNodes().size() - 1 && !segmentHasChildren) {
            final SegmentNode nextSegment = selectedSegment.getGroupNode().getChildNodes().get(++index);
            setSelectedSegment(nextSegment, false);
        } else {
            final SegmentNode nextSegment = selectedSegment.getFirstChildNode();
            setSelectedSegment(nextSegment, false);
        }
    }

    /**
     * Set the selected segment, returns immediately if selectedSegment equals the old selected segment.
     *
     * @param selectedSegment one group node or one flow node.
     * @param alwaysRunSegment always run segment when selected
     */
    public void setSelectedSegment(final SegmentNode selectedSegment, final boolean alwaysRunSegment) {
        // With alwaysRunSegment true even the same segment, or null, is taken and consumers are
        // notified again.
        if (alwaysRunSegment || (selectedSegment != null && !selectedSegment.equals(this.selectedSegment))) {
            this.selectedSegment = selectedSegment;
            boolean enableAutoRun = FewsInstance.getDataStore().getConfig().getDefaultRegionConfig().getTopology()
                    .isEnableAutoRun();
            // An auto-run needs the topology's enableAutoRun setting, a run-local node that runs
            // when selected, and a completed initial synch.
            if (enableAutoRun && selectedSegment != null && selectedSegment.getNode().isRunLocal() && selectedSegment.runWhenSelected() && !waitForCompletionInitialSynch())
                segmentRunner.gotoSegment();
            shortcutsThumbnailModel.resetSelectedPlotIndex();

            FewsInstance.getLauncher().updateSegmentsSelectionConsumers(selectedSegment);
        }
    }

    public boolean waitForCompletionInitialSynch() {
        final FewsEnvironment environment = FewsInstance.getEnvironment();
        // Stand-alone sessions never wait, and a missing synch manager counts as still waiting.
        final boolean isStandAlone = environment.getSessionManager().getSession().getSessionTypeId() == 2;
        if (isStandAlone)
            return false;
        final SynchManager synchManager = environment.getSynchManager();
        if (synchManager == null)
            return true;
        // Asks whether the initial synch has completed for the application's creation time.
        return !synchManager.initialSynchCompleted(Application.getCreationTime());
    }


    public SegmentRunner getSegmentRunner() {
        return segmentRunner;
    }
}
