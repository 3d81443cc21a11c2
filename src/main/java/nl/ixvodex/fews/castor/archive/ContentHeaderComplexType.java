package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type ContentHeaderComplexType.
 */
public class ContentHeaderComplexType implements java.io.Serializable {

}
