package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type MappedSourceComplexType.
 */
public class MappedSourceComplexType implements java.io.Serializable {

}
