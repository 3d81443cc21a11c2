/*
 * Holds the display form of a location attribute modifier: the value set for each (location,
 * attribute) pair, kept in one map. Several single-location modifiers can be merged into one. Each
 * attribute then takes the value from the most recently created source, and the source descriptors
 * are kept per location. The HTML summary uses the group summary functions of the config, filled
 * with the modified values. Attributes those functions do not cover are listed after them.
 * Unmodified values come from the location's own attributes. The modifier has no time period.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.configscanner.ModifiableLocations;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifiableGroup;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

/**
 * Build with the five-argument constructor where getSummary or merge is used. The three-argument
 * one leaves the config and modifiable locations null.
 */
public class DisplayLocationAttributeModifier extends Modifier implements MergeableModifier, LocationsModifier {
    private final RegionConfig regionConfig;
    private LocationAttributeModifierConfig locationAttributeModifierConfig = null;
    private ModifiableLocations modifiableLocations = null;
    /**
     * Filled only by merge. Each entry maps a source modifier's first location to that modifier's
     * descriptor.
     */
    private final Map<Location, ModifierDescriptor> mergedDescriptors = new HashMap<>();
    /**
     * Every other member derives from this map. Keys pair a location with an attribute definition,
     * and values are the modified attribute values.
     */
    private Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = new HashMap<>();

    @Override
    public ModifierDescriptor getDescriptorForLocation(final Location location) {
        return mergedDescriptors.get(location);
    }

    /**
     * Each input must be a DisplayLocationAttributeModifier, because the mapping step casts to it.
     * The result keeps this instance's descriptor, config and locations, and is marked as not new.
     */
    @Override
    public MergeableModifier merge(MergeableModifier[] mergeableModifiers) {
        //construct mapping
        Map<CompoundKey<Location, AttributeDef>, Object> mapping = createModifiedAttributesMapping(mergeableModifiers);

        //construct merged modifier
        DisplayLocationAttributeModifier mergedModifier = new DisplayLocationAttributeModifier(
                getDescriptor(),
                modifierEditorType,
                modifiableLocations,
                locationAttributeModifierConfig,
                regionConfig);

        //set mapping
        mergedModifier.modifiedAttributes = mapping;
        mergedModifier.setNewModifier(false);

        for (final MergeableModifier modifier : mergeableModifiers) {
            // A source with more locations is filed under only its first sorted location. Two
            // sources whose first location is the same keep only the later one in the array.
            mergedModifier.mergedDescriptors.put(modifier.getLocations().get(0),modifier.getDescriptor());
        }

        return mergedModifier;
    }

    /**
     * Per key, the value from the modifier with the larger creation time wins. Example: A at 100
     * sets (L, level)=3 and B at 200 sets it to 5, so the result is 5. With B at 50 it stays 3. On
     * equal times the earlier array entry is kept.
     */
    private static Map<CompoundKey<Location, AttributeDef>, Object> createModifiedAttributesMapping(final MergeableModifier[] mergeableModifiers) {
        // Each Box pairs a value with its source's creation time, so later modifiers can be
        // compared against it.
        Map<CompoundKey<Location, AttributeDef>, Box<Object, Long>> temp = new HashMap<>();
        for (final MergeableModifier m : mergeableModifiers) {
            ((DisplayLocationAttributeModifier)m).modifiedAttributes.entrySet().forEach(
                    (entry) -> {
                        CompoundKey<Location,AttributeDef> key = new CompoundKey<>(entry.getKey().getKey0(), entry.getKey().getKey1());
                        // The key is replaced only when an entry exists and is strictly older.
                        // Otherwise putIfAbsent stores a first entry or leaves a newer or equal
                        // one in place.
                        if (temp.containsKey(key) && temp.get(key).getObject1() < m.getDescriptor().getCreationTime()) {
                            temp.put(key, new Box<>(entry.getValue(), m.getDescriptor().getCreationTime()));
                        } else {
                            temp.putIfAbsent(key, new Box<>(entry.getValue(), m.getDescriptor().getCreationTime()));
                        }
                    });
        }
        Map<CompoundKey<Location, AttributeDef>, Object> res = new HashMap<>();
        // Drops the timestamps and keeps only the winning values.
        temp.forEach((key, value) -> res.putIfAbsent(key, value.getObject0()));
        return res;
    }

    public ModifierDescriptor[] getMergedDescriptors() {
        return mergedDescriptors.values().toArray(new ModifierDescriptor[mergedDescriptors.size()]);
    }

