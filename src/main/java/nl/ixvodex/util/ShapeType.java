package nl.ixvodex.util;

/**
 * The kind of geometry a shape holds.
 */
public enum ShapeType {
    POINT,
    LINE,
    POLYGON;

    /**
     * The shape type of a name, case insensitive (e.g. "polygon"); null when there is none.
     */
    public static ShapeType get(String name) {
        if (name == null) return null;
        for (ShapeType type : values()) {
            if (type.name().equalsIgnoreCase(name.trim())) return type;
        }
        return null;
    }
}
