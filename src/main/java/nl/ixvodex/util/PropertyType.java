package nl.ixvodex.util;

/**
 * The type of a property value.
 */
public enum PropertyType {
    STRING, INT, FLOAT, DOUBLE, BOOLEAN, DATE_TIME
}