    /**
     * Distinct locations taken from the keys, then sorted. getLocationList below skips the sort.
     */
    @Override
    public Locations getLocations() {
        final List<Location> locationList = new ArrayList<>();
        // Duplicates are checked with a list scan, so the cost grows with the number of keys times
        // the number of distinct locations.
        for (final CompoundKey<Location, AttributeDef> key : modifiedAttributes.keySet()) {
            final Location location = key.getKey0();
            if (!locationList.contains(location)) {
                locationList.add(location);
            }
        }
        return LocationUtils.asList(locationList).getSorted();
    }

    private Locations getLocationList() {
        final Set<Location> locationList = new HashSet<Location>();
        for (final CompoundKey<Location, AttributeDef> key : modifiedAttributes.keySet()) {
            locationList.add(key.getKey0());
        }
        return LocationUtils.asList(locationList);
    }

    public LocationAttributeModifierConfig getLocationAttributeModifierConfig() {
        return locationAttributeModifierConfig;
    }

    public Map<CompoundKey<Location, AttributeDef>, Object> getModifiedAttributes() {
        return modifiedAttributes;
    }

    public ModifiableLocations getModifiableLocations() {
        return modifiableLocations;
    }

    public DisplayLocationAttributeModifier(final ModifierDescriptor descriptor,
                                            final ModifierType modifierEditorType,
                                            final RegionConfig regionConfig) {
        super(descriptor, modifierEditorType);
        this.regionConfig = regionConfig;
    }

    public DisplayLocationAttributeModifier(final ModifierDescriptor descriptor,
                                            final ModifierType modifierEditorType,
                                            final ModifiableLocations modifiableLocations,
                                            final LocationAttributeModifierConfig locationAttributeModifierConfig,
                                            final RegionConfig regionConfig) {
        super(descriptor, modifierEditorType);
        this.regionConfig = regionConfig;
        if (modifiableLocations == null) {
            throw new IllegalArgumentException("modifiableLocations == null");
        }
        if (locationAttributeModifierConfig == null) {
            throw new IllegalArgumentException("locationAttributeModifierConfig == null");
        }
        this.modifiableLocations = modifiableLocations;
        this.locationAttributeModifierConfig = locationAttributeModifierConfig;
    }

    public void setModifiedAttributes(
            final Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes) {
        this.modifiedAttributes = modifiedAttributes;
    }

    @Override
    public Period getModifierPeriod() {
        // A location attribute change has no time window, so this always returns NEVER.
        return Period.NEVER;
    }

    @Override
    public String getSummary() {
        Locations locationList = getLocationList();
        // Summary functions are used only when the keys name exactly one location. With several
        // locations, every entry ends up in the id=value part below.
        Location selectedLocation = locationList.size() == 1 ? locationList.get(0) : null;

        Set<AttributeDef> attributeDefList = new HashSet<AttributeDef>();
        StringBuilder summary = new StringBuilder(100);
        if (selectedLocation != null) {
            // Get the summary function list
            String[] summaryFunctions = getSummaryFunctions(selectedLocation);
            // The default template attribute is marked as covered up front. It is therefore never
            // listed in the id=value part for the single location.
            final AttributeDef defaultTemplateAttribute = locationAttributeModifierConfig.getDefaultTemplateAttribute();
            if (defaultTemplateAttribute != null) {
                //make sure when adding the summary of summary functions that we won't add it again
                attributeDefList.add(defaultTemplateAttribute);
            }
            // Resolves each @id@ tag in a summary function. An unknown id is put back as @id@. A
            // value that was modified and differs from the unmodified one is shown in blue bold.
            // Otherwise the unmodified value is shown, or "-" when it is null.
            Translator rule = id -> {
                AttributeDef attributeDef = regionConfig.getAttributeDefs().get(id);
                if (attributeDef == null) {
                    return '@' + id + '@';
                }
                // Records every attribute a summary function displays, so the loop below does not
                // repeat it.
                attributeDefList.add(attributeDef);
                Object modifiedValue = getModifiedValue(selectedLocation, attributeDef);
                Object unmodified = getUnmodifiedValue(selectedLocation, attributeDef);
                if (modifiedValue != null && !ObjectUtils.equals(modifiedValue, unmodified)) {
                    return "<font color=\"blue\"><b>" + modifiedValue + "</b></font>";
                } else {
                    if (unmodified == null) return "-";
                    else return unmodified.toString();
                }
            };
            try {
                // Results of several summary functions are joined with commas, in the order
                // getSummaryFunctions returns them.
                for (int i = 0; i < summaryFunctions.length; i++) {
                    String summaryItem = TextUtils.replaceTags(summaryFunctions[i], '@', '@', rule);
                    if (i == 0)
                        summary.append(summaryItem);
                    else
                        summary.append(',' + summaryItem);
                }
            } catch (ParseException e) {
                // A malformed tag in a configured summary function surfaces as an unchecked
                // exception, not an empty summary.
                throw new RuntimeException(e);
            }
        }
        // Add the remaining modified attributes
        StringBuilder remainingSummary = new StringBuilder(16);
        for (Map.Entry<CompoundKey<Location, AttributeDef>, Object> entry : modifiedAttributes.entrySet()) {
            CompoundKey<Location, AttributeDef> key = entry.getKey();
            // Lists every entry for another location, or for an attribute no summary function
            // showed, as id=value followed by a space. When there is no single location,
            // selectedLocation is null and every entry is listed.
            if (key.getKey0() != selectedLocation || !attributeDefList.contains(key.getKey1())) {
                remainingSummary.append(key.getKey1().getId()).append('=').append(entry.getValue()).append(' ');
            }
        }
        // The function summary and the id=value list are joined with a space only when both are
        // non-empty. Two empty parts give just the html wrapper.
        if (remainingSummary.length() == 0) {
            return returnAsHtml(summary.toString());
        } else if (summary.length() == 0) {
            return returnAsHtml(remainingSummary.toString());
        } else {
            return returnAsHtml(summary.toString() + ' ' + remainingSummary);
        }
    }

