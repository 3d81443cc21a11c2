/*
 * Decides whether an editor result would change a location attribute modifier, collects
 * descriptors for locations that the edited results no longer cover, and writes each text, number,
 * boolean and date-time value of a result into the data store's attribute modifiers under one
 * descriptor. isModifierChanged compares the result's values with the modifier's (location,
 * attribute) entries. postProcess feeds the caller's removal set. add sends single-location and
 * multiple-location results to addAttributeModifiers. The only state is the data store given to
 * the constructor, which only the write path uses.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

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

    /**
     * Target of every write made by add; fixed at construction.
     */
    private final DataStore dataStore;

    public DisplayLocationAttributeModifierStorage(DataStore dataStore) {
        this.dataStore = dataStore;
    }
    
    /**
     * Checks whether any of the result elements corresponds to an entry in modifier's modified attributes and
     * whether new value is different from modifier value.
     * @param modifier a modifier
     * @param editorResult an editor result
     * @return true if new location attribute modifier entry will be added to modifier when calling 
     *      {@link #add(Modifier, EditorResult, ModifierDescriptor)}.
     */
    public boolean isModifierChanged(Modifier modifier, EditorResult editorResult) {
        // A modifier of another type, a result that is not a single-location result, or a new
        // modifier all count as changed without comparing any values.
        if (!(modifier instanceof DisplayLocationAttributeModifier))
            return true;
        if (!(editorResult instanceof SingleLocationAttributeEditorResult))
            return true;
        DisplayLocationAttributeModifier locationAttributeModifier = (DisplayLocationAttributeModifier) modifier;
        if (locationAttributeModifier.isNewModifier())
            return true;

        SingleLocationAttributeEditorResult singleResult = (SingleLocationAttributeEditorResult) editorResult;
        SortedMap<CompoundKey<Location, AttributeDef>, Object> modifierEntries = locationAttributeModifier.getModifiedAttributes();
        // Merges the result's four typed lists into one map keyed by attribute. If an attribute
        // appears in more than one list, the later loop wins, so the date-time value is the one
        // kept.
        Map<AttributeDef, Object> resultModifiers = new HashMap<>();

        for (int i = 0; i < singleResult.textModifiersCount(); i++) {
            resultModifiers.put(singleResult.getAttributeDefTextModifier(i), singleResult.getModifiedText(i));
        }
        for (int i = 0; i < singleResult.booleanModifiersCount(); i++) {
            resultModifiers.put(singleResult.getAttributeDefBooleanModifier(i), singleResult.getModifiedBoolean(i));
        }
        for (int i = 0; i < singleResult.numberModifiersCount(); i++) {
            resultModifiers.put(singleResult.getAttributeDefNumberModifier(i), singleResult.getModifiedNumber(i));
        }
        for (int i = 0; i < singleResult.dateTimeModifiersCount(); i++) {
            resultModifiers.put(singleResult.getAttributeDefDateTimeModifier(i), singleResult.getModifiedDateTime(i));
        }
        int matchCount = 0;
        Location location = singleResult.getLocation();
        // at a moment, we loop over modifier entries, finding match within the result; not second way around
        for (Map.Entry<CompoundKey<Location, AttributeDef>, Object> entry : modifierEntries.entrySet()) {
            // Only entries for the result's own location take part; entries for other locations
            // are neither compared nor counted.
            if (!entry.getKey().getKey0().fastEquals(location))
                continue;
            // Counts the modifier entries for this location, checked against the result's size
            // after the loop.
            matchCount++;
            Object resultValue = resultModifiers.get(entry.getKey().getKey1());
            Object entryValue = entry.getValue();
            AttributeDef attributeDef = entry.getKey().getKey1();
            
            // An attribute the result does not hold, or a null stored value, counts as a change.
            if (resultValue == null || entryValue == null) 
                return true;
            // Values are compared by the attribute's declared type, and the casts assume the
            // stored object has that type. Numbers are compared as doubles, so an Integer 3 and a
            // Double 3.0 are equal.
            if (attributeDef.getType() == AttributeDef.Type.NUMBER && ((Number) resultValue).doubleValue() != ((Number) entryValue).doubleValue()) 
                return true;
            if (attributeDef.getType() == AttributeDef.Type.TEXT && !TextUtils.equals((String) resultValue, (String) entryValue))
                return true;
            if (attributeDef.getType() == AttributeDef.Type.BOOLEAN && ((Boolean) resultValue).booleanValue() != ((Boolean) entryValue).booleanValue()) 
                return true;
            if (attributeDef.getType() == AttributeDef.Type.DATETIME && ((Long) resultValue).longValue() != ((Long) entryValue).longValue())
                return true;
        }
        // Equal values are not enough. If the modifier has 2 entries for this location and
        // singleResult.size() is 3, the result adds something, so it is reported as changed.
        if (matchCount != singleResult.size())
            return true;
        
        return false;
    }

    /**
     * Adds the descriptors of locations that are in the modifier's modified attributes but no longer in the editor results
     */
    public void postProcess(Modifier modifier, EditorResults editorResults, Set<ModifierDescriptor> toRemove) {
        if (!(modifier instanceof DisplayLocationAttributeModifier))
            return;
        if (!(editorResults instanceof LocationAttributeEditorResults))
            return;
        
        // Set difference of locations. If the modifier covers A, B and C and the results cover A
        // and C, only B's descriptor is added to toRemove.
        Set<Location> modifierLocations = new HashSet<>();
        Set<Location> resultLocations = new HashSet<>();
        DisplayLocationAttributeModifier locationAttributeModifier = (DisplayLocationAttributeModifier) modifier;
        locationAttributeModifier.getModifiedAttributes().keySet().forEach(key -> modifierLocations.add(key.getKey0()));
        LocationAttributeEditorResults results = (LocationAttributeEditorResults) editorResults;
        // Every editor result in the list is cast to a single-location result.
        for (int i=0; i< results.numberOfModifiers(); i++)
            resultLocations.add(((SingleLocationAttributeEditorResult) results.getEditorResult(i)).getLocation());
        
        modifierLocations.removeAll(resultLocations);
        modifierLocations.forEach(location -> toRemove.add(locationAttributeModifier.getDescriptorForLocation(location)));
    }
    
    

    @Override
    public boolean add(Modifier modifier, EditorResult editorResult, ModifierDescriptor modifierDescriptor) throws DataStoreException {
        // Template descriptors are rejected before anything is written.
        if (modifierDescriptor.isTemplate()) throw new IllegalArgumentException("modifierDescriptor.isTemplate()");
        // A result of any type other than the two checked here falls to the last branch and is
        // cast to a single-location result.
        if(editorResult instanceof SingleLocationAttributeEditorResult){
            addAttributeModifiers(dataStore, modifierDescriptor, (SingleLocationAttributeEditorResult)editorResult);
        }else if(editorResult instanceof MultipleLocationAttributeEditorResult){
            MultipleLocationAttributeEditorResult results = (MultipleLocationAttributeEditorResult)editorResult;
            for (int i = 0; i < results.count(); i++) {
                SingleLocationAttributeEditorResult result = results.getSingleLocationAttributeEditorResult(i);
                addAttributeModifiers(dataStore, modifierDescriptor, result);
            }            
        }else
            addAttributeModifiers(dataStore, modifierDescriptor, (SingleLocationAttributeEditorResult)editorResult);
        // Returns true whenever the writes finish; a DataStoreException from the store is passed
        // on to the caller.
        return true;
    }

    /**
     * Writes one attribute modifier per typed value, all at the result's location, in the order
     * text, number, boolean, date-time. In each loop the attribute definition is held in
     * modifiedValue and the value in modifiedAttributeDef.
     */
    public static void addAttributeModifiers(DataStore dataStore, ModifierDescriptor modifierDescriptor, SingleLocationAttributeEditorResult editorResult) throws DataStoreException {
        for (int j = 0; j < editorResult.textModifiersCount(); j++) {
            AttributeDef modifiedValue = editorResult.getAttributeDefTextModifier(j);
            String modifiedAttributeDef = editorResult.getModifiedText(j);
            Location modifiedLocation = editorResult.getLocation();
            dataStore.getRuns().getAttributeModifiers().add(modifierDescriptor, modifiedLocation, modifiedValue, modifiedAttributeDef);
        }
        for (int j = 0; j < editorResult.numberModifiersCount(); j++) {
            AttributeDef modifiedValue = editorResult.getAttributeDefNumberModifier(j);
            double modifiedAttributeDef = editorResult.getModifiedNumber(j);
            Location modifiedLocation = editorResult.getLocation();
            dataStore.getRuns().getAttributeModifiers().add(modifierDescriptor, modifiedLocation, modifiedValue, modifiedAttributeDef);
        }
        for (int j = 0; j < editorResult.booleanModifiersCount(); j++) {
            AttributeDef modifiedValue = editorResult.getAttributeDefBooleanModifier(j);
            boolean modifiedAttributeDef = editorResult.getModifiedBoolean(j);
            Location modifiedLocation = editorResult.getLocation();
            dataStore.getRuns().getAttributeModifiers().add(modifierDescriptor, modifiedLocation, modifiedValue, modifiedAttributeDef);
        }
        for (int j = 0; j < editorResult.dateTimeModifiersCount(); j++) {
            AttributeDef modifiedValue = editorResult.getAttributeDefDateTimeModifier(j);
            long modifiedAttributeDef = editorResult.getModifiedDateTime(j);
            Location modifiedLocation = editorResult.getLocation();
            dataStore.getRuns().getAttributeModifiers().add(modifierDescriptor, modifiedLocation, modifiedValue, modifiedAttributeDef);
        }
    }
    

    
}
