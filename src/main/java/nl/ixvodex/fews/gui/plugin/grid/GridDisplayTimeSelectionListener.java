package nl.ixvodex.fews.gui.plugin.grid;

/**
 * Called only when the selection time differs from the previous one.
 */
public interface GridDisplayTimeSelectionListener {

    /**
     *
     * @param selectionTime time in epoch ms
     */
    void selectionTimeChanged(long selectionTime);
}