    private static String returnAsHtml(String string) {
        return "<html>" + string + "</html>";
    }

    /**
     * Follows the config's group order. A group adds its summary function when it has locations,
     * the selected location is one of them, and at least one modified attribute belongs to the
     * group. Null functions and repeats are skipped.
     */
    private String[] getSummaryFunctions(final Location selectedLocation) {
        ArrayList<String> functionList = new ArrayList<>();
        for (int i = 0; i < locationAttributeModifierConfig.getGroupCount(); i++) {
            ModifiableGroup modifiableGroup = locationAttributeModifierConfig.getGroup(i);
            Locations modifiableSetLocations = modifiableLocations.getLocationsForGroup(modifiableGroup.getGroupName());
            if (modifiableSetLocations != null) {
                for (Iterator<CompoundKey<Location, AttributeDef>> iterator = modifiedAttributes.keySet().iterator(); iterator.hasNext(); ) {
                    CompoundKey<Location, AttributeDef> key = iterator.next();
                    // Check if the location is part of the group and if the modified attribute is in the group
                    if (!modifiableSetLocations.contains(selectedLocation) || !modifiableGroup.contains(key.getKey1())) {
                        continue;
                    }
                    // Add the summary function to the list
                    if (!functionList.contains(modifiableGroup.getSummaryFunction()) && modifiableGroup.getSummaryFunction() != null) {
                        functionList.add(modifiableGroup.getSummaryFunction());
                        // One matching attribute is enough for a group, so the scan of modified
                        // keys stops once its function is added.
                        break;
                    }
                }
            }
        }
        return functionList.toArray(new String[functionList.size()]);
    }

    /**
     * Matches location and attribute by reference, not equals. Returns null when the pair was not
     * modified.
     */
    private Object getModifiedValue(final Location selectedLocation,
                                    final AttributeDef attributeDef) {
        for (Map.Entry<CompoundKey<Location, AttributeDef>, Object> entry : modifiedAttributes.entrySet()) {
            CompoundKey<Location, AttributeDef> key = entry.getKey();
            if (key.getKey0() != selectedLocation || key.getKey1() != attributeDef) {
                continue;
            }
            return entry.getValue();
        }
        return null;
    }

    private static Object getUnmodifiedValue(final Location selectedLocation,
                                             final AttributeDef attributeDef) {
        // Reads the location's attributes with Long.MAX_VALUE as the time, then takes their
        // unmodified view. Values are read with TaskRunDescriptor.NONE.
        Attributes values = selectedLocation.getAttributes(Long.MAX_VALUE).getUnmodified();
        switch (attributeDef.getType()) {
            case TEXT:
                return values.getText(TaskRunDescriptor.NONE, attributeDef);
            case NUMBER:
                return values.getNumber(TaskRunDescriptor.NONE, attributeDef);
            case BOOLEAN:
                return values.getBoolean(TaskRunDescriptor.NONE, attributeDef);
            // An attribute type other than TEXT, NUMBER or BOOLEAN ends the summary with an
            // exception.
            default:
                throw new RuntimeException("Unknown type");
        }
    }
}
