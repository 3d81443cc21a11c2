package nl.ixvodex.fews.gui.explorer;

/**
 * A display that follows the selection of the explorer (locations, task runs, ...); the explorer
 * hands every new selection to it.
 */
public interface FewsExplorerSelectionConsumer {
    void setFewsExplorerSelection(FewsExplorerSelection selection);
}
