package nl.ixvodex.fews.gui.plugin.slide;

/**
 * How a value applier of the time series dialog edits: FREE_EDIT adds the clicked time and value,
 * CUSTOM_EDIT edits the selected period in a dialog of its own.
 */
public enum CustomEditType {
	FREE_EDIT,
	CUSTOM_EDIT
}
