package nl.ixvodex.fews.gui.explorer;

/**
 * A display that works with the explorer's own gui (its map, filters, locations, options); the
 * launcher hands it the explorer's gui environment before it runs.
 */
public interface FewsExplorerGuiEnvironmentConsumer {
    void setFewsExplorerGuiEnvironment(FewsExplorerGuiEnvironment guiEnvironment);
}
