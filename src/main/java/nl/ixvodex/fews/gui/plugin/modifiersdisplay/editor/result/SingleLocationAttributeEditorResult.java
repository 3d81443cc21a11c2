/*
 * Records edited attribute values for one location in four typed lists (text, number, boolean,
 * date-time), each entry pairing a value with its AttributeDef. Each add method keeps at most one
 * entry per AttributeDef in its list: it overwrites the value of an existing entry or appends a
 * new one. Readers walk each list by index, using the matching count method as the bound.
 * createForLocation builds a result for another location over the same four lists.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import java.util.ArrayList;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;

public class SingleLocationAttributeEditorResult implements EditorResult {
    private final ArrayList<TextAttributeModifier> textAttributeModifiers;
    private final ArrayList<NumberAttributeModifier> numberAttributeModifiers;
    private final ArrayList<BooleanAttributeModifier> booleanAttributeModifiers;
    private final ArrayList<DateTimeAttributeModifier> dateTimeAttributeModifiers;
    private final Location location;

    public SingleLocationAttributeEditorResult(Location location) {
        this.location = location;
        textAttributeModifiers = new ArrayList<TextAttributeModifier>();
        numberAttributeModifiers = new ArrayList<NumberAttributeModifier>();
        booleanAttributeModifiers = new ArrayList<BooleanAttributeModifier>();
        dateTimeAttributeModifiers = new ArrayList<DateTimeAttributeModifier>();
    }

    /**
     * Stores the given lists without copying them. Only createForLocation calls this constructor,
     * which is how results for several locations come to share modifiers.
     */
    private SingleLocationAttributeEditorResult(Location location, ArrayList<TextAttributeModifier> textAttributeModifiers, ArrayList<NumberAttributeModifier> numberAttributeModifiers, ArrayList<BooleanAttributeModifier> booleanAttributeModifiers, ArrayList<DateTimeAttributeModifier> dateTimeAttributeModifiers) {
        this.location = location;
        this.textAttributeModifiers = textAttributeModifiers;
        this.numberAttributeModifiers = numberAttributeModifiers;
        this.booleanAttributeModifiers = booleanAttributeModifiers;
        this.dateTimeAttributeModifiers = dateTimeAttributeModifiers;
    }

    /**
     * Sums the sizes of all four lists, so an AttributeDef used in two typed lists counts once in
     * each.
     */
    public int size() {
        return numberAttributeModifiers.size() + booleanAttributeModifiers.size() + textAttributeModifiers.size() + dateTimeAttributeModifiers.size();
    }

    public Location getLocation() {
        return location;
    }

    /**
     * value is not final, so an add for an AttributeDef already present can overwrite it in place
     * rather than adding a second entry; the other three modifier classes work the same way.
     */
    private static final class DateTimeAttributeModifier {
        private long value;
        private final AttributeDef attributeDef;

        private DateTimeAttributeModifier(long value, AttributeDef attributeDef) {
            this.value = value;
            this.attributeDef = attributeDef;
        }
    }

    private static final class BooleanAttributeModifier {
        private boolean value;
        private final AttributeDef attributeDef;

        private BooleanAttributeModifier(boolean value, AttributeDef attributeDef) {
            this.value = value;
            this.attributeDef = attributeDef;
        }
    }

    private static final class NumberAttributeModifier {
        private double value;
        private final AttributeDef attributeDef;

        private NumberAttributeModifier(double value, AttributeDef attributeDef) {
            this.value = value;
            this.attributeDef = attributeDef;
        }
    }

    private static final class TextAttributeModifier {
        private String text;
        private final AttributeDef attributeDef;

        private TextAttributeModifier(String text, AttributeDef attributeDef) {
            this.text = text;
            this.attributeDef = attributeDef;
        }
    }

    /**
     * Matches AttributeDef by reference (==), not equals, so two distinct but equal definitions
     * get separate entries. E.g. adding 100 and then 200 for the same def leaves one entry holding
     * 200.
     */
    public void addDateTimeAttributeModifier(long value, AttributeDef attributeDef) {
        for (DateTimeAttributeModifier dateTimeAttributeModifier : dateTimeAttributeModifiers) {
            if (dateTimeAttributeModifier.attributeDef == attributeDef){
                dateTimeAttributeModifier.value = value;
                return;
            }
        }
        DateTimeAttributeModifier dateTimeAttributeModifier = new DateTimeAttributeModifier(value, attributeDef);
        dateTimeAttributeModifiers.add(dateTimeAttributeModifier);
    }


    public void addBooleanAttributeModifier(boolean value, AttributeDef attributeDef) {
        // The new entry is built before the search but stored only when no entry for attributeDef
        // exists; on a match the value is written into the existing entry instead.
        BooleanAttributeModifier booleanAttributeModifierAttributeModifier = new BooleanAttributeModifier(value, attributeDef);
        for (BooleanAttributeModifier attributeModifier : booleanAttributeModifiers) {
            if (attributeModifier.attributeDef == attributeDef){
                attributeModifier.value = value;
                return;
            }
        }
        booleanAttributeModifiers.add(booleanAttributeModifierAttributeModifier);
    }

    public void addTextAttributeModifier(String value, AttributeDef attributeDef) {
        TextAttributeModifier textAttributeModifier = new TextAttributeModifier(value, attributeDef);
        for (TextAttributeModifier attributeModifier : textAttributeModifiers) {
            if (attributeModifier.attributeDef == attributeDef){
                attributeModifier.text = value;
                return;
            }
        }
        // Entries are only ever appended, so an AttributeDef keeps the index it received on its
        // first add even after its value is replaced.
        textAttributeModifiers.add(textAttributeModifier);
    }

    public void addValueAttributeModifier(double value, AttributeDef attributeDef) {
        NumberAttributeModifier numberAttributeModifier = new NumberAttributeModifier(value, attributeDef);
        for (NumberAttributeModifier attributeModifier : numberAttributeModifiers) {
            if (attributeModifier.attributeDef == attributeDef){
                attributeModifier.value = value;
                return;
            }
        }
        numberAttributeModifiers.add(numberAttributeModifier);
    }

    /**
     * Each count bounds only its own type's getters. Indices are per list, so index 0 in the text
     * list and index 0 in the number list refer to different entries.
     */
    public int textModifiersCount() {
        return textAttributeModifiers.size();
    }

    public int booleanModifiersCount() {
        return booleanAttributeModifiers.size();
    }

    public int dateTimeModifiersCount() {
        return dateTimeAttributeModifiers.size();
    }

    public int numberModifiersCount() {
        return numberAttributeModifiers.size();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to textModifiersCount() minus one;
     * every other indexed getter follows the same rule with its own count.
     */
    public AttributeDef getAttributeDefTextModifier(int textModifierIndex) {
        return textAttributeModifiers.get(textModifierIndex).attributeDef;
    }

    public String getModifiedText(int textModifierIndex) {
        return textAttributeModifiers.get(textModifierIndex).text;
    }

    public AttributeDef getAttributeDefNumberModifier(int numberModifierIndex) {
        return numberAttributeModifiers.get(numberModifierIndex).attributeDef;
    }

    public AttributeDef getAttributeDefBooleanModifier(int booleanModifierIndex) {
        return booleanAttributeModifiers.get(booleanModifierIndex).attributeDef;
    }

    public AttributeDef getAttributeDefDateTimeModifier(int dateTimeModifierIndex) {
        return dateTimeAttributeModifiers.get(dateTimeModifierIndex).attributeDef;
    }

    public double getModifiedNumber(int numberModifierIndex) {
        return numberAttributeModifiers.get(numberModifierIndex).value;
    }

    public boolean getModifiedBoolean(int booleanModifierIndex) {
        return booleanAttributeModifiers.get(booleanModifierIndex).value;
    }

    public long getModifiedDateTime(int dateTimeModifierIndex) {
        return dateTimeAttributeModifiers.get(dateTimeModifierIndex).value;
    }

    /**
     * True only when all four lists are empty; LocationAttributeEditorResults.isEmpty relies on
     * this for each location.
     */
    public boolean isEmpty() {
        return numberAttributeModifiers.isEmpty() && textAttributeModifiers.isEmpty() && booleanAttributeModifiers.isEmpty() && dateTimeAttributeModifiers.isEmpty();
    }


    // the new result shares the modifier lists with this one
    public SingleLocationAttributeEditorResult createForLocation(Location location) {
        // Because neither result copies the lists, any modifier added later through either this
        // result or the new one shows up in both.
        return new SingleLocationAttributeEditorResult(location, textAttributeModifiers, numberAttributeModifiers, booleanAttributeModifiers, dateTimeAttributeModifiers);
    }
}
