/*
 * Holds a modifier's edited location attribute values, keyed by pairs of location and attribute
 * definition, and derives from them the touched locations and a one-line HTML summary.
 * getLocations returns the distinct locations sorted, while getSummary works from an unsorted
 * distinct set and formats each entry as id=value, rendering DATETIME attributes through the
 * supplied FastDateFormat. setModifiedAttributes replaces the map wholesale and
 * getModifiedAttributes hands out the live map, so callers that edit it change what the summary
 * shows. The modifier reports no time period.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.Period;

/**
 * GUI modifier class for editing location attributes of different locations in a single modifiersdisplay layer.
 */
public class DisplayNonMergableLocationAttributeModifier extends Modifier implements LocationsModifier {

    private final AttributeDefs attributeDefs;

    /**
     * Used only to turn DATETIME attribute values into text for the summary.
     */
    private final FastDateFormat fastDateFormat;

    /**
     * Keyed by location and attribute definition, so a location holds at most one value per
     * attribute; HashMap iteration order is not fixed, so the order of summary items can vary.
     */
    private Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = new HashMap<CompoundKey<Location, AttributeDef>, Object>();



    /**
     * Returns the live map, not a copy; changes made through it are this modifier's state.
     */
    public Map<CompoundKey<Location, AttributeDef>, Object> getModifiedAttributes() {
        return modifiedAttributes;
    }

    //---------------------------------------------------------------------------------------------------
    public Locations getLocations() {
        // The contains check keeps the first occurrence of each location; for example, keys (A,x),
        // (B,y), (A,z) give [A, B] before sorting.
        List<Location> locations = new ArrayList<Location>();
        for (CompoundKey<Location, AttributeDef> key : modifiedAttributes.keySet()) {
            Location location = key.getKey0();
            if (!locations.contains(location)){
                locations.add(location);
            }
        }
        return LocationUtils.asList(locations).getSorted();
    }

    //---------------------------------------------------------------------------------------------------
    private Locations getLocationList() {
        // Same distinct locations as getLocations but without sorting, for callers that only need
        // the count and the single element.
        Set<Location> locations = new HashSet<Location>();
        for (CompoundKey<Location, AttributeDef> key : modifiedAttributes.keySet()) {
            locations.add(key.getKey0());
        }
        return LocationUtils.asList(locations);
    }

    //-----------------------------------------------------------------------------
    // Constructors
    //-----------------------------------------------------------------------------

    public DisplayNonMergableLocationAttributeModifier(ModifierDescriptor modifierDescriptor,
                                                       ModifierType modifierType,
                                                       AttributeDefs attributeDefs, FastDateFormat fastDateFormat) {
        super(modifierDescriptor, modifierType);
        this.attributeDefs = attributeDefs;
        this.fastDateFormat = fastDateFormat;
    }

    /**
     * Stores the reference as passed, so the caller's map becomes this modifier's state.
     */
    public void setModifiedAttributes(Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes) {
        this.modifiedAttributes = modifiedAttributes;
    }

    //-----------------------------------------------------------------------------
    // Methods
    //-----------------------------------------------------------------------------

    public Period getModifierPeriod() {
        // Location attribute edits are not tied to a time span, so the period is always NEVER.
        return Period.NEVER;
    }

    @Override
    public String getSummary() {
        Locations locations = getLocationList();
        // The one shared location when all entries belong to the same location, otherwise null.
        Location location = (locations.size() == 1) ? locations.get(0) : null;
        Set<AttributeDef> locationAttributeDefs = new HashSet<AttributeDef>();
        StringBuilder sb = new StringBuilder(16);
        for (Map.Entry<CompoundKey<Location, AttributeDef>, Object> entry : modifiedAttributes.entrySet()) {
            CompoundKey<Location, AttributeDef> key = entry.getKey();

            AttributeDef attributeDef = key.getKey1();
            if (key.getKey0() == location && locationAttributeDefs.contains(attributeDef)) continue;

            // DATETIME values go through the formatter and other values are appended as they are;
            // for example, an attribute with id "level" and value 2.5 appends "level=2.5 ",
            // trailing space included.
            Object value = attributeDef.getType() != AttributeDef.Type.DATETIME ? entry.getValue() :
                    fastDateFormat.format(entry.getValue());
            sb.append(attributeDef.getId()).append('=').append(value).append(' ');
        }
        return returnAsHtml(sb.toString());
    }



    /**
     * Swing components render text that starts with the html tag as HTML.
     */
    private static String returnAsHtml(String str) {
        return "<html>" + str + "</html>";
    }
}
