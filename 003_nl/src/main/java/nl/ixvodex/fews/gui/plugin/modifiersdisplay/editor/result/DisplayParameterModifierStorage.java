/*
 * Stores edited module parameter XML as a module parameter modifier for the config files and
 * location the display modifier names. add casts the modifier and the result, so it must receive a
 * DisplayParameterModifier together with ParameterEditorResults. postProcess does nothing.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import java.util.Set;

import javax.swing.JOptionPane;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.Messages;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayParameterModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifiers;
import nl.ixvodex.util.WindowUtils;

public class DisplayParameterModifierStorage implements EditorResultStorage {

	private final DataStore dataStore;

	public DisplayParameterModifierStorage(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	@Override
	public void postProcess(Modifier modifier, EditorResults results, Set<ModifierDescriptor> descriptors) {
	}

	@Override
	public boolean add(Modifier modifier, EditorResult result, ModifierDescriptor descriptor) throws DataStoreException {
		final ParameterEditorResults modifierResults = (ParameterEditorResults) result;
		
		final DisplayParameterModifier displayParametersModifier = (DisplayParameterModifier) modifier;
	
		// Config files the modifier applies to
		final String[] modifiedConfigFiles = displayParametersModifier.getModAppliesToConfigFiles();
		// Get the results from the editor
		final String parameterXml = modifierResults.getParameters();
		// When the editor returns no XML, an information dialog is shown and add returns false, so
		// nothing is stored.
		if (parameterXml == null) {
			JOptionPane.showMessageDialog(WindowUtils.findTopWindow(),Messages.get("Error.NoChangeDetected"), "ModifiersDisplay", JOptionPane.INFORMATION_MESSAGE );
			return false;
		}
		addModelParameterModifier(dataStore, modifiedConfigFiles, descriptor, parameterXml, displayParametersModifier.getLocation() );
		return true;
	}

	private static void addModelParameterModifier(DataStore dataStore, String[] modifiedConfigFiles, ModifierDescriptor modifierDescriptor, String parameterXml, Location location) throws DataStoreException {
		final ModuleParameterModifiers moduleParameterModifiers = dataStore.getRuns().getModuleParameterModifiers();
		// The entry is added and then flushed within the same call.
		moduleParameterModifiers.add(modifierDescriptor, modifiedConfigFiles, parameterXml, location);
		moduleParameterModifiers.flush();
	}
}
