/*
 * Collects the edits made to one location's attribute table as three separate lists of text,
 * number and boolean values, each entry paired with an attribute definition and a location. The
 * add methods act as upserts: an entry counts as the same when both its attribute definition and
 * its location are the identical objects, and then only the stored value is replaced and the entry
 * keeps its place in the list. Callers read the results back by index, using the count method of
 * each list as the bound. isEmpty() reports whether any edit at all was recorded.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;

/**
 * When a table of locations and attributes is edited via a location oriented editor
 * a bigger list of modifiers must be captured.
 */

public class LocationAttributeEditorResult implements EditorResult {


    private final ArrayList<TextAttributeModifier> textAttributeModifiers = new ArrayList<TextAttributeModifier>();
    private final ArrayList<NumberAttributeModifier> numberAttributeModifiers = new ArrayList<NumberAttributeModifier>();
    private final ArrayList<BooleanAttributeModifier> booleanAttributeModifiers = new ArrayList<BooleanAttributeModifier>();

    /**
     * The location of the whole result; the constructor always sets it, and each entry still keeps
     * its own location.
     */
    private Location location = Location.NONE;

    public LocationAttributeEditorResult(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * A mutable entry; the add method changes value in place when the same attribute and location
     * come in again.
     */
    static private class BooleanAttributeModifier {
        boolean value;
        AttributeDef attributeDef;
        Location location;

        private BooleanAttributeModifier(boolean value, AttributeDef attributeDef, Location location) {
            this.value = value;
            this.attributeDef = attributeDef;
            this.location = location;
        }
    }

    static private class NumberAttributeModifier {
        double value;
        AttributeDef attributeDef;
        Location location;

        private NumberAttributeModifier(double value, AttributeDef attributeDef, Location location) {
            this.value = value;
            this.attributeDef = attributeDef;
            this.location = location;
        }
    }

    static private class TextAttributeModifier {
        String text;
        AttributeDef attributeDef;
        Location location;

        private TextAttributeModifier(String text, AttributeDef attributeDef, Location location) {
            this.text = text;
            this.attributeDef = attributeDef;
            this.location = location;
        }
    }

    /**
     * Matching is by reference, so an equal but different AttributeDef or Location object adds a
     * second entry instead of replacing the first.
     */
    public void addBooleanAttributeModifier(boolean value, AttributeDef attributeDef, Location location) {
        BooleanAttributeModifier booleanAttributeModifier = new BooleanAttributeModifier(value, attributeDef, location);
        for (BooleanAttributeModifier currentModifier : booleanAttributeModifiers) {
            if (currentModifier.attributeDef == attributeDef && currentModifier.location == location) {
                currentModifier.value = value;
                return; // already present, just override the value.
            }
        }
        // New pairs are appended, so indexes follow the order in which each attribute and location
        // pair was first added.
        booleanAttributeModifiers.add(booleanAttributeModifier);
    }

    public void addTextAttributeModifier(String text, AttributeDef attributeDef, Location location) {
        TextAttributeModifier textAttributeModifier = new TextAttributeModifier(text, attributeDef, location);
        for (TextAttributeModifier currentModifier : textAttributeModifiers) {
            if (currentModifier.attributeDef == attributeDef && currentModifier.location == location) {
                currentModifier.text = text;
                return; // already present, just override the value.
            }
        }
        textAttributeModifiers.add(textAttributeModifier);
    }

    /**
     * The number counterpart of addBooleanAttributeModifier, with the same reference matching and
     * in-place replacement.
     */
    public void addValueAttributeModifier(double value, AttributeDef attributeDef, Location location) {
        NumberAttributeModifier valueAttributeModifier = new NumberAttributeModifier(value, attributeDef, location);
        for (NumberAttributeModifier currentModifier : numberAttributeModifiers) {
            if (currentModifier.attributeDef == attributeDef && currentModifier.location == location) {
                currentModifier.value = value;
                return; // already present, just override the value.
            }
        }
        numberAttributeModifiers.add(valueAttributeModifier);
    }

    public int textModifiersCount() {
        return textAttributeModifiers.size();
    }

    public int booleanModifiersCount() {
        return booleanAttributeModifiers.size();
    }

    public int numberModifiersCount() {
        return numberAttributeModifiers.size();
    }

    /**
     * Index i must lie between 0 and textModifiersCount() - 1; outside that range ArrayList.get
     * throws IndexOutOfBoundsException.
     */
    public AttributeDef getAttributeDefTextModifier(int i) {
        return textAttributeModifiers.get(i).attributeDef;
    }

    public String getModifiedText(int i) {
        return textAttributeModifiers.get(i).text;
    }

    public Location getLocationTextModifier(int i) {
        return textAttributeModifiers.get(i).location;
    }


    public AttributeDef getAttributeDefNumberModifier(int i) {
        return numberAttributeModifiers.get(i).attributeDef;
    }

    public AttributeDef getAttributeDefBooleanModifier(int i) {
        return booleanAttributeModifiers.get(i).attributeDef;
    }

    /**
     * Index i comes from the number list, bounded by numberModifiersCount(), and is the same index
     * used with getAttributeDefNumberModifier and getLocationAttributeModifier.
     */
    public double getModifiedNumber(int i) {
        return numberAttributeModifiers.get(i).value;
    }

    public boolean getModifiedBoolean(int i) {
        return booleanAttributeModifiers.get(i).value;
    }

    /**
     * Returns the location of the i-th number entry; text and boolean entries have their own
     * location getters.
     */
    public Location getLocationAttributeModifier(int i) {
        return numberAttributeModifiers.get(i).location;
    }

    public Location getLocationBooleanModifier(int i) {
        return booleanAttributeModifiers.get(i).location;
    }

    /**
     * True only when none of the three lists holds an entry.
     */
    public boolean isEmpty() {
        return numberAttributeModifiers.isEmpty() && textAttributeModifiers.isEmpty() && booleanAttributeModifiers.isEmpty();
    }
}
