package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type FloatPropertyComplexType.
 */
public class FloatPropertyComplexType implements java.io.Serializable {

}
