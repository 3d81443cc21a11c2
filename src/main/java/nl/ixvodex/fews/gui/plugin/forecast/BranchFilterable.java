package nl.ixvodex.fews.gui.plugin.forecast;

/**
 * Indicates that a view can have a forecast branch filter.
 *
 */
public interface BranchFilterable {
}
