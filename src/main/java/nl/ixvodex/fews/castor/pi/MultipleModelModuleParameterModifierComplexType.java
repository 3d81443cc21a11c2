package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type MultipleModelModuleParameterModifierComplexType.
 */
public class MultipleModelModuleParameterModifierComplexType implements java.io.Serializable {

}
