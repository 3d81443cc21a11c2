package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type AttributeMappingComplexType.
 */
public class AttributeMappingComplexType implements java.io.Serializable {

}
