/*
 * Contract for saving editor results, in which only add and postProcess must be implemented.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import java.util.Set;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;

public interface EditorResultStorage {

	boolean add(Modifier modifier, EditorResult result, ModifierDescriptor descriptor) throws DataStoreException;

	default ModifierDescriptor getOverrulingDescriptor() {
		return null;
	}

	/**
	 * By default every edit counts as changed, so it is always saved.
	 */
	default boolean isModifierChanged(Modifier modifier, EditorResult result) {
		return true;
	}

	default boolean isApplyToEverySingleLocation() {
		return false;
	}
	
	void postProcess(Modifier modifier, EditorResults results, Set<ModifierDescriptor> descriptors);
}
