package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type IntPropertyComplexType.
 */
public class IntPropertyComplexType implements java.io.Serializable {

}
