package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ParameterNodeComplexType.
 */
public class ParameterNodeComplexType implements java.io.Serializable {

}
