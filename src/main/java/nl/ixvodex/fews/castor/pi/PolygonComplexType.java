package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type PolygonComplexType.
 */
public class PolygonComplexType implements java.io.Serializable {

}
