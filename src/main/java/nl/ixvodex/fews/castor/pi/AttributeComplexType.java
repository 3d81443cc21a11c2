package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type AttributeComplexType.
 */
public class AttributeComplexType implements java.io.Serializable {

}
