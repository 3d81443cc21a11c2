package nl.ixvodex.util;

/**
 * Whether the NONE instance made by a NoneConstructor refers to the NONE instances of other types.
 */
public enum ReferencesOtherNones {
    YES,
    NO
}
