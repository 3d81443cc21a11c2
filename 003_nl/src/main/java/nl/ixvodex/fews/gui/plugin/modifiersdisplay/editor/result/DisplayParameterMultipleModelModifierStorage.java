/*
 * Stores parameter XML edited for several models as one module parameter modifier entry. add
 * reduces each config file in the result to its name and passes the names, with the result's
 * parameter XMLs, under the descriptor. It then flushes and returns true. postProcess does
 * nothing.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import java.util.Set;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;

public class DisplayParameterMultipleModelModifierStorage implements EditorResultStorage {

	private final DataStore dataStore;

	public DisplayParameterMultipleModelModifierStorage(DataStore dataStore) {
		this.dataStore = dataStore;
	}
	@Override
	public boolean add(Modifier modifier, EditorResult result, ModifierDescriptor descriptor) throws DataStoreException {
		final MultipleModelParameterEditorResult multipleModelsResults = (MultipleModelParameterEditorResult) result;
		final ModuleParameterModifiers moduleParameterModifiers = dataStore.getRuns().getModuleParameterModifiers();

		// The names keep the order of getConfigFiles().
		String[] configFileNames = new String[ multipleModelsResults.getConfigFiles().length];
		for (int i = 0; i < configFileNames.length; i++) {
			 configFileNames[i] =  multipleModelsResults.getConfigFiles()[i].getName();
        }

		moduleParameterModifiers.add(descriptor, configFileNames, multipleModelsResults.getParameterXmls());
		moduleParameterModifiers.flush();

		return true;
	}
	@Override
	public void postProcess(Modifier modifier, EditorResults results, Set<ModifierDescriptor> descriptors) {
	}
}
