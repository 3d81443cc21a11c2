/*
 * Compares and stores location attribute edits. isModifierChanged checks an edited single-location
 * result against the attribute values a stored modifier holds for that location. postProcess adds
 * to the caller's set the descriptors of locations the edit dropped. add writes the edited values
 * under a descriptor, one entry per attribute, through addAttributeModifiers. All writes go to the
 * DataStore given at construction.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.Modifier;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.TextUtils;

public class DisplayLocationAttributeModifierStorage implements EditorResultStorage {

	private final DataStore dataStore;

	public DisplayLocationAttributeModifierStorage(DataStore dataStore) {
		this.dataStore = dataStore;
	}

	@Override
	public boolean isModifierChanged(Modifier modifier, EditorResult result) {
		// Any type mismatch, or a modifier that is new, is reported as changed, so it is saved
		// without any comparison.
		if (!(modifier instanceof DisplayLocationAttributeModifier)) {
			return true;
		}
		if (!(result instanceof SingleLocationAttributeEditorResult)) {
			return true;
		}
		final DisplayLocationAttributeModifier displayLocationModifier = (DisplayLocationAttributeModifier) modifier;
		if (displayLocationModifier.isNewModifier()) {
			return true;
		}
		final SingleLocationAttributeEditorResult editorResultToSave = (SingleLocationAttributeEditorResult) result;
		final Map<CompoundKey<Location, AttributeDef>, Object> modifiersToSave = displayLocationModifier.getModifiedAttributes();

		// collect the edited values per attribute
		final Map<AttributeDef, Object> editorModifiers = new HashMap<>();
		// Keys are attribute definitions, so an attribute found in two of the four lists keeps the
		// value from the later list.
		for (int i = 0; i < ((SingleLocationAttributeEditorResult) result).textModifiersCount(); i++) {
			editorModifiers.put(((SingleLocationAttributeEditorResult) result).getAttributeDefTextModifier(i), ((SingleLocationAttributeEditorResult) result).getModifiedText(i));
		}
		for (int i = 0; i < ((SingleLocationAttributeEditorResult) result).booleanModifiersCount(); i++) {
			editorModifiers.put(((SingleLocationAttributeEditorResult) result).getAttributeDefBooleanModifier(i), ((SingleLocationAttributeEditorResult) result).getModifiedBoolean(i));
		}
		for (int i = 0; i < ((SingleLocationAttributeEditorResult) result).numberModifiersCount(); i++) {
			editorModifiers.put(((SingleLocationAttributeEditorResult) result).getAttributeDefNumberModifier(i), ((SingleLocationAttributeEditorResult) result).getModifiedNumber(i));
		}
		for (int i = 0; i < ((SingleLocationAttributeEditorResult) result).dateTimeModifiersCount(); i++) {
			editorModifiers.put(((SingleLocationAttributeEditorResult) result).getAttributeDefDateTimeModifier(i), ((SingleLocationAttributeEditorResult) result).getModifiedDateTime(i));
		}

		final Location location = ((SingleLocationAttributeEditorResult) result).getLocation();
		// Counts the stored entries that belong to the result's location, for the size check at
		// the end.
		int counter = 0;

		for (final Map.Entry<CompoundKey<Location, AttributeDef>, Object> entrySet : modifiersToSave.entrySet()) {
			// Entries for other locations are compared by other results, so they are skipped and
			// not counted.
			if (!entrySet.getKey().getKey0().fastEquals(location)) {
				continue;
			}
			counter++;

			final Object editedValue = editorModifiers.get(entrySet.getKey().getKey1());
			final Object modifiedValue = entrySet.getValue();
			final AttributeDef attributeDef = entrySet.getKey().getKey1();
			// A stored attribute with no edited value means the attribute was taken out in the
			// editor.
			if (editedValue == null) {
				return true;
			}
			// Numbers are compared as doubles, so an Integer 2 and a Double 2.0 count as equal.
			if (attributeDef.getType() == AttributeDef.Type.NUMBER
					&& ((Number) editedValue).doubleValue() != ((Number) modifiedValue).doubleValue()) {
				return true;
			}
			if (attributeDef.getType() == AttributeDef.Type.TEXT
					&& !TextUtils.equals((String) editedValue, (String) modifiedValue)) {
				return true;
			}
			if (attributeDef.getType() == AttributeDef.Type.BOOLEAN
					&& ((Boolean) editedValue).booleanValue() != ((Boolean) modifiedValue)) {
				return true;
			}
			if (attributeDef.getType() == AttributeDef.Type.DATETIME
					&& ((Long) editedValue).longValue() != ((Long) modifiedValue)) {
				return true;
			}
		}

		// check for removed
		return counter != editorResultToSave.size();
	}

	@Override
	public void postProcess(Modifier modifier, EditorResults results, Set<ModifierDescriptor> descriptors) {
		if (!(modifier instanceof DisplayLocationAttributeModifier)) {
			return;
		}
		if (!(results instanceof LocationAttributeEditorResults)) {
			return;
		}
		// check for removed locations
		final Set<Location> originalLocations = new HashSet<>();
		final Set<Location> currentLocations = new HashSet<>();
		
		
		final DisplayLocationAttributeModifier displayLocationModifier = (DisplayLocationAttributeModifier) modifier;
		displayLocationModifier.getModifiedAttributes().keySet().forEach(key->originalLocations.add(key.getKey0()));
		LocationAttributeEditorResults locadts = (LocationAttributeEditorResults) results;
		
		for (int i = 0; i < locadts.numberOfModifiers(); i++) {
			// Each editor result here must be a SingleLocationAttributeEditorResult, or the cast
			// throws ClassCastException.
			currentLocations.add(((SingleLocationAttributeEditorResult)locadts.getEditorResult(i)).getLocation());
		}
		originalLocations.removeAll(currentLocations);
		
		originalLocations.forEach(location->descriptors.add(displayLocationModifier.getDescriptorForLocation(location)));
		
	}

	@Override
	public boolean add(Modifier modifier, EditorResult result, ModifierDescriptor descriptor) throws DataStoreException {

		// Template descriptors are rejected before anything is written.
		if (descriptor.isTemplate()) {
			throw new IllegalArgumentException("modifierDescriptor.isTemplate()");
		}
		if (result instanceof SingleLocationAttributeEditorResult) {
			addAttributeModifiers(dataStore, descriptor, ((SingleLocationAttributeEditorResult) result));
			return true;
		} else if (result instanceof MultipleLocationAttributeEditorResult) {
			MultipleLocationAttributeEditorResult multipleLocationAttributeEditor = ((MultipleLocationAttributeEditorResult) result);
			// Each single-location part is written under the same descriptor, in index order.
			for (int i = 0; i < multipleLocationAttributeEditor.count(); i++) {
				SingleLocationAttributeEditorResult singleLocationAttributeEditorResult = multipleLocationAttributeEditor.getSingleLocationAttributeEditorResult(i);
				addAttributeModifiers(dataStore, descriptor, singleLocationAttributeEditorResult);
			}
		} else {
			addAttributeModifiers(dataStore, descriptor, ((SingleLocationAttributeEditorResult) result));
		}

		return true;
	}

	/**
	 * Writes values in type order: text, number, boolean, date-time. Each value is one add call
	 * keyed by the descriptor, the result's location and the attribute definition. Date-time
	 * values are passed as a long.
	 */
	public static void addAttributeModifiers(DataStore dataStore, ModifierDescriptor descriptor, SingleLocationAttributeEditorResult result) throws DataStoreException {
		for (int i = 0; i < result.textModifiersCount(); i++) {
			final AttributeDef<String> attributeDef = result.getAttributeDefTextModifier(i);
			final String text = result.getModifiedText(i);
			Location location = result.getLocation();
			dataStore.getRuns().getAttributeModifiers().add(descriptor, location, attributeDef, text);
		}

		for (int i = 0; i < result.numberModifiersCount(); i++) {
			AttributeDef<Double> attributeDef = result.getAttributeDefNumberModifier(i);
			double number = result.getModifiedNumber(i);
			Location location = result.getLocation();
			dataStore.getRuns().getAttributeModifiers().add(descriptor, location, attributeDef, number);
		}

		for (int i = 0; i < result.booleanModifiersCount(); i++) {
			AttributeDef<Boolean> attributeDef = result.getAttributeDefBooleanModifier(i);
			boolean value = result.getModifiedBoolean(i);
			Location location = result.getLocation();
			dataStore.getRuns().getAttributeModifiers().add(descriptor, location, attributeDef, value);
		}
		for (int i = 0; i < result.dateTimeModifiersCount(); i++) {
			AttributeDef<Long> attributeDef = result.getAttributeDefDateTimeModifier(i);
			long milli = result.getModifiedDateTime(i);
			Location location = result.getLocation();
			dataStore.getRuns().getAttributeModifiers().add(descriptor, location, attributeDef, milli);
		}
	}
}
