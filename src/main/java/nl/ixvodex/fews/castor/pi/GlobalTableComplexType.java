package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type GlobalTableComplexType.
 */
public class GlobalTableComplexType implements java.io.Serializable {

}
