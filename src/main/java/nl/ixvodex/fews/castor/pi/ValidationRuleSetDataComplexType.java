package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ValidationRuleSetDataComplexType.
 */
public class ValidationRuleSetDataComplexType implements java.io.Serializable {

}
