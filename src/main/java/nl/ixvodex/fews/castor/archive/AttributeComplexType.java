package nl.ixvodex.fews.castor.archive;

/**
 * Castor binding of the archive schema type AttributeComplexType.
 */
public class AttributeComplexType implements java.io.Serializable {

}
