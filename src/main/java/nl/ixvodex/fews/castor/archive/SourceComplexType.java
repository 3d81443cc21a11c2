package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type SourceComplexType.
 */
public class SourceComplexType implements java.io.Serializable {

}
