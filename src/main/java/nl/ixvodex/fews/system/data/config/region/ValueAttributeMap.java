/*
 * Maps configured numeric values to display attributes: colour, description and image. Lookups
 * compare values after rounding them to two decimals.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.AttributesComplexType;
import nl.ixvodex.fews.castor.ValueAttributeMapComplexType;

public class ValueAttributeMap {

    /**
     * Keys are values formatted with "0.00", so 1.004 and 1.0 both become "1.00"; a later entry
     * with the same key replaces the earlier one.
     */
    private final Map<String, Attributes> attributesMap = new HashMap<String, Attributes>();
    private final NumberFormat numberFormat = new DecimalFormat("0.00");

    public ValueAttributeMap(ValueAttributeMapComplexType castor) {
        for (int i = 0; i < castor.getAttributesCount(); i++) {
            Attributes attributes = new Attributes(castor.getAttributes(i));
            attributesMap.put(numberFormat.format(attributes.getValue()), attributes);
        }
    }

    /**
     * The value is formatted with the same pattern used when storing, so any float that rounds to
     * a stored key finds it; otherwise the result is null.
     */
    public Attributes getAttributes(float value) {
        String key = numberFormat.format(value);
        return attributesMap.get(key);
    }

    public int size() {
        return attributesMap.size();
    }

    public static class Attributes {
        private final String image;
        private final float value;
        private final String colour;
        private final String description;

        public Attributes(AttributesComplexType castor) {
            description = castor.getDescription();
            // A missing colour is stored as an empty string, so getColour never returns null.
            colour = castor.getColour() == null ? "" : castor.getColour();
            value = castor.getValue();
            image = castor.getImage();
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
}
