/*
 * Named patterns of dashes and dots for stroked lines, converted to dash arrays. The static block
 * puts the patterns that EnumUtils finds into a map keyed by name, and get and iterator read that
 * map. Equality is identity.
 */
package nl.ixvodex.util.swing;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.ixvodex.util.EnumUtils;

public class LinePattern {

    private static final int DASH = 0;
    private static final int DOT = 1;

    public static final LinePattern NONE = new LinePattern("none", new int[]{});
    public static final LinePattern DASHED = new LinePattern("dashed", new int[]{DASH});
    public static final LinePattern DOTTED = new LinePattern("dotted", new int[]{DOT});
    public static final LinePattern DOT_DASHED = new LinePattern("dot dashed", new int[]{DASH, DOT});
    public static final LinePattern DASH_DOT_DOT = new LinePattern("dash dot dot", new int[]{DASH, DOT, DOT});

    /**
     * The map is declared after the constants, so they already exist when the static block fills
     * it.
     */
    private static final Map map = new HashMap();

    static {
        LinePattern[] fields = (LinePattern[]) EnumUtils.getEnumFields(LinePattern.class);
        for (int i = 0; i < fields.length; i++)
        {
            LinePattern field = fields[i];
            map.put(field.getName(), field);
        }
    }

    public static LinePattern get(String name) {
        // A null name throws; an unknown name returns null.
        if (name == null) throw new NullPointerException("argument name'");
        return (LinePattern) map.get(name);
    }

    /**
     * The order follows the HashMap, not the order in which the patterns are declared.
     */
    public static Iterator iterator() {
        return map.values().iterator();
    }

    private final String name;
    private final int[] pattern;


    /**
     * Patterns made through this constructor are not added to the name map.
     */
    public LinePattern(String name, int[] pattern) {
        this.name = name;
        this.pattern = pattern;
    }


    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }

    public boolean equals(Object o) {
        // Identity equality keeps hashCode consistent, because equal objects are the same object
        // with the same name.
        return this == o;
    }

    public int hashCode() {
        return name.hashCode();
    }


    /**
     * Each element becomes its mark length followed by the gap: DOT_DASHED with dash 6, dot 2 and
     * gap 3 gives {6, 3, 2, 3}, and NONE gives an empty array.
     */
    public float[] getDashPattern(float dashLength, float dotLength, float gapLength) {
        float[] res = new float[pattern.length * 2];

        for (int i = 0, j = 0; i < pattern.length; i++)
        {
            res[j++] = pattern[i] == DASH ? dashLength : dotLength;
            res[j++] = gapLength;
        }
        return res;
    }

}
