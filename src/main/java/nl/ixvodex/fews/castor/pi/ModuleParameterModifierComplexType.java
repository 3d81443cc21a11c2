package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type ModuleParameterModifierComplexType.
 */
public class ModuleParameterModifierComplexType implements java.io.Serializable {

}
