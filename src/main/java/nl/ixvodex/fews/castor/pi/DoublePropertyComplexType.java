package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type DoublePropertyComplexType.
 */
public class DoublePropertyComplexType implements java.io.Serializable {

}
