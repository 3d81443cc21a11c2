package nl.ixvodex.fews.gui.explorer;

/**
 * A display that follows the explorer's spatial modifier mode: told each time the mode is switched.
 */
public interface SpatialModifierModeListener {
    void spatialModifierModeChanged();
}
