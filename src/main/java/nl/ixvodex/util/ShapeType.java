package nl.ixvodex.util;

/**
 * The kind of geometry a shape holds.
 */
public enum ShapeType {
    POINT,
    LINE,
    POLYGON
}
