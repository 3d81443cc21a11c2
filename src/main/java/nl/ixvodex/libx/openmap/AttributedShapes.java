/*
 * Holds one set of shapes of a single shape type, together with per-attribute value arrays, text
 * and numeric, keyed by attribute name, and a modification time. The maps are kept as given, not
 * copied, and the getters return the stored arrays, so changes made through them show in this
 * object. getMemorySize estimates the footprint from the shapes, the arrays and the strings they
 * hold.
 */
package nl.ixvodex.libx.openmap;

import java.util.Map;

import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.ShapeType;
import nl.ixvodex.util.UniqueList;
import nl.ixvodex.util.geodatum.GeoMultiPoints;

public class AttributedShapes {
    private final ShapeType shapeType;
    private final GeoMultiPoints shapes;
    private final Map<String, String[]> attributeTextValues;
    private final Map<String, double[]> attributeNumberValues;
    private final long modifiedTime;

    public AttributedShapes(
            ShapeType shapeType,
            GeoMultiPoints shapes,
            Map<String, String[]> attributeTextValues,
            Map<String, double[]> attributeNumberValues,
            long modifiedTime) {
        if (shapeType == null) throw new IllegalArgumentException("shapeType == null");
        if (shapes == null) throw new IllegalArgumentException("shapes == null");
        if (attributeTextValues == null) throw new IllegalArgumentException("attributeTextValues == null");
        if (attributeNumberValues == null) throw new IllegalArgumentException("attributeNumberValues == null");
        this.shapeType = shapeType;
        this.shapes = shapes;
        this.attributeTextValues = attributeTextValues;
        this.attributeNumberValues = attributeNumberValues;
        this.modifiedTime = modifiedTime;
    }

    /**
     * Sums the shapes' own size, the shallow size of each text array, the size of each string
     * once, and the full size of each number array.
     */
    public long getMemorySize() {
        long res = 0;

        GeoMultiPoints shapes = this.shapes;
        if (shapes != null) res += shapes.getMemorySize();

        Map<String, String[]> attributeTextValues = this.attributeTextValues;
        // Strings pass through a UniqueList, so one that addIfAbsent finds already present is
        // sized only once; for arrays {"a","b"} and {"a"}, both arrays are counted shallowly and
        // "a" and "b" are counted once each.
        UniqueList<String> uniqueStrings = new UniqueList<String>();
        if (attributeTextValues != null) {
            for (String[] strings : attributeTextValues.values()) {
                res += MemorySizeUtils.getShallowSizeOf(strings);
                for (int i = 0; i < strings.length; i++) {
                    uniqueStrings.addIfAbsent(strings[i]);
                }
            }
        }
        for (int i = 0, n = uniqueStrings.size(); i < n; i++) {
            res += MemorySizeUtils.sizeOf(uniqueStrings.get(i));
        }

        Map<String, double[]> attributeNumberValues = this.attributeNumberValues;
        if (attributeNumberValues != null) {
            for (double[] numbers : attributeNumberValues.values()) {
                res += MemorySizeUtils.sizeOf(numbers);
            }
        }

        return res;
    }

    public int size() {
        return shapes.size();
    }

    public ShapeType getShapeType() {
        return shapeType;
    }

    public GeoMultiPoints getShapes() {
        return shapes;
    }

    /**
     * Returns null for an attribute name with no entry.
     */
    public String[] getAttributeTextValues(String attributeName) {
        if (attributeTextValues == null) return null;
        return attributeTextValues.get(attributeName);
    }

    public double[] getAttributeNumberValues(String attributeName) {
        if (attributeNumberValues == null) return null;
        return attributeNumberValues.get(attributeName);
    }

    public long getModifiedTime() {
        return modifiedTime;
    }
}
