package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ParameterComplexType.
 */
public class ParameterComplexType implements java.io.Serializable {

}
