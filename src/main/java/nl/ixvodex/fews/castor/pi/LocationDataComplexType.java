package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type LocationDataComplexType.
 */
public class LocationDataComplexType implements java.io.Serializable {

}
