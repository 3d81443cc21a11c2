package nl.ixvodex.util;

/**
 * An object with a public clone that gives an independent copy.
 */
public interface CloneableObject extends Cloneable {

    Object clone();
}
