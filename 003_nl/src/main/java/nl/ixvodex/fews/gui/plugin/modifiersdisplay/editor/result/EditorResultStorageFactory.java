/*
 * Picks the storage for a batch of editor results by its runtime type, checking time series,
 * parameter, location attribute and multiple-model results in that order. Every storage gets the
 * DataStore. Region config, display units, systemTime and the apply-to-every-location flag reach
 * only the time series storage. Any other type throws RuntimeException.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;

public class EditorResultStorageFactory {
	private final DataStore dataStore;
	private final RegionConfig regionConfig;
	private final boolean displayUnitsUsed;

	public EditorResultStorageFactory(DataStore dataStore, RegionConfig regionConfig, boolean displayUnitsUsed) {
		this.dataStore = dataStore;
		this.regionConfig = regionConfig;
		this.displayUnitsUsed = displayUnitsUsed;
	}

	public EditorResultStorage getEditorResultStorage(EditorResults results, long systemTime) {
		if (results instanceof TimeSeriesEditorResults)
			return new DisplayTimeSeriesModifierStorage(dataStore, regionConfig, displayUnitsUsed, systemTime,
					((TimeSeriesEditorResults) results).applyToEverySingleLocation());
		if (results instanceof ParameterEditorResults)
			return new DisplayParameterModifierStorage(dataStore);
		if ((results instanceof LocationAttributeEditorResults) ||
				(results instanceof MultipleModifierLocationAttributeEditorResults))
			return new DisplayLocationAttributeModifierStorage(dataStore);
		if (results instanceof MultipleModelParameterEditorResult)
			return new DisplayParameterMultipleModelModifierStorage(dataStore);
		throw new RuntimeException("unknown editor result found");
	}
	
}
