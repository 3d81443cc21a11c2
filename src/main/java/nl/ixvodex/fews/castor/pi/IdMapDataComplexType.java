package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type IdMapDataComplexType.
 */
public class IdMapDataComplexType implements java.io.Serializable {

}
