/*
 * Stores location attribute edits as attribute modifiers in the data store's runs, under a given
 * modifier descriptor. For an existing location attribute modifier, add first compares the edited
 * values with the stored ones and writes nothing if they are equal. Otherwise it writes text,
 * number and boolean values for each single-location result, and expands a multi-location result
 * into its parts. postProcess reports the descriptors of locations the modifier covered but that
 * no longer appear in the edit results.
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

	public DisplayLocationAttributeModifierStorage(final DataStore dataStore) {
		this.dataStore = dataStore;
	}

    private boolean isModifierChanged(final DisplayLocationAttributeModifier displayLocationAttributeModifier, final EditorResult editorResult) {
        // A new modifier has no stored values to compare against, so it always counts as changed.
        if (displayLocationAttributeModifier.isNewModifier()) return true;

        SingleLocationAttributeEditorResult result = (SingleLocationAttributeEditorResult) editorResult;

        final Map<CompoundKey<Location, AttributeDef>,Object> modifiedAttributes = displayLocationAttributeModifier.getModifiedAttributes();
        int matchCount = 0;
        // Collects the edited values of all three kinds into one map keyed by attribute
        // definition, so each stored entry can be looked up directly. A definition that appears in
        // two kinds keeps the value added last.
        final Map<AttributeDef, Object> attributes = new HashMap<AttributeDef, Object> ();
        for(int i = 0; i < ((SingleLocationAttributeEditorResult)editorResult).textModifiersCount(); i++) {
            attributes.put(((SingleLocationAttributeEditorResult)editorResult).getAttributeDefTextModifier(i), ((SingleLocationAttributeEditorResult)editorResult).getModifiedText(i));
        }
        for(int i = 0; i < ((SingleLocationAttributeEditorResult)editorResult).booleanModifiersCount(); i++) {
            attributes.put(((SingleLocationAttributeEditorResult)editorResult).getAttributeDefBooleanModifier(i), ((SingleLocationAttributeEditorResult) editorResult).getModifiedBoolean(i));
        }
        for(int i = 0; i < ((SingleLocationAttributeEditorResult)editorResult).numberModifiersCount(); i++) {
            attributes.put(((SingleLocationAttributeEditorResult)editorResult).getAttributeDefNumberModifier(i), ((SingleLocationAttributeEditorResult)editorResult).getModifiedNumber(i));
        }
        final Location location = ((SingleLocationAttributeEditorResult)editorResult).getLocation();
        for(Map.Entry<CompoundKey<Location, AttributeDef>,Object> entry : modifiedAttributes.entrySet()) {
            // Only stored entries at the edited result's location are compared. Entries for other
            // locations are ignored.
            if(!entry.getKey().getKey0().equals(location)) {
                continue;
            }
            matchCount++;
            final Object newValue = attributes.get(entry.getKey().getKey1());
            final Object oldValue = entry.getValue();
            final AttributeDef attributeDef = entry.getKey().getKey1();
            // A stored attribute with no edited value counts as a change, because the attribute
            // was removed.
            if(newValue == null) return true;
            if(attributeDef.getType() == AttributeDef.Type.NUMBER) {
                // Numbers are compared as doubles, so a stored Integer 5 equals an edited Double
                // 5.0.
                if(((Number)newValue).doubleValue() != (((Number)oldValue).doubleValue())) return true;
            } else if(attributeDef.getType() == AttributeDef.Type.TEXT) {
                if(!TextUtils.equals((String)newValue, (String)oldValue)) return true;
            } else if(attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
                // An attribute of any other type is counted as matched without any value
                // comparison.
                if(((Boolean)newValue).booleanValue() != ((Boolean)oldValue).booleanValue()) return true;
            }
        }
        //All matching values are equal; changed only if the number of attributes differs
        if(matchCount != result.size()) {
            // All compared values are equal here, so a different count means attributes were
            // added. For example, two stored and three edited attributes give 2 against
            // result.size() and count as changed.
            return true;
        }
        return false;
    }

    /**
     * Checks for any location for which the modifier is present that no EditorResult is present
     * @param modifier            the Modifier used during the edit.
     * @param results             the collection of EditorResults.
     * @param result              any descriptors that are no longer necessary should be added to this set
     */
    @Override
    public void postProcess(final Modifier modifier, final EditorResults results, final Set<ModifierDescriptor> result) {
        // Any other modifier type contributes no descriptors.
        if(!(modifier instanceof DisplayLocationAttributeModifier)) return;

        final Set<Location> changedLocations = new HashSet<Location>();
        final Set<Location> locatedEdited = new HashSet<Location>();
        final DisplayLocationAttributeModifier displayLocationAttributeModifier = (DisplayLocationAttributeModifier) modifier;
        // Starts from every location the modifier has stored attributes for.
        displayLocationAttributeModifier.getModifiedAttributes().keySet().forEach(locationAttributeDefCompoundKey -> changedLocations.add(locationAttributeDefCompoundKey.getKey0()));

        // The results are cast without a check, so any other EditorResults type throws
        // ClassCastException here.
        final LocationAttributeEditorResults locationAttributeEditorResults = (LocationAttributeEditorResults) results;
        for(int i = 0; i < locationAttributeEditorResults.numberOfModifiers(); i++) {
			final SingleLocationAttributeEditorResult singleResult = (SingleLocationAttributeEditorResult) locationAttributeEditorResults.getEditorResult(i);
			locatedEdited.add(singleResult.getLocation());
        }
 
        // Locations left after removal were covered by the modifier but have no result in this
        // edit. For example, if the modifier covers A and B and the results hold only A, B's
        // descriptor is added to the result set.
        changedLocations.removeAll(locatedEdited);
		changedLocations.forEach(location -> result.add(((DisplayLocationAttributeModifier) modifier).getDescriptorForLocation(location)));
    }

    @Override
	public boolean add(final Modifier modifier, final EditorResult editorResult, final ModifierDescriptor modifierDescriptor) throws DataStoreException {
		// Attribute modifiers are written only under concrete descriptors, so a template
		// descriptor is rejected before anything is stored.
		if (modifierDescriptor.isTemplate())
			throw new IllegalArgumentException("modifierDescriptor.isTemplate()");
        if(modifier instanceof DisplayLocationAttributeModifier) {
			final DisplayLocationAttributeModifier displayLocationAttributeModifier = (DisplayLocationAttributeModifier) modifier;
			//when we reedit an existing modifier we need to check first if we actually changed anything, in case the edit is undone
			if (!isModifierChanged(displayLocationAttributeModifier, editorResult)) {
				return false;
			}
            addAttributeModifiers(modifierDescriptor, (SingleLocationAttributeEditorResult) editorResult);
        } else if(editorResult instanceof MultipleLocationAttributeEditorResult) {
            final MultipleLocationAttributeEditorResult multipleLocationAttributeEditorResult = (MultipleLocationAttributeEditorResult)editorResult;
            // Every part of a multi-location result is written under the same descriptor.
            for(int i = 0; i < multipleLocationAttributeEditorResult.count(); i++) {
                final SingleLocationAttributeEditorResult result = multipleLocationAttributeEditorResult.getSingleLocationAttributeEditorResult(i);
                addAttributeModifiers(modifierDescriptor, result);
            }
        } else {
            // Any other result is cast to the single-location type and throws ClassCastException
            // if it is not one.
            addAttributeModifiers(modifierDescriptor, (SingleLocationAttributeEditorResult) editorResult);
        }
    	return true;
	}

    private void addAttributeModifiers(final ModifierDescriptor modifierDescriptor, final SingleLocationAttributeEditorResult result) throws DataStoreException {
        // Writes all text values, then all numbers, then all booleans, each at the result's single
        // location through the matching overload of add.
        for(int i = 0; i < result.textModifiersCount(); i++) {
            final AttributeDef attributeDef = result.getAttributeDefTextModifier(i);
            final String attributeModifier = result.getModifiedText(i);
            final Location location = result.getLocation();
            dataStore.getRuns().getAttributeModifiers().add(modifierDescriptor, location, attributeDef, attributeModifier);
        }
        for(int i = 0; i < result.numberModifiersCount(); i++) {
            final AttributeDef attributeDef = result.getAttributeDefNumberModifier(i);
            final double attributeModifier = result.getModifiedNumber(i);
            final Location location = result.getLocation();
            dataStore.getRuns().getAttributeModifiers().add(modifierDescriptor, location, attributeDef, attributeModifier);
        }
        for(int i = 0; i < result.booleanModifiersCount(); i++) {
            final AttributeDef attributeDef = result.getAttributeDefBooleanModifier(i);
            final boolean attributeModifier = result.getModifiedBoolean(i);
            final Location location = result.getLocation();
            dataStore.getRuns().getAttributeModifiers().add(modifierDescriptor, location, attributeDef, attributeModifier);
        }
    }
}
