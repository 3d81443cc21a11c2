package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type BoolPropertyComplexType.
 */
public class BoolPropertyComplexType implements java.io.Serializable {

}
