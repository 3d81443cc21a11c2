package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the PI schema type DimensionSizeComplexType.
 */
public class DimensionSizeComplexType implements java.io.Serializable {

}
