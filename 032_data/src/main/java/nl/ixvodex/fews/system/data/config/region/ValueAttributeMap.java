/*
 * Maps numeric values to display attributes (colour, description, image) read from one value
 * attribute map config element. Each entry is stored under its value times 100 rounded to an int.
 * getAttributes converts its argument the same way, so lookups match a value to two decimals. NONE
 * holds an empty map.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.AttributesComplexType;
import nl.ixvodex.fews.castor.ValueAttributeMapComplexType;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.MathUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

@Immutable
public final class ValueAttributeMap implements None {
    public static final ValueAttributeMap NONE = new ValueAttributeMap();
    private final IntMap<Attributes> attributesMap;

    @NoneConstructor(ReferencesOtherNones.NO)
    private ValueAttributeMap() {
        attributesMap = new IntMap<>(0);
    }

    public ValueAttributeMap(final ValueAttributeMapComplexType valueAttributeMapXml) {
        // Sized to the entry count; entries whose values round to the same key share one slot. For
        // example, 2.5 becomes key 250.
        attributesMap = new IntMap<>(valueAttributeMapXml.getAttributesCount());
        for (int j = 0; j < valueAttributeMapXml.getAttributesCount(); j++) {
            Attributes attributes = new Attributes(valueAttributeMapXml.getAttributes(j));
            attributesMap.put(MathUtils.round(attributes.getValue()*100), attributes);
        }
    }

    /**
     * Get the attributes for a specific value.
     *
     * @param value to find corresponding attributes for (is rounded to cents)
     * @return the corresponding attributes, or null if no attributes defined
     */
    public Attributes getAttributes(float value) {
        // A value of 0.25 looks up key 25, matching an entry configured as 0.25.
        return attributesMap.get(MathUtils.round(value*100));
    }

    public int size() {
        return attributesMap.size();
    }

    public static final class Attributes {
        private final String image;
        private final float value;
        private final String colour;
        private final String description;

        private Attributes(final AttributesComplexType attributes) {
            description = attributes.getDescription();
            // A missing colour becomes an empty string so getColour never returns null;
            // description and image are kept as given and may be null.
            colour = attributes.getColour() == null ? "" : attributes.getColour();
            value = attributes.getValue();
            image = attributes.getImage();
        }

        public String getColour() {
            return colour;
        }

        public String getDescription() {
            return description;
        }

        public String getImage() {
            return image;
        }

        public float getValue() {
            return value;
        }
    }

    public String toString() {
        if (this == NONE) return "NONE";
        return String.format("size=%d", attributesMap.size());
    }

    @Override public boolean isNone() {
        return this == NONE;
    }
}
