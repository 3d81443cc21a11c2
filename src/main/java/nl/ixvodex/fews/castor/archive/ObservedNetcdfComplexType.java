package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type ObservedNetcdfComplexType.
 */
public class ObservedNetcdfComplexType implements java.io.Serializable {

}
