package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type LocationAttributeModifierComplexType.
 */
public class LocationAttributeModifierComplexType implements java.io.Serializable {

}
