package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type EnsembleComplexType.
 */
public class EnsembleComplexType implements java.io.Serializable {

}
