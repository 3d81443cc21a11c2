package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type LocationRelationComplexType.
 */
public class LocationRelationComplexType implements java.io.Serializable {

}
